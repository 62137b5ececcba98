/*
 * Runs as a DAOEvent on NotaFiscalEmpresa saves and acts only on BEFORE_INSERT, where it can block
 * the insert by throwing GenericException. It requires a cnpj and a gateway id, then loads that
 * gateway through ObjectManager within the caller's transaction and rejects it if not found or
 * lacking a gateway type. For PLUGNOTAS gateways it also looks up an existing empresa with the
 * same gateway and cnpj and rejects the duplicate.
 */
package financeiro.persistencia.tables.nsfe;

import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.permissoes.Usuario;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class NotaFiscalEmpresaEvent implements DAOEvent {

    @Override
    public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trxx, FacadeFactory facadeFactory) throws GenericException {
        // The cast sits outside the try, so a non-NotaFiscalEmpresa entity raises
        // ClassCastException unwrapped, while a null entity passes the cast and is caught by the
        // null check below.
        NotaFiscalEmpresa nfe = (NotaFiscalEmpresa) entity;

        // Executando antes do insert.
        if (EventType.BEFORE_INSERT.equals(eventType)) {
            try {
                // So permite operar se o cpf/cnpj tiver sido informado na nota.
                if (nfe == null || nfe.getCnpj() == null) {
                    throw new GenericException("Informe o cpf/cnpj da empresa.");
                }

                if (nfe.getIdNotaFiscalServicoGateway() == null) {
                    throw new GenericException("Obrigatório informar o gateway da empresa.");
                }
                
                ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
                
                // Lookup probe built from the empresa's gateway id, with Status.ATIVO set on it
                // before findByPrimaryKey.
                NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
                configGateway.setIdNotaFiscalServicoGateway(nfe.getIdNotaFiscalServicoGateway());
                configGateway.setStatus(Status.ATIVO);
                // Uses the caller's trxx, so the read sees the same transaction as the pending
                // insert.
                configGateway = om.findByPrimaryKey(configGateway, trxx, (Usuario)usuario);
                
                if (configGateway == null || configGateway.getGateway() == null) {
                    throw new GenericException("O gateway informado na empresa não foi encontrado ou está inativo.");
                }

                // Only PLUGNOTAS gets the duplicate-cnpj check, and empresas on other gateway
                // types may share a cnpj.
                if (GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway())) {
                    // PlugNotas: apenas uma empresa por cnpj no mesmo gateway.
                    NotaFiscalEmpresa empresaBase = new NotaFiscalEmpresa();
                    empresaBase.setIdNotaFiscalServicoGateway(configGateway.getIdNotaFiscalServicoGateway());
                    empresaBase.setCnpj(nfe.getCnpj());

                    // This lookup passes no transaction, unlike the gateway lookup above, and any
                    // non-null result is treated as a duplicate.
                    empresaBase = om.findByPrimaryKey(empresaBase, (Usuario)usuario);

                    if (empresaBase != null) {
                        throw new GenericException("Já existe uma empresa com este cnpj para o PlugNotas. \n " +
                                "É permitido apenas o cadastro de uma empresa com o mesmo cnpj para o PlugNotas.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }
    }

}
