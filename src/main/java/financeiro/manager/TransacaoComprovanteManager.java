package financeiro.manager;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.TransacaoComprovanteManagerImpl;
import financeiro.persistencia.tables.TransacaoComprovante;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI( value = { TransacaoComprovanteManagerImpl.class } )
public interface TransacaoComprovanteManager extends ObjectManager{
	// idTransacao and idTransacaoRecebimento are adjacent Integers, so swapped arguments still compile.
	public void addComprovantes( ArrayList<RMIFile> files, Integer idTransacao, Integer idTransacaoRecebimento, Usuario usuario ) throws RemoteException, GenericException;
	// The single-file form adds an observacao String that addComprovantes doesn't take. Neither method
	// receives a Transaction.
	public void addComprovante( RMIFile rifile, Integer idTransacao, Integer idTransacaoRecebimento, String observacao, Usuario usuario ) throws RemoteException, GenericException;
	public void removerComprovante( TransacaoComprovante comprovante, Usuario usuario) throws RemoteException, GenericException;
}
