package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * The default query inner-joins tb_plano_conta on id_plano_conta, so an encargo whose
 * id_plano_conta is null or has no match is not returned. The delete check looks in
 * tb_transacao_encargo for this id_encargo, bound as :pk.
 */
@Table(value = "tb_encargo", generator = "gen_tb_encargo", excludeFields = "")
@ValidateDelete(itens=@ValidateItem(query = " tb_transacao_encargo WHERE id_encargo = :pk ", message = "Este Encargo está associado a Transação Encargo!"))
@QueryDefault(alias="en", from=" tb_encargo en  join tb_plano_conta pc on pc.id_plano_conta = en.id_plano_conta ", where= " 1=1 ")
public class Encargo extends Base implements Serializable {
	private Integer idEncargo;
	private String descricao;
	/**
	 * VALOR and PERCENTUAL sit beside tipoCalculo, and DIA, MES, UNICO and VISTA sit beside
	 * periodo. Both fields are plain Strings, so nothing here limits them to those values.
	 */
	public final static String VALOR = "VALOR";
	public final static String PERCENTUAL = "PERCENTUAL";
	private String tipoCalculo;
	public final static String DIA = "DIA";
	public final static String MES = "MES";
	public final static String UNICO = "UNICO";
	public final static String VISTA = "VISTA";
	private String periodo;
	private String status;
	private Double valor;
	private String instrucao;
	/**
	 * encargoPadrao, ordem and unificaOrdem are Integers, not primitives, so each comes back null
	 * when its column is null.
	 */
	private Integer encargoPadrao;
	private Integer idPlanoConta;
	private Integer ordem;
	private Integer unificaOrdem;
	private String _descricaoPlanoConta;
	private String _codigoPlanoConta;
	
	public Encargo() {}
	
	/**
	 * Builds an instance that carries only the key, with every other field left null.
	 */
	public Encargo(Integer idEncargo) {
		super();
		this.idEncargo = idEncargo;
	}
	
	/**
	 * @return the idEncargo
	 */
	@Field(value="id_encargo", isPrimaryKey=true)
	public Integer getIdEncargo() {
		return idEncargo;
	}

	/**
	 * @param idEncargo the idEncargo to set
	 */
	public void setIdEncargo(Integer idEncargo) {
		this.idEncargo = idEncargo;
	}

	/**
	 * @return the descricao
	 */
	@Field
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * @return the tipoCalculo
	 */
	@Field(value="tipo_calculo")
	public String getTipoCalculo() {
		return tipoCalculo;
	}

	/**
	 * @param tipoCalculo the tipoCalculo to set
	 */
	public void setTipoCalculo(String tipoCalculo) {
		this.tipoCalculo = tipoCalculo;
	}

	/**
	 * @return the periodo
	 */
	@Field
	public String getPeriodo() {
		return periodo;
	}

	/**
	 * @param periodo the periodo to set
	 */
	public void setPeriodo(String periodo) {
		this.periodo = periodo;
	}

	/**
	 * @return the status
	 */
	@Field
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the valor
	 */
	@Field
	public Double getValor() {
		return valor;
	}

	/**
	 * @param valor the valor to set
	 */
	public void setValor(Double valor) {
		this.valor = valor;
	}

	/**
	 * @return the instrucao
	 */
	@Field
	public String getInstrucao() {
		return instrucao;
	}

	/**
	 * @param instrucao the instrucao to set
	 */
	public void setInstrucao(String instrucao) {
		this.instrucao = instrucao;
	}

	@Field(value="encargo_padrao")
	public Integer getEncargoPadrao() {
		return encargoPadrao;
	}

	public void setEncargoPadrao(Integer encargoPadrao) {
		this.encargoPadrao = encargoPadrao;
	}

	/**
	 * @return the idPlanoConta
	 */
	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	/**
	 * @param idPlanoConta the idPlanoConta to set
	 */
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	/**
	 * @return the ordem
	 */
	@Field(value = "ordem")
	public Integer getOrdem() {
		return ordem;
	}

	/**
	 * @param ordem the ordem to set
	 */
	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	/**
	 * @return the unificaOrdem
	 */
	@Field(value = "unifica_ordem")
	public Integer getUnificaOrdem() {
		return unificaOrdem;
	}

	/**
	 * @param unificaOrdem the unificaOrdem to set
	 */
	public void setUnificaOrdem(Integer unificaOrdem) {
		this.unificaOrdem = unificaOrdem;
	}

	/**
	 * @return the _codigoPlanoConta
	 */
	@Lookup(columnAlias="pc", column="codigo", alias="_codigoPlanoConta")
	public String get_codigoPlanoConta() {
		return _codigoPlanoConta;
	}

	/**
	 * @param _codigoPlanoConta the _codigoPlanoConta to set
	 */
	public void set_codigoPlanoConta(String _codigoPlanoConta) {
		this._codigoPlanoConta = _codigoPlanoConta;
	}

	/**
	 * @return the _descricaoPlanoConta
	 */
	@Lookup(columnAlias="pc", column="descricao", alias="_descricaoPlanoConta")
	public String get_descricaoPlanoConta() {
		return _descricaoPlanoConta;
	}

	/**
	 * @param _descricaoPlanoConta the _descricaoPlanoConta to set
	 */
	public void set_descricaoPlanoConta(String _descricaoPlanoConta) {
		this._descricaoPlanoConta = _descricaoPlanoConta;
	}
	
}
