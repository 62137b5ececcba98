/*
 * Declares the remote transaction searches: a generic search typed by a PesquisaTransacao subtype,
 * a lookup by matricula ids, and searches of MovimentacaoFinanceira rows. pesquisaTransacoes and
 * findMovimentacaoFinanceira each have a companion that takes the same filter arguments and
 * returns a String. Filters arrive as start/end Date pairs, boxed ids and String fragments named
 * where, groupby and orderby. Every method declares GenericException and RemoteException, and the
 * @RMI annotation names PesquisaTransacaoManagerImpl.
 */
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
	
	// The type parameter T ties the result to the filter, so passing an instance of a
	// PesquisaTransacao subclass returns an ArrayList of that subclass. The date ranges come as
	// start/end pairs in this order: vencimento, previsao de pagamento, pagamento, liquidacao,
	// emissao, competencia. Because these are adjacent Date parameters, swapping two still
	// compiles. situacao is a List<String> while status is a single String. having comes last,
	// after usuario, not beside groupby and orderby.
	public <T extends PesquisaTransacao> ArrayList<T> pesquisaTransacoes(T pesquisaTransacao, Integer id, Date dataVencimentoInicio, Date dataVencimentoFim, 
			Date dataPrevisaoPagamentoInicio, Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataLiquidacaoInicio, Date dataLiquidacaoFim, 
			Date dataEmissaoInicio, Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, List<String> situacao, String status, String operacaoTransacao, String tipoParcela,
			Integer idPerfil, PlanoConta planoConta, Integer idGrupoContabil, Integer idGrupoContas, Org org, boolean isProduto,
			Integer idNotaFiscalServicoProduto, String where, String groupby, String orderby, Usuario usuario, String having) throws GenericException, RemoteException;
	
	// Takes the same arguments as pesquisaTransacoes, without having, in the same order. The two
	// signatures stay in step only if a filter added to one is added to the other.
	public <T extends PesquisaTransacao> String getSqlPesquisaTransacoes(T pesquisaTransacao, Integer id, Date dataVencimentoInicio, Date dataVencimentoFim, 
			Date dataPrevisaoPagamentoInicio, Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataLiquidacaoInicio, Date dataLiquidacaoFim, 
			Date dataEmissaoInicio, Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, List<String> situacao, String status, String operacaoTransacao, String tipoParcela,
			Integer idPerfil, PlanoConta planoConta, Integer idGrupoContabil, Integer idGrupoContas, Org org, boolean isProduto,
			Integer idNotaFiscalServicoProduto, String where, String groupby, String orderby, Usuario usuario) throws RemoteException, GenericException;

	// ids is a single String rather than a list. idOrg is a plain Integer instead of the Org
	// object the other searches take, and the result is typed as List rather than ArrayList.
	List<PesquisaTransacao> findPesquisaTransacaoByIdsMatricula(String ids, Integer idOrg) throws RemoteException, GenericException;

	// Compared with pesquisaTransacoes, this drops the liquidacao range, isProduto and
	// idNotaFiscalServicoProduto. It adds a baixa range, a single dataBase, a CentroCusto,
	// idConvenio, idRateio and listarSomenteInconsistencias. situacao here is one String.
	public ArrayList<MovimentacaoFinanceira> findMovimentacaoFinanceira(MovimentacaoFinanceira movimentacaoFinanceira, Integer idTransacao, 
			Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio, Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim,Date dataEmissaoInicio, Date dataEmissaoFim,
			Date dataCompetenciaInicio, Date dataCompetenciaFim, Date dataBaixaInicio, Date dataBaixaFim, Date dataBase, String situacao, String status, String operacaoTransacao, String tipoParcela, 
			Integer idPerfil, PlanoConta planoConta, CentroCusto centro, Integer idGrupoContabil, Integer idGrupoContas, Integer idConvenio, Integer idRateio,
			Org org, String where, String groupby, String orderby, boolean listarSomenteInconsistencias, Usuario usuario) throws GenericException, RemoteException;
	
	// Mirrors findMovimentacaoFinanceira argument for argument but returns a String instead of
	// rows. A filter added to one must go into the other at the same position.
	// findMovimentacaoFinanceiraContabil below has no idRateio.
	public String getSQLMovimentacaoFinanceira(MovimentacaoFinanceira movimentacaoFinanceira, Integer idTransacao, 
			Date dataVencimentoInicio,Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio,Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio,Date dataPagamentoFim,Date dataEmissaoInicio,Date dataEmissaoFim,
			Date dataCompetenciaInicio, Date dataCompetenciaFim, Date dataBaixaInicio, Date dataBaixaFim, Date dataBase,String situacao, String status, String operacaoTransacao, String tipoParcela,
			Integer idPerfil, PlanoConta planoConta, CentroCusto centro, Integer idGrupoContabil, Integer idGrupoContas, Integer idConvenio, Integer idRateio,
			Org org, String where, String groupby, String orderby, boolean listarSomenteInconsistencias, Usuario usuario) throws GenericException, RemoteException;
	
	// Unlike findMovimentacaoFinanceira, the filter is a plain Base, situacao comes as a
	// List<String>, and listarSomenteInconsistenciasCentroCustoTurma is added. Results are typed only as
	// IMovimentacaoFinanceira.
	public ArrayList<IMovimentacaoFinanceira> findMovimentacaoFinanceiraContabil(Base filtro, Integer id, Date dataVencimentoInicio, Date dataVencimentoFim, 
			Date dataPrevisaoPagamentoInicio, Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim,Date dataEmissaoInicio, Date dataEmissaoFim,
			Date dataCompetenciaInicio, Date dataCompetenciaFim, Date dataBaixaInicio, Date dataBaixaFim, Date dataBase, List<String> situacao, String status, String operacaoTransacao, String tipoParcela, 
			Integer idPerfil, PlanoConta planoConta, CentroCusto centroCusto, Integer idGrupoContabil, Integer idGrupoContas, 
			Integer idConvenio, Org org, String where, String groupby, String orderby, boolean listarSomenteInconsistencias, 
			boolean listarSomenteInconsistenciasCentroCustoTurma, Usuario usuario) throws GenericException, RemoteException;

}
