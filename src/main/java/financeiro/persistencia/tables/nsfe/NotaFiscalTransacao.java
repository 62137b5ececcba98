/*
 * Maps the link between a nota fiscal and a transaction in tb_nota_fiscal_transacao, plus a
 * percentage and service, ISS and retained ISS values stored on the link row itself. The default
 * query joins tb_transacao as t and tb_nota_fiscal as nf. Every underscore-prefixed property is a
 * @Lookup on one of those aliases or on a subquery against t, so those properties describe the
 * joined rows rather than columns of this table. The one-argument constructor presets only
 * idNotaFiscal.
 */
package financeiro.persistencia.tables.nsfe;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * id_org is excluded from this table's own columns; get_idOrg reads the organization from the
 * joined transaction instead.
 */
@Table(value = "tb_nota_fiscal_transacao", generator = "gen_tb_nota_fiscal_transacao", excludeFields = { "id_org" })
@QueryDefault(alias = "nft", from = "tb_nota_fiscal_transacao nft " +
									"	JOIN tb_transacao t " +
									"			ON (t.id_transacao = nft.id_transacao) " +
									"	JOIN tb_nota_fiscal nf " +
									"			ON (nf.id_nota_fiscal = nft.id_nota_fiscal) ", 
									where = " 1=1 ")
public class NotaFiscalTransacao extends Base {
	private Integer idNotaFiscalTransacao;
	private Integer idNotaFiscal;
	private Integer idTransacao;
	// java.sql.Date holds the SQL DATE values read from the transaction through the join.
	private Date _dataVencimento;
	private Date _dataEmissaoTransacao;
	private Double _valorOriginal;
	private Double _valor;
	private Double _valorPagoReal;
	private String _statusTransacao;
	private String _situacaoTransacao;
	private String _origemTransacao;
	private Integer _idOrg;
	// From here to valorIssRetidoTransacao the fields are @Field columns of the link row; apart
	// from the three ids, all other fields are lookups.
	private Double percentualTransacao;
    private Double valorServicosTransacao;
    private Double valorIssTransacao;
    private Double valorIssRetidoTransacao;
    private String _nfseStatus;
    
    public NotaFiscalTransacao(){}
    
	// Sets only the note id; idTransacao, the key and all stored values stay null until set.
	public NotaFiscalTransacao(Integer idNotaFiscal) {
		this.idNotaFiscal = idNotaFiscal;
	}

	@Field(value = "id_nota_fiscal_transacao", isPrimaryKey=true)
	public Integer getIdNotaFiscalTransacao() {
		return idNotaFiscalTransacao;
	}
	public void setIdNotaFiscalTransacao(Integer idNotaFiscalTransacao) {
		this.idNotaFiscalTransacao = idNotaFiscalTransacao;
	}
	@Field("id_nota_fiscal")
	public Integer getIdNotaFiscal() {
		return idNotaFiscal;
	}
	public void setIdNotaFiscal(Integer idNotaFiscal) {
		this.idNotaFiscal = idNotaFiscal;
	}
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	// Because both joins are inner joins, these lookups resolve only for link rows whose
	// transaction and note both exist, and a link row missing either is not returned by the
	// default query.
	@Lookup(columnAlias="t", column="data_vencimento", alias = "_dataVencimento")
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	public void set_dataVencimento(Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}
	@Lookup(columnAlias="t", column="valor_original", alias = "_valorOriginal")
	public Double get_valorOriginal() {
		return _valorOriginal;
	}
	public void set_valorOriginal(Double _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}
	@Lookup(columnAlias="t", column="valor", alias = "_valor")
	public Double get_valor() {
		return _valor;
	}
	public void set_valor(Double _valor) {
		this._valor = _valor;
	}
	@Lookup(columnAlias="t", column="status", alias = "_statusTransacao")
	public String get_statusTransacao() {
		return _statusTransacao;
	}
	public void set_statusTransacao(String _statusTransacao) {
		this._statusTransacao = _statusTransacao;
	}
	@Lookup(columnAlias="t", column="situacao", alias = "_situacaoTransacao")
	public String get_situacaoTransacao() {
		return _situacaoTransacao;
	}
	public void set_situacaoTransacao(String _situacaoTransacao) {
		this._situacaoTransacao = _situacaoTransacao;
	}
	@Lookup(columnAlias="t", column="data_emissao", alias = "_dataEmissaoTransacao")
	public Date get_dataEmissaoTransacao() {
		return _dataEmissaoTransacao;
	}
	public void set_dataEmissaoTransacao(Date _dataEmissaoTransacao) {
		this._dataEmissaoTransacao = _dataEmissaoTransacao;
	}
	@Lookup(columnAlias="t", column="origem", alias = "_origemTransacao")
	public String get_origemTransacao() {
		return _origemTransacao;
	}
	public void set_origemTransacao(String _origemTransacao) {
		this._origemTransacao = _origemTransacao;
	}
	@Lookup(columnAlias="t", column="id_org", alias = "_idOrg")
	public Integer get_idOrg() {
		return _idOrg;
	}
	public void set_idOrg(Integer _idOrg) {
		this._idOrg = _idOrg;
	}
	
	// columnAlias and column together form a subquery summing the active receipts of the transaction
	@Lookup(columnAlias="(select round( sum(recebimento", column="valor_recebido), 2) from tb_transacao_recebimento recebimento where recebimento.id_transacao = t.id_transacao and recebimento.status = 'ATIVO')", alias = "valorPagoReal")
	public Double get_valorPagoReal() {
		return _valorPagoReal;
	}

	public void set_valorPagoReal(Double _valorPagoReal) {
		this._valorPagoReal = _valorPagoReal;
	}
	
	@Field("percentual_transacao")
	public Double getPercentualTransacao() {
		return percentualTransacao;
	}
	public void setPercentualTransacao(Double percentualTransacao) {
		this.percentualTransacao = percentualTransacao;
	}
	
	@Field("valor_servicos_transacao")
	public Double getValorServicosTransacao() {
		return valorServicosTransacao;
	}
	public void setValorServicosTransacao(Double valorServicosTransacao) {
		this.valorServicosTransacao = valorServicosTransacao;
	}

	@Field("valor_iss_transacao")
	public Double getValorIssTransacao() {
		return valorIssTransacao;
	}
	public void setValorIssTransacao(Double valorIssTransacao) {
		this.valorIssTransacao = valorIssTransacao;
	}
	
	@Field("valor_iss_retido_transacao")
	public Double getValorIssRetidoTransacao() {
		return valorIssRetidoTransacao;
	}
	public void setValorIssRetidoTransacao(Double valorIssRetidoTransacao) {
		this.valorIssRetidoTransacao = valorIssRetidoTransacao;
	}
	

	// The note's status comes from the nf join and is matched with EXACT_V2; it is the only lookup
	// in this class that sets a matchMode.
	@Lookup(columnAlias="nf", column="nfse_status", alias = "_nfseStatus", matchMode = MatchMode.EXACT_V2)
	public String get_nfseStatus() {
		return _nfseStatus;
	}
	public void set_nfseStatus(String _nfseStatus) {
		this._nfseStatus = _nfseStatus;
	}
}
