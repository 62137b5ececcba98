package financeiro.manager.impl;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Manages charges and discounts linked to transactions, and single-flag updates on a transaction.
 * Every change to a transaction's charges or discounts also deletes that transaction's row in
 * tb_transacao_resumo_inadimplente.
 */
public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager
{
	private static TransacaoManagerImpl singleton;
	private NotaFiscalGuiaRetencaoManager notaFiscalGuiaRetencaoManager;

	public TransacaoManagerImpl() throws RemoteException
	{
		super();
		notaFiscalGuiaRetencaoManager = (NotaFiscalGuiaRetencaoManager) ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);
	}

	/**
	 * Lazily creates one shared instance. The method is synchronized so concurrent first calls
	 * cannot build two instances.
	 */
	public static synchronized TransacaoManager getInstance() throws RemoteException
	{

		if (singleton == null)
		{
			singleton = new TransacaoManagerImpl();
		}

		return singleton;
	}


	@Override
	public void adicionarEncargosEmLote(List<Transacao> transacoes, ArrayList<Encargo> encargos, Usuario usuario) throws GenericException, RemoteException
	{
		if (usuario == null || usuario.getIdUsuario() == null) throw new GenericException("Nenhum usuário informado");
		// Empty input returns silently here. The discount batch below throws instead.
		if (Validate.isEmpty(encargos) || Validate.isEmpty(transacoes)) return;
		Transaction trxx = DataModulo.newTransaction();
		try
		{
			trxx.startTransaction();
			// The reload keeps only active, open revenue transactions among the given ids. Other
			// ids are skipped without error.
			Transacao tr = new Transacao();
			tr.setStatus(Transacao.ATIVO);
			tr.setSituacao(Transacao.ABERTO);
			tr.setOperacao(Transacao.RECEITA);
			String where = " t.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ")";
			transacoes = (ArrayList<Transacao>) findByOthersFields(tr, trxx, usuario, where, null, null);
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			for (Transacao transacao : transacoes)
			{
				config.setId_org(transacao.getId_org());
				// The one config object is refilled per transaction's id_org, so each transaction
				// is checked against its own organization's settings.
				config = (ConfiguracaoFinanceiro) super.findByCache(config, usuario);

				// A collection-agency transaction is left unchanged when its organization's config
				// blocks those installments.
				if (Validate.eq(transacao.getIsAssessoriaCobranca(), 1) && Validate.eq(config.getBloquearParcelasAC(), 1)) continue;

				// Passing the shared transaction means the inner call never commits. Only the
				// commit below makes the batch durable.
				insertTransacaoEncargo(transacao, encargos, usuario, trxx);
			}
			trxx.commitTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trxx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trxx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				// An exception thrown while closing replaces any exception already propagating
				// from the catch block.
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void insertTransacaoEncargo( Transacao transacao, ArrayList<Encargo> encargos, Usuario usuario ) throws GenericException, RemoteException
	{
		insertTransacaoEncargo(transacao, encargos, usuario, null);
	}

	private void insertTransacaoEncargo( Transacao transacao, ArrayList<Encargo> encargos, Usuario usuario, Transaction trxx ) throws GenericException, RemoteException
	{
		// The not-exists subquery drops charges already linked to this transaction. Repeating the
		// call for the same transaction and charges inserts nothing twice.
		String where = " en.id_encargo in (" + StringUtil.commafyIds(encargos, "idEncargo") + ") ";
		where += "	and not exists ( ";
		where += "		select ";
		where += "			1 ";
		where += "		from ";
		where += "			tb_transacao_encargo tte ";
		where += "		where ";
		where += "			tte.id_transacao = " + transacao.getIdTransacao();
		where += " 			and tte.id_encargo = en.id_encargo ";
		where += "	) ";

		encargos = (ArrayList<Encargo>) findByOthersFields(new Encargo(), usuario, where, null, null);
		// If every requested charge is already linked, the method returns before opening a
		// connection. Boletos and the summary row are then left untouched.
		if (Validate.isEmpty(encargos)) return;

		ArrayList<TransacaoEncargo> tEncargos = gerarTransacaoEncargos(transacao, encargos);
		// Charge values are computed from the transaction's original value, not its current value.
		tEncargos = calculaValorTransacaoEncargos(tEncargos, transacao.getValorOriginal());

		// Ownership rule: only a transaction created here is committed and closed here. A caller's
		// transaction is left open for the caller to commit. This lets a batch run every
		// transaction through one commit.
		boolean closeConnection = false;
		if(trxx == null)
		{
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try
		{
			trxx.startTransaction();

			salvarTransacaoEncargos(transacao.getIdTransacao(), tEncargos, usuario, trxx);

			BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

			// Open boletos are cancelled inside the same transaction as the new links, so a later
			// failure also restores them.
			ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, trxx, usuario);
			bm.cancelarBoletos(boletos, trxx, usuario);

			// Removed whenever charges change, so no row for this transaction survives the change.
			trxx.execute("delete from tb_transacao_resumo_inadimplente where id_transacao = " + transacao.getIdTransacao());

			if(closeConnection)
			{
				trxx.commitTransaction();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();

			try
			{
				// The rollback also runs on a caller's transaction, so a failure on one
				// transaction undoes the whole batch, not only this step.
				trxx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}

			throw new GenericException(e);
		}
		finally
		{
			try
			{
				if(closeConnection)
				{
					trxx.closeConnection();
				}
				
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void removerTransacaoEncargos( ArrayList<TransacaoEncargo> encargos, String observacao, Usuario usuario ) throws GenericException, RemoteException
	{
		// An empty list still opens a connection and commits nothing. A null list fails in the
		// loop and is rethrown as GenericException.
		Transaction trx = DataModulo.newTransaction();
		try
		{
			trx.startTransaction();

			for (TransacaoEncargo transacaoEncargo : encargos)
			{
				removerTransacaoEncargo(transacaoEncargo, null, observacao, trx, usuario);
			}
			trx.commitTransaction();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void removerTransacaoEncargo( TransacaoEncargo encargo, String observacao, Usuario usuario ) throws GenericException, RemoteException
	{
		Transaction trx = DataModulo.newTransaction();
		try
		{
			trx.startTransaction();
			removerTransacaoEncargo(encargo, null, observacao, trx, usuario);
			trx.commitTransaction();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	private void removerTransacaoEncargo( TransacaoEncargo encargo, Integer idTransacaoHistorico, String observacao, Transaction trx, Usuario usuario ) throws GenericException, RemoteException, SQLException
	{
		// Null entries and entries never saved (no id) are skipped without error.
		if (encargo == null || encargo.getIdTransacaoEncargo() == null) return;

		trx.delete(encargo, usuario);

		// The summary row can only be deleted when the charge carries its transaction id.
		if (encargo.getIdTransacao() != null)
		{
			trx.execute("delete from tb_transacao_resumo_inadimplente where id_transacao = " + encargo.getIdTransacao());
		}
	}

	@Override
	public void adicionarDescontosEmLote(List<Transacao> transacoes, ArrayList<Desconto> descontos, Usuario usuario) throws GenericException, RemoteException
	{
		if (usuario == null || usuario.getIdUsuario() == null) throw new GenericException("Nenhum usuário informado");
		// Unlike the charge batch, empty input is an error here.
		if (Validate.isEmpty(transacoes) || Validate.isEmpty(descontos)) throw new GenericException("Nenhuma transação ou descontos informados");

		Transaction trxx = DataModulo.newTransaction();
		try
		{
			trxx.startTransaction();
			Transacao tr = new Transacao();
			tr.setStatus(Transacao.ATIVO);
			tr.setSituacao(Transacao.ABERTO);
			// Consolidated transactions are excluded, with a null consolidado counted as 0.
			// Operation type is not filtered, so this is not limited to revenue.
			transacoes = (ArrayList<Transacao>) findByOthersFields(tr, trxx, usuario, " t.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") and coalesce(t.consolidado, 0) = 0 ", null, null);
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			for (Transacao transacao : transacoes)
			{
				config.setId_org(transacao.getId_org());
				config = (ConfiguracaoFinanceiro) super.findByCache(config, usuario);

				if (Validate.eq(transacao.getIsAssessoriaCobranca(), 1) && Validate.eq(config.getBloquearParcelasAC(), 1)) continue;

				insertTransacaoDescontos(transacao, descontos, usuario, trxx);
			}
			trxx.commitTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trxx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trxx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void insertTransacaoDescontos( Transacao transacao, ArrayList<Desconto> descontos, Usuario usuario ) throws GenericException, RemoteException
	{
		insertTransacaoDescontos(transacao, descontos, usuario, null);
	}

	private void insertTransacaoDescontos( Transacao transacao, ArrayList<Desconto> descontos, Usuario usuario, Transaction trxx ) throws GenericException, RemoteException
	{
		// A transaction without an id is rejected before any query is built from it.
		if (transacao == null || transacao.getIdTransacao() == null) throw new GenericException("Selecione uma transação");

		// The same not-exists rule as for charges keeps an already linked discount from being
		// added again.
		String where = " de.id_desconto in ( " + StringUtil.commafyIds(descontos, "idDesconto") + " ) ";
		where += "	and not exists ( ";
		where += "		select ";
		where += "			1 ";
		where += "		from ";
		where += "			tb_transacao_desconto ttd ";
		where += "		where ";
		where += "			ttd.id_transacao = " + transacao.getIdTransacao();
		where += " 			and ttd.id_desconto = de.id_desconto ";
		where += "	) ";

		descontos = (ArrayList<Desconto>) findByOthersFields(new Desconto(), usuario, where, null, null);
		if (Validate.isEmpty(descontos)) return;

		ArrayList<TransacaoDesconto> tDescontos = gerarTransacaoDescontos(transacao, descontos, usuario);

		TransacaoItem tic = new TransacaoItem();
		tic.setIdTransacao(transacao.getIdTransacao());
		// Only items that have a convênio are loaded, and they are passed to the value
		// calculation.
		ArrayList<TransacaoItem> itensConvenio = this.findByOthersFields(tic, usuario, " ti.id_convenio is not null ", null, null);

		TransacaoDesconto td = new TransacaoDesconto();
		td.setIdTransacao(transacao.getIdTransacao());
		// Discounts already on the transaction are loaded before the new ones are saved. The
		// calculation therefore sees only the prior set.
		ArrayList<TransacaoDesconto> tranDescontos = this.findByOthersFields(td, usuario);

		// The calculation uses both the original value and the current value.
		tDescontos = calculaValorTransacaoDescontos4(tDescontos, transacao.getValorOriginal(), transacao.getValor(), itensConvenio, tranDescontos);

		boolean closeConnection = false;
		if(trxx == null)
		{
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try
		{
			trxx.startTransaction();

			salvarTransacaoDescontos(transacao.getIdTransacao(), tDescontos, usuario, trxx);

			BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

			// Cancelled in the same transaction as the discount links, so a rollback also restores
			// the boletos.
			ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, trxx, usuario);
			bm.cancelarBoletos(boletos, trxx, usuario);

			trxx.execute("delete from tb_transacao_resumo_inadimplente where id_transacao = " + transacao.getIdTransacao());

			if(closeConnection)
			{
				trxx.commitTransaction();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();

			try
			{
				trxx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}

			throw new GenericException(e);
		}
		finally
		{
			try
			{
				if(closeConnection)
				{
					trxx.closeConnection();
				}
				
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void removerTransacaoDescontos( ArrayList<TransacaoDesconto> descontos, String observacao, Usuario usuario ) throws GenericException, RemoteException
	{
		// Returns before opening a connection when there is nothing to remove.
		if (Validate.isEmpty(descontos)) return;
		Transaction trx = DataModulo.newTransaction();
		try
		{
			trx.startTransaction();

			for (TransacaoDesconto desconto : descontos)
			{
				removerTransacaoDesconto(desconto, null, observacao, trx, usuario);
			}
			trx.commitTransaction();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void removerTransacaoDesconto( TransacaoDesconto desconto, String observacao, Usuario usuario ) throws GenericException, RemoteException
	{
		Transaction trx = DataModulo.newTransaction();
		try
		{
			trx.startTransaction();
			removerTransacaoDesconto(desconto, null, observacao, trx, usuario);
			trx.commitTransaction();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	private void removerTransacaoDesconto( TransacaoDesconto desconto, Integer idTransacaoHistorico, String observacao, Transaction trx, Usuario usuario ) throws GenericException, RemoteException, SQLException
	{
		if (desconto == null || desconto.getIdTransacaoDesconto() == null) return;

		trx.delete(desconto, usuario);

		if (desconto.getIdTransacao() != null)
		{
			trx.execute("delete from tb_transacao_resumo_inadimplente where id_transacao = " + desconto.getIdTransacao());
		}
	}


	@Override
	public Transacao updateAcessoriaCobrancaTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, RemoteException
	{
		LogController.getInstance().print("updateAcessoriaCobrancaTransacao()-entrou");

		if (idTransacao == null)
			throw new GenericException("Nenhuma transação informada para esta operação");
		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum usuário informado para esta operação");

		Transacao tr = new Transacao();
		tr.setIdTransacao(idTransacao);
		Transaction trxx = DataModulo.newTransaction();
		try
		{
			trxx.startTransaction();
			// The stored row is reloaded inside the transaction, so only the flag and the basic
			// data differ from the database copy.
			tr = (Transacao) findByOnlyPrimaryKey(tr, trxx, usuario);
			tr.setIsAssessoriaCobranca(novoValor);
			tr.setDadosBasicos(usuario, false);
			trxx.update(tr, usuario);
			trxx.commitTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trxx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trxx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		LogController.getInstance().print("updateAcessoriaCobrancaTransacao()-saiu");

		return tr;
	}

	@Override
	public Transacao updateNotaFiscalTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, RemoteException
	{
		LogController.getInstance().print("updateNotaFiscalTransacao()-entrou");

		if (idTransacao == null)
			throw new GenericException("Nenhuma transação informada para esta operação");
		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum usuário informado para esta operação");

		Transacao tr = new Transacao();
		tr.setIdTransacao(idTransacao);
		Transaction trxx = DataModulo.newTransaction();
		try
		{
			trxx.startTransaction();
			// Events are disabled for this update. The collection-agency flag update above leaves
			// them enabled.
			trxx.setExecutarEvents(false);
			tr = (Transacao) findByOnlyPrimaryKey(tr, trxx, usuario);
			tr.setIsNotaFiscal(novoValor);
			tr.setDadosBasicos(usuario, false);
			trxx.update(tr, usuario);
			trxx.commitTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trxx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trxx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

		LogController.getInstance().print("updateNotaFiscalTransacao()-saiu");

		return tr;
	}

	@Override
	public Transacao updateSCPCSerasaTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, RemoteException
	{
		LogController.getInstance().print("updateNotaFiscalTransacao()-entrou");

		if (idTransacao == null)
			throw new GenericException("Nenhuma transação informada para esta operação");
		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum usuário informado para esta operação ");

		Transacao tr = new Transacao();
		tr.setIdTransacao(idTransacao);
		Transaction trxx = DataModulo.newTransaction();
		try
		{
			trxx.startTransaction();
			// Events are disabled here as well.
			trxx.setExecutarEvents(false);
			tr = (Transacao) findByOnlyPrimaryKey(tr, trxx, usuario);
			tr.setIsSCPCSerasa(novoValor);

			// The date is set only the first time the flag becomes 1. Setting the flag back to
			// another value keeps the stored date. A null novoValor fails this comparison, and the
			// update is rolled back and rethrown as GenericException.
			if (novoValor == 1 && tr.getDataSpcSerasa() == null)
			{
				tr.setDataSpcSerasa(DateUtil.getSQLDate());
			}

			tr.setDadosBasicos(usuario, false);
			trxx.update(tr, usuario);
			trxx.commitTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trxx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				trxx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

		LogController.getInstance().print("updateNotaFiscalTransacao()-saiu");

		return tr;
	}

}
