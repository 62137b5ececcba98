/*
 * Holds the criteria for a search of accounting movements: a consolidation, an organization, an
 * accounting group, a reference text, an analytic flag, a competence date range, a payer id and an
 * NFS-e filter text. It has no logic of its own, so whatever code reads it decides which fields
 * count.
 */
package financeiro.gui.cadastros.contabil;

import base.persistencia.tables.permissoes.Org;

import financeiro.persistencia.tables.GrupoContabil;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.sql.Date;

public class ContabilMovimentacaoFilter {

    private ConsolidacaoFinanceira consolidacao;
    private Org                    org;
    private GrupoContabil          grupoContabil;
    private String                 referencia;
    /**
     * Primitive, so it is false until set and can never be null, unlike the object-typed criteria
     * here.
     */
    private boolean                movimentacaoAnalitica;
    /**
     * java.sql.Date, so callers must convert from java.util.Date; nothing in this class checks
     * that the start comes before the end.
     */
    private Date                   dataCompetenciaInicio;
    private Date                   dataCompetenciaFim;
    /**
     * Boxed so that null can stand for no payer chosen, which a primitive int could not express.
     */
    private Integer                idPagador;
    private String                 filtroNfse;

    public ConsolidacaoFinanceira getConsolidacao() {
        return consolidacao;
    }

    public void setConsolidacao(ConsolidacaoFinanceira consolidacao) {
        this.consolidacao = consolidacao;
    }

    public Org getOrg() {
        return org;
    }

    public void setOrg(Org org) {
        this.org = org;
    }

    public GrupoContabil getGrupoContabil() {
        return grupoContabil;
    }

    public void setGrupoContabil(GrupoContabil grupoContabil) {
        this.grupoContabil = grupoContabil;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public boolean getMovimentacaoAnalitica() {
        return movimentacaoAnalitica;
    }

    public void setMovimentacaoAnalitica(boolean movimentacaoAnalitica) {
        this.movimentacaoAnalitica = movimentacaoAnalitica;
    }

    public Date getDataCompetenciaInicio() {
        return dataCompetenciaInicio;
    }

    public void setDataCompetenciaInicio(Date dataCompetenciaInicio) {
        this.dataCompetenciaInicio = dataCompetenciaInicio;
    }

    public Date getDataCompetenciaFim() {
        return dataCompetenciaFim;
    }

    public void setDataCompetenciaFim(Date dataCompetenciaFim) {
        this.dataCompetenciaFim = dataCompetenciaFim;
    }

    public Integer getIdPagador() {
        return idPagador;
    }

    public void setIdPagador(Integer idPagador) {
        this.idPagador = idPagador;
    }

    public String getFiltroNfse() {
        return filtroNfse;
    }

    public void setFiltroNfse(String filtroNfse) {
        this.filtroNfse = filtroNfse;
    }
}
