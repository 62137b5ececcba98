/*
 * Maps one row of tb_remessa_historico, a record of a generated bank remittance file, onto a bean
 * for the swa persistency framework. The @QueryDefault joins the creating user and the receiving
 * method so that reads also fill the two underscore lookup fields with their names. Insert and
 * delete raise a StorableEvent, and the IStorable overrides describe where the file lives: a path
 * pattern per organisation, a reference type and id, and the on-disk file and folder names.
 */
package financeiro.persistencia.tables.boleto.remessa;

import base.storage.IStorable;
import base.storage.StorableEvent;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * Keys come from the gen_tb_remessa_historico generator, and id_org is left out of the column
 * mapping. Both joins are inner joins, so the default query omits history rows whose creating user
 * or receiving method has no matching row.
 */
@Table(value = "tb_remessa_historico", generator = "gen_tb_remessa_historico",
        excludeFields = {"id_org"})
@QueryDefault(alias = "rh",
        from = "tb_remessa_historico rh " +
                "\tjoin tb_usuario u on (u.id_usuario = rh.id_usuario_criacao) " +
                "\tjoin tb_metodo_recebimento mr on (mr.id_metodo_recebimento = rh.id_metodo_recebimento) "
        , where = " 1=1 ")
@Events(events = {
        @Event(eventClass = StorableEvent.class, eventType = EventType.AFTER_DELETE),
        @Event(eventClass = StorableEvent.class, eventType = EventType.AFTER_INSERT)
})
public class RemessaHistorico extends Base implements IStorable {

    private Integer idRemessaHistorico;
    private Integer idMetodoRecebimento;
    private String nomeArquivoRemessa;
    private String nomeArquivoDisco;
    private Integer qtdeBoletos;
    // Filled only by the default query's lookups (u.nome and mr.nome). They are not columns of
    // tb_remessa_historico.
    private String _usuarioCadastro;
    private String _cedente;

    @Field(value = "id_remessa_historico", isPrimaryKey = true)
    public Integer getIdRemessaHistorico() {
        return idRemessaHistorico;
    }

    public void setIdRemessaHistorico(Integer idRemessaHistorico) {
        this.idRemessaHistorico = idRemessaHistorico;
    }

    @Field("id_metodo_recebimento")
    public Integer getIdMetodoRecebimento() {
        return idMetodoRecebimento;
    }

    public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
        this.idMetodoRecebimento = idMetodoRecebimento;
    }

    @Field("nome_arquivo_remessa")
    public String getNomeArquivoRemessa() {
        return nomeArquivoRemessa;
    }

    public void setNomeArquivoRemessa(String nomeArquivoRemessa) {
        this.nomeArquivoRemessa = nomeArquivoRemessa;
    }

    @Field("nome_arquivo_disco")
    public String getNomeArquivoDisco() {
        return nomeArquivoDisco;
    }

    public void setNomeArquivoDisco(String nomeArquivoDisco) {
        this.nomeArquivoDisco = nomeArquivoDisco;
    }

    @Lookup(columnAlias = "u", column = "nome", alias = "_usuarioCadastro")
    public String get_usuarioCadastro() {
        return _usuarioCadastro;
    }

    public void set_usuarioCadastro(String _usuarioCadastro) {
        this._usuarioCadastro = _usuarioCadastro;
    }

    @Field("qtde_boletos")
    public Integer getQtdeBoletos() {
        return qtdeBoletos;
    }

    public void setQtdeBoletos(Integer qtdeBoletos) {
        this.qtdeBoletos = qtdeBoletos;
    }

    @Lookup(columnAlias = "mr", column = "nome", alias = "_cedente")
    public String get_cedente() {
        return _cedente;
    }

    public void set_cedente(String _cedente) {
        this._cedente = _cedente;
    }

    // Builds the storage prefix from the organisation id held by Base. For an id_org of 7 the
    // result is "7/financeiro/remessas/", with the trailing slash kept so a file name can be
    // appended directly.
    @Override
    public String pathPattern() {
        return this.getId_org() + "/" +
                "financeiro" + "/" +
                "remessas" + "/";
    }

    @Override
    public String storageTipoReferencia() {
        return "REMESSA_BANCARIA";
    }

    // Uses the primary key as the storage reference, so it stays null until the generator has
    // assigned an id to this row.
    @Override
    public Integer storageIdReferencia() {
        return this.getIdRemessaHistorico();
    }

    // The stored disk name, not the remittance file name, identifies the local file. Those two
    // values can differ.
    @Override
    public String localFilename() {
        return this.getNomeArquivoDisco();
    }

    @Override
    public String localFoldername() {
        return "remessas-bancarias";
    }
}
