/*
 * Declares the remote operations on TransacaoRecebimento records: finding them by transaction,
 * receiving boletos in bulk, searching payments, totalling received amounts, and updating encargo
 * or desconto values. Every method declares RemoteException and GenericException. Date here means
 * java.sql.Date, because that is the class imported.
 */
package financeiro.manager;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.TransacaoRecebimentoManagerImpl;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The RMI annotation is given TransacaoRecebimentoManagerImpl.class as its argument.
 */
@RMI(TransacaoRecebimentoManagerImpl.class)
public interface TransacaoRecebimentoManager extends ObjectManager
{
    public ArrayList<TransacaoRecebimento> findByTransacao(Integer idTransacao, Usuario usuario)
            throws RemoteException, GenericException;

    /**
     * boletos is a raw ArrayList, so its element type is not checked at compile time. The overload
     * below adds a BoletoArquivo argument.
     */
    public void receberBoletos(ArrayList boletos, MetodoRecebimento metodoRecebimento,
                               String tratamentoSobra, Usuario usuarioLogado)
            throws GenericException, RemoteException;

    public void receberBoletos(ArrayList boletos, MetodoRecebimento metodoRecebimento,
                               String tratamentoSobra, Usuario usuarioLogado, BoletoArquivo boletoArquivoArgumento)
            throws GenericException, RemoteException;

    /**
     * The Perfil parameter is named pagador. Filtering also takes a free-form String where, with
     * no type constraint on its content.
     */
    public ArrayList<TransacaoRecebimento> buscarPagamentos(Perfil pagador, Transacao transacao, boolean somenteEmAberto,
                                                            Date dataVencimentoInicio, Date dataVencimentoFim, String periodoLetivo, String where, Usuario usuario)
            throws GenericException, RemoteException;

    /**
     * The boleto ids arrive as one String, and the signature does not show their format.
     */
    public Double valorTotalRecebidoJacad(String idsBoleto, Usuario usuario) throws GenericException, RemoteException;

    /**
     * This method and updateValorDesconto share one shape: a recebimento id, a boxed Double value,
     * and a Usuario.
     */
    public void updateValorEncargo(Integer idTransacaoRecebimento, Double valor, Usuario usuario) throws GenericException, RemoteException;

    public void updateValorDesconto(Integer idTransacaoRecebimento, Double valor, Usuario usuario) throws GenericException, RemoteException; 
}
