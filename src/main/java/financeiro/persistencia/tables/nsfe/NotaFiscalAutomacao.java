/*
 * Maps a queued automatic fiscal-note request for one transaction, with a status and an error
 * message. The default query joins the transaction and the paying profile, so read-only fields
 * such as installment, origin, reason and payer come from those tables through @Lookup.
 * AGUARDANDO, CONCLUIDO and ERRO are the status values defined here, but setStatus accepts any
 * string.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner, and the second requires tipo_pagador = 'PERFIL', so default queries skip
 * requests whose transaction payer is not a profile.
 */
@Table(value = "tb_nota_fiscal_automacao", generator = "gen_tb_nota_fiscal_automacao", excludeFields = "id_org")
@QueryDefault(	alias = "nfa",
		from = " tb_nota_fiscal_automacao nfa "
				+ "	inner join tb_transacao t "
				+ "	on (t.id_transacao = nfa.id_transacao) "
				+ "	inner join tb_perfil pag"
				+ "	on (pag.id_perfil = t.id_pagador and t.tipo_pagador = 'PERFIL') ",
		where = " 1=1 ")
public class NotaFiscalAutomacao extends Base {

    private Integer idNotaFiscalAutomacao;
    private Integer idTransacao;
    /**
     * These three constants are the status values this class defines.
     */
    public static final String AGUARDANDO = "AGUARDANDO";
    public static final String CONCLUIDO = "CONCLUIDO";
    public static final String ERRO = "ERRO";
    private String status;
    private String mensagemErro;

    /**
     * The underscore fields are not columns of this table; they are filled from the joined aliases
     * t and pag.
     */
    private String _numeroParcela;
    private String _origem;
    private String _motivo;
    private Integer _idPagador;
    private String _pagador;

    @Field(value = "id_nota_fiscal_automacao", isPrimaryKey = true)
    public Integer getIdNotaFiscalAutomacao() {
        return idNotaFiscalAutomacao;
    }

    public void setIdNotaFiscalAutomacao(Integer idNotaFiscalAutomacao) {
        this.idNotaFiscalAutomacao = idNotaFiscalAutomacao;
    }

    @Field("id_transacao")
    public Integer getIdTransacao() {
        return idTransacao;
    }

    public void setIdTransacao(Integer idTransacao) {
        this.idTransacao = idTransacao;
    }

    /**
     * Filters on status use the EXACT_V2 match mode instead of the default one.
     */
    @Field(value = "status", matchMode = MatchMode.EXACT_V2)
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Field("mensagem_erro")
    public String getMensagemErro() {
        return mensagemErro;
    }

    /**
     * Holds the error message for a request; nothing here ties it to the ERRO status.
     */
    public void setMensagemErro(String mensagemErro) {
        this.mensagemErro = mensagemErro;
    }

    // FKs

    @Lookup(columnAlias = "t", column = "numero_parcela", alias = "_numeroParcela")
    public String get_numeroParcela() {
        return _numeroParcela;
    }

    public void set_numeroParcela(String _numeroParcela) {
        this._numeroParcela = _numeroParcela;
    }

    @Lookup(columnAlias = "t", column = "origem", alias = "_origem")
    public String get_origem() {
        return _origem;
    }

    public void set_origem(String _origem) {
        this._origem = _origem;
    }

    @Lookup(columnAlias = "t", column = "motivo", alias = "_motivo")
    public String get_motivo() {
        return _motivo;
    }

    public void set_motivo(String _motivo) {
        this._motivo = _motivo;
    }

    /**
     * Because of the join, this equals the transaction's id_pagador for profile payers.
     */
    @Lookup(columnAlias = "pag", column = "id_perfil", alias = "_idPagador")
    public Integer get_idPagador() {
        return _idPagador;
    }

    public void set_idPagador(Integer _idPagador) {
        this._idPagador = _idPagador;
    }

    /**
     * The payer's name comes from the profile's nome column.
     */
    @Lookup(columnAlias = "pag", column = "nome", alias = "_pagador")
    public String get_pagador() {
        return _pagador;
    }

    public void set_pagador(String _pagador) {
        this._pagador = _pagador;
    }
}
