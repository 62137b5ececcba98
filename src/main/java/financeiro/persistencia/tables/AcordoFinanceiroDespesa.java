package financeiro.persistencia.tables;

import financeiro.persistencia.tables.gestao.IConsolidacao;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query joins tb_perfil with an inner join, so an agreement whose id_perfil matches no
 * profile row is left out of default reads. The joins to tb_usuario, tb_org,
 * tb_tipo_acordo_financeiro and tb_plano_conta are left joins. A row still loads when those are
 * missing, with the matching lookup properties left null. The where clause 1=1 filters nothing.
 */
@Table(value = "tb_acordo_financeiro_despesa", generator = "gen_acordo_financeiro_despesa", excludeFields = "")
@QueryDefault(alias = "afd", from = " tb_acordo_financeiro_despesa afd " +
		" inner join tb_perfil p " +
		"	on (p.id_perfil = afd.id_perfil)" +
		" left join tb_usuario u " +
		"	on (u.id_usuario = afd.id_usuario_acordo)" +
		" left join tb_org o " +
		"		on (o.id_org = afd.id_org)" +
		" left join tb_tipo_acordo_financeiro taf on (taf.id_tipo_acordo_financeiro = afd.id_tipo_acordo_financeiro)" +
		" left join tb_plano_conta pld on (pld.id_plano_conta = afd.id_plano_conta) ", where = "1=1")
public class AcordoFinanceiroDespesa extends Base implements IConsolidacao {
	 
	private Integer idAcordoFinanceiroDespesa;
	private Integer idPerfil;
	private Integer idPeriodoLetivo;
	private Integer idAlunoCursoIngresso;
	private Integer idPlanoConta;
	private String _nome;
	private Date dataAcordo;
	private Double totalValorOriginal;
	private Double totalValorPagar;
	private Double totalValorPagarCalculado; // existe na tb_acordo_financeiro_despesa
	private Double valorConvenios; // existe na tb_acordo_financeiro_despesa
	private Double encargosCalculados; // existe na tb_acordo_financeiro_despesa
	private Double descontosCalculados; // existe na tb_acordo_financeiro_despesa
	/**
	 * These amounts are stored as given. Nothing in this class derives one from another or checks
	 * that they agree, so a change to one total leaves the others as they were.
	 */
	private Double acrescimoDesconto;
	private Double acrescimoEncargos;
	private Double valorFinalAcordo;
	private Double subTotal;
	private Double total;
	private Integer numeroParcelas;
	private Integer numeroParcelasCartao;
	private String testemunhaUm; // existe na tb_acordo_financeiro_despesa
	private String rgTestemunhaUm; // existe na tb_acordo_financeiro_despesa
	private String testemunhaDois; // existe na tb_acordo_financeiro_despesa
	private String rgTestemunhaDois; // existe na tb_acordo_financeiro_despesa
	
	private String motivo; // existe na tb_acordo_financeiro_despesa
	/**
	 * Values written to status. The status getter is the only one here mapped with
	 * MatchMode.EXACT, so status filters match the whole value rather than using the default mode
	 * of the other text columns.
	 */
	public static final String ATIVO = "ATIVO";
	public static final String CANCELADO = "CANCELADO";
	private String status;
	/**
	 * Nothing in this class ties dataCancelamento or idUsuarioCancelamento to status being
	 * CANCELADO. Each setter changes only its own field.
	 */
	private Date dataCancelamento;
	private Integer idUsuarioCancelamento;
	private Double valorEntrada; // existe na tb_acordo_financeiro_despesa
	private Date dataEntrada;
	private Double acrescimoJurosMensal; // existe na tb_acordo_financeiro_despesa
	private boolean acessociaCobranca = true;
	private Double valorTotalAcrescimoJurosMensal;
	
	private Integer idUsuarioAcordo; // esta propriedade existe na tb_acordo_financeiro_despesa
	private String _usuarioAcordo;
	private Double _valorPagoTransacao;
	private String _organizacao;
	private Integer consolidado;
	private Integer idTipoAcordoFinanceiro;
	private String _tipoAcordo;
	private String _planoConta;
	private String _planoContaCodigo;
	private String _planoContaOperacao;
	
	/**
	 * Has no mapping annotation and stays null until setTransacoes is called.
	 */
	private ArrayList<Transacao> transacoes;
	
	/**
	 * @return the idAcordoFinanceiroDespesa
	 */
	@Field(value = "id_acordo_financeiro_despesa", isPrimaryKey = true)
	public Integer getIdAcordoFinanceiroDespesa() {
		return idAcordoFinanceiroDespesa;
	}
	/**
	 * @param idAcordoFinanceiroDespesa the idAcordoFinanceiroDespesa to set
	 */
	public void setIdAcordoFinanceiroDespesa(Integer idAcordoFinanceiroDespesa) {
		this.idAcordoFinanceiroDespesa = idAcordoFinanceiroDespesa;
	}
	
	/**
	 * @return the dataAcordo
	 */
	@Field(value = "data_acordo")
	public Date getDataAcordo() {
		return dataAcordo;
	}
	/**
	 * @param dataAcordo the dataAcordo to set
	 */
	public void setDataAcordo(Date dataAcordo) {
		this.dataAcordo = dataAcordo;
	}

	/**
	 * @return the totalValorOriginal
	 */
	@Field(value = "total_valor_original")
	public Double getTotalValorOriginal() {
		return totalValorOriginal;
	}
	/**
	 * @param totalValorOriginal the totalValorOriginal to set
	 */
	public void setTotalValorOriginal(Double totalValorOriginal) {
		this.totalValorOriginal = totalValorOriginal;
	}
	
	/**
	 * @return the totalValorPagar
	 */
	@Field(value = "total_valor_pagar")
	public Double getTotalValorPagar() {
		return totalValorPagar;
	}
	/**
	 * @param totalValorPagar the totalValorPagar to set
	 */
	public void setTotalValorPagar(Double totalValorPagar) {
		this.totalValorPagar = totalValorPagar;
	}
	
	/**
	 * @return the valorConvenios
	 */
	@Field(value = "valor_convenios")
	public Double getValorConvenios() {
		return valorConvenios;
	}
	/**
	 * @param valorConvenios the valorConvenios to set
	 */
	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}
	
	/**
	 * @return the encargosCalculados
	 */
	@Field(value = "encargos_calculados")
	public Double getEncargosCalculados() {
		return encargosCalculados;
	}
	/**
	 * @param encargosCalculados the encargosCalculados to set
	 */
	public void setEncargosCalculados(Double encargosCalculados) {
		this.encargosCalculados = encargosCalculados;
	}
	
	/**
	 * @return the descontosCalculados
	 */
	@Field(value = "descontos_calculados")
	public Double getDescontosCalculados() {
		return descontosCalculados;
	}
	/**
	 * @param descontosCalculados the descontosCalculados to set
	 */
	public void setDescontosCalculados(Double descontosCalculados) {
		this.descontosCalculados = descontosCalculados;
	}
	
	/**
	 * @return the acrescimoDesconto
	 */
	@Field(value = "acrescimo_desconto")
	public Double getAcrescimoDesconto() {
		return acrescimoDesconto;
	}
	/**
	 * @param acrescimoDesconto the acrescimoDesconto to set
	 */
	public void setAcrescimoDesconto(Double acrescimoDesconto) {
		this.acrescimoDesconto = acrescimoDesconto;
	}
	
	/**
	 * @return the acrescimoEncargos
	 */
	@Field(value = "acrescimo_encargos")
	public Double getAcrescimoEncargos() {
		return acrescimoEncargos;
	}
	/**
	 * @param acrescimoEncargos the acrescimoEncargos to set
	 */
	public void setAcrescimoEncargos(Double acrescimoEncargos) {
		this.acrescimoEncargos = acrescimoEncargos;
	}
	
	/**
	 * @return the valorFinalAcordo
	 */
	@Field(value = "valor_final_acordo")
	public Double getValorFinalAcordo() {
		return valorFinalAcordo;
	}
	/**
	 * @param valorFinalAcordo the valorFinalAcordo to set
	 */
	public void setValorFinalAcordo(Double valorFinalAcordo) {
		this.valorFinalAcordo = valorFinalAcordo;
	}
	
	/**
	 * @return the testemunhaUm
	 */
	@Field(value = "testemunah_um")
	public String getTestemunhaUm() {
		return testemunhaUm;
	}
	/**
	 * @param testemunhaUm the testemunhaUm to set
	 */
	public void setTestemunhaUm(String testemunhaUm) {
		this.testemunhaUm = testemunhaUm;
	}
	
	/**
	 * @return the rgTestemunhaUm
	 */
	@Field(value = "rg_testemunha_um")
	public String getRgTestemunhaUm() {
		return rgTestemunhaUm;
	}
	/**
	 * @param rgTestemunhaUm the rgTestemunhaUm to set
	 */
	public void setRgTestemunhaUm(String rgTestemunhaUm) {
		this.rgTestemunhaUm = rgTestemunhaUm;
	}
	
	/**
	 * @return the testemunhaDois
	 */
	@Field(value = "testemunha_dois")
	public String getTestemunhaDois() {
		return testemunhaDois;
	}
	/**
	 * @param testemunhaDois the testemunhaDois to set
	 */
	public void setTestemunhaDois(String testemunhaDois) {
		this.testemunhaDois = testemunhaDois;
	}
	
	/**
	 * @return the rgTestemunhaDois
	 */
	@Field(value = "rg_testemunha_dois")
	public String getRgTestemunhaDois() {
		return rgTestemunhaDois;
	}
	/**
	 * @param rgTestemunhaDois the rgTestemunhaDois to set
	 */
	public void setRgTestemunhaDois(String rgTestemunhaDois) {
		this.rgTestemunhaDois = rgTestemunhaDois;
	}
	
	/**
	 * @return the motivo
	 */
	@Field
	public String getMotivo() {
		return motivo;
	}
	/**
	 * @param motivo the motivo to set
	 */
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
	
	/**
	 * @return the status
	 */
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * @return the dataCancelamento
	 */
	@Field(value = "data_cancelamento")
	public Date getDataCancelamento() {
		return dataCancelamento;
	}
	/**
	 * @param dataCancelamento the dataCancelamento to set
	 */
	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
	
	/**
	 * @return the idUsuarioCancelamento
	 */
	@Field(value = "id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}
	/**
	 * @param idUsuarioCancelamento the idUsuarioCancelamento to set
	 */
	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}
	
	/**
	 * @return the valorEntrada
	 */
	@Field(value = "valor_entrada")
	public Double getValorEntrada() {
		return valorEntrada;
	}
	
	/**
	 * @param valorEntrada the valorEntrada to set
	 */
	public void setValorEntrada(Double valorEntrada) {
		this.valorEntrada = valorEntrada;
	}
	
	/**
	 * @return the dataEntrada
	 */
	@Field(value = "data_entrada")
	public Date getDataEntrada() {
		return dataEntrada;
	}
	/**
	 * @param dataEntrada the dataEntrada to set
	 */
	public void setDataEntrada(Date dataEntrada) {
		this.dataEntrada = dataEntrada;
	}
	
	/**
	 * @return the acrescimoJurosMensal
	 */
	@Field(value = "acrescimo_juros_mensal")
	public Double getAcrescimoJurosMensal() {
		return acrescimoJurosMensal;
	}
	/**
	 * @param acrescimoJurosAtrasado the acrescimoJurosMensal to set
	 */
	public void setAcrescimoJurosMensal(Double acrescimoJurosAtrasado) {
		// The parameter is named differently, but the value always goes into acrescimoJurosMensal.
		this.acrescimoJurosMensal = acrescimoJurosAtrasado;
	}
	
	/**
	 * @return the acessociaCobranca
	 */
	public boolean isAcessociaCobranca() {
		return acessociaCobranca;
	}
	/**
	 * @param acessociaCobranca the acessociaCobranca to set
	 */
	public void setAcessociaCobranca(boolean acessociaCobranca) {
		this.acessociaCobranca = acessociaCobranca;
	}
	/**
	 * @return the valorTotalAcrescimoJurosMensal
	 */
	@Field(value = "valor_total_acrescimo_juros_mensal")
	public Double getValorTotalAcrescimoJurosMensal() {
		return valorTotalAcrescimoJurosMensal;
	}
	/**
	 * @param valorAcrescimoJurosMensal the valorTotalAcrescimoJurosMensal to set
	 */
	public void setValorTotalAcrescimoJurosMensal(
			Double valorAcrescimoJurosMensal) {
		this.valorTotalAcrescimoJurosMensal = valorAcrescimoJurosMensal;
	}
	
	/**
	 * @return the numeroParcelas
	 */
	@Field(value = "numero_parcelas")
	public Integer getNumeroParcelas() {
		return numeroParcelas;
	}
	/**
	 * @param numeroParcelas the numeroParcelas to set
	 */
	public void setNumeroParcelas(Integer numeroParcelas) {
		this.numeroParcelas = numeroParcelas;
	}
	/**
	 * @return the totalValorPagarCalculado
	 */
	@Field(value = "total_valor_pagar_calculado")
	public Double getTotalValorPagarCalculado() {
		return totalValorPagarCalculado;
	}
	/**
	 * @param totalValorPagarCalculado the totalValorPagarCalculado to set
	 */
	public void setTotalValorPagarCalculado(Double totalValorPagarCalculado) {
		this.totalValorPagarCalculado = totalValorPagarCalculado;
	}
	
	

	/**
	 * @return the subTotal
	 */
	@Field(value = "sub_total")
	public Double getSubTotal() {
		return subTotal;
	}
	/**
	 * @param subTotal the subTotal to set
	 */
	public void setSubTotal(Double subTotal) {
		this.subTotal = subTotal;
	}
	/**
	 * @return the total
	 */
	@Field(value = "total")
	public Double getTotal() {
		return total;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(Double total) {
		this.total = total;
	}
	/**
	 * @return the idPerfil
	 */
	@Field(value = "id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}
	/**
	 * @param idPerfil the idPerfil to set
	 */
	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}
	
	/**
	 * @return the _nome
	 */
	@Lookup(columnAlias = "p", column = "nome", alias = "_nome")
	public String get_nome() {
		return _nome;
	}
	/**
	 * @param _nome the _nome to set
	 */
	public void set_nome(String _nome) {
		this._nome = _nome;
	}
	/**
	 * @return the _valorPagoTransacao
	 */
	public Double get_valorPagoTransacao() {
		// Has no mapping annotation, so it holds only what code sets with set_valorPagoTransacao.
		return _valorPagoTransacao;
	}
	/**
	 * @param _valorPagoTransacao the _valorPagoTransacao to set
	 */
	public void set_valorPagoTransacao(Double _valorPagoTransacao) {
		this._valorPagoTransacao = _valorPagoTransacao;
	}
	/**
	 * @return the idUsuarioAcordo
	 */
	@Field(value = "id_usuario_acordo")
	public Integer getIdUsuarioAcordo() {
		return idUsuarioAcordo;
	}
	/**
	 * @param idUsuarioAcordo the idUsuarioAcordo to set
	 */
	public void setIdUsuarioAcordo(Integer idUsuarioAcordo) {
		this.idUsuarioAcordo = idUsuarioAcordo;
	}
	
	/**
	 * @return the _usuarioAcordo
	 */
	@Lookup(columnAlias = "u", column = "nome", alias = "_usuarioAcordo")
	public String get_usuarioAcordo() {
		return _usuarioAcordo;
	}
	/**
	 * @param _usuarioAcordo the _usuarioAcordo to set
	 */
	public void set_usuarioAcordo(String _usuarioAcordo) {
		this._usuarioAcordo = _usuarioAcordo;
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
	 * True only when consolidado is exactly 1. A null, 0 or any other number gives false, so
	 * callers may use this instead of checking the Integer for null.
	 */
	@Override
	public boolean isConsolidado() {
		if (consolidado != null) {
			if (consolidado.intValue() == 1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return the _organizacao
	 */
	@Lookup(columnAlias = "o", column = "descricao", alias = "_organizacao")
	public String get_organizacao() {
		return _organizacao;
	}
	/**
	 * @param _organizacao the _organizacao to set
	 */
	public void set_organizacao(String _organizacao) {
		this._organizacao = _organizacao;
	}
	
	/**
	 * @return the idTipoAcordoFinanceiro
	 */
	@Field("id_tipo_acordo_financeiro")
	public Integer getIdTipoAcordoFinanceiro() {
		return idTipoAcordoFinanceiro;
	}
	/**
	 * @param idTipoAcordoFinanceiro the idTipoAcordoFinanceiro to set
	 */
	public void setIdTipoAcordoFinanceiro(Integer idTipoAcordoFinanceiro) {
		this.idTipoAcordoFinanceiro = idTipoAcordoFinanceiro;
	}
	
	/**
	 * @return the _tipoAcordo
	 */
	@Lookup(columnAlias = "taf", column = "descricao", alias = "_tipoAcordo")
	public String get_tipoAcordo() {
		return _tipoAcordo;
	}
	/**
	 * @param _tipoAcordo the _tipoAcordo to set
	 */
	public void set_tipoAcordo(String _tipoAcordo) {
		this._tipoAcordo = _tipoAcordo;
	}
	
	/**
	 * @return the idPeriodoLetivo
	 */
	@Field(value = "id_periodo_letivo")
	public Integer getIdPeriodoLetivo() {
		return idPeriodoLetivo;
	}
	/**
	 * @param idPeriodoLetivo the idPeriodoLetivo to set
	 */
	public void setIdPeriodoLetivo(Integer idPeriodoLetivo) {
		this.idPeriodoLetivo = idPeriodoLetivo;
	}
	
	/**
	 * @return the idAlunoCursoIngresso
	 */
	@Field(value = "id_aluno_curso_ingresso")
	public Integer getIdAlunoCursoIngresso() {
		return idAlunoCursoIngresso;
	}
	/**
	 * @param idAlunoCursoIngresso the idAlunoCursoIngresso to set
	 */
	public void setIdAlunoCursoIngresso(Integer idAlunoCursoIngresso) {
		this.idAlunoCursoIngresso = idAlunoCursoIngresso;
	}
	
	/**
	 * @return the numeroParcelasCartao
	 */
	@Field(value = "numero_parcelas_cartao")
	public Integer getNumeroParcelasCartao() {
		return numeroParcelasCartao;
	}
	/**
	 * @param numeroParcelasCartao the numeroParcelasCartao to set
	 */
	public void setNumeroParcelasCartao(Integer numeroParcelasCartao) {
		this.numeroParcelasCartao = numeroParcelasCartao;
	}
	
	/**
	 * @return the transacoes
	 */
	public ArrayList<Transacao> getTransacoes() {
		// Returns the list held by this object, not a copy, so changes made through it show here.
		// It is null until set.
		return transacoes;
	}
	/**
	 * @param transacoes the transacoes to set
	 */
	public void setTransacoes(ArrayList<Transacao> transacoes) {
		this.transacoes = transacoes;
	}
	
	/**
	 * @return the idPlanoConta
	 */
	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	/**
	 * @param idPlanoConta the idPlanoConta to set
	 */
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	/**
	 * @return the _planoConta
	 */
	@Lookup(columnAlias = "pld", column = "descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	/**
	 * @param _planoConta the _planoConta to set
	 */
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	
	/**
	 * @return the _planoContaCodigo
	 */
	@Lookup(columnAlias = "pld", column = "codigo", alias = "_planoContaCodigo")
	public String get_planoContaCodigo() {
		return _planoContaCodigo;
	}
	/**
	 * @param _planoContaCodigo the _planoContaCodigo to set
	 */
	public void set_planoContaCodigo(String _planoContaCodigo) {
		this._planoContaCodigo = _planoContaCodigo;
	}
	/**
	 * @return the _planoContaOperacao
	 */
	@Lookup(columnAlias = "pld", column = "operacao", alias = "_planoContaOperacao")
	public String get_planoContaOperacao() {
		return _planoContaOperacao;
	}
	/**
	 * @param _planoContaOperacao the _planoContaOperacao to set
	 */
	public void set_planoContaOperacao(String _planoContaOperacao) {
		this._planoContaOperacao = _planoContaOperacao;
	}
}
