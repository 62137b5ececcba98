package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.FluxoCaixaProjetado;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoConta;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import jdaap.gui.components.data.DateUtil;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class FluxoCaixaManagerImpl extends ObjectManagerImpl implements FluxoCaixaManager {

	@Override
	public ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorContaContabil(Integer ano, String regime, Integer trimestre, Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento, boolean ocultarItensSemMovimentacao, boolean detalharPlanosConta, String where, ArrayList<Integer> meses, Usuario usuario ) throws GenericException, RemoteException {

		if(ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		// removendo meses negativos
		Iterator<Integer> iterator = meses.iterator();
		while (iterator.hasNext()){
		  Integer i = iterator.next();
		    if (i < 0){
		    	 iterator.remove();
		    }
		}
		
		//criando where meses
		String whereMesesPrevisto = "";
		String whereMesesRealizado = "";
		if(Validate.isNotEmpty(meses)) {
			whereMesesPrevisto = " and t.mes_vencimento in ("+ StringUtil.commafyIntegers(meses)+") ";
			whereMesesRealizado = " and mov2.mes_movimento in ("+ StringUtil.commafyIntegers(meses)+") ";
		}
		
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			//se trimestre for informado ele substitui a seleção de meses
			whereMesesPrevisto = "";
			whereMesesRealizado = "";
			
			if (trimestre.equals(1)) {
				whereMesesRealizado += " and mov2.mes_movimento >= 1 and mov2.mes_movimento <= 3 ";
				whereMesesPrevisto += " and t.mes_vencimento >= 1 and t.mes_vencimento <= 3 ";
			} else if (trimestre.equals(2)) {
				whereMesesRealizado += " and mov2.mes_movimento >= 4 and mov2.mes_movimento <= 6 ";
				whereMesesPrevisto += " and t.mes_vencimento >= 4 and t.mes_vencimento <= 6 ";
			} else if (trimestre.equals(3)) {
				whereMesesRealizado += " and mov2.mes_movimento >= 7 and mov2.mes_movimento <= 9 ";
				whereMesesPrevisto += " and t.mes_vencimento >= 7 and t.mes_vencimento <= 9 ";
			} else if (trimestre.equals(4)) {
				whereMesesRealizado += " and mov2.mes_movimento >= 10 and mov2.mes_movimento <= 12 ";
				whereMesesPrevisto += " and t.mes_vencimento >= 10 and t.mes_vencimento <= 12 ";
			}
		}
		
		if (!Validate.isNullOrEmpty(idsCentroCusto)) {
		    
		    where += " and mov2.id_transacao_centro_custo in ("
		            + "select "
		            + "\ttcc.id_transacao_centro_custo from "
		            + "\ttb_transacao_centro_custo tcc "
		            + "\t\tjoin tb_transacao_item ti2 on ti2.id_transacao_item = tcc.id_transacao_item where "
		            + "\ttcc.id_centro_custo in (" + StringUtil.commafyIntegers(parseIds(idsCentroCusto)) + ") "
		            + "\tand ti2.id_transacao = mov2.id_transacao ) ";
		}

		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			where = where + " and mov2.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' ";
		}
		
		if (idOrg != null) {
			where += " and mov2.id_org = " + idOrg + " ";
		}

		// Incrementa Where se estiver habilitado endentendimento de Gratuidades para não Contabilizar Acordos e Baixas
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		String whereSit = "";
		cg = (ConfiguracaoGratuidades) super.findByCache(new ConfiguracaoGratuidades(), usuario);
		if(cg != null && Validate.eq(cg.getOcultarBaixasAcordosFluxoCaixa(), 1)){
			whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
		}
		
		String QUERY_FLUXO_PREV = 
			"select " +
			"\t\t\t\tt.operacao operacao, "
			+ "\t\t\t\tt.data_vencimento, "
			+ "\t\t\t\tNULL data_pagamento,  "
			+ "\t\t\t\tROUND("
			+ "\t\t\t\t\tSUM(mov2.valor_movimento * (CASE WHEN mov2.id_item_convenio IS NOT NULL OR mov2.is_convenio = 1 or ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)) - "
			+ "\t\t\t\t\tsum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 )) "
			+ "\t\t\t\t, 2) valor_prev, "
			+ "\t\t\t\t0 valor_real,    "
			+ "\t\t\t0 valor_real_mes, "
			+ "\t\t\t\t0 valor_real_fora, "
			+ "\t\t\t\tROUND( SUM(mov2.valor_movimento * (CASE WHEN t.situacao not in ('ABERTO','PARCIAL') THEN 0 " 
			+ " WHEN ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)  ) - "
			+ "\t\t\t\t\tsum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where t.situacao in ('ABERTO', 'PARCIAL') AND mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 )) - "
		    + "\t\t\t\t\tsum(coalesce((SELECT sum( mov4.valor_movimento * (case when mov4.is_pagto = 1 then 1 when mov4.is_desconto then (1) when mov4.is_encargo = 1 then (-1) else 0 end ) ) FROM tb_movimento_contabil mov4 where t.situacao = 'PARCIAL' AND mov2.id_transacao = mov4.id_transacao and mov2.id_transacao_item  = mov4.id_transacao_item and (mov4.is_pagto = 1 or mov4.is_encargo = 1 or mov4.is_desconto = 1 ) ),0 )) "
			+ "\t\t\t\t, 2) valor_aber, "
			+ "\t\t\t\tgc.id_grupo_contas id_grupo, "
			+ "\t\t\t\tpc.id_plano_conta id_plano_conta, "
			+ "\t\t\t\tt.operacao op, "
			+ "\t\t\t\tCOALESCE( concat(gc.descricao, ' (', gc.id_grupo_contas, ')'), 'SEM GRUPO CONTAS') plano_conta, "
			+ "\t\t\t\tCOALESCE(CONCAT('0', gc.ordem), "
			+ "\t\t\t\tCONCAT('99999', pc.indice)) indice, "
			+ "\t\t\t\tpc.codigo codigo, "
			+ "\t\t\t\tpc.tipo_conta tipo_conta, "
			+ "\t\t\t\tt.mes_vencimento mes, "
			+ "\t\t\t\tt.ano_vencimento ano, "
			+ "\t\t\t\tNULL id_cliente, "
			+ "\t\t\t\tmov2.id_org "
			+ "\t\t\tFROM"
			+ "\t\t\t\ttb_movimento_contabil mov2"
			+ "\t\t\t\t\tINNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov2.id_transacao_item "
			+ "\t\t\t\t\tinner JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao "
			+ "\t\t\t\t\tinner JOIN tb_plano_conta pc ON pc.id_plano_conta = ti.id_plano_conta"
			+ "\t\t\t\t\tleft JOIN tb_grupo_contas gc ON pc.id_grupo_contas = gc.id_grupo_contas"
			+ "\t\t\t\t\tINNER JOIN tb_org o ON o.id_org = t.id_org "
			+ "\t\t\twhere "
			+ "\t\t\t\tt.status = 'ATIVO' " + whereSit + "\t\t\t\tand mov2.is_encargo_desconto = 0 "
			+ "\t\t\t\tand mov2.is_baixa = 0 "
			+ "\t\t\t\tand mov2.is_pagto = 0 "
			+ "\t\t\t\tand mov2.is_adiantamento = 0 "
			+ "\t\t\t\tand mov2.is_liquidacao_adiantamento = 0  "
			+ "\t\t\t\tand mov2.is_convenio = 0"
				+ "\t\t\t\tAND t.ano_vencimento = " + ano 
				+ " \t\t\t\t" + where
				+ " \t\t\t\t" + whereMesesPrevisto + " "
				+ (idCliente != null ? " and pc.id_cliente = " + idCliente + " " : " ")
			+ "\t\t\tgroup by " 
				+ "\t\t\t\toperacao, "
				+ "\t\t\t\tid_grupo, "
				+ "\t\t\t\tano, "
				+ "\t\t\t\tmes ";  
		
		String QUERY_FLUXO_REAL = 
				"select                     " +
				"t.operacao operacao,                     " +
				"t.data_vencimento,                     " +
				"mov2.data_movimento data_pagamento,                     " +
				"0 valor_prev, "
				+ "\t\t\t\t\t round(sum(mov2.valor_movimento), 2 ) valor_real, "
				+ "\t\t\t\t\t round(sum( if(mov2.mes_movimento = t.mes_vencimento "
				+ "and mov2.ano_movimento = t.ano_vencimento, mov2.valor_movimento, 0  ) ), 2)  "
				+ "valor_real_mes, "
				+ "\t\t\t\t\t round(sum( if(mov2.mes_movimento = t.mes_vencimento "
				+ "and mov2.ano_movimento = t.ano_vencimento,0 ,mov2.valor_movimento ) ), 2) "
				+ "valor_real_fora,                     "
				+ "0 valor_aber, "
				+ "\t\t\t\t\t gc.id_grupo_contas id_grupo,                     "
				+ "pc2.id_plano_conta,                     "
				+ "t.operacao op,                     "
				+ "coalesce(concat(gc.descricao, ' (', gc.id_grupo_contas, ')'), 'SEM GRUPO CONTAS') plano_conta,                     "
				+ "coalesce(concat('0', gc.ordem), concat('99999', pc2.indice)) indice,                     "
				+ "pc2.codigo codigo,                     "
				+ "pc2.tipo_conta,                     "
				+ "mov2.mes_movimento mes,                     "
				+ "mov2.ano_movimento ano,                     "
				+ "NULL id_cliente,                     "
				+ "mov2.id_org  "
				+ "\t\t\tFROM                    "
				+ "tb_movimento_contabil mov2                     "
				+ "\t\tINNER JOIN tb_transacao_item ti2 ON ti2.id_transacao_item = mov2.id_transacao_item                "
				+ "\t\tINNER JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao                "
				+ "\t\tINNER JOIN tb_plano_conta pc2 ON pc2.id_plano_conta = ti2.id_plano_conta                "
				+ "\t\tLEFT JOIN tb_grupo_contas gc on pc2.id_grupo_contas = gc.id_grupo_contas \t\t\t\t "
				+ "\t\tINNER JOIN tb_org o on o.id_org = t.id_org "
				+ "\t\t\twhere "
				+ "\t\t\t\tt.status = 'ATIVO' "
						+ "\t\t\t\tand mov2.is_encargo_desconto = 0 "
						+ "\t\t\t\tand mov2.is_baixa = 0 "
						+ "\t\t\t\tand mov2.is_pagto = 1 "
						+ "\t\t\t\tand mov2.ano_movimento = " + ano 
						+ " \t\t\t\t" + where 
						+ " \t\t\t\t" + whereMesesRealizado + " "
						+ (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ")
            + "\t\t\tgroup by " +
            "\t\t\t\toperacao, " +
            "\t\t\t\tid_grupo, " +
            "\t\t\t\tano, " +
            "\t\t\t\tmes ";

		// montando a query de itens (previsto + realizado)
		String QUERY_FC_ITENS = "\tselect "
			+ "\t\tcase when mov.operacao = '+' then 1 else 2 end ord_receita_despesa, "
			+ "\t\tmov.operacao, "
			+ "\t\tmov.id_cliente AS _idCliente, "
			+ "\t\tmov.mes, "
			+ "\t\tconcat(mov.mes, 'm') descMes, "
			+ "\t\tcount(distinct mov.id_plano_conta)-1 as nrSubPlanos, "
			+ "\t\tcount_char(mov.codigo, '.') nivel, "
			+ "\t\tmov.plano_conta planoContaDescricao, "
			+ "\t\tmov.tipo_conta, "
			+ "\t\tround(sum(mov.valor_prev), 2) valor, "
			+ "\t\tround(sum(mov.valor_prev), 2) valor_prev, "
			+ "\t\tround(sum(mov.valor_aber), 2) valor_aber, "
			+ "\t\tround(sum(mov.valor_real), 2) valor_real, "
			+ "\t\tround(sum(mov.valor_real_mes), 2) valor_real_mes, "
			+ "\t\tround(sum(mov.valor_real_fora), 2) valor_real_fora, "
			+ "\t\tmov.op _operacao, "
			+ "\t\tnull id_dre_gerencial, "
			+ "\t\t'CAIXA' regime, "
			+ "\t\tconcat(case when mov.operacao = '+' then '1' else '2' end, mov.indice) AS indice, "
			+ "\t\tmov.codigo AS codigo, "
			+ "\t\tmov.id_plano_conta, "
			+ "\t\tmov.id_grupo, "
			+ "\t\tmov.ano, "
			+ "\t\tmov.id_org, "
			+ "\t\t0 id_usuario_criacao, "
			+ "\t\t0 id_usuario_alteracao, "
			+ "\t\tcurrent_date data_alteracao, "
			+ "\t\tcurrent_date data_criacao, "
			+ "     1 calcularFluxoCaixa "
			+ "  \tfrom "
			+ "\t\t("
			+ "\t\t\t(" + QUERY_FLUXO_PREV + ") "
			+ "\t\t\tunion all "
			+ "\t\t\t(" + QUERY_FLUXO_REAL + ")"
			+ "\t\t) mov "
			+ "\tgroup by "
			+ "\t\tmov.operacao, "
			+ "\t\tmov.id_grupo, "
			+ "\t\tmov.ano, "
			+ "\t\tmov.mes ";

		String QUERY_DRE_GROUP_PLANO = "\tselect  "
			+ "\t\t0 AS prioridade, "
			+ "\t\tconvert('PLANO' using latin1) tipo_consulta, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_jan_prev, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_jan_real, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_real_mes else null end), 2) valor_jan_real_mes, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_real_fora else null end), 2) valor_jan_real_fora, "
			+ "\t\tround(sum(case when t.mes = 1 then t.valor_aber else null end), 2) valor_jan_aber, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_fev_prev, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_fev_real, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_real_mes else null end), 2) valor_fev_real_mes, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_real_fora else null end), 2) valor_fev_real_fora, "
			+ "\t\tround(sum(case when t.mes = 2 then t.valor_aber else null end), 2) valor_fev_aber, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_mar_prev, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_mar_real, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_real_mes else null end), 2) valor_mar_real_mes, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_real_fora else null end), 2) valor_mar_real_fora, "
			+ "\t\tround(sum(case when t.mes = 3 then t.valor_aber else null end), 2) valor_mar_aber, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_abr_prev, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_abr_real, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_real_mes else null end), 2) valor_abr_real_mes, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_real_fora else null end), 2) valor_abr_real_fora, "
			+ "\t\tround(sum(case when t.mes = 4 then t.valor_aber else null end), 2) valor_abr_aber, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_mai_prev, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_mai_real, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_real_mes else null end), 2) valor_mai_real_mes, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_real_fora else null end), 2) valor_mai_real_fora, "
			+ "\t\tround(sum(case when t.mes = 5 then t.valor_aber else null end), 2) valor_mai_aber, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_jun_prev, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_jun_real, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_real_mes else null end), 2) valor_jun_real_mes, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_real_fora else null end), 2) valor_jun_real_fora, "
			+ "\t\tround(sum(case when t.mes = 6 then t.valor_aber else null end), 2) valor_jun_aber, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_jul_prev, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_jul_real, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_real_mes else null end), 2) valor_jul_real_mes, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_real_fora else null end), 2) valor_jul_real_fora, "
			+ "\t\tround(sum(case when t.mes = 7 then t.valor_aber else null end), 2) valor_jul_aber, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_ago_prev, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_ago_real, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_real_mes else null end), 2) valor_ago_real_mes, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_real_fora else null end), 2) valor_ago_real_fora, "
			+ "\t\tround(sum(case when t.mes = 8 then t.valor_aber else null end), 2) valor_ago_aber, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_set_prev, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_set_real, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_real_mes else null end), 2) valor_set_real_mes, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_real_fora else null end), 2) valor_set_real_fora, "
			+ "\t\tround(sum(case when t.mes = 9 then t.valor_aber else null end), 2) valor_set_aber, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_out_prev, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_out_real, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_real_mes else null end), 2) valor_out_real_mes, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_real_fora else null end), 2) valor_out_real_fora, "
			+ "\t\tround(sum(case when t.mes = 10 then t.valor_aber else null end), 2) valor_out_aber, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_nov_prev, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_nov_real, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_real_mes else null end), 2) valor_nov_real_mes, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_real_fora else null end), 2) valor_nov_real_fora, "
			+ "\t\tround(sum(case when t.mes = 11 then t.valor_aber else null end), 2) valor_nov_aber, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_dez_prev, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_dez_real, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_real_mes else null end), 2) valor_dez_real_mes, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_real_fora else null end), 2) valor_dez_real_fora, "
			+ "\t\tround(sum(case when t.mes = 12 then t.valor_aber else null end), 2) valor_dez_aber, "
			+ "\t\tround(sum(t.valor_prev), 2) valor_total_prev, "
			+ "\t\tround(sum(t.valor_real), 2) valor_total_real, "
			+ "\t\tround(sum(t.valor_real_mes), 2) valor_total_real_mes, "
			+ "\t\tround(sum(t.valor_real_fora), 2) valor_total_real_fora, "
			+ "\t\tround(sum(t.valor_aber), 2) valor_total_aber, "
			
			// INCLUINDO CAMPOS DA CONSULTA DOS ITENS
			+ "\t\tt.* "

			+ "\tfrom "
			+ "\t\t("+QUERY_FC_ITENS+") t "
			+ "\tgroup by "
			+ "\t\tt.operacao, t.id_grupo "
			+ " order by "
			+ "\t\tt.ord_receita_despesa, "
			+ "\t\tt.indice ";
		
		String queryDetalhe = " ";

		if (detalharPlanosConta) {
			String QUERY_DETALHE_PLANO_CONTA = "    select "
			+ "            1 AS prioridade, "
			+ "            convert('PLANO' using latin1) tipo_consulta, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 1 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jan_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 2 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_fev_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 3 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mar_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 4 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_abr_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 5 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_mai_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 6 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jun_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 7 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_jul_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 8 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_ago_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 9 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_set_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 10 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_out_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 11 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_nov_aber, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_prev "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_prev, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_real "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_real, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_real_mes "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_real_mes, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_real_fora "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_real_fora, "
			+ "            round(sum(case "
			+ "                 when t.mes = 12 then t.valor_aber "
			+ "                 else null "
			+ "             end), "
			+ "            2) valor_dez_aber, "
			+ "            round(sum(t.valor_prev), "
			+ "            2) valor_total_prev, "
			+ "            round(sum(t.valor_real), "
			+ "            2) valor_total_real, "
			+ "            round(sum(t.valor_real_mes), "
			+ "            2) valor_total_real_mes, "
			+ "            round(sum(t.valor_real_fora), "
			+ "            2) valor_total_real_fora, "
			+ "            round(sum(t.valor_aber), "
			+ "            2) valor_total_aber, "
			+ "            t.* "
			+ "          from "
			+ "            ( select "
			+ "                case "
			+ "                     when mov.operacao = '+' then 1 "
			+ "                     else 2 "
			+ "                 end ord_receita_despesa, "
			+ "                mov.operacao, "
			+ "                mov.id_cliente AS _idCliente, "
			+ "                mov.mes, "
			+ "                concat(mov.mes, "
			+ "                'm') descMes, "
			+ "                count(distinct mov.id_plano_conta)-1 as nrSubPlanos, "
			+ "                count_char(mov.codigo, "
			+ "                '.') nivel, "
			+ "                mov.plano_conta planoContaDescricao, "
			+ "                mov.tipo_conta, "
			+ "                round(sum(mov.valor_prev), "
			+ "                2) valor, "
			+ "                round(sum(mov.valor_prev), "
			+ "                2) valor_prev, "
			+ "                round(sum(mov.valor_aber), "
			+ "                2) valor_aber, "
			+ "                round(sum(mov.valor_real), "
			+ "                2) valor_real, "
			+ "                round(sum(mov.valor_real_mes), "
			+ "                2) valor_real_mes, "
			+ "                round(sum(mov.valor_real_fora), "
			+ "                2) valor_real_fora, "
			+ "                mov.op _operacao, "
			+ "                null id_dre_gerencial, "
			+ "                'CAIXA' regime, "
			+ "                concat(case "
			+ "                     when mov.operacao = '+' then '1' "
			+ "                     else '2' "
			+ "                 end, "
			+ "                mov.indice) AS indice, "
			+ "                mov.codigo AS codigo, "
			+ "                mov.id_plano_conta, "
			+ "                mov.id_grupo, "
			+ "                mov.ano, "
			+ "                mov.id_org, "
			+ "                0 id_usuario_criacao, "
			+ "                0 id_usuario_alteracao, "
			+ "                current_date data_alteracao, "
			+ "                current_date data_criacao, "
			+ "               0 calcularFluxoCaixa "
			+ "                from "
			+ "                (   (select "
			+ "                    t.operacao operacao, "
			+ "                    t.data_vencimento, "
			+ "                    NULL data_pagamento, "
			+ "                    ROUND( "
			+ "    SUM(mov2.valor_movimento * (CASE "
			+ "                         WHEN mov2.id_item_convenio IS NOT NULL "
			+ "                         OR mov2.is_convenio = 1 "
			+ "                         or ti.valor < 0 "
			+ "                         OR t.operacao <> pc.op THEN (-1) "
			+ "                         ELSE 1 "
			+ "                     END)) - "
			+ "     sum(coalesce((SELECT "
			+ "                        sum(mov3.valor_movimento) "
			+ "                     FROM "
			+ "                        tb_movimento_contabil mov3 "
			+ "                     where "
			+ "                        mov2.id_transacao = mov3.id_transacao "
			+ "                         and mov3.id_item_convenio = mov2.id_transacao_item "
			+ "                         and mov3.is_convenio = 1 ), "
			+ "                    0 )) "
			+ "    , "
			+ "                    2) valor_prev, "
			+ "                    0 valor_real, "
			+ "                    0 valor_real_mes, "
			+ "                    0 valor_real_fora, "
			+ "                    ROUND( SUM(mov2.valor_movimento * (CASE "
			+ "                         WHEN t.situacao not in ('ABERTO', "
			+ "                        'PARCIAL') THEN 0  "
			+ "                         WHEN ti.valor < 0 "
			+ "                         OR t.operacao <> pc.op THEN (-1) "
			+ "                         ELSE 1 "
			+ "                     END)  ) - "
			+ "     sum(coalesce((SELECT "
			+ "                        sum(mov3.valor_movimento) "
			+ "                     FROM "
			+ "                        tb_movimento_contabil mov3 "
			+ "                     where "
			+ "                        t.situacao in ('ABERTO', 'PARCIAL') "
			+ "                         AND mov2.id_transacao = mov3.id_transacao "
			+ "                         and mov3.id_item_convenio = mov2.id_transacao_item "
			+ "                         and mov3.is_convenio = 1 ), "
			+ "                    0 )) - "
			+ "     sum(coalesce((SELECT "
			+ "                        sum( mov4.valor_movimento * (case "
			+ "                             when mov4.is_pagto = 1 then 1 "
			+ "                             when mov4.is_desconto then (1) "
			+ "                             when mov4.is_encargo = 1 then (-1) "
			+ "                             else 0 "
			+ "                         end ) ) "
			+ "                     FROM "
			+ "                        tb_movimento_contabil mov4 "
			+ "                     where "
			+ "                        t.situacao = 'PARCIAL' "
			+ "                         AND mov2.id_transacao = mov4.id_transacao "
			+ "                         and mov2.id_transacao_item  = mov4.id_transacao_item "
			+ "                         and (mov4.is_pagto = 1 "
			+ "                         or mov4.is_encargo = 1 "
			+ "                         or mov4.is_desconto = 1 ) ), "
			+ "                    0 ))" + "     , "
			+ "                    2) valor_aber, "
			+ "                    gc.id_grupo_contas id_grupo, "
			+ "                    pc.id_plano_conta id_plano_conta, "
			+ "                    t.operacao op, "
			+ "                    COALESCE( concat(pc.descricao, "
			+ "                    ' (', "
			+ "                    pc.id_plano_conta, "
			+ "                    ')'), "
			+ "                    'SEM GRUPO CONTAS') plano_conta, "
			+ "                    COALESCE(CONCAT('0', "
			+ "                    gc.ordem), "
			+ "                    CONCAT('99999', "
			+ "                    pc.indice)) indice, "
			+ "                    pc.codigo codigo, "
			+ "                    pc.tipo_conta tipo_conta, "
			+ "                    t.mes_vencimento mes, "
			+ "                    t.ano_vencimento ano, "
			+ "                    NULL id_cliente, "
			+ "                    mov2.id_org "
			+ "                    FROM "
			+ "                    tb_movimento_contabil mov2 "
			+ " "
			+ "                     INNER JOIN"
			+ "                    tb_transacao_item ti "
			+ "                         ON ti.id_transacao_item = mov2.id_transacao_item "
			+ " "
			+ "                      inner JOIN"
			+ "                    tb_transacao t "
			+ "                         ON t.id_transacao = mov2.id_transacao "
			+ " "
			+ "                      inner JOIN"
			+ "                    tb_plano_conta pc "
			+ "                         ON pc.id_plano_conta = ti.id_plano_conta "
			+ " "
			+ "                     left JOIN"
			+ "                    tb_grupo_contas gc "
			+ "                         ON pc.id_grupo_contas = gc.id_grupo_contas "
			+ " "
			+ "                     INNER JOIN"
			+ "                    tb_org o "
			+ "                         ON o.id_org = t.id_org "
			+ "                    where "
			+ "                    t.status = 'ATIVO'      " + whereSit
			+ "                    and mov2.is_encargo_desconto = 0 "
			+ "                         and mov2.is_baixa = 0 "
			+ "                         and mov2.is_pagto = 0 "
			+ "                         and mov2.is_adiantamento = 0 "
			+ "                         and mov2.is_liquidacao_adiantamento = 0  "
			+ "                          and mov2.is_convenio = 0"
			+ "                         AND t.ano_vencimento = " + ano 
			+ " \t\t\t\t\t\t" + where
			+ " \t\t\t\t\t\t" + whereMesesPrevisto
			+ " \t\t\t\t\t\t" + (idCliente != null ? " and pc.id_cliente = " + idCliente + " " : " ")
			+ "                group by "
			+ "                    operacao, "
			+ "                    id_grupo, "
			+ "                    id_plano_conta, "
			+ "                    ano, "
			+ "                    mes )"
			+ "                    union "
			+ "                all    ("
			+ "                    select "
			+ "                        t.operacao operacao, "
			+ "                        t.data_vencimento, "
			+ "                        mov2.data_movimento data_pagamento, "
			+ "                        0 valor_prev, "
			+ "                    round(sum(mov2.valor_movimento), "
			+ "                        2 ) valor_real, "
			+ "                    round(sum( if(mov2.mes_movimento = t.mes_vencimento "
			+ "                         and mov2.ano_movimento = t.ano_vencimento, "
			+ "                        mov2.valor_movimento, "
			+ "                        0  ) ), "
			+ "                        2)  valor_real_mes, "
			+ "                    round(sum( if(mov2.mes_movimento = t.mes_vencimento "
			+ "                         and mov2.ano_movimento = t.ano_vencimento, "
			+ "                        0 ,"
			+ "                        mov2.valor_movimento ) ), "
			+ "                        2) valor_real_fora, "
			+ "                        0 valor_aber, "
			+ "                    gc.id_grupo_contas id_grupo, "
			+ "                        pc2.id_plano_conta, "
			+ "                        t.operacao op, "
			+ "                    coalesce(concat(pc2.descricao, "
			+ "                        ' (', "
			+ "                        pc2.id_plano_conta ,"
			+ "                         ')'), "
			+ "                        'SEM GRUPO CONTAS') plano_conta, "
			+ "                    coalesce(concat('0', "
			+ "                        gc.ordem), "
			+ "                        concat('99999', "
			+ "                        pc2.indice)) indice, "
			+ "                        pc2.codigo codigo, "
			+ "                        pc2.tipo_conta, "
			+ "                        mov2.mes_movimento mes, "
			+ "                        mov2.ano_movimento ano, "
			+ "                        NULL id_cliente, "
			+ "                        mov2.id_org "
			+ " "
			+ "                         FROM "
			+ "                        tb_movimento_contabil mov2 "
			+ "                         "
			+ "                         INNER JOIN"
			+ "                        tb_transacao_item ti2 "
			+ "                             ON ti2.id_transacao_item = mov2.id_transacao_item "
			+ "                                      "
			+ "                         INNER JOIN"
			+ "                        tb_transacao t "
			+ "                             ON t.id_transacao = mov2.id_transacao "
			+ "                                      "
			+ "                         INNER JOIN"
			+ "                        tb_plano_conta pc2 "
			+ "                             ON pc2.id_plano_conta = ti2.id_plano_conta "
			+ "                                      "
			+ "                         LEFT JOIN"
			+ "                        tb_grupo_contas gc "
			+ "                             on pc2.id_grupo_contas = gc.id_grupo_contas "
			+ "                            "
			+ "                        INNER JOIN"
			+ "                        tb_org o "
			+ "                             on o.id_org = t.id_org "
			+ "                        where "
			+ "                        t.status = 'ATIVO'      " + whereSit
			+ "                        and mov2.is_encargo_desconto = 0 "
			+ "                             and mov2.is_baixa = 0 "
			+ "                             and mov2.is_pagto = 1 "
			+ "                             and mov2.ano_movimento = " + ano 
						+ " \t\t\t\t\t\t\t" + where 
						+ " \t\t\t\t\t\t\t" + whereMesesRealizado 
						+ " \t\t\t\t\t\t\t" + (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ")
			+ "                    group by "
			+ "                        operacao, "
			+ "                        id_grupo, "
			+ "                        id_plano_conta, "
			+ "                        ano, "
			+ "                        mes "
			+ "                 )"
			+ "               ) mov "
			+ "          group by "
			+ "            mov.operacao, "
			+ "            mov.id_grupo, "
			+ "            mov.id_plano_conta, "
			+ "            mov.ano, "
			+ "            mov.mes ) t "
			+ "          group by "
			+ "            t.operacao, "
			+ "            t.id_grupo, "
			+ "            t.id_plano_conta "
			+ "        order by "
			+ "            t.ord_receita_despesa, "
			+ "            t.indice  ";		
			
			queryDetalhe = " " + QUERY_DETALHE_PLANO_CONTA + " ";
		}

		String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
		
		String whereFinal = " 1=1 ";
		
		// une as linhas por grupo com o detalhamento por plano de conta, quando solicitado
		queryFinal = 
			detalharPlanosConta ? "select * from ((" + queryFinal + ") union all (" + queryDetalhe + ")) t where " + whereFinal + " order by t.indice, t.prioridade"
			: "select * from (" + queryFinal + ") t where " + whereFinal;

		ArrayList<FluxoCaixaPlanoConta> dados = QueryFactory
				.getInstance().newInstance(FluxoCaixaPlanoConta.class).select(queryFinal);
		
		// Adicionando total de receitas e despesas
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
		
		FluxoCaixaPlanoConta fc;
		for (FluxoCaixaPlanoConta caixa : dados) {
			fc = null;
			if(Transacao.RECEITA.equals(caixa.getOperacao())) {
				fc = receita;
				receitas.add(caixa);
			} else {
				fc = despesa;
				despesas.add(caixa);
			}
			
			if(caixa.getIsCalculaFluxoCaixa() != 1) {
				 String concat = "         ";
				 caixa.setPlanoContaDescricao(concat.concat(caixa.getPlanoContaDescricao()));
				 //não calcula, só aparece
				 continue;
			}
			
			//calcula fluxo de caixa
			fc.setValorJanPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanPrev(), 0.0), 2));
			fc.setValorJanReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanReal(), 0.0), 2));
			fc.setValorJanRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanRealMes(), 0.0), 2));
			fc.setValorJanRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanRealFora(), 0.0), 2));
			fc.setValorJanAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJanAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJanAber(), 0.0), 2));
			
			fc.setValorFevPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevPrev(), 0.0), 2));
			fc.setValorFevReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevReal(), 0.0), 2));
			fc.setValorFevRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevRealMes(), 0.0), 2));
			fc.setValorFevRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevRealFora(), 0.0), 2));
			fc.setValorFevAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorFevAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorFevAber(), 0.0), 2));
			
			fc.setValorMarPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarPrev(), 0.0), 2));
			fc.setValorMarReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarReal(), 0.0), 2));
			fc.setValorMarRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarRealMes(), 0.0), 2));
			fc.setValorMarRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarRealFora(), 0.0), 2));
			fc.setValorMarAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMarAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMarAber(), 0.0), 2));
			
			fc.setValorAbrPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrPrev(), 0.0), 2));
			fc.setValorAbrReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrReal(), 0.0), 2));
			fc.setValorAbrRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrRealMes(), 0.0), 2));
			fc.setValorAbrRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrRealFora(), 0.0), 2));
			fc.setValorAbrAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAbrAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAbrAber(), 0.0), 2));
			
			fc.setValorMaiPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiPrev(), 0.0), 2));
			fc.setValorMaiReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiReal(), 0.0), 2));
			fc.setValorMaiRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiRealMes(), 0.0), 2));
			fc.setValorMaiRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiRealFora(), 0.0), 2));
			fc.setValorMaiAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorMaiAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorMaiAber(), 0.0), 2));
			
			fc.setValorJunPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunPrev(), 0.0), 2));
			fc.setValorJunReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunReal(), 0.0), 2));
			fc.setValorJunRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunRealMes(), 0.0), 2));
			fc.setValorJunRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunRealFora(), 0.0), 2));
			fc.setValorJunAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJunAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJunAber(), 0.0), 2));
			
			fc.setValorJulPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulPrev(), 0.0), 2));
			fc.setValorJulReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulReal(), 0.0), 2));
			fc.setValorJulRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulRealMes(), 0.0), 2));
			fc.setValorJulRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulRealFora(), 0.0), 2));
			fc.setValorJulAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorJulAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorJulAber(), 0.0), 2));
			
			fc.setValorAgoPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoPrev(), 0.0), 2));
			fc.setValorAgoReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoReal(), 0.0), 2));
			fc.setValorAgoRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoRealMes(), 0.0), 2));
			fc.setValorAgoRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoRealFora(), 0.0), 2));
			fc.setValorAgoAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAgoAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorAgoAber(), 0.0), 2));
			
			fc.setValorSetPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetPrev(), 0.0), 2));
			fc.setValorSetReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetReal(), 0.0), 2));
			fc.setValorSetRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetRealMes(), 0.0), 2));
			fc.setValorSetRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetRealFora(), 0.0), 2));
			fc.setValorSetAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorSetAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorSetAber(), 0.0), 2));
			
			fc.setValorOutPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutPrev(), 0.0), 2));
			fc.setValorOutReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutReal(), 0.0), 2));
			fc.setValorOutRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutRealMes(), 0.0), 2));
			fc.setValorOutRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutRealFora(), 0.0), 2));
			fc.setValorOutAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorOutAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorOutAber(), 0.0), 2));
			
			fc.setValorNovPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovPrev(), 0.0), 2));
			fc.setValorNovReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovReal(), 0.0), 2));
			fc.setValorNovRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovRealMes(), 0.0), 2));
			fc.setValorNovRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovRealFora(), 0.0), 2));
			fc.setValorNovAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorNovAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorNovAber(), 0.0), 2));
			
			fc.setValorDezPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezPrev(), 0.0), 2));
			fc.setValorDezReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezReal(), 0.0), 2));
			fc.setValorDezRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezRealMes(), 0.0), 2));
			fc.setValorDezRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezRealFora(), 0.0), 2));
			fc.setValorDezAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDezAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorDezAber(), 0.0), 2));
			
			fc.setValorTotalPrev(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalPrev(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalPrev(), 0.0), 2));
			fc.setValorTotalReal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalReal(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalReal(), 0.0), 2));
			fc.setValorTotalRealMes(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalRealMes(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalRealMes(), 0.0), 2));
			fc.setValorTotalRealFora(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalRealFora(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalRealFora(), 0.0), 2));
			fc.setValorTotalAber(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorTotalAber(), 0.0), FinanceiroUtil.coalesce(caixa.getValorTotalAber(), 0.0), 2));
		}
		
		FluxoCaixaPlanoConta geracaoCaixa = new FluxoCaixaPlanoConta();
		geracaoCaixa.setOperacao("=");
		geracaoCaixa.setPlanoContaDescricao("GERAÇÃO DE CAIXA (RESULTADO)");
		geracaoCaixa.setTipoConta("GC");
		geracaoCaixa.setValorJanPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanPrev(), 0.0), 2));
		geracaoCaixa.setValorJanReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanReal(), 0.0), 2));
		geracaoCaixa.setValorJanRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanRealMes(), 0.0), 2));
		geracaoCaixa.setValorJanRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanRealFora(), 0.0), 2));
		geracaoCaixa.setValorJanAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJanAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJanAber(), 0.0), 2));
		geracaoCaixa.setValorFevPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevPrev(), 0.0), 2));
		geracaoCaixa.setValorFevReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevReal(), 0.0), 2));
		geracaoCaixa.setValorFevRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevRealMes(), 0.0), 2));
		geracaoCaixa.setValorFevRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevRealFora(), 0.0), 2));
		geracaoCaixa.setValorFevAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorFevAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorFevAber(), 0.0), 2));
		geracaoCaixa.setValorMarPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarPrev(), 0.0), 2));
		geracaoCaixa.setValorMarReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarReal(), 0.0), 2));
		geracaoCaixa.setValorMarRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarRealMes(), 0.0), 2));
		geracaoCaixa.setValorMarRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarRealFora(), 0.0), 2));
		geracaoCaixa.setValorMarAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMarAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMarAber(), 0.0), 2));
		geracaoCaixa.setValorAbrPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrPrev(), 0.0), 2));
		geracaoCaixa.setValorAbrReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrReal(), 0.0), 2));
		geracaoCaixa.setValorAbrRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrRealMes(), 0.0), 2));
		geracaoCaixa.setValorAbrRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrRealFora(), 0.0), 2));
		geracaoCaixa.setValorAbrAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAbrAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAbrAber(), 0.0), 2));
		geracaoCaixa.setValorMaiPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiPrev(), 0.0), 2));
		geracaoCaixa.setValorMaiReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiReal(), 0.0), 2));
		geracaoCaixa.setValorMaiRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiRealMes(), 0.0), 2));
		geracaoCaixa.setValorMaiRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiRealFora(), 0.0), 2));
		geracaoCaixa.setValorMaiAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorMaiAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorMaiAber(), 0.0), 2));
		geracaoCaixa.setValorJunPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunPrev(), 0.0), 2));
		geracaoCaixa.setValorJunReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunReal(), 0.0), 2));
		geracaoCaixa.setValorJunRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunRealMes(), 0.0), 2));
		geracaoCaixa.setValorJunRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunRealFora(), 0.0), 2));
		geracaoCaixa.setValorJunAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJunAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJunAber(), 0.0), 2));
		geracaoCaixa.setValorJulPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulPrev(), 0.0), 2));
		geracaoCaixa.setValorJulReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulReal(), 0.0), 2));
		geracaoCaixa.setValorJulRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulRealMes(), 0.0), 2));
		geracaoCaixa.setValorJulRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulRealFora(), 0.0), 2));
		geracaoCaixa.setValorJulAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorJulAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorJulAber(), 0.0), 2));
		geracaoCaixa.setValorAgoPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoPrev(), 0.0), 2));
		geracaoCaixa.setValorAgoReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoReal(), 0.0), 2));
		geracaoCaixa.setValorAgoRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoRealMes(), 0.0), 2));
		geracaoCaixa.setValorAgoRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoRealFora(), 0.0), 2));
		geracaoCaixa.setValorAgoAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorAgoAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAgoAber(), 0.0), 2));
		geracaoCaixa.setValorSetPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetPrev(), 0.0), 2));
		geracaoCaixa.setValorSetReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetReal(), 0.0), 2));
		geracaoCaixa.setValorSetRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetRealMes(), 0.0), 2));
		geracaoCaixa.setValorSetRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetRealFora(), 0.0), 2));
		geracaoCaixa.setValorSetAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorSetAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorSetAber(), 0.0), 2));
		geracaoCaixa.setValorOutPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutPrev(), 0.0), 2));
		geracaoCaixa.setValorOutReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutReal(), 0.0), 2));
		geracaoCaixa.setValorOutRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutRealMes(), 0.0), 2));
		geracaoCaixa.setValorOutRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutRealFora(), 0.0), 2));
		geracaoCaixa.setValorOutAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorOutAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorOutAber(), 0.0), 2));
		geracaoCaixa.setValorNovPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovPrev(), 0.0), 2));
		geracaoCaixa.setValorNovReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovReal(), 0.0), 2));
		geracaoCaixa.setValorNovRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovRealMes(), 0.0), 2));
		geracaoCaixa.setValorNovRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovRealFora(), 0.0), 2));
		geracaoCaixa.setValorNovAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorNovAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorNovAber(), 0.0), 2));
		geracaoCaixa.setValorDezPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezPrev(), 0.0), 2));
		geracaoCaixa.setValorDezReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezReal(), 0.0), 2));
		geracaoCaixa.setValorDezRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezRealMes(), 0.0), 2));
		geracaoCaixa.setValorDezRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezRealFora(), 0.0), 2));
		geracaoCaixa.setValorDezAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorDezAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDezAber(), 0.0), 2));
		geracaoCaixa.setValorTotalPrev(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalPrev(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalPrev(), 0.0), 2));
		geracaoCaixa.setValorTotalReal(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalReal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalReal(), 0.0), 2));
		geracaoCaixa.setValorTotalRealMes(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalRealMes(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalRealMes(), 0.0), 2));
		geracaoCaixa.setValorTotalRealFora(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalRealFora(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalRealFora(), 0.0), 2));
		geracaoCaixa.setValorTotalAber(FinanceiroUtil.subtrai(FinanceiroUtil.coalesce(receita.getValorTotalAber(), 0.0), FinanceiroUtil.coalesce(despesa.getValorTotalAber(), 0.0), 2));
		
		Date ultimoDiaAnoAnterior = DateUtil.getSqlDate(31, 12, (ano - 1));
		FluxoCaixaProjetado saldo = findSaldoForFluxoCaixa(ultimoDiaAnoAnterior, idCliente);

		Double resPrev = 0.0;
		Double resReal = 0.0;
		Double resRealMes = 0.0;
		Double resRealFora = 0.0;
		Double resAber = 0.0;
		
		Integer mesAtual = DateUtil.getMesCalendario(DateUtil.getCurrentDate());
		
		if(saldo != null && saldo.getSaldo() != null) {
			resPrev = saldo.getSaldo();
			resReal = saldo.getSaldo();
			resRealMes = saldo.getSaldo();
			resRealFora = saldo.getSaldo();
			resAber = saldo.getSaldo();
		}
		
		FluxoCaixaPlanoConta resultadoCaixa = new FluxoCaixaPlanoConta();
		resultadoCaixa.setOperacao("=");
		resultadoCaixa.setPlanoContaDescricao("SALDO (Inicial: " + StringUtil.formataValorMonetario(resPrev.doubleValue()) + ") ");
		resultadoCaixa.setTipoConta("RES");
		
		resultadoCaixa.setValorJanPrev(
				resPrev = (mesAtual == 1 ? FinanceiroUtil.soma(resPrev.doubleValue(), geracaoCaixa.getValorJanPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorJanReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJanReal(), 2));
		resultadoCaixa
				.setValorJanRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorJanRealMes(), 2));
		resultadoCaixa.setValorJanRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorJanRealFora(), 2));
		resultadoCaixa
				.setValorJanAber(resAber = (mesAtual == 1 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorJanAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorFevPrev(
				resPrev = (mesAtual <= 2 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorFevPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorFevReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorFevReal(), 2));
		resultadoCaixa
				.setValorFevRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorFevRealMes(), 2));
		resultadoCaixa.setValorFevRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorFevRealFora(), 2));
		resultadoCaixa
				.setValorFevAber(resAber = (mesAtual <= 2 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorFevAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorMarPrev(resPrev = (mesAtual <= 3 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorMarPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorMarReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorMarReal(), 2));
		resultadoCaixa
				.setValorMarRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorMarRealMes(), 2));
		resultadoCaixa.setValorMarRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorMarRealFora(), 2));
		resultadoCaixa
				.setValorMarAber(resAber = (mesAtual <= 3 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorMarAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorAbrPrev(resPrev = (mesAtual <= 4 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorAbrPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorAbrReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorAbrReal(), 2));
		resultadoCaixa
				.setValorAbrRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorAbrRealMes(), 2));
		resultadoCaixa.setValorAbrRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorAbrRealFora(), 2));
		resultadoCaixa
				.setValorAbrAber(resAber = (mesAtual <= 4 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorAbrAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorMaiPrev(resPrev = (mesAtual <= 5 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorMaiPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorMaiReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorMaiReal(), 2));
		resultadoCaixa
				.setValorMaiRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorMaiRealMes(), 2));
		resultadoCaixa.setValorMaiRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorMaiRealFora(), 2));
		resultadoCaixa
				.setValorMaiAber(resAber = (mesAtual <= 5 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorMaiAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorJunPrev(resPrev = (mesAtual <= 6 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorJunPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorJunReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJunReal(), 2));
		resultadoCaixa
				.setValorJunRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorJunRealMes(), 2));
		resultadoCaixa.setValorJunRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorJunRealFora(), 2));
		resultadoCaixa
				.setValorJunAber(resAber = (mesAtual <= 6 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorJunAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorJulPrev(resPrev = (mesAtual <= 7 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorJulPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorJulReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorJulReal(), 2));
		resultadoCaixa
				.setValorJulRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorJulRealMes(), 2));
		resultadoCaixa.setValorJulRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorJulRealFora(), 2));
		resultadoCaixa
				.setValorJulAber(resAber = (mesAtual <= 7 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorJulAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorAgoPrev(resPrev = (mesAtual <= 8 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorAgoPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorAgoReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorAgoReal(), 2));
		resultadoCaixa
				.setValorAgoRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorAgoRealMes(), 2));
		resultadoCaixa.setValorAgoRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorAgoRealFora(), 2));
		resultadoCaixa
				.setValorAgoAber(resAber = (mesAtual <= 8 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorAgoAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorSetPrev(resPrev = (mesAtual <= 9 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorSetPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorSetReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorSetReal(), 2));
		resultadoCaixa
				.setValorSetRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorSetRealMes(), 2));
		resultadoCaixa.setValorSetRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorSetRealFora(), 2));
		resultadoCaixa
				.setValorSetAber(resAber = (mesAtual <= 9 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorSetAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorOutPrev(resPrev = (mesAtual <= 10 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorOutPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorOutReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorOutReal(), 2));
		resultadoCaixa
				.setValorOutRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorOutRealMes(), 2));
		resultadoCaixa.setValorOutRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorOutRealFora(), 2));
		resultadoCaixa
				.setValorOutAber(resAber = (mesAtual <= 10 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorOutAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorNovPrev(resPrev = (mesAtual <= 11 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorNovPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorNovReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorNovReal(), 2));
		resultadoCaixa
				.setValorNovRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorNovRealMes(), 2));
		resultadoCaixa.setValorNovRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorNovRealFora(), 2));
		resultadoCaixa
				.setValorNovAber(resAber = (mesAtual <= 11 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorNovAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorDezPrev(resPrev = (mesAtual <= 12 ? FinanceiroUtil.soma(resReal.doubleValue(), geracaoCaixa.getValorDezPrev().doubleValue(), 2) : 0d));
		resultadoCaixa.setValorDezReal(resReal = FinanceiroUtil.soma(resReal, geracaoCaixa.getValorDezReal(), 2));
		resultadoCaixa
				.setValorDezRealMes(resRealMes = FinanceiroUtil.soma(resRealMes, geracaoCaixa.getValorDezRealMes(), 2));
		resultadoCaixa.setValorDezRealFora(
				resRealFora = FinanceiroUtil.soma(resRealFora, geracaoCaixa.getValorDezRealFora(), 2));
		resultadoCaixa
				.setValorDezAber(resAber = (mesAtual <= 12 ? FinanceiroUtil.soma(resAber.doubleValue(), geracaoCaixa.getValorDezAber().doubleValue(), 2) : 0d));
		
		resultadoCaixa.setValorTotalPrev(resPrev);
		resultadoCaixa.setValorTotalReal(resReal);
		resultadoCaixa.setValorTotalRealMes(resRealMes);
		resultadoCaixa.setValorTotalRealFora(resRealFora);
		resultadoCaixa.setValorTotalAber(resAber);

		ArrayList<FluxoCaixaPlanoConta> dadosFinal = new ArrayList<>();
		dadosFinal.add(receita);
		dadosFinal.addAll(receitas);
		dadosFinal.add(despesa);
		dadosFinal.addAll(despesas);
		dadosFinal.add(geracaoCaixa);
		dadosFinal.add(resultadoCaixa);

		return dadosFinal;
	}

	private static ArrayList<Integer> parseIds(String ids) throws GenericException {
		ArrayList<Integer> lista = new ArrayList<>();
		for (String parte : ids.split(",")) {
			String valor = parte.trim();
			if (valor.isEmpty()) {
				continue;
			}
			try {
				lista.add(Integer.valueOf(valor));
			} catch (NumberFormatException e) {
				throw new GenericException("Parâmetro \"idsCentroCusto\" inválido");
			}
		}
		return lista;
	}

}
