/*
 * Maps tb_maxipago_webhook_log, which keeps the raw XML body of each MaxiPago webhook call under
 * an auto-incremented id. No other column is mapped, so the stored payload carries everything
 * recorded about a call.
 */
package financeiro.persistencia.tables.boleto;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_maxipago_webhook_log", generator = "gen_tb_maxipago_webhook_log", excludeFields = "id_org")
@QueryDefault(alias = "max_log", from = "tb_maxipago_webhook_log max_log ", where = " 1=1 ")
public class MaxipagoWebhookLog extends Base {
	private Integer idMaxipagoWebhookLog;
	/**
	 * Kept as an unparsed string.
	 */
	private String xml;
	
	@Field(value = "id_maxipago_webhook_log", isPrimaryKey=true, isAutoIncrement=true)
	public Integer getIdMaxipagoWebhookLog() {
		return idMaxipagoWebhookLog;
	}

	public void setIdMaxipagoWebhookLog(Integer idMaxipagoWebhookLog) {
		this.idMaxipagoWebhookLog = idMaxipagoWebhookLog;
	}
	
	@Field("xml")
	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
