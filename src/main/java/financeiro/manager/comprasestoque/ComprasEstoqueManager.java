/*
 * Declares the remote operations for stock. It records a MovimentoEstoque and searches movements
 * and stocked products by optional filters. It also approves or rejects chosen products of
 * material requests and purchase requests, and receives a purchase request's products into a stock
 * location. Each approve/reject pair has identical parameter types. Every method takes the Usuario
 * and declares GenericException and RemoteException.
 */
package financeiro.manager.comprasestoque;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.comprasestoque.ComprasEstoqueManagerImpl;
import financeiro.persistencia.tables.comprasestoque.LocalEstoque;
import financeiro.persistencia.tables.comprasestoque.MovimentoEstoque;
import financeiro.persistencia.tables.comprasestoque.ProdutoEstoque;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoCompra;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoMaterial;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoCompra;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoMaterial;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation names ComprasEstoqueManagerImpl, which is imported here as the implementation
 * class.
 */
@RMI(ComprasEstoqueManagerImpl.class)
public interface ComprasEstoqueManager
    extends ObjectManager
{
    /**
     * The movement comes as an object, but its product and location come as separate ids.
     * idProduto and idLocalEstoque are adjacent Integers, so swapping them still compiles. The
     * saved MovimentoEstoque is returned.
     */
    public MovimentoEstoque salvarMovimento (final MovimentoEstoque movimento,
                                             final Integer idProduto, 
                                             final Integer idLocalEstoque,
                                             final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * Every filter is a boxed type or a String, so each may be null. idProduto, idFuncionario,
     * idSetor and idLocalEstoque are all Integer, and tipo and origem are both String.
     * Their order is not checked by the compiler.
     */
    public ArrayList<MovimentoEstoque> findMovimentoEstoque (final Date inicio, 
                                                             final Date fim, 
                                                             final Integer idProduto, 
                                                             final Integer idFuncionario, 
                                                             final Integer idSetor, 
                                                             final String tipo, 
                                                             final String origem, 
                                                             final Integer idLocalEstoque, 
                                                             final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This has the same filter style as findMovimentoEstoque: four adjacent Integer filters whose
     * order only the position defines.
     */
    public ArrayList<ProdutoEstoque> findProdutoEstoque (final String produto, 
                                                         final Integer idCategoriaProduto, 
                                                         final Integer idLocalEstoque, 
                                                         final Integer quantidadeMinima, 
                                                         final Integer quantidadeMaxima, 
                                                         final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This takes the request and a list of its ProdutoSolicitacaoMaterial entries, and returns the
     * SolicitacaoMaterial. rejeitarProdutosSolicitacaoMaterial has the same parameter types, so
     * calling the wrong one of the pair compiles.
     */
    public SolicitacaoMaterial aprovarProdutosSolicitacaoMaterial (final SolicitacaoMaterial solicitacao, 
                                                                   final ArrayList<ProdutoSolicitacaoMaterial> produtos, 
                                                                   final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This is the rejecting half of the material pair, with the same argument list as
     * aprovarProdutosSolicitacaoMaterial.
     */
    public SolicitacaoMaterial rejeitarProdutosSolicitacaoMaterial (final SolicitacaoMaterial solicitacao, 
                                                                    final ArrayList<ProdutoSolicitacaoMaterial> produtos, 
                                                                    final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This is the purchase-request counterpart of the material approval. The request and list
     * element types differ from the material pair, so the compiler keeps the two pairs apart.
     */
    public SolicitacaoCompra aprovarProdutosSolicitacaoCompra (final SolicitacaoCompra solicitacao, 
                                                               final ArrayList<ProdutoSolicitacaoCompra> produtos, 
                                                               final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * This is the rejecting half of the purchase pair, with the same argument list as
     * aprovarProdutosSolicitacaoCompra.
     */
    public SolicitacaoCompra rejeitarProdutosSolicitacaoCompra (final SolicitacaoCompra solicitacao, 
                                                                final ArrayList<ProdutoSolicitacaoCompra> produtos, 
                                                                final Usuario usuario)
        throws GenericException, 
               RemoteException;

    /**
     * Unlike salvarMovimento, which takes an Integer location id, this takes the whole
     * LocalEstoque. It takes no product list, only the request itself.
     */
    public SolicitacaoCompra receberProdutos (final SolicitacaoCompra solicitacao, 
                                              final LocalEstoque localEstoque, 
                                              final Usuario usuario)
        throws GenericException, 
               RemoteException;
}
