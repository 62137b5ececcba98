/*
 * Represents one entry of a Rumo batch: a dated amount with Rumo credit and debit account codes, a
 * history text, a validity flag and the reason when it is invalid. idPrioriRumoLote links the
 * entry to a PrioriRumoLote. idTransacao, idTransacaoRecebimento and idsTransacaoCentroCusto
 * record the source transactions. The default query inner joins tb_plano_conta and
 * tb_agencia_conta, so an entry is listed only when both referenced rows exist. The joined
 * description, code and account name fill the underscore fields.
 */
package financeiro.persistencia.tables.priori.rumo;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

/**
 * Unlike the mapping tables in this package, excludeFields is empty here. The key comes from the
 * generator named gen_tb_priori_rumo_lancamento.
 */
@Table(value="tb_priori_rumo_lancamento",generator="gen_tb_priori_rumo_lancamento",excludeFields={})
@QueryDefault(alias="prl",from=" \ttb_priori_rumo_lancamento prl  " + 
"\tINNER JOIN tb_plano_conta pl on pl.id_plano_conta = prl.id_plano_conta" +
"\t\t\t \tINNER JOIN tb_agencia_conta ac on ac.id_agencia_conta = prl.id_agencia_conta" +
"\t",where=" 1=1 ")
public class PrioriRumoLancamento extends Base implements ICacheObject{
	
	private Integer idPrioriRumoLancamento;
	private Integer idPrioriRumoLote;
	private Integer idTransacaoRecebimento;
	private Integer idTransacao;
	private java.sql.Date data;
	private Double valor;
	private String contaCreditoRumo;
	private String contaDebitoRumo;
	private String historico;
	private Integer idPlanoConta;

	private String _descricaoPlanoConta;
	private String _codigoPlanoConta;
	
	private Integer idAgenciaConta;
	private String _descricaoAgenciaConta;
	// The cost center transaction ids are kept together in one text column rather than as separate
	// rows.
	private String idsTransacaoCentroCusto;
	// This is stored as an Integer in column valido, not as a Boolean. motivoInvalido holds the
	// reason text beside it.
	private Integer isValido;
	private String motivoInvalido;
	
	// The cache id is the entry's primary key.
	public Integer getIdCacheObject() {
		return getIdPrioriRumoLancamento();
	}
	
	
	@Field(value="id_priori_rumo_lancamento",isPrimaryKey=true)
	public Integer getIdPrioriRumoLancamento() {
		return idPrioriRumoLancamento;
	}
	public void setIdPrioriRumoLancamento(Integer idPrioriRumoLancamento) {
		this.idPrioriRumoLancamento = idPrioriRumoLancamento;
	}

	
	@Field("id_priori_rumo_lote")
	public Integer getIdPrioriRumoLote() {
		return idPrioriRumoLote;
	}
	public void setIdPrioriRumoLote(Integer idPrioriRumoLote) {
		this.idPrioriRumoLote = idPrioriRumoLote;
	}

	@Field("id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}		
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}


	@Field("data")
	public java.sql.Date getData() {
		return data;
	}
	public void setData(java.sql.Date data) {
		this.data = data;
	}
	@Field("valor")
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	// The Rumo credit and debit codes are stored as text on the entry itself, next to
	// idPlanoConta.
	@Field("conta_credito_rumo")
	public String getContaCreditoRumo() {
		return contaCreditoRumo;
	}
	public void setContaCreditoRumo(String contaCreditoRumo) {
		this.contaCreditoRumo = contaCreditoRumo;
	}

	@Field("conta_debito_rumo")
	public String getContaDebitoRumo() {
		return contaDebitoRumo;
	}
	public void setContaDebitoRumo(String contaDebitoRumo) {
		this.contaDebitoRumo = contaDebitoRumo;
	}

	@Field("historico")
	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}
	
	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	@Field("ids_transacao_centro_custo")
	public String getIdsTransacaoCentroCusto() {
		return idsTransacaoCentroCusto;
	}
	
	public void setIdsTransacaoCentroCusto(String idsTransacaoCentroCusto) {
		this.idsTransacaoCentroCusto = idsTransacaoCentroCusto;
	}

	@Field("valido")
	public Integer getIsValido() {
		return isValido;
	}

	public void setIsValido(Integer isValido) {
		this.isValido = isValido;
	}

	@Field("motivo_invalido")
	public String getMotivoInvalido() {
		return motivoInvalido;
	}

	public void setMotivoInvalido(String motivoInvalido) {
		this.motivoInvalido = motivoInvalido;
	}
	
	// Filled from the inner-joined plano_conta row (alias pl). It is not stored in
	// tb_priori_rumo_lancamento.
	@Lookup(columnAlias="pl",column="descricao",alias="_descricaoPlanoConta")
	public String get_descricaoPlanoConta() {
		return _descricaoPlanoConta;
	}
	public void set_descricaoPlanoConta(String _descricaoPlanoConta) {
		this._descricaoPlanoConta = _descricaoPlanoConta;
	}
	@Lookup(columnAlias="pl",column="codigo",alias="_codigoPlanoConta")
	public String get_codigoPlanoConta() {
		return _codigoPlanoConta;
	}
	public void set_codigoPlanoConta(String _codigoPlanoConta) {
		this._codigoPlanoConta = _codigoPlanoConta;
	}
	
	// The account name comes from tb_agencia_conta (alias ac), joined on idAgenciaConta.
	@Lookup(columnAlias="ac",column="nome",alias="_descricaoAgenciaConta")
	public String get_descricaoAgenciaConta() {
		return _descricaoAgenciaConta;
	}
	public void set_descricaoAgenciaConta(String _descricaoAgenciaConta) {
		this._descricaoAgenciaConta = _descricaoAgenciaConta;
	}
}
