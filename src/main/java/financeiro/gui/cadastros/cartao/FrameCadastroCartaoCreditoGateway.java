/*
 * A Swing form for creating and editing a credit-card payment gateway record, with a general tab,
 * an installment tab, a credentials panel and a panel of accepted card brands. The gateway combo
 * drives changeGateway, which decides which of the two gateway-specific panels is visible and
 * presets either the brand boxes or the acquirer. The gateway field holds the edited record:
 * setObjeto loads it, refreshCampos locks the linked boleto gateway once cards already reference
 * it, and insertOrUpdate copies the form back and persists it. validaCampos applies the rules for
 * the chosen gateway before the inherited checks run.
 */
package financeiro.gui.cadastros.cartao;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEdit;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.combo.ComboBoxBoletoGateway;
import financeiro.gui.lov.AgenciaContaLov;
import financeiro.gui.lov.EncargoLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoGatewayParcelamento;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

@Permissao(type = "FORM", value = "cartao.credito.gateway.cadastro")
public class FrameCadastroCartaoCreditoGateway extends FrameCadastroModelo2 {

	/**
	 * Record being edited; it stays null until setObjeto runs and is replaced by the result of
	 * populaObjeto on save. refreshCampos and the installment panel both read it at call time.
	 */
	private CartaoCreditoGateway gateway;

	/**
	 * The code is also disabled explicitly in initComponents, so the user can never type an id.
	 */
	@Component(value = "idCartaoCreditoGateway", alwaysDisable = true)
	private IntTextField tfCodigo;

	@Component(value = "url", alwaysEnable = true)
	private TextField tfUrl;

	@Component(value = "merchantKey", alwaysEnable = true)
	private TextField tfMerchantKey;

	@Component(value = "merchantId", alwaysEnable = true)
	private TextField tfMerchantId;

	@Component(value = "descricao", alwaysEnable = true, messageValidate = "Informe a Descrição")
	private TextField tfDescricao;

	@Component(value = "gateway", alwaysEnable = true, messageValidate = "Informe o Gateway")
	private Combo tfGateway;

	@Component(value = "adquirente", alwaysEnable = true, messageValidate = "Informe o Adquirente")
	private Combo tfAdquirente;

	@Component(value = "idAgenciaConta", alwaysEnable = true, messageValidate = "Informe a Conta")
	private AgenciaContaLov tfAgenciaConta;

	@Component(value = "idTipoRecebimento", alwaysEnable = true, messageValidate = "Informe o Tipo de Pagamento")
	private TipoRecebimentoLov tfIdTipoRecebimento;

	private Panel panelBrand;

	@Component(value = "autorizaVisa", alwaysEnable = true)
	private Check tfAutorizaVisa;

	@Component(value = "autorizaMaster", alwaysEnable = true)
	private Check tfAutorizaMaster;

	@Component(value = "autorizaAura", alwaysEnable = true)
	private Check tfAutorizaAura;

	@Component(value = "autorizaAmex", alwaysEnable = true)
	private Check tfAutorizaAmex;

	@Component(value = "autorizaElo", alwaysEnable = true)
	private Check tfAutorizaElo;

	@Component(value = "autorizaHipercard", alwaysEnable = true)
	private Check tfAutorizaHipercard;

	@Component(value = "autorizaDiners", alwaysEnable = true)
	private Check tfAutorizaDiners;

	@Component(value = "autorizaDiscover", alwaysEnable = true)
	private Check tfAutorizaDiscover;

	@Component(value = "autorizaJcb", alwaysEnable = true)
	private Check tfAutorizaJcb;

	@Component(value = "possuiSuporteTokenizacao", alwaysEnable = true)
	private Check tfpossuiSuporteTokenizacao;

	@Component(value = "status", alwaysEnable = true)
	private Combo tfStatus;

	@Component(value = "diasAntecipacaoRecorrencia", alwaysEnable = true)
	private IntTextField tfDiasAntecipacaoRecorrencia;

	@Component(value = "idBoletoGateway", alwaysEnable = true)
	private ComboBoxBoletoGateway idBoletoGateway;

	@Component(value = "habilitarOpcaoParcelamento", alwaysEnable = true)
	private Check tfHabilitarOpcaoParcelamento;

	@Component(value = "idEncargoParcelamento", alwaysEnable = true)
	private EncargoLov tfIdEncargoParcelamento;

	@Component(value = "valorMinimoParcela", alwaysEnable = true)
	private MoneyTextField tfValorMinimoParcela;

	private PanelEdit tbParcelamento;

	private Panel panelGateway;

	private Panel panelBraspag;

	public FrameCadastroCartaoCreditoGateway(Window window, boolean modal) {
		super(window, modal);
		refreshCampos();
	}

	@SuppressWarnings("static-access")
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		// Only these five gateways are checked; a BRASPAG record or a null record (nothing loaded
		// yet) never locks the boleto gateway selector.
		if (gateway != null && (CartaoCreditoGateway.PJBANK.equals(gateway.getGateway()) ||
								CartaoCreditoGateway.MAXIPAGO.equals(gateway.getGateway()) ||
								CartaoCreditoGateway.CIELO.equals(gateway.getGateway()) ||
								CartaoCreditoGateway.ASAAS.equals(gateway.getGateway()) ||
								CartaoCreditoGateway.GETNET.equals(gateway.getGateway()))){
			try {
				// A CartaoCredito carrying only this gateway's id serves as the template for the
				// count query.
				CartaoCredito cc = new CartaoCredito();
				cc.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
				int qtdCartoes = with().countNumberRowsQuery(cc.toSelect(), Session.getUsuario());
				// Example: a CIELO gateway already used by 3 cards gives qtdCartoes 3, so the
				// selector is disabled; with 0 cards it keeps whatever state super.refreshCampos
				// left it in.
				if(qtdCartoes > 0){
					idBoletoGateway.setState(false);
				}
			} catch (Exception e) {
				// A failed count is only printed, and the selector is left enabled.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void initComponents() {

		initTelaInfo("Cartão de Crédito - Cadastro de Gateway de Pagamento", "Informe os dados do Gateway...", null);

		panelCenter.setLayout(new GridBagLayout());

		// configurando os gateways
		tfGateway.setItens("BRASPAG,BRASPAG;" + "PJBANK,PJBANK;" + "MAXIPAGO,MAXIPAGO;" + "CIELO,CIELO;" + "ASAAS,ASAAS;" + "GETNET,GETNET;" );
		// Every selection change of the gateway combo reruns changeGateway to switch panels and
		// preset fields.
		tfGateway.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeGateway();
			}
		});
		// PJBANK, MAXIPAGO, CIELO, ASAAS and GETNET must stay in this list, because changeGateway
		// sets the acquirer to these exact texts.
		tfAdquirente.setItens("CIELO,CIELO;"+
							  "CIELO30,CIELO30;"+
							  "REDECARD,REDECARD;" +
							  "REDESITEF,REDESITEF;" +
							  "CIELOSITEF,CIELOSITEF;" +
							  "SANTANDERSITEF,SANTANDERSITEF;" +
							  "TESTE,TESTE;" + 
							  "PJBANK,PJBANK;" +
							  "MAXIPAGO,MAXIPAGO;" +
							  "ASAAS,ASAAS;" +
							  "GETNET,GETNET;");

		// Both filters are set before refresh, so the reload only brings gateways that fit them.
		idBoletoGateway.setSomenteGateways(true);
		idBoletoGateway.setSomenteCartao(true);
		idBoletoGateway.refresh();

		tfpossuiSuporteTokenizacao.setText("Possui suporte a tokenização.");
		tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");

		// Painel Geral
		Panel panelGeral = new Panel();

		// tfDescricao is sized again further down to 300x23, and that later call is the one that
		// takes effect.
		tfDescricao.setPreferredSize(280);

		tfGateway.setPreferredSize(140);
		tfCodigo.setPreferredSize(140);
		tfDiasAntecipacaoRecorrencia.setPreferredSize(50);
		
		panelGeral.add(new Label("Código:"),  					label().line(0).col(0));
		panelGeral.add(tfCodigo, 								grid().line(0).col(1));
		// Disables the field in code as well as through the alwaysDisable flag on its annotation.
		tfCodigo.setState(false);

		panelGeral.add(new Label("Descrição*:"), 				label().line(1).col(0));
		panelGeral.add(tfDescricao, 							grid().line(1).col(1).width(3).fill());

		panelGeral.add(new Label("Gateway*:"), 	  				label().line(5).col(0));
		panelGeral.add(tfGateway, 			  					grid().line(5).col(1).fill());

		panelGeral.add(new Label("Adquirente*:"),	 			label().line(5).col(2));
		panelGeral.add(tfAdquirente, 			  				grid().line(5).col(3).fill());

		panelGeral.add(new Label("Conta*:"), 		  			label().line(7).col(0));
		panelGeral.add(tfAgenciaConta, 							grid().line(7).col(1).fill().width(3));

		panelGeral.add(new Label("Tipo de Pagto :"),  			label().line(8).col(0));
		panelGeral.add(tfIdTipoRecebimento, 					grid().line(8).col(1).fill().width(3));
		
		panelGeral.add(new Label("Status:"),  					label().line(9).col(0));
		panelGeral.add(tfStatus,								grid().line(9).col(1).fill());

		panelGeral.add(new Label("Dias Antecipação Recorrência:"),	label().line(9).col(2));
		panelGeral.add(tfDiasAntecipacaoRecorrencia,				grid().line(9).col(3).fill());
		
		// The tokenization checkbox sits in the value column with no label of its own, since its
		// text is set on the box.
		panelGeral.add(tfpossuiSuporteTokenizacao,				grid().line(10).col(1).west().width(3));

		// Painel Gateway
		panelGateway = new Panel("Gateway");
		panelGateway.add(new Label("Gateway: *"), label().line(1).col(0));
		panelGateway.add(idBoletoGateway, grid().line(1).col(1).width(3).fill().west().expandHorizontal());

		// Painel Braspag
		panelBraspag = new Panel("Braspag");

		tfDescricao.setPreferredSize(300, 23);
		tfMerchantKey.setPreferredSize(300, 23);
		tfMerchantId.setPreferredSize(300, 23);
		tfUrl.setPreferredSize(300, 23);

		panelBraspag.add(new Label("URL*:"),  					label().line(2).col(0));
		panelBraspag.add(tfUrl, 								grid().line(2).col(1).fill().width(3));

		panelBraspag.add(new Label("MerchantId*:"), 			label().line(3).col(0));
		panelBraspag.add(tfMerchantId, 							grid().line(3).col(1).fill().width(3));

		panelBraspag.add(new Label("MerchantKey*:"), 			label().line(4).col(0));
		panelBraspag.add(tfMerchantKey, 						grid().line(4).col(1).fill().width(3));

		// pos takes the line first and the column second, as in the installment tab, so the nine
		// brands form three columns of three: Visa, Master, Aura; Amex, Elo, Hipercard; Diners,
		// Discover, Jcb.
		panelBrand = new Panel("Bandeiras Autorizadas");
		tfAutorizaVisa.setText("Visa");
		panelBrand.add(tfAutorizaVisa, 			grid().pos(1, 0).fill());

		tfAutorizaMaster.setText("Master");
		panelBrand.add(tfAutorizaMaster,		grid().pos(2, 0).fill());

		tfAutorizaAura.setText("Aura");
		panelBrand.add(tfAutorizaAura,			grid().pos(3, 0).fill());

		tfAutorizaAmex.setText("Amex");
		panelBrand.add(tfAutorizaAmex,			grid().pos(1, 1).fill());

		tfAutorizaElo.setText("Elo");
		panelBrand.add(tfAutorizaElo, 			grid().pos(2, 1).fill());

		tfAutorizaHipercard.setText("Hipercard");
		panelBrand.add(tfAutorizaHipercard,		grid().pos(3, 1).fill());

		tfAutorizaDiners.setText("Diners");
		panelBrand.add(tfAutorizaDiners,		grid().pos(1, 2).fill());

		tfAutorizaDiscover.setText("Discover");
		panelBrand.add(tfAutorizaDiscover,		grid().pos(2, 2).fill());

		tfAutorizaJcb.setText("Jcb");
		panelBrand.add(tfAutorizaJcb,			grid().pos(3, 2).fill());

		// Starts hidden while the Braspag panel starts visible; the two only swap when
		// changeGateway runs after a selection.
		panelGateway.setVisible(false);
		
		Tabbed tabs = new Tabbed();
		tabs.addTab("Dados gerais", panelGeral);
		
		// configurando Tab Parcelamento
		tfIdEncargoParcelamento.setPreferredSize(280);
		tfHabilitarOpcaoParcelamento.setText("Habilitar opção de parcelamento.");
		// Table of installment rules belonging to this gateway; add and edit open
		// FrameCadastroCartaoCreditoGatewayParcelamento.
		tbParcelamento = new PanelEdit(this) {
			
			@Override
			public FrameCadastro newFrameCadastro() {
				// Passes the gateway field as it is at click time, so the child frame works on the
				// record that is currently loaded.
				return new FrameCadastroCartaoCreditoGatewayParcelamento(FrameCadastroCartaoCreditoGateway.this, true, gateway);
			}
			
			@Override
			public Base getObjectToList() {
				// Installments are only listed for a gateway that has an id; a new, unsaved record
				// returns null instead of a filter.
				if(gateway != null && gateway.getIdCartaoCreditoGateway() != null){
					CartaoCreditoGatewayParcelamento p = new CartaoCreditoGatewayParcelamento();
					p.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
					return p;
				}
				return null;
			}
			
			@Override
			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> columns = new ArrayList<>();
				columns.add(new CellConfig("Nr.", "$nr",50));
				columns.add(new CellConfig("Min. Parcelas", "minimoParcelas",85));
				columns.add(new CellConfig("Máx. Parcelas", "maximoParcelas",85));
				columns.add(new CellConfig("% Juros", "juros",60));
				columns.add(new CellConfig("Origem da Parcela", "origem",140));
				return columns;
			}
		};
		// Each table button gets its own permission key, separate from the form's own permission.
		tbParcelamento.getPanelButtons().getBtAdicionar().setPermissao("cartao.credito.gateway.parcelamento.cadastro");
		tbParcelamento.getPanelButtons().getBtEditar().setPermissao("cartao.credito.gateway.parcelamento.editar");
		tbParcelamento.getPanelButtons().getBtRemover().setPermissao("cartao.credito.gateway.parcelamento.remover");
		tbParcelamento.setPreferredSize(300, 200);
		Panel pParcelamento = new Panel();
		// Row counter for the installment tab; each increment starts a new grid line, giving rows
		// 0 to 4.
		int line = 0;
		pParcelamento.add(tfHabilitarOpcaoParcelamento,grid().pos(line,1).west());
		line++;
		pParcelamento.add(Label.with("Encargo parcelamento:"), label().pos(line, 0));
		pParcelamento.add(tfIdEncargoParcelamento,grid().pos(line,1).west().fill());
		line++;
		pParcelamento.add(Label.with("Valor Min. Parcela:"), label().pos(line, 0));
		pParcelamento.add(tfValorMinimoParcela,grid().pos(line,1).west().fill());
		line++;
		pParcelamento.add(tbParcelamento,grid().pos(line,0).width(2).fill().expandAll());
		line++;
		pParcelamento.add(Label.italic("Obs: você não pode cruzar o intervalo de parcelas para uma origem."),grid().pos(line,0).width(2).fill().expandAll());
		line++;
		tabs.addTab("Parcelamento", pParcelamento);
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The tab is matched by its title, so this literal must stay equal to the title
				// given in addTab; the table reloads each time that tab is selected.
				if("Parcelamento".equals(tabs.getTitleAt(tabs.getSelectedIndex()))){
					tbParcelamento.listar();
				}
			}
		});
		
		// adicionando as Tabs
		panelCenter.add(tabs, 			grid().line(1).col(0).fill().width(3));
		
		// The credentials, boleto gateway and brand panels sit outside the tabs, under them, and
		// stay visible whichever tab is open.
		panelCenter.add(panelBraspag, 	grid().line(2).col(0).fill().width(3));
		panelCenter.add(panelGateway, 	grid().line(3).col(0).fill().width(3));
		panelCenter.add(panelBrand, 	grid().line(4).col(0).fill().width(3));

		// An empty panel that expands in both directions fills the remaining space, which keeps
		// the rows above packed at the top.
		panelCenter.add(new Panel(), 	grid().line(5).col(0).fill().width(3).expandAll());
	}
	
	/**
	 * For BRASPAG, shows the credentials panel and resets the brands to Visa and Master only. The
	 * other five gateways show the boleto gateway panel and set the acquirer to the gateway's own
	 * name, leaving the brand boxes as they are. Any other value changes nothing.
	 */
	protected void changeGateway() {
		if (CartaoCreditoGateway.BRASPAG.equals(tfGateway.getValue())) {
			panelBraspag.setVisible(true);
			panelGateway.setVisible(false);
			tfAutorizaVisa.setSelected(true);
			tfAutorizaMaster.setSelected(true);
			tfAutorizaAura.setSelected(false);
			tfAutorizaAmex.setSelected(false);
			tfAutorizaElo.setSelected(false);
			tfAutorizaHipercard.setSelected(false);
			tfAutorizaDiners.setSelected(false);
			tfAutorizaDiscover.setSelected(false);
			tfAutorizaJcb.setSelected(false);
		} else if (CartaoCreditoGateway.PJBANK.equals(tfGateway.getValue())) {
			panelBraspag.setVisible(false);
			panelGateway.setVisible(true);
			tfAdquirente.setValue("PJBANK");
		}
		else if (CartaoCreditoGateway.MAXIPAGO.equals(tfGateway.getValue())){
			panelBraspag.setVisible(false);
			panelGateway.setVisible(true);
			tfAdquirente.setValue("MAXIPAGO");
		}
		else if (CartaoCreditoGateway.CIELO.equals(tfGateway.getValue())){
			panelBraspag.setVisible(false);
			panelGateway.setVisible(true);
			tfAdquirente.setValue("CIELO");
		}
		else if (CartaoCreditoGateway.ASAAS.equals(tfGateway.getValue())){
			panelBraspag.setVisible(false);
			panelGateway.setVisible(true);
			tfAdquirente.setValue("ASAAS");
		}
		else if (CartaoCreditoGateway.GETNET.equals(tfGateway.getValue())){
			panelBraspag.setVisible(false);
			panelGateway.setVisible(true);
			tfAdquirente.setValue("GETNET");
		}
	}

	@Override
	public void setObjeto(Object objeto) {
		// A non-CartaoCreditoGateway object fails the cast; refreshCampos then reapplies the lock
		// on the boleto gateway for the newly loaded record.
		gateway = (CartaoCreditoGateway) objeto;
		refreshCampos();
	}

	@Override
	public CartaoCreditoGateway getObjeto() {
		return gateway;
	}

	/**
	 * Copies the form into gateway and persists it. On a GuiException it prints the error, shows
	 * it in a dialog and returns false, so the frame stays open. It disposes the frame only after
	 * a successful save.
	 */
	@Override
	public boolean insertOrUpdate() {
		gateway = (CartaoCreditoGateway) populaObjeto(gateway);
		try {
			TelaController.getInstance().getManager().insertOrUpdate(gateway);
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		dispose();
		return true;
	}

	@Override
	public Object newInstanceObject() {
		// Blank record used when the form starts a new gateway.
		return new CartaoCreditoGateway();
	}
	
	/**
	 * The gateway-specific checks run first, and each one stops at its first failure with a
	 * message. The inherited checks run only if they all pass.
	 */
	@Override
	protected boolean validaCampos() {
		/* REGRAS BRASPAG */
		if (CartaoCreditoGateway.BRASPAG.equals(tfGateway.getValue())) {
			// BRASPAG checks URL, then MerchantId, then MerchantKey, so only the first empty one
			// is reported.
			if (Validate.isNullOrEmpty(tfUrl.getValue())) {
				MessagesDialog.informMessage(this, "A URL é um campo obrigatório [BRASPAG]");
				return false;
			} else if (Validate.isNullOrEmpty(tfMerchantId.getValue())) {
				MessagesDialog.informMessage(this, "O Merchant Id é um campo obrigatório [BRASPAG]");
				return false;
			} else if (Validate.isNullOrEmpty(tfMerchantKey.getValue())) {
				MessagesDialog.informMessage(this, "O Merchant Key é um campo obrigatório [BRASPAG]");
				return false;
			}
		}
		/* REGRAS PJBANK */
		else if (CartaoCreditoGateway.PJBANK.equals(tfGateway.getValue())) {
			if (idBoletoGateway.getObject() == null) {
				MessagesDialog.informMessage(this, "O Gateway é um campo obrigatório [PJBANK]");
				return false;
			} else {
				String mensagem = "No modelo de tarifa fixa, apenas as bandeiras [VISA, MASTERCAD] são aceitas.\n" +
						  		  "Esteja ciente que habilitar outras bandeiras implicará na cobrança de tarifas percentuais. Deseja continuar?";
				// Visa and Master never trigger the question. Example: with Elo checked, answering
				// no returns false and the save stops, while answering yes goes on to the
				// inherited checks.
				if (
						(
						    tfAutorizaAura.isSelected()		 || 
							tfAutorizaAmex.isSelected()		 || 
							tfAutorizaElo.isSelected()		 || 
							tfAutorizaHipercard.isSelected() || 
							tfAutorizaDiners.isSelected()	 ||
							tfAutorizaDiscover.isSelected()	 || 
							tfAutorizaJcb.isSelected()
						) && 
						!MessagesDialog.confirmMessageSimNao(this,"ATENÇÃO! Bandeiras", mensagem)){
					return false;
				}
			}
		}
		else if (CartaoCreditoGateway.MAXIPAGO.equals(tfGateway.getValue())){
			if (idBoletoGateway.getObject() == null) {
				MessagesDialog.informMessage(this, "O Gateway é um campo obrigatório [MAXIPAGO]");
				return false;
			}
		}
		else if (CartaoCreditoGateway.CIELO.equals(tfGateway.getValue())){
			if (idBoletoGateway.getObject() == null) {
				MessagesDialog.informMessage(this, "O Gateway é um campo obrigatório [CIELO]");
				return false;
			}
		}
		else if (CartaoCreditoGateway.ASAAS.equals(tfGateway.getValue())){
			if (idBoletoGateway.getObject() == null) {
				MessagesDialog.informMessage(this, "O Gateway é um campo obrigatório [ASAAS]");
				return false;
			}
		}
		else if (CartaoCreditoGateway.GETNET.equals(tfGateway.getValue())){
			if (idBoletoGateway.getObject() == null) {
				MessagesDialog.informMessage(this, "O Gateway é um campo obrigatório [GETNET]");
				return false;
			}
		}
		// Reached for BRASPAG with all credentials filled in, for the other gateways with a boleto
		// gateway chosen, and for any unmatched gateway value.
		return super.validaCampos();
	}

}
