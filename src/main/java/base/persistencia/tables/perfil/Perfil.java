/*
 * Maps tb_perfil and serves a person or company in three roles. As a row, it gets city and state
 * names from the default query. As a payer, it implements IPagador. As a mail recipient, it
 * implements Mailable, whose processTagsReplacing fills a message template from a Perfil's fields.
 * The default query left-joins tb_cidade, then tb_estado through that city. A perfil with no city
 * still comes back, with its lookups null.
 */
package base.persistencia.tables.perfil;

import base.mail.Mailable;
import base.persistencia.tables.financeiro.IPagador;
import base.util.TableEmailTag;
import base.util.validate.Validate;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A person or company (aluno, responsável, fornecedor...). tipoPessoa is FISICA or JURIDICA.
 * As a payer its tipo is PERFIL and its id is idPerfil.
 */
@Table(value = "tb_perfil", generator = "gen_tb_perfil", excludeFields = {"id_org"})
@QueryDefault(alias = "p",
		from = "tb_perfil p "
			+ "left join tb_cidade cid on (cid.id_cidade = p.id_cidade) "
			+ "left join tb_estado est on (est.id_estado = cid.id_estado) ",
		where = "1=1")
public class Perfil extends Base implements IPagador, Mailable {

	private static final long serialVersionUID = 1L;

	private Integer idUnidadeFisica;
	private Integer selected;

	// Document types of a perfil as payment services name them.
	public static final String CPF = "CPF";
	public static final String CNPJ = "CNPJ";

	private Integer idPerfil;
	private String nome;
	// Printing name. processTagsReplacing falls back to nome only when this is null; an empty
	// value stays empty.
	private String nomeImpressao;
	private String nomeSocial;
	private String nomeSocialImpressao;
	private Integer utilizarNomeSocial;
	// processTagsReplacing compares it with "JURIDICA" exactly. Any other value, null included,
	// prints as Física.
	private String tipoPessoa;
	private String cpf;
	private String rg;
	private String cnpj;
	private String inscricaoEstadual;
	private Date dataNascimento;
	// In processTagsReplacing, only "MASCULINO" gives the masculine endings. Any other non-empty
	// value gives the feminine ones, and null or empty gives none.
	private String sexo;
	private String cargo;
	private String email;
	private String login;
	private String senha;
	private Integer ddi;
	private String fone;
	private String foneComercial;
	private String celular;
	private String fax;
	private String cep;
	private String logradouro;
	private String numero;
	private String complemento;
	private String bairro;
	private String localidade;
	private Integer idCidade;
	private Integer idCliente;
	// _cidade, _idEstado, _estado and _uf are read through the default query's joins, not stored
	// in tb_perfil. They stay null when idCidade matches no city.
	private String _cidade;
	private Integer _idEstado;
	private String _estado;
	private String _uf;

	public Perfil() {
	}

	// Sets only the key; every other field stays null.
	public Perfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field(value = "id_perfil", isPrimaryKey = true)
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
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

	@Field("nome_social")
	public String getNomeSocial() {
		return nomeSocial;
	}

	public void setNomeSocial(String nomeSocial) {
		this.nomeSocial = nomeSocial;
	}

	@Field("nome_social_impressao")
	public String getNomeSocialImpressao() {
		return nomeSocialImpressao;
	}

	public void setNomeSocialImpressao(String nomeSocialImpressao) {
		this.nomeSocialImpressao = nomeSocialImpressao;
	}

	@Field("utilizar_nome_social")
	public Integer getUtilizarNomeSocial() {
		return utilizarNomeSocial;
	}

	public void setUtilizarNomeSocial(Integer utilizarNomeSocial) {
		this.utilizarNomeSocial = utilizarNomeSocial;
	}

	@Field(value = "tipo_pessoa", matchMode = MatchMode.EXACT)
	public String getTipoPessoa() {
		return tipoPessoa;
	}

	public void setTipoPessoa(String tipoPessoa) {
		this.tipoPessoa = tipoPessoa;
	}

	@Field("cpf")
	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	@Field("rg")
	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	@Field("cnpj")
	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	@Field("inscricao_estadual")
	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	@Field("data_nascimento")
	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	@Field(value = "sexo", matchMode = MatchMode.EXACT)
	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	@Field("cargo")
	public String getCargo() {
		return cargo;
	}

	public void setCargo(String cargo) {
		this.cargo = cargo;
	}

	@Field("email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Field("login")
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	@Field("senha")
	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	@Field("ddi")
	public Integer getDdi() {
		return ddi;
	}

	public void setDdi(Integer ddi) {
		this.ddi = ddi;
	}

	@Field("fone")
	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
	}

	@Field("fone_comercial")
	public String getFoneComercial() {
		return foneComercial;
	}

	public void setFoneComercial(String foneComercial) {
		this.foneComercial = foneComercial;
	}

	@Field("celular")
	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	@Field("fax")
	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	@Field("cep")
	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	@Field("logradouro")
	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	@Field("numero")
	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	@Field("complemento")
	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	@Field("bairro")
	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	@Field("localidade")
	public String getLocalidade() {
		return localidade;
	}

	public void setLocalidade(String localidade) {
		this.localidade = localidade;
	}

	@Field("id_cidade")
	public Integer getIdCidade() {
		return idCidade;
	}

	public void setIdCidade(Integer idCidade) {
		this.idCidade = idCidade;
	}

	@Field("id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}

	@Lookup(alias = "_cidade", column = "descricao", columnAlias = "cid")
	public String get_cidade() {
		return _cidade;
	}

	public void set_cidade(String _cidade) {
		this._cidade = _cidade;
	}

	// Read from the city row (cid). _estado and _uf, by contrast, come from the state row (est)
	// joined through that city.
	@Lookup(alias = "_idEstado", column = "id_estado", columnAlias = "cid")
	public Integer get_idEstado() {
		return _idEstado;
	}

	public void set_idEstado(Integer _idEstado) {
		this._idEstado = _idEstado;
	}

	@Lookup(alias = "_estado", column = "descricao", columnAlias = "est")
	public String get_estado() {
		return _estado;
	}

	public void set_estado(String _estado) {
		this._estado = _estado;
	}

	@Lookup(alias = "_uf", column = "sigla", columnAlias = "est")
	public String get_uf() {
		return _uf;
	}

	public void set_uf(String _uf) {
		this._uf = _uf;
	}

	@Override
	public Integer idPagador() {
		return idPerfil;
	}

	@Override
	public String tipoPagador() {
		return "PERFIL";
	}

	@Override
	public String nome() {
		return nome;
	}

	// nome, descricao and toString all return nome.
	@Override
	public String descricao() {
		return nome;
	}

	@Override
	public Integer idReferencia() {
		return idPerfil;
	}

	@Override
	public String tipoReferencia() {
		return "PERFIL";
	}

	@Override
	public Integer idUnidadeFisica() {
		return idUnidadeFisica;
	}

	// The unit the payments of this perfil go to, chosen on the screen; not a column.
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	// The row's check box on lists of perfis (1 = checked); not a column.
	public Integer isSelected() {
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	@Override
	public String getEmailDestinatario() {
		return email;
	}

	@Override
	public String getEmailNomeDestinatario() {
		return nome;
	}

	@Override
	public Integer getEmailIdPerfil() {
		return idPerfil;
	}

	@Override
	public String processTagsReplacing(Mailable object, String mensagem) {
		// When object is null or Validate.isNullOrEmpty holds for the message, it is returned as
		// given.
		if (object == null || Validate.isNullOrEmpty(mensagem)) {
			return mensagem;
		}
		Perfil p = (Perfil) object;
		boolean juridica = "JURIDICA".equals(p.getTipoPessoa());
		boolean semSexo = Validate.isNullOrEmpty(p.getSexo());
		// NOMEDAPESSOA has no angle brackets and is wrapped in <strong>. No later tag matches
		// "<strong>", so the markup survives the following replacements.
		mensagem = mensagem.replaceAll("NOMEDAPESSOA", "<strong>" + html(p.getNome()) + "</strong>");
		mensagem = mensagem.replaceAll("<TIPO_PESSOA>", juridica ? "Jurídica" : "Física");
		// Every inserted value goes through html. A value that itself holds a tag, such as
		// "<CPF>", therefore becomes "&lt;CPF&gt;" and is not replaced again by a later step.
		mensagem = mensagem.replaceAll("<NOME>", html(p.getNome()));
		mensagem = mensagem.replaceAll("<NOME_IMPRESSAO>", html(p.getNomeImpressao() != null ? p.getNomeImpressao() : p.getNome()));
		mensagem = mensagem.replaceAll("<RG>", html(p.getRg()));
		mensagem = mensagem.replaceAll("<CPF>", html(p.getCpf()));
		mensagem = mensagem.replaceAll("<CNPJ>", html(p.getCnpj()));
		mensagem = mensagem.replaceAll("<SEXO>", html(p.getSexo()));
		// MASCULINO gives "o" here and "" for <GENERO2>, and any other non-empty sexo gives "a"
		// for both, so "Prezad<GENERO>" reads "Prezado" or "Prezada". These constants hold no $ or
		// \, so they need no quoting.
		mensagem = mensagem.replaceAll("<GENERO>", semSexo ? "" : ("MASCULINO".equals(p.getSexo()) ? "o" : "a"));
		mensagem = mensagem.replaceAll("<GENERO2>", semSexo ? "" : ("MASCULINO".equals(p.getSexo()) ? "" : "a"));
		mensagem = mensagem.replaceAll("<LOGIN>", html(p.getLogin()));
		mensagem = mensagem.replaceAll("<SENHA>", html(p.getSenha()));
		mensagem = mensagem.replaceAll("<EMAIL>", html(p.getEmail()));
		mensagem = mensagem.replaceAll("<TELEFONE>", html(p.getFone()));
		mensagem = mensagem.replaceAll("<CELULAR>", html(p.getCelular()));
		// A new SimpleDateFormat is made on each call and gives day, month and four-digit year
		// joined by slashes. A null birth date gives "".
		mensagem = mensagem.replaceAll("<DATA_NASCIMENTO>", p.getDataNascimento() == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(p.getDataNascimento()));
		return mensagem;
	}

	// The value as HTML text, fit to be a replacement; null gives an empty text.
	private static String html(String valor) {
		if (valor == null) {
			return "";
		}
		// & is replaced first so that the entities added next keep their own &: "<" ends as
		// "&lt;", not "&amp;lt;".
		String texto = valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
		// Needed because replaceAll reads $ and \ in the replacement. Left unquoted, a name "A$1"
		// would ask for group 1 of a pattern that has no groups and throw
		// IndexOutOfBoundsException. Quoted, it is inserted as "A$1".
		return Matcher.quoteReplacement(texto);
	}

	@Override
	public ArrayList<TableEmailTag> tagsDisponiveis() {
		// Copies the tag list into a new ArrayList, so the caller can change the list it gets
		// without changing the source list. The tags themselves are shared.
		return new ArrayList<TableEmailTag>(getCoreTagsPessoaFisica());
	}

	@Override
	public String toString() {
		// Returns nome, which is null while unset.
		return nome;
	}
}
