/*
 * Maps the certificate record used to issue fiscal notes, tied to a note service gateway through
 * idNotaFiscalServicoGateway. Every column except the file has a @Field getter; id_org is excluded
 * from the table mapping. The default query reads only tb_nota_fiscal_certificado, with no joins.
 */
package financeiro.persistencia.tables.nsfe;

import base.persistencia.tables.file.RMIFile;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Certificado utilizado na emissao da nota fiscal
 */
@Table(value = "tb_nota_fiscal_certificado", generator = "gen_tb_nota_fiscal_certificado", excludeFields = "id_org")
@QueryDefault(	alias = "nfc",
		from = " tb_nota_fiscal_certificado nfc ",
		where = " 1=1 ")
public class NotaFiscalCertificado extends Base {

    private Integer idNotaFiscalCertificado;
    /**
     * Links the certificate to a note service gateway by id.
     */
    private Integer idNotaFiscalServicoGateway;
    private String codigoIntegracao;
    private String senha;
    private String email;
    private String descricao;
    private String status;
    /**
     * java.sql.Date, so only the date part is mapped to data_validade.
     */
    private Date dataValidade;
    private RMIFile arquivo;

    @Field(value = "id_nota_fiscal_certificado", isPrimaryKey = true)
    public Integer getIdNotaFiscalCertificado() {
        return idNotaFiscalCertificado;
    }

    public void setIdNotaFiscalCertificado(Integer idNotaFiscalCertificado) {
        this.idNotaFiscalCertificado = idNotaFiscalCertificado;
    }

    @Field("id_nota_fiscal_servico_gateway")
    public Integer getIdNotaFiscalServicoGateway() {
        return idNotaFiscalServicoGateway;
    }

    public void setIdNotaFiscalServicoGateway(Integer idNotaFiscalServicoGateway) {
        this.idNotaFiscalServicoGateway = idNotaFiscalServicoGateway;
    }

    @Field("codigo_integracao")
    public String getCodigoIntegracao() {
        return codigoIntegracao;
    }

    public void setCodigoIntegracao(String codigoIntegracao) {
        this.codigoIntegracao = codigoIntegracao;
    }

    @Field("senha")
    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    @Field("email")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Field("data_validade")
    public Date getDataValidade() {
        return dataValidade;
    }

    public void setDataValidade(Date dataValidade) {
        this.dataValidade = dataValidade;
    }

    @Field("descricao")
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Not annotated, so the persistence mapping skips it; it holds the file only in memory.
     */
    public RMIFile getArquivo() {
        return arquivo;
    }

    public void setArquivo(RMIFile arquivo) {
        this.arquivo = arquivo;
    }

    /**
     * Status is a free string filtered with the EXACT_V2 match mode, and no status values are
     * defined in this class.
     */
    @Field(value = "status", matchMode = MatchMode.EXACT_V2)
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
