/*
 * Declares the remote operations on purchases: saving a purchase with its items, cost-centre
 * splits and installments, loading one by id, listing its Transacao rows, and cancelling it with a
 * reason. Each method takes the Usuario and declares GenericException and RemoteException. Only
 * the two writes, salvarCompra and cancelarCompra, take a Transaction.
 */
package financeiro.manager.compras;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.compras.CompraManagerImpl;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.compras.Compra;
import financeiro.persistencia.tables.compras.CompraCentroCusto;
import financeiro.persistencia.tables.compras.CompraItem;
import financeiro.persistencia.tables.compras.CompraParcela;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation names CompraManagerImpl, which is imported here as the implementation class.
 */
@RMI(CompraManagerImpl.class)
public interface CompraManager
    extends ObjectManager
{
    /**
     * The parameters are positional, and several share a type: two java.sql.Date values, and
     * Integer for both idFornecedor and numeroParcelas. The compiler will not catch dataCompra
     * swapped with primeiroVencimento. The caller supplies the Transaction, as it does for
     * cancelarCompra.
     */
    public Compra salvarCompra (final Integer idFornecedor, 
                                final java.sql.Date dataCompra, 
                                final String notaFiscal, 
                                final Double valorCompra, 
                                final java.sql.Date primeiroVencimento, 
                                final Integer numeroParcelas, 
                                final ArrayList<CompraItem> itensCompra, 
                                final ArrayList<CompraCentroCusto> centrosCusto, 
                                final ArrayList<CompraParcela> parcelas, 
                                final Usuario usuario, 
                                final Transaction trx)
        throws GenericException, RemoteException;

    /**
     * The reads, findCompra and findTransacoesCompra, take no Transaction, unlike salvarCompra and
     * cancelarCompra.
     */
    public Compra findCompra (final Integer idCompra, final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * Transacao here is the financeiro table type, distinct from the swa.persistency Transaction
     * that the write methods take.
     */
    public ArrayList<Transacao> findTransacoesCompra (final Integer idCompra, final Usuario usuario)
        throws GenericException, 
               RemoteException;
    
    /**
     * The cancellation reason is a free String. The updated Compra is returned to the caller.
     */
    public Compra cancelarCompra (final Integer idCompra, final String motivo, final Usuario usuario, Transaction trx)
        throws GenericException, 
               RemoteException;
}
