/*
 * Links a debtor to a collection agency in tb_empresa_cobranca_devedor, recording the agency id,
 * the payer id and the link date. The default query joins the agency as ec and tb_perfil as p on
 * id_pagador, so the payer id is read as a profile id, and the @Lookup getters read the agency
 * name and the payer's name, CPF, CNPJ, person type and contact fields from those aliases. As an
 * IPagadorInadimplente it hands out the payer id, agency id and organisation id through its
 * getters.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Empty excludeFields, so every inherited Base column stays mapped.
 */
@Table(value = "tb_empresa_cobranca_devedor", generator = "gen_tb_empresa_cobranca_devedor", excludeFields = "")
@QueryDefault(alias = "ecd", from = " tb_empresa_cobranca_devedor ecd "
     + "     inner join tb_empresa_cobranca ec on ec.id_empresa_cobranca = ecd.id_empresa_cobranca "
	 + "\t inner join tb_perfil p on (p.id_perfil = ecd.id_pagador) ", where = " 1=1 ")
public class EmpresaCobrancaDevedor extends Base implements IPagadorInadimplente{

	private Integer idEmpresaCobrancaDevedor;
	private Integer idEmpresaCobranca;
	private Integer idPagador;
	private Date dataVinculo;
	
	//TRANSIENTS
	private String _empresa;
	/**
	 * Payer details from the joined tb_perfil row; set only by the lookups below, never written to
	 * this table.
	 */
	private String _pagador;
	private String _cpf;
	private String _cnpj;
	private String _tipoPessoa;
	private String _celular;
	private String _fone;
	private String _email;
	
	@Field(value="id_empresa_cobranca_devedor", isPrimaryKey = true)
	public Integer getIdEmpresaCobrancaDevedor() {
		return idEmpresaCobrancaDevedor;
	}

	public void setIdEmpresaCobrancaDevedor(Integer idEmpresaCobrancaDevedor) {
		this.idEmpresaCobrancaDevedor = idEmpresaCobrancaDevedor;
	}
	
	@Field(value="id_empresa_cobranca")
	public Integer getIdEmpresaCobranca() {
		return idEmpresaCobranca;
	}

	public void setIdEmpresaCobranca(Integer idEmpresaCobranca) {
		this.idEmpresaCobranca = idEmpresaCobranca;
	}
	
	/**
	 * Holds a tb_perfil key, since the default query joins p.id_perfil to this column.
	 */
	@Field(value="id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}
	
	@Field(value="data_vinculo")
	public Date getDataVinculo() {
		return dataVinculo;
	}

	public void setDataVinculo(Date dataVinculo) {
		this.dataVinculo = dataVinculo;
	}

	/**
	 * Agency name taken from ec.nome through the first join.
	 */
	@Lookup(columnAlias = "ec", column = "nome", alias = "_empresa")
	public String get_empresa() {
		return _empresa;
	}

	public void set_empresa(String _empresa) {
		this._empresa = _empresa;
	}
	
	//Interface
	@Override
	public Integer idPagador() {
		return getIdPagador();
	}
	
	@Override
	public Integer idEmpresaCobranca() {
		return getIdEmpresaCobranca();
	}
	
	@Override
	public Integer idOrg() {
		return getId_org();
	}

	@Lookup(columnAlias = "p", column = "nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}

	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}
	
	/**
	 * The CPF and CNPJ lookups are read separately; _tipoPessoa is read alongside them, and this
	 * class does not pick between them.
	 */
	@Lookup(columnAlias = "p", column = "cpf", alias = "_cpf")
	public String get_cpf() {
		return _cpf;
	}

	public void set_cpf(String _cpf) {
		this._cpf = _cpf;
	}
	
	@Lookup(columnAlias = "p", column = "cnpj", alias = "_cnpj")
	public String get_cnpj() {
		return _cnpj;
	}

	public void set_cnpj(String _cnpj) {
		this._cnpj = _cnpj;
	}

	@Lookup(columnAlias = "p", column = "tipo_pessoa", alias = "_tipoPessoa")
	public String get_tipoPessoa() {
		return _tipoPessoa;
	}

	public void set_tipoPessoa(String _tipoPessoa) {
		this._tipoPessoa = _tipoPessoa;
	}

	@Lookup(columnAlias = "p", column = "celular", alias = "_celular")
	public String get_celular() {
		return _celular;
	}

	public void set_celular(String _celular) {
		this._celular = _celular;
	}

	@Lookup(columnAlias = "p", column = "fone", alias = "_fone")
	public String get_fone() {
		return _fone;
	}

	public void set_fone(String _fone) {
		this._fone = _fone;
	}

	@Lookup(columnAlias = "p", column = "email", alias = "_email")
	public String get_email() {
		return _email;
	}

	public void set_email(String _email) {
		this._email = _email;
	}
	
}
