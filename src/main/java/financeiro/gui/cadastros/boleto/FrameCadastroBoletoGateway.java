/*
 * Edits one BoletoGateway record in a form that holds the settings of every supported gateway at
 * once and shows only the panel for the selected gateway. initComponents builds two tabs and wires
 * the listeners that call updatePanels, updatePanelsAsaas and updatePanelsItauBolecode, which
 * toggle visibility from combo values. refreshCampos applies the mode chosen in the constructor,
 * then locks fields according to the loaded record's state and the user's permissions. The shared
 * gateway field is set by setObjeto, used and replaced by the two ASAAS change actions, and
 * rewritten by insertOrUpdate. tarifaSelected carries a tariff picked in the lookup dialog into
 * validaCampos and insertOrUpdate.
 */
package financeiro.gui.cadastros.boleto;

import base.beansutils.ValidarCNPJ;
import base.beansutils.ValidarCPF;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.ServerNameTextField;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UsuarioLov;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.persistencia.tables.permissoes.Cliente;
import base.persistencia.tables.permissoes.GrupoUsuario;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.swa.pay.notification.FrameControlePAYCobrancaNotificacao;
import financeiro.gui.consultas.swa.pay.FrameConsultaContaTarifaAsaas;
import financeiro.gui.lov.AgenciaContaLov;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.webservice.asaas.conta.AsaasTarifaSWAResponse;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.combo.ComboStatus;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.PasswordField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * Opening the form requires the "boleto.gateway.cadastro" form permission. Individual sections,
 * fields and buttons are further gated in initComponents and refreshCampos through
 * PermissoesController checks.
 */
@Permissao(type = "FORM", value = "boleto.gateway.cadastro")
public class FrameCadastroBoletoGateway extends FrameCadastroModelo2 {

	/**
	 * Mode values for tipoCadastro. refreshCampos compares against them to decide which gateway
	 * codes the combo offers and which card or boleto options show. validaCampos uses the two ONLY
	 * modes to decide which MAXIPAGO processor is mandatory.
	 */
	public static final String CADASTRO_ONLY_BOLETO = "CADASTRO_ONLY_BOLETO";
	public static final String CADASTRO_ONLY_CARTAO = "CADASTRO_ONLY_CARTAO";
	public static final String CADASTRO_ALL = "CADASTRO_ALL";

	/**
	 * Mode chosen at construction. A value other than the three constants matches no branch in
	 * refreshCampos, so combos and visibilities stay as initComponents left them.
	 */
	private String tipoCadastro;
	/**
	 * The record being edited. It stays null until setObjeto or insertOrUpdate assigns it, and the
	 * two ASAAS change actions replace it with the stored copy after their request.
	 */
	private BoletoGateway gateway;

	/**
	 * Defaults to CADASTRO_ALL. refreshCampos has to run after tipoCadastro is assigned because
	 * its branches read it. carregarUrlWebhook then fills the webhook address if the field does
	 * not yet hold a valid URL.
	 */
	public FrameCadastroBoletoGateway(Window window, boolean modal) {
		super(window, modal);
		this.tipoCadastro = CADASTRO_ALL;
		this.refreshCampos();
		this.carregarUrlWebhook();
	}

	/**
	 * Same sequence as the two-argument constructor, with an explicit mode. Passing null or an
	 * unknown string leaves refreshCampos without a matching mode branch.
	 */
	public FrameCadastroBoletoGateway(Window window, boolean modal, String tipo) {
		super(window, modal);
		this.tipoCadastro = tipo;
		this.refreshCampos();
		this.carregarUrlWebhook();
	}

	/**
	 * Builds the webhook address from the logged-in user's client record. It runs only when the
	 * field exists, the user has a client id and the field does not already hold a valid URL, so
	 * an existing URL is never overwritten. The client is loaded by primary key, its DNS URL goes
	 * through StringUtil.urify and the fixed API path is appended. Any exception is printed and
	 * the field keeps its previous value.
	 */
	private void carregarUrlWebhook() {
		if (tfAsaasUrlWebhook != null && Session.getUsuario().get_idCliente() != null && !Validate.isValidURL(tfAsaasUrlWebhook.getValue())) {
			try {
				Cliente cliente = new Cliente();
				cliente.setIdCliente(Session.getUsuario().get_idCliente());
				cliente = with().findByPrimaryKey(cliente, Session.getUsuario());

				tfAsaasUrlWebhook.setValue(StringUtil.urify(cliente.getUrlDNS()) + "academico/api/swa-pay/asaas/webhook-recebimento");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Re-applies two field-specific rules each time the form's editable state is toggled.
	 */
	@Override
	public void changeState(boolean state) {
		// The superclass call comes first so the two rules below are applied after it.
		super.changeState(state);
		// If tfGateway has not been created yet, the method stops after the superclass call, so
		// none of the fields below are touched.
		if (tfGateway == null) {
			return;
		}

		// The account status is display-only and is kept disabled whatever state is requested.
		if (asaasStatusConta != null) {
			asaasStatusConta.setState(false);
		}
		// Only users whose group type equals GrupoUsuario.TIPO_ADMIN can change the
		// customer-notification checkbox. For everyone else it is disabled regardless of the state
		// argument.
		if (tfAsaasHabilitarNotificacaoCliente != null) {
			tfAsaasHabilitarNotificacaoCliente.setState(GrupoUsuario.TIPO_ADMIN.equals(Session.getGrupoUsuario().getTipo()));
		}
	}

	/**
	 * Builds the Gateway tab (common fields plus one panel per gateway, stacked in one column) and
	 * the Configurações tab, and connects the listeners that drive panel visibility. One line
	 * counter keeps growing across all panels, and each panel places its rows at increasing values
	 * of it. Listeners are attached before any record is shown, so later setValue calls in
	 * refreshCampos go through the same visibility updates.
	 */
	public void initComponents() {
		initTelaInfo("Cadastro de Gateway", "Informe os campos para cadastrar...", "boleto_48.png");

		String itens = "";
		for (String s : IBoletoGateway.GATEWAYS) {
			itens += s + "," + s + ";";
		}

		// The gateway list here is a fixed literal of "code,label;" pairs. refreshCampos replaces
		// it with a mode-specific list whenever the mode matches one of the three constants.
		tfGateway.setItens("PJBANK,PJBank;BOLETO_SICOOB,Boleto Sicoob;MAXIPAGO,Maxipago;BOLETO_ITAU,Boleto Itaú;BOLETO_BANCO_BRASIL,Boleto Banco do Brasil;ASAAS,ASAAS;GETNET,GETNET;");
		// Changing the gateway re-runs updatePanels so that only the matching configuration panel
		// is shown.
		tfGateway.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePanels();
			}
		});

		// Environment items are generated with value and label equal. For example, environments X
		// and Y become "X,X;Y,Y;".
		itens = "";
		for (String s : IBoletoGateway.AMBIENTES) {
			itens += s + "," + s + ";";
		}

		tfAmbiente.setItens(itens);
		// The environment is also an input of updatePanelsItauBolecode (enabling the client
		// secret) through updatePanels, hence the same refresh on change.
		tfAmbiente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePanels();
			}
		});

		tfGateway.setPreferredSize(150);
		tfIdAgenciaConta.setPreferredSize(150);
		tfIdAgenciaConta.setPreferredSize(300);
		tfNomeEmpresa.setPreferredSize(300);
		tfDdd.setPreferredSize(50);
		tfAgenciaRepasse.setPreferredSize(50);
		tfBancoRepasse.setPreferredSize(50);
		tfCredencial.setPreferredSize(300);

		Panel geral = new Panel();

		int line = 0;
		geral.add(Label.with("Gateway:"), label().pos(line, 0));
		geral.add(tfGateway, grid().pos(line, 1).west().fill());

		geral.add(Label.with("Ambiente:"), label().pos(line, 2));
		geral.add(tfAmbiente, grid().pos(line, 3).west().fill());

		geral.add(Label.with("Status:"), label().pos(line, 4));
		geral.add(tfStatus, grid().pos(line, 5).west().fill());
		line++;

		geral.add(Label.with("Descrição:"), label().pos(line, 0));
		geral.add(tfDescricao, grid().pos(line, 1).west().fill().width(5));
		line++;

		geral.add(Label.with("Conta:"), label().pos(line, 0));
		geral.add(tfIdAgenciaConta, grid().pos(line, 1).west().fill());
		geral.add(Label.with("Tipo Rec.:"), label().pos(line, 2));
		geral.add(tfIdTipoRecebimento, grid().pos(line, 3).west().fill().width(3));

		line++;

		// Holds the three bordered sub-panels for the PJBANK gateway at fixed rows 1, 2 and 3 of
		// its own grid.
		panelPJBank = new Panel();

		// In card mode refreshCampos forces this checkbox to 1 and locks it. In boleto mode it
		// forces it to 0 and hides it.
		isCartao.setText("É conta para cartão de crédito.");

		Panel pempresa = Panel.withBorderedTitle("Dados do Titular da conta");
		pempresa.add(Label.bold("Razão Social:"), label().pos(line, 0));
		pempresa.add(tfNomeEmpresa, grid().pos(line, 1).west().fill().width(3).expandHorizontal().fill());
		line++;

		pempresa.add(Label.with("CNPJ:"), label().pos(line, 0));
		pempresa.add(tfCnpj, grid().pos(line, 1).west().fill().width(3).expandHorizontal().fill());
		line++;

		pempresa.add(Label.with("DDD:"), label().pos(line, 0));
		pempresa.add(tfDdd, grid().pos(line, 1).west().expandHorizontal().fill());

		pempresa.add(Label.with("Telefone:"), label().pos(line, 2));
		pempresa.add(tfTelefone, grid().pos(line, 3).west().expandHorizontal().fill());
		line++;

		pempresa.add(Label.with("E-mail:"), label().pos(line, 0));
		pempresa.add(tfEmail, grid().pos(line, 1).west().expandHorizontal().fill().width(3));
		line++;

		pempresa.add(isCartao, grid().pos(line, 1).west().expandHorizontal().fill().width(3));
		line++;

		panelPJBank.add(pempresa, grid().pos(1, 0).width(2).west().fill().expandHorizontal());

		Panel pconta = Panel.withBorderedTitle("Dados da Conta de Repasse");
		// The note is shown only to users holding "swa.pay.alterar.conta.gateway". refreshCampos
		// uses the same permission to keep the repasse fields editable once the account is
		// credentialed.
		pjbankInfo1 = Label.italic("Para alterar essas informações é necessário primeiro entrar em contato com o suporte PJBank.");
		pjbankInfo1.setVisible(PermissoesController.getInstance().validaPermissao(this, "swa.pay.alterar.conta.gateway"));

		pconta.add(Label.with("Banco:"), label().pos(line, 0));
		pconta.add(tfBancoRepasse, grid().pos(line, 1).west().expandHorizontal().fill());

		pconta.add(Label.with("Agência:"), label().pos(line, 2));
		pconta.add(tfAgenciaRepasse, grid().pos(line, 3).west().expandHorizontal().fill());

		pconta.add(Label.with("Nº Conta + DV:"), label().pos(line, 4));
		pconta.add(tfContaRepasse, grid().pos(line, 5).west().fill().expandHorizontal());
		line++;

		pconta.add(pjbankInfo1, grid().pos(line, 0).west().fill().expandHorizontal().width(6));
		line++;

		panelPJBank.add(pconta, grid().pos(2, 0).width(2).west().fill().expandHorizontal());
		line++;

		// idPagadorOperacional loses its edit button and serverName is initialised here, before
		// both are placed on the Configurações tab further down.
		idPagadorOperacional.hideEditButton();
		serverName.inicialize();
		line++;

		tfContaVirtual.setPreferredSize(100);

		Panel pcredencial = Panel.withBorderedTitle("Dados da Conta Virtual (opcional)");
		pcredencial.add(Label.with("Credencial:"), label().pos(line, 0));
		pcredencial.add(tfCredencial, grid().pos(line, 1).west().expandHorizontal().fill().width(3));
		line++;

		pcredencial.add(Label.with("Chave:"), label().pos(line, 0));
		pcredencial.add(tfChave, grid().pos(line, 1).west().expandHorizontal().fill().width(3));
		line++;

		pcredencial.add(Label.with("Conta:"), label().pos(line, 0));
		pcredencial.add(tfContaVirtual, grid().pos(line, 1).west().expandHorizontal().fill());

		pcredencial.add(Label.with("Agência:"), label().pos(line, 2));
		pcredencial.add(tfAgenciaVirtual, grid().pos(line, 3).west().expandHorizontal().fill());
		panelPJBank.add(pcredencial, grid().pos(3, 0).width(2).west().fill().expandHorizontal());
		line++;

		panelSicoob = new Panel();

		// Values 0 and 1 are stored for Não and Sim.
		sicoobRecebeBoletoEmail.setItens("0,Não;1,Sim");

		Panel pdadoscendente = Panel.withBorderedTitle("Dados do cedente");
		pdadoscendente.add(Label.with("Chave de Acesso:"), label().pos(line, 0));
		pdadoscendente.add(sicoobChaveAcesso, grid().pos(line, 1).west().expandHorizontal().fill().width(3));
		line++;

		pdadoscendente.add(Label.with("Número Cliente:"), label().pos(line, 0));
		pdadoscendente.add(sicoobNumeroCliente, grid().pos(line, 1).west().expandHorizontal().fill().width(3));
		line++;

		pdadoscendente.add(Label.with("Conta Corrente:"), label().pos(line, 0));
		pdadoscendente.add(sicoobNumeroContaCorrente, grid().pos(line, 1).west().expandHorizontal().fill());

		pdadoscendente.add(Label.with("Cooperativa:"), label().pos(line, 2));
		pdadoscendente.add(sicoobCooperativa, grid().pos(line, 3).west().expandHorizontal().fill());
		line++;

		pdadoscendente.add(Label.with("Cód. Municipio:"), label().pos(line, 0));
		pdadoscendente.add(sicoobCodigoMunicipio, grid().pos(line, 1).west().expandHorizontal().fill());

		pdadoscendente.add(Label.with("Envia Boleto Emai?"), label().pos(line, 2));
		pdadoscendente.add(sicoobRecebeBoletoEmail, grid().pos(line, 3).west().expandHorizontal().fill());

		panelSicoob.add(pdadoscendente, grid().pos(0, 0).expandHorizontal().fill());

		panelMaxipago = new Panel();

		Panel pdadosmaxipago = Panel.withBorderedTitle("Dados p/ integração");
		// Each processor combo starts with a "Selecionar" entry whose value is a single space.
		// validaCampos requires a selection only for the processor that matches an ONLY mode.
		maxipagoVersion.setItens("3.1.1.15,3.1.1.15;");
		maxipagoCartaoProcessorId.setItens(" ,Selecionar;1,Simulador de teste;2,Rede;3,GetNet;4,Cielo;5,e.Rede;6,Elavon;7,Transferência Bancária;8,ChasePaymentech;9,Stone;");
		maxipagoBoletoProcessorId.setItens(" ,Selecionar;11,Itaú (Registrado);12,Bradesco (Sem Registro);13,Banco do Brasil (Sem Registro);14,HSBC (Sem Registro);15,Santander (Sem Registro);16,Caixa Econômica Federal (Sem Registro);");

		pdadosmaxipago.add(Label.with("Versão:"), label().pos(line, 0));
		pdadosmaxipago.add(maxipagoVersion, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		pdadosmaxipago.add(Label.with("Merchant Id:"), label().pos(line, 0));
		pdadosmaxipago.add(maxipagoMerchantId, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		pdadosmaxipago.add(Label.with("Merchant Key:"), label().pos(line, 0));
		pdadosmaxipago.add(maxipagoMerchantKey, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		pdadosmaxipago.add(Label.with("Processador Boleto:"), label().pos(line, 0));
		pdadosmaxipago.add(maxipagoBoletoProcessorId, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		pdadosmaxipago.add(Label.with("Processador Cartão:"), label().pos(line, 0));
		pdadosmaxipago.add(maxipagoCartaoProcessorId, grid().pos(line, 1).west().expandHorizontal().fill());

		panelMaxipago.add(pdadosmaxipago, grid().pos(0, 0).expandHorizontal().fill());

		panelCielo = new Panel();

		cieloBoletoProvider.setItens("SIMULADO,Simulado;bradesco2,Bradesco;BANCO_DO_BRASIL,Banco do Brasil");
		// This checkbox is shown in card and combined modes and hidden in boleto mode by
		// refreshCampos.
		cieloTokenizarCartao.setText("Salvar cartão no cofre da cielo.");

		Panel pdadoscielo = Panel.withBorderedTitle("Dados p/ integração");

		pdadoscielo.add(Label.with("Merchant Id:"), label().pos(line, 0));
		pdadoscielo.add(cieloMerchantId, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		pdadoscielo.add(Label.with("Merchant Key:"), label().pos(line, 0));
		pdadoscielo.add(cieloMerchantKey, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		pdadoscielo.add(Label.with("Boleto Provider:"), label().pos(line, 0));
		pdadoscielo.add(cieloBoletoProvider, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		pdadoscielo.add(Label.with("Número do convênio de Comércio eletrônico:"), label().pos(line, 0));
		pdadoscielo.add(cieloIdConv, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		pdadoscielo.add(Label.with("Número do convênio de cobrança:"), label().pos(line, 0));
		pdadoscielo.add(cieloNumeroConvenioCobranca, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		panelCielo.add(pdadoscielo, grid().pos(0, 0).expandHorizontal().fill());

		panelBoletoItau = new Panel();

		bolItauTipoCarteiraTitulo.setPreferredSize(200);
		bolItauBeneficiarioCnpjCpf.setPreferredSize(200);
		bolItauChave.setPreferredSize(200);
		bolItauIdentificador.setPreferredSize(200);
		bolItauClientId.setPreferredSize(200);
		bolItauClientSecret.setPreferredSize(200);
		bolItauVersion.setPreferredSize(200);

		// Kept as fields rather than inline labels so that updatePanelsItauBolecode can hide them
		// together with the PIX inputs.
		labelTipoChavePix = Label.with("Tipo Chave:");
		labelChavePix = Label.with("Chave:");

		// The version drives updatePanelsItauBolecode. V2_BOLECODE reveals the PIX key fields
		// added below, and V2 or V2_BOLECODE in production disables the client secret.
		bolItauVersion.setItens("V1,V1;V2,V2;V2_BOLECODE,V2 (Bolecode);");

		// These key types are the values validarChavePIX switches on. ALEATORIA is accepted
		// without any format check.
		tfTipoChavePix.setItens("CNPJ,CNPJ;CELULAR,Celular;EMAIL,E-mail;ALEATORIA,Chave aleatória;");

		bolItauVersion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePanelsItauBolecode();
			}
		});

		Panel paneldadosboletoitau = new Panel("Dados p/ Integração");
		paneldadosboletoitau.add(Label.with("Versão: "), label().pos(line, 0));
		paneldadosboletoitau.add(bolItauVersion, grid().pos(line, 1));
		line++;

		paneldadosboletoitau.add(Label.with("Carteira: "), label().pos(line, 0));
		paneldadosboletoitau.add(bolItauTipoCarteiraTitulo, grid().pos(line, 1));

		paneldadosboletoitau.add(Label.with("Cpf/Cnpj: "), label().pos(line, 2));
		paneldadosboletoitau.add(bolItauBeneficiarioCnpjCpf, grid().pos(line, 3));
		line++;

		paneldadosboletoitau.add(Label.with("Chave: "), label().pos(line, 0));
		paneldadosboletoitau.add(bolItauChave, grid().pos(line, 1));

		paneldadosboletoitau.add(Label.with("Identificador/Cnpj: "), label().pos(line, 2));
		paneldadosboletoitau.add(bolItauIdentificador, grid().pos(line, 3));
		line++;

		paneldadosboletoitau.add(Label.with("Cliend Id: "), label().pos(line, 0));
		paneldadosboletoitau.add(bolItauClientId, grid().pos(line, 1));

		paneldadosboletoitau.add(Label.with("Client Secret: "), label().pos(line, 2));
		paneldadosboletoitau.add(bolItauClientSecret, grid().pos(line, 3));
		line++;

		paneldadosboletoitau.add(labelTipoChavePix, label().pos(line, 0));
		paneldadosboletoitau.add(tfTipoChavePix, grid().pos(line, 1).west().fill());

		paneldadosboletoitau.add(labelChavePix, label().pos(line, 2));
		paneldadosboletoitau.add(tfChavePix, grid().pos(line, 3).west().fill());
		line++;

		panelBoletoItau.add(paneldadosboletoitau, grid().pos(0, 1));

		panelBoletoBancoDoBrasil = new Panel();

		bolBBNumeroCarteira.setPreferredSize(200);
		bolBBNumeroVariacaoCarteira.setPreferredSize(200);
		bolBBNumeroConvenio.setPreferredSize(200);
		bolBBCodigoModalidade.setPreferredSize(200);
		bolBBVersion.setPreferredSize(200);
		bolBBGwDevAppKey.setPreferredSize(200);
		bolBBClientId.setPreferredSize(200);
		bolBBClientSecret.setPreferredSize(200);
		// The stored modality codes are 1 and 4.
		bolBBCodigoModalidade.setItens("1,SIMPLES;4,VINCULADA;");
		bolBBVersion.setItens("BB_V1,V1;BB_V2,V2;");

		// Created here rather than annotated, so it holds only what carregarUrlWebhook computes.
		// It is disabled so the user can copy the address but not edit it.
		this.tfAsaasUrlWebhook = new TextField();
		tfAsaasUrlWebhook.setState(false);

		// The button puts the field's current text on the system clipboard through the AWT Toolkit
		// and confirms with a message. A null owner is passed because no lost-ownership callback
		// is needed.
		this.btAsaasCopyWebhook = new Botao(this, "", "copy.png");
		btAsaasCopyWebhook.setToolTipText("Copiar nome do servidor");
		btAsaasCopyWebhook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StringSelection stringSelection = new StringSelection(tfAsaasUrlWebhook.getValue());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(stringSelection, null);
				MessagesDialog.successMessage(FrameCadastroBoletoGateway.this, "Webhook copiado para à área de transferência!");
			}
		});

		Panel panelDadosBoletoBancoDoBrasil = new Panel("Dados p/ Integração");
		panelDadosBoletoBancoDoBrasil.add(Label.with("Versão: "), label().pos(line, 0));
		panelDadosBoletoBancoDoBrasil.add(bolBBVersion, grid().pos(line, 1));
		line++;

		panelDadosBoletoBancoDoBrasil.add(Label.with("Carteira: "), label().pos(line, 0));
		panelDadosBoletoBancoDoBrasil.add(bolBBNumeroCarteira, grid().pos(line, 1));

		panelDadosBoletoBancoDoBrasil.add(Label.with("Variação Carteira: "), label().pos(line, 2));
		panelDadosBoletoBancoDoBrasil.add(bolBBNumeroVariacaoCarteira, grid().pos(line, 3));
		line++;

		panelDadosBoletoBancoDoBrasil.add(Label.with("Convênio: "), label().pos(line, 0));
		panelDadosBoletoBancoDoBrasil.add(bolBBNumeroConvenio, grid().pos(line, 1));

		panelDadosBoletoBancoDoBrasil.add(Label.with("Modalidade: "), label().pos(line, 2));
		panelDadosBoletoBancoDoBrasil.add(bolBBCodigoModalidade, grid().pos(line, 3));
		line++;

		panelDadosBoletoBancoDoBrasil.add(Label.with("Gw Dev App Key: "), label().pos(line, 0));
		panelDadosBoletoBancoDoBrasil.add(bolBBGwDevAppKey, grid().pos(line, 1).width(3).fill().expandHorizontal());
		line++;

		panelDadosBoletoBancoDoBrasil.add(Label.with("Cliend Id: "), label().pos(line, 0));
		panelDadosBoletoBancoDoBrasil.add(bolBBClientId, grid().pos(line, 1));

		panelDadosBoletoBancoDoBrasil.add(Label.with("Client Secret: "), label().pos(line, 2));
		panelDadosBoletoBancoDoBrasil.add(bolBBClientSecret, grid().pos(line, 3));
		line++;

		panelBoletoBancoDoBrasil.add(panelDadosBoletoBancoDoBrasil, grid().pos(0, 1));

		panelAsaasCad = Panel.withBorderedTitle("Configurações do ASAAS");

		// The first entry has an empty value. Leaving "Selecione uma Opção" chosen therefore fails
		// the company-type check in validaCampos for ASAAS_CONTA_SWA.
		asaasTipoEmpresa.setItens(",-Selecione uma Opção;MEI,MEI;LIMITED,Limitada;INDIVIDUAL,Individual;ASSOCIATION,Associação;");

		asaasTokenApi.setPreferredSize(250);
		asaasNome.setPreferredSize(250);
		asaasTelefone.setPreferredSize(130);
		asaasDoc.setPreferredSize(130);
		asaasCelular.setPreferredSize(150);
		asaasTipoEmpresa.setPreferredSize(150);

		asaasCep.setPreferredSize(150);
		asaasEnderecoNum.setPreferredSize(150);

		// The link opens the PAY notification control frame through actionAbrirFrameNotificacoes.
		Link lnCadastroNotificacoes = new Link(this);
		lnCadastroNotificacoes.setText("Notificações");
		lnCadastroNotificacoes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAbrirFrameNotificacoes();
			}
		});

		// Switching the account type toggles between the token-only wrapper and the full
		// registration wrapper.
		asaasTipoConta.setItens("CONTA_CLIENTE,Conta do próprio cliente;CONTA_SWA,Conta da SWA;");
		// ItemListener fires once for the deselected item and once for the newly selected one.
		// Filtering on SELECTED makes updatePanelsAsaas run once per change.
		asaasTipoConta.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (ItemEvent.SELECTED == e.getStateChange()) {
					updatePanelsAsaas();
				}
			}
		});
		asaasTipoConta.setPreferredSize(300);
		asaasStatusConta.setPreferredSize(200);

		Panel pTipoConta = Panel.withLineBorderTitle("Tipo da conta");
		pTipoConta.add(Label.with("Tipo:"), label().pos(line, 0));
		pTipoConta.add(asaasTipoConta, grid().pos(line, 1).west().fill());

		pTipoConta.add(Label.with("Status da Conta:"), label().pos(line, 2));
		pTipoConta.add(asaasStatusConta, grid().pos(line, 3).west().fill());
		pTipoConta.add(lnCadastroNotificacoes, grid().pos(line, 4).west());
		pTipoConta.add(new Panel(), grid().pos(line, 4).west().fill().expandHorizontal());
		line++;

		Panel pChaveAcessoConta = Panel.withLineBorderTitle("Chave de acesso a API");
		pChaveAcessoConta.add(Label.with("Token:"), label().pos(line, 0));
		pChaveAcessoConta.add(asaasTokenApi, grid().pos(line, 1).west().fill().expandHorizontal());
		line++;
		line++;

		Panel pTarifacaoAsaas = Panel.withLineBorderTitle("Tarifação");
		// Disabled text that only displays the tariff, either the one chosen in the lookup or the
		// one stored on the record. The actual values travel in tarifaSelected.
		tfTarifaAsaasSelecionada = new TextField();
		tfTarifaAsaasSelecionada.setState(false);
		tfTarifaAsaasSelecionada.setPreferredSize(250);

		btConsultarTarifasAsaas = new Botao(this, "Selecionar");
		btConsultarTarifasAsaas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionConsultarTarifasAsaas();
			}
		});

		// Both buttons receive a permission key. refreshCampos also disables them whenever the
		// loaded record is not credentialed.
		btAsaasAlterarContaRepasse = new Botao(this, "Alterar Conta", null, 'R', "boleto.gateway.editar.conta.repasse");
		btAsaasAlterarContaRepasse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAlterarContaRepasseAsaas();
			}
		});

		btAsaasAlterarConta = new Botao(this, "Alterar Dados", null, 'D', "boleto.gateway.editar.dados.cadastrais");
		btAsaasAlterarConta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAlterarDadosCadastraisAsaas();
			}
		});

		asaasObservacaoConta = Label.with("Depois de cadastrados não podem ser mais alterados, somente através do suporte.");

		pTarifacaoAsaas.add(Label.with("Tarifa:"), label().pos(line, 0));
		pTarifacaoAsaas.add(tfTarifaAsaasSelecionada, grid().pos(line, 1).west().fill().expandHorizontal());
		pTarifacaoAsaas.add(btConsultarTarifasAsaas, grid().pos(line, 2).west());
		line++;

		pTarifacaoAsaas.add(asaasObservacaoConta, grid().pos(line, 1).west().fill().width(10));
		line++;

		Panel pdadosbasicos = Panel.withLineBorderTitle("Dados básicos");

		pdadosbasicos.add(Label.with("Nome:"), label().pos(line, 0));
		pdadosbasicos.add(asaasNome, grid().pos(line, 1).west().fill());

		pdadosbasicos.add(Label.with("CPF/CNPJ:"), label().pos(line, 2));
		pdadosbasicos.add(asaasDoc, grid().pos(line, 3).west());

		pdadosbasicos.add(Label.with("Tipo Empresa:"), label().pos(line, 4));
		pdadosbasicos.add(asaasTipoEmpresa, grid().pos(line, 5).west());
		line++;

		pdadosbasicos.add(Label.with("E-mail:"), label().pos(line, 0));
		pdadosbasicos.add(asaasEmail, grid().pos(line, 1).west().fill().expandHorizontal());

		pdadosbasicos.add(Label.with("Telefone:"), label().pos(line, 2));
		pdadosbasicos.add(asaasTelefone, grid().pos(line, 3).west());

		pdadosbasicos.add(Label.with("Celular:"), label().pos(line, 4));
		pdadosbasicos.add(asaasCelular, grid().pos(line, 5).west());
		line++;


		Panel pendereco = Panel.withLineBorderTitle("Dados endereço");
		asaasEndereco.setPreferredSize(250);
		asaasEnderecoNum.setPreferredSize(100);

		pendereco.add(Label.with("Logradouro:"), label().pos(line, 0));
		pendereco.add(asaasEndereco, grid().pos(line, 1).west().fill().expandHorizontal());

		pendereco.add(Label.with("Número:"), label().pos(line, 2));
		pendereco.add(asaasEnderecoNum, grid().pos(line, 3).west().fill());

		pendereco.add(Label.with("CEP:"), label().pos(line, 4));
		pendereco.add(asaasCep, grid().pos(line, 5).west().fill());
		line++;

		pendereco.add(Label.with("Complemento:"), label().pos(line, 0));
		pendereco.add(asaasComplemento, grid().pos(line, 1).west().fill().expandHorizontal());

		pendereco.add(Label.with("Cidade:"), label().pos(line, 2));
		pendereco.add(asaasCidade, grid().pos(line, 3).west().fill());

		pendereco.add(btAsaasAlterarConta, grid().pos(line, 5).west().fill());
		line++;

		Panel pAsaasContaRepasse = Panel.withLineBorderTitle("Dados conta para repasse");
		asaasRepasseTipoConta.setItens("CONTA_POUPANCA,Conta Poupança;CONTA_CORRENTE,Conta Corrente");
		asaasRepasseTitularNome.setPreferredSize(250);
		asaasRepasseTitularDoc.setPreferredSize(150);
		asaasRepasseContaNumero.setPreferredSize(100);
		asaasRepasseContaDv.setPreferredSize(30);
		asaasRepasseBancoNum.setPreferredSize(90);
		asaasRepasseAgencia.setPreferredSize(90);
		// When this is checked, validaCampos skips every repasse account check for
		// ASAAS_CONTA_SWA.
		asaasNaoUtilizarContaRepasse.setText("Não quero utilizar conta de repasse.");

		pAsaasContaRepasse.add(asaasNaoUtilizarContaRepasse, grid().pos(line, 1).west().fill().expandHorizontal().width(7));
		line++;

		pAsaasContaRepasse.add(Label.with("Titular Nome:"), label().pos(line, 0));
		pAsaasContaRepasse.add(asaasRepasseTitularNome, grid().pos(line, 1).west().fill().expandHorizontal().width(7));

		pAsaasContaRepasse.add(Label.with("CPF/CNPJ:"), label().pos(line, 8));
		pAsaasContaRepasse.add(asaasRepasseTitularDoc, grid().pos(line, 9).west().fill());
		line++;

		pAsaasContaRepasse.add(Label.with("Banco:"), label().pos(line, 0));
		pAsaasContaRepasse.add(asaasRepasseBancoNum, grid().pos(line, 1).west());

		pAsaasContaRepasse.add(Label.with("Agência:"), label().pos(line, 2));
		pAsaasContaRepasse.add(asaasRepasseAgencia, grid().pos(line, 3).west());

		pAsaasContaRepasse.add(Label.with("Núm. Conta:"), label().pos(line, 4));
		pAsaasContaRepasse.add(asaasRepasseContaNumero, grid().pos(line, 5).west().fill());

		pAsaasContaRepasse.add(Label.with("DV:"), label().pos(line, 6));
		pAsaasContaRepasse.add(asaasRepasseContaDv, grid().pos(line, 7).west());

		pAsaasContaRepasse.add(Label.with("Tipo Conta:"), label().pos(line, 8));
		pAsaasContaRepasse.add(asaasRepasseTipoConta, grid().pos(line, 9).west().fill());
		line++;

		pAsaasContaRepasse.add(Label.with("Depois de cadastrados não podem ser mais alterados, somente através do suporte."), grid().pos(line, 1).west().fill().width(8));
		pAsaasContaRepasse.add(btAsaasAlterarContaRepasse, grid().pos(line, 9).west().fill());
		line++;

		Panel pAsaasOutrasConfigs = Panel.withLineBorderTitle("Outras configurações");
		asaasAdicionarInfoOrganizacao.setText("Adicionar nome da organização junto a descrição do boleto.");
		// The HTML s tag makes Swing render the label struck through. changeState enables the
		// checkbox only for admin groups.
		tfAsaasHabilitarNotificacaoCliente.setText("<html><s>Habilitar envio de notificações aos clientes (isso pode gerar muitas requisições).</s></html>");

		pAsaasOutrasConfigs.add(asaasAdicionarInfoOrganizacao, grid().pos(line, 1).west().fill().expandHorizontal().width(7));
		line++;

		pAsaasOutrasConfigs.add(tfAsaasHabilitarNotificacaoCliente, grid().pos(line, 1).west().fill().expandHorizontal().width(7));
		line++;

		// pWrapperAsaas groups everything needed to open an account under ASAAS_CONTA_SWA.
		// pWrapperChaveAsaas holds only the API token used for ASAAS_CONTA_CLIENTE.
		// updatePanelsAsaas shows at most one of them.
		pWrapperAsaas = new Panel();
		pWrapperAsaas.add(pTarifacaoAsaas, grid().pos(0, 0).fill().expandHorizontal());
		pWrapperAsaas.add(pdadosbasicos, grid().pos(1, 0).fill().expandHorizontal());
		pWrapperAsaas.add(pendereco, grid().pos(2, 0).fill().expandHorizontal());
		pWrapperAsaas.add(pAsaasContaRepasse, grid().pos(3, 0).fill().expandHorizontal());

		pWrapperChaveAsaas = new Panel();
		pWrapperChaveAsaas.add(pChaveAcessoConta, grid().pos(0, 0).fill().expandHorizontal());

		panelAsaasCad.add(pTipoConta, grid().pos(line, 0).fill().expandHorizontal());
		line++;

		panelAsaasCad.add(pWrapperChaveAsaas, grid().pos(line, 0).fill().expandHorizontal());
		line++;

		panelAsaasCad.add(pWrapperAsaas, grid().pos(line, 0).fill().expandHorizontal());
		line++;

		panelAsaasCad.add(pAsaasOutrasConfigs, grid().pos(line, 0).fill().expandHorizontal());
		line++;

		// An empty panel with expandAll takes the leftover space below the ASAAS sections.
		panelAsaasCad.add(new Panel(), grid().pos(line, 0).fill().expandAll());
		line++;

		//Configurações de integração
		panelGetNet = new Panel("Getnet configurações");
		tfGetnetSallerId.setPreferredSize(350);
		tfGetnetHabilitarAntifraude.setText("Habilitar antifraude?");
		// The prefix label and field follow the checkbox on every change. refreshCampos applies
		// the same rule from the stored flag when a GETNET record is loaded.
		tfGetnetHabilitarAntifraude.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				actionHabilitarAntifraudeGetnet(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		lbGetnetPrefixoAntifraudeOrderId = new Label("Prefixo Order Id:");
		tfGetnetPrefixoAntifraudeOrderId.setPreferredSize(60);

		panelGetNet.add(Label.with("Seller id:"), label().pos(line, 0));
		panelGetNet.add(tfGetnetSallerId, grid().pos(line, 1).width(3).fill());
		line++;
		panelGetNet.add(Label.with("Client id:"), label().pos(line, 0));
		panelGetNet.add(tfGetnetClientId, grid().pos(line, 1).width(3).fill());
		line++;
		panelGetNet.add(Label.with("Client Secret:"), label().pos(line, 0));
		panelGetNet.add(tfGetnetClientSecret, grid().pos(line, 1).width(3).fill());

		line++;
		panelGetNet.add(tfGetnetHabilitarAntifraude, grid().pos(line, 1));
		panelGetNet.add(lbGetnetPrefixoAntifraudeOrderId, label().pos(line, 2).margin(0,15,0,0));
		panelGetNet.add(tfGetnetPrefixoAntifraudeOrderId, grid().pos(line, 3).fill());
		line++;

		panelGetNet.add(new Panel(), grid().pos(line, 0).width(10).expandAll());
		line++;

		// All gateway panels share column 0 on consecutive rows. updatePanels shows the one that
		// matches tfGateway and hides the rest, GETNET included.
		geral.add(panelPJBank, grid().pos(line, 0).width(6).expandHorizontal().fill());
		line++;

		geral.add(panelSicoob, grid().pos(line, 0).width(6).expandHorizontal().fill());
		line++;

		geral.add(panelMaxipago, grid().pos(line, 0).width(6).expandHorizontal().fill());
		line++;

		geral.add(panelCielo, grid().pos(line, 0).width(6).expandHorizontal().fill());
		line++;

		geral.add(panelBoletoItau, grid().pos(line, 0).width(6).expandHorizontal().fill());
		line++;

		geral.add(panelBoletoBancoDoBrasil, grid().pos(line, 0).width(6).expandHorizontal().fill());
		line++;

		geral.add(panelAsaasCad, grid().pos(line, 0).width(6).expandHorizontal().fill());
		line++;

		geral.add(panelGetNet, grid().pos(line, 0).width(6).expandHorizontal().fill());
		line++;

		Panel configuracoes = new Panel();

		baixaViaRetornoBancario.setText("Baixa via Arquivo de Retorno Bancário");
		utilizarConfigMetodoRecebimento.setText("Utilizar config. do método de recebimento para gerar Nosso Número e Boleto.");
		atualizarinformacoesBoleto.setText("Atualizar informações boleto. (Vencimento, descontos etc)");

		idPlanoContaOperacional.setPreferredSize(350);

		tfDiaMinimoBuscaApi.setPreferredSize(40);
		tfDiaMaximoBuscaApi.setPreferredSize(40);

		Panel pDadosCredencial = Panel.withBorderedTitle("Dados p/ Recebimento");

		pDadosCredencial.add(Label.with("Pagador Operacional:"), label().pos(line, 0));
		pDadosCredencial.add(idPagadorOperacional, grid().pos(line, 1).west().expandHorizontal().fill().width(5));
		line++;

		pDadosCredencial.add(Label.with("Usuário Processamento:"), label().pos(line, 0));
		pDadosCredencial.add(idUsuarioProcessamento, grid().pos(line, 1).west().expandHorizontal().fill().width(5));
		line++;

		pDadosCredencial.add(utilizarConfigMetodoRecebimento, grid().pos(line, 1).west().width(5));
		line++;

		pDadosCredencial.add(baixaViaRetornoBancario, grid().pos(line, 1).west().width(4));
		line++;

		pDadosCredencial.add(atualizarinformacoesBoleto, grid().pos(line, 1).west().width(5));
		line++;

		pDadosCredencial.add(Label.with("Server Name:"), label().pos(line, 0));
		pDadosCredencial.add(serverName, grid().pos(line, 1).west().expandHorizontal().fill().width(5));
		line++;

		// The sentence is split around the two day fields so they read inline. validaCampos
		// requires both values for every gateway.
		pDadosCredencial.add(Label.with("Realizar a busca de pagamentos a partir de "), label().pos(line, 0).width(2));
		pDadosCredencial.add(tfDiaMinimoBuscaApi, grid().pos(line, 2).west().fill());
		pDadosCredencial.add(Label.with("dias atrás, e "), label().pos(line, 3).west());
		pDadosCredencial.add(tfDiaMaximoBuscaApi, grid().pos(line, 4).west().fill());
		pDadosCredencial.add(Label.with("dias a frente diariamente (a cada 3 horas)."), label().pos(line, 5).west());

		Panel panelTarifas = Panel.withBorderedTitle("Tarifas");

		gerarContaPagarTarifa.setText("Gerar Conta a Pagar sobre o valor da Tarifa.");
		baixarContaPagarTarifa.setText("Realizar o Recebimento da Conta a Pagar gerada referente a Tarifa.");

		line++;
		panelTarifas.add(Label.with("Plano Conta:"), label().pos(line, 0));
		panelTarifas.add(idPlanoContaOperacional, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		panelTarifas.add(Label.with("Centro de Custo:"), label().pos(line, 0));
		panelTarifas.add(idCentroCustoOperacional, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		panelTarifas.add(gerarContaPagarTarifa, grid().pos(line, 1).west().expandHorizontal().fill());
		line++;

		panelTarifas.add(baixarContaPagarTarifa, grid().pos(line, 1).west().expandHorizontal().fill());

		configuracoes.add(pDadosCredencial, grid().pos(0, 0).expandHorizontal().fill());
		configuracoes.add(panelTarifas, grid().pos(1, 0).expandHorizontal().fill());

		gerarQrCodeBoleto.setItens("GERAR_SEM_QRCODE,Apenas Boleto;GERAR_COM_QRCODE,Boleto Híbrido (QRCode);");
		gerarQrCodeBoleto.setPreferredSize(200);

		Panel pBolepix = Panel.withBorderedTitle("Outras configurações");
		pBolepix.add(Label.with("Gerar Boleto com QRCode(bolepix):"), label().pos(line, 0));
		pBolepix.add(gerarQrCodeBoleto, grid().pos(line, 1).west().fill().expandHorizontal().width(3));
		// The bolepix section appears only for users holding the
		// "boleto.gateway.editar.qrcode.boleto.pjbank" permission.
		pBolepix.setVisible(PermissoesController.getInstance().validaPermissao(this, "boleto.gateway.editar.qrcode.boleto.pjbank"));

		configuracoes.add(pBolepix, grid().pos(2, 0).width(2).west().fill().expandHorizontal());

		Tabbed tab = new Tabbed();
		tab.addTab("Gateway", geral);
		tab.addTab("Configurações", configuracoes);

		panelCenter.add(tab);

		setMinimumSize(new Dimension(400, 600));
	}

	/**
	 * Tariff picked in the lookup dialog during this session; it stays null until the user
	 * confirms one. insertOrUpdate copies its api key, description and id into the record.
	 * validaCampos accepts it, or an already loaded record, as the tariff requirement for
	 * ASAAS_CONTA_SWA.
	 */
	private AsaasTarifaSWAResponse tarifaSelected = null;

	/**
	 * Record id, kept disabled through alwaysDisable. insertOrUpdate treats a null
	 * getIdBoletoGateway as a new record.
	 */
	@Component(value = "idBoletoGateway", alwaysDisable = true)
	private IntTextField tfCodigo;
	/**
	 * Its value is the code compared with the IBoletoGateway constants in updatePanels,
	 * refreshCampos and validaCampos.
	 */
	@Component(value = "gateway", alwaysEnable = true, messageValidate = "Informe o gateway")
	private Combo tfGateway;
	@Component(value = "ambiente", alwaysEnable = true, messageValidate = "Informe o ambiente")
	private Combo tfAmbiente;
	@Component(value = "descricao", alwaysEnable = true, messageValidate = "Informe a descrição")
	private TextField tfDescricao;
	@Component(value = "nomeEmpresa", alwaysEnable = true)
	private TextField tfNomeEmpresa;
	@Component(value = "cnpj", alwaysEnable = true)
	private TextField tfCnpj;
	@Component(value = "contaRepasse", alwaysEnable = true)
	private TextField tfContaRepasse;
	@Component(value = "agenciaRepasse", alwaysEnable = true)
	private TextField tfAgenciaRepasse;
	@Component(value = "bancoRepasse", alwaysEnable = true)
	private TextField tfBancoRepasse;
	@Component(value = "ddd", alwaysEnable = true)
	private TextField tfDdd;
	@Component(value = "telefone", alwaysEnable = true)
	private TextField tfTelefone;
	@Component(value = "email", alwaysEnable = true)
	private TextField tfEmail;
	/**
	 * After credentialing it stays editable only for users holding swa.pay.alterar.conta.gateway.
	 * Otherwise refreshCampos disables it.
	 */
	@Component(value = "idAgenciaConta", alwaysEnable = true, messageValidate = "Informe a Conta")
	private AgenciaContaLov tfIdAgenciaConta;
	@Component(value = "idTipoRecebimento", alwaysEnable = true, messageValidate = "Informe o Tipo de Pagamento")
	private TipoRecebimentoLov tfIdTipoRecebimento;
	@Component(value = "status", alwaysEnable = true)
	private ComboStatus tfStatus;
	/**
	 * A stored credential that is not empty, on a record whose credenciada equals 1, makes
	 * refreshCampos lock this field and the other virtual-account fields.
	 */
	@Component(value = "credencial", alwaysEnable = true)
	private TextField tfCredencial;
	@Component(value = "chave", alwaysEnable = true)
	private TextField tfChave;
	@Component(value = "contaVirtual", alwaysEnable = true)
	private TextField tfContaVirtual;
	@Component(value = "agenciaVirtual", alwaysEnable = true)
	private TextField tfAgenciaVirtual;

	@Component(value = "idPagadorOperacional", alwaysEnable = true, messageValidate = "Informe o Pagador Operacional")
	private PerfilLov idPagadorOperacional;

	@Component(value = "idUsuarioProcessamento", alwaysEnable = true, messageValidate = "Informe o usuario de processamento")
	private UsuarioLov idUsuarioProcessamento;

	@Component(value = "serverName", alwaysEnable = true)
	private ServerNameTextField serverName;

	/**
	 * validaCampos checks the two day fields only for null. No range or ordering between them is
	 * enforced in this form.
	 */
	@Component(value = "diaMinimoBuscaApi", alwaysEnable = true)
	private IntTextField tfDiaMinimoBuscaApi;

	@Component(value = "diaMaximoBuscaApi", alwaysEnable = true)
	private IntTextField tfDiaMaximoBuscaApi;

	@Component(value = "utilizarConfigMetodoRecebimento", alwaysEnable = true)
	private Check utilizarConfigMetodoRecebimento;

	@Component(value = "baixaViaRetornoBancario", alwaysEnable = true)
	private Check baixaViaRetornoBancario;

	@Component(value = "atualizarinformacoesBoleto", alwaysEnable = true)
	private Check atualizarinformacoesBoleto;

	@Component(value = "isCartao", alwaysEnable = true)
	private Check isCartao;

	@Component(value = "gerarContaPagarTarifa", alwaysEnable = true)
	private Check gerarContaPagarTarifa;

	@Component(value = "baixarContaPagarTarifa", alwaysEnable = true)
	private Check baixarContaPagarTarifa;

	@Component(value = "idPlanoContaOperacional", alwaysEnable = true, messageValidate = "Informe o Plano de Conta Operacional")
	private PlanoContaDespesaLov idPlanoContaOperacional;

	/**
	 * Required by validaCampos only while gerarContaPagarTarifa is selected.
	 */
	@Component(value = "idCentroCustoOperacional", alwaysEnable = true)
	private CentroCustoLov idCentroCustoOperacional;

	// Sicoob
	@Component(value = "sicoobNumeroContaCorrente", alwaysEnable = true)
	private TextField sicoobNumeroContaCorrente;

	@Component(value = "sicoobChaveAcesso", alwaysEnable = true)
	private TextField sicoobChaveAcesso;

	@Component(value = "sicoobCooperativa", alwaysEnable = true)
	private TextField sicoobCooperativa;

	@Component(value = "sicoobNumeroCliente", alwaysEnable = true)
	private TextField sicoobNumeroCliente;

	@Component(value = "sicoobCodigoMunicipio", alwaysEnable = true)
	private TextField sicoobCodigoMunicipio;

	@Component(value = "sicoobRecebeBoletoEmail", alwaysEnable = true)
	private Combo sicoobRecebeBoletoEmail;

	//MAXIPAGO
	@Component(value = "maxipagoVersion", alwaysEnable = true)
	private Combo maxipagoVersion;

	@Component(value = "maxipagoMerchantId", alwaysEnable = true)
	private TextField maxipagoMerchantId;

	@Component(value = "maxipagoMerchantKey", alwaysEnable = true)
	private TextField maxipagoMerchantKey;

	@Component(value = "maxipagoBoletoProcessorId", alwaysEnable = true)
	private Combo maxipagoBoletoProcessorId;

	@Component(value = "maxipagoCartaoProcessorId", alwaysEnable = true)
	private Combo maxipagoCartaoProcessorId;

	//CIELO
	@Component(value = "cieloMerchantId", alwaysEnable = true)
	private TextField cieloMerchantId;

	@Component(value = "cieloMerchantKey", alwaysEnable = true)
	private TextField cieloMerchantKey;

	@Component(value = "cieloIdConv", alwaysEnable = true)
	private TextField cieloIdConv;

	@Component(value = "cieloNumeroConvenioCobranca", alwaysEnable = true)
	private TextField cieloNumeroConvenioCobranca;

	@Component(value = "cieloBoletoProvider", alwaysEnable = true)
	private Combo cieloBoletoProvider;

	@Component(value = "cieloTokenizarCartao", alwaysEnable = true)
	private Check cieloTokenizarCartao;

	//Boleto Itaú
	@Component(value = "bolItauTipoCarteiraTitulo", alwaysEnable = true)
	private IntTextField bolItauTipoCarteiraTitulo;

	@Component(value = "bolItauBeneficiarioCnpjCpf", alwaysEnable = true)
	private TextField bolItauBeneficiarioCnpjCpf;

	@Component(value = "bolItauChave", alwaysEnable = true)
	private TextField bolItauChave;

	@Component(value = "bolItauIdentificador", alwaysEnable = true)
	private TextField bolItauIdentificador;

	@Component(value = "bolItauClientId", alwaysEnable = true)
	private PasswordField bolItauClientId;

	@Component(value = "bolItauClientSecret", alwaysEnable = true)
	private PasswordField bolItauClientSecret;

	@Component(value = "bolItauVersion", alwaysEnable = true)
	private Combo bolItauVersion;

	//Boleto Banco do Brasil
	@Component(value = "bolBBNumeroConvenio", alwaysEnable = true)
	private IntTextField bolBBNumeroConvenio;

	@Component(value = "bolBBNumeroCarteira", alwaysEnable = true)
	private IntTextField bolBBNumeroCarteira;

	@Component(value = "bolBBNumeroVariacaoCarteira", alwaysEnable = true)
	private IntTextField bolBBNumeroVariacaoCarteira;

	@Component(value = "bolBBCodigoModalidade", alwaysEnable = true)
	private ComboInt bolBBCodigoModalidade;

	@Component(value = "bolBBGwDevAppKey", alwaysEnable = true)
	private PasswordField bolBBGwDevAppKey;

	@Component(value = "bolBBClientId", alwaysEnable = true)
	private PasswordField bolBBClientId;

	@Component(value = "bolBBClientSecret", alwaysEnable = true)
	private PasswordField bolBBClientSecret;

	@Component(value = "bolBBVersion", alwaysEnable = true)
	private Combo bolBBVersion;

	private TextField tfAsaasUrlWebhook;
	private Botao btAsaasCopyWebhook;
	private Panel panelPJBank;
	private Panel panelSicoob;
	private Panel panelMaxipago;
	private Panel panelCielo;
	private Panel panelBoletoItau;
	private Panel panelBoletoBancoDoBrasil;
	private Label labelTipoChavePix;
	private Label labelChavePix;
	private Panel panelAsaasCad;
	private Panel pWrapperAsaas;
	private Panel pWrapperChaveAsaas;
	private Panel panelGetNet;

	private Botao btConsultarTarifasAsaas;
	private TextField tfTarifaAsaasSelecionada;

	private Label pjbankInfo1;

	@Component(value = "gerarQrCodeBoleto", alwaysEnable = true)
	private Combo gerarQrCodeBoleto;

	@Component("asaasTipoConta")
	private Combo asaasTipoConta;

	@Component("asaasTokenApi")
	private TextField asaasTokenApi;

	/**
	 * changeState decides its editability from the user's group, independently of the other ASAAS
	 * fields.
	 */
	@Component("asaasHabilitarNotificacaoCliente")
	private Check tfAsaasHabilitarNotificacaoCliente;

	@Component("asaasNome")
	private TextField asaasNome;

	@Component("asaasDoc")
	private TextField asaasDoc;

	@Component("asaasTipoEmpresa")
	private Combo asaasTipoEmpresa;

	@Component("asaasEmail")
	private TextField asaasEmail;

	@Component("asaasTelefone")
	private TextField asaasTelefone;

	@Component("asaasCelular")
	private TextField asaasCelular;

	/**
	 * Display-only. refreshCampos disables it again and colours its background from
	 * BoletoGateway.getCorAsaasStatusConta.
	 */
	@Component(value = "asaasStatusConta", alwaysDisable = true)
	private TextField asaasStatusConta;

	@Component("asaasEndereco")
	private TextField asaasEndereco;

	@Component("asaasEnderecoNum")
	private TextField asaasEnderecoNum;

	@Component("asaasComplemento")
	private TextField asaasComplemento;

	@Component("asaasCep")
	private TextField asaasCep;

	@Component("asaasCidade")
	private TextField asaasCidade;

	@Component("asaasRepasseContaNumero")
	private TextField asaasRepasseContaNumero;

	@Component("asaasRepasseContaDv")
	private TextField asaasRepasseContaDv;

	@Component("asaasRepasseAgencia")
	private TextField asaasRepasseAgencia;

	@Component("asaasRepasseBancoNum")
	private TextField asaasRepasseBancoNum;

	@Component("asaasRepasseTitularDoc")
	private TextField asaasRepasseTitularDoc;

	@Component("asaasRepasseTitularNome")
	private TextField asaasRepasseTitularNome;

	@Component("asaasRepasseTipoConta")
	private Combo asaasRepasseTipoConta;

	@Component("asaasNaoUtilizarContaRepasse")
	private Check asaasNaoUtilizarContaRepasse;

	@Component("getnetSallerId")
	private TextField tfGetnetSallerId;

	@Component("getnetClientId")
	private TextField tfGetnetClientId;

	@Component("getnetClientSecret")
	private TextField tfGetnetClientSecret;

	@Component("getnetHabilitarAntifraude")
	private Check tfGetnetHabilitarAntifraude;

	private Label lbGetnetPrefixoAntifraudeOrderId;

	@Component("getnetPrefixoAntifraudeOrderId")
	private TextField tfGetnetPrefixoAntifraudeOrderId;

	@Component("asaasAdicionarInfoOrganizacao")
	private Check asaasAdicionarInfoOrganizacao;

	@Component("tipoChavePix")
	private Combo tfTipoChavePix;

	@Component("chavePix")
	private TextField tfChavePix;

	private Label asaasObservacaoConta;
	private Botao btAsaasAlterarContaRepasse;
	private Botao btAsaasAlterarConta;

	/**
	 * Opens the tariff lookup in single-selection mode and runs its search before showing it. A
	 * null result, or "Não" on the confirmation, leaves the previous choice untouched. Otherwise
	 * the field shows "id - descrição" (id 3 with description Basic gives "3 - Basic"), and
	 * tarifaSelected keeps the whole response for insertOrUpdate.
	 */
	private void actionConsultarTarifasAsaas() {
		FrameConsultaContaTarifaAsaas frame = new FrameConsultaContaTarifaAsaas(window, true, new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				// The lookup hands back a plain Object, cast to the tariff response type the
				// lookup frame produces.
				AsaasTarifaSWAResponse tarifa = (AsaasTarifaSWAResponse) obj;
				if (tarifa == null) {
					return;
				}

				if (!MessagesDialog.confirmMessageSimNao(FrameCadastroBoletoGateway.this, "Confirmação", "Deseja aplicar esta tarifa para esta conta do PAY?")) {
					return;
				}
				tfTarifaAsaasSelecionada.setValue(tarifa.getIdPayContaTarifacao() + " - " + tarifa.getDescricao());
				tarifaSelected = tarifa;
			}
		});
		frame.setMultipleSelection(false);
		frame.pesquisar();
		new FrameConfig(this, frame);
	}

	/**
	 * Solicita à integradora a alteração dos dados cadastrais do gateway credenciado.
	 */
	private void actionAlterarDadosCadastraisAsaas() {
		// Only a stored record can be changed at the integrator. A record without an id stops here
		// with a message.
		if (gateway == null || gateway.getIdBoletoGateway() == null) {
			MessagesDialog.informMessage(this, "Selecione um gateway");
			return;
		}

		// The request is allowed only when credenciada equals 1; any other value stops here.
		// refreshCampos disables the matching button under the same rule.
		if (!Validate.eq(gateway.getCredenciada(), 1)) {
			MessagesDialog.informMessage(this, "Esta conta ainda não foi credenciada");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja realmente fazer a edição dos dados cadastrais junto a integradora?\n\n" +
				"Esta ação poderá suspender a geração de boletos, PIX e pagamentos com cartão.\n\nTenha certeza dos dados informados!")) {
			return;
		}

		// The work runs inside a Loader whose finish step calls refreshCampos, so the form is
		// redrawn from whatever gateway holds at that point. If a step throws, gateway keeps the
		// value assigned by the last step that completed, and the exception is shown to the user.
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// The form fields are copied into the gateway and saved first so that
					// PayManager works from the persisted record. It is then reloaded to pick up
					// whatever the request changed.
					gateway = (BoletoGateway) populaObjeto(gateway);
					gateway = with().update(gateway, Session.getUsuario());
					with(PayManager.class).alterarDadosCadastrais(gateway, Session.getUsuario());
					gateway = with().findByOnlyPrimaryKey(gateway, Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroBoletoGateway.this.window, e);
				}
			}

			public String getStringItem(Object obj, int index) {
				return "Solicitando alteração da conta de repasse";
			}

			public void finish() {
				refreshCampos();
			}
		};
		loader.execute();
	}

	/**
	 * Mirrors actionAlterarDadosCadastraisAsaas step for step, but calls
	 * PayManager.alterarContaRepasse. The same preconditions apply: a saved record and credenciada
	 * equal to 1. The save happens before the request so the manager works from the edited repasse
	 * data.
	 */
	private void actionAlterarContaRepasseAsaas() {
		if (gateway == null || gateway.getIdBoletoGateway() == null) {
			MessagesDialog.informMessage(this, "Selecione um gateway");
			return;
		}

		if (!Validate.eq(gateway.getCredenciada(), 1)) {
			MessagesDialog.informMessage(this, "Esta conta ainda não foi credenciada");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja realmente fazer a edição dos dados da conta de repasse junto a integradora?\n\n" +
				"Esta ação poderá suspender a transferência dos valores recebidos.\n\nTenha certeza dos dados informados!")) {
			return;
		}

		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				// Save, request, reload: the reload replaces gateway with the stored copy, so
				// finish shows what the request left in the record.
				try {
					gateway = (BoletoGateway) populaObjeto(gateway);
					gateway = with().update(gateway, Session.getUsuario());
					with(PayManager.class).alterarContaRepasse(gateway, Session.getUsuario());
					gateway = with().findByOnlyPrimaryKey(gateway, Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroBoletoGateway.this.window, e);
				}
			}

			public String getStringItem(Object obj, int index) {
				return "Solicitando alteração da conta de repasse";
			}

			public void finish() {
				refreshCampos();
			}
		};
		loader.execute();
	}

	/**
	 * The notification frame is created modal with this form as owner and opened through
	 * GuiSecurity.show.
	 */
	private void actionAbrirFrameNotificacoes() {
		FrameControlePAYCobrancaNotificacao frame = new FrameControlePAYCobrancaNotificacao(this, true);
		GuiSecurity.show(this, frame);
	}

	/**
	 * Shows pWrapperAsaas only for ASAAS_CONTA_SWA and pWrapperChaveAsaas only for
	 * ASAAS_CONTA_CLIENTE. An empty or unknown account type hides both. pack then resizes the
	 * window to the new content.
	 */
	private void updatePanelsAsaas() {
		pWrapperAsaas.setVisible(BoletoGateway.ASAAS_CONTA_SWA.equals(asaasTipoConta.getValue()));
		pWrapperChaveAsaas.setVisible(BoletoGateway.ASAAS_CONTA_CLIENTE.equals(asaasTipoConta.getValue()));
		pack();
	}

	/**
	 * The four PIX label and input components appear only when the version is V2_BOLECODE.
	 */
	private void updatePanelsItauBolecode() {
		labelTipoChavePix.setVisible(BoletoGateway.V2_BOLECODE.equals(bolItauVersion.getValue()));
		labelChavePix.setVisible(BoletoGateway.V2_BOLECODE.equals(bolItauVersion.getValue()));
		tfTipoChavePix.setVisible(BoletoGateway.V2_BOLECODE.equals(bolItauVersion.getValue()));
		tfChavePix.setVisible(BoletoGateway.V2_BOLECODE.equals(bolItauVersion.getValue()));

		// The client secret stays editable unless the version is V2 or V2_BOLECODE and the
		// environment is PRODUCAO. For example, V1 in any environment is enabled, V2 outside
		// production is enabled, and V2_BOLECODE in production is disabled.
		bolItauClientSecret.setState(!Validate.in(bolItauVersion.getValue(), new String[] {BoletoGateway.V2_BOLECODE, BoletoGateway.V2}) || !IBoletoGateway.PRODUCAO.equals(tfAmbiente.getValue()));

		pack();
	}

	/**
	 * Recomputes every gateway panel's visibility from tfGateway, so only the panel for the chosen
	 * code is shown. A code without a panel, or no selection, hides all of them. ASAAS and
	 * BOLETO_ITAU also refresh their inner toggles, because their sub-sections depend on other
	 * combos. The repaint, updateUI and pack calls redraw and resize the window after the switch.
	 */
	private void updatePanels() {
		panelPJBank.setVisible(IBoletoGateway.PJBANK.equals(tfGateway.getValue()));
		panelSicoob.setVisible(IBoletoGateway.BOLETO_SICOOB.equals(tfGateway.getValue()));
		panelMaxipago.setVisible(IBoletoGateway.MAXIPAGO.equals(tfGateway.getValue()));
		panelCielo.setVisible(IBoletoGateway.CIELO.equals(tfGateway.getValue()));
		panelBoletoItau.setVisible(IBoletoGateway.BOLETO_ITAU.equals(tfGateway.getValue()));
		panelBoletoBancoDoBrasil.setVisible(IBoletoGateway.BOLETO_BANCO_BRASIL.equals(tfGateway.getValue()));
		panelAsaasCad.setVisible(IBoletoGateway.ASAAS.equals(tfGateway.getValue()));
		// The checkbox for updating boleto information is editable only for PJBANK.
		atualizarinformacoesBoleto.setState(IBoletoGateway.PJBANK.equals(tfGateway.getValue()));

		if (IBoletoGateway.ASAAS.equals(tfGateway.getValue())) {
			updatePanelsAsaas();
		}

		if (IBoletoGateway.BOLETO_ITAU.equals(tfGateway.getValue())) {
			updatePanelsItauBolecode();
		}

		panelGetNet.setVisible(IBoletoGateway.GETNET.equals(tfGateway.getValue()));

		panelCenter.repaint();
		panelCenter.updateUI();
		repaint();
		pack();
	}

	/**
	 * Returns an empty string when the key passes. Otherwise it returns the first problem found,
	 * in this order: missing type, missing key, then a format check chosen by the type. A type
	 * that matches no case also returns an empty string.
	 */
	private String validarChavePIX() {
		String mensagemInvalido = "";

		if (Validate.isNullOrEmpty(tfTipoChavePix.getValue())) {
			mensagemInvalido += "Tipo da Chave Pix não foi selecionado.";
			return mensagemInvalido;
		}

		if (Validate.isNullOrEmpty(tfChavePix.getValue())) {
			mensagemInvalido += "A Chave Pix não foi informada.";
			return mensagemInvalido;
		}

		// A switch on a String throws on null. The two early returns above make sure the type is
		// not empty when it gets here.
		switch (tfTipoChavePix.getValue()) {
			case IBoletoGateway.CPF:
				if (!ValidarCPF.validarCPF(tfChavePix.getValue(), true)) {
					mensagemInvalido = "A chave pix não é um CPF inválido!";
				}
				break;
			case IBoletoGateway.CNPJ:
				if (!ValidarCNPJ.validarCNPJ(tfChavePix.getValue())) {
					mensagemInvalido = "A chave pix não é um CNPJ inválido!";
				}
				break;
			// For CELULAR the digits-only check runs first, and its break skips the phone format
			// check. For example, "(11) 9..." fails as not numeric before isValidCelularBR is
			// reached.
			case IBoletoGateway.CELULAR:
				if (!StringUtil.validaSomenteNumeros(tfChavePix.getValue())) {
					mensagemInvalido = "A chave PIX tem que ser composta apenas por números!";
					break;
				}
				if (!Validate.isValidCelularBR(tfChavePix.getValue())) {
					mensagemInvalido = "A chave PIX não é um número de celular válido";
				}
				break;
			case IBoletoGateway.EMAIL:
				if (!StringUtil.validaEmail(tfChavePix.getValue())) {
					mensagemInvalido = "A chave PIX não é um e-mail válido";
				}
				break;
			case IBoletoGateway.ALEATORIA:
				//Não exige validação.
				break;
		}

		return mensagemInvalido;
	}

	/**
	 * The label and the prefix field both follow the checkbox. validaCampos requires the prefix
	 * only while the box is checked.
	 */
	private void actionHabilitarAntifraudeGetnet(boolean selected) {
		lbGetnetPrefixoAntifraudeOrderId.setEnabled(selected);
		tfGetnetPrefixoAntifraudeOrderId.setState(selected);
	}

	/**
	 * Returns the live record, which is null before setObjeto or the first save.
	 */
	@Override
	public Object getObjeto() {
		return gateway;
	}

	/**
	 * The record is assigned before refreshCampos runs, since refreshCampos reads it to decide
	 * which fields to lock.
	 */
	@Override
	public void setObjeto(Object objeto) {
		this.gateway = (BoletoGateway) objeto;
		this.refreshCampos();
	}

	/**
	 * Applies the mode first, then, if a record is loaded, locks fields according to its state.
	 * The mode part runs even with no record. Permissions are checked through PermissoesController
	 * on each call, so they are read at refresh time.
	 */
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		// Card mode: isCartao is forced to 1 and locked, and the boleto-only options are hidden.
		// Of the MAXIPAGO processors only the card one stays editable, and the CIELO boleto
		// provider is locked.
		if (CADASTRO_ONLY_CARTAO.equals(tipoCadastro)) {
			this.isCartao.setVisible(true);
			this.isCartao.setValue(1);
			this.isCartao.setState(false);

			//Maxipago
			this.maxipagoBoletoProcessorId.setState(false);
			this.maxipagoCartaoProcessorId.setState(true);
			this.tfGateway.setItens("PJBANK,PJBank;MAXIPAGO,Maxipago;CIELO,CIELO;ASAAS,ASAAS;GETNET,GETNET;");
			this.utilizarConfigMetodoRecebimento.setVisible(false);
			this.baixaViaRetornoBancario.setVisible(false);
			this.atualizarinformacoesBoleto.setVisible(false);

			//Cielo
			this.cieloTokenizarCartao.setVisible( true);
			this.cieloBoletoProvider.setState(false);
		}
		else if (CADASTRO_ONLY_BOLETO.equals(tipoCadastro)) {
			this.isCartao.setVisible(false);
			this.isCartao.setValue(0);
			this.isCartao.setState(false);

			//Maxipago
			this.maxipagoBoletoProcessorId.setState(true);
			this.maxipagoCartaoProcessorId.setState(false);
			this.tfGateway.setItens("PJBANK,PJBank;BOLETO_SICOOB,Boleto Sicoob;MAXIPAGO,Maxipago;CIELO,CIELO;BOLETO_ITAU,Boleto Itaú;BOLETO_BANCO_BRASIL,Boleto Banco do Brasil;ASAAS,ASAAS;GETNET,GETNET;");
			this.utilizarConfigMetodoRecebimento.setVisible(true);
			this.baixaViaRetornoBancario.setState(true);
			this.atualizarinformacoesBoleto.setVisible(true);

			//Cielo
			this.cieloTokenizarCartao.setVisible( false);
		}
		else if (CADASTRO_ALL.equals(tipoCadastro)){
			// Combined mode keeps both MAXIPAGO processors editable and does not set isCartao's
			// value. Its gateway list offers six codes.
			this.isCartao.setVisible(true);
			//Maxipago
			this.maxipagoBoletoProcessorId.setState(true);
			this.maxipagoCartaoProcessorId.setState(true);
			this.tfGateway.setItens("PJBANK,PJBank;BOLETO_SICOOB,Boleto Sicoob;MAXIPAGO,Maxipago;CIELO,CIELO;BOLETO_ITAU,Boleto Itaú;BOLETO_BANCO_BRASIL,Boleto Banco do Brasil;");
			this.utilizarConfigMetodoRecebimento.setVisible(true);
			this.atualizarinformacoesBoleto.setVisible(true);
			this.baixaViaRetornoBancario.setState(true);
			
			//Cielo
			this.cieloTokenizarCartao.setVisible( true);
		}

		// With no record there is nothing to lock, so the method stops after applying the mode.
		if (this.gateway == null) {
			return;
		}

		// The stored code is applied after this mode's item list has been set above.
		this.tfGateway.setValue(gateway.getGateway());

		// A credentialed record with a non-empty credential locks the titular and virtual-account
		// data. The repasse bank fields and the account LOV stay editable only with
		// swa.pay.alterar.conta.gateway. For example, with credenciada 1, a credential present and
		// a user lacking that permission, every field in this block is disabled.
		if (Validate.eq(gateway.getCredenciada(), 1) && !Validate.isNullOrEmpty(gateway.getCredencial())) {
			this.tfAgenciaVirtual.setState(false);
			this.tfCredencial.setState(false);
			this.tfChave.setState(false);
			this.tfContaVirtual.setState(false);
			this.tfBancoRepasse.setState(PermissoesController.getInstance().validaPermissao(this, "swa.pay.alterar.conta.gateway"));
			this.tfAgenciaRepasse.setState(PermissoesController.getInstance().validaPermissao(this, "swa.pay.alterar.conta.gateway"));
			this.tfContaRepasse.setState(PermissoesController.getInstance().validaPermissao(this, "swa.pay.alterar.conta.gateway"));
			this.tfNomeEmpresa.setState(false);
			this.tfCnpj.setState(false);
			this.tfIdAgenciaConta.setState(PermissoesController.getInstance().validaPermissao(this, "swa.pay.alterar.conta.gateway"));
			this.tfIdTipoRecebimento.setState(false);
			this.isCartao.setState(false);
		}

		// Runs for every loaded record, not only ASAAS ones, so the two ASAAS wrappers always
		// match asaasTipoConta.
		updatePanelsAsaas();

		// For an ASAAS_CONTA_SWA record the tariff field shows the stored parent account as "id -
		// descrição". A tariff picked later in the session overwrites this text.
		if (this.asaasNome != null && IBoletoGateway.ASAAS.equals(tfGateway.getValue()) && BoletoGateway.ASAAS_CONTA_SWA.equals(asaasTipoConta.getValue()) && gateway != null) {
			tfTarifaAsaasSelecionada.setValue(gateway.getAsaasContaMaeId() + " - " + gateway.getAsaasContaMaeDescricao());
		}

		// ASAAS registration data is editable while the status is ASAAS_STATUS_CONTA_LOCAL, which
		// insertOrUpdate sets on new records. After that, only the
		// boleto.gateway.editar.dados.cadastrais permission keeps it open. The same flag also
		// locks the gateway and environment combos.
		if (this.asaasNome != null && gateway != null && IBoletoGateway.ASAAS.equals(gateway.getGateway())) {
			boolean isHabilitarEdicaoDadosAsaas = BoletoGateway.ASAAS_STATUS_CONTA_LOCAL.equals(gateway.getAsaasStatusConta());
			if (!isHabilitarEdicaoDadosAsaas) {
				isHabilitarEdicaoDadosAsaas = PermissoesController.getInstance().validaPermissao(this, "boleto.gateway.editar.dados.cadastrais");
			}

			//Quando não encontra ele já desabilita.
			this.tfGateway.setState(isHabilitarEdicaoDadosAsaas);
			this.tfAmbiente.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasNome.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasDoc.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasTipoEmpresa.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasEmail.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasTelefone.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasCelular.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasEndereco.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasEnderecoNum.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasComplemento.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasCep.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasCidade.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasRepasseContaNumero.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasRepasseContaDv.setState(isHabilitarEdicaoDadosAsaas);
			this.asaasTipoConta.setState(isHabilitarEdicaoDadosAsaas);
			this.btConsultarTarifasAsaas.setState(isHabilitarEdicaoDadosAsaas);
			this.btAsaasAlterarConta.setState(isHabilitarEdicaoDadosAsaas);

			// Repasse data is editable until the record has an asaasRepasseInfoId, and after that
			// only with boleto.gateway.editar.conta.repasse. asaasRepasseContaNumero and
			// asaasRepasseContaDv were set by the registration rule above and are set again here,
			// so this repasse rule is the one that holds for them.
			boolean isHabilitarEdicaoContaBancariaAsaas = gateway.getAsaasRepasseInfoId() == null;
			if (!isHabilitarEdicaoContaBancariaAsaas) {
				isHabilitarEdicaoContaBancariaAsaas = PermissoesController.getInstance().validaPermissao(this, "boleto.gateway.editar.conta.repasse");
			}

			this.asaasRepasseAgencia.setState(isHabilitarEdicaoContaBancariaAsaas);
			this.asaasRepasseBancoNum.setState(isHabilitarEdicaoContaBancariaAsaas);
			this.asaasRepasseTitularDoc.setState(isHabilitarEdicaoContaBancariaAsaas);
			this.asaasRepasseTitularNome.setState(isHabilitarEdicaoContaBancariaAsaas);
			this.asaasNaoUtilizarContaRepasse.setState(isHabilitarEdicaoContaBancariaAsaas);
			this.asaasRepasseTipoConta.setState(isHabilitarEdicaoContaBancariaAsaas);
			this.asaasRepasseContaNumero.setState(isHabilitarEdicaoContaBancariaAsaas);
			this.asaasRepasseContaDv.setState(isHabilitarEdicaoContaBancariaAsaas);

			// The status stays display-only, and its colour reflects the stored status.
			this.asaasStatusConta.setState(false);
			this.asaasStatusConta.setBackground(BoletoGateway.getCorAsaasStatusConta(gateway.getAsaasStatusConta()));

			// Before credentialing, both change-request buttons are disabled, matching the
			// precondition in the two action methods. After credentialing, the company type is
			// frozen.
			if (!Validate.eq(gateway.getCredenciada(), 1)) {
				this.btAsaasAlterarConta.setState(false);
				this.btAsaasAlterarContaRepasse.setState(false);
			}

			if (Validate.eq(gateway.getCredenciada(), 1)) {
				this.asaasTipoEmpresa.setState(false);
			}
		}

		// Re-applies the antifraude enabling from the stored flag, which counts as on only when it
		// equals 1.
		if (this.gateway != null && IBoletoGateway.GETNET.equals(gateway.getGateway())) {
			actionHabilitarAntifraudeGetnet(Validate.eq(gateway.getGetnetHabilitarAntifraude(), 1));
		}
	}

	/**
	 * Supplies an empty BoletoGateway whenever a new instance of the edited type is requested.
	 */
	@Override
	public Object newInstanceObject() {
		return new BoletoGateway();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one message and returning
	 * false. Only when every check passes does the superclass validation run. The checks cover
	 * MAXIPAGO credentials and processors, the tariff cost centre, ASAAS account data, GETNET
	 * credentials, the BOLETO_ITAU PIX key and the two day fields.
	 */
	@Override
	protected boolean validaCampos() {
		boolean isMaxipago = IBoletoGateway.MAXIPAGO.equals(tfGateway.getValue());
		boolean isCartaoOnly = CADASTRO_ONLY_CARTAO.equals(tipoCadastro);
		boolean isBoletoOnly = CADASTRO_ONLY_BOLETO.equals(tipoCadastro);

		if (isMaxipago && Validate.isNullOrEmpty(maxipagoMerchantId.getValue())) {
			MessagesDialog.informMessage(this, "Merchant Id é obrigátorio para o gateway MAXIPAGO.");
			return false;
		}

		if (isMaxipago && Validate.isNullOrEmpty(maxipagoMerchantKey.getValue())) {
			MessagesDialog.informMessage(this, "Merchant Key é obrigátorio para o gateway MAXIPAGO.");
			return false;
		}

		// Processor requirements follow the mode: card-only needs the card processor, boleto-only
		// needs the boleto processor, and CADASTRO_ALL needs neither.
		if (isMaxipago && isCartaoOnly && Validate.isNullOrEmpty(maxipagoCartaoProcessorId.getValue())) {
			MessagesDialog.informMessage(this, "Processador do Cartão é obrigátorio para o gateway MAXIPAGO opção Cartão.");
			return false;
		}

		if (isMaxipago && isBoletoOnly && Validate.isNullOrEmpty(maxipagoBoletoProcessorId.getValue())) {
			MessagesDialog.informMessage(this, "Processador do Boleto é obrigátorio para o gateway MAXIPAGO opção Boleto.");
			return false;
		}

		// When tariff payables are generated, a cost centre is mandatory; the plan account is
		// covered by its own messageValidate.
		if (gerarContaPagarTarifa.isSelected()) {
			if (idCentroCustoOperacional.getObject() == null) {
				MessagesDialog.informMessage(this, "Informe um Centro de Custo para gerar a Conta a Pagar das tarifas.");
				return false;
			}
		}

		if (IBoletoGateway.ASAAS.equals(tfGateway.getValue())) {
			// With ASAAS_CONTA_CLIENTE only the token is required. The registration checks below
			// apply only to ASAAS_CONTA_SWA, and any other account type passes this block
			// unchecked.
			if (BoletoGateway.ASAAS_CONTA_CLIENTE.equals(this.asaasTipoConta.getValue())) {
				if (Validate.isNullOrEmpty(asaasTokenApi.getValue())) {
					MessagesDialog.informMessage(this, "Informe a chave de acesso (token) a API da conta do cliente");
					return false;
				}
			}
			else if (BoletoGateway.ASAAS_CONTA_SWA.equals(this.asaasTipoConta.getValue())) {
				// A tariff is required only when no record is loaded. A loaded record (gateway not
				// null) passes without a new selection.
				if (this.tarifaSelected == null && this.gateway  == null) {
					MessagesDialog.informMessage(this, "Selecione uma conta para tarifação");
					return false;
				}

				if (Validate.isNullOrEmpty(asaasNome.getValue())) {
					MessagesDialog.informMessage(this, "Informe o nome do titular da conta do ASAAS");
					return false;
				}

				if (Validate.isNullOrEmpty(asaasDoc.getValue())) {
					MessagesDialog.informMessage(this, "Informe o documento CPF/CNPJ do titular da conta do ASAAS");
					return false;
				}

				if (Validate.isNullOrEmpty(asaasTipoEmpresa.getValue())) {
					MessagesDialog.informMessage(this, "Informe o tipo da empresa");
					return false;
				}

				// E-mail, both phones and the CEP go through format validators instead of
				// emptiness checks.
				if (!Validate.isValidEmail(asaasEmail.getValue())) {
					MessagesDialog.informMessage(this, "Informe um e-mail para contato válido");
					return false;
				}

				if (!Validate.isValidTelefone(asaasTelefone.getValue())) {
					MessagesDialog.informMessage(this, "Informe um telefone para contato válido");
					return false;
				}

				if (!Validate.isValidTelefone(asaasCelular.getValue())) {
					MessagesDialog.informMessage(this, "Informe um celular para contato válido");
					return false;
				}

				if (Validate.isNullOrEmpty(asaasEndereco.getValue())) {
					MessagesDialog.informMessage(this, "Informe o endereço");
					return false;
				}

				if (Validate.isNullOrEmpty(asaasEnderecoNum.getValue())) {
					MessagesDialog.informMessage(this, "Informe o número do endereço");
					return false;
				}

				if (!Validate.isValidCEP(asaasCep.getValue())) {
					MessagesDialog.informMessage(this, "Informe o CEP do seu endereço");
					return false;
				}

				if (Validate.isNullOrEmpty(asaasCidade.getValue())) {
					MessagesDialog.informMessage(this, "Informe a cidade do endereço");
					return false;
				}

				// Opting out of the repasse account skips all five repasse checks. The DV and the
				// account type are never required here.
				if (!this.asaasNaoUtilizarContaRepasse.isSelected()) {
					if (Validate.isNullOrEmpty(asaasRepasseTitularNome.getValue())) {
						MessagesDialog.informMessage(this, "Informe o nome do titular da conta de repasse");
						return false;
					}
					if (Validate.isNullOrEmpty(asaasRepasseTitularDoc.getValue())) {
						MessagesDialog.informMessage(this, "Informe o CPF/CNPJ do titular da conta de repasse");
						return false;
					}

					if (Validate.isNullOrEmpty(asaasRepasseBancoNum.getValue())) {
						MessagesDialog.informMessage(this, "Informe o número do banco da conta de repasse");
						return false;
					}

					if (Validate.isNullOrEmpty(asaasRepasseAgencia.getValue())) {
						MessagesDialog.informMessage(this, "Informe o número da agência da conta de repasse");
						return false;
					}

					if (Validate.isNullOrEmpty(asaasRepasseContaNumero.getValue())) {
						MessagesDialog.informMessage(this, "Informe o número da conta de repasse (sem o DV)");
						return false;
					}
				}
			}
		}

		if (IBoletoGateway.GETNET.equals(tfGateway.getValue())) {
			// Each failing GETNET check also moves focus to the offending field before returning.
			if (Validate.isNullOrEmpty(tfGetnetSallerId.getValue())) {
				MessagesDialog.informMessage(this, "Informe o seller id da integração GETNET");
				tfGetnetSallerId.requestFocusComponent();
				return false;
			}
			if (Validate.isNullOrEmpty(tfGetnetClientId.getValue())) {
				MessagesDialog.informMessage(this, "Informe o client id da integração GETNET");
				tfGetnetClientId.requestFocusComponent();
				return false;
			}
			if (Validate.isNullOrEmpty(tfGetnetClientSecret.getValue())) {
				MessagesDialog.informMessage(this, "Informe o client secret da integração GETNET");
				tfGetnetClientSecret.requestFocusComponent();
				return false;
			}
			if (tfGetnetHabilitarAntifraude.isSelected() && Validate.isNullOrEmpty(tfGetnetPrefixoAntifraudeOrderId.getValue())) {
				MessagesDialog.informMessage(this, "Informe o prefixo do antifraude da integração GETNET");
				tfGetnetPrefixoAntifraudeOrderId.requestFocusComponent();
				return false;
			}
			// The prefix may have at most 10 characters. For example, "ABCDEFGHIJ" passes and
			// "ABCDEFGHIJK", with 11, fails.
			if (tfGetnetHabilitarAntifraude.isSelected() && !Validate.isNullOrEmpty(tfGetnetPrefixoAntifraudeOrderId.getValue()) && tfGetnetPrefixoAntifraudeOrderId.getValue().length() > 10) {
				MessagesDialog.informMessage(this, "O prefixo do antifraude da integração GETNET não pode ter mais de 10 caracteres");
				tfGetnetPrefixoAntifraudeOrderId.requestFocusComponent();
				return false;
			}
		}

		// PIX validation runs only for BOLETO_ITAU with V2_BOLECODE and a non-empty key. With an
		// empty key nothing is checked, so of validarChavePIX's early messages only the
		// missing-type one can surface from here.
		if (IBoletoGateway.BOLETO_ITAU.equals(tfGateway.getValue()) && !Validate.isNullOrEmpty(tfChavePix.getValue()) && BoletoGateway.V2_BOLECODE.equals(bolItauVersion.getValue())) {
			String mensagemInvalido = validarChavePIX();
			if (!Validate.isNullOrEmpty(mensagemInvalido)) {
				MessagesDialog.informMessage(this, mensagemInvalido);
				tfTipoChavePix.requestFocus();
				return false;
			}
		}

		// Both day fields are required for every gateway, and the message points the user to the
		// Configurações tab where they live.
		if (tfDiaMinimoBuscaApi.getValue() == null || tfDiaMaximoBuscaApi.getValue() == null) {
			MessagesDialog.informMessage(this, "Configurações -> É necessário informar os parâmetros de dias atrás e dias a frente, para realização da busca de pagamentos.");
			return false;
		}

		return super.validaCampos();
	}

	/**
	 * Copies the form into the record, attaches the chosen tariff, marks new records
	 * ASAAS_STATUS_CONTA_LOCAL and saves through TelaController's manager, then disposes the
	 * window. On an exception, the error is printed and shown and the window stays open. The
	 * method returns false on both paths.
	 */
	@Override
	public boolean insertOrUpdate() {
		try {
			gateway = (BoletoGateway) populaObjeto(gateway);

			// Only a tariff picked in this session overwrites the stored parent-account key,
			// description and id. Otherwise the record keeps the values it already had.
			if (tarifaSelected != null) {
				gateway.setAsaasContaMaeApiKey(tarifaSelected.getApiKey());
				gateway.setAsaasContaMaeDescricao(tarifaSelected.getDescricao());
				gateway.setAsaasContaMaeId(tarifaSelected.getIdPayContaTarifacao());
			}

			// New records (no id) start in the local status, which refreshCampos reads to leave
			// the ASAAS registration fields editable.
			if (gateway.getIdBoletoGateway() == null) {
				gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_LOCAL);
			}

			TelaController.getInstance().getManager().insertOrUpdate(gateway);
			this.dispose();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return false;
	}
}
