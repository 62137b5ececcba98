/*
 * Maps a row of tb_movimentacao_centro_custo: an amount of a transaction item carrying a cost
 * centre id, with its account, bank account, receipt type, project and convenio ids, four amounts
 * and four dates. The default query joins the row to its transaction item (ti) and, through that
 * item, to a plan account (pc). The lookups copy the item's id_convenio and aplica_convenio and
 * the account's operacao and tipo_conta. The joins sit in the where clause as inner conditions, so
 * a row without a matching item, or an item without a matching account, is left out of the default
 * query.
 */
package financeiro.persistencia.tables.dre;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * pc is reached through ti.id_plano_conta, not through this row's own id_plano_conta column, so
 * _operacao and _tipoConta describe the item's account. If the two ids differ, the lookups do not
 * describe the account returned by getIdPlanoConta.
 */
@Table(value = "tb_movimentacao_centro_custo", generator = "gen_tb_movimentacao_centro_custo", excludeFields = "id_org")
@QueryDefault(
		alias = "mcc",
		from = " tb_movimentacao_centro_custo mcc"
			+ ",tb_transacao_item ti"
			+ ", tb_plano_conta pc ",
		where = " mcc.id_transacao_item = ti.id_transacao_item"
				+ " and ti.id_plano_conta = pc.id_plano_conta ")
public class MovimentacaoCentroCusto extends Base {
	/**
	 * The key is a Long, while every other id on the row is an Integer.
	 */
	private Long idMovimentacaoCentroCusto;
	private Integer idTransacao;
	private Integer idTransacaoItem;
	private Integer idTransacaoRecebimento;
	private Integer idPerfil;
	private Integer idPlanoConta;
	private Integer idCentroCusto;
	private Integer idAgenciaConta;
	private Integer idTipoRecebimento;
	private Integer idProjeto;
	
	private Integer _idConvenio;
	/**
	 * Each amount is a nullable Double, so callers must treat null apart from zero when summing
	 * valor, valorConvenio, valorEncargos and valorDescontos.
	 */
	private Double valor;
	
	private Double valorConvenio;
	private Double valorEncargos;
	private Double valorDescontos;
	
	private String item;
	
	/**
	 * java.sql.Date is written out in full here, but it is the same type as the imported Date used
	 * by the other three dates.
	 */
	private java.sql.Date dataVencimento;
	private Date dataCompetencia;
	private Date dataPagamento;
	private Date dataLiquidacao;
	
	private String situacao;
	
	private Integer idConvenio;
	
	/**
	 * _aplicaConvenio also comes from the transaction item, so it reflects the item's setting
	 * rather than anything stored on this row.
	 */
	private Integer _aplicaConvenio;
	private String _operacao;
	/**
	 * isEncargoDesconto and isItemDedutor are boxed Integer columns, not booleans, so null is
	 * possible and is distinct from any number.
	 */
	private Integer isEncargoDesconto;
	private Integer isItemDedutor;
	
	private String _tipoConta;
	
	@Field(value = "id_movimentacao_centro_custo", isPrimaryKey = true,isAutoIncrement=true)
	public Long getIdMovimentacaoCentroCusto() {
		return idMovimentacaoCentroCusto;
	}
	public void setIdMovimentacaoCentroCusto(Long idMovimentacaoCentroCusto) {
		this.idMovimentacaoCentroCusto = idMovimentacaoCentroCusto;
	}
	
	@Field(value="id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	@Field(value="id_transacao_item")
	public Integer getIdTransacaoItem() {
		return idTransacaoItem;
	}
	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}
	
	@Field(value="id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}
	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}
	
	@Field(value="id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Field(value="valor")
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	@Field(value="item")
	public String getItem() {
		return item;
	}
	public void setItem(String item) {
		this.item = item;
	}
	
	@Field(value="data_vencimento")
	public java.sql.Date getDataVencimento() {
		return dataVencimento;
	}
	public void setDataVencimento(java.sql.Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}
	@Field(value="data_competencia")
	public Date getDataCompetencia() {
		return dataCompetencia;
	}
	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}
	
	@Field(value="data_liquidacao")
	public Date getDataLiquidacao() {
		return dataLiquidacao;
	}
	public void setDataLiquidacao(Date dataLiquidacao) {
		this.dataLiquidacao = dataLiquidacao;
	}
	
	@Field(value="situacao")
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	
	@Field(value="id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}
	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}
	
	@Field(value="data_pagamento")
	public Date getDataPagamento() {
		return dataPagamento;
	}
	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}
	
	@Lookup(columnAlias="ti",column="id_convenio",alias="_idConvenio")
	public Integer get_idConvenio() {
		return _idConvenio;
	}
	public void set_idConvenio(Integer _idConvenio) {
		this._idConvenio = _idConvenio;
	}
	
	@Lookup(columnAlias = "pc", column = "operacao", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}
	
	@Field(value = "id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}
	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	@Field(value = "id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}
	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}
	
	@Field(value = "id_projeto")
	public Integer getIdProjeto() {
		return idProjeto;
	}
	public void setIdProjeto(Integer idProjeto) {
		this.idProjeto = idProjeto;
	}
	
	
	@Field(value = "valor_convenio")
	public Double getValorConvenio() {
		return valorConvenio;
	}
	public void setValorConvenio(Double valorConvenio) {
		this.valorConvenio = valorConvenio;
	}
	
	@Field(value = "valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}
	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}
	
	@Field(value = "valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
	
	
	@Lookup(columnAlias="ti",column="aplica_convenio",alias="_aplicaConvenio")
	public Integer get_aplicaConvenio() {
		return _aplicaConvenio;
	}
	public void set_aplicaConvenio(Integer _aplicaConvenio) {
		this._aplicaConvenio = _aplicaConvenio;
	}
	
	@Field(value = "id_convenio")
	public Integer getIdConvenio() {
		return idConvenio;
	}
	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}
	
	@Field(value = "id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	
	@Field(value = "is_encargo_desconto")
	public Integer getIsEncargoDesconto() {
		return isEncargoDesconto;
	}
	public void setIsEncargoDesconto(Integer isEncargoDesconto) {
		this.isEncargoDesconto = isEncargoDesconto;
	}
	
	@Field(value = "is_item_dedutor")
	public Integer getIsItemDedutor() {
		return isItemDedutor;
	}
	public void setIsItemDedutor(Integer isItemDedutor) {
		this.isItemDedutor = isItemDedutor;
	}
	
	@Lookup(columnAlias="pc",column="tipo_conta",alias="_tipoConta")
	public String get_tipoConta() {
		return _tipoConta;
	}
	public void set_tipoConta(String _tipoConta) {
		this._tipoConta = _tipoConta;
	}

	
	
}
