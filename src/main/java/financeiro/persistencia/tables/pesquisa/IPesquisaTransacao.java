/*
 * Declares the property contract of a transaction search row: identifiers, person and
 * responsible-party contact data, monetary amounts, dates, status strings, slip and remittance
 * data, links to contract, purchase and payment plan, and two email-template hooks. Apart from
 * those two hooks, every member is a getter, and most are paired with a setter, so an
 * implementation is a mutable bean. Extending Serializable means each implementation, and every
 * value it holds, must itself be serializable before a row can be stored or sent as a whole.
 */
package financeiro.persistencia.tables.pesquisa;

import base.mail.Mailable;
import base.util.TableEmailTag;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Amounts are boxed Double and flags and ids are boxed Integer, so any getter may return null;
 * callers must check before unboxing or doing arithmetic.
 */
public interface IPesquisaTransacao extends Serializable {

	Integer getIdTransacao();

	void setIdTransacao(Integer idTransacao);
	
	Integer getIdPerfil();

	void setIdPerfil(Integer idPerfil);
	
	String getNome();

	String getCpfCnpj();

	void setCpfCnpj(String cpfCnpj);

	void setNome(String nome);

	String getDescricao();

	void setDescricao(String descricao);

	Double getValorOriginal();

	void setValorOriginal(Double valorOriginal);

	Double getValor();

	void setValor(Double valor);

	Double getValorPago();

	void setValorPago(Double valorPago);

	Double getValorEncargos();

	void setValorEncargos(Double valorEncargos);
	
	Double getValorDescontos();

	void setValorDescontos(Double valorDescontos);

	Double getValorConvenios();

	void setValorConvenios(Double valorConvenios);

	String getOrigem();

	void setOrigem(String origem);

	String getMotivo();

	void setMotivo(String motivo);

	String getSituacao();

	void setSituacao(String situacao);
	
	String getStatus();

	void setStatus(String status);

	String getNumeroParcela();

	void setNumeroParcela(String numeroParcela);

	Date getDataVencimento();

	void setDataVencimento(Date dataVencimento);

	Date getDataPrevisaoPagamento();

	void setDataPrevisaoPagamento(Date dataPrevisaoPagamento);

	Date getDataCancelamento();

	void setDataCancelamento(Date dataCancelamento);

	Date getDataEmissao();

	void setDataEmissao(Date dataEmissao);

	Date getDataCompetencia();

	void setDataCompetencia(Date dataCompetencia);

	/**
	 * These accessors keep a lowercase d right after get and set, so an implementing class must
	 * use that exact spelling, or the method will not override and the class will not compile.
	 */
	Date getdataEntradaNF();

	void setdataEntradaNF(Date dataEntradaNF);

	String getObservacao();

	void setObservacao(String observacao);

	String getOperacao();

	void setOperacao(String operacao);

	Integer getIdTransacaoRecebimento();

	void setIdTransacaoRecebimento(Integer idTransacaoRecebimento);

	/**
	 * Payment and settlement moments are Timestamp, which keeps the time of day, while the other
	 * dates in this contract are java.sql.Date.
	 */
	Timestamp getDataPagamento();

	void setDataPagamento(Timestamp dataPagamento);

	Timestamp getDataLiquidacao();

	void setDataLiquidacao(Timestamp dataLiquidacao);

	String getAgenciaConta();

	void setAgenciaConta(String agenciaConta);

	String getTipoAgenciaConta();

	void setTipoAgenciaConta(String tipoAgenciaConta);

	String getTipoPagamento();

	void setTipoPagamento(String tipoPagamento);

	Integer getIdBoleto();

	void setIdBoleto(Integer idBoleto);

	String getNossoNumero();

	void setNossoNumero(String nossoNumero);

	String getArquivoRemessa();

	void setArquivoRemessa(String arquivoRemessa);

	Date getDataRemessa();

	void setDataRemessa(Date dataRemessa);

	String getMetodoRecebimento();

	void setMetodoRecebimento(String metodoRecebimento);
	
	Date getDataEnvioEmail();

	void setDataEnvioEmail(Date dataEnvioEmail);
	
	Integer getId_org();

	void setId_org(Integer id_org);
	
	String getOrganizacao();
	
	void setOrganizacao(String organizacao);
	
	String getPlanoConta();

	void setPlanoConta(String planoConta);
	
	Integer getNrItens();

	void setNrItens(Integer nrItens);
	
	/**
	 * Flag-like values such as this one, isSCPCSerasa and isProtestado are Integer, not Boolean,
	 * so tests compare numbers and must also allow null.
	 */
	Integer getIsAssessoriaCobranca();

	void setIsAssessoriaCobranca(Integer isAssessoriaCobranca);
	
	String getNotaFiscal();

	void setNotaFiscal(String notaFiscal);
	
	String getMotivoCancelamento();
	
	void setMotivoCancelamento(String motivoCancelamento);
	
	String getEmail();

	void setEmail(String email);
	
	String getEmailStatus();

	void setEmailStatus(String emailStatus);

	String getProjetos();

	void setProjetos(String projetos);
	
	Integer getIdMetodoRecebimento();
	
	void setIdMetodoRecebimento(Integer idMetodoRecebimento);
	
	String getResponsavel();

	void setResponsavel(String responsavel);
	
	Integer getIdResponsavel();

	void setIdResponsavel(Integer idResponsavel);
	
	String getCelular();
	
	void setCelular(String celular);

	String getFone();
	
	void setFone(String fone);
	
	String getTipoReferencia();
	
	void setTipoReferencia(String tipoReferencia);

	Integer getIdReferencia();
	
	void setIdReferencia(Integer idReferencia);
	
	String getCpfCnpjResponsavel();

	void setCpfCnpjResponsavel(String cpfCnpjResponsavel);
	
	String get_planoPagamento();

	void set_planoPagamento(String _planoPagamento);

	Integer get_idPlanoPagamento();

	void set_idPlanoPagamento(Integer _idPlanoPagamento);

	Integer getIsSCPCSerasa();
	
	void setIsSCPCSerasa(Integer isSCPCSerasa);

	Integer getIdContrato();
	
	void setIdContrato(Integer idContrato);

    Double getValorDescontoPrevisto();
	
	void setValorDescontoPrevisto(Double valorDescontoPrevisto);
	
	Integer getIdCompra();
	
	void setIdCompra(Integer idCompra);

	Integer getIdCompraParcela();
	
	void setIdCompraParcela(Integer idCompraParcela);
	
	/**
	 * This getter and the next two have no setters here, so they are read-only through this
	 * interface, and an implementation must fill them by other means.
	 */
	String getEmailDestinatario();
	
	Integer getEmailIdPerfil();
	
	String getEmailNomeDestinatario();
	
	String get_sexo();
	
	void set_sexo(String _sexo);
	
	String get_tipoPessoa();
	
	void set_tipoPessoa(String _tipoPessoa);
	
	String get_login();
	
	void set_login(String _login);
	
	String get_senha();
	
	void set_senha(String _senha);
	
	Date get_dataNascimento();
	
	void set_dataNascimento(Date _dataNascimento);
	
	String getMotivoAcordo();
	
	void setMotivoAcordo(String motivoAcordo);
	
	String get_rg();
	
	void set_rg(String _rg);

	Double getPercentualDesconto();
	
	void setPercentualDesconto(Double percentualDesconto);

	Double getValoraPagar();
	
	void setValoraPagar(Double valoraPagar);
	
	Integer getIsProtestado();

	void setIsProtestado(Integer isProtestado);

	Date getDataProtestado();

	void setDataProtestado(Date dataProtestado);
	
	/**
	 * Takes a Mailable and a content string and returns a String; since Java strings are
	 * immutable, callers must use the returned value, not the argument.
	 */
	public String processTagsReplacing(Mailable mailable, String conteudo);
	
	/**
	 * Declaring ArrayList rather than List fixes the concrete list type for every implementation.
	 */
	public ArrayList<TableEmailTag> tagsDisponiveis();
	
	Integer getNaoCompoeFaturamento();

	void setNaoCompoeFaturamento(Integer naoCompoeFaturamento);
	
}
