/*
 * Holds one row of a transaction search as a bean whose getters carry either @Field, naming a
 * column of tb_transacao, or @Lookup, naming a column or SQL expression from the tables joined in
 * the class's @QueryDefault. That query ties each transaction to its organization, its payer
 * profile and a subquery that groups items per transaction into an item count, a merged
 * description, a covenant total and the account plans. It also left-joins the responsible profile,
 * the contract, the payment plan, the non-cancelled active boleto and its receipt method, active
 * receipts with their account and type, and purchase installments. Two getters work out their
 * values from valor and the expected discount each time they are called. As a Mailable, the bean
 * names the payer as recipient and fills message template tags from a loaded instance passed to
 * processTagsReplacing, so the getters those tags read must already be populated.
 */
package financeiro.persistencia.tables.pesquisa;

import base.beansutils.FinanceiroUtil;
import base.mail.Mailable;
import base.util.TableEmailTag;
import base.util.validate.Validate;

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
 * Tabela usada para pesquisar as transacoes de forma rapida.
 * <br><br>
 * 
 * */

@Table(value = "tb_transacao", excludeFields = "")
@QueryDefault(
		alias = "t",
		from = " tb_org o, tb_perfil p, " +
				"(select " +
				"ti.id_transacao, " +
				"count(distinct ti.id_transacao_item) nr_itens, " +
				"convert( " +
				"concat( " +
				"if(t.motivo is null or trim(t.motivo) = '' or t.motivo = ti.descricao, '', concat(t.motivo, ' - ')), " +
				"group_concat(distinct ti.descricao)" +
				") using latin1) descricao, " +
				"round(sum(if(ti.id_convenio is not null, ti.valor, 0)),2) valor_convenios, " +
				"convert((group_concat(distinct concat(pc.descricao, ' (', pc.codigo, ')') separator ', ') ) using latin1) plano_conta " +
				"from " +
				"tb_plano_conta pc, " +
				"tb_transacao_item ti, " +
				"tb_transacao t " +
				"where " +
				"ti.id_transacao = t.id_transacao and " +
				"ti.id_plano_conta = pc.id_plano_conta " +
				"<WHERE_SUB_QUERY> " +
				"group by t.id_transacao) ti, " +
				"tb_transacao t " +
				" left join tb_perfil res " +
				"\t\t\t\ton (res.id_perfil = t.id_responsavel) " +
				" left join tb_contrato con " +
				"\t\t\ton (con.id_contrato = t.id_contrato) " +
				" left join tb_plano_pagamento pp " +
				"\t\ton (pp.id_plano_pagamento = con.id_plano_pagamento)" +
				" left join tb_boleto b  " + 
				"\t\t\t\ton (b.id_boleto = t.id_boleto_ativo and b.status <> 'CANCELADO' )"+
				" left join tb_metodo_recebimento mr "+
				"\ton (b.id_metodo_recebimento = mr.id_metodo_recebimento) "+
				"left join tb_transacao_recebimento tr "+
				"\ton tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' "+
				"left join tb_agencia_conta acr "+
				"\t\ton acr.id_agencia_conta = tr.id_agencia_conta "+
				"left join tb_tipo_recebimento tpr "+
				"\t\ton tpr.id_tipo_recebimento = tr.id_tipo_recebimento "+
				"left join tb_compra_parcela cop"+
				"\t\ton cop.id_transacao = t.id_transacao ",
		
		where = " o.id_org = t.id_org  " +
				"and p.id_perfil = t.id_pagador  " +
				"and t.id_transacao = ti.id_transacao")
public class PesquisaTransacao extends Base implements Mailable, IPesquisaTransacao
{
    /*
		* numero da transacao
		*/
    private Integer idTransacao;

    /* 
		* numero do perfil/pagador
		*/
    private Integer idPerfil;

    /* 
		* nome do perfil/pagador
		*/
    private String nome;

    /* 
		* numero do perfil responsavel
		*/
    private Integer idResponsavel;

    /* 
		* nome do perfil responsavel
		*/
    private String responsavel;

    /* 
		* CPF ou CNPJ do responsavel
		*/
    private String cpfCnpjResponsavel;

    /* 
		* CPF ou CNPJ do perfil/pagador de acordo com o tipo de pessoa (FISICA ou JURIDICA)
		*/
    private String cpfCnpj;

    /*
		* descricao sobre o motivo da transacao
		*/
    private String descricao;
    
    /*
     * numero do contrato
     */
    private Integer idContrato;

    /*
		* valor original da transacao
		*/
    private Double valorOriginal;

    /*
		* valor da transacao
		*/
    private Double valor;

    /* 
		* Valor pago, ou seja, o somatorio do campo valor_recebido da tabela tb_transacao_recebimento 
		*/
    private Double valorPago;

    /*
		* valor dos encargos convertidos para moeda
		*/
    private Double valorEncargos;

    /*
		* valor dos descontos convertidos para moeda
		*/
    private Double valorDescontos;

    /*
		* soma dos itens vinculados a convenios
		*/
    private Double valorConvenios;

    /*
		* valor do desconto previsto
		*/
    private Double valorDescontoPrevisto;

    // Kind and id of the record this transaction refers to, read straight from the tb_transacao
    // columns tipo_referencia and id_referencia; nothing in this class interprets them.
    private String tipoReferencia;

    private Integer idReferencia;
	
    /*
    *origem da transacao
    */
    private String origem;

    /*
    *motivo da transacao
    */
    private String motivo;

    /*
    *motivo do cancelamento da transacao
    */
    private String motivoCancelamento;

    /*
    *situacao da transacao
    */
    private String situacao;

    /*
    *status da transacao
    */
    private String status;

    /*
    *numero da parcela da transacao
    */
    private String numeroParcela;

    /*
    *numero da Nota Fiscal
    */
    private String notaFiscal;

    /*
    * data de vencimento da transacao
    */
    private Date dataVencimento;

    /*
    * data em que o titulo deve ser pago
    */
    private Date dataPrevisaoPagamento;

    /*
    * data do cancelamento da transacao   
    */
    private Date dataCancelamento;

    /*
    * data de emissao da transacao  
    */
    private Date dataEmissao;

    /*
    * data de competencia da transacao  
    */
    private Date dataCompetencia;

    /*
    * Data da Entrada da Nota Fiscal
    */
    private Date dataEntradaNF;

    /*
    * Se o registro eh relativo a uma cobranca assessoria 
    */
    private Integer isAssessoriaCobranca;

    /*
    * Se o registro eh relativo a uma cobranca scpcSerasa (protestados)
    */
    private Integer isProtestado;

    /*
    * Data de entrada do registro scpcSerasa (protestados)   
    */
    private Date dataProtestado;

    /*
    * Observacao referente a transacao
    */
    private String observacao;

    /*
    *descricao referente a operacao
    */
    private String operacao;

    /*
    *descricao do plano de contas abordados numa transacao
    */
    private String planoConta;
    /*
    *id do recebimento
    */
    private Integer idTransacaoRecebimento;
    
    /*
    *data do pagamento
    */
    private Timestamp dataPagamento;

    // Liquidation time of the active receipt, loaded from tr.data_liquidacao; it is null when the
    // transaction has no receipt with status ATIVO, because tr is a left join.
    private Timestamp dataLiquidacao;
    /*
    *descricao da agencia de pagamento
    */
    private String agenciaConta;

    /*
    *descricao do tipo de pagamento
    */
    private String tipoPagamento;

    /*
    *tipo da agencia conta
    */
    private String tipoAgenciaConta;
    
    /*
     *numero do boleto
     */
     private Integer idBoleto;
     
     // Receipt-method id of the active boleto, from b.id_metodo_recebimento; it is null when there
     // is no boleto or the boleto is CANCELADO, since the join condition excludes that status.
     private Integer idMetodoRecebimento;
     
     /*
      *numero do nossoNumero
      */
     private String nossoNumero;
     // Remittance file, remittance date, method name and e-mail sending date of the active boleto;
     // like the other b and mr lookups, they stay null when no non-cancelled boleto is joined.
     private String arquivoRemessa;
     private Date dataRemessa;
     private String metodoRecebimento;
     private Date dataEnvioEmail;
     
     // Number of distinct items of the transaction, counted in the grouped item subquery.
     private Integer nrItens;
     
     // Organization id from tb_transacao.id_org; organizacao holds the matching o.descricao
     // through the o.id_org = t.id_org condition.
     private Integer id_org;
     
     private String organizacao;
     
     /*
     * endereco de e-mail do perfil/pagador 
     */
     private String email;
    
     /*
     * Status de envio do e-mail do perfil/pagador
     */
     private String emailStatus;
     
     //celular do perfil/pagador
     private String celular;
     
     //telefone do perfil/pagador
     private String fone;
     
     /**
      * Projetos agrupados em uma transacao
      */
     private String projetos;
     
     // Flag from the column is_scpc_serasa, kept apart from isProtestado, which maps
     // is_protestado.
     private Integer isSCPCSerasa;
     
     // Description and id of the payment plan, reached through the contract (t to con to pp); they
     // are null when the transaction has no contract or the contract has no plan.
     private String _planoPagamento;
     
     private Integer _idPlanoPagamento;
     
     private String _nomeEmpCob;
    
     // Purchase and purchase-installment ids from tb_compra_parcela rows whose id_transacao is
     // this transaction; they are null when no installment is linked.
     private Integer idCompra;
     
     private Integer idCompraParcela;
     
     /**
      * Dados extras para pegar os dados do perfil
      */
     private String _sexo;
     private String _tipoPessoa;
     private String _login;
 	 private String _senha;
 	 private Date _dataNascimento;
     
 	 private Double percentualDesconto; 
 	 private Double valoraPagar;
 	 
 	 private String motivoAcordo;
 	 
 	 // The lookup spreads a correlated subquery across columnAlias and column, so the select reads
 	 // the motivo of the financial agreement whose id is t.id_acordo_financeiro; the value is null
 	 // when the transaction has no agreement.
 	 @Override
 	 @Lookup(columnAlias = "(SELECT taf", column = "motivo \tFROM \t\ttb_acordo_financeiro taf  WHERE \t\ttaf.id_acordo_financeiro = t.id_acordo_financeiro)", alias = "motivoAcordo")
 	 public String getMotivoAcordo()
 	 {
		 return motivoAcordo;
	 }

	 @Override
	 public void setMotivoAcordo(String motivoAcordo)
	 {
		 this.motivoAcordo = motivoAcordo;
	 }

	 // RG of the payer profile, read from p.rg and used for the <RG> message tag.
	 private String _rg;

 	 @Override
 	 @Lookup(columnAlias = "p", column = "rg", alias = "_rg")
 	 public String get_rg()
 	 {
		 return _rg;
	 }

	 @Override
	 public void set_rg(String _rg)
	 {
		 this._rg = _rg;
	 }

	 @Override
	 @Lookup(columnAlias = "p", column = "tipo_pessoa", alias = "_tipoPessoa")
	 public String get_tipoPessoa()
	 {
		 return _tipoPessoa;
	 }

	 @Override
	 public void set_tipoPessoa(String _tipoPessoa)
	 {
		 this._tipoPessoa = _tipoPessoa;
	 }

	@Override
	@Lookup(columnAlias = "p", column = "login", alias = "_login")
	public String get_login()
	{
		return _login;
	}

	@Override
	public void set_login(String _login)
	{
		this._login = _login;
	}

	@Override
	@Lookup(columnAlias = "p", column = "senha", alias = "_senha")
	public String get_senha()
	{
		return _senha;
	}

	@Override
	public void set_senha(String _senha)
	{
		this._senha = _senha;
	}

	@Override
	@Lookup(columnAlias = "p", column = "data_nascimento", alias = "_dataNascimento")
	public Date get_dataNascimento()
	{
		return _dataNascimento;
	}

	@Override
	public void set_dataNascimento(Date _dataNascimento)
	{
		this._dataNascimento = _dataNascimento;
	}
	
	@Override
	@Lookup(columnAlias = "p", column = "sexo", alias = "_sexo")
	public String get_sexo()
	{
		return _sexo;
	}

	@Override
	public void set_sexo(String _sexo)
	{
		this._sexo = _sexo;
	}

	// Mailable recipient data comes from the payer profile p (its e-mail, id and name), so
	// messages go to the payer rather than to the responsible profile.
	@Override
	public String getEmailDestinatario()
	{
		return getEmail();
	}

	@Override
	public Integer getEmailIdPerfil()
	{
		return getIdPerfil();
	}

	@Override
	public String getEmailNomeDestinatario()
	{
		return getNome();
	}
	
	// Primary key column of tb_transacao; the item subquery, the receipt join and the
	// purchase-installment join all match on it.
	@Override
	@Field("id_transacao")
	public Integer getIdTransacao()
	{
		return idTransacao;
	}

	@Override
	public void setIdTransacao(Integer idTransacao)
	{
		this.idTransacao = idTransacao;
	}

	// p is joined through p.id_perfil = t.id_pagador, so this id and every other p lookup describe
	// the payer.
	@Override
	@Lookup(columnAlias = "p", column = "id_perfil", alias = "idPerfil")
	public Integer getIdPerfil()
	{
		return idPerfil;
	}

	@Override
	public void setIdPerfil(Integer idPerfil)
	{
		this.idPerfil = idPerfil;
	}

	@Override
	@Lookup(columnAlias = "p", column = "nome", alias = "nome")
	public String getNome()
	{
		return nome;
	}

	//A expressao do IF fica dividida entre columnAlias e column, nessa ordem
	@Override
	@Lookup(columnAlias = "IF(p", column = "tipo_pessoa = 'JURIDICA', mask_cnpj(p.cnpj), mask_cpf(p.cpf))", alias = "cpfCnpj")
	public String getCpfCnpj()
	{
		// For JURIDICA payers this yields mask_cnpj(p.cnpj); any other tipo_pessoa, including
		// null, falls to the else branch and yields mask_cpf(p.cpf).
		return cpfCnpj;
	}

	@Override
	public void setCpfCnpj(String cpfCnpj)
	{
		this.cpfCnpj = cpfCnpj;
	}

	@Override
	public void setNome(String nome)
	{
		this.nome = nome;
	}

	// Comes from the grouped item subquery. The transaction motivo plus ' - ' is put in front of
	// the distinct item descriptions joined with commas, unless motivo is null, blank or equal to
	// the item description. For example, motivo Mensalidade with items Aula and Material gives
	// Mensalidade - Aula,Material, while a single item Aula with motivo Aula gives just Aula. The
	// <WHERE_SUB_QUERY> token sits in that subquery's where clause, so any text put in its place
	// filters items before they are grouped.
	@Override
	@Lookup(columnAlias = "ti", column = "descricao", alias = "descricao")
	public String getDescricao()
	{
		return descricao;
	}

	@Override
	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}
	
	@Override
	@Field("valor_original")
	public Double getValorOriginal()
	{
		return valorOriginal;
	}

	@Override
	public void setValorOriginal(Double valorOriginal)
	{
		this.valorOriginal = valorOriginal;
	}

	// valor, not valorOriginal, is the base that getPercentualDesconto and getValoraPagar compute
	// from.
	@Override
	@Field("valor")
	public Double getValor()
	{
		return valor;
	}

	@Override
	public void setValor(Double valor)
	{
		this.valor = valor;
	}
	
	// The annotation pieces join into round(sum(tr.valor_recebido),2). tr only holds receipts with
	// status ATIVO, so cancelled receipts are not summed, and a transaction with no active receipt
	// gets null rather than 0.
	@Override
	@Lookup(columnAlias = "round(sum(tr", column = "valor_recebido),2)", alias = "valorPago")
	public Double getValorPago()
	{
		return valorPago;
	}

	@Override
	public void setValorPago(Double valorPago)
	{
		this.valorPago = valorPago;
	}

	// Same pattern as valorPago: a rounded sum of valor_encargos over active receipts only, null
	// when there are none.
	@Override
	@Lookup(columnAlias = "round(sum(tr", column = "valor_encargos),2)", alias = "valorEncargos")
	public Double getValorEncargos()
	{
		return valorEncargos;
	}

	@Override
	public void setValorEncargos(Double valorEncargos)
	{
		this.valorEncargos = valorEncargos;
	}

	// Rounded sum of valor_descontos over active receipts; this is the discount actually applied
	// on receipt, separate from valorDescontoPrevisto.
	@Override
	@Lookup(columnAlias = "round(sum(tr", column = "valor_descontos),2)", alias = "valorDescontos")
	public Double getValorDescontos()
	{
		return valorDescontos;
	}

	@Override
	public void setValorDescontos(Double valorDescontos)
	{
		this.valorDescontos = valorDescontos;
	}

	// Sum of the item values that carry a covenant id, rounded to 2 places in the subquery; it is
	// 0 rather than null when no item has a covenant, because the if yields 0 for those items.
	@Override
	@Lookup(columnAlias = "ti", column = "valor_convenios", alias = "valorConvenios")
	public Double getValorConvenios()
	{
		return valorConvenios;
	}

	@Override
	public void setValorConvenios(Double valorConvenios)
	{
		this.valorConvenios = valorConvenios;
	}

	@Override
	@Field
	public String getOrigem()
	{
		return origem;
	}

	@Override
	public void setOrigem(String origem)
	{
		this.origem = origem;
	}

	@Override
	@Field
	public String getMotivo()
	{
		return motivo;
	}

	@Override
	public void setMotivo(String motivo)
	{
		this.motivo = motivo;
	}

	@Override
	@Field
	public String getSituacao()
	{
		return situacao;
	}

	@Override
	public void setSituacao(String situacao)
	{
		this.situacao = situacao;
	}

	@Override
	@Field
	public String getStatus()
	{
		return status;
	}

	@Override
	public void setStatus(String status)
	{
		this.status = status;
	}

	@Override
	@Field("numero_parcela")
	public String getNumeroParcela()
	{
		return numeroParcela;
	}

	@Override
	public void setNumeroParcela(String numeroParcela)
	{
		this.numeroParcela = numeroParcela;
	}

	@Override
	@Field("data_vencimento")
	public Date getDataVencimento()
	{
		return dataVencimento;
	}

	@Override
	public void setDataVencimento(Date dataVencimento)
	{
		this.dataVencimento = dataVencimento;
	}

	@Override
	@Field("data_previsao_pagamento")
	public Date getDataPrevisaoPagamento()
	{
		return dataPrevisaoPagamento;
	}

	@Override
	public void setDataPrevisaoPagamento(Date dataPrevisaoPagamento)
	{
		this.dataPrevisaoPagamento = dataPrevisaoPagamento;
	}

	@Override
	@Field("data_cancelamento")
	public Date getDataCancelamento()
	{
		return dataCancelamento;
	}

	@Override
	public void setDataCancelamento(Date dataCancelamento)
	{
		this.dataCancelamento = dataCancelamento;
	}

	@Override
	@Field("data_emissao")
	public Date getDataEmissao()
	{
		return dataEmissao;
	}

	@Override
	public void setDataEmissao(Date dataEmissao)
	{
		this.dataEmissao = dataEmissao;
	}
	
	@Override
	@Field("data_competencia")
	public Date getDataCompetencia()
	{
		return dataCompetencia;
	}

	@Override
	public void setDataCompetencia(Date dataCompetencia)
	{
		this.dataCompetencia = dataCompetencia;
	}

	@Override
	@Field("data_entrada_nf")
	public Date getdataEntradaNF()
	{
		return dataEntradaNF;
	}

	@Override
	public void setdataEntradaNF(Date dataEntradaNF)
	{
		this.dataEntradaNF = dataEntradaNF;
	}

	@Override
	@Field("observacao")
	public String getObservacao()
	{
		return observacao;
	}

	@Override
	public void setObservacao(String observacao)
	{
		this.observacao = observacao;
	}

	@Override
	@Field
	public String getOperacao()
	{
		return operacao;
	}

	@Override
	public void setOperacao(String operacao)
	{
		this.operacao = operacao;
	}
	
	// Id of the receipt with status ATIVO for this transaction; it is null when there is none.
	@Override
	@Lookup(columnAlias = "tr", column = "id_transacao_recebimento", alias = "idTransacaoRecebimento")
	public Integer getIdTransacaoRecebimento()
	{
		return idTransacaoRecebimento;
	}

	@Override
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento)
	{
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}

	// Receipt date tr.data_recebimento, exposed under the name dataPagamento.
	@Override
	@Lookup(columnAlias = "tr", column = "data_recebimento", alias = "dataPagamento")
	public Timestamp getDataPagamento()
	{
		return dataPagamento;
	}

	@Override
	public void setDataPagamento(Timestamp dataPagamento)
	{
		this.dataPagamento = dataPagamento;
	}

	@Override
	@Lookup(columnAlias = "tr", column = "data_liquidacao", alias = "dataLiquidacao")
	public Timestamp getDataLiquidacao()
	{
		return dataLiquidacao;
	}

	@Override
	public void setDataLiquidacao(Timestamp dataLiquidacao)
	{
		this.dataLiquidacao = dataLiquidacao;
	}

	// Name and type of the account that took the active receipt, reached through
	// tr.id_agencia_conta; they are null when there is no active receipt.
	@Override
	@Lookup(columnAlias = "acr", column = "nome", alias = "agenciaConta")
	public String getAgenciaConta()
	{
		return agenciaConta;
	}

	@Override
	public void setAgenciaConta(String agenciaConta)
	{
		this.agenciaConta = agenciaConta;
	}

	@Override
	@Lookup(columnAlias = "acr", column = "tipo_conta", alias = "tipoAgenciaConta")
	public String getTipoAgenciaConta()
	{
		return tipoAgenciaConta;
	}

	@Override
	public void setTipoAgenciaConta(String tipoAgenciaConta)
	{
		this.tipoAgenciaConta = tipoAgenciaConta;
	}

	// The pieces join into group_concat(distinct tpr.descricao), so several receipt types come
	// back as one comma-separated string, for example Cartao,Dinheiro.
	@Override
	@Lookup(columnAlias = "group_concat(distinct tpr", column = "descricao)", alias = "tipoPagamento")
	public String getTipoPagamento()
	{
		return tipoPagamento;
	}

	@Override
	public void setTipoPagamento(String tipoPagamento)
	{
		this.tipoPagamento = tipoPagamento;
	}
	
	// The boleto is joined through t.id_boleto_ativo and only when its status is not CANCELADO, so
	// a cancelled active boleto leaves this field and the other b and mr fields null.
	@Override
	@Lookup(columnAlias = "b", column = "id_boleto", alias = "idBoleto")
	public Integer getIdBoleto()
	{
	    return idBoleto;
	}
	@Override
	public void setIdBoleto(Integer idBoleto)
	{
	    this.idBoleto = idBoleto;
	}

	@Override
	@Lookup(columnAlias = "b", column = "nosso_numero", alias = "nossoNumero")
	public String getNossoNumero()
	{
	    return nossoNumero;
	}

	@Override
	public void setNossoNumero(String nossoNumero)
	{
	    this.nossoNumero = nossoNumero;
	}

	@Override
	@Lookup(columnAlias = "b", column = "arquivo_remessa", alias = "arquivoRemessa")
	public String getArquivoRemessa()
	{
	    return arquivoRemessa;
	}
	
	@Override
	public void setArquivoRemessa(String arquivoRemessa)
	{
	    this.arquivoRemessa = arquivoRemessa;
	}

	@Override
	@Lookup(columnAlias = "b", column = "data_remessa", alias = "dataRemessa")
	public Date getDataRemessa()
	{
	    return dataRemessa;
	}

	@Override
	public void setDataRemessa(Date dataRemessa)
	{
	    this.dataRemessa = dataRemessa;
	}
	@Override
	@Lookup(columnAlias = "mr", column = "nome", alias = "metodoRecebimento")
	public String getMetodoRecebimento()
	{
	    return metodoRecebimento;
	}
	@Override
	public void setMetodoRecebimento(String metodoRecebimento)
	{
	    this.metodoRecebimento = metodoRecebimento;
	}

	@Override
	@Lookup(columnAlias = "b", column = "data_envio_email", alias = "dataEnvioEmail")
	public Date getDataEnvioEmail()
	{
	    return dataEnvioEmail;
	}
	@Override
	public void setDataEnvioEmail(Date dataEnvioEmail)
	{
	    this.dataEnvioEmail = dataEnvioEmail;
	}
	
	@Override
	@Field("id_org")
	public Integer getId_org()
	{
		return id_org;
	}

	@Override
	public void setId_org(Integer id_org)
	{
		this.id_org = id_org;
	}

	@Override
	@Lookup(columnAlias = "o", column = "descricao", alias = "organizacao")
	public String getOrganizacao()
	{
		return organizacao;
	}

	@Override
	public void setOrganizacao(String organizacao)
	{
		this.organizacao = organizacao;
	}

	// Distinct account plans of the items, each shown as descricao (codigo) and separated by a
	// comma and a space, for example Mensalidades (3.1), Taxas (3.2).
	@Override
	@Lookup(columnAlias = "ti", column = "plano_conta", alias = "planoConta")
	public String getPlanoConta()
	{
		return planoConta;
	}

	@Override
	public void setPlanoConta(String planoConta)
	{
		this.planoConta = planoConta;
	}

	@Override
	@Lookup(columnAlias = "ti", column = "nr_itens", alias = "nrItens")
	public Integer getNrItens()
	{
		return nrItens;
	}

	@Override
	public void setNrItens(Integer nrItens)
	{
		this.nrItens = nrItens;
	}

	@Override
	@Field("is_assessoria_cobranca")
	public Integer getIsAssessoriaCobranca()
	{
		return isAssessoriaCobranca;
	}

	@Override
	public void setIsAssessoriaCobranca(Integer isAssessoriaCobranca)
	{
		this.isAssessoriaCobranca = isAssessoriaCobranca;
	}
	
	@Override
	@Field("nota_fiscal")
	public String getNotaFiscal()
	{
		return notaFiscal;
	}

	@Override
	public void setNotaFiscal(String notaFiscal)
	{
		this.notaFiscal = notaFiscal;
	}
	
	@Override
	@Field("motivo_cancelamento")
	public String getMotivoCancelamento()
	{
		return motivoCancelamento;
	}

	@Override
	public void setMotivoCancelamento(String motivoCancelamento)
	{
		this.motivoCancelamento = motivoCancelamento;
	}

	@Override
	@Lookup(columnAlias = "p", column = "email", alias = "email")
	public String getEmail()
	{
		return email;
	}

	@Override
	public void setEmail(String email)
	{
		this.email = email;
	}

	@Override
	@Lookup(columnAlias = "p", column = "email_status", alias="emailStatus")
	public String getEmailStatus()
	{
		return emailStatus;
	}

	@Override
	public void setEmailStatus(String emailStatus)
	{ 
		this.emailStatus = emailStatus;
	}

	// Correlated subquery over the transaction's items: the distinct non-null project ids are
	// joined with a comma and a space and cast to text, for example 4, 9. The value is null when
	// no item has a project.
	@Override
	@Lookup(columnAlias = "(select cast(group_concat(distinct ti2", column = "id_projeto separator ', ') as char)" +
						  " from tb_transacao_item ti2" +
						  " where ti2.id_transacao = t.id_transacao and ti2.id_projeto is not null)", alias = "projetos")
	public String getProjetos() 
	{
		return projetos;
	}
	
	@Override
	public void setProjetos(String projetos) 
	{
		this.projetos = projetos;
	}
	
	@Override
	@Lookup(columnAlias = "b", column = "id_metodo_recebimento" , alias = "idMetodoRecebimento")
	public Integer getIdMetodoRecebimento()
	{
		return idMetodoRecebimento;
	}

	@Override
	public void setIdMetodoRecebimento(Integer idMetodoRecebimento)
	{
		this.idMetodoRecebimento = idMetodoRecebimento;
	}
	
	// res is left-joined on t.id_responsavel, so this name, its id and its document are null when
	// the transaction has no responsible profile.
	@Override
	@Lookup(columnAlias = "res", column = "nome", alias = "responsavel")
	public String getResponsavel()
	{
		return responsavel;
	}

	@Override
	public void setResponsavel(String responsavel)
	{
		this.responsavel = responsavel;
	}

	@Override
	@Lookup(columnAlias = "res", column = "id_perfil", alias = "idResponsavel")
	public Integer getIdResponsavel()
	{
		return idResponsavel;
	}

	@Override
	public void setIdResponsavel(Integer idResponsavel)
	{
		this.idResponsavel = idResponsavel;
	}

	@Override
	@Lookup(columnAlias = "p", column = "celular", alias="celular")
	public String getCelular()
	{
		return celular;
	}

	@Override
	public void setCelular(String celular)
	{
		this.celular = celular;
	}

	@Override
	@Lookup(columnAlias = "p", column = "fone", alias="fone")
	public String getFone()
	{
		return fone;
	}

	@Override
	public void setFone(String fone)
	{ 
		this.fone = fone;
	}
	
	@Override
	@Field("tipo_referencia")
	public String getTipoReferencia()
	{
		return tipoReferencia;
	}

	@Override
	public void setTipoReferencia(String tipoReferencia)
	{
		this.tipoReferencia = tipoReferencia;
	}

	@Override
	@Field("id_referencia")
	public Integer getIdReferencia()
	{
		return idReferencia;
	}

	@Override
	public void setIdReferencia(Integer idReferencia)
	{
		this.idReferencia = idReferencia;
	}
	
	// Same IF rule as cpfCnpj, applied to the responsible profile res: a JURIDICA profile gets a
	// masked CNPJ, any other type a masked CPF.
	@Override
	@Lookup(columnAlias = "IF(res", column = "tipo_pessoa = 'JURIDICA', mask_cnpj(res.cnpj), mask_cpf(res.cpf))", alias = "cpfCnpjResponsavel")
	public String getCpfCnpjResponsavel()
	{
		return cpfCnpjResponsavel;
	}

	@Override
	public void setCpfCnpjResponsavel(String cpfCnpjResponsavel)
	{
		this.cpfCnpjResponsavel = cpfCnpjResponsavel;
	}
	
	@Override
	@Lookup(columnAlias = "pp", column = "descricao", alias = "_planoPagamento")
	public String get_planoPagamento()
	{
		return _planoPagamento;
	}

	@Override
	public void set_planoPagamento(String _planoPagamento)
	{
		this._planoPagamento = _planoPagamento;
	}
	
	@Override
	@Lookup(columnAlias = "pp", column = "id_plano_pagamento", alias = "_idPlanoPagamento")
	public Integer get_idPlanoPagamento()
	{
		return _idPlanoPagamento;
	}
	
	@Override
	public void set_idPlanoPagamento(Integer _idPlanoPagamento)
	{
		this._idPlanoPagamento = _idPlanoPagamento;
	}
	
	@Override
	@Field("is_scpc_serasa")
	public Integer getIsSCPCSerasa()
	{
		return isSCPCSerasa;
	}

	@Override
	public void setIsSCPCSerasa(Integer isSCPCSerasa)
	{
		this.isSCPCSerasa = isSCPCSerasa;
	}

	@Override
	@Field("id_contrato")
	public Integer getIdContrato()
	{
		return idContrato;
	}

	@Override
	public void setIdContrato(Integer idContrato){
		this.idContrato = idContrato;
	}

    // Sum of all tb_transacao_desconto values of the transaction. Because a sum over no rows is
    // null, coalesce turns it into 0 for a transaction without discounts, and both derived getters
    // below then see 0.
    @Override
    @Lookup(columnAlias = "", column="coalesce(" +
            "\t(select " +
            "\t\tsum(td2.valor) " +
            " from " +
            "\t\ttb_transacao_desconto td2 " +
            "\twhere " +
            "\t\ttd2.id_transacao = t.id_transacao " +
            " order by " +
            "\t\ttd2.valor desc " +
            " limit 1), 0)"  , alias ="valorDescontoPrevisto")
	public Double getValorDescontoPrevisto()
	{
		return valorDescontoPrevisto;
	}

	@Override
	public void setValorDescontoPrevisto(Double valorDescontoPrevisto)
	{
		this.valorDescontoPrevisto = valorDescontoPrevisto;
	}
	
	/**
	 * Pegar o id_compra
	 * */
	@Override
	@Lookup(columnAlias = "cop", column="id_compra", alias ="idCompra")
	public Integer getIdCompra()
	{
		return idCompra;
	}

	@Override
	public void setIdCompra(Integer idCompra)
	{
		this.idCompra = idCompra;
	}
	
	@Override
	@Lookup(columnAlias = "cop", column="id_compra_parcela", alias ="idCompraParcela")
	public Integer getIdCompraParcela()
	{
		return idCompraParcela;
	}

	@Override
	public void setIdCompraParcela(Integer idCompraParcela)
	{
		this.idCompraParcela = idCompraParcela;
	}
	
	// Worked out on each call as valorDescontoPrevisto divided by valor, then multiplied by 100;
	// for example, a discount of 15 on valor 300 gives 0.05 and so 5.0. The 4 passed to
	// FinanceiroUtil.divide applies to the ratio before the multiplication.
	@Override
	public Double getPercentualDesconto()
    {
    	return FinanceiroUtil.divide(getValorDescontoPrevisto(), getValor(), 4) * 100D;
    }
	
	@Override
	public void setPercentualDesconto(Double percentualDesconto)
	{
		this.percentualDesconto = percentualDesconto;
	}
	
	// Worked out on each call as valor minus valorDescontoPrevisto through FinanceiroUtil.subtrai
	// with 2; for example, 300 minus 15 gives 285.
	@Override
	public Double getValoraPagar()
    {
    	return FinanceiroUtil.subtrai(getValor(), getValorDescontoPrevisto(), 2);
    }
	
	@Override
	public void setValoraPagar(Double valoraPagar)
	{
		this.valoraPagar = valoraPagar;
	}
	
    /**
	 * 	Se o registro eh relativo a uma cobranca scpcSerasa (protestados) 
	 * @return the isProtestado
	 */
	@Override
	@Field("is_protestado")
	public Integer getIsProtestado()
	{
		return isProtestado;
	}
	/**
	 *  Se o registro eh relativo a uma cobranca scpcSerasa (protestados)
	 * @param isProtestado the isProtestado to set
	 */
	@Override
	public void setIsProtestado(Integer isProtestado)
	{
		this.isProtestado = isProtestado;
	}
	/**
	 * 	Data de entrada do registro scpcSerasa (protestados)
	 * @return the dataProtestado
	 */
	@Override
	@Field("data_protestado")
	public Date getDataProtestado()
	{
		return dataProtestado;
	}
	/**
	 *  Data de entrada do registro scpcSerasa (protestados)
	 * @param dataProtestado the dataProtestado to set
	 */
	@Override
	public void setDataProtestado(Date dataProtestado)
	{
		this.dataProtestado = dataProtestado;
	}
	
	// replaceAll reads $ and backslash in a replacement as group references and escapes, so values
	// are quoted to be inserted literally; for example, R$ 10 would otherwise be read as a group
	// reference. A null value becomes an empty string, so a missing field blanks its tag.
	private static String valorTag(String valor)
	{
		return valor == null ? "" : Matcher.quoteReplacement(valor);
	}
	
	// Returns the message unchanged when object is null or Validate.isNullOrEmpty holds for the
	// message. Otherwise object must be a PesquisaTransacao, since it is cast, and each tag below
	// is replaced at every occurrence, in order.
	@Override
	public String processTagsReplacing(Mailable object, String mensagem)
	{
		if(object == null || Validate.isNullOrEmpty(mensagem))
			return mensagem;
		
		PesquisaTransacao transacao = (PesquisaTransacao) object;
		
		// NOMEDAPESSOA is a bare word, not in angle brackets, and gets the payer name wrapped in
		// strong tags for HTML messages; a null name becomes the text null inside the tags,
		// because the concatenation happens before valorTag.
		mensagem = mensagem.replaceAll("NOMEDAPESSOA", valorTag("<strong>" + transacao.getNome() + "</strong>"));
		
		mensagem = mensagem.replaceAll("<TIPO_PESSOA>", valorTag(transacao.get_tipoPessoa()));
		// The order of <NOME> and <NOME_IMPRESSAO> does not matter, because the pattern <NOME>
		// needs the closing bracket right after NOME; both tags get the same name.
		mensagem = mensagem.replaceAll("<NOME>", valorTag(transacao.getNome()));
		mensagem = mensagem.replaceAll("<NOME_IMPRESSAO>", valorTag(transacao.getNome()));
		mensagem = mensagem.replaceAll("<RG>", valorTag(transacao.get_rg()));
		// idPerfil must be non-null here, since it goes through toString directly rather than
		// through valorTag.
		mensagem = mensagem.replaceAll("<CODIGO_PERFIL>", transacao.getIdPerfil().toString());
		// CPF is filled only for FISICA and CNPJ only for JURIDICA, each with the masked cpfCnpj
		// value, and the other tag is emptied; for example, a JURIDICA payer has <CPF> removed.
		mensagem = mensagem.replaceAll("<CPF>", "FISICA".equals(transacao.get_tipoPessoa()) ? transacao.getCpfCnpj() : "");
		mensagem = mensagem.replaceAll("<CNPJ>", "JURIDICA".equals(transacao.get_tipoPessoa()) ? transacao.getCpfCnpj() : "");
		
		mensagem = mensagem.replaceAll("<SEXO>", valorTag(transacao.get_sexo()));
		// Word endings from sexo: null or empty gives an empty string for both tags; MASCULINO
		// gives o for <GENERO> and nothing for <GENERO2>; any other value gives a for both.
		mensagem = mensagem.replaceAll("<GENERO>", Validate.isNullOrEmpty(transacao.get_sexo()) ? "" : !"MASCULINO".equals(transacao.get_sexo()) &&  transacao.get_sexo() != null ? "a" : "o");
		mensagem = mensagem.replaceAll("<GENERO2>", Validate.isNullOrEmpty(transacao.get_sexo()) ? "" :!"MASCULINO".equals(transacao.get_sexo()) &&  transacao.get_sexo() != null ? "a" : "");
		mensagem = mensagem.replaceAll("<LOGIN>", valorTag(transacao.get_login()));
		mensagem = mensagem.replaceAll("<SENHA>", valorTag(transacao.get_senha()));
		mensagem = mensagem.replaceAll("<EMAIL>", valorTag(transacao.getEmail()));
		mensagem = mensagem.replaceAll("<TELEFONE>", valorTag(transacao.getFone()));
		mensagem = mensagem.replaceAll("<CELULAR>", valorTag(transacao.getCelular()));
		
		// Without a birth date, the tag is left as it stands in the text rather than blanked.
		if(transacao.get_dataNascimento() != null)
			mensagem = mensagem.replaceAll("<DATA_NASCIMENTO>", DateUtil.getDataDDMMYYYY(transacao.get_dataNascimento()));
		
		// The due date is written as dd/mm/yyyy, matching the description this tag gets in
		// tagsDisponiveis.
		mensagem = mensagem.replaceAll("<TRANSACAO_DATA_VENCIMENTO>", DateUtil.getDataDDMMYYYY(transacao.getDataVencimento()));
		mensagem = mensagem.replaceAll("<TRANSACAO_SITUACAO>", valorTag(transacao.getSituacao()));
		mensagem = mensagem.replaceAll("<TRANSACAO_BOLETO_NOSSO_NUMERO>", valorTag(transacao.getNossoNumero()));
		
		// As with the birth date, the responsible-name tag stays in the text when there is no
		// responsible name.
		if(!Validate.isNullOrEmpty(transacao.getResponsavel()))
		{
			mensagem = mensagem.replaceAll("<TRANSACAO_RESPONSAVEL_NOME>", valorTag(transacao.getResponsavel()));
		}
		
		return mensagem;
	}
	
	// Starts from a new list holding the core person tags and adds the four transaction tags that
	// processTagsReplacing fills, so callers can change the returned list without touching the
	// core set.
	@Override
	public ArrayList<TableEmailTag> tagsDisponiveis()
	{
		ArrayList<TableEmailTag> tags = new ArrayList<TableEmailTag>(getCoreTagsPessoaFisica());
		
		tags.add(new TableEmailTag("<TRANSACAO_DATA_VENCIMENTO>", "Retorna a data de vencimento da transação no formato dd/mm/yyyy."));
		tags.add(new TableEmailTag("<TRANSACAO_SITUACAO>", "Retorna a situação da transação."));
		tags.add(new TableEmailTag("<TRANSACAO_BOLETO_NOSSO_NUMERO>", "Retorna o nosso número do boleto (caso houver)"));
		tags.add(new TableEmailTag("<TRANSACAO_RESPONSAVEL_NOME>", "Retorna o nome do responsável."));
		
		return tags;
	}
	

	/**
	 * Indica se a transação não compõe faturamento <br>
	 * Valores aceitos: <br>
	 * 1 - Sim. <br>
	 * 0 - Não.
	 */
	@Override
	@Field("nao_compoe_faturamento")
	public Integer getNaoCompoeFaturamento()
	{
		return naoCompoeFaturamento;
	}
	
	@Override
	public void setNaoCompoeFaturamento(Integer naoCompoeFaturamento)
	{
		this.naoCompoeFaturamento = naoCompoeFaturamento;
	}

	private Integer naoCompoeFaturamento;
}
