/*
 * Edits how each cost allocation (rateio) splits across cost centres, as a three-level
 * master-detail screen: a plan-of-accounts table, a rateio table and a table of centre
 * percentages. Selecting a plan calls listaRateios, which reloads rateios and then calls
 * listaCentrosCusto; selecting a rateio calls listaCentrosCusto alone. Each add, remove or
 * percentage edit is written at once through ObjectManager, and the affected table is then
 * re-queried, so the tables always show stored data. listaCentrosCusto also sums the percentages
 * into a read-only total field and tints it red unless the sum is exactly 100.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.manager.PlanoContaManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.RateioCentroCusto;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Tela de cadastro de rateios por centro de custo/plano de conta.
 */
@Permissao(type = "FORM", value = "rateio.centro.custo.cadastro")
public class FrameCadastroRateioCentroCusto extends
		JAbstractFrameCadastro {
	/**
	 * Left-hand master table; its selection drives the rateio table through listaRateios.
	 */
	private TableBase tablePlanos;
	/**
	 * Middle table; its single selected Rateio decides which cost-centre links are listed and
	 * where new ones are attached.
	 */
	private TableBase tableRateios;
	/**
	 * Detail table of RateioCentroCusto rows; only its Percentual column is editable, and edits
	 * are saved immediately.
	 */
	private TableBase tableCentrosCusto;
	private Botao btAdicionarRateio;
	private Botao btRemoverRateio;
	private Botao btAdicionarCentroCusto;
	private Botao btRemoverCentroCusto;
	/**
	 * Read-only display of the summed percentages of the listed rows, recomputed on every
	 * listaCentrosCusto call.
	 */
	private JTextField tfPercentual;

	public FrameCadastroRateioCentroCusto(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Left empty: adicionarCentroCusto passes its own anonymous IResultConsulta to the lookup, so
	 * this frame-level callback is not used by the code shown here.
	 */
	public void resultConsulta(Object obj) {
	}

	/**
	 * Builds the three panels, wires each selection listener to the next level's reload, and
	 * finishes with refreshCampos so the plan table is filled on opening.
	 */
	public void initComponents() {
		setPreferredSize(new Dimension(800, 600));
		initTelaInfo("Rateio - Centros de Custo",
				"Informe os rateios por centro de custo/plano de conta...",
				"rateio_40.png");

		TableModelBase model = new TableModelBase(new ArrayList(), new String[] {
				"Código", "Plano de Conta", "Op." }, new String[] { "codigo",
				"descricao", "operacao" }) {
			// Overrides only the "Op." column and leaves the other columns to the base model's
			// property lookup.
			public Object getValueAt(int row, int column) {
				PlanoConta pc = (PlanoConta) getDados().get(row);
				String colName = getColumnName(column);
				// Any operation other than PlanoConta.SOMA, a null operation included, shows as
				// "(-)".
				if ("Op.".equals(colName)) {
					if (PlanoConta.SOMA.equals(pc.getOperacao()))
						return "(+)";
					else
						return "(-)";
				}
				return super.getValueAt(row, column);
			}
		};

		tablePlanos = new TableBase(model, new Integer[] {
				Integer.valueOf(40), Integer.valueOf(300), Integer.valueOf(20) },
				new Integer[0], false);
		// Each selection change in the plan table re-runs the whole cascade below it: rateios,
		// then cost centres.
		tablePlanos.addItemChangeSelection(new IChangeSelection() {
			public void onChangeSelection() {
				listaRateios();
			}
		});
		JPanel panelPlanos = new JPanel();
		panelPlanos.setLayout(new GridBagLayout());
		panelPlanos.setBorder(BorderFactory.createTitledBorder("Planos de Conta"));
		panelPlanos.setPreferredSize(new Dimension(300, 200));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		// The table grows with the panel in both directions.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		panelPlanos.add(new JScrollPane(tablePlanos), gbc);

		TableModelBase modelRateios = new TableModelBase(new ArrayList(),
				new String[] { "Rateio" }, new String[] { "descricao" });
		tableRateios = new TableBase(modelRateios, new Integer[0],
				new Integer[0], false);
		// Selecting a rateio reloads only the cost-centre detail, not the rateio list itself.
		tableRateios.addItemChangeSelection(new IChangeSelection() {
			public void onChangeSelection() {
				listaCentrosCusto();
			}
		});
		JPanel panelRateios = new JPanel();
		panelRateios.setLayout(new GridBagLayout());
		panelRateios.setBorder(BorderFactory.createTitledBorder("Rateios"));
		panelRateios.setPreferredSize(new Dimension(300, 160));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		panelRateios.add(new JScrollPane(tableRateios), gbc);
		JPanel panelBotoesRateio = new JPanel();
		panelBotoesRateio.setLayout(new GridBagLayout());
		btAdicionarRateio = new Botao(this, "Adicionar", "", 'A',
				"rateio.adicionar");
		btAdicionarRateio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				adicionarRateio();
			}
		});
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		panelBotoesRateio.add(btAdicionarRateio, gbc);
		btRemoverRateio = new Botao(this, "Remover", "", 'R', "rateio.remover");
		btRemoverRateio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				removerRateio();
			}
		});
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		panelBotoesRateio.add(btRemoverRateio, gbc);
		gbc = new GridBagConstraints();
		// This keeps the button row left-aligned under the table.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 1;
		panelRateios.add(panelBotoesRateio, gbc);

		// The Boolean flag array marks only the fourth column, Percentual, as true, matching the
		// one column that setValueAt acts on.
		TableModelBase modelCentrosCusto = new TableModelBase(
				new ArrayList(), new String[] { "Nr.", "Código",
						"Centro de Custo", "Percentual" }, new String[] { "$nr",
						"_codigo", "_centroCusto", "percentual" },
				new Boolean[] { Boolean.valueOf(false), Boolean.valueOf(false),
						Boolean.valueOf(false), Boolean.valueOf(true) }) {
			// Persists an edited percentage straight to storage instead of only changing the
			// model; input that cannot be parsed is dropped without any message.
			public void setValueAt(Object value, int row, int col) {
				String colName = getColumnName(col);
				Double valor = null;
				try {
					// A null value (NPE on toString) or text such as "abc" or "12,5" (comma)
					// leaves valor null, so the edit is ignored; "12.5" is parsed as 12.5.
					valor = Double.parseDouble(value.toString());
				} catch (Exception e) {
				}
				if (("Percentual".equals(colName)) && (valor != null)) {
					RateioCentroCusto rcc = (RateioCentroCusto) getDados().get(
							row);
					if (rcc != null)
						try {
							ObjectManager om = FacadeFactoryLocal
									.newInstance(ObjectManager.class);
							// The in-memory row is changed before the update; if the update fails,
							// the reload in the catch block replaces it with the stored value.
							rcc.setPercentual(valor.doubleValue());
							rcc.setDadosBasicos(Session.getUsuario(), false);
							om.update(rcc, Session.getUsuario());
							// Re-querying after the save also recomputes the total field, so its
							// colour follows the new sum.
							listaCentrosCusto();
						} catch (RemoteException e) {
							e.printStackTrace();
							// Reloading on failure drops the unsaved value that was already set on
							// rcc, and only then tells the user.
							listaCentrosCusto();
							MessagesDialog.informMessage(FrameCadastroRateioCentroCusto.this,
									"Não foi possível salvar o percentual");
						} catch (GenericException e) {
							e.printStackTrace();
							listaCentrosCusto();
							MessagesDialog.informMessage(FrameCadastroRateioCentroCusto.this,
									"Não foi possível salvar o percentual");
						}
				}
			}
		};
		tableCentrosCusto = new TableBase(modelCentrosCusto, new Integer[] {
				Integer.valueOf(50), Integer.valueOf(70), Integer.valueOf(200),
				Integer.valueOf(50) }, new Integer[0], false);
		// Shows percentages with four decimals, so 12.5 appears as 12.5000; the grouping and
		// decimal separators depend on the locale.
		tableCentrosCusto.getColumn("Percentual").setCellRenderer(
				new ColumnRenderer(new DecimalFormat(",##0.0000")));
		// Enables the table's popup menu; the two items added below act on the current multi-row
		// selection.
		tableCentrosCusto.addPopupMenuListener();

		JMenuItem miAplicarPercentual = new JMenuItem(
				"Aplicar percentual igualmente para os itens selecionados");

		miAplicarPercentual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aplicarPercentualIgualmenteCentrosCusto();
			}
		});

		tableCentrosCusto.getPopupMenu().add(miAplicarPercentual);

		JMenuItem miDividirValor = new JMenuItem(
				"Dividir valor entre os centros de custo selecionados");

		miDividirValor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dividirValorEntreCentrosCusto();
			}
		});

		tableCentrosCusto.getPopupMenu().add(miDividirValor);

		JPanel panelCentroCusto = new JPanel();
		panelCentroCusto.setLayout(new GridBagLayout());
		panelCentroCusto.setBorder(BorderFactory
				.createTitledBorder("Percentuais de Rateio/Centro de Custo"));
		panelCentroCusto.setPreferredSize(new Dimension(450, 250));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		JScrollPane scroll = new JScrollPane(tableCentrosCusto);
		scroll.setPreferredSize(new Dimension(100, 100));
		panelCentroCusto.add(scroll, gbc);
		JPanel panelBotoesCentroCusto = new JPanel();
		panelBotoesCentroCusto.setLayout(new GridBagLayout());
		btAdicionarCentroCusto = new Botao(this, "Adicionar", "", 'A',
				"rateio.adicionar.centro.custo");
		btAdicionarCentroCusto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				adicionarCentroCusto();
			}
		});
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		panelBotoesCentroCusto.add(btAdicionarCentroCusto, gbc);
		btRemoverCentroCusto = new Botao(this, "Remover", "", 'R',
				"rateio.remover.centro.custo");
		btRemoverCentroCusto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				removerCentroCusto();
			}
		});
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		panelBotoesCentroCusto.add(btRemoverCentroCusto, gbc);
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		panelBotoesCentroCusto.add(new JLabel("Total (%):"), gbc);
		tfPercentual = new JTextField();
		tfPercentual.setPreferredSize(new Dimension(50, 22));
		tfPercentual.setEditable(false);
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		panelBotoesCentroCusto.add(tfPercentual, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 1;
		panelCentroCusto.add(panelBotoesCentroCusto, gbc);
		// Layout: the plans panel fills the left column across two rows, and the rateio and
		// cost-centre panels are stacked in the right column.
		this.panelCenter.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		// Only the plans panel has weights, so extra window space goes to the left column.
		this.panelCenter.add(panelPlanos, gbc);
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 0;
		this.panelCenter.add(panelRateios, gbc);
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 1;
		this.panelCenter.add(panelCentroCusto, gbc);
		// Hides the inherited south panel; every change on this screen is stored by the action
		// that makes it.
		this.panelSouth.setVisible(false);
		refreshCampos();
	}

	/**
	 * Splits one entered amount evenly over the selected rows, gives the rounding remainder to the
	 * first row, and saves each row.
	 */
	protected void dividirValorEntreCentrosCusto() {
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				ArrayList<RateioCentroCusto> centros = FrameCadastroRateioCentroCusto.this.tableCentrosCusto
						.getSelectedItens();
				// With no rows selected it returns before prompting and saves nothing.
				if (centros.size() == 0)
					return;
				Double valor = MessagesDialog.inputDouble(FrameCadastroRateioCentroCusto.this,
						"Informe o valor a ser dividido entre os centro de custo", "Rateio", "");
				// A cancelled prompt, zero or a negative amount leaves the percentages unchanged,
				// but the save loop below still runs.
				if ((valor != null) && (valor.doubleValue() > 0.0D)) {
					// Passes 4 as the scale argument, which keeps the shares at the same four
					// decimals used elsewhere on this screen.
					double valorCentro = FinanceiroUtil.divide(valor.doubleValue(),
							centros.size(), 4);

					double total = 0.0D;
					// The total is built from the rounded shares, not the input, so it measures
					// exactly what was assigned.
					for (RateioCentroCusto rcc : centros) {
						total = FinanceiroUtil.soma(total, valorCentro, 4);

						rcc.setPercentual(valorCentro);
					}
					// Remainder example: 100 over 3 rows, with each share coming back as 33.3333,
					// gives a total of 99.9999 and a remainder of 0.0001, so the first row becomes
					// 33.3334 and the rows sum back to 100.
					total = FinanceiroUtil.subtrai(valor.doubleValue(), total, 4);

					RateioCentroCusto rcc = centros.get(0);
					rcc.setPercentual(FinanceiroUtil.soma(rcc.getPercentual(), total,
							4));
				}
				// Each row is saved separately; a failure is only printed, and the loop goes on
				// with the next row.
				for (RateioCentroCusto rcc : centros)
					try {
						ObjectManager om = FacadeFactoryLocal
								.newInstance(ObjectManager.class);
						rcc.setDadosBasicos(Session.getUsuario(), true);
						om.update(rcc, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
			}

			public String getStringItem(Object obj, int index) {
				return "Calculando...";
			}

			public String getMessagesTermino() {
				return null;
			}

			// Re-queries the detail rows once the work is done, so the table and total show what
			// was actually stored.
			public void finish() {
				listaCentrosCusto();
			}
		};
		loader.execute();
	}

	/**
	 * Sets the same entered percentage on every selected row, then saves each row as
	 * dividirValorEntreCentrosCusto does.
	 */
	protected void aplicarPercentualIgualmenteCentrosCusto() {
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				ArrayList<RateioCentroCusto> centros = FrameCadastroRateioCentroCusto.this.tableCentrosCusto
						.getSelectedItens();
				if (centros.size() == 0)
					return;
				Double valor = MessagesDialog.inputDouble(FrameCadastroRateioCentroCusto.this,
						"Informe o valor a ser aplicado para cada centro de custo",
						"Rateio", "");
				// Values that are null, zero or negative are ignored, but the rows are still
				// re-saved unchanged by the loop below.
				if ((valor != null) && (valor.doubleValue() > 0.0D))
					for (RateioCentroCusto rcc : centros) {
						rcc.setPercentual(valor.doubleValue());
					}
				for (RateioCentroCusto rcc : centros)
					try {
						ObjectManager om = FacadeFactoryLocal
								.newInstance(ObjectManager.class);
						rcc.setDadosBasicos(Session.getUsuario(), true);
						om.update(rcc, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
			}

			public String getStringItem(Object obj, int index) {
				return "Calculando...";
			}

			public String getMessagesTermino() {
				return null;
			}

			public void finish() {
				listaCentrosCusto();
			}
		};
		loader.execute();
	}

	/**
	 * Passes an empty parameter map, so the report gets no filter from the current selections.
	 */
	public void emitirRelatorio() {
		Map par = new HashMap();
		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par,
				"relRateios.jasper");
	}

	/**
	 * Entry point for a full reload; it starts the plans, rateios, cost-centres cascade.
	 */
	public void refreshCampos() {
		listaPlanosConta();
	}

	/**
	 * Loads the plans available to the session organisation's client and then cascades to
	 * listaRateios.
	 */
	public void listaPlanosConta() {
		PlanoConta pc = new PlanoConta();
		pc.setIdCliente(Session.getOrganizacao().getIdCliente());
		try {
			PlanoContaManager om = FacadeFactoryLocal
					.newInstance(PlanoContaManager.class);
			// A failure is only printed: the plan table keeps its previous contents, and the
			// cascade below still runs.
			ArrayList lista = om.findPlanosDisponiveis(new PlanoConta(),
					Session.getOrganizacao().getIdCliente(), null,
					Session.getUsuario());
			this.tablePlanos.setDados(lista);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		listaRateios();
	}

	/**
	 * Clears the rateio table first, so no plan selection or a failed query leaves it empty; with
	 * no single selected plan it stops before querying.
	 */
	public void listaRateios() {
		this.tableRateios.clear();
		PlanoConta pc = (PlanoConta) this.tablePlanos.getOnlySelectedItem();
		if (pc == null)
			return;
		Rateio r = new Rateio();
		try {
			ObjectManager om = FacadeFactoryLocal
					.newInstance(ObjectManager.class);
			// Queries with a blank Rateio example; the selected plan only decides whether this
			// query runs at all.
			ArrayList lista = om.findByOthersFields(r, Session.getUsuario(),
					"", "descricao", null);
			this.tableRateios.setDados(lista);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		// Chained so the detail table never shows centres of a rateio that is no longer listed.
		listaCentrosCusto();
	}

	/**
	 * Clears the detail table before any early return, so with no single selected rateio both the
	 * table and the query are skipped; the total field keeps its last text in that case.
	 */
	public void listaCentrosCusto() {
		this.tableCentrosCusto.clear();
		Rateio r = (Rateio) this.tableRateios.getOnlySelectedItem();
		if (r == null)
			return;
		RateioCentroCusto rcc = new RateioCentroCusto();
		// Only idRateio is set on the example object used for the query.
		rcc.setIdRateio(r.getIdRateio());
		try {
			ObjectManager om = FacadeFactoryLocal
					.newInstance(ObjectManager.class);
			ArrayList<RateioCentroCusto> lista = om.findByOthersFields(rcc,
					Session.getUsuario(), "", " cc.descricao ", null);
			this.tableCentrosCusto.setDados(lista);

			double total = 0.0D;
			// Sums with a scale of 4, matching the four-decimal storage, so for example 33.3334 +
			// 33.3333 + 33.3333 gives 100.0.
			for (RateioCentroCusto item : lista)
				total = FinanceiroUtil.soma(total, item.getPercentual(), 4);
			// Shown in Java's default double text form, e.g. "100.0" or "99.9999".
			this.tfPercentual.setText(String.valueOf(total));

			this.tfPercentual.setBackground(Color.WHITE);
			// Exact comparison: any sum other than 100.0, such as 99.9999, turns the field red.
			if (total != 100.0D)
				this.tfPercentual.setBackground(new Color(255, 160, 160));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a selected plan as a guard, asks for a description, and inserts a new rateio with
	 * status "ATIVO"; an empty or cancelled description inserts nothing.
	 */
	public void adicionarRateio() {
		PlanoConta pc = (PlanoConta) this.tablePlanos.getOnlySelectedItem();
		if (pc == null) {
			MessagesDialog.informMessage(this, "Selecione um plano de conta");
			return;
		}
		String descricao = MessagesDialog.inputMessage("Descrição do Rateio",
				"Rateio");
		if ((descricao == null) || (descricao.equals("")))
			return;
		Rateio r = new Rateio();
		r.setStatus("ATIVO");
		r.setDadosBasicos(Session.getUsuario(), true);
		r.setDescricao(descricao);
		try {
			ObjectManager om = FacadeFactoryLocal
					.newInstance(ObjectManager.class);
			om.insert(r, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível incluir o rateio");
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível incluir o rateio");
		}
		// Runs after a failure as well, so the list always reflects storage.
		listaRateios();
	}

	/**
	 * Deletes the single selected rateio; on failure the error is only printed, and the list is
	 * not reloaded.
	 */
	public void removerRateio() {
		Rateio r = (Rateio) this.tableRateios.getOnlySelectedItem();
		if (r == null) {
			MessagesDialog.informMessage(this, "Selecione um rateio");
			return;
		}
		try {
			ObjectManager om = FacadeFactoryLocal
					.newInstance(ObjectManager.class);
			om.delete(r, Session.getUsuario());
			listaRateios();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a multi-select lookup of available cost centres and links each chosen centre to the
	 * selected rateio.
	 */
	public void adicionarCentroCusto() {
		// Declared final because the anonymous callback below reads it after this method has
		// returned.
		final Rateio rateio = (Rateio) this.tableRateios
				.getOnlySelectedItem();
		if (rateio == null) {
			MessagesDialog.informMessage(this, "Selecione um rateio");
			return;
		}
		IResultConsulta ir = new IResultConsulta() {
			public void resultConsulta(Object obj) {
				// The lookup result is expected to be a list of CentroCusto; any other type fails
				// the cast.
				ArrayList<CentroCusto> lista = (ArrayList) obj;
				for (CentroCusto cc : lista) {
					try {
						ObjectManager om = FacadeFactoryLocal
								.newInstance(ObjectManager.class);
						RateioCentroCusto rcc = new RateioCentroCusto();
						rcc.setIdCentroCusto(cc.getIdCentroCusto());

						rcc.setIdRateio(rateio.getIdRateio());

						// New links start at 0%, so the total does not change until percentages
						// are entered.
						rcc.setPercentual(0.0D);
						rcc.setDadosBasicos(Session.getUsuario(), true);
						om.insert(rcc, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
					// Inside the loop, so the table is reloaded once for each chosen centre, even
					// after a failed insert.
					listaCentrosCusto();
				}
			}
		};
		FrameConsultaCentroCustoDisponivel fc = new FrameConsultaCentroCustoDisponivel(
				this, true, ir);
		// The lookup is searched and switched to multiple selection before FrameConfig displays
		// it.
		fc.pesquisar();
		fc.setMultipleSelection(true);
		new FrameConfig(this, fc);
	}

	/**
	 * Deletes the single selected link; on failure the error is only printed, and the table is not
	 * reloaded.
	 */
	public void removerCentroCusto() {
		RateioCentroCusto rcc = (RateioCentroCusto) this.tableCentrosCusto
				.getOnlySelectedItem();
		if (rcc == null) {
			MessagesDialog.informMessage(this, "Selecione um centro de custo");
			return;
		}
		try {
			ObjectManager om = FacadeFactoryLocal
					.newInstance(ObjectManager.class);
			om.delete(rcc, Session.getUsuario());
			listaCentrosCusto();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null because no form object is built here; every change is stored by the individual
	 * actions.
	 */
	public Object populaObjeto(Object obj) {
		return null;
	}

	protected void sobreEsteRegistro() {
	}

	/**
	 * Adds a Relatórios menu whose single item runs emitirRelatorio.
	 */
	public IMenuPersonalizado getConstrutorMenu() {
		return new AbstractMenuPersonalizado(this, getJMenuBar()) {
			public void constructMenu() {
				addMenu("Relatórios", 'R');
				addMenuItem("Rateios de Centros de Custo/Plano de Conta",
						"rateio.relatorio", new IAction(FrameCadastroRateioCentroCusto.this,
								true) {
							public void execute(Window window, Object objeto) {
								emitirRelatorio();
							}
						});
			}
		};
	}
}
