/*
 * Lets the user pick cash/bank accounts closed within a date range and emits the daily closing
 * report for the selected rows. actionListarCaixas fills tableContas from the closing dates, both
 * at construction with today's date and from the Buscar button. validaCampos requires both dates
 * and a selection. emitirRelatorio builds the parameters from the selected rows and opens the
 * report inside a Loader task. tableContas and the two date fields are the state these steps
 * share, and dataUltimoFechamento is set only by the three-argument constructor.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.reports.AbstractFrameReports;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.CaixaConta;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "relatorio.fechamento.caixa.diario")
public class FrameReportsFechamentoCaixa extends AbstractFrameReports {

	/**
	 * Set only by the three-argument constructor and passed through as P_DATA_ULTIMO_FECHAMENTO;
	 * null when the two-argument constructor is used.
	 */
	Date dataUltimoFechamento;

	//*** parâmetros extras, filtros
	
	/**
	 * Data Fechamento Inicial do Caixa.
	 */
	protected SQLData tfDataFechamentoDe;
	
	/**
	 * Data Fechamento Final do Caixa.
	 */
	protected SQLData tfDataFechamentoAte;
	
	/**
	 * Filled by actionListarCaixas; its selected rows are the ones validated and sent to the
	 * report.
	 */
	protected TableBase tableContas;
		
	protected CaixaConta caixaConta;
	
	/**
	 * Construtor.
	 */
	public FrameReportsFechamentoCaixa(final Window owner,final boolean modal) {
		super(owner, modal);
		
		// Relies on the date fields already existing when super returns; listing right away shows
		// today's closings as soon as the form opens.
		this.tfDataFechamentoDe.setValue(DateUtil.getCurrentDate());
		this.tfDataFechamentoAte.setValue(DateUtil.getCurrentDate());
		
		this.actionListarCaixas();
	}
	
	public FrameReportsFechamentoCaixa(final Window owner,final boolean modal, Date dataUltimoFechamento) {
		super(owner, modal);
		
		this.dataUltimoFechamento = dataUltimoFechamento;
		
		this.tfDataFechamentoDe.setValue(DateUtil.getCurrentDate());
		this.tfDataFechamentoAte.setValue(DateUtil.getCurrentDate());
		
		// Same initial listing as the other constructor, with dataUltimoFechamento already stored.
		this.actionListarCaixas();
	}
	
	public String getJasperReportName() {
		return "relFechamentoCaixaDiario.jasper";
	}
	
	protected void initComponents() {
		
		//inicial componentes
		initTelaInfo("Fechamento de Caixas/Contas diário", "Informe os parâmetros...", null);

		tfDataFechamentoDe = new SQLData();
		tfDataFechamentoDe.setValue(DateUtil.getCurrentDate());
		tfDataFechamentoAte = new SQLData();
		tfDataFechamentoAte.setValue(DateUtil.getCurrentDate());
		
		final Panel panel = new Panel();
		
		// Buscar re-runs the query with whatever dates are currently entered.
		JButton btnBuscar = new JButton("Buscar");
		btnBuscar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionListarCaixas();
			}
		});
		// Each CellConfig gives a header, a CaixaConta property name and a column width.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.","idCaixaConta",35));
		columns.add(new CellConfig("Caixa","_agenciaConta",180));
		columns.add(new CellConfig("Fechamento","dataFechamento",180));
		columns.add(new CellConfig("Banco","_banco",130));

		this.tableContas = new TableBase(columns, true);
		this.tableContas.setAutoresizeOff();
		this.tableContas.isSingleSelection();

		Scroll scroll = new Scroll(this.tableContas);
		scroll.setPreferredSize(600, 300);
		panel.add(scroll, grid().line(0).expandAll());
		
		
		panel.add(new Label("Data de Fechamento de:"), label().line(0).col(0));
		panel.add(tfDataFechamentoDe, grid().col(1).line(0).west());
		
		panel.add(new Label("Data de Fechamento até:"), label().line(0).col(2));
		panel.add(tfDataFechamentoAte, grid().col(3).line(0).west());
		
		panel.add(btnBuscar, grid().col(4).line(0).west());
		
		panel.add(scroll, grid().pos(1, 0).width(3).fill().expandAll().width(5));
		
		//add o panel ao painel principal
		panelCenter.add(panel, grid().margin(10));

	}

	/**
	 * Lista os caixas conforme o período de fechamento informado.
	 */
	private void actionListarCaixas() {
		// Only accounts with status ATIVA or ATIVO are listed, whichever date branch below is
		// taken.
		String where = " ac.status in ('ATIVA','ATIVO') ";
		// The table is cleared before querying, so a failed query leaves it empty. Errors are
		// printed and shown in a dialog.
		this.tableContas.clear();
		
		try {
			
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			CaixaConta cc = new CaixaConta();
			
			// With both dates set, the range goes into the where text. With only one of them, that
			// date is set on the example object. With neither, the current moment is used the same
			// way.
			if (this.tfDataFechamentoDe.getValue() != null && this.tfDataFechamentoAte.getValue() != null) {
				where += " and cc.data_fechamento between '" + this.tfDataFechamentoDe.getSQLDate() + "' and '" + this.tfDataFechamentoAte.getSQLDate() + "' ";
			}else if (this.tfDataFechamentoDe.getValue()!= null) {
				cc.setDataFechamento(new Timestamp(this.tfDataFechamentoDe.getValue().getTime()));
			}else if (this.tfDataFechamentoAte.getValue()!= null) {
				cc.setDataFechamento(new Timestamp(this.tfDataFechamentoAte.getValue().getTime()));
			}else{
				cc.setDataFechamento(new Timestamp(new Date().getTime()));
			}
				
			// Results come newest closing date first, then by name; the current user is passed
			// along with the example object and the where text.
			ArrayList<CaixaConta> caixas = om.findByOthersFields(cc,
					Session.getUsuario(), where, " cc.data_fechamento DESC, ac.nome ", null);

			this.tableContas.setDados(caixas);
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
			
	}
	
	/**
	 * Runs report generation inside a Loader and returns true at once; exceptions are caught,
	 * printed and shown in a dialog inside the task, so they never reach the caller.
	 */
	public boolean emitirRelatorio(final ActionEvent ae) {
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// Parameters are read when the task runs, so they reflect the selection at
					// that moment.
					Map<String, Object> par = getParametrosExtras();
					AbstractFrameCadastro.visualizaRelatorio(FrameReportsFechamentoCaixa.this, par, getJasperReportName());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameReportsFechamentoCaixa.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				// The same progress text is shown for every item.
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}

			@Override
			public void finish() {
			}
		};
		loader.execute();
		return true;
	}
	
	public Map<String,Object> getParametrosExtras() {
		
		Map<String,Object> extras = new HashMap<String,Object>();
		
		ArrayList<CaixaConta> caixas = this.tableContas.getSelectedItens();
		// The ids from StringUtil.commafyIds are wrapped as " ( … ) ", the shape of a SQL IN list.
		String idsCaixas = " ( " + StringUtil.commafyIds(caixas, "idCaixaConta") + " ) ";
		
		extras.put("P_ID_CAIXAS",idsCaixas);
		// Dates go in as the SQLData values themselves, not as formatted strings.
		extras.put("P_DATA_FECHAMENTO_DE",this.tfDataFechamentoDe.getValue());
		extras.put("P_DATA_FECHAMENTO_ATE",this.tfDataFechamentoAte.getValue());
		extras.put("P_DATA_ULTIMO_FECHAMENTO",this.dataUltimoFechamento);
		// The organization comes from the session, not from a form field, and is sent as a string.
		extras.put("P_ID_ORG",Session.getOrganizacao().getIdOrg().toString());
		
		System.out.println(extras);
		
		return extras;
	}

	@Override
	protected boolean validaCampos(){
		// Superclass checks run first, then both dates, then at least one selected row; the first
		// failure shows its message and returns false.
		if(!super.validaCampos()) return false;
		
		if(this.tfDataFechamentoDe.getValue()==null) {
			MessagesDialog.informMessage(this, "Selecione a data de fechamento dos caixas");
			return false;
		}
		
		if(this.tfDataFechamentoAte.getValue()==null) {
			MessagesDialog.informMessage(this, "Selecione a data de fechamento dos caixas");
			return false;
		}
		
		if(Validate.isEmpty(this.tableContas.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione as contas para a emissão do relatório");
			return false;
		}
		
		return true;
	}

}
