/*
 * Maps one chart-of-accounts entry in tb_plano_conta, with persisted columns, descriptions read
 * through joins, and lists that have no mapping annotation. The class-level annotations define the
 * default query, the checks that block deletion while other tables reference the entry, and the
 * per-client uniqueness of the code. Static helpers turn the stored operation into a transaction
 * sign and a tree depth into a display colour.
 */
package financeiro.persistencia.tables;

import financeiro.persistencia.tables.dre.DreGerencial;

import java.awt.Color;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * id_org is excluded from the mapped fields. Both group tables are LEFT JOINed, so entries without
 * a group still appear with null lookups. Each delete check queries one table or configuration
 * column for :pk, the primary key. Inserts are rejected when the same codigo already exists for
 * the same idCliente. Updates run the same check but exclude the row's own idPlanoConta, so saving
 * an unchanged code is allowed.
 */
@Table(value = "tb_plano_conta", generator = "gen_tb_plano_conta", excludeFields = "id_org")
@QueryDefault(alias = "pc", from = "tb_plano_conta pc "
        + "\tLEFT JOIN tb_grupo_contabil gcon on (gcon.id_grupo_contabil = pc.id_grupo_contabil) "
        + "\tLEFT JOIN tb_grupo_contas gc on (gc.id_grupo_contas = pc.id_grupo_contas) ", where = "1=1")
@ValidateDelete(itens = {
    @ValidateItem(query = " tb_convenio WHERE id_plano_conta = :pk ",
            message = "Este Plano de Contas está associado a registros de Convênio!"),
    @ValidateItem(query = " tb_desconto WHERE id_plano_conta = :pk ",
            message = "Este Plano de Contas está associado a registros de Desconto!"),
    @ValidateItem(query = " tb_encargo  WHERE id_plano_conta = :pk ",
            message = "Este Plano de Contas está associado a registros de Encargo!"),
    @ValidateItem(query = " tb_servico  WHERE id_plano_conta = :pk ",
            message = "Este Plano de Contas está associado a registros de Serviços!"),
    @ValidateItem(query = " tb_transacao_item WHERE id_plano_conta = :pk ",
            message = "Este Plano de Contas está associado a Itens de Transação!"),
    @ValidateItem(query = " tb_transacao_baixa WHERE id_plano_conta = :pk ",
            message = "Este Plano de Contas está associado a baixas de Transação!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_devolucao_cheque = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_reembolso = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_credito = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_encargo_juros_sobre_juros = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_encargo_acordo_financeiro = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_desconto_acordo_financeiro = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_baixa_transacao = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_processa_dados_encargos = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_processa_dados_descontos = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_processa_dados_encargos_despesas = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_processa_dados_descontos_despesas = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_acordo = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_baixa_acordo = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_baixa_divida_residual = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_estorno_cheque = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_estorno_cheque_despesas = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_devolucao_cheque_despesas = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_reembolso_desconto = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_config_financeiro WHERE id_plano_conta_baixa_acordo_despesa = :pk ",
            message = "Este Plano de Contas está associado com a configuração do financeiro!"),
    @ValidateItem(query = " tb_movimento_conferencia WHERE id_plano_conta = :pk ",
            message = "Este Plano de Contas está associado a conferências de movimentação financeira!")

})
@ValidateInsert(itens = {
    @ValidateItem(query = " tb_plano_conta where codigo = ':codigo' and id_cliente = :idCliente ",
            message = "Já existe um plano de conta com este código")
})
@ValidateUpdate(itens = {
    @ValidateItem(query = " tb_plano_conta where codigo = ':codigo' and id_cliente = :idCliente and id_plano_conta <> :idPlanoConta ",
            message = "Já existe um plano de conta com este código")
})
public class PlanoConta extends Base {

    private Integer idPlanoConta;
    private String descricao;
    private String codigo;
    private String indice;
    // The allowed values of operacao. getSinalOperacao translates them into transaction signs.
    public static final String SOMA = "SOMA";
    public static final String SUBTRAI = "SUBTRAI";
    private String operacao;
    // The values of tipoConta, stored as single letters.
    public static final String ANALITICA = "A";
    public static final String SINTETICA = "S";
    private String tipoConta;
    private Integer idCliente;
    private Integer idGrupoContabil;
    // Filled from the gcon join, not written back to tb_plano_conta.
    private String _grupoContabil;
    private Integer idGrupoContas;
    // Filled from the gc join, like _grupoContabil.
    private String _grupoContas;
    private String status;
    // The values of natureza.
    public static final String ATIVO = "ATIVO";
    public static final String PASSIVO = "PASSIVO";
    public static final String PATRIMONIO = "PATRIMONIO";
    public static final String RECEITA = "RECEITA";
    public static final String DESPESA = "DESPESA";
    private String natureza;
    // The next five flags are stored as Integer columns. They are null until set or loaded.
    private Integer redutora;
    private Integer baixaCancelamento;
    private Integer baixaDiversa;
    private Integer baixaConvenio;
    private Integer ocultarDemonstrativo;

    // Computed by the query from the code; no column stores it.
    private Integer nivel;
    // The three lists carry no @Field or @Lookup, so they are not mapped to columns here. They
    // stay null unless set.
    private ArrayList<PlanoContaProjecaoCalculo> projecoes;
    private ArrayList<PlanoContaProjecaoEconomicaCalculo> projecoesEconomicas;
    private ArrayList<DreGerencial> dreRealizados;
    private Integer idPlanoContaPassivo;
    private Integer idPlanoContaAtivo;
    private Integer idPlanoContaAdiantamento;
    private Integer idFornecedor;
    private String contaContabil; 
    private String contaResultado; 
    private String contaAtivo; 
    private String contaPassivo; 
    private String contaAdiantamento;

    // The primary key. Delete checks bind it as :pk, and update checks bind it as :idPlanoConta.
    @Field(value = "id_plano_conta", isPrimaryKey = true)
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

    @Field
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    // Mapped through @Lookup on the pc alias rather than @Field. PlanoContaDespesa maps it with
    // @Field instead.
    @Lookup(columnAlias = "pc", column = "indice", alias = "indice")
    public String getIndice() {
        return indice;
    }

    public void setIndice(String indice) {
        this.indice = indice;
    }

    @Field(value = "operacao", matchMode = MatchMode.EXACT_V2)
    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    public ArrayList<PlanoContaProjecaoCalculo> getProjecoes() {
        return projecoes;
    }

    public void setProjecoes(ArrayList<PlanoContaProjecaoCalculo> projecoes) {
        this.projecoes = projecoes;
    }

    // Scopes the codigo uniqueness checks on insert and update.
    @Field ("id_cliente")
    public Integer getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    @Field("id_grupo_contabil")
    public Integer getIdGrupoContabil() {
        return idGrupoContabil;
    }

    public void setIdGrupoContabil(Integer idGrupoContabil) {
        this.idGrupoContabil = idGrupoContabil;
    }

    // Null when the entry has no accounting group, because the join is a LEFT JOIN.
    @Lookup(columnAlias = "gcon",
            column = "descricao",
            alias = "_grupoContabil")
    public String get_grupoContabil() {
        return _grupoContabil;
    }

    public void set_grupoContabil(String _grupoContabil) {
        this._grupoContabil = _grupoContabil;
    }

    @Field("id_grupo_contas")
    public Integer getIdGrupoContas() {
        return idGrupoContas;
    }

    public void setIdGrupoContas(Integer idGrupoContas) {
        this.idGrupoContas = idGrupoContas;
    }

    // Null when the entry has no account group, because the join is a LEFT JOIN.
    @Lookup(columnAlias = "gc",
            column = "descricao",
            alias = "_grupoContas")
    public String get_grupoContas() {
        return _grupoContas;
    }

    public void set_grupoContas(String _grupoContas) {
        this._grupoContas = _grupoContas;
    }

    public ArrayList<PlanoContaProjecaoEconomicaCalculo> getProjecoesEconomicas() {
        return projecoesEconomicas;
    }

    public void setProjecoesEconomicas(ArrayList<PlanoContaProjecaoEconomicaCalculo> projecoesEconomicas) {
        this.projecoesEconomicas = projecoesEconomicas;
    }

    // Delegates to the static form using this entry's own operacao.
    public String getSinalOperacao() {
        return getSinalOperacao(operacao);
    }

    // Maps SOMA to Transacao.RECEITA and SUBTRAI to Transacao.DESPESA. Any other value, including
    // null, returns null. Comparing the constant against the argument avoids a
    // NullPointerException when operacao is null.
    public static String getSinalOperacao(String operacao) {
        if (SOMA.equals(operacao)) {
            return Transacao.RECEITA;
        } else if (SUBTRAI.equals(operacao)) {
            return Transacao.DESPESA;
        } 
        return null;
    }
    
    @Field(value = "status", matchMode = MatchMode.EXACT_V2)
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Field("tipo_conta")
    public String getTipoConta() {
        return tipoConta;
    }

    public void setTipoConta(String tipoConta) {
        this.tipoConta = tipoConta;
    }

    public ArrayList<DreGerencial> getDreRealizados() {
        return dreRealizados;
    }

    public void setDreRealizados(ArrayList<DreGerencial> dreRealizados) {
        this.dreRealizados = dreRealizados;
    }

    // Gives each depth from 0 to 8 a blue shade that gets lighter as the depth grows. For example,
    // 0 gives (119,146,181), 3 gives (184,210,238) and 8 gives (244,248,252). Any other value,
    // negative or above 8, falls to white. A new Color is built on each call.
    public static Color getColorRenderer(int nrSubPlanos) {
        switch (nrSubPlanos) {
            case 0:
                return new Color(119, 146, 181);
            case 1:
                return new Color(142, 174, 210);
            case 2:
                return new Color(160, 195, 232);
            case 3:
                return new Color(184, 210, 238);
            case 4:
                return new Color(202, 221, 242);
            case 5:
                return new Color(215, 230, 245);
            case 6:
                return new Color(225, 236, 248);
            case 7:
                return new Color(232, 241, 250);
            case 8:
                return new Color(244, 248, 252);

            default:
                return Color.WHITE;

        }
    }

    @Field("natureza")
    public String getNatureza() {
        return natureza;
    }

    public void setNatureza(String natureza) {
        this.natureza = natureza;
    }

    @Field("redutora")
    public Integer getRedutora() {
        return redutora;
    }

    public void setRedutora(Integer redutora) {
        this.redutora = redutora;
    }

    @Field("baixa_cancelamento")
    public Integer getBaixaCancelamento() {
        return baixaCancelamento;
    }

    public void setBaixaCancelamento(Integer baixaCancelamento) {
        this.baixaCancelamento = baixaCancelamento;
    }

    @Field("baixa_diversa")
    public Integer getBaixaDiversa() {
        return baixaDiversa;
    }

    public void setBaixaDiversa(Integer baixaDiversa) {
        this.baixaDiversa = baixaDiversa;
    }
    
    @Field("ocultar_demonstrativo")
    public Integer getOcultarDemonstrativo() {
        return ocultarDemonstrativo;
    }

    public void setOcultarDemonstrativo(Integer ocultarDemonstrativo) {
        this.ocultarDemonstrativo = ocultarDemonstrativo;
    }    

    @Field("baixa_convenio")
    public Integer getBaixaConvenio() {
        return baixaConvenio;
    }

    public void setBaixaConvenio(Integer baixaConvenio) {
        this.baixaConvenio = baixaConvenio;
    }

    // The level is derived in the query by the database function count_char over pc.codigo and
    // '.'. This keeps it in step with the dotted code instead of storing it.
    @Lookup(columnAlias = "", column = "count_char(pc.codigo, '.')", alias = "nivel")
    public Integer getNivel() {
        return nivel;
    }

    public void setNivel(Integer nivel) {
        this.nivel = nivel;
    }

    // The linked ids on the next three columns point to other plan entries by id.
    @Field("id_plano_conta_passivo")
    public Integer getIdPlanoContaPassivo() {
        return idPlanoContaPassivo;
    }

    public void setIdPlanoContaPassivo(Integer idPlanoContaPassivo) {
        this.idPlanoContaPassivo = idPlanoContaPassivo;
    }
    
    @Field("id_plano_conta_ativo")
    public Integer getIdPlanoContaAtivo() {
        return idPlanoContaAtivo;
    }

    public void setIdPlanoContaAtivo(Integer idPlanoContaAtivo) {
        this.idPlanoContaAtivo = idPlanoContaAtivo;
    }    
    
    @Field("id_plano_conta_adiantamento")
    public Integer getIdPlanoContaAdiantamento() {
        return idPlanoContaAdiantamento;
    }

    public void setIdPlanoContaAdiantamento(Integer idPlanoContaAdiantamento) {
        this.idPlanoContaAdiantamento = idPlanoContaAdiantamento;
    }
    
    @Field("id_fornecedor")
    public Integer getIdFornecedor() {
        return idFornecedor;
    }

    public void setIdFornecedor(Integer idFornecedor) {
        this.idFornecedor = idFornecedor;
    }

    // The next five columns hold text account references, kept apart from the linked plan ids.
    @Field("conta_contabil")
    public String getContaContabil() {
        return contaContabil;
    }

    public void setContaContabil(String contaContabil) {
        this.contaContabil = contaContabil;
    }

    @Field("conta_resultado")
    public String getContaResultado() {
        return contaResultado;
    }

    public void setContaResultado(String contaResultado) {
        this.contaResultado = contaResultado;
    }

    @Field("conta_ativo")
    public String getContaAtivo() {
        return contaAtivo;
    }

    public void setContaAtivo(String contaAtivo) {
        this.contaAtivo = contaAtivo;
    }

    @Field("conta_passivo")
    public String getContaPassivo() {
        return contaPassivo;
    }

    public void setContaPassivo(String contaPassivo) {
        this.contaPassivo = contaPassivo;
    }

    @Field("conta_adiantamento")
    public String getContaAdiantamento() {
        return contaAdiantamento;
    }

    public void setContaAdiantamento(String contaAdiantamento) {
        this.contaAdiantamento = contaAdiantamento;
    }    
    
}
