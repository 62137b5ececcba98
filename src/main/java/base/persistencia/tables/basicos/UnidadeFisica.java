/*
 * Persistence bean for tb_unidade_fisica: a physical unit with a name, a separate print name, two
 * perfil references and a status. The default query reads the table under alias uf with no joins,
 * so the perfil names are not loaded with it. toString shows the unit by its name alone.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_unidade_fisica", generator = "gen_tb_unidade_fisica")
@QueryDefault(alias = "uf",
		from = "tb_unidade_fisica uf ",
		where = "1=1")
public class UnidadeFisica extends Base {

	private Integer idUnidadeFisica;
	private String nome;
	/**
	 * A name kept apart from nome, mapped to nome_impressao.
	 */
	private String nomeImpressao;
	/**
	 * This id and idPerfilSupervisor are plain perfil ids; no lookup resolves them here.
	 */
	private Integer idPerfilFaturamento;
	private Integer idPerfilSupervisor;
	private String status;

	@Field(value = "id_unidade_fisica", isPrimaryKey = true)
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	@Field("nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Field("nome_impressao")
	public String getNomeImpressao() {
		return nomeImpressao;
	}

	public void setNomeImpressao(String nomeImpressao) {
		this.nomeImpressao = nomeImpressao;
	}

	@Field("id_perfil_faturamento")
	public Integer getIdPerfilFaturamento() {
		return idPerfilFaturamento;
	}

	public void setIdPerfilFaturamento(Integer idPerfilFaturamento) {
		this.idPerfilFaturamento = idPerfilFaturamento;
	}

	@Field("id_perfil_supervisor")
	public Integer getIdPerfilSupervisor() {
		return idPerfilSupervisor;
	}

	public void setIdPerfilSupervisor(Integer idPerfilSupervisor) {
		this.idPerfilSupervisor = idPerfilSupervisor;
	}

	/**
	 * Filtered by exact value, as in Parceiro and Funcionario.
	 */
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns nome as stored, so a list that renders the bean by toString shows the unit's name,
	 * or null when nome is unset.
	 */
	@Override
	public String toString() {
		return nome;
	}
}
