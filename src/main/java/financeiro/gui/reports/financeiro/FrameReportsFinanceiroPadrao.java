/*
 * Base for financial report filter dialogs: it creates a shared set of date, lookup, combo and
 * checkbox filters, and subclasses place the ones they need on `panel`. getParametrosExtras reads
 * the filled-in filters into a map of P_* report parameters and also builds the readable summary
 * kept in `parametros`. getJasperReportName and getTituloRelatorio both follow the option selected
 * in `tfTipoRelatorio`. Every widget field is null until initComponents runs, so that must happen
 * before the filter methods are used or the deferred tfOrg refresh fires.
 */
package financeiro.gui.reports.financeiro;

import base.gui.components.combo.ComboBoxOrg;
import base.gui.reports.AbstractFrameReports;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.combo.ComboBoxGrupoContas;
import financeiro.gui.components.combo.ComboTipoParcela;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.ContaLov;
import financeiro.gui.lov.ConvenioLov;
import financeiro.gui.lov.GrupoContabilLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.gui.lov.TipoRecebimentoLov;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.radio.RadioGroup;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public abstract class FrameReportsFinanceiroPadrao extends AbstractFrameReports {		
		
	private static final long serialVersionUID = -3632203240244518431L;
	
	/**
	 * Readable summary of the active filters. It is rebuilt on every getParametrosExtras call and
	 * also sent as P_PARAMETROS; it is empty until the first call.
	 */
	protected String parametros = "";
	
	/**
	 * Container the subclass fills with filters. selectDataLiquidacao and the organization and
	 * parcel-type filters only act when their widget's parent is this panel.
	 */
	protected Panel panel;
	
	/**
	 * Start/end pairs: a null value means that side of the range is open, and its parameter is
	 * left out of the map.
	 */
	protected SQLData tfDataRecebimentoInicio;
	protected SQLData tfDataRecebimentoFim;
	protected SQLData tfDataPagamentoInicio;
	protected SQLData tfDataPagamentoFim;
	protected SQLData tfDataLiquidacaoInicio;
	protected SQLData tfDataLiquidacaoFim;
	protected SQLData tfDataVencimentoInicio;
	protected SQLData tfDataVencimentoFim;
	protected Check tfOcultarDetalhamentoParcelas;
	protected Check tfRecebimentosAntecipados;
	protected Check tfRecebimentosAtrasados;
	protected ComboTipoParcela tfTipoParcela;
	protected ContaLov tfConta;
	protected ComboBoxOrg tfOrg;
	protected SQLData tfDataReferencia;
	protected ConvenioLov tfConvenio;
	protected TipoRecebimentoLov tfTipoRecebimento;
	protected CentroCustoLov tfCentroCusto;
	/**
	 * When checked it enables the liquidation range in place of the payment range, and it adds
	 * P_UTILIZAR_DATA_LIQUIDACAO.
	 */
	protected Check tfDataLiquidacao;
	protected ComboBoxGrupoContas tfGrupoContas;
	/**
	 * Three ways to filter by situation: two single-choice combos sent as P_SITUACAO and
	 * P_SITUACAO_NOVO, and a multi-check combo whose SQL fragment is sent as P_SITUACAO_CHECK.
	 */
	protected Combo situacaoTransacao;
	protected Combo situacaoTransacaoNovo;
	protected ComboCheckBox situacaoTransacaoCheck;
	protected PlanoContaDespesaLov planoContaDespesa;
	protected PlanoContaReceitaLov planoContaReceita;
	protected SQLData tfDataCompetenciaInicio;
	protected SQLData tfDataCompetenciaFim;
	protected RadioGroup tfTipoRelatorio;
	protected GrupoContabilLov tfGrupoContabil;
	protected SQLData tfDataEmissaoInicio;
	protected SQLData tfDataEmissaoFim;
	
	/**
	 * The modal argument is not forwarded; the superclass always receives true.
	 */
	public FrameReportsFinanceiroPadrao(Window owner, boolean modal) {
		super(owner, true);
		
		// The refresh is queued on the Swing event thread, so it runs after the current work
		// finishes and relies on tfOrg having been assigned by then.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {				
				tfOrg.refresh();
			}			
		});		
	}		

	/**
	 * The value of the selected radio option is cast to String and used as the report name.
	 */
	public String getJasperReportName() {
		return (String)tfTipoRelatorio.getValue();		
	}

	protected void initComponents() {
		tfDataVencimentoInicio = new SQLData();
		tfDataVencimentoFim = new SQLData();
		tfDataPagamentoInicio = new SQLData();
		tfDataPagamentoFim = new SQLData();
		tfDataRecebimentoInicio = new SQLData();
		tfDataRecebimentoFim = new SQLData();
		tfDataLiquidacaoInicio = new SQLData();
		tfDataLiquidacaoFim = new SQLData();
		tfDataEmissaoInicio = new SQLData();
		tfDataEmissaoFim = new SQLData();
		tfDataCompetenciaInicio = new SQLData();
		tfDataCompetenciaFim = new SQLData();
		tfTipoRelatorio = new RadioGroup();
		tfTipoParcela = new ComboTipoParcela();
		tfOcultarDetalhamentoParcelas = new Check("Ocultar Detalhamento das Parcelas");
		tfRecebimentosAntecipados = new Check("Somente recebimentos antecipados");
		tfRecebimentosAtrasados = new Check("Somente recebimentos em atraso");
		tfConta = new ContaLov();
		tfTipoRecebimento = new TipoRecebimentoLov();
		tfCentroCusto = new CentroCustoLov();
		tfOrg = new ComboBoxOrg(true);
		tfDataReferencia = new SQLData();
		tfConvenio = new ConvenioLov();
		planoContaDespesa = new PlanoContaDespesaLov();
		planoContaReceita = new PlanoContaReceitaLov();
		situacaoTransacao = new Combo();
		situacaoTransacaoNovo = new Combo();
		situacaoTransacaoCheck = new ComboCheckBox("t.situacao");
		tfGrupoContabil = new GrupoContabilLov();
		situacaoTransacao.setItens(" ,--TODOS--;"
				+ "ABERTO,ABERTO;"
				+ "PAGO,PAGO");
		situacaoTransacaoNovo.setItens(" ,--Todos--;"
				+ "ABERTO,Aberto;"
				+ "PAGO,Pago;"
				+ "PARCIAL,Parcial;"
				+ "BAIXADA,Baixada;"
				+ "CAN, CAN - Baixa Cancelado; "
				+ "ACD, ACD - Baixa Acordo; "
				+ "BXD, BXD - Baixa Diversa");
		// There is no blank entry here; with nothing ticked, getWheres is empty and no situation
		// check filter is sent.
		situacaoTransacaoCheck.setItens("ABERTO,Aberto;"
				+ "PAGO,Pago;"
				+ "PARCIAL,Parcial;"
				+ "BAIXADA,Baixada;"
				+ "CAN, CAN - Baixa Cancelado; "
				+ "ACD, ACD - Baixa Acordo; "
				+ "BXD, BXD - Baixa Diversa");
		tfConvenio.setPreferredSize(300, 23);
		// Unlike tfOrg, this combo is refreshed right away during setup.
		tfGrupoContas = new ComboBoxGrupoContas(true, false);
		tfGrupoContas.refresh();
		tfGrupoContas.setPreferredSize(300);
		// Preselects the organization of the current session.
		tfOrg.setValue(Session.getOrganizacao().getId_org());
		tfDataLiquidacao = new Check("Data de Liquidação");
		tfDataLiquidacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectDataLiquidacao();
			}
		});
		// Created empty and added with a 10 margin to the superclass's centre area; subclasses add
		// their filters to it.
		panel = new Panel();
		panelCenter.add(panel, grid().margin(10));
	}
	
	/**
	 * Swaps which date range is editable. For example, when the box is checked the payment dates
	 * are disabled and the liquidation dates are enabled. All four fields are cleared either way,
	 * so a range typed under one mode is never sent under the other.
	 */
	protected void selectDataLiquidacao() {
		if (tfDataLiquidacao.getParent() == null || tfDataLiquidacao.getParent() != panel) {
			return;
		}
		tfDataPagamentoInicio.setState(!tfDataLiquidacao.isSelected());
		tfDataPagamentoFim.setState(!tfDataLiquidacao.isSelected());
		tfDataLiquidacaoInicio.setState(tfDataLiquidacao.isSelected());
		tfDataLiquidacaoFim.setState(tfDataLiquidacao.isSelected());
		
		tfDataPagamentoInicio.clear();
		tfDataPagamentoFim.clear();
		tfDataLiquidacaoInicio.clear();
		tfDataLiquidacaoFim.clear();
		return;

	}
	
	/**
	 * Each filter with a value adds its P_* entry and a readable fragment. The fragments are then
	 * joined into `parametros`. Date fields are sent through formatDataRelatorio, while the
	 * summary shows them as dd/mm/yyyy.
	 */
	public Map<String, Object> getParametrosExtras() {
		Map<String, Object> extras = new HashMap<>();
				
		String parPagamento = "";
		
		// A range gets its heading when either bound is set, and "de" only when the start is set.
		// With only the end filled the text is "Pagamentos  até dd/mm/yyyy", with a double space.
		if (tfDataPagamentoInicio.getValue() != null || tfDataPagamentoFim.getValue() != null) {
			parPagamento += "Pagamentos ";
		}
		
		if (tfDataPagamentoInicio.getValue() != null) {
			parPagamento += "de ";
			extras.put("P_PAGAMENTO_INICIO", formatDataRelatorio(tfDataPagamentoInicio.getValue()));
			parPagamento += DateUtil.getDataDDMMYYYY(tfDataPagamentoInicio.getValue());
		}
		if (tfDataPagamentoFim.getValue() != null) {
			extras.put("P_PAGAMENTO_FIM", formatDataRelatorio(tfDataPagamentoFim.getValue()));
			parPagamento += " até " + DateUtil.getDataDDMMYYYY(tfDataPagamentoFim.getValue());
		}
		
		String parRecebimento = "";
		
		if (tfDataRecebimentoInicio.getValue() != null || tfDataRecebimentoFim.getValue() != null) {
			parRecebimento += "Recebimentos ";
		}
		
		if (tfDataRecebimentoInicio.getValue() != null) {			
			parRecebimento += "de ";
			extras.put("P_RECEBIMENTO_INICIO", formatDataRelatorio(tfDataRecebimentoInicio.getValue()));
			parRecebimento += DateUtil.getDataDDMMYYYY(tfDataRecebimentoInicio.getValue());
		}
		
		if (tfDataRecebimentoFim.getValue() != null) {
			extras.put("P_RECEBIMENTO_FIM", formatDataRelatorio(tfDataRecebimentoFim.getValue()));
			parRecebimento += " até " + DateUtil.getDataDDMMYYYY(tfDataRecebimentoFim.getValue());
		}
		
		// Sent whenever the box is checked, whether or not it sits on `panel`; it adds no summary
		// text.
		if (tfDataLiquidacao.isSelected()) {
			extras.put("P_UTILIZAR_DATA_LIQUIDACAO", "1");
		}
		
		String parLiquidacao = "";
		
		if (tfDataLiquidacaoInicio.getValue() != null || tfDataLiquidacaoFim.getValue() != null) {
			parLiquidacao += "Pagto/Liquidação ";
		}
		
		if (tfDataLiquidacaoInicio.getValue() != null) {			
			parLiquidacao += "de ";
			extras.put("P_LIQUIDACAO_INICIO", formatDataRelatorio(tfDataLiquidacaoInicio.getValue()));
			parLiquidacao += DateUtil.getDataDDMMYYYY(tfDataLiquidacaoInicio.getValue());
		}
		
		if (tfDataLiquidacaoFim.getValue() != null) {
			extras.put("P_LIQUIDACAO_FIM", formatDataRelatorio(tfDataLiquidacaoFim.getValue()));
			parLiquidacao += " até " + DateUtil.getDataDDMMYYYY(tfDataLiquidacaoFim.getValue());
		}
		
		String parVencimento = "";
		
		if (tfDataVencimentoInicio.getValue() != null || tfDataVencimentoFim.getValue() != null) {
			parVencimento += "Vencimentos ";
		}
		
		if (tfDataVencimentoInicio.getValue() != null) {
			extras.put("P_VENCIMENTO_INICIO", formatDataRelatorio(tfDataVencimentoInicio.getValue()));
			parVencimento += "de ";
			parVencimento += DateUtil.getDataDDMMYYYY(tfDataVencimentoInicio.getValue());
		}
		if (tfDataVencimentoFim.getValue() != null) {
			extras.put("P_VENCIMENTO_FIM", formatDataRelatorio(tfDataVencimentoFim.getValue()));
			parVencimento += " até " + DateUtil.getDataDDMMYYYY(tfDataVencimentoFim.getValue());			
		}
		
		String parEmissao = "";
		
		if (tfDataEmissaoInicio.getValue() != null || tfDataEmissaoFim.getValue() != null) {
			parEmissao += "Emissão ";
		}
		
		if (tfDataEmissaoInicio.getValue() != null) {
			extras.put("P_EMISSAO_INICIO", formatDataRelatorio(tfDataEmissaoInicio.getValue()));
			parEmissao += "de ";
			parEmissao += DateUtil.getDataDDMMYYYY(tfDataEmissaoInicio.getValue());
		}
		if (tfDataEmissaoFim.getValue() != null) {
			extras.put("P_EMISSAO_FIM", formatDataRelatorio(tfDataEmissaoFim.getValue()));
			parEmissao += " até " + DateUtil.getDataDDMMYYYY(tfDataEmissaoFim.getValue());			
		}
		
		String parCompetencia = "";
		
		if (tfDataCompetenciaInicio.getValue() != null || tfDataCompetenciaFim.getValue() != null) {
			parCompetencia += "Competencias ";
		}
		
		if (tfDataCompetenciaInicio.getValue() != null) {
			extras.put("P_COMPETENCIA_INICIO", formatDataRelatorio(tfDataCompetenciaInicio.getValue()));
			parCompetencia += "de ";
			parCompetencia += DateUtil.getDataDDMMYYYY(tfDataCompetenciaInicio.getValue());
		}
		if (tfDataCompetenciaFim.getValue() != null) {
			extras.put("P_COMPETENCIA_FIM", formatDataRelatorio(tfDataCompetenciaFim.getValue()));
			parCompetencia += " até " + DateUtil.getDataDDMMYYYY(tfDataCompetenciaFim.getValue());			
		}
		
		String parDataReferencia = "";
		
		// The reference date is a single date, not a range.
		if (tfDataReferencia.getValue() != null) {
			parDataReferencia += "Data Referência: ";
			extras.put("P_DATA_REFERENCIA", formatDataRelatorio(tfDataReferencia.getValue()));
			parDataReferencia += DateUtil.getDataDDMMYYYY(tfDataReferencia.getValue());
		}
		
		String parConta = "";
		
		// Lookup filters count only when an object is chosen and its id is non-null. The id goes
		// into the map as a string.
		if (tfConta.getObject() != null && tfConta.getObject().getIdAgenciaConta() != null) {
			extras.put("P_ID_AGENCIA_CONTA", tfConta.getObject().getIdAgenciaConta().toString());
			parConta += " Conta/Caixa: " + tfConta.getObject().getNome()+ " - "+ tfConta.getObject().getIdAgenciaConta();
		}
		
		String parTipoPagamento = "";
		
		if (tfTipoRecebimento.getObject() != null && tfTipoRecebimento.getObject().getIdTipoRecebimento() != null) {
			extras.put("P_ID_TIPO_RECEBIMENTO", tfTipoRecebimento.getObject().getIdTipoRecebimento().toString());
			parTipoPagamento += " Tipo Pagto: " + tfTipoRecebimento.getObject().getDescricao()+" - "+ tfTipoRecebimento.getObject().getIdTipoRecebimento();
		}
		
		String parGrupoContabil = "";
		
		if (tfGrupoContabil.getObject() != null && tfGrupoContabil.getObject().getIdGrupoContabil() != null) {
			extras.put("P_ID_GRUPO_CONTABIL", tfGrupoContabil.getObject().getIdGrupoContabil().toString());
			parGrupoContabil += " Grupo Contábil: " + tfGrupoContabil.getObject().getDescricao()+" - "+ tfGrupoContabil.getObject().getIdGrupoContabil();
		}
		
		String parCentroCusto = "";
		
		if (tfCentroCusto.getObject() != null && tfCentroCusto.getObject().getIdCentroCusto() != null) {
			extras.put("P_ID_CENTRO_CUSTO", tfCentroCusto.getObject().getIdCentroCusto().toString());
			parCentroCusto += " Centro de Custo: " + tfCentroCusto.getObject().getDescricao()+" - "+ tfCentroCusto.getObject().getIdCentroCusto();
		}
		
		String parConvenio = "";
		// The convênio object is tested for null, but its id is not.
		if (tfConvenio.getObject() != null) {
			extras.put("P_ID_CONVENIO", tfConvenio.getObject().getIdConvenio().toString());
			parConvenio = " Convênio: " + tfConvenio.getObject().getIdConvenio()+" - "+ tfConvenio.getObject().getDescricao();
		}
		
		String parOrg = "";
		
		// Reported only when the combo is placed on `panel`. With no organization chosen, the
		// summary says "Todas" and P_ID_ORGANIZACAO is omitted. The id is stored as returned, not
		// as a string.
		if (tfOrg.getParent() != null && tfOrg.getParent() == panel) {
			String organizacao = "Todas";
			
			if (tfOrg.getObject() != null && tfOrg.getObject().getId_org() != null) {
				organizacao = tfOrg.getObject().getDescricao() + " - " + tfOrg.getObject().getId_org();
				extras.put("P_ID_ORGANIZACAO", tfOrg.getObject().getId_org());
			}			
			parOrg = "Organização: " + organizacao;
		}
		
		String parTipoParcela = "";
		
		if (tfTipoParcela.getParent() != null && tfTipoParcela.getParent() == panel) {
			if (tfTipoParcela.isNormal()) {
				extras.put("P_TIPO_PARCELA", " and t.origem <> 'REEMBOLSO_CONVENIO' ");
				parTipoParcela = "Tipo Parcela: Normal";
			} else if (tfTipoParcela.isReembolsoConvenio()) {
				extras.put("P_TIPO_PARCELA", " and t.origem = 'REEMBOLSO_CONVENIO' ");
				parTipoParcela = "Tipo Parcela: Reembolso de Convênio/FIES";
			} else if (tfTipoParcela.isTodos()) {
				parTipoParcela = "Tipo Parcela: Todos";
			}
		}
		
		String parGrupoContas = "";
		
		if (tfGrupoContas.getObject() != null) {
			extras.put("P_ID_GRUPO_CONTAS", tfGrupoContas.getObject().getIdGrupoContas().toString());
			parGrupoContas = " Grupo de Contas: " + tfGrupoContas.getObject().getIdGrupoContas()+" - "+ tfGrupoContas.getObject().getDescricao();
		}
		
		// This flag is sent to the report but is left out of the summary.
		if (tfOcultarDetalhamentoParcelas.isSelected()) {
			extras.put("P_OCULTAR_DETALHES", "1");
		}
		
		String parRecebimentosAntecipados = "";
		if (tfRecebimentosAntecipados.isSelected()) {
			extras.put("P_RECEBIMENTOS_ANTECIPADOS", "1");
			parRecebimentosAntecipados = "Somente Recebimentos Antecipados";
		}
		
		String parRecebimentosAtrasados = "";		
		if (tfRecebimentosAtrasados.isSelected()) {
			extras.put("P_RECEBIMENTOS_ATRASADOS", "1");
			parRecebimentosAtrasados = "Somente Recebimentos Em Atraso";
		}		
		
		String parSituacao = "";
		// The value is trimmed before the test, so the blank " " option counts as no filter. The
		// untrimmed value is what gets sent.
		if(!situacaoTransacao.getValue().trim().equals("")){
			extras.put("P_SITUACAO", situacaoTransacao.getValue().toString());
			parSituacao = " Situação: " + situacaoTransacao.getValue();
		}
		
		String parSituacaoNovo = "";
		if(!situacaoTransacaoNovo.getValue().trim().equals("")){
			extras.put("P_SITUACAO_NOVO", situacaoTransacaoNovo.getValue().toString());
			parSituacaoNovo = " Situação: " + situacaoTransacaoNovo.getValue();
		}
		
		String parSituacaoCheck = "";
		// The map gets the SQL condition built for column t.situacao, while the summary shows the
		// raw getWheres result.
		if(!situacaoTransacaoCheck.getWheres().isEmpty()){
			String param = situacaoTransacaoCheck.toFilterSQL("t.situacao");
			extras.put("P_SITUACAO_CHECK", param);
			parSituacaoCheck = " Situação: " + situacaoTransacaoCheck.getWheres();
		}
		
		String parPlanoContaDespesas = "";
		// Both the id and the indice of the chosen account plan are sent, each as a string.
		if (planoContaDespesa.getObject() != null) {
			extras.put("P_ID_PLANO_CONTA_DESPESAS",  planoContaDespesa.getObject().getIdPlanoConta().toString());
			extras.put("P_INDICE_PLANO_CONTA_DESPESAS",  planoContaDespesa.getObject().getIndice().toString());
			parPlanoContaDespesas = " Plano de Conta: "+ planoContaDespesa.getObject().getIdPlanoConta() 
					+" - "+planoContaDespesa.getObject().getDescricao() + " (" + planoContaDespesa.getObject().getCodigo() + ") ";
		}
		
		String parPlanoContaReceitas = "";
		if (planoContaReceita.getObject() != null) {
			extras.put("P_ID_PLANO_CONTA_RECEITAS",  planoContaReceita.getObject().getIdPlanoConta().toString());
			extras.put("P_INDICE_PLANO_CONTA_RECEITAS",  planoContaReceita.getObject().getIndice().toString());
			parPlanoContaReceitas = " Plano de Conta: "+ planoContaReceita.getObject().getIdPlanoConta() 
					+" - "+planoContaReceita.getObject().getDescricao() + " (" + planoContaReceita.getObject().getCodigo() + ") ";
		}
		
		// Non-empty fragments are joined in this fixed order, each followed by " | ". If any
		// filter is set the text ends with " | ", and if none is set it is "".
		parametros = ((!parPagamento.equals(""))?(parPagamento + " | "):"")
				+ ((!parRecebimento.equals("")) ? (parRecebimento + " | ") : "")
				+ ((!parLiquidacao.equals("")) ? (parLiquidacao + " | ") : "")
				+ ((!parVencimento.equals("")) ? (parVencimento + " | ") : "")
				+ ((!parEmissao.equals("")) ? (parEmissao + " | ") : "")
				+ ((!parCompetencia.equals("")) ? (parCompetencia + " | ") : "")
				+ ((!parDataReferencia.equals("")) ? (parDataReferencia + " | ") : "")
				+ ((!parConta.equals("")) ? (parConta + " | ") : "")
				+ ((!parTipoPagamento.equals("")) ? (parTipoPagamento + " | ") : "")
				+ ((!parCentroCusto.equals("")) ? (parCentroCusto + " | ") : "")
				+ ((!parGrupoContabil.equals("")) ? (parGrupoContabil + " | ") : "")
				+ ((!parOrg.equals("")) ? (parOrg + " | ") : "")
				+ ((!parConvenio.equals("")) ? (parConvenio + " | ") : "")
				+ ((!parTipoParcela.equals("")) ? (parTipoParcela + " | ") : "")
				+ ((!parGrupoContas.equals("")) ? (parGrupoContas + " | ") : "")
				+ ((!parRecebimentosAntecipados.equals("")) ? (parRecebimentosAntecipados + " | ") : "")
				+ ((!parRecebimentosAtrasados.equals("")) ? (parRecebimentosAtrasados + " | ") : "")
				+ ((!parSituacao.equals("")) ? (parSituacao + " | ") : "")
				+ ((!parSituacaoNovo.equals("")) ? (parSituacaoNovo + " | ") : "")
				+ ((!parSituacaoCheck.equals("")) ? (parSituacaoCheck + " | ") : "")
				+ ((!parPlanoContaDespesas.equals("")) ? (parPlanoContaDespesas + " | ") : "")
				+ ((!parPlanoContaReceitas.equals("")) ? (parPlanoContaReceitas + " | ") : "");

		extras.put("P_PARAMETROS", parametros);
		
		Usuario usuario = Session.getUsuario();
		// The emitting user's profile name is added only when a user is in session and the name is
		// not null or empty.
		if (usuario != null && !Validate.isNullOrEmpty(usuario.get_nomePerfil())) {
			extras.put("USUARIO_EMISSAO_REPORT", usuario.get_nomePerfil());
		}
		
		return extras;
	}

	@Override
	protected boolean validaCampos() {
		boolean validaVencimento = tfDataVencimentoInicio.getValue() == null ||
	       tfDataVencimentoFim.getValue() == null;
		boolean validaPagamento = tfDataPagamentoInicio.getValue() == null ||
			       tfDataPagamentoFim.getValue() == null;
		if (validaVencimento &&
		    validaPagamento) {
			MessagesDialog.informMessage(this, "Informe o intervalo de datas de pagamento ou vencimento para gerar o relatório");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Synchronized on the class, so lookups from different dialogs run one at a time. A lookup
	 * failure is printed and replaced by a new GenericException with a fixed message, without
	 * chaining the cause.
	 */
	protected static synchronized <T extends ObjectManager> T with(Class<T> manager) throws GenericException{
		try {
			return FacadeFactoryLocal.use(manager);
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao conectar ao servidor RMI remoto.");
		}
	}
	
	/**
	 * Same as with(Class) but always returns the plain ObjectManager facade.
	 */
	protected static synchronized ObjectManager with() throws GenericException{
		try {
			return FacadeFactoryLocal.use(ObjectManager.class);
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao conectar ao servidor RMI remoto.");
		}
	}
	
	@Override
	public String getTituloRelatorio() {			
		if (tfTipoRelatorio.getGroup().getButtonCount() > 0) {
			
			for (Enumeration<AbstractButton> elements = tfTipoRelatorio.getGroup().getElements(); elements.hasMoreElements();) {
		        AbstractButton abstractButton = elements.nextElement();
		        if (abstractButton.isSelected()) {
		        	return abstractButton.getText();
		        }
		    }			
		}		
		return super.getTituloRelatorio();
	}
}
