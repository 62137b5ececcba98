/*
 * Declares the remote operations that compute TransacaoResumoInadimplente data, either for one
 * transaction id or for a batch of Transacao objects. Every method requires a swa.persistency
 * Transaction and declares RemoteException and GenericException.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.impl.TransacaoResumoInadimplenteManagerImpl;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The RMI annotation is given TransacaoResumoInadimplenteManagerImpl.class as its argument.
 */
@RMI(TransacaoResumoInadimplenteManagerImpl.class)
public interface TransacaoResumoInadimplenteManager extends ObjectManager
{
    /**
     * Single-transaction form that works by id and takes a ConfiguracaoGratuidades object, which
     * neither batch form accepts.
     */
    public void calculaTransacaoResumoInadimplente(Integer idTransacao, ConfiguracaoGratuidades configuracaoGratuidades,
                                                   Usuario usuario, Transaction transaction)
            throws RemoteException, GenericException;

    /**
     * Batch form without the isProcessarParcelasAVencer and validarConfigGratuidades flags that the overload below requires.
     */
    public void calculaTransacaoResumoInadimplenteLote(List<Transacao> transacoes, Usuario usuario, Transaction transaction)
            throws RemoteException, GenericException;

    /**
     * Batch form whose two primitive flags must always be supplied explicitly.
     */
    public void calculaTransacaoResumoInadimplenteLote(List<Transacao> transacoes, boolean isProcessarParcelasAVencer, boolean validarConfigGratuidades,
                                                       Usuario usuario, Transaction transaction)
            throws RemoteException, GenericException;
}
