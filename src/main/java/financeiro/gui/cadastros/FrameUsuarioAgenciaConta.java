/*
 * Screen for controlling which bank accounts a user may use. A user is picked through the LOV, and
 * every change of selection runs refreshCampos. refreshCampos mirrors the user's access-to-all
 * flag into the checkbox and, when the flag is off, loads the user's UsuarioAgenciaConta rows into
 * the table. Toggling the checkbox writes the flag onto the selected Usuario object and persists
 * it. Editing one of the four block columns persists that row at once, while insertOrUpdate and
 * actionApagar add or delete links through a search dialog and a Loader. Every change ends in
 * refreshCampos, and the Usuario object held by tfIdUsuario is mutated in place and shared by all
 * of these paths.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.UsuarioLov;
import base.gui.security.GuiSecurity;
import base.persistencia.tables.UsuarioAgenciaConta;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaConta;
import financeiro.manager.AgenciaContaManager;
import financeiro.persistencia.tables.AgenciaConta;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.BooleanCellEditor;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.usuario.agencia.conta")
public class FrameUsuarioAgenciaConta extends FrameCadastroModelo2 {

	private UsuarioLov tfIdUsuario;

	private Check tfFlagAcessoTodasContas;

	private TableBase table;

	public FrameUsuarioAgenciaConta(Window window, boolean modal) {
		super(window, modal);
		// The south panel is rebuilt so that only save, delete and back remain, in that order;
		// initComponents repeats this with the buttons renamed.
		btApagar.setVisible(true);
		btApagar.setEnabled(true);
		panelSouth.removeAll();
		panelSouth.add(btSalvar);
		panelSouth.add(btApagar);
		panelSouth.add(btVoltar);
	}

	public void initComponents() {

		initTelaInfo("Cadastro de Usuário - Liberação de Contas",
				"Selecione um usuário para configurar as contas...", null);

		tfIdUsuario = new UsuarioLov(this);
		tfIdUsuario.setiChangeSelection(new IChangeSelection() {

			public void onChangeSelection() {
				refreshCampos();
			}
		});
		tfIdUsuario.setPreferredSize(500);

		tfFlagAcessoTodasContas = new Check(
				"Permitir acesso a todas as contas.");
		tfFlagAcessoTodasContas.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionFlagAcessoTodasContas();
			}
		});

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		// Column titles double as keys: setValueAt and the getColumn calls below find the block
		// columns by these exact header strings, so a renamed header must be changed in all three
		// places.
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Número", "_numero", 60));
		columns.add(new CellConfig("Conta", "_conta", 200));
		columns.add(new CellConfig("Bloquear Recebimento",
				"bloquearRecebimento", 130, true));
		columns.add(new CellConfig("Bloquear Pagamento", "bloquearPagamento",
				130, true));
		columns.add(new CellConfig("Bloquear Transferência",
				"bloquearTransferencia", 140, true));
		columns.add(new CellConfig("Bloquear Acesso Caixa",
				"bloquearAcessoCaixa", 140, true));
		columns.add(new CellConfig("Cód. Agencia Conta", "idAgenciaConta", 100));
		columns.add(new CellConfig("Cód.", "idUsuarioAgenciaConta", 60));

		// Each edit to a block column is written to the database at once. An update failure is
		// shown to the user, and the cell keeps its previous value.
		table = new TableBase(columns, true) {

			@Override
			public Object getValueAt(int row, int column) {
				// This only delegates, so the displayed values are the raw bean properties.
				return super.getValueAt(row, column);
			}

			@Override
			public void setValueAt(Object aValue, int row, int column) {
				// Each block column follows the same pattern: remember the old value, set the new
				// one on the row bean, update it, and on failure restore the old value and return
				// before super.setValueAt, so the cell does not change.
				if ("Bloquear Recebimento".equals(getColumnName(column))) {
					UsuarioAgenciaConta aux = (UsuarioAgenciaConta) getDados().get(row);
					Integer anterior = aux.getBloquearRecebimento();
					// Integer.valueOf(aValue.toString()) needs a value that prints as a whole
					// number, such as "1"; anything else throws NumberFormatException outside the
					// try, before the update is attempted.
					aux.setBloquearRecebimento(Integer.valueOf(aValue
							.toString()));
					try {
						with().update(aux, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						aux.setBloquearRecebimento(anterior);
						MessagesDialog.showException(FrameUsuarioAgenciaConta.this.window, e);
						return;
					}
				} else if ("Bloquear Pagamento".equals(getColumnName(column))) {
					UsuarioAgenciaConta aux = (UsuarioAgenciaConta) getDados().get(row);
					Integer anterior = aux.getBloquearPagamento();
					aux
							.setBloquearPagamento(Integer.valueOf(aValue
									.toString()));
					try {
						with().update(aux, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						aux.setBloquearPagamento(anterior);
						MessagesDialog.showException(FrameUsuarioAgenciaConta.this.window, e);
						return;
					}
				} else if ("Bloquear Transferência".equals(getColumnName(column))) {
					UsuarioAgenciaConta aux = (UsuarioAgenciaConta) getDados().get(row);
					Integer anterior = aux.getBloquearTransferencia();
					aux.setBloquearTransferencia(Integer.valueOf(aValue
							.toString()));
					try {
						with().update(aux, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						aux.setBloquearTransferencia(anterior);
						MessagesDialog.showException(FrameUsuarioAgenciaConta.this.window, e);
						return;
					}
				} else if ("Bloquear Acesso Caixa".equals(getColumnName(column))) {
					UsuarioAgenciaConta aux = (UsuarioAgenciaConta) getDados().get(row);
					Integer anterior = aux.getBloquearAcessoCaixa();
					aux.setBloquearAcessoCaixa(Integer.valueOf(aValue
							.toString()));
					try {
						with().update(aux, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						aux.setBloquearAcessoCaixa(anterior);
						MessagesDialog.showException(FrameUsuarioAgenciaConta.this.window, e);
						return;
					}
				}

				// Non-block columns skip persistence and reach this line directly.
				super.setValueAt(aValue, row, column);
			}

		};

		table.setAutoresizeOff();
		// Each of the four block columns gets a boolean editor and renderer, so its stored integer
		// is edited through a checkbox-style cell.
		table.getColumn("Bloquear Recebimento").setCellEditor(
				new BooleanCellEditor());
		table.getColumn("Bloquear Recebimento").setCellRenderer(
				new BooleanCellRenderer());

		table.getColumn("Bloquear Pagamento").setCellEditor(
				new BooleanCellEditor());
		table.getColumn("Bloquear Pagamento").setCellRenderer(
				new BooleanCellRenderer());

		table.getColumn("Bloquear Transferência").setCellEditor(
				new BooleanCellEditor());
		table.getColumn("Bloquear Transferência").setCellRenderer(
				new BooleanCellRenderer());
		
		table.getColumn("Bloquear Acesso Caixa").setCellEditor(
				new BooleanCellEditor());
		table.getColumn("Bloquear Acesso Caixa").setCellRenderer(
				new BooleanCellRenderer());

		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(950, 280);

		Panel geral = new Panel();

		geral.add(Label.bold("Usuário: "), label().pos(0, 0));
		geral.add(tfIdUsuario, grid().pos(0, 1).west().fill().expandHorizontal());
		geral.add(tfFlagAcessoTodasContas, grid().pos(1, 1).west());
		geral.add(scroll, grid().pos(2, 0).width(10).fill().expandAll());

		panelCenter.add(geral);

		btApagar.setVisible(true);
		btApagar.setEnabled(true);

		btSalvar.setText("Adicionar Contas");
		btApagar.setText("Remover Contas");

		panelSouth.removeAll();
		panelSouth.add(btSalvar);
		panelSouth.add(btApagar);
		panelSouth.add(btVoltar);

	}

	@Override
	public void changeState(boolean state) {
		super.changeState(state);
		// A null tfIdUsuario means initComponents has not built the components yet, so there is
		// nothing to adjust.
		if (tfIdUsuario == null) {
			return;
		}
		// Whatever super.changeState did, the remove button is forced visible and enabled in every
		// state.
		btApagar.setVisible(true);
		btApagar.setEnabled(true);
	}

	@Override
	public void refreshCampos() {
		// Without a selected user nothing changes, not even the table, which keeps its current
		// rows.
		if (tfIdUsuario.getObject() == null
				|| tfIdUsuario.getObject().getIdUsuario() == null) {
			return;
		} else {
			Usuario usuario = tfIdUsuario.getObject();
			// The checkbox mirrors the flag held on the in-memory Usuario object; it does not
			// re-read it from the database.
			if (Validate
					.eq(usuario.getFlagAcessoTodasContas(), 1)) {
				tfFlagAcessoTodasContas.setValue(1);
			} else {
				tfFlagAcessoTodasContas.setValue(0);
			}
		}
		table.clear();

		try {
			// users with access to every account have no individual entries to list
			if (Validate.eq(tfIdUsuario.getObject().getFlagAcessoTodasContas(),
					1)) {
				return;
			}

			// The query-by-example probe carries only the user id, so the lookup asks for that
			// user's links.
			UsuarioAgenciaConta conta = new UsuarioAgenciaConta();
			conta.setIdUsuario(tfIdUsuario.getObject().getIdUsuario());
			final ArrayList<UsuarioAgenciaConta> contas = with(AgenciaContaManager.class).findByOthersFields(conta, Session.getUsuario());
			// The rows are handed to the table through invokeLater, so the model is updated on the
			// Swing event thread whichever thread ran the query.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					table.setDados(contas);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

	}

	/**
	 * When this runs, the click has already toggled the checkbox, so isSelected gives the new
	 * intended state.
	 */
	private void actionFlagAcessoTodasContas() {
		if (tfIdUsuario.getObject() == null
				|| tfIdUsuario.getObject().getIdUsuario() == null) {
			MessagesDialog.informMessage(this, "Selecione um Usuário");
			return;
		}

		// Example: for a user with flag 0 the click selects the box; on confirmation flag 1 is
		// saved, and refreshCampos then clears the table and stops.
		if (tfFlagAcessoTodasContas.isSelected() == true) {

			if (!MessagesDialog
					.confirmMessage(this, "Confirmação",
							"Deseja permitir que o usuário "
									+ tfIdUsuario.getObject().getNome()
									+ " tenha acesso a todas as contas bancárias?")) {
				// Declining reverts the box and returns before refreshCampos, so the table is left
				// as it was.
				tfFlagAcessoTodasContas.setValue(0);
				return;
			}
			tfFlagAcessoTodasContas.setValue(1);
			try {
				Usuario usuario = tfIdUsuario.getObject();
				usuario.setFlagAcessoTodasContas(tfFlagAcessoTodasContas
						.getValue());
				usuario.setDadosBasicos(Session.getUsuario(), false);
				with().update(usuario, Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
				// On a failed update, the object and the box are both put back to the opposite
				// value, keeping them in step with each other.
				tfIdUsuario.getObject().setFlagAcessoTodasContas(0);
				tfFlagAcessoTodasContas.setValue(0);
				MessagesDialog.showException(window, e);
			}
		} else {
			tfFlagAcessoTodasContas.setValue(0);
			try {
				Usuario usuario = tfIdUsuario.getObject();
				usuario.setFlagAcessoTodasContas(0);
				usuario.setDadosBasicos(Session.getUsuario(), false);
				with().update(usuario, Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
				tfIdUsuario.getObject().setFlagAcessoTodasContas(1);
				tfFlagAcessoTodasContas.setValue(1);
				MessagesDialog.showException(window, e);
			}
		}

		// Reached after both a successful and a failed update, so the table always reflects the
		// flag now on the object.
		refreshCampos();

	}

	/**
	 * Apaga os acessos as contas de determinado usuario selecionado
	 */
	public boolean actionApagar(ActionEvent ae) {

		// This method returns false on every path, including after the loader has started.
		if (tfIdUsuario.getObject() == null
				|| tfIdUsuario.getObject().getIdUsuario() == null) {
			MessagesDialog.informMessage(this, "Selecione um Usuário");
			return false;
		}

		if (Validate.isEmpty(table.getSelectedItens())) {
			MessagesDialog.informMessage(this,
					"Selecione as contas liberadas que deseja remover");
			return false;
		}

		if (!MessagesDialog
				.confirmMessage(this, "Confirmação",
						"Deseja remover as contas bancárias selecionadas do usuário?")) {
			return false;
		}

		ArrayList<UsuarioAgenciaConta> contas = table.getSelectedItens();
		final Usuario usuario = tfIdUsuario.getObject();

		// The Loader calls executaAtividade once for each selected link; a failed delete shows its
		// exception and the loop goes on with the next item.
		Loader loader = new Loader(this, contas) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					UsuarioAgenciaConta liberacao = (UsuarioAgenciaConta) obj;
					with().delete(liberacao, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameUsuarioAgenciaConta.this.window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo liberação...";
			}

			@Override
			public void finish() {
				// The list is reloaded once every item has been processed, so the rows that were
				// deleted disappear.
				refreshCampos();
			}
		};

		loader.execute();

		return false;
	}

	/**
	 * Quando o usuário pressiona o botão [Adicionar Contas], este vai
	 * inicializar a Consulta de contas, e a partir da seleção dos itens ele
	 * cadastra na tabela UsuarioAgenciaConta, em seguida faz um
	 * refresh nos campos do frame
	 */
	public boolean insertOrUpdate() {

		if (tfIdUsuario.getObject() == null
				|| tfIdUsuario.getObject().getIdUsuario() == null) {
			MessagesDialog.informMessage(this, "Selecione um Usuário");
			return false;
		}

		final Usuario usuario = tfIdUsuario.getObject();

		// Users with access to every account have no individual links, so adding is refused
		// instead of creating rows that would never be listed.
		if (Validate.eq(usuario.getFlagAcessoTodasContas(), 1)) {
			MessagesDialog.informMessage(this,
					"Este Usuário já possui acesso a todas as contas");
			return false;
		}

		IResultConsulta ir = new IResultConsulta() {

			public void resultConsulta(Object obj) {
				ArrayList<AgenciaConta> contas = (ArrayList<AgenciaConta>) obj;
				
				if (!MessagesDialog
						.confirmMessage(
								FrameUsuarioAgenciaConta.this,
								"Confirmação",
								"Deseja permitir que o usuário "
										+ usuario.getNome()
										+ " as contas bancárias selecionadas?")) {
					return;
				}
				
				// Each chosen account becomes one link with all four blocks at 0; nothing here
				// checks whether the account is already linked, and an insert failure is only
				// printed while the loop continues.
				for (AgenciaConta conta : contas) {
					UsuarioAgenciaConta uac = new UsuarioAgenciaConta();
					uac.setIdAgenciaConta(conta.getIdAgenciaConta());
					uac.setBloquearPagamento(0);
					uac.setBloquearRecebimento(0);
					uac.setBloquearTransferencia(0);
					uac.setBloquearAcessoCaixa(0);
					uac.setIdUsuario(usuario.getIdUsuario());
					uac.setDadosBasicos(Session.getUsuario(), true);
					try {
						with().insert(uac, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		FrameConsultaConta fc = new FrameConsultaConta(this, true, ir);
		fc.setMultipleSelection(true);
		// The search runs before the dialog is shown, so it opens with its results already listed.
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, fc);

		// This reloads the list after show returns; new links appear only if the callback has
		// already inserted them by then.
		refreshCampos();

		return false;
	}
}
