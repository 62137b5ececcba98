/*
 * Stores the preferred due days an organisation offers, one row per day number with a status and a
 * description. The insert and update checks query the same table by dia and id_org, so an
 * organisation holds one row per day number. The description getter carries no @Field annotation.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

@Table(value = "tb_dia_preferencial_vencimento", generator = "gen_tb_dia_preferencial_vencimento", excludeFields = {})
@QueryDefault(alias="dia_pref",from="tb_dia_preferencial_vencimento dia_pref ", where=" 1=1 ")
@ValidateInsert(itens={@ValidateItem(query=" tb_dia_preferencial_vencimento where dia = :dia and id_org = :id_org ", message="Este dia já está cadastrado nesta organização")})
@ValidateUpdate(itens={@ValidateItem(query=" tb_dia_preferencial_vencimento where dia = :dia and id_org = :id_org and id_dia_preferencial_vencimento <> :idDiaPreferencialVencimento ", message="Este dia já está cadastrado nesta organização")})
public class DiaPreferencialVencimento extends Base {
	
	private Integer idDiaPreferencialVencimento;
	private Integer dia;
	private String status;
	private String descricao;
	
	@Field(value="id_dia_preferencial_vencimento", isPrimaryKey=true)
	public Integer getIdDiaPreferencialVencimento() {
		return idDiaPreferencialVencimento;
	}
	
	public void setIdDiaPreferencialVencimento(Integer idDiaPreferencialVencimento) {
		this.idDiaPreferencialVencimento = idDiaPreferencialVencimento;
	}
	
	@Field(value="dia")
	public Integer getDia() {
		return dia;
	}
	
	public void setDia(Integer dia) {
		this.dia = dia;
	}
	
	// Uses MatchMode.EXACT_V2 for status, unlike the EXACT mode of Desconto.
	@Field(value="status", matchMode = MatchMode.EXACT_V2)
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	// No @Field here, so descricao is not declared as a column of tb_dia_preferencial_vencimento.
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
