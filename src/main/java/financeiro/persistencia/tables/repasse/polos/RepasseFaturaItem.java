/*
 * Maps a tb_repasse_fatura_item row, which ties a fatura to one repasse movement. The movement's
 * amount and the description of its tb_plano_conta row are read through the joins in
 * @QueryDefault.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner, so an item whose movement row, or that movement's plano conta row, is
 * missing is left out of the default query's results.
 */
@Table(value = "tb_repasse_fatura_item", generator = "gen_tb_repasse_fatura_item", excludeFields = "")
@QueryDefault(alias = "rfi", from = " tb_repasse_fatura_item rfi "
		+ "	inner join tb_repasse_movimento rm "
		+ "	on (rm.id_repasse_movimento = rfi.id_repasse_movimento) "
		+ "	inner join tb_plano_conta pc "
		+ "		on (pc.id_plano_conta = rm.id_plano_conta) ", where = " 1=1 ")
public class RepasseFaturaItem extends Base {
	
	private Integer idRepasseFaturaItem;
	private Integer idRepasseFatura;
	private Integer idRepasseMovimento;

	private Double _valor;
	private String _planoConta;
	
	@Field(value = "id_repasse_fatura_item", isPrimaryKey = true)
	public Integer getIdRepasseFaturaItem() {
		return idRepasseFaturaItem;
	}
	public void setIdRepasseFaturaItem(Integer idRepasseFaturaItem) {
		this.idRepasseFaturaItem = idRepasseFaturaItem;
	}

	@Field("id_repasse_fatura")
	public Integer getIdRepasseFatura() {
		return idRepasseFatura;
	}
	public void setIdRepasseFatura(Integer idRepasseFatura) {
		this.idRepasseFatura = idRepasseFatura;
	}

	@Field("id_repasse_movimento")
	public Integer getIdRepasseMovimento() {
		return idRepasseMovimento;
	}
	public void setIdRepasseMovimento(Integer idRepasseMovimento) {
		this.idRepasseMovimento = idRepasseMovimento;
	}
	
	/**
	 * Amount of the linked movement, not stored on the item row itself; it stays null until the
	 * item is loaded through the default query.
	 */
	@Lookup(columnAlias = "rm", column = "valor", alias = "_valor")
	public Double get_valor() {
		return _valor;
	}

	public void set_valor(Double _valor) {
		this._valor = _valor;
	}

	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}

}
