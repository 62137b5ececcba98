/*
 * Extends transaction items with plan settings: a separation flag, installment count, start day,
 * month and year, due-date type and a group.
 */
package financeiro.persistencia.tables;

public interface IPlanoServico extends ITransacaoItem {
	public Integer getSeparar();

	public void setSeparar(Integer separar);
	
	public void setNumeroParcelas(Integer numeroParcelas);
	
	public void setDiaInicio(Integer diaInicio);
	
	public void setMesInicio(Integer mesInicio);
	
	public void setAnoInicio(Integer anoInicio);
	
	public void set_tipoVencimento(String tipoVencimento);

	public String getGrupo();
}
