/*
 * Implements the stock and purchasing operations: recording stock movements, querying movements
 * and stock levels, approving and rejecting items of material and purchase requests, and receiving
 * purchased goods into a stock location. Every write method opens its own Transaction from
 * DataModulo and runs all its reads and writes on it. It commits at the end, or on any exception
 * rolls back and rethrows wrapped in GenericException, closing the connection in finally. Stock
 * levels live in ProdutoEstoque rows keyed by product and location, and changes to them go
 * together with inserting or deleting MovimentoEstoque rows. The approval and rejection methods
 * update the given items first, then reload all items of the request to derive its overall
 * situation.
 */
package financeiro.manager.impl.comprasestoque;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.comprasestoque.ComprasEstoqueManager;
import financeiro.persistencia.tables.comprasestoque.LocalEstoque;
import financeiro.persistencia.tables.comprasestoque.MovimentoEstoque;
import financeiro.persistencia.tables.comprasestoque.OrcamentoCompra;
import financeiro.persistencia.tables.comprasestoque.ProdutoEstoque;
import financeiro.persistencia.tables.comprasestoque.ProdutoOrcamento;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoCompra;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoMaterial;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoCompra;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoMaterial;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Uses the lookup helpers findByPrimaryKey, findByOthersFields and getGen inherited from
 * ObjectManagerImpl.
 */
public class ComprasEstoqueManagerImpl extends ObjectManagerImpl implements ComprasEstoqueManager 
{

	public ComprasEstoqueManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public MovimentoEstoque salvarMovimento(MovimentoEstoque movimento,Integer idProduto, Integer idLocalEstoque, Usuario usuario) throws GenericException,RemoteException
	{
		// The transaction is created outside the try so that catch and finally can roll it back
		// and close it.
		Transaction trxx = DataModulo.newTransaction();
		try 
		{
			trxx.startTransaction();

			ProdutoEstoque pe = new ProdutoEstoque();
			pe.setIdProduto(idProduto);
			pe.setIdLocalEstoque(idLocalEstoque);
			// Looks the stock row up by product and location; a null result and a result without
			// idProdutoEstoque both mean no row exists yet.
			pe = findByPrimaryKey(pe, usuario);
			
			// Any tipo other than ENTRADA is treated as an exit, so the stock row must already
			// exist and hold enough.
			if (movimento.getTipo().equals(MovimentoEstoque.ENTRADA))
			{
				if (pe != null && pe.getIdProdutoEstoque() != null)
				{
					// Existing row: the movement quantity is combined into the stored one with
					// FinanceiroUtil.soma. setDadosBasicos gets false on updates and true on
					// inserts throughout this class.
					pe.setQuantidade(FinanceiroUtil.soma(pe.getQuantidade(),movimento.getQuantidade(), 2));
					pe.setDadosBasicos(usuario, false);
					trxx.update(pe, usuario);
				}
				else
				{
					// No row yet: an entry creates one holding exactly the movement quantity, with
					// an id from getGen drawn on the same transaction.
					pe = new ProdutoEstoque();
					pe.setIdLocalEstoque(idLocalEstoque);
					pe.setIdProduto(idProduto);
					pe.setQuantidade(movimento.getQuantidade());
					pe.setIdProdutoEstoque(getGen(pe, trxx));
					pe.setDadosBasicos(usuario, true);
					trxx.insert(pe, usuario);
				}
			}		
			else
			{
				if (pe == null || pe.getIdProdutoEstoque() == null)
					throw new GenericException("Erro: Este produto não possui estoque");
				
				// The exit passes only when stock covers it. With 5 in stock and an exit of 7, 5
				// >= 7 is false, so the call fails before the stock row is written.
				if(!(pe.getQuantidade() >= movimento.getQuantidade()))
					throw new GenericException("Erro: A quantidade de saída do produto excede a quantidade em estoque");
				
				pe.setQuantidade(FinanceiroUtil.subtrai(pe.getQuantidade(),movimento.getQuantidade(), 2));
				pe.setDadosBasicos(usuario, false);
				trxx.update(pe, usuario);
			}
			
			// The movement is stamped with today's date, the user's employee id and the location,
			// and inserted after the stock write, so a failure in either one rolls both back.
			movimento.setIdProduto(pe.getIdProduto());
			movimento.setDataMovimento(DateUtil.getSQLDate());
			movimento.setIdFuncionario(usuario.getIdFuncionario());
			movimento.setIdLocalEstoque(idLocalEstoque);
			movimento.setDadosBasicos(usuario, true);
			movimento.setIdMovimentoEstoque(getGen(movimento, trxx));
			trxx.insert(movimento, usuario);
			
			trxx.commitTransaction();

		} catch (Exception e) {
			// Any failure, including the GenericException checks above, is rolled back and
			// rethrown wrapped in a new GenericException.
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				// Runs on success and on failure; a close error is itself raised as
				// GenericException.
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

		// Callers get the saved movement, with its generated id.
		return movimento;
	}
	
	@Override
	public ArrayList<MovimentoEstoque> findMovimentoEstoque(
			Date dataInicio, Date dataFim, Integer idProduto,
			Integer idFuncionario, Integer idSetor,
			String tipo, String origem, Integer idLocalEstoque,Usuario usuario) throws GenericException,RemoteException
	{
		if ((dataInicio == null && dataFim == null)
				&& idProduto == null && idFuncionario == null && idSetor == null
				&& Validate.isNullOrEmpty(tipo) && Validate.isNullOrEmpty(origem)
				&& idLocalEstoque == null)
			throw new GenericException("Informe algum parâmetro para consultar os movimentos de estoque");
		
		// Starting from 1 = 1 lets every condition below be appended with a leading and.
		String where = "1 = 1 ";
		
		// Both bounds are inclusive and are embedded as quoted literals from Date.toString, which
		// gives the yyyy-mm-dd form.
		if (dataInicio != null || dataFim != null)
		{
			if (dataInicio != null)
				where += " and me.data_movimento >= '"+ dataInicio +"' ";
				
			if (dataFim != null)
				where += " and me.data_movimento <= '"+ dataFim +"' ";
		}
		
		// The aliases me, pro, f, s and le must be defined by the query that findByOthersFields
		// builds for MovimentoEstoque.
		if (idProduto != null)
			where += " and pro.id_produto = "+ idProduto;
		
		if (idFuncionario != null)
			where += " and f.id_funcionario = " + idFuncionario;
		
		if (idSetor != null)
			where += " and s.id_setor = " + idSetor;

		// aspas simples duplicadas para o literal SQL
		if (tipo != null && !tipo.equals("TODOS"))
			where += " and me.tipo = '" + tipo.replace("'", "''")+"'";
		
		if (origem != null && !origem.equals("TODOS"))
			where += " and me.origem = '" + origem.replace("'", "''")+"'";

		if (idLocalEstoque!= null)
			where += " and le.id_local_estoque = " + idLocalEstoque;
		
		// Sorted by movement id descending, so the highest id comes first.
		ArrayList<MovimentoEstoque> movimentos = (ArrayList<MovimentoEstoque>)
				findByOthersFields(new MovimentoEstoque(), usuario, where,"me.id_movimento_estoque desc",null);
		
		return movimentos;
	}

	@Override
	public ArrayList<ProdutoEstoque> findProdutoEstoque(String produto,
			Integer idCategoriaProduto, Integer idLocalEstoque,
			Integer quantidadeMinima, Integer quantidadeMaxima, Usuario usuario) throws GenericException,RemoteException
	{
		// Unlike findMovimentoEstoque, no filter is required; with all arguments null, every stock
		// row is returned.
		String where = " 1=1 ";
		
		// Case-insensitive substring match on the product name, with single quotes doubled as in
		// findMovimentoEstoque.
		if (produto != null)
			where += " and upper(p.nome) like upper('%"+produto.replace("'", "''")+"%')";
		
		if (idCategoriaProduto != null)
			where += " and cp.id_categoria_produto = " + idCategoriaProduto;
		
		if (idLocalEstoque != null)
			where += " and pe.id_local_estoque = " + idLocalEstoque;
		
		// Both quantity arguments act as flags: only the value 1 adds a condition, and any other
		// value is ignored. A value of 1 here keeps rows at or below the product's minimum, for
		// example a minimum of 10 with 8 in stock.
		if (quantidadeMinima != null && quantidadeMinima.equals(1))
			where += " and p.quantidade_minima >= pe.quantidade ";
		
		// A value of 1 here keeps rows whose stock is at or above the product's maximum.
		if (quantidadeMaxima != null && quantidadeMaxima.equals(1))
			where += " and p.quantidade_maxima <= pe.quantidade ";

		ArrayList<ProdutoEstoque> produtos = findByOthersFields(new ProdutoEstoque(),usuario,where,null,null);

		return produtos;
	}
	
	@Override
	public SolicitacaoMaterial aprovarProdutosSolicitacaoMaterial(SolicitacaoMaterial solicitacao, ArrayList<ProdutoSolicitacaoMaterial> produtos,Usuario usuario) throws GenericException,RemoteException
	{
		Transaction trxx = DataModulo.newTransaction();
		try 
		{
			trxx.startTransaction();
			
			// Items are handled in list order inside one transaction, so a failure on any item
			// undoes the approvals and stock exits already made for earlier items.
			for (ProdutoSolicitacaoMaterial prod : produtos) 
			{
				// Already approved items are skipped so their stock is not taken out a second
				// time.
				if(prod.getSituacao().equals(ProdutoSolicitacaoMaterial.APROVADO))
					continue;
				
				prod.setSituacao(ProdutoSolicitacaoMaterial.APROVADO);
				prod.setDadosBasicos(usuario, false);
				trxx.update(prod, usuario);
				
				ProdutoEstoque pe = new ProdutoEstoque();
				pe.setIdProdutoEstoque(prod.getIdProdutoEstoque());
				// The stock row is read on the open transaction, so the read includes writes made
				// earlier in this loop.
				pe = findByPrimaryKey(pe,trxx,usuario);
				
				if(pe != null && pe.getIdProdutoEstoque() != null && pe.getQuantidade() != null)
				{
					// This check comes after the item update, but any throw here rolls that update
					// back.
					if(prod.getQuantidade() <= 0)
						throw new GenericException("A quantidade do produto da solicitação precisa ser maior que 0");
					// Stock must cover the whole requested quantity. With 10 in stock and 4
					// requested, an exit of 4 is recorded and the row is reduced via
					// FinanceiroUtil.subtrai; a request for 12 fails.
					if(pe.getQuantidade() >= prod.getQuantidade())
					{
						MovimentoEstoque mov = new MovimentoEstoque();
						mov.setIdMovimentoEstoque(getGen(mov, trxx));
						mov.setTipo(MovimentoEstoque.SAIDA);
						mov.setDataMovimento(DateUtil.getSQLDate());
						mov.setIdFuncionario(usuario.getIdFuncionario());
						mov.setOrigem(MovimentoEstoque.SOLICITACAO_MATERIAL);
						mov.setQuantidade(prod.getQuantidade());
						mov.setIdProduto(pe.getIdProduto());
						mov.setObservacao("Criado pela solicitação de MATERIAL cód: "+ solicitacao.getIdSolicitacaoMaterial());
						mov.setIdLocalEstoque(pe.getIdLocalEstoque());
						// This link lets rejeitarProdutosSolicitacaoMaterial find the movement
						// again by request id and product.
						mov.setIdSolicitacaoMaterial(solicitacao.getIdSolicitacaoMaterial());
						mov.setDadosBasicos(usuario, true);
						trxx.insert(mov, usuario);

						pe.setQuantidade(FinanceiroUtil.subtrai(pe.getQuantidade(), prod.getQuantidade(), 2));
						pe.setDadosBasicos(usuario, false);
						trxx.update(pe, usuario);
					}
					else
						throw new GenericException("O Produto solicitado não possui estoque suficiente. \n Quantidade disponível: "+pe.getQuantidade()+" \n Para que sua demanda seja atendida gere uma solicitação de compra.");
				}
				else
					throw new GenericException("Produto não encontrado em estoque");

			}
			
			// The overall situation counts every item of the request, not only those passed in.
			// The request id comes from the first item, so an empty list fails here and is rolled
			// back.
			ProdutoSolicitacaoMaterial pr = new ProdutoSolicitacaoMaterial();
			pr.setIdSolicitacaoMaterial(produtos.get(0).getIdSolicitacaoMaterial());
			boolean isAprovado = true;
			ArrayList<ProdutoSolicitacaoMaterial> prodsTotal = findByOthersFields(pr, trxx, usuario);
			for (ProdutoSolicitacaoMaterial prod : prodsTotal) 
			{
				if(!prod.getSituacao().equals(ProdutoSolicitacaoMaterial.APROVADO))
					isAprovado = false;
			}
			
			// For example, three items with two approved and one in another state give
			// APROVADA_PARCIALMENTE.
			if(isAprovado)
				solicitacao.setSituacao(SolicitacaoMaterial.APROVADA);
			else
				solicitacao.setSituacao(SolicitacaoMaterial.APROVADA_PARCIALMENTE);
			
			solicitacao.setDadosBasicos(usuario, false);
			trxx.update(solicitacao, usuario);
			
			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return solicitacao;
	}

	@Override
	public SolicitacaoMaterial rejeitarProdutosSolicitacaoMaterial(SolicitacaoMaterial solicitacao, ArrayList<ProdutoSolicitacaoMaterial> produtos,Usuario usuario) throws GenericException,RemoteException
	{
		Transaction trxx = DataModulo.newTransaction();
		try 
		{
			trxx.startTransaction();
			
			for (ProdutoSolicitacaoMaterial prod : produtos) 
			{
				// Already rejected items are skipped, so stock is returned at most once.
				if(prod.getSituacao().equals(ProdutoSolicitacaoMaterial.REJEITADO))
					continue;
				
				// Reversing an approval: the stock taken out by aprovarProdutosSolicitacaoMaterial
				// is added back and its exit movement is deleted.
				if(prod.getSituacao().equals(ProdutoSolicitacaoMaterial.APROVADO))
				{
					MovimentoEstoque mov = new MovimentoEstoque();
					mov.setIdSolicitacaoMaterial(solicitacao.getIdSolicitacaoMaterial());
					mov.setIdProduto(prod.get_idProduto());
					// If no movement is found, the stock is still restored but nothing is deleted.
					mov = findByPrimaryKey(mov,trxx,usuario);
					
					ProdutoEstoque pe = new ProdutoEstoque();
					pe.setIdProdutoEstoque(prod.getIdProdutoEstoque());
					pe = findByPrimaryKey(pe,trxx,usuario);
					
					// If the stock row is missing, the quantity is not restored, though the item
					// is still rejected.
					if(pe != null && pe.getIdProdutoEstoque() != null)
					{
						pe.setQuantidade(FinanceiroUtil.soma(pe.getQuantidade(),prod.getQuantidade(), 2));
						pe.setDadosBasicos(usuario, false);
						trxx.update(pe, usuario);
					}
						
					if(mov != null && mov.getIdMovimentoEstoque() != null)
						trxx.delete(mov, usuario);
				}
				
				prod.setSituacao(ProdutoSolicitacaoMaterial.REJEITADO);
				prod.setDadosBasicos(usuario, false);
				trxx.update(prod, usuario);
			}
			
			ProdutoSolicitacaoMaterial pr = new ProdutoSolicitacaoMaterial();
			pr.setIdSolicitacaoMaterial(produtos.get(0).getIdSolicitacaoMaterial());
			boolean isRejeitado = true;
			ArrayList<ProdutoSolicitacaoMaterial> prodsTotal = findByOthersFields(pr, trxx, usuario);
			// Any approved item makes the request APROVADA_PARCIALMENTE, and only all-rejected
			// items make it REJEITADA. If no item is approved but some are in other states, the
			// situation stays as it was and is still written.
			for (ProdutoSolicitacaoMaterial prod : prodsTotal) 
			{
				if(!prod.getSituacao().equals(ProdutoSolicitacaoMaterial.REJEITADO))
					isRejeitado = false;
				if(prod.getSituacao().equals(ProdutoSolicitacaoMaterial.APROVADO))
				{
					solicitacao.setSituacao(SolicitacaoMaterial.APROVADA_PARCIALMENTE);
					solicitacao.setDadosBasicos(usuario, false);
				}
			}
			
			if(isRejeitado)
			{
				solicitacao.setSituacao(SolicitacaoMaterial.REJEITADA);
				solicitacao.setDadosBasicos(usuario, false);
			}
			
			trxx.update(solicitacao, usuario);
			
			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return solicitacao;
	}	
	
	@Override
	public SolicitacaoCompra aprovarProdutosSolicitacaoCompra(SolicitacaoCompra solicitacao, ArrayList<ProdutoSolicitacaoCompra> produtos,Usuario usuario) throws GenericException,RemoteException
	{
		Transaction trxx = DataModulo.newTransaction();
		try 
		{
			trxx.startTransaction();
			
			// No stock moves here: purchase items only change situation, and stock is added later
			// by receberProdutos.
			for (ProdutoSolicitacaoCompra prod : produtos) 
			{
				// This check runs before the skip, so even an already approved item with a
				// quantity of 0 or less fails the whole call.
				if(prod.getQuantidade() <= 0)
					throw new GenericException("A quantidade do produto da solicitação precisa ser maior que 0");
				if(prod.getSituacao().equals(ProdutoSolicitacaoCompra.APROVADO))
					continue;
				
				prod.setSituacao(ProdutoSolicitacaoCompra.APROVADO);
				prod.setDadosBasicos(usuario, false);
				trxx.update(prod, usuario);
			}
			
			// As in the material flow, the request situation comes from all of its items, found
			// through the first item's request id.
			ProdutoSolicitacaoCompra pr = new ProdutoSolicitacaoCompra();
			pr.setIdSolicitacaoCompra(produtos.get(0).getIdSolicitacaoCompra());
			boolean isAprovado = true;
			ArrayList<ProdutoSolicitacaoCompra> prodsTotal = findByOthersFields(pr, trxx, usuario);
			for (ProdutoSolicitacaoCompra prod : prodsTotal) 
			{
				if(!prod.getSituacao().equals(ProdutoSolicitacaoCompra.APROVADO))
					isAprovado = false;
			}
			
			if(isAprovado)
				solicitacao.setSituacao(SolicitacaoCompra.APROVADA);
			else
				solicitacao.setSituacao(SolicitacaoCompra.APROVADA_PARCIALMENTE);
			
			solicitacao.setDadosBasicos(usuario, false);
			trxx.update(solicitacao, usuario);
			
			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return solicitacao;
	}

	@Override
	public SolicitacaoCompra rejeitarProdutosSolicitacaoCompra(SolicitacaoCompra solicitacao, ArrayList<ProdutoSolicitacaoCompra> produtos,Usuario usuario) throws GenericException,RemoteException
	{
		Transaction trxx = DataModulo.newTransaction();
		try 
		{
			trxx.startTransaction();
			
			// Unlike the material flow, rejecting a purchase item touches no stock, even if the
			// item was approved.
			for (ProdutoSolicitacaoCompra prod : produtos) 
			{
				if(prod.getSituacao().equals(ProdutoSolicitacaoCompra.REJEITADO))
					continue;
				
				prod.setSituacao(ProdutoSolicitacaoMaterial.REJEITADO);
				prod.setDadosBasicos(usuario, false);
				trxx.update(prod, usuario);
			}
			
			ProdutoSolicitacaoCompra pr = new ProdutoSolicitacaoCompra();
			pr.setIdSolicitacaoCompra(produtos.get(0).getIdSolicitacaoCompra());
			boolean isRejeitado = true;
			ArrayList<ProdutoSolicitacaoCompra> prodsTotal = findByOthersFields(pr, trxx, usuario);
			// The outcome rules match rejeitarProdutosSolicitacaoMaterial: any approved item gives
			// APROVADA_PARCIALMENTE, and all rejected gives REJEITADA.
			for (ProdutoSolicitacaoCompra prod : prodsTotal) 
			{
				if(!prod.getSituacao().equals(ProdutoSolicitacaoCompra.REJEITADO))
					isRejeitado = false;
				if(prod.getSituacao().equals(ProdutoSolicitacaoCompra.APROVADO))
				{
					solicitacao.setSituacao(SolicitacaoCompra.APROVADA_PARCIALMENTE);
					solicitacao.setDadosBasicos(usuario, false);
				}
			}
			
			if(isRejeitado)
			{
				solicitacao.setSituacao(SolicitacaoCompra.REJEITADA);
				solicitacao.setDadosBasicos(usuario, false);
			}
			
			trxx.update(solicitacao, usuario);
			
			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return solicitacao;
	}

	@Override
	public SolicitacaoCompra receberProdutos(SolicitacaoCompra solicitacao, LocalEstoque le,Usuario usuario) throws GenericException,RemoteException
	{
		Transaction trxx = DataModulo.newTransaction();
		try 
		{
			trxx.startTransaction();

			// Only budgets of this request with situation APROVADO count; without one, nothing is
			// received.
			OrcamentoCompra orcamento = new OrcamentoCompra();
			orcamento.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra());
			orcamento.setSituacao(OrcamentoCompra.APROVADO);
			ArrayList<OrcamentoCompra> orcamentos= new ArrayList<OrcamentoCompra>();
			orcamentos = (ArrayList<OrcamentoCompra>) findByOthersFields(orcamento, trxx, usuario);
			
			if(orcamentos.isEmpty())
				throw new GenericException("Esta solicitação de compra não possui nenhum orçamento APROVADO para que seus produtos sejam recebidos");
			
			ProdutoOrcamento po = new ProdutoOrcamento();
			// If several approved budgets exist, only the first one returned is used.
			po.setIdOrcamentoCompra(orcamentos.get(0).getIdOrcamentoCompra());
			po.setIsEstoque(1);
			// Only budget items with isEstoque set to 1 and a valor_total above zero add stock.
			ArrayList<ProdutoOrcamento> pos = (ArrayList<ProdutoOrcamento>) findByOthersFields(po, trxx, usuario,"  po.valor_total > 0 ",null,null);
			// Each item gets an entry movement into the chosen location. It then raises the
			// existing stock row for that product and location, or creates a row holding the
			// item's quantity.
			for (ProdutoOrcamento p : pos) {
				MovimentoEstoque mov = new MovimentoEstoque();
				mov.setIdMovimentoEstoque(getGen(mov, trxx));
				mov.setTipo(MovimentoEstoque.ENTRADA);
				mov.setDataMovimento(DateUtil.getSQLDate());
				mov.setIdFuncionario(usuario.getIdFuncionario());
				mov.setOrigem(MovimentoEstoque.SOLICITACAO_COMPRA);
				mov.setQuantidade(p.getQuantidade());
				mov.setIdProduto(p.getIdProduto());
				mov.setObservacao("Criado pela solicitação de COMPRA cód: "+ solicitacao.getIdSolicitacaoCompra());
				mov.setIdLocalEstoque(le.getIdLocalEstoque());
				mov.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra());
				mov.setDadosBasicos(usuario, true);
				trxx.insert(mov, usuario);

				ProdutoEstoque pe = new ProdutoEstoque();
				pe.setIdProduto(p.getIdProduto());
				pe.setIdLocalEstoque(le.getIdLocalEstoque());
				pe = findByPrimaryKey(pe, trxx, usuario);
				
				if(pe != null && pe.getIdProdutoEstoque() != null)
				{
					pe.setQuantidade(FinanceiroUtil.soma(pe.getQuantidade(),p.getQuantidade(), 2));
					pe.setDadosBasicos(usuario, false);
					trxx.update(pe, usuario);
				}
				else
				{
					pe = new ProdutoEstoque();
					pe.setIdProdutoEstoque(getGen(pe, trxx));
					pe.setIdProduto(p.getIdProduto());
					pe.setIdLocalEstoque(le.getIdLocalEstoque());
					pe.setQuantidade(p.getQuantidade());
					pe.setDadosBasicos(usuario, true);
					trxx.insert(pe, usuario);
				}
			}
			
			// Marks the request as received through situacaoRecebimento, leaving its approval
			// situation unchanged.
			solicitacao.setSituacaoRecebimento(SolicitacaoCompra.RECEBIDO);
			solicitacao.setDadosBasicos(usuario, false);
			trxx.update(solicitacao, usuario);
			
			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return solicitacao;
	}

}
