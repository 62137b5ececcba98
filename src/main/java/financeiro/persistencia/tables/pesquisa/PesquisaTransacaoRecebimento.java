/*
 * Maps one row of a receipt search onto a bean. The @QueryDefault annotation gives the FROM and
 * WHERE text, which joins the receipt table with its transaction, receipt type, bank account,
 * receiving user, payer profile and organization. Each annotated getter names either a column of
 * tb_transacao_recebimento (@Field) or a column read from one of the joined aliases (@Lookup).
 * Every setter stores into the same field its getter returns. The overriding accessors read and
 * write only the fields declared in this class.
 */
package financeiro.persistencia.tables.pesquisa;

import financeiro.persistencia.tables.TransacaoRecebimento;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * The inner joins to t, tp, ac, u and pf carry no ON clause; their conditions are in the where
 * text instead. A receipt row therefore appears only when its transaction, receipt type, account,
 * receiving user and payer profile all exist, and when the transaction's organization exists in
 * tb_org. The left joins keep the row when there is no responsible profile, cancelling user or
 * cheque; those aliases then yield nulls.
 */
@QueryDefault(
	alias="tr" , 
	from=
		"tb_transacao_recebimento tr " +
		" inner join tb_transacao t " +
		" inner join tb_tipo_recebimento tp " +
		" inner join tb_agencia_conta ac " + 
		" inner join tb_usuario u " +
		" inner join tb_perfil pf " + 
		" inner join tb_org o " +
		"\t\t\t\ton o.id_org = t.id_org " +
		" left join tb_perfil res on res.id_perfil = t.id_responsavel " +
		" left join tb_usuario uc on (uc.id_usuario = tr.id_usuario_cancelamento) " +
		" left join tb_cheque ch on (tr.id_cheque = ch.id_cheque) " ,
	where=
		" tr.id_tipo_recebimento = tp.id_tipo_recebimento " +
		" and t.id_transacao = tr.id_transacao " +
		" and ac.id_agencia_conta = tr.id_agencia_conta " +
		" and u.id_usuario = tr.id_usuario_recebimento " + 
		" and t.id_pagador = pf.id_perfil "
)
@Table("tb_transacao_recebimento")
public class PesquisaTransacaoRecebimento extends TransacaoRecebimento {
	private static final long serialVersionUID = 735201530917373680L;
	private Integer idTransacaoRecebimento;
	private Integer idTransacao;
	private Integer idTipoRecebimento;
	private Integer idAgenciaConta;
	private Integer idCheque;
	private Integer idUsuarioRecebimento;
	private Integer idBoletoRecebimento;
	private Integer idRecebimentoCartao;
	private Timestamp dataRecebimento;
	private Timestamp dataDeposito;
	private Timestamp dataLiquidacao;
	private Double valorRecebido;
	private Double valorDescontos;
	private Double valorEncargos;
	/**
	 * Public static String constants. Being static, they belong to the class rather than to any
	 * row read by the query.
	 */
	public static String ABATER = "ABATER";
	public static String CREDITAR = "CREDITAR";
	public static String RECEBER_COMO_ENCARGOS = "RECEBER_COMO_ENCARGOS";
	private String observacao;
	private Double valorDescontoManual;
	private String status;
	private Integer idUsuarioCancelamento;
	private Timestamp dataCancelamento;
	
	private String _usuarioCancelamento;

	
	private String _tipoRecebimento;
	private String _conta;
	private String _numeroConta;
	private String _dvConta;
	private String _usuarioRecebimento;
	private Integer _idPerfil;
	private String _perfil;
	
	/**
	 * Holds the id_org column that getId_org maps. This is separate from the o alias, which the
	 * query joins through t.id_org.
	 */
	private Integer id_org;
	private String motivo;
	
	@Override
	@Field(value="id_transacao_recebimento", isPrimaryKey=true)
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	
	@Override
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	
	@Override
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	
	@Override
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Override
	@Field("data_recebimento")
	public Timestamp getDataRecebimento() {
		return dataRecebimento;
	}
	
	@Override
	public void setDataRecebimento(Timestamp dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}
	
	@Override
	@Field("valor_recebido")
	public Double getValorRecebido() {
		return valorRecebido;
	}
	
	@Override
	public void setValorRecebido(Double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}
	
	@Override
	@Field("valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}
	
	@Override
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
	
	@Override
	@Field("valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}
	
	@Override
	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}
	
	@Override
	public void setDataDeposito(Timestamp dataDeposito) {
		this.dataDeposito = dataDeposito;
	}
	
	@Override
	@Field("data_deposito")
	public Timestamp getDataDeposito() {
		return dataDeposito;
	}
	
	@Override
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
	@Override
	@Field("observacao")
	public String getObservacao() {
		return observacao;
	}
	
	@Override
	public Double getValorDescontoManual() {
		return valorDescontoManual;
	}

	@Override
	public void setValorDescontoManual(Double valorDescontoManual) {
		this.valorDescontoManual = valorDescontoManual;
	}
	
	@Override
	@Field("id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}
	
	@Override
	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}
	
	/**
	 * Reads the description column of tp, the receipt type matched on tr.id_tipo_recebimento. The
	 * alias equals this field's name.
	 */
	@Override
	@Lookup(columnAlias="tp", column="descricao", alias="_tipoRecebimento")
	public String get_tipoRecebimento() {
		return _tipoRecebimento;
	}
	
	@Override
	public void set_tipoRecebimento(String tipoRecebimento) {
		this._tipoRecebimento = tipoRecebimento;
	}
	
	@Override
	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}
	
	@Override
	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	@Override
	@Lookup(columnAlias="ac",column="nome",alias="_conta")
	public String get_conta() {
		return _conta;
	}
	
	@Override
	public void set_conta(String conta) {
		this._conta = conta;
	}
	
	@Override
	@Lookup(columnAlias="ac", column="numero", alias="_numeroConta")
	public String get_numeroConta() {
		return _numeroConta;
	}
	
	@Override
	public void set_numeroConta(String numeroConta) {
		this._numeroConta = numeroConta;
	}
	
	@Override
	@Lookup(columnAlias="ac", column="dv_conta", alias="_dvConta")
	public String get_dvConta() {
		return _dvConta;
	}
	
	@Override
	public void set_dvConta(String dvConta) {
		this._dvConta = dvConta;
	}
	
	@Override
	@Field("id_cheque")
	public Integer getIdCheque() {
		return idCheque;
	}
	
	@Override
	public void setIdCheque(Integer idCheque) {
		this.idCheque = idCheque;
	}
	
   @Override
   @Field("id_usuario_recebimento")
   public Integer getIdUsuarioRecebimento() {
      return idUsuarioRecebimento;
   }

   @Override
   public void setIdUsuarioRecebimento(Integer idUsuarioRecebimento) {
      this.idUsuarioRecebimento = idUsuarioRecebimento;
   }

   /**
    * u is joined on tr.id_usuario_recebimento, so this is the name of the user who recorded the
    * receipt.
    */
   @Override
   @Lookup(
	  columnAlias="u",
	  column="nome",
	  alias="_usuarioRecebimento"
   )
   public String get_usuarioRecebimento() {
      return _usuarioRecebimento;
   }

   @Override
   public void set_usuarioRecebimento(String usuarioRecebimento) {
      this._usuarioRecebimento = usuarioRecebimento;
   }
   
   @Override
   @Field("id_org")
   public Integer getId_org() {
	   return id_org;
   }

   @Override
   public void setId_org(Integer idOrg) {
      this.id_org = idOrg;
   }
   
	@Override
	@Field("id_boleto_recebimento")
	public Integer getIdBoletoRecebimento() {
		return idBoletoRecebimento;
	}
	
	@Override
	public void setIdBoletoRecebimento(Integer idBoletoRecebimento) {
		this.idBoletoRecebimento = idBoletoRecebimento;
	}
	
	

	@Override
	@Field
	public String getMotivo() {
		return motivo;
	}

	@Override
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
	
	@Override
	@Field("id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}

	@Override
	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}
	
	@Override
	@Field("data_cancelamento")
	public Timestamp getDataCancelamento() {
		return dataCancelamento;
	}
	
	@Override
	public void setDataCancelamento(Timestamp dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
	
	/**
	 * uc comes from a left join on tr.id_usuario_cancelamento. This name is null for a receipt
	 * with no cancelling user.
	 */
	@Override
	@Lookup(columnAlias="uc", column="nome", alias="_usuarioCancelamento")
	public String get_usuarioCancelamento() {
		return _usuarioCancelamento;
	}
	
	@Override
	public void set_usuarioCancelamento(String _usuarioCancelamento) {
		this._usuarioCancelamento = _usuarioCancelamento;
	}
	
	@Override
	@Field("status")
	public String getStatus() {
		return status;
	}
	
	@Override
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Override
	@Field("id_recebimento_cartao")
	public Integer getIdRecebimentoCartao() {
			return idRecebimentoCartao;
	}
	
	@Override
	public void setIdRecebimentoCartao(Integer idRecebimentoCartao) {
		this.idRecebimentoCartao = idRecebimentoCartao;
	}
	
	@Override
	@Field("data_liquidacao")
	public Timestamp getDataLiquidacao() {
		return dataLiquidacao;
	}
	
	@Override
	public void setDataLiquidacao(Timestamp dataLiquidacao) {
		this.dataLiquidacao = dataLiquidacao;
	}
	 
	@Lookup(columnAlias="pf", column="id_perfil",alias="_idPerfil")
	public Integer get_idPerfil() {
		return _idPerfil;
	}
	
   	public void set_idPerfil(Integer _idPerfil) {
   		this._idPerfil = _idPerfil;
   	}
   	
   	/**
   	 * Name of the same payer profile pf, joined through t.id_pagador.
   	 */
   	@Lookup(columnAlias="pf", column="nome",alias="_perfil")
	public String get_perfil() {
		return _perfil;
	}
	
   	public void set_perfil(String _perfil) {
   		this._perfil = _perfil;
   	}
}
