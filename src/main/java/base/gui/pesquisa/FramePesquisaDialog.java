package base.gui.pesquisa;

import base.gui.Botao;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * Search dialog of a kind of record (getClasse), titled getTitulo: Selecionar (or a double
 * click) hands the chosen row, or the chosen rows with setMultipleSelection(true), to its
 * IResultConsulta - the one given, or else the owner when it is one - and closes.
 */
public abstract class FramePesquisaDialog extends FramePesquisa {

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
		if (isPesquisarDefault())
			pesquisar();
	}

	public FramePesquisaDialog(Window owner, boolean modal, IResultConsulta resultConsulta, boolean multipleSelection) {
		this(owner, modal, resultConsulta);
		setMultipleSelection(multipleSelection);
	}

	/**
	 * Builds the search line, the table and the Selecionar button, then initLayout(); the
	 * dialog's initComponents is left to its own constructors.
	 */
	@Override
	public void onInit() {
		initManagers();
		super.initComponents();
		framePesquisa = this;
		initTelaInfo(getTitulo(), "Informe o texto da pesquisa e selecione o registro...", null);
		btSelecionar = new Botao(this, "Selecionar", null, 'S', null);
		btSelecionar.addActionListener(e -> selecionar());
		panelSouth.add(btSelecionar, 0);
		table.addMouse2Click(() -> selecionar());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addActionsTable();
		initLayout();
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

	/**
	 * Run the search as soon as the dialog is built.
	 */
	public boolean isPesquisarDefault() {
		return false;
	}

	public FramePesquisa getFramePesquisa() {
		return framePesquisa;
	}

	public TableColumn getTableColumn(String coluna) {
		return table.getColumn(coluna);
	}

	public void setMultipleSelection(boolean multipleSelection) {
		this.multipleSelection = multipleSelection;
		table.setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Hands the chosen row (or rows) on and closes; without a choice, tells the user.
	 */
	protected void selecionar() {
		if (multipleSelection) {
			selectedArray = table.getSelectedItens();
			if (selectedArray == null || selectedArray.isEmpty()) {
				MessagesDialog.informMessage(this, "Selecione um registro.");
				return;
			}
			dispose();
			if (resultConsulta != null)
				resultConsulta.resultConsulta(selectedArray);
		} else {
			selectedObject = table.getOnlySelectedItem();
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
