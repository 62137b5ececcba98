/*
 * Represents a catalogue item in tb_servico and lets it act as an item of a financial transaction
 * through ITransacaoItem. When loaded through the default query, a row also gets the
 * chart-of-accounts description, code and operation, the unit of measure, and the default cost
 * centre's description and code. Most ITransacaoItem methods return the same fields under other
 * names. The payer, charge-type, convenio and contract-service methods return null. Cost centres,
 * transactions, payment form, installment value and project have no @Field, so they are not bound
 * to columns and are kept only in memory.
 */
package financeiro.persistencia.tables;

import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The inner join on tb_plano_conta means the default query returns only services that have a
 * matching chart-of-accounts row. The left joins keep services that have no unit of measure or
 * default cost centre and leave those lookups null.
 */
@Table(value = "tb_servico", generator = "gen_tb_servico", excludeFields = {""})
@QueryDefault(alias = "s", from = " tb_servico s inner join tb_plano_conta pc on (s.id_plano_conta = pc.id_plano_conta) left join tb_unidade_medida um on (um.id_unidade_medida = s.id_unidade_medida) left join tb_centro_custo cc on (cc.id_centro_custo = s.id_centro_custo_padrao) ", where = " 1=1 ")
public class Servico extends Base implements ITransacaoItem {

    private Integer idServico;
    private Integer idPlanoConta;
    private String descricao;
    private Integer idCentroCustoPadrao;
    public static String ATIVO = "ATIVO";
    public static String INATIVO = "INATIVO";
    private String status;
    private Integer aplicaConvenios;
    private Integer aplicaResponsaveis;
    public static String PRODUTO = "PRODUTO";
    public static String SERVICO = "SERVICO";

    private String tipo;
    private Double valor;
    // Starts as SERVICO. tipoReferencia() also falls back to SERVICO if this is set to null, so
    // interface callers never get null from it.
    private String tipoReferencia = "SERVICO";
    private String _planoConta;
    private String _planoContaCodigo;
    private String _planoContaOperacao;
    private Integer idProjeto;
    private Integer _apareceContrato;

    // Not mapped to a column; it is held only in memory and is not copied by cloneServico.
    private Double valorParcela;

    // Both lists start empty, so interface callers can add items without a null check. The getters
    // hand back this same instance, so changes made through them are shared, and setCentrosCusto
    // or setTransacoes replace the list outright.
    private ArrayList<ICentroCusto> centrosCusto = new ArrayList<>();
    private ArrayList<Transacao> transacoes = new ArrayList<>();
    // Stays null until a caller sets it through setFormaPagamento.
    private FormaPagamento formaPagamento = null;

    private Integer contrato;
    private Integer taxa;

    private Integer idUnidadeMedida;
    private String _unidadeMedida;
    private String _centroCusto;
    private String _centroCustoCodigo;

    @Field(value = "id_servico", isPrimaryKey = true)
    public Integer getIdServico() {
        return idServico;
    }

    public void setIdServico(Integer idServico) {
        this.idServico = idServico;
    }

    @Field(value = "id_plano_conta")
    public Integer getIdPlanoConta() {
        return idPlanoConta;
    }

    public void setIdPlanoConta(Integer idPlanoConta) {
        this.idPlanoConta = idPlanoConta;
    }

    @Field
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Field()
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Field
    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    @Field()
    public Double getValor() {
        return valor;
    }

    @Override
    public void setValor(Double valor) {
        this.valor = valor;
    }

    @Lookup(columnAlias = "pc", column = "descricao", alias = "_planoConta")
    public String get_planoConta() {
        return _planoConta;
    }

    public void set_planoConta(String _planoConta) {
        this._planoConta = _planoConta;
    }

    @Lookup(columnAlias = "pc", column = "codigo", alias = "_planoContaCodigo")
    public String get_planoContaCodigo() {
        return _planoContaCodigo;
    }

    public void set_planoContaCodigo(String _planoContaCodigo) {
        this._planoContaCodigo = _planoContaCodigo;
    }

    // Interface accessors that return the mapped fields directly: the value, the description, and
    // the primary key as idReferencia.
    @Override
    public Double valor() {
        return valor;
    }

    @Override
    public String descricao() {
        return descricao;
    }

    @Override
    public Integer idReferencia() {
        return idServico;
    }

    @Override
    public String tipoReferencia() {
        // Example: after setTipoReferencia(null) this returns SERVICO; after
        // setTipoReferencia("PRODUTO") it returns PRODUTO.
        if (tipoReferencia == null) {
            return "SERVICO";
        }
        return tipoReferencia;
    }

    @Lookup(columnAlias = "pc", column = "operacao", alias = "_planoContaOperacao")
    public String get_planoContaOperacao() {
        return _planoContaOperacao;
    }

    public void set_planoContaOperacao(String _planoContaOperacao) {
        this._planoContaOperacao = _planoContaOperacao;
    }

    // No payer, charge type or convenio is stored on a service, so these methods return null and
    // callers must treat null as absent.
    @Override
    public Integer getIdPagador() {
        return null;
    }

    @Override
    public String getTipoPagador() {
        return null;
    }

    @Override
    public String getTipoCobranca() {
        return null;
    }

    @Override
    public Integer idPlanoConta() {

        return idPlanoConta;
    }

    @Override
    public ArrayList<ICentroCusto> getCentrosCusto() {

        return centrosCusto;
    }

    // Comes from the plano-conta lookup, so it is null unless the bean was filled by that lookup
    // or set by hand.
    @Override
    public String operacao() {
        return _planoContaOperacao;
    }

    // Return the same values as getAplicaConvenios and getAplicaResponsaveis, under the interface
    // names.
    @Override
    public Integer aplicaConvenio() {
        return aplicaConvenios;
    }

    @Override
    public Integer aplicaResponsaveis() {
        return aplicaResponsaveis;
    }

    @Field(value = "aplica_convenios")
    public Integer getAplicaConvenios() {
        return aplicaConvenios;
    }

    public void setCentrosCusto(ArrayList<ICentroCusto> centrosCusto) {
        this.centrosCusto = centrosCusto;
    }

    public void setAplicaConvenios(Integer aplicaConvenios) {
        this.aplicaConvenios = aplicaConvenios;
    }

    @Field(value = "aplica_responsaveis")
    public Integer getAplicaResponsaveis() {
        return aplicaResponsaveis;
    }

    public void setAplicaResponsaveis(Integer aplicaResponsaveis) {
        this.aplicaResponsaveis = aplicaResponsaveis;
    }

    @Override
    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    @Override
    public ArrayList<Transacao> getTransacoes() {
        return transacoes;
    }

    @Override
    public void setTransacoes(ArrayList<Transacao> transacoes) {
        this.transacoes = transacoes;
    }

    @Override
    public void setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    @Override
    public Integer getIdConvenio() {
        return null;
    }

    public Integer get_apareceContrato() {
        return _apareceContrato;
    }

    public void set_apareceContrato(Integer _apareceContrato) {
        this._apareceContrato = _apareceContrato;
    }

    public String getTipoReferencia() {
        return tipoReferencia;
    }

    public void setTipoReferencia(String tipoReferencia) {
        this.tipoReferencia = tipoReferencia;
    }

    // Builds a new Servico and copies the id, plano-conta id, description, status, both aplica
    // flags, type, value, the three plano-conta lookups and _apareceContrato. It does not copy
    // idCentroCustoPadrao, idUnidadeMedida, contrato, taxa, idProjeto, valorParcela,
    // tipoReferencia, the unit and cost-centre lookups, the lists or the payment form. The copy
    // therefore starts with fresh empty lists, tipoReferencia SERVICO and null for the rest, while
    // sharing the original's idServico.
    public Servico cloneServico() {
        Servico s = new Servico();
        s.setIdServico(idServico);
        s.setIdPlanoConta(idPlanoConta);
        s.setDescricao(descricao);
        s.setStatus(status);
        s.setAplicaConvenios(aplicaConvenios);
        s.setAplicaResponsaveis(aplicaResponsaveis);
        s.setTipo(tipo);
        s.setValor(valor);
        s.set_planoConta(_planoConta);
        s.set_planoContaCodigo(_planoContaCodigo);
        s.set_planoContaOperacao(_planoContaOperacao);
        s.set_apareceContrato(_apareceContrato);
        return s;
    }


    // idProjeto has no @Field, so the project id set here is held only in memory.
    @Override
    public Integer getIdProjeto() {
        return idProjeto;
    }

    @Override
    public void setIdProjeto(Integer idProjeto) {
        this.idProjeto = idProjeto;
    }


    public Double getValorParcela() {
        return valorParcela;
    }

    public void setValorParcela(Double valorParcela) {
        this.valorParcela = valorParcela;
    }

    @Field
    public Integer getContrato() {
        return contrato;
    }

    public void setContrato(Integer contrato) {
        this.contrato = contrato;
    }

    @Field
    public Integer getTaxa() {
        return taxa;
    }

    public void setTaxa(Integer taxa) {
        this.taxa = taxa;
    }

    @Field(value = "id_unidade_medida")
    public Integer getIdUnidadeMedida() {
        return idUnidadeMedida;
    }

    public void setIdUnidadeMedida(Integer idUnidadeMedida) {
        this.idUnidadeMedida = idUnidadeMedida;
    }

    @Lookup(columnAlias = "um", column = "descricao", alias = "_unidadeMedida")
    public String get_unidadeMedida() {
        return _unidadeMedida;
    }

    public void set_unidadeMedida(String _unidadeMedida) {
        this._unidadeMedida = _unidadeMedida;
    }

    @Field(value = "id_centro_custo_padrao")
    public Integer getIdCentroCustoPadrao() {
        return idCentroCustoPadrao;
    }

    public void setIdCentroCustoPadrao(Integer idCentroCustoPadrao) {
        this.idCentroCustoPadrao = idCentroCustoPadrao;
    }

    @Override
    public Integer getIdContratoServico() {
        return null;
    }

    // Does nothing. getIdContratoServico returns null whatever is passed here.
    @Override
    public void setIdContratoServico(Integer idContratoServico) {

    }


    // Both cost-centre lookups come from the left join on id_centro_custo_padrao, so they describe
    // the default cost centre, not the entries in centrosCusto.
    @Lookup(columnAlias = "cc", column = "descricao", alias = "_centroCusto")
    public String get_centroCusto() {
        return _centroCusto;
    }

    public void set_centroCusto(String _centroCusto) {
        this._centroCusto = _centroCusto;
    }


    @Lookup(columnAlias = "cc", column = "codigo", alias = "_centroCustoCodigo")
    public String get_centroCustoCodigo() {
        return _centroCustoCodigo;
    }

    public void set_centroCustoCodigo(String _centroCustoCodigo) {
        this._centroCustoCodigo = _centroCustoCodigo;
    }


}
