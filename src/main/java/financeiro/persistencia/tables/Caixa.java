/*
 * Maps a row of tb_caixa, holding a date, previous balance, balance, inflows, outflows and the
 * owning user's id, together with the user's description read from tb_usuario. Before a delete it
 * registers CaixaEvent.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_caixa", generator = "gen_tb_caixa", excludeFields = "")
@QueryDefault(alias = "c", from = "tb_caixa c, tb_usuario u ", where = "c.id_usuario = u.id_usuario ") 
@Events(events = { @Event( eventClass = CaixaEvent.class, eventType = EventType.BEFORE_DELETE) })
public class Caixa extends Base implements Serializable {

	private Integer idCaixa;
	private Date data;
	private Double saldoAnterior;
	private Double saldo;
	private Double entradas;
	private Double saidas;	
	private Integer idUsuario; 
	private String _usuario;
	
	public Caixa() {}
	
	@Field(value = "id_caixa", isPrimaryKey = true)
	public Integer getIdCaixa() {
		return idCaixa;
	}
	
	public void setIdCaixa(Integer idCaixa) {
		this.idCaixa = idCaixa;
	}
	
	@Field
	public Date getData() {
		return data;
	}
	
	public void setData(Date data) {
		this.data = data;
	}
	
	@Field(value = "saldo_anterior")
	public Double getSaldoAnterior() {
		return saldoAnterior;
	}
	
	public void setSaldoAnterior(Double saldoAnterior) {
		this.saldoAnterior = saldoAnterior;
	}
	
	@Field
	public Double getSaldo() {
		return saldo;
	}
	
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
	@Field
	public Double getEntradas() {
		return entradas;
	}
	
	public void setEntradas(Double entradas) {
		this.entradas = entradas;
	}
	
	@Field
	public Double getSaidas() {
		return saidas;
	}
	
	public void setSaidas(Double saidas) {
		this.saidas = saidas;
	}
	
	@Field(value = "id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}
	
	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}
	
	// Read from u.descricao through the default query's join, not from a tb_caixa column.
	@Lookup(column = "descricao", alias = "_usuario", columnAlias = "u")
	public String get_usuario() {
		return _usuario;
	}

	public void set_usuario(String usuario) {
		this._usuario = usuario;
	}
}
