/*
 * Persistence bean for a bank instruction, holding a primary key and a description, with a delete
 * check against linked receiving methods and a default query over its table.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value = "tb_instrucao_bancaria", generator = "gen_tb_instrucao_bancaria", excludeFields = "")
@ValidateDelete(itens = { @ValidateItem(query = " tb_metodo_recebimento_instrucao WHERE id_instrucao_bancaria = :pk ", message = "Esta instru\u00e7\u00e3o banc\u00e1ria est\u00e1 associada a m\u00e9todos de recebimento!") })
@QueryDefault(alias = "ib", from = " tb_instrucao_bancaria ib ", where = " 1=1 ")  
public class InstrucaoBancaria extends Base {
	// Both fields are public, so they can be read and written directly as well as through the
	// accessors.
	public Integer idInstrucaoBancaria;
	public String descricao;
	
	@Field
	public String getDescricao() {
		return this.descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Field(value = "id_instrucao_bancaria", isPrimaryKey = true)
	public Integer getIdInstrucaoBancaria() {
		return this.idInstrucaoBancaria;
	}
	public void setIdInstrucaoBancaria(Integer id_instrucao_bancaria) {
		this.idInstrucaoBancaria = id_instrucao_bancaria;
	}
	
	@Override
	public String toString() {
		// Returns an empty string for a null description, so code that displays the object never
		// receives null.
		return this.descricao == null ? "" : this.descricao;
	}
}
