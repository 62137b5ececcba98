package financeiro.persistencia.tables.guia.pagamento;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * <p>Title: <AnnotationsNoPrincipal>Classe Modelo</p>
 * 
 * <p>Description: <AnnotationsNoPrincipal>Modelo de uma classe usando a framework de persistencia</p>
 * 
  */
@Table
( 
	value="tb_guia_pagto_tipo", 
	generator="gen_tb_guia_pagto_tipo", 
	excludeFields = ""
)
@QueryDefault
(
	alias="gpt", 
	//utilizar o from para definir joins e todos os tipos de select necessario
	//utilizar o seguinte padrao ( id001 inner join campo = qualquer coisa ), 
	//nao usar outro padrao para comentario que nao seja ( id + um valor exclusivo + espaco + comentario]).
           from = " tb_guia_pagto_tipo gpt " + 
           			  "inner join tb_perfil pf on pf.id_perfil = gpt.id_perfil ",
	//utilizar o parametro where para definir condicoes padroes.
	//utilizar o seguinte padrao ( id001 inner join campo = qualquer coisa ), 
	//nao usar outro padrao para comentario que nao seja ( id + um valor exclusivo + espaco + comentario]).
           where=" pf.id_perfil = gpt.id_perfil "
    	                   
)
@ValidateDelete
(
	itens={
			@ValidateItem
			(
					query="tb_guia_pagto_plano gpp where gpp.id_guia_pagto_tipo = :idGuiaPagtoTipo ",
					message="Não é possível remover este tipo de guia pois existem planos de conta associados"
			)
	}
)
public class GuiaPagtoTipo extends Base
{
	// Delete is refused by @ValidateDelete while any tb_guia_pagto_plano row still points at this
	// tipo. The default query inner-joins tb_perfil, so a tipo without a perfil is not listed.
	private Integer idGuiaPagtoTipo;
	private Integer idPerfil;
	private String  descricao;
	private String  status;
	public static String GUIA_UNICA = "GUIA_UNICA";
	public static String VALOR_INDIVIDUAL = "VALOR_INDIVIDUAL";
	
	public static String ATIVO = "ATIVO";
	public static String INATIVO = "INATIVO";
	
	private String tipo;
	private String _nome;
	// No mapping annotation, so the default query never fills it.
	private Double soma;

	@Field(value="id_guia_pagto_tipo", isPrimaryKey=true)
	public Integer getIdGuiaPagtoTipo()
	{
		return idGuiaPagtoTipo;
	}

	public void setIdGuiaPagtoTipo(Integer idGuiaPagtoTipo)
	{
		this.idGuiaPagtoTipo = idGuiaPagtoTipo;
	}

	@Field(value="id_perfil")
	public Integer getIdPerfil()
	{
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil)
	{
		this.idPerfil = idPerfil;
	}

	@Field
	public String getDescricao()
	{
		return descricao;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	@Field
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	// Name of the perfil linked through id_perfil, not a column of this table.
	@Lookup(columnAlias="pf", column="nome", alias="_nome")
    public String get_nome() {
    	return _nome;
    }

    public void set_nome(String nome) {
    	_nome = nome;
    }

	@Field("tipo")
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Double getSoma() {
		return soma;
	}

	public void setSoma(Double soma) {
		this.soma = soma;
	}



	
}
