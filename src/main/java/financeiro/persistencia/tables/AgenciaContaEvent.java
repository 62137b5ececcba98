/*
 * Guards account changes before they are persisted. Any insert, update or delete of an account
 * whose consolidado is 1 is rejected. On update, setting an account to INATIVO first asks
 * ConsolidacaoFinanceiraManager for a non-cancelled cheque tied to the account and refuses if one
 * exists; otherwise it stamps dataInativacao with the current time. Any other status clears that
 * date.
 */
package financeiro.persistencia.tables;

import base.util.validate.Validate;

import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;

import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManagerServerCache;

public class AgenciaContaEvent implements DAOEvent {

    @SuppressWarnings("deprecation")
    public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
        AgenciaConta ac = (AgenciaConta) entity;
        // The check reads the incoming entity, not the stored row. An update that carries
        // consolidado 0 therefore passes, even for a row stored as 1.
        if (ac.getConsolidado() != null && ac.getConsolidado() == 1) {
            throw new GenericException("Não é permitido alterar uma Conta/Caixa Consolidado");
        }

        if (EventType.BEFORE_UPDATE.equals(eventType)) {

            if (AgenciaConta.INATIVO.equals(ac.getStatus())) {
                try {
                    ConsolidacaoFinanceiraManager cfm = ObjectManagerServerCache
                            .getInstance()
                            .newInstance(ConsolidacaoFinanceiraManager.class);

                    // The probe Cheque carries only the account id. The extra where text drops
                    // cheques whose situacao is CANCELADO, so only live cheques block the
                    // inactivation.
                    Cheque ch = new Cheque();
                    ch.setIdAgenciaConta(ac.getIdAgenciaConta());

                    ArrayList<Cheque> cheques = cfm.findByOthersFields(ch, (Base) usuario, " ch.situacao <> 'CANCELADO' ", null, 1);

                    if (Validate.isNotEmpty(cheques)) {
                        GenericException ge = new GenericException("Esta Conta possui Cheques e não pode ser inativada." +
                                "\nTransfira todos os cheques para uma outra Conta primeiro para depois inativá-la.");
                        // The refused account is attached to the exception, so whoever catches it
                        // also receives the entity.
                        ge.setObjetoAnexo(ac);
                        throw ge;
                    }
                    ac.setDataInativacao(DateUtil.getTimestamp());
                } catch (GenericException ge) {
                    throw ge;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GenericException(e);
                }

            } else {
                try {
                    ac.setDataInativacao(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GenericException(e);
                }

            }
        }
    }

}
