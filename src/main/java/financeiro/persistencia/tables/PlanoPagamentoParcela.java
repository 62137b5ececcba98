/*
 * Maps one parcel (installment) of a payment plan and implements IPlanoParcela, so generic plan
 * code can handle it. Three Integer flag columns each have a Boolean mirror, and each setter
 * updates its partner, so the two stay in step whichever one a form or the persistence layer
 * writes. Several properties, such as primeiraParcela, dataVencimentoOriginal and itens, have no
 * @Field and live only in memory while parcels are being calculated. Inserting or deleting a row
 * fires PlanoPagamentoParcelaEvent after the write.
 */
package financeiro.persistencia.tables;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * The default query aliases the plan as pp. Other code relies on this: PlanoPagamentoEvent builds
 * a where clause on pp.id_plano_pagamento against this query.
 */
@Table(value = "tb_plano_pagamento_parcela", generator = "gen_tb_plano_pagamento_parcela", excludeFields = "")
@QueryDefault(alias = "ppp", from = "tb_plano_pagamento_parcela ppp, tb_plano_pagamento pp ", where = " ppp.id_plano_pagamento = pp.id_plano_pagamento ")
@Events(events = {
		@Event(eventClass = PlanoPagamentoParcelaEvent.class, eventType = EventType.AFTER_INSERT),
		@Event(eventClass = PlanoPagamentoParcelaEvent.class, eventType = EventType.AFTER_DELETE)
})
public class PlanoPagamentoParcela extends Base implements IPlanoParcela {

	private static final long serialVersionUID = -8492967027617997557L;

	private Integer idPlanoPagamentoParcela;
	private Integer	idPlanoPagamento;
	private String 	parcela;
	private Date 	dataVencimento;
	private Date 	dataCompetencia;
	private Double  valor;
	
	private Integer aplicarDescontos;
	private Integer aplicarConvenios;
	private Integer gerar;
	private Integer vectoVariavelNrDias;
	
	private Integer ignorarCalculoContrato;
	private String grupo;


	// LookUp
	private Boolean _bDescontos;
	private Boolean _bConvenios;
	private Boolean _bGerar;
	
	// In-memory only, with no @Field. These two fields are never loaded from or written to the
	// table by this class's annotations.
	private boolean primeiraParcela = false;
	private Date dataVencimentoOriginal;

	
	// Starts as an empty list rather than null, so callers can add items without checking for
	// null.
	private ArrayList<IPlanoItem> itens = new ArrayList<IPlanoItem>(0);
	
   	@Field(value = "id_plano_pagamento_parcela", isPrimaryKey = true)
	public Integer getIdPlanoPagamentoParcela() {
		return idPlanoPagamentoParcela;
	}
	
	public void setIdPlanoPagamentoParcela(Integer idPlanoPagamentoParcela) {
		this.idPlanoPagamentoParcela = idPlanoPagamentoParcela;
	}
	
	@Override
   	@Field("id_plano_pagamento")
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}
	
	@Override
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
	
	@Override
   	@Field
	public String getParcela() {
		return parcela;
	}
	
	@Override
	public void setParcela(String parcela) {
		this.parcela = parcela;
	}
	
	@Override
   	@Field("data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}
	
	@Override
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}
	
	@Override
   	@Field
	public Double getValor() {
		return valor;
	}
	
	@Override
	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Override
   	@Field("aplicar_descontos")
	public Integer getAplicarDescontos() {
		return aplicarDescontos;
	}

	// The Boolean mirror becomes true only when the value is exactly 1. Null, 0, 2 or any other
	// value gives false, so a stored 2 reads back as false and later becomes 0 if set_bDescontos
	// writes it back.
	@Override
	public void setAplicarDescontos(Integer aplicarDescontos) {
		this.aplicarDescontos = aplicarDescontos;
		if ((aplicarDescontos != null) && (aplicarDescontos == 1)) {
			_bDescontos = true;
		} else { 
			_bDescontos = false;
		}
	}
	
	@Override
   	@Field("aplicar_convenios")
	public Integer getAplicarConvenios() {
		return aplicarConvenios;
	}

	@Override
	public void setAplicarConvenios(Integer aplicarConvenios) {
		this.aplicarConvenios = aplicarConvenios;
		if ((aplicarConvenios != null) && (aplicarConvenios == 1)) {
			_bConvenios = true;
		} else { 
			_bConvenios = false;
		}
	}

	public Boolean get_bDescontos() {
		return _bDescontos;
	}
	
	// Callers must pass a non-null value, because the if statement unboxes it. True writes 1 to
	// aplicarDescontos and false writes 0.
	public void set_bDescontos(Boolean _bDescontos) {
		this._bDescontos = _bDescontos;
		
		if (_bDescontos) {
			aplicarDescontos = 1;
		} else {
			aplicarDescontos = 0;
		}
	}
	
	public Boolean get_bConvenios() {
		return _bConvenios;
	}
	
	// Follows the same rule as set_bDescontos, but for aplicarConvenios: the argument must be
	// non-null, true writes 1 and false writes 0.
	public void set_bConvenios(Boolean _bConvenios) {
		this._bConvenios = _bConvenios;
		
		if (_bConvenios) {
			aplicarConvenios = 1;
		} else {
			aplicarConvenios = 0;
		}
	}

	@Field("vecto_variavel_nr_dias")
	public Integer getVectoVariavelNrDias() {
		return vectoVariavelNrDias;
	}

	public void setVectoVariavelNrDias(Integer vectoVariavelNrDias) {
		this.vectoVariavelNrDias = vectoVariavelNrDias;
	}
	
	@Override
   	@Field("gerar")
	public Integer getGerar() {
		return gerar;
	}

	// Keeps _bGerar in step with the new value. Only the value 1 sets it to true, and null or any
	// other number sets it to false.
	@Override
	public void setGerar(Integer gerar) {
		this.gerar = gerar;
		if ((gerar != null) && (gerar == 1)) {
			_bGerar = true;
		} else { 
			_bGerar = false;
		}
	}

	public Boolean get_bGerar() {
		return _bGerar;
	}

	// The argument must be non-null, because it is unboxed. True stores 1 in gerar and false
	// stores 0.
	public void set_bGerar(Boolean _bGerar) {
		this._bGerar = _bGerar;
		
		if (_bGerar) {
			gerar = 1;
		} else {
			gerar = 0;
		}
	}

	@Override
	public ArrayList<IPlanoItem> getItens() {
		return itens;
	}

	public void setItens(ArrayList<IPlanoItem> itens) {
		this.itens = itens;
	}

	// This is the IPlanoParcela view of the same primary key, so getIdPlanoParcela and
	// getIdPlanoPagamentoParcela always agree.
	@Override
	public Integer getIdPlanoParcela() {
		return idPlanoPagamentoParcela;
	}

	@Override
	public void setIdPlanoParcela(Integer idPlanoParcela) {
		this.idPlanoPagamentoParcela = idPlanoParcela;
		
	}

	@Override
	@Field
	public String getGrupo() {
		return grupo;
	}

	@Override
	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	@Field("ignorar_calculo_contrato")
   	public Integer getIgnorarCalculoContrato() {
		return ignorarCalculoContrato;
	}

	public void setIgnorarCalculoContrato(Integer ignorarCalculoContrato) {
		this.ignorarCalculoContrato = ignorarCalculoContrato;
	}
	
	@Override
	public boolean isPrimeiraParcela() {
		return primeiraParcela;
	}
	
	@Override
	public void setPrimeiraParcela(boolean primeiraParcela) {
		this.primeiraParcela = primeiraParcela;
		
	}

	@Override
	public Date getDataVencimentoOriginal() {
		return dataVencimentoOriginal;
	}
	
	@Override
	public void setDataVencimentoOriginal(Date dataVencimentoOriginal) {
		this.dataVencimentoOriginal = dataVencimentoOriginal;
		
	}
	@Override
	@Field("data_competencia")
	public Date getDataCompetencia() {
		return dataCompetencia;
	}

	@Override
	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
		
	}

	// Null fields print as empty strings, so a parcel with only parcela "1" set gives "Parcela: 1
	// | Vencimento:  | Vencimento original  | valor: ".
	@Override
	public String toString() {
		return "Parcela: " + (parcela != null ? parcela: "") + 
				" | Vencimento: " + (dataVencimento!=null ? dataVencimento : "") +
				" | Vencimento original " + (dataVencimentoOriginal!=null ? dataVencimentoOriginal : "") +
				" | valor: " + (valor!=null ? valor : "");
	}
   	
	// The correlated subquery joins this parcel's items (matched through the ppp alias) to
	// tb_servico. It concatenates the distinct service descriptions using group_concat's default
	// comma separator. When a parcel has no items, group_concat returns NULL.
	@Override
	@Lookup(alias="_servicoDescricao", column = "( " +
			"\t\tselect " +
			"\t\t\tgroup_concat(distinct ts.descricao) " +
			"\t\tfrom " +
			"\t\t\ttb_plano_pagamento_parcela_item pppi " +
			"\t\t\tjoin tb_servico ts on ts.id_servico = pppi.id_servico " +
			"\t\twhere " +
			"\t\t\tpppi.id_plano_pagamento_parcela = ppp.id_plano_pagamento_parcela " +
			"\t)")
	public String get_servicoDescricao() {
		return _servicoDescricao;
	}

	@Override
	public void set_servicoDescricao(String _servicoDescricao) {
		this._servicoDescricao = _servicoDescricao;
	}
   	
   	private String _servicoDescricao;
}
