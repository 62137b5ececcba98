/*
 * Builds a Swing screen that loads accounting movements for one selected consolidation into nine
 * tabbed panels and exports the rows of the selected tab. carregar copies the input fields into
 * one shared ContabilMovimentacaoFilter and hands it only to the panel of the tab that is
 * currently selected. The input fields include the perfil and NFS-e filters, which live in a
 * separate filter window. The export menu works in one of two ways: the panel writes Excel or CSV
 * itself, or the panel's rows are checked by validaMovimentos, sent to ContabilManager to build a
 * lote, and the lote text is saved to a file the user picks. Loading and every export do nothing
 * until a consolidation is chosen.
 */
package financeiro.gui.cadastros.contabil;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FrameFilterPesquisaSwing;
import base.gui.pesquisa.PanelFilterPesquisaSwing;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraLista;
import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.gui.lov.GrupoContabilLov;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil2;
import financeiro.webservice.cordilheira.manager.ContabilManager;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;
import financeiro.webservice.cordilheira.tables.LoteContabil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.IComponent;
import jdaap.gui.components.ScaleResolutionUtil;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Tagged with permission type FORM and key contabil.integracao.receitas. The frame fills the
 * panelCenter and panelSouth it inherits from JAbstractFrameCadastro.
 */
@Permissao(type = "FORM", value = "contabil.integracao.receitas")
public class FrameContabilIntegracaoReceitas2 extends JAbstractFrameCadastro {

	private static final long serialVersionUID = 1L;
	/**
	 * One filter object is reused by every carregar call and passed to the panels. carregar
	 * rewrites every field on each call, which is why idPagador is set to null explicitly when no
	 * perfil is chosen; otherwise the previous load's perfil would remain.
	 */
	private ContabilMovimentacaoFilter filter = new ContabilMovimentacaoFilter();
	/**
	 * Its text is read by the Dominio and JB exporters to choose which tab-suffix switch applies,
	 * and it is appended to their file names. Changing the text set in initComponents changes
	 * both.
	 */
	protected Label lbOperacao;
	protected PanelConsolidacaoFinanceira tfConsolidacao;
	protected Botao btCarregar;
	protected ButtonPopUp btExportar;
	protected ComboBoxOrg tfOrganizacao;
	protected GrupoContabilLov tfGrupoContabil;
	protected Combo tfReferencia;
	protected Tabbed tab;
	protected PanelContabilReceitasFaturamento2 panelFaturamento;
	protected PanelContabilReceitasRecebimentos2 panelRecebimentos;
	protected PanelContabilReceitasConvenios2 panelConvenios;
	protected PanelContabilReceitasBaixas2 panelBaixas;
	protected PanelContabilReceitasBaixasDeAdiantamentos2 panelBaixasDeAdiantamentos;
	protected PanelContabilReceitasBaixasDeAdiantamentosOutros2 panelBaixasDeAditamentoOutros;
	protected PanelContabilReceitasTransferencia2 panelTransferencia;
	protected PanelContabilReceitasSaldo2 panelSaldo;
	protected DateChangeInterval tfDataCompetencia;
	protected PanelContabilReceitasSaldoAdiantamentos2 panelSaldoAdiantamentos;
	protected Check tfMovimentacaoAnalitica;
	/**
	 * Stays null until getFilterWindow first runs, so reach it through that method.
	 * showFilterWindow reads the field directly only after calling getFilterWindow.
	 */
	protected FrameFilterPesquisaSwing frameFilter;
	protected Botao btFiltros;
	protected PerfilLov tfPagador;
	protected Combo tfFiltroNfse;

	public FrameContabilIntegracaoReceitas2(Window parent, boolean modal) {
		super(parent, modal);
	}

	@Override
	public void resultConsulta(Object obj) {
	}

	@Override
	public void initComponents() {
		initTelaInfo("Contábil - Integração Receitas v2", "Integração das Receitas v2", "contabil_40.png");
		Panel panelFiltro = new Panel("Dados do Período");
		// Consolidation picker whose lookup list opens read-only through prepareConsulta. Its
		// selected value gates carregar, validaCampos and every export method.
		this.tfConsolidacao = new PanelConsolidacaoFinanceira(this) {

			@Override
			protected void prepareConsulta(FrameCadastroConsolidacaoFinanceiraLista fc) {
				fc.setSomenteConsulta(true);
			}
		};
		this.tfConsolidacao.getLbConsolidacao().setVisible(false);
		btFiltros = new Botao(this, "Filtros");
		btFiltros.setPreferredSize(new Dimension(100, ScaleResolutionUtil.getHeightScaledByScreenResolution(25)));
		// Opens the filter window. showFilterWindow may reload the data and marks the button text
		// with an asterisk while a filter is active.
		btFiltros.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFilterWindow();
			}
		});

		this.tfFiltroNfse = new Combo(",TODOS;COM,Somente com nota;SEM,Somente sem nota;");
		this.tfPagador = new PerfilLov();
		tfPagador.hideEditButton();
		tfPagador.setPreferredSize(280);
		this.btCarregar = new Botao(this, "Carregar");
		// This is the only load trigger that runs validaCampos first. Tab changes, the analytic
		// check and the filter window call carregar directly.
		btCarregar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (validaCampos()) {
					carregar();
				}
			}
		});
		btExportar = new ButtonPopUp(this, "Exportar Dados");
		// The EXCEL and CSV items let the selected panel write the file. Every other item sends
		// the panel's rows to ContabilManager and saves the returned lote content.
		btExportar.addMenuItem("EXCEL", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarExcel();
			}
		});
		btExportar.addMenuItem("CSV", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarCsv();
			}
		});
		btExportar.addMenuItem("SAGE", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoSage();
			}
		});
		btExportar.addMenuItem("QUESTOR", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoQuestor();
			}
		});
		btExportar.addMenuItem("PRIORI", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoPriori();
			}
		});

		btExportar.addMenuItem("PROSOFT", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoProsoft();
			}
		});
		btExportar.addMenuItem("DOMINIO", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoDominioV2();
			}
		});
		// Passes false, so exportarArquivoDominioJB builds a JB_ file name. No menu item here
		// passes true.
		btExportar.addMenuItem("JB", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoDominioJB(false);
			}
		});
		btExportar.addMenuItem("MAXYS", null, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoMaxys();
			}
		});
		this.tfDataCompetencia = new DateChangeInterval();
		this.tfOrganizacao = new ComboBoxOrg(false);
		// When the combo yields no org, the export methods fall back to Session.getOrganizacao(),
		// while carregar puts whatever getObject returns into the filter.
		tfOrganizacao.setItemTodos(true);
		tfOrganizacao.refresh();
		tfOrganizacao.setPreferredSize(280, 24);
		this.tfGrupoContabil = new GrupoContabilLov();

		this.tfReferencia = new Combo();
		// The "--" entry carries an empty code, which carregar copies unchanged into
		// filter.setReferencia, just like the FATURADO and ADIANTAMENTO codes.
		tfReferencia.setItens(",--;FATURADO,FATURADO;ADIANTAMENTO,ADIANTAMENTO");
		this.tfMovimentacaoAnalitica = new Check("Movimentação Analítica");
		panelFiltro.add(new Label("Consolidação:"), label().pos(0, 0));
		panelFiltro.add(tfConsolidacao, grid().pos(0, 1));
		panelFiltro.add(new Label("Org:"), label().pos(0, 2));
		panelFiltro.add(this.tfOrganizacao, grid().pos(0, 3).west());
		panelFiltro.add(new Label("Grupo contábil:"), label().pos(1, 0));
		panelFiltro.add(this.tfGrupoContabil, grid().pos(1, 1).west().fill());
		panelFiltro.add(new Label("Referência:"), label().pos(1, 2));
		panelFiltro.add(this.tfReferencia, grid().pos(1, 3).west().fill());
		btCarregar.setPreferredSize(new Dimension(120, 24));
		panelFiltro.add(btCarregar, grid().pos(0, 4).fill().margin(1, 10, 1, 1));

		panelFiltro.add(btFiltros, grid().pos(1, 4).fill().margin(1, 10, 1, 1));

		lbOperacao = new Label();
		lbOperacao.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		lbOperacao.setHorizontalTextPosition(SwingConstants.CENTER);
		lbOperacao.setOpaque(true);
		panelFiltro.add(lbOperacao, grid().pos(2, 4).margin(1, 10, 1, 1));
		// Because this text starts with RECEITAS, the Dominio and JB exporters pick their
		// nine-case switch, and the text becomes part of their file names.
		lbOperacao.setValue("RECEITAS v2");
		lbOperacao.setForeground(Color.BLUE);
		panelFiltro.add(this.tfMovimentacaoAnalitica, grid().pos(2, 1).west());
		panelFiltro.add(Label.with("Intervalo: "), label().pos(2, 2).east());
		panelFiltro.add(this.tfDataCompetencia, grid().pos(2, 3));
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelFiltro, grid().line(0).west());
		// Each toggle reloads the selected tab right away, without running validaCampos.
		tfMovimentacaoAnalitica.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				carregar();
			}
		});
		// The order of the addTab calls fixes the indices that the Dominio and JB file-name
		// switches use: 0 Faturamento, 1 Convênios, 2 Pagamentos, 3 Baixas, 4 Baixas de
		// Adiantamentos, 5 Outros Adiantamentos, 6 Saldo, 7 Saldo de Adiantamentos, 8
		// Transferências. Reordering or inserting tabs means updating those switches.
		tab = new Tabbed();
		// Each panel comes from a protected factory method, so a subclass can return a different
		// panel. The typed fields are what carregar compares against the selected tab.
		panelFaturamento = newPanelFaturamento();
		tab.addTab("Faturamento", panelFaturamento);
		panelConvenios = newPanelConvenios();
		tab.addTab("Convênios", panelConvenios);
		panelRecebimentos = newPanelPagamentos();
		tab.addTab("Pagamentos", panelRecebimentos);
		panelBaixas = newPanelBaixas();
		tab.addTab("Baixas", panelBaixas);
		panelBaixasDeAdiantamentos = newPanelBaixasDeAdiantamentos();
		tab.addTab("Baixas de Adiantamentos", panelBaixasDeAdiantamentos);
		panelBaixasDeAditamentoOutros = newPanelContabilReceitasBaixasDeAdiantamentosOutros();
		tab.addTab("Outros Adiantamentos", panelBaixasDeAditamentoOutros);
		panelSaldo = newPanelSaldo();
		tab.addTab("Saldo", panelSaldo);
		panelSaldoAdiantamentos = newPanelSaldoAdiantamentos();
		tab.addTab("Saldo de Adiantamentos", panelSaldoAdiantamentos);
		panelTransferencia = newPanelTransferencias();
		tab.addTab("Transferências", panelTransferencia);
		panelCenter.add(tab, grid().line(1).expandAll());
		// Clears whatever the base frame placed in the south area, so only the export button shows
		// there.
		panelSouth.removeAll();
		panelSouth.add(btExportar);
		// Switching tabs reloads the new tab, because carregar sets the filter only on the visible
		// panel. Without this, a tab opened later would still reflect an older filter.
		tab.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				carregar();
			}
		});
		// Runs last, so the perfil and NFS-e components already exist when they are added to the
		// filter window.
		initFilterPesquisa();
	}

	protected void initFilterPesquisa() {
		// fieldSql is null for both entries. carregar reads these components directly
		// (tfPagador.getObject, tfFiltroNfse.getValue) and places their values on the filter
		// object.
		addFilterPesquisa("Perfil:", null, tfPagador, "Filtros Financeiros");
		addFilterPesquisa("NFS-e:", null, tfFiltroNfse, "Filtros Financeiros");
	}

	/**
	 * Both overloads go through getFilterWindow, so the first added component creates the window.
	 */
	public void addFilterPesquisa(String descricao, String fieldSql, IComponent component) {
		getFilterWindow().addComponent(new PanelFilterPesquisaSwing(this, descricao, fieldSql, component));
	}

	public void addFilterPesquisa(String descricao, String fieldSql, IComponent component, String tabName) {
		getFilterWindow().addComponent(new PanelFilterPesquisaSwing(this, descricao, fieldSql, component, tabName));
	}

	/**
	 * Lazy creation with the modal flag set to true. The title is copied from getTitle only once,
	 * at creation, so later title changes do not reach the filter window.
	 */
	protected FrameFilterPesquisaSwing getFilterWindow() {
		if (frameFilter == null) {
			frameFilter = new FrameFilterPesquisaSwing(this, true);
			frameFilter.setTitle(getTitle());
		}
		return frameFilter;
	}

	/**
	 * After FrameConfig is built with the filter window, isBuscar decides whether to reload. The
	 * button label then shows "Filtros*" when getSQLFilter is non-empty and "Filtros" when it is
	 * null or empty.
	 */
	protected void showFilterWindow() {
		FrameFilterPesquisaSwing fc = getFilterWindow();
		new FrameConfig(this, fc);
		if (fc.isBuscar()) {
			carregar();
		}
		if (Validate.isNullOrEmpty(frameFilter.getSQLFilter())) {
			btFiltros.setText("Filtros");
		} else {
			btFiltros.setText("Filtros*");
		}
	}

	/**
	 * Each factory method below builds one tab panel bound to this frame. Overriding one swaps the
	 * panel type for that tab only.
	 */
	protected PanelContabilReceitasTransferencia2 newPanelTransferencias() {
		return new PanelContabilReceitasTransferencia2(this);
	}

	protected PanelContabilReceitasSaldoAdiantamentos2 newPanelSaldoAdiantamentos() {
		return new PanelContabilReceitasSaldoAdiantamentos2(this);
	}

	protected PanelContabilReceitasSaldo2 newPanelSaldo() {
		return new PanelContabilReceitasSaldo2(this);
	}

	protected PanelContabilReceitasBaixasDeAdiantamentos2 newPanelBaixasDeAdiantamentos() {
		return new PanelContabilReceitasBaixasDeAdiantamentos2(this);
	}

	protected PanelContabilReceitasBaixasDeAdiantamentosOutros2 newPanelContabilReceitasBaixasDeAdiantamentosOutros() {
		return new PanelContabilReceitasBaixasDeAdiantamentosOutros2(this);
	}

	protected PanelContabilReceitasBaixas2 newPanelBaixas() {
		return new PanelContabilReceitasBaixas2(this);
	}

	protected PanelContabilReceitasRecebimentos2 newPanelPagamentos() {
		return new PanelContabilReceitasRecebimentos2(this);
	}

	protected PanelContabilReceitasConvenios2 newPanelConvenios() {
		return new PanelContabilReceitasConvenios2(this);

	}

	protected PanelContabilReceitasFaturamento2 newPanelFaturamento() {
		return new PanelContabilReceitasFaturamento2(this);
	}

	/**
	 * The instanceof check also rejects null, so nothing happens when no tab is selected or the
	 * tab is not a PanelContabilMovimentacao2.
	 */
	protected void exportarExcel() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		Component comp = tab.getSelectedComponent();
		if (!(comp instanceof PanelContabilMovimentacao2)) {
			return;
		}
		PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) comp;
		panel.exportarExcel();
	}

	/**
	 * Uses the same two guards as exportarExcel, then asks the selected panel to write CSV.
	 */
	protected void exportarCsv() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		Component comp = tab.getSelectedComponent();
		if (!(comp instanceof PanelContabilMovimentacao2)) {
			return;
		}
		PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) comp;
		panel.exportarCSV();
	}

	/**
	 * Returns at once without a consolidation. Otherwise it refreshes the shared filter and runs a
	 * Loader that hands the filter to the selected tab's panel.
	 */
	protected void carregar() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		filter.setConsolidacao(tfConsolidacao.getConsolidacao());
		filter.setOrg(tfOrganizacao.getObject());
		filter.setGrupoContabil(tfGrupoContabil.getObject());
		filter.setReferencia(tfReferencia.getValue());
		// Analytic mode is on only when the check's value equals 1.
		filter.setMovimentacaoAnalitica(Validate.eq(tfMovimentacaoAnalitica.getValue(), 1));
		filter.setDataCompetenciaInicio(tfDataCompetencia.getDataInicio());
		filter.setDataCompetenciaFim(tfDataCompetencia.getDataFim());
		Perfil p = tfPagador.getObject();
		// Only the perfil id travels in the filter. The else branch clears any id left over from
		// an earlier load on the reused filter.
		if (p != null) {
			filter.setIdPagador(p.getIdPerfil());
		} else {
			filter.setIdPagador(null);
		}
		filter.setFiltroNfse(tfFiltroNfse.getValue());
		// Captured before the Loader is built, so the panel that receives the filter is the tab
		// that was visible when the load was requested.
		Component selectedComponent = tab.getSelectedComponent();
		Loader loader = new Loader(this) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				// Only the panel equal to the captured tab gets setFilter. The other panels keep
				// their previous filter until their own tab is selected and carregar runs again.
				if (FrameContabilIntegracaoReceitas2.this.panelFaturamento.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelFaturamento.setFilter(filter);
				}
				if (FrameContabilIntegracaoReceitas2.this.panelRecebimentos.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelRecebimentos.setFilter(filter);
				}
				if (FrameContabilIntegracaoReceitas2.this.panelConvenios.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelConvenios.setFilter(filter);
				}
				if (FrameContabilIntegracaoReceitas2.this.panelBaixas.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelBaixas.setFilter(filter);
				}
				if (FrameContabilIntegracaoReceitas2.this.panelBaixasDeAdiantamentos.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelBaixasDeAdiantamentos.setFilter(filter);
				}
				if (FrameContabilIntegracaoReceitas2.this.panelBaixasDeAditamentoOutros.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelBaixasDeAditamentoOutros.setFilter(filter);
				}
				if (FrameContabilIntegracaoReceitas2.this.panelSaldo.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelSaldo.setFilter(filter);
				}
				if (FrameContabilIntegracaoReceitas2.this.panelSaldoAdiantamentos.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelSaldoAdiantamentos.setFilter(filter);
				}
				if (FrameContabilIntegracaoReceitas2.this.panelTransferencia.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas2.this.panelTransferencia.setFilter(filter);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Carregando...";
			}

			@Override
			public void finish() {
				super.finish();
			}
		};
		loader.execute();
	}

	/**
	 * Checks the consolidation and the selected panel, resolves the org, then runs a Loader. Its
	 * executaAtividade builds the lote and its finish writes the lote to a chosen file.
	 */
	protected void exportarArquivoSage() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		// A direct cast of the selected tab. The null check below only covers the case where no
		// tab is selected.
		final PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) tab.getSelectedComponent();
		if (panel == null) {
			return;
		}
		// With no org chosen in the combo, the session's organization supplies both idOrg and
		// cnpjOrg.
		Org org = tfOrganizacao.getObject();
		if (org == null) {
			org = Session.getOrganizacao();
		}
		// Read into final locals at click time so the anonymous Loader can use them.
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		Loader loader = new Loader(this) {

			// Holds the manager's result from executaAtividade for finish to read. It stays null
			// when executaAtividade returns early or catches an exception, and in that case finish
			// writes nothing.
			CordilheiraLoteContabil lote = null;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				ArrayList<PesquisaMovimentoContabil2> movs = panel.getDadosExportacao();
				// An empty list stops the export here, before validaMovimentos can show a dialog.
				if (movs.isEmpty()) {
					return;
				}
				try {
					if (!validaMovimentos(movs)) {
						return;
					}
					// The manager takes ArrayList<PesquisaMovimentoContabil>, and Java generics
					// are invariant, so the same row objects are moved into a list of the base
					// type.
					ArrayList<PesquisaMovimentoContabil> movimentos = new ArrayList<PesquisaMovimentoContabil>();
					for (PesquisaMovimentoContabil2 m : movs) {
						movimentos.add(m);
					}
					// The operation for the whole lote is taken from the first row only. The
					// earlier checks guarantee that the list has at least one row.
					lote = FrameContabilIntegracaoReceitas2
							.with(ContabilManager.class).exportarArquivoSage3(tfConsolidacao.getConsolidacao(),
							        movimentos, movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando Arquivo Exportação...";
			}

			@Override
			public void finish() {
				// No file chooser appears when there is no lote, or when its content is null,
				// empty or whitespace-only.
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}
				// Builds LOTD plus the sequence left-padded with zeros to 5 characters, then "_"
				// and cnpjOrg padded to 14 characters. For example, sequence 42 with a null
				// cnpjOrg gives LOTD00042_00000000000000.txt, since coalesce turns null into ""
				// before padding.
				String fileName = "LOTD" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				String cnpj = StringUtil.retiraFormatacao(StringUtil.coalesce(cnpjOrg, ""));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName += "_" + cnpj;
				fileName += ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas2.this, fileName);
				if (file != null) {
					// try-with-resources closes the FileWriter even when write fails. FileWriter
					// encodes the text with the platform default charset. An IOException is shown
					// in a dialog, not rethrown.
					try (FileWriter out = new FileWriter(file.getPath())) {
						out.write(lote.getConteudoLote());
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					}
				}
			}
		};
		loader.execute();
	}
	
	/**
	 * Follows the same flow as exportarArquivoSage, except that the lote comes back as a
	 * LoteContabil from exportarArquivoQuestor and there is no separate isEmpty check.
	 */
	protected void exportarArquivoQuestor() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		final PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) tab.getSelectedComponent();
		if (panel == null) {
			return;
		}
		Org org = tfOrganizacao.getObject();
		if (org == null) {
			org = Session.getOrganizacao();
		}
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		Loader loader = new Loader(this) {

			LoteContabil lote = null;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<PesquisaMovimentoContabil2> movs = panel.getDadosExportacao();
					// validaMovimentos returns false for an empty list, and that alone keeps
					// movs.get(0) below from running on an empty list.
					if (!validaMovimentos(movs)) {
						return;
					}
					
					ArrayList<PesquisaMovimentoContabil> movimentos = new ArrayList<PesquisaMovimentoContabil>();
					for (PesquisaMovimentoContabil2 m : movs) {
						movimentos.add(m);
					}
					lote = FrameContabilIntegracaoReceitas2.with(ContabilManager.class).exportarArquivoQuestor(tfConsolidacao.getConsolidacao(), movimentos, movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando Arquivo Exportação...";
			}

			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}
				// Uses the same LOTD file-name rule as exportarArquivoSage: the sequence padded to
				// 5 characters and cnpjOrg padded to 14.
				String fileName = "LOTD" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				String cnpj = StringUtil.retiraFormatacao(StringUtil.coalesce(cnpjOrg, ""));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName += "_" + cnpj;
				fileName += ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas2.this, fileName);
				if (file != null) {
					try (FileWriter out = new FileWriter(file.getPath())) {
						out.write(lote.getConteudoLote());
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					}
				}
			}
		};
		loader.execute();
	}
	
	/**
	 * Follows the same flow as exportarArquivoQuestor, calling exportarArquivoPriori2 and using
	 * the LOTD file-name rule.
	 */
	protected void exportarArquivoPriori() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		final PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) tab.getSelectedComponent();
		if (panel == null) {
			return;
		}
		Org org = tfOrganizacao.getObject();
		if (org == null) {
			org = Session.getOrganizacao();
		}
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		Loader loader = new Loader(this) {

			LoteContabil lote = null;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<PesquisaMovimentoContabil2> movs = panel.getDadosExportacao();
					if (!validaMovimentos(movs)) {
						return;
					}
					
					ArrayList<PesquisaMovimentoContabil> movimentos = new ArrayList<PesquisaMovimentoContabil>();
					for (PesquisaMovimentoContabil2 m : movs) {
						movimentos.add(m);
					}
					lote = FrameContabilIntegracaoReceitas2.with(ContabilManager.class).exportarArquivoPriori2(tfConsolidacao.getConsolidacao(), movimentos, movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando Arquivo Exportação...";
			}

			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}
				String fileName = "LOTD" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				String cnpj = StringUtil.retiraFormatacao(StringUtil.coalesce(cnpjOrg, ""));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName += "_" + cnpj;
				fileName += ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas2.this, fileName);
				if (file != null) {
					try (FileWriter out = new FileWriter(file.getPath())) {
						out.write(lote.getConteudoLote());
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					}
				}
			}
		};
		loader.execute();
	}
	
	/**
	 * Follows the same flow as exportarArquivoQuestor, calling exportarArquivoProsoft2 and using
	 * the LOTD file-name rule.
	 */
	protected void exportarArquivoProsoft() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		final PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) tab.getSelectedComponent();
		if (panel == null) {
			return;
		}
		Org org = tfOrganizacao.getObject();
		if (org == null) {
			org = Session.getOrganizacao();
		}
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		Loader loader = new Loader(this) {

			LoteContabil lote = null;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<PesquisaMovimentoContabil2> movs = panel.getDadosExportacao();
					if (!validaMovimentos(movs)) {
						return;
					}
					
					ArrayList<PesquisaMovimentoContabil> movimentos = new ArrayList<PesquisaMovimentoContabil>();
					for (PesquisaMovimentoContabil2 m : movs) {
						movimentos.add(m);
					}
					lote = FrameContabilIntegracaoReceitas2.with(ContabilManager.class).exportarArquivoProsoft2(tfConsolidacao.getConsolidacao(), movimentos, movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando Arquivo Exportação...";
			}

			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}
				String fileName = "LOTD" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				String cnpj = StringUtil.retiraFormatacao(StringUtil.coalesce(cnpjOrg, ""));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName += "_" + cnpj;
				fileName += ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas2.this, fileName);
				if (file != null) {
					try (FileWriter out = new FileWriter(file.getPath())) {
						out.write(lote.getConteudoLote());
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					}
				}
			}
		};
		loader.execute();
	}

	/**
	 * No CNPJ is read here. The file name is built from the consolidation's ano and mes, the
	 * selected tab and the lbOperacao text.
	 */
	protected void exportarArquivoDominioV2() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		final PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) tab.getSelectedComponent();
		if (panel == null) {
			return;
		}
		Org org = tfOrganizacao.getObject();
		if (org == null) {
			org = Session.getOrganizacao();
		}
		final Integer idOrg = org.getId_org();
		Loader loader = new Loader(this) {

			LoteContabil lote = null;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<PesquisaMovimentoContabil2> movs = panel.getDadosExportacao();
					if (!validaMovimentos(movs)) {
						return;
					}
					
					ArrayList<PesquisaMovimentoContabil> movimentos = new ArrayList<PesquisaMovimentoContabil>();
					for (PesquisaMovimentoContabil2 m : movs) {
						// m2 refers to the same object as m, so the entries from
						// getMovsComplementares2 are appended to that row's own
						// getMovsComplementares list before the manager receives it.
						PesquisaMovimentoContabil m2 = m;
						m2.getMovsComplementares().addAll(m.getMovsComplementares2());
						movimentos.add(m2);
					}
					lote = FrameContabilIntegracaoReceitas2.with(ContabilManager.class).exportarArquivoDominioV2(tfConsolidacao.getConsolidacao(),
                            movimentos, movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando Arquivo Exportação...";
			}

			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}
				// ano and mes are concatenated as the getters return them. For example, mes 5 on
				// tab index 2 gives DOMINIO_<ano>_5_PAGAMENTOS_RECEITAS v2.txt.
				String fileName = "DOMINIO_" + tfConsolidacao.getConsolidacao().getAno() + "_"
						+ tfConsolidacao.getConsolidacao().getMes();
				// With the label set in initComponents this branch always applies, and its nine
				// cases follow the tab order.
				if (lbOperacao.getText().startsWith("RECEITAS")) {
					switch (tab.getSelectedIndex()) {
						case 0:
							fileName += "_FATURAMENTO";
							break;
						case 1:
							fileName += "_CONVENIOS";
							break;
						case 2:
							fileName += "_PAGAMENTOS";
							break;
						case 3:
							fileName += "_BAIXAS";
							break;
						case 4:
							fileName += "_BAIXAS_ADIANTAMENTOS";
							break;
						case 5:
							fileName += "_OUTROS_ADIANTAMENTOS";
							break;
						case 6:
							fileName += "_SALDO";
							break;
						case 7:
							fileName += "_SALDO_ADIANTAMENTOS";
							break;
						case 8:
							fileName += "_TRANSFERENCIAS";
							break;
					}
				} else {
					// This list has seven cases, without convênios or transferências. An index not
					// listed adds no tab suffix.
					switch (tab.getSelectedIndex()) {
						case 0:
							fileName += "_FATURAMENTO";
							break;
						case 1:
							fileName += "_PAGAMENTOS";
							break;
						case 2:
							fileName += "_BAIXAS";
							break;
						case 3:
							fileName += "_BAIXAS_ADIANTAMENTOS";
							break;
						case 4:
							fileName += "_OUTROS_ADIANTAMENTOS";
							break;
						case 5:
							fileName += "_SALDO";
							break;
						case 6:
							fileName += "_SALDO_ADIANTAMENTOS";
							break;
					}
				}
				// The label text, which contains a space in "RECEITAS v2", goes into the file name
				// unchanged.
				fileName += "_" + lbOperacao.getText();
				fileName += ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas2.this, fileName);
				if (file != null) {
					try (FileWriter out = new FileWriter(file.getPath())) {
						out.write(lote.getConteudoLote());
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					}
				}
			}
		};
		loader.execute();
	}
	
	/**
	 * dominio selects only the file-name prefix here, and it is also passed on to the manager. The
	 * export flow is the same as in exportarArquivoQuestor.
	 */
	protected void exportarArquivoDominioJB(final boolean dominio) {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		final PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) tab.getSelectedComponent();
		if (panel == null) {
			return;
		}
		Org org = tfOrganizacao.getObject();
		if (org == null) {
			org = Session.getOrganizacao();
		}
		final Integer idOrg = org.getId_org();
		org.getCnpj();
		Loader loader = new Loader(this) {

			LoteContabil lote = null;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<PesquisaMovimentoContabil2> movs = panel.getDadosExportacao();
					if (!validaMovimentos(movs)) {
						return;
					}
					
					ArrayList<PesquisaMovimentoContabil> movimentos = new ArrayList<PesquisaMovimentoContabil>();
					for (PesquisaMovimentoContabil2 m : movs) {
						movimentos.add(m);
					}
					lote = FrameContabilIntegracaoReceitas2.with(ContabilManager.class).exportarArquivoDominioJB(tfConsolidacao.getConsolidacao(), movimentos, movs.get(0).getOperacao(), dominio, idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando Arquivo Exportação...";
			}

			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}
				String fileName = "";
				// Uses the DOMINIO_ prefix when dominio is true and JB_ otherwise. The ano and mes
				// parts follow either prefix.
				if(dominio){
					fileName = "DOMINIO_" + tfConsolidacao.getConsolidacao().getAno() + "_"
							+ tfConsolidacao.getConsolidacao().getMes();	
				}else{
					fileName = "JB_" + tfConsolidacao.getConsolidacao().getAno() + "_"
							+ tfConsolidacao.getConsolidacao().getMes();	
				}				
				// Uses the same tab-suffix switches as exportarArquivoDominioV2, so these also
				// depend on the tab order set in initComponents.
				if (lbOperacao.getText().startsWith("RECEITAS")) {
					switch (tab.getSelectedIndex()) {
						case 0:
							fileName += "_FATURAMENTO";
							break;
						case 1:
							fileName += "_CONVENIOS";
							break;
						case 2:
							fileName += "_PAGAMENTOS";
							break;
						case 3:
							fileName += "_BAIXAS";
							break;
						case 4:
							fileName += "_BAIXAS_ADIANTAMENTOS";
							break;
						case 5:
							fileName += "_OUTROS_ADIANTAMENTOS";
							break;
						case 6:
							fileName += "_SALDO";
							break;
						case 7:
							fileName += "_SALDO_ADIANTAMENTOS";
							break;
						case 8:
							fileName += "_TRANSFERENCIAS";
							break;
					}
				} else {
					switch (tab.getSelectedIndex()) {
						case 0:
							fileName += "_FATURAMENTO";
							break;
						case 1:
							fileName += "_PAGAMENTOS";
							break;
						case 2:
							fileName += "_BAIXAS";
							break;
						case 3:
							fileName += "_BAIXAS_ADIANTAMENTOS";
							break;
						case 4:
							fileName += "_OUTROS_ADIANTAMENTOS";
							break;
						case 5:
							fileName += "_SALDO";
							break;
						case 6:
							fileName += "_SALDO_ADIANTAMENTOS";
							break;
					}
				}
				fileName += "_" + lbOperacao.getText();
				fileName += ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas2.this, fileName);
				if (file != null) {
					try (FileWriter out = new FileWriter(file.getPath())) {
						out.write(lote.getConteudoLote());
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					}
				}
			}
		};
		loader.execute();
	}
	
	/**
	 * Follows the same flow as exportarArquivoQuestor. Only the manager call and the file-name
	 * prefix differ.
	 */
	protected void exportarArquivoMaxys() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		final PanelContabilMovimentacao2 panel = (PanelContabilMovimentacao2) tab.getSelectedComponent();
		if (panel == null) {
			return;
		}
		Org org = tfOrganizacao.getObject();
		if (org == null) {
			org = Session.getOrganizacao();
		}
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		Loader loader = new Loader(this) {

			LoteContabil lote = null;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<PesquisaMovimentoContabil2> movs = panel.getDadosExportacao();
					if (!validaMovimentos(movs)) {
						return;
					}
					
					ArrayList<PesquisaMovimentoContabil> movimentos = new ArrayList<PesquisaMovimentoContabil>();
					for (PesquisaMovimentoContabil2 m : movs) {
						movimentos.add(m);
					}
					lote = FrameContabilIntegracaoReceitas2.with(ContabilManager.class).exportarArquivoMaxys(tfConsolidacao.getConsolidacao(), movimentos, movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					return;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando Arquivo Exportação...";
			}

			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}

				// The prefix is MAXYS instead of LOTD. For example, sequence 7 with a null cnpjOrg
				// gives MAXYS00007_00000000000000.txt.
				String fileName = "MAXYS" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				String cnpj = StringUtil.retiraFormatacao(StringUtil.coalesce(cnpjOrg, ""));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName += "_" + cnpj + ".txt";

				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas2.this, fileName);
				if (file != null) {
					try (FileWriter out = new FileWriter(file.getPath())) {
						out.write(lote.getConteudoLote());
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas2.this, e);
					}
				}
			}
		};
		loader.execute();
	}
	
	/**
	 * Asks once, at the first row missing a debit or credit account, and that answer decides for
	 * all rows: yes continues the export and no cancels it. Returns true when every row has both
	 * accounts, and false for an empty list.
	 */
	protected boolean validaMovimentos(ArrayList<PesquisaMovimentoContabil2> movs) {
		if (movs.isEmpty()) {
			return false;
		}
		for (PesquisaMovimentoContabil2 mov : movs) {
			if (mov.getContaCredito() == null || mov.getContaDebito() == null) {
				if (MessagesDialog.confirmMessageSimNao(this, "Parametrização de contas",
                        "Existem movimentos que não possuem as contas de débito ou crédito parametrizadas.\n" + "Deseja continuar?\n"
                                + "\nAs contas não parametrizadas serão ignoradas.")) {
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void refreshCampos() {
	}

	/**
	 * Starts from the base class result. Each of the two checks below can fail independently and
	 * shows its own error, so both messages can appear on one click.
	 */
	@Override
	protected boolean validaCampos() {
		boolean validaCampos = super.validaCampos();
		// Runs only when a consolidation with ano and both interval dates are set. It fails if
		// either date's year differs from ano; for example, ano N with an interval ending in year
		// N+1 is rejected.
		if (tfConsolidacao.getConsolidacao() != null && tfConsolidacao.getConsolidacao().getAno() != null
				&& tfDataCompetencia.getDataInicio() != null && tfDataCompetencia.getDataFim() != null
				&& ((tfConsolidacao.getConsolidacao().getAno().intValue() != DateUtil
						.yearOf(tfDataCompetencia.getDataInicio()))
				|| (tfConsolidacao.getConsolidacao().getAno().intValue() != DateUtil
						.yearOf(tfDataCompetencia.getDataFim())))) {
			MessagesDialog.errorMessage(this,
                    "O ano da consolidação não condiz com o ano do campo da consolidação");
			validaCampos = false;
		}
		// monthOf is compared after adding one, so a consolidation with mes 3 passes only when
		// monthOf returns 2 for both the start date and the end date.
		if (tfConsolidacao.getConsolidacao() != null && tfConsolidacao.getConsolidacao().getMes() != null
				&& tfDataCompetencia.getDataInicio() != null && tfDataCompetencia.getDataFim() != null
				&& ((tfConsolidacao.getConsolidacao().getMes().intValue() != DateUtil
						.monthOf(tfDataCompetencia.getDataInicio()) + 1)
				|| (tfConsolidacao.getConsolidacao().getMes().intValue() != DateUtil
						.monthOf(tfDataCompetencia.getDataFim()) + 1))) {
			MessagesDialog.errorMessage(this,
                    "O mês da consolidação não condiz com o mês do campo da consolidação");
			// Only the month mismatch clears the consolidation. Until a new one is picked,
			// carregar and every export return at their null guard.
			tfConsolidacao.setConsolidacao(null);
			validaCampos = false;
		}
		return validaCampos;
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

}
