/*
 * A dialog step that runs a fixed series of server-side checks on one ConsolidacaoFinanceira and
 * shows one pass/fail row per check, sized to the consolidation wizard's step size. initComponents
 * builds the rows and wires each row's detail action to open a modal frame for that check's
 * inconsistencies. It also reads the user's ConfiguracaoGratuidades to decide whether the
 * convênio/plano de conta and negative-item rows take part. The Executar button calls executar,
 * which clears the rows and starts a worker thread that calls the process* methods in order; each
 * returns the progress steps it used and may clear the shared success flag. When the run ends,
 * success is copied into isProcessado and its inverse into isErroValidacao, which callers read
 * through the public getters.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.ItemConciliacao;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelStatus;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao( type = "FORM", value = "cadastro.conciliacao.financeira" )
public class FrameCadastroConsolidacaoFinanceiraValidacaoDados extends FrameCadastroModelo2 {

    /**
     * The consolidation that every check and every detail frame works on. The listeners read this
     * field when they are clicked, so a later setConsolidacao call affects the next click and the
     * next run. When it is null, executar does nothing.
     */
    protected ConsolidacaoFinanceira consolidacao;
    /**
     * Starts as an empty instance and is replaced in initComponents by the configuration stored
     * for the session user. If that lookup throws, it keeps this initial instance.
     */
    protected ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
    /**
     * True only after a run has finished every step and every check reported OK. It is reset to
     * false at the start of each executar call.
     */
    protected boolean isProcessado = false;
    /**
     * Set to the inverse of success at the end of a completed run. A null consolidation or an
     * exception escaping the worker leaves it unchanged.
     */
    protected boolean isErroValidacao = false;

    /**
     * Only stores the consolidation. All labels, links, the button and the progress panel are
     * created in initComponents.
     */
    public FrameCadastroConsolidacaoFinanceiraValidacaoDados( Window parent, boolean isDefaultModalite, ConsolidacaoFinanceira consolidacao ) {
        super( parent, isDefaultModalite );
        this.consolidacao = consolidacao;
    }

    @Override
    public void initComponents() {
        // Sets the header title, subtitle and icon shown above this step's content.
        initTelaInfo( "Consolidação Financeira - Validação de Dados", "Consolidação de Validação de Dados...", "consolidacao_financeira_40.png" );

        panel = new Panel();
        // Uses the wizard's shared step size so this page matches the other steps it is shown
        // with.
        panel.setPreferredSize( FrameCadastroConsolidacaoFinanceiraWizard.getPreferedSizeSteps() );

        // One status row per check. Each row is cleared at the start of a run and then set by its
        // process* method through setSuccess(true/false).
        lbProcessarAuditoria = new LabelStatus( "Processar Dados de Auditoria" );
        lbRecebimentos = new LabelStatus( "Validação de Inconsistências no Recebimento/Pagamento de Transações" );
        lbValorLiquido = new LabelStatus( "Validação de Inconsistências de Soma dos Itens = Valor Líquido" );
        lbValorOriginal = new LabelStatus( "Validação de Inconsistências de Soma dos Itens = Valor Original" );
        lbDiffValor = new LabelStatus( "Validação de Inconsistências Valor Líquido > Valor Original" );
        lbCentrosCusto = new LabelStatus( "Validação de Inconsistências de Centros de Custo" );
        lbCasasDecimais = new LabelStatus( "Validação de Inconsistências de Casas Decimais" );
        lbAuditoriaValores = new LabelStatus( "Validação da Auditoria de Valores Financeiros/Centros de Custo" );
        lbGrupoContabil = new LabelStatus( "Validação de Grupos Contábeis" );
        lbConveniosFinanciamento = new LabelStatus( "Validação de convênios de financiamento vinculados as parcelas" );
        lbTransacoesParciais = new LabelStatus( "Validação de Transações parciais" );
        lbTransacoesPlanoContaSintetico = new LabelStatus( "Validação de Transações Vinculadas a Planos de Conta Sintéticos" );
        lbConveniosPlanoConta = new LabelStatus( "Validação de Convênio e Plano de Conta" );
        lbItensNegativos = new LabelStatus( "Validação de Itens com valor negativo (não convênios)" );

        // Each link gets its own listener below that shows a fixed explanatory text for its check
        // in an information dialog owned by this frame.
        lkProcessarAuditoria = new Link();
        lkRecebimentos = new Link();
        lkValorLiquido = new Link();
        lkValorOriginal = new Link();
        lkDiffValor = new Link();
        lkCentrosCusto = new Link();
        lkCasasDecimais = new Link();
        lkAuditoriaValores = new Link();
        lkGrupoContabil = new Link();
        lkConveniosFinanciamento = new Link();
        lkTransacoesParciais = new Link();
        lkTransacoesPlanoContaSintetico = new Link();
        lkConveniosPlanoConta = new Link();
        lkItensNegativos = new Link();

        lkProcessarAuditoria.setText( "+Info" );
        lkRecebimentos.setText( "+Info" );
        lkValorLiquido.setText( "+Info" );
        lkValorOriginal.setText( "+Info" );
        lkDiffValor.setText( "+Info" );
        lkCentrosCusto.setText( "+Info" );
        lkCasasDecimais.setText( "+Info" );
        lkAuditoriaValores.setText( "+Info" );
        lkGrupoContabil.setText( "+Info" );
        lkConveniosFinanciamento.setText( "+Info" );
        lkTransacoesParciais.setText( "+Info" );
        lkTransacoesPlanoContaSintetico.setText( "+Info" );
        lkConveniosPlanoConta.setText( "+Info" );
        lkItensNegativos.setText( "+Info" );

        lkProcessarAuditoria.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Processar dados de auditoria: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkRecebimentos.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Inconsistências no Recebimento/Pagamento de Transações: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkValorLiquido.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Inconsistências de Soma dos Itens = Valor Líquido: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkValorOriginal.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Inconsistências de Soma dos Itens = Valor Original: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkDiffValor.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Inconsistências Valor Líquido > Valor Original: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkCentrosCusto.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Inconsistências de Centros de Custo: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkCasasDecimais.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Inconsistências de Casas Decimais: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkAuditoriaValores.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação da Auditoria de Valores Financeiros/Centros de Custo: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkGrupoContabil.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Grupos Contábeis: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkConveniosFinanciamento.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // The only link text here that describes its rule: a transaction is flagged when
                // its financing items add up to more than its main, convênio-applying items.
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de convênios de financiamento vinculados as parcelas: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " que a soma do valor dos itens de financiamento ultrapassa a soma  \n"
                                + " do valor dos itens principais (que aplica convênio)." );
            }
        } );

        lkTransacoesParciais.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Transações parciais: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkTransacoesPlanoContaSintetico.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Transações Vinculadas a Planos de Conta Sintéticos: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkConveniosPlanoConta.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Convênio e Plano de Conta: \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        lkItensNegativos.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                MessagesDialog.informMessage( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this,
                        "Validação de Itens com valor negativo (não convênios): \n"
                                + " Esta validação lista como insconsistência todas as transações \n"
                                + " validação lista como insconsistência todas as transações Esta validação lista \n"
                                + " como insconsistência todas as transações Esta validação lista como insconsistência todas as transações" );
            }
        } );

        // Enables the detail action on every row except lbProcessarAuditoria, which also gets no
        // addAction below. The audit-processing row therefore only shows a status.
        lbRecebimentos.showDetalhes();
        lbValorOriginal.showDetalhes();
        lbValorLiquido.showDetalhes();
        lbDiffValor.showDetalhes();
        lbCentrosCusto.showDetalhes();
        lbCasasDecimais.showDetalhes();
        lbAuditoriaValores.showDetalhes();
        lbGrupoContabil.showDetalhes();
        lbConveniosFinanciamento.showDetalhes();
        lbTransacoesParciais.showDetalhes();
        lbTransacoesPlanoContaSintetico.showDetalhes();
        lbConveniosPlanoConta.showDetalhes();
        lbItensNegativos.showDetalhes();

        // Each detail action builds a frame for one kind of inconsistency, passing this frame as
        // owner, true as the modality flag and the current consolidation, then hands it to
        // FrameConfig. Some do this inline; others go through the protected show/detalhes methods
        // so subclasses can override them.
        lbRecebimentos.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                FrameCadastroConsolidacaoIncREC fc = new FrameCadastroConsolidacaoIncREC( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, true, consolidacao );
                new FrameConfig( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, fc );
            }
        } );

        // The next five rows delegate to protected methods instead of building their frames
        // inline.
        lbValorOriginal.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                showInconsistenciasValorOriginal();
            }
        } );

        lbValorLiquido.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                showInconsistenciasValorLiquido();
            }
        } );

        lbDiffValor.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                showInconsistenciasValorMaiorOriginal();
            }
        } );

        lbCentrosCusto.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                detalhesCentrosCusto();
            }
        } );

        lbCasasDecimais.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                showInconsistenciasCasasDecimais();
            }
        } );

        lbAuditoriaValores.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                detalhesAuditoriaInconsistencias();
            }
        } );

        lbGrupoContabil.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                FrameCadastroConsolidacaoIncGrupoContabil fc = new FrameCadastroConsolidacaoIncGrupoContabil( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, true, consolidacao );
                new FrameConfig( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, fc );
            }
        } );

        lbConveniosFinanciamento.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                FrameCadastroConsolidacaoIncConveniosFinanciamento fc = new FrameCadastroConsolidacaoIncConveniosFinanciamento( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, true, consolidacao );
                new FrameConfig( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, fc );
            }
        } );

        lbTransacoesParciais.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                FrameCadastroConsolidacaoIncPAR fc = new FrameCadastroConsolidacaoIncPAR( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, true, consolidacao );
                new FrameConfig( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, fc );
            }
        } );

        lbTransacoesPlanoContaSintetico.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                FrameCadastroConsolidacaoIncTransacoesPlanoContaSintetico fc = new FrameCadastroConsolidacaoIncTransacoesPlanoContaSintetico( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, true, consolidacao );
                new FrameConfig( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, fc );
            }
        } );

        lbConveniosPlanoConta.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                FrameCadastroConsolidacaoIncConvenioPc fc = new FrameCadastroConsolidacaoIncConvenioPc( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, true, consolidacao );
                new FrameConfig( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, fc );
            }
        } );

        lbItensNegativos.addAction( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                FrameCadastroConsolidacaoIncItemNegativo fc = new FrameCadastroConsolidacaoIncItemNegativo( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, true, consolidacao );
                new FrameConfig( FrameCadastroConsolidacaoFinanceiraValidacaoDados.this, fc );
            }
        } );

        // The only trigger for a validation run. executar ignores clicks while a run is active.
        btExecutar = new Botao( this, "Executar" );

        btExecutar.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                executar();
            }
        } );

        // Receives the step count as its maximum and the running step total from the worker
        // thread.
        panelProgress = new PanelProgressConsolidacao();

        // Empties the inherited south panel, so this step adds nothing there; all of its content
        // goes into panelCenter.
        panelSouth.removeAll();

        // Header line: an instruction label that stretches horizontally, with the Executar button
        // beside it.
        panel.add( new Label( "Executar a validação de dados vinculados a esta consolidação:" ), grid().expandHorizontal().fill() );

        panel.add( btExecutar, grid() );

        //Painel de Ações
        Panel panelActions = new Panel();
        // Row counter for panelActions. It reaches 11 after the fixed rows and 13 when the two
        // optional rows are added, matching the step counts in getMaxProgressBar.
        int l = 0;

        // The first two rows also expand horizontally; the rest only fill their cell. All rows sit
        // in column 1 with a 20-pixel right margin.
        panelActions.add( lbProcessarAuditoria, grid().line( l++ ).fill().margin( 5, 5, 5, 20 ).col( 1 ).expandHorizontal() );

        panelActions.add( lbRecebimentos, grid().line( l++ ).fill().margin( 5, 5, 5, 20 ).col( 1 ).expandHorizontal() );
        panelActions.add( lbValorOriginal, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        panelActions.add( lbValorLiquido, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        panelActions.add( lbDiffValor, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        panelActions.add( lbCentrosCusto, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        panelActions.add( lbCasasDecimais, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        panelActions.add( lbAuditoriaValores, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        panelActions.add( lbGrupoContabil, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        panelActions.add( lbConveniosFinanciamento, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        // lbTransacoesParciais is created and cleared on each run but is never placed in this
        // panel.
        panelActions.add( lbTransacoesPlanoContaSintetico, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        try {
            // Looks up the configuration keyed by the session user. A null result passes the check
            // below like a zero flag, so the optional rows are shown.
            cg = with().findByPrimaryKey( new ConfiguracaoGratuidades(), Session.getUsuario() );
        }
        catch( Exception e ) {
            // A failed lookup is only printed, so layout continues with cg as it was before the
            // call.
            e.printStackTrace();
        }

        // Convênio/plano de conta e itens negativos só são validados quando a configuração não manda ignorá-los
        if( cg == null || cg.getIgnorarValidacoesConsolidacao().equals( 0 ) ) {
            panelActions.add( lbConveniosPlanoConta, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
            panelActions.add( lbItensNegativos, grid().line( l++ ).margin( 5, 5, 5, 20 ).fill().col( 1 ) );
        }
        else {
            // Setting these rows invisible is what switches their checks off:
            // processConveniosPlanoConta and processItensNegativos test isVisible and return 0,
            // and getMaxProgressBar then returns 11.
            lbConveniosPlanoConta.setVisible( false );
            lbItensNegativos.setVisible( false );
        }

        panel.add( panelActions, grid().line( 1 ).fill().margin( 10, 5, 5, 5 ).width( 2 ) );

        panel.add( panelProgress, grid().line( 5 ).fill().expand().south().width( 2 ) );

        // A GridBagLayout with expandAll lets the step panel fill the center area, inset by the
        // given margins.
        this.panelCenter.setLayout( new GridBagLayout() );
        this.panelCenter.add( panel, grid().margin( 30, 15, 15, 15 ).expandAll() );
    }

    /**
     * Opens the modal list of decimal-place inconsistencies for the current consolidation. Like
     * the other detail methods, it is called from the row's action and does not re-run the check.
     */
    protected void showInconsistenciasCasasDecimais() {
        FrameCadastroConsolidacaoIncCASDEC fc = new FrameCadastroConsolidacaoIncCASDEC( this, true, this.consolidacao );
        new FrameConfig( this, fc );
    }

    /**
     * Detail frame for the rule checked by processValorMaiorOriginal, where the net value is
     * greater than the original value.
     */
    protected void showInconsistenciasValorMaiorOriginal() {
        FrameCadastroConsolidacaoIncDIFFVL fc = new FrameCadastroConsolidacaoIncDIFFVL( this, true, this.consolidacao );
        new FrameConfig( this, fc );
    }

    /**
     * Detail frame for transactions whose item total does not match the net value, the rule
     * checked by processValorLiquido.
     */
    protected void showInconsistenciasValorLiquido() {
        FrameCadastroConsolidacaoIncVL fc = new FrameCadastroConsolidacaoIncVL( this, true, this.consolidacao );
        new FrameConfig( this, fc );
    }

    /**
     * Detail frame for transactions whose item total does not match the original value, the rule
     * checked by processValorOriginal.
     */
    protected void showInconsistenciasValorOriginal() {
        FrameCadastroConsolidacaoIncVO fc = new FrameCadastroConsolidacaoIncVO( this, true, this.consolidacao );
        new FrameConfig( this, fc );

    }

    /**
     * Detail frame for the value and cost-centre audit check run by
     * processAuditoriaInconsistencias.
     */
    protected void detalhesAuditoriaInconsistencias() {
        FrameCadastroConsolidacaoIncAUDIT fc = new FrameCadastroConsolidacaoIncAUDIT( this, true, this.consolidacao );
        new FrameConfig( this, fc );
    }

    /**
     * Detail frame for the cost-centre check run by processCentroCustos.
     */
    protected void detalhesCentrosCusto() {
        FrameCadastroConsolidacaoIncCC fc = new FrameCadastroConsolidacaoIncCC( this, true, this.consolidacao );
        new FrameConfig( this, fc );
    }

    public ConsolidacaoFinanceira getConsolidacao() {
        return consolidacao;
    }

    /**
     * Replaces the consolidation used by later clicks and runs. It does not clear the row statuses
     * from an earlier run.
     */
    public void setConsolidacao( ConsolidacaoFinanceira consolidacao ) {
        this.consolidacao = consolidacao;
    }

    /**
     * Shared between the worker thread and every process* method. The worker sets it true at the
     * start of each run, and any failing or throwing check sets it false.
     */
    protected boolean success = true;
    protected Panel panel;
    /**
     * The status rows, one per check. They are filled by the process* methods and read for
     * visibility by the optional checks and by getMaxProgressBar.
     */
    protected LabelStatus lbProcessarAuditoria;
    protected LabelStatus lbRecebimentos;
    protected LabelStatus lbValorLiquido;
    protected LabelStatus lbValorOriginal;
    protected LabelStatus lbDiffValor;
    protected LabelStatus lbCentrosCusto;
    protected LabelStatus lbCasasDecimais;
    protected LabelStatus lbAuditoriaValores;
    protected LabelStatus lbTransacoesParciais;
    protected LabelStatus lbTransacoesPlanoContaSintetico;
    protected LabelStatus lbConveniosPlanoConta;
    protected LabelStatus lbGrupoContabil;
    protected LabelStatus lbConveniosFinanciamento;
    protected LabelStatus lbItensNegativos;

    /**
     * The explanation links. Each one only opens an information dialog.
     */
    protected Link lkProcessarAuditoria;
    protected Link lkRecebimentos;
    protected Link lkValorLiquido;
    protected Link lkValorOriginal;
    protected Link lkDiffValor;
    protected Link lkCentrosCusto;
    protected Link lkCasasDecimais;
    protected Link lkAuditoriaValores;
    protected Link lkTransacoesParciais;
    protected Link lkTransacoesPlanoContaSintetico;
    protected Link lkConveniosPlanoConta;
    protected Link lkGrupoContabil;
    protected Link lkConveniosFinanciamento;
    protected Link lkItensNegativos;

    protected PanelProgressConsolidacao panelProgress;
    /**
     * Its label changes to a processing text while a run is active and back to "Executar" when the
     * run ends normally or through the outer catch.
     */
    protected Botao btExecutar;
    // True while a run's worker thread is active.
    private volatile boolean executando = false;

    /**
     * Starts one validation run on a new thread and returns at once. Results arrive later through
     * the row statuses, the progress panel and the isProcessado and isErroValidacao flags.
     */
    protected void executar() {
        // A second click during a run is ignored without touching any state.
        if( executando ) {
            return;
        }

        // Reset before the null check, so a call with no consolidation still leaves isProcessado
        // false.
        isProcessado = false;

        // No consolidation means nothing to validate: no rows are cleared and no thread starts.
        if( consolidacao == null ) {
            return;
        }

        // Set here, before the thread starts, so a quick second click is rejected. It is cleared
        // only in the worker's finally block.
        executando = true;

        // Clears every row before the run, so results from an earlier run are not shown. Rows
        // whose check is skipped stay cleared.
        lbProcessarAuditoria.clear();
        lbRecebimentos.clear();
        lbValorOriginal.clear();
        lbValorLiquido.clear();
        lbDiffValor.clear();
        lbCentrosCusto.clear();
        lbCasasDecimais.clear();
        lbAuditoriaValores.clear();
        lbGrupoContabil.clear();
        lbConveniosFinanciamento.clear();
        lbTransacoesParciais.clear();
        lbTransacoesPlanoContaSintetico.clear();
        lbConveniosPlanoConta.clear();
        lbItensNegativos.clear();
        // Resets the bar to zero before the worker sets the new maximum.
        panelProgress.setProgress( 0 );

        // Each step makes a blocking manager call, so they run off the calling thread. The steps
        // run one after another in the order listed.
        new Thread( new Runnable() {

            @Override
            public void run() {
                try {
                    int p = 0;
                    // Shows that a run is active. The normal end and the outer catch both restore
                    // the label.
                    btExecutar.setText( "Processando..." );
                    // The maximum is the number of steps that will return 1: 13 when both optional
                    // rows are visible, 11 when they are hidden.
                    panelProgress.getProgress().setMaximum( getMaxProgressBar() );
                    panelProgress.setText( "" );
                    // This is reset for every run. Any check whose status is not OK, or that
                    // throws, then sets it false.
                    success = true;

                    // p is the running count of finished steps. For example, it is 3 after
                    // processValorOriginal and is passed to setPercentual each time.
                    panelProgress.setPercentual( p += processAuditoria() );
                    panelProgress.setPercentual( p += processRecebimentos() );
                    panelProgress.setPercentual( p += processValorOriginal() );
                    panelProgress.setPercentual( p += processValorLiquido() );
                    panelProgress.setPercentual( p += processValorMaiorOriginal() );
                    panelProgress.setPercentual( p += processCentroCustos() );
                    panelProgress.setPercentual( p += processCasasDecimais() );
                    panelProgress.setPercentual( p += processAuditoriaInconsistencias() );
                    panelProgress.setPercentual( p += processGrupoContabil() );
                    panelProgress.setPercentual( p += processConveniosFinanciamento() );
                    panelProgress.setPercentual( p += processPlanoContasSintetico() );

                    // These two add 0 when their rows are hidden. p then ends at 11 instead of 13,
                    // which equals the maximum in both cases.
                    panelProgress.setPercentual( p += processConveniosPlanoConta() );
                    panelProgress.setPercentual( p += processItensNegativos() );

                    // Reached only when every step has returned. A step that caught its own
                    // exception still counts as finished.
                    panelProgress.setText( "Concluído" );
                    // True only if no check failed or threw during this run. processAuditoria
                    // never clears success, so its failures do not affect this value.
                    isProcessado = success;
                    btExecutar.setText( "Executar" );
                    // Callers can use this to block moving on when any check did not pass.
                    isErroValidacao = !success;
                }
                catch( Exception e ) {
                    // Only exceptions that escape the per-step catches end up here. isProcessado
                    // stays false from the reset in executar, and isErroValidacao keeps its
                    // previous value.
                    e.printStackTrace();
                    btExecutar.setText( "Executar" );
                }
                finally {
                    // Always releases the run guard, so the button works again after a normal end
                    // or an exception.
                    executando = false;
                }
            }
        } ).start();
    }

    /**
     * Checks the consolidation for transactions linked to sintético plano de conta entries. Any
     * status other than ItemConciliacao.OK, including null, marks the row failed and clears
     * success. The step always returns 1.
     */
    protected int processPlanoContasSintetico() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            // The session user goes with every manager call, the same key used to load the
            // configuration.
            String status = cm.verificarTransacoesComPlanoContaSintetico( consolidacao, Session.getUsuario() );

            // The constant is the receiver, so a null status fails the comparison and counts as an
            // inconsistency instead of throwing.
            if( ItemConciliacao.OK.equals( status ) ) {
                lbTransacoesPlanoContaSintetico.setSuccess( true );
            }
            else {
                lbTransacoesPlanoContaSintetico.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            // A RemoteException or GenericException is printed. The row keeps its cleared
            // state, success is set false, and the step still counts 1 toward progress. Every
            // check below handles errors the same way.
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Group-accounting check. It follows the same pattern: a status equal to OK passes, anything
     * else fails the row and clears success, and the step always counts as 1.
     */
    protected int processGrupoContabil() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasGrupoContabil( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbGrupoContabil.setSuccess( true );
            }
            else {
                lbGrupoContabil.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Financing-convênio check, which tests that financing items do not exceed the main items.
     * Unlike the fixed checks, it first tests its row's visibility.
     */
    protected int processConveniosFinanciamento() {
        // Skipped with 0 progress steps when its row is hidden. This class itself never hides that
        // row.
        if( !lbConveniosFinanciamento.isVisible() ) {
            return 0;
        }

        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasConveniosFinanciamento( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbConveniosFinanciamento.setSuccess( true );
            }
            else {
                lbConveniosFinanciamento.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Audit-of-values check. It runs after processAuditoria in executar, so it sees the audit data
     * that step has just processed.
     */
    protected int processAuditoriaInconsistencias() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasAuditoria( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbAuditoriaValores.setSuccess( true );
            }
            else {
                lbAuditoriaValores.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Decimal-places check. A status other than OK fails the row and clears success. The step
     * always returns 1.
     */
    protected int processCasasDecimais() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasCasasDecimais3( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbCasasDecimais.setSuccess( true );
            }
            else {
                lbCasasDecimais.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Cost-centre check, with the same OK-or-fail handling. Its inconsistencies are shown by
     * detalhesCentrosCusto.
     */
    protected int processCentroCustos() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasCentroCusto( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbCentrosCusto.setSuccess( true );
            }
            else {
                lbCentrosCusto.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Checks that no net value is greater than its original value. A status other than OK fails
     * lbDiffValor and clears success.
     */
    protected int processValorMaiorOriginal() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasValorLiquidoMaiorQueOriginal( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbDiffValor.setSuccess( true );
            }
            else {
                lbDiffValor.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Checks that the items add up to the net value. Any other status, or an exception, clears
     * success.
     */
    protected int processValorLiquido() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasValorLiquidoSomaItens( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbValorLiquido.setSuccess( true );
            }
            else {
                lbValorLiquido.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Checks that the items add up to the original value. The result is shown on lbValorOriginal.
     */
    protected int processValorOriginal() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasValorOriginalSomaItens( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbValorOriginal.setSuccess( true );
            }
            else {
                lbValorOriginal.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Checks the receipt or payment of transactions. It is the first verifying step after the
     * audit processing.
     */
    protected int processRecebimentos() {
        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasRecebimento( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbRecebimentos.setSuccess( true );
            }
            else {
                lbRecebimentos.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Returns the number of steps that will each contribute 1 in executar. There are eleven fixed
     * steps, plus two when both optional rows are visible.
     */
    protected int getMaxProgressBar() {
        // initComponents shows or hides these two rows together, so the result is either 13 or 11.
        if( lbItensNegativos.isVisible() && lbConveniosPlanoConta.isVisible() ) {
            return 13;
        }

        return 11;
    }

    /**
     * Runs the audit processing for the consolidation before any check. It uses the movement
     * manager instead of the consolidation manager and returns no status to compare.
     */
    protected int processAuditoria() {
        try {
            MovimentacaoManager cm = with( MovimentacaoManager.class );

            cm.processarAuditoriaConsolidacao( consolidacao, Session.getUsuario() );

            // Reached only if the manager call returns without throwing. The row is then marked
            // successful.
            lbProcessarAuditoria.setSuccess( true );
        }
        catch( RemoteException e ) {
            // Unlike the verifying steps, a failure here is only printed: the row stays cleared,
            // success is left unchanged, and the step still counts 1 toward progress.
            e.printStackTrace();
        }
        catch( GenericException e ) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Convênio and plano de conta check, which takes part only when the configuration loaded in
     * initComponents left its row visible.
     */
    protected int processConveniosPlanoConta() {
        // A hidden row means the configuration turned this check off. The step returns 0 so the
        // running total still matches the 11-step maximum.
        if( !lbConveniosPlanoConta.isVisible() ) {
            return 0;
        }

        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasConvenioPlanoConta( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbConveniosPlanoConta.setSuccess( true );
            }
            else {
                lbConveniosPlanoConta.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    /**
     * Negative-value item check, which is shown or hidden together with the convênio/plano de
     * conta row and is the last step of a run.
     */
    protected int processItensNegativos() {

        // Skipped with 0 steps when the configuration hid its row, matching the reduced maximum in
        // getMaxProgressBar.
        if( !lbItensNegativos.isVisible() ) {
            return 0;
        }

        try {
            ConsolidacaoFinanceiraManager cm = with( ConsolidacaoFinanceiraManager.class );

            String status = cm.verificarInconsistenciasItensNegativos( consolidacao, Session.getUsuario() );

            if( ItemConciliacao.OK.equals( status ) ) {
                lbItensNegativos.setSuccess( true );
            }
            else {
                lbItensNegativos.setSuccess( false );
                success = false;
            }

        }
        catch( RemoteException e ) {
            e.printStackTrace();
            success = false;
        }
        catch( GenericException e ) {
            e.printStackTrace();
            success = false;
        }
        return 1;
    }

    protected void carregar() {
    }

    protected void consolidarDados() {

    }

    protected void consultarConsolidacao() {

    }

    /**
     * True only after the most recent run finished and every check reported OK. It is false while
     * a run is in progress.
     */
    public boolean isProcessado() {
        return isProcessado;
    }

    /**
     * Wraps panelCenter in a new panel on every call. In Swing, adding panelCenter to a new
     * container removes it from its previous parent.
     */
    @Override
    public Panel getPanelContainer() {
        Panel panel = new Panel();
        panel.add( this.panelCenter, grid().expandAll() );
        return panel;
    }

    /**
     * Always returns false; this step has nothing of its own to save.
     */
    @Override
    public boolean insertOrUpdate() {
        return false;
    }

    /**
     * True after a finished run in which at least one check failed or threw.
     */
    public boolean isErroValidacao() {
        return isErroValidacao;
    }

    /**
     * Lets callers set or clear the flag directly. The next finished run overwrites it.
     */
    public void setErroValidacao( boolean isErroValidacao ) {
        this.isErroValidacao = isErroValidacao;
    }

}
