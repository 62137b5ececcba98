/*
 * Maps one row of tb_remessa_historico_item, which links a remittance history record to one
 * boleto, onto a bean for the swa persistency framework. Only the item key and the two foreign
 * keys are real columns. The underscore fields are read-only lookups filled by the default query
 * from the joined boleto and the payer's profile. The generated item key, the parent history id
 * and the boleto id are the only values this bean writes.
 */
package financeiro.persistencia.tables.boleto.remessa;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Every join is an inner join, so an item is only returned when its parent history, that history's
 * creating user, its boleto and the boleto's payer profile all exist.
 */
@Table(value = "tb_remessa_historico_item", generator = "gen_tb_remessa_historico_item",
        excludeFields = {"id_org"})
@QueryDefault(alias = "rhi",
        from = "tb_remessa_historico_item rhi " +
                "\tjoin tb_remessa_historico rh " +
                "\ton (rh.id_remessa_historico = rhi.id_remessa_historico)" +
                "\tjoin tb_usuario u " +
                "\t\t\t\ton (u.id_usuario = rh.id_usuario_criacao) " +
                "\tjoin tb_boleto b" +
                "\t\t\t\ton (b.id_boleto = rhi.id_boleto) " +
                "\tjoin tb_perfil pag " +
                "\t\t\t\ton (pag.id_perfil = b.id_pagador) "
        , where = " 1=1 ")
public class RemessaHistoricoItem extends Base {

    private Integer idRemessaHistoricoItem;
    private Integer idRemessaHistorico;
    private Integer idBoleto;
    // Typed as java.sql.Date to receive b.data_vencimento directly from the lookup.
    private Date _dataVencimento;
    private String _nossoNumero;
    private String _status;
    private String _pagador;
    private Double _valor;

    @Field(value = "id_remessa_historico_item", isPrimaryKey = true)
    public Integer getIdRemessaHistoricoItem() {
        return idRemessaHistoricoItem;
    }

    public void setIdRemessaHistoricoItem(Integer idRemessaHistoricoItem) {
        this.idRemessaHistoricoItem = idRemessaHistoricoItem;
    }

    // Marked updatable = false, so the parent link is written on insert and never changed by an
    // update.
    @Field(value = "id_remessa_historico", updatable = false)
    public Integer getIdRemessaHistorico() {
        return idRemessaHistorico;
    }

    public void setIdRemessaHistorico(Integer idRemessaHistorico) {
        this.idRemessaHistorico = idRemessaHistorico;
    }

    // Also fixed after insert. Moving an item to another boleto takes a new item row.
    @Field(value = "id_boleto", updatable = false)
    public Integer getIdBoleto() {
        return idBoleto;
    }

    public void setIdBoleto(Integer idBoleto) {
        this.idBoleto = idBoleto;
    }

    @Lookup(columnAlias = "b", column = "data_vencimento", alias = "_dataVencimento")
    public Date get_dataVencimento() {
        return _dataVencimento;
    }

    public void set_dataVencimento(Date _dataVencimento) {
        this._dataVencimento = _dataVencimento;
    }

    @Lookup(columnAlias = "b", column = "nosso_numero", alias = "_nossoNumero")
    public String get_nossoNumero() {
        return _nossoNumero;
    }

    public void set_nossoNumero(String _nossoNumero) {
        this._nossoNumero = _nossoNumero;
    }

    @Lookup(columnAlias = "b", column = "status", alias = "_status")
    public String get_status() {
        return _status;
    }

    public void set_status(String _status) {
        this._status = _status;
    }

    @Lookup(columnAlias = "pag", column = "nome", alias = "_pagador")
    public String get_pagador() {
        return _pagador;
    }

    public void set_pagador(String _pagador) {
        this._pagador = _pagador;
    }

    // Copies b.valor_boleto into a Double, so it reflects the boleto's current value at query time
    // rather than a value stored on the item.
    @Lookup(columnAlias = "b", column = "valor_boleto", alias = "_valor")
    public Double get_valor() {
        return _valor;
    }

    public void set_valor(Double _valor) {
        this._valor = _valor;
    }
}
