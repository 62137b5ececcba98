/*
 * Maps one row of tb_nota_fiscal_consumidor_carta_correcao, a numbered correction text attached to
 * an avulsa consumer invoice, with the protocol data and the return message. The default query
 * inner-joins each row to its invoice, so a correction whose invoice row is missing is not listed.
 * Every member is a plain getter/setter pair whose @Field annotation names its column.
 */
package financeiro.persistencia.tables.nsfe;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Excludes id_org like the configuration table, and unlike the log tables, which exclude nothing.
 */
@Table(value="tb_nota_fiscal_consumidor_carta_correcao"
		, generator="gen_tb_nota_fiscal_consumidor_carta_correcao"
		, excludeFields="id_org")
@QueryDefault(alias="nfcc", 
	from="tb_nota_fiscal_consumidor_carta_correcao nfcc " + 
			"\tJOIN tb_nota_fiscal_consumidor_avulsa nfca " + 
			"\t\tON (nfca.id_nota_fiscal_consumidor_avulsa = nfcc.id_nota_fiscal_consumidor_avulsa) "
	, where=" 1=1 ")
public class NotaFiscalConsumidorCartaCorrecao extends Base {

	private Integer idNotaFiscalConsumidorCartaCorrecao;
	private Integer idNotaFiscalConsumidorAvulsa;
	/**
	 * Mapped as a plain column, and nothing here assigns it or enforces uniqueness per invoice.
	 */
	private Integer sequencia;
	private Timestamp dataRegistro;
	private String texto;
	/**
	 * numeroProtocolo and dataProtocolo are separate columns, so either can be set without the
	 * other.
	 */
	private String numeroProtocolo;
	private Timestamp dataProtocolo;
	private String mensagemRetorno;

	
	/**
	 * Primary key without isAutoIncrement, unlike the log tables, so its value comes from outside
	 * this bean, possibly through the table's declared generator.
	 */
	@Field(value="id_nota_fiscal_consumidor_carta_correcao", isPrimaryKey=true)
	public Integer getIdNotaFiscalConsumidorCartaCorrecao() {
		return idNotaFiscalConsumidorCartaCorrecao;
	}

	public void setIdNotaFiscalConsumidorCartaCorrecao(
			Integer idNotaFiscalConsumidorCartaCorrecao) {
		this.idNotaFiscalConsumidorCartaCorrecao = idNotaFiscalConsumidorCartaCorrecao;
	}

	/**
	 * Not marked updatable=false, unlike the logs' invoice link, so an update writes whatever
	 * value is set here.
	 */
	@Field("id_nota_fiscal_consumidor_avulsa")
	public Integer getIdNotaFiscalConsumidorAvulsa() {
		return idNotaFiscalConsumidorAvulsa;
	}

	public void setIdNotaFiscalConsumidorAvulsa(
			Integer idNotaFiscalConsumidorAvulsa) {
		this.idNotaFiscalConsumidorAvulsa = idNotaFiscalConsumidorAvulsa;
	}

	@Field("data_registro")
	public Timestamp getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(Timestamp dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	@Field("texto")
	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}
	
	@Field("numero_protocolo")
	public String getNumeroProtocolo() {
		return numeroProtocolo;
	}

	public void setNumeroProtocolo(String numeroProtocolo) {
		this.numeroProtocolo = numeroProtocolo;
	}

	@Field("data_protocolo")
	public Timestamp getDataProtocolo() {
		return dataProtocolo;
	}

	public void setDataProtocolo(Timestamp dataProtocolo) {
		this.dataProtocolo = dataProtocolo;
	}

	@Field("mensagem_retorno")
	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}

	@Field("sequencia")
	public Integer getSequencia() {
		return sequencia;
	}

	public void setSequencia(Integer sequencia) {
		this.sequencia = sequencia;
	}

}
