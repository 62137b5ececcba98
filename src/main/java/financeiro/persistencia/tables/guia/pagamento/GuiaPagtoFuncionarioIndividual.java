package financeiro.persistencia.tables.guia.pagamento;

import java.sql.Date;

import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * <p>Title: <AnnotationsNoPrincipal>Classe Modelo</p>
 * 
 * <p>Description: <AnnotationsNoPrincipal>Modelo de uma classe usando a framework de persistencia</p>
 * 
  */
@Table
( 
	value="tb_guia_pagto_funcionario", 
	generator="gen_tb_guia_pagto_funcionario", 
	excludeFields = ""
)
@QueryDefault
(
	alias="gf", 
	//utilizar o from para definir joins e todos os tipos de select necessario
	//utilizar o seguinte padrao ( id001 inner join campo = qualquer coisa ), 
	//nao usar outro padrao para comentario que nao seja ( id + um valor exclusivo + espaco + comentario]).
           from = " tb_guia_pagto_funcionario gf " + 
           		  "inner join tb_guia_pagto_competencia gcom on gcom.id_guia_pagto_competencia = gf.id_guia_pagto_competencia " + 
           		  "inner join tb_funcionario fun on fun.id_funcionario = gf.id_funcionario " + 
           		  "inner join tb_perfil pf on pf.id_perfil = fun.id_perfil " +
           		  "left join tb_vinculo_empregaticio ve on ( gf.codigo_folha = ve.codigo_folha and ve.id_funcionario = gf.id_funcionario ) " +
           		  "left join tb_professor prof on prof.id_funcionario = fun.id_funcionario " +
           		  "left join tb_setor s on s.id_setor = fun.id_setor " +
           		  "left join tb_departamento dep on dep.id_departamento = coalesce(ve.id_departamento, fun.id_departamento) ",
	//utilizar o parametro where para definir condicoes padroes.
	//utilizar o seguinte padrao ( id001 inner join campo = qualquer coisa ), 
	//nao usar outro padrao para comentario que nao seja ( id + um valor exclusivo + espaco + comentario]).
           where=" gcom.id_guia_pagto_competencia = gf.id_guia_pagto_competencia "
    	                   
)	
@Events
( 
    events = 
    { 
            @Event
            ( 
                eventClass = GuiaPagtoFuncionarioEvent.class, 
                eventType  = EventType.BEFORE_DELETE
            )
    } 
) 
public class GuiaPagtoFuncionarioIndividual extends GuiaPagtoFuncionario
{
	// These five fields have no @Field or @Lookup, unlike the mapped beans. The default query
	// keeps employees with no vínculo, professor or setor through its left joins. The department
	// comes from the vínculo matching codigo_folha and falls back to the employee's own department
	// through coalesce. The where clause repeats the competência join condition, so it does not
	// narrow the result.
	private Integer _idTransacao;
	private String  _status;
	private String  _situacao;
	private Date 	 _dataVencimento;
	private Double _valorTransacao;

	public Integer get_idTransacao() {
		return _idTransacao;
	}
	public void set_idTransacao(Integer transacao) {
		_idTransacao = transacao;
	}
	public String get_status() {
		return _status;
	}
	public void set_status(String status) {
		_status = status;
	}
	public String get_situacao() {
		return _situacao;
	}
	public void set_situacao(String situacao) {
		_situacao = situacao;
	}
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	public void set_dataVencimento(Date vencimento) {
		_dataVencimento = vencimento;
	}
	public Double get_valorTransacao() {
		return _valorTransacao;
	}
	public void set_valorTransacao(Double transacao) {
		_valorTransacao = transacao;
	}



	
}
