/*
 * Persistent bean for a row of tb_banco. BancoEvent runs before insert and update to keep numero
 * unique within an organization. A delete is refused while any tb_agencia row references the bank.
 * toString returns the name.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_banco", generator = "gen_tb_banco", excludeFields = {"id_org"})
@Events(events = {
        @Event(eventClass = BancoEvent.class, eventType = EventType.BEFORE_INSERT),
        @Event(eventClass = BancoEvent.class, eventType = EventType.BEFORE_UPDATE)
})
@ValidateDelete(itens = @ValidateItem(query = "tb_agencia where id_banco = :pk"
        , message = "Não é possivel excluir este Banco pois existem Agências associadas a ele."))
public class Banco extends Base implements Serializable {
    private Integer idBanco;
    // Bank number. BancoEvent rejects a second bank with the same numero and id_org.
    private String numero;
    private String nome;
    private String descricao;
    // AgenciaConta reads this column as _idCliente through its lookup on b.id_cliente.
    private Integer idCliente;

    @Override
    public String toString() {
        return this.getNome();
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Field
    public String getDescricao() {
        return descricao;
    }

    public void setIdBanco(Integer id_banco) {
        this.idBanco = id_banco;
    }

    @Field(value = "id_banco", isPrimaryKey = true)
    public Integer getIdBanco() {
        return idBanco;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Field
    public String getNome() {
        return nome;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    @Field
    public String getNumero() {
        return numero;
    }

    @Field("id_cliente")
    public Integer getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

}
