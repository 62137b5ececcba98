/*
 * Declares a contract of four operations on Banco do Brasil boletos: three act on one
 * BoletoRegistro (register, cancel, detail) and one lists paid boletos for a BoletoGateway between
 * two dates, one page at a time. Each takes a SwaPayOAuthToken per call and may throw
 * GenericException.
 */
package financeiro.webservice.bb.boleto;

import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoDetalhamentoResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoRegistroResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilListagemBoletoResponse;

import java.sql.Date;

import swa.persistency.exceptions.GenericException;

public interface BancoDoBrasilService {
    
    public BancoDoBrasilBoletoRegistroResponse registrarBoleto(
            BoletoRegistro boleto,
            SwaPayOAuthToken pToken
    ) throws GenericException;
    
    public void cancelarRegistroBoleto(
            BoletoRegistro boleto,
            SwaPayOAuthToken pToken
    ) throws GenericException;
    
    public BancoDoBrasilBoletoDetalhamentoResponse detalharBoleto(
            BoletoRegistro boleto,
            SwaPayOAuthToken pToken
    ) throws GenericException;
    
    /**
     * The date bounds are java.sql.Date values, and pagina picks which page of the listing is
     * returned.
     */
    public BancoDoBrasilListagemBoletoResponse listaBoletoPagos(
            BoletoGateway boletoGtw, 
            Date dataInicio, 
            Date dataFim, 
            int pagina, 
            SwaPayOAuthToken pToken
    ) throws GenericException;
    
}
