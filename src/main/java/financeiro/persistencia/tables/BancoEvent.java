/*
 * Rejects a bank whose numero is already used in the same organization. A probe Banco carrying
 * only id_org and numero is searched through ObjectManager, and any match raises a
 * GenericException that names the number.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class BancoEvent implements DAOEvent {

    public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
        Banco banco = (Banco) entity;

        Banco nb = new Banco();
        nb.setId_org(banco.getId_org());
        nb.setNumero(banco.getNumero());
        String where = " 1=1 ";

        // On update the bank's own row is excluded. For example, updating bank 7 gives the where
        // text " 1=1  and id_banco <> 7", so only other banks with that number count as
        // duplicates. On insert the text stays " 1=1 ".
        if (EventType.BEFORE_UPDATE.equals(eventType)) {
            where += " and id_banco <> " + banco.getIdBanco();
        }

        ArrayList al = new ArrayList();
        try {
            ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
            al = om.findByOthersFields(nb, (Usuario) usuario, where, "", null);

        }
        catch (RemoteException e1) {
            e1.printStackTrace();
            throw new GenericException(e1);
        }
        if (al.size() > 0) {
            throw new GenericException("Já existe um banco cadastrado com número " + banco.getNumero() + " para esta organização.");
        }
    }
}
