/*
 * Maps one row of tb_reports_usuario through the persistence library's annotations: each getter's
 * @Field names its column, and gen_tb_reports_usuario is named as the table's generator.
 */
package base.persistencia.tables.reports;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_reports_usuario", generator = "gen_tb_reports_usuario")
public class ReportsUsuario extends Base {

	private Integer idReportsUsuario;
	private Integer idUsuario;
	private String report;
	private String reportPersonalizado;

	/**
	 * The primary key; the mapping sits on the getter, so the setter needs no annotation.
	 */
	@Field(value = "id_reports_usuario", isPrimaryKey = true)
	public Integer getIdReportsUsuario() {
		return idReportsUsuario;
	}

	public void setIdReportsUsuario(Integer idReportsUsuario) {
		this.idReportsUsuario = idReportsUsuario;
	}

	/**
	 * Links the row to a user by id alone, as a plain Integer rather than a loaded object.
	 */
	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field("report")
	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	@Field("report_personalizado")
	public String getReportPersonalizado() {
		return reportPersonalizado;
	}

	public void setReportPersonalizado(String reportPersonalizado) {
		this.reportPersonalizado = reportPersonalizado;
	}
}
