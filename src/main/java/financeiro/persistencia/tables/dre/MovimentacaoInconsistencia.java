package financeiro.persistencia.tables.dre;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.beans.Base;

/**
 * One kind of inconsistency of the cost-centre movements: how many transactions have it and why.
 */
public class MovimentacaoInconsistencia extends Base implements Serializable {
	private Integer qtd;
	private String motivo;

	@Field("qtd")
	public Integer getQtd() {
		return qtd;
	}

	public void setQtd(Integer qtd) {
		this.qtd = qtd;
	}

	@Field("motivo")
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
}
