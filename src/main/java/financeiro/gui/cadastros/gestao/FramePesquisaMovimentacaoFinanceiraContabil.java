/*
 * Search screen for active transactions, one row per transaction, item or centro de custo, that
 * runs batch centro de custo, rateio and plano de conta actions on the selected rows.
 * initComponents reshapes the inherited transaction search panel around four regime radios: Vecto,
 * Comp, Pagto and Baixa. The selected regime drives the rest of the screen. selectRegime moves the
 * date range into that regime's fields, getColumnsConfig, updateTotalizadoresTable and
 * updateRenderers rebuild the table, and getGroupBy plus the bean class picked in pesquisar shape
 * the server query. Each batch action collects transaction ids from the selected rows, does its
 * server work inside a Loader and then calls pesquisar again to reload the table.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.lov.EmpresaLov;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.pesquisa.FramePesquisa;
import base.security.Session;
import base.util.ArrayUtils;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaCentroCusto;
import financeiro.gui.consultas.FrameConsultaRateioPlanoConta;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.ConvenioLov;
import financeiro.gui.lov.GrupoContasLov;
import financeiro.gui.lov.RateioLov;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.PesquisaTransacaoManager;
import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.gestao.IMovimentacaoFinanceira;
import financeiro.persistencia.tables.gestao.MovimentacaoFinanceiraBaixa;
import financeiro.persistencia.tables.gestao.MovimentacaoFinanceiraContabil;
import financeiro.persistencia.tables.gestao.MovimentacaoFinanceiraPagamento;
import financeiro.persistencia.tables.pesquisa.IPesquisaTransacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.filter.DateFilter;
import jdaap.gui.components.table.filter.WindowFilter;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * The screen needs the pesquisa.movimentacao.financeira form permission, and it reuses the
 * inherited search widgets (tfMovimento, table, panelTransacoes, panelSouth), hiding some of them
 * and adding its own.
 */
@Permissao(type = "FORM", value = "pesquisa.movimentacao.financeira")
public class FramePesquisaMovimentacaoFinanceiraContabil extends FramePesquisaTransacao{
	protected CentroCustoLov tfCentroCustoLov;
	/**
	 * Holds the Baixa date range, which is the only date pair not inherited. It is enabled and
	 * filled only while the Baixa regime is selected, and its start and end go to the finder as
	 * separate arguments.
	 */
	protected DateChangeInterval tfDataBaixa;
	protected ButtonPopUp btOpcoes;
	/**
	 * Keeps at most one of the four regime radios selected at a time; initComponents selects Vecto
	 * so one is always active after construction.
	 */
	protected ButtonGroup tfGroupRegime;
	protected JRadioButton tfRegimeVecto;
	protected JRadioButton tfRegimeComp;
	protected JRadioButton tfRegimePagto;
	protected JRadioButton tfRegimeBaixa;
	protected ConvenioLov tfConvenio;
	protected RateioLov tfRateio;
	protected EmpresaLov tfEmpresa;
	protected GrupoContasLov tfGrupoContas;
	/**
	 * A single reference date passed unchanged to findMovimentacaoFinanceiraContabil, whatever
	 * regime is selected.
	 */
	protected SQLData tfDataBase;
	/**
	 * Its selected state is passed as a flag to the finder in pesquisar, next to the grouping and
	 * ordering clauses.
	 */
	protected Check tfSomenteInconsistencias;
	/**
	 * Opens the centro de custo editing for exactly one selected row through composicaoTransacao;
	 * the button is bound to the cadastro.edicao.rateio.centro.custo permission key.
	 */
	protected Botao btComposicaoTransacao;
	
	public FramePesquisaMovimentacaoFinanceiraContabil(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	@Override
	public void initComponents() {
		// The inherited components must exist first, because the rest of this method removes,
		// re-lays out and reconfigures them.
		super.initComponents();
		
		// This frame starts on RECEITA; the movement selector is enabled again below.
		this.tfMovimento.setValue(Transacao.RECEITA);
		// Disabling the selector right after setting it keeps the value fixed while the rest of
		// the panel is rebuilt.
		this.tfMovimento.setEnabled(false);
		
		this.initTelaInfo("Movimentação Financeira Contábil", "Movimentação financeira por centro de custo...", "refresh_financeiro_40.png");
		
		this.tfCentroCustoLov = new CentroCustoLov();
		this.tfCentroCustoLov.setPreferredSize(250);
		this.tfConvenio = new ConvenioLov();
		this.tfConvenio.setPreferredSize(400);
		this.tfRateio = new RateioLov();
		this.tfRateio.setPreferredSize(400);
		this.tfEmpresa = new EmpresaLov();
		this.tfEmpresa.setPreferredSize(400);
		this.tfGrupoContas = new GrupoContasLov();
		this.tfGrupoContas.setPreferredSize(400);

		
		// The Baixa interval is created here, but its previous/next buttons are hidden once it is
		// placed on the panel.
		this.tfDataBaixa = new DateChangeInterval();
		this.tfSomenteInconsistencias = new Check("Somente inconsistências");
		
		// Popup button that collects the batch actions; each entry reads the selected rows when
		// clicked, not when the menu is built.
		this.btOpcoes = new ButtonPopUp(this, "Opções");
		
		this.tfGroupRegime = new ButtonGroup();
		this.tfRegimeVecto = new JRadioButton("Vecto:");
		this.tfRegimeComp = new JRadioButton("Compt:");
		this.tfRegimePagto = new JRadioButton("Pagto:");
		this.tfRegimeBaixa = new JRadioButton("Baixa:");
		this.tfGroupRegime.add(this.tfRegimeVecto);
		this.tfGroupRegime.add(this.tfRegimeComp);
		this.tfGroupRegime.add(this.tfRegimePagto);
		this.tfGroupRegime.add(this.tfRegimeBaixa);
		this.tfDataBase = new SQLData();
		
		
		// Each batch entry below maps the selected rows to their transaction ids and passes a
		// callback that calls pesquisar. The grid therefore reloads only after the static helper
		// has finished its Loader work.
		this.btOpcoes.addMenuItem("Alterar Plano de Conta - Em Lote", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<MovimentacaoFinanceiraContabil> dados = table.getSelectedItens();
				ArrayList<Integer> idsTransacao = ArrayUtils.convertTo(dados, PesquisaTransacao::getIdTransacao);
				alterarPlanoContaEmLote(FramePesquisaMovimentacaoFinanceiraContabil.this, idsTransacao, new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						pesquisar();
					}
				});
			}
		});
		btOpcoes.getPopupMenu().add(new JSeparator());
		this.btOpcoes.addMenuItem("Centro de Custo - Adicionar em Lote", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<IMovimentacaoFinanceira> dados = table.getSelectedItens();
				ArrayList<Integer> idsTransacao = ArrayUtils.convertTo(dados, IPesquisaTransacao::getIdTransacao);
				// The false flag asks the server to add the chosen centro de custo to every item
				// of the selected transactions. The later "itens sem centro" entry passes true
				// instead.
				actionAdicionarCentroCustoEmLote(FramePesquisaMovimentacaoFinanceiraContabil.this, idsTransacao, false, new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						pesquisar();
					}
				});
			}
		});
		this.btOpcoes.addMenuItem("Centro de Custo - Remover em Lote", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<IMovimentacaoFinanceira> dados = table.getSelectedItens();
				ArrayList<Integer> idsTransacao = ArrayUtils.convertTo(dados, IPesquisaTransacao::getIdTransacao);
				removerCentrosCustoEmLote(FramePesquisaMovimentacaoFinanceiraContabil.this, idsTransacao, new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						pesquisar();
					}
				});
			}
		});
		this.btOpcoes.addMenuItem("Centro de Custo - Aplicar Rateio em Lote", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<IMovimentacaoFinanceira> dados = table.getSelectedItens();
				ArrayList<Integer> idsTransacao = ArrayUtils.convertTo(dados, IPesquisaTransacao::getIdTransacao);
				aplicarRateioEmLote(FramePesquisaMovimentacaoFinanceiraContabil.this, idsTransacao, new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						pesquisar();
					}
				});
			}
		});
		// Unlike its neighbours, this entry works on the rows directly through
		// ajustarRateioCentroCusto, which pages them itself.
		this.btOpcoes.addMenuItem("Centro de Custo - Ajustar rateio", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ajustarRateioCentroCusto();
			}
		});
		this.btOpcoes.addMenuItem("Centro de Custo - Adicionar em Lote em itens sem centro", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<IMovimentacaoFinanceira> dados = table.getSelectedItens();
				ArrayList<Integer> idsTransacao = ArrayUtils.convertTo(dados, IPesquisaTransacao::getIdTransacao);
				// With true, only items that have no centro de custo yet receive the chosen one,
				// and the helper asks for an extra confirmation first.
				actionAdicionarCentroCustoEmLote(FramePesquisaMovimentacaoFinanceiraContabil.this, idsTransacao, true, new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						pesquisar();
					}
				});
			}
		});
		
		this.btComposicaoTransacao = new Botao(this, "Composição Transação", "", 'C', "cadastro.edicao.rateio.centro.custo");
		this.btComposicaoTransacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				composicaoTransacao();
			}
		});
		
		// Removes the inherited second tab and the south-panel buttons that do not apply to this
		// screen, then puts the composition button and the options popup in their place.
		this.tab.remove(1);
		this.panelSouth.remove(this.btCancelarAtivar);
		this.panelSouth.remove(this.btPagamento);
		this.panelSouth.remove(this.btBoleto);
		this.panelSouth.remove(this.btGerarNfse);
		this.panelSouth.remove(this.btEmitirRelatorio);
		
		this.panelSouth.add(this.btComposicaoTransacao);
		this.panelSouth.add(this.btOpcoes);
		this.btOpcoes.setPreferredSize(new Dimension(100, 25));

		// Re-enables the movement selector that was locked at the top of the method.
		this.tfMovimento.setState(true);

		this.tfTipoParcela.setValue("TODOS");
		this.panelTransacoes.remove(this.tfUtilizarDataPagamento);
		this.tfStatus.setState(false);
		this.panelTransacoes.remove(this.tfNaoContemBoleto);
		this.panelTransacoes.remove(this.tfNaoContemRemessa);
		this.panelTransacoes.remove(lbTipoParcela);
		this.panelTransacoes.remove(tfTipoParcela);

		// Row 3 gets the centro de custo filter. Row 4 gets the inconsistency check box and, in
		// column 7, the Baixa interval, which sits beside the Baixa radio in the same row.
		this.panelTransacoes.add(new Label("Centro de Custo:"), label().line(3).col(0));
		this.panelTransacoes.add(this.tfCentroCustoLov, grid().line(3).col(1).width(3).fill());
		this.panelTransacoes.add(this.tfSomenteInconsistencias, grid().line(4).col(4).width(2).fill());
		
		this.tfDataBaixa.getBtNext().setVisible(false);
		this.tfDataBaixa.getBtPrevious().setVisible(false);
		this.panelTransacoes.add(this.tfDataBaixa, grid().line(4).col(7).width(3).fill());
		this.panelTransacoes.add(new Label("Dt. Base:"), label().line(3).col(4));
		this.panelTransacoes.add(this.tfDataBase, grid().line(3).col(5).fill());
		this.panelTransacoes.add(this.tfRegimeVecto, grid().line(1).col(6).fill());
		this.panelTransacoes.add(this.tfRegimeComp, grid().line(2).col(6).fill());
		this.panelTransacoes.add(this.tfRegimePagto, grid().line(3).col(6).fill());
		this.panelTransacoes.add(this.tfRegimeBaixa, grid().line(4).col(6).fill());
		
		this.panelTransacoes.remove(lbDataVectoInicio);
		this.panelTransacoes.remove(lbDataCompetenciaInicio);
		this.panelTransacoes.remove(lbDataPagtoInicio);
		this.panelTransacoes.remove(lbDataLiquidacaoInicio);
		

		// A regime switch must first move the dates (selectRegime) and then rebuild columns,
		// renderers and totals, because getColumnsConfig and updateRenderers read which radio is
		// selected.
		ActionListener actionRadio = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				selectRegime();
				updateColumnsTable();
				
			}
		};
		
		this.tfRegimeVecto.addActionListener(actionRadio);
		this.tfRegimeComp.addActionListener(actionRadio);
		this.tfRegimePagto.addActionListener(actionRadio);
		this.tfRegimeBaixa.addActionListener(actionRadio);
		
		// JRadioButton.setSelected does not fire ActionEvents, so the shared listener's work is
		// repeated by hand here to bring the date fields and the table into line with the initial
		// Vecto regime.
		this.tfRegimeVecto.setSelected(true);
		selectRegime();
		updateColumnsTable();
		updateTotalizadoresTable();
		
		// Extra filters grouped under "01 - Filtros". The first four name a database column.
		// Agência/Conta and Tipo Recebimento are given a null column, unlike the four above.
		this.addFilterPesquisa("Convênio:", "id_convenio", this.tfConvenio, "01 - Filtros");
		this.addFilterPesquisa("Rateio:", "id_rateio", this.tfRateio, "01 - Filtros");
		this.addFilterPesquisa("Empresa:", "id_empresa", this.tfEmpresa, "01 - Filtros");
		this.addFilterPesquisa("Grupo Contas:", "id_grupo_contas", this.tfGrupoContas, "01 - Filtros");
		this.addFilterPesquisa("Agência/Conta:", null, this.tfAgenciaConta, "01 - Filtros");
		this.addFilterPesquisa("Tipo Recebimento:", null, this.tfTipoRecebimento, "01 - Filtros");
	}


	protected void composicaoTransacao() {
		// Only a single selected row is accepted; with anything else returned as null the user is
		// told to pick a transaction and nothing is edited.
		IMovimentacaoFinanceira transacao = (IMovimentacaoFinanceira) this.table.getOnlySelectedItem();
		if (transacao == null) {
			MessagesDialog.informMessage(this, "Selecione uma transação");
			return;
		}
		this.editarCentroCusto();
	}

	@Override
	protected String getWhereAgenciaConta() {
		// The account filter applies only under the Pagto regime, since it uses the tr alias,
		// which this class groups by only in that regime. Otherwise the neutral " and 1=1 " keeps
		// the clause chain valid when appended.
		if (!this.tfRegimePagto.isSelected()) {
			return " and 1=1 ";
		}
		if (tfAgenciaConta.getObject() != null) {
			// The id is written into the SQL as a quoted literal.
			return " and tr.id_agencia_conta = '" + tfAgenciaConta.getObject().getIdAgenciaConta().toString() + "' ";
		}
		else {
			return " and 1=1 ";
		}
	}
	
	@Override
	protected String getWhereTipoRecebimento() {
		
		// Same rule as getWhereAgenciaConta: the tipo de recebimento condition is produced only
		// under Pagto and is a neutral clause in every other case.
		if (!this.tfRegimePagto.isSelected()) {
			return " and 1=1 ";
		}

		if (tfTipoRecebimento.getObject() != null) {
			return " and tr.id_tipo_recebimento = '" + tfTipoRecebimento.getObject().getIdTipoRecebimento().toString() + "' ";
		}
		else {
			return " and 1=1 ";
		}
	}
	
	@Override
	protected String getWhere() {
		// Extends the inherited clause. The null checks cover calls made before initComponents has
		// created these two lovs.
		String where = super.getWhere();
		
		// An empresa is matched through its organizations: only transactions whose id_org belongs
		// to an org of that empresa are kept.
		if (this.tfEmpresa != null && this.tfEmpresa.getObject() != null) {
			where += " and t.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '"+this.tfEmpresa.getObject().getIdEmpresa()+"' ) ";
		}
		
		if (this.tfGrupoContas != null && this.tfGrupoContas.getObject() != null) {
			// When the grupo de contas has calculado equal to 1, items in any child group listed
			// for it in tb_grupo_calculo match. Otherwise only the group's own id matches.
			if (Validate.eq(this.tfGrupoContas.getObject().getCalculado(), 1)) {
				where += " and pc_item.id_grupo_contas in (select gc.id_grupo_filho from tb_grupo_calculo gc where gc.id_grupo_pai = '"+this.tfGrupoContas.getObject().getIdGrupoContas()+"' )";
			} else {
				where += " and pc_item.id_grupo_contas = '"+this.tfGrupoContas.getObject().getIdGrupoContas()+"' ";
			}
		}
		
		return where;
	}

	/**
	 * Carries the current date range over to the newly selected regime. Switching clears every
	 * other regime's fields, so normally only the previous regime's pair is still filled.
	 */
	protected void selectRegime() {
		Date dataInicio = null;
		Date dataFim = null;
		List<Date> datasInicio = Arrays.asList(new Date[]{tfDataVencimentoInicio.getValue(), tfDataCompetenciaInicio.getValue(), tfDataLiquidacaoInicio.getValue(), tfDataBaixa.getDataInicio()});
		// The start and the end are chosen separately as the first non-null value in the order
		// Vecto, Comp, Pagto, Baixa. For example, a range entered under Vecto becomes the Pagto
		// range after switching to Pagto, and the Vecto fields are then cleared.
		dataInicio = datasInicio.stream().filter(data -> data != null).findFirst().orElse(null);
		List<Date> datasFim = Arrays.asList(new Date[]{tfDataVencimentoFim.getValue(), tfDataCompetenciaFim.getValue(), tfDataLiquidacaoFim.getValue(), tfDataBaixa.getDataFim()});
		dataFim = datasFim.stream().filter(data -> data != null).findFirst().orElse(null);
		
		// Only the selected regime's date fields stay editable. The disabled ones are also cleared
		// below, so they send null to the finder.
		this.tfDataVencimentoInicio.setState(tfRegimeVecto.isSelected());
		this.tfDataVencimentoFim.setState(tfRegimeVecto.isSelected());
		this.tfDataCompetenciaInicio.setState(tfRegimeComp.isSelected());
		this.tfDataCompetenciaFim.setState(tfRegimeComp.isSelected());
		this.tfDataLiquidacaoInicio.setState(tfRegimePagto.isSelected());
		this.tfDataLiquidacaoFim.setState(tfRegimePagto.isSelected());
		this.tfDataBaixa.setState(tfRegimeBaixa.isSelected());
		
		if (!tfRegimeVecto.isSelected()) {
			this.tfDataVencimentoInicio.clear();
			this.tfDataVencimentoFim.clear();
		} else {
			this.tfDataVencimentoInicio.setValue(dataInicio);
			this.tfDataVencimentoFim.setValue(dataFim);
		}
		
		if (!tfRegimeComp.isSelected()) {
			this.tfDataCompetenciaInicio.clear();
			this.tfDataCompetenciaFim.clear();
		} else {
			this.tfDataCompetenciaInicio.setValue(dataInicio);
			this.tfDataCompetenciaFim.setValue(dataFim);
		}
		
		if (!tfRegimePagto.isSelected()) {
			this.tfDataLiquidacaoInicio.clear();
			this.tfDataLiquidacaoFim.clear();
		} else {
			this.tfDataLiquidacaoInicio.setValue(dataInicio);
			this.tfDataLiquidacaoFim.setValue(dataFim);
		}
		
		if (!tfRegimeBaixa.isSelected()) {
			this.tfDataBaixa.clear();
		} else {
			this.tfDataBaixa.setDataInicio(dataInicio);
			this.tfDataBaixa.setDataFim(dataFim);
		}
		
	}

	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		// Adds an "Opções" menu to the frame's menu bar with one item that re-processes the
		// selected transactions through processarDadosConsolidacao.
		AbstractMenuPersonalizado menu = new AbstractMenuPersonalizado(this, jMenuBar1) {
			public void constructMenu() {
				addMenu("Opções", 'O');
				addMenuItem("Processar dados das transações selecionadas", null, new IAction(FramePesquisaMovimentacaoFinanceiraContabil.this, false) {
					private static final long serialVersionUID = 1L;
					public void execute(Window window, Object objeto) {
						processarDadosConsolidacao();
					}
				});
			}
		};
		return menu;
	}
	
	
	protected void processarDadosConsolidacao() {
		ArrayList<IMovimentacaoFinanceira> movs = this.table.getSelectedItens();
		// Returns silently when nothing is selected, unlike ajustarRateioCentroCusto, which shows
		// a message in that case.
		if (movs.isEmpty()) {
			return;
		}
		if (!MessagesDialog.confirmMessageSimNao(this, "Processar dados", "Deseja re-processar os dados das transações selecionadas?\n\nEste processo poderá demorar um certo tempo.")) {
			return;
		}
		
		// Splits the selection into pages of 100 and makes one server call per page. For example,
		// 250 rows give 3 pages (100, 100 and 50), and the progress text shows the page index out
		// of 3.
		List<List<IMovimentacaoFinanceira>> paginado = ArrayUtils.paginarArray(movs, 100);
		Loader loader = new Loader(this, (ArrayList<List<IMovimentacaoFinanceira>>) paginado) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				// A failing page is printed and shown in a dialog but not rethrown, so the Loader
				// goes on to the next page.
				try {
					@SuppressWarnings("unchecked")
					List<IMovimentacaoFinanceira> transacoes = (List<IMovimentacaoFinanceira>) obj;
					String idsTransacoes = StringUtil.commafyIds(transacoes, "idTransacao");
					// The page's ids go to the server as one comma-separated string; the other
					// filter arguments of processarMovimentoContabil are null.
					with(MovimentoContabilManager.class).processarMovimentoContabil(null, idsTransacoes, null, null, null, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaMovimentacaoFinanceiraContabil.this.window, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Processando ("+index+"/"+paginado.size()+")";
			}
			@Override
			public void finish() {
				FramePesquisaMovimentacaoFinanceiraContabil.this.pesquisar();
			}
		};
		// Cancelling is turned off, so every page is sent once the user confirms, and finish then
		// reloads the grid.
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	@Override
	public void pesquisar() {
		// Stops any active cell edit first, so a pending edit (for example in the editable NF
		// column) is committed before the table data is replaced.
		if (this.table != null && this.table.getCellEditor() != null) {
			this.table.getCellEditor().stopCellEditing();
		}
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					
					WindowFilter wf = null;
					// The emission range is read from the table's own column filter on "Emissão".
					// The lookup can throw when that column is absent, and then both emission
					// dates stay null.
					try {
						wf = table.getFilterColumn(table.getColumnModel().getColumnIndex("Emissão"));
					} catch (Exception e) {
					}
					
					Date dataEmissaoInicio = null;
					Date dataEmissaoFim = null;
					
					if (wf != null && wf instanceof DateFilter) {
						DateFilter df = (DateFilter) wf;
						dataEmissaoInicio = df.getDataInicio();
						dataEmissaoFim = df.getDataFim();
					}

					Integer idPerfil = null;
					if (tfPerfil.getValue() != null) {
						idPerfil = tfPerfil.getObject().getIdPerfil();
					}
					
					Integer idGrupoContabil = lovGrupoContabil.getObject() != null ? lovGrupoContabil.getObject().getIdGrupoContabil()
							: null;
					
					Integer idGrupoContas = lovGrupoContas.getObject() != null ? lovGrupoContas.getObject().getIdGrupoContas() : null;

					Integer idConvenio = tfConvenio.getObject() != null ? tfConvenio.getObject().getIdConvenio() : null;

					List<String> situacoes = tfSituacao.getWheres();
					
					// The bean class decides what kind of rows the finder returns:
					// MovimentacaoFinanceiraContabil for Vecto and Comp,
					// MovimentacaoFinanceiraPagamento for Pagto, MovimentacaoFinanceiraBaixa for
					// Baixa. It matches the column layouts chosen by getColumnsConfig.
					PesquisaTransacao bean = new MovimentacaoFinanceiraContabil();
					if (tfRegimePagto.isSelected()) {
						bean = new MovimentacaoFinanceiraPagamento();
					}
					else if (tfRegimeBaixa.isSelected()) {
						bean = new MovimentacaoFinanceiraBaixa();
					}
					
					dados = with(PesquisaTransacaoManager.class).findMovimentacaoFinanceiraContabil(
							bean, 
							tfidTransacao.getValue(), tfDataVencimentoInicio.getValue(), tfDataVencimentoFim.getValue(), 
							tfDataPrevisaoPagamentoInicio.getValue(), tfDataPrevisaoPagamentoFim.getValue(), tfDataLiquidacaoInicio.getValue(),
							tfDataLiquidacaoFim.getValue(), dataEmissaoInicio, dataEmissaoFim,
							tfDataCompetenciaInicio.getValue(), tfDataCompetenciaFim.getValue(), tfDataBaixa.getDataInicio(), tfDataBaixa.getDataFim(),
							tfDataBase.getValue(), 
							situacoes, Transacao.ATIVO, tfMovimento.getValue(), 
							"TODOS", idPerfil, tfPlanoConta.getObject(), tfCentroCustoLov.getObject(), idGrupoContabil, idGrupoContas,
							idConvenio, tfOrg.getObject(), getWhere(), getGroupBy(), getOrderBy(), tfSomenteInconsistencias.isSelected(),
							false, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
				// The result is handed to the table through invokeLater, so the table model is
				// changed on the Swing event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						table.setDados(dados);
				}
				});
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Pesquisando...";
			}
			
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}
	
	@Override
	public String getGroupBy() {
		// Sets the row granularity per regime. Vecto and Comp give one row per transaction, Pagto
		// one per transaction and recebimento, Baixa one per transaction and baixa. With no radio
		// selected the inherited grouping is used.
		if (this.tfRegimeComp.isSelected()) {
			return " t.id_transacao ";
		} else if (this.tfRegimeVecto.isSelected()) {
			return " t.id_transacao ";
		} else if (this.tfRegimePagto.isSelected()) {
			return " t.id_transacao, tr.id_transacao_recebimento ";
		} else if (this.tfRegimeBaixa.isSelected()) {
			return " t.id_transacao, tb.id_transacao_baixa ";
		}
		return super.getGroupBy();
	}

	public void updateColumnsTable() {
		// Order matters: the columns must exist before renderers and total columns are attached to
		// them by name.
		this.table.setColumnsConfig(this.getColumnsConfig(), true);
		this.updateRenderers();
		this.updateTotalizadoresTable();
	}

	protected void updateTotalizadoresTable() {
		// Totals are attached by column title and summed over the named property. Titles missing
		// from the current layout, such as "Vlr. Bruto" under Pagto, are still registered here.
		this.table.addTotalColumn("Vlr. Original", new TotalSaldoOperacao("valorOriginal"));
		this.table.addTotalColumn("Vlr. Bruto", new TotalSaldoOperacao("valorBruto"));
		this.table.addTotalColumn("Vlr. Convênios", new TotalSaldoOperacao("valorConvenios"));
		// Under Pagto, "Vlr. Liquido" is the per-payment "valor" property, matching
		// getColumnsRegimePagto, which binds that title to "valor" rather than "valorLiquido".
		if (this.tfRegimePagto.isSelected()) {
			this.table.addTotalColumn("Vlr. Liquido", new TotalSaldoOperacao("valor"));
		} 
		else {
			this.table.addTotalColumn("Vlr. Liquido", new TotalSaldoOperacao("valorLiquido"));
		}
		this.table.addTotalColumn("Vlr. Pago", new TotalSaldoOperacao("valorPago"));
		this.table.addTotalColumn("Vlr. Encargos", new TotalSaldoOperacao("valorEncargos"));
		this.table.addTotalColumn("Vlr. Descontos", new TotalSaldoOperacao("valorDescontos"));
		this.table.addTotalColumn("Vlr. Baixa", new TotalSaldoOperacao("valorBaixa"));
		this.table.addTotalColumn("Saldo Devedor", new TotalSaldoOperacao("saldo"));
		this.table.addTotalColumn("Vlr. Encargos Baixas", new TotalSaldoOperacao("valorEncargosBxd"));
		this.table.addTotalColumn("Vlr. Descontos Baixas", new TotalSaldoOperacao("valorDescontosBxd"));
		
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		// The radios are null until initComponents creates them, so a call made before then falls
		// back to the Comp layout. Vecto and Comp share the same layout.
		if (this.tfRegimeVecto == null) {
			return this.getColumnsRegimeCompetencia();
		} else if (tfRegimeVecto.isSelected()) {
			return this.getColumnsRegimeCompetencia();
		} else if (tfRegimeComp.isSelected()) {
			return this.getColumnsRegimeCompetencia();
		} else if (tfRegimePagto.isSelected()) {
			return this.getColumnsRegimePagto();
		} else if (tfRegimeBaixa.isSelected()) {
			return this.getColumnsRegimeBaixa();
		} 
		return this.getColumnsRegimeCompetencia();
	}

	/**
	 * Column layout for the Vecto and Comp regimes: one line per transaction with original, gross,
	 * net, paid and write-off values and the resulting balance, followed by the common columns
	 * from getColumnsPadrao.
	 */
	public ArrayList<CellConfig> getColumnsRegimeCompetencia() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("+/-", "operacao", 50));
		columns.add(new CellConfig("Perfil", "idPerfil", 70));
		columns.add(new CellConfig("Pagador/Fornecedor", "nome", 150));
		columns.add(new CellConfig("Descrição", "descricao", 150));
		columns.add(new CellConfig("Parc.", "numeroParcela", 50));
		columns.add(new CellConfig("Vecto", "dataVencimento", 100));
		columns.add(new CellConfig("Prev. Pgto.", "dataPrevisaoPagamento", 100));
		columns.add(new CellConfig("Comp", "dataCompetencia", 100));
		columns.add(new CellConfig("Vlr. Original", "valorOriginal", 80));
		columns.add(new CellConfig("Vlr. Bruto", "valorBruto", 80));
		columns.add(new CellConfig("Vlr. Convênios", "valorConvenios", 80));
		columns.add(new CellConfig("Vlr. Liquido", "valorLiquido", 80));
		columns.add(new CellConfig("Dt. Pagto", "dataPagamento", 90));
		columns.add(new CellConfig("Vlr. Pago", "valorPago", 80));
		columns.add(new CellConfig("Vlr. Encargos", "valorEncargos", 80));
		columns.add(new CellConfig("Vlr. Descontos", "valorDescontos", 80));
		columns.add(new CellConfig("Dt. Baixa", "dataBaixa", 90));
		columns.add(new CellConfig("Vlr. Baixa", "valorBaixa", 80));
		columns.add(new CellConfig("Saldo Devedor", "saldo", 100));
		columns.add(new CellConfig("Plano de Conta", "planoConta", 100));
		columns.add(new CellConfig("Centro de custo", "centroCusto", 100));
		columns.add(new CellConfig("Não Compõe Faturamento", "naoCompoeFaturamento", 100));
		columns.addAll(this.getColumnsPadrao());
		return columns;
	}
	
	/**
	 * Pagto layout: the value columns describe a single payment, and "Vlr. Liquido" is bound to
	 * "valor". The baixa columns reduce to the encargos and descontos of the baixas.
	 */
	public ArrayList<CellConfig> getColumnsRegimePagto() {

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);

		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("+/-", "operacao", 50));
		columns.add(new CellConfig("Perfil", "idPerfil", 70));
		columns.add(new CellConfig("Pagador/Fornecedor", "nome", 150));
		columns.add(new CellConfig("Descrição", "descricao", 150));
		columns.add(new CellConfig("Parc.", "numeroParcela", 50));
		columns.add(new CellConfig("Vecto", "dataVencimento", 100));
		columns.add(new CellConfig("Prev. Pgto.", "dataPrevisaoPagamento", 100));
		columns.add(new CellConfig("Comp", "dataCompetencia", 100));
		columns.add(new CellConfig("Vlr. Liquido", "valor", 80));
		columns.add(new CellConfig("Vlr. Pago", "valorPago", 80));
		columns.add(new CellConfig("Vlr. Encargos", "valorEncargos", 80));
		columns.add(new CellConfig("Vlr. Descontos", "valorDescontos", 80));
		columns.add(new CellConfig("Dt. Pagto", "dataPagamento", 90));
		columns.add(new CellConfig("Plano de Conta", "planoConta", 100));
		columns.add(new CellConfig("Centro de custo", "centroCusto", 100));
		columns.add(new CellConfig("Não Compõe Faturamento", "naoCompoeFaturamento", 100));
		columns.add(new CellConfig("Vlr. Encargos Baixas", "valorEncargosBxd", 110));
		columns.add(new CellConfig("Vlr. Descontos Baixas", "valorDescontosBxd", 110));
		columns.addAll(this.getColumnsPadrao());
		return columns;
	
	}
	
	/**
	 * Common trailing columns for all three layouts. Only the NF column gets an editor
	 * (editarNotaFiscal), and the "Emissão" column carries the filter that pesquisar reads the
	 * emission range from.
	 */
	protected ArrayList<CellConfig> getColumnsPadrao() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Situação", "situacao", 100));
		columns.add(new CellConfig("CPF/CNPJ", "cpfCnpj", 110));
		columns.add(new CellConfig("NF", "notaFiscal", 70, this.editarNotaFiscal));
		columns.add(new CellConfig("Origem", "origem", 100));
		columns.add(new CellConfig("Motivo", "motivo", 70));
		columns.add(new CellConfig("Emissão", "dataEmissao", 100));
		columns.add(new CellConfig("Organização", "organizacao", 100));
		columns.add(new CellConfig("Transação", "idTransacao", 60));
		columns.add(new CellConfig("E-mail", "email", 120));
		columns.add(new CellConfig("Fone", "fone", 90));
		columns.add(new CellConfig("Celular", "celular", 90));
		return columns;
	}
	
	/**
	 * Baixa layout: "Plano de Conta" shows the item's plano (planoContaItem), while "Plano Baixa"
	 * shows the planoConta property of the baixa row.
	 */
	public ArrayList<CellConfig> getColumnsRegimeBaixa() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("+/-", "operacao", 50));
		columns.add(new CellConfig("Perfil", "idPerfil", 70));
		columns.add(new CellConfig("Pagador/Fornecedor", "nome", 150));
		columns.add(new CellConfig("Descrição", "descricao", 150));
		columns.add(new CellConfig("Parc.", "numeroParcela", 50));
		columns.add(new CellConfig("Vecto", "dataVencimento", 100));
		columns.add(new CellConfig("Prev. Pgto.", "dataPrevisaoPagamento", 100));
		columns.add(new CellConfig("Comp", "dataCompetencia", 100));
		columns.add(new CellConfig("Vlr. Original", "valorOriginal", 80));
		columns.add(new CellConfig("Vlr. Encargos", "valorEncargos", 80));
		columns.add(new CellConfig("Vlr. Descontos", "valorDescontos", 80));
		columns.add(new CellConfig("Vlr. Baixa", "valorBaixa", 80));
		columns.add(new CellConfig("Dt. Baixa", "dataBaixa", 90));
		columns.add(new CellConfig("Vlr. Encargos Baixas", "valorEncargosBxd", 110));
		columns.add(new CellConfig("Vlr. Descontos Baixas", "valorDescontosBxd", 110));
		columns.add(new CellConfig("Plano de Conta", "planoContaItem", 100));
		columns.add(new CellConfig("Centro de custo", "centroCusto", 100));
		columns.add(new CellConfig("Plano Baixa", "planoConta", 100));
		columns.add(new CellConfig("Não Compõe Faturamento", "naoCompoeFaturamento", 100));
		columns.addAll(this.getColumnsPadrao());
		return columns;

	}
	
	@Override
	public void updateRenderers() {
		super.updateRenderers();
		if(this.tfRegimeVecto != null){
			// The highlight exists only for the Vecto and Comp layouts. The null check covers
			// calls made before initComponents has created the radios.
			if (this.tfRegimeVecto.isSelected() || this.tfRegimeComp.isSelected()) {
				// destaca o valor original quando o rateio de centro de custo da linha é inconsistente
				this.table.addCellRenderer("Vlr. Original", new ColumnRenderer() {
					@Override
					public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
						IMovimentacaoFinanceira obj = (IMovimentacaoFinanceira) table.getRowValue(row);
						if (obj != null) {
							// Validation is recalculated on every paint of the cell, before
							// getValidaCentroCusto is read, so the colour follows the current
							// values of the row object.
							obj.calcValidaMovimentacao();
						}
						if (obj != null && Validate.eq(obj.getValidaCentroCusto(), 1) ) {
							// A value of 1 paints the cell amber; any other value or a missing row
							// restores the table background, which the reused renderer component
							// needs because it keeps its last colour.
							comp.setBackground(new Color(255, 224, 128));
						} else {
							comp.setBackground(table.getBackground());
						}
						return comp;
					}
				});
			}
		}
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		// JTable.getColumn throws for an unknown identifier, so the boolean renderer is set only
		// when the current layout contains the column.
		if (cols.contains("Não Compõe Faturamento")) {
			this.table.getColumn("Não Compõe Faturamento").setCellRenderer(new BooleanCellRenderer());
		}
	}
	
	@Override
	protected String getGroupByDefault() {
		// Default grouping gives one row per transaction, item and centro de custo link, so a
		// transaction split across several centros appears on several rows.
		return " group by t.id_transacao, ti.id_transacao_item, tcc.id_transacao_centro_custo ";
	}
	
	@Override
	protected String getOrderByDefault() {
		// Rows are sorted by name, due date and transaction, then by item description and id, and
		// finally by centro de custo description, so the lines of one transaction stay together.
		return " order by p.nome, t.data_vencimento, t.id_transacao, ti.descricao, ti.id_transacao_item, cc.descricao ";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		// Column expressions offered to the inherited text search: perfil id and name, item and
		// plano descriptions, and transaction id.
		return new String[]{"p.id_perfil", "p.nome", "ti.descricao", "pc.descricao", "t.id_transacao"};
	}
	
	public static void actionAdicionarCentroCustoEmLote(final Window owner, final ArrayList<Integer> idsTransacao, final boolean isSomenteEmItensSemCentroCusto, final IResultConsulta result) {
		// An empty or null id list ends the action before any dialog is opened.
		if (idsTransacao == null || idsTransacao.isEmpty()) {
			return;
		}
		// The picker lists only active centros de custo, allows one selection, and does not accept
		// a higher-level node.
		FrameConsultaCentroCusto fc = new FrameConsultaCentroCusto(owner, true);
		fc.setStatus("ATIVO");
		fc.setMultipleSelection(false);
		fc.setPermiteSelecionarNivelSuperior(false);
		fc.getFramePesquisa().pesquisar();
		
		fc.getFramePesquisa().getTable().isSingleSelection();
		
		new FrameConfig(owner, fc);
		
		// The selection is read right after FrameConfig, which relies on the modal picker having
		// been closed by then. Closing it without choosing shows a message and stops.
		final CentroCusto centro = (CentroCusto) fc.getSelectedObject();
		if (centro == null || centro.getIdCentroCusto() == null) {
			MessagesDialog.informMessage(owner, "Selecione um Centro de Custo para ser adicionado.");
			return;
		}
		// Only the "itens sem centro" mode asks for this confirmation; the normal add goes
		// straight to the server.
		if (isSomenteEmItensSemCentroCusto) {
			if (!MessagesDialog.confirmMessageSimNao(owner, "Confirmação", "Esta opção irá adicionar o centro de custo informado apenas nos itens sem centro de custo."
					+ "\nDeseja continuar?")) {
				return;
			}
		}
		Loader loader = new Loader(owner) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					
					// The whole id list goes in one addCentroCusto3 call with the session
					// organization and user; the flag limits the change to items without a centro
					// de custo.
					with(MovimentacaoManager.class).addCentroCusto3(centro.getIdCentroCusto(), idsTransacao, 
							Session.getOrganizacao(), Session.getUsuario(), isSomenteEmItensSemCentroCusto);
				} catch (Exception e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
				
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Adicionando Centro de Custo...";
			}

			public String getMessagesTermino() {
				return null;
			}
			
			@Override
			public void finish() {
				// The callback runs in finish; the menu items pass one that calls pesquisar.
				if (result != null) {
					result.resultConsulta(null);
				}
			}
		};
		loader.execute();
	}

	public static void aplicarRateioEmLote(final Window owner, ArrayList<Integer> idsTransacao, final IResultConsulta result) {
		// Unlike the other batch helpers there is no empty check or confirmation. The rateio
		// picker itself is the point where the user can stop.
		Loader loader = new Loader(owner) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					String idsTransacaoString = StringUtil.commafyIntegers(idsTransacao);
					ArrayList<TransacaoItem> itens = new ArrayList<TransacaoItem>();
					String idsPlanoConta = "";
					try {
						// Loads the items of all given transactions to collect their plano de
						// conta ids. The picker uses those ids to offer rateios. A failed lookup
						// is only printed, and the picker still opens with whatever was collected.
						itens = FramePesquisa.with().findByOthersFields(new TransacaoItem(), Session.getUsuario(), " ti.id_transacao in ("+idsTransacaoString+") ", "", null);
						idsPlanoConta = StringUtil.commafyIds(itens, "idPlanoConta");
					} catch (RemoteException e1) {
						e1.printStackTrace();
					} catch (GenericException e1) {
						e1.printStackTrace();
					}
					
					// The rateio picker is opened on the Swing event thread, after the item lookup.
					Rateio rateio = FrameConsultaRateioPlanoConta.escolher(owner, idsPlanoConta);
					
					// Closing the picker without a choice ends the task without any server change;
					// finish still runs the callback.
					if (rateio == null) {
						return;
					}
					
					// The chosen rateio is applied to every given transaction in one call.
					with(MovimentacaoManager.class).aplicarRateioCentroCusto3(rateio, idsTransacao, Session.getOrganizacao(), Session.getUsuario());
					
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Aplicando Rateio Em Lote...";
			}

			public String getMessagesTermino() {
				return null;
			}
			
			@Override
			public void finish() {
				super.finish();
				if (result != null) {
					result.resultConsulta(null);
				}
			}
		};
		loader.execute();
	}

	public static void removerCentrosCustoEmLote(Window owner, ArrayList<Integer> idsTransacao, final IResultConsulta result) {
		
		// Nothing happens for an empty selection, and the user must confirm before the removal
		// starts.
		if (idsTransacao == null || idsTransacao.isEmpty()) {
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja remover os centros de custo dos itens selecionados?")) {
			return;
		}
		
		Loader loader = new Loader(owner) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// One call removes the centros de custo from all given transactions, using the
					// session organization and user.
					with(MovimentacaoManager.class).removerCentroCustoTransacoes3(idsTransacao, Session.getOrganizacao(), null, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo Centro de Custo...";
			}

			public String getMessagesTermino() {
				return null;
			}
			
			@Override
			public void finish() {
				// Runs the inherited finish first, then the callback that reloads the grid.
				super.finish();
				if (result != null) {
					result.resultConsulta(null);
				}
			}
		};
		loader.execute();
	}
	
	protected void ajustarRateioCentroCusto() {
		
		ArrayList<IMovimentacaoFinanceira> movs = this.table.getSelectedItens();
		
		// Unlike processarDadosConsolidacao, an empty selection shows a message here.
		if (movs.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione alguma transação");
			return;
		}
		if (!MessagesDialog.confirmMessageSimNao(this, "Processar dados", "Deseja recalcular o rateio de centros de custos das transações selecionadas ?")) {
			return;
		}
		
		// Same paging as processarDadosConsolidacao: pages of 100, one server call per page, and a
		// failing page reported without stopping the others.
		List<List<IMovimentacaoFinanceira>> paginado = ArrayUtils.paginarArray(movs, 100);
		Loader loader = new Loader(this, (ArrayList<List<IMovimentacaoFinanceira>>) paginado) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					@SuppressWarnings("unchecked")
					List<IMovimentacaoFinanceira> transacoes = (List<IMovimentacaoFinanceira>) obj;
					// Each page's transaction ids are sent as an integer list to
					// ajustarRateioCentroCusto, which recalculates the rateio on the server.
					with(MovimentacaoManager.class).ajustarRateioCentroCusto(StringUtil.commafyToIntegerList(transacoes, "idTransacao"), Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaMovimentacaoFinanceiraContabil.this.window, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Processando ("+index+"/"+paginado.size()+")";
			}
			@Override
			public void finish() {
				FramePesquisaMovimentacaoFinanceiraContabil.this.pesquisar();
			}
		};
		// Cancelling is turned off, and finish reloads the grid after the last page.
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	/**
	 * Accessors for the regime radios and the inconsistency check box; all of them are null until
	 * initComponents has run.
	 */
	public JRadioButton getTfRegimeVecto() {
		return tfRegimeVecto;
	}


	public JRadioButton getTfRegimeComp() {
		return tfRegimeComp;
	}


	public JRadioButton getTfRegimePagto() {
		return tfRegimePagto;
	}


	public JRadioButton getTfRegimeBaixa() {
		return tfRegimeBaixa;
	}


	public Check getTfSomenteInconsistencias() {
		return tfSomenteInconsistencias;
	}



	
}
