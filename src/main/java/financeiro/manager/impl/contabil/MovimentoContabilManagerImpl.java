/*
 * Reads accounting movements for reports and rebuilds the accounting entries behind them. Each
 * find method turns a consolidation's year and month, plus optional ids, reference, dates and
 * extra conditions, into a run of ' and ...' clauses. It appends GROUP BY and ORDER BY and runs
 * the result through QueryFactory after the bean's own toSelect() text. The two balance methods
 * instead build one self-contained query for the whole year, then walk the monthly rows to carry
 * opening and closing balances forward. adicionarValorDataMovimento sets amount and date on loaded
 * rows by movement type, and processarMovimentoContabil deletes and regenerates
 * tb_movimento_contabil through a fixed order of SQL statements in which each later step reads
 * rows the earlier ones inserted. agendarProcessamentoMovimentoContabil only queues the same kind
 * of selection for later processing, and both write methods open, commit and close a transaction
 * themselves only when the caller passes none.
 */
package financeiro.manager.impl.contabil;

import base.beansutils.FinanceiroUtil;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil2;
import financeiro.persistencia.tables.dre.PesquisaSaldoContabil;
import financeiro.persistencia.tables.dre.PesquisaSaldoContabil2;
import financeiro.persistencia.tables.dre.TransferenciaContabil;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.util.Sorter;

import lombok.SneakyThrows;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Declares no fields of its own, so every method builds its SQL from its arguments alone;
 * findByCache, findByPrimaryKey and searchByQuery are inherited from ObjectManagerImpl.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MovimentoContabilManagerImpl extends ObjectManagerImpl implements MovimentoContabilManager
{
	
	// Only delegates to the ObjectManagerImpl constructor; nothing else needs setting up because
	// the class keeps no state.
	public MovimentoContabilManagerImpl( )throws RemoteException{
		super( );
	}
	
	// Doubles every backslash and every single quote so the value can be placed between single
	// quotes in the SQL text; for example O'Neil\x becomes O''Neil\\x. A null value comes back as
	// null, and the callers then concatenate it as the four letters null inside the quotes.
	private static String escapeSql(String valor) {
		if (valor == null)
			return null;
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	// Lists gross movements (is_bruto = 1) of active transactions whose competence year and month
	// equal the consolidation's, for one operation sign. Every condition starts with ' and ', so
	// the text from toSelect() must already end inside a WHERE clause for the query to parse. With
	// groupByAnalitico false the rows collapse to one per account; with true they stay one per
	// transaction and account.
	@Override
	public ArrayList<PesquisaMovimentoContabil> findMovimentacaoFaturamento(ConsolidacaoFinanceira consolidacao, String operacao, Integer idOrg
			,Integer idGrupoContabil, boolean groupByAnalitico, String orderBy, Usuario usuario) throws GenericException, RemoteException {
		
		// Without a consolidation there is no year or month to filter by, so the caller gets a new
		// empty list and the database is not touched; the result is never null.
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil>();
		
		// The bean is created only to obtain its toSelect() text; no filter values are set on it.
		PesquisaMovimentoContabil mc = new PesquisaMovimentoContabil();
		String groupBy = "";
		// Year and month are written as the consolidation getters' text and operacao is the only
		// free-text value, escaped and quoted. For month 4 and operacao '+', the fragment reads '
		// and v.ano_competencia = <year> and v.mes_competencia = 4 and v.is_bruto = 1 and
		// v.operacao = '+' and v.status_transacao = 'ATIVO' '.
		String where = "";
		
		where += " and v.ano_competencia = " + consolidacao.getAno() + " ";
		where += " and v.mes_competencia = " + consolidacao.getMes() + " ";
		where += " and v.is_bruto = 1  ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		
		// A null id skips its filter, so a null idOrg covers every organisation in the view and a
		// null idGrupoContabil every accounting group; a given Integer is written as its decimal
		// text.
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		
		// The select list from toSelect() does not change with this flag; only the GROUP BY keys
		// differ, so the same bean columns come back either per account or per transaction and
		// account.
		if(!groupByAnalitico)
			groupBy = " v.id_plano_conta ";
		else
			groupBy = " v.id_transacao,  v.id_plano_conta ";
		
		// Null or empty orderBy falls back to group then indice; any other value is appended
		// exactly as given after 'order by'.
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil, v.indice ";
		
		// Final shape is toSelect() text + conditions + ' group by ' + keys + ' order by ' +
		// order. For example, synthetic mode with no orderBy ends in 'group by v.id_plano_conta
		// order by v.grupo_contabil, v.indice'.
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// The query object is created for the bean class, and select returns the result rows as
		// PesquisaMovimentoContabil beans.
		ArrayList<PesquisaMovimentoContabil> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil.class).select(query);
		
		return dados;
	}
	
	
	// Same gross-movement filter over PesquisaMovimentoContabil2, plus a caller-supplied where
	// fragment and an optional competence-date window. All conditions are ANDed with the year and
	// month, so a window outside the consolidation's month yields an empty result rather than
	// widening it.
	@Override
	public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoFaturamento2(ConsolidacaoFinanceira consolidacao, String operacao
			, Integer idOrg, Integer idGrupoContabil, boolean groupByAnalitico, String orderBy
			, Date dataCompetenciaInicio, Date dataCompetenciaFim, String whereAdicional, Usuario usuario) throws GenericException, RemoteException {
		
		// A null consolidation again short-circuits to an empty list before any filter or date is
		// looked at.
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil2>();
		
		PesquisaMovimentoContabil2 mc = new PesquisaMovimentoContabil2();
		String where = "";
		
		where += " and v.ano_competencia = " + consolidacao.getAno() + " ";
		where += " and v.mes_competencia = " + consolidacao.getMes() + " ";
		where += " and v.is_bruto = 1  ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		// whereAdicional is appended as given with no leading space or ' and ', so the caller's
		// fragment has to bring its own; null adds nothing, and an empty string adds nothing
		// either.
		if (whereAdicional != null )
			where += whereAdicional;			
		// java.sql.Date prints as yyyy-mm-dd, which is quoted here. Both ends set gives an
		// inclusive BETWEEN, only the start gives >=, only the end gives <=, and neither leaves
		// the year and month as the only date filter.
		if (dataCompetenciaInicio != null && dataCompetenciaFim != null )
			where += " and v.data_competencia between '" + dataCompetenciaInicio  + "' and '" + dataCompetenciaFim + "' ";
		else if (dataCompetenciaInicio != null )
			where += " and v.data_competencia >= '" + dataCompetenciaInicio + "' ";
		else if (dataCompetenciaFim != null )
			where += " and v.data_competencia <= '" + dataCompetenciaFim + "' ";
		
		// Grouping keys match findMovimentacaoFaturamento: account only in synthetic mode,
		// transaction and account in analytic mode.
		String groupBy = "";
		if(!groupByAnalitico)
			groupBy = " v.id_plano_conta ";
		else
			groupBy = " v.id_transacao,  v.id_plano_conta ";
		
		// A caller's orderBy is honoured in both modes; only a null or empty one gets the group
		// and indice default.
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil, v.indice ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// Rows come back as PesquisaMovimentoContabil2, the type adicionarValorDataMovimento takes
		// when it fills in amount and date.
		ArrayList<PesquisaMovimentoContabil2> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil2.class).select(query);
		
		return dados;
	}
	
	
	// Lists payment movements (is_pagto = 1) of active transactions by payment year and month,
	// leaving out encargo and desconto rows so only principal amounts appear. A non-empty
	// referencia adds an exact, escaped match on referencia_pagamento; null or empty skips it.
	@Override
	public ArrayList<PesquisaMovimentoContabil> findMovimentacaoPagamentos(ConsolidacaoFinanceira consolidacao, String operacao, Integer idOrg
			, Integer idGrupoContabil, String referencia, boolean groupByAnalitico, String orderBy, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil>();
		
		PesquisaMovimentoContabil mc = new PesquisaMovimentoContabil();
		String groupBy = "";
		// The same year and month from the consolidation are matched against ano_pagamento and
		// mes_pagamento here, not the competence columns, so a bill from an earlier month paid in
		// this one is included.
		String where = "";
		
		where += " and v.ano_pagamento = " + consolidacao.getAno() + " ";
		where += " and v.mes_pagamento = " + consolidacao.getMes() + " ";
		where += " and v.is_encargo_desconto = 0  ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		where += " and v.is_pagto = 1 ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		if(referencia != null && !referencia.isEmpty())
			where += " and v.referencia_pagamento = '"+escapeSql(referencia)+"' ";
		
		// Synthetic mode totals by group, reference, account, bank account and day of payment, so
		// two payments into one account on different days stay separate rows. Analytic mode keeps
		// each receipt (id_transacao_recebimento) apart within a transaction and account.
		if(!groupByAnalitico)
			groupBy = " v.grupo_contabil"
					 + ", 	v.referencia_pagamento"
					 + ", 	v.id_plano_conta"
					 + ",    v.id_agencia_conta"
					 + ", day(v.data_pagamento) ";
		else
			groupBy = " v.id_transacao" 
					 +", 	v.id_plano_conta"
					 +", 	v.id_transacao_recebimento ";
		
		// The default wins when orderBy is empty or when the mode is synthetic, so a caller's
		// order survives only in analytic mode. Synthetic output is then ordered by payment date
		// first, which lines up with the day(v.data_pagamento) grouping.
		if(Validate.isNullOrEmpty(orderBy) || !groupByAnalitico)
			orderBy = " v.data_pagamento"
					 + ",  v.grupo_contabil"
					 + ", 	v.referencia_pagamento"
					 + ",    v.indice"
					 + ",    v.conta ";
		
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// Result rows are PesquisaMovimentoContabil beans built from the grouped payment totals.
		ArrayList<PesquisaMovimentoContabil> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil.class).select(query);
		
		return dados;
	}
	
	
	// Payment report over PesquisaMovimentoContabil2. The payment flag is widened to '(is_pagto =
	// 1 or is_adiantamento = 0)', with parentheses so the OR does not escape the surrounding ANDs.
	// The optional date window here bounds data_pagamento, not the competence date.
	@Override
	public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoPagamentos2(ConsolidacaoFinanceira consolidacao, String operacao
			, Integer idOrg, Integer idGrupoContabil, String referencia, boolean groupByAnalitico
			, String orderBy, Date dataCompetenciaInicio, Date dataCompetenciaFim, String whereAdicional, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil2>();
		
		PesquisaMovimentoContabil2 mc = new PesquisaMovimentoContabil2();
		// Starts empty; year and month still refer to the payment columns, and the extra
		// conditions below are only ANDed on.
		String where = "";
		
		where += " and v.ano_pagamento = " + consolidacao.getAno() + " ";
		where += " and v.mes_pagamento = " + consolidacao.getMes() + " ";
		where += " and v.is_encargo_desconto = 0  ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		where += " and (v.is_pagto = 1 or v.is_adiantamento = 0) ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		// Same reference rule as findMovimentacaoPagamentos: exact, escaped match on
		// referencia_pagamento, skipped when null or empty.
		if(referencia != null && !referencia.isEmpty())
			where += " and v.referencia_pagamento = '"+escapeSql(referencia)+"' ";
		// The extra fragment is placed before the date window and after the fixed filters, and is
		// appended as given, so it needs its own leading ' and '.
		if (whereAdicional != null )
			where += whereAdicional;
		// Bounds use data_pagamento, so the window narrows payments within the consolidation's
		// payment month.
		if (dataCompetenciaInicio != null && dataCompetenciaFim != null )
			where += " and v.data_pagamento between '" + dataCompetenciaInicio  + "' and '" + dataCompetenciaFim + "' ";
		else if (dataCompetenciaInicio != null )
			where += " and v.data_pagamento >= '" + dataCompetenciaInicio + "' ";
		else if (dataCompetenciaFim != null )
			where += " and v.data_pagamento <= '" + dataCompetenciaFim + "' ";
		
		String groupBy = "";
		// Unlike findMovimentacaoPagamentos there is no day-of-payment key, so all of a month's
		// payments into one bank account merge into a single row per group, reference and account.
		if(!groupByAnalitico)
			groupBy = " v.grupo_contabil"
					+", 	v.referencia_pagamento"
					+", 	v.id_plano_conta"
					+",    v.id_agencia_conta ";
		else
			groupBy = " v.id_transacao" 
					+", 	v.id_plano_conta"
					+",  v.id_transacao_recebimento";
		
		// The caller's orderBy is honoured in both modes here; the default drops data_pagamento
		// because the rows are no longer split by day.
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil"
					+", 	v.referencia_pagamento"
					+",    v.indice"
					+",    v.conta ";
		
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		ArrayList<PesquisaMovimentoContabil2> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil2.class).select(query);
		
		return dados;
	}
	

	// Lists convenio movements (is_convenio = 1) with a non-zero value for competence year and
	// month. The operation is fixed to '+' in the SQL text, so the method takes no operacao
	// argument.
	@Override
	public ArrayList<PesquisaMovimentoContabil> findMovimentacaoConvenios(ConsolidacaoFinanceira consolidacao, Integer idOrg
			, Integer idGrupoContabil, boolean groupByAnalitico, String orderBy, Usuario usuario) throws GenericException, RemoteException {

		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil>();
		
		PesquisaMovimentoContabil mc = new PesquisaMovimentoContabil();
		String groupBy = "";
		String where = "";
		
		where += " and v.ano_competencia = " + consolidacao.getAno() + " ";
		where += " and v.mes_competencia = " + consolidacao.getMes() + " ";
		where += " and v.is_convenio = 1 ";
		where += " and v.valor <> 0 ";
		where += " and v.operacao = '+' ";
		where += " and v.status_transacao = 'ATIVO' ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		
		// Synthetic mode totals per convenio account, convenio and item account; analytic mode
		// keeps each transaction and account pair.
		if(!groupByAnalitico)
			groupBy = " v.id_plano_conta_conv"
			         + ", 	v.id_convenio"
					 + ", 	v.id_plano_conta ";
		else
			groupBy = " v.id_transacao" 
					 +",  v.id_plano_conta ";
		
		// Default order is by convenio account name, convenio name, then id_convenio, so two
		// convenios that share a name still come out as separate, consecutive blocks.
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.plano_conta_conv"
					+ ", v.convenio"
					+ ", v.id_convenio"
					+ ", v.indice ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		ArrayList<PesquisaMovimentoContabil> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil.class).select(query);
		
		return dados;
	}
	
	
	// Convenio report over PesquisaMovimentoContabil2 with the extra fragment and a
	// competence-date window; the '+' operation and non-zero value rules stay fixed.
	@Override
	public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoConvenios2(ConsolidacaoFinanceira consolidacao, Integer idOrg
			, Integer idGrupoContabil, boolean groupByAnalitico, String orderBy
			, Date dataCompetenciaInicio, Date dataCompetenciaFim, String whereAdicional, Usuario usuario) throws GenericException, RemoteException {

		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil2>();
		
		PesquisaMovimentoContabil2 mc = new PesquisaMovimentoContabil2();
		String where = "";
		
		where += " and v.ano_competencia = " + consolidacao.getAno() + " ";
		where += " and v.mes_competencia = " + consolidacao.getMes() + " ";
		where += " and v.is_convenio = 1 ";
		where += " and v.valor <> 0 ";
		where += " and v.operacao = '+' ";
		where += " and v.status_transacao = 'ATIVO' ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		// Appended raw before the date window; a null fragment adds nothing.
		if (whereAdicional != null )
			where += whereAdicional;			
		// The window bounds data_competencia, the same column whose year and month are already
		// filtered above.
		if (dataCompetenciaInicio != null && dataCompetenciaFim != null )
			where += " and v.data_competencia between '" + dataCompetenciaInicio  + "' and '" + dataCompetenciaFim + "' ";
		else if (dataCompetenciaInicio != null )
			where += " and v.data_competencia >= '" + dataCompetenciaInicio + "' ";
		else if (dataCompetenciaFim != null )
			where += " and v.data_competencia <= '" + dataCompetenciaFim + "' ";
		
		String groupBy = "";
		if(!groupByAnalitico)
			groupBy = " v.id_plano_conta_conv"
			         + ", 	v.id_convenio"
					 + ", 	v.id_plano_conta ";
		else
			groupBy = " v.id_transacao" 
					 +",  v.id_plano_conta ";
		
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.plano_conta_conv"
					+ ", v.convenio"
					+ ", v.id_convenio"
					+ ", v.indice ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// Returns PesquisaMovimentoContabil2 rows grouped by the keys chosen above.
		ArrayList<PesquisaMovimentoContabil2> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil2.class).select(query);
		
		return dados;
	}
	

	// Lists write-offs (baixas) of active transactions by write-off year and month, principal only
	// (is_encargo_desconto = 0). A non-empty referencia matches referencia_baixa exactly after
	// escaping.
	@Override
	public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixas(ConsolidacaoFinanceira consolidacao, String operacao, Integer idOrg
			, Integer idGrupoContabil, String referencia, boolean groupByAnalitico, String orderBy, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil>();
		
		PesquisaMovimentoContabil mc = new PesquisaMovimentoContabil();
		String groupBy = "";
		String where = "";
		
		where += " and v.ano_baixa = " + consolidacao.getAno() + " ";
		where += " and v.mes_baixa = " + consolidacao.getMes() + " ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		where += " and v.is_encargo_desconto = 0 ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		if (referencia != null && !referencia.isEmpty())
			where += " and v.referencia_baixa = '"+escapeSql(referencia)+"' ";
		
		// Synthetic mode groups by group, write-off reference, item account, tipo_baixa and
		// write-off account, so one item written off against two accounts gives two rows. Analytic
		// mode groups by transaction and the plano_conta column.
		if(!groupByAnalitico)
			groupBy = " v.grupo_contabil"
					 + ", 	v.referencia_baixa"
					 + ", 	v.id_plano_conta_item"
					 + ",    v.tipo_baixa"
					 + ",  	v.id_plano_conta_baixa ";
		
		else
			groupBy = " v.id_transacao"
					 +", 	v.plano_conta";
				
		
		// Default order uses the name columns (plano_conta_item, plano_conta_baixa) that
		// correspond to the id columns in the synthetic grouping.
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil"
					 + ", 	v.referencia_baixa"
					 + ",    v.plano_conta_item"
					 + ",    v.tipo_baixa"
					 + ", 	v.plano_conta_baixa ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// Rows come back as PesquisaMovimentoContabil beans for the chosen grouping.
		ArrayList<PesquisaMovimentoContabil> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil.class).select(query);
		
		return dados;
	}
	
	
	// Write-off report over PesquisaMovimentoContabil2, adding the extra fragment and a window on
	// data_baixa to the write-off year and month.
	@Override
	public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixas2(ConsolidacaoFinanceira consolidacao, String operacao
			, Integer idOrg, Integer idGrupoContabil, String referencia, boolean groupByAnalitico
			, String orderBy, Date dataCompetenciaInicio, Date dataCompetenciaFim, String whereAdicional, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil2>();
		
		PesquisaMovimentoContabil2 mc = new PesquisaMovimentoContabil2();
		String where = "";
		
		where += " and v.ano_baixa = " + consolidacao.getAno() + " ";
		where += " and v.mes_baixa = " + consolidacao.getMes() + " ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		where += " and v.is_encargo_desconto = 0 ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		// Exact, escaped match on referencia_baixa; null or empty skips it.
		if (referencia != null && !referencia.isEmpty())
			where += " and v.referencia_baixa = '"+escapeSql(referencia)+"' ";
		if (whereAdicional != null )
			where += whereAdicional;
		// The window applies to data_baixa, the column whose year and month the consolidation
		// already fixes.
		if (dataCompetenciaInicio != null && dataCompetenciaFim != null )
			where += " and v.data_baixa between '" + dataCompetenciaInicio  + "' and '" + dataCompetenciaFim + "' ";
		else if (dataCompetenciaInicio != null )
			where += " and v.data_baixa >= '" + dataCompetenciaInicio + "' ";
		else if (dataCompetenciaFim != null )
			where += " and v.data_baixa <= '" + dataCompetenciaFim + "' ";
		
		String groupBy = "";
		if(!groupByAnalitico)
			groupBy = " v.grupo_contabil"
					 + ", 	v.referencia_baixa"
					 + ", 	v.id_plano_conta_item"
					 + ",    v.tipo_baixa"
					 + ",  	v.id_plano_conta_baixa ";
		
		else
			groupBy = " v.id_transacao"
					 +", 	v.plano_conta";
				
		
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil"
					 + ", 	v.referencia_baixa"
					 + ",    v.plano_conta_item"
					 + ",    v.tipo_baixa"
					 + ", 	v.plano_conta_baixa ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// Returns PesquisaMovimentoContabil2 rows grouped by the write-off keys.
		ArrayList<PesquisaMovimentoContabil2> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil2.class).select(query);
		
		return dados;
	}
	
	// Lists payments made before their competence month that have no write-off (ano_baixa is
	// null). The last_day comparison keeps a row when its competence month ends later than its
	// payment month. For example, competence in month 5 with payment in month 4 passes, while a
	// payment in month 5 itself fails because both month ends are equal.
	@Override
	public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixasDeAdiantamentos(ConsolidacaoFinanceira consolidacao, String operacao, Integer idOrg
							, Integer idGrupoContabil, String referencia, boolean groupByAnalitico, String orderBy, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil>();
		
		PesquisaMovimentoContabil mc = new PesquisaMovimentoContabil();
		String groupBy = "";
		// Competence year and month are filtered, so each advance shows up in the month it belongs
		// to rather than the month it was paid.
		String where = "";
		
		where += " and v.ano_competencia = " + consolidacao.getAno() + " ";
		where += " and v.mes_competencia = " + consolidacao.getMes() + " ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		where += " and last_day(v.data_competencia) > last_day(v.data_pagamento) ";
		where += " and v.is_encargo_desconto = 0 ";
		where += " and v.ano_baixa is null ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		
		// Synthetic mode totals per group and account; analytic mode per transaction and account.
		if(!groupByAnalitico)
			groupBy = " v.grupo_contabil"
					 + ", 	v.id_plano_conta ";
		else
			groupBy = " v.id_transacao" 
					 +",  v.id_plano_conta ";
		
		// Default order is group then indice, as in the gross-movement report.
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil"
					 + ",    v.indice ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		ArrayList<PesquisaMovimentoContabil> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil.class).select(query);
		
		return dados;
	}
	
	
	// Advance report over PesquisaMovimentoContabil2. In place of the ano_baixa is null test it
	// requires is_pagto = 1, and it adds the extra fragment and a competence-date window.
	@Override
	public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixasDeAdiantamentos2(ConsolidacaoFinanceira consolidacao, String operacao
			, Integer idOrg, Integer idGrupoContabil, String referencia, boolean groupByAnalitico, String orderBy
			, Date dataCompetenciaInicio, Date dataCompetenciaFim, String whereAdicional, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil2>();
		
		PesquisaMovimentoContabil2 mc = new PesquisaMovimentoContabil2();
		// Built in the same order as the other second-type reports: fixed filters, optional ids,
		// extra fragment, then dates.
		String where = "";
		
		where += " and v.ano_competencia = " + consolidacao.getAno() + " ";
		where += " and v.mes_competencia = " + consolidacao.getMes() + " ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		where += " and last_day(v.data_competencia) > last_day(v.data_pagamento) ";
		where += " and v.is_encargo_desconto = 0 ";
		where += " and v.is_pagto = 1 ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		if (whereAdicional != null )
			where += whereAdicional;
		// The window bounds data_competencia, so it narrows the competence side of the advance,
		// not the payment date.
		if (dataCompetenciaInicio != null && dataCompetenciaFim != null )
			where += " and v.data_competencia between '" + dataCompetenciaInicio  + "' and '" + dataCompetenciaFim + "' ";
		else if (dataCompetenciaInicio != null )
			where += " and v.data_competencia >= '" + dataCompetenciaInicio + "' ";
		else if (dataCompetenciaFim != null )
			where += " and v.data_competencia <= '" + dataCompetenciaFim + "' ";
		
		String groupBy = "";
		if(!groupByAnalitico)
			groupBy = " v.grupo_contabil"
					 + ", 	v.id_plano_conta ";
		else
			groupBy = " v.id_transacao" 
					 +",  v.id_plano_conta ";
		
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil"
					 + ",    v.indice ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// Returns PesquisaMovimentoContabil2 rows for the advances.
		ArrayList<PesquisaMovimentoContabil2> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil2.class).select(query);
		
		return dados;
	}
	
	
	// Lists advances settled by a write-off instead of a payment: ano_baixa must be set, and the
	// competence month must end later than the write-off month. For example, competence in month 6
	// and write-off in month 5 passes, while a write-off in month 6 does not.
	@Override
	public ArrayList<PesquisaMovimentoContabil> findMovimentacaoBaixasDeAdiantamentosOutros(ConsolidacaoFinanceira consolidacao, String operacao, Integer idOrg
			, Integer idGrupoContabil, String referencia, boolean groupByAnalitico, String orderBy, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil>();
		
		PesquisaMovimentoContabil mc = new PesquisaMovimentoContabil();
		String groupBy = "";
		// The fragment is seeded with the ano_baixa condition rather than an empty string; because
		// it starts with AND it still follows the WHERE from toSelect() like the other clauses.
		String where = " AND v.ano_baixa IS NOT NULL ";
		
		where += " and v.ano_competencia = " + consolidacao.getAno() + " ";
		where += " and v.mes_competencia = " + consolidacao.getMes() + " ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		where += " and last_day(v.data_competencia) > last_day(v.data_baixa) ";
		where += " and v.is_encargo_desconto = 0 ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		
		// Synthetic mode per group and account, analytic mode per transaction and account.
		if(!groupByAnalitico)
			groupBy = " v.grupo_contabil"
					 + ", 	v.id_plano_conta ";
		else
			groupBy = " v.id_transacao" 
					 +",  v.id_plano_conta ";
		
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil"
					 + ",    v.indice ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// Returns PesquisaMovimentoContabil rows for write-off-settled advances.
		ArrayList<PesquisaMovimentoContabil> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil.class).select(query);
		
		return dados;
	}
	
	// Write-off-settled advance report over PesquisaMovimentoContabil2, with the extra fragment
	// and a window on data_competencia.
	@Override
	public ArrayList<PesquisaMovimentoContabil2> findMovimentacaoBaixasDeAdiantamentosOutros2(ConsolidacaoFinanceira consolidacao
			, String operacao, Integer idOrg, Integer idGrupoContabil, String referencia, boolean groupByAnalitico, String orderBy
			, Date dataCompetenciaInicio, Date dataCompetenciaFim, String whereAdicional, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaMovimentoContabil2>();
		
		PesquisaMovimentoContabil2 mc = new PesquisaMovimentoContabil2();
		// Same seed as findMovimentacaoBaixasDeAdiantamentosOutros, so only rows with a write-off
		// year qualify.
		String where = " AND v.ano_baixa IS NOT NULL ";
		
		where += " and v.ano_competencia = " + consolidacao.getAno() + " ";
		where += " and v.mes_competencia = " + consolidacao.getMes() + " ";
		where += " and v.operacao = '"+escapeSql(operacao)+"' ";
		where += " and v.status_transacao = 'ATIVO' ";
		where += " and last_day(v.data_competencia) > last_day(v.data_baixa) ";
		where += " and v.is_encargo_desconto = 0 ";
		
		if (idOrg != null )
			where += " and v.id_org = " + idOrg + " ";
		if (idGrupoContabil != null )
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		if (whereAdicional != null )
			where += whereAdicional;
		// Bounds the competence date; the write-off date is constrained only by the last_day
		// comparison.
		if (dataCompetenciaInicio != null && dataCompetenciaFim != null )
			where += " and v.data_competencia between '" + dataCompetenciaInicio  + "' and '" + dataCompetenciaFim + "' ";
		else if (dataCompetenciaInicio != null )
			where += " and v.data_competencia >= '" + dataCompetenciaInicio + "' ";
		else if (dataCompetenciaFim != null )
			where += " and v.data_competencia <= '" + dataCompetenciaFim + "' ";
		
		String groupBy = "";
		if(!groupByAnalitico)
			groupBy = " v.grupo_contabil"
					 + ", 	v.id_plano_conta ";
		else
			groupBy = " v.id_transacao" 
					 +",  v.id_plano_conta ";
		
		if(Validate.isNullOrEmpty(orderBy))
			orderBy = " v.grupo_contabil"
					 + ",    v.indice ";
		
		String query = mc.toSelect();
		query += where + " group by "+groupBy+" order by " + orderBy;
		// Returns PesquisaMovimentoContabil2 rows for these advances.
		ArrayList<PesquisaMovimentoContabil2> dados = QueryFactory.getInstance().newInstance(PesquisaMovimentoContabil2.class).select(query);
		
		return dados;
	}
	
	
	// Builds a month-by-month balance for the consolidation's whole year, not only its month.
	// tb_consolidacao_financeira rows for the client and year drive the result, and each derived
	// table (t1 to t8) aggregates one kind of movement per month from v_movimento_contabil and is
	// left-joined on year and month. Months with no movement therefore still appear, with zeros
	// from coalesce, and the Java loop then turns each month's saldo_mes into running opening and
	// closing balances.
	@Override
	public ArrayList<PesquisaSaldoContabil> findMovimentacaoSaldo(ConsolidacaoFinanceira consolidacao, String operacao, Integer idOrg, Integer idGrupoContabil, String groupBy, String orderBy, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaSaldoContabil>();
		
		// where is pasted into each movement subquery, while org filters
		// tb_saldo_inadimplencia_anual, whose column is id_organizacao. idGrupoContabil has no
		// counterpart there, so the opening balance covers all groups of the organisation even
		// when a group filter is set.
		String where = "";
		String org = "";
		if (idOrg != null ) {
			where += " and v.id_org = " + idOrg + " ";
			org += " and s.id_organizacao = " + idOrg + " ";
		}
		if (idGrupoContabil != null ) {
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		}
		// saldo_mes = bruto + convenios − (pago − encargos + descontos) − (baixa − encargos +
		// descontos) − baixa de adiantamento − outras baixas de adiantamento, rounded to 2. For
		// example: bruto 1000, pago 700 with encargos 10 and descontos 5 gives 695, baixa 100, and
		// t4 50 gives 1000 − 695 − 100 − 50 = 155. t6 is summed only when operacao equals '+';
		// otherwise the subquery matches no rows, its ano is null, the join fails and coalesce
		// reports 0.
		String query = "select "
				+ "		cf.ano,"
				+ "		cf.mes,"
				+ "		m.sigla desc_mes, "
				+ "		coalesce(t6.saldo_inicial, 0) saldo_inicial, "
				+ "		coalesce(t1.valor_bruto, 0) valor_bruto,"
				+ "		coalesce(t1.valor_convenios, 0) valor_convenios,"
				+ "		coalesce(t2.valor_pago, 0) valor_pago,"
				+ "		coalesce(t2.valor_encargos, 0) valor_encargos,"
				+ "		coalesce(t2.valor_descontos, 0) valor_descontos,"
				+ "		coalesce(t3.valor_baixa, 0) valor_baixa,"
				+ "		coalesce(t3.valor_encargos, 0) valor_baixa_encargos,"
				+ "		coalesce(t3.valor_descontos, 0) valor_baixa_descontos,"
				+ "		coalesce(t4.valor_baixa_adiantamento, 0) valor_baixa_adiantamento, "
				+ "		coalesce(t6.saldo_inicial_adiantamentos, 0) saldo_inicial_adiantamentos, "
				+ "		coalesce(t7.valor_baixa_adiantamento_outros, 0) valor_baixa_adiantamento_outros, "
				+ "		coalesce(t8.valor_pago, 0) valor_pago_adiantamentos, "
				+ "		round(coalesce(("
				+ "			coalesce(t5.valor_pago, 0) - "
				+ "			coalesce(t5.valor_encargos, 0) + "
				+ "			coalesce(t5.valor_descontos, 0)), 0), 2) valor_adiantamentos, "
				+ "				round("
				+ "			coalesce(t1.valor_bruto, 0) +"
				+ "			coalesce(t1.valor_convenios, 0) -"
				+ "			("
				+ "				coalesce(t2.valor_pago, 0) - "
				+ "				coalesce(t2.valor_encargos, 0) + "
				+ "				coalesce(t2.valor_descontos, 0)"
				+ "			) - "
				+ "			("
				+ "				coalesce(t3.valor_baixa, 0) - "
				+ "				coalesce(t3.valor_encargos, 0) + "
				+ "				coalesce(t3.valor_descontos, 0) "
				+ "			) - "
				+ "			coalesce(t4.valor_baixa_adiantamento, 0) "
				+ "			- coalesce(t7.valor_baixa_adiantamento_outros, 0)  "
				+ "		, 2) saldo_mes "
				+ "				from "
				+ "		tb_consolidacao_financeira cf "
				+ "	left join (select "
				+ "			v.ano_competencia ano,"
				+ "			v.mes_competencia mes,"
				+ "			round(sum(case when v.is_bruto = 1 then v.valor_bruto else null end), 2) valor_bruto,"
				+ "			round(sum(case when v.is_convenio =  1 then v.valor else null end), 2) valor_convenios"
				+ "		from"
				+ "			v_movimento_contabil v"
				+ "		where"
				+ "			v.ano_competencia = " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.status_transacao = 'ATIVO' "
				+ where
				+ "		group by "
				+ "			v.ano_competencia, "
				+ "			v.mes_competencia) t1 on t1.ano = cf.ano and t1.mes = cf.mes "
				+ "				left join (select "
				+ "			v.ano_pagamento ano,"
				+ "			v.mes_pagamento mes,"
				+ "			round(sum(v.valor_pago), 2) valor_pago,"
				+ "			round(sum(v.valor_encargos), 2) valor_encargos,"
				+ "			round(sum(v.valor_descontos), 2) valor_descontos"
				+ "		from"
				+ "			v_movimento_contabil v"
				+ "		where"
				+ "			v.ano_pagamento =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.status_transacao = 'ATIVO' "
				+ "			and v.referencia_pagamento <> 'ADIANTAMENTO' "
				+ "			and v.is_pagto = 1 "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_pagamento, "
				+ "			v.mes_pagamento) t2 on cf.ano = t2.ano and cf.mes = t2.mes"
				+ "				left join (select "
				+ "			v.ano_baixa ano,"
				+ "			v.mes_baixa mes,"
				+ "			round(sum(v.valor), 2) valor_baixa, "
				+ "			round(sum(v.valor_encargos), 2) valor_encargos,"
				+ "			round(sum(v.valor_descontos), 2) valor_descontos"
				+ "		from"
				+ "			v_movimento_contabil v"
				+ "		where"
				+ "			v.ano_baixa =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.referencia_baixa <> 'ADIANTAMENTO' "
				+ "			and v.is_encargo_desconto = 0 "
				+ "			and v.status_transacao = 'ATIVO' "
				+ where
				+ "		group by "
				+ "			v.ano_baixa, "
				+ "			v.mes_baixa) t3 on cf.ano = t3.ano and cf.mes = t3.mes "
				+ "	left join (select "
				+ "			v.ano_competencia ano,"
				+ "			v.mes_competencia mes,"
				+ "			round(sum(v.valor), 2) valor_baixa_adiantamento "
				+ "		from"
				+ "			v_movimento_contabil v"
				+ "		where"
				+ "			v.ano_competencia =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and last_day(v.data_competencia) > last_day(v.data_pagamento) "
				+ "			and v.status_transacao = 'ATIVO' "
				+ "			and v.is_pagto = 1  "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_competencia, "
				+ "			v.mes_competencia) t4 on cf.ano = t4.ano and cf.mes = t4.mes "
				+ "	left join (select "
				+ "			v.ano_pagamento ano,"
				+ "			v.mes_pagamento mes,"
				+ "			round(sum(v.valor_pago), 2) valor_pago,"
				+ "			round(sum(v.valor_encargos), 2) valor_encargos,"
				+ "			round(sum(v.valor_descontos), 2) valor_descontos"
				+ "		from"
				+ "			v_movimento_contabil v"
				+ "		where"
				+ "			v.ano_pagamento =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.status_transacao = 'ATIVO' "
				+ "			and v.referencia_pagamento = 'ADIANTAMENTO' "
				+ "			and v.is_pagto = 1 "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_pagamento, "
				+ "			v.mes_pagamento) t5 on cf.ano = t5.ano and cf.mes = t5.mes"
				+ "				left join (select "
				+ "			v.ano_competencia ano,"
				+ "			v.mes_competencia mes,"
				+ "			round(sum(v.valor), 2) valor_baixa_adiantamento_outros "
				+ "		from"
				+ "			v_movimento_contabil v"
				+ "		where"
				+ "            v.ano_baixa is not null  "
				+ "			and v.ano_competencia = " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"' "
				+ "			and last_day(v.data_competencia) > last_day(v.data_baixa) "
				+ "			and v.status_transacao = 'ATIVO'  "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_competencia, "
				+ "			v.mes_competencia) t7 on cf.ano = t7.ano and cf.mes = t7.mes "
				+ "                              	left join (select "
				+ "			v.ano_pagamento ano,"
				+ "			v.mes_pagamento mes,"
				+ "			round(sum(v.valor_pago), 2) valor_pago"
				+ "		from"
				+ "			v_movimento_contabil v"
				+ "		where"
				+ "			v.ano_pagamento =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.status_transacao = 'ATIVO' "
				+ "			and v.referencia_pagamento = 'ADIANTAMENTO' "
				+ "			and v.is_pagto = 1 "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_pagamento, "
				+ "			v.mes_pagamento) t8 on cf.ano = t8.ano and cf.mes = t8.mes"
				+ "				left join v_mes m on m.nr = cf.mes  "
				+ "	left join (SELECT s.ano, "
				+ "				round(sum(s.saldo_inicial), 2) saldo_inicial, "
				+ "				round(sum(coalesce(s.saldo_inicial_adiantamentos, 0)), 2) saldo_inicial_adiantamentos "
				+ "			FROM "
				+ "				tb_saldo_inadimplencia_anual s "
				+ "			WHERE "
				+ "				s.ano = " + consolidacao.getAno() + " "
				+ "				and '"+escapeSql(operacao)+"' = '+' "
				+ "				" + org
				+ "		) t6 ON t6.ano = cf.ano "
				+ "	where "
				+ "		cf.id_cliente = " + consolidacao.getIdCliente() + " "
				+ "		and cf.ano = " + consolidacao.getAno() + " "
				+ "	order by "
				+ "		cf.ano, "
				+ "		cf.mes;";
		// Rows come back ordered by year and month, which the loop below depends on, because each
		// month's opening balance is the previous row's closing balance.
		ArrayList<PesquisaSaldoContabil> dados = QueryFactory.getInstance().newInstance(PesquisaSaldoContabil.class).select(query);
		
		// Both accumulators start as null so that the first row seeds them from its own
		// saldo_inicial columns. Later rows ignore those columns, since the t6 join gives every
		// month the same yearly opening values.
		Double saldoInadimplencia = null;
		Double saldoAdiantamento = null;
		
		// Modifies the returned beans in place; an empty result skips the loop and returns an
		// empty list.
		for (PesquisaSaldoContabil sc: dados) {
			if (saldoInadimplencia == null)
				saldoInadimplencia = sc.getSaldoInicial() != null ? sc.getSaldoInicial().doubleValue() : 0.0;
			
			// The month's opening delinquency balance is the running value before this month's
			// movement is added.
			sc.setSaldoInadimplenciaInicial(saldoInadimplencia);
			
			// Adds the month's saldo_mes with FinanceiroUtil.soma at scale 2. For example, opening
			// 500 and saldo_mes 155 give a closing 655, which becomes the next month's opening.
			saldoInadimplencia = FinanceiroUtil.soma(saldoInadimplencia, sc.getSaldoMes(), 2);
			
			sc.setSaldoInadimplenciaFinal(saldoInadimplencia);
			
			
			// The advance balance is seeded the same way, from saldo_inicial_adiantamentos of the
			// first row only.
			if(saldoAdiantamento == null)
				saldoAdiantamento = sc.getSaldoInicialAdiantamentos() != null ? sc.getSaldoInicialAdiantamentos().doubleValue() : 0.0;
			
			sc.setSaldoAdiantamentoInicial(saldoAdiantamento);
			
			// Advances paid in the month raise the balance and the month's advance write-offs (t4)
			// lower it. For example, opening 200, valor_adiantamentos 80 and
			// valor_baixa_adiantamento 50 give 230.
			saldoAdiantamento = FinanceiroUtil.soma(saldoAdiantamento, sc.getValorAdiantamentos(), 2);
			saldoAdiantamento = FinanceiroUtil.subtrai(saldoAdiantamento, sc.getValorBaixaAdiantamento(), 2);
			
			sc.setSaldoAdiantamentoFinal(saldoAdiantamento);
		}
		
		// The same list that select returned, now carrying the four running-balance fields.
		return dados;
	}
	
	
	// Same balance layout as findMovimentacaoSaldo, but it reads v_movimento_contabil_3.
	// Write-offs are summed from valor_pago, and advance write-offs (t4 and t7) from
	// valor_movimento. There is no t8 subquery, so no valor_pago_adiantamentos column is selected.
	@Override
	public ArrayList<PesquisaSaldoContabil2> findMovimentacaoSaldo2(ConsolidacaoFinanceira consolidacao, String operacao
			, Integer idOrg, Integer idGrupoContabil, String groupBy, String orderBy, Usuario usuario) throws GenericException, RemoteException {
		
		if(consolidacao == null)
			return new ArrayList<PesquisaSaldoContabil2>();
		
		// where goes into every movement subquery and org only into the opening-balance subquery,
		// exactly as in findMovimentacaoSaldo.
		String where = "";
		String org = "";
		if (idOrg != null ) {
			where += " and v.id_org = " + idOrg + " ";
			org += " and s.id_organizacao = " + idOrg + " ";
		}
		if (idGrupoContabil != null ) {
			where += " and v.id_grupo_contabil = " + idGrupoContabil + " ";
		}
		// saldo_mes uses the same formula as the first balance query, fed from
		// v_movimento_contabil_3. t6 opening balances still count only when operacao is '+', and
		// each subquery covers the whole consolidation year, so the result has one row per
		// consolidation month of that year.
		String query = "select "
				+ "		cf.ano,"
				+ "		cf.mes,"
				+ "		m.sigla desc_mes, "
				+ "		coalesce(t6.saldo_inicial, 0) saldo_inicial, "
				+ "		coalesce(t1.valor_bruto, 0) valor_bruto,"
				+ "		coalesce(t1.valor_convenios, 0) valor_convenios,"
				+ "		coalesce(t2.valor_pago, 0) valor_pago,"
				+ "		coalesce(t2.valor_encargos, 0) valor_encargos,"
				+ "		coalesce(t2.valor_descontos, 0) valor_descontos,"
				+ "		coalesce(t3.valor_baixa, 0) valor_baixa,"
				+ "		coalesce(t3.valor_encargos, 0) valor_baixa_encargos,"
				+ "		coalesce(t3.valor_descontos, 0) valor_baixa_descontos,"
				+ "		coalesce(t4.valor_baixa_adiantamento, 0) valor_baixa_adiantamento, "
				+ "		coalesce(t6.saldo_inicial_adiantamentos, 0) saldo_inicial_adiantamentos, "
				+ "		coalesce(t7.valor_baixa_adiantamento_outros, 0) valor_baixa_adiantamento_outros, "
				+ "		round(coalesce(("
				+ "			coalesce(t5.valor_pago, 0) - "
				+ "			coalesce(t5.valor_encargos, 0) + "
				+ "			coalesce(t5.valor_descontos, 0)), 0), 2) valor_adiantamentos, "
				+ "				round("
				+ "			coalesce(t1.valor_bruto, 0) +"
				+ "			coalesce(t1.valor_convenios, 0) -"
				+ "			("
				+ "				coalesce(t2.valor_pago, 0) - "
				+ "				coalesce(t2.valor_encargos, 0) + "
				+ "				coalesce(t2.valor_descontos, 0)"
				+ "			) - "
				+ "			("
				+ "				coalesce(t3.valor_baixa, 0) - "
				+ "				coalesce(t3.valor_encargos, 0) + "
				+ "				coalesce(t3.valor_descontos, 0) "
				+ "			) - "
				+ "			coalesce(t4.valor_baixa_adiantamento, 0) "
				+ "			- coalesce(t7.valor_baixa_adiantamento_outros, 0)  "
				+ "		, 2) saldo_mes "
				+ "				from "
				+ "		tb_consolidacao_financeira cf "
				+ "	left join (select "
				+ "			v.ano_competencia ano,"
				+ "			v.mes_competencia mes,"
				+ "			round(sum(case when v.is_bruto = 1 then v.valor_bruto else null end), 2) valor_bruto,"
				+ "			round(sum(case when v.is_convenio =  1 then v.valor else null end), 2) valor_convenios"
				+ "		from"
				+ "			v_movimento_contabil_3 v"
				+ "		where"
				+ "			v.ano_competencia = " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.status_transacao = 'ATIVO' "
				+ where
				+ "		group by "
				+ "			v.ano_competencia, "
				+ "			v.mes_competencia) t1 on t1.ano = cf.ano and t1.mes = cf.mes "
				+ "				left join (select "
				+ "			v.ano_pagamento ano,"
				+ "			v.mes_pagamento mes,"
				+ "			round(sum(v.valor_pago), 2) valor_pago,"
				+ "			round(sum(v.valor_encargos), 2) valor_encargos,"
				+ "			round(sum(v.valor_descontos), 2) valor_descontos"
				+ "		from"
				+ "			v_movimento_contabil_3 v"
				+ "		where"
				+ "			v.ano_pagamento =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.status_transacao = 'ATIVO' "
				+ "			and v.referencia_pagamento <> 'ADIANTAMENTO' "
				+ "			and v.is_pagto = 1 "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_pagamento, "
				+ "			v.mes_pagamento) t2 on cf.ano = t2.ano and cf.mes = t2.mes"
				+ "				left join (select "
				+ "			v.ano_baixa ano,"
				+ "			v.mes_baixa mes,"
				+ "			round(sum(v.valor_pago), 2) valor_baixa, "
				+ "			round(sum(v.valor_encargos), 2) valor_encargos,"
				+ "			round(sum(v.valor_descontos), 2) valor_descontos"
				+ "		from"
				+ "			v_movimento_contabil_3 v"
				+ "		where"
				+ "			v.ano_baixa =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.referencia_baixa <> 'ADIANTAMENTO' "
				+ "			and v.is_encargo_desconto = 0 "
				+ "			and v.status_transacao = 'ATIVO' "
				+ where
				+ "		group by "
				+ "			v.ano_baixa, "
				+ "			v.mes_baixa) t3 on cf.ano = t3.ano and cf.mes = t3.mes "
				+ "	left join (select "
				+ "			v.ano_competencia ano,"
				+ "			v.mes_competencia mes,"
				+ "			round(sum(v.valor_movimento), 2) valor_baixa_adiantamento "
				+ "		from"
				+ "			v_movimento_contabil_3 v"
				+ "		where"
				+ "			v.ano_competencia =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and last_day(v.data_competencia) > last_day(v.data_pagamento) "
				+ "			and v.status_transacao = 'ATIVO'  "
				+ "			and v.is_pagto = 1 "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_competencia, "
				+ "			v.mes_competencia) t4 on cf.ano = t4.ano and cf.mes = t4.mes "
				+ "	left join (select "
				+ "			v.ano_pagamento ano,"
				+ "			v.mes_pagamento mes,"
				+ "			round(sum(v.valor_pago), 2) valor_pago,"
				+ "			round(sum(v.valor_encargos), 2) valor_encargos,"
				+ "			round(sum(v.valor_descontos), 2) valor_descontos"
				+ "		from"
				+ "			v_movimento_contabil_3 v"
				+ "		where"
				+ "			v.ano_pagamento =  " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"'"
				+ "			and v.status_transacao = 'ATIVO' "
				+ "			and v.referencia_pagamento = 'ADIANTAMENTO' "
				+ "			and v.is_pagto = 1 "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_pagamento, "
				+ "			v.mes_pagamento) t5 on cf.ano = t5.ano and cf.mes = t5.mes"
				+ "				left join (select "
				+ "			v.ano_competencia ano,"
				+ "			v.mes_competencia mes,"
				+ "			round(sum(v.valor_movimento), 2) valor_baixa_adiantamento_outros "
				+ "		from"
				+ "			v_movimento_contabil_3 v"
				+ "		where"
				+ "            v.ano_baixa is not null  "
				+ "			and v.ano_competencia = " + consolidacao.getAno() + " "
				+ "			and v.operacao = '"+escapeSql(operacao)+"' "
				+ "			and last_day(v.data_competencia) > last_day(v.data_baixa) "
				+ "			and v.status_transacao = 'ATIVO'  "
				+ "			and v.is_encargo_desconto = 0 "
				+ where
				+ "		group by "
				+ "			v.ano_competencia, "
				+ "			v.mes_competencia) t7 on cf.ano = t7.ano and cf.mes = t7.mes "
				+ "                              	left join v_mes m on m.nr = cf.mes  "
				+ "	left join (SELECT s.ano, "
				+ "				round(sum(s.saldo_inicial), 2) saldo_inicial, "
				+ "				round(sum(coalesce(s.saldo_inicial_adiantamentos, 0)), 2) saldo_inicial_adiantamentos "
				+ "			FROM "
				+ "				tb_saldo_inadimplencia_anual s "
				+ "			WHERE "
				+ "				s.ano = " + consolidacao.getAno() + " "
				+ "				and '"+escapeSql(operacao)+"' = '+' "
				+ "				" + org
				+ "		) t6 ON t6.ano = cf.ano "
				+ "	where "
				+ "		cf.id_cliente = " + consolidacao.getIdCliente() + " "
				+ "		and cf.ano = " + consolidacao.getAno() + " "
				+ "	order by "
				+ "		cf.ano, "
				+ "		cf.mes;";
		// Rows arrive ordered by year and month, which the running balances below rely on.
		ArrayList<PesquisaSaldoContabil2> dados = QueryFactory.getInstance().newInstance(PesquisaSaldoContabil2.class).select(query);
		
		// Null until the first row seeds both balances from its own opening columns.
		Double saldoInadimplencia = null;
		Double saldoAdiantamento = null;
		
		// Same carry-forward as findMovimentacaoSaldo: opening value, add saldo_mes, closing
		// value; then the advance balance plus adiantamentos minus baixa de adiantamento.
		for (PesquisaSaldoContabil2 sc: dados) {
			if (saldoInadimplencia == null)
				saldoInadimplencia = sc.getSaldoInicial() != null ? sc.getSaldoInicial().doubleValue() : 0.0;
			
			sc.setSaldoInadimplenciaInicial(saldoInadimplencia);
			
			// FinanceiroUtil.soma at scale 2 adds this month's saldo_mes to the running
			// delinquency balance.
			saldoInadimplencia = FinanceiroUtil.soma(saldoInadimplencia, sc.getSaldoMes(), 2);
			
			sc.setSaldoInadimplenciaFinal(saldoInadimplencia);
			
			
			if(saldoAdiantamento == null)
				saldoAdiantamento = sc.getSaldoInicialAdiantamentos() != null ? sc.getSaldoInicialAdiantamentos().doubleValue() : 0.0;
			
			sc.setSaldoAdiantamentoInicial(saldoAdiantamento);
			
			// Adds advances paid and subtracts advance write-offs, each at scale 2.
			saldoAdiantamento = FinanceiroUtil.soma(saldoAdiantamento, sc.getValorAdiantamentos(), 2);
			saldoAdiantamento = FinanceiroUtil.subtrai(saldoAdiantamento, sc.getValorBaixaAdiantamento(), 2);
			
			sc.setSaldoAdiantamentoFinal(saldoAdiantamento);
		}
		
		// Returns the queried list with the balance fields filled on each bean.
		return dados;
	}
	
	
	// Lists bank transfers linked to this consolidation through tb_consolidacao_transferencia,
	// optionally narrowed by organisation and transfer date, ordered by date. Each row carries the
	// origin and destination account names, the profile name of the transfer's user, and the
	// cash-parameter accounts. The destination's conta_ativo is the debit and the origin's the
	// credit.
	@Override
	public ArrayList<TransferenciaContabil> findMovimentacaoTransferencia(ConsolidacaoFinanceira consolidacao, Integer idOrg
			, Integer idGrupoContabil, String referencia, String groupBy, String orderBy
			, Date dataCompetenciaInicio, Date dataCompetenciaFim, Usuario usuario) throws GenericException, RemoteException {
		if(consolidacao == null)
			return new ArrayList<TransferenciaContabil>();
		
		// Starts with a space so the conditions can follow the fixed where text directly.
		String where = " ";
		
		// Always true here, because a null consolidation returned above; this filter ties the
		// transfers to the consolidation's id.
		if (consolidacao != null )
			where += " and cf.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + " ";
		if (idOrg != null )
			where += " and trans.id_org = " + idOrg + " ";
		
		// Bounds trans.data inclusively when both dates are given, or on one side when only one is
		// given.
		if (dataCompetenciaInicio != null && dataCompetenciaFim != null )
			where += " and trans.data between '" + dataCompetenciaInicio  + "' and '" + dataCompetenciaFim + "' ";
		else if (dataCompetenciaInicio != null )
			where += " and trans.data >= '" + dataCompetenciaInicio + "' ";
		else if (dataCompetenciaFim != null )
			where += " and trans.data <= '" + dataCompetenciaFim + "' ";
		
		// The inner joins leave out any transfer whose accounts, agency, bank, user, employee or
		// profile row is missing. The two tb_contabil_param_caixa joins are left joins, so an
		// account without a parameter row still appears, with a null contaDebito or contaCredito.
		String query = " select "
				+ "       trans.data data,"
				+ "        trans.tipo_movimentacao tipo_movimentacao,"
				+ "        trans.observacao observacao,"
				+ "        trans.id_cheque id_cheque,"
				+ "        b.id_cliente AS _idCliente,"
				+ "        trans.status status,"
				+ "        trans.id_usuario id_usuario,"
				+ "        trans.id_org id_org,"
				+ "        p.nome AS _usuario,"
				+ "        trans.motivo_status motivo_status,"
				+ "        origem.nome AS _contaOrigem,"
				+ "        trans.id_conta_origem id_conta_origem,"
				+ "        destino.nome AS _contaDestino,"
				+ "        trans.consolidado consolidado,"
				+ "        trans.id_conta_destino id_conta_destino,"
				+ "        trans.valor valor,"
				+ "        trans.id_transferencia id_transferencia,"
				+ "        trans.id_usuario_alteracao id_usuario_alteracao,"
				+ "        trans.id_usuario_criacao id_usuario_criacao,"
				+ "        trans.data_alteracao data_alteracao,"
				+ "        trans.data_criacao data_criacao, "
				+ "		 par_dest.conta_ativo contaDebito, "
				+ "		 par_orig.conta_ativo contaCredito "
				+ "    from "
				+ "      tb_transferencia trans "
				+ "		join tb_consolidacao_transferencia ct on ct.id_transferencia = trans.id_transferencia "
				+ "		join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira "
				+ "		join tb_agencia_conta origem on trans.id_conta_origem = origem.id_agencia_conta "
				+ "		join tb_agencia_conta destino on trans.id_conta_destino = destino.id_agencia_conta "
				+ "		join tb_agencia ao on ao.id_agencia = origem.id_agencia  "
				+ "		join tb_banco b on b.id_banco = ao.id_banco  "
				+ "		join tb_usuario u on trans.id_usuario = u.id_usuario "
				+ "		join tb_funcionario fun on u.id_funcionario = fun.id_funcionario "
				+ "		join tb_perfil p on fun.id_perfil = p.id_perfil "
				+ "		left join tb_contabil_param_caixa par_orig on par_orig.id_agencia_conta = origem.id_agencia_conta "
				+ "		left join tb_contabil_param_caixa par_dest on par_dest.id_agencia_conta = destino.id_agencia_conta "
				+ " where "
				+ "		ct.id_transferencia = trans.id_transferencia "
				+ "		" + where
				 + " 	order by "
				 + "		trans.data ";
		
		
		// Returns the rows as TransferenciaContabil beans ordered by transfer date.
		return QueryFactory.getInstance().newInstance(TransferenciaContabil.class).select(query); 	
	}

	
	// Adds up to two child entries to mov's getMovsComplementares2() list: a discount entry when
	// valorDescontos > 0 and a charge entry when valorEncargos > 0. Each child is a clone of mov
	// with its own date, accounts, amount and history prefix. @SneakyThrows lets checked
	// exceptions raised in the body propagate without being declared or wrapped. A plan argument
	// is dereferenced only when its matching value is positive.
	@SneakyThrows
	public PesquisaMovimentoContabil2 adicionarMovimentosComplementares(PesquisaMovimentoContabil2 mov, String tipoMovimento, PlanoConta planoDesconto, PlanoConta planoEncargo) throws RemoteException, GenericException {
		// Null, zero or negative discounts add no entry.
		if(mov.getValorDescontos() != null && mov.getValorDescontos() > 0) {
			// The child starts from what mov.clone() carries over; only the fields set below are
			// changed on it.
			PesquisaMovimentoContabil2 novo = (PesquisaMovimentoContabil2) mov.clone();
			// A write-off dates the child by data_baixa; every other tipoMovimento, PAGAMENTOS
			// included, uses data_pagamento.
			if(PesquisaMovimentoContabil.BAIXAS.equals(tipoMovimento))
				novo.setDataMovimento(mov.getDataBaixa());
			else
				novo.setDataMovimento(mov.getDataPagamento());
			
			// The discount entry keeps mov's credit account and debits the discount plan's result
			// account. For example, a discount of 5 on history 'X' gives a movement of 5 with
			// history 'DESCONTO - X'.
			novo.setContaCredito(mov.getContaCredito());
			novo.setContaDebito(planoDesconto.getContaResultado());
			novo.setValorMovimento(mov.getValorDescontos());
			novo.setHistorico("DESCONTO - " + mov.getHistorico());
			
			// The children are only added to mov's list; this method writes nothing to the
			// database.
			mov.getMovsComplementares2().add(novo);
		}
		
		// Null, zero or negative charges add no entry.
		if(mov.getValorEncargos() != null && mov.getValorEncargos() > 0) {
			PesquisaMovimentoContabil2 novo = (PesquisaMovimentoContabil2) mov.clone();
			if(PesquisaMovimentoContabil.BAIXAS.equals(tipoMovimento))
				novo.setDataMovimento(mov.getDataBaixa());
			else
				novo.setDataMovimento(mov.getDataPagamento());
			
			// The charge entry swaps sides compared with the discount: the charge plan's result
			// account is credited and mov's credit account is debited, with history 'ENCARGO - ' +
			// mov's history.
			novo.setContaCredito(planoEncargo.getContaResultado());
			novo.setContaDebito(mov.getContaCredito());
			novo.setValorMovimento(mov.getValorEncargos());
			novo.setHistorico("ENCARGO - " + mov.getHistorico());
			
			mov.getMovsComplementares2().add(novo);
		}
		
		// Returns the same mov, now holding the added children.
		return mov;
	}
	
	
	// Sets valorMovimento and dataMovimento on each row according to tipoMovimento, and for
	// PAGAMENTOS and BAIXAS also adds discount and charge children. Rows are sorted by id_org so
	// that the financial configuration and its two plan accounts are loaded once for each run of
	// rows with the same organisation. A tipoMovimento matching no branch leaves the values unset
	// but still requires both plans.
	@Override
	public ArrayList<PesquisaMovimentoContabil2> adicionarValorDataMovimento(ArrayList<PesquisaMovimentoContabil2> movs, String tipoMovimento) throws RemoteException, GenericException {
		// The sorted list replaces the argument and is what the caller gets back; the organisation
		// check below saves lookups only because equal organisations end up next to each other.
		movs = Sorter.sortBy2("id_org", movs, true);
		
		ConfiguracaoFinanceiro config = null;
		PlanoConta planoDesconto = null;
		PlanoConta planoEncargo = null;
		
		for (PesquisaMovimentoContabil2 mov: movs) {
			// The configuration is reloaded on the first row and whenever the organisation
			// changes. Both plans are cleared so that they are looked up again for the new
			// organisation.
			if(config == null || !config.getId_org().equals(mov.getId_org())) {
				config = new ConfiguracaoFinanceiro();
				config.setId_org(mov.getId_org());
				// Looks the configuration up from an object that carries only id_org.
				config = findByCache(config, null);
				planoDesconto = null;
				planoEncargo = null;
			}
			
			// Each plan is loaded at most once per organisation run, and only when the
			// configuration names it.
			if(planoDesconto == null && config.getIdPlanoContaProcessaDadosDescontos() != null) {
				planoDesconto = new PlanoConta();
				planoDesconto.setIdPlanoConta(config.getIdPlanoContaProcessaDadosDescontos());
				planoDesconto = findByPrimaryKey(planoDesconto, null);
			}
			
			if(planoEncargo == null && config.getIdPlanoContaProcessaDadosEncargos() != null) {
				planoEncargo = new PlanoConta();
				planoEncargo.setIdPlanoConta(config.getIdPlanoContaProcessaDadosEncargos());
				planoEncargo = findByPrimaryKey(planoEncargo, null);
			}
			
			// Throws for the whole call when either plan is missing, even for types that never use
			// them such as FATURAMENTO. Rows processed before the failure keep the values already
			// set on them.
			if (planoDesconto == null || planoEncargo == null)
				throw new GenericException("Informe o plano de contas para descontos e encargos na configuração financeira");
			
			
			// FATURAMENTO, BAIXAS_ADIANTAMENTO and OUTRAS_BAIXAS_ADIANTAMENTO all take the gross
			// value on the competence date.
			if(PesquisaMovimentoContabil.FATURAMENTO.equals(tipoMovimento)) {
				mov.setValorMovimento(mov.getValorBruto());
				mov.setDataMovimento(mov.getDataCompetencia());
			} else if(PesquisaMovimentoContabil.CONVENIOS.equals(tipoMovimento)) {
				// Convenio rows are negated at scale 2: a valorBaixa of 120.5 becomes a movement
				// of −120.5, dated by competence.
				mov.setValorMovimento(FinanceiroUtil.multiplica(mov.getValorBaixa(), -1d, 2));
				mov.setDataMovimento(mov.getDataCompetencia());
			} else if(PesquisaMovimentoContabil.PAGAMENTOS.equals(tipoMovimento)) {	
				mov.setValorMovimento(mov.getValorPago());
				mov.setDataMovimento(mov.getDataPagamento());
				// Payments take valorPago on the payment date; mov keeps pointing at the same
				// object because adicionarMovimentosComplementares returns its argument.
				mov = adicionarMovimentosComplementares(mov, tipoMovimento, planoDesconto, planoEncargo);
			} else if(PesquisaMovimentoContabil.BAIXAS.equals(tipoMovimento)) {	
				// Write-offs take valorPago as the amount on the write-off date, then get their
				// discount and charge children dated by data_baixa.
				mov.setValorMovimento(mov.getValorPago());
				mov.setDataMovimento(mov.getDataBaixa());
				mov = adicionarMovimentosComplementares(mov, tipoMovimento, planoDesconto, planoEncargo);
			} else if(PesquisaMovimentoContabil.BAIXAS_ADIANTAMENTO.equals(tipoMovimento)) {	
				mov.setValorMovimento(mov.getValorBruto());
				mov.setDataMovimento(mov.getDataCompetencia());
			} else if(PesquisaMovimentoContabil.OUTRAS_BAIXAS_ADIANTAMENTO.equals(tipoMovimento)) {	
				mov.setValorMovimento(mov.getValorBruto());
				mov.setDataMovimento(mov.getDataCompetencia());
			} else if(PesquisaMovimentoContabil.TRANSFERENCIAS.equals(tipoMovimento)) {
				// Transfers negate the gross value at scale 2, so 300 becomes −300, dated by
				// competence.
				mov.setValorMovimento(FinanceiroUtil.multiplica(mov.getValorBruto(), -1d, 2));
				mov.setDataMovimento(mov.getDataCompetencia());
			}
		}		
		
		// Returns the list sorted by id_org, not in the order the caller passed it.
		return movs;
	}
	

	// Queues each active transaction picked by the filters for routine PROCESSAMENTO_CONTABIL at
	// NORMAL priority instead of rebuilding the entries now. The filters combine with AND, so a
	// consolidation id together with one transaction id selects that transaction only if it
	// belongs to the consolidation.
	@Override
	public void agendarProcessamentoMovimentoContabil(Integer idConsolidacaoFinanceira, String idsTransacao, Integer idTransacao
														, String statusTransacao, Transaction trxx, Usuario usuario)
																																throws GenericException, RemoteException {
		
		// With no filter at all it logs to standard output and returns, so an empty call never
		// selects every active transaction.
		if( idConsolidacaoFinanceira == null && Validate.isNullOrEmpty(idsTransacao) && idTransacao == null ) {
			System.out.println("agendarProcessamentoMovimentoContabil() - nenhuma transacao informada");
			return;
		}
		
		// A transaction passed by the caller is only started here and, on failure, rolled back;
		// committing and closing are left to the caller. One opened here is also committed and
		// closed here.
		boolean closeConnection = false;
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
				
			// The ' and 1=1 ' seed lets every later condition start with ' and ' right after the
			// fixed 't.status='ATIVO''.
			String where = " and 1=1 ";
			
			// Restricts the selection to the transactions linked to the consolidation in
			// tb_consolidacao_transacao.
			if( idConsolidacaoFinanceira != null ) {
				where += " and t.id_transacao in (select "
						+ "		ct.id_transacao "
						+ "	from "
						+ "		tb_consolidacao_transacao ct "
						+ "	where "
						+ "		1=1 "
						+ "		and ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira + ") ";
			}
			
			// idsTransacao goes inside IN (...) exactly as given, so it must already be a
			// comma-separated list of numeric ids.
			if ( idsTransacao != null && !idsTransacao.isEmpty() )
				where += " and t.id_transacao in (" + idsTransacao + ") ";
			
			if ( idTransacao != null ) 
				where += " and t.id_transacao = " + idTransacao + " ";
			
			String query = "select t.id_transacao from tb_transacao t where t.status='ATIVO' ";
			// Runs on trxx and returns a Transacao bean for each selected id_transacao.
			ArrayList<Transacao> transacoes = this.searchByQuery(query+where, trxx, Transacao.class, usuario);
			
			// The queue manager comes from the server-side manager cache; each transaction is
			// queued separately with the same routine, priority, transaction and user.
			FilaProcessamentoManager apm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
			for(Transacao transacao : transacoes)
				apm.agendarProcessamento(transacao, FinanceiroJobRoutines.PROCESSAMENTO_CONTABIL, FilaProcessamentoPriority.NORMAL, trxx, usuario);

			// Commit only when this method opened the transaction itself.
			if(closeConnection)
				trxx.commitTransaction();
			
		} catch (Exception e) {
			// Any failure, including one raised by the queue, is printed, rolled back and rethrown
			// as GenericException. With a caller's transaction, the rollback also discards
			// whatever else the caller had done in it.
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			// Close only a transaction opened here; a failure to close is rethrown and, per Java
			// finally semantics, replaces any exception already leaving the try block.
			try {
				if(closeConnection)
					trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
		
	}
	
	// Rebuilds the accounting entries of the selected transactions from scratch inside one
	// transaction. Existing movements and the three work tables are deleted, per-transaction
	// totals are written to fin_calcula_transacao, and then a fixed series of INSERT ... SELECT
	// statements runs. Payments are split from item movements, charges and discounts are derived
	// from payments, and advances from payments and write-offs, so reordering the statements
	// changes the result.
	@Override
	public void processarMovimentoContabil(Integer idConsolidacaoFinanceira, String idsTransacao, Integer idTransacao
			, String statusTransacao, Transaction trxx, Usuario usuario)
																throws GenericException, RemoteException {

		// No filter means nothing to rebuild, so it logs and returns before any connection is
		// opened.
		if( idConsolidacaoFinanceira == null && Validate.isNullOrEmpty(idsTransacao) && idTransacao == null ) {
			System.out.println("MovimentoContabilManagerImpl.processarMovimentoContabil() - nenhuma transacao informada");
			return;
		}
		
		// The pattern accepts digits separated by commas with optional spaces: ' 12, 7 ,3 '
		// passes, while '12;7' or '12,' throws before any connection is opened.
		if( idsTransacao != null && !idsTransacao.isEmpty() && !idsTransacao.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*") )
			throw new GenericException("Lista de transacoes invalida");
		
		// As in agendarProcessamentoMovimentoContabil, only a self-opened transaction is committed
		// and closed here.
		boolean closeConnection = false;
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		// Starts empty and joins conditions with ' and ' only after the first, because each
		// statement writes 'where ' + where or 'and ' + where. The early return above ensures the
		// fragment is never empty.
		String where = "";
		String having = "";
		
		// Each filter refers to t.id_transacao, so every statement below must alias as t a table
		// that has an id_transacao column: the deleted tables, tb_transacao, or the adjustment
		// tables in the updates.
		if( idConsolidacaoFinanceira != null ) {
			where += " t.id_transacao in (select "
					+ "		ct.id_transacao "
					+ "	from "
					+ "		tb_consolidacao_transacao ct "
					+ "	where "
					+ "		1=1 "
					+ "		and ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira + ") ";
		}
		
		if( idsTransacao != null && !idsTransacao.isEmpty() ) {
			if( !where.isEmpty() )
				where += " and ";
			where += " t.id_transacao in (" + idsTransacao + ") ";
		}
		
		if ( idTransacao != null ) {
			if( !where.isEmpty() )
				where += " and ";
			where += " t.id_transacao = " + idTransacao + " ";
		}
			
		try {
			// Starts the transaction before the deletes so that the deletes and all later inserts
			// are committed or rolled back together.
			trxx.startTransaction();
			
			//Deleta os lancamentos de acordo com o filtro recebido por parametro
			trxx.execute("delete t from tb_movimento_contabil t where " + where + " ");
			// The deletes alias their tables as t so the shared filter applies to the movement
			// table and the work tables alike. Clearing the work tables keeps the later joins from
			// reading totals or adjustments left by an earlier run.
			trxx.execute("delete t from fin_calcula_transacao t where " + where + " ");
			trxx.execute("delete t from fin_calcula_ajuste_pagto t where " + where + " ");
			trxx.execute("delete t from fin_calcula_ajuste_baixa t where " + where + " ");
			
			//Gera 1 registro de calculo de valores para cada transacao
			String queryCalculaTransacao = " insert into fin_calcula_transacao("
					+ "		id_transacao, "
					+ "		id_item_aplica_convenio, "
					+ "		valor_aplica_convenios,"
					+ "		valor_itens_originais,"
					+ "		valor_itens_dedutor) "
					+ "	select "
					+ "		t.id_transacao, "
					//O item que aplica convenios sera o proprio, se aplica_convenio = 1, senao o item de maior valor com conta de operacao '+'
					
					+ "		(case "
							+ "			when ti.aplica_convenio = 1 then ti.id_transacao_item "
							+ "		else (SELECT ti2.id_transacao_item FROM tb_transacao_item ti2 JOIN tb_plano_conta pc2 ON pc2.id_plano_conta = ti2.id_plano_conta "
								+ "				WHERE ti2.id_transacao = ti.id_transacao AND pc2.op = '+' ORDER BY ti2.valor DESC LIMIT 1)"
					+ " end) id_item_aplica_convenio, "
					
					+ "		round(coalesce(sum(case when coalesce(ti.aplica_convenio, 0) = 1 then ti.valor else 0 end), 0), 2) valor_aplica_convenios, "
					+ "		round(coalesce(sum(case when ti.id_convenio is null and t.operacao = pc.op then ti.valor else 0 end), 0), 2) valor_itens_originais,  "
					+ "		round(coalesce(sum(case when ti.id_convenio is null and t.operacao <> pc.op then ti.valor else 0 end), 0), 2) valor_itens_dedutor "
					+ "	from "
					+ "		tb_transacao t "
					+ "		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "	where "
					+ "		" + where + " "
					+ " group by "
					+ "		t.id_transacao ";
			// One row per transaction: valor_aplica_convenios sums items flagged aplica_convenio;
			// valor_itens_originais sums non-convenio items whose account sign equals the
			// operation; valor_itens_dedutor sums those whose sign differs. For example, operation
			// '+' with items 100(+), 50(+) and 20(−) gives originais 150 and dedutor 20.
			// id_item_aplica_convenio is the item itself when it applies convenios, otherwise the
			// highest-valued '+' item.
			trxx.execute(queryCalculaTransacao);
			
			
			// Column list shared by every movement insert. Each SELECT below must return 37
			// columns in this exact order, because INSERT ... SELECT matches columns by position,
			// not by alias.
			String queryFields = " insert into tb_movimento_contabil( "
							+ "	id_conta_debito, "
							+ "	id_conta_credito, "
							+ " conta_debito, "
							+ " conta_credito, "
							+ "	data_movimento, "
							+ "	valor_movimento, "
							+ "	manual, "
							+ "	id_transacao,"
							+ "	id_transacao_recebimento, "
							+ "	id_transacao_baixa, "
							+ "	id_convenio, "
							+ "	hash_code, "
							+ "	consolidado, "
							+ "	id_transacao_item, "
							+ "	id_transacao_centro_custo, "
							+ "	id_usuario_criacao, "
							+ "	id_usuario_alteracao, "
							+ "	data_criacao, "
							+ "	data_alteracao "
							
							+ ", 	id_org "
							+ ", 	is_bruto "
							+ ", 	is_pagto "
							+ ", 	is_encargo_desconto "
							+ ", 	is_encargo "
							+ ", 	is_desconto "
							+ ", 	is_item_dedutor "
							+ ", 	is_convenio "
							+ ", 	is_baixa "
							+ ", 	is_adiantamento "
							+ ", 	is_liquidacao_adiantamento "
							+ ", 	is_financiamento "
							+ ", 	id_item_dedutor "
							+ ", 	id_item_convenio "
							+ ", 	valor_encargos "
							+ ", 	valor_descontos "
							+ ", 	ano_movimento "
							+ ", 	mes_movimento "

							+ " ) ";
			
			//QUERY DE MOVIMENTO DE ITENS - SEM ENCARGOS, DESCONTOS, CONVENIO NEM ITENS DEDUTORES
			String queryMovimentacaoTI = " select "
					+ "		case when t.operacao = '+' THEN pc.id_plano_conta_ativo ELSE pc.id_plano_conta END id_conta_debito, "
					+ "		case when t.operacao = '-' THEN coalesce(pcForn.id_plano_conta,pc.id_plano_conta_passivo) ELSE pc.id_plano_conta END id_conta_credito, "
					
					+ " 	case when t.operacao = '+' THEN pc.conta_ativo ELSE pc.conta_resultado END conta_debito, "
					+ " 	case when t.operacao = '-' THEN coalesce(pcForn.conta_resultado,pc.conta_passivo) ELSE pc.conta_resultado END conta_credito, "
					
					+ "		t.data_competencia data_movimento, "
					+ "		ABS(tcc.valor) valor_movimento, "
					+ "		0 manual , "
					+ "		t.id_transacao, "
					+ "		null id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		null id_convenio, "
					+ "		null hash_code, "
					+ "		0 consolidado, "
					+ "		ti.id_transacao_item, "
					+ "		tcc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ "		, t.id_org "
					+ "		, 1 is_bruto "
					+ "		, 0 is_pagto "
					+ "		, 0 is_encargo_desconto "
					+ "		, 0 is_encargo "
					+ "		, 0 is_desconto "
					+ "		, 0 is_item_dedutor "
					+ "		, 0 is_convenio "
					+ "		, 0 is_baixa "
					+ "		, 0 is_adiantamento "
					+ "		, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ "		, null id_item_dedutor "
					+ "		, null id_item_convenio "
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(t.data_competencia) as ano_movimento "
					+ "		, month(t.data_competencia) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_item ti "
					+ "		inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ "		inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "		left join tb_plano_conta pcForn on t.id_pagador = pcForn.id_fornecedor and t.operacao = '-' "
					+ "	where "
					+ "		ti.valor <> 0 "
					+ "		and ti.id_convenio is null "
					+ "		and t.operacao = pc.op "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Gross item movements: one row for each cost-centre split of a non-zero, non-convenio
			// item whose account sign matches the operation, valued at ABS(tcc.valor) on the
			// competence date. For '+', it debits the account's asset counterpart and credits the
			// account. For '−', it debits the account and credits the payer's supplier account
			// when one exists, otherwise the account's liability counterpart.
			trxx.execute(queryFields + queryMovimentacaoTI);
			
			//QUERY DE MOVIMENTO DE ITENS CONVENIOS SEM DEDUZIR DO VALOR ORIGINAL- TOTALMENTE INVERTIDA, A DESPESA SERA ASSOCIADA AO CONVENIO
			String queryMovimentacaoTIConvenios = " select "
					+ "		pc.id_plano_conta id_conta_debito, "
					+ "		pcItemPrincipal.id_plano_conta id_conta_credito, "
					+ "		pc.conta_resultado conta_credito, "
					+ "		pcItemPrincipal.conta_ativo conta_debito, "
					+ "		t.data_competencia data_movimento, "
					+ "		ABS(tcc.valor) valor_movimento, "
					+ "		0 manual , "
					+ "		t.id_transacao, "
					+ "		null id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		ti.id_convenio, "
					+ "		null hash_code, "
					+ "		0 consolidado, "
					+ "		ti.id_transacao_item, "
					+ "		tcc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ "		, t.id_org "
					+ "		, 0 is_bruto "
					+ "		, 0 is_pagto "
					+ "		, 0 is_encargo_desconto "
					+ "		, 0 is_encargo "
					+ "		, 0 is_desconto "
					+ "		, 0 is_item_dedutor "
					+ "		, 1 is_convenio "
					+ "		, 0 is_baixa "
					+ "		, 0 is_adiantamento "
					+ "		, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ "		, null id_item_dedutor "
					+ "		, fc.id_item_aplica_convenio id_item_convenio "
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(t.data_competencia) as ano_movimento "
					+ "		, month(t.data_competencia) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_item ti "
					+ "		inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ "		inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "		inner join fin_calcula_transacao fc on fc.id_transacao = t.id_transacao "
					+ "		inner join tb_transacao_item itemPrincipal on itemPrincipal.id_transacao_item = fc.id_item_aplica_convenio "
					+ "		inner join tb_plano_conta pcItemPrincipal on pcItemPrincipal.id_plano_conta = itemPrincipal.id_plano_conta "
					+ "		inner join tb_convenio c on c.id_convenio = ti.id_convenio and coalesce(c.deduzir_valor_original, 0) = 0 "
					+ "	where "
					+ "		ti.valor <> 0 "
					+ "		and t.operacao = '+' "
					+ "		and ti.id_convenio is not null "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Convenio items on '+' transactions whose convenio has deduzir_valor_original 0 or
			// null: the item's own account is debited and the account of the item chosen in
			// fin_calcula_transacao is credited, with id_item_convenio pointing at that item.
			// These rows have is_bruto 0, so the payment and write-off splits never use them.
			trxx.execute(queryFields + queryMovimentacaoTIConvenios);
			
			
			//QUERY DE MOVIMENTO DE ITENS CONVENIOS COM OPCAO DE DEDUZIR DO VALOR ORIGINAL
			String queryMovimentacaoTIFinanciamentos = " select "
					+ "		pc.id_plano_conta id_conta_debito, "
					+ "		pcItemPrincipal.id_plano_conta_ativo id_conta_credito, "
					+ "		pc.conta_resultado conta_debito, "
					+ "		pcItemPrincipal.conta_ativo conta_credito, "
					+ "		t.data_competencia data_movimento, "
					+ "		ABS(tcc.valor) valor_movimento, "
					+ "		0 manual , "
					+ "		t.id_transacao, "
					+ "		null id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		null id_convenio, "
					+ "		null hash_code, "
					+ "		0 consolidado, "
					+ "		ti.id_transacao_item, "
					+ "		tcc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ "		, t.id_org "
					+ "		, 1 is_bruto "
					+ "		, 0 is_pagto "
					+ "		, 0 is_encargo_desconto "
					+ "		, 0 is_encargo "
					+ "		, 0 is_desconto "
					+ "		, 0 is_item_dedutor "
					+ "		, 0 is_convenio "
					+ "		, 0 is_baixa "
					+ "		, 0 is_adiantamento "
					+ "		, 0 is_liquidacao_adiantamento "
					+ "		, 1 is_financiamento "
					+ "		, null id_item_dedutor " 
					+ " 	, null id_item_convenio "
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(t.data_competencia) as ano_movimento "
					+ "		, month(t.data_competencia) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_item ti "
					+ "		inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ "		inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "		inner join fin_calcula_transacao fc on fc.id_transacao = t.id_transacao "
					+ "		inner join tb_transacao_item itemPrincipal on itemPrincipal.id_transacao_item = fc.id_item_aplica_convenio "
					+ "		inner join tb_plano_conta pcItemPrincipal on pcItemPrincipal.id_plano_conta = itemPrincipal.id_plano_conta "
					+ "		inner join tb_convenio c on c.id_convenio = ti.id_convenio and coalesce(c.deduzir_valor_original, 0) = 1 "
					+ "	where "
					+ "		ti.valor <> 0 "
					+ "		and t.operacao = '+' "
					+ "		and ti.id_convenio is not null "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Convenio items whose convenio has deduzir_valor_original 1: the principal item's
			// asset account is credited, the row is flagged is_bruto 1 and is_financiamento 1, and
			// id_convenio is left null. The payment and write-off steps require is_financiamento =
			// 0, so these rows are not split over receipts.
			trxx.execute(queryFields + queryMovimentacaoTIFinanciamentos);
			
			
			//QUERY DE MOVIMENTO DE ITENS DEDUTORES
			String queryMovimentacaoTIDedutores = " select "
					+ "		pc.id_plano_conta id_conta_debito, "
					+ "		pc.id_plano_conta_passivo id_conta_credito, "
					+ "		pc.conta_resultado conta_debito, "
					+ "		pc.conta_passivo conta_credito, "
					+ "		t.data_competencia data_movimento, "
					+ "		ABS(tcc.valor) valor_movimento, "
					+ "		0 manual , "
					+ "		t.id_transacao, "
					+ "		null id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		ti.id_convenio, "
					+ "		null hash_code, "
					+ "		0 consolidado, "
					+ "		ti.id_transacao_item, "
					+ "		tcc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ "		, t.id_org "
					+ "		, 1 is_bruto "
					+ "		, 0 is_pagto "
					+ "		, 0 is_encargo_desconto "
					+ "		, 0 is_encargo "
					+ "		, 0 is_desconto "
					+ "		, 1 is_item_dedutor "
					+ "		, 0 is_convenio "
					+ "		, 0 is_baixa "
					+ "		, 0 is_adiantamento "
					+ "		, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ "		, fc.id_item_aplica_convenio id_item_dedutor "
					+ " 	, null id_item_convenio "
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(t.data_competencia) as ano_movimento "
					+ "		, month(t.data_competencia) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_item ti "
					+ "		inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ "		inner join fin_calcula_transacao fc on fc.id_transacao = t.id_transacao "
					+ "		inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "	where "
					+ "		ti.valor <> 0 "
					+ "		and t.operacao <> pc.op "
					+ "		and ti.id_convenio is null "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Deducting items (non-convenio, account sign opposite the operation): the item
			// account is debited and its liability counterpart credited, flagged is_item_dedutor
			// with id_item_dedutor set to the convenio-bearing item. The payment and write-off
			// steps skip them through is_item_dedutor = 0.
			trxx.execute(queryFields + queryMovimentacaoTIDedutores);
			

			//QUERY DE MOVIMENTO DE PAGAMENTOS - VALORES SOMENTE DE PAGAMENTO, ENCARGOS E DESCONTOS SAO LANCADOS NAS QUERIES SEGUINTES
			String queryMovimentacaoPagamentos = " select "
					+ "		case when t.operacao = '+' THEN ac.id_plano_conta ELSE mc.id_conta_credito END id_conta_debito, "
					+ "		case when t.operacao = '+' THEN mc.id_conta_debito ELSE ac.id_plano_conta END id_conta_credito, "
					
					+ " 	case when t.operacao = '+' THEN ac.conta_contabil ELSE mc.conta_credito END conta_debito, "
					+ " 	case when t.operacao = '+' THEN mc.conta_debito ELSE ac.conta_contabil END conta_credito, "
					
					+ "		tr.data_pagamento_idx data_movimento , "
					+ "		round(tr.valor_recebido * round(mc.valor_movimento / ct.valor_itens_originais, 6), 2) valor_movimento , "
					+ "		0 manual, "
					+ "		t.id_transacao, "
					+ "		tr.id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "		null hash_code, "
					+ "		0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 1 is_pagto "
					+ " 	, 0 is_encargo_desconto "
					+ " 	, 0 is_encargo "
					+ " 	, 0 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 0 is_baixa "
					+ " 	, 0 is_adiantamento "
					+ " 	, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, round(tr.valor_encargos * round(mc.valor_movimento / ct.valor_itens_originais, 6), 2) valor_encargos "
					+ "		, round(tr.valor_descontos * round(mc.valor_movimento / ct.valor_itens_originais, 6), 2) valor_descontos "
					
					+ "		, year(tr.data_pagamento_idx) as ano_movimento "
					+ "		, month(tr.data_pagamento_idx) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_recebimento tr "
					+ "		inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ "		inner join fin_calcula_transacao ct on ct.id_transacao = tr.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = tr.id_transacao  "
					+ "         inner join tb_agencia_conta ac on ac.id_agencia_conta = tr.id_agencia_conta "
					+ "		left join tb_plano_conta pcForn on t.id_pagador = pcForn.id_fornecedor and t.operacao = '-' "
					+ "	where "
					+ "		tr.status = 'ATIVO' "
					+ "		and mc.is_bruto = 1 "
					+ "		and mc.is_item_dedutor = 0 "
					+ "		and ct.valor_itens_originais > 0 "
					+ "         and mc.is_financiamento = 0 "
					+ "		and mc.valor_movimento > 0 "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Each active receipt is spread over the transaction's gross movements by their share
			// of valor_itens_originais: the ratio is rounded to 6 places and the amount to 2. For
			// example, items 600 and 400 with a receipt of 500 and encargos 10 give movements of
			// 300 and 200, with encargos 6 and 4. ct.valor_itens_originais > 0 skips transactions
			// whose total would be a zero divisor.
			trxx.execute(queryFields + queryMovimentacaoPagamentos);
			
			//insere registro de ajuste com a diferenca entre o valor recebido e a soma dos movimentos gerados
			String queryAjustePagos = "insert into fin_calcula_ajuste_pagto( "
					+ "		id_transacao, "
					+ "		id_transacao_recebimento, "
					+ "		id_transacao_item, "
					+ "		id_transacao_item_encargo, "
					+ "		id_transacao_item_desconto, "
					+ "		id_movimento_contabil, "
					
					+ "		saldo_pago, "
					+ "		saldo_pago_encargos, "
					+ "		saldo_pago_descontos, "
					
					+ "		saldo_encargos, " 
					+ "		saldo_descontos) "
					+ "	select "
					+ "		mc.id_transacao, "
					+ "		mc.id_transacao_recebimento,"
					+ "		mc.id_transacao_item, "
					+ "		null id_transacao_item_encargo, "
					+ "		null id_transacao_item_desconto, "
					+ "		mc.id_movimento_contabil,  "
					+ "		round(tr.valor_recebido - round(sum(mc.valor_movimento), 2), 2) saldo_pago, "
					+ "		0 saldo_pago_encargos, "
					+ "		0 saldo_pago_descontos, "
					+ "		round(tr.valor_encargos - round(sum(mc.valor_encargos), 2), 2) saldo_encargos,  "
					+ "		round(tr.valor_descontos - round(sum(mc.valor_descontos), 2), 2) saldo_descontos "
					+ "	from  "
					+ "		tb_movimento_contabil mc "
					+ "		inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = mc.id_transacao_recebimento "
					+ "		inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ "	where  "
					+ "		" + where
					+ "	group by  "
					+ "		tr.id_transacao_recebimento";
			// Records each receipt's rounding leftover: valor_recebido minus the sum of its split
			// movements, and the same for encargos and descontos. For example, 100 split three
			// ways at 0.333333 gives 33.33 each, a sum of 99.99 and saldo_pago 0.01. This runs
			// before charge and discount rows exist, since those also carry
			// id_transacao_recebimento and would be summed in.
			trxx.execute(queryAjustePagos);
			
			// Here t is the adjustment table, whose id_transacao column satisfies the shared
			// filter.
			queryAjustePagos = "	update "
					+ "		fin_calcula_ajuste_pagto t "
					+ "		inner join tb_movimento_contabil mov on mov.id_movimento_contabil = t.id_movimento_contabil "
					+ "	set "
					+ "		mov.valor_movimento = round(mov.valor_movimento + t.saldo_pago, 2),  "
					+ "    	mov.valor_encargos = round(mov.valor_encargos + t.saldo_encargos, 2),  "
					+ "    	mov.valor_descontos = round(mov.valor_descontos + t.saldo_descontos, 2) "
					+ "	where  "
					+ "    ( "
					+ "			t.saldo_pago <> 0  "
					+ "        	or t.saldo_encargos  <> 0  "
					+ "        	or t.saldo_descontos <> 0 "
					+ "		) "
					+ "		and " + where;			
			// Adds each leftover to the movement recorded in id_movimento_contabil, so a receipt's
			// movements total exactly its valor_recebido, encargos and descontos. Rows where all
			// three leftovers are zero are skipped.
			trxx.execute(queryAjustePagos);
			
			
			
			//QUERY DE MOVIMENTO DE ENCARGOS
			String queryMovimentacaoEncargos = " select "
					+ "     case when t.operacao = '+' then mc.id_conta_credito "
					+ "				else conf.id_plano_conta_processa_dados_encargos_despesas "
					+ "				end id_conta_debito, "
					+ "		case when t.operacao = '+' then conf.id_plano_conta_processa_dados_encargos "
					+ "				else mc.id_conta_debito "
					+ "				end id_conta_credito, "
					
					+ "     case when t.operacao = '+' then mc.conta_credito "
					+ "				else pcDes.conta_resultado "
					+ "				end conta_debito, "
					+ "		case when t.operacao = '+' then pcRec.conta_resultado "
					+ "				else mc.conta_debito "
					+ "				end conta_credito, "
					
					+ "		tr.data_pagamento_idx data_movimento , "
					+ "		mc.valor_encargos valor_movimento , "
					+ "		0 manual, "
					+ "		t.id_transacao, "
					+ "		tr.id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "		null hash_code, "
					+ "		0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 1 is_encargo_desconto "
					+ " 	, 1 is_encargo "
					+ " 	, 0 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 0 is_baixa "
					+ " 	, 0 is_adiantamento "
					+ " 	, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(tr.data_pagamento_idx) as ano_movimento "
					+ "		, month(tr.data_pagamento_idx) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_recebimento tr "
					+ "		inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ "		inner join fin_calcula_transacao ct on ct.id_transacao = tr.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = tr.id_transacao  "
					+ "										and mc.id_transacao_recebimento = tr.id_transacao_recebimento"
					+ "		inner join tb_config_financeiro conf on conf.id_org = t.id_org  "
					+ "   left join tb_plano_conta pcRec on pcRec.id_plano_conta = conf.id_plano_conta_processa_dados_encargos  "
					+ "   left join tb_plano_conta pcDes on pcDes.id_plano_conta = conf.id_plano_conta_processa_dados_encargos_despesas "
					+ "	where "
					+ "		mc.is_encargo_desconto = 0 "
					+ "		and mc.valor_encargos > 0 "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// One charge entry for each payment movement with valor_encargos > 0, valued at that
			// movement's share and dated on the payment date. For '+' it debits the payment's
			// credit account and credits the configured charge revenue plan; for '−' it debits the
			// charge expense plan. It runs after the adjustment so the shares include the
			// leftover, and the inner join on tb_config_financeiro means an organisation without
			// configuration gets no charge entries.
			trxx.execute(queryFields + queryMovimentacaoEncargos);
			

			//QUERY DE MOVIMENTO DE DESCONTO
			String queryMovimentacaoDescontos = " select "
					+ " 	case when t.operacao = '+' then conf.id_plano_conta_processa_dados_descontos "
					+ "				else mc.id_conta_debito "
					+ "				end id_conta_debito, "
					+ "		case when t.operacao = '+' then mc.id_conta_credito "
					+ "				else conf.id_plano_conta_processa_dados_descontos_despesas "
					+ "				end id_conta_credito, "
					
					+ " 	case when t.operacao = '+' then pcRec.conta_resultado "
					+ "				else mc.conta_debito "
					+ "				end conta_debito, "
					+ "		case when t.operacao = '+' then mc.conta_credito "
					+ "				else pcDes.conta_resultado "
					+ "				end conta_credito, "
					
					
					+ "		tr.data_pagamento_idx data_movimento , "
					+ "		mc.valor_descontos valor_movimento , "
					+ "		0 manual, "
					+ "		t.id_transacao, "
					+ "		tr.id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "		null hash_code, "
					+ "		0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 1 is_encargo_desconto "
					+ " 	, 0 is_encargo "
					+ " 	, 1 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 0 is_baixa "
					+ " 	, 0 is_adiantamento "
					+ " 	, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(tr.data_pagamento_idx) as ano_movimento "
					+ "		, month(tr.data_pagamento_idx) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_recebimento tr "
					+ "		inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ "		inner join fin_calcula_transacao ct on ct.id_transacao = tr.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = tr.id_transacao  "
					+ "										and mc.id_transacao_recebimento = tr.id_transacao_recebimento"
					+ "		inner join tb_config_financeiro conf on conf.id_org = t.id_org  "
					+ "     left join tb_plano_conta pcRec on pcRec.id_plano_conta = conf.id_plano_conta_processa_dados_descontos  "
					+ "  	left join tb_plano_conta pcDes on pcDes.id_plano_conta = conf.id_plano_conta_processa_dados_descontos_despesas "
					+ "	where "
					+ "		mc.is_encargo_desconto = 0 "
					+ "		and mc.valor_descontos > 0 "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Discount entries per payment movement with valor_descontos > 0. For '+' the
			// configured discount plan is debited and the payment's credit account credited; for
			// '−' the payment's debit account is debited and the discount expense plan credited.
			// is_encargo_desconto = 0 keeps the charge entries just inserted, which share the
			// receipt id, out of the source rows.
			trxx.execute(queryFields + queryMovimentacaoDescontos);
			
			
			
			//QUERY DE MOVIMENTO DE BAIXAS
			String queryMovimentacaoBaixas = " select "
					+ "		case when t.operacao = '+' THEN bx.id_plano_conta ELSE mc.id_conta_credito END id_conta_debito, "
					+ "		case when t.operacao = '+' THEN mc.id_conta_debito ELSE bx.id_plano_conta END id_conta_credito, "
					
					+ "		case when t.operacao = '+' THEN pc.conta_resultado ELSE mc.conta_credito END conta_debito, "
					+ "		case when t.operacao = '+' THEN mc.conta_debito ELSE pc.conta_resultado END conta_credito, "
					
					+ "		bx.data_baixa data_movimento , "
					+ "		round(bx.valor_baixa * round(mc.valor_movimento / ct.valor_itens_originais, 6), 2) valor_movimento , "
					+ "		0 manual, "
					+ "		t.id_transacao, "
					+ "     null id_transacao_recebimento, "
					+ "		bx.id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "     null hash_code, "
					+ "     0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 0 is_encargo_desconto "
					+ " 	, 0 is_encargo "
					+ " 	, 0 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 1 is_baixa "
					+ " 	, 0 is_adiantamento "
					+ " 	, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(bx.data_baixa) as ano_movimento "
					+ "		, month(bx.data_baixa) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_baixa bx "
					+ "		inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ "		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = t.id_transacao "
					+ "      left join tb_plano_conta pc on pc.id_plano_conta = bx.id_plano_conta "
					+ "	where "
					+ "		bx.status = 'ATIVO' "
					+ "     and mc.is_bruto = 1 "
					+ "     and mc.is_item_dedutor = 0 "
					+ "     and mc.is_financiamento = 0 "
					+ "		and mc.valor_movimento > 0 "
					+ "		and ct.valor_itens_originais > 0 "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Write-offs are split like payments: each active baixa over gross, non-deducting,
			// non-financing movements by share of valor_itens_originais, dated data_baixa and
			// flagged is_baixa. For '+' the write-off's plan is debited and the item's debit
			// account credited; '−' swaps the sides. The split rows carry zero encargos and
			// descontos.
			trxx.execute(queryFields + queryMovimentacaoBaixas);
			
			
			//QUERY DE ajustes de baixas
			String queryAjusteBaixas = "insert into fin_calcula_ajuste_baixa( "
					+ "		id_transacao, "
					+ "		id_transacao_baixa, "
					+ "		id_transacao_item, "
					+ "		id_movimento_contabil, "
					
					+ "		saldo_baixa,"

					+ "		saldo_encargos,"
					+ "		saldo_descontos) "
					+ "	select "
					+ "		mc.id_transacao, "
					+ "		mc.id_transacao_baixa,"
					+ "		min(mc.id_transacao_item) id_transacao_item, "
					+ "		mc.id_movimento_contabil,  "
					+ "		round(bx.valor_baixa - round(sum(mc.valor_movimento), 2) ,2) saldo_baixa, "

					+ "		round(bx.valor_encargos - round(sum(mc.valor_encargos), 2), 2) saldo_encargos,  "
					+ "		round(bx.valor_descontos - round(sum(mc.valor_descontos), 2), 2) saldo_descontos "
					+ "	from  "
					+ "		tb_movimento_contabil mc "
					+ "		inner join tb_transacao_baixa bx on bx.id_transacao_baixa = mc.id_transacao_baixa "
					+ "		inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ "	where  "
					+ "		" + where + "	"
					+ "	group by  "
					+ "		bx.id_transacao_baixa ";
			// Per write-off leftover, as for receipts. Because the split rows carry zero encargos
			// and descontos, a write-off's whole valor_encargos and valor_descontos land here. For
			// example, a baixa of 10 at ratios of 0.5 with encargos 3 gives movements of 5 and 5,
			// saldo_baixa 0 and saldo_encargos 3.
			trxx.execute(queryAjusteBaixas);
			
			queryAjusteBaixas = 
					 "	update "
					+ "		fin_calcula_ajuste_baixa t "
					+ "		inner join tb_movimento_contabil mov on mov.id_movimento_contabil = t.id_movimento_contabil "
					+ "	set "
					+ "		mov.valor_movimento = round(mov.valor_movimento + t.saldo_baixa, 2),  "
					+ "    	mov.valor_encargos = round(mov.valor_encargos + t.saldo_encargos, 2),  "
					+ "    	mov.valor_descontos = round(mov.valor_descontos + t.saldo_descontos, 2) "
					+ "	where  "
					+ "    ( "
					+ "			t.saldo_baixa <> 0  "
					+ "        	or t.saldo_encargos  <> 0  "
					+ "        	or t.saldo_descontos <> 0 "
					+ "		) "
					+ "		and " + where;			
			// Moves each leftover onto one movement of the write-off, so a write-off's encargos
			// and descontos end up on at most one of its movements.
			trxx.execute(queryAjusteBaixas);


			
			//QUERY DE MOVIMENTO DE ENCARGOS de baixas
			String queryBaixaEncargos = " select "
					+ "     case when t.operacao = '+' then mc.id_conta_credito "
					+ "				else conf.id_plano_conta_processa_dados_encargos_despesas "
					+ "				end id_conta_debito, "
					+ "		case when t.operacao = '+' then conf.id_plano_conta_processa_dados_encargos "
					+ "				else mc.id_conta_debito "
					+ "				end id_conta_credito, "
					
					+ "     case when t.operacao = '+' then mc.conta_credito "
					+ "				else pcDes.conta_resultado "
					+ "				end conta_debito, "
					+ "		case when t.operacao = '+' then pcRec.conta_resultado "
					+ "				else mc.conta_debito "
					+ "				end conta_credito, "
					
					+ "		bx.data_baixa data_movimento , "
					+ "		mc.valor_encargos valor_movimento , "
					+ "     0 manual, "
					+ "		t.id_transacao, "
					+ "     null id_transacao_recebimento, "
					+ "		bx.id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "     null hash_code, "
					+ "     0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 1 is_encargo_desconto "
					+ " 	, 1 is_encargo "
					+ " 	, 0 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 1 is_baixa "
					+ " 	, 0 is_adiantamento "
					+ " 	, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(bx.data_baixa) as ano_movimento "
					+ "		, month(bx.data_baixa) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_baixa bx "
					+ "		inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = t.id_transacao  "
					+ "										and mc.id_transacao_baixa = bx.id_transacao_baixa "
					+ "		inner join tb_config_financeiro conf on conf.id_org = t.id_org  "
					+ "     left join tb_plano_conta pcRec on pcRec.id_plano_conta = conf.id_plano_conta_processa_dados_encargos  "
					+ "     left join tb_plano_conta pcDes on pcDes.id_plano_conta = conf.id_plano_conta_processa_dados_encargos_despesas "
					+ "	where "
					+ "		mc.is_encargo_desconto = 0 "
					+ "		and mc.valor_encargos > 0 "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Charge entries for write-offs, keyed by id_transacao_baixa and dated data_baixa,
			// with the same account choice as payment charges and flagged is_baixa. Only the
			// movement that received the adjustment carries encargos, so each write-off yields at
			// most one charge entry here.
			trxx.execute(queryFields + queryBaixaEncargos);
			

			
			//QUERY DE MOVIMENTO DE DESCONTOS de baixas
			String queryBaixaDescontos = " select "
					+ " 	case when t.operacao = '+' then conf.id_plano_conta_processa_dados_descontos "
					+ "				else mc.id_conta_debito "
					+ "				end id_conta_debito, "
					+ "		case when t.operacao = '+' then mc.id_conta_credito "
					+ "				else conf.id_plano_conta_processa_dados_descontos_despesas "
					+ "		end id_conta_credito, "
					
					+ "     case when t.operacao = '+' then pcRec.conta_resultado "
					+ "				else mc.conta_debito "
					+ "				end conta_debito, "
					+ "		case when t.operacao = '+' then mc.conta_credito "
					+ "				else pcDes.conta_resultado "
					+ "				end conta_credito, "
					
					+ "		bx.data_baixa data_movimento , "
					+ "		mc.valor_descontos valor_movimento , "
					+ "     0 manual, "
					+ "		t.id_transacao, "
					+ "     null id_transacao_recebimento, "
					+ "		bx.id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "     null hash_code, "
					+ "     0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 1 is_encargo_desconto "
					+ " 	, 0 is_encargo "
					+ " 	, 1 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 1 is_baixa "
					+ " 	, 0 is_adiantamento "
					+ " 	, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(bx.data_baixa) as ano_movimento "
					+ "		, month(bx.data_baixa) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_baixa bx "
					+ "		inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = t.id_transacao  "
					+ "										and mc.id_transacao_baixa = bx.id_transacao_baixa "
					+ "		inner join tb_config_financeiro conf on conf.id_org = t.id_org  "
					+ "     left join tb_plano_conta pcRec on pcRec.id_plano_conta = conf.id_plano_conta_processa_dados_descontos  "
					+ "     left join tb_plano_conta pcDes on pcDes.id_plano_conta = conf.id_plano_conta_processa_dados_descontos_despesas "
					+ "	where "
					+ "		mc.is_encargo_desconto = 0 "
					+ "		and mc.valor_descontos > 0 "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Discount entries for write-offs with the same sides as payment discounts, read from
			// the single movement that received the write-off's descontos in the adjustment.
			trxx.execute(queryFields + queryBaixaDescontos);
			
			
			// Advance entries: for each receipt movement dated in a month before the transaction's
			// competence month, a copy with the same date and value is flagged is_adiantamento.
			// For '+' it debits the movement's credit account and credits the advance account of
			// that account's plan; for '−' it debits the advance account of the movement's debit
			// plan. For example, a receipt movement in month 3 for a competence in month 5
			// qualifies.
			String queryMovimentacaoAdiantamentos = " select "
					+ "     case when t.operacao = '+' then mc.id_conta_credito "
					+ "				else des.id_plano_conta_adiantamento "
					+ "				end id_conta_debito, "
					+ "		case when t.operacao = '+' then rec.id_plano_conta_adiantamento "
					+ "				else mc.id_conta_debito "
					+ "				end id_conta_credito, "
					
					+ "     case when t.operacao = '+' then pc.conta_resultado "
					+ "				else pc.conta_adiantamento "
					+ "				end conta_debito, "
					+ "		case when t.operacao = '+' then pc.conta_adiantamento "
					+ "				else pc.conta_resultado "
					+ "				end conta_credito, "
					
					+ " 	mc.data_movimento , "
					+ "		mc.valor_movimento , "
					+ "     0 manual, "
					+ "		t.id_transacao, "
					+ "     tr.id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "     null hash_code, "
					+ "     0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 0 is_encargo_desconto "
					+ " 	, 0 is_encargo "
					+ " 	, 0 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 0 is_baixa "
					+ " 	, 1 is_adiantamento "
					+ " 	, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(mc.data_movimento) as ano_movimento "
					+ "		, month(mc.data_movimento) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_recebimento tr "
					+ "		inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ "		inner join fin_calcula_transacao ct on ct.id_transacao = tr.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = tr.id_transacao  "
					+ "										and mc.id_transacao_recebimento = tr.id_transacao_recebimento"
					+ "		inner join tb_transacao_item ti on mc.id_transacao_item = ti.id_transacao_item "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "		left join tb_plano_conta rec on rec.id_plano_conta = mc.id_conta_credito "
					+ "		left join tb_plano_conta des on des.id_plano_conta = mc.id_conta_debito "
					+ "	where "
					+ "		mc.is_encargo_desconto = 0 "
					+ "     and last_day(mc.data_movimento) < last_day(t.data_competencia) " // movimento em mes anterior ao da competencia: pagamento antecipado
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Must run before the next statement, which reverses the rows with is_adiantamento = 1
			// inserted here.
			trxx.execute(queryFields + queryMovimentacaoAdiantamentos);
			
			
			// Reverses each receipt advance on the transaction's competence date, swapping debit
			// and credit with the same value and flagging it is_liquidacao_adiantamento. An
			// advance of 300 dated in month 3 with competence in month 5 thus gets a reversal of
			// 300 dated in month 5.
			String queryMovimentacaoLiquidacaoAdiantamentos = " select "
					+ "     mc.id_conta_credito id_conta_debito, "
					+ "     mc.id_conta_debito id_conta_credito, "
					+ "     mc.conta_credito conta_debito, "
					+ "     mc.conta_debito conta_credito, "
					+ "		t.data_competencia data_movimento, "
					+ "		mc.valor_movimento , "
					+ "		0 manual, "
					+ "		t.id_transacao, "
					+ "     tr.id_transacao_recebimento, "
					+ "		null id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "     null hash_code, "
					+ "     0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 0 is_encargo_desconto "
					+ " 	, 0 is_encargo "
					+ " 	, 0 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 0 is_baixa "
					+ " 	, 0 is_adiantamento "
					+ " 	, 1 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(t.data_competencia) as ano_movimento "
					+ "		, month(t.data_competencia) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_recebimento tr "
					+ "		inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ "		inner join fin_calcula_transacao ct on ct.id_transacao = tr.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = tr.id_transacao  "
					+ "										and mc.id_transacao_recebimento = tr.id_transacao_recebimento"
					+ "		left join tb_plano_conta rec on rec.id_plano_conta = mc.id_conta_credito "
					+ "		left join tb_plano_conta des on des.id_plano_conta = mc.id_conta_debito "
					+ "	where "
					+ "	    mc.is_adiantamento = 1 "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Reads only advances tied to a receipt, so the write-off advances inserted next are
			// not reversed by this statement.
			trxx.execute(queryFields + queryMovimentacaoLiquidacaoAdiantamentos);
			
			// The same advance rule applied to write-off movements, flagged both is_baixa and
			// is_adiantamento. Here rec and des are inner joins, so a movement whose debit or
			// credit id has no plan row gets no advance entry.
			String queryMovimentacaoAdiantamentosBaixas = " select "
					+ "     case when t.operacao = '+' then mc.id_conta_credito "
					+ "				else des.id_plano_conta_adiantamento "
					+ "				end id_conta_debito, "
					+ "		case when t.operacao = '+' then rec.id_plano_conta_adiantamento "
					+ "				else mc.id_conta_debito "
					+ "				end id_conta_credito, "
					
					+ "     case when t.operacao = '+' then pc.conta_resultado "
					+ "				else pc.conta_adiantamento "
					+ "				end conta_debito, "
					+ "		case when t.operacao = '+' then pc.conta_adiantamento "
					+ "				else pc.conta_resultado "
					+ "				end conta_credito, "
					
					+ " 	mc.data_movimento , "
					+ "		mc.valor_movimento , "
					+ "     0 manual, "
					+ "		t.id_transacao, "
					+ "     null id_transacao_recebimento, "
					+ "		bx.id_transacao_baixa id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "     null hash_code, "
					+ "     0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 0 is_encargo_desconto "
					+ " 	, 0 is_encargo "
					+ " 	, 0 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 1 is_baixa "
					+ " 	, 1 is_adiantamento "
					+ " 	, 0 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(mc.data_movimento) as ano_movimento "
					+ "		, month(mc.data_movimento) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_baixa bx "
					+ "		inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = bx.id_transacao  "
					+ "										and mc.id_transacao_baixa = bx.id_transacao_baixa"
					+ "		inner join tb_plano_conta rec on rec.id_plano_conta = mc.id_conta_credito "
					+ "		inner join tb_plano_conta des on des.id_plano_conta = mc.id_conta_debito "
					+ "		inner join tb_transacao_item ti on mc.id_transacao_item = ti.id_transacao_item "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "	where "
					+ "		mc.is_encargo_desconto = 0 "
					+ "     and last_day(mc.data_movimento) < last_day(t.data_competencia) " // movimento em mes anterior ao da competencia: pagamento antecipado
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			// Must precede the next statement, which reverses the write-off advances inserted
			// here.
			trxx.execute(queryFields + queryMovimentacaoAdiantamentosBaixas);
			
			
			// Reverses each write-off advance on the competence date with swapped accounts and the
			// same value, flagged is_baixa and is_liquidacao_adiantamento.
			String queryMovimentacaoLiquidacaoAdiantamentosBaixas = " select "
					+ "     mc.id_conta_credito id_conta_debito, "
					+ "     mc.id_conta_debito id_conta_credito, "
					+ "     mc.conta_credito conta_debito, "
					+ "     mc.conta_debito conta_credito, "
					+ "		t.data_competencia data_movimento, "
					+ "		mc.valor_movimento , "
					+ "		0 manual, "
					+ "		t.id_transacao, "
					+ "     null id_transacao_recebimento, "
					+ "		bx.id_transacao_baixa, "
					+ "		null id_convenio , "
					+ "     null hash_code, "
					+ "     0 consolidado, "
					+ "		mc.id_transacao_item, "
					+ "		mc.id_transacao_centro_custo, "
					+ "		t.id_usuario_criacao, "
					+ "		t.id_usuario_alteracao, "
					+ "		t.data_criacao, "
					+ "		t.data_alteracao "
					+ " 	, t.id_org "
					+ " 	, 0 is_bruto "
					+ " 	, 0 is_pagto "
					+ " 	, 0 is_encargo_desconto "
					+ " 	, 0 is_encargo "
					+ " 	, 0 is_desconto "
					+ " 	, 0 is_item_dedutor "
					+ " 	, 0 is_convenio "
					+ " 	, 1 is_baixa "
					+ " 	, 0 is_adiantamento "
					+ " 	, 1 is_liquidacao_adiantamento "
					+ "		, 0 is_financiamento "
					+ " 	, null id_item_dedutor "
					+ " 	, null id_item_convenio "
					
					+ "		, 0 valor_encargos "
					+ "		, 0 valor_descontos "
					+ "		, year(t.data_competencia) as ano_movimento "
					+ "		, month(t.data_competencia) as mes_movimento "
					+ "	from "
					+ "		tb_transacao_baixa bx "
					+ "		inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ "		inner join tb_movimento_contabil mc on mc.id_transacao = bx.id_transacao  "
					+ "										and mc.id_transacao_baixa = bx.id_transacao_baixa"
					+ "	where "
					+ "	    mc.is_adiantamento = 1 "
					+ "		and t.status = 'ATIVO' "
					+ " 	and " + where + having;
			trxx.execute(queryFields + queryMovimentacaoLiquidacaoAdiantamentosBaixas);
			
			// With a caller's transaction, the deletes and inserts stay pending until the caller
			// commits.
			if(closeConnection)
				trxx.commitTransaction();
			
		} catch (Exception e) {
			// A failure at any step rolls back the deletes too, so the previous entries are not
			// left removed without their replacements.
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			// Closes only a self-opened transaction; a close failure is rethrown as
			// GenericException.
			try {
				if(closeConnection)
					trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
}
