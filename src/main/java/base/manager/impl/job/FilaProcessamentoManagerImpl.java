/*
 * Queues work as FilaProcessamento rows with status AGUARDANDO, each pointing at the record to
 * process by id and type and naming the routine to run. Callers pass either a record that names
 * itself through ISchedulable, or a string payload. A payload is first stored as a
 * FilaProcessamentoData row and then queued under the type FILA_PROCESSAMENTO_DATA. A worker reads
 * waiting rows with findAguardando and records the outcome with atualizarStatus. Inserts join the
 * caller's transaction when one is given.
 */
package base.manager.impl.job;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.job.FilaProcessamentoData;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.job.ISchedulable;
import base.persistencia.tables.job.StatusFilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class FilaProcessamentoManagerImpl extends ObjectManagerImpl implements FilaProcessamentoManager {

	public FilaProcessamentoManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public FilaProcessamento agendarProcessamento(ISchedulable objeto, String rotina, FilaProcessamentoPriority prioridade, Transaction trx, Usuario usuario) throws RemoteException, GenericException {
		// Without unico, a new row is queued even if the same work is already waiting.
		return agendarProcessamento(objeto, rotina, prioridade, trx, false, usuario);
	}

	@Override
	public FilaProcessamento agendarProcessamento(ISchedulable objeto, String rotina, FilaProcessamentoPriority prioridade, Transaction trx, boolean unico, Usuario usuario) throws RemoteException, GenericException {
		return agendar(objeto.getJobIdReferencia(), objeto.getJobTipoReferencia(), rotina, prioridade, trx, unico, usuario);
	}

	@Override
	public FilaProcessamento agendarDataProcessamento(String dataObject, String rotina, FilaProcessamentoPriority prioridade, Transaction trx, Usuario usuario) throws RemoteException, GenericException {
		// With no caller transaction, the method opens, commits and closes its own. The data row
		// and the queue row are then rolled back together on an SQL or GenericException failure.
		boolean propria = trx == null;
		Transaction t = propria ? DataModulo.newTransaction() : trx;
		try {
			if (propria) {
				t.startTransaction();
			}
			FilaProcessamentoData data = new FilaProcessamentoData();
			// The data row takes its id from the generator inside the same transaction before
			// insertion, because the queue row refers to that id.
			data.setIdFilaProcessamentoData(getGen(data, t));
			data.setDataObject(dataObject);
			data.setDadosBasicos(usuario, true);
			t.insert(data, usuario);
			FilaProcessamento processo = agendar(data.getIdFilaProcessamentoData(), "FILA_PROCESSAMENTO_DATA", rotina, prioridade, t, false, usuario);
			if (propria) {
				t.commitTransaction();
			}
			return processo;
		} catch (SQLException e) {
			if (propria) {
				rollback(t);
			}
			throw new GenericException(e);
		} catch (GenericException e) {
			if (propria) {
				rollback(t);
			}
			throw e;
		} finally {
			// Only a transaction opened here is closed; a caller's transaction stays open for the
			// caller to commit.
			if (propria) {
				close(t);
			}
		}
	}

	private FilaProcessamento agendar(Integer idReferencia, String tipoReferencia, String rotina, FilaProcessamentoPriority prioridade, Transaction trx, boolean unico, Usuario usuario) throws RemoteException, GenericException {
		// A record without an id is refused before anything is written.
		if (idReferencia == null) {
			throw new GenericException("O registro a processar não foi informado.");
		}
		// With unico set, an existing waiting row for the same reference, type and routine is
		// looked up and returned instead. For example, scheduling the same record and routine
		// twice while the first is still AGUARDANDO gives back the first row, with its original
		// priority.
		if (unico) {
			FilaProcessamento aguardando = new FilaProcessamento();
			aguardando.setIdReferencia(idReferencia);
			aguardando.setTipoReferencia(tipoReferencia);
			aguardando.setRotina(rotina);
			aguardando.setStatus(StatusFilaProcessamento.AGUARDANDO.name());
			aguardando = trx == null ? findByPrimaryKey(aguardando, (Usuario) null) : findByPrimaryKey(aguardando, trx, null);
			if (aguardando != null) {
				return aguardando;
			}
		}
		FilaProcessamento processo = new FilaProcessamento();
		processo.setIdReferencia(idReferencia);
		processo.setTipoReferencia(tipoReferencia);
		processo.setRotina(rotina);
		processo.setPrioridade(prioridade.name());
		processo.setStatus(StatusFilaProcessamento.AGUARDANDO.name());
		processo.setDadosBasicos(usuario, true);
		// Without a transaction, the id comes from this manager's generator and the row is
		// inserted directly; with one, the id is drawn through the transaction and the insert
		// joins it.
		if (trx == null) {
			processo.setIdFilaProcessamento(getGen(processo));
			insert(processo, usuario);
		} else {
			processo.setIdFilaProcessamento(getGen(processo, trx));
			try {
				trx.insert(processo, usuario);
			} catch (SQLException e) {
				throw new GenericException(e);
			}
		}
		return processo;
	}

	/**
	 * Failures of rollback and close are printed and swallowed, so the exception that caused them
	 * is the one that reaches the caller.
	 */
	private static void rollback(Transaction t) {
		try {
			t.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private static void close(Transaction t) {
		try {
			t.closeConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<FilaProcessamento> findAguardando(int limite) throws RemoteException, GenericException {
		FilaProcessamento filtro = new FilaProcessamento();
		filtro.setStatus(StatusFilaProcessamento.AGUARDANDO.name());
		// At most limite waiting rows are read, with fp.id_fila_processamento given as the
		// ordering column.
		return findByOthersFields(filtro, null, null, " fp.id_fila_processamento ", limite);
	}

	@Override
	public void atualizarStatus(FilaProcessamento processo, String status, String mensagem) throws RemoteException, GenericException {
		processo.setStatus(status);
		processo.setMensagem(mensagem);
		// The processing time is the server's current time, and the update runs without a user.
		processo.setDataProcessamento(new Timestamp(System.currentTimeMillis()));
		update(processo, null);
	}
}
