/*
 * Maps a financial responsible of a payment plan, linking the plan to a profile with a charge type
 * and a value. The profile's name is filled as a lookup from tb_perfil. Through the IPagadorItem
 * methods, each row presents itself as a payer. The payer id is the profile id, the type is a
 * fixed profile tag, and the value and calculation type come from valor and tipo. The validity
 * comes from _dataLimite. Reference, description, principal payer and unit are not tracked and
 * return null.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The filter 1=1 adds no condition, so the default query returns every responsible row that has a
 * matching profile. The inner join on id_perfil drops any row without one.
 */
@Table(value="tb_plano_pagamento_responsavel_financeiro", 
        generator="gen_tb_plano_pagamento_responsavel_financeiro",
        excludeFields="")
@QueryDefault(alias="pprf", 
from="tb_plano_pagamento_responsavel_financeiro pprf " +
     "\tjoin tb_perfil pf on (pf.id_perfil = pprf.id_perfil) ",
where=" 1=1 ")
public class   PlanoPagamentoResponsavelFinanceiro 
extends       Base
implements    IPagadorItem {
    
    private Integer idPlanoPagamentoResponsavelFinanceiro; 
    private Integer idPlanoPagamento;
    private Integer idPerfil;
    /**
     * The two values tipo is expected to hold, telling whether valor is a percentage or an amount.
     */
    public static final String PERCENTUAL = "PERCENTUAL";
    public static final String VALOR      = "VALOR";
    private String tipo;
    private Double valor;
    private String _responsavel;
    private Date _dataLimite;
    
    
    public PlanoPagamentoResponsavelFinanceiro() {
        super();
    }

    
    @Field(value="id_plano_pagamento_responsavel_financeiro", isPrimaryKey=true)
    public Integer getIdPlanoPagamentoResponsavelFinanceiro() {
        return this.idPlanoPagamentoResponsavelFinanceiro;
    }

    
    public void setIdPlanoPagamentoResponsavelFinanceiro(Integer 
            idPlanoPagamentoResponsavelFinanceiro) {
        this.idPlanoPagamentoResponsavelFinanceiro = 
            idPlanoPagamentoResponsavelFinanceiro;
    }

    /**
     * Marked updatable=false, so the plan link is written on insert and left out of updates.
     */
    @Field(value="id_plano_pagamento", updatable=false)
    public Integer getIdPlanoPagamento() {
        return this.idPlanoPagamento;
    }

    
    public void setIdPlanoPagamento(Integer idPlanoPagamento) {
        this.idPlanoPagamento = idPlanoPagamento;
    }

    @Field(value="id_perfil")
    public Integer getIdPerfil() {
        return this.idPerfil;
    }

    
    public void setIdPerfil(Integer idPerfil) {
        this.idPerfil = idPerfil;
    }

    /**
     * Declared with MatchMode.EXACT, so tipo is compared as a whole value in queries.
     */
    @Field(value="tipo", matchMode=MatchMode.EXACT)
    public String getTipo() {
        return this.tipo;
    }

    
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    @Field(value="valor")
    public Double getValor() {
        return this.valor;
    }

    
    public void setValor(Double valor) {
        this.valor = valor;
    }
    
    @Lookup(alias="_responsavel", column="nome", columnAlias="pf")
    public String get_responsavel() {
        return _responsavel;
    }

    public void set_responsavel(String _responsavel) {
        this._responsavel = _responsavel;
    }
    
    public Integer     idPagador(){
        return getIdPerfil();
    }

    /**
     * Every responsible here is a profile, so the payer type is a fixed string and idPagador
     * returns the profile id.
     */
    public String      tipoPagador(){
        return "PERFIL";
    }

    public Double      valorPagador(){
        return getValor();
    }

    public String      tipoCalculoPagador(){
        return getTipo();
    }

    public String nome(){
        return get_responsavel();
    }

    /**
     * These adapter methods return null because no description, reference or principal payer is
     * stored for a responsible.
     */
    public String descricao(){
        return null;
    }

    public Integer     idReferencia(){
        return null;
    }

    public String      tipoReferencia(){
        return null;
    }

    public Integer     idPagadorPrincipal(){
        return null;
    }

    public Date dataValidade(){
     return get_dataLimite();
    }
    


	public Date get_dataLimite() {
		return _dataLimite;
	}

	public void set_dataLimite(Date dataLimite) {
		_dataLimite = dataLimite;
	}

	@Override
	public Integer idUnidadeFisica() {
		return null;
	}    

    
}
