/*
 * Drives a screen that links transactions to one chosen monthly-fee adjustment, applies or undoes
 * its percentage on them, and lists them. Once setObjeto stores a ReajusteMensalidade,
 * refreshCampos fills the read-only header and pesquisar runs a background query built from
 * getQuery, getWhere and getGroup. It then loads the result into whichever of four tables matches
 * the selected tab and the Analítico/Sintético pair. The add, apply, remove and discard buttons
 * each gather rows, hand them to a Loader for the server call, and usually finish by refreshing
 * the search, either directly or by switching tabs. Until a reajuste with an id is set, the search
 * and the parcel actions only show a message or do nothing.
 */
package financeiro.gui.cadastros.reajuste;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FramePesquisa;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.consultas.reajuste.FrameConsultaReajusteMensalidade;
import financeiro.gui.consultas.reajuste.FrameConsultaTransacaoParaReajustar;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacaoReajuste;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacaoSintetico;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelInfo;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.NrDiasInterval;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import net.vidageek.mirror.dsl.Mirror;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "reajuste.mensalidade.controle.geral")
public class FrameControleReajusteMensalidade extends FramePesquisa {

    /**
     * Adjustment whose parcels are shown. It stays null until setObjeto. pesquisar, refreshCampos,
     * limpar and every parcel action check that both it and its id are non-null before doing
     * anything, and getWhere reads it without a check because only pesquisar reaches it.
     */
    protected ReajusteMensalidade reajuste;
    private TextField tfReajuste;
    private MoneyTextField tfPercentual;
    private SQLData tfDataInicio;
    
    /**
     * Search filters. getWhere reads each one with a null guard, so a filter left unset adds no
     * clause.
     */
    protected ComboCheckBox tfSituacao;
    protected ComboCheckBox tfOrigem;
    protected PerfilLov tfPagador;
    protected IntTextField tfQtdeParcelas;
    protected NrDiasInterval tfIntervaloNumParcela;
    /**
     * Analítico and Sintético act as a mutually exclusive pair. Analítico picks the row class, the
     * select and which table each action reads; Sintético picks the grouping.
     */
    protected Check tfAnalitico;
    protected Check tfSintetico;
    protected Botao btLimpar;
    
    /**
     * Each of the two tabs holds an analytic and a synthetic table in stacked scrolls. After each
     * search pesquisar shows only the one matching the Analítico box.
     */
    protected Tabbed tabs;
    protected Scroll scrollAReajustarAnalitico;
    protected Scroll scrollAReajustarSintetico;
    protected Scroll scrollReajustadasAnalitico;
    protected Scroll scrollReajustadasSintetico;
    protected TableBase tbParcelasAReajustarAnalitico;
    protected TableBase tbParcelasReajustadasAnalitico;
    protected TableBase tbParcelasAReajustarSintetico;
    protected TableBase tbParcelasReajustadasSintetico;
    
    protected Botao btConsultarReajuste;
    protected Botao btAdicionarParcelas;
    protected Botao btRemoverParcelas;
    protected Botao btAplicarReajuste;
    protected Botao btRemoverReajuste;
    
    public FrameControleReajusteMensalidade(Window window , boolean modal) {
        super(window, modal);
    }

    @Override
    public void initComponents() {
        this.initTelaInfo("Controle de Reajuste de Mensalidades", "Selecione um reajuste para aplicar as transações...", "reajuste_mensalidade_48.png");

        Panel geral = new Panel();
                
        this.tabs = new Tabbed();
        this.tabs.setPreferredSize(900, 350);
        // Every tab switch re-runs the search, because getWhere filters on the selected tab. Any
        // change event fired while the tabs are added below does nothing, since pesquisar returns
        // until a reajuste is set.
        this.tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                FrameControleReajusteMensalidade.this.pesquisar();
            }
        });
        // These tab titles are compared as literal strings in getWhere, pesquisar,
        // financeiroIndividual and sobreEsteRegistro, so renaming one here silently disables those
        // branches.
        this.tabs.addTab("Parcelas a reajustar", abaParcelasAReajustar());
        this.tabs.addTab("Parcelas reajustadas", abaParcelasReajustadas());
        
        geral.add(panelReajuste(), grid().pos(0, 0).fill().expandHorizontal());
        geral.add(panelFiltros(), grid().pos(1, 0).fill().expandHorizontal());
        geral.add(tabs, grid().pos(2, 0).expandAll());

        this.panelCenter.removeAll();
        this.panelCenter.setLayout(new GridBagLayout());
        this.panelCenter.add(geral, grid().expandAll());
        this.panelSouth.setVisible(false);
        
    }
    
    private Panel panelReajuste() {
        Panel panelReajuste = Panel.withBorderedTitle("Dados do reajuste");
        
        this.tfReajuste = new TextField();
        this.tfReajuste.setPreferredSize(500, 25);
        // Header fields are read-only and only refreshCampos writes them, from the current
        // reajuste.
        this.tfReajuste.bloquearEdicao();
        this.tfReajuste.setFont(new java.awt.Font("SansSerif", 1, 15));
        
        this.tfPercentual = new MoneyTextField();
        this.tfPercentual.setPreferredSize(60);
        this.tfPercentual.bloquearEdicao();
        this.tfPercentual.setFontBold(12);
        
        // SQLData receives the frame itself as its owner window.
        this.tfDataInicio = new SQLData(this);
        this.tfDataInicio.setPreferredSize(110);
        this.tfDataInicio.bloquearEdicao();
        
        this.btConsultarReajuste = new Botao(this, "Consultar Reajustes");
        this.btConsultarReajuste.setPreferredSize(165, 25);
        this.btConsultarReajuste.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	consultarReajustes();
            }
        });
        
        panelReajuste.add(Label.with("Descrição: "), label().pos(0, 0));
        panelReajuste.add(this.tfReajuste, grid().pos(0, 1).west());
        panelReajuste.add(Label.with("Percentual: "), label().pos(0, 2).margin(0, 18, 0, 0));
        panelReajuste.add(this.tfPercentual, grid().pos(0, 3).west());
        panelReajuste.add(Label.with("Data Início: "), label().pos(0, 4).margin(0, 5, 0, 0));
        panelReajuste.add(this.tfDataInicio, grid().pos(0, 5).west());
        panelReajuste.add(this.btConsultarReajuste, grid().pos(0, 6).west().margin(0, 5, 0, 0));
        panelReajuste.add(new Panel(), grid().pos(1, 0).width(50).expandAll());
        
        return panelReajuste;
    }
    
    private Panel panelFiltros() {
        Panel panelFiltros = Panel.withBorderedTitle("Filtros de busca");
        
        ActionListener actionPesquisar = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FrameControleReajusteMensalidade.this.pesquisar();
            }
        };
        
        // Replaces the inherited search field with a wider one whose action event starts a search.
        this.tfSearch = new TextField();
        this.tfSearch.setFont(new java.awt.Font("SansSerif", 1, 15));
        this.tfSearch.setPreferredSize(new Dimension(500, 25));
        this.tfSearch.setMinimumSize(new Dimension(250, 25));
        this.tfSearch.addActionListener(actionPesquisar);
        
        this.tfSituacao = new ComboCheckBox();
        this.tfSituacao.setItens("ABERTO,Aberto,1;PAGO,Pago,1;PARCIAL,Parcial;BAIXADA,Baixada;CAN, CAN - Baixa Cancelado;ACD, ACD - Baixa Acordo;BXD, BXD - Baixa Diversa");
        this.tfSituacao.setPreferredSize(new Dimension(230, 25));
        
        this.tfOrigem = new ComboCheckBox();
        this.tfOrigem.setItens("MENSALIDADE,MENSALIDADE,1;PARCELA,PARCELA;REMATRICULA,REMATRÍCULA;ACORDO,ACORDOS;MULTA_BIBLIOTECA,MULTAS DA BIBLIOTECA;OUTROS,OUTROS");
        this.tfOrigem.setPreferredSize(new Dimension(200, 25));
        
        // Choosing a payer in the lookup runs the search at once, with no need to press Buscar.
        this.tfPagador = new PerfilLov() {
			@Override
			public void eventSelection(Object objeto) {
				FrameControleReajusteMensalidade.this.pesquisar();
			}
		};
        this.tfPagador.setPreferredSize(new Dimension(400, 25));
        this.tfPagador.hideEditButton();
        
        this.tfQtdeParcelas = new IntTextField();
        this.tfQtdeParcelas.setPreferredSize(60, 25);
        
        this.tfIntervaloNumParcela = new NrDiasInterval();
        // Starts the part-number filter with the second comparison option and 11 as its first
        // bound. limpar clears these defaults away.
        this.tfIntervaloNumParcela.getComboBox().setSelectedIndex(1);
        this.tfIntervaloNumParcela.getIntTextField1().setValue(11);
        String info1 = "Informe o formato e o período para a busca por número de parcelas com base no contrato.";
        
        this.tfAnalitico = new Check("Analítico");
        // Set before the listener below is attached, at a point where tfSintetico does not exist
        // yet. Sintético simply starts unticked, which already matches.
        this.tfAnalitico.setSelected(true);
        // The same search action is attached to both boxes. Programmatic setSelected calls fire no
        // action events, so one click runs one search.
        this.tfAnalitico.addActionListener(actionPesquisar);
        this.tfAnalitico.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// This box always holds the opposite state of
				// Analítico. getGroup reads tfSintetico while getClasse, getQuery and the actions
				// read tfAnalitico. They only agree because of this pairing.
				FrameControleReajusteMensalidade.this.tfSintetico.setSelected(e.getStateChange() != ItemEvent.SELECTED);
			}
		});
        
        this.tfSintetico = new Check("Sintético");
        this.tfSintetico.addActionListener(actionPesquisar);
        // Mirror of the Analítico listener. setSelected on a standard Swing button model fires
        // nothing when the state is unchanged, so the pair settles after one bounce. Ticking
        // Sintético deselects Analítico, whose event then sets Sintético to true, which it already
        // is.
        this.tfSintetico.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				FrameControleReajusteMensalidade.this.tfAnalitico.setSelected(e.getStateChange() != ItemEvent.SELECTED);
			}
		});
        
        // Limpar only resets the filter fields. It does not search again or touch the
        // Analítico/Sintético pair.
        btLimpar = new Botao(this, "Limpar");
        btLimpar.setPreferredSize(80, 25);
        btLimpar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
				limpar();
            }
        });
        
        this.btBuscar = new Botao(this, "Buscar");
        this.btBuscar.setPreferredSize(80, 25);
        this.btBuscar.setFont(new java.awt.Font("SansSerif", 1, 14));
        // Registers a keyboard shortcut for Buscar under the "pesquisa.buscar" action key.
        this.btBuscar.addKeyEvent(KeyStroke.getKeyStroke(10, 2), "pesquisa.buscar");
        this.btBuscar.addActionListener(actionPesquisar);
        
        int linha = 0;
        panelFiltros.add(Label.with("Busca: "), label().pos(linha, 0).margin(0, 10, 0, 0));
        panelFiltros.add(this.tfSearch, grid().pos(linha, 1).width(3).fill());
        panelFiltros.add(Label.with("Pagador: "), label().pos(linha, 4));
        panelFiltros.add(this.tfPagador, grid().pos(linha, 5).width(3).fill());
        panelFiltros.add(this.tfAnalitico, grid().pos(linha, 9).west().margin(0, 5, 0, 0));
        panelFiltros.add(btLimpar, grid().pos(linha, 10).fill().margin(0, 5, 0, 0));
        linha++;

        panelFiltros.add(Label.with("Situação: "), label().pos(linha, 0).margin(0, 10, 0, 0));
        panelFiltros.add(this.tfSituacao, grid().pos(linha, 1));
        
        panelFiltros.add(Label.with("Origem: "), label().pos(linha, 2).margin(0, 5, 0, 0));
        panelFiltros.add(this.tfOrigem, grid().pos(linha, 3).fill());
        
        panelFiltros.add(Label.with("Qtd. Parcelas: "), label().pos(linha, 4));
        panelFiltros.add(this.tfQtdeParcelas, grid().pos(linha, 5));
        
        panelFiltros.add(Label.with("Num. Parcela: "), label().pos(linha, 6).margin(0, 5, 0, 0));
        panelFiltros.add(this.tfIntervaloNumParcela, grid().pos(linha, 7));
        panelFiltros.add(new LabelInfo(info1), grid().pos(linha, 8));
        
        panelFiltros.add(this.tfSintetico, grid().pos(linha, 9).west().margin(0, 5, 0, 0));
        panelFiltros.add(this.btBuscar, grid().pos(linha, 10).fill().margin(0, 5, 0, 0));
        linha++;

        panelFiltros.add(new Panel(), grid().pos(linha, 0).width(50).expandAll());
        
        return panelFiltros;
    }
    
    private Panel abaParcelasAReajustar() {
        Panel parcelasAReajustar = new Panel();

        // Analytic columns show one row per transaction link. Each CellConfig pairs a header with
        // the row property it reads.
        ArrayList<CellConfig> columns = new ArrayList(0);
        columns.add(new CellConfig("Nr.", "$nr", 60));
        columns.add(new CellConfig("Parcela", "_numeroParcela", 60));
        columns.add(new CellConfig("Pagador", "_pagador", 450));
        columns.add(new CellConfig("Vencimento", "_dataVencimento", 100));
        columns.add(new CellConfig("Competência", "_dataCompetencia", 100));
        columns.add(new CellConfig("Vl. Original", "_valorOriginal", 90));
        columns.add(new CellConfig("Vl. Líquido", "_valor", 90));
        // _reajusteValorCalculado does not come from the query. pesquisar fills it through
        // calculaPercentualReajusteAnalitico before the rows reach this table, and the column is
        // tinted green to set it apart.
        columns.add(new CellConfig("Vl. Orig. Reajustado", "_reajusteValorCalculado", 120));
        columns.add(new CellConfig("Cód. Referência","_idReferencia", 100));
        columns.add(new CellConfig("Referência", "_tipoReferencia", 100));
        columns.add(new CellConfig("Cód. Transação", "idTransacao", 100));
        columns.add(new CellConfig("Situação", "_situacao", 100));
        columns.add(new CellConfig("Plano de Pagamento","_planoPagamento", 200));
        columns.add(new CellConfig("Organização", "_org",200));
        columns.add(new CellConfig("Selecionado Por", "_usuarioSelecao", 150));
        
        this.tbParcelasAReajustarAnalitico = new TableBase(columns, true);
        this.tbParcelasAReajustarAnalitico.setAutoresizeOff();
        // The TransacaoSituacaoCellRenderer is attached by the header text, so this call depends
        // on the "Situação" column title above.
        this.tbParcelasAReajustarAnalitico.addCellRenderer("Situação", new TransacaoSituacaoCellRenderer());
        this.tbParcelasAReajustarAnalitico.getColumn("Vl. Orig. Reajustado").setCellRenderer(new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setBackground(GuiUtil.getVerdeClaro());
				return comp;
			} 
        });
        
        this.scrollAReajustarAnalitico = new Scroll(this.tbParcelasAReajustarAnalitico);
        this.scrollAReajustarAnalitico.setPreferredSize(300, 200);
        
        // Synthetic columns show one row per payer and payment-plan group, matching getGroup.
        // Value columns hold comma-separated per-parcel lists, hence the "(unitário)" labels.
        columns = new ArrayList(0);
        columns.add(new CellConfig("Nr.", "$nr", 60));
        columns.add(new CellConfig("Pagador", "_pagador", 450));
        columns.add(new CellConfig("Qtd. Parcelas", "_qtdParcelas", 90));
        columns.add(new CellConfig("Parcelas", "_parcelas", 250));
        columns.add(new CellConfig("Vl. Original (unitário)", "_valorOriginal", 120));
        columns.add(new CellConfig("Vl. Líquido (unitário)", "_valor", 120));
        // Filled by calculaPercentualReajusteSintetico as a list of adjusted values in the same
        // order as _valorOriginal.
        columns.add(new CellConfig("Vl. Orig. Reajustado (unitário)", "_reajusteValorCalculado", 170));
        columns.add(new CellConfig("Plano de Pagamento","_planoPagamento", 200));
        columns.add(new CellConfig("Organização", "_org",200));
        columns.add(new CellConfig("Selecionado Por", "_usuarioSelecao", 150));
        
        this.tbParcelasAReajustarSintetico = new TableBase(columns, true);
        this.tbParcelasAReajustarSintetico.setAutoresizeOff();
        this.tbParcelasAReajustarSintetico.getColumn("Vl. Orig. Reajustado (unitário)").setCellRenderer(new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setBackground(GuiUtil.getVerdeClaro());
				return comp;
			} 
        });
        
        this.scrollAReajustarSintetico = new Scroll(this.tbParcelasAReajustarSintetico);
        this.scrollAReajustarSintetico.setPreferredSize(300, 200);
        // Hidden at start because Analítico starts ticked. pesquisar toggles visibility after each
        // search of this tab.
        this.scrollAReajustarSintetico.setVisible(false);
        
        this.btAdicionarParcelas = new Botao(this, "(+) Adicionar parcelas");
        this.btAdicionarParcelas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	adicionarNovasParcelas();
            }
        });
        
        this.btRemoverParcelas = new Botao(this, "(-) Remover parcelas");
        this.btRemoverParcelas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// false selects the discard path: the links are deleted from the adjustment, not
            	// un-applied.
            	removerReajusteTransacao(false);
            }
        });
        
        this.btAplicarReajuste = new Botao(this, "Aplicar reajuste" , null, 'A', "reajuste.mensalidade.aplicar.reajuste");
        this.btAplicarReajuste.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	aplicarReajuste();
            }
        });
        
        Botao btFinanceiroIndividual = new Botao(this, "Finan. Individual" , null, 'F', "cadastro.financeiro.pagador");
        btFinanceiroIndividual.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	financeiroIndividual();
            }
        });
        
        // Both scrolls occupy grid space on their own rows. The buttons sit on row 2, and the grid
        // column indexes, not the order of the add calls, decide their left-to-right order.
        parcelasAReajustar.add(this.scrollAReajustarAnalitico, grid().pos(0, 0).width(10).fill().expandAll());
        parcelasAReajustar.add(this.scrollAReajustarSintetico, grid().pos(1, 0).width(10).fill().expandAll());
        parcelasAReajustar.add(this.btAdicionarParcelas, grid().pos(2, 0).west() );
        parcelasAReajustar.add(this.btRemoverParcelas, grid().pos(2, 1).west() );
        parcelasAReajustar.add(this.btAplicarReajuste, grid().pos(2, 3).west() );
        parcelasAReajustar.add(btFinanceiroIndividual, grid().pos(2, 2).west() );
        
        return parcelasAReajustar;
    }
    
    private Panel abaParcelasReajustadas() {
        Panel panelParcelasReajustadas = new Panel();

        ArrayList<CellConfig> columns = new ArrayList(0);
        columns.add(new CellConfig("Nr.", "$nr", 60));
        columns.add(new CellConfig("Parcela", "_numeroParcela", 60));
        columns.add(new CellConfig("Pagador", "_pagador", 450));
        columns.add(new CellConfig("Vencimento", "_dataVencimento", 100));
        columns.add(new CellConfig("Competência", "_dataCompetencia", 100));
        columns.add(new CellConfig("Vl. Original", "_valorOriginal", 90));
        columns.add(new CellConfig("Vl. Líquido", "_valor", 90));
        // Applied rows show the stored adjustment value from the query, not a value computed on
        // screen.
        columns.add(new CellConfig("Vl. Reajuste", "valorReajuste", 120));
        columns.add(new CellConfig("Cód. Referência","_idReferencia", 100));
        columns.add(new CellConfig("Referência", "_tipoReferencia", 100));
        columns.add(new CellConfig("Cód. Transação", "idTransacao", 100));
        columns.add(new CellConfig("Situação", "_situacao", 100));
        columns.add(new CellConfig("Plano de Pagamento","_planoPagamento", 200));
        columns.add(new CellConfig("Organização", "_org",200));
        columns.add(new CellConfig("Aplicado Por", "_usuarioAplicacao", 150));
        
        this.tbParcelasReajustadasAnalitico = new TableBase(columns, true);
        this.tbParcelasReajustadasAnalitico.setAutoresizeOff();
        this.tbParcelasReajustadasAnalitico.addCellRenderer("Situação", new TransacaoSituacaoCellRenderer());
        
        this.scrollReajustadasAnalitico = new Scroll(this.tbParcelasReajustadasAnalitico);
        this.scrollReajustadasAnalitico.setPreferredSize(300, 200);
        
        columns = new ArrayList(0);
        columns.add(new CellConfig("Nr.", "$nr", 60));
        columns.add(new CellConfig("Pagador", "_pagador", 450));
        columns.add(new CellConfig("Qtd. Parcelas", "_qtdParcelas", 90));
        columns.add(new CellConfig("Parcelas", "_parcelas", 250));
        columns.add(new CellConfig("Vl. Original", "_valorOriginal", 90));
        columns.add(new CellConfig("Vl. Líquido", "_valor", 90));
        columns.add(new CellConfig("Vl. Reajuste", "_valorReajuste", 120));
        columns.add(new CellConfig("Plano de Pagamento","_planoPagamento", 200));
        columns.add(new CellConfig("Organização", "_org",200));
        columns.add(new CellConfig("Aplicado Por", "_usuarioAplicacao", 150));
        
        this.tbParcelasReajustadasSintetico = new TableBase(columns, true);
        this.tbParcelasReajustadasSintetico.setAutoresizeOff();
        
        this.scrollReajustadasSintetico = new Scroll(this.tbParcelasReajustadasSintetico);
        this.scrollReajustadasSintetico.setPreferredSize(300, 200);
        this.scrollReajustadasSintetico.setVisible(false);
        
        this.btRemoverReajuste = new Botao(this, "Remover reajuste" , null, 'R', "reajuste.mensalidade.remover.reajuste.aplicado");
        this.btRemoverReajuste.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// true selects the undo path, which calls TransacaoManager.removerReajusteAplicado
            	// on rows already adjusted.
            	removerReajusteTransacao(true);
            }
        });
        
        Botao btFinanceiroIndividual = new Botao(this, "Finan. Individual", null, 'F', "cadastro.financeiro.pagador");
        btFinanceiroIndividual.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	financeiroIndividual();
            }
        });
        
        panelParcelasReajustadas.add(this.scrollReajustadasAnalitico, grid().pos(0, 0).width(10).fill().expandAll());
        panelParcelasReajustadas.add(this.scrollReajustadasSintetico, grid().pos(1, 0).width(10).fill().expandAll());
        panelParcelasReajustadas.add(this.btRemoverReajuste, grid().pos(2, 0).west() );
        panelParcelasReajustadas.add(btFinanceiroIndividual, grid().pos(2, 1).west() );
        
        return panelParcelasReajustadas;
    }
    
    private void consultarReajustes() {
    	// Opens the adjustment lookup as a modal dialog. Nothing is read back here.
    	FrameConsultaReajusteMensalidade frame = new FrameConsultaReajusteMensalidade(this, true);
    	new FrameConfig(this, frame);
	}
    
    protected void adicionarNovasParcelas() {
    	// Adding needs a saved adjustment, because each new link row carries its id.
    	if(this.reajuste != null && this.reajuste.getIdReajusteMensalidade() != null) {
    		// The picker gets the callback from getResultConsultaTransacoes, which inserts what
    		// the user confirms.
    		FrameConsultaTransacaoParaReajustar frame = getInstancia(this, getResultConsultaTransacoes());
    		frame.setMultipleSelection(true);
    		new FrameConfig(this, frame);
		} else {
			MessagesDialog.informMessage(this, "Selecione primeiro um Reajuste de mensalidade.");
		}
    }
    
    private FrameConsultaTransacaoParaReajustar getInstancia(Window window, IResultConsulta rc) {
    	// Builds the picker by reflection through Mirror, so a subclass can swap the dialog class
    	// via getInstanciaFrameConsultaTransacoes. The class returned there needs a constructor
    	// accepting (Window, IResultConsulta, ReajusteMensalidade).
    	return new Mirror().on(getInstanciaFrameConsultaTransacoes()).invoke().constructor().withArgs(window, rc, this.reajuste);
    }
    
    /**
     * Hook for subclasses. The returned class is instantiated in getInstancia with the constructor
     * arguments described there.
     */
    protected Class<FrameConsultaTransacaoParaReajustar> getInstanciaFrameConsultaTransacoes() {
    	return FrameConsultaTransacaoParaReajustar.class;
    }
    
	private IResultConsulta getResultConsultaTransacoes() {
		return new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				// The picker hands back its chosen rows as an untyped Object, cast here to a list
				// of PesquisaTransacaoReajuste.
				final ArrayList<PesquisaTransacaoReajuste> transacoes = (ArrayList<PesquisaTransacaoReajuste>) obj;
				final Usuario usuario = Session.getUsuario();
				final ArrayList<ReajusteMensalidadeTransacao> reajustes = new ArrayList(0);
				
				// The insert runs inside a Loader with the progress text "Selecionando ...".
				// finish refreshes the list once the work is done.
				Loader loader = new Loader(FrameControleReajusteMensalidade.this) {
					@Override
					public void executaAtividade(Object obj) throws GuiException {
						try {
							// Creates one new link row per picked transaction. Each one gets a
							// null id, the current adjustment id, the transaction id and the
							// current user.
							reajustes.addAll(transacoes.stream().map(ptr -> {
								return new ReajusteMensalidadeTransacao(null, reajuste.getIdReajusteMensalidade(), ptr.getIdTransacao(), 0, null, usuario, true);
							}).collect(Collectors.toList()));
							
							// Inserts all new links in one bulkInsert call. A failure is reported
							// in a dialog, and no rows are inserted.
							FramePesquisa.with().bulkInsert(reajustes, null, reajustes.size() + 1, usuario);
						} catch (RemoteException | GenericException e) {
							e.printStackTrace();
							MessagesDialog.errorMessage(FrameControleReajusteMensalidade.this, e.getMessage());
						}
					}
					
					@Override
					public String getStringItem(Object paramObject, int paramInt) {
						return "Selecionando ...";
					}
					
					@Override
					public void finish() {
						// reajustes is filled before the insert call, so the search also re-runs
						// after a failed insert. It is skipped only when nothing was picked.
						if(!reajustes.isEmpty()) {
							FrameControleReajusteMensalidade.this.pesquisar();
						}
					}
				};
				
				loader.permiteCancelar(false);
				loader.execute();
			}
		};
	}
	
	private void aplicarReajuste() {
		if(this.reajuste != null && this.reajuste.getIdReajusteMensalidade() != null) {
    		final ArrayList<ReajusteMensalidadeTransacao> selecionadas = new ArrayList(0);
    		
    		// In analytic mode the selected table rows already are link rows and go straight into
    		// the list.
    		if(this.tfAnalitico.isSelected()) {
    			selecionadas.addAll(this.tbParcelasAReajustarAnalitico.getSelectedItens());
    		} else {
    			ArrayList<ReajusteMensalidadeTransacaoSintetico> sinteticos = this.tbParcelasAReajustarSintetico.getSelectedItens();
    			
    			for(ReajusteMensalidadeTransacaoSintetico rmts : sinteticos) {
    				try {
    					// Synthetic rows carry only a comma-joined id list, e.g. "101,102". The
    					// list becomes an IN condition, and the matching link rows of this
    					// adjustment are fetched one group at a time.
    					String where = " rmt.id_transacao in (" + rmts.get_idsTransacao() + ") ";
    					ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
    					rmt.setIdReajusteMensalidade(this.reajuste.getIdReajusteMensalidade());
    					
    					ArrayList<ReajusteMensalidadeTransacao> selecionadasAux = with().findByOthersFields(rmt, Session.getUsuario(), where, null, null);
    					selecionadas.addAll(selecionadasAux);
    				} catch (RemoteException | GenericException e) {
    					e.printStackTrace();
    					MessagesDialog.errorMessage(this, e.getMessage());
    				}
    			}
    		}
    		
    		// Also reached when every group lookup failed, since nothing was collected.
    		if(selecionadas.isEmpty()) {
    			MessagesDialog.informMessage(this, "Selecione as parcelas que receberão o reajuste.");
    			return;
    		}
    		
    		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja aplicar o reajuste sobre as parcelas selecionadas?")) {
    			return;
    		}
    		
    		Loader loader = new Loader(this) {
    			private boolean hasError = false;
    			
    			@Override
    			public void executaAtividade(Object obj) throws GuiException {
    				try {
    					// Drops rows whose isReajustado is already 1, so only pending links go to
    					// TransacaoManager.aplicarReajuste.
    					selecionadas.removeIf(s -> Validate.eq(s.getIsReajustado(), 1));
    					
    					TransacaoManager manager = FrameControleReajusteMensalidade.with(TransacaoManager.class);
    					manager.aplicarReajuste(selecionadas, reajuste, Session.getUsuario());
    				} catch (Exception e) {
    					e.printStackTrace();
    					MessagesDialog.errorMessage(getWindow(), e.getMessage());
    					// finish reads this flag, so a failed apply leaves the tables and the
    					// selected tab unchanged.
    					this.hasError = true;
    				}
    			}
    			
    			@Override
    			public String getStringItem(Object paramObject, int paramInt) {
    				return "Aplicando o reajuste ...";
    			}
    			
    			@Override
    			public void finish() {
    				if(!this.hasError) {
    					// Clears only the analytic pending table. Moving to the second tab fires
    					// the tab listener, which searches the applied list for the current mode.
    					FrameControleReajusteMensalidade.this.tbParcelasAReajustarAnalitico.clear();
    					FrameControleReajusteMensalidade.this.tabs.setSelectedIndex(1);
    				}
    			}
    		};
    		
    		loader.permiteCancelar(false);
    		loader.execute();
		} else {
			MessagesDialog.informMessage(this, "Selecione primeiro um Reajuste de mensalidade.");
		}
	}
	
	private void removerReajusteTransacao(final boolean calcularParcela) {
		if(this.reajuste != null && this.reajuste.getIdReajusteMensalidade() != null) {
    		final ArrayList<ReajusteMensalidadeTransacao> selecionadas = new ArrayList(0);
    		
    		if(this.tfAnalitico.isSelected()) {
    			// The flag chooses the tab: true reads the applied tables, false the pending ones,
    			// in whichever mode is active.
    			selecionadas.addAll(calcularParcela ? this.tbParcelasReajustadasAnalitico.getSelectedItens() : this.tbParcelasAReajustarAnalitico.getSelectedItens());
    		} else {
    			ArrayList<ReajusteMensalidadeTransacaoSintetico> sinteticos = calcularParcela ? this.tbParcelasReajustadasSintetico.getSelectedItens() : this.tbParcelasAReajustarSintetico.getSelectedItens();
    			
    			for(ReajusteMensalidadeTransacaoSintetico rmts : sinteticos) {
    				try {
    					String where = " rmt.id_transacao in (" + rmts.get_idsTransacao() + ") ";
    					ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
    					rmt.setIdReajusteMensalidade(this.reajuste.getIdReajusteMensalidade());
    					
    					ArrayList<ReajusteMensalidadeTransacao> selecionadasAux = with().findByOthersFields(rmt, Session.getUsuario(), where, null, null);
    					selecionadas.addAll(selecionadasAux);
    				} catch (RemoteException | GenericException e) {
    					e.printStackTrace();
    					MessagesDialog.errorMessage(this, e.getMessage());
    				}
    			}
    		}
    		
    		if(selecionadas.isEmpty()) {
    			MessagesDialog.informMessage(this, "Selecione as parcelas para remover.");
    			return;
    		}
    		
    		// Each path has its own confirmation text: undoing an applied adjustment, or
    		// discarding pending parcels so they get no adjustment.
    		if(calcularParcela) {
    			if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja remover o reajuste que foi aplicado nas parcelas selecionadas?")) {
        			return;
        		}
    		} else {
    			if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja descartar as parcelas selecionadas,\n as mesmas não irão receber o reajuste?")) {
        			return;
        		}
    		}
    		
    		Loader loader = new Loader(this) {
    			@Override
    			public void executaAtividade(Object obj) throws GuiException {
    				try {
    					// Keeps only rows in the state the chosen path expects. Undo drops links
    					// still at 0, and discard drops links already at 1. For example,
    					// discarding from a mix of 0 and 1 links deletes only the 0 ones.
    					selecionadas.removeIf(s -> Validate.eq(s.getIsReajustado(), calcularParcela ? 0 : 1));
    					
    					if(calcularParcela) {
    						TransacaoManager manager = FrameControleReajusteMensalidade.with(TransacaoManager.class);
    						manager.removerReajusteAplicado(selecionadas, reajuste, Session.getUsuario());
    					} else {
    						// Discard deletes the link rows themselves. The transactions are left
    						// as they are, and the deleted ones drop out of this adjustment's
    						// lists.
    						FramePesquisa.with().deleteAll(selecionadas, Session.getUsuario());
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    					MessagesDialog.errorMessage(getWindow(), e.getMessage());
    				}
    			}
    			
    			@Override
    			public String getStringItem(Object paramObject, int paramInt) {
    				return "Removendo ...";
    			}
    			
    			@Override
    			public void finish() {
    				// Searches again whether or not the work failed, so the table reflects what
    				// the server now holds.
    				FrameControleReajusteMensalidade.this.pesquisar();
    			}
    		};
    		
    		loader.permiteCancelar(false);
    		loader.execute();
		} else {
			MessagesDialog.informMessage(this, "Selecione primeiro um Reajuste de mensalidade.");
		}
	}
	
	private void financeiroIndividual() {
		if(this.reajuste != null && this.reajuste.getIdReajusteMensalidade() != null) {
    		ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
    		
    		// Only the single selected row of the visible table is used. With no or several rows
    		// selected, getOnlySelectedItem's result decides, and a null leads to the message
    		// below.
    		if(this.tfAnalitico.isSelected()) {
    			rmt = "Parcelas a reajustar".equals(tabs.getSelectedTabName()) ? (ReajusteMensalidadeTransacao)this.tbParcelasAReajustarAnalitico.getOnlySelectedItem() : (ReajusteMensalidadeTransacao)this.tbParcelasReajustadasAnalitico.getOnlySelectedItem();
    		} else {
    			ReajusteMensalidadeTransacaoSintetico rmts = "Parcelas a reajustar".equals(tabs.getSelectedTabName()) ? (ReajusteMensalidadeTransacaoSintetico)this.tbParcelasAReajustarSintetico.getOnlySelectedItem() : (ReajusteMensalidadeTransacaoSintetico)this.tbParcelasReajustadasSintetico.getOnlySelectedItem();
    			
    			if(rmts == null || rmts.getIdReajusteMensalidade() == null) {
    				MessagesDialog.informMessage(this, "Selecione uma parcela para acessar o Financeiro Individual.");
    				return;
    			}
    			
    			rmt.setIdReajusteMensalidade(reajuste.getIdReajusteMensalidade());
    			// A synthetic group opens at its first transaction: from "101,102,103" the id 101
    			// is parsed. Org and payer ids are copied across so the checks below work the same
    			// as in analytic mode.
    			rmt.setIdTransacao(Integer.parseInt(rmts.get_idsTransacao().split(",")[0]));
    			rmt.setId_org(rmts.get_idOrg());
    			rmt.set_idPagador(rmts.get_idPagador());
    		}
    		
    		if(rmt == null || rmt.getIdTransacao() == null) {
    			MessagesDialog.informMessage(this, "Selecione uma parcela para acessar o Financeiro Individual.");
    			return;
    		}
    		
    		Org org = new Org();
    		org.setId_org(rmt.getId_org());
    		
    		// Opening the payer screen requires validaOrgLogado to accept the row's organization,
    		// and it stops here when the check fails.
    		if(!FramePesquisaTransacao.validaOrgLogado(this, org)) {
    			return;
    		}
    		
    		// Protected factory, so a subclass can open a different payer screen for the same
    		// profile.
    		FrameCadastroFinanceiroPagador fp = getInstanceTela(new Perfil(rmt.get_idPagador()));
    		
    		// Only analytic mode knows which transaction was picked, so only then is its line
    		// pre-selected.
    		if(this.tfAnalitico.isSelected()) {
    			fp.selectLineTransacao(rmt.getIdTransacao());
    		}
    		
    		new FrameConfig(this, fp);
		} else {
			MessagesDialog.informMessage(this, "Selecione primeiro um Reajuste de mensalidade.");
		}
	}

	protected FrameCadastroFinanceiroPagador getInstanceTela(Perfil p) {
		return new FrameCadastroFinanceiroPagador(this, true, p);
	}

	protected void limpar() {
		// Filters are cleared only when an adjustment is loaded. The Analítico/Sintético choice
		// and the tables stay as they are until the next search.
		if(this.reajuste != null && this.reajuste.getIdReajusteMensalidade() != null) {
			this.tfSearch.clear();
	        this.tfSituacao.clear();
	        this.tfOrigem.clear();
	        this.tfPagador.clear();
	        this.tfQtdeParcelas.clear();
	        this.tfIntervaloNumParcela.clear();
		}
	}
	
    /**
     * The tables here build their own column lists in the aba methods, so this hook returns null.
     */
    public ArrayList<CellConfig> getColumnsConfig() {
        return null;
    }

    public void refreshCampos() {
        // The base refresh runs first. The header and the search follow only when a saved
        // adjustment is present.
        super.refreshCampos();

        if(this.reajuste != null && this.reajuste.getIdReajusteMensalidade() != null) {
            this.tfReajuste.clear();
            this.tfReajuste.setValue(this.reajuste.getDescricao());
            
            this.tfPercentual.clear();
            this.tfPercentual.setValue(this.reajuste.getPercentual());
            
            this.tfDataInicio.clear();
            this.tfDataInicio.setValue(this.reajuste.getDataInicio());
            
            pesquisar();
        }
    }
    
    /**
     * Row class and select must match, because pesquisar maps each result row into this class.
     * Both follow Analítico, which the paired listeners keep opposite to Sintético.
     */
    protected Class getClasse() {
        return this.tfAnalitico.isSelected() ? ReajusteMensalidadeTransacao.class : ReajusteMensalidadeTransacaoSintetico.class;
    }

    protected String getQuery() {
        return this.tfAnalitico.isSelected() ? new ReajusteMensalidadeTransacao().toSelect() : new ReajusteMensalidadeTransacaoSintetico().toSelect();
    }

    /**
     * Every clause starts with " and ". Fixed clauses keep positive, active, non-consolidated
     * transactions with a value above zero that are not convênio refunds, due and in competence on
     * or after the adjustment start, and linked to this adjustment. A clause added near the end
     * keeps a row when the user has no physical-unit rows in tb_usuario_unidade_fisica, or when
     * the transaction's unit is one of them.
     */
    protected String getWhere() {
        StringBuilder where = new StringBuilder("");
        
        where.append(" and t.operacao = '+' ");
        where.append(" and t.status = 'ATIVO' ");
        where.append(" and t.valor_original > 0 ");
        where.append(" and coalesce(t.consolidado, 0) = 0 ");
        where.append(" and t.origem <> '" + Transacao.REEMBOLSO_CONVENIO + "' ");
        where.append(" and t.data_vencimento >= date('" + this.reajuste.getDataInicio() + "') ");
        where.append(" and t.data_competencia >= date('" + this.reajuste.getDataInicio() + "') ");
        where.append(" and rmt.id_reajuste_mensalidade = " + this.reajuste.getIdReajusteMensalidade());
        
        // Splits the links by the tab on screen: pending ones (is_reajustado 0) or applied ones
        // (1). Any other tab title adds neither clause.
        if("Parcelas a reajustar".equals(tabs.getSelectedTabName())) {
        	where.append(" and rmt.is_reajustado = 0 ");
        } else if("Parcelas reajustadas".equals(tabs.getSelectedTabName())) {
        	where.append(" and rmt.is_reajustado = 1 ");
        }
        
        // Situation and origin become IN lists of the ticked values. They apply only when the
        // combo reports a non-empty where.
        if ((this.tfSituacao != null) && (!Validate.isEmpty(this.tfSituacao.getWheres())))
            where.append(" and t.situacao in (" + this.tfSituacao.getCommafiedSeletectedValues() + ") ");
        
        if ((this.tfOrigem != null) && (!Validate.isEmpty(this.tfOrigem.getWheres()))) 
            where.append(" and t.origem in (" + this.tfOrigem.getCommafiedSeletectedValues() + ") ");
        
        // Matches the payer lookup's value against p.id_perfil.
        if ((this.tfPagador != null) && (this.tfPagador.getValue() != null)) 
           where.append(" and p.id_perfil = " + this.tfPagador.getValue() + " ");
        
        if ((tfIntervaloNumParcela != null) && (!Validate.isNullOrEmpty(tfIntervaloNumParcela.getSelectCombo()))) {
            // Compares the part before "/" in numero_parcela, e.g. "3" from "3/12". A combo text
            // containing MAIOR gives ">", MENOR gives "<", exactly IGUAL gives "=", and anything
            // else gives a BETWEEN of the two bounds.
            String operacao = tfIntervaloNumParcela.getSelectCombo().contains("MAIOR") ? " > " : tfIntervaloNumParcela.getSelectCombo().contains("MENOR") ? " < " : "IGUAL".equals(tfIntervaloNumParcela.getSelectCombo()) ? " = " : " between ";
            where.append(" and left(t.numero_parcela, locate('/', t.numero_parcela) - 1)" + operacao + tfIntervaloNumParcela.getNrDias1() + (" between ".equals(operacao) ? " and " + tfIntervaloNumParcela.getNrDias2() : "") + " ");
        }
        
    	where.append(" and (  " +
                     "\t( " +
                     "\t\t\tselect " +
                     "\t\t\t\tcount(uuf1.id_unidade_fisica) " +
                     "\t\t\tfrom " +
                     "\t\t\t\ttb_usuario_unidade_fisica uuf1 " +
                     "\t\t\twhere " +
                     "\t\t\t\tuuf1.id_usuario = " + Session.getUsuario().getIdUsuario() + " " +
                     "\t\t) = 0 " +
                     " \tor exists ( " +
                     "\t\t\tselect " +
                     "\t\t\t\tuuf2.id_unidade_fisica " +
                     "\t\t\tfrom " +
                     "\t\t\t\ttb_usuario_unidade_fisica uuf2 " +
                     "\t\t\twhere " +
                     "\t\t\t\tuuf2.id_unidade_fisica = uf.id_unidade_fisica " +
                     "\t\t\t\tand uuf2.id_usuario = " + Session.getUsuario().getIdUsuario() + " " +
                     "\t\t) " +
                     " ) ");
    	
        // Keeps payers whose count of matching transactions equals Qtd. Parcelas. The subquery
        // reuses the where built so far by appending "2" before every dot, so "t.status" becomes
        // "t2.status" and "uuf1." becomes "uuf12.". It also renames the uuf1 and uuf2 aliases so
        // they do not clash with the outer ones. It runs before this clause is appended, so the
        // copy never contains itself.
        if ((tfQtdeParcelas != null) && (Validate.gt(this.tfQtdeParcelas.getValue(), 0))) {
            where.append(" and ( " +
                         "\t\t( " +
                         "\t\t\tselect " +
                         "\t\t\t\tcount(t2.id_transacao) " +
                         "\t\t\tfrom  " +
                         "\t\t\ttb_reajuste_mensalidade_transacao rmt2 " +
                         "\t\t\t\tinner join tb_reajuste_mensalidade rm2 on (rm2.id_reajuste_mensalidade = rmt2.id_reajuste_mensalidade) " +
                         "\t\t\t\tinner join tb_usuario uc2 on (uc2.id_usuario = rmt2.id_usuario_criacao) " +
                         "\t\t\t\tinner join tb_transacao t2 on (t2.id_transacao = rmt2.id_transacao) " +
                         "\t\t\t\tinner join tb_perfil p2 on (p2.id_perfil = t2.id_pagador and t2.tipo_pagador = 'PERFIL') " +
                         "\t\t\t\tinner join tb_org o2 on (o2.id_org = t2.id_org) " +
                         "\t\t\t\tleft  join tb_contrato con2 on (con2.id_contrato = t2.id_contrato) " +
                         "\t\t\t\tleft  join tb_plano_pagamento pp2 on (pp2.id_plano_pagamento = con2.id_plano_pagamento) " +
                         "\t\t\t\tleft  join tb_unidade_fisica uf2 on (uf2.id_unidade_fisica = t2.id_unidade_fisica) " +
                         "\t\t\twhere " +
                         "\t\t\t\tt2.id_pagador = t.id_pagador " +
                         "\t\t\t\t" + where.toString().replaceAll("\\.", "\\2.").replace("uuf1 ", "uuf12 ").replace("uuf2 ", "uuf22 ") +
                         "\t\t) = " + this.tfQtdeParcelas.getValue() + "  " +
                         ") ");
        }
        
        return where.toString();
    }

    /**
     * Column names use the same t, p and o aliases as getWhere and the select from getQuery.
     */
    protected String[] getFieldsSearch() {
        return new String[] {"t.numero_parcela", "t.status", "t.situacao", "t.origem", "t.tipo_referencia", "p.nome", "p.cnpj", "p.cpf", "o.descricao"};
    }

    /**
     * Reads Sintético rather than Analítico. Grouping by payer profile and payment plan is what
     * yields one synthetic row per group.
     */
    public String[] getGroup() {
        return this.tfSintetico.isSelected() ? new String[]{"p.id_perfil", "pp.id_plano_pagamento"} : null;
    }
    
    /**
     * Rows are sorted by payer name, then by due date.
     */
    protected String[] getOrder() {
        return new String[]{"p.nome asc", "t.data_vencimento"};
    }

    protected Integer getLimit() {
        return null;
    }
    
    /**
     * Runs the query off the event thread through a Loader, then fills the table in finish. It
     * does nothing without a saved adjustment, and stops when validaCampos fails.
     */
    public void pesquisar() {
    	if(this.reajuste != null && this.reajuste.getIdReajusteMensalidade() != null) {
    		if(!validaCampos()) {
    			return;
			}
    		
    		Loader loader = new Loader(this) {
    			@Override
    			public void executaAtividade(Object obj) throws GuiException {
    				try {
    					// The query text comes from getQueryFinal, and rows are mapped into
    					// getClasse, so both reflect the Analítico box as it is when the work
    					// runs.
    					FrameControleReajusteMensalidade.this.dados = 
    							FramePesquisa.with().searchByQuery(FrameControleReajusteMensalidade.this.getQueryFinal(), FrameControleReajusteMensalidade.this.getClasse(), Session.getUsuario());
    				} catch (Exception e) {
    					e.printStackTrace();
    					// On error the list becomes empty rather than null, so finish can still
    					// stream it and just shows an empty table.
    					FrameControleReajusteMensalidade.this.dados = new ArrayList(0);
    					MessagesDialog.errorMessage(getWindow(), e.getMessage());
    				}
    			}
    			
    			@Override
    			public String getStringItem(Object paramObject, int paramInt) {
    				return "Buscando ...";
    			}
    			
    			public void finish() {
    				super.finish();
    				
    				// Only the pending tab goes through the calculation, which adds the adjusted
    				// value to each row. The applied tab takes the rows as they arrive.
    				if("Parcelas a reajustar".equals(FrameControleReajusteMensalidade.this.tabs.getSelectedTabName())) {
    					if(FrameControleReajusteMensalidade.this.tfAnalitico.isSelected()) {
    						FrameControleReajusteMensalidade.this.tbParcelasAReajustarAnalitico.clear();
    						FrameControleReajusteMensalidade.this.tbParcelasAReajustarAnalitico.setDados((ArrayList)FrameControleReajusteMensalidade.this.dados.stream().map(obj -> calculaPercentualReajusteAnalitico(obj)).collect(Collectors.toList()));
    						FrameControleReajusteMensalidade.this.tbParcelasAReajustarAnalitico.updateUI();
    					} else {
    						FrameControleReajusteMensalidade.this.tbParcelasAReajustarSintetico.clear();
    						FrameControleReajusteMensalidade.this.tbParcelasAReajustarSintetico.setDados((ArrayList)FrameControleReajusteMensalidade.this.dados.stream().map(obj -> calculaPercentualReajusteSintetico(obj)).collect(Collectors.toList()));
    						FrameControleReajusteMensalidade.this.tbParcelasAReajustarSintetico.updateUI();
    					}
    					
    					// Shows the table just filled and hides its twin, so a mode switch takes
    					// effect only after the next search of this tab.
    					FrameControleReajusteMensalidade.this.scrollAReajustarAnalitico.setVisible(FrameControleReajusteMensalidade.this.tfAnalitico.isSelected());
    					FrameControleReajusteMensalidade.this.scrollAReajustarSintetico.setVisible(!FrameControleReajusteMensalidade.this.tfAnalitico.isSelected());
    				} else if("Parcelas reajustadas".equals(FrameControleReajusteMensalidade.this.tabs.getSelectedTabName())) {
    					if(FrameControleReajusteMensalidade.this.tfAnalitico.isSelected()) {
    						FrameControleReajusteMensalidade.this.tbParcelasReajustadasAnalitico.clear();
    						FrameControleReajusteMensalidade.this.tbParcelasReajustadasAnalitico.setDados(FrameControleReajusteMensalidade.this.dados);
    						FrameControleReajusteMensalidade.this.tbParcelasReajustadasAnalitico.updateUI();
    					} else {
    						FrameControleReajusteMensalidade.this.tbParcelasReajustadasSintetico.clear();
    						FrameControleReajusteMensalidade.this.tbParcelasReajustadasSintetico.setDados(FrameControleReajusteMensalidade.this.dados);
    						FrameControleReajusteMensalidade.this.tbParcelasReajustadasSintetico.updateUI();
    					}
    					
    					FrameControleReajusteMensalidade.this.scrollReajustadasAnalitico.setVisible(FrameControleReajusteMensalidade.this.tfAnalitico.isSelected());
    					FrameControleReajusteMensalidade.this.scrollReajustadasSintetico.setVisible(!FrameControleReajusteMensalidade.this.tfAnalitico.isSelected());
    				}

    				// A one-shot Swing timer refreshes the tab strip's UI half a second after the
    				// tables change. Its action runs on the event thread.
    				Timer timer = new Timer(500, new ActionListener() {
    					public void actionPerformed(ActionEvent event) {
    						try {
    							FrameControleReajusteMensalidade.this.tabs.updateUI();
    						} catch (Exception e) {
    							e.printStackTrace();
    							MessagesDialog.errorMessage(FrameControleReajusteMensalidade.this, e.getMessage());
    						}
    					}
    				});
    				
    				timer.setRepeats(false);
    				timer.start();
    			}
    		};
    		
    		loader.permiteCancelar(false);
    		loader.execute();
		}
	}
    
    /**
     * Computes the adjusted original value from the percentage. For 200.00 at 5 percent, divide
     * gives 0.05, multiplica gives 10, and soma gives 210.00. The extra arguments 8, 5 and 2 are
     * passed to each FinanceiroUtil step in that order.
     */
    private ReajusteMensalidadeTransacao calculaPercentualReajusteAnalitico(Object obj) {
    	ReajusteMensalidadeTransacao rmt = (ReajusteMensalidadeTransacao)obj;
    	double valor = rmt.get_valorOriginal();
    	double perc = this.reajuste.getPercentual();
    	
    	double valorCalc = FinanceiroUtil.divide(perc, 100.00, 8);
    	valorCalc = FinanceiroUtil.multiplica(valor, valorCalc, 5);
    	valorCalc = FinanceiroUtil.soma(valor, valorCalc, 2);
    	
    	rmt.set_reajusteValorCalculado(valorCalc);
    	return rmt;
    }
    
    /**
     * Applies the same calculation to each value of a comma-separated list, keeping its order. For
     * "100.0, 150.0" at 10 percent the result is "110.0, 165.0". Each piece must parse as a
     * double.
     */
    private ReajusteMensalidadeTransacaoSintetico calculaPercentualReajusteSintetico(Object obj) {
    	ReajusteMensalidadeTransacaoSintetico rmts = (ReajusteMensalidadeTransacaoSintetico)obj;
    	String valores = "";
    	
    	for(int i = 0; i < rmts.get_valorOriginal().split(", ").length; i++) {
    		double valor = Double.parseDouble(rmts.get_valorOriginal().split(", ")[i]);
        	double perc = this.reajuste.getPercentual();

        	double valorCalc = FinanceiroUtil.divide(perc, 100.00, 8);
        	valorCalc = FinanceiroUtil.multiplica(valor, valorCalc, 5);
        	valorCalc = FinanceiroUtil.soma(valor, valorCalc, 2);
        	
        	valores += valorCalc + ", ";
    	}
    	
    	// Each value is followed by ", ", so a marker is appended and ", **" stripped to remove
    	// the trailing separator.
    	valores += "**";
    	valores = valores.replace(", **", "");
    	
    	rmts.set_reajusteValorCalculado(valores);
    	return rmts;
    }

    /**
     * Entry point for loading an adjustment. It stores the reajuste and lets refreshCampos fill
     * the header and search.
     */
    public void setObjeto(ReajusteMensalidade reajuste) {
    	this.reajuste = reajuste;
        refreshCampos();
    }
    
    /**
     * Shows the record info for the single selected row of whichever table matches the current tab
     * and mode.
     */
    protected void sobreEsteRegistro() {
    	Object obj = "Parcelas a reajustar".equals(tabs.getSelectedTabName()) ? 
    			( this.tfAnalitico.isSelected() ? this.tbParcelasAReajustarAnalitico.getOnlySelectedItem() : this.tbParcelasAReajustarSintetico.getOnlySelectedItem() ) : 
    				( this.tfAnalitico.isSelected() ? this.tbParcelasReajustadasAnalitico.getOnlySelectedItem() : this.tbParcelasReajustadasSintetico.getOnlySelectedItem() ) ;
    	
        // No single selected row means no dialog.
        if(obj == null) {
       		return;
        }
        
        FrameSobreEsteRegistro frame = new FrameSobreEsteRegistro(this, obj);
        new FrameConfig(this, frame);
    }
}
