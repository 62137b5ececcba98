/*
 * Maps a row of tb_dre_realizado joined to its plan account in tb_plano_conta and to its month in
 * v_mes. The @Field members are stored columns: plan id, year, month, realized value and primary
 * key. Everything marked @Lookup is read from the joined tables or computed in SQL. That covers
 * the plan's code, description, operation and client, a month label, a sub-plan count, a depth,
 * and twelve monthly slots plus a total that all draw on dre.valor. getPlanoConta repackages the
 * looked-up plan fields as a PlanoConta.
 */
package financeiro.persistencia.tables.dre;

import financeiro.persistencia.tables.PlanoConta;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The where clause repeats the pc join condition. Because both joins are inner, a dre row appears
 * only when its plan id exists in tb_plano_conta and its mes matches a v_mes.nr.
 */
@Table(value = "tb_dre_realizado", generator = "gen_tb_dre_realizado", excludeFields = "")
@QueryDefault(
	alias = "dre", 
	from = " tb_plano_conta pc "
		+ "inner join tb_dre_realizado dre on dre.id_plano_conta = pc.id_plano_conta "
		+ "inner join v_mes m on m.nr = dre.mes ",
	where = " dre.id_plano_conta = pc.id_plano_conta "
)
public class DreRealizadoAnual extends Base implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private java.lang.String indice;
	private java.lang.String codigo;
	private java.lang.Integer idPlanoConta;
	private java.lang.String planoContaDescricao;
	private java.lang.String operacao;
	
	private java.lang.Integer ano;
	private java.lang.Integer mes;
	private java.lang.String descMes;

	private java.lang.Integer idDreRealizado;

	private java.lang.Double valorJan;
	private java.lang.Double valorFev;
	private java.lang.Double valorMar;
	private java.lang.Double valorAbr;
	private java.lang.Double valorMai;
	private java.lang.Double valorJun;
	private java.lang.Double valorJul;
	private java.lang.Double valorAgo;
	private java.lang.Double valorSet;
	private java.lang.Double valorOut;
	private java.lang.Double valorNov;
	private java.lang.Double valorDez;
	private java.lang.Double valorTotal;
	
	private java.lang.Double valorRealizado;
	
	/**
	 * Read from pc.id_cliente; the SQL alias repeats the field name, underscore included.
	 */
	private java.lang.Integer _idCliente;
	
	private java.lang.Integer nrSubPlanos;
	private java.lang.Integer nivel;
	private java.lang.String tipo;
	
	@Lookup(columnAlias = "pc", column = "indice", alias = "indice")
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
	
	@Field("id_plano_conta")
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

	@Lookup(columnAlias = "pc", column = "id_cliente", alias = "_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}

	@Field
	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}

	@Field
	public Integer getMes() {
		return mes;
	}

	public void setMes(Integer mes) {
		this.mes = mes;
	}

	/**
	 * Read together with a dot between them, columnAlias and column form concat(m.ano, '/',
	 * m.sigla). The label therefore joins the ano and sigla of the v_mes row with a slash.
	 */
	@Lookup(columnAlias = "concat(m", column = "ano, '/', m.sigla)", alias = "descMes")
	public String getDescMes() {
		return descMes;
	}	

	public void setDescMes(String descMes) {
		this.descMes = descMes;
	}

	@Field(value = "id_dre_realizado", isPrimaryKey = true)
    public Integer getIdDreRealizado() {
        return idDreRealizado;
    }

    public void setIdDreRealizado(Integer idDreRealizado) {
        this.idDreRealizado = idDreRealizado;
    }
    
	/**
	 * Counts distinct pc2.id_plano_conta values and subtracts one, so one distinct value gives 0
	 * and four give 3. The expression is split at the dot in the same way as descMes.
	 */
	@Lookup(columnAlias = "count(distinct pc2", column = "id_plano_conta)-1", alias = "nrSubPlanos")
	public Integer getNrSubPlanos() {
		return nrSubPlanos;
	}
	
	public void setNrSubPlanos(Integer nrSubPlanos) {
		this.nrSubPlanos = nrSubPlanos;
	}
	
	/**
	 * Every monthly getter and getValorTotal read the same dre.valor column and differ only in
	 * their alias, so the slot that receives a value depends on which alias the query selects it
	 * under.
	 */
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_jan")
    public Double getValorJan() {
        return valorJan;
    }

    public void setValorJan(Double valorJan) {
        this.valorJan = valorJan;
    }
    
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_fev")
    public Double getValorFev() {
		return valorFev;
	}

	public void setValorFev(Double valorFev) {
		this.valorFev = valorFev;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_mar")
	public Double getValorMar() {
		return valorMar;
	}

	public void setValorMar(Double valorMar) {
		this.valorMar = valorMar;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_abr")
	public Double getValorAbr() {
		return valorAbr;
	}
	
	public void setValorAbr(Double valorAbr) {
		this.valorAbr = valorAbr;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_mai")
	public Double getValorMai() {
		return valorMai;
	}
	
	
	public void setValorMai(Double valorMai) {
		this.valorMai = valorMai;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_jun")
	public Double getValorJun() {
		return valorJun;
	}

	public void setValorJun(Double valorJun) {
		this.valorJun = valorJun;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_jul")
	public Double getValorJul() {
		return valorJul;
	}


	public void setValorJul(Double valorJul) {
		this.valorJul = valorJul;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_ago")
	public Double getValorAgo() {
		return valorAgo;
	}

	public void setValorAgo(Double valorAgo) {
		this.valorAgo = valorAgo;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_set")
	public Double getValorSet() {
		return valorSet;
	}

	
	public void setValorSet(Double valorSet) {
		this.valorSet = valorSet;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_out")
	public Double getValorOut() {
		return valorOut;
	}

	
	public void setValorOut(Double valorOut) {
		this.valorOut = valorOut;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_nov")
	public Double getValorNov() {
		return valorNov;
	}

	
	public void setValorNov(Double valorNov) {
		this.valorNov = valorNov;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_dez")
	public Double getValorDez() {
		return valorDez;
	}

	
	public void setValorDez(Double valorDez) {
		this.valorDez = valorDez;
	}
	
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_total")
	public Double getValorTotal() {
		return valorTotal;
	}
	
	
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}
	
	@Field("valor_realizado")
	public Double getValorRealizado() {
		return valorRealizado;
	}

	public void setValorRealizado(Double valorRealizado) {
		this.valorRealizado = valorRealizado;
	}
	
	/**
	 * Computed in SQL by count_char over pc.codigo and '.'; the empty columnAlias leaves the
	 * expression unqualified, so it relies on pc naming the plan table in the join.
	 */
	@Lookup(columnAlias = "", column = "count_char(pc.codigo, '.')", alias = "nivel")
	public Integer getNivel() {
		return nivel;
	}
	
	public void setNivel(Integer nivel) {
		this.nivel = nivel;
	}
	
	/**
	 * Selects a constant string converted to latin1, so every result row has this column without
	 * any stored source; any other value arrives only through setTipo.
	 */
	@Lookup(columnAlias = "", column = "convert('' using latin1)", alias = "tipo")
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}	
	
	/**
	 * Builds a new PlanoConta on every call from the five plan fields held here; plan fields that
	 * were never looked up are passed on as null. Editing the returned object leaves this row
	 * unchanged.
	 */
	public PlanoConta getPlanoConta() {
		PlanoConta pc = new PlanoConta();
		pc.setIdPlanoConta(this.idPlanoConta);
		pc.setCodigo(this.codigo);
		pc.setIndice(this.indice);
		pc.setOperacao(this.operacao);
		pc.setDescricao(this.planoContaDescricao);
		return pc;
	}
}
