/*
 * Screen for editing the current client's accounting-integration parameters. One tab lists
 * chart-of-account entries with result, asset, liability and advance account codes, and the other
 * lists cash boxes and bank accounts with an asset account code. initComponents builds both tables
 * and then calls refreshCampos, which loads the active records for the session's client. Each cell
 * edit is stored at once from the table's setValueAt: the record is inserted on its first edit and
 * updated afterwards. For that reason insertOrUpdate and populaObjeto do nothing and the south
 * panel is hidden.
 */
package financeiro.gui.cadastros.contabil;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.contabil.ContabilParamCaixa;
import financeiro.persistencia.tables.contabil.ContabilParamPlanoConta;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "contabil.integracao.parametrizacao")
public class FrameContabilIntegracaoParametrizacao extends FrameCadastroModelo2 {
	private Tabbed tab;
	private Panel panelContas;
	/**
	 * Holds ContabilParamPlanoConta rows, which are edited in place and persisted by the
	 * overridden setValueAt.
	 */
	private TableBase tableContas;
	
	private Panel panelCaixas;
	private TableBase tableCaixas;
	
	public FrameContabilIntegracaoParametrizacao(Window owner, boolean modal) {
		super(owner, modal);

	}

	public void resultConsulta(Object obj) {
		
	}

	/**
	 * refreshCampos must run last, because it calls setDados on tableContas and tableCaixas, which
	 * stay null until they are created here.
	 */
	public void initComponents() {
		this.initTelaInfo("Contabil - Parametrização de Contas", "Informe as configurações de contas para integração...", "config_45.png");
		
		tab = new Tabbed();
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();

		columns.add(new CellConfig("Código", "_codigo", 40));
		columns.add(new CellConfig("Plano de Conta", "_planoConta", 300));
		columns.add(new CellConfig("Operação", "_operacao", 50));
		
		// Only these four columns pass true as the extra CellConfig argument. Their header texts
		// must match the strings that setValueAt compares.
		columns.add(new CellConfig("C. Resultado", "contaResultado", 120, true));
		columns.add(new CellConfig("C. Ativo", "contaAtivo", 120, true));
		columns.add(new CellConfig("C. Passivo", "contaPassivo", 120, true));
		columns.add(new CellConfig("C. Adiantamento", "contaAdiantamento", 120, true));
		
		tableContas = new TableBase(columns, true) {
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				// A null value is dropped without touching the row or the database.
				if(aValue == null)
					return;
				
				ContabilParamPlanoConta pc = (ContabilParamPlanoConta) tableContas.getRowValue(row);
				if(pc == null)
					return;
				
				// The column is found by its header text. If a header above is renamed, that
				// column's value never reaches the row object, but the record is still saved
				// below.
				String colName = tableContas.getColumnName(column);
				
				if("C. Resultado".equals(colName)){
					pc.setContaResultado(String.valueOf(aValue));
				}
				else if("C. Ativo".equals(colName)){
					pc.setContaAtivo(String.valueOf(aValue));
				}
				else if("C. Passivo".equals(colName)){
					pc.setContaPassivo(String.valueOf(aValue));
				}
				else if("C. Adiantamento".equals(colName)){
					pc.setContaAdiantamento(String.valueOf(aValue));
				}
				
				try{
					// A null id means the record has never been stored. The chart link is copied
					// from _idPlanoConta, basic data is set with the insert flag, and the returned
					// id is copied back so the next edit on this row takes the update branch.
					if(pc.getIdContabilParamPlanoConta() == null){
						pc.setIdPlanoConta(pc.get_idPlanoConta());
						pc.setDadosBasicos(Session.getUsuario(), true);
						ContabilParamPlanoConta pcUpdated = FrameContabilIntegracaoParametrizacao.with().insert(pc, Session.getUsuario());
						pc.setIdContabilParamPlanoConta(pcUpdated.getIdContabilParamPlanoConta());
					}
					else{
						pc.setDadosBasicos(Session.getUsuario(), false);
						ContabilParamPlanoConta pcUpdated =  FrameContabilIntegracaoParametrizacao.with().update(pc, Session.getUsuario());
						pc.setIdContabilParamPlanoConta(pcUpdated.getIdContabilParamPlanoConta());
					}
				}
				catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoParametrizacao.this, e);
				}
			}
			
			@Override
			public boolean isCellEditable(int row, int column) {
				String columnName = tableContas.getColumnName(column);
				ContabilParamPlanoConta pc = (ContabilParamPlanoConta) tableContas.getRowValue(row);

				if(pc == null)
					return false;
				
				// Rows whose account type is PlanoConta.SINTETICA are locked. Every other row
				// falls back to TableBase's own rule for the column.
				if(PlanoConta.SINTETICA.equals(pc.get_tipoConta()))
					return false;
				
				return super.isCellEditable(row, column);
			}
		};
		
		// Shared by the Código, Plano de Conta and Operação columns. It draws cells in 12pt
		// SansSerif, switches to bold when the entry has sub-plans, and indents the Plano de Conta
		// name by its depth.
		ColumnRenderer cr = new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				String colName = table.getColumnName(column);
				ContabilParamPlanoConta pc = (ContabilParamPlanoConta) ((TableBase)table).getDados().get(row);
				
				if("Plano de Conta".equals(colName)){
					// A new borderless TextField is built on every paint, so its background has to
					// follow the selection state by hand.
					TextField text = new TextField();
					text.setBorder(null);
					if(isSelected){
						text.setBackground(table.getSelectionBackground());
					}else{
						text.setBackground(table.getBackground());
					}
					
					// Depth is the number of dots in the code, and each dot adds five spaces. For
					// example, code 1.2.3 has two dots and gets ten leading spaces.
					int charCount = pc.get_codigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for(int i=0; i<charCount; i++){
						strTab += "     ";
					}
					
					text.setFont(new Font("SansSerif", Font.PLAIN, 12));
					
					// Bold marks rows whose _nrSubPlanos is above zero. A null or zero count keeps
					// the plain font set just before.
					if(pc != null && pc.get_nrSubPlanos()!=null && pc.get_nrSubPlanos() > 0){
						text.setFont(new Font("SansSerif", Font.BOLD, 12));
					}
					
					text.setValue(strTab+pc.get_planoConta());
					
					return text;
				}
				else{
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					
					comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
					
					if(pc != null && pc.get_nrSubPlanos()!=null && pc.get_nrSubPlanos() > 0){
						comp.setFont(new Font("SansSerif", Font.BOLD, 12));
					}
					
					return comp;
				}
			}
		};
		
		//Seta o renderer customizado para que os nodos pais sejam exibidos em negrito
		tableContas.getColumn("Código").setCellRenderer(cr);
		tableContas.getColumn("Plano de Conta").setCellRenderer(cr);
		tableContas.getColumn("Operação").setCellRenderer(cr);
 
		
		panelContas = new Panel();
		Scroll scroll = new Scroll(tableContas);
		scroll.setPreferredSize(new Dimension(900,600));
		panelContas.add(scroll, grid().pos(0,0).expandAll());
		
		// Agencia Caixas
		columns = new ArrayList<CellConfig>();

		columns.add(new CellConfig("Caixa/Conta", "_conta", 300));
		columns.add(new CellConfig("C. Ativo", "contaAtivo", 100, true));
		
		tableCaixas = new TableBase(columns, true){
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				if(aValue == null)
					return;
				
				ContabilParamCaixa cc = (ContabilParamCaixa) tableCaixas.getRowValue(row);
				if(cc == null)
					return;

				
				String colName = tableCaixas.getColumnName(column);
				
				// Only C. Ativo is copied into the row. The save below runs for any non-null edit.
				if("C. Ativo".equals(colName)){
					cc.setContaAtivo(String.valueOf(aValue));
				}

				
				try{
					// Same insert-then-update pattern as tableContas, keyed on
					// idContabilParamCaixa and linking the record to _idAgenciaConta on its first
					// save.
					if(cc.getIdContabilParamCaixa() == null){
						cc.setIdAgenciaConta(cc.get_idAgenciaConta());
						cc.setDadosBasicos(Session.getUsuario(), true);
						ContabilParamCaixa pcUpdated = FrameContabilIntegracaoParametrizacao.with().insert(cc, Session.getUsuario());
						cc.setIdContabilParamCaixa(pcUpdated.getIdContabilParamCaixa());
					}
					else{
						cc.setDadosBasicos(Session.getUsuario(), false);
						ContabilParamCaixa pcUpdated = FrameContabilIntegracaoParametrizacao.with().update(cc, Session.getUsuario());
						cc.setIdContabilParamCaixa(pcUpdated.getIdContabilParamCaixa());
					}
				}
				catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoParametrizacao.this, e);
				}
			}
			
			@Override
			public boolean isCellEditable(int row, int column) {
				String columnName = tableCaixas.getColumnName(column);
				
				// C. Ativo is editable on every row, with no check on the row object. Other
				// columns defer to TableBase.
				if("C. Ativo".equals(columnName))
					return true;
				
				return super.isCellEditable(row, column);
			}

		};
		
		panelCaixas = new Panel();
		Scroll scroll2 = new Scroll(tableCaixas);
		scroll2.setPreferredSize(new Dimension(400,300));
		panelCaixas.add(scroll2, grid().pos(0,0).expandAll());
		
		tab.addTab("Configuração de planos de conta", panelContas);
		tab.addTab("Configuração dos caixas/contas bancárias", panelCaixas);
		
		panelCenter.setLayout(new GridBagLayout());
		
		panelCenter.add(tab, grid().pos(0,0).expandAll());
		
		// Hidden, since changes are saved cell by cell in setValueAt.
		panelSouth.setVisible(false);
		
		refreshCampos();
	}
	
	/**
	 * Builds a standalone renderer for tables whose rows are PlanoConta objects. Cells get 12pt
	 * SansSerif, in bold when the row's type is PlanoConta.SINTETICA. The cast throws
	 * ClassCastException if the table holds another row type.
	 */
	public static ColumnRenderer getColumnRendererPlanoConta() {
		ColumnRenderer cr = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				PlanoConta pc = (PlanoConta) ((TableBase)table).getDados().get(row);

				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));

				if(pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta())){
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}

				return comp;
			}
		};

		return cr;
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	protected void sobreEsteRegistro() {
		
	}

	/**
	 * Always returns false, because storage is handled per cell by the tables.
	 */
	public boolean insertOrUpdate() {
		return false;
	}
	
	@Override
	public void refreshCampos() {
		listarPlanosConta();
        listarCaixas();
	}
	
	private void listarPlanosConta() {
		// Client id and ATIVO status are set on an otherwise empty entity. That entity is passed
		// to findByOthersFields as the filter, with pc.indice as the ordering argument.
		ContabilParamPlanoConta pc = new ContabilParamPlanoConta();
		
		pc.set_idCliente(Session.getOrganizacao().getIdCliente());
		pc.set_status("ATIVO");

		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList al = om.findByOthersFields(pc,Session.getUsuario(), "", "pc.indice", null);

			tableContas.setDados(al);
		} catch(RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch(GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	public void listarCaixas() {
		// Same query pattern as listarPlanosConta, for ContabilParamCaixa and ordered by ac.nome.
		// Being public, it can reload the caixas tab on its own.
		ContabilParamCaixa cc = new ContabilParamCaixa();

		cc.set_idCliente(Session.getOrganizacao().getIdCliente());
		cc.set_status("ATIVO");

		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList al = om.findByOthersFields(cc, Session.getUsuario(), "", " ac.nome ", null);

			tableCaixas.setDados(al);
		} catch(RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch(GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
}
