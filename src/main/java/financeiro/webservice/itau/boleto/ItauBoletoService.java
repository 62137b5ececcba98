/*
 * Declares the single operation for registering a boleto with the bank, given the record, the
 * financial configuration, the payer profile and an OAuth token.
 */
package financeiro.webservice.itau.boleto;

import base.persistencia.tables.perfil.Perfil;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.itau.boleto.transients.ItauBoletoResponse;

import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;

//=====================================================================================================================================================
//=====================================================================================================================================================

public interface ItauBoletoService {

	/**
	 * ItauBoletoServiceImpl returns the parsed reply on HTTP 200 or 201 and writes the request and
	 * reply JSON onto the boleto. It raises BoletoItauException only for the discount limit.
	 */
	ItauBoletoResponse registrarBoleto(BoletoRegistro boleto, ConfiguracaoFinanceiro config, Perfil perfil, SwaPayOAuthToken token) throws RemoteException, GenericException, BoletoItauException;

}
