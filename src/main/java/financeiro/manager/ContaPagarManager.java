/*
 * Declares the creation of payable entries and a lookup of their cost-plan apportionments. Each
 * creation method takes a description, a list of ContaPagarItem, a FormaPagamento and the
 * installment count as a String, plus a supplier and dates. Each returns the created Transacao
 * records, and each runs on the Transaction the caller passes. The lookup takes a list of ids and
 * returns RateioPlanoConta records.
 */
package financeiro.manager;

import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ContaPagarItem;
import financeiro.manager.impl.ContaPagarManagerImpl;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.RateioPlanoConta;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation ties this interface to ContaPagarManagerImpl.
 */
@RMI(ContaPagarManagerImpl.class)
public interface ContaPagarManager extends ObjectManager {

	/**
	 * The three creation variants differ in their parameters. This one takes centroCustos.
	 * criarContaPagar2 adds dataEntradaNotaFiscal. criarContaPagar3
	 * takes an IPagador instead of a Perfil. All three receive the caller's Transaction before
	 * Usuario.
	 */
	ArrayList<Transacao> criarContaPagar(String descricao, ArrayList<ContaPagarItem> itens, ArrayList<ICentroCusto> centroCustos, FormaPagamento formaPagamento, String nrParcelas, Perfil fornecedor, String notaFiscal, Date dataCompetencia, Date dataPrevisaoPagamento, Integer idProjeto, Transaction conn, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Three Dates in a row (dataCompetencia, dataPrevisaoPagamento, dataEntradaNotaFiscal) can be
	 * swapped without a compile error.
	 */
	ArrayList<Transacao> criarContaPagar2(String descricao, ArrayList<ContaPagarItem> itens, FormaPagamento formaPagamento, String nrParcelas, Perfil fornecedor, String notaFiscal, Date dataCompetencia, Date dataPrevisaoPagamento, Date dataEntradaNotaFiscal, Integer idProjeto, Transaction conn, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Takes no centroCustos list, the same as criarContaPagar2.
	 */
	ArrayList<Transacao> criarContaPagar3(String descricao, ArrayList<ContaPagarItem> itens, FormaPagamento formaPagamento, String nrParcelas, IPagador fornecedor, String notaFiscal, Date dataCompetencia, Date dataPrevisaoPagamento, Integer idProjeto, Transaction conn, Usuario usuario)	throws GenericException, RemoteException;

	/**
	 * The ids arrive as an ArrayList of Integer and the result is a list of RateioPlanoConta.
	 */
	ArrayList<RateioPlanoConta> findRateiosContaPagar(ArrayList<Integer> ids, Usuario usuario) throws GenericException, RemoteException;
}
