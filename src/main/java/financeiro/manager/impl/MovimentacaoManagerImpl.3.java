package financeiro.manager.impl;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.MovimentacaoCentroCusto;
import financeiro.persistencia.tables.dre.MovimentacaoInconsistencia;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager
{

	public String getSqlMovimentacaoTransacaoItem (Perfil perfil, Date dataVencimentoInicio, Date dataVencimentoFim,
			Date dataPagamentoInicio, Date dataPagamentoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, PlanoConta planoConta, CentroCusto centroCusto, 
			boolean somenteInconsistencias, boolean somenteNaoProcessados, String tipoMovimentacao, String statusTransacao, String tipoParcela, Integer idCliente, Integer idOrg, Integer limite,
			ConsolidacaoFinanceira consolidacao, Usuario usuario)
		{
		String query = "select ti.id_transacao_item, round(ti.valor, 2) valor, @valorCentro := round(coalesce((select sum(tcc.valor) from tb_transacao_centro_custo tcc "
				+ "\t\t\t\t\t\t\tWHERE tcc.id_transacao_item = ti.id_transacao_item), 0), 2) valor_centro_custo, "
				+ "@percentualCentro := round(coalesce((select sum(tcc.percentual) from tb_transacao_centro_custo tcc "
				+ "\t\t\t\t\t\t\tWHERE tcc.id_transacao_item = ti.id_transacao_item and tcc.percentual < 0), 0), 2) percentual_centro_custo, "
				+ "@repetido := (SELECT count(tcc.id_centro_custo) FROM tb_transacao_centro_custo tcc "
				+ "\t\t\t\t\t\t\tWHERE tcc.id_transacao_item = ti.id_transacao_item GROUP BY tcc.id_transacao_item, tcc.id_centro_custo "
				+" HAVING count(tcc.id_centro_custo) > 1 limit 1)"
				+" repetido,if(round(ti.valor,2) <> @valorCentro or @percentualCentro < 0 OR @repetido > 1, 1, 0) inconsistencia, ti.id_transacao, "
				+"ti.descricao item, t.data_vencimento, t.data_competencia, t.operacao operacao_transacao, pc.operacao operacao_plano_conta, "
				+"p.id_perfil, p.nome, pc.id_plano_conta, pc.descricao plano_conta, pc.codigo, pc.indice, t.situacao, t.numero_parcela, t.dados_processados,"
				+"o.id_org, o.descricao organizacao from tb_transacao t, tb_transacao_item ti, tb_plano_conta pc, "
				+"tb_perfil p, tb_org o where ti.id_plano_conta = pc.id_plano_conta and t.id_transacao = ti.id_transacao and t.id_pagador = p.id_perfil "
				+" and t.status = 'ATIVO' and t.id_org = o.id_org ";
		query += " and pc.id_cliente = "+idCliente;
		
		if (tipoMovimentacao != null)
			query += " and t.operacao = '"+(tipoMovimentacao.equals(Transacao.RECEITA) ? "+" : "-")+"' ";
			
		if (statusTransacao != null)
			query += " and t.status = '"+statusTransacao.replace("\\", "\\\\").replace("'", "''")+"' ";

		if (dataVencimentoInicio != null)
			query += " and t.data_vencimento >= '"+Util.dateFormat.format(dataVencimentoInicio)+"' ";
		
		if (dataVencimentoFim != null)
			query += " and t.data_vencimento <= '"+Util.dateFormat.format(dataVencimentoFim)+"' ";
		
		if ((dataPagamentoInicio != null) && (dataPagamentoFim != null))
			{
			query += " and t.id_transacao in (select tr.id_transacao from tb_transacao_recebimento tr where 1=1 " +
							" and ((tr.data_liquidacao is not null " +
							" and date(tr.data_liquidacao) >= '" + Util.dateFormat.format(dataPagamentoInicio) +
							"' and date(tr.data_liquidacao) <='" + Util.dateFormat.format(dataPagamentoFim) + "' )" +
							" or (tr.data_liquidacao is null and date(tr.data_recebimento) >= '" + Util.dateFormat.format(dataPagamentoInicio) +
							"' and date(tr.data_recebimento) <= '" + Util.dateFormat.format(dataPagamentoFim) + "' ) ) and tr.status = 'ATIVO') ";
			}
		
		if (somenteNaoProcessados)		
			query += " and (t.dados_processados is null or t.dados_processados = 0) ";
		
		if (perfil != null && perfil.getIdPerfil() != null)
			query += " and p.id_perfil = "+perfil.getIdPerfil();

		if (planoConta != null && planoConta.getIndice() != null && !planoConta.getIndice().equals(""))
			query += " and pc.indice like '" + planoConta.getIndice().replace("\\", "\\\\").replace("'", "''") + "%' ";

		if (centroCusto != null && centroCusto.getIdCentroCusto() != null)
			query += " and exists(select tcc.id_transacao_item from tb_transacao_centro_custo tcc where tcc.id_transacao_item = ti.id_transacao_item and " +
					"tcc.id_centro_custo = "+centroCusto.getIdCentroCusto()+") ";

		if (idOrg != null)
			query += " and t.id_org = "+idOrg+" ";

		if (!"TODOS".equals(tipoParcela))
			{
			if (tipoParcela != null && !tipoParcela.trim().equals(""))
				query += " and t.origem = '"+tipoParcela.replace("\\", "\\\\").replace("'", "''")+"' ";
			else
				query += " and t.origem <> '"+Transacao.REEMBOLSO_CONVENIO +"' ";
			
			}
		
		if (consolidacao != null && consolidacao.getIdConsolidacaoFinanceira() != null)
			query += " and t.id_transacao in (select  \tct.id_transacao from\t\ttb_consolidacao_transacao ct where\t\t" +
					"1=1 \t\tand ct.id_consolidacao_financeira = "+consolidacao.getIdConsolidacaoFinanceira()+") ";
					
		if (somenteInconsistencias)
			query += " having inconsistencia = 1 ";
			
		if(dataCompetenciaInicio!=null && dataCompetenciaFim!=null) {
			query += " and t.data_competencia between '" + Util.dateFormat.format(dataCompetenciaInicio)+ "' and '" + Util.dateFormat.format(dataCompetenciaFim)+"'";
			
		}
		
		return query;
		}
	
	/* Centro Custo */
	public ArrayList<MovimentacaoCentroCusto> findCentrosCustoTransacao (Integer idTransacao) throws GenericException, RemoteException
	{
	String query = " select ti.id_transacao, ti.id_transacao_item, t.id_pagador id_perfil, ti.descricao item, tcc.id_centro_custo, tcc.valor, " +
			"ti.id_plano_conta, t.data_vencimento, t.data_competencia, ti.id_convenio _idConvenio, pc.operacao _operacao, ti.id_projeto, ti.aplica_convenio _aplicaConvenio," +
					" ti.id_convenio from tb_transacao_centro_custo tcc, tb_transacao_item ti, tb_plano_conta pc, tb_transacao t where tcc.id_transacao_item = ti.id_transacao_item" +
			" and ti.id_plano_conta = pc.id_plano_conta and t.id_transacao = ti.id_transacao and ti.id_transacao = "+idTransacao+ "  and tcc.status = 'ATIVO' ";
	return QueryFactory.getInstance().newInstance(MovimentacaoCentroCusto.class).select(query);
	}
	
	@Override
	public void removerDadosProcessadosCentroCustoTransacao (Integer idTransacao, Usuario usuario) throws GenericException, RemoteException
		{
		Transaction trx = DataModulo.newTransaction();
		try
			{
			trx.startTransaction();
			trx.execute("delete from tb_movimentacao_centro_custo where id_transacao = "+idTransacao);

			Transacao t = new Transacao();
			t.setIdTransacao(idTransacao);
			t = (Transacao)findByPrimaryKey(t, usuario);

			if (t != null && Transacao.ATIVO.equals(t.getStatus()))
				{
				t.setDadosProcessados(0);
				t.setDadosBasicos(usuario, false);
				trx.update(t, usuario);
				}

			trx.commitTransaction();
			}
			catch (Exception e)
				{
				e.printStackTrace();
				try
					{
					trx.rollbackTransaction();
					}
				catch (SQLException e1)
					{
					e1.printStackTrace();
					}
				throw new GenericException (e);
				}
		finally
			{
			try
				{
				trx.closeConnection();
				}
			catch (SQLException e)
				{
				e.printStackTrace();
				throw new GenericException (e);
				}
			}
		}
	
	@Override
	public ArrayList<MovimentacaoInconsistencia> findInconsistenciasMovimentacaoCentroCusto (Usuario usuario) throws GenericException, RemoteException
		{
		String query =
				" (select count(distinct mcc.id_transacao) qtd, cast('Transacoes canceladas que contem registro" +
				" de movimentacao centro de custo' as char) motivo from tb_movimentacao_centro_custo mcc, " +
				"tb_transacao t where mcc.id_transacao = t.id_transacao and t.status = 'CANCELADO' " +
				"having qtd > 0) union (select count(distinct mcc.id_transacao) qtd, " +
				"cast('Recebimentos/Pagamentos cancelados que contem registro de movimentacao centro de custo' " +
				"as char) motivo from tb_movimentacao_centro_custo mcc, tb_transacao_recebimento tr where " +
				"mcc.id_transacao_recebimento = tr.id_transacao_recebimento and tr.status = 'CANCELADO' " +
				"having qtd>0) ";

		return QueryFactory.getInstance().newInstance(MovimentacaoInconsistencia.class).select(query);
		}
	
	@Override
	public void ajustarInconsistenciasMovimentacao (Usuario usuario) throws GenericException, RemoteException
		{
		Transaction trx = DataModulo.newTransaction();
		try
			{
			trx.startTransaction();

			trx.execute("delete mcc from tb_movimentacao_centro_custo mcc, tb_transacao t where mcc.id_transacao = t.id_transacao " +
					"and t.status = 'CANCELADO' ");

			trx.execute("delete mcc from tb_movimentacao_centro_custo mcc, tb_transacao t, tb_transacao_recebimento tr " +
					"where mcc.id_transacao = t.id_transacao and t.id_transacao = tr.id_transacao and tr.status = 'CANCELADO' ");

			trx.execute("update tb_transacao t set t.dados_processados = 0 where t.dados_processados = 1 and not exists " +
					"(select mcc.id_movimentacao_centro_custo from tb_movimentacao_centro_custo mcc where mcc.id_transacao = t.id_transacao) ");

			trx.commitTransaction();
			}
			catch (Exception e)
				{
				e.printStackTrace();
				try
					{
					trx.rollbackTransaction();
					}
				catch (SQLException e1)
					{
					e1.printStackTrace();
					}
				throw new GenericException (e);
				}
		finally
			{
			try
				{
				trx.closeConnection();
				}
			catch (SQLException e)
				{
				e.printStackTrace();
				throw new GenericException (e);
				}
			}
		}

}
