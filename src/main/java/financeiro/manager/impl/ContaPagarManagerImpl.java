/*
 * Builds accounts-payable transactions from payable items, numbers their instalments and hands
 * them to TransacaoManager to finish; it also looks up the active rateio rules for a set of plano
 * conta ids. The three criarContaPagar variants share one pipeline. Each input item becomes a
 * TransacaoItem typed CONTA_PAGAR, getVencimentosItens4 and gerarTransacaoItensRateioItens4 expand
 * the items into transactions, atualizaNumeracaoParcelas labels them, the nota fiscal is stamped,
 * and gerarTransacoes4 finishes them with the caller's Transaction. They differ in where cost
 * centres come from: the first splits one shared list over each item's value through
 * calculaRateioValorItem, while the other two add each input item's own entries unchanged.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ContaPagarItem;
import financeiro.manager.ContaPagarManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.RateioPlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.stream.Collectors;

import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Declares no field besides serialVersionUID, and each call creates its own TransacaoManager, so
 * calls share no state through this object.
 */
public class ContaPagarManagerImpl extends ObjectManagerImpl implements ContaPagarManager{

    private static final long serialVersionUID = 5790255188333724444L;

    public ContaPagarManagerImpl() throws RemoteException {
        super();
    }

    @Override
    @Deprecated
    public ArrayList<Transacao> criarContaPagar(String descricao, ArrayList<ContaPagarItem> contaPagarItens, ArrayList<ICentroCusto> centrosCusto,
            FormaPagamento formaPagamento,
            String nrParcelas,
            Perfil fornecedor,
            String notaFiscal,
            Date dataCompetencia,
            Date dataPrevisaoPagamento,
            Integer idProjeto,
            Transaction trx,
            Usuario usuario) throws GenericException, RemoteException {

        // A new TransacaoManager is created for each call, and every later step of this payable
        // goes through it.
        TransacaoManager tm = ObjectManagerServerCache.getInstance().newInstance(TransacaoManager.class);
        ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
        for(ContaPagarItem contaPagarItem: contaPagarItens) {
            TransacaoItem item = new TransacaoItem();
            // An item whose own description is null or empty takes the shared descricao of the
            // payable.
            if (Validate.isNullOrEmpty(contaPagarItem.getDescricao()))
                item.setDescricao(descricao);
            else
                item.setDescricao(contaPagarItem.getDescricao());
            item.setValor(contaPagarItem.getValor());
            item.setIdPlanoConta(contaPagarItem.getIdPlanoConta());
            // Every item is typed CONTA_PAGAR and carries the same forma de pagamento and project,
            // whatever its plano conta.
            item.setTipo("CONTA_PAGAR");
            item.setFormaPagamento(formaPagamento);
            item.setOperacao(contaPagarItem.get_operacaoPlanoConta());
            item.setIdProjeto(idProjeto);
            itens.add(item);
        }

        itens = tm.getVencimentosItens4(itens, usuario);
        // contaPagarItens must not be empty, since get(0) throws on an empty list. Only the first
        // item's getTransacoes() is passed on, together with all the items.
        ITransacaoItem transacaoItem = itens.get(0);
        ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true , usuario);
        // Instalment labels are set before the cost-centre split and before gerarTransacoes4, so
        // the finishing step already receives them.
        transacoes = atualizaNumeracaoParcelas(transacoes, nrParcelas);

        for(Transacao transacao: transacoes) {
            ArrayList<TransacaoItem> al = transacao.getItens();
            for(TransacaoItem ti: al) {
                // Each item's share is computed on copies of the shared centrosCusto list. Nothing
                // is added when the item value is null or zero.
                ArrayList<ICentroCusto> rateio = calculaRateioValorItem(ti.getValor(), centrosCusto);
                if (rateio != null)
                    ti.getCentrosCusto().addAll(rateio);
            }
            // notaFiscal must not be null. A blank value leaves the transaction's nota fiscal as
            // it was, and any other value is stored trimmed.
            if (!notaFiscal.trim().equals("")) {
                transacao.setNotaFiscal(notaFiscal.trim());
            }
        }

        // The four null arguments, the flags false and true, the empty string and Transacao.OUTROS
        // are passed as they stand, and the caller's trx is handed on.
        transacoes = tm.gerarTransacoes4(fornecedor, transacoes,
                                        null,
                                        null,
                                        null,
                                        null,
                                        dataCompetencia,
                                        dataPrevisaoPagamento,
                                        false, true,"", Transacao.OUTROS, usuario, trx);

        return transacoes;
    }

    /**
     * Follows the same pipeline as criarContaPagar, but each item keeps the cost-centre entries of
     * its ContaPagarItem with no percentage split, and every transaction also receives
     * dataEntradaNotaFiscal.
     */
    @Override
    public ArrayList<Transacao> criarContaPagar2(String descricao, ArrayList<ContaPagarItem> contaPagarItens,
            FormaPagamento formaPagamento,
            String nrParcelas,
            Perfil fornecedor,
            String notaFiscal,
            Date dataCompetencia,
            Date dataPrevisaoPagamento,
            Date dataEntradaNotaFiscal,
            Integer idProjeto, Transaction trx, Usuario usuario) throws GenericException, RemoteException  {
        
        TransacaoManager tm = ObjectManagerServerCache.getInstance().newInstance(TransacaoManager.class);

        ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();

        for(ContaPagarItem contaPagarItem: contaPagarItens) {
            TransacaoItem item = new TransacaoItem();
            if (Validate.isNullOrEmpty(contaPagarItem.getDescricao()))
                item.setDescricao(descricao);
            else
                item.setDescricao(contaPagarItem.getDescricao());
            item.setValor(contaPagarItem.getValor());
            item.setIdPlanoConta(contaPagarItem.getIdPlanoConta());
            item.setTipo("CONTA_PAGAR");
            item.setFormaPagamento(formaPagamento);
            item.setOperacao(contaPagarItem.get_operacaoPlanoConta());
            item.setIdProjeto(idProjeto);
            // The input item's own entries are added as they are, with no copy and no
            // recalculation, so any valor they already hold is kept.
            item.getCentrosCusto().addAll(contaPagarItem.getCentrosCusto());
            itens.add(item);
        }

        itens = tm.getVencimentosItens4(itens, usuario);
        ITransacaoItem transacaoItem = itens.get(0);
        ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true , usuario);
        transacoes = atualizaNumeracaoParcelas(transacoes, nrParcelas);

        for(Transacao transacao: transacoes) {
            transacao.getItens();
            if (!notaFiscal.trim().equals("")) {
                transacao.setNotaFiscal(notaFiscal.trim());
            }
            // Set on every transaction, even when dataEntradaNotaFiscal is null.
            transacao.setDataEntradaNF(dataEntradaNotaFiscal);
        }

        transacoes = tm.gerarTransacoes4(fornecedor, transacoes,
                                        null,
                                        null,
                                        null,
                                        null,
                                        dataCompetencia,
                                        dataPrevisaoPagamento,
                                        false, true, "", Transacao.OUTROS, usuario, trx);
        return transacoes;
    }

    /**
     * Returns the active RateioPlanoConta rows for the given plano conta ids. An empty id list
     * returns a new empty list and runs no query.
     */
    @Override
    public ArrayList<RateioPlanoConta> findRateiosContaPagar(ArrayList<Integer> idsPlanoConta, Usuario usuario) throws GenericException, RemoteException {
        if (idsPlanoConta.isEmpty())
            return new ArrayList<RateioPlanoConta>();

        RateioPlanoConta rateioPlanoConta = new RateioPlanoConta();
        rateioPlanoConta.set_statusRateio("ATIVO");
        // The ids are joined with commas for the IN clause. For example, [3, 7] gives
        // pc.id_plano_conta IN (3,7).
        String ids = idsPlanoConta.stream().map(id -> String.valueOf(id)).collect(Collectors.joining(","));

        // The example object filters on statusRateio ATIVO, while the extra SQL limits the rows to
        // the ids and orders them by r.descricao.
        ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
        ArrayList<RateioPlanoConta> rateiros = om.findByOthersFields(rateioPlanoConta, usuario,
                " pc.id_plano_conta IN (" + ids + ") ", " r.descricao ", null);

        // With two or more results, a placeholder whose planoConta is "--" is put at index 0, so
        // the list grows by one. Zero or one result is returned as found.
        if (rateiros.size() > 1) {
            rateioPlanoConta = new RateioPlanoConta();
            rateioPlanoConta.set_planoConta("--");
            rateiros.add(0, rateioPlanoConta);
        }

        return rateiros;
    }

    /**
     * Labels the transactions in list order with consecutive numbers, starting from the first part
     * of nrParcelas. For "2/5" and three transactions the labels are 2/5, 3/5 and 4/5. nrParcelas
     * must not be null. A value without "/", with nothing after it, or with parts that are not
     * integers leaves every label unchanged. The same list object is returned.
     */
    private ArrayList<Transacao> atualizaNumeracaoParcelas(ArrayList<Transacao> transacoes, String nrParcelas) {
        Integer totalParcelas = null;
        Integer countParcelas = null;

        if (nrParcelas.contains("/")) {
            String[] str = nrParcelas.split("/");
            if (str.length > 1) {
                try {
                    // If either part fails to parse, at least one counter stays null, and the
                    // check below then changes nothing. For "1/2/3" only the first two parts are
                    // used.
                    countParcelas = new Integer(str[0]);
                    totalParcelas = new Integer(str[1]);
                }
                catch(Exception e) {
                    //Não faz nada
                }
                if (totalParcelas != null && countParcelas != null) {
                    for (Transacao trans: transacoes) {
                        trans.setNumeroParcela(countParcelas + "/" + totalParcelas);
                        countParcelas++;
                    }
                }
            }
        }
        return transacoes;
    }

    /**
     * Splits an item's valor over copies of the cost centres and returns the copies, or null when
     * valor is null or zero. An entry with a percentual gets percentual × valor / 100. Percentual
     * 0 keeps a positive fixed valor, otherwise it is set to 0. A null percentual keeps its valor
     * and is left out of the total. Afterwards the last entry with a percentual gets valor minus
     * the total added to it. For valor 100 split 60% and 30%, the shares are 60 and 30, the total
     * is 90, and the last share becomes 40.
     */
    private ArrayList<ICentroCusto> calculaRateioValorItem(Double valor, ArrayList<ICentroCusto> centrosCusto){
        if (valor == null)
            return null;
        if (valor.doubleValue() == 0)
            return null;

        double total = 0;
        ArrayList<ICentroCusto> ccs = new ArrayList<ICentroCusto>();
        // Each entry is copied, so that setValor writes this item's share onto its own copy and not
        // onto the caller's RateioCentroCusto shared by every item. Any entry that is not a
        // RateioCentroCusto fails the cast.
        for (ICentroCusto cc: centrosCusto)
            ccs.add((RateioCentroCusto)((RateioCentroCusto)cc).clone());

        RateioCentroCusto rcc2 = null;
        for (ICentroCusto rcc3: ccs) {
            RateioCentroCusto rcc = (RateioCentroCusto)rcc3;
            if(rcc.getPercentual() != null){
                if(rcc.getPercentual() == 0){
                    if(rcc.getValor() != null && rcc.getValor() > 0){
                        total = FinanceiroUtil.soma(rcc.getValor(), total, 2);
                    }else{
                        rcc.setValor(0d);
                    }
                }else{
                    // The product is rounded to 4 decimals and the division then rounds the share
                    // to 2, so each share is in cents.
                    double v = FinanceiroUtil.multiplica(rcc.getPercentual(), valor, 4);
                    v = FinanceiroUtil.divide(v, 100, 2);
                    rcc.setValor(v);
                    total = FinanceiroUtil.soma(v, total, 2);
                }
                // Tracks the last entry that has a percentual, so it can absorb the rounding
                // remainder.
                rcc2 = rcc;
            }
        }

        // The remainder is added even when it is negative, as happens when the shares and fixed
        // values exceed valor. After this step the entries with a percentual sum exactly to valor.
        if(rcc2 != null && rcc2.getValor() != null){
            double v = FinanceiroUtil.subtrai(valor, total, 2);
            v = FinanceiroUtil.soma(rcc2.getValor(), v, 2);
            rcc2.setValor(v);
        }
        return ccs;
    }

    /**
     * Works like criarContaPagar2, except that the supplier may be any IPagador and no nota fiscal
     * entry date is set.
     */
    @Override
    public ArrayList<Transacao> criarContaPagar3(String descricao, ArrayList<ContaPagarItem> contaPagarItens, FormaPagamento formaPagamento, String nrParcelas,
			IPagador fornecedor, String notaFiscal, Date dataCompetencia, Date dataPrevisaoPagamento, Integer idProjeto, Transaction trx, Usuario usuario) throws GenericException, RemoteException {
		TransacaoManager tm = ObjectManagerServerCache.getInstance().newInstance(TransacaoManager.class);
        ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
        for(ContaPagarItem contaPagarItem: contaPagarItens) {
            TransacaoItem item = new TransacaoItem();
            if (Validate.isNullOrEmpty(contaPagarItem.getDescricao()))
                item.setDescricao(descricao);
            else
                item.setDescricao(contaPagarItem.getDescricao());
            item.setValor(contaPagarItem.getValor());
            item.setIdPlanoConta(contaPagarItem.getIdPlanoConta());
            item.setTipo("CONTA_PAGAR");
            item.setFormaPagamento(formaPagamento);
            item.setOperacao(contaPagarItem.get_operacaoPlanoConta());
            item.setIdProjeto(idProjeto);
            item.getCentrosCusto().addAll(contaPagarItem.getCentrosCusto());
            itens.add(item);
        }

        itens = tm.getVencimentosItens4(itens, usuario);

        ITransacaoItem transacaoItem = itens.get(0);
        // Here too contaPagarItens must not be empty, and only the first item's getTransacoes() is
        // passed along with all the items.
        ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true , usuario);
        transacoes = atualizaNumeracaoParcelas(transacoes, nrParcelas);

        for(Transacao transacao: transacoes) {
            transacao.getItens();
            if (!notaFiscal.trim().equals("")) {
                transacao.setNotaFiscal(notaFiscal.trim());
            }
        }

        // The IPagador goes to gerarTransacoes4 with the same null arguments, flags and caller trx
        // as the other variants.
        transacoes = tm.gerarTransacoes4(fornecedor, transacoes,
                                        null,
                                        null,
                                        null,
                                        null,
                                        dataCompetencia,
                                        dataPrevisaoPagamento,
                                        false, true, "", Transacao.OUTROS, usuario, trx);
        return transacoes;
	}
}
