/*
 * Holds one row of tb_convenio as a bean whose annotated getters map each property to a column,
 * with id_convenio as the primary key and id_org excluded. The default query inner-joins
 * tb_plano_conta on id_plano_conta, and the @Lookup on get_planoConta names that plan's descricao
 * column (alias pc) as the source of _planoConta. Deletion is guarded by a query on
 * tb_aluno_convenio for the same key, with a message that students are still linked. The only
 * setter with logic is setPerdeAposVencimento, which keeps the unannotated perde text in step with
 * its flag.
 */
package financeiro.persistencia.tables;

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
 * The from clause uses an inner join, so under standard SQL a convenio whose id_plano_conta has no
 * row in tb_plano_conta drops out of the default query. The where text repeats the join condition
 * and adds no further filter. The delete check binds this record's key to :pk when searching
 * tb_aluno_convenio.
 */
@Table(value="tb_convenio", generator="gen_tb_convenio", excludeFields={"id_org"})
@QueryDefault(alias="c", 
from="tb_convenio c " +
"inner join tb_plano_conta pc on pc.id_plano_conta = c.id_plano_conta ",
where=" pc.id_plano_conta = c.id_plano_conta "
)
@ValidateDelete(itens=@ValidateItem(
	query="tb_aluno_convenio where id_convenio = :pk", 
	message="Não é possivel excluir este Convenio pois existem alunos associados a ele."
))
public class Convenio extends Base{
	
	// Key column id_convenio; the table annotation names gen_tb_convenio as its generator.
	private Integer idConvenio;
	private Integer idPlanoConta;
	private String descricao;
	private String status;
	// Integer flag: through setPerdeAposVencimento, 1 reads as yes and any other non-null value
	// reads as no.
	private Integer perdeAposVencimento;
	private Integer calculoSobValorOriginal;
	// Display text "SIM", "NÃO" or null, derived from perdeAposVencimento rather than read from a
	// column.
	private String perde;
	// Named codes placed beside tipo; nothing in this class checks that tipo holds one of them.
	public static final String PERCENTUAL = "PERCENTUAL";
	public static final String VALOR = "VALOR";
	private String tipo;
	private Double valor;
	private Integer idEmpresa;
	
	// Named codes placed beside tipoLimiteValidade; diaLimite holds a separate number and is not
	// derived from them.
	public static String DIA_MES = "DIA_MES";
	public static String VENCIMENTO_MES = "VENCIMENTO_MES";
	private String tipoLimiteValidade;
	private Integer diaLimite;
	
	
	// Named codes placed beside tipoVencimento, which is stored as free text and not checked
	// against them.
	public static String DIA_UTIL = "DIA_UTIL";
	public static String DIA_FIXO = "DIA_FIXO";
	public static String VENCIMENTO_UTIL = "VENCIMENTO_UTIL";
	public static String VENCIMENTO_UTIL_ANT = "VENCIMENTO_UTIL_ANT";
	private String tipoVencimento;
	
	//Conveínos Reembolsáveis
	public static String REEMBOLSAVEL_FIES = "REEMBOLSAVEL_FIES";
	public static String REEMBOLSAVEL_GOVERNO_ESTADUAL = "REEMBOLSAVEL_GOVERNO_ESTADUAL";
	public static String REEMBOLSAVEL_GOVERNO_MUNICIPAL = "REEMBOLSAVEL_GOVERNO_MUNICIPAL";
	public static String REEMBOLSAVEL_IES = "REEMBOLSAVEL_IES";
	public static String REEMBOLSAVEL_ENTIDADES_EXTERNAS = "REEMBOLSAVEL_ENTIDADES_EXTERNAS";
	public static String REEMBOLSAVEL_OUTROS = "REEMBOLSAVEL_OUTROS";
	//Conveínos Não Reembolsáveis
	public static String NAO_REEMBOLSAVEL_PROUNI_INTEGRAL = "NAO_REEMBOLSAVEL_PROUNI_INTEGRAL";
	public static String NAO_REEMBOLSAVEL_PROUNI_PARCIAL = "NAO_REEMBOLSAVEL_PROUNI_PARCIAL";
	public static String NAO_REEMBOLSAVEL_GOVERNO_ESTADUAL = "NAO_REEMBOLSAVEL_GOVERNO_ESTADUAL";
	public static String NAO_REEMBOLSAVEL_GOVERNO_MUNICIPAL = "NAO_REEMBOLSAVEL_GOVERNO_MUNICIPAL";
	public static String NAO_REEMBOLSAVEL_IES = "NAO_REEMBOLSAVEL_IES";
	public static String NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS = "NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS";
	public static String NAO_REEMBOLSAVEL_OUTROS = "NAO_REEMBOLSAVEL_OUTROS";
	
	// Stored as free text; the REEMBOLSAVEL_ and NAO_REEMBOLSAVEL_ strings above are the named
	// codes for it, and no setter limits it to them.
	private String tipoFinanciamento;
	
	private Integer apresentaDescricaoInstrucaoBancaria;
	
	private String instrucaoBancaria;
	private Integer deduzirValorOriginal;
	private Integer considerarSabadosComoDiaUtil;
	private Integer aplicarSobReembolsoConvenio;
	// Either date may be null, and this class does not compare the start date with the end date.
	private Date dataVigenciaInicio;
	private Date dataVigenciaTermino;
	// Description of the linked account plan; it is filled through the @Lookup on its getter and
	// has no @Field.
	private String _planoConta;
	private Integer naoParticipaCenso;
	private Integer descontoIrmao;
	private Integer convenioCebas;
	
	private Integer idProgramaFinanciamento;
	private Integer naoAplicaReembolso;
	
	public Convenio() {}
	
	// Sets only the key; every other property stays null.
	public Convenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}
	
	@Field( value="id_convenio", isPrimaryKey=true)
	public Integer getIdConvenio() {
		return idConvenio;
	}
	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}
	
	
	// @Field without a column name, as on getStatus and getValor, leaves the column name to the
	// framework's default instead of naming it here.
	@Field
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	@Field
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Field("perde_apos_vencimento")
	public Integer getPerdeAposVencimento() {
		return perdeAposVencimento;
	}
	// also fills the display text "SIM"/"NÃO" kept in perde
	public void setPerdeAposVencimento(Integer perdeAposVencimento) {
		this.perdeAposVencimento = perdeAposVencimento;
		// Only 1 gives "SIM"; 0, 2 or any other value gives "NÃO". A null argument sets
		// perde to null as well.
		if( perdeAposVencimento == null ) setPerde( null );
		else if( perdeAposVencimento.intValue() == 1 ) setPerde( "SIM" );
		else setPerde( "NÃO" );
	}
	
	
	@Field("id_empresa")
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	
	
	// Declares exact matching for tipo. It is the only @Field in this class that sets matchMode.
	@Field( value="tipo", matchMode = MatchMode.EXACT )
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	
	
	// Has no @Field, so it is outside the column mapping. Calling setPerde directly can leave this
	// text out of step with perdeAposVencimento.
	public String getPerde() {
		return perde;
	}
	public void setPerde(String perde) {
		this.perde = perde;
	}
	
	// Returns the same field as getDescricao, but under a name that is not a bean getter and
	// without a @Field annotation.
	public String descricaoConvenio(){
		return this.descricao;
	}
	// Returns the same field as getIdConvenio, without the primary-key @Field that the getter
	// carries.
	public Integer idConvenio(){
		return this.idConvenio;
	}
	@Field("calculo_sob_valor_original")
	public Integer getCalculoSobValorOriginal() {
		return calculoSobValorOriginal;
	}
	public void setCalculoSobValorOriginal(Integer calculoSobValorOriginal) {
		this.calculoSobValorOriginal = calculoSobValorOriginal;
	}
	@Field("tipo_financiamento")
	public String getTipoFinanciamento() {
		return tipoFinanciamento;
	}
	public void setTipoFinanciamento(String tipoFinanciamento) {
		this.tipoFinanciamento = tipoFinanciamento;
	}
	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	@Field("tipo_limite_validade")
	public String getTipoLimiteValidade() {
		return tipoLimiteValidade;
	}
	public void setTipoLimiteValidade(String tipoLimiteValidade) {
		this.tipoLimiteValidade = tipoLimiteValidade;
	}
	@Field("dia_limite")
	public Integer getDiaLimite() {
		return diaLimite;
	}
	public void setDiaLimite(Integer diaLimite) {
		this.diaLimite = diaLimite;
	}
	@Field("tipo_vencimento")
	public String getTipoVencimento() {
		return tipoVencimento;
	}
	public void setTipoVencimento(String tipoVencimento) {
		this.tipoVencimento = tipoVencimento;
	}
	@Field("apresenta_descricao_instrucao_bancaria")
	public Integer getApresentaDescricaoInstrucaoBancaria() {
		return apresentaDescricaoInstrucaoBancaria;
	}
	public void setApresentaDescricaoInstrucaoBancaria(
			Integer apresentaDescricaoInstrucaoBancaria) {
		this.apresentaDescricaoInstrucaoBancaria = apresentaDescricaoInstrucaoBancaria;
	}
	@Field("instrucao_bancaria")
	public String getInstrucaoBancaria() {
		return instrucaoBancaria;
	}
	public void setInstrucaoBancaria(String instrucaoBancaria) {
		this.instrucaoBancaria = instrucaoBancaria;
	}
	@Field("deduzir_valor_original")
	public Integer getDeduzirValorOriginal() {
		return deduzirValorOriginal;
	}
	public void setDeduzirValorOriginal(Integer deduzirValorOriginal) {
		this.deduzirValorOriginal = deduzirValorOriginal;
	}
	@Field("considerar_sabados_como_dia_util")
	public Integer getConsiderarSabadosComoDiaUtil() {
		return considerarSabadosComoDiaUtil;
	}
	public void setConsiderarSabadosComoDiaUtil(Integer considerarSabadosComoDiaUtil) {
		this.considerarSabadosComoDiaUtil = considerarSabadosComoDiaUtil;
	}
	@Field("aplicar_sob_reembolso_convenio")
	public Integer getAplicarSobReembolsoConvenio() {
		return aplicarSobReembolsoConvenio;
	}
	public void setAplicarSobReembolsoConvenio(Integer aplicarSobReembolsoConvenio) {
		this.aplicarSobReembolsoConvenio = aplicarSobReembolsoConvenio;
	}
	@Field("data_vigencia_inicio")
	public Date getDataVigenciaInicio() {
		return dataVigenciaInicio;
	}
	public void setDataVigenciaInicio(Date dataVigenciaInicio) {
		this.dataVigenciaInicio = dataVigenciaInicio;
	}
	@Field("data_vigencia_termino")
	public Date getDataVigenciaTermino() {
		return dataVigenciaTermino;
	}
	public void setDataVigenciaTermino(Date dataVigenciaTermino) {
		this.dataVigenciaTermino = dataVigenciaTermino;
	}
	
	
	
	// Takes the descricao column from the table aliased pc in the default query's join, so its
	// value depends on that join; the setter carries no annotation.
	@Lookup(columnAlias = "pc", column = "descricao", alias="_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	
	
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	@Field("nao_participa_censo")
	public Integer getNaoParticipaCenso() {
		return naoParticipaCenso;
	}
	public void setNaoParticipaCenso(Integer naoParticipaCenso) {
		this.naoParticipaCenso = naoParticipaCenso;
	}
	@Field("desconto_irmao")
	public Integer getDescontoIrmao() {
		return descontoIrmao;
	}
	public void setDescontoIrmao(Integer descontoIrmao) {
		this.descontoIrmao = descontoIrmao;
	}
	@Field("id_programa_financiamento")
	public Integer getIdProgramaFinanciamento() {
		return idProgramaFinanciamento;
	}
	public void setIdProgramaFinanciamento(Integer idProgramaFinanciamento) {
		this.idProgramaFinanciamento = idProgramaFinanciamento;
	}
	@Field("nao_aplica_reembolso")
	public Integer getNaoAplicaReembolso() {
		return naoAplicaReembolso;
	}
	public void setNaoAplicaReembolso(Integer naoAplicaReembolso) {
		this.naoAplicaReembolso = naoAplicaReembolso;
	}
	// Integer flag mapped to convenio_cebas; like the other flags in this class, it is not
	// converted to a boolean.
	@Field("convenio_cebas")
	public Integer getConvenioCebas() {
		return convenioCebas;
	}
	public void setConvenioCebas(Integer convenioCebas) {
		this.convenioCebas = convenioCebas;
	}

}
