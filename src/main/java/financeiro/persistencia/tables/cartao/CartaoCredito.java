/*
 * Maps a stored card row of tb_cartao_credito onto a bean for the swa persistency framework, with
 * lookups that pull the owner's profile data and the gateway description from joined tables.
 * Besides plain accessors, it holds static helpers. One infers the card brand from the leading
 * digits of a number, and another turns a brand constant into a gateway-specific spelling.
 * Instance helpers read the MM/yy expiry string to decide whether the card has expired or to split
 * out its month and year.
 */
package financeiro.persistencia.tables.cartao;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The profile join is inner, so a card appears only when its id_perfil matches a profile. The
 * gateway join is a left join, so a card without a gateway is still returned, with _gateway null.
 */
@Table(value = "tb_cartao_credito", generator = "gen_tb_cartao_credito", excludeFields = {""})
@QueryDefault(
        alias = "cart",
        from = "tb_cartao_credito cart inner join tb_perfil pf on pf.id_perfil = cart.id_perfil " +
                "\tleft join tb_cartao_credito_gateway ccg on ccg.id_cartao_credito_gateway = cart.id_cartao_credito_gateway ",
        where = "1=1")
public class CartaoCredito extends Base implements Serializable {

    private Integer idCartaoCredito;
    private Integer idPerfil;
    private Integer idCartaoCreditoGateway;
    private String token;
    private Integer tokenConfirmado;
    private Integer tokenIE;
    private String descricaoVisualCartao;
    private String numeroCartao;
    private String titularCartao;
    private String codigoSeguranca;
    private String dataValidade;
    public static final String VISA = "VISA";
    public static final String AURA = "AURA";
    public static final String AMEX = "AMEX";
    public static final String ELO = "ELO";
    public static final String HIPERCARD = "HIPERCARD";
    public static final String MASTERCARD = "MASTERCARD";
    public static final String SOROCRED = "SOROCRED";
    public static final String BNDES = "BNDES";
    public static final String DINERS = "DINERS";
    public static final String DISCOVER = "DISCOVER";
    public static final String JCB = "JCB";
    private String bandeira;
    private String status;
    private String proprietarioNome;
    private String proprietarioCpf;
    private String remoteIp;
    private String idClienteIntegradora;

    // Underscore fields are lookup-only values from the joined pf, ccg and card rows. They are not
    // written back to tb_cartao_credito.
    private String _nome;
    private String _email;
    private String _cpf;
    private String _cnpj;
    private String _tipoPessoa;
    
    private String _gateway;

    private String _numeroCripto;


    @Field(value = "id_cartao_credito", isPrimaryKey = true)
    public Integer getIdCartaoCredito() {
        return idCartaoCredito;
    }

    public void setIdCartaoCredito(Integer idCartaoCredito) {
        this.idCartaoCredito = idCartaoCredito;
    }

    @Field("id_cartao_credito_gateway")
    public Integer getIdCartaoCreditoGateway() {
        return idCartaoCreditoGateway;
    }

    public void setIdCartaoCreditoGateway(Integer idCartaoCreditoGateway) {
        this.idCartaoCreditoGateway = idCartaoCreditoGateway;
    }

    // Fixed at insert. An update never moves a card to another profile.
    @Field(value = "id_perfil", updatable = false)
    public Integer getIdPerfil() {
        return idPerfil;
    }

    public void setIdPerfil(Integer idPerfil) {
        this.idPerfil = idPerfil;
    }


    @Field(value = "numero_cartao")
    public String getNumeroCartao() {
        return numeroCartao;
    }

    // Translates a brand constant into the gateway's spelling, for example VISA to "Visa" and
    // MASTERCARD to "Master". Calls go through the constant's equals, so a null argument returns
    // null instead of throwing. HIPERCARD, SOROCRED, BNDES and any unknown value also return null.
    public static String convertBandeiraBraspag(String bandeira){
        if(VISA.equals(bandeira)){
            return "Visa";
        }
        
        if(MASTERCARD.equals(bandeira)){
            return "Master";
        }
        
        if(AMEX.equals(bandeira)){
            return "Amex";
        }
        
        if(ELO.equals(bandeira)){
            return "Elo";
        }
        
        if(AURA.equals(bandeira)){
            return "Aura";
        }
        
        if(JCB.equals(bandeira)){
            return "Jcb";
        }
        
        if(DINERS.equals(bandeira)){
            return "Diners";
        }
        
        if(DISCOVER.equals(bandeira)){
            return "Discover";
        }
        
            
        return null;
    }
    
    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }

    @Field(value = "titular_cartao")
    public String getTitularCartao() {
        return titularCartao;
    }

    public void setTitularCartao(String titularCartao) {
        this.titularCartao = titularCartao;
    }

    @Field(value = "codigo_seguranca")
    public String getCodigoSeguranca() {
        return codigoSeguranca;
    }

    public void setCodigoSeguranca(String codigoSeguranca) {
        this.codigoSeguranca = codigoSeguranca;
    }

    @Field(value = "data_validade")
    public String getDataValidade() {
        return dataValidade;
    }

    public void setDataValidade(String dataValidade) {
        this.dataValidade = dataValidade;
    }

    @Field(value = "bandeira")
    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    // EXACT match mode makes status filters compare whole values instead of partial matches.
    @Field(value = "status", matchMode = MatchMode.EXACT)
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Lookup(columnAlias = "pf", column = "nome", alias = "_nome")
    public String get_nome() {
        return _nome;
    }

    public void set_nome(String _nome) {
        this._nome = _nome;
    }

    @Lookup(columnAlias = "pf", column = "cpf", alias = "_cpf")
    public String get_cpf() {
        return _cpf;
    }

    public void set_cpf(String _cpf) {
        this._cpf = _cpf;
    }

    @Lookup(columnAlias = "pf", column = "cnpj", alias = "_cnpj")
    public String get_cnpj() {
        return _cnpj;
    }

    public void set_cnpj(String _cnpj) {
        this._cnpj = _cnpj;
    }

    @Lookup(columnAlias = "pf", column = "tipo_pessoa", alias = "_tipoPessoa")
    public String get_tipoPessoa() {
        return _tipoPessoa;
    }

    public void set_tipoPessoa(String _tipoPessoa) {
        this._tipoPessoa = _tipoPessoa;
    }


    // Checks prefixes in a fixed order, and the first match wins, so more specific ranges must
    // stay ahead of broad ones. Example: "5067..." returns ELO before the "50" AURA check or the
    // "5" MASTERCARD check. "4011..." returns ELO before the "4" VISA check, and "6011..." returns
    // DISCOVER. A number matching nothing returns null. The argument must be non-null, because
    // startsWith is called on it.
    public static String getBrandFromNumber(String number) {
        // Elo
        if (number.startsWith("636368") || number.startsWith("636369") || number.startsWith("636297")) {
            return ELO;
        }

        if (number.startsWith("506699") || number.startsWith("504175") || number.startsWith("438935")
                || number.startsWith("451416") || number.startsWith("5067") || number.startsWith("4576")
                || number.startsWith("4011")) {
            return ELO;
        }

        // Discover
        if (number.startsWith("6011") || number.startsWith("622") || number.startsWith("64") || number.startsWith("65")) {
            return DISCOVER;
        }

        // Diners Club
        if (number.startsWith("301") || number.startsWith("305") || number.startsWith("36") || number.startsWith("38")) {
            return DINERS;
        }

        // AMEX
        if (number.startsWith("34") || number.startsWith("37")) {
            return AMEX;
        }

        // Only 50-prefixed numbers not already claimed by the Elo prefixes 5067 and 506699 reach
        // this check.
        if(number.startsWith("50")){
            return AURA;
        }

        if(number.startsWith("35")){
            return JCB;
        }

        // Visa
        if (number.startsWith("4")) {
            return VISA;
        }

        // Mastercard
        if (number.startsWith("5") || number.startsWith("22")) {
            return MASTERCARD;
        }

        // Visa Teste
        if (number.startsWith("00000")) {
            return VISA;
        }

        return null;
    }


    // Read as alias.column, the two strings form the SQL expression replace(cart.numero_cartao,
    // substring(cart.numero_cartao, 1, 12), '************'). It swaps the first twelve characters
    // for asterisks, so "4111111111111111" becomes "************1111".
    @Lookup(columnAlias = "replace(cart", column = "numero_cartao, substring(cart.numero_cartao, 1, 12), '************')", alias = "_numeroCripto")
    public String get_numeroCripto() {
        return _numeroCripto;
    }

    public void set_numeroCripto(String _numeroCripto) {
        this._numeroCripto = _numeroCripto;
    }

    @Field(value = "token")
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Field(value = "token_confirmado")
    public Integer getTokenConfirmado() {
        return tokenConfirmado;
    }

    public void setTokenConfirmado(Integer tokenConfirmado) {
        this.tokenConfirmado = tokenConfirmado;
    }

    @Field(value = "descricao_visual_cartao")
    public String getDescricaoVisualCartao() {
        return descricaoVisualCartao;
    }

    public void setDescricaoVisualCartao(String descricaoVisualCartao) {
        this.descricaoVisualCartao = descricaoVisualCartao;
    }

    @Lookup(columnAlias = "pf", column = "email", alias = "_email")
    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    // A card stays valid through its whole expiry month. The parsed MM/yy gives the first day of
    // that month, one month is added, and the card counts as expired once that first day of the
    // next month is not after DateUtil's current date. For "03/25" the cutoff is the first of
    // April. Text that fails to parse is logged and treated as expired.
    public boolean expirou(){
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/yy");
            format.setLenient(false);  // strict parsing, out-of-range months are rejected
            Date expiry = format.parse(this.dataValidade);
            Calendar fimValidade = Calendar.getInstance();
            fimValidade.setTime(expiry);
            fimValidade.add(Calendar.MONTH, 1);
            return !fimValidade.getTime().after(DateUtil.getCurrentDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Field("token_ie")
    public Integer getTokenIE() {
        return tokenIE;
    }

    public void setTokenIE(Integer tokenIE) {
        this.tokenIE = tokenIE;
    }

    @Field("id_cliente_integradora")
    public String getIdClienteIntegradora() {
        return idClienteIntegradora;
    }

    public void setIdClienteIntegradora(String idClienteIntegradora) {
        this.idClienteIntegradora = idClienteIntegradora;
    }

    // Returns the first two characters of dataValidade, so "07/28" gives "07". A null or
    // one-character value throws inside the try, and the method then returns null.
    public String getMesValidade(){
        try {
            String dataClean = this.getDataValidade();
            return dataClean.substring(0,2);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    // Returns the last two characters, so "07/28" gives "28". It does not depend on the separator,
    // and the same short or null cases return null.
    public String getAnoValidade(){
        try {
            String dataClean = this.getDataValidade();
            return dataClean.substring(dataClean.length() - 2, dataClean.length());
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    // Null when the card has no gateway row, because of the left join in the default query.
    @Lookup(columnAlias = "ccg", column = "descricao", alias = "_gateway")
    public String get_gateway() {
        return _gateway;
    }

    public void set_gateway(String _gateway) {
        this._gateway = _gateway;
    }

    @Field("proprietario_nome")
    public String getProprietarioNome() {
        return proprietarioNome;
    }

    public void setProprietarioNome(String proprietarioNome) {
        this.proprietarioNome = proprietarioNome;
    }

    @Field("proprietario_cpf")
    public String getProprietarioCpf() {
        return proprietarioCpf;
    }

    public void setProprietarioCpf(String proprietarioCpf) {
        this.proprietarioCpf = proprietarioCpf;
    }

    @Field("remote_ip")
    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }
}
