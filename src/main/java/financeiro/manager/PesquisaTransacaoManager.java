package financeiro.manager;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.PesquisaTransacaoManagerImpl;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.gestao.IMovimentacaoFinanceira;
import financeiro.persistencia.tables.gestao.MovimentacaoFinanceira;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.RMI;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value = { PesquisaTransacaoManagerImpl.class })
public interface PesquisaTransacaoManager extends ObjectManager{
	
	// T ties the result to the filter's type, so passing a subclass of PesquisaTransacao yields a
	// list of that subclass. Date filters come in Inicial/Final pairs, one pair per date kind.
	public <T extends PesquisaTransacao> ArrayList<T> pesquisaTransacoes(T pesquisaTransacao, Integer id, Date vencimentoInicial, Date vencimentoFinal, 
			Date pagamentoInicial, Date pagamentoFinal, Date baixaInicial, Date baixaFinal, Date competenciaInicial, Date competenciaFinal, 
			Date emissaoInicial, Date emissaoFinal, Date createInicial, Date createFinal, List<String> orgs, String situacao, String tipo, String documento,
			Integer pagador, PlanoConta planoConta, Integer unidade, Integer listaItemTipo, Org listaItemTipoId, boolean escola,
			Integer conciliacao, String pessoa, String ordenacao, String query, Usuario usuario, String cols) throws GenericException, RemoteException;
	
	// Takes the same arguments as pesquisaTransacoes, without cols, in the same order. The two
	// signatures stay in step only if a filter added to one is added to the other.
	public <T extends PesquisaTransacao> String getSqlPesquisaTransacoes(T pesquisaTransacao, Integer id, Date vencimentoInicial, Date vencimentoFinal, 
			Date pagamentoInicial, Date pagamentoFinal, Date baixaInicial, Date baixaFinal, Date competenciaInicial, Date competenciaFinal, 
			Date emissaoInicial, Date emissaoFinal, Date createInicial, Date createFinal, List<String> orgs, String situacao, String tipo, String documento,
			Integer pagador, PlanoConta planoConta, Integer unidade, Integer listaItemTipo, Org listaItemTipoId, boolean escola,
			Integer conciliacao, String pessoa, String ordenacao, String query, Usuario usuario) throws RemoteException, GenericException;

	// ids is a single String, not a list.
	List<PesquisaTransacao> findPesquisaTransacaoByIdsMatricula(String ids, Integer matricula) throws RemoteException, GenericException;

	// getSQLMovimentacaoFinanceira below takes exactly these parameters in this order, so change
	// both together.
	public ArrayList<MovimentacaoFinanceira> findMovimentacaoFinanceira(MovimentacaoFinanceira movimentacaoFinanceira, Integer pagador, 
			Date vencimentoInicial, Date vencimentoFinal, Date pagamentoInicial, Date pagamentoFinal, Date baixaInicial, Date baixaFinal,Date competenciaInicial, Date competenciaFinal,
			Date emissaoInicial, Date emissaoFinal, Date createInicial, Date createFinal, Date create, String situacao, String tipo, String documento, String plano, 
			Integer planoId, PlanoConta planoConta, CentroCusto centro, Integer unidade, Integer turma, Integer curso, Integer listaItemTipo,
			Org org, String ordenacao, String pessoa, String query, boolean pendentes, Usuario usuario) throws GenericException, RemoteException;
	
	public String getSQLMovimentacaoFinanceira(MovimentacaoFinanceira movimentacaoFinanceira, Integer pagador, 
			Date vencimentoInicial,Date vencimentoFinal, Date pagamentoInicial,Date pagamentoFinal, Date baixaInicial,Date baixaFinal,Date competenciaInicial,Date competenciaFinal,
			Date emissaoInicial, Date emissaoFinal, Date createInicial, Date createFinal, Date create,String situacao, String tipo, String documento, String plano,
			Integer planoId, PlanoConta planoConta, CentroCusto centro, Integer unidade, Integer turma, Integer curso, Integer listaItemTipo,
			Org org, String ordenacao, String pessoa, String query, boolean pendentes, Usuario usuario) throws GenericException, RemoteException;
	
	// Unlike findMovimentacaoFinanceira, the filter is a plain Base, item types come as a
	// List<String> listaItemTipoId, and emAberto is added. Results are typed only as
	// IMovimentacaoFinanceira.
	public ArrayList<IMovimentacaoFinanceira> findMovimentacaoFinanceiraContabil(Base filtro, Integer id, Date vencimentoInicial, Date vencimentoFinal, 
			Date pagamentoInicial, Date pagamentoFinal, Date baixaInicial, Date baixaFinal,Date competenciaInicial, Date competenciaFinal,
			Date emissaoInicial, Date emissaoFinal, Date createInicial, Date createFinal, Date create, List<String> listaItemTipoId, String situacao, String tipo, String documento, 
			Integer pagador, PlanoConta planoConta, CentroCusto centroCusto, Integer unidade, Integer curso, 
			Integer turma, Org org, String ordenacao, String pessoa, String query, boolean pendentes, 
			boolean emAberto, Usuario usuario) throws GenericException, RemoteException;

}
