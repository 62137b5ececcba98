/*
 * Before a Caixa is deleted, deletes the earliest Caixa of the same organization dated after it,
 * then every CaixaConta linked to the deleted Caixa. All lookups go through a cached
 * ObjectManager, and all deletions go through the caller's trx. Event types other than
 * BEFORE_DELETE do nothing. Remote and SQL errors come back to the caller as GenericException.
 */
package financeiro.persistencia.tables;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class CaixaEvent implements DAOEvent {

    public void execute(Object entity, EventType eventType, IUsuario usuario,
            Transaction trx, FacadeFactory facadeFactory)
            throws GenericException {

        // The cast assumes the event is registered for Caixa; any other entity type throws
        // ClassCastException here.
        Caixa caixa = (Caixa) entity;

        if (EventType.BEFORE_DELETE.equals(eventType)) {

            try {
                ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
                // deleta o primeiro caixa posterior da mesma organizacao
                Caixa c = new Caixa();
                c.setId_org(caixa.getId_org());
                // The probe filters on id_org, and the extra condition keeps only caixas dated
                // strictly after this one, so the deleted caixa and those sharing its date are
                // excluded. Example: deleting the caixa dated the 10th, with later ones on the
                // 12th and 15th, yields the 12th first.
                ArrayList al = om.findByOthersFields(c, (Base) usuario, " c.data > '" +
                        Util.dateFormat.format(caixa.getData()) + "' ",
                        " c.data ", Integer.valueOf(1));

                // An empty result means no later caixa exists, so only the accounts below are
                // removed.
                if (al.size() > 0) {
                    trx.delete((Caixa) al.get(0), usuario);
                }

                // deleta as contas do caixa
                CaixaConta cc = new CaixaConta();
                // The probe carries only idCaixa, so every account row of this caixa matches.
                cc.setIdCaixa(caixa.getIdCaixa());

                ArrayList<CaixaConta> al2 = om.findByOthersFields(cc, (Base) usuario);

                for (CaixaConta caixaConta : al2) {
                    trx.delete(caixaConta, usuario);
                }

            } catch (RemoteException e) {
                // The trace is printed and the cause is wrapped, so callers only handle
                // GenericException.
                e.printStackTrace();
                throw new GenericException(e);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }

        }


    }
}
