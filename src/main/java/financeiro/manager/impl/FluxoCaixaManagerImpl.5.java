package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGerencialContabil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class FluxoCaixaManagerImpl extends ObjectManagerImpl implements FluxoCaixaManager {

    @Override
    @Deprecated
    public ArrayList<DreGerencialContabil> findFluxoGerencialContabil(final Integer ano, final String regime, final Integer trimestre, final Integer idCliente, final Integer idOrg, final String idsCentroCusto, final Integer idGrupoContas, final String tipoMovimento, final boolean ocultarItensSemMovimentacao, String where, final boolean isSintetico, final ArrayList<Integer> meses, final Usuario usuario) throws GenericException, RemoteException {
        if (ano == null) {
            throw new GenericException("Parâmetro \"ano\" deve ser informado");
        }
        if (!Validate.isNullOrEmpty(idsCentroCusto)) {
            // only a comma separated list of ids may reach the SQL text
            if (!idsCentroCusto.matches("[0-9,\\s]+")) {
                throw new GenericException("Parâmetro \"idsCentroCusto\" inválido");
            }
            where = where + " and mov2.id_transacao_centro_custo in (select tcc.id_transacao_centro_custo from tb_transacao_centro_custo tcc  where tcc.id_centro_custo in (" + idsCentroCusto + ") ) ";
        }
        if (idGrupoContas != null) {
            where = where + " and gc.id_grupo_contas = '" + idGrupoContas + "' ";
        }
        if ((tipoMovimento != null) && !tipoMovimento.trim().isEmpty()) {
            where = where + " and mov2.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (idOrg != null) {
            where = where + " and mov2.id_org = " + idOrg + " ";
        }
        ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
        String whereSit = "";
        cg = (ConfiguracaoGratuidades) super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);
        if (cg != null && cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
            whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
        }
        String where2 = "";
        if (isSintetico) {
            where2 = " and pc.tipo_conta = 'S' ";
        }
        String whereMesVencimento = "";
        String whereMesMovimento = "";
        if (Validate.isNotEmpty(meses)) {
            whereMesMovimento = whereMesMovimento + " and mov2.mes_movimento in (" + StringUtil.commafyIntegers(meses) + ") ";
            whereMesVencimento = whereMesVencimento + " and t.mes_vencimento in (" + StringUtil.commafyIntegers(meses) + ") ";
        }
        String QUERY_DRE_ITENS = "\tselect \t\tpc.op operacao, \t\tdre.id_cliente AS _idCliente, \t\tdre.mes mes, \t\tdre.desc_mes descMes, \t\tcount(distinct dre.id_plano_conta)-1 as nrSubPlanos, \t\tcount_char(pc.codigo, '.') nivel, \t\tpc.descricao as planoContaDescricao, \t\tpc.tipo_conta,  \tround(sum(CASE WHEN dre.op <> pc.op THEN round(dre.valor_prev*(-1), 2) ELSE dre.valor_prev END), 2) valor_prev,\t\tround(sum(case when dre.op <> pc.op then round(dre.valor_real*(-1), \t2) else dre.valor_real end), 2) valor_real, \t\tpc.op _operacao, \t\tnull id_dre_gerencial, \t\t'CAIXA' regime, \t\tpc.indice AS indice, \t\tpc.codigo AS codigo, \t\tpc.id_plano_conta, \t\tdre.ano ano, \t\tdre.id_org, \t\t0 id_usuario_criacao, \t\t0 id_usuario_alteracao, \t\tcurrent_date data_alteracao, \t\tcurrent_date data_criacao \tfrom \t\t(\t\t\tselect                     pc2.id_plano_conta,                     pc2.indice,                     NULL id_cliente,                     pc2.op,                     round(sum(mov2.valor_movimento),                     2) valor_real,  \t\t\t\t  0 as valor_prev,                    mov2.mes_movimento mes,                     mov2.ano_movimento ano,                     '' desc_mes,                     mov2.id_org    \t\t\tfrom           \ttb_movimento_contabil mov2                  INNER JOIN tb_transacao_item ti \tON ti.id_transacao_item = mov2.id_transacao_item                  INNER JOIN tb_transacao t \t\tON t.id_transacao = ti.id_transacao                                  INNER JOIN tb_plano_conta pc2 \tON pc2.id_plano_conta = ti.id_plano_conta                                \t\t\t\t  LEFT JOIN tb_grupo_contas gc \t\tON gc.id_grupo_contas = pc2.id_grupo_contas                 JOIN tb_org o ON o.id_org = t.id_org                                \t\t\twhere \t\t\t\tt.status = 'ATIVO' "
                + whereSit
                + "\t\t\t\tand mov2.is_pagto = 1 \t\t\t\tand mov2.is_encargo_desconto = 0 \t\t\t\tand mov2.is_baixa = 0 "
                + ((idCliente != null) ? " and pc2.id_cliente = " + idCliente + " " : "")
                + "             and mov2.ano_movimento = " + ano + "\t\t\t\t" + where + " \t\t\t\t" + whereMesMovimento
                + " \t\t\tgroup by \t\t\t\t pc2.op, \t\t\t\t pc2.id_plano_conta,                ano,                mes UNION ALL \t\tSELECT \t\t\t\t    tpc.id_plano_conta, \t\t\t\t    tpc.indice, \t\t\t\t    tpc.id_cliente, \t\t\t\t    tpc.op,    \t\t\t\t0 as valor_real, \t\t\t\tROUND(SUM( mov2.valor_movimento * (CASE WHEN mov2.is_convenio = 1 THEN -1 \t\t\t\t\t\t\t\t\t\t\t\t\t\tWHEN mov2.is_financiamento = 1 THEN -1 \t\t\t\t\t\t\t\t\t\t\t\t\t\tELSE 1 END) ), 2) AS valor_prev, \t\t\t\t    t.mes_vencimento  mes, \t\t\t\t\tt.ano_vencimento ano, \t\t\t\t\t'' desc_mes,\t\t\t\t\tmov2.id_org id_org \t\t\t\tFROM \t\t\t\t\ttb_movimento_contabil mov2 \t\t\t\t\tINNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov2.id_transacao_item \t\t\t\t\tINNER JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao  \t\t\t\tINNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta \t\t\t\t  \tLEFT JOIN tb_grupo_contas gc on gc.id_grupo_contas = tpc.id_grupo_contas                 \tJOIN tb_org o ON o.id_org = t.id_org                                \t\t\t\tWHERE 1=1\t\t\t\t    "
                + where + " \t\t\t\t" + whereMesVencimento
                + " \t\t\t\t    AND t.status = 'ATIVO'              \tand t.ano_vencimento = " + ano
                + ((idCliente != null) ? " and tpc.id_cliente = " + idCliente + " " : "")
                + "\t\t\t\t    and mov2.is_encargo_desconto = 0                    and mov2.is_baixa = 0                    and mov2.is_pagto = 0                    and mov2.is_adiantamento = 0                    and mov2.is_liquidacao_adiantamento = 0 \t\t\t\tgroup by \t\t\t\t\ttpc.op, \t\t\t\t    tpc.id_plano_conta, \t\t\t\t    ano,\t\t\t\t\tmes  \t\t) dre \t\tinner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') \twhere \t\t1=1   "
                + ((idCliente != null) ? " and pc.id_cliente = " + idCliente + " " : "") + where2
                + "\tgroup by \t\tpc.id_plano_conta, \t\tdre.ano, \t\tdre.mes  order by \t\tpc.indice, dre.mes ";
        String QUERY_DRE_GROUP_PLANO = "\tselect  \t\tconvert('PLANO' using latin1) tipo_consulta, \t\tround(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_real_jan, \t\tround(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_real_fev, \t\tround(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_real_mar, \t\tround(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_real_abr, \t\tround(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_real_mai, \t\tround(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_real_jun, \t\tround(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_real_jul, \t\tround(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_real_ago, \t\tround(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_real_set, \t\tround(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_real_out, \t\tround(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_real_nov, \t\tround(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_real_dez, \t\tround(sum(t.valor_real), 2) valor_real_total, \t\tround(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_prev_jan, \t\tround(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_prev_fev, \t\tround(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_prev_mar, \t\tround(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_prev_abr, \t\tround(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_prev_mai, \t\tround(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_prev_jun, \t\tround(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_prev_jul, \t\tround(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_prev_ago, \t\tround(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_prev_set, \t\tround(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_prev_out, \t\tround(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_prev_nov, \t\tround(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_prev_dez, \t\tround(sum(t.valor_prev), 2) valor_prev_total, \t\tt.* \tfrom \t\t("
                + QUERY_DRE_ITENS + ") t \tgroup by \t\tt.id_plano_conta  order by \t\tt.indice ";
        String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
        String whereFinal = " 1=1 ";
        if (ocultarItensSemMovimentacao) {
            whereFinal += " and (coalesce(t.valor_prev_total, 0) <> 0 OR coalesce(t.valor_real_total, 0) <> 0) ";
        }
        queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal;
        return QueryFactory.getInstance().newInstance(DreGerencialContabil.class).select(queryFinal);
    }

    @Override
    @Deprecated
    public ArrayList<DreGerencialCC> findFluxoGerencialContabilPrev(final Integer ano, final String regime, final Integer trimestre, final Integer idCliente, final Integer idOrg, final String idsCentroCusto, final Integer idGrupoContas, final String tipoMovimento, final boolean ocultarItensSemMovimentacao, String where, final Usuario usuario) throws GenericException, RemoteException {
        if (ano == null) {
            throw new GenericException("Parâmetro \"ano\" deve ser informado");
        }
        where = where + " and t.data_vencimento >= '" + ano + "-01-01' ";
        where = where + " and t.data_vencimento <= '" + ano + "-12-31' ";
        if (idCliente != null) {
            where = where + " and tpc.id_cliente= " + idCliente + " ";
        }
        if ((trimestre != null) && ((trimestre >= 1) && (trimestre <= 4))) {
            if (trimestre.equals(1)) {
                where = where + " and m.nr >= 1 and m.nr <= 3 ";
            } else if (trimestre.equals(2)) {
                where = where + " and m.nr >= 4 and m.nr <= 6 ";
            } else if (trimestre.equals(3)) {
                where = where + " and m.nr >= 7 and m.nr <= 9 ";
            } else if (trimestre.equals(4)) {
                where = where + " and m.nr >= 10 and m.nr <= 12 ";
            }
        }
        if (!Validate.isNullOrEmpty(idsCentroCusto)) {
            // only a comma separated list of ids may reach the SQL text
            if (!idsCentroCusto.matches("[0-9,\\s]+")) {
                throw new GenericException("Parâmetro \"idsCentroCusto\" inválido");
            }
            where = where + " and mov2.id_transacao_centro_custo in (select tcc.id_transacao_centro_custo from tb_transacao_centro_custo tcc  where tcc.id_centro_custo in (" + idsCentroCusto + ") ) ";
        }
        if (idGrupoContas != null) {
            where = where + " and gc.id_grupo_contas = '" + idGrupoContas + "' ";
        }
        if ((tipoMovimento != null) && !tipoMovimento.trim().isEmpty()) {
            where = where + " and mov2.operacao = '" + tipoMovimento.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (idOrg != null) {
            where = where + " and mov2.id_org = " + idOrg + " ";
        }
        ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
        String whereSit = "";
        cg = (ConfiguracaoGratuidades) super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);
        if (cg != null && cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
            whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
        }
        String QUERY_DRE_ITENS = "\tselect \t\tpc.op operacao, \t\tdre.id_cliente AS _idCliente, \t\tdre.mes_vencimento mes, \t\tdre.desc_mes descMes, \t\tcount(distinct dre.id_plano_conta)-1 as nrSubPlanos, \t\tcount_char(pc.codigo, '.') nivel, \t\tpc.descricao as planoContaDescricao, \t\tpc.tipo_conta,      round(sum(dre.valor), 2) valor, \t\tpc.op _operacao, \t\tnull id_dre_gerencial, \t\t'CAIXA' regime, \t\tpc.indice AS indice, \t\tpc.codigo AS codigo, \t\tpc.id_plano_conta, \t\tdre.ano_vencimento ano, \t\tnull id_org, \t\t0 id_usuario_criacao, \t\t0 id_usuario_alteracao, \t\tcurrent_date data_alteracao, \t\tcurrent_date data_criacao \tfrom \t\t( \t\tSELECT \t\t\t\t    tpc.id_plano_conta, \t\t\t\t    tpc.indice, \t\t\t\t    tpc.id_cliente, \t\t\t\t    tpc.op,  \t\t\t\tROUND(\t\t\t\t\t\tSUM(mov.valor_movimento * (CASE WHEN mov.id_item_convenio IS NOT NULL OR mov.is_convenio = 1 or ti.valor < 0 OR t.operacao <> tpc.op THEN (-1) ELSE 1 END)) - \t\t\t\t\t\tsum(coalesce((SELECT sum(mov3.valor_movimento) FROM tb_movimento_contabil mov3 where mov.id_transacao = mov3.id_transacao and mov3.id_item_convenio = mov.id_transacao_item and mov3.is_convenio = 1 ),0 )) \t\t\t\t\t, 2) valor, \t\t\t\t    m.nr mes_vencimento, \t\t\t\t\t"
                + ano + " ano_vencimento, \t\t\t\t\tCONCAT('" + ano
                + "', '/', m.sigla) desc_mes \t\t\t\tFROM \t\t\t\t\ttb_movimento_contabil mov \t\t\t\t\tINNER JOIN tb_transacao_item ti ON ti.id_transacao_item = mov.id_transacao_item \t\t\t\t\tINNER JOIN tb_transacao t ON t.id_transacao = mov.id_transacao \t\t\t\t    INNER JOIN tb_plano_conta tpc ON (tpc.id_plano_conta = mov.id_conta_debito OR tpc.id_plano_conta = mov.id_conta_credito)     \t\t\t\t\tINNER JOIN tb_mes m ON month(t.data_vencimento) = m.nr  \t\t\t\tWHERE 1=1\t\t\t\t    "
                + where + " \t\t\t\t    AND t.status = 'ATIVO'     " + whereSit
                + "\t\t\t\t    AND mov.is_pagto = 0       \t\t\t\tgroup by \t\t\t\t    tpc.id_plano_conta, \t\t\t\t    m.nr \t\t) dre \t\tinner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') and dre.id_cliente = pc.id_cliente \t\tleft join tb_grupo_contas gc on gc.id_grupo_contas = pc.id_grupo_contas \twhere \t\tdre.id_cliente = pc.id_cliente   \tgroup by \t\tpc.id_plano_conta, \t\tdre.ano_vencimento, \t\tdre.mes_vencimento  order by \t\tpc.indice, dre.mes_vencimento ";
        String QUERY_DRE_GROUP_PLANO = "\tselect  \t\tconvert('PLANO' using latin1) tipo_consulta, \t\tround(sum(case when t.mes = 1 then t.valor else null end), 2) valor_jan, \t\tround(sum(case when t.mes = 2 then t.valor else null end), 2) valor_fev, \t\tround(sum(case when t.mes = 3 then t.valor else null end), 2) valor_mar, \t\tround(sum(case when t.mes = 4 then t.valor else null end), 2) valor_abr, \t\tround(sum(case when t.mes = 5 then t.valor else null end), 2) valor_mai, \t\tround(sum(case when t.mes = 6 then t.valor else null end), 2) valor_jun, \t\tround(sum(case when t.mes = 7 then t.valor else null end), 2) valor_jul, \t\tround(sum(case when t.mes = 8 then t.valor else null end), 2) valor_ago, \t\tround(sum(case when t.mes = 9 then t.valor else null end), 2) valor_set, \t\tround(sum(case when t.mes = 10 then t.valor else null end), 2) valor_out, \t\tround(sum(case when t.mes = 11 then t.valor else null end), 2) valor_nov, \t\tround(sum(case when t.mes = 12 then t.valor else null end), 2) valor_dez, \t\tround(sum(t.valor), 2) valor_total, \t\tt.* \tfrom \t\t("
                + QUERY_DRE_ITENS + ") t \tgroup by \t\tt.id_plano_conta  order by \t\tt.indice ";
        String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";
        String whereFinal = " 1=1 ";
        if (ocultarItensSemMovimentacao) {
            whereFinal += " and coalesce(t.valor_total, 0) <> 0 ";
        }
        queryFinal = "select * from (" + queryFinal + ") t where " + whereFinal;
        return QueryFactory.getInstance().newInstance(DreGerencialCC.class).select(queryFinal);
    }

}
