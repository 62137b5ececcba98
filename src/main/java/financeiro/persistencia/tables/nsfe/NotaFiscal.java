/*
 * Maps one row of tb_nota_fiscal, a service invoice, onto a bean. Every non-static field without
 * an underscore is a column of that table, read and written through the @Field on its getter.
 * Every underscore field is filled through @Lookup from an alias in the @QueryDefault from-clause.
 * The static helpers turn an nfse_status string into a screen label, a row color or a yes/no check
 * against nfseStatuses, and the label helper is reused when email templates are filled. As a
 * Mailable the bean takes its recipient, profile id and tag values from the tomador lookups and
 * the note's own columns; as an ISchedulable it identifies itself to the job layer by its primary
 * key and the fixed type NOTA_FISCAL.
 */
package financeiro.persistencia.tables.nsfe;

import base.gui.GuiUtil;
import base.mail.Mailable;
import base.persistencia.tables.job.ISchedulable;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.util.TableEmailTag;
import base.util.validate.Validate;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Besides naming the table and the generator for new keys, the default query chains joins. Plain
 * JOINs make the issuing user with its employee and profile, the company, the tomador profile, the
 * company's city and state, the service and the gateway all required, so a note missing any of
 * those rows is absent from the result. LEFT JOINs keep the note when the cancelling user, the
 * tomador's city, state or country, or the batch is missing, and leave those lookups null. The
 * where clause 1=1 adds no restriction of its own.
 */
@Table(value = "tb_nota_fiscal", generator = "gen_tb_nota_fiscal", excludeFields = "")
@QueryDefault(
    alias = "nf",
    from = " tb_nota_fiscal nf " +
           "	JOIN tb_usuario us_emi " +
           "						ON (us_emi.id_usuario = nf.id_usuario_emissao) " +
           "	JOIN tb_funcionario fn_emi " +
           "					ON (fn_emi.id_funcionario = us_emi.id_funcionario) " +
           "	JOIN tb_perfil pf_emi" +
           "						ON (pf_emi.id_perfil = fn_emi.id_perfil) " +
           "	LEFT JOIN tb_usuario us_can " +
           "				ON (us_can.id_usuario = nf.id_usuario_cancelamento) " +
           "	LEFT JOIN tb_funcionario fn_can " +
           "			ON (fn_can.id_funcionario = us_can.id_funcionario) " +
           "	LEFT JOIN tb_perfil pf_can" +
           "					ON (pf_can.id_perfil = fn_can.id_perfil) " +
           "	JOIN tb_nota_fiscal_empresa ne " +
           "				ON (ne.id_nota_fiscal_empresa = nf.id_nota_fiscal_empresa) " +
           "	JOIN tb_perfil pf_tomador " +
           "					ON (pf_tomador.id_perfil = nf.id_perfil_tomador) " +
           "	LEFT JOIN tb_cidade cid_tomador " +
           "			ON (cid_tomador.id_cidade = pf_tomador.id_cidade) " +
           "	LEFT JOIN tb_estado est_tomador " +
           "			ON (est_tomador.id_estado = cid_tomador.id_estado) " +
           "	LEFT JOIN tb_pais pais_tomador " +
           "				ON (pais_tomador.id_pais = 	est_tomador.id_pais) " +
           "	JOIN tb_cidade cid_prestador " +
           "				ON (cid_prestador.id_cidade = ne.id_cidade_prestacao) " +
           "	JOIN tb_estado est_prestador " +
           "				ON (est_prestador.id_estado = cid_prestador.id_estado) " +
           "	JOIN tb_nota_fiscal_servico nf_ser " +
           "			ON (nf_ser.id_nota_fiscal_servico = nf.id_nota_fiscal_servico) " +
           "	LEFT JOIN tb_nota_fiscal_lote nfl " +
           "			ON (nfl.id_nota_fiscal_lote = nf.id_nota_fiscal_lote) " +
           "	JOIN tb_nota_fiscal_servico_gateway conf_nf ON (conf_nf.id_nota_fiscal_servico_gateway = ne.id_nota_fiscal_servico_gateway) " +
           "	",
    where = " 1=1 ")
public class NotaFiscal extends Base
    implements Mailable, ISchedulable {
   
    // Primary key column id_nota_fiscal; getJobIdReferencia hands the same value to the job layer,
    // so a bean without an id has no job reference.
    private Integer idNotaFiscal;
    // Issuing user id; its join to tb_usuario is an inner one, so the note only appears in
    // default-query results when this user, its employee and that employee's profile all exist.
    private Integer idUsuarioEmissao;
    // Cancelling user id, joined with LEFT JOIN: while it is null, _usuarioCancelamento stays null
    // too.
    private Integer idUsuarioCancelamento;

    // Values stored in nfse_status. All 23 NFSE_ constants appear in nfseStatuses, and the two
    // helpers below compare against them with equals, so a new status must be added to the array
    // and to both helpers to get a label, a color and pass isValidStatus.
    public static String NFSE_AUTORIZADA = "AUTORIZADA"; 
    public static String NFSE_CANCELADA = "CANCELADA";
    public static String NFSE_CANCELADA_MANUALMENTE = "CANCELADA_MANUALMENTE";
    public static String NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS = "NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS";
    public static String NFSE_DESCARTADA = "DESCARTADA";
    public static String NFSE_DISPENSADA = "DISPENSADA";
    public static String NFSE_REGISTRADA = "REGISTRADA";
    public static String NFSE_GERADA = "GERADA";
    public static String NFSE_REJEITADA = "REJEITADA";
    // DENEGADA has no branch in either helper: its label is the raw string and its color falls
    // through to white.
    public static String NFSE_DENEGADA = "DENEGADA";
    public static String NFSE_PENDENTE = "PENDENTE";
    public static String NFSE_ENVIADA = "ENVIADA";
    
    // Waiting states; AGUARDANDO_CONSULTA is labelled as waiting for a reply, and the two RETORNO
    // states get light green or light red depending on whether they follow an authorization or a
    // cancellation.
    public static String NFSE_AGUARDANDO_LIBERACAO_ENVIO = "AGUARDANDO_LIBERACAO_ENVIO";
    public static String NFSE_AGUARDANDO_ENVIO = "AGUARDANDO_ENVIO";
    public static String NFSE_AGUARDANDO_CONSULTA = "AGUARDANDO_CONSULTA";
    public static String NFSE_AGUARDANDO_CANCELAMENTO = "AGUARDANDO_CANCELAMENTO";
    public static String NFSE_AGUARDANDO_DESCARTE = "AGUARDANDO_DESCARTE";
    public static String NFSE_AGUARDANDO_RETORNO_AUTORIZACAO = "AGUARDANDO_RETORNO_AUTORIZACAO";
    public static String NFSE_AGUARDANDO_RETORNO_CANCELAMENTO = "AGUARDANDO_RETORNO_CANCELAMENTO";
    // All four error states map to the same dark red that rejected and cancelled notes use, so the
    // row color alone does not tell them apart; their labels do.
    public static String NFSE_ERRO_VALIDACAO = "ERRO_VALIDACAO";
    public static String NFSE_INTEGRACAO_ERRO = "INTEGRACAO_ERRO";
    public static String NFSE_ERRO_ENVIO_LOTE = "ERRO_ENVIO_LOTE";
    public static String NFSE_ERRO_ENVIO = "ERRO_ENVIO";
    
    // Current nfse_status value; the setter stores any string, and only isValidStatus checks it
    // against the known list.
    private String nfseStatus;

    // Built once at class initialization from the values the constants hold at that moment. Its
    // order differs from the declaration order, which does not matter to isValidStatus, its only
    // reader in this class, because that method only tests membership.
    public static final String[] nfseStatuses = {
        NFSE_AUTORIZADA, NFSE_CANCELADA, NFSE_CANCELADA_MANUALMENTE, NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,
        NFSE_DESCARTADA, NFSE_DISPENSADA, NFSE_REGISTRADA, NFSE_GERADA,
        NFSE_REJEITADA, NFSE_DENEGADA, NFSE_PENDENTE, NFSE_ENVIADA, NFSE_AGUARDANDO_LIBERACAO_ENVIO
        , NFSE_AGUARDANDO_ENVIO, NFSE_AGUARDANDO_CONSULTA, NFSE_AGUARDANDO_CANCELAMENTO,
        NFSE_AGUARDANDO_DESCARTE, NFSE_INTEGRACAO_ERRO, NFSE_ERRO_ENVIO, NFSE_ERRO_ENVIO_LOTE, NFSE_ERRO_VALIDACAO, NFSE_AGUARDANDO_RETORNO_CANCELAMENTO, NFSE_AGUARDANDO_RETORNO_AUTORIZACAO
    };

    // Processing-state strings that no code in this class reads. The stored texts differ from the
    // constant names (EM_PROCESSAMENTO, CONCLUIDA), so callers should compare through the
    // constants rather than by spelling out a name.
    public static String PROCESSAMENTO_AGUARDANDO = "AGUARDANDO";
    public static String PROCESSAMENTO_EM_EXECUCAO = "EM_PROCESSAMENTO";
    public static String PROCESSAMENTO_CONCLUIDO = "CONCLUIDA";
    // Mapped to status_processamento with MatchMode.EXACT; the setter accepts any string.
    private String statusProcessamento;
    // Integer flag in column processando, stored as given with no conversion to boolean.
    private Integer processando;

    // Deprecated yet still mapped to the situacao column through its getter, so reads and writes
    // of the row still carry it.
    @Deprecated
    private String situacao;

    // Strategy names for choosing a person from a transaction; nothing in this class reads them.
    public static final String UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO = "UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO";
    public static final String UTILIZAR_SOMENTE_PAGADOR_TRANSACAO = "UTILIZAR_SOMENTE_PAGADOR_TRANSACAO";
    public static final String UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE = "UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE";
    public static final String UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO = "UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO";
    public static final String UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE = "UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE";

    // Service description text; its getter strips a separator pattern and writes the result back
    // into this field.
    private String discriminacaoServico;
    private String numero;
    private String lote;
    private String idLote;
    private String idRps;
    private String numeroRps;
    private String serie;
    private String numeroProtocolo;
    private String retorno;
    private String motivoCancelamento;
    // ISS withholding flag stored on the note itself, kept apart from _issRetidoServico, which is
    // read from the service row and may differ.
    private Integer issRetido;
    // Held in column nfse_handle, not in a column named handle.
    private String handle;
    private String idIntegracao;
    private Integer enviada;
    

    // dataCompetencia is a java.sql.Date with no time of day, while the other four dates are
    // Timestamps.
    private Date dataCompetencia;
    private Timestamp dataEmissao;
    private Timestamp dataTransmissao;
    private Timestamp dataAutorizacao;
    private Timestamp dataCancelamento;
    private Integer idNotaFiscalServico;
    // aliquotaIss and aliquota are separate columns, aliquota_iss and aliquota, each set on its
    // own.
    private Double aliquotaIss;
    private Double aliquota;
    // Base reduction factor and percentage, each a nullable Double stored as given; no calculation
    // in this class uses them.
    private Double baseCalculoFatorDeducao;
    private Double baseCalculoPercentualReducao;
    // Monetary amounts are boxed Doubles, so any of them may be null, and unboxing one in
    // arithmetic would then throw NullPointerException.
    private Double valorServicos;
    private Double valorDeducoes;
    private Double valorBaseCalculo;
    private Double valorDescontoIncondicionado;
    private Double valorDescontoCondicionado;
    private Double valorIss;
    private Double valorIssRetido;
        
    private Double valorEncagosRecebidosTransacao;
    private Double valorDescontosConcedidosTransacao;
    
    // Stored approximate tax amounts, distinct from _valorAproximadoTributos, which the default
    // query computes from the gateway rate at read time.
    private Double valorCalculadoTributoMunicipalAproximado;
    private Double valorCalculadoTributoFederalAproximado;
    
    // Tomador profile id, inner-joined to tb_perfil; getEmailIdPerfil returns it as the email
    // recipient's profile.
    private Integer idPerfilTomador;
    private Integer idNotaFiscalGuiaRetencao;

    // Each underscore field from here on holds data from a joined table, filled through the
    // @Lookup on its getter rather than stored in tb_nota_fiscal.
    private String _usuarioEmissao;
    private String _usuarioCancelamento;
    private String _nomeTomador;
    private String _nomeImpressaoTomador;
    private String _sexoTomador;
    private Date _dataNascimento;
    private String _cpfTomador;
    private String _cnpjTomador;
    private String _tipoPessoaTomador;
    private String _rgTomador;
    private String _emailTomador;
    private String _emailStatusTomador;
    private String _logradouroTomador;
    private String _complementoTomador;
    private String _numeroEnderecoTomador;    
    private String _bairroTomador;
    private String _codigoIBGECidadeTomador;
    private Integer _idCidadeTomador;
    private String _cidadeTomador;
    private Integer _idUfTomador;
    private String _siglaUfTomador;
    private String _cepTomador;
    private String _telefoneTomador;
    private String _celularTomador;
    private String _inscricaoMunicipalTomador;
    // Tomador password column, read from pf_tomador and inserted into templates by the <SENHA>
    // tag.
    private String _senhaTomador;
    private String _loginTomador;
    // Integer from pais_estrangeiro of the left-joined country; null when the tomador has no city,
    // state or country row.
    private Integer _isPaisEstrangeiroTomador;
    private String _codigoIbgePaisTomador;
    
    
    // Prestador data comes from the company row ne, and its city from ne.id_cidade_prestacao, so
    // every note of one company shares these values.
    private String _nomeComercialPrestador;
    private String _cnpjPrestador;
    private String _inscricaoMunicipalPrestador;
    private String _codigoIBGECidadePrestador;
    private Integer _idCidadePrestador;
    
    private String _descricaoServico;
    private String _codigoItemListaServico;
    private String _codigoSubItemListaServico;
    private String _operacaoServico;
    private String _codigoCnaeServico;
    private String _codigoTributacaoMunicipioServico;
    private Integer _tipoTributacaoServico;
    private Integer _issRetidoServico;
    private Integer _incluirItemListaServicoAdicional;
    private Integer _naturezaTributacaoServico;
    private Integer _exigibilidadeIssServico;
    
    private String _descricaoEmpresa;
    private String _conteudoTx2Adicional;
    
    // Company id; it is inner-joined and also decides the gateway, because conf_nf is joined
    // through ne.id_nota_fiscal_servico_gateway.
    private Integer idNotaFiscalEmpresa;

    private Double _valorAproximadoTributos;
    // Column email_enviado, an Integer flag stored as given.
    private Integer emailEnviado;
    // Batch id, left-joined to tb_nota_fiscal_lote; when it is null, _loteStatus is null as well.
    private Integer idNotaFiscalLote;
    private String _loteStatus;
    
    private Integer _idNotaFiscalServicoGateway;
    private String _descricaoGateway;
    // Gateway read from conf_nf.gateway, typed as GatewayNotaFiscal.
    private GatewayNotaFiscal _gateway;
    
    // No-argument constructor; every field starts null.
    public NotaFiscal() {
       
    }

    // Sets only the primary key; every other field stays null until it is set or loaded.
    public NotaFiscal(Integer idNotaFiscal) {
        this.idNotaFiscal = idNotaFiscal;
        }
    
        // Maps a status code to its Portuguese label by calling equals on each constant, so a null
        // status matches no branch. Codes without a branch, such as DENEGADA or any unknown text,
        // come back unchanged, and null returns null. Example: ERRO_ENVIO_LOTE gives Erro no envio
        // do lote, while DENEGADA gives DENEGADA.
        public static String getStatusNotaFiscal(String status){
            if(NFSE_GERADA.equals(status)) {
                return "Gerada";
            } else if(NFSE_PENDENTE.equals(status)) {
                return "Pendente";
            } else if(NFSE_REJEITADA.equals(status)) {
                return "Rejeitada";
            } else if(NFSE_CANCELADA.equals(status)) {
                return "Cancelada";
            } else if(NFSE_AUTORIZADA.equals(status)) {
                return "Autorizada";
            } else if(NFSE_DESCARTADA.equals(status)) {
                return "Descartada";
            }else if(NFSE_CANCELADA_MANUALMENTE.equals(status)) {
                return "Cancelada manualmente";
            }else if(NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(status)) {
                return "Cancelada por excesso de tentativas";
            }else if(NFSE_REGISTRADA.equals(status)) {
                return "Registrada";
            }else if(NFSE_ENVIADA.equals(status)) {
                return "Enviada";
            }else if(NFSE_DISPENSADA.equals(status)) {
                return "Dispensada";
            }else if(NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(status)) {
                return "Aguardando liberação para envio";
            }else if(NFSE_AGUARDANDO_ENVIO.equals(status)) {
                return "Aguardando envio";
            }else if(NFSE_AGUARDANDO_CONSULTA.equals(status)) {
                return "Aguardando retorno";
            }else if(NFSE_AGUARDANDO_CANCELAMENTO.equals(status)) {
                return "Aguardando cancelamento";
            }else if(NFSE_AGUARDANDO_DESCARTE.equals(status)) {
                return "Aguardando descarte";
            }else if(NFSE_INTEGRACAO_ERRO.equals(status)) {
                // INTEGRACAO_ERRO is labelled as a send error that asks the user to check the
                // data, separate from the plain ERRO_ENVIO label.
                return "Erro no Envio - Verifique os dados";
            }else if(NFSE_ERRO_ENVIO.equals(status)) {
                return "Erro durante o envio";
            }else if(NFSE_ERRO_ENVIO_LOTE.equals(status)) {
                return "Erro no envio do lote";
            }else if(NFSE_ERRO_VALIDACAO.equals(status)) {
                return "Erro de validação";
            }else if(NFSE_AGUARDANDO_RETORNO_AUTORIZACAO.equals(status)) {
                return "Aguardando retorno autorização";
            }else if(NFSE_AGUARDANDO_RETORNO_CANCELAMENTO.equals(status)) {
                return "Aguardando retorno cancelamento";
            } else {
                return status;
            }
        }  


        // Picks a row color per status through the same equals chain. No status throws, since
        // unknown codes and null reach the final white. Light green covers generated, registered,
        // sent, waiting-to-send and waiting-for-authorization states; dark green covers only
        // AUTORIZADA; dark red covers rejections, cancellations and errors; light red covers the
        // waiting cancel, discard and cancel-return states; light blue covers AGUARDANDO_CONSULTA.
        public static Color getCorStatusNotaFiscal(String status){
            if(NFSE_GERADA.equals(status) || NFSE_REGISTRADA.equals(status) || NFSE_ENVIADA.equals(status)) {
                return GuiUtil.getVerdeClaro();
            } else if(NFSE_REJEITADA.equals(status)) {
                return GuiUtil.getVermelhoEscuro();
            } else if(NFSE_CANCELADA.equals(status) || NFSE_CANCELADA_MANUALMENTE.equals(status) || NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(status)) {
                return GuiUtil.getVermelhoEscuro();
            } else if(NFSE_PENDENTE.equals(status)) {
                // PENDENTE and AGUARDANDO_LIBERACAO_ENVIO share this RGB triple, which is built
                // anew on each call rather than taken from GuiUtil.
                return new Color(228,192,123);
            } else if(NFSE_AUTORIZADA.equals(status)) {
                return GuiUtil.getVerdeEscuro();
            } else if(NFSE_DESCARTADA.equals(status)) {
                // DESCARTADA alone has its own RGB triple.
                return new Color(230,109,70);
            }else if(NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(status)) {
                return new Color(228,192,123);
            }else if(NFSE_AGUARDANDO_ENVIO.equals(status)) {
                return GuiUtil.getVerdeClaro();
            }else if(NFSE_AGUARDANDO_CONSULTA.equals(status)) {
                return GuiUtil.getAzulClaro();
            }else if(NFSE_AGUARDANDO_CANCELAMENTO.equals(status)) {
                return GuiUtil.getVermelhoClaro();
            }else if(NFSE_AGUARDANDO_DESCARTE.equals(status)) {
                return GuiUtil.getVermelhoClaro();
            }else if(NFSE_ERRO_ENVIO.equals(status)) {
                return GuiUtil.getVermelhoEscuro();
            }else if(NFSE_INTEGRACAO_ERRO.equals(status)) {
                return GuiUtil.getVermelhoEscuro();
            }else if(NFSE_ERRO_ENVIO_LOTE.equals(status)) {
                return GuiUtil.getVermelhoEscuro();
            }else if(NFSE_ERRO_VALIDACAO.equals(status)) {
                return GuiUtil.getVermelhoEscuro();
            }else if(NFSE_AGUARDANDO_RETORNO_AUTORIZACAO.equals(status)) {
                return GuiUtil.getVerdeClaro();
            }else if(NFSE_AGUARDANDO_RETORNO_CANCELAMENTO.equals(status)) {
                return GuiUtil.getVermelhoClaro();
            }else {
                // Reached by DENEGADA, DISPENSADA, null and any unlisted string.
                return Color.WHITE;
            }
        }
        
        /** Verifies if the status exists on nfseStatuses array. */
        public static boolean isValidStatus(String status) {
            // Membership test using equals on each element. Null gives false because every element
            // is a non-null literal, and the check is case-sensitive, so autorizada fails.
            return Arrays.asList(nfseStatuses).contains(status);
        }
        
        // isPrimaryKey marks id_nota_fiscal as the row key; as with every column here, the mapping
        // is declared on the getter.
        @Field(value = "id_nota_fiscal", isPrimaryKey = true)
        public Integer getIdNotaFiscal() {
            return idNotaFiscal;
        }

        public void setIdNotaFiscal(Integer idNotaFiscal) {
            this.idNotaFiscal = idNotaFiscal;
        }
        
        
        // Issuing user id; pf_emi.nome, reached from it through the user and the employee, becomes
        // _usuarioEmissao.
        @Field("id_usuario_emissao")
        public Integer getIdUsuarioEmissao() {
            return idUsuarioEmissao;
        }

        public void setIdUsuarioEmissao(Integer idUsuarioEmissao) {
            this.idUsuarioEmissao = idUsuarioEmissao;
        }
        

        // Service id; the inner join to tb_nota_fiscal_servico supplies the service lookups such
        // as _descricaoServico and _codigoCnaeServico.
        @Field("id_nota_fiscal_servico")
        public Integer getIdNotaFiscalServico() {
            return idNotaFiscalServico;
        }

        public void setIdNotaFiscalServico(Integer idNotaFiscaServico) {
            this.idNotaFiscalServico = idNotaFiscaServico;
        }

        // The status column is matched with MatchMode.EXACT_V2, unlike the EXACT used for
        // idIntegracao and statusProcessamento.
        @Field(value = "nfse_status", matchMode = MatchMode.EXACT_V2)
        public String getNfseStatus() {
            return nfseStatus;
        }

        public void setNfseStatus(String status) {
            this.nfseStatus = status;
        }
        
        // Issue timestamp; processTagsReplacing formats it through DateUtil.getDataDDMMYYYY for
        // the <NOTA_FISCAL_DATA_EMISSAO> tag.
        @Field("data_emissao")
        public Timestamp getDataEmissao () {
            return dataEmissao;
        }
        
        public void setDataEmissao(Timestamp dataEmissao) {
            this.dataEmissao = dataEmissao;    
        }
        
        
        @Field("data_autorizacao")
        public Timestamp getDataAutorizacao() {
            return dataAutorizacao;
        }

        public void setDataAutorizacao(Timestamp dataAutorizacao) {
            this.dataAutorizacao = dataAutorizacao;
        }
        
        @Field("data_cancelamento")
        public Timestamp getDataCancelamento() {
            return dataCancelamento;
        }

        public void setDataCancelamento(Timestamp dataCancelamento) {
            this.dataCancelamento = dataCancelamento;
        }
        
        
        // Cancellation reason text, stored as given.
        @Field("motivo_cancelamento")
        public String getMotivoCancelamento() {
            return motivoCancelamento;
        }

        public void setMotivoCancelamento(String motivoCancelamento) {
            this.motivoCancelamento = motivoCancelamento;
        }

        // Invoice number; the <NOTA_FISCAL_NUMERO_NOTA> tag inserts it escaped, or empty text when
        // it is null.
        @Field("numero")
        public String getNumero() {
            return numero;
        }

        public void setNumero(String numero) {
            this.numero = numero;
        }
        
        // Batch number text in column lote, separate from idLote and from the idNotaFiscalLote
        // key.
        @Field("lote")
        public String getLote() {
            return lote;
        }

        public void setLote(String lote) {
            this.lote = lote;
        }
        
        // Return text stored as given in column retorno.
        @Field("retorno")
        public String getRetorno() {
            return retorno;
        }

        public void setRetorno(String retorno) {
            this.retorno = retorno;
        }

        @Field("aliquota_iss")
        public Double getAliquotaIss() {
            return aliquotaIss;
        }

        public void setAliquotaIss(Double aliquotaIss) {
            this.aliquotaIss = aliquotaIss;
        }
         
        
        // Tomador profile id; because the join is inner, every note the default query lists has a
        // tomador profile.
        @Field("id_perfil_tomador")
        public Integer getIdPerfilTomador() {
            return idPerfilTomador;
        }

        public void setIdPerfilTomador(Integer idPerfilTomador) {
            this.idPerfilTomador = idPerfilTomador;
        }

        // Service value; it also feeds the computed _valorAproximadoTributos.
        @Field("valor_servicos")
        public Double getValorServicos() {
            return valorServicos;
        }

        public void setValorServicos(Double valorServicos) {
            this.valorServicos = valorServicos;
        }

        @Field("valor_deducoes")
        public Double getValorDeducoes() {
            return valorDeducoes;
        }

        public void setValorDeducoes(Double valorDeducoes) {
            this.valorDeducoes = valorDeducoes;
        }

        @Field("valor_base_calculo")
        public Double getValorBaseCalculo() {
            return valorBaseCalculo;
        }

        public void setValorBaseCalculo(Double valorBaseCalculo) {
            this.valorBaseCalculo = valorBaseCalculo;
        }
        
        @Field("valor_desconto_incondicionado")
        public Double getValorDescontoIncondicionado() {
            return valorDescontoIncondicionado;
        }

        public void setValorDescontoIncondicionado(Double valorDesconto) {
            this.valorDescontoIncondicionado = valorDesconto;
        }

        
       
       
        // Issuer name taken from pf_emi.nome, reached through us_emi and fn_emi, so it is the
        // profile's name.
        @Lookup(columnAlias = "pf_emi", column = "nome", alias = "_usuarioEmissao")
        public String get_usuarioEmissao() {
            return _usuarioEmissao;
        }

        public void set_usuarioEmissao(String _usuarioEmissao) {
            this._usuarioEmissao = _usuarioEmissao;
        }
        
        // Canceller name from the left-joined pf_can chain; null when idUsuarioCancelamento is
        // null.
        @Lookup(columnAlias = "pf_can", column = "nome", alias = "_usuarioCancelamento")
        public String get_usuarioCancelamento() {
            return _usuarioCancelamento;
        }

        public void set_usuarioCancelamento(String _usuarioCancelamento) {
            this._usuarioCancelamento = _usuarioCancelamento;
        }

        // Tomador name; used for NOMEDAPESSOA, <NOME>, the <NOME_IMPRESSAO> fallback and
        // getEmailNomeDestinatario.
        @Lookup(columnAlias = "pf_tomador", column = "nome", alias = "_nomeTomador")
        public String get_nomeTomador() {
            return _nomeTomador;
        }

        public void set_nomeTomador(String _nomeTomador) {
            this._nomeTomador = _nomeTomador;
        }

        @Lookup(columnAlias = "pf_tomador", column = "cpf", alias = "_cpfTomador")
        public String get_cpfTomador() {
            return _cpfTomador;
        }

        public void set_cpfTomador(String _cpfTomador) {
            this._cpfTomador = _cpfTomador;
        }

        @Lookup(columnAlias = "pf_tomador", column = "cnpj", alias = "_cnpjTomador")
        public String get_cnpjTomador() {
            return _cnpjTomador;
        }

        public void set_cnpjTomador(String _cnpjTomador) {
            this._cnpjTomador = _cnpjTomador;
        }
        
        @Lookup(columnAlias = "pf_tomador", column = "tipo_pessoa", alias = "_tipoPessoaTomador")
        public String get_tipoPessoaTomador() {
            return _tipoPessoaTomador;
        }

        public void set_tipoPessoaTomador(String _tipoPessoaTomador) {
            this._tipoPessoaTomador = _tipoPessoaTomador;
        }

        @Lookup(columnAlias = "pf_tomador", column = "rg", alias = "_rgTomador")
        public String get_rgTomador() {
            return _rgTomador;
        }

        public void set_rgTomador(String _rgTomador) {
            this._rgTomador = _rgTomador;
        }

        // Tomador email, returned by getEmailDestinatario as the recipient address.
        @Lookup(columnAlias = "pf_tomador", column = "email", alias = "_emailTomador")
        public String get_emailTomador() {
            return _emailTomador;
        }

        public void set_emailTomador(String _emailTomador) {
            this._emailTomador = _emailTomador;
        }
        
        @Lookup(columnAlias = "pf_tomador", column = "email_status", alias = "_emailStatusTomador")
        public String get_emailStatusTomador() {
            return _emailStatusTomador;
        }

        public void set_emailStatusTomador(String _emailStatusTomador) {
            this._emailStatusTomador = _emailStatusTomador;
        }
        
        // Delegates to the tomador email status lookup, so it is null whenever that lookup was not
        // filled.
        public String getEmailStatus(){
					return get_emailStatusTomador();
        }
            
        @Lookup(columnAlias = "pf_tomador", column = "numero", alias = "_numeroEnderecoTomador")
        public String get_numeroEnderecoTomador() {
            return _numeroEnderecoTomador;
        }

        public void set_numeroEnderecoTomador(String _numeroEnderecoTomador) {
            this._numeroEnderecoTomador = _numeroEnderecoTomador;
        }
        
        @Lookup(columnAlias = "pf_tomador", column = "bairro", alias = "_bairroTomador")
        public String get_bairroTomador() {
            return _bairroTomador;
        }

        @Lookup(columnAlias = "pf_tomador", column = "logradouro", alias = "_logradouroTomador")
        public String get_logradouroTomador() {
            return _logradouroTomador;
        }

        public void set_logradouroTomador(String _logradouroTomador) {
            this._logradouroTomador = _logradouroTomador;
        }

        @Lookup(columnAlias = "pf_tomador", column = "complemento", alias = "_complementoTomador")
        public String get_complementoTomador() {
            return _complementoTomador;
        }

        public void set_complementoTomador(String _complementoTomador) {
            this._complementoTomador = _complementoTomador;
        }

        
        public void set_bairroTomador(String _bairroTomador) {
            this._bairroTomador = _bairroTomador;
        }
        
        // Tomador city data comes through a LEFT JOIN on pf_tomador.id_cidade, so the city, state
        // and country lookups are null for a tomador without a city.
        @Lookup(columnAlias = "cid_tomador", column = "codigo_ibge", alias = "_codigoIBGECidadeTomador")
        public String get_codigoIBGECidadeTomador() {
            return _codigoIBGECidadeTomador;
        }

        public void set_codigoIBGECidadeTomador(String _codigoIBGECidadeTomador) {
            this._codigoIBGECidadeTomador = _codigoIBGECidadeTomador;
        }

        @Lookup(columnAlias = "cid_tomador", column = "id_cidade", alias = "_idCidadeTomador")
        public Integer get_idCidadeTomador() {
            return _idCidadeTomador;
        }

        public void set_idCidadeTomador(Integer _idCidadeTomador) {
            this._idCidadeTomador = _idCidadeTomador;
        }

        
        // Country flag from pais_tomador, reached through the tomador's state; null when any link
        // in that chain is missing.
        @Lookup(columnAlias = "pais_tomador", column = "pais_estrangeiro", alias = "_isPaisEstrangeiroTomador")
        public Integer get_isPaisEstrangeiroTomador() {
            return _isPaisEstrangeiroTomador;
        }

        public void set_isPaisEstrangeiroTomador(Integer _isPaisEstrangeiroTomador) {
            this._isPaisEstrangeiroTomador = _isPaisEstrangeiroTomador;
        }
        
        
        @Lookup(columnAlias = "cid_tomador", column = "descricao", alias = "_cidadeTomador")
        public String get_cidadeTomador() {
            return _cidadeTomador;
        }

        public void set_cidadeTomador(String _cidadeTomador) {
            this._cidadeTomador = _cidadeTomador;
        }

        @Lookup(columnAlias = "pf_tomador", column = "cep", alias = "_cepTomador")
        public String get_cepTomador() {
            return _cepTomador;
        }

        public void set_cepTomador(String _cepTomador) {
            this._cepTomador = _cepTomador;
        }

        @Lookup(columnAlias = "pf_tomador", column = "fone", alias = "_telefoneTomador")
        public String get_telefoneTomador() {
            return _telefoneTomador;
        }

        public void set_telefoneTomador(String _telefoneTomador) {
            this._telefoneTomador = _telefoneTomador;
        }

        
        @Lookup(columnAlias = "pf_tomador", column = "celular", alias = "_celularTomador")
        public String get_celularTomador() {
            return _celularTomador;
        }

        public void set_celularTomador(String _celularTomador) {
            this._celularTomador = _celularTomador;
        }

        // Company fields come from ne, which is joined on id_nota_fiscal_empresa.
        @Lookup(columnAlias = "ne", column = "nome_comercial", alias = "_nomeComercialPrestador")
        public String get_nomeComercialPrestador() {
            return _nomeComercialPrestador;
        }

        public void set_nomeComercialPrestador(String _nomeComercialPrestador) {
            this._nomeComercialPrestador = _nomeComercialPrestador;
        }

        @Lookup(columnAlias = "ne", column = "cnpj", alias = "_cnpjPrestador")
        public String get_cnpjPrestador() {
            return _cnpjPrestador;
        }

        public void set_cnpjPrestador(String _cnpjPrestador) {
            this._cnpjPrestador = _cnpjPrestador;
        }

        @Lookup(columnAlias = "ne", column = "inscricao_municipal", alias = "_inscricaoMunicipalPrestador")
        public String get_inscricaoMunicipalPrestador() {
            return _inscricaoMunicipalPrestador;
        }

        public void set_inscricaoMunicipalPrestador(String _inscricaoMunicipalPrestador) {
            this._inscricaoMunicipalPrestador = _inscricaoMunicipalPrestador;
        }
      
        // The prestador city is inner-joined via ne.id_cidade_prestacao, so a company without a
        // matching city drops all its notes from the default query.
        @Lookup(columnAlias = "cid_prestador", column = "codigo_ibge", alias = "_codigoIBGECidadePrestador")
        public String get_codigoIBGECidadePrestador() {
            return _codigoIBGECidadePrestador;
        }

        public void set_codigoIBGECidadePrestador(String _codigoIBGECidadePrestador) {
            this._codigoIBGECidadePrestador = _codigoIBGECidadePrestador;
        }

        @Lookup(columnAlias = "cid_prestador", column = "id_cidade", alias = "_idCidadePrestador")
        public Integer get_idCidadePrestador() {
            return _idCidadePrestador;
        }

        public void set_idCidadePrestador(Integer _idCidadePrestador) {
            this._idCidadePrestador = _idCidadePrestador;
        }
        
        // Service lookups from nf_ser, the row named by idNotaFiscalServico.
        @Lookup(columnAlias = "nf_ser", column = "descricao", alias = "_descricaoServico")
        public String get_descricaoServico() {
            return _descricaoServico;
        }

        public void set_descricaoServico(String _descricaoServicos) {
            this._descricaoServico = _descricaoServicos;
        }

        @Lookup(columnAlias = "nf_ser", column = "codigo_item_lista_servico", alias = "_codigoItemListaServico")
        public String get_codigoItemListaServico() {
            return _codigoItemListaServico;
        }

        public void set_codigoItemListaServico(String _codigoItemListaServico) {
            this._codigoItemListaServico = _codigoItemListaServico;
        }

        @Lookup(columnAlias = "nf_ser", column = "codigo_cnae", alias = "_codigoCnaeServico")
        public String get_codigoCnaeServico() {
            return _codigoCnaeServico;
        }

        public void set_codigoCnaeServico(String _codigoCnaeServico) {
            this._codigoCnaeServico = _codigoCnaeServico;
        }

        @Lookup(columnAlias = "nf_ser", column = "codigo_tributacao_municipio", alias = "_codigoTributacaoMunicipioServico")
        public String get_codigoTributacaoMunicipioServico() {
            return _codigoTributacaoMunicipioServico;
        }

        public void set_codigoTributacaoMunicipioServico(String _codigoTributacaoMunicipioServico) {
            this._codigoTributacaoMunicipioServico = _codigoTributacaoMunicipioServico;
        }

        @Lookup(columnAlias = "nf_ser", column = "tipo_tributacao", alias = "_tipoTributacaoServico")
        public Integer get_tipoTributacaoServico() {
            return _tipoTributacaoServico;
        }

        public void set_tipoTributacaoServico(Integer _tipoTributacao) {
            this._tipoTributacaoServico = _tipoTributacao;
        }

        @Lookup(columnAlias = "nf_ser", column = "natureza_tributacao", alias = "_naturezaTributacaoServico")
        public Integer get_naturezaTributacaoServico() {
            return _naturezaTributacaoServico;
        }

        public void set_naturezaTributacaoServico(Integer _naturezaTributacaoServico) {
            this._naturezaTributacaoServico = _naturezaTributacaoServico;
        }


        // Description from the company row, ne.descricao.
        @Lookup(columnAlias = "ne", column = "descricao", alias = "_descricaoEmpresa")
        public String get_descricaoEmpresa() {
            return _descricaoEmpresa;
        }

        public void set_descricaoEmpresa(String _descricaoEmpresa) {
            this._descricaoEmpresa = _descricaoEmpresa;
        }
        
        // The note's own ISS withholding flag, an Integer; compare it with _issRetidoServico from
        // the service row.
        @Field("iss_retido")
        public Integer getIssRetido() {
            return issRetido;
        }

        public void setIssRetido(Integer issRetido) {
            this.issRetido = issRetido;
        }

        @Field("valor_iss")
        public Double getValorIss() {
            return this.valorIss;
        }

        public void setValorIss(Double valorIss) {
            this.valorIss = valorIss;
        }

        @Field("valor_iss_retido")
        public Double getValorIssRetido() {
            return valorIssRetido;
        }

        public void setValorIssRetido(Double valorIssRetido) {
            this.valorIssRetido = valorIssRetido;
        }
        
        
        // Withholding flag as configured on the service row; it may differ from the issRetido
        // saved on the note.
        @Lookup(columnAlias = "nf_ser", column = "iss_retido", alias = "_issRetidoServico")
        public Integer get_issRetidoServico() {
            return _issRetidoServico;
        }

        public void set_issRetidoServico(Integer _issRetidoServico) {
            this._issRetidoServico = _issRetidoServico;
        }
        
        @Field("base_calculo_fator_deducao")
        public Double getBaseCalculoFatorDeducao() {
            return baseCalculoFatorDeducao;
        }

        public void setBaseCalculoFatorDeducao(Double baseCalculoFatorReducao) {
            this.baseCalculoFatorDeducao = baseCalculoFatorReducao;
        }
      
        

        @Field("base_calculo_percentual_reducao")        
        public Double getBaseCalculoPercentualReducao() {
            return baseCalculoPercentualReducao;
        }

        public void setBaseCalculoPercentualReducao(Double baseCalculoPercentualReducao) {
            this.baseCalculoPercentualReducao = baseCalculoPercentualReducao;
        }
        
        @Field("valor_desconto_condicionado")
        public Double getValorDescontoCondicionado() {
            return valorDescontoCondicionado;
        }

        public void setValorDescontoCondicionado(Double valorDescontoCondicionado) {
            this.valorDescontoCondicionado = valorDescontoCondicionado;
        }
        
        @Field("discriminacao_servico")
        public String getDiscriminacaoServico() {
            
            // replaceAll removes each occurrence of the three-part separator and writes the result
            // back into the field, so reading through this getter changes the bean. Example: Aula;
            // ; ;Material becomes AulaMaterial. The pattern contains no regex metacharacters, so
            // it matches literally; a null value is returned untouched.
            if (discriminacaoServico != null) {
               discriminacaoServico = discriminacaoServico.replaceAll("; ; ;", "");
            } 
            return discriminacaoServico;
        }

        public void setDiscriminacaoServico(String discriminacaoServico) {
            this.discriminacaoServico = discriminacaoServico;
        }
        
        @Field("data_transmissao")
        public Timestamp getDataTransmissao() {
            return dataTransmissao;
        }

        public void setDataTransmissao(Timestamp dataTransmissao) {
            this.dataTransmissao = dataTransmissao;
        }
        
        @Field("nfse_handle")
        public String getHandle() {
            return handle;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }
        
         
        // Integration id, matched with MatchMode.EXACT.
        @Field(value="nfse_idintegracao", matchMode = MatchMode.EXACT)
        public String getIdIntegracao() {
            return idIntegracao;
        }

        public void setIdIntegracao(String idIntegracao) {
            this.idIntegracao = idIntegracao;
        }
        
        // Deprecated getter that is still annotated, so the situacao column remains part of the
        // mapping.
        @Deprecated
        @Field("situacao")
        public String getSituacao() {
            return situacao;
        }

        @Deprecated
        public void setSituacao(String situacao) {
            this.situacao = situacao;
        }
        
        // idLote is the String column id_lote, separate from the Integer idNotaFiscalLote used for
        // the batch join.
        @Field("id_lote")
        public String getIdLote() {
            return idLote;
        }

        public void setIdLote(String idLote) {
            this.idLote = idLote;
        }

        

        @Field("id_rps")
        public String getIdRps() {
            return idRps;
        }

        public void setIdRps(String idRps) {
            this.idRps = idRps;
        }

        // RPS number; inserted by the <NOTA_FISCAL_NUMERO_RPS> tag.
        @Field("numero_rps")
        public String getNumeroRps() {
            return numeroRps;
        }

        public void setNumeroRps(String numeroRps) {
            this.numeroRps = numeroRps;
        }

       // Tomador sex; processTagsReplacing compares it with MASCULINO exactly, including case.
       @Lookup(columnAlias = "pf_tomador", column = "sexo", alias = "_sexoTomador")
        public String get_sexoTomador() {
            return _sexoTomador;
        }

        public void set_sexoTomador(String _sexoTomador) {
            this._sexoTomador = _sexoTomador;
        }
        
        // Birth date from pf_tomador; when it is null, the <DATA_NASCIMENTO> tag is left in the
        // text.
        @Lookup(columnAlias = "pf_tomador", column = "data_nascimento", alias = "_dataNascimento")
        public Date get_dataNascimento() {
            return _dataNascimento;
        }

        public void set_dataNascimento(Date _dataNascimento) {
            this._dataNascimento = _dataNascimento;
        }

        @Field("data_competencia")
        public Date getDataCompetencia() {
            return dataCompetencia;
        }

        public void setDataCompetencia(Date dataCompetencia) {
            this.dataCompetencia = dataCompetencia;
        }
        
        // Charges received on the transaction, stored in valor_encargos_recebidos_transacao.
        @Field("valor_encargos_recebidos_transacao")
        public Double getValorEncagosRecebidosTransacao() {
            return valorEncagosRecebidosTransacao;
        }

        public void setValorEncagosRecebidosTransacao(Double valorEncagosRecebidosTransacao) {
            this.valorEncagosRecebidosTransacao = valorEncagosRecebidosTransacao;
        }

        
        
        @Field("valor_descontos_concedidos_transacao")
        public Double getValorDescontosConcedidosTransacao() {
            return valorDescontosConcedidosTransacao;
        }

        public void setValorDescontosConcedidosTransacao(Double valorDescontosConcedidosTransacao) {
            this.valorDescontosConcedidosTransacao = valorDescontosConcedidosTransacao;
        }

        @Field("valor_calculado_tributo_municipal")
        public Double getValorCalculadoTributoMunicipalAproximado() {
            return valorCalculadoTributoMunicipalAproximado;
        }

        public void setValorCalculadoTributoMunicipalAproximado(Double valorCalculadoTributoMunicipalAproximado) {
            this.valorCalculadoTributoMunicipalAproximado = valorCalculadoTributoMunicipalAproximado;
        }

        // Stored federal approximate tax amount, separate from the query-computed
        // _valorAproximadoTributos.
        @Field("valor_calculado_tributo_federal")
        public Double getValorCalculadoTributoFederalAproximado() {
            return valorCalculadoTributoFederalAproximado;
        }

        public void setValorCalculadoTributoFederalAproximado(Double valorCalculadoTributoFederalAproximado) {
            this.valorCalculadoTributoFederalAproximado = valorCalculadoTributoFederalAproximado;
        }
        
        
        // Print name; <NOME_IMPRESSAO> uses it when it is non-null, and otherwise uses the plain
        // name.
        @Lookup(columnAlias = "pf_tomador", column = "nome_impressao", alias = "_nomeImpressaoTomador")
        public String get_nomeImpressaoTomador() {
            return _nomeImpressaoTomador;
        }

        public void set_nomeImpressaoTomador(String _nomeImpressaoTomador) {
            this._nomeImpressaoTomador = _nomeImpressaoTomador;
        }
        
        // Cancelling user id; when it is null, the left join leaves _usuarioCancelamento null.
        @Field("id_usuario_cancelamento")
        public Integer getIdUsuarioCancelamento() {
            return idUsuarioCancelamento;
        }

        public void setIdUsuarioCancelamento(Integer _idUsuarioCancelamento) {
            this.idUsuarioCancelamento = _idUsuarioCancelamento;
        }
        
        

        @Field("numero_protocolo")
        public String getNumeroProtocolo() {
          return numeroProtocolo;
        }

        public void setNumeroProtocolo(String numeroProtocolo) {
          this.numeroProtocolo = numeroProtocolo;
        }

        
        
        @Lookup(columnAlias = "nf_ser", column = "operacao", alias = "_operacaoServico")
        public String get_operacaoServico() {
            return _operacaoServico;
        }

        public void set_operacaoServico(String _operacaoServico) {
            this._operacaoServico = _operacaoServico;
        }
        
        // Column enviada, an Integer flag stored as given.
        @Field("enviada")
        public Integer getEnviada() {
          return enviada;
        }

        public void setEnviada(Integer enviada) {
          this.enviada = enviada;
        }
       
        // Processing status, matched with MatchMode.EXACT; the PROCESSAMENTO_ constants name the
        // processing-state strings.
        @Field(value = "status_processamento", matchMode = MatchMode.EXACT)        
        public String getStatusProcessamento() {
          return this.statusProcessamento;
        }

        public void setStatusProcessamento(String strStatusProcessamento) {
          this.statusProcessamento = strStatusProcessamento;
        }
        
        @Field("processando")
        public Integer getProcessando() {
          return this.processando;
        }

        public void setProcessando(Integer processando) {
            this.processando = processando;
        }
 
        
        
        @Lookup(columnAlias = "nf_ser", column = "exigibilidade_iss", alias = "_exigibilidadeIssServico")
        public Integer get_exigibilidadeIssServico() {
            return _exigibilidadeIssServico;
        }

        public void set_exigibilidadeIssServico(Integer _exigibilidadeIssServico) {
            this._exigibilidadeIssServico = _exigibilidadeIssServico;
        }

        // Tomador state id and abbreviation come from est_tomador, reached through the left-joined
        // city, so both are null when the city is missing.
        @Lookup(columnAlias = "est_tomador", column = "id_estado", alias = "_idUfTomador")
        public Integer get_idUfTomador() {
            return _idUfTomador;
        }

        public void set_idUfTomador(Integer _idUfTomador) {
            this._idUfTomador = _idUfTomador;
        }

        @Lookup(columnAlias = "est_tomador", column = "sigla", alias = "_siglaUfTomador")
        public String get_siglaUfTomador() {
            return _siglaUfTomador;
        }

        public void set_siglaUfTomador(String _siglaUfTomador) {
            this._siglaUfTomador = _siglaUfTomador;
        }
         
        @Field("aliquota")
        public Double getAliquota() {
            return aliquota;
        }

        public void setAliquota(Double aliquota) {
            this.aliquota = aliquota;
        }
        
        @Lookup(columnAlias = "nf_ser", column = "codigo_subitem_lista_servico", alias = "_codigoSubItemListaServico")
        public String get_codigoSubItemListaServico() {
            return _codigoSubItemListaServico;
        }

        public void set_codigoSubItemListaServico(String _codigoSubItemListaServico) {
            this._codigoSubItemListaServico = _codigoSubItemListaServico;
        }
        
        @Lookup(columnAlias = "nf_ser", column = "conteudo_tx2_adicional", alias = "_conteudoTx2Adicional")
        public String get_conteudoTx2Adicional() {
            return _conteudoTx2Adicional;
        }

        public void set_conteudoTx2Adicional(String _conteudoTx2Adicional) {
            this._conteudoTx2Adicional = _conteudoTx2Adicional;
        }
        
        
        @Lookup(columnAlias = "nf_ser", column = "incluir_item_lista_servico_adicional", alias = "_incluirItemListaServicoAdicional")
        public Integer get_incluirItemListaServicoAdicional() {
            return _incluirItemListaServicoAdicional;
        }

        public void set_incluirItemListaServicoAdicional(Integer _incluirItemListaServicoAdicional) {
            this._incluirItemListaServicoAdicional = _incluirItemListaServicoAdicional;
        }

        

        
        // Tomador municipal registration from pf_tomador.
        @Lookup(columnAlias = "pf_tomador", column = "inscricao_municipal", alias = "_inscricaoMunicipalTomador")
        public String get_inscricaoMunicipalTomador() {
            return _inscricaoMunicipalTomador;
        }

        public void set_inscricaoMunicipalTomador(String _inscricaoMunicipalTomador) {
            this._inscricaoMunicipalTomador = _inscricaoMunicipalTomador;
        }

        // Recipient address for Mailable: the tomador email lookup, or null if that lookup was not
        // filled.
        public String getEmailDestinatario() {
            return this.get_emailTomador();
        }

        // The email layer's profile id is the tomador's, a column of the note itself, so it is set
        // even when no lookup is.
        @Override
        public Integer getEmailIdPerfil() {
            return this.getIdPerfilTomador();
        }

        // Recipient name is the raw tomador name lookup, not the print name.
        public String getEmailNomeDestinatario() {
            return this.get_nomeTomador();
        }

        // Tomador password from pf_tomador.senha; it feeds the <SENHA> tag.
        @Lookup(columnAlias = "pf_tomador", column = "senha", alias = "_senhaTomador")
        public String get_senhaTomador() {
            return _senhaTomador;
        }

        public void set_senhaTomador(String _senhaTomador) {
            this._senhaTomador = _senhaTomador;
        }

        // Tomador login; it feeds the <LOGIN> tag.
        @Lookup(columnAlias = "pf_tomador", column = "login", alias = "_loginTomador")
        public String get_loginTomador() {
            return _loginTomador;
        }

        public void set_loginTomador(String _loginTomador) {
            this._loginTomador = _loginTomador;
        }
        
        @Field("id_nota_fiscal_empresa")
        public Integer getIdNotaFiscalEmpresa() {
            return idNotaFiscalEmpresa;
        }

        public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
            this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
        }

        
        // the rounding expression is split across columnAlias and column so it is emitted as "<columnAlias>.<column>"
        @Lookup(columnAlias = " round((conf_nf.aliquota_valor_aproximado_tributos/100)*nf", column = "valor_servicos,2) ", alias = "_valorAproximadoTributos")
        public Double get_valorAproximadoTributos() {
            // The query computes this per row as the gateway rate divided by 100, times
            // nf.valor_servicos, rounded to two places. Example: a rate of 13.45 and services of
            // 200.00 give 0.1345 × 200 = 26.90. The rate lives on the gateway config rather than
            // on the note, so changing it changes this value on every later read.
            return _valorAproximadoTributos;
        }

        public void set_valorAproximadoTributos(Double _valorAproximadoTributos) {
            this._valorAproximadoTributos = _valorAproximadoTributos;
        }
        
        // Fills an email template from the given object, not from this bean. The object must be a
        // NotaFiscal, or the cast throws ClassCastException. Each tag is swapped with
        // String.replaceAll, so the tag text acts as a regex, and the replacement must have $ and
        // \ escaped, which html does. A null object or a null or empty message returns the message
        // unchanged.
        @Override
        public String processTagsReplacing(Mailable object, String mensagem) {
            if (object != null && !Validate.isNullOrEmpty(mensagem)) {
                NotaFiscal nota = (NotaFiscal) object;
                // Inserts the name inside <strong> tags. String.valueOf turns a null name into the
                // text null before escaping, so this tag shows null where <NOME> shows nothing.
                // NOMEDAPESSOA has no angle brackets and runs first, before any value is inserted.
                mensagem = mensagem.replaceAll("NOMEDAPESSOA", "<strong>" + html(String.valueOf(nota.get_nomeTomador())) + "</strong>");
                // <TIPO_PESSOA> is always replaced with Física, and <CNPJ> with empty text,
                // whatever _tipoPessoaTomador or _cnpjTomador hold.
                mensagem = mensagem.replaceAll("<TIPO_PESSOA>", "Física");
                // The tag patterns do not overlap: <NOME> needs > right after NOME, so it leaves
                // <NOME_IMPRESSAO> for the next line, and <GENERO> likewise leaves <GENERO2>
                // alone.
                mensagem = mensagem.replaceAll("<NOME>", html(nota.get_nomeTomador()));
                mensagem = mensagem.replaceAll("<NOME_IMPRESSAO>", html(nota.get_nomeImpressaoTomador() != null ? nota.get_nomeImpressaoTomador() : nota.get_nomeTomador()));
                mensagem = mensagem.replaceAll("<CPF>", html(nota.get_cpfTomador()));
                mensagem = mensagem.replaceAll("<RG>", html(nota.get_rgTomador()));
                mensagem = mensagem.replaceAll("<CNPJ>", "");
                mensagem = mensagem.replaceAll("<SEXO>", html(nota.get_sexoTomador()));
                // Gender suffix: empty for a null or empty sex, o for exactly MASCULINO, and a for
                // any other value. Example: FEMININO gives a, and masculino in lower case also
                // gives a.
                mensagem = mensagem.replaceAll("<GENERO>", Validate.isNullOrEmpty(nota.get_sexoTomador()) ? "" : (!"MASCULINO".equals(nota.get_sexoTomador()) && nota.get_sexoTomador() != null ? "a" : "o"));
                // Same test as <GENERO>, but only the non-MASCULINO case adds a letter: MASCULINO
                // and empty give empty text, and any other value gives a.
                mensagem = mensagem.replaceAll("<GENERO2>", Validate.isNullOrEmpty(nota.get_sexoTomador()) ? "" : (!"MASCULINO".equals(nota.get_sexoTomador()) && nota.get_sexoTomador() != null ? "a" : ""));
                mensagem = mensagem.replaceAll("<LOGIN>", html(nota.get_loginTomador()));
                mensagem = mensagem.replaceAll("<SENHA>", html(nota.get_senhaTomador()));
                mensagem = mensagem.replaceAll("<EMAIL>", html(nota.get_emailTomador()));
                mensagem = mensagem.replaceAll("<TELEFONE>", html(nota.get_telefoneTomador()));
                mensagem = mensagem.replaceAll("<CELULAR>", html(nota.get_celularTomador()));
                // Replaced only when a birth date exists; otherwise <DATA_NASCIMENTO> stays in the
                // message as literal text.
                if(nota.get_dataNascimento() != null){
                    mensagem = mensagem.replaceAll("<DATA_NASCIMENTO>", DateUtil.getDataDDMMYYYY(nota.get_dataNascimento()));
                }
                // The status goes through getStatusNotaFiscal, so AUTORIZADA appears as Autorizada
                // and unmapped codes appear as stored; this value does not pass through html.
                mensagem = mensagem.replaceAll("<NOTA_FISCAL_STATUS>", getStatusNotaFiscal(nota.getNfseStatus()));
                mensagem = mensagem.replaceAll("<NOTA_FISCAL_NUMERO_NOTA>", html(nota.getNumero()));
                mensagem = mensagem.replaceAll("<NOTA_FISCAL_NUMERO_RPS>", html(nota.getNumeroRps()));
                mensagem = mensagem.replaceAll("<NOTA_FISCAL_NUMERO_LOTE>", html(nota.getLote()));
                // Issue date formatted by DateUtil.getDataDDMMYYYY; unlike the birth date, it is
                // replaced unconditionally.
                mensagem = mensagem.replaceAll("<NOTA_FISCAL_DATA_EMISSAO>", DateUtil.getDataDDMMYYYY(nota.getDataEmissao()));
                mensagem = mensagem.replaceAll("<NOTA_FISCAL_SERVICO>", html(nota.get_descricaoServico()));
                return mensagem;
            } else {
                return mensagem;
            }
        }

        // Escapes a value for HTML and for use as a replaceAll replacement; null becomes empty
        // text.
        private static String html(String valor) {
            if (valor == null) {
                return "";
            }
            // & is replaced first so that the & inside entities added by the later steps is not
            // escaped again; reversing the order would turn < into &amp;lt;.
            String texto = valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&#39;");
            // quoteReplacement escapes $ and \, so replaceAll inserts them literally instead of
            // reading them as group references. Example: A&B $5 becomes A&amp;B \$5 here and lands
            // in the message as A&amp;B $5.
            return Matcher.quoteReplacement(texto);
        }

        // Lists the tags a template may use: the person tags from getCoreTagsPessoaFisica followed
        // by six note tags, each paired with its description.
        @Override
        public ArrayList<TableEmailTag> tagsDisponiveis() {
            // Copies the core list into a new ArrayList, so adding the note tags does not change
            // the list that getCoreTagsPessoaFisica returned.
            ArrayList<TableEmailTag> tags = new ArrayList<>(getCoreTagsPessoaFisica());
            tags.add(new TableEmailTag("<NOTA_FISCAL_STATUS>", "Retorna o status da nfs-e."));
            tags.add(new TableEmailTag("<NOTA_FISCAL_NUMERO_NOTA>", "Retorna o número da nfs-e (somente depois de autorizada."));
            tags.add(new TableEmailTag("<NOTA_FISCAL_NUMERO_RPS>", "Retorna o número do RPS da nfs-e"));
            tags.add(new TableEmailTag("<NOTA_FISCAL_NUMERO_LOTE>", "Retorna o número do lote da nfs-e."));
            tags.add(new TableEmailTag("<NOTA_FISCAL_DATA_EMISSAO>", "Retorna a data de emissão da nfs-e no formato dd/mm/yyyy."));
            tags.add(new TableEmailTag("<NOTA_FISCAL_SERVICO>", "Retorna a descrição do serviço"));
            return tags;
        }
        
        @Field("id_nota_fiscal_guia_retencao")
        public Integer getIdNotaFiscalGuiaRetencao() {
          return idNotaFiscalGuiaRetencao;
        }

        public void setIdNotaFiscalGuiaRetencao(Integer idNotaFiscalGuiaRetencao){
            this.idNotaFiscalGuiaRetencao = idNotaFiscalGuiaRetencao;
        }
        
        @Field("id_nota_fiscal_lote")
        public Integer getIdNotaFiscalLote() {
            return idNotaFiscalLote;
        }

        public void setIdNotaFiscalLote(Integer _idNotaFiscalLote) {
            this.idNotaFiscalLote = _idNotaFiscalLote;
        }
        
        // Batch status from the left-joined nfl; null when the note has no batch.
        @Lookup(columnAlias = "nfl", column = "status", alias = "_loteStatus")
        public String get_loteStatus() {
            return _loteStatus;
        }

        public void set_loteStatus(String _loteStatus) {
            this._loteStatus = _loteStatus;
        }
        
        // The job reference id is the primary key; null for a bean whose id was never set.
        @Override
        public Integer getJobIdReferencia(){
            return this.getIdNotaFiscal();
        }

        // Fixed type string that pairs with the id above to identify this note to jobs.
        @Override
        public String getJobTipoReferencia(){
            return "NOTA_FISCAL";
        }

        @Field("email_enviado")
        public Integer getEmailEnviado() {
            return emailEnviado;
        }

        public void setEmailEnviado(Integer emailEnviado) {
            this.emailEnviado = emailEnviado;
        }
        
        // Gateway config id taken from conf_nf, which is joined through the company rather than
        // through the note.
        @Lookup(columnAlias = "conf_nf", column = "id_nota_fiscal_servico_gateway", alias = "_idNotaFiscalServicoGateway")
        public Integer get_idNotaFiscalServicoGateway() {
            return _idNotaFiscalServicoGateway;
        }

        public void set_idNotaFiscalServicoGateway(Integer _idNotaFiscalServicoGateway) {
            this._idNotaFiscalServicoGateway = _idNotaFiscalServicoGateway;
        }
        
        @Lookup(columnAlias = "conf_nf", column = "descricao", alias = "_descricaoGateway")
        public String get_descricaoGateway() {
            return _descricaoGateway;
        }

        public void set_descricaoGateway(String _descricaoGateway) {
            this._descricaoGateway = _descricaoGateway;
        }

        // Gateway read from conf_nf.gateway as a GatewayNotaFiscal; every note of one company
        // carries the same one.
        @Lookup(columnAlias = "conf_nf", column = "gateway", alias = "_gateway")
        public GatewayNotaFiscal get_gateway() {
            return _gateway;
        }

        public void set_gateway(GatewayNotaFiscal _gateway) {
            this._gateway = _gateway;
        }

        // Series column serie, a String stored as given.
        @Field("serie")
        public String getSerie() {
            return serie;
        }

        public void setSerie(String serie) {
            this.serie = serie;
        }

        // Country code from codigo_pais_ibge_bacen of the left-joined country; null when the
        // tomador's city, state or country is missing.
        @Lookup(columnAlias = "pais_tomador", column = "codigo_pais_ibge_bacen", alias = "_codigoIbgePaisTomador")
        public String get_codigoIbgePaisTomador() {
            return _codigoIbgePaisTomador;
        }

        public void set_codigoIbgePaisTomador(String _codigoIbgePaisTomador) {
            this._codigoIbgePaisTomador = _codigoIbgePaisTomador;
        }
        
        
        
        
        
}
