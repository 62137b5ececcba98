/*
 * Maps tb_convenio_transacao: a Convenio-shaped row with its own generator, plus ordem and valor
 * columns, where valor overrides the parent's value accessors.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;

@Table(
		value = "tb_convenio_transacao",
		generator = "gen_tb_convenio_transacao",
		excludeFields = ""
)
public class ConvenioTransacao extends Convenio {
	
	private Integer ordem;
	
	private Double valor;
	
	@Field
	public Integer getOrdem() {
		return ordem;
	}
	
	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}
	

	@Override
	@Field
	public Double getValor() {
		return valor;
	}
	
	@Override
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	
}
