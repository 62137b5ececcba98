/*
 * Edits how one Rateio is distributed: which plano de conta entries it covers and what percentage
 * goes to each centro de custo. The Rateio arrives through setObjeto, which calls refreshCampos;
 * refreshCampos fills the description and reloads both tables from the database. Every add, remove
 * or percentage change is written to the database right away, and then the affected list is
 * reloaded from storage instead of being edited in memory. Reloading the centro de custo list also
 * recomputes the percentage total, and the total box turns red unless the sum is exactly 100.
 * Saving writes only the Rateio record itself and then leaves the screen.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.manager.PlanoContaManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.RateioPlanoConta;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "cadastro.plano.conta")
public class FrameCadastroRateioConfiguracao extends AbstractFrameCadastro {
	/**
	 * The Rateio being configured, set through setObjeto or replaced by actionSalvar; the list,
	 * add and popup actions all read its id, and the add actions refuse to run while it is null.
	 */
	protected Rateio rateio;
	private TextField tfRateio;
	private TableBase tablePlanos;
	private TableBase tableCentros;
	private Botao btAdicionarPlano;
	private Botao btRemoverPlano;
	private Botao btAdicionarCentro;
	private Botao btRemoverCentro;
	/**
	 * Read-only display of the sum of the listed percentages, refreshed by listaCentrosCusto.
	 */
	private JTextField tfPercentual;

	public FrameCadastroRateioConfiguracao(Window dialog, boolean modal) {
		super(dialog, modal);
	}

	public void initComponents() {
		initTelaInfo("Configurações do Rateio", "Informe os dados do rateio...", "rateio_40.png");
		tfRateio = new TextField();
		tfRateio.setPreferredSize(400, 23);
		Panel panel = new Panel();
		// INFO
		Panel panel1 = new Panel();
		panel1.add(new Label("Rateio:"), label().line(0));
		panel1.add(tfRateio, grid().col(1).line(0).width(4));

		tfRateio.setBackground(Color.WHITE);
		// The description is shown for reference only; this screen edits the links, not the
		// Rateio's own fields.
		tfRateio.setEditable(false);
		panel.add(panel1, grid().col(0).line(0).width(2).west());
		// PLANOS DE CONTA
		Panel panelPlanos = new Panel();
		panelPlanos.setLineBorderTitle("Planos de Conta");

		TableModelBase modelPlanos = new TableModelBase(new ArrayList(), new String[] { "Código", "Plano de Conta", "Op." },
				new String[] { "_codigo", "_planoConta", "operacao" }) {
			@Override
			public Object getValueAt(int row, int column) {
				RateioPlanoConta pc = (RateioPlanoConta) getDados().get(row);
				String colName = getColumnName(column);
				// The Op. column shows "(+)" only when the operation equals PlanoConta.SOMA; any
				// other value, including null, shows "(-)".
				if ("Op.".equals(colName)) {
					if (PlanoConta.SOMA.equals(pc.get_operacao())) {
						return "(+)";
					} else {
						return "(-)";
					}
				}
				return super.getValueAt(row, column);
			}
		};
		tablePlanos = new TableBase(modelPlanos, new Integer[] { 70, 300, 20 }, new Integer[] {}, false);

		JScrollPane scrollPlanos = new JScrollPane(tablePlanos);
		scrollPlanos.setPreferredSize(new Dimension(400, 300));
		panelPlanos.add(scrollPlanos, grid().expandAll().width(5));

		btAdicionarPlano = new Botao(this, "Adicionar");
		btAdicionarPlano.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				adicionarPlanos();
			}
		});
		btRemoverPlano = new Botao(this, "Remover");
		btRemoverPlano.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				removerPlanos();
			}
		});

		panelPlanos.add(btAdicionarPlano, grid().col(0));
		panelPlanos.add(btRemoverPlano, grid().col(1));
		panel.add(panelPlanos, grid().line(1).col(0).both());
		// CENTROS DE CUSTO
		Panel panelCentros = new Panel();
		panelCentros.setLineBorderTitle("Centros de Custo");

		// Only the fourth flag is true, so Percentual is the only column the user can edit.
		TableModelBase modelCentros = new TableModelBase(new ArrayList(), new String[] { "Nr.", "Código", "Centro de Custo", "Percentual" },
				new String[] { "$nr", "_codigo", "_centroCusto", "percentual" }, new Boolean[] { false, false, false, true }) {
			@Override
			public void setValueAt(Object value, int row, int col) {
				String colName = getColumnName(col);
				Double valor = null;
				try {
					// Input that does not parse, or a null value, leaves valor null, so the edit
					// is dropped without saving.
					valor = Double.parseDouble(value.toString());
				} catch (Exception e) {
				}

				if ("Percentual".equals(colName) && valor != null) {
					RateioCentroCusto rcc = (RateioCentroCusto) getDados().get(row);
					if (rcc != null) {
						try {
							ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
							// The new percentage is saved at once, and the list is reloaded so the
							// row and the total reflect what was stored.
							rcc.setPercentual(valor);
							rcc.setDadosBasicos(Session.getUsuario(), false);
							om.update(rcc, Session.getUsuario());

							listaCentrosCusto();
						} catch (RemoteException e) {
							e.printStackTrace();
							// Reloading after a failure puts the stored value back in the cell in
							// place of the value the user typed.
							listaCentrosCusto();
							MessagesDialog.informMessage(FrameCadastroRateioConfiguracao.this, "Não foi possível salvar o percentual.");
						} catch (GenericException e) {
							e.printStackTrace();
							listaCentrosCusto();
							MessagesDialog.informMessage(FrameCadastroRateioConfiguracao.this, "Não foi possível salvar o percentual.");
						}
					}
				}
			}
		};

		tableCentros = new TableBase(modelCentros, new Integer[] { 50, 70, 200, 50 }, new Integer[] {}, false);
		// Percentages are shown with four decimals, the same precision used by the sums and the
		// division below.
		tableCentros.getColumn("Percentual").setCellRenderer(new ColumnRenderer(new DecimalFormat(",##0.0000")));

		tableCentros.addPopupMenuListener();

		JMenuItem menuItemAplicar = new JMenuItem("Aplicar percentual igualmente para os itens selecionados");
		menuItemAplicar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				aplicarPercentualIgualmenteCentrosCusto();
			}
		});
		tableCentros.getPopupMenu().add(menuItemAplicar);

		JMenuItem menuItemDividir = new JMenuItem("Dividir valor entre os centros de custo selecionados");
		menuItemDividir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dividirValorEntreCentrosCusto();
			}
		});
		tableCentros.getPopupMenu().add(menuItemDividir);

		JScrollPane scrollCentros = new JScrollPane(tableCentros);
		scrollCentros.setPreferredSize(new Dimension(400, 350));
		panelCentros.add(scrollCentros, grid().expandAll().width(5));

		btAdicionarCentro = new Botao(this, "Adicionar");
		btAdicionarCentro.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				adicionarCentroCusto();
			}
		});
		btRemoverCentro = new Botao(this, "Remover");
		btRemoverCentro.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				removerCentroCusto();
			}
		});

		panelCentros.add(btAdicionarCentro, grid().col(0));
		panelCentros.add(btRemoverCentro, grid().col(1));

		panelCentros.add(new JLabel("Total (%):"), grid().col(3).east());
		tfPercentual = new JTextField();
		tfPercentual.setPreferredSize(new Dimension(50, 22));
		tfPercentual.setEditable(false);
		panelCentros.add(tfPercentual, grid().col(4).west());
		panel.add(panelCentros, grid().line(1).col(1).both());

		panelCenter.add(panel, grid().margin(10));

		// The standard insert, edit, cancel and delete buttons are hidden because this screen's
		// lists save through their own buttons; changeState keeps Save and Back enabled.
		btInsert.setVisible(false);
		btEditar.setVisible(false);
		btCancel.setVisible(false);
		btApagar.setVisible(false);
	}

	/**
	 * Lista os planos de conta já configurados para o rateio.
	 */
	public void listaPlanosConta() {
		RateioPlanoConta pc = new RateioPlanoConta();
		pc.setIdRateio(rateio.getIdRateio());

		try {
			PlanoContaManager om = FacadeFactoryLocal.newInstance(PlanoContaManager.class);
			ArrayList al = om.findByOthersFields(pc, Session.getUsuario(), "", " pc.indice ", null);
			tablePlanos.setDados(al);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	public void adicionarPlanos() {
		if (rateio == null) {
			MessagesDialog.informMessage(this, "Selecione um rateio");
			return;
		}
		// Each chosen plano de conta becomes one RateioPlanoConta linked to the current Rateio and
		// is inserted on its own, so one failed insert does not stop the rest.
		FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this, true, new IResultConsulta<ArrayList<PlanoConta>>() {

			@Override
			public void resultConsulta(ArrayList<PlanoConta> planos) {
				if (planos != null) {
					for (PlanoConta planoConta : planos) {
						RateioPlanoConta rpp = new RateioPlanoConta();
						rpp.setIdRateio(rateio.getIdRateio());
						rpp.setIdPlanoConta(planoConta.getIdPlanoConta());
						rpp.setDadosBasicos(Session.getUsuario(), true);

						try {
							with().insert(rpp, Session.getUsuario());
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (GenericException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		fc.setMultipleSelection(true);
		// Multiple selection is allowed, and the search is limited to last-level plano de conta
		// entries.
		fc.setFiltrarSomenteUltimoNivel(true);
		fc.getFramePesquisa().pesquisar();

		new FrameConfig(this, fc);

		// Reloads the table from the database so it shows whatever the callback inserted.
		listaPlanosConta();
	}

	public void removerPlanos() {
		try {
			// Deletes the selected link rows, not the plano de conta entries they point to, and
			// then reloads the list.
			with().deleteAll(tablePlanos.getSelectedItens(), Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		listaPlanosConta();
	}

	/**
	 * Lista os centros de custo já configurados para o rateio.
	 */
	public void listaCentrosCusto() {
		// Clearing first means a null rateio leaves an empty table and skips the query.
		tableCentros.clear();

		if (rateio == null)
			return;

		RateioCentroCusto rcc = new RateioCentroCusto();
		rcc.setIdRateio(rateio.getIdRateio());

		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList<RateioCentroCusto> al = om.findByOthersFields(rcc, Session.getUsuario(), "", " cc.indice ", null);
			tableCentros.setDados(al);

			double total = 0;
			for (RateioCentroCusto centro : al) {
				// Sums with four-place rounding so the exact check against 100 can succeed. For
				// example, 33.3334 + 33.3333 + 33.3333 gives 100 and the box stays white.
				total = FinanceiroUtil.soma(total, centro.getPercentual(), 4);
			}
			tfPercentual.setText(String.valueOf(total));
			tfPercentual.setBackground(Color.WHITE);

			// Any sum other than exactly 100, including an empty list with 0, turns the box red.
			if (total != 100d) {
				tfPercentual.setBackground(new Color(255, 160, 160));
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	public void adicionarCentroCusto() {
		if (rateio == null) {
			MessagesDialog.informMessage(this, "Selecione um rateio");
			return;
		}
		// Each centro de custo picked in the search becomes a new RateioCentroCusto that starts at
		// 0 percent, so the total turns red until percentages are entered. The list is reloaded
		// after each insert.
		IResultConsulta ir = new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				ArrayList<CentroCusto> al = (ArrayList<CentroCusto>) obj;
				for (CentroCusto cc : al) {
					try {
						ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
						RateioCentroCusto rcc = new RateioCentroCusto();
						rcc.setIdCentroCusto(cc.getIdCentroCusto());
						rcc.setIdRateio(rateio.getIdRateio());
						rcc.setPercentual(0d);
						rcc.setDadosBasicos(Session.getUsuario(), true);
						om.insert(rcc, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
					listaCentrosCusto();
				}
			}
		};

		// FrameConsultaCentroCustoDisponivel is the search that supplies centro de custo entries;
		// the callback above receives the chosen ones as an ArrayList.
		FrameConsultaCentroCustoDisponivel fc = new FrameConsultaCentroCustoDisponivel(this, true, ir);
		fc.pesquisar();
		fc.setMultipleSelection(true);
		new FrameConfig(this, fc);
	}

	public void removerCentroCusto() {
		try {
			// Deletes the selected RateioCentroCusto links and then reloads the list, which also
			// recomputes the total.
			with().deleteAll(tableCentros.getSelectedItens(), Session.getUsuario());
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (GenericException e1) {
			e1.printStackTrace();
		}
		listaCentrosCusto();
	}

	@Override
	public void refreshCampos() {
		super.refreshCampos();
		if (rateio != null) {
			// Skipped when rateio is null, so the screen can open empty without querying the
			// database.
			tfRateio.setValue(rateio.getDescricao());
			listaCentrosCusto();
			listaPlanosConta();
		}
	}

	@Override
	public boolean actionSalvar(ActionEvent ae) {
		if (!validaCampos()) {
			return false;
		}

		try {
			// populaObjeto copies the form into rateio and stamps the session's client id. The
			// instance returned by insertOrUpdate replaces the field.
			rateio = (Rateio) populaObjeto(rateio);
			rateio = TelaController.getInstance().getManager().insertOrUpdate(rateio);
		} catch (GuiException e) {
			e.printStackTrace();
			// On failure the error is shown, the screen stays open and false is returned; on
			// success the screen closes through actionVoltar.
			MessagesDialog.showException(this, e);
			return false;
		}

		actionVoltar(ae);
		return true;
	}

	@Override
	public Object populaObjeto(Object obj) {
		rateio = (Rateio) super.populaObjeto(obj);
		// Every saved Rateio is tied to the client of the organization in the current session.
		rateio.setIdCliente(Session.getOrganizacao().getIdCliente());
		return rateio;
	}

	@Override
	public void changeState(boolean estado) {
		super.changeState(estado);
		btSalvar.setEnabled(true);
		btVoltar.setEnabled(true);
	}

	@Override
	public Object newInstanceObject() {
		return new Rateio();
	}

	@Override
	public Object getObjeto() {
		return rateio;
	}

	/**
	 * This is the entry point for loading a Rateio; refreshCampos fills the description and both
	 * tables from it.
	 */
	public void setObjeto(Object objeto) {
		rateio = (Rateio) objeto;
		refreshCampos();
	}

	/**
	 * Aplica um percentual para cada centro de custo
	 */
	protected void aplicarPercentualIgualmenteCentrosCusto() {
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				ArrayList<RateioCentroCusto> centros = tableCentros.getSelectedItens();
				if (centros.size() == 0)
					return;

				Double valor = MessagesDialog.inputDouble(FrameCadastroRateioConfiguracao.this, "Informe o valor a ser aplicado para cada centro de custo", "Rateio", "");

				// If the input is cancelled, zero or negative, the percentages stay as they were,
				// but the loop below still saves every selected row.
				if (valor != null && valor > 0) {
					for (RateioCentroCusto rcc : centros) {
						rcc.setPercentual(valor);
					}
				}

				for (RateioCentroCusto rcc : centros) {
					try {
						ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
						rcc.setDadosBasicos(Session.getUsuario(), true);
						om.update(rcc, Session.getUsuario());

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Calculando...";
			}

			public String getMessagesTermino() {
				return null;
			}

			@Override
			public void finish() {
				// Reloads from the database so the table and the total show what was saved.
				listaCentrosCusto();
			}
		};
		loader.execute();
	}

	/**
	 * Rateia um valor escolhido pelo usuário entre os centros selecionados.
	 */
	protected void dividirValorEntreCentrosCusto() {
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				ArrayList<RateioCentroCusto> centros = tableCentros.getSelectedItens();
				if (centros.size() == 0)
					return;

				Double valor = MessagesDialog.inputDouble(FrameCadastroRateioConfiguracao.this, "Informe o valor a ser dividido entre os centro de custo", "Rateio", "");

				if (valor != null && valor > 0) {
					// For example, 100 split across 3 gives 33.3333 for each row.
					double valorCentro = FinanceiroUtil.divide(valor, centros.size(), 4); // arredondamento

					// verifica a sobra nos arredondamentos e joga no primeiro
					// centro de custo
					double total = 0;
					for (RateioCentroCusto rcc : centros) {
						total = FinanceiroUtil.soma(total, valorCentro, 4);
						rcc.setPercentual(valorCentro);
					}

					// The loop added 3 × 33.3333 = 99.9999, so the leftover here is 0.0001. Adding
					// it to the first selected row makes it 33.3334, and the rows sum exactly to
					// the value entered.
					total = FinanceiroUtil.subtrai(valor, total, 4);
					RateioCentroCusto rcc = centros.get(0);
					rcc.setPercentual(FinanceiroUtil.soma(rcc.getPercentual(), total, 4));
				}

				// Each selected row is saved on its own, so one failed update does not stop the
				// others.
				for (RateioCentroCusto rcc : centros) {
					try {
						ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
						rcc.setDadosBasicos(Session.getUsuario(), true);
						om.update(rcc, Session.getUsuario());

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Calculando...";
			}

			public String getMessagesTermino() {
				return null;
			}

			@Override
			public void finish() {
				// Reloads from the database so the table and the total show the split as it was
				// stored.
				listaCentrosCusto();
			}
		};
		loader.execute();
	}

}
