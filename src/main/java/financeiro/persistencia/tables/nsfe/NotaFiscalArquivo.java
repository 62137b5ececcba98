/*
 * Maps one file attached to a fiscal note and tells the storage layer where to keep it. The table
 * mapping excludes id_org, but the IStorable methods still build the storage path from
 * getId_org(). Every file of one note is stored under the reference type NOTA_FISCAL with the
 * note's id.
 */
package financeiro.persistencia.tables.nsfe;

import base.persistencia.tables.basicos.Status;
import base.storage.IStorable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Arquivos utilizados na nota fiscal
 */
@Table(
        value = "tb_nota_fiscal_arquivo",
        generator = "gen_tb_nota_fiscal_arquivo",
        excludeFields = "id_org")
@QueryDefault(
        alias = "nfa",
        from = " tb_nota_fiscal_arquivo nfa "
                + " inner join tb_nota_fiscal nf on (nf.id_nota_fiscal = nfa.id_nota_fiscal) ",
        where = " 1=1 "
)
public class NotaFiscalArquivo extends Base implements IStorable {

    private Integer idNotaFiscalArquivo;
    private Integer idNotaFiscal;
    private String nomeArquivo;
    /**
     * Kept as the Status enum in memory but written as its name through getStatus.
     */
    private Status status;

    @Field(value = "id_nota_fiscal_arquivo", isPrimaryKey = true)
    public Integer getIdNotaFiscalArquivo() {
        return idNotaFiscalArquivo;
    }

    public void setIdNotaFiscalArquivo(Integer idNotaFiscalArquivo) {
        this.idNotaFiscalArquivo = idNotaFiscalArquivo;
    }

    @Field("id_nota_fiscal")
    public Integer getIdNotaFiscal() {
        return idNotaFiscal;
    }

    public void setIdNotaFiscal(Integer idNotaFiscal) {
        this.idNotaFiscal = idNotaFiscal;
    }

    @Field("nome_arquivo")
    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    @Field("status")
    public String getStatus() {
        // Returns the enum constant's name for persistence; a null status stays null.
        return status != null ? status.name() : null;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    // ---------------
    // IStorable impl.
    // ---------------

    @Override
    public String pathPattern() {
        // For organization 42 this gives "42/financeiro/nota-fiscal/"; a null id_org is
        // concatenated as "null".
        return getId_org() + "/" + "financeiro" + "/" + "nota-fiscal" + "/";
    }

    @Override
    public String storageTipoReferencia() {
        return "NOTA_FISCAL";
    }

    @Override
    public Integer storageIdReferencia() {
        // The note id, not this file's own id, so every file of one note shares a reference.
        return getIdNotaFiscal();
    }

    @Override
    public String localFilename() {
        // The stored file name is used unchanged as the local file name.
        return getNomeArquivo();
    }

    @Override
    public String localFoldername() {
        return "nota-fiscal";
    }
}
