/*
 * Form for registering TipoRecebimento records, in which the card-related fields are switched on
 * or off by the chosen kind of payment. initComponents loads a ConfiguracaoGratuidades for the
 * session user. Its getProcessamentoPorPlanoConta value decides whether the layout shows the
 * tfTipoRecebimento combo beside the tfIsCartao check box or the check box alone.
 * changeTipoRecebimento applies the same test to choose which control drives the field states.
 * changeState sets contaBloqueada when active TransacaoRecebimento rows use the loaded type, and
 * changeTipoRecebimento honours that flag so the account stays disabled.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.gui.consultas.FrameConsultaTipoRecebimento;
import financeiro.gui.lov.AgenciaContaLov;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelInfo;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.tipo.recebimento") 
public class FrameCadastroTipoRecebimento extends AbstractFrameCadastro {

	/**
	 * Record bound to the form; null when setObjeto received anything other than a
	 * TipoRecebimento.
	 */
	private TipoRecebimento tipo;
	/**
	 * Loaded once in initComponents and null if that lookup throws; a null value sends both the
	 * layout and changeTipoRecebimento down the check-box-only branch.
	 */
	private ConfiguracaoGratuidades cg;
	/**
	 * True only while the loaded type has active transactions; changeTipoRecebimento reads it so
	 * that enabling card fields does not re-enable tfConta.
	 */
	private boolean contaBloqueada;
	@Component(alwaysDisable=true, value="idTipoRecebimento")
	private IntTextField tfidTipoRecebimento;
	@Component(value="descricao", messageValidate="Informe a descrição")
	private TextField tfDescricao;
	@Component("status")
	private Combo tfStatus;
	@Component("tipoRecebimento")
	private Combo tfTipoRecebimento;
	@Component("tipoCredito")
	private Combo tfTipoCredito;
	@Component("taxa")
	private DoubleTextField tfTaxa;	
	@Component("diaRecebimento")
	private IntTextField tfDiaRecebimento;	
	@Component("diaPagamento")
	private IntTextField tfDiaPagamento;	
	@Component("idAgenciaConta")
	private AgenciaContaLov tfConta;
	@Component("maximoParcelas")
	private IntTextField tfMaximoParcelas;
	@Component("nrParcelasAdicionaisInadimplencia")
	private IntTextField nrParcelasAdicionaisInadimplencia;
	@Component("diasCarencia")
	private IntTextField tfDiasCarencia;
	@Component("diaFechamentoFatura")
	private IntTextField tfDiaFechamentoFatura;
	
	@Component("isCartao")
	private Check tfIsCartao;

	public FrameCadastroTipoRecebimento(Window window, boolean modal) {
		super(window, modal);
	}
	
	@Override
	public void initComponents() {
		initTelaInfo("Cadastro Tipo de Recebimento", "Informe os dados do tipo de recebimento...", "tipo_recebimento_40.png");
		tfidTipoRecebimento.setPreferredSize(100, 22);
		tfDescricao.setPreferredSize(400,22);		
		tfTaxa.setPreferredSize(70,22);
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
		tfTipoRecebimento.setItens("DINHEIRO,Dinheiro;CHEQUE,Cheque;CARTAO,Cartão");
		tfTipoCredito.setItens("CREDITO,Crédito;DEBITO,Débito");
		tfIsCartao.setText("Cartão");
		try {
			// Lookup keyed by the session user; any exception is only printed, leaving cg null.
			cg = with().findByPrimaryKey(new ConfiguracaoGratuidades(), Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tfConta.isCartao();
		panelCenter.setLayout(new GridBagLayout());

		// Both controls call the same method, so changing either the combo or the check box
		// re-evaluates every card field.
		tfTipoRecebimento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeTipoRecebimento();
			}
		});		
		
		tfIsCartao.addActionListener(new ActionListener() {																							
			@Override
			public void actionPerformed(ActionEvent e) {
				changeTipoRecebimento();
			}
		});				
		
		Panel panel = new Panel();
		
		panel.add(new Label("Código:"), label().line(0).col(0));
		panel.add(tfidTipoRecebimento, grid().line(0).col(1));
		panel.add(btConsultar, grid().line(0).col(2).west());
		panel.add(new Label("Descrição:*"), label().line(2).col(0));
		panel.add(tfDescricao, grid().line(2).col(1).width(5).fill());
		panel.add(new Label("Status:"), label().line(3).col(0));
		panel.add(tfStatus, grid().line(3).col(1).fill());

		// With processamentoPorPlanoConta equal to 0, the combo sits in column 3 and the check box
		// moves to column 4; otherwise the combo is never added and the check box takes column 2.
		if(cg != null && Validate.eq(cg.getProcessamentoPorPlanoConta(), 0)){		
			panel.add(new Label("Tipo Recebimento:"), label().line(3).col(2));
			panel.add(tfTipoRecebimento, grid().line(3).col(3).west());
			panel.add(tfIsCartao, grid().line(3).col(4).west().margin(0, 10, 0, 0));
		}else{
			panel.add(tfIsCartao, grid().line(3).col(2).west().margin(0, 10, 0, 0));
		}		
		
		Panel panelb = new Panel();
		panelb.setText("Configuração da Bandeira");				
		
		int line = 0;
		panelb.add(new Label("Credito/Débito:"), label().line(line).col(0));
		panelb.add(tfTipoCredito, grid().line(line).col(1));
		panelb.add(new Label("Taxa (%):"), label().line(line).col(2));		
		panelb.add(tfTaxa, grid().line(line).col(3));
				
		line++;
		nrParcelasAdicionaisInadimplencia.setPreferredSize(40);
		panelb.add(new Label("Dias Carência:"), label().line(line).col(0).east());
		panelb.add(tfDiasCarencia, grid().line(line).col(1).fill());
		panelb.add(new Label("Máximo Parcelas:"), label().line(line).col(2).east());
		panelb.add(tfMaximoParcelas, grid().line(line).col(3).fill());
		panelb.add(new Label("+"), grid().line(line).col(4).fill());
		// The info label wraps the extra-installments field; the ceiling of 12 stated here is
		// enforced in validaCampos.
		panelb.add(new LabelInfo(nrParcelasAdicionaisInadimplencia, "Número de parcelas adicionais para "
				+ "alunos com situação de inadimplência. Este valor é acrescentado ao número máximo de parcelas. "
				+ "A soma dos dois valores não pode ser superior a 12 parcelas.")
				, grid().pos(line, 5).west().fill());
		
		line++;
		panelb.add(new Label("Dia Recebimento:"), label().line(line).col(0).east());
		panelb.add(tfDiaRecebimento, grid().line(line).col(1).fill());
		panelb.add(new Label("Dia Pagamento:"), label().line(line).col(2).east());
		panelb.add(tfDiaPagamento, grid().line(line).col(3).fill());

		line++;
		tfDiaFechamentoFatura.setToolTipText("numero de dias antes do vencimento do cartão para fechamento da fatura");
		panelb.add(new Label("Dias para Fech. Fatura:"), label().line(line).col(0).east());
		panelb.add(tfDiaFechamentoFatura, grid().line(line).col(1).fill());
		
		line++;
		panelb.add(new Label("Conta Cartão:"), label().line(line).col(0));		
		panelb.add(tfConta, grid().line(line).col(1).width(3).fill());
		
		panel.add(panelb, grid().line(5).col(0).width(5).fill());
		panelCenter.add(panel, grid().both().expand().margin(10));
	}

	@Override
	public TipoRecebimento getObjeto() {
		return tipo;
	}

	@Override
	public void setObjeto(Object objeto) {
		// Cleared first so that an object of the wrong type empties the form instead of leaving
		// the previous record shown.
		tipo = null;
		if (objeto instanceof TipoRecebimento) {
			this.tipo = (TipoRecebimento) objeto;
		}
		refreshCampos();
	}

	@Override
	public void consultar() {
		GuiSecurity.show(this, new FrameConsultaTipoRecebimento(this, true));		
	}

	@Override
	public Object newInstanceObject() {
		return new TipoRecebimento();
	}

	@Override
	public java.awt.Component getComponentFocusInsertState() {
		return tfDescricao;
	}

	@Override
	public java.awt.Component getComponentFocusNormalState() {
		return tfidTipoRecebimento;
	}

	@Override
	protected boolean validaCampos() {

		// The first check is driven by the combo value CARTAO and the second by the check box;
		// either one fails when no account has been chosen.
		if (TipoRecebimento.CARTAO.equals(this.tfTipoRecebimento.getValue()) && tfConta.getValue() == null) {			
			MessagesDialog.informMessage(this, "Informe a conta de movimentação do cartão");
			return false;
		}
		
		if (tfIsCartao.isSelected() && tfConta.getObject() == null) {			
			MessagesDialog.informMessage(this, "Informe a Conta de Movimentação do Cartão");
			return false;
		}

		// Skipped when either count is empty; for example 10 + 3 = 13 is rejected, while 10 + 2 =
		// 12 passes.
		if (		tfMaximoParcelas.getValue() != null
			&& 		nrParcelasAdicionaisInadimplencia.getValue() != null
			&& 	tfMaximoParcelas.getValue() + nrParcelasAdicionaisInadimplencia.getValue() > 12) {
			MessagesDialog.informMessage(this, "O número de parcelas não pode ser superior a 12.");
			return false;
		}
		
		// The base validation runs only after the card and installment rules have passed.
		return super.validaCampos();
	}

	@Override
	public void changeState(boolean state) {
		// Reset before super.changeState so that a lock from a previously loaded type does not
		// carry over to a new or different record.
		contaBloqueada = false;
		super.changeState(state);
		
		// Only a saved record, one that has an id, can have transactions, so the query is skipped
		// in insert mode.
		if ( tfidTipoRecebimento != null && this.tipo != null && this.tipo.getIdTipoRecebimento() != null) {
			try {
				
				// the account is locked once active transactions use this type
				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdTipoRecebimento(tipo.getIdTipoRecebimento());
				tr.setStatus("ATIVO");
				
				// Query by example on type id plus status ATIVO; any hit locks the account field.
				// If the query throws, the flag stays false and the field is left as the base
				// state set it.
				if(with().findByOthersFields(tr,Session.getUsuario(),null,null,1).size() > 0 ){
					contaBloqueada = true;
					tfConta.setState(false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}

	@Override
	public Object populaObjeto(Object obj) {
		
		TipoRecebimento tipo = (TipoRecebimento)super.populaObjeto(obj);
		// idCliente always comes from the session organization, overriding whatever the base
		// population produced.
		tipo.setIdCliente(Session.getOrganizacao().getIdCliente());
		
		return tipo;
	}
	
	/**
	 * Enables or disables the nine card fields together. tfConta is the exception: it is enabled
	 * only when contaBloqueada is false.
	 */
	public void changeTipoRecebimento() {		
		
		// Combo mode: when the combo is disabled nothing changes, so field states stay as
		// changeState left them.
		if(cg != null && Validate.eq(cg.getProcessamentoPorPlanoConta(),0) ){
			if ( (tfTipoRecebimento != null) && tfTipoRecebimento.isEnabled() ) {
				if (TipoRecebimento.CARTAO.equals(tfTipoRecebimento.getValue())) {
					tfTipoCredito.setState(true);
					tfDiaRecebimento.setState(true);
					tfTaxa.setState(true);
					tfMaximoParcelas.setState(true);
					nrParcelasAdicionaisInadimplencia.setState(true);
					tfConta.setState(!contaBloqueada);
					tfDiasCarencia.setState(true);
					tfDiaPagamento.setState(true);
					tfDiaFechamentoFatura.setState(true);
				} else {
					tfTipoCredito.setState(false);
					tfDiaRecebimento.setState(false);
					tfTaxa.setState(false);
					tfMaximoParcelas.setState(false);
					nrParcelasAdicionaisInadimplencia.setState(false);
					tfConta.setState(false);
					tfDiasCarencia.setState(false);
					tfDiaPagamento.setState(false);
					tfDiaFechamentoFatura.setState(false);
				}							
			}
		}else{
			// Check-box mode, also used when cg is null: a null or unchecked box disables every
			// card field.
			if ( (tfIsCartao != null) && tfIsCartao.isSelected() ) {
				tfTipoCredito.setState(true);
				tfDiaRecebimento.setState(true);
				tfTaxa.setState(true);
				tfMaximoParcelas.setState(true);
				nrParcelasAdicionaisInadimplencia.setState(true);
				tfConta.setState(!contaBloqueada);
				tfDiasCarencia.setState(true);
				tfDiaPagamento.setState(true);	
				tfDiaFechamentoFatura.setState(true);
			} else {
				tfTipoCredito.setState(false);
				tfDiaRecebimento.setState(false);
				tfTaxa.setState(false);
				tfMaximoParcelas.setState(false);
				nrParcelasAdicionaisInadimplencia.setState(false);
				tfConta.setState(false);
				tfDiasCarencia.setState(false);
				tfDiaPagamento.setState(false);
				tfDiaFechamentoFatura.setState(false);
			}			
		}
	}
}
