/*
 * Maps one row of tb_nota_fiscal_empresa_socio: an entry with a nome and a percentual that belongs
 * to a tb_nota_fiscal_empresa company. The company's descricao is brought in as the _empresa
 * lookup. The default query inner-joins the company, so entries whose company record is missing
 * are not listed.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_nota_fiscal_empresa_socio", generator = "gen_tb_nota_fiscal_empresa_socio", excludeFields = "id_org")
@QueryDefault(
        alias = "nfes",
        from = " tb_nota_fiscal_empresa_socio nfes " +
                " inner join tb_nota_fiscal_empresa ne on ne.id_nota_fiscal_empresa = nfes.id_nota_fiscal_empresa",
        where = " 1=1 "
)
public class NotaFiscalEmpresaSocio extends Base {

    private Integer idNotaFiscalEmpresaSocio;
    private Integer idNotaFiscalEmpresa;
    private String nome;
    /**
     * Boxed Double, so it is null until set and callers must check it before unboxing. The code
     * places no range on it.
     */
    private Double percentual;

//    LOOKUPS
    private String _empresa;

    public NotaFiscalEmpresaSocio() {
    }

    @Field(value = "id_nota_fiscal_empresa_socio", isPrimaryKey = true)
    public Integer getIdNotaFiscalEmpresaSocio() {
        return idNotaFiscalEmpresaSocio;
    }

    public void setIdNotaFiscalEmpresaSocio(Integer idNotaFiscalEmpresaSocio) {
        this.idNotaFiscalEmpresaSocio = idNotaFiscalEmpresaSocio;
    }

    @Field("id_nota_fiscal_empresa")
    public Integer getIdNotaFiscalEmpresa() {
        return idNotaFiscalEmpresa;
    }

    public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
        this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
    }

    @Field("nome")
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Field("percentual")
    public Double getPercentual() {
        return percentual;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
    }

    @Lookup(columnAlias = "ne", column = "descricao", alias = "_empresa")
    public String get_empresa() {
        return _empresa;
    }

    public void set_empresa(String _empresa) {
        this._empresa = _empresa;
    }
}
