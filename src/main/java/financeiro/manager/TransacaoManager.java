/*
 * Declares the remote operations on Transacao records: generating, searching, editing, cancelling,
 * receiving and writing them off, and managing their items, encargos, descontos, due dates and
 * reajustes. Every method declares RemoteException and GenericException, so each caller must
 * handle both; the list form of removeTransacaoItens also declares SQLException. Most operations
 * come as overload families that differ by a trailing swa.persistency Transaction, by single
 * versus list input, or by optional flags, so a caller holding a Transaction must pick an overload
 * that accepts it. Dates are java.sql.Date, written fully qualified because java.util.Date is
 * imported, except in getValorDevedorTransacao, which takes java.util.Date, and receberTransacao,
 * which takes Timestamp.
 */
package financeiro.manager;

import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.TransacaoManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;
import financeiro.persistencia.tables.PagadorItensTransacao4;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RecebimentoCartao;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoDetalhe;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoItemRemocaoItens;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacao;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The RMI annotation is given TransacaoManagerImpl.class as its argument. Because the interface
 * extends ObjectManager, an implementation must also meet that inherited contract.
 */
@RMI(TransacaoManagerImpl.class)
public interface TransacaoManager extends ObjectManager
{
    /**
     * Adiciona um item de desconto na transação de reembolso.
     *
     * @param transacaoReembolso Transação de reembolso
     * @param descricao Descrição do desconto
     * @param valor Valor do desconto
     * @param idPlanoConta Plano de contas do desconto
     * @param usuario Usuário que executa a ação
     * @throws GenericException Se ocorrer erro de validação ou dados
     * @throws RemoteException Se ocorrer erro de comunicação
     */
    void adicionarItemDescontoTransacaoReembolso(Transacao transacaoReembolso, String descricao,
                                                 Double valor, Integer idPlanoConta, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Returns a raw ArrayList, so callers get no element type from the compiler and must cast each
     * element. The installments arrive as AcordoFinanceiroItem objects rather than Transacao,
     * alongside an existing transacaoAcordo. There is no Transaction parameter.
     */
    public ArrayList gerarTransacoesAcordoFinanceiro(Perfil perfil, Integer idAcordoFinanceiro, ArrayList<AcordoFinanceiroItem> parcelas,
                                                     ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios,
                                                     Transacao transacaoAcordo, String operacao, boolean isAcessoriaCobranca, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Unlike most methods here, it takes a bare Integer idUsuario instead of a Usuario, and
     * java.util.Date instead of java.sql.Date. A java.sql.Date still compiles here, since it is a
     * subclass of java.util.Date.
     */
    public Double getValorDevedorTransacao(Integer idTransacao, Double valor, Date dataVencimento, Date dataRecebimento, Integer idUsuario)
            throws GenericException, RemoteException;

    /**
     * One of two overloads: this one filters from a Perfil with an origem string and four boolean
     * flags. The other works from a pagador id and an empresa de cobrança id.
     */
    public ArrayList<Transacao> buscarTransacoes(Perfil perfil, String origem, boolean somenteEmAberto, boolean ocultarReponsavel, boolean somenteVencidas, String operacao, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Both ids are boxed Integers, so null compiles at the call site.
     */
    public ArrayList<Transacao> buscarTransacoes(Integer idPagador, Integer idEmpresaCobranca, Usuario usuario) throws GenericException, RemoteException;

    /**
     * This method and the three update methods after it share one shape: a transaction id, an
     * Integer novoValor, and a Usuario, returning a Transacao. Because novoValor is an Integer
     * rather than a boolean, any integer value compiles.
     */
    public Transacao updateNotaFiscalTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, RemoteException;

    public Transacao updateAcessoriaCobrancaTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, RemoteException;

    public Transacao updateSCPCSerasaTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, RemoteException;

    public Transacao updateProtestadoTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Returns FormaPagamento objects, while getVencimentosFormaPagamento4 and
     * getVencimentosFormaPagamento5 take the same FormaPagamento argument but return Transacao
     * lists.
     */
    public ArrayList<FormaPagamento> getVencimentosFormaPagamento(FormaPagamento formaPagamento, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Short form of the overload below, without isCalculaTransacao, isValidarGeracaoBoleto or a
     * caller-supplied Transaction.
     */
    public void removerTransacaoItens(Integer idTransacao, ArrayList<TransacaoItem> transacaoItens, String motivo, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Full form: the two boolean flags come before usuario, and the caller's Transaction comes
     * last. It has a different name from the removeTransacaoItens methods further down, which take
     * TransacaoItemRemocaoItens.
     */
    public void removerTransacaoItens(Integer idTransacao, ArrayList<TransacaoItem> transacaoItens, String motivo,
                                      boolean isCalculaTransacao, boolean isValidarGeracaoBoleto, Usuario usuario, Transaction transaction)
            throws GenericException, RemoteException;

    /**
     * Insertion takes catalog-level Encargo objects plus the owning Transacao. The removal methods
     * below take TransacaoEncargo objects instead, with a motivo string.
     */
    public void insertTransacaoEncargo(Transacao transacao, ArrayList<Encargo> encargos, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Single-object form; the plural removerTransacaoEncargos takes a list with the same motivo
     * and usuario.
     */
    public void removerTransacaoEncargo(TransacaoEncargo transacaoEncargo, String motivo, Usuario usuario)
            throws GenericException, RemoteException;

    public void removerTransacaoEncargos(ArrayList<TransacaoEncargo> transacaoEncargos, String motivo, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Mirrors insertTransacaoEncargo, but for Desconto objects.
     */
    public void insertTransacaoDescontos(Transacao transacao, ArrayList<Desconto> descontos, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Mirrors removerTransacaoEncargo, but for TransacaoDesconto.
     */
    public void removerTransacaoDesconto(TransacaoDesconto transacaoDesconto, String motivo, Usuario usuario)
            throws GenericException, RemoteException;

    public void removerTransacaoDescontos(ArrayList<TransacaoDesconto> transacaoDescontos, String motivo, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Takes no Usuario, returns a raw ArrayList, and bounds the search by two java.sql.Date
     * values.
     */
    public ArrayList findResponsaveisBoletos(Integer idPeriodoLetivo, Integer idCurso, Integer idTurma, String nome, java.sql.Date dataInicio, java.sql.Date dataFim)
            throws GenericException, RemoteException;

    /**
     * Matches the overload below except for the trailing Transaction. Encargos, descontos and
     * items are passed in as lists, alongside the Transacao.
     */
    public Transacao calculaEncargosEDescontos(Transacao transacao, ArrayList<TransacaoEncargo> transacaoEncargos, ArrayList<TransacaoDesconto> transacaoDescontos, ArrayList<TransacaoItem> transacaoItens, java.sql.Date dataRecebimento, Usuario usuario, Transaction transaction)
            throws RemoteException, GenericException;

    public Transacao calculaEncargosEDescontos(Transacao transacao, ArrayList<TransacaoEncargo> transacaoEncargos, ArrayList<TransacaoDesconto> transacaoDescontos, ArrayList<TransacaoItem> transacaoItens, java.sql.Date dataRecebimento, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * Unlike the two list forms, this overload takes only an id and returns a Double instead of a
     * Transacao.
     */
    public Double calculaEncargosEDescontos(Integer idTransacao, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * This method and the three report methods below it share one signature: a transaction id and
     * a Usuario, returning a Double.
     */
    public Double calculaDescontosContrato(Integer idTransacao, Usuario usuario)
            throws RemoteException, GenericException;

    public Double calculaValorDevedorTransacaoReport(Integer idTransacao, Usuario usuario)
            throws RemoteException, GenericException;

    public Double calculaValorEncargosTransacaoReport(Integer idTransacao, Usuario usuario)
            throws RemoteException, GenericException;

    public Double calculaValorDescontosTransacaoReport(Integer idTransacao, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * There are three overloads: by Integer id, by String idsTransacao, or by a list of Integer
     * ids. A literal null first argument matches String and ArrayList equally, so the call does
     * not compile.
     */
    public Double calcValorDevedor(Integer idTransacao, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * The ids arrive as one String, and the signature does not show their format.
     */
    public Double calcValorDevedor(String idsTransacao, Usuario usuario)
            throws RemoteException, GenericException;

    public Double calcValorDevedor(ArrayList<Integer> transacoes, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * The single-transaction form returns a Double, while the list form below returns void. Only
     * this form has isBoletoAgrupado and isUltimaParcela.
     */
    public Double receberTransacao(Transacao transacao, AgenciaConta contaCorrente,
                                   Timestamp dataDeposito, Timestamp dataRecebimento, Timestamp dataLiquidacao,
                                   String observacao, Integer idTipoRecebimento, Double valorRecebido, Double descontoNoRecebimento, Cheque chequeObj, RecebimentoCartao recebimentoCartao, boolean isBoleto, Integer idBoleto, boolean isBoletoAgrupado, boolean isUltimaParcela, Usuario usuario, Transaction transaction) throws RemoteException, GenericException;

    /**
     * The list form adds tratamentoSobra but has no isUltimaParcela or
     * isBoletoAgrupado flags. Both forms require a Transaction.
     */
    public void receberTransacao(ArrayList<Transacao> transacoes, AgenciaConta contaCorrente,
                                 Timestamp dataDeposito, Timestamp dataRecebimento, Timestamp dataLiquidacao,
                                 String observacao, Integer idTipoRecebimento, Double valorRecebido, Double descontoNoRecebimento, Cheque chequeObj, RecebimentoCartao recebimentoCartao, boolean isBoleto, Integer idBoleto, Usuario usuario, String tratamentoSobra, Transaction transaction) throws RemoteException, GenericException;

    /**
     * This overload differs from the next only by dataPrevistaPagamento. Check which one a call
     * site binds to before adding or removing that argument.
     */
    public ArrayList gerarTransacoes4(IPagador pagador, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos,
                                      ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisItens, java.sql.Date dataCompetencia, java.sql.Date dataPrevistaPagamento,
                                      boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction transaction)
            throws GenericException, RemoteException;

    /**
     * Unlike the unnumbered overload above, this one has no dataPrevistaPagamento. Both return a
     * raw ArrayList and require a Transaction.
     */
    public ArrayList gerarTransacoes4(IPagador pagador, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos,
                                      ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisItens, java.sql.Date dataCompetencia,
                                      boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction transaction)
            throws GenericException, RemoteException;

    /**
     * Same shape as gerarTransacoes4 without dataPrevistaPagamento, but itens is
     * ArrayList<ITransacaoItem> rather than ArrayList<Transacao>.
     */
    public ArrayList gerarTransacoes5(IPagador pagador, ArrayList<ITransacaoItem> itens, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos,
                                      ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisItens, java.sql.Date dataCompetencia,
                                      boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction transaction)
            throws GenericException, RemoteException;

    /**
     * Takes a Transacao plus two pairs of java.sql.Date bounds, one pair for vencimento and one
     * for pagamento, and a codigoPlanoConta string. The considerarPlanosContaDerivados flag sits
     * between those bounds and the code string.
     */
    public ArrayList<Transacao> findTransacoes(Transacao transacao, java.sql.Date dataVencimentoInicio, java.sql.Date dataVencimentoFim,
                                               java.sql.Date dataPagamentoInicio, java.sql.Date dataPagamentoFim, boolean considerarPlanosContaDerivados, String codigoPlanoConta, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * There are three overloads. Only this one takes a MotivoCancelamentoTransacao, and only the
     * one at the bottom takes a Transaction.
     */
    public Transacao cancelarTransacao(Transacao transacao, String motivo, MotivoCancelamentoTransacao motivoCancelamento, boolean isCancelado,
                                       Usuario usuario) throws RemoteException, GenericException;

    public Transacao cancelarTransacao(Transacao transacao, String motivo, boolean isCancelado, Usuario usuario) throws RemoteException, GenericException;

    public Transacao cancelarTransacao(Transacao transacao, String motivo, boolean isCancelado,
                                       Usuario usuario, Transaction transaction) throws RemoteException, GenericException;

    /**
     * Takes no motivo, unlike cancelarTransacao and acordoTransacao.
     */
    public Transacao ativarTransacao(Transacao transacao, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Same shape as the four-argument cancelarTransacao, plus an Integer idAcordo placed before
     * usuario.
     */
    public Transacao acordoTransacao(Transacao transacao, String motivo, boolean isCancelado, Integer idAcordo,
                                     Usuario usuario) throws RemoteException, GenericException;

    /**
     * Requires a Transaction. The three editar methods below it do not take one.
     */
    public Transacao adicionarItensTransacao(Transacao transacao, ArrayList<ITransacaoItem> itensTransacao, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;

    public Transacao editarValorTransacao(Transacao transacao, Double valor, Usuario usuario) throws GenericException, RemoteException;

    public Transacao editarDescricaoTransacao(Transacao transacao, String descricao, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Takes a whole PlanoConta object, whereas baixarTransacao and
     * adicionarItemDescontoTransacaoReembolso take an Integer plano de contas id.
     */
    public Transacao editarPlanoContaTransacao(Transacao transacao, PlanoConta planoConta, Usuario usuario) throws GenericException, RemoteException;

    /**
     * isValidarNfse comes after the Transaction here, unlike removerTransacaoItens, where the
     * flags come before usuario.
     */
    public void cancelarRecebimento(TransacaoRecebimento pagamento, String observacoes, Timestamp dataCancelamento,
                                    Usuario usuario, Transaction transaction, boolean isValidarNfse) throws GenericException, RemoteException;

    /**
     * Both this method and criarDividaValorResidual return void and take the Transacao object
     * rather than an id.
     */
    public void transferirDividaProximaParcela(Transacao transacao, Usuario usuario)
            throws GenericException, RemoteException;

    public void criarDividaValorResidual(Transacao transacao, java.sql.Date dataVencimento, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * The manual encargo and desconto amounts are boxed Doubles, so null compiles at the call
     * site.
     */
    public void receberBoletoPorCodigoBarras(Boleto boleto, Double encargosManuais, Double descontosManuais, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * Looks up by transaction id and requires a Transaction. The encargo counterpart below has the
     * same shape.
     */
    public ArrayList<TransacaoDesconto> findTransacaoDescontoValidoByIdTransacao(Integer idTransacao, Usuario usuario,
                                                                                 Transaction transaction) throws RemoteException, GenericException;

    public ArrayList<TransacaoEncargo> findTransacaoEncargoValidoByIdTransacao(Integer idTransacao, Usuario usuario,
                                                                               Transaction transaction) throws RemoteException, GenericException;

    /**
     * The only alterarData method that requires a Transaction; the competência, SPC and protesto
     * variants below do not take one.
     */
    public void alterarDataPrevisaoPagamento(Transacao transacao, java.sql.Date dataPrevistaPagamento, Usuario usuario, Transaction transaction)
            throws GenericException, RemoteException;

    public void alterarDataCompetencia(Transacao transacao, java.sql.Date dataCompetencia, Usuario usuario)
            throws GenericException, RemoteException;

    public void alterarDataSpc(Transacao transacao, java.sql.Date dataSpc, Usuario usuario)
            throws GenericException, RemoteException;

    public void alterarDataProtestado(Transacao transacao, java.sql.Date dataProtestado, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * flagAddEncargos is a boxed Boolean, so null compiles, while isCancelarBoleto is a
     * primitive. The Transaction-free overloads cannot join a caller's unit of work.
     */
    public void alterarDataVencimento(Transacao transacao, java.sql.Date dataVencimento, Boolean flagAddEncargos, String origem, Usuario usuario, boolean isCancelarBoleto)
            throws GenericException, RemoteException;

    /**
     * Same arguments as the six-argument overload, with the caller's Transaction appended at the
     * end.
     */
    public void alterarDataVencimento(Transacao transacao, java.sql.Date dataVencimento, Boolean flagAddEncargos, String origem, Usuario usuario, boolean isCancelarBoleto, Transaction transaction)
            throws GenericException, RemoteException;

    /**
     * The shortest alterarDataVencimento form has neither origem nor isCancelarBoleto.
     */
    public void alterarDataVencimento(Transacao transacao, java.sql.Date dataVencimento, Boolean flagAddEncargos, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * This method and getVencimentosItens5 have identical signatures and differ only in the
     * numeric suffix. Each takes and returns a list of ITransacaoItem.
     */
    public ArrayList<ITransacaoItem> getVencimentosItens4(ArrayList<ITransacaoItem> itens, Usuario usuario)
            throws GenericException, RemoteException;

    public ArrayList<ITransacaoItem> getVencimentosItens5(ArrayList<ITransacaoItem> itens, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Turns a list of ITransacaoItem into a list of Transacao. The naoDividirValorItem flag is the
     * same one used by gerarTransacoes4 and gerarTransacoes5.
     */
    public ArrayList<Transacao> unificarTransacoesMesmaData4(ArrayList<ITransacaoItem> transacaoItens, boolean naoDividirValorItem, Usuario usuario)
            throws GenericException, RemoteException;

    public ArrayList<Transacao> calcularValorTransacaoSomaItens(ArrayList<Transacao> transacoes, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Takes both the Transacao list and the item list, and returns a Transacao list.
     */
    public ArrayList<Transacao> gerarTransacaoItensRateioItens4(ArrayList<Transacao> transacoes, ArrayList<ITransacaoItem> transacaoItens,
                                                                boolean naoDividirValorItem, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * Takes no Usuario. The next method, calculaRateioPagadores4, also takes none, so neither can
     * receive the logged-in user.
     */
    public ArrayList<Transacao> calculaRateioParcelasPagador4(IPagadorItem pagadorItem, ArrayList<Transacao> parcelas, IPagador pagador)
            throws RemoteException, GenericException;

    /**
     * Returns PagadorItensTransacao4 objects rather than Transacao, combining the pagador, its
     * IPagadorItem list, the parcelas and the convênios.
     */
    public ArrayList<PagadorItensTransacao4> calculaRateioPagadores4(IPagador pagador, ArrayList<IPagadorItem> responsaveisItens, ArrayList<Transacao> parcelas, ArrayList<IConvenioTransacao> conveniosTransacao)
            throws GenericException, RemoteException;

    public void abaterCreditoNasProximasTransacoes(Transacao transacao, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * Works on one Transacao and returns one. For a list, gerarTransacoesReembolsoConvenios takes
     * a Transaction and gerarTransacoesReembolsoEReferenciadas builds from a plano de contas,
     * valor and forma de pagamento.
     */
    public Transacao gerarTransacaoReembolso(Transacao transacao, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * Merges a list into a single returned Transacao and requires a Transaction. The same-month
     * variant below returns a list and takes no Transaction.
     */
    public Transacao unificarTransacaoes(ArrayList<Transacao> transacoes, Usuario usuario, Transaction transaction)
            throws RemoteException, GenericException;

    public ArrayList<Transacao> unificarTransacaoesMesmoMes(ArrayList<Transacao> transacoes, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * Overload without removeReferenciaItemTransacao. The TransacaoItem form below handles a single item and returns
     * it.
     */
    public ArrayList<Transacao> calculaRateioPercentualCentroCusto(ArrayList<Transacao> transacoes)
            throws GenericException, RemoteException;

    /**
     * Neither list overload takes a Usuario.
     */
    public ArrayList<Transacao> calculaRateioPercentualCentroCusto(ArrayList<Transacao> transacoes, boolean removeReferenciaItemTransacao)
            throws GenericException, RemoteException;

    /**
     * Accepts and returns a single TransacaoItem instead of a Transacao list.
     */
    public TransacaoItem calculaRateioPercentualCentroCusto(TransacaoItem transacaoItem, boolean removeReferenciaItemTransacao)
            throws GenericException, RemoteException;

    /**
     * There are two overloads. This one takes a FormaPagamento; the other takes a start date and a
     * primitive int quantidadeParcelas, so that count cannot be null.
     */
    public ArrayList<Transacao> getVencimentosFormaPagamento4(FormaPagamento formaPagamento, Usuario usuario)
            throws GenericException, RemoteException;

    public ArrayList<Transacao> getVencimentosFormaPagamento4(java.sql.Date dataInicio, int quantidadeParcelas, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * The input is typed as List rather than ArrayList. itemEspecifico is a single TransacaoItem
     * passed next to the somenteConvenios flag.
     */
    public ArrayList<TransacaoItemRemocaoItens> findTransacaoItensAgrupadoPorReferenciaTipoPlanoConto(
            List<Transacao> transacoes, boolean somenteConvenios, TransacaoItem itemEspecifico, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Single-group form, with no Transaction, returning a boolean.
     */
    public boolean removeTransacaoItens(TransacaoItemRemocaoItens transacaoItemRemoverItens, boolean aplicarSobreResponsaveis, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * The list form is the only method in this interface that also declares SQLException, so
     * callers must catch or declare it.
     */
    public boolean removeTransacaoItens(ArrayList<TransacaoItemRemocaoItens> listTransacaoItensRemoverItens,
                                        boolean aplicarSobreResponsaveis, Usuario usuario, Transaction transaction)
            throws GenericException, RemoteException, SQLException;

    public ArrayList<Transacao> gerarTransacoesReembolsoConvenios(ArrayList<Transacao> transacoes, Usuario usuario, Transaction transaction)
            throws GenericException, RemoteException;

    public ArrayList<Transacao> findTransacoesComBoletoPorPerfil(Perfil perfil, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * The installment count is a boxed Integer, so null compiles at the call site. Returns
     * RecebimentoCartaoParcela objects for the given TipoRecebimento and amount.
     */
    public ArrayList<RecebimentoCartaoParcela> criarParcelasRecebimentoCartao(TipoRecebimento tipoRecebimento,
                                                                              Double valorRecebimento,
                                                                              Integer quantidadeParcelas,
                                                                              java.sql.Date dataPagamento, Transacao transacao, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * There are four overloads: single or list input, each with or without a trailing Transaction.
     * A literal null first argument matches Transacao and ArrayList equally, so the call does not
     * compile.
     */
    public void baixarTransacao(Transacao transacao, Integer idPlanoConta,
                                String motivo, Usuario usuario) throws RemoteException, GenericException;

    public void baixarTransacao(ArrayList<Transacao> transacoes, Integer idPlanoConta,
                                String motivo, Usuario usuario) throws RemoteException, GenericException;

    public void baixarTransacao(Transacao transacao, Integer idPlanoConta,
                                String motivo, Usuario usuario, Transaction transaction)
            throws RemoteException, GenericException;

    public void baixarTransacao(ArrayList<Transacao> transacoes, Integer idPlanoConta,
                                String motivo, Usuario usuario, Transaction transaction)
            throws RemoteException, GenericException;

    /**
     * Cancels by Integer id for a single transaction, but takes Transacao objects in the list form
     * below.
     */
    public void cancelaBaixarTransacao(Integer idTransacao, Usuario usuario) throws RemoteException, GenericException;

    public void cancelaBaixarTransacao(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Four overloads: list or single, each with or without a dataRecebimento. A literal null first
     * argument is ambiguous between ArrayList and Transacao.
     */
    public ArrayList<Transacao> carregaEncargosEDescontos(ArrayList<Transacao> transacoes, Usuario usuario)
            throws RemoteException, GenericException;

    public ArrayList<Transacao> carregaEncargosEDescontos(ArrayList<Transacao> transacoes, java.sql.Date dataRecebimento, Usuario usuario)
            throws RemoteException, GenericException;

    public Transacao carregaEncargosEDescontos(Transacao transacao, Usuario usuario)
            throws RemoteException, GenericException;

    public Transacao carregaEncargosEDescontos(Transacao transacao, java.sql.Date dataRecebimento, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * Returns a single TransacaoDetalhe for the given Transacao.
     */
    public TransacaoDetalhe findTransacaoDetalhe(Transacao transacao, Usuario usuario)
            throws RemoteException, GenericException;

    public ArrayList<Desconto> findDescontosTransacoes(ArrayList<Transacao> transacoes, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * The removal and addition methods here apply one Desconto to a whole list of Transacao
     * objects.
     */
    public void removerDescontosTransacoes(ArrayList<Transacao> transacoes, Desconto desconto, Usuario usuario)
            throws RemoteException, GenericException;

    public void adicionarDescontosTransacoes(ArrayList<Transacao> transacoes, Desconto desconto, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * Same as adicionarDescontosTransacoes but takes PesquisaTransacao objects instead of
     * Transacao.
     */
    public void adicionarDescontosPesquisaTransacoes(ArrayList<PesquisaTransacao> transacoes, Desconto desconto, Usuario usuario)
            throws RemoteException, GenericException;

    public void alterarDataEmissao(Transacao transacao, java.sql.Date dataEmissao, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * Takes the Cheque object itself, not an id, together with a motivo.
     */
    public void estornarChqeueComRecebimentos(Cheque cheque,
                                              String motivo,
                                              Usuario usuario) throws RemoteException, GenericException;

    /**
     * Mirrors the getVencimentosFormaPagamento4 pair: one form takes a start date and a primitive
     * count, the other takes a FormaPagamento.
     */
    public ArrayList<Transacao> getVencimentosFormaPagamento5(java.sql.Date dataInicio, int quantidadeParcelas, Usuario usuario) throws GenericException, RemoteException;

    public ArrayList<Transacao> getVencimentosFormaPagamento5(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Returns the updated Transacao. isAplicarEncargos is a primitive boolean and must be given
     * explicitly.
     */
    public Transacao atualizarVencimentoBoleto(Transacao transacao, java.sql.Date novoVencimento, boolean isAplicarEncargos,
                                               Usuario usuario) throws GenericException, RemoteException;

    /**
     * transacoes is a List here and in the three batch methods below.
     */
    public void adicionarEncargosEmLote(List<Transacao> transacoes, ArrayList<Encargo> encargos, Usuario usuario) throws GenericException, RemoteException;

    public void adicionarDescontosEmLote(List<Transacao> transacoes, ArrayList<Desconto> descontos, Usuario usuario) throws GenericException, RemoteException;

    /**
     * The unidade física is passed as a boxed Integer id and applied to the whole list.
     */
    public void adicionarUnidadeFisica(List<Transacao> transacoes, Integer idUnidadeFisica, Usuario usuario) throws GenericException, RemoteException;

    /**
     * naoCompoeFaturamento is an Integer, not a boolean, so any integer value compiles.
     */
    public void alterarNaoCompoeFaturamento(List<Transacao> transacoes, Integer naoCompoeFaturamento, Usuario usuario) throws GenericException, RemoteException;

    /**
     * The widest generator in this interface: plano de contas, descricao, valor, forma de
     * pagamento, centro de custo id, pagador, a date and an existing Transacao list. It takes no
     * Transaction.
     */
    public ArrayList<Transacao> gerarTransacoesReembolsoEReferenciadas(PlanoConta planoConta, String descricao, Double valor, FormaPagamento formaPagamento, Integer idCentroCusto, IPagador pagador, java.sql.Date data, ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Here the Transaction comes before usuario, the reverse of the order most methods in this
     * interface use.
     */
    public Transacao updateSituacaoTransacao(Transacao transacao, Transaction transaction, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Both this method and removerReajusteAplicado take the same list of
     * ReajusteMensalidadeTransacao plus its ReajusteMensalidade.
     */
    public void aplicarReajuste(List<ReajusteMensalidadeTransacao> reajustes, ReajusteMensalidade reajusteMensalidade, Usuario usuario) throws GenericException, RemoteException;

    public void removerReajusteAplicado(List<ReajusteMensalidadeTransacao> reajustes, ReajusteMensalidade reajusteMensalidade, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Takes no Usuario and requires a Transaction. periodoCarencia is a boxed Integer, so null
     * compiles.
     */
    public boolean validaPerfilInadimplentePortal(Integer idPerfil, java.sql.Date referencia, Integer idOrg, Integer periodoCarencia, Transaction transaction) throws GenericException, RemoteException;
}
