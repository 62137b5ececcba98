/*
 * Maps one financing program row of tb_programa_financiamento to a bean whose annotated getters
 * name its columns. It adds underscore-prefixed lookup properties that are filled from tables
 * joined in the default query. The id fields point at the bank account, receipt type, plan
 * account, covenant, discount, charge and reimbursement profile. Each lookup reads one descriptive
 * column from the matching join alias. The bean also implements ICacheObject, keyed by its primary
 * key.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

/**
 * In the default query only tb_plano_conta is an inner join, so a program whose id_plano_conta
 * finds no plan account is left out of that query. Every other join is a left join, so a null or
 * unmatched foreign key only leaves that lookup null. The where clause 1=1 filters nothing, and
 * excludeFields names id_org.
 */
@Table(value = "tb_programa_financiamento", generator = "gen_tb_programa_financiamento", excludeFields = "id_org")
@QueryDefault(
		alias = "pf", 
		from = 
				" tb_programa_financiamento pf \t" 
			+	"left join tb_agencia_conta ac on (ac.id_agencia_conta = pf.id_agencia_conta) \t" 
			+	"left join tb_tipo_recebimento tr on (tr.id_tipo_recebimento = pf.id_tipo_recebimento) \t"
			+	"join tb_plano_conta pc on (pc.id_plano_conta = pf.id_plano_conta) \t" 
			+   "left join tb_convenio conv on (conv.id_convenio = pf.id_convenio_fgeduc) \t" 
			+   "left join tb_desconto des on (des.id_desconto = pf.id_desconto) \t"
			+   "left join tb_encargo enc on (enc.id_encargo = pf.id_encargo) \t"
			+   "left join tb_perfil per_res on (per_res.id_perfil = pf.id_responsavel_financeiro_reembolso) ",
		where = " 1=1 ")
public class ProgramaFinanciamento extends Base implements ICacheObject{
	private Integer idProgramaFinanciamento;
	private String nome;
	/**
	 * tipoRepasse is a free String. The PERIODO_CORRENTE and APOS_CONCLUSAO constants below hold
	 * strings equal to their own names, but nothing in this class checks tipoRepasse against them.
	 */
	private String tipoRepasse;
	private Integer idAgenciaConta;
	private Integer idTipoRecebimento;
	/**
	 * Both margins are nullable Doubles, and this class sets no range on them.
	 */
	private Double margemDescontos;
	private Double margemEncargos;
	/**
	 * Joined to tb_convenio under alias conv, which supplies the _convenioFgeduc lookup.
	 */
	private Integer idConvenioFgeduc;
	private Integer idDesconto;
	private Integer idEncargo;
	private String descricaoPadrao;
	private Integer idPlanoConta;
	/**
	 * These Integer settings are plain nullable columns, and the class gives no meaning to
	 * particular values and checks none.
	 */
	private Integer somarConvAlunoComDescontosFies;
	private Integer criarParcelaCreditoReembolso;
	/**
	 * Joined to tb_perfil under alias per_res, which supplies the _responsavel lookup.
	 */
	private Integer idResponsavelFinanceiroReembolso;
	private Integer gerarDescontosParcelas;
	private Integer gerarEncargosParcelas;
	private Integer apresentarNoPortal;
	
	/**
	 * Each of the two constants holds a string equal to its own name.
	 */
	public static String PERIODO_CORRENTE = "PERIODO_CORRENTE";
	public static String APOS_CONCLUSAO = "APOS_CONCLUSAO";
	
	/**
	 * The underscore fields are lookups, not columns of tb_programa_financiamento. Each is filled
	 * from a joined alias in the default query, so on a bean built with new they stay null until
	 * set.
	 */
	private String _planoContaCodigo;
	private String _planoContaOperacao;
	private String _planoContaDescricao;
	private String _tipoRecebimento;
	private String _agenciaConta;
	private String _encargo;
	private String _desconto;
	private String _responsavel;
	private String _convenioFgeduc;
	

	
	/**
	 * The primary key is also the value getIdCacheObject hands to the cache.
	 */
	@Field(value = "id_programa_financiamento", isPrimaryKey = true)
	public Integer getIdProgramaFinanciamento() {
		return idProgramaFinanciamento;
	}
	public void setIdProgramaFinanciamento(Integer idProgramaFinanciamento) {
		this.idProgramaFinanciamento = idProgramaFinanciamento;
	}
	@Field(value = "nome")
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	@Field(value = "tipo_repasse")
	public String getTipoRepasse() {
		return tipoRepasse;
	}
	public void setTipoRepasse(String tipoRepasse) {
		this.tipoRepasse = tipoRepasse;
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
	
	@Field(value = "margem_descontos")
	public Double getMargemDescontos() {
		return margemDescontos;
	}
	public void setMargemDescontos(Double margemDescontos) {
		this.margemDescontos = margemDescontos;
	}
	
	@Field(value = "margem_encargos")
	public Double getMargemEncargos() {
		return margemEncargos;
	}
	public void setMargemEncargos(Double margemEncargos) {
		this.margemEncargos = margemEncargos;
	}
	
	@Field(value = "id_desconto")
	public Integer getIdDesconto() {
		return idDesconto;
	}
	public void setIdDesconto(Integer idDesconto) {
		this.idDesconto = idDesconto;
	}
	
	@Field(value = "id_encargo")
	public Integer getIdEncargo() {
		return idEncargo;
	}
	public void setIdEncargo(Integer idEncargo) {
		this.idEncargo = idEncargo;
	}
	
	@Field(value = "descricao_padrao")
	public String getDescricaoPadrao() {
		return descricaoPadrao;
	}
	public void setDescricaoPadrao(String descricaoPadrao) {
		this.descricaoPadrao = descricaoPadrao;
	}
	
	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	/**
	 * The covenant id maps to id_convenio_fgeduc, the column the default query joins to
	 * tb_convenio.
	 */
	@Field(value = "id_convenio_fgeduc")
	public Integer getIdConvenioFgeduc() {
		return idConvenioFgeduc;
	}
	public void setIdConvenioFgeduc(Integer idConvenioFgeduc) {
		this.idConvenioFgeduc = idConvenioFgeduc;
	}
	
	@Field(value = "somar_conv_aluno_com_descontos_fies")
	public Integer getSomarConvAlunoComDescontosFies() {
		return somarConvAlunoComDescontosFies;
	}
	public void setSomarConvAlunoComDescontosFies(Integer somarConvAlunoComDescontosFies) {
		this.somarConvAlunoComDescontosFies = somarConvAlunoComDescontosFies;
	}
	/**
	 * The cache key is idProgramaFinanciamento, so each program has its own cache id.
	 */
	@Override
	public Integer getIdCacheObject() {
		// Before a primary key is assigned, this returns null.
		return this.getIdProgramaFinanciamento();
	}
	
	@Field(value = "criar_parcela_credito_reembolso")
	public Integer getCriarParcelaCreditoReembolso() {
		return criarParcelaCreditoReembolso;
	}
	public void setCriarParcelaCreditoReembolso(Integer criarParcelaCreditoReembolso) {
		this.criarParcelaCreditoReembolso = criarParcelaCreditoReembolso;
	}
	@Field(value = "id_responsavel_financeiro_reembolso")
	public Integer getIdResponsavelFinanceiroReembolso() {
		return idResponsavelFinanceiroReembolso;
	}
	public void setIdResponsavelFinanceiroReembolso(Integer idResponsavelFinanceiroReembolso) {
		this.idResponsavelFinanceiroReembolso = idResponsavelFinanceiroReembolso;
	}
	@Field(value = "gerar_descontos_parcelas")
	public Integer getGerarDescontosParcelas() {
		return gerarDescontosParcelas;
	}
	public void setGerarDescontosParcelas(Integer gerarDescontoParcelas) {
		this.gerarDescontosParcelas = gerarDescontoParcelas;
	}
	@Field(value = "gerar_encargos_parcelas")
	public Integer getGerarEncargosParcelas() {
		return gerarEncargosParcelas;
	}
	public void setGerarEncargosParcelas(Integer gerarEncargosParcelas) {
		this.gerarEncargosParcelas = gerarEncargosParcelas;
	}
	/**
	 * The property is named apresentarNoPortal, but its column is apresentar_portal_aluno, so
	 * anything that works by column name must use the latter.
	 */
	@Field(value = "apresentar_portal_aluno")
	public Integer getApresentarNoPortal() {
		return apresentarNoPortal;
	}
	public void setApresentarNoPortal(Integer apresentarNoPortal) {
		this.apresentarNoPortal = apresentarNoPortal;
		
	}
	
	/**
	 * The three plan-account lookups come from alias pc, the inner-joined table. On a bean from
	 * the default query they always describe the plan account in idPlanoConta.
	 */
	@Lookup(columnAlias = "pc", column = "codigo", alias = "_planoContaCodigo")
	public String get_planoContaCodigo() {
		return _planoContaCodigo;
	}
	public void set_planoContaCodigo(String _planoContaCodigo) {
		this._planoContaCodigo = _planoContaCodigo;
	}
	
	@Lookup(columnAlias = "pc", column = "operacao", alias = "_planoContaOperacao")
	public String get_planoContaOperacao() {
		return _planoContaOperacao;
	}
	public void set_planoContaOperacao(String _planoContaOperacao) {
		this._planoContaOperacao = _planoContaOperacao;
	}
	
	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoContaDescricao")
	public String get_planoContaDescricao() {
		return _planoContaDescricao;
	}
	public void set_planoContaDescricao(String _planoContaDescricao) {
		this._planoContaDescricao = _planoContaDescricao;
	}
	
	/**
	 * Reads descricao from tr, the left-joined receipt type, so it is null when idTipoRecebimento
	 * is null or has no match.
	 */
	@Lookup(columnAlias = "tr", column = "descricao", alias = "_tipoRecebimento")
	public String get_tipoRecebimento() {
		return _tipoRecebimento;
	}
	public void set_tipoRecebimento(String _tipoRecebimento) {
		this._tipoRecebimento = _tipoRecebimento;
	}
	
	/**
	 * Takes the account's nome column rather than a description, unlike most lookups here.
	 */
	@Lookup(columnAlias = "ac", column = "nome", alias = "_agenciaConta")
	public String get_agenciaConta() {
		return _agenciaConta;
	}
	public void set_agenciaConta(String _agenciaConta) {
		this._agenciaConta = _agenciaConta;
	}
	/**
	 * The charge and discount lookups each read descricao from their left-joined table, so a null
	 * idEncargo or idDesconto yields a null text.
	 */
	@Lookup(columnAlias = "enc", column = "descricao", alias = "_encargo")
	public String get_encargo() {
		return _encargo;
	}
	public void set_encargo(String _encargo) {
		this._encargo = _encargo;
	}
	@Lookup(columnAlias = "des", column = "descricao", alias = "_desconto")
	public String get_desconto() {
		return _desconto;
	}
	public void set_desconto(String _desconto) {
		this._desconto = _desconto;
	}
	/**
	 * The profile name comes through idResponsavelFinanceiroReembolso, the only profile link in
	 * the default query.
	 */
	@Lookup(columnAlias = "per_res", column = "nome", alias = "_responsavel")
	public String get_responsavel() {
		return _responsavel;
	}
	public void set_responsavel(String _responsavel) {
		this._responsavel = _responsavel;
	}
	/**
	 * Reads conv.descricao through id_convenio_fgeduc, so it follows idConvenioFgeduc.
	 */
	@Lookup(columnAlias = "conv", column = "descricao", alias = "_convenioFgeduc")
	public String get_convenioFgeduc() {
		return _convenioFgeduc;
	}
	public void set_convenioFgeduc(String _convenioFgeduc) {
		this._convenioFgeduc = _convenioFgeduc;
	}

}
