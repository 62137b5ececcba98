/*
 * Maps one log row of tb_nota_fiscal_consumidor_avulsa_log, which records an operation on an
 * avulsa consumer invoice with its message and the nfe status before and after. The default query
 * joins each log to its invoice, the tomador's perfil and, optionally, the org. The @Field getters
 * persist the log's own columns. The @Lookup getters are filled only by reads through that query,
 * from the joined aliases.
 */
package financeiro.persistencia.tables.nsfe;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields is empty, so no column is dropped, unlike the carta-correcao and configuration
 * tables that exclude id_org.
 */
@Table(value="tb_nota_fiscal_consumidor_avulsa_log"
		, generator="gen_tb_nota_fiscal_consumidor_avulsa_log"
		, excludeFields={})
@QueryDefault(alias="nfcal",
	from="tb_nota_fiscal_consumidor_avulsa_log nfcal " + 
		"\tJOIN tb_nota_fiscal_consumidor_avulsa nfca " + 
		"\t\tON (nfca.id_nota_fiscal_consumidor_avulsa = nfcal.id_nota_fiscal_consumidor_avulsa) " + 
		"\tJOIN tb_perfil pf " + 
		"\t\t\tON (pf.id_perfil = nfca.id_perfil_tomador) " + 
		"\tLEFT JOIN tb_org org " + 
		"\t\tON (org.id_org = nfca.id_org) "
	, where=" 1=1 ")
public class NotaFiscalConsumidorAvulsaLog extends Base {

	private Integer idNotaFiscalConsumidorAvulsaLog;
	private Integer idNotaFiscalConsumidorAvulsa;
	private Timestamp dataRegistro;
	private String descricao;
	private String mensagemRetorno;
	private String operacao;
	// Per-log snapshot of the status change, independent of the invoice's current status that
	// _nfeStatus reads.
	private String nfeStatusAnterior;
	private String nfeStatusNovo;

	// Relacionamentos N to 1
	private String _nomePerfil;
	private String _descricaoOrg;
	
	// Campos transientes
	private String _nfeStatus;
	
	// Auto-increment primary key, so an insert can leave it null and let the database assign it.
	@Field(value="id_nota_fiscal_consumidor_avulsa_log", isPrimaryKey=true, isAutoIncrement=true)
	public Integer getIdNotaFiscalConsumidorAvulsaLog() {
		return idNotaFiscalConsumidorAvulsaLog;
	}

	public void setIdNotaFiscalConsumidorAvulsaLog(Integer idNotaFiscalConsumidorAvulsaLog) {
		this.idNotaFiscalConsumidorAvulsaLog = idNotaFiscalConsumidorAvulsaLog;
	}

	// updatable=false ties the log to its invoice once inserted, and an update will not move it to
	// another invoice.
	@Field(value="id_nota_fiscal_consumidor_avulsa", updatable=false)
	public Integer getIdNotaFiscalConsumidorAvulsa() {
		return idNotaFiscalConsumidorAvulsa;
	}

	public void setIdNotaFiscalConsumidorAvulsa(Integer idNotaFiscalConsumidorAvulsa) {
		this.idNotaFiscalConsumidorAvulsa = idNotaFiscalConsumidorAvulsa;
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
	
	// Computed in SQL: when pf.tipo_pessoa is 'FISICA' the value is pf.nome, and for any other
	// value, NULL included, it is pf.nome_impressao.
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
	
	// Reads org.descricao through the LEFT JOIN, so it is null for invoices without an org.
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
	
	// Current nfe_status of the joined invoice row at read time, so it can differ from
	// nfeStatusNovo recorded when this log was written.
	@Lookup(
		columnAlias="nfca"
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
