/*
 * Collects the charge data of one boleto request: codes and text, nested objects for payer,
 * guarantor, protest, negative listing, interest, fine, discounts and divergent receipt, and three
 * lists for individual slips, charge messages and collection instructions. It is the dado_boleto
 * of ItauBoletoRequest. Almost every member is a plain accessor that stores or returns the
 * reference it is given. The one exception is the single-item setDados_individuais_boleto, which
 * creates the slip list on first use and appends to it. Amounts, dates and some counts are kept as
 * strings, so no parsing, rounding or format check happens here.
 */
package financeiro.webservice.itau.boleto.transientsv2;

import java.util.ArrayList;

public class DadoBoletoItauBoleto {
    private String descricao_instrumento_cobranca;
    private String tipo_boleto;
    private String texto_seu_numero;
    private String forma_envio;
    /**
     * This is an Integer rather than an int, so an unset count stays null instead of defaulting to
     * 0. Compare quantidade_maximo_parcial, which is held as text.
     */
    private Integer quantidade_parcelas;
    private ProtestoItauBoleto protesto;
    private PagadorItauBoleto pagador;
    private SacadorAvalistaItauBoleto sacador_avalista;
    private String codigo_carteira;
    private Long codigo_tipo_vencimento;
    /**
     * The title amount is text, and whatever string the caller sets is returned unchanged, with no
     * decimal handling in this class.
     */
    private String valor_total_titulo;
    /**
     * Holds one DadosIndividuaisBoletoItauBoleto per slip and stays null until one of its two
     * setters runs.
     */
    private ArrayList<DadosIndividuaisBoletoItauBoleto> dados_individuais_boleto;
    private ArrayList<ListaMensagemCobrancaItauBoleto> lista_mensagem_cobranca;
    private String codigo_especie;
    private String descricao_especie;
    private String codigo_aceite;
    private String data_emissao;
    private String valor_abatimento;
    private NegativacaoItauBoleto negativacao;
    private ArrayList<InstrucaoCobrancaItauBoleto> instrucao_cobranca;
    private JurosItauBoleto juros;
    private MultaItauBoleto multa;
    /**
     * The field is named desconto but typed DescontosItauBoleto, which itself holds a list of
     * individual discounts.
     */
    private DescontosItauBoleto desconto;
    private String quantidade_maximo_parcial;
    private RecebimentoDivergenteItauBoleto recebimento_divergente;
    private String desconto_expresso;

    public String getDescricao_instrumento_cobranca() {
        return descricao_instrumento_cobranca;
    }

    public void setDescricao_instrumento_cobranca(String descricao_instrumento_cobranca) {
        this.descricao_instrumento_cobranca = descricao_instrumento_cobranca;
    }

    public String getTipo_boleto() {
        return tipo_boleto;
    }

    public void setTipo_boleto(String tipo_boleto) {
        this.tipo_boleto = tipo_boleto;
    }

    public String getTexto_seu_numero() {
        return texto_seu_numero;
    }

    public void setTexto_seu_numero(String texto_seu_numero) {
        this.texto_seu_numero = texto_seu_numero;
    }

    public PagadorItauBoleto getPagador() {
        return pagador;
    }

    public void setPagador(PagadorItauBoleto pagador) {
        this.pagador = pagador;
    }

    public SacadorAvalistaItauBoleto getSacador_avalista() {
        return sacador_avalista;
    }

    public void setSacador_avalista(SacadorAvalistaItauBoleto sacador_avalista) {
        this.sacador_avalista = sacador_avalista;
    }

    public String getCodigo_carteira() {
        return codigo_carteira;
    }

    public void setCodigo_carteira(String codigo_carteira) {
        this.codigo_carteira = codigo_carteira;
    }

    public Long getCodigo_tipo_vencimento() {
        return codigo_tipo_vencimento;
    }

    public void setCodigo_tipo_vencimento(Long codigo_tipo_vencimento) {
        this.codigo_tipo_vencimento = codigo_tipo_vencimento;
    }

    public String getValor_total_titulo() {
        return valor_total_titulo;
    }

    public void setValor_total_titulo(String valor_total_titulo) {
        this.valor_total_titulo = valor_total_titulo;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this object. It is
     * null if neither setter has run.
     */
    public ArrayList<DadosIndividuaisBoletoItauBoleto> getDados_individuais_boleto() {
        return dados_individuais_boleto;
    }

    /**
     * Replaces the list reference outright. A later single-item call appends into this same list,
     * so the caller's list object is changed too.
     */
    public void setDados_individuais_boleto(ArrayList<DadosIndividuaisBoletoItauBoleto> dados_individuais_boleto) {
        this.dados_individuais_boleto = dados_individuais_boleto;
    }

    /**
     * Appends one slip, creating the list first when it is null. For example, on a fresh object
     * adding A gives [A], and then adding B gives [A, B]. After setDados_individuais_boleto(list)
     * with list [X], adding A makes that same list [X, A]. A literal null argument does not
     * compile without a cast, because both overloads accept null. A null held in a typed variable
     * is added as a null element.
     */
    public void setDados_individuais_boleto(DadosIndividuaisBoletoItauBoleto dadosIndividuaisBoleto) {
        // Without this check, the first add on a fresh object would throw NullPointerException.
        if (dados_individuais_boleto == null) {
            dados_individuais_boleto = new ArrayList<DadosIndividuaisBoletoItauBoleto>();
        }

        dados_individuais_boleto.add(dadosIndividuaisBoleto);
    }

    /**
     * Unlike dados_individuais_boleto, this list and instrucao_cobranca have only whole-list
     * setters, so callers build them before setting them.
     */
    public ArrayList<ListaMensagemCobrancaItauBoleto> getLista_mensagem_cobranca() {
        return lista_mensagem_cobranca;
    }

    public void setLista_mensagem_cobranca(ArrayList<ListaMensagemCobrancaItauBoleto> lista_mensagem_cobranca) {
        this.lista_mensagem_cobranca = lista_mensagem_cobranca;
    }

    public String getCodigo_especie() {
        return codigo_especie;
    }

    public void setCodigo_especie(String codigo_especie) {
        this.codigo_especie = codigo_especie;
    }

    public String getData_emissao() {
        return data_emissao;
    }

    /**
     * The emission date is free text, and no date format is enforced here.
     */
    public void setData_emissao(String data_emissao) {
        this.data_emissao = data_emissao;
    }

    public String getValor_abatimento() {
        return valor_abatimento;
    }

    public void setValor_abatimento(String valor_abatimento) {
        this.valor_abatimento = valor_abatimento;
    }

    public NegativacaoItauBoleto getNegativacao() {
        return negativacao;
    }

    public void setNegativacao(NegativacaoItauBoleto negativacao) {
        this.negativacao = negativacao;
    }

    public JurosItauBoleto getJuros() {
        return juros;
    }

    public void setJuros(JurosItauBoleto juros) {
        this.juros = juros;
    }

    public MultaItauBoleto getMulta() {
        return multa;
    }

    public void setMulta(MultaItauBoleto multa) {
        this.multa = multa;
    }

    public DescontosItauBoleto getDesconto() {
        return desconto;
    }

    public void setDesconto(DescontosItauBoleto desconto) {
        this.desconto = desconto;
    }

    public String getQuantidade_maximo_parcial() {
        return quantidade_maximo_parcial;
    }

    /**
     * This is held as a String even though it is a count, while quantidade_parcelas is an Integer.
     */
    public void setQuantidade_maximo_parcial(String quantidade_maximo_parcial) {
        this.quantidade_maximo_parcial = quantidade_maximo_parcial;
    }

    public String getForma_envio() {
        return forma_envio;
    }

    public void setForma_envio(String forma_envio) {
        this.forma_envio = forma_envio;
    }

    public Integer getQuantidade_parcelas() {
        return quantidade_parcelas;
    }

    public void setQuantidade_parcelas(Integer quantidade_parcelas) {
        this.quantidade_parcelas = quantidade_parcelas;
    }

    public ProtestoItauBoleto getProtesto() {
        return protesto;
    }

    public void setProtesto(ProtestoItauBoleto protesto) {
        this.protesto = protesto;
    }

    public String getDescricao_especie() {
        return descricao_especie;
    }

    public void setDescricao_especie(String descricao_especie) {
        this.descricao_especie = descricao_especie;
    }

    public String getCodigo_aceite() {
        return codigo_aceite;
    }

    public void setCodigo_aceite(String codigo_aceite) {
        this.codigo_aceite = codigo_aceite;
    }

    public ArrayList<InstrucaoCobrancaItauBoleto> getInstrucao_cobranca() {
        return instrucao_cobranca;
    }

    /**
     * Stores the given list by reference. Its entries are InstrucaoCobrancaItauBoleto items with a
     * code, a day count and a business-day flag.
     */
    public void setInstrucao_cobranca(ArrayList<InstrucaoCobrancaItauBoleto> instrucao_cobranca) {
        this.instrucao_cobranca = instrucao_cobranca;
    }

    public RecebimentoDivergenteItauBoleto getRecebimento_divergente() {
        return recebimento_divergente;
    }

    public void setRecebimento_divergente(RecebimentoDivergenteItauBoleto recebimento_divergente) {
        this.recebimento_divergente = recebimento_divergente;
    }

    public String getDesconto_expresso() {
        return desconto_expresso;
    }

    public void setDesconto_expresso(String desconto_expresso) {
        this.desconto_expresso = desconto_expresso;
    }
}
