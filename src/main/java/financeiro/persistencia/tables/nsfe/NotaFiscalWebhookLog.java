/*
 * Maps one row of tb_nota_fiscal_webhook_log: a log entry that ties a received JSON payload and a
 * description to a nota fiscal through idNotaFiscal, stamped with dataRegistro. Each @Field on a
 * getter names its column. The default query inner-joins tb_nota_fiscal, so a log row is listed
 * only while its nota fiscal row exists.
 */
package financeiro.persistencia.tables.nsfe;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields is empty, so unlike the other mapped tables here no column such as id_org is left
 * out.
 */
@Table (value = "tb_nota_fiscal_webhook_log", generator = "xx", excludeFields = {  })
@QueryDefault (
          alias = "nfhl"
		, from  = 	"tb_nota_fiscal_webhook_log nfhl "
		+ 			"	JOIN tb_nota_fiscal nf "
		+ 			"		ON (nf.id_nota_fiscal = nfhl.id_nota_fiscal) "
		, where = " 1=1 "
)
public class NotaFiscalWebhookLog extends Base{

	private Integer idNotaFiscalWebhookLog;
	private Integer idNotaFiscal;
	// Timestamp of the log entry, mapped to data_registro; nothing in this class sets it.
	private Timestamp dataRegistro;
	private String descricao;
	// Holds the received payload as text. Its column is named json, not json_recebido, so queries
	// and filters must use that name.
	private String jsonRecebido;

	/**
	 * Obtem idNotaFiscalWebhookLog
	 *
	 * @return IdNotaFiscalWebhookLog
	 */
	@Field(value = "id_nota_fiscal_webhook_log", isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdNotaFiscalWebhookLog() {
		return idNotaFiscalWebhookLog;
	}

	/**
	 * Define idNotaFiscalWebhookLog
	 *
	 * @param idNotaFiscalWebhookLog 
	 */
	public void setIdNotaFiscalWebhookLog(Integer idNotaFiscalWebhookLog) {
		this.idNotaFiscalWebhookLog = idNotaFiscalWebhookLog;
	}

	/**
	 * Obtem idNotaFiscal
	 *
	 * @return IdNotaFiscal
	 */
	@Field("id_nota_fiscal")
	public Integer getIdNotaFiscal() {
		return idNotaFiscal;
	}

	/**
	 * Define idNotaFiscal
	 *
	 * @param idNotaFiscal 
	 */
	public void setIdNotaFiscal(Integer idNotaFiscal) {
		this.idNotaFiscal = idNotaFiscal;
	}

	/**
	 * Obtem dataRegistro
	 *
	 * @return DataRegistro
	 */
	@Field("data_registro")
	public Timestamp getDataRegistro() {
		return dataRegistro;
	}

	/**
	 * Define dataRegistro
	 *
	 * @param dataRegistro 
	 */
	public void setDataRegistro(Timestamp dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	/**
	 * Obtem descricao
	 *
	 * @return Descricao
	 */
	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Define descricao
	 *
	 * @param descricao 
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Obtem jsonRecebido
	 *
	 * @return JsonRecebido
	 */
	@Field("json")
	public String getJsonRecebido() {
		return jsonRecebido;
	}

	/**
	 * Define jsonRecebido
	 *
	 * @param jsonRecebido 
	 */
	public void setJsonRecebido(String jsonRecebido) {
		this.jsonRecebido = jsonRecebido;
	}

}
