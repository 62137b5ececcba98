/*
 * Maps one row of tb_transacao_encargo, a charge linked to a transaction, through the persistence
 * annotations. Getters marked @Field map to columns of that table. Getters marked @Lookup fill the
 * underscore fields from the tables joined in the default query: tb_encargo as e and
 * tb_plano_conta as pce. Fields with no annotation, such as valorTotal, diasAtraso, the convenio
 * flag and id, and _idReferencia, are not mapped by any annotation here and are only set through
 * their setters.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The second string starts with a tab, which keeps "te" apart from "join", so the text reads
 * "tb_transacao_encargo te\tjoin…" and not "tejoin". The where clause repeats the te-to-e join
 * condition.
 */
@Table(value = "tb_transacao_encargo", generator = "gen_tb_transacao_encargo", excludeFields = "")
@QueryDefault(
	alias = "te",
	from  = "tb_transacao_encargo te" +
			"\tjoin tb_encargo e on (e.id_encargo = te.id_encargo) " +
			"\tjoin tb_plano_conta pce on (pce.id_plano_conta = e.id_plano_conta) " +
			"\tjoin tb_transacao t on (t.id_transacao = te.id_transacao) ",
	where = "te.id_encargo = e.id_encargo"
)
public class TransacaoEncargo extends Base{

	private Integer idTransacaoEncargo;
	private Integer idTransacao;
	private Integer idEncargo;
	
	private String _tipoCalculoEncargo;
	private Double _valorEncargo;
	private String _periodoEncargo;
	private Integer _idPlanoConta;
	private String _instrucao;
	private String _planoContaOperacao;
	private Integer _idReferencia;
	
	private String descricao;
	
	/**
	 * These are public static and not final. Each holds its own name as its value.
	 */
	public static String ENCARGOS_ALTERAR_VENCIMENTO = "ENCARGOS_ALTERAR_VENCIMENTO";
	public static String PERDA_CONVENIO = "PERDA_CONVENIO";
	
	public static String DIA = "DIA";
	public static String MES = "MES";
	public static String UNICO = "UNICO";
	
	public static String VISTA = "VISTA";
	
	private String periodo;
	private Double valor;
	private Double valorTotal;
	private Long diasAtraso;
	
	private boolean isConvenio;
	private Integer idConvenio;
	
	
	private String _instrucaoEncargo;

	public TransacaoEncargo(){
		
	}
	
	/**
	 * Sets only the owning transaction id. Every other field stays null, or false for the convenio
	 * flag.
	 */
	public TransacaoEncargo(Integer idTransacao){
		this.idTransacao = idTransacao;
	}
	
	@Field(value = "id_transacao_encargo", isPrimaryKey = true)
	public Integer getIdTransacaoEncargo() {
		return idTransacaoEncargo;
	}
	public void setIdTransacaoEncargo(Integer idTransacaoEncargo) {
		this.idTransacaoEncargo = idTransacaoEncargo;
	}
	
	@Field
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Field
	public String getPeriodo() {
		return periodo;
	}
	public void setPeriodo(String periodo) {
		this.periodo = periodo;
	}
	
	/**
	 * Maps this table's own valor column. The charge's base value read from e.valor goes into
	 * get_valorEncargo instead.
	 */
	@Field
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field("id_encargo")
	public Integer getIdEncargo() {
		return idEncargo;
	}
	public void setIdEncargo(Integer idEncargo) {
		this.idEncargo = idEncargo;
	}
	
	
	/**
	 * Reads e.tipo_calculo under the alias tipo_calculo_encargo.
	 */
	@Lookup(alias = "tipo_calculo_encargo", column = "tipo_calculo", columnAlias = "e")
	public String get_tipoCalculoEncargo() {
		return _tipoCalculoEncargo;
	}
	public void set_tipoCalculoEncargo(String tipoCalculoEncargo) {
		_tipoCalculoEncargo = tipoCalculoEncargo;
	}
	
	@Lookup(alias = "valor_encargo", column = "valor", columnAlias = "e")
	public Double get_valorEncargo() {
		return _valorEncargo;
	}
	public void set_valorEncargo(Double valorEncargo) {
		_valorEncargo = valorEncargo;
	}
	
	/**
	 * Both this lookup and get_instrucaoEncargo read e.instrucao, under the aliases instrucao and
	 * instrucaoEncargo, so the two fields get the same column.
	 */
	@Lookup(alias = "instrucao", column = "instrucao", columnAlias = "e")
	public String get_instrucao() {
		return _instrucao;
	}
	public void set_instrucao(String _instrucao) {
		this._instrucao = _instrucao;
	}
	
	

	/**
	 * A plain boolean, so it is false until setConvenio is called. It has no mapping annotation.
	 */
	public boolean isConvenio() {
		return isConvenio;
	}

	public void setConvenio(boolean isConvenio) {
		this.isConvenio = isConvenio;
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public Long getDiasAtraso() {
		return diasAtraso;
	}

	public void setDiasAtraso(Long diasAtraso) {
		this.diasAtraso = diasAtraso;
	}

	
	/**
	 * The alias here repeats the field name, unlike the snake_case aliases used above.
	 */
	@Lookup(columnAlias = "e", column = "periodo", alias = "_periodoEncargo")
	public String get_periodoEncargo() {
		return _periodoEncargo;
	}

	public void set_periodoEncargo(String _periodoEncargo) {
		this._periodoEncargo = _periodoEncargo;
	}

	@Lookup(columnAlias = "e", column = "id_plano_conta", alias = "_idPlanoConta")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}

	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}

	public Integer getIdConvenio() {
		return idConvenio;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}

	public Integer get_idReferencia() {
		return _idReferencia;
	}

	public void set_idReferencia(Integer _idReferencia) {
		this._idReferencia = _idReferencia;
	}

	@Lookup(columnAlias = "e", column = "instrucao", alias = "instrucaoEncargo")
	public String get_instrucaoEncargo() {
		return _instrucaoEncargo;
	}

	public void set_instrucaoEncargo(String _instrucaoEncargo) {
		this._instrucaoEncargo = _instrucaoEncargo;
	}

	/**
	 * The only lookup with MatchMode.EXACT. It reads operacao from the account plan joined through
	 * e.id_plano_conta.
	 */
	@Lookup(columnAlias = "pce", column = "operacao", alias = "_planoContaOperacao", matchMode = MatchMode.EXACT)
	public String get_planoContaOperacao() {
		return _planoContaOperacao;
	}

	public void set_planoContaOperacao(String _planoContaOperacao) {
		this._planoContaOperacao = _planoContaOperacao;
	}
	
}
