/*
 * Maps tb_transacao_acordo_financeiro_honorario, which pairs an agreement's transaction
 * (id_transacao_acordo) with a fee transaction (id_transacao_honorario) and holds the fee amount
 * and billing state. The default query joins these tables: the agreement and its payer profile,
 * the collection company and its profile, the agreement type, both transactions and the
 * organisation. Only the @Field getters map stored columns. The underscore properties are @Lookup
 * getters, each naming a join alias and a column of that query.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Inner joins (af, pag, tr_af, o) drop a row whose agreement, payer profile, agreement transaction
 * or organisation is missing. Left joins (ec, pec, taf, tr_ec) keep the row with those values
 * null. The tabs serve only as whitespace but are needed: "tr_af" and "on" sit in separate
 * literals, so without the tab they would fuse into tr_afon, and the same holds for tr_ec. No
 * lookup reads alias o, so that join only filters rows.
 */
@Table(value = "tb_transacao_acordo_financeiro_honorario", generator = "gen_tb_transacao_acordo_financeiro_honorario", excludeFields = {""})
@QueryDefault(
        alias = "tafh",
        from = " tb_transacao_acordo_financeiro_honorario tafh " +
                "\tjoin tb_acordo_financeiro af " +
                "\ton (af.id_acordo_financeiro = tafh.id_acordo_financeiro) " +
                "\tleft join tb_empresa_cobranca ec " +
                "\ton (ec.id_empresa_cobranca = af.id_empresa_cobranca) " +
                "\tleft join tb_perfil pec " +
                "\t\t\t\ton (pec.id_perfil = ec.id_perfil) " +
                "\tjoin tb_perfil pag " +
                "\t\t\t\ton (pag.id_perfil = af.id_perfil) " +
                "\tleft join tb_tipo_acordo_financeiro taf on (taf.id_tipo_acordo_financeiro = af.id_tipo_acordo_financeiro) " +
                "\tjoin tb_transacao tr_af" +
                "\t\t\ton (tr_af.id_transacao = tafh.id_transacao_acordo) " +
                "\tleft join tb_transacao tr_ec" +
                "\t\t\ton (tr_ec.id_transacao = tafh.id_transacao_honorario) " +
                "\tjoin  tb_org o on ( o.id_org = af.id_org) ",
        where = "1=1"
)
public class TransacaoAcordoFinanceiroHonorario extends Base {
    private Integer idTransacaoAcordoFinanceiroHonorario;
    private Integer idAcordoFinanceiro;
    // The join matches this to tr_af.id_transacao, and the _transacaoAcordo* lookups read that
    // transaction.
    private Integer idTransacaoAcordo;
    // Joined to tr_ec by a left join, so while this is null every _transacaoHonorario* lookup is
    // null.
    private Integer idTransacaoHonorario;
    private Double valorHonorario;
    // An Integer flag stored beside data_faturamento; nothing in the bean keeps the two in
    // agreement.
    private Integer faturado;
    private Date dataFaturamento;
    // From here on, no field has a column of its own; each is tied by its getter's @Lookup to one
    // joined alias.
    private String _pagador;
    private String _fone;
    private String _celular;
    private String _empresaCobranca;
    // Reads pec.id_perfil, two left joins away from the agreement. It is null when
    // af.id_empresa_cobranca is null or either join finds no match.
    private Integer _idPerfilEmpresaCobranca;
    private Date _transacaoAcordoDataVencimento;
    private String _transacaoAcordoStatus;
    private String _transacaoAcordoSituacao;
    private Double _transacaoAcordoValor;
    private String _transacaoAcordoNumeroParcela;
    private Date _transacaoHonorarioDataVencimento;
    private String _transacaoHonorarioStatus;
    private String _transacaoHonorarioSituacao;
    private Double _transacaoHonorarioValor;
    private String _transacaoHonorarioNumeroParcela;
    private Date _dataAcordo;
    private String _tipoAcordo;
    // Reads af.id_perfil, which the inner join makes equal to pag.id_perfil. That is the profile
    // whose nome, fone and celular fill _pagador, _fone and _celular.
    private Integer _idPagadorAcordo;


    @Field(value = "id_transacao_acordo_financeiro_honorario", isPrimaryKey = true)
    public Integer getIdTransacaoAcordoFinanceiroHonorario() {
        return idTransacaoAcordoFinanceiroHonorario;
    }

    public void setIdTransacaoAcordoFinanceiroHonorario(Integer idTransacaoAcordoFinanceiroHonorario) {
        this.idTransacaoAcordoFinanceiroHonorario = idTransacaoAcordoFinanceiroHonorario;
    }

    // Both agreement link columns, this one and id_transacao_acordo, are declared updatable =
    // false. id_transacao_honorario carries no such flag.
    @Field(value = "id_acordo_financeiro", updatable = false)
    public Integer getIdAcordoFinanceiro() {
        return idAcordoFinanceiro;
    }

    public void setIdAcordoFinanceiro(Integer idAcordoFinanceiro) {
        this.idAcordoFinanceiro = idAcordoFinanceiro;
    }

    @Field(value = "id_transacao_acordo", updatable = false)
    public Integer getIdTransacaoAcordo() {
        return idTransacaoAcordo;
    }

    public void setIdTransacaoAcordo(Integer idTransacaoAcordo) {
        this.idTransacaoAcordo = idTransacaoAcordo;
    }

    @Field("id_transacao_honorario")
    public Integer getIdTransacaoHonorario() {
        return idTransacaoHonorario;
    }

    public void setIdTransacaoHonorario(Integer idTransacaoHonorario) {
        this.idTransacaoHonorario = idTransacaoHonorario;
    }

    @Field("valor_honorario")
    public Double getValorHonorario() {
        return valorHonorario;
    }

    public void setValorHonorario(Double valorHonorario) {
        this.valorHonorario = valorHonorario;
    }

    @Field("faturado")
    public Integer getFaturado() {
        return faturado;
    }

    public void setFaturado(Integer faturado) {
        this.faturado = faturado;
    }

    @Field("data_faturamento")
    public Date getDataFaturamento() {
        return dataFaturamento;
    }

    public void setDataFaturamento(Date dataFaturamento) {
        this.dataFaturamento = dataFaturamento;
    }

    // The pag join is inner, so any returned row has a payer profile, though its nome, fone or
    // celular columns may still be null.
    @Lookup(columnAlias = "pag", column = "nome", alias = "_pagador")
    public String get_pagador() {
        return _pagador;
    }

    public void set_pagador(String _pagador) {
        this._pagador = _pagador;
    }

    @Lookup(columnAlias = "pag", column = "fone", alias = "_fone")
    public String get_fone() {
        return _fone;
    }

    public void set_fone(String _fone) {
        this._fone = _fone;
    }

    @Lookup(columnAlias = "pag", column = "celular", alias = "_celular")
    public String get_celular() {
        return _celular;
    }

    public void set_celular(String _celular) {
        this._celular = _celular;
    }

    @Lookup(columnAlias = "pec", column = "nome", alias = "_empresaCobranca")
    public String get_empresaCobranca() {
        return _empresaCobranca;
    }

    public void set_empresaCobranca(String _empresaCobranca) {
        this._empresaCobranca = _empresaCobranca;
    }

    @Lookup(columnAlias = "pec", column = "id_perfil", alias = "_idPerfilEmpresaCobranca")
    public Integer get_idPerfilEmpresaCobranca() {
        return _idPerfilEmpresaCobranca;
    }

    public void set_idPerfilEmpresaCobranca(Integer _idPerfilEmpresaCobranca) {
        this._idPerfilEmpresaCobranca = _idPerfilEmpresaCobranca;
    }

    // The tr_af lookups read data_vencimento, status, situacao, valor and numero_parcela; the last
    // is typed here as a String.
    @Lookup(columnAlias = "tr_af", column = "data_vencimento", alias = "_transacaoAcordoDataVencimento")
    public Date get_transacaoAcordoDataVencimento() {
        return _transacaoAcordoDataVencimento;
    }

    public void set_transacaoAcordoDataVencimento(Date _transacaoAcordoDataVencimento) {
        this._transacaoAcordoDataVencimento = _transacaoAcordoDataVencimento;
    }

    @Lookup(columnAlias = "tr_af", column = "status", alias = "_transacaoAcordoStatus")
    public String get_transacaoAcordoStatus() {
        return _transacaoAcordoStatus;
    }

    public void set_transacaoAcordoStatus(String _transacaoAcordoStatus) {
        this._transacaoAcordoStatus = _transacaoAcordoStatus;
    }

    @Lookup(columnAlias = "tr_af", column = "situacao", alias = "_transacaoAcordoSituacao")
    public String get_transacaoAcordoSituacao() {
        return _transacaoAcordoSituacao;
    }

    public void set_transacaoAcordoSituacao(String _transacaoAcordoSituacao) {
        this._transacaoAcordoSituacao = _transacaoAcordoSituacao;
    }

    @Lookup(columnAlias = "tr_af", column = "valor", alias = "_transacaoAcordoValor")
    public Double get_transacaoAcordoValor() {
        return _transacaoAcordoValor;
    }

    public void set_transacaoAcordoValor(Double _transacaoAcordoValor) {
        this._transacaoAcordoValor = _transacaoAcordoValor;
    }

    // The same five columns are read from tr_ec. Example: a row with id_transacao_honorario null
    // gets null for all five.
    @Lookup(columnAlias = "tr_ec", column = "data_vencimento", alias = "_transacaoHonorarioDataVencimento")
    public Date get_transacaoHonorarioDataVencimento() {
        return _transacaoHonorarioDataVencimento;
    }

    public void set_transacaoHonorarioDataVencimento(Date _transacaoHonorarioDataVencimento) {
        this._transacaoHonorarioDataVencimento = _transacaoHonorarioDataVencimento;
    }

    @Lookup(columnAlias = "tr_ec", column = "status", alias = "_transacaoHonorarioStatus")
    public String get_transacaoHonorarioStatus() {
        return _transacaoHonorarioStatus;
    }

    public void set_transacaoHonorarioStatus(String _transacaoHonorarioStatus) {
        this._transacaoHonorarioStatus = _transacaoHonorarioStatus;
    }

    @Lookup(columnAlias = "tr_ec", column = "situacao", alias = "_transacaoHonorarioSituacao")
    public String get_transacaoHonorarioSituacao() {
        return _transacaoHonorarioSituacao;
    }

    public void set_transacaoHonorarioSituacao(String _transacaoHonorarioSituacao) {
        this._transacaoHonorarioSituacao = _transacaoHonorarioSituacao;
    }

    @Lookup(columnAlias = "tr_ec", column = "valor", alias = "_transacaoHonorarioValor")
    public Double get_transacaoHonorarioValor() {
        return _transacaoHonorarioValor;
    }

    public void set_transacaoHonorarioValor(Double _transacaoHonorarioValor) {
        this._transacaoHonorarioValor = _transacaoHonorarioValor;
    }

    // Read from af, the agreement joined by id_acordo_financeiro.
    @Lookup(columnAlias = "af", column = "data_acordo", alias = "_dataAcordo")
    public Date get_dataAcordo() {
        return _dataAcordo;
    }

    public void set_dataAcordo(Date _dataAcordo) {
        this._dataAcordo = _dataAcordo;
    }

    // The agreement type's descricao, through a left join on taf. It is null when
    // af.id_tipo_acordo_financeiro is null or unmatched.
    @Lookup(columnAlias = "taf", column = "descricao", alias = "_tipoAcordo")
    public String get_tipoAcordo() {
        return _tipoAcordo;
    }

    public void set_tipoAcordo(String _tipoAcordo) {
        this._tipoAcordo = _tipoAcordo;
    }

    @Lookup(columnAlias = "tr_af", column = "numero_parcela", alias = "_transacaoAcordoNumeroParcela")
    public String get_transacaoAcordoNumeroParcela() {
        return _transacaoAcordoNumeroParcela;
    }

    public void set_transacaoAcordoNumeroParcela(String _transacaoAcordoNumeroParcela) {
        this._transacaoAcordoNumeroParcela = _transacaoAcordoNumeroParcela;
    }

    @Lookup(columnAlias = "tr_ec", column = "numero_parcela", alias = "_transacaoHonorarioNumeroParcela")
    public String get_transacaoHonorarioNumeroParcela() {
        return _transacaoHonorarioNumeroParcela;
    }

    public void set_transacaoHonorarioNumeroParcela(String _transacaoHonorarioNumeroParcela) {
        this._transacaoHonorarioNumeroParcela = _transacaoHonorarioNumeroParcela;
    }

    @Lookup(columnAlias = "af", column = "id_perfil", alias = "_idPagadorAcordo")
    public Integer get_idPagadorAcordo() {
        return _idPagadorAcordo;
    }

    public void set_idPagadorAcordo(Integer _idPagadorAcordo) {
        this._idPagadorAcordo = _idPagadorAcordo;
    }
}
