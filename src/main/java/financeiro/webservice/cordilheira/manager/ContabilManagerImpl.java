/*
 * Builds monthly accounting entries from a financial consolidation and renders them as batch text
 * files in several ledger layouts. The importar methods delete the unreconciled plan-account rows
 * of one movement type for the consolidation and org, and most of them rebuild those rows with an
 * aggregate SQL over cost-center movements. gerarMovimentosContabeis then expands each row that
 * has a conversion into debit/credit entries, and the older exports refuse to run until every row
 * is reconciled and expanded. A second path takes PesquisaMovimentoContabil lists, fills their
 * accounts through findParametrizacaoMovimentos, and hands them to the list-based exports. Most
 * exports overwrite the caller's usuario org with idOrg, and every export inserts a batch record
 * before attaching the rendered text to the returned object.
 */
package financeiro.webservice.cordilheira.manager;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransferenciaCordilheira;
import financeiro.persistencia.tables.contabil.ConfigGeralContabil;
import financeiro.persistencia.tables.contabil.ContabilParamCaixa;
import financeiro.persistencia.tables.contabil.ContabilParamPlanoConta;
import financeiro.persistencia.tables.contabil.IConfiguracaoContabil;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.webservice.cordilheira.tables.ContabilFornecedor;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilMovimento;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraMovimentoContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraMovimentoPlanoConta;
import financeiro.webservice.cordilheira.tables.LoteContabil;

import java.rmi.RemoteException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.GeneratorImpl;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Every read and write goes through the inherited insert, executeQuery and find methods of
 * ObjectManagerImpl. The only field is the line terminator below.
 */
public class ContabilManagerImpl extends ObjectManagerImpl implements ContabilManager 
{
	/**
	 * CR LF terminator placed after the records of every generated file and between each header
	 * and its body.
	 */
	protected final String QUEBRA_LINHA = "\r\n";

	public ContabilManagerImpl() throws RemoteException 
    {
	        super();
    }
	
	/**
	 * Returns one unsaved row per group of cost-center movements of idOrg in the consolidation's
	 * year and month. The inner select gives one row per movement, with the value from the valor
	 * expression. It sets antecipado to 1 when the settlement month (liquidation date, else
	 * payment date) ends before the due month: due in March and settled in February gives last_day
	 * February < last_day March, so 1. The outer select sums and rounds per groupBy, dates rows
	 * with fieldDataMov, and attaches accounting account, cash account (empty string when
	 * unmapped) and the conversion matched by org, tipoMovimento, plan account and antecipado.
	 */
	private ArrayList<CordilheiraMovimentoPlanoConta> findMovimentos(
			ConsolidacaoFinanceira consolidacao, String tipoMovimento, 
			String valor, Integer idOrg, String where, String groupBy, String fieldDataMov, Usuario usuario) throws GenericException, RemoteException
	{
		// A null or empty valor falls back to the value net of discounts, the same expression most
		// callers pass explicitly.
		if(Validate.isNullOrEmpty(valor))
			valor = " mov.valor - coalesce(mov.valor_descontos,0) ";
		// where is appended right after the month filter, so it must start with 'and';
		// fieldDataMov and groupBy refer to columns of the derived table t or of the outer joins.
		// The join to tb_gratuidades_transacao is inner, so a transaction without a row there
		// yields nothing.
		String query = ""
			+ "select "
			+ "		null id_cordilheira_movimentacao_plano_conta, "
			+ "		t.id_consolidacao_financeira, "
			+ "		t.ano, "
			+ "		t.mes, "
			+ "		mes.sigla desc_mes, "
			+ "		date("+fieldDataMov+") data_movimento, "
			+ "		round(sum(t.valor),2) valor_movimento, "
			+ "		'"+tipoMovimento+"' tipo_movimento, "
			+ "		t.id_plano_conta, "
			+ "		t.plano_conta, "
			+ "		t.codigo_plano_conta, "
			+ "		t.indice, "
			+ "		coalesce(cpc.conta_contabil, '') conta_contabil,"
			+ "		coalesce(cac.codigo_conta, '') conta_caixa, "
			+ "		t.antecipado, "
			+ "		ccpl.id_cordilheira_conversao_contabil,"
			+ "		t.id_org, "
			+ "		t.id_usuario_criacao, "
			+ "		t.id_usuario_alteracao, "
			+ "		t.data_criacao, "
			+ "		t.data_alteracao, "
			+ "		t.id_transacao, "
			+ "		group_concat(DISTINCT t.item SEPARATOR ', ') desc_transacao "
			+ "	from"
			+ "(select "
			+ "			mov.id_transacao, "
			+ "			mov.item, "
			+ "			"+valor+" valor, "
			+ "			mov.id_plano_conta, "
			+ "			mov.data_vencimento, "
			+ "			mov.id_agencia_conta, "
			+ "			case when last_day(date(coalesce(mov.data_liquidacao, mov.data_pagamento))) < last_day(mov.data_vencimento) then 1 else 0 end antecipado,"
			+ "			date(coalesce(mov.data_liquidacao, mov.data_pagamento)) data_pagamento, "
			+ "			pc.descricao plano_conta, "
			+ "			pc.codigo codigo_plano_conta, "
			+ "			pc.indice, "
			+ "			cf.id_consolidacao_financeira,    "
			+ "		cf.ano, "
			+ "			cf.mes, "
			+ "			t.id_org, "
			+ "			t.id_usuario_criacao, "
			+ "			t.id_usuario_alteracao, "
			+ "			t.data_criacao, "
			+ "			t.data_alteracao,"
			+ "			t.data_cancelamento, "
			+ "			gt.data_baixado_acordo, "
			+ "			gt.data_concessao_convenio "
			+ "		from "
			+ "			tb_movimentacao_centro_custo mov "
			+ "			inner join tb_consolidacao_transacao ct on ct.id_transacao = mov.id_transacao "
			+ "			inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira "
			+ "			inner join tb_gratuidades_transacao gt on gt.id_transacao = mov.id_transacao "
			+ "			inner join tb_transacao t on t.id_transacao = mov.id_transacao "
			+ "			inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "
			+ "		where "
			+ "			ct.id_transacao = mov.id_transacao  "
			+ "		and mov.valor <> 0 "
			+ "			and cf.ano = '"+consolidacao.getAno()+"'  "
			+ "		and cf.mes = '"+consolidacao.getMes()+"' " + where 
			+ "			and t.id_org = " + idOrg
			+"	 		group by "
			+ "			mov.id_movimentacao_centro_custo ) t "
			+ "		inner join v_mes mes on mes.nr = t.mes "
			+ "		left join tb_cordilheira_plano_conta cpc on cpc.id_plano_conta = t.id_plano_conta "
			+ "		left join tb_cordilheira_agencia_conta cac on cac.id_agencia_conta = t.id_agencia_conta "
			+ "		left join	"
			+ "	 tb_cordilheira_conversao_contabil_plano_conta ccpl on (ccpl.id_organizacao = t.id_org "
			+ "																				and ccpl.tipo_movimento = '"+tipoMovimento+"' "
			+ "																				and ccpl.id_plano_conta = t.id_plano_conta"
			+ "																				and ccpl.antecipado 	= t.antecipado )"
			+ "	group by "+groupBy;
		
		// The id column is selected as null so that gravarMovimentos inserts each returned row as
		// a new record.
		return QueryFactory.getInstance().newInstance(CordilheiraMovimentoPlanoConta.class).select(query);
	}

	/**
	 * Expense counterpart of findMovimentos: the same aggregation, but without the join on
	 * tb_gratuidades_transacao, and with the transaction's nota_fiscal and the supplier accounting
	 * code found through the payer id. Because gt is not joined here, a where or fieldDataMov that
	 * references gt cannot be used with this query.
	 */
	private ArrayList<CordilheiraMovimentoPlanoConta> findMovimentosDespesas(
			ConsolidacaoFinanceira consolidacao, String tipoMovimento, 
			String valor, Integer idOrg, String where, String groupBy, String fieldDataMov, Usuario usuario) throws GenericException, RemoteException
	{
		if(Validate.isNullOrEmpty(valor))
			valor = " mov.valor - coalesce(mov.valor_descontos,0) ";
		// In the outer query the alias cf names tb_contabil_fornecedor, which is left joined, so
		// codigo_fornecedor is null when the payer has no supplier row. The consolidation table
		// alias cf exists only inside the derived table.
		String query = ""
			+ "select "
			+ "		null id_cordilheira_movimentacao_plano_conta, "
			+ "		t.id_consolidacao_financeira, "
			+ "		t.ano, "
			+ "		t.mes, "
			+ "		mes.sigla desc_mes, "
			+ "		date("+fieldDataMov+") data_movimento, "
			+ "		round(sum(t.valor),2) valor_movimento, "
			+ "		'"+tipoMovimento+"' tipo_movimento, "
			+ "		t.id_plano_conta, "
			+ "		t.plano_conta, "
			+ "		t.codigo_plano_conta, "
			+ "		t.indice, "
			+ "		coalesce(cpc.conta_contabil, '') conta_contabil,"
			+ "		coalesce(cac.codigo_conta, '') conta_caixa, "
			+ "		t.antecipado, "
			+ "		ccpl.id_cordilheira_conversao_contabil,"
			+ "		t.id_org, "
			+ "		t.id_usuario_criacao, "
			+ "		t.id_usuario_alteracao, "
			+ "		t.data_criacao, "
			+ "		t.data_alteracao, "
			+ "		t.id_transacao, "
			+ "		group_concat(DISTINCT t.item SEPARATOR ', ') desc_transacao, "
			+ " 	t.nota_fiscal,  "
			+ " 	cf.codigo_contabil codigo_fornecedor "
			+ "	from"
			+ "(select "
			+ "			mov.id_transacao, "
			+ "			mov.item, "
			+ "			"+valor+" valor, "
			+ "			mov.id_plano_conta, "
			+ "			mov.data_vencimento, "
			+ "			mov.id_agencia_conta, "
			+ "			case when last_day(date(coalesce(mov.data_liquidacao, mov.data_pagamento))) < last_day(mov.data_vencimento) then 1 else 0 end antecipado,"
			+ "			date(coalesce(mov.data_liquidacao, mov.data_pagamento)) data_pagamento, "
			+ "			pc.descricao plano_conta, "
			+ "			pc.codigo codigo_plano_conta, "
			+ "			pc.indice, "
			+ "			cf.id_consolidacao_financeira,    "
			+ "		cf.ano, "
			+ "			cf.mes, "
			+ "			t.id_org, "
			+ "			t.id_usuario_criacao, "
			+ "			t.id_usuario_alteracao, "
			+ "			t.data_criacao, "
			+ "			t.data_alteracao,"
			+ "			t.data_cancelamento, "
			+ "			t.nota_fiscal, "
			+ "			t.id_pagador "
			+ "		from "
			+ "			tb_movimentacao_centro_custo mov "
			+ "			inner join tb_consolidacao_transacao ct on ct.id_transacao = mov.id_transacao "
			+ "			inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira "
			+ "			inner join tb_transacao t on t.id_transacao = mov.id_transacao "
			+ "			inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "
			+ "		where "
			+ "			ct.id_transacao = mov.id_transacao  "
			+ "		and mov.valor <> 0 "
			+ "			and cf.ano = '"+consolidacao.getAno()+"'  "
			+ "		and cf.mes = '"+consolidacao.getMes()+"' " + where 
			+ "			and t.id_org = " + idOrg
			+"	 		group by "
			+ "			mov.id_movimentacao_centro_custo ) t "
			+ "		inner join v_mes mes on mes.nr = t.mes "
			+ "		left join tb_cordilheira_plano_conta cpc on cpc.id_plano_conta = t.id_plano_conta "
			+ "		left join tb_cordilheira_agencia_conta cac on cac.id_agencia_conta = t.id_agencia_conta "
			+ "		left join	"
			+ "	 tb_cordilheira_conversao_contabil_plano_conta ccpl on (ccpl.id_organizacao = t.id_org "
			+ "																				and ccpl.tipo_movimento = '"+tipoMovimento+"' "
			+ "																				and ccpl.id_plano_conta = t.id_plano_conta"
			+ "																				and ccpl.antecipado 	= t.antecipado )"
			+ "		left join tb_contabil_fornecedor cf on cf.id_perfil_fornecedor = t.id_pagador "
			+ "	group by "+groupBy;
		
		return QueryFactory.getInstance().newInstance(CordilheiraMovimentoPlanoConta.class).select(query);
	}
	
	/**
	 * Rebuilds the seven revenue movement types in a fixed sequence. Each step deletes and
	 * reinserts only its own type, so no step reads another's output. An exception stops the
	 * sequence, and the later types are left untouched by this call.
	 */
	@Override
	public void importarDados(ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		importarPrevisaoReceitasMes(consolidacao, idOrg, config, usuario);
		importarRecebimentosMes(consolidacao, idOrg, config, usuario);
		importarRecebimentosAtraso(consolidacao, idOrg, config, usuario);
		importarRecebimentosAntecipados(consolidacao, idOrg, config, usuario);
		importarAbatimentoConvenios(consolidacao, idOrg, config, usuario);
		importarCancelamentos(consolidacao, idOrg, config, usuario);
		importarBaixasAcordo(consolidacao, idOrg, config, usuario);
	}
	
	/**
	 * The same for the five expense types. The expense abatement and agreement write-off types are
	 * not part of this sequence.
	 */
	@Override
	public void importarDadosDespesas(ConsolidacaoFinanceira consolidacao,
			Integer idOrg, IConfiguracaoContabil config, Usuario usuario)
			throws GenericException, RemoteException 
	{
		importarPrevisaoDespesasMes(consolidacao, idOrg, config, usuario);
		importarDespesasMes(consolidacao, idOrg, config, usuario);
		importarDespesasAtraso(consolidacao, idOrg, config, usuario);
		importarDespesasAntecipados(consolidacao, idOrg, config, usuario);
		importarDespesasCancelamentos(consolidacao, idOrg, config, usuario);
	}

	/**
	 * Revenue forecast: every '+' movement due in the consolidation month at gross value
	 * mov.valor, with no status or payment filter. Negative agreement items, deduction items and
	 * charge/discount items are excluded. The movement date is the first day of the due month.
	 */
	public void importarPrevisaoReceitasMes(ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		// Clears this type's unreconciled rows first so a rerun replaces them; rows with
		// conciliado 1 are kept.
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.RECEITA_PREVISTA_MES, idOrg, null, true, usuario);
		String where = ""
			+ "			and not(mov.id_convenio is not null and mov.valor < 0) "
			+ "			and coalesce(mov.is_item_dedutor, 0) = 0 "
			+ "			and coalesce(mov.is_encargo_desconto, 0) = 0 "
			+ "			and t.operacao = '+' "
			+ "			and year(mov.data_vencimento) = cf.ano "
			+ "			and month(mov.data_vencimento) = cf.mes ";
		// Default grouping gives one row per plan account and antecipado flag. With agruparPor
		// TRANSACAO it gives one row per transaction and flag instead.
		String groupBy = "		t.id_plano_conta, t.antecipado ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()))
			groupBy = "		t.id_transacao, t.antecipado ";
		// The date expression joins the year, the unpadded month and '01'; for month 3 it gives
		// year-3-01, the first day of that month once passed through date().
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.RECEITA_PREVISTA_MES, " mov.valor ", idOrg, where, groupBy, "date(concat(year(t.data_vencimento),'-',month(t.data_vencimento),'-','01'))", usuario);
		gravarMovimentos(movs, idOrg, config, usuario);
	}

	/**
	 * Expense forecast: the same filters with t.operacao '-', grouping chosen by
	 * agruparDespesasPor, and rows from findMovimentosDespesas, so they also carry nota fiscal and
	 * supplier code.
	 */
	public void importarPrevisaoDespesasMes(
			ConsolidacaoFinanceira consolidacao, Integer idOrg,
			IConfiguracaoContabil config, Usuario usuario)
			throws GenericException, RemoteException 
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.DESPESA_PREVISTA_MES, idOrg, null, true, usuario);
		String where = ""
				+ "			and not(mov.id_convenio is not null and mov.valor < 0) "
				+ "			and coalesce(mov.is_item_dedutor, 0) = 0 "
				+ "			and coalesce(mov.is_encargo_desconto, 0) = 0 "
				+ "			and t.operacao = '-' "
				+ "			and year(mov.data_vencimento) = cf.ano "
				+ "			and month(mov.data_vencimento) = cf.mes ";
		String groupBy = "		t.id_plano_conta, t.antecipado ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparDespesasPor()))
		{
			groupBy = "		t.id_transacao, t.antecipado ";
		}
		
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentosDespesas(consolidacao, CordilheiraMovimentoPlanoConta.DESPESA_PREVISTA_MES, " mov.valor ", idOrg, where, groupBy, "date(concat(year(t.data_vencimento),'-',month(t.data_vencimento),'-','01'))", usuario);
		gravarMovimentosDespesas(movs, idOrg, config, usuario);
	}

	/**
	 * Inserts the rows found by an import as new, unreconciled rows of idOrg. usuario's org is
	 * overwritten with idOrg, and the caller sees that change. A failed insert is printed and
	 * stops the import with a GenericException.
	 */
	private void gravarMovimentos(ArrayList<CordilheiraMovimentoPlanoConta> movs, Integer idOrg , IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		usuario.setId_org(idOrg);
		for (CordilheiraMovimentoPlanoConta mov : movs) 
		{
			// Stamps audit data from usuario, whose org was just set to idOrg.
			mov.setDadosBasicos(usuario, true);
			// Every imported row starts unreconciled, which is what deleteMovimentos with
			// naoConciliados true removes on the next import.
			mov.setConciliado(0);
			// Grouped by plan account, a row spans several transactions, so its id_transacao
			// belongs to just one member of the group. It is zeroed, and the concatenated
			// description is dropped.
			if (IConfiguracaoContabil.PLANO_CONTA.equals(config.getAgruparPor()))
			{
				mov.setIdTransacao(0);
				mov.setDescTransacao(null);
			}
			try {
				insert(mov, usuario);
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e.getMessage());
			}
		}
	}

	/**
	 * Expense twin of gravarMovimentos, with the same steps, but the clearing of transaction
	 * fields follows agruparDespesasPor. It also overwrites usuario's org with idOrg and wraps
	 * insert failures in GenericException.
	 */
	private void gravarMovimentosDespesas(
			ArrayList<CordilheiraMovimentoPlanoConta> movs, Integer idOrg, 
			IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException 
	{
		usuario.setId_org(idOrg);
		for (CordilheiraMovimentoPlanoConta mov : movs) 
		{
			mov.setDadosBasicos(usuario, true);
			mov.setConciliado(0);
			if (IConfiguracaoContabil.PLANO_CONTA.equals(config.getAgruparDespesasPor()))
			{
				mov.setIdTransacao(0);
				mov.setDescTransacao(null);
			}
			try {
				insert(mov, usuario);
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e.getMessage());
			}
		}
	}

	/**
	 * Revenue received in the month it fell due: the due date and the settlement date
	 * (liquidation, else payment) both lie in the consolidation month, the transaction is ATIVO
	 * and the movement is PAGO. The value is net of discounts, and the date is the payment date.
	 */
	public void importarRecebimentosMes(ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.RECEBIMENTOS_MES, idOrg, null, true, usuario);
		String where = ""
			+ "			and t.operacao = '+' "
			+ "			and t.status = 'ATIVO' "
			+ "			and mov.situacao = 'PAGO'  "
			+ "		and mov.valor <> 0 "
			+ "			and year(mov.data_vencimento) = cf.ano "
			+ "			and month(mov.data_vencimento) = cf.mes "
			+ "			and year(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.ano "
			+ "			and month(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.mes ";
		// Grouping also by payment date and cash account code gives one row per account, day and
		// bank account, so each row has a single date and cash account for the later debit/credit
		// expansion.
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()))
			groupBy = "	 t.id_transacao, t.data_pagamento, cac.codigo_conta";
		String fieldDataMov = "date(t.data_pagamento)";
		// Passes the net value explicitly. fieldDataMov is the derived table's payment date,
		// already reduced to a date in the inner select.
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.RECEBIMENTOS_MES, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentos(movs, idOrg, config, usuario);
	}

	/**
	 * Expense counterpart of importarRecebimentosMes, with operacao '-', agruparDespesasPor and
	 * the expense query.
	 */
	public void importarDespesasMes(ConsolidacaoFinanceira consolidacao,
			Integer idOrg, IConfiguracaoContabil config, Usuario usuario)
			throws GenericException, RemoteException 
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_MES, idOrg, null, true, usuario);
		String where = ""
			+ "			and t.operacao = '-' "
			+ "			and t.status = 'ATIVO' "
			+ "			and mov.situacao = 'PAGO'  "
			+ "		and mov.valor <> 0 "
			+ "			and year(mov.data_vencimento) = cf.ano "
			+ "			and month(mov.data_vencimento) = cf.mes "
			+ "			and year(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.ano "
			+ "			and month(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.mes ";
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparDespesasPor()))
			groupBy = " t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		String fieldDataMov = "date(t.data_pagamento)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentosDespesas(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_MES, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentosDespesas(movs, idOrg, config, usuario);
	}

	/**
	 * Late receipts: settled in the consolidation month, but in a later month than the due date.
	 * For example, due in January and settled in March: last_day of March is after last_day of
	 * January, so the movement is taken. The due month itself is not restricted.
	 */
	public void importarRecebimentosAtraso(ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.RECEBIMENTOS_ATRASO, idOrg, null, true, usuario);
		String where = ""
			+ "			and t.operacao = '+' "
			+ "			and t.status = 'ATIVO' "
			+ "			and mov.situacao = 'PAGO'  "
			+ "		and mov.valor <> 0 "
			+ "			and last_day(coalesce(mov.data_liquidacao, mov.data_pagamento)) > last_day(mov.data_vencimento) "
			+ "			and year(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.ano "
			+ "			and month(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.mes ";
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()))
			groupBy = "	 t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		String fieldDataMov = "date(t.data_pagamento)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.RECEBIMENTOS_ATRASO, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentos(movs, idOrg, config, usuario);
	}
	
	/**
	 * Expense late payments, following the same rules as importarRecebimentosAtraso with operacao
	 * '-' and agruparDespesasPor.
	 */
	public void importarDespesasAtraso(ConsolidacaoFinanceira consolidacao,
			Integer idOrg, IConfiguracaoContabil config, Usuario usuario)
			throws GenericException, RemoteException 
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_ATRASO, idOrg, null, true, usuario);
		String where = ""
				+ "			and t.operacao = '-' "
				+ "			and t.status = 'ATIVO' "
				+ "			and mov.situacao = 'PAGO'  "
				+ "		and mov.valor <> 0 "
				+ "			and last_day(coalesce(mov.data_liquidacao, mov.data_pagamento)) > last_day(mov.data_vencimento) "
				+ "			and year(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.ano "
				+ "			and month(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.mes ";
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparDespesasPor()))
			groupBy = " t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		String fieldDataMov = "date(t.data_pagamento)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentosDespesas(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_ATRASO, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentosDespesas(movs, idOrg, config, usuario);
	}

	/**
	 * Early receipts: settled in the consolidation month, in a month before the due month. This is
	 * the same condition that sets antecipado to 1, so these rows match conversions configured for
	 * antecipado 1.
	 */
	public void importarRecebimentosAntecipados(ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.RECEBIMENTOS_ANTECIPADO, idOrg, null, true, usuario);
		String where = ""
				+ "			and t.operacao = '+' "
				+ "			and t.status = 'ATIVO' "
				+ "			and mov.situacao = 'PAGO'  "
				+ "		and mov.valor <> 0 "
				+ "			and last_day(coalesce(mov.data_liquidacao, mov.data_pagamento)) < last_day(mov.data_vencimento) "
				+ "			and year(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.ano "
				+ "			and month(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.mes ";
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()))
			groupBy = "	 t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		String fieldDataMov = "date(t.data_pagamento)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.RECEBIMENTOS_ANTECIPADO, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentos(movs, idOrg, config, usuario);
	}

	/**
	 * Expense early payments, mirroring importarRecebimentosAntecipados for operacao '-'.
	 */
	public void importarDespesasAntecipados(ConsolidacaoFinanceira consolidacao,
			Integer idOrg, IConfiguracaoContabil config, Usuario usuario)
			throws GenericException, RemoteException 
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_ANTECIPADO, idOrg, null, true, usuario);
		String where = ""
				+ "			and t.operacao = '-' "
				+ "			and t.status = 'ATIVO' "
				+ "			and mov.situacao = 'PAGO'  "
				+ "		and mov.valor <> 0 "
				+ "			and last_day(coalesce(mov.data_liquidacao, mov.data_pagamento)) < last_day(mov.data_vencimento) "
				+ "			and year(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.ano "
				+ "			and month(coalesce(mov.data_liquidacao, mov.data_pagamento)) = cf.mes ";
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparDespesasPor()))
			groupBy = " t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		String fieldDataMov = "date(t.data_pagamento)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentosDespesas(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_ANTECIPADO, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentosDespesas(movs, idOrg, config, usuario);

	}
	
	/**
	 * Agreement abatements: negative movements linked to a convenio on '+' transactions. They are
	 * taken in the month of gt.data_concessao_convenio and dated on that concession date.
	 */
	public void importarAbatimentoConvenios(ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.ABATIMENTO_CONVENIO, idOrg, null, true, usuario);
		String where = ""
			+ "			and t.operacao = '+' "
			+ "			and t.status = 'ATIVO' "
			+ "			and mov.id_convenio is not null  "
			+ "		and mov.valor < 0 "
			+ "			and year(gt.data_concessao_convenio) = cf.ano "
			+ "			and month(gt.data_concessao_convenio) = cf.mes ";
		
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()))
			groupBy = "	 t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		// The entry date is the concession date, while grouping still splits rows by payment date
		// and cash account.
		String fieldDataMov = "date(t.data_concessao_convenio)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.ABATIMENTO_CONVENIO, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		// The query sums negative values, so each row is sign-flipped with two-decimal rounding
		// before insert, e.g. -150.00 becomes 150.00.
		for (CordilheiraMovimentoPlanoConta mpc : movs) 
		{
			mpc.setValorMovimento(FinanceiroUtil.multiplica(mpc.getValorMovimento(), -1D, 2));
		}
		gravarMovimentos(movs, idOrg, config, usuario);
	}

	public void importarDespesasAbatimentoConvenios(
			ConsolidacaoFinanceira consolidacao, Integer idOrg, Usuario usuario)
			throws GenericException, RemoteException 
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_ABATIMENTO_CONVENIO, idOrg, null, true, usuario);
	}

	/**
	 * Revenue cancellations: principal '+' movements (not negative agreement, deduction or
	 * charge/discount items) of transactions whose gt.data_cancelamento falls in the consolidation
	 * month. There is no status or payment filter, so paid and unpaid items are both included.
	 */
	public void importarCancelamentos(ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.CANCELAMENTO, idOrg, null, true, usuario);
		String where = ""
			+ "			and t.operacao = '+' "
			+ "			and not(mov.id_convenio is not null and mov.valor < 0) "
			+ "			and coalesce(mov.is_item_dedutor, 0) = 0 "
			+ "			and coalesce(mov.is_encargo_desconto, 0) = 0  "
		+ "		and mov.valor <> 0 "
			+ "			and year(gt.data_cancelamento) = cf.ano "
			+ "			and month(gt.data_cancelamento) = cf.mes ";
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()))
			groupBy = "	 t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		// The entry date comes from the derived table's t.data_cancelamento, which is selected
		// from the transaction table.
		String fieldDataMov = "date(t.data_cancelamento)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.CANCELAMENTO, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentos(movs, idOrg, config, usuario);
	}

	/**
	 * Expense cancellations: the same item filters with operacao '-'. The month test reads the
	 * transaction's own data_cancelamento, since the expense query has no gt join.
	 */
	public void importarDespesasCancelamentos(
			ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config,
			Usuario usuario) throws GenericException, RemoteException 
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_CANCELAMENTO, idOrg, null, true, usuario);
		String where = ""
				+ "			and t.operacao = '-' "
				+ "			and not(mov.id_convenio is not null and mov.valor < 0) "
				+ "			and coalesce(mov.is_item_dedutor, 0) = 0 "
				+ "			and coalesce(mov.is_encargo_desconto, 0) = 0  "
				+ "		and mov.valor <> 0 "
				+ "			and year(t.data_cancelamento) = cf.ano "
				+ "			and month(t.data_cancelamento) = cf.mes ";
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparDespesasPor()))
			groupBy = " t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		String fieldDataMov = "date(t.data_cancelamento)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentosDespesas(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_CANCELAMENTO, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentosDespesas(movs, idOrg, config, usuario);
	}

	/**
	 * Agreement write-offs: principal '+' items of transactions whose gt.data_baixado_acordo falls
	 * in the consolidation month, dated on that write-off date.
	 */
	public void importarBaixasAcordo(ConsolidacaoFinanceira consolidacao, Integer idOrg, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.BAIXA_ACORDO, idOrg, null, true, usuario);
		String where = ""
			+ "			and t.operacao = '+' "
			+ "			and not(mov.id_convenio is not null and mov.valor < 0) "
			+ "			and coalesce(mov.is_item_dedutor, 0) = 0 "
			+ "			and coalesce(mov.is_encargo_desconto, 0) = 0  "
			+ "		and mov.valor <> 0 "
			+ "			and year(gt.data_baixado_acordo) = cf.ano "
			+ "			and month(gt.data_baixado_acordo) = cf.mes ";
		
		String groupBy = " t.id_plano_conta, t.data_pagamento, cac.codigo_conta ";
		if (IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()))
			groupBy = "	 t.id_transacao, t.data_pagamento, cac.codigo_conta ";
		String fieldDataMov = "date(t.data_baixado_acordo)";
		ArrayList<CordilheiraMovimentoPlanoConta> movs = findMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.BAIXA_ACORDO, " mov.valor - coalesce(mov.valor_descontos,0) ", idOrg, where, groupBy, fieldDataMov, usuario);
		gravarMovimentos(movs, idOrg, config, usuario);
	}

	public void importarDespesasBaixasAcordo(
			ConsolidacaoFinanceira consolidacao, Integer idOrg, Usuario usuario)
			throws GenericException, RemoteException 
	{
		deleteMovimentos(consolidacao, CordilheiraMovimentoPlanoConta.DESPESAS_BAIXA_ACORDO, idOrg, null, true, usuario);
	}

	/**
	 * Deletes the plan-account rows of one type for the consolidation and org, after first
	 * deleting their accounting entries with the same filters. idMovimentoPlanoConta narrows both
	 * deletes to one row. naoConciliados true spares rows whose conciliado is 1; a null conciliado
	 * counts as 0, and those rows are deleted.
	 */
	@Override
	public void deleteMovimentos(ConsolidacaoFinanceira consolidacao, String tipoMovimento,
			Integer idOrg, Integer idMovimentoPlanoConta, boolean naoConciliados, Usuario usuario) throws GenericException, RemoteException
	{
		String whereMovPlanoConta = "";
		if(idMovimentoPlanoConta != null)
			whereMovPlanoConta = " and mpc.id_cordilheira_movimento_plano_conta = "+idMovimentoPlanoConta+" ";
		String whereNaoConciliado = "";
		if(naoConciliados)
			whereNaoConciliado = " and coalesce(mpc.conciliado, 0) <> 1 ";
		// Runs before the parent delete because the entry delete finds its rows through a join to
		// the plan-account rows. Once those rows are gone, the entries could no longer be matched
		// and would remain.
		deleteMovimentosContabeis(consolidacao, tipoMovimento, idOrg, idMovimentoPlanoConta, naoConciliados, usuario);
		// tipoMovimento goes in as a quoted literal through escapeSqlLiteral; the numeric ids are
		// concatenated as they are.
		String queryDelete = ""
				+"delete "
				+"		mpc "
				+"	from "
				+"		tb_cordilheira_movimento_plano_conta mpc "
				+"	where "
				+"		mpc.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() 
				+" 		and mpc.tipo_movimento = '"+escapeSqlLiteral(tipoMovimento)+"' "
				+"		and mpc.id_org = " + idOrg + " "
				+ whereMovPlanoConta 
				+ whereNaoConciliado;
		executeQuery( queryDelete, usuario );	
	}

	/**
	 * Deletes accounting entries whose parent plan-account row matches the consolidation, type,
	 * org and optional row id. When naoConciliados is true, entries of reconciled rows are spared.
	 */
	private void deleteMovimentosContabeis(ConsolidacaoFinanceira consolidacao, String tipoMovimento,
			Integer idOrg, Integer idMovimentoPlanoConta, boolean naoConciliados, Usuario usuario) throws GenericException, RemoteException 
	{
		String whereMovPlanoConta = "";
		if(idMovimentoPlanoConta != null)
			whereMovPlanoConta = " and mpc.id_cordilheira_movimento_plano_conta = "+idMovimentoPlanoConta+" ";
		String whereNaoConciliado = "";
		if(naoConciliados)
			whereNaoConciliado = " and coalesce(mpc.conciliado, 0) <> 1 ";
		String queryDelete = ""
				+"delete "
				+"		mc "
				+"	from "
				+"		tb_cordilheira_movimento_contabil mc "
				+"		inner join tb_cordilheira_movimento_plano_conta mpc on mpc.id_cordilheira_movimento_plano_conta =  mc.id_cordilheira_movimento_plano_conta "
				+"	where "
				+"		mpc.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() 
				+" 		and mpc.tipo_movimento = '"+escapeSqlLiteral(tipoMovimento)+"' "
				+"		and mpc.id_org = " + idOrg + " "
				+ whereMovPlanoConta 
				+ whereNaoConciliado;
		executeQuery( queryDelete, usuario );	
	}
	
	/**
	 * Regenerates accounting entries for every plan-account row of the consolidation and org, of
	 * any type and reconciliation state. Rows without a conversion are skipped and keep their
	 * existing entries. For every other row, its old entries are deleted and one entry is inserted
	 * per movement of its conversion, copying the row's date and value and resolving debit and
	 * credit accounts. The first account that cannot be resolved throws GenericException and stops
	 * the loop.
	 */
	@Override
	public void gerarMovimentosContabeis(ConsolidacaoFinanceira consolidacao, Integer idOrg, Usuario usuario) throws GenericException, RemoteException 
	{
		CordilheiraMovimentoPlanoConta mpc = new CordilheiraMovimentoPlanoConta();
		mpc.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
		mpc.setId_org(idOrg);
		ArrayList<CordilheiraMovimentoPlanoConta> movsPlan = findByOthersFields(mpc, usuario);
		for (CordilheiraMovimentoPlanoConta movPlan : movsPlan) 
		{
			if(movPlan.getIdCordilheiraConversaoContabil() == null)
				continue;
			// naoConciliados is false, so this row's entries are removed even when the row is
			// reconciled, and repeated calls do not duplicate entries.
			deleteMovimentosContabeis(consolidacao, movPlan.getTipoMovimento(), movPlan.getId_org(), movPlan.getIdCordilheiraMovimentoPlanoConta(), false, usuario);
			CordilheiraConversaoContabilMovimento ccmov = new CordilheiraConversaoContabilMovimento();
			ccmov.setIdCordilheiraConversaoContabil(movPlan.getIdCordilheiraConversaoContabil());
			ArrayList<CordilheiraConversaoContabilMovimento> movsConversao = this.findByOthersFields(ccmov, usuario);
			for (CordilheiraConversaoContabilMovimento movConv : movsConversao) 
			{
				CordilheiraMovimentoContabil movContabil = new CordilheiraMovimentoContabil();
				movContabil.setIdCordilheiraMovimentoPlanoConta(movPlan.getIdCordilheiraMovimentoPlanoConta());
				movContabil.setIdCordilheiraConversaoContabil(movPlan.getIdCordilheiraConversaoContabil());
				movContabil.setIdCordilheiraConversaoContabilMovimento(movConv.getIdCordilheiraConversaoContabilMovimento());
				movContabil.setOrdem(movConv.getOrdem());
				movContabil.setDataMovimento(movPlan.getDataMovimento());
				movContabil.setValorMovimento(movPlan.getValorMovimento());
				// A conversion movement stores either a literal account or one of two
				// placeholders. CONTACONTABIL takes the row's accounting account, and CAIXABANCO
				// takes its cash account. A placeholder whose account is empty on the row throws,
				// naming the plan account.
				movContabil.setContaDebito(movConv.getContaDebito());
				if(CordilheiraConversaoContabilMovimento.CONTACONTABIL.equals(movContabil.getContaDebito()))
				{
					movContabil.setContaDebito(movPlan.getContaContabil());
					if(Validate.isNullOrEmpty(movPlan.getContaContabil()))
						throw new GenericException("Conta contábil não configurada para o plano de conta: " + movPlan.getPlanoConta());
				}
				else if(CordilheiraConversaoContabilMovimento.CAIXABANCO.equals(movContabil.getContaDebito()))
				{
					movContabil.setContaDebito(movPlan.getContaCaixa());
					if(Validate.isNullOrEmpty(movPlan.getContaCaixa()))
						throw new GenericException("Conta Caixa não configurada para o plano de conta: " + movPlan.getPlanoConta());
				}
				// Catches a literal debit account that is empty in the conversion itself.
				if(Validate.isNullOrEmpty(movContabil.getContaDebito()))
					throw new GenericException("Conta de Débito não configurada para na conversão contabil: "+movPlan.getCodigoConversao());
				// The credit side is resolved the same way as the debit side, with the same
				// placeholders and checks.
				movContabil.setContaCredito(movConv.getContaCredito());
				if(CordilheiraConversaoContabilMovimento.CONTACONTABIL.equals(movContabil.getContaCredito()))
				{
					movContabil.setContaCredito(movPlan.getContaContabil());
					if(Validate.isNullOrEmpty(movPlan.getContaContabil()))
						throw new GenericException("Conta contábil não configurada para o plano de conta: " + movPlan.getPlanoConta());
				}
				else if(CordilheiraConversaoContabilMovimento.CAIXABANCO.equals(movContabil.getContaCredito()))
				{
					movContabil.setContaCredito(movPlan.getContaCaixa());
					if(Validate.isNullOrEmpty(movPlan.getContaCaixa()))
						throw new GenericException("Conta Caixa não configurada para o plano de conta: " + movPlan.getPlanoConta());
				}
				if(Validate.isNullOrEmpty(movContabil.getContaCredito()))
					throw new GenericException("Conta de Crédito não configurada para na conversão contabil: "+movPlan.getCodigoConversao());
				movContabil.setDadosBasicos(usuario, true);
				movContabil.setId_org(movPlan.getId_org());
				this.insert(movContabil, null);
			}
		}
	}
	
	/**
	 * Builds the fixed-width C/L/H batch file from generated accounting entries. tipo 'DESPESAS'
	 * selects the expense types, and any other non-empty value selects the revenue types. The
	 * export refuses to run while a row of those types is unreconciled, or while any row of the
	 * consolidation lacks an entry for one of its conversion movements. It then writes a header
	 * plus an L and an H record per entry.
	 */
	@Override
	@Deprecated
	public CordilheiraLoteContabil exportarArquivo(ConsolidacaoFinanceira cf, Integer idOrg, String tipo, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException
	{
		if(Validate.isNullOrEmpty(tipo))
			throw new GenericException("Tipo não especificado");
		String tiposMovimento = "  ('RECEITA_PREVISTA_MES','RECEBIMENTOS_MES','RECEBIMENTOS_ATRASO','RECEBIMENTOS_ANTECIPADO','ABATIMENTO_CONVENIO','CANCELAMENTO','','BAIXA_ACORDO') ";
		if("DESPESAS".equals(tipo))
			tiposMovimento = " ('DESPESA_PREVISTA_MES','DESPESAS_MES','DESPESAS_ATRASO','DESPESAS_ANTECIPADO','DESPESAS_ABATIMENTO_CONVENIO','DESPESAS_CANCELAMENTO','','DESPESAS_BAIXA_ACORDO') ";
		CordilheiraMovimentoPlanoConta movPlan = new CordilheiraMovimentoPlanoConta();
		movPlan.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		movPlan.setId_org(idOrg);
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		usuario.setId_org(idOrg);
		// Any unreconciled row of the selected types aborts the export; a null conciliado counts
		// as unreconciled.
		ArrayList<CordilheiraMovimentoPlanoConta> plans = findByOthersFields(movPlan, usuario, " coalesce(mcc.conciliado, 0) = 0 and mcc.tipo_movimento in "+tiposMovimento, "", 1);
		if(!plans.isEmpty())
			throw new GenericException("Para exportar o arquivo todos os movimentos devem ser conciliados");
		// Matches rows for which some movement of their conversion has no accounting entry, which
		// is the state before gerarMovimentosContabeis has run for them. This check is not limited
		// to the selected types.
		String whereMovs = ""
			+"exists(select "
			+"		mpc.id_cordilheira_movimento_plano_conta "
			+"	from "
			+"		tb_cordilheira_movimento_plano_conta mpc "
			+"		inner join tb_cordilheira_conversao_contabil_movimento ccm on ccm.id_cordilheira_conversao_contabil = mpc.id_cordilheira_conversao_contabil "
			+"		left join tb_cordilheira_movimento_contabil mov on "
			+"						mov.id_cordilheira_movimento_plano_conta = mpc.id_cordilheira_movimento_plano_conta "
			+"						and mov.id_cordilheira_conversao_contabil_movimento = ccm.id_cordilheira_conversao_contabil_movimento "
			+"	where "
			+"		mpc.id_consolidacao_financeira = "+cf.getIdConsolidacaoFinanceira()+" "
			+"		and mpc.id_org = "+idOrg+" "
			+"		and mov.id_cordilheira_movimento_contabil is null "
			+"		and mpc.id_cordilheira_movimento_plano_conta = mcc.id_cordilheira_movimento_plano_conta) ";
		plans = findByOthersFields(movPlan, usuario, whereMovs, "", 1);
		if(!plans.isEmpty())
			throw new GenericException("Para exportar o arquivo devem ser gerados todos os movimentos contábeis");
		CordilheiraMovimentoContabil mov = new CordilheiraMovimentoContabil();
		mov.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		mov.setId_org(idOrg);
		// Entries are filtered by consolidation and org, with the type list applied through the
		// parent row alias mpc.
		ArrayList<CordilheiraMovimentoContabil> movs = findByOthersFields(mov, usuario, " 1=1 and mpc.tipo_movimento in "+tiposMovimento, null, null);
		// count starts at 1 because the header uses sequence 00001. The first entry gets 00002,
		// and its L and H records share that number.
		int count = 1 ;
		// Running sum of entry values, rounded to two decimals, written in the header.
		Double totalDoLote = 0D;
		String arquivo = "";
		String linha = "";
		for (CordilheiraMovimentoContabil movi : movs) 
		{
			totalDoLote = FinanceiroUtil.soma(totalDoLote, movi.getValorMovimento(), 2);
			linha = "";
			// L record: 'L', date ddMMyyyy, debit and credit accounts zero-padded to 6, three
			// zeros, 25 spaces, the amount in cents over 15 digits, three zeros, 28 spaces and the
			// 5-digit sequence. For example, debit '123' becomes '000123'.
			linha += "L";
			linha += "" + convertDate(movi.getDataMovimento());
			linha += StringUtil.lpad(movi.getContaDebito().trim(), 6, '0');
			linha += StringUtil.lpad(movi.getContaCredito().trim(), 6, '0');
			linha += StringUtil.lpad("", 3, '0');
			linha += StringUtil.rpad("", 25, ' ');
			linha += convertMonetario(movi.getValorMovimento(), 15);
			linha += StringUtil.lpad("", 3, '0');
			linha += StringUtil.rpad("", 14, ' ');
			linha += StringUtil.rpad("", 14, ' ');
			count ++;
			linha += StringUtil.lpad(String.valueOf(count), 5, '0');
			// After the sequence, a '|' and a 90-column text with the plan name and raw value are
			// appended to the L record.
			linha += "|";
			linha += StringUtil.rpad(movi.getPlanoConta()+" "+movi.getValorMovimento(), 90, ' ');
			System.out.println(linha);
			
			// Description for the H record: the plan name, replaced by the transaction description
			// when revenues are grouped by transaction. Text longer than 50 characters is cut to
			// its first 49.
			String descricao = "";
			if(movi.getPlanoConta() != null)
				descricao = movi.getPlanoConta().length() > 50 ? movi.getPlanoConta().substring(0, 49) : movi.getPlanoConta();
			if(IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()) && movi.getDescTransacao() != null)
				descricao = movi.getDescTransacao().length() > 50 ? movi.getDescTransacao().substring(0, 49) : movi.getDescTransacao();
			arquivo += linha+QUEBRA_LINHA;
			// H record: 'H', the description padded to 50, 44 spaces, and the same sequence as the
			// preceding L record.
			linha = "H";
			linha += StringUtil.rpad(descricao, 50, ' ');
			linha += StringUtil.rpad("", 44, ' ');
			linha += StringUtil.lpad(String.valueOf(count), 5, '0');
			arquivo += linha+QUEBRA_LINHA;
		}
		// The batch date is the last day of the consolidation month: built from day 1 of mes/ano,
		// then moved to the month's end.
		Date dataLote = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLote = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLote));
		// descLote is 'LT', the year, the two-digit month, 'ORG', the org id, and D or R. For
		// revenues with month 5 and org 12 this gives LT<year>05ORG12R. identLote drops the LT and
		// ORG markers.
		String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg+("DESPESAS".equals(tipo) ? "D" : "R");
		String identLote = cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+idOrg+ ("DESPESAS".equals(tipo) ? "D" : "R");
		String header = "";
		// Header: 'C', 'M', batch date, lot total in 15-digit cents, descLote padded to 20, 'OUT',
		// identLote padded to 10, 'N', the org CNPJ with formatting removed and left-padded with
		// zeros to 14, 22 spaces and sequence 00001.
		header += "C";
		header += "M";
		header += convertDate(dataLote);
		header += convertMonetario(totalDoLote, 15);
		header += StringUtil.rpad(descLote, 20, ' ');
		header += StringUtil.rpad("OUT", 3, ' ');
		header += StringUtil.rpad(identLote, 10, ' ');
		header += "N";
		header += StringUtil.lpad(StringUtil.retiraFormatacao(org.getCnpj()), 14, '0');
		header += StringUtil.rpad("", 22, ' ');
		count ++;
		header += StringUtil.lpad("1", 5, '0');
		System.out.println(header);
		header += QUEBRA_LINHA;
		// The header is prepended after the loop because it needs the final total.
		arquivo = header+arquivo;
		CordilheiraLoteContabil lote = new CordilheiraLoteContabil();
		lote.setDataLote(dataLote);
		// The batch row is inserted while its content is still empty, with a sequence from the
		// gen_sequencia_lote_contabil generator. The file text is set only on the returned object,
		// after insert.
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(new GeneratorImpl().getGen("gen_sequencia_lote_contabil"));
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(arquivo);
		return lote;
	}
	
	/**
	 * Renders a date as ddMMyyyy, the date form used by the fixed-width layouts.
	 */
	public String convertDate(Date data)
	{
		return DateUtil.getDataFormat(data, "ddMMyyyy");
	}
	
	/**
	 * Multiplies by 100 with FinanceiroUtil at scale 2, casts to int and left-pads with zeros to
	 * tam: 1234.5 gives 123450, then '000000000123450' for tam 15. The int cast caps results at
	 * Integer.MAX_VALUE, so amounts above 21474836.47 do not fit.
	 */
	public String convertMonetario(Double valor, int tam)
	{
		int val = (int) FinanceiroUtil.multiplica(valor, 100D, 2);
		return StringUtil.lpad(String.valueOf(val), tam, '0');
	}

	/**
	 * Builds a semicolon-delimited batch file from generated accounting entries, after the same
	 * reconciliation and completeness checks as exportarArquivo. Entries are sorted by date. A '2'
	 * record opens each run of equal dates and is followed by one '3' record per entry. A '1'
	 * record built from config's establishment and company data heads the file.
	 */
	@Override
	public CordilheiraLoteContabil exportarArquivoPriori(ConsolidacaoFinanceira cf,
			Integer idOrg, String tipo, Usuario usuario, PrioriRumoConfiguracao config) throws GenericException, RemoteException 
	{

			if(Validate.isNullOrEmpty(tipo))
				throw new GenericException("Tipo não especificado");
			String tiposMovimento = "  ('RECEITA_PREVISTA_MES','RECEBIMENTOS_MES','RECEBIMENTOS_ATRASO','RECEBIMENTOS_ANTECIPADO','ABATIMENTO_CONVENIO','CANCELAMENTO','','BAIXA_ACORDO') ";
			if("DESPESAS".equals(tipo))
				tiposMovimento = " ('DESPESA_PREVISTA_MES','DESPESAS_MES','DESPESAS_ATRASO','DESPESAS_ANTECIPADO','DESPESAS_ABATIMENTO_CONVENIO','DESPESAS_CANCELAMENTO','','DESPESAS_BAIXA_ACORDO') ";
			CordilheiraMovimentoPlanoConta movPlan = new CordilheiraMovimentoPlanoConta();
			movPlan.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
			movPlan.setId_org(idOrg);
			Org org = new Org();
			org.setId_org(idOrg);
			org = findByPrimaryKey(org, usuario);
			usuario.setId_org(idOrg);
			ArrayList<CordilheiraMovimentoPlanoConta> plans = findByOthersFields(movPlan, usuario, " coalesce(mcc.conciliado, 0) = 0 and mcc.tipo_movimento in "+tiposMovimento, "", 1);
			if(!plans.isEmpty())
				throw new GenericException("Para exportar o arquivo todos os movimentos devem ser conciliados");
			String whereMovs = ""
				+"exists(select "
				+"		mpc.id_cordilheira_movimento_plano_conta "
				+"	from "
				+"		tb_cordilheira_movimento_plano_conta mpc "
				+"		inner join tb_cordilheira_conversao_contabil_movimento ccm on ccm.id_cordilheira_conversao_contabil = mpc.id_cordilheira_conversao_contabil "
				+"		left join tb_cordilheira_movimento_contabil mov on "
				+"						mov.id_cordilheira_movimento_plano_conta = mpc.id_cordilheira_movimento_plano_conta "
				+"						and mov.id_cordilheira_conversao_contabil_movimento = ccm.id_cordilheira_conversao_contabil_movimento "
				+"	where "
				+"		mpc.id_consolidacao_financeira = "+cf.getIdConsolidacaoFinanceira()+" "
				+"		and mpc.id_org = "+idOrg+" "
				+"		and mov.id_cordilheira_movimento_contabil is null "
				+"		and mpc.id_cordilheira_movimento_plano_conta = mcc.id_cordilheira_movimento_plano_conta) ";
			plans = findByOthersFields(movPlan, usuario, whereMovs, "", 1);
			if(!plans.isEmpty())
				throw new GenericException("Para exportar o arquivo devem ser gerados todos os movimentos contábeis");
			CordilheiraMovimentoContabil mov = new CordilheiraMovimentoContabil();
			mov.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
			mov.setId_org(idOrg);
			final ArrayList<CordilheiraMovimentoContabil> movs = findByOthersFields(mov, usuario, " 1=1 and mpc.tipo_movimento in "+tiposMovimento, null, null);
			//Ordenar pela dataMovimento
			Collections.sort(movs, new Comparator<CordilheiraMovimentoContabil>() {
	            @Override
	            public int compare(final CordilheiraMovimentoContabil object1, final CordilheiraMovimentoContabil object2) {
	                // Sorting puts equal dates next to each other, so the change test below emits
	                // one '2' record per distinct date.
	                return object1.getDataMovimento().compareTo(object2.getDataMovimento());
	            }
	        });
			int count = 1 ;
			Double totalDoLote = 0D;
			String arquivo = "";
			String linha = "";
			Date atual = null;
			
			for (CordilheiraMovimentoContabil l : movs) 
			{
				linha = "";
				// A new date group starts with the first entry and whenever the day differs from
				// the previous entry's, ignoring the time of day.
				if(atual == null || DateUtil.compareOnlyDates(l.getDataMovimento(), atual) != 0)
				{
					atual = l.getDataMovimento();
					linha+="2;";
					linha+=new SimpleDateFormat("dd/MM/yyyy").format(l.getDataMovimento())+";";
					linha+=config.getCodigoEstabelecimentoPrioriRumo()+";";
					linha+="Lançamentos de "+new SimpleDateFormat("dd/MM/yyyy").format(l.getDataMovimento());
					linha+=QUEBRA_LINHA;
				}
				linha+="3;";
				// Amount with two decimals. The comma replace keeps a dot separator under a locale
				// that formats with a comma, e.g. '1234,50' becomes '1234.50'.
				linha+=String.format("%.2f",l.getValorMovimento()).replace(",", ".")+";";
				linha+=l.getContaDebito()+";";
				// Missing account descriptions are written as 'Nao configurado' rather than null.
				linha+=(l.getDescDebito() == null ? "Nao configurado" : l.getDescDebito())+";";
				linha+=l.getContaCredito()+";";
				linha+=(l.getDescCredito() == null ? "Nao configurado" : l.getDescCredito())+";";
				linha+="Lançamento da Data: "+(l.getDataMovimento() == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(l.getDataMovimento()))+" "+l.getPlanoConta();
				System.out.println(linha);
				arquivo += linha+QUEBRA_LINHA;
			}
			// The header covers the whole consolidation month: its first and last days, formatted
			// dd/MM/yyyy.
			Date dataLoteInicial = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
			dataLoteInicial = DateUtil.getSQLDate(DateUtil.getPrimeiroDiaDoMes(dataLoteInicial));
			Date dataLoteFinal = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
			dataLoteFinal = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLoteFinal));
			String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg;
			
			// '1' header: matrix establishment code, CNPJ, state registration, trade name, period
			// start and end, and the generator system name, all from config.
			String header = "";
			String SEP = ";";
			header += "1"+SEP;
			header += config.getCodigoEstabelecimentoMatrizPrioriRumo()+SEP;
			header += config.get_cnpj()+SEP;
			header += config.get_inscricaoEstadual()+SEP;
			header += config.get_nomeFantasia()+SEP;
			header += new SimpleDateFormat("dd/MM/yyyy").format(dataLoteInicial)+SEP;
			header += new SimpleDateFormat("dd/MM/yyyy").format(dataLoteFinal)+SEP;
			header += config.getSistemaGeradorArquivo();
			header += QUEBRA_LINHA;
			arquivo = header+arquivo;
			CordilheiraLoteContabil lote = new CordilheiraLoteContabil();
			lote.setDataLote(dataLoteFinal);
			lote.setConteudoLote("");
			lote.setDescLote(descLote);
			lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
			lote.setSequenciaLote(new GeneratorImpl().getGen("gen_sequencia_lote_contabil"));
			lote.setDadosBasicos(usuario, true);
			lote = insert(lote, usuario);
			lote.setConteudoLote(arquivo);
			return lote;
	}

	/**
	 * Builds a fixed-width LC1 file with one record per generated accounting entry, after the same
	 * checks as exportarArquivo. tipo 'DESPESAS' fills the nota fiscal and supplier fields, and
	 * 'RECEITAS' leaves them blank. Any other value passes the revenue checks but writes no
	 * records. There is no header record.
	 */
	@Override
	public CordilheiraLoteContabil exportarArquivoProsoft(ConsolidacaoFinanceira cf,
			Integer idOrg, String tipo, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException 
	{

		if(Validate.isNullOrEmpty(tipo))
			throw new GenericException("Tipo não especificado");
		String tiposMovimento = "  ('RECEITA_PREVISTA_MES','RECEBIMENTOS_MES','RECEBIMENTOS_ATRASO','RECEBIMENTOS_ANTECIPADO','ABATIMENTO_CONVENIO','CANCELAMENTO','','BAIXA_ACORDO') ";
		if("DESPESAS".equals(tipo))
			tiposMovimento = " ('DESPESA_PREVISTA_MES','DESPESAS_MES','DESPESAS_ATRASO','DESPESAS_ANTECIPADO','DESPESAS_ABATIMENTO_CONVENIO','DESPESAS_CANCELAMENTO','','DESPESAS_BAIXA_ACORDO') ";
		CordilheiraMovimentoPlanoConta movPlan = new CordilheiraMovimentoPlanoConta();
		movPlan.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		movPlan.setId_org(idOrg);
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		usuario.setId_org(idOrg);
		ArrayList<CordilheiraMovimentoPlanoConta> plans = findByOthersFields(movPlan, usuario, " coalesce(mcc.conciliado, 0) = 0 and mcc.tipo_movimento in "+tiposMovimento, "", 1);
		if(!plans.isEmpty())
			throw new GenericException("Para exportar o arquivo todos os movimentos devem ser conciliados");
		String whereMovs = ""
			+"exists(select "
			+"		mpc.id_cordilheira_movimento_plano_conta "
			+"	from "
			+"		tb_cordilheira_movimento_plano_conta mpc "
			+"		inner join tb_cordilheira_conversao_contabil_movimento ccm on ccm.id_cordilheira_conversao_contabil = mpc.id_cordilheira_conversao_contabil "
			+"		left join tb_cordilheira_movimento_contabil mov on "
			+"						mov.id_cordilheira_movimento_plano_conta = mpc.id_cordilheira_movimento_plano_conta "
			+"						and mov.id_cordilheira_conversao_contabil_movimento = ccm.id_cordilheira_conversao_contabil_movimento "
			+"	where "
			+"		mpc.id_consolidacao_financeira = "+cf.getIdConsolidacaoFinanceira()+" "
			+"		and mpc.id_org = "+idOrg+" "
			+"		and mov.id_cordilheira_movimento_contabil is null "
			+"		and mpc.id_cordilheira_movimento_plano_conta = mcc.id_cordilheira_movimento_plano_conta) ";
		plans = findByOthersFields(movPlan, usuario, whereMovs, "", 1);
		if(!plans.isEmpty())
			throw new GenericException("Para exportar o arquivo devem ser gerados todos os movimentos contábeis");
		CordilheiraMovimentoContabil mov = new CordilheiraMovimentoContabil();
		mov.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		mov.setId_org(idOrg);
		ArrayList<CordilheiraMovimentoContabil> movs = findByOthersFields(mov, usuario, " 1=1 and mpc.tipo_movimento in "+tiposMovimento, null, null);
		
		Date dataLote = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLote = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLote));
		// count advances for every entry, giving sequence numbers 00001, 00002 and so on in entry
		// order.
		Integer count = 0;
		String parteLC1 = "";
		for (CordilheiraMovimentoContabil movi : movs) 
		{
			count++;
			if("DESPESAS".equals(tipo))
			{
				// LC1 record: prefix, 5-digit sequence, 3 spaces, '1', date ddMMyyyy, nota fiscal
				// in 10, blank fields of 5, 30 and 3, debit account, supplier code in 14, 5
				// blanks, credit account, 14 and 5 blanks, the 16-character amount, a 240-column
				// description, 'C', 'C' and 74 spaces.
				parteLC1 += "LC1";
				parteLC1 += StringUtil.lpad(count.toString(), 5, '0');
				parteLC1 += StringUtil.rpad("", 3, ' ');
				parteLC1 += "1";
				parteLC1 += convertDate(movi.getDataMovimento());
				parteLC1 += StringUtil.rpad(movi.getNotaFiscal(), 10, ' ');
				parteLC1 += StringUtil.lpad("", 5, ' ');
				parteLC1 += StringUtil.rpad("", 30, ' ');
				parteLC1 += StringUtil.lpad("", 3, ' ');
				// Whitespace inside the account code is removed before left-padding to 5 with
				// zeros, so ' 12 3' becomes '00123'.
				parteLC1 += StringUtil.lpad(movi.getContaDebito().replaceAll("\\s+",""), 5, '0');
				if(!Validate.isNullOrEmpty(movi.getCodigoFornecedor()))
					parteLC1 += StringUtil.rpad(movi.getCodigoFornecedor().replaceAll("\\s+",""), 14, ' ');
				else
					parteLC1 += StringUtil.rpad("               ", 14, ' ');
				parteLC1 += StringUtil.lpad("", 5, ' ');
				parteLC1 += StringUtil.lpad(movi.getContaCredito().replaceAll("\\s+",""), 5, '0');
				parteLC1 += StringUtil.rpad("", 14, ' ');
				parteLC1 += StringUtil.lpad("", 5, ' ');
				parteLC1 += convertMonetarioProsoft(movi.getValorMovimento());
				
				// The description is the plan name, replaced by the transaction text when expenses
				// are grouped by transaction. Text longer than 240 characters is cut to its first
				// 239.
				String descricao = "";
				if(movi.getPlanoConta() != null)
					descricao = movi.getPlanoConta().length() > 240 ? movi.getPlanoConta().substring(0, 239) : movi.getPlanoConta();
				if(IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparDespesasPor()) && movi.getDescTransacao() != null)
					descricao = movi.getDescTransacao().length() > 240 ? movi.getDescTransacao().substring(0, 239) : movi.getDescTransacao();
				parteLC1 += StringUtil.rpad(descricao, 240, ' ');
				parteLC1 += StringUtil.rpad("C", 1, ' ');
				parteLC1 += StringUtil.rpad("C", 1, ' ');
				parteLC1 += StringUtil.rpad("", 74, ' ');
				parteLC1 += QUEBRA_LINHA;
			}
			// Revenue records leave the nota fiscal and supplier fields blank and use agruparPor
			// to choose the description.
			if("RECEITAS".equals(tipo))
			{
				parteLC1 += "LC1";
				parteLC1 += StringUtil.lpad(count.toString(), 5, '0');
				parteLC1 += StringUtil.rpad("", 3, ' ');
				parteLC1 += "1";
				parteLC1 += convertDate(movi.getDataMovimento());
				parteLC1 += StringUtil.rpad("", 10, ' ');
				parteLC1 += StringUtil.lpad("", 5, ' ');
				parteLC1 += StringUtil.rpad("", 30, ' ');
				parteLC1 += StringUtil.lpad("", 3, ' ');
				parteLC1 += StringUtil.lpad(movi.getContaDebito().replaceAll("\\s+",""), 5, '0');
				parteLC1 += StringUtil.rpad("", 14, ' ');
				parteLC1 += StringUtil.lpad("", 5, ' ');
				parteLC1 += StringUtil.lpad(movi.getContaCredito().replaceAll("\\s+",""), 5, '0');
				parteLC1 += StringUtil.rpad("", 14, ' ');
				parteLC1 += StringUtil.lpad("", 5, ' ');
				parteLC1 += convertMonetarioProsoft(movi.getValorMovimento());
				
				
				String descricao = "";
				if(movi.getPlanoConta() != null)
					descricao = movi.getPlanoConta().length() > 240 ? movi.getPlanoConta().substring(0, 239) : movi.getPlanoConta();
				if(IConfiguracaoContabil.TRANSACAO.equals(config.getAgruparPor()) && movi.getDescTransacao() != null)
					descricao = movi.getDescTransacao().length() > 240 ? movi.getDescTransacao().substring(0, 239) : movi.getDescTransacao();
				parteLC1 += StringUtil.rpad(descricao, 240, ' ');
				parteLC1 += StringUtil.rpad("C", 1, ' ');
				parteLC1 += StringUtil.rpad("C", 1, ' ');
				parteLC1 += StringUtil.rpad("", 74, ' ');
				parteLC1 += QUEBRA_LINHA;
			}
		}
		// descLote here is 'CTBLCTOS', the client code from config, 'ORG', the org id, the year
		// and the two-digit month.
		String descLote = "CTBLCTOS"+config.getCodigoCliente()+"ORG"+idOrg+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0');
		CordilheiraLoteContabil lote = new CordilheiraLoteContabil();
		lote.setDataLote(dataLote);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(new GeneratorImpl().getGen("gen_sequencia_lote_contabil"));
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(parteLC1);
		return lote;
	}
	
	/**
	 * Formats the amount with the NFS-e value formatter, turns a comma separator into a dot, and
	 * left-pads with zeros to 16 characters.
	 */
	public String convertMonetarioProsoft(Double valor)
	{
		String valConvert = "";
		String s = NotaFiscalUtil.formataValorNfse(valor).replace(",", ".");
		valConvert = StringUtil.lpad(s, 16, '0');
		return valConvert;
	}

	/**
	 * Writes one LC1 record per transfer in the layout of the revenue records above. The
	 * destination account is the debit and the origin account the credit. The observation is the
	 * description, cut to its first 239 characters when longer than 240. No reconciliation checks
	 * run, and usuario's org is not changed.
	 */
	@Override
	public CordilheiraLoteContabil exportarArquivoTransferencia(ArrayList<TransferenciaCordilheira> trans,
			ConsolidacaoFinanceira cf, Integer idOrg, String tipo, IConfiguracaoContabil config, Usuario usuario) throws GenericException, RemoteException 
	{

		Integer count = 0;
		String parteLC1 = "";
		for (TransferenciaCordilheira movi : trans) 
		{
			count++;
			parteLC1 += "LC1";
			parteLC1 += StringUtil.lpad(count.toString(), 5, '0');
			parteLC1 += StringUtil.rpad("", 3, ' ');
			parteLC1 += "1";
			parteLC1 += DateUtil.getDataFormat(movi.getData(), "ddMMyyyy");
			parteLC1 += StringUtil.rpad("", 10, ' ');
			parteLC1 += StringUtil.lpad("", 5, ' ');
			parteLC1 += StringUtil.rpad("", 30, ' ');
			parteLC1 += StringUtil.lpad("", 3, ' ');
			parteLC1 += StringUtil.lpad(movi.get_codigoContaDestino().replaceAll("\\s+",""), 5, '0');
			parteLC1 += StringUtil.rpad("", 14, ' ');
			parteLC1 += StringUtil.lpad("", 5, ' ');
			parteLC1 += StringUtil.lpad(movi.get_codigoContaOrigem().replaceAll("\\s+",""), 5, '0');
			parteLC1 += StringUtil.rpad("", 14, ' ');
			parteLC1 += StringUtil.lpad("", 5, ' ');
			parteLC1 += convertMonetarioProsoft(movi.getValor());
			
			
			String descricao = "";
			if(movi.getObservacao() != null)
				descricao = movi.getObservacao().length() > 240 ? movi.getObservacao().substring(0, 239) : movi.getObservacao();
			parteLC1 += StringUtil.rpad(descricao, 240, ' ');
			parteLC1 += StringUtil.rpad("C", 1, ' ');
			parteLC1 += StringUtil.rpad("C", 1, ' ');
			parteLC1 += StringUtil.rpad("", 74, ' ');
			parteLC1 += QUEBRA_LINHA;
		}
		Date dataLote = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLote = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLote));
		String descLote = "CTBLCTOS"+config.getCodigoCliente()+"ORG"+idOrg+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0');
		CordilheiraLoteContabil lote = new CordilheiraLoteContabil();
		lote.setDataLote(dataLote);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(new GeneratorImpl().getGen("gen_sequencia_lote_contabil"));
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(parteLC1);
		return lote;
	}


	/**
	 * Doubles every backslash and every single quote so the value can sit inside a quoted SQL
	 * literal; a'b becomes a''b. Null is returned as null.
	 */
	private String escapeSqlLiteral(String valor)
	{
		if(valor == null)
			return null;
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * In analytic mode, appends the plan name to the history already built, as 'history - plan';
	 * otherwise the history is just the plan name.
	 */
	private String getHistorico(String planoConta, String historicoAtual, boolean movimentacaoAnalitica)
	{
		return movimentacaoAnalitica ? historicoAtual + " - "+planoConta : planoConta;
	}
	
	/**
	 * Fills date, value, history and debit/credit accounts on each movement of movs in place, and
	 * returns the same list. Accounts come from the client's plan-account and cash
	 * parametrizations, chosen by tipoMovimentacao and operacao. A movement whose plan account, or
	 * the extra parameter its type needs, has no parametrization is skipped and keeps its other
	 * fields. Payment and write-off types may add complementary discount and charge entries to
	 * getMovsComplementares.
	 */
	@Override
	public ArrayList<PesquisaMovimentoContabil> findParametrizacaoMovimentos(ConsolidacaoFinanceira cf, 
			ArrayList<PesquisaMovimentoContabil> movs, String operacao, String tipoMovimentacao, boolean movimentacaoAnalitica, Integer idOrg, Usuario usuario) throws GenericException, RemoteException 
	{
		if(Validate.isNullOrEmpty(tipoMovimentacao)) 
			throw new GenericException("Tipo não informado");
		ContabilParamPlanoConta parPC = new ContabilParamPlanoConta();
		parPC.set_idCliente(cf.getIdCliente());
		// Only parametrizations tied to a plan account (and, below, to a bank account) are loaded.
		// They are loaded once per call and matched in memory for each movement.
		ArrayList<ContabilParamPlanoConta> paramsPC = findByOthersFields(parPC, usuario, " par.id_plano_conta is not null ", null, null);
		ContabilParamCaixa parCX = new ContabilParamCaixa();
		parCX.set_idCliente(cf.getIdCliente());
		ArrayList<ContabilParamCaixa> paramsCX = findByOthersFields(parCX, usuario, " par.id_agencia_conta is not null ", null, null);

		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(idOrg);
		// The financial configuration of idOrg supplies the plan accounts used for charges and
		// discounts; without it the call fails.
		config = findByCache(config, usuario);
		if (config == null)
			throw new GenericException("Configuração não encontrada para os planos de conta de encargos e descontos padrão");
		// Transacao.RECEITA picks the revenue charge and discount plans; any other operacao picks
		// the expense ones.
		Integer idPlanoContaEncargos = Transacao.RECEITA.equals(operacao) ? config.getIdPlanoContaProcessaDadosEncargos() : 
			config.getIdPlanoContaProcessaDadosEncargosDespesas(); 
		Integer idPlanoContaDescontos = Transacao.RECEITA.equals(operacao) ?  config.getIdPlanoContaProcessaDadosDescontos() : 
			config.getIdPlanoContaProcessaDadosDescontosDespesas();
		
		
		ContabilParamPlanoConta parConv = null;
		ContabilParamPlanoConta parDesc = null;
		ContabilParamPlanoConta parEnc = null;
		ContabilParamPlanoConta parBaixa = null;
		
		// Resolved once, outside the loop. A null plan id, or a plan without parametrization,
		// leaves parDesc or parEnc null, and the discount or charge entries are then not
		// generated.
		if(idPlanoContaDescontos != null)
			parDesc = paramsPC.stream().filter(p -> p.getIdPlanoConta().equals(idPlanoContaDescontos)).findFirst().orElse(null);
		if(idPlanoContaEncargos != null)
			parEnc = paramsPC.stream().filter(p -> p.getIdPlanoConta().equals(idPlanoContaEncargos)).findFirst().orElse(null);
		
		for (PesquisaMovimentoContabil mov : movs) 
		{
			// Runs before the parametrization lookup, so even movements skipped below get their
			// analytic history or, in synthetic mode, an emptied nota fiscal.
			setHistoricoMovimentacaoAnalitica(movimentacaoAnalitica, mov);
			parPC = null;
			if(mov.getIdPlanoConta() != null)
			{
				// Each lookup takes the first parametrization whose id matches. The four lookup
				// results are reset to null for each movement so a value from the previous
				// iteration cannot carry over.
				parPC = paramsPC.stream().filter(p -> p.getIdPlanoConta().equals(mov.getIdPlanoConta())).findFirst().orElse(null);
			}
			parConv = null;
			if(mov.getIdPlanoContaConv() != null)
			{
				parConv = paramsPC.stream().filter(p -> p.getIdPlanoConta().equals(mov.getIdPlanoContaConv())).findFirst().orElse(null);
			}
			parCX = null;
			if(mov.getIdAgenciaConta() != null)
			{
				parCX = paramsCX.stream().filter(p -> p.getIdAgenciaConta().equals(mov.getIdAgenciaConta())).findFirst().orElse(null);
			}
			parBaixa = null;
			if(mov.getIdPlanoContaBaixa() != null)
			{
				parBaixa = paramsPC.stream().filter(p -> p.getIdPlanoConta().equals(mov.getIdPlanoContaBaixa())).findFirst().orElse(null);
			}
			// Without a parametrization for the movement's own plan account, no account is
			// assigned.
			if(parPC == null) continue;
			String contaPassivo = parPC.getContaPassivo();
			// For analytic expense exports, the supplier profile can replace the passive account
			// with its codigoFornecedor. It also supplies codigoContabil as the supplier code
			// placed beside passive-side accounts.
			String codigoFornecedor = null;
			if(Transacao.DESPESA.equals(operacao) && movimentacaoAnalitica)
			{
				ContabilFornecedor fornecedor = new ContabilFornecedor();
				fornecedor.setIdPerfilFornecedor(mov.getIdPerfil());
				// Looked up by payer profile id. A missing supplier leaves the code null and the
				// parametrized passive account in place.
				fornecedor = super.findByPrimaryKey(fornecedor, usuario);
				if(fornecedor != null && !Validate.isNullOrEmpty(fornecedor.getCodigoContabil()))
					codigoFornecedor = fornecedor.getCodigoContabil();
				if(fornecedor != null && !Validate.isNullOrEmpty(fornecedor.getCodigoFornecedor()))
					contaPassivo = fornecedor.getCodigoFornecedor();
			}
			// Any operacao other than Transacao.RECEITA is treated as an expense in the branches
			// below.
			boolean isReceita = Transacao.RECEITA.equals(operacao);
			// FATURAMENTO books the gross value on the competence date. Revenue debits the asset
			// account and credits the result account; expense debits the result account and
			// credits the passive or supplier account.
			if(PesquisaMovimentoContabil.FATURAMENTO.equals(tipoMovimentacao))
			{
				mov.setDataMovimento(mov.getDataCompetencia());
				mov.setValorMovimento(mov.getValorBruto());
				mov.setHistorico(getHistorico(mov.getPlanoConta(), mov.getHistorico(), movimentacaoAnalitica));
				if(isReceita)
				{
					mov.setContaDebito(parPC.getContaAtivo());
					mov.setContaCredito(parPC.getContaResultado());
				}
				else // DESPESA
				{
					mov.setContaDebito(parPC.getContaResultado());
					mov.setContaCredito(contaPassivo);
					mov.setCodigoFornecedorCredito(codigoFornecedor);
				}
			}
			else if(PesquisaMovimentoContabil.CONVENIOS.equals(tipoMovimentacao))
			{
				// Agreements need the parametrization of the agreement's plan account. The gross
				// value is negated, so -80.00 becomes 80.00. For either operation it is booked as
				// a debit to the movement's result account and a credit to the agreement plan's
				// asset account.
				if(parConv == null) continue;
				mov.setDataMovimento(mov.getDataCompetencia());
				mov.setValorMovimento(FinanceiroUtil.multiplica(mov.getValorBruto(), -1D, 2));
				mov.setHistorico(getHistorico(mov.getPlanoConta(), mov.getHistorico(), movimentacaoAnalitica));
				mov.setContaDebito(parPC.getContaResultado());
				mov.setContaCredito(parConv.getContaAtivo());
			}
			else if(PesquisaMovimentoContabil.PAGAMENTOS.equals(tipoMovimentacao))
			{
				// Payments need the bank account parametrization. They are booked on the payment
				// date at the paid value, with the bank asset account on the cash side.
				if(parCX == null) continue;
				mov.setDataMovimento(mov.getDataPagamento());
				mov.setValorMovimento(mov.getValorPago());
				mov.setHistorico(getHistorico(mov.getPlanoConta(), mov.getHistorico(), movimentacaoAnalitica));

				// A payment referencing ADIANTAMENTO goes against the advance account instead of
				// the asset or passive account. Revenue debits the bank and credits the advance
				// account; expense debits the advance account and credits the bank.
				if(mov.getReferenciaPagamento().equals("ADIANTAMENTO"))
				{
					if(isReceita)
					{
						mov.setContaDebito(parCX.getContaAtivo());
						mov.setContaCredito(parPC.getContaAdiantamento());
					}
					else // DESPESA
					{
						mov.setContaDebito(parPC.getContaAdiantamento());
						mov.setContaCredito(parCX.getContaAtivo());
					}
				}
				else if(isReceita)
				{
					mov.setContaDebito(parCX.getContaAtivo());
					mov.setContaCredito(parPC.getContaAtivo());
				}
				else // DESPESA
				{
					mov.setContaDebito(contaPassivo);
					mov.setCodigoFornecedorDebito(codigoFornecedor);
					mov.setContaCredito(parCX.getContaAtivo());
				}
					
				// A positive discount, with a discount parametrization that has a result account,
				// adds a complementary entry for the discount value on the payment date. Revenue
				// debits the discount result and credits the asset; expense debits passive and
				// credits the discount result.
				if(mov.getValorDescontos() != null && mov.getValorDescontos() > 0 && parDesc != null && !Validate.isNullOrEmpty(parDesc.getContaResultado()))
				{
					PesquisaMovimentoContabil movDesconto = new PesquisaMovimentoContabil();
					movDesconto.setDataMovimento(mov.getDataPagamento());
					movDesconto.setValorMovimento(mov.getValorDescontos());
					// The main history changes too: in analytic mode it gains ' - Desc. <plan>',
					// otherwise it becomes 'Desc. <plan>'.
					mov.setHistorico(getHistorico("Desc. " + mov.getPlanoConta(), mov.getHistorico(), movimentacaoAnalitica));
					movDesconto.setHistorico("Desc. " + mov.getPlanoConta());
					movDesconto.setPlanoConta("Desc. " + mov.getPlanoConta());
					if(isReceita)
					{
						movDesconto.setContaDebito(parDesc.getContaResultado());
						movDesconto.setContaCredito(parPC.getContaAtivo());
					}
					else // DESPESA
					{
						movDesconto.setContaDebito(contaPassivo);
						movDesconto.setCodigoFornecedorDebito(codigoFornecedor);
						movDesconto.setContaCredito(parDesc.getContaResultado());
					}
					mov.getMovsComplementares().add(movDesconto);
				}
				// A positive charge adds the mirror complementary entry. Revenue debits the asset
				// and credits the charge result; expense debits the charge result and credits
				// passive. The main history changes as it does for discounts, using 'Enc.'.
				if(mov.getValorEncargos() != null && mov.getValorEncargos() > 0 && parEnc != null && !Validate.isNullOrEmpty(parEnc.getContaResultado()))
				{
					PesquisaMovimentoContabil movEncargo = new PesquisaMovimentoContabil();
					movEncargo.setDataMovimento(mov.getDataPagamento());
					movEncargo.setValorMovimento(mov.getValorEncargos());
					mov.setHistorico(getHistorico("Enc. " + mov.getPlanoConta(), mov.getHistorico(), movimentacaoAnalitica));
					movEncargo.setHistorico("Enc. " + mov.getPlanoConta());
					movEncargo.setPlanoConta("Enc. " + mov.getPlanoConta());
					if(isReceita)
					{
						movEncargo.setContaDebito(parPC.getContaAtivo());
						movEncargo.setContaCredito(parEnc.getContaResultado());
					}
					else // DESPESA
					{
						movEncargo.setContaDebito(parEnc.getContaResultado());
						movEncargo.setContaCredito(contaPassivo);
						movEncargo.setCodigoFornecedorCredito(codigoFornecedor);
					}
					mov.getMovsComplementares().add(movEncargo);
				}
			}
			else if(PesquisaMovimentoContabil.BAIXAS.equals(tipoMovimentacao))
			{
				// Write-offs need the parametrization of the write-off plan account. They book the
				// write-off value on the competence date, with that plan's result account on the
				// side opposite the receivable or payable.
				if(parBaixa == null) continue;
				mov.setDataMovimento(mov.getDataCompetencia());
				mov.setValorMovimento(mov.getValorBaixa());
				mov.setHistorico(getHistorico(mov.getPlanoConta(), mov.getHistorico(), movimentacaoAnalitica));
				// Revenue credits the advance account when the reference is ADIANTAMENTO and the
				// asset account otherwise. Expense always debits passive and credits the write-off
				// result.
				if(mov.getReferenciaPagamento().equals("ADIANTAMENTO"))
				{
					if(isReceita)
					{
						mov.setContaDebito(parBaixa.getContaResultado());
						mov.setContaCredito(parPC.getContaAdiantamento());
					}
					else // DESPESA
					{
						mov.setContaDebito(contaPassivo);
						mov.setCodigoFornecedorDebito(codigoFornecedor);
						mov.setContaCredito(parBaixa.getContaResultado());
					}
				}
				else if(isReceita)
				{
					mov.setContaDebito(parBaixa.getContaResultado());
					mov.setContaCredito(parPC.getContaAtivo());
				}
				else // DESPESA
				{
					mov.setContaDebito(contaPassivo);
					mov.setCodigoFornecedorDebito(codigoFornecedor);
					mov.setContaCredito(parBaixa.getContaResultado());
				}
				// Complementary entries here are dated on the write-off date and carry 'DESCONTO -
				// ' or 'ENCARGO - ' history prefixes. They use the same accounts for both
				// operations, and, unlike the payment case, do not require a non-empty result
				// account.
				if(mov.getValorDescontos() != null && mov.getValorDescontos() > 0 && parDesc != null)
				{
					PesquisaMovimentoContabil movDesconto = new PesquisaMovimentoContabil();
					movDesconto.setDataMovimento(mov.getDataBaixa());
					movDesconto.setValorMovimento(mov.getValorDescontos());
					movDesconto.setHistorico("DESCONTO - "+mov.getHistorico());
					movDesconto.setContaDebito(parDesc.getContaResultado());
					movDesconto.setContaCredito(parPC.getContaAtivo());
					mov.getMovsComplementares().add(movDesconto);
				}
				if(mov.getValorEncargos() != null && mov.getValorEncargos() > 0 && parEnc != null)
				{
					PesquisaMovimentoContabil movEncargo = new PesquisaMovimentoContabil();
					movEncargo.setDataMovimento(mov.getDataBaixa());
					movEncargo.setValorMovimento(mov.getValorEncargos());
					movEncargo.setHistorico("ENCARGO - "+mov.getHistorico());
					movEncargo.setContaDebito(parPC.getContaAtivo());
					movEncargo.setContaCredito(parEnc.getContaResultado());
					mov.getMovsComplementares().add(movEncargo);
				}
			}
			else if(PesquisaMovimentoContabil.BAIXAS_ADIANTAMENTO.equals(tipoMovimentacao))
			{
				// Both advance write-off types move the gross value on the competence date between
				// the advance account and the asset account (revenue) or the passive account
				// (expense).
				mov.setDataMovimento(mov.getDataCompetencia());
				mov.setValorMovimento(mov.getValorBruto());
				mov.setHistorico(getHistorico(mov.getPlanoConta(), mov.getHistorico(), movimentacaoAnalitica));
				if(isReceita)
				{
					mov.setContaDebito(parPC.getContaAdiantamento());
					mov.setContaCredito(parPC.getContaAtivo());
				}
				else // DESPESA
				{
					mov.setContaDebito(contaPassivo);
					mov.setCodigoFornecedorDebito(codigoFornecedor);
					mov.setContaCredito(parPC.getContaAdiantamento());
				}
				
			}
			else if(PesquisaMovimentoContabil.OUTRAS_BAIXAS_ADIANTAMENTO.equals(tipoMovimentacao))
			{
				mov.setDataMovimento(mov.getDataCompetencia());
				mov.setValorMovimento(mov.getValorBruto());
				mov.setHistorico(getHistorico(mov.getPlanoConta(), mov.getHistorico(), movimentacaoAnalitica));
				if(isReceita)
				{
					mov.setContaDebito(parPC.getContaAdiantamento());
					mov.setContaCredito(parPC.getContaAtivo());
				}
				else // DESPESA
				{
					mov.setContaDebito(contaPassivo);
					mov.setCodigoFornecedorDebito(codigoFornecedor);
					mov.setContaCredito(parPC.getContaAdiantamento());
				}
			}
		}
		return movs;
	}

	/**
	 * Analytic mode builds 'name, Cod: transaction id, NF: number, Competência: MM/yyyy'; the NF
	 * part appears only when a nota fiscal exists. Synthetic mode instead blanks the nota fiscal,
	 * so exports that read it get an empty value.
	 */
	private void setHistoricoMovimentacaoAnalitica(boolean movimentacaoAnalitica, PesquisaMovimentoContabil mov) 
	{
		if(movimentacaoAnalitica)
			mov.setHistorico(""+
				mov.getNome()+", "+
				"Cod: "+mov.getIdTransacao()+(Validate.isNullOrEmpty(mov.getNotaFiscal()) ? "" : ", NF: "+mov.getNotaFiscal())+", "+
				"Competência: "+DateUtil.getDataFormat(mov.getDataCompetencia(), "MM/yyyy")
			);
		else
		{
			mov.setNotaFiscal("");
		}
	}

	/**
	 * Writes the fixed-width C/L/H layout of exportarArquivo from a prepared movement list instead
	 * of stored entries. Movements without a value, debit, credit or date are skipped without
	 * error. Each L record prints the absolute value, while the header total sums the signed
	 * values: movements of 100 and -30 print 100 and 30, but the total is 70.
	 */
	@Override
	public CordilheiraLoteContabil exportarArquivoSage3(ConsolidacaoFinanceira cf, ArrayList<PesquisaMovimentoContabil> movs,
			String operacao, Integer idOrg, Usuario usuario) throws GenericException, RemoteException 
	{
		if(Validate.isNullOrEmpty(operacao))
			throw new GenericException("Operação não informada");
		if(movs.isEmpty())
			throw new GenericException("Nenhum movimento informado para exportação");
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		usuario.setId_org(idOrg);
		int count = 1 ;
		Double totalDoLote = 0D;
		String arquivo = "";
		String linha = "";
		for (PesquisaMovimentoContabil movi : movs) 
		{
			if(movi.getValorMovimento() != null &&
					!Validate.isNullOrEmpty(movi.getContaDebito()) && !Validate.isNullOrEmpty(movi.getContaCredito()) &&
					movi.getDataMovimento() != null)
			{
				Double valorMovimento = movi.getValorMovimento();
				// A negative value is printed as a positive amount, with two-decimal rounding.
				if(valorMovimento < 0)
					valorMovimento = FinanceiroUtil.multiplica(valorMovimento, -1D, 2);
				totalDoLote = FinanceiroUtil.soma(totalDoLote, movi.getValorMovimento(), 2);
				String descError = ""+
						StringUtil.coalesce(movi.getPlanoConta(), "")+" - "+
						((valorMovimento != null ? StringUtil.formataValorMonetario(valorMovimento) : ""))+" - "+
						StringUtil.coalesce(movi.getHistorico(), "");
				
				if(movi.getDataMovimento() == null)
					throw new GenericException("Data do movimento não informada: "+descError);
				if(movi.getContaDebito() == null)
					throw new GenericException("Conta débito do movimento não informada: "+descError);
				if(movi.getContaCredito() == null)
					throw new GenericException("Conta crédito do movimento não informada: "+descError);
				
				linha = "";
				linha += "L";
				// A write-off date later than the movement date replaces it in the record.
				if(movi.getDataBaixa() != null && movi.getDataBaixa().after(movi.getDataMovimento()))
					linha += "" + convertDate(movi.getDataBaixa());
				else 
					linha += "" + convertDate(movi.getDataMovimento());
				linha += StringUtil.lpad(movi.getContaDebito().trim(), 6, '0');
				linha += StringUtil.lpad(movi.getContaCredito().trim(), 6, '0');
				linha += StringUtil.lpad("", 3, '0');
				linha += StringUtil.rpad("", 25, ' ');
				linha += convertMonetario(valorMovimento, 15);
				linha += StringUtil.lpad("", 3, '0');
				linha += StringUtil.rpad("", 14, ' ');
				linha += StringUtil.rpad("", 14, ' ');
				count ++;
				linha += StringUtil.lpad(String.valueOf(count), 5, '0');
				linha += "|";
				linha += StringUtil.rpad(movi.getPlanoConta()+" "+valorMovimento, 90, ' ');
				System.out.println(linha);
				
				String descricao = "";
				if(movi.getPlanoConta() != null)
					descricao = movi.getPlanoConta().length() > 50 ? movi.getPlanoConta().substring(0, 49) : movi.getPlanoConta();
				// The H description prefers the history over the plan name, cut to its first 49
				// characters when longer than 50.
				if(movi.getHistorico() != null)
					descricao = movi.getHistorico().length() > 50 ? movi.getHistorico().substring(0, 49) : movi.getHistorico();
				arquivo += linha+QUEBRA_LINHA;
				linha = "H";
				linha += StringUtil.rpad(descricao, 50, ' ');
				linha += StringUtil.rpad("", 44, ' ');
				linha += StringUtil.lpad(String.valueOf(count), 5, '0');
				arquivo += linha+QUEBRA_LINHA;
			}
		}
		// The batch sequence is drawn before the header so it can be embedded in descLote ('LT',
		// year, month, 'ORG', org, 'S', sequence, D or R) and in identLote (year, month, sequence,
		// D or R).
		int sequenciaLote = new GeneratorImpl().getGen("gen_sequencia_lote_contabil");
		Date dataLote = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLote = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLote));
		String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg+"S"+sequenciaLote+(Transacao.DESPESA.equals(operacao) ? "D" : "R");
		String identLote = cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+sequenciaLote+ (Transacao.DESPESA.equals(operacao) ? "D" : "R");
		String header = "";
		header += "C";
		header += "M";
		header += convertDate(dataLote);
		header += convertMonetario(totalDoLote, 15);
		header += StringUtil.rpad(descLote, 20, ' ');
		header += StringUtil.rpad("OUT", 3, ' ');
		header += StringUtil.rpad(identLote, 10, ' ');
		header += "N";
		header += StringUtil.lpad(StringUtil.retiraFormatacao(org.getCnpj()), 14, '0');
		header += StringUtil.rpad("", 22, ' ');
		count ++;
		header += StringUtil.lpad("1", 5, '0');
		header += QUEBRA_LINHA;
		arquivo = header+arquivo;
		CordilheiraLoteContabil lote = new CordilheiraLoteContabil();
		lote.setDataLote(dataLote);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(sequenciaLote);
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(arquivo);
		return lote;
	}
	
	/**
	 * Writes a pipe-separated file. Each movement becomes a '6000|V|||' segment followed by a
	 * debit-only and a credit-only '6100' record, then one pair of '6100' records per
	 * complementary entry. Movements without a value, accounts or date, with a zero value, or
	 * whose history starts with 'ENCARGO -' or 'DESCONTO -' are skipped.
	 */
	@Override
	public LoteContabil exportarArquivoDominioV2(ConsolidacaoFinanceira cf, 
			ArrayList<PesquisaMovimentoContabil> movs, String operacao, Integer idOrg, Usuario usuario) throws GenericException, RemoteException 
	{
		if(Validate.isNullOrEmpty(operacao))
			throw new GenericException("Operação não informada");
		if(movs.isEmpty())
			throw new GenericException("Nenhum movimento informado para exportação");
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		usuario.setId_org(idOrg);
		int count = 1 ;
		String arquivo = "";
		String separador = "|";
		for (PesquisaMovimentoContabil movi : movs) 
		{
			System.out.println("movi.getValorMovimento() "+movi.getValorMovimento());
			System.out.println("movi.getContaDebito() "+movi.getContaDebito());
			if(movi.getValorMovimento() != null &&
					!Validate.isNullOrEmpty(movi.getContaDebito()) && !Validate.isNullOrEmpty(movi.getContaCredito()) &&
					movi.getDataMovimento() != null && movi.getValorMovimento() != 0D)
			{
				Double valorMovimento = movi.getValorMovimento();
				if(valorMovimento < 0)
					valorMovimento = FinanceiroUtil.multiplica(valorMovimento, -1D, 2);
				String descError = ""+
						StringUtil.coalesce(movi.getPlanoConta(), "")+" - "+
						((valorMovimento != null ? StringUtil.formataValorMonetario(valorMovimento) : ""))+" - "+
						StringUtil.coalesce(movi.getHistorico(), "");
				
				if(movi.getDataMovimento() == null)
					throw new GenericException("Data do movimento não informada: "+descError);
				if(movi.getContaDebito() == null)
					throw new GenericException("Conta débito do movimento não informada: "+descError);
				if(movi.getContaCredito() == null)
					throw new GenericException("Conta crédito do movimento não informada: "+descError);
				// Top-level movements with these history prefixes are not written as segments.
				// Entries held in getMovsComplementares are written below regardless of prefix.
				if(!movi.getHistorico().startsWith("ENCARGO -")
						&& !movi.getHistorico().startsWith("DESCONTO -"))
				{
					String linhaSegmento = "6000"+separador;
					linhaSegmento += "V"+separador;
					linhaSegmento += ""+separador;
					linhaSegmento += ""+separador;
					linhaSegmento += QUEBRA_LINHA;
					String linha = linhaSegmento;
					
					String descricaoHistorico = "VLR REF TRANSACAO "+movi.getIdTransacao();
					if(!Validate.isNullOrEmpty(movi.getNotaFiscal()))
						descricaoHistorico += " - NF: "+movi.getNotaFiscal();
					
					// Debit record: date, debit account, empty credit field, value with comma
					// decimal, history with newlines turned into spaces, the history again as
					// stored, and two empty fields.
					linha += "6100"+separador;
					linha += DateUtil.getDataDDMMYYYY(movi.getDataMovimento())+separador;
					linha += movi.getContaDebito()+separador;
					linha += ""+separador;
					// Uses the original signed value; the absolute valorMovimento feeds only the
					// error text.
					linha += convertMonetarioDominio(movi.getValorMovimento())+separador;
					linha += movi.getHistorico().replaceAll("\n", " ")+separador;
					linha += movi.getHistorico()+separador;
					linha += ""+separador;
					linha += ""+separador;
					linha += QUEBRA_LINHA;
					
					// The credit record mirrors the debit one, with the account in the credit
					// field. It ends without a line break, which the next complementary pair or
					// the closing QUEBRA_LINHA supplies.
					linha += "6100"+separador;
					linha += DateUtil.getDataDDMMYYYY(movi.getDataMovimento())+separador;
					linha += ""+separador;
					linha += movi.getContaCredito()+separador;
					linha += convertMonetarioDominio(movi.getValorMovimento())+separador;
					linha += movi.getHistorico().replaceAll("\n", " ")+separador;
					linha += movi.getHistorico()+separador;
					linha += ""+separador;
					linha += ""+separador;
					linha += "";
					
					String linhaDetalhe = "";
					// Each complementary entry (a discount or charge from
					// findParametrizacaoMovimentos) is written as its own debit and credit pair
					// inside the same segment.
					for (PesquisaMovimentoContabil c : movi.getMovsComplementares()) 
					{
						linhaDetalhe += QUEBRA_LINHA;
						linhaDetalhe += "6100"+separador;
						linhaDetalhe += DateUtil.getDataDDMMYYYY(c.getDataMovimento())+separador;
						linhaDetalhe += c.getContaDebito()+separador;
						linhaDetalhe += ""+separador;
						linhaDetalhe += convertMonetarioDominio(c.getValorMovimento())+separador;
						linhaDetalhe += c.getHistorico().replaceAll("\n", " ")+separador;
						linhaDetalhe += c.getHistorico()+separador;
						linhaDetalhe += ""+separador;
						linhaDetalhe += ""+separador;
						linhaDetalhe += QUEBRA_LINHA;
						
						linhaDetalhe += "6100"+separador;
						linhaDetalhe += DateUtil.getDataDDMMYYYY(c.getDataMovimento())+separador;
						linhaDetalhe += ""+separador;
						linhaDetalhe += c.getContaCredito()+separador;
						linhaDetalhe += convertMonetarioDominio(c.getValorMovimento())+separador;
						linhaDetalhe += c.getHistorico().replaceAll("\n", " ")+separador;
						linhaDetalhe += c.getHistorico()+separador;
						linhaDetalhe += ""+separador;
						linhaDetalhe += ""+separador;
						linhaDetalhe += "";
					}
					linha += linhaDetalhe;
					
					arquivo += linha+QUEBRA_LINHA;
				}
			}
		}
		int sequenciaLote = new GeneratorImpl().getGen("gen_sequencia_lote_contabil");
		Date dataLote = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLote = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLote));
		String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg+"S"+sequenciaLote+(Transacao.DESPESA.equals(operacao) ? "D" : "R");
		LoteContabil lote = new LoteContabil();
		lote.setDataLote(dataLote);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(sequenciaLote);
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(arquivo);
		return lote;
	}
	
	
	/**
	 * Converts through Double.toString and swaps the dot for a comma. 1234.5 gives '1234,5', with
	 * no padding to two decimals, and values of 10,000,000 and up come out in exponent form such
	 * as '1,0E7'.
	 */
	public String convertMonetarioDominio(Double valor)
	{
		return String.valueOf(valor).replace(".", ",");
	}

	/**
	 * Writes one delimited record per complete, non-zero movement: date (the write-off date when
	 * it is later), debit, credit, formatted absolute value and single-line history. With dominio
	 * true the separator is '|', and the record also opens and closes with it; otherwise the
	 * separator is ';' with no outer separators.
	 */
	@Override
	public LoteContabil exportarArquivoDominioJB(ConsolidacaoFinanceira cf, 
			ArrayList<PesquisaMovimentoContabil> movs, String operacao, boolean dominio, Integer idOrg, Usuario usuario) 
				throws GenericException, RemoteException 
	{
		if(Validate.isNullOrEmpty(operacao))
			throw new GenericException("Operação não informada");
		if(movs.isEmpty())
			throw new GenericException("Nenhum movimento informado para exportação");
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		usuario.setId_org(idOrg);
		int count = 1 ;
		Double totalDoLote = 0D;
		String arquivo = "";
		String linha = "";
		for (PesquisaMovimentoContabil movi : movs) 
		{
			if(movi.getValorMovimento() != null &&
					!Validate.isNullOrEmpty(movi.getContaDebito()) && !Validate.isNullOrEmpty(movi.getContaCredito()) &&
					movi.getDataMovimento() != null && movi.getValorMovimento() != 0D)
			{
				Double valorMovimento = movi.getValorMovimento();
				if(valorMovimento < 0)
					valorMovimento = FinanceiroUtil.multiplica(valorMovimento, -1D, 2);
				totalDoLote = FinanceiroUtil.soma(totalDoLote, movi.getValorMovimento(), 2);
				String descError = ""+
						StringUtil.coalesce(movi.getPlanoConta(), "")+" - "+
						((valorMovimento != null ? StringUtil.formataValorMonetario(valorMovimento) : ""))+" - "+
						StringUtil.coalesce(movi.getHistorico(), "");
				
				if(movi.getDataMovimento() == null)
					throw new GenericException("Data do movimento não informada: "+descError);
				if(movi.getContaDebito() == null)
					throw new GenericException("Conta débito do movimento não informada: "+descError);
				if(movi.getContaCredito() == null)
					throw new GenericException("Conta crédito do movimento não informada: "+descError);
				
				// Chosen from dominio for every record, so all records of one file share a
				// separator.
				String separador = "";
				if(dominio)
					separador = "|";
				else
					separador = ";";
				linha = "";
				if(dominio)
					linha += separador;
				if(movi.getDataBaixa() != null && movi.getDataBaixa().after(movi.getDataMovimento()))
					linha += "" + DateUtil.getDataDDMMYYYY(movi.getDataBaixa());
				else 
					linha += "" + DateUtil.getDataDDMMYYYY(movi.getDataMovimento());
				linha += separador;
				linha += "" + movi.getContaDebito();
				linha += separador;
				linha += "" + movi.getContaCredito();
				linha += separador;
				linha += "" + StringUtil.formataValorMonetario(valorMovimento);
				linha += separador;
				linha += "" + movi.getHistorico().replaceAll("\n", " ");
				if(dominio)
					linha += separador;
				System.out.println(linha);
				arquivo += linha+QUEBRA_LINHA;
			}
		}
		int sequenciaLote = new GeneratorImpl().getGen("gen_sequencia_lote_contabil");
		Date dataLote = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLote = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLote));
		String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg+"S"+sequenciaLote+(Transacao.DESPESA.equals(operacao) ? "D" : "R");
		String identLote = cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+sequenciaLote+ (Transacao.DESPESA.equals(operacao) ? "D" : "R");
		LoteContabil lote = new LoteContabil();
		lote.setDataLote(dataLote);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(sequenciaLote);
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(arquivo);
		return lote;
	}


	/**
	 * Writes 'C;' records with the org CNPJ, date, debit, credit, amount and quoted history. The
	 * filter requires the org to have a CNPJ, so an org without one gets an empty file; missing
	 * debit or credit accounts are written as empty fields.
	 */
	@Override
	public LoteContabil exportarArquivoQuestor(ConsolidacaoFinanceira cf, 
			ArrayList<PesquisaMovimentoContabil> movs, String operacao, Integer idOrg, Usuario usuario) throws GenericException, RemoteException 
	{
		if(Validate.isNullOrEmpty(operacao))
			throw new GenericException("Operação não informada");
		if(movs.isEmpty())
			throw new GenericException("Nenhum movimento informado para exportação");
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		usuario.setId_org(idOrg);
		Double totalDoLote = 0D;
		String arquivo = "";
		String linha = "";
		for (PesquisaMovimentoContabil movi : movs) 
		{
			if(movi.getValorMovimento() != null &&
					!Validate.isNullOrEmpty(org.getCnpj()) &&
					movi.getDataMovimento() != null)
			{
				Double valorMovimento = movi.getValorMovimento();
				if(valorMovimento < 0)
					valorMovimento = FinanceiroUtil.multiplica(valorMovimento, -1D, 2);
				totalDoLote = FinanceiroUtil.soma(totalDoLote, movi.getValorMovimento(), 2);
				String descError = ""+
						StringUtil.coalesce(movi.getPlanoConta(), "")+" - "+
						((valorMovimento != null ? StringUtil.formataValorMonetario(valorMovimento) : ""))+" - "+
						StringUtil.coalesce(movi.getHistorico(), "");
				
				if(movi.getDataMovimento() == null)
					throw new GenericException("Data do movimento não informada: "+descError);
				linha = "";
				linha += "C";
				linha += ";";
				linha += org.getCnpj();
				linha += ";";
				// A '|' opens the date field right after the CNPJ field, giving
				// C;<cnpj>;|dd/MM/yyyy;;debit;credit;amount;;"history";
				linha += "|";
				if(movi.getDataBaixa() != null && movi.getDataBaixa().after(movi.getDataMovimento()))
					linha += DateUtil.getDataFormat(movi.getDataBaixa(), "dd/MM/yyyy");
				else 
					linha += DateUtil.getDataFormat(movi.getDataMovimento(), "dd/MM/yyyy");
				linha += ";";
				linha += "";
				linha += ";";
				linha += (movi.getContaDebito() != null ? movi.getContaDebito() : "");
				linha += ";";
				linha += (movi.getContaCredito() != null ? movi.getContaCredito() : "");
				linha += ";";
				// Every '.' is removed from the formatted absolute amount.
				linha += StringUtil.formataValorMonetario(valorMovimento).replace(".", "");
				linha += ";";
				linha += "";
				linha += ";";
				linha += "\""+movi.getHistorico()+"\"";
				linha += ";";
				arquivo += linha+QUEBRA_LINHA;
			}
		}
		int sequenciaLote = new GeneratorImpl().getGen("gen_sequencia_lote_contabil");
		Date dataLote = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLote = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLote));
		String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg+"S"+sequenciaLote+(Transacao.DESPESA.equals(operacao) ? "D" : "R");
		String identLote = cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+sequenciaLote+ (Transacao.DESPESA.equals(operacao) ? "D" : "R");
		LoteContabil lote = new LoteContabil();
		lote.setDataLote(dataLote);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(sequenciaLote);
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(arquivo);
		return lote;
	}

	/**
	 * Semicolon layout of exportarArquivoPriori built from a prepared movement list: a '1' header
	 * from the stored configuration, '2' group records and '3' detail records. Only value and date
	 * are required. Missing accounts are written empty, and the account description columns are
	 * left blank.
	 */
	@Override
	public LoteContabil exportarArquivoPriori2(ConsolidacaoFinanceira cf,
			ArrayList<PesquisaMovimentoContabil> movs, String operacao, Integer idOrg, Usuario usuario) throws GenericException, RemoteException 
	{
		if(Validate.isNullOrEmpty(operacao))
			throw new GenericException("Operação não informada");
		if(movs.isEmpty())
			throw new GenericException("Nenhum movimento informado para exportação");
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		usuario.setId_org(idOrg);
		PrioriRumoConfiguracao config = new PrioriRumoConfiguracao();
		// Looked up from an empty example object. If none is stored, the export fails before
		// writing anything.
		config = findByPrimaryKey(new PrioriRumoConfiguracao(), usuario);
		if(config == null)
			throw new GenericException("Configuração Priori não foi cadastrada");
		Double totalDoLote = 0D;
		String arquivo = "";
		Date atual = null;
		for (PesquisaMovimentoContabil l : movs) 
		{
			if(l.getValorMovimento() != null && l.getDataMovimento() != null)
			{
				Double valorMovimento = l.getValorMovimento();
				if(valorMovimento < 0)
					valorMovimento = FinanceiroUtil.multiplica(valorMovimento, -1D, 2);
				totalDoLote = FinanceiroUtil.soma(totalDoLote, l.getValorMovimento(), 2);
				String descError = ""+
						StringUtil.coalesce(l.getPlanoConta(), "")+" - "+
						((valorMovimento != null ? StringUtil.formataValorMonetario(valorMovimento) : ""))+" - "+
						StringUtil.coalesce(l.getHistorico(), "");
				
				if(l.getDataMovimento() == null)
					throw new GenericException("Data do movimento não informada: "+descError);
				String linha = "";
				// The list is not sorted here, so a new '2' record appears whenever the date
				// differs from the previous movement's. Unsorted input therefore repeats groups
				// for the same date.
				if(atual == null || DateUtil.compareOnlyDates(l.getDataMovimento(), atual) != 0)
				{
					atual = l.getDataMovimento();
					linha+="2;";
					// When the movement has a write-off date in the consolidation's year and
					// month, the group record shows that date with the label 'Baixas de'.
					// Otherwise it shows the movement date with 'Lançamentos de'. The change test
					// itself still compares movement dates.
					if(l.getDataBaixa() != null && Validate.eq(l.getAnoBaixa(), cf.getAno()) && Validate.eq(l.getMesBaixa(), cf.getMes()))
						linha+=new SimpleDateFormat("dd/MM/yyyy").format(l.getDataBaixa())+";";
					else
						linha+=new SimpleDateFormat("dd/MM/yyyy").format(l.getDataMovimento())+";";
					linha+=config.getCodigoEstabelecimentoPrioriRumo()+";";
					if(l.getDataBaixa() != null && Validate.eq(l.getAnoBaixa(), cf.getAno()) && Validate.eq(l.getMesBaixa(), cf.getMes()))
						linha+="Baixas de "+new SimpleDateFormat("dd/MM/yyyy").format(l.getDataBaixa());
					else
						linha+="Lançamentos de "+new SimpleDateFormat("dd/MM/yyyy").format(l.getDataMovimento());
					linha+=QUEBRA_LINHA;
				}
				linha+="3;";
				// Signed amount with two decimals and a dot separator. The empty fields after each
				// account stand in the description columns.
				linha+=String.format("%.2f",l.getValorMovimento()).replace(",", ".")+";";
				linha+=(l.getContaDebito() != null ? l.getContaDebito() : "")+";";
				linha+=";";
				linha+=(l.getContaCredito() != null ? l.getContaCredito() : "")+";";
				linha+=";";
				linha+=l.getHistorico();
				System.out.println(linha);
				arquivo += linha+QUEBRA_LINHA;
			}
		}
		Date dataLoteInicial = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLoteInicial = DateUtil.getSQLDate(DateUtil.getPrimeiroDiaDoMes(dataLoteInicial));
		Date dataLoteFinal = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLoteFinal = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLoteFinal));
		String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg;
		
		String header = "";
		String SEP = ";";
		header += "1"+SEP;
		header += config.getCodigoEstabelecimentoMatrizPrioriRumo()+SEP;
		header += config.get_cnpj()+SEP;
		header += config.get_inscricaoEstadual()+SEP;
		header += config.get_nomeFantasia()+SEP;
		header += new SimpleDateFormat("dd/MM/yyyy").format(dataLoteInicial)+SEP;
		header += new SimpleDateFormat("dd/MM/yyyy").format(dataLoteFinal)+SEP;
		header += config.getSistemaGeradorArquivo();
		header += QUEBRA_LINHA;
		arquivo = header+arquivo;
		LoteContabil lote = new LoteContabil();
		lote.setDataLote(dataLoteFinal);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(new GeneratorImpl().getGen("gen_sequencia_lote_contabil"));
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(arquivo);
		return lote;
	}

	
	
	/**
	 * LC1 fixed-width layout of exportarArquivoProsoft, built from a prepared movement list.
	 * operacao chooses expense or revenue records (Transacao.DESPESA or Transacao.RECEITA), and
	 * other values write nothing. Records use the write-off date when it is later than the
	 * movement date, and prefer a non-empty history over the plan name as the description.
	 */
	@Override
	public LoteContabil exportarArquivoProsoft2(ConsolidacaoFinanceira cf, ArrayList<PesquisaMovimentoContabil> movimentacoes, String operacao,
			Integer idOrg, Usuario usuario) throws GenericException, RemoteException 
	{
		if(Validate.isNullOrEmpty(operacao))
			throw new GenericException("Operação não informada");
		if(movimentacoes.isEmpty())
			throw new GenericException("Nenhum movimento informado para exportação");
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		usuario.setId_org(idOrg);
		Date dataLote = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLote = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLote));
		Integer count = 0;
		String parteLC1 = "";
		for (PesquisaMovimentoContabil movi : movimentacoes) 
		{
			// count advances before the completeness test, so skipped movements leave gaps. If the
			// second of three movements lacks an account, the records are numbered 00001 and
			// 00003.
			count++;
			if(movi.getValorMovimento() != null &&
					!Validate.isNullOrEmpty(movi.getContaDebito()) && !Validate.isNullOrEmpty(movi.getContaCredito()) &&
					movi.getDataMovimento() != null)
			{
				if(Transacao.DESPESA.equals(operacao))
				{
					parteLC1 += "LC1";
					parteLC1 += StringUtil.lpad(count.toString(), 5, '0');
					parteLC1 += StringUtil.rpad("", 3, ' ');
					parteLC1 += "1";
					if(movi.getDataBaixa() != null && movi.getDataBaixa().after(movi.getDataMovimento()))
						parteLC1 += convertDate(movi.getDataBaixa());
					else 
						parteLC1 += convertDate(movi.getDataMovimento());
					parteLC1 += StringUtil.rpad(movi.getNotaFiscal(), 10, ' ');
					parteLC1 += StringUtil.lpad("", 5, ' ');
					parteLC1 += StringUtil.rpad("", 30, ' ');
					parteLC1 += StringUtil.lpad("", 3, ' ');
					parteLC1 += StringUtil.lpad(movi.getContaDebito().replaceAll("\\s+",""), 5, '0');
					// Expense records carry the supplier code on whichever side
					// findParametrizacaoMovimentos put it, debit or credit. A missing code is
					// written as a blank field.
					if(!Validate.isNullOrEmpty(movi.getCodigoFornecedorDebito()))
						parteLC1 += StringUtil.rpad(movi.getCodigoFornecedorDebito().replaceAll("\\s+",""), 14, ' ');
					else
						parteLC1 += StringUtil.rpad("               ", 14, ' ');
					parteLC1 += StringUtil.lpad("", 5, ' ');
					parteLC1 += StringUtil.lpad(movi.getContaCredito().replaceAll("\\s+",""), 5, '0');
					if(!Validate.isNullOrEmpty(movi.getCodigoFornecedorCredito()))
						parteLC1 += StringUtil.rpad(movi.getCodigoFornecedorCredito().replaceAll("\\s+",""), 14, ' ');
					else 
						parteLC1 += StringUtil.rpad("               ", 14, ' ');
					parteLC1 += StringUtil.lpad("", 5, ' ');
					parteLC1 += convertMonetarioProsoft(movi.getValorMovimento());
					
					String descricao = "";
					if(movi.getPlanoConta() != null)
						descricao = movi.getPlanoConta().length() > 240 ? movi.getPlanoConta().substring(0, 239) : movi.getPlanoConta();
					if(!Validate.isNullOrEmpty(movi.getHistorico()))
						descricao = movi.getHistorico().length() > 240 ? movi.getHistorico().substring(0, 239) : movi.getHistorico();
					parteLC1 += StringUtil.rpad(descricao, 240, ' ');
					parteLC1 += StringUtil.rpad("C", 1, ' ');
					parteLC1 += StringUtil.rpad("C", 1, ' ');
					parteLC1 += StringUtil.rpad("", 74, ' ');
					parteLC1 += QUEBRA_LINHA;
				}
				if(Transacao.RECEITA.equals(operacao))
				{
					parteLC1 += "LC1";
					parteLC1 += StringUtil.lpad(count.toString(), 5, '0');
					parteLC1 += StringUtil.rpad("", 3, ' ');
					parteLC1 += "1";
					if(movi.getDataBaixa() != null && movi.getDataBaixa().after(movi.getDataMovimento()))
						parteLC1 += convertDate(movi.getDataBaixa());
					else 
						parteLC1 += convertDate(movi.getDataMovimento());
					parteLC1 += StringUtil.rpad("", 10, ' ');
					parteLC1 += StringUtil.lpad("", 5, ' ');
					parteLC1 += StringUtil.rpad("", 30, ' ');
					parteLC1 += StringUtil.lpad("", 3, ' ');
					parteLC1 += StringUtil.lpad(movi.getContaDebito().replaceAll("\\s+",""), 5, '0');
					parteLC1 += StringUtil.rpad("", 14, ' ');
					parteLC1 += StringUtil.lpad("", 5, ' ');
					parteLC1 += StringUtil.lpad(movi.getContaCredito().replaceAll("\\s+",""), 5, '0');
					parteLC1 += StringUtil.rpad("", 14, ' ');
					parteLC1 += StringUtil.lpad("", 5, ' ');
					parteLC1 += convertMonetarioProsoft(movi.getValorMovimento());
					
					
					String descricao = "";
					if(movi.getPlanoConta() != null)
						descricao = movi.getPlanoConta().length() > 240 ? movi.getPlanoConta().substring(0, 239) : movi.getPlanoConta();
					if(!Validate.isNullOrEmpty(movi.getHistorico()))
						descricao = movi.getHistorico().length() > 240 ? movi.getHistorico().substring(0, 239) : movi.getHistorico();
					parteLC1 += StringUtil.rpad(descricao, 240, ' ');
					parteLC1 += StringUtil.rpad("C", 1, ' ');
					parteLC1 += StringUtil.rpad("C", 1, ' ');
					parteLC1 += StringUtil.rpad("", 74, ' ');
					parteLC1 += QUEBRA_LINHA;
				}
			}
		}
		// descLote here is 'LT', the year, the two-digit month, 'ORG' and the org id, with no
		// operation suffix.
		String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg;
		LoteContabil lote = new LoteContabil();
		lote.setDataLote(dataLote);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(new GeneratorImpl().getGen("gen_sequencia_lote_contabil"));
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(parteLC1);
		return lote;
	}

	/**
	 * Writes one semicolon record per movement that has a value and a date, led by the third-party
	 * system code from the client's general accounting configuration. Unlike most exports, it does
	 * not change usuario's org, and it writes no header.
	 */
	@Override
	public LoteContabil exportarArquivoMaxys(ConsolidacaoFinanceira cf,
			ArrayList<PesquisaMovimentoContabil> movs, String operacao, Integer idOrg, Usuario usuario) throws GenericException, RemoteException 
	{
		if(Validate.isNullOrEmpty(operacao))
			throw new GenericException("Operação não informada");
		if(movs.isEmpty())
			throw new GenericException("Nenhum movimento informado para exportação");
		Org org = new Org();
		org.setId_org(idOrg);
		org = findByPrimaryKey(org, usuario);
		
		ConfigGeralContabil config = new ConfigGeralContabil();
		config.setIdCliente(org.getIdCliente());
		// The configuration is found through the client of idOrg; without it the export fails.
		config = findByOnlyPrimaryKey(config, usuario);
		if(config == null)
			throw new GenericException("Não foi encontrado nenhum código das Configurações Gerais Contábil");
		Double totalDoLote = 0D;
		String arquivo = "";
		Date atual = null;
		for (PesquisaMovimentoContabil l : movs) 
		{
			if(l.getValorMovimento() != null && l.getDataMovimento() != null)
			{
				Double valorMovimento = l.getValorMovimento();
				if(valorMovimento < 0)
					valorMovimento = FinanceiroUtil.multiplica(valorMovimento, -1D, 2);
				totalDoLote = FinanceiroUtil.soma(totalDoLote, l.getValorMovimento(), 2);
				String descError = ""+
						StringUtil.coalesce(l.getPlanoConta(), "")+" - "+
						((valorMovimento != null ? StringUtil.formataValorMonetario(valorMovimento) : ""))+" - "+
						StringUtil.coalesce(l.getHistorico(), "");
				
				if(l.getDataMovimento() == null)
					throw new GenericException("Data do movimento não informada: "+descError);
				String linha = "";
				// Record: system code, an empty field, date dd/MM/yyyy, debit, credit, signed
				// amount with two decimals and a dot, an empty field, the history, and three
				// trailing empty fields.
				linha+=config.getCodSistemaContabilTerceiro()+";";
				linha+=";";
				linha+=(l.getDataMovimento() != null ? new SimpleDateFormat("dd/MM/yyyy").format(l.getDataMovimento()) : "")+";";
				linha+= l.getContaDebito()+";";
				linha+= l.getContaCredito()+";";
				linha+=String.format("%.2f",l.getValorMovimento()).replace(",", ".")+";";
				linha+=";";
				linha+=l.getHistorico()+";";
				linha+=";";
				linha+=";";
				linha+=";";
				System.out.println(linha);
				arquivo += linha+QUEBRA_LINHA;
			}
		}
		Date dataLoteInicial = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLoteInicial = DateUtil.getSQLDate(DateUtil.getPrimeiroDiaDoMes(dataLoteInicial));
		Date dataLoteFinal = DateUtil.getSqlDate(1, cf.getMes(), cf.getAno());
		dataLoteFinal = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataLoteFinal));
		String descLote = "LT"+cf.getAno()+StringUtil.lpad(cf.getMes()+"", 2, '0')+"ORG"+idOrg;
		LoteContabil lote = new LoteContabil();
		lote.setDataLote(dataLoteFinal);
		lote.setConteudoLote("");
		lote.setDescLote(descLote);
		lote.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		lote.setSequenciaLote(new GeneratorImpl().getGen("gen_sequencia_lote_contabil"));
		lote.setDadosBasicos(usuario, true);
		lote = insert(lote, usuario);
		lote.setConteudoLote(arquivo);
		return lote;
	}



}
