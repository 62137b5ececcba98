/*
 * Runs SQL selects for budget projections and maps the rows through QueryFactory onto projection
 * result classes. One method reads a comparison view for a projection. The other two total, per
 * chart-of-accounts entry, either active receipts or invoiced transaction items whose date falls
 * in the same month and year as a tb_periodo_projecao row.
 */
package financeiro.manager.impl;

import financeiro.gui.actions.grafico.GraficoProjecaoComparativo;
import financeiro.manager.ProjecaoManager;
import financeiro.persistencia.tables.PlanoContaProjecaoCalculo;
import financeiro.persistencia.tables.PlanoContaProjecaoEconomicaCalculo;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class ProjecaoManagerImpl extends ObjectManagerImpl implements ProjecaoManager {
	public ProjecaoManagerImpl() throws RemoteException {
		super();
	}

	public ArrayList<GraficoProjecaoComparativo> findProjecoesComparativo(Integer idProjecao) throws RemoteException, GenericException {
		// Rows come straight from the view v_grafico_projecao_comparativo, filtered only by the
		// projection id.
		String query = "select * from v_grafico_projecao_comparativo where id_projecao = " + idProjecao; 
		return (ArrayList<GraficoProjecaoComparativo>) QueryFactory.getInstance().newInstance(GraficoProjecaoComparativo.class).select(query);
	}

	public ArrayList<PlanoContaProjecaoCalculo> findProjecoesEfetivas(Integer idPeriodoProjecao, Integer idOrg) throws RemoteException, GenericException {
		// Sums receipts per account where both the transaction and the receipt are ATIVO. The
		// receipt's month and year must equal those of the period's data, which is looked up twice
		// by id. For a period dated in month 3, only receipts from month 3 of that year count. The
		// literal null columns come back empty, and the tab separates descricao from its alias.
		String query = "select pc.*, " +
				"null indice, " +
				"null id_plano_conta_projecao, " +
				"pc.codigo codigo, " +
				"pc.id_plano_conta idPlanoConta, " +
				"pc.descricao\tplanoContaDescricao, " +
				"pc.operacao, " +
				"null idProjecao, " +
				"null idPeriodoProjecao, " +
				"null data, " +
				"null idPlanoContaProjecao, " +
				"null previsto, " +
				"null resumo, " +
				"null percentual, "+
				"tr.id_org _idOrganizacao, " +
				"pc.id_plano_conta, " +
				"pc.descricao, " +
				"sum(tr.valor_recebido) efetivo " +
				"from tb_plano_conta pc, tb_transacao t, tb_transacao_recebimento tr where pc.id_plano_conta = t.id_plano_conta and t.status = 'ATIVO' and tr.status = 'ATIVO' and t.id_transacao = tr.id_transacao and month(tr.data_recebimento) = (select month(data) mes from tb_periodo_projecao where id_periodo_projecao = " + idPeriodoProjecao + ") and year(tr.data_recebimento) = (select year(data) ano from tb_periodo_projecao where id_periodo_projecao = " + idPeriodoProjecao + ") and tr.id_org = " + idOrg + " group by pc.id_plano_conta";
		return (ArrayList<PlanoContaProjecaoCalculo>) QueryFactory.getInstance().newInstance(PlanoContaProjecaoCalculo.class).select(query);
	}

	public ArrayList<PlanoContaProjecaoEconomicaCalculo> findProjecoesFaturadas(Integer idPeriodoProjecao, Integer idPlanoConta, Integer idOrg, Integer idCliente, boolean porVencimento, boolean somentePagos) throws RemoteException, GenericException {
		// The client filter is always applied; the org and account filters are added only when
		// non-null.
		String where = " and pc.id_cliente = " + idCliente + " ";
		if(idOrg != null)
			where += " and t.id_org = " + idOrg + " ";
		if(idPlanoConta != null)
			where += " and pc.id_plano_conta = " + idPlanoConta + " ";
		// Chooses which transaction date is matched to the period: competencia by default,
		// vencimento when porVencimento is true.
		String strData = " t.data_competencia ";
		if (porVencimento)
			strData = " t.data_vencimento ";
		String filtraSomentePagos = "";
		if (somentePagos) {
			filtraSomentePagos = " and t.situacao = 'PAGO' ";
		}
		// The inner subquery yields one row per item of an active transaction in the period and
		// reuses the alias t. As a result, the outer t.id_plano_conta, t.id_org and t.valor are
		// item columns, and faturado sums item values per account.
		String query = "" +
				"select pc.*, " +
				"null indice, " +
				"null id_plano_conta_projecao, " +
				"pc.codigo codigo, " +
				"pc.id_plano_conta idPlanoConta, " +
				"pc.descricao\tplanoContaDescricao, " +
				"pc.operacao, " +
				"null idProjecao, " +
				"null idPeriodoProjecao, " +
				"null data, " +
				"null idPlanoContaProjecao, " +
				"null previsto, " +
				"null resumo, " +
				"null percentual, " +
				"t.id_org _idOrganizacao, " +
				"pc.id_plano_conta, " +
				"pc.descricao, " +
				"sum(t.valor) faturado, " +
				"sum(t.valor_recebido) pago " +
				"from tb_plano_conta pc," +
				" (select ti.*, null valor_recebido from tb_transacao t  inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao where  t.status = 'ATIVO' " + filtraSomentePagos + "and month(" + strData + ") = (select month(data) mes from tb_periodo_projecao where id_periodo_projecao = " + idPeriodoProjecao + ") and year(" + strData + ") = (select year(data) ano from tb_periodo_projecao where id_periodo_projecao = " + idPeriodoProjecao + ")" +
				") t " +
				"where pc.id_plano_conta = t.id_plano_conta " + where + 
				"group by pc.id_plano_conta";
		return (ArrayList<PlanoContaProjecaoEconomicaCalculo>) QueryFactory.getInstance().newInstance(PlanoContaProjecaoEconomicaCalculo.class).select(query);
	}
}
