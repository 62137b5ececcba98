/*
 * Persistent bean recording a convênio, by id, that collection should ignore. The default query
 * inner-joins tb_convenio on id_convenio and tb_usuario on id_usuario_criacao, so a row is listed
 * only when both matches exist. The convênio description and the creating user's name come back as
 * lookup fields. The query reads cic.id_usuario_criacao, yet no property here maps that column.
 */
package financeiro.persistencia.tables.cobranca;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Entidade mapeando a tabela tb_convenio_ignorar_cobranca do banco de dados.
 */
@Table(value = "tb_convenio_ignorar_cobranca", generator = "gen_tb_convenio_ignorar_cobranca", excludeFields = "id_org")
@QueryDefault(alias = "cic", from = 
		" tb_convenio_ignorar_cobranca cic " + 
		"	join tb_convenio c on c.id_convenio = cic.id_convenio " + 
		"	join tb_usuario uc on uc.id_usuario = cic.id_usuario_criacao ", 
		where = " 1=1 ")
@SuppressWarnings("serial")

public class ConvenioIgnorarCobranca extends Base {


	private Integer idConvenioIgnorarCobranca;
	private Integer idConvenio;
	private String _convenio;
	private String _usuarioCadastro;

	@Field(value = "id_convenio_ignorar_cobranca", isPrimaryKey = true, isAutoIncrement = true)

	public Integer getIdConvenioIgnorarCobranca() {
		return idConvenioIgnorarCobranca;
	}

	public void setIdConvenioIgnorarCobranca(Integer idConvenioIgnorarCobranca) {
		this.idConvenioIgnorarCobranca = idConvenioIgnorarCobranca;
	}

	@Field(value = "id_convenio")

	public Integer getIdConvenio() {
		return idConvenio;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}

	/**
	 * Read from alias c, the joined tb_convenio row, rather than stored in this table.
	 */
	@Lookup(columnAlias = "c", column = "descricao", alias = "_convenio")

	public String get_convenio() {
		return _convenio;
	}

	public void set_convenio(String _convenio) {
		this._convenio = _convenio;
	}

	/**
	 * Name of the user matched through id_usuario_criacao on alias uc.
	 */
	@Lookup(columnAlias = "uc", column = "nome", alias = "_usuarioCadastro")

	public String get_usuarioCadastro() {
		return _usuarioCadastro;
	}

	public void set_usuarioCadastro(String _usuarioCadastro) {
		this._usuarioCadastro = _usuarioCadastro;
	}
}
