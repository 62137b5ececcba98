/*
 * Maps one row of tb_nota_fiscal_empresa_org, which links a tb_nota_fiscal_empresa record to a
 * tb_org record, as a persistable bean. Its three ids are stored columns. _org and _nomeReduzido
 * are lookups whose values come from the descricao and nome_reduzido columns of the tb_org join
 * aliased org.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The empty excludeFields lists no columns, and id_org is mapped below as an ordinary field of
 * this table.
 */
@Table(value = "tb_nota_fiscal_empresa_org", generator = "gen_tb_nota_fiscal_empresa_org", excludeFields = "")
@QueryDefault(
        alias = "neo",
        from = " tb_nota_fiscal_empresa_org neo " +
                "\tJOIN tb_org org ON (org.id_org = neo.id_org) " +
                "\tJOIN tb_nota_fiscal_empresa ne ON (ne.id_nota_fiscal_empresa = neo.id_nota_fiscal_empresa) ",
        where = " 1=1 "
)
public class NotaFiscalEmpresaOrg extends Base {

    private Integer idNotaFiscalEmpresaOrg;
    private Integer idNotaFiscalEmpresa;
    private Integer idOrg;

//    LOOKUPS
    private String _org;
    private String _nomeReduzido;

    public NotaFiscalEmpresaOrg() {
    }

    @Field(value = "id_nota_fiscal_empresa_org", isPrimaryKey = true)
    public Integer getIdNotaFiscalEmpresaOrg() {
        return idNotaFiscalEmpresaOrg;
    }

    public void setIdNotaFiscalEmpresaOrg(Integer idNotaFiscalEmpresaOrg) {
        this.idNotaFiscalEmpresaOrg = idNotaFiscalEmpresaOrg;
    }

    @Field("id_nota_fiscal_empresa")
    public Integer getIdNotaFiscalEmpresa() {
        return idNotaFiscalEmpresa;
    }

    public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
        this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
    }

    @Field("id_org")
    public Integer getIdOrg() {
        return idOrg;
    }

    public void setIdOrg(Integer idOrg) {
        this.idOrg = idOrg;
    }

    @Lookup(columnAlias = "org", column = "descricao", alias = "_org")
    public String get_org() {
        return _org;
    }

    public void set_org(String _org) {
        this._org = _org;
    }

    @Lookup(columnAlias = "org", column = "nome_reduzido", alias = "_nomeReduzido")
    public String get_nomeReduzido() {
        return _nomeReduzido;
    }

    public void set_nomeReduzido(String _nomeReduzido) {
        this._nomeReduzido = _nomeReduzido;
    }
}
