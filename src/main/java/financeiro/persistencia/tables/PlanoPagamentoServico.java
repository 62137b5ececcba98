/*
 * Maps a service attached to a payment plan, with its start day, month and year, installment
 * count, value and several integer flags. The default query joins the plan, the service and its
 * account plan, filling the service description and the account plan's id, description and
 * operation. The IPlanoServico methods expose these values under other names. They also build a
 * FormaPagamento on demand from the start fields and return null for payer, agreement and project
 * data. The cost-center and transaction lists are plain in-memory fields held alongside the mapped
 * columns.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_plano_pagamento_servico", generator="gen_tb_plano_pagamento_servico", excludeFields="")
@QueryDefault(alias="pps", 
		from="tb_plano_pagamento_servico pps, " +
			 "tb_plano_pagamento pp, " +
			 "tb_servico s, " +
			 "tb_plano_conta pc ", 
		where = " pps.id_plano_pagamento = pp.id_plano_pagamento and "+
				"pps.id_servico = s.id_servico and "+
				"s.id_plano_conta = pc.id_plano_conta ")

public class PlanoPagamentoServico 
extends  Base
implements   Serializable, 	
			 IPlanoServico{
	
	private static final long serialVersionUID = -8492967027617997557L;
	
	private Integer idPlanoPagamentoServico;
	private Integer idPlanoPagamento;
	private Integer idServico;
	private Integer diaInicio;
	private Integer mesInicio;
	private Integer anoInicio;
	private Integer numeroParcelas;
	private Integer servicoAdicional;
	private Double valor;
	private Integer taxa;
	private Integer contrato;
	private Integer separar;
	private Integer calculadoContrato;
	public static String G1 = "G1";
	public static String G2 = "G2";
	public static String G3 = "G3";
	public static String G4 = "G4";
	public static String G5 = "G5";
	private String grupo;
	
	//Campos auxiliares
	private String _servico;
	private Integer _idPlanoConta;
	private String _planoConta;
	private String _operacao;
	/**
	 * _tipoVencimento has no annotation, so it is set from outside and leaves only through
	 * getFormaPagamento.
	 */
	private String _tipoVencimento;
	
	private ArrayList<ICentroCusto> centrosCusto = new  ArrayList<ICentroCusto>(); 
	private ArrayList<Transacao>    transacoes   = new  ArrayList<Transacao>(); 
	
	
	
	@Field(value="id_plano_pagamento_servico", isPrimaryKey=true)
	public Integer getIdPlanoPagamentoServico() {
		return idPlanoPagamentoServico;
	}
	public void setIdPlanoPagamentoServico(Integer idPlanoPagamentoServico) {
		this.idPlanoPagamentoServico = idPlanoPagamentoServico;
	}
	@Field(value="id_plano_pagamento")
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
	@Field(value="id_servico")
	public Integer getIdServico() {
		return idServico;
	}
	public void setIdServico(Integer idServico) {
		this.idServico = idServico;
	}
	@Field(value="dia_inicio")
	public Integer getDiaInicio() {
		return diaInicio;
	}
	public void setDiaInicio(Integer diaInicio) {
		this.diaInicio = diaInicio;
	}
	@Field(value="mes_inicio")
	public Integer getMesInicio() {
		return mesInicio;
	}
	public void setMesInicio(Integer mesInicio) {
		this.mesInicio = mesInicio;
	}
	@Field(value="ano_inicio")
	public Integer getAnoInicio() {
		return anoInicio;
	}
	public void setAnoInicio(Integer anoInicio) {
		this.anoInicio = anoInicio;
	}
	@Field(value="numero_parcelas")
	public Integer getNumeroParcelas() {
		return numeroParcelas;
	}
	public void setNumeroParcelas(Integer numeroParcelas) {
		this.numeroParcelas = numeroParcelas;
	}
	@Field(value="valor")
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	@Lookup(alias="_servico", column="descricao", columnAlias="s")
	public String get_servico() {
		return _servico;
	}
	public void set_servico(String servico) {
		this._servico = servico;
	}
	@Lookup(alias="_idPlanoConta", column="id_plano_conta", columnAlias="pc")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}
	public void set_idPlanoConta(Integer planoConta) {
		this._idPlanoConta = planoConta;
	}
	@Lookup(alias="_planoConta", column="descricao", columnAlias="pc")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String planoConta) {
		this._planoConta = planoConta;
	}	
	@Lookup(alias="_operacao", column="operacao", columnAlias="pc")
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String operacao) {
		this._operacao = operacao;
	}
	
	/**
	 * Gives a new plan service its defaults: due on day 1, starting in month 1 of the current
	 * year, with one installment and zero value. For example, when run during 2030 it sets 1, 1,
	 * 2030, 1 and 0.0.
	 */
	public void setValoresIniciais(){
		this.diaInicio = 1;
		this.mesInicio = 1;
		this.anoInicio = Calendar.getInstance().get(Calendar.YEAR);
		this.numeroParcelas = 1;
		this.valor = 0.0d;
	}

	/**
	 * Through the IPlanoServico view, the value and service description are exposed directly, and
	 * the service id becomes the reference, tagged with the fixed type SERVICO.
	 */
	public Double valor() {
		return this.valor;
	}

	public String descricao() {
		return this._servico;
	}

	public Integer idReferencia() {
		return this.idServico;
	}

	public String tipoReferencia() {		
		return "SERVICO";
	}

	/**
	 * Payer, agreement, charge type and the two apply flags are not tracked per plan service, so
	 * these methods return null.
	 */
	public Integer getIdPagador() {		
		return null;
	}
	public String getTipoPagador() {		
		return null;
	}
	public Integer getIdConvenio() {
		return null;
	}
	/**
	 * Account plan id and operation come from the pc lookups, so they stay null until those
	 * lookups have been filled.
	 */
	public Integer idPlanoConta() {		
		return this._idPlanoConta;
	}

	public String operacao() {		
		return this._operacao;
	}
	public String getTipoCobranca() {
		return null;
	}
	public Integer aplicaConvenio() {
		return null;
	}
	public Integer aplicaResponsaveis() {		
		return null;
	}
	public ArrayList<ICentroCusto> getCentrosCusto() {		
		return this.centrosCusto;
	}	
	/**
	 * The argument is ignored because the payment form is rebuilt from the start fields on each
	 * call. To change it, set diaInicio, mesInicio, anoInicio, numeroParcelas or _tipoVencimento
	 * instead.
	 */
	public void setFormaPagamento(FormaPagamento formaPagamento){
		//nao faz nada
	}
	
	/**
	 * Builds a new FormaPagamento on every call. The start day becomes the due day, and the start
	 * month, start year, due type and installment count are copied across. Edits to the returned
	 * object do not change this service.
	 */
	public FormaPagamento getFormaPagamento(){		
		FormaPagamento fp = new FormaPagamento();
		fp.setDiaVencimento(this.diaInicio);
		fp.setMesInicio(this.mesInicio);
		fp.setAnoInicio(this.anoInicio);
		fp.setTipoVencimento(this.get_tipoVencimento());
		fp.setNumeroParcelas(this.numeroParcelas);
		return fp;
	}
	public ArrayList<Transacao> getTransacoes() {		
		return this.transacoes;
	}
	public void setTransacoes(ArrayList<Transacao> transacoes) {
		this.transacoes = transacoes;
	}
	/**
	 * No project is kept: the getter returns null and the setter discards its argument.
	 */
	public Integer getIdProjeto() {
		return null;
	}
	public void setIdProjeto(Integer idProjeto) {	
	}
	public void setCentrosCusto(ArrayList<ICentroCusto> centrosCusto) {
		this.centrosCusto = centrosCusto;
	}
	@Field(value="taxa")
	public Integer getTaxa() {
		return taxa;
	}
	public void setTaxa(Integer taxa) {
		this.taxa = taxa;
	}
	@Field(value="contrato")
	public Integer getContrato() {
		return contrato;
	}
	public void setContrato(Integer contrato) {
		this.contrato = contrato;
	}
	@Field(value="separar")
	public Integer getSeparar() {
		return separar;
	}
	public void setSeparar(Integer separar) {
		this.separar = separar;
	}
	@Field(value="calculado_contrato")
	public Integer getCalculadoContrato() {
		return calculadoContrato;
	}
	public void setCalculadoContrato(Integer calculadoContrato) {
		this.calculadoContrato = calculadoContrato;
	}
	@Field(value="servico_adicional")
	
	public Integer getServicoAdicional() {
		return servicoAdicional;
	}
	public void setServicoAdicional(Integer servicoAdicional) {
		this.servicoAdicional = servicoAdicional;
	}
	public String get_tipoVencimento() {
		return _tipoVencimento;
	}
	public void set_tipoVencimento(String vencimento) {
		this._tipoVencimento = vencimento;
	}
	@Field
	public String getGrupo() {
		return grupo;
	}
	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}
	/**
	 * The contract-service id is an alias for the primary key, and setting it goes through
	 * setIdPlanoPagamentoServico.
	 */
	public Integer getIdContratoServico() {
		return idPlanoPagamentoServico;
	}
	public void setIdContratoServico(Integer idContratoServico) {
		setIdPlanoPagamentoServico(idContratoServico);
	}
	
}
