/*
 * Lists the collection companies returned for the logged-in user and lets the user write one
 * percentage to all selected rows at once. The percentage can be the fee, the discount limit or
 * the charges limit. Each of the three buttons calls alterarValores with a fixed option string.
 * That method validates the input, sets the value on the selected objects, saves them in a
 * background Loader and reloads the table when the Loader finishes. The generic save button is
 * hidden and insertOrUpdate returns false, so writes go only through these buttons.
 */
package financeiro.gui.consultas;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.cobranca.EmpresaCobrancaManager;
import financeiro.persistencia.tables.EmpresaCobranca;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.empresa.cobranca.config.limite")
public class FrameCadastroEmpresaCobrancaConfiguracaoLimite extends FrameCadastroModelo2 {

	private TableBase table;
	private Botao btHonorarios;
	private Botao btEncargos;
	private Botao btDescontos;

	public FrameCadastroEmpresaCobrancaConfiguracaoLimite(Window window, boolean modal) {
		super(window, modal);
		// listarEmpresas uses the table built in initComponents, so initComponents must already
		// have run by the time this call is made.
		listarEmpresas();
	}

	@Override
	public void initComponents() {

		initTelaInfo("Limite de Encargos e Descontos por Empresa de Cobrança", "Informe os valores...", null);

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Empresa", "_empresa", 270));
		columns.add(new CellConfig("Honorários (%)", "valorHonorario", 105));
		columns.add(new CellConfig("Limite Encargos (%)", "limiteEncargos", 130));
		columns.add(new CellConfig("Limite Descontos (%)", "limiteDescontos", 130));
		columns.add(new CellConfig("Status", "status", 60));
		columns.add(new CellConfig("Cód.", "idEmpresaCobranca", 50));

		table = new TableBase(columns, true);
		table.setAutoresizeOff();
		// The renderer is looked up by header text, so it must match the "Status" header declared
		// above.
		table.addCellRenderer("Status", new StatusCellRenderer());

		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(790, 300);

		btHonorarios = new Botao(this, "Informar Honorários");
		btHonorarios.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				alterarHonorarios();
			}
		});

		btDescontos = new Botao(this, "Informar Descontos");
		btDescontos.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				alterarDescontos();
			}
		});

		btEncargos = new Botao(this, "Informar Encargos");
		btEncargos.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				alterarEncargos();
			}
		});

		Panel ptable = new Panel();
		ptable.add(scroll, grid().pos(0, 0).fill().expandHorizontal().width(10));
		ptable.add(btHonorarios, grid().pos(1, 0).west());
		ptable.add(btDescontos, grid().pos(1, 1).west());
		ptable.add(btEncargos, grid().pos(1, 2).west());

		Panel geral = new Panel();
		geral.add(ptable, grid().pos(0, 0).fill().expandHorizontal());

		panelCenter.add(geral);

		// remove acao padrao do salvar
		unbindActionListenersFromButtom(btSalvar);
		// The button is also hidden and disabled, so the screen offers no generic save.
		btSalvar.setVisible(false);
		btSalvar.setEnabled(false);
	}

	/**
	 * Clears the table before querying, so a failed query leaves it empty and shows the exception
	 * instead of keeping stale rows.
	 */
	private void listarEmpresas() {
		table.clear();
		try {
			List<EmpresaCobranca> empresas = with(EmpresaCobrancaManager.class).findEmpresasCobrancaPorUsuario(Session.getUsuario());
			table.setDados((ArrayList) empresas);
		}
		catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * The option must be "HONORARIOS", "DESCONTOS" or "ENCARGOS". The steps are: require a
	 * selection, ask for a value, check its range, confirm, set the value on each row, then save
	 * in the background.
	 */
	private void alterarValores(final String opcao) {

		ArrayList<EmpresaCobranca> empresas = table.getSelectedItens();
		// With nothing selected, the method stops before any prompt is shown.
		if (Validate.isEmpty(empresas)) {
			MessagesDialog.informMessage(this, "Selecione alguma empresa");
			return;
		}

		// Any option other than HONORARIOS or DESCONTOS gets the charges label; for example
		// "ENCARGOS" gives "Limite de Encargos".
		String label = "HONORARIOS".equals(opcao) ? "Honorário" : "DESCONTOS".equals(opcao) ? "Limite de Descontos" : "Limite de Encargos";

		Double valor = MessagesDialog.inputDouble(this, "Informe o valor percentual", "Valor para " + label, "");
		// A null answer ends the action with nothing changed.
		if (valor == null) {
			return;
		}

		// Both ends are accepted: 0 and 100 pass, while -1 or 100.5 are rejected.
		if (valor < 0 || valor > 100.0) {
			MessagesDialog.informMessage(this, "O valor precisa estar entre 0 (zero) e 100 (cem) por cento.");
			return;
		}

		if (MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja aplicar o valor informado para o " + label + " das empresas selecionadas?") == false) {
			return;
		}

		// An option matching none of the three strings sets no field, but the row is still passed
		// to setDadosBasicos and saved.
		for (EmpresaCobranca e : empresas) {

			if ("HONORARIOS".equals(opcao)) {
				e.setValorHonorario(valor);
			}
			else if ("DESCONTOS".equals(opcao)) {
				e.setLimiteDescontos(valor);
			}
			else if ("ENCARGOS".equals(opcao)) {
				e.setLimiteEncargos(valor);
			}

			e.setDadosBasicos(Session.getUsuario(), false);

		}

		// The Loader runs executaAtividade and then finish. Errors from updateAll are caught and
		// shown here rather than rethrown as GuiException.
		Loader loader = new Loader(this) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// All selected companies are saved in one call.
					with().updateAll(empresas, Session.getUsuario());
				}
				catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Aplicando valores...";
			}

			@Override
			public void finish() {
				// Reloading replaces the edited objects in the table with what the manager
				// returns.
				listarEmpresas();
			}
		};

		// Cancelling is turned off, so the batch save cannot be interrupted from the loader.
		loader.permiteCancelar(false);
		loader.execute();
	}

	private void alterarHonorarios() {
		alterarValores("HONORARIOS");
	}

	private void alterarEncargos() {
		alterarValores("ENCARGOS");
	}

	private void alterarDescontos() {
		alterarValores("DESCONTOS");
	}

	@Override
	public boolean insertOrUpdate() {
		// Returning false keeps the inherited save flow from persisting anything.
		return false;
	}
}
