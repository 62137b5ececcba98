/*
 * Declares contract operations: cancelling a contract, generating and adjusting its installments,
 * changing its payment plan, working out dynamic installment schedules, updating a processing flag
 * and scheduling processing. Several methods take the caller's Transaction, though its position
 * relative to Usuario varies between methods.
 */
package financeiro.manager;

import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.ContratoManagerImpl;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Contrato;
import financeiro.persistencia.tables.ContratoParcela;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.IPlanoParcela;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoParcela;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The annotation ties this interface to ContratoManagerImpl.
 */
@RMI(ContratoManagerImpl.class)
public interface ContratoManager extends ObjectManager {

	/**
	 * The overload below also takes the caller's Transaction.
	 */
	void cancelarContrato(Contrato contrato, Usuario usuario) throws GenericException, RemoteException;

	void cancelarContrato(Contrato contrato, Usuario usuario, Transaction conn) throws GenericException, RemoteException;

	/**
	 * Takes the payer, the agreement list, the financial responsibles and one CentroCusto, plus a
	 * validarFlagGerarParcelas switch. Usuario comes before the Transaction here.
	 */
	ArrayList<Transacao> gerarParcelasContrato(Contrato contrato, IPagador pagador, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, CentroCusto centroCusto, boolean validarFlagGerarParcelas, Usuario usuario, Transaction conn) throws GenericException, RemoteException;
	
	/**
	 * This overload matches the one above plus a trailing isGerarPrimeiraParcela flag. Dropping
	 * that argument still compiles, because the call then resolves to the shorter overload.
	 */
	ArrayList<Transacao> gerarParcelasContrato(Contrato contrato, IPagador pagador, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, CentroCusto centroCusto, boolean validarFlagGerarParcelas, Usuario usuario, Transaction conn, boolean isGerarPrimeiraParcela) throws GenericException, RemoteException;

	/**
	 * Takes no Transaction.
	 */
	void alterarPlanoPagamentoContrato(Contrato contrato, PlanoPagamento planoPagamento, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Returns ContratoParcela records rather than Transacao. The cancelarParcelas flag is passed
	 * straight through from the caller.
	 */
	ArrayList<ContratoParcela> ajustarValorParcelas(Contrato contrato, boolean cancelarParcelas, Usuario usuario, Transaction conn) throws GenericException, RemoteException;

	// ---------------------
	// Parcelamentos dinâmicos
	// ---------------------

	ArrayList<IPlanoParcela> calcularAjusteVencimentosDinamicosContrato(Contrato contrato, Date dataAlteracao, ArrayList<IPlanoParcela> parcelas, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Takes a PlanoPagamento and a start date and returns PlanoPagamentoParcela entries, a
	 * different element type from the IPlanoParcela list used by
	 * calcularAjusteVencimentosDinamicosContrato.
	 */
	ArrayList<PlanoPagamentoParcela> copyParcelamentoDinamico(PlanoPagamento plano, Date dataInicio, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Accepts any List of Integer ids, not only an ArrayList.
	 */
	void ajustarFlagProcessando(List<Integer> ids, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * The Transaction comes before the Usuario, the reverse of gerarParcelasContrato.
	 */
	void agendarProcessamentoContratoOrdemVendaDynamics(Contrato contrato, Transaction conn, Usuario usuario) throws GenericException, RemoteException;

}
