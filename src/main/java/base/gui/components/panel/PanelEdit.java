package base.gui.components.panel;

import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;
import swa.persistency.manager.ObjectManager;

/**
 * List of the records of getObjectToList() (where getWhereToList, order getOrderToList) with the
 * Adicionar, Editar and Remover buttons: Adicionar and Editar open the record in newFrameCadastro()
 * and list again, Remover deletes the selected records.
 */
public abstract class PanelEdit extends Panel {

	private static final long serialVersionUID = 1L;

	protected Window owner;
	protected TableBase table;
	protected PanelEditButtons panelButtons;

	public PanelEdit(Window owner) {
		this(owner, null);
	}

	public PanelEdit(Window owner, String titulo) {
		this.owner = owner;
		if (titulo != null)
			setText(titulo);
		table = new TableBase(getColumns(), true);
		table.addMouse2Click(() -> editar());
		panelButtons = new PanelEditButtons(owner) {
			private static final long serialVersionUID = 1L;

			@Override
			public void adicionarAction() {
				adicionar();
			}

			@Override
			public void editarAction() {
				editar();
			}

			@Override
			public void removerAction() {
				remover();
			}
		};
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(400, 150);
		add(scroll, grid().pos(0, 0).expand());
		add(panelButtons, grid().pos(1, 0).west());
	}

	/**
	 * The screen of one record; null when the list offers none.
	 */
	public abstract FrameCadastro newFrameCadastro();

	/**
	 * The example record of the list's query; null when there is nothing to list yet.
	 */
	public abstract Base getObjectToList();

	public abstract ArrayList<CellConfig> getColumns();

	public String getWhereToList() {
		return null;
	}

	public String getOrderToList() {
		return null;
	}

	/**
	 * Whether a record may be added or edited now.
	 */
	public boolean validateCadastro() {
		return true;
	}

	public void listar() {
		try {
			// no example record (a parent not saved yet): nothing to list
			Base exemplo = getObjectToList();
			if (exemplo == null) {
				table.setDados(new ArrayList<Base>(0));
				return;
			}
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			table.setDados(om.findByOthersFields(exemplo, Session.getUsuario(), getWhereToList(), getOrderToList(), null));
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}
	}

	public void adicionar() {
		if (!validateCadastro())
			return;
		FrameCadastro fc = newFrameCadastro();
		if (fc == null)
			return;
		new FrameConfig(owner, fc);
		listar();
	}

	public void editar() {
		Object selecionado = table.getOnlySelectedItem();
		if (selecionado == null) {
			MessagesDialog.informMessage(owner, "Selecione um registro para editar.");
			return;
		}
		if (!validateCadastro())
			return;
		FrameCadastro fc = newFrameCadastro();
		if (fc == null)
			return;
		if (fc instanceof AbstractFrameCadastro)
			((AbstractFrameCadastro) fc).setObjeto(selecionado);
		new FrameConfig(owner, fc);
		listar();
	}

	/**
	 * Deletes the selected records, once the user confirms.
	 */
	public void remover() {
		ArrayList dados = table.getSelectedItens();
		if (dados == null || dados.isEmpty()) {
			MessagesDialog.informMessage(owner, "Selecione os registros que deseja remover.");
			return;
		}
		if (!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja realmente remover os registros selecionados?"))
			return;
		try {
			FacadeFactoryLocal.newInstance(ObjectManager.class).deleteAll(dados, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}
		listar();
	}

	public void clear() {
		table.clear();
	}

	public TableBase getTable() {
		return table;
	}

	public PanelEditButtons getPanelButtons() {
		return panelButtons;
	}

	public void hideButtonEditar() {
		panelButtons.getBtEditar().setVisible(false);
	}

	public void hideButtonRemover() {
		panelButtons.getBtRemover().setVisible(false);
	}
}
