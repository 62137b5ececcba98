package base.gui.pesquisa;

import base.gui.Botao;
import base.gui.cadastros.AbstractFrameCadastro;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * Search dialog of a kind of record (getClasse), titled getTitulo. Its search line and table are
 * those of framePesquisa, a FramePesquisa whose query (getQuery, getWhere, getFieldsSearch...),
 * columns, renderers and validation are the dialog's. Buscar runs the dialog's pesquisar();
 * Selecionar (or a double click) hands the chosen row, or the chosen rows with
 * setMultipleSelection(true), to its IResultConsulta - the one given, or else the owner when it
 * is one - and closes.
 */
public abstract class FramePesquisaDialog extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	protected FramePesquisa framePesquisa;

	protected IResultConsulta resultConsulta;

	protected boolean multipleSelection;

	protected Object selectedObject;

	protected ArrayList selectedArray;

	protected Botao btSelecionar;

	public FramePesquisaDialog(Window owner, boolean modal) {
		this(owner, modal, owner instanceof IResultConsulta ? (IResultConsulta) owner : null);
	}

	public FramePesquisaDialog(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal);
		this.resultConsulta = resultConsulta;
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				if (isConsultarDefault())
					pesquisar();
			}
		});
		if (isPesquisarDefault())
			pesquisar();
	}

	public FramePesquisaDialog(Window owner, boolean modal, IResultConsulta resultConsulta, boolean multipleSelection) {
		this(owner, modal, resultConsulta);
		setMultipleSelection(multipleSelection);
	}

	/**
	 * Builds framePesquisa, places its search line and table in the dialog, adds Selecionar, then
	 * initLayout(); the dialog's initComponents is left to its own constructors.
	 */
	@Override
	public void onInit() {
		initManagers();
		framePesquisa = new FramePesquisa(this, false) {
			private static final long serialVersionUID = 1L;

			@Override
			public ArrayList<CellConfig> getColumnsConfig() {
				return FramePesquisaDialog.this.getColumnsConfig();
			}

			@Override
			protected String getQuery() {
				return FramePesquisaDialog.this.getQuery();
			}

			@Override
			protected String getWhere() {
				return FramePesquisaDialog.this.getWhere();
			}

			@Override
			protected Integer getLimit() {
				return FramePesquisaDialog.this.getLimit();
			}

			@Override
			protected Class getClasse() {
				return FramePesquisaDialog.this.getClasse();
			}

			@Override
			protected String[] getFieldsSearch() {
				return FramePesquisaDialog.this.getFieldsSearch();
			}

			@Override
			protected String getOrderByDefault() {
				return FramePesquisaDialog.this.getOrderByDefault();
			}

			@Override
			protected String getGroupByDefault() {
				return FramePesquisaDialog.this.getGroupByDefault();
			}

			@Override
			protected Dimension getTablePreferedSize() {
				return FramePesquisaDialog.this.getTablePreferedSize();
			}

			@Override
			protected boolean validaCampos() {
				return FramePesquisaDialog.this.validaCampos();
			}

			@Override
			public void updateRenderers() {
				FramePesquisaDialog.this.updateRenderers();
			}
		};
		unbindActionListenersFromButtom(framePesquisa.getBtBuscar());
		framePesquisa.getBtBuscar().addActionListener(e -> pesquisar());
		for (ActionListener l : framePesquisa.getTfSearch().getActionListeners())
			framePesquisa.getTfSearch().removeActionListener(l);
		framePesquisa.getTfSearch().addActionListener(e -> pesquisar());
		panelCenter.add(framePesquisa.getPanelCenter(), grid().both().expandAll());

		initTelaInfo(getTitulo(), "Informe o texto da pesquisa e selecione o registro...", null);
		btSelecionar = new Botao(this, "Selecionar", null, 'S', null);
		btSelecionar.addActionListener(e -> selecionar());
		panelSouth.removeAll();
		panelSouth.add(btSelecionar);
		panelSouth.add(btVoltar);
		framePesquisa.getTable().addMouse2Click(() -> selecionar());
		framePesquisa.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		updateRenderers();
		addActionsTable();
		initLayout();
	}

	@Override
	public void changeState(boolean state) {
	}

	/**
	 * The dialog's own components, once the search line and the table exist.
	 */
	public void initLayout() {
	}

	/**
	 * Further actions on the table's rows.
	 */
	protected void addActionsTable() {
	}

	protected abstract String getTitulo();

	public ArrayList<CellConfig> getColumnsConfig() {
		return new ArrayList<CellConfig>(0);
	}

	protected String getQuery() {
		return null;
	}

	protected String getWhere() {
		return null;
	}

	protected Integer getLimit() {
		return null;
	}

	protected Class getClasse() {
		return null;
	}

	protected String[] getFieldsSearch() {
		return new String[0];
	}

	/** The order by of the search, "" for none: the screens append it to their own SQL. */
	protected String getOrderByDefault() {
		return "";
	}

	protected String getGroupByDefault() {
		return "";
	}

	protected Dimension getTablePreferedSize() {
		return new Dimension(700, 350);
	}

	public void updateRenderers() {
	}

	/**
	 * Sets the renderer of the column with that title, when the table has it.
	 */
	public void addRendererColumn(String coluna, TableCellRenderer renderer) {
		if (framePesquisa != null)
			framePesquisa.addRendererColumn(coluna, renderer);
	}

	/**
	 * Run the search as soon as the dialog is built.
	 */
	public boolean isPesquisarDefault() {
		return false;
	}

	/**
	 * Run the search when the dialog opens.
	 */
	public boolean isConsultarDefault() {
		return false;
	}

	/**
	 * Runs the search of framePesquisa.
	 */
	public void pesquisar() {
		framePesquisa.pesquisar();
	}

	public FramePesquisa getFramePesquisa() {
		return framePesquisa;
	}

	/**
	 * The table's column of that title; null while the table does not exist or has no such column.
	 */
	public TableColumn getTableColumn(String coluna) {
		if (framePesquisa == null || framePesquisa.getTable() == null)
			return null;
		try {
			return framePesquisa.getTable().getColumn(coluna);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public void setMultipleSelection(boolean multipleSelection) {
		this.multipleSelection = multipleSelection;
		framePesquisa.getTable().setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Hands the chosen row (or rows) on and closes; without a choice, tells the user.
	 */
	protected void selecionar() {
		if (multipleSelection) {
			selectedArray = framePesquisa.getTable().getSelectedItens();
			if (selectedArray == null || selectedArray.isEmpty()) {
				MessagesDialog.informMessage(this, "Selecione um registro.");
				return;
			}
			dispose();
			if (resultConsulta != null)
				resultConsulta.resultConsulta(selectedArray);
		} else {
			selectedObject = framePesquisa.getTable().getOnlySelectedItem();
			if (selectedObject == null) {
				MessagesDialog.informMessage(this, "Selecione um registro.");
				return;
			}
			dispose();
			if (resultConsulta != null)
				resultConsulta.resultConsulta(selectedObject);
		}
	}

	public Object getSelectedObject() {
		return selectedObject;
	}

	public ArrayList getSelectedArray() {
		return selectedArray;
	}
}
