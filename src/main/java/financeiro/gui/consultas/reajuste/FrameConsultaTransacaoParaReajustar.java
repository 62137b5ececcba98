/*
 * Searches receivable transactions that can still take a given monthly-fee adjustment, shows them
 * in a modal search dialog, and returns the user's choice to an IResultConsulta. initLayout builds
 * the search bar, the filter tab and two tables: an analytic one with one row per transaction, and
 * a synthetic one with rows grouped by payer and payment plan. pesquisar validates the filters,
 * then joins getQuery, getWhere, the free-text condition, the grouping, the ordering and a row
 * limit into one SQL text and fills the table for the current mode. Which mode is active depends
 * on whether tfAnalitico is selected, and that choice also decides the result class, the select
 * and the group by. On selection, synthetic rows are re-queried by their transaction ids, so the
 * receiver gets per-transaction records.
 */
package financeiro.gui.consultas.reajuste;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.components.lov.OrgLov;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FrameFilterPesquisaSwing;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacaoReajuste;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacaoReajusteSintetico;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.Timer;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.ScaleResolutionUtil;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.NrDiasInterval;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.query.QueryUtil;

@Permissao(type = "FORM", value = "reajuste.mensalidade.controle.geral")
public class FrameConsultaTransacaoParaReajustar extends FramePesquisaDialog {

	/**
	 * The adjustment that bounds the search: its start date is the minimum due and competence date
	 * in getWhere and is checked in validaCampos, and its id excludes transactions already linked
	 * to it. getWhere dereferences it without a check, so searching needs a non-null value.
	 */
	protected final ReajusteMensalidade reajuste;

	protected IntTextField tfQtdePagas;
	protected IntTextField tfQtdeReajustes;
	protected PerfilLov tfPerfil;
	protected PlanoContaReceitaLov tfPlanoConta;
	protected OrgLov tfOrganizacao;
	/**
	 * Parcel-number filter made of a comparison combo and one or two integers; getWhere turns the
	 * combo text into an SQL operator.
	 */
	protected NrDiasInterval tfNumParcela;
	protected ComboCheckBox tfOrigem;
	protected SQLData tfDataVencimentoInicio;
	protected SQLData tfDataCompetenciaInicio;
	protected Panel geral;
	protected Panel panelFinanceiro;
	/**
	 * Both tables share one area of the panel, and pesquisar keeps only the scroll of the active
	 * mode visible.
	 */
	protected TableBase tbSintetico;
	protected TableBase tbAnalitico;
	protected Scroll scrollAnalitico;
	protected Scroll scrollSintetico;
	protected TextField tfSearch;
	/**
	 * Month and year of the contract date, compared together as text in getWhere and checked for
	 * range in validaCampos.
	 */
	protected TextField tfDataParcelasIniciarEmMes;
	protected TextField tfDataParcelasIniciarEmAno;
	protected Combo tfLimite;
	protected Check tfAnalitico;
	protected Check tfSintetico;
	protected Botao btBuscar;
	protected Botao btLimpar;

	/**
	 * Stores the adjustment in a final field, so every query built while the dialog is open refers
	 * to the same adjustment.
	 */
	public FrameConsultaTransacaoParaReajustar(Window owner, IResultConsulta resultConsulta, ReajusteMensalidade reajuste) {
		super(owner, true, resultConsulta, true);
		this.reajuste = reajuste;
	}

	protected String getTitulo() {
		return "Consulta de Parcelas Abertas e a Vencer para o Reajuste";
	}

	@Override
	public void initLayout() {
		// The parent layout runs first because the panels of framePesquisa that are read below
		// (search, center, filter button) come from it.
		super.initLayout();
		framePesquisa.setTitle("Consulta de Parcelas");
		Panel panelSearch = framePesquisa.getPanelSearch();
		// The default search widgets are removed so the panel holds only the ones built here.
		panelSearch.removeAll();
		geral = new Panel();
		panelFinanceiro = new Panel();
		// One listener is shared by Enter in tfSearch, the Buscar button and the filter window's
		// search button, so all three go through pesquisar and its validation.
		ActionListener actionPesquisar = new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisar();				
			}
		};
		// tfPerfil's selection handler clicks btBuscar, which is only created further down in this
		// method; it is in place before any payer can be picked.
		initFiltrosFinanceiros();
		tfSearch = new TextField();
		tfSearch.setPreferredSize(400, ScaleResolutionUtil.getHeightScaledByScreenResolution(25));
		tfSearch.setMinimumSize(new Dimension(400, 25));
		tfSearch.setFont(new Font("SansSerif", Font.BOLD, 15));
		tfSearch.addActionListener(actionPesquisar);
		// The value of each entry must parse as an integer, because getLimit passes the selected
		// value to Integer.parseInt; picking the 2000 entry makes the query end in " limit 2000".
		tfLimite = new Combo("1000,Limitar a 1000;2000,Limitar a 2000;3000,Limitar a 3000;4000,Limitar a 4000;5000,Limitar a 5000;10000, Limitar a 10.000");
		tfLimite.setPreferredSize(120, 24);
		btLimpar = new Botao(this,"Limpar");
		btLimpar.setPreferredSize(120, 24);
		btLimpar.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				limparCampos();				
			}
		});
		tfAnalitico = new Check("Analítico");
		// The dialog starts in analytic mode, matching the synthetic scroll being hidden in
		// getPanelTransacoes.
		tfAnalitico.setSelected(true);
		tfAnalitico.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisar();
			}
		});
		// The item listeners on both checks keep them mutually exclusive: clicking Sintético
		// selects it, which deselects Analítico, whose listener then sets Sintético to true again
		// (already true, so the chain stops). tfSintetico is created a few lines below and is only
		// touched when the state changes.
		tfAnalitico.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				tfSintetico.setSelected(e.getStateChange() == ItemEvent.DESELECTED);				
			}
		});
		tfSintetico = new Check("Sintético");
		// A click on either check changes the mode and searches at once, so the visible table
		// matches the new mode.
		tfSintetico.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisar();				
			}
		});
		tfSintetico.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				tfAnalitico.setSelected(e.getStateChange() == ItemEvent.DESELECTED);
			}
		});
		// Two and four characters for month and year; the placeholders show the expected format.
		tfDataParcelasIniciarEmMes = new TextField(2);
		tfDataParcelasIniciarEmMes.setPreferredSize(35, 24);
		tfDataParcelasIniciarEmMes.setPlaceHolder("MM");
		tfDataParcelasIniciarEmAno = new TextField(4);
		tfDataParcelasIniciarEmAno.setPreferredSize(40, 24);
		tfDataParcelasIniciarEmAno.setPlaceHolder("YYYY");
		btBuscar = new Botao(this,"Buscar");
		btBuscar.setPreferredSize(120, 24);
		btBuscar.addActionListener(actionPesquisar);
		// The search button inside the filter window also triggers pesquisar.
		framePesquisa.addActionListenerInSearchFilterButton(actionPesquisar);
		int linha = 0;
		panelFinanceiro.add(Label.with("Busca: "),label().line(linha).col(0));
		panelFinanceiro.add(tfSearch,grid().line(linha).col(1).fill());
		panelFinanceiro.add(tfAnalitico,grid().line(linha).col(2).fill());		
		panelFinanceiro.add(tfLimite,grid().line(linha).col(3).fill());
		panelFinanceiro.add(btLimpar, grid().line(linha).col(4).fill());
		linha++;
		panelFinanceiro.add(tfSintetico,grid().line(linha).col(2).fill());
		panelFinanceiro.add(btBuscar,grid().line(linha).col(4).fill());
		linha++;
		panelFinanceiro.add(new Panel(), grid().line(0).col(0).width(10).expandAll());
		// Third row: the contract month and year fields next to the button that opens the filter
		// window.
		panelFinanceiro.add(Label.with("Parcelas dos contratos que iniciaram no mês: "), label().line(linha).col(1).east());
		panelFinanceiro.add(tfDataParcelasIniciarEmMes, grid().line(linha).col(2).east());
		panelFinanceiro.add(tfDataParcelasIniciarEmAno, grid().line(linha).col(3).west());
		panelFinanceiro.add(framePesquisa.getBtFiltros(), grid().line(linha).col(4).fill());
		linha++;
		// The center panel is emptied and refilled at the end with panelSearch alone, expanded to
		// fill it.
		framePesquisa.getPanelCenter().removeAll();
		panelSearch.add(panelFinanceiro,grid().line(0).col(0).width(10).west().expandHorizontal());
		// getPanelTransacoes creates both tables here; pesquisar, selecionar and updateRenderers
		// all rely on them existing.
		panelSearch.add(getPanelTransacoes(),grid().line(2).col(0).width(10).expandAll());
		panelSearch.setPreferredSize(new Dimension(1323, 850));
		framePesquisa.getPanelCenter().add(panelSearch,grid().expandAll());
	}
	
	protected void initFiltrosFinanceiros() {
		// Picking a payer with a non-null id starts a search through btBuscar, so validaCampos
		// still runs first.
		tfPerfil = new PerfilLov(this) {			
			@Override
			public void eventSelection(Object objeto) {
				Perfil p = getObject();
				if (p!= null && p.getIdPerfil() != null) {
					btBuscar.doClick();
				}			
			}
		};
		// The button that opens the payer's registration is hidden; only selection is used here.
		tfPerfil.getBtCadastro().setVisible(false);
		tfPerfil.setPreferredSize(350);
		tfPlanoConta = new PlanoContaReceitaLov();
		tfOrganizacao = new OrgLov();
		// The organization filter defaults to the logged-in session's organization.
		tfOrganizacao.setValue(Session.getOrganizacao().getIdOrg());
		tfNumParcela = new NrDiasInterval();
		// Default parcel-number filter: the second comparison option with 11 as its first value.
		// getWhere applies it only when both the combo text and the first value are set.
		tfNumParcela.getComboBox().setSelectedIndex(1);
		tfNumParcela.getIntTextField1().setValue(11);
		tfOrigem = new ComboCheckBox();
		tfOrigem.setPreferredSize(190, 24);
		tfOrigem.setItens("MENSALIDADE,MENSALIDADE,1;"
				+ "PARCELA,PARCELA;"
				+ "REMATRICULA,REMATRÍCULA;"
				+ "ACORDO,ACORDOS;"
				+ "MULTA_BIBLIOTECA,MULTAS DA BIBLIOTECA;"
				+ "OUTROS,OUTROS");
		tfDataVencimentoInicio = new SQLData();
		// The due-date filter starts at DateUtil.onFirstDayOfMonth(); getWhere adds it on top of
		// the adjustment's start date.
		tfDataVencimentoInicio.setValue(DateUtil.onFirstDayOfMonth());
		tfDataVencimentoInicio.setPreferredSize(50, 24);
		tfDataCompetenciaInicio = new SQLData();
		tfDataCompetenciaInicio.setPreferredSize(110, 24);
		tfQtdePagas = new IntTextField();
		tfQtdePagas.setPreferredSize(50, 24);
		tfQtdeReajustes = new IntTextField();
		tfQtdeReajustes.setPreferredSize(50, 24);
		// The default of 0 makes getWhere keep only transactions with no row marked is_reajustado
		// = 1, that is, never adjusted.
		tfQtdeReajustes.setValue(0);
		addFiltrosFinanceiros();
	}
	
	protected void addFiltrosFinanceiros() {
		// All financial filters go into one tab of the filter window, under this name.
		String tabName = "01 - Filtros Financeiros";
		framePesquisa.addFilterPesquisa("Pagador: ", null, tfPerfil, tabName);
		framePesquisa.addFilterPesquisa("Plano de Conta: ", null, tfPlanoConta, tabName);
		framePesquisa.addFilterPesquisa("Organização: ", null, tfOrganizacao, tabName);
		framePesquisa.addFilterPesquisa("Num. Parcela: ", null, tfNumParcela, tabName);
		framePesquisa.addFilterPesquisa("Origem: ", null, tfOrigem, tabName);
		framePesquisa.addFilterPesquisa("Qtde. de reajustes: ", null, tfQtdeReajustes, tabName);
		framePesquisa.addFilterPesquisa("Min. de parc. pagas: ", null, tfQtdePagas, tabName);
		framePesquisa.addFilterPesquisa("Vencimento a partir de: ", null, tfDataVencimentoInicio, tabName);
		framePesquisa.addFilterPesquisa("Competências a partir de: ", null, tfDataCompetenciaInicio, tabName);
	}

	protected void selecionarTodos() {
		// Passes the full contents of both tables; resultConsulta uses the list that matches the
		// current mode.
		resultConsulta(tbAnalitico.getDados(), tbSintetico.getDados());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void selecionar() {
		// Same path as selecionarTodos, but with only the rows the user selected.
		resultConsulta(tbAnalitico.getSelectedItens(), tbSintetico.getSelectedItens());		
	}
	
	/**
	 * In analytic mode the selected list, or the single selected row, is forwarded unchanged. In
	 * synthetic mode each grouped row is expanded back into its PesquisaTransacaoReajuste records,
	 * so the receiver gets per-transaction objects either way. The dialog is disposed even when no
	 * receiver is set.
	 */
	protected void resultConsulta(ArrayList pSelectedArrayAnalitico, ArrayList pSelectedArraySintetico) {
		if (resultConsulta != null) {
			ArrayList result;
			if (tfAnalitico.isSelected()) {
				if (multipleSelection) {
					selectedArray = tfAnalitico.isSelected() ? pSelectedArrayAnalitico : pSelectedArraySintetico;
					resultConsulta.resultConsulta(selectedArray);
				} else {
					selectedObject = tfAnalitico.isSelected() ? tbAnalitico.getOnlySelectedItem() :  tbSintetico.getOnlySelectedItem(); 	
					resultConsulta.resultConsulta(selectedObject);
				}
			} else {
				// Single selection adds only the one selected synthetic row, so the loop below
				// runs once.
				ArrayList<PesquisaTransacaoReajusteSintetico> array = new ArrayList<PesquisaTransacaoReajusteSintetico>();
				if (multipleSelection) {
					array.addAll(pSelectedArraySintetico);
				} else {
					array.add((PesquisaTransacaoReajusteSintetico) tbSintetico.getOnlySelectedItem());
				}
				result = new ArrayList<PesquisaTransacaoReajuste>();
				for (PesquisaTransacaoReajusteSintetico obj : array) {
					try {
						// get_idsTransacao supplies a comma-separated id list; ids "10,11" give "
						// t.id_transacao in (10,11) ".
						String where = " t.id_transacao in ("+ obj.get_idsTransacao()+ ") ";						
						ArrayList<PesquisaTransacaoReajuste> selecionadas =  with().findByOthersFields(new PesquisaTransacaoReajuste(), 
								Session.getUsuario(), where, null, null); 
						result.addAll(selecionadas);
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.errorMessage(this, e.getMessage());
					}
				}
				resultConsulta.resultConsulta(result);
			}
		}
		// Runs on every path, including when resultConsulta is null.
		dispose();
	}

	/**
	 * Each entry pairs a header with the property shown in that column and a width. The "Situação"
	 * and "Status" headers are also the keys used by addCellRenderer, so renaming them breaks
	 * those renderers.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Parc.", "numeroParcela", 60));
		columns.add(new CellConfig("Vencimento", "dataVencimento", 110));
		columns.add(new CellConfig("Competência", "dataCompetencia", 110));
		columns.add(new CellConfig("Status", "status", 100));
		columns.add(new CellConfig("Situação", "situacao", 100));
		columns.add(new CellConfig("Cód. Transação", "idTransacao", 90));
		columns.add(new CellConfig("Cód. Referência", "idReferencia", 80));
		columns.add(new CellConfig("Referência", "tipoReferencia", 100));
		columns.add(new CellConfig("Plano de Pagamento", "planoPagamento", 200));
		columns.add(new CellConfig("Vl. Original", "valorOriginal", 80));
		columns.add(new CellConfig("Vl. Liquido", "valor", 80));
		columns.add(new CellConfig("Cód. Pagador", "idPagador", 75));
		columns.add(new CellConfig("Pagador", "pagador", 250));
		columns.add(new CellConfig("Uni. Fisica", "unidadeFisica", 200));
		columns.add(new CellConfig("Origem", "origem", 100));
		columns.add(new CellConfig("Motivo", "motivo", 150));
		columns.add(new CellConfig("Org", "organizacao", 150));
		columns.add(new CellConfig("Cód. Responsável", "idResponsavel", 75));
		columns.add(new CellConfig("Responsável", "responsavel", 250));
		return columns;
	}

	/**
	 * Builds both tables in one panel. The synthetic columns with a leading underscore read the
	 * aggregated properties of PesquisaTransacaoReajusteSintetico.
	 */
	private Panel getPanelTransacoes() {
		Panel panel = new Panel();
		ArrayList<CellConfig> columns = getColumnsConfig();
		tbAnalitico = new TableBase(columns, true);
		tbAnalitico.setAutoresizeOff();
		tbAnalitico.addCellRenderer("Situação", new TransacaoSituacaoCellRenderer());
		
		scrollAnalitico = new Scroll(tbAnalitico);
		scrollAnalitico.setPreferredSize(300,200);
	
		columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 60));
		columns.add(new CellConfig("Pagador", "pagador", 400));
		columns.add(new CellConfig("Qtd Parcelas", "_qtdParcelas", 90));
		columns.add(new CellConfig("Parcelas", "_parcelas", 300));
		columns.add(new CellConfig("Vl. Original (unitário)", "_valorOriginal", 120));
		columns.add(new CellConfig("Vl. Liquido (unitário)", "_valor", 120));
		columns.add(new CellConfig("Plano de Pagamento", "_planoPagamento", 200));
		columns.add(new CellConfig("Organização", "organizacao", 200));
		
		tbSintetico = new TableBase(columns, true);
		tbSintetico.setAutoresizeOff();
		
		scrollSintetico = new Scroll(tbSintetico);
		scrollSintetico.setPreferredSize(300,200);
		// Hidden at start because analytic is the initial mode; pesquisar switches visibility
		// after each search.
		scrollSintetico.setVisible(false);
		
		// Both scrolls are placed in the same column at grid rows 0 and 1, and only one is visible
		// at a time.
		panel.add(scrollAnalitico,grid().pos(0, 0).width(10).fill().expandAll());
		panel.add(scrollSintetico,grid().pos(1, 0).width(10).fill().expandAll());
		return panel;
	}

	@Override
	public void updateRenderers() {
		// Returns quietly while tbAnalitico is still null, that is, before the tables have been
		// built.
		if (tbAnalitico == null) return;
		tbAnalitico.addCellRenderer("Status", new StatusCellRenderer());
		tbAnalitico.addCellRenderer("Situação", new TransacaoSituacaoCellRenderer());
	}

	protected void limparCampos() {
		// With no adjustment nothing is cleared. Only the search text, the contract month and year
		// and the limit are reset; the filter-tab fields keep their values.
		if (reajuste == null) return;
		framePesquisa.getTfSearch().clear();
		tfDataParcelasIniciarEmMes.clear();
		tfDataParcelasIniciarEmAno.clear();
		tfSearch.clear();
		tfLimite.clear();
	}

	@Override
	protected boolean validaCampos() {
		FrameFilterPesquisaSwing frameFilter = framePesquisa.getFrameFilterWindow();
		// The interval option named ENTRE needs both ends, because getWhere appends " and "
		// followed by the second value.
		if (tfNumParcela != null && "ENTRE".equals(tfNumParcela.getSelectCombo()) && tfNumParcela.getNrDias2() == null) {
			frameFilter.showInfoMessage("Informe o valor fim do Numero da Parcela.");
			return false;
		}
		// Values below 0 are rejected; 0 passes and is used as a filter value in getWhere.
		if (tfQtdeReajustes != null && Validate.lt(tfQtdeReajustes.getValue(), 0)) {
			frameFilter.showInfoMessage("Informe o valor maior do que zero na Quantidade de reajustes.");
			return false;
		}
		if (tfQtdePagas != null && Validate.lt(tfQtdePagas.getValue(), 0)) {
			frameFilter.showInfoMessage("Informe o valor maior do que zero na Quantidade de parcelas pagas.");
			return false;
		}
		// A due or competence date earlier than the adjustment's start date asks for confirmation,
		// and declining cancels the search. If the user goes on, getWhere still applies the start
		// date, so the later of the two dates is the real lower bound.
		if (((tfDataVencimentoInicio != null && tfDataVencimentoInicio.getValue() != null && tfDataVencimentoInicio.getValue().before(reajuste.getDataInicio())) ||
				(tfDataCompetenciaInicio != null && tfDataCompetenciaInicio.getValue() != null && tfDataCompetenciaInicio.getValue().before(reajuste.getDataInicio()))) &&
				!frameFilter.showConfirmMessage("Atenção", "As datas de Vencimento e/ou Competência são anteriores à data de reajuste,\nserá aplicada a data da configuração do reajuste!\n\nDeseja continuar?")) {
			return false;
		}

		/* Valida mês e ano */
		if (tfDataParcelasIniciarEmMes != null && tfDataParcelasIniciarEmMes.getValue() != null && !tfDataParcelasIniciarEmMes.getValue().isEmpty()) {
			try {
				Integer mes = Integer.parseInt(tfDataParcelasIniciarEmMes.getValue());
				if (mes < 1 || mes > 12) {
					MessagesDialog.informMessage(this,"Mês inválido");
					return false;
				}
			} catch (Exception e) {
				MessagesDialog.informMessage(this,"Favor informar um valor válido para mês");
				return false;
			}
		}
		// Only negative years are rejected, so "0" passes.
		if (tfDataParcelasIniciarEmAno != null && tfDataParcelasIniciarEmAno.getValue() != null && !tfDataParcelasIniciarEmAno.getValue().isEmpty()) {
			try {
				Integer ano = Integer.parseInt(tfDataParcelasIniciarEmAno.getValue());
				if (ano < 0) {
					MessagesDialog.informMessage(this,"Ano inválido");
					return false;
				}
			} catch (Exception e) {
				MessagesDialog.informMessage(this,"Favor inserir um valor válido de ano");
				return false;
			}
		}
		// Reached only when every check passed: the filter window is closed and the parent's
		// validation has the last word.
		framePesquisa.getFrameFilterWindow().actionVoltar(null);
		return super.validaCampos();
	}

	protected void sobreEsteRegistro() {
		// Shows record details for the single selected row of the active table, and does nothing
		// when none is selected.
		Object obj = tfAnalitico.isSelected() ? tbAnalitico.getOnlySelectedItem() : tbSintetico.getOnlySelectedItem();
		if (obj == null) return;
		FrameSobreEsteRegistro frame = new FrameSobreEsteRegistro(this, obj);
		new FrameConfig(this, frame);
	}

	protected Class getClasse() {
		// The mode picks the result class given to searchByQuery: per-transaction or grouped.
		return tfAnalitico.isSelected() ? PesquisaTransacaoReajuste.class : PesquisaTransacaoReajusteSintetico.class;
	}
	 
	protected Object newInstanceClass() {
		return tfAnalitico.isSelected() ? new PesquisaTransacaoReajuste() : new PesquisaTransacaoReajusteSintetico();
	}


	protected String getQuery() {
		// The select for the active mode; getWhere's fragments are appended directly after it.
		return tfAnalitico.isSelected() ? new PesquisaTransacaoReajuste().toSelect() : new PesquisaTransacaoReajusteSintetico().toSelect();
	}
	
	protected String getWhere() {
		// Every fragment starts with " and ". The fixed conditions keep active '+' transactions
		// with a positive original value, no consolidation (a null value counts as 0), an origin
		// other than REEMBOLSO_CONVENIO, and due and competence dates on or after the adjustment's
		// start.
		StringBuilder where = new StringBuilder("");
		where.append(" and t.operacao = '+' ");
		where.append(" and t.status = 'ATIVO' ");
		where.append(" and t.valor_original > 0 ");
		where.append(" and coalesce(t.consolidado, 0) = 0 ");
		where.append(" and t.origem <> '" + Transacao.REEMBOLSO_CONVENIO + "' ");
		where.append(" and t.data_vencimento >= date('" + reajuste.getDataInicio() + "') ");
		where.append(" and t.data_competencia >= date('" + reajuste.getDataInicio() + "') "); 
		// numero_parcela holds text such as "3/12", and the part before '/' is compared. Combo
		// text containing MAIOR maps to >, text containing MENOR to <, IGUAL to =, and anything
		// else to between; ENTRE with 2 and 5 gives "... between 2 and 5".
		if (tfNumParcela != null && !Validate.isNullOrEmpty(tfNumParcela.getSelectCombo()) && tfNumParcela.getNrDias1() != null) {
			String operacao = tfNumParcela.getSelectCombo().contains("MAIOR") ? " > " : 
				tfNumParcela.getSelectCombo().contains("MENOR") ? " < " :				
  				"IGUAL".equals(tfNumParcela.getSelectCombo()) ? " = " : " between ";
  			where.append(" and left(t.numero_parcela, locate('/', t.numero_parcela) - 1)" + operacao + tfNumParcela.getNrDias1()
  				+ ("ENTRE".equals(tfNumParcela.getSelectCombo()) ? (" and " + tfNumParcela.getNrDias2()) : "") + " ");
		}
		if (tfPerfil != null && tfPerfil.getValue() != null) {
			where.append(" and p.id_perfil = " + tfPerfil.getValue() + " ");
		}
		// Keeps transactions whose count of adjustment links marked is_reajustado = 1 equals the
		// value; with the default 0, only never-adjusted ones remain.
		if (tfQtdeReajustes != null && Validate.ge(tfQtdeReajustes.getValue(), 0)) {
			where.append(" and ( "
					+ "\t\t( "
					+ "\t\t\tselect "
					+ "\t\t\t\tcount(rmt.id_transacao) "
					+ "\t\t\tfrom "
					+ "\t\t\t\ttb_reajuste_mensalidade_transacao rmt "
					+ "\t\t\twhere "
					+ "\t\t\t\trmt.id_transacao = t.id_transacao "
					+ "\t\t\t\tand rmt.is_reajustado = 1 "
					+ "\t\t) = " + tfQtdeReajustes.getValue() + " ) ");
		}
		// The payer must have at least this many active paid transactions, counted over all of
		// their transactions; 0 always holds.
		if (tfQtdePagas != null && Validate.ge(tfQtdePagas.getValue(), 0)) {
			where.append(" and ( "
					+ "\t\t( "
					+ "\t\t\tselect "
					+ "\t\t\t\tcount(t_count.id_transacao) "
					+ "\t\t\tfrom "
					+ "\t\t\t\ttb_transacao t_count "
					+ "\t\t\twhere "
					+ "\t\t\t\tt_count.id_pagador = t.id_pagador "
					+ "\t\t\t\tand t_count.status = 'ATIVO' "
					+ "\t\t\t\tand t_count.situacao = 'PAGO' "
					+ "\t\t) >= " + tfQtdePagas.getValue() + "  ) ");
		}
		// Keeps transactions that have at least one item booked to the chosen account plan.
		if (tfPlanoConta != null && tfPlanoConta.getValue() != null) {
			where.append(" and t.id_transacao in ( "
					+ "\t\tselect "
					+ "\t\t\tti1.id_transacao "
					+ "\t\tfrom "
					+ "\t\t\ttb_transacao_item ti1 "
					+ "\t\t\tinner join tb_plano_conta pc1 on (pc1.id_plano_conta = ti1.id_plano_conta) "
					+ "\t\twhere "
					+ "\t\t\tti1.id_transacao = t.id_transacao "
					+ "\t\t\tand pc1.id_plano_conta = " + tfPlanoConta.getValue() + " "
					+ "\t) ");
		}
		// Added next to the fixed start-date bound, so both must hold.
		if (tfDataVencimentoInicio != null && tfDataVencimentoInicio.getValue() != null) {
			where.append(" and t.data_vencimento >= date('" + tfDataVencimentoInicio.getValue().toString() + "') ");
		}
		if (tfOrganizacao != null && tfOrganizacao.getValue() != null) {
			where.append(" and o.id_org = " + tfOrganizacao.getValue() + " ");
		}
		if (tfDataCompetenciaInicio != null && tfDataCompetenciaInicio.getValue() != null) {
			where.append(" and t.data_competencia >= date('" + tfDataCompetenciaInicio.getValue().toString() + "') ");
		}
		// The origin list is added only when getWheres is non-empty, and it uses the comma-joined
		// selected values.
		if (tfOrigem != null && !Validate.isEmpty(tfOrigem.getWheres())) {
			where.append(" and t.origem in (" + tfOrigem.getCommafiedSeletectedValues() + ") ");
		}
		// The contract date is compared as "MM/YYYY": a month of "3" is padded to "03", so with
		// year Y the text is "03/Y". somenteNumeros throws on non-numeric input.
		if (tfDataParcelasIniciarEmMes != null && !tfDataParcelasIniciarEmMes.getValue().isEmpty() && tfDataParcelasIniciarEmAno != null && !tfDataParcelasIniciarEmAno.getValue().isEmpty()) {
			where.append(" and date_format(con.data_contrato, '%m/%Y') = '" + String.format("%02d", Integer.parseInt(somenteNumeros(tfDataParcelasIniciarEmMes.getValue().toString()))) + "/" + somenteNumeros(tfDataParcelasIniciarEmAno.getValue().toString()) + "' ");
		}
		where.append(" and (  \t"
					+ "( \t\t\t"
					+ "select \t\t\t\t"
					+ "count(uuf1.id_unidade_fisica) \t\t\t"
					+ "from \t\t\t\t"
					+ "tb_usuario_unidade_fisica uuf1 \t\t\t"
					+ "where \t\t\t\t"
					+ "uuf1.id_usuario = " + Session.getUsuario().getIdUsuario()
					+ " \t\t) = 0  \tor exists( \t\t\t"
					+ "select \t\t\t\t"
					+ "uuf2.id_unidade_fisica \t\t\t"
					+ "from \t\t\t\t"
					+ "tb_usuario_unidade_fisica uuf2 \t\t\t"
					+ "where \t\t\t\t"
					+ "uuf2.id_unidade_fisica = uf.id_unidade_fisica \t\t\t\t"
					+ "and uuf2.id_usuario = " + Session.getUsuario().getIdUsuario() + " \t\t)  ) ");
		where.append(" and t.id_transacao not in ( \t\t"
				+ "select \t\t\t"
				+ "rmt2.id_transacao \t\t"
				+ "from \t\t\t"
				+ "tb_reajuste_mensalidade_transacao rmt2 \t\t"
				+ "where \t\t\t"
				+ "rmt2.id_transacao = t.id_transacao \t\t\t"
				+ "and rmt2.id_reajuste_mensalidade = " + reajuste.getIdReajusteMensalidade() + " "  
						+ " ) ");
		// The last two fragments limit rows by physical unit: a user with no unit links sees every
		// unit, and any other user sees only linked units. They also exclude transactions already
		// linked to this adjustment.
		return where.toString();
	}

	/**
	 * Accepts an optional sign followed by digits and returns the text unchanged; "07" is returned
	 * and "7a" throws IllegalArgumentException.
	 */
	private static String somenteNumeros(String valor) {
		if (valor == null || !valor.matches("[+-]?\\d+")) {
			throw new IllegalArgumentException("Valor numérico inválido: " + valor);
		}
		return valor;
	}

	/**
	 * Columns that QueryUtil matches against the free-text search value in pesquisar.
	 */
	protected String[] getFieldsSearch() {
		return new String[] {
				"t.numero_parcela",
				"t.status",
				"t.situacao",
				"t.origem",
				"t.tipo_referencia", 
				"p.nome",
				"p.cnpj",
				"p.cpf", 
				"res.nome",
				"res.cnpj",
				"res.cpf",
				"pp.descricao",
				"ec.nome", 				
				"o.descricao"};
	}

	public String getGroupByDefault() {
		// Synthetic mode groups by payer and payment plan, so each row aggregates that pair's
		// transactions; analytic mode adds nothing.
		return tfSintetico.isSelected()  ? " group by p.id_perfil, pp.id_plano_pagamento " : "";
	}

	protected Integer getLimit() {
		// Falls back to 1000 when nothing is selected; the selected value must be numeric or
		// parseInt throws.
		return tfLimite != null && tfLimite.getValue() != null ? Integer.parseInt(tfLimite.getValue()) : 1000; 
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void pesquisar() {
		// Nothing runs when validation fails, including when the user declines the date
		// confirmation.
		if (!validaCampos()) return;
		final ArrayList dados = new ArrayList(0);
		// The mode is read before the Loader starts, and finish uses this copy to choose which
		// table to fill and show.
		final boolean isAnalitico = tfAnalitico.isSelected();
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// The order matters: select, where fragments, free-text condition, group by,
					// order by, then the limit last.
					String queryFinal = getQuery() + getWhere() + 
							QueryUtil.getFieldsToWhereSearch(getFieldsSearch(), tfSearch.getValue(), "char") + 
							getGroupByDefault() + getOrderByDefault() + 
							" limit " + getLimit();
					dados.addAll(with().searchByQuery(queryFinal, getClasse(), Session.getUsuario()));
				} catch (Exception e) {
					e.printStackTrace();
					// Errors are printed and wrapped in GuiException for the Loader, and dados
					// stays as filled so far.
					throw new GuiException(e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Pesquisando ...";
			}

			@Override
			public void finish() {
				super.finish();
				// Both tables are cleared so the hidden one holds no rows from an earlier mode.
				tbAnalitico.clear();
				tbSintetico.clear();
				
				scrollAnalitico.setVisible(isAnalitico);
				scrollSintetico.setVisible(!isAnalitico);
				
				if (isAnalitico) {
					tbAnalitico.setDados(dados);
					tbAnalitico.updateUI();
				} else {
					tbSintetico.setDados(dados);
					tbSintetico.updateUI();
				}
				// A one-shot timer refreshes panelFinanceiro 500 ms after the tables are filled;
				// errors in that refresh are shown in a dialog.
				Timer timer = new Timer(500, new ActionListener() {							
					@Override
					public void actionPerformed(ActionEvent arg0) {
						try {
							panelFinanceiro.updateUI();
						} catch (java.lang.Exception e) {
							e.printStackTrace();
							MessagesDialog.errorMessage(FrameConsultaTransacaoParaReajustar.this, e.getMessage());
						}
					}
				});
				timer.setRepeats(false);
				timer.start();				
			}
		};
		// The search cannot be cancelled once started.
		loader.permiteCancelar(false);
		loader.execute();
	}

}
