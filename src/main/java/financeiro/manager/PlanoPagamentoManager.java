/*
 * Declares remote operations on payment plans (PlanoPagamento) and their parcelas. A plan, its
 * services and a due date produce parcela lists; a plan can be replicated and its parcelas
 * propagated to contracts. Single parcelas can be inserted, updated, validated and removed, and
 * due dates can be shifted across several plans at once. Every method takes the acting Usuario and
 * declares GenericException and RemoteException. Only removerParcelasPlanoPagamento also takes a
 * caller's Transaction.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.PlanoPagamentoManagerImpl;
import financeiro.persistencia.tables.IPlanoParcela;
import financeiro.persistencia.tables.IPlanoServico;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoParcela;
import financeiro.persistencia.tables.PlanoPagamentoServico;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Parcelas: gera a projecao de parcelas dos planos de pagamento
 * Tarefas: Replicar Parcelas dos Planos de Pagamentos ja existentes
 *
 */
@RMI( value = { PlanoPagamentoManagerImpl.class } )
public interface PlanoPagamentoManager extends ObjectManager{
	/* ---------- Calcular Parcelas ---------- */
	public ArrayList<IPlanoParcela> criarParcelasPlanoPagamento(PlanoPagamento plano, ArrayList<IPlanoServico> servicos, Date dataVencimento, Usuario usuario) 
				throws GenericException, RemoteException;
	// Takes the same four arguments and returns the same type as the first
	// criarParcelasPlanoPagamento, so callers choose between them by name alone. A separate
	// criarParcelasPlanoPagamento overload takes a List of plans and returns an Integer instead.
	public ArrayList<IPlanoParcela> calcularParcelasPlanoPagamento(PlanoPagamento plano, ArrayList<IPlanoServico> servicos, Date dataVencimento, Usuario usuario) 
				throws GenericException, RemoteException;
	/* ---------- Criar Parcelas de Contratos ---------- */
	public PlanoPagamento replicarPlanoPagamento(PlanoPagamento origem, Usuario usuario) throws GenericException, RemoteException;
	// atualizarParcelasContratos and criarParcelasContratos both start from a single
	// PlanoPagamento; the first returns a boolean and the second returns nothing.
	public boolean atualizarParcelasContratos(PlanoPagamento origem, Usuario usuario) throws GenericException, RemoteException;
	// Takes the concrete PlanoPagamentoParcela and PlanoPagamentoServico types but returns the
	// IPlanoParcela interface.
	public IPlanoParcela insertParcelaPlanoPagamento(PlanoPagamentoParcela parcela, PlanoPagamentoServico servico, Usuario usuario) 
			throws GenericException, RemoteException;
	
	// Removes a whole list in one call, under the Transaction the caller passes in.
	public boolean removerParcelasPlanoPagamento(ArrayList<PlanoPagamentoParcela> parcelas, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
	public void criarParcelasContratos(PlanoPagamento plano, Usuario usuario) throws GenericException, RemoteException;
	/* Atualizar Plano de Pagamentos Financeiro */
	public void atualizaVencimentosParcelasPlanoPagamento(List<PlanoPagamento> planos, Integer numeroMeses, Usuario usuario) throws GenericException, RemoteException;
	/* Validar atualização de parcelas no plano*/
	public boolean validarAlteracaoParcela( Integer parcela,Integer contrato,Integer idContrato, Usuario usuario ) throws GenericException, RemoteException;
	
	// validarAlteracaoParcela above takes parcela, contrato and idContrato as three adjacent
	// Integers, so swapped arguments still compile. Both it and atualizaParcelaPlano report
	// through a boolean.
	public boolean atualizaParcelaPlano(PlanoPagamentoParcela parcela, Usuario usuario) throws GenericException, RemoteException;
	/*Gera parcelas dos planos de pagamento */
	public Integer criarParcelasPlanoPagamento(List<PlanoPagamento> planos, Usuario usuario) throws GenericException, RemoteException;
	
}
