/*
 * Records money moved between two bank accounts as one confirmed transfer row plus two cash
 * movements: an expense on the origin and an income on the destination. Cancelling flags the row
 * as cancelled and hands the movements to the cash manager. Insert and cancel both accept an
 * optional caller transaction; when none is given they open, commit and close their own, so the
 * row and its movements are written together. A separate query lists pending transfers arriving at
 * an account, oldest first.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.CaixaManager;
import financeiro.manager.TransferenciaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.Transferencia;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransferenciaManagerImpl extends ObjectManagerImpl implements TransferenciaManager {

	private static final long serialVersionUID = 3880691239277108136L;

	public TransferenciaManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Passes a Transferencia carrying only pending status and the destination id as the select
	 * filter, ordered by trans.data ascending; the user is checked for an id but takes no part in
	 * the filter.
	 */
	@Override
	public ArrayList<Transferencia> findTransferenciasComPendenciasPorConta(AgenciaConta conta, Usuario usuario) throws GenericException, RemoteException {
		if ((conta == null) || (conta.getIdAgenciaConta() == null)) {
			throw new GenericException("Nenhuma conta informada para a consulta.");
		}
		if ((usuario == null) || (usuario.getIdUsuario() == null)) {
			throw new GenericException("Nenhum usuário informado para a consulta.");
		}
		Transferencia transferencia = new Transferencia();
		transferencia.setStatus(Transferencia.PENDENTE);
		transferencia.setIdContaDestino(conta.getIdAgenciaConta());
		return QueryFactory.getInstance().newInstance(Transferencia.class).select(transferencia, null, "trans.data ASC ");
	}

	/**
	 * Passes a null transaction, so the nine-argument version opens, commits and closes its own.
	 */
	@Override
	public Transferencia insertTransferenciaEntreContas(AgenciaConta origem, AgenciaConta destino, Double valor, Timestamp dataTransferencia, String observacao, String tipoMovimento, Cheque cheque, Usuario usuario) throws GenericException, RemoteException {
		return insertTransferenciaEntreContas(origem, destino, valor, dataTransferencia, observacao, tipoMovimento, cheque, usuario, null);
	}

	@Override
	public Transferencia insertTransferenciaEntreContas(AgenciaConta origem, AgenciaConta destino, Double valor, Timestamp dataTransferencia, String observacao, String tipoMovimento, Cheque cheque, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		if (valor == null) {
			throw new GenericException("Informe o Valor a ser transferido.");
		}
		if (valor <= 0.0) {
			throw new GenericException("O valor a ser transferido deve ser maior que zero.");
		}
		// Origin and destination must be non-null with non-null ids here, since equals is called
		// on the origin id; the same account on both sides is rejected.
		if (origem.getIdAgenciaConta().equals(destino.getIdAgenciaConta())) {
			throw new GenericException("As contas devem ser diferentes.");
		}
		// closeConnection records whether this method owns the transaction: only then does it
		// commit and close it, and a supplied transaction is left for the caller to commit.
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			Transferencia transf = new Transferencia();
			// The id is drawn from getGen inside trxx before insert, so the cash movements below
			// can refer to this transfer.
			transf.setIdTransferencia(getGen(transf, trxx));
			transf.setIdContaOrigem(origem.getIdAgenciaConta());
			transf.setIdContaDestino(destino.getIdAgenciaConta());
			transf.setData(dataTransferencia);
			transf.setValor(valor);
			transf.setObservacao(observacao);
			transf.setIdUsuario(usuario.getIdUsuario());
			transf.setStatus(Transferencia.CONFIRMADA);
			transf.setTipoMovimentacao(tipoMovimento);
			transf.setDadosBasicos(usuario, true);
			String numeroCheque = null;
			// The cheque is optional; when absent numeroCheque stays null for both movements.
			if (cheque != null) {
				transf.setIdCheque(cheque.getIdCheque());
				numeroCheque = cheque.getChequeNumero();
			}
			trxx.insert(transf, usuario);
			// The cash manager comes from the server-side cache and works in the same trxx, so its
			// movements commit or roll back with the transfer row.
			CaixaManagerImpl caixa = (CaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);

			// The origin gets a DESPESA labelled with the destination's name and the destination a
			// RECEITA labelled with the origin's name, both built from the same transfer record.
			caixa.insertMovimentoCaixaForTransferencia(transf, origem, destino.getNome(), Transacao.DESPESA, numeroCheque, trxx, usuario);
			caixa.insertMovimentoCaixaForTransferencia(transf, destino, origem.getNome(), Transacao.RECEITA, numeroCheque, trxx, usuario);
			if (closeConnection) {
				trxx.commitTransaction();
			}
			return transf;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			// A close failure thrown here replaces whatever the try block returned or threw.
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
	public Transferencia cancelarTransferencia(Integer idTransferencia, String motivo, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		if (idTransferencia == null) {
			throw new GenericException("Informe o código da transferencia");
		}
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			Transferencia transf = new Transferencia();
			transf.setIdTransferencia(idTransferencia);
			// When no row matches the id, nothing is updated and null is returned, after a commit
			// if the transaction is owned.
			transf = findByPrimaryKey(transf, trxx, usuario);
			if (transf != null) {
				transf.setStatus(Transferencia.CANCELADA);
				transf.setDadosBasicos(usuario, false);
				trxx.update(transf, usuario);
				CaixaManagerImpl cc = (CaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);
				// The movements are cancelled after the status update and in the same transaction,
				// so both are saved or both rolled back.
				cc.cancelMovimentoCaixaForTransferencia(transf, trxx, usuario);
			}
			if (closeConnection) {
				trxx.commitTransaction();
			}
			return transf;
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
}
