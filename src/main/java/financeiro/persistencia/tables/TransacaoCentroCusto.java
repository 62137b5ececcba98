/*
 * Maps one allocation of a transaction item to a cost centre, holding a value and a percentage,
 * and implements ICentroCusto through idCentroCusto(), percentual() and valor(). The default query
 * inner-joins the item, cost centre, transaction and the item's account plan, so an allocation is
 * listed only if all four rows exist. Inserts, updates and deletes are passed to
 * TransacaoCentroCustoEvent beforehand, and no after-events are registered.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_transacao_centro_custo", generator = "gen_tb_transacao_centro_custo", excludeFields = "")
@QueryDefault(
	alias = "tcc",
	from = " tb_transacao_centro_custo tcc"
		+ " inner join tb_transacao_item ti"
		+ " on ti.id_transacao_item = tcc.id_transacao_item"
		+ " inner join tb_centro_custo cc"
		+ " on tcc.id_centro_custo = cc.id_centro_custo"
		+ " inner join tb_transacao t"
		+ " on t.id_transacao = ti.id_transacao"
		+ " inner join tb_plano_conta pc"
		+ " on pc.id_plano_conta = ti.id_plano_conta ",
	where = " tcc.id_centro_custo = cc.id_centro_custo "
)
@Events(events = {
	@Event(eventClass = TransacaoCentroCustoEvent.class, eventType = EventType.BEFORE_DELETE),
	@Event(eventClass = TransacaoCentroCustoEvent.class, eventType = EventType.BEFORE_INSERT),
	@Event(eventClass = TransacaoCentroCustoEvent.class, eventType = EventType.BEFORE_UPDATE)})
public class TransacaoCentroCusto extends Base implements Serializable, ICentroCusto {

	// Changing this value makes instances serialized earlier fail to deserialize.
	private static final long serialVersionUID = -7337656450113743067L;

	private Integer idTransacaoCentroCusto;
	private Integer idCentroCusto;
	private Integer idTransacaoItem;
	private Double valor;
	private Double percentual;
	private String status;

	private String _centroCusto;
	private Integer _idTransacao;

	public TransacaoCentroCusto() {
	}

	// Ties the allocation to its item and leaves the centre, value and percentage null for the
	// caller to set.
	public TransacaoCentroCusto(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}

	// @Override shows that this primary-key getter also satisfies a declaration in ICentroCusto or
	// Base.
	@Override
	@Field(value = "id_transacao_centro_custo", isPrimaryKey = true)
	public Integer getIdTransacaoCentroCusto() {
		return idTransacaoCentroCusto;
	}

	public void setIdTransacaoCentroCusto(Integer idTransacaoCentroCusto) {
		this.idTransacaoCentroCusto = idTransacaoCentroCusto;
	}

	@Field("id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}

	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}

	@Field("id_transacao_item")
	public Integer getIdTransacaoItem() {
		return idTransacaoItem;
	}

	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}

	@Field
	public Double getValor() {
		return valor;
	}

	// The setters for valor and percentual are overrides as well. Neither one adjusts the other,
	// so setting percentual to 50 leaves valor as it was.
	@Override
	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field
	public Double getPercentual() {
		return percentual;
	}

	@Override
	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	@Field
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	// Returns the same field as getIdCentroCusto. percentual() and valor() below likewise return
	// the fields behind their getters.
	@Override
	public Integer idCentroCusto() {
		return this.idCentroCusto;
	}

	@Override
	public Double percentual() {
		return percentual;
	}

	@Override
	public Double valor() {
		return valor;
	}

	@Lookup(columnAlias = "cc", column = "descricao", alias = "_centroCusto")
	public String get_centroCusto() {
		return _centroCusto;
	}

	public void set_centroCusto(String _centroCusto) {
		this._centroCusto = _centroCusto;
	}

	// Taken from the item row ti, so the transaction id comes through the item rather than from a
	// column of this table.
	@Lookup(columnAlias = "ti", column = "id_transacao", alias = "_idTransacao")
	public Integer get_idTransacao() {
		return _idTransacao;
	}
	public void set_idTransacao(Integer _idTransacao) {
		this._idTransacao = _idTransacao;
	}


}
