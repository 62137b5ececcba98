/*
 * Maps one row of tb_movimentacao_transacao to a bean for the swa persistency layer. The @Table
 * annotation names the table and its generator, lists four audit columns in excludeFields, and
 * each getter's @Field annotation names the column it reads and writes. Apart from plain
 * accessors, the only logic is in setDadosProcessados, which keeps a boolean view of the processed
 * column in step with its integer value.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_movimentacao_transacao", generator = "gen_tb_movimentacao", excludeFields = { "data_criacao", "data_alteracao", "id_usuario_criacao", "id_usuario_alteracao" })
public class MovimentacaoTransacao extends Base {

	private Integer idTransacao;
	private Integer idTransacaoItem;
	private Integer idPerfil;
	private Integer idPlanoConta;
	// valor, valorCentroCusto and percentualCentroCusto are boxed Double, so each can be null and
	// must be checked before any arithmetic unboxes it.
	private Double valor;
	private Double valorCentroCusto;
	private Double percentualCentroCusto;
	// repetido and inconsistencia stay plain Integer columns; unlike dadosProcessados, no boolean
	// view is derived from them.
	private Integer repetido;
	private Integer inconsistencia;
	private String item;
	private String planoConta;
	private String nome;
	// java.sql.Date is the JDBC type for SQL DATE values, so these three fields carry a day rather
	// than a full timestamp.
	private java.sql.Date dataVencimento;
	private java.sql.Date dataCompetencia;
	private java.sql.Date dataLiquidacao;
	private String situacao;
	private String numeroParcela;
	private String operacaoTransacao;
	private String operacaoPlanoConta;
	private String codigo;
	private String indice;
	// dadosProcessados is the mapped column; isDadosProcessados is derived from it and has no
	// @Field getter of its own.
	private Integer dadosProcessados;
	// Starts false and changes only when setDadosProcessados runs, so it reflects the last value
	// passed through that setter.
	private boolean isDadosProcessados;
	private String organizacao;

	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field("id_transacao_item")
	public Integer getIdTransacaoItem() {
		return idTransacaoItem;
	}

	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}

	@Field("id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("valor_centro_custo")
	public Double getValorCentroCusto() {
		return valorCentroCusto;
	}

	public void setValorCentroCusto(Double valorCentroCusto) {
		this.valorCentroCusto = valorCentroCusto;
	}

	@Field("percentual_centro_custo")
	public Double getPercentualCentroCusto() {
		return percentualCentroCusto;
	}

	public void setPercentualCentroCusto(Double percentualCentroCusto) {
		this.percentualCentroCusto = percentualCentroCusto;
	}

	@Field("repetido")
	public Integer getRepetido() {
		return repetido;
	}

	public void setRepetido(Integer repetido) {
		this.repetido = repetido;
	}

	@Field("inconsistencia")
	public Integer getInconsistencia() {
		return inconsistencia;
	}

	public void setInconsistencia(Integer inconsistencia) {
		this.inconsistencia = inconsistencia;
	}

	@Field("item")
	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	@Field("plano_conta")
	public String getPlanoConta() {
		return planoConta;
	}

	public void setPlanoConta(String planoConta) {
		this.planoConta = planoConta;
	}

	@Field("nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Field("data_vencimento")
	public java.sql.Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(java.sql.Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field("data_competencia")
	public java.sql.Date getDataCompetencia() {
		return dataCompetencia;
	}

	public void setDataCompetencia(java.sql.Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}

	@Field("operacao_transacao")
	public String getOperacaoTransacao() {
		return operacaoTransacao;
	}

	public void setOperacaoTransacao(String operacaoTransacao) {
		this.operacaoTransacao = operacaoTransacao;
	}

	@Field("operacao_plano_conta")
	public String getOperacaoPlanoConta() {
		return operacaoPlanoConta;
	}

	public void setOperacaoPlanoConta(String operacaoPlanoConta) {
		this.operacaoPlanoConta = operacaoPlanoConta;
	}

	@Field("codigo")
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Field("indice")
	public String getIndice() {
		return indice;
	}

	public void setIndice(String indice) {
		this.indice = indice;
	}

	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	@Field("numero_parcela")
	public String getNumeroParcela() {
		return numeroParcela;
	}

	public void setNumeroParcela(String numeroParcela) {
		this.numeroParcela = numeroParcela;
	}

	@Field("dados_processados")
	public Integer getDadosProcessados() {
		return dadosProcessados;
	}

	// Stores the raw value and recomputes the flag in the same call, so the two never diverge
	// through this setter.
	public void setDadosProcessados(Integer dadosProcessados) {
		this.dadosProcessados = dadosProcessados;
		// Only 1 gives true; null, 0, 2 or any other value gives false. The null test must come
		// first because comparing an Integer with 1 unboxes it and would throw
		// NullPointerException on null.
		if (dadosProcessados != null && dadosProcessados == 1) {
			isDadosProcessados = true;
		} else {
			isDadosProcessados = false;
		}

	}

	// Returns the flag cached by setDadosProcessados; it carries no @Field annotation, unlike the
	// column getters.
	public boolean isDadosProcessados() {
		return isDadosProcessados;
	}

	@Field("organizacao")
	public String getOrganizacao() {
		return organizacao;
	}

	public void setOrganizacao(String organizacao) {
		this.organizacao = organizacao;
	}

	@Field("data_liquidacao")
	public java.sql.Date getDataLiquidacao() {
		return dataLiquidacao;
	}

	public void setDataLiquidacao(java.sql.Date dataLiquidacao) {
		this.dataLiquidacao = dataLiquidacao;
	}

}
