/*
 * A dialog listing monthly-fee adjustments, filtered by a status combo, with buttons to create,
 * edit, remove and copy them. The Select button and a double-click hand the chosen row back to the
 * owning window. That window is cast to FrameControleReajusteMensalidade, after which the dialog
 * closes. Every change ends in refreshCampos, which reloads the table from ManagerFacades by
 * status, sorted by description. Removal runs on a Loader that refreshes when done, while create,
 * edit and copy refresh directly.
 */
package financeiro.gui.consultas.reajuste;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.ManagerFacades;
import base.security.Session;

import financeiro.gui.cadastros.reajuste.FrameCadastroReajusteMensalidade;
import financeiro.gui.cadastros.reajuste.FrameControleReajusteMensalidade;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "reajuste.mensalidade.controle.geral")
public class FrameConsultaReajusteMensalidade extends FrameCadastroModelo2 {

	@Component("status")
	private Combo tfStatus;

	private TableBase tbReajustes;
	private Botao btNova;
	private Botao btEditar;
	private Botao btRemover;
	private Botao btCopiar;
	private Botao btSelecionar;

	public FrameConsultaReajusteMensalidade(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		initTelaInfo("Consulta de reajustes de mensalidade", "Gestão de reajustes de mensalidade...",
				"reajuste_mensalidade_48.png");

		btSelecionar = new Botao(this, "Selecionar");
		btSelecionar.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				actionSelecionarReajusteMensalidade();
			}
		});

		// The last argument is a permission key in the same dotted form as the class's @Permissao.
		btNova = new Botao(this, "Novo Reajuste", null, 'N', "reajuste.mensalidade.cadastrar.reajuste");
		btNova.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				actionNovoReajuste();
			}
		});
		
		btEditar = new Botao(this, "Editar", null, 'E', "reajuste.mensalidade.editar.reajuste");
		btEditar.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Edit does nothing without a selected row. actionEditarReajuste also checks for a
				// persisted id.
				if (tbReajustes.getOnlySelectedItem() != null) {
					actionEditarReajuste();
				}
			}
		});

		btRemover = new Botao(this, "Remover", null, 'R', "reajuste.mensalidade.excluir.reajuste");
		btRemover.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				actionRemoverReajuste();
			}
		});
		
		btCopiar = new Botao(this, "Copiar Reajuste", null, 'C', "reajuste.mensalidade.copiar.reajuste");
		btCopiar.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				actionCopiarReajuste();
			}
		});

		tfStatus = new Combo("ATIVO,Reajustes ativos;" + "INATIVO,Reajuste inativos;" + "TODOS,Todos os reajustes;");
		tfStatus.setPreferredSize(200);

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Descrição", "descricao", 300));
		columns.add(new CellConfig("Percentual", "percentual",80));
		columns.add(new CellConfig("Data Início", "dataInicio", 110));
		columns.add(new CellConfig("Status", "status", 80));
		
		tbReajustes = new TableBase(columns, true);
		tbReajustes.setAutoresizeOff();
		// A double-click goes through btSelecionar.doClick(), so it follows exactly the Select
		// button's path.
		tbReajustes.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				btSelecionar.doClick();
			}
		});
		tbReajustes.addCellRenderer("Status", new StatusCellRenderer());

		Scroll scroll = new Scroll(tbReajustes);
		scroll.setPreferredSize(600, 200);

		Panel pbotoes = new Panel();
		pbotoes.add(btNova, grid().pos(0, 0));
		pbotoes.add(btEditar, grid().pos(0, 1));
		pbotoes.add(btRemover, grid().pos(0, 2));
		pbotoes.add(btCopiar, grid().pos(0, 3));
		// An empty filler panel takes the remaining width, keeping the buttons packed to the left.
		pbotoes.add(new Panel(), grid().pos(0, 4).fill().expandAll());

		Panel panel = new Panel();
		panel.add(tfStatus, grid().pos(0, 0).west());

		panel.add(scroll, grid().pos(1, 0).fill().expandAll());
		panel.add(pbotoes, grid().pos(2, 0).fill().expandHorizontal());

		panelCenter.add(panel);
		// Replaces the inherited south buttons with only Select and Back.
		panelSouth.removeAll();

		tfStatus.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires both DESELECTED and SELECTED events, so reacting only
				// to SELECTED reloads once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					actionFiltrarTabelaPreco();
				}
			}
		});

		panelSouth.add(btSelecionar);
		panelSouth.add(btVoltar);
		setResizable(false);
	}

	private void actionFiltrarTabelaPreco() {
		refreshCampos();
	}

	public boolean insertOrUpdate() {
		// não faz nada
		return false;
	}

	protected void actionSelecionarReajusteMensalidade() {
		ReajusteMensalidade t = (ReajusteMensalidade) tbReajustes
				.getOnlySelectedItem();
		// Only a saved adjustment, with a non-null id, can be returned.
		if (t != null && t.getIdReajusteMensalidade() != null) {
			// Requires the owner window to be a FrameControleReajusteMensalidade, or the cast
			// throws ClassCastException.
			FrameControleReajusteMensalidade frame = (FrameControleReajusteMensalidade) window;
			frame.setObjeto((ReajusteMensalidade) tbReajustes
					.getOnlySelectedItem());
			dispose();
		} else {
			MessagesDialog.informMessage(this,
					"Selecione um reajuste de mensalidade");
		}
	}

	/**
	 * Needs a selected row and the user's confirmation before copying.
	 */
	protected void actionCopiarReajuste(){
		ReajusteMensalidade reajuste = (ReajusteMensalidade)tbReajustes.getOnlySelectedItem();
		if(reajuste == null){
			MessagesDialog.informMessage(this, "Selecione um reajuste para fazer a cópia");
			return;
		}
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja criar uma cópia deste reajuste de mensalidade?")){
			return;
		}
		try {
			// The clone is inserted as a new record, and the selected row is left unchanged. A
			// failure is shown, and the list is reloaded either way.
			reajuste = (ReajusteMensalidade)reajuste.clone();
			// A row described as "Anual" is copied as "Cópia de Anual".
			reajuste.setDescricao("Cópia de " + reajuste.getDescricao());
			reajuste.setDadosBasicos(Session.getUsuario(), true);
			with().insert(reajuste,Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		refreshCampos();
	}
	
	protected void actionNovoReajuste() {
		// The form is opened as a modal dialog. refreshCampos then reloads the list so any saved
		// record appears.
		FrameCadastroReajusteMensalidade fctp = new FrameCadastroReajusteMensalidade(this, true);
		new FrameConfig(this, fctp);
		refreshCampos();
	}

	protected void actionEditarReajuste() {
		ReajusteMensalidade t = (ReajusteMensalidade) tbReajustes
				.getOnlySelectedItem();
		if (t != null && t.getIdReajusteMensalidade() != null) {
			FrameCadastroReajusteMensalidade fctp = new FrameCadastroReajusteMensalidade(this, true);
			fctp.setObjeto(t);
			new FrameConfig(this, fctp);
			refreshCampos();
		} else {
			MessagesDialog.informMessage(this,
					"Selecione um reajuste de mensalidade");
		}
	}

	private void actionRemoverReajuste() {
		// Declared final because the Loader's inner class reads it.
		final ReajusteMensalidade t = (ReajusteMensalidade) tbReajustes
				.getOnlySelectedItem();
		if(t == null){
			MessagesDialog.informMessage(this,"Por favor selecione um reajuste de mensalidade");
			return;
		}
		if(!MessagesDialog.confirmMessage(this,"Confirmação","Deseja remover este reajuste de mensalidade?")){
			return;
		}
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
					try {
						// Delete failures are shown against the owner window rather than rethrown,
						// and finish() still refreshes the list.
						FrameConsultaReajusteMensalidade.with().delete(t, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameConsultaReajusteMensalidade.this.window, e);
					}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo tabela...";
			}
			
			@Override
			public void finish(){
				refreshCampos();
			}
		};
		// Cancelling is disabled so the delete cannot be interrupted midway.
		loader.permiteCancelar(false);
		loader.execute();
	}

	@Override
	public void refreshCampos() {
		super.refreshCampos();

		// Returns early while the table has not been built yet.
		if (tbReajustes == null) {
			return;
		}
		tbReajustes.clear();
		ReajusteMensalidade tabelaPreco = new ReajusteMensalidade();
		if (!tfStatus.getValue().equals("TODOS")) {
			tabelaPreco.setStatus(tfStatus.getValue());
		}

		// Fetches the matching rows ordered by rm.descricao for the session user, replacing the
		// table contents cleared above.
		ArrayList<ReajusteMensalidade> dados = ManagerFacades
				.getInstance().finds(tabelaPreco, "rm.descricao",
						Session.getUsuario());
		tbReajustes.setDados(dados);
	}

}
