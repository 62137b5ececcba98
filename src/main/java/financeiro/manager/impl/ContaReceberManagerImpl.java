/*
 * Builds accounts-receivable transactions through TransacaoManager. One method works from a list
 * of items and a shared cost-centre list; the other takes a single service value charged per
 * instalment to a payer found by id. Both turn their input into TransacaoItem objects typed
 * CONTA_RECEBER, expand them with getVencimentosItens4 and gerarTransacaoItensRateioItens4, attach
 * cost centres and finish with gerarTransacoes4, passing no caller Transaction. The private
 * helpers for instalment labels and the cost-centre split match those of the payable manager,
 * except that the split returns an empty list where that one returns null.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import financeiro.manager.ContaReceberManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Declares no fields, and each public call creates its own TransacaoManager.
 */
public class ContaReceberManagerImpl extends ObjectManagerImpl implements ContaReceberManager{

    public ContaReceberManagerImpl() throws RemoteException {
        super();
    }


    /**
     * Every item takes the shared descricao rather than its own, and only valor, plano conta and
     * operacao are read from each input TransacaoItem. nrParcelas and notaFiscal must not be null.
     */
    @Override
    public ArrayList<Transacao> criarContaReceber(String descricao, ArrayList<TransacaoItem> contaReceberItens, ArrayList<ICentroCusto> centrosCusto,
            FormaPagamento formaPagamento, 
            String nrParcelas,
            Perfil fornecedor,
            String notaFiscal,
            Date dataCompetencia,
            Date dataPrevisaoPagamento,
            Integer idProjeto,
            Usuario usuario) throws GenericException, RemoteException {

        TransacaoManager tm = ObjectManagerServerCache.getInstance().newInstance(TransacaoManager.class);
        ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
        for(TransacaoItem contaPagarItem: contaReceberItens) {
            TransacaoItem item = new TransacaoItem();
            item.setDescricao(descricao);
            item.setValor(contaPagarItem.getValor());
            item.setIdPlanoConta(contaPagarItem.getIdPlanoConta());
            item.setTipo("CONTA_RECEBER");
            item.setFormaPagamento(formaPagamento);
            item.setOperacao(contaPagarItem.getOperacao());
            item.setIdProjeto(idProjeto);
            itens.add(item);
        }


        itens = tm.getVencimentosItens4(itens, usuario);
        ITransacaoItem transacaoItem = itens.get(0);
        // get(0) throws when contaReceberItens is empty. Only the first item's getTransacoes() is
        // passed on, together with all the items.
        ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true , usuario);
        // For nrParcelas "1/3" the transactions are labelled 1/3, 2/3 and 3/3 in list order. Any
        // other shape leaves the labels unchanged.
        transacoes = atualizaNumeracaoParcelas(transacoes, nrParcelas);

        for(Transacao transacao: transacoes){
            ArrayList<TransacaoItem> al = transacao.getItens();
            for(TransacaoItem ti: al){
                // The shares come from copies of the shared centrosCusto list. addAll receives an empty
                // list when the item value is null or zero.
                ti.getCentrosCusto().addAll(calculaRateioValorItem(ti.getValor(), centrosCusto));
            }
            // A blank notaFiscal leaves the transaction's nota fiscal unset, and any other value
            // is stored trimmed.
            if (!notaFiscal.trim().equals(""))
                transacao.setNotaFiscal(notaFiscal.trim());
        }

        // No Transaction is passed here, whereas the payable variants take one from their caller.
        transacoes = tm.gerarTransacoes4(fornecedor, transacoes,
                                        null,
                                        null,
                                        null,
                                        null,
                                        dataCompetencia,
                                        dataPrevisaoPagamento,
                                        false, true,"", Transacao.OUTROS, usuario, null);

        return transacoes;
    }

    /**
     * Creates receivable transactions for one service. valor is multiplied by nrParcelas into a
     * single item, which is expanded and run through calcularValorTransacaoSomaItens. Each
     * resulting item is then assigned entirely to idCentrosCusto, and the organization's default
     * active encargos and descontos are applied for the payer found by idPagador. planoConta must
     * not be null.
     */
    @Override
    public ArrayList<Transacao> criarContaReceberAtendimento(
            String descricao,
            Integer idCentrosCusto, 
            FormaPagamento formaPagamento, 
            Integer nrParcelas,
            Integer idPagador,
            Date dataCompetencia,
            PlanoConta planoConta,
            Double valor,
            Usuario usuario
            ) throws GenericException, RemoteException {

        TransacaoManager tm = ObjectManagerServerCache.getInstance().newInstance(TransacaoManager.class);
        Double valorTotal = valor;
        // For example, valor 150.00 with nrParcelas 3 gives 450.00. A null, zero or negative count
        // keeps valor as it is.
        if (nrParcelas != null && nrParcelas > 0)
            valorTotal = FinanceiroUtil.multiplica(valorTotal, nrParcelas.intValue(), 2);

        TransacaoItem contaReceber = new TransacaoItem();
        contaReceber.setTipo("CONTA_RECEBER");
        contaReceber.setDescricao(descricao);
        contaReceber.setValor(valorTotal);
        contaReceber.setIdPlanoConta(planoConta.getIdPlanoConta());
        contaReceber.setOperacao(planoConta.getOperacao());
        // aplicaConvenio and aplicaResponsaveis are set to 0 on this item, and the convenio and
        // pagador-item lists passed later are empty.
        contaReceber.setAplicaConvenio(0);
        contaReceber.setAplicaResponsaveis(0);
        ArrayList<ITransacaoItem> servicos = new ArrayList<ITransacaoItem>();
        servicos.add(contaReceber);
        servicos = tm.getVencimentosItens4(servicos, usuario);
        ITransacaoItem item = servicos.get(0);

        // The flag here is false, unlike in the list-based callers.
        ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(item.getTransacoes(), servicos, false, usuario);
        transacoes = tm.calcularValorTransacaoSomaItens(transacoes, usuario);

        for (Transacao transacao : transacoes) {
            ArrayList<TransacaoItem> itens = transacao.getItens();
            for (TransacaoItem ti : itens) {
                // Each item gets one new entry at 100% for idCentrosCusto. Its valor is left
                // unset, unlike the shares computed by calculaRateioValorItem.
                RateioCentroCusto rcc = new RateioCentroCusto();
                rcc.setPercentual(100d);
                rcc.setIdCentroCusto(idCentrosCusto);
                ti.getCentrosCusto().add(rcc); 
            }
        }

        // Encargos are found by example: the session's organization, padrão flag 1 and status
        // ATIVO.
        Encargo encargo = new Encargo();
        encargo.setId_org(Session.getOrganizacao().getId_org());
        encargo.setEncargoPadrao(1);
        encargo.setStatus("ATIVO");
        ArrayList<Encargo> encargos = tm.findByOthersFields(encargo, usuario);
        
        // Descontos use the same example criteria as the encargos above.
        Desconto desconto = new Desconto();
        desconto.setId_org(Session.getOrganizacao().getId_org());
        desconto.setDescontoPadrao(1);
        desconto.setStatus("ATIVO");
        
        ArrayList<Desconto> descontos = tm.findByOthersFields(desconto, usuario);

        // The payer is loaded by primary key from idPagador before the transactions are finished.
        Perfil pagador = new Perfil();
        pagador.setIdPerfil(idPagador);
        pagador = this.findByOnlyPrimaryKey(pagador, usuario);

        // This gerarTransacoes4 call takes only dataCompetencia as a date, uses the flags false
        // and false, and passes no Transaction.
        transacoes = tm.gerarTransacoes4(pagador, transacoes,
                                        encargos,
                                        descontos,
                                        new ArrayList<IConvenioTransacao>(0),
                                        new ArrayList<IPagadorItem>(0),
                                        dataCompetencia,
                                        false, false, "", Transacao.OUTROS, usuario, null);

        return transacoes;
    }

    /**
     * Numbers the transactions in list order from the first part of nrParcelas, with the second
     * part as the total. A value without "/", or with parts that are not integers, leaves the
     * labels unchanged.
     */
    private ArrayList<Transacao> atualizaNumeracaoParcelas(ArrayList<Transacao> transacoes, String nrParcelas) {
        Integer totalParcelas = null;
        Integer countParcelas = null;

        if (nrParcelas.contains("/")) {
            String[] str = nrParcelas.split("/");
            if (str.length > 1) {
                try {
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
     * Same split as in ContaPagarManagerImpl. Percentage entries get valor × percentual / 100
     * rounded to 2 decimals, percentual 0 keeps a positive fixed valor, and the last entry with a
     * percentual absorbs the remainder. For example, 100 split three ways at 33.33 gives 33.33, 33.33 and 34.34 −
     * 1.00, that is 33.34. The method returns an empty list for a null or zero valor, and writes on copies,
     * not on the caller's objects.
     */
    private ArrayList<ICentroCusto> calculaRateioValorItem(Double valor, ArrayList<ICentroCusto> centrosCusto){
        // Returns an empty list rather than null, so criarContaReceber can pass the result
        // straight to addAll.
        if(valor == null)
            return new ArrayList<ICentroCusto>();
        if(valor.doubleValue() == 0)
            return new ArrayList<ICentroCusto>();

        double total = 0;
        ArrayList<ICentroCusto> ccs = new ArrayList<ICentroCusto>();
        // Each entry is copied, so that this item's share is not written onto the shared one.
        for (ICentroCusto cc: centrosCusto)
            ccs.add((RateioCentroCusto)((RateioCentroCusto)cc).clone());

        // rcc2 ends up as the last entry whose percentual is not null. Entries with a null
        // percentual keep their valor and stay out of the total.
        RateioCentroCusto rcc2 = null;
        for(ICentroCusto rcc3 : ccs){
            RateioCentroCusto rcc = (RateioCentroCusto)rcc3;
            if(rcc.getPercentual() != null){
                if(rcc.getPercentual() == 0){
                    if(rcc.getValor() != null && rcc.getValor() > 0){
                        total = FinanceiroUtil.soma(rcc.getValor(), total, 2);
                    }else{
                        rcc.setValor(0d);
                    }
                }else{
                    // The product is rounded to 4 decimals before the division rounds the share to
                    // 2.
                    double v = FinanceiroUtil.multiplica(rcc.getPercentual(), valor, 4);
                    v = FinanceiroUtil.divide(v, 100, 2);
                    rcc.setValor(v);
                    total = FinanceiroUtil.soma(v, total, 2);
                }
                rcc2 = rcc;
            }
        }

        // Adding valor − total to that entry makes the entries with a percentual sum exactly to
        // valor, even when the remainder is negative.
        if(rcc2 != null && rcc2.getValor() != null){
            double v = FinanceiroUtil.subtrai(valor, total, 2);
            v = FinanceiroUtil.soma(rcc2.getValor(), v, 2);
            rcc2.setValor(v);
        }
        return ccs;
    }
}
