/*
 * Describes a discount rule stored in tb_desconto: how it is calculated, up to which date it
 * applies, what amount it is taken from, its status, value, order and several integer flags about
 * agreements, due dates and non-working days. The @QueryDefault joins tb_plano_conta as pc, and
 * the two @Lookup getters read the account code and description through that alias.
 * @ValidateDelete runs a check against tb_transacao_desconto before a delete, so a discount still
 * linked to a transaction discount carries the message given there. The public String constants
 * list the values used for tipoCalculo, dataLimite, descontoSob and status.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * An empty excludeFields string, unlike DemonstrativoResultado, leaves out no inherited columns
 * from the mapping.
 */
@Table(value="tb_desconto", generator="gen_tb_desconto", excludeFields="")
@ValidateDelete (
		itens = {@ValidateItem(query=" tb_transacao_desconto WHERE id_desconto = :pk ", message="Este Desconto está associado a Transação Desconto!")}
)
@QueryDefault(alias = "de", from = " tb_desconto de "
		+ " join tb_plano_conta pc on pc.id_plano_conta = de.id_plano_conta ", where=" 1=1 ")
public class Desconto extends Base implements Serializable{
	
	private Integer idDesconto;
	private String descricao;
	private Integer idPlanoConta;
	
	// Values for tipoCalculo: either a fixed amount or a percentage, both read from valor.
	public static String VALOR = "VALOR";
	public static String PERCENTUAL = "PERCENTUAL";
	private String tipoCalculo;
	
	// Values for dataLimite; diaVencimento holds the day number that goes with it.
	public static String DIA_MES = "DIA_MES";
	public static String VENCIMENTO_MES = "VENCIMENTO_MES";
	private String dataLimite;
	private Integer diaVencimento;
	
	// Values for descontoSob, naming the base the discount is taken from: the original amount, the
	// original amount without the agreement, or the final amount.
	public static String VALOR_ORIGINAL = "VALOR_ORIGINAL";
	public static String VALOR_ORIGINAL_SEM_CONVENIO = "VALOR_ORIGINAL_SEM_CONVENIO";
	public static String VALOR_FINAL = "VALOR_FINAL";
	private String descontoSob;
	
	// Values for status; the status getter matches with MatchMode.EXACT.
	public static String ATIVO = "ATIVO";
	public static String INATIVO = "INATIVO";
	private String status;
	
	private Double valor;
	private Integer ordem;
	private String instrucao;
	// The following flags are Integer rather than boolean, so null is a third state besides any
	// stored number.
	private Integer descontoPadrao;
	private Integer validarConvenio;
	private String tipoVencimento;
	private Integer aplicarDescontoSobPerdaConvenio;
	private Integer considerarSabadosComoDiaUtil;
	private Integer desconsiderarFinaisSemanaFeriados;
	// The validity dates are java.sql.Date, and their getters carry no @Field annotation, so no
	// column is declared for them in this class.
	private Date dataValidadeInicio;
	private Date dataValidadeFim;
	// Filled only through the @Lookup getters from the joined pc row, not stored in tb_desconto.
	private String _descricaoPlanoConta;
	private String _codigoPlanoConta;
	// Starts false on every new instance, whichever constructor is used; no annotation ties it to
	// a column.
	private boolean isDescontoConcedido = false;
	private Integer validarConvenioNaoReembolsavel;

	public Desconto() {

	}

	// Sets only the key, leaving every other field null and isDescontoConcedido false.
	public Desconto(Integer idDesconto) {
		this.idDesconto = idDesconto;
	}

	@Field(value = "id_desconto", isPrimaryKey=true)
	public Integer getIdDesconto() {
		return idDesconto;
	}

	public void setIdDesconto(Integer idDesconto) {
		this.idDesconto = idDesconto;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field(value="tipo_calculo")
	public String getTipoCalculo() {
		return tipoCalculo;
	}

	public void setTipoCalculo(String tipoCalculo) {
		this.tipoCalculo = tipoCalculo;
	}

	@Field(value="data_limite")
	public String getDataLimite() {
		return dataLimite;
	}

	public void setDataLimite(String dataLimite) {
		this.dataLimite = dataLimite;
	}

	@Field(value="desconto_sob")
	public String getDescontoSob() {
		return descontoSob;
	}

	public void setDescontoSob(String descontoSob) {
		this.descontoSob = descontoSob;
	}

	// EXACT match mode, so a status filter such as ATIVO is compared as the whole value and not as
	// a partial match.
	@Field(value="status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field
	public String getInstrucao() {
		return instrucao;
	}

	public void setInstrucao(String instrucao) {
		this.instrucao = instrucao;
	}

	@Field(value="dia_vencimento")
	public Integer getDiaVencimento() {
		return diaVencimento;
	}

	public void setDiaVencimento(Integer diaVencimento) {
		this.diaVencimento = diaVencimento;
	}
	
	@Field(value="desconto_padrao")
	public Integer getDescontoPadrao() {
		return descontoPadrao;
	}

	public void setDescontoPadrao(Integer descontoPadrao) {
		this.descontoPadrao = descontoPadrao;
	}

	@Field(value="id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Field
	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	@Field(value="validar_convenio")
	public Integer getValidarConvenio() {
		return validarConvenio;
	}

	public void setValidarConvenio(Integer validarConvenio) {
		this.validarConvenio = validarConvenio;
	}

	@Field(value="tipo_vencimento")
	public String getTipoVencimento() {
		return tipoVencimento;
	}

	public void setTipoVencimento(String tipoVencimento) {
		this.tipoVencimento = tipoVencimento;
	}

	@Field(value="aplicar_desconto_sob_perda_convenio")
	public Integer getAplicarDescontoSobPerdaConvenio() {
		return aplicarDescontoSobPerdaConvenio;
	}

	public void setAplicarDescontoSobPerdaConvenio(Integer aplicarDescontoSobPerdaConvenio) {
		this.aplicarDescontoSobPerdaConvenio = aplicarDescontoSobPerdaConvenio;
	}

	@Field(value="considerar_sabados_como_dia_util")
	public Integer getConsiderarSabadosComoDiaUtil() {
		return considerarSabadosComoDiaUtil;
	}

	public void setConsiderarSabadosComoDiaUtil(Integer considerarSabadosComoDiaUtil) {
		this.considerarSabadosComoDiaUtil = considerarSabadosComoDiaUtil;
	}

	@Field(value="desconsiderar_finais_semana_feriados")
	public Integer getDesconsiderarFinaisSemanaFeriados() {
		return desconsiderarFinaisSemanaFeriados;
	}

	public void setDesconsiderarFinaisSemanaFeriados(Integer desconsiderarFinaisSemanaFeriados) {
		this.desconsiderarFinaisSemanaFeriados = desconsiderarFinaisSemanaFeriados;
	}

	public Date getDataValidadeInicio() {
		return dataValidadeInicio;
	}

	public void setDataValidadeInicio(Date dataValidadeInicio) {
		this.dataValidadeInicio = dataValidadeInicio;
	}

	public Date getDataValidadeFim() {
		return dataValidadeFim;
	}

	public void setDataValidadeFim(Date dataValidadeFim) {
		this.dataValidadeFim = dataValidadeFim;
	}

	// Reads pc.codigo, the code of the account joined in @QueryDefault, under the alias
	// _codigoPlanoConta.
	@Lookup(columnAlias = "pc", column = "codigo", alias="_codigoPlanoConta")
	public String get_codigoPlanoConta() {
		return _codigoPlanoConta;
	}

	public void set_codigoPlanoConta(String _codigoPlanoConta) {
		this._codigoPlanoConta = _codigoPlanoConta;
	}

	@Lookup(columnAlias = "pc", column = "descricao", alias="_descricaoPlanoConta")
	public String get_descricaoPlanoConta() {
		return _descricaoPlanoConta;
	}

	public void set_descricaoPlanoConta(String _descricaoPlanoConta) {
		this._descricaoPlanoConta = _descricaoPlanoConta;
	}

	//TRANSIENT
	public boolean isDescontoConcedido() {
		return isDescontoConcedido;
	}

	public void setDescontoConcedido(boolean isDescontoConcedido) {
		this.isDescontoConcedido = isDescontoConcedido;
	}

	// Another Integer flag next to validarConvenio, mapped to its own column.
	@Field(value="validar_convenio_nao_reembolsavel")
	public Integer getValidarConvenioNaoReembolsavel() {
		return validarConvenioNaoReembolsavel;
	}

	public void setValidarConvenioNaoReembolsavel(Integer validarConvenioNaoReembolsavel) {
		this.validarConvenioNaoReembolsavel = validarConvenioNaoReembolsavel;
	}
}
