package financeiro.persistencia.tables.api.financeiro;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.RestEntity;

/**
 * A boleto as the boleto API hands it out: its id, status and organisation, and the printable
 * content (filled by the caller, not a column).
 */
@Table(value = "tb_boleto", excludeFields = { "id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao" })
public class BoletoRest extends RestEntity implements Serializable {
	private Integer idBoleto;
	private String status;
	private Integer idOrg;
	private BoletoContentRest content;

	@Field(value = "id_boleto", isPrimaryKey = true)
	public Integer getIdBoleto() {
		return idBoleto;
	}

	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("id_org")
	public Integer getIdOrg() {
		return idOrg;
	}

	public void setIdOrg(Integer idOrg) {
		this.idOrg = idOrg;
	}

	public BoletoContentRest getContent() {
		return content;
	}

	public void setContent(BoletoContentRest content) {
		this.content = content;
	}
}
