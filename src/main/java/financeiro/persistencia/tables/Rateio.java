/*
 * Maps one row of tb_rateio, an allocation with a description, a status and a client id, and
 * guards its deletion. Its key is the idRateio that RateioCentroCusto and RateioPlanoConta rows
 * carry to link back to it.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * Each delete check queries a child table by :idRateio, named after this bean's key property.
 * Their messages say deletion is refused while cost-center or plan-account rows still point at
 * this allocation.
 */
@Table(value = "tb_rateio", generator = "gen_tb_rateio", excludeFields = "id_org")
@ValidateDelete(itens={
		@ValidateItem(
				query="tb_rateio_centro_custo trcc where trcc.id_rateio = :idRateio ",
				message="Impossível excluir Rateio, devido a possuir Centro de Custo relacionado."),
		@ValidateItem(
				query="tb_rateio_plano_conta trpc where trpc.id_rateio = :idRateio ",
				message="Impossível excluir Rateio, devido a possuir Plano de Conta relacionado.")
		})
public class Rateio extends Base implements Serializable {
	
	private Integer idRateio;
	private String descricao;
	private String status;
	private Integer idCliente;

	// With no value, the column names for status and descricao are left to the annotation default.
	@Field
	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	@Field(value="id_rateio", isPrimaryKey = true)
	public Integer getIdRateio() {
		return idRateio;
	}


	public void setIdRateio(Integer idRateio) {
		this.idRateio = idRateio;
	}


	@Field
	public String getDescricao() {
		return descricao;
	}


	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}


	@Field(value="id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}


	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}
	
	

}
