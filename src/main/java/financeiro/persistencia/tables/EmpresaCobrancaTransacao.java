/*
 * Maps one row of tb_empresa_cobranca_transacao, which pairs an id_empresa_cobranca with an
 * id_transacao and the date of that link, onto a bean whose getters carry their column names in
 * @Field. @Table also names a key generator and leaves id_org out of the mapped fields.
 * @QueryDefault gives the alias ect with an always-true 1=1 base filter.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_empresa_cobranca_transacao", generator="gen_tb_empresa_cobranca_transacao", excludeFields="id_org")
@QueryDefault(alias="ect", from="tb_empresa_cobranca_transacao ect", where=" 1=1 ")
public class EmpresaCobrancaTransacao extends Base implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Integer idEmpresaCobrancaTransacao;
	private Integer idEmpresaCobranca;
	private Integer idTransacao;
	private Date dataVinculo;

	@Field(value="id_empresa_cobranca_transacao", isPrimaryKey=true, isAutoIncrement=true)
	public Integer getIdEmpresaCobrancaTransacao() {
		return idEmpresaCobrancaTransacao;
	}

	public void setIdEmpresaCobrancaTransacao(Integer idEmpresaCobrancaTransacao) {
		this.idEmpresaCobrancaTransacao = idEmpresaCobrancaTransacao;
	}

	@Field(value="id_empresa_cobranca")
	public Integer getIdEmpresaCobranca() {
		return idEmpresaCobranca;
	}

	public void setIdEmpresaCobranca(Integer idEmpresaCobranca) {
		this.idEmpresaCobranca = idEmpresaCobranca;
	}

	@Field(value="id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	/**
	 * Held as java.sql.Date and mapped to data_vinculo.
	 */
	@Field(value="data_vinculo")
	public Date getDataVinculo() {
		return dataVinculo;
	}

	public void setDataVinculo(Date dataVinculo) {
		this.dataVinculo = dataVinculo;
	}
}
