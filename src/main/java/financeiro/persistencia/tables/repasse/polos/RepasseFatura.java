/*
 * Maps a tb_repasse_fatura row onto a Base bean. Getters tagged @Field name the table's own
 * columns. Getters tagged @Lookup name expressions over the aliases joined in @QueryDefault, and
 * these fill the underscore-prefixed fields with period, bank account, profile, physical unit,
 * transaction, cancelling user and proof-of-payment data. Status and tipo are plain strings
 * checked against the constants declared here, and static helpers turn a status into a display
 * label or color. The two boolean flags are recomputed from tipo each time they are read.
 */
package financeiro.persistencia.tables.repasse.polos;

import base.gui.GuiUtil;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The three inner joins mean a fatura comes back from the default query only when its period row,
 * its account row and the account's profile row all exist. The left joins keep faturas that have
 * no physical unit, transaction or cancelling user, and the matching lookups are then null. The
 * where clause 1=1 adds no filter.
 */
@Table(value = "tb_repasse_fatura", generator = "gen_tb_repasse_fatura", excludeFields = "")
@QueryDefault(alias = "rf", from =  " tb_repasse_fatura rf "
	+ " inner join tb_repasse_periodo rp "
	+ "	on (rp.id_repasse_periodo = rf.id_repasse_periodo) "
	+ " inner join tb_repasse_conta rc "
	+ "		on (rc.id_repasse_conta = rf.id_repasse_conta) "
	+ " inner join tb_perfil p "
	+ "				on (p.id_perfil = rc.id_perfil) "
	+ "	left  join tb_unidade_fisica uf "
	+ "	on (uf.id_unidade_fisica = rf.id_unidade_fisica) "
	+ " left  join tb_transacao t "
	+ "			on (t.id_transacao = rf.id_transacao) "
	+ "	left  join tb_usuario usc "
	+ "			on (usc.id_usuario = rf.id_usuario_cancelamento) ",
	where = " 1=1 ")
public class RepasseFatura extends Base {

	private Integer idRepasseFatura;
	private Integer idRepassePeriodo;
	private Integer idRepasseConta;
	private Integer idUnidadeFisica;
	private Date data;
	private Double valor;
	private String motivoDescontos;
	private Double valorDescontos;
	private Double valorTransacao;
	
	//Status
	public static final String ATIVA = "ATIVA";
	public static final String CANCELADA = "CANCELADA";
	
	private String status;
	private Date dataCancelamento;
	private Integer idUsuarioCancelamento;
	
	//Tipo
	public static final String GESTOR = "GESTOR";
	public static final String SUPERVISOR = "SUPERVISOR";
	
	private String tipo; //GESTOR / SUPERVISOR
	private Integer idTransacao;
	private Integer numeroFatura;
	
	private String _repassePeriodo;
	private String _cnpj;
	private String _banco;
	private String _compe;
	private String _agencia;
	private String _conta;
	private Integer _idPerfil;
	private String _perfil;
	private String _unidadeFisica;
	private Date _dataCompetencia;
	private Date _dataCriacaoTransacao;
	private Date _dataVencimentoTransacao;
	private Integer _preferenciaDiaRepase;
	private Date _dataPagamentoTransacao;
	private String _situacaoTransacao;
	private String _usuarioCancelamento;
	private Boolean _isGestor;
	private Boolean _isSupervisor;
	private String _comprovante;
	private Timestamp _comprovanteData;
	
	@Field(value = "id_repasse_fatura", isPrimaryKey = true)
	public Integer getIdRepasseFatura() {
		return idRepasseFatura;
	}

	public void setIdRepasseFatura(Integer idRepasseFatura) {
		this.idRepasseFatura = idRepasseFatura;
	}

	@Field("id_repasse_periodo")
	public Integer getIdRepassePeriodo() {
		return idRepassePeriodo;
	}

	public void setIdRepassePeriodo(Integer idRepassePeriodo) {
		this.idRepassePeriodo = idRepassePeriodo;
	}

	@Field("id_repasse_conta")
	public Integer getIdRepasseConta() {
		return idRepasseConta;
	}

	public void setIdRepasseConta(Integer idRepasseConta) {
		this.idRepasseConta = idRepasseConta;
	}

	@Field("id_unidade_fisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	@Field("data")
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("motivo_descontos")
	public String getMotivoDescontos() {
		return motivoDescontos;
	}

	public void setMotivoDescontos(String motivoDescontos) {
		this.motivoDescontos = motivoDescontos;
	}

	@Field("valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	@Field("valor_transacao")
	public Double getValorTransacao() {
		return valorTransacao;
	}

	public void setValorTransacao(Double valorTransacao) {
		this.valorTransacao = valorTransacao;
	}

	/**
	 * Status and tipo are mapped with MatchMode.EXACT, while the other fields use the annotation's
	 * default mode.
	 */
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("data_cancelamento")
	public Date getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	@Field("id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}

	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}

	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field("numero_fatura")
	public Integer getNumeroFatura() {
		return numeroFatura;
	}

	public void setNumeroFatura(Integer numeroFatura) {
		this.numeroFatura = numeroFatura;
	}

	/**
	 * Year and month of the joined period, joined with a slash, so a period whose mes is 5 gives a
	 * value ending in "/5".
	 */
	@Lookup(column = "concat(rp.ano, '/', rp.mes)", alias = "_repassePeriodo")
	public String get_repassePeriodo() {
		return _repassePeriodo;
	}

	public void set_repassePeriodo(String _repassePeriodo) {
		this._repassePeriodo = _repassePeriodo;
	}

	@Lookup(columnAlias = "p", column = "cnpj", alias = "_cnpj")
	public String get_cnpj() {
		return _cnpj;
	}

	public void set_cnpj(String _cnpj) {
		this._cnpj = _cnpj;
	}

	@Lookup(columnAlias = "rc", column = "banco", alias = "_banco")
	public String get_banco() {
		return _banco;
	}

	public void set_banco(String _banco) {
		this._banco = _banco;
	}

	@Lookup(columnAlias = "rc", column = "compe", alias = "_compe")
	public String get_compe() {
		return _compe;
	}

	public void set_compe(String _compe) {
		this._compe = _compe;
	}

	/**
	 * Agency number and check digit joined with a slash, e.g. agencia 1234 and agencia_dv 5 give
	 * "1234/5"; _conta follows the same pattern with the account columns.
	 */
	@Lookup(column = "concat(rc.agencia, '/', rc.agencia_dv)", alias = "_agencia")
	public String get_agencia() {
		return _agencia;
	}

	public void set_agencia(String _agencia) {
		this._agencia = _agencia;
	}

	@Lookup(column = "concat(rc.conta, '/', rc.conta_dv)", alias = "_conta")
	public String get_conta() {
		return _conta;
	}

	public void set_conta(String _conta) {
		this._conta = _conta;
	}

	@Lookup(columnAlias = "p", column = "id_perfil", alias = "_idPerfil")
	public Integer get_idPerfil() {
		return _idPerfil;
	}

	public void set_idPerfil(Integer _idPerfil) {
		this._idPerfil = _idPerfil;
	}

	/**
	 * The profile name is upper-cased in the query itself, so callers receive it already in upper
	 * case; _unidadeFisica does the same with nome_impressao.
	 */
	@Lookup(column = "upper(p.nome)", alias = "_perfil")
	public String get_perfil() {
		return _perfil;
	}

	public void set_perfil(String _perfil) {
		this._perfil = _perfil;
	}

	@Lookup(column = "upper(uf.nome_impressao)", alias = "_unidadeFisica")
	public String get_unidadeFisica() {
		return _unidadeFisica;
	}

	public void set_unidadeFisica(String _unidadeFisica) {
		this._unidadeFisica = _unidadeFisica;
	}

	/**
	 * Transaction lookups come through the left join on t, so all of them are null when
	 * idTransacao is null.
	 */
	@Lookup(columnAlias = "t", column = "data_competencia", alias = "_dataCompetencia")
	public Date get_dataCompetencia() {
		return _dataCompetencia;
	}

	public void set_dataCompetencia(Date _dataCompetencia) {
		this._dataCompetencia = _dataCompetencia;
	}

	@Lookup(columnAlias = "t", column = "data_criacao", alias = "_dataCriacaoTransacao")
	public Date get_dataCriacaoTransacao() {
		return _dataCriacaoTransacao;
	}

	public void set_dataCriacaoTransacao(Date _dataCriacaoTransacao) {
		this._dataCriacaoTransacao = _dataCriacaoTransacao;
	}

	@Lookup(columnAlias = "t", column = "data_vencimento", alias = "_dataVencimentoTransacao")
	public Date get_dataVencimentoTransacao() {
		return _dataVencimentoTransacao;
	}

	public void set_dataVencimentoTransacao(Date _dataVencimentoTransacao) {
		this._dataVencimentoTransacao = _dataVencimentoTransacao;
	}

	@Lookup(columnAlias = "uf", column = "preferencia_dia_repasse", alias = "_preferenciaDiaRepase")
	public Integer get_preferenciaDiaRepase() {
		return _preferenciaDiaRepase;
	}

	public void set_preferenciaDiaRepase(Integer _preferenciaDiaRepase) {
		this._preferenciaDiaRepase = _preferenciaDiaRepase;
	}

	/**
	 * Latest receipt date of the linked transaction. Receipts are ordered by their own creation
	 * time, newest first, and only the first row is taken. The result is null when the transaction
	 * has no receipts or when there is no transaction.
	 */
	@Lookup(column = " (select "
			+ "		tr.data_recebimento "
			+ "	from "
			+ "		tb_transacao_recebimento tr "
			+ "	where "
			+ "		tr.id_transacao = t.id_transacao "
			+ "	order by "
			+ "		tr.data_criacao desc "
			+ "	limit 1 "
			+ " ) ", alias = "_dataPagamentoTransacao")
	public Date get_dataPagamentoTransacao() {
		return _dataPagamentoTransacao;
	}

	public void set_dataPagamentoTransacao(Date _dataPagamentoTransacao) {
		this._dataPagamentoTransacao = _dataPagamentoTransacao;
	}

	@Lookup(columnAlias = "t", column = "situacao", alias = "_situacaoTransacao")
	public String get_situacaoTransacao() {
		return _situacaoTransacao;
	}

	public void set_situacaoTransacao(String _situacaoTransacao) {
		this._situacaoTransacao = _situacaoTransacao;
	}

	@Lookup(columnAlias = "usc", column = "nome", alias = "_usuarioCancelamento")
	public String get_usuarioCancelamento() {
		return _usuarioCancelamento;
	}

	public void set_usuarioCancelamento(String _usuarioCancelamento) {
		this._usuarioCancelamento = _usuarioCancelamento;
	}
	
	/**
	 * Maps a status to light green or light red. Because equals is called on the constant, a null
	 * or unknown status returns null instead of throwing.
	 */
	public static Color getCorStatus(String status) {

		if (ATIVA.equals(status)) {
			return GuiUtil.getVerdeClaro();
		}
		if (CANCELADA.equals(status)) {
			return GuiUtil.getVermelhoClaro();
		}

		return null;

	}

	/**
	 * Echoes the status back when it is one of the two constants and returns null otherwise, so a
	 * caller can tell unrecognised values apart.
	 */
	public static String getDescricaoStatus(String status) {

		if (ATIVA.equals(status)) {
			return ATIVA;
		}
		if (CANCELADA.equals(status)) {
			return CANCELADA;
		}

		return null;

	}
	
	/**
	 * Recomputes the flag from tipo on every read, overwriting whatever set_isGestor stored; a
	 * null tipo gives false.
	 */
	public Boolean get_isGestor() {
		
		_isGestor = GESTOR.equals(this.tipo);
		
		return _isGestor;
	}
	public void set_isGestor(Boolean _isGestor) {
		this._isGestor = _isGestor;
	}

	/**
	 * Same rule as get_isGestor, checked against SUPERVISOR.
	 */
	public Boolean get_isSupervisor() {
		
		_isSupervisor = SUPERVISOR.equals(this.tipo);
		
		return _isSupervisor;
	}
	public void set_isSupervisor(Boolean _isSupervisor) {
		this._isSupervisor = _isSupervisor;
	}

	/**
	 * Derives the proof state in three steps. If any linked transaction proof is DEFERIDO, the
	 * result is DEFERIDO. Otherwise, if the fatura has a transaction, it is DEFERIDO_SEM_NF.
	 * Otherwise it is the situacao of the most recently linked proof, or PENDENTE when none is
	 * linked. For example, proofs INDEFERIDO then AGUARDANDO_AVALIACAO with no transaction give
	 * AGUARDANDO_AVALIACAO, while adding a DEFERIDO proof at any position gives DEFERIDO.
	 */
	@Lookup(column = "	IF ( "
			+ "		(SELECT "
			+ "			COUNT(tc.id_transacao_comprovante) "
			+ "		FROM "
			+ "			tb_repasse_fatura_comprovante rfc "
			+ "			INNER JOIN tb_transacao_comprovante tc ON (tc.id_transacao_comprovante = rfc.id_transacao_comprovante) "
			+ "		WHERE "
			+ "			rfc.id_repasse_fatura = rf.id_repasse_fatura "
			+ "			AND tc.situacao = 'DEFERIDO') > 0, "
			+ "		'DEFERIDO', "
			+ "		IF( "
			+ "			rf.id_transacao IS NOT NULL, "
			+ "			'DEFERIDO_SEM_NF', "
			+ "			COALESCE( "
			+ "				( "
			+ "					SELECT "
			+ "						tc.situacao "
			+ "					FROM "
			+ "						tb_repasse_fatura_comprovante rfc "
			+ "						INNER JOIN tb_transacao_comprovante tc ON (tc.id_transacao_comprovante = rfc.id_transacao_comprovante) "
			+ "					WHERE "
			+ "						rfc.id_repasse_fatura = rf.id_repasse_fatura "
			+ "					ORDER BY "
			+ "						rfc.data_criacao DESC "
			+ "					LIMIT 1 "
			+ "				), "
			+ "				'PENDENTE' "
			+ "			) "
			+ "		) "
			+ "	) ", alias = "_comprovante")
	public String get_comprovante() {
		return _comprovante;
	}

	public void set_comprovante(String _comprovante) {
		this._comprovante = _comprovante;
	}

	/**
	 * Creation time of the newest proof link for this fatura, the same row the fallback branch of
	 * _comprovante reads; null when no proof is linked.
	 */
	@Lookup(column = "	( "
			+ "		SELECT "
			+ "			rfc.data_criacao "
			+ "		FROM "
			+ "			tb_repasse_fatura_comprovante rfc "
			+ "		WHERE "
			+ "			rfc.id_repasse_fatura = rf.id_repasse_fatura "
			+ "		ORDER BY "
			+ "			rfc.data_criacao DESC "
			+ "		LIMIT 1 "
			+ "	) ", alias = "_comprovanteData")
	public Timestamp get_comprovanteData() {
		return _comprovanteData;
	}

	public void set_comprovanteData(Timestamp _comprovanteData) {
		this._comprovanteData = _comprovanteData;
	}
		
}
