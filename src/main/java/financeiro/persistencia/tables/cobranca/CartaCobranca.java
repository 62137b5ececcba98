/*
 * Persistent bean for a carta cobrança row, holding its ordem, a late-days range, validation and
 * report types, status and an email template id. It also carries the organization's description
 * and trade name, read through the join on tb_org. Deletion is blocked while any
 * tb_carta_cobranca_transacao row points at the letter's id. Equality and hash depend only on the
 * primary key. As a Mailable it fills one template tag with the organization trade name, and its
 * four recipient getters all return null.
 */
package financeiro.persistencia.tables.cobranca;

import base.mail.Mailable;
import base.util.TableEmailTag;
import base.util.validate.Validate;

import java.io.Serializable;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * Entidade mapeando a tabela tb_carta_cobranca do banco de dados.
 */
@Table(value = "tb_carta_cobranca", generator = "gen_tb_carta_cobranca", excludeFields = "")
@QueryDefault(alias = "cc", from = 
		"tb_carta_cobranca cc " +
		"\tJOIN tb_org org ON (org.id_org = cc.id_org) "
		, where = " 1=1 ")
@ValidateDelete(itens = {
		@ValidateItem(
				query = "tb_carta_cobranca_transacao cct where cct.id_carta_cobranca = :idCartaCobranca",
				message = "Existem transações vinculadas a esta carta cobrança")
})

public class CartaCobranca extends Base implements Serializable, Mailable {
	
	public static String VALIDAR_ORDEM = "ORDEM";
	public static String VALIDAR_DIAS_ATRASO = "DIAS_ATRASO";

	private Integer idCartaCobranca;
	private Integer idDocumentoCartaCobranca;
	private String descricao;
	private String report;
	private Integer ordem;
	private Integer flagPermiteReenvio;
	private Integer ativo;
	// Not a mapped column. setFlagPermiteReenvio derives it from the flag, but setIsReenvio can
	// set it on its own, so the two agree only when the flag setter ran last.
	private Boolean isReenvio;
	private Integer diasAtrasoInicial;
	private Integer diasAtrasoFinal;
	private String tipoValidacao;
	public static String REPORT = "REPORT";
	public static String DOC_PERSONALIZADO = "DOC_PERSONALIZADO";
	private String tipoRelatorio;
	// The underscore fields come from the joined tb_org row through @Lookup on alias org, not from
	// tb_carta_cobranca itself.
	private String _descricaoOrg;
	private String _nomeFantasiaOrg;
	private String status;
	private Integer idTemplateEmailCartaCobranca;



	// Primary key, filled through the generator named in @Table; equals and hashCode rely on it
	// alone.
	@Field(value = "id_carta_cobranca", isPrimaryKey = true)

	public Integer getIdCartaCobranca() {
		return idCartaCobranca;
	}

	public void setIdCartaCobranca(Integer idCartaCobranca) {
		this.idCartaCobranca = idCartaCobranca;
	}

	@Field(value = "id_documento_carta_cobranca")

	public Integer getIdDocumentoCartaCobranca() {
		return idDocumentoCartaCobranca;
	}

	public void setIdDocumentoCartaCobranca(Integer idDocumentoCartaCobranca) {
		this.idDocumentoCartaCobranca = idDocumentoCartaCobranca;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field
	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	@Field
	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	@Field(value = "flag_permite_reenvio")
	public Integer getFlagPermiteReenvio() {
		return flagPermiteReenvio;
	}

	public void setFlagPermiteReenvio(Integer flagPermiteReenvio) {
		this.flagPermiteReenvio = flagPermiteReenvio;
		// The comparison unboxes the Integer: 1 gives true, any other number gives false, and a
		// null flag throws NullPointerException.
		this.isReenvio = flagPermiteReenvio == 1;
	}

	@Field
	public Integer getAtivo() {
		return ativo;
	}

	public void setAtivo(Integer ativo) {
		this.ativo = ativo;
	}

	public Boolean getIsReenvio() {
		return isReenvio;
	}

	public void setIsReenvio(Boolean isReenvio) {
		this.isReenvio = isReenvio;
	}
	
	@Field(value = "dias_atraso_inicial")
	public Integer getDiasAtrasoInicial() {
		return diasAtrasoInicial;
	}

	public void setDiasAtrasoInicial(Integer diasAtrasoInicial) {
		this.diasAtrasoInicial = diasAtrasoInicial;
	}
	
	@Field(value = "dias_atraso_final")
	public Integer getDiasAtrasoFinal() {
		return diasAtrasoFinal;
	}

	public void setDiasAtrasoFinal(Integer diasAtrasoFinal) {
		this.diasAtrasoFinal = diasAtrasoFinal;
	}

	@Field(value = "tipo_validacao")
	public String getTipoValidacao() {
		return tipoValidacao;
	}

	public void setTipoValidacao(String tipoValidacao) {
		this.tipoValidacao = tipoValidacao;
	}

	// Only this field sets an explicit EXACT match mode; the other fields keep the annotation
	// default.
	@Field(value = "tipo_relatorio", matchMode = MatchMode.EXACT)

	public String getTipoRelatorio() {
		return tipoRelatorio;

	}

	public void setTipoRelatorio(String tipoRelatorio) {
		this.tipoRelatorio = tipoRelatorio;
	}
	@Lookup(columnAlias = "org", column = "descricao", alias = "_descricaoOrg")
	public String get_descricaoOrg() {
		return _descricaoOrg;
	}


	public void set_descricaoOrg(String _descricaoOrg) {
		this._descricaoOrg = _descricaoOrg;
	}

	@Lookup(columnAlias = "org", column = "nome_fantasia", alias = "_nomeFantasiaOrg")
	public String get_nomeFantasiaOrg() {
		return _nomeFantasiaOrg;
	}

	public void set_nomeFantasiaOrg(String _nomeFantasiaOrg) {
		this._nomeFantasiaOrg = _nomeFantasiaOrg;
	}

	@Override
	public boolean equals(Object obj) { 
	     boolean retorno = false;
	     // Equality looks only at idCartaCobranca and ignores every other field. The argument's id
	     // may be null, in which case the object equals only itself.
	     if (obj instanceof CartaCobranca) {
	             CartaCobranca cartaCobranca = (CartaCobranca) obj;
	             // The identity check runs first, so an object whose id is null still equals
	             // itself. Example: two instances with id 7 but different descricao are equal.
	             retorno = cartaCobranca == this || (cartaCobranca.getIdCartaCobranca() != null
	                     && cartaCobranca.getIdCartaCobranca().equals(this.getIdCartaCobranca()));
	     }
	     return retorno;
	}
	
	@Override
	public int hashCode() {
		// The hash is the id itself, which keeps it consistent with equals. A null id gives 0,
		// and the hash changes once the id is set, so the id should be set before the object goes
		// into a hash-based collection.
		return this.getIdCartaCobranca() != null ? this.getIdCartaCobranca() : 0;
	}

	@Field(value = "status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field(value = "id_template_email_carta_cobranca")
	public Integer getIdTemplateEmailCartaCobranca() {
		return idTemplateEmailCartaCobranca;
	}

	public void setIdTemplateEmailCartaCobranca(Integer idTemplateEmailCartaCobranca) {
		this.idTemplateEmailCartaCobranca = idTemplateEmailCartaCobranca;
	}


	@Override
	public String processTagsReplacing(Mailable object, String mensagem) {
		if ((object == null) || (Validate.isNullOrEmpty(mensagem)))
			return mensagem;
		final CartaCobranca cartaCobranca = ((CartaCobranca) object);
		//Tags presentes no template da Carta Cobranca para o E-mail Transacional
		mensagem = mensagem.replace("<NOME_FANTASIA_ORGANIZACAO>", cartaCobranca.get_nomeFantasiaOrg() != null ? cartaCobranca.get_nomeFantasiaOrg() : "");

		return mensagem;
	}

	@Override
	public ArrayList<TableEmailTag> tagsDisponiveis() {
		ArrayList<TableEmailTag> tags = new ArrayList<TableEmailTag>();
		tags.add(new TableEmailTag("<NOME_FANTASIA_ORGANIZACAO>", "Retorna o nome fantasia da organização."));
		return tags;
	}
	
	@Override
	public String getEmailDestinatario() {
		return null;
	}

	@Override
	public Integer getEmailIdPerfil() {
		return null;
	}

	@Override
	public String getEmailNomeDestinatario() {
		return null;
	}

	@Override
	public String getEmailStatus() {
		return null;
	}
}
