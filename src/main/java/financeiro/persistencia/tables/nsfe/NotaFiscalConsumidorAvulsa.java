/*
 * Holds one consumer fiscal note row of tb_nota_fiscal_consumidor_avulsa as a bean. Getters marked
 * @Field map the note's own columns, and getters marked @Lookup take values from the aliases
 * joined in the class's default query: the issuing company (ne), its service city and state (cid,
 * est), the taker profile (pf_tomador) with its city and state, and the gateway configuration
 * (conf). Status strings for nfeStatus and statusProcessamento are class constants, and two static
 * methods turn a status into a display label and a display color. As a Mailable, it fills e-mail
 * templates with the taker's escaped data and the note's status, number and issue date, and it
 * reports the taker as the recipient.
 */
package financeiro.persistencia.tables.nsfe;

import base.gui.GuiUtil;
import base.mail.Mailable;
import base.util.TableEmailTag;
import base.util.validate.Validate;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.regex.Matcher;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Keys come from the named generator, and the id_org column is left out of the mapping. In the
 * default query the issuing user, company, company city and state, taker profile and gateway
 * configuration are inner joins, so a note lacking any of them is not returned. The cancelling
 * user and the taker's city and state are left joins, so when they are missing they only yield
 * null columns.
 */
@Table(value = "tb_nota_fiscal_consumidor_avulsa", 
		generator = "gen_tb_nota_fiscal_consumidor_avulsa",
		excludeFields = "id_org"
		)
@QueryDefault(alias = "nfea",
	from = " tb_nota_fiscal_consumidor_avulsa nfea " +
			"	JOIN tb_usuario us_emi " +
			"					ON (us_emi.id_usuario = nfea.id_usuario_emissao) " +
			"	LEFT JOIN tb_usuario us_can " +
			"				ON (us_can.id_usuario = nfea.id_usuario_cancelamento) " +

			"	JOIN tb_nota_fiscal_empresa ne " +
			"				ON (ne.id_nota_fiscal_empresa = nfea.id_nota_fiscal_empresa) " +

			"	JOIN tb_cidade cid\t\t\t " +
			" 			ON (cid.id_cidade = ne.id_cidade_prestacao) " +
			"	JOIN tb_estado est " +
			"					ON (est.id_estado = cid.id_estado) " +

			"	JOIN tb_perfil pf_tomador " +
			"					ON (pf_tomador.id_perfil = nfea.id_perfil_tomador) " +
			"	LEFT JOIN tb_cidade cid_tomador " +
			"			ON (cid_tomador.id_cidade = pf_tomador.id_cidade) " +
			"	LEFT JOIN tb_estado est_tomador " +
			"			ON (est_tomador.id_estado = cid_tomador.id_estado) " +
			" JOIN tb_nota_fiscal_servico_gateway conf " +
			"   ON (conf.id_nota_fiscal_servico_gateway = ne.id_nota_fiscal_servico_gateway)  " 
		,where = " 1=1 ")

public class NotaFiscalConsumidorAvulsa extends Base implements Mailable{

	
	
	/**
	 * Primary key, marked isPrimaryKey on its getter; the setter's parameter is named
	 * idNotaFiscal.
	 */
	private Integer	idNotaFiscalConsumidorAvulsa;
	private Integer	idNotaFiscalEmpresa;
	private Integer	idUsuarioEmissao;
	/**
	 * May be null: the default query reaches tb_usuario for this id through a left join, while the
	 * issuing user id above is an inner join.
	 */
	private Integer	idUsuarioCancelamento;
	private Timestamp dataAutorizacao;
	private Timestamp dataCancelamento;
	private String retorno;
	private String motivoCancelamento;
	private String handle;
	private String idIntegracao;
	private String lote;
	/**
	 * Values of nfeStatus. DISPENSADA and DENEGADA have no branch in getStatusNotaFiscal or
	 * getCorStatusNotaFiscal, so they are shown as their raw text on a white background.
	 */
	public static String NFE_AUTORIZADA = "AUTORIZADA";
	public static String NFE_CANCELADA = "CANCELADA";
	public static String NFE_CANCELADA_MANUALMENTE = "CANCELADA_MANUALMENTE";
	public static String NFE_DESCARTADA = "DESCARTADA";
	public static String NFE_DISPENSADA = "DISPENSADA";
	/**
	 * 	Status definido quando a nota fiscal foi validado o xml e registrada na tabela mas não houve erro de conexão
	 * 
	 */
	public static String NFE_REGISTRADA ="REGISTRADA";
	/**
	 * 	Status definido quando um job enviar para o servidor que conecta na SEFAZ
	 * ou na integradora senão houver erro de conexão
	 */
	public static String NFE_GERADA = "GERADA";
	/**
	 * 	Nota rejeitada por campos inválidos
	 */
	public static String NFE_REJEITADA = "REJEITADA";
	/**
	 * 	Nota denegada pela sefaz
	 */
	public static String NFE_DENEGADA = "DENEGADA";
	
	/**
	 * 	Nota pendente no momento do envio ou integração
	 */
	public static String NFE_PENDENTE = "PENDENTE";
	
	/**
	 * 	Nota é criada no momento de envio da nota no XML junto com o lote
	 * status enviada existe para nota que já foram enviada ao governo (após autorizada via lote do xml)
	 */
	public static String NFE_ENVIADA = "ENVIADA";
	
	/**
	 * Impedi o job de processar a nota, caso condições não sejam atendidas.
	 */
	public static String NFE_AGUARDANDO_LIBERACAO_ENVIO = "AGUARDANDO_LIBERACAO_ENVIO";
	/**
	 * Nota esta gerada aguardando envio para a integradora
	 */
	public static String NFE_AGUARDANDO_ENVIO = "AGUARDANDO_ENVIO";
	/**
	 * Nota continua aguardando clock para retornar consulta para atualizar o status
	 */
	public static String NFE_AGUARDANDO_CONSULTA = "AGUARDANDO_CONSULTA";
	
	/**
	 * Shown as "Aguardando cancelamento" in light red; the discard constant below gets its own
	 * label and the same light red.
	 */
	public static String NFE_AGUARDANDO_CANCELAMENTO = "AGUARDANDO_CANCELAMENTO";
	
	public static String NFE_AGUARDANDO_DESCARTE = "AGUARDANDO_DESCARTE";
	
	/**
	 * Still handled by both static mapping methods, so rows holding this value get the label "Erro
	 * durante o envio" and dark red.
	 */
	@Deprecated
	public static String NFE_ERRO_ENVIO = "ERRO_ENVIO";
	
	/**
	 * Holds one of the NFE_ constants as stored in nfe_status; any other text is passed through
	 * unchanged by getStatusNotaFiscal.
	 */
	private String nfeStatus;
	
	/**
	 * Values for statusProcessamento. The stored text differs from the constant names:
	 * PROCESSAMENTO_EM_EXECUCAO stores "EM_PROCESSAMENTO" and PROCESSAMENTO_CONCLUIDO stores
	 * "CONCLUIDA", so comparisons must use the constants and not strings built from their names.
	 */
	public static String PROCESSAMENTO_AGUARDANDO = "AGUARDANDO";
	public static String PROCESSAMENTO_EM_EXECUCAO = "EM_PROCESSAMENTO";
	public static String PROCESSAMENTO_CONCLUIDO = "CONCLUIDA";
	
	private String statusProcessamento;
	/**
	 * Integer column processando, kept apart from statusProcessamento; this class defines no
	 * values for it.
	 */
	private Integer processando;
	private String situacao;
	
	/**
	 *  Em qualquer assinatura, somente quem recebeu a transacao sera tomador da nota
	 */
	public final static String UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO = "UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO";
	
	/**
	 *  Em qualquer assinatura, somente pagador da transacao sera tomador da nota
	 */
	public final static String UTILIZAR_SOMENTE_PAGADOR_TRANSACAO = "UTILIZAR_SOMENTE_PAGADOR_TRANSACAO";
	
	/**
	 *  Em qualquer assinatura, somente responsável financeiro vigente sera tomador da nota
	 */
	public final static String UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE = "UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE";
	
	/**
	 *   Em qualquer assinatura, pagador ou responsável da transacao sera tomador da nota
	 */
	public final static String UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO = "UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO";
	
	/**
	 *   Em qualquer assinatura, o responsável da transacao ou o responsável financeiro vigente sera tomador da nota
	 */
	public final static String UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE = "UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE";
	
	
	/**
	 * 	Emissor da nota
	 */
	private Integer _codigoUF;

	/*
	 *	Identificação da nota
	 */
	private String codigoChaveAcesso;
	private String naturezaOperacao;
	/**
	 * The same for every instance: static and final, with no setter and no mapping annotation, and
	 * read through the static getCodigomodelodocfiscal.
	 */
	private static final Integer codigoModeloDocFiscal = 65;
	private String serieDocFiscal;
	private String numeroDocFiscal;
	private Timestamp dataEmissao;
	private String tipoOperacao;
	/**
	 *  1- Operação interna
	 *  2- Operação interestadual
	 *  3- Operação com o exterior
	 */
	private Integer identificadorLocalOperacao;
	private String _codigoMunicipio;

	/*
	 * Dados necessários para emissão das notas.
	 */
	private String _formatoImpressaoDanfe;
	/**
	 * This and _formatoImpressaoDanfe come from conf, which is joined through the company's
	 * gateway id, so every note of companies sharing that gateway reads the same values.
	 */
	private String _tipoEmissaoNFe;
	private String finalidadeNfe;
	/**
	 * 	S Sim, (usuario final) N Não
	 */
	private String consumidorFinal;
	private Integer indicadorPresencaComprador;
	private Integer processoEmissao;
	/**
	 * Taken from the issuing company row (ne), not stored per note.
	 */
	private String _codigoRegimeTributario;
	//fim Dados necessários para emissão das notas.
	
	
	/*
	 * Dados do emissor
	 */
	private String _cnpjEmitente;
	/**
	 * Emitter data comes from ne, except _municipio and _siglaUf, which come from the company's
	 * service city and state (cid, est).
	 */
	private String _nomeEmitente;
	private String _nomeFantasia;
	private String _logradouro;
	private String _numero;
	private String _bairro;
	private String _municipio;
	private String _siglaUf;
	private String _cep;
	private String _telefoneEmitente;
	private String _inscricaoEstadual;
	//fim Dados do emissor
	
	/**
	 * 	Dados do cliente (tomador)
	 */
	private Integer idPerfilTomador;
	/**
	 * Taker data is read from pf_tomador. The municipality code and name come from cid_tomador and
	 * the state from est_tomador, both through left joins, so these three can be null while the
	 * profile itself is present.
	 */
	private String _cnpjTomador;
	private String _cpfTomador;
	/**
	 * Filled by the IF expression on its getter: the taker's CPF, or the CNPJ when the CPF is null
	 * or empty.
	 */
	private String _cpfCnpjTomador;
	private String _nomeTomador;
	private String _logradouroTomador;
	private String _numeroTomador;
	private String _bairroTomador;
	private String _codigoMunicipioTomador;
	private String _municipioTomador;
	private String _UFTomador;
	private String _CEPTomador;
	private String _telefoneTomador;
	/**
	 * Unlike the taker values around it, this is a column of the note itself
	 * (indicador_ie_tomador).
	 */
	private Integer indicadorIETomador;
	private String _inscricaoEstadualTomador;
	//Adicionado para uso no email
	
	private String _rgTomador;
	/**
	 * The e-mail, login, password, phone, gender and birth date below feed the template tags in
	 * processTagsReplacing; e-mail and e-mail status also back the Mailable recipient getters.
	 */
	private String _emailTomador;
	private String _emailStatusTomador;
	private String _sexoTomador;
	private String _loginTomador;
	private String _senhaTomador;
	private String _celularTomador;
	private Date _dataNascimentoTomador;
	
	/**
	 * 	End Dados do cliente
	 */

	

	private Double baseCalculoICMS;
	/**
	 * Tax and value totals are stored column by column as Double. Nothing in this class sums the
	 * products into them, so they hold only what was set.
	 */
	private Double valorTotalICMS;
	private Double valorTotalICMSDesonerado;
	private Double valorTotalFCP;
	private Double baseCalculoICMSST;
	private Double valorTotalICMSST;
	private Double valorTotalFCPRetidoSubTributaria;
	private Double valorTotalFCPRetidoAntSubTributaria;
	private Double valorTotalProdutos;
	private Double valorTotalFrete;
	private Double valorTotalSeguro;
	private Double valorTotalDesconto;
	private Double valorTotalII;
	private Double valorTotalIPI;
	private Double valorTotalIPIDevolvido;
	private Double valorTotalPIS;
	private Double valorTotalCOFINS;
	private Double valorTotalOutrasDespesas;
	private Double valorTotalNFE;

	/**
	 * Starts empty and has no setter or mapping annotation; getProdutos hands out this same list,
	 * so callers fill it in place.
	 */
	private ArrayList<NotaFiscalProdutoAvulsa> produtos = new ArrayList<>();
	
	/**
	 * Freight fields are plain columns; the codes allowed in modalidadeFrete are listed on its
	 * getter.
	 */
	private String modalidadeFrete;
	private Integer quantidadeFrete;
	private String especieFrete;
	private String marcaFrete;
	private String numeroFrete;
	private Double pesoBrutoFrete;
	private Double pesoLiquidoFrete;
	
	/**
	 * 	 Tags de pagamento
	 */
	private String tipoRecebimento;
	/**
	 * Paired with tipoRecebimento as the payment data of the note; both are plain columns.
	 */
	private Double valorPagamento;
	
	/**
	 * 	Integração/API
	 */
	private String codigoPais;
	private String informacoesAdicionaisFisco;
	private String informacoesAdicionaisContribuinte;
	/**
	 * Stored only as an id; the default query does not join any table for it.
	 */
	private Integer idPerfilTransportadora;
	
	/**
	 * Read-only count built by the subquery on its getter: the number of log rows for this note.
	 */
	private Integer _qtdeTentativas;
	/**
	 * Stored as a plain column (codigo_chave_acesso_referenciada).
	 */
	private String codigoChaveAcessoReferenciada;
	

	/**
	 * Returns the list field itself, not a copy, so additions made by the caller appear on this
	 * note.
	 */
	public ArrayList<NotaFiscalProdutoAvulsa> getProdutos() {
		return produtos;
	}

	/**
	 * Maps a status constant to its Portuguese label by comparing constant.equals(status), so a
	 * null status matches nothing and is returned as null. Text matching no branch is returned
	 * unchanged. For example "AGUARDANDO_CONSULTA" gives "Aguardando retorno", while "DISPENSADA"
	 * comes back as "DISPENSADA".
	 */
	public static String getStatusNotaFiscal(String status){
		
		if(NFE_GERADA.equals(status)){
			return "Gerada";
		} else
			if(NFE_PENDENTE.equals(status)){
				return "Pendente";
		} else 
			if(NFE_REJEITADA.equals(status)){
				return "Rejeitada";
		} else
			if(NFE_CANCELADA.equals(status)){
				return "Cancelada";
		} else
			if(NFE_AUTORIZADA.equals(status)){
				return "Autorizada";
		} else
			if(NFE_DESCARTADA.equals(status)){
				return "Descartada";
		} else
			if(NFE_CANCELADA_MANUALMENTE.equals(status)){
				return "Cancelada manualmente";
		} else
			if(NFE_REGISTRADA.equals(status)){
				return "Registrada";
		} else
			if(NFE_ENVIADA.equals(status)){
				return "Enviada";
		} else
			if(NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(status)){
				return "Aguardando liberação para envio";
		} else
			if(NFE_AGUARDANDO_ENVIO.equals(status)){
				return "Aguardando envio";
		} else
			if(NFE_AGUARDANDO_CONSULTA.equals(status)){
				return "Aguardando retorno";
		} else
			if(NFE_AGUARDANDO_CANCELAMENTO.equals(status)){
				return "Aguardando cancelamento";
		} else
			if(NFE_AGUARDANDO_DESCARTE.equals(status)){
				return "Aguardando descarte";
		} else
			if(NFE_ERRO_ENVIO.equals(status)){
				// The deprecated error status keeps a label so older rows still read clearly.
				return "Erro durante o envio";
		}
			
		// Fallback for null, unknown and unmapped statuses such as DISPENSADA or DENEGADA.
		return status;
	}
	
	/**
	 * Picks a display color for a status the same way, constant first, so null is safe. Statuses
	 * in progress (GERADA, REGISTRADA, ENVIADA, AGUARDANDO_ENVIO) get light green, AUTORIZADA dark
	 * green, rejections, cancellations and send errors dark red, and awaiting cancel or discard
	 * light red. For example "REJEITADA" gives GuiUtil.getVermelhoEscuro().
	 */
	public static Color getCorStatusNotaFiscal(String status){
		
		if(NFE_GERADA.equals(status)){
			return GuiUtil.getVerdeClaro();
		} else
			if(NFE_REGISTRADA.equals(status)){
				return GuiUtil.getVerdeClaro();
			} else
				if(NFE_REJEITADA.equals(status)){
					return GuiUtil.getVermelhoEscuro();
			} else
				if(NFE_ENVIADA.equals(status)){
					return GuiUtil.getVerdeClaro();
			} else
				if(NFE_CANCELADA.equals(status)){
					return GuiUtil.getVermelhoEscuro();
			} else
				if(NFE_CANCELADA_MANUALMENTE.equals(status)){
					return GuiUtil.getVermelhoEscuro();
			} else
				if(NFE_PENDENTE.equals(status)){
					// PENDENTE and AGUARDANDO_LIBERACAO_ENVIO share this literal RGB color;
					// DESCARTADA uses its own literal color below.
					return new Color(228,192,123);
			} else
				if(NFE_AUTORIZADA.equals(status)){
					return GuiUtil.getVerdeEscuro();
			} else 
				if(NFE_DESCARTADA.equals(status)){
					return new Color(230, 109, 70);
			} else 
				if(NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(status)){
					return new Color(228,192,123);
			} else
				if(NFE_AGUARDANDO_ENVIO.equals(status)){
					return GuiUtil.getVerdeClaro();
			} else
				if(NFE_AGUARDANDO_CONSULTA.equals(status)){
					return GuiUtil.getAzulClaro();
			} else
				if(NFE_AGUARDANDO_CANCELAMENTO.equals(status)){
					return GuiUtil.getVermelhoClaro();
			} else
				if(NFE_AGUARDANDO_DESCARTE.equals(status)){
					return GuiUtil.getVermelhoClaro();
			} else
				if(NFE_ERRO_ENVIO.equals(status)){
					return GuiUtil.getVermelhoEscuro();
			}
			
		// Fallback for null and for any status without a branch, DENEGADA and DISPENSADA included.
		return Color.WHITE;
	}
	/**
	 * Mapped as the primary key column of the table.
	 */
	@Field(value = "id_nota_fiscal_consumidor_avulsa",isPrimaryKey = true)
	public Integer getIdNotaFiscalConsumidorAvulsa() {
		return idNotaFiscalConsumidorAvulsa;
	}

	public void setIdNotaFiscalConsumidorAvulsa(Integer idNotaFiscal) {
		this.idNotaFiscalConsumidorAvulsa = idNotaFiscal;
	}

	

	@Field ("id_usuario_emissao")
	public Integer getIdUsuarioEmissao() {
		return idUsuarioEmissao;
	}

	public void setIdUsuarioEmissao(Integer emiusuario) {
		this.idUsuarioEmissao = emiusuario;
	}



	/**
	 * Left-joined in the default query, so this may be null.
	 */
	@Field ("id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}

	public void setIdUsuarioCancelamento(Integer canusuario) {
		this.idUsuarioCancelamento = canusuario;
	}



	@Field("data_autorizacao")
	public Timestamp getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(Timestamp dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}


	@Field("data_cancelamento")
	public Timestamp getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(Timestamp dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	
	@Field("retorno")
	public String getRetorno() {
		return retorno;
	}

	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}
	
	@Field("motivo_cancelamento")
	public String getMotivoCancelamento() {
		return motivoCancelamento;
	}

	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}
	@Field("handle")
	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}


	@Field("id_integracao")
	public String getIdIntegracao() {
		return idIntegracao;
	}

	public void setIdIntegracao(String idIntegracao) {
		this.idIntegracao = idIntegracao;
	}

	
	/**
	 * The setter's parameter is named nfsStatus but it sets nfeStatus.
	 */
	@Field("nfe_status")
	public String getNfeStatus() {
		return nfeStatus;
	}

	public void setNfeStatus(String nfsStatus) {
		this.nfeStatus = nfsStatus;
	}
	
	
	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	

	/**
	 * Holds one of the PROCESSAMENTO_ constants.
	 */
	@Field("status_processamento")
	public String getStatusProcessamento() {
		return statusProcessamento;
	}

	public void setStatusProcessamento(String statusProcessamento) {
		this.statusProcessamento = statusProcessamento;
	}
	
	
	@Field("processando")
	public Integer getProcessando() {
		return processando;
	}

	public void setProcessando(Integer processando) {
		this.processando = processando;
	}
	

	/**
	 * Fills a template by applying String.replaceAll once per tag, reading every value from object
	 * and not from this. Object must be a NotaFiscalConsumidorAvulsa, or the cast throws
	 * ClassCastException. A null object or an empty message returns the message unchanged. The tag
	 * texts contain no regex metacharacters, so they match literally. "<NOME>" cannot match inside
	 * "<NOME_IMPRESSAO>", and "<GENERO>" cannot match inside "<GENERO2>", because each needs its
	 * closing ">".
	 */
	public String processTagsReplacing(Mailable object, String mensagem){
		if (object == null || Validate.isNullOrEmpty(mensagem))
			return mensagem; 
		
		NotaFiscalConsumidorAvulsa nota = (NotaFiscalConsumidorAvulsa) object;

		// NOMEDAPESSOA has no brackets, so every occurrence of that text is replaced, even inside
		// a longer word, by the escaped name wrapped in strong tags.
		mensagem = mensagem.replaceAll("NOMEDAPESSOA", "<strong>"+textoHtml(nota.get_nomeTomador())+"</strong>");
		
		// Fixed for every taker: TIPO_PESSOA always becomes "Física" and CNPJ always becomes
		// empty.
		mensagem = mensagem.replaceAll("<TIPO_PESSOA>","Física");
		mensagem = mensagem.replaceAll("<NOME>", textoHtml(nota.get_nomeTomador()));
		mensagem = mensagem.replaceAll("<NOME_IMPRESSAO>", textoHtml(nota.get_nomeTomador()));
		mensagem = mensagem.replaceAll("<CPF>", textoHtml(nota.get_cpfTomador()));
		mensagem = mensagem.replaceAll("<RG>", textoHtml(nota.get_rgTomador()));
		mensagem = mensagem.replaceAll("<CNPJ>", "");
		mensagem = mensagem.replaceAll("<SEXO>", textoHtml(nota.get_sexoTomador()));
		// Empty gender gives "" for both tags. Exactly "MASCULINO" gives "o" and "". Any other
		// value gives "a" and "a". For example, with "FEMININO" the text "Prezad<GENERO>" becomes
		// "Prezada".
		mensagem = mensagem.replaceAll("<GENERO>", Validate.isNullOrEmpty(nota.get_sexoTomador())? "" : (!"MASCULINO".equals(nota.get_sexoTomador()) && nota.get_sexoTomador() != null)?"a":"o");
		mensagem = mensagem.replaceAll("<GENERO2>", Validate.isNullOrEmpty(nota.get_sexoTomador())? "" : (!"MASCULINO".equals(nota.get_sexoTomador()) && nota.get_sexoTomador() != null)?"a":"");
		mensagem = mensagem.replaceAll("<LOGIN>", textoHtml(nota.get_loginTomador()));
		mensagem = mensagem.replaceAll("<SENHA>", textoHtml(nota.get_senhaTomador()));
		mensagem = mensagem.replaceAll("<EMAIL>", textoHtml(nota.get_emailTomador()));
		mensagem = mensagem.replaceAll("<TELEFONE>", textoHtml(nota.get_telefoneTomador()));
		mensagem = mensagem.replaceAll("<CELULAR>", textoHtml(nota.get_celularTomador()));
		// With no birth date the <DATA_NASCIMENTO> tag is left in the message as it is.
		if(nota.get_dataNascimentoTomador()!=null)
			mensagem = mensagem.replaceAll("<DATA_NASCIMENTO>", DateUtil.getDataDDMMYYYY(nota.get_dataNascimentoTomador()));
		
		// The status is first turned into its label by getStatusNotaFiscal and then escaped, so
		// "PENDENTE" is inserted as "Pendente".
		mensagem = mensagem.replaceAll("<NOTA_FISCAL_STATUS>", textoHtml(getStatusNotaFiscal(nota.getNfeStatus())));
		mensagem = mensagem.replaceAll("<NOTA_FISCAL_NUMERO_NOTA>", textoHtml(nota.getNumeroDocFiscal()));
		
		// The issue date is formatted as dd/mm/yyyy by DateUtil and inserted without passing
		// through textoHtml.
		mensagem = mensagem.replaceAll("<NOTA_FISCAL_DATA_EMISSAO>", DateUtil.getDataDDMMYYYY(nota.getDataEmissao()));
		
		return mensagem;
	}

	/**
	 * Escapes HTML for a value inserted into the template. The ampersand is replaced first so the
	 * entities added afterwards are not escaped again: "A&B <x>" becomes "A&amp;B &lt;x&gt;".
	 * quoteReplacement then escapes backslashes and dollar signs, so a value such as "R$ 10" is
	 * not read as a group reference by replaceAll. Null becomes "".
	 */
	private static String textoHtml(String valor) {
		if (valor == null)
			return "";
		String html = valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
		return Matcher.quoteReplacement(html);
	}

	/**
	 * Starts from a new list copied from getCoreTagsPessoaFisica() and appends five note tags, so
	 * the list it returns can be changed without touching the core list.
	 */
	public ArrayList<TableEmailTag> tagsDisponiveis() {
		
		ArrayList<TableEmailTag> tags = new ArrayList<>(getCoreTagsPessoaFisica());
		
		tags.add(new TableEmailTag("<NOTA_FISCAL_STATUS>", "Retorna o status da nfs-e."));
		tags.add(new TableEmailTag("<NOTA_FISCAL_NUMERO_NOTA>","Retorna o número da nfs-e (somente depois de autorizada."));
		tags.add(new TableEmailTag("<NOTA_FISCAL_NUMERO_RPS>","Retorna o número do RPS da nfs-e"));
		tags.add(new TableEmailTag("<NOTA_FISCAL_DATA_EMISSAO>","Retorna a data de emissão da nfs-e no formato dd/mm/yyyy."));
		tags.add(new TableEmailTag("<NOTA_FISCAL_SERVICO>","Retorna a descrição do serviço"));
		
		return tags; 
	}
	
	/**
	 * Recipient address for Mailable: the taker's e-mail read from pf_tomador.
	 */
	public String getEmailDestinatario() {
		return get_emailTomador();
	}

	/**
	 * Recipient profile for Mailable: the taker's profile id.
	 */
	@Override
	public Integer getEmailIdPerfil() {
		return getIdPerfilTomador();
	}

	/**
	 * Recipient name for Mailable: the taker's name.
	 */
	public String getEmailNomeDestinatario() {
		return get_nomeTomador();
	}

	/**
	 * Static access to the fixed model code; no instance is needed.
	 */
	public static Integer getCodigomodelodocfiscal() {
		return codigoModeloDocFiscal;
	}

	
	@Field("id_nota_fiscal_empresa")
	public Integer getIdNotaFiscalEmpresa() {
		return idNotaFiscalEmpresa;
	}

	public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
		this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
	}


	
	



	/**
	 * Stored on the note and used by the default query to join pf_tomador, from which every taker
	 * lookup derives; an id with no matching profile removes the note from that query.
	 */
	@Field("id_perfil_tomador")
	public Integer getIdPerfilTomador() {
		return idPerfilTomador;
	}

	public void setIdPerfilTomador(Integer idPerfilTomador) {
		this.idPerfilTomador = idPerfilTomador;
	}
	
	/**
	 * The name is inserted for NOMEDAPESSOA, <NOME> and <NOME_IMPRESSAO>, and it is the Mailable
	 * recipient name.
	 */
	@Lookup(columnAlias = "pf_tomador", column ="nome", alias = "_nomeTomador")
	public String get_nomeTomador() {
		return _nomeTomador;
	}

	public void set_nomeTomador(String _nomeTomador) {
		this._nomeTomador = _nomeTomador;
	}	

	@Lookup(columnAlias = "pf_tomador", column ="cnpj", alias = "_cnpjTomador")
	public String get_cnpjTomador() {
		return _cnpjTomador;
	}

	public void set_cnpjTomador(String _cnpjTomador) {
		this._cnpjTomador = _cnpjTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column ="cpf", alias = "_cpfTomador")
	public String get_cpfTomador() {
		return _cpfTomador;
	}

	public void set_cpfTomador(String _cpfTomador) {
		this._cpfTomador = _cpfTomador;
	}
	
	/**
	 * Read together, columnAlias and column spell an IF expression in place of a plain column:
	 * when pf_tomador.cpf is null or empty it yields pf_tomador.cnpj, otherwise the CPF.
	 */
	@Lookup(columnAlias = "if(pf_tomador.cpf IS NULL OR pf_tomador.cpf = '', pf_tomador.cnpj, pf_tomador ", column ="cpf)", alias = "_cpfCnpjTomador")
	public String get_cpfCnpjTomador() {
		return _cpfCnpjTomador;
	}

	public void set_cpfCnpjTomador(String _cpfCnpjTomador) {
		this._cpfCnpjTomador = _cpfCnpjTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column = "email", alias="_emailTomador" )
	public String get_emailTomador() {
		return _emailTomador;
	}

	public void set_emailTomador(String _emailTomador) {
		this._emailTomador = _emailTomador;
	}

	/**
	 * Exposed to Mailable through getEmailStatus.
	 */
	@Lookup(columnAlias = "pf_tomador", column = "email_status", alias = "_emailStatusTomador")
	public String get_emailStatusTomador() {
		return _emailStatusTomador;
	}

	public void set_emailStatusTomador(String _emailStatusTomador) {
		this._emailStatusTomador = _emailStatusTomador;
	}

	/**
	 * Mailable view of the taker's e-mail status.
	 */
	public String getEmailStatus() {
		return get_emailStatusTomador();
	}

	@Lookup(columnAlias = "pf_tomador", column = "rg", alias="_rgTomador" )
	public String get_rgTomador() {
		return _rgTomador;
	}

	public void set_rgTomador(String _rgTomador) {
		this._rgTomador = _rgTomador;
	}

	/**
	 * Drives both <SEXO> and the <GENERO>/<GENERO2> choices in processTagsReplacing.
	 */
	@Lookup(columnAlias = "pf_tomador", column = "sexo", alias="_sexoTomador" )
	public String get_sexoTomador() {
		return _sexoTomador;
	}

	public void set_sexoTomador(String _sexoTomador) {
		this._sexoTomador = _sexoTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column = "login", alias="_loginTomador" )
	public String get_loginTomador() {
		return _loginTomador;
	}

	public void set_loginTomador(String _loginTomador) {
		this._loginTomador = _loginTomador;
	}

	/**
	 * Inserted, escaped, for the <SENHA> tag.
	 */
	@Lookup(columnAlias = "pf_tomador", column = "senha", alias="_senhaTomador" )
	public String get_senhaTomador() {
		return _senhaTomador;
	}

	public void set_senhaTomador(String _senhaTomador) {
		this._senhaTomador = _senhaTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column = "fone", alias="_telefoneTomador" )
	public String get_telefoneTomador() {
		return _telefoneTomador;
	}

	public void set_telefoneTomador(String _telefoneTomador) {
		this._telefoneTomador = _telefoneTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column = "celular", alias="_celularTomador" )
	public String get_celularTomador() {
		return _celularTomador;
	}

	public void set_celularTomador(String _celularTomador) {
		this._celularTomador = _celularTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column = "data_nascimento", alias="_dataNascimentoTomador" )
	public Date get_dataNascimentoTomador() {
		return _dataNascimentoTomador;
	}

	public void set_dataNascimentoTomador(Date _dataNascimentoTomador) {
		this._dataNascimentoTomador = _dataNascimentoTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column ="logradouro", alias = "_logradouroTomador")
	public String get_logradouroTomador() {
		return _logradouroTomador;
	}

	public void set_logradouroTomador(String _logradouroTomador) {
		this._logradouroTomador = _logradouroTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column ="numero", alias = "_numeroTomador")
	public String get_numeroTomador() {
		return _numeroTomador;
	}

	public void set_numeroTomador(String _numeroTomador) {
		this._numeroTomador = _numeroTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column ="bairro", alias = "_bairroTomador")
	public String get_bairroTomador() {
		return _bairroTomador;
	}

	public void set_bairroTomador(String _bairroTomador) {
		this._bairroTomador = _bairroTomador;
	}

	/**
	 * From cid_tomador through a left join, so null when the taker has no city.
	 */
	@Lookup(columnAlias = "cid_tomador", column ="codigo_ibge", alias = "_codigoMunicipioTomador")
	public String get_codigoMunicipioTomador() {
		return _codigoMunicipioTomador;
	}

	public void set_codigoMunicipioTomador(String _codigoMunicipioTomador) {
		this._codigoMunicipioTomador = _codigoMunicipioTomador;
	}

	/**
	 * Same left-joined city as the code above.
	 */
	@Lookup(columnAlias = "cid_tomador", column ="descricao", alias = "_municipioTomador")
	public String get_municipioTomador() {
		return _municipioTomador;
	}

	public void set_municipioTomador(String _municipioTomador) {
		this._municipioTomador = _municipioTomador;
	}

	/**
	 *  indicadorIETomador <br>
	 *  1- Contribuinte ICMS <br>
	 *  2- Contribuinte isento de inscrição no cadastro de Contribuintes do ICMS. <br>
	 *  9- Não Contribuinte <br>
	 * @return
	 */
	@Field("indicador_ie_tomador")
	public Integer getIndicadorIETomador() {
		return indicadorIETomador;
	}

	public void setIndicadorIETomador(Integer indicadorIETomador) {
		this.indicadorIETomador = indicadorIETomador;
	}

	@Lookup(columnAlias = "pf_tomador", column ="inscricao_estadual", alias = "_inscricaoEstadualTomador")
	public String get_inscricaoEstadualTomador() {
		return _inscricaoEstadualTomador;
	}

	public void set_inscricaoEstadualTomador(String _inscricaoEstadualTomador) {
		this._inscricaoEstadualTomador = _inscricaoEstadualTomador;
	}

	/**
	 * From est_tomador, joined through the taker's city, so null whenever that city is missing.
	 */
	@Lookup(columnAlias = "est_tomador", column ="sigla", alias = "_UFTomador")
	public String get_UFTomador() {
		return _UFTomador;
	}

	public void set_UFTomador(String _UFTomador) {
		this._UFTomador = _UFTomador;
	}

	/**
	 * Read directly from the taker profile, not from its city.
	 */
	@Lookup(columnAlias = "pf_tomador", column ="cep", alias = "_CEPTomador")
	public String get_CEPTomador() {
		return _CEPTomador;
	}

	public void set_CEPTomador(String _CEPTomador) {
		this._CEPTomador = _CEPTomador;
	}

	/**
	 * The emitter's state code: est is the state of the company's service city, not the taker's
	 * state.
	 */
	@Lookup(columnAlias = "est", column ="codigo_inep", alias = "_codigoUF")
	public Integer get_codigoUF() {
		return _codigoUF;
	}

	public void set_codigoUF(Integer _codigoUF) {
		this._codigoUF = _codigoUF;
	}

	/**
	 * Stored on the note row, unlike the emitter and taker values.
	 */
	@Field("codigo_chave_acesso")
	public String getCodigoChaveAcesso() {
		return codigoChaveAcesso;
	}

	public void setCodigoChaveAcesso(String codigoChaveAcesso) {
		this.codigoChaveAcesso = codigoChaveAcesso;
	}

	@Field("natureza_operacao")
	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}

	public void setNaturezaOperacao(String naturezaOperacao) {
		this.naturezaOperacao = naturezaOperacao;
	}

	@Field("serie_doc_fiscal")
	public String getSerieDocFiscal() {
		return serieDocFiscal;
	}

	public void setSerieDocFiscal(String serieDocFiscal) {
		this.serieDocFiscal = serieDocFiscal;
	}

	/**
	 * Inserted, escaped, for the <NOTA_FISCAL_NUMERO_NOTA> tag.
	 */
	@Field("numero_doc_fiscal")
	public String getNumeroDocFiscal() {
		return numeroDocFiscal;
	}

	public void setNumeroDocFiscal(String numeroDocFiscal) {
		this.numeroDocFiscal = numeroDocFiscal;
	}

	/**
	 * Formatted for the <NOTA_FISCAL_DATA_EMISSAO> tag.
	 */
	@Field("data_emissao")
	public Timestamp getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Timestamp dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	@Field("tipo_operacao")
	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	/**
	 * The codes it takes are listed on the field.
	 */
	@Field("identificador_local_operacao")
	public Integer getIdentificadorLocalOperacao() {
		return identificadorLocalOperacao;
	}

	public void setIdentificadorLocalOperacao(Integer identificadorLocalOperacao) {
		this.identificadorLocalOperacao = identificadorLocalOperacao;
	}

	/**
	 * From cid, the company's service city, not the taker's city.
	 */
	@Lookup(columnAlias = "cid", column ="codigo_ibge", alias = "_codigoMunicipio")
	public String get_codigoMunicipio() {
		return _codigoMunicipio;
	}

	public void set_codigoMunicipio(String _codigoMunicipio) {
		this._codigoMunicipio = _codigoMunicipio;
	}

	/**
	 * Read from the gateway configuration, not from the note.
	 */
	@Lookup(columnAlias = "conf", column ="formato_impressao_danfe", alias = "_formatoImpressaoDanfe")
	public String get_formatoImpressaoDanfe() {
		return _formatoImpressaoDanfe;
	}

	public void set_formatoImpressaoDanfe(String _formatoImpressaoDanfe) {
		this._formatoImpressaoDanfe = _formatoImpressaoDanfe;
	}

	@Lookup(columnAlias = "conf", column ="tipo_emissao_nfe", alias = "_tipoEmissaoNFe")
	public String get_tipoEmissaoNFe() {
		return _tipoEmissaoNFe;
	}

	public void set_tipoEmissaoNFe(String _tipoEmissaoNFe) {
		this._tipoEmissaoNFe = _tipoEmissaoNFe;
	}

	/**
	 * Stored per note, unlike the type of issue, which comes from conf.
	 */
	@Field("finalidade_nfe")
	public String getFinalidadeNfe() {
		return finalidadeNfe;
	}

	public void setFinalidadeNfe(String finalidadeNfe) {
		this.finalidadeNfe = finalidadeNfe;
	}

	@Field("consumidor_final")
	public String getConsumidorFinal() {
		return consumidorFinal;
	}

	public void setConsumidorFinal(String consumidorFinal) {
		this.consumidorFinal = consumidorFinal;
	}

	@Field("indicador_presenca_comprador")
	public Integer getIndicadorPresencaComprador() {
		return indicadorPresencaComprador;
	}

	public void setIndicadorPresencaComprador(Integer indicadorPresencaComprador) {
		this.indicadorPresencaComprador = indicadorPresencaComprador;
	}

	@Field("processo_emissao")
	public Integer getProcessoEmissao() {
		return processoEmissao;
	}

	public void setProcessoEmissao(Integer processoEmissao) {
		this.processoEmissao = processoEmissao;
	}

	/**
	 * The emitter's CNPJ comes from the company row joined through id_nota_fiscal_empresa.
	 */
	@Lookup(columnAlias = "ne", column ="cnpj", alias = "_cnpjEmitente")
	public String get_cnpjEmitente() {
		return _cnpjEmitente;
	}

	public void set_cnpjEmitente(String _cnpjEmitente) {
		this._cnpjEmitente = _cnpjEmitente;
	}

	/**
	 * Stored on the company row and read through ne.
	 */
	@Lookup(columnAlias = "ne", column ="codigo_regime_tributario", alias = "_codigoRegimeTributario")
	public String get_codigoRegimeTributario() {
		return _codigoRegimeTributario;
	}

	public void set_codigoRegimeTributario(String _codigoRegimeTributario) {
		this._codigoRegimeTributario = _codigoRegimeTributario;
	}

	@Lookup(columnAlias = "ne", column ="nome_comercial", alias = "_nomeEmitente")
	public String get_nomeEmitente() {
		return _nomeEmitente;
	}

	public void set_nomeEmitente(String _nomeEmitente) {
		this._nomeEmitente = _nomeEmitente;
	}

	@Lookup(columnAlias = "ne", column ="nome_fantasia", alias = "_nomeFantasia")
	public String get_nomeFantasia() {
		return _nomeFantasia;
	}

	public void set_nomeFantasia(String _nomeFantasia) {
		this._nomeFantasia = _nomeFantasia;
	}

	@Lookup(columnAlias = "ne", column ="logradouro", alias = "_logradouro")
	public String get_logradouro() {
		return _logradouro;
	}

	public void set_logradouro(String _logradouro) {
		this._logradouro = _logradouro;
	}

	@Lookup(columnAlias = "ne", column ="numero", alias = "_numero")
	public String get_numero() {
		return _numero;
	}

	public void set_numero(String _numero) {
		this._numero = _numero;
	}

	@Lookup(columnAlias = "ne", column ="bairro", alias = "_bairro")
	public String get_bairro() {
		return _bairro;
	}

	public void set_bairro(String _bairro) {
		this._bairro = _bairro;
	}

	/**
	 * Same city as _codigoMunicipio: the company's service city.
	 */
	@Lookup(columnAlias = "cid", column ="descricao", alias = "_municipio")
	public String get_municipio() {
		return _municipio;
	}

	public void set_municipio(String _municipio) {
		this._municipio = _municipio;
	}

	/**
	 * Same state as _codigoUF, given as its abbreviation.
	 */
	@Lookup(columnAlias = "est", column ="sigla", alias = "_siglaUf")
	public String get_siglaUf() {
		return _siglaUf;
	}

	public void set_siglaUf(String _siglaUf) {
		this._siglaUf = _siglaUf;
	}

	/**
	 * The emitter's CEP comes from the company row; the taker's comes from the profile.
	 */
	@Lookup(columnAlias = "ne", column ="cep", alias = "_cep")
	public String get_cep() {
		return _cep;
	}

	public void set_cep(String _cep) {
		this._cep = _cep;
	}

	@Lookup(columnAlias = "ne", column ="inscricao_estadual", alias = "_inscricaoEstadual")
	public String get_inscricaoEstadual() {
		return _inscricaoEstadual;
	}

	public void set_inscricaoEstadual(String _inscricaoEstadual) {
		this._inscricaoEstadual = _inscricaoEstadual;
	}
	/**
	 * First of the stored totals; each pairs one Double column with a getter and a setter.
	 */
	@Field("base_calculo_icms")
	public Double getBaseCalculoICMS() {
		return baseCalculoICMS;
	}

	public void setBaseCalculoICMS(Double baseCalculoICMS) {
		this.baseCalculoICMS = baseCalculoICMS;
	}

	@Field("valor_total_icms")
	public Double getValorTotalICMS() {
		return valorTotalICMS;
	}

	public void setValorTotalICMS(Double valorTotalICMS) {
		this.valorTotalICMS = valorTotalICMS;
	}

	@Field("valor_total_icms_desonerado")
	public Double getValorTotalICMSDesonerado() {
		return valorTotalICMSDesonerado;
	}

	public void setValorTotalICMSDesonerado(Double valorTotalICMSDesonerado) {
		this.valorTotalICMSDesonerado = valorTotalICMSDesonerado;
	}

	@Field("valor_total_fcp")
	public Double getValorTotalFCP() {
		return valorTotalFCP;
	}

	public void setValorTotalFCP(Double valorTotalFCP) {
		this.valorTotalFCP = valorTotalFCP;
	}

	@Field("base_calculo_icmsst")
	public Double getBaseCalculoICMSST() {
		return baseCalculoICMSST;
	}

	public void setBaseCalculoICMSST(Double baseCalculoICMSST) {
		this.baseCalculoICMSST = baseCalculoICMSST;
	}

	@Field("valor_total_icmsst")
	public Double getValorTotalICMSST() {
		return valorTotalICMSST;
	}

	public void setValorTotalICMSST(Double valorTotalICMSST) {
		this.valorTotalICMSST = valorTotalICMSST;
	}
	/**
	 * This and the next one store the FCP amounts retained under tax substitution.
	 */
	@Field("valor_total_fcp_retido_sub_tributaria")
	public Double getValorTotalFCPRetidoSubTributaria() {
		return valorTotalFCPRetidoSubTributaria;
	}

	public void setValorTotalFCPRetidoSubTributaria(Double valorTotalFCPRetidoSubTributaria) {
		this.valorTotalFCPRetidoSubTributaria = valorTotalFCPRetidoSubTributaria;
	}
	@Field("valor_total_fcp_retido_ant_sub_tributaria")
	public Double getValorTotalFCPRetidoAntSubTributaria() {
		return valorTotalFCPRetidoAntSubTributaria;
	}

	public void setValorTotalFCPRetidoAntSubTributaria(Double valorTotalFCPRetidoAntSubTributaria) {
		this.valorTotalFCPRetidoAntSubTributaria = valorTotalFCPRetidoAntSubTributaria;
	}
	@Field("valor_total_produtos")
	public Double getValorTotalProdutos() {
		return valorTotalProdutos;
	}

	public void setValorTotalProdutos(Double valorTotalProdutos) {
		this.valorTotalProdutos = valorTotalProdutos;
	}

	@Field("valor_total_frete")
	public Double getValorTotalFrete() {
		return valorTotalFrete;
	}

	public void setValorTotalFrete(Double valorTotalFrete) {
		this.valorTotalFrete = valorTotalFrete;
	}

	@Field("valor_total_seguro")
	public Double getValorTotalSeguro() {
		return valorTotalSeguro;
	}

	public void setValorTotalSeguro(Double valorTotalSeguro) {
		this.valorTotalSeguro = valorTotalSeguro;
	}

	@Field("valor_total_desconto")
	public Double getValorTotalDesconto() {
		return valorTotalDesconto;
	}

	public void setValorTotalDesconto(Double valorTotalDesconto) {
		this.valorTotalDesconto = valorTotalDesconto;
	}

	@Field("valor_total_ii")
	public Double getValorTotalII() {
		return valorTotalII;
	}

	public void setValorTotalII(Double valorTotalII) {
		this.valorTotalII = valorTotalII;
	}

	@Field("valor_total_ipi")
	public Double getValorTotalIPI() {
		return valorTotalIPI;
	}

	public void setValorTotalIPI(Double valorTotalIPI) {
		this.valorTotalIPI = valorTotalIPI;
	}

	@Field("valor_total_ipi_devolvido")
	public Double getValorTotalIPIDevolvido() {
		return valorTotalIPIDevolvido;
	}

	public void setValorTotalIPIDevolvido(Double valorTotalIPIDevolvido) {
		this.valorTotalIPIDevolvido = valorTotalIPIDevolvido;
	}

	@Field("valor_total_pis")
	public Double getValorTotalPIS() {
		return valorTotalPIS;
	}

	public void setValorTotalPIS(Double valorTotalPIS) {
		this.valorTotalPIS = valorTotalPIS;
	}

	@Field("valor_total_cofins")
	public Double getValorTotalCOFINS() {
		return valorTotalCOFINS;
	}

	public void setValorTotalCOFINS(Double valorTotalCOFINS) {
		this.valorTotalCOFINS = valorTotalCOFINS;
	}

	@Field("valor_total_outras_despesas")
	public Double getValorTotalOutrasDespesas() {
		return valorTotalOutrasDespesas;
	}

	public void setValorTotalOutrasDespesas(Double valorTotalOutrasDespesas) {
		this.valorTotalOutrasDespesas = valorTotalOutrasDespesas;
	}

	/**
	 * Stored as given; no code here checks it against the partial totals.
	 */
	@Field("valor_total_nfe")
	public Double getValorTotalNFE() {
		return valorTotalNFE;
	}

	public void setValorTotalNFE(Double valorTotalNFE) {
		this.valorTotalNFE = valorTotalNFE;
	}
	
	/**
	 * Responsável pela contratação do frete
	 * 
	 * Responsável do Frete: <br>
	 * 0- Contratação do Frete por conta do Emitente
	 * 1- Contratação do Frete por conta do Destinatário
	 * 2- Contratação do Frete por conta de Terceiros
	 * 9- Sem Ocorrência de Transporte
	 * @return
	 */
	@Field("modalidade_frete")
	public String getModalidadeFrete() {
		return modalidadeFrete;
	}

	public void setModalidadeFrete(String modalidadeFrete) {
		this.modalidadeFrete = modalidadeFrete;
	}

	/**
	 * Read from the company row, like the other emitter contact data.
	 */
	@Lookup(columnAlias = "ne", column ="telefone", alias = "_telefoneEmitente")
	public String get_telefoneEmitente() {
		return _telefoneEmitente;
	}

	public void set_telefoneEmitente(String _telefoneEmitente) {
		this._telefoneEmitente = _telefoneEmitente;
	}

	/**
	 * Payment data stored on the note.
	 */
	@Field("tipo_recebimento")
	public String getTipoRecebimento() {
		return tipoRecebimento;
	}

	public void setTipoRecebimento(String tipoRecebimento) {
		this.tipoRecebimento = tipoRecebimento;
	}

	@Field("valor_pagamento")
	public Double getValorPagamento() {
		return valorPagamento;
	}

	public void setValorPagamento(Double valorPagamento) {
		this.valorPagamento = valorPagamento;
	}

	/**
	 * Lot value stored as text in column lote.
	 */
	@Field("lote")
	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}
	
	/**
	 * Read together, columnAlias and column spell a correlated subquery: a count of
	 * tb_nota_fiscal_consumidor_avulsa_log rows whose id equals nfea's id. The result is the
	 * number of log entries for this note, 0 when there are none.
	 */
	@Lookup(columnAlias = "(SELECT count(lg", column = "id_nota_fiscal_consumidor_avulsa) from tb_nota_fiscal_consumidor_avulsa_log lg where lg.id_nota_fiscal_consumidor_avulsa = nfea.id_nota_fiscal_consumidor_avulsa)", alias = "_qtdeTentativas")
	public Integer get_qtdeTentativas() {
		return _qtdeTentativas;
	}

	public void set_qtdeTentativas(Integer _qtdeTentativas) {
		this._qtdeTentativas = _qtdeTentativas;
	}
	
	
	/**
	 * Stored on the note; not joined to any country table.
	 */
	@Field("codigo_pais")
	public String getCodigoPais() {
		return codigoPais;
	}

	public void setCodigoPais(String codigoPais) {
		this.codigoPais = codigoPais;
	}

	@Field("informacoes_adicionais_fisco")
	public String getInformacoesAdicionaisFisco() {
		return informacoesAdicionaisFisco;
	}

	public void setInformacoesAdicionaisFisco(String informacoesAdicionaisFisco) {
		this.informacoesAdicionaisFisco = informacoesAdicionaisFisco;
	}

	@Field("informacoes_adicionais_contribuinte")
	public String getInformacoesAdicionaisContribuinte() {
		return informacoesAdicionaisContribuinte;
	}

	public void setInformacoesAdicionaisContribuinte(String informacoesAdicionaisContribuinte) {
		this.informacoesAdicionaisContribuinte = informacoesAdicionaisContribuinte;
	}

	/**
	 * Stored only as an id; the carrier's data is not joined in the default query.
	 */
	@Field("id_perfil_transportadora")
	public Integer getIdPerfilTransportadora() {
		return idPerfilTransportadora;
	}

	public void setIdPerfilTransportadora(Integer idPerfilTransportadora) {
		this.idPerfilTransportadora = idPerfilTransportadora;
	}
	
	/**
	 * Stored as a plain column.
	 */
	@Field("codigo_chave_acesso_referenciada")
	public String getCodigoChaveAcessoReferenciada() {
		return codigoChaveAcessoReferenciada;
	}

	public void setCodigoChaveAcessoReferenciada(String codigoChaveAcessoReferenciada) {
		this.codigoChaveAcessoReferenciada = codigoChaveAcessoReferenciada;
	}
	
	/**
	 * The volume fields from here to the net weight are plain columns of the note.
	 */
	@Field("quantidade_frete")
	public Integer getQuantidadeFrete() {
		return quantidadeFrete;
	}

	public void setQuantidadeFrete(Integer quantidadeFrete) {
		this.quantidadeFrete = quantidadeFrete;
	}
	
	@Field("especie_frete")
	public String getEspecieFrete() {
		return especieFrete;
	}

	public void setEspecieFrete(String especieFrete) {
		this.especieFrete = especieFrete;
	}
	
	@Field("marca_frete")
	public String getMarcaFrete() {
		return marcaFrete;
	}

	public void setMarcaFrete(String marcaFrete) {
		this.marcaFrete = marcaFrete;
	}
	
	@Field("numero_frete")
	public String getNumeroFrete() {
		return numeroFrete;
	}

	public void setNumeroFrete(String numeroFrete) {
		this.numeroFrete = numeroFrete;
	}
	
	/**
	 * Gross and net weights are separate Double columns; nothing here checks one against the
	 * other.
	 */
	@Field("peso_bruto_frete")
	public Double getPesoBrutoFrete() {
		return pesoBrutoFrete;
	}

	public void setPesoBrutoFrete(Double pesoBrutoFrete) {
		this.pesoBrutoFrete = pesoBrutoFrete;
	}
	
	@Field("peso_liquido_frete")
	public Double getPesoLiquidoFrete() {
		return pesoLiquidoFrete;
	}

	public void setPesoLiquidoFrete(Double pesoLiquidoFrete) {
		this.pesoLiquidoFrete = pesoLiquidoFrete;
	}
	
	/**
	 * Read from conf, which is joined on the company's gateway id, so it equals
	 * ne.id_nota_fiscal_servico_gateway for every returned row.
	 */
	private Integer _idNotaFiscalServicoGateway;
	
	/**
	 * The blank line does not detach the annotation; it still applies to the getter below.
	 */
	@Lookup(columnAlias = "conf", column ="id_nota_fiscal_servico_gateway", alias = "_idNotaFiscalServicoGateway")

	public Integer get_idNotaFiscalServicoGateway() {
		return _idNotaFiscalServicoGateway;
	}

	public void set_idNotaFiscalServicoGateway(Integer _idNotaFiscalServicoGateway) {
		this._idNotaFiscalServicoGateway = _idNotaFiscalServicoGateway;
	}
	
}
