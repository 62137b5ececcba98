/*
 * Maps one row of tb_contrato_parcela, with its key drawn from gen_tb_contrato_parcela, plus
 * values read through the joins of its default query: the contract's id_plano_pagamento and the
 * linked payment plan parcel's gerar column. Getters marked @Field are table columns, getters
 * marked @Lookup come from joined aliases or a subquery, and the rest (items, items to delete,
 * service ids, original due date, net and original values, discount messages) exist only in
 * memory. The integer flags aplicar_descontos, aplicar_convenios and gerar each have a Boolean
 * twin, and each setter of a pair rewrites the other so the two stay in step. Through
 * IPlanoParcela the parcel id is the same field as the primary key, and no payment plan id is
 * stored.
 */
package financeiro.persistencia.tables;

import financeiro.persistencia.tables.contrato.ContratoParcelaEvent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * The contract join is inner, so a parcel whose id_contrato has no tb_contrato row is left out of
 * default queries. The payment plan parcel join is left, so a parcel with no
 * id_plano_pagamento_parcela still loads, with _gerar null. The where clause repeats the inner
 * join condition. ContratoParcelaEvent is registered to run before both inserts and updates.
 */
@Table(value = "tb_contrato_parcela",
generator = "gen_tb_contrato_parcela", excludeFields = "")
@QueryDefault(alias = "cp",
from = "tb_contrato_parcela cp" + " inner join tb_contrato con on con.id_contrato = cp.id_contrato"
		+ " left join tb_plano_pagamento_parcela ppp on ppp.id_plano_pagamento_parcela = cp.id_plano_pagamento_parcela ",
where = " cp.id_contrato = con.id_contrato ")
@Events(events = { 
		@Event(eventClass = ContratoParcelaEvent.class, eventType = EventType.BEFORE_INSERT),
		@Event(eventClass = ContratoParcelaEvent.class, eventType = EventType.BEFORE_UPDATE),
})
public class ContratoParcela extends Base implements IPlanoParcela {
	private Integer idContratoParcela;
	private Integer idContrato;
	private Integer idPlanoPagamentoParcela;
	private String parcela;
	private Date dataVencimento;
	private Date dataCompetencia;
	private Double valor;
	private Double valorConvenios;
	private Double valorDescontos;
	// Stored as integers where 1 means on; each is mirrored by a Boolean field that its setter
	// keeps in step.
	private Integer aplicarDescontos;
	private Integer aplicarConvenios;
	private Integer isParcelaAdicional;
	private String grupo;
	private Integer ignorarCalculoContrato;

	@Deprecated
	private Integer gerar;
	
	// Derived state: set by setAplicarDescontos and setAplicarConvenios, and writing these through
	// their own setters rewrites the integer columns.
	private Boolean _bDescontos;
	private Boolean _bConvenios;
	
	@Deprecated
	private Boolean _bGerar;
	
	// Holds the gerar column of the joined payment plan parcel (alias ppp), which is a separate
	// value from this parcel's own gerar column.
	private Integer _gerar;
	private Integer _idPlanoPagamento;
	// Not a mapped column; items are held in memory and returned as the same list reference
	// through getItens.
	private ArrayList<IPlanoItem> itens = new ArrayList<>();
	// Has no setter, so this list object lives as long as the parcel and callers add to it through
	// the getter.
	private ArrayList<IPlanoItem> itensParaDeletar = new ArrayList<>();

	private Transacao transacao;

	private ArrayList<String> idsServicos = new ArrayList<>();
	private boolean primeiraParcela = false;
	
	private Date dataVencimentoOriginal;

	// Neither this nor _valorOriginal has a @Field or @Lookup, so both stay null until a caller
	// sets them.
	private Double _valorLiquido;

	private Double _valorOriginal;

	private List<String> mensagemDesconto = new ArrayList<>();

	private String _servicoDescricao;

	@Override
	public ArrayList<IPlanoItem> getItens() {
		return itens;
	}

	public void setItens(ArrayList<IPlanoItem> itens) {
		this.itens = itens;
	}

	@Field(value = "id_contrato_parcela", isPrimaryKey = true)
	public Integer getIdContratoParcela() {
		return idContratoParcela;
	}

	public void setIdContratoParcela(Integer idContratoParcela) {
		this.idContratoParcela = idContratoParcela;
	}

	@Field(value = "id_contrato")
	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Field(value = "id_plano_pagamento_parcela")
	public Integer getIdPlanoPagamentoParcela() {
		return idPlanoPagamentoParcela;
	}

	public void setIdPlanoPagamentoParcela(Integer idPlanoPagamentoParcela) {
		this.idPlanoPagamentoParcela = idPlanoPagamentoParcela;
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
	@Field(value = "data_vencimento")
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

	// Only exactly 1 turns _bDescontos on; null, 0 or any other number such as 2 turns it off,
	// while the stored integer keeps the value given (2 stays 2).
	@Override
	public void setAplicarDescontos(Integer aplicarDescontos) {
		this.aplicarDescontos = aplicarDescontos;
		
		if(aplicarDescontos != null && aplicarDescontos == 1)
			this._bDescontos = true;
		else
			this._bDescontos = false;
	}

	@Override
	@Field("aplicar_convenios")
	public Integer getAplicarConvenios() {
		return aplicarConvenios;
	}

	@Override
	public void setAplicarConvenios(Integer aplicarConvenios) {
		this.aplicarConvenios = aplicarConvenios;
		
		if(aplicarConvenios != null && aplicarConvenios == 1)
			this._bConvenios = true;
		else
			this._bConvenios = false;
	}

	public Boolean get_bDescontos() {
		return _bDescontos;
	}

	// Writes 1 for true and 0 for false, so after this call aplicarDescontos only ever holds 0 or
	// 1.
	public void set_bDescontos(Boolean _bDescontos) {
		this._bDescontos = _bDescontos;

		if(_bDescontos)
			this.aplicarDescontos = 1;
		else
			this.aplicarDescontos = 0;
	}

	public Boolean get_bConvenios() {
		return _bConvenios;
	}

	// Same pairing as set_bDescontos: true writes 1 and false writes 0 into aplicarConvenios.
	public void set_bConvenios(Boolean _bConvenios) {
		this._bConvenios = _bConvenios;
		
		if(_bConvenios)
			this.aplicarConvenios = 1;
		else
			this.aplicarConvenios = 0;
	}

	// implementacao IPlanoParcela

	@Override
	public Integer getIdPlanoParcela() {
		// The interface's parcel id and this row's primary key are one field, so setIdPlanoParcela
		// overwrites the key.
		return idContratoParcela;
	}

	@Override
	public void setIdPlanoParcela(Integer idPlanoParcela) {
		this.idContratoParcela = idPlanoParcela;
	}

	// Always returns null and the setter below ignores its argument; the contract's plan id is
	// available from get_idPlanoPagamento instead.
	@Override
	public Integer getIdPlanoPagamento() {
		return null;
	}

	@Override
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {

	}
	
	public Transacao getTransacao() {
		return transacao;
	}

	public void setTransacao(Transacao transacao) {
		this.transacao = transacao;
	}

	@Override
	@Field("gerar")
	public Integer getGerar() {
		return gerar;
	}

	// Like setAplicarDescontos, only exactly 1 sets _bGerar to true.
	@Override
	public void setGerar(Integer gerar) {
		this.gerar = gerar;
		
		if(gerar != null && gerar == 1)
			this._bGerar = true;
		else
			this._bGerar = false;
	}
	
	public Boolean get_bGerar() {
		return _bGerar;
	}

	public void set_bGerar(Boolean _bGerar) {
		this._bGerar = _bGerar;

		if(_bGerar)
			this.gerar = 1;
		else
			this.gerar = 0;
	}

	// Read from the left-joined ppp alias, so it is null when the parcel has no linked payment
	// plan parcel.
	@Lookup(columnAlias = "ppp", column = "gerar", alias = "_gerar")
	public Integer get_gerar() {
		return _gerar;
	}

	public void set_gerar(Integer _gerar) {
		this._gerar = _gerar;
	}

	@Lookup(columnAlias = "con", column = "id_plano_pagamento", alias = "_idPlanoPagamento")
	public Integer get_idPlanoPagamento() {
		return _idPlanoPagamento;
	}

	public void set_idPlanoPagamento(Integer _idPlanoPagamento) {
		this._idPlanoPagamento = _idPlanoPagamento;
	}

	@Field(value = "is_parcela_adicional")
	public Integer getIsParcelaAdicional() {
		return isParcelaAdicional;
	}

	public void setIsParcelaAdicional(Integer isParcelaAdicional) {
		this.isParcelaAdicional = isParcelaAdicional;
	}

	public ArrayList<String> getIdsServicos() {
		return idsServicos;
	}

	public void setIdsServicos(ArrayList<String> idsServicos) {
		this.idsServicos = idsServicos;
	}
	
	// Prints a blank in place of a missing due date; a null valor or parcela prints as the text
	// null.
	@Override
	public String toString() {
		return "vcto: " + ((dataVencimento != null) ? dataVencimento : " ")
				+ " | valor: " + this.getValor() + " | parc: " + parcela;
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
	
	@Field(value = "ignorar_calculo_contrato")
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

	public ArrayList<IPlanoItem> getItensParaDeletar() {
		return itensParaDeletar;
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

	@Field("valor_convenios")
	public Double getValorConvenios() {
		return valorConvenios;
	}

	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}

	@Field("valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public void set_valorLiquido(Double _valorLiquido) {
		this._valorLiquido = _valorLiquido;
	}
	
	public Double get_valorLiquido() {
		return _valorLiquido;
	}

	public List<String> getMensagemDesconto() {
		return mensagemDesconto;
	}

	public void setMensagemDesconto(List<String> mensagemDesconto) {
		this.mensagemDesconto = mensagemDesconto;
	}

	public Double get_valorOriginal() {
		return _valorOriginal;
	}

	public void set_valorOriginal(Double _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}
	
	// A correlated subquery on the outer cp alias that joins this parcel's items to their services
	// and concatenates the distinct service descriptions with group_concat; with no items it
	// yields null.
	@Override
	@Lookup(alias = "_servicoDescricao", column = ""
				+ "("
				+ "\t\tselect"
				+ "\t\t\tgroup_concat(distinct s.descricao)"
				+ "\t\tfrom"
				+ "\t\t\ttb_contrato_parcela_item cpi"
				+ "\t\t\t\tjoin tb_servico s on s.id_servico = cpi.id_servico"
				+ "\t\twhere"
				+ "\t\t\tcpi.id_contrato_parcela = cp.id_contrato_parcela"
				+ "\t)"
			)
	public String get_servicoDescricao() {
		return _servicoDescricao;
	}
	
	@Override
	public void set_servicoDescricao(String _servicoDescricao) {
		this._servicoDescricao = _servicoDescricao;
	}

}
