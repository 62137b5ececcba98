package financeiro.persistencia.tables.guia.pagamento;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * <p>Title: <AnnotationsNoPrincipal>Classe Modelo</p>
 * 
 * <p>Description: <AnnotationsNoPrincipal>Modelo de uma classe usando a framework de persistencia</p>
 * 
  */
@Table
( 
	value="tb_guia_pagto_plano", 
	generator="gen_tb_guia_pagto_plano", 
	excludeFields = ""
)
@QueryDefault
(
	alias="gpp", 
	//utilizar o from para definir joins e todos os tipos de select necessario
	//utilizar o seguinte padrao ( id001 inner join campo = qualquer coisa ), 
	//nao usar outro padrao para comentario que nao seja ( id + um valor exclusivo + espaco + comentario]).
           from = " tb_guia_pagto_plano gpp " + 
           		  "inner join tb_guia_pagto_tipo gpt on gpt.id_guia_pagto_tipo = gpp.id_guia_pagto_tipo " + 
           		  "inner join tb_plano_conta pc on pc.id_plano_conta = gpp.id_plano_conta ",
	//utilizar o parametro where para definir condicoes padroes.
	//utilizar o seguinte padrao ( id001 inner join campo = qualquer coisa ), 
	//nao usar outro padrao para comentario que nao seja ( id + um valor exclusivo + espaco + comentario]).
           where=" gpt.id_guia_pagto_tipo = gpp.id_guia_pagto_tipo "
    	                   
)
public class GuiaPagtoPlano extends Base
{
	// The default query needs both a tipo and a plano de conta; a plano missing either is not
	// listed. The where clause repeats the tipo join.
	private Integer idGuiaPagtoPlano;
	private Integer idGuiaPagtoTipo;
	private Integer idPlanoConta;
	private String  descricao;
	private Integer ordem;
	// Exposed on GuiaPagtoItem as _negativo, looked up through gp.negativo.
	private Integer negativo;
	private String codFolha;
	// Exposed on GuiaPagtoItem as _tipoDepartamento via gp.tipo_departamento.
	private String tipoDepartamento;

	private String _planoConta;
	private String _operacao;
	private String _codigo;

	// Carries no mapping annotation, unlike the other properties.
	private Integer idx;

	@Field(value="id_guia_pagto_plano", isPrimaryKey=true)
	public Integer getIdGuiaPagtoPlano()
	{
		return idGuiaPagtoPlano;
	}

	public void setIdGuiaPagtoPlano(Integer idGuiaPagtoPlano)
	{
		this.idGuiaPagtoPlano = idGuiaPagtoPlano;
	}

	@Field(value="id_guia_pagto_tipo")
	public Integer getIdGuiaPagtoTipo()
	{
		return idGuiaPagtoTipo;
	}

	public void setIdGuiaPagtoTipo(Integer idGuiaPagtoTipo)
	{
		this.idGuiaPagtoTipo = idGuiaPagtoTipo;
	}

	@Field(value="id_plano_conta")
	public Integer getIdPlanoConta()
	{
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta)
	{
		this.idPlanoConta = idPlanoConta;
	}

	// The three lookups below read from tb_plano_conta (alias pc) and are filled only by the
	// default query's join.
	@Lookup(columnAlias="pc", column="descricao", alias="_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}

	@Lookup(columnAlias="pc", column="operacao", alias="_operacao")
	public String get_operacao() {
		return _operacao;
	}

	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	@Lookup(columnAlias="pc", column="codigo", alias="_codigo")
	public String get_codigo() {
		return _codigo;
	}

	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field
	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	@Field
	public Integer getNegativo() {
		return negativo;
	}

	public void setNegativo(Integer negativo) {
		this.negativo = negativo;
	}

	public Integer getIdx() {
		return idx;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}

	// EXACT match mode makes searches on cod_folha compare the whole value rather than use the
	// default matching.
	@Field(value="cod_folha", matchMode=MatchMode.EXACT)
	public String getCodFolha() {
		return codFolha;
	}

	public void setCodFolha(String codFolha) {
		this.codFolha = codFolha;
	}

	@Field(value="tipo_departamento")
	public String getTipoDepartamento() {
		return tipoDepartamento;
	}

	public void setTipoDepartamento(String tipoDepartamento) {
		this.tipoDepartamento = tipoDepartamento;
	}

}
