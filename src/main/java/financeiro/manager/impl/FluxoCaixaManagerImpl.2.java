package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.FluxoCaixaProjetado;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoConta;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class FluxoCaixaManagerImpl extends ObjectManagerImpl implements FluxoCaixaManager {

	
	
	/*
	 * FLUXO DE CAIXA
	 */
	@Override
	public ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorConta(final Integer ano, 
																   final String regime,
																	final Integer trimestre, 
																	final Integer idCliente, final Integer idOrg, final Integer idCentroCusto, 
																	final String tipoMovimento,
																	final boolean ocultarItensSemMovimentacao,
																	final String where,
																	final Usuario usuario)
			throws GenericException, RemoteException {

			if (ano == null)
				throw new GenericException("Parâmetro \"ano\" deve ser informado");
			

			
			String where1 = where;
			if (idCliente != null)
				where1 += " and mov2.id_cliente= " + idCliente + " ";
			
			ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
			String whereSit = "";
			cg = (ConfiguracaoGratuidades) super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);
			if (cg != null && cg.getOcultarBaixasAcordosFluxoCaixa().equals(1))
				whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
			
			if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
				if (trimestre.equals(1))
					where1 += " and m.nr >= 1 and m.nr <= 3 ";
				else if (trimestre.equals(2))
					where1 += " and m.nr >= 4 and m.nr <= 6 ";
				else if (trimestre.equals(3))
					where1 += " and m.nr >= 7 and m.nr <= 9 ";
				else if (trimestre.equals(4))
					where1 += " and m.nr >= 10 and m.nr <= 12 ";				
			}
			
			if (idCentroCusto != null)
				where1 += " and mov2.id_centro_custo = " + idCentroCusto + " ";
			
			// aspas e barras escapadas para o literal SQL
			if (tipoMovimento != null && !tipoMovimento.trim().isEmpty())
				where1 += " and mov2.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' "; 
			
			if (idOrg != null)
				where1 += " and mov2.id_org = " + idOrg + " "; 
				
				
			/*
			 * O QUE ENTRA NUMA QUERY DE FC?
			 * 
			 * - Saldo no início (Saldo final do ano anterior);
			 * - Receitas / Despesas (Agrupado pelo id_grupo_conta);
			 * - TOTALIZADOR MENSAL das Receitas / Despesas;
			 * - Saldo ao final do mês (Saldo do mês anterior + Receitas/Despesas do mês atual);
			 */
			
			/*
			 * SOMA DA RECEITA / DESPESA NÃO BAIXADAS
			 */
			String QUERY_FLUXO_PREV = 
					"select " + 
					"\t\t\t\tmov2.operacao, " + 
					"\t\t\t\tmov2.data_vencimento, " + 
					"\t\t\t\tmov2.data_pagamento, " + 
					"\t\t\t\tround(sum(mov2.valor * (case when mov2.operacao <> mov2.op then (-1) else 1 end)),2) valor_prev, " + 
					"\t\t\t\t0 valor_real," + 
					"\t\t\t\tround(sum(" + 
					"\t\t\t\t\tcase when t.situacao = 'ABERTO' then mov2.valor else null end" + 
					"\t\t\t\t\t* (case when mov2.operacao <> mov2.op then (-1) else 1 end)" + 
					"\t\t\t\t),2) valor_aber, " + 
					"\t\t\t\tcoalesce(gc.id_grupo_contas, concat(coalesce(pc.id_plano_conta, mov2.id_plano_conta), 'pc')) id_grupo, " + 
					"\t\t\t\tcoalesce(pc.id_plano_conta, mov2.id_plano_conta) id_plano_conta, " + 
					"\t\t\t\tcoalesce(pc.op, mov2.op) op, " +
					"\t\t\t\tcoalesce(gc.descricao, coalesce(pc.descricao, mov2.plano_conta)) plano_conta, "+
					"\t\t\t\tcoalesce(concat('0', gc.ordem), concat('99999', mov2.indice)) indice, " + 
					"\t\t\t\tcoalesce(pc.codigo, mov2.codigo_plano_conta) codigo, " + 
					"\t\t\t\tcoalesce(pc.tipo_conta, mov2.tipo_conta) tipo_conta, " + 
					"\t\t\t\tmov2.mes_vencimento mes, " + 
					"\t\t\t\tmov2.ano_vencimento ano, " + 
					"\t\t\t\tmov2.id_cliente, " +
					"\t\t\t\tmov2.id_org " +
					"\t\t\tfrom " +
					"\t\t\t\tv_movimento_contabil mov2 " +
					"\t\t\t\tinner join tb_transacao t on t.id_transacao = mov2.id_transacao " +
					"\t\t\t\tleft join tb_transacao_item ti on ti.id_transacao_item = mov2.id_item_convenio " +
					"\t\t\t\tleft join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " + 
					"\t\t\t\tleft join tb_grupo_contas gc on coalesce(pc.id_grupo_contas, mov2.id_grupo_contas) = gc.id_grupo_contas " +
					"\t\t\twhere " +
					"\t\t\t\tt.status = 'ATIVO' " +
					" \t   \t\t" + whereSit /* Remove as possiveis baixas dos acordos para o fluxo, conforme a configuração */ +
					"  \t\t\t\tand mov2.is_encargo_desconto = 0 " + 
					"\t\t\t\tand mov2.is_baixa = 0 " + 
					"\t\t\t\tand mov2.is_pagto = 0 " + 
					"\t\t\t\tand mov2.ano_vencimento = " + ano + " " +
					"\t\t\t\t" + where1 + " " +
					"\t\t\tgroup by " +
					"\t\t\t\toperacao, " +
					"\t\t\t\tid_grupo, " + 
					"\t\t\t\tano, " + 
					"\t\t\t\tmes ";
			
			/*
			 * SOMA DA RECEITA / DESPESA BAIXADAS
			 */
			String QUERY_FLUXO_REAL =
					"select " + 
					"\t\t\t\tmov2.operacao, " + 
					"\t\t\t\tmov2.data_vencimento, " + 
					"\t\t\t\tmov2.data_pagamento, " + 
					"\t\t\t\t0 valor_prev, " + 
					"\t\t\t\tround(sum(mov2.valor * (case when mov2.operacao <> mov2.op then (-1) else 1 end)),2) valor_real," + 
					"\t\t\t\t0 valor_aber, " + 
					"\t\t\t\tcoalesce(gc.id_grupo_contas, concat(mov2.id_plano_conta, 'pc')) id_grupo, " + 
					"\t\t\t\tmov2.id_plano_conta, " + 
					"\t\t\t\tmov2.op, " +
					"\t\t\t\tcoalesce(gc.descricao, mov2.plano_conta) plano_conta, "+
					"\t\t\t\tcoalesce(concat('0', gc.ordem), concat('99999', mov2.indice)) indice, " + 
					"\t\t\t\tmov2.codigo_plano_conta codigo, " + 
					"\t\t\t\tmov2.tipo_conta, " + 
					"\t\t\t\tmov2.mes_pagamento mes, " + 
					"\t\t\t\tmov2.ano_pagamento ano, " + 
					"\t\t\t\tmov2.id_cliente, " +
					"\t\t\t\tmov2.id_org " +
					"\t\t\tfrom " +
					"\t\t\t\tv_movimento_contabil mov2 " +
					"\t\t\t\tleft join tb_grupo_contas gc on mov2.id_grupo_contas = gc.id_grupo_contas " +
					"\t\t\twhere " +
					"\t\t\t\tmov2.status_transacao = 'ATIVO' " +
					"\t\t\t\tand mov2.is_encargo_desconto = 0 " + 
					"\t\t\t\tand mov2.is_baixa = 0 " + 
					"\t\t\t\tand mov2.is_pagto = 1 " + 
					"\t\t\t\tand mov2.ano_pagamento = " + ano + " " +
					"\t\t\t\t" + where1 + " " +
					"\t\t\tgroup by " +
					"\t\t\t\toperacao, " +
					"\t\t\t\tid_grupo, " + 
					"\t\t\t\tano, " + 
					"\t\t\t\tmes ";
			
			/*
			 * Agrupamento de todas as receitas / despesas (previstas e realizadas) por grupo e mês
			 */
			String QUERY_FC_ITENS = 
				"\tselect " + 
				"\t\tcase when mov.operacao = '+' then 1 else 2 end ord_receita_despesa, " +
				"\t\tmov.operacao, " +
				"\t\tmov.id_cliente AS _idCliente, " +
				"\t\tmov.mes, " +
 				"\t\tconcat(mov.mes, 'm') descMes, " +
				"\t\tcount(distinct mov.id_plano_conta)-1 as nrSubPlanos, " +
				"\t\tcount_char(mov.codigo, '.') nivel, " +
				"\t\tmov.plano_conta planoContaDescricao, " +
				"\t\tmov.tipo_conta, " +
				"\t\tround(sum(mov.valor_prev), 2) valor, " +
				"\t\tround(sum(mov.valor_prev), 2) valor_prev, " +
				"\t\tround(sum(mov.valor_aber), 2) valor_aber, " +
				"\t\tround(sum(mov.valor_real), 2) valor_real, " +
				"\t\tmov.op _operacao, " +
				"\t\tnull id_dre_gerencial, " +
				"\t\t'CAIXA' regime, " +
				"\t\tconcat(case when mov.operacao = '+' then '1' else '2' end, mov.indice) AS indice, " +					    
				"\t\tmov.codigo AS codigo, " +
				"\t\tmov.id_plano_conta, " +
				"\t\tmov.id_grupo, " +
				"\t\tmov.ano, " +
				"\t\tmov.id_org, " +
				"\t\t0 id_usuario_criacao, " +
				"\t\t0 id_usuario_alteracao, " +
				"\t\tcurrent_date data_alteracao, " +
				"\t\tcurrent_date data_criacao " +
				"\tfrom " +
				"\t\t(" +
				"\t\t\t(" + QUERY_FLUXO_PREV + ") " +					
				"\t\t\tunion all " +
				"\t\t\t(" + QUERY_FLUXO_REAL + ")" +
				"\t\t) mov " +
				"\tgroup by " +
				"\t\tmov.id_grupo, " +
				"\t\tmov.ano, " +
				"\t\tmov.mes ";
						
			/*
			 * Agrupamento de todas as receitas / despesas
			 */			
			String QUERY_DRE_GROUP_PLANO = 
					
					"\tselect  " + 
					"\t\tconvert('PLANO' using latin1) tipo_consulta, " + 
					
					"\t\tround(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_jan_prev, " + 
					"\t\tround(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_jan_real, " + 
					"\t\tround(sum(case when t.mes = 1 then t.valor_aber else null end), 2) valor_jan_aber, " + 
					
					"\t\tround(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_fev_prev, " + 
					"\t\tround(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_fev_real, " + 
					"\t\tround(sum(case when t.mes = 2 then t.valor_aber else null end), 2) valor_fev_aber, " + 
					
					"\t\tround(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_mar_prev, " + 
					"\t\tround(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_mar_real, " + 
					"\t\tround(sum(case when t.mes = 3 then t.valor_aber else null end), 2) valor_mar_aber, " + 
					
					"\t\tround(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_abr_prev, " +
					"\t\tround(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_abr_real, " +
					"\t\tround(sum(case when t.mes = 4 then t.valor_aber else null end), 2) valor_abr_aber, " +
					
					"\t\tround(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_mai_prev, " +
					"\t\tround(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_mai_real, " +
					"\t\tround(sum(case when t.mes = 5 then t.valor_aber else null end), 2) valor_mai_aber, " +
					
					"\t\tround(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_jun_prev, " +
					"\t\tround(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_jun_real, " +
					"\t\tround(sum(case when t.mes = 6 then t.valor_aber else null end), 2) valor_jun_aber, " +
					
					"\t\tround(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_jul_prev, " +
					"\t\tround(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_jul_real, " +
					"\t\tround(sum(case when t.mes = 7 then t.valor_aber else null end), 2) valor_jul_aber, " +
					
					"\t\tround(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_ago_prev, " +
					"\t\tround(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_ago_real, " +
					"\t\tround(sum(case when t.mes = 8 then t.valor_aber else null end), 2) valor_ago_aber, " +
					
					"\t\tround(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_set_prev, " +
					"\t\tround(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_set_real, " +
					"\t\tround(sum(case when t.mes = 9 then t.valor_aber else null end), 2) valor_set_aber, " +
					
					"\t\tround(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_out_prev, " + 
					"\t\tround(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_out_real, " + 
					"\t\tround(sum(case when t.mes = 10 then t.valor_aber else null end), 2) valor_out_aber, " + 
					
					"\t\tround(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_nov_prev, " + 
					"\t\tround(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_nov_real, " + 
					"\t\tround(sum(case when t.mes = 11 then t.valor_aber else null end), 2) valor_nov_aber, " + 				
					
					"\t\tround(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_dez_prev, " + 
					"\t\tround(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_dez_real, " + 
					"\t\tround(sum(case when t.mes = 12 then t.valor_aber else null end), 2) valor_dez_aber, " +				

						
					"\t\tround(sum(t.valor_prev), 2) valor_total_prev, " + 
					"\t\tround(sum(t.valor_real), 2) valor_total_real, " + 
					"\t\tround(sum(t.valor_aber), 2) valor_total_aber, " + 
					
					"\t\tt.* " +
					"\tfrom " +
					"\t\t(" + QUERY_FC_ITENS + ") t " +						
					"\tgroup by " +
					"\t\tt.operacao, t.id_grupo " + 
					" order by " +
					"\t\tt.ord_receita_despesa, " +
					"\t\tt.indice ";				
					
			 /*
			  * Query Agrupada - QUERY FINAL DO FC
			  */
			 String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
			 
			 String whereFinal = " 1=1 ";
			 queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal;
			 
			/*
			 * EXECUTA A QUERY FINAL
			 */			
			ArrayList<FluxoCaixaPlanoConta> dados = (ArrayList<FluxoCaixaPlanoConta>)QueryFactory.getInstance()
					.newInstance(FluxoCaixaPlanoConta.class)
					.select(queryFinal);
			
			ArrayList<FluxoCaixaPlanoConta> receitas = new ArrayList<>();
			ArrayList<FluxoCaixaPlanoConta> despesas = new ArrayList<>();
			
			FluxoCaixaPlanoConta receita = new FluxoCaixaPlanoConta();
			receita.setOperacao(Transacao.RECEITA);
			receita.setPlanoContaDescricao("RECEITAS");
			receita.setTipoConta("T");
			
			FluxoCaixaPlanoConta despesa = new FluxoCaixaPlanoConta();
			despesa.setOperacao(Transacao.DESPESA);
			despesa.setPlanoContaDescricao("DESPESAS");
			despesa.setTipoConta("T");
			
			FluxoCaixaPlanoConta fc = null;
			
			
			for (FluxoCaixaPlanoConta caixa : dados) {
				
				
				if (Transacao.RECEITA.equals(caixa.getOperacao())) {
					 fc = receita;
					 receitas.add(caixa);
				} else {
					fc = despesa;
					despesas.add(caixa);
				}
				fc.setValorJanPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanPrev(), 0.0), 2));
				fc.setValorJanReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanReal(), 0.0), 2));
				fc.setValorJanAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanAber(), 0.0), 2));
				
				fc.setValorFevPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevPrev(), 0.0), 2));
				fc.setValorFevReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevReal(), 0.0), 2));
				fc.setValorFevAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevAber(), 0.0), 2));
				
				fc.setValorMarPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarPrev(), 0.0), 2));
				fc.setValorMarReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarReal(), 0.0), 2));
				fc.setValorMarAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarAber(), 0.0), 2));
				
				fc.setValorAbrPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrPrev(), 0.0), 2));
				fc.setValorAbrReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrReal(), 0.0), 2));
				fc.setValorAbrAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrAber(), 0.0), 2));
				
				fc.setValorMaiPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiPrev(), 0.0), 2));
				fc.setValorMaiReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiReal(), 0.0), 2));
				fc.setValorMaiAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiAber(), 0.0), 2));
				
				fc.setValorJunPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunPrev(), 0.0), 2));
				fc.setValorJunReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunReal(), 0.0), 2));
				fc.setValorJunAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunAber(), 0.0), 2));
				
				fc.setValorJulPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulPrev(), 0.0), 2));
				fc.setValorJulReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulReal(), 0.0), 2));
				fc.setValorJulAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulAber(), 0.0), 2));
				
				fc.setValorAgoPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoPrev(), 0.0), 2));
				fc.setValorAgoReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoReal(), 0.0), 2));
				fc.setValorAgoAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoAber(), 0.0), 2));
				
				fc.setValorSetPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetPrev(), 0.0), 2));
				fc.setValorSetReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetReal(), 0.0), 2));
				fc.setValorSetAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetAber(), 0.0), 2));
				
				fc.setValorOutPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutPrev(), 0.0), 2));
				fc.setValorOutReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutReal(), 0.0), 2));
				fc.setValorOutAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutAber(), 0.0), 2));
				
				fc.setValorNovPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovPrev(), 0.0), 2));
				fc.setValorNovReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovReal(), 0.0), 2));
				fc.setValorNovAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovAber(), 0.0), 2));
				
				fc.setValorDezPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezPrev(), 0.0), 2));
				fc.setValorDezReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezReal(), 0.0), 2));
				fc.setValorDezAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezAber(), 0.0), 2));
				
				
				fc.setValorTotalPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalPrev(), 0.0), 2));
				fc.setValorTotalReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalReal(), 0.0), 2));
				fc.setValorTotalAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalAber(), 0.0), 2));
				
			}
			
			FluxoCaixaPlanoConta geracaoCaixa = new FluxoCaixaPlanoConta();
			geracaoCaixa.setOperacao("=");
			geracaoCaixa.setPlanoContaDescricao("GERAÇÃO DE CAIXA (RESULTADO)");
			geracaoCaixa.setTipoConta("GC");
			
			geracaoCaixa.setValorJanPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanPrev(), 0.0), 2));
			geracaoCaixa.setValorJanReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanReal(), 0.0), 2));
			geracaoCaixa.setValorJanAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanAber(), 0.0), 2));
			
			geracaoCaixa.setValorFevPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevPrev(), 0.0), 2));
			geracaoCaixa.setValorFevReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevReal(), 0.0), 2));
			geracaoCaixa.setValorFevAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevAber(), 0.0), 2));
			
			geracaoCaixa.setValorMarPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarPrev(), 0.0), 2));
			geracaoCaixa.setValorMarReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarReal(), 0.0), 2));
			geracaoCaixa.setValorMarAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarAber(), 0.0), 2));
			
			geracaoCaixa.setValorAbrPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrPrev(), 0.0), 2));
			geracaoCaixa.setValorAbrReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrReal(), 0.0), 2));			
			geracaoCaixa.setValorAbrAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrAber(), 0.0), 2));
			
			geracaoCaixa.setValorMaiPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiPrev(), 0.0), 2));
			geracaoCaixa.setValorMaiReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiReal(), 0.0), 2));			
			geracaoCaixa.setValorMaiAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiAber(), 0.0), 2));
			
			geracaoCaixa.setValorJunPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunPrev(), 0.0), 2));
			geracaoCaixa.setValorJunReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunReal(), 0.0), 2));			
			geracaoCaixa.setValorJunAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunAber(), 0.0), 2));
			
			geracaoCaixa.setValorJulPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulPrev(), 0.0), 2));
			geracaoCaixa.setValorJulReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulReal(), 0.0), 2));			
			geracaoCaixa.setValorJulAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulAber(), 0.0), 2));
			
			geracaoCaixa.setValorAgoPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoPrev(), 0.0), 2));
			geracaoCaixa.setValorAgoReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoReal(), 0.0), 2));			
			geracaoCaixa.setValorAgoAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoAber(), 0.0), 2));
			
			geracaoCaixa.setValorSetPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetPrev(), 0.0), 2));
			geracaoCaixa.setValorSetReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetReal(), 0.0), 2));	
			geracaoCaixa.setValorSetAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetAber(), 0.0), 2));
			
			geracaoCaixa.setValorOutPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutPrev(), 0.0), 2));
			geracaoCaixa.setValorOutReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutReal(), 0.0), 2));			
			geracaoCaixa.setValorOutAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutAber(), 0.0), 2));
			
			geracaoCaixa.setValorNovPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovPrev(), 0.0), 2));
			geracaoCaixa.setValorNovReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovReal(), 0.0), 2));	
			geracaoCaixa.setValorNovAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovAber(), 0.0), 2));
			
			geracaoCaixa.setValorDezPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezPrev(), 0.0), 2));
			geracaoCaixa.setValorDezReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezReal(), 0.0), 2));			
			geracaoCaixa.setValorDezAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezAber(), 0.0), 2));
			
			
			geracaoCaixa.setValorTotalPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalPrev(), 0.0), 2));
			geracaoCaixa.setValorTotalReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalReal(), 0.0), 2));			
			geracaoCaixa.setValorTotalAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalAber(), 0.0), 2));
			
			// Saldo inicial: saldo no último dia do ano anterior
			Date ultimoDiaAnoAnterior = DateUtil.getSqlDate(31, 12, (ano - 1));
			FluxoCaixaProjetado saldo = findSaldoForFluxoCaixa(ultimoDiaAnoAnterior, idCliente);
			
			Double resPrev = 0.0, resReal = 0.0, resAber = 0.0;
			
			Integer mesAtual = DateUtil.getMesCalendario(DateUtil.getCurrentDate());
			if (saldo != null && saldo.getSaldo() != null) {
				resPrev = saldo.getSaldo();
				resReal = saldo.getSaldo();
				resAber = saldo.getSaldo();
			}
					
			// Saldo acumulado mês a mês a partir do saldo inicial
			FluxoCaixaPlanoConta resultadoCaixa = new FluxoCaixaPlanoConta();
			resultadoCaixa.setOperacao("=");
			resultadoCaixa.setPlanoContaDescricao("SALDO (Inicial: " + StringUtil.formataValorMonetario(resPrev) + ") ");
			resultadoCaixa.setTipoConta("RES");

			resultadoCaixa.setValorJanPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorJanPrev(), 2));
			resultadoCaixa.setValorJanReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJanReal(), 2));
			resultadoCaixa.setValorJanAber(null);
			
			resultadoCaixa.setValorFevPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorFevPrev(), 2));
			resultadoCaixa.setValorFevReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorFevReal(), 2));
			resultadoCaixa.setValorFevAber(null);
			
			resultadoCaixa.setValorMarPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorMarPrev(), 2));
			resultadoCaixa.setValorMarReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorMarReal(), 2));
			resultadoCaixa.setValorMarAber(null);
			
			resultadoCaixa.setValorAbrPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorAbrPrev(), 2));
			resultadoCaixa.setValorAbrReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorAbrReal(), 2));
			resultadoCaixa.setValorAbrAber(null);
			
			resultadoCaixa.setValorMaiPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorMaiPrev(), 2));
			resultadoCaixa.setValorMaiReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorMaiReal(), 2));
			resultadoCaixa.setValorMaiAber(null);
			
			resultadoCaixa.setValorJunPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorJunPrev(), 2));
			resultadoCaixa.setValorJunReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJunReal(), 2));
			resultadoCaixa.setValorJunAber(null);
			
			resultadoCaixa.setValorJulPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorJulPrev(), 2));
			resultadoCaixa.setValorJulReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJulReal(), 2));
			resultadoCaixa.setValorJulAber(null);
			
			resultadoCaixa.setValorAgoPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorAgoPrev(), 2));
			resultadoCaixa.setValorAgoReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorAgoReal(), 2));
			resultadoCaixa.setValorAgoAber(null);
			
			resultadoCaixa.setValorSetPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorSetPrev(), 2));
			resultadoCaixa.setValorSetReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorSetReal(), 2));
			resultadoCaixa.setValorSetAber(null);
			
			resultadoCaixa.setValorOutPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorOutPrev(), 2));
			resultadoCaixa.setValorOutReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorOutReal(), 2));
			resultadoCaixa.setValorOutAber(null);
			
			resultadoCaixa.setValorNovPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorNovPrev(), 2));
			resultadoCaixa.setValorNovReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorNovReal(), 2));
			resultadoCaixa.setValorNovAber(null);
			
			resultadoCaixa.setValorDezPrev(resPrev = FinanceiroUtil.soma(resPrev, geracaoCaixa.getValorDezPrev(), 2));
			resultadoCaixa.setValorDezReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorDezReal(), 2));
			resultadoCaixa.setValorDezAber(null);
			
			resultadoCaixa.setValorTotalPrev(resPrev);
			resultadoCaixa.setValorTotalReal(resReal);
			resultadoCaixa.setValorTotalAber(null);
			
			ArrayList<FluxoCaixaPlanoConta> dadosFinal = new ArrayList<FluxoCaixaPlanoConta>();
			dadosFinal.add(receita);
			dadosFinal.addAll(receitas);
			
			dadosFinal.add(despesa);
			dadosFinal.addAll(despesas);
			
			dadosFinal.add(geracaoCaixa);
			
			dadosFinal.add(resultadoCaixa);
			
			return dadosFinal;
	}
	

}
