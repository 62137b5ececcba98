/*
 * Maps one row of tb_nota_fiscal_empresa_serie_org, linking a tb_nota_fiscal_empresa_serie record
 * to a tb_org record. Besides its three stored ids it carries five lookups. The org's descricao
 * and nome_reduzido come through the join aliased org. The series' serie, company id and padrao
 * come through the join aliased nes. One default query can therefore return a link together with
 * its series and org details, without separate loads.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields lists nothing, and id_org is mapped below as an ordinary column of this table.
 */
@Table(value = "tb_nota_fiscal_empresa_serie_org", generator = "gen_tb_nota_fiscal_empresa_serie_org", excludeFields = "")
@QueryDefault(
        alias = "neso",
        from = " tb_nota_fiscal_empresa_serie_org neso " +
                "\tJOIN tb_org org ON (org.id_org = neso.id_org) " +
                "\tJOIN tb_nota_fiscal_empresa_serie nes ON (nes.id_nota_fiscal_empresa_serie = neso.id_nota_fiscal_empresa_serie) ",
        where = " 1=1 "
)
public class NotaFiscalEmpresaSerieOrg extends Base {

    private Integer idNotaFiscalEmpresaSerieOrg;
    private Integer idNotaFiscalEmpresaSerie;
    private Integer idOrg;

//    LOOKUPS
    private String _org;
    private String _nomeReduzido;
    private String _serie;
    /**
     * Mirrors nes.id_nota_fiscal_empresa, so the owning company of a link is known without loading
     * the series. It is a lookup, not a column of this table.
     */
    private Integer _idNotaFiscalEmpresa;
    /**
     * Copied from nes.padrao of the linked series, and filled only through the default query's
     * join.
     */
    private Integer _padrao;

    public NotaFiscalEmpresaSerieOrg() {
    }

    @Field(value = "id_nota_fiscal_empresa_serie_org", isPrimaryKey = true)
    public Integer getIdNotaFiscalEmpresaSerieOrg() {
        return idNotaFiscalEmpresaSerieOrg;
    }

    public void setIdNotaFiscalEmpresaSerieOrg(Integer idNotaFiscalEmpresaSerieOrg) {
        this.idNotaFiscalEmpresaSerieOrg = idNotaFiscalEmpresaSerieOrg;
    }

    @Field("id_nota_fiscal_empresa_serie")
    public Integer getIdNotaFiscalEmpresaSerie() {
        return idNotaFiscalEmpresaSerie;
    }

    public void setIdNotaFiscalEmpresaSerie(Integer idNotaFiscalEmpresaSerie) {
        this.idNotaFiscalEmpresaSerie = idNotaFiscalEmpresaSerie;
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

    @Lookup(columnAlias = "nes", column = "serie", alias = "_serie")
    public String get_serie() {
        return _serie;
    }

    public void set_serie(String _serie) {
        this._serie = _serie;
    }

    @Lookup(columnAlias = "nes", column = "id_nota_fiscal_empresa", alias = "_idNotaFiscalEmpresa")
    public Integer get_idNotaFiscalEmpresa() {
        return _idNotaFiscalEmpresa;
    }

    public void set_idNotaFiscalEmpresa(Integer _idNotaFiscalEmpresa) {
        this._idNotaFiscalEmpresa = _idNotaFiscalEmpresa;
    }

    @Lookup(columnAlias = "nes", column = "padrao", alias = "_padrao")
    public Integer get_padrao() {
        return _padrao;
    }

    public void set_padrao(Integer _padrao) {
        this._padrao = _padrao;
    }
}
