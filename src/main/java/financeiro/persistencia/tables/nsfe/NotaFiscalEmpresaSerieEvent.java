/*
 * Rejects the insert of a NotaFiscalEmpresaSerie when its company uses the MANAGER_SAAS gateway
 * and already has a series. The company is loaded by primary key inside the caller's transaction
 * before the series probe runs.
 */
package financeiro.persistencia.tables.nsfe;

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

public class NotaFiscalEmpresaSerieEvent implements DAOEvent {

    @Override
    public void execute(Object o, EventType eventType, IUsuario iUsuario, Transaction transaction, FacadeFactory facadeFactory) throws GenericException {

        // The cast runs before the event type is tested, so any object passed here must be a
        // NotaFiscalEmpresaSerie whatever the event.
        NotaFiscalEmpresaSerie nfes = (NotaFiscalEmpresaSerie) o;

        if (EventType.BEFORE_INSERT.equals(eventType)) {

            try {
                if (nfes.getIdNotaFiscalEmpresa() != null) {
                    ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);

                    NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
                    empresa.setIdNotaFiscalEmpresa(nfes.getIdNotaFiscalEmpresa());
                    empresa = om.findByOnlyPrimaryKey(empresa, transaction, (Usuario) iUsuario);
                    // A missing company, or a null or different gateway, skips the check. For
                    // example, a second series for a MANAGER_SAAS company is refused, while a
                    // tenth series for a company on another gateway is accepted.
                    if (empresa != null && GatewayNotaFiscal.MANAGER_SAAS.equals(empresa.get_gateway())) {
                        NotaFiscalEmpresaSerie serieBase = new NotaFiscalEmpresaSerie();
                        serieBase.setIdNotaFiscalEmpresa(nfes.getIdNotaFiscalEmpresa());
                        serieBase = om.findByPrimaryKey(serieBase, (Usuario) iUsuario);
                        if (serieBase != null) {
                            throw new GenericException("Já existe uma série para esta empresa. \n É permitido apenas o cadastro de uma série por empresa do MANAGER SAAS.");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }
    }
}
