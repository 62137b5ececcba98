/*
 * Holds one monthly amount of tb_dre_gerencial for a plan account, plus columns that @Lookup draws
 * from the joined tb_plano_conta (pc) and v_mes (m). @Field getters name the table's own columns,
 * and @Lookup getters name a join alias and a column. Some @Lookup entries instead spell an SQL
 * expression split across those two attributes. The twelve month fields and valorTotal form a year
 * view that getValorMes indexes by number. getPlanoConta repackages the plan-account lookups as a
 * PlanoConta. DreGerencialCC extends this class for the per-cost-center table.
 */
package financeiro.persistencia.tables.dre;

import financeiro.persistencia.tables.PlanoConta;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_dre_gerencial",
			generator = "gen_tb_dre_gerencial",
			excludeFields = {""})
@QueryDefault(from=" tb_plano_conta pc inner join tb_dre_gerencial dre on dre.id_plano_conta = pc.id_plano_conta inner join v_mes m on m.nr = dre.mes "
															,where=" dre.id_plano_conta = pc.id_plano_conta ",alias="dre")
public class DreGerencial extends Base implements Serializable
{
	// indice, codigo, planoContaDescricao and operacao come from pc and are copied by
	// getPlanoConta together with idPlanoConta.
	private String indice;
	private String codigo;
	private Integer idPlanoConta;
	private String planoContaDescricao;
	private String tipoMovimentoTransacao;
	private String operacao;
	// These are the three regime names, but setRegime stores any string, so regime is not limited
	// to them.
	public static String REGIME_COMPETENCIA = "COMPETENCIA";
	public static String REGIME_VENCIMENTO = "VENCIMENTO";
	public static String REGIME_CAIXA = "CAIXA";
	private String regime;
	private Integer ano;
	private Integer mes;
	private String descMes;
	
	
	private Integer idDreGerencial;
	// Client id of the plan account, looked up from pc.id_cliente.
	private Integer _idCliente;
	// Filled by the count expression on getNrSubPlanos, so it is one less than the number of
	// distinct pc2 ids counted.
	private Integer nrSubPlanos;
	private Integer nivel;
	
	private String tipoConta;
	
	// January to December, then valorTotal; getValorMes maps 1 to 12 onto them in this order and
	// 13 onto the total.
	private Double valorJan;
	private Double valorFev;
	private Double valorMar;
	private Double valorAbr;
	private Double valorMai;
	private Double valorJun;
	private Double valorJul;
	private Double valorAgo;
	private Double valorSet;
	private Double valorOut;
	private Double valorNov;
	private Double valorDez;	
	private Double valorTotal;
	
	// Single amount in this row's own valor column, kept apart from the month fields.
	private Double valor;
	
	private String tipoConsulta;
	
	
	@Lookup(columnAlias="pc",column="indice",alias="indice")
	public String getIndice() {
		return indice;
	}
	public void setIndice(String indice) {
		this.indice = indice;
	}

	@Lookup(columnAlias="pc",column="codigo",alias="codigo")
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Lookup(columnAlias="pc",column="descricao",alias="planoContaDescricao")
	public String getPlanoContaDescricao() {
		return planoContaDescricao;
	}
	public void setPlanoContaDescricao(String planoConta) {
		this.planoContaDescricao = planoConta;
	}	
	
	@Lookup(columnAlias="pc",column="operacao",alias="operacao")
	public String getOperacao() {
		return operacao;
	}
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}	
	
	@Lookup(columnAlias="pc",column="id_cliente",alias="_idCliente")
	public Integer get_idCliente()
	{
		return _idCliente;
	}
	public void set_idCliente(Integer _idCliente)
	{
		this._idCliente = _idCliente;
	}
	
	@Field
	public Integer getAno()
	{
		return ano;
	}
	public void setAno(Integer ano)
	{
		this.ano = ano;
	}
	
	@Field
	public Integer getMes()
	{
		return mes;
	}
	public void setMes(Integer mes)
	{
		this.mes = mes;
	}
	
	// The expression is split at its dot across columnAlias and column, so together they read
	// concat(m.ano, '/', m.sigla): the year, a slash and the month's sigla from v_mes.
	@Lookup(columnAlias="concat(m",column="ano, '/', m.sigla)",alias="descMes")	
	public String getDescMes()
	{
		return descMes;
	}
	public void setDescMes(String descMes)
	{
		this.descMes = descMes;
	}
	
	// Split the same way, the two attributes read count(distinct pc2.id_plano_conta)-1, so a row
	// that counts 4 distinct pc2 ids gets 3.
	@Lookup(columnAlias="count(distinct pc2",column="id_plano_conta)-1",alias="nrSubPlanos")
	public Integer getNrSubPlanos() {
		return nrSubPlanos;
	}
	public void setNrSubPlanos(Integer nrSubPlanos) {
		this.nrSubPlanos = nrSubPlanos;
	}
	
	// Builds a new PlanoConta on each call from five of this bean's fields. Edits to the returned
	// object do not reach this bean, and its other fields stay as new PlanoConta() leaves them.
	public PlanoConta getPlanoConta() {
		PlanoConta pc = new PlanoConta();
		pc.setIdPlanoConta(this.idPlanoConta);
		pc.setCodigo(this.codigo);
		pc.setIndice(this.indice);
		pc.setOperacao(this.operacao);
		pc.setDescricao(this.planoContaDescricao);
		return pc;
	}
	@Field()
	public String getRegime()
	{
		return regime;
	}
	public void setRegime(String regime)
	{
		this.regime = regime;
	}
	@Field(value="id_dre_gerencial", isPrimaryKey=true)
	public Integer getIdDreGerencial()
	{
		return idDreGerencial;
	}
	public void setIdDreGerencial(Integer idDreGerencial)
	{
		this.idDreGerencial = idDreGerencial;
	}
	
	// columnAlias is empty and column is the literal 1, so this lookup selects the constant 1
	// instead of a stored level.
	@Lookup(columnAlias="",column="1",alias="nivel")
	public Integer getNivel()
	{
		return nivel;
	}
	public void setNivel(Integer nivel)
	{
		this.nivel = nivel;
	}

	// The alias here is tipo_conta, not the property name tipoConta as in most lookups above.
	@Lookup(columnAlias="pc",column="tipo_conta",alias="tipo_conta")
	public String getTipoConta()
	{
		return tipoConta;
	}
	public void setTipoConta(String tipoConta)
	{
		this.tipoConta = tipoConta;		
	}
	
	// Each month getter from here through getValorTotal reads the same dre.valor column; only its
	// alias, valor_jan through valor_dez and valor_total, tells them apart.
	@Lookup(columnAlias="dre",column="valor",alias="valor_jan")
	public Double getValorJan()
	{
		return valorJan;
	}
	public void setValorJan(Double valorJan)
	{
		this.valorJan = valorJan;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_fev")
	public Double getValorFev()
	{
		return valorFev;
	}
	public void setValorFev(Double valorFev)
	{
		this.valorFev = valorFev;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_mar")
	public Double getValorMar()
	{
		return valorMar;
	}
	public void setValorMar(Double valorMar)
	{
		this.valorMar = valorMar;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_abr")
	public Double getValorAbr()
	{
		return valorAbr;
	}
	public void setValorAbr(Double valorAbr)
	{
		this.valorAbr = valorAbr;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_mai")
	public Double getValorMai()
	{
		return valorMai;
	}
	public void setValorMai(Double valorMai)
	{
		this.valorMai = valorMai;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_jun")
	public Double getValorJun()
	{
		return valorJun;
	}
	public void setValorJun(Double valorJun)
	{
		this.valorJun = valorJun;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_jul")
	public Double getValorJul()
	{
		return valorJul;
	}
	public void setValorJul(Double valorJul)
	{
		this.valorJul = valorJul;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_ago")
	public Double getValorAgo()
	{
		return valorAgo;
	}
	public void setValorAgo(Double valorAgo)
	{
		this.valorAgo = valorAgo;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_set")
	public Double getValorSet()
	{
		return valorSet;
	}
	public void setValorSet(Double valorSet)
	{
		this.valorSet = valorSet;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_out")
	public Double getValorOut()
	{
		return valorOut;
	}
	public void setValorOut(Double valorOut)
	{
		this.valorOut = valorOut;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_nov")
	public Double getValorNov()
	{
		return valorNov;
	}
	public void setValorNov(Double valorNov)
	{
		this.valorNov = valorNov;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_dez")
	public Double getValorDez()
	{
		return valorDez;
	}
	public void setValorDez(Double valorDez)
	{
		this.valorDez = valorDez;
	}
	
	@Lookup(columnAlias="dre",column="valor",alias="valor_total")
	public Double getValorTotal()
	{
		return valorTotal;
	}
	public void setValorTotal(Double valorTotal)
	{
		this.valorTotal = valorTotal;
	}

	// Reads pc.operacao, the same column as getOperacao, under the alias tipo_consulta.
	@Lookup(columnAlias="pc",column="operacao",alias="tipo_consulta")
	public String getTipoConsulta() {
		return tipoConsulta;
	}
	public void setTipoConsulta(String tipoConsulta) {
		this.tipoConsulta = tipoConsulta;
	}
	
	@Field()
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	@Field(value="tipo_movimento_transacao")
	public String getTipoMovimentoTransacao() {
		return tipoMovimentoTransacao;
	}
	public void setTipoMovimentoTransacao(String tipoMovimentoTransacao) {
		this.tipoMovimentoTransacao = tipoMovimentoTransacao;
	}
	// mes 13 returns the yearly total
	public Double getValorMes(int mes){
		// Any number outside 1 to 13, such as 0 or 14, falls through to null, and so does a month
		// whose field was never set; for example getValorMes(3) returns valorMar.
		if(mes == 1) return valorJan;
		else if(mes == 2) return valorFev;
		else if(mes == 3) return valorMar;
		else if(mes == 4) return valorAbr;
		else if(mes == 5) return valorMai;
		else if(mes == 6) return valorJun;
		else if(mes == 7) return valorJul;
		else if(mes == 8) return valorAgo;
		else if(mes == 9) return valorSet;
		else if(mes == 10) return valorOut;
		else if(mes == 11) return valorNov;
		else if(mes == 12) return valorDez;
		else if(mes == 13) return valorTotal;
		else return null;
	}
	
}
