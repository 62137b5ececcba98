/*
 * Guards the deletion of a guia-pagto funcionario record. On BEFORE_DELETE, when the record's id
 * is set, it loads that record's GuiaPagtoItem rows through the cached ObjectManager and refuses
 * the delete if any item has a positive valor. Otherwise it deletes each item and then the
 * matching tb_guia_pagto_centro_custo rows, all through the caller's Transaction.
 */
package financeiro.persistencia.tables.guia.pagamento;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class GuiaPagtoFuncionarioEvent implements DAOEvent
{

	public void execute(Object entity, EventType eventType, IUsuario usuario,
			Transaction trx, FacadeFactory facadeFactory)
			throws GenericException
	{

		// The cast runs before the event type is checked, so an entity that is not a
		// GuiaPagtoFuncionario throws ClassCastException whatever the event.
		GuiaPagtoFuncionario fun = ((GuiaPagtoFuncionario)entity);
        if(EventType.BEFORE_DELETE.equals(eventType) &&
        		fun.getIdGuiaPagtoFuncionario() != null){
        	try{
        		ObjectManager om = ObjectManagerServerCache.getInstance().getInstance( ObjectManager.class );
        		GuiaPagtoItem item = new GuiaPagtoItem();
        		item.setIdGuiaPagtoFuncionario( fun.getIdGuiaPagtoFuncionario());
        		// Only idGuiaPagtoFuncionario is set on the example item handed to the lookup.
        		ArrayList<GuiaPagtoItem> itens = om.findByOthersFields( item, trx, ( Base ) usuario );
        		for (GuiaPagtoItem it : itens) {
                    // A null, zero or negative valor lets the item be deleted, so null and 0.0 are
                    // removed while 12.5 throws. Items earlier in the list have already been
                    // passed to trx.delete when that exception is raised.
                    if(it.getValor() != null
                            && it.getValor() > 0.00D){
                        throw new GenericException("Não foi possivel remover o funcionario "
                                + fun.get_nome() + ", pois ele possui\nvalores lançados para os itens da guia de pagto");
                    }else{
                        trx.delete(it, usuario);
                    }
                }

                //remover centros de custo
                trx.execute(" delete from tb_guia_pagto_centro_custo where id_guia_pagto_funcionario = " + fun.getIdGuiaPagtoFuncionario());
        	}
        	catch (RemoteException e1)
			{
				// Both checked failures are rethrown as GenericException so execute keeps its
				// declared signature.
				e1.printStackTrace();
				throw new GenericException(e1);
			}
        	catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
        }
		
	}

}
