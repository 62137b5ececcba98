/*
 * Lists the cost centers of the session's organization in a table, filtered by a status combo and
 * a free-text field, and lets the user add, edit, deactivate or reactivate them. The toolbar
 * buttons and a double click open the single-record form or change the status of the selected
 * rows. Each of these actions ends by calling refreshCampos, which builds a where clause from the
 * two filters and reloads the table ordered by cc.indice. A shared static renderer indents each
 * description by its level and shows rows that have sub cost centers in bold. The frame's menu
 * also offers a cost center report.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaCentroCusto;
import financeiro.persistencia.tables.CentroCusto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.query.QueryUtil;

@Permissao(type="FORM", value="centro.custo.controle")
public class FrameCadastroCentroCustoControle extends JAbstractFrameCadastro {

	/**
	 * Every data row is a CentroCusto; the renderer and all actions cast rows back to that type.
	 */
	protected TableBase table;
	
	protected Combo cbStatus;
	protected Botao btAdicionar;
	protected Botao btInativar;
	protected Botao btAtivar;
	protected Botao btEditar;
	protected TextField tfConsultar;
	
	public FrameCadastroCentroCustoControle(Window window, boolean modal){
		super(window, modal);
	}

	public void resultConsulta(Object obj) {
		
		
	}
	
	@SuppressWarnings("rawtypes")
	public void initComponents() {
		
		setPreferredSize(new Dimension(800, 450));
		initTelaInfo("Cadastro de Centro de Custo", 
				"Informe os centros de custos...", 
				"centro_custo_40.png");

		// constrói o painel de dados
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		// The header titles passed to getColumn below must match the titles declared in
		// getColumnsConfig exactly.
		table = new TableBase(getColumnsConfig(), true);
		table.getColumn("Status").setCellRenderer(new StatusCellRenderer());
		// A double click runs the same path as the Editar button.
		table.addMouse2Click(new IChangeSelection(){
			public void onChangeSelection() {
				editar();
			}
		});
		// One renderer instance serves these four columns; Status keeps StatusCellRenderer and
		// Nível keeps the table default.
		ColumnRenderer cr = getColumnRendererCentroCusto();
		table.getColumn("C\u00f3digo").setCellRenderer(cr);
		table.getColumn("Centro de Custo").setCellRenderer(cr);
		table.getColumn("Tipo").setCellRenderer(cr);
		table.getColumn("ID").setCellRenderer(cr);
		// Auto resize is off so the CellConfig widths (150, 400, 80, 80, 70, 70) are kept, and the
		// scroll pane scrolls sideways when they don't fit.
		table.setAutoResizeMode(TableBase.AUTO_RESIZE_OFF);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 4, 0, 4);
		panel2.add(new JLabel("Status: "), gbc);
		cbStatus = new Combo();
		cbStatus.setPreferredSize(100);
		cbStatus.setItens("ATIVO,Ativo;"+
						  "INATIVO,Inativo;"+
						  ",Todos;");
		panel2.add(cbStatus, gbc);
		
		btAdicionar = new Botao(this, "Adicionar", "", 'A', "centro.custo.adicionar");
		panel2.add(btAdicionar, gbc);
		btAdicionar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				adicionar();
			}
		});

		btEditar = new Botao(this, "Editar", "", 'E', "centro.custo.editar");
		panel2.add(btEditar, gbc);
		btEditar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				editar();
			}
		});
		
		btInativar = new Botao(this, "Inativar", "", 'I', "centro.custo.inativar");
		panel2.add(btInativar, gbc);
		btInativar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				inativar();
			}
		});

		btAtivar = new Botao(this, "Ativar", "", 't', "centro.custo.ativar");
		panel2.add(btAtivar, gbc);
		btAtivar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				ativar();
			}
		});
		
		tfConsultar = new TextField();
		tfConsultar.setPlaceHolder("filtre os centros de custo");
		tfConsultar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				refreshCampos();
			}
		});
		// Typing does not query on every keystroke; a reload fires only when the field becomes
		// empty, so clearing the filter brings back the full list without pressing Enter.
		tfConsultar.getDocument().addDocumentListener(new DocumentListener(){
			public void removeUpdate(DocumentEvent e) {
				if(Validate.isNullOrEmpty(tfConsultar.getValue())){
					refreshCampos();
				}
			}
			public void insertUpdate(DocumentEvent e) {
				if(Validate.isNullOrEmpty(tfConsultar.getValue())){
					refreshCampos();
				}
			}
			public void changedUpdate(DocumentEvent e) {
				if(Validate.isNullOrEmpty(tfConsultar.getValue())){
					refreshCampos();
				}
			}
		});
		// The text field gets new constraints that put it at column 6 of row 0, after the label,
		// the combo and the four buttons, with 300 px of extra width.
		gbc = new GridBagConstraints();
		gbc.ipadx = 300;
		gbc.gridy = 0;
		gbc.gridx = 6;
		panel2.add(tfConsultar, gbc);

		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		
		// monta os fields dentro do body
		panelCenter.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5,4,5,4);
		// The filter bar sits on row 0 anchored west, and the table panel below it takes all the
		// remaining space.
		panelCenter.add(panel2, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5,4,5,4);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridy = 1;
		// This listener is attached only after tfConsultar exists and after setItens has run,
		// because refreshCampos reads both filter fields.
		cbStatus.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				refreshCampos();
			}
		});
		panelCenter.add(panel, gbc);
		
		// The standard south button bar is hidden because the actions live in the filter bar.
		panelSouth.setVisible(false);

		// busca nas tabelas os dados já inclusos
		refreshCampos();
	}
	
	protected void consultar(){
		
		FrameConsultaCentroCusto frame = new FrameConsultaCentroCusto(this, true);
		new FrameConfig(this, frame);
	}
	
	/**
	 * Static, so other screens can reuse it; it expects a TableBase whose getDados list holds
	 * CentroCusto objects indexed by the painted row.
	 */
	public static ColumnRenderer getColumnRendererCentroCusto(){
		ColumnRenderer cr = new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

				CentroCusto cc = (CentroCusto)((TableBase)table).getDados().get(row);
				
				String colName = table.getColumnName(column);
				if("Centro de Custo".equals(colName)){
					// Each level adds five spaces, so a level-2 cost center "Vendas" is shown as
					// ten spaces followed by "Vendas".
					int charCount = cc.getNivel();
					String strTab = "";
					for(int i=0; i<charCount; i++){
						strTab += "     ";
					}
					value = strTab + cc.getDescricao();
				}
				
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// The font is reset to plain on every call, so a bold font set for a parent row
				// does not carry over to the next cell painted by the same component.
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				// A null sub-cost-center count is treated as a leaf, so the row stays plain.
				if(cc != null && cc.getNrSubCentrosCusto() != null && cc.getNrSubCentrosCusto() > 0){
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}
				
				return comp;
			}
		};
		return cr;
	}
	
	/**
	 * Each entry is a header title, a property name and a width; the list order is the column
	 * order.
	 */
	public ArrayList<CellConfig> getColumnsConfig(){

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("C\u00f3digo", "codigo", 150));
		columns.add(new CellConfig("Centro de Custo", "descricao", 400));
		columns.add(new CellConfig("Status", "status", 80));
		columns.add(new CellConfig("Tipo", "tipo", 80));
		columns.add(new CellConfig("ID", "idCentroCusto", 70));
		columns.add(new CellConfig("N\u00edvel", "nivel", 70));
		return columns;
	}

	public Object populaObjeto(Object obj) {
		return null;
	}
	
	/**
	 * When a row is selected, the new record's code is prefilled as a child of that row, so parent
	 * "1.2" yields "1.2.". With no selection the form opens blank.
	 */
	public void adicionar(){
		
		FrameCadastroCentroCusto fc = new FrameCadastroCentroCusto(this, true);
		
		CentroCusto ccSelect = (CentroCusto)table.getOnlySelectedItem();
		CentroCusto cc = new CentroCusto();
		if(ccSelect != null){
			cc.setCodigo(ccSelect.getCodigo()+".");
		}
		
		fc.setObjeto(cc);
		GuiSecurity.show(this, fc);
		refreshCampos();
	}
	
	/**
	 * This works only with exactly one selected row. An inactive cost center is refused with a
	 * message before the form opens.
	 */
	public void editar(){
		
		CentroCusto cc = (CentroCusto)table.getOnlySelectedItem();
		if(cc == null) return;
		
		if("INATIVO".equals(cc.getStatus())){
			MessagesDialog.informMessage(this, "N\u00e3o \u00e9 poss\u00edvel editar um centro de custo inativo");
			return;
		}
		
		FrameCadastroCentroCusto fc = new FrameCadastroCentroCusto(this, true);
		fc.setObjeto(cc);
		GuiSecurity.show(this, fc);
		refreshCampos();
	}
	
	/**
	 * Each selected ATIVO row is updated on its own, using the session user; rows that are already
	 * INATIVO are skipped. A failure is shown for that row and the loop goes on to the rest. The
	 * final reload replaces in-memory status changes with what is stored.
	 */
	public void inativar(){
		
		ArrayList<CentroCusto> al = table.getSelectedItens();
		for(CentroCusto cc : al){
			if("ATIVO".equals(cc.getStatus())){
				cc.setStatus("INATIVO");
				try {
					ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
					om.update(cc, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
			}
		}
		
		refreshCampos();
	}
	
	@Override
	protected void sobreEsteRegistro() {
		
		
	}
	
	/**
	 * The report is opened with an empty parameter map.
	 */
	public void emitirRelatorio(){
		Map<String, Object> par = new HashMap<String, Object>();
		
		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, "relCentroCusto.jasper");
	}

	/**
	 * This mirrors inativar: only INATIVO rows are updated, one at a time, and errors are reported
	 * per row.
	 */
	public void ativar(){
		
		ArrayList<CentroCusto> al = table.getSelectedItens();
		for(CentroCusto cc : al){
			if("INATIVO".equals(cc.getStatus())){
				cc.setStatus("ATIVO");
				try {
					ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
					om.update(cc, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
			}
		}
		
		refreshCampos();
	}
	
	public void refreshCampos() {
		// Guards against calls that arrive before initComponents has built the table.
		if(table == null) return;

		table.clear();
		
		try {

			CentroCusto cc = new CentroCusto();
			// The example object limits the search to the logged organization's client.
			cc.setIdCliente(Session.getOrganizacao().getIdCliente());
			
			// Starting from "1=1" lets each filter be appended with " and". With Ativo chosen the
			// clause becomes "1=1 and cc.status = 'ATIVO' ", and the text filter then adds the
			// QueryUtil fragment over descricao, indice and codigo.
			String where = "1=1";
			if(!"".equals(cbStatus.getValue())){
				where += " and cc.status = '"+cbStatus.getValue()+"' ";
			}
			
			if(!Validate.isNullOrEmpty(tfConsultar.getValue())){
				where += QueryUtil.getFieldsToWhereSearch(new String[]{"cc.descricao", "cc.indice", "cc.codigo"}, tfConsultar.getValue());
			}
			
			// Rows are ordered by cc.indice; on failure the table stays empty because it was
			// cleared first.
			ArrayList<CentroCusto> al = with().findByOthersFields(cc, Session.getUsuario(), where, "cc.indice", null);
			table.setDados(al);
			
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
	}

	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		// Builds a Relatórios menu whose single item runs emitirRelatorio.
		return new AbstractMenuPersonalizado(this, getJMenuBar()) {
			public void constructMenu() {
				
				addMenu("Relat\u00f3rios", 'R');
				addMenuItem("Centros de Custo", "centro.custo.relatorio", new IAction(FrameCadastroCentroCustoControle.this, true){
					public void execute(Window window, Object objeto){
						emitirRelatorio();
					}
				});
			}
		};
	}
}
