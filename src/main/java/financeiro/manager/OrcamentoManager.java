/*
 * Declares the remote operations on budgets (Orcamento): adding and removing items, listing budget
 * accounts, copying, composing and removing accounts, and running budget searches. Every method
 * takes the acting Usuario and declares both RemoteException and GenericException, so callers must
 * handle both. Only adicionarItem and removerItem also take a caller-supplied Transaction. The
 * @RMI annotation names OrcamentoManagerImpl, and the interface extends ObjectManager.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.OrcamentoManagerImpl;
import financeiro.persistencia.tables.orcamento.Orcamento;
import financeiro.persistencia.tables.orcamento.OrcamentoConta;
import financeiro.persistencia.tables.orcamento.OrcamentoContaCalculada;
import financeiro.persistencia.tables.orcamento.OrcamentoItem;
import financeiro.persistencia.tables.orcamento.PesquisaOrcamento;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value = { OrcamentoManagerImpl.class })
public interface OrcamentoManager extends ObjectManager{

	// Unlike the account methods below, the two item methods receive the caller's Transaction as
	// well as the Usuario.
	void adicionarItem(OrcamentoItem item, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;

	void removerItem(OrcamentoItem item, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;

	// Takes the same four arguments in the same order as findOrcamentoContaContabil. regime is a
	// free String, so a mistyped value still compiles.
	ArrayList<OrcamentoConta> findOrcamentoConta(Orcamento orcamento, Org org, Usuario usuario, String regime) throws RemoteException, GenericException;

	ArrayList<OrcamentoConta> findOrcamentoContaContabil(Orcamento orcamento, Org org, Usuario usuario, String regime) throws RemoteException, GenericException;

	// No Orcamento or Org is passed here, only the OrcamentoConta list and the Usuario.
	void copiarAnoAnterior(ArrayList<OrcamentoConta> itens, Usuario usuario) throws RemoteException, GenericException;

	// item comes before composicao and both are OrcamentoConta, so swapping them still compiles.
	// percentual is a boxed Double and can be passed as null.
	void adicionarOrcamentoContaComponente(OrcamentoConta item, OrcamentoConta composicao, Double percentual, Usuario usuario) throws RemoteException, GenericException;

	// The item is passed as its Integer id, while removerConta takes whole OrcamentoConta objects.
	void removerContaCalculada(ArrayList<OrcamentoContaCalculada> componentes, Integer idOrcamentoConta, Usuario usuario) throws RemoteException, GenericException;

	void removerConta(ArrayList<OrcamentoConta> itens, Usuario usuario) throws RemoteException, GenericException;

	// Differs from findPesquisaOrcamento only by isSintetico, so keep the shared filters in
	// the same order in both.
	ArrayList<PesquisaOrcamento> findPesquisaOrcamentoContabil(Orcamento orcamento, String regime, Integer trimestre, Integer idCliente, Org org, String where, 
			boolean isSintetico, Usuario usuario) throws GenericException, RemoteException;

	// trimestre and idCliente are adjacent Integers, so swapping them still compiles. where is
	// passed as a String.
	ArrayList<PesquisaOrcamento> findPesquisaOrcamento(Orcamento orcamento, String regime, Integer trimestre, Integer idCliente, Org org, String where, Usuario usuario) throws GenericException, RemoteException;
}
