/*
 * Declares the remote contract that produces a bank remittance file from a MetodoRecebimento and a
 * list of BoletoRemessa entries.
 */
package financeiro.manager.boleto;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.boleto.BoletoRemessaManagerImpl;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Binds this interface to BoletoRemessaManagerImpl for remote calls.
 */
@RMI(BoletoRemessaManagerImpl.class)
public interface BoletoRemessaManager extends ObjectManager {
	

	/**
	 * Returns the file as an RMIFile, with two boolean flags named for alteration remittances and
	 * validation.
	 */
	public RMIFile gerarRemessaBancaria(MetodoRecebimento metodoRecebimento, ArrayList<BoletoRemessa> remessas, boolean isRemessaAlteracao, boolean isValidaRemessa, Usuario usuario) throws RemoteException, GenericException;
}
