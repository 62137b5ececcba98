package base.manager.job;

import base.manager.impl.job.FilaProcessamentoManagerImpl;
import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.job.ISchedulable;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The queue of jobs the server runs (tb_fila_processamento).
 */
@RMI(FilaProcessamentoManagerImpl.class)
public interface FilaProcessamentoManager extends ObjectManager {

	/**
	 * Queues rotina for the record, waiting (AGUARDANDO). A null trx writes on a connection of
	 * its own.
	 */
	FilaProcessamento agendarProcessamento(ISchedulable objeto, String rotina, FilaProcessamentoPriority prioridade, Transaction trx, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * As above; with unico the record is not queued again for rotina while a row of it still
	 * waits, and that row is returned.
	 */
	FilaProcessamento agendarProcessamento(ISchedulable objeto, String rotina, FilaProcessamentoPriority prioridade, Transaction trx, boolean unico, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * Stores the payload as a FilaProcessamentoData row and queues rotina for it.
	 */
	FilaProcessamento agendarDataProcessamento(String dataObject, String rotina, FilaProcessamentoPriority prioridade, Transaction trx, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * The waiting rows, oldest first, at most limite of them.
	 */
	ArrayList<FilaProcessamento> findAguardando(int limite) throws RemoteException, GenericException;

	/**
	 * Moves the row to status, recording the time and the message (the error of a failed job).
	 */
	void atualizarStatus(FilaProcessamento processo, String status, String mensagem) throws RemoteException, GenericException;
}
