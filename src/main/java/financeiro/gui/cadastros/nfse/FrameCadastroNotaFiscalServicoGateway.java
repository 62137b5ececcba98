/*
 * Builds and drives a Swing form for editing one NotaFiscalServicoGateway record: which gateway is
 * used, its environment and status, its credentials, the checks run on the tomador's data, the
 * emission options and the automatic generation settings. initComponents lays out the tabs and
 * wires the listeners. The gateway combo switches which credential panel is visible, and the
 * automation checkbox enables the tomador combo. setObjeto stores the entity and refreshes the
 * fields, validaCampos checks the inputs before handing over to the base form's own checks, and
 * insertOrUpdate copies the fields into the entity, inserts or updates it, reloads it and closes
 * the frame.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.ServerNameTextField;
import base.gui.components.lov.UsuarioLov;
import base.gui.security.PermissoesController;
import base.persistencia.tables.basicos.Ambiente;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.permissoes.GrupoUsuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.combo.nfse.ComboNfseOpcaoTomador;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelInfo;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.PasswordField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;

/**
 * The whole form is guarded by the "modulo.nf.configuracoes" permission key; the Automatização tab
 * has a separate check inside initComponents.
 */
@Permissao(type = "FORM", value="modulo.nf.configuracoes")
public class FrameCadastroNotaFiscalServicoGateway extends FrameCadastroModelo2{
 
	/**
	 * Entity being edited. setObjeto replaces it and insertOrUpdate overwrites it with the saved
	 * result. actionHabilitaAutomatizacao reads its tomador when automation is switched on.
	 */
	private NotaFiscalServicoGateway gateway;

	@Component("validarTomadorEmail")
    private Check validarTomadorEmail;	
	
	@Component("validarTomadorCep")
    private Check validarTomadorCep;	
	
	@Component("validarTomadorTelefone")
    private Check validarTomadorTelefone;	
	
	@Component("validarTomadorCelular")
    private Check validarTomadorCelular;	
	
	@Component("validarTomadorEndereco")
    private Check validarTomadorEndereco;	
	
	@Component("validarTomadorEnderecoNumSomenteNumero")
    private Check validarTomadorEnderecoNumSomenteNumero;	
	
	@Component("validarTomadorRg")
    private Check validarTomadorRg;		

	@Component("validarCodigoIBGECidadeTomador")
	private Check tfvalidarCodigoIBGECidadeTomador;
	
	@Component("validarTomadorNumeroZero")
    private Check validarTomadorNumeroZero;
	
	@Component("saasUsuario")
	private TextField tfSaasUsuario;
	
	@Component("saasSenha")
	private PasswordField tfSaasSenha;
	
	@Component("saasGrupo")
	private TextField tfSaasGrupo;
	
	@Component("ipServidorProcessamento")
	private ServerNameTextField tfipServidorProcessamento;
	
	@Component("quantidadeTentativasParaRejeicao")
	private IntTextField	tfquantidadeTentativasParaRejeicao;	
	
	@Component("formatoImpressaoDanfe")
	private Combo cbFormatoImpressaoDanfe;
	
	@Component("tipoEmissaoNFe")
	private Combo cbTipoEmissaoNFe;
	
	@Component("habilitarValorAproximadoTributos")
	private Check habilitarValorAproximadoTributos;
	
	@Component("aliquotaValorAproximadoTributos")
	private DoubleTextField aliquotaValorAproximadoTributos;
	
	@Component("habilitarTransacoesFies")	
	private Check habilitarTransacoesFies;
	
	@Component("habilitarAutomatizacao")
	private Check habilitarAutomatizacao;
	
	@Component("envioSequencial")
	private Check envioSequencial;
	
	@Component("envioLote")
	private Check envioLote;
	
	@Component("tomadorAutomatizacao")
	private ComboNfseOpcaoTomador tfTomadorAutomatizacao;
	
	@Component("idUsuarioPadrao")
	private UsuarioLov tfUsuarioPadrao;
	
	@Component("token")
	private PasswordField tfToken;
	
	@Component("gateway")
    private Combo cbGateway;
	
	@Component("status")
    private Combo cbStatus;	
	
	@Component("ambiente")
    private Combo cbAmbiente;
	
	@Component("descricao")
    private TextField tfDescricao;
	
	@Component("tamanhoBairro")
    private IntTextField tfTamanhoBairro;
	
	@Component("tamanhoEndereco")
    private IntTextField tfTamanhoEndereco;
	
	@Component("tamanhoComplementoEndereco")
    private IntTextField tfTamanhoComplementoEndereco;
	
	/**
	 * Stays null until initComponents builds it, which is why updatePanelGateway checks it before
	 * toggling visibility.
	 */
	private Panel panelManagerSaas;
	
	private Panel panelPlugNotas;
	
	/**
	 * Opens the token form. The key "modulo.nota.fiscal.cadastrar.token" is handed to Botao
	 * alongside the 'T' mnemonic.
	 */
	private Botao btCadastrarToken;
	
	
	public FrameCadastroNotaFiscalServicoGateway(Window owner,boolean showInsideSystem) {
		super(owner, showInsideSystem);
	}


	/**
	 * setObjeto runs first so the fields show the entity before the automation state is applied. A
	 * stored flag of 1 enables the tomador combo and loads its value. Any other non-null value,
	 * for example 0, disables it and resets it to index 0. A null flag, or a null gateway, skips
	 * this step and leaves the combo as it is.
	 */
	public FrameCadastroNotaFiscalServicoGateway(Window owner,boolean showInsideSystem,NotaFiscalServicoGateway gateway) {
		super(owner, showInsideSystem);
		setObjeto(gateway);
		if(gateway!= null && gateway.getHabilitarAutomatizacao() != null) {
			actionHabilitaAutomatizacao(Validate.eq(gateway.getHabilitarAutomatizacao(),1));
		}	
	}
	
	
	/**
	 * Builds the widgets and layout in this order: the validation tab, the two gateway credential
	 * panels, the general data tab, emission, automation, and finally the south buttons. The
	 * panels must exist before updatePanelGateway runs at the end, so the first visibility matches
	 * the combo's starting value.
	 */
	public void initComponents() {
		initTelaInfo("NFS-e - Cadastro de Gateway","Informe os dados do gateway","nfse_40.png");		
		Tabbed tabs = new Tabbed();
		Panel pcheksvalidacoes = new Panel();
		tfvalidarCodigoIBGECidadeTomador.setText("Validar o código IBGE da cidade de endereço do tomador.");
		validarTomadorEmail.setText("Validar o e-mail.");			
		validarTomadorCep.setText("Validar o CEP.");		
		validarTomadorTelefone.setText("Validar o telefone.");		
		validarTomadorCelular.setText("Validar o celular.");		
		validarTomadorEndereco.setText("Validar o endereço (Rua,Bairro,Nº e cidade).");		
		validarTomadorEnderecoNumSomenteNumero.setText("Validar se o nº da residência/casa possui somente números.");		
		validarTomadorRg.setText("Validar o RG do tomador.");	
		tfvalidarCodigoIBGECidadeTomador.setText("Validar o código IBGE da cidade de endereço do tomador.");	
		validarTomadorNumeroZero.setText("Validar se o nº da residencia possui somente 0 (zero).");
		
		tfTamanhoBairro.setPreferredSize(100);
		tfTamanhoEndereco.setPreferredSize(100);
		tfTamanhoComplementoEndereco.setPreferredSize(100);
		
		// The line counter sets the grid row. Each add that fills a row increments it, so the
		// check boxes take rows 0 to 8 and the three size fields follow below them.
		int line = 0;
		pcheksvalidacoes.add(validarTomadorEmail, 	       grid().pos(line, 1).west());line++;	
		pcheksvalidacoes.add(validarTomadorCep, 	       grid().pos(line, 1).west());line++;			
		pcheksvalidacoes.add(validarTomadorTelefone,       grid().pos(line, 1).west());line++;			
		pcheksvalidacoes.add(validarTomadorCelular,        grid().pos(line, 1).west());line++;		 
		pcheksvalidacoes.add(validarTomadorEndereco,       grid().pos(line, 1).west());line++;			
		pcheksvalidacoes.add(validarTomadorEnderecoNumSomenteNumero, grid().pos(line, 1).west());line++;				
		pcheksvalidacoes.add(validarTomadorRg, grid().pos(line, 1).west());line++;			
		pcheksvalidacoes.add(tfvalidarCodigoIBGECidadeTomador, grid().pos(line, 1).west());line++;			
		pcheksvalidacoes.add(validarTomadorNumeroZero, grid().pos(line, 1).west());line++;
		
		pcheksvalidacoes.add(Label.with("Máx. caracteres endereço: "), label().pos(line, 0).west());						
		pcheksvalidacoes.add(tfTamanhoEndereco, grid().pos(line, 1).west());line++;
		
		pcheksvalidacoes.add(Label.with("Máx. caracteres bairro: "), label().pos(line, 0).west());						
		pcheksvalidacoes.add(tfTamanhoBairro, grid().pos(line, 1).west());line++;
		
		pcheksvalidacoes.add(Label.with("Máx. caracteres complemento endereço: "), label().pos(line, 0).west());						
		pcheksvalidacoes.add(tfTamanhoComplementoEndereco, grid().pos(line, 1).west());line++;
		
		// An empty expanding panel after the last row takes up the leftover space, so the rows
		// above stay packed together. The same pattern closes each of the other panels.
		pcheksvalidacoes.add(new Panel() , grid().pos(line, 0).width(50).fill().expandAll().west());
		// cria os paineis para os gateways.
		panelManagerSaas = new Panel("Manager SaaS");		
		Link lbAcesso = new Link();
		lbAcesso.setText("Ir para o Manager SaaS");
		lbAcesso.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				FileAction.openURI("https://managersaas.tecnospeed.com.br:8081/spdNewGUI/#/NFSe/Repositorio");			
			}
		});
		
		btCadastrarToken = new Botao(this, "Cadastrar Token",null,'T',"modulo.nota.fiscal.cadastrar.token");
		btCadastrarToken.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCadastrarToken();			
			}
		});
		
		tfSaasUsuario.setPreferredSize(130);
		tfSaasSenha.setPreferredSize(130);
		tfSaasGrupo.setPreferredSize(60);
		
		envioSequencial.setText("Envio Sequencial.");
		envioLote.setText("Envio em Lote.");
		
		// The server name field is initialised here, before it is placed in the general data panel
		// further down.
		tfipServidorProcessamento.inicialize();
		line = 0;
		// Rows in this panel are placed with line/col rather than pos. The URL label and the link
		// share column 1, and the link sits on its own row.
		panelManagerSaas.add(Label.with("URL Servidor*:"),label().line(line).col(0));
		panelManagerSaas.add(Label.with("https://managersaas.tecnospeed.com.br:8081/"),grid().line(line).col(1).fill().west());line++;
		panelManagerSaas.add(lbAcesso,grid().line(line).col(1).west());line++;
		panelManagerSaas.add(Label.with("Usuário*:"),label().line(line).col(0));
		panelManagerSaas.add(tfSaasUsuario,grid().line(line).col(1).west().fill());line++;
		panelManagerSaas.add(Label.with("Senha*:"),label().line(line).col(0));
		panelManagerSaas.add(tfSaasSenha,grid().line(line).col(1).fill().west());line++;
		panelManagerSaas.add(Label.with("Grupo*:"),label().line(line).col(0));
		panelManagerSaas.add(tfSaasGrupo,grid().line(line).col(1).west().fill());line++;
		panelManagerSaas.add(envioSequencial, grid().line(line).col(1).west().fill());line++;
		panelManagerSaas.add(envioLote, grid().line(line).col(1).west().fill());line++;
		panelManagerSaas.add(new Panel(), grid().line(line).col(0).width(50).fill().expandAll());
		
		
		panelPlugNotas = new Panel("PlugNotas");
		
		tfToken.setPreferredSize(250);
		
				
		
		line = 0;
		// The bold notice spans two columns so it sits above both the label and the token field.
		panelPlugNotas.add(Label.bold("Contate o administrador do sistema para solicitação do token do PlugNotas."),label().pos(line, 0).width(2).west());line++;
		panelPlugNotas.add(Label.with("Token de Autenticação:"),label().pos(line, 0).west());
		panelPlugNotas.add(new LabelInfo(tfToken,"Este token é de domínio do administrador do sistema. Contate o mesmo e solicite o token para a configuração do PlugNotas."),grid().pos(line, 1).fill().west());line++;
		panelPlugNotas.add(btCadastrarToken,grid().pos(line, 1).west());line++;
		panelPlugNotas.add(new Panel(), grid().pos(line, 0).width(50).fill().expandAll());
		
		// Dados Gerais
		
		cbAmbiente.setItens(Ambiente.PRODUCAO+",Produção;"+Ambiente.HOMOLOGACAO+",SandBox;");
		// setItens takes "value,label;" pairs. The stored value is the constant on the left, and
		// the text after the comma is what the user sees.
		cbStatus.setItens(Status.ATIVO+",Ativo;"+Status.INATIVO+",Inativo;");
		cbGateway.setItens(GatewayNotaFiscal.MANAGER_SAAS+",Manager SaaS;"+GatewayNotaFiscal.PLUGNOTAS+",PlugNotas;");
		// Each action on the gateway combo re-runs updatePanelGateway, so only the panel matching
		// the chosen gateway stays visible.
		cbGateway.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {				
				updatePanelGateway();
			}
		});		
		
		cbGateway.setPreferredSize(250);
		cbStatus.setPreferredSize(100);
		cbAmbiente.setPreferredSize(150);
		tfUsuarioPadrao.setPreferredSize(250);
		tfDescricao.setPreferredSize(250);
		
		Panel panelGateway  = new Panel("Dados Gerais");
				
		line = 0;
		
		panelGateway.add(Label.with("Gateway:"), 			label().pos(line, 0));
		panelGateway.add(cbGateway,  						grid().pos(line, 1).width(3).fill().west());
		line++;		
		panelGateway.add(Label.with("Ambiente:"), 			label().pos(line, 0));
		panelGateway.add(cbAmbiente,  						grid().pos(line, 1).fill().west());
		panelGateway.add(Label.with("Status:"), 			label().pos(line, 2));
		panelGateway.add(cbStatus,  						grid().pos(line, 3).fill().west());
		line++;
		panelGateway.add(Label.with("Descrição:"), 			label().pos(line, 0));
		panelGateway.add(tfDescricao,  						grid().pos(line, 1).width(3).fill().west());
		line++;
		panelGateway.add(Label.with("Usuário Padrão:"), 	label().pos(line, 0));
		panelGateway.add(tfUsuarioPadrao, 					grid().pos(line, 1).fill().width(3).west());
		line++;
		panelGateway.add(Label.with("Server Name:"), 		label().pos(line, 0));
		panelGateway.add(tfipServidorProcessamento, 		grid().pos(line, 1).west().width(3).fill());
		line++;
		panelGateway.add(Label.with("Nº tentativas:"), 		label().pos(line, 0).west());	
		panelGateway.add(tfquantidadeTentativasParaRejeicao,grid().pos(line, 1).fill().west());
		line++;
		// Both credential panels go into consecutive full-width rows of the general tab. Only
		// their visibility changes later, so neither is added or removed after this point.
		panelGateway.add(panelPlugNotas,					grid().pos(line, 0).width(6).fill().expandAll());
		line++;
		panelGateway.add(panelManagerSaas,					grid().pos(line, 0).width(6).fill().expandAll());
		line++;
		panelGateway.add(new Panel(), 						grid().pos(line, 0).width(50).fill().expandAll());
		
		
		// Painel da emissão

		Panel panelEmissao = new Panel();
				
		// The leading entry has an empty value, so "--Selecione uma Opção-" stands for no choice.
		// The numbered entries carry codes 0 to 5 as their values.
		cbFormatoImpressaoDanfe.setItens(",--Selecione uma Opção-;0,Sem geração;" 
				+ "1,Normal retrato;" 
		        + "2,Normal paisagem;" 
				+ "3,Simplificado;" 
		        + "4,NFe;" 
				+ "5,NFe em mensagem;" 
		);
		
		// The codes here start at 1 and run to 7, again after an empty-valued placeholder entry.
		cbTipoEmissaoNFe.setItens(",--Selecione uma Opção-;1,Emissão normal;"
		                          + "2,Contingência FS-IA;"
		                          + "3,Contingência SCAN;"
		                          + "4,Contingência DPEC;"
		                          + "5,Contingência FS-DA;"
		                          + "6,Contingência SVC-AN;"
		                          + "7,Contingência SVC-RS" );
		
		habilitarValorAproximadoTributos.setText("Habilitar Valor Aprox. Tributos");
		habilitarTransacoesFies.setText("Habilitar emissão de transações FIES.");		 
		
		panelEmissao.add(Label.with("Formato Impressão DANFE:"), label().line(1).col(0));
		panelEmissao.add(cbFormatoImpressaoDanfe, grid().line(1).col(1).fill().west());
		
		panelEmissao.add(Label.with("Tipo emissão NFe:"), label().line(2).col(0));
		panelEmissao.add(cbTipoEmissaoNFe, grid().line(2).col(1).fill().west());
		
		// Rows 6 to 8 and 10 skip rows 3 to 5 and 9. These rows carry no components, so the layout
		// holds no gap for them.
		panelEmissao.add(habilitarValorAproximadoTributos, grid().line(6).col(1).fill().west());
		panelEmissao.add(Label.with("Alíquota Valor Aprox. Tributos:"), label().line(7).col(0));
		panelEmissao.add(aliquotaValorAproximadoTributos, grid().line(7).col(1).fill().west());
		panelEmissao.add(habilitarTransacoesFies, grid().line(8).col(1).fill().west());		
		
		panelEmissao.add(new Panel(), grid().line(10).col(0).width(50).fill().expandAll());
		
		// Painel da automatização
		
		Panel panelAutomatizacao = new Panel();
		
		habilitarAutomatizacao.setText("Habilitar a geração de NFS-e automática conforme o pagamento de Alunos.");
		// Checking the box enables the tomador combo and reloads it from the entity. Unchecking it
		// disables the combo and puts it back to index 0.
		habilitarAutomatizacao.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				actionHabilitaAutomatizacao((e.getStateChange() == ItemEvent.SELECTED));	
			}
		});		
		
		String infoAutomatizacao = "A Automatização de NFS-e criará apenas o registro no Banco de Dados, o envio e autorização continuará a serviço da Tarefa Agendada que já existe. Para o pleno funcionamento, é necessário ter "
				+ "apenas 1 Empresa para a ORG da parcela e apenas 1 serviço associado à Empresa e aos Planos de Conta da parcela."; 
		
		panelAutomatizacao.add(new LabelInfo(habilitarAutomatizacao,infoAutomatizacao),grid().line(0).col(0).width(2).west());
		
		panelAutomatizacao.add(Label.with("Tomador: "),grid().line(1).col(0).west());
		panelAutomatizacao.add(tfTomadorAutomatizacao, grid().line(1).col(1));
		
		panelAutomatizacao.add(new Panel(), grid().line(10).col(0).width(50).expandAll());
		
		tabs.add("Gateway", panelGateway);
		tabs.add("Validações NFS-e", pcheksvalidacoes);
		tabs.add("Emissão", panelEmissao);
		// The Automatização tab is added only if the user has the
		// "modulo.nfe.configuracoes.automatizacao" permission or belongs to an admin-type group.
		// Its widgets exist either way, and validaCampos still reads habilitarAutomatizacao.
		if(PermissoesController.getInstance().validaPermissao(this, "modulo.nfe.configuracoes.automatizacao") || GrupoUsuario.TIPO_ADMIN.equals(Session.getGrupoUsuario().getTipo()))
			tabs.add("Automatização", panelAutomatizacao);
		super.panelCenter.add(tabs, grid().expandAll());
		
		// The south panel is emptied and rebuilt so it holds only the save and back buttons, in
		// that order.
		super.panelSouth.removeAll();
		super.panelSouth.add(btSalvar);
		super.panelSouth.add(btVoltar);
		setResizable(true);
		updatePanelGateway();
	}

	
	
	
	protected void actionCadastrarToken() {
		// The token form receives this frame twice: once as its owner window and once as the third
		// argument. FrameConfig then takes both frames.
		FrameCadastroNotaFiscalServicoGatewayToken frameToken = new FrameCadastroNotaFiscalServicoGatewayToken(this, true, this);
		new FrameConfig(this, frameToken);		
	}


	/**
	 * Compares each gateway's name() to the combo value. With "PLUGNOTAS" selected, the PlugNotas
	 * panel shows and the Manager SaaS panel hides. A value that matches neither hides both.
	 */
	private void updatePanelGateway() {
		if(panelManagerSaas != null && panelPlugNotas != null) {
			panelManagerSaas.setVisible(GatewayNotaFiscal.MANAGER_SAAS.name().equals(cbGateway.getValue()));
			panelPlugNotas.setVisible(GatewayNotaFiscal.PLUGNOTAS.name().equals(cbGateway.getValue()));
		}
	}


	/**
	 * Index 0 of the tomador combo means no tomador. validaCampos rejects that index while
	 * automation is checked.
	 */
	private void actionHabilitaAutomatizacao(boolean habilita) {
		tfTomadorAutomatizacao.setEnabled(habilita);
		if(habilita) {
			tfTomadorAutomatizacao.setValue(gateway.getTomadorAutomatizacao());
		}
		else {
			tfTomadorAutomatizacao.setSelectedIndex(0);
		}				
	}


	@Override
	protected boolean validaCampos() {
		// The checks run in a fixed order and stop at the first failure. Each failure shows one
		// message and returns false, so the base form's checks run only when every check here
		// passes.
		if(Validate.isNullOrEmpty(this.tfDescricao.getValue())) {
			MessagesDialog.informMessage(this,"Informe uma descrição para o gateway");
			return false;
		}
		// An empty retry count is accepted. A value below 10, such as 5, is rejected, while 10
		// itself passes.
		if (this.tfquantidadeTentativasParaRejeicao.getValue() != null && this.tfquantidadeTentativasParaRejeicao.getValue() < 10) {
			MessagesDialog.informMessage(this,"Informe um valor maior que dez para esta opção");
			return false;
		}
		// This applies only while the tax-estimate box is checked. A rate that is null, 0 or
		// negative, for example 0.0, is refused.
		if(this.habilitarValorAproximadoTributos.isSelected() && (this.aliquotaValorAproximadoTributos.getValue() == null || this.aliquotaValorAproximadoTributos.getValue() <= 0)) {
			 MessagesDialog.informMessage(this,"Informe uma alíquota para o valor aproximado de tributos");
			 return false;
		}
		if(this.habilitarAutomatizacao.isSelected() && tfTomadorAutomatizacao.getSelectedIndex() == 0) {
			MessagesDialog.informMessage(this,"Informe o Tomador da automatização");
			return false;
		}
		// The three credential fields are required only for MANAGER_SAAS. They are checked in the
		// order group, password, user, so the message names the first empty one.
		if(GatewayNotaFiscal.MANAGER_SAAS.name().equals(cbGateway.getValue())) {
			if(Validate.isNullOrEmpty(tfSaasGrupo.getValue())){
				MessagesDialog.informMessage(this,"Informe o grupo do Manager SaaS.");
				return false;
			}
			if(Validate.isNullOrEmpty(tfSaasSenha.getValue())){
				MessagesDialog.informMessage(this,"Informe a senha do Manager SaaS.");
				return false;
			}
			if(Validate.isNullOrEmpty(tfSaasUsuario.getValue())){
				MessagesDialog.informMessage(this,"Informe o usuário do Manager SaaS.");
				return false;
			}
		}
		return super.validaCampos();
	}

	
	
	 /**
	  * After the base form sets the state of every field, the token field is forced back to
	  * non-editable. setToken is the only method here that writes a value into it.
	  */
	 @Override
	public void changeState(boolean state) {
		super.changeState(state);
		tfToken.setState(false);
	}



	/**
	 * Returns an entity with no id, which sends it down the insert branch of insertOrUpdate.
	 */
	public Object newInstanceObject() {
		return new NotaFiscalServicoGateway();
	}


	/**
	 * Stores the entity and refreshes the fields, so callers only need this one method to load a
	 * record into the form.
	 */
	@Override
	public void setObjeto(Object objeto) {
		this.gateway = (NotaFiscalServicoGateway)objeto;
		refreshCampos();
	}

	
	@Override
	public Object getObjeto() {
		return this.gateway;
	}
	
	
	
	public void setToken(String token) {
		this.tfToken.setValue(token);		
	}


	/**
	 * populaObjeto copies the field values into the current entity. A non-null id means an update
	 * (setDadosBasicos with false), otherwise it is an insert (with true). The entity returned by
	 * insert or update replaces the field and is loaded back into the form. On any exception the
	 * error is printed and shown, the method returns false, and the frame stays open. On success
	 * the frame is disposed and the method returns true.
	 */
	public boolean insertOrUpdate() { 
		  try	{						 
			this.gateway = (NotaFiscalServicoGateway) populaObjeto(getObjeto());	
			if(this.gateway != null && this.gateway.getIdNotaFiscalServicoGateway() != null) {
				this.gateway.setDadosBasicos(Session.getUsuario(), false);
				this.gateway =  with().update(this.gateway, Session.getUsuario());				 
			}
			else {
				this.gateway.setDadosBasicos(Session.getUsuario(), true);				
				this.gateway =  with().insert(this.gateway, Session.getUsuario());				
			}
			
			// Reloading the returned entity puts any values it gained during the save, such as a
			// new id, back into the fields.
			setObjeto(this.gateway);
			MessagesDialog.successMessage(this, "As configurações do gateway foram salvas com sucesso !");
			}catch (Exception e) {				 
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return false;
			}
			this.dispose();
		return true;
	}
	
}
