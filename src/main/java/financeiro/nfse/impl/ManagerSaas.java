/*
 * Contract for an invoice gateway client: transmitir sends a file for a note and returns the reply
 * text, while consultar and findByIdIntegracao look a note up and return NFSeConsulta, all failing
 * with GenericException.
 */
package financeiro.nfse.impl;

import financeiro.nfse.saas.beans.NFSeConsulta;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import swa.persistency.exceptions.GenericException;

public interface ManagerSaas {

	public String transmitir(NotaFiscalServicoGateway gateway, NotaFiscal nota, String arquivo) throws GenericException;

	public NFSeConsulta consultar(NotaFiscalServicoGateway gateway, NotaFiscal nota) throws GenericException;

	public NFSeConsulta findByIdIntegracao(NotaFiscalServicoGateway gateway, NotaFiscal nota) throws GenericException ;

}
