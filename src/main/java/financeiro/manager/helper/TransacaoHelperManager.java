package financeiro.manager.helper;

import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.perfil.Perfil;

import financeiro.manager.impl.helper.TransacaoHelperManagerImpl;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value = TransacaoHelperManagerImpl.class)
public interface TransacaoHelperManager extends ObjectManager {

	public ArrayList<Transacao> cadastrarContaReceber(PlanoConta planoConta, Perfil relacionamento, CentroCusto centroCusto, UnidadeFisica unidadeFisica, String descricao, Integer quantParcelas, Double valor, Date dataPrimeiroVencimento, Date dataCompetencia, IUsuario usuario) throws RemoteException, GenericException;
	
	public ArrayList<Transacao> cadastrarContaReceber(PlanoConta planoConta, Perfil relacionamento, CentroCusto centroCusto, UnidadeFisica unidadeFisica, String descricao, Integer quantParcelas, Double valor, Date dataPrimeiroVencimento, Date dataCompetencia, Servico servico, IUsuario usuario) throws RemoteException, GenericException;
	
	public void cadastrarContaPagarSimples(PlanoConta planoConta, Perfil relacionamento, CentroCusto centroCusto, UnidadeFisica unidadeFisica, String descricao, Integer quantParcelas, Double valor, Date dataPrimeiroVencimento, Date dataCompetencia, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * Cria as parcelas de conta a receber
	 * @param descricao
	 * @param valor
	 * @param vencimento
	 * @param tipoVencimento
	 * @param parcelas
	 * @param validarExistenciaParcelas
	 * @param permitirAplicacaoResponsavel
	 * @param servico
	 * @param centroCusto
	 * @param idsPagadores
	 * @param idsDescontos
	 * @param idsEncargos
	 * @param idsConvenios
	 * @param idMetodoRecebimento
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	public void cadastrarContaReceberGeracaoParcelas(String descricao, Double valor, Date vencimento, String tipoVencimento, Integer parcelas, Integer validarExistenciaParcelas, Integer permitirAplicacaoResponsavel, Servico servico, CentroCusto centroCusto, List<Integer> idsPagadores, List<Integer> idsDescontos, List<Integer> idsEncargos, List<Integer> idsConvenios, Integer idMetodoRecebimento, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * Utilizado para calcular os saldos e dias em atraso da lista de transações
	 * @param transacoes
	 * @param isCalcular
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	public ArrayList<Transacao> calcularSaldosResumoTransacoes(ArrayList<Transacao> transacoes, boolean isCalcular, IUsuario usuario) throws RemoteException, GenericException;
	
}
