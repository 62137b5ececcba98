/*
 * Builds and tears down monthly financial consolidation periods. It creates one period row per
 * month and fills link tables with the transactions, receipts, write-offs, cancellations,
 * agreements, cash closings, bank accounts and transfers that belong to a period's month. It runs
 * consistency checks that each answer ItemConciliacao.ERRO or OK, and on closing it flags the
 * linked source rows as consolidated. Loaders skip rows already linked to the same period, so they
 * can be rerun. Closing and reopening each run in one database transaction: closing may freeze
 * hash codes and item snapshots, and reopening is refused while any later period is consolidated.
 */
package financeiro.manager.impl.gestao;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.CaixaManager;
import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.manager.impl.ConciliacaoFinanceiraManagerImpl;
import financeiro.manager.impl.MovimentacaoManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.InconsistenciaPagamento;
import financeiro.persistencia.tables.InconsistenciaValor;
import financeiro.persistencia.tables.InconsistenciaValorLiquido;
import financeiro.persistencia.tables.InconsistenciaValorOriginal;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.Transferencia;
import financeiro.persistencia.tables.dre.MovimentacaoTransacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoAcordo;
import financeiro.persistencia.tables.gestao.ConsolidacaoAgenciaConta;
import financeiro.persistencia.tables.gestao.ConsolidacaoBaixa;
import financeiro.persistencia.tables.gestao.ConsolidacaoCaixa;
import financeiro.persistencia.tables.gestao.ConsolidacaoCancelamento;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceiraLog;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceiraResumo;
import financeiro.persistencia.tables.gestao.ConsolidacaoRecebimento;
import financeiro.persistencia.tables.gestao.ConsolidacaoTransacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoTransferencia;
import financeiro.persistencia.tables.gestao.ItemConciliacao;
import financeiro.persistencia.tables.gestao.TransacaoAuditoria;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Server-side manager. Queries and inserts go through the inherited ObjectManagerImpl helpers, and
 * many checks hand their SQL building to ConciliacaoFinanceiraManager or MovimentacaoManager,
 * which are obtained from ObjectManagerServerCache.
 */
public class ConsolidacaoFinanceiraManagerImpl extends ObjectManagerImpl implements
		ConsolidacaoFinanceiraManager {

	/**
	 * Nothing runs here beyond the implicit superclass constructor.
	 */
	public ConsolidacaoFinanceiraManagerImpl() throws RemoteException {
	}

	/**
	 * Collects every missing setting before failing, so the user sees all gaps in one message. It
	 * returns true only when both checks find nothing and never returns false. Example: two
	 * organisations without a config row and one active config lacking a plan id give three "- "
	 * lines, with a blank line between the two groups.
	 */
	@Override
	public boolean validaConfiguracoesFinanceiras(Usuario usuario, Integer idCliente) throws GenericException, RemoteException {

		// Only idCliente is filled on the example object handed to findByOthersFields; the extra
		// where does the real filtering.
		Org org = new Org();
		org.setIdCliente(idCliente);
		String msgs = "";
		
		// Selects organisations that have no row at all in tb_config_financeiro.
		String where = 
				"tb_org.id_org not in (select x.id_org" +
				" from tb_config_financeiro x )";

		ArrayList<Org> orgs = super.findByOthersFields(org, usuario, where , null, null);
		for (Org o : orgs)
			msgs += "- Organização " + o.getDescricao() + " não possui Config. Financeira;"  + "\n";
		
		
		// Adds a blank separator line only when the first check produced messages, so a clean
		// first check adds no leading gap.
		if ( !"".equals(msgs)  )
			msgs += "\n";
		
		// The second check covers configurations whose organisation status is ATIVO in any letter
		// case, because of upper().
		ConfiguracaoFinanceiro cfg = new ConfiguracaoFinanceiro();
		where = " upper(org.status) = 'ATIVO' ";

		ArrayList<ConfiguracaoFinanceiro> configs = super.findByOthersFields(cfg,usuario,where,null,null);
		
		// A configuration is reported when any one of its four processing-data plan ids is null;
		// one report line is written per configuration, not per missing id.
		for (ConfiguracaoFinanceiro config : configs) 
			if (
					config.getIdPlanoContaProcessaDadosEncargos() == null || 
					config.getIdPlanoContaProcessaDadosDescontos() == null || 
					config.getIdPlanoContaProcessaDadosEncargosDespesas() == null ||
					config.getIdPlanoContaProcessaDadosDescontosDespesas() == null )
				msgs += "- " + config.get_org() + " - Planos de Contas de Processamento de dados para encargos ou descontos;"  + "\n";
		
		// Failure is signalled by the exception carrying every message, so callers must treat
		// GenericException as the negative answer.
		if (!"".equals(msgs) )
			throw new GenericException("Configurações pendentes para você continuar com a consolidação financeira:\n" + msgs);
		
		
		
		return true;
	}
	
	
	/**
	 * Undoes consolidation for the given cash closings. Period, user and list are checked before a
	 * connection is opened. The delete is keyed only by the caixa id, so the closing's link rows
	 * go from every period, not just the one passed in, whose id is only checked for presence.
	 */
	@Override
	public void cancelarConsolidacaoCaixaConta(
			ConsolidacaoFinanceira consolidacao,
			ArrayList<CaixaConta> caixas, Usuario usuario)
					throws GenericException, RemoteException {

		if (consolidacao == null || consolidacao.getIdConsolidacaoFinanceira() == null)
			throw new GenericException("Nenhum Período de Consolidação informado.");

		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum Usuário informado.");

		if ( Validate.isEmpty(caixas) )
			throw new GenericException("Nenhum Caixa informado.");

		
		// Own transaction: the delete and the flag reset for all caixas commit together or not at
		// all.
		Transaction trxx = DataModulo.newTransaction();
		try{
			try{
				trxx.startTransaction();

				for (CaixaConta caixa : caixas){
					// Link rows are removed first, then the consolidado flag on the tb_caixa_conta
					// row is put back to 0.
					trxx.execute("delete cc from tb_consolidacao_caixa cc where cc.id_caixa_conta = " + caixa.getIdCaixaConta());
					trxx.execute("update tb_caixa_conta cc set cc.consolidado = 0" +
							" where cc.id_caixa_conta = " + caixa.getIdCaixaConta() + "");
				}

				trxx.commitTransaction();
			}catch(Exception e){
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		}finally{
			// The connection is closed on every path. A close failure is thrown from finally,
			// which by Java rules replaces any exception already on its way out.
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Links transactions of the period's month in up to two passes, first by due date, then by
	 * competence date, and returns the sum of the counts each pass reports.
	 */
	@Override
	public int carregarTransacoes(ConsolidacaoFinanceira consolidacao, Usuario usuario) throws GenericException, RemoteException {
		
		// Taken from the cache and may be null; with no configuration the due-date pass always
		// runs.
		ConfiguracaoGratuidades config = findByCache(new ConfiguracaoGratuidades(), usuario);
		
		
		int rows = 0;
		
		ArrayList<Transacao> transacoes = null;
		Transacao t = new Transacao();
		
		// The not-in subquery skips transactions already linked to this period, which keeps reruns
		// and the later competence pass from linking a row twice.
		String where = 
				" month(t.data_vencimento) = " + consolidacao.getMes()
				+ "  and year(t.data_vencimento) = " + consolidacao.getAno()
				+ "  and t.id_transacao not in ("
				+ "				select "
				+ "					ct.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_transacao ct "
				+ "				where "
				+ "					ct.id_transacao = t.id_transacao "
				+ "					and ct.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";
		
		
		// The due-date pass is skipped only when the configuration has both
		// processamentoPorPlanoConta and permiteAlterarVencimento equal to 1; in that mode only
		// the competence date decides membership.
		boolean consolidarVencimento = true;
		
		//teste para modalidade por plano de conta
		if (config != null && Validate.eq(config.getProcessamentoPorPlanoConta(), 1) 
				&& Validate.eq(config.getPermiteAlterarVencimento(), 1))
			consolidarVencimento = false;
		
		
		
		
		if (consolidarVencimento){
			// The empty string is passed as the order-by argument, so the rows come back in
			// whatever order the query yields.
			transacoes = findByOthersFields(t, usuario, where, "", null);
	
			rows += gravarConsolidacaoTransacoes(consolidacao, transacoes, usuario);
		}
		
		
		//busca transações pela Competência
		where = " month(t.data_competencia) = " + consolidacao.getMes()
				+ "  and year(t.data_competencia) = " + consolidacao.getAno()
				+ "  and t.id_transacao not in ("
				+ "				select "
				+ "					ct.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_transacao ct "
				+ "				where "
				+ "					ct.id_transacao = t.id_transacao "
				+ "					and ct.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";


		
		// The competence pass runs in every mode. Its where was rebuilt with the same exclusion,
		// so transactions linked by the due-date pass are not inserted again.
		transacoes = findByOthersFields(t, usuario, where, "", null);
		
		rows += gravarConsolidacaoTransacoes(consolidacao, transacoes, usuario);
		
		
		return rows;
	}
	
	/**
	 * Shared by every loader that pulls in transactions. Each given transaction becomes one
	 * ConsolidacaoTransacao link, with audit fields filled by setDadosBasicos. The result is the
	 * number of distinct transaction ids linked to the whole period, not the number just inserted,
	 * because the count query filters only by period id. An empty list inserts nothing but still
	 * runs the count.
	 */
	public int gravarConsolidacaoTransacoes(
			ConsolidacaoFinanceira consolidacao,
			ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException {
		
		
		ArrayList<ConsolidacaoTransacao> cts = new ArrayList<ConsolidacaoTransacao>();
		for (Transacao transacao : transacoes) {
			ConsolidacaoTransacao ct = new ConsolidacaoTransacao();
			ct.setIdTransacao(transacao.getIdTransacao());
			ct.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
			ct.setDadosBasicos(usuario, true);
			cts.add(ct);
		}
		
		// One bulkInsert call writes all links. Nothing here checks for duplicates; every caller
		// filters out transactions already linked to the period before calling.
		bulkInsert(cts, null, 500, usuario);
		
		
		// The same query text is used by carregaResumoConsolidacaoFinanceira, so the summary shows
		// the same figure loading reported.
		String query = getQueryQuantidadeTransacoes(consolidacao.getIdConsolidacaoFinanceira());		
		int rows = countNumberRowsQuery(query, usuario, null);

		return rows;

	}
	
	/**
	 * DISTINCT makes a transaction count once even if it has more than one link row in the period.
	 */
	private String getQueryQuantidadeTransacoes(int idConsolidacaoFinanceira){
		String where = " where ct.id_consolidacao_financeira = " +idConsolidacaoFinanceira;
		return " SELECT  \tDISTINCT ct.id_transacao  FROM \t\ttb_consolidacao_transacao ct " + where;
	}

	/**
	 * Links active receipts whose receipt date or liquidation date falls in the period's month,
	 * then links their parent transactions too. The returned count covers receipts only; the count
	 * from the transaction step is discarded. Example: a receipt received the month before but
	 * liquidated in the period's month still qualifies through the second date pair.
	 */
	@Override
	public int carregarPagamentos(ConsolidacaoFinanceira consolidacao, Usuario usuario) throws GenericException, RemoteException {

//		Buscar transações quando a data de recebimento OU a data de liquidação
//		estiver com o mês e ano do período de consolidação financeira.

		TransacaoRecebimento tr = new TransacaoRecebimento();
		// Each date is tested as a month and year pair. A null date makes its pair unknown under
		// SQL null rules, so the other date decides through the or.
		String where = 
				" ("
				+ " (month(tr.data_recebimento) = " + consolidacao.getMes()
				+ " and year(tr.data_recebimento) = " + consolidacao.getAno() + ")"
				+ " or "
				+ " (month(tr.data_liquidacao) = " + consolidacao.getMes()
				+ " and year(tr.data_liquidacao) = " + consolidacao.getAno() + ")"
				+ " ) "
				+ " and tr.status = 'ATIVO' "
				+ " and tr.id_transacao_recebimento not in (" 
				+ "				select "
				+ "					ctr.id_transacao_recebimento "
				+ "				from "
				+ "					tb_consolidacao_recebimento ctr "
				+ "				where "
				+ "					1 = 1 "
				+ "					and ctr.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";


		
		// Receipts already linked to this period are excluded by the not-in subquery, so repeated
		// runs add only new receipts.
		ArrayList<TransacaoRecebimento> recebimentos = findByOthersFields(tr, usuario, where, "", null);
		
		int rows = gravarConsolidacaoPagamentos(consolidacao, recebimentos, usuario);

		// Parent transactions of every receipt linked to this period, including receipts linked by
		// earlier runs, that are not yet in tb_consolidacao_transacao for the period.
		Transacao t = new Transacao();
		where = 
				" t.id_transacao in (" 
				+ "				select "
				+ "					tr.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_recebimento ctr "
				+ "					inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = ctr.id_transacao_recebimento "
				+ "				where "
				+ "					 ctr.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") "
				+ " and t.id_transacao not in (" 
				+ "				select "
				+ "					ct.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_transacao ct "
				+ "				where "
				+ "					1 = 1 "
				+ "					and ct.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";


		
		ArrayList<Transacao> transacoes = findByOthersFields(t, usuario, where, "", null);
		
		// The transaction step must run after the receipt insert, because its subquery reads the
		// receipt links just written.
		gravarConsolidacaoTransacoes(consolidacao, transacoes, usuario);

		return rows;
	}

	
	/**
	 * Same two-step shape as carregarPagamentos, keyed on bx.data_baixa: it links the month's
	 * write-offs, then links their transactions, and returns the write-off count only.
	 */
	@Override
	public int carregarBaixas(ConsolidacaoFinanceira consolidacao,
			Usuario usuario) throws GenericException, RemoteException {
		TransacaoBaixa bx = new TransacaoBaixa();
		String where = 
				" month(bx.data_baixa) = " + consolidacao.getMes()
				+ " 	and year(bx.data_baixa) = " + consolidacao.getAno()

				+ "  and bx.id_transacao_baixa not in ("
				+ "				select "
				+ "					cb.id_transacao_baixa "
				+ "				from "
				+ "					tb_consolidacao_baixa cb "
				+ "				where "
				+ "					cb.id_transacao_baixa = bx.id_transacao_baixa "
				+ "					and cb.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		// The correlated not-in skips write-offs that already have a link row in this period.
		ArrayList<TransacaoBaixa> baixas = findByOthersFields(bx, usuario, where, "", null);
		
		int rows = gravarConsolidacaoBaixas(consolidacao, baixas, usuario);


		// Reached through tb_consolidacao_baixa joined to tb_transacao_baixa, so every write-off
		// linked to the period contributes its transaction, once.
		Transacao t = new Transacao();
		where = 
				" t.id_transacao in (" 
				+ "				select "
				+ "					bx.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_baixa cbx "
				+ "					inner join tb_transacao_baixa bx on bx.id_transacao_baixa = cbx.id_transacao_baixa "
				+ "				where "
				+ "					1=1 "
				+ "					and cbx.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") "
				+ " and t.id_transacao not in (" 
				+ "				select "
				+ "					ct.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_transacao ct "
				+ "				where "
				+ "					1=1 "
				+ "					and ct.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";


		
		ArrayList<Transacao> transacoes = findByOthersFields(t, usuario, where, "", null);
		
		gravarConsolidacaoTransacoes(consolidacao, transacoes, usuario);


		return rows;
	}	

	
	/**
	 * Builds one ConsolidacaoRecebimento per receipt and bulk inserts them. The return value is
	 * the count of distinct receipt ids linked to the whole period after the insert.
	 */
	public int gravarConsolidacaoPagamentos(
			ConsolidacaoFinanceira consolidacao,
			ArrayList<TransacaoRecebimento> recebimentos, Usuario usuario) throws GenericException, RemoteException {
		
		
		ArrayList<ConsolidacaoRecebimento> crs = new ArrayList<ConsolidacaoRecebimento>();
		
		for (TransacaoRecebimento rec : recebimentos) {
			ConsolidacaoRecebimento ctr = new ConsolidacaoRecebimento();
			ctr.setIdTransacaoRecebimento(rec.getIdTransacaoRecebimento());
			ctr.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
			ctr.setDadosBasicos(usuario, true);
			crs.add(ctr);
		}
		
		// No duplicate check here; carregarPagamentos has already excluded receipts linked to this
		// period.
		bulkInsert(crs, null, 500, usuario);

		String query = getQueryQuantidadePagamentos(consolidacao.getIdConsolidacaoFinanceira());		
		int rows = countNumberRowsQuery(query, usuario, null);
		
		return rows;

	}
	
	/**
	 * Counted again by carregaResumoConsolidacaoFinanceira through the same text.
	 */
	private String getQueryQuantidadePagamentos(int idConsolidacaoFinanceira){
		String where = "  where cr.id_consolidacao_financeira = " + idConsolidacaoFinanceira;
		return " SELECT 	DISTINCT cr.id_transacao_recebimento "
				+ "FROM \ttb_consolidacao_recebimento cr " + where;
	}
	
	
	/**
	 * Builds one ConsolidacaoBaixa per write-off and bulk inserts them. The return value is the
	 * count of distinct write-off ids linked to the period, including links from earlier runs.
	 */
	public int gravarConsolidacaoBaixas(
			ConsolidacaoFinanceira consolidacao,
			ArrayList<TransacaoBaixa> baixas, Usuario usuario) throws GenericException, RemoteException {
		
		
		ArrayList<ConsolidacaoBaixa> crs = new ArrayList<ConsolidacaoBaixa>();
		
		for (TransacaoBaixa baixa : baixas) {
			ConsolidacaoBaixa cb = new ConsolidacaoBaixa();
			cb.setIdTransacaoBaixa(baixa.getIdTransacaoBaixa());
			cb.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
			
			cb.setDadosBasicos(usuario, true);
			crs.add(cb);
		}
		
		bulkInsert(crs, null, 500, usuario);

		String query = getQueryQuantidadeBaixas(consolidacao.getIdConsolidacaoFinanceira());		
		int rows = countNumberRowsQuery(query, usuario, null);
		
		return rows;

	}
	
	/**
	 * DISTINCT on id_transacao_baixa, filtered only by period.
	 */
	private String getQueryQuantidadeBaixas(int idConsolidacaoFinanceira){
		String where = " WHERE cb.id_consolidacao_financeira = " + idConsolidacaoFinanceira ;
		return " SELECT DISTINCT cb.id_transacao_baixa "
				+ "FROM tb_consolidacao_baixa cb " + where ;
	}
	

	/**
	 * Cancellations are transactions with status CANCELADO whose data_cancelamento falls in the
	 * month. They go to tb_consolidacao_cancelamento, and then the same transactions are linked in
	 * tb_consolidacao_transacao as well, so fecharConsolidacao flags them through both tables.
	 * Returns the cancellation count.
	 */
	@Override
	public int carregarCancelamentos(ConsolidacaoFinanceira consolidacao, Usuario usuario) throws GenericException, RemoteException {

		
		Transacao t = new Transacao();
		String where = 
				" month(t.data_cancelamento) = " + consolidacao.getMes()
				+ " and year(t.data_cancelamento) = " + consolidacao.getAno()
				+ "  and t.status = 'CANCELADO' "
				+ " and not exists("
				+ "				select "
				+ "					cc.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_cancelamento cc "
				+ "				where "
				+ "					cc.id_transacao = t.id_transacao "
				+ "					and cc.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		// Not exists against this period's cancellation links makes the step repeatable without
		// duplicates.
		ArrayList<Transacao> cancelamentos = findByOthersFields(t, usuario, where, "", null);
		
		int rows = gravarConsolidacaoCancelamentos(consolidacao, cancelamentos, usuario);
		
		


		// A fresh example object, so nothing left on the first one affects the follow-up lookup.
		t = new Transacao();
		where = 
				" t.id_transacao in (" 
				+ "				select "
				+ "					ctr.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_cancelamento ctr "
				+ "				where "
				+ "					1=1 "
				+ "					and ctr.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") "
				+ " and t.id_transacao not in (" 
				+ "				select "
				+ "					ct.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_transacao ct "
				+ "				where "
				+ "					1=1 "
				+ "					and ct.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		
		ArrayList<Transacao> transacoes = findByOthersFields(t, usuario, where, "", null);
		
		gravarConsolidacaoTransacoes(consolidacao, transacoes, usuario);

		return rows;
	}
	
	/**
	 * Builds one ConsolidacaoCancelamento per cancelled transaction and bulk inserts them. The
	 * return value is the number of distinct transaction ids in this period's cancellation links.
	 */
	public int gravarConsolidacaoCancelamentos(
			ConsolidacaoFinanceira consolidacao,
			ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException {
		
		ArrayList<ConsolidacaoCancelamento> cts = new ArrayList<ConsolidacaoCancelamento>();
		for (Transacao transacao : transacoes) {
			ConsolidacaoCancelamento ct = new ConsolidacaoCancelamento();
			ct.setIdTransacao(transacao.getIdTransacao());
			ct.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
			ct.setDadosBasicos(usuario, true);
			cts.add(ct);
		}
		
		bulkInsert(cts, null, 500, usuario);
		
		
		String query = getQueryQuantidadeCancelamentos(consolidacao.getIdConsolidacaoFinanceira());		
		int rows = countNumberRowsQuery(query, usuario, null);

		return rows;

	}
	
	/**
	 * Counts distinct cancelled transaction ids for one period;
	 * carregaResumoConsolidacaoFinanceira reuses it as quantidadeCancelamentos.
	 */
	private String getQueryQuantidadeCancelamentos(int idConsolidacaoFinanceira){
		String where = " where cc.id_consolidacao_financeira = " + idConsolidacaoFinanceira + " ";
		return " select DISTINCT cc.id_transacao "
				+ "FROM tb_consolidacao_cancelamento cc " + where;
	}	
	


	/**
	 * Links agreements dated in the month, then pulls in transactions by two routes: the
	 * tb_transacao_acordo_financeiro join table, and transactions whose own id_acordo_financeiro
	 * points at the agreement. Each route excludes transactions already linked, so one reached by
	 * both routes is linked once. Returns the agreement count.
	 */
	@Override
	public int carregarAcordos(ConsolidacaoFinanceira consolidacao, Usuario usuario) throws GenericException, RemoteException {

		AcordoFinanceiro ac = new AcordoFinanceiro();
		String where = 
				" month(af.data_acordo) = " + consolidacao.getMes()
				+ " and year(af.data_acordo) = " + consolidacao.getAno()
				+ "  and not exists("
				+ "				select "
				+ "					ca.id_acordo_financeiro "
				+ "				from "
				+ "					tb_consolidacao_acordo ca "
				+ "				where "
				+ "					ca.id_acordo_financeiro = af.id_acordo_financeiro "
				+ "					and ca.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		ArrayList<AcordoFinanceiro> acordos = findByOthersFields(ac, usuario, where, "", null);
		
		// The agreement links must exist before either transaction route runs, since both routes
		// start from tb_consolidacao_acordo.
		int rows = gravarConsolidacaoAcordos(consolidacao, acordos, usuario);

		
	
		

		Transacao t = new Transacao();
		where = 
				" t.id_transacao in (" 
				+ "				select "
				+ "					taf.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_acordo ca "
				+ "					inner join tb_transacao_acordo_financeiro taf on taf.id_acordo_financeiro = ca.id_acordo_financeiro "
				+ "				where "
				+ "					1=1 "
				+ "					and ca.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") "
				+ " and t.id_transacao not in (" 
				+ "				select "
				+ "					ct.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_transacao ct "
				+ "				where "
				+ "					1=1 "
				+ "					and ct.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		
		// First route, through the agreement-to-transaction join table.
		ArrayList<Transacao> transacoes = findByOthersFields(t, usuario, where, "", null);
		
		gravarConsolidacaoTransacoes(consolidacao, transacoes, usuario);


		where = 
				" t.id_transacao in (" 
				+ "				select "
				+ "					ta.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_acordo ca "
				+ "					inner join tb_transacao ta on ta.id_acordo_financeiro = ca.id_acordo_financeiro "
				+ "				where "
				+ "					1=1 "
				+ "					and ca.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") "
				+ " and t.id_transacao not in (" 
				+ "				select "
				+ "					ct.id_transacao "
				+ "				from "
				+ "					tb_consolidacao_transacao ct "
				+ "				where "
				+ "					1=1 "
				+ "					and ct.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		
		// Second route, through tb_transacao.id_acordo_financeiro. It runs after the first route's
		// insert, so its not-in subquery already sees those links.
		transacoes = findByOthersFields(t, usuario, where, "", null);
		
		gravarConsolidacaoTransacoes(consolidacao, transacoes, usuario);

		
		
		
		
		
		return rows;
	}
	
	/**
	 * Builds one ConsolidacaoAcordo per agreement and bulk inserts them. The return value is the
	 * number of distinct agreement ids linked to the period.
	 */
	public int gravarConsolidacaoAcordos(
			ConsolidacaoFinanceira consolidacao,
			ArrayList<AcordoFinanceiro> acordos, Usuario usuario) throws GenericException, RemoteException {
		
		
		ArrayList<ConsolidacaoAcordo> acr = new ArrayList<ConsolidacaoAcordo>();
		
		for (AcordoFinanceiro ac : acordos) {
			ConsolidacaoAcordo consA = new ConsolidacaoAcordo();
			consA.setIdAcordoFinanceiro(ac.getIdAcordoFinanceiro());
			consA.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
			consA.setDadosBasicos(usuario, true);
			acr.add(consA);
		}
		
		bulkInsert(acr, null, 500, usuario);

		String query = getQueryQuantidadeAcordos(consolidacao.getIdConsolidacaoFinanceira());		
		int rows = countNumberRowsQuery(query, usuario, null);

		return rows;

	}
	
	/**
	 * Shared with carregaResumoConsolidacaoFinanceira as quantidadeAcordos.
	 */
	private String getQueryQuantidadeAcordos(int idConsolidacaoFinanceira){
		String where = " WHERE ca.id_consolidacao_financeira = " + idConsolidacaoFinanceira;
		return "SELECT DISTINCT ca.id_acordo_financeiro "
				+ "FROM tb_consolidacao_acordo ca " + where;
	}

	
	
	/**
	 * Links cash closings whose data_fechamento falls in the period's month and that are not yet
	 * linked to this period; the source consolidado flag is not part of the filter.
	 */
	@Override
	public int carregarFechamentosCaixa(ConsolidacaoFinanceira consolidacao,
			Usuario usuario) throws GenericException, RemoteException {

		CaixaConta cc = new CaixaConta();
		String where = 
				" month(cc.data_fechamento) = " + consolidacao.getMes()
				+ "  and year(cc.data_fechamento) = " + consolidacao.getAno()
				+ "  and not exists("
				+ "				select "
				+ "					c2.id_caixa_conta "
				+ "				from "
				+ "					tb_consolidacao_caixa c2 "
				+ "				where "
				+ "					c2.id_caixa_conta = cc.id_caixa_conta "
				+ "					and c2.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		ArrayList<CaixaConta> caixas = findByOthersFields(cc, usuario, where, "", null);
		
		int rows = gravarConsolidacaoCaixaConta(consolidacao, caixas, usuario);

		return rows;
	}
	
	/**
	 * Unlike the other gravar methods, this one inserts row by row with insert instead of
	 * bulkInsert.
	 */
	public int gravarConsolidacaoCaixaConta(
			ConsolidacaoFinanceira consolidacao,
			ArrayList<CaixaConta> caixas, Usuario usuario) throws GenericException, RemoteException {
		
		// Each insert is a separate call through the inherited insert, with no shared transaction
		// across the loop.
		for (CaixaConta cc : caixas) {
			ConsolidacaoCaixa ct = new ConsolidacaoCaixa();
			ct.setIdCaixaConta(cc.getIdCaixaConta());
			ct.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
			ct.setDadosBasicos(usuario, true);
			insert(ct, usuario);
		}
		
		String query = getQueryQuantidadeCaixaConta(consolidacao.getIdConsolidacaoFinanceira());		
		int rows = countNumberRowsQuery(query, usuario, null);

		return rows;

	}
	
	/**
	 * Without DISTINCT, the count equals the number of link rows for the period.
	 */
	private String getQueryQuantidadeCaixaConta(int idConsolidacaoFinanceira){
		String where = " WHERE cf.id_consolidacao_financeira = " + idConsolidacaoFinanceira;
		return "select cf.id_caixa_conta from tb_consolidacao_caixa cf " + where;
	}


	
	
	/**
	 * Not month based: it links every account with status INATIVO whose consolidado is 0 or null
	 * and that has no link in this period yet. These links are what
	 * findInconsistenciasAgenciaConta later checks for a zero balance.
	 */
	@Override
	public int carregarAgenciaConta(ConsolidacaoFinanceira consolidacao,
			Usuario usuario) throws GenericException, RemoteException {


		AgenciaConta ac = new AgenciaConta();
		String where = 
				" ac.status = 'INATIVO' "
				+ "	and coalesce(ac.consolidado, 0) = 0 "
				+ "  and not exists("
				+ "				select "
				+ "					c2.id_agencia_conta "
				+ "				from "
				+ "					tb_consolidacao_agencia_conta c2 "
				+ "				where "
				+ "					c2.id_agencia_conta = ac.id_agencia_conta "
				+ "					and c2.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		// The where carries the whole filter; the example AgenciaConta has no fields set.
		ArrayList<AgenciaConta> contas = findByOthersFields(ac, usuario, where, "", null);
		
		int rows = gravarConsolidacaoAgenciaConta(consolidacao, contas, usuario);

		

		return rows;
	}
	
	/**
	 * Inserts one ConsolidacaoAgenciaConta per account with single insert calls, then returns the
	 * distinct count of accounts linked to the period.
	 */
	public int gravarConsolidacaoAgenciaConta(ConsolidacaoFinanceira consolidacao, ArrayList<AgenciaConta> contas, Usuario usuario) throws GenericException, RemoteException {
		
		for (AgenciaConta ac : contas) {
			ConsolidacaoAgenciaConta ct = new ConsolidacaoAgenciaConta();
			ct.setIdAgenciaConta(ac.getIdAgenciaConta());
			ct.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
			ct.setDadosBasicos(usuario, true);
			insert(ct, usuario);
		}
		
		String query = getQueryQuantidadeAgenciaConta(consolidacao.getIdConsolidacaoFinanceira());		
		int rows = countNumberRowsQuery(query, usuario, null);

		return rows;
	}
	
	/**
	 * Counted as quantidadeAgenciaContas in the summary.
	 */
	private String getQueryQuantidadeAgenciaConta(int idConsolidacaoFinanceira){
		String where = " where cac.id_consolidacao_financeira = " + idConsolidacaoFinanceira;
		return " SELECT DISTINCT cac.id_agencia_conta "
				+ "FROM tb_consolidacao_agencia_conta cac " + where;
	}

	

	/**
	 * Links transfers whose trans.data falls in the period's month and that are not yet linked to
	 * this period, then returns the distinct count of linked transfers.
	 */
	@Override
	public int carregarTransferencias(ConsolidacaoFinanceira consolidacao,
			Usuario usuario) throws GenericException, RemoteException {


		Transferencia transf = new Transferencia();
		// The not-in subquery is not correlated; it filters by period id only.
		String where = 
				" month(trans.data) = " + consolidacao.getMes()
				+ "  and year(trans.data) = " + consolidacao.getAno()
				+ "  and trans.id_transferencia not in ("
				+ "				select "
				+ "					c2.id_transferencia "
				+ "				from "
				+ "					tb_consolidacao_transferencia c2 "
				+ "				where "
				+ "					1=1 "
				+ "					and c2.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ") ";



		ArrayList<Transferencia> transferencias = findByOthersFields(transf, usuario, where, "", null);
		
		int rows = gravarConsolidacaoTransferencia(consolidacao, transferencias, usuario);
	

		return rows;
	}
	
	/**
	 * Builds one ConsolidacaoTransferencia per transfer and bulk inserts them. The return value is
	 * the number of distinct transfer ids linked to the period.
	 */
	public int gravarConsolidacaoTransferencia(
			ConsolidacaoFinanceira consolidacao,
			ArrayList<Transferencia> transferencias, Usuario usuario) throws GenericException, RemoteException {
		
		
		ArrayList<ConsolidacaoTransferencia> cts = new ArrayList<ConsolidacaoTransferencia>();
		for (Transferencia t : transferencias) {
			ConsolidacaoTransferencia ct = new ConsolidacaoTransferencia();
			ct.setIdTransferencia(t.getIdTransferencia());
			ct.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
			ct.setDadosBasicos(usuario, true);
			ct.setDadosBasicos(usuario, true);
			cts.add(ct);
		}
		
		// All links are written in one bulkInsert call.
		bulkInsert(cts, null, 500, usuario);
		
		
		String query = getQueryQuantidadeTransferencia(consolidacao.getIdConsolidacaoFinanceira());		
		int rows = countNumberRowsQuery(query, usuario, null);

		return rows;
	}
	
	/**
	 * Shared with carregaResumoConsolidacaoFinanceira as quantidadeTransferenciasCaixas.
	 */
	private String getQueryQuantidadeTransferencia(int idConsolidacaoFinanceira){
		String where = " WHERE ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira;
		return " SELECT DISTINCT ct.id_transferencia FROM tb_consolidacao_transferencia ct " + where;
	}

	
	/**
	 * Inserts one ABERTO period per month from the start month through the end month inclusive.
	 * Example: a start on day 15 of month 1 and an end on day 10 of month 3 become day 1 of each
	 * month, so periods for months 1, 2 and 3 are inserted. If the start month is after the end
	 * month, nothing is inserted.
	 */
	@Override
	public void criarPeriodosConsolidacao(Date dataInicio, Date dataFim, Integer idCliente, Usuario usuario)
			throws GenericException, RemoteException {
		
		// Both ends move to day 1 so the loop compares whole months; without this, an end day
		// earlier than the start day would drop the last month.
		dataInicio = DateUtil.getSQLDate(DateUtil.setDiaMes(dataInicio, 1));
		dataFim = DateUtil.getSQLDate(DateUtil.setDiaMes(dataFim, 1));
		
		// Each insert is a separate call, so a failure part way leaves the months already
		// inserted.
		while (DateUtil.compareOnlyDates(dataInicio, dataFim) <= 0){
			
			int mes = DateUtil.getMesCalendario(dataInicio);
			
			int ano = DateUtil.yearOf(dataInicio);
			
			ConsolidacaoFinanceira consolidacao = new ConsolidacaoFinanceira();
			consolidacao.setMes(mes);
			consolidacao.setAno(ano);
			consolidacao.setIdUsuarioConsolidacao(usuario.getIdUsuario());
			consolidacao.setDataConsolidacao(DateUtil.getTimestamp());
			consolidacao.setIdCliente(idCliente);
			consolidacao.setSituacao(ConsolidacaoFinanceira.ABERTO);
			consolidacao.setDadosBasicos(usuario, true);
			
			insert(consolidacao, usuario);
			
			// Advancing one month from day 1 keeps every iteration on day 1.
			dataInicio = DateUtil.getSQLDate(DateUtil.adicionaMeses(dataInicio, 1));
		}
		
	}
	
	/**
	 * Check methods of this kind map their finder's result to a status: any row means
	 * ItemConciliacao.ERRO, an empty list means ItemConciliacao.OK.
	 */
	@Override
	public String verificarInconsistenciasRecebimento(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaPagamento> incs = findInconsistenciasRecebimento(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * SQL building is handed to ConciliacaoFinanceiraManagerImpl with this period and its client
	 * id; the first two arguments and the last one are passed as null.
	 */
	@Override
	public String getSqlFindInconsistenciasRecebimento(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		ConciliacaoFinanceiraManagerImpl cfm = (ConciliacaoFinanceiraManagerImpl) ObjectManagerServerCache
				.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		return cfm.getSqlFindInconsistenciasRecebimento(null, null, cf.getIdCliente(), cf, usuario, null);
	}
	
	/**
	 * Runs the SQL from getSqlFindInconsistenciasRecebimento through searchByQuery and maps each
	 * row to InconsistenciaPagamento.
	 */
	@Override
	public ArrayList<InconsistenciaPagamento> findInconsistenciasRecebimento(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindInconsistenciasRecebimento(cf, usuario),
				InconsistenciaPagamento.class, usuario);
	}
	
	/**
	 * Deprecated check. It still works and reports ERRO when findInconsistenciasCasasDecimais
	 * returns any row.
	 */
	@Deprecated
	@Override
	public String verificarInconsistenciasCasasDecimais(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaValorOriginal> incs = findInconsistenciasCasasDecimais(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Same ERRO or OK mapping, driven by findInconsistenciasCasasDecimais3.
	 */
	@Override
	public String verificarInconsistenciasCasasDecimais3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaValorOriginal> incs = findInconsistenciasCasasDecimais3(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Fetches the period's audit transactions from MovimentacaoManager and reprocesses cost-centre
	 * data for each transaction id, one call per transaction. alterarPlanosDeContaDasTransacoes
	 * calls it after changing plan accounts.
	 */
	@Override
	public void processarDadosCCAuditoria (ConsolidacaoFinanceira cf, Usuario usuario) throws GenericException, RemoteException {
		MovimentacaoManager om = ObjectManagerServerCache.getInstance().getInstance(MovimentacaoManager.class);
		ArrayList<TransacaoAuditoria> dados = om.findTransacoesAuditoria (cf, null, null, true, usuario);
		// An empty result returns early, with no processing calls made.
		if (dados.isEmpty ())
			return;
		for (TransacaoAuditoria ta : dados) {
			om.processarDadosCentroCustoTransacao(ta.getIdTransacao(), null, usuario);
		}
	}
	
	
	/**
	 * Uses the same findTransacoesAuditoria arguments as processarDadosCCAuditoria; any returned
	 * audit transaction makes the check fail.
	 */
	@Override
	public String verificarInconsistenciasAuditoria(ConsolidacaoFinanceira cf,
			Usuario usuario) throws GenericException, RemoteException {
		MovimentacaoManager mm = ObjectManagerServerCache.getInstance().getInstance(MovimentacaoManager.class);
		ArrayList<TransacaoAuditoria> dados = mm.findTransacoesAuditoria(cf, null, null, true, usuario);
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		return ItemConciliacao.OK;
	}
	
	/**
	 * The finder lives in ConciliacaoFinanceiraManager and is called with this period and client
	 * id; any row means ERRO.
	 */
	@Override
	public String verificarInconsistenciasTransacoesParciais(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManager cm = ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValorOriginal> dados = 
				cm.findInconsistenciasTransacoesParciais(null, null, cf.getIdCliente(), cf, usuario, null);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Same delegation for duplicated boletos; any row means ERRO.
	 */
	@Override
	public String verificarInconsistenciasBoletosDuplicados(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManager cm = ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValorOriginal> dados = 
				cm.findInconsistenciasBoletosDuplicados(null, null, cf.getIdCliente(), cf, usuario, null);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Same delegation for accounting-group inconsistencies; any row means ERRO.
	 */
	@Override
	public String verificarInconsistenciasGrupoContabil(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManager cm = ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValorOriginal> dados = 
				cm.findInconsistenciasGrupoContabil(null, null, cf.getIdCliente(), cf, usuario, null);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Same delegation for financing agreements; any row means ERRO.
	 */
	@Override
	public String verificarInconsistenciasConveniosFinanciamento(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManager cm = ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValorOriginal> dados = 
				cm.findInconsistenciasConveniosFinanciamento(null, null, cf.getIdCliente(), cf, usuario, null);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}

	
	/**
	 * Driven by findInconsistenteciasConvenioPlanoConta below; any item found means ERRO.
	 */
	@Override
	public String verificarInconsistenciasConvenioPlanoConta(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		
		ArrayList<TransacaoItem> dados = 
				findInconsistenteciasConvenioPlanoConta(cf, usuario);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	
	/**
	 * Driven by findInconsistenciasItensNegativos; any negative item matching its filter means
	 * ERRO.
	 */
	@Override
	public String verificarInconsistenciasItensNegativos(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		
		ArrayList<TransacaoItem> dados = 
				findInconsistenciasItensNegativos(cf, usuario);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Deprecated check over findInconsistenciasValorOriginalSomaItens; it still returns ERRO when
	 * any row comes back.
	 */
	@Deprecated
	@Override
	public String verificarInconsistenciasValorOriginalSomaItens(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaValorOriginal> incs = findInconsistenciasValorOriginalSomaItens(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Same mapping over findInconsistenciasValorOriginalSomaItens3.
	 */
	@Override
	public String verificarInconsistenciasValorOriginalSomaItens3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaValorOriginal> incs = findInconsistenciasValorOriginalSomaItens3(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Deprecated finder; it calls the conciliation manager's own finder directly instead of
	 * building SQL here.
	 */
	@Deprecated
	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasCasasDecimais(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManagerImpl cm = (ConciliacaoFinanceiraManagerImpl)ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValorOriginal> incs = cm.findInconsistenciasCasasDecimais(null, null, cf.getIdCliente(), cf, usuario, null);

		return incs;
	}
	
	/**
	 * Returns the SQL text only; findInconsistenciasCasasDecimais3 runs it through searchByQuery.
	 */
	@Override
	public String getSqlFindInconsistenciasCasasDecimais3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		ConciliacaoFinanceiraManagerImpl cfm = (ConciliacaoFinanceiraManagerImpl) ObjectManagerServerCache
				.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		return cfm.getSqlFindInconsistenciasCasasDecimais3(null, null, cf.getIdCliente(), cf, usuario, null);
	}
	
	/**
	 * Rows map to InconsistenciaValorOriginal.
	 */
	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasCasasDecimais3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindInconsistenciasCasasDecimais3(cf, usuario),
				InconsistenciaValorOriginal.class, usuario);
	}
	
	/**
	 * Deprecated finder handed directly to the conciliation manager with this period and client
	 * id.
	 */
	@Deprecated
	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginalSomaItens(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManagerImpl cm = (ConciliacaoFinanceiraManagerImpl)ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValorOriginal> incs = cm.findInconsistenciasValorOriginalSomaItens(null, null, cf.getIdCliente(), cf, usuario, null);
		
		return incs;
	}
	
	/**
	 * Unlike most of the "3" finders, this one has no getSql companion here and calls the
	 * conciliation manager's finder directly.
	 */
	@Override
	public ArrayList<InconsistenciaValorOriginal> findInconsistenciasValorOriginalSomaItens3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManagerImpl cm = (ConciliacaoFinanceiraManagerImpl)ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValorOriginal> incs = cm.findInconsistenciasValorOriginalSomaItens3(null, null, cf.getIdCliente(), cf, usuario, null);
		
		return incs;
	}
	
	/**
	 * Deprecated check over findInconsistenciasValorLiquidoSomaItens.
	 */
	@Deprecated
	@Override
	public String verificarInconsistenciasValorLiquidoSomaItens(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaValorLiquido> incs = findInconsistenciasValorLiquidoSomaItens(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Same ERRO or OK mapping over findInconsistenciasValorLiquidoSomaItens3.
	 */
	@Override
	public String verificarInconsistenciasValorLiquidoSomaItens3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaValorLiquido> incs = findInconsistenciasValorLiquidoSomaItens3(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Deprecated finder, handed straight to the conciliation manager.
	 */
	@Deprecated
	@Override
	public ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManagerImpl cm = (ConciliacaoFinanceiraManagerImpl)ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValorLiquido> incs = cm.findInconsistenciasValorLiquidoSomaItens(null, null, cf.getIdCliente(), cf, usuario, null);
		
		return incs;
	}
	
	/**
	 * Returns the SQL text built by the conciliation manager for this period and client id.
	 */
	@Override
	public String getSqlFindInconsistenciasValorLiquidoSomaItens3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		ConciliacaoFinanceiraManagerImpl cfm = (ConciliacaoFinanceiraManagerImpl) ObjectManagerServerCache
				.getInstance().getInstance(ConciliacaoFinanceiraManager.class);

		return cfm.getSqlFindInconsistenciasValorLiquidoSomaItens3(null, null, cf.getIdCliente(), cf, usuario, null);
	}
	
	/**
	 * Executes that SQL and maps rows to InconsistenciaValorLiquido.
	 */
	@Override
	public ArrayList<InconsistenciaValorLiquido> findInconsistenciasValorLiquidoSomaItens3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindInconsistenciasValorLiquidoSomaItens3(cf, usuario),
				InconsistenciaValorLiquido.class, usuario);
	}
	
	/**
	 * Deprecated check over findInconsistenciasValorLiquidoMaiorQueOriginal.
	 */
	@Deprecated
	@Override
	public String verificarInconsistenciasValorLiquidoMaiorQueOriginal(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaValor> incs = findInconsistenciasValorLiquidoMaiorQueOriginal(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Same mapping over the "3" finder.
	 */
	@Override
	public String verificarInconsistenciasValorLiquidoMaiorQueOriginal3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<InconsistenciaValor> incs = findInconsistenciasValorLiquidoMaiorQueOriginal3(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	@Override
	public ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ConciliacaoFinanceiraManagerImpl cm = (ConciliacaoFinanceiraManagerImpl)ObjectManagerServerCache.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		ArrayList<InconsistenciaValor> incs = cm.findInconsistenciasValorLiquidoMaiorQueOriginal(null, null, cf.getIdCliente(), cf, usuario, null);

		return incs;
	}
	
	/**
	 * SQL text for the "3" variant, built by the conciliation manager.
	 */
	@Override
	public String getSqlFindInconsistenciasValorLiquidoMaiorQueOriginal3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		ConciliacaoFinanceiraManagerImpl cfm = (ConciliacaoFinanceiraManagerImpl) ObjectManagerServerCache
				.getInstance().getInstance(ConciliacaoFinanceiraManager.class);
		return cfm.getSqlFindInconsistenciasValorLiquidoMaiorQueOriginal3(null, null, cf.getIdCliente(), cf, usuario, null);
	}
	
	/**
	 * Rows map to InconsistenciaValor.
	 */
	@Override
	public ArrayList<InconsistenciaValor> findInconsistenciasValorLiquidoMaiorQueOriginal3(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		return searchByQuery(
				getSqlFindInconsistenciasValorLiquidoMaiorQueOriginal3(cf, usuario),
				InconsistenciaValor.class, usuario);
	}
	
	/**
	 * Any MovimentacaoTransacao row returned for the period means ERRO.
	 */
	@Override
	public String verificarInconsistenciasCentroCusto(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<MovimentacaoTransacao> dados = findInconsistenciasCentroCusto(cf, usuario);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	@Override
	public String getSqlFindInconsistenciasCentroCusto(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		MovimentacaoManagerImpl mm;
		
		mm = (MovimentacaoManagerImpl)ObjectManagerServerCache.getInstance().getInstance(MovimentacaoManager.class);
		
		return mm.getSqlMovimentacaoTransacao(null, null, null, null, null, null, null,
				null, null, null, true, false, null, null, "TODOS", cf.getIdCliente(), null, null, cf, usuario);
	}
	
	/**
	 * Executes that SQL and maps rows to MovimentacaoTransacao.
	 */
	@Override
	public ArrayList<MovimentacaoTransacao> findInconsistenciasCentroCusto(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindInconsistenciasCentroCusto(cf, usuario),
				MovimentacaoTransacao.class, usuario);
	}
	
	/**
	 * ERRO when findInconsistenciasFechamentoCaixa leaves any closing in its list.
	 */
	@Override
	public String verificarInconsistenciasFechamentoCaixa(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<CaixaConta> dados = findInconsistenciasFechamentoCaixa(cf, usuario);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Finds active accounts whose most recent closing up to the period's last day falls before
	 * that day. An account closed on exactly the last day passes. An account with no closing up to
	 * that day produces no row, so it is not reported here.
	 */
	@Override
	public ArrayList<CaixaConta> findInconsistenciasFechamentoCaixa(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		
		CaixaConta cc = new CaixaConta();
		// Only the client id is set on the example; the where carries the rest.
		cc.set_idCliente(cf.getIdCliente());
		
		// Builds the first of the month as text and converts it; lpad turns mes 3 into "03", so
		// the text reads <ano>-03-01. getUltimoDiaDoMes then moves it to the month's last day.
		Date ultimoDiaMes = DateUtil.getSqlDateByFormat("yyyy-MM-dd",cf.getAno() + "-" + StringUtil.lpad(String.valueOf(cf.getMes()), 2, '0') + "-01");
		ultimoDiaMes = DateUtil.getSQLDate(DateUtil.getUltimoDiaDoMes(ultimoDiaMes));

		// The subquery picks, per bank account, the latest closing on or before the last day; the
		// outer condition keeps only that closing, and only for ATIVO accounts.
		String where = 
				" ac.status = 'ATIVO' "
				+ " and cc.data_fechamento <= '" + Util.dateFormat.format(ultimoDiaMes) + "' "
				+ "  and cc.data_fechamento = ("
				+ "		select "
				+ "			max(cc2.data_fechamento) "
				+ "		from "
				+ "			tb_caixa_conta cc2 "
				+ "		where "
				+ "			cc2.data_fechamento <= '" + Util.dateFormat.format(ultimoDiaMes) + "' "
				+ "			and cc2.id_agencia_conta = cc.id_agencia_conta) ";

		// Newest closings come first in the returned list.
		String orderBy = " cc.data_fechamento desc ";
		ArrayList<CaixaConta> caixas = findByOthersFields(cc, usuario, where, orderBy, null);

		// Closings made exactly on the last day are gathered and removed; what remains are the
		// inconsistent ones. Example: in a 31-day month, a latest closing on day 28 stays in the
		// list, one on day 31 is removed.
		ArrayList<CaixaConta> rems = new ArrayList<CaixaConta>();
		for (CaixaConta cc2 : caixas) 
			if (DateUtil.compareOnlyDates(cc2.getDataFechamento(), ultimoDiaMes) == 0) 
				rems.add(cc2);
		caixas.removeAll(rems);
		
		
		
		return caixas;
	}

	
	
	/**
	 * ERRO when findInconsistenciasAgenciaConta reports any account.
	 */
	@Override
	public String verificarInconsistenciasAgenciaConta(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<AgenciaConta> dados = findInconsistenciasAgenciaConta(cf, usuario);
		
		if (dados.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	/**
	 * Checks that the account's balance from its latest closing up to the latest activity date is
	 * zero. An account with no closing at all passes. Null account, account id, user or user id
	 * raise GenericException.
	 */
	@Override
	public boolean validaSaldoAgenciaConta(AgenciaConta conta, Usuario usuario) throws GenericException, RemoteException{
		
		if (conta == null || conta.getIdAgenciaConta() == null)
			throw new GenericException("Nenhuma conta informada.");

		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum Usuário informado.");
		
		
		// Supplies buscaSaldoCaixaPorConta for the balance query further down.
		CaixaManager cm = ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);

		//busca o último fechamento
		CaixaConta cc = new CaixaConta();
		cc.setIdAgenciaConta(conta.getIdAgenciaConta());
		// Ordered by data_fechamento descending, the first element is the latest closing.
		ArrayList<CaixaConta> fechamentos = super.findByOthersFields(cc, usuario, "", " cc.data_fechamento desc ", 1);
		if (fechamentos.size() > 0){
			cc = fechamentos.get(0);
			
			// The balance window ends at least one day after the closing.
			Date dataProx = DateUtil.getSQLDate(DateUtil.adicionaDias(cc.getDataFechamento(), 1)); 
			
			//busca uma data de recebimento mais que o último fechamento
			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdAgenciaConta(conta.getIdAgenciaConta());
			tr.setStatus(Transacao.ATIVO);
			// Picks the ATIVO receipt with the highest data_pagamento_idx; its liquidation date
			// replaces its receipt date when present.
			ArrayList<TransacaoRecebimento> recs = findByOthersFields(tr, usuario, "", " tr.data_pagamento_idx desc ", 1);
			if (!recs.isEmpty()){
				tr = recs.get(0);
				Date dataRec = DateUtil.getSQLDate(tr.getDataRecebimento());
				if (tr.getDataLiquidacao() != null)
					dataRec = DateUtil.getSQLDate(tr.getDataLiquidacao());
				
				// The window end only moves forward. Example: a closing on day 10 gives dataProx
				// day 11; a latest receipt liquidated on day 20 moves it to day 20, while one on
				// day 5 leaves day 11.
				if (DateUtil.compareOnlyDates(dataRec, dataProx) > 0)
					dataProx = dataRec;
			}
			
			
			// Balance is requested from the closing date to dataProx with no org. A nonzero
			// getTotalSaldoFinal on the first row fails the check; an empty result passes.
			ArrayList<CaixaConta> saldos = cm.buscaSaldoCaixaPorConta( DateUtil.getSQLDate(cc.getDataFechamento()), conta, dataProx, null);
			if (!saldos.isEmpty()){
				CaixaConta caixa = saldos.get(0);
				if (caixa.getTotalSaldoFinal().doubleValue() != 0)
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Applies the validaSaldoAgenciaConta balance test to each inactive, unconsolidated account
	 * linked to this period, with two differences: the user's Org is passed to
	 * buscaSaldoCaixaPorConta, and an account with no closing at all is reported instead of
	 * accepted.
	 */
	@Override
	public ArrayList<AgenciaConta> findInconsistenciasAgenciaConta(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {


		// Loaded once by primary key from the user's org id and reused for every balance query in
		// the loop.
		Org org = new Org();
		org.setId_org(usuario.getId_org());
		org = findByPrimaryKey(org, usuario);
		
		AgenciaConta ac = new AgenciaConta();
		ac.set_idCliente(cf.getIdCliente());
		
		// Only accounts that carregarAgenciaConta linked to this period and that are still
		// unconsolidated are examined, in name order.
		String where = 
				" ac.status = 'INATIVO' "
				+ " and coalesce(ac.consolidado, 0) = 0 "
				+ " and exists ("
				+ "				select "
				+ "					c2.id_agencia_conta "
				+ "				from "
				+ "					tb_consolidacao_agencia_conta c2 "
				+ "				where"
				+ "					c2.id_agencia_conta = ac.id_agencia_conta "
				+ "					and c2.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + ") ";

		String orderBy =  " ac.nome ";

		ArrayList<AgenciaConta> contas = findByOthersFields(ac, usuario, where, orderBy, null);

		CaixaManager cm = ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);
		
		ArrayList<AgenciaConta> contasInc = new ArrayList<AgenciaConta>();
		
		for (AgenciaConta conta : contas) {
			
			//busca o último fechamento
			CaixaConta cc = new CaixaConta();
			cc.setIdAgenciaConta(conta.getIdAgenciaConta());
			ArrayList<CaixaConta> fechamentos = findByOthersFields(cc, usuario, "", " cc.data_fechamento desc ", 1);
			// Cleared before the test, so a value left from an earlier iteration is never reused.
			cc = null;
			if (fechamentos.size() > 0){
				cc = fechamentos.get(0);
				
				Date dataProx = DateUtil.getSQLDate(DateUtil.adicionaDias(cc.getDataFechamento(), 1)); 
				
				//busca uma data de recebimento mais que o último fechamento
				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdAgenciaConta(conta.getIdAgenciaConta());
				tr.setStatus(Transacao.ATIVO);
				ArrayList<TransacaoRecebimento> recs = findByOthersFields(tr, usuario, "", " tr.data_pagamento_idx desc ", 1);
				if (!recs.isEmpty()){
					tr = recs.get(0);
					Date dataRec = DateUtil.getSQLDate(tr.getDataRecebimento());
					if (tr.getDataLiquidacao() != null)
						dataRec = DateUtil.getSQLDate(tr.getDataLiquidacao());
					
					if (DateUtil.compareOnlyDates(dataRec, dataProx) > 0)
						dataProx = dataRec;
				}
				
				
				ArrayList<CaixaConta> saldos = cm.buscaSaldoCaixaPorConta( DateUtil.getSQLDate(cc.getDataFechamento()), conta, dataProx, org);
				if (!saldos.isEmpty()){
					CaixaConta caixa = saldos.get(0);
					if (caixa.getTotalSaldoFinal().doubleValue() != 0)
						contasInc.add(conta);
				}
			}else{
				// No closing at all counts as an inconsistency here.
				contasInc.add(conta);
			}
		}
		
		
		return contasInc;
	}
	
	
	/**
	 * Transactions of the period that are neither cancelled nor consolidated and that have at
	 * least one item on a plan account whose tipo_conta is 'S'.
	 */
	@Override
	public String getSqlFindInconsistenteciasTransacoesComPlanoContaSintetico(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		
		// The where fragments begin with "and" because they are appended directly after the text
		// toSelect returns.
		String query = new Transacao().toSelect();
		String where = 
					"and t.status <> 'CANCELADO' "
					+ " AND coalesce(t.consolidado,0) = 0 "
		;
		
		where += 			" AND t.id_transacao IN ("
				+ "  SELECT \ttx.id_transacao "
				+ "FROM \t"
				+ "			tb_consolidacao_transacao ctx  "
				+ "  	INNER JOIN tb_transacao tx "
				+ "		ON tx.id_transacao = ctx.id_transacao  "
				+ "  	INNER JOIN tb_transacao_item tix ON tix.id_transacao = tx.id_transacao  "
				+ "  	INNER JOIN tb_plano_conta pcx "
				+ "	ON pcx.id_plano_conta = tix.id_plano_conta "
				+ "WHERE \t"
				+ "	ctx.id_consolidacao_financeira = '" + cf.getIdConsolidacaoFinanceira() + "' "
				+ "	AND pcx.tipo_conta = 'S' "
				+ "	AND tx.status <> 'CANCELADO'  "
				+ " 	AND tx.id_transacao = t.id_transacao "
				+ " ) ";
		
		return query + where;
	}
	
	@Override
	public ArrayList<Transacao> findInconsistenteciasTransacoesComPlanoContaSintetico(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindInconsistenteciasTransacoesComPlanoContaSintetico(cf, usuario),
				Transacao.class, usuario);
	}
	
	/**
	 * Items with a convenio, on non-cancelled transactions of the period, whose plan differs from
	 * the convenio's own plan while that convenio has deduzir_valor_original = 0. Items are
	 * dropped when their transaction has any link row whose hash_code passes the test in the last
	 * subquery.
	 */
	@Override
	public String getSqlFindInconsistenteciasConvenioPlanoConta(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		String query = new TransacaoItem().toSelect();
		String where = 
					"and ti.id_convenio is not null "
		;
		
		where += 			" AND ti.id_transacao_item IN ("
				+ "  SELECT \ttix.id_transacao_item "
				+ "FROM \t"
				+ "			tb_consolidacao_transacao ctx  "
				+ "  	INNER JOIN tb_transacao tx "
				+ "		ON tx.id_transacao = ctx.id_transacao  "
				+ "  	INNER JOIN tb_transacao_item tix ON tix.id_transacao = tx.id_transacao  "
				+ "  	INNER JOIN tb_convenio cx ON cx.id_convenio = tix.id_convenio "
				+ "WHERE \t"
				+ "	ctx.id_consolidacao_financeira = '" + cf.getIdConsolidacaoFinanceira() + "' "
				+ "	AND tx.status <> 'CANCELADO'  "
				+ " 	AND tix.id_transacao_item = ti.id_transacao_item "
				+ "     AND tix.id_plano_conta <> cx.id_plano_conta "
				+ "     AND cx.deduzir_valor_original = 0 "
				+ " ) "
				+ " AND ti.id_transacao not in "
				+ "		(select tx.id_transacao "
				+ "			from tb_consolidacao_transacao tx "
				+ "			where (tx.hash_code is not null or tx.hash_code <> '' ) "
				+ "			and tx.id_transacao = ti.id_transacao)";
		
		return query + where;
	}
	
	@Override
	public ArrayList<TransacaoItem> findInconsistenteciasConvenioPlanoConta(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindInconsistenteciasConvenioPlanoConta(cf, usuario),
				TransacaoItem.class, usuario);
	}
	
	/**
	 * Items without a convenio, on non-cancelled transactions of the period, whose value is
	 * negative while the transaction's operacao equals the plan's op, using the same hash_code
	 * exclusion as the convenio check.
	 */
	@Override
	public String getSqlFindInconsistenciasItensNegativos(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		String query = new TransacaoItem().toSelect();
		String where = 
					"and ti.id_convenio is null "
		;
		
		where += 			" AND ti.id_transacao_item IN ("
				+ "  SELECT \ttix.id_transacao_item "
				+ "FROM \t"
				+ "			tb_consolidacao_transacao ctx  "
				+ "  	INNER JOIN tb_transacao tx "
				+ "		ON tx.id_transacao = ctx.id_transacao  "
				+ "  	INNER JOIN tb_transacao_item tix ON tix.id_transacao = tx.id_transacao  "
				+ "  	INNER JOIN tb_plano_conta pcx ON pcx.id_plano_conta = tix.id_plano_conta "
				+ "WHERE \t"
				+ "	ctx.id_consolidacao_financeira = '" + cf.getIdConsolidacaoFinanceira() + "' "
				+ "	AND tx.status <> 'CANCELADO'  "
				+ " 	AND tix.id_transacao_item = ti.id_transacao_item "
				+ "     AND tx.operacao = pcx.op "
				+ "     AND tix.valor < 0 "
				+ " ) "
				+ " AND ti.id_transacao not in "
				+ "		(select tx.id_transacao "
				+ "			from tb_consolidacao_transacao tx "
				+ "			where (tx.hash_code is not null or tx.hash_code <> '' ) "
				+ "			and tx.id_transacao = ti.id_transacao)";
		
		// Sorted by the transaction's due date, oldest first.
		return query + where + "order by t.data_vencimento ASC";
	}
	
	@Override
	public ArrayList<TransacaoItem> findInconsistenciasItensNegativos(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindInconsistenciasItensNegativos(cf, usuario),
				TransacaoItem.class, usuario);
	}
	
	/**
	 * ERRO when any transaction uses a plan account of tipo_conta 'S';
	 * findPlanosContaInconsistentes lists those plans and alterarPlanosDeContaDasTransacoes moves
	 * items off them.
	 */
	@Override
	public String verificarTransacoesComPlanoContaSintetico(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		ArrayList<Transacao> incs = findInconsistenteciasTransacoesComPlanoContaSintetico(cf, usuario);
		
		if (incs.size() > 0)
			return ItemConciliacao.ERRO;
		else
			return ItemConciliacao.OK;
	}
	
	
	/**
	 * Sets consolidado = 1 on every source row linked to the period, across all link tables, in
	 * one transaction. With fecharConsolidacao false, only flags and snapshots are written and the
	 * period keeps its situação. With true, it becomes CONSOLIDADO and a log row is written, all
	 * in the same transaction.
	 */
	@Override
	public void fecharConsolidacao(ConsolidacaoFinanceira cf,
			boolean fecharConsolidacao, Usuario usuario) throws GenericException, RemoteException {
		
		// Inner try commits or rolls back; the outer finally always closes the connection.
		Transaction trx = DataModulo.newTransaction();
		try{
			try{
				trx.startTransaction();
				
				//faz um find newly para ter certeza que está com o valor atualizado no banco 
				cf = findByOnlyPrimaryKey(cf, trx, usuario);
				
				// isUtilizarHashCode needs processamentoPorPlanoConta = 1 and is then switched off
				// by naoBloquearHashcode = 1; a missing configuration means false.
				ConfiguracaoGratuidades config = findByCache(new ConfiguracaoGratuidades(), usuario);
				boolean isUtilizarHashCode = config != null 
						&& Validate.eq(config.getProcessamentoPorPlanoConta(), 1);
				
				//caso exista uma configuração de "não usar hash code"
				if (config != null && Validate.eq(config.getNaoBloquearHashcode(), 1) )
					isUtilizarHashCode = false;
				
				// Each update joins the link table to its source, so only rows linked to this
				// period are flagged. With hash codes on, the source's current hash_code is copied
				// into the link row in the same statement, and removerCacheTransacoes leaves such
				// rows in place.
				trx.execute("update "
						+ "		tb_consolidacao_transacao ct  "
						+ "	inner join tb_transacao t on t.id_transacao = ct.id_transacao "
						+ " set "
						+ "		t.consolidado = 1 "
						+ "		"+ (isUtilizarHashCode ? ", ct.hash_code = t.hash_code " : "") 
						+ " where "
						+ "		ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);

				// Receipts follow the same pattern, with the hash copy into
				// tb_consolidacao_recebimento.
				trx.execute("update "
						+ "		tb_consolidacao_recebimento cr "
						+ "		inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = cr.id_transacao_recebimento "
						+ "	set "
						+ "		tr.consolidado = 1 "
						+ "		"+ (isUtilizarHashCode ? ", cr.hash_code = tr.hash_code " : "") 
						+ "	where "
						+ "		cr.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				

				trx.execute("update "
						+ "		tb_consolidacao_baixa cb "
						+ "		inner join tb_transacao_baixa bx on bx.id_transacao_baixa = cb.id_transacao_baixa "
						+ "	set "
						+ "		bx.consolidado = 1 "
						+ "		"+ (isUtilizarHashCode ? ", cb.hash_code = bx.hash_code " : "") 
						+ "	where "
						+ "		cb.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				
				// Agreements, cash closings and bank accounts get only the flag; their link tables
				// receive no hash_code here.
				trx.execute("update "
						+ "		tb_consolidacao_acordo cac "
						+ "		inner join tb_acordo_financeiro af on af.id_acordo_financeiro = cac.id_acordo_financeiro "
						+ "	set "
						+ "		af.consolidado = 1 "
						+ "	where "
						+ "		cac.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				
				
				trx.execute("update "
						+ "		tb_consolidacao_cancelamento can "
						+ "		inner join tb_transacao t on t.id_transacao = can.id_transacao "
						+ "	set "
						+ "		t.consolidado = 1 "
						+ "		"+ (isUtilizarHashCode ? ", can.hash_code = t.hash_code " : "") 
						+ "	where "
						+ "		can.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				
				
				trx.execute("update "
						+ "		tb_consolidacao_caixa c "
						+ "		inner join tb_caixa_conta cc on cc.id_caixa_conta = c.id_caixa_conta "
						+ "	set "
						+ "		cc.consolidado = 1 "
						+ "	where "
						+ "		c.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				
				
				trx.execute("update "
						+ "		tb_consolidacao_agencia_conta c "
						+ "		inner join tb_agencia_conta ac on ac.id_agencia_conta = c.id_agencia_conta "
						+ "	set "
						+ "		ac.consolidado = 1 "
						+ "	where "
						+ "		c.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				
				
				// Transfers get the flag and, in hash mode, the hash copy into
				// tb_consolidacao_transferencia.
				trx.execute("update "
						+ "		tb_consolidacao_transferencia c "
						+ "		inner join tb_transferencia t on c.id_transferencia = t.id_transferencia "
						+ "	set "
						+ "		t.consolidado = 1 "
						+ "		"+ (isUtilizarHashCode ? ", c.hash_code = t.hash_code " : "") 
						+ "	where "
						+ "		c.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				
				
				// Item and cost-centre snapshots are written only in hash mode.
				if (isUtilizarHashCode){
					

					// Copies each item of each linked transaction into tb_consolidacao_item. The
					// not-exists check is not limited to this period, so an item already
					// snapshotted by any period is skipped. GROUP BY keeps one row per item when
					// its transaction is linked more than once.
					trx.execute("insert into tb_consolidacao_item("
							+ "		id_consolidacao_financeira, "
							+ "		id_transacao_item, "
							+ "		id_usuario_criacao, "
							+ "		id_usuario_alteracao, "
							+ "		data_criacao, "
							+ "		data_alteracao, "
							+ "		hash_code) "
							+ "	select "
							+ "		ct.id_consolidacao_financeira, "
							+ "		ti.id_transacao_item, "
							+ "		ti.id_usuario_criacao, "
							+ "		ti.id_usuario_alteracao, "
							+ "		ti.data_criacao, "
							+ "		ti.data_alteracao, "
							+ "		ti.hash_code "
							+ "	from "
							+ "		tb_consolidacao_transacao ct "
							+ "		inner join tb_transacao_item ti on ti.id_transacao = ct.id_transacao "
							+ " where"
							+ "		ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
							+ " 	and not exists(select ti2.id_transacao_item from tb_consolidacao_item ti2 where ti2.id_transacao_item = ti.id_transacao_item) "
							+ "	group by "
							+ "		ti.id_transacao_item ");
					
					
					// Same snapshot for cost-centre rows of those items, with the same any-period
					// not-exists check and one row per id_transacao_centro_custo.
					trx.execute("insert into tb_consolidacao_centro_custo("
							+ "		id_consolidacao_financeira, "
							+ "		id_transacao_centro_custo, "
							+ "		id_usuario_criacao, "
							+ "		id_usuario_alteracao, "
							+ "		data_criacao, "
							+ "		data_alteracao, "
							+ "		hash_code) "
							+ "	select "
							+ "		ct.id_consolidacao_financeira, "
							+ "		tcc.id_transacao_centro_custo, "
							+ "		tcc.id_usuario_criacao, "
							+ "		tcc.id_usuario_alteracao, "
							+ "		tcc.data_criacao, "
							+ "		tcc.data_alteracao, "
							+ "		tcc.hash_code "
							+ "	from "
							+ "		tb_consolidacao_transacao ct "
							+ "		inner join tb_transacao_item ti on ti.id_transacao = ct.id_transacao "
							+ "		inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
							+ "	where "
							+ "		ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
							+ " 	and not exists(select tcc2.id_transacao_centro_custo from tb_consolidacao_centro_custo tcc2 where tcc2.id_transacao_centro_custo = tcc.id_transacao_centro_custo) "
							+ "	group by "
							+ "		tcc.id_transacao_centro_custo " );
				}	
				
				// Only this branch changes situação, data and user; the log is written through the
				// same transaction, so it shares the commit.
				if (fecharConsolidacao){
					cf.setSituacao(ConsolidacaoFinanceira.CONSOLIDADO);
					cf.setDataConsolidacao(DateUtil.getTimestamp());
					cf.setIdUsuarioConsolidacao(usuario.getIdUsuario());
					
					trx.update(cf, usuario);
					insertLogConsolidacao(cf, trx, usuario);
				}
				
				trx.commitTransaction();
			}catch(SQLException e){
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}catch(Exception e){
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		}finally{
			// Closing the connection runs on every path; a failure here is wrapped as well.
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		
	}
	
	/**
	 * Reverses fecharConsolidacao and empties the period. For each link table, the source rows'
	 * consolidado goes back to 0 and hash_code is cleared, then the link rows are deleted. Item
	 * and cost-centre snapshots are deleted too, so the loaders start from nothing afterwards.
	 */
	@Override
	public void abrirConsolidacao(ConsolidacaoFinanceira cf, Usuario usuario) throws GenericException, RemoteException {
		
		Transaction trx = DataModulo.newTransaction();
		try{
			try{
				trx.startTransaction();

				// Reloaded inside the transaction, so the situação tested at the end is the stored
				// one.
				cf = findByOnlyPrimaryKey(cf, trx, usuario);
				
				//verifica se existe uma consolidação posterior fechada
				String query = "select "
						+ "		cf1.id_consolidacao_financeira "
						+ "	from "
						+ "		tb_consolidacao_financeira cf0, "
						+ "		tb_consolidacao_financeira cf1 "
						+ " where "
						+ "		date(concat(cf1.ano, '-', cf1.mes, '-01')) > date(concat(cf0.ano, '-', cf0.mes, '-01')) "
						+ "		and cf1.situacao = 'CONSOLIDADO'  "
						+ "	and cf0.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " ";
				
				//executa para contagem das linhas da query
				Integer qtd = super.countNumberRowsQuery(query, usuario, trx);
				// Periods are compared as first-of-month dates built from ano and mes; e.g. a
				// consolidated period with mes 6 in the same ano blocks reopening one with mes 5.
				// The exception is caught by the general handler below, so the transaction is
				// rolled back before it reaches the caller.
				if (qtd != null && qtd > 0 )
					throw new GenericException("Não é possível abrir esta consolidação," +
							" pois existem períodos posteriores já consolidados.");
				
				// Each update runs before its matching delete, because it reaches the source rows
				// through the link rows the delete removes.
				trx.execute("update "
						+ "		tb_consolidacao_transacao ct  "
						+ "	inner join tb_transacao t on t.id_transacao = ct.id_transacao "
						+ " set "
						+ "		t.consolidado = 0,"
						+ "		ct.hash_code = null "
						+ " where "
						+ "		ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);

				
				// Removes this period's transaction links only after their flags were reset above.
				trx.execute("delete "
						+ "		ct"
						+ "	from "
						+ "		tb_consolidacao_transacao ct "
						+ "	where "
						+ "		ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);
				

				// Receipts are reset and unlinked in the same two steps.
				trx.execute("update "
						+ "		tb_consolidacao_recebimento cr "
						+ "		inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = cr.id_transacao_recebimento "
						+ "	set "
						+ "		tr.consolidado = 0, "
						+ "		cr.hash_code = null "
						+ "	where "
						+ "		cr.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				

				trx.execute("delete "
						+ "		cr"
						+ "	from "
						+ "		tb_consolidacao_recebimento cr "
						+ "	where "
						+ "		cr.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);

				
				trx.execute("update "
						+ "		tb_consolidacao_baixa cb "
						+ "		inner join tb_transacao_baixa bx on bx.id_transacao_baixa = cb.id_transacao_baixa "
						+ "	set "
						+ "		bx.consolidado = 0, "
						+ "		cb.hash_code = null "
						+ "	where "
						+ "		cb.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				
				trx.execute("delete "
						+ "		cb"
						+ "	from "
						+ "		tb_consolidacao_baixa cb "
						+ "	where "
						+ "		cb.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);
				
				
				trx.execute("update "
						+ "		tb_consolidacao_acordo cac "
						+ "		inner join tb_acordo_financeiro af on af.id_acordo_financeiro = cac.id_acordo_financeiro "
						+ "	set "
						+ "		af.consolidado = 0 "
						+ "	where "
						+ "		cac.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				

				trx.execute("delete "
						+ "		cac"
						+ "	from "
						+ "		tb_consolidacao_acordo cac "
						+ "	where "
						+ "		cac.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);
				

				trx.execute("update "
						+ "		tb_consolidacao_cancelamento can "
						+ "		inner join tb_transacao t on t.id_transacao = can.id_transacao "
						+ "	set "
						+ "		t.consolidado = 0, "
						+ "		can.hash_code = null "
						+ "	where "
						+ "		can.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				

				trx.execute("delete "
						+ "		can"
						+ "	from "
						+ "		tb_consolidacao_cancelamento can "
						+ "	where "
						+ "		can.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);
				

				trx.execute("update "
						+ "		tb_consolidacao_transferencia ct "
						+ "		inner join tb_transferencia t on t.id_transferencia = ct.id_transferencia "
						+ "	set "
						+ "		t.consolidado = 0, "
						+ "		ct.hash_code = null "
						+ "	where "
						+ "		ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				

				trx.execute("delete "
						+ "		ct"
						+ "	from "
						+ "		tb_consolidacao_transferencia ct "
						+ "	where "
						+ "		ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);
				
				
				trx.execute("update "
						+ "		tb_consolidacao_caixa c "
						+ "		inner join tb_caixa_conta cc on cc.id_caixa_conta = c.id_caixa_conta "
						+ "	set "
						+ "		cc.consolidado = 0 "
						+ "	where "
						+ "		c.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				

				trx.execute("delete "
						+ "		c"
						+ "	from "
						+ "		tb_consolidacao_caixa c "
						+ "	where "
						+ "		c.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);
				

				trx.execute("update "
						+ "		tb_consolidacao_agencia_conta c "
						+ "		inner join tb_agencia_conta ac on ac.id_agencia_conta = c.id_agencia_conta "
						+ "	set "
						+ "		ac.consolidado = 0 "
						+ "	where "
						+ "		c.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				);
				

				trx.execute("delete "
						+ "		c"
						+ "	from "
						+ "		tb_consolidacao_agencia_conta c "
						+ "	where "
						+ "		c.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);
				

				// Snapshots from fecharConsolidacao are removed by period id alone, whatever their
				// hash_code.
				trx.execute("delete "
						+ "		cit"
						+ "	from "
						+ "		tb_consolidacao_item cit "
						+ "	where "
						+ "		cit.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);
				

				trx.execute("delete "
						+ "		cc"
						+ "	from "
						+ "		tb_consolidacao_centro_custo cc "
						+ "	where "
						+ "		cc.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
				);

				// Situação changes and a log row is written only if the period was CONSOLIDADO;
				// reopening an ABERTO period still clears all of its links.
				if (ConsolidacaoFinanceira.CONSOLIDADO.equals(cf.getSituacao()) ){    
					cf.setSituacao(ConsolidacaoFinanceira.ABERTO);
					cf.setDataConsolidacao(DateUtil.getTimestamp());
					cf.setIdUsuarioConsolidacao(usuario.getIdUsuario());
					
					trx.update(cf, usuario);
					
					insertLogConsolidacao(cf, trx, usuario);
				}
				
				trx.commitTransaction();
				
			}catch(SQLException e){
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}catch(Exception e){
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		}finally{
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Writes through the caller's transaction, so the log commits or rolls back with the status
	 * change, and records the situação the period has at that moment.
	 */
	public void insertLogConsolidacao(ConsolidacaoFinanceira cf, Transaction trx, Usuario usuario) throws GenericException, RemoteException{
		ConsolidacaoFinanceiraLog log = new ConsolidacaoFinanceiraLog();
		// The id comes from getGen on the same transaction before the insert.
		log.setIdConsolidacaoFinanceiraLog(getGen(log, trx));
		log.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		log.setDataLog(DateUtil.getTimestamp());
		log.setIdUsuarioLog(usuario.getIdUsuario());
		log.setSituacao(cf.getSituacao());
		log.setDadosBasicos(usuario, true);
		
		try {
			trx.insert(log, usuario);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		
		
	}
	/**
	 * Lists transactions linked to the period; the fragment is appended with "and" after
	 * toSelect's text.
	 */
	@Override
	public String getSqlFindTransacoesConsolidacao(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		
		String query = new Transacao().toSelect();
		String where = 
					"and t.id_transacao in (select "
						+ " 	ct.id_transacao "
						+ " from "
						+ "		tb_consolidacao_transacao ct "
						+ " where "
						+ "		ct.id_transacao = t.id_transacao "
						+ "		and ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " ) ";
		
		// Ordered by p.nome, then due date; p is an alias from Transacao's select.
		return query+ where + " order by p.nome, t.data_vencimento ";
	}
	
	@Override
	public  ArrayList<Transacao> findTransacoesConsolidacao(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		
		return searchByQuery(
				getSqlFindTransacoesConsolidacao(cf, usuario),
				Transacao.class, usuario);
	}
	
	/**
	 * Receipts linked to the period, built the same way as the transaction list.
	 */
	@Override
	public String getSqlFindTransacoesRecebimento(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		

		String query = new TransacaoRecebimento().toSelect();
		String where = 
					"and tr.id_transacao_recebimento in (select "
						+ "		ctr.id_transacao_recebimento "
						+ " from "
						+ "		tb_consolidacao_recebimento ctr "
						+ " where "
						+ "		ctr.id_transacao_recebimento = tr.id_transacao_recebimento "
						+ "		and ctr.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + ") ";
		
		// Ordered by receipt date only.
		return query + where + "order by tr.data_recebimento";
	}
	
	@Override
	public ArrayList<TransacaoRecebimento> findTransacoesRecebimento(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindTransacoesRecebimento(cf, usuario),
				TransacaoRecebimento.class, usuario);
	}
	
	/**
	 * Cancelled transactions linked through tb_consolidacao_cancelamento, ordered by p.nome and
	 * due date.
	 */
	@Override
	public String getSqlFindCancelamentos(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		
		String query = new Transacao().toSelect();
		String where = 
					"and t.id_transacao in (select "
						+ " 	ct.id_transacao "
						+ " from "
						+ "		tb_consolidacao_cancelamento ct "
						+ " where "
						+ "		ct.id_transacao = t.id_transacao "
						+ "		and ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " ) ";
		
		return query + where + "order by  p.nome, t.data_vencimento";
	}
	
	@Override
	public ArrayList<Transacao> findCancelamentos(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindCancelamentos(cf, usuario),
				Transacao.class, usuario);
	}
	
	/**
	 * Agreements linked to the period, ordered by p.nome and data_acordo.
	 */
	@Override
	public String getSqlFindAcordos(ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		String query = new AcordoFinanceiro().toSelect();
		String where = 
					"and af.id_acordo_financeiro in (select "
						+ " 	cac.id_acordo_financeiro "
						+ " from "
						+ "		tb_consolidacao_acordo cac "
						+ " where "
						+ "		cac.id_acordo_financeiro = af.id_acordo_financeiro "
						+ "		and cac.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " ) ";
		
		return query + where + "order by p.nome, af.data_acordo";
	}

	
	@Override
	public ArrayList<AcordoFinanceiro> findAcordos(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindAcordos(cf, usuario),
				AcordoFinanceiro.class, usuario);
	}
	
	/**
	 * Write-offs linked to the period.
	 */
	@Override
	public String getSqlFindBaixas(ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		String query = new TransacaoBaixa().toSelect();
		String where = 
					"and bx.id_transacao_baixa in(" +
							"	select "
						+ " 	cb.id_transacao_baixa "
						+ " from "
						+ "		tb_consolidacao_baixa cb "
						+ " where "
						+ "		cb.id_transacao_baixa = bx.id_transacao_baixa "
						+ "		and cb.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " ) ";
		
		// pf and t are aliases from TransacaoBaixa's select; the list is ordered by pf.nome, then
		// due date.
		return query + where + "order by pf.nome, t.data_vencimento ";
	}
	
	@Override
	public ArrayList<TransacaoBaixa> findBaixas(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		
		return searchByQuery(
				getSqlFindBaixas(cf, usuario),
				TransacaoBaixa.class, usuario);
	}
	
	/**
	 * Cash closings linked to the period, ordered by account name and closing date.
	 */
	@Override
	public String getSqlFindFechamentosCaixa(ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		String query = new CaixaConta().toSelect();
		String where = 
					"and cc.id_caixa_conta in (select "
						+ " 	c2.id_caixa_conta "
						+ " from "
						+ "		tb_consolidacao_caixa c2 "
						+ " where "
						+ "		c2.id_caixa_conta = cc.id_caixa_conta "
						+ "		and c2.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " ) ";
		
		return query + where + "order by ac.nome, cc.data_fechamento";
	}
	
	@Override
	public  ArrayList<CaixaConta> findFechamentosCaixa(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindFechamentosCaixa(cf, usuario),
				CaixaConta.class, usuario);
	}
	
	
	/**
	 * Unlike findInconsistenciasAgenciaConta, there is no status or consolidado filter: every
	 * account linked to the period is returned, in name order.
	 */
	@Override
	public ArrayList<AgenciaConta> findAgenciaConta(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		String where = 
				" exists ("
				+ "select "
				+ "c2.id_agencia_conta "
				+ "from "
				+ "tb_consolidacao_agencia_conta c2 "
				+ "where "
				+ "c2.id_agencia_conta = ac.id_agencia_conta "
				+ "and c2.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + ") ";
		
		return findByOthersFields(new AgenciaConta(), usuario, where, " ac.nome ", null);
	}
	
	/**
	 * Transfers linked to the period, ordered by date, then origin and destination names.
	 */
	@Override
	public String getSqlFindTransferenciasCaixa(ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		String query = new Transferencia().toSelect();
		String where = 
					"and trans.id_transferencia in (select "
						+ " 	ct.id_transferencia "
						+ " FROM "
						+ "		tb_consolidacao_transferencia ct "
						+ " WHERE "
						+ "		ct.id_transferencia = trans.id_transferencia "
						+ "		AND ct.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " ) ";
		
		return query + where + "order by  trans.data, origem.nome, destino.nome";
	}
	
	@Override
	public ArrayList<Transferencia> findTransferenciasCaixa(ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		return searchByQuery(
				getSqlFindTransferenciasCaixa(cf, usuario),
				Transferencia.class, usuario);
	}
	
	/**
	 * Log rows of the period, newest first.
	 */
	@Override
	public String getSqlFindHistorico(ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		String query = new ConsolidacaoFinanceiraLog().toSelect();
		// The log object only carries the period id into the where text.
		ConsolidacaoFinanceiraLog log = new ConsolidacaoFinanceiraLog();
		log.setIdConsolidacaoFinanceira(cf.getIdConsolidacaoFinanceira());
		
		return query + "and log.id_consolidacao_financeira = " + log.getIdConsolidacaoFinanceira() + " order by log.data_log desc";
	}

	@Override
	public  ArrayList<ConsolidacaoFinanceiraLog> findHistorico(
			ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {

		return searchByQuery(
				getSqlFindHistorico(cf, usuario),
				ConsolidacaoFinanceiraLog.class, usuario);
	}

	/**
	 * Resets af.consolidado to 0 for the listed agreements, and only while the period is ABERTO.
	 * The tb_consolidacao_acordo rows stay, so the agreements remain linked. StringUtil.commafyIds
	 * builds the id list from the idAcordoFinanceiro property.
	 */
	@Override
	public void cancelarConsolidacaoAcordo(ConsolidacaoFinanceira cf,
			ArrayList<AcordoFinanceiro> acordos, Usuario usuario)
					throws GenericException, RemoteException {

		Transaction trx = DataModulo.newTransaction();
		try{
			try{
				trx.startTransaction();


				/* remove o acordo da consolidação */  
				String ids = StringUtil.commafyIds(acordos, "idAcordoFinanceiro");
				// The join to tb_consolidacao_financeira lets situacao = 'ABERTO' gate the change;
				// for a consolidated period nothing is updated, and the transaction still commits.
				String query = "update "
						+ "	tb_consolidacao_acordo ca "
						
						+ "	join tb_acordo_financeiro af on ca.id_acordo_financeiro = af.id_acordo_financeiro "
						+ "	join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ca.id_consolidacao_financeira "
						
						+ "	set "
						+ "	af.consolidado = 0 "
						+ "	where cf.situacao = 'ABERTO' "
						+ "	and cf.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						+ "	and af.id_acordo_financeiro in (" + ids + ") ";

				trx.execute(query);



				trx.commitTransaction();
			}catch(SQLException e){
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}catch(Exception e){
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		}finally{
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	
	
	/**
	 * Resets consolidado and hash_code for the listed transactions, then consolidado on their
	 * receipts, both only while the period is ABERTO. Link rows are kept, and the two updates
	 * commit together.
	 */
	@Override
	public void cancelarConsolidacaoTransacao(ConsolidacaoFinanceira cf,
			ArrayList<Transacao> transacoes, Usuario usuario)
					throws GenericException, RemoteException {

		Transaction trx = DataModulo.newTransaction();
		try{
			try{
				trx.startTransaction();



				/* remove a transacao da consolidação */  
				String ids = StringUtil.commafyIds(transacoes, "idTransacao");
				
				// Clears hash_code on the link row too.
				String query = "update "
						+ "		tb_consolidacao_transacao ct  "
						+ "	inner join tb_transacao t on t.id_transacao = ct.id_transacao "
						+ "		inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira "
						+ " set "
						+ "		t.consolidado = 0, "
						+ "		ct.hash_code = null "
						+ " where "
						+ "		cf.situacao = 'ABERTO' "
						+ "		and ct.id_consolidacao_financeira = "
						+ cf.getIdConsolidacaoFinanceira() + " "
						+ "		and t.id_transacao in (" + ids + ") ";
				
				trx.execute(query);


				// Receipts are reached through the transaction, not through
				// tb_consolidacao_recebimento, so every receipt of a listed transaction is reset
				// whether or not it is linked to this period.
				query = "update "
						+ "		tb_consolidacao_transacao ct  "
						+ "	inner join tb_transacao t on t.id_transacao = ct.id_transacao "
						+ "		inner join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao "
						+ "		inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira "
						+ " set "
						+ "		tr.consolidado = 0 "
						+ " where "
						+ "		cf.situacao = 'ABERTO' "
						+ "		and ct.id_consolidacao_financeira = "
						+ cf.getIdConsolidacaoFinanceira() + " "
						+ "		and t.id_transacao in (" + ids + ") ";
				
				trx.execute(query);

				
				trx.commitTransaction();
			}catch(SQLException e){
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}catch(Exception e){
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		}finally{
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	
	/**
	 * Plan accounts of tipo_conta 'S' used by items of non-cancelled, unconsolidated transactions
	 * of the period, ordered by code and description.
	 */
	@Override
	public ArrayList<PlanoConta> findPlanosContaInconsistentes (ConsolidacaoFinanceira cf, Usuario usuario)
			throws GenericException, RemoteException {
		
		// A period without id yields an empty list instead of an exception.
		if (cf == null || cf.getIdConsolidacaoFinanceira() == null)
			return new ArrayList<PlanoConta>(0);
		
		PlanoConta planoConta = new PlanoConta();
		planoConta.setTipoConta("S");
		
		// pc is the outer plan-account alias; the correlated subquery ties each candidate plan to
		// at least one matching item.
		String where = 
				  " EXISTS ( "
				+ "		SELECT "
				+ "			tix.id_plano_conta "
				+ "			FROM "
				+ "				  	tb_consolidacao_transacao ctx   "
				+ "			INNER JOIN tb_transacao tx "
				+ "		ON tx.id_transacao = ctx.id_transacao    "
				+ "			INNER JOIN tb_transacao_item tix ON tix.id_transacao = tx.id_transacao "
				+ "				INNER JOIN tb_plano_conta pcx ON pcx.id_plano_conta = tix.id_plano_conta    "
				+ "		WHERE     "
				+ "			pc.id_plano_conta = tix.id_plano_conta    "
				+ "			AND ctx.id_consolidacao_financeira = " + cf.getIdConsolidacaoFinanceira() + " "
						
				+ "				AND coalesce(tx.consolidado, 0) = 0 "
				+ "	             AND pcx.tipo_conta = 'S'   "           
				+ "	            AND tx.status <> 'CANCELADO' "
				+ "	) ";
		
		
		return findByOthersFields(planoConta, usuario, where , " pc.codigo asc, pc.descricao asc ", null);
	}
	
	/**
	 * Moves items of the given transactions from the old plan account to the new one, and the
	 * matching tb_movimentacao_centro_custo rows too, in one transaction. Audit data is
	 * reprocessed afterwards. An empty list or a missing plan id raise GenericException before any
	 * connection opens.
	 */
	@Override
	public void alterarPlanosDeContaDasTransacoes (ArrayList<Transacao> transacoes, 
			ConsolidacaoFinanceira consolidacaoFinanceira, 
			Integer idPlanoContaAntigo, Integer idPlanoContaNovo, Usuario usuario)
			throws GenericException, RemoteException {
		
		// An empty or missing transaction list is refused first.
		if (Validate.isEmpty(transacoes))
			throw new GenericException("Nenhuma Transação Informada");
		
		if (idPlanoContaNovo == null || idPlanoContaAntigo == null)
			throw new GenericException("Informe um plano de contas");
		
		Transaction trx = DataModulo.newTransaction();
		
		try {
			
			trx.startTransaction();
			
			String idsTransacoes = StringUtil.commafyIds(transacoes, "idTransacao");
			
			// Only items of transactions linked to this period, not consolidated, not CANCELADO,
			// among the given ids and currently on the old plan are moved.
			String query = 
					" UPDATE   tb_consolidacao_transacao ct "  
					+ "	INNER JOIN tb_transacao t " 
					+ "			ON t.id_transacao = ct.id_transacao "
					+ "	INNER JOIN tb_transacao_item ti "  
					+ "	ON ti.id_transacao = t.id_transacao "
					+ "	INNER JOIN tb_plano_conta pc "  
					+ "		ON pc.id_plano_conta = ti.id_plano_conta "
					+ "SET "  
					+ "	ti.id_plano_conta = '" + idPlanoContaNovo + "' "
					+ "WHERE "  
					+ "	coalesce(t.consolidado, 0) = 0 "
					+ "	AND pc.id_plano_conta = '" + idPlanoContaAntigo + "' "
					+ "	AND ct.id_consolidacao_financeira = '" + consolidacaoFinanceira.getIdConsolidacaoFinanceira() + "' "
					+ "	AND t.status <> 'CANCELADO' "
					+ "	AND ti.id_transacao IN ( " + idsTransacoes + " ) ";
			
			trx.execute(query);
			
			
			// Same filter on cost-centre movement rows, so they follow the item change in the same
			// transaction.
			query = 
					" UPDATE   tb_consolidacao_transacao ct "  
					+ "	INNER JOIN tb_transacao t " 
					+ "					ON t.id_transacao = ct.id_transacao "
					+ "	INNER JOIN tb_movimentacao_centro_custo ti "  
					+ "	ON ti.id_transacao = t.id_transacao "
					+ "	INNER JOIN tb_plano_conta pc "  
					+ "				ON pc.id_plano_conta = ti.id_plano_conta "
					+ "SET "  
					+ "	ti.id_plano_conta = '" + idPlanoContaNovo + "' "
					+ "WHERE "  
					+ "	coalesce(t.consolidado, 0) = 0 "
					+ "	AND pc.id_plano_conta = '" + idPlanoContaAntigo + "' "
					+ "	AND ct.id_consolidacao_financeira = '" + consolidacaoFinanceira.getIdConsolidacaoFinanceira() + "' "
					+ "	AND t.status <> 'CANCELADO' "
					+ "	AND ti.id_transacao IN ( " + idsTransacoes + " ) ";
			
			trx.execute(query);
			
			trx.commitTransaction();
			
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		// Runs after the connection is closed and outside the transaction, so the plan change
		// stays committed if these reprocessing calls fail.
		this.processarDadosCCAuditoria(consolidacaoFinanceira, usuario);
		MovimentacaoManager movimentacaoManager = 
			ObjectManagerServerCache.getInstance().getInstance(MovimentacaoManager.class);
		movimentacaoManager.processarAuditoriaConsolidacao(consolidacaoFinanceira, usuario);
	}
	
	
	/**
	 * Returns one row with eight counts, each wrapping the same distinct-id query the gravar
	 * methods count with, so the summary matches what loading reported. It runs through
	 * QueryFactory without a user.
	 */
	@Override
	public ConsolidacaoFinanceiraResumo carregaResumoConsolidacaoFinanceira (Integer idConsolidacaoFinanceira ) throws GenericException, RemoteException{
		
		
		// Each subquery is wrapped as a derived table named qtd and counted; FROM DUAL gives the
		// single result row.
		String query = " SELECT " 
				+ " ( SELECT count(*) FROM (" + getQueryQuantidadeTransacoes(idConsolidacaoFinanceira) + " ) as qtd ) AS quantidadeTransacoes, "
				+ "	( SELECT count(*) FROM (" + getQueryQuantidadePagamentos(idConsolidacaoFinanceira) + ") as qtd  ) AS quantidadePagamentos, "
				+ "	( SELECT count(*) FROM (" + getQueryQuantidadeCaixaConta(idConsolidacaoFinanceira) + ") as qtd  ) AS quantidadeCaixasContas, "
				+ " ( SELECT count(*) FROM (" + getQueryQuantidadeCancelamentos(idConsolidacaoFinanceira) + " ) as qtd ) as quantidadeCancelamentos, "
				+ " ( SELECT count(*) FROM (" + getQueryQuantidadeAcordos(idConsolidacaoFinanceira) + " ) as qtd ) as quantidadeAcordos, "
				+ " ( SELECT count(*) FROM (" + getQueryQuantidadeBaixas(idConsolidacaoFinanceira) + " ) as qtd ) as quantidadeBaixas, "
				
				+ " ( SELECT count(*) FROM (" + getQueryQuantidadeAgenciaConta(idConsolidacaoFinanceira) + " ) as qtd ) as quantidadeAgenciaContas, "
				+ " ( SELECT count(*) FROM (" + getQueryQuantidadeTransferencia(idConsolidacaoFinanceira) + " ) as qtd  ) as quantidadeTransferenciasCaixas "
				
				+ " FROM DUAL ";
		
		// Prints the full query to standard output on every call.
		System.out.println(query);
		
		ArrayList<ConsolidacaoFinanceiraResumo> resumos 
			= QueryFactory.getInstance().newInstance(ConsolidacaoFinanceiraResumo.class).select(query);
		
		// No row gives null instead of an empty summary.
		if (!Validate.isEmpty(resumos))
			return resumos.get(0);
		
		return null;
	}
	
	/*
	 * prestar atenção, esta função não é genérica, ela foi feita para as condições relativas à consolidação
	 */
	public static boolean isFinanceiro2 (Usuario usuario, ObjectManager manager) throws GenericException, RemoteException {
		// True only when a cached ConfiguracaoGratuidades exists with processamentoPorPlanoConta =
		// 1. The same test starts isUtilizarHashCode in fecharConsolidacao, which
		// naoBloquearHashcode can then switch off.
		ConfiguracaoGratuidades confGrat = manager.findByCache(new ConfiguracaoGratuidades(), usuario);
		if ( confGrat != null 
				&& Validate.eq(confGrat.getProcessamentoPorPlanoConta(), 1) ) {
			return true;
		}
		return false;
	}


	/**
	 * Sets each selected item's plan account to its convenio's plan, unless the item's transaction
	 * belongs to a consolidated period. It reports consolidated items only after the whole list is
	 * processed.
	 */
	@Override
	public void ajustarItensConvenioPlanoConta(
			ArrayList<TransacaoItem> selecionadas, Usuario usuario)
			throws GenericException, RemoteException {
		
		if (selecionadas.isEmpty()) {
			throw new GenericException("Selecione os itens de transação a serem ajustados");
		}
		
		boolean isConsolidada = false;
		
		// Each item costs two lookups: its convenio by primary key and its transaction's
		// consolidation links.
		for (TransacaoItem ti : selecionadas) {
			Convenio c = new Convenio();
			c.setIdConvenio(ti.getIdConvenio());
			c = findByPrimaryKey(c, usuario);
			
			ConsolidacaoTransacao ct = new ConsolidacaoTransacao();
			ct.setIdTransacao(ti.getIdTransacao());
			// A transaction counts as consolidated if it is linked to any period with situação
			// CONSOLIDADO, not only the current one.
			ArrayList<ConsolidacaoTransacao> cts = 
					findByOthersFields(ct, usuario, " cf.situacao = 'CONSOLIDADO' ", null, null);

			if (!cts.isEmpty()) {
				isConsolidada = true;
			}
			
			// The plan changes only when the convenio exists, has a plan, and no consolidated link
			// was found.
			if (c != null && c.getIdPlanoConta() != null
					&& cts.isEmpty()) {
				ti.setIdPlanoConta(c.getIdPlanoConta());
			}
			
			// update runs for every item, including consolidated ones whose plan was left as it
			// was, and outside any transaction, so the exception below does not undo items already
			// saved.
			update(ti, usuario);
		}

		// One message covers any number of skipped items.
		if (isConsolidada) {
			throw new GenericException("Uma ou mais transações não foram ajustadas pois estão consolidadas");
		}
 		
	}
	
	/**
	 * Deletes this period's link rows with null hash_code from seven tables in one transaction and
	 * returns the sum of what execute reports for each delete. Rows stamped with a hash code by
	 * fecharConsolidacao survive. Caixa, agência-conta and acordo links are not touched. Example:
	 * 3 receipt links and 10 transaction links without hash give 13.
	 */
	@Override
	public int removerCacheTransacoes(ConsolidacaoFinanceira consolidacao, Usuario usuario) throws GenericException, RemoteException {
		
		if (consolidacao != null && consolidacao.getIdConsolidacaoFinanceira() != null){
			int qtdeRemovidos = 0;
			Transaction trxx = DataModulo.newTransaction();
			try{
				try{
					trxx.startTransaction();

					// Each statement's result is added to the total as it runs; after a rollback
					// the method throws, so a partial total is never returned.
					qtdeRemovidos += trxx.execute("delete a from tb_consolidacao_recebimento a where a.hash_code is null and a.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ";");
					qtdeRemovidos += trxx.execute("delete a from tb_consolidacao_baixa a where a.hash_code is null and a.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ";");
					qtdeRemovidos += trxx.execute("delete a from tb_consolidacao_cancelamento a where a.hash_code is null and a.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ";");
					qtdeRemovidos += trxx.execute("delete a from tb_consolidacao_centro_custo a where a.hash_code is null and a.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ";");
					qtdeRemovidos += trxx.execute("delete a from tb_consolidacao_item a where a.hash_code is null and a.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ";");
					qtdeRemovidos += trxx.execute("delete a from tb_consolidacao_transacao a where a.hash_code is null and a.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ";");
					qtdeRemovidos += trxx.execute("delete a from tb_consolidacao_transferencia a where a.hash_code is null and a.id_consolidacao_financeira = " + consolidacao.getIdConsolidacaoFinanceira() + ";");
					
				
				
					trxx.commitTransaction();
				}catch(Exception e){
					e.printStackTrace();
					try {
						trxx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				}
			}finally{
				try {
					trxx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
			// Reached only after a successful commit and connection close.
			return qtdeRemovidos;
		}
		// A null period or a period without id ends here.
		throw new GenericException("Nenhum registro de consolidação informado");
	}
}
