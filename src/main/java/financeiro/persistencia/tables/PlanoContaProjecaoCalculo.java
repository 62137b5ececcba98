/*
 * Builds a row for every account and projection period that joins the account's identity, the
 * period's date and any stored planned and actual amounts, and derives the difference and
 * percentage in Java. The default query pairs each tb_plano_conta row with each
 * tb_periodo_projecao row through on (1=1), then left joins tb_plano_conta_projecao. Pairs with
 * nothing saved therefore still appear, with null amounts and a null projection id. getPlanoConta,
 * getPeriodoProjecao and getPlanoContaProjecao split a row back into three separate beans.
 */
package financeiro.persistencia.tables;

import base.beansutils.FinanceiroUtil;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_plano_conta_projecao", generator = "gen_tb_plano_conta_projecao", excludeFields = "")
@QueryDefault(alias = "pcp", from = 
"tb_plano_conta pc "
+ " inner join tb_periodo_projecao pp on (1=1) "
+ "left join tb_plano_conta_projecao pcp on (pcp.id_plano_conta = pc.id_plano_conta and pp.id_periodo_projecao = pcp.id_periodo_projecao) "
, where = "1=1")
public class PlanoContaProjecaoCalculo extends Base implements Serializable {

	private String indice;
	private String codigo;
	private Integer idPlanoConta;
	private String planoContaDescricao;
	private String operacao;
	private Integer idProjecao;
	private Integer idPeriodoProjecao;
	private Date data;
	private Integer idPlanoContaProjecao;
	private Double previsto;
	private Double efetivo;
	private Double resumo;
	private Double percentual;
	private Integer _idOrganizacao;
 
	/**
	 * The text reads indice(pc.codigo), a call to a database function named indice with the
	 * account code.
	 */
	@Lookup(columnAlias = "indice(pc", column = "codigo)", alias = "indice")
	public String getIndice() {
		return indice;
	}

	public void setIndice(String indice) {
		this.indice = indice;
	}
	
	@Lookup(columnAlias = "pc", column = "codigo", alias = "codigo")
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	@Lookup(columnAlias = "pc", column = "id_plano_conta", alias = "idPlanoConta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Lookup(columnAlias = "pc", column = "descricao", alias = "planoContaDescricao")
	public String getPlanoContaDescricao() {
		return planoContaDescricao;
	}

	public void setPlanoContaDescricao(String planoConta) {
		this.planoContaDescricao = planoConta;
	}
	
	@Lookup(columnAlias = "pc", column = "operacao", alias = "operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	
	@Lookup(columnAlias = "pp", column = "id_projecao", alias = "idProjecao")
	public Integer getIdProjecao() {
		return idProjecao;
	}

	public void setIdProjecao(Integer idProjecao) {
		this.idProjecao = idProjecao;
	}
	
	@Lookup(columnAlias = "pp", column = "id_periodo_projecao", alias = "idPeriodoProjecao")
	public Integer getIdPeriodoProjecao() {
		return idPeriodoProjecao;
	}

	public void setIdPeriodoProjecao(Integer idPeriodoProjecao) {
		this.idPeriodoProjecao = idPeriodoProjecao;
	}
	
	@Lookup(columnAlias = "pp", column = "data", alias = "data")
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}
	

	/**
	 * Null for account/period pairs with no saved projection, because the projection side of the
	 * row comes from the left join.
	 */
	@Field(value = "id_plano_conta_projecao")
	public Integer getIdPlanoContaProjecao() {
		return idPlanoContaProjecao;
	}

	public void setIdPlanoContaProjecao(Integer idPlanoContaProjecao) {
		this.idPlanoContaProjecao = idPlanoContaProjecao;
	}

	@Field
	public Double getPrevisto() {
		return previsto;
	}

	public void setPrevisto(Double previsto) {
		this.previsto = previsto;
	}

	@Field
	public Double getEfetivo() {
		return efetivo;
	}

	public void setEfetivo(Double efetivo) {
		this.efetivo = efetivo;
	}

	@Lookup(columnAlias = "(pcp", column = "previsto - pcp.efetivo)", alias = "resumo")
	public Double getResumo() {
		// When both amounts are present, the sign follows the account's operation. For example,
		// previsto 100 and efetivo 80 give -20 for PlanoConta.SOMA and 20 otherwise, rounded to
		// two places. If either amount is null, the looked-up resumo is returned, and that value
		// always uses previsto - efetivo.
		if ( previsto != null && efetivo != null)
			if (PlanoConta.SOMA.equals(this.operacao))
				return FinanceiroUtil.arredondar( efetivo - previsto , 2);
			else
				return FinanceiroUtil.arredondar( previsto - efetivo , 2);
		else
			return resumo;
	}

	public void setResumo(Double resumo) {
		this.resumo = resumo;
	}

	@Lookup(columnAlias = "((pcp", column = "previsto - pcp.efetivo)*100/pcp.previsto)", alias = "percentual")
	public Double getPercentual() {
		// Also requires previsto above zero, which keeps the division defined. With 100 and 80 the
		// result is -20.0 for SOMA and 20.0 otherwise; in any other case the looked-up percentual
		// is returned.
		if (previsto != null && efetivo != null && previsto > 0d)
			if (PlanoConta.SOMA.equals(this.operacao))
				return FinanceiroUtil.arredondar( (efetivo - previsto )*100.0/previsto, 2);
			else
				return FinanceiroUtil.arredondar( (previsto - efetivo )*100.0/previsto, 2);
		else
			return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	public PlanoContaProjecaoCalculo() {
	}
    
	/**
	 * Plain flag with no mapping annotation, false until setEditado changes it.
	 */
	private boolean editado = false;
	
	/**
	 * Rebuilds an account bean from the looked-up columns; each call returns a new object, so
	 * changes made to it do not reach this row.
	 */
	public PlanoConta getPlanoConta() {
		PlanoConta pc = new PlanoConta();
		pc.setIdPlanoConta(idPlanoConta);
		pc.setCodigo(codigo);
		pc.setIndice(indice);
		pc.setOperacao(operacao);
		pc.setDescricao(planoContaDescricao);
		return pc;
	}
	
	public PeriodoProjecao getPeriodoProjecao() {
		PeriodoProjecao pp = new PeriodoProjecao();
		pp.setIdPeriodoProjecao(idPeriodoProjecao);
		pp.setIdProjecao(idProjecao);
		pp.setData(data);
		return pp;
	}
	
	/**
	 * Copies the raw resumo and percentual fields, not the recomputed getter values, so the built
	 * entity keeps the query's previsto - efetivo form.
	 */
	public PlanoContaProjecao getPlanoContaProjecao() {
		PlanoContaProjecao p = new PlanoContaProjecao();
		p.setIdPlanoContaProjecao(idPlanoContaProjecao);
		p.setIdPeriodoProjecao(idPeriodoProjecao);
		p.setIdPlanoConta(idPlanoConta) ;
		p.setPrevisto(previsto);
		p.setEfetivo(efetivo);
		p.setResumo(resumo);
		p.setPercentual(percentual);
		return p;
	}

	public boolean isEditado() {
		return editado;
	}

	public void setEditado(boolean editado) {
		this.editado = editado;
	}

	/**
	 * The organization id comes from the account (pc.id_org).
	 */
	@Lookup(columnAlias = "pc", column = "id_org", alias = "_idOrganizacao")
	public Integer get_idOrganizacao() {
		return _idOrganizacao;
	}

	public void set_idOrganizacao(Integer idOrganizacao) {
		this._idOrganizacao = idOrganizacao;
	}
 
}
