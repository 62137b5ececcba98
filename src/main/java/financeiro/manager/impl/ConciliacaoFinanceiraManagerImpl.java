/*
 * Keeps monthly reconciliation periods for each client and runs SQL checks that flag transactions
 * whose stored values disagree, plus adjustment routines that rewrite those values.
 * sincronizarPeriodosConciliacao creates the missing periods and removerPeriodoConciliacao deletes
 * a period together with all later ones. processarConciliacao sends one check item for a period to
 * its verificar method, which turns ERRO when the matching find query returns any row. The find
 * queries are built by string concatenation filtered by client, plus an optional date window from
 * getWhereDatas and an optional consolidation filter from getWhereConsolidacao. Public entry
 * points that accept a null Transaction open, commit and close their own, and roll back on any
 * failure. The ajuste methods take comma-separated ids that normalizarIdsTransacao turns into a
 * numeric list, and several of them stage rows in a work table before updating from it.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.persistencia.tables.InconsistenciaPagamento;
import financeiro.persistencia.tables.InconsistenciaValor;
import financeiro.persistencia.tables.InconsistenciaValorLiquido;
import financeiro.persistencia.tables.InconsistenciaValorOriginal;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.ConsolidacaoRecebimento;
import financeiro.persistencia.tables.gestao.ItemConciliacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.util.StringUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Update;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Inherits from ObjectManagerImpl the persistence helpers used throughout: insert,
 * findByOthersFields, findByPrimaryKey and executeQuery. Each check is a pair: a String-returning
 * verificar or getSql method, and a find method that runs the SQL into an Inconsistencia* row
 * type.
 */
public class ConciliacaoFinanceiraManagerImpl extends ObjectManagerImpl implements ConciliacaoFinanceiraManager {
	
	public ConciliacaoFinanceiraManagerImpl() throws RemoteException {
		super();
	}
	
	/**
	 * Each row the query returns becomes a new period that is inserted one at a time through the
	 * inherited insert, with no Transaction passed in. Calling it twice inserts nothing new the
	 * second time, because the not-exists clause skips months the client already has.
	 */
	@Override
	public void sincronizarPeriodosConciliacao(Integer ano, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {
		// Collects every year and month that appears in a transaction's due, competence or
		// cancellation date, a receipt date or an agreement date, for the client's organizations.
		// It covers all months up to and including year ano, with no lower bound. The outer
		// distinct merges a month found in several sources, and months that already have a row of
		// the client in tb_conciliacao_financeira are skipped. Ordering by ano, mes inserts the periods in
		// chronological order.
		String query = 
				"select \n" +
		        "\tdistinct \n" +
				"\tano, \n" +
				"\tmes, \n" +
				"\to.id_cliente \n" +
				"from \n" +
				"(\n" +
				"\t(select\n" +
			    "\t\tdistinct year(data_vencimento)   ano, month(data_vencimento)   mes, id_org from tb_transacao \n" +
				") union all \n" +
				"\t(select distinct year(data_competencia)  ano, month(data_competencia)  mes, id_org from tb_transacao) union all \n" +
				"\t(select distinct year(data_cancelamento) ano, month(data_cancelamento) mes, id_org from tb_transacao where data_cancelamento is not null) union all \n" +
				"\t(select\n" +
			    "\t\tdistinct year(data_recebimento)  ano, month(data_recebimento)  mes, id_org from tb_transacao_recebimento \n" +
				") union all \n" +
			    "\t(select distinct year(data_acordo)       ano, month(data_acordo)       mes, id_org from tb_acordo_financeiro) \n" +
				") t, \n" +
				"\ttb_org o \n" +
				"where\n" +
			    "\tt.id_org = o.id_org \n" +
				"\tand o.id_cliente = " + idCliente + " \n" +
				"\tand not exists(select \n" +
								"\t\t\t\t\t\tcf.id_conciliacao_financeira \n" +
								"\t\t\t\t\tfrom \n" +
								"\t\t\t\t\t\ttb_conciliacao_financeira cf \n" +
								"\t\t\t\t\twhere\n" +
			                    "\t\t\t\t\t\tcf.ano = t.ano \n" +
								"\t\t\t\t\t\tand cf.mes = t.mes \n" +
								"\t\t\t\t\t\tand cf.id_cliente = o.id_cliente) \n" +
				"\tand t.ano <= " + ano + " order by \n" +
				"\tano, mes ";

		// Only ano, mes and id_cliente are selected, so the mapped objects carry just those
		// fields, and the loop below fills in the rest before each insert.
		ArrayList<ConciliacaoFinanceira> dados = QueryFactory.getInstance().newInstance(ConciliacaoFinanceira.class).select(query);
		for (ConciliacaoFinanceira cf : dados) {
			// The flag is true here, before an insert; the update paths in
			// ajusteTransacaoRecebimento pass false.
			cf.setDadosBasicos(usuario, true);
			// Every new period starts in CONCILIACAO, the only situacao that
			// removerPeriodoConciliacao and its check of later periods accept.
			cf.setSituacao(ConciliacaoFinanceira.CONCILIACAO);
			cf.setIdCliente(idCliente);
			insert(cf, usuario);
		}
	}
	
	/**
	 * Removes a period and all later periods of the same client, in one transaction. The removal
	 * is refused with a GenericException when any later period has left CONCILIACAO.
	 */
	@Override
	public void removerPeriodoConciliacao(ConciliacaoFinanceira cf, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		// When the caller gives no transaction, this method owns one. It commits and closes only
		// that one, and leaves a caller's transaction open for the caller to commit.
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			// startTransaction is called on the caller's transaction too, so callers pass one they
			// expect to be started again.
			trx.startTransaction();
						
			// A period that was never saved, or that is no longer in CONCILIACAO, is left alone.
			// The early return skips the commit, and the finally still closes an owned connection.
			if (cf.getIdConciliacaoFinanceira() == null || !ConciliacaoFinanceira.CONCILIACAO.equals(cf.getSituacao()))
				return;
								
			// Only idCliente is set on the probe, so findByOthersFields matches every period of
			// that client; the extra where clause then narrows the match by date.
			ConciliacaoFinanceira conc = new ConciliacaoFinanceira();
			conc.setIdCliente(cf.getIdCliente());

			// Both sides are turned into the first day of their month and compared with a strict
			// greater-than, so cf's own month is excluded and only later months match. Ordering by
			// ano, mes visits them oldest first.
			ArrayList<ConciliacaoFinanceira> concs = findByOthersFields(
					conc, 
					usuario, 
					" date(concat(cf.ano,'-',cf.mes,'-01')) > date('" + StringUtil.lpad(cf.getAno().toString(), 4, '0') + "-" + cf.getMes() + "-01') ",
					"cf.ano, cf.mes", null);
			
			for (ConciliacaoFinanceira conciliacaoFinanceira : concs) {
				// Meeting a closed later period throws here, even after earlier rows in the loop
				// have been deleted. The catch below rolls those deletes back on the same
				// transaction.
				if (!ConciliacaoFinanceira.CONCILIACAO.equals(conciliacaoFinanceira.getSituacao())) {
					throw new GenericException("Não é possivel remover o periodo selecionado pois existem periodos posteriores com situação FECHADO");
				}
				trx.delete(conciliacaoFinanceira, usuario);
			}
			
			// cf is deleted only after all later periods are gone. This way, the periods left for
			// the client always end at the month before cf.
			trx.delete(cf, usuario);
			
			
			if (closeConnection)
				trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			// A failure while closing an owned connection is rethrown from finally, and it
			// replaces any exception already in flight.
			try { if (closeConnection) trx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
	}
	
	
	/**
	 * Runs a single reconciliation item for period cf and returns ItemConciliacao.OK or ERRO. The
	 * rules for opening, committing and rolling back the transaction are the same as in
	 * removerPeriodoConciliacao.
	 */
	@Override
	public String processarConciliacao(String itemConciliacao, ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		// An itemConciliacao matching none of the five constants below leaves ERRO as the result.
		// An owned transaction is still committed in that case.
		String status = ItemConciliacao.ERRO;
		
		try {
			trx.startTransaction();
			
			// Each branch gets the same transaction, so any writes made by the gratuidades
			// procedure and the reads made by the checks share one unit of work.
			if (ItemConciliacao.PROCESSAR_GRATUIDADES.equals(itemConciliacao)) {
				status = processarGratuidades(cf, idCliente, usuario, trx);
			} else if (ItemConciliacao.VALIDAR_INCONSISTENCIA_RECEBIMENTO.equals(itemConciliacao)) {
				status = verificarInconsistenciasRecebimento(cf, idCliente, usuario, trx);
			} else if (ItemConciliacao.VALIDAR_SOMA_ITENS_VALOR_ORIGINAL.equals(itemConciliacao)) {
				status = verificarInconsistenciasValorOriginalSomaItens(cf, idCliente, usuario, trx);
			} else if (ItemConciliacao.VALIDAR_SOMA_ITENS_VALOR_LIQUIDO.equals(itemConciliacao)) {
				status = verificarInconsistenciasValorLiquidoSomaItens(cf, idCliente, usuario, trx);
			} else if (ItemConciliacao.VALIDAR_VALOR_MAIOR_VALOR_ORIGINAL.equals(itemConciliacao)) {
				status = verificarInconsistenciasValorLiquidoMaiorQueOriginal(cf, idCliente, usuario, trx);
			}
			
			if (closeConnection)
				trx.commitTransaction();
			
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (closeConnection) trx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
		
		return status;
	}

	
	/**
	 * Runs the database procedure gratuidades() on the given transaction and turns any
	 * SQLException into a GenericException. When the call returns, the result is always OK. It
	 * needs a non-null trx, because it has no fallback of its own.
	 */
	public String processarGratuidades(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		try {
			trx.execute("call gratuidades()");
		} catch (SQLException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		return ItemConciliacao.OK;
	}
	
	
	/**
	 * Builds the window from the first day of cf's month to the date DateUtil.getUltimoDiaDoMes
	 * gives for it, the same way as the getData*Conciliacao helpers. The result is ERRO when at
	 * least one transaction in that window has a nonzero open balance.
	 */
	public String verificarInconsistenciasRecebimento(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		String dia = "01";
		String mes = StringUtil.lpad(cf.getMes().toString(), 2, '0');
		String ano = StringUtil.lpad(cf.getAno().toString(), 4, '0');		
		Date dataInicio = DateUtil.getSqlDateByFormat("yyyy-MM-dd", ano + "-" + mes + "-" + dia);
		Date dataFim = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataInicio));
		
		// No consolidation is passed, so the query is limited only by client and by the date
		// window.
		ArrayList<InconsistenciaPagamento> incs = findInconsistenciasRecebimento(dataInicio, dataFim, idCliente, null, usuario, trx);

		if (incs.size() > 0) return ItemConciliacao.ERRO;
		else                 return ItemConciliacao.OK;
	}
	
	/**
	 * Returns the rows behind the VALIDAR_INCONSISTENCIA_RECEBIMENTO check for cf's month, so they
	 * can be listed, opening its own transaction when trx is null.
	 */
	@Override
	public ArrayList<InconsistenciaPagamento> findInconsistenciasRecebimento(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
						
			Date dataInicio = getDataInicioConciliacao(cf);
			Date dataFim = getDataFimConciliacao(cf);
			ArrayList<InconsistenciaPagamento> incs = findInconsistenciasRecebimento(dataInicio, dataFim, idCliente, null, usuario, trx);
						
			if (closeConnection)
				trx.commitTransaction();

			return incs;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (closeConnection) trx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
	}
	
	/**
	 * Runs the SQL from getSqlFindInconsistenciasRecebimento on the given transaction, or without
	 * one when trx is null. The other find overloads below follow the same pattern.
	 */
	public ArrayList<InconsistenciaPagamento> findInconsistenciasRecebimento(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {		
		
		String query = getSqlFindInconsistenciasRecebimento(dataInicio, dataFim, idCliente, consolidacao, usuario, trx);
		ArrayList<InconsistenciaPagamento> incs = new ArrayList<InconsistenciaPagamento>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaPagamento.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaPagamento.class).select(query);
		
		return incs;
	}
	
	
	/**
	 * Lists active transactions, not in PARCIAL or ABERTO, whose value is not fully covered by
	 * active receipts and active write-offs (baixas) together. Each receipt or baixa counts as its
	 * amount minus encargos plus descontos.
	 */
	public String getSqlFindInconsistenciasRecebimento(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);
		
		// saldo = round(valor) − (Σrecebido − Σencargos + Σdescontos) − Σ(baixa − encargos +
		// descontos). For example, valor 100 with one receipt of 95, encargos 0 and descontos 5
		// gives 100 − 100 − 0 = 0, and the row is dropped. A receipt of 90 with no descontos
		// leaves 10, and the row is reported. The coalesce calls make a transaction with no
		// receipts or no baixas count those sums as 0.
		String query = 
				"select \n" +
				"\tpf.id_perfil, \n" +
				"\tpf.nome, \n" +
				"\tt.id_transacao, \n" +
				"\tt.data_vencimento, \n" +
				"\tt.situacao, \n" +
				"\tround(t.valor, 2) valor, \n" +
				"\tround(sum(tr.valor_recebido), 2) valor_pago, \n" +
				"\tround(sum(tr.valor_encargos), 2) valor_encargos, \n" +
				"\tround(sum(tr.valor_descontos), 2) valor_descontos, \n" +
				"\tround(\n" +
				"\t\t(round(t.valor, 2) - \n" +
				"\t\tcoalesce((round(sum(tr.valor_recebido),  2) - \n" +
				"\t\t round(sum(tr.valor_encargos),  2) + \n" +
				"\t\t round(sum(tr.valor_descontos), 2)),0) - \n" +
				"\t\tcoalesce((select \n" +
				"\t\t\t\tround(sum(bx.valor_baixa - bx.valor_encargos + bx.valor_descontos),2) \n" +
				"\t\t\tfrom \n" +
				"\t\t\t\ttb_transacao_baixa bx \n" +
				"\t\t\twhere \n" +
				"\t\t\t\tbx.id_transacao = t.id_transacao \n" +
				"\t\t\t\tand bx.status = 'ATIVO'),0) \n" +
				"\t\t), 2) saldo, \n" +
				"\to.descricao organizacao \n" +
				"from \n" +
				"\ttb_transacao t \n" +
				"\tleft join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' \n" +
				"\tinner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" +
				"\tinner join tb_org o on o.id_org = t.id_org \n" +
				"where \n" +
				"\to.id_cliente = " + idCliente + "" +
				"\tand t.situacao not in ('PARCIAL','ABERTO') \n" +
				"\tand t.status = 'ATIVO' " + whereData + whereConsolidacao + 
				"group by \n" +
				"\tt.id_transacao " +
				"having \n" +
				"\tsaldo <> 0";
		
		return query;
	}
	
	
	/**
	 * Filtro pelas datas de recebimento ou vencimento em tb_gratuidades_transacao.
	 */
	@Deprecated
	private String getWhereDatas(Date dataInicio, Date dataFim) {
		// An empty string means no date filter. This happens whenever either bound is null, which
		// is the case for the ajuste-free list queries called with null dates.
		String whereData = "";
		if (dataInicio != null && dataFim != null) {
			// A transaction matches when its tb_gratuidades_transacao row has a receipt date or a
			// due date inside the window. Both bounds are inclusive and are written with
			// Util.dateFormat.
			whereData = 
					" and ( " +
					"exists(select " +
					"		t2.id_transacao " +
					"	from " +
					"		tb_gratuidades_transacao t2 " +
					"	where " +
					"		t2.data_recebimento >= '" + Util.dateFormat.format(dataInicio) + "' " +
					"		and t2.data_recebimento <= '" + Util.dateFormat.format(dataFim) + "' " +
					"		and t2.id_transacao = t.id_transacao) " +
					"	or exists(select " +
					"		t2.id_transacao " +
					"	from " +
					"		tb_gratuidades_transacao t2 " +
					"	where " +
					"		t2.data_vencimento >= '" + Util.dateFormat.format(dataInicio) + "' " +
					"		and t2.data_vencimento <= '" + Util.dateFormat.format(dataFim) + "' " +
					"		and t2.id_transacao = t.id_transacao) ) ";
		}
		
		return whereData;
	}
	
	/**
	 * Limits a query to the transactions linked to one consolidation in tb_consolidacao_transacao.
	 * When the consolidation is null or has no id, the result is an empty string and nothing is
	 * filtered.
	 */
	private String getWhereConsolidacao(ConsolidacaoFinanceira consolidacao) {
		String whereConsolidacao = "";
		if (consolidacao != null && consolidacao.getIdConsolidacaoFinanceira() != null) {
			// The fragment starts with " and ", so callers must append it after a where clause
			// that already has at least one condition.
			whereConsolidacao = 
					" and t.id_transacao in (select " +
					"		ct2.id_transacao " +
					"	from " +
					"		tb_consolidacao_transacao ct2 " +
					"	where 1 = 1 " +
					"		and ct2.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";
		}
		
		return whereConsolidacao;
	}
	
	
	/**
	 * Checks the sum of the non-agreement items against valor_original for cf's month, using the
	 * audit-table query rather than the variant-3 query. The result is ERRO when any row comes
	 * back.
	 */
	public String verificarInconsistenciasValorOriginalSomaItens(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		Date dataInicio = getDataInicioConciliacao(cf);
		Date dataFim = getDataFimConciliacao(cf);
		ArrayList<InconsistenciaValorOriginal> incs = findInconsistenciasValorOriginalSomaItens(dataInicio, dataFim, idCliente, null, usuario, trx);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	
	/**
	 * Returns the rows behind VALIDAR_SOMA_ITENS_VALOR_ORIGINAL for cf's month, opening and
	 * closing its own transaction when trx is null.
	 */
	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginal(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
						
			Date dataInicio = getDataInicioConciliacao(cf);
			Date dataFim = getDataFimConciliacao(cf);
			ArrayList<InconsistenciaValorOriginal> incs = findInconsistenciasValorOriginalSomaItens(dataInicio, dataFim, idCliente, null, usuario, trx);
						
			if (closeConnection)
				trx.commitTransaction();

			return incs;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (closeConnection) trx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
	}
	
	
	/**
	 * Lists transactions found in tb_transacao_auditoria that have at least one item with a value
	 * carrying more than two decimal places. The saldo column is a constant 0 and is there only to
	 * fill InconsistenciaValorOriginal.
	 */
	@Deprecated
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasCasasDecimais(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);
		
		String query = 
				"select \n" + 
				"	pf.id_perfil, \n" + 
				"	pf.nome, \n" + 
				"	t.id_transacao, \n" + 
				"	t.data_vencimento, \n" + 
				"	t.valor_original, \n" + 
				"	t.valor, \n" + 
				"	0 saldo, \n" + 
				"	o.descricao organizacao \n" + 
				"from \n" + 
				"	tb_transacao_auditoria ta \n" + 
				"	inner join tb_transacao t on t.id_transacao = ta.id_transacao \n" + 
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" + 
				"	inner join tb_org o on o.id_org = t.id_org \n" + 
				"where \n" + 
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao +  
				" 	and exists(select \n" + 
				"					round(round(round(ti.valor - floor(ti.valor), 6)*100,2)-floor(round(round(ti.valor - floor(ti.valor), 6)*100,2)),2) val \n" + 
				"				from \n" + 
				"					tb_transacao_item ti \n" + 
				"				where \n" + 
				"					ti.id_transacao = t.id_transacao \n" + 
				"				having \n" + 
				"					val > 0)" + 
				"group by \n" + 
				"	t.id_transacao ";
		
		ArrayList<InconsistenciaValorOriginal> incs = new ArrayList<InconsistenciaValorOriginal>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query);
		
		return incs;
	}
	
	
	/**
	 * Same decimal-places test as findInconsistenciasCasasDecimais, but it reads tb_transacao
	 * directly rather than through the audit table, and it keeps only ATIVO transactions.
	 */
	public String getSqlFindInconsistenciasCasasDecimais3(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);
		
		String query = 
				"select \n" + 
				"	pf.id_perfil, \n" + 
				"	pf.nome, \n" + 
				"	t.id_transacao, \n" + 
				"	t.data_vencimento, \n" + 
				"	t.valor_original, \n" + 
				"	t.valor, \n" + 
				"	0 saldo, \n" + 
				"	o.descricao organizacao \n" + 
				"from \n" + 
				"	tb_transacao t \n" + 
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" + 
				"	inner join tb_org o on o.id_org = t.id_org \n" + 
				"where \n" + 
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao + 
				"  and t.status = 'ATIVO' " +
				" 	and exists(select \n" + 
				"					round(round(round(ti.valor - floor(ti.valor), 6)*100,2)-floor(round(round(ti.valor - floor(ti.valor), 6)*100,2)),2) val \n" + 
				"				from \n" + 
				"					tb_transacao_item ti \n" +
				"				where \n" + 
				"					ti.id_transacao = t.id_transacao \n" + 
				"				having \n" + 
				"					val > 0)" + 
				"group by \n" + 
				"	t.id_transacao ";
		
		return query;
	}
	
	
	/**
	 * Runs the SQL from getSqlFindInconsistenciasCasasDecimais3 and maps each row to
	 * InconsistenciaValorOriginal.
	 */
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasCasasDecimais3(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String query = getSqlFindInconsistenciasCasasDecimais3(dataInicio, dataFim, idCliente, consolidacao, usuario, trx);
		
		ArrayList<InconsistenciaValorOriginal> incs = new ArrayList<InconsistenciaValorOriginal>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query);
		
		return incs;
	}
	
	
	
	/**
	 * Compares valor_original with soma_itens_bruto, both read from tb_transacao_auditoria, and
	 * reports every transaction of the client where they differ after rounding to two places.
	 */
	@Deprecated
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginalSomaItens(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		// Both sides of saldo come from the audit row. For example, valor_original 200 with
		// soma_itens_bruto 199.99 gives saldo 0.01, and the row is reported. A null item sum
		// counts as 0, so such a transaction reports its whole valor_original.
		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.status, \n" +
				"	t.situacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor_original, \n" +
				"	ta.soma_itens_bruto soma_itens_nao_convenios, \n" +
				"	round(ta.valor_original - coalesce(ta.soma_itens_bruto,0),2) saldo, \n" +
			    "	o.descricao organizacao \n" +
				"from \n" +
				"	tb_transacao_auditoria ta \n" +
				"	inner join tb_transacao t on t.id_transacao = ta.id_transacao \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" +
			    "	inner join tb_org o on o.id_org = t.id_org \n" +
				"where \n" +
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao +
				"group by \n" +
				"	t.id_transacao " +
				"having \n" +
				"	saldo <> 0";
		
		ArrayList<InconsistenciaValorOriginal> incs = new ArrayList<InconsistenciaValorOriginal>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query);
		
		return incs;
	}
	
	
	
	/**
	 * Recomputes the item sum from tb_transacao_item instead of the audit table. Each item is
	 * signed +1 when its plan account's op equals the transaction's operacao and −1 otherwise.
	 */
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginalSomaItens3(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		// The left join matches only agreements whose deduzir_valor_original is 0 or null, so
		// c.id_convenio is null for items with no agreement and for items whose agreement deducts;
		// only those items are summed. For example, items of 120 (same op), 20 (opposite op) and
		// 30 (non-deducting agreement) sum to 100, which against valor_original 100 gives saldo 0,
		// and the row is not reported.
		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.status, \n" +
				"	t.situacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor_original, \n" +
				"	round(sum(\n" +
				"		(case when c.id_convenio is null then ti.valor else null end) * \n" +
				"		(case when pc.op = t.operacao then 1 else (-1) end)), 2) soma_itens_nao_convenios, \n" +
				"	round(t.valor_original - \n" +
				"		coalesce((round(sum(\n" +
				"		(case when c.id_convenio is null then ti.valor else null end) * \n" +
				"		(case when pc.op = t.operacao then 1 else (-1) end)), 2)),0),2) saldo, \n" +
				"	o.descricao organizacao \n" +
				"from \n" +
				"	tb_transacao t \n" +
				"   inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao \n" +
				"   inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" +
				"	inner join tb_org o on o.id_org = t.id_org \n" +
				"   left join tb_convenio c on c.id_convenio = ti.id_convenio and coalesce(c.deduzir_valor_original, 0) = 0 \n" +
				"where \n" +
				"	t.status = 'ATIVO' \n" +
				"	and o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao +
				"group by \n" +
				"	t.id_transacao " +
				"having \n" +
				"	saldo <> 0";
		
		ArrayList<InconsistenciaValorOriginal> incs = new ArrayList<InconsistenciaValorOriginal>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query);
		
		return incs;
	}
	
	
	/**
	 * Checks valor against the net item sum for cf's month using the audit-table query. The result
	 * is ERRO when any row comes back.
	 */
	public String verificarInconsistenciasValorLiquidoSomaItens(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		Date dataInicio = getDataInicioConciliacao(cf);
		Date dataFim = getDataFimConciliacao(cf);
		ArrayList<InconsistenciaValorLiquido> incs = findInconsistenciasValorLiquidoSomaItens(dataInicio, dataFim, idCliente, null, usuario, trx);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	
	/**
	 * Returns the rows behind VALIDAR_SOMA_ITENS_VALOR_LIQUIDO for cf's month, with the same
	 * transaction handling as the other cf-based find methods.
	 */
	@Override
	public ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
						
			Date dataInicio = getDataInicioConciliacao(cf);
			Date dataFim = getDataFimConciliacao(cf);
			ArrayList<InconsistenciaValorLiquido> incs = findInconsistenciasValorLiquidoSomaItens(dataInicio, dataFim, idCliente, null, usuario, trx);
						
			if (closeConnection)
				trx.commitTransaction();

			return incs;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (closeConnection) trx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
	}
	
	
	/**
	 * saldo = t.valor − ta.soma_itens_liquido with no coalesce, so a null audit sum makes saldo
	 * null. A null saldo fails the having test, and that transaction is never reported.
	 */
	@Deprecated
	public ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.status, \n" +
				"	t.situacao, \n" +
				"	t.valor, \n" +
				"	ta.soma_itens_liquido soma_itens, \n" +
				"	round(t.valor - ta.soma_itens_liquido, 2) saldo, \n" +
			    "	o.descricao organizacao \n" +
				"from \n" +
				"	tb_transacao_auditoria ta\n" +
				"	inner join tb_transacao t on t.id_transacao = ta.id_transacao \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" +
			    "	inner join tb_org o on o.id_org = t.id_org \n" +
				"where \n" +
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao +
				"group by \n" +
				"	t.id_transacao " +
				"having \n" +
				"	saldo <> 0";
		
		ArrayList<InconsistenciaValorLiquido> incs = new ArrayList<InconsistenciaValorLiquido>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorLiquido.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorLiquido.class).select(query);
		
		return incs;
	}
	
	
	
	/**
	 * Builds the net-sum check from live items. Every item counts, signed +1 when pc.op equals
	 * t.operacao and −1 otherwise, and only ATIVO transactions are included.
	 */
	public String getSqlFindInconsistenciasValorLiquidoSomaItens3(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		// For example, valor 150 with items of 200 (same op) and 40 (opposite op) gives soma_itens
		// 160 and saldo −10, so the row is reported. A transaction with no items cannot appear,
		// because the item join is an inner join.
		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.status, \n" +
				"	t.situacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor, \n" +
				"	round(sum(\n" +
				"		ti.valor * \n" +
				"		(case when pc.op = t.operacao then 1 else (-1) end)), 2) soma_itens, \n" +
				"	round(t.valor - \n" +
				"		coalesce((round(sum(\n" +
				"		ti.valor * \n" +
				"		(case when pc.op = t.operacao then 1 else (-1) end)), 2)),0),2) saldo, \n" +
				"	o.descricao organizacao \n" +
				"from \n" +
				"	tb_transacao t \n" +
				"   inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao \n" +
				"   inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" +
				"	inner join tb_org o on o.id_org = t.id_org \n" +
				"   left join tb_convenio c on c.id_convenio = ti.id_convenio and coalesce(c.deduzir_valor_original, 0) = 0 \n" +
				"where \n" +
				"	t.status = 'ATIVO' \n" +
				"	and o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao +
				"group by \n" +
				"	t.id_transacao " +
				"having \n" +
				"	saldo <> 0";
		
		return query;
	}
	
	
	
	/**
	 * Runs the SQL from getSqlFindInconsistenciasValorLiquidoSomaItens3 and maps each row to
	 * InconsistenciaValorLiquido.
	 */
	public ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens3(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String query = getSqlFindInconsistenciasValorLiquidoSomaItens3(dataInicio, dataFim, idCliente, consolidacao, usuario, trx);
		
		ArrayList<InconsistenciaValorLiquido> incs = new ArrayList<InconsistenciaValorLiquido>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorLiquido.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorLiquido.class).select(query);
		
		return incs;
	}
	
	
	
	/**
	 * Flags cf's month as ERRO when any transaction's net value is greater than its original
	 * value.
	 */
	public String verificarInconsistenciasValorLiquidoMaiorQueOriginal(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		Date dataInicio = getDataInicioConciliacao(cf);
		Date dataFim = getDataFimConciliacao(cf);
		ArrayList<InconsistenciaValor> incs = findInconsistenciasValorLiquidoMaiorQueOriginal(dataInicio, dataFim, idCliente, null, usuario, trx);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	
	
	/**
	 * Returns the rows behind VALIDAR_VALOR_MAIOR_VALOR_ORIGINAL for cf's month, opening its own
	 * transaction when trx is null.
	 */
	@Override
	public ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
						
			Date dataInicio = getDataInicioConciliacao(cf);
			Date dataFim = getDataFimConciliacao(cf);
			ArrayList<InconsistenciaValor> incs = findInconsistenciasValorLiquidoMaiorQueOriginal(dataInicio, dataFim, idCliente, null, usuario, trx);
						
			if (closeConnection)
				trx.commitTransaction();

			return incs;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (closeConnection) trx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
	}
	
	
	
	/**
	 * The columns set to null only fill the shape of InconsistenciaValor. The query has no group
	 * by, so having compares the selected valor and valor_original of each row one by one.
	 */
	public ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor_original, \n" +
				"	t.valor, \n" +
				"	null valor_soma_itens, \n" +
				"	null valor_pago, \n" +
				"	null valor_encargos, \n" +
				"	null valor_descontos, \n" +
				"	null saldo, \n" +
			    "	o.descricao organizacao \n" +
				"from \n" +
				"	tb_transacao_auditoria ta  \n" +
				"	inner join tb_transacao t on t.id_transacao = ta.id_transacao \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" +
			    "	inner join tb_org o on o.id_org = t.id_org \n" +
				"where \n" +
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao +
				"having \n" +
				"	valor > valor_original ";
		
		ArrayList<InconsistenciaValor> incs = new ArrayList<InconsistenciaValor>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValor.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValor.class).select(query);
		
		return incs;
	}
	
	
	/**
	 * Compares the two values rounded to six places, limited to ATIVO transactions. For example,
	 * 100.0000001 against 100 rounds to equal values and is not reported, while 100.01 against 100
	 * is reported.
	 */
	public String getSqlFindInconsistenciasValorLiquidoMaiorQueOriginal3(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.data_vencimento, \n" +
				"	round(t.valor_original, 6) valor_original, \n" +
				"	round(t.valor, 6) valor, \n" +
				"	null valor_soma_itens, \n" +
				"	null valor_pago, \n" +
				"	null valor_encargos, \n" +
				"	null valor_descontos, \n" +
				"	null saldo, \n" +
			    "	o.descricao organizacao \n" +
				"from \n" +
				"	tb_transacao t \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" +
			    "	inner join tb_org o on o.id_org = t.id_org \n" +
				"where \n" +
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao +
				"  	and t.status = 'ATIVO' " +
				"having \n" +
				"	valor > valor_original ";
		
		return query;
	}
	
	
	/**
	 * Runs the SQL from getSqlFindInconsistenciasValorLiquidoMaiorQueOriginal3 and maps each row
	 * to InconsistenciaValor.
	 */
	public ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal3(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String query = getSqlFindInconsistenciasValorLiquidoMaiorQueOriginal3(dataInicio, dataFim, idCliente, consolidacao, usuario, trx);

		ArrayList<InconsistenciaValor> incs = new ArrayList<InconsistenciaValor>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValor.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValor.class).select(query);
		
		return incs;
	}
	
	
	
	/**
	 * Turns ERRO when any transaction in cf's month is linked to more than one boleto that is not
	 * cancelled. The list is built by findInconsistenciasBoletosDuplicados with no consolidation
	 * filter.
	 */
	@Override
	public String verificarInconsistenciasBoletosDuplicados(ConciliacaoFinanceira cf, Integer idCliente, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		Date dataInicio = getDataInicioConciliacao(cf);
		Date dataFim = getDataFimConciliacao(cf);
		ArrayList<InconsistenciaValorOriginal> incs = findInconsistenciasBoletosDuplicados(dataInicio, dataFim, idCliente, null, usuario, trx);
		
		if (incs.size() > 0) return ItemConciliacao.ERRO;
		else                 return ItemConciliacao.OK;
	}
	
	
	/**
	 * Lists the client's transactions that are linked to some consolidation and still have
	 * situacao PARCIAL. The valor_original and valor columns are repeated under other names so the
	 * rows fit InconsistenciaValorOriginal.
	 */
	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasTransacoesParciais(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor_original, \n" +
				"	t.valor_original soma_itens_nao_convenios, \n" +
				"	t.valor saldo, \n" +
			    "	o.descricao organizacao \n" +
				"from \n" +
				"	tb_transacao t \n" +
				"	inner join tb_consolidacao_transacao ct on ct.id_transacao = t.id_transacao \n" +
				"	inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador " +
			    " inner join tb_org o on o.id_org = t.id_org " +
				" where \n" +
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao + 
				" 	and t.situacao = 'PARCIAL' " +
				" group by \n" +
				"	t.id_transacao ";
		
		ArrayList<InconsistenciaValorOriginal> incs = new ArrayList<InconsistenciaValorOriginal>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query);
		
		return incs;
	}

	
	/**
	 * Counts the distinct boletos of each consolidated transaction, leaving out CANCELADO links,
	 * and keeps the transactions with a count of 2 or more. Only transactions present in
	 * tb_consolidacao_transacao can appear, because of the inner join.
	 */
	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasBoletosDuplicados(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor_original, \n" +
				"	t.valor_original soma_itens_nao_convenios, \n" +
				"	t.valor saldo, \n" +
			    "	o.descricao organizacao, \n" +
				"	count(distinct bt.id_boleto) qtd from \n" +
				"	tb_boleto_transacao bt \n" +
				"	inner join tb_consolidacao_transacao ct on ct.id_transacao = bt.id_transacao \n" +
				"	inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira \n" +
				"	inner join tb_transacao t on t.id_transacao = bt.id_transacao " +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador " +
			    " inner join tb_org o on o.id_org = t.id_org " +
				" where \n" +
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao + 
				" 	and bt.status <> 'CANCELADO' " +
				" group by \n" +
				"	t.id_transacao " +
				" having \n" +
				"	qtd > 1 ";
		
		ArrayList<InconsistenciaValorOriginal> incs = new ArrayList<InconsistenciaValorOriginal>();
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query);
		
		return incs;
	}

	/**
	 * Builds SQL for active, consolidated transactions whose items use plan accounts from more
	 * than one id_grupo_contabil. For example, two items in grupo 1 and one in grupo 2 give qtd 2,
	 * and the row is reported.
	 */
	@Override
	public String getSqlFindInconsistenciasGrupoContabil(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor_original, \n" +
				"	t.valor_original soma_itens_nao_convenios, \n" +
				"	t.valor saldo, \n" +
			    "	o.descricao organizacao, \n" +
				"	count(distinct pc.id_grupo_contabil) qtd " +
				"from \n" +
				"	tb_consolidacao_transacao ct \n" +
				"	inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira \n" +
		  	    "	inner join tb_transacao t on t.id_transacao = ct.id_transacao \n" +
				"	inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao \n" +
				"	inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador " +
			    " inner join tb_org o on o.id_org = t.id_org " +
				" where \n" +
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao + 
				" 	and t.status = 'ATIVO' " +
				" group by \n" +
				"	t.id_transacao " +
				" having \n" +
				"	qtd > 1 ";
		
		return query;
	}

	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasGrupoContabil(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao,
			Usuario usuario, Transaction trx) throws GenericException, RemoteException {

		String query = getSqlFindInconsistenciasGrupoContabil(dataInicio, dataFim, idCliente, consolidacao, usuario, trx);
		ArrayList<InconsistenciaValorOriginal> incs = new ArrayList<InconsistenciaValorOriginal>();
		
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query);
		
		return incs;
	}

	/**
	 * Builds SQL for active consolidated transactions in which items under deducting agreements
	 * sum below zero, and that negative part is larger than the sum of the items flagged
	 * aplica_convenio.
	 */
	@Override
	public String getSqlFindInconsistenciasConveniosFinanciamento(Date dataInicio, Date dataFim, Integer idCliente,
			ConsolidacaoFinanceira consolidacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		
		String whereData = getWhereDatas(dataInicio, dataFim);
		String whereConsolidacao = getWhereConsolidacao(consolidacao);

		// For example, aplica_convenio items summing 80 and deducting-agreement items summing −100
		// give valor_conv −100 < 0 and a total of −20 < 0, so the row is reported. The same items
		// with valor_conv −50 total 30 and are not reported.
		String query = 
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor_original, \n" +
				"	t.valor_original soma_itens_nao_convenios, \n" +
				"	t.valor saldo, \n" +
			    "	o.descricao organizacao, \n" + 
			    "	ti.id_plano_conta, \n" + 
			    "   coalesce(round(sum(case when ti.aplica_convenio = 1 then ti.valor else null end), 2), 0) valor_itens, \n" +  
			    "   coalesce(round(sum(case when c.deduzir_valor_original = 1 then ti.valor else null end), 2), 0) valor_conv " +
				"from \n" +
				"	tb_consolidacao_transacao ct \n" +
				"	inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira \n" +
		  	    "	inner join tb_transacao t on t.id_transacao = ct.id_transacao \n" +
				"	inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao \n" +
				"	inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador " +
			    " inner join tb_org o on o.id_org = t.id_org " +
			    " left join tb_convenio c on c.id_convenio = ti.id_convenio " +
				" where \n" +
				"	o.id_cliente = " + idCliente + " " + whereData + whereConsolidacao + 
				" 	and t.status = 'ATIVO' " +
				" group by \n" +
				"		t.id_transacao " +
				" having \n" +
				"	 	valor_conv < 0 " +
	            "    	and (valor_itens + valor_conv) < 0 ";
		
		return query;
	}

	/**
	 * Runs the SQL from getSqlFindInconsistenciasConveniosFinanciamento and maps each row to
	 * InconsistenciaValorOriginal.
	 */
	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasConveniosFinanciamento(Date dataInicio, Date dataFim, Integer idCliente, ConsolidacaoFinanceira consolidacao,
			Usuario usuario, Transaction trx) throws GenericException, RemoteException {

		String query = getSqlFindInconsistenciasConveniosFinanciamento(dataInicio, dataFim, idCliente, consolidacao, usuario, trx);
		ArrayList<InconsistenciaValorOriginal> incs = new ArrayList<InconsistenciaValorOriginal>();
		
		if (trx != null)
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query, trx);
		else
			incs = QueryFactory.getInstance().newInstance(InconsistenciaValorOriginal.class).select(query);
		
		return incs;
	}
	
	
	/**
	 * Closes the open balance of one transaction by adding it to descontos when the balance is
	 * positive, or to encargos when it is negative. The adjustment goes on the first active
	 * receipt, unless that receipt is consolidated with a hash or there is no receipt, in which
	 * case it goes on the first active baixa.
	 */
	@Override
	public void ajusteTransacaoRecebimento(Integer idTransacao, Usuario usuario) throws GenericException, RemoteException {
		TransacaoRecebimento tr = new TransacaoRecebimento();
		tr.setIdTransacao(idTransacao);
		tr.setStatus("ATIVO");
		
		ArrayList<TransacaoRecebimento> recs = findByOthersFields(tr, usuario);
		Transacao transacao = new Transacao();
		transacao.setIdTransacao(idTransacao);
		transacao = findByPrimaryKey(transacao, usuario);
		
		// saldo starts at valor, and each active baixa and receipt takes away (amount − encargos +
		// descontos), rounded to 2 places at each step. This is the same balance the recebimento
		// check computes in SQL.
		double saldo = transacao.getValor();
		TransacaoBaixa bx = new TransacaoBaixa();
		bx.setStatus(Transacao.ATIVO);
		bx.setIdTransacao(transacao.getIdTransacao());
		ArrayList<TransacaoBaixa> baixas = findByOthersFields(bx, usuario);
		
		for (TransacaoBaixa tbx : baixas) {
			saldo = FinanceiroUtil.subtrai(saldo, tbx.getValorBaixa(), 2);
			saldo = FinanceiroUtil.soma(saldo, tbx.getValorEncargos(), 2);
			saldo = FinanceiroUtil.subtrai(saldo, tbx.getValorDescontos(), 2);
		}
		
		for (TransacaoRecebimento rec : recs) {
			saldo = FinanceiroUtil.subtrai(saldo, rec.getValorRecebido(), 2);
			saldo = FinanceiroUtil.soma(saldo, rec.getValorEncargos(), 2);
			saldo = FinanceiroUtil.subtrai(saldo, rec.getValorDescontos(), 2);
		}
		
		// recs.get(0) is the same object as the first element of recs, so when the receipt loop
		// below saves every receipt it also saves the adjustment made to tr. With neither receipts
		// nor baixas, baixas.get(0) throws IndexOutOfBoundsException.
		if (recs.size() > 0) tr = recs.get(0);
		else bx = baixas.get(0);
		
		
		// A transaction that already balances is left untouched, and nothing is written.
		if (saldo == 0)
			return;
		
		// Recebimentos já consolidados (com hash) não são alterados; o ajuste vai para a baixa
		ArrayList<ConsolidacaoRecebimento> crs = new ArrayList<ConsolidacaoRecebimento>();
		// Only a receipt loaded from recs carries an id, so the hash lookup runs only when there
		// is a real receipt to adjust.
		if (tr.getIdTransacaoRecebimento() != null) {
			ConsolidacaoRecebimento cr = new ConsolidacaoRecebimento();
			cr.setIdTransacaoRecebimento(tr.getIdTransacaoRecebimento());
			crs = super.findByOthersFields(cr, usuario, " ctr.hash_code is not null", null, null);
		}
		
		if (crs.isEmpty() && tr.getIdTransacaoRecebimento() != null) {
			// For example, valor 100 with one receipt of 98 and no encargos or descontos gives
			// saldo 2, so descontos becomes 2 and 100 − (98 − 0 + 2) = 0. With a receipt of 103
			// the saldo is −3, so encargos becomes 3 and the balance is also 0.
			if (saldo > 0) tr.setValorDescontos(FinanceiroUtil.soma(tr.getValorDescontos(), saldo, 2));
			else           tr.setValorEncargos(FinanceiroUtil.soma(tr.getValorEncargos(), (saldo*(-1)), 2));
			
			String queryUpdate = null;
			
			for (TransacaoRecebimento rec : recs) {
				// When a receipt has both encargos and descontos, only their difference is kept,
				// on the larger side. For example, encargos 5 and descontos 3 become 2 and 0. The
				// net −encargos + descontos stays −2, so the balance does not change.
				if (rec.getValorEncargos() > 0 && rec.getValorDescontos() > 0) {
					if (rec.getValorEncargos() > rec.getValorDescontos()) {
						rec.setValorEncargos(FinanceiroUtil.subtrai(rec.getValorEncargos(), rec.getValorDescontos(), 2));
						rec.setValorDescontos(0.0);
					} else {
						rec.setValorDescontos(FinanceiroUtil.subtrai(rec.getValorDescontos(), rec.getValorEncargos(), 2));
						rec.setValorEncargos(0.0);
					}
				}
				
				rec.setDadosBasicos(usuario, false);
				// Every active receipt is rewritten through an UPDATE built by Update.getUpdate,
				// not only the adjusted one, so the netting above is saved for all of them.
				queryUpdate = Update.getUpdate(rec);
				executeQuery(queryUpdate, usuario);
			}
		} else {
			// This branch also runs when the first receipt is consolidated. It needs at least one
			// active baixa, or baixas.get(0) throws.
			bx = baixas.get(0);
			if (saldo > 0) bx.setValorDescontos(FinanceiroUtil.soma(bx.getValorDescontos(), saldo, 2));
			else           bx.setValorEncargos(FinanceiroUtil.soma(bx.getValorEncargos(), (saldo*(-1)), 2));
			
			String queryUpdate = null;
			
			for (TransacaoBaixa bai : baixas) {
				if (bai.getValorEncargos() > 0 && bai.getValorDescontos() > 0) {
					if (bai.getValorEncargos() > bai.getValorDescontos()) {
						bai.setValorEncargos(FinanceiroUtil.subtrai(bai.getValorEncargos(), bai.getValorDescontos(), 2));
						bai.setValorDescontos(0.0);
					} else {
						bai.setValorDescontos(FinanceiroUtil.subtrai(bai.getValorDescontos(), bai.getValorEncargos(), 2));
						bai.setValorEncargos(0.0);
					}
				}
				
				bai.setDadosBasicos(usuario, false);
				queryUpdate = Update.getUpdate(bai);
				executeQuery(queryUpdate, usuario);
			}
		}
	}
	
	
	/**
	 * Sets valor_original to the audit table's soma_itens_bruto for the listed transactions whose
	 * audit saldo is nonzero. The rows are staged in a work table that is dropped before and after
	 * use.
	 */
	@Override
	@Deprecated
	public void ajusteTransacaoValorOriginal(String idsTransacao, Usuario usuario) throws GenericException, RemoteException {
		idsTransacao = normalizarIdsTransacao(idsTransacao);
		// All the ajuste methods that stage rows use this same table name. Dropping it first
		// clears anything left behind by an earlier run that stopped before its final drop.
		executeQuery("drop table if exists tb_ajuste_valor_original_tmp", usuario);
		
		String query =
				"create table tb_ajuste_valor_original_tmp " +
				"select " +
			    "	pf.id_perfil, " +
			    "	pf.nome, " +
			    "	t.id_transacao, " +
			    "	t.data_vencimento, " +
			    "	t.valor_original, " +
			    "	ta.soma_itens_bruto soma_itens_nao_convenios, " +
			    "	round(ta.valor_original - coalesce(ta.soma_itens_bruto,0),2) saldo, " +
		        "	o.descricao organizacao " +
			    "from " +
			    "	tb_transacao_auditoria ta " +
			    "	inner join tb_transacao t on t.id_transacao = ta.id_transacao " +
			    "	inner join tb_perfil pf on pf.id_perfil = t.id_pagador " +
			    "	inner join tb_org o on o.id_org = t.id_org " +
			    "where " +
			    "	t.id_transacao in (" + idsTransacao + ") " +
			    "group by " +
			    "	t.id_transacao having " +
			    "	saldo <> 0 ";
		executeQuery(query, usuario);

		// Only transactions staged with a nonzero saldo are rewritten, so ids that already balance
		// are left as they are.
		query = " update " +
				"	 tb_ajuste_valor_original_tmp tmp " +
				"    inner join tb_transacao t on t.id_transacao = tmp.id_transacao " +
				"set " +
				"	 t.valor_original = tmp.soma_itens_nao_convenios";
		executeQuery(query, usuario);
		
		executeQuery("drop table if exists tb_ajuste_valor_original_tmp", usuario);
	}
	
	
	/**
	 * Uses the live, signed item sum from findInconsistenciasValorOriginalSomaItens3 for the
	 * listed ATIVO transactions, and writes its absolute value into valor_original.
	 */
	@Override
	public void ajusteTransacaoValorOriginal3(String idsTransacao, Usuario usuario) throws GenericException, RemoteException {
		idsTransacao = normalizarIdsTransacao(idsTransacao);
		executeQuery("drop table if exists tb_ajuste_valor_original_tmp", usuario);
		
		String query =
				"create table tb_ajuste_valor_original_tmp " +
				"select \n" +
				"	pf.id_perfil, \n" +
				"	pf.nome, \n" +
				"	t.id_transacao, \n" +
				"	t.status, \n" +
				"	t.situacao, \n" +
				"	t.data_vencimento, \n" +
				"	t.valor_original, \n" +
				"	round(sum(\n" +
				"		(case when c.id_convenio is null then ti.valor else null end) * \n" +
				"		(case when pc.op = t.operacao then 1 else (-1) end)), 2) soma_itens_nao_convenios, \n" +
				"	round(t.valor_original - \n" +
				"		coalesce((round(sum(\n" +
				"		(case when c.id_convenio is null then ti.valor else null end) * \n" +
				"		(case when pc.op = t.operacao then 1 else (-1) end)), 2)),0),2) saldo, \n" +
			    "	o.descricao organizacao \n" +
				"from \n" +
				"	tb_transacao t \n" +
				"   inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao \n" +
				"   inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador \n" +
				"	inner join tb_org o on o.id_org = t.id_org \n" +
				"   left join tb_convenio c on c.id_convenio = ti.id_convenio and coalesce(c.deduzir_valor_original, 0) = 0 \n" +
				"where \n" +
				"	t.status = 'ATIVO' \n" +
				"	and t.id_transacao in (" + idsTransacao + ") " +
				"group by " +
				"	t.id_transacao having " +
				"	saldo <> 0";
		executeQuery(query, usuario);

		// abs keeps valor_original positive when the signed sum is negative. For example, a sum of
		// −100 stores 100.
		query = " update " +
				"	 tb_ajuste_valor_original_tmp tmp " +
				"    inner join tb_transacao t on t.id_transacao = tmp.id_transacao " +
				"set " +
				"	 t.valor_original = abs(tmp.soma_itens_nao_convenios)";
		executeQuery(query, usuario);
		
		executeQuery("drop table if exists tb_ajuste_valor_original_tmp", usuario);
	}
	
	
	/**
	 * Rounds every item value of the listed transactions to two places, then does the same for the
	 * cost-centre split values of those items.
	 */
	@Override
	public void ajusteTransacaoCasasDecimais(String idsTransacao, Usuario usuario) throws GenericException, RemoteException {
		idsTransacao = normalizarIdsTransacao(idsTransacao);
		String query =
				"update " +
				"	tb_transacao_item ti " +
				"set " +
				"	ti.valor = round(ti.valor, 2) " +
				"where " +
				"	ti.id_transacao in (" + idsTransacao + ") ";
		executeQuery(query, usuario);
		
		// The cost-centre rows are reached through their items, so the where clause can filter by
		// transaction id even though tb_transacao_centro_custo is the table being updated.
		query =
				"update " +
				"	tb_transacao_item ti " +
				"	inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item " +
				"set " +
				"	tcc.valor = round(tcc.valor, 2) " +
				"where " +
				"	ti.id_transacao in (" + idsTransacao + ") ";
		executeQuery(query, usuario);
	}
	
	
	/**
	 * Moves each listed transaction's audit saldo (valor − soma_itens_liquido) into one chosen
	 * item so that the items add up to valor.
	 */
	@Override
	@Deprecated
	public void ajusteTransacaoValorLiquido(String idsTransacao, Usuario usuario) throws GenericException, RemoteException {
		idsTransacao = normalizarIdsTransacao(idsTransacao);
		executeQuery("drop table if exists tb_ajuste_valor_original_tmp", usuario);
		
		// The chosen item has the same operation as the transaction (plan operacao SOMA maps to
		// '+', anything else to '−'), has no agreement and a positive value, and has the highest
		// pc.indice. When no item qualifies, id_transacao_item is null and the transaction is
		// skipped below.
		String query =
				"create table tb_ajuste_valor_original_tmp " +
				"select " + 
				"	pf.id_perfil, " + 
				"	pf.nome, " + 
				"	t.id_transacao, " + 
				"	t.data_vencimento, " + 
				"	t.valor, " + 
				"	ta.soma_itens_liquido soma_itens, " + 
				"	round(t.valor - ta.soma_itens_liquido, 2) saldo, " + 
			    "	o.descricao organizacao, " +
				"	(select " +
				"		ti.id_transacao_item " +
				"	from " +
				"		tb_transacao_item ti " +
				"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " +
				"	where " +
				"		ti.id_transacao = t.id_transacao " +
				"		and (case when pc.operacao = 'SOMA' then '+' else '-' end) = t.operacao " +
			    "		and ti.id_convenio is null " +
				"		and ti.valor > 0 " +
				"	order by " +
				"		pc.indice desc " +
				"	limit 1) id_transacao_item " +
				"from " +
				"	tb_transacao_auditoria ta" + 
				"	inner join tb_transacao t on t.id_transacao = ta.id_transacao " + 
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador " + 
			    "	inner join tb_org o on o.id_org = t.id_org " +
			    "where " +
		  	    "	t.id_transacao in (" + idsTransacao + ") " +
				"group by " +
				"	t.id_transacao " +
				"having " +
				"	saldo <> 0 ";
		executeQuery(query, usuario);

		// A negative saldo lowers the chosen item only when the item can take the whole cut. For
		// example, valor 100 with items summing 100.05 gives saldo −0.05, and an item of 30
		// becomes 29.95. An item of 0.03 would be left unchanged.
		query =
				" update " +
				"	 tb_ajuste_valor_original_tmp tmp " +
				"    inner join tb_transacao_item ti on ti.id_transacao_item = tmp.id_transacao_item " +
				"    inner join tb_transacao t on t.id_transacao = ti.id_transacao " +
				"set " +
				"	 ti.valor = round(ti.valor + tmp.saldo,2) " +
				"where " +
				"	 tmp.id_transacao_item is not null " +
				"	 and ti.valor >= round((tmp.saldo * (-1)), 2) " +
				"	 and tmp.saldo < 0 ";
		executeQuery(query, usuario);
		
		// A positive saldo is added to the chosen item with no limit. For example, saldo 0.10
		// raises an item of 30 to 30.10.
		query =
				" update " +
				"	 tb_ajuste_valor_original_tmp tmp " +
				"    inner join tb_transacao_item ti on ti.id_transacao_item = tmp.id_transacao_item " +
				"    inner join tb_transacao t on t.id_transacao = ti.id_transacao " +
				"set " +
				"	 ti.valor = round(ti.valor + tmp.saldo,2) " +
				"where " +
				"	 tmp.id_transacao_item is not null " +
				"	 and tmp.saldo > 0 ";
		executeQuery(query, usuario);
		
		executeQuery("drop table if exists tb_ajuste_valor_original_tmp", usuario);
	}
	
	
	/**
	 * Same two-step correction as ajusteTransacaoValorLiquido, but the saldo comes from the live
	 * signed item sum of ATIVO transactions, and the chosen item is matched with pc.op =
	 * t.operacao directly.
	 */
	@Override
	public void ajusteTransacaoValorLiquido3(String idsTransacao, Usuario usuario) throws GenericException, RemoteException {
		idsTransacao = normalizarIdsTransacao(idsTransacao);
		executeQuery("drop table if exists tb_ajuste_valor_original_tmp", usuario);
		
		String query =
				"create table tb_ajuste_valor_original_tmp " +
				"select \n" + 
				"	pf.id_perfil, \n" + 
				"	pf.nome, \n" + 
				"	t.id_transacao, \n" +
				"	t.status, \n" +
				"	t.situacao, \n" +
				"	t.data_vencimento, \n" + 
				"	t.valor, \n" + 
				"	round(sum(\n" +
				"		ti.valor * \n" +
				"		(case when pc.op = t.operacao then 1 else (-1) end)), 2) soma_itens, \n" + 
				"	round(t.valor - \n" +
				"		coalesce((round(sum(\n" +
				"		ti.valor * \n" +
				"		(case when pc.op = t.operacao then 1 else (-1) end)), 2)),0),2) saldo, \n" +
			    "	o.descricao organizacao, \n" +
				"	(select \n" +
				"		ti.id_transacao_item \n" +
				"	from \n" +
				"		tb_transacao_item ti \n" +
				"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta \n" +
				"	where \n" +
				"		ti.id_transacao = t.id_transacao \n" +
				"		and pc.op = t.operacao \n" +
				"		and ti.id_convenio is null \n" +
				"		and ti.valor > 0 \n" +
				"	order by \n" +
				"		pc.indice desc \n" +
				"	limit 1) id_transacao_item " +
				"from \n" +
				"	tb_transacao t \n" +
				"   inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao \n" +
				"   inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta \n" +
				"	inner join tb_perfil pf on pf.id_perfil = t.id_pagador " +
			    "	inner join tb_org o on o.id_org = t.id_org " +
				"   left join tb_convenio c on c.id_convenio = ti.id_convenio and coalesce(c.deduzir_valor_original, 0) = 0 \n" +
				"where \n" +
				"	t.status = 'ATIVO' \n" +
				"	and t.id_transacao in (" + idsTransacao + ") " +
				"group by \n" +
				"	t.id_transacao " +
				"having \n" +
				"	saldo <> 0";
		executeQuery(query, usuario);

		query =
				" update " +
				"	 tb_ajuste_valor_original_tmp tmp " +
				"    inner join tb_transacao_item ti on ti.id_transacao_item = tmp.id_transacao_item " +
				"    inner join tb_transacao t on t.id_transacao = ti.id_transacao " +
				"set " +
				"	 ti.valor = round(ti.valor + tmp.saldo,2) " +
				"where " +
				"	 tmp.id_transacao_item is not null " +
				"	 and ti.valor >= round((tmp.saldo * (-1)), 2) " +
				"	 and tmp.saldo < 0 ";
		executeQuery(query, usuario);
		
		query =
				" update " +
				"	 tb_ajuste_valor_original_tmp tmp " +
				"    inner join tb_transacao_item ti on ti.id_transacao_item = tmp.id_transacao_item " +
				"    inner join tb_transacao t on t.id_transacao = ti.id_transacao " +
				"set " +
				"	 ti.valor = round(ti.valor + tmp.saldo,2) " +
				"where " +
				"	 tmp.id_transacao_item is not null " +
				"	 and tmp.saldo > 0 ";
		executeQuery(query, usuario);
		
		executeQuery("drop table if exists tb_ajuste_valor_original_tmp", usuario);
	}
	
	
	
	/**
	 * Parses each comma-separated piece as a long and joins the results back with commas, so only
	 * numbers reach the SQL in(...) lists. For example, " 12, 007" becomes "12,7". Any piece that
	 * does not parse, an empty string included, raises a GenericException naming it. A null input
	 * returns null.
	 */
	private String normalizarIdsTransacao(String idsTransacao) throws GenericException {
		if (idsTransacao == null)
			return null;
		StringBuilder ids = new StringBuilder();
		for (String id : idsTransacao.split(",")) {
			try {
				long valor = Long.parseLong(id.trim());
				if (ids.length() > 0) ids.append(",");
				ids.append(valor);
			} catch (NumberFormatException e) {
				throw new GenericException("Identificador de transação inválido: " + id);
			}
		}
		return ids.toString();
	}
	
	/**
	 * Gives the first day of cf's month, with the year padded to four digits and the month to two;
	 * for example, mes 3 becomes "03".
	 */
	private Date getDataInicioConciliacao(ConciliacaoFinanceira cf) {
		String dia = "01";
		String mes = StringUtil.lpad(cf.getMes().toString(), 2, '0');
		String ano = StringUtil.lpad(cf.getAno().toString(), 4, '0');		
		return DateUtil.getSqlDateByFormat("yyyy-MM-dd", ano + "-" + mes + "-" + dia);
	}
	
	/**
	 * Rebuilds the first-of-month date and returns the date DateUtil.getUltimoDiaDoMes gives for
	 * it. This is the inclusive upper bound that getWhereDatas uses.
	 */
	private Date getDataFimConciliacao(ConciliacaoFinanceira cf) {
		String dia = "01";
		String mes = StringUtil.lpad(cf.getMes().toString(), 2, '0');
		String ano = StringUtil.lpad(cf.getAno().toString(), 4, '0');		
		Date dataInicio = DateUtil.getSqlDateByFormat("yyyy-MM-dd", ano + "-" + mes + "-" + dia);
		return DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(dataInicio));
	}
	
}
