/*
 * Rebuilds and reads a per-month reconciliation table that compares financial totals from
 * transactions, receipts and write-offs against the matching accounting movements.
 * processarPeriodo clears one year/month, fills rows of type FATURAMENTO (one per chart account)
 * and one PAGAMENTO row, copies in both sides' totals and flags rows whose two sides differ.
 * findResumo and notificarInconsistenciasDirector read those flags back, the latter posting a
 * Slack notification per year with inconsistencies. findDreConferenciaTransacaoResumo instead
 * builds an aggregate straight from the transaction tables by stitching four per-date-kind
 * subqueries into one union. All SQL is built by string concatenation and run through the
 * inherited searchByQuery or a DataModulo transaction.
 */
package financeiro.manager.impl.contabil;

import base.manager.slack.SlackManager;
import base.persistencia.tables.director.DirectorConfiguracao;
import base.persistencia.tables.slack.SlackApplicationErrorNotificationDtoReq;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.contabil.MovimentoConferenciaManager;
import financeiro.persistencia.tables.dre.DreConferenciaTransacaoResumo;
import financeiro.persistencia.tables.dre.MovimentoConferencia;
import financeiro.persistencia.tables.dre.MovimentoConferenciaResumo;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Implementacao da interface que implementa o Manager de negocios dos movimentos de conferencia.
 *
 */
public class MovimentoConferenciaManagerImpl extends ObjectManagerImpl implements MovimentoConferenciaManager{

	/**
	 * Cria uma nova instancia da classe <code>MovimentoConferenciaManagerImpl</code> que implementa o negocio manager de persistencia dos movimentos de conferencia.
	 * 
	 * @throws RemoteException
	 *         Caso ocorra algum erro de acesso remoto.
	 */
	public MovimentoConferenciaManagerImpl() throws RemoteException {

	}

	/**
	 * Sends one Slack notification listing, per year, the months that still have inconsistent
	 * reconciliation rows. It returns quietly when the client flag is off, when the local director
	 * configuration lacks either client id, or when there is nothing inconsistent, so a call with
	 * nothing to report has no side effect beyond console output.
	 */
	public void notificarInconsistenciasDirector(ConfiguracaoGratuidades config) throws RemoteException, GenericException{
		
		// Only the value 1 enables notifications; any other value, including null, stops here.
		if(!Validate.eq(config.getNotificarInconsistenciaSlack(), 1)){
			System.out.println("clietne nao habilitado para enviar notificações");
			return;
		}
		
		// busca as configuracoes do DIRECTOR do servidor local
		DirectorConfiguracao dconfig = new DirectorConfiguracao();
		// The lookup passes no user, and a null result is handled by the check below rather than
		// raising an error.
		dconfig = findByCache(dconfig, null);
		
		// Both ids are copied onto the notification later, so a configuration missing either of
		// them cannot address the message and the method stops.
		if(dconfig == null || dconfig.getIdClienteEmpresa() == null || dconfig.getIdClienteServidor() == null) {
			System.out.println("o cliente nao possui as configs de id_cliente_servidor e id_cliente_empresa");
			return;
		}
		
		// Groups inconsistent rows by year over the current year and the two before it, and
		// concatenates each year's distinct month descriptions, ordered by month, into the column
		// aliased _planoContaDescricao so it maps onto that property of MovimentoConferencia. For
		// example, a year with inconsistent rows in months 3 and 7 yields one row holding that
		// year and the two month descriptions joined by a comma.
		String query = ""
				+ "select 	"
				+ "	mc.ano_movimento, "
				+ "	group_concat(distinct get_descricao_mes(mc.mes_movimento, 1) ORDER by mc.mes_movimento asc) as _planoContaDescricao "
				+ "from 	"
				+ "	tb_movimento_conferencia mc "
				+ "where 	"
				+ "	mc.inconsistente = 1 "
				+ "	and mc.ano_movimento between year(current_date)-2 and year(current_date) "
				+ "group by 	"
				+ "	mc.ano_movimento "
				+ "order by 	"
				+ "	mc.ano_movimento desc, "
				+ "	mc.mes_movimento ";
		
		// Each returned row is one year; the other MovimentoConferencia fields are not selected
		// and stay unset.
		ArrayList<MovimentoConferencia> movimentos = searchByQuery(query, MovimentoConferencia.class, null);
		
		// An empty list means no inconsistent rows in the three-year window, so no notification is
		// sent.
		if(movimentos.isEmpty()) 
		{
			System.out.println("MovimentoConferenciaManagerImpl.notificarInconsistenciasDirector() sem inconsistencias.");
			return;
		}
		
		// Builds one text line per year in the order returned (newest year first), shaped as year,
		// a dash, then the month list, each ending with a newline.
		String descricao = "";
		for(MovimentoConferencia m : movimentos) {
			descricao += m.getAnoMovimento() +" - "+ m.get_planoContaDescricao()+"\n";
		}
		
		// The reference type, title and colour are fixed values; only the description and the two
		// client ids vary between calls.
		SlackApplicationErrorNotificationDtoReq dto = new SlackApplicationErrorNotificationDtoReq(); 
		dto.setTipoReferencia("FINANCEIRO_AVANCADO");
		dto.setTitulo("Inconsistência movimentos contábeis");
		dto.setDescricao(descricao);
		dto.setIdClienteEmpresa(dconfig.getIdClienteEmpresa());
		dto.setIdClienteServidor(dconfig.getIdClienteServidor());
		dto.setCorNotificacao("#FF8000");

		// The Slack manager is obtained from the server-side manager cache instead of being
		// constructed directly.
		SlackManager manager = ObjectManagerServerCache.getInstance().newInstance(SlackManager.class);
		manager.enviarNotificacaoParaDirector(dto);
	}
	
	/**
	 * Recomputes the reconciliation rows for one competence month inside a single transaction. The
	 * statements must run in this order: delete, create FATURAMENTO rows, fill their movement
	 * side, create the PAGAMENTO row, fill its four pairs of totals, then flag differences. Any
	 * failure rolls everything back, so the period is either fully rebuilt or left as it was.
	 */
	@Override
	public void processarPeriodo(Integer ano, Integer mes, IUsuario usuario) throws RemoteException, GenericException{
		
		// The transaction object is created outside the try so that the catch and finally blocks
		// can roll it back and close its connection.
		Transaction trxx = DataModulo.newTransaction();
		try {
			
			trxx.startTransaction();
			
			// Removing every row of the period first lets the method be rerun for the same month
			// without stacking duplicates; all later inserts assume the period starts empty.
			trxx.execute(""
					+ "delete from tb_movimento_conferencia "
					+ "where "
					+ "	ano_movimento = "+ano+" "
					+ "	and mes_movimento = "+mes+" ");
			
			// Creates one FATURAMENTO row per chart account used by active transactions competent
			// in the period. Receipts and expenses on the financial side are the sums of item
			// values split by the account's op sign; for example, items of 100 and 50.005 on a '+'
			// account give a receipts value of 150.01 and expenses of 0. The movement-side columns
			// start at 0 and are filled by a later update.
			trxx.execute(""
					+ "insert into tb_movimento_conferencia( \r\n"
					+ "	inconsistente, \r\n"
					+ "	ano_movimento, \r\n"
					+ "	mes_movimento, \r\n"
					+ "	id_plano_conta, \r\n"
					+ "	tipo, \r\n"
					+ "	valor_receitas_competencia_financeira, \r\n"
					+ "	valor_receitas_competencia_movimento, \r\n"
					+ "	valor_despesas_competencia_financeira, \r\n"
					+ "	valor_despesas_competencia_movimento, \r\n"
					+ "	id_usuario_criacao, \r\n"
					+ "	id_usuario_alteracao, \r\n"
					+ "	data_criacao, \r\n"
					+ "	data_alteracao, \r\n"
					+ "	id_org \r\n"
					+ ") "
					+ "select 	\r\n"
					+ "	0 inconsistente, \r\n"
					+ "	t.ano_competencia, \r\n"
					+ "	t.mes_competencia, \r\n"
					+ "	ti.id_plano_conta, \r\n"
					+ "	'FATURAMENTO' tipo, \r\n"
					+ "	round(sum(if(pc.op = '+', ti.valor, 0)), 2) valor_receitas_competencia_financeira, \r\n"
					+ "	0 valor_receitas_competencia_movimento, \r\n"
					+ "	round(sum(if(pc.op = '-', ti.valor, 0)), 2) valor_despesas_competencia_financeira, \r\n"
					+ "	0  valor_despesas_competencia_movimento, \r\n"
					+ "	t.id_usuario_criacao, \r\n"
					+ "	t.id_usuario_alteracao, \r\n"
					+ "	t.data_criacao, \r\n"
					+ "	t.data_alteracao, \r\n"
					+ "	t.id_org \r\n"
					+ "from 	\r\n"
					+ "	tb_transacao t \r\n"
					+ "		join tb_transacao_item ti on ti.id_transacao = t.id_transacao \r\n"
					+ "		join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "where 	"
					+ "	1=1 \r\n"
					+ "	and t.status='ATIVO' \r\n"
					+ "	and t.ano_competencia = "+ano+" \r\n"
					+ "	and t.mes_competencia  = "+mes+" \r\n"
					+ "group by 	\r\n"
					+ "	ti.id_plano_conta \r\n"
					+ "order by 	\r\n"
					+ "	pc.op, \r\n"
					+ "	pc.indice asc "
					+ ""
					+ "");
			
			// Adds a zero-valued FATURAMENTO row for every chart account that did not get one from
			// the previous insert, so each account appears in the period even without
			// transactions. The user ids are set to 0 and the organisation to null because there
			// is no source transaction to copy them from.
			trxx.execute(""
					+ "insert into tb_movimento_conferencia( \r\n"
					+ "	inconsistente, \r\n"
					+ "	ano_movimento, \r\n"
					+ "	mes_movimento, \r\n"
					+ "	id_plano_conta, \r\n"
					+ "	tipo, \r\n"
					+ "	valor_receitas_competencia_financeira, \r\n"
					+ "	valor_receitas_competencia_movimento, \r\n"
					+ "	valor_despesas_competencia_financeira, \r\n"
					+ "	valor_despesas_competencia_movimento, \r\n"
					+ "	id_usuario_criacao, \r\n"
					+ "	id_usuario_alteracao, \r\n"
					+ "	data_criacao, \r\n"
					+ "	data_alteracao, \r\n"
					+ "	id_org \r\n"
					+ ") "
					+ "select 	\r\n"
					+ "	0 inconsistente, \r\n"
					+ ano+"	ano_movimento, \r\n"
					+ mes+"	mes_movimento, \r\n"
					+ "	pc.id_plano_conta, \r\n"
					+ "	'FATURAMENTO' tipo, \r\n"
					+ "	0 valor_receitas_competencia_financeira, \r\n"
					+ "	0 valor_receitas_competencia_movimento, \r\n"
					+ "	0 valor_despesas_competencia_financeira, \r\n"
					+ "	0 valor_despesas_competencia_movimento, \r\n"
					+ "	0 id_usuario_criacao, \r\n"
					+ "	0 id_usuario_alteracao, \r\n"
					+ "	current_timestamp data_criacao, \r\n"
					+ "	current_timestamp data_alteracao, \r\n"
					+ "	null id_org \r\n"
					+ "from 	\r\n"
					+ "	tb_plano_conta pc "
					+ "where "
					+ "	pc.id_plano_conta not in ( "
					+ "	select "
					+ "		x.id_plano_conta "
					+ "	from "
					+ "		tb_movimento_conferencia x "
					+ "	where "
					+ "		x.id_plano_conta = pc.id_plano_conta "
					+ "		and x.ano_movimento = "+ano+" "
					+ "		and x.mes_movimento = "+mes+" "
					+ "		and x.tipo = 'FATURAMENTO' "
					+ "	) "
					+ "order by 	\r\n"
					+ "	pc.op, \r\n"
					+ "	pc.indice asc "
					+ "");
			
			// Fills the movement side of the FATURAMENTO rows from accounting movements dated in
			// the period, leaving out payment, write-off and charge/discount movements. A gross
			// non-financing movement counts positively, while gross financing and agreement
			// movements are negated; any other movement yields null, which the sum ignores. For
			// example, a gross movement of 100 and an agreement movement of 30 on a '+' account
			// give 70. Rows are matched by account, year and month, so accounts without movements
			// keep the 0 set at insert time.
			trxx.execute(""
					+ "update 	"
					+ "	tb_movimento_conferencia m "
					+ "		join ( "
					+ "		select 	\r\n"
					+ "			( 	\r\n"
					+ "			select 	\r\n"
					+ "				x.id_movimento_conferencia 	\r\n"
					+ "			from 	\r\n"
					+ "				tb_movimento_conferencia x 	\r\n"
					+ "			where 	\r\n"
					+ "				x.id_plano_conta = ti.id_plano_conta 	\r\n"
					+ "				and x.mes_movimento = t.mes_competencia 	\r\n"
					+ "				and x.ano_movimento = t.ano_competencia 	\r\n"
					+ "			) as id_mov_conferencia, \r\n"
					+ "			mov.mes_movimento, \r\n"
					+ "			mov.ano_movimento, \r\n"
					+ "			ti.id_plano_conta, \r\n"
					+ "			'FATURAMENTO' tipo, \r\n"
					+ "			round(sum(if(pc.op = '+', \r\n"
					+ "			case when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento 	\r\n"
					+ "			when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1)  	\r\n"
					+ "			when mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end, 0)), 2) as valor_receitas_competencia_movimento, \r\n"
					+ "			round(sum(if(pc.op = '-', \r\n"
					+ "			case when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento 	\r\n"
					+ "			when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1)  	\r\n"
					+ "			when mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end , 0)), 2) as valor_despesas_competencia_movimento, \r\n"
					+ "			t.id_usuario_criacao, \r\n"
					+ "			t.id_usuario_alteracao, \r\n"
					+ "			t.data_criacao, \r\n"
					+ "			t.data_alteracao, \r\n"
					+ "			t.id_org \r\n"
					+ "		from 	\r\n"
					+ "			tb_movimento_contabil mov \r\n"
					+ "				join tb_transacao_item ti on ti.id_transacao_item = mov.id_transacao_item  \r\n"
					+ "				join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta \r\n"
					+ "				join tb_transacao t on t.id_transacao = ti.id_transacao 	\r\n"
					+ "		where 	\r\n"
					+ "			1=1 	\r\n"
					+ "			and t.status='ATIVO' 	\r\n"
					+ "			and mov.ano_movimento = "+ ano +" \r\n"
					+ "			and mov.mes_movimento = "+ mes +" \r\n"
					+ "			and mov.is_pagto = 0 	\r\n"
					+ "			and mov.is_baixa = 0 	\r\n"
					+ "			and mov.is_encargo_desconto = 0 \r\n"
					+ "		group by 	\r\n"
					+ "			ti.id_plano_conta \r\n"
					+ "		order by 	\r\n"
					+ "			pc.op, \r\n"
					+ "			pc.indice asc \r\n"
					+ "		) t on t.id_plano_conta = m.id_plano_conta 	\r\n"
					+ "			and t.ano_movimento = m.ano_movimento  	\r\n"
					+ "			and t.mes_movimento = m.mes_movimento  "
					+ "set 	"
					+ "	m.valor_receitas_competencia_movimento = t.valor_receitas_competencia_movimento, "
					+ "	m.valor_despesas_competencia_movimento = t.valor_despesas_competencia_movimento "
					+ "where "
					+ "	1=1 "
					+ "");
			
			// Inserts the single PAGAMENTO row of the period, setting only these four columns. The
			// not-exists guard keeps it to one row; the four updates that follow locate it by
			// type, year and month, so it must exist before them.
			trxx.execute(""
					+ "insert into tb_movimento_conferencia( \r\n"
					+ "	inconsistente, \r\n"
					+ "	ano_movimento, \r\n"
					+ "	mes_movimento, \r\n"
					+ "	tipo \r\n"
					+ ") "
					+ "select 	\r\n"
					+ "	0 inconsistente, \r\n"
					+ ""+ ano +" as ano_competencia, \r\n"
					+ ""+ mes +" as mes_competencia, \r\n"
					+ "	'PAGAMENTO' tipo \r\n"
					+ "from 	"
					+ "	dual "
					+ "where "
					+ "	not exists(select 	\r\n"
					+ "	x.id_movimento_conferencia \r\n"
					+ "from 	\r\n"
					+ "	tb_movimento_conferencia x \r\n"
					+ "where 	\r\n"
					+ "	x.tipo='PAGAMENTO' \r\n"
					+ "	and x.ano_movimento = "+ ano +" \r\n"
					+ "	and x.mes_movimento = "+ mes +" \r\n"
					+ ") \r\n"
					+ "");
			
			// Writes the financial side of payments: active receipts whose payment date falls in
			// the period, summed by the transaction's operation sign. Grouping by payment year and
			// month collapses everything into one row, which is joined to the PAGAMENTO row
			// through the scalar subquery on its id. If there are no receipts, no row joins and
			// the columns keep what the insert left.
			trxx.execute(""
					+ "update 	"
					+ "	tb_movimento_conferencia m "
					+ "		join ( "
					+ "		select 	\r\n"
					+ "			( 	\r\n"
					+ "			select 	\r\n"
					+ "				x.id_movimento_conferencia 	\r\n"
					+ "			from 	\r\n"
					+ "				tb_movimento_conferencia x 	\r\n"
					+ "			where 	\r\n"
					+ "				x.tipo = 'PAGAMENTO' 	\r\n"
					+ "				and x.mes_movimento = month(tr.data_pagamento_idx) 	\r\n"
					+ "				and x.ano_movimento = year(tr.data_pagamento_idx) 	\r\n"
					+ "			) as id_mov_conferencia, \r\n"
					+ "			t.ano_competencia, \r\n"
					+ "			t.mes_competencia, \r\n"
					+ "			'PAGAMENTO' tipo, \r\n"
					+ "			round(sum(if(t.operacao='+', tr.valor_recebido, 0) ), 2) pgtos_receitas_competencia_financeira, \r\n"
					+ "			round(sum(if(t.operacao='-', tr.valor_recebido, 0) ), 2) pgtos_despesas_competencia_financeira, \r\n"
					+ "			t.id_usuario_criacao, \r\n"
					+ "			t.id_usuario_alteracao, \r\n"
					+ "			t.data_criacao, \r\n"
					+ "			t.data_alteracao, \r\n"
					+ "			t.id_org \r\n"
					+ "		from 	\r\n"
					+ "			tb_transacao_recebimento tr "
					+ "				join tb_transacao t on t.id_transacao = tr.id_transacao 	\r\n"
					+ "		where 	\r\n"
					+ "			1=1 	\r\n"
					+ "			and t.status='ATIVO' 	\r\n"
					+ "			and tr.status='ATIVO' 	\r\n"
					+ "			and year(tr.data_pagamento_idx) = "+ ano +" 	\r\n"
					+ "			and month(tr.data_pagamento_idx) = "+ mes +" 	\r\n"
					+ "		group by 	\r\n"
					+ "			year(tr.data_pagamento_idx), "
					+ "			month(tr.data_pagamento_idx) "
					+ "		) t on t.id_mov_conferencia = m.id_movimento_conferencia "
					+ "set 	"
					+ "	m.pgtos_receitas_competencia_financeira = t.pgtos_receitas_competencia_financeira, "
					+ "	m.pgtos_despesas_competencia_financeira = t.pgtos_despesas_competencia_financeira "
					+ "where 	"
					+ "	1=1 "
					+ "");
			
			// Writes the movement side of payments from accounting movements flagged as payments
			// that link to an active receipt paid in the period. Selecting by the receipt's
			// payment date, the same as the previous update, lets the two totals be compared for
			// the same set of receipts.
			trxx.execute(""
					+ "update 	"
					+ "	tb_movimento_conferencia m "
					+ "		join ( "
					+ "		select 	\r\n"
					+ "			( 	\r\n"
					+ "			select 	\r\n"
					+ "				x.id_movimento_conferencia 	\r\n"
					+ "			from 	\r\n"
					+ "				tb_movimento_conferencia x 	\r\n"
					+ "			where 	\r\n"
					+ "				x.tipo = 'PAGAMENTO' 	\r\n"
					+ "				and x.mes_movimento = month(tr.data_pagamento_idx) 	\r\n"
					+ "				and x.ano_movimento = year(tr.data_pagamento_idx) 	\r\n"
					+ "			) as id_mov_conferencia, \r\n"
					+ "			t.ano_competencia, \r\n"
					+ "			t.mes_competencia, \r\n"
					+ "			'PAGAMENTO' tipo, \r\n"
					+ "			round(sum(if(t.operacao='+', mov.valor_movimento, 0) ), 2) pgtos_receitas_competencia_movimento, \r\n"
					+ "			round(sum(if(t.operacao='-', mov.valor_movimento, 0) ), 2) pgtos_despesas_competencia_movimento, \r\n"
					+ "			t.id_usuario_criacao, \r\n"
					+ "			t.id_usuario_alteracao, \r\n"
					+ "			t.data_criacao, \r\n"
					+ "			t.data_alteracao, \r\n"
					+ "			t.id_org \r\n"
					+ "		from 	\r\n"
					+ "			tb_movimento_contabil mov "
					+ "				join tb_transacao t on t.id_transacao = mov.id_transacao 	\r\n"
					+ "				join tb_transacao_recebimento tr on tr.id_transacao_recebimento = mov.id_transacao_recebimento and tr.id_transacao = t.id_transacao 	\r\n"
					+ "		where 	\r\n"
					+ "			1=1 	\r\n"
					+ "			and t.status='ATIVO' 	\r\n"
					+ "			and tr.status='ATIVO' 	\r\n"
					+ "			and year(tr.data_pagamento_idx) = "+ ano +" 	\r\n"
					+ "			and month(tr.data_pagamento_idx) = "+ mes +" 	\r\n"
					+ "			and mov.is_pagto = 1 	\r\n"
					+ "		group by 	\r\n"
					+ "			year(tr.data_pagamento_idx), "
					+ "			month(tr.data_pagamento_idx) "
					+ "		) t on t.id_mov_conferencia = m.id_movimento_conferencia "
					+ "set 	"
					+ "	m.pgtos_receitas_competencia_movimento = t.pgtos_receitas_competencia_movimento, "
					+ "	m.pgtos_despesas_competencia_movimento = t.pgtos_despesas_competencia_movimento "
					+ "where 	"
					+ "	1=1 "
					+ "");
			
			// Writes the financial side of write-offs from active write-off records dated in the
			// period, summed by operation sign into the PAGAMENTO row.
			trxx.execute(""
					+ "update 	"
					+ "	tb_movimento_conferencia m "
					+ "		join ( "
					+ "		select 	\r\n"
					+ "			( 	\r\n"
					+ "			select 	\r\n"
					+ "				x.id_movimento_conferencia 	\r\n"
					+ "			from 	\r\n"
					+ "				tb_movimento_conferencia x 	\r\n"
					+ "			where 	\r\n"
					+ "				x.tipo = 'PAGAMENTO' 	\r\n"
					+ "				and x.ano_movimento = year(tr.data_baixa) 	\r\n"
					+ "				and x.mes_movimento = month(tr.data_baixa) 	\r\n"
					+ "			) as id_mov_conferencia, \r\n"
					+ "			t.ano_competencia, \r\n"
					+ "			t.mes_competencia, \r\n"
					+ "			'PAGAMENTO' tipo, \r\n"
					+ "			round(sum(if(t.operacao='+', tr.valor_baixa, 0) ), 2) baixas_receitas_competencia_financeira, \r\n"
					+ "			round(sum(if(t.operacao='-', tr.valor_baixa, 0) ), 2) baixas_despesas_competencia_financeira, \r\n"
					+ "			t.id_usuario_criacao, \r\n"
					+ "			t.id_usuario_alteracao, \r\n"
					+ "			t.data_criacao, \r\n"
					+ "			t.data_alteracao, \r\n"
					+ "			t.id_org \r\n"
					+ "		from 	\r\n"
					+ "			tb_transacao_baixa tr  "
					+ "				join tb_transacao t on t.id_transacao = tr.id_transacao 	\r\n"
					+ "		where 	\r\n"
					+ "			1=1 	\r\n"
					+ "			and t.status='ATIVO' 	\r\n"
					+ "			and tr.status='ATIVO' 	\r\n"
					+ "			and year(tr.data_baixa) = "+ ano +" 	\r\n"
					+ "			and month(tr.data_baixa) = "+ mes +" 	\r\n"
					+ "		group by 	\r\n"
					+ "			year(tr.data_baixa), "
					+ "			month(tr.data_baixa) "
					+ "		) t on t.id_mov_conferencia = m.id_movimento_conferencia "
					+ "set 	"
					+ "	m.baixas_receitas_competencia_financeira = t.baixas_receitas_competencia_financeira, "
					+ "	m.baixas_despesas_competencia_financeira = t.baixas_despesas_competencia_financeira "
					+ "where 	"
					+ "	1=1 "
					+ "");
			
			// Writes the movement side of write-offs. Rows are chosen by the movement's own year
			// and month, and only movements that are write-offs but not charge/discount entries
			// are summed; a charge/discount movement makes the case null and is skipped by the
			// sum.
			trxx.execute(""
					+ "update 	"
					+ "	tb_movimento_conferencia m "
					+ "		join ( "
					+ "		select 	\r\n"
					+ "			( 	\r\n"
					+ "			select 	\r\n"
					+ "				x.id_movimento_conferencia 	\r\n"
					+ "			from 	\r\n"
					+ "				tb_movimento_conferencia x 	\r\n"
					+ "			where 	\r\n"
					+ "				x.tipo = 'PAGAMENTO' 	\r\n"
					+ "				and x.ano_movimento = mov.ano_movimento 	\r\n"
					+ "				and x.mes_movimento = mov.mes_movimento 	\r\n"
					+ "			) as id_mov_conferencia, \r\n"
					+ "			t.ano_competencia, \r\n"
					+ "			t.mes_competencia, \r\n"
					+ "			'PAGAMENTO' tipo, \r\n"
					+ "			round(sum(if(t.operacao='+', case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then mov.valor_movimento else null end, 0) ), 2) baixas_receitas_competencia_movimento, \r\n"
					+ "			round(sum(if(t.operacao='-', case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then mov.valor_movimento else null end, 0) ), 2) baixas_despesas_competencia_movimento, \r\n"
					+ "			t.id_usuario_criacao, \r\n"
					+ "			t.id_usuario_alteracao, \r\n"
					+ "			t.data_criacao, \r\n"
					+ "			t.data_alteracao, \r\n"
					+ "			t.id_org \r\n"
					+ "		from 	\r\n"
					+ "			tb_movimento_contabil mov "
					+ "				join tb_transacao t on t.id_transacao = mov.id_transacao 	\r\n"
					+ "				join tb_transacao_baixa tr on tr.id_transacao_baixa = mov.id_transacao_baixa and tr.id_transacao = t.id_transacao 	\r\n"
					+ "		where 	\r\n"
					+ "			1=1 	\r\n"
					+ "			and t.status='ATIVO' 	\r\n"
					+ "			and tr.status='ATIVO' 	\r\n"
					+ "			and mov.ano_movimento = "+ ano +" 	\r\n"
					+ "			and mov.mes_movimento = "+ mes +" 	\r\n"
					+ "			and mov.is_baixa = 1 	\r\n"
					+ "		group by 	\r\n"
					+ "			mov.ano_movimento, \r\n"
					+ "			mov.mes_movimento \r\n"
					+ "		) t on t.id_mov_conferencia = m.id_movimento_conferencia "
					+ "set 	"
					+ "	m.baixas_receitas_competencia_movimento = t.baixas_receitas_competencia_movimento, "
					+ "	m.baixas_despesas_competencia_movimento = t.baixas_despesas_competencia_movimento "
					+ "where 	"
					+ "	1=1 "
					+ "");
			
			
			// Flags a FATURAMENTO row of the period when either its receipts or its expenses
			// differ between the financial and movement sides. Nulls are read as 0, so a null
			// against 0 is not a difference, whereas 150.00 against 149.99 sets the flag.
			trxx.execute(""
					+ "update 	\r\n"
					+ "	tb_movimento_conferencia mc "
					+ "set 	\r\n"
					+ "	mc.inconsistente = 1 "
					+ "where 	\r\n"
					+ "	( 	\r\n"
					+ "	coalesce(mc.valor_receitas_competencia_financeira, 0) <> coalesce(mc.valor_receitas_competencia_movimento, 0)  \r\n"
					+ "	or coalesce(mc.valor_despesas_competencia_financeira, 0) <> coalesce(mc.valor_despesas_competencia_movimento, 0)  \r\n"
					+ "	) \r\n"
					+ "	and mc.tipo = 'FATURAMENTO' \r\n"
					+ "	and mc.ano_movimento = "+ ano +" \r\n"
					+ "	and mc.mes_movimento = "+ mes +" "
					+ "");						
				
			// Flags the PAGAMENTO row when any of its four financial/movement pairs differ, again
			// with nulls read as 0. This must come after all four updates above, or it would
			// compare partly filled values.
			trxx.execute(""
					+ "update 	\r\n"
					+ "	tb_movimento_conferencia mc "
					+ "set 	\r\n"
					+ "	mc.inconsistente = 1 "
					+ "where 	\r\n"
					+ "	( 	\r\n"
					+ "	coalesce(mc.pgtos_receitas_competencia_financeira, 0) <> coalesce(mc.pgtos_receitas_competencia_movimento, 0)  \r\n"
					+ "	or coalesce(mc.pgtos_despesas_competencia_financeira, 0) <> coalesce(mc.pgtos_despesas_competencia_movimento, 0)  \r\n"
					+ "	or coalesce(mc.baixas_receitas_competencia_financeira, 0) <> coalesce(mc.baixas_receitas_competencia_movimento, 0)  \r\n"
					+ "	or coalesce(mc.baixas_despesas_competencia_financeira, 0) <> coalesce(mc.baixas_despesas_competencia_movimento, 0)  \r\n"
					+ "	) \r\n"
					+ "	and mc.tipo = 'PAGAMENTO' \r\n"
					+ "	and mc.ano_movimento = "+ ano +" \r\n"
					+ "	and mc.mes_movimento = "+ mes +" "
					+ "");	
			
			// Nothing from the delete onward is kept unless this commit is reached.
			trxx.commitTransaction();
			
		} catch (Exception e) {
			// Any failure is printed, the work is rolled back and the error is rethrown wrapped in
			// GenericException; a failed rollback is only printed so the original error still
			// propagates.
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			// The connection is closed on both success and failure. If closing fails, the
			// GenericException thrown here replaces any exception already leaving the catch block.
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	
	}
	
	/**
	 * Returns one row per month of the given year that has reconciliation rows, holding 1 or 0 for
	 * whether any FATURAMENTO row and whether any PAGAMENTO row of that month is flagged. A null
	 * year returns null instead of a list, and months that were never processed do not appear.
	 */
	@Override
	public ArrayList<MovimentoConferenciaResumo> findResumo(Integer ano, IUsuario usuario) throws RemoteException, GenericException{
		
		if(ano==null) {
			return null;
		}
		
		// Each correlated subquery returns 1 or no row at all; with no row the comparison with 1
		// is null, so the if yields 0. For example, a month whose PAGAMENTO row is flagged but
		// whose FATURAMENTO rows are not gives 0 and 1.
		String query = ""
				+ "select 	"
				+ "	mc.ano_movimento, "
				+ "	mc.mes_movimento, "
				+ "	if(( 	"
				+ "		select 	"
				+ "			1 	"
				+ "		from 	"
				+ "			tb_movimento_conferencia x 	"
				+ "		where 	"
				+ "			x.tipo = 'FATURAMENTO' 	"
				+ "			and x.ano_movimento = mc.ano_movimento 	"
				+ "			and x.mes_movimento = mc.mes_movimento 	"
				+ "			and x.inconsistente = 1 	"
				+ "		limit 1 	"
				+ "	) = 1, 1, 0) faturamento_inconsistente, "
				+ "	if(( 	"
				+ "		select 	"
				+ "			1 	"
				+ "		from 	"
				+ "			tb_movimento_conferencia x 	"
				+ "		where 	"
				+ "			x.tipo = 'PAGAMENTO' 	"
				+ "			and x.ano_movimento = mc.ano_movimento 	"
				+ "			and x.mes_movimento = mc.mes_movimento 	"
				+ "			and x.inconsistente = 1 	"
				+ "		limit 1 	"
				+ "	) = 1, 1, 0) pagamento_inconsistente "
				+ "from 	"
				+ "	tb_movimento_conferencia mc "
				+ "where 	"
				+ "	mc.ano_movimento = "+ano+" "
				+ "group by 	"
				+ "	mc.ano_movimento, "
				+ "	mc.mes_movimento "
				+ "order by 	"
				+ "	mc.ano_movimento, "
				+ "	mc.mes_movimento ";
		
		return searchByQuery(query, MovimentoConferenciaResumo.class, usuario);
	}
	
	/**
	 * Returns the per-operation totals built by createQueryConferenciaTransacao for the month in
	 * parametros. A key for year or month that is present but mapped to null returns null without
	 * querying.
	 */
	@Override
	public ArrayList<DreConferenciaTransacaoResumo> findDreConferenciaTransacaoResumo(Map<String, Object> parametros, IUsuario usuario) throws RemoteException, GenericException {
		
		if(parametros.containsKey("ano") && parametros.get("ano")==null) {
			return null;
		}
		
		if(parametros.containsKey("mes") && parametros.get("mes")==null) {
			return null;
		}
		
		return searchByQuery(createQueryConferenciaTransacao(parametros), DreConferenciaTransacaoResumo.class, usuario);
	}
	
	/**
	 * Wraps the four subqueries in an outer query that sums each column by operation, year and
	 * month. Each subquery fills only its own column group and leaves the rest null, so the outer
	 * grouping merges them into one row per operation; for example, '+' with due-date gross 500
	 * and receipts 300 becomes a single row with those two values, and columns with no data stay
	 * null because summing only nulls gives null.
	 */
	private String createQueryConferenciaTransacao(Map<String, Object> parametros) {
		
		String query = ""
				+ " select  "
				+ "	operacao,  "
				+ "	ano,  "
				+ "	mes,  "
				+ "	sum(vencimento_valor_bruto) vencimento_valor_bruto,  "
				+ "	sum(vencimento_valor_liquido) vencimento_valor_liquido,  "
				+ "	sum(vencimento_valor_convenio) vencimento_valor_convenio, "
				+ ""
				+ "	sum(competencia_valor_bruto) competencia_valor_bruto,  "
				+ "	sum(competencia_valor_liquido) competencia_valor_liquido,  "
				+ "	sum(competencia_valor_convenio) competencia_valor_convenio, "
				+ ""
				+ "	sum(recebimento_valor) recebimento_valor,  "
				+ "	sum(recebimento_descontos) recebimento_descontos,  "
				+ "	sum(recebimento_encargos) recebimento_encargos, "
				+ ""
				+ "	sum(baixa_valor) baixa_valor,   	"
				+ "	sum(baixa_descontos) baixa_descontos, "
				+ "	sum(baixa_encargos) baixa_encargos "
				+ " from ( " + " ";
		
		// Due-date, competence, receipt and write-off totals are appended in that order; each
		// branch selects the same columns in the same order, which the union requires.
		query += getQueryTransacaoVencimento(parametros);
		
		query += " union ";
		
		query += getQueryTransacaoCompetencia(parametros);
		
		query += " union ";
		
		query += getQueryTransacaoRecebimento(parametros);
		
		query += " union ";
		
		query += getQueryTransacaoBaixa(parametros);
		
		query += " ) dre_conferencia_transacao ";
		
		query += " group by operacao, ano, mes ";
		
		return query;
	}

	
	/**
	 * Totals active transactions whose due date is in the requested month, excluding those marked
	 * as not part of billing (a null mark counts as included). Gross uses the original value and
	 * net uses the current value. The agreement total sums, per transaction, its agreement items
	 * that carry an agreement id, and transactions without such items contribute null, which the
	 * outer sum ignores. An operation filter is added only when that key holds a non-null value,
	 * and its text goes through escaparLiteralSql.
	 */
	private String getQueryTransacaoVencimento(Map<String, Object> parametros) {
		
		// VENCIMENTOS:
		return ""
				+ "select "
				+ " "
				+ "	t.operacao, "
				+ " "
				+ "	year(t.data_vencimento) ano,  "
				+ "	month(t.data_vencimento) mes,  "
				+ " "
				+ "	round(sum(t.valor_original ), 2) vencimento_valor_bruto,  "
				+ "	round(sum(t.valor), 2) vencimento_valor_liquido,  "
				+ "	round(sum(( "
				+ "	select  "
				+ "		sum(ti.valor) "
				+ "	from  "
				+ "		tb_transacao_item ti "
				+ "	where  "
				+ "		ti.id_transacao = t.id_transacao "
				+ "		and ti.tipo = 'CONVENIO' "
				+ "		and ti.id_convenio is not null "
				+ "	)), 2) vencimento_valor_convenio, "
				+ " "
				+ "	null competencia_valor_bruto,  "
				+ "	null competencia_valor_liquido,  "
				+ "	null competencia_valor_convenio,  "
				+ " "
				+ "	null recebimento_valor,  "
				+ "	null recebimento_descontos,  "
				+ "	null recebimento_encargos,  "
				+ " "
				+ "	null baixa_valor,  "
				+ "	null baixa_descontos,  "
				+ "	null baixa_encargos "
				+ " "
				+ "from  "
				+ "	tb_transacao t  "
				+ "  "
				+ "where  "
				+ "	1=1  "
				+ "	and t.status = 'ATIVO'  "
				+ "	and coalesce(t.nao_compoe_faturamento, 0) = 0 "
				+ "	and year(t.data_vencimento) = "+(Integer)parametros.get("ano")+" "
				+ "	and month(t.data_vencimento) = "+(Integer)parametros.get("mes")+" "+(parametros.containsKey("operacao") && parametros.get("operacao")!=null ? " and t.operacao = '"+escaparLiteralSql((String)parametros.get("operacao"))+"' " : "")+" "
				+ "group by  "
				+ "	t.operacao, "
				+ "	year(t.data_vencimento) ,  "
				+ "	month(t.data_vencimento) "
				+ "";
	}
	
	/**
	 * Same totals as the due-date branch, selected and grouped by the competence date and written
	 * into the competence columns.
	 */
	private String getQueryTransacaoCompetencia(Map<String, Object> parametros) {
		
		// COMPETENCIAS:
		return ""
				+ "select "
				+ " "
				+ "	t.operacao, "
				+ " "
				+ "	year(t.data_competencia) ano,  "
				+ "	month(t.data_competencia) mes,  "
				+ " "
				+ "	null vencimento_valor_bruto,  "
				+ "	null vencimento_valor_liquido,  "
				+ "	null vencimento_valor_convenio, "
				+ " "
				+ "	round(sum(t.valor_original ), 2) competencia_valor_bruto,  "
				+ "	round(sum(t.valor), 2) competencia_valor_liquido,  "
				+ "	round(sum(( "
				+ "	select  "
				+ "		sum(ti.valor) "
				+ "	from  "
				+ "		tb_transacao_item ti "
				+ "	where  "
				+ "		ti.id_transacao = t.id_transacao "
				+ "		and ti.tipo = 'CONVENIO' "
				+ "		and ti.id_convenio is not null "
				+ "	)), 2) competencia_valor_convenio,  "
				+ " "
				+ "	null recebimento_valor,  "
				+ "	null recebimento_descontos,  "
				+ "	null recebimento_encargos,  "
				+ " "
				+ "	null baixa_valor,  "
				+ "	null baixa_descontos,  "
				+ "	null baixa_encargos "
				+ " "
				+ "from  "
				+ "	tb_transacao t  "
				+ "  "
				+ "where  "
				+ "	1=1  "
				+ "	and t.status = 'ATIVO'  "
				+ "	and coalesce(t.nao_compoe_faturamento, 0) = 0 "
				+ "	and year(t.data_competencia) = "+(Integer)parametros.get("ano")+"  "
				+ "	and month(t.data_competencia) = "+(Integer)parametros.get("mes")+" "+(parametros.containsKey("operacao") && parametros.get("operacao")!=null ? " and t.operacao = '"+escaparLiteralSql((String)parametros.get("operacao"))+"' " : "")+" "
				+ "group by  "
				+ "	t.operacao, "
				+ "	year(t.data_competencia) ,  "
				+ "	month(t.data_competencia) "
				+ "";
	}
	
	/**
	 * Totals active receipts of active billing transactions whose payment date is in the requested
	 * month, by operation. Unlike the due-date and competence branches, these sums are not
	 * rounded.
	 */
	private String getQueryTransacaoRecebimento(Map<String, Object> parametros) {
		
		// RECEBIMENTOS: 
		return ""
				+ " select  "
				+ "	t.operacao, "
				+ " "
				+ "	year(tr.data_pagamento_idx) ano, "
				+ "	month(tr.data_pagamento_idx) mes, "
				+ " "
				+ "	null vencimento_valor_bruto, "
				+ "	null vencimento_valor_liquido, "
				+ "	null vencimento_valor_convenio, "
				+ " "
				+ "	null competencia_valor_bruto, "
				+ "	null competencia_valor_liquido, "
				+ "	null competencia_valor_convenio, "
				+ " "
				+ "	sum(tr.valor_recebido) recebimento_valor, "
				+ "	sum(tr.valor_descontos) recebimento_descontos, "
				+ "	sum(tr.valor_encargos) recebimento_encargos, "
				+ " "
				+ "	null baixa_valor, "
				+ "	null baixa_descontos, "
				+ "	null baixa_encargos "
				+ " "
				+ " from "
				+ "	tb_transacao t "
				+ " join tb_transacao_recebimento tr on "
				+ "	tr.id_transacao = t.id_transacao  "
				+ " "
				+ " where "
				+ "	1=1 "
				+ "	and t.status = 'ATIVO' "
				+ "	and tr.status = 'ATIVO' "
				+ "	and coalesce(t.nao_compoe_faturamento, 0) = 0 "
				
				+ "	and year(tr.data_pagamento_idx) = "+(Integer)parametros.get("ano")+" "
				+ "	and month(tr.data_pagamento_idx) = "+(Integer)parametros.get("mes")+" "+(parametros.containsKey("operacao") && parametros.get("operacao")!=null ? " and t.operacao = '"+escaparLiteralSql((String)parametros.get("operacao"))+"' " : "")+" "
				+ " group by  "
				+ "	t.operacao, "
				+ "	year(tr.data_pagamento_idx), "
				+ "	month(tr.data_pagamento_idx) "
				+ "";
	}
	
	/**
	 * Totals active write-offs of active billing transactions whose write-off date is in the
	 * requested month, by operation, without rounding.
	 */
	private String getQueryTransacaoBaixa(Map<String, Object> parametros) {
		
		// BAIXAS
		return ""
				+ " select  "
				+ "	t.operacao, "
				+ " "
				+ "	year(tb.data_baixa) ano, "
				+ "	month(tb.data_baixa) mes, "
				+ " "
				+ "	null vencimento_valor_bruto, "
				+ "	null vencimento_valor_liquido, "
				+ "	null vencimento_valor_convenio, "
				+ " "
				+ "	null competencia_valor_bruto, "
				+ "	null competencia_valor_liquido, "
				+ "	null competencia_valor_convenio, "
				+ " "
				+ "	null recebimento_valor, "
				+ "	null recebimento_descontos, "
				+ "	null recebimento_encargos, "
				+ " "
				+ "	sum(tb.valor_baixa) baixa_valor, "
				+ "	sum(tb.valor_descontos) baixa_descontos, "
				+ "	sum(tb.valor_encargos) baixa_encargos "
				+ " "
				+ " from  "
				+ "	tb_transacao t "
				+ " join tb_transacao_baixa tb on "
				+ "	tb.id_transacao = t.id_transacao "
				+ " "
				+ " where "
				+ "	1=1 "
				+ "	and t.status = 'ATIVO' "
				+ "	and tb.status = 'ATIVO' "
				+ "	and coalesce(t.nao_compoe_faturamento, 0) = 0 "
				
				+ "	and year(tb.data_baixa) = "+(Integer)parametros.get("ano")+" "
				+ "	and month(tb.data_baixa) = "+(Integer)parametros.get("mes")+" "+(parametros.containsKey("operacao") && parametros.get("operacao")!=null ? " and t.operacao = '"+escaparLiteralSql((String)parametros.get("operacao"))+"' " : "")+" "
				+ " group by  "
				+ "	t.operacao, "
				+ "	year(tb.data_baixa), "
				+ "	month(tb.data_baixa) "
				+ "";
	}
	
	/**
	 * Escapa barras invertidas e aspas simples para uso do valor dentro de um literal SQL.
	 */
	private String escaparLiteralSql(String valor) {
		// Each backslash becomes two and each single quote becomes two quotes, so the value stays
		// inside the quoted literal it is placed in; for example, O'B\ becomes O''B\\. A null
		// value raises a NullPointerException, but the callers only pass values already checked to
		// be non-null.
		return valor.replace("\\", "\\\\").replace("'", "''");
	}
}
