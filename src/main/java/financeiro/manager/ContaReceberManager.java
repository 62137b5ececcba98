/*
 * Declares the creation of receivable entries, returning the Transacao records produced. Neither
 * method takes a Transaction, unlike the payable counterpart.
 */
package financeiro.manager;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.ContaReceberManagerImpl;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(ContaReceberManagerImpl.class)
public interface ContaReceberManager extends ObjectManager {

	/**
	 * Parallels criarContaPagar, but the items are TransacaoItem instead of ContaPagarItem, the
	 * counterpart is a Perfil cliente, and there is no Transaction parameter.
	 */
	ArrayList<Transacao> criarContaReceber(String descricao, ArrayList<TransacaoItem> itens, ArrayList<ICentroCusto> centroCustos, FormaPagamento formaPagamento, String nrParcelas, Perfil cliente, String notaFiscal, Date dataCompetencia, Date dataPrevisaoPagamento, Integer idProjeto, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Differs from criarContaReceber: it takes one cost-centre id, an Integer installment count
	 * instead of a String, a payer id, a PlanoConta and a single Double amount instead of an item
	 * list.
	 */
	ArrayList<Transacao> criarContaReceberAtendimento(String descricao, Integer idCentrosCusto, FormaPagamento formaPagamento, Integer nrParcelas, Integer idPagador, Date dataCompetencia, PlanoConta planoConta, Double valor, Usuario usuario) throws GenericException, RemoteException;

}
