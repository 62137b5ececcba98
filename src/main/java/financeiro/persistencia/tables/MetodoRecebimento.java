package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

//@formatter:off
@Table(
		value = "tb_metodo_recebimento",
		generator = "gen_tb_metodo_recebimento",
		excludeFields = { "id_org" })
@QueryDefault(
		alias = "mr",
		from = "tb_metodo_recebimento mr " +
			   "	join tb_agencia_conta ac on (ac.id_agencia_conta = mr.id_agencia_conta) " +
		       "	join tb_agencia a on (a.id_agencia = ac.id_agencia) " +
		       "	join tb_banco b on (b.id_banco = a.id_banco) " + 
		       "	left join tb_sequencial_remessa_banco srb on (srb.id_sequencial_remessa_banco = mr.id_sequencial_remessa_banco) " +
		       "	left join tb_boleto_gateway bg on (bg.id_boleto_gateway = mr.id_boleto_gateway) "+
		       "	left join tb_tipo_recebimento tr on (tr.id_tipo_recebimento = mr.id_tipo_recebimento)",
		where = " 1=1 ")
@ValidateDelete(itens = { 
		@ValidateItem(
				query = "tb_boleto b where b.id_metodo_recebimento = :idMetodoRecebimento", 
				message = "Existem boletos associados a este método de recebimento")	
})
//@formatter:on
public class MetodoRecebimento extends Base
{
	// Deleting is refused while any tb_boleto row still references this method. The "1=1" where
	// clause is a neutral condition that always holds, and id_org is listed in excludeFields on
	// @Table. Several fields here are public as well as having getters and setters. The setters
	// only assign, so writing a field directly has the same effect.
	public Integer idMetodoRecebimento;
	// This must point to an account that has an agency and a bank. The default query reaches them
	// with inner joins, so without both the whole method drops out of the results.
	public Integer idAgenciaConta;
	private Integer idTipoRecebimento;
	private Integer _idBanco;
	public String nome;
	private Integer idBoletoGateway;
	// This is a lookup from the gateway table, not a column of this row.
	private Integer _utilizarConfigMetodoRecebimento;
	private String _gateway;
	public String codigoCedente;
	public String cedente;
	public String carteira;
	public String unidadeCedente;
	public String status;
	public String sequencia1;
	public String sequencia2;
	public String sequencia3;
	public String sequencia4;
	public String sequencia5;
	public String especieDocumento;
	public String localPagamento1;
	public String localPagamento2;
	private String prefixoSequencial;

	public String classNossoNumero;
	public String classDigitoVerificador;
	public String classArquivoRemessa;
	public String classBanco;

	public String _agenciaConta;
	public String _numeroAgencia;
	private String _dvAgencia;
	private String _numeroConta;
	private String _dvConta;

	// This may be null; no default page size is applied here.
	private Integer boletosPorPagina;

	// The flags in this class are stored as Integer, not boolean. A null value (empty column) and
	// 0 are distinct to the caller, and nothing here converts either one into true or false.
	private Integer naoValidarDigitoVerificador;
	private Integer naoValidarCodigoBoleto;
	private Integer naoCobrarEncargos;
	/**
	 * Determina se o sistema deve considerar o valor de desconto informado no retorno para as baixas de títulos
	 */
	private Integer considerarDescontosRetorno;
	private Integer naoValidarEnderecoParaRemessa;
	private Integer utilizarSequencialRemessaBanco;
	/**
	 * Determina se é para não validar se o pagador tem menos de 18 anos, no momento de:
	 * * Validar a inclusão, alteração e baixa de boleto
	 * * Enviar email de cobrança
	 * * Gerar arquivo de segunda via
	 */
	private Integer naoValidarPagadorMenorIdade;

	private String cnpj;
	private String enderecoCedente;
	private String ufEnderecoCedente;
	private String cepEnderecoCedente;
	/**
	 * Caminho para o arquivo representando o modelo de boleto que deve ser utilizado
	 * Se o campo não estiver preenchido, o sistema irá aplicar o campo modelo de boleto padrão (modelo_boleto_padrao)
	 */
	private String template;
	/**
	 * Permite a impressão de boletos através da web, utilizando essa configuração de método de recebimento
	 */
	private Integer liberacaoImpressaoWeb;
	/**
	 * Determina se o boleto PDF deve conter somente as intruções selecionadas
	 */
	private Integer considerarSomenteInstrucoesSelecionadas;
	// This is a day count kept as an Integer and may be null. The class sets no range or default.
	private Integer diasProtesto;
	private Integer diasBaixa;
	/**
	 * Faz referência ao arquivo localizado no servidor, que é utilizado como imagem de logomarca, no boleto (PDF ou Jasper)
	 */
	private String imagemLogoBoleto;
	/**
	 * Path para o template Jasper com os dados do envelope e com a imagem do código de barras
	 * Se não for preenchido, o boleto PDF, não irá conter imagem do código de barras
	 * Para que o preenchimento deste campo seja considerado, o campo template deve estar vazio
	 */
	private String jasperEnvelopeBoleto;
 
    /**
     * Path para o template Jasper com os dados do boleto
     * Se não for preenchido, o boleto PDF, não irá conter a segunda página identificando o beneficiario
     * e numero da conta.
     * Para que o preenchimento deste campo seja considerado, o campo template deve estar vazio
     */
    private String jasperBoleto;
 
	/**
	 * Campos de definição e controle de acesso dos códigos de ocorrência de alteração
	 * No processamento de retornos de boletos, verificará se o código de ocorrência constante no retorno corresponde ao código definido no campo
	 * e só efetuará o processamento do retorno caso a condição acima seja verdadeira.
	 */
	private String codigoOcorrenciaAlteracao;

	// This is the foreign key behind the "srb" left join. It may be null, in which case the
	// _sequencialRemessa lookup is null as well.
	private Integer idSequencialRemessaBanco;
	/**
	 * Utilizado para quando é necessário mudar o sequencial constante na tabela tb_sequencial_remessa_banco,
	 * a partir da visualização dos campos da tb_metodo_recebimento
	 */
	private String _sequencialRemessa;

	/**
	 * Indica que o método de recebimento se integra com a Nexxera para enviar remessa de boletos para o banco.
	 * Se preenchido, boletos bancários relacionados com este método de recebimento irão ou não ser inseridos para envio de remessa para o banco,
	 * dependendo do valor informado no campo 'nexxeraNaoGerarRemessa' e do período informado nos campos 'nexxeraPeriodo' e opcionalmente no 'nexxeraPeriodoQtde'.
	 * Na rotina de Inclusão, Alteração e cancelamento de Boletos, esse campo define se a rotina será realizada através de envio de remessas
	 * ou através de integração com a API (Wine).
	 */
	private Integer integradoNexxera;

	// These are the values meant for nexxeraAmbiente. That field is a plain String and nothing in
	// this class checks it against them, so an unexpected value is stored as given.
	public static final String PRODUCAO = "PRODUCAO";
	public static final String HOMOLOGACAO = "HOMOLOGACAO";
	/**
	 * Indica qual o ambiente utilizado pelo Servidor da Nexxera
	 * Este campo só possui relevância se o campo 'integradoNexxera' estiver preenchido.
	 */
	private String nexxeraAmbiente;
	/**
	 * Indica o nome do servidor da Nexxera que será utilizado no envio de remessa para o banco.
	 * Este campo só possui relevância se o campo 'integradoNexxera' estiver preenchido.
	 */
	private String nexxeraServerName;
	/**
	 * Indica a data da última remessa de boletos enviada para o banco através da Nexxera, utilizando este método de recebimento.
	 * Este campo só possui relevância se o campo 'integradoNexxera' estiver preenchido.
	 */
	private Date nexxeraDataUltimaRemessa;
	/**
	 * Número de remessa utilizada pela integração com a Nexxera. 
	 * Este campo só possui relevância se o campo 'integradoNexxera' estiver preenchido.
	 */
	private Integer nexxeraNumeroRemessa;

	/**
	 * ID do usuário deste método de recebimento que será utilizado na autenticação com a Nexxera. 
	 * Este campo só possui relevância se o campo 'integradoNexxera' estiver preenchido.
	 */
	private Integer nexxeraIdUsuarioProcessamento;
	/**
	 * Indica que o período a ser utilizado em conjunto com o campo nexxeraPeriodo, para definição da data inicial do vencimento do boleto, 
	 * utilizado no momento do envio de remessa para o banco. 
	 * Este campo só possui relevância se o campo 'integradoNexxera' estiver preenchido.
	 */
	private Integer nexxeraPeriodoQtde;

	// These are the values meant for nexxeraPeriodo. As with the environment constants, the field
	// is an unchecked String and can hold anything.
	public static final String DIAS = "DIAS";
	public static final String MESES = "MESES";
	public static final String TODOS = "TODOS";

	/**
	 * Indica o tipo de período utilizado para definição do vencimento para selecionar os boletos que enviados no momento da remessa para o banco. 
	 * Este campo só possui relevância se o campo 'integradoNexxera' estiver preenchido.
	 */
	private String nexxeraPeriodo;

	/**
	 * CNPJ unidade do banco relacionado com o método de recebimento. 
	 * Este campo possui relevância se o campo 'integradoNexxera' estiver preenchido.
	 */
	private String cnpjUnidadeBanco;

	/**
	 * Indica que os boletos relacionados a este método de recebimento não serão incluídos em uma remessa para o banco através da Nexxera, 
	 * sendo gerenciado como um banco de dados comum, com a finalidade de conciliação manual dos seus respectivos pagamentos, com base no arquivo de retorno. 
	 * Para isso é necessário que o campo 'integradoNexxera' estiver preenchido.
	 */
	private Integer nexxeraNaoGerarRemessa;

	/**
	 * Indica que não deve ser gerado retorno para este método de recebimento.
	 */
	private Integer nexxeraNaoGerenciarRetorno;

	// This is a stored flag; the class itself never reads it.
	private Integer utilizarGeneratorSequencial;

	private String _tipoRecebimento;
	
	// With no arguments, every field starts null, including flags and lookups.
	public MetodoRecebimento()
	{
	}

	// This constructor sets only the key. Every other field, lookups included, stays null until it
	// is assigned or loaded.
	public MetodoRecebimento(Integer idMetodoRecebimento)
	{
		this.idMetodoRecebimento = idMetodoRecebimento;
	}

	@Field
	public String getCedente()
	{
		return this.cedente;
	}

	public void setCedente(String cedente)
	{
		this.cedente = cedente;
	}

	@Field("codigo_cedente")
	public String getCodigoCedente()
	{
		return this.codigoCedente;
	}

	public void setCodigoCedente(String codigo_cedente)
	{
		this.codigoCedente = codigo_cedente;
	}

	// This is the primary key; new values come from the "gen_tb_metodo_recebimento" generator
	// declared on @Table. The delete check above the class refers to it by the parameter name
	// ":idMetodoRecebimento", so that name and this property's name go together.
	@Field(
			value = "id_metodo_recebimento",
			isPrimaryKey = true)
	public Integer getIdMetodoRecebimento()
	{
		return this.idMetodoRecebimento;
	}

	public void setIdMetodoRecebimento(Integer id_metodo_recebimento)
	{
		this.idMetodoRecebimento = id_metodo_recebimento;
	}

	@Field
	public String getNome()
	{
		return this.nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	@Field
	public String getSequencia1()
	{
		return this.sequencia1;
	}

	public void setSequencia1(String sequencia1)
	{
		this.sequencia1 = sequencia1;
	}

	@Field
	public String getSequencia2()
	{
		return this.sequencia2;
	}

	public void setSequencia2(String sequencia2)
	{
		this.sequencia2 = sequencia2;
	}

	@Field
	public String getSequencia3()
	{
		return this.sequencia3;
	}

	public void setSequencia3(String sequencia3)
	{
		this.sequencia3 = sequencia3;
	}

	@Field
	public String getSequencia4()
	{
		return this.sequencia4;
	}

	public void setSequencia4(String sequencia4)
	{
		this.sequencia4 = sequencia4;
	}

	@Field
	public String getSequencia5()
	{
		return this.sequencia5;
	}

	public void setSequencia5(String sequencia5)
	{
		this.sequencia5 = sequencia5;
	}

	// With EXACT, a filter on status compares the whole value instead of using the framework's
	// default matching. The other String fields keep the default mode.
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	@Field("class_digito_verificador")
	public String getClassDigitoVerificador()
	{
		return this.classDigitoVerificador;
	}

	public void setClassDigitoVerificador(String class_digito_verificador)
	{
		this.classDigitoVerificador = class_digito_verificador;
	}

	@Field("class_nosso_numero")
	public String getClassNossoNumero()
	{
		return this.classNossoNumero;
	}

	public void setClassNossoNumero(String class_nosso_numero)
	{
		this.classNossoNumero = class_nosso_numero;
	}

	@Field
	public String getCarteira()
	{
		return this.carteira;
	}

	public void setCarteira(String carteira)
	{
		this.carteira = carteira;
	}

	// This returns nome directly, so an instance without a name yields null rather than empty
	// text.
	@Override
	public String toString()
	{
		return this.nome;
	}

	@Field("unidade_cedente")
	public String getUnidadeCedente()
	{
		return this.unidadeCedente;
	}

	public void setUnidadeCedente(String unidadeCedente)
	{
		this.unidadeCedente = unidadeCedente;
	}

	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta()
	{
		return this.idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta)
	{
		this.idAgenciaConta = idAgenciaConta;
	}

	// This holds the "nome" column of tb_agencia_conta, not the account number. Each columnAlias
	// used by a lookup ("ac", "a", "b", "srb", "bg", "tr") must match an alias declared in the
	// QueryDefault from clause. Renaming an alias there without changing it here breaks every
	// lookup that uses it.
	@Lookup(
			alias = "_agencia_conta",
			column = "nome",
			columnAlias = "ac")
	public String get_agenciaConta()
	{
		return this._agenciaConta;
	}

	public void set_agenciaConta(String conta)
	{
		this._agenciaConta = conta;
	}

	@Field("class_arquivo_remessa")
	public String getClassArquivoRemessa()
	{
		return this.classArquivoRemessa;
	}

	public void setClassArquivoRemessa(String classArquivoRemessa)
	{
		this.classArquivoRemessa = classArquivoRemessa;
	}

	@Field("id_tipo_recebimento")
	public Integer getIdTipoRecebimento()
	{
		return this.idTipoRecebimento;
	}

	public void setIdTipoRecebimento(Integer idTipoRecebimento)
	{
		this.idTipoRecebimento = idTipoRecebimento;
	}

	// This comes from tb_agencia, which is reached from tb_agencia_conta through an inner join. A
	// method whose account or agency row is missing does not come back with this value null; it is
	// left out of the default query entirely.
	@Lookup(
			alias = "_numeroAgencia",
			column = "numero",
			columnAlias = "a")
	public String get_numeroAgencia()
	{
		return this._numeroAgencia;
	}

	public void set_numeroAgencia(String _numeroAgencia)
	{
		this._numeroAgencia = _numeroAgencia;
	}

	@Lookup(
			alias = "_dvAgencia",
			column = "dv_agencia",
			columnAlias = "a")
	public String get_dvAgencia()
	{
		return this._dvAgencia;
	}

	public void set_dvAgencia(String _dvAgencia)
	{
		this._dvAgencia = _dvAgencia;
	}

	// This reads column "numero" just like _numeroAgencia, but from alias "ac" (tb_agencia_conta)
	// instead of "a" (tb_agencia). Only the columnAlias tells the two apart, so copying one
	// annotation onto the other silently swaps the agency number with the account number.
	@Lookup(
			alias = "_numeroConta",
			column = "numero",
			columnAlias = "ac")
	public String get_numeroConta()
	{
		return this._numeroConta;
	}

	public void set_numeroConta(String _numeroConta)
	{
		this._numeroConta = _numeroConta;
	}

	@Lookup(
			alias = "_dvConta",
			column = "dv_conta",
			columnAlias = "ac")
	public String get_dvConta()
	{
		return this._dvConta;
	}

	public void set_dvConta(String _dvConta)
	{
		this._dvConta = _dvConta;
	}

	@Field("especie_documento")
	public String getEspecieDocumento()
	{
		return this.especieDocumento;
	}

	public void setEspecieDocumento(String especieDocumento)
	{
		this.especieDocumento = especieDocumento;
	}

	@Field("local_pagamento_1")
	public String getLocalPagamento1()
	{
		return this.localPagamento1;
	}

	public void setLocalPagamento1(String localPagamento1)
	{
		this.localPagamento1 = localPagamento1;
	}

	@Field("local_pagamento_2")
	public String getLocalPagamento2()
	{
		return this.localPagamento2;
	}

	public void setLocalPagamento2(String localPagamento2)
	{
		this.localPagamento2 = localPagamento2;
	}

	@Field("boletos_por_pagina")
	public Integer getBoletosPorPagina()
	{
		return this.boletosPorPagina;
	}

	public void setBoletosPorPagina(Integer boletosPorPagina)
	{
		this.boletosPorPagina = boletosPorPagina;
	}

	@Field("nao_validar_digito_verificador")
	public Integer getNaoValidarDigitoVerificador()
	{
		return this.naoValidarDigitoVerificador;
	}

	public void setNaoValidarDigitoVerificador(Integer naoValidarDigitoVerificador)
	{
		this.naoValidarDigitoVerificador = naoValidarDigitoVerificador;
	}

	@Field("nao_cobrar_encargos")
	public Integer getNaoCobrarEncargos()
	{
		return this.naoCobrarEncargos;
	}

	public void setNaoCobrarEncargos(Integer naoCobrarEncargos)
	{
		this.naoCobrarEncargos = naoCobrarEncargos;
	}

	@Field("cnpj")
	public String getCnpj()
	{
		return this.cnpj;
	}

	public void setCnpj(String cnpj)
	{
		this.cnpj = cnpj;
	}

	@Field("considerar_descontos_retorno")
	public Integer getConsiderarDescontosRetorno()
	{
		return this.considerarDescontosRetorno;
	}

	public void setConsiderarDescontosRetorno(Integer considerarDescontosRetorno)
	{
		this.considerarDescontosRetorno = considerarDescontosRetorno;
	}

	// The column is "classe_banco", unlike the "class_" prefix of the other class-name columns.
	// Keep this annotation value as it is if the property is renamed.
	@Field("classe_banco")
	public String getClassBanco()
	{
		return this.classBanco;
	}

	public void setClassBanco(String classBanco)
	{
		this.classBanco = classBanco;
	}

	// When this is filled in, the jasperEnvelopeBoleto and jasperBoleto paths are ignored, as
	// their own comments state. Clearing it is what lets those two take effect.
	@Field("template")
	public String getTemplate()
	{
		return this.template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	@Field("liberacao_impressao_web")
	public Integer getLiberacaoImpressaoWeb()
	{
		return this.liberacaoImpressaoWeb;
	}

	public void setLiberacaoImpressaoWeb(Integer liberacaoImpressaoWeb)
	{
		this.liberacaoImpressaoWeb = liberacaoImpressaoWeb;
	}

	@Field("considerar_somente_instrucoes_selecionadas")
	public Integer getConsiderarSomenteInstrucoesSelecionadas()
	{
		return this.considerarSomenteInstrucoesSelecionadas;
	}

	public void setConsiderarSomenteInstrucoesSelecionadas(Integer considerarSomenteInstrucoesSelecionadas)
	{
		this.considerarSomenteInstrucoesSelecionadas = considerarSomenteInstrucoesSelecionadas;
	}

	@Field("nao_validar_codigo_boleto")
	public Integer getNaoValidarCodigoBoleto()
	{
		return this.naoValidarCodigoBoleto;
	}

	public void setNaoValidarCodigoBoleto(Integer naoValidarCodigoBoleto)
	{
		this.naoValidarCodigoBoleto = naoValidarCodigoBoleto;
	}

	@Field("dias_protesto")
	public Integer getDiasProtesto()
	{
		return this.diasProtesto;
	}

	public void setDiasProtesto(Integer diasProtesto)
	{
		this.diasProtesto = diasProtesto;
	}

	@Field("endereco_cedente")
	public String getEnderecoCedente()
	{
		return this.enderecoCedente;
	}

	public void setEnderecoCedente(String enderecoCedente)
	{
		this.enderecoCedente = enderecoCedente;
	}

	@Field("uf_endereco_cedente")
	public String getUfEnderecoCedente()
	{
		return this.ufEnderecoCedente;
	}

	public void setUfEnderecoCedente(String ufEnderecoCedente)
	{
		this.ufEnderecoCedente = ufEnderecoCedente;
	}

	@Field("cep_endereco_cedente")
	public String getCepEnderecoCedente()
	{
		return this.cepEnderecoCedente;
	}

	public void setCepEnderecoCedente(String cepEnderecoCedente)
	{
		this.cepEnderecoCedente = cepEnderecoCedente;
	}

	@Field("imagem_logo_boleto")
	public String getImagemLogoBoleto()
	{
		return this.imagemLogoBoleto;
	}

	public void setImagemLogoBoleto(String imagemLogoBoleto)
	{
		this.imagemLogoBoleto = imagemLogoBoleto;
	}

	@Field("jasper_envelope_boleto")
	public String getJasperEnvelopeBoleto()
	{
		return this.jasperEnvelopeBoleto;
	}

	public void setJasperEnvelopeBoleto(String jasperEnvelopeBoleto)
	{
		this.jasperEnvelopeBoleto = jasperEnvelopeBoleto;
	}

    @Field("jasper_boleto")
    public String getJasperBoleto()
    {
        return jasperBoleto;
    }
 
    public void setJasperBoleto(String jasperBoleto)
    {
        this.jasperBoleto = jasperBoleto;
    }
 
    @Field("nao_validar_endereco_para_remessa")
	public Integer getNaoValidarEnderecoParaRemessa()
	{
		return this.naoValidarEnderecoParaRemessa;
	}

	public void setNaoValidarEnderecoParaRemessa(Integer naoValidarEnderecoParaRemessa)
	{
		this.naoValidarEnderecoParaRemessa = naoValidarEnderecoParaRemessa;
	}

	@Field("dias_baixa")
	public Integer getDiasBaixa()
	{
		return this.diasBaixa;
	}

	public void setDiasBaixa(Integer diasBaixa)
	{
		this.diasBaixa = diasBaixa;
	}

	@Field("utilizar_sequencial_remessa_banco")
	public Integer getUtilizarSequencialRemessaBanco()
	{
		return this.utilizarSequencialRemessaBanco;
	}

	public void setUtilizarSequencialRemessaBanco(Integer utilizarSequencialRemessaBanco)
	{
		this.utilizarSequencialRemessaBanco = utilizarSequencialRemessaBanco;
	}

	// The bank id is read from tb_banco (alias "b"), at the end of the inner-join chain account,
	// agency, bank. It is reached through idAgenciaConta, not read from a column of this row.
	@Lookup(
			alias = "_idBanco",
			column = "id_banco",
			columnAlias = "b")
	public Integer get_idBanco()
	{
		return this._idBanco;
	}

	public void set_idBanco(Integer _idBanco)
	{
		this._idBanco = _idBanco;
	}

	@Field("id_sequencial_remessa_banco")
	public Integer getIdSequencialRemessaBanco()
	{
		return this.idSequencialRemessaBanco;
	}

	public void setIdSequencialRemessaBanco(Integer idSequencialRemessaBanco)
	{
		this.idSequencialRemessaBanco = idSequencialRemessaBanco;
	}

	// This is read from tb_sequencial_remessa_banco through a left join. It is null whenever
	// idSequencialRemessaBanco is null or points to no row, so callers must not assume a current
	// sequence exists.
	@Lookup(
			columnAlias = "srb",
			column = "sequencial_remessa",
			alias = "_sequencialRemessa")
	public String get_sequencialRemessa()
	{
		return this._sequencialRemessa;
	}

	public void set_sequencialRemessa(String _sequencialRemessa)
	{
		this._sequencialRemessa = _sequencialRemessa;
	}

	@Field("codigo_ocorrencia_alteracao")
	public String getCodigoOcorrenciaAlteracao()
	{
		return this.codigoOcorrenciaAlteracao;
	}

	public void setCodigoOcorrenciaAlteracao(String codigoOcorrenciaAlteracao)
	{
		this.codigoOcorrenciaAlteracao = codigoOcorrenciaAlteracao;
	}

	@Field("id_boleto_gateway")
	public Integer getIdBoletoGateway()
	{
		return idBoletoGateway;
	}

	public void setIdBoletoGateway(Integer idBoletoGateway)
	{
		this.idBoletoGateway = idBoletoGateway;
	}

	@Field("nao_validar_pagador_menor_idade")
	public Integer getNaoValidarPagadorMenorIdade()
	{
		return this.naoValidarPagadorMenorIdade;
	}

	public void setNaoValidarPagadorMenorIdade(Integer naoValidarPagadorMenorIdade)
	{
		this.naoValidarPagadorMenorIdade = naoValidarPagadorMenorIdade;
	}

	@Field("integrado_nexxera")
	public Integer getIntegradoNexxera()
	{
		return this.integradoNexxera;
	}

	public void setIntegradoNexxera(Integer integradoNexxera)
	{
		this.integradoNexxera = integradoNexxera;
	}

	@Field("nexxera_ambiente")
	public String getNexxeraAmbiente()
	{
		return this.nexxeraAmbiente;
	}

	public void setNexxeraAmbiente(String nexxeraAmbiente)
	{
		this.nexxeraAmbiente = nexxeraAmbiente;
	}

	@Field("nexxera_server_name")
	public String getNexxeraServerName()
	{
		return this.nexxeraServerName;
	}

	public void setNexxeraServerName(String nexxeraServerName)
	{
		this.nexxeraServerName = nexxeraServerName;
	}

	// The value is a java.sql.Date, the JDBC date type, so the last remittance is kept as a
	// calendar day.
	@Field("nexxera_data_ultima_remessa")
	public Date getNexxeraDataUltimaRemessa()
	{
		return nexxeraDataUltimaRemessa;
	}

	public void setNexxeraDataUltimaRemessa(Date nexxeraDataUltimaRemessa)
	{
		this.nexxeraDataUltimaRemessa = nexxeraDataUltimaRemessa;
	}

	// This number belongs to the integrated remittance flow. The getter and setter only copy it,
	// so any increment happens outside this class.
	@Field("nexxera_numero_remessa")
	public Integer getNexxeraNumeroRemessa()
	{
		return this.nexxeraNumeroRemessa;
	}

	public void setNexxeraNumeroRemessa(Integer nexxeraNumeroRemessa)
	{
		this.nexxeraNumeroRemessa = nexxeraNumeroRemessa;
	}

	@Field("nexxera_id_usuario_processamento")
	public Integer getNexxeraIdUsuarioProcessamento()
	{
		return this.nexxeraIdUsuarioProcessamento;
	}

	public void setNexxeraIdUsuarioProcessamento(Integer nexxeraIdUsuarioProcessamento)
	{
		this.nexxeraIdUsuarioProcessamento = nexxeraIdUsuarioProcessamento;
	}

	@Field("nexxera_periodo_qtde")
	public Integer getNexxeraPeriodoQtde()
	{
		return this.nexxeraPeriodoQtde;
	}

	public void setNexxeraPeriodoQtde(Integer nexxeraPeriodoQtde)
	{
		this.nexxeraPeriodoQtde = nexxeraPeriodoQtde;
	}

	@Field("nexxera_periodo")
	public String getNexxeraPeriodo()
	{
		return this.nexxeraPeriodo;
	}

	public void setNexxeraPeriodo(String nexxeraPeriodo)
	{
		this.nexxeraPeriodo = nexxeraPeriodo;
	}

	@Field("nexxera_nao_gerar_remessa")
	public Integer getNexxeraNaoGerarRemessa()
	{
		return this.nexxeraNaoGerarRemessa;
	}

	public void setNexxeraNaoGerarRemessa(Integer nexxeraNaoGerarRemessa)
	{
		this.nexxeraNaoGerarRemessa = nexxeraNaoGerarRemessa;
	}

	@Field("nexxera_nao_gerenciar_retorno")
	public Integer getNexxeraNaoGerenciarRetorno()
	{
		return this.nexxeraNaoGerenciarRetorno;
	}

	public void setNexxeraNaoGerenciarRetorno(Integer nexxeraNaoGerenciarRetorno)
	{
		this.nexxeraNaoGerenciarRetorno = nexxeraNaoGerenciarRetorno;
	}

	// This comes from tb_boleto_gateway through a left join. It is null when idBoletoGateway is
	// null, and callers have to tell that apart from an explicit 0.
	@Lookup(
			alias = "_utilizarConfigMetodoRecebimento",
			column = "utilizar_config_metodo_recebimento",
			columnAlias = "bg")
	
	public Integer get_utilizarConfigMetodoRecebimento()
	{
		return _utilizarConfigMetodoRecebimento;
	}

	public void set_utilizarConfigMetodoRecebimento(Integer _utilizarConfigMetodoRecebimento)
	{
		this._utilizarConfigMetodoRecebimento = _utilizarConfigMetodoRecebimento;
	}

	// This uses the same left join as _utilizarConfigMetodoRecebimento. It is null for a method
	// without a gateway.
	@Lookup(alias = "_gateway", column = "gateway", columnAlias="bg")
	public String get_gateway()
	{
		return _gateway;
	}

	public void set_gateway(String _gateway)
	{
		this._gateway = _gateway;
	}

	@Field("prefixo_sequencial")
	public String getPrefixoSequencial()
	{
		return prefixoSequencial;
	}
 
	public void setPrefixoSequencial(String prefixoSequencial)
	{
		this.prefixoSequencial = prefixoSequencial;
	}

	@Field("cnpj_unidade_banco")
	public String getCnpjUnidadeBanco()
	{
		return this.cnpjUnidadeBanco;
	}

	public void setCnpjUnidadeBanco(String cnpjUnidadeBanco)
	{
		this.cnpjUnidadeBanco = cnpjUnidadeBanco;
	}

	// This is the description from tb_tipo_recebimento, loaded through a left join. It is null
	// when idTipoRecebimento is unset or matches no row.
	@Lookup(
			columnAlias = "tr",
			column = "descricao",
			alias = "_tipoRecebimento")
	public String get_tipoRecebimento()
	{
		return this._tipoRecebimento;
	}

	public void set_tipoRecebimento(String _tipoRecebimento)
	{
		this._tipoRecebimento = _tipoRecebimento;
	}

	@Field("utilizar_generator_sequencial")
	public Integer getUtilizarGeneratorSequencial()
	{
		return this.utilizarGeneratorSequencial;
	}

	public void setUtilizarGeneratorSequencial(Integer utilizarGeneratorSequencial)
	{
		this.utilizarGeneratorSequencial = utilizarGeneratorSequencial;
	}
}
