package base.mail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.util.TableEmailTag;

/**
 * Something an e-mail can be sent about: it names the recipient and fills the tags of the
 * message ("&lt;NOME&gt;", "&lt;GENERO&gt;", ...) with its own data.
 */
public interface Mailable {

	public String getEmailDestinatario();

	public String getEmailNomeDestinatario();

	public Integer getEmailIdPerfil();

	/** The state of the recipient's e-mail address, when the record keeps one. */
	public default String getEmailStatus() {
		return null;
	}

	/** The text with the tags of object put in. */
	public String processTagsReplacing(Mailable object, String mensagem);

	/** The tags this kind of e-mail fills, for the template editor. */
	public ArrayList<TableEmailTag> tagsDisponiveis();

	/** The tags of the person every e-mail of a person fills. */
	public default List<TableEmailTag> getCoreTagsPessoaFisica() {
		return Arrays.asList(
				new TableEmailTag("NOMEDAPESSOA", "Retorna o nome da pessoa em negrito."),
				new TableEmailTag("<TIPO_PESSOA>", "Retorna o tipo de pessoa."),
				new TableEmailTag("<NOME>", "Retorna o nome da pessoa."),
				new TableEmailTag("<NOME_IMPRESSAO>", "Retorna o nome de impressão da pessoa."),
				new TableEmailTag("<RG>", "Retorna o RG da pessoa."),
				new TableEmailTag("<CPF>", "Retorna o CPF da pessoa física."),
				new TableEmailTag("<CNPJ>", "Retorna o CNPJ da pessoa jurídica."),
				new TableEmailTag("<SEXO>", "Retorna o sexo da pessoa."),
				new TableEmailTag("<GENERO>", "Retorna 'o' ou 'a' conforme o sexo da pessoa."),
				new TableEmailTag("<GENERO2>", "Retorna 'a' para o sexo feminino, e nada para o masculino."),
				new TableEmailTag("<LOGIN>", "Retorna o login da pessoa."),
				new TableEmailTag("<SENHA>", "Retorna a senha da pessoa."),
				new TableEmailTag("<EMAIL>", "Retorna o e-mail da pessoa."),
				new TableEmailTag("<TELEFONE>", "Retorna o telefone da pessoa."),
				new TableEmailTag("<CELULAR>", "Retorna o celular da pessoa."),
				new TableEmailTag("<DATA_NASCIMENTO>", "Retorna a data de nascimento no formato dd/mm/yyyy."));
	}
}
