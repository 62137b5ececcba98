package financeiro.gui.cadastros;
import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.button.ButtonGroup;
import base.persistencia.tables.perfil.Perfil;
import financeiro.gui.lov.PagadorLov;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.TransacaoDetalhe;
import java.awt.Window;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.reports.IFrameParametros;

@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro implements GenericListener, IFrameParametros {

    protected TransacaoManager trxManager;
    /**
     * This flag starts as false. It is not set anywhere in this class.
     */
    protected boolean isEditarVencimentos;
    protected Botao btAdicionarCobranca;
    protected Botao btExportCobrancaExcel;
    /**
     * This flag is static and mutable, so every open instance of this frame and its subclasses
     * shares one value. A change made from one window is seen by all, and it starts as true.
     */
    public static boolean limitarConsultaSelected = true;

    //boleto
    protected TransacaoDetalhe detalhe;

    protected Botao btVisualizarBoleto;
    protected Botao btRemoverBoleto;
    protected Botao btImprimirBoleto;
    protected Botao btEnviarEmail;
    protected Botao btRenovarVectoBoleto;
    protected Botao btLinkBoleto;
    protected Botao btAddItemTransacao;
    protected Botao btRemoveItemTransacao;
    protected Botao btAddEncargo;
    protected Botao btRemoveEncargo;
    protected Botao btAddDesconto;
    protected Botao btRemoveDesconto;
    protected Botao btAcordoFinanceiro;
    protected ButtonGroup btReceber;
    protected Botao btGerarBoletos;
    protected Botao btCancelarParcelas;
    protected Botao btAcordosRealizados;
    protected Botao btAcordosDespesaRealizados;
    protected Botao btAtualizar;
    protected JCheckBox cbSomenteAberto;
    protected Check cbOcultarResponsavel;
    protected JLabel lbAlunoEmpresaPessoa;
    protected Panel jPanel1;
    protected Panel panel;
    private Panel panelBoletos;
    private Panel panelDescontos;
    private Panel panelEncargos;
    private Panel panelItens;
    private Panel panelItensTransacao;
    private Panel panelNotas;
    private Tabbed tabNotas;
    protected Panel panelButtons;
    private Panel panelParcelasReferenciadas;
    protected Panel panelParcelas;
    private Panel panelRecebimentos;
    private JScrollPane spBoletos;
    private JScrollPane spDescontos;
    private JScrollPane spEncargos;
    private JScrollPane spItensTransacao;
    private JScrollPane spParcelasReferenciadas;
    protected JScrollPane spParcelas;
    protected Scroll spRecebimentos;
    private JTabbedPane tabItens;
    protected TableBase tbBoletos;
    protected TableBase tbDescontos;
    protected TableBase tbEncargos;
    protected TableBase tbItensTransacao;
    protected TableBase tbParcelasReferenciadas;
    protected TableBase tbParcelas;
    protected TableBase tbRecebimentos;
    /**
     * This field has no initializer, so a value assigned during the super constructor is not reset
     * afterwards. Adding "= null" here would wipe it before the three-argument constructor calls
     * setObject.
     */
    protected PagadorLov lovPagador;
    protected Botao btGerarRecibo;
    protected Botao btCancelarRecebimento;
    protected Botao btAutenticacaoRecebimento;

    protected TableBase tbBaixas;
    protected Scroll scrollBaixas;
    protected Panel panelBaixas;
    protected Botao btRemoverBaixa;
    protected Botao btAlterarPlanoContaBaixa;

    protected JTabbedPane tab;
    protected DoubleTextField tfTotalOriginal;
    protected DoubleTextField tfTotalValor;
    protected DoubleTextField tfTotalPago;
    protected DoubleTextField tfTotalDevedor;
    protected DoubleTextField tfTotalEncargos;
    protected DoubleTextField tfTotalDescontos;
    protected DoubleTextField tfTotalPagoMaisEncargos;
    protected DoubleTextField tfTotalAtrasado;
    protected Check tfOcultarReembolsoConvenio;
    protected JTabbedPane tabHistoricoCancelamentos;
    protected TableBase tableTransacoesCanceladas;
    protected TableBase tableBoletosCancelados;
    protected TableBase tableRecebimentosCancelados;
    protected JLabel lbDescricao;
    protected TableBase tbPagamentos;
    protected TableBase tbCobrancas;
    protected TableBase tbEmpresasCobranca;
    protected JTabbedPane tabCobranca;
    protected Botao btContaReceber;
    protected Botao btBaixa;
    protected Botao btBaixaCancela;
    protected Botao btCartaoCredito;
    protected TextField tfCodigo;
    protected TextField tfOrigem;
    protected Panel panelNfse;
    protected Botao btVisualizarNfse;
    protected TableBase tbNfse;
    protected Panel panelNfe;
    protected Botao btVisualizarNfe;
    protected TableBase tbNfe;
    protected Panel panelNfea;
    protected Botao btVisualizarNfea;
    protected TableBase tbNfea;
    protected Botao btPix;

    public FrameCadastroFinanceiroPagador(Window janelaPai, boolean modal) {
        super(janelaPai, modal);
    }

    /**
     * When pagador is null, the selector is left empty, as with the two-argument constructor.
     * Otherwise lovPagador must already be assigned when super returns, or setObject throws a
     * NullPointerException.
     */
    public FrameCadastroFinanceiroPagador(final Window janelaPai, final boolean modal, final Perfil pagador) {
        super(janelaPai, modal);
        if (pagador != null) {
            lovPagador.setObject(pagador);
        }
    }

    /**
     * This method is empty, so this class never assigns any of its component fields. They stay
     * null unless a subclass override or the superclass sets them.
     */
    @Override
    public void initComponents() {
    }
}
