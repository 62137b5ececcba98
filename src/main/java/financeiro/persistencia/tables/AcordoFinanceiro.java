/*
 * Persistent entity for one row of tb_acordo_financeiro, mapped through the swa persistency
 * annotations. Getters marked @Field bind to columns of that table, and getters marked @Lookup
 * receive display text from the tables joined in the default query; unannotated getters carry no
 * column binding of their own. New keys come from the gen_acordo_financeiro generator, and
 * AcordoFinanceiroEvent is registered to run before every insert, update and delete. Besides the
 * columns, the object carries a transaction list, a paid amount and a boolean flag that starts
 * true, and it exposes its primary key through idReferencia and getJobIdReferencia along with a
 * fixed job type string.
 */
package financeiro.persistencia.tables;

import base.docs.IFiltroDocumento;
import base.persistencia.tables.job.ISchedulable;

import financeiro.persistencia.tables.gestao.IConsolidacao;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_acordo_financeiro" , generator = "gen_acordo_financeiro" , excludeFields = "")
@QueryDefault(
		from = " tb_acordo_financeiro af  " +
				"inner join tb_perfil p " +
				"\ton (p.id_perfil = af.id_perfil) " +
				"left join tb_usuario u " +
				"\ton (u.id_usuario = af.id_usuario_acordo) " + 
				"left join tb_org o " +
				"\t\ton (o.id_org = af.id_org) " + 
				"left join tb_tipo_acordo_financeiro taf on (taf.id_tipo_acordo_financeiro = af.id_tipo_acordo_financeiro) " +
				"left join tb_empresa_cobranca ec on (ec.id_empresa_cobranca = af.id_empresa_cobranca) " ,
		alias = "af" ,
		where = "1=1")
@Events(
	    events = {
	            @Event(eventClass = AcordoFinanceiroEvent.class, eventType = EventType.BEFORE_DELETE) ,
	            @Event(eventClass = AcordoFinanceiroEvent.class, eventType = EventType.BEFORE_INSERT) ,
	            @Event(eventClass = AcordoFinanceiroEvent.class, eventType = EventType.BEFORE_UPDATE)
	    }
)

public class AcordoFinanceiro extends Base implements IConsolidacao , IFiltroDocumento , ISchedulable
{

    // Primary key; it stays null on a new object and is also what idReferencia and
    // getJobIdReferencia return.
    private Integer idAcordoFinanceiro;
    private Integer idPerfil;
    private Integer idPeriodoLetivo;
    private Integer idAlunoCursoIngresso;
    // Fields prefixed with an underscore hold display values filled through @Lookup or by callers,
    // not columns of this table.
    private String _nome;
    private Date dataAcordo;
    private Double totalValorOriginal;
    private Double totalValorPagar;
    private Double totalValorPagarCalculado;
    private Double valorConvenios;
    private Double encargosCalculados;
    private Double descontosCalculados;
    private Double acrescimoDesconto;
    private Double acrescimoEncargos;
    private Double valorFinalAcordo;
    private Double subTotal;
    private Double total;
    private Integer numeroParcelas;
    private Integer numeroParcelasCartao;
    private String testemunhaUm;
    private String rgTestemunhaUm;
    private String testemunhaDois;
    private String rgTestemunhaDois;
    private String motivo;
    
    // Values stored in status; the getter uses exact matching, so these strings must be compared
    // whole and in this case.
    public static final String ATIVO = "ATIVO";
    public static final String CANCELADO = "CANCELADO";
    public static final String PENDENTE = "PENDENTE";
    
    private String status;
    private Date dataCancelamento;
    private Integer idUsuarioCancelamento;
    private Double valorEntrada;
    private Date dataEntrada;
    private Double acrescimoJurosMensal;
    // Starts true on every new object, and its getter has no @Field, so nothing in this class
    // reads it from a column.
    private boolean acessociaCobranca = true;
    private Double valorTotalAcrescimoJurosMensal;
    private Integer idEmpresaCobranca;
    private Double valorTotalHonorariosMensal;
    private Double percentualHonorariosMensal;
   
    
	private Integer idUsuarioAcordo;
    private String _usuarioAcordo;
    
    // Unannotated, so it is only populated when a caller sets it.
    private Double _valorPagoTransacao;
    private String _organizacao;
    
    // Stored as an integer flag; isConsolidado treats only the value 1 as consolidated.
    private Integer consolidado;
    
    private Integer idTipoAcordoFinanceiro;
    private String _tipoAcordo;
    private String _empresaCobranca;
        
    // Unannotated and null until setTransacoes is called.
    private ArrayList<Transacao> transacoes;
    
    // variáveis utilizadas para identificação de qual parte do sistema o acordo foi elaborado
    public static final String DESKTOP = "DESKTOP";
    public static final String PORTAL = "PORTAL";

    // Expected to hold DESKTOP or PORTAL, although the setter accepts any string.
    private String origem;
    private Integer permiteCancelamentoAutomatico;
    private Double valorProtesto;
    
    // Marks the primary key column that the persistence layer uses to identify this row.
    @Field(value = "id_acordo_financeiro" , isPrimaryKey = true)
    public Integer getIdAcordoFinanceiro()
    {
        return this.idAcordoFinanceiro;
    }

    public void setIdAcordoFinanceiro(Integer idacordofinanceiro)
    {
        this.idAcordoFinanceiro = idacordofinanceiro;
    }

    @Field(value = "data_acordo")
    public Date getDataAcordo()
    {
        return this.dataAcordo;
    }

    public void setDataAcordo(Date dataacordo)
    {
        this.dataAcordo = dataacordo;
    }

    @Field(value = "total_valor_original")
    public Double getTotalValorOriginal()
    {
        return this.totalValorOriginal;
    }

    public void setTotalValorOriginal(Double totalvalororiginal)
    {
        this.totalValorOriginal = totalvalororiginal;
    }

    @Field(value = "total_valor_pagar")
    public Double getTotalValorPagar()
    {
        return this.totalValorPagar;
    }

    public void setTotalValorPagar(Double totalvalorpagar)
    {
        this.totalValorPagar = totalvalorpagar;
    }

    @Field(value = "valor_convenios")
    public Double getValorConvenios()
    {
        return this.valorConvenios;
    }

    public void setValorConvenios(Double valorconvenios)
    {
        this.valorConvenios = valorconvenios;
    }

    @Field(value = "encargos_calculados")
    public Double getEncargosCalculados()
    {
        return this.encargosCalculados;
    }

    public void setEncargosCalculados(Double encargoscalculados)
    {
        this.encargosCalculados = encargoscalculados;
    }

    @Field(value = "descontos_calculados")
    public Double getDescontosCalculados()
    {
        return this.descontosCalculados;
    }

    public void setDescontosCalculados(Double descontoscalculados)
    {
        this.descontosCalculados = descontoscalculados;
    }

    @Field(value = "acrescimo_desconto")
    public Double getAcrescimoDesconto()
    {
        return this.acrescimoDesconto;
    }

    public void setAcrescimoDesconto(Double acrescimodesconto)
    {
        this.acrescimoDesconto = acrescimodesconto;
    }

    @Field(value = "acrescimo_encargos")
    public Double getAcrescimoEncargos()
    {
        return this.acrescimoEncargos;
    }

    public void setAcrescimoEncargos(Double acrescimoencargos)
    {
        this.acrescimoEncargos = acrescimoencargos;
    }

    @Field(value = "valor_final_acordo")
    public Double getValorFinalAcordo()
    {
        return this.valorFinalAcordo;
    }

    public void setValorFinalAcordo(Double valorfinalacordo)
    {
        this.valorFinalAcordo = valorfinalacordo;
    }

    // Bound to the column named exactly testemunah_um; making this value match the field name
    // would point at a different column.
    @Field(value = "testemunah_um")
    public String getTestemunhaUm()
    {
        return this.testemunhaUm;
    }

    public void setTestemunhaUm(String testemunhaum)
    {
        this.testemunhaUm = testemunhaum;
    }

    @Field(value = "rg_testemunha_um")
    public String getRgTestemunhaUm()
    {
        return this.rgTestemunhaUm;
    }

    public void setRgTestemunhaUm(String rgtestemunhaum)
    {
        this.rgTestemunhaUm = rgtestemunhaum;
    }

    @Field(value = "testemunha_dois")
    public String getTestemunhaDois()
    {
        return this.testemunhaDois;
    }

    public void setTestemunhaDois(String testemunhadois)
    {
        this.testemunhaDois = testemunhadois;
    }

    @Field(value = "rg_testemunha_dois")
    public String getRgTestemunhaDois()
    {
        return this.rgTestemunhaDois;
    }

    public void setRgTestemunhaDois(String rgtestemunhadois)
    {
        this.rgTestemunhaDois = rgtestemunhadois;
    }

    // No column name is given, so the name is left to the persistence layer's default for this
    // property.
    @Field
    public String getMotivo()
    {
        return this.motivo;
    }

    public void setMotivo(String motivo)
    {
        this.motivo = motivo;
    }

    // Exact match mode, so a filter on status compares the whole value rather than a partial
    // pattern.
    @Field(value = "status", matchMode = MatchMode.EXACT)
    public String getStatus()
    {
        return this.status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    @Field(value = "data_cancelamento")
    public Date getDataCancelamento()
    {
        return this.dataCancelamento;
    }

    public void setDataCancelamento(Date datacancelamento)
    {
        this.dataCancelamento = datacancelamento;
    }

    @Field(value = "id_usuario_cancelamento")
    public Integer getIdUsuarioCancelamento()
    {
        return this.idUsuarioCancelamento;
    }

    public void setIdUsuarioCancelamento(Integer idusuariocancelamento)
    {
        this.idUsuarioCancelamento = idusuariocancelamento;
    }

    @Field(value = "valor_entrada")
    public Double getValorEntrada()
    {
        return this.valorEntrada;
    }

    public void setValorEntrada(Double valorentrada)
    {
        this.valorEntrada = valorentrada;
    }

    @Field(value = "data_entrada")
    public Date getDataEntrada()
    {
        return this.dataEntrada;
    }

    public void setDataEntrada(Date dataentrada)
    {
        this.dataEntrada = dataentrada;
    }

    @Field(value = "acrescimo_juros_mensal")
    public Double getAcrescimoJurosMensal()
    {
        return this.acrescimoJurosMensal;
    }

    public void setAcrescimoJurosMensal(Double acrescimojurosmensal)
    {
        this.acrescimoJurosMensal = acrescimojurosmensal;
    }
    
    // Unlike the neighbouring getters this one has no @Field, so its value lives only on the
    // object.
    public boolean isAcessociaCobranca()
    {
        return this.acessociaCobranca;
    }

    public void setAcessociaCobranca(boolean acessocobranca)
    {
        this.acessociaCobranca = acessocobranca;
    }

    @Field(value = "valor_total_acrescimo_juros_mensal")
    public Double getValorTotalAcrescimoJurosMensal()
    {
        return this.valorTotalAcrescimoJurosMensal;
    }

    public void setValorTotalAcrescimoJurosMensal(Double valortotalacrescimojurosmensal)
    {
        this.valorTotalAcrescimoJurosMensal = valortotalacrescimojurosmensal;
    }
    
    @Field(value = "numero_parcelas")
    public Integer getNumeroParcelas()
    {
        return this.numeroParcelas;
    }

    public void setNumeroParcelas(Integer numeroparcelas)
    {
        this.numeroParcelas = numeroparcelas;
    }
    
    @Field(value = "total_valor_pagar_calculado")
    public Double getTotalValorPagarCalculado()
    {
        return this.totalValorPagarCalculado;
    }

    public void setTotalValorPagarCalculado(Double totalvalorpagarcalculado)
    {
        this.totalValorPagarCalculado = totalvalorpagarcalculado;
    }
    
    @Field(value = "sub_total")
    public Double getSubTotal()
    {
        return this.subTotal;
    }

    public void setSubTotal(Double subtotal)
    {
        this.subTotal = subtotal;
    }
    
    @Field(value = "total")
    public Double getTotal()
    {
        return this.total;
    }

    public void setTotal(Double total)
    {
        this.total = total;
    }

    @Field(value = "id_perfil")
    public Integer getIdPerfil()
    {
        return this.idPerfil;
    }

    public void setIdPerfil(Integer idperfil)
    {
        this.idPerfil = idperfil;
    }
    // Filled from p.nome, the profile name reached through the inner join on id_perfil.
    @Lookup(alias = "_nome" , column = "nome" , columnAlias = "p")
    public String get_nome()
    {
        return this._nome;
    }

    public void set_nome(String nome)
    {
        this._nome = nome;
    }


    // No annotation, so callers must set this amount before reading it; otherwise it is null.
    public Double get_valorPagoTransacao()
    {
        return _valorPagoTransacao;
    }

    public void set_valorPagoTransacao(Double valorPagoTransacao)
    {
        this._valorPagoTransacao = valorPagoTransacao;
    }

    @Field( value = "id_usuario_acordo")
	public Integer getIdUsuarioAcordo() {
		return idUsuarioAcordo;
	}
	public void setIdUsuarioAcordo(Integer idUsuarioAcordo) {
		this.idUsuarioAcordo = idUsuarioAcordo;
	}
	// Filled from u.nome through the left join on id_usuario_acordo; null when no user is linked.
	@Lookup(alias = "_usuarioAcordo" , column = "nome" , columnAlias = "u")
	public String get_usuarioAcordo() {
		return _usuarioAcordo;
	}
	public void set_usuarioAcordo(String usuarioAcordo) {
		this._usuarioAcordo = usuarioAcordo;
	}

    @Field
    public Integer getConsolidado()
    {
        return consolidado;
    }

    public void setConsolidado(Integer consolidado)
    {
        this.consolidado = consolidado;
    }

    // Example: consolidado null gives false, 0 gives false, 2 gives false, and only 1 gives true.
    @Override
    public boolean isConsolidado()
    {
        // The null check must come first, because comparing a null Integer with 1 would unbox it
        // and throw a NullPointerException.
        if (this.consolidado != null && this.consolidado == 1)
        {
            return true;
        }
        return false;
    }

	// Filled from o.descricao through the left join on id_org.
	@Lookup(alias = "_organizacao" , column = "descricao" , columnAlias = "o")
	public String get_organizacao() {
		return _organizacao;
	}

	public void set_organizacao(String organizacao) {
		this._organizacao = organizacao;
	}

	@Field( value = "id_tipo_acordo_financeiro")
	public Integer getIdTipoAcordoFinanceiro() {
		return idTipoAcordoFinanceiro;
	}

	public void setIdTipoAcordoFinanceiro(Integer idTipoAcordoFinanceiro) {
		this.idTipoAcordoFinanceiro = idTipoAcordoFinanceiro;
	}
	
	// Filled from taf.descricao through the left join on id_tipo_acordo_financeiro.
	@Lookup(alias = "_tipoAcordo" , column = "descricao" , columnAlias = "taf")
	public String get_tipoAcordo() {
		return _tipoAcordo;
	}

	public void set_tipoAcordo(String tipoAcordo) {
		this._tipoAcordo = tipoAcordo;
	}
	
	@Field( value = "id_periodo_letivo")
	public Integer getIdPeriodoLetivo() {
		return idPeriodoLetivo;
	}
	public void setIdPeriodoLetivo(Integer idPeriodoLetivo) {
		this.idPeriodoLetivo = idPeriodoLetivo;
	}

	@Field( value = "id_aluno_curso_ingresso")
	public Integer getIdAlunoCursoIngresso() {
		return idAlunoCursoIngresso;
	}

	public void setIdAlunoCursoIngresso(Integer idAlunoCursoIngresso) {
		this.idAlunoCursoIngresso = idAlunoCursoIngresso;
	}
	
	@Field( value = "numero_parcelas_cartao")
	public Integer getNumeroParcelasCartao() {
		return numeroParcelasCartao;
	}
	public void setNumeroParcelasCartao(Integer numeroParcelasCartao) {
		this.numeroParcelasCartao = numeroParcelasCartao;
	}

	// Returns the stored list itself, so changes made by a caller are visible through this object.
	public ArrayList<Transacao> getTransacoes() {
		return transacoes;
	}

	public void setTransacoes(ArrayList<Transacao> transacoes) {
		this.transacoes = transacoes;
	}
	
	// Returns the primary key, so it is null on an object whose key has not been set.
	public Integer idReferencia()
	{
		return getIdAcordoFinanceiro();
	}

    @Field(value = "id_empresa_cobranca")
    public Integer getIdEmpresaCobranca() {
        return idEmpresaCobranca;
    }

    public void setIdEmpresaCobranca(Integer idEmpresaCobranca) {
        this.idEmpresaCobranca = idEmpresaCobranca;
    }

	// Filled from ec.nome through the left join on id_empresa_cobranca.
	@Lookup(alias = "_empresaCobranca" , column = "nome" , columnAlias = "ec")
	public String get_empresaCobranca() {
		return _empresaCobranca;
	}

	public void set_empresaCobranca(String empresaCobranca) {
		this._empresaCobranca = empresaCobranca;
	}

    @Field(value = "valor_total_honorarios_mensal")
    public Double getValorTotalHonorariosMensal() {
        return valorTotalHonorariosMensal;
    }

    public void setValorTotalHonorariosMensal(Double valorTotalHonorariosMensal) {
        this.valorTotalHonorariosMensal = valorTotalHonorariosMensal;
    }

    @Field(value = "percentual_honorarios_mensal")
    public Double getPercentualHonorariosMensal() {
        return percentualHonorariosMensal;
    }

	public void setPercentualHonorariosMensal(Double percentualHonorariosMensal) {
		this.percentualHonorariosMensal = percentualHonorariosMensal;
	}

    // Exact match mode, so a filter on origem must use the full DESKTOP or PORTAL value.
    @Field(value = "origem", matchMode = MatchMode.EXACT)
	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

    // Integer flag with no conversion to boolean in this class, unlike consolidado.
    @Field(value = "permite_cancelamento_automatico")
	public Integer getPermiteCancelamentoAutomatico() {
		return permiteCancelamentoAutomatico;
	}

	public void setPermiteCancelamentoAutomatico(Integer permiteCancelamentoAutomatico) {
		this.permiteCancelamentoAutomatico = permiteCancelamentoAutomatico;
	}

    @Field(value = "valor_protesto")
	public Double getValorProtesto() {
		return valorProtesto;
	}

	public void setValorProtesto(Double valorProtesto) {
		this.valorProtesto = valorProtesto;
	}

	// Returns the same primary key as idReferencia.
	public Integer getJobIdReferencia() {
		return getIdAcordoFinanceiro();
	}

	// Fixed type string that pairs with getJobIdReferencia; the two together name this record, so
	// changing the string would stop it matching any value already stored under it.
	public String getJobTipoReferencia() {
		return "ACORDO_FINANCEIRO";
	}

}
