/*
 * Maps one log row of tb_nota_fiscal_consumidor_log, recording an operation on a consumer invoice
 * with its message and the nfe status before and after. It mirrors the avulsa log but joins
 * tb_nota_fiscal_consumidor under alias nfc, then the tomador perfil and, optionally, the org. The
 * @Field getters persist the log's own columns. The @Lookup getters are filled only from that join
 * when rows are read.
 */
package financeiro.persistencia.tables.nsfe;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * No columns excluded, so id_org, if present, stays mapped.
 */
@Table(value="tb_nota_fiscal_consumidor_log"
		, generator="gen_tb_nota_fiscal_consumidor_log"
		, excludeFields={})
@QueryDefault(alias="nfcl",
	from="tb_nota_fiscal_consumidor_log nfcl " + 
		"\tJOIN tb_nota_fiscal_consumidor nfc " + 
		"\t\tON (nfc.id_nota_fiscal_consumidor = nfcl.id_nota_fiscal_consumidor) " +
		"\tJOIN tb_perfil pf " + 
		"\t\t\tON (pf.id_perfil = nfc.id_perfil_tomador) " +
		"\tLEFT JOIN tb_org org " + 
		"\t\tON (org.id_org = nfc.id_org) "
	, where=" 1=1 ")
public class NotaFiscalConsumidorLog extends Base {

	private Integer idNotaFiscalConsumidorLog;
	private Integer idNotaFiscalConsumidor;
	private Timestamp dataRegistro;
	private String descricao;
	private String mensagemRetorno;
	private String operacao;
	private String nfeStatusAnterior;
	private String nfeStatusNovo;
	
	// Relacionamentos N to 1
	private String _nomePerfil;
	private String _descricaoOrg;
	
	// Campos transientes
	private String _nfeStatus;
	
	// The database assigns this auto-increment key, so it stays null until the insert.
	@Field(value="id_nota_fiscal_consumidor_log", isPrimaryKey=true, isAutoIncrement=true)
	public Integer getIdNotaFiscalConsumidorLog() {
		return idNotaFiscalConsumidorLog;
	}

	public void setIdNotaFiscalConsumidorLog(Integer idNotaFiscalConsumidorLog) {
		this.idNotaFiscalConsumidorLog = idNotaFiscalConsumidorLog;
	}

	// Fixed at insert: updatable=false keeps an update from re-pointing the log at another
	// invoice.
	@Field(value="id_nota_fiscal_consumidor", updatable=false)
	public Integer getIdNotaFiscalConsumidor() {
		return idNotaFiscalConsumidor;
	}

	public void setIdNotaFiscalConsumidor(Integer idNotaFiscalConsumidor) {
		this.idNotaFiscalConsumidor = idNotaFiscalConsumidor;
	}

	@Field("data_registro")
	public Timestamp getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(Timestamp dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("mensagem_retorno")
	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}
	
	@Field("operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	
	// Stored with the log, so it keeps the status as it was at that operation even after the
	// invoice changes.
	@Field("nfe_status_anterior")
	public String getNfeStatusAnterior() {
		return nfeStatusAnterior;
	}

	public void setNfeStatusAnterior(String nfeStatusAnterior) {
		this.nfeStatusAnterior = nfeStatusAnterior;
	}
	
	@Field("nfe_status_novo")
	public String getNfeStatusNovo() {
		return nfeStatusNovo;
	}

	public void setNfeStatusNovo(String nfeStatusNovo) {
		this.nfeStatusNovo = nfeStatusNovo;
	}
	
	// Picks pf.nome for tipo_pessoa 'FISICA' and pf.nome_impressao otherwise, NULL tipo_pessoa
	// included.
	@Lookup(
		column="if(pf.tipo_pessoa = 'FISICA', pf.nome, pf.nome_impressao)"
		, alias="_nomeTomador"
	)
	public String get_nomePerfil() {
		return _nomePerfil;
	}

	public void set_nomePerfil(String _nomePerfil) {
		this._nomePerfil = _nomePerfil;
	}
	
	@Lookup(
		columnAlias="org",
		column="descricao",
		alias="_descricaoOrg"
	)
	public String get_descricaoOrg() {
		return _descricaoOrg;
	}

	public void set_descricaoOrg(String _descricaoOrg) {
		this._descricaoOrg = _descricaoOrg;
	}
	
	// Reads the invoice's live nfe_status through alias nfc, not a value stored in the log.
	@Lookup(
		columnAlias="nfc"
		, column="nfe_status"
		, alias="_nfeStatus"
	)
	public String get_nfeStatus() {
		return _nfeStatus;
	}

	public void set_nfeStatus(String _nfeStatus) {
		this._nfeStatus = _nfeStatus;
	}
}
