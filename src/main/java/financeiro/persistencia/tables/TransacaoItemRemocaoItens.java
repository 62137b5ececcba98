/*
 * Extends the item bean with two more annotated fields on tb_transacao_item: idItens under column
 * idItens, and numeroParcelasAssociadas under numero_parcelas. It redeclares @Table with only the
 * table name.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;

@Table("tb_transacao_item")
public class TransacaoItemRemocaoItens extends TransacaoItem {

	private static final long	serialVersionUID		= 5378247604791767748L;

	private String				idItens;

	private Integer				numeroParcelasAssociadas;

	@Field("idItens")
	public String getIdItens() {
		return idItens;
	}

	public void setIdItens(String idItens) {
		this.idItens = idItens;
	}

	@Field("numero_parcelas")
	public Integer getNumeroParcelasAssociadas() {
		return numeroParcelasAssociadas;
	}

	public void setNumeroParcelasAssociadas(Integer numeroParcelasAssociadas) {
		this.numeroParcelasAssociadas = numeroParcelasAssociadas;
	}

}
