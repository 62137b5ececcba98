/*
 * Builds the parameter form for a DRE report by plan of accounts and cost center, and turns its
 * filters into the parameter map and report file name used to emit it. initComponents creates the
 * filter fields and lays them out in rows on a grid panel. validaCampos requires at least one date
 * range with both ends set. getParametrosExtras reads the same fields into P_-prefixed keys plus a
 * readable summary in P_PARAMETROS, and getJasperReportName picks the report file from the chosen
 * radio option. The organization combo is refreshed once after construction, on the Swing event
 * thread.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.PerfilLov;
import base.gui.reports.AbstractFrameReports;

import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaFullLov;
import financeiro.gui.lov.PlanoContaLov;

import java.awt.Dimension;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.radio.RadioGroup;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "relatorio.dre.plano.conta.centro.custo")
public class FrameReportsDrePlanoContaCentroCusto extends AbstractFrameReports {

	private static final long serialVersionUID = -3632203240244518431L;

	//parâmetros extras, filtros
	private SQLData tfVencimentoInicio;
	/**
	 * Each date filter is a start/end pair; either end may be left empty, and getParametrosExtras
	 * sends only the ends that are set.
	 */
	private SQLData tfVencimentoFim;
	
	private SQLData tfPagamentoInicio;
	private SQLData tfPagamentoFim;
	
	private SQLData tfCompetenciaInicio;
	private SQLData tfCompetenciaFim;
	
	/**
	 * Lookups whose selected object supplies ids, indexes and descriptions; when nothing is
	 * selected, getObject() is null and that filter is left out of the parameters entirely.
	 */
	private PerfilLov tfPerfil;
	private CentroCustoLov tfCentroCusto;
	private PlanoContaFullLov tfPlanoConta;
	/**
	 * Detail level from 1 to 8, always sent as P_NIVEL.
	 */
	private Combo tfNivel;
	private Combo tfSituacao;
	/**
	 * Always sent as P_DETALHAR_CENTROS, from getValue().toString().
	 */
	private Check tfDetalharCentros;
	protected ComboBoxOrg tfOrg;
	/**
	 * The value of the selected option is the .jasper file name that getJasperReportName returns.
	 */
	protected RadioGroup tfTipoRelatorio;

	public FrameReportsDrePlanoContaCentroCusto(final Window owner, final boolean modal) {
		super(owner, true);
		
		// Deferred with invokeLater so the combo refresh runs on the Swing event thread after the
		// constructor has returned; it relies on tfOrg already having been created by
		// initComponents.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tfOrg.refresh();	
			}
		});
		
	}

	public String getJasperReportName() {
		String jasper = "relDrePlanoContaCentroCusto.jasper";
		// The name returned is the value carried by the selected report-type option; for example,
		// choosing DRE - Comparativo Trimestral gives
		// relDrePlanoContaComparativoTrimestral.jasper.
		jasper = String.valueOf(this.tfTipoRelatorio.getValue());
		return jasper;
	}

	protected void initComponents() {
		//inicial componentes
		initTelaInfo("F26 - DRE Plano de Conta/Centro de Custo", "Informe os parâmetros...", null);

		tfVencimentoInicio = new SQLData();
		tfVencimentoFim = new SQLData();
		
		tfPagamentoInicio = new SQLData();
		tfPagamentoFim = new SQLData();
		
		tfCompetenciaInicio = new SQLData();
		tfCompetenciaFim = new SQLData();
		
		this.tfCentroCusto= new CentroCustoLov();
		this.tfPlanoConta= new PlanoContaLov();
		this.tfDetalharCentros = new Check("Detalhar centros de custo");
		this.tfNivel = new Combo(); 
		// Items are value,label pairs separated by semicolons; here value and label are both the
		// level number.
		tfNivel.setItens("1,1;2,2;3,3;4,4;5,5;6,6;7,7;8,8");
		
		this.tfSituacao = new Combo();
		this.tfSituacao.setItens(" ,TODOS;" +
								 "PAGO,PAGO;" +
								 "ABERTO,ABERTO");
		
		this.tfPerfil = new PerfilLov();
		this.tfOrg = new ComboBoxOrg(true);
		
		//tipos de relatório possíveis para emissão
		this.tfTipoRelatorio = new RadioGroup();
		tfTipoRelatorio.setText("Tipo de Relatório");
		// Each option's value is a report file name rather than a code, so selecting an option
		// directly chooses the .jasper file.
		tfTipoRelatorio.setItens("DRE - Convencional,relDrePlanoContaCentroCusto.jasper;" +
								 "DRE - Comparativo Trimestral,relDrePlanoContaComparativoTrimestral.jasper;" +
								 "DRE - Detalhar Encargos/Descontos,relDrePlanoContaEncargosDescontos.jasper;"
								 );
		
		tfCentroCusto.setPreferredSize( 300, 23);
		tfPlanoConta.setPreferredSize(400, 23);
		tfPerfil.setPreferredSize( 300);
		
		final Panel panel = new Panel();
		
		// Each row pairs a label placed with label() and an input from column 1 onward on the same
		// line(n).
		panel.add(new Label("Data Pagamento de:"), label().line(1));
		panel.add(tfPagamentoInicio, grid().col(1).line(1).west());
		panel.add(new Label("Até:"), label().line(1).col(2));
		panel.add(tfPagamentoFim, grid().col(3).line(1).west());
	    
	    panel.add(new Label("Perfil:"), label().line(3));
	    panel.add(tfPerfil, grid().col(1).line(3).width(4).fill());
		
	    panel.add(new Label("Centro de Custo:"), label().line(4));
	    panel.add(tfCentroCusto, grid().col(1).line(4).width(4).fill());
	    
	    panel.add(new Label("Plano de Conta:"), label().line(5));		    
	    panel.add(tfPlanoConta, grid().col(1).line(5).width(4).fill());
	    
	    panel.add(new Label("Organização:"), label().line(6));		    
	    panel.add(tfOrg, grid().col(1).line(6).width(4).fill());

	    tfNivel.setPreferredSize(new Dimension(50, 23));
	    panel.add(new Label("Nivel de Detalhamento:"), label().line(8));
	    panel.add(tfNivel, grid().col(1).line(8).width(4).west());
	    
	    tfSituacao.setPreferredSize(new Dimension(150, 23));
	    panel.add(new Label("Situação:"), label().line(9));
	    panel.add(tfSituacao, grid().col(1).line(9).width(4).west());
	    
	    // Row 30 is higher than every filter row above, so the report-type group sits below all of
	    // them.
	    panel.add(tfTipoRelatorio, grid().col(1).line(30).width(3).fill());
	                	    				
		//add o panel ao painel principal
		panelCenter.add(panel, grid().margin(10));

	}

	/**
	 * Collects the filters into the map the report receives: each filter that is set adds its P_
	 * keys (dates through formatDataRelatorio, ids and indexes through toString()) and a text
	 * fragment, and the fragments are joined into P_PARAMETROS.
	 */
	public Map<String, Object> getParametrosExtras() {
		Map<String, Object> extras = new HashMap<String, Object>();
		String parVencimento = "";
		// A range counts if either end is set; the text starts with "Vencimentos de " and each
		// present end is appended, so with only the end set it reads "Vencimentos de  até <end>",
		// and with only the start it has no até part.
		if(this.tfVencimentoInicio.getValue()!=null|| this.tfVencimentoFim.getValue()!=null){
			parVencimento="Vencimentos de ";
			if(this.tfVencimentoInicio.getValue()!=null){
				extras.put("P_VENCIMENTO_INICIO", formatDataRelatorio(this.tfVencimentoInicio.getValue()));
				parVencimento = parVencimento + DateUtil.getDataDDMMYYYY(this.tfVencimentoInicio.getValue());
			}
			if(this.tfVencimentoFim.getValue()!=null){
				extras.put("P_VENCIMENTO_FIM", formatDataRelatorio(this.tfVencimentoFim.getValue()));
				parVencimento = parVencimento + " até "+ DateUtil.getDataDDMMYYYY(this.tfVencimentoFim.getValue());
			}
		}
		String parPagamento = "";
		// Same pattern as the due dates, producing the P_PAGAMENTO_ keys and a "Pagamentos de"
		// fragment.
		if(this.tfPagamentoInicio.getValue()!=null || this.tfPagamentoFim.getValue()!=null){
			parPagamento="Pagamentos de ";
			if(this.tfPagamentoInicio.getValue()!=null){
				extras.put("P_PAGAMENTO_INICIO", formatDataRelatorio(this.tfPagamentoInicio.getValue()));
				parPagamento = parPagamento + DateUtil.getDataDDMMYYYY(this.tfPagamentoInicio.getValue());
			}
			if(this.tfPagamentoFim.getValue()!=null){
				extras.put("P_PAGAMENTO_FIM", formatDataRelatorio(this.tfPagamentoFim.getValue()));
				parPagamento = parPagamento + " até "+ DateUtil.getDataDDMMYYYY(this.tfPagamentoFim.getValue());
			}
		}
		
		String parCompetencia = "";
		// Same pattern again for the competence period and the P_COMPETENCIA_ keys.
		if(this.tfCompetenciaInicio.getValue()!=null || this.tfCompetenciaFim.getValue()!=null){
			parCompetencia="Competência de ";
			if(this.tfCompetenciaInicio.getValue()!=null){
				extras.put("P_COMPETENCIA_INICIO", formatDataRelatorio(this.tfCompetenciaInicio.getValue()));
				parCompetencia = parCompetencia + DateUtil.getDataDDMMYYYY(this.tfCompetenciaInicio.getValue());
			}
			if(this.tfCompetenciaFim.getValue()!=null){
				extras.put("P_COMPETENCIA_FIM", formatDataRelatorio(this.tfCompetenciaFim.getValue()));
				parCompetencia = parCompetencia + " até "+ DateUtil.getDataDDMMYYYY(this.tfCompetenciaFim.getValue());
			}
		}
		
		String parPerfil = "";
		if(this.tfPerfil.getObject()!=null){
			// The id is sent as a string; the summary shows it as id - nome.
			extras.put("P_ID_PERFIL", this.tfPerfil.getObject().getIdPerfil().toString());
			parPerfil = " Perfil: " + this.tfPerfil.getObject().getIdPerfil() + " - " + this.tfPerfil.getObject().getNome();
		}
		
		String parCentroCusto = "";
		if(this.tfCentroCusto.getObject()!=null){
			// Both the id and the indice are sent; the summary reads "Centro de Custo: id -
			// descricao (codigo)".
			extras.put("P_ID_CENTRO_CUSTO", this.tfCentroCusto.getObject().getIdCentroCusto().toString());						
			extras.put("P_INDICE_CENTRO_CUSTO", this.tfCentroCusto.getObject().getIndice().toString());
			parCentroCusto = " Centro de Custo: " + 
                this.tfCentroCusto.getObject().getIdCentroCusto() + " - " +
                this.tfCentroCusto.getObject().getDescricao() + " ("  +
                this.tfCentroCusto.getObject().getCodigo() + ") ";
		}
		
		String parPlanoConta = "";
		if(this.tfPlanoConta.getObject()!=null){
			// Same shape as the cost center: id and indice as strings, summary as id - descricao
			// (codigo).
			extras.put("P_ID_PLANO_CONTA", this.tfPlanoConta.getObject().getIdPlanoConta().toString());						
			extras.put("P_INDICE_PLANO_CONTA", this.tfPlanoConta.getObject().getIndice().toString());
			parPlanoConta = " Plano de Conta: " + 
                this.tfPlanoConta.getObject().getIdPlanoConta() + " - " +
                this.tfPlanoConta.getObject().getDescricao() + " ("  +
                this.tfPlanoConta.getObject().getCodigo() + ") ";
		}
		
		String parOrganizacao = "";
		if (this.tfOrg.getObject() != null) {
			// The organization comes from the combo on this form, and only its id and descricao
			// are used.
			extras.put("P_ID_ORGANIZACAO", this.tfOrg.getObject().getId_org().toString());
			parOrganizacao = " Organização: " + this.tfOrg.getObject().getDescricao();
		}
		
		String parSituacao = "";
		if (!this.tfSituacao.getValue().trim().isEmpty()) {
			extras.put("P_SITUACAO", this.tfSituacao.getValue());
			parSituacao = " Situação: " + this.tfSituacao.getValue();
		}
		
		// Non-empty fragments are joined in a fixed order that puts perfil last although it is
		// read earlier, each followed by " | ", so the summary ends with " | " whenever any filter
		// is set and is empty when none is.
		String parametros = (!parVencimento.equals("") ? parVencimento + " | " : "") +
							(!parPagamento.equals("") ? parPagamento + " | " : "") +
							(!parCompetencia.equals("") ? parCompetencia + " | " : "") +
							(!parCentroCusto.equals("" ) ? parCentroCusto + " | " : "") +
							(!parPlanoConta.equals("") ? parPlanoConta + " | " : "") +
							(!parOrganizacao.equals("") ? parOrganizacao + " | " : "") +
							(!parSituacao.equals("") ? parSituacao + " | " : "") +
							(!parPerfil.equals("") ? parPerfil + " | " : "");
		
		extras.put("P_PARAMETROS", parametros);
		// Level and detail flag are added whatever the other filters hold.
		extras.put("P_NIVEL", this.tfNivel.getValue().toString());
		extras.put("P_DETALHAR_CENTROS", this.tfDetalharCentros.getValue().toString());
		
		return extras;
	}

	@Override
	protected boolean validaCampos(){
		
		// Each flag is true when its range is incomplete (both ends empty or only one set), so the
		// check below fails only when no range has both ends. E.g. payment start and end both set:
		// validaPagamento is false, the condition is false and true is returned; payment start
		// alone: all three flags are true, so the message shows and false is returned.
		boolean validaVencimento = (this.tfVencimentoInicio.getValue() == null && this.tfVencimentoFim.getValue() == null) ||
										(this.tfVencimentoInicio.getValue() != null && this.tfVencimentoFim.getValue() == null) ||
										(this.tfVencimentoInicio.getValue() == null && this.tfVencimentoFim.getValue() != null);
		
		boolean validaPagamento = (this.tfPagamentoInicio.getValue() == null && this.tfPagamentoFim.getValue() == null) ||
									(this.tfPagamentoInicio.getValue() != null && this.tfPagamentoFim.getValue() == null) ||
									(this.tfPagamentoInicio.getValue() == null && this.tfPagamentoFim.getValue() != null);
		
		boolean validaCompetencia = (this.tfCompetenciaInicio.getValue() == null && this.tfCompetenciaFim.getValue() == null) ||
									(this.tfCompetenciaInicio.getValue() != null && this.tfCompetenciaFim.getValue() == null)  ||
									(this.tfCompetenciaInicio.getValue() == null && this.tfCompetenciaFim.getValue() != null);
		
		if (validaVencimento && validaPagamento && validaCompetencia) {
			MessagesDialog.informMessage(this, "Informe ao menos um intervalo de datas seja de vencimento, pagamento ou competência");
			return false;
		}
		
		return true;
	}

}
