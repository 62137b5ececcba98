/*
 * Edits the repasse-aos-polos configuration record and its two child lists: priority exceptions by
 * partner and services to ignore. The constructor loads the record, or a new unsaved one, into the
 * shared configuracao field, then fills both tables from the database by its id. Each add or
 * remove button opens a search dialog or takes the table selection. It then runs a Loader that
 * inserts or deletes child rows one by one and reloads the affected table in finish. Child rows
 * can only be added after the main record has been saved and has an id. Saving runs validaCampos,
 * copies the fields into the entity, inserts or updates it, and closes the window.
 */
package financeiro.gui.cadastros.repasse.polos;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.ServerNameTextField;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.consultas.basicos.FrameConsultaParceiro;
import base.persistencia.tables.basicos.Parceiro;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaServico;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaLov;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.repasse.polos.RepassePoloConfigExcecaoPrioridade;
import financeiro.persistencia.tables.repasse.polos.RepassePoloConfiguracao;
import financeiro.persistencia.tables.repasse.polos.RepassePoloConfiguracaoServico;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "controle.repasse.polos")
public class FrameCadastroRepassePoloConfiguracao extends FrameCadastroModelo2 {

	/**
	 * Current configuration entity, shared by every action; child inserts, deletes and searches
	 * all read its id, and insertOrUpdate replaces it with the object the persistence layer
	 * returns.
	 */
	private RepassePoloConfiguracao configuracao;

	private ServerNameTextField tfServerName;

	@Component("dataImportacao")
	private Combo tfDataImportacao;

	@Component("porcentagemTributacao")
	private MoneyTextField tfPorcentagemTributacao;

	@Component("repassePoloUtilizaValorRecebido")
	private Check tfRepasseUtilizaValorRecebido;

	/**
	 * Paired with tfRepasseUtilizaValorRecebido as two mutually exclusive checkboxes; this one has
	 * no entity binding and is only set in setObjeto from the inverse of
	 * getRepassePoloUtilizaValorRecebido.
	 */
	private Check tfRepasseUtilizaValorTransacao;

	@Component("ordemPercentualCursoBase")
	private Combo cbOrdemPercentualCursoBase;

	@Component("ordemPercentualOrganizacao")
	private Combo cbOrdemPercentualOrganizacao;

	@Component("ordemPercentualParceiroCaptacao")
	private Combo cbOrdemPercentualParceiroCaptacao;

	@Component("ordemPercentualUnidadeFisica")
	private Combo cbOrdemPercentualUnidadeFisica;

	/**
	 * Built in initComponents; rows are RepassePoloConfigExcecaoPrioridade objects read by
	 * property name through the CellConfig columns.
	 */
	private TableBase tableExcecoesPrioridades;

	/**
	 * Built in initComponents; rows are RepassePoloConfiguracaoServico objects, and its
	 * underscore-prefixed columns read derived service and organization data.
	 */
	private TableBase tableServicosIgnorados;

	@Component("idOrganizacaoDefault")
	private ComboBoxOrg tfOrganizacaoDefault;

	@Component("idPlanoContasGestorDefault")
	private PlanoContaLov tfPlanoContaGestorDefault;

	@Component("idPlanoContasSupervisorDefault")
	private PlanoContaLov tfPlanoContaSupervisorDefault;

	@Component("idCentroCustoGestorDefault")
	private CentroCustoLov tfCentroCustoGestorDefault;

	@Component("idCentroCustoSupervisorDefault")
	private CentroCustoLov tfCentroCustoSupervisorDefault;

	public FrameCadastroRepassePoloConfiguracao(Window window, boolean modal) {
		super(window, modal);
		// The loads need this order: actionCarrega sets configuracao, whose id the two table loads
		// filter by. Both tables are created in initComponents, so that must already have run when
		// these calls happen.
		this.actionCarrega();
		this.carregarExcecoesPrioridades();
		this.carregarServicosIgnorados();
	}

	/**
	 * Loads the configuration through findByCache with an empty prototype, treating it as one
	 * record per session user. When none exists, a new unsaved entity with a null id is used,
	 * which is the state the add actions refuse to work with.
	 */
	private void actionCarrega() {
		try {
			RepassePoloConfiguracao config = with().findByCache(
					new RepassePoloConfiguracao(), Session.getUsuario());

			if (config == null)
				config = new RepassePoloConfiguracao();

			this.configuracao = config;
			this.setObjeto(configuracao);
		} catch (Exception e) {
			// Failures are only printed; configuracao then keeps whatever value it had before.
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the exception table contents with the rows of the current configuration, ordered by
	 * their ordem column ascending.
	 */
	private void carregarExcecoesPrioridades() {
		try {
			// Clearing first makes every reload a full replace; with an empty result the table
			// stays empty, because setDados is skipped.
			this.tableExcecoesPrioridades.clear();
			RepassePoloConfigExcecaoPrioridade rpcep = new RepassePoloConfigExcecaoPrioridade();
			rpcep.setIdRepassePoloConfiguracao(this.configuracao.getIdRepassePoloConfiguracao());

			// The sort string names the alias rpcep, which the same alias in the search filter of
			// actionAdicionarExcecaoPrioridadeParceiro also uses for this table.
			ArrayList<RepassePoloConfigExcecaoPrioridade> prioridades = with().findByOthersFields(rpcep,
					Session.getUsuario(), null, " rpcep.ordem asc ", null);

			if (!prioridades.isEmpty())
				this.tableExcecoesPrioridades.setDados(prioridades);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reload pattern as carregarExcecoesPrioridades, for the ignored-services rows of the
	 * current configuration, with no explicit ordering.
	 */
	private void carregarServicosIgnorados() {
		try {
			this.tableServicosIgnorados.clear();
			RepassePoloConfiguracaoServico rpcs = new RepassePoloConfiguracaoServico();
			rpcs.setIdRepassePoloConfiguracao(this.configuracao.getIdRepassePoloConfiguracao());

			ArrayList<RepassePoloConfiguracaoServico> servicos = with().findByOthersFields(rpcs, Session.getUsuario());

			if (!servicos.isEmpty())
				this.tableServicosIgnorados.setDados(servicos);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds three tabs: Importação, Exceções à Importação and Faturas. It only lays out and wires
	 * components; data is put into them later by setObjeto, refreshCampos and the table loads.
	 */
	public void initComponents() {
		this.initTelaInfo("Repasse aos Polos - Configuração", "Controle de Repasse aos Polos...",
				"repasse_polos_32.png");

		Panel geral = new Panel();
		Tabbed tab = new Tabbed();

		/*
		 * Importação
		 */

		Panel panelImportacao = new Panel();

		this.tfServerName = new ServerNameTextField(true);
		// Items use the format "value,label;value,label", so the stored values are DATA_PAGAMENTO
		// and DATA_LIQUIDACAO while the labels are shown to the user.
		this.tfDataImportacao.setItens("DATA_PAGAMENTO,Data Pagamento;DATA_LIQUIDACAO,Data Liquidação");
		this.tfDataImportacao.setPreferredSize(new Dimension(150, 24));
		this.tfPorcentagemTributacao.setPreferredSize(new Dimension(90, 24));

		this.tfRepasseUtilizaValorRecebido.setText("Utilizar o Valor Recebido nos Repasses.");
		// Only SELECTED events react, so checking one box unchecks the other through
		// aplicaEncargosDescontos. Unchecking a box directly fires a DESELECTED event that is
		// ignored, which can leave both boxes unchecked.
		this.tfRepasseUtilizaValorRecebido.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (ItemEvent.SELECTED == e.getStateChange())
					FrameCadastroRepassePoloConfiguracao.this.aplicaEncargosDescontos(true);
			}
		});

		this.tfRepasseUtilizaValorTransacao = new Check("Utilizar o Valor da Parcela nos Repasses.");
		this.tfRepasseUtilizaValorTransacao.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (ItemEvent.SELECTED == e.getStateChange())
					FrameCadastroRepassePoloConfiguracao.this.aplicaEncargosDescontos(false);
			}
		});

		Panel panelPercentuais = new Panel("Ordem da Prioridade dos Percentuais");
		panelPercentuais.setPreferredSize(new Dimension(300, 150));
		// Each list puts a different order first: 1 for parceiro de captação, 2 for curso, 3 for
		// organização and 4 for câmpus/polo. The leading entries are therefore all distinct, as
		// the no-repeat rule in validaCampos demands.
		this.cbOrdemPercentualParceiroCaptacao.setItens("1,1;2,2;3,3;4,4");
		this.cbOrdemPercentualCursoBase.setItens("2,2;1,1;3,3;4,4");
		this.cbOrdemPercentualOrganizacao.setItens("3,3;1,1;2,2;4,4");
		this.cbOrdemPercentualUnidadeFisica.setItens("4,4;1,1;2,2;3,3");
		panelPercentuais.add(this.cbOrdemPercentualParceiroCaptacao, grid().pos(0, 0).west());
		panelPercentuais.add(Label.with("Percentual Parceiro de Captação."), label().pos(0, 1).west());
		panelPercentuais.add(this.cbOrdemPercentualCursoBase, grid().pos(1, 0).west());
		panelPercentuais.add(Label.with("Percentual Curso."), label().pos(1, 1).west());
		panelPercentuais.add(this.cbOrdemPercentualOrganizacao, grid().pos(2, 0).west());
		panelPercentuais.add(Label.with("Percentual Organização."), label().pos(2, 1).west());
		panelPercentuais.add(this.cbOrdemPercentualUnidadeFisica, grid().pos(3, 0).west());
		panelPercentuais.add(Label.with("Percentual Câmpus/Polo."), label().pos(3, 1).west());

		// Each layout block keeps its own row counter and increments it after every row, so a row
		// can be inserted or moved by editing one spot.
		int linhaImportacao = 0;
		panelImportacao.add(Label.with("Nome do Servidor: "), label().line(linhaImportacao).col(0));
		panelImportacao.add(this.tfServerName, grid().line(linhaImportacao).col(1).west().width(3));
		linhaImportacao++;

		panelImportacao.add(Label.with("Data para importação: "), label().line(linhaImportacao).col(0));
		panelImportacao.add(this.tfDataImportacao, grid().line(linhaImportacao).col(1).width(2).west());
		linhaImportacao++;

		panelImportacao.add(new Label("Porcentagem da Tributação: "), label().line(linhaImportacao).col(0));
		panelImportacao.add(this.tfPorcentagemTributacao, grid().line(linhaImportacao).col(1).fill().west());
		panelImportacao.add(new Label(" %"), label().line(linhaImportacao).col(2).west());
		linhaImportacao++;

		panelImportacao.add(this.tfRepasseUtilizaValorRecebido, grid().line(linhaImportacao).col(0).west().width(2));
		linhaImportacao++;

		panelImportacao.add(this.tfRepasseUtilizaValorTransacao, grid().line(linhaImportacao).col(0).west().width(2));
		linhaImportacao++;

		panelImportacao.add(panelPercentuais, grid().line(linhaImportacao).col(0).west().width(2));
		linhaImportacao++;

		// Empty panel with expandAll placed after the last row, taking up the spare space so the
		// rows above stay packed at the top left.
		panelImportacao.add(new Panel(), grid().line(linhaImportacao).col(1).width(10).expandAll());

		tab.add("Importação", panelImportacao);

		/*
		 * Exceções à Importação
		 */
		Panel panelExcecoesImportacao = new Panel();

		/*
		 * Exceções da Prioridades
		 */
		Panel subPanelExcecoesPrioridades = new Panel("Exceções à Prioridades");
		ArrayList<CellConfig> columnsExcecoesPrioridades = new ArrayList<CellConfig>();
		columnsExcecoesPrioridades.add(new CellConfig("Ordem", "ordem", 60));
		columnsExcecoesPrioridades.add(new CellConfig("Cód. Referência", "idReferencia", 80));
		columnsExcecoesPrioridades.add(new CellConfig("Tipo Referência", "tipoReferencia", 100));
		columnsExcecoesPrioridades.add(new CellConfig("Descrição", "descricao", 300));

		// The second argument is passed as true for both tables; their remove actions rely on
		// getSelectedItens returning the selected rows.
		this.tableExcecoesPrioridades = new TableBase(columnsExcecoesPrioridades, true);
		this.tableExcecoesPrioridades.setAutoresizeOff();

		Scroll scrollExcecoesPrioridades = new Scroll(this.tableExcecoesPrioridades);
		scrollExcecoesPrioridades.setPreferredSize(500, 100);

		Botao btAdcionarExcecaoPrioridadeParceiro = new Botao(this, "Add. Parceiro");
		btAdcionarExcecaoPrioridadeParceiro.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameCadastroRepassePoloConfiguracao.this.actionAdicionarExcecaoPrioridadeParceiro();
			}
		});

		Botao btRemoverExcecoesPrioridades = new Botao(this, "Remover");
		btRemoverExcecoesPrioridades.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameCadastroRepassePoloConfiguracao.this.actionRemoverExcecaoPrioridade();
			}
		});

		subPanelExcecoesPrioridades.add(scrollExcecoesPrioridades, grid().line(0).col(0).width(4).fill().expandAll());
		subPanelExcecoesPrioridades.add(btAdcionarExcecaoPrioridadeParceiro, grid().line(1).col(0));
		subPanelExcecoesPrioridades.add(btRemoverExcecoesPrioridades, grid().line(1).col(1));
		subPanelExcecoesPrioridades.add(new Panel(), grid().line(1).col(10).expandHorizontal());

		/*
		 * Serviços a serem Ignorados
		 */
		Panel subPanelServicosIgnorados = new Panel("Serviços a serem ignorados");

		ArrayList<CellConfig> columnsServicosIgnorados = new ArrayList<CellConfig>();
		// The $nr property appears to be a running row number supplied by the table, since
		// RepassePoloConfiguracaoServico is never given one here.
		columnsServicosIgnorados.add(new CellConfig("Nr", "$nr", 40));
		columnsServicosIgnorados.add(new CellConfig("Cód. Serviço", "idServicoIgnora", 80));
		columnsServicosIgnorados.add(new CellConfig("Servico", "_descricaoServico", 300));
		columnsServicosIgnorados.add(new CellConfig("Valor", "_valorServico", 90));
		columnsServicosIgnorados.add(new CellConfig("Organização", "_descricaoOrganizacao", 150));

		this.tableServicosIgnorados = new TableBase(columnsServicosIgnorados, true);
		this.tableServicosIgnorados.setAutoresizeOff();

		Scroll scrollServicosIgnorados = new Scroll(this.tableServicosIgnorados);
		scrollServicosIgnorados.setPreferredSize(500, 100);

		Botao btAdcionarServicoServicosIgnorados = new Botao(this, "Adicionar");
		btAdcionarServicoServicosIgnorados.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameCadastroRepassePoloConfiguracao.this.actionAdicionarServico();
			}
		});

		Botao btRemoverServicoServicosIgnorados = new Botao(this, "Remover");
		btRemoverServicoServicosIgnorados.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameCadastroRepassePoloConfiguracao.this.actionRemoverServico();
			}
		});

		subPanelServicosIgnorados.add(scrollServicosIgnorados, grid().line(0).col(0).width(4).fill().expandAll());
		subPanelServicosIgnorados.add(btAdcionarServicoServicosIgnorados, grid().line(1).col(0));
		subPanelServicosIgnorados.add(btRemoverServicoServicosIgnorados, grid().line(1).col(1));
		subPanelServicosIgnorados.add(new Panel(), grid().line(1).col(10).expandHorizontal());

		int linhaExcecoesImportacao = 0;
		panelExcecoesImportacao.add(subPanelExcecoesPrioridades, grid().line(linhaExcecoesImportacao).col(0).width(10)
				.expandAll());
		linhaExcecoesImportacao++;

		panelExcecoesImportacao.add(subPanelServicosIgnorados, grid().line(linhaExcecoesImportacao).col(0).width(10)
				.expandAll());

		tab.add("Exceções à Importação", panelExcecoesImportacao);

		/*
		 * Faturas
		 */
		Panel panelFinanceiroFaturas = new Panel("Geração de Financeiro");

		// All five default fields get the same 300-pixel width so the Faturas grid lines up in one
		// column.
		this.tfOrganizacaoDefault.setPreferredSize(new Dimension(300, 24));
		this.tfPlanoContaGestorDefault.setPreferredSize(new Dimension(300, 24));
		this.tfPlanoContaSupervisorDefault.setPreferredSize(new Dimension(300, 24));
		this.tfCentroCustoGestorDefault.setPreferredSize(new Dimension(300, 24));
		this.tfCentroCustoSupervisorDefault.setPreferredSize(new Dimension(300, 24));

		int linhaFinanceiroFaturas = 0;
		panelFinanceiroFaturas.add(Label.with("Organização Default: "), label().line(linhaFinanceiroFaturas).col(0));
		panelFinanceiroFaturas
				.add(this.tfOrganizacaoDefault, grid().line(linhaFinanceiroFaturas).col(1).fill());
		linhaFinanceiroFaturas++;

		panelFinanceiroFaturas
				.add(Label.with("Plano de Conta do Gestor: "), label().line(linhaFinanceiroFaturas).col(0));
		panelFinanceiroFaturas.add(this.tfPlanoContaGestorDefault, grid().line(linhaFinanceiroFaturas).col(1).fill());
		linhaFinanceiroFaturas++;

		panelFinanceiroFaturas.add(Label.with("Plano de Conta do Supervisor: "),
				label().line(linhaFinanceiroFaturas).col(0));
		panelFinanceiroFaturas.add(this.tfPlanoContaSupervisorDefault,
				grid().line(linhaFinanceiroFaturas).col(1).fill());
		linhaFinanceiroFaturas++;

		panelFinanceiroFaturas.add(Label.with("Centro de Custo do Gestor: "),
				label().line(linhaFinanceiroFaturas).col(0));
		panelFinanceiroFaturas.add(this.tfCentroCustoGestorDefault, grid().line(linhaFinanceiroFaturas).col(1).fill());
		linhaFinanceiroFaturas++;

		panelFinanceiroFaturas.add(Label.with("Centro de Custo do Supervisor: "),
				label().line(linhaFinanceiroFaturas).col(0));
		panelFinanceiroFaturas.add(this.tfCentroCustoSupervisorDefault,
				grid().line(linhaFinanceiroFaturas).col(1).fill());

		Panel panelFaturas = new Panel();

		int linhaFaturas = 0;
		panelFaturas.add(panelFinanceiroFaturas, grid().line(linhaFaturas).col(0).fill());
		linhaFaturas++;
		panelFaturas.add(new Panel(), grid().line(linhaFaturas).col(10).width(10).expandAll());

		tab.add("Faturas", panelFaturas);

		geral.add(tab);
		// The tabs are added into the panelCenter inherited from the base form, which supplies the
		// surrounding window and buttons.
		panelCenter.add(geral, grid().expandAll());

		this.setResizable(false);
	}

	/**
	 * Sets the two checkboxes to opposite states: true selects valor recebido, false selects valor
	 * da parcela. Both listeners call this only on selection, and a repeated setSelected to the
	 * same state fires no new selection, so the calls do not loop.
	 */
	private void aplicaEncargosDescontos(Boolean aplicaEncargosDescontos) {
		if (aplicaEncargosDescontos == null)
			return;

		this.tfRepasseUtilizaValorRecebido.setSelected(aplicaEncargosDescontos);
		this.tfRepasseUtilizaValorTransacao.setSelected(!aplicaEncargosDescontos);
	}

	private void actionAdicionarExcecaoPrioridadeParceiro() {
		// The exception rows store the configuration id, so the record must be saved first; a new
		// entity from actionCarrega has a null id here.
		if ((this.configuracao == null) || this.configuracao.getIdRepassePoloConfiguracao() == null) {
			MessagesDialog.informMessage(this,
					"Salve uma Configuração antes de prosseguir com a adição de uma Exceção a Prioridade!");
			return;
		}

		// Callback run after a partner is picked. It asks for the order and inserts one exception
		// row inside a Loader, whose finish reloads the table whether the insert succeeded or not.
		IResultConsulta<Parceiro> result = new IResultConsulta<Parceiro>() {
			@Override
			public void resultConsulta(Parceiro parceiro) {
				Loader loader = new Loader(FrameCadastroRepassePoloConfiguracao.this) {
					@Override
					public void executaAtividade(Object obj) throws GuiException {
						try {
							// The dialog proposes 1 as the default; cancelling returns null, and
							// then nothing is inserted.
							Integer ordem = MessagesDialog
									.inputInteger(FrameCadastroRepassePoloConfiguracao.this,
											"Informe a ordem da Exceção: ", "Atenção", 1);

							if (ordem != null) {
								RepassePoloConfigExcecaoPrioridade rpcep = new RepassePoloConfigExcecaoPrioridade();
								rpcep.setIdRepassePoloConfiguracao(FrameCadastroRepassePoloConfiguracao.this.configuracao.getIdRepassePoloConfiguracao());
								rpcep.setOrdem(ordem);
								rpcep.setIdReferencia(parceiro.getIdParceiro());
								rpcep.setTipoReferencia(RepassePoloConfigExcecaoPrioridade.PARCEIRO);
								rpcep.setDescricao(parceiro.getNome());
								rpcep.setDadosBasicos(Session.getUsuario(), true);

								// Looks up a row by configuration id and ordem, so the order must
								// be unique within one configuration. For example, entering 2 when
								// an exception with ordem 2 already exists throws the message
								// below instead of inserting.
								RepassePoloConfigExcecaoPrioridade ordemExistente = new RepassePoloConfigExcecaoPrioridade();
								ordemExistente.setIdRepassePoloConfiguracao(FrameCadastroRepassePoloConfiguracao.this.configuracao.getIdRepassePoloConfiguracao());
								ordemExistente.setOrdem(ordem);
								ordemExistente = with().findByPrimaryKey(ordemExistente,
										Session.getUsuario());

								if ((ordemExistente != null)
										&& ordemExistente.getIdRepassePoloConfigExcecaoPrioridade() != null)
									throw new GenericException("Já existe um registro com a mesma ordem. Informe outra!");

								with().insert(rpcep, Session.getUsuario());
							}

						} catch (Exception e) {
							// The duplicate-order exception and any persistence error are caught
							// here and shown as an error dialog, so they never leave
							// executaAtividade.
							e.printStackTrace();
							MessagesDialog.errorMessage(FrameCadastroRepassePoloConfiguracao.this, e.getMessage());
						}
					}

					@Override
					public String getStringItem(Object obj, int index) {
						return "Inserindo a Exceção a Prioridades de Parceiros ...";
					}

					@Override
					public void finish() {
						FrameCadastroRepassePoloConfiguracao.this.carregarExcecoesPrioridades();
					}
				};

				loader.permiteCancelar(false);
				loader.execute();
			}
		};

		// The search shows only active partners, and then only those the user may see. A user with
		// no tb_usuario_parceiro links sees all partners (count = 0), otherwise only linked ones.
		// Partners already listed as PARCEIRO exceptions of this configuration are left out, so a
		// partner cannot be added twice.
		FrameConsultaParceiro frame = new FrameConsultaParceiro(this, true, result) {
			protected String getWhere() {
				String where = " AND p.status = 'ATIVO' ";

				where += " AND ( " + "\t\t(SELECT COUNT(p2.id_parceiro) FROM tb_usuario_parceiro p2 WHERE p2.id_usuario = "
						+ Session.getUsuario().getIdUsuario() + ") = 0  ";

				where += "\tOR EXISTS(SELECT p3.id_parceiro FROM tb_usuario_parceiro p3 WHERE p3.id_parceiro = p.id_parceiro AND p3.id_usuario = "
						+ Session.getUsuario().getIdUsuario() + ") ";

				where += " ) ";

				where += " AND p.id_parceiro NOT IN ( " + "\t\tSELECT " + "\t\t\trpcep.id_referencia " + "\t\tfrom  "
						+ "\t\ttb_repasse_polo_config_excecao_prioridade rpcep " + "\t\tWHERE "
						+ "\t\t\trpcep.id_repasse_polo_configuracao = "
						+ FrameCadastroRepassePoloConfiguracao.this.configuracao.getIdRepassePoloConfiguracao()
						+ " \t\t\tAND rpcep.tipo_referencia = '" + RepassePoloConfigExcecaoPrioridade.PARCEIRO
						+ "'  ) ";

				return where;
			}
		};
		// Single selection, because the callback takes one Parceiro and asks for one order.
		frame.setMultipleSelection(false);
		new FrameConfig(this, frame);
	}

	/**
	 * Deletes every selected exception row through a Loader that handles one object per
	 * executaAtividade call and reloads the table in finish.
	 */
	private void actionRemoverExcecaoPrioridade() {
		ArrayList<RepassePoloConfigExcecaoPrioridade> prioridades = this.tableExcecoesPrioridades.getSelectedItens();

		if (prioridades.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione os registros que deseja remover");
			return;
		}

		Loader loader = new Loader(this, prioridades) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with().delete((RepassePoloConfigExcecaoPrioridade) obj, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FrameCadastroRepassePoloConfiguracao.this, e.getMessage());
				}

			}

			@Override
			public String getStringItem(Object obj, int index) {
				// indexOf is zero-based, so with three rows selected the first message reads
				// "Removendo (0/3) ...".
				return "Removendo (" + prioridades.indexOf(obj) + "/" + prioridades.size() + ") ...";
			}

			@Override
			public void finish() {
				FrameCadastroRepassePoloConfiguracao.this.carregarExcecoesPrioridades();
			}
		};

		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Adds the services picked in the search as ignored services of the saved configuration, one
	 * insert per service, and then reloads the table once.
	 */
	private void actionAdicionarServico() {
		if ((this.configuracao == null) || this.configuracao.getIdRepassePoloConfiguracao() == null) {
			MessagesDialog
					.informMessage(
							this,
							"Salve uma Configuração antes de prosseguir com a adição dos Serviços a serem ignorados!");
			return;
		}

		IResultConsulta<List<Servico>> result = new IResultConsulta<List<Servico>>() {

			@Override
			public void resultConsulta(List<Servico> servicos) {
				// The service list from the search is handed to the Loader as its data, so
				// executaAtividade receives one Servico at a time. Each failure is caught and
				// shown per item.
				Loader loader = new Loader(FrameCadastroRepassePoloConfiguracao.this, (ArrayList) servicos) {
					@Override
					public void executaAtividade(Object obj) throws GuiException {
						try {
							Servico servicoIgnora = (Servico) obj;

							RepassePoloConfiguracaoServico rpcs = new RepassePoloConfiguracaoServico();
							rpcs.setIdRepassePoloConfiguracao(FrameCadastroRepassePoloConfiguracao.this.configuracao
									.getIdRepassePoloConfiguracao());
							rpcs.setIdServicoIgnora(servicoIgnora.getIdServico());
							rpcs.setDadosBasicos(Session.getUsuario(), true);

							with().insert(rpcs, Session.getUsuario());
						} catch (Exception e) {
							e.printStackTrace();
							MessagesDialog.errorMessage(FrameCadastroRepassePoloConfiguracao.this, e.getMessage());
						}
					}

					@Override
					public String getStringItem(Object obj, int index) {
						return "Inserindo os Serviços a serem ignorados no Repasse aos Polos ("
								+ this.getDados().indexOf(obj) + "/" + this.getDados().size() + ") ...";
					}

					@Override
					public void finish() {
						FrameCadastroRepassePoloConfiguracao.this.carregarServicosIgnorados();
					}
				};
				loader.permiteCancelar(false);
				loader.execute();
			}
		};

		// Leaves out services already ignored by this configuration, so the same service cannot be
		// added twice. It also applies the dialog's status and tipo combos only when they hold a
		// value.
		FrameConsultaServico frame = new FrameConsultaServico(this, true, result) {
			@Override
			protected String getWhere() {
				String where = " and s.id_servico not in ( " + "\t\tSELECT " + "\t\t\trpcs.id_servico_ignora "
						+ "\t\tfrom  " + "\t\ttb_repasse_polo_config_servico rpcs " + "\t\tWHERE "
						+ "\t\t\trpcs.id_repasse_polo_configuracao = "
						+ FrameCadastroRepassePoloConfiguracao.this.configuracao.getIdRepassePoloConfiguracao()
						+ "  ) ";

				if (!Validate.isNullOrEmpty(this.getCbStatus().getValue()))
					where += " and s.status = '" + this.getCbStatus().getValue() + "' ";

				if (!Validate.isNullOrEmpty(this.getCbTipo().getValue()))
					where += " and s.tipo = '" + this.getCbTipo().getValue() + "' ";

				return where;
			}
		};
		// Multiple selection matches the List<Servico> callback, which inserts each chosen
		// service.
		frame.setMultipleSelection(true);
		new FrameConfig(this, frame);
	}

	/**
	 * Same removal flow as actionRemoverExcecaoPrioridade, applied to the selected ignored-service
	 * rows.
	 */
	private void actionRemoverServico() {
		ArrayList<RepassePoloConfiguracaoServico> servicos = this.tableServicosIgnorados.getSelectedItens();

		if (servicos.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione os registros que deseja remover");
			return;
		}

		Loader loader = new Loader(this, servicos) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with().delete((RepassePoloConfiguracaoServico) obj, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FrameCadastroRepassePoloConfiguracao.this, e.getMessage());
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo (" + servicos.indexOf(obj) + "/" + servicos.size() + ") ...";
			}

			@Override
			public void finish() {
				FrameCadastroRepassePoloConfiguracao.this.carregarServicosIgnorados();
			}
		};

		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Gives the base form a fresh, unsaved configuration with a null id.
	 */
	public Object newInstanceObject() {
		return new RepassePoloConfiguracao();
	}

	@Override
	public Object getObjeto() {
		return this.configuracao;
	}

	@Override
	public void setObjeto(Object objeto) {
		// The cast expects a RepassePoloConfiguracao; any other object throws ClassCastException.
		this.configuracao = (RepassePoloConfiguracao) objeto;

		// The parcela box is checked unless the stored flag equals 1. With a flag of 0 or null it
		// becomes selected, and its listener then unchecks valor recebido. With a flag of 1 it is
		// unchecked and valor recebido is left to the refresh that follows.
		this.tfRepasseUtilizaValorTransacao.setSelected(!Validate.eq(
				this.configuracao.getRepassePoloUtilizaValorRecebido(), 1));

		this.refreshCampos();
	}

	@Override
	public void refreshCampos() {
		// The server name is set by hand before super.refreshCampos, which handles the remaining
		// fields.
		if (this.configuracao != null)
			this.tfServerName.setValue(this.configuracao.getNomeServidor());

		super.refreshCampos();
	}

	/**
	 * Runs the base checks first, then the server name, the tax range, unique percentual orders
	 * and the default organization. It stops at the first failure and shows a message for it.
	 */
	@Override
	protected boolean validaCampos() {
		if (!super.validaCampos())
			return false;

		if (Validate.isNullOrEmpty(this.tfServerName.getValue())) {
			MessagesDialog.informMessage(this, "Informe o nome do Servidor.");
			return false;
		}

		Double valorTributacao = this.tfPorcentagemTributacao.getValue();

		// The range is inclusive: 0 and 100 pass, while -1 or 100.5 are rejected.
		if ((valorTributacao < 0) || (valorTributacao > 100)) {
			MessagesDialog.informMessage(this,
					"A Porcentagem de Tributação não pode ser menor do que 0 ou maior do que 100.");
			return false;
		}

		// These six comparisons cover every pair of the four order combos (4 choose 2 = 6). Orders
		// 1,2,3,4 pass, while 1,1,3,4 fails on curso versus organização.
		if (Validate.eq(this.cbOrdemPercentualCursoBase.getValue(), this.cbOrdemPercentualOrganizacao.getValue())
				|| Validate.eq(this.cbOrdemPercentualCursoBase.getValue(),
						this.cbOrdemPercentualParceiroCaptacao.getValue())
				|| Validate.eq(this.cbOrdemPercentualCursoBase.getValue(),
						this.cbOrdemPercentualUnidadeFisica.getValue())
				|| Validate.eq(this.cbOrdemPercentualOrganizacao.getValue(),
						this.cbOrdemPercentualParceiroCaptacao.getValue())
				|| Validate.eq(this.cbOrdemPercentualOrganizacao.getValue(),
						this.cbOrdemPercentualUnidadeFisica.getValue())
				|| Validate.eq(this.cbOrdemPercentualUnidadeFisica.getValue(),
						this.cbOrdemPercentualParceiroCaptacao.getValue())) {
			MessagesDialog.errorMessage(this, "A Ordem de Prioridades dos Percentuais não pode se repetir.");
			return false;
		}

		// Index 0 of the organization combo counts as no selection, so a real organization must be
		// chosen.
		if (this.tfOrganizacaoDefault.getSelectedIndex() == 0) {
			MessagesDialog.informMessage(this, "Selecione uma Organização Default na aba Geração de Faturas.");
			return false;
		}

		return true;
	}

	@Override
	public Object populaObjeto(Object obj) {
		RepassePoloConfiguracao configuracao = (RepassePoloConfiguracao) super.populaObjeto(this.getObjeto());
		configuracao.setNomeServidor(this.tfServerName.getValue());
		return configuracao;
	}

	/**
	 * A null id means the record is new: it takes an id from getGen and is inserted, otherwise it
	 * is updated. Either way configuracao is replaced by the returned object. On success the
	 * window closes and true is returned; on failure the exception is shown, the window stays open
	 * and false is returned.
	 */
	public boolean insertOrUpdate() {
		try {
			this.configuracao = (RepassePoloConfiguracao) this.populaObjeto(this.getObjeto());

			if (this.configuracao.getIdRepassePoloConfiguracao() == null) {
				this.configuracao.setIdRepassePoloConfiguracao(with().getGen(this.configuracao));
				this.configuracao = with().insert(this.configuracao, Session.getUsuario());
			} else
				this.configuracao = with().update(this.configuracao, Session.getUsuario());

			MessagesDialog.successMessage(this, "Configurações salvas com sucesso!");
			this.dispose();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
	}
}
