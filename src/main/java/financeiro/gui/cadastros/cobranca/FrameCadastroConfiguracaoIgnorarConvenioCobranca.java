/*
 * Keeps the list of convênios whose parcelas are left out of the inadimplência consultation
 * screen. The user adds convênios through a multi-select convênio search and removes selected rows
 * after confirming, and each action writes to the database at once. Both actions end by calling
 * listarConvenios to reload the table. listarConvenios uses the table, so initComponents must have
 * built it before the constructor's call.
 */
package financeiro.gui.cadastros.cobranca;

import base.gui.Botao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaConvenio;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.cobranca.ConvenioIgnorarCobranca;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

public class FrameCadastroConfiguracaoIgnorarConvenioCobranca extends FrameCadastroModelo2 {

	/**
	 * Shows ConvenioIgnorarCobranca rows; its selection decides what remover deletes.
	 */
	private TableBase table;

	private Botao btAdd;

	private Botao btRemover;

	public FrameCadastroConfiguracaoIgnorarConvenioCobranca(Window window, boolean modal) {
		super(window, modal);
		listarConvenios();
	}

	@Override
	public void initComponents() {
		initTelaInfo("Ignorar convênios na cobrança", "Convênios para serem ignorados na cobrança...", null);

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 80));
		columns.add(new CellConfig("Convênio", "_convenio", 180));
		columns.add(new CellConfig("Usuário Cadastro", "_usuarioCadastro", 120));
		columns.add(new CellConfig("Cód. Convênio", "idConvenio", 80));

		table = new TableBase(columns, true);
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(400, 200);

		btAdd = new Botao(this, "Adicionar", null, 'A', "configuracao.financeiro.add.convenio.ignorar.controle.inadimplencia");
		btAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionar();
			}
		});

		btRemover = new Botao(this, "Remover", null, 'R', "configuracao.financeiro.remover.convenio.ignorar.controle.inadimplencia");
		btRemover.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remover();
			}
		});

		String msg = "As parcelas que possuírem convênios desta lista, serão ignoradas na tela de consulta de inadimplência.<br><font color='red'>Estas parcelas ainda serão consideradas para alertas de inadimplência ao aluno!</font>";

		Panel geral = new Panel();
		geral.add(Label.exclamation(msg, false), grid().pos(0, 0).fill().width(10).margin(10, 0, 10, 0));
		geral.add(scroll, grid().pos(1, 0).fill().expandAll().width(10));
		geral.add(btAdd, grid().pos(2, 0).west());
		geral.add(btRemover, grid().pos(2, 1).west());
		panelCenter.add(geral);

		// The inherited save button is hidden and detached from its listeners because adds and
		// removals are written immediately, and insertOrUpdate has nothing to save.
		btSalvar.setVisible(false);
		unbindActionListenersFromButtom(btSalvar);
	}

	private void adicionar() {
		// The search result callback turns each chosen Convenio into one new
		// ConvenioIgnorarCobranca and inserts the whole list in a single call.
		FrameConsultaConvenio frame = new FrameConsultaConvenio(this, true, new IResultConsulta() {

			@SuppressWarnings("unchecked")
			@Override
			public void resultConsulta(Object obj) {

				ArrayList<Convenio> convenios = (ArrayList<Convenio>) obj;

				// An empty or null result returns here, so the list is not reloaded in that case.
				if (Validate.isEmpty(convenios)) {
					return;
				} else {
					try {
						ArrayList<ConvenioIgnorarCobranca> inserts = new ArrayList<ConvenioIgnorarCobranca>();

						for (Convenio c : convenios) {

							ConvenioIgnorarCobranca cb = new ConvenioIgnorarCobranca();
							cb.setIdConvenio(c.getIdConvenio());
							// Each new row is stamped with the session user and the session
							// organization's id.
							cb.setDadosBasicos(Session.getUsuario(), true);
							cb.setId_org(Session.getOrganizacao().getIdOrg());

							inserts.add(cb);
						}

						// On failure the exception is printed and shown, but the code still falls
						// through to the reload below.
						with().insert(inserts, Session.getUsuario());

					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(window, e);
					}
				}

				listarConvenios();
			}
		}) {
			// Appends a subquery so the search only offers convênios not already in
			// tb_convenio_ignorar_cobranca.
			@Override
			protected String getWhere() {
				String where = super.getWhere();
				where += " and c.id_convenio not in (select 	x.id_convenio from 	tb_convenio_ignorar_cobranca x where 	x.id_convenio = c.id_convenio )";

				return where;
			}
		};
		// Multiple selection makes the callback receive a list, which is what the cast to
		// ArrayList<Convenio> relies on. The search runs before the frame is shown, so it opens
		// already filled.
		frame.setMultipleSelection(true);
		frame.getFramePesquisa().pesquisar();
		new FrameConfig(this, frame);
	}

	private void remover() {
		// Declared final so the Loader's anonymous class can read it.
		final ArrayList<ConvenioIgnorarCobranca> selecionados = table.getSelectedItens();

		if (selecionados.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione algum registro");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja remover os convênios selecionados?")) {
			return;
		}

		// The deletion runs inside a Loader with cancelling turned off, and finish reloads the
		// list.
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {

				try {

					// All selected rows are deleted in one deleteAll call. Errors are printed and
					// shown against the frame's window.
					FrameCadastroConfiguracaoIgnorarConvenioCobranca.with().deleteAll(selecionados, Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConfiguracaoIgnorarConvenioCobranca.this.window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo...";
			}

			@Override
			public void finish() {
				FrameCadastroConfiguracaoIgnorarConvenioCobranca.this.listarConvenios();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Reloads every stored ConvenioIgnorarCobranca.
	 */
	private void listarConvenios() {
		// The table is cleared first, so a failed query leaves it empty rather than stale. Errors
		// are printed and shown to the user.
		table.clear();

		try {
			ConvenioIgnorarCobranca cb = new ConvenioIgnorarCobranca();
			// The query uses an example object with no fields set, sorted by convênio description.
			ArrayList<ConvenioIgnorarCobranca> convenios = (ArrayList<ConvenioIgnorarCobranca>) with().findByOthersFields(cb, Session.getUsuario(), null, "c.descricao asc", null);

			table.setDados(convenios);

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
	}

	/**
	 * Always returns false, because this screen never saves through the inherited save flow.
	 */
	@Override
	public boolean insertOrUpdate() {
		return false;
	}
}
