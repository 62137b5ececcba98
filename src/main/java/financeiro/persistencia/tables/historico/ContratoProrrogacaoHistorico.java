/*
 * Maps one row of tb_contrato_prorrogacao_historico, which records a contract's validity extension
 * with its package, old and new validity dates, first transaction, status and origin IP. Persisted
 * columns use @Field. The underscore fields are @Lookup values read through the default query's
 * joins to the package, creating user, matricula and first transaction. Two static helpers turn a
 * status string into a display color and a label. Each helper recognizes the three status
 * constants and falls back to a fixed value for anything else, null included.
 */
package financeiro.persistencia.tables.historico;

import base.gui.GuiUtil;

import java.awt.Color;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Package, creating user and transaction use left joins, so their lookups come back null when hist
 * has no match. Contract and matricula use inner joins, so a history row is left out when its
 * contract has no matricula, and it appears once per matricula when there are several.
 */
@Table(
		value = "tb_contrato_prorrogacao_historico",
		generator = "gen_tb_contrato_prorrogacao_historico",
		excludeFields = ""
)
@QueryDefault(
		alias = "hist",
		from = " tb_contrato_prorrogacao_historico hist " +
				"\tleft join tb_contrato_pacote_prorrogacao cpp on cpp.id_contrato_pacote_prorrogacao = hist.id_pacote " +
				"\tleft join tb_usuario usc on usc.id_usuario = hist.id_usuario_criacao " +
				"\tjoin tb_contrato con on con.id_contrato = hist.id_contrato " +
				"\tjoin tb_matricula mat on mat.id_contrato = con.id_contrato " +
				"\tleft join tb_transacao tr on tr.id_transacao = hist.id_primeira_transacao ",
		where = " 1=1 "
)
public class ContratoProrrogacaoHistorico extends Base {

	public ContratoProrrogacaoHistorico() {
		super();
	}

	private Integer idContratoProrrogacaoHistorico;
	private Integer idContrato;
	private Integer idPacote;
	private Date dataVigenciaInicio;
	private Date dataVigenciaTermino;
	private Date dataNovaVigencia;
	private Integer idPrimeiraTransacao;

	/**
	 * Values stored in status; getCorStatus and getDescricaoStatus recognize only these three.
	 */
	public final static String PENDENTE = "PENDENTE";
	public final static String CANCELADO = "CANCELADO";
	public final static String AUTORIZADO = "AUTORIZADO";
	private String status;
	private String ipOrigem;
	private String _pacote;
	private String _usuarioCriacao;
	private Integer _idMatricula;
	private String _transacaoSituacao;
	private Integer _idBoletoAtivo;
	private Date _transacaoDataVencimento;

	@Field(
			value = "id_contrato_prorrogacao_historico",
			isPrimaryKey = true
	)
	public Integer getIdContratoProrrogacaoHistorico() {
		return idContratoProrrogacaoHistorico;
	}
	public void setIdContratoProrrogacaoHistorico(Integer idContratoProrrogacaoHistorico) {
		this.idContratoProrrogacaoHistorico = idContratoProrrogacaoHistorico;
	}

	@Field(
			value = "id_contrato"
	)
	public Integer getIdContrato() {
		return idContrato;
	}
	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Field(
			value = "id_pacote"
	)
	public Integer getIdPacote() {
		return idPacote;
	}
	public void setIdPacote(Integer idPacote) {
		this.idPacote = idPacote;
	}

	@Field(
			value = "data_vigencia_inicio"
	)
	public Date getDataVigenciaInicio() {
		return dataVigenciaInicio;
	}
	public void setDataVigenciaInicio(Date dataVigenciaInicio) {
		this.dataVigenciaInicio = dataVigenciaInicio;
	}

	@Field(
			value = "data_vigencia_termino"
	)
	public Date getDataVigenciaTermino() {
		return dataVigenciaTermino;
	}
	public void setDataVigenciaTermino(Date dataVigenciaTermino) {
		this.dataVigenciaTermino = dataVigenciaTermino;
	}

	@Field(
			value = "ip_origem"
	)
	public String getIpOrigem() {
		return ipOrigem;
	}
	public void setIpOrigem(String ipOrigem) {
		this.ipOrigem = ipOrigem;
	}

	/**
	 * Description of the package from cpp; it is null when id_pacote has no match through the left
	 * join.
	 */
	@Lookup(
			alias = "_pacote",
			columnAlias = "cpp",
			column = "descricao"
	)
	public String get_pacote() {
		return _pacote;
	}
	public void set_pacote(String _pacote) {
		this._pacote = _pacote;
	}


	@Lookup(
			alias = "_usuarioCriacao",
			columnAlias = "usc",
			column = "nome"
	)
	public String get_usuarioCriacao() {
		return _usuarioCriacao;
	}
	public void set_usuarioCriacao(String _usuarioCriacao) {
		this._usuarioCriacao = _usuarioCriacao;
	}

	@Field(
			value = "data_nova_vigencia"
	)
	public Date getDataNovaVigencia() {
		return dataNovaVigencia;
	}
	public void setDataNovaVigencia(Date dataNovaVigencia) {
		this.dataNovaVigencia = dataNovaVigencia;
	}

	@Field(
			value = "id_primeira_transacao"
	)
	public Integer getIdPrimeiraTransacao() {
		return idPrimeiraTransacao;
	}
	public void setIdPrimeiraTransacao(Integer idPrimeiraTransacao) {
		this.idPrimeiraTransacao = idPrimeiraTransacao;
	}

	/**
	 * Declared with MatchMode.EXACT, the only field in this class with an explicit match mode.
	 */
	@Field(
			value = "status",
			matchMode = MatchMode.EXACT
	)
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Matricula of the contract, taken through the contrato join rather than stored in hist.
	 */
	@Lookup(
			alias = "_idMatricula",
			columnAlias = "mat",
			column = "id_matricula"
	)
	public Integer get_idMatricula() {
		return _idMatricula;
	}
	public void set_idMatricula(Integer _idMatricula) {
		this._idMatricula = _idMatricula;
	}

	/**
	 * Situacao of the first transaction, found through the left join on id_primeira_transacao; it
	 * is null when there is no such transaction.
	 */
	@Lookup(
			alias = "_transacaoSituacao",
			columnAlias = "tr",
			column = "situacao"
	)
	public String get_transacaoSituacao() {
		return _transacaoSituacao;
	}
	public void set_transacaoSituacao(String _transacaoSituacao) {
		this._transacaoSituacao = _transacaoSituacao;
	}

	@Lookup(
			alias = "_idBoletoAtivo",
			columnAlias = "tr",
			column = "id_boleto_ativo"
	)
	public Integer get_idBoletoAtivo() {
		return _idBoletoAtivo;
	}
	public void set_idBoletoAtivo(Integer _idBoletoAtivo) {
		this._idBoletoAtivo = _idBoletoAtivo;
	}

	@Lookup(
			alias = "_transacaoDataVencimento",
			columnAlias = "tr",
			column = "data_vencimento"
	)
	public Date get_transacaoDataVencimento() {
		return _transacaoDataVencimento;
	}
	public void set_transacaoDataVencimento(Date _transacaoDataVencimento) {
		this._transacaoDataVencimento = _transacaoDataVencimento;
	}

	/**
	 * Each test calls constant.equals(status), so a null status reaches the end without an
	 * exception and yields Color.white. Any unknown value, such as a lowercase pendente, also
	 * yields Color.white.
	 */
	public static Color getCorStatus(String status){
		if(PENDENTE.equals(status))
			return GuiUtil.getAmareloClaro();
		if(AUTORIZADO.equals(status))
			return GuiUtil.getVerdeClaro();
		if(CANCELADO.equals(status))
			return GuiUtil.getVermelhoEscuro();
		else
			return Color.white;
	}

	/**
	 * Uses the same order and null handling as getCorStatus: each constant gets a capitalized
	 * label, and any other value, null included, gets "- - -".
	 */
	public static String getDescricaoStatus(String status){
		if(PENDENTE.equals(status))
			return "Pendente";
		if(AUTORIZADO.equals(status))
			return "Autorizado";
		if(CANCELADO.equals(status))
			return "Cancelado";
		else
			return "- - -";
	}

}
