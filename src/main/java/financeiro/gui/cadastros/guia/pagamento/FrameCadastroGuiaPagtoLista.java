/*
 * Lists the payment guide types of the session's organization, and serves both as a manager and as
 * a picker for them. refreshCampos fills the table with GuiaPagtoTipo records filtered by
 * organization id and sorted by descricao, and each editing action reloads it afterwards. Nova and
 * Editar (or a double-click on a row) open FrameCadastroGuiaPagtoTipo with the string set through
 * setTipo. Remover deletes a type after a yes/no confirmation. Selecionar stores the chosen row in
 * selectedObject and closes the window, so the caller can read it through getSelectedObject.
 */
package financeiro.gui.cadastros.guia.pagamento;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.ManagerFacades;
import base.security.Session;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM",value = "cadastro.guia.pagamento")
public class FrameCadastroGuiaPagtoLista extends FrameCadastroModelo2 {
	
	private GuiaPagtoTipo selectedObject;
	/**
	 * Passed to every FrameCadastroGuiaPagtoTipo through setTipoGuia; set it with setTipo before
	 * the user opens an editor, or null is passed.
	 */
	private String tipo;
	private TableBase table;
	private Botao btSelecionar,btNova,btEditar,btRemover;

	public FrameCadastroGuiaPagtoLista(Window parent, boolean modal) {
		super(parent, modal);
	}

	public void initComponents() {
		// Info
		initTelaInfo("Guias de Pagamento", "Informe as datas...",
				"guia_pagamento_40.png");

		// Buttons
		btSelecionar = new Botao(this, "Selecionar");
		// Shown when built, so selecionar is reachable from the list.
		btSelecionar.setVisible(true);
		btNova = new Botao(this, "Nova Guia");
		btEditar = new Botao(this, "Editar");
		btRemover = new Botao(this, "Remover");
		// Campos
		panelCenter.setLayout(new GridBagLayout());
		Panel panel = new Panel();

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 10));
		columns.add(new CellConfig("Guia de Pagto", "descricao", 260));
		columns.add(new CellConfig("Status", "status", 40));
		table = new TableBase(columns, true);
		// A double-click on a row behaves like the Editar button.
		table.addMouse2Click(new IChangeSelection() {
			public void onChangeSelection() {
				editarGuia();
			}
		});
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(400, 250);
		panel.add(scroll, grid().line(0).col(0).expandAll().width(5));

		panel.add(btNova, grid().line(1));
		panel.add(btEditar, grid().line(1));
		panel.add(btRemover, grid().line(1));

		btNova.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				novaGuia();
			}
		});
		btEditar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editarGuia();
			}
		});
		btRemover.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerGuia();
			}
		});
		panelCenter.add(panel, grid().both().margin(10));

		// Buttons

		panelSouth.removeAll();
		// The south panel was emptied just above, so Selecionar and Voltar are the only footer
		// buttons left.
		btSelecionar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selecionar();
			}
		});
		panelSouth.add(btSelecionar);
		panelSouth.add(btVoltar);
	}

	protected void removerGuia() {
		// This local tipo hides the String field of the same name; it holds the selected row, or
		// null when nothing is selected, in which case nothing happens.
		GuiaPagtoTipo tipo = (GuiaPagtoTipo) table.getOnlySelectedItem();
		if(tipo != null) {
			if(! MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente remover a tipo de guia selecionado?")) {
				return;
			}
			try {
				// The delete runs as the session user. The list reloads only on success; remote
				// and persistence failures are printed and shown in a dialog instead.
				with().delete(tipo,Session.getUsuario());
				refreshCampos();
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}

	protected void editarGuia() {
		GuiaPagtoTipo tipo = (GuiaPagtoTipo) table.getOnlySelectedItem();
		if(tipo != null) {
			FrameCadastroGuiaPagtoTipo fc =new FrameCadastroGuiaPagtoTipo(this, true);
			// this.tipo is the String field, while the local tipo passed below is the row being
			// edited.
			fc.setTipoGuia(this.tipo);
			fc.setObjeto(tipo);
			// The editor is created modal, and the list reloads after this call so it shows
			// whatever the editor saved.
			new FrameConfig(this, fc);
			refreshCampos();
		}
	}

	protected void novaGuia() {
		FrameCadastroGuiaPagtoTipo fc =new FrameCadastroGuiaPagtoTipo(this, true);
		fc.setTipoGuia(tipo);
		new FrameConfig(this, fc);
		refreshCampos();
	}

	protected void selecionar() {
		// Null when no row is selected; the window closes either way, so callers must check
		// getSelectedObject for null.
		selectedObject = (GuiaPagtoTipo) table.getOnlySelectedItem();
		actionVoltar(null);
	}

	@Override
	public void changeState(boolean state) {
		super.changeState(state);
	}
	
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		// table only exists after initComponents, so any earlier refresh skips the query.
		if(table == null) return;
		// A blank GuiaPagtoTipo that carries only the organization id serves as the search
		// example.
		GuiaPagtoTipo guia = new GuiaPagtoTipo();
		guia.setId_org(Session.getOrganizacao().getId_org());
		ArrayList<GuiaPagtoTipo> dados = ManagerFacades.getInstance().finds(guia," descricao ", Session.getUsuario());
		table.setDados(dados);
	}

	@Override
	public void consultar() {

	}

	public Object newInstanceObject() {
		return new GuiaPagtoTipo();
	}

	public Component getComponentFocusInsertState() {
		return table;
	}

	public Component getComponentFocusNormalState() {
		return table;
	}

	@Override
	protected boolean validaCampos() {
		return super.validaCampos();
	}

	/**
	 * This screen saves nothing itself: populaObjeto yields null and insertOrUpdate reports
	 * success; records are saved from FrameCadastroGuiaPagtoTipo.
	 */
	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	public boolean insertOrUpdate() {
		return true;
	}

	public GuiaPagtoTipo getSelectedObject() {
		return selectedObject;
	}

	public void setSelectedObject(GuiaPagtoTipo selectedObject) {
		this.selectedObject = selectedObject;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}


}
