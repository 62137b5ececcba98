/*
 * Lists debtors linked to collection companies, filtered by company and by a link date range, and
 * acts on the selected rows. The inherited free-text search bar is replaced with these filters.
 * getQuery, getWhere, getOrderBy, getLimit, getClasse and getColumnsConfig give the base search
 * frame its SQL pieces and table layout. Removing links runs through EmpresaCobrancaManager inside
 * a Loader and then reruns the search. The second button loads the selected debtor's Perfil and
 * opens the individual financial form.
 */
package financeiro.gui.cadastros.cobranca;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisa;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.lov.EmpresaCobrancaLov;
import financeiro.manager.cobranca.EmpresaCobrancaManager;
import financeiro.persistencia.tables.EmpresaCobrancaDevedor;
import financeiro.persistencia.tables.IPagadorInadimplente;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.query.QueryUtil;

@Permissao(type = "FORM", value = "financeiro.cobranca.controle.devedores.empresa.cobranca" )
public class FrameControleDevedoresEmpresa extends FramePesquisa {

	/**
	 * When no empresa is chosen, getWhere applies no company filter.
	 */
	protected EmpresaCobrancaLov	tfEmpresaCobranca;
	/**
	 * Bounds for data_vinculo; getWhere applies each one inclusively and only when it is set.
	 */
	protected SQLData				tfDataVinculoInicio;
	protected SQLData				tfDataVinculoFim;

	protected Botao					btRemoverVinculo;
	protected Botao					btFinanceiroIndividual;

	public FrameControleDevedoresEmpresa(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		// Runs before the local setup because drawPanelPesquisa and initPanelSouth work on the
		// inherited panelSearch and panelSouth.
		super.initComponents();
		initTelaInfo("Devedores por Empresa de Cobrança", null, null);

		tfEmpresaCobranca = new EmpresaCobrancaLov();
		tfEmpresaCobranca.setPreferredSize(250);

		tfDataVinculoInicio = new SQLData();
		tfDataVinculoFim = new SQLData();
		tfDataVinculoInicio.setPreferredSize(100);
		tfDataVinculoFim.setPreferredSize(100);

		btRemoverVinculo =new Botao(this, "Remover Vínculo", null, 'R', "financeiro.cobranca.controle.devedores.remover.vinculo");
		btRemoverVinculo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				actionRemoverVinculo();
			}
		});

		btFinanceiroIndividual = new Botao(this, "Finan. Individual", null, 'F', "cadastro.financeiro.pagador");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				actionFinanceiroIndividual();
			}
		});


		drawPanelPesquisa();
		initPanelSouth();
	}

	protected void drawPanelPesquisa() {
		// The free-text field and the filter button are dropped. btBuscar is removed too and
		// re-added at column 6 so it sits after the date fields.
		panelSearch.remove(tfSearch);
		panelSearch.remove(btBuscar);
		panelSearch.remove(btFiltros);

		panelSearch.add(Label.with("Empresa:"), label().pos(0, 0));
		panelSearch.add(tfEmpresaCobranca, grid().pos(0, 1).west());

		panelSearch.add(Label.with("Vínculo de:"), label().pos(0, 2));
		panelSearch.add(tfDataVinculoInicio, grid().pos(0, 3).west());
		panelSearch.add(Label.with("Até:"), label().pos(0, 4));
		panelSearch.add(tfDataVinculoFim, grid().pos(0, 5).west());

		panelSearch.add(btBuscar, grid().pos(0, 6).west());
	}

	private void initPanelSouth() {
		panelSouth.add(btRemoverVinculo);
		panelSouth.add(btFinanceiroIndividual);
		// panelSouth is shown explicitly so the two action buttons appear.
		panelSouth.setVisible(true);
	}

	private void actionRemoverVinculo() {
		final ArrayList<IPagadorInadimplente> devedores = table.getSelectedItens();

		if (Validate.isEmpty(devedores)) {
			MessagesDialog.informMessage(this, "Selecione um devedor.");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os devedores selecionados?")) {
			return;
		}
		// A second confirmation is needed because unlinking also undoes the company links on the
		// selected debtors' transactions.
		if (!MessagesDialog.confirmMessageSimNao(this, "Atenção", "Atenção! Esta ação também irá desfazer o vínculo das empresas de cobrança\n com as transações dos devedores selecionados. Deseja continuar?")) {
			return;
		}

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// Errors are printed and shown; finish still reruns the search.
					with(EmpresaCobrancaManager.class).desvincularDevedorEmpresaCobranca(devedores, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameControleDevedoresEmpresa.this.window, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int indice) {
				return "Removendo vínculo...";
			}
			@Override
			public void finish() {
				// Rerunning the search drops the unlinked debtors from the table.
				FrameControleDevedoresEmpresa.this.pesquisar();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}


	protected void actionFinanceiroIndividual() {
		// Both a missing selection and a row without idPagador lead to the same prompt.
		IPagadorInadimplente devedor = table.getOnlySelectedItem();

		if (devedor == null || devedor.idPagador() == null) {
			MessagesDialog.informMessage(this, "Selecione um registro");
			return;
		}

		try {

			Perfil perfil = new Perfil();
			// idPagador is used as the Perfil primary key. The loaded profile is passed to the
			// financial form, which opens as a modal.
			perfil.setIdPerfil(devedor.idPagador());
			perfil = with().findByPrimaryKey(perfil, Session.getUsuario());

			FrameCadastroFinanceiroPagador frame = new FrameCadastroFinanceiroPagador(this, true, perfil);
			new FrameConfig(this, frame);
		} catch (Exception e) {
			// Lookup errors are printed and shown in a dialog.
			e.printStackTrace();
			MessagesDialog.showException(this.window, e);
		}
	}


	@Override
	protected String getQuery() {
		// The base SELECT comes from EmpresaCobrancaDevedor, the same class getClasse returns for
		// the rows.
		return new EmpresaCobrancaDevedor().toSelect();
	}

	@Override
	protected String getWhere() {
		// The leading "and" joins this onto an existing condition: the links of the chosen empresa
		// made between the chosen dates, each filter only when given.
		String links = "select ecd2.id_empresa_cobranca_devedor from tb_empresa_cobranca_devedor ecd2 where 1=1";
		// Example: with an empresa and a start date chosen and no end date, links ends with "and
		// ecd2.id_empresa_cobranca = ? and ecd2.data_vinculo >= ?". In that case valores holds the
		// company id and then the date, in placeholder order.
		ArrayList<Object> valores = new ArrayList<Object>();
		if (tfEmpresaCobranca.getObject() != null) {
			links += " and ecd2.id_empresa_cobranca = ?";
			valores.add(tfEmpresaCobranca.getObject().getIdEmpresaCobranca());
		}
		if (tfDataVinculoInicio.getValue() != null) {
			links += " and ecd2.data_vinculo >= ?";
			valores.add(tfDataVinculoInicio.getValue());
		}
		if (tfDataVinculoFim.getValue() != null) {
			links += " and ecd2.data_vinculo <= ?";
			valores.add(tfDataVinculoFim.getValue());
		}
		// With no filters, the constant " and 1=1 " is returned and nothing is restricted.
		// Otherwise ecd.id_empresa_cobranca_devedor is matched against the subquery with its
		// values through QueryUtil.getWhereIn.
		return valores.isEmpty() ? " and 1=1 " : QueryUtil.getWhereIn("ecd.id_empresa_cobranca_devedor", links, valores.toArray());
	}

	@Override
	public String getOrderBy() {
		// Rows are grouped by company name and then by payer name.
		return " order by ec.nome asc, p.nome asc ";
	}

	@Override
	protected Integer getLimit() {
		// Returns null instead of a row count.
		return null;
	}

	@Override
	protected Class getClasse() {
		return EmpresaCobrancaDevedor.class;
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		// The "dataVinculo" column shows the same date the range filters test.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Empresa Cobrança", "_empresa", 130));
		columns.add(new CellConfig("Nome", "_pagador", 200));
		columns.add(new CellConfig("Tipo Pessoa", "_tipoPessoa", 130));
		columns.add(new CellConfig("CPF", "_cpf", 130));
		columns.add(new CellConfig("CNPJ", "_cnpj", 130));
		columns.add(new CellConfig("Fone", "_fone", 130));
		columns.add(new CellConfig("Celular", "_celular", 130));
		columns.add(new CellConfig("Data Vínculo", "dataVinculo", 100));
		return columns;
	}

	@Override
	protected Dimension getTablePreferedSize() {
		// A fixed preferred size sized to fit the nine columns above.
		return new Dimension(725, 350);
	}
}
