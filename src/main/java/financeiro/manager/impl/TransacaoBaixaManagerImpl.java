/*
 * Records and cancels settlements ("baixas") of financial transactions. validaBaixaTransacao
 * checks the settlement plan account against each transaction's operation. registrarBaixaTransacao
 * then inserts one TransacaoBaixa per transaction and has TransacaoManager recompute that
 * transaction's situation; registrarBaixaCancelamento and registrarBaixaDiversa run validation and
 * then delegate with a fixed tipoBaixa. Every writing method accepts an outer Transaction: when it
 * is null the method opens, commits and closes its own, otherwise commit and close are left to the
 * caller, while errors still roll back the shared transaction.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoBaixaManagerImpl extends ObjectManagerImpl implements TransacaoBaixaManager {

	private static final long serialVersionUID = 3880691239277108136L;

	public TransacaoBaixaManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Returns true or throws GenericException. It first loads the org's ConfiguracaoFinanceiro and
	 * the settlement PlanoConta by primary key, and aborts if either is missing.
	 */
	public boolean validaBaixaTransacao(ArrayList<Transacao> transacoes, Date dataBaixa, Integer idPlanoContaBaixa, boolean isBaixaCancelamento, boolean isBaixaAcordo, boolean isBaixaDiversa, Org org, Usuario usuario) throws GenericException, RemoteException {
		
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(org.getId_org());
		config = findByCache(config, usuario);
		if (config == null) {
			throw new GenericException("Configuração financeira não encontrada");
		}
		
		PlanoConta pcBaixa = new PlanoConta();
		pcBaixa.setIdPlanoConta(idPlanoContaBaixa);
		pcBaixa = findByPrimaryKey(pcBaixa, usuario);
		if (pcBaixa == null) {
			throw new GenericException("Erro ao obter plano de conta para realizar a baixa");
		}
		
		// Holds the first transaction's operation; each later one must equal it. The nature check
		// runs before this comparison, so for a mixed list the caller may see the nature message
		// rather than the mixing one.
		String operacao = null;
		for (Transacao transacao : transacoes) {
			
			if (transacao.getOperacao() == null) {
				throw new GenericException("Operação da transacão não informada");
			}
			if (operacao == null) {
				operacao = transacao.getOperacao();
			}
			
			// A RECEITA transaction needs an account of RECEITA nature and a DESPESA one needs
			// DESPESA; any other operation value passes this check.
			boolean isNaturezaIncorreta = false;
			if (Transacao.RECEITA.equals(transacao.getOperacao()) && !PlanoConta.RECEITA.equals(pcBaixa.getNatureza())) {
				isNaturezaIncorreta = true;
			}
			if (Transacao.DESPESA.equals(transacao.getOperacao()) && !PlanoConta.DESPESA.equals(pcBaixa.getNatureza())) {
				isNaturezaIncorreta = true;
			}
			if (isNaturezaIncorreta) {
				throw new GenericException("Natureza da conta informada não pode ser utilizada para a baixa");
			}
			
			// Only receitas settled by cancellation require the account flag baixaCancelamento to
			// equal 1; despesas skip this requirement.
			if (isBaixaCancelamento && Transacao.RECEITA.equals(transacao.getOperacao())) {
				if (!Validate.eq(pcBaixa.getBaixaCancelamento(), 1)) {
					throw new GenericException("Plano de conta informado não esta configurado como baixa por cancelamento");
				}
			}
			if (!transacao.getOperacao().equals(operacao)) {
				throw new GenericException("Não é possível realizar baixa de transações de receitas e despesas ao mesmo tempo");
			}
		}
		
		return true;
	}

	/**
	 * Inserts one active TransacaoBaixa per transaction, valued at its valorDevedor, and returns
	 * the reloaded rows in input order. The first rejected transaction aborts the whole batch
	 * through the catch block.
	 */
	public ArrayList<TransacaoBaixa> registrarBaixaTransacao(ArrayList<Transacao> transacoes, Date dataBaixa, String tipoBaixa, Integer idPlanoContaBaixa, String observacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {

		// An empty list returns at once, without opening or touching any transaction.
		if (transacoes.isEmpty()) {
			return new ArrayList<TransacaoBaixa>();
		}
		
		// Marks whether this method owns trxx; only then does it commit and close it.
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		// Read before the try. A missing configuration means early settlement is not allowed.
		ConfiguracaoGratuidades configGratuidades = super.findByCache(new ConfiguracaoGratuidades(), usuario, true);
		
		try {
			
			trxx.startTransaction();
			
			ArrayList<TransacaoBaixa> baixas = new ArrayList<TransacaoBaixa>();
			
			// When true, both date checks below are skipped, so a settlement may be dated before
			// due and competence dates.
			boolean permitirRealizarAntecipacaoBaixa = configGratuidades != null && Validate.eq(configGratuidades.getPermitirRealizarAntecipacaoBaixa(), 1);
			
			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			
			for (Transacao trans : transacoes) {
				
				Date dataOperacao = dataBaixa;
				
				if (Transacao.PAGO.equals(trans.getSituacao())) {
					throw new GenericException("Não é possível realizar a baixa de uma transação paga");
				}
				
				// compareOnlyDates ignores time of day. A settlement on the 10th against a due
				// date on the 15th gives a negative result and is rejected.
				if (!permitirRealizarAntecipacaoBaixa && DateUtil.compareOnlyDates(dataBaixa, trans.getDataVencimento()) < 0 ) {
					throw new GenericException("A data da baixa não pode ser anterior ao vencimento da transação");
				}
				
				if (!permitirRealizarAntecipacaoBaixa && DateUtil.compareOnlyDates(dataBaixa, trans.getDataCompetencia()) < 0) {
					dataOperacao = trans.getDataCompetencia();
					throw new GenericException("A data da baixa não pode ser anterior a competência da transação");
				}
				
				// The debit must be positive; it becomes valorBaixa.
				if (trans.getValorDevedor() == null || trans.getValorDevedor() <= 0) {
					throw new GenericException("O campo 'valorDevedor' deve ser informado na transação para realizar a baixa");
				}

				// Open boletos of the transaction are cancelled in the same transaction before the
				// settlement row is written.
				bm.cancelarBoletosByTransacao(trans, trxx, usuario);
				
				// Missing encargos and descontos are stored as 0.0 rather than null.
				Double valorEncargos = trans.getValorEncargos();
				if (valorEncargos == null) {
					valorEncargos = 0.0;
				}
				Double valorDescontos = trans.getValorDescontos();
				if (valorDescontos == null) {
					valorDescontos = 0.0;
				}
				
				TransacaoBaixa baixa = new TransacaoBaixa();
				// The id comes from the generator within trxx.
				baixa.setIdTransacaoBaixa(getGen(baixa, trxx));
				baixa.setIdTransacao(trans.getIdTransacao());
				baixa.setIdPlanoConta(idPlanoContaBaixa);
				baixa.setIdUsuarioBaixa(usuario.getIdUsuario());
				baixa.setTipoBaixa(tipoBaixa);
				baixa.setDataBaixa(dataBaixa);
				baixa.setDataOperacao(dataOperacao);
				baixa.setStatus(Transacao.ATIVO);
				baixa.setObservacao(observacao);
				baixa.setValorBaixa(trans.getValorDevedor());
				baixa.setValorEncargos(valorEncargos);
				baixa.setValorDescontos(valorDescontos);
				baixa.setDadosBasicos(usuario, true);
				trxx.insert(baixa, usuario);
				
				// Reloaded by primary key within trxx, so the returned object matches the row as
				// stored.
				baixa = findByOnlyPrimaryKey(baixa, trxx, usuario);
				baixas.add(baixa);
				
				// Runs after the insert and on the same transaction, so the situation is
				// recomputed with this settlement present.
				tm.updateSituacaoTransacao(trans, trxx, usuario);
			}
			
			if (closeConnection) {
				trxx.commitTransaction();
			}
			
			return baixas;
			
		} catch(Exception e){
			
			e.printStackTrace();
			
			// Rollback runs even on a caller's transaction. A rollback failure is only printed,
			// and the original exception is what gets wrapped.
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} finally {
			
			// Only an owned connection is closed. A close failure throws and, per Java finally
			// semantics, replaces any exception already in flight.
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
	 * Wraps the list version. A null baixa, or an empty result, yields null.
	 */
	@Override
	public TransacaoBaixa cancelarBaixaTransacao(TransacaoBaixa baixa, Transaction trxx, String motivoCancelamento, Usuario usuario) throws GenericException, RemoteException {
		if (baixa == null) {
			return null;
		}
		ArrayList<TransacaoBaixa> baixas = new ArrayList<TransacaoBaixa>();
		baixas.add(baixa);
		baixas = cancelarBaixaTransacao(baixas, trxx, motivoCancelamento, usuario);
		if (baixas.isEmpty()) {
			return null;
		}
		return baixas.get(0);
	}

	/**
	 * Marks each baixa INATIVO, stamps user data, reason and cancellation timestamp, and updates
	 * it. The parent transaction is then reloaded by id inside trxx and its situation recomputed.
	 * The same list objects are returned, modified in place.
	 */
	@Override
	public ArrayList<TransacaoBaixa> cancelarBaixaTransacao(ArrayList<TransacaoBaixa> baixas, Transaction trxx, String motivoCancelamento, Usuario usuario) throws GenericException, RemoteException {
		
		if (baixas.isEmpty()) {
			return new ArrayList<TransacaoBaixa>();
		}
		
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			
			trxx.startTransaction();
			
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			
			for (TransacaoBaixa bx : baixas) {
				
				bx.setStatus(Transacao.INATIVO);
				bx.setDadosBasicos(usuario, false);
				bx.setMotivoCancelamento(motivoCancelamento);
				bx.setDataCancelamento(DateUtil.getTimestamp());
				trxx.update(bx, usuario);
				
				// Loaded fresh from the database rather than trusting caller data, so the
				// recomputation uses the stored transaction.
				Transacao t = new Transacao();
				t.setIdTransacao(bx.getIdTransacao());
				t = findByPrimaryKey(t, trxx, usuario);
				
				tm.updateSituacaoTransacao(t, trxx, usuario);
			}
			
			if (closeConnection) {
				trxx.commitTransaction();
			}
			
			return baixas;
			
		} catch(Exception e){
			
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

	/**
	 * Validates with the cancellation flag set, so receitas need a baixaCancelamento account, then
	 * records settlements of type CANCELAMENTO. Passing trxx down means the inner call neither
	 * commits nor closes; this method decides.
	 */
	@Override
	public ArrayList<TransacaoBaixa> registrarBaixaCancelamento(ArrayList<Transacao> transacoes, Date dataBaixa, Integer idPlanoContaBaixa, String observacao, Org org, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			
			trxx.startTransaction();
			
			validaBaixaTransacao(transacoes, dataBaixa, idPlanoContaBaixa, true, false, false, org, usuario);
			
			ArrayList<TransacaoBaixa> baixas = registrarBaixaTransacao(transacoes, dataBaixa, TransacaoBaixa.CANCELAMENTO, idPlanoContaBaixa, observacao, trxx, usuario);
			
			if (closeConnection) {
				trxx.commitTransaction();
			}
			
			return baixas;
			
		} catch(Exception e){
			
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

	/**
	 * Same flow as registrarBaixaCancelamento, but with type BAIXADA and the cancellation flag
	 * off, so the account's baixaCancelamento flag is not checked.
	 */
	@Override
	public ArrayList<TransacaoBaixa> registrarBaixaDiversa(ArrayList<Transacao> transacoes, Date dataBaixa, Integer idPlanoContaBaixa, String observacao, Org org, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			
			trxx.startTransaction();
			
			validaBaixaTransacao(transacoes, dataBaixa, idPlanoContaBaixa, false, false, true, org, usuario);
			
			ArrayList<TransacaoBaixa> baixas = registrarBaixaTransacao(transacoes, dataBaixa, TransacaoBaixa.BAIXADA, idPlanoContaBaixa, observacao, trxx, usuario);
			
			if (closeConnection) {
				trxx.commitTransaction();
			}
			
			return baixas;
			
		} catch(Exception e){
			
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
}
