/*
 * Describes a result row of the view v_inconsistencia_contabil, read through an inner join with
 * v_mes on the competence month number. Columns named by @Field come straight from the view.
 * Several @Lookup getters instead carry SQL expressions of the form round(sum(v.x), 2), so a query
 * selecting them returns totals over a group, rounded to two decimals, rather than a single row's
 * value. A further set of properties has no annotation at all and is filled only through setters.
 * movsComplementares lets one bean hold a list of further beans of this same type.
 */
package financeiro.persistencia.tables.dre;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Maps a view rather than a table, and excludeFields lists four audit columns: the user and date
 * of creation and of change. In the default query the inner join drops view rows whose
 * mes_competencia has no match in v_mes.nr. The where clause repeats the join condition, so it
 * filters nothing further.
 */
@Table(value="v_inconsistencia_contabil",generator="gen_tb_inconsistencia_contabil",excludeFields={"id_usuario_criacao","id_usuario_alteracao","data_criacao","data_alteracao"})
@QueryDefault(
	alias="v",
	from=" v_inconsistencia_contabil v inner join v_mes m on m.nr = v.mes_competencia ",
	where=" m.nr = v.mes_competencia "
)
public class PesquisaInconsistenciaContabil extends Base  
{
	private static final long serialVersionUID = 1L;
	
	// Category labels whose values equal their own names; nothing in this class compares against
	// them.
	public static String FATURAMENTO            = "FATURAMENTO";
	public static String CONVENIOS              = "CONVENIOS";
	public static String PAGAMENTOS             = "PAGAMENTOS";
	public static String BAIXAS                 = "BAIXAS";
	public static String BAIXAS_ADIANTAMENTO    = "BAIXAS_ADIANTAMENTO";
	public static String TRANSFERENCIAS         = "TRANSFERENCIAS";
	public static String OUTRAS_BAIXAS_ADIANTAMENTO    = "OUTRAS_BAIXAS_ADIANTAMENTO";
	
	
	// From here to codigoFornecedorCredito the getters carry no @Field or @Lookup, so these values
	// are set by callers rather than named as view columns.
	private String  contaDebito;
	private String  contaCredito;
	private Double  valorMovimento;
	private Date    dataMovimento;
	private String  historico;
	private String  codigoFornecedorDebito;
	private String  codigoFornecedorCredito;
	
	// Starts as an empty list, so getMovsComplementares returns a non-null list until
	// setMovsComplementares is given null; each entry is another bean of this type, which lets one
	// row hold related rows under it.
	private ArrayList<PesquisaInconsistenciaContabil> movsComplementares = new ArrayList<PesquisaInconsistenciaContabil>();
	
	// faturamento
	private Integer idTransacao;
	private String operacao;
	private String statusTransacao;
	private Date dataVencimento;
	private Date dataCompetencia;
	// Year and month of competence are kept apart from dataCompetencia; mesCompetencia is the
	// value the default query joins to v_mes.nr.
	private Integer anoCompetencia;
	private Integer mesCompetencia;                  
	private String notaFiscal;
	private Integer idPerfil;
	private String nome;
	// Filled by the round(sum(v.valor_bruto), 2) lookup, so it holds a group total, not one row's
	// gross amount.
	private Double valorBruto;
	
	
	// Pagamentos
	private Double valorPago;
	private Double valorEncargos;
	private Double valorDescontos;
	private Double saldoPago;
	// Mapped to round(sum(v.valor), 2); valorBaixa below sums the same v.valor column and differs
	// only in its alias, so both give equal totals in the same query.
	private Double valorConvenios;
	private Integer idConvenio;
	private String convenio;
	
	// conta contabil
	private String referenciaPagamento;
	// Plan account id, description, code and operation come as plain view columns, one value per
	// row.
	private Integer idPlanoConta;
	private String planoConta;
	private String codigoPlanoConta;
	private String operacaoPlanoConta;
	private String indice;
	private Integer idGrupoContabil;
	private String grupoContabil;
	private String conta;
	private String tipoConta;
	private Integer idAgenciaConta;
	
	private Date dataPagamento;
	private Integer anoPagamento;
	private Integer mesPagamento;
	
	// baixas
	private Date dataBaixa;
	// Year and month of the baixa are kept apart from dataBaixa; nothing here checks that they
	// agree.
	private Integer anoBaixa;
	private Integer mesBaixa;               
	
	// tipoBaixa and the baixa plan id and name are plain view columns, unlike the summed
	// valorBaixa.
	private String tipoBaixa;
	private Integer idPlanoContaBaixa;
	private String planoContaBaixa;
	
	private Double   valorBaixa;
	private String   referenciaBaixa;
	
	// The item and conv plan fields are read through @Lookup on alias v with camelCase aliases,
	// unlike the snake_case aliases of the sum lookups.
	private Integer idPlanoContaItem;
	private String planoContaItem;
	
	
	private Integer    idPlanoContaConv;
	private String planoContaConv;
	
	// Single Integer column; being boxed it may be null as well as any number.
	private Integer isBruto;
	
	
	
	
	@Field(value="id_transacao")
	public Integer getIdTransacao() { return idTransacao; }
	public void setIdTransacao(Integer idTransacao) { this.idTransacao = idTransacao; }
	
	@Field(value="operacao")
	public String getOperacao() { return operacao; }
	public void setOperacao(String operacao) { this.operacao = operacao; }
	
	@Field(value="status_transacao")
	public String getStatusTransacao() { return statusTransacao; }
	public void setStatusTransacao(String statusTransacao) { this.statusTransacao = statusTransacao; }
	
	@Field(value="data_vencimento")
	public Date getDataVencimento() { return dataVencimento; }
	public void setDataVencimento(Date dataVencimento) { this.dataVencimento = dataVencimento; }
	
	@Field(value="data_competencia")
	public Date getDataCompetencia() { return dataCompetencia; }
	public void setDataCompetencia(Date dataCompetencia) { this.dataCompetencia = dataCompetencia; }
	
	@Field(value="ano_competencia")
	public Integer getAnoCompetencia() { return anoCompetencia; }
	public void setAnoCompetencia(Integer anoCompetencia) { this.anoCompetencia = anoCompetencia; }
	
	@Field(value="mes_competencia")
	public Integer getMesCompetencia() { return mesCompetencia; }
	public void setMesCompetencia(Integer mesCompetencia) { this.mesCompetencia = mesCompetencia; }
	
	// An empty columnAlias with a whole expression as column makes this a computed total. For two
	// grouped rows with valor_bruto 10.005 and 20.111, the sum 30.116 comes back as 30.12.
	@Lookup(columnAlias="", column="round(sum(v.valor_bruto), 2)", alias="valor_bruto")
	public Double getValorBruto() { return valorBruto; }
	public void setValorBruto(Double valorBruto) { this.valorBruto = valorBruto; }
	
	@Field(value="id_plano_conta")
	public Integer getIdPlanoConta() { return idPlanoConta; }
	public void setIdPlanoConta(Integer idPlanoConta) { this.idPlanoConta = idPlanoConta; }
	
	@Field(value="plano_conta")
	public String getPlanoConta() { return planoConta; }
	public void setPlanoConta(String planoConta) { this.planoConta = planoConta; }
	
	@Field(value="codigo_plano_conta")
	public String getCodigoPlanoConta() { return codigoPlanoConta; }
	public void setCodigoPlanoConta(String codigoPlanoConta) { this.codigoPlanoConta = codigoPlanoConta; }
	
	@Field(value="indice")
	public String getIndice() { return indice; }
	public void setIndice(String indice) { this.indice = indice; }
	
	@Field(value="id_grupo_contabil")
	public Integer getIdGrupoContabil() { return idGrupoContabil; }
	public void setIdGrupoContabil(Integer idGrupoContabil) { this.idGrupoContabil = idGrupoContabil; }
	
	@Field(value="grupo_contabil")
	public String getGrupoContabil() { return grupoContabil; }
	public void setGrupoContabil(String grupoContabil) { this.grupoContabil = grupoContabil; }
	
	@Field(value="is_bruto")
	public Integer getIsBruto() { return isBruto; }
	public void setIsBruto(Integer isBruto) { this.isBruto = isBruto; }
	
	@Field(value="operacao_plano_conta")
	public String getOperacaoPlanoConta() { return this.operacaoPlanoConta; }
	public void setOperacaoPlanoConta(String operacaoPlanoConta) { this.operacaoPlanoConta = operacaoPlanoConta; }
	
	@Field(value="conta")
	public String getConta() { return this.conta; }
	public void setConta(String conta) { this.conta = conta; }
	
	@Field(value="tipo_conta")
	public String getTipoConta() { return this.tipoConta; }
	public void setTipoConta(String tipoConta) { this.tipoConta = tipoConta; }
	
	@Field(value="id_agencia_conta")
	public Integer getIdAgenciaConta() { return idAgenciaConta; }
	public void setIdAgenciaConta(Integer idAgenciaConta) { this.idAgenciaConta = idAgenciaConta; }
	
	@Field(value="data_pagamento")
	public Date getDataPagamento() { return dataPagamento; }
	public void setDataPagamento(Date dataPagamento) { this.dataPagamento = dataPagamento; }
	
	@Field(value="ano_pagamento")
	public Integer getAnoPagamento() { return anoPagamento; }
	public void setAnoPagamento(Integer anoPagamento) { this.anoPagamento = anoPagamento; }
	
	@Field(value="mes_pagamento")
	public Integer getMesPagamento() { return mesPagamento; }
	public void setMesPagamento(Integer mesPagamento) { this.mesPagamento = mesPagamento; }
	
	// Sum of v.valor_pago over the group, rounded to two decimals like the other sum lookups.
	@Lookup(columnAlias="", column="round(sum(v.valor_pago), 2)", alias="valor_pago")
	public Double getValorPago() { return valorPago; }
	public void setValorPago(Double valorPago) { this.valorPago = valorPago; }
	
	@Lookup(columnAlias="", column="round(sum(v.valor_encargos), 2)", alias="valor_encargos")
	public Double getValorEncargos() { return valorEncargos; }
	public void setValorEncargos(Double valorEncargos) { this.valorEncargos = valorEncargos; }
	
	@Lookup(columnAlias="", column="round(sum(v.valor_descontos), 2)", alias="valor_descontos")
	public Double getValorDescontos() { return valorDescontos; }
	public void setValorDescontos(Double valorDescontos) { this.valorDescontos = valorDescontos; }
	
	// saldo_pago is summed as its own view column; no code here derives it from valorPago,
	// valorEncargos or valorDescontos.
	@Lookup(columnAlias="", column="round(sum(v.saldo_pago), 2)", alias="saldo_pago")
	public Double getSaldoPago() { return saldoPago; }
	public void setSaldoPago(Double saldoPago) { this.saldoPago = saldoPago; }
	
	@Field(value="referencia_pagamento")
	public String getReferenciaPagamento() { return referenciaPagamento; }
	public void setReferenciaPagamento(String referenciaPagamento) { this.referenciaPagamento = referenciaPagamento; }
	
	// Same expression as getValorBaixa; which of the two carries the total depends only on the
	// alias valor_convenios.
	@Lookup(columnAlias="", column="round(sum(v.valor), 2)", alias="valor_convenios")
	public Double getValorConvenios() { return valorConvenios; }
	public void setValorConvenios(Double valorConvenios) { this.valorConvenios = valorConvenios; }
	
	@Field(value="id_convenio")
	public Integer getIdConvenio() { return idConvenio; }
	public void setIdConvenio(Integer idConvenio) { this.idConvenio = idConvenio; }
	
	@Field(value="convenio")
	public String getConvenio() { return convenio; }
	public void setConvenio(String convenio) { this.convenio = convenio; }
	
	@Field(value="data_baixa")
	public Date getDataBaixa() { return dataBaixa; }
	public void setDataBaixa(Date dataBaixa) { this.dataBaixa = dataBaixa; }
	
	@Field(value="ano_baixa")
	public Integer getAnoBaixa() { return anoBaixa; }
	public void setAnoBaixa(Integer anoBaixa) { this.anoBaixa = anoBaixa; }
	
	@Field(value="mes_baixa")
	public Integer getMesBaixa() { return mesBaixa; }
	public void setMesBaixa(Integer mesBaixa) { this.mesBaixa = mesBaixa; }
	
	@Field(value="tipo_baixa")
	public String getTipoBaixa() { return tipoBaixa; }
	public void setTipoBaixa(String tipoBaixa) { this.tipoBaixa = tipoBaixa; }
	
	@Field(value="id_plano_conta_baixa")
	public Integer getIdPlanoContaBaixa() { return idPlanoContaBaixa; }
	public void setIdPlanoContaBaixa(Integer idPlanoContaBaixa) { this.idPlanoContaBaixa = idPlanoContaBaixa; }
	
	@Field(value="plano_conta_baixa")
	public String getPlanoContaBaixa() { return planoContaBaixa; }
	public void setPlanoContaBaixa(String planoContaBaixa) { this.planoContaBaixa = planoContaBaixa; }
	
	// Sums v.valor again, under the alias valor_baixa; see getValorConvenios.
	@Lookup(columnAlias="", column="round(sum(v.valor), 2)", alias="valor_baixa")
	public Double getValorBaixa() { return valorBaixa; }
	public void setValorBaixa(Double valorBaixa) { this.valorBaixa = valorBaixa; }
	
	@Field(value="referencia_baixa")
	public String getReferenciaBaixa() { return referenciaBaixa; }
	public void setReferenciaBaixa(String referenciaBaixa) { this.referenciaBaixa = referenciaBaixa; }
	
	@Field(value="nota_fiscal")
	public String getNotaFiscal() { return notaFiscal; }
	public void setNotaFiscal(String notaFiscal) { this.notaFiscal = notaFiscal; }
	
	@Field(value="id_perfil")
	public Integer getIdPerfil() { return idPerfil;}
	public void setIdPerfil(Integer idPerfil) { this.idPerfil = idPerfil; }
	
	@Field(value="nome")
	public String getNome() { return nome; }
	public void setNome(String nome) { this.nome = nome; }
	
	
	// Reads v.id_plano_conta_item without aggregation, so it holds one row's value; under standard
	// SQL, a query that also selects the sum lookups must group by this column.
	@Lookup(columnAlias="v", column="id_plano_conta_item", alias="idPlanoContaItem")
	public Integer getIdPlanoContaItem() { return idPlanoContaItem; }
	public void setIdPlanoContaItem(Integer idPlanoContaItem) {  this.idPlanoContaItem = idPlanoContaItem;}
	
	@Lookup(columnAlias="v", column="plano_conta_item", alias="planoContaItem")
	public String getPlanoContaItem() { return planoContaItem; }
	public void setPlanoContaItem(String planoContaItem) { this.planoContaItem = planoContaItem; }
	

	// No mapping annotation: the movement's debit account, credit account, value, date and history
	// below are only set by callers.
	public String getContaDebito() { return contaDebito; }
	public void setContaDebito(String contaDebito) { this.contaDebito = contaDebito; }

	public String getContaCredito() { return contaCredito; }
	public void setContaCredito(String contaCredito) { this.contaCredito = contaCredito; }

	public Double getValorMovimento() { return valorMovimento; }
	public void setValorMovimento(Double valorMovimento) { this.valorMovimento = valorMovimento; }

	public Date getDataMovimento() { return dataMovimento; }
	public void setDataMovimento(Date dataMovimento) { this.dataMovimento = dataMovimento; }

	public String getHistorico() { return historico; }
	public void setHistorico(String historico) { this.historico = historico; }
	
	
	@Lookup(columnAlias="v", column="id_plano_conta_conv", alias="idPlanoContaConv")
	public Integer getIdPlanoContaConv() { return idPlanoContaConv; }
	public void setIdPlanoContaConv(Integer idPlanoContaConv) { this.idPlanoContaConv = idPlanoContaConv; }
	
	@Lookup(columnAlias="v", column="plano_conta_conv", alias="planoContaConv")
	public String getPlanoContaConv() { return planoContaConv; }
	public void setPlanoContaConv(String planoContaConv) { this.planoContaConv = planoContaConv; }
	
	// Returns the held list itself, so adding to the result changes this bean's list.
	public ArrayList<PesquisaInconsistenciaContabil> getMovsComplementares() { return movsComplementares; }
	// Stores the given reference as is; passing null here makes the getter return null.
	public void setMovsComplementares(ArrayList<PesquisaInconsistenciaContabil> movsComplementares) { this.movsComplementares = movsComplementares; }
	
	// Supplier codes for the debit and credit side, also unmapped and set only through setters.
	public String getCodigoFornecedorDebito() { return codigoFornecedorDebito; }
	public void setCodigoFornecedorDebito(String codigoFornecedorDebito) { this.codigoFornecedorDebito = codigoFornecedorDebito; }
	
	public String getCodigoFornecedorCredito() { return codigoFornecedorCredito; }
	public void setCodigoFornecedorCredito(String codigoFornecedorCredito) { this.codigoFornecedorCredito = codigoFornecedorCredito; }

	
}
