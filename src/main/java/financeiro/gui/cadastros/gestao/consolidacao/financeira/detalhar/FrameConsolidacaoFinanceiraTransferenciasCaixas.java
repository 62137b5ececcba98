/*
 * Shows, read-only, the cash transfers of one financial consolidation. The constructor stores the
 * consolidation and calls consultar. consultar fetches the transfers through the consolidation
 * manager inside a Loader and puts them in the table built by initComponents. The save path is
 * disabled: insertOrUpdate returns false and the save button is hidden.
 */
package financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.table.RendererConsolidado;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.Transferencia;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameConsolidacaoFinanceiraTransferenciasCaixas extends
FrameCadastroModelo2 {

	/**
	 * Passed unchanged to the manager on each query, even when it is null.
	 */
	private final ConsolidacaoFinanceira consolidacao;
	protected Panel panelTransferencias;
	protected TableBase tableTransferencias;

	/**
	 * Construtor da classe.
	 * 
	 * @param parent
	 *            Janela pai.
	 * @param isModal
	 *            Identifica se o formulario deve ser modal ou nao.
	 */
	public FrameConsolidacaoFinanceiraTransferenciasCaixas(Window parent,
			boolean isModal, ConsolidacaoFinanceira consolidacao) {
		super(parent, isModal);
		this.consolidacao = consolidacao;
		// Runs after the field is set so the query uses this consolidation. The table must already
		// exist for the loader to fill it.
		consultar();
	}

	@Override
    public boolean insertOrUpdate() {
		return false;
	}

	@Override
    public void initComponents() {
		initTelaInfo("Conciliação Financeira - Transferências de Caixa",
				"Transferências de caixa desta consolidação financeira...", null);
		panelTransferencias = new Panel();

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// The sizes here total 760, within the 800 preferred width of the scroll below.
		columns.add(new CellConfig("Nr", "$nr", Integer.valueOf(40)));
		columns.add(new CellConfig("Data Transf.", "data", Integer.valueOf(90)));
		columns
				.add(new CellConfig("Conta Origem", "_contaOrigem",
						Integer.valueOf(150)));
		columns.add(new CellConfig("Conta Destino", "_contaDestino",
				Integer.valueOf(150)));
		columns.add(new CellConfig("Usuário Fechamento", "_usuario",
				Integer.valueOf(150)));
		columns.add(new CellConfig("Valor", "valor", Integer.valueOf(80)));
		columns.add(new CellConfig("Consolidado", "consolidado", Integer
				.valueOf(100)));

		tableTransferencias = new TableBase(columns, true);
		tableTransferencias.setAutoresizeOff();
		// The column is found by header text, so this string must match the Consolidado column
		// header above.
		tableTransferencias.getColumn("Consolidado").setCellRenderer(
				new RendererConsolidado());

		// The scroll is kept only in this local variable, and the panel holds it after the add
		// below.
		Scroll scroll = new Scroll(tableTransferencias);
		scroll.setPreferredSize(800, 350);

		panelTransferencias.add(scroll, grid().line(0).col(0).expandAll());

		panelCenter.add(panelTransferencias);

		btSalvar.setVisible(false);
	}

	/** Atualiza a lista de transferências de caixa. */
	@Override
    public void consultar() {
		Loader loader = new Loader(this) {

			@Override
            public void executaAtividade(Object arg) throws GuiException {
				try {
					ArrayList<Transferencia> transferencias = with(ConsolidacaoFinanceiraManager.class)
							.findTransferenciasCaixa(consolidacao, Session
									.getUsuario());
					// Skipped when the query throws. The exception is then printed and shown in a
					// dialog, and the table keeps its previous rows.
					tableTransferencias.setDados(transferencias);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}

			@Override
            public String getStringItem(Object source, int item) {
				// Same text for every item the loader asks about.
				return "Buscando transferências de caixas...";
			}

			@Override
            public void finish() {
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}
}
