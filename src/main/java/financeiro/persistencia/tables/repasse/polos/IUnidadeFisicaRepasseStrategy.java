package financeiro.persistencia.tables.repasse.polos;

/**
 *
 * Propriedades comuns de um repasse de unidade fisica (Id, Percentual e Label).
 */
public interface IUnidadeFisicaRepasseStrategy {
	
	public Integer getIdRepassePoloConta();
	public void setIdRepassePoloConta(Integer idRepassePoloConta);
	public Double getPercentual();
	public void setPercentual(Double percentual);
	/**
	 * Only a getter is required, so implementers expose the owner label as read-only.
	 */
	public String get_labelDono();

}
