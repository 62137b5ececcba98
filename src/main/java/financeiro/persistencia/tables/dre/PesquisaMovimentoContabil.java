/*
 * Maps rows of the v_movimento_contabil view into a bean whose getters carry the column mapping.
 * Plain @Field getters read one column each. @Lookup getters supply SQL expressions instead, most
 * of them aggregates such as rounded sums or a conditional max. Alongside the mapped values it
 * holds debit and credit account, amount, date, history and supplier-code properties that have no
 * mapping annotation here, plus a list of further instances of the same type. The subclass reuses
 * these fields and maps some of them to columns.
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
 * Reads from v_movimento_contabil aliased v and inner-joined to v_mes on the competence month, so
 * a row whose mes_competencia has no matching m.nr is dropped. The four audit columns listed in
 * excludeFields are left out of the mapping.
 */
@Table(value = "v_movimento_contabil",
generator = "gen_tb_movimento_contabil",
excludeFields = {
		"id_usuario_criacao"
		,"id_usuario_alteracao"
		,"data_criacao"
		,"data_alteracao"
})
@QueryDefault(
		alias = "v",
		from = " v_movimento_contabil v inner join v_mes m on m.nr = v.mes_competencia ",
		where = " m.nr = v.mes_competencia "
		)

public class PesquisaMovimentoContabil extends Base {

	// String labels whose values equal their names; nothing in this class reads them.
	public static String FATURAMENTO = "FATURAMENTO";
	public static String CONVENIOS = "CONVENIOS";
	public static String PAGAMENTOS = "PAGAMENTOS";
	public static String BAIXAS = "BAIXAS";
	public static String BAIXAS_ADIANTAMENTO = "BAIXAS_ADIANTAMENTO";	
	public static String TRANSFERENCIAS = "TRANSFERENCIAS";
	public static String OUTRAS_BAIXAS_ADIANTAMENTO = "OUTRAS_BAIXAS_ADIANTAMENTO";	
	
	private static final long serialVersionUID = 1L;
	
	// These properties and the two supplier codes below have no column annotation in this class,
	// so they stay null until a setter is called. The subclass maps contaDebito, contaCredito and
	// historico to columns through overriding getters.
	protected String contaDebito;
	protected String contaCredito;
	private Double valorMovimento;
	private Date dataMovimento;
	protected String historico;
	private String codigoFornecedorDebito;
	private String codigoFornecedorCredito;
		
	// Protected so the subclass getters can read it; the constructor starts it as an empty list.
	protected ArrayList<PesquisaMovimentoContabil> movsComplementares;

	
    private Integer idTransacao;
    private String operacao;
    private String statusTransacao;
    private Date dataVencimento;
    private Date dataCompetencia;
    private Integer anoCompetencia;
    private Integer mesCompetencia;
    private String notaFiscal;
    private Integer idPerfil;
    private String nome;
    // The Double totals from here to valorConvenios, and valorBaixa, are filled from rounded SUM
    // expressions rather than plain columns, so each holds a total over the rows the query
    // combines.
    private Double valorBruto;
    private Double valorPago;
    private Double valorEncargos;
    private Double valorDescontos;
    private Double saldoPago;
    private Double valorConvenios;
    private Integer idConvenio;
    private String convenio;
    private String referenciaPagamento;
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
    private Date dataBaixa;
    private Integer anoBaixa;
    private Integer mesBaixa;
    private String tipoBaixa;
    private Integer idPlanoContaBaixa;
    private String planoContaBaixa;
    private Double valorBaixa;
    private String referenciaBaixa;
    private Integer idPlanoContaItem;
    private String planoContaItem;
    private Integer idPlanoContaConv;
    private String planoContaConv;
    private Integer isBruto;
    // Filled by conditional MAX lookups that pick the credit or debit account from rows flagged as
    // discount or charge.
    private String contaCreditoDesconto;
    private String contaCreditoEncargo;
    private String contaDebitoDesconto;
    private String contaDebitoEncargo;    
    
    
	
	// Creating the list here means getMovsComplementares returns an empty list, not null, for a
	// fresh instance.
	public PesquisaMovimentoContabil() {
		super();
		
	movsComplementares = new ArrayList<PesquisaMovimentoContabil>();
		
	}
	

	


	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field("operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field("status_transacao")
	public String getStatusTransacao() {
		return statusTransacao;
	}

	public void setStatusTransacao(String statusTransacao) {
		this.statusTransacao = statusTransacao;
	}

	@Field("data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field("data_competencia")
	public Date getDataCompetencia() {
		return dataCompetencia;
	}

	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}

	@Field("ano_competencia")
	public Integer getAnoCompetencia() {
		return anoCompetencia;
	}

	public void setAnoCompetencia(Integer anoCompetencia) {
		this.anoCompetencia = anoCompetencia;
	}

	// mes_competencia is also the join key to v_mes, so under the inner join every row read here
	// has a matching m.nr.
	@Field("mes_competencia")
	public Integer getMesCompetencia() {
		return mesCompetencia;
	}

	public void setMesCompetencia(Integer mesCompetencia) {
		this.mesCompetencia = mesCompetencia;
	}

	// The expression carries its own v. prefix because columnAlias is empty. For example, two rows
	// with 10.004 and 2.333 sum to 12.337, which rounds to 12.34.
	@Lookup(columnAlias = "", column = "round(sum(v.valor_bruto), 2)", alias = "valor_bruto")
	public Double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(Double valorBruto) {
		this.valorBruto = valorBruto;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Field("plano_conta")
	public String getPlanoConta() {
		return planoConta;
	}

	public void setPlanoConta(String planoConta) {
		this.planoConta = planoConta;
	}

	@Field("codigo_plano_conta")
	public String getCodigoPlanoConta() {
		return codigoPlanoConta;
	}

	public void setCodigoPlanoConta(String codigoPlanoConta) {
		this.codigoPlanoConta = codigoPlanoConta;
	}

	@Field("indice")
	public String getIndice() {
		return indice;
	}

	public void setIndice(String indice) {
		this.indice = indice;
	}

	@Field("id_grupo_contabil")
	public Integer getIdGrupoContabil() {
		return idGrupoContabil;
	}

	public void setIdGrupoContabil(Integer idGrupoContabil) {
		this.idGrupoContabil = idGrupoContabil;
	}

	@Field("grupo_contabil")
	public String getGrupoContabil() {
		return grupoContabil;
	}

	public void setGrupoContabil(String grupoContabil) {
		this.grupoContabil = grupoContabil;
	}

	@Field("is_bruto")
	public Integer getIsBruto() {
		return isBruto;
	}

	public void setIsBruto(Integer isBruto) {
		this.isBruto = isBruto;
	}	
	
	@Field("operacao_plano_conta")
	public String getOperacaoPlanoConta() {
		return operacaoPlanoConta;
	}

	public void setOperacaoPlanoConta(String operacaoPlanoConta) {
		this.operacaoPlanoConta = operacaoPlanoConta;
	}

	@Field("conta")
	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	@Field("tipo_conta")
	public String getTipoConta() {
		return tipoConta;
	}

	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}

	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	@Field("data_pagamento")
	public Date getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	@Field("ano_pagamento")
	public Integer getAnoPagamento() {
		return anoPagamento;
	}

	public void setAnoPagamento(Integer anoPagamento) {
		this.anoPagamento = anoPagamento;
	}

	@Field("mes_pagamento")
	public Integer getMesPagamento() {
		return mesPagamento;
	}

	public void setMesPagamento(Integer mesPagamento) {
		this.mesPagamento = mesPagamento;
	}

	// Same rounded-sum pattern as valorBruto, applied to the paid amount; the encargos, descontos
	// and saldo_pago lookups below follow it too.
	@Lookup(columnAlias = "", column = "round(sum(v.valor_pago), 2)", alias = "valor_pago")
	public Double getValorPago() {
		return valorPago;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	@Lookup(columnAlias = "", column = "round(sum(v.valor_encargos), 2)", alias = "valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}

	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}

	@Lookup(columnAlias = "", column = "round(sum(v.valor_descontos), 2)", alias = "valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	@Lookup(columnAlias = "", column = "round(sum(v.saldo_pago), 2)", alias = "saldo_pago")
	public Double getSaldoPago() {
		return saldoPago;
	}

	public void setSaldoPago(Double saldoPago) {
		this.saldoPago = saldoPago;
	}

	@Field("referencia_pagamento")
	public String getReferenciaPagamento() {
		return referenciaPagamento;
	}

	public void setReferenciaPagamento(String referenciaPagamento) {
		this.referenciaPagamento = referenciaPagamento;
	}

	// Sums v.valor, the same column valorBaixa sums under another alias, so when both are selected
	// they hold the same total.
	@Lookup(columnAlias = "", column = "round(sum(v.valor), 2)", alias = "valor_convenios")
	public Double getValorConvenios() {
		return valorConvenios;
	}

	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}

	@Field("id_convenio")
	public Integer getIdConvenio() {
		return idConvenio;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}

	
	@Field("convenio")
	public String getConvenio() {
		return convenio;
	}

	public void setConvenio(String convenio) {
		this.convenio = convenio;
	}

	@Field("data_baixa")
	public Date getDataBaixa() {
		return dataBaixa;
	}

	public void setDataBaixa(Date dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	@Field("ano_baixa")
	public Integer getAnoBaixa() {
		return anoBaixa;
	}

	public void setAnoBaixa(Integer anoBaixa) {
		this.anoBaixa = anoBaixa;
	}

	@Field("mes_baixa")
	public Integer getMesBaixa() {
		return mesBaixa;
	}

	public void setMesBaixa(Integer mesBaixa) {
		this.mesBaixa = mesBaixa;
	}

	@Field("tipo_baixa")
	public String getTipoBaixa() {
		return tipoBaixa;
	}

	public void setTipoBaixa(String tipoBaixa) {
		this.tipoBaixa = tipoBaixa;
	}

	@Field("id_plano_conta_baixa")
	public Integer getIdPlanoContaBaixa() {
		return idPlanoContaBaixa;
	}

	public void setIdPlanoContaBaixa(Integer idPlanoContaBaixa) {
		this.idPlanoContaBaixa = idPlanoContaBaixa;
	}

	@Field("plano_conta_baixa")
	public String getPlanoContaBaixa() {
		return planoContaBaixa;
	}

	public void setPlanoContaBaixa(String planoContaBaixa) {
		this.planoContaBaixa = planoContaBaixa;
	}

	// Same expression as valorConvenios, exposed under the valor_baixa alias.
	@Lookup(columnAlias = "", column = "round(sum(v.valor), 2)", alias = "valor_baixa")
	public Double getValorBaixa() {
		return valorBaixa;
	}

	public void setValorBaixa(Double valorBaixa) {
		this.valorBaixa = valorBaixa;
	}

	@Field("referencia_baixa")
	public String getReferenciaBaixa() {
		return referenciaBaixa;
	}

	public void setReferenciaBaixa(String referenciaBaixa) {
		this.referenciaBaixa = referenciaBaixa;
	}	

	@Field("nota_fiscal")
	public String getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(String notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	@Field("id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field("nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}




	// Here the alias prefix v is given and the column is bare, the reverse of the aggregate
	// lookups above, which embed v. in the expression text. The alias is camelCase, unlike the
	// snake_case aliases of the sums.
	@Lookup(columnAlias = "v", column = "id_plano_conta_item", alias = "idPlanoContaItem")
	public Integer getIdPlanoContaItem() {
		return idPlanoContaItem;
	}

	public void setIdPlanoContaItem(Integer idPlanoContaItem) {
		this.idPlanoContaItem = idPlanoContaItem;
	}

	@Lookup(columnAlias = "v", column = "plano_conta_item", alias = "planoContaItem")
	public String getPlanoContaItem() {
		return planoContaItem;
	}

	public void setPlanoContaItem(String planoContaItem) {
		this.planoContaItem = planoContaItem;
	}




	// No mapping annotation here; PesquisaMovimentoContabil2 overrides this getter to bind it to
	// conta_debito.
	public String getContaDebito() {
		return contaDebito;
	}




	public void setContaDebito(String contaDebito) {
		this.contaDebito = contaDebito;
	}




	public String getContaCredito() {
		return contaCredito;
	}




	public void setContaCredito(String contaCredito) {
		this.contaCredito = contaCredito;
	}




	public Double getValorMovimento() {
		return valorMovimento;
	}




	public void setValorMovimento(Double valorMovimento) {
		this.valorMovimento = valorMovimento;
	}




	public Date getDataMovimento() {
		return dataMovimento;
	}




	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}




	// Unmapped here; the subclass overrides the getter with a lookup that builds the text from
	// name, transaction id, invoice and competence.
	public String getHistorico() {
		return historico;
	}




	public void setHistorico(String historico) {
		this.historico = historico;
	}





	// Bare column with the v prefix, like the plano_conta_item pair.
	@Lookup(columnAlias = "v", column = "id_plano_conta_conv", alias = "idPlanoContaConv")
	public Integer getIdPlanoContaConv() {
		return idPlanoContaConv;
	}




	public void setIdPlanoContaConv(Integer idPlanoContaConv) {
		this.idPlanoContaConv = idPlanoContaConv;
	}
	@Lookup(columnAlias = "v", column = "plano_conta_conv", alias = "planoContaConv")
	public String getPlanoContaConv() {
		return planoContaConv;
	}




	public void setPlanoContaConv(String planoContaConv) {
		this.planoContaConv = planoContaConv;
	}




	// Returns the field itself, so anything a caller adds to it changes this instance's list.
	public ArrayList<PesquisaMovimentoContabil> getMovsComplementares() {
		return movsComplementares;
	}




	// Replaces the list outright; passing null undoes the constructor's empty default, and
	// getMovsComplementares then returns null.
	public void setMovsComplementares(
			ArrayList<PesquisaMovimentoContabil> movsComplementares) {
		this.movsComplementares = movsComplementares;
	}




	public String getCodigoFornecedorDebito() {
		return codigoFornecedorDebito;
	}




	public void setCodigoFornecedorDebito(String codigoFornecedorDebito) {
		this.codigoFornecedorDebito = codigoFornecedorDebito;
	}




	public String getCodigoFornecedorCredito() {
		return codigoFornecedorCredito;
	}




	public void setCodigoFornecedorCredito(String codigoFornecedorCredito) {
		this.codigoFornecedorCredito = codigoFornecedorCredito;
	}



	// MAX over a CASE yields the credit account of a row with is_desconto = 1 among the combined
	// rows, or null if none is flagged. For example, rows (0,'A') and (1,'B') give 'B', and two
	// flagged rows 'B' and 'C' give 'C'. No columnAlias is set, so the expression names v itself.
	@Lookup(column = "max(case when v.is_desconto = 1 then v.conta_credito else null end)", alias = "contaCreditoDesconto")
	public String getContaCreditoDesconto() {
		return contaCreditoDesconto;
	}



	public void setContaCreditoDesconto(String contaCreditoDesconto) {
		this.contaCreditoDesconto = contaCreditoDesconto;
	}


	// Same pattern keyed on is_encargo, so a group with only discount rows leaves this null.
	@Lookup(column = "max(case when v.is_encargo = 1 then v.conta_credito else null end)", alias = "contaCreditoEncargo")
	public String getContaCreditoEncargo() {
		return contaCreditoEncargo;
	}



	public void setContaCreditoEncargo(String contaCreditoEncargo) {
		this.contaCreditoEncargo = contaCreditoEncargo;
	}

	
	// Debit-side counterpart of contaCreditoDesconto, taking conta_debito from the
	// discount-flagged row.
	@Lookup(column = "max(case when v.is_desconto = 1 then v.conta_debito else null end)", alias = "contaDebitoDesconto")
	public String getContaDebitoDesconto() {
		return contaDebitoDesconto;
	}


	public void setContaDebitoDesconto(String contaDebitoDesconto) {
		this.contaDebitoDesconto = contaDebitoDesconto;
	}




	// Debit account of a row flagged is_encargo = 1, or null when no row is.
	@Lookup(column = "max(case when v.is_encargo = 1 then v.conta_debito else null end)", alias = "contaDebitoEncargo")
	public String getContaDebitoEncargo() {
		return contaDebitoEncargo;
	}




	public void setContaDebitoEncargo(String contaDebitoEncargo) {
		this.contaDebitoEncargo = contaDebitoEncargo;
	}

}
