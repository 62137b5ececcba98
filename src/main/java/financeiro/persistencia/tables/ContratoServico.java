/*
 * Maps one row of tb_contrato_servico, a service attached to a contract with a start day, month
 * and year, a number of parcels and an amount, keyed by gen_tb_contrato_servico. Its default query
 * inner-joins the contract, the service and the service's plan of account and left-joins the
 * payment plan service, and @Lookup getters copy descriptions, the account id and operation, and
 * two payment plan service values from those joins. Through IPlanoServico the row exposes its
 * value, description, reference id and type, and builds a fixed-day FormaPagamento from its start
 * fields on each call. Several interface members return null or ignore their argument because this
 * table has no such data.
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

/**
 * The service and plan of account joins are inner, so a row with a missing service or account is
 * not returned; the payment plan service join is left, so rows without id_plano_pagamento_servico
 * still load with the pps lookups null.
 */
@Table(value = "tb_contrato_servico", generator = "gen_tb_contrato_servico", excludeFields = "")
@QueryDefault(alias = "cs", from = "tb_contrato_servico cs"
		+ "  inner join tb_contrato con on con.id_contrato = cs.id_contrato "
		+ " inner join tb_servico s on s.id_servico = cs.id_servico "
		+ " inner join tb_plano_conta pc on pc.id_plano_conta = s.id_plano_conta"
		+ " left join tb_plano_pagamento_servico pps on pps.id_plano_pagamento_servico = cs.id_plano_pagamento_servico ",
		where = " cs.id_contrato = con.id_contrato ")
public class ContratoServico extends Base implements Serializable, IPlanoServico {
	private Integer idContratoServico;
	private Integer idContrato;
	private Integer idServico;
	private Integer idPlanoPagamentoServico;

	/**
	 * These three start fields and numeroParcelas feed getFormaPagamento; setValoresIniciais
	 * resets them.
	 */
	private Integer diaInicio;
	private Integer mesInicio;
	private Integer anoInicio;
	private Integer numeroParcelas;
	private Double valor;
	private Integer servicoAdicional;
	private String grupo;

	private String _servico;

	private Integer _idPlanoConta;
	private String _planoConta;
	private String _operacao;
	private Integer _separar;
	private Integer _calculadoContrato;
	private Integer _contrato;

	/**
	 * Neither list is mapped to a column; both are held in memory and shared by reference through
	 * their getters.
	 */
	private ArrayList<ICentroCusto> centrosCusto = new ArrayList<>();
	private ArrayList<Transacao> transacoes = new ArrayList<>();

	@Override
	@Field(value = "id_contrato_servico", isPrimaryKey = true)
	public Integer getIdContratoServico() {
		return idContratoServico;
	}

	@Override
	public void setIdContratoServico(Integer idContratoServico) {
		this.idContratoServico = idContratoServico;
	}

	@Field(value = "id_contrato")
	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Field(value = "id_servico")
	public Integer getIdServico() {
		return idServico;
	}

	public void setIdServico(Integer idServico) {
		this.idServico = idServico;
	}

	@Field(value = "dia_inicio")
	public Integer getDiaInicio() {
		return diaInicio;
	}

	@Override
	public void setDiaInicio(Integer diaInicio) {
		this.diaInicio = diaInicio;
	}

	@Field(value = "mes_inicio")
	public Integer getMesInicio() {
		return mesInicio;
	}

	@Override
	public void setMesInicio(Integer mesInicio) {
		this.mesInicio = mesInicio;
	}

	@Field(value = "ano_inicio")
	public Integer getAnoInicio() {
		return anoInicio;
	}

	@Override
	public void setAnoInicio(Integer anoInicio) {
		this.anoInicio = anoInicio;
	}

	@Field(value = "numero_parcelas")
	public Integer getNumeroParcelas() {
		return numeroParcelas;
	}

	@Override
	public void setNumeroParcelas(Integer numeroParcelas) {
		this.numeroParcelas = numeroParcelas;
	}

	@Field(value = "valor")
	public Double getValor() {
		return valor;
	}

	@Override
	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Lookup(columnAlias = "s", column = "descricao", alias = "_servico")
	public String get_servico() {
		return _servico;
	}

	public void set_servico(String _servico) {
		this._servico = _servico;
	}

	@Lookup(columnAlias = "pc", column = "id_plano_conta", alias = "_idPlanoConta")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}

	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}

	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}

	@Lookup(columnAlias = "pc", column = "operacao", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}

	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	@Override
	public ArrayList<ICentroCusto> getCentrosCusto() {
		return centrosCusto;
	}

	public void setCentrosCusto(ArrayList<ICentroCusto> centrosCusto) {
		this.centrosCusto = centrosCusto;
	}

	@Override
	public ArrayList<Transacao> getTransacoes() {
		return transacoes;
	}

	@Override
	public void setTransacoes(ArrayList<Transacao> transacoes) {
		this.transacoes = transacoes;
	}

	@Field(value = "id_plano_pagamento_servico")
	public Integer getIdPlanoPagamentoServico() {
		return idPlanoPagamentoServico;
	}

	public void setIdPlanoPagamentoServico(Integer idPlanoPagamentoServico) {
		this.idPlanoPagamentoServico = idPlanoPagamentoServico;
	}

	/**
	 * Returns the same field as getValor.
	 */
	@Override
	public Double valor() {
		return valor;
	}

	@Override
	public String descricao() {
		return _servico;
	}

	/**
	 * The reference id is the service id and the type is always the constant SERVICO.
	 */
	@Override
	public Integer idReferencia() {
		return idServico;
	}

	@Override
	public String tipoReferencia() {
		return "SERVICO";
	}

	/**
	 * Payer, agreement, billing type and the two apply flags are not stored on this table, so each
	 * of these returns null.
	 */
	@Override
	public Integer getIdPagador() {
		return null;
	}

	@Override
	public String getTipoPagador() {
		return null;
	}

	@Override
	public Integer getIdConvenio() {
		return null;
	}

	@Override
	public Integer idPlanoConta() {
		return _idPlanoConta;
	}

	@Override
	public String operacao() {
		return _operacao;
	}

	@Override
	public String getTipoCobranca() {
		return null;
	}

	@Override
	public Integer aplicaConvenio() {
		return null;
	}

	@Override
	public Integer aplicaResponsaveis() {
		return null;
	}

	/**
	 * Ignores its argument; getFormaPagamento always rebuilds the result from the start fields.
	 */
	@Override
	public void setFormaPagamento(FormaPagamento formaPagamento) {
		
	}

	/**
	 * Builds a new object on each call, so changes to the returned object are not kept. For
	 * example diaInicio 10, mesInicio 3 and numeroParcelas 12 give a fixed-day schedule due on day
	 * 10, starting in month 3, with 12 parcels.
	 */
	@Override
	public FormaPagamento getFormaPagamento() {
		FormaPagamento fp = new FormaPagamento();
		fp.setDiaVencimento(diaInicio);

		fp.setMesInicio(mesInicio);
		fp.setAnoInicio(anoInicio);
		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		fp.setNumeroParcelas(numeroParcelas);

		return fp;
	}

	@Override
	public Integer getIdProjeto() {
		return null;
	}

	@Override
	public void setIdProjeto(Integer idProjeto) {
		
	}

	/**
	 * Overwrites any current values: day 1, month 1, the current year from the default Calendar,
	 * one parcel and a value of 0.0. The contract, service and key fields are left as they are.
	 */
	public void setValoresIniciais() {
		this.diaInicio = 1;
		this.mesInicio = 1;
		this.anoInicio = Calendar.getInstance().get(Calendar.YEAR);
		this.numeroParcelas = 1;
		this.valor = 0.0;
	}

	@Override
	public Integer getSeparar() {
		return _separar;
	}

	@Override
	public void setSeparar(Integer separar) {
		this._separar = separar;
	}

	/**
	 * Both values come from the left-joined pps alias, so they are null when the service row has
	 * no payment plan service.
	 */
	@Lookup(columnAlias = "pps", column = "calculado_contrato", alias = "_calculadoContrato")
	public Integer get_calculadoContrato() {
		return _calculadoContrato;
	}

	public void set_calculadoContrato(Integer _calculadoContrato) {
		this._calculadoContrato = _calculadoContrato;
	}

	@Lookup(columnAlias = "pps", column = "contrato", alias = "_contrato")
	public Integer get_contrato() {
		return _contrato;
	}

	public void set_contrato(Integer _contrato) {
		this._contrato = _contrato;
	}

	@Field(value = "servico_adicional")
	public Integer getServicoAdicional() {
		return servicoAdicional;
	}

	public void setServicoAdicional(Integer servicoAdicional) {
		this.servicoAdicional = servicoAdicional;
	}

	/**
	 * Ignores its argument; the due date type is fixed to DIA_FIXO in getFormaPagamento.
	 */
	@Override
	public void set_tipoVencimento(String _tipoVencimento) {
		
	}

	@Override
	@Field
	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

}
