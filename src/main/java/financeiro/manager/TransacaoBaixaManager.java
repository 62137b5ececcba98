/*
 * Declares remote operations that record baixas for lists of Transacao and cancel existing baixas,
 * one at a time or as a list. Every method takes a caller-supplied Transaction and the acting
 * Usuario, and declares GenericException and RemoteException.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.TransacaoBaixaManagerImpl;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI( value = { TransacaoBaixaManagerImpl.class } )
public interface TransacaoBaixaManager extends ObjectManager{

	// registrarBaixaCancelamento and registrarBaixaDiversa share the same seven parameters in the
	// same order and differ only by name. A single data, conta and observacao is passed per call
	// for the whole list.
	ArrayList<TransacaoBaixa> registrarBaixaCancelamento(ArrayList<Transacao> transacoes, Date data, Integer conta, String observacao, Org org, Transaction transaction, Usuario usuario) throws GenericException, RemoteException;

	ArrayList<TransacaoBaixa> registrarBaixaDiversa(ArrayList<Transacao> transacoes,
			Date data, Integer conta, String observacao, Org org,
			Transaction transaction, Usuario usuario) throws GenericException,
			RemoteException;

	// Overloaded by argument type: one TransacaoBaixa returns one, and an ArrayList returns an
	// ArrayList. observacao sits between transaction and usuario here, unlike in the registrar
	// methods.
	TransacaoBaixa cancelarBaixaTransacao(TransacaoBaixa baixa, Transaction transaction, String observacao, Usuario usuario) throws GenericException, RemoteException;

	/** cancelar uma lista de baixas */
	ArrayList<TransacaoBaixa> cancelarBaixaTransacao(ArrayList<TransacaoBaixa> baixas, Transaction transaction, String observacao, Usuario usuario) throws GenericException, RemoteException;
}
