/*
 * Declares one Integer identifier property, idNotaFiscalGuiaRetencao, with getter and setter.
 */
package financeiro.persistencia.tables.pesquisa;

public interface INotaFiscalGuiaRetencao {

	Integer getIdNotaFiscalGuiaRetencao();

	void setIdNotaFiscalGuiaRetencao(Integer idNotaFiscalGuiaRetencao);
	
}
