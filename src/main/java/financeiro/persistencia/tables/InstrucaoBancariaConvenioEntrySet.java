/*
 * Public-field holder grouping a key, agreement and instruction text, a value and dates.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

public class InstrucaoBancariaConvenioEntrySet {
	public String key;
	public StringBuffer descricaoConvenios;
	public String dataValidade;
	public Double valor;
	public Date data;
	public StringBuffer instrucaoBancaria;
}
