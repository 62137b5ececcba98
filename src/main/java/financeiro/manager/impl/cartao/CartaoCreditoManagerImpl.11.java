package financeiro.manager.impl.cartao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoGatewayParcelamento;
import financeiro.persistencia.tables.cartao.DemonstrativoCartaoCreditoParcelamento;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jdaap.gui.components.data.DateUtil;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Credit card manager implementation: builds installment schedules and payment
 * breakdowns for card payments, using compound interest per installment count.
 */
public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

    /**
     * Returns null, not an empty map, when there is no gateway, no transactions or no minimum
     * installment value. An origin with no active scheme throws instead.
     */
    @Override
    public HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> getParcelasV2(CartaoCreditoGateway gateway, List<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException, SQLException {
        if(gateway == null || Validate.isEmpty(transacoes))
            return null;

        if(gateway.getValorMinimoParcela() == null){
            return null;
        }

        // Only the first transaction's origin selects the schemes; the others are assumed to share
        // it.
        String origem = transacoes.get(0).getOrigem();
        // Total amount due across all transactions, rounded to 2 decimals at each addition.
        Double valorPagamento = 0D;

        for(Transacao t : transacoes)
            valorPagamento = FinanceiroUtil.soma(valorPagamento, t.getValorAPagar(), 2);

        //encontra o esquema de parcelamento dado o gateway e a origem
        CartaoCreditoGatewayParcelamento ccp = new CartaoCreditoGatewayParcelamento();
        ccp.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
        ccp.setStatus("ATIVO");
        ccp.setOrigem(origem);

        // Sorted by ascending minimum installments, so options are numbered from the smallest
        // count upward.
        List<CartaoCreditoGatewayParcelamento> parcelamentos = this.findByOthersFields(ccp, usuario, null, " ccgp.minimo_parcelas asc ", null);

        if(parcelamentos.isEmpty())
            throw new GenericException("Nenhum esquema de parcelamento encontrado para a origem '" + origem + "'.");

        TipoRecebimento tr =  new TipoRecebimento();
        tr.setIdTipoRecebimento(gateway.getIdTipoRecebimento());
        tr = (TipoRecebimento)super.findByOnlyPrimaryKey(tr, null);
        HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> demonstrativo = new HashMap<>();
        TransacaoManager tm = (TransacaoManager) ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
        // Map keys are consecutive positions from 1, not installment counts. If 1x is dropped by
        // the minimum value, 2x gets key 1.
        int contador = 1;
        for(CartaoCreditoGatewayParcelamento aux : parcelamentos) {
            // Both bounds are inclusive. A scheme whose minimum is above its maximum adds nothing.
            for (int j = aux.getMinimoParcelas(); j <= aux.getMaximoParcelas(); j++) {

               //criar as parcelas
                Double valorServicos = calcularJurosCompostoParaParcelamento(valorPagamento, j, aux.getJuros());
                System.out.println("Juros: "+aux.getJuros());
                System.out.println("Valor montante: "+valorServicos);
                ArrayList<RecebimentoCartaoParcela> parcelas = tm.criarParcelasRecebimentoCartao(tr, valorServicos, j, DateUtil.getSQLDate(), transacoes.get(0), usuario);
                //se for menor que o valor mínimo de parcela configurado na gateway
                if(parcelas.get(0).getValorParcela() < gateway.getValorMinimoParcela())
                    continue;

                demonstrativo.put(contador, parcelas);
                contador ++;
            }
        }

        return demonstrativo;
    }



    @Override
    public List<DemonstrativoCartaoCreditoParcelamento> calcularDemonstrativoParcelamentoCartao(CartaoCreditoGateway gateway, String origem, Double valorTotal) throws RemoteException, GenericException {
        //encontra o esquema de parcelamento dado o gateway e a origem
        CartaoCreditoGatewayParcelamento ccp = new CartaoCreditoGatewayParcelamento();
        ccp.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
        ccp.setStatus("ATIVO");
        ccp.setOrigem(origem);

        List<CartaoCreditoGatewayParcelamento> parcelamentos = this.findByOthersFields(ccp, null, null, " ccgp.minimo_parcelas asc ", null);

        ArrayList<DemonstrativoCartaoCreditoParcelamento> parcelas = new ArrayList<>();

        // QtdeParcelas receives this running position, not j, while the total is divided by j.
        int contador = 1;
        for(CartaoCreditoGatewayParcelamento aux : parcelamentos) {
            for (int j = aux.getMinimoParcelas(); j <= aux.getMaximoParcelas(); j++) {
                Double valorParcelamento = calcularJurosCompostoParaParcelamento(valorTotal, j, aux.getJuros());

                DemonstrativoCartaoCreditoParcelamento dc = new DemonstrativoCartaoCreditoParcelamento();
                dc.setQtdeParcelas(contador);
                dc.setValorTotal(valorParcelamento);
                dc.setTaxaJuros(aux.getJuros());
                // Example: a total of 1000.00 at j = 3 gives 333.33 per installment.
                dc.setValorParcela(FinanceiroUtil.divide(valorParcelamento, new Double(j), 2));

                // The break ends only this scheme's remaining counts; the next scheme in the list
                // is still evaluated.
                if (dc.getValorParcela() < gateway.getValorMinimoParcela())
                    break;

                parcelas.add(dc);
                contador++;
            }
        }

        return parcelas;
    }


    /**
     * Rejects plans with no maximum or no interest rate before building anything. A maximum below
     * 1 yields an empty list.
     */
    @Override
    public List<DemonstrativoCartaoCreditoParcelamento> calcularDemonstrativoParcelamentoPlanoDinamico(Double valorTotal, PlanoPagamento plano) throws RemoteException, GenericException {

        if(plano.getQuantidadeMaximaParcelamento() == null)
            throw new GenericException(" Não existe configuração máxima de parcelas para o plano de pagamento.");

        if(plano.getJuros() == null)
            throw new GenericException(" Não existe configuração de juros para o plano de pagamento.");

        List<DemonstrativoCartaoCreditoParcelamento> parcelas = new ArrayList<>();

        for(int parcela = 1; parcela <= plano.getQuantidadeMaximaParcelamento(); parcela++){

            Double valorParcelamento = 0D;
            Double valorJuros = plano.getJuros();

            // Counts below jurosAPartirDa are interest-free and show a rate of 0. When
            // jurosAPartirDa is null, every count gets interest. Example: with jurosAPartirDa 4
            // and a total of 300, 3x keeps 300 (100 each), while 4x uses the plan rate.
            if(plano.getJurosAPartirDa() != null && parcela < plano.getJurosAPartirDa()){
                valorParcelamento = valorTotal;
                valorJuros = 0D;
            } else {
                valorParcelamento = calcularJurosCompostoParaParcelamento(valorTotal, parcela, valorJuros);
            }

            DemonstrativoCartaoCreditoParcelamento dc = new DemonstrativoCartaoCreditoParcelamento();
            dc.setQtdeParcelas(parcela);
            dc.setValorTotal(valorParcelamento);
            dc.setTaxaJuros(valorJuros);
            // No minimum installment value is applied here, unlike the gateway-based methods.
            dc.setValorParcela(FinanceiroUtil.divide(valorParcelamento, parcela, 2));
            parcelas.add(dc);
        }

        return parcelas;
    }
}
