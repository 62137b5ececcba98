/*
 * Maps one series record of a tb_nota_fiscal_empresa company: its numero, serie text, status and
 * padrao value, plus the company's gateway brought in as a lookup. The events annotation registers
 * NotaFiscalEmpresaSerieEvent to run before each insert, and that event may reject the row for
 * companies on the MANAGER_SAAS gateway. The default query reaches the gateway through two inner
 * joins, from the series to its company and from the company to tb_nota_fiscal_servico_gateway.
 */
package financeiro.persistencia.tables.nsfe;

import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_nota_fiscal_empresa_serie", generator = "gen_tb_nota_fiscal_empresa_serie", excludeFields = "id_org")
@QueryDefault(
        alias = "nfes",
        from = " tb_nota_fiscal_empresa_serie nfes " +
                " join tb_nota_fiscal_empresa nfe on (nfe.id_nota_fiscal_empresa = nfes.id_nota_fiscal_empresa) " +
                " join tb_nota_fiscal_servico_gateway nfgs on (nfgs.id_nota_fiscal_servico_gateway = nfe.id_nota_fiscal_servico_gateway) ",
        where = " 1=1 "
)
@Events(events = {
        @Event(eventType = EventType.BEFORE_INSERT, eventClass = NotaFiscalEmpresaSerieEvent.class)
})
public class NotaFiscalEmpresaSerie extends Base {

    private Integer idNotaFiscalEmpresaSerie;
    // Foreign key to tb_nota_fiscal_empresa. When it is null, the insert event skips its gateway
    // check entirely.
    private Integer idNotaFiscalEmpresa;
    private Integer numero;
    private String serie;
    private Status status;
    private Integer padrao;

//    LOOKUPS
    private GatewayNotaFiscal _gateway;

    public NotaFiscalEmpresaSerie() {
    }

    @Field(value = "id_nota_fiscal_empresa_serie", isPrimaryKey = true)
    public Integer getIdNotaFiscalEmpresaSerie() {
        return idNotaFiscalEmpresaSerie;
    }

    public void setIdNotaFiscalEmpresaSerie(Integer idNotaFiscalEmpresaSerie) {
        this.idNotaFiscalEmpresaSerie = idNotaFiscalEmpresaSerie;
    }

    @Field("id_nota_fiscal_empresa")
    public Integer getIdNotaFiscalEmpresa() {
        return idNotaFiscalEmpresa;
    }

    public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
        this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
    }

    @Field("numero")
    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    @Field("serie")
    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    @Field(value = "status", matchMode = MatchMode.EXACT_V2)
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    // Holds nfgs.gateway, the gateway of the series' company, reached through the nfe join. The
    // event class loads the company and reads its gateway instead of using this field.
    @Lookup(column = "gateway", columnAlias = "nfgs", alias = "_gateway")
    public GatewayNotaFiscal get_gateway() {
        return _gateway;
    }

    public void set_gateway(GatewayNotaFiscal _gateway) {
        this._gateway = _gateway;
    }

    @Field("padrao")
    public Integer getPadrao() {
        return padrao;
    }

    public void setPadrao(Integer padrao) {
        this.padrao = padrao;
    }
}
