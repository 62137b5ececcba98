package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Insert;
import swa.persistency.engine.InsertOrUpdate;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager
{
	public Transacao salvarTransacao3(Transacao transacao, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, Usuario usuario, Transaction transaction) throws GenericException, RemoteException, SQLException
	{
		// With a caller's transaction, this method neither commits, rolls back nor closes it. The
		// caller owns it.
		if(transaction != null)
		{
			salvarTransacao3(transacao, transaction, encargos, descontos, usuario);
			return transacao;
		}
		
		// Without a caller's transaction, this method opens its own. Any exception rolls it back
		// and is rethrown as GenericException, and the connection is always closed.
		Transaction trx = DataModulo.newTransaction();			
		try
		{
			trx.startTransaction();
			salvarTransacao3(transacao, trx, encargos, descontos, usuario);
			trx.commitTransaction();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			try{trx.rollbackTransaction();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try{trx.rollbackTransaction();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
			
		}
		finally
		{
			// A close failure throws from finally, which replaces any exception already raised in
			// the catch blocks.
			try{trx.closeConnection();}catch (SQLException e){e.printStackTrace(); throw new GenericException(e);}
		}

		return transacao;
	}
	
	/**
	 * Same flow as salvarTransacao3, but cost-center percentages are recomputed from their values.
	 */
	public Transacao salvarTransacao4(Transacao transacao, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, Usuario usuario, Transaction transaction) throws GenericException, RemoteException, SQLException
	{
		if(transaction != null)
		{
			salvarTransacao4(transacao, transaction, encargos, descontos, usuario);
			return transacao;
		}
		
		Transaction trx = DataModulo.newTransaction();			
		try
		{
			trx.startTransaction();
			salvarTransacao4(transacao, trx, encargos, descontos, usuario);
			trx.commitTransaction();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			try{trx.rollbackTransaction();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try{trx.rollbackTransaction();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
			
		}
		finally
		{
			try{trx.closeConnection();}catch (SQLException e){e.printStackTrace(); throw new GenericException(e);}
		}

		return transacao;
	}
	
	
	/**
	 * A null or empty list is returned unchanged without opening a connection. Otherwise all
	 * transactions share one database transaction, so one failure rolls back every one of them.
	 */
	public ArrayList<Transacao> salvarTransacoes3(ArrayList<Transacao> transacoes, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, Usuario usuario) throws GenericException, RemoteException
	{
		if(transacoes == null || transacoes.size() == 0)
		{
			return transacoes;
		}
				
		Transaction trx = DataModulo.newTransaction();			
		try
		{
			trx.startTransaction();
			for (Transacao transacao : transacoes)
			{
				salvarTransacao3(transacao, trx, encargos, descontos, usuario);
			}
			trx.commitTransaction();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			try{trx.rollbackTransaction();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try{trx.rollbackTransaction();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
			
		}
		finally
		{
			try{trx.closeConnection();}catch (SQLException e){e.printStackTrace(); throw new GenericException(e);}
		}

		return transacoes;
	}

		
	/**
	 * The header id must be null for a new transaction and set for an existing one. Children with
	 * null ids are inserted, and the others are updated.
	 */
	private void salvarTransacao3(Transacao transacao, Transaction trx, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, Usuario usuario) throws GenericException, RemoteException, SQLException
	{
		// This has to be decided before the id is assigned, because the id is no longer null once
		// the new header gets one.
		boolean isInsert = transacao.getIdTransacao() == null;

		// A new header is inserted before its items, charges and discounts, so they already have
		// its id when they are written.
		if(isInsert)
		{
			transacao.setIdTransacao(getGen(new Transacao()));
			transacao.setDadosBasicos(usuario, true);
			trx.insert(transacao, usuario);
		}
		// A null item, charge or discount list is treated as empty, so a header with no children
		// still saves.
		System.out.println("QTDE DE TRANSACAO_ITENS NA TRANSACAO: "+(transacao.getItens() != null ? transacao.getItens().size() : 0));
		salvarTransacaoItens( transacao.getIdTransacao() , (transacao.getItens() != null ? transacao.getItens() : new ArrayList<TransacaoItem>()), usuario, trx );
		salvarTransacaoEncargos( transacao.getIdTransacao(), (transacao.getEncargos() != null ? transacao.getEncargos() : new ArrayList<TransacaoEncargo>()) , usuario, trx);
		salvarTransacaoDescontos( transacao.getIdTransacao(), (transacao.getDescontos() != null ? transacao.getDescontos() : new ArrayList<TransacaoDesconto>()) , usuario, trx);
		
		// Automatic processing runs only after items, charges and discounts are written, and
		// inside the same transaction.
		if(isInsert)
		{
			// update sem alterar valores sobre a transação recém-inserida
			trx.execute("update tb_transacao set id_transacao = id_transacao where id_transacao = "+transacao.getIdTransacao());
			((MovimentacaoManager)ObjectManagerServerCache.getInstance().newInstance(MovimentacaoManager.class)).processarDadosTransacaoAutomatico(transacao.getIdTransacao(), trx, usuario);
		}
		else
		{
			// An existing header is updated last, after its children are saved.
			transacao.setDadosBasicos(usuario, false);
			trx.update(transacao, usuario);
		}
	}
	
	private void salvarTransacao4(Transacao transacao, Transaction trx, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, Usuario usuario) throws GenericException, RemoteException, SQLException
	{
		boolean isInsert = transacao.getIdTransacao() == null;

		if(isInsert)
		{
			transacao.setIdTransacao(getGen(new Transacao()));
			transacao.setDadosBasicos(usuario, true);
			trx.insert(transacao, usuario);
		}
		System.out.println("QTDE DE TRANSACAO_ITENS NA TRANSACAO: "+(transacao.getItens() != null ? transacao.getItens().size() : 0));
		salvarTransacaoItens2( transacao.getIdTransacao() , (transacao.getItens() != null ? transacao.getItens() : new ArrayList<TransacaoItem>()), usuario, trx );
		salvarTransacaoEncargos( transacao.getIdTransacao(), (transacao.getEncargos() != null ? transacao.getEncargos() : new ArrayList<TransacaoEncargo>()) , usuario, trx);
		salvarTransacaoDescontos( transacao.getIdTransacao(), (transacao.getDescontos() != null ? transacao.getDescontos() : new ArrayList<TransacaoDesconto>()) , usuario, trx);
		
		if(isInsert)
		{
			// update sem alterar valores sobre a transação recém-inserida
			trx.execute("update tb_transacao set id_transacao = id_transacao where id_transacao = "+transacao.getIdTransacao());
			((MovimentacaoManager)ObjectManagerServerCache.getInstance().newInstance(MovimentacaoManager.class)).processarDadosTransacaoAutomatico(transacao.getIdTransacao(), trx, usuario);
		}
		else
		{
			transacao.setDadosBasicos(usuario, false);
			trx.update(transacao, usuario);
		}
	}
	
	
	
	private void salvarTransacaoItens(Integer idTransacao, ArrayList<TransacaoItem> itens, Usuario usuario, Transaction trx ) throws GenericException, RemoteException, SQLException
	{
		ArrayList<ICentroCusto> centrosCustoInsert = new ArrayList<ICentroCusto>();
		ArrayList<ICentroCusto> centrosCustoUpdate = new ArrayList<ICentroCusto>();
		
		ArrayList<TransacaoItem> itensInsert  = new ArrayList<TransacaoItem>();
		ArrayList<TransacaoItem> itensUpdate  = new ArrayList<TransacaoItem>();

		for (TransacaoItem item : itens)
		{
			item.setIdTransacao(idTransacao);
			if(item.getIdTransacaoItem() == null)
			{
				// Item ids are generated here, before the bulk insert, because the cost-center
				// rows built below need them.
				item.setIdTransacaoItem(getGen(item,trx));
				item.setDadosBasicos(usuario, true);
				itensInsert.add(item);
			}
			else
			{
				item.setDadosBasicos(usuario, false);
				itensUpdate.add(item);
			}
			ArrayList<ICentroCusto> ccs = item.getCentrosCusto();
			for (ICentroCusto icc : ccs)
			{
				TransacaoCentroCusto tcc = new TransacaoCentroCusto();
				tcc.setIdTransacaoItem(item.getIdTransacaoItem());
				tcc.setIdCentroCusto(icc.idCentroCusto());
				// A missing percentual is stored as 0.
				tcc.setPercentual( icc.percentual() == null ? 0 : icc.percentual() );
				tcc.setValor(icc.valor());
				// Each cost center row is rebuilt with status ATIVO and creation data, even when
				// it goes through the update branch.
				tcc.setStatus("ATIVO");
				tcc.setDadosBasicos(usuario, true);
				
				if(icc.getIdTransacaoCentroCusto() == null)
				{
					tcc.setIdTransacaoCentroCusto(getGen(tcc,trx));
					centrosCustoInsert.add(tcc);
				}
				else 
				{
					// The existing cost-center id is kept, so InsertOrUpdate targets the current
					// row.
					tcc.setIdTransacaoCentroCusto(icc.getIdTransacaoCentroCusto());	
					centrosCustoUpdate.add(tcc);
				}
			}
		}
		
		// Items are written before cost centers. Rows to insert and rows that already have ids go
		// through separate bulk statements.
		if(itensInsert.size() > 0)
		{
			trx.bulkExecute(Insert.getMultipleInsert(itensInsert), TransacaoItem.class);
		}

		if(itensUpdate.size() > 0)
		{
			trx.bulkExecute(InsertOrUpdate.getInsertOrUpdate(itensUpdate), TransacaoItem.class);
		}

		if(centrosCustoInsert.size() > 0)
		{
			trx.bulkExecute(Insert.getMultipleInsert(centrosCustoInsert), TransacaoCentroCusto.class);
		}
		
		if(centrosCustoUpdate.size() > 0)
		{
			trx.bulkExecute(InsertOrUpdate.getInsertOrUpdate(centrosCustoUpdate), TransacaoCentroCusto.class);
		}
	}
	
	/**
	 * Same as salvarTransacaoItens, except that the input percentual is ignored and each cost
	 * center's percentage is recomputed from its share of the item's total value.
	 */
	private void salvarTransacaoItens2(Integer idTransacao, ArrayList<TransacaoItem> itens, Usuario usuario, Transaction trx ) throws GenericException, RemoteException, SQLException
	{
		ArrayList<ICentroCusto> centrosCustoInsert = new ArrayList<ICentroCusto>();
		ArrayList<ICentroCusto> centrosCustoUpdate = new ArrayList<ICentroCusto>();
		
		ArrayList<TransacaoItem> itensInsert  = new ArrayList<TransacaoItem>();
		ArrayList<TransacaoItem> itensUpdate  = new ArrayList<TransacaoItem>();

		for (TransacaoItem item : itens)
		{
			item.setIdTransacao(idTransacao);
			if(item.getIdTransacaoItem() == null)
			{
				item.setIdTransacaoItem(getGen(item,trx));
				item.setDadosBasicos(usuario, true);
				itensInsert.add(item);
			}
			else
			{
				item.setDadosBasicos(usuario, false);
				itensUpdate.add(item);
			}
			ArrayList<ICentroCusto> ccs = item.getCentrosCusto();
			
			// These totals are declared inside the loop, so each item's cost centers are split on
			// their own.
			Double soma = 0.0;
			Double somaPercentual = 0.0;
			int contador = 0;
			
			// This sum skips null values and is taken once per item. Every cost center of the item
			// is then divided by it.
			soma = ccs.stream().filter(i -> i.valor() !=null).mapToDouble(ICentroCusto::valor).sum();
			
			for (ICentroCusto icc : ccs)
			{
				TransacaoCentroCusto tcc = new TransacaoCentroCusto();
				tcc.setIdTransacaoItem(item.getIdTransacaoItem());
				tcc.setIdCentroCusto(icc.idCentroCusto());
				
				Double percent = 0.0;				
				percent = FinanceiroUtil.divide(icc.valor(), soma, 5);
				percent = FinanceiroUtil.multiplica(percent, 100.0, 2);
				somaPercentual = FinanceiroUtil.soma(somaPercentual, percent, 5);
				
				// Only the last cost center takes the rounding remainder, so the percentages add
				// up to exactly 100. With values 1, 1 and 1 the sum is 3, and each share is 33.33
				// after rounding to 2 places, for a running total of 99.99. The last share becomes
				// 33.33 + 0.01 = 33.34.
				if((contador+1) == ccs.size() )
				{
					//ultimo item
					percent = FinanceiroUtil.soma(percent , (-(somaPercentual - 100.0)), 2);
				}
				
				tcc.setPercentual(percent);
				tcc.setValor(icc.valor());
				tcc.setStatus("ATIVO");
				tcc.setDadosBasicos(usuario, true);
				
				if(icc.getIdTransacaoCentroCusto() == null)
				{
					tcc.setIdTransacaoCentroCusto(getGen(tcc,trx));
					centrosCustoInsert.add(tcc);
				}
				else 
				{
					tcc.setIdTransacaoCentroCusto(icc.getIdTransacaoCentroCusto());	
					centrosCustoUpdate.add(tcc);
				}
				
				contador++;
			}
		}
		
		if(itensInsert.size() > 0)
		{
			trx.bulkExecute(Insert.getMultipleInsert(itensInsert), TransacaoItem.class);
		}

		if(itensUpdate.size() > 0)
		{
			trx.bulkExecute(InsertOrUpdate.getInsertOrUpdate(itensUpdate), TransacaoItem.class);
		}

		if(centrosCustoInsert.size() > 0)
		{
			trx.bulkExecute(Insert.getMultipleInsert(centrosCustoInsert), TransacaoCentroCusto.class);
		}
		
		if(centrosCustoUpdate.size() > 0)
		{
			trx.bulkExecute(InsertOrUpdate.getInsertOrUpdate(centrosCustoUpdate), TransacaoCentroCusto.class);
		}
	}
	
	
	private void salvarTransacaoEncargos(Integer idTransacao, ArrayList<TransacaoEncargo> encargos, Usuario usuario, Transaction trx ) throws GenericException, RemoteException, SQLException
	{
		// Settings are looked up per organization of the user.
		ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
		cf.setId_org(usuario.getId_org());
		cf = (ConfiguracaoFinanceiro) this.findByCache(cf, usuario);
		for (TransacaoEncargo encargo : encargos)
		{
			encargo.setIdTransacao(idTransacao);
			// When a decimal count is configured, each charge value is multiplied by 1.0 at that
			// scale, which only re-rounds it.
			if(cf.getCasaDecimalEncargo() != null)
			{
				encargo.setValor(FinanceiroUtil.multiplica(encargo.getValor(), 1.0, cf.getCasaDecimalEncargo()));	
			}
			
			if(encargo.getIdTransacaoEncargo() == null)
			{
				encargo.setIdTransacaoEncargo(getGen(encargo,trx));
				encargo.setDadosBasicos(usuario, true);
				// This check runs after an id is generated but before the insert. Throwing here
				// makes the caller's transaction roll back.
				if(encargo.getIdEncargo() == null && encargo.getDescricao().contains("Perda de convênio:"))
				{
					throw new GenericException(
						"Informe o encargo para perda de convênio na tela Cadastro de Configurações Financeiras Gerais!"
					);
				}
				
				trx.insert(encargo, usuario);
			}
			else
			{
				encargo.setDadosBasicos(usuario, false);
				trx.update(encargo, usuario);
			}			
		}
	}
	
	private void salvarTransacaoDescontos(Integer idTransacao, ArrayList<TransacaoDesconto> descontos, Usuario usuario, Transaction trx ) throws GenericException, RemoteException, SQLException
	{
		for (TransacaoDesconto desconto : descontos)
		{
			desconto.setIdTransacao(idTransacao);
			if(desconto.getIdTransacaoDesconto() == null)
			{
				desconto.setIdTransacaoDesconto(getGen(desconto,trx));
				desconto.setDadosBasicos(usuario, true);
				trx.insert(desconto, usuario);	
			}
			else
			{
				desconto.setDadosBasicos(usuario, false);
				trx.update(desconto, usuario);
			}			
		}
	}

	@Override
	public Transacao cancelarTransacao(
			Transacao transacao, 
			String motivoObs, 
			MotivoCancelamentoTransacao motivoCancelamentoTransacao,
			boolean isCancelado,
			Usuario usuario 
	) throws RemoteException, GenericException
	{
		// Without a motive, the id already on the transaction is left unchanged.
		if(motivoCancelamentoTransacao != null)
		{
			transacao.setIdMotivoCancelamentoTransacao(motivoCancelamentoTransacao.getIdMotivoCancelamentoTransacao());	
		}

		cancelarTransacao(transacao, motivoObs, isCancelado, usuario );
		return transacao;
	}
		
	@Override
	public Transacao cancelarTransacao(Transacao transacao, String motivoObs, boolean isCancelado, Usuario usuario ) throws RemoteException, GenericException 
	{
		Transaction trx = DataModulo.newTransaction();
		try
		{
			trx.startTransaction();
			// The returned object replaces the argument, so callers must use the return value.
			transacao = cancelarTransacao(transacao, motivoObs, isCancelado, usuario, trx);
			trx.commitTransaction();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			try{trx.rollbackTransaction();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try{trx.rollbackTransaction();}catch(SQLException e1){e1.printStackTrace();}
			throw new GenericException(e);
		}
		finally
		{
			try{trx.closeConnection();}catch (SQLException e){e.printStackTrace(); throw new GenericException(e);}
		}
		return transacao;
	}
	

}
