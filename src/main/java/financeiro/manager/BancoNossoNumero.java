/*
 * Describes per-bank handling of nossoNumero: generating one under the caller's Transaction, then
 * reading individual fields out of a single retorno line, with one getter per field. It has no
 * @RMI annotation and declares no RemoteException.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Transaction;

public interface BancoNossoNumero {

    public static final String RECEBIMENTO = "RECEBIMENTO";
    public static final String OCORRENCIA_NAO_CADASTRADA = "Ocorrência não Cadastrada";
    public static final String TARIFA = "Tarifas";

    /**
     * Defaults to false, so an implementing class reports readiness only if it overrides this.
     */
    default boolean isGeneratorSequencialReady() {
        return false;
    }
    String calculaNossoNumero(MetodoRecebimento metodoRecebimento, Transaction transaction, Usuario usuario) throws Exception;
    boolean validaArquivoRetorno(String linha);
    String getNossoNumeroLinhaRetorno(String linha);
    Double getValorPago(String linha);
    Double getValorDescontos(String linha);
    Double getValorJuros(String linha);
    Double getValorMulta(String linha);
    Date getDataPagamento(String linha);
    String getCodigoControleCedente(String linha);
    Date getDataProcessamentoBanco(String linha);
    String getMotivoOcorrencia(String linha);
    Date getDataVencimento(String linha);
    Date getDataLiquidacao(String linha);
    Double getValorTitulo(String linha);
    /**
     * Unlike the other line readers, this returns a list of BoletoRateioRetorno, so one line can
     * yield several rateio entries.
     */
    ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha);
}
