/*
 * Maps a job payload row that holds the JSON in a single text column. The bean neither parses nor
 * validates it, so the code that writes a rotina's payload and the code that reads it must agree
 * on its shape.
 */
package base.persistencia.tables.job;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Payload of a queued job (JSON text); the FilaProcessamento row points at it by id_referencia.
 */
@Table(value = "tb_fila_processamento_data", generator = "gen_tb_fila_processamento_data")
public class FilaProcessamentoData extends Base {

	private Integer idFilaProcessamentoData;
	/**
	 * The whole payload as one string.
	 */
	private String dataObject;

	@Field(value = "id_fila_processamento_data", isPrimaryKey = true)
	public Integer getIdFilaProcessamentoData() {
		return idFilaProcessamentoData;
	}

	public void setIdFilaProcessamentoData(Integer idFilaProcessamentoData) {
		this.idFilaProcessamentoData = idFilaProcessamentoData;
	}

	@Field("data_object")
	public String getDataObject() {
		return dataObject;
	}

	public void setDataObject(String dataObject) {
		this.dataObject = dataObject;
	}
}
