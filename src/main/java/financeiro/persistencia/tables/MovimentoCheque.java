/*
 * Persistence bean for one entry in a cheque's movement history in tb_movimento_cheque. It records
 * the situation, the account, an optional transfer or transaction link, a type code, a timestamp
 * and a note. The default query joins tb_agencia_conta, so a loaded entry also carries the
 * account's name in _conta. The string constants give type code values for tipo.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * An inner join, so the default query does not return an entry whose id_agencia_conta matches no
 * account. The leading tab in the from string is only whitespace.
 */
@Table(value = "tb_movimento_cheque", generator = "gen_tb_movimento_cheque", excludeFields = "")
@QueryDefault(alias = "movc", from = " tb_movimento_cheque movc "
		+ "\tjoin tb_agencia_conta ac on movc.id_agencia_conta = ac.id_agencia_conta ", where = " 1=1 ")

public class MovimentoCheque extends Base implements Serializable {
	/**
	 * Values for the tipo column. The bean stores tipo as any String and does not check it against
	 * these.
	 */
	public static final String NOVO_CHEQUE = "NOVO_CHEQUE";
	public static final String TRANSFERENCIA = "TRANSFERENCIA";
	public static final String TROCA_STATUS = "TROCA_STATUS";
	public static final String ESTORNO_CAIXA = "ESTORNO_CAIXA";
	public static final String NOVA_DIVIDA = "NOVA_DIVIDA";

	private Integer idMovimentoCheque;
	private String situacao;
	private Integer idCheque;
	private Integer idTransferencia;
	private Integer idAgenciaConta;
	private Integer idTransacao;
	private String tipo;
	private Timestamp dataMovimento;
	private String observacao;
	private String _conta;

	@Field(value = "id_movimento_cheque", isPrimaryKey = true)
	public Integer getIdMovimentoCheque() {
		return this.idMovimentoCheque;
	}

	public void setIdMovimentoCheque(Integer idMovimentoCheque) {
		this.idMovimentoCheque = idMovimentoCheque;
	}

	@Field(value = "situacao")
	public String getSituacao() {
		return this.situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	@Field(value = "id_cheque")
	public Integer getIdCheque() {
		return this.idCheque;
	}

	public void setIdCheque(Integer idCheque) {
		this.idCheque = idCheque;
	}

	@Field(value = "id_transferencia")
	public Integer getIdTransferencia() {
		return this.idTransferencia;
	}

	public void setIdTransferencia(Integer idTransferencia) {
		this.idTransferencia = idTransferencia;
	}

	@Field(value = "id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return this.idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	@Field(value = "id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	/**
	 * Account name from the joined ac row. It is not a column of this table and is null unless the
	 * bean was loaded through the default query.
	 */
	@Lookup(columnAlias = "ac", column = "nome", alias = "_conta")
	public String get_conta() {
		return _conta;
	}

	public void set_conta(String _conta) {
		this._conta = _conta;
	}

	@Field(value = "tipo")
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field(value = "data_movimento")
	public Timestamp getDataMovimento() {
		return dataMovimento;
	}

	public void setDataMovimento(Timestamp dataMovimento) {
		this.dataMovimento = dataMovimento;
	}

	@Field(value = "observacao")
	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
