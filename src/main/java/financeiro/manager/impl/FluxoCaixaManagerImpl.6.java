package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoContaDetalhado;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Builds the cash flow report grouped by account group, running the queries and
 * assembling the receipt, expense and result rows.
 */
public class FluxoCaixaManagerImpl extends ObjectManagerImpl implements
		FluxoCaixaManager {

	@Override
	public ArrayList<FluxoCaixaPlanoContaDetalhado> findFluxoCaixaPorContaContabilDoMes(
			Integer ano, String regime, List<String> mes,
			Integer idCliente, Integer idOrg, String idsCentroCusto, String tipoMovimento,
			boolean ocultarItensSemMovimentacao, String where,
			Usuario usuario)
			throws GenericException, RemoteException {
		
		if(ano == null) {
			throw new GenericException("Parâmetro \"ano\" deve ser informado");
		}
		
		String meses = ""; 
		
		if (!mes.isEmpty()) {
		
			//mantem os valores separados por virgula para o IN da consulta SQL
			String aux = " " + juntarNumeros(mes.toArray(new String[0]), "mes") + " ";
			meses = (meses + " (" + aux + ") ");
		}
		
		if (!Validate.isNullOrEmpty(idsCentroCusto)){ 
			
			where = where +
					" and mov2.id_transacao_centro_custo in " +
					"(select tcc.id_transacao_centro_custo " +
					" from tb_transacao_centro_custo tcc " +
					" where tcc.id_centro_custo in (" +
					juntarNumeros(idsCentroCusto.split(","), "idsCentroCusto") + ") ) ";
		}
		
		if (tipoMovimento != null && !tipoMovimento.trim().isEmpty()) {
			// escapa barras e aspas para o valor nao sair do literal SQL
			where += " and t.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' ";
		}
		
		if(idOrg != null) {
			where += " and mov2.id_org = " + idOrg + " ";
		}
		
		
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		String whereSit = "";
		cg = (ConfiguracaoGratuidades) super.findByCache(new ConfiguracaoGratuidades(), usuario);
		if(cg != null) {
			if(cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
				whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
			}
		}
		
		/* LISTA DE QUERIES PARA CONSOLIDAÇÃO DO FLUXO DE CAIXA PONTUAL */
		
		
		// retorna valores previstos no ano e mes de vencimento
		final String QUERY_FLUXO_PREV = 
			"select " +
			"			t.operacao operacao, " +
			"			t.data_vencimento, " +
			"			NULL data_pagamento, "  +
			"			ROUND( " +
			"				SUM(mov2.valor_movimento * (CASE WHEN mov2.id_item_convenio IS NOT NULL OR mov2.is_convenio = 1 or ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)) - " +
			"				sum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 ))  " +
			"			, 2) valor_prev, "  +
			
			"			ROUND( " +
			"				SUM(mov2.valor_movimento * (CASE WHEN mov2.id_item_convenio IS NOT NULL OR mov2.is_convenio = 1 or ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)) " +
			"			, 2) valor_prev_bruto, "  +

			"			ROUND( " +
			"				sum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 ))   " +
			"			, 2) valor_conv, "  +

			"			ROUND( " +
			"				sum(coalesce((SELECT sum(mov5.valor_movimento) FROM tb_movimento_contabil mov5 where mov2.id_transacao = mov5.id_transacao and mov5.id_item_dedutor = mov2.id_transacao_item and mov5.is_item_dedutor = 1 ),0 ))   " +
			"			, 2) valor_ded," +
			"			0 valor_real,  " +
			"			0 valor_real_mes,  " +
			"			0 valor_real_fora,  " +
			"			0 valor_pago," +
			"			ROUND( SUM(mov2.valor_movimento * (CASE WHEN t.situacao not in ('ABERTO','PARCIAL') THEN 0  WHEN ti.valor < 0 OR t.operacao <> pc.op THEN (-1) ELSE 1 END)  ) -  " +
			"				sum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where t.situacao in ('ABERTO', 'PARCIAL') AND mov2.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov2.id_transacao_item and mov3.is_convenio = 1 ),0 ))  -  " +
			"				sum(coalesce((SELECT sum( mov4.valor_movimento * (case when mov4.is_pagto = 1 then 1 when mov4.is_desconto then (1) when mov4.is_encargo = 1 then (-1) else 0 end ) ) FROM tb_movimento_contabil mov4 where t.situacao = 'PARCIAL' AND mov2.id_transacao = mov4.id_transacao and (mov4.is_pagto = 1 or mov4.is_encargo = 1 or mov4.is_desconto = 1 ) ),0 ))   " +
			"			, 2) valor_aber,  " +
			"			0 valor_encargo, " +
			"			0 valor_desconto, " +
			"			0 valor_baixa, " +
			"		gc.id_grupo_contas id_grupo, " +
			"			pc.id_plano_conta id_plano_conta, " +
			"			t.operacao op, " +
			"			COALESCE(gc.descricao, 'SEM GRUPO CONTAS') plano_conta, " +
			"			COALESCE(CONCAT('0', gc.ordem), " +
			"			CONCAT('99999', pc.indice)) indice, " +
			"			pc.codigo codigo, " +
			"			pc.tipo_conta tipo_conta, " +
			"			1  mes, " +
			"			t.ano_vencimento ano, " +
			"			NULL id_cliente, " +
			"			mov2.id_org " +
			"		FROM" +
			"			tb_movimento_contabil mov2" +
			"				INNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov2.id_transacao_item " +
			"				inner JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao " +
			"				inner JOIN tb_plano_conta pc ON pc.id_plano_conta = ti.id_plano_conta" +
			"				left JOIN tb_grupo_contas gc ON pc.id_grupo_contas = gc.id_grupo_contas" +
			"				inner JOIN tb_org o ON o.id_org = t.id_org " +
			"		where " +
			"			t.status = 'ATIVO' " + whereSit +
			"			and mov2.is_encargo_desconto = 0 " +
			"			and mov2.is_baixa = 0 " +
			"			and mov2.is_pagto = 0 " +
			"			and mov2.is_adiantamento = 0  " +
			"			and mov2.is_convenio = 0 " +
			"			and mov2.is_liquidacao_adiantamento = 0 " +
			"			AND t.ano_vencimento = " + ano + "  " +
			"			AND t.mes_vencimento in " + meses +
			"			" + where + " " +
			"			" + (idCliente != null ? " and pc.id_cliente = " + idCliente + " " : " ") +
			" 		" +
			"		group by " +
			"			operacao, " +
			"			id_grupo, " +
			"			ano, " +
			"			mes ";
		
		// retorna valores realizados no ano e mes do movimento
		final String QUERY_FLUXO_REAL = 
			"select                 " +
			"				t.operacao operacao,                 " +
			"				t.data_vencimento,                 " +
			"				mov2.data_movimento data_pagamento,                 " +
			"				0 valor_prev, " +
			"				 0 valor_prev_bruto, " +
			"				 0 valor_conv, " +
			"				 0 valor_ded, " +
			"				 round(sum(mov2.valor_movimento), 2 ) valor_real, " +
			"				 round(sum( if(month(mov2.data_movimento) = month(t.data_vencimento) and year(mov2.data_movimento) = year(t.data_vencimento), mov2.valor_movimento, 0  ) ), 2)  valor_real_mes, " +
			"				 round(sum( if(month(mov2.data_movimento) = month(t.data_vencimento) and year(mov2.data_movimento) = year(t.data_vencimento),0 ,mov2.valor_movimento ) ), 2) valor_real_fora, " +
			"				 0 valor_pago,                " +
			"				0 valor_aber, " +
			"				 0 valor_encargo, " +
			"				 0 valor_desconto, " +
			"				 0 valor_baixa, " +
			"				 gc.id_grupo_contas id_grupo,                 " +
			"				pc2.id_plano_conta,                 " +
			"				t.operacao op,                 " +
			"				coalesce(gc.descricao, 'SEM GRUPO CONTAS') plano_conta,                 " +
			"				coalesce(concat('0',                 " +
			"				gc.ordem),                 " +
			"				concat('99999',                 " +
			"				pc2.indice)) indice,                 " +
			"				pc2.codigo codigo,                 " +
			"				pc2.tipo_conta,                 " +
			"				mov2.mes_movimento mes,                 " +
			"				mov2.ano_movimento ano,                 " +
			"				NULL id_cliente,                 " +
			"				mov2.id_org " +
			" 			FROM                " +
			"				tb_movimento_contabil mov2                 " +
			"					INNER JOIN tb_transacao_item ti2 ON ti2.id_transacao_item = mov2.id_transacao_item                " +
			"			INNER JOIN tb_transacao t 		ON t.id_transacao = mov2.id_transacao                " +
			"			INNER JOIN tb_plano_conta pc2 	ON pc2.id_plano_conta = ti2.id_plano_conta                " +
			"			LEFT JOIN tb_grupo_contas gc 	ON pc2.id_grupo_contas = gc.id_grupo_contas " +
			"				 LEFT JOIN tb_org o 			ON o.id_org = mov2.id_org " +
			" 			where " +
			"				t.status = 'ATIVO' " +
			"				and mov2.is_encargo_desconto = 0 " +
			"				and mov2.is_baixa = 0 " +
			"				and mov2.is_pagto = 1 " +
			"				and mov2.ano_movimento = " + ano + "  " +
			"				AND mov2.mes_movimento in " + meses +
			"				" + where + " " +
			"				" + (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ") +
			" 			" +
			" 			group by " +
			"				operacao, " +
			"				id_grupo, " +
			"				ano, " +
			"				mes ";

		// retorna valores pagos no ano e mes de vencimento
		final String QUERY_FLUXO_PAGO = 
			"select                 " +
			"				t.operacao operacao,                 " +
			"				t.data_vencimento,                 " +
			"				mov2.data_movimento data_pagamento,                 " +
			"				0 valor_prev, " +
			"				 0 valor_prev_bruto, " +
			"				 0 valor_conv, " +
			"				 0 valor_ded, " +
			"				 0 valor_real, " +
			"				 0  valor_real_mes, " +
			"				 0 valor_real_fora, " +
			"				 round(sum(mov2.valor_movimento), 2 ) valor_pago,                " +
			"				0 valor_aber, " +
			"				 0 valor_encargo, " +
			"				 0 valor_desconto, " +
			"				 0 valor_baixa, " +
			"				 gc.id_grupo_contas id_grupo,                 " +
			"				pc2.id_plano_conta,                 " +
			"				t.operacao op,                 " +
			"				coalesce(gc.descricao, 'SEM GRUPO CONTAS') plano_conta,                 " +
			"				coalesce(concat('0',                 " +
			"				gc.ordem),                 " +
			"				concat('99999',                 " +
			"				pc2.indice)) indice,                 " +
			"				pc2.codigo codigo,                 " +
			"				pc2.tipo_conta,                 " +
			"				t.mes_vencimento mes,                 " +
			"				t.ano_vencimento ano,                 " +
			"				NULL id_cliente,                 " +
			"				mov2.id_org " +
			" 			FROM              " +
			"				tb_movimento_contabil mov2                 " +
			"					INNER JOIN tb_transacao_item ti2 ON ti2.id_transacao_item = mov2.id_transacao_item                " +
			"			INNER JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao                " +
			"			INNER JOIN tb_plano_conta pc2 ON pc2.id_plano_conta = ti2.id_plano_conta                " +
			"			LEFT JOIN tb_grupo_contas gc on pc2.id_grupo_contas = gc.id_grupo_contas " +
			"				 INNER JOIN tb_org o on o.id_org = mov2.id_org " +
			" 			where " +
			"				t.status = 'ATIVO' " +
			"				and mov2.is_encargo_desconto = 0 " +
			"				and mov2.is_baixa = 0 " +
			"				and mov2.is_pagto = 1 " +
			"				and t.ano_vencimento = " + ano + "  " +
			"				AND t.mes_vencimento in " + meses +
			"				" + where + " " +
			"				" + (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ") +
			" 			" +
			" 			group by " +
			"				operacao, " +
			"				id_grupo, " +
			"				ano, " +
			"				mes ";
		
		final String QUERY_FLUXO_EDB = 
			"select                 " +
			"				t.operacao operacao,                 " +
			"				t.data_vencimento,                 " +
			"				mov2.data_movimento data_pagamento,                 " +
			"				0 valor_prev, " +
			"				 0 valor_prev_bruto, " +
			"				 0 valor_conv, " +
			"				 0 valor_ded, " +
			"				 0 valor_real, " +
			"				 0  valor_real_mes, " +
			"				 0 valor_real_fora, " +
			"				 0 valor_pago,                " +
			"				0 valor_aber, " +
			"				 round(SUM( CASE WHEN mov2.is_encargo = 1 AND is_baixa = 0 THEN mov2.valor_movimento ELSE 0 END ), 2) valor_encargo, " +
			"				 round(SUM( CASE WHEN mov2.is_desconto = 1 AND is_baixa = 0 THEN mov2.valor_movimento ELSE 0 END ), 2) valor_desconto,  " +
			"				 round(SUM( CASE WHEN mov2.is_baixa = 1 AND mov2.is_encargo_desconto = 0 THEN mov2.valor_movimento - mov2.valor_encargos + mov2.valor_descontos ELSE 0 END ), 2) valor_baixa, " +
			"				 gc.id_grupo_contas id_grupo,                 " +
			"				pc2.id_plano_conta,                 " +
			"				t.operacao op,                 " +
			"				coalesce(gc.descricao, 'SEM GRUPO CONTAS') plano_conta,                 " +
			"				coalesce(concat('0',                 " +
			"				gc.ordem),                 " +
			"				concat('99999',                 " +
			"				pc2.indice)) indice,                 " +
			"				pc2.codigo codigo,                 " +
			"				pc2.tipo_conta,                 " +
			"				t.mes_vencimento mes,                 " +
			"				t.ano_vencimento ano,                 " +
			"				NULL id_cliente,                 " +
			"				mov2.id_org " +
			" 			FROM                " +
			"				tb_movimento_contabil mov2                 " +
			"					INNER JOIN tb_transacao_item ti2 ON ti2.id_transacao_item = mov2.id_transacao_item                " +
			"			INNER JOIN tb_transacao t 		ON t.id_transacao = mov2.id_transacao                " +
			"			INNER JOIN tb_plano_conta pc2 	ON pc2.id_plano_conta = ti2.id_plano_conta                " +
			"			LEFT JOIN tb_grupo_contas gc 	on pc2.id_grupo_contas = gc.id_grupo_contas " +
			"				 INNER JOIN tb_org o 			on o.id_org = mov2.id_org " +
			" 			where " +
			"				t.status = 'ATIVO' " +
			"				and mov2.is_bruto = 0 " +
			"				and mov2.is_convenio = 0 " +
			"				and mov2.is_pagto = 0 " +
			"				and (mov2.is_encargo = 1 or mov2.is_desconto = 1 or mov2.is_baixa = 1 ) " +
			"				and t.ano_vencimento = " + ano + "  " +
			"				AND t.mes_vencimento in " + meses +
			"				" + where + " " +
			"				" + (idCliente != null ? " and pc2.id_cliente = " + idCliente + " " : " ") +
			" 			" +
			" 			group by " +
			"				operacao, " +
			"				id_grupo, " +
			"				ano, " +
			"				mes ";
		
		// retorna os itens do fluxo de caixa
		final String QUERY_FC_ITENS = 
		
			"	select " +
			"		case when mov.operacao = '+' then 1 else 2 end ord_receita_despesa, " +
			"		mov.operacao, " +
			"		mov.id_cliente AS _idCliente, " +
			"		mov.mes, " +
			"		concat(mov.mes, 'm') descMes, " +
			"		count(distinct mov.id_plano_conta)-1 as nrSubPlanos, " +
			"		count_char(mov.codigo, '.') nivel, " +
			"		mov.plano_conta planoContaDescricao, " +
			"		mov.tipo_conta, " +
			"		round(sum(mov.valor_prev), 2) valor_prev, " +
			"		round(sum(mov.valor_prev_bruto), 2) valor_prev_bruto, " +
			"		round(sum(mov.valor_conv), 2) valor_conv, " +
			"		round(sum(mov.valor_ded), 2) valor_ded, " +
			"		round(sum(mov.valor_aber), 2) valor_aber, " +
			"		round(sum(mov.valor_real), 2) valor_real, " +
			"		round(sum(mov.valor_real_mes), 2) valor_real_mes, " +
			"		round(sum(mov.valor_real_fora), 2) valor_real_fora, " +
			"		round(sum(mov.valor_pago), 2) valor_pago, " +
			"		round(sum(mov.valor_encargo), 2) valor_encargo, " +
			"		round(sum(mov.valor_desconto), 2) valor_desconto, " +
			"		round(sum(mov.valor_baixa), 2) valor_baixa, " +
			"		mov.op _operacao, " +
			"		null id_dre_gerencial, " +
			"		'CAIXA' regime, " +
			"		concat(case when mov.operacao = '+' then '1' else '2' end, mov.indice) AS indice, " +
			"		mov.codigo AS codigo, " +
			"		mov.id_plano_conta, " +
			"		mov.id_grupo, " +
			"		mov.ano, " +
			"		mov.id_org, " +
			"		0 id_usuario_criacao, " +
			"		0 id_usuario_alteracao, " +
			"		current_date data_alteracao, " +
			"		current_date data_criacao " +
			"	from " +
			"		( " +
			"			(" + QUERY_FLUXO_PREV + ") " +
			"			union all " +
			"			(" + QUERY_FLUXO_PAGO + ")" +
			"			union all " +
			"			(" + QUERY_FLUXO_EDB + ")" +
			"		) mov " +
			"	group by " +
			"		mov.operacao, " +
			"		mov.id_grupo, " +
			"		mov.ano, " +
			"		mov.mes ";

		final String QUERY_DRE_GROUP_PLANO = 
			"	select " +
			"		convert('PLANO' using latin1) tipo_consulta, " +
			"		round(sum(t.valor_prev), 2) valor_prev_total, " +
			"		round(sum(t.valor_prev_bruto), 2) valor_prev_bruto_total, " +
			"		round(sum(t.valor_conv), 2) valor_conv_total, " +
			"		round(sum(t.valor_ded), 2) valor_ded_total, " +
			"		round(sum(t.valor_aber), 2) valor_aber_total, " +
			"		round(sum(t.valor_pago), 2) valor_pago_total, " +
			"		round(sum(t.valor_encargo), 2) valor_encargo_total, " +
			"		round(sum(t.valor_desconto), 2) valor_desconto_total, " +
			"		round(sum(t.valor_baixa), 2) valor_baixa_total, " +
			"		t.* " +
			"	from " +
			"		(" + QUERY_FC_ITENS + ") t " +
			"	group by " +
			"		t.operacao, t.id_grupo  order by " +
			"		t.ord_receita_despesa, " +
			"		t.indice ";

		String queryFinal = 
			"select * " +
			"from (" + QUERY_DRE_GROUP_PLANO + ") t " +
			"where 1=1 ";
		
		// retorna o resultado conforme a query acima
		ArrayList<FluxoCaixaPlanoContaDetalhado> dados = QueryFactory.getInstance().newInstance(
				FluxoCaixaPlanoContaDetalhado.class).select(queryFinal);
		

		ArrayList<FluxoCaixaPlanoContaDetalhado> receitas = new ArrayList<FluxoCaixaPlanoContaDetalhado>();
		ArrayList<FluxoCaixaPlanoContaDetalhado> despesas = new ArrayList<FluxoCaixaPlanoContaDetalhado>();
		
		//inclui item RECEITAS
		FluxoCaixaPlanoContaDetalhado receita = new FluxoCaixaPlanoContaDetalhado();
		receita.setOperacao(Transacao.RECEITA);
		receita.setPlanoContaDescricao("RECEITAS");
		receita.setTipoConta("T");
		
		//inclui item DESPESAS
		FluxoCaixaPlanoContaDetalhado despesa = new FluxoCaixaPlanoContaDetalhado();
		despesa.setOperacao(Transacao.DESPESA);
		despesa.setPlanoContaDescricao("DESPESAS");		
		despesa.setTipoConta("T");
		
		for(FluxoCaixaPlanoContaDetalhado caixa : dados) {
			FluxoCaixaPlanoContaDetalhado fc = null;
			if(Transacao.RECEITA.equals(caixa.getOperacao())) {
				fc = receita;
				receitas.add(caixa);
			} else {
				fc = despesa;
				despesas.add(caixa);
			}
			
			fc.setValorPrevTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorPrevTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorPrevTotal(), 0.0), 2));
			fc.setValorPrevBrutoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorPrevBrutoTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorPrevBrutoTotal(), 0.0), 2));
			fc.setValorConvTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorConvTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorConvTotal(), 0.0), 2));
			fc.setValorDedTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDedTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorDedTotal(), 0.0), 2));
			fc.setValorAberTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorAberTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorAberTotal(), 0.0), 2));
			fc.setValorPagoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorPagoTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorPagoTotal(), 0.0), 2));
			fc.setValorEncargoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorEncargoTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorEncargoTotal(), 0.0), 2));
			fc.setValorDescontoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorDescontoTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorDescontoTotal(), 0.0), 2));
			fc.setValorBaixaTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(fc.getValorBaixaTotal(), 0.0), FinanceiroUtil.coalesce( caixa.getValorBaixaTotal(), 0.0), 2));
		}
		
		FluxoCaixaPlanoContaDetalhado geracaoCaixa = new FluxoCaixaPlanoContaDetalhado();
		geracaoCaixa.setOperacao("=");
		geracaoCaixa.setPlanoContaDescricao("GERAÇÃO DE CAIXA (RESULTADO)");		
		geracaoCaixa.setTipoConta("GC");
		
		geracaoCaixa.setValorPrevTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorPrevTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorPrevTotal(), 0.0), 2));
		geracaoCaixa.setValorPrevBrutoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorPrevBrutoTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorPrevBrutoTotal(), 0.0), 2));
		geracaoCaixa.setValorConvTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorConvTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorConvTotal(), 0.0), 2));
		geracaoCaixa.setValorDedTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorDedTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDedTotal(), 0.0), 2));
		geracaoCaixa.setValorAberTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorAberTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorAberTotal(), 0.0), 2));
		geracaoCaixa.setValorPagoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorPagoTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorPagoTotal(), 0.0), 2));
		geracaoCaixa.setValorEncargoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorEncargoTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorEncargoTotal(), 0.0), 2));
		geracaoCaixa.setValorDescontoTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorDescontoTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorDescontoTotal(), 0.0), 2));
		geracaoCaixa.setValorBaixaTotal(FinanceiroUtil.soma(FinanceiroUtil.coalesce(receita.getValorBaixaTotal(), 0.0), FinanceiroUtil.coalesce(despesa.getValorBaixaTotal(), 0.0), 2));

		ArrayList<FluxoCaixaPlanoContaDetalhado> dadosFinal = new ArrayList<FluxoCaixaPlanoContaDetalhado>();
		dadosFinal.add(receita);
		dadosFinal.addAll(receitas);
		dadosFinal.add(despesa);
		dadosFinal.addAll(despesas);
		dadosFinal.add(geracaoCaixa);
		
		return dadosFinal;
	}

	private static String juntarNumeros(String[] valores, String parametro) throws GenericException {
		StringBuilder sb = new StringBuilder();
		for (String valor : valores) {
			try {
				long numero = Long.parseLong(valor == null ? "" : valor.trim());
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(numero);
			} catch (NumberFormatException e) {
				throw new GenericException("Parâmetro \"" + parametro + "\" deve conter apenas números");
			}
		}
		return sb.toString();
	}

}
