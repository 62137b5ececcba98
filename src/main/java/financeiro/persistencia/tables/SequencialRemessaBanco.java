/*
 * Maps a bank remittance sequence row in tb_sequencial_remessa_banco, tying a bank id to the
 * current sequence text and a code. The default query joins tb_banco on id_banco, so the two
 * lookups can fill in the bank name and number from alias b. Deleting a sequence is refused while
 * any row of tb_metodo_recebimento still points to it through id_sequencial_remessa_banco.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value = "tb_sequencial_remessa_banco", generator = "gen_tb_sequencial_remessa_banco", excludeFields = {"id_org"})
@QueryDefault(alias = "srb", from = " tb_sequencial_remessa_banco srb \tjoin tb_banco b on b.id_banco = srb.id_banco ", where = " 1=1 ")
@ValidateDelete(itens = {
        @ValidateItem(query = "tb_metodo_recebimento mr where mr.id_sequencial_remessa_banco = ':idSequencialRemessaBanco' ", message = "Não é possível remover esta sequência pois ela já está em uso em outros métodos de recebimento.")
})
public class SequencialRemessaBanco extends Base {
    private Integer idSequencialRemessaBanco;
    private Integer idBanco;
    private String _numeroBanco;
    // Kept as a String, so any numbering, increment or padding of the sequence is left to the code
    // that reads and writes it.
    private String sequencialRemessa;
    private String _banco;
    private String codigo;
    // Carries no @Field or @Lookup, so unlike the other properties it is not bound to a column
    // here and holds only what code sets on it.
    private Integer _utilizado;

    @Field(value = "id_sequencial_remessa_banco", isPrimaryKey = true)
    public Integer getIdSequencialRemessaBanco() {
        return idSequencialRemessaBanco;
    }

    public void setIdSequencialRemessaBanco(Integer idSequencialRemessaBanco) {
        this.idSequencialRemessaBanco = idSequencialRemessaBanco;
    }

    @Field("id_banco")
    public Integer getIdBanco() {
        return idBanco;
    }

    public void setIdBanco(Integer idBanco) {
        this.idBanco = idBanco;
    }

    @Field("sequencial_remessa")
    public String getSequencialRemessa() {
        return sequencialRemessa;
    }

    public void setSequencialRemessa(String sequencialRemessa) {
        this.sequencialRemessa = sequencialRemessa;
    }

    // The alias b must match the tb_banco alias in the default query; renaming one without the
    // other breaks both bank lookups.
    @Lookup(alias = "_banco", columnAlias = "b", column = "nome")
    public String get_banco() {
        return _banco;
    }

    public void set_banco(String _banco) {
        this._banco = _banco;
    }

    @Lookup(alias = "_numeroBanco", columnAlias = "b", column = "numero")
    public String get_numeroBanco() {
        return _numeroBanco;
    }

    public void set_numeroBanco(String _numeroBanco) {
        this._numeroBanco = _numeroBanco;
    }

    @Field("codigo")
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }


    public Integer get_utilizado() {
        return _utilizado;
    }

    public void set_utilizado(Integer _utilizado) {
        this._utilizado = _utilizado;
    }
}
