package financeiro.persistencia.tables.nsfe;

import base.gui.GuiUtil;
import base.mail.Mailable;
import base.util.TableEmailTag;
import base.util.validate.Validate;

import java.awt.Color;
import java.sql.Date;
import java.util.ArrayList;
import java.util.regex.Matcher;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
		generator = "gen_tb_nota_fiscal_consumidor",
		value = "tb_nota_fiscal_consumidor",
		
		excludeFields = { "id_org" })
@QueryDefault(alias = "nfe", from = " tb_nota_fiscal_consumidor nfe "
	+ " JOIN tb_usuario us_emi " 
	+ "\t\t\t\t\tON (us_emi.id_usuario = nfe.id_usuario_emissao) "
	 
	+ " LEFT JOIN tb_usuario us_can "
	+ "\t\t\t\tON (us_can.id_usuario = nfe.id_usuario_cancelamento) "
	 
	+ " JOIN tb_nota_fiscal_empresa ne "
	+ "\t\t\tON (ne.id_nota_fiscal_empresa = nfe.id_nota_fiscal_empresa) "
	 
	+ " JOIN tb_cidade cid"
	+ "\t\t\t \t\t\t\tON (cid.id_cidade = ne.id_cidade_prestacao) "
	 
	+ " JOIN tb_estado est "
	+ "\t\t\t\t\t\tON (est.id_estado = cid.id_estado) "
	 
	+ " JOIN tb_perfil pf_tomador "
	+ "\t\t\t\t\tON (pf_tomador.id_perfil = nfe.id_perfil_tomador) "
	 
	+ " LEFT JOIN tb_cidade cid_tomador "
	+ "\t\t\tON (cid_tomador.id_cidade = pf_tomador.id_cidade) "
	 
	+ " LEFT JOIN tb_estado est_tomador "
	+ "\t\t\tON (est_tomador.id_estado = cid_tomador.id_estado) "
	
	+ " JOIN tb_nota_fiscal_produto nf_prod "
	+ "\t\tON (nf_prod.id_nota_fiscal_produto = nfe.id_nota_fiscal_produto) "
	
	+ " JOIN tb_transacao t "
	+ "\t\t\t\t\t\tON (t.id_transacao = nfe.id_transacao) "
	
	+ " JOIN tb_nota_fiscal_servico_gateway conf  "
	+ " ON (conf.id_nota_fiscal_servico_gateway = ne.id_nota_fiscal_servico_gateway) ",
	
	where = " 1=1 ")
public class NotaFiscalConsumidor extends Base implements Mailable {
	private Integer idNotaFiscalConsumidor;
	private Integer idNotaFiscalEmpresa;
	private Integer idNotaFiscalProduto;
	private Integer idTransacao;
	private Integer idUsuarioEmissao;
	private Integer idUsuarioCancelamento;
	private java.sql.Timestamp dataAutorizacao;
	private java.sql.Timestamp dataCancelamento;
	private String retorno;
	private String motivoCancelamento;
	private String handle;
	private String idIntegracao;
	private String lote;
	public static String NFE_AUTORIZADA = "AUTORIZADA";
	public static String NFE_CANCELADA = "CANCELADA";
	public static String NFE_CANCELADA_MANUALMENTE = "CANCELADA_MANUALMENTE"; 
	public static String NFE_DESCARTADA = "DESCARTADA";
	public static String NFE_DISPENSADA = "DISPENSADA";
	public static String NFE_REGISTRADA = "REGISTRADA";
	public static String NFE_GERADA = "GERADA";
	public static String NFE_REJEITADA = "REJEITADA";
	public static String NFE_DENEGADA = "DENEGADA";
	public static String NFE_PENDENTE = "PENDENTE";
	public static String NFE_ENVIADA = "ENVIADA";
	public static String NFE_AGUARDANDO_LIBERACAO_ENVIO = "AGUARDANDO_LIBERACAO_ENVIO";
	public static String NFE_AGUARDANDO_ENVIO = "AGUARDANDO_ENVIO";
	public static String NFE_AGUARDANDO_CONSULTA = "AGUARDANDO_CONSULTA";
	public static String NFE_AGUARDANDO_CANCELAMENTO = "AGUARDANDO_CANCELAMENTO";
	public static String NFE_AGUARDANDO_DESCARTE = "AGUARDANDO_DESCARTE";
	@Deprecated
	public static String NFE_ERRO_ENVIO = "ERRO_ENVIO";
	private String nfeStatus;
	public static String PROCESSAMENTO_AGUARDANDO = "AGUARDANDO";
	public static String PROCESSAMENTO_EM_EXECUCAO = "EM_PROCESSAMENTO";
	public static String PROCESSAMENTO_CONCLUIDO = "CONCLUIDA";
	private String statusProcessamento;
	private Integer processando;
	private String situacao;
	public static final String UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO = "UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO";
	public static final String UTILIZAR_SOMENTE_PAGADOR_TRANSACAO = "UTILIZAR_SOMENTE_PAGADOR_TRANSACAO";
	public static final String UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE = "UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE";
	public static final String UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO = "UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO";
	public static final String UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE = "UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE";
	
	private Integer _codigoUF;

	private String codigoChaveAcesso;

	private String _naturezaOperacao;

	private static final Integer codigoModeloDocFiscal = 65;

	private String serieDocFiscal;

	private String numeroDocFiscal;

	private java.sql.Timestamp dataEmissao;

	private String tipoOperacao;

	private Integer identificadorLocalOperacao;

	private String _codigoMunicipio;

	private String _formatoImpressaoDanfe;

	private String _tipoEmissaoNFe;

	private Integer financeiroNfe;

	private Integer consumidorFinal;

	private Integer indicadorPresencaComprador;

	private Integer processoEmissao;

	private String _codigoRegimeTributario;

	private String _cnpjEmitente;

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

	private Integer idPerfilTomador;

	private String _cnpjTomador;
	private String _cpfTomador;

	private String _nomeTomador;

	private String _logradouroTomador;

	private String _numeroTomador;

	private String _bairroTomador;

	private String _codigoMunicipioTomador;

	private String _municipioTomador;

	private String _UFTomador;
	
	private String _CEPTomador;

	private String _telefoneTomador;

	private Integer indicadorIETomador;
	
	private String _inscricaoEstadualTomador;
	
	private String _rgTomador;
	
	private String _emailTomador;

	private String _emailStatusTomador;

	private String _sexoTomador;
	
	private String _loginTomador;
	
	private String _senhaTomador;
	
	private String _celularTomador;
	
	private Date _dataNascimentoTomador;

	private String _codigoProdutoGTIN;

	private String _codigoProduto;

	private String _produto;

	private String _codigoNCM;

	private String _codigoCEST;

	private String _codigoCFOP;

	private String unidadeComercial;

	private Double quantidadeComercial;

	private Double valorUnitario;

	private Double valorTotal;

	private String _unidadeTributavelGTIN;

	private String unidadeTributavel;

	private Double quantidadeTributavel;

	private Double valorUnitarioTributavel;

	private String _origemMercadoria;

	private String _tributacaoIcms;

	private String _modalidadeBaseCalculoICMS;
	
	private Double valorBaseCalculoICMS;

	private Double _aliquotaICMS;

	private Double valorICMS;
	
	private Double valorICMSDesonerado;

	private String _codigoSituacaoPIS;

	private Double valorBaseCalculoPIS;

	private Double _aliquotaPIS;

	private Double valorPIS;

	private String _codigoSituacaoCOFINS;

	private Double valorBaseCalculoCOFINS;

	private Double _aliquotaCOFINS;

	private Double valorCOFINS;

	private String _codigoEnquadramentoIPI;

	private Double _aliquotaIPI;
	
	private Double baseCalculoICMS;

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

	private Integer modalidadeFrete;
	
	private String tipoRecebimento;

	private Double valorPagamento;
	
	private Double aliquotaICMS;
	
	private Double aliquotaPIS;
	
	private Double aliquotaCOFINS;
	
	private String codigoSituacaoPIS;
	
	private String codigoSituacaoCOFINS;
	
	private Integer _qtdeTentativas;
	
	private String indicadorEscalaRelevante;
	
	private Integer _idNotaFiscalServicoGateway;
	
	public static String getStatusNotaFiscal(String pStatus){
		
		if(NFE_GERADA.equals(pStatus)){
			return "Gerada";
		} else if(NFE_PENDENTE.equals(pStatus)){
			return "Pendente";
		} else if(NFE_REJEITADA.equals(pStatus)){
			return "Rejeitada";
		} else if(NFE_CANCELADA.equals(pStatus)){
			return "Cancelada";
		} else if(NFE_AUTORIZADA.equals(pStatus)){
			return "Autorizada";
		} else if(NFE_DESCARTADA.equals(pStatus)){
			return "Descartada";
		} else if(NFE_CANCELADA_MANUALMENTE.equals(pStatus)){
			return "Cancelada manualmente";
		} else if(NFE_REGISTRADA.equals(pStatus)){
			return "Registrada";
		} else if(NFE_ENVIADA.equals(pStatus)){
			return "Enviada";
		} else if(NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(pStatus)){
			return "Aguardando liberação para envio";
		} else if(NFE_AGUARDANDO_ENVIO.equals(pStatus)){
			return "Aguardando envio";
		} else if(NFE_AGUARDANDO_CONSULTA.equals(pStatus)){
			return "Aguardando retorno";
		} else if(NFE_AGUARDANDO_CANCELAMENTO.equals(pStatus)){
			return "Aguardando cancelamento";
		} else if(NFE_AGUARDANDO_DESCARTE.equals(pStatus)){
			return "Aguardando descarte";
		} else if(NFE_ERRO_ENVIO.equals(pStatus)){
			return "Erro durante o envio";
		} else {
			return pStatus;
		}
		
	}
	
	public static Color getCorStatusNotaFiscal(String pStatus){
		
		if(NFE_GERADA.equals(pStatus)||NFE_REGISTRADA.equals(pStatus)){
			return GuiUtil.getVerdeClaro();
		} else if(NFE_ENVIADA.equals(pStatus)){
			return GuiUtil.getVerdeClaro();
		} else if(NFE_REJEITADA.equals(pStatus)){
			return GuiUtil.getVermelhoEscuro();
		} else if(NFE_CANCELADA.equals(pStatus)){
			return GuiUtil.getVermelhoEscuro();
		} else if(NFE_CANCELADA_MANUALMENTE.equals(pStatus)){
			return GuiUtil.getVermelhoEscuro();
		} else if(NFE_PENDENTE.equals(pStatus)){
			return new Color(228, 192, 123);
		} else if(NFE_AUTORIZADA.equals(pStatus)){
			return GuiUtil.getVerdeEscuro();
		} else if(NFE_DESCARTADA.equals(pStatus)){
			return new Color(230, 109, 70);
		} else if(NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(pStatus)){
			return new Color(228, 192, 123);
		} else if(NFE_AGUARDANDO_ENVIO.equals(pStatus)){
			return GuiUtil.getVerdeClaro();
		} else if(NFE_AGUARDANDO_CONSULTA.equals(pStatus)){
			return GuiUtil.getAzulClaro();
		} else if(NFE_AGUARDANDO_CANCELAMENTO.equals(pStatus)){
			return GuiUtil.getVermelhoClaro();
		} else if(NFE_AGUARDANDO_DESCARTE.equals(pStatus)){
			return GuiUtil.getVermelhoClaro();
		} else if(NFE_ERRO_ENVIO.equals(pStatus)){
			return GuiUtil.getVermelhoEscuro();
		} else {
			return Color.WHITE;
		}
		
	}

	/**
	 * @return the idNotaFiscalConsumidor
	 */
	@Field(value = "id_nota_fiscal_consumidor", isPrimaryKey = true)
	public Integer getIdNotaFiscalConsumidor() {
		return this.idNotaFiscalConsumidor;
	}

	/**
	 * @param idNotaFiscalConsumidor
	 *            the idNotaFiscalConsumidor to set
	 */
	public void setIdNotaFiscalConsumidor(Integer idNotaFiscalConsumidor) {
		this.idNotaFiscalConsumidor = idNotaFiscalConsumidor;
	}

	/**
	 * @return the idUsuarioEmissao
	 */
	@Field("id_usuario_emissao")
	public Integer getIdUsuarioEmissao() {
		return this.idUsuarioEmissao;
	}

	/**
	 * @param idUsuarioEmissao
	 *            the idUsuarioEmissao to set
	 */
	public void setIdUsuarioEmissao(Integer idUsuarioEmissao) {
		this.idUsuarioEmissao = idUsuarioEmissao;
	}

	/**
	 * @return the idUsuarioCancelamento
	 */
	@Field("id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return this.idUsuarioCancelamento;
	}

	/**
	 * @param idUsuarioCancelamento
	 *            the idUsuarioCancelamento to set
	 */
	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}

	/**
	 * @return the dataAutorizacao
	 */
	@Field("data_autorizacao")
	public java.sql.Timestamp getDataAutorizacao() {
		return this.dataAutorizacao;
	}

	/**
	 * @param dataAutorizacao
	 *            the dataAutorizacao to set
	 */
	public void setDataAutorizacao(java.sql.Timestamp dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}
	
	/**
	 * @return the dataCancelamento
	 */
	@Field("data_cancelamento")
	public java.sql.Timestamp getDataCancelamento() {
		return this.dataCancelamento;
	}

	/**
	 * @param dataCancelamento
	 *            the dataCancelamento to set
	 */
	public void setDataCancelamento(java.sql.Timestamp dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
	

	/**
	 * @return the retorno
	 */
	@Field("retorno")
	public String getRetorno() {
		return this.retorno;
	}

	/**
	 * @param retorno
	 *            the retorno to set
	 */
	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}

	/**
	 * @return the motivoCancelamento
	 */
	@Field("motivo_cancelamento")
	public String getMotivoCancelamento() {
		return this.motivoCancelamento;
	}

	/**
	 * @param motivoCancelamento
	 *            the motivoCancelamento to set
	 */
	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}

	/**
	 * @return the handle
	 */
	@Field("handle")
	public String getHandle() {
		return this.handle;
	}

	/**
	 * @param handle
	 *            the handle to set
	 */
	public void setHandle(String handle) {
		this.handle = handle;
	}

	/**
	 * @return the idIntegracao
	 */
	@Field("id_integracao")
	public String getIdIntegracao() {
		return this.idIntegracao;
	}

	/**
	 * @param idIntegracao
	 *            the idIntegracao to set
	 */
	public void setIdIntegracao(String idIntegracao) {
		this.idIntegracao = idIntegracao;
	}


	/**
	 * @return the idNotaFiscalProduto
	 */
	@Field("id_nota_fiscal_produto")
	public Integer getIdNotaFiscalProduto() {
		return this.idNotaFiscalProduto;
	}

	/**
	 * @param idNotaFiscalProduto
	 *            the idNotaFiscalProduto to set
	 */
	public void setIdNotaFiscalProduto(Integer idNotaFiscalProduto) {
		this.idNotaFiscalProduto = idNotaFiscalProduto;
	}

	/**
	 * @return the idTransacao
	 */
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return this.idTransacao;
	}

	/**
	 * @param idTransacao
	 *            the idTransacao to set
	 */
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	/**
	 * @return the nfeStatus
	 */
	@Field("nfe_status")
	public String getNfeStatus() {
		return this.nfeStatus;
	}

	/**
	 * @param nfeStatus
	 *            the nfeStatus to set
	 */
	public void setNfeStatus(String nfeStatus) {
		this.nfeStatus = nfeStatus;
	}

	/**
	 * @return the situacao
	 */
	@Field("situacao")
	public String getSituacao() {
		return this.situacao;
	}

	/**
	 * @param situacao
	 *            the situacao to set
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	/**
	 * @return the statusProcessamento
	 */
	@Field("status_processamento")
	public String getStatusProcessamento() {
		return this.statusProcessamento;
	}

	/**
	 * @param statusProcessamento
	 *            the statusProcessamento to set
	 */
	public void setStatusProcessamento(String statusProcessamento) {
		this.statusProcessamento = statusProcessamento;
	}

	/**
	 * @return the processando
	 */
	@Field("processando")
	public Integer getProcessando() {
		return this.processando;
	}

	/**
	 * @param processando
	 *            the processando to set
	 */
	public void setProcessando(Integer processando) {
		this.processando = processando;
	}
 
	public String processTagsReplacing(Mailable pMailable, String pText) {
		
		if (pMailable == null || Validate.isNullOrEmpty(pText)) {
			return pText;
		}
		
		NotaFiscalConsumidor pFatura = (NotaFiscalConsumidor)pMailable;
		pText = pText.replaceAll("NOMEDAPESSOA",quote("<strong>" + pFatura.get_nomeTomador() + "</strong>"));

		pText = pText.replaceAll("<TIPO_PESSOA>", "Física");
		pText = pText.replaceAll("<NOME>", quote(pFatura.get_nomeTomador()));
		pText = pText.replaceAll("<NOME_IMPRESSAO>", quote(pFatura.get_nomeTomador()));
		pText = pText.replaceAll("<CPF>", quote(pFatura.get_cpfTomador()));
		pText = pText.replaceAll("<RG>", quote(pFatura.get_rgTomador()));
		pText = pText.replaceAll("<CNPJ>", "");
		pText = pText.replaceAll("<SEXO>", quote(pFatura.get_sexoTomador()));
		pText = pText.replaceAll("<GENERO>", Validate.isNullOrEmpty(pFatura.get_sexoTomador())?"":
				!"MASCULINO".equals(pFatura.get_sexoTomador())&&pFatura.get_sexoTomador()!=null?"a":"o");
		pText = pText.replaceAll("<GENERO2>", Validate.isNullOrEmpty(pFatura.get_sexoTomador())?"":
			!"MASCULINO".equals(pFatura.get_sexoTomador())&&pFatura.get_sexoTomador()!=null?"a":"");
		pText = pText.replaceAll("<LOGIN>", quote(pFatura.get_loginTomador()));
		pText = pText.replaceAll("<SENHA>", quote(pFatura.get_senhaTomador()));
		pText = pText.replaceAll("<EMAIL>", quote(pFatura.get_emailTomador()));
		pText = pText.replaceAll("<TELEFONE>", quote(pFatura.get_telefoneTomador()));
		pText = pText.replaceAll("<CELULAR>", quote(pFatura.get_celularTomador()));
		if (pFatura.get_dataNascimentoTomador() != null) {
			pText = pText.replaceAll("<DATA_NASCIMENTO>", DateUtil.getDataDDMMYYYY(pFatura.get_dataNascimentoTomador()));
		}
		
		pText = pText.replaceAll("<NOTA_FISCAL_STATUS>", quote(getStatusNotaFiscal(pFatura.getNfeStatus())));
		pText = pText.replaceAll("<NOTA_FISCAL_NUMERO_NOTA>", quote(pFatura.getNumeroDocFiscal()));
		pText = pText.replaceAll("<NOTA_FISCAL_DATA_EMISSAO>", quote(DateUtil.getDataDDMMYYYY(pFatura.getDataEmissao())));
		pText = pText.replaceAll("<NOTA_FISCAL_SERVICO>", quote(pFatura.get_produto()));
		
		return pText;
	}

	private static String quote(String pValue) {
		return pValue == null ? "" : Matcher.quoteReplacement(pValue);
	}

	public ArrayList<TableEmailTag> tagsDisponiveis() {
		
		ArrayList<TableEmailTag> list = new ArrayList<TableEmailTag>(getCoreTagsPessoaFisica());
		list.add(new TableEmailTag("<NOTA_FISCAL_STATUS>","Retorna o status da nfs-e."));
		list.add(new TableEmailTag("<NOTA_FISCAL_NUMERO_NOTA>","Retorna o número da nfs-e (somente depois de autorizada."));
		list.add(new TableEmailTag("<NOTA_FISCAL_NUMERO_RPS>","Retorna o número do RPS da nfs-e"));
		list.add(new TableEmailTag("<NOTA_FISCAL_DATA_EMISSAO>","Retorna a data de emissão da nfs-e no formato dd/mm/yyyy."));
		list.add(new TableEmailTag("<NOTA_FISCAL_SERVICO>","Retorna a descrição do serviço"));
		return list;
	}

	public String getEmailDestinatario(){
		return get_emailTomador();
	}
	
	@Override
	public Integer getEmailIdPerfil(){
		return getIdPerfilTomador();
	}
	
	public String getEmailNomeDestinatario(){
		return get_nomeTomador();
	}

	/**
	 * @return the codigomodelodocfiscal
	 */
	public static Integer getCodigomodelodocfiscal() {
		return codigoModeloDocFiscal;
	}

	/**
	 * @return the idNotaFiscalEmpresa
	 */
	@Field("id_nota_fiscal_empresa")
	public Integer getIdNotaFiscalEmpresa() {
		return this.idNotaFiscalEmpresa;
	}

	/**
	 * @param idNotaFiscalEmpresa
	 *            the idNotaFiscalEmpresa to set
	 */
	public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
		this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
	}

	/**
	 * @return the idPerfilTomador
	 */
	@Field("id_perfil_tomador")
	public Integer getIdPerfilTomador() {
		return this.idPerfilTomador;
	}

	/**
	 * @param idPerfilTomador
	 *            the idPerfilTomador to set
	 */
	public void setIdPerfilTomador(Integer idPerfilTomador) {
		this.idPerfilTomador = idPerfilTomador;
	}

	/**
	 * @return the _nomeTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "nome", alias = "_nomeTomador")
	public String get_nomeTomador() {
		return this._nomeTomador;
	}

	/**
	 * @param _nomeTomador
	 *            the _nomeTomador to set
	 */
	public void set_nomeTomador(String _nomeTomador) {
		this._nomeTomador = _nomeTomador;
	}

	/**
	 * @return the _cnpjTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "cnpj", alias = "_cnpjTomador")
	public String get_cnpjTomador() {
		return this._cnpjTomador;
	}

	/**
	 * @param _cnpjTomador
	 *            the _cnpjTomador to set
	 */
	public void set_cnpjTomador(String _cnpjTomador) {
		this._cnpjTomador = _cnpjTomador;
	}
	
	

	/**
	 * @return the _cpfTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "cpf", alias = "_cpfTomador")
	public String get_cpfTomador() {
		return _cpfTomador;
	}

	/**
	 * @param _cpfTomador the _cpfTomador to set
	 */
	public void set_cpfTomador(String _cpfTomador) {
		this._cpfTomador = _cpfTomador;
	}

	/**
	 * @return the _emailTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "email", alias = "_emailTomador")
	public String get_emailTomador() {
		return _emailTomador;
	}

	/**
	 * @param pEmailTomador the _emailTomador to set
	 */
	public void set_emailTomador(String pEmailTomador) {
		this._emailTomador = pEmailTomador;
	}
	
	/**
	 * @return the _emailStatusTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "email_status", alias = "_emailStatusTomador")
	public String get_emailStatusTomador() {
		return _emailStatusTomador;
	}

	/**
	 * @param pEmailStatus the _emailStatusTomador to set
	 */
	public void set_emailStatusTomador(String pEmailStatus) {
		_emailStatusTomador = pEmailStatus;
	}
	
	public String getEmailStatus(){
		return get_emailStatusTomador();
	}

	/**
	 * @return the _rgTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "rg", alias = "_rgTomador")
	public String get_rgTomador() {
		return _rgTomador;
	}

	/**
	 * @param _rgTomador the _rgTomador to set
	 */
	public void set_rgTomador(String _rgTomador) {
		this._rgTomador = _rgTomador;
	}
	
	/**
	 * @return the _sexoTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "sexo", alias = "_sexoTomador")
	public String get_sexoTomador() {
		return _sexoTomador;
	}

	/**
	 * @param pSexoTomador the _sexoTomador to set
	 */
	public void set_sexoTomador(String pSexoTomador) {
		this._sexoTomador = pSexoTomador;
	}


	/**
	 * @return the _loginTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "login", alias = "_loginTomador")
	public String get_loginTomador() {
		return _loginTomador;
	}

	/**
	 * @param _loginTomador the _loginTomador to set
	 */
	public void set_loginTomador(String _loginTomador) {
		this._loginTomador = _loginTomador;
	}

	/**
	 * @return the _senhaTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "senha", alias = "_senhaTomador")
	public String get_senhaTomador() {
		return _senhaTomador;
	}

	/**
	 * @param _senhaTomador the _senhaTomador to set
	 */
	public void set_senhaTomador(String _senhaTomador) {
		this._senhaTomador = _senhaTomador;
	}

	/**
	 * @return the _telefoneTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "fone", alias = "_telefoneTomador")
	public String get_telefoneTomador() {
		return _telefoneTomador;
	}

	/**
	 * @param _telefoneTomador the _telefoneTomador to set
	 */
	public void set_telefoneTomador(String _telefoneTomador) {
		this._telefoneTomador = _telefoneTomador;
	}

	@Lookup(columnAlias = "pf_tomador", column = "celular", alias = "_celularTomador")
	public String get_celularTomador() {
		return _celularTomador;
	}

	/**
	 * @param _celularTomador the _celularTomador to set
	 */
	public void set_celularTomador(String _celularTomador) {
		this._celularTomador = _celularTomador;
	}

	/**
	 * @return the _dataNascimentoTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "data_nascimento", alias = "_dataNascimentoTomador")
	public Date get_dataNascimentoTomador() {
		return _dataNascimentoTomador;
	}

	/**
	 * @param _dataNascimentoTomador the _dataNascimentoTomador to set
	 */
	public void set_dataNascimentoTomador(Date _dataNascimentoTomador) {
		this._dataNascimentoTomador = _dataNascimentoTomador;
	}

	/**
	 * @return the _logradouroTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "logradouro", alias = "_logradouroTomador")
	public String get_logradouroTomador() {
		return this._logradouroTomador;
	}

	/**
	 * @param _logradouroTomador
	 *            the _logradouroTomador to set
	 */
	public void set_logradouroTomador(String _logradouroTomador) {
		this._logradouroTomador = _logradouroTomador;
	}

	/**
	 * @return the _numeroTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "numero", alias = "_numeroTomador")
	public String get_numeroTomador() {
		return this._numeroTomador;
	}

	/**
	 * @param _numeroTomador
	 *            the _numeroTomador to set
	 */
	public void set_numeroTomador(String _numeroTomador) {
		this._numeroTomador = _numeroTomador;
	}

	/**
	 * @return the _bairroTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "bairro", alias = "_bairroTomador")
	public String get_bairroTomador() {
		return this._bairroTomador;
	}

	/**
	 * @param _bairroTomador
	 *            the _bairroTomador to set
	 */
	public void set_bairroTomador(String _bairroTomador) {
		this._bairroTomador = _bairroTomador;
	}

	/**
	 * @return the _codigoMunicipioTomador
	 */
	@Lookup(columnAlias = "cid_tomador", column = "codigo_ibge", alias = "_codigoMunicipioTomador")
	public String get_codigoMunicipioTomador() {
		return this._codigoMunicipioTomador;
	}

	/**
	 * @param _codigoMunicipioTomador
	 *            the _codigoMunicipioTomador to set
	 */
	public void set_codigoMunicipioTomador(String _codigoMunicipioTomador) {
		this._codigoMunicipioTomador = _codigoMunicipioTomador;
	}

	/**
	 * @return the _municipioTomador
	 */
	@Lookup(columnAlias = "cid_tomador", column = "descricao", alias = "_municipioTomador")
	public String get_municipioTomador() {
		return this._municipioTomador;
	}

	/**
	 * @param _municipioTomador
	 *            the _municipioTomador to set
	 */
	public void set_municipioTomador(String _municipioTomador) {
		this._municipioTomador = _municipioTomador;
	}

	/**
	 * @return the indicadorIETomador
	 */
	@Field("indicador_ie_tomador")
	public Integer getIndicadorIETomador() {
		return this.indicadorIETomador;
	}

	/**
	 * @param indicadorIETomador
	 *            the indicadorIETomador to set
	 */
	public void setIndicadorIETomador(Integer indicadorIETomador) {
		this.indicadorIETomador = indicadorIETomador;
	}
	
	/**
	 * @return the inscricaoEstadualTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "inscricao_estadual", alias = "_inscricaoEstadualTomador")
	public String get_inscricaoEstadualTomador() {
		return _inscricaoEstadualTomador;
	}

	/**
	 * @param pInscricaoEstadualTomador the inscricaoEstadualTomador to set
	 */
	public void set_inscricaoEstadualTomador(String pInscricaoEstadualTomador) {
		_inscricaoEstadualTomador = pInscricaoEstadualTomador;
	}

	/**
	 * @return the _UFTomador
	 */
	@Lookup(columnAlias = "est_tomador", column = "sigla", alias = "_UFTomador")
	public String get_UFTomador() {
		return this._UFTomador;
	}

	/**
	 * @param _UFTomador
	 *            the _UFTomador to set
	 */
	public void set_UFTomador(String _UFTomador) {
		this._UFTomador = _UFTomador;
	}
	
	/**
	 * @return the _CEPTomador
	 */
	@Lookup(columnAlias = "pf_tomador", column = "cep", alias = "_CEPTomador")
	public String get_CEPTomador() {
		return _CEPTomador;
	}

	/**
	 * @param pCEPTomador the _CEPTomador to set
	 */
	public void set_CEPTomador(String pCEPTomador) {
		this._CEPTomador = pCEPTomador;
	}

	/**
	 * @return the _codigoUF
	 */
	@Lookup(columnAlias = "est", column = "codigo_inep", alias = "_codigoUF")
	public Integer get_codigoUF() {
		return this._codigoUF;
	}

	/**
	 * @param _codigoUF
	 *            the _codigoUF to set
	 */
	public void set_codigoUF(Integer _codigoUF) {
		this._codigoUF = _codigoUF;
	}

	/**
	 * @return the codigoChaveAcesso
	 */
	@Field("codigo_chave_acesso")
	public String getCodigoChaveAcesso() {
		return this.codigoChaveAcesso;
	}

	/**
	 * @param codigoChaveAcesso
	 *            the codigoChaveAcesso to set
	 */
	public void setCodigoChaveAcesso(String codigoChaveAcesso) {
		this.codigoChaveAcesso = codigoChaveAcesso;
	}

	/**
	 * @return the _naturezaOperacao
	 */
	@Lookup(columnAlias = "nf_prod", column = "natureza_operacao", alias = "_naturezaOperacao")
	public String get_naturezaOperacao() {
		return this._naturezaOperacao;
	}

	/**
	 * @param _naturezaOperacao
	 *            the _naturezaOperacao to set
	 */
	public void set_naturezaOperacao(String _naturezaOperacao) {
		this._naturezaOperacao = _naturezaOperacao;
	}

	/**
	 * @return the serieDocFiscal
	 */
	@Field("serie_doc_fiscal")
	public String getSerieDocFiscal() {
		return this.serieDocFiscal;
	}

	/**
	 * @param serieDocFiscal
	 *            the serieDocFiscal to set
	 */
	public void setSerieDocFiscal(String serieDocFiscal) {
		this.serieDocFiscal = serieDocFiscal;
	}

	/**
	 * @return the numeroDocFiscal
	 */
	@Field("numero_doc_fiscal")
	public String getNumeroDocFiscal() {
		return this.numeroDocFiscal;
	}

	/**
	 * @param numeroDocFiscal
	 *            the numeroDocFiscal to set
	 */
	public void setNumeroDocFiscal(String numeroDocFiscal) {
		this.numeroDocFiscal = numeroDocFiscal;
	}

	/**
	 * @return the dataEmissao
	 */
	@Field("data_emissao")
	public java.sql.Timestamp getDataEmissao() {
		return this.dataEmissao;
	}

	/**
	 * @param dataEmissao
	 *            the dataEmissao to set
	 */
	public void setDataEmissao(java.sql.Timestamp dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	/**
	 * @return the tipoOperacao
	 */
	@Field("tipo_operacao")
	public String getTipoOperacao() {
		return this.tipoOperacao;
	}

	/**
	 * @param tipoOperacao
	 *            the tipoOperacao to set
	 */
	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	/**
	 * @return the identificadorLocalOperacao
	 */
	@Field("identificador_local_operacao")
	public Integer getIdentificadorLocalOperacao() {
		return this.identificadorLocalOperacao;
	}

	/**
	 * @param identificadorLocalOperacao
	 *            the identificadorLocalOperacao to set
	 */
	public void setIdentificadorLocalOperacao(
			Integer identificadorLocalOperacao) {
		this.identificadorLocalOperacao = identificadorLocalOperacao;
	}

	/**
	 * @return the _codigoMunicipio
	 */
	@Lookup(columnAlias = "cid", column = "codigo_ibge", alias = "_codigoMunicipio")
	public String get_codigoMunicipio() {
		return this._codigoMunicipio;
	}

	/**
	 * @param _codigoMunicipio
	 *            the _codigoMunicipio to set
	 */
	public void set_codigoMunicipio(String _codigoMunicipio) {
		this._codigoMunicipio = _codigoMunicipio;
	}

	/**
	 * @return the _formatoImpressaoDanfe
	 */
	@Lookup(columnAlias = "conf", column = "formato_impressao_danfe", alias = "_formatoImpressaoDanfe")
	public String get_formatoImpressaoDanfe() {
		return this._formatoImpressaoDanfe;
	}

	/**
	 * @param _formatoImpressaoDanfe
	 *            the _formatoImpressaoDanfe to set
	 */
	public void set_formatoImpressaoDanfe(String _formatoImpressaoDanfe) {
		this._formatoImpressaoDanfe = _formatoImpressaoDanfe;
	}

	/**
	 * @return the _tipoEmissaoNFe
	 */
	@Lookup(columnAlias = "conf", column = "tipo_emissao_nfe", alias = "_tipoEmissaoNFe")
	public String get_tipoEmissaoNFe() {
		return this._tipoEmissaoNFe;
	}

	/**
	 * @param _tipoEmissaoNFe
	 *            the _tipoEmissaoNFe to set
	 */
	public void set_tipoEmissaoNFe(String _tipoEmissaoNFe) {
		this._tipoEmissaoNFe = _tipoEmissaoNFe;
	}

	/**
	 * @return the financeiroNfe
	 */
	@Field("financeiro_nfe")
	public Integer getFinanceiroNfe() {
		return this.financeiroNfe;
	}

	/**
	 * @param financeiroNfe
	 *            the financeiroNfe to set
	 */
	public void setFinanceiroNfe(Integer financeiroNfe) {
		this.financeiroNfe = financeiroNfe;
	}

	/**
	 * @return the consumidorFinal
	 */
	@Field("consumidor_final")
	public Integer getConsumidorFinal() {
		return this.consumidorFinal;
	}

	/**
	 * @param consumidorFinal
	 *            the consumidorFinal to set
	 */
	public void setConsumidorFinal(Integer consumidorFinal) {
		this.consumidorFinal = consumidorFinal;
	}

	/**
	 * @return the indicadorPresencaComprador
	 */
	@Field("indicador_presenca_comprador")
	public Integer getIndicadorPresencaComprador() {
		return this.indicadorPresencaComprador;
	}

	/**
	 * @param indicadorPresencaComprador
	 *            the indicadorPresencaComprador to set
	 */
	public void setIndicadorPresencaComprador(
			Integer indicadorPresencaComprador) {
		this.indicadorPresencaComprador = indicadorPresencaComprador;
	}

	/**
	 * @return the processoEmissao
	 */
	@Field("processo_emissao")
	public Integer getProcessoEmissao() {
		return this.processoEmissao;
	}

	/**
	 * @param processoEmissao
	 *            the processoEmissao to set
	 */
	public void setProcessoEmissao(Integer processoEmissao) {
		this.processoEmissao = processoEmissao;
	}

	/**
	 * @return the _cnpjEmitente
	 */
	@Lookup(columnAlias = "ne", column = "cnpj", alias = "_cnpjEmitente")
	public String get_cnpjEmitente() {
		return this._cnpjEmitente;
	}

	/**
	 * @param _cnpjEmitente
	 *            the _cnpjEmitente to set
	 */
	public void set_cnpjEmitente(String _cnpjEmitente) {
		this._cnpjEmitente = _cnpjEmitente;
	}

	/**
	 * @return the codigoRegimeTributario
	 */
	@Lookup(columnAlias = "ne", column = "codigo_regime_tributario", alias = "_codigoRegimeTributario")
	public String get_codigoRegimeTributario() {
		return this._codigoRegimeTributario;
	}

	/**
	 * @param _codigoRegimeTributario
	 *            the _codigoRegimeTributario to set
	 */
	public void set_codigoRegimeTributario(String _codigoRegimeTributario) {
		this._codigoRegimeTributario = _codigoRegimeTributario;
	}

	/**
	 * @return the _nomeEmitente
	 */
	@Lookup(columnAlias = "ne", column = "nome_comercial", alias = "_nomeEmitente")
	public String get_nomeEmitente() {
		return this._nomeEmitente;
	}

	/**
	 * @param _nomeEmitente
	 *            the _nomeEmitente to set
	 */
	public void set_nomeEmitente(String _nomeEmitente) {
		this._nomeEmitente = _nomeEmitente;
	}

	/**
	 * @return the _nomeFantasia
	 */
	@Lookup(columnAlias = "ne", column = "nome_fantasia", alias = "_nomeFantasia")
	public String get_nomeFantasia() {
		return this._nomeFantasia;
	}
	
	/**
	 * @param _nomeFantasia the _nomeFantasia to set
	 */
	public void set_nomeFantasia(String _nomeFantasia) {
		this._nomeFantasia = _nomeFantasia;
	}

	/**
	 * @return the _logradouro
	 */
	@Lookup(columnAlias = "ne", column = "logradouro", alias = "_logradouro")
	public String get_logradouro() {
		return this._logradouro;
	}

	/**
	 * @param _logradouro
	 *            the _logradouro to set
	 */
	public void set_logradouro(String _logradouro) {
		this._logradouro = _logradouro;
	}

	/**
	 * @return the _numero
	 */
	@Lookup(columnAlias = "ne", column = "numero", alias = "_numero")
	public String get_numero() {
		return this._numero;
	}

	/**
	 * @param _numero
	 *            the _numero to set
	 */
	public void set_numero(String _numero) {
		this._numero = _numero;
	}

	/**
	 * @return the _bairro
	 */
	@Lookup(columnAlias = "ne", column = "bairro", alias = "_bairro")
	public String get_bairro() {
		return this._bairro;
	}

	/**
	 * @param _bairro
	 *            the _bairro to set
	 */
	public void set_bairro(String _bairro) {
		this._bairro = _bairro;
	}

	/**
	 * @return the _municipio
	 */
	@Lookup(columnAlias = "cid", column = "descricao", alias = "_municipio")
	public String get_municipio() {
		return this._municipio;
	}

	/**
	 * @param _municipio
	 *            the _municipio to set
	 */
	public void set_municipio(String _municipio) {
		this._municipio = _municipio;
	}

	/**
	 * @return the _siglaUf
	 */
	@Lookup(columnAlias = "est", column = "sigla", alias = "_siglaUf")
	public String get_siglaUf() {
		return this._siglaUf;
	}

	/**
	 * @param _siglaUf
	 *            the _siglaUf to set
	 */
	public void set_siglaUf(String _siglaUf) {
		this._siglaUf = _siglaUf;
	}

	/**
	 * @return the _cep
	 */
	@Lookup(columnAlias = "ne", column = "cep", alias = "_cep")
	public String get_cep() {
		return this._cep;
	}

	/**
	 * @param _cep
	 *            the _cep to set
	 */
	public void set_cep(String _cep) {
		this._cep = _cep;
	}

	/**
	 * @return the _inscricaoEstadual
	 */
	@Lookup(columnAlias = "ne", column = "inscricao_estadual", alias = "_inscricaoEstadual")
	public String get_inscricaoEstadual() {
		return this._inscricaoEstadual;
	}

	/**
	 * @param _inscricaoEstadual
	 *            the _inscricaoEstadual to set
	 */
	public void set_inscricaoEstadual(String _inscricaoEstadual) {
		this._inscricaoEstadual = _inscricaoEstadual;
	}

	/**
	 * @return the _codigoProdutoGTIN
	 */
	@Lookup(columnAlias = "nf_prod", column = "codigo_produto_gtin", alias = "_codigoProdutoGTIN")
	public String get_codigoProdutoGTIN() {
		return this._codigoProdutoGTIN;
	}

	/**
	 * @param _codigoProdutoGTIN
	 *            the _codigoProdutoGTIN to set
	 */
	public void set_codigoProdutoGTIN(String _codigoProdutoGTIN) {
		this._codigoProdutoGTIN = _codigoProdutoGTIN;
	}

	/**
	 * @return the _codigoProduto
	 */
	@Lookup(columnAlias = "nf_prod", column = "codigo_produto", alias = "_codigoProduto")
	public String get_codigoProduto() {
		return this._codigoProduto;
	}

	/**
	 * @param _codigoProduto
	 *            the _codigoProduto to set
	 */
	public void set_codigoProduto(String _codigoProduto) {
		this._codigoProduto = _codigoProduto;
	}

	/**
	 * @return the _produto
	 */
	@Lookup(columnAlias = "nf_prod", column = "descricao", alias = "_produto")
	public String get_produto() {
		return this._produto;
	}

	/**
	 * @param _produto
	 *            the _produto to set
	 */
	public void set_produto(String _produto) {
		this._produto = _produto;
	}

	/**
	 * @return the _codigoNCM
	 */
	@Lookup(columnAlias = "nf_prod", column = "codigo_ncm", alias = "_codigoNCM")
	public String get_codigoNCM() {
		return this._codigoNCM;
	}

	/**
	 * @param _codigoNCM
	 *            the _codigoNCM to set
	 */
	public void set_codigoNCM(String _codigoNCM) {
		this._codigoNCM = _codigoNCM;
	}

	/**
	 * @return the _codigoCEST
	 */
	@Lookup(columnAlias = "nf_prod", column = "codigo_cest", alias = "_codigoCEST")
	public String get_codigoCEST() {
		return this._codigoCEST;
	}

	/**
	 * @param _codigoCEST
	 *            the _codigoCEST to set
	 */
	public void set_codigoCEST(String _codigoCEST) {
		this._codigoCEST = _codigoCEST;
	}

	/**
	 * @return the _codigoCFOP
	 */
	@Lookup(columnAlias = "nf_prod", column = "codigo_cfop", alias = "_codigoCFOP")
	public String get_codigoCFOP() {
		return this._codigoCFOP;
	}

	/**
	 * @param _codigoCFOP
	 *            the _codigoCFOP to set
	 */
	public void set_codigoCFOP(String _codigoCFOP) {
		this._codigoCFOP = _codigoCFOP;
	}

	/**
	 * @return the unidadeComercial
	 */
	@Field("unidade_comercial")
	public String getUnidadeComercial() {
		return this.unidadeComercial;
	}

	/**
	 * @param unidadeComercial
	 *            the unidadeComercial to set
	 */
	public void setUnidadeComercial(String unidadeComercial) {
		this.unidadeComercial = unidadeComercial;
	}

	/**
	 * @return the quantidadeComercial
	 */
	@Field("quantidade_comercial")
	public Double getQuantidadeComercial() {
		return this.quantidadeComercial;
	}

	/**
	 * @param quantidadeComercial
	 *            the quantidadeComercial to set
	 */
	public void setQuantidadeComercial(Double quantidadeComercial) {
		this.quantidadeComercial = quantidadeComercial;
	}

	/**
	 * @return the valorUnitario
	 */
	@Field("valor_unitario")
	public Double getValorUnitario() {
		return this.valorUnitario;
	}

	/**
	 * @param valorUnitario
	 *            the valorUnitario to set
	 */
	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	/**
	 * @return the valorTotal
	 */
	@Field("valor_total")
	public Double getValorTotal() {
		return this.valorTotal;
	}

	/**
	 * @param valorTotal
	 *            the valorTotal to set
	 */
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	/**
	 * @return the _unidadeTributavelGTIN
	 */
	@Lookup(columnAlias = "nf_prod", column = "unidade_tributavel_gtin", alias = "_unidadeTributavelGTIN")
	public String get_unidadeTributavelGTIN() {
		return this._unidadeTributavelGTIN;
	}

	/**
	 * @param _unidadeTributavelGTIN
	 *            the _unidadeTributavelGTIN to set
	 */
	public void set_unidadeTributavelGTIN(String _unidadeTributavelGTIN) {
		this._unidadeTributavelGTIN = _unidadeTributavelGTIN;
	}

	/**
	 * @return the unidadeTributavel
	 */
	@Field("unidade_tributavel")
	public String getUnidadeTributavel() {
		return this.unidadeTributavel;
	}

	/**
	 * @param unidadeTributavel
	 *            the unidadeTributavel to set
	 */
	public void setUnidadeTributavel(String unidadeTributavel) {
		this.unidadeTributavel = unidadeTributavel;
	}

	/**
	 * @return the quantidadeTributavel
	 */
	@Field("quantidade_tributavel")
	public Double getQuantidadeTributavel() {
		return this.quantidadeTributavel;
	}

	/**
	 * @param quantidadeTributavel
	 *            the quantidadeTributavel to set
	 */
	public void setQuantidadeTributavel(Double quantidadeTributavel) {
		this.quantidadeTributavel = quantidadeTributavel;
	}

	/**
	 * @return the valorUnitarioTributavel
	 */
	@Field("valor_unitario_tributavel")
	public Double getValorUnitarioTributavel() {
		return this.valorUnitarioTributavel;
	}

	/**
	 * @param valorUnitarioTributavel
	 *            the valorUnitarioTributavel to set
	 */
	public void setValorUnitarioTributavel(Double valorUnitarioTributavel) {
		this.valorUnitarioTributavel = valorUnitarioTributavel;
	}

	/**
	 * @return the _origemMercadoria
	 */
	@Lookup(columnAlias = "nf_prod", column = "origem_mercadoria", alias = "_origemMercadoria")
	public String get_origemMercadoria() {
		return this._origemMercadoria;
	}

	/**
	 * @param _origemMercadoria
	 *            the _origemMercadoria to set
	 */
	public void set_origemMercadoria(String _origemMercadoria) {
		this._origemMercadoria = _origemMercadoria;
	}

	/**
	 * @return the _tributacaoIcms
	 */
	@Lookup(columnAlias = "nf_prod", column = "tributacao_icms", alias = "_tributacaoIcms")
	public String get_tributacaoIcms() {
		return this._tributacaoIcms;
	}

	/**
	 * @param _tributacaoIcms
	 *            the _tributacaoIcms to set
	 */
	public void set_tributacaoIcms(String _tributacaoIcms) {
		this._tributacaoIcms = _tributacaoIcms;
	}

	
	/**
	 * @return the baseCalculoICMS
	 */
	@Field("base_calculo_icms")
	public Double getBaseCalculoICMS() {
		return baseCalculoICMS;
	}

	/**
	 * @param baseCalculoICMS the baseCalculoICMS to set
	 */
	public void setBaseCalculoICMS(Double baseCalculoICMS) {
		this.baseCalculoICMS = baseCalculoICMS;
	}

	/**
	 * @return the valorTotalICMS
	 */
	@Field("valor_total_icms")
	public Double getValorTotalICMS() {
		return valorTotalICMS;
	}

	/**
	 * @param valorTotalICMS the valorTotalICMS to set
	 */
	public void setValorTotalICMS(Double valorTotalICMS) {
		this.valorTotalICMS = valorTotalICMS;
	}

	/**
	 * @return the valorTotalICMSDesonerado
	 */
	@Field("valor_total_icms_desonerado")
	public Double getValorTotalICMSDesonerado() {
		return valorTotalICMSDesonerado;
	}

	/**
	 * @param valorTotalICMSDesonerado the valorTotalICMSDesonerado to set
	 */
	public void setValorTotalICMSDesonerado(Double valorTotalICMSDesonerado) {
		this.valorTotalICMSDesonerado = valorTotalICMSDesonerado;
	}

	/**
	 * @return the valorTotalFCP
	 */
	@Field("valor_total_fcp")
	public Double getValorTotalFCP() {
		return valorTotalFCP;
	}

	/**
	 * @param valorTotalFCP the valorTotalFCP to set
	 */
	public void setValorTotalFCP(Double valorTotalFCP) {
		this.valorTotalFCP = valorTotalFCP;
	}

	/**
	 * @return the baseCalculoICMSST
	 */
	@Field("base_calculo_icmsst")
	public Double getBaseCalculoICMSST() {
		return baseCalculoICMSST;
	}

	/**
	 * @param baseCalculoICMSST the baseCalculoICMSST to set
	 */
	public void setBaseCalculoICMSST(Double baseCalculoICMSST) {
		this.baseCalculoICMSST = baseCalculoICMSST;
	}

	/**
	 * @return the valorTotalICMSST
	 */
	@Field("valor_total_icmsst")
	public Double getValorTotalICMSST() {
		return valorTotalICMSST;
	}

	/**
	 * @param valorTotalICMSST the valorTotalICMSST to set
	 */
	public void setValorTotalICMSST(Double valorTotalICMSST) {
		this.valorTotalICMSST = valorTotalICMSST;
	}

	/**
	 * @return the valorTotalFCPRetidoSubTributaria
	 */
	@Field("valor_total_fcp_retido_sub_tributaria")
	public Double getValorTotalFCPRetidoSubTributaria() {
		return valorTotalFCPRetidoSubTributaria;
	}

	/**
	 * @param valorTotalFCPRetidoSubTributaria the valorTotalFCPRetidoSubTributaria to set
	 */
	public void setValorTotalFCPRetidoSubTributaria(
			Double valorTotalFCPRetidoSubTributaria) {
		this.valorTotalFCPRetidoSubTributaria = valorTotalFCPRetidoSubTributaria;
	}

	/**
	 * @return the valorTotalFCPRetidoAntSubTributaria
	 */
	@Field("valor_total_fcp_retido_ant_sub_tributaria")
	public Double getValorTotalFCPRetidoAntSubTributaria() {
		return valorTotalFCPRetidoAntSubTributaria;
	}

	/**
	 * @param valorTotalFCPRetidoAntSubTributaria the valorTotalFCPRetidoAntSubTributaria to set
	 */
	public void setValorTotalFCPRetidoAntSubTributaria(
			Double valorTotalFCPRetidoAntSubTributaria) {
		this.valorTotalFCPRetidoAntSubTributaria = valorTotalFCPRetidoAntSubTributaria;
	}

	/**
	 * @return the valorTotalProdutos
	 */
	@Field("valor_total_produtos")
	public Double getValorTotalProdutos() {
		return valorTotalProdutos;
	}

	/**
	 * @param valorTotalProdutos the valorTotalProdutos to set
	 */
	public void setValorTotalProdutos(Double valorTotalProdutos) {
		this.valorTotalProdutos = valorTotalProdutos;
	}

	/**
	 * @return the valorTotalFrete
	 */
	@Field("valor_total_frete")
	public Double getValorTotalFrete() {
		return valorTotalFrete;
	}

	/**
	 * @param valorTotalFrete the valorTotalFrete to set
	 */
	public void setValorTotalFrete(Double valorTotalFrete) {
		this.valorTotalFrete = valorTotalFrete;
	}

	/**
	 * @return the valorTotalSeguro
	 */
	@Field("valor_total_seguro")
	public Double getValorTotalSeguro() {
		return valorTotalSeguro;
	}

	/**
	 * @param valorTotalSeguro the valorTotalSeguro to set
	 */
	public void setValorTotalSeguro(Double valorTotalSeguro) {
		this.valorTotalSeguro = valorTotalSeguro;
	}

	/**
	 * @return the valorTotalDesconto
	 */
	@Field("valor_total_desconto")
	public Double getValorTotalDesconto() {
		return valorTotalDesconto;
	}

	/**
	 * @param valorTotalDesconto the valorTotalDesconto to set
	 */
	public void setValorTotalDesconto(Double valorTotalDesconto) {
		this.valorTotalDesconto = valorTotalDesconto;
	}

	/**
	 * @return the valorTotalII
	 */
	@Field("valor_total_ii")
	public Double getValorTotalII() {
		return valorTotalII;
	}

	/**
	 * @param valorTotalII the valorTotalII to set
	 */
	public void setValorTotalII(Double valorTotalII) {
		this.valorTotalII = valorTotalII;
	}

	/**
	 * @return the valorTotalIPI
	 */
	@Field("valor_total_ipi")
	public Double getValorTotalIPI() {
		return valorTotalIPI;
	}

	/**
	 * @param valorTotalIPI the valorTotalIPI to set
	 */
	public void setValorTotalIPI(Double valorTotalIPI) {
		this.valorTotalIPI = valorTotalIPI;
	}

	/**
	 * @return the valorTotalIPIDevolvido
	 */
	@Field("valor_total_ipi_devolvido")
	public Double getValorTotalIPIDevolvido() {
		return valorTotalIPIDevolvido;
	}

	/**
	 * @param valorTotalIPIDevolvido the valorTotalIPIDevolvido to set
	 */
	public void setValorTotalIPIDevolvido(Double valorTotalIPIDevolvido) {
		this.valorTotalIPIDevolvido = valorTotalIPIDevolvido;
	}

	/**
	 * @return the valorTotalPIS
	 */
	@Field("valor_total_pis")
	public Double getValorTotalPIS() {
		return valorTotalPIS;
	}

	/**
	 * @param valorTotalPIS the valorTotalPIS to set
	 */
	public void setValorTotalPIS(Double valorTotalPIS) {
		this.valorTotalPIS = valorTotalPIS;
	}

	/**
	 * @return the valorTotalCOFINS
	 */
	@Field("valor_total_cofins")
	public Double getValorTotalCOFINS() {
		return valorTotalCOFINS;
	}

	/**
	 * @param valorTotalCOFINS the valorTotalCOFINS to set
	 */
	public void setValorTotalCOFINS(Double valorTotalCOFINS) {
		this.valorTotalCOFINS = valorTotalCOFINS;
	}

	/**
	 * @return the valorTotalOutrasDespesas
	 */
	@Field("valor_total_outras_despesas")
	public Double getValorTotalOutrasDespesas() {
		return valorTotalOutrasDespesas;
	}

	/**
	 * @param valorTotalOutrasDespesas the valorTotalOutrasDespesas to set
	 */
	public void setValorTotalOutrasDespesas(Double valorTotalOutrasDespesas) {
		this.valorTotalOutrasDespesas = valorTotalOutrasDespesas;
	}

	/**
	 * @return the valorTotalNFE
	 */
	@Field("valor_total_nfe")
	public Double getValorTotalNFE() {
		return valorTotalNFE;
	}

	/**
	 * @param valorTotalNFE the valorTotalNFE to set
	 */
	public void setValorTotalNFE(Double valorTotalNFE) {
		this.valorTotalNFE = valorTotalNFE;
	}

	/**
	 * @return the modalidadeFrete
	 */
	@Field("modalidade_frete")
	public Integer getModalidadeFrete() {
		return modalidadeFrete;
	}

	/**
	 * @param modalidadeFrete the modalidadeFrete to set
	 */
	public void setModalidadeFrete(Integer modalidadeFrete) {
		this.modalidadeFrete = modalidadeFrete;
	}
	
	/**
	 * @return the valorBaseCalculoICMS
	 */
	@Field("valor_base_calculo_icms")
	public Double getValorBaseCalculoICMS() {
		return valorBaseCalculoICMS;
	}

	/**
	 * @param valorBaseCalculoICMS the valorBaseCalculoICMS to set
	 */
	public void setValorBaseCalculoICMS(Double valorBaseCalculoICMS) {
		this.valorBaseCalculoICMS = valorBaseCalculoICMS;
	}

	/**
	 * @return the _aliquotaICMS
	 */
	@Lookup(columnAlias = "nf_prod", column = "aliquota_icms", alias = "_aliquotaICMS")
	public Double get_aliquotaICMS() {
		return this._aliquotaICMS;
	}

	/**
	 * @param _aliquotaICMS
	 *            the _aliquotaICMS to set
	 */
	public void set_aliquotaICMS(Double _aliquotaICMS) {
		this._aliquotaICMS = _aliquotaICMS;
	}

	/**
	 * @return the _modalidadeBaseCalculoICMS
	 */
	@Lookup(columnAlias = "nf_prod", column = "modalidade_base_calculo_icms", alias = "_modalidadeBaseCalculoICMS")
	public String get_modalidadeBaseCalculoICMS() {
		return this._modalidadeBaseCalculoICMS;
	}

	/**
	 * @param _modalidadeBaseCalculoICMS
	 *            the _modalidadeBaseCalculoICMS to set
	 */
	public void set_modalidadeBaseCalculoICMS(String _modalidadeBaseCalculoICMS) {
		this._modalidadeBaseCalculoICMS = _modalidadeBaseCalculoICMS;
	}
	
	
	/**
	 * @return the valorICMS
	 */
	@Field("valor_icms")
	public Double getValorICMS() {
		return valorICMS;
	}

	/**
	 * @param valorICMS the valorICMS to set
	 */
	public void setValorICMS(Double valorICMS) {
		this.valorICMS = valorICMS;
	}

	/**
	 * @return the valorICMSDesonerado
	 */
	@Field("valor_icms_desonerado")
	public Double getValorICMSDesonerado() {
		return valorICMSDesonerado;
	}

	/**
	 * @param valorICMSDesonerado the valorICMSDesonerado to set
	 */
	public void setValorICMSDesonerado(Double valorICMSDesonerado) {
		this.valorICMSDesonerado = valorICMSDesonerado;
	}

	/**
	 * @return the _codigoSituacaoPIS
	 */
	@Lookup(columnAlias = "nf_prod", column = "codigo_situacao_pis", alias = "_codigoSituacaoPIS")
	public String get_codigoSituacaoPIS() {
		return this._codigoSituacaoPIS;
	}

	/**
	 * @param _codigoSituacaoPIS
	 *            the _codigoSituacaoPIS to set
	 */
	public void set_codigoSituacaoPIS(String _codigoSituacaoPIS) {
		this._codigoSituacaoPIS = _codigoSituacaoPIS;
	}

	/**
	 * @return the _aliquotaPIS
	 */
	@Lookup(columnAlias = "nf_prod", column = "aliquota_pis", alias = "_aliquotaPIS")
	public Double get_aliquotaPIS() {
		return this._aliquotaPIS;
	}

	/**
	 * @param _aliquotaPIS
	 *            the _aliquotaPIS to set
	 */
	public void set_aliquotaPIS(Double _aliquotaPIS) {
		this._aliquotaPIS = _aliquotaPIS;
	}

	/**
	 * @return the valorBaseCalculoPIS
	 */
	@Field("valor_base_calculo_pis")
	public Double getValorBaseCalculoPIS() {
		return this.valorBaseCalculoPIS;
	}

	/**
	 * @param valorBaseCalculoPIS
	 *            the valorBaseCalculoPIS to set
	 */
	public void setValorBaseCalculoPIS(Double valorBaseCalculoPIS) {
		this.valorBaseCalculoPIS = valorBaseCalculoPIS;
	}

	/**
	 * @return the valorPIS
	 */
	@Field("valor_pis")
	public Double getValorPIS() {
		return this.valorPIS;
	}

	/**
	 * @param valorPIS
	 *            the valorPIS to set
	 */
	public void setValorPIS(Double valorPIS) {
		this.valorPIS = valorPIS;
	}

	/**
	 * @return the _codigoSituacaoCOFINS
	 */
	@Lookup(columnAlias = "nf_prod", column = "codigo_situacao_cofins", alias = "_codigoSituacaoCOFINS")
	public String get_codigoSituacaoCOFINS() {
		return this._codigoSituacaoCOFINS;
	}

	/**
	 * @param _codigoSituacaoCOFINS
	 *            the _codigoSituacaoCOFINS to set
	 */
	public void set_codigoSituacaoCOFINS(String _codigoSituacaoCOFINS) {
		this._codigoSituacaoCOFINS = _codigoSituacaoCOFINS;
	}

	/**
	 * @return the valorBaseCalculoCOFINS
	 */
	@Field("valor_base_calculo_cofins")
	public Double getValorBaseCalculoCOFINS() {
		return this.valorBaseCalculoCOFINS;
	}

	/**
	 * @param valorBaseCalculoCOFINS
	 *            the valorBaseCalculoCOFINS to set
	 */
	public void setValorBaseCalculoCOFINS(Double valorBaseCalculoCOFINS) {
		this.valorBaseCalculoCOFINS = valorBaseCalculoCOFINS;
	}

	/**
	 * @return the _aliquotaCOFINS
	 */
	@Lookup(columnAlias = "nf_prod", column = "aliquota_cofins", alias = "_aliquotaCOFINS")
	public Double get_aliquotaCOFINS() {
		return this._aliquotaCOFINS;
	}

	/**
	 * @param _aliquotaCOFINS
	 *            the _aliquotaCOFINS to set
	 */
	public void set_aliquotaCOFINS(Double _aliquotaCOFINS) {
		this._aliquotaCOFINS = _aliquotaCOFINS;
	}

	/**
	 * @return the valorCOFINS
	 */
	@Field("valor_cofins")
	public Double getValorCOFINS() {
		return this.valorCOFINS;
	}

	/**
	 * @param valorCOFINS
	 *            the valorCOFINS to set
	 */
	public void setValorCOFINS(Double valorCOFINS) {
		this.valorCOFINS = valorCOFINS;
	}

	/**
	 * @return the _telefoneEmitente
	 */
	@Lookup(columnAlias = "ne", column = "telefone", alias = "_telefoneEmitente")
	public String get_telefoneEmitente() {
		return _telefoneEmitente;
	}

	/**
	 * @param _telefoneEmitente
	 *            the _telefoneEmitente to set
	 */
	public void set_telefoneEmitente(String _telefoneEmitente) {
		this._telefoneEmitente = _telefoneEmitente;
	}

	/**
	 * @return the tipoRecebimento
	 */
	@Field("tipo_recebimento")
	public String getTipoRecebimento() {
		return tipoRecebimento;
	}

	/**
	 * @param tipoRecebimento the tipoRecebimento to set
	 */
	public void setTipoRecebimento(String tipoRecebimento) {
		this.tipoRecebimento = tipoRecebimento;
	}

	/**
	 * @return the valorPagamento
	 */
	@Field("valor_pagamento")
	public Double getValorPagamento() {
		return valorPagamento;
	}

	/**
	 * @param valorPagamento the valorPagamento to set
	 */
	public void setValorPagamento(Double valorPagamento) {
		this.valorPagamento = valorPagamento;
	}

	/**
	 * @return the aliquotaICMS
	 */
	@Field("aliquota_icms")
	public Double getAliquotaICMS() {
		return aliquotaICMS;
	}

	/**
	 * @param aliquotaICMS the aliquotaICMS to set
	 */
	public void setAliquotaICMS(Double aliquotaICMS) {
		this.aliquotaICMS = aliquotaICMS;
	}

	/**
	 * @return the aliquotaPIS
	 */
	@Field("aliquota_pis")
	public Double getAliquotaPIS() {
		return aliquotaPIS;
	}

	/**
	 * @param aliquotaPIS the aliquotaPIS to set
	 */
	public void setAliquotaPIS(Double aliquotaPIS) {
		this.aliquotaPIS = aliquotaPIS;
	}

	/**
	 * @return the aliquotaCOFINS
	 */
	@Field("aliquota_cofins")
	public Double getAliquotaCOFINS() {
		return aliquotaCOFINS;
	}

	/**
	 * @param aliquotaCOFINS the aliquotaCOFINS to set
	 */
	public void setAliquotaCOFINS(Double aliquotaCOFINS) {
		this.aliquotaCOFINS = aliquotaCOFINS;
	}

	/**
	 * @return the codigoSituacaoPIS
	 */
	@Field("codigo_situacao_pis")
	public String getCodigoSituacaoPIS() {
		return codigoSituacaoPIS;
	}

	/**
	 * @param codigoSituacaoPIS the codigoSituacaoPIS to set
	 */
	public void setCodigoSituacaoPIS(String codigoSituacaoPIS) {
		this.codigoSituacaoPIS = codigoSituacaoPIS;
	}

	/**
	 * @return the codigoSituacaoCOFINS
	 */
	@Field("codigo_situacao_cofins")
	public String getCodigoSituacaoCOFINS() {
		return codigoSituacaoCOFINS;
	}

	/**
	 * @param codigoSituacaoCOFINS the codigoSituacaoCOFINS to set
	 */
	public void setCodigoSituacaoCOFINS(String codigoSituacaoCOFINS) {
		this.codigoSituacaoCOFINS = codigoSituacaoCOFINS;
	}
	
	
	@Field("lote")
	public String getLote() {
		return lote;
	}

	public void setLote(String pLote) {
		lote = pLote;
	}
	

	
	@Lookup(columnAlias = "(SELECT count(lg", column = "id_nota_fiscal_consumidor) from tb_nota_fiscal_consumidor_log lg where lg.id_nota_fiscal_consumidor = nfe.id_nota_fiscal_consumidor)", alias = "_qtdeTentativas")
	public Integer get_qtdeTentativas() {
		return _qtdeTentativas;
	}

	public void set_qtdeTentativas(Integer _qtdeTentativas) {
		this._qtdeTentativas = _qtdeTentativas;
	}

	@Field("indicador_escala_relevante")
	public String getIndicadorEscalaRelevante() {
		return indicadorEscalaRelevante;
	}

	public void setIndicadorEscalaRelevante(String pIndicadorEscalaRelevante) {
		indicadorEscalaRelevante = pIndicadorEscalaRelevante;
	}

	@Lookup(columnAlias = "nf_prod", column = "codigo_enquadramento_ipi", alias = "_codigoEnquadramentoIPI")
	public String get_codigoEnquadramentoIPI() {
		return this._codigoEnquadramentoIPI;
	}

	public void set_codigoEnquadramentoIPI(String _codigoEnquadramentoIPI) {
		this._codigoEnquadramentoIPI = _codigoEnquadramentoIPI;
	}

	@Lookup(columnAlias = "nf_prod", column = "aliquota_ipi", alias = "_aliquotaIPI")
	public Double get_aliquotaIPI() {
		return this._aliquotaIPI;
	}

	public void set_aliquotaIPI(Double _aliquotaIPI) {
		this._aliquotaIPI = _aliquotaIPI;
	}
	
	@Lookup(columnAlias = "conf", column = "id_nota_fiscal_servico_gateway", alias = "_idNotaFiscalServicoGateway")
	public Integer get_idNotaFiscalServicoGateway() {
		return _idNotaFiscalServicoGateway;
	}

	public void set_idNotaFiscalServicoGateway(Integer pIdNotaFiscalServicoGateway) {
		_idNotaFiscalServicoGateway = pIdNotaFiscalServicoGateway;
	}

}
