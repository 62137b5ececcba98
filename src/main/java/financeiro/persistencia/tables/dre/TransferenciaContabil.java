/*
 * Maps a transfer between two bank accounts from tb_transferencia and fills display and accounting
 * fields from tables joined in the default query. Getters marked @Field stand for columns of the
 * transfer row itself. Getters marked @Lookup each take one column from a joined alias: account
 * names from origem and destino, the name from profile alias p, id_cliente from the origin
 * account's bank, and conta_ativo from each account's cash parameters. Through IConsolidacao it
 * exposes id_org and a consolidated flag read from the consolidado column.
 */
package financeiro.persistencia.tables.dre;

import financeiro.persistencia.tables.gestao.IConsolidacao;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Represents a transfer
 */
@Table(
    value = "tb_transferencia",
    generator = "gen_tb_transferencia",
    excludeFields = "")
@QueryDefault(alias = "trans", 
    from = " tb_transferencia trans "
        + "	join tb_agencia_conta origem on trans.id_conta_origem = origem.id_agencia_conta "
        + "	join tb_agencia_conta destino on trans.id_conta_destino = destino.id_agencia_conta "
        + "	join tb_agencia ao on ao.id_agencia = origem.id_agencia "
        + "	join tb_banco b on b.id_banco = ao.id_banco "
        + "	join tb_usuario u on trans.id_usuario = u.id_usuario "
        + "	join tb_funcionario fun on u.id_funcionario = fun.id_funcionario "
        + "	join tb_perfil p on fun.id_perfil = p.id_perfil "
        + "	left join tb_contabil_param_caixa par_orig on par_orig.id_agencia_conta = origem.id_agencia_conta "
        + "	left join tb_contabil_param_caixa par_dest on par_dest.id_agencia_conta = destino.id_agencia_conta ",
    where = " 1=1 ")
public class TransferenciaContabil extends Base implements Serializable, IConsolidacao {

	/**
	 * Fixed stream identifier for Serializable; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = -480434053494561191L;
	private Integer idTransferencia;
	/**
	 * id_conta_origem and id_conta_destino drive the origem and destino joins. Every join except
	 * the two cash-parameter ones is inner, so the default query drops a transfer that lacks any
	 * joined account, agency, bank, user, employee or profile row.
	 */
	private Integer idContaOrigem;
	private Integer idContaDestino;
        private Integer idUsuario;
        private Integer idCheque;
	private Timestamp data;
	private Double valor;
	private String observacao;
	private String status;
	private String motivoStatus;
	/**
	 * Status values as plain strings. The status field is a free String, and nothing in this class
	 * checks it against these four.
	 */
	public final static String PENDENTE = "PENDENTE";
	public final static String CANCELADA = "CANCELADA";
	public final static String CONFIRMADA = "CONFIRMADA";
	public final static String RECUSADA = "RECUSADA";
        private String tipoMovimentacao;
	private String _contaOrigem;
	private String _contaDestino;
        private String _usuario;
        private Integer _idCliente;
        private Integer id_org;
        private Integer consolidado;
        private String contaDebito;
        private String contaCredito;

	@Field(value = "id_transferencia", isPrimaryKey = true)
	public Integer getIdTransferencia() {
		return idTransferencia;
	}

	public void setIdTransferencia(Integer idTransferencia) {
		this.idTransferencia = idTransferencia;
	}

	@Field("id_conta_origem")
	public Integer getIdContaOrigem() {
		return idContaOrigem;
	}

	public void setIdContaOrigem(Integer idContaOrigem) {
		this.idContaOrigem = idContaOrigem;
	}

	@Field("id_conta_destino")
	public Integer getIdContaDestino() {
		return idContaDestino;
	}

	public void setIdContaDestino(Integer idContaDestino) {
		this.idContaDestino = idContaDestino;
	}

	/**
	 * Carries no explicit column name, unlike getters such as getIdContaOrigem; the same holds for
	 * observacao, valor, id_org and consolidado.
	 */
	@Field 
	public Timestamp getData() {
		return data;
	}

	public void setData(Timestamp data) {
		this.data = data;
	}
        
        @Field 
	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	@Lookup(columnAlias = "origem", column = "nome", alias = "_contaOrigem")
	public String get_contaOrigem() {
		return _contaOrigem;
	}

	public void set_contaOrigem(String contaOrigem) {
		this._contaOrigem = contaOrigem;
	}

	@Lookup(columnAlias = "destino", column = "nome", alias = "_contaDestino")
	public String get_contaDestino() {
		return _contaDestino;
	}

	public void set_contaDestino(String contaDestino) {
		this._contaDestino = contaDestino;
	}

	/**
	 * _usuario takes nome from the profile alias p, reached through the user and employee joins,
	 * not from the user row.
	 */
	@Lookup(columnAlias = "p", column = "nome", alias = "_usuario")
	public String get_usuario() {
		return _usuario;
	}

	public void set_usuario(String usuario) {
		this._usuario = usuario;
	}

	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field 
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Override
	@Field 
	public Integer getId_org() {
		return id_org;
	}

	@Override
	public void setId_org(Integer id_org) {
		this.id_org = id_org;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("motivo_status")
	public String getMotivoStatus() {
		return motivoStatus;
	}

	public void setMotivoStatus(String motivoStatus) {
		this.motivoStatus = motivoStatus;
	}

	/**
	 * The bank is joined only through the origin agency, so _idCliente always comes from the
	 * origin account's bank.
	 */
	@Lookup(columnAlias = "b", column =  "id_cliente", alias = "_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}

        @Field("tipo_movimentacao")
	public String getTipoMovimentacao() {
		return tipoMovimentacao;
	}

	public void setTipoMovimentacao(String tipoMovimentacao) {
		this.tipoMovimentacao = tipoMovimentacao;
	}

        @Field("id_cheque")
	public Integer getIdCheque() {
		return idCheque;
	}

	public void setIdCheque(Integer idCheque) {
		this.idCheque = idCheque;
	}

    /**
     * @return the consolidado
     */
    @Field
    public Integer getConsolidado() {
        return consolidado;
    }

    /**
     * @param consolidado the consolidado to set
     */
    public void setConsolidado(Integer consolidado) {
        this.consolidado = consolidado;
    }
    
    /**
     * True only when consolidado is exactly 1. Null gives false without unboxing, and 0 or any
     * other number, such as 2, also gives false.
     */
    @Override
    public boolean isConsolidado() {
        if (consolidado != null && consolidado.intValue() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Debit is the destination's conta_ativo and credit is the origin's, since money entering an
     * asset account debits it. Both come from left joins, so each is null when its account has no
     * cash-parameter row, and more than one such row for an account repeats the transfer in the
     * results.
     */
    @Lookup(columnAlias = "par_dest", column = "conta_ativo", alias = "contaDebito")
    public String getContaDebito() {
        return contaDebito;
    }

    public void setContaDebito(String contaDebito) {
        this.contaDebito = contaDebito;
    }

    @Lookup(columnAlias = "par_orig", column = "conta_ativo", alias = "contaCredito")
    public String getContaCredito() {
        return contaCredito;
    }

    public void setContaCredito(String contaCredito) {
        this.contaCredito = contaCredito;
    }
    
}
