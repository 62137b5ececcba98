/*
 * Maps one row of tb_nota_fiscal_log, a record of an operation on a nota fiscal. Each record holds
 * a description, a returned message and the nfse status before and after the operation. The
 * default query starts from the log row, inner-joins the nota and the perfil that the nota names
 * as tomador, and left-joins the nota's org. That lets the underscore-prefixed lookups carry
 * read-only context beside the stored columns: perfil name, org description, the nota's current
 * status and its service text. Getters carry the column mapping through the swa.persistency @Field
 * and @Lookup annotations.
 */
package financeiro.persistencia.tables.nsfe;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_nota_fiscal_log", generator = "gen_tb_nota_fiscal_log", excludeFields = {})
@QueryDefault(from = 
	"tb_nota_fiscal_log nfl " +
	"	JOIN tb_nota_fiscal nf " +
	"		ON (nf.id_nota_fiscal = nfl.id_nota_fiscal) " +
	"	JOIN tb_perfil pf " +
	"			ON (pf.id_perfil = nf.id_perfil_tomador) " +
	"	LEFT JOIN tb_org org " +
	"		ON (org.id_org = nf.id_org) " ,
	alias = "nfl", where = " 1=1 ")
public class NotaFiscalLog extends Base {

	// Primary key, mapped as auto-increment together with the gen_tb_nota_fiscal_log generator
	// named on the table.
	private Integer idNotaFiscalLog;
	private Integer idNotaFiscal;
	private Integer idLoteNotaFiscal;
	private Timestamp dataRegistro;
	private String descricao;
	private String mensagemRetorno;
	private String operacao;
	// Both status columns are free strings that keep the nfse status as it was before and after
	// the logged operation, separate from the nota's current status read into _nfseStatus.
	private String nfseStatusAnterior;
	private String nfseStatusNovo;
	
	// Fields prefixed with an underscore come from the joined tables through @Lookup and have no
	// column of their own in tb_nota_fiscal_log.
	private String _nomePerfil;
	private String _descricaoOrg;
	private String _nfseStatus;
	private String _nfseDiscriminacaoServico;
	
	public NotaFiscalLog() {
		super();
	}
	
	@Field(value = "id_nota_fiscal_log", isPrimaryKey = true, isAutoIncrement = true)
 	public Integer getIdNotaFiscalLog() { return this.idNotaFiscalLog; }
	public void setIdNotaFiscalLog(Integer idNotaFiscalLog) { this.idNotaFiscalLog = idNotaFiscalLog; }
	
	@Field(value = "id_nota_fiscal", updatable = false)
	public Integer getIdNotaFiscal() { return this.idNotaFiscal; }
	public void setIdNotaFiscal(Integer idNotaFiscal) { this.idNotaFiscal = idNotaFiscal; }
	
	@Field(value = "data_registro")
	public Timestamp getDataRegistro() { return this.dataRegistro; }
	public void setDataRegistro(Timestamp dataRegistro) { this.dataRegistro = dataRegistro; }
	
	@Field(value = "descricao")
	public String getDescricao() { return this.descricao; }
	public void setDescricao(String descricao) { this.descricao = descricao; }
	
	@Field(value = "mensagem_retorno")
	public String getMensagemRetorno() { return this.mensagemRetorno; }
	public void setMensagemRetorno(String mensagemRetorno) { this.mensagemRetorno = mensagemRetorno; }
	
	@Field(value = "operacao")
	public String getOperacao() { return this.operacao; }
	public void setOperacao(String operacao) { this.operacao = operacao; }

	@Field(value = "nfse_status_anterior")
	public String getNfseStatusAnterior() { return this.nfseStatusAnterior; }
	public void setNfseStatusAnterior(String nfseStatusAnterior) { this.nfseStatusAnterior = nfseStatusAnterior; }
	
	@Field(value = "nfse_status_novo")
	public String getNfseStatusNovo() { return this.nfseStatusNovo; }
	public void setNfseStatusNovo(String nfseStatusNovo) { this.nfseStatusNovo = nfseStatusNovo; }
	

	
	// Chooses the tomador's display name: pf.nome when tipo_pessoa is 'FISICA', otherwise
	// pf.nome_impressao; a NULL tipo_pessoa fails the test and also falls to nome_impressao.
	// Because tb_perfil is inner-joined, a log whose nota has no matching perfil does not appear
	// in the default query at all.
	@Lookup(column = "if(pf.tipo_pessoa = 'FISICA', pf.nome, pf.nome_impressao)", alias = "_nomeTomador")
	public String get_nomePerfil() { return this._nomePerfil; }
	public void set_nomePerfil(String _nomePerfil) { this._nomePerfil = _nomePerfil; }
	
	// Comes from the LEFT JOIN on tb_org, so it is null when the nota has no org instead of the
	// log row being dropped.
	@Lookup(columnAlias = "org", column = "descricao", alias = "_descricaoOrg")
	public String get_descricaoOrg() { return this._descricaoOrg; }
	public void set_descricaoOrg(String _descricaoOrg) { this._descricaoOrg = _descricaoOrg; }
	
	@Lookup(columnAlias = "nf", column = "nfse_status", alias = "_nfseStatus")
	public String get_nfseStatus() { return this._nfseStatus; }
	public void set_nfseStatus(String _nfseStatus) { this._nfseStatus = _nfseStatus; }
	
	@Lookup(columnAlias = "nf", column = "discriminacao_servico", alias = "_nfseDiscriminacaoServico")
	public String get_nfseDiscriminacaoServico() { return this._nfseDiscriminacaoServico; }
	public void set_nfseDiscriminacaoServico(String _nfseDiscriminacaoServico) { this._nfseDiscriminacaoServico = _nfseDiscriminacaoServico; }

	// Unlike the other stored fields, this pair carries no @Field annotation.
	public Integer getIdLoteNotaFiscal() { return idLoteNotaFiscal; }
	public void setIdLoteNotaFiscal(Integer idLoteNotaFiscal) { this.idLoteNotaFiscal = idLoteNotaFiscal; }
	
}
