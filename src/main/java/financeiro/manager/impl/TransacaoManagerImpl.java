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
import base.beansutils.FinanceiroUtil;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.TransacaoBoleto;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeItem;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Map;
import java.util.WeakHashMap;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RecebimentoCartao;
import java.util.Collections;
import java.util.Comparator;
import swa.persistency.engine.Util;
import swa.persistency.query.QueryFactory;
import base.manager.mail.IFacadeContaEmail;
import base.manager.notificacao.NotificacaoMensagemManager;
import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.email.NotificacaoMensagemTipoDestinatario;
import financeiro.controller.FinanceiroController;
import financeiro.manager.CaixaManager;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.TransacaoRecebimentoDesconto;
import financeiro.persistencia.tables.TransacaoRecebimentoEncargo;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import java.util.Calendar;
import swa.persistency.manager.ObjectManager;
import base.server.Application;
import financeiro.persistencia.tables.BoletoFinanceiro;
import financeiro.persistencia.tables.Convenio;
import base.persistencia.tables.financeiro.IPagador;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PagadorItensTransacao4;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.config.ModoCalculoPercentualResponsavelFinanceiro;
import financeiro.persistencia.tables.ConvenioPagador;
import java.util.stream.Collectors;
import financeiro.persistencia.tables.FormaPagamento;
import base.cache.CacheServerBase;
import base.persistencia.tables.basicos.DataFeriado;
import java.util.Optional;
import java.math.BigDecimal;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;
import swa.persistency.engine.Insert;
import swa.persistency.engine.InsertOrUpdate;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.manager.impl.cartao.CartaoCreditoManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.persistencia.tables.historico.ContratoProrrogacaoHistorico;
import swa.persistency.engine.Select;
import base.manager.permissoes.PermissaoManager;
import base.persistencia.tables.permissoes.Permissao;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.persistencia.tables.PagadorDefault;
import financeiro.persistencia.tables.TransacaoItemRemocaoItens;
import financeiro.persistencia.tables.historico.TransacaoHistoricoRegistro;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import financeiro.persistencia.tables.UnificacaoTransacao;
import financeiro.persistencia.tables.UnificacaoTransacaoParcela;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.MovimentoCheque;
import financeiro.persistencia.tables.TransacaoDetalhe;
import financeiro.persistencia.tables.TransacaoReferenciada;
import financeiro.persistencia.tables.Transferencia;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;
import financeiro.persistencia.tables.InstrucaoBancaria;
import financeiro.persistencia.tables.TransacaoCalcSituacao;
import financeiro.persistencia.tables.TransacaoReferenciadaTipo;
import financeiro.persistencia.tables.gestao.ConsolidacaoTransacao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacaoDesconto;
import lombok.Lombok;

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
		notaFiscalGuiaRetencaoManager = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);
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
				config = super.findByCache(config, usuario);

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

			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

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
				config = super.findByCache(config, usuario);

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

			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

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
			tr = findByOnlyPrimaryKey(tr, trxx, usuario);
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
			tr = findByOnlyPrimaryKey(tr, trxx, usuario);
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
			tr = findByOnlyPrimaryKey(tr, trxx, usuario);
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
	
	protected TransacaoItem insertTransacaoItem(
			Transacao transacao, Double valor, String descricao,
			String tipo, Integer idReferencia, Integer idPagador,
			String tipoPagador, Integer idPlanoConta, 
			Integer aplicarConvenio, Integer aplicarResponsaveis, 
			String operacao,
			Usuario usuario,
			swa.persistency.Transaction trxx
			) throws GenericException, RemoteException
	{
		// Every listed field is required, and operacao must be exactly "SOMA" or "SUBTRAI".
		if(
				transacao == null 
				|| transacao.getIdTransacao() == null
				|| usuario == null
				|| usuario.getIdUsuario() == null
				|| usuario.getId_org() == null
				|| idPlanoConta == null
				|| ! StringUtil.in(operacao, new Object[]{"SOMA","SUBTRAI"} )
				)
		{
			throw new GenericException("Alguns dos parâmetros obrigatórios não foram informados para esta operação!");
		}
		// Items may be added only while the transaction is ABERTO.
		if( ! Transacao.ABERTO.equals(transacao.getSituacao()) )
		{
			throw new GenericException("Não é permitido adicionar itens em transações que não estejam com a situação ABERTO.");
		}
		boolean closeConnection = false;;
		// When no transaction is passed in, this method opens, commits and closes its own. A
		// caller-supplied transaction is left for the caller to commit and close, but it is still
		// rolled back here on failure.
		if(trxx == null)
		{
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try
		{
			trxx.startTransaction();
			
			// montar TransacaoItem
			TransacaoItem item = new TransacaoItem( transacao.getIdTransacao() );
			item.setDadosBasicos(usuario, true);
			item.setValor( valor );
			item.setDescricao( descricao );
			item.setTipo( tipo );
			item.setOperacao( operacao );
			item.setIdReferencia( idReferencia );
			item.setIdPagador( idPagador );
			item.setTipoPagador( tipoPagador );
			item.setCalculoFinal( 1 ); // 1 pois nao seria aplicado nenhum calculo depois
			// A null flag is stored as 0.
			item.setAplicaConvenio( aplicarConvenio == null ? 0 : aplicarConvenio.intValue() );
			item.setAplicaResponsaveis( aplicarResponsaveis == null ? 0 : aplicarResponsaveis.intValue() );
			item.setIdPlanoConta( idPlanoConta );
			
			
			// Existing items, charges and discounts are reloaded, and the new item is appended so
			// the recalculation covers the full set.
			ArrayList<TransacaoItem> itens = findByOthersFields( new TransacaoItem( transacao.getIdTransacao() ), trxx, usuario );
			ArrayList<TransacaoEncargo> encargos = findByOthersFields( new TransacaoEncargo( transacao.getIdTransacao()), trxx, usuario );
			ArrayList<TransacaoDesconto> descontos = findByOthersFields( new TransacaoDesconto( transacao.getIdTransacao() ), trxx, usuario );
			
			ArrayList<ICentroCusto> centrosCusto = this.calcularRateioCentroCustoNovoItemTransacao(transacao.getIdTransacao(), valor, usuario, trxx);
			item.setCentrosCusto(centrosCusto);
			
			itens.add( item );
			
			transacao = calculaTransacao4(
					transacao, 
					itens,
					encargos,
					descontos,
					false
				);
			this.salvarTransacao3(
					transacao, 
					null,
					null,
					usuario,
					trxx
					);
			
			if(closeConnection)
			{
				trxx.commitTransaction();
			}
			return item;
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
	
	/**
	 * Spreads the new item's value over the cost centers already on the transaction, in proportion
	 * to each center's current total. For example, centers A=60 and B=40 (total 100) with a new
	 * item of 50 give A=30 (60%) and B=20 (40%). With no matching rows the result is an empty
	 * list.
	 */
	private ArrayList<ICentroCusto> calcularRateioCentroCustoNovoItemTransacao(Integer idTransacao, Double valorNovoItem, 
			Usuario usuario, swa.persistency.Transaction trxx) throws RemoteException, GenericException, SQLException
	{
		TransacaoCentroCusto tcc = new TransacaoCentroCusto();
		tcc.set_idTransacao(idTransacao);
		
		// Only rows whose item has no convenio and a positive value, and where t.operacao equals
		// pc.op, count toward the proportions.
		ArrayList<TransacaoCentroCusto> tccs = this.findByOthersFields(tcc, trxx, usuario, 
				" ti.id_convenio is null and t.operacao = pc.op and ti.valor > 0 ", null, null);

		Double valorTotal = 0d;
		Map<Integer, TransacaoCentroCusto> mccs = new WeakHashMap<Integer, TransacaoCentroCusto>();
		
		for(TransacaoCentroCusto tcc2:tccs)
		{
			tcc = null;
			
			valorTotal = FinanceiroUtil.soma(valorTotal, tcc2.getValor(), 2);
			if( mccs.containsKey(tcc2.getIdCentroCusto()) )
			{
				tcc = mccs.get(tcc2.getIdCentroCusto());
				tcc.setValor(FinanceiroUtil.soma(tcc.getValor(), tcc2.getValor(), 2));
			}
			else
			{
				// The first row seen for each center becomes its accumulator, so its in-memory
				// valor is overwritten with the center's total. These rows are not saved here.
				mccs.put(tcc2.getIdCentroCusto(), tcc2);
			}
		}
		
		tccs = new ArrayList<TransacaoCentroCusto>(0);
		
		TransacaoCentroCusto novoCC = null;
		
		Double valorAjuste = 0d;
		// WeakHashMap iteration order is unspecified, so which center is created last, and so
		// receives the rounding adjustment, is not fixed.
		for(TransacaoCentroCusto tcc2:mccs.values())
		{
			Double percentual = FinanceiroUtil.divide(tcc2.getValor(), valorTotal, 2);
			Double valorCCItem = FinanceiroUtil.multiplica(valorNovoItem, percentual, 2);
			
			novoCC = new TransacaoCentroCusto();
			novoCC.setIdCentroCusto(tcc2.getIdCentroCusto());
			novoCC.setPercentual(FinanceiroUtil.multiplica(percentual, 100d, 2));
			novoCC.setValor(valorCCItem);
			novoCC.setStatus(Transacao.ATIVO);
			novoCC.setDadosBasicos(usuario, true);
			tccs.add(novoCC);
			
			valorAjuste = FinanceiroUtil.soma(valorAjuste,valorCCItem, 2);
		}
		
		// Whatever the rounded shares fail to cover (new value minus their sum) goes to the last
		// created entry, so the entries always add up to valorNovoItem.
		valorAjuste = FinanceiroUtil.subtrai(valorNovoItem,valorAjuste, 2);
		
		if(valorAjuste.doubleValue() != 0 && novoCC != null)
		{
			novoCC.setValor(FinanceiroUtil.soma(novoCC.getValor(), valorAjuste, 2));
		}
		
		ArrayList<ICentroCusto> centrosCusto = new ArrayList<ICentroCusto>(0);
		centrosCusto.addAll(tccs);
		
		return centrosCusto;
	}
	
	/**
	 * Recarrega a transacao com seus itens, encargos e descontos, recalcula e salva.
	 */
	private void calculaTransacao(Integer idTransacao, Transaction trx, Usuario usuario) throws RemoteException, GenericException, SQLException
	{
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		
		Transacao transacao = findByOnlyPrimaryKey(t, trx, usuario);
		ArrayList<TransacaoItem> itens = findByOthersFields( new TransacaoItem(idTransacao), trx, usuario );
		ArrayList<TransacaoEncargo> encargos = findByOthersFields( new TransacaoEncargo(idTransacao), trx, usuario );
		ArrayList<TransacaoDesconto> descontos = findByOthersFields( new TransacaoDesconto(idTransacao), trx, usuario );
		
		transacao = calculaTransacao4(
				transacao, 
				itens,
				encargos,
				descontos,
				false
			);
		
		salvarTransacao3(
				transacao, 
				trx, 
				null, 
				null, 
				usuario
			);
		
	}
	
	@Override
	public void removerTransacaoItens(
			final Integer idTransacao, 
			final ArrayList<TransacaoItem> transacaoItens, 
			final String observacao, 
			final Usuario usuario) throws GenericException, RemoteException 
	{
		// Recalculates the transaction after each removal and does not regenerate boletos.
		removerTransacaoItens(idTransacao, transacaoItens, observacao, true, false, usuario, null);		
	}
	
	/**
	 * All items are removed in one transaction, so a failure on any item rolls back every removal.
	 */
	@Override
	public void removerTransacaoItens(
			final Integer idTransacao, 
			final ArrayList<TransacaoItem> transacaoItens, 
			final String observacao, 
			final boolean isCalculaTransacao,
			final boolean isValidarGeracaoBoleto,
			final Usuario usuario, 
			swa.persistency.Transaction trxx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trxx.startTransaction();
			
			for( TransacaoItem ti : transacaoItens )
			{
				removerTransacaoItem(ti, isCalculaTransacao, isValidarGeracaoBoleto, trxx, usuario);
			}
			
			if(closeConnection){
				trxx.commitTransaction();			
			}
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
				if(closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}		
	}
	
	private void removerTransacaoItem(
			TransacaoItem ti, 
			final boolean isCalculaTransacao,
			final boolean isValidarGeracaoBoleto,
			final Transaction trx, 
			final Usuario usuario) throws GenericException, RemoteException, SQLException 
	{
		// A missing id is only logged. The primary key lookup below still runs.
		if(ti == null || ti.getIdTransacaoItem() == null){
			System.out.println("TransacaoManagerImpl.removerTransacaoItem() - sem id do item!!!");
		}
		
		ti = this.findByOnlyPrimaryKey(ti, trx, usuario);
		
		// If the item no longer exists, nothing is removed and no error is raised.
		if(ti == null || ti.getIdTransacaoItem() == null){
			return;
		}
		
		// While the retention guia is active, its tax item can't be removed on its own.
		if("GUIA_RETENCAO".equals(ti.getTipo()))
		{
			NotaFiscalGuiaRetencao guia = notaFiscalGuiaRetencaoManager.findGuiaRetencaoAtivaById(ti.getIdReferencia(), null);
			
			if(guia != null && guia.getIdNotaFiscalGuiaRetencao() != null)
			{
				throw new GenericException("O item referênte ao imposto da Guia de Retenção " +
						"não pode ser removido de forma unitária.");
			}			
		}
		
		Transacao transacao = findByOnlyPrimaryKey(new Transacao(ti.getIdTransacao()), trx, usuario);
		TransacaoItem tiRef = new TransacaoItem();
		// If the item points to another item, that referenced item is loaded. Otherwise the items
		// pointing to this one are loaded. Either way, the linked items are deleted below together
		// with this one.
		if(ti.getIdTransacaoItemReferencia() != null){
			tiRef.setIdTransacaoItem(ti.getIdTransacaoItemReferencia());
		} else {
			tiRef.setIdTransacaoItemReferencia(ti.getIdTransacaoItem());
		}
		ArrayList<TransacaoItem> itensRef = findByOthersFields(tiRef, trx, usuario);
		
		TransacaoDesconto td = new TransacaoDesconto();
		td.setIdTransacaoItemReferencia(ti.getIdTransacaoItem());
		ArrayList<TransacaoDesconto> descontosRef = findByOthersFields(td, trx, usuario);
		
		BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
		// Discounts tied to this item are moved to transaction level before it goes. After each
		// one, the transaction is recalculated and its open boletos are cancelled.
		for(TransacaoDesconto transacaoDesconto: descontosRef){
			transacaoDesconto.setIdTransacaoItemReferencia(null);
			transacaoDesconto.setIdTransacao(ti.getIdTransacao());
			trx.update(transacaoDesconto, usuario);

			calculaTransacao(ti.getIdTransacao(), trx, usuario);
			Transacao tr = new Transacao();
			tr.setIdTransacao(ti.getIdTransacao());
			ArrayList<Boleto> toCancel = bm.findBoletosAbertosPorTransacao(tr, trx, usuario);
			bm.cancelarBoletos(toCancel, trx, usuario);
		}
		
		// Each linked item's discounts are also moved to transaction level before that item is
		// deleted.
		for(TransacaoItem transacaoItem: itensRef){
			td.setIdTransacaoItemReferencia(transacaoItem.getIdTransacaoItem());
			descontosRef = findByOthersFields(td, trx, usuario);
			for(TransacaoDesconto transacaoDesconto: descontosRef){
				transacaoDesconto.setIdTransacaoItemReferencia(null);
				transacaoDesconto.setIdTransacao(transacaoItem.getIdTransacao());
				trx.update(transacaoDesconto, usuario);
			}
			
			trx.delete(transacaoItem, usuario);
			calculaTransacao(ti.getIdTransacao(), trx, usuario);
			Transacao tr = new Transacao();
			tr.setIdTransacao(ti.getIdTransacao());
			ArrayList<Boleto> toCancel = bm.findBoletosAbertosPorTransacao(tr, trx, usuario);
			bm.cancelarBoletos(toCancel, trx, usuario);
		}
		// Open boletos are always cancelled. This list is kept because it drives regeneration
		// further down.
		Transacao tr = new Transacao();
		tr.setIdTransacao(ti.getIdTransacao());
		ArrayList<Boleto> toCancel = bm.findBoletosAbertosPorTransacao(tr, trx, usuario);
		bm.cancelarBoletos(toCancel, trx, usuario);
		
		// Cost center rows of the item are removed before the item row itself is deleted.
		trx.execute(
				"\tdelete from " +
				"\t\ttb_transacao_centro_custo " +
				"\twhere " +
				"\t\tid_transacao_item = " + ti.getIdTransacaoItem()
				);
		
		ReajusteMensalidadeItem rmi = new ReajusteMensalidadeItem();
		rmi.setIdTransacaoItem(ti.getIdTransacaoItem());
		rmi = this.findByPrimaryKey(rmi, trx, usuario);
		if(rmi != null && rmi.getIdReajusteMensalidadeItem() != null)
		{
			trx.delete(rmi, usuario);
			
			// The discount rows of the reajuste transaction are deleted before the reajuste
			// transaction row they belong to.
			trx.execute(
					"\tdelete " +
					"\t\trmtd " +
					"\tfrom " +
					"\t\ttb_reajuste_mensalidade_transacao_desconto rmtd " +
					"\twhere " +
					"\t\trmtd.id_reajuste_mensalidade_transacao = " + rmi.getIdReajusteMensalidadeTransacao()
					);
			
			trx.execute(
					"\tdelete from " +
					"\t\ttb_reajuste_mensalidade_transacao " +
					"\twhere " +
					"\t\tid_reajuste_mensalidade_transacao = " + rmi.getIdReajusteMensalidadeTransacao()
					);
		}
		
		trx.delete(ti, usuario);
		
		if(isCalculaTransacao)
		{
			TransacaoItem tri = new TransacaoItem( transacao.getIdTransacao() );
			// The deleted item's id is excluded explicitly from the recalculation query.
			ArrayList<TransacaoItem> itens = this.findByOthersFields( tri, trx, usuario, " ti.id_transacao_item <> " + ti.getIdTransacaoItem(), "", null );
			TransacaoEncargo enc = new TransacaoEncargo(transacao.getIdTransacao() );
			ArrayList<TransacaoEncargo> encargos = findByOthersFields( enc, trx, usuario );
			TransacaoDesconto desc = new TransacaoDesconto( transacao.getIdTransacao() );
			ArrayList<TransacaoDesconto> descontos = findByOthersFields( desc, trx, usuario );
			
			boolean temRateio = false;
			// Payer apportionment is used in the recalculation only when PossuiRateioPagadores is
			// greater than zero.
			if(transacao.getPossuiRateioPagadores() != null && transacao.getPossuiRateioPagadores().intValue() > 0)
			{
				temRateio = true;
			}
			
			transacao = calculaTransacao4(
					transacao, 
					itens,
					encargos,
					descontos,
					temRateio
				);
			
			this.salvarTransacao3(
					transacao, 
					new ArrayList<Encargo>(0),
					new ArrayList<Desconto>(0),
					usuario,
					trx
					);
		}	
		
		if(isValidarGeracaoBoleto)
		{
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(usuario.getId_org());
			config = super.findByCache(config, usuario);
			// Unless the org's configuration flag equals 1, one new boleto is created for each
			// boleto cancelled above, using that boleto's receiving method.
			if(! Validate.eq(config.getNaoGeralBoletoAutomaticamenteAoAplicarConvenios(),1)){
				for(Boleto b: toCancel){
					MetodoRecebimento mr = new MetodoRecebimento(b.getIdMetodoRecebimento());
					mr = findByOnlyPrimaryKey(mr, trx, usuario);
					bm.criarBoleto(transacao, null, mr, false, usuario, trx);
				}
			}
		}
	}
	
	/**
	 * Receives every transaction linked to the boleto in a single call, with charges and discounts
	 * recomputed as of the current date.
	 */
	@Override
	public void receberBoletoPorCodigoBarras(
			Boleto boleto, 
			Double encargosManuais, 
			Double descontosManuais, 
			Usuario usuario) throws RemoteException, GenericException
	{
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setIdMetodoRecebimento(boleto.getIdMetodoRecebimento());
		mr = findByOnlyPrimaryKey(mr, usuario);
		
		AgenciaConta agenciaConta = new AgenciaConta();
		agenciaConta.setIdAgenciaConta(mr.getIdAgenciaConta());
		agenciaConta = findByOnlyPrimaryKey(agenciaConta, usuario);
		
		BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
		ArrayList<TransacaoBoleto> bts = bm.findTransacoesBoleto(boleto, null, usuario);
		Transacao t;
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		for(TransacaoBoleto tb: bts){
			t = new Transacao();
			t.setIdTransacao(tb.getIdTransacao());
			t = findByPrimaryKey(t, usuario);
			t = calculaEncargosEDescontos(t, null, null, null, new Date(System.currentTimeMillis()), usuario);
			// Manual charge and discount amounts are added to every linked transaction, not split
			// among them.
			if(encargosManuais != null){
				TransacaoEncargo te = new TransacaoEncargo();
				// The manual charge is added as a VISTA entry and not as a convenio charge.
				te.setPeriodo(TransacaoEncargo.VISTA);
				te.setValor(encargosManuais);
				te.setDescricao("Encargo Manual (User: "+usuario.getDescricao()+")");
				te.setConvenio(false);
				t.getEncargos().add(te);
			}
			if(descontosManuais != null){
				TransacaoDesconto td = new TransacaoDesconto();
				td.setValor(descontosManuais);
				td.setDescricao("Desconto Manual (User: "+usuario+")");
				// The manual discount is limited to the current date.
				td.set_dataLimite(Desconto.VENCIMENTO_MES);
				td.setDataLimiteDesconto(new Date(System.currentTimeMillis()));
				t.getDescontos().add(td);
			}
			transacoes.add(t);
		}
		
		// Both the payment and the credit timestamps are set to the current time, and the amount
		// received is taken from the boleto.
		this.receberTransacao(transacoes, agenciaConta, new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()), null, "", 
				mr.getIdTipoRecebimento(), boleto.getValorRecebido(), 0d, null, null, true, boleto.getIdBoleto(), usuario, null, null);
	}

	/**
	 * Receives payments for a list of transactions, applies any surplus as a credit, and manages the
	 * transaction's commit, rollback and connection closing.
	 */
	@Override
	public void receberTransacao(ArrayList<Transacao> transacoes, AgenciaConta conta, Timestamp dataDeposito, Timestamp dataRecebimento, Timestamp dataLiquidacao, String observacao, Integer idTipoRecebimento,
			Double valorRecebido, Double descontoNoRecebimento, Cheque cheque, RecebimentoCartao cartao, boolean isBoleto, Integer idBoleto, Usuario usuario, String tratamentoSobra, Transaction trx) throws RemoteException, GenericException {

		// A transaction created here belongs to this method, and only then is it committed and
		// closed. A transaction supplied by the caller is left uncommitted, but it is still rolled
		// back on failure.
		boolean closeConnection = false;

		if (trx == null) {
			trx             = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			String      transacaoSobra = "";

			trx.startTransaction();
			
			if (cheque != null && cheque.getIdCheque() != null) {
				ChequeManager cm = new ChequeManagerImpl();
				cm.pagarComCheque(cheque, usuario, trx);
			}

			// Guarda a primeira transação antes da ordenação
			Transacao transacaoInicial = transacoes.get(0);
			Double    sobra            = 0.0;

			// Ordena o array para que seja possivel fazer o pagamento coorretamente com as datas.
			Collections.sort(transacoes, new Comparator<Transacao>() {
				@Override
				public int compare(Transacao o1, Transacao o2) {
					Date data1 = o1.getDataVencimento();
					Date data2 = o2.getDataVencimento();

					return data1.compareTo(data2);
				}
			});


			// A cheque without an id is new and is inserted with a generated id. A cheque with an
			// id was already paid above.
			if (cheque != null && cheque.getIdCheque() == null) {
				cheque.setDadosBasicos(usuario, true);
				cheque.setIdCheque(getGen(cheque, trx));

				trx.insert(cheque, usuario);
			}

			boolean isBoletoAgrupado = false;

			// The counter is advanced at the top, so inside the body count is the index of the
			// next transaction: hasDescontos looks ahead at it, and count == size marks the last
			// one.
			for (int count = 0; count < transacoes.size();) {
				Transacao itemTransacao = transacoes.get(count);

				count++;

				boolean hasDescontos = false;

				if (count < transacoes.size()) {
					hasDescontos = Validate.isNotEmpty(transacoes.get(count).getDescontos());
				}

				isBoletoAgrupado = isBoleto && count != transacoes.size() && transacoes.size() > 1;

				boolean isUltimaParcela = count == transacoes.size();
				Double  sobraA          = receberTransacao(itemTransacao, conta, dataDeposito, dataRecebimento, dataLiquidacao, observacao, idTipoRecebimento, valorRecebido, descontoNoRecebimento, cheque, cartao, isBoleto, idBoleto, isBoletoAgrupado, isUltimaParcela, usuario, trx);

				if (isBoletoAgrupado) {
					valorRecebido = sobraA;
				}

				boolean isSobra = true;

				// For a grouped boleto only the last transaction's remainder counts as surplus.
				// The earlier ones just pass their remainder on.
				if (isBoletoAgrupado) {
					if (count == transacoes.size()) {
						isSobra = true;
					} else {
						isSobra = false;
					}
				}

				if (sobraA > 0 && isSobra) {
					sobra          = sobraA;
					// Builds entries like ", 3 de DD/MM/YYYY". The leading comma is stripped when
					// the credit description is written.
					transacaoSobra = transacaoSobra + ", " + ((itemTransacao.getNumeroParcela() != null) ? itemTransacao.getNumeroParcela() : "") + " de " + DateUtil.getDataDDMMYYYY(itemTransacao.getDataVencimento());
				}

				// The value returned for one transaction becomes the amount offered to the next.
				// If the first call returns 50, the second is received with 50.
				valorRecebido = sobraA;

				// The loop stops early only when nothing is left and the next transaction has no
				// discounts. A next transaction with discounts is still processed with zero.
				if (sobraA.doubleValue() == 0.0 && !hasDescontos) {
					break;
				}
				
			}

			// Carrega a configuração do financeiro e a organização da primeira transação.
			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			// Uses the org of the earliest-due transaction, falling back to the user's org. The
			// Org lookup below has no such fallback.
			cf.setId_org((transacoes.get(0).getId_org() != null) ? transacoes.get(0).getId_org() : usuario.getId_org());
			cf = findByCache(cf, usuario);

			Org o = new Org();
			o.setId_org(transacoes.get(0).getId_org());
			o = findByOnlyPrimaryKey(o, usuario);

			// When tratamentoSobra is null, any surplus is left unapplied.
			if (sobra > 0 && tratamentoSobra != null) {

				if (transacoes.get(0).getOperacao().equals(Transacao.DESPESA)) {
					throw new GenericException("Não foi possível abater/gerar o Crédito!\nNão é permitido pagamentos com valor à maior para transações com operação de DESPESA(-)");
				}

				// Selects later open transactions with the same payer, org and responsible,
				// excluding the ones just received, in due-date order.
				StringBuilder query = new StringBuilder();
				query.append("select * from tb_transacao t ");
				query.append("where t.id_pagador = ").append(transacaoInicial.getIdPagador());
				query.append(" and t.id_org = ").append(transacaoInicial.getId_org());
				query.append(" and t.status = 'ATIVO' ");
				query.append(" and t.situacao <> 'PAGO' ");
				query.append(" and t.origem <> 'REEMBOLSO_CONVENIO' ");
				query.append(" and t.data_vencimento > '").append(Util.dateFormat.format(transacaoInicial.getDataVencimento())).append("' ");
				// A null responsible becomes the SQL literal null, so the match falls back to the
				// payer on both sides.
				query.append(" and coalesce(t.id_responsavel, t.id_pagador) = coalesce(" + String.valueOf(transacaoInicial.getIdResponsavel()) + ", " + transacaoInicial.getIdPagador() + ") ");
				query.append(" and t.id_transacao not in (");

				int cont = 0;

				for (Transacao transacao : transacoes) {
					if (cont == 0) {
						query.append("'" + transacao.getIdTransacao().toString() + "'");
					} else {
						query.append(", '" + transacao.getIdTransacao().toString() + "'");
					}

					cont++;
				}

				query.append(")");
				query.append(" order by t.data_vencimento ");

				// Clearing empties the caller's list before the local reference is pointed at the
				// query result, so the caller is left holding an empty list.
				transacoes.clear();
				transacoes = QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString());

				// ABATER spends the surplus on those transactions in order, recalculating charges
				// without discounts at the receipt date, until nothing is left.
				if (tratamentoSobra.equals(TransacaoRecebimento.ABATER)) {

					for (Transacao transacao : transacoes) {
						TransacaoEncargo encargo = new TransacaoEncargo();
						encargo.setIdTransacao(transacao.getIdTransacao());
						ArrayList<TransacaoEncargo> encargos = findByOthersFields(encargo, null);

						transacao = calculaEncargosEDescontos(transacao, encargos, new ArrayList<TransacaoDesconto>(0), null, new Date(dataRecebimento.getTime()), usuario);
						sobra     = receberTransacao(transacao, conta, dataDeposito, dataRecebimento, dataLiquidacao, observacao, idTipoRecebimento, sobra, null, cheque, cartao, isBoleto, idBoleto, false, true, usuario, trx);

						if (sobra <= 0) {
							break;
						}

					}
				}

				// Whatever remains becomes a CREDITO_A_REEMBOLSAR transaction, which needs a
				// credit plan of accounts in the financial configuration.
				if (sobra > 0) {
					if (cf != null && cf.getIdPlanoContaCredito() != null) {

						PlanoConta pc = new PlanoConta();
						pc.setIdPlanoConta(cf.getIdPlanoContaCredito());
						pc = findByPrimaryKey(pc, usuario);

						query = new StringBuilder();
						query.append("select tcc.* from tb_centro_custo cc ");
						query.append(" join tb_transacao_centro_custo tcc on cc.id_centro_custo = tcc.id_centro_custo ");
						query.append(" join tb_transacao_item ti on tcc.id_transacao_item = ti.id_transacao_item ");
						query.append(" join tb_transacao t on t.id_transacao = ti.id_transacao ");
						query.append(" join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta ");
						query.append(" where ");
						query.append(" t.id_transacao = " + transacaoInicial.getIdTransacao() + " ");
						query.append(" and ti.id_convenio is not null ");
						query.append(" and pc.op = t.operacao limit 1 ");

						// Copies at most one cost-center split from the initial transaction's
						// convenio item. The id is cleared so it is inserted anew, at 100%.
						ArrayList<TransacaoCentroCusto> al = searchByQuery(query.toString(), trx, TransacaoCentroCusto.class, usuario);

						for (TransacaoCentroCusto transacaoCentroCusto : al) {
							transacaoCentroCusto.setIdTransacaoCentroCusto(null);
							transacaoCentroCusto.setPercentual(100.0);
						}

						// Cria a parcela de crédito.
						Transacao t = new Transacao();
						Perfil    pagador = new Perfil();
						pagador.setIdPerfil(transacaoInicial.getIdPagador());

						if ("DATA_RECEBIMENTO".equals(cf.getCriarParcelaCreditoPor())) {
							t.setDataVencimento(new Date(dataRecebimento.getTime()));
						} else {
							t.setDataVencimento(transacaoInicial.getDataVencimento());
						}

						t.setIdResponsavel(transacaoInicial.getIdResponsavel());
						t.setId_org(transacaoInicial.getId_org());

						TransacaoItem ti = new TransacaoItem();
						ti.setIdPlanoConta(pc.getIdPlanoConta());
						ti.setOperacao(pc.getOperacao());
						ti.setDescricao("Credito pagto acima do valor da(s) parcela(s) " + transacaoSobra.replaceFirst(",", ""));
						ti.setTipo(Transacao.CREDITO);
						ti.setAplicaConvenio(0);
						ti.setValor(sobra);
						ti.setIdReferencia(transacaoInicial.getIdTransacao());
						ti.getCentrosCusto().addAll(al);

						t.getItens().add(ti);

						ArrayList<Transacao> parcelas = new ArrayList<Transacao>(0);

						parcelas.add(t);
						parcelas = calculaRateioPercentualCentroCusto(parcelas, true);

						// The clone carries the credit's org while keeping the same user id.
						Usuario user = (Usuario) usuario.clone();
						user.setId_org(parcelas.get(0).getId_org());
						user.setIdUsuario(usuario.getIdUsuario());

						ArrayList transacoesCreditos = gerarTransacoes4(pagador, parcelas, new ArrayList<Encargo>(0), new ArrayList<Desconto>(0), new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0), null, false, false, Transacao.CREDITO_A_REEMBOLSAR,
								Transacao.CREDITO, user, trx);

						if (transacoesCreditos.size() > 0) {
							for (Object object : transacoesCreditos) {
								Transacao x = (Transacao) object;
								x.setId_org(transacaoInicial.getId_org());

								trx.update(x, usuario);
							}

							// Here valorRecebido still holds the remainder from the last call of
							// the first loop, not the surplus left after abatement. The credit is
							// received under the cloned user.
							receberTransacao((Transacao) transacoesCreditos.get(0), conta, dataDeposito, dataRecebimento, dataLiquidacao, observacao, idTipoRecebimento, valorRecebido, descontoNoRecebimento, cheque, cartao, isBoleto, idBoleto, false, true, user, trx);
						}
					} else {
						throw new GenericException("Não foi possível abater/gerar o Crédito!\nNecessário inserir plano de contas para parcelas de crédito na configuração do financeiro da Organização " + o.getDescricao() + ".\nO boleto em questão pertence a esta Organização.");
					}
				}
			}

			if (closeConnection) {
				trx.commitTransaction();
			}
		} catch (Exception e) {
			// Every exception, including GenericException, is rolled back and wrapped again.
			e.printStackTrace();

			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			try {
				if (closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();

				throw new GenericException(e);
			}
		}
	}
    //~ Methods ================================================================

    @Override
    public synchronized Double receberTransacao(final Transacao transacao, final AgenciaConta conta, final Timestamp dataDeposito,
                                                Timestamp dataRecebimento, final Timestamp dataLiquidacao, final String observacao,
                                                final Integer idTipoRecebimento, Double valorRecebido, Double descontoNoRecebimento,
                                                final Cheque cheque, final RecebimentoCartao cartao, final boolean isBoleto,
                                                final Integer idBoleto, final boolean isBoletoAgrupado, boolean isUltimaParcela,
                                                final Usuario usuario, Transaction trxx) throws java.rmi.RemoteException, GenericException
    {
        // Returns the overpayment (sobra), 0 when the amount received does not exceed what is
        // still owed. When trxx is null a transaction is opened, committed and closed here;
        // otherwise the caller must commit and close it, although a failure still rolls it back
        // here.
        final TransacaoRecebimento trxRecebimento = new TransacaoRecebimento();

        trxRecebimento.setIdAgenciaConta(conta.getIdAgenciaConta());
        trxRecebimento.setDataDeposito(dataDeposito);
        trxRecebimento.setDataRecebimento(dataRecebimento);
        trxRecebimento.setDataLiquidacao(dataLiquidacao);
        trxRecebimento.setIdTransacao(transacao.getIdTransacao());
        trxRecebimento.setObservacao(observacao);
        trxRecebimento.setIdTipoRecebimento(idTipoRecebimento);

        trxRecebimento.setDadosBasicos(usuario, true);

        trxRecebimento.setIdUsuarioRecebimento(usuario.getIdUsuario());

        if (cheque != null)
        {
            trxRecebimento.setIdCheque(cheque.getIdCheque());
        }

        if (cartao != null)
        {
            trxRecebimento.setIdRecebimentoCartao(cartao.getIdRecebimentoCartao());
        }

        Double valorDescontos = new Double(0);
        ArrayList<TransacaoDesconto> descontosAplicados = new ArrayList<TransacaoDesconto>();
        if (transacao.getDescontos() != null && transacao.getValorDescontos() != null)
        {
            descontosAplicados = transacao.getDescontos();
            valorDescontos = transacao.getValorDescontos();
        }
        else
        {
            valorDescontos = calculaDescontosAplicados(descontosAplicados, transacao,
                                                       DateUtil.getSQLDate(dataRecebimento), usuario);
        }

        Double valorEncargos = new Double(0);
        ArrayList<TransacaoEncargo> encargosAplicados = new ArrayList<TransacaoEncargo>();
        if (transacao.getEncargos() != null && transacao.getValorEncargos() != null)
        {
            encargosAplicados = transacao.getEncargos();
            valorEncargos = transacao.getValorEncargos();
        }
        else
        {
            valorEncargos = calculaEncargosAplicados(encargosAplicados, transacao, DateUtil.getSQLDate(dataRecebimento), usuario);
        }
        // Net charges are charges minus discounts. If less than that was received, the shortfall
        // is taken off the first charge whose total exceeds it. Only that charge is reduced, and
        // nothing changes if none is large enough. Example: charges 10, discounts 2, received 5
        // gives a shortfall of 3, so a charge of 6 becomes 3 and valorEncargos becomes 7.
        Double saldoEncargos = FinanceiroUtil.subtrai(valorEncargos, valorDescontos, 2);
        if (valorRecebido < saldoEncargos)
        {
            if (saldoEncargos > 0)
            {
                // Se o valor de recebimento for menor que o valor de encargos,
                // abate o saldo do primeiro encargo que o comporte

                Double saldo = FinanceiroUtil.subtrai(saldoEncargos, valorRecebido, 2);
                
                for (TransacaoEncargo te : encargosAplicados)
                {
                    if (te.getValorTotal() > saldo)
                    {
                        double diferenca  = FinanceiroUtil.subtrai(te.getValorTotal(), saldo, 2);
                        te.setValorTotal(diferenca);
                        // Valor is set as well because it, not valorTotal, is copied into the
                        // receipt charge rows.
                        te.setValor(diferenca);
                        
                        valorEncargos = FinanceiroUtil.subtrai(valorEncargos, saldo, 2);
                        
                        break;
                    }    
                }
            }
        }

        final ConfiguracaoFinanceiro financeiro = new ConfiguracaoFinanceiro();
        financeiro.setId_org(usuario.getId_org());
        ConfiguracaoFinanceiro financeiro1 = super.findByCache(financeiro, usuario);

        // A missing limit counts as 0, so any future receipt date is rejected.
        int dias = financeiro1.getMaximoDiasPermitidoRecebimentoFuturo() == null ? 0
                        : financeiro1.getMaximoDiasPermitidoRecebimentoFuturo().intValue();

        java.sql.Date rec = new java.sql.Date(dataRecebimento.getTime());
        java.sql.Date hoje = new java.sql.Date(Calendar.getInstance().getTimeInMillis());

        // The allowance of future days applies only when the receipt date is after today, so today
        // or past dates never fail the check below. Example: dias 5, today the 10th: the 15th
        // passes, the 16th fails.
        if(DateUtil.compareOnlyDates(rec, hoje) > 0)
            hoje = DateUtil.adicionaDias(hoje, dias);

        System.out.println(rec);
        System.out.println(hoje);
        System.out.println(DateUtil.compareOnlyDates(rec, hoje));

        if (DateUtil.compareOnlyDates(rec, hoje) > 0)
        {
            throw new GenericException("Não é possível receber a transação "+transacao.getIdTransacao()+" porque a data de recebimento '" + DateUtil.getDataDDMMYYYY(rec) + "' informada " + "é maior que o período máximo de recebimentos futuros permitido no sistema '"
                                    + DateUtil.getDataDDMMYYYY(hoje) + "'.");
        }

        // A missing tolerance counts as 0. The shortfall below is always positive, so no
        // adjustment discount is created.
        if (financeiro1.getDiferencaValorPagtoParcial() == null)
        {
            financeiro1.setDiferencaValorPagtoParcial(0D);
        }

        // Aki rola o lance de dar desconto e aplicar encargos
        // caso o valor nao bata. So play se o valor a pagar for menor ou
        // maior que o valor a pagar

        if (transacao.getValorAPagar() != null)
        {
            double diferenca = 0D;

            // A shortfall within the tolerance is forgiven as an AJUSTE_RECEBIMENTO discount.
            // Example: 100 owed, 99.50 received, tolerance 1 gives a discount of 0.50.
            if (valorRecebido < transacao.getValorAPagar())
            {
                diferenca = FinanceiroUtil.subtrai(transacao.getValorAPagar(), valorRecebido, 2);

                if (diferenca <= financeiro1.getDiferencaValorPagtoParcial())
                {
                    final TransacaoDesconto td = new TransacaoDesconto();
                    td.setIdTransacao(transacao.getIdTransacao());
                    td.setIdDesconto(financeiro1.getIdDescontoDiferencaValorPagto());
                    td.setDescricao("AJUSTE_RECEBIMENTO");
                    td.setValor(diferenca);

                    descontosAplicados.add(td);
                    valorDescontos = FinanceiroUtil.soma(valorDescontos, diferenca, 2);
                }
            }
            else if (valorRecebido > transacao.getValorAPagar())
            {
                diferenca = FinanceiroUtil.subtrai(valorRecebido, transacao.getValorAPagar(), 2);

                // An excess within the tolerance becomes an AJUSTE_RECEBIMENTO charge only on the
                // last installment outside a grouped boleto. Otherwise it stays an excess and is
                // returned as sobra.
                if (financeiro1.getDiferencaValorPagtoEncargo() != null 
                                && (diferenca <= financeiro1.getDiferencaValorPagtoEncargo()) && !isBoletoAgrupado && isUltimaParcela)
                {
                    final TransacaoEncargo te = new TransacaoEncargo();
                    te.setIdTransacao(transacao.getIdTransacao());
                    te.setIdEncargo(financeiro1.getIdEncargoDiferencaValorPagto());
                    te.setDescricao("AJUSTE_RECEBIMENTO");
                    te.setValor(diferenca);

                    encargosAplicados.add(te);
                    valorEncargos = FinanceiroUtil.soma(valorEncargos, diferenca, 2);
                }
            }

        }

        // fim das verificaçoes de desconto e encargo

        Double valorAPagar = 0D;
        // Amount still owed: value minus already paid, minus discounts, plus charges, minus
        // write-offs, with nulls as 0. Example: 100 - 0 - 5 + 2 - 0 = 97.
        valorAPagar = FinanceiroUtil.subtrai(transacao.getValor(),
                                             (transacao.getValorPago() == null ? 0D : transacao.getValorPago()), 2);
        valorAPagar = FinanceiroUtil.subtrai(valorAPagar, valorDescontos, 2);
        valorAPagar = FinanceiroUtil.soma(valorAPagar, valorEncargos, 2);
        valorAPagar = FinanceiroUtil.subtrai(valorAPagar, (transacao.getValorBaixa() == null ? 0D : transacao.getValorBaixa()), 2);

        if (isBoleto)
        {
            trxRecebimento.setIdBoletoRecebimento(idBoleto);
        }

        // Placeholders only. The real totals are set after the id is generated inside the
        // transaction.
        trxRecebimento.setValorDescontos(0D); //setados depois, soh pra satisfazer o obrigatorio
        trxRecebimento.setValorEncargos(0D); //setados depois, soh pra satisfazer o obrigatorio

        Double sobra = new Double(0);
        //Se o valor recebido eh maior que o valor a pagar, eh SOBRA
        if (valorRecebido > valorAPagar)
        {
            sobra = FinanceiroUtil.subtrai(valorRecebido, valorAPagar, 2);
        }

        // The stored amount is capped at what is owed. Example: 100 received against 97 gives
        // sobra 3 and a receipt of 97.
        valorRecebido = FinanceiroUtil.subtrai(valorRecebido, sobra, 2);

        trxRecebimento.setValorRecebido(valorRecebido);
        trxRecebimento.setStatus("ATIVO");

        boolean closeConnection = false;

        if (trxx == null)
        {
        	trxx = DataModulo.newTransaction();
            closeConnection = true;
        }
        
        try
        {
            trxx.startTransaction();
            trxRecebimento.setIdTransacaoRecebimento(getGen(trxRecebimento, trxx));
            trxRecebimento.setValorEncargos(valorEncargos);
            trxRecebimento.setValorDescontos(valorDescontos);

            //Se o valor a pagar eh menor ou igual ao valor recebido, a trx porde ficar PAGA, 
            // se nao ficara POR_CONTA.
            if (valorAPagar <= valorRecebido)
            {
                transacao.setSituacao(Transacao.PAGO);
            }
            else
            {
                final double valorPago = (transacao.getValorPago() != null ? transacao.getValorPago() : 0D);
                final double valorAberto = FinanceiroUtil.soma(valorPago, valorRecebido, 2);

                if (valorAberto != 0D)
                {
                    transacao.setSituacao(Transacao.POR_CONTA);
                }
            }

            // The receipt row goes in first because the discount and charge rows below reference
            // its id.
            trxx.insert(trxRecebimento, usuario);

            TransacaoRecebimentoDesconto desc;
            for (final TransacaoDesconto i : descontosAplicados)
            {
                desc = new TransacaoRecebimentoDesconto();
                desc.setIdTransacaoRecebimentoDesconto(getGen(desc, trxx));
                desc.setIdTransacaoRecebimento(trxRecebimento.getIdTransacaoRecebimento());
                desc.setIdDesconto(i.getIdDesconto());
                desc.setDescricao(i.getDescricao());
                desc.setValor(i.getValor());
                desc.setDadosBasicos(usuario, true);

                trxx.insert(desc, usuario);
            }

            TransacaoRecebimentoEncargo enc;
            for (final TransacaoEncargo i : encargosAplicados)
            {
                enc = new TransacaoRecebimentoEncargo();
                enc.setIdConvenio(i.getIdConvenio());
                enc.setIdTransacaoRecebimentoEncargo(getGen(enc, trxx));
                enc.setIdTransacaoRecebimento(trxRecebimento.getIdTransacaoRecebimento());
                enc.setIdEncargo(i.getIdEncargo());
                enc.setDescricao(i.getDescricao());
                enc.setPeriodo(i.getPeriodo());
                enc.setValor(i.getValor());
                enc.setDadosBasicos(usuario, true);

                trxx.insert(enc, usuario);
            }

            trxx.update(transacao,usuario);

            // Selects the boletos linked to this transaction. The ABERTO filter on b limits it to
            // open ones.
            final String where = " b.id_boleto IN (" + "\t\tSELECT"+
                                 "\t\t\tbt.id_boleto" + "\t\tFROM "+
                                 "\t\t\t\ttb_boleto_transacao bt " + "\t\tWHERE "+
                                 "\t\t\tbt.id_transacao IN (" + transacao.getIdTransacao() + ")  ) ";

            final Boleto b = new Boleto();
            b.setStatus(Boleto.ABERTO);

            final ArrayList<Boleto> boletos = super.findByOthersFields(b, trxx, usuario, where, "", null);
            for (final Boleto boleto : boletos)
            {
                // A receipt not made by boleto cancels every open boleto of the transaction. A
                // boleto receipt marks the paid boleto RECEBIDO and cancels the others.
                if (!isBoleto)
                {
                    boleto.setStatus(Boleto.CANCELADO);
                }
                else
                {
                    if (boleto.getIdBoleto().equals(idBoleto))
                    {
                        boleto.setStatus(Boleto.RECEBIDO);
                    }
                    else
                    {
                        boleto.setStatus(Boleto.CANCELADO);
                    }
                }

                trxx.update(boleto,usuario);

                // Failures while updating the gateway record are only printed, so they never roll
                // back the receipt.
                try
                {
                    if (Boleto.RECEBIDO.equals(boleto.getStatus()) && boleto.get_idBoletoGateway() != null)
                    {
                        BoletoRegistro br = new BoletoRegistro();
                        br.setIdBoleto(boleto.getIdBoleto());
                        br.setIdBoletoGateway(boleto.get_idBoletoGateway());
                        br = super.findByPrimaryKey(br, trxx, usuario);
                        if (br != null && BoletoRegistroStatus.AUTORIZADO.equals(br.getStatus()))
                        {
                            br.setDadosBasicos(usuario, false);
                            br.setStatus(BoletoRegistroStatus.RECEBIDO);
                            br.setDataPagamento(rec);
                            br.setStatusApi("recebido");
                            // This is the capped amount, without the sobra.
                            br.setValorRecebido(valorRecebido);

                            trxx.update(br, usuario);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            String chequeNumero = null;
            if (cheque != null)
            {
                chequeNumero = cheque.getChequeNumero();
            }

            // The cash movement uses the same trxx, so it commits or rolls back together with the
            // receipt.
            final CaixaManagerImpl cc = (CaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);
            cc.insertMovimentoCaixaForPagamento(trxRecebimento, transacao, chequeNumero, trxx, usuario);

            // Notification needs the flag set to 1, a configured template and a RECEITA
            // transaction.
            if (Validate.eq(financeiro1.getNotificarRecebimento(), 1)
                            && financeiro1.getIdTemplateNotificacaoRecebimento() != null
                            && Transacao.RECEITA.equals(transacao.getOperacao()))
            {
                agendarNotificacaoRecebimento(trxRecebimento, usuario, trxx, financeiro1);
            }
            
            FinanceiroController.getInstance().afterRecebimento(trxRecebimento, trxx, usuario);

            if(closeConnection)
                trxx.commitTransaction();

        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            try
            {
                // A rollback failure is only printed. The original exception is still wrapped and
                // thrown.
                trxx.rollbackTransaction();
            }
            catch (SQLException e1)
            {
                e1.printStackTrace();
            }
            throw new GenericException(e); //$JL-EXC$ 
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
                // An exception thrown here replaces any exception already propagating from the try
                // block.
                if(closeConnection)
                    trxx.closeConnection();
            }
            catch (SQLException e1)
            {
                e1.printStackTrace();
    		    throw new GenericException(e1); //$JL-EXC$
            }
        }
        return sobra;
    }
    
    /**
     * Queues an email to the payer. It returns silently when the organization has no default email
     * account.
     */
    private void agendarNotificacaoRecebimento(TransacaoRecebimento recebimento, 
                                               Usuario usuario, Transaction trxx,
                                               ConfiguracaoFinanceiro config)
                    throws RemoteException, GenericException, SQLException
    {
        System.out.println("TransacaoManagerImpl.agendarNotificacaoRecebimento()");
        
        // The reload runs inside trxx, so it sees the receipt row inserted above before any
        // commit.
        recebimento = findByOnlyPrimaryKey(recebimento, trxx, usuario);
        
        IFacadeContaEmail fce = ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
        ContaEmail ce = fce.getEmailContaPadrao(recebimento.getId_org(), false, false);
        
        if (ce == null)
        {
            System.out.println("TransacaoManagerImpl.agendarNotificacaoRecebimento() não há uma conta padrão pra notificações.");
            return;
        }
        
        Perfil perfil = new Perfil();
        perfil.setIdPerfil(recebimento.get_idPagador());
        perfil = findByOnlyPrimaryKey(perfil, trxx, usuario);
        
        TemplateEmail template = new TemplateEmail();
        template.setIdTemplateEmail(config.getIdTemplateNotificacaoRecebimento());
        // The template is read without trxx, outside the current transaction.
        template = findByOnlyPrimaryKey(template, usuario);
        
        ObjectManagerServerCache.getInstance().getInstance(NotificacaoMensagemManager.class)
        .criarNotificacaoEmail(
                        perfil.getIdPerfil(),
                        NotificacaoMensagemTipoDestinatario.PERFIL,
                        perfil.getEmail(),
                        ce.getIdContaEmail(),
                        recebimento.getId_org(),
                        template.getTitulo(),
                        template.getMensagem(),
                        template.getRodape(),
                        recebimento.getIdTransacaoRecebimento(),
                        "TRANSACAO_RECEBIMENTO",
                        perfil,
                        usuario,
                        trxx,
                        null);
    }

    /**
     * Fills the caller's list and returns the sum of the discounts still valid on the receipt
     * date. The sum is plain addition, not rounded to 2 places.
     */
    private Double calculaDescontosAplicados(ArrayList<TransacaoDesconto> descontosAplicados,
                                             Transacao transacao, Date dataRecebimento, Usuario usuario)
        throws GenericException, RemoteException
    {
        Double valorDescontos = new Double(0);
        TransacaoDesconto trxDesc = new TransacaoDesconto();
        trxDesc.setIdTransacao(transacao.getIdTransacao());
        ArrayList<TransacaoDesconto> descontos = findByOthersFields(trxDesc, usuario);
        for (TransacaoDesconto transacaoDesconto : descontos)
        {
            Double desconto = calculaDesconto(transacaoDesconto, transacao.getDataVencimento(), dataRecebimento, usuario);
            
            if (desconto != null)
            {
                descontosAplicados.add(transacaoDesconto);
                valorDescontos += desconto;
            }
        }
        return valorDescontos;
    }
    
    /**
     * Returns the discount value, or null when the receipt date is after the limit date. Receiving
     * on the limit date itself still earns the discount.
     */
    public static Double calculaDesconto(TransacaoDesconto transacaoDesconto,  
                                         Date dataVencimentoTransacao, Date dataRecebimento, Usuario usuario)
    throws RemoteException, GenericException
    {
        Date dataLimiteDesconto = transacaoDesconto.getDataLimiteDesconto();
        
        System.out.println("---------------");
        System.out.println("dataVencimentoTransacao : " + dataVencimentoTransacao);
        System.out.println("dataRecebimento " +dataRecebimento);
        System.out.println("Desconto: " + transacaoDesconto.getDescricao());
        System.out.println("transacaoDesconto.get_desconsiderarFinaisSemanaFeriados()" + transacaoDesconto.get_desconsiderarFinaisSemanaFeriados());
        System.out.println("dataLimiteDesconto : " + dataLimiteDesconto);
        System.out.println("---------------");
         
        //Se a data limite do desconto nao foi declarada, vale a data da parcela
        if (dataLimiteDesconto==null)
        {
            // With no own limit, the discount is valid until the transaction due date.
            dataLimiteDesconto = dataVencimentoTransacao;    
        }

        //Se não desconsiderar feriados e fim de semana então pegar o proximo dia
        if (!Validate.eq(transacaoDesconto.get_desconsiderarFinaisSemanaFeriados(), 1))
        {
            // Only when the flag is exactly 1 is the limit kept as is. Null or any other value
            // moves it through getProximoDiaUtilFeriado.
            dataLimiteDesconto = getProximoDiaUtilFeriado(dataLimiteDesconto, ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class),usuario);    
        }
        System.out.println("dataLimiteDesconto2 : " + dataLimiteDesconto);
        
        //Se a data de recebimento eh maior que a data LIMITE do desconto,
        // entao nao deu tempo de pegar o desconto, entaum, nao somo..
        if (DateUtil.compareOnlyDates(dataRecebimento, dataLimiteDesconto) > 0)
        {
            return null;
        }
        
        return transacaoDesconto.getValor();
    }
    
    /**
     * Fills the caller's list and returns the sum of the charges that apply on the receipt date,
     * added without rounding.
     */
    private Double calculaEncargosAplicados(ArrayList<TransacaoEncargo> encargosAplicados,
                                            Transacao transacao, Date dataRecebimento, Usuario usuario)
        throws GenericException, RemoteException
    {
        ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
        cf.setId_org(usuario.getId_org());
        cf = findByCache(cf, usuario);
        
        Double valorEncargos = new Double(0);
        TransacaoEncargo trxEnc = new TransacaoEncargo();
        trxEnc.setIdTransacao(transacao.getIdTransacao());
        ArrayList<TransacaoEncargo> encargos = findByOthersFields(trxEnc, usuario);
        for (TransacaoEncargo transacaoEncargo : encargos)
        {
            Double encargo = calculaEncargo(transacao.getValor(), transacaoEncargo, transacao.getDataVencimento(), dataRecebimento, cf, usuario);
          
            if (encargo != null)
            {
                // valorTotal is overwritten with the value computed for this date. The shortfall
                // step in receberTransacao reads it from there.
                transacaoEncargo.setValorTotal(encargo);

                encargosAplicados.add(transacaoEncargo);
                valorEncargos += encargo;
            }
        }
        return valorEncargos;
    }

    /**
     * Same as the seven-argument form, passing true for its extra flag.
     */
    public static Double calculaEncargo(Double valor, TransacaoEncargo transacaoEncargo,
                                        Date dataVencimentoTransacao, Date dataRecebimento,
                                        ConfiguracaoFinanceiro cf, Usuario usuario)
        throws RemoteException, GenericException
    {
        return calculaEncargo(valor, transacaoEncargo, dataVencimentoTransacao, dataRecebimento, cf, true, usuario);
    }
	/**
	 * @param valor
	 * @param transacaoEncargo
	 * @param dataVencimentoTransacao
	 * @param dataRecebimento
	 * @param cf
	 * @param isCalcularDiaUtil
	 * @param usuario
	 * @return o valor do encargo, ou null quando não há encargo a cobrar
	 * @throws RemoteException
	 * @throws GenericException
	 */
	public static Double calculaEncargo(Double valor, TransacaoEncargo transacaoEncargo, Date dataVencimentoTransacao, Date dataRecebimento, ConfiguracaoFinanceiro cf, boolean isCalcularDiaUtil, Usuario usuario) throws RemoteException, GenericException {
		// Encargo à vista retorna o próprio valor
		if (transacaoEncargo.getPeriodo().equals(TransacaoEncargo.VISTA)) return transacaoEncargo.getValor();
		// Não calcula encargos se a data de recebimento for anterior ou igual a data de vencimento
		if (DateUtil.compareOnlyDates(dataRecebimento, dataVencimentoTransacao) != 1) return null;
		// Data de pagamento maior que a data de vencimento
		Date diaProximo = dataVencimentoTransacao;
		if (isCalcularDiaUtil) diaProximo = getProximoDiaUtilFeriado(dataVencimentoTransacao, new ObjectManagerImpl(), usuario);
		// Não calcula encargos se a data de recebimento for anterior ou igual à data de vencimento(recalculada caso pular finais de semana e feriados).
		if (DateUtil.compareOnlyDates(dataRecebimento, diaProximo) != 1) return null;
		Calendar dataAtual = Calendar.getInstance();
		dataAtual.setTime(dataRecebimento);
		dataAtual.set(Calendar.HOUR_OF_DAY, 0);
		dataAtual.set(Calendar.MINUTE, 0);
		dataAtual.set(Calendar.SECOND, 0);
		Calendar dataVencimento = Calendar.getInstance();
		dataVencimento.setTime(dataVencimentoTransacao);
		dataVencimento.set(Calendar.HOUR_OF_DAY, 0);
		dataVencimento.set(Calendar.MINUTE, 0);
		dataVencimento.set(Calendar.SECOND, 0);
		// Não calcula encargos se a data de recebimento for anterior ou igual à data de vencimento
		if (!dataAtual.after(dataVencimento)) return null;
		
		if (transacaoEncargo.get_periodoEncargo() == null) return null;
		// Encargo tipo ÚNICO...
		if (transacaoEncargo.get_periodoEncargo().equals(TransacaoEncargo.UNICO)) {
			if ("PERCENTUAL".equals(transacaoEncargo.get_tipoCalculoEncargo())) {
				Double percentual = transacaoEncargo.get_valorEncargo();
				valor = FinanceiroUtil.multiplica(valor, percentual, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.divide(valor, 100D, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			} 
			return  transacaoEncargo.get_valorEncargo();
		// Encargo tipo MÊS...
		} else if (transacaoEncargo.get_periodoEncargo().equals(TransacaoEncargo.MES)) {
			Long dias = (long)DateUtil.diferencaDias(dataVencimento.getTime(), dataAtual.getTime());
			transacaoEncargo.setDiasAtraso(dias);
			if ("PERCENTUAL".equals(transacaoEncargo.get_tipoCalculoEncargo())) {
				Double percentual = transacaoEncargo.get_valorEncargo();
				valor = FinanceiroUtil.multiplica(valor, percentual, 4);
				valor = FinanceiroUtil.divide(valor, 100D, cf.getCasaDecimalEncargo());
				// Se for mes
				valor = FinanceiroUtil.divide(valor, 30D, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.multiplica(valor, dias, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			} else {
				double valorDias = FinanceiroUtil.divide(dias, 30D, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.multiplica(transacaoEncargo.getValor(), valorDias, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			}
		// Encargo tipo DIA..
		} else if (transacaoEncargo.get_periodoEncargo().equals(TransacaoEncargo.DIA)) {
			System.out.println(DateUtil.getDataDDMMYYYY(dataVencimento.getTime()) + " - " + DateUtil.getDataDDMMYYYY(dataAtual.getTime()));
			Long dias = (long)DateUtil.diferencaDias(dataVencimento.getTime(), dataAtual.getTime());
			transacaoEncargo.setDiasAtraso(dias);
			if ("PERCENTUAL".equals(transacaoEncargo.get_tipoCalculoEncargo())) {
				Double percentual = transacaoEncargo.get_valorEncargo();
				valor = FinanceiroUtil.multiplica(valor, percentual, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.divide(valor,100D, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.multiplica(valor, dias, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			} else {
				valor = FinanceiroUtil.multiplica(transacaoEncargo.get_valorEncargo(), dias, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			}
		}
		return null;
	}
	/**
	 *  Pesquisa responsáveis para apresentação do responsável para emissão de boletos
	 */
	@Override
	public ArrayList findResponsaveisBoletos(Integer idPeriodoLetivo, Integer idCurso, Integer idTurma, String nome, Date dataInicio, Date dataFim) throws GenericException, RemoteException {
		String where = "";
		String whereData = "";
		if (idPeriodoLetivo != null) {
			where += " and m.id_periodo_letivo = " + idPeriodoLetivo;
		}
		if (idCurso != null) {
			where += " and m.id_curso = " + idCurso;
		}
		if (idTurma != null) {
			where += " and m.id_turma = " + idTurma;
		}
		if (nome != null) {
			// Escapa barras e aspas para o texto não sair do literal SQL
			where += " and r.titular like '" + nome.replace("\\", "\\\\").replace("'", "''") + "'";
		}
		if (dataInicio != null || dataFim != null) {
			if (dataInicio != null) whereData += " and tr.data_vencimento >= '" + Application.getInstance().getDateFormat().format(dataInicio) + "' ";
			if (dataFim != null) whereData += " and tr.data_vencimento <= '" + Application.getInstance().getDateFormat().format(dataFim) + "' ";
		}
		String sql = "";
		sql += " select a.id_aluno idPagador, r.id_responsavel_financeiro_matricula idResponsavelFinanceiroMatricula, r.titular nome, r.tipo_responsavel tipo, c.id_curso idCurso, c.nome     curso,  t.id_turma idTurma, t.nome     turma, pl.id_periodo_letivo idPeriodoLetivo, pl.descricao periodoLetivo, pi.id_periodo_item idPeriodo, pi.nome periodo, count(tr.id_transacao) nrParcelas, count(b.id_boleto) possuiBoleto,  null id_usuario_criacao,  null id_usuario_alteracao,  null data_criacao,  null data_alteracao,  null id_org from tb_matricula m, tb_aluno a, tb_periodo_letivo pl, tb_turma t, tb_curso c, tb_periodo_item pi, tb_responsavel_financeiro_matricula r  left join tb_transacao tr on (tr.id_pagador = r.id_responsavel_financeiro_matricula " + whereData + ")  left join tb_boleto b on (b.id_transacao = tr.id_transacao) where m.id_matricula = r.id_matricula and a.id_aluno = m.id_aluno and r.tipo_responsavel = 'ALUNO' and m.id_periodo_letivo = pl.id_periodo_letivo and m.id_curso = c.id_curso and m.id_turma = t.id_turma and t.id_periodo_item = pi.id_periodo_item " + where + "  group by r.id_responsavel_financeiro_matricula";
		sql += " union all ";
		sql += " select p.id_pessoa idPagador, r.id_responsavel_financeiro_matricula idResponsavelFinanceiroMatricula, r.titular nome, r.tipo_responsavel tipo, null idCurso, null     curso, null idTurma, null turma, null idPeriodoLetivo, null periodoLetivo, null idPeriodo, null periodo, count(tr.id_transacao) nrParcelas, count(b.id_boleto) possuiBoleto,  null id_usuario_criacao,  null id_usuario_alteracao,  null data_criacao,  null data_alteracao,  null id_org from tb_matricula m, tb_pessoa p, tb_responsavel_financeiro_matricula r  left join tb_transacao tr on (tr.id_pagador = r.id_responsavel_financeiro_matricula " + whereData + ")  left join tb_boleto b on (b.id_transacao = tr.id_transacao) where m.id_matricula = r.id_matricula and r.tipo_responsavel = 'PESSOA' and r.id_pessoa = p.id_pessoa " + where + " group by r.id_responsavel_financeiro_matricula";
		sql += " union all ";
		sql += "select e.id_empresa idPagador, r.id_responsavel_financeiro_matricula idResponsavelFinanceiroMatricula, r.titular nome, r.tipo_responsavel tipo, null idCurso, null curso, null idTurma, null turma, null idPeriodoLetivo, null periodoLetivo, null idPeriodo, null periodo, count(tr.id_transacao) nrParcelas, count(b.id_boleto) possuiBoleto,  null id_usuario_criacao,  null id_usuario_alteracao,  null data_criacao,  null data_alteracao,  null id_org from tb_matricula m, tb_empresa e, tb_responsavel_financeiro_matricula r  left join tb_transacao tr on (tr.id_pagador = r.id_responsavel_financeiro_matricula " + whereData + ")  left join tb_boleto b on (b.id_transacao = tr.id_transacao) where m.id_matricula = r.id_matricula and r.tipo_responsavel = 'EMPRESA' and r.id_empresa = e.id_empresa " + where + " group by r.id_responsavel_financeiro_matricula";
		sql += " order by 2 ";
		return QueryFactory.getInstance().newInstance(BoletoFinanceiro.class).select(sql);
	}
	/**
	 * Calcula o valor devedor de uma transação no dia recebimento.
	 * @param idTransacao
	 * @param valor
	 * @param dataVencimento
	 * @param dataRecebimento
	 * @param idUsuario
	 * @return o valor atualizado da transação
	 */
	@Override
	public Double getValorDevedorTransacao(Integer idTransacao, Double valor, java.util.Date dataVencimento, java.util.Date dataRecebimento, Integer idUsuario) {
		Transacao transacao = new Transacao();
		transacao.setIdTransacao(idTransacao);
		transacao.setValor(valor);
		transacao.setValorPagoReal(0.0d);
		transacao.setDataVencimento(new Date(dataVencimento.getTime()));
		
		Usuario usuario = new Usuario();
		usuario.setIdUsuario(idUsuario);
		
		Transacao t;
		try {
			t = calculaEncargosEDescontos(transacao, null, null, null, new Date(dataRecebimento.getTime()), usuario);
			return t.getValorAPagar();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * Busca os descontos da transação que ainda não foram usados em um recebimento ativo.
	 * @param idTransacao
	 * @param usuario
	 * @param trxx
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<TransacaoDesconto> findTransacaoDescontoValidoByIdTransacao(Integer idTransacao, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		String sql = "SELECT DISTINCT " +
				"\ttd.*, " + 
				" \td.id_plano_conta _idPlanoConta, " +
				"\td.ordem _ordem, " +
				"\td.aplicar_desconto_sob_perda_convenio _aplicarDescontoSobPerdaConvenio, " +
				"\td.desconsiderar_finais_semana_feriados _desconsiderarFinaisSemanaFeriados" +
				" FROM tb_transacao t" +
				" INNER JOIN tb_perfil p ON p.id_perfil = t.id_pagador AND 'PERFIL' = t.tipo_pagador" +
				" INNER JOIN tb_transacao_desconto td ON td.id_transacao = t.id_transacao" +
				" inner join tb_desconto d on d.id_desconto = td.id_desconto " +
				" LEFT  JOIN tb_transacao_recebimento tr " +
				" ON tr.id_transacao = t.id_transacao" +
				" and tr.status = 'ATIVO'" +
				" LEFT  JOIN tb_transacao_recebimento_desconto trd" +
				" ON trd.id_transacao_recebimento = tr.id_transacao_recebimento" +
				" AND trd.id_desconto = td.id_desconto" +
				" WHERE t.id_transacao = " + idTransacao +
				"  AND trd.id_desconto IS NULL " + 
				" order by d.ordem ";
		return (ArrayList<TransacaoDesconto>) QueryFactory.getInstance().newInstance(TransacaoDesconto.class).select(sql, trxx);
	}
	/**
	 * Calcula todos os encargos para uma transação, tendo ou não encargo.
	 * Os encargos só serão retornados se estiverem sendo usados no RECEBIMENTO.
	 * @param idTransacao
	 * @param usuario
	 * @param trxx
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<TransacaoEncargo> findTransacaoEncargoValidoByIdTransacao(Integer idTransacao, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			String sql = " SELECT "+
						" \tte.*, "+
						" \te.periodo _periodoEncargo,"+
						" \te.tipo_calculo tipo_calculo_encargo,"+
						" \te.valor valor_encargo, "+
						" \te.instrucao, "+
						" \te.id_plano_conta _idPlanoConta, "+
						" \tpce.operacao _planoContaOperacao "+
						" FROM "+
						" \ttb_transacao t "+
						" \t\tINNER JOIN tb_transacao_encargo te ON (te.id_transacao = t.id_transacao) "+
						" \t\tINNER JOIN tb_encargo e ON (e.id_encargo = te.id_encargo) "+
						" \t\tINNER JOIN tb_plano_conta pce ON (pce.id_plano_conta = e.id_plano_conta) "+
						" WHERE "+
						" \tt.id_transacao =  " + idTransacao +
						"\tAND ( "+
						"\t\tEXISTS ( "+
						"\t\t\tSELECT \t "+
						"\t\t\t\tttr.id_transacao_recebimento  "+
						"\t\t\tFROM  "+
						"\t\t\t\ttb_transacao_recebimento ttr  "+
						"\t\t\t\tINNER JOIN tb_transacao_recebimento_encargo ttre  ON ttre.id_transacao_recebimento  = ttr.id_transacao_recebimento  "+
						"\t\t\tWHERE  "+
						"\t\t\t\tttr.id_transacao = t.id_transacao  "+
						"\t\t\t\tAND ttre.id_encargo = e.id_encargo "+
						"\t\t\t\tAND ttr.status  = 'ATIVO' "+
						"\t\t\t\tAND e.periodo NOT IN ('UNICO', 'VISTA') "+
						"\t\t) "+
						"\t\tOR NOT EXISTS ( "+
						"\t\t\tSELECT   "+
						"\t\t   \t\t1 "+
						"\t\t    FROM  "+
						"\t\t    \ttb_transacao_recebimento ttr2 "+
						"\t\t \t\t    WHERE  "+
						"\t\t    \tttr2.id_transacao  = t.id_transacao  "+
						"\t\t    \tAND ttr2.status  = 'ATIVO' "+
						"\t\t) "+
						"\t\tOR ( "+
						"\t\t\tEXISTS (  "+
						"\t\t\t\tSELECT  "+
						"\t\t\t\t\tttr.id_transacao_recebimento  "+
						"\t\t\t\tFROM   "+
						"\t\t\t\t\ttb_transacao_recebimento ttr   "+
						"\t\t\t\t\tJOIN tb_transacao tt   "+
						"\t\t\t\t\t\tON tt.id_transacao = ttr.id_transacao   "+
						"\t\t\t\tWHERE   "+
						"\t\t\t\t\tttr.id_transacao = t.id_transacao   "+
						"\t\t\t\t\tAND ttr.status  = 'ATIVO'   "+
						"\t\t\t\t\tAND tt.situacao = 'PARCIAL'   "+
						"\t\t\t\t)   "+
						"\t\tAND NOT EXISTS (   "+
						"\t\t\t\tSELECT   "+
						"\t\t\t\t\tttr.id_transacao_recebimento   "+
						"\t\t\t\tFROM   "+
						"\t\t\t\t\ttb_transacao_recebimento_encargo ttre   "+
						"\t\t\t\t\tJOIN tb_transacao_recebimento ttr   "+
						"\t\t\t\t\t\tON ttr.id_transacao_recebimento = ttre.id_transacao_recebimento   "+
						"\t\t\t\tWHERE   "+
						"\t\t\t\t\tttr.id_transacao = t.id_transacao   "+
						"\t\t\t\t\tAND ttr.status = 'ATIVO'   "+
						"\t\t)   "+
						") "+
						"\t) ";
			ArrayList<TransacaoEncargo> result = (ArrayList<TransacaoEncargo>) QueryFactory.getInstance().newInstance(TransacaoEncargo.class).select(sql, trxx);
			if (closeConnection) {
				trxx.commitTransaction();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	/**
	 * Calcula os valores atulizados da transação de acordo com os encargos e descontos
	 * @param transacao
	 * @param encargos
	 * @param descontos
	 * @param itens
	 * @param dataRecebimento
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public Transacao calculaEncargosEDescontos(Transacao transacao, ArrayList<TransacaoEncargo> encargos, ArrayList<TransacaoDesconto> descontos, ArrayList<TransacaoItem> itens, Date dataRecebimento, Usuario usuario) throws RemoteException, GenericException {
		return calculaEncargosEDescontos(transacao, encargos, descontos, itens, dataRecebimento, usuario, null);
	}

	/**
	 * Returns null for a missing transaction or id. Null lists are loaded from the database. Items
	 * may be changed in place and are set back on t.
	 */
	@Override
	public Transacao calculaEncargosEDescontos(Transacao t, ArrayList<TransacaoEncargo> encargos, ArrayList<TransacaoDesconto> descontos, ArrayList<TransacaoItem> itens, Date dataRecebimento, Usuario usuario , Transaction trxParam) throws java.rmi.RemoteException, GenericException {
		if (t == null || t.getIdTransacao() == null)
			return null;
		boolean closeConnection = false;
		// The transaction is owned here only when none is passed in. Commit and close happen only
		// in that case, but rollback on error always happens.
		Transaction trx = trxParam;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction();
			if (descontos == null)
				descontos =  findTransacaoDescontoValidoByIdTransacao(t.getIdTransacao(), usuario, trx);
			if (encargos == null)
				encargos = findTransacaoEncargoValidoByIdTransacao(t.getIdTransacao(), usuario, trx);
			if (descontos == null)
				descontos = new ArrayList<TransacaoDesconto>(0);
			if (encargos == null)
				encargos = new ArrayList<TransacaoEncargo>(0);

			// Iterate over a copy so that removing from encargos does not throw
			// ConcurrentModificationException. Agreement-loss charges are dropped here because the
			// item loop rebuilds them. The caller's list is changed too.
			ArrayList<TransacaoEncargo> al = new ArrayList<TransacaoEncargo>();
			al.addAll(encargos);
			for (TransacaoEncargo te : al) 
				if (te.isConvenio())
					encargos.remove(te);

			if (itens == null){
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(t.getIdTransacao());
				itens = findByOthersFields(ti, trx, usuario);
			}
			Double valorAPagar = new Double(0);

			Date dataVencimento = t.getDataVencimento();

			// The due date moves to the next business day only when that day equals the receipt
			// date, so a late slip is not charged for a weekend or holiday.
			Date temp = getProximoDiaUtilFeriado(dataVencimento, this, usuario);
			//se o proximo dia util de vencimento se iguala a data de recebimento -> essa é a data de vencimento do boleto/segunda via
			if(DateUtil.compareOnlyDates(temp, dataRecebimento)==0){
				dataVencimento = temp;
			}

			// A payment date later than the due date becomes the date charges are counted to.
			if(t.getDataPagamento() != null && DateUtil.compareOnlyDates(t.getDataPagamento(), dataVencimento) == 1)
				dataVencimento = t.getDataPagamento();

			// Outstanding amount is value minus amount paid minus write-off. Example: 100 - 30 -
			// 10 = 60.
			valorAPagar = FinanceiroUtil.subtrai(t.getValor(), t.getValorPagoReal() == null ? 0 : t.getValorPagoReal(), 2);
			if(t.getValorBaixa() != null && t.getValorBaixa() > 0)
				valorAPagar = FinanceiroUtil.subtrai(valorAPagar, t.getValorBaixa(), 2);
			
			// base de calculo de juros/multa, acrescida do valor das perdas de convenio
			Double valorBaseCalculoEncargo = valorAPagar;

			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			cf.setId_org(t.getId_org() != null ? t.getId_org() : usuario.getId_org());
			cf = findByCache(cf, usuario);

			// Thrown inside the try, so it is rolled back and wrapped again in GenericException.
			if (cf == null || cf.getIdConfigFinanceiro() == null)
				throw new GenericException("Necessário inserir a configuração financeiro em Preferências>>Configurações>>Financeiros Gerais e inserir a configuração do encargo para perda de convênio.");

			boolean perdaConvenio = false;
			boolean possuiConvenios = false;
			boolean perdaConvAplicaDesc = false;
			for (TransacaoItem item : itens){
				//Em reembolso de convenio nao se avalia a perda de convenio dos itens.
				if(!Transacao.REEMBOLSO_CONVENIO.equals(t.getOrigem())){
					boolean perdeAposVencimento = false;
					boolean jaBaixado = false;
					// Only perdaConvenio resets per item. perdaConvAplicaDesc and possuiConvenios
					// stay set once any item sets them, and the discount filter reads them.
					perdaConvenio = false;
					Integer diaLimite = null; 
					String tipoVencimento = null;
					boolean considerarSabado=false;
					Double valorPerdaConvenioSemDeducao = 0.0;

					if(item.getIdConvenio() != null){
						Convenio c = new Convenio();
						c.setIdConvenio(item.getIdConvenio());
						c = findByPrimaryKey(c,trx, usuario);
						if(c != null && c.getPerdeAposVencimento() != null && c.getPerdeAposVencimento() == 1){
							possuiConvenios = true;

							TransacaoRecebimentoEncargo tre = new TransacaoRecebimentoEncargo();
							tre.set_idTransacao(t.getIdTransacao());
							tre.setIdConvenio(item.getIdConvenio());
							tre.set_statusTransacaoRecebimento("ATIVO");
							ArrayList<TransacaoRecebimentoEncargo> recebs = findByOthersFields(tre, trx, usuario);

							Double saldoConveniosPerdidos = 0.; 
							for(TransacaoRecebimentoEncargo rec : recebs){
								saldoConveniosPerdidos = FinanceiroUtil.soma(saldoConveniosPerdidos, rec.getValor(), 2);
							}
							// Agreement items hold negative values, so the value is negated. If
							// receipts cover it, there is no loss. Otherwise the item is
							// overwritten with the negated remainder: -50 with 20 received becomes
							// -30.
							Double valorConvenio = FinanceiroUtil.multiplica(item.getValor(), -1., 2);

							if(c.getTipoLimiteValidade().equals(Convenio.DIA_MES) && c.getDiaLimite() != null){
								considerarSabado  = Validate.eq(c.getConsiderarSabadosComoDiaUtil(), 1);
								diaLimite = c.getDiaLimite();
								tipoVencimento = c.getTipoVencimento();
							}

							// Keeps the full agreement value before deducting receipts, because
							// the interest base below grows by the whole value. Example: item -50
							// with 20 received gives a charge of 30, but the base grows by 50.
							valorPerdaConvenioSemDeducao = valorConvenio;

							if(saldoConveniosPerdidos >= valorConvenio)
								perdeAposVencimento = false;
							else{
								perdeAposVencimento = true;
								item.setValor(FinanceiroUtil.subtrai(valorConvenio, saldoConveniosPerdidos, 2));
								item.setValor(FinanceiroUtil.multiplica(item.getValor(), -1., 2));
							}

							// A sibling item of type PERDA_CONVENIO that references this item
							// means the loss is already recorded, so no second charge is created.
							for (TransacaoItem i : itens){
								if(item.getIdTransacaoItem().equals(i.getIdReferencia()) &&  TransacaoEncargo.PERDA_CONVENIO.equals(i.getTipo())){
									jaBaixado = true;
									break;
								}
							}
						}
					}
					if(!jaBaixado){
						Date conv = dataVencimento;
						if (item.getDataValidadeConvenio() != null)
							conv = item.getDataValidadeConvenio();
						conv = getProximoDiaUtilFeriado(conv, this, usuario);

						Date t1 = t.getDataVencimento();
						if (item.getDataValidadeConvenio() != null)
							t1 = item.getDataValidadeConvenio();
						t1 = getProximoDiaUtilFeriado(t1, this, usuario);

						// Loss is immediate if either adjusted date is before the receipt date.
						// Otherwise it depends on the day-limit rule, and only when diaLimite was
						// set.
						if(DateUtil.compareOnlyDates(conv, dataRecebimento) >= 0 && DateUtil.compareOnlyDates(t1, dataRecebimento) >= 0){
							if(diaLimite != null){
								// Takes the earlier of the two dates and moves it to diaLimite of
								// that month. Date.setDate rolls over, so day 31 in a 30-day month
								// lands on the 1st of the next month.
								Date dataConv = new Date(DateUtil.compareOnlyDates(conv, t1) < 0 ? conv.getTime() : t1.getTime());

								dataConv.setDate(diaLimite);

								// An explicit validity date replaces the computed limit day.
								if(item.getDataValidadeConvenio() != null)
									dataConv = item.getDataValidadeConvenio();


								// tipoVencimento is non-null here because it is assigned together
								// with diaLimite.
								if(tipoVencimento.equals(Convenio.DIA_UTIL)){
									dataConv = getContaDiaUtil(dataConv, this, usuario, considerarSabado);
								}

								if(tipoVencimento.equals(Convenio.VENCIMENTO_UTIL)){
									dataConv = getProximoDiaUtilFeriado(dataConv, this, usuario);
								}

								if(tipoVencimento.equals(Convenio.VENCIMENTO_UTIL_ANT)){
									dataConv = getDiaUtilAnteriorFeriado(dataConv, this, usuario);
								}

								if (DateUtil.compareOnlyDates(dataConv, dataRecebimento) < 0){
									perdaConvenio = true;
									perdaConvAplicaDesc = true;
								}
							}
						}
						else {
							perdaConvenio = true;
							perdaConvAplicaDesc = true;
						}

						// A charge is created only when a balance remains after receipts and the
						// loss applies. Its value is the positive remainder.
						if(perdeAposVencimento && perdaConvenio){
							TransacaoEncargo te = new TransacaoEncargo(); 
							te.setDescricao("Perda de convênio: " + item.getDescricao());
							te.setIdTransacao(t.getIdTransacao());
							te.setPeriodo(TransacaoEncargo.VISTA);
							te.set_periodoEncargo(TransacaoEncargo.VISTA);
							te.setValor((item.getValor() * -1.));
							te.set_idPlanoConta(item.getIdPlanoConta());
							te.setConvenio(true);
							te.setIdEncargo(cf.getIdEncargoPerdaConvenio());
							te.setIdConvenio(item.getIdConvenio());
							te.set_idReferencia(item.getIdTransacaoItem());
							encargos.add(te);

							valorBaseCalculoEncargo = FinanceiroUtil.soma(valorBaseCalculoEncargo, valorPerdaConvenioSemDeducao, 2);
						}
					}
				} else {
					// The origin does not change inside the loop, so a reimbursement breaks on the
					// first item and no item is checked for agreement loss.
					break;
				}
			}

			Double valorDescontos = new Double(0);
			Double valorEncargos = new Double(0);
			Integer ordemDesconto = null;
			Date dataLimiteDesconto = null;

			t.setDescontos(new ArrayList<TransacaoDesconto>());
			for (TransacaoDesconto transacaoDesconto : descontos) {
				// A discount flagged for agreement loss is skipped when the transaction has losing
				// agreements but none was lost.
				if(transacaoDesconto.get_aplicarDescontoSobPerdaConvenio() != null && transacaoDesconto.get_aplicarDescontoSobPerdaConvenio() == 1 && !perdaConvAplicaDesc && possuiConvenios)
					continue;

				Double desconto = calculaDesconto(transacaoDesconto, dataVencimento, dataRecebimento, usuario);
				if (desconto != null) {
					// A discount with a higher order than the last accepted one is skipped, unless
					// it shares that discount's limit date. Example: orders 1 then 2 with
					// different dates gives only order 1.
					if(transacaoDesconto.get_ordem() == null || ordemDesconto == null || transacaoDesconto.get_ordem() <= ordemDesconto || (dataLimiteDesconto != null && DateUtil.compareOnlyDates(dataLimiteDesconto, transacaoDesconto.getDataLimiteDesconto()) == 0)){
						ordemDesconto = transacaoDesconto.get_ordem();
						dataLimiteDesconto = transacaoDesconto.getDataLimiteDesconto();
						valorDescontos = FinanceiroUtil.soma(valorDescontos, desconto, 2);
						t.getDescontos().add(transacaoDesconto);
					}
				}
			}

			t.setEncargos(new ArrayList<TransacaoEncargo>());
			for (TransacaoEncargo transacaoEncargo : encargos) {

				TransacaoRecebimentoEncargo tre = new TransacaoRecebimentoEncargo();
				tre.set_idTransacao(t.getIdTransacao());
				tre.setIdEncargo(transacaoEncargo.getIdEncargo());
				tre.set_statusTransacaoRecebimento("ATIVO");
				ArrayList<TransacaoRecebimentoEncargo> recebs = findByOthersFields(tre,trx, usuario);

				Double saldoEncargosAplicados = 0.;
				Integer dias = DateUtil.diferencaDias(t.getDataVencimento(), dataRecebimento);
				for(TransacaoRecebimentoEncargo rec : recebs){
					double valorTotal = FinanceiroUtil.multiplica(rec.getValor(), dias, 2);
					saldoEncargosAplicados = FinanceiroUtil.soma(saldoEncargosAplicados, valorTotal , 2);
				}

				Double encargo = null;

				Boolean considerarDiaUtil = true;
				
				// When a payment date exists, charges are computed without business-day
				// adjustment.
				if(t.getDataPagamento() != null)
					considerarDiaUtil = false;

				encargo = calculaEncargo(valorBaseCalculoEncargo, transacaoEncargo, dataVencimento, dataRecebimento, cf, considerarDiaUtil, usuario);
				if (encargo != null) {
					transacaoEncargo.setValorTotal(encargo);
					valorEncargos = FinanceiroUtil.soma(valorEncargos, encargo, 2);
					t.getEncargos().add(transacaoEncargo);
				}
			}

			t.setItens(itens);
			// valorDevedor keeps the amount before discounts and charges are applied.
			t.setValorDevedor(valorAPagar);

			// Final amount is outstanding minus discounts plus charges. Example: 60 - 5 + 3 = 58.
			valorAPagar = FinanceiroUtil.subtrai(valorAPagar, valorDescontos, 2);
			valorAPagar = FinanceiroUtil.soma(valorAPagar, valorEncargos, 2);

			t.setValorAPagar(valorAPagar);
			t.setValorEncargos(valorEncargos);
			t.setValorDescontos(valorDescontos);

			// Receives the whole discount list, applied or not.
			t.setDescontosPerdidos(descontos);

			if (closeConnection) {
				trx.commitTransaction();
			}
			return t;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();					
			}
			throw new GenericException(e);
		} finally {
			// An exception thrown while closing replaces any earlier exception or return value.
			try {
				if (closeConnection)
					trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Computed for today's date. Returns 0.0 for a null id, a paid or cancelled transaction, a
	 * null result, or a caught exception.
	 */
	@Override
	public Double calculaValorDevedorTransacaoReport(Integer idTransacao, Usuario usuario) {
		if(idTransacao == null)
			return 0.0;
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		try {
			t = findByPrimaryKey(t, null);
			if(!Transacao.PAGO.equals(t.getSituacao()) && !Transacao.CANCELADO.equals(t.getSituacao())){
				t = calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(), usuario);
				if(t != null && t.getValorAPagar() != null)
					return t.getValorAPagar();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return 0.0;
	}

	@Override
	public Double calculaValorEncargosTransacaoReport(Integer idTransacao, Usuario usuario) {
		if(idTransacao == null)
			return 0.0;
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		try {
			t = findByPrimaryKey(t, null);
			if(!Transacao.PAGO.equals(t.getSituacao()) && !Transacao.CANCELADO.equals(t.getSituacao())){
				t = calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(), usuario);
				if(t != null && t.getValorEncargos() != null)
					return t.getValorEncargos();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return 0.0;
	}


	@Override
	public Double calculaValorDescontosTransacaoReport(Integer idTransacao, Usuario usuario) {
		if(idTransacao == null)
			return 0.0;
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		try {
			t = findByPrimaryKey(t, null);
			if(!Transacao.PAGO.equals(t.getSituacao()) && !Transacao.CANCELADO.equals(t.getSituacao())){
				t = calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(), usuario);
				if(t != null && t.getValorDescontos() != null)
					return t.getValorDescontos();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return 0.0;
	}

	/**
	 * Computes only charges, for today. Agreement loss here needs just the due date to be past,
	 * with no limit-day rule and no write-off deduction. Returns null when the transaction is not
	 * found.
	 */
	@Override
	public Double calculaEncargosEDescontos(Integer idTransacao, Usuario usuario) {
		if(idTransacao == null)
			return 0.0;
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		ArrayList<TransacaoEncargo> encargos = new ArrayList<TransacaoEncargo>();
		ArrayList<TransacaoItem> itens = new ArrayList<TransacaoItem>();
		Date dataRecebimento = DateUtil.getSQLDate();
		try {
			t = findByPrimaryKey(t, null);

			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			cf.setId_org(usuario.getId_org());
			cf = findByCache(cf, usuario);

			if (t == null || t.getIdTransacao() == null)
				return null;

			TransacaoEncargo trxEnc = new TransacaoEncargo();
			trxEnc.setIdTransacao(t.getIdTransacao());
			encargos =  findByOthersFields(trxEnc, usuario);
			ArrayList<TransacaoEncargo> al = new ArrayList<TransacaoEncargo>();
			al.addAll(encargos);
			for (TransacaoEncargo te : al) 
				if (te.isConvenio())
					encargos.remove(te);

			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(t.getIdTransacao());
			itens = findByOthersFields(ti, usuario);

			Date dataVencimento = t.getDataVencimento();

			if(t.getDataPagamento() != null && DateUtil.compareOnlyDates(t.getDataPagamento(), dataVencimento) == 1)
				dataVencimento = t.getDataPagamento();

			Double valorAPagar = new Double(0);

			valorAPagar = FinanceiroUtil.subtrai(t.getValor(), t.getValorPagoReal() == null ? 0 :  t.getValorPagoReal(), 2);


			boolean parcelaAtrazo = false;
			if (DateUtil.compareOnlyDates(dataVencimento,dataRecebimento) < 0)
				parcelaAtrazo = true;

			for (TransacaoItem item : itens){
				boolean perdeAposVencimento = false;
				if(item.getIdConvenio() != null){
					Convenio c = new Convenio();
					c.setIdConvenio(item.getIdConvenio());
					c = findByPrimaryKey(c, usuario);
					if(c != null && c.getPerdeAposVencimento() != null && c.getPerdeAposVencimento() == 1)
						perdeAposVencimento = true;
				}else if (item.getIdConvenio() != null){
					if(item.get_perdeAposVencimento() != null && item.get_perdeAposVencimento() == 1)
						perdeAposVencimento = true;
				}

				if(perdeAposVencimento && parcelaAtrazo){
					TransacaoEncargo te = new TransacaoEncargo(); 
					te.setDescricao("Perda de convênio: " + item.getDescricao());
					te.setIdTransacao(t.getIdTransacao());
					te.setPeriodo(TransacaoEncargo.VISTA);
					te.set_periodoEncargo(TransacaoEncargo.VISTA);
					te.setValor((item.getValor() * -1.));
					te.setConvenio(true);
					encargos.add(te);
				}
			}

			Double valorEncargos = new Double(0.);
			t.setEncargos(new ArrayList<TransacaoEncargo>());
			for (TransacaoEncargo transacaoEncargo : encargos) {
				Double encargo = calculaEncargo(valorAPagar, transacaoEncargo, dataVencimento, dataRecebimento, cf, usuario);
				if (encargo != null) {
					transacaoEncargo.setValorTotal(encargo);
					valorEncargos = FinanceiroUtil.soma(valorEncargos, encargo, 2);
					t.getEncargos().add(transacaoEncargo);
				}
			}
			t.setValorEncargos(valorEncargos);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		// After a caught exception this returns whatever charges t already holds, which may be
		// null.
		return t.getValorEncargos();
	}

	/**
	 * Sums the raw value of every discount, with no date or order rules.
	 */
	@Override
	public Double calculaDescontosContrato(Integer idTransacao, Usuario usuario) throws java.rmi.RemoteException, GenericException{
		if(idTransacao == null)
			return 0.0;
		ArrayList<TransacaoDesconto> descontos = new ArrayList<TransacaoDesconto>();

		TransacaoDesconto trxDesc = new TransacaoDesconto();
		trxDesc.setIdTransacao(idTransacao);

		descontos = findByOthersFields(trxDesc, usuario);

		Double valorDescontos = new Double(0);
		for (TransacaoDesconto transacaoDesconto : descontos) {
			Double desconto = transacaoDesconto.getValor();
			if (desconto != null) 
				valorDescontos = FinanceiroUtil.soma(valorDescontos, desconto, 2);
		}

		return valorDescontos;
	}
	/**
	 * Gera transações principais e divide os pagadores
	 */
	@Override
	public ArrayList gerarTransacoes4(IPagador pagador, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, Date dataCompetencia, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException
	{
		// Same as the overload below, with no expected payment date.
		return gerarTransacoes4(pagador, parcelas, encargos, descontos, convenios, responsaveisFinanceiros, dataCompetencia, null, isVerificarParcelaExistenteMesmoMes, naoDividirValorItem, motivo, origem, usuario, trx);
	}
	
	/**
	 * Gera transações principais e divide os pagadores
	 */
	@Override
	public ArrayList gerarTransacoes4(IPagador pagador, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, Date dataCompetencia, Date dataPrevistaPagamento, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException
	{
		ArrayList<Transacao> transacoesPrincipal = new ArrayList<Transacao>(0);
		boolean closeConnection = false;
		try
		{
			if (trx == null)
			{
				trx = DataModulo.newTransaction();
				closeConnection = true;
			}
			
			// A non-empty payer description replaces the motivo given by the caller.
			if (pagador.descricao() != null && !pagador.descricao().equals(""))
			{
				motivo = pagador.descricao();
			}
			
			// Started even on a transaction supplied by the caller; in that case the commit is
			// left to the caller.
			trx.startTransaction();
			
			// An empty responsible list is passed, so the result holds only the principal payer
			// entry, with all parcelas and convenios.
			ArrayList<PagadorItensTransacao4> pagadores = calculaRateioPagadores4(pagador, new ArrayList<IPagadorItem>(), parcelas, convenios);
			for(PagadorItensTransacao4 pag : pagadores)
			{
				ArrayList<Transacao> transacoes = criarTransacoes4(pagador, pag, pag.getParcelas(), encargos, descontos, pag.getConvenios(), dataCompetencia, dataPrevistaPagamento, isVerificarParcelaExistenteMesmoMes, naoDividirValorItem, motivo, origem, usuario, trx);
				transacoes = calculaCentrosCustoTransacao4(transacoes);
				transacoes = getDataPrevisaoPagamento(transacoes, usuario);
				
				for(Transacao transacao : transacoes)
				{
					if (transacao.getItens() == null || transacao.getItens().size() <= 0)
					{
						continue;
					}
					
					if (transacao.getValorOriginal() < 0 || transacao.getValor() < 0)
					{
						throw new GenericException("O valor da transação não pode ser menor que zero.\nVerifique os convênios aplicados na parcela.");
					}
					
					// salva transação
					transacao = salvarTransacao3(transacao, encargos, descontos, usuario, trx);
				}
				
				// adiciona apenas o principal ao retorno
				if (pag.idPagador().equals(pagador.idPagador()))
				{
					transacoesPrincipal = transacoes;
				}
			}
			
			// Commits only a transaction opened here; a caller-supplied one is committed by the
			// caller.
			if (closeConnection)
			{
				trx.commitTransaction();
			}
		}
		catch (SQLException e) 
		{
			// Any failure rolls back trx, even one supplied by the caller, and is rethrown as
			// GenericException.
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
				if (closeConnection)
				{
					trx.closeConnection();
				}
			} 
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return transacoesPrincipal;
	}
	
	/**
	 * Spreads forecast payment dates monthly from the first transaction's forecast date. It keeps
	 * that day of month and clamps to short months, so a first date of Jan 31 gives Feb 28 (or
	 * 29), then Mar 31. Returns the list unchanged when the first transaction has no forecast
	 * date.
	 */
	public ArrayList<Transacao> getDataPrevisaoPagamento(ArrayList<Transacao> datas, Usuario usuario) throws GenericException, RemoteException
	{		
		// The list must not be empty; an empty list throws here.
		Transacao primeira = datas.get(0);
		Calendar cal = Calendar.getInstance();
		if (primeira.getDataPrevisaoPagamento() != null)
		{
			cal.setTime(primeira.getDataPrevisaoPagamento());
		}
		else
		{
			return datas;
		}
		int diaVencimento = cal.get(Calendar.DAY_OF_MONTH);
		int mesInicio = cal.get(Calendar.MONTH);
		int anoInicio = cal.get(Calendar.YEAR);
		
		Calendar calendar = Calendar.getInstance();
		// Day 1 is set before month and year because the current day could exceed the target
		// month's length and push the date into the following month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, mesInicio);
		calendar.set(Calendar.YEAR, anoInicio);
		
		Calendar ultimoDiaMes = Calendar.getInstance();
		ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));
		int ultimoDia = ultimoDiaMes.get(Calendar.DAY_OF_MONTH);
		if (diaVencimento > ultimoDia)
		{
			calendar.setTime(ultimoDiaMes.getTime());
		}
		else
		{
			calendar.set(Calendar.DAY_OF_MONTH, diaVencimento);
			calendar.set(Calendar.MONTH, mesInicio);
			calendar.set(Calendar.YEAR, anoInicio);
		}
		
		ArrayList<Transacao> retorno = new ArrayList<Transacao>();
		Date data = null;
		for(Transacao transacao : datas)
		{
			if (data == null)
			{
				data = DateUtil.getSQLDate(calendar.getTime());
			}
			else
			{
				// The next month is taken from the previous date after the business-day shift. If
				// that shift crossed into a new month, the following dates move a month further.
				cal.setTime(data);
				// Day is set to 1 before adding a month so a long due day cannot roll over. For
				// example, Jan 31 plus one month would otherwise land in March.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, 1);
				
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));
				ultimoDia = ultimoDiaMes.get(Calendar.DAY_OF_MONTH);
				if (diaVencimento > ultimoDia)
				{
					cal.setTime(ultimoDiaMes.getTime());
				}
				else
				{
					cal.set(Calendar.DAY_OF_MONTH, diaVencimento);
				}
				data = DateUtil.getSQLDate(cal.getTime());
			}
			
			// verifica proximo dia util/feriado
			data = getProximoDiaUtilFeriado(data, this, usuario);
			
			transacao.setDataPrevisaoPagamento(data);
			retorno.add(transacao);
		}
		return retorno;
	}
	
	@Override
	public ArrayList gerarTransacoes5(IPagador pagador, ArrayList<ITransacaoItem> itens, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, Date dataCompetencia, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException
	{
		ArrayList<Transacao> transacoesPrincipal = new ArrayList<Transacao>(0);
		boolean closeConnection = false;
		try
		{
			if (trx == null)
			{
				trx = DataModulo.newTransaction();
				closeConnection = true;
				trx.startTransaction();
			}
			
			if (pagador.descricao() != null && !pagador.descricao().equals(""))
			{
				motivo = pagador.descricao();
			}
			
			// Responsible payers with a null or non-positive valorPagador are dropped, and the
			// caller's list is rewritten in place to keep only the rest.
			ArrayList<IPagadorItem> responsaveisElegiveis = new ArrayList<IPagadorItem>(0);
			if (responsaveisFinanceiros != null)
			{
				for(IPagadorItem rf : responsaveisFinanceiros)
				{
					if (rf.valorPagador() != null && rf.valorPagador() > 0)
					{
						responsaveisElegiveis.add(rf);
					}
				}
				responsaveisFinanceiros.clear();
				responsaveisFinanceiros.addAll(responsaveisElegiveis);
			}
			// Due dates are regenerated up front only when at least one responsible payer remains.
			if (responsaveisFinanceiros != null && responsaveisFinanceiros.size() > 0)
			{
				itens = getVencimentosItens4(itens, usuario);
			}
			
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(usuario.getId_org());
			// Finance configuration is looked up by the user's organisation.
			config = findByCache(config, usuario);
			
			ArrayList<PagadorItensTransacao4> pagadores = calculaRateioPagadores5(pagador, responsaveisFinanceiros, itens, convenios, config);
			for(PagadorItensTransacao4 pag : pagadores)
			{
				ArrayList<ITransacaoItem> itensTransacao = getVencimentosItens4(pag.getItensTransacao(), usuario);
				
				// agrupa transações pela mesma data de vencimento
				ArrayList<Transacao> transacoes = unificarTransacoesMesmaData4(itensTransacao, false, usuario);
				
				// calcula valor dos itens da transação
				transacoes = gerarTransacaoItensRateioItens4(transacoes, itensTransacao, false, usuario);
				
				if (responsaveisFinanceiros != null && !responsaveisFinanceiros.isEmpty())
				{
					for (Transacao transacao : transacoes)
					{
						transacao.setPossuiRateioPagadores(1);
					}
				}
				
				transacoes = criarTransacoes4(pagador, pag, transacoes, encargos, descontos, pag.getConvenios(), dataCompetencia, isVerificarParcelaExistenteMesmoMes, naoDividirValorItem, motivo, origem, usuario, trx);
				
				// calcula centros de custo da transacao
				transacoes = calculaCentrosCustoTransacao4(transacoes);
				
				for(Transacao transacao : transacoes)
				{
					// Transactions without items are skipped for other payers but still saved for
					// the principal payer.
					if ((transacao.getItens() == null || transacao.getItens().size() <= 0) && !pagador.idPagador().equals(pag.idPagador()))
					{
						continue;
					}
					
					// When responsible payers share the charge, a principal transaction already
					// BAIXADA with zero original value is not saved.
					if (responsaveisFinanceiros != null && responsaveisFinanceiros.size() > 0 && Transacao.BAIXADA.equals(transacao.getSituacao()) && (transacao.getValorOriginal() != null && transacao.getValorOriginal() == 0) && pagador.idPagador().equals(pag.idPagador()))
					{
						continue;
					}
					
					if (transacao.getValorOriginal() < 0 || transacao.getValor() < 0)
					{
						throw new GenericException("O valor da transação não pode ser menor que zero.\nVerifique os convênios aplicados na parcela.");
					}
					
					// salva transação
					transacao = salvarTransacao3(transacao, encargos, descontos, usuario, trx);
					// Unlike gerarTransacoes4, the result collects the saved transactions of every
					// payer, not only the principal's.
					transacoesPrincipal.add(transacao);
				}
			}
			
			if (closeConnection)
			{
				trx.commitTransaction();
			}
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
				if (closeConnection)
				{
					trx.closeConnection();
				}
			} 
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return transacoesPrincipal;
	}
	
	@Override
	public ArrayList<ITransacaoItem> getVencimentosItens4(ArrayList<ITransacaoItem> itens, Usuario usuario) throws GenericException, RemoteException
	{
		for(ITransacaoItem item : itens)
		{
			if (item.getTransacoes() == null)
			{
				item.setTransacoes(new ArrayList());
			}
			if (item.getFormaPagamento() != null)
			{
				// The previous list is emptied before being replaced, so any other holder of that
				// list sees it empty. Items without a payment form keep their transactions.
				item.getTransacoes().clear();
				item.setTransacoes(getVencimentosFormaPagamento4(item.getFormaPagamento(), usuario));
			}
		}
		return itens;
	}
	
	@Override
	public ArrayList<ITransacaoItem> getVencimentosItens5(ArrayList<ITransacaoItem> itens, Usuario usuario) throws GenericException, RemoteException
	{
		for(ITransacaoItem item : itens)
		{
			if (item.getTransacoes() == null)
			{
				item.setTransacoes(new ArrayList());
			}
			if (item.getFormaPagamento() != null)
			{
				item.getTransacoes().clear();
				item.setTransacoes(getVencimentos3(item.getFormaPagamento(), usuario));
			}
		}
		return itens;
	}
	
@Override
public ArrayList<Transacao> unificarTransacoesMesmaData4(ArrayList<ITransacaoItem> itens, boolean naoDividirValorItem, Usuario usuario) throws GenericException, RemoteException
{
	ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
	for(ITransacaoItem item : itens)
	{
		// Each item's transaction list must be non-null; getVencimentosItens4 ensures that.
		for(Transacao t : item.getTransacoes())
		{
			boolean add = true;
			
			for(Transacao transacao : transacoes)
			{
				// Dates are compared ignoring time. The first transaction found for a date is
				// kept, and later ones with the same date hand their items to it, so the kept
				// object's item list is changed.
				if (DateUtil.compareOnlyDates(transacao.getDataVencimento(), t.getDataVencimento()) == 0)
				{
					transacao.getItens().addAll(t.getItens());
					add = false;
				}
			}
			if (add)
			{
				transacoes.add(t);
			}
		}
	}
	return transacoes;
}
	
	@Override
	public ArrayList<Transacao> gerarTransacaoItensRateioItens4(ArrayList<Transacao> transacoes, ArrayList<ITransacaoItem> itens, boolean naoDividirValorItem, Usuario usuario) throws RemoteException, GenericException
	{
		Double valorParcela = 0d;
		Double valorAjuste = 0d;
		int ultimoIndiceAjustado = 0;
		for(int aux = 0; aux < itens.size(); aux++)
		{
			ITransacaoItem item = itens.get(aux);
			// Items tied to a convenio are skipped; every other item must have a plano de conta.
			if (item.getIdConvenio() != null)
			{
				continue;
			}
			if (item.idPlanoConta() == null)
			{
				//validar isso aqui nas views
				throw new GenericException("O item '" + item.descricao() + "', não contém um plano de conta configurado");
			}
			
			if (naoDividirValorItem)
			{
				// With naoDividirValorItem every due date receives the full item value.
				valorParcela = item.valor();
			}
			else if (item.valor() != null && item.getTransacoes().size() > 0)
			{
				// Each installment is the item value divided by the number of due dates and
				// rounded to two places. The remainder accumulates across items in valorAjuste.
				// Example: 100.00 over 3 dates gives 33.33 each and a remainder of 0.01.
				valorParcela = FinanceiroUtil.divide(item.valor(), item.getTransacoes().size(), 4);
				valorParcela = FinanceiroUtil.format2Casas(valorParcela);
				
				double valorAux = FinanceiroUtil.subtrai(item.valor(), FinanceiroUtil.multiplica(valorParcela, item.getTransacoes().size(), 4), 4);
				valorAjuste = FinanceiroUtil.soma(valorAjuste, valorAux, 2);
			}
			Double valor = 0d;
			
			// itera entre vencimentos gerados
			Double valorSoma = new Double(0d);
			for(int i = 0; i < item.getTransacoes().size(); i++)
			{
				Transacao transacaoItem = item.getTransacoes().get(i);
				
				for(int j = 0; j < transacoes.size(); j++)
				{
					Transacao transacao = transacoes.get(j);
					if (transacao.getDataVencimento() != null && DateUtil.compareOnlyDates(transacao.getDataVencimento(), transacaoItem.getDataVencimento()) == 0)
					{
						valor = valorParcela;
						
						if (transacao.getItens() == null)
						{
							transacao.setItens(new ArrayList<>());
						}
						
						
						//pega a diferenca e coloca nas parcelas finais
						if (valorAjuste > 0 && ultimoIndiceAjustado < j)
						{
							valor = FinanceiroUtil.soma(valor, 0.01, 2);
							valorAjuste = FinanceiroUtil.subtrai(valorAjuste, 0.01, 2);
							ultimoIndiceAjustado = j;
							
							if (ultimoIndiceAjustado == transacoes.size())
							{
								ultimoIndiceAjustado = 0;
								if (aux+1 == itens.size())
								{
									//se for o ultimo item e tiver diferenca de arredondamento, ajusta
									if (valorAjuste > 0)
									{
										valor = FinanceiroUtil.soma(valor, valorAjuste, 2);
										valorAjuste = 0d;
									}
								}
							}
						}
						
						TransacaoItem ti = new TransacaoItem();
						ti.setValor(valor);
						ti.setAplicaConvenio(item.aplicaConvenio());
						ti.setAplicaResponsaveis(item.aplicaResponsaveis());
						ti.setOperacao(item.operacao());
						ti.setDescricao(item.descricao());
						ti.setIdReferencia(item.idReferencia());
						ti.setTipo(item.tipoReferencia());
						ti.setIdProjeto(item.getIdProjeto());
						ti.setCalculoInicial(1);
						ti.setIdPagador(item.getIdPagador());
						ti.setIdProjeto(item.getIdProjeto());
						ti.setTipoPagador(item.getTipoPagador());
						
						/* coloco o mesmo plano de conta do item */
						ti.setIdPlanoConta(item.idPlanoConta());
						ti.setIdContratoServico(item.getIdContratoServico());
						if (item instanceof TransacaoItem)
						{
							ti.setIdPagadorPrincipal(((TransacaoItem) item).getIdPagadorPrincipal());
						}
						
						if (item.getCentrosCusto() != null)
						{
							// cria uma copia do rateio
							ArrayList<ICentroCusto> centrosCusto = new ArrayList<ICentroCusto>();
							for(ICentroCusto cc : item.getCentrosCusto())
							{
								RateioCentroCusto rcc = new RateioCentroCusto();
								rcc.setPercentual(cc.percentual());
								rcc.setValor(cc.valor());
								rcc.setIdCentroCusto(cc.idCentroCusto());
								centrosCusto.add(rcc);
							}
							ti.setCentrosCusto(centrosCusto);
						}
						transacao.getItens().add(ti);
						valorSoma = FinanceiroUtil.soma(valorSoma, valor, 4);
					}
				}
			}
		}
		return transacoes;
	}
		
	@Override
	public ArrayList<Transacao> calcularValorTransacaoSomaItens(ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException
	{
		for(Transacao trans : transacoes)
		{
			ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>( );
			itens.addAll(trans.getItens());
			
			Double valor = 0d;
			// Summed at four places and rounded to two only at the end, so per-item rounding does
			// not accumulate. The transaction's item list must be non-null.
			for(ITransacaoItem item : itens)
			{
				valor = FinanceiroUtil.soma(valor, item.valor(), 4);
			}
			trans.setValor(FinanceiroUtil.arredondar(valor, 2));
		}
		return transacoes;
	}
	
	@Override
	public ArrayList<PagadorItensTransacao4> calculaRateioPagadores4(IPagador pagador, ArrayList<IPagadorItem> responsaveisFinanceiros, ArrayList<Transacao> parcelas, ArrayList<IConvenioTransacao> convenios) throws GenericException, RemoteException
	{
		ArrayList<PagadorItensTransacao4> pagadores = new ArrayList<PagadorItensTransacao4>();
		PagadorItensTransacao4 pag = new PagadorItensTransacao4();
		pag.setIdPagador(pagador.idPagador());
		pag.setTipoPagador(pagador.tipoPagador());
		pag.setNome(pagador.nome());
		pag.setTipoCalculoPagador(ResponsavelFinanceiro.PERCENTUAL);
		pag.setValor(100d);
		pag.setDescricao(pagador.descricao());
		pag.setTipoReferencia(pagador.tipoReferencia());
		pag.setIdReferencia(pagador.idReferencia());
		pag.setIdUnidadeFisica(pagador.idUnidadeFisica());
		
		// A responsible payer enters only if it has a validity date on or after the due date of at
		// least one parcela. Parcelas without a due date are ignored.
		if (responsaveisFinanceiros != null && responsaveisFinanceiros.size() > 0)
		{
			for(IPagadorItem iPagador : responsaveisFinanceiros)
			{
				boolean addResponsavel = false;
				
				
				if (iPagador.dataValidade() != null)
				{
					for(Transacao transacao : parcelas)
					{
						if (transacao.getDataVencimento() == null)
						{
							continue;
						}
						
						if (DateUtil.compareOnlyDates(iPagador.dataValidade(), transacao.getDataVencimento()) >= 0)
						{
							addResponsavel = true;
							break;
						}
					}
				}
				if (addResponsavel)
				{
					PagadorItensTransacao4 pit = new PagadorItensTransacao4();
					pit.setIdPagador(iPagador.idPagador());
					pit.setTipoPagador(iPagador.tipoPagador());
					pit.setNome(iPagador.nome());
					pit.setTipoCalculoPagador(iPagador.tipoCalculoPagador());
					pit.setValor(iPagador.valorPagador());
					pit.setParcelas(calculaRateioParcelasPagador4(pit, parcelas, pagador));
					pit.setConvenios(calculaRateioConveniosPagador(iPagador, convenios));
					pit.setDescricao(pagador.descricao());
					pit.setTipoReferencia(pagador.tipoReferencia());
					pit.setIdReferencia(pagador.idReferencia());
					pit.setIdPagadorPrincipal(pagador.idPagador());
					pit.setDataValidade(iPagador.dataValidade());
					pit.setIdUnidadeFisica(pagador.idUnidadeFisica());
					pagadores.add(pit);
				}
			}
		}
		pag.setParcelas(parcelas);
		pag.setConvenios(convenios);
		// The principal payer is always added last, at 100 percent, with the unsplit parcelas and
		// convenios.
		pagadores.add(pag);
		
		return pagadores;
	}

  /**
   * Returns one entry per responsible who applies, plus the main payer whenever the responsibles
   * do not cover the whole item total. The order of responsaveisFinanceiros matters when
   * percentages are taken from the remainder.
   */
  public ArrayList<PagadorItensTransacao4> calculaRateioPagadores5(IPagador pagador, ArrayList<IPagadorItem> responsaveisFinanceiros, ArrayList<ITransacaoItem> itens,ArrayList<IConvenioTransacao> convenios,
      ConfiguracaoFinanceiro config) throws GenericException, RemoteException{
    ArrayList<PagadorItensTransacao4> pagadores = new ArrayList<PagadorItensTransacao4>();
    PagadorItensTransacao4 pag = new PagadorItensTransacao4();
    pag.setIdPagador(pagador.idPagador());
    pag.setTipoPagador(pagador.tipoPagador());
    pag.setNome(pagador.nome());
    pag.setTipoCalculoPagador(ResponsavelFinanceiro.PERCENTUAL);
    pag.setValor(100d);
    pag.setDescricao(pagador.descricao());
    pag.setTipoReferencia(pagador.tipoReferencia());
    pag.setIdReferencia(pagador.idReferencia());
    pag.setIdUnidadeFisica(pagador.idUnidadeFisica());
    Double valorTotalItens = 0.0;
     Double valorAplicado = 0.0;
    for (ITransacaoItem i : itens) {
      valorTotalItens = FinanceiroUtil.soma(i.valor(), valorTotalItens, 2);
    }
    System.out.println("Valor total itens: "+valorTotalItens);
    // A responsible with a null dataValidade is never added. A responsible applies once any
    // installment of any item falls due on or before that date.
    if(responsaveisFinanceiros != null && responsaveisFinanceiros.size() > 0){
     
      for (IPagadorItem iPagador : responsaveisFinanceiros) {
        boolean addResponsavel = false;
        //data de validade do responsável
        if(iPagador.dataValidade() != null){
          for (ITransacaoItem item : itens) {
            if(item.getTransacoes() != null){
              for (Transacao transacao : item.getTransacoes()) {
                if(transacao.getDataVencimento() != null &&
                    DateUtil.compareOnlyDates(iPagador.dataValidade(),transacao.getDataVencimento()) >= 0){
                  addResponsavel = true;
                  break;
                }
              }
            }
          }
        }
      if(addResponsavel){
        if(ResponsavelFinanceiro.VALOR.equals(iPagador.tipoCalculoPagador())){
          valorAplicado = FinanceiroUtil.soma(iPagador.valorPagador(), valorAplicado, 8);
        }else{
          Double valor = FinanceiroUtil.divide(iPagador.valorPagador(), 100.0, 8);
          if(ModoCalculoPercentualResponsavelFinanceiro.SOBRE_VALOR_ORIGINAL.equals(config.getModoCalculoResponsavelFinanceiro())){
            valor = FinanceiroUtil.multiplica(valorTotalItens, valor, 8);
            valorAplicado = FinanceiroUtil.soma(valorAplicado, valor, 8);
          }else{
            valor = FinanceiroUtil.multiplica(FinanceiroUtil.subtrai(valorTotalItens, valorAplicado, 2), valor, 8);
            valorAplicado = FinanceiroUtil.soma(valorAplicado, valor, 8);
          }
        }
        PagadorItensTransacao4 pit = new PagadorItensTransacao4();
        pit.setIdPagador(iPagador.idPagador());
        pit.setTipoPagador(iPagador.tipoPagador());
        pit.setNome(iPagador.nome());
        pit.setTipoCalculoPagador(iPagador.tipoCalculoPagador());
        pit.setValor(iPagador.valorPagador());
        // In SOBRE_VALOR_SOBRA mode this call lowers the values in itens, so later responsibles
        // and the main payer see the reduced amounts.
        pit.setItensTransacao(calculaRateioServicosPagador5(pit, itens, pagador, config));
        // If any item has aplicaResponsaveis set to 1, the agreements are split with this
        // responsible. Otherwise it gets the same full list.
        boolean aplicaResponsavel = false;
        for (ITransacaoItem iTransacaoItem : itens) {
          if(Validate.eq(iTransacaoItem.aplicaResponsaveis(), 1)){
            aplicaResponsavel = true;
          }
        }
        if(aplicaResponsavel){
          pit.setConvenios(calculaRateioConveniosPagador(iPagador, convenios));
        }else{
          pit.setConvenios(convenios);
        }
        pit.setDescricao(pagador.descricao());
        pit.setTipoReferencia(pagador.tipoReferencia());
        pit.setIdReferencia(pagador.idReferencia());
        pit.setIdPagadorPrincipal(pagador.idPagador());
         pit.setDataValidade(iPagador.dataValidade());
        pit.setIdUnidadeFisica(pagador.idUnidadeFisica());
        
        pagadores.add(pit);
      }
      }
    }
    System.out.println("Valor total itens: "+valorTotalItens);
    System.out.println("Valor aplicado: "+valorAplicado);
    // When the responsibles cover exactly the total, the main payer gets no entry.
    if(valorAplicado.doubleValue() != valorTotalItens.doubleValue()){
      if(ModoCalculoPercentualResponsavelFinanceiro.SOBRE_VALOR_ORIGINAL.equals(config.getModoCalculoResponsavelFinanceiro())){
        // This ratio is the share already taken by responsibles, not the share left. Example:
        // total 1000, applied 300 gives 0.3, so an item of 600 becomes 600 - 180 = 420 for the
        // main payer.
        Double percentualRestante = FinanceiroUtil.divide(valorAplicado, valorTotalItens,8);
        for (ITransacaoItem i : itens) {
          Double valor = FinanceiroUtil.multiplica(i.valor(), percentualRestante,8);
          valor = (FinanceiroUtil.subtrai(i.valor(), valor, 2));
          i.setValor(valor);
          valorAplicado = FinanceiroUtil.soma(valorAplicado, valor, 8);
        }
      }else{
        // Here the items were already reduced by each responsible, so what is left is simply
        // added.
        for (ITransacaoItem i : itens) {
          valorAplicado = FinanceiroUtil.soma(valorAplicado, i.valor(), 8);
        }
      }
      System.out.println("valorAplicado: "+valorAplicado);
       pag.setItensTransacao(itens);//Caso os valores aplicados fiquem diferentes do total, o restante fica com o pagador principal
      pag.setConvenios(convenios);
      pagadores.add(pag);
    
      Double valorTotalAplicadoItens = 0.0;
      for (PagadorItensTransacao4 p : pagadores) {
        ArrayList<ITransacaoItem> itensTransacao = p.getItensTransacao();
        for (ITransacaoItem i : itensTransacao) {
          valorTotalAplicadoItens = FinanceiroUtil.soma(valorTotalAplicadoItens, i.valor(), 2);
        }
      }
      System.out.println("valorTotalAplicadoItens: "+valorTotalAplicadoItens);
      // Rounding gaps are corrected on the first item of the main payer. That item is the same
      // object as itens.get(0), so itens must not be empty when totals differ.
      if(valorTotalAplicadoItens.doubleValue() != valorAplicado.doubleValue()){
        Double diff = FinanceiroUtil.subtrai(valorTotalAplicadoItens, valorAplicado, 2);
        ITransacaoItem itemAjuste =  pag.getItensTransacao().get(0);
        Double valorAjuste = FinanceiroUtil.subtrai(itemAjuste.valor(), diff, 2);
        itemAjuste.setValor(valorAjuste);
      }
      
    }
    Double valorTotalAplicadoItens = 0.0;
    for (PagadorItensTransacao4 p : pagadores) {
      ArrayList<ITransacaoItem> itensTransacao = p.getItensTransacao();
      for (ITransacaoItem i : itensTransacao) {
        valorTotalAplicadoItens = FinanceiroUtil.soma(valorTotalAplicadoItens, i.valor(), 2);
      }
    }
    System.out.println("valorTotalAplicadoItens: "+valorTotalAplicadoItens);
    return pagadores;
  }

  /**
   * Builds one installment per input installment for the responsible, keeping the due date.
   * Installments with no split items still produce an empty transaction, so the two lists stay
   * aligned.
   */
  @Override
  public ArrayList<Transacao> calculaRateioParcelasPagador4(IPagadorItem responsavel,
      ArrayList<Transacao> parcelas, IPagador pagadorPrincipal) throws RemoteException, GenericException {
    ArrayList<Transacao> parcelasResponsavel = new ArrayList<Transacao>();
    Integer nrItensAplicaResponsaveis = null;
    double valorFixo = 0;
    for (Transacao transacao : parcelas) {
      Transacao transacaoResponsavel = new Transacao();
      transacaoResponsavel.setDataVencimento(transacao.getDataVencimento());
      ArrayList<TransacaoItem> itens = transacao.getItens();
      if(responsavel.tipoCalculoPagador() != null && responsavel.valorPagador() != null){
        for (TransacaoItem item : itens) {
          // The new item is marked aplicaResponsaveis 0 so it is not split again.
          if(item.aplicaResponsaveis() != null && item.aplicaResponsaveis() == 1){
          TransacaoItem ti = new TransacaoItem();
          ti.setCalculoFinal(0);
          ti.setCalculoInicial(0);
          ti.setCentrosCusto(item.getCentrosCusto());
          ti.setDescricao(item.descricao());
          ti.setIdConvenio(null);
          ti.setIdPlanoConta(item.idPlanoConta());
          ti.setOperacao(item.operacao());
          ti.setAplicaConvenio(item.aplicaConvenio());
          ti.setAplicaResponsaveis(0);
          ti.setIdReferencia(item.idReferencia());
          ti.setIdProjeto(item.getIdProjeto());
          ti.setTipo(item.tipoReferencia());
          ti.setTipoCobranca(item.getTipoCobranca());
          if(pagadorPrincipal != null){
            ti.setIdPagadorPrincipal(pagadorPrincipal.idPagador());
          }
          if(ResponsavelFinanceiro.PERCENTUAL.equals(responsavel.tipoCalculoPagador())){
            double valor = item.valor();
            valor = FinanceiroUtil.multiplica(valor, responsavel.valorPagador(), 4);
            valor = FinanceiroUtil.divide(valor, 100.0, 2);
            ti.setValor(valor);
          }else{
              // The item count is taken once from the first installment that reaches here and
              // reused for all installments. It is at least 1, because the current item is
              // flagged. Example: 90 over 3 flagged items is 30 each.
              if(nrItensAplicaResponsaveis == null){
                // The copy only widens the element type to what the counting method accepts.
                ArrayList<ITransacaoItem> itens2 = new ArrayList<ITransacaoItem>();
                itens2.addAll(itens);
                nrItensAplicaResponsaveis=getNumeroItensTransacaoAplicaResponsaveis4(itens2);
                valorFixo = FinanceiroUtil.divide(responsavel.valorPagador(), nrItensAplicaResponsaveis, 2);
              }
              ti.setValor(valorFixo);
          }
          // The original item keeps only what the responsible does not pay.
          item.setValor(FinanceiroUtil.subtrai(item.valor(), ti.getValor(),2));
          transacaoResponsavel.getItens().add(ti);
          }
        }
      }
      transacaoResponsavel.setIdAcordoFinanceiro(transacao.getIdAcordoFinanceiro());
      parcelasResponsavel.add(transacaoResponsavel);
    }
    return parcelasResponsavel;
  }
  
  /**
   * count is the position in itens, flagged or not. It decides where the rounding remainder of a
   * fixed value goes.
   */
  public ArrayList<ITransacaoItem> calculaRateioServicosPagador5(IPagadorItem responsavel, ArrayList<ITransacaoItem> itens,IPagador pagadorPrincipal,ConfiguracaoFinanceiro config) throws RemoteException, GenericException {
    ArrayList<ITransacaoItem> itensResponsavel = new ArrayList<ITransacaoItem>();
    Integer nrItensAplicaResponsaveis = null;
    double valorFixo = 0;
    double ajusteValorFixo = 0;
    int count = 0;
    if(responsavel.tipoCalculoPagador() != null && responsavel.valorPagador() != null){
      for (ITransacaoItem item : itens) {
        if(item.aplicaResponsaveis() != null && item.aplicaResponsaveis() == 1){
        TransacaoItem ti = new TransacaoItem();
        ti.setCalculoFinal(0);
        ti.setCalculoInicial(0);
        ti.setCentrosCusto(item.getCentrosCusto());
        ti.setDescricao(item.descricao());
        ti.setIdConvenio(null);
        ti.setIdPlanoConta(item.idPlanoConta());
        ti.setOperacao(item.operacao());
        ti.setAplicaConvenio(item.aplicaConvenio());
        ti.setAplicaResponsaveis(0);
        ti.setIdReferencia(item.idReferencia());
        ti.setIdProjeto(item.getIdProjeto());
        ti.setTipo(item.tipoReferencia());
        ti.setTipoCobranca(item.getTipoCobranca());
        ti.setFormaPagamento(item.getFormaPagamento());
        if(item.getTransacoes() != null){
          for (Transacao t : item.getTransacoes()) {
            if(ti.getTransacoes() == null){
              ti.setTransacoes(new ArrayList<Transacao>());
            }
            // Each transaction is cloned so the responsible's item does not hold the same
            // Transacao objects as the original item.
            ti.getTransacoes().add(t.clone());
          }
        }
        ti.setFormaPagamento(item.getFormaPagamento());
        
        if(pagadorPrincipal != null){
          ti.setIdPagadorPrincipal(pagadorPrincipal.idPagador());
        }
        if(ResponsavelFinanceiro.PERCENTUAL.equals(responsavel.tipoCalculoPagador())){
          double valor = item.valor();
          valor = FinanceiroUtil.multiplica(valor, responsavel.valorPagador(), 4);
          valor = FinanceiroUtil.divide(valor, 100.0, 2);
          ti.setValor(valor);
        }else{
            if(nrItensAplicaResponsaveis == null){
              nrItensAplicaResponsaveis=getNumeroItensTransacaoAplicaResponsaveis4(itens);
              // Example: 100 over 3 items gives 33.33 each, with 0.01 left as ajusteValorFixo.
              valorFixo = FinanceiroUtil.divide(responsavel.valorPagador(), nrItensAplicaResponsaveis, 2);
              ajusteValorFixo = FinanceiroUtil.subtrai(responsavel.valorPagador(), FinanceiroUtil.multiplica(valorFixo, nrItensAplicaResponsaveis, 2), 2);
            }
          // The remainder is added only when the current item is the last one in itens.
          if(count+1 == itens.size()){
            valorFixo = FinanceiroUtil.soma(valorFixo, ajusteValorFixo, 2);
          }
            // The fixed value is charged per installment. The count comes from the item's
            // transactions, then from the payment method, and defaults to 1. Example: 33.33 over 3
            // installments is 99.99.
            int nrParcelas = 1;
            if(item.getTransacoes() != null){
              nrParcelas = item.getTransacoes().size();
            }else if(item.getFormaPagamento() != null && item.getFormaPagamento().getNumeroParcelas() != null){
              nrParcelas = item.getFormaPagamento().getNumeroParcelas();
            }
            double valorPagadorItem = FinanceiroUtil.multiplica(valorFixo, nrParcelas, 2);
            //o valor fixo do responsável não passa do valor do item
            if(item.valor() < valorPagadorItem){
              ti.setValor(item.valor());
            }else{
              ti.setValor(valorPagadorItem);
            }
        }
        // Only remainder mode reduces the source item here. The original-value mode adjusts items
        // afterwards in calculaRateioPagadores5.
        if(ModoCalculoPercentualResponsavelFinanceiro.SOBRE_VALOR_SOBRA.equals(config.getModoCalculoResponsavelFinanceiro())){
          item.setValor(FinanceiroUtil.subtrai(item.valor(), ti.getValor(),2));
        }
        itensResponsavel.add(ti);
        }
        count++;
      }
    }
    return itensResponsavel;
  }

  /**
   * Percentage agreements are shared as the same object. Value agreements get a new
   * ConvenioPagador for the responsible. Agreements of any other type are left out.
   */
  private ArrayList<IConvenioTransacao> calculaRateioConveniosPagador(IPagadorItem responsavel, ArrayList<IConvenioTransacao> convenios){
    ArrayList<IConvenioTransacao> conveniosPagador = new ArrayList<IConvenioTransacao>();
    for (IConvenioTransacao ct : convenios) {
      if(ct.naoAplicarResponsavel() != null && ct.naoAplicarResponsavel() == 1){
        //convênio não se aplica ao responsável
      }else if("PERCENTUAL".equals(ct.tipoConvenio())){
        conveniosPagador.add(ct);
      }else if("VALOR".equals(ct.tipoConvenio())){
        Double valorConvenio = 0d;
        ConvenioPagador cp =  new ConvenioPagador();
        cp.set_convenio(ct.descricaoConvenio());
        cp.set_idPlanoConta(ct.idPlanoConta());
        cp.set_perdeAposVencimento(ct.perdeAposVencimento());
        cp.setDataFim(ct.dataFim());
        cp.setDataInicio(ct.dataInicio());
        cp.setIdConvenio(ct.idConvenio());
        cp.setTipo(ct.tipoConvenio());
        cp.setOrdem(ct.ordemConvenio());
        cp.setStatus(ct.getStatus());
        if(ResponsavelFinanceiro.PERCENTUAL.equals(responsavel.tipoCalculoPagador())){
          // Example: a 40% responsible on an agreement of 50 gets 20, and the original agreement
          // drops to 30 for the main payer.
          valorConvenio = FinanceiroUtil.multiplica(responsavel.valorPagador(), ct.valorConvenio(), 4);
          valorConvenio = FinanceiroUtil.divide(valorConvenio, 100.0, 2);
          cp.setValor(valorConvenio);
          conveniosPagador.add(cp);
          ct.setValor(FinanceiroUtil.subtrai(ct.valorConvenio(), valorConvenio,2));
        }else if(ResponsavelFinanceiro.VALOR.equals(responsavel.tipoCalculoPagador())){
          // A fixed-value responsible gets the full agreement value, and the original agreement is
          // not reduced.
          valorConvenio = ct.valorConvenio();
          cp.setValor(valorConvenio);
          conveniosPagador.add(cp);
        }
      }
    }
    return conveniosPagador;
  }

  /**
   * Counts items with aplicaResponsaveis equal to 1. Returns 0 for an empty list.
   */
  private Integer getNumeroItensTransacaoAplicaResponsaveis4(ArrayList<ITransacaoItem> itens) {
    int nrItensAplicaResponsaveis  = 0;
    for (ITransacaoItem item : itens) {
      if(item.aplicaResponsaveis() != null && item.aplicaResponsaveis() == 1){
        nrItensAplicaResponsaveis++;
      }
    }
    return nrItensAplicaResponsaveis;
  }

  @Override
  public Transacao adicionarItensTransacao(Transacao transacao, ArrayList<ITransacaoItem> itensTransacaoNovos,
	    Usuario usuario, Transaction trx) throws GenericException, RemoteException {
	try {
	  Transacao ts = new Transacao();
	  ts.setIdTransacao( transacao.getIdTransacao() );
	  // The transaction is reloaded from storage, so any unsaved changes on the argument are
	  // ignored. Returns null if it is not found.
	  transacao = findByOnlyPrimaryKey(ts, trx, usuario);
	  if(transacao != null){
		TransacaoItem ti = new TransacaoItem();
		ti.setIdTransacao( transacao.getIdTransacao() );
		ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) super.findByOthersFields(ti, trx, usuario);
		TransacaoEncargo te = new TransacaoEncargo();
		te.setIdTransacao(transacao.getIdTransacao());
		ArrayList encargos = findByOthersFields(te, trx, usuario);
		TransacaoDesconto td = new TransacaoDesconto();
		td.setIdTransacao(transacao.getIdTransacao());
		ArrayList descontos = findByOthersFields(td, trx, usuario);
		TransacaoCentroCusto tcc = new TransacaoCentroCusto();
		tcc.set_idTransacao( transacao.getIdTransacao() );
		// Cost centre rows tied to agreement items are deleted. Only the remaining rows are used
		// as the template for new items.
		ArrayList<TransacaoCentroCusto> centrosConvenios = findByOthersFields(tcc, trx, usuario, " ti.id_convenio is not null ", null, null);
		deleteAll(centrosConvenios, usuario, trx);
		ArrayList<TransacaoCentroCusto> centros = (ArrayList<TransacaoCentroCusto>) findByOthersFields(tcc, trx, usuario, null, null , " tcc.id_centro_custo ", null);
		for (TransacaoCentroCusto cc : centros) {
		  // Clearing the ids makes the clones save as new rows. The percentage is recalculated for
		  // each new item.
		  cc.setIdTransacaoCentroCusto( null );
		  cc.setIdTransacaoItem( null );
		  cc.setPercentual( null );
		}
		for (ITransacaoItem i : itensTransacaoNovos) {
		  TransacaoItem novoItem = (TransacaoItem) i;
		  // Each new item gets its own clones so items do not share cost centre objects. Lombok.sneakyThrow
		  // lets the lambda pass on the checked exception from clone.
		  novoItem.getCentrosCusto().addAll( centros.stream().map((TransacaoCentroCusto cc) -> {
					try {
						return (TransacaoCentroCusto) cc.clone();
					} catch (Throwable thrown) {
						throw Lombok.sneakyThrow(thrown);
					}
			}).collect(Collectors.toList()) );
		  novoItem = calculaRateioPercentualCentroCusto(novoItem, false);
		  itens.add(novoItem);
		}
		// Encargos and descontos are recalculated over the old and new items together before
		// saving in the same trx.
		transacao = calculaTransacao4(transacao, itens, encargos, descontos, false);
		transacao = calculaCentrosCustoTransacao4(transacao.toArray()).get( 0 );
		salvarTransacao3(transacao, null, null, usuario, trx);
	  }
	  return transacao;
	}catch ( SQLException e) {
	  e.printStackTrace();
	  throw new GenericException(e);
	}
  }

	@Override
	public Transacao editarValorTransacao(Transacao transacao, Double valor, Usuario usuario) throws GenericException, RemoteException {
		// The value is read again from the database, so only the id of the argument matters.
		if (transacao != null && transacao.getIdTransacao() != null) {
			transacao = findByOnlyPrimaryKey(transacao, usuario);
			if (transacao != null) {
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoItem> itens = findByOthersFields(ti, usuario);
				// Only a single-item transaction can have its value edited, because the new value
				// replaces that item's value.
				if (itens.size() > 1) {
					throw new GenericException("Não é possivel editar o valor da transação pois ela possui mais de um item associado");
				}
				ti = itens.get(0);
				TransacaoEncargo te = new TransacaoEncargo();
				te.setIdTransacao(transacao.getIdTransacao());
				ArrayList encargos = findByOthersFields(te, usuario);
				TransacaoDesconto td = new TransacaoDesconto();
				td.setIdTransacao(transacao.getIdTransacao());
				ArrayList descontos = findByOthersFields(td, usuario);
				TransacaoCentroCusto tcc = new TransacaoCentroCusto();
				tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
				ArrayList<TransacaoCentroCusto> centrosCusto = findByOthersFields(tcc, usuario);
				// Cost centers, charges and discounts are loaded so that apportionment and totals
				// can be recalculated from the stored data.
				ti.getCentrosCusto().addAll(centrosCusto);
				ti.setValor(valor);
				itens.clear();
				itens.add(ti);
				transacao.setItens(itens);
				// The order matters. The item value is set first, then the cost-center
				// percentages, then the transaction totals, and the cost centers are derived last
				// from those totals.
				ti = calculaRateioPercentualCentroCusto(ti, false);
				transacao = calculaTransacao4(transacao, transacao.getItens(), encargos, descontos, transacao.isPossuiRateioPagador());
				transacao = calculaCentrosCustoTransacao4(transacao.toArray()).get(0);
				Transaction trx = DataModulo.newTransaction();
				try {
					trx.startTransaction();
					salvarTransacao3(transacao, null, null, usuario, trx);
					trx.commitTransaction();
				} catch (SQLException e) {
					e.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				} finally {
					try {
						trx.closeConnection();
					} catch (SQLException e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				}
			}
			// Null when the id was not found.
			return transacao;
		} else {
			throw new GenericException("Nenhum transação informada para a edição do valor");
		}
	}

	@Override
	public Transacao editarDescricaoTransacao(Transacao transacao, String descricao, Usuario usuario) throws GenericException, RemoteException {
		transacao = findByOnlyPrimaryKey(transacao, usuario);
		if (transacao != null) {
			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(transacao.getIdTransacao());
			ArrayList itens = findByOthersFields(ti, usuario);
			if (itens.size() > 1) {
				throw new GenericException("Não é possível editar a descrição pois a transação selecionada \npossui mais de um item/Serviço associado");
			} else if (itens.size() == 0) {
				return transacao;
			}
			ti = (TransacaoItem) itens.get(0);
			ti.setDescricao(descricao);
			// Only the item row is updated. The transaction's description changes only in the
			// returned object.
			transacao.setDescricao(descricao);
			Transaction trx = DataModulo.newTransaction();
			try {
				trx.startTransaction();
				trx.update(ti, usuario);
				trx.commitTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} finally {
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		return transacao;
	}

	@Override
	public Transacao editarPlanoContaTransacao(Transacao transacao, PlanoConta pc, Usuario usuario) throws GenericException, RemoteException {
		if (transacao != null && transacao.getIdTransacao() != null) {
			transacao = findByOnlyPrimaryKey(transacao, usuario);
			if (transacao != null) {
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				ArrayList itens = findByOthersFields(ti, usuario);
				if (itens.size() > 1) {
					throw new GenericException("Não é possível alterar o plano de conta pois a transação selecionada \npossui mais de um item/Serviço associado");
				} else if (itens.size() == 0) {
					return transacao;
				}
				ti = (TransacaoItem) itens.get(0);
				// The new chart-of-accounts entry must have the same operation as the item's
				// current one.
				if (!ti.getOperacao().equals(pc.getOperacao())) {
					throw new GenericException("Não é possível alterar o plano de conta pois a operação do plano selecionado é diferente do atual");
				}
				ti.setIdPlanoConta(pc.getIdPlanoConta());
				Transaction trx = DataModulo.newTransaction();
				try {
					trx.startTransaction();
					trx.update(ti, usuario);
					trx.commitTransaction();
				} catch (SQLException e) {
					e.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				} finally {
					try {
						trx.closeConnection();
					} catch (SQLException e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				}
			}
			return transacao;
		} else {
			throw new GenericException("Nenhuma transação informada para a edição do plano de contas");
		}
	}

	public ArrayList<Transacao> criarTransacoes4(IPagador pagador, IPagadorItem responsavel, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, Date dataCompetencia, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException {

		// Same as the full overload, with no expected payment date.
		return criarTransacoes4(pagador, responsavel, parcelas, encargos, descontos, convenios, dataCompetencia, null, isVerificarParcelaExistenteMesmoMes, naoDividirValorItem, motivo, origem, usuario, trx);

	}

	public ArrayList<Transacao> criarTransacoes4(IPagador pagador, IPagadorItem responsavel, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, Date dataCompetencia, Date dataPrevistaPagamento, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException {

		logger("criarTransacoes - entrou()");

		if (pagador == null) {
			return new ArrayList<Transacao>();
		}

		if (parcelas == null) {
			return new ArrayList<Transacao>();
		}

		if (encargos == null) {
			encargos = new ArrayList<Encargo>();
		}

		if (descontos == null) {
			descontos = new ArrayList<Desconto>();
		}

		if (convenios == null) {
			logger("################ convenios nulos");
			convenios = new ArrayList<IConvenioTransacao>();
		}

		int count = 0;

		for (Transacao t : parcelas) {

			count++;

			t.setIdPagador(pagador.idPagador());
			t.setTipoPagador("PERFIL");
			t.setDataEmissao(DateUtil.getSQLDate());
			t.setSituacao(Transacao.ABERTO);
			t.setStatus(Transacao.ATIVO);

			// Numbering follows the position in the original list, before the same-month filter.
			// Three installments give "1/3", "2/3" and "3/3" even if one is later skipped.
			if (t.getNumeroParcela() == null || t.getNumeroParcela().equals("")) {
				t.setNumeroParcela(count + "/" + parcelas.size());
			}

			t.setIdReferencia(pagador.idReferencia());
			t.setTipoReferencia(pagador.tipoReferencia());

			if (t.getIdUnidadeFisica() == null) {
				t.setIdUnidadeFisica(pagador.idUnidadeFisica());
			}
			if (motivo != null) {
				t.setMotivo(motivo);
			}
			if (origem != null) {
				t.setOrigem(origem);
			} else {
				t.setOrigem("PARCELA");
			}

			// An explicit dataCompetencia overrides every installment. Otherwise an empty one
			// defaults to the due date.
			if (dataCompetencia != null) {
				t.setDataCompetencia(dataCompetencia);
			} else if (t.getDataCompetencia() == null) {
				t.setDataCompetencia(t.getDataVencimento());
			}
			if (t.getId_org() == null) {
				t.setId_org(usuario.getId_org());
			}

			// The responsible party is recorded only when it is a different payer from the main
			// one.
			if (responsavel != null) {
				if (pagador.idPagador().equals(responsavel.idPagador())) {
				} else {
					t.setIdResponsavel(responsavel.idPagador());
				}
			}

			// Only the first installment gets the given expected payment date. The others expect
			// payment on their due date.
			if (dataPrevistaPagamento != null) {
				if (count == 1) {
					t.setDataPrevisaoPagamento(dataPrevistaPagamento);
				} else {
					t.setDataPrevisaoPagamento(t.getDataVencimento());
				}
			}
		}

		// With nothing to stamp, the (empty) input list itself is returned.
		if (parcelas.size() == 0) {
			return parcelas;
		}

		// The caller's parcelas list is emptied and refilled with only the kept installments. The
		// same list object is returned, so the caller sees the filtering.
		ArrayList<Transacao> transAux = new ArrayList<Transacao>(0);
		transAux.addAll(parcelas);
		parcelas.clear();

		for (Transacao trans : transAux) {

			boolean addTransacao = true;

			Transacao transacaoMesmoMes = null;

			// skips the installment when the payer already has an active one due in the same month
			if (isVerificarParcelaExistenteMesmoMes) {

				// The window runs from the first to the last day of the due month, and both ends
				// are included by the query below.
				Date inicio = DateUtil.getSQLDate((java.util.Date) DateUtil.getPrimeiroDiaDoMes(trans.getDataVencimento()));
				Date fim = DateUtil.getSQLDate((java.util.Date) DateUtil.getUltimoDiaDoMes(trans.getDataVencimento()));

				String sqlReferencia = "";
				if (trans.getIdReferencia() != null) {
					sqlReferencia = " and t.id_referencia = " + trans.getIdReferencia() + " and t.tipo_referencia = " + literalSql(String.valueOf(trans.getTipoReferencia())) + " ";
				}

				// At most one row is fetched. Any payer transaction with status ATIVO or ACORDO
				// due in that month, for the same reference when one is set, blocks this
				// installment.
				ArrayList al = findByOthersFields(new Transacao(), usuario, " t.id_pagador = " + pagador.idPagador() + " and t.data_vencimento >= '" + Util.dateFormat.format(inicio) + "'  and t.data_vencimento <= '" + Util.dateFormat.format(fim) + "' and (t.status = 'ATIVO' or t.status = 'ACORDO') " + sqlReferencia, " t.data_vencimento ", 1);
				if (al.size() > 0) {
					transacaoMesmoMes = (Transacao) al.get(0);
				}
			}
			if (transacaoMesmoMes != null) {
				addTransacao = false;
			}

			if (addTransacao) {

				if (trans.getItens() == null) {
					trans.setItens(new ArrayList<TransacaoItem>());
				}

				ArrayList<TransacaoItem> convenioItens = new ArrayList<TransacaoItem>();

				// An agreement applies only when its id, start and end are all set and the due
				// date lies in [dataInicio, dataFim], both ends included.
				for (IConvenioTransacao conv : convenios) {
					ArrayList<IConvenioTransacao> convs = new ArrayList<IConvenioTransacao>();
					if (conv.idConvenio() != null) {
						if (conv.dataInicio() != null) {
							if (conv.dataFim() != null) {
								if (DateUtil.compareOnlyDates(trans.getDataVencimento(), conv.dataInicio()) >= 0) {
									if (DateUtil.compareOnlyDates(conv.dataFim(), trans.getDataVencimento()) >= 0) {
										convs.add(conv);
										convenioItens = gerarConvenioItens(trans, convs, trans.getDataVencimento(), usuario);
										trans.getItens().addAll(convenioItens);
									}
								}
							}
						}
					}
				}
				// Items with _deduzirValorOriginal equal to 1 do not count as agreements here.
				if (convenioItens.size() > 0) {
					boolean possuiConvenios = false;
					boolean possuiConveniosNaoReembolsaveis = false;
					for (TransacaoItem itemConv : convenioItens) {
						if (!Validate.eq(itemConv.get_deduzirValorOriginal(), 1)) {
							if (itemConv.get_tipoFinanciamento() != null) {
								if (itemConv.get_tipoFinanciamento().startsWith("NAO_REEMBOLSAVEL")) {
									possuiConveniosNaoReembolsaveis = true;
								}
							}
							possuiConvenios = true;
						}
					}
					// Discounts flagged validarConvenio are dropped whenever a counted agreement
					// exists. Discounts flagged validarConvenioNaoReembolsavel are dropped only
					// when a counted item's financing type starts with NAO_REEMBOLSAVEL.
					if (possuiConvenios) {
						ArrayList<Desconto> removeDescontos = new ArrayList<Desconto>();
						for (Desconto desconto : descontos) {
							if (Validate.eq(desconto.getValidarConvenio(), 1)) {
								removeDescontos.add(desconto);
							} else if (Validate.eq(desconto.getValidarConvenioNaoReembolsavel(), 1)) {
								if (possuiConveniosNaoReembolsaveis) {
									removeDescontos.add(desconto);
								}
							}
						}
						// descontos is shared by all installments and by the caller, so a discount
						// removed here stays removed for the later installments.
						descontos.removeAll(removeDescontos);
					}
				}
				parcelas.add(trans);
			}
		}

		// This flag needs idPagadorPrincipal, a stricter test than the one used for idResponsavel
		// above.
		boolean possuiResponsavel = false;
		if ((responsavel != null) && (responsavel.idPagadorPrincipal() != null)) {
			possuiResponsavel = true;
		}

		ArrayList<Transacao> transacoesCalculadas = new ArrayList<Transacao>();

		for (Transacao transacao : parcelas) {
			transacao.setIdPagador(pagador.idPagador());
			transacao.setTipoPagador("PERFIL");
			transacao.setIsAssessoriaCobranca(0);
			transacao.setIsNotaFiscal(0);
			transacao.setIsSCPCSerasa(0);

			// An installment's own charges take precedence. Generated charges are used only when
			// it has none.
			ArrayList<TransacaoEncargo> transacaoEncargos = (transacao.getEncargos() != null && transacao.getEncargos().size() > 0) ? transacao.getEncargos() : (encargos.size() > 0) ? gerarTransacaoEncargos(transacao, encargos) : new ArrayList<TransacaoEncargo>();

			// Discounts are not exclusive: generated discounts and the installment's own discounts
			// are combined.
			ArrayList<TransacaoDesconto> transacaoDescontos = (descontos.size() > 0) ? gerarTransacaoDescontos(transacao, descontos, usuario) : new ArrayList<TransacaoDesconto>();
			if (transacao.getDescontos() != null && transacao.getDescontos().size() > 0) {
				transacaoDescontos.addAll(transacao.getDescontos());
			}
			transacao = calculaTransacao4(transacao, transacao.getItens(), transacaoEncargos, transacaoDescontos, possuiResponsavel);
			transacoesCalculadas.add(transacao);
		}

		logger("criarTransacoes - saiu()");

		return parcelas;

	}

	public ArrayList<FormaPagamento> getFormaPagamentoConfigurada(IPagador pagador, Usuario usuario) throws GenericException, RemoteException {
		return null;
	}

	/**
	 * Wraps the value in single quotes and doubles any embedded quote, so d'agua becomes
	 * 'd''agua'.
	 */
	private static String literalSql(String valor) {
		return "'" + valor.replace("'", "''") + "'";
	}

	@Override
	public ArrayList<FormaPagamento> getVencimentosFormaPagamento(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException {

		if (formaPagamento != null) {

			if ((formaPagamento.getNumeroParcelas() != null) && (formaPagamento.getDiaVencimento() != null) && (formaPagamento.getMesInicio() != null) && (formaPagamento.getTipoVencimento() != null) && (formaPagamento.getAnoInicio() != null)) {

				int diaVencimento = formaPagamento.getDiaVencimento();
				int mesInicio = formaPagamento.getMesInicio() - 1;
				int anoInicio = formaPagamento.getAnoInicio();

				Calendar calendar = Calendar.getInstance();
				// The day is set to 1 before the month and year. Otherwise today's day (e.g. 31)
				// would roll a shorter start month into the next one.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, mesInicio);
				calendar.set(Calendar.YEAR, anoInicio);

				Calendar ultimoDiaMes = Calendar.getInstance();
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));

				int ultimoDia = ultimoDiaMes.get(Calendar.DAY_OF_MONTH);

				// A due day past the end of the month is clamped to its last day. For example, day
				// 31 starting in a 30-day month gives day 30, and starting in February 2024 gives
				// the 29th.
				if (diaVencimento > ultimoDia) {
					calendar.setTime(ultimoDiaMes.getTime());
				} else {
					calendar.set(Calendar.DAY_OF_MONTH, diaVencimento);
					calendar.set(Calendar.MONTH, mesInicio);
					calendar.set(Calendar.YEAR, anoInicio);
				}

				ArrayList<FormaPagamento> datas = new ArrayList<FormaPagamento>(0);
				Date data = null;
				int mesReferencia = 0;

				for (int i = 0; i < formaPagamento.getNumeroParcelas(); i++) {
					FormaPagamento fpl = new FormaPagamento();
					fpl.setIdFormaPagamento(i + 1);
					if (data == null) {
						data = DateUtil.getSQLDate(calendar.getTime());
						mesReferencia = DateUtil.monthOf(data);
					} else {
						System.out.println(data);
						Calendar cal = Calendar.getInstance();
						cal.setTime(data);
						// The day is reset to 1 before the month moves forward, so a previous due
						// date on day 29 to 31 cannot skip a month.
						cal.set(Calendar.DAY_OF_MONTH, 1);

						// The next month comes from mesReferencia, not from data. A business-day
						// shift applied to the previous date therefore does not move the rest of
						// the schedule.
						cal.set(Calendar.MONTH, mesReferencia);
						cal.add(Calendar.MONTH, 1);

						mesReferencia = DateUtil.monthOf(cal.getTime());

						ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));

						ultimoDia = ultimoDiaMes.get(Calendar.DAY_OF_MONTH);

						if (diaVencimento > ultimoDia) {
							cal.setTime(ultimoDiaMes.getTime());
						} else {
							cal.set(Calendar.DAY_OF_MONTH, diaVencimento);
						}

						data = DateUtil.getSQLDate(cal.getTime());
					}
					// The business-day adjustment runs after the day is clamped and is stored as
					// the installment's date.
					if (FormaPagamento.DIA_UTIL.equals(formaPagamento.getTipoVencimento())) {
						data = getContaDiaUtil(data, this, usuario, formaPagamento.isConsiderarSabado());
					}
					if (FormaPagamento.VENCIMENTO_UTIL.equals(formaPagamento.getTipoVencimento())) {
						data = getProximoDiaUtilFeriado(data, this, usuario);
					}
					fpl.setDataFixa(data);

					datas.add(fpl);
				}

				return datas;
			} else {
				throw new GenericException("A forma de pagamento não está corretamente informada.");
			}

		} else {
			throw new GenericException("A forma de pagamento não está corretamente informada.");
		}
	}
	
	@Override
	public ArrayList<Transacao> getVencimentosFormaPagamento4(Date dataVencimentoInicio, int numeroParcelas, Usuario usuario) throws GenericException, RemoteException {
		
		FormaPagamento fp = new FormaPagamento();
		fp.setMesInicio(DateUtil.monthOf(dataVencimentoInicio));
		fp.setAnoInicio(DateUtil.yearOf(dataVencimentoInicio));
		fp.setDiaVencimento(DateUtil.getDiaMes(dataVencimentoInicio));
		fp.setNumeroParcelas(numeroParcelas);
		// The schedule keeps the day of the start date, with no business-day adjustment.
		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		return getVencimentosFormaPagamento4(fp, usuario);
		
	}
	
	@Override
	public ArrayList<Transacao> getVencimentosFormaPagamento5(Date dataVencimentoInicio, int numeroParcelas, Usuario usuario) throws GenericException, RemoteException {
		
		FormaPagamento fp = new FormaPagamento();
		fp.setMesInicio(DateUtil.monthOf(dataVencimentoInicio));
		fp.setAnoInicio(DateUtil.yearOf(dataVencimentoInicio));
		fp.setDiaVencimento(DateUtil.getDiaMes(dataVencimentoInicio));
		fp.setNumeroParcelas(numeroParcelas);
		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		// Same parameters as getVencimentosFormaPagamento4, delegated to the version-5 routine.
		return getVencimentosFormaPagamento5(fp, usuario);
		
	}

	
	/**
	 * get vencimentos
	 * @param formaPagamento
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	@Override
	public ArrayList<Transacao> getVencimentosFormaPagamento4(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException {
		
		// All of these fields are required. A number of installments of zero or less returns an
		// empty list.
		if (formaPagamento == null || formaPagamento.getNumeroParcelas() == null
				|| formaPagamento.getDiaVencimento() == null || formaPagamento.getMesInicio() == null
				|| formaPagamento.getTipoVencimento() == null || formaPagamento.getAnoInicio() == null)
			throw new GenericException(
					"A forma de pagamento não está corretamente informada.");
		
		/**
		 * mes inicio -1, porque mes comeca em zero
		 */
		int diaVencimento = formaPagamento.getDiaVencimento();
		int mesInicio = formaPagamento.getMesInicio() - 1;
		int anoInicio = formaPagamento.getAnoInicio();
		
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the month so a current day such as 31 cannot roll a shorter
		// start month into the next one.
		calendar.set(Calendar.DATE, 1); //primeiro dia do mes
		calendar.set(Calendar.MONTH, mesInicio);
		calendar.set(Calendar.YEAR, anoInicio);
		
		/**
		 * pega o ultimo dia do mes
		 */
		Calendar ultimoDiaMes = Calendar.getInstance();
		ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));
		int ultimoDia = ultimoDiaMes.get(Calendar.DATE);
		
		// A due day beyond the month end is clamped to the last day. Example: due 31 in February
		// 2023 gives 28 Feb.
		if (diaVencimento > ultimoDia)
			calendar.setTime(ultimoDiaMes.getTime());
		else
		{
			calendar.set(Calendar.DATE, diaVencimento);
			calendar.set(Calendar.MONTH, mesInicio);
			calendar.set(Calendar.YEAR, anoInicio);
		}
		
		ArrayList<Transacao> datas = new ArrayList<Transacao>();
		Date data = null;
		Date dataAux = null;
		for (int i = 0; i < formaPagamento.getNumeroParcelas(); i++)
		{
			Transacao transacao = new Transacao();
			
			if (data == null)
			{
				data = DateUtil.getSQLDate(calendar.getTime());
				dataAux = data;
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(data);
				
				// Day 1 is set before adding a month so the add cannot clamp, and the due day is
				// then reapplied from diaVencimento. Example: due 31 gives 31 Jan, then 28 Feb
				// (clamped), then 31 Mar, not 28 Mar.
				cal.set(Calendar.DATE, 1);
				cal.add(Calendar.MONTH, 1);
				
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));
				ultimoDia = ultimoDiaMes.get(Calendar.DATE);
				
				if (diaVencimento > ultimoDia)
					cal.setTime(ultimoDiaMes.getTime());
				else
					cal.set(Calendar.DATE, diaVencimento);
				
				data = DateUtil.getSQLDate(cal.getTime());
				dataAux = data;
			}
			
			if (FormaPagamento.DIA_UTIL.equals(formaPagamento.getTipoVencimento()))
			{
				// In this mode the due day is a count of business days, not a calendar day.
				// Example: due day 5 gives the fifth business day counted from the 1st of that
				// month.
				data = getContaDiaUtil(data, this, usuario, formaPagamento.isConsiderarSabado());
			}
			
			if (FormaPagamento.VENCIMENTO_UTIL.equals(formaPagamento.getTipoVencimento()))
			{
				data = getProximoDiaUtilFeriado(data, this, usuario);
			}
			
			if (FormaPagamento.VENCIMENTO_UTIL_ANT.equals(formaPagamento.getTipoVencimento()))
			{
				data = getDiaUtilAnteriorFeriado(data, this, usuario);
			}
			
			transacao.setDataVencimento(data);
			datas.add(transacao);
			
			// When the business-day adjustment moved the date into another month, the next
			// installment is stepped from the unadjusted date instead, so no month is skipped or
			// repeated. Example: 31 (Saturday) moved to 2 of the next month; stepping continues
			// from 31.
			if (DateUtil.getMesCalendario(data) != DateUtil.getMesCalendario(dataAux))
				data = dataAux;
		}
		
		// Only the first installment takes dataPrimeiraParcela. The others keep dates stepped from
		// mesInicio and anoInicio.
		if (datas.size() > 0 && formaPagamento.getDataPrimeiraParcela() != null) {
			Transacao trans = datas.get(0);
			trans.setDataVencimento(formaPagamento.getDataPrimeiraParcela());
		}
		
		return datas;
	}
	
	/**
	 * Gera os vencimentos sem ajuste para dia util
	 * @param formaPagamento
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public ArrayList<Transacao> getVencimentos3(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException {
		
		// Same stepping as getVencimentosFormaPagamento4, but with no business-day adjustment of
		// any kind.
		if (formaPagamento == null || formaPagamento.getNumeroParcelas() == null
				|| formaPagamento.getDiaVencimento() == null || formaPagamento.getMesInicio() == null
				|| formaPagamento.getTipoVencimento() == null || formaPagamento.getAnoInicio() == null)
			throw new GenericException(
					"A forma de pagamento não está corretamente informada.");
		
		/**
		 * mes inicio -1, porque mes comeca em zero
		 */
		int diaVencimento = formaPagamento.getDiaVencimento();
		int mesInicio = formaPagamento.getMesInicio() - 1;
		int anoInicio = formaPagamento.getAnoInicio();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1); //primeiro dia do mes
		calendar.set(Calendar.MONTH, mesInicio);
		calendar.set(Calendar.YEAR, anoInicio);
		
		/**
		 * pega o ultimo dia do mes
		 */
		Calendar ultimoDiaMes = Calendar.getInstance();
		ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));
		int ultimoDia = ultimoDiaMes.get(Calendar.DATE);
		
		if (diaVencimento > ultimoDia)
			calendar.setTime(ultimoDiaMes.getTime());
		else
		{
			calendar.set(Calendar.DATE, diaVencimento);
			calendar.set(Calendar.MONTH, mesInicio);
			calendar.set(Calendar.YEAR, anoInicio);
		}
		
		ArrayList<Transacao> datas = new ArrayList<Transacao>();
		Date data = null;
		Date dataAux = null;
		for (int i = 0; i < formaPagamento.getNumeroParcelas(); i++)
		{
			Transacao transacao = new Transacao();
			
			if (data == null)
			{
				data = DateUtil.getSQLDate(calendar.getTime());
				dataAux = data;
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(data);
				
				cal.set(Calendar.DATE, 1);
				cal.add(Calendar.MONTH, 1);
				
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));
				ultimoDia = ultimoDiaMes.get(Calendar.DATE);
				
				if (diaVencimento > ultimoDia)
					cal.setTime(ultimoDiaMes.getTime());
				else
					cal.set(Calendar.DATE, diaVencimento);
				
				data = DateUtil.getSQLDate(cal.getTime());
				dataAux = data;
			}
			
			transacao.setDataVencimento(data);
			datas.add(transacao);
			
			if (DateUtil.getMesCalendario(data) != DateUtil.getMesCalendario(dataAux))
				data = dataAux;
		}
		
		if (datas.size() > 0 && formaPagamento.getDataPrimeiraParcela() != null) {
			Transacao trans = datas.get(0);
			trans.setDataVencimento(formaPagamento.getDataPrimeiraParcela());
		}
		
		return datas;
	}
	
	
	/**
	 * get vencimentos
	 * @param formaPagamento
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	@Override
	public ArrayList<Transacao> getVencimentosFormaPagamento5(FormaPagamento formaPagamento, Usuario usuario) throws GenericException, RemoteException {
		
		if (formaPagamento == null || formaPagamento.getNumeroParcelas() == null
				|| formaPagamento.getDiaVencimento() == null || formaPagamento.getMesInicio() == null
				|| formaPagamento.getTipoVencimento() == null || formaPagamento.getAnoInicio() == null)
			throw new GenericException(
					"A forma de pagamento não está corretamente informada.");
		
		int diaVencimento = formaPagamento.getDiaVencimento();
		int mesInicio = formaPagamento.getMesInicio();
		int anoInicio = formaPagamento.getAnoInicio();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1); //primeiro dia do mes
		calendar.set(Calendar.MONTH, mesInicio);
		calendar.set(Calendar.YEAR, anoInicio);
		
		/**
		 * pega o ultimo dia do mes
		 */
		Calendar ultimoDiaMes = Calendar.getInstance();
		ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));
		int ultimoDia = ultimoDiaMes.get(Calendar.DATE);
		
		if (diaVencimento > ultimoDia)
			calendar.setTime(ultimoDiaMes.getTime());
		else
		{
			calendar.set(Calendar.DATE, diaVencimento);
			calendar.set(Calendar.MONTH, mesInicio);
			calendar.set(Calendar.YEAR, anoInicio);
		}
		
		ArrayList<Transacao> datas = new ArrayList<Transacao>();
		Date data = null;
		for (int i = 0; i < formaPagamento.getNumeroParcelas(); i++)
		{
			Transacao transacao = new Transacao();
			
			if (data == null)
			{
				data = DateUtil.getSQLDate(calendar.getTime());
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(data);
				
				cal.set(Calendar.DATE, 1);
				cal.add(Calendar.MONTH, 1);
				
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));
				ultimoDia = ultimoDiaMes.get(Calendar.DATE);
				
				if (diaVencimento > ultimoDia)
					cal.setTime(ultimoDiaMes.getTime());
				else
					cal.set(Calendar.DATE, diaVencimento);
				
				data = DateUtil.getSQLDate(cal.getTime());
			}
			
			if (FormaPagamento.DIA_UTIL.equals(formaPagamento.getTipoVencimento()))
			{
				data = getContaDiaUtil(data, this, usuario, formaPagamento.isConsiderarSabado());
			}
			
			if (FormaPagamento.VENCIMENTO_UTIL.equals(formaPagamento.getTipoVencimento()))
			{
				data = getProximoDiaUtilFeriado(data, this, usuario);
			}
			
			if (FormaPagamento.VENCIMENTO_UTIL_ANT.equals(formaPagamento.getTipoVencimento()))
			{
				data = getDiaUtilAnteriorFeriado(data, this, usuario);
			}
			
			transacao.setDataVencimento(data);
			datas.add(transacao);
		}
		
		if (datas.size() > 0 && formaPagamento.getDataPrimeiraParcela() != null) {
			Transacao trans = datas.get(0);
			trans.setDataVencimento(formaPagamento.getDataPrimeiraParcela());
		}
		
		return datas;
	}
	
	/**
	 * get ultimo dia de fevereiro
	 * @param ano
	 * @return
	 */
	public Date getUltimoDiaFevereiro(int ano) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// One day back from 1 March is the last
		// day of February. Example: 2024 gives 29 Feb, 2023 gives 28 Feb.
		calendar.set(Calendar.MONTH, Calendar.MARCH);
		calendar.set(Calendar.YEAR, ano);
		calendar.add(Calendar.DATE, -1);
		return DateUtil.getSQLDate(calendar.getTime());
	}
	
	/**
	 * Retorna a data do dia util
	 * @param data
	 * @param manager
	 * @return
	 */
	public static Date getContaDiaUtil(Date data, ObjectManager manager, Usuario usuario, boolean isConsiderarSabado) throws RemoteException, GenericException
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		
		// The day of month becomes the count. Example: a date on the 5th asks for the fifth
		// business day from the 1st.
		int numeroDiaUtil = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		return getContaDiaUtil(DateUtil.getSQLDate(calendar.getTime()), numeroDiaUtil, manager, usuario, isConsiderarSabado);
	}
	
	
	/**
	 * Retorna o n dia util baseado na data
	 * @param data
	 * @param numeroDiasUteis
	 * @param manager
	 * @return
	 */
	public static Date getContaDiaUtil(Date data, int numeroDiasUteis, ObjectManager manager, Usuario usuario, boolean isConsiderarSabado) throws RemoteException, GenericException
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		int numeroDiaUtil = numeroDiasUteis;
		boolean inicio = true;

		while (numeroDiaUtil > 0)
		{
			// The start day is tested without advancing, so a start date that is itself a business
			// day counts as the first. A count of zero or less returns the date unchanged. The
			// result can fall past the starting month.
			if (inicio) {
				inicio = false;
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			boolean isFeriado = dataIsFeriado(calendar,manager,usuario);
			// Saturday counts as a business day only
			// when isConsiderarSabado is true.
			boolean isSabado = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && !isConsiderarSabado;
			boolean isDomingo = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
			boolean isUtil = (!isDomingo && !isSabado && !isFeriado);
			
			if (isUtil)
			{
				numeroDiaUtil--;
			}
		}
		
		return new Date(calendar.getTimeInMillis());
	}
	
	/**
	 * Verfica se a data eh feriado
	 * @param calendar
	 * @param manager
	 * @param usuario
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public static boolean dataIsFeriado(Calendar calendar, ObjectManager manager, Usuario usuario) throws GenericException, RemoteException {
		// This changes the time fields of the caller's calendar, which the caller keeps using.
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		DataFeriado df = new DataFeriado();
		df.setId_org(usuario.getId_org());
		df.setData(new Date(calendar.getTimeInMillis()));
		// Holiday rows with nao_financeiro = 1 are ignored; a null value counts as 0.
		ArrayList<DataFeriado> feriados = manager.findByOthersFields(df, usuario, " coalesce(df.nao_financeiro, 0) <> 1 ", null, null);
		if (feriados != null && !feriados.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Retorna um intervalo de dias baseado na quantidade passada como parametro, caso a data não seja feriado
	 * @param manager
	 * @param usuario
	 * @param idOrg
	 * @param numberOfDatesToGenerate
	 * @param fromDate
	 * @param allowedDaysOfWeek
	 * @return
	 * @throws GenericException
	 * @throws RemoteException
	 */
	public static List<Date> gerarIntervaloDatasEmDiasEspecificos(ObjectManager manager, Usuario usuario, Integer idOrg,
			int numberOfDatesToGenerate, 
			Date fromDate,
			int... allowedDaysOfWeek) throws GenericException, RemoteException {

		if (allowedDaysOfWeek == null || allowedDaysOfWeek.length == 0 || fromDate == null
				|| numberOfDatesToGenerate <= 0 || idOrg == null) {
			// Invalid input yields null, not an empty list.
			return null;
		} else {
			
			List<Date> datas = new ArrayList<Date>(0);
			Calendar cal = Calendar.getInstance();
			int i = 0;
			
			do {
				
				// Offset 0 is fromDate itself, so fromDate is included when it qualifies.
				Date dt = DateUtil.adicionaDias(fromDate, i);
				cal.setTime(dt);

				// Days of week use the Calendar numbering (1 Sunday to 7 Saturday). At least one
				// value in that range must be given, or the loop never ends.
				if (StringUtil.in(cal.get(Calendar.DAY_OF_WEEK), allowedDaysOfWeek)) {
					
					DataFeriado df = new DataFeriado();
					df.setId_org(idOrg);
					df.setData(dt);
					
					try {
						// Any holiday row for that organisation and date excludes the day,
						// whatever its nao_financeiro value.
						df = manager.findByPrimaryKey(df, usuario);
						if(df==null) {
							datas.add(dt);
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new GenericException(e);
					}					
				}

				i++;
				
			} while (datas.size() < numberOfDatesToGenerate);
			
			return datas;
						
		}

	}
	
	/**
	 * Retorna o próximo dia util
	 * @param data
	 * @param manager
	 * @return
	 */
	public static Date getProximoDiaUtilFeriado(Date data, ObjectManager manager, Usuario usuario) {
		
		if (data == null)
		{
			return data;
		}
		
		// Results are cached by input date, so a later change to the holidays is not seen for
		// dates already resolved.
		Date dataCached = CacheServerBase.getInstance().getProximoDiaUtilCached(data);
		if (dataCached != null)
			return dataCached;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		
		DataFeriado df = new DataFeriado();
		df.setId_org(usuario.getId_org());
		
		try
		{
			ArrayList<DataFeriado> feriados;
			
			int mes = 	calendar.get(Calendar.MONTH) + 1;
			String where = 	" month(data) = " + mes + " and year(data) = " + calendar.get(Calendar.YEAR) + 
							" and coalesce(df.nao_financeiro, 0) <> 1 ";
			
			feriados = manager.findByOthersFields(df, usuario, where, "data", null);
			
			boolean diaUtil = true;
			while (diaUtil)
			{
				int mesUtil = 	calendar.get(Calendar.MONTH) + 1;
				// Holidays are loaded one month at a time and reloaded only when the walk crosses
				// into another month.
				if (mesUtil != mes) {
					where = 	" month(data) = " + mesUtil + " and year(data) = " + calendar.get(Calendar.YEAR) + " ";
					feriados = manager.findByOthersFields(df, usuario, where, "data", null);
					mes = mesUtil;
				}
				
				System.out.println(DateUtil.getDataDDMMYYYY(calendar.getTime()));
				
				// encerra a iteracao casa nao eh sabado e nem domingo
				if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
				{
					diaUtil = false;
					// Holidays come ordered by data, so consecutive holidays later in the list are
					// still matched after an advance in the same pass. Example: date 24 with
					// holidays 24 and 25 ends on 26. A weekend reached this way is checked on the
					// next outer pass.
					for (final DataFeriado dataFeriado : feriados)
					{
						System.out.println(DateUtil.getDataDDMMYYYY(dataFeriado.getData()) + " - " + DateUtil.getDataDDMMYYYY(calendar.getTime()));
						if(DateUtil.compareOnlyDates(dataFeriado.getData(),calendar.getTime()) == 0)
						{
							calendar.add(Calendar.DATE, 1);
							diaUtil = true;
						}
					}
				}
				else
				{
					calendar.add(Calendar.DATE, 1);
				}	
				
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (GenericException e)
		{
			e.printStackTrace();
		}
		
		Date proximoDiaUtil =  DateUtil.getSQLDate(calendar.getTime());
		CacheServerBase.getInstance().addProximoDiaUtil(data, proximoDiaUtil);
		
		return proximoDiaUtil;
	}	
	
	public static Date getProximoDiaUtilFeriadoV2(Date data, ObjectManager manager, Usuario usuario) throws RemoteException, GenericException {
		
		if (data == null) {
			return data;
		}
		
		Date dataCached = CacheServerBase.getInstance().getProximoDiaUtilCached(data);			
		if (dataCached != null) {
			return dataCached;
		}
	
		boolean fezTroca = false;
		String direcao = "FRENTE";
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		
		DataFeriado df = new DataFeriado();
		df.setId_org(usuario.getId_org());		
			
		ArrayList<DataFeriado> feriados;
		
		int mes = 	calendar.get(Calendar.MONTH) + 1;
		String where = 	" month(data) = " + mes + " and year(data) = " + calendar.get(Calendar.YEAR) +
						" and coalesce(df.nao_financeiro, 0) <> 1 ";
		
		feriados = manager.findByOthersFields(df, usuario, where, "data", null);
		
		boolean diaUtil = true;
		while (diaUtil) {
			
			int mesUtil = 	calendar.get(Calendar.MONTH) + 1;
			
			if (mesUtil != mes) {
				
				mesUtil--;
				
				where = 	" month(data) = " + mesUtil + " and year(data) = " + calendar.get(Calendar.YEAR) + " ";
				feriados = manager.findByOthersFields(df, usuario, where, "data", null);
				
				if(fezTroca) {
					throw new GenericException("Nenhuma data disponível dentro do mês '"+mes+"'");
				}else {
					fezTroca = true;
					// The first month crossing reverses the walk once; the step back lands on the
					// last day of the starting month. A second crossing throws.
					direcao = (direcao.equals("FRENTE"))?"VOLTA":"FRENTE";
					calendar.add(Calendar.DATE, (direcao.equals("FRENTE"))?1:-1);
				}				
			}
			
			System.out.println(DateUtil.getDataDDMMYYYY(calendar.getTime()));
			
			// encerra a iteracao casa nao eh sabado e nem domingo
			if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			{
				diaUtil = false;
				for (final DataFeriado dataFeriado : feriados)
				{
					System.out.println(DateUtil.getDataDDMMYYYY(dataFeriado.getData()) + " - " + DateUtil.getDataDDMMYYYY(calendar.getTime()));
					if(DateUtil.compareOnlyDates(dataFeriado.getData(),calendar.getTime()) == 0)
					{
						calendar.add(Calendar.DATE, (direcao.equals("FRENTE"))?1:-1);
						diaUtil = true;
					}
				}
			}
			else
			{
				calendar.add(Calendar.DATE, (direcao.equals("FRENTE"))?1:-1);
			}	
			
		}
		
		Date proximoDiaUtil = DateUtil.getSQLDate(calendar.getTime());
		CacheServerBase.getInstance().addProximoDiaUtil(data, proximoDiaUtil);
		
		return proximoDiaUtil;
	}	
	
	
	/**
	 * Retorna o dia util anterior
	 * @param data
	 * @param manager
	 * @return
	 */
	
	public static Date getDiaUtilAnteriorFeriado(Date data, ObjectManager manager, Usuario usuario)
	{
		if (data == null)
			return data;
		
		Date dataCached = CacheServerBase.getInstance().getAnteriorDiaUtilCached(data);
		if (dataCached != null)
			return dataCached;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		
		// verifica se eh fim de semana no primeiro dia do mes
		if (!((calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && calendar.get(Calendar.DATE) == 1))
		{
			DataFeriado df = new DataFeriado();
			df.setId_org(usuario.getId_org());
			try
			{
				String where = 	" month(data) = " + (calendar.get(Calendar.MONTH) + 1) + " and year(data) = " + calendar.get(Calendar.YEAR) + 
								" and coalesce(df.nao_financeiro, 0) <> 1";
				ArrayList<DataFeriado> feriados = manager.findByOthersFields(df, usuario, where, "data", null);
				int mesAtual = calendar.get(Calendar.MONTH) + 1;
				
				int mesAlterado;
				boolean diaUtil = true;
				while (diaUtil)
				{
					System.out.println(DateUtil.getDataDDMMYYYY(calendar.getTime()));
					if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
					{
						diaUtil = false;
						for (final DataFeriado dataFeriado : feriados)
						{
							System.out.println(DateUtil.getDataDDMMYYYY(dataFeriado.getData()) + " - " + DateUtil.getDataDDMMYYYY(calendar.getTime()));
							if(DateUtil.compareOnlyDates(dataFeriado.getData(),calendar.getTime()) == 0)
							{
								calendar.add(Calendar.DATE, -1);
								mesAlterado = calendar.get(Calendar.MONTH) + 1;
								// Walking back past the start of the month returns the original
								// date unchanged, and nothing is cached for it.
								if (mesAlterado != mesAtual)
									return data;
								
								diaUtil = true;
							}
						}
					}
					else
					{
						calendar.add(Calendar.DATE, -1);
						mesAlterado = calendar.get(Calendar.MONTH) + 1;
						if (mesAlterado != mesAtual)
							return data;
					}
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (GenericException e)
			{
				e.printStackTrace();
			}
			
			Date diaUtilAnterior =  DateUtil.getSQLDate(calendar.getTime());
			CacheServerBase.getInstance().addAnteriorDiaUtil(data, diaUtilAnterior);
			
			return diaUtilAnterior;
		}
		else
		{
			return getProximoDiaUtilFeriado(data, manager, usuario);
		}
	}
	
	
	/**
	 * find transacoes
	 * @param transacao
	 * @param dataVencimentoInicio
	 * @param dataVencimentoFim
	 * @param dataPagamentoInicio
	 * @param dataPagamentoFim
	 * @param considerarPlanosContaDerivados
	 * @param codigoPlanoConta
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<Transacao> findTransacoes(Transacao transacao,
			Date dataVencimentoInicio, Date dataVencimentoFim,
			Date dataPagamentoInicio, Date dataPagamentoFim,
			boolean considerarPlanosContaDerivados, String codigoPlanoConta,
			Usuario usuario) throws RemoteException, GenericException
	{
		// The always-true start lets every optional filter begin with "and".
		String where = " 1=1 ";
		
		if (dataVencimentoInicio != null)
			where += " and t.data_vencimento >= '" + Util.dateFormat.format(dataVencimentoInicio) + "' ";
		
		if (dataVencimentoFim != null)
			where += " and t.data_vencimento <= '" + Util.dateFormat.format(dataVencimentoFim) + "' ";
		
		if (dataPagamentoFim != null || dataPagamentoInicio != null)
		{
			// A transaction matches when at least one ATIVO receipt falls in the payment range.
			String strRecebimento = " and t.id_transacao in (select tr.id_transacao from tb_transacao_recebimento tr where ";
			
			String str = " tr.status = 'ATIVO' ";
			if (dataPagamentoInicio != null)
				str += " and tr.data_recebimento >= '" + Util.dateFormat.format(dataPagamentoInicio) + "' ";
		
			if (dataPagamentoFim != null)
				str += " and tr.data_recebimento <= '" + Util.dateFormat.format(dataPagamentoFim) + "' ";
			
			where += strRecebimento + str + ")";
		}
		
		if (codigoPlanoConta != null)
		{
			// escapa aspas simples para o literal SQL
			String codigo = codigoPlanoConta.replace("'", "''");
			if (considerarPlanosContaDerivados)
				where += " and pc.codigo like '" + codigo + "%'";
			else
				where += " and pc.codigo = '" + codigo + "'";
		}
			
		return QueryFactory.getInstance().newInstance(Transacao.class).select(transacao, where, " t.data_vencimento ");
	}
	
	
	public ArrayList<Transacao> calculaCentrosCustoTransacao4(ArrayList<Transacao> transacoes)
	{
		for (Transacao transacao : transacoes)
		{
			ArrayList<TransacaoItem> itens = transacao.getItens();
			for( TransacaoItem ti : itens )
			{
				if( ti.getValor()== null || ti.getCentrosCusto()==null )
					continue;
				
				ArrayList<ICentroCusto> ccs = ti.getCentrosCusto();
				double valor = 0.0;
				double total = 0.0;
				for( ICentroCusto icc : ccs )
				{
					// Centers with a stored value keep it and only add to the total. Centers with
					// neither value nor percentage are skipped.
					if( icc.percentual() == null || icc.valor()!=null )
					{
						if( icc.valor()!=null )
						{
							total = FinanceiroUtil.soma(icc.valor(), total, 2);
						}
						continue;
					}
					
					valor = FinanceiroUtil.multiplica(ti.getValor(), icc.percentual(), 4);
					valor = FinanceiroUtil.divide(valor, 100, 2);
					icc.setValor(valor);
					total = FinanceiroUtil.soma(valor, total, 2);
				}
				
				// Rounding remainder of the item. Example: valor 100.00 split into three 33.333%
				// centers gives 33.33 each, total 99.99, so 0.01 is left over and added to the
				// last center, which becomes 33.34.
				double sobra = FinanceiroUtil.subtrai(ti.getValor(), total, 2);
				
				if( ccs!=null && ccs.size()>0 )
				{
					ICentroCusto centro = ccs.get(ccs.size()-1);
					centro.setValor( FinanceiroUtil.soma(centro.valor(), sobra, 2) );
				}
			}
		}
		return transacoes;
	}
	
	
	public TransacaoItem calculaCentrosCustoItem(TransacaoItem item)
	{
			if( item.getValor()== null || item.getCentrosCusto()==null )
				return item;
			
			ArrayList<ICentroCusto> ccs = item.getCentrosCusto();
			double valor = 0.0;
			double total = 0.0;
			for( ICentroCusto icc : ccs )
			{
				// Unlike calculaCentrosCustoTransacao4, a stored value of zero counts as unset
				// here, so that center is recomputed from its percentage instead of being kept.
				if( icc.percentual() == null || ( icc.valor()!=null && icc.valor().doubleValue()!=0 ) )
				{
					if( icc.valor()!=null )
					{
						total = FinanceiroUtil.soma(icc.valor(), total, 2);
					}
					continue;
				}
				
				valor = FinanceiroUtil.multiplica(item.getValor(), icc.percentual(), 4);
				valor = FinanceiroUtil.divide(valor, 100, 2);
				icc.setValor(valor);
				total = FinanceiroUtil.soma(valor, total, 2);
			}
			
			double sobra = FinanceiroUtil.subtrai(item.getValor(), total, 2);
			
			if( ccs!=null && ccs.size()>0 )
			{
				ICentroCusto centro = ccs.get(ccs.size()-1);
				centro.setValor( FinanceiroUtil.soma(centro.valor(), sobra, 2) );
			}
		
		return item;
	}
	
	
	protected ArrayList<TransacaoItem> gerarConvenioItens (
			Transacao transacao,
			ArrayList<IConvenioTransacao> convenios,
			Date dataVencimentoTransacao,
			Usuario usuario
	) {
		// A null list yields an empty list, not null.
		if (convenios == null)
			return new ArrayList<TransacaoItem>();

		ArrayList<TransacaoItem> itens = new ArrayList<TransacaoItem>();

		for (IConvenioTransacao conm : convenios) {
			// Convenios flagged for reimbursement only produce items when the transaction itself
			// comes from a convenio reimbursement.
			if (!Transacao.REEMBOLSO_CONVENIO.equals(transacao.getOrigem())
					&& conm.getSobReembolsoConvenio() != null
					&& conm.getSobReembolsoConvenio() == 1) {
				continue;
			}

			TransacaoItem ti = new TransacaoItem();
			ti.setDescricao(conm.descricaoConvenio());

			// Only convenios with an id and ATIVO status produce an item; any other convenio is
			// dropped.
			if (conm.idConvenio() != null && "ATIVO".equals(conm.getStatus())) {
				ti.setIdConvenio(conm.idConvenio());
				ti.setIdConvenioPagador(conm.idConvenioPagador());
				ti.setTipoConvenio(conm.tipoConvenio());
				ti.setValorConvenio(conm.valorConvenio());
				System.out.println("conm.getOrdem() " + conm.ordemConvenio());
				ti.setOrdemConvenio(conm.ordemConvenio());
				ti.setPerdeAposVencimento(conm.perdeAposVencimento());
				ti.set_perdeAposVencimento(conm.perdeAposVencimento());
				ti.setIdPlanoConta(conm.idPlanoConta());
				ti.setValor(0.0);
				ti.setDataValidadeConvenio(null);
				ti.set_deduzirValorOriginal(conm.getDeduzirValorOriginal());
				ti.set_tipoFinanciamento(conm.getTipoFinanciamento());

				// The validity date stays null unless the limit is a day of the month with both a
				// day and a due type given.
				if (Convenio.DIA_MES.equals(conm.tipoLimiteValidade())
						&& conm.diaLimiteDesconto() != null
						&& conm.tipoVencimento() != null) {
					boolean isConsiderarSabado = (conm.getSabadoUtil() != null && conm
							.getSabadoUtil() == 1);
					ti.setDataValidadeConvenio(getDataValidadeConvenio(
							dataVencimentoTransacao,
							conm.diaLimiteDesconto(),
							conm.tipoVencimento(),
							isConsiderarSabado, usuario
					));
				}
				ti.setIdReferencia(conm.idConvenio());
				ti.setTipo("CONVENIO");

				itens.add(ti);
			}
		}

		return itens;
	}
	
	
	/**
	 * Data de vencimento da parcela gerada para o dia e o tipo de vencimento
	 * informados, no mes e ano de dataVencimento.
	 */
	public Date getDataValidadeConvenio( Date dataVencimento, Integer dia, String tipoVencimento, boolean isConsiderarSabado, Usuario usuario )
	{
		if( dataVencimento==null || dia==null || tipoVencimento==null || usuario==null )
			return null;
		
		// Calendar.MONTH is zero-based, hence the +1 below. A one-installment payment form in the
		// due date's month yields the date for that day and due type.
		Calendar c = Calendar.getInstance();
		c.setTime(dataVencimento);
		
		
		FormaPagamento fp = new FormaPagamento();
		fp.setDiaVencimento(dia);
		fp.setMesInicio(c.get(Calendar.MONTH)+1);
		fp.setNumeroParcelas(1);
		fp.setAnoInicio(c.get(Calendar.YEAR));
		fp.setTipoVencimento(tipoVencimento);
		fp.setConsiderarSabado(isConsiderarSabado);

		
		try {
			ArrayList<Transacao> trans = getVencimentosFormaPagamento4(fp, usuario);
			if( trans.size()>0 )
			{
				Transacao t = trans.get(0);
				return t.getDataVencimento();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		// Null for any null argument, a failed lookup, or no installment generated.
		return null;
	}
	
	

	private ArrayList<TransacaoEncargo> gerarTransacaoEncargos( Transacao transacao, ArrayList<Encargo> encargos )
	{
		ArrayList<TransacaoEncargo> tEncargos = new ArrayList<TransacaoEncargo>();
		if( encargos == null )
			return tEncargos;
		
		for( Encargo encargo : encargos )
		{
			TransacaoEncargo te = new TransacaoEncargo();
			te.setIdTransacao( transacao.getIdTransacao() );
			te.setIdEncargo( encargo.getIdEncargo() );
			te.setDescricao( encargo.getDescricao() );
			te.setPeriodo( encargo.getPeriodo() );
			te.set_tipoCalculoEncargo( encargo.getTipoCalculo() );
			te.set_valorEncargo( encargo.getValor() );
			tEncargos.add( te );
		}
		return tEncargos;
	}

	
	
	
	public ArrayList<TransacaoDesconto> gerarTransacaoDescontos(
			Transacao transacao,
			ArrayList<Desconto> descontos,
			Usuario usuario
	) {
		ArrayList<TransacaoDesconto> transacaoDescontos = new ArrayList<TransacaoDesconto>();
		if (descontos == null) {
			return transacaoDescontos;
		}

		for (Desconto desconto : descontos) {

			// Dates are compared without time. The discount is dropped when the due date falls
			// outside its validity window. If any of the three dates is null, the discount always
			// applies.
			if (transacao.getDataVencimento() != null
					&& desconto.getDataValidadeInicio() != null
					&& desconto.getDataValidadeFim() != null) {
				if (DateUtil.compareOnlyDates(
						desconto.getDataValidadeInicio(),
						transacao.getDataVencimento()
				) > 0
						|| DateUtil.compareOnlyDates(
						desconto.getDataValidadeFim(),
						transacao.getDataVencimento()
				) < 0) {
					continue;
				}
			}

			TransacaoDesconto td = new TransacaoDesconto();
			td.setIdTransacao(transacao.getIdTransacao());
			td.setIdDesconto(desconto.getIdDesconto());
			td.setDescricao(desconto.getDescricao());
			td.set_descontoSobDesconto(desconto.getDescontoSob());
			td.set_tipoCalculoDesconto(desconto.getTipoCalculo());
			td.set_valorDesconto(desconto.getValor());
			td.set_ordem(desconto.getOrdem());
			// Only granted discounts copy their value into the percentage.
			if (desconto.isDescontoConcedido()) {
				td.setPercentual(desconto.getValor());
			}


			if (Desconto.DIA_MES.equals(desconto.getDataLimite())
					&& desconto.getDiaVencimento() != null) {

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(transacao.getDataVencimento());
				// Calendar is lenient by default, so a day past the month's end rolls over. Day 31
				// in April gives 1 May.
				calendar.set(Calendar.DAY_OF_MONTH, desconto.getDiaVencimento());

				Date dataValidade = DateUtil.getSQLDate(calendar.getTime());

				// If the business-day count throws, the plain calendar date is kept.
				if ("DIA_UTIL".equals(desconto.getTipoVencimento())) {
					try {
						boolean isConsiderar = (desconto
								.getConsiderarSabadosComoDiaUtil() != null && desconto
								.getConsiderarSabadosComoDiaUtil() == 1);

						dataValidade = getContaDiaUtil(
								dataValidade,
								this,
								usuario,
								isConsiderar
						);

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
				}
				// VENCIMENTO_UTIL moves to the next business day; VENCIMENTO_UTIL_ANT moves to the
				// previous one.
				if ("VENCIMENTO_UTIL".equals(desconto.getTipoVencimento())) {
					dataValidade = getProximoDiaUtilFeriado(dataValidade, this,
							usuario);
				} else if ("VENCIMENTO_UTIL_ANT".equals(desconto
						.getTipoVencimento())) {
					dataValidade = getDiaUtilAnteriorFeriado(dataValidade,
							this, usuario);
				}

				td.setDataLimiteDesconto(dataValidade);
			} else if (Desconto.VENCIMENTO_MES.equals(desconto.getDataLimite())) {
				td.setDataLimiteDesconto(transacao.getDataVencimento());
			}

			transacaoDescontos.add(td);
		}

		return transacaoDescontos;
	}

	
	
	public Transacao calculaTransacao4(Transacao transacao, ArrayList<TransacaoItem> itens, ArrayList<TransacaoEncargo> encargos, ArrayList<TransacaoDesconto> descontos, boolean possuiResponsavel ) throws GenericException, RemoteException
	{
		// Null lists are treated as empty, so the loops and the results below never see null.
		if( itens == null )
		{
			itens = new ArrayList<TransacaoItem>(0);
		}
		
		if( encargos == null )
		{
			encargos = new ArrayList<TransacaoEncargo>(0);
		}
		
		if( descontos == null )
		{
			descontos = new ArrayList<TransacaoDesconto>(0);
		}
		
		
		ArrayList<TransacaoItem> itensConvenio = new ArrayList<TransacaoItem>(0);
		Double valorOriginalTransacao = new Double(0.0);
		Double valorTransacao = new Double(0.0);
		Double valorReceita = 0.0;
		Double valorDespesa = 0.0;
		Double valorCreditado = 0.0;
		Double valorConvenios = 0.0;
		Double valorConveniosDeduzOriginal = 0.0;
		
		System.out.println("Transacao = "+DateUtil.getDataDDMMYYYY(transacao.getDataVencimento()));
		
		Integer idPlanoContaFinanciamento = null;
		
		// The first item with a plan account and aplicaConvenio 1 supplies the account copied onto
		// deducting convenio items.
		Optional<TransacaoItem> its = itens.stream().filter(it -> it.getIdPlanoConta() != null && Validate.eq(it.aplicaConvenio(), 1)).findFirst();
		if(its.isPresent()) {
			idPlanoContaFinanciamento = its.get().getIdPlanoConta();
		}
		
		for (TransacaoItem item : itens) 
		{
			// Convenio items skip the operation check and the receita/despesa totals. They only
			// feed valorConvenios and are passed on separately.
			if( item.getIdConvenio() != null )
			{				
				itensConvenio.add( item );
				valorConvenios = FinanceiroUtil.soma(valorConvenios , item.getValor(), 2);
				if( item.get_deduzirValorOriginal() != null && item.get_deduzirValorOriginal()==1 )
				{
					valorConveniosDeduzOriginal = FinanceiroUtil.soma(valorConveniosDeduzOriginal, item.getValor(), 2);
					
					if(idPlanoContaFinanciamento != null) {
						item.setIdPlanoConta(idPlanoContaFinanciamento);
					}
				}
				
				continue;
			}
			
			System.out.println("item.getOperacao() "+ item.getOperacao());
			
			// Every non-convenio item must carry an operation, even one with a null value. This
			// check runs before the null-value skip below.
			if (item.getOperacao() == null || item.getOperacao().isEmpty()) {
				throw new IllegalArgumentException(
						"O objeto TransacaoItem não possui uma operação. Use transacaoItem.setOperacao(PlanoConta.SOMA / PlanoConta.SUBTRAI) por exemplo."
				);
			}

			if (item.getValor() == null) {
				continue;
			}

			if (item.operacao() != null && "SOMA".equals(item.getOperacao())) {
				valorReceita = FinanceiroUtil.soma(valorReceita, item.getValor(), 2);
			}
			else if (item.operacao() != null && "SUBTRAI".equals(item.getOperacao())) {
				valorDespesa = FinanceiroUtil.soma(valorDespesa, item.getValor(), 2);
			}

			if( Transacao.CREDITO.equals( item.getTipo() ) )
			{
				valorCreditado = FinanceiroUtil.soma(valorCreditado, item.getValor(), 2);
			}
		}
		
		// The net of the items gives the original value. A negative net flips the transaction to
		// DESPESA with its absolute value: receita 50, despesa 80 gives -30, stored as DESPESA 30.
		valorOriginalTransacao = FinanceiroUtil.subtrai(valorReceita, valorDespesa, 2);
		String operacaoTransacao = Transacao.RECEITA;
		// Keeps the signed net for the convenio comparison further down, since
		// valorOriginalTransacao may be negated and later increased.
		Double valorOriginalTransacaoManter = valorOriginalTransacao;
		if( valorOriginalTransacao < 0 )
		{
			operacaoTransacao = Transacao.DESPESA;
			valorOriginalTransacao = valorOriginalTransacao * -1;
		}
		
		
		String motivoParcelaNula = Transacao.BAIXADA;
		boolean transacaoNula = false;
		valorTransacao = valorOriginalTransacao;
		
		// Zero here means the items alone net to zero, before any convenio is applied.
		if( valorTransacao == 0 )
			transacaoNula = true;
		
		
		// REEMBOLSO transactions keep the plain item net; no convenio is applied.
		if(!Transacao.REEMBOLSO.equals(transacao.getOrigem())) {
			//1 . Calcula transacao
			System.out.println("1. Calcula transacao - CONVENIOS");
			valorTransacao = calculaValorTransacaoConvenio(itensConvenio,itens, valorTransacao,valorOriginalTransacao);
	
			for(TransacaoItem iconv : itensConvenio) {
				if(iconv.get_deduzirValorOriginal() != null && iconv.get_deduzirValorOriginal()==1) {
					// Convenios marked to deduct from the original value are added back onto it.
					// Encargos and descontos below are computed after this, so they see the
					// increased value.
					valorOriginalTransacao = FinanceiroUtil.soma(valorOriginalTransacao,iconv.valor(),2);
				}
			}
			
			// A negative result becomes DESPESA only for UNIFICACAO; any other origin is clamped
			// to zero.
			if(valorTransacao < 0) {
				if(Transacao.UNIFICACAO.equals(transacao.getOrigem())) {
					operacaoTransacao = Transacao.DESPESA;
					valorTransacao = valorTransacao * -1;
				}else {
					valorTransacao = 0.0;
				}
			}
		}
		
		if( Transacao.BAIXADA.equals( motivoParcelaNula ) && valorTransacao==0 && !transacaoNula && valorCreditado != 0 )
		{
			motivoParcelaNula = Transacao.BAIXADA;
		}
		if( Transacao.BAIXADA.equals( motivoParcelaNula ) && valorTransacao==0 && !transacaoNula && valorConvenios!=0 )
		{
			if( valorConvenios > 0 )
			{
				if( valorConvenios >= valorOriginalTransacaoManter )
				{
					motivoParcelaNula = Transacao.BAIXADA;
				}
			}
		}
		
		
		//2 . Calcula Encargos
		encargos = calculaValorTransacaoEncargos(encargos, valorOriginalTransacao );
		
		//3 . Calcula Descontos
		descontos = calculaValorTransacaoDescontos4(descontos,valorOriginalTransacao, valorTransacao, itensConvenio , descontos);
		
		transacao.setValorOriginal( valorOriginalTransacao );
		transacao.setValor( valorTransacao );
		transacao.setItens( itens );
		transacao.setEncargos( encargos );
		transacao.setDescontos( descontos );
		transacao.setOperacao( operacaoTransacao );
		
		// A zero value takes motivoParcelaNula. Otherwise the status follows from the real amount
		// paid: nothing paid reopens a PAGO transaction, less than the value gives POR_CONTA, and
		// at least the value gives PAGO.
		if( transacao.getValor()==0 )
		{
			transacao.setSituacao( motivoParcelaNula );
		}
		else
		{
			//Se jah foi Pago parcial ou  totalmente
			if( Transacao.PAGO.equals( transacao.getSituacao() ) && transacao.getValor() != 0 )
			{
				if( transacao.getValorPagoReal()==null || transacao.getValorPagoReal() <= 0 )
				{
					transacao.setSituacao( Transacao.ABERTO );
				}
				else
				{
					//qdo tem um realPago
					
					if( transacao.getValor() <= transacao.getValorPagoReal() )
					{
						//valor da transacao menor ou igual a valor do que foi pago realmente entao totalmente pago
						transacao.setSituacao( Transacao.PAGO );
					}
					else
					{
						//valor da transacao maior do que a valor realmente pago, entao foi pago parcialmente
						transacao.setSituacao( Transacao.POR_CONTA );
					}
				}
			}
			else
			{
				if( transacao.getValorPagoReal() != null && transacao.getValorPagoReal() > 0 && !Transacao.PAGO.equals( transacao.getSituacao() ))
				{
					if( transacao.getValor() <= transacao.getValorPagoReal() )
					{
						//valor da transacao menor ou igual a valor do que foi pago realmente entao totalmente pago
						transacao.setSituacao( Transacao.PAGO );
					}
					else
					{
						//valor da transacao maior do que a valor realmente pago, entao foi pago parcialmente
						transacao.setSituacao( Transacao.POR_CONTA );
					}
				}
				else if( transacao.getValor() > 0 )
				{
					transacao.setSituacao( Transacao.ABERTO );
				}
			}
		}
		
		return transacao;
	}

	/**
	 * Calcula o valor de cada item de convenio sobre os itens que aplicam convenio, respeitando a ordem
	 * dos convenios, e retorna o valor da transacao apos a aplicacao dos convenios.
	 * Convenios do tipo Valor sao rateados entre os itens que aplicam convenio; se o valor final da
	 * transacao ficar negativo, os convenios do tipo Valor sao ajustados.
	 */
	@SuppressWarnings("unused")
	public Double calculaValorTransacaoConvenio(ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoItem> itens, Double valorTransacao, Double valorOriginal) throws GenericException {
		// The per-ordem grouping below depends on this ascending sort. It throws when a convenio
		// item has no ordem.
		itensConvenio = ordenarItensConvenio(itensConvenio);

		double valorConvenio = valorTransacao;
		System.out.println("valor transação: " + valorTransacao);
		System.out.println("2. Entrou no calculo dos convenios " + itensConvenio.size());
		double somaConvenioTotal = 0D;
		double somaConvenioDeduzOriginal = 0D;
		double saldoTransacao = valorTransacao;
		// Values are cleared so each call accumulates from scratch. Line 74 turns null into 0 on
		// first use.
		for (TransacaoItem conv : itensConvenio)
			conv.setValor(null);
		int nrItensAplicaConvenio = -1;
		int countItens = 0;
		for (int i = 0; i < itens.size(); i++) {
			ITransacaoItem item = itens.get(i);
			System.out.println("3. \tItem = " + item.descricao());
			// Convenio items can themselves be in the item list; they are never a base for a
			// convenio.
			if (!Validate.eq(item.aplicaConvenio(), 1) || itensConvenio.contains(item)) {
				continue;
			}
			countItens++;
			valorConvenio = item.valor();

			double somaConvenio = 0D;
			Integer ordem = null;
			for (TransacaoItem itemConvenio : itensConvenio) {
				System.out.println("4. \t\tConvenio = " + itemConvenio.descricao());
				// Convenios with the same ordem are all computed on the same base. When the ordem
				// rises, the previous group's total is first applied to the base, so later orders
				// cascade. For example, on an item of 100, ordem 1 at 10% gives -10, and ordem 2
				// at 10% then gives -9 on a base of 90.
				if (ordem != null) {
					if (itemConvenio.getOrdemConvenio().intValue() > ordem.intValue()) {
						// For SUBTRAI items the accumulated sum holds positive values (flipped at
						// line 101). Flipping it back here means the base shrinks by the
						// convenio's size for both operations.
						if (item.operacao() != null && "SUBTRAI".equals(item.operacao())) {
							somaConvenio = somaConvenio * -1;
						}

						valorConvenio = FinanceiroUtil.soma(valorConvenio, somaConvenio, 2);
						somaConvenio = 0D;
					}
				}

				double convenio = 0D;
				if (itemConvenio.getValor() == null) {
					itemConvenio.setValor(0D);
				}
				if ("PERCENTUAL".equals(itemConvenio.getTipoConvenio())) {
					System.out.println("Percentual convenio: " + itemConvenio.getValorConvenio().doubleValue());
					convenio = FinanceiroUtil.multiplica(valorConvenio, itemConvenio.getValorConvenio(), 4);
					convenio = FinanceiroUtil.divide(convenio, 100D, 4);
					System.out.println("valor Percentual convenio: " + convenio);
				} else if ("VALOR".equals(itemConvenio.getTipoConvenio())) {
					// The count of applying items is computed once, the first time a VALOR
					// convenio is met.
					if (nrItensAplicaConvenio < 0) {
						nrItensAplicaConvenio = getNrItensAplicaConvenios(itens);
					}
					if (nrItensAplicaConvenio > 0) {
						// Divide o valor do convenio pelo numero de itens valores, e será um valor rateado para cada item do contrato
						convenio = FinanceiroUtil.divide(itemConvenio.getValorConvenio(), nrItensAplicaConvenio, 4);
					} else {
						convenio = 0D;
					}

					// This only holds on the last applying item, because countItens only reaches
					// the total there. That item also receives the division remainder left by the
					// 4-decimal share.
					if (convenio > 0 && nrItensAplicaConvenio > 0 && nrItensAplicaConvenio == countItens) {
						double valorAjuste = FinanceiroUtil.multiplica(convenio, nrItensAplicaConvenio, 4);
						valorAjuste = FinanceiroUtil.subtrai(itemConvenio.getValorConvenio(), valorAjuste, 4);
						convenio = FinanceiroUtil.soma(convenio, valorAjuste, 2);
					}
				}
				// Convenios are stored as negative amounts. Items whose operacao is SUBTRAI get
				// the opposite sign.
				convenio = convenio * -1;
				if (item.operacao() != null && "SUBTRAI".equals(item.operacao())) {
					convenio = convenio * -1;
				}

				// calcula o saldo da conta e verifica se o convenio não faz com que ele fique negativo
				saldoTransacao = FinanceiroUtil.soma(FinanceiroUtil.soma(valorTransacao, somaConvenioTotal, 2), convenio, 2);
				// The running balance is the transaction value plus every convenio applied so far
				// plus this one. If it would go below zero, the convenio is cut by the overshoot.
				// For example, with value 50, accumulated -40 and convenio -20, the balance is -10
				// and the convenio becomes -10.
				if (saldoTransacao < 0) {
					convenio = FinanceiroUtil.subtrai(convenio, saldoTransacao, 2);
				}
				itemConvenio.setValor(FinanceiroUtil.soma(itemConvenio.getValor(), convenio, 2));
				somaConvenioTotal = FinanceiroUtil.soma(somaConvenioTotal, convenio, 2);
				ordem = itemConvenio.getOrdemConvenio();
				somaConvenio = FinanceiroUtil.soma(somaConvenio, convenio, 2);

				System.out.println("5. \t\tValor = " + convenio);
			}
		}

		ITransacaoItem convAjusteValor = null;
		double percentual = 0D;
		int ordem = -1;
		somaConvenioTotal = 0D;
		for (TransacaoItem conv : itensConvenio) {
			if (conv.getValor() == null) {
				conv.setValor(0D);
			}
			conv.setValor(FinanceiroUtil.arredondar(conv.getValor(), 2));
			somaConvenioTotal = FinanceiroUtil.soma(conv.getValor(), somaConvenioTotal, 2);
			if (conv.get_deduzirValorOriginal() != null && conv.get_deduzirValorOriginal().intValue() == 1) {
				somaConvenioDeduzOriginal = FinanceiroUtil.soma(conv.getValor(), somaConvenioDeduzOriginal, 2);
			}

			// Tracks the summed percentage of the current ordem group. Once it reaches 100 it
			// stops changing, so line 146 sees it.
			if ("PERCENTUAL".equals(conv.getTipoConvenio()) && (percentual < 100D)) {
				if (ordem == conv.getOrdemConvenio().intValue()) {
					percentual = FinanceiroUtil.soma(percentual, conv.getValorConvenio(), 2);
				} else {
					percentual = conv.getValorConvenio();
					ordem = conv.getOrdemConvenio().intValue();
				}
			}
			convAjusteValor = conv;
		}

		valorTransacao = FinanceiroUtil.soma(valorTransacao, somaConvenioTotal, 2);
		valorOriginal = FinanceiroUtil.soma(valorOriginal, somaConvenioDeduzOriginal, 2);

		// When percentual convenios of one ordem cover 100% and less than 0.10 remains, the
		// leftover cents go to the last convenio and the transaction ends at exactly 0.
		if ((valorTransacao < .1) && (convAjusteValor != null) && percentual >= 100D) {
			// elimina os centavos restantes quando os convenios percentuais cobrem 100% da transacao
			double valorAjuste = FinanceiroUtil.multiplica(valorTransacao, -1D, 2);
			convAjusteValor.setValor(FinanceiroUtil.soma(convAjusteValor.valor(), valorAjuste, 2));
			valorTransacao = FinanceiroUtil.soma(valorTransacao, valorAjuste, 2);
		}
		// A negative result is absorbed by the VALOR convenios, and the transaction is returned as
		// 0.
		if ((valorTransacao < 0) && (!Validate.isEmpty(itensConvenio))) {
			itensConvenio = ajustaValorItensConveniosBaseadosNoValor(itensConvenio, itens, valorTransacao);
			valorTransacao = 0D;
		}
		// This runs after the final convenio values are set, because the cost center split
		// reconciles against itemConvenio.getValor().
		this.criarTransacaoCentroCustoConveniosV2(itensConvenio, itens);
		return valorTransacao;
	}

	/**
	 * Metodo para criar o centro de custo para os convenio, de acordo com os itens que aplica o convenio.
	 * Cada item que aplica pro convenio, joga o valor para o centro de custo dele, que depois é transferido
	 * para o item convenio, a logica é para conforme alteração no item, ou alteração dos% do switch/conta do item, o
	 * convenio se altera também.
	 */
	private void criarTransacaoCentroCustoConveniosV2(ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoItem> itens){
		if(Validate.isEmpty(itensConvenio)){
			return;
		}

		for (TransacaoItem itemConvenio : itensConvenio) {
			// One list per convenio. Centers with the same id from different items are merged into
			// a single entry.
			ArrayList<ICentroCusto> centroCusto = new ArrayList<>();
			double total = 0D;

			for (int i = 0; i < itens.size(); i++) {
				ITransacaoItem item = itens.get(i);
				System.out.println("3. \tItem = " + item.descricao());
				if (   item.aplicaConvenio() != null
						&& item.aplicaConvenio().intValue() == 1
						&& !itensConvenio.contains(item) && item.getCentrosCusto() != null && item.getCentrosCusto().size() > 0) {

					for (ICentroCusto ic : item.getCentrosCusto()) {

						RateioCentroCusto rcc = null;
						for (ICentroCusto cc : centroCusto) {
							if (Validate.eq(cc.idCentroCusto(), ic.idCentroCusto())) {
								rcc = (RateioCentroCusto) cc;
								break;
							}
						}
						if (rcc == null) {
							rcc = new RateioCentroCusto();
							rcc.setIdCentroCusto(ic.idCentroCusto());
							rcc.setValor(0D);
							centroCusto.add(rcc);
						}

						// Centers with 0% are kept in the list but receive no value.
						if (!Validate.eq(ic.percentual(), Double.valueOf(0d))) {
							double valor = 0D;

							if ("PERCENTUAL".equals(itemConvenio.getTipoConvenio())) {
								valor = FinanceiroUtil.multiplica(item.valor(), 100d, 2);
								valor = FinanceiroUtil.divide(valor, ic.percentual(), 2);
								valor = FinanceiroUtil.multiplica(valor, itemConvenio.getValorConvenio(), 8);
								valor = FinanceiroUtil.divide(valor, -100d, 2);
							} else {
								valor = FinanceiroUtil.multiplica(item.valor(), -1d, 2);
							}

							rcc.setValor(FinanceiroUtil.soma(rcc.getValor(), valor, 2));
							total = FinanceiroUtil.soma(total, valor, 2);
						}
					}

				}
			}
			itemConvenio.setCentrosCusto(centroCusto);
			// With a zero total, percentages cannot be derived, and the centers keep only their
			// accumulated values.
			if(Validate.eq(Double.valueOf(total), Double.valueOf(0D))){
				continue;
			}
			double totalPerc = 0D;
			for(ICentroCusto rcc: itemConvenio.getCentrosCusto()){
				double perc = FinanceiroUtil.divide(rcc.valor(), total, 6);
				perc = FinanceiroUtil.multiplica(perc, 100d, 4);
				rcc.setPercentual(perc);
				totalPerc = FinanceiroUtil.soma(totalPerc, rcc.percentual(), 4);
			}

			System.out.println("6. \t\tCentros de Custo= " + itemConvenio.getCentrosCusto().size());
			System.out.println("7. \t\tValor do Item Convenio = " + itemConvenio.getValor() + " - Valor Centro = " + total);

			// Rounding differences, and any gap between the convenio value and the summed centers,
			// go to the last center. This makes values add up to the convenio and percentages add
			// up to 100. For example, three centers of 33.3333% leave 0.0001% for the last one.
			double sobra = FinanceiroUtil.subtrai(itemConvenio.getValor(), total, 2);
			double sobraPerc = FinanceiroUtil.subtrai(100d, totalPerc, 4);
			if (itemConvenio.getCentrosCusto() != null && itemConvenio.getCentrosCusto().size() > 0) {
				ICentroCusto centro = itemConvenio.getCentrosCusto().get(itemConvenio.getCentrosCusto().size() - 1);
				centro.setValor(FinanceiroUtil.soma(centro.valor(), sobra, 2));
				centro.setPercentual(FinanceiroUtil.soma(centro.percentual(), sobraPerc, 4));
			}

		}

	}

	/**
	 * Metodo para criar o centro de custo para os convenio, de acordo com os itens que aplica o convenio.
	 * Cada item que aplica pro convenio, replica o rateio do centro de custo pro item, e depois replica
	 * pro convenio.
	 */
	private void criarTransacaoCentroCustoConvenios(ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoItem> itens){
		if(Validate.isEmpty(itensConvenio)){
			return;
		}
		for(int i=0;i<itens.size();i++){
			ITransacaoItem item = itens.get(i);
			System.out.println("3. \tItem = " + item.descricao());
			if(item.aplicaConvenio() != null && item.aplicaConvenio().intValue() == 1 && !itensConvenio.contains(item)){

				for(TransacaoItem itemConvenio: itensConvenio){
					if(item.getCentrosCusto() != null && item.getCentrosCusto().size() > 0){
						// This is the older split. It appends one rateio per center of every
						// applying item, proportional to the convenio value, and the last center
						// absorbs rounding.
						double total = 0D;
						for(ICentroCusto ic: item.getCentrosCusto()){
							RateioCentroCusto rcc = new RateioCentroCusto();
							rcc.setIdCentroCusto(ic.idCentroCusto());
							double valor = FinanceiroUtil.multiplica(itemConvenio.getValor(), ic.percentual(), 8);
							valor = FinanceiroUtil.divide(valor, 100D, 8);
							rcc.setValor(valor);
							rcc.setPercentual(ic.percentual());
							total = FinanceiroUtil.soma(total, valor, 2);
							if(itemConvenio.getCentrosCusto() == null){
								itemConvenio.setCentrosCusto(new ArrayList<>());
							}
							itemConvenio.getCentrosCusto().add(rcc);
						}
						double sobra = FinanceiroUtil.subtrai(itemConvenio.getValor(), total, 2);
						if(itemConvenio.getCentrosCusto() != null && itemConvenio.getCentrosCusto().size() > 0){
							ICentroCusto centro = itemConvenio.getCentrosCusto().get(itemConvenio.getCentrosCusto().size() -1 );
							centro.setValor(FinanceiroUtil.soma(centro.valor(), sobra, 2));
						}
					}
					double totalCentro = 0D;
					for(ICentroCusto rcc: itemConvenio.getCentrosCusto()){
						totalCentro = FinanceiroUtil.soma(totalCentro, rcc.valor(), 8);
					}
					System.out.println("6. \t\tCentros de Custo= " + itemConvenio.getCentrosCusto().size());
					System.out.println("7. \t\tValor do Item Convenio = " + itemConvenio.getValor() + " - Valor Centro = " + totalCentro);

				}
			}
		}
	}

	/**
	 * Ajusta o valor dos convênios do tipo Valor quando o valor da transação fica negativo:
	 * o valor da transação é dividido entre os convênios do tipo Valor e, se ficar alguma
	 * diferença, ela é aplicada no último item de convênio.
	 */
	private ArrayList<TransacaoItem> ajustaValorItensConveniosBaseadosNoValor(ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoItem> itens, Double valorTransacao) {
		ArrayList<TransacaoItem> itensConvenioValor = (ArrayList<TransacaoItem>)itensConvenio.stream()
				.filter(item -> "VALOR".equals(item.getTipoConvenio()))
				.collect(Collectors.toList());

		if(Validate.isEmpty(itensConvenioValor)) {
			return itensConvenio;
		}
		// valorTransacao is negative here, so this is an equal share of the deficit. For example,
		// -30 over 3 VALOR convenios gives a positive 10 to add to each negative convenio.
		Double valorDivisao = FinanceiroUtil.divide(valorTransacao, itensConvenioValor.size(), 4);
		Double valorSubtrairPorItem  = FinanceiroUtil.multiplica(valorDivisao, -1D, 4);
		// Usado para acumular o valor positivo que não foi aplicando no item
		double valorAcumulado = 0D;

		// Sorting in descending order puts the convenios closest to zero first. A share they
		// cannot absorb is carried on to larger convenios.
		itensConvenioValor = ordenaItensConvenioByValor(itensConvenioValor);
		for (TransacaoItem itemValor : itensConvenioValor) {
			System.out.println(itemValor.getDescricao());
			System.out.println(itemValor.getValor());
			// Verifica se é permitido subtrair o item ou não, pois não podemos deixar o item no negativo.
			if (FinanceiroUtil.soma(valorSubtrairPorItem, valorAcumulado, 4) > FinanceiroUtil.multiplica(itemValor.getValor(), -1D,4)) {
				valorAcumulado = FinanceiroUtil.soma(valorAcumulado, valorSubtrairPorItem, 4);
				continue;
			}
			double valorSubtrair = FinanceiroUtil.soma(valorSubtrairPorItem, valorAcumulado, 4);
			double valorAnt = itemValor.getValor();
			double valorSoma = FinanceiroUtil.soma(itemValor.getValor(), valorSubtrair, 4);
			itemValor.setValor(FinanceiroUtil.format2Casas(valorSoma));
			System.out.println(valorSubtrair + " + " + valorAnt + " = " + itemValor.getValor());
			System.out.println("Novo valor " + itemValor.getDescricao());
			System.out.println("Novo valor " + itemValor.getValor());
			// The carry is consumed once it has been applied to a convenio.
			valorAcumulado = 0D;
		}

		// Pode sobrar diferença entre os itens e os convênios, nesse caso, precisamos enxugar o excedente no último item que for Valor.
		double valorItensServicos = itens.stream()
				.filter(servico -> servico.getIdConvenio() == null)
				.mapToDouble(TransacaoItem::getValor)
				.sum();

		double valorItensConvenios = itensConvenio.stream()
				.mapToDouble(TransacaoItem::getValor)
				.sum();

		double diferenca = 0D;
		// Both branches yield the same rounded sum of services plus convenios, and 0 when they net
		// to exactly zero.
		if (valorItensServicos + valorItensConvenios > 0D) {
			diferenca = FinanceiroUtil.soma(valorItensServicos, valorItensConvenios, 2);
		} else if (valorItensServicos + valorItensConvenios < 0D){
			diferenca = FinanceiroUtil.soma(valorItensConvenios, valorItensServicos, 2);
		}

		// The last VALOR convenio, which has the largest magnitude after sorting, absorbs that
		// sum. For example, services 100 and convenios -100.02 give -0.02, so that convenio rises
		// by 0.02.
		TransacaoItem ultimoItem = itensConvenioValor.get(itensConvenioValor.size() - 1);
		ultimoItem.setValor(FinanceiroUtil.subtrai(ultimoItem.getValor(), diferenca, 2));
		return itensConvenio;
	}

	/**
	 * Retorna o número de itens que aplicam convênio
	 */
	private int getNrItensAplicaConvenios(ArrayList<TransacaoItem> itens) {
		int count = 0;
		for (ITransacaoItem item : itens) {
			if (item.aplicaConvenio() != null && item.aplicaConvenio().intValue() == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Valida e ordena os itens de convenio pela ordem do convenio
	 *
	 * @throws GenericException se um item de convenio não possuir a ordem do convenio
	 */
	private ArrayList<TransacaoItem> ordenarItensConvenio(ArrayList<TransacaoItem> itensConvenio) throws GenericException {
		for (TransacaoItem ti : itensConvenio) {
			if ((ti.getIdConvenio() != null) && (ti.getOrdemConvenio() == null)) {
				throw new GenericException("O item '" + ti.getDescricao() + "' referente ao convênio não possui a ordem do convênio.");
			}
		}

		// This sorts in place by ascending ordem. Items without an ordem are not moved by any
		// swap, and items with equal ordem may change their relative order.
		for (int i = 0; i < itensConvenio.size(); i++) {
			for (int j = i + 1; j < itensConvenio.size(); j++) {
				if ((itensConvenio.get(i).getOrdemConvenio() != null) && (itensConvenio.get(j).getOrdemConvenio() != null) && (itensConvenio.get(i).getOrdemConvenio().intValue() > itensConvenio.get(j).getOrdemConvenio().intValue())) {
					TransacaoItem ti = itensConvenio.get(i);
					itensConvenio.set(i, itensConvenio.get(j));
					itensConvenio.set(j, ti);
				}
			}
		}

		return itensConvenio;
	}

	/**
	 * Ordena a lista de itens pelo seu valor, do maior para o menor.
	 */
	public static ArrayList<TransacaoItem> ordenaItensConvenioByValor(ArrayList<TransacaoItem> itensOrdenar) {
		//Ordena a lista
		Comparator<TransacaoItem> comparator = new Comparator<TransacaoItem>() {
			@Override
			public int compare(TransacaoItem item1, TransacaoItem item2) {
				Double v1 = item1.getValor();
				Double v2 = item2.getValor();
				// Values are unboxed, so every item must have a non-null valor.
				if (v1 < v2) {
					return 1;
				} else if (v1 > v2) {
					return -1;
				} else {
					return 0;
				}
			}
		};

		// Sorts the given list in place and returns that same list.
		Collections.sort(itensOrdenar, comparator);
		return itensOrdenar;
	}

	/**
	 * Ajusta os valores dos encargos conforme o valor original
	 *
	 * @param encargos
	 * @param valorOriginalTransacao
	 */
	private ArrayList<TransacaoEncargo> calculaValorTransacaoEncargos(ArrayList<TransacaoEncargo> encargos, Double valorOriginalTransacao) {
		for (TransacaoEncargo te : encargos) {
			double valor = 0D;

			// A PERCENTUAL encargo is rate times original divided by 100, rounded half-even to 4
			// decimals. For example, 2% of 150 gives 3.0000. Other types leave 0.
			if ("PERCENTUAL".equals(te.get_tipoCalculoEncargo())) {
				valor = FinanceiroUtil.multiplica(te.get_valorEncargo(), valorOriginalTransacao, 4);
				BigDecimal v1 = new BigDecimal(valor);
				BigDecimal v2 = new BigDecimal(100);
				valor = v1.divide(v2, 4, BigDecimal.ROUND_HALF_EVEN).doubleValue();
			} else if ("VALOR".equals(te.get_tipoCalculoEncargo())) {
				valor = te.get_valorEncargo();
			}

			te.setValor(valor);
		}

		return encargos;
	}

	private void removeDescontoPercentualDuplicados(ArrayList<TransacaoDesconto> descontos) {
		ArrayList<TransacaoDesconto> retorno = new ArrayList<>();

		Map<Integer, TransacaoDesconto> hmPerc = new WeakHashMap<>();

		// Percentual discounts are keyed by idDesconto, so a later one with the same id replaces
		// the earlier. Non-percentual discounts are kept only when not rateado.
		for (TransacaoDesconto td : descontos) {
			if (Desconto.PERCENTUAL.equals(td.get_tipoCalculoDesconto())) {
				hmPerc.put(td.getIdDesconto(), td);
			} else if (td.getFlagRateado() == null || (td.getFlagRateado().intValue() == 0)) {
				retorno.add(td);
			}
		}

		retorno.addAll(hmPerc.values());

		// The caller's list is replaced in place: non-percentual discounts first, then percentual
		// ones.
		descontos.clear();
		descontos.addAll(retorno);
	}

	/**
	 * Ajusta os valores dos descontos conforme o valor original
	 *
	 * @param descontos
	 * @param valorOriginalTransacao
	 */
	private ArrayList<TransacaoDesconto> calculaValorTransacaoDescontos4(ArrayList<TransacaoDesconto> descontos, Double valorOriginalTransacao, Double valorTransacao, ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoDesconto> tDescontos) {
		removeDescontoPercentualDuplicados(descontos);

		ArrayList<TransacaoDesconto> rems = new ArrayList<>();

		for (TransacaoDesconto td : descontos) {
			double valor = 0D;

			double valorCalculo = 0D;
			if (Desconto.VALOR_ORIGINAL.equals(td.get_descontoSobDesconto())) {
				valorCalculo = valorOriginalTransacao;
			} else if (Desconto.VALOR_ORIGINAL_SEM_CONVENIO.equals(td.get_descontoSobDesconto())) {
				// valor original somado aos convenios que não perdem após o vencimento e não deduzem do valor original
				double valorConveniosNaoPerde = 0D;
				for (TransacaoItem conv : itensConvenio) {
					if (conv.get_perdeAposVencimento() != null && conv.get_perdeAposVencimento().intValue() == 0 && (conv.get_deduzirValorOriginal() == null || conv.get_deduzirValorOriginal().intValue() != 1)) {// se não perder
						valorConveniosNaoPerde = FinanceiroUtil.soma(conv.getValor(), valorConveniosNaoPerde, 2); // soma valor dos convenios
					}
				}
				// Convenio values are negative, so this lowers the original value. For example, an
				// original of 200 with -30 in convenios kept after due date gives 170.
				double valor1 = FinanceiroUtil.multiplica(valorConveniosNaoPerde, -1.0D, 2);
				valorCalculo = FinanceiroUtil.subtrai(valorOriginalTransacao, valor1, 2);
			} else {
				valorCalculo = valorTransacao;
			}

			// Subtrai os descontos de ordem anterior com a mesma data limite
			for (TransacaoDesconto tdes : tDescontos) {
				// Discounts of a lower ordem with the same limit date are taken off the base
				// first. Their computed valor is used when present, otherwise their nominal value.
				// For example, 170 minus an earlier 10 gives 160, and 5% of that is 8.
				if (DateUtil.compareOnlyDates(tdes.getDataLimiteDesconto(), td.getDataLimiteDesconto()) == 0) {
					if (tdes.get_ordem() != null && td.get_ordem() != null) {
						if (tdes.get_ordem().intValue() < td.get_ordem().intValue()) {
							valorCalculo = FinanceiroUtil.subtrai(valorCalculo, ((tdes.getValor() != null) ? tdes.getValor() : tdes.get_valorDesconto()), 2);
						}
					}
				}
			}

			if (Desconto.PERCENTUAL.equals(td.get_tipoCalculoDesconto())) {
				valor = FinanceiroUtil.multiplica(td.get_valorDesconto(), valorCalculo, 4);
				valor = FinanceiroUtil.divide(valor, 100D, 4);
			} else if (Desconto.VALOR.equals(td.get_tipoCalculoDesconto())) {
				if (td.getValor() != null) {
					valor = td.getValor();
				} else {
					valor = td.get_valorDesconto();
				}
				// VALOR discounts larger than the transaction are collected here and removed after
				// the loop, since removing from the list while iterating it would throw.
				if (valor > valorTransacao) {
					rems.add(td);
				}
			}

			td.setValor(valor);
		}

		descontos.removeAll(rems);

		return descontos;
	}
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
			ObjectManagerServerCache.getInstance().newInstance(MovimentacaoManager.class).processarDadosTransacaoAutomatico(transacao.getIdTransacao(), trx, usuario);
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
			ObjectManagerServerCache.getInstance().newInstance(MovimentacaoManager.class).processarDadosTransacaoAutomatico(transacao.getIdTransacao(), trx, usuario);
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
		cf = this.findByCache(cf, usuario);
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
	@Override
	public Transacao cancelarTransacao(Transacao transacao, String motivoObs, boolean isCancelado, Usuario usuario, Transaction trx) throws RemoteException,GenericException
	{
		if (transacao == null || transacao.getIdTransacao() == null)
			throw new GenericException("Nenhuma transação informada para ser cancelada");

		boolean closeConnection = false;
		if (trx == null)
		{
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try
		{
			trx.startTransaction();

			String query = "";
			query = 
					"select "
					+"		ch.id_cheque " 
					+" from " 
					+"		tb_transacao t " 
					+"		join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' " 
					+"		join tb_cheque ch on ch.id_cheque = tr.id_cheque " 
					+"	where " 
					+"		t.id_transacao = '"+transacao.getIdTransacao()+"'" 
					+"     and ch.situacao not in ('CANCELADO','ESTORNADO') ";

			Integer recebComCheques = countNumberRowsQuery(query, usuario, trx);

			if (recebComCheques > 0)
			{
				throw new GenericException("Não é possivel cancelar esta transação pois ela possui Pagamentos com Cheque.");
			}

				ConfiguracaoFinanceiro conf = new ConfiguracaoFinanceiro();
				conf.setId_org(transacao.getId_org());
				conf = findByCache(conf, usuario);
				boolean isValidarNfseAutorizada = !Validate.eq(conf.getNaoValidarNfseCancelamentoTransacao(), 1);
				
				if (isValidarNfseAutorizada)
				{
					//NFS-e
					query = 
							"select " 
							+"	nf.id_nota_fiscal" 
							+" from" 
							+" 	tb_nota_fiscal_transacao nft" 
							+" 		join tb_nota_fiscal nf on nf.id_nota_fiscal = nft.id_nota_fiscal" 
							+" where 	nf.nfse_status='AUTORIZADA'"
							+" 	and 	nft.id_transacao = '"+transacao.getIdTransacao()+"' ";
		
					Integer qtdeNfseAutorizada = countNumberRowsQuery(query, usuario, trx);
		
					if (qtdeNfseAutorizada > 0)
						throw new GenericException("Não é possivel cancelar esta transação porque a mesma possui uma NFS-e autorizada.");
	
					//NF-e
					query = 
							"select " 
							+"	nfc.id_nota_fiscal_consumidor" 
							+" from" 
							+" 	tb_nota_fiscal_consumidor nfc"
							+" where 	nfc.nfe_status='AUTORIZADA'"
							+" 	and 	nfc.id_transacao = '"+transacao.getIdTransacao()+"' ";
		
					Integer qtdeNfeAutorizada = countNumberRowsQuery(query, usuario, trx);
		
					if (qtdeNfeAutorizada > 0)
						throw new GenericException("Não é possivel cancelar esta transação porque a mesma possui uma NF-e autorizada.");
				}

			ArrayList<PagamentoCartaoTransacao> pagamentosCartao = new CartaoCreditoManagerImpl().findPagamentosAtivosTransacao(transacao, usuario, trx);
			if (!pagamentosCartao.isEmpty())
			{
				throw new GenericException("Não é possivel cancelar esta transação pois ela possui Pagamentos no Cartão de Crédito.");
			}

			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			ArrayList<Boleto> abertosPorTransacao = bm.findBoletosAbertosPorTransacao(transacao, trx, usuario);
			bm.cancelarBoletos(abertosPorTransacao, trx, usuario);
			
			transacao.setDataCancelamento(DateUtil.getSQLDate());
			transacao.setStatus(Transacao.CANCELADO);
			transacao.setMotivoCancelamento(motivoObs);
			transacao.setDadosBasicos(usuario, false);
			
			if (usuario != null) 
			{
				transacao.setIdUsuarioCancelamento(usuario.getIdUsuario());
			}
			
			if (Transacao.ABERTO.equals(transacao.getSituacao()))
			{
				ContratoProrrogacaoHistorico hist = new ContratoProrrogacaoHistorico();
				hist.setStatus(ContratoProrrogacaoHistorico.PENDENTE);
				hist.setIdPrimeiraTransacao(transacao.getIdTransacao());
				hist = super.findByPrimaryKey(hist, trx,usuario," hist.id_primeira_transacao is not null ");
				if (hist!=null && hist.getIdContratoProrrogacaoHistorico()!=null) 
				{
					hist.setDadosBasicos(usuario, false);
					hist.setStatus(ContratoProrrogacaoHistorico.CANCELADO);
					
					trx.update(hist,usuario);
				}
			}

			if (Transacao.PAGO.equals(transacao.getSituacao())
					|| TransacaoBaixa.CANCELAMENTO.equals(transacao.getSituacao())
					|| TransacaoBaixa.BAIXADA.equals(transacao.getSituacao())
					|| TransacaoBaixa.ACORDO.equals(transacao.getSituacao()))
			{
				transacao.setSituacao(Transacao.ABERTO);
			}
			trx.update(transacao, usuario);

			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdTransacao(transacao.getIdTransacao());
			tr.setStatus("ATIVO");
			ArrayList<TransacaoRecebimento> recebimentos = findByOthersFields(tr, trx, usuario);
			for (TransacaoRecebimento rec : recebimentos)
			{
				cancelarRecebimento(rec, motivoObs, null, usuario, trx, isValidarNfseAutorizada);
			}
			
			TransacaoBaixa tb = new TransacaoBaixa();
			tb.setIdTransacao(transacao.getIdTransacao());
			ArrayList<TransacaoBaixa> baixas = findByOthersFields(tb, trx, usuario);
			
			TransacaoBaixaManager tbm = new TransacaoBaixaManagerImpl();
			tbm.cancelarBaixaTransacao(baixas, trx, motivoObs, usuario);
			
			if (closeConnection)
				trx.commitTransaction();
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
				if (closeConnection)
					trx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return transacao;
	}

	@Override
	public Transacao ativarTransacao(Transacao transacao, Usuario usuario)
			throws RemoteException, GenericException
	{
		if (transacao != null && transacao.getIdTransacao() != null && usuario != null && usuario.getIdUsuario() != null)
		{
			Transaction trx = DataModulo.newTransaction();
			try
			{
				trx.startTransaction();

				transacao = findByOnlyPrimaryKey(transacao, trx, usuario);
				if (Transacao.ATIVO.equals(transacao.getStatus()))
					throw new GenericException("Essa transação já esta ativa");

				transacao.setSituacao(Transacao.ABERTO);
				transacao.setStatus(Transacao.ATIVO);
				trx.update(transacao, usuario);

				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdTransacao(transacao.getIdTransacao());
				tr.setStatus("INATIVO");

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
		else 
			throw new GenericException("Parametros obrigatórios não informados");
		return transacao;
	}
	
	@Override
	public Transacao acordoTransacao(Transacao transacao, String motivoObs, boolean isCancelado, Integer idAcordoFinanceiro, Usuario usuario)
			throws RemoteException, GenericException
	{
		if (transacao != null && transacao.getIdTransacao() != null)
		{
			Transaction trx = DataModulo.newTransaction();
			try
			{
				trx.startTransaction();

				transacao.setStatus(Transacao.ACORDO);
				transacao.setMotivo(motivoObs);
				transacao.setIdAcordoFinanceiroCancelamento(idAcordoFinanceiro);
				transacao.setDadosBasicos(usuario, false);
				trx.update(transacao, usuario);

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
		else 
			throw new GenericException("Nenhuma transação informada para o método");
		return transacao;
	}

	/**
	* Busca as transações de acordo com o pagador
	* @param origem origem da transação
	 */
	@Override
	public ArrayList<Transacao> buscarTransacoes(Perfil pagador, String origem, boolean somenteEmAberto, boolean ocultarReponsavel, boolean somenteVencidas, String operacao, Usuario usuario) throws GenericException,RemoteException
	{
		String where = "";
		if (pagador != null && pagador.getIdPerfil() != null)
		{
			where = " (t.id_pagador = " + pagador.getIdPerfil() + " or t.id_responsavel = " + pagador.getIdPerfil() + ") and t.status = 'ATIVO' ";
		}
		else
		{
			return new ArrayList<Transacao>();
		}

		// aspas simples duplicadas para nao quebrar o literal SQL
		if (origem != null && !"".equals(origem)){
			where += " and t.origem = '"+origem.replace("'", "''")+"' ";
		}

		if (somenteEmAberto)
		{
			where += " and t.situacao IN ('" + Transacao.ABERTO + "', '" + Transacao.PARCIAL + "') ";
		}

		if (somenteVencidas)
		{
			where += " and date(t.data_vencimento) < current_date ";
		}

		if (ocultarReponsavel)
		{
			where += " and t.id_responsavel is null ";
		}

		if(!Validate.isNullOrEmpty(operacao))
		{
			where += " and t.operacao = '"+operacao.replace("'", "''")+"' ";
		}
		
		String sql = Select.getSelect(new Transacao());
		String query = sql + " and " + where + " group by t.id_transacao order by t.data_vencimento ";

		return QueryFactory.getInstance().newInstance(Transacao.class).select(query);
	}
	
	@Override
	public ArrayList<Transacao> buscarTransacoes(Integer idPagador, Integer idEmpresaCobranca, Usuario usuario) throws GenericException,RemoteException
	{
		if(idPagador == null)
		{
			return new ArrayList<Transacao>();
		}
		if (idEmpresaCobranca == null)
		{
			return new ArrayList<Transacao>();
		}

		String where = " (t.id_pagador = " + idPagador + " or t.id_responsavel = " + idPagador + ") and t.status = 'ATIVO' ";

		where += " and t.situacao IN ('" + Transacao.ABERTO + "', '" + Transacao.PARCIAL + "') ";
		where += " and date(t.data_vencimento) < current_date ";
		where += " and t.operacao = '" + Transacao.RECEITA + "' ";
		where += " and ec.id_empresa_cobranca = '" + idEmpresaCobranca + "' ";

		String sql = Select.getSelect(new Transacao());
		String query = sql + " and " + where + " group by t.id_transacao order by t.data_vencimento ";

		return QueryFactory.getInstance().newInstance(Transacao.class).select(query);
	}
	
	@Override
	@SuppressWarnings({"unchecked","rawtypes"})
	public ArrayList gerarTransacoesAcordoFinanceiro(Perfil pagador, Integer idAcordoFinanceiro, ArrayList<AcordoFinanceiroItem> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos,
			ArrayList<IConvenioTransacao> convenios, Transacao transacaoAcordada, String operacao, boolean isAcessoriaCobranca, Usuario usuario) throws GenericException,RemoteException
	{
		if (pagador.getIdPerfil() == null || idAcordoFinanceiro == null)
		{
			return new ArrayList<Transacao>();
		}
		ArrayList<ITransacaoItem> itensTransacao = new ArrayList<ITransacaoItem>();
		ArrayList<FormaPagamento> datas = new ArrayList<FormaPagamento>();
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		
		TransacaoItem tiAcordada = new TransacaoItem();
		tiAcordada.setIdTransacao(transacaoAcordada.getIdTransacao());
		ArrayList<TransacaoItem> itensAcordados = findByOthersFields(tiAcordada, usuario);
		tiAcordada = null;
		
		ArrayList<ICentroCusto> centrosCusto = null;
		if(itensAcordados.size() > 0)
		{
			tiAcordada = itensAcordados.get(0);
			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
			tcc.setIdTransacaoItem(tiAcordada.getIdTransacaoItem());
			
			centrosCusto = findByOthersFields(tcc, usuario);
		}

		for(AcordoFinanceiroItem ia : parcelas)
		{
			itensTransacao.clear();
			datas.clear();
			
			//gero a data fixa de vencimento
			FormaPagamento forma = new FormaPagamento();
			forma.setDataFixa(ia.getDataVencimento());
			datas.add(forma);
			
			//gero o item das transacoes
			TransacaoItem item = new TransacaoItem();
			item.setDescricao("Acordo Financeiro");
			item.setValor(ia.getValor());
			item.setIdReferencia(pagador.getIdPerfil());
			if(tiAcordada != null && tiAcordada.getIdPlanoConta() !=null)
				item.setIdPlanoConta(tiAcordada.getIdPlanoConta());
			item.setCentrosCusto(centrosCusto);
			item.setTipo("ACORDO");
			item.setIdReferencia(idAcordoFinanceiro);
			if(tiAcordada != null)
				item.setIdProjeto(tiAcordada.getIdProjeto());
			itensTransacao.add(item);
		}
		
		for (Transacao transacao : transacoes)
		{
			transacao.setIdAcordoFinanceiro(idAcordoFinanceiro);
			transacao.setOrigem(Transacao.ACORDO);
			
			if(isAcessoriaCobranca)
			{
				transacao.setIsAssessoriaCobranca(1);
			}
		}
		
		salvarTransacoes3(transacoes, encargos, descontos, usuario);
		return transacoes;
	}

	@Override
	public void cancelarRecebimento(TransacaoRecebimento tr, String motivo, Timestamp dataCancelamento, Usuario usuario, Transaction trx, boolean isValidarNfse) throws GenericException, RemoteException {

		// Without a caller transaction this method owns one: it commits and closes it. With a
		// caller transaction it only writes, and the caller commits.
		boolean closeConnection = false;

		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			// Valida recebimento senior 

			try {
				trx.startTransaction();
				// Events stay off while the receipt is validated and inactivated. They are turned
				// back on only for the Transacao update at 160.
				trx.setExecutarEvents(false);
				String query = "select trs.id_transacao_recebimento from tb_transacao_recebimento_senior trs where trs.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

				// Any row for this receipt in the Senior table blocks cancellation, whatever its
				// contents.
				Integer qtdeRecebimentosSenior = countNumberRowsQuery(query, usuario, trx);
				if (qtdeRecebimentosSenior > 0) {
					throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo foi lançado no Senior.");
				}

				// Holding this permission turns off both the NFS-e and the NF-e checks. The group
				// is reloaded from the database when the passed user lacks it.
				if (usuario != null && usuario.getIdUsuario() != null) {
					if (usuario.getIdGrupoUsuario() == null) {
						usuario = findByPrimaryKey(usuario, null);
					}

					if (usuario.getIdGrupoUsuario() != null) {
						String permissao = "modulo.nfse.nao.validar.nota.autorizada.cancelar.recebimento";
						Permissao isPossuiPermissao = ObjectManagerServerCache.getInstance().getInstance(PermissaoManager.class)
								.findPermissao(permissao, usuario.getIdGrupoUsuario(), usuario);

						if (isPossuiPermissao != null) {
							isValidarNfse = false;
						}
					}

				}

				if (isValidarNfse) {
					// Valida NFS-e
					query = "select "
							+ "\tnf.id_nota_fiscal "
							+ "from "
							+ "\ttb_nota_fiscal_transacao nft "
							+ "\t\tjoin tb_nota_fiscal nf on nf.id_nota_fiscal = nft.id_nota_fiscal "
							+ "\t\tjoin tb_transacao_recebimento tr on tr.id_transacao = nft.id_transacao "
							+ "where "
							+ "\tnf.nfse_status='AUTORIZADA' "
							+ "\tand "
							+ "\ttr.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

					Integer qtdeNfseAutorizada = countNumberRowsQuery(query, usuario, trx);
					if (qtdeNfseAutorizada > 0) {
						throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo possui uma NFS-e autorizada.");
					}

					// Valida NF-e
					query = "select "
							+ "\tnfc.id_nota_fiscal_consumidor "
							+ "from "
							+ "\ttb_nota_fiscal_consumidor nfc "
							+ "\t\tJOIN tb_transacao_recebimento tr ON tr.id_transacao = nfc.id_transacao "
							+ " where "
							+ "\tnfc.nfe_status='AUTORIZADA' "
							+ "\tand "
							+ "\ttr.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

					Integer qtdeNfeAutorizada = countNumberRowsQuery(query, usuario, trx);
					if (qtdeNfeAutorizada > 0) {
						throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo possui uma NF-e autorizada.");
					}
				}

				// Valida se possui parcelas de cartão concilidas
				query = "select "
						+ "\trcp.id_recebimento_cartao_parcela "
						+ "from "
						+ "\ttb_recebimento_cartao_parcela rcp "
						+ "\tjoin tb_transacao_recebimento tr on tr.id_recebimento_cartao = rcp.id_recebimento_cartao "
						+ "where "
						+ "\trcp.id_cartao_conciliacao is not null "
						+ "\tand tr.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

				// A receipt whose card installments are reconciled cannot be cancelled until the
				// reconciliation is cancelled.
				Integer parcelasCartaoConciliadas = countNumberRowsQuery(query, usuario, trx);
				if (parcelasCartaoConciliadas > 0) {
					throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo possui uma ou mais parcelas do cartão conciliadas.\n"
							+ "Para cancelar este recebimento é necessário primeiro cancelar a conciliação.");
				}

				// Valida se possui pagamento por cartão confirmado
				query = "select "
						+ "\tpcr.id_pagamento_cartao_recebimento "
						+ "from "
						+ "\ttb_pagamento_cartao_recebimento pcr "
						+ "\tjoin tb_pagamento_cartao pc on pc.id_pagamento_cartao = pcr.id_pagamento_cartao "
						+ "where "
						+ "\tpc.status = 'CONFIRMADO' "
						+ "\tand pcr.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

				Integer parcelasCartaoCredito = countNumberRowsQuery(query, usuario, trx);
				if (parcelasCartaoCredito > 0) {
					throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo possui recebimento por cartão de crédito vinculado..\n"
							+ "Para cancelar este recebimento é necessário primeiro alterar o status do pagamento cartão..");
				}

				// The cancellation date is set to now and replaced by dataCancelamento when one is
				// given.
				tr.setStatus("INATIVO");
				tr.setIdUsuarioCancelamento(usuario.getIdUsuario());
				tr.setMotivo(motivo);
				tr.setDataCancelamento(DateUtil.getTimestamp());
				if (dataCancelamento != null) {
					tr.setDataCancelamento(dataCancelamento);
				}
				tr.setDadosBasicos(usuario, false);
				trx.update(tr, usuario);

				// Muda a situacao da transacao
				Transacao t = new Transacao();
				t.setIdTransacao(tr.getIdTransacao());
				t.setStatus(Transacao.ATIVO);
				// If no Transacao is found, the situation recalculation and the boleto revert are
				// skipped. The cash movement is still cancelled at 189.
				t = findByPrimaryKey(t, trx, usuario);
				if (t != null) {
					// The situation is recalculated after the receipt is saved as INATIVO, so this
					// receipt no longer counts toward it.
					t = calculaSituacaoTransacao(t, trx, usuario);
					trx.setExecutarEvents(true);
					trx.update(t, usuario);

					// verifica se existe boletos que foram gerados para esta receita
					if (tr.getIdBoletoRecebimento() != null) {
						BoletoTransacao tb = new BoletoTransacao();
						tb.setIdBoleto(tr.getIdBoletoRecebimento());
						tb.setIdTransacao(tr.getIdTransacao());
						tb.set_statusBoleto(Boleto.RECEBIDO);
						ArrayList<BoletoTransacao> boletos = super.findByOthersFields(tb, trx, usuario, null,
								null, 1);

						// Each boleto link, and its boleto, goes back from RECEBIDO to ABERTO.
						for (BoletoTransacao aux : boletos) {
							aux.setStatus("ABERTO");
							aux.setDadosBasicos(usuario, false);
							trx.update(aux, usuario);

							Boleto bol = new Boleto();
							bol.setIdBoleto(aux.getIdBoleto());
							bol = super.findByOnlyPrimaryKey(bol, trx, usuario);
							bol.setStatus(Boleto.ABERTO);
							bol.setDadosBasicos(usuario, false);
							trx.update(bol, usuario);
						}
					}
				}

				// Cancela o movimento de caixa
				CaixaManagerImpl cc = (CaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);
				cc.cancelMovimentoCaixaForPagamento(tr, trx, usuario);

				// Faz a devolucao dos cheques
				if (t != null && t.getIdTransacao() != null && Transacao.ABERTO.equals(t.getSituacao())) {
					TransacaoItem ti = new TransacaoItem(t.getIdTransacao());
					ti.setTipo(Transacao.CHEQUE);
					ArrayList<TransacaoItem> itensTransacao = (ArrayList<TransacaoItem>) super.findByOthersFields(ti, trx, usuario);
					for (TransacaoItem item : itensTransacao) {
						if (item.getIdReferencia() != null) {
							Cheque ch = new Cheque();
							ch.setIdCheque(item.getIdReferencia());
							ch = super.findByOnlyPrimaryKey(ch, trx, usuario);
							if (Cheque.RESGATADO.equals(ch.getSituacao())) {
								ch.setSituacao(Cheque.DEVOLVIDO);
								trx.update(ch, usuario);
							}
						}
					}
				}

				// When the caller owns the transaction, nothing is committed here.
				if (closeConnection) {
					trx.commitTransaction();
				}

			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				// Only a transaction opened here is closed.
				if (closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

	}

	

	/**
	 * Faz o ajuste financeiro do pagador.
	 * verifica todas as transacoes a receber do pagador e caso o pagador tenha 
	 * saldo credor, este saldo eh usado para abater as transacoes a receber. 
	 */
	public void ajustarFinanceiroPagador (Perfil pagador, Usuario usuario, Transaction trx) throws GenericException, RemoteException{

		if (pagador != null){
			Transacao ts = new Transacao();
			ts.setIdPagador(pagador.getIdPerfil());
			ts.setStatus(Transacao.ATIVO);
			// Ordered by due date, so the credit pays off the earliest charges first.
			ArrayList<Transacao> transacoes = findByOthersFields(ts, usuario, "", " t.data_vencimento ", null);
			ArrayList<Transacao> transacoesAjuste = new ArrayList<>();
			Transacao transacaoReembolso = null;
			TransacaoItem itemConvenio = null;
			double valorPago = 0d;
			double valorAjuste = 0d;

			for (Transacao transacao : transacoes) {
				// Ignora as transacoes ja pagas
				if (!Transacao.PAGO.equals(transacao.getSituacao())){
					// Zera o valor da transacao se o valor for negativo
					if (transacao.getValor() < 0d && !Transacao.REEMBOLSO.equals(transacao.getOrigem())){
						double valorAjusteTransacao = FinanceiroUtil.soma(valorAjuste, transacao.getValorOriginal(), 2);

						TransacaoItem ti = new TransacaoItem();
						ti.setValor(valorAjusteTransacao * -1);
						ti.setIdTransacao(transacao.getIdTransacao());
						ti.setDescricao("Ajuste Financeiro");
						ti.setTipo("AJUSTE_FINANCEIRO");
						ti.setCalculoInicial(1);
						ArrayList<ITransacaoItem> itens = new ArrayList<>();
						itens.add(ti);
						adicionarItensTransacao(transacao, itens, usuario, trx);
						valorAjuste =  FinanceiroUtil.soma(valorAjuste, valorAjusteTransacao, 2);
					}
					// Adiciona a transacao no array para aplicar o saldo caso exista saldo de meio-ambiente
					else if (transacao.getValor() > 0d){
						// eh recebimento / cobranca
						transacoesAjuste.add(transacao);
					}
				}

				// guarda a trasacao para caso exista valor para reembolso
				if (Transacao.REEMBOLSO.equals(transacao.getOrigem())){
					transacaoReembolso = transacao;
				}

				// busca o valor que foi pago  para identifcar o valor pago de meio-ambiente
				if (transacao.getValorPago() != null && transacao.getValorPago() > 0d){

					valorPago = FinanceiroUtil.soma(valorPago, transacao.getValorPago(), 2);

				}
			}

			// valorAjuste is flipped to a positive credit.
			valorAjuste = valorAjuste * -1 ;
			// Caso exista valores de ajuste, abate nos valores dos boletos que estao abertos
			if (transacoesAjuste.size() > 0 && valorAjuste > 0d){
				// Faz o ajuste financeiro do pagdor nas parcelas a receber
				for (Transacao transacao : transacoesAjuste){
					// This equals valorOriginal rounded to 2 places. Example: original 100, valor
					// 80 gives 20 + 80 = 100.
					double valorTransacao = FinanceiroUtil.soma( FinanceiroUtil.subtrai(transacao.getValorOriginal(), transacao.getValor(), 2), transacao.getValor(), 2);
					// verifica se a transacao da para abater a divida
					if (valorTransacao > 0d && valorAjuste > 0d){
						double valorAjusteTransacao = 0d;
						// Each charge takes min(charge, remaining credit). Example: credit 150
						// with charges of 100 and 80 gives items of -100 and -50, and the credit
						// drops to 0.
						if (valorTransacao > valorAjuste){
							valorAjusteTransacao = valorAjuste;
						}else {
							valorAjusteTransacao = valorTransacao;
						}

						TransacaoItem ti = new TransacaoItem();
						ti.setValor(valorAjusteTransacao * -1);
						ti.setIdTransacao(transacao.getIdTransacao());
						ti.setDescricao("Ajuste Financeiro");
						ti.setTipo("AJUSTE_FINANCEIRO");
						ti.setCalculoInicial(1);
						ArrayList<ITransacaoItem> itens = new ArrayList<>();
						itens.add(ti);
						adicionarItensTransacao(transacao, itens, usuario, trx);
						valorAjuste =  FinanceiroUtil.subtrai(valorAjuste, valorAjusteTransacao, 2);
					}
				}

			}
			// Caso ainda tenha saldo de meio-ambiente e exista uma transacao de reembolso, coloca o valor para ser reembolsado.
			if (valorAjuste  > 0d){

				// Se existe transacao de reembolso ajusta o valor da mesma
				if (transacaoReembolso != null){
					TransacaoItem ti = new TransacaoItem();
					ti.setValor(valorAjuste * -1);
					ti.setDescricao("Reembolso Financeiro");
					ti.setTipo("REEMBOLSO_FINANCEIRO");
					ti.setCalculoInicial(1);
					ArrayList<ITransacaoItem> itens = new ArrayList<>();
					itens.add(ti);
					transacaoReembolso = adicionarItensTransacao(transacaoReembolso, itens, usuario, trx);
				}
				// Senao cria uma nova transacao
				else {
					// The list is non-empty here, because a positive credit can only come from a
					// listed transaction. The first one, the earliest due, supplies the payer type
					// and id.
					Transacao transacao = transacoes.get(0);

					TransacaoItem ti = new TransacaoItem();
					ti.setValor(valorAjuste * -1);
					ti.setDescricao("Reembolso Financeiro");
					ti.setTipo("REEMBOLSO_FINANCEIRO");
					ti.setCalculoInicial(1);
					ArrayList<ITransacaoItem> itens = new ArrayList<>();
					itens.add(ti);

					FormaPagamento fp = new FormaPagamento();
					// The reimbursement installment falls due tomorrow.
					fp.setDataFixa(DateUtil.getSQLDate(DateUtil.adicionaDias(DateUtil.getSQLDate(), 1)));

					ArrayList<FormaPagamento> parcelas = new ArrayList<>();
					parcelas.add(fp);

					ArrayList<IConvenioTransacao> convenios = new ArrayList<>();

					// Inclui os convenios ja aplicados ao valor devolvido para a criacao do reembolso
					TransacaoItem ti2 = new TransacaoItem();
					// This takes the first convenio item, by item id, across all active
					// transactions of the same payer.
					ArrayList<TransacaoItem> al = (ArrayList<TransacaoItem>) findByOthersFields(ti2, usuario, " ti.id_convenio is not null and ti.id_transacao in (select id_transacao from tb_transacao where tipo_pagador = '"+literal(transacao.getTipoPagador())+"' and id_pagador = "+transacao.getIdPagador()+" and status = 'ATIVO') " , " ti.id_transacao_item ", 1);

					if (al.size() > 0){
						itemConvenio = al.get(0);					
					}

					if (itemConvenio != null) {
						double valorOriginal = 0d;
						double valorLiq = 0d;							
						for (Transacao t : transacoes) {
							if (Transacao.PAGO.equals(t.getSituacao())) {
								valorOriginal = FinanceiroUtil.soma(t.getValorOriginal(), valorOriginal, 2);
								valorLiq = FinanceiroUtil.soma(t.getValor(), valorLiq, 2);
							}
						}

						double percDescontos = 0;
						if (valorOriginal > 0d && valorLiq > 0d) {
							// Net paid as a percentage of original paid, to 4 places. Example:
							// original 200 and net 150 give 75.0.
							percDescontos = FinanceiroUtil.multiplica(valorLiq, 100d, 2);
							percDescontos = FinanceiroUtil.divide(percDescontos, valorOriginal, 4);
						}

						if (percDescontos > 0d) {
							ConvenioPagador cp = new ConvenioPagador();
							cp.set_convenio("Descontos Aplicados (Convenios + Pagadores)");
							cp.set_perdeAposVencimento(0);
							cp.setDataFim(fp.getDataFixa());
							cp.setDataInicio(DateUtil.getSQLDate());
							cp.setOrdem(1);
							cp.setIdConvenio(itemConvenio.getIdConvenio());
							cp.setValor(percDescontos);
							cp.setTipo("PERCENTUAL");
							convenios.add(cp);
						}
					}
				}

				// Only an existing reimbursement transaction reaches this point, since the else
				// branch leaves transacaoReembolso null.
				if (transacaoReembolso != null){
					double valorReembolso = transacaoReembolso.getValor() * -1;
					// Verifica se o valor ja pago eh menor que o valor a ser reembolsado
					if(valorReembolso > valorPago){
						// Desconta o valor ja pago do reembolso
						valorReembolso = FinanceiroUtil.subtrai(valorReembolso, valorPago, 2);
						TransacaoItem ti = new TransacaoItem();
						ti.setValor(valorReembolso);
						ti.setDescricao("Ajuste de Reembolso (Convenios + Descontos)");
						ti.setTipo("AJUSTE_REEMBOLSO_FINANCEIRO");
						ti.setCalculoInicial(1);
						ArrayList<ITransacaoItem> itens = new ArrayList<>();
						itens.add(ti);
						adicionarItensTransacao(transacaoReembolso, itens, usuario, trx);
					}
				}

			}
		}

	}
	/**
	 * A new instance is used per call. The method returns null on RemoteException.
	 */
	public static Double calculaValorDevedor(Integer idTransacao, Usuario usuario)
	{
		try {
			return new TransacaoManagerImpl().calcValorDevedor(idTransacao, usuario);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The debt is devedor + encargos - descontos as of today, with null parts taken as 0. Example:
	 * 100 + 5 - 10 = 95. It returns null if the lookup or the calculation fails.
	 */
	@Override
	public Double calcValorDevedor(Integer idTransacao, Usuario usuario)
	{
		Transacao tr = new Transacao();
		tr.setIdTransacao(idTransacao);
		try {
			tr = findByPrimaryKey(tr, usuario);

			tr = calculaEncargosEDescontos(tr, null, null, null, DateUtil.getSQLDate(), usuario);

			double valorDevedor =  tr.getValorDevedor() == null ? 0d : tr.getValorDevedor();
			double valorEncargos =  tr.getValorEncargos()== null ? 0d : tr.getValorEncargos();
			double valorDescontos =  tr.getValorDescontos()== null ? 0d : tr.getValorDescontos();

			valorDevedor = FinanceiroUtil.soma(valorDevedor, valorEncargos, 2);
			valorDevedor = FinanceiroUtil.subtrai(valorDevedor, valorDescontos, 2);

			return valorDevedor;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Double calcValorDevedor(ArrayList<Integer> idsTransacao, Usuario usuario)
	{
		Double retorno = new Double(0d);

		// Ids that return null add nothing, and an empty list gives 0.
		for (Integer id : idsTransacao)
		{
			Double valor = calcValorDevedor(id, usuario);
			if (valor != null)
			{
				retorno = retorno + valor;
			}
		}

		return retorno;
	}

	@Override
	public Double calcValorDevedor(String idsTransacao, Usuario usuario)
	{
		// Ids are split on commas without trimming, so "1, 2" or an empty part throws
		// NumberFormatException.
		String[] ids = idsTransacao.split(",");
		ArrayList<Integer> alIds = new ArrayList<Integer>();

		for (int i=0; i<ids.length; i++)
		{
			String id = ids[i];
			alIds.add(Integer.parseInt(id));
		}

		return calcValorDevedor(alIds, usuario);
	}

	private static String literal(Object valor)
	{
		// Doubles single quotes for use inside a SQL string literal. A null value becomes the text
		// "null".
		return String.valueOf(valor).replace("'", "''");
	}

	@Override
	public void transferirDividaProximaParcela(Transacao transacao, Usuario usuario) throws GenericException, RemoteException {
		if(transacao != null && transacao.getIdTransacao() != null) {
			if(usuario != null && usuario.getIdUsuario() != null) {
				// The transaction is reloaded so the situation and amounts come from the stored
				// row, not from the caller's object.
				transacao = super.findByOnlyPrimaryKey(transacao, usuario);
				if(transacao != null && transacao.getIdTransacao() != null){
					if(Transacao.PARCIAL.equals(transacao.getSituacao())){
						Transacao nova = new Transacao();
						nova.setIdPagador(transacao.getIdPagador());
						nova.setTipoPagador(transacao.getTipoPagador());
						nova.setStatus(Transacao.ATIVO);
						// This excludes paid transactions, the source itself, and anything due
						// today or earlier, because the comparison is strictly after today.
						String where = " t.situacao <> 'PAGO' and t.id_transacao <> "+transacao.getIdTransacao()+" and t.data_vencimento > '"+Util.dateFormat.format(DateUtil.getSQLDate())+"' ";
						ArrayList<Transacao> transacoes = super.findByOthersFields(nova, usuario, where,  "t.data_vencimento", 1);
						if(Validate.isEmpty(transacoes)){
							throw new GenericException("Não foi encontrada nenhuma transação que permita a transferência da dívida informada.");
						}else{
							ConfiguracaoFinanceiro configuracaoFinanceiro = new ConfiguracaoFinanceiro();
							configuracaoFinanceiro.setId_org(transacao.getId_org());
							configuracaoFinanceiro =  findByCache(configuracaoFinanceiro, usuario);
							// This check runs before a database transaction is opened, so a
							// missing account plan fails without any writes.
							if(configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual() == null) {
								throw new GenericException("Plano de conta para baixa de dívida residual não configurado.");
							}
							// Results are sorted by due date, so the first one is the nearest
							// later installment of the same payer.
							nova = transacoes.get(0);
							Transaction trx = DataModulo.newTransaction();
							try {
								trx.startTransaction();
								// This is rounded to two places, for example 100.00 − 60.00 =
								// 40.00. When nothing is owed, no items are written but the commit
								// still runs.
								double valor = FinanceiroUtil.subtrai(transacao.getValor(), transacao.getValorPagoReal(), 2);
								if(valor > 0) { //caso tenha algum valor devedor
									TransacaoItem ti = new TransacaoItem();
									ti.setCalculoFinal(1);
									ti.setDescricao("Valor transferido para parcela "+DateUtil.getDataDDMMYYYY(nova.getDataVencimento()));
									ti.setIdTransacao(transacao.getIdTransacao());
									ti.setTipo("TRANFERENCIA_DIVIDA");
									ti.setIdReferencia(nova.getIdTransacao());
									ti.setDadosBasicos(usuario, true);
									// The source gets −40.00 and the target +40.00, so the pair
									// nets to zero. Each item's reference points at the other
									// transaction.
									ti.setValor(valor*-1);
									ti.setOperacao("SUBTRAI");
									ti.setIdPlanoConta(configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual());
									ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>(0);
									itens.add(ti);
									adicionarItensTransacao(transacao, itens, usuario , trx);
									
									//parcela de destino
									ti = new TransacaoItem();
									ti.setCalculoFinal(1);
									ti.setDescricao("Valor proveniente da parcela "+DateUtil.getDataDDMMYYYY(transacao.getDataVencimento()));
									ti.setIdTransacao(nova.getIdTransacao());
									ti.setTipo("TRANFERENCIA_DIVIDA");
									ti.setIdReferencia(transacao.getIdTransacao());
									ti.setDadosBasicos(usuario, true);
									ti.setValor(valor);
									ti.setOperacao("SUBTRAI");
									ti.setIdPlanoConta(configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual());
									itens = new ArrayList<ITransacaoItem>(0);
									itens.add(ti);
									adicionarItensTransacao(nova, itens, usuario , trx);
								}
								trx.commitTransaction();
							} catch (Exception e) {
								e.printStackTrace();
								try {
									trx.rollbackTransaction();
								} catch (SQLException e1) {
									e1.printStackTrace();
								}
								throw new GenericException(e);
							}finally {
								try {
									trx.closeConnection();
								} catch (SQLException e) {
									e.printStackTrace();
									throw new GenericException(e);
								}
							}
						}
					}else{
						throw new GenericException("Somente transações com pagamento PARCIAL podem ser transferidas.");
					}
				}else{
					throw new GenericException("Somente transações com pagamento PARCIAL podem ser transferidas.");
				}
			}else{
				throw new GenericException("Nenhum usuário informado para esta operação.");
			}
		}else{
			throw new GenericException("Nenhuma transação informada para a transferência da dívida.");
		}
	}

	@Override
	public void criarDividaValorResidual(Transacao transacao, Date novoVencimento, Usuario usuario) throws GenericException, RemoteException {
		ConfiguracaoGratuidades configuracaoGratuidades = new ConfiguracaoGratuidades();
		configuracaoGratuidades = findByCache(configuracaoGratuidades, usuario);
		if(configuracaoGratuidades == null || !Validate.eq(configuracaoGratuidades.getGeraBaixaDividaResidual(), 1)){
			this.criarDividaValorResidual1(transacao, novoVencimento, usuario);
		}else{
			this.criarDividaValorResidual2(transacao, novoVencimento, usuario);
		}
	}

	/**
	 * This variant requires situation POR_CONTA. It cancels the boletos, writes off the unpaid
	 * amount, and builds a new transaction due on novoVencimento whose items are proportional to
	 * the source items.
	 */
	public void criarDividaValorResidual2(Transacao transacao, Date novoVencimento, Usuario usuario) throws GenericException, RemoteException {
		if(transacao != null && transacao.getIdTransacao() != null) {
			if(!Transacao.POR_CONTA.equals(transacao.getSituacao())){
				throw new GenericException("É permitido criar dividas residuais somente de parcelas com situação 'PARCIAL'");
			}
			if(usuario != null) { //caso o usuário não seja nulo, verifica se a org está ok
				
				// A transaction with no org skips this check.
				if(   transacao.getId_org() != null && (
						!transacao.getId_org().equals(usuario.getId_org()) 
				        )	
				){
					throw new GenericException("Não é possível criar uma dívida em organizações diferentes da org da transação");
				}
			}

			ConfiguracaoFinanceiro configuracaoFinanceiro = new ConfiguracaoFinanceiro();
			configuracaoFinanceiro.setId_org(transacao.getId_org());
			configuracaoFinanceiro =  findByCache(configuracaoFinanceiro, usuario);
			if(configuracaoFinanceiro != null && configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual() != null) {
				Transaction trx = DataModulo.newTransaction();
				try {
					trx.startTransaction();
					BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
					// The boletos are cancelled inside the same transaction, so a later failure
					// rolls the cancellation back too.
					bm.cancelarBoletosByTransacao(transacao, trx, usuario);
					
					
					TransacaoBaixaManager tbm = ObjectManagerServerCache.getInstance().getInstance(TransacaoBaixaManager.class);

					double valor = FinanceiroUtil.subtrai(transacao.getValor(), transacao.getValorPago(), 2);
					
					//seta o valor que ficou devedor na transação para processar a baixa acertando o valor residual
					
					transacao.setValorDevedor(valor);
					Org org = new Org();
					org.setId_org(transacao.getId_org());

					ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
					transacoes.add(transacao);
					tbm.registrarBaixaDiversa(transacoes, novoVencimento, configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual(), "Baixa por criação de dívida residual",org,  trx, usuario);
					
					// The new debt is the unpaid amount plus the charges, for example 30.00 + 2.50
					// = 32.50. The charges are zeroed on the source further down so they are not
					// owed twice.
					valor = FinanceiroUtil.soma(valor, transacao.getValorEncargos(), 2);
					
					Transacao trNova = new Transacao();
					trNova.setIdTransacaoReferencia(transacao.getIdTransacao());
					trNova.setDataVencimento(novoVencimento);
					TransacaoItem item = new TransacaoItem();
					item.setIdTransacao(transacao.getIdTransacao());
					// Agreement-linked items and GUIA_RETENCAO items are not carried over.
					ArrayList<TransacaoItem> itens = findByOthersFields(item, usuario, " ti.id_convenio is null and ti.tipo <> 'GUIA_RETENCAO' ", null, null);
					double totalItens = 0;
					ArrayList<ITransacaoItem> itensNovos = new ArrayList<ITransacaoItem>();
					ArrayList<TransacaoCentroCusto> centros;
					for(TransacaoItem it : itens) {

						StringBuilder query = new StringBuilder();
						query.append("select tcc.* from tb_centro_custo cc ");
						query.append(" join tb_transacao_centro_custo tcc on cc.id_centro_custo = tcc.id_centro_custo ");
						query.append(" join tb_transacao_item ti on tcc.id_transacao_item = ti.id_transacao_item ");
						query.append(" join tb_transacao t on t.id_transacao = ti.id_transacao ");
						query.append(" join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta ");
						query.append(" where ");
						query.append(" ti.id_transacao_item = "+it.getIdTransacaoItem()+" ");
						// Grouping returns one row per cost center.
						query.append(" group by cc.id_centro_custo ");
						centros = searchByQuery(query.toString(), trx, TransacaoCentroCusto.class, usuario);
						// An item with no cost center aborts everything. The generic catch rolls
						// back.
						if(centros.isEmpty()) {
							throw new RuntimeException("Não foi encontrado nenhum centro de custo para o item: "+it.getDescricao());
						}else {
							it.setCentrosCusto(new ArrayList<ICentroCusto>(centros));
						}
						
						// The values are cleared so the copied cost centers carry no amounts from
						// the source item.
						for(ICentroCusto tcc : it.getCentrosCusto()) {
							tcc.setValor(null);
						}						
						// Worked example with original 200.00, item 50.00 and amount 40.00:
						// 200/100 = 2.00, 50/2.00 = 25.00 percent, 25.00/100 = 0.25, 0.25 × 40 =
						// 10.00. Each step rounds to two places, so the share keeps whole percents
						// only (33.33 becomes 0.33).
						double valorProporcional = FinanceiroUtil.divide(transacao.getValorOriginal(), 100d, 2);
						//obtem o valor propocional deste item em relação à transacao de origem
						valorProporcional     = FinanceiroUtil.divide(it.getValor(), valorProporcional, 2);

						valorProporcional     = FinanceiroUtil.divide(valorProporcional, 100d, 2);
						
						//agora obtem o valor proporcional do item baseado no valor da transação corrente
						valorProporcional     = FinanceiroUtil.multiplica(valor, valorProporcional, 2);
						
						// SUBTRAI items count as positive when the source transaction's operation
						// is "-". This running total must use the same signs that the remainder
						// below relies on.
						if(it.getOperacao().equals("SOMA") || ( it.getOperacao().equals("SUBTRAI") && transacao.getOperacao().equals("-") ) ) {
							totalItens = FinanceiroUtil.soma(valorProporcional, totalItens, 2);
						}else {
							totalItens = FinanceiroUtil.subtrai(totalItens, valorProporcional, 2);
						}						
						it.setValor(valorProporcional);
						// The ids are cleared so the item is no longer tied to the source row and
						// is linked only to trNova.
						it.setIdTransacaoItem(null);
						it.setIdTransacao(null);
						it.getTransacoes().add(trNova);
						it.setDescricao(it.getDescricao()+ " (valor transferido da transação "+transacao.getIdTransacao().toString()+")");
						it.setAplicaConvenio(0);
						it.setDadosBasicos(usuario, true);
						itensNovos.add(it);
					}
					//se existir algum resto então aplica ele no primeiro item da nova transação
					double resto = FinanceiroUtil.subtrai(valor, totalItens, 2);
					// The rounding gap lands on the first item. For example, three items at 0.33
					// of 40.00 give 13.20 each, 39.60 in total, so 0.40 is added and the first
					// item becomes 13.60. With no items the remainder is dropped.
					if(itensNovos.size() > 0) {
						TransacaoItem ti = (TransacaoItem)itensNovos.get(0);
						ti.setValor(FinanceiroUtil.soma(ti.getValor(), resto, 2));
					}

					ArrayList<Transacao> transacoesNovas = new ArrayList<Transacao>();
					transacoesNovas.add(trNova);
					
					transacoesNovas = gerarTransacaoItensRateioItens4(transacoesNovas, itensNovos, false, usuario);

					// The default charges and discounts come from the user's org, not the
					// transaction's org.
					Encargo encargo = new Encargo();
					encargo.setId_org(usuario.getId_org());
					encargo.setEncargoPadrao(1);
					encargo.setStatus("ATIVO");
					ArrayList<Encargo> encargos = findByOthersFields(encargo, usuario);

					Desconto desconto = new Desconto();
					desconto.setId_org(usuario.getId_org());
					desconto.setDescontoPadrao(1);
					desconto.setStatus("ATIVO");
					ArrayList<Desconto> descontos = findByOthersFields(desconto, usuario);
					
					PagadorDefault pagador = new PagadorDefault();
					pagador.setIdPagador(transacao.getIdPagador());
					pagador.setTipoPagador(transacao.getTipoPagador());
					pagador.setIdReferencia(transacao.getIdReferencia());
					pagador.setTipoReferencia(transacao.getTipoReferencia());
					pagador.setIdUnidadeFisica(transacao.getIdUnidadeFisica());

					transacoesNovas = this.gerarTransacoes4(pagador, transacoesNovas, encargos, descontos, null, null, novoVencimento, false, false, transacao.getMotivo(), transacao.getOrigem(), usuario, trx);
					if(transacao.getIdResponsavel() != null) {
						for(Transacao t : transacoesNovas) {
							t.setIdResponsavel(transacao.getIdResponsavel());
							trx.update(t, usuario);
						}
					}

					// The situation is recomputed after the write-off. BAIXADA or PARCIAL becomes
					// PAGO because the rest now lives in the new transaction; any other situation
					// is kept.
					transacao = calculaSituacaoTransacao(transacao, trx, usuario);
					if(transacao.getSituacao().equals(Transacao.BAIXADA) || transacao.getSituacao().equals(Transacao.PARCIAL)) {
						transacao.setSituacao(Transacao.PAGO);
					}
					transacao.setValorEncargos(0D);
					trx.update(transacao, usuario);
					
					trx.commitTransaction();
				}catch (SQLException e) {
					e.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				}catch ( Exception e) {
					e.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				}finally {
					try {
						trx.closeConnection();
					} catch (SQLException e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				}
			}else{
				throw new GenericException("Plano de conta para baixa de dívida residual não configurado.");
			}
		}else{
			throw new GenericException("Selecione uma transação");
		}
	}
	/**
	 * Moves the unpaid remainder of a POR_CONTA transaction to a new transaction due on
	 * novoVencimento. Items are split in proportion to the original, offsetting negative items go
	 * on the original, and its open boletos are cancelled. Everything commits or rolls back
	 * together.
	 */
	public void criarDividaValorResidual1(Transacao transacao,
			Date novoVencimento, Usuario usuario) throws GenericException,
			RemoteException {
		if(transacao==null)
			throw new GenericException("Selecione uma transação");
		
		if (!Transacao.POR_CONTA.equals(transacao.getSituacao()))
			throw new GenericException(
					"É permitido criar dividas residuais somente de parcelas com situação 'PARCIAL'");

		if (usuario != null && transacao.getId_org()!=null)
			if (!transacao.getId_org().equals(usuario.getId_org()))
				throw new GenericException(
						"Não é possível criar uma dívida em organizações diferentes da org da transação");

		if (Transacao.POR_CONTA.equals(transacao.getSituacao())) {

			Transaction trx = DataModulo.newTransaction();
			try {
				trx.startTransaction();

				// The residual is the unpaid amount, valor minus valorPago, rounded to 2 places.
				double valor = FinanceiroUtil.subtrai(transacao.getValor(),
						transacao.getValorPago(), 2);

				Transacao trNova = new Transacao();
				trNova.setIdTransacaoReferencia(transacao.getIdTransacao());
				trNova.setDataVencimento(novoVencimento);
				TransacaoItem item = new TransacaoItem();
				item.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoItem> itens = findByOthersFields(item,
						usuario, " ti.id_convenio is null and ti.tipo <> 'GUIA_RETENCAO' ", null,
						null);

				double totalItens = 0;
				double valorProporcional = 0;
				ArrayList<ITransacaoItem> itensNovos = new ArrayList<ITransacaoItem>();
				for (TransacaoItem it1 : itens) {
					TransacaoCentroCusto tcc = new TransacaoCentroCusto();
					tcc.setIdTransacaoItem(it1.getIdTransacaoItem());
					ArrayList<ICentroCusto> centros = findByOthersFields(
							(ICentroCusto) tcc, usuario);
					if (centros.isEmpty())
						throw new RuntimeException(
								"Não foi encontrado um centro de custo para o item: "
										+ it1.getDescricao());
					it1.setCentrosCusto(centros);
					for (ICentroCusto tcc2 : it1.getCentrosCusto()) {
						tcc2.setValor(null);
					}

					// Each item's share of the residual is its fraction of the original value.
					// Example: original 200, item 50, residual 80 gives 200/100 = 2, then 50/2 =
					// 25, then 25/100 = 0.25, then 80 × 0.25 = 20. Every step rounds to 2 places,
					// so the shares need not add up to the residual.
					valorProporcional = FinanceiroUtil.divide(
							transacao.getValorOriginal(), 100, 2);
					valorProporcional = FinanceiroUtil.divide(it1.getValor(),
							valorProporcional, 2);
					valorProporcional = FinanceiroUtil.divide(valorProporcional,
							100, 2);
					valorProporcional = FinanceiroUtil.multiplica(valor,
							valorProporcional, 2);

					// A SOMA item adds to the running total, and a SUBTRAI item adds only when the
					// transaction's operation is "-". This keeps totalItens signed the same way as
					// valor, so resto is comparable.
					if (it1.getOperacao().equals("SOMA")
							|| (it1.getOperacao().equals("SUBTRAI") && transacao
									.getOperacao().equals("-"))) {
						totalItens = FinanceiroUtil.soma(valorProporcional,
								totalItens, 2);
					} else {
						totalItens = FinanceiroUtil.subtrai(totalItens,
								valorProporcional, 2);
					}

					// Clearing the ids makes each item a new row linked to trNova.
					it1.setValor(valorProporcional);
					it1.setIdTransacaoItem(null);
					it1.setIdTransacao(null);
					it1.getTransacoes().add(trNova);
					it1.setDescricao(it1.getDescricao()
							+ " (valor transferido da transação "
							+ transacao.getIdTransacao().toString() + ")");
					it1.setAplicaConvenio(0);
					it1.setDadosBasicos(usuario, true);

					itensNovos.add(it1);
				}

				// The rounding gap left by the proportional shares is added to the first new item,
				// so the new items add up to the residual exactly. When no items were found,
				// nothing absorbs it.
				double resto = FinanceiroUtil.subtrai(valor, totalItens, 2);
				if (itensNovos.size() > 0) {
					TransacaoItem ti = (TransacaoItem) itensNovos.get(0);
					ti.setValor(FinanceiroUtil.soma(ti.getValor(), resto, 2));
				}

				ArrayList<Transacao> transacoesNovas = new ArrayList<Transacao>();
				transacoesNovas.add(trNova);
				transacoesNovas = gerarTransacaoItensRateioItens4(
						transacoesNovas, itensNovos, false, usuario);

				Encargo encargo = new Encargo();
				encargo.setId_org(usuario.getId_org());
				encargo.setEncargoPadrao(1);
				encargo.setStatus("ATIVO");
				ArrayList<Encargo> encargos = findByOthersFields(encargo, usuario);

				Desconto desconto = new Desconto();
				desconto.setId_org(usuario.getId_org());
				desconto.setDescontoPadrao(1);
				desconto.setStatus("ATIVO");
				ArrayList<Desconto> descontos = findByOthersFields(desconto, usuario);

				PagadorDefault pagador = new PagadorDefault();
				pagador.setIdPagador(transacao.getIdPagador());
				pagador.setTipoPagador(transacao.getTipoPagador());
				pagador.setIdReferencia(transacao.getIdReferencia());
				pagador.setTipoReferencia(transacao.getTipoReferencia());
				pagador.setIdUnidadeFisica(transacao.getIdUnidadeFisica());
				transacoesNovas = gerarTransacoes4(pagador, transacoesNovas,
						encargos, descontos, null, null, novoVencimento, false,
						false, transacao.getMotivo(), transacao.getOrigem(), usuario, trx);

				if(transacao.getIdResponsavel()!=null){
					for (Transacao t2 : transacoesNovas) {
						t2.setIdResponsavel(transacao.getIdResponsavel());
						trx.update(t2, usuario);
					}
				}
				
				// Items are read again through trx, so the original transaction is regenerated
				// from its current items plus the negated copies added below.
				item = new TransacaoItem();
				item.setIdTransacao(transacao.getIdTransacao());
				ArrayList<ITransacaoItem> itensAbate = findByOthersFields(
						(ITransacaoItem) item, trx, usuario, " ti.id_convenio is null and ti.tipo <> 'GUIA_RETENCAO' ", null,
					null);

				Transacao trr = transacoesNovas.get(0);
				for (ITransacaoItem it1 : itensNovos) {
					TransacaoItem it = (TransacaoItem)it1;
					// The same item objects are reused and negated, then posted on the original
					// transaction so it is reduced by exactly what moved to the new one.
					it.setValor(it.getValor()*-1);
					it.setIdTransacaoItem(null);
					it.setIdTransacao(null);
					it.getTransacoes().clear();
					it.getTransacoes().add(transacao);
					// Removing the earlier suffix relies on the exact text appended at line 111.
					// trr must already have an id here, or toString() fails.
					it.setDescricao(it.getDescricao().replace(" (valor transferido da transação "
							+ transacao.getIdTransacao().toString() + ")", "") + " (valor transferido para transação "+ trr.getIdTransacao().toString() +")");
					it.setAplicaConvenio(0);
					it.setDadosBasicos(usuario, true);

					itensAbate.add(it);
				}

				ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
				transacoes.add(transacao);
				transacoes = gerarTransacaoItensRateioItens4(
						transacoes, itensAbate, false, usuario);
				// Empty encargo and desconto lists keep default charges from being applied again
				// to the original transaction.
				transacoes = gerarTransacoes4(pagador, transacoes,
						new ArrayList<Encargo>(0), new ArrayList<Desconto>(0), null,
						null, novoVencimento,false,false, transacao.getMotivo(), transacao.getOrigem(),
							usuario, trx);

				// Regenerated transactions that come back BAIXADA are stored as PAGO.
				for(Transacao tr : transacoes){
					if(Transacao.BAIXADA.equals(tr.getSituacao())){
						tr.setSituacao(Transacao.PAGO);
						trx.update(tr, usuario);
					}
				}
				
				//cancela todos os boletos em aberto da transacao
				String where =  "b.id_boleto IN ("+ 
										"\t\tSELECT"+
										"\t\t\tbt.id_boleto"+
										"\t\tFROM "+
										"\t\t\t\ttb_boleto_transacao bt "+ 
										"\t\tWHERE "+
										"\t\t\tbt.id_transacao IN ("+ transacao.getIdTransacao() +") "+
										")";

				Boleto b = new Boleto();
				b.setStatus(Boleto.ABERTO);
				ArrayList<Boleto> boletos = super.findByOthersFields(b, trx, usuario, where,"", null);
				
				for (Boleto boleto : boletos) {
					boleto.setStatus(Boleto.CANCELADO);
					trx.update(boleto, usuario);
				}
				
				trx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} finally {
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}

	}

	@Override
	public void alterarDataPrevisaoPagamento(Transacao transacao,
			Date dataPrevistaNova, Usuario usuario, Transaction trxx)
			throws GenericException, RemoteException {
		boolean closeConnection = false;
		// When the caller passes a transaction, the caller commits and closes it. A failure still
		// rolls it back.
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				TransacaoHistoricoRegistro historico = new TransacaoHistoricoRegistro();
				historico.setIdHistoricoRegistro(getGen(historico, trxx));
				historico.setObject(transacao, usuario);
				historico.setTipo(TransacaoHistoricoRegistro.ALTERACAO_DATA_VENCIMENTO);
				historico.setData(new Date(Calendar.getInstance().getTimeInMillis()));
				trxx.insert(historico, usuario);

				// The row is reloaded by key, so only the forecast date changes.
				Transacao trans = findByOnlyPrimaryKey(transacao, trxx, usuario);
				trans.setDataPrevisaoPagamento(dataPrevistaNova);
				
				trxx.update(trans, usuario);
			
				if (closeConnection) {
					trxx.commitTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void alterarDataVencimento(Transacao transacao,
			Date dataNovoVcto, Boolean flagAddEncargos, String origem, Usuario usuario, boolean isCancelarBoleto, Transaction trxx)
			throws GenericException, RemoteException {
		
		if(transacao==null || transacao.getIdTransacao()==null)
			throw new GenericException("Nenhuma transação informada para alterar a data de vencimento");

		if(isConsolidado(transacao)) {
			ConfiguracaoGratuidades config = findByCache(new ConfiguracaoGratuidades(), usuario);
			// A consolidated transaction can change its due date only when the configuration
			// exists and allows it with value 1.
			if(config == null || (config != null && !Validate.eq(config.getPermiteAlterarVencimento(), 1))) {
				throw new GenericException("Não é permitido alterar a data de vencimento de uma transação consolidada.");
			}
		}

		if (usuario == null || usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informada para alterar a data de vencimento");

		if (!Transacao.ABERTO.equals(transacao.getSituacao()))
			throw new GenericException(
					"É possível alterar a data de vencimento somente de transações com situação em ABERTO");

		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				trxx.startTransaction();
				
				//atualizar o vencimento do desconto 
				//realizar o calculo dos novos encargos se houver
				trxx.setExecutarEvents(false);
				BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
				ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, trxx, usuario);
				bm.cancelarBoletos(boletos, trxx, usuario);
				
				Date vcto1 = transacao.getDataVencimento();
				Date vcto2 = dataNovoVcto;
				
				//Busca os descontos aplicado a esta transacao        
				TransacaoDesconto td = new TransacaoDesconto();        
				td.setIdTransacao(transacao.getIdTransacao());        
				ArrayList<TransacaoDesconto> listaDescontos = findByOthersFields(td, trxx, usuario);
				if(!listaDescontos.isEmpty()){
					
					for (TransacaoDesconto transacaoDesconto : listaDescontos) {
						//ajusta a data limite conforme o tipo de data limite do desconto
						Desconto desc = new Desconto();        
						desc.setIdDesconto(transacaoDesconto.getIdDesconto());        
						desc = findByOnlyPrimaryKey(desc,usuario);       
						if(Desconto.VENCIMENTO_MES.equals(desc.getDataLimite())){
							transacaoDesconto.setDataLimiteDesconto(dataNovoVcto);
							trxx.update(transacaoDesconto, usuario);
						}else if(Desconto.DIA_MES.equals(desc.getDataLimite())){
							// The day comes from the stored due day when present, otherwise from
							// the current limit date. Month and year come from the new due date.
							int dia = 0;
							if(transacaoDesconto.get_diaVencimento()==null){
								dia = DateUtil.dayOfMonth(transacaoDesconto.getDataLimiteDesconto());
							}else{
								dia = transacaoDesconto.get_diaVencimento();
							}
							int mes = dataNovoVcto.getMonth();
							int ano = dataNovoVcto.getYear();
							@SuppressWarnings("deprecation")
							Date n = new Date(ano, mes, dia);
							transacaoDesconto.setDataLimiteDesconto(n);
							trxx.update(transacaoDesconto, usuario);
						}
						
					}
				}
				
				
				// Encargos are recalculated only when the transaction already has encargos, the
				// new date is later and the flag is set. The flag is a Boolean and must not be
				// null here.
				if (transacao.getValorEncargos()!=null && transacao.getValorEncargos() > 0) {
					// existe encargos aplicado sobre essa transacao
					//removendo encargo existente..
					// aplicando os novos encargos..
					if (vcto2.after(vcto1)) {
						//se possuiu acrescimo, realiza a insercao...
						if(flagAddEncargos){
						
							this.calculaEncargosEDescontos(transacao, null, null, null, dataNovoVcto, usuario);
							
							ArrayList<TransacaoEncargo> encargosTransacao = transacao.getEncargos();
							
							for (TransacaoEncargo transacaoEncargo : encargosTransacao) {
								//encargo de convenio: remove os itens ja lancados para o convenio
								if(transacaoEncargo.getIdConvenio()!=null){
									
									TransacaoItem ti = new TransacaoItem();
									ti.setIdTransacao(transacao.getIdTransacao());
									ti.setIdConvenio(transacaoEncargo.getIdConvenio());
									ArrayList<TransacaoItem> itens = findByOthersFields(ti, trxx, usuario);
									if(itens.isEmpty()) continue;
									
									for (TransacaoItem item : itens) {
										TransacaoItemRemocaoItens rem = new TransacaoItemRemocaoItens();
										rem.setIdItens(item.getIdTransacaoItem().toString());
										ArrayList<TransacaoItemRemocaoItens> rems = new ArrayList<TransacaoItemRemocaoItens>();
										rems.add(rem);
										this.removeTransacaoItens(rems, false, usuario, trxx);
									}
								}else{
									this.insertTransacaoItem(transacao, transacaoEncargo.getValorTotal(), "Encargo alt. data vecto: "+transacaoEncargo.getDescricao(), 
											TransacaoEncargo.ENCARGOS_ALTERAR_VENCIMENTO, null, null, null, transacaoEncargo.get_idPlanoConta(), 0, 0, transacaoEncargo.get_planoContaOperacao(), usuario, trxx);
								}
							}
						

						}
					}
				}
				
				
				// The history snapshot is taken from the passed object before the stored row is
				// updated.
				TransacaoHistoricoRegistro historico = new TransacaoHistoricoRegistro();
				historico.setIdHistoricoRegistro(getGen(historico, trxx));
				historico.setObject(transacao, usuario);
				historico.setTipo(TransacaoHistoricoRegistro.ALTERACAO_DATA_VENCIMENTO);
				historico.setData(new Date(Calendar.getInstance().getTimeInMillis()));
				trxx.insert(historico, usuario);

				// The row is reloaded, so only the due date, audit data and a non-empty origem are
				// written, not other fields of the argument.
				Transacao trans = findByOnlyPrimaryKey(transacao, trxx, usuario);
				trans.setDataVencimento(dataNovoVcto);
				trans.setDadosBasicos(usuario, false);
				if(origem != null && !origem.isEmpty()) {
					trans.setOrigem(origem);
				}
				trxx.setExecutarEvents(true);
				trxx.update(trans, usuario);
			
				if (closeConnection) {
					trxx.commitTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
	}
	
	@Override
	public void alterarDataVencimento(Transacao transacao,
			Date dataNovoVcto, Boolean flagAddEncargos, String origem, Usuario usuario, boolean isCancelarBoleto)
			throws GenericException, RemoteException {
		this.alterarDataVencimento(transacao, dataNovoVcto, flagAddEncargos, origem, usuario, isCancelarBoleto, null);
	}
	
	@Override
	public void alterarDataVencimento(Transacao transacao,
			Date dataNovoVcto, Boolean flagAddEncargos, Usuario usuario)
			throws GenericException, RemoteException {
		// origem is left unchanged and open boletos are cancelled in the method's own transaction.
		this.alterarDataVencimento(transacao, dataNovoVcto, flagAddEncargos, null, usuario, true);
	}

	@Override
	public void alterarDataEmissao(Transacao transacao, Date dataNovaEmissao,
			Usuario usuario) throws GenericException, RemoteException {
		
		if(transacao==null || transacao.getIdTransacao()==null)
			throw new GenericException("Nenhuma transação informada para alterar a data de emissão");

		// Unlike the due-date change, a consolidated transaction never allows this change.
		if(isConsolidado(transacao)) {
			throw new GenericException("Não é permitido alterar a data de vencimento de uma transação consolidada.");
		}
		
		if (usuario == null || usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informada para alterar a data de emissão");

		
		Transaction trx = DataModulo.newTransaction();
		try {
			try {
				trx.startTransaction();
				
				Transacao trans = findByOnlyPrimaryKey(transacao, trx, usuario);
				trans.setDataEmissao(dataNovaEmissao);
				trans.setDadosBasicos(usuario, false);
				
				trx.update(trans, usuario);
			
				
				trx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		
	}

    /**
     * Spreads the value of a CREDITO installment as reimbursement items over the same payer and
     * responsible's later open, active, non-reimbursement installments.
     */
    public void abaterCreditoNasProximasTransacoes(Transacao transacaoCredito, Usuario usuario) throws RemoteException, GenericException {

        //busca lista de parcelas com id_pagador = ao pagador do credito e data de vencimento posterior a do credito
        //criar um item de cada transacao para reembolsar o valor do credito na proxima parcela

        if (!transacaoCredito.getOrigem().equals(Transacao.CREDITO))
            throw new GenericException("Não foi possível abater o Crédito!\nParcela selecionada deve ser de origem igual a CRÉDITO.");


        /**
         * 1 - verificar se o valor do crédito selecionado é menor que o total das parcelas
         */
        StringBuilder query = new StringBuilder();
        query.append("select sum(t.valor) AS valor from tb_transacao t ");
        query.append("where t.id_pagador = ");
        query.append(transacaoCredito.getIdPagador());
        query.append(" and t.status = 'ATIVO' ");
        query.append(" and t.origem not like 'REEMBOLSO%' ");
        // Only installments due strictly after the credit's due date are counted. The date is
        // compared as text formatted by Util.dateFormat.
        query.append(" and t.situacao = 'ABERTO' and t.data_vencimento > '");
        query.append(Util.dateFormat.format(transacaoCredito.getDataVencimento()));
        query.append("' ");
        // When the credit has no responsible id, the concatenation writes "null", so coalesce
        // falls back to the payer on both sides.
        query.append(" and coalesce(t.id_responsavel, t.id_pagador) = coalesce(" + transacaoCredito.getIdResponsavel() + ", " + transacaoCredito.getIdPagador() + ") ");
        query.append(" group by t.id_pagador ");

        ArrayList transacoes = QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString());
        // The sum is grouped by payer, so at most one row comes back. With no matching installment
        // there is no row for get(0).
        Transacao t = (Transacao) transacoes.get(0);
        // The credit may equal the open total but not exceed it, so the loop below can always
        // absorb the whole credit.
        if (transacaoCredito.getValor().doubleValue() > t.getValor().doubleValue())
            throw new GenericException("Não foi possível abater o Crédito!\nValor do crédito maior que o valor das parcelas em aberto.");

        TransacaoItem itensCredito = new TransacaoItem();
        itensCredito.setIdTransacao(transacaoCredito.getIdTransacao());
        itensCredito = findByPrimaryKey(itensCredito, usuario);

        TransacaoItem itensReembolso = new TransacaoItem();
        // Any item of type CREDITO that already points at this credit item means the credit was
        // used, either here or by gerarTransacaoReembolso, which sets the same reference and type.
        itensReembolso.setIdReferencia(itensCredito.getIdTransacaoItem());
        itensReembolso.setTipo(Transacao.CREDITO);
        itensReembolso = findByPrimaryKey(itensReembolso, usuario);
        if (itensReembolso != null && itensReembolso.getIdTransacaoItem() != null)
            throw new GenericException("Não foi possível abater o Crédito!\nEste crédito já foi reembolsado.");

        ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
        cf.setId_org(transacaoCredito.getId_org());
        cf = findByCache(cf, usuario);
        // The reimbursement chart of accounts must be configured before any write starts.
        if (cf.getIdPlanoContaReembolso() == null)
            throw new GenericException("Não foi possível abater o Crédito!\nNecessário inserir plano de contas para parcelas de reembolso na configuração do financeiro");

        query = new StringBuilder();
        query.append("select * from tb_transacao t ");
        query.append("where t.id_pagador = ");
        query.append(transacaoCredito.getIdPagador());
        query.append(" and t.status = 'ATIVO' ");
        query.append(" and t.origem not like 'REEMBOLSO%' ");
        query.append(" and t.situacao = 'ABERTO' and t.data_vencimento > '");
        query.append(Util.dateFormat.format(transacaoCredito.getDataVencimento()));
        query.append("' ");
        query.append(" and coalesce(t.id_responsavel, t.id_pagador) = coalesce(" + transacaoCredito.getIdResponsavel() + ", " + transacaoCredito.getIdPagador() + ") ");
        // Due-date order makes the earliest installments absorb the credit first.
        query.append(" order by t.data_vencimento ");

        transacoes.clear();
        transacoes = QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString());

        query = new StringBuilder();
        query.append("select tcc.* from tb_centro_custo cc ");
        query.append(" join tb_transacao_centro_custo tcc on cc.id_centro_custo = tcc.id_centro_custo ");
        query.append(" join tb_transacao_item ti on tcc.id_transacao_item = ti.id_transacao_item ");
        query.append(" join tb_transacao t on t.id_transacao = ti.id_transacao ");
        query.append(" join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta ");
        query.append(" where ");
        // These are the credit item's cost centers, copied onto every reimbursement item created
        // below.
        query.append(" ti.id_transacao_item = " + itensCredito.getIdTransacaoItem() + " ");
        query.append(" group by cc.id_centro_custo ");

        ArrayList<TransacaoCentroCusto> centrosCusto = searchByQuery(query.toString(), TransacaoCentroCusto.class, usuario);

        PlanoConta pc = new PlanoConta();
        pc.setIdPlanoConta(cf.getIdPlanoContaReembolso());
        pc = findByPrimaryKey(pc, usuario);

        Transaction trx = DataModulo.newTransaction();
        try {
            trx.startTransaction();
            Double dif = transacaoCredito.getValor().doubleValue();
            for (Iterator i = transacoes.iterator(); i.hasNext();) {
                t = (Transacao) i.next();
                if (dif > 0) {
                    TransacaoItem item = new TransacaoItem();
                    item.setIdTransacao(t.getIdTransacao());
                    ArrayList<TransacaoItem> itensOriginais = (ArrayList<TransacaoItem>) findByOthersFields(item, usuario);

                    TransacaoItem ti = new TransacaoItem();
                    ti.setIdTransacao(t.getIdTransacao());
                    ti.setIdReferencia(itensCredito.getIdTransacaoItem());
                    ti.setDescricao("Reembolso do crédito da parcela " + transacaoCredito.getIdTransacao());
                    ti.setTipo(Transacao.CREDITO);
                    ti.setIdPlanoConta(pc.getIdPlanoConta());
                    ti.setOperacao(pc.getOperacao());
                    // When the remaining credit fits, the item takes all of it and the credit is
                    // used up; otherwise the item takes the whole installment value and the rest
                    // moves on to the next, later installment. For example, a credit of 150
                    // against installments of 100 and 80 gives items of 100 and 50.
                    if (dif <= t.getValor() && dif > 0) {
                        ti.setValor(dif);
                        dif = FinanceiroUtil.subtrai(dif, t.getValor(), 2);
                    } else if (dif > 0) {
                        ti.setValor(t.getValor());
                        dif = FinanceiroUtil.subtrai(dif, t.getValor(), 2);
                    }
                    ti.getCentrosCusto().addAll(centrosCusto);
                    t.getItens().add(ti);

                    ArrayList<Transacao> parcelas = new ArrayList<Transacao>();
                    parcelas.add(t);
                    parcelas = calculaRateioPercentualCentroCusto(parcelas, true);
                    parcelas = calculaCentrosCustoTransacao4(parcelas);

                    t = parcelas.get(0);
                    // The original items are added back only after the cost-center split, so the
                    // split covers just the new reimbursement item. calculaTransacao4 then runs
                    // over all the items.
                    t.getItens().addAll(itensOriginais);
                    calculaTransacao4(t, t.getItens(), null, null, false);

                    // Every installment is saved in the same transaction, so either all are
                    // committed or none.
                    salvarTransacao3(t, null, null, usuario, trx);
                }
            }
            trx.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // A rollback failure is only printed, and the original cause is rethrown.
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                // An exception thrown here, in finally, replaces any exception already propagating
                // from the try block.
                throw new GenericException(e);
            }
        }

    }

    /**
     * Creates a separate REEMBOLSO installment for the credit's payer, with the full credit value
     * and the credit's due date, and marks the credit as reimbursed.
     */
    public Transacao gerarTransacaoReembolso(Transacao transacaoCredito, Usuario usuario) throws RemoteException, GenericException {

        /**
         * 1 - gerar transação de reembolso com valor de crédito selecionado
         */
        if (!transacaoCredito.getOrigem().equals(Transacao.CREDITO))
            throw new GenericException("Não foi possível abater o Crédito!\nParcela selecionada deve ser de origem igual a CRÉDITO.");

        TransacaoItem itensCredito = new TransacaoItem();
        itensCredito.setIdTransacao(transacaoCredito.getIdTransacao());
        itensCredito = findByPrimaryKey(itensCredito, usuario);

        TransacaoItem itensReembolso = new TransacaoItem();
        itensReembolso.setIdReferencia(itensCredito.getIdTransacaoItem());
        itensReembolso.setTipo(Transacao.CREDITO);
        itensReembolso = findByPrimaryKey(itensReembolso, usuario);
        if (itensReembolso != null && itensReembolso.getIdTransacaoItem() != null)
            throw new GenericException("Não foi possível reembolar o Crédito!\nEste crédito já foi reembolsado.");

        ArrayList<Transacao> transacoesReembolso;
        Transaction trx = DataModulo.newTransaction();
        try {
            trx.startTransaction();

            // The status change is written inside the transaction, so a later failure reverts it
            // in the database. The in-memory object still holds CREDITO_REEMBOLSADO.
            transacaoCredito.setMotivo(Transacao.CREDITO_REEMBOLSADO);
            trx.update(transacaoCredito, usuario);

            ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
            cf.setId_org(transacaoCredito.getId_org());
            cf = findByCache(cf, usuario);
            // This check runs after the update, so throwing here rolls that update back.
            if (cf.getIdPlanoContaReembolso() == null)
                throw new GenericException("Não foi possível gerar o Reembolso!\nNecessário inserir plano de contas para parcelas de reembolso na configuração do financeiro");

            PlanoConta pc = new PlanoConta();
            pc.setIdPlanoConta(cf.getIdPlanoContaReembolso());
            pc = findByPrimaryKey(pc, usuario);

            ArrayList<TransacaoCentroCusto> al = buscarCentroCustoByTransacao(null, itensCredito.getIdTransacaoItem());

            Transacao t = new Transacao();

            Perfil pagador = new Perfil();
            pagador.setIdPerfil(transacaoCredito.getIdPagador());
            t.setDataVencimento(transacaoCredito.getDataVencimento());
            t.setOrigem(Transacao.REEMBOLSO);

            TransacaoItem ti = new TransacaoItem();
            ti.setIdPlanoConta(pc.getIdPlanoConta());
            ti.setOperacao(pc.getOperacao());
            ti.setDescricao("Reembolso do crédito da parcela " + (transacaoCredito.getNumeroParcela() != null ? transacaoCredito.getNumeroParcela() : "") + " de " + DateUtil.getDataDDMMYYYY(transacaoCredito.getDataVencimento()));
            ti.setTipo(Transacao.CREDITO);
            ti.setAplicaConvenio(0);
            ti.setValor(transacaoCredito.getValor());
            // The reference ties this item back to the credit item, which makes the duplicate
            // checks refuse a second use.
            ti.setIdReferencia(itensCredito.getIdTransacaoItem());
            ti.getCentrosCusto().addAll(al);
            t.getItens().add(ti);

            ArrayList<Transacao> parcelas = new ArrayList<Transacao>();
            parcelas.add(t);
            parcelas = calculaRateioPercentualCentroCusto(parcelas, true);
            transacoesReembolso = gerarTransacoes4(
                    pagador,
                    parcelas,
                    new ArrayList<Encargo>(),
                    new ArrayList<Desconto>(),
                    new ArrayList<IConvenioTransacao>(),
                    new ArrayList<IPagadorItem>(),
                    null,
                    false,
                    false,
                    "REEMBOLSO DE CRÉDITO",
                    Transacao.REEMBOLSO,
                    usuario,
                    trx);

            // gerarTransacoes4 gets only the payer, so the responsible is copied afterwards, and
            // only onto the first generated transaction.
            if(transacaoCredito.getIdResponsavel() != null && transacoesReembolso.size() > 0) {
                Transacao trans = transacoesReembolso.get(0);
                trans.setIdResponsavel(transacaoCredito.getIdResponsavel());
                trx.update(trans, usuario);
            }

            trx.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }


        // Returns null when gerarTransacoes4 produced nothing.
        return (transacoesReembolso.size() > 0 ? transacoesReembolso.get(0) : null);
    }

    /**
     * busca os centros de custo de uma transacao ou de um item de transacao
     */
    public ArrayList<TransacaoCentroCusto> buscarCentroCustoByTransacao(Integer idTransacao, Integer idTransacaoItem) throws GenericException {

        StringBuilder query = new StringBuilder();
        query.append("select tcc.* from tb_centro_custo cc ");
        query.append(" join tb_transacao_centro_custo tcc on cc.id_centro_custo = tcc.id_centro_custo ");
        query.append(" join tb_transacao_item ti on tcc.id_transacao_item = ti.id_transacao_item ");
        query.append(" join tb_transacao t on t.id_transacao = ti.id_transacao ");

        // The filter is appended to the last join's ON clause, since there is no WHERE. If both
        // ids are null, every row is returned. If both are given, only idTransacao filters.
        if (idTransacao != null) {
            query.append(" and t.id_transacao = ");
            query.append(idTransacao);
        } else if (idTransacaoItem != null) {
            query.append(" and ti.id_transacao_item = ");
            query.append(idTransacaoItem);
        }

        // Grouping is added whenever an item id is passed, even when idTransacao is the one doing
        // the filtering.
        if (idTransacaoItem != null)
            query.append(" group by ti.id_transacao_item, cc.id_centro_custo ");

        return (ArrayList<TransacaoCentroCusto>)QueryFactory.getInstance().newInstance(TransacaoCentroCusto.class).select(query.toString());
    }

    private void verificarMesDiferente(ArrayList<Transacao> transacoes) throws GenericException {
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        for(Transacao t : transacoes) {
            cal.setTime(t.getDataVencimento());
            for(Transacao t2 : transacoes) {
               cal2.setTime(t2.getDataVencimento());
               // Only the month field is compared, so January of two different years passes. An
               // empty list passes.
               if(cal.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
                   throw new GenericException("Para realizar a unificação de parcelas selecione meses iguais.");
               }
            }
        }
    }

    public ArrayList<Transacao> unificarTransacaoesMesmoMes(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {

        Map<java.util.Date, ArrayList<Transacao>> transacoesData = new HashMap<java.util.Date, ArrayList<Transacao>>();
        ArrayList<Transacao> trans = new ArrayList<Transacao>();
        for (Transacao transacao : transacoes){
            trans = new ArrayList<Transacao>();

            // Every installment is checked before the transaction starts, so one that is not
            // ABERTO aborts with nothing written.
            if (!transacao.getSituacao().equals(Transacao.ABERTO))
                throw new GenericException("Não foi possível unificar as parcelas!\nSelecione apenas parcelas com situação em ABERTO.");

            Calendar data = Calendar.getInstance();
            data.setTime(transacao.getDataVencimento());
            // Calendar is lenient here, so day 0 becomes the last day of the previous month. Every
            // date in one month maps to the same key, for example any March date maps to the end
            // of February. The time of day is kept in the key.
            data.set(Calendar.DAY_OF_MONTH, 0);
            if(transacoesData.isEmpty()) {
                trans.add(transacao);
                transacoesData.put(data.getTime(), trans);
            } else if(transacoesData.get(data.getTime()) != null) {
                trans = transacoesData.get(data.getTime());
                trans.add(transacao);
            } else {
                trans.add(transacao);
                transacoesData.put(data.getTime(), trans);
            }
        }

        Transaction trx = DataModulo.newTransaction();
        try {
            trx.startTransaction();

            Set<java.util.Date> keySet = transacoesData.keySet();
            for(java.util.Date id : keySet) {
                trans = new ArrayList<Transacao>();
                trans = transacoesData.get(id);
                if(!trans.isEmpty()) {
                    // Groups holding a single installment are left as they are. Groups are visited
                    // in HashMap order.
                    if(trans.size() > 1) {
                        unificarTransacaoes(trans, usuario, trx);
                    }
                }
            }

            trx.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }

        // Always returns null. The result is only in the database.
        return null;
    }

    /**
     * The first transaction sets the reference values, and the responsible falls back to the
     * payer. An empty list returns true. Each flag turns on its own check.
     */
    public boolean validaTransacoesMesmoPagadorResponsavel(ArrayList<Transacao> transacoes, boolean validaMesmoPagador, boolean validaMesmoResponsavel) {
        Integer idResponsavel = null;
        Integer idPagador = null;
        for(Transacao trans : transacoes) {
            if(idResponsavel == null)
                idResponsavel = trans.getIdResponsavel() != null ? trans.getIdResponsavel() : trans.getIdPagador();
            if(idPagador == null)
                idPagador = trans.getIdPagador();
            Integer id = trans.getIdResponsavel() != null ? trans.getIdResponsavel() : trans.getIdPagador();
            if(!idResponsavel.equals(id) && validaMesmoResponsavel)
                return false;
            if(!idPagador.equals(trans.getIdPagador()) && validaMesmoPagador)
                return false;
        }
        return true;
    }

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Transacao unificarTransacaoes(ArrayList<Transacao> transacoes, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
		ArrayList<TransacaoItem> itensGeral = new ArrayList<TransacaoItem>(0);
		//Mapa para controle de duplicidade por ID do transacao item
		Map <Integer, TransacaoItem>itensDuplicidade = new WeakHashMap<Integer, TransacaoItem>(0);
		
		// The pagador and responsável check runs before any lookup, so mixed selections fail
		// without touching the database.
		if(!validaTransacoesMesmoPagadorResponsavel(transacoes, true, true)){
			throw new GenericException("Não foi possível realizar a unificação das parcelas.\n" +
									   "É permitido realizar a unificação somente de parcelas\n" +
									   "do mesmo pagador e responsavel financeiro.");
		}
		
		for(Transacao trans : transacoes) {
			// Every selected transaction must be ABERTO; one exception aborts the whole
			// unification.
			if(!Transacao.ABERTO.equals(trans.getSituacao())) {
				throw new GenericException("Não foi possível unificar as parcelas!\n" +
										   "Foram selecionadas parcelas com situação diferente de ABERTO.");
			}
		}
		
		Transacao transacaoUnificada = null;

		//obter dados comuns
		for (Transacao t : transacoes) {
			// The base for the unified transaction is a clone of the one with the latest due date.
			// Because after() is strict, on a tie the first in the list is kept.
			if(transacaoUnificada == null) {
				transacaoUnificada = t.clone();
			}
			if(t.getDataVencimento().after(transacaoUnificada.getDataVencimento())) {
				transacaoUnificada = t.clone();
			}
		}
		
		int nrParcelasAplicaConvenios = 0;
		
		//verifica se apenas as parcelas que possuem itens que seja aplicado os convênios 
		for(Transacao trans : transacoes) {
			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(trans.getIdTransacao());
			ti.setAplicaConvenio(1);
			ArrayList<TransacaoItem> al = findByOthersFields(ti, usuario);
			if(al.size() > 0) {
				nrParcelasAplicaConvenios++;
			}
		}
		
		//se houver parcelas selecionadas com aplicação de convênios, será validado se todas as parcelas possuem os mesmos convênios para 
		//que seja permitida a unificação
		if(nrParcelasAplicaConvenios > 1) {
			verificaSimilaridadeConvenios(transacoes);
		}
		
		//obter itens, descontos e encargos de cada transação
		ArrayList<TransacaoDesconto> descontos = new ArrayList<TransacaoDesconto>();
		ArrayList<TransacaoEncargo> encargos = new ArrayList<TransacaoEncargo>(); 
		for(Transacao trans : transacoes) {
			//itens
			TransacaoItem it = new TransacaoItem();
			it.setIdTransacao(trans.getIdTransacao());
			ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) super.findByOthersFields(it, usuario);
			
			//Como os itens de convenios serão criados automaticamente apos calcular a transação, e foi mantido os itens da transação 
			//em questão, não haverá a necessidade dos seus itens de convenios originais.
			for(TransacaoItem item:itens){
				// An item counts as an original convênio item only when all four convênio fields
				// are set. This also guarantees getTipoConvenio() is non-null in the check further
				// down.
				if((item.getIdConvenio() != null && item.getValorConvenio() != null && item.getTipoConvenio() != null && item.getOrdemConvenio() != null)){
					itensDuplicidade.put(item.getIdTransacaoItem(), item);
				}
			}

			itensGeral.addAll(itens);
			TransacaoDesconto td = new TransacaoDesconto();
			td.setIdTransacao(trans.getIdTransacao());
			descontos.addAll(findByOthersFields(td, usuario));
			//encargos
			TransacaoEncargo te = new TransacaoEncargo();
			te.setIdTransacao(trans.getIdTransacao());
			encargos.addAll(findByOthersFields(te, usuario));
		}
		//REMOVE encargos iguais
		ArrayList<TransacaoEncargo> encargosFinal = new ArrayList<TransacaoEncargo>();
		ArrayList<Integer> encargosJaAdicionados = new ArrayList<Integer>();
		for (TransacaoEncargo te : encargos) {
			// Only the first encargo of each idEncargo is kept.
			if(!encargosJaAdicionados.contains(te.getIdEncargo())) {
				encargosFinal.add(te);
				encargosJaAdicionados.add(te.getIdEncargo());
			}
		}
		encargos = encargosFinal; 
		
		ArrayList<TransacaoItem> itensFinal = new ArrayList<TransacaoItem>(0);
		//REMOVE Convenios (e seus itens originais) iguais
		ArrayList<Integer> convJaAdicionados = new ArrayList<Integer>();
		for (TransacaoItem transacaoItem : itensGeral) {
			System.out.println("conv: " + itensDuplicidade.get(transacaoItem.getIdTransacaoItem()));
			System.out.println("transacaoItem.getTipoConvenio(): " + transacaoItem.getTipoConvenio());
			//verifica se existe o item original do convenio na hash map (possui itens originais que foram automaticamente criados) 
			//e se o convenio do item é diferente de VALOR (caso seja VALOR todos os itens serrão incluidos automaticamente na pós transação, 
			//mantendo o rateio do convenio, caso seja PERCENTUAL, as relações entre itens serão inseridas na pós transação)  
			if(itensDuplicidade.get(transacaoItem.getIdTransacaoItem()) != null  && 
					!transacaoItem.getTipoConvenio().equals("VALOR")) {				
				//se o item não possuir id_convenio_pagador nem id_convenio, o item é ignorado.
				if((transacaoItem.getIdConvenioPagador() == null && transacaoItem.getIdConvenio() == null)
						//se possuir id_convenio_pagador e id_convenio, verifica se existem outros itens com a mesma referencia e adiciona apenas o primeiro
						|| (convJaAdicionados.contains(transacaoItem.getIdConvenioPagador()) && convJaAdicionados.contains(transacaoItem.getIdConvenio()))){
					continue;
				} else {
					itensFinal.add(transacaoItem);
					convJaAdicionados.add(transacaoItem.getIdConvenioPagador());
					convJaAdicionados.add(transacaoItem.getIdConvenio());
				}
			} else {
				// All other items, including VALOR convênio items, are copied. The copy carries
				// the original's centers until they are reloaded below.
				TransacaoItem itemNovo = transacaoItem.cloneTransacaoItem();
				itemNovo.setCentrosCusto( transacaoItem.getCentrosCusto());
				itensFinal.add(itemNovo);
			}
		}		
		
		//REMOVE Convenios PERCENTUAL duplicados, para evitar criar itens duplicados
		ArrayList<TransacaoItem> conveniosDuplicados = new ArrayList<TransacaoItem>(0);
		for(TransacaoItem ti : itensFinal) {
			if(ti.getIdConvenio() != null && ti.getTipoConvenio() != null && ti.getTipoConvenio().equals("PERCENTUAL") &&
			   (ti.getValorConvenio() != null) && ti.getOrdemConvenio() != null){
				//verifica se são conveniosreferenciais e se são iguais 
				for (TransacaoItem ti2 : itensFinal) {
					// Compares each PERCENTUAL convênio item with every other item. The scan for
					// ti stops at the first item already marked as a duplicate.
					if(ti.getIdTransacaoItem() != null && !ti.getIdTransacaoItem().equals(ti2.getIdTransacaoItem())){
						if(conveniosDuplicados.contains(ti2)){
							break;
						}	
						
						if(ti.getIdConvenio().equals(ti2.getIdConvenio()) && ti.getTipoConvenio().equals(ti2.getTipoConvenio()) &&
						   ti.getValorConvenio().equals(ti2.getValorConvenio()) && ti.getOrdemConvenio().equals(ti2.getOrdemConvenio())){
							conveniosDuplicados.add(ti2);
						}
					}
				}
			}
		}
		itensFinal.removeAll(conveniosDuplicados);
		//FIM DA REMOÇÃO DE CONVENIOS PERCENTUAIS EXTRA
		
		
		for (TransacaoItem item : itensFinal) {
			//centro de custos item
			ArrayList<TransacaoCentroCusto> centros = 
					buscarCentroCustoByTransacao(null , item.getIdTransacaoItem());
			for (TransacaoCentroCusto tcc : centros) {
				// Clearing the ids makes the centers save as new rows under the new item.
				tcc.setIdTransacaoCentroCusto(null);
			}
			item.setCentrosCusto(new ArrayList<ICentroCusto>());
			item.getCentrosCusto().addAll(centros);
			
			// A null id makes the item insert as a new row in the unified transaction instead of
			// updating the original one.
			item.setIdTransacaoItem(null);
		}
		
		//ajustando transacao
		transacaoUnificada.setItens(itensFinal);
		
		// A transaction is opened here only when the caller gives none. Commit and close happen
		// only in that case, and a caller-supplied trx is left for the caller to commit.
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try{
			trx.startTransaction();
			
			//salvar transacao
			transacaoUnificada.setOrigem(Transacao.UNIFICACAO);
			// A null id saves the unified transaction as a new record. Notice, collection and
			// agreement markers from the base transaction are not carried over.
			transacaoUnificada.setIdTransacao(null);
			transacaoUnificada.setIsNotaFiscal(0);
			transacaoUnificada.setIsSCPCSerasa(0);
			transacaoUnificada.setIsAssessoriaCobranca(0);
			transacaoUnificada.setIdAcordoFinanceiro(null);
			transacaoUnificada.setIdAcordoFinanceiroCancelamento(null);
			transacaoUnificada.setIdAcordoFinanceiroDespesa(null);
			transacaoUnificada.setIdAcordoFinanceiroDespesaCancelamento(null);
			
			// ATUALIZA CALCULO ITENS
			calculaTransacao4(transacaoUnificada, transacaoUnificada.getItens(), encargos, null, false);

			//salvando transação com os itens já calculados
			transacaoUnificada = salvarTransacao3(transacaoUnificada, null, null, usuario, trx);

			//cria registro de unificacao
			UnificacaoTransacao unificacao = new UnificacaoTransacao();
			unificacao.setIdTransacaoUnificada(transacaoUnificada.getIdTransacao());
			unificacao.setDataUnificacao(DateUtil.getSQLDate());
			unificacao.setIdUsuarioUnificacao(usuario.getIdUsuario());
			unificacao.setStatus(UnificacaoTransacao.ATIVO);
			unificacao.setDadosBasicos(usuario, true);
			// The key is generated before the insert and is reused by each parcela record and each
			// cancellation message.
			unificacao.setIdUnificacaoTransacao(getGen(unificacao, trx));
			
			trx.insert(unificacao,usuario);
			
			//salvando descontos 
			for (TransacaoDesconto td : descontos) {
				// Descontos from every original transaction are inserted as new rows that point to
				// the unified transaction.
				td.setIdTransacaoDesconto(getGen(td, trx));
				td.setIdTransacao(transacaoUnificada.getIdTransacao());
				td.setDadosBasicos(usuario, true);
				trx.insert(td,usuario);
			}
			
			//Atualiza Itens para referenciar nova Transacao
			for (TransacaoItem item : itensFinal) {
				// Requerimentos referenced by the items are repointed to the unified transaction.
				if("SOLICITACAO_REQUERIMENTO".equals(item.tipoReferencia())) {
					String query = (" update tb_solicitacao_requerimento sr " +
									" set sr.id_transacao = '" + transacaoUnificada.getIdTransacao() + "', " + 
									" sr.data_alteracao = current_timestamp() where sr.id_solicitacao_requerimento = '" + item.getIdReferencia() + "' ");
					trx.execute(query);
				}
			}
			
			//insere relacionamento das parcelas a unificação
			for (Transacao trans : transacoes) {
				UnificacaoTransacaoParcela parc = new UnificacaoTransacaoParcela();
				parc.setIdTransacaoCancelada(trans.getIdTransacao());
				parc.setIdUnificacaoTransacao(unificacao.getIdUnificacaoTransacao());
				parc.setDadosBasicos(usuario,true);
				parc.setIdUnificacaoTransacaoParcela(getGen(parc, trx));
				trx.insert(parc, usuario);
				
				//cancela parcelas
				cancelarTransacao(trans, "Unificação de parcelas - Cod: " + unificacao.getIdUnificacaoTransacao(), true, usuario, trx);
			}
			
			if(closeConnection){
				trx.commitTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch(SQLException sqle){
				sqle.printStackTrace();
			}
			throw new GenericException(e);
			
		}finally{
			try{
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		return null;
	}

	/**
	 * Verifica se todos os convenios estão de acordo para realizar a unificação
	 * @param transacoes
	 * @throws GenericException
	 */
	@SuppressWarnings("rawtypes")
	public void verificaSimilaridadeConvenios(ArrayList<Transacao> transacoes) throws GenericException{
		if(transacoes != null){
			StringBuilder query = new StringBuilder();
			query.append(" select ");
			query.append(" ti.id_transacao_item, ");
			query.append(" ti.id_convenio, ");
			query.append(" ti.ordem_convenio, ");
			query.append(" ti.tipo_convenio, ");
			query.append(" ti.valor_convenio, ");
			query.append(" count(distinct ti.id_transacao) trxx ");
			query.append(" from  ");
			query.append(" tb_transacao_item ti ");
			query.append(" where ");
			query.append("ti.id_transacao in ( ");
			//monta o joinTransacaoes concatenando os id das transacoes para validar os itens
			 {
	
				for (Transacao transacao : transacoes) {
					query.append(transacao.getIdTransacao());
					query.append(", ");
				}
			}
			// The trailing -1 closes the comma left after the last id, so two transactions 10 and
			// 11 give "in (10, 11, -1)". The -1 matches no transaction, and an empty list would
			// still produce valid SQL.
			query.append("-1) ");
			query.append(" and ti.id_convenio is not null ");
			query.append(" group by ");
			query.append(" ti.id_convenio, ");
			query.append(" ti.ordem_convenio, ");
			query.append(" ti.tipo_convenio, ");
			query.append(" ti.valor_convenio ");
			query.append(" having  ");
			// A convênio group (id, ordem, tipo, valor) is rejected when it is not found in every
			// selected transaction. With 3 transactions, a group found in only 2 gives trxx = 2 <>
			// 3, so the unification is refused.
			query.append(" trxx <> ");
			query.append(transacoes.size());
			
			ArrayList<TransacaoItem>al = (ArrayList<TransacaoItem>) QueryFactory.getInstance().newInstance(TransacaoItem.class).select(query.toString());

			if(!al.isEmpty()) {
				throw new GenericException("Não foi possível unificar as parcelas! As parcelas selecionadas possuem convênios diferentes.\n" +
						   				   "Verifique se os convênios possuem um mesmo Tipo, Valor e Ordem para realizar a unificação das transações. ");
			}
		} else {
			throw new GenericException("Nenhuma transação informada para verificação de Similaridade dos Convênios.");
		}
	}
			
	@Override
	public TransacaoItem calculaRateioPercentualCentroCusto(TransacaoItem item, boolean removeRefernciaItemTransacao) throws GenericException, RemoteException {
		
		// Wraps the single item in a temporary Transacao so the list version can be reused. The
		// result is the first item of that transaction.
		Transacao t2 = new Transacao();
		t2.getItens().add(item);
		ArrayList<Transacao> trans = new ArrayList<Transacao>();
		trans.add(t2);
		trans =	calculaRateioPercentualCentroCusto(trans, removeRefernciaItemTransacao);
		return trans.get(0).getItens().get(0);
	}
	
	@Override
	public ArrayList<Transacao> calculaRateioPercentualCentroCusto(ArrayList<Transacao> transacoes) throws GenericException, RemoteException {
		return calculaRateioPercentualCentroCusto(transacoes, false);
	}
	
	@Override
	public ArrayList<Transacao> calculaRateioPercentualCentroCusto(ArrayList<Transacao> transacoes, boolean removeReferenciaItemTransacao) throws GenericException, RemoteException {
		
		// Unlike the other methods here, an empty input throws IllegalArgumentException, not
		// GenericException.
		if(transacoes == null || transacoes.isEmpty()) throw new IllegalArgumentException("Nenhuma transação informada.");
		
		TransacaoItem item;
		ArrayList<ICentroCusto> centros;
		
		for(Transacao transacao : transacoes){
			
			ArrayList<TransacaoItem> itens = transacao.getItens();
		
			for (Iterator iterator = itens.iterator(); iterator.hasNext();) {
				item = (TransacaoItem) iterator.next();
				
				centros = item.getCentrosCusto();
				
				double size = centros.size();
				double total = 0d;
				for (ICentroCusto ic : centros) {
					
					TransacaoCentroCusto centro = (TransacaoCentroCusto)ic;
					
					// Centers without a percentual get an equal share: 3 centers give 33.33 each,
					// for a total of 99.99.
					double percentual = ic.percentual() != null ? ic.percentual().doubleValue() : FinanceiroUtil.divide(100d, size, 2);
					centro.setPercentual(percentual);
					// The value is cleared so only the percentual defines the split.
					centro.setValor(null);
					
					// When requested, the centers are detached from their item so they can be
					// saved under another item.
					if(removeReferenciaItemTransacao){
						centro.setIdTransacaoItem(null);
					}
					

					total = FinanceiroUtil.soma(percentual, total, 2);
				}
				
				//a sobra do arredondamento vai para o último centro de custo
				double sobra = FinanceiroUtil.subtrai(100D, total, 2);
				
				if(centros != null && centros.size() > 0){
					TransacaoCentroCusto centro = (TransacaoCentroCusto)centros.get((centros.size() - 1) );
					
					centro.setPercentual(FinanceiroUtil.soma(centro.getPercentual() ,  sobra, 2));
				}
				
			}			
		}
		
		return transacoes;
	}
	
	/**
	 * Vai percorrer todos os itens de transação e agrupá-los por tipo de referência (SALDO_BASE, SOLICITACAO_REQUERIMENTO ...), 
	 * Id referência (caso exista), e Plano de Contas. 
	 * @param transacoes Lista de transações para ser encontrado os itens
	 * @param somenteConvenios Boolean para identificar se busca todos os itens ou somente convênios
	 * @param itemEspecifico Um TransacaoItem caso tenha somente um item a ser buscado
	 * @param usuario Usuário logado
	 * @return TransacaoItemRemocaoItens
	 * @throws GenericException Exceção genérica
	 * @throws RemoteException Exceção de remoto
	 */
	@Override
	public ArrayList<TransacaoItemRemocaoItens> findTransacaoItensAgrupadoPorReferenciaTipoPlanoConto(List<Transacao> transacoes, boolean somenteConvenios, TransacaoItem itemEspecifico, Usuario usuario) throws GenericException, RemoteException{
		if(transacoes != null && !transacoes.isEmpty()){
			List<Transacao> abertas = new ArrayList<Transacao>(0);
			for (Transacao t : transacoes) {
				// Only ABERTO or BAIXADA transactions are queried; others are dropped. If none
				// remain, a GenericException is thrown.
				if(Transacao.ABERTO.equals(t.getSituacao()) || Transacao.BAIXADA.equals(t.getSituacao())) {
					abertas.add(t);
				}
			}
			
			if(!abertas.isEmpty()) {
				String whereConv = "";
				if(somenteConvenios) {
					whereConv = " and ti.id_convenio is not null ";
				}
				
				// Narrows the result to a single item when that item has an id.
				if(itemEspecifico != null && itemEspecifico.getIdTransacaoItem() != null) {
					whereConv += " and ti.id_transacao_item = " + itemEspecifico.getIdTransacaoItem() + " ";
				}
				
				String ids = StringUtil.commafyIds(abertas, "idTransacao");
				
				// Rows are grouped by referência, tipo and plano de conta. numero_parcelas counts
				// distinct transactions, and idItens holds the grouped item ids as comma-separated
				// text.
				String query = ("SELECT " + 
								"\t\t\tti.id_referencia AS 'id_referencia', " + 
								"\t\t\tCONVERT( " + 
								"\t\t\t\tgroup_concat(DISTINCT ti.descricao) USING latin1 " + 
								"\t\t\t) AS 'descricao',"+
								"\t\t\tti.tipo AS 'tipo', " + 
								"\t\t\tti.id_plano_conta AS 'id_plano_conta', " + 
								"\t\t\tti.id_convenio AS 'id_convenio', " + 
								"\t\t\tCOUNT(DISTINCT ti.id_transacao) AS numero_parcelas, " + 
								"\t\t\tCONVERT( group_concat(ti.id_transacao_item) USING latin1) AS idItens " + 
								"\t\tFROM " + 
								"\t\t\ttb_transacao_item ti " + 
								"\t\tWHERE " + 
								"\t\t\tti.id_transacao IN(" + ids + ") " + whereConv + 
								"\t\tGROUP BY " + 
								"\t\t\tti.id_referencia, " + 
								"\t\t\tti.tipo, " + 
								"\t\t\tti.id_plano_conta" );
						
				return (ArrayList<TransacaoItemRemocaoItens>) QueryFactory.getInstance().newInstance(TransacaoItemRemocaoItens.class).select(query.toString());
			}
			throw new GenericException("Nenhuma transação aberta informada ao método TransacaoManager.findTransacaoItensAgrupadoPorReferenciaTipoPlanoConto(...)");
		} else {
			throw new GenericException("Nenhuma transação informada.");
		}
	}
	
	@Deprecated
	@Override
	public boolean removeTransacaoItens(TransacaoItemRemocaoItens item, boolean aplicarSobreResponsaveis, Usuario usuario) throws GenericException, RemoteException{
		if(item == null) throw new GenericException("Nenhum Item informado para ser removido.");
		// This overload always opens, commits and closes its own transaction.
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			ArrayList<TransacaoItemRemocaoItens> itens = new ArrayList<TransacaoItemRemocaoItens>(0);
			itens.add(item);
			removeTransacaoItens(itens, aplicarSobreResponsaveis, usuario, trx);
			trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return true;
	}
	
	@Deprecated
	@Override
	public boolean removeTransacaoItens(ArrayList<TransacaoItemRemocaoItens> array, boolean aplicarSobreResponsaveis, Usuario usuario, Transaction transaction) throws GenericException, RemoteException, SQLException{
		if(array == null || array.isEmpty()) throw new GenericException("Nenhum Item Transação informado para ser removido.");
		
		boolean retorno = true;
		
		List<Integer> ids = new ArrayList<Integer>(0);
		for (TransacaoItemRemocaoItens ti : array) {
			// Item ids are read from the idItens text of each group.
			ids.addAll(StringUtil.listfy(ti.getIdItens(), Integer.class));
		}
		
		// When the groups carry no ids, nothing is removed and the method still returns true.
		if(!ids.isEmpty()) {
			ArrayList<TransacaoItem>itens = new ArrayList<TransacaoItem>();
			for(Integer id:ids){
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacaoItem(id);
				itens.add(ti);
			}
			
	    	    removerTransacaoItens(null, itens, "Removido", true, true, usuario, transaction);
		}

		
		return retorno;
	}
		

	@Override
	public ArrayList<Transacao> gerarTransacoesReembolsoConvenios(ArrayList<Transacao> transacoes,Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		ArrayList<Transacao> transacoesReembolso = new ArrayList<Transacao>();
		// True only when this method opened the transaction itself. A transaction supplied by the
		// caller is never closed here.
		boolean closeConnection = false;

		// Realiza a transacao no banco de dados
		try {
			if (trx == null) {
				// controla a transacao com o banco atraves do manager
				trx = DataModulo.newTransaction();
				closeConnection = true;
			}
			trx.startTransaction();
			
			for(Transacao transacao : transacoes){
				// An ACTIVE transaction that already points back to this one means its
				// reimbursement exists, so running this again does not duplicate it.
				Transacao tverifica = new Transacao();
				tverifica.setIdTransacaoReferencia(transacao.getIdTransacao());
				tverifica.setStatus(Transacao.ATIVO);
				tverifica = this.findByPrimaryKey(tverifica, usuario);
				if(tverifica!=null){
				// Significa que para a transacao ja foi gerado o reembolso correspondente	
					continue;
				}
				
				Transacao transR = new Transacao();
				transR.setDataVencimento(transacao.getDataVencimento());
				transR.setDataCompetencia(transacao.getDataCompetencia());
				transR.setItens(new ArrayList<TransacaoItem>());
				transR.setIdTransacaoReferencia(transacao.getIdTransacao());
				
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				// Pesquisa os itens de convenio desta transacao ja trazendo o tipo de financiamento do convenio
				ArrayList<TransacaoItem> convs = findByOthersFields(ti, usuario, " ti.id_convenio is not null ", "", null);
				
				int itensConv = 0;
				
				// Itera os convenios, a partir deste ponto sao gerados os itens de transacao de reembolso de convenio
				for(TransacaoItem conv : convs){
					
					// Somente gera o reembolso para convenios REEMBOLSAVEIS
					if(conv.get_tipoFinanciamento() != null && conv.get_tipoFinanciamento().startsWith("REEMBOLSAVEL_")){
						TransacaoItem tic = new TransacaoItem();
						
						tic.setDescricao("Reembolso de Convênio: "+conv.descricao());
						// The value is negated so the reimbursement offsets the convenio item. For
						// example, 150.00 becomes -150.00.
						tic.setValor(conv.valor()*-1.0);
						tic.setIdPlanoConta(conv.getIdPlanoConta());
						tic.setAplicaConvenio(1);
						tic.setAplicaResponsaveis(0);
			
						tic.setOperacao(conv.operacao());
						tic.setIdReferencia(conv.idReferencia());
						tic.setTipo(conv.tipoReferencia());
						tic.setIdProjeto(conv.getIdProjeto());
						tic.setCalculoInicial(1);
						tic.setIdPagadorPrincipal(conv.getIdPagadorPrincipal());
						
						TransacaoCentroCusto tcc = new TransacaoCentroCusto();
						tcc.setIdTransacaoItem(conv.getIdTransacaoItem());
						
						ArrayList<TransacaoCentroCusto> centros = findByOthersFields(tcc, usuario);
						
						// Itera os centros de custos, copia do convenio com operacao invertida, e atribui ao reembolso
						for(TransacaoCentroCusto tcc2 : centros){
							// The cost-center rows read from the convenio item are changed in
							// place. Their ids are cleared so the copies carry no id of the
							// original rows.
							tcc2.setValor(tcc2.getValor()*-1.0);// transforma de soma pra subtracao e vice-versa
							tcc2.setIdTransacaoCentroCusto(null);
						}
						
						tic.setCentrosCusto(new ArrayList<>());
						tic.getCentrosCusto().addAll(centros);
						transR.getItens().add(tic);
						// Only REEMBOLSAVEL items are counted here. They alone decide whether a
						// reimbursement is produced.
						itensConv++;
						
					}else if(conv.get_tipoFinanciamento() != null && conv.get_tipoFinanciamento().startsWith("NAO_REEMBOLSAVEL_")){
						
						// Verifica se existe lancamento de FIES
						TransacaoItem fies = new TransacaoItem();
						fies.setIdTransacao(transacao.getIdTransacao());
						// The NAO_REEMBOLSAVEL item is skipped when a different REEMBOLSAVEL
						// convenio on the same transaction has a higher ordem_convenio. Both
						// getIdConvenio and getOrdemConvenio must be non-null, otherwise the
						// exception goes to the rollback below.
						String where = 	"ti.id_convenio is not null "+
										"\t\t"+
										"AND "+
										"\t\tti.id_convenio != "+conv.getIdConvenio().toString()+" AND c.tipo_financiamento LIKE 'REEMBOLSAVEL_%' AND ti.ordem_convenio > "+conv.getOrdemConvenio().intValue();

						ArrayList<TransacaoItem> itensFies = findByOthersFields(fies, usuario, where, "", null);
						
						if(Validate.isNotEmpty(itensFies)){
							// Significa que tem um convenio REEMBOLSAVEL depois no lancamento, por isso nao gera o reembolso de NAO_REEMBOLSAVEL
							continue;
						}
						
						
						// The clone keeps the convenio item's own value and sign. Only its cost
						// centers are negated below. It does not increment itensConv.
						TransacaoItem tic = conv.cloneTransacaoItem();
						tic.setIdTransacaoItem(null);
						
						TransacaoCentroCusto tcc = new TransacaoCentroCusto();
						tcc.setIdTransacaoItem(conv.getIdTransacaoItem());
						
						ArrayList<TransacaoCentroCusto> centros = findByOthersFields(tcc, usuario);
						
						// Itera os centros de custos, copia do convenio com operacao invertida, e atribui ao reembolso
						for(TransacaoCentroCusto tcc2 : centros){
							tcc2.setValor(tcc2.getValor()*-1.0);// transforma de soma pra subtracao e vice-versa
							tcc2.setIdTransacaoCentroCusto(null);
						}
						
						tic.setCentrosCusto(new ArrayList<>());
						tic.getCentrosCusto().addAll(centros);
						
						transR.getItens().add(tic);
						
						
					}
				}
				
				// A transaction with only NAO_REEMBOLSAVEL items is dropped here, even if some of
				// its items were already added to transR.
				if(itensConv==0){
					// Sem itens de convenio reembolsavel, nao gera o reembolso
					continue;
				}
					
				// Monta o objeto Pagador para gerar a partir dele o Responsavel Finaceiro
				PagadorDefault pagador = new PagadorDefault();
				pagador.setIdPagador(transacao.getIdPagador());
				pagador.setDescricao(transacao.getMotivo());
				pagador.setIdReferencia(transacao.getIdReferencia());
				pagador.setTipoReferencia(transacao.getTipoReferencia());
				pagador.setTipoPagador("PERFIL");
				pagador.setNome(transacao.get_pagador());
				pagador.setIdUnidadeFisica(transacao.getIdUnidadeFisica());
				
				PagadorItensTransacao4 pag = new PagadorItensTransacao4();
				pag.setIdPagador(transacao.getIdPagador());
				pag.setTipoPagador(transacao.getTipoPagador());
				pag.setNome(transacao.get_pagador());
				pag.setTipoCalculoPagador(ResponsavelFinanceiro.PERCENTUAL);
				// With PERCENTUAL, a value of 100 makes this payer responsible for the whole
				// amount.
				pag.setValor(100d);
				pag.setDescricao("");
				pag.setTipoReferencia(transacao.getTipoReferencia());
				pag.setIdReferencia(transacao.getIdReferencia());
				pag.setIdUnidadeFisica(transacao.getIdUnidadeFisica());
				pag.setIdUnidadeFisica(transacao.getIdUnidadeFisica());
				
				ArrayList<Transacao> trans = new ArrayList<Transacao>();
				trans.add(transR);
				
				trans = criarTransacoes4(pagador, pag, trans, new ArrayList<Encargo>(), new ArrayList<Desconto>(), new ArrayList<IConvenioTransacao>(), null, false, false, pagador.descricao(), Transacao.REEMBOLSO_CONVENIO, usuario, trx);
				
				transR.setNumeroParcela(transacao.getNumeroParcela());
				transacoesReembolso.addAll(trans);
			}
			
			// Calcula os centros de custos da transacao
			transacoesReembolso = calculaCentrosCustoTransacao4(transacoesReembolso);
			
			// Transactions without a positive valorOriginal are not saved, but they are still in
			// the returned list.
			for(Transacao transacao : transacoesReembolso){
				// Somente salva parcelas que possuem valor original
				if(transacao.getValorOriginal()!=null && transacao.getValorOriginal()>0){
					transacao = salvarTransacao3(transacao, null, null, usuario, trx);	
				}
				
			}
			
			trx.commitTransaction();

		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			// An exception thrown from this finally block replaces any exception already leaving
			// the try.
			try {
				if (closeConnection)
					trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return transacoesReembolso;
	}
	
	@Override
	public ArrayList<Transacao> findTransacoesComBoletoPorPerfil(Perfil perfil,Usuario usuario) throws GenericException, RemoteException{
		
		// A profile with an id is required. Otherwise the query would have no payer filter.
		if(perfil==null || perfil.getIdPerfil()==null){
			throw new GenericException("Nenhum perfil informado para a consulta.");
		}
		
		Transacao transacao = new Transacao();
		transacao.setIdPagador(perfil.getIdPerfil());
		transacao.setStatus(Transacao.ATIVO);
		ArrayList<Transacao> transacoes = QueryFactory.getInstance().newInstance(Transacao.class).select(transacao, null, "t.data_vencimento ASC");
		
		
		for(Transacao t : transacoes){
			// Somente popula os boletos caso a transacao seja ativa
			if(Transacao.ATIVO.equals(t.getStatus())){
				// Only boletos in status ABERTO that are linked to this transaction through
				// tb_boleto_transacao.
				String where = 	
					"b.id_boleto IN ( "+
					"	SELECT  "+
					"		bt.id_boleto "+
					"	FROM  "+
					"		tb_boleto_transacao bt  "+
					"	WHERE  "+
					"		bt.id_transacao IN ("+t.getIdTransacao()+") "+
					")";
				
				Boleto boleto = new Boleto();
				boleto.setStatus(Boleto.ABERTO);
				
				t.setBoletos(super.findByOthersFields(boleto, usuario, where, "", null));
			}
		}
		
		return transacoes;
	}
	
	@Override
	public ArrayList<RecebimentoCartaoParcela> criarParcelasRecebimentoCartao(TipoRecebimento tipoRecebimento,Double valorPagamento, Integer numeroParcelas, Date dataPagamento, Transacao transacao, Usuario usuario) throws GenericException, RemoteException {
		// The remainder of the split goes into the last installment. If 100.00 in 3 gives 33.33,
		// the adjustment is 100.00 - 99.99 = 0.01, and installment 3 is 33.34.
		double valorParcela = FinanceiroUtil.divideRoundDown(valorPagamento, numeroParcelas.intValue(), 2);
		double ajusteUltimaParcela = FinanceiroUtil.subtrai(valorPagamento, FinanceiroUtil.multiplica(valorParcela, numeroParcelas.intValue(), 2), 2);
		ArrayList<RecebimentoCartaoParcela> parcelas = new ArrayList<RecebimentoCartaoParcela>();
		
		Date dataPrevConciliacao = dataPagamento;
		for(int i=1;i<=numeroParcelas;i++){
			// Each installment's date is computed from the previous installment's date, not from
			// dataPagamento, so the dates chain forward.
			dataPrevConciliacao = getDataPrevConciliacaoCartao(dataPrevConciliacao, tipoRecebimento, transacao != null ? transacao.getOperacao() : null, i, usuario);
			
			RecebimentoCartaoParcela parc = new RecebimentoCartaoParcela();
			parc.setDataPrevConciliacao(dataPrevConciliacao);
			parc.setNumeroParcela(i+"/"+numeroParcelas);
			parc.setSituacao(RecebimentoCartaoParcela.PENDENTE);
			parc.setValorParcela(valorParcela);
			if(i==numeroParcelas){
				// Ajuste de fechamento de centavos na ultima parcela
				parc.setValorParcela(FinanceiroUtil.soma(valorParcela, ajusteUltimaParcela, 2));
			}
			
			parc.setTaxa(tipoRecebimento.getTaxa());
			
			// Despesa takes precedence over the configured fee. The null check below then turns a
			// missing fee into zero, so the multiplication never sees null.
			if(transacao!=null && Transacao.DESPESA.equals(transacao.getOperacao())){
				// Se a transacao for de despesa nao utiliza a taxa de transacao
				parc.setTaxa(0d);
			}
			
			if(parc.getTaxa()==null){
				parc.setTaxa(0d);
			}
			
			// The fee is a percentage of the installment at 4 decimals. For 33.34 at 2.5 this
			// gives 0.8335, and both previsto and pago become 32.5065.
			parc.setValorTaxa(FinanceiroUtil.divide(FinanceiroUtil.multiplica(parc.getValorParcela(), parc.getTaxa(), 4),100d,4));
			parc.setValorPrevisto(FinanceiroUtil.subtrai(parc.getValorParcela(), parc.getValorTaxa(), 4));
			parc.setValorPago(FinanceiroUtil.subtrai(parc.getValorParcela(), parc.getValorTaxa(), 4));
			
			
			parcelas.add(parc);
		}
		return parcelas;
	}

	public Date getDataPrevConciliacaoCartao(Date dataBase, TipoRecebimento tipoRecebimento, String operacao, Integer numeroParcela, Usuario usuario) throws GenericException, RemoteException {
		Date dataPrevConciliacao = dataBase;
		
		int diasCarencia = 0;
		// A grace period applies only to RECEITA with diasCarencia set. For DESPESA,
		// diaFechamentoFatura is added as a number of days, and installments after the first add
		// 30 days. Any other operation is not shifted here.
		if(tipoRecebimento.getDiasCarencia()!=null && Transacao.RECEITA.equals(operacao)){
			diasCarencia = tipoRecebimento.getDiasCarencia();	
		}else if(Transacao.DESPESA.equals(operacao)){
			
			if(tipoRecebimento.getDiaFechamentoFatura()!=null){
				dataPrevConciliacao = DateUtil.getSQLDate(DateUtil.adicionaDias(dataPrevConciliacao, tipoRecebimento.getDiaFechamentoFatura()));
			}
			
			if(numeroParcela!=null && numeroParcela>1){
				diasCarencia = 30;	
			}
		}
		
		dataPrevConciliacao = DateUtil.getSQLDate(DateUtil.adicionaDias(dataPrevConciliacao, diasCarencia));
		
		// The pinned day is diaRecebimento, or diaPagamento for DESPESA.
		Integer diaPreferencial = tipoRecebimento.getDiaRecebimento();
		if(Transacao.DESPESA.equals(operacao)){
			diaPreferencial = tipoRecebimento.getDiaPagamento();
		}
		
		// When a preferred day exists, the date always moves one month forward and is set to that
		// day of the month.
		if(diaPreferencial!=null){
			int dia = DateUtil.getDiaMes(dataPrevConciliacao);
			if(dia>=diaPreferencial && (numeroParcela==null || numeroParcela<=1)){
				dataPrevConciliacao = DateUtil.getSQLDate(DateUtil.adicionaMeses(dataPrevConciliacao, 1));
				dataPrevConciliacao = DateUtil.getSQLDate((java.util.Date)DateUtil.setDiaMes(dataPrevConciliacao, diaPreferencial));
			}else{
				dataPrevConciliacao = DateUtil.getSQLDate(DateUtil.adicionaMeses(dataPrevConciliacao, 1));
				dataPrevConciliacao = DateUtil.getSQLDate((java.util.Date)DateUtil.setDiaMes(dataPrevConciliacao, diaPreferencial));
			}
		}
		
		// getProximoDiaUtilFeriado runs last, so nothing changes the date after it.
		dataPrevConciliacao = getProximoDiaUtilFeriado(dataPrevConciliacao, this, usuario);
		
		return dataPrevConciliacao;
	}

	@Override
	public void baixarTransacao(Transacao transacao, Integer idPlanoConta, String motivo, Usuario usuario, Transaction trxx) throws RemoteException,
			GenericException {
		
		if(transacao==null || transacao.getIdTransacao()==null){
			throw new GenericException("Nenhuma transação informada para alterar  a baixa");
		}else{
			boolean closeConnection = false;
			if (trxx == null) {
				// controla a transacao com o banco atraves do manager
				trxx = DataModulo.newTransaction();
				closeConnection = true;
			}
			
			try {
				trxx.startTransaction();
				
				// The transaction is reloaded inside trxx so the ABERTO check uses the stored
				// situation, not the caller's copy.
				transacao = super.findByOnlyPrimaryKey(transacao, trxx, usuario);

				if(!Transacao.ABERTO.equals(transacao.getSituacao())){
					throw new GenericException("A transação informada para baixa deve estar ABERTA.");
				}
				
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacaoItem(super.getGen(ti, trxx));
				ti.setIdTransacao(transacao.getIdTransacao());
				ti.setDescricao("Baixa: "+motivo);
				ti.setTipo("BAIXA");
				ti.setIdPlanoConta(idPlanoConta);
				ti.setOperacao("SUBTRAI");
				// The BAIXA item subtracts the whole transaction value.
				ti.setValor(transacao.getValor());
				ti.setDadosBasicos(usuario, true);
				ti.setId_org(transacao.getId_org());
				
				trxx.insert(ti, usuario);
				
				// Soma por centro de custo os valores dos itens da transacao para o item de baixa
				String query =	"select "+
								"	tmp.id_centro_custo, "+
								"	sum(tmp.valor_calculado) as valor,"+
								"	null id_transacao_item,"+
								"	null percentual,"+
								"	null status,"+
								"	null _centroCusto,"+
								"	null _idTransacao,"+
								"	null id_transacao_centro_custo "+
								"from "+
								"	 "+
								"( "+
								"	select "+
								" 		t.operacao, "+
								" 		pc.operacao operacao_plano, "+
								" 		round(((case "+
								" 			when if(pc.operacao = 'SOMA', '+', '-') <> t.operacao then -1 "+
								" 			else  "+
								" 				1 "+
								" 		end) * tcc.valor),2) as valor_calculado, "+
								" 		tcc.id_centro_custo, "+
								" 		cc.descricao as centro_custo "+
								" from "+
								" 		tb_transacao_centro_custo tcc "+
								" 		join tb_transacao_item ti on ti.id_transacao_item = tcc.id_transacao_item "+
								" 		join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
								" 		join tb_centro_custo cc on cc.id_centro_custo = tcc.id_centro_custo "+
								" 		join tb_transacao t on t.id_transacao = ti.id_transacao "+
								" where "+
								" 		ti.id_transacao =  "+transacao.getIdTransacao()+
								"	) tmp group by "+
								"	tmp.id_centro_custo "+
								" ";
				
				ArrayList<TransacaoCentroCusto> centros = QueryFactory.getInstance().newInstance(TransacaoCentroCusto.class).selectWithLock(query, trxx);
				
				for(TransacaoCentroCusto aux : centros){
					TransacaoCentroCusto tcc = new TransacaoCentroCusto();
					tcc.setIdTransacaoCentroCusto(super.getGen(tcc, trxx));
					tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
					tcc.setIdCentroCusto(aux.idCentroCusto());
					tcc.setPercentual(0d);
					tcc.setValor(aux.getValor());
					tcc.setStatus("ATIVO");
					tcc.setDadosBasicos(usuario, true);
					
					trxx.insert(tcc, usuario);
				}
				
				
				
				TransacaoItem it = new TransacaoItem();
				it.setIdTransacao(transacao.getIdTransacao());
				ArrayList itens = super.findByOthersFields(it, trxx, usuario);
				
				// The recalculation includes the new BAIXA item, and it runs before the situation
				// is set to BAIXADA.
				transacao = calculaTransacao4(transacao, itens, null, null, false);

				transacao.setSituacao(Transacao.BAIXADA);
				trxx.update(transacao, usuario);
				
				// With a caller-supplied transaction, committing is left to the caller.
				if (closeConnection)
					trxx.commitTransaction();
				
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}finally{
				try {
					if (closeConnection)
						trxx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		
	}
	
	@Override
	public void baixarTransacao(ArrayList<Transacao> parcelasBaixar, Integer idPlanoConta, String motivo, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		// An empty or null list returns before the plano check. A null plano fails before any
		// transaction is marked as baixada.
		if(Validate.isEmpty(parcelasBaixar)){
			return;
		}
		
		if(idPlanoConta==null){
			throw new GenericException("Nenhum Plano de Conta para baixa de transações informado.");
		}
		
		// Each installment runs its own call. With a null trxx, each one commits separately, so a
		// failure stops the loop but leaves the earlier installments baixadas.
		for(Transacao transacao : parcelasBaixar){
			baixarTransacao(transacao, idPlanoConta, motivo, usuario, trxx);
		}
	}
	
	@Override
	public void baixarTransacao(Transacao transacao, Integer idPlanoConta, String motivo, Usuario usuario) throws RemoteException, GenericException {
		baixarTransacao(transacao, idPlanoConta, motivo, usuario, null);
	}
	
	@Override
	public void baixarTransacao(ArrayList<Transacao> parcelasBaixar, Integer idPlanoConta, String motivo, Usuario usuario) throws RemoteException, GenericException {
		baixarTransacao(parcelasBaixar, idPlanoConta, motivo, usuario, null);
	}

    /**
     * Undoes the settlement of one transaction inside its own database transaction. Only the first
     * item of type BAIXA is removed. When there is none, nothing changes, but the empty
     * transaction is still committed.
     */
    @Override
    public void cancelaBaixarTransacao(Integer idTransacao, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (idTransacao == null) {
            throw new GenericException("Nenhum código transação informada para cancelar a baixa");
        }

        Transacao t;
        Transaction trx = DataModulo.newTransaction();
        try {
            trx.startTransaction();
            t = new Transacao(idTransacao);
            t = findByOnlyPrimaryKey(t, trx, usuario);
            TransacaoItem item = new TransacaoItem();
            item.setIdTransacao(t.getIdTransacao());
            item.setTipo("BAIXA");

            ArrayList<TransacaoItem> itemBaixa = (ArrayList<TransacaoItem>) findByOthersFields(item, trx, usuario);
            if (itemBaixa != null
                    && itemBaixa.size() != 0) {
                // The cost-centre rows of the BAIXA item are deleted before the item itself, all
                // inside trx, so a failure leaves both in place.
                TransacaoCentroCusto tcc = new TransacaoCentroCusto();
                tcc.setIdTransacaoItem(itemBaixa.get(0).getIdTransacaoItem());
                List<TransacaoCentroCusto> centrosCustos = findByOthersFields(tcc, trx, usuario);
                for (TransacaoCentroCusto aux : centrosCustos) {
                    trx.delete(aux, usuario);
                }
                trx.delete(itemBaixa.get(0), usuario);

                TransacaoItem it = new TransacaoItem();
                it.setIdTransacao(t.getIdTransacao());
                // Totals are recomputed from the items left after the deletion. The value is then
                // set to the removed BAIXA item's value and the situation goes back to ABERTO.
                ArrayList itens = (ArrayList<TransacaoItem>) super.findByOthersFields(it, trx, usuario);
                t = calculaTransacao4(t, itens, null, null, false);
                t.setValor(itemBaixa.get(0).getValor());
                t.setSituacao(Transacao.ABERTO);

                trx.update(t, usuario);
            }
            trx.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }
    }

    /**
     * Each installment is cancelled in its own transaction. An exception stops the loop, and the
     * installments already processed stay committed.
     */
    @Override
    public void cancelaBaixarTransacao(ArrayList<Transacao> parcelasBaixar, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        for (Transacao transacao : parcelasBaixar) {
            cancelaBaixarTransacao(transacao.getIdTransacao(), usuario);

        }
    }

    /**
     * Returns a new list. A null input gives an empty list rather than an error. Each element's
     * amounts are overwritten in place.
     */
    @Override
    public ArrayList<Transacao> carregaEncargosEDescontos(ArrayList<Transacao> transacoes, Date dataRecebimento, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (transacoes == null) {
            return new ArrayList<Transacao>();
        }

        // User id and org id are required up front, even if no element ends up being calculated.
        if (usuario == null
            || usuario.getIdUsuario() == null
            || usuario.getId_org() == null) {
            throw new GenericException("O usuário e o código da org do usuário são obrigatórios para calcular os encargos e descontos das transações.");
        }

        ArrayList<Transacao> transacoesCalculadas = new ArrayList<>();
        for (Transacao t : transacoes) {
            // Reset first, so a transaction that skips the calculation never keeps amounts from an
            // earlier call.
            t.setValorAPagar(0.0);
            t.setValorEncargos(0.0);
            t.setValorDescontos(0.0);
            t.setValorDevedor(0.0);
            // Only ABERTO and PARCIAL transactions are calculated. Unlike the single-transaction
            // overload, the status is not checked here.
            if (Transacao.ABERTO.equals(t.getSituacao())
                || Transacao.PARCIAL.equals(t.getSituacao())) {
                try {
                    t = calculaEncargosEDescontos(t, null, null, null, dataRecebimento, usuario);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GenericException(e);
                }

            }
            // PAGO or BAIXADA transactions, or ones with a value of zero or less, always report
            // nothing to pay, whatever the calculation produced. valorDevedor is left as
            // calculated.
            if (Transacao.PAGO.equals(t.getSituacao())
                || Transacao.BAIXADA.equals(t.getSituacao())
                || t.getValor() <= 0) {
                t.setValorAPagar(0.0);
                t.setValorEncargos(0.0);
                t.setValorDescontos(0.0);
            }
            if (t != null) {
                transacoesCalculadas.add(t);
            }
        }
        return transacoesCalculadas;
    }

    @Override
    public ArrayList<Transacao> carregaEncargosEDescontos(ArrayList<Transacao> transacoes, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        return carregaEncargosEDescontos(transacoes, DateUtil.getSQLDate(), usuario);
    }

    @Override
    public Transacao carregaEncargosEDescontos(Transacao transacao, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        return carregaEncargosEDescontos(transacao, DateUtil.getSQLDate(), usuario);
    }

    /**
     * Returns null for a null or unsaved transaction. Charges and discounts are calculated only
     * when the situation is ABERTO or PARCIAL and the status is ATIVO. Otherwise the payable,
     * charge and discount amounts are zeroed.
     */
    @Override
    public Transacao carregaEncargosEDescontos(Transacao transacao, Date dataRecebimento, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (transacao == null || transacao.getIdTransacao() == null) {
            return null;
        }
        if (StringUtil.in(transacao.getSituacao(), Transacao.ABERTO, Transacao.PARCIAL)
            && Transacao.ATIVO.equals(transacao.getStatus())) {
            transacao = calculaEncargosEDescontos(transacao, null, null, null, dataRecebimento, usuario);
        } else {
            transacao.setValorAPagar(0.0);
            transacao.setValorEncargos(0.0);
            transacao.setValorDescontos(0.0);
        }
        return transacao;
    }

    /**
     * Builds the detail view in separate reads, outside any transaction. Items, charges and
     * discounts are loaded unfiltered. Receipts and settlements are loaded only when active.
     */
    @Override
    public TransacaoDetalhe findTransacaoDetalhe(Transacao transacao, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (transacao == null) {
            return null;
        }
        TransacaoDetalhe detalhe = new TransacaoDetalhe(transacao);

        TransacaoItem item = new TransacaoItem(transacao.getIdTransacao());
        detalhe.setItens((ArrayList<TransacaoItem>) findByOthersFields(item, usuario));

        TransacaoEncargo encargo = new TransacaoEncargo();
        encargo.setIdTransacao(transacao.getIdTransacao());
        detalhe.setEncargos((ArrayList<TransacaoEncargo>) findByOthersFields(encargo, usuario));

        TransacaoDesconto desconto = new TransacaoDesconto();
        desconto.setIdTransacao(transacao.getIdTransacao());
        detalhe.setDescontos((ArrayList<TransacaoDesconto>) findByOthersFields(desconto, usuario));

        TransacaoRecebimento tr = new TransacaoRecebimento(transacao.getIdTransacao());
        tr.setStatus("ATIVO");
        detalhe.setRecebimentos((ArrayList<TransacaoRecebimento>) findByOthersFields(tr, usuario));

        TransacaoBaixa bx = new TransacaoBaixa();
        bx.setIdTransacao(transacao.getIdTransacao());
        bx.setStatus(Transacao.ATIVO);
        detalhe.setBaixas((ArrayList<TransacaoBaixa>) findByOthersFields(bx, usuario));

        // References are looked up only when the transaction has an id.
        if (transacao.getIdTransacao() != null) {
            TransacaoReferenciada ref = new TransacaoReferenciada();
            ref.setIdTransacao(transacao.getIdTransacao());
            detalhe.setReferencias(findByOthersFields(ref, usuario));
        }

        return detalhe;
    }

    @Override
    public ArrayList<Desconto> findDescontosTransacoes(ArrayList<Transacao> transacoes, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        // Selects every Desconto linked through tb_transacao_desconto to any of the given
        // transactions. The ids are inlined into the SQL text.
        String ids = StringUtil.commafyIds(transacoes, "idTransacao");
        return (ArrayList<Desconto>) findByOthersFields(
            new Desconto()
            , usuario
            , " id_desconto in (select td.id_desconto from tb_transacao_desconto td where td.id_transacao in (" + ids + ")) "
            , ""
            , null
        );
    }

    @Override
    public void removerDescontosTransacoes(ArrayList<Transacao> transacoes, Desconto desconto, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        for (Transacao transacao : transacoes) {
            TransacaoDesconto td = new TransacaoDesconto();
            td.setIdTransacao(transacao.getIdTransacao());
            td.setIdDesconto(desconto.getIdDesconto());
            // The open boletos of a transaction are cancelled only when a link was actually
            // removed. An SQLException while cancelling is printed, and the link deletion stays.
            td = findByPrimaryKey(td, usuario);
            if (td != null) {
                delete(td, usuario);

                BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
                ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, null, usuario);
                try {
                    bm.cancelarBoletos(boletos, null, usuario);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void adicionarDescontosTransacoes(ArrayList<Transacao> transacoes, Desconto desconto, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        for (Transacao transacao : transacoes) {
            // Each transaction gets its own one-element list with the same Desconto.
            ArrayList<Desconto> descontos = new ArrayList<>();
            descontos.add(desconto);
            this.insertTransacaoDescontos(transacao, descontos, usuario);
        }
    }

    @Override
    public void adicionarDescontosPesquisaTransacoes(ArrayList<PesquisaTransacao> pesquisaTransacoes, Desconto desconto, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        for (PesquisaTransacao pesquisaTransacao : pesquisaTransacoes) {
            Transacao t = new Transacao();
            t.setIdTransacao(pesquisaTransacao.getIdTransacao());
            // PesquisaTransacao only supplies the id, so the full transaction is loaded before the
            // link is inserted.
            t = super.findByOnlyPrimaryKey(t, usuario);

            ArrayList<Desconto> descontos = new ArrayList<>();
            descontos.add(desconto);
            this.insertTransacaoDescontos(t, descontos, usuario);
        }
    }

    @Override
    public void alterarDataSpc(Transacao transacao, Date novaDataSpc, Usuario usuario) throws GenericException, java.rmi.RemoteException {
        if (transacao == null || transacao.getIdTransacao() == null) {
            throw new GenericException("Nenhuma transação informada para alterar a data de SPC");
        }

        // Open boletos are cancelled first, then the history is written, then the date is changed.
        // These are separate calls with no shared transaction.
        BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
        ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, null, usuario);
        bm.cancelarBoletos(boletos, usuario);

        TransacaoHistoricoRegistro historico = new TransacaoHistoricoRegistro();
        // The history entry captures the object as passed in, before the reload below.
        historico.setObject(transacao, usuario);
        historico.setTipo(TransacaoHistoricoRegistro.ALTERACAO_DATA_SPC);
        historico.setData(new Date(Calendar.getInstance().getTimeInMillis()));
        insert(historico, usuario);

        Transacao t = new Transacao(transacao.getIdTransacao());
        // The transaction is reloaded so that only the SPC date changes and every other field
        // comes from the database.
        Transacao trx = this.findByOnlyPrimaryKey(t, usuario);
        trx.setDataSpcSerasa(novaDataSpc);
        update(trx, usuario);
    }

    @Override
    public void alterarDataProtestado(Transacao transacao, Date novaDataProtestado, Usuario usuario) throws GenericException, java.rmi.RemoteException {
        if (transacao == null || transacao.getIdTransacao() == null) {
            throw new GenericException("Nenhuma transação informada para alterar a data de protesto");
        }
        
        BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
        ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, null, usuario);
        bm.cancelarBoletos(boletos, usuario);

        TransacaoHistoricoRegistro historico = new TransacaoHistoricoRegistro();
        historico.setObject(transacao, usuario);
        historico.setTipo(TransacaoHistoricoRegistro.ALTERACAO_DATA_PROTESTADO);
        historico.setData(new Date(Calendar.getInstance().getTimeInMillis()));
        insert(historico, usuario);

        Transacao t = new Transacao(transacao.getIdTransacao());
        Transacao trx = this.findByOnlyPrimaryKey(t, usuario);
        trx.setDataProtestado(novaDataProtestado);
        update(trx, usuario);

    }

    @Override
    public Transacao updateProtestadoTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, java.rmi.RemoteException {

        if (idTransacao == null) {
            return null;
        }
        // is_protestado is written with direct SQL, bypassing the entity update. The record is
        // reloaded afterwards for that reason.
        StringBuffer sb = new StringBuffer();
        sb.append("update " + Util.getTableName(Transacao.class) + " ");
        sb.append("set is_protestado=" + novoValor + " ");
        sb.append("where id_transacao = " + idTransacao);
        QueryFactory.getInstance().newInstance(Transacao.class).executeQuery(sb.toString(), usuario);

        // The protest date is stamped only when it is still null. Marking a transaction protested
        // again keeps its first date.
        if (novoValor == 1) {
            sb = new StringBuffer();
            sb.append("update " + Util.getTableName(Transacao.class) + " ");
            sb.append("set data_protestado = current_timestamp ");
            sb.append("where id_transacao = " + idTransacao + " and data_protestado is null");
        }
        QueryFactory.getInstance().newInstance(Transacao.class).executeQuery(sb.toString(), usuario);

        // Recarrega a transação após o update direto no BD
        Transacao t2 = new Transacao();
        t2.setIdTransacao(idTransacao);
        return findByOnlyPrimaryKey(t2, usuario);

    }

    @Override
    public void estornarChqeueComRecebimentos(Cheque cheque, String motivo, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (cheque == null || cheque.getIdCheque() == null) {
            throw new GenericException("Nenhum cheque informado para o estorno dos recebimentos.");
        }
        if (usuario == null || usuario.getIdUsuario() == null || usuario.getId_org() == null) {
            throw new GenericException("Nenhum usuário informado");
        }

        // All receipt cancellations, the cheque update and the deletions share trxx. Any failure
        // rolls back every one of them.
        Transaction trxx = DataModulo.newTransaction();
        try {
            trxx.startTransaction();
            ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
            config.setId_org(usuario.getId_org());
            config = findByCache(config, usuario);
            // NFS-e validation on receipt cancellation stays on unless the org's financial
            // configuration sets the skip flag to 1.
            boolean isValidarNfseAutorizada = !Validate.eq(config.getNaoValidarNfseCancelamentoTransacao(), 1);

            TransacaoRecebimento tr = new TransacaoRecebimento();
            tr.setIdCheque(cheque.getIdCheque());
            tr.set_idCheque(cheque.getIdCheque());
            tr.setStatus(Transacao.ATIVO);
            ArrayList<TransacaoRecebimento> recebimentos = new ArrayList<>();
            recebimentos = (ArrayList<TransacaoRecebimento>) findByOthersFields(tr, usuario);
            // The reason is stored on each receipt before it is cancelled with the same reason and
            // timestamp.
            for (TransacaoRecebimento tr2 : recebimentos) {
                tr2.setMotivo(motivo);
                trxx.update(tr2, usuario);
                cancelarRecebimento(tr2, motivo, DateUtil.getTimestamp(), usuario, trxx, isValidarNfseAutorizada);
            }
            cheque.setSituacao(Cheque.ESTORNADO);
            // Cancela a baixa do cheque
            cheque.setDataBaixa(null);
            // Registra a data do estorno
            cheque.setDataEstorno(DateUtil.getTimestamp());
            cheque.setDadosBasicos(usuario, false);

            
            // The cheque takes the bank account of the first active receipt. With no receipts it
            // keeps its current account.
            if(!recebimentos.isEmpty()) {                
                cheque.setIdAgenciaConta(recebimentos.get(0).getIdAgenciaConta());
            }

            trxx.update(cheque, usuario);

            // Exclui as transferências e os movimentos do cheque
            Transferencia t = new Transferencia();
            t.setIdCheque(cheque.getIdCheque());
            // Both lists are read before any delete. Cheque movements are removed first, then
            // transfers.
            ArrayList<Transferencia> transferencias = (ArrayList<Transferencia>) findByOthersFields(t, trxx, usuario);
            MovimentoCheque mc = new MovimentoCheque();
            mc.setIdCheque(cheque.getIdCheque());
            ArrayList<MovimentoCheque> movs = findByOthersFields(mc, trxx, usuario);
            for (MovimentoCheque mov : movs) {
                trxx.delete(mov, usuario);
            }

            for (Transferencia transferencia : transferencias) {
                trxx.delete(transferencia, usuario);
            }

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
    }

    @Override
    public void alterarDataCompetencia(Transacao transacao, Date dataCompetenciaNova, Usuario usuario) throws GenericException, RemoteException {
        alterarDataCompetencia(transacao, dataCompetenciaNova, usuario, null);
    }

    /**
     * When trxx is null, a transaction is created here, committed and closed. A caller-supplied
     * transaction is started but neither committed nor closed, so the caller must commit it. On
     * failure it is rolled back here, including the caller's earlier work.
     */
    public void alterarDataCompetencia(Transacao transacao, Date dataCompetenciaNova, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
        if (transacao == null || transacao.getIdTransacao() == null) {
            throw new GenericException("Nenhuma transação informada para alterar a data de competência");
        }
        // The consolidated check uses the object as passed in and runs before any database access.
        if (isConsolidado(transacao)) {
            throw new GenericException("Não é permitido alterar a data de vencimento de uma transação consolidada.");
        }
        boolean closeConnection = false;
        if (trxx == null) {
            trxx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            trxx.startTransaction();
            // The record is reloaded inside trxx so that only the competence date is changed.
            Transacao trans = findByOnlyPrimaryKey(transacao, trxx, usuario);
            trans.setDataCompetencia(dataCompetenciaNova);
            trxx.update(trans, usuario);
            if (closeConnection) {
                trxx.commitTransaction();
            }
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
                if (closeConnection) {
                    trxx.closeConnection();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }
    }

	@Override
	public void adicionarItemDescontoTransacaoReembolso(Transacao transacao, String descricao, Double valor, Integer idPlanoConta, Usuario usuario)
			throws GenericException, RemoteException {
		
		if(transacao == null || transacao.getIdTransacao() == null)
			throw new GenericException("Nenhuma transação informada");
		
		if(Validate.isNullOrEmpty(descricao))
			throw new GenericException("Nenhuma descrição do desconto informado");
		
		// Zero and negative discounts are rejected.
		if(valor == null || valor <= 0d)
			throw new GenericException("O valor do item de desconto não foi informado");
		
		if(idPlanoConta == null)
			throw new GenericException("Nenhum plano de contas informado");
		
		Transaction trxx = DataModulo.newTransaction();
		
		try {
			trxx.startTransaction();
			
			// Reloads inside the transaction, so the origin and situation checks use stored values
			// and not the caller's copy.
			transacao = super.findByOnlyPrimaryKey(transacao, trxx, usuario);
			
			if(transacao == null || transacao.getIdTransacao() == null || !Transacao.REEMBOLSO.equals(transacao.getOrigem())) {
				throw new GenericException("Selecione uma transação do tipo Reembolso");
			}
			
			if(!Transacao.ABERTO.equals(transacao.getSituacao())) {
				throw new GenericException("Somente transações com a situação 'ABERTO' podem ser alteradas");
			}
			
			PlanoConta pc = new PlanoConta();
			pc.setIdPlanoConta(idPlanoConta);
			pc = super.findByOnlyPrimaryKey(pc, usuario);
			
			if(!"A".equals(pc.getTipoConta())) {
				throw new GenericException("O plano de contas informado não é do tipo analítico");
			}
			
			if(!PlanoConta.SOMA.equals(pc.getOperacao())) {
				throw new GenericException("O plano de contas informado não é para operações de soma (desconto sobre reembolso)");
			}
			
			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(transacao.getIdTransacao());
			// Existing items are loaded so the recalculation covers all current items plus the new
			// one.
			ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) super.findByOthersFields(ti, trxx, usuario);
			
			ti = new TransacaoItem();
			ti.setIdTransacaoItem(super.getGen(ti, trxx));
			ti.setDescricao(descricao);
			ti.setValor(valor);
			ti.setIdPlanoConta(idPlanoConta);
			ti.setIdTransacao(transacao.getIdTransacao());
			// The operation is copied from the account plan, which the check above guarantees is
			// SOMA.
			ti.setOperacao(pc.getOperacao());
			ti.setTipo("DESCONTO_REEMBOLSO");
			ti.setDadosBasicos(usuario, true);
			
			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
			tcc.set_idTransacao(transacao.getIdTransacao());
			ArrayList<TransacaoCentroCusto> centros = (ArrayList<TransacaoCentroCusto>) super.findByOthersFields(tcc, trxx, usuario);
			if(Validate.isNotEmpty(centros)) {
				// Only when the transaction already has cost centers: the first one is cloned and
				// assigns the whole new item value (100%) to it.
				tcc = (TransacaoCentroCusto) centros.get(0).clone();
				tcc.setIdTransacaoCentroCusto(super.getGen(tcc, trxx));
				tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
				tcc.setPercentual(100d);
				tcc.setValor(ti.getValor());
				tcc.setDadosBasicos(usuario, true);
				ti.getCentrosCusto().add(tcc);
			}
			
			itens.add(ti);
			
			transacao = calculaTransacao4(transacao, itens, null, null, false);
			
			salvarTransacao3(transacao, trxx, null, null, usuario);
			
			trxx.commitTransaction();
		}
		catch(Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			// Every failure, including the validation errors above, rolls back and is rethrown
			// wrapped.
			throw new GenericException(e);
		}
		finally {	
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}	
		
	}
	



	@Override
	public Transacao atualizarVencimentoBoleto(Transacao transacao, Date novoVencimento, boolean isAplicarEncargos, Usuario usuario) throws GenericException, RemoteException {
		if(transacao == null || transacao.getIdTransacao() == null || transacao.getIdBoletoAtivo() == null) {
			throw new GenericException("Nenhum boleto informado para alteração de vencimento.");
		}
		if(novoVencimento == null) {
			throw new GenericException("Informe a nova data de vencimento.");
		}
		
		
	
		
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			ArrayList<Transacao> transacoes;
			{//carrega todas as transações não canceladas vinculadas ao boleto
				Transacao tBoletos = new Transacao();
				
		  	    // Gathers every non-cancelled transaction linked to the active boleto, which may
		  	    // be more than the one passed in.
		  	    String whereTransacaoBoleto  = " t.id_transacao IN (         SELECT             btx.id_transacao         FROM              tb_boleto_transacao btx          WHERE             btx.id_boleto = "
		  	    		+ transacao.getIdBoletoAtivo() + "     ) \t AND t.status not in ( '" + Transacao.CANCELADO
		  	    		+ "' ) ";    
			    
			    transacoes = (ArrayList<Transacao>) super.findByOthersFields(tBoletos, trxx, usuario, whereTransacaoBoleto, null, null);
			}
			
			if(Validate.isEmpty(transacoes)) {
				throw new GenericException("Este boleto não possui nenhuma transação \"ATIVA\" vinculada");
			}
			
			// All linked transactions must be ABERTO or PARCIAL; a single other situation aborts
			// the whole change.
			boolean existeTransacaoSitiacaoStatusInvalido = transacoes.stream().anyMatch((t) -> !Transacao.ABERTO.equals(t.getSituacao()) && !Transacao.PARCIAL.equals(t.getSituacao()) );
			
			if(existeTransacaoSitiacaoStatusInvalido) {
				throw new GenericException("Somente transações em aberto permitem a alteração do vencimento do boleto.");
			}
			
			Boleto boleto = new Boleto();
			boleto.setIdBoleto(transacao.getIdBoletoAtivo());
			boleto  = findByOnlyPrimaryKey(boleto, trxx, usuario);
			
			
			
			if(!Boleto.ABERTO.equals(boleto.getStatus())) {
				throw new GenericException("Somente boletos em aberto permitem a alteração do vencimento.");
			}
			
			InstrucaoBancaria boletoInstrucoa = new InstrucaoBancaria();
			boletoInstrucoa.setDescricao("NÃO RECEBER APÓS O VENCIMENTO");
			
			
			MetodoRecebimento metodoRecebimento = new MetodoRecebimento();
			metodoRecebimento.setIdMetodoRecebimento(boleto.getIdMetodoRecebimento());
			metodoRecebimento = findByOnlyPrimaryKey(metodoRecebimento, trxx, usuario);
			
			
			
			
			/** Adiciona a instrução de não receber apos o vencimento */
			ArrayList<InstrucaoBancaria> instrucoes = new ArrayList<>();
			instrucoes.add(boletoInstrucoa);
			
			
			/** Incrementa o contador de renovacoes */
			int renovacoes = boleto.getQuantidadeRenovacoes() == null? 1 : boleto.getQuantidadeRenovacoes() + 1;
			
			/** Calcula o valor total da cobrança com os encargos e descontos na nova data de vencimento **/
			Double valorAPagar = 0d;
			
			// Each transaction is evaluated at the new due date, and the sum is rounded to 2
			// places at every step.
			for (Transacao tcalc : transacoes) {
				tcalc = calculaEncargosEDescontos(tcalc, null, null, null,  novoVencimento, usuario);
				valorAPagar = FinanceiroUtil.soma(valorAPagar, tcalc.getValorAPagar(), 2);
			}
			
			
			/** CRIA O NOVO BOLETO */
			BoletoManagerImpl boletoManager = ((BoletoManagerImpl) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class));
			
		// Also passes whether the boleto groups more than one transaction, together with the
		// recomputed total and the new due date.
		boleto = boletoManager.criarBoleto2(trxx, transacoes, instrucoes, metodoRecebimento, true, usuario , transacoes.size() > 1, valorAPagar,  novoVencimento);
			
			//atualizar o numero de renovacoes
			boleto.setQuantidadeRenovacoes(renovacoes);
			boleto.setDadosBasicos(usuario, false);
			trxx.update(boleto, usuario);
			
			
			
			// Reloaded before commit so the caller gets the state after the new boleto was
			// created.
			transacao = findByOnlyPrimaryKey(transacao, trxx, usuario);
			
			
			
			trxx.commitTransaction();
			
			
			return transacao;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally {	 
			try {
				 trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		
	
	}



	private TransacaoCalcSituacao findTransacaoForCalcSituacao(Integer idTransacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		
		if(idTransacao == null) throw new GenericException("idTransacao não informado");
		
		// When the caller supplies trxx, commit and close are left to the caller. A failure still
		// rolls back the caller's transaction.
		boolean closeConnection = false;
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
			
			// One row per transaction: with no active receipt the left join yields nulls, so the
			// sums coalesce to 0. saldo_pago is received minus charges plus discounts, each sum
			// rounded to 2 places first. Only ATIVO write-offs count, and tipo_baixa comes from
			// the most recent one by data_baixa.
			String query = "" + 
				"select " + 
				"\t\tt.id_transacao, " + 
				"\t\tt.valor_original, " + 
				"\t\tt.valor, " + 
				"\t\tround(coalesce(sum(tr.valor_recebido), 0), 2) valor_pago, " + 
				"\t\tround(coalesce(sum(tr.valor_encargos), 0), 2) valor_encargos, " + 
				"\t\tround(coalesce(sum(tr.valor_descontos), 0), 2) valor_descontos, " + 
				"\t\tround(coalesce(round(sum(tr.valor_recebido), 2) - round(sum(tr.valor_encargos), 2) + round(sum(tr.valor_descontos), 2), 0), 2) saldo_pago, " + 
				
				"\t\tround("+ 
				"\t\t\tcoalesce("+ 
				"\t\t\t\t("+
				"\t\t\t\t\tselect "+ 
				"\t\t\t\t\t\tround(sum(bx.valor_baixa), 2) "+
				"\t\t\t\t\tfrom "+ 
				"\t\t\t\t\t\ttb_transacao_baixa bx "+ 
				"\t\t\t\t\twhere "+ 
				"\t\t\t\t\t\tbx.id_transacao = t.id_transacao "+
				"\t\t\t\t\t\tand bx.status = 'ATIVO'"+ 
				"\t\t\t\t),"+ 
				"\t\t\t 0"+ 
				"\t\t\t), 2"+ 
				"\t\t) valor_baixa, "+ 
										
				"\t\t(select "+ 
				"\t\t\tbx.tipo_baixa "+ 
				"\t\tfrom "+ 
				"\t\t\ttb_transacao_baixa bx "+ 
				"\t\twhere "+ 
				"\t\t\tbx.id_transacao = t.id_transacao "+ 
				"\t\t\tand bx.status = 'ATIVO' "+ 
				"\t\torder by "+
				"\t\t\tbx.data_baixa desc "+
				"\t\tlimit 1"+ 
				"\t\t) tipo_baixa, "+ 
				" "+
				"\tround( "+ 
				"\t\t\tCOALESCE( " + 
				"\t\t\t\t( " + 
				"\t\t\t\tSELECT " + 
				"\t\t\t\t\tsum(tti.valor * -1) " + 
				"\t\t\t\tFROM  " + 
				"\t\t\t\t\ttb_transacao_item tti\t " + 
				"\t\t\t\t\t\tJOIN tb_convenio tc  ON tc.id_convenio = tti.id_convenio  " + 
				"\t\t\t\tWHERE  " + 
				"\t\t\t\t\ttti.id_transacao  = t.id_transacao  " + 
				"\t\t\t\t\tAND coalesce(tc.perde_apos_vencimento ,0) = 1 " + 
				"\t\t\t\t\tAND coalesce(tti.data_validade_convenio , t.data_vencimento) < coalesce(max(tr.data_recebimento), CURRENT_DATE())  " + 
				"\t\t\t\t\tand not exists( " + 
				"\t\t\t\t\t\tselect " + 
				"\t\t\t\t\t\t\ttti.id_convenio " + 
				"\t\t\t\t\t\tfrom " + 
				"\t\t\t\t\t\t\ttb_transacao_recebimento trr " + 
				"\t\t\t\t\t\t\t\tjoin tb_transacao_recebimento_encargo ttre on ttre.id_transacao_recebimento = trr.id_transacao_recebimento " + 
				"\t\t\t\t\t\twhere " + 
				"\t\t\t\t\t\t\ttrr.id_transacao = t.id_transacao " + 
				"\t\t\t\t\t\t\tand trr.status='ATIVO' " + 
				"\t\t\t\t\t\t\tand ttre.id_convenio = tti.id_convenio " + 
				"\t\t\t\t\t)" +				
				"\t\t\t\t) " + 
				"\t\t\t\t,0 " + 
				"\t\t\t),2 " + 
				"\t\t) AS valor_perda_convenio " + 
				"\tfrom " + 
				"\t\ttb_transacao t " + 
				"\t\tleft join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' " + 
				"\twhere " + 
				"\t\tt.id_transacao = "+idTransacao+" ";
			
			
			
			
			
			
			
			
			
			ArrayList<TransacaoCalcSituacao> trans = QueryFactory.getInstance().newInstance(TransacaoCalcSituacao.class).select(query, trxx);
			
			if(closeConnection)
				trxx.commitTransaction();
			
			
			
			// With the id filter and aggregates, at most one row is expected. Null means no
			// transaction was found.
			return trans.isEmpty()? null : trans.get(0);
		}
		catch(Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally {	 
			try {
				if(closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}	        
	}
	
	
	// calcula a situação da transação a partir dos recebimentos, baixas e perdas de convênio
	public Transacao calculaSituacaoTransacao(Transacao transacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {		
		
		boolean closeConnection = false;
		
		if(transacao.getIdTransacao() == null) throw new GenericException("Código da transação deve ser informado para calcular a sua situação");
		
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();

			
			// Runs on the same trxx, so the query sees changes made earlier in this transaction.
			TransacaoCalcSituacao calcSituacao = findTransacaoForCalcSituacao(transacao.getIdTransacao(), trxx, usuario);
			
			if(calcSituacao == null) throw new GenericException("Erro ao calcular situação da transação");
			
			transacao.setSituacao(Transacao.ABERTO);
			
			// Any positive payment makes the situation at least PARCIAL. Otherwise write-offs or a
			// zero value decide it, and the default is ABERTO.
			if(calcSituacao.getValorPago() != null && !(calcSituacao.getValorPago() <= 0d)) {
				// existe movimentacao de valor pago
				transacao.setSituacao(Transacao.PARCIAL);
				
				
				// calcula o saldo devedor
				Double saldoDevedor = FinanceiroUtil.soma(calcSituacao.getValor(), calcSituacao.getValorPerdaConvenio() == null ? 0d : calcSituacao.getValorPerdaConvenio(), 2);
				saldoDevedor = FinanceiroUtil.subtrai(saldoDevedor, calcSituacao.getSaldoPago(), 2);
				saldoDevedor = FinanceiroUtil.subtrai(saldoDevedor, calcSituacao.getValorBaixa(), 2);
				
				// se não possui saldo devedor existe a quitação da transação
				if(saldoDevedor <= 0d) {
					transacao.setSituacao(Transacao.PAGO);
				}
				
				
			} else {
				// The situation becomes the write-off type string itself, taken from the latest
				// active write-off.
				if(calcSituacao.getValorBaixa() > 0d && calcSituacao.getTipoBaixa() != null)
					transacao.setSituacao(calcSituacao.getTipoBaixa());
				else if(Double.valueOf(transacao.getValor().doubleValue())==0){
					transacao.setSituacao(Transacao.BAIXADA);
				}
			}
		

			if(closeConnection)
				trxx.commitTransaction();
			
			
			
			return transacao;
		} catch(Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally {	 
			try {
				if(closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}



	@Override
	public Transacao updateSituacaoTransacao(Transacao transacao, Transaction trxx, Usuario usuario)
			throws GenericException, RemoteException {
		boolean closeConnection = false;
		
		
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
			
			// Reloads the stored row, so the situation is computed from persisted fields rather
			// than from the caller's object.
			Transacao t = findByOnlyPrimaryKey(transacao, trxx, usuario);
					
			t = calculaSituacaoTransacao(t, trxx, usuario);
			
			trxx.update(t, usuario);
			
			if(closeConnection)
				trxx.commitTransaction();
			
			return t;
		}
		catch(Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {	 
			try {
				if(closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void removerReajusteAplicado(List<ReajusteMensalidadeTransacao> parcelasReajustadas,ReajusteMensalidade reajuste, Usuario usuario) throws GenericException,RemoteException {
		if (Validate.isEmpty(parcelasReajustadas) || reajuste == null || reajuste.getIdReajusteMensalidade() == null || usuario == null || usuario.getIdUsuario() == null ) {
			throw new GenericException("Algum parâmetro obrigatório não foi informado para esta operação!");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			ReajusteMensalidadeItem xrmi = new ReajusteMensalidadeItem();
			xrmi.set_idReajusteMensalidade(reajuste.getIdReajusteMensalidade());
			xrmi.set_transacaoSituacao(Transacao.ABERTO);
			// Only open, unconsolidated transactions from the given list are undone. A
			// consolidated parcel keeps its adjustment item and its link rows.
			String where = " t.id_transacao in (" + StringUtil.commafyIds(parcelasReajustadas, "idTransacao")+ ") and coalesce(t.consolidado,0) = 0 ";
			// apagando o centro de custo dos itens feitos no reajuste
			ArrayList<ReajusteMensalidadeItem> itensDeReajuste = super.findByOthersFields(xrmi, trxx, usuario, where, null, null);
			for (ReajusteMensalidadeItem rmi : itensDeReajuste) { 
				//Removendo rateio do centro de custo
				trxx.execute("delete from tb_transacao_centro_custo where id_transacao_item = " +rmi.getIdTransacaoItem());
				ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
				rmt.setIdTransacao(rmi.get_idTransacao());
				rmt.setIdReajusteMensalidade(reajuste.getIdReajusteMensalidade());
				rmt.setIsReajustado(1);
				// Only the link already marked as adjusted (isReajustado = 1) is looked up. That
				// is the state aplicarReajuste leaves behind.
				rmt = findByPrimaryKey(rmt, trxx, usuario);
				ReajusteMensalidadeTransacaoDesconto rmd = new ReajusteMensalidadeTransacaoDesconto();
				rmd.setIdReajusteMensalidadeTransacao(rmt.getIdReajusteMensalidadeTransacao());
				ArrayList<ReajusteMensalidadeTransacaoDesconto> descontos = findByOthersFields(rmd, trxx, usuario);
				// se houve reajuste de desconto, desfazê-lo
				for (ReajusteMensalidadeTransacaoDesconto rmdx : descontos) {
					TransacaoDesconto td = new TransacaoDesconto();
					td.setIdTransacao(rmi.get_idTransacao());
					td.setIdTransacaoDesconto(rmdx.getIdTransacaoDesconto());
					td = findByPrimaryKey(td, trxx, usuario);
					// This reverses the discount raise from aplicarReajuste using the stored
					// difference. Example: a 40.00 discount raised to 43.00 stored 3.00, so 43.00
					// - 3.00 brings it back to 40.00.
					td.setValor(FinanceiroUtil.subtrai(td.getValor(), rmdx.getValorReajuste(), 2));
					td.setDadosBasicos(usuario, false);
					trxx.update(td, usuario);
					// Each discount link row is deleted once its discount is restored. Like the
					// item row below, it is deleted before the transaction link it points to.
					trxx.delete(rmdx, usuario);
				}
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(rmi.get_idTransacao());
				ti.setIdTransacaoItem(rmi.getIdTransacaoItem());
				ti = findByPrimaryKey(ti, trxx, usuario);
				ArrayList<TransacaoItem> itensParaExclusao = new ArrayList<TransacaoItem>(0);
				itensParaExclusao.add(ti);
				
				removerTransacaoItens(ti.getIdTransacao(), itensParaExclusao, "Removido devido a remoção do reajuste de mensalidade", true, false, usuario, trxx);
				trxx.delete(rmi, usuario);
				trxx.delete(rmt, usuario);
			}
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
	}
	/**
	 * Metodo que aplica o reajuste de mensalidade as transacoes, adicionando um item com o valor do reajuste
	 */
	@Override
	public void aplicarReajuste(List<ReajusteMensalidadeTransacao> parcelas, ReajusteMensalidade reajuste, Usuario usuario) throws GenericException,RemoteException {
		if (Validate.isEmpty(parcelas) || reajuste == null || reajuste.getIdReajusteMensalidade() == null|| usuario == null || usuario.getIdUsuario() == null ) {
			throw new GenericException("Algum parâmetro obrigatório não foi informado para esta operação!");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			Transacao xt = new Transacao();
			xt.setSituacao(Transacao.ABERTO);
			xt.setStatus(Transacao.ATIVO);
			// Candidates must be open, active, unconsolidated, in the given list and already
			// linked to this adjustment in tb_reajuste_mensalidade_transacao. Listed ids without
			// that link are silently ignored.
			String where = " coalesce(t.consolidado, 0) = 0  and t.id_transacao in ("+StringUtil.commafyIds(parcelas, "idTransacao")+")  " +
					"and t.id_transacao in ( " +
					"		select " +
					"			rmt2.id_transacao " +
					"		from " +
					"			tb_reajuste_mensalidade_transacao rmt2 " +
					"		where " +
					"			rmt2.id_transacao = t.id_transacao " +
					"			and rmt2.id_reajuste_mensalidade = "+reajuste.getIdReajusteMensalidade()+" " +
					"	) ";
			ArrayList<Transacao> transacoes = super.findByOthersFields(xt, trxx, usuario,where, null, null);
			for (Transacao transacao : transacoes) {
				ArrayList<ReajusteMensalidadeTransacaoDesconto> itensDescontos = new ArrayList<ReajusteMensalidadeTransacaoDesconto>(0);
				// The percentage becomes a rate kept to 8 places, e.g. 7.5 becomes 0.075. The same
				// rate is used for the discounts and for the new item.
				double valorBaseReajuste = FinanceiroUtil.divide(reajuste.getPercentual(), 100.00, 8);
				
				if (Validate.eq(reajuste.getReajustarDesconto(), 1)) {
					TransacaoDesconto tdx = new TransacaoDesconto();
					tdx.setIdTransacao(transacao.getIdTransacao());
					ArrayList<TransacaoDesconto> descontos = findByOthersFields(tdx, trxx, usuario);
					//se houve aplicação de desconto, reajustar
					for (TransacaoDesconto td : descontos) {	
						double valorReajusteDesconto = FinanceiroUtil.multiplica(td.getValor(), valorBaseReajuste, 5);
						valorReajusteDesconto = FinanceiroUtil.soma(td.getValor(), valorReajusteDesconto,5);
						// Only the difference, rounded to 2 places, is recorded so
						// removerReajusteAplicado can subtract it back. The discount itself keeps
						// the 5-place value.
						double valorReajustado = FinanceiroUtil.subtrai(valorReajusteDesconto, td.getValor(), 2);						
						td.setValor(valorReajusteDesconto);
						td.setDadosBasicos(usuario, false);
						trxx.update(td, usuario);
						ReajusteMensalidadeTransacaoDesconto rmd = new ReajusteMensalidadeTransacaoDesconto();
						rmd.setIdTransacaoDesconto(td.getIdTransacaoDesconto());
						rmd.setValorReajuste(valorReajustado);
						rmd.setDadosBasicos(usuario, true);
						itensDescontos.add(rmd);
					}
				}
				double valorReajuste = FinanceiroUtil.multiplica(transacao.getValorOriginal(), valorBaseReajuste, 5);
				valorReajuste = FinanceiroUtil.soma(transacao.getValorOriginal(), valorReajuste, 5);
				// The increase is computed as (original + original × rate) - original, rounded
				// only in this last step. Example: 350.00 at 7.5% gives 26.25. It is always based
				// on valorOriginal, not on the current total.
				valorReajuste = FinanceiroUtil.subtrai(valorReajuste, transacao.getValorOriginal(), 2);
				TransacaoItem novoItem = new TransacaoItem();
				novoItem.setIdTransacao(transacao.getIdTransacao());
				novoItem.setDadosBasicos(usuario, true);
				novoItem.setValor(valorReajuste);
				novoItem.setDescricao(reajuste.getDescricao());
				novoItem.setTipo("SERVICO");
				novoItem.setOperacao(reajuste.get_planoContaOperacao());
				novoItem.setIdReferencia(reajuste.getIdServico());
				novoItem.setIdPagador(transacao.getIdPagador());
				novoItem.setTipoPagador("PERFIL");
				novoItem.setCalculoFinal(1);
				novoItem.setAplicaConvenio(reajuste.aplicaConvenio());
				novoItem.setAplicaResponsaveis(reajuste.aplicaResponsaveis());
				novoItem.setIdPlanoConta(reajuste.get_idPlanoConta());
				
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoItem> itens = super.findByOthersFields(ti, trxx, usuario);
				TransacaoCentroCusto tcc = new TransacaoCentroCusto();
				tcc.set_idTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoCentroCusto> centros = findByOthersFields(tcc, trxx, usuario, null, null, " tcc.id_centro_custo ", null);
				for (TransacaoCentroCusto cc : centros) {
					// The id and percentage are cleared so these copies of the transaction's cost
					// centers become new rows for the new item. calculaRateioPercentualCentroCusto
					// then fills in the percentages.
					cc.setIdTransacaoCentroCusto(null);
					cc.setPercentual(null);
				}
				novoItem.getCentrosCusto().addAll(centros);
				novoItem = calculaRateioPercentualCentroCusto(novoItem, false);
				itens.add(novoItem);
				
				//remove os centros de custo dos itens de convenio
				tcc = new TransacaoCentroCusto();
				tcc.set_idTransacao(transacao.getIdTransacao());
				// Cost-center rows of agreement items are deleted before the recalculation so they
				// are not kept next to the new split.
				ArrayList<TransacaoCentroCusto> centrosConvenios = findByOthersFields(tcc, trxx, usuario, " ti.id_convenio is not null ", null, null);
				deleteAll(centrosConvenios, usuario, trxx);
				ArrayList<TransacaoEncargo> encargos = findByOthersFields(new TransacaoEncargo(transacao.getIdTransacao()), trxx, usuario);
				ArrayList<TransacaoDesconto> descontos = findByOthersFields(new TransacaoDesconto(transacao.getIdTransacao()), trxx, usuario);
				// Totals are recalculated with the new item included, then cost centers, and only
				// then saved.
				transacao = calculaTransacao4(transacao, itens, encargos, descontos, false);
				transacao = calculaCentrosCustoTransacao4(transacao.toArray()).get(0);
				salvarTransacao3(transacao, null, null, usuario, trxx);
				
				ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
				rmt.setIdTransacao(transacao.getIdTransacao());
				rmt.setIdReajusteMensalidade(reajuste.getIdReajusteMensalidade());
				rmt.setIsReajustado(0);
				rmt = findByPrimaryKey(rmt, trxx, usuario);
				// The link must exist and still be unadjusted (isReajustado = 0). A transaction
				// already adjusted by this adjustment makes the whole batch fail and roll back.
				if (rmt == null || rmt.getIdReajusteMensalidadeTransacao() == null) {
					throw new GenericException("Erro! Reajuste não encontrado.");
				}
				rmt.setValorReajuste(valorReajuste);
				rmt.setIsReajustado(1);
				rmt.setDadosBasicos(usuario, false);
				trxx.update(rmt, usuario);
				ReajusteMensalidadeItem rmi = new ReajusteMensalidadeItem();
				rmi.setIdReajusteMensalidadeItem(super.getGen(rmi, trxx));
				rmi.setIdReajusteMensalidadeTransacao(rmt.getIdReajusteMensalidadeTransacao());
				// The new item's id is read after salvarTransacao3 has saved the transaction.
				rmi.setIdTransacaoItem(novoItem.getIdTransacaoItem());
				rmi.setValorReajuste(valorReajuste);
				rmi.setDadosBasicos(usuario, true);
				trxx.insert(rmi, usuario);
				for (ReajusteMensalidadeTransacaoDesconto rmd :  itensDescontos) {
					// The discount link rows wait until here because their parent link id is only
					// known after the lookup above.
					rmd.setIdReajusteMensalidadeTransacao(rmt.getIdReajusteMensalidadeTransacao());
					rmd.setIdReajusteMensalidadeTransacaoDesconto(getGen(rmd, trxx));
					trxx.insert(rmd, usuario);
				}			
			}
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
	}

	@Override
	public void adicionarUnidadeFisica(List<Transacao> transacoes, Integer idUnidadeFisica, Usuario usuario)throws GenericException, RemoteException {
		if (Validate.isEmpty(transacoes)) {
			return;
		}
		
		if (idUnidadeFisica == null) {
			throw new GenericException("Código da transação deve ser informado");
		}
		
		Transaction trxx = DataModulo.newTransaction();
		
		try {
			trxx.startTransaction();
			// Events are switched off for this batch update of transactions.
			trxx.setExecutarEvents(false);
			
			Transacao trx = new Transacao();
			// The list is re-read from the database. Consolidated transactions and ids not found
			// are dropped without error.
			transacoes = findByOthersFields(trx, trxx, usuario, " t.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") and coalesce(t.consolidado, 0) = 0 ", null, null);
			
			for (Transacao transacao : transacoes) {
				if (idUnidadeFisica.equals(transacao.getIdUnidadeFisica())) {
					continue;
				}
				
				// This overwrites the caller's usuario org with each transaction's org. After the
				// loop it holds the org of the last transaction updated.
				usuario.setId_org(transacao.getId_org());
				transacao.setIdUnidadeFisica(idUnidadeFisica);
				transacao.setDadosBasicos(usuario, false);
				trxx.update(transacao, usuario);
			}
			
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
	}
	
	@Override
	public void alterarNaoCompoeFaturamento(List<Transacao> transacoes, Integer naoCompoeFaturamento, Usuario usuario)throws GenericException, RemoteException {
		if (Validate.isEmpty(transacoes)) {
			return;
		}
		
		// A null value is a silent no-op here, while adicionarUnidadeFisica throws on a null id.
		if (naoCompoeFaturamento == null) {
			return;
		}
		
		Transaction trxx = DataModulo.newTransaction();
		
		try {
			trxx.startTransaction();
			trxx.setExecutarEvents(false);
			
			Transacao trx = new Transacao();
			// Unlike the other batch updates, consolidated transactions are not filtered out here.
			transacoes = findByOthersFields(trx, trxx, usuario, " t.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") ", null, null);
			
			for (Transacao transacao : transacoes) {
				if (naoCompoeFaturamento.equals(transacao.getNaoCompoeFaturamento())) {
					continue;
				}
				
				usuario.setId_org(transacao.getId_org());
				transacao.setNaoCompoeFaturamento(naoCompoeFaturamento);
				transacao.setDadosBasicos(usuario, false);
				trxx.update(transacao, usuario);
			}
			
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
		
	}
	
	@Override
	public ArrayList<Transacao> gerarTransacoesReembolsoEReferenciadas(PlanoConta pc, String descricao, Double valor, FormaPagamento fp, Integer idCentroCusto, IPagador pag, Date dataCompetencia, ArrayList<Transacao> transacoesReembolsadas, Usuario usuario) throws GenericException, RemoteException {
		try {
			Transaction trxx = DataModulo.newTransaction();
			
			TransacaoItem item = new TransacaoItem();
			//seta os dados do item para gerar a transacao:
			item.setDescricao(descricao);
			item.setValor(valor);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setTipo(Transacao.REEMBOLSO);
			item.setFormaPagamento(fp);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setOperacao(pc.getOperacao());

			// seta o centro de custo
			TransacaoCentroCusto centro = new TransacaoCentroCusto();
			centro.setIdCentroCusto(idCentroCusto);
			// The refund item goes entirely, 100%, to the single cost center given.
			centro.setPercentual(100.00);
			item.getCentrosCusto().add(centro);
			
			ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>(0);
			itens.add(item);

			// gera vencimentos com base no item inserido
			itens = getVencimentosItens4(itens, usuario);
			// The list holds exactly one item, so its generated due dates drive all the new
			// transactions.
			ITransacaoItem transacaoItem = itens.get(0);

			//gera a transacao a partir dos dados do item
			ArrayList<Transacao> transacoes = gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, usuario);

			//atribui os dados da pessoa a transacao:
			transacoes = gerarTransacoes4(pag, transacoes, new ArrayList<Encargo>(0), new ArrayList<Desconto>(0), new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0), dataCompetencia, false, true, Transacao.REEMBOLSO, Transacao.REEMBOLSO, usuario, trxx);
			
			ArrayList<TransacaoReferenciada> trefs = new ArrayList<TransacaoReferenciada>();
			for(Transacao trReembolso: transacoesReembolsadas){
				for(Transacao trNova: transacoes){
					// One reference row is made per pair of refunded and new transaction. For
					// example, 2 refunded × 3 new gives 6 rows.
					TransacaoReferenciada tref = new TransacaoReferenciada(trReembolso.getIdTransacao(), trNova.getIdTransacao(), TransacaoReferenciadaTipo.REEMBOLSO);
					trefs.add(tref);
				}
			}

			bulkInsert(trefs, trxx, trefs.size(), usuario);

			trxx.commitTransaction();
			trxx.closeConnection();

			return transacoes;

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	// a transacao esta consolidada quando possui consolidacao com hash_code gerado
	public boolean isConsolidado(Transacao transacao){
		ConsolidacaoTransacao ct = new ConsolidacaoTransacao();
		ct.setIdTransacao(transacao.getIdTransacao());
		String where = "ct.id_consolidacao_transacao in (select aa.id_consolidacao_transacao " +
									"from tb_consolidacao_transacao aa " +
									" where aa.id_transacao = "+transacao.getIdTransacao()+" " +
									"and aa.hash_code is not null ) ";
		try {
			ct = findByPrimaryKey(ct, null, where);
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
		}
		if(ct != null)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean validaPerfilInadimplentePortal(Integer idPerfil, Date dataReferencia, Integer idOrg, Integer periodoCarencia, Transaction trxx) throws GenericException, RemoteException {
		if (idPerfil == null) {
			throw new GenericException("Nenhum perfil informado para esta consulta.");
		}

		if (dataReferencia == null) {
			throw new GenericException("Nenhuma data de referência informada para esta consulta.");
		}

		StringBuilder query = new StringBuilder();
		query.append("select");
		query.append(" t.id_transacao");
		query.append(" from	tb_transacao t");
		query.append(" where t.status = 'ATIVO' and t.operacao = '+' and t.situacao in ('ABERTO', 'PARCIAL')");
		query.append("	and t.origem <> 'REMATRICULA' and t.data_vencimento < '");
		query.append(Util.dateFormat.format(dataReferencia));
		query.append("' and t.id_pagador = ");
		query.append(idPerfil);
		query.append(" and t.origem <> 'REEMBOLSO_CONVENIO' ");

		if (idOrg != null) {
			query.append(" and t.id_org = '" + idOrg + "' ");
		}

		// With a grace period, a parcel counts only once due date + grace days is before today.
		// Example: due on the 10th with 5 days counts from the 16th. This is checked against
		// CURRENT_DATE, not dataReferencia.
		if (periodoCarencia != null) {
			query.append(" and date_add(t.data_vencimento,interval " + periodoCarencia + " DAY) < CURRENT_DATE ");
		}

		// Only existence matters, so one row is enough to answer true.
		query.append(" limit 1");

		// With no transaction given, the query runs outside any caller transaction.
		if (trxx == null) {
			return !QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString()).isEmpty();
		} else {
			return !QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString(), trxx).isEmpty();
		}

	}
}
