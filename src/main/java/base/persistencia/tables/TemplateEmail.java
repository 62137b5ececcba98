/*
 * Persistence bean for tb_template_email: each getter's @Field names the column that it reads and
 * writes, and @Table names gen_tb_template_email as the table's generator. The inherited id_org
 * column is not excluded, so a template row carries an organization.
 */
package base.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Text of an e-mail: titulo, mensagem and rodape, with tags filled when it is sent.
 */
@Table(value = "tb_template_email", generator = "gen_tb_template_email")
public class TemplateEmail extends Base {

	/**
	 * Primary key, mapped to id_template_email.
	 */
	private Integer idTemplateEmail;
	/**
	 * A label for the template, kept apart from titulo, the text that is filled and sent.
	 */
	private String descricao;
	private String titulo;
	/**
	 * Body text, read together with titulo and rodape when tags are filled.
	 */
	private String mensagem;
	private String rodape;

	@Field(value = "id_template_email", isPrimaryKey = true)
	public Integer getIdTemplateEmail() {
		return idTemplateEmail;
	}

	public void setIdTemplateEmail(Integer idTemplateEmail) {
		this.idTemplateEmail = idTemplateEmail;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("titulo")
	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	@Field("mensagem")
	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	@Field("rodape")
	public String getRodape() {
		return rodape;
	}

	public void setRodape(String rodape) {
		this.rodape = rodape;
	}
}
