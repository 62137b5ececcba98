package financeiro.manager.contabil;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.contabil.MovimentoContabilManagerImpl;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil2;
import financeiro.persistencia.tables.dre.PesquisaSaldoContabil;
import financeiro.persistencia.tables.dre.PesquisaSaldoContabil2;
import financeiro.persistencia.tables.dre.TransferenciaContabil;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Most finders come in pairs. The variant ending in 2 adds deData, ateData and a type String just
 * before usuario, and returns the row type ending in 2. findMovimentacaoSaldo2 is the exception:
 * it has exactly the same parameters as findMovimentacaoSaldo and differs only in its return type.
 */
@RMI(MovimentoContabilManagerImpl.class)
public interface MovimentoContabilManager
    extends ObjectManager
{

    /**
     * ambosUnidades is a primitive boolean, so it can never be null, while idEmpresa and
     * idUnidadeAtendimento are adjacent Integers that can be null and can be swapped without a
     * compile error. ordem is a free String.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoFaturamento (final ConsolidacaoFinanceira consolidacao, 
                                                                             final String contaGerencial, 
                                                                             final Integer idEmpresa, 
                                                                             final Integer idUnidadeAtendimento, 
                                                                             final boolean ambosUnidades, 
                                                                             final String ordem, 
                                                                             final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * deData and ateData are adjacent Dates, so their order is not checked. tipo is the extra
     * String of the 2 variant.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoFaturamento2 (final ConsolidacaoFinanceira consolidacao, 
                                                                               final String contaGerencial, 
                                                                               final Integer idEmpresa, 
                                                                               final Integer idUnidadeAtendimento, 
                                                                               final boolean ambosUnidades, 
                                                                               final String ordem,
                                                                               final Date deData,
                                                                               final Date ateData,
                                                                               final String tipo,
                                                                               final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * tipoPagamento sits between idUnidadeAtendimento and ambosUnidades. The Faturamento signature
     * has no type String there, so arguments cannot be copied across positionally.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoPagamentos (final ConsolidacaoFinanceira consolidacao, 
                                                                            final String contaGerencial, 
                                                                            final Integer idEmpresa, 
                                                                            final Integer idUnidadeAtendimento, 
                                                                            final String tipoPagamento, 
                                                                            final boolean ambosUnidades, 
                                                                            final String ordem, 
                                                                            final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This variant carries three Strings besides contaGerencial: tipoPagamento before
     * ambosUnidades, ordem, and tipoDocumento after the dates. All are positional and share a
     * type.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoPagamentos2 (final ConsolidacaoFinanceira consolidacao, 
                                                                              final String contaGerencial, 
                                                                              final Integer idEmpresa, 
                                                                              final Integer idUnidadeAtendimento, 
                                                                              final String tipoPagamento, 
                                                                              final boolean ambosUnidades, 
                                                                              final String ordem,
                                                                              final Date deData,
                                                                              final Date ateData,
                                                                              final String tipoDocumento,
                                                                              final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * The Convenios finders have no contaGerencial, so idEmpresa follows consolidacao directly.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoConvenios (final ConsolidacaoFinanceira consolidacao, 
                                                                           final Integer idEmpresa, 
                                                                           final Integer idUnidadeAtendimento, 
                                                                           final boolean ambosUnidades, 
                                                                           final String ordem, 
                                                                           final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * Here the extra String is named tipo, as in findMovimentacaoFaturamento2, not tipoDocumento.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoConvenios2 (final ConsolidacaoFinanceira consolidacao, 
                                                                             final Integer idEmpresa, 
                                                                             final Integer idUnidadeAtendimento, 
                                                                             final boolean ambosUnidades, 
                                                                             final String ordem,
                                                                             final Date deData,
                                                                             final Date ateData,
                                                                             final String tipo,
                                                                             final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This has the same shape as findMovimentacaoPagamentos, with tipoRecebimento in the slot of
     * tipoPagamento.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixas (final ConsolidacaoFinanceira consolidacao, 
                                                                        final String contaGerencial, 
                                                                        final Integer idEmpresa, 
                                                                        final Integer idUnidadeAtendimento, 
                                                                        final String tipoRecebimento, 
                                                                        final boolean ambosUnidades, 
                                                                        final String ordem, 
                                                                        final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This has the same shape as findMovimentacaoPagamentos2, with tipoRecebimento before
     * ambosUnidades and tipoDocumento after the dates.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixas2 (final ConsolidacaoFinanceira consolidacao, 
                                                                          final String contaGerencial, 
                                                                          final Integer idEmpresa, 
                                                                          final Integer idUnidadeAtendimento, 
                                                                          final String tipoRecebimento, 
                                                                          final boolean ambosUnidades, 
                                                                          final String ordem,
                                                                          final Date deData,
                                                                          final Date ateData,
                                                                          final String tipoDocumento,
                                                                          final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * The Saldo finders have no ambosUnidades, so tipoSaldo and ordem are adjacent Strings. They
     * return PesquisaSaldoContabil rather than PesquisaMovimentoContabil.
     */
    public ArrayList<PesquisaSaldoContabil> findMovimentacaoSaldo (final ConsolidacaoFinanceira consolidacao, 
                                                                   final String contaGerencial, 
                                                                   final Integer idEmpresa, 
                                                                   final Integer idUnidadeAtendimento, 
                                                                   final String tipoSaldo, 
                                                                   final String ordem, 
                                                                   final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This takes no deData, ateData or extra type String. Its argument list matches
     * findMovimentacaoSaldo one for one, and only the row type returned differs.
     */
    public ArrayList<PesquisaSaldoContabil2> findMovimentacaoSaldo2 (final ConsolidacaoFinanceira consolidacao, 
                                                                     final String contaGerencial, 
                                                                     final Integer idEmpresa, 
                                                                     final Integer idUnidadeAtendimento, 
                                                                     final String tipoSaldo, 
                                                                     final String ordem, 
                                                                     final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This has the same shape as findMovimentacaoPagamentos, with tipoAdiantamento in the type
     * slot.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixasDeAdiantamentos (final ConsolidacaoFinanceira consolidacao, 
                                                                                       final String contaGerencial, 
                                                                                       final Integer idEmpresa, 
                                                                                       final Integer idUnidadeAtendimento, 
                                                                                       final String tipoAdiantamento, 
                                                                                       final boolean ambosUnidades, 
                                                                                       final String ordem, 
                                                                                       final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This has the same shape as the other 2 variants: the type String comes before ambosUnidades,
     * and tipoDocumento comes after the dates.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixasDeAdiantamentos2 (final ConsolidacaoFinanceira consolidacao, 
                                                                                         final String contaGerencial, 
                                                                                         final Integer idEmpresa, 
                                                                                         final Integer idUnidadeAtendimento, 
                                                                                         final String tipoAdiantamento, 
                                                                                         final boolean ambosUnidades, 
                                                                                         final String ordem,
                                                                                         final Date deData,
                                                                                         final Date ateData,
                                                                                         final String tipoDocumento,
                                                                                         final Usuario usuario)
              throws GenericException, 
                     RemoteException;

    /**
     * This has the same shape as findMovimentacaoBaixasDeAdiantamentos. Only the name of the type
     * String differs.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixasDeAdiantamentosOutros (final ConsolidacaoFinanceira consolidacao, 
                                                                                             final String contaGerencial, 
                                                                                             final Integer idEmpresa, 
                                                                                             final Integer idUnidadeAtendimento, 
                                                                                             final String tipoAdiantamentoOutros, 
                                                                                             final boolean ambosUnidades, 
                                                                                             final String ordem, 
                                                                                             final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This has the same shape as findMovimentacaoBaixasDeAdiantamentos2, with
     * tipoAdiantamentoOutros in the type slot.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixasDeAdiantamentosOutros2 (final ConsolidacaoFinanceira consolidacao, 
                                                                                               final String contaGerencial, 
                                                                                               final Integer idEmpresa, 
                                                                                               final Integer idUnidadeAtendimento, 
                                                                                               final String tipoAdiantamentoOutros, 
                                                                                               final boolean ambosUnidades, 
                                                                                               final String ordem,
                                                                                               final Date deData,
                                                                                               final Date ateData,
                                                                                               final String tipoDocumento,
                                                                                               final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This has no pair and no ambosUnidades, and it names the unit idUnidade. contaSupressao1,
     * contaSupressao2 and ordem are three Strings in a row, so their order rests on position
     * alone. It takes a date range but returns TransferenciaContabil.
     */
    public ArrayList<TransferenciaContabil> findMovimentacaoTransferencia (final ConsolidacaoFinanceira consolidacao, 
                                                                            final Integer idEmpresa, 
                                                                            final Integer idUnidade, 
                                                                            final String contaSupressao1, 
                                                                            final String contaSupressao2, 
                                                                            final String ordem,
                                                                            final Date deData,
                                                                            final Date ateData,
                                                                            final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * Methodo de agendamento de Fila de Processamento de movimento 
     */
    public void agendarProcessamentoMovimentoContabil (final Integer consolidacao, 
                                                       final String tipo, 
                                                       final Integer unidade, 
                                                       final String origem, 
                                                       final Transaction transacaoMaster, 
                                                       final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * Here consolidacao is an Integer id, not the ConsolidacaoFinanceira object the finders take.
     * Apart from observacao, the argument list matches agendarProcessamentoMovimentoContabil,
     * which has origem, a String, in the same slot. A call to one therefore compiles against the
     * other. The caller supplies transacaoMaster.
     */
    public void processarMovimentoContabil (final Integer consolidacao, 
                                            final String tipo, 
                                            final Integer unidade, 
                                            final String observacao, 
                                            final Transaction transacaoMaster, 
                                            final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This takes and returns the row type of the 2 finders, with the same kind of ordem String. It
     * declares RemoteException, so even this list-only operation is a remote call that callers
     * must be ready to see fail.
     */
    public ArrayList<PesquisaMovimentoContabil2> adicionarValorDataMovimento (final ArrayList<PesquisaMovimentoContabil2> lista,
                                                                              final String ordem)               
          throws RemoteException, 
                 GenericException;

    
}
