/*
 * Declares the remote operations for accounting movements. Finders search a ConsolidacaoFinanceira
 * by kind: faturamento, pagamentos, convenios, baixas, saldo, baixas de adiantamentos and their
 * outros variant, and transferencia. Two void methods queue or run accounting processing for
 * transactions, taking an Integer consolidation id and a caller-supplied Transaction.
 * adicionarValorDataMovimento transforms a list of rows. Every method takes its arguments
 * positionally and declares GenericException and RemoteException.
 */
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
 * Most finders come in pairs. The variant ending in 2 adds dataCompetenciaInicio, dataCompetenciaFim and
 * whereAdicional just before usuario, and returns the row type ending in 2. findMovimentacaoSaldo2 is the exception:
 * it has exactly the same parameters as findMovimentacaoSaldo and differs only in its return type.
 */
@RMI(MovimentoContabilManagerImpl.class)
public interface MovimentoContabilManager
    extends ObjectManager
{

    /**
     * groupByAnalitico is a primitive boolean, so it can never be null, while idOrg and
     * idGrupoContabil are adjacent Integers that can be null and can be swapped without a
     * compile error. orderBy is a free String.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoFaturamento (final ConsolidacaoFinanceira consolidacao, 
                                                                             final String operacao, 
                                                                             final Integer idOrg, 
                                                                             final Integer idGrupoContabil, 
                                                                             final boolean groupByAnalitico, 
                                                                             final String orderBy, 
                                                                             final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * dataCompetenciaInicio and dataCompetenciaFim are adjacent Dates, so their order is not
     * checked. whereAdicional is the extra String of the 2 variant.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoFaturamento2 (final ConsolidacaoFinanceira consolidacao, 
                                                                               final String operacao, 
                                                                               final Integer idOrg, 
                                                                               final Integer idGrupoContabil, 
                                                                               final boolean groupByAnalitico, 
                                                                               final String orderBy,
                                                                               final Date dataCompetenciaInicio,
                                                                               final Date dataCompetenciaFim,
                                                                               final String whereAdicional,
                                                                               final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * referencia sits between idGrupoContabil and groupByAnalitico. The Faturamento signature
     * has no String there, so arguments cannot be copied across positionally.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoPagamentos (final ConsolidacaoFinanceira consolidacao, 
                                                                            final String operacao, 
                                                                            final Integer idOrg, 
                                                                            final Integer idGrupoContabil, 
                                                                            final String referencia, 
                                                                            final boolean groupByAnalitico, 
                                                                            final String orderBy, 
                                                                            final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This variant carries three Strings besides operacao: referencia before
     * groupByAnalitico, orderBy, and whereAdicional after the dates. All are positional and share a
     * type.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoPagamentos2 (final ConsolidacaoFinanceira consolidacao, 
                                                                              final String operacao, 
                                                                              final Integer idOrg, 
                                                                              final Integer idGrupoContabil, 
                                                                              final String referencia, 
                                                                              final boolean groupByAnalitico, 
                                                                              final String orderBy,
                                                                              final Date dataCompetenciaInicio,
                                                                              final Date dataCompetenciaFim,
                                                                              final String whereAdicional,
                                                                              final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * The Convenios finders have no operacao, so idOrg follows consolidacao directly.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoConvenios (final ConsolidacaoFinanceira consolidacao, 
                                                                           final Integer idOrg, 
                                                                           final Integer idGrupoContabil, 
                                                                           final boolean groupByAnalitico, 
                                                                           final String orderBy, 
                                                                           final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This adds the two dates and whereAdicional to findMovimentacaoConvenios. With no operacao or
     * referencia, orderBy and whereAdicional are its only Strings, and the two Dates sit between
     * them.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoConvenios2 (final ConsolidacaoFinanceira consolidacao, 
                                                                             final Integer idOrg, 
                                                                             final Integer idGrupoContabil, 
                                                                             final boolean groupByAnalitico, 
                                                                             final String orderBy,
                                                                             final Date dataCompetenciaInicio,
                                                                             final Date dataCompetenciaFim,
                                                                             final String whereAdicional,
                                                                             final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This has the same shape as findMovimentacaoPagamentos, with referencia in the same
     * slot.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixas (final ConsolidacaoFinanceira consolidacao, 
                                                                        final String operacao, 
                                                                        final Integer idOrg, 
                                                                        final Integer idGrupoContabil, 
                                                                        final String referencia, 
                                                                        final boolean groupByAnalitico, 
                                                                        final String orderBy, 
                                                                        final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This has the same shape as findMovimentacaoPagamentos2, with referencia before
     * groupByAnalitico and whereAdicional after the dates.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixas2 (final ConsolidacaoFinanceira consolidacao, 
                                                                          final String operacao, 
                                                                          final Integer idOrg, 
                                                                          final Integer idGrupoContabil, 
                                                                          final String referencia, 
                                                                          final boolean groupByAnalitico, 
                                                                          final String orderBy,
                                                                          final Date dataCompetenciaInicio,
                                                                          final Date dataCompetenciaFim,
                                                                          final String whereAdicional,
                                                                          final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * The Saldo finders have no groupByAnalitico, so groupBy and orderBy are adjacent Strings. They
     * return PesquisaSaldoContabil rather than PesquisaMovimentoContabil.
     */
    public ArrayList<PesquisaSaldoContabil> findMovimentacaoSaldo (final ConsolidacaoFinanceira consolidacao, 
                                                                   final String operacao, 
                                                                   final Integer idOrg, 
                                                                   final Integer idGrupoContabil, 
                                                                   final String groupBy, 
                                                                   final String orderBy, 
                                                                   final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This takes no dataCompetenciaInicio, dataCompetenciaFim or whereAdicional. Its argument list matches
     * findMovimentacaoSaldo one for one, and only the row type returned differs.
     */
    public ArrayList<PesquisaSaldoContabil2> findMovimentacaoSaldo2 (final ConsolidacaoFinanceira consolidacao, 
                                                                     final String operacao, 
                                                                     final Integer idOrg, 
                                                                     final Integer idGrupoContabil, 
                                                                     final String groupBy, 
                                                                     final String orderBy, 
                                                                     final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This has the same shape as findMovimentacaoPagamentos, with referencia in the same
     * slot.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixasDeAdiantamentos (final ConsolidacaoFinanceira consolidacao, 
                                                                                       final String operacao, 
                                                                                       final Integer idOrg, 
                                                                                       final Integer idGrupoContabil, 
                                                                                       final String referencia, 
                                                                                       final boolean groupByAnalitico, 
                                                                                       final String orderBy, 
                                                                                       final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This has the same shape as the other 2 variants: referencia comes before groupByAnalitico,
     * and whereAdicional comes after the dates.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixasDeAdiantamentos2 (final ConsolidacaoFinanceira consolidacao, 
                                                                                         final String operacao, 
                                                                                         final Integer idOrg, 
                                                                                         final Integer idGrupoContabil, 
                                                                                         final String referencia, 
                                                                                         final boolean groupByAnalitico, 
                                                                                         final String orderBy,
                                                                                         final Date dataCompetenciaInicio,
                                                                                         final Date dataCompetenciaFim,
                                                                                         final String whereAdicional,
                                                                                         final Usuario usuario)
              throws GenericException, 
                     RemoteException;

    /**
     * The argument list matches findMovimentacaoPagamentos, findMovimentacaoBaixas and
     * findMovimentacaoBaixasDeAdiantamentos one for one, and all four return
     * PesquisaMovimentoContabil. Only the method name decides which movements are searched.
     */
    public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixasDeAdiantamentosOutros (final ConsolidacaoFinanceira consolidacao, 
                                                                                             final String operacao, 
                                                                                             final Integer idOrg, 
                                                                                             final Integer idGrupoContabil, 
                                                                                             final String referencia, 
                                                                                             final boolean groupByAnalitico, 
                                                                                             final String orderBy, 
                                                                                             final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This has the same shape as findMovimentacaoBaixasDeAdiantamentos2, with
     * referencia in the same slot.
     */
    public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixasDeAdiantamentosOutros2 (final ConsolidacaoFinanceira consolidacao, 
                                                                                               final String operacao, 
                                                                                               final Integer idOrg, 
                                                                                               final Integer idGrupoContabil, 
                                                                                               final String referencia, 
                                                                                               final boolean groupByAnalitico, 
                                                                                               final String orderBy,
                                                                                               final Date dataCompetenciaInicio,
                                                                                               final Date dataCompetenciaFim,
                                                                                               final String whereAdicional,
                                                                                               final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This has no pair and no groupByAnalitico. referencia, groupBy and
     * orderBy are three Strings in a row, so their order rests on position
     * alone. It takes a date range but returns TransferenciaContabil.
     */
    public ArrayList<TransferenciaContabil> findMovimentacaoTransferencia (final ConsolidacaoFinanceira consolidacao, 
                                                                            final Integer idOrg, 
                                                                            final Integer idGrupoContabil, 
                                                                            final String referencia, 
                                                                            final String groupBy, 
                                                                            final String orderBy,
                                                                            final Date dataCompetenciaInicio,
                                                                            final Date dataCompetenciaFim,
                                                                            final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * Methodo de agendamento de Fila de Processamento de movimento 
     */
    public void agendarProcessamentoMovimentoContabil (final Integer consolidacao, 
                                                       final String idsTransacao, 
                                                       final Integer idTransacao, 
                                                       final String statusTransacao, 
                                                       final Transaction transacaoMaster, 
                                                       final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * Here consolidacao is an Integer id, not the ConsolidacaoFinanceira object the finders take.
     * The argument list matches agendarProcessamentoMovimentoContabil, so a call to one
     * compiles against the other. The caller supplies transacaoMaster.
     */
    public void processarMovimentoContabil (final Integer consolidacao, 
                                            final String idsTransacao, 
                                            final Integer idTransacao, 
                                            final String statusTransacao, 
                                            final Transaction transacaoMaster, 
                                            final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * This takes and returns the row type of the 2 finders, with a tipoMovimento String. It
     * declares RemoteException, so even this list-only operation is a remote call that callers
     * must be ready to see fail.
     */
    public ArrayList<PesquisaMovimentoContabil2> adicionarValorDataMovimento (final ArrayList<PesquisaMovimentoContabil2> lista,
                                                                              final String tipoMovimento)               
          throws RemoteException, 
                 GenericException;

    
}
