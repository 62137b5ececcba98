/*
 * Maps one row of tb_convenio_pagador, which links a payer (an id plus a payer type) to a convenio
 * and adds the link's own order, value, value type, validity dates, contract date, status,
 * enrolment, academic period, profile and coupon. Getters marked @Field map the link's own
 * columns. Getters marked @Lookup carry read-only values that the default query pulls through its
 * joins from the convenio, the two users, the course base and the academic period. The
 * IConvenioTransacao methods hand transaction code a mix of own columns and lookup values, so the
 * lookup-backed ones hold data only after a load through the default query or after setConvenio.
 * Inserts, updates and deletes first pass through ConvenioPagadorEvent.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.financeiro.IPagador;

import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_convenio_pagador", generator = "gen_tb_convenio_pagador", 
excludeFields = "")
@QueryDefault(alias = "cp", 
from = " tb_convenio_pagador cp inner join tb_convenio c on (cp.id_convenio = c.id_convenio) left join tb_usuario u1 on (cp.id_usuario_criacao = u1.id_usuario) left join tb_usuario u2 on (cp.id_usuario_alteracao = u2.id_usuario) left join tb_aluno_curso_ingresso aci on aci.id_aluno_curso_ingresso = cp.id_aluno_curso_ingresso left join tb_curso cur on (cur.id_curso = aci.id_curso) left join tb_curso_base cb on (cb.id_curso_base = cur.id_curso_base) left join tb_periodo_letivo pl on (pl.id_periodo_letivo = cp.id_periodo_letivo) ", 
where = " 1=1 ")
@Events(events = {
		@Event(eventClass = ConvenioPagadorEvent.class, eventType = EventType.BEFORE_INSERT),
		@Event(eventClass = ConvenioPagadorEvent.class, eventType = EventType.BEFORE_UPDATE),
		@Event(eventClass = ConvenioPagadorEvent.class, eventType = EventType.BEFORE_DELETE)
})
@ValidateDelete(itens = {
		@ValidateItem(query = "tb_transacao_item where id_convenio_pagador = :idConvenioPagador ", message = "Não é possível remover este convênio pois existem parcelas geradas utilizando o convênio"),
		@ValidateItem(query = "tb_credies_participante where id_convenio_pagador = :idConvenioPagador ", message = "Não é possível remover este convênio pois está associado a um CredIES")
})
public class ConvenioPagador extends Base implements IConvenioTransacao {

	// Primary key. It fills the :idConvenioPagador parameter of the delete checks, and the
	// before-update event uses it to reload the stored row.
	private Integer idConvenioPagador;

	private Integer idPagador;

	public static final String PERFIL = "PERFIL";
	public static final String ALUNO = "ALUNO";
	public static final String MATRICULA = "MATRICULA";
	// Written together with idPagador by setPagador. It is matched exactly rather than by pattern
	// in filters.
	private String tipoPagador;

	private Integer idConvenio;

	private Integer ordem;

	// Boxed value that can be null; the before-insert and before-update event compares it against
	// zero.
	private Double valor;

	private String tipo;

	private Date dataInicio;

	private Date dataFim;

	private Date dataContratacaoConvenio;
	
	private String observacao;
	
	private String status;

	private Integer naoAplicarResponsavel;

	// Underscore-prefixed fields have no @Field mapping; their getters read them from joined
	// tables, or setConvenio and the setters fill them in memory.
	private String _convenio;
	
	private Integer _perdeAposVencimento;
	
	private Integer _idPlanoConta;
	
	private String _tipoLimiteValidade;
	private Integer _diaLimite;
	private String _tipoVencimento;
	private Integer _deduzirValorOriginal;
	private Integer _sabadoUtil;
	private Integer _sobReembolsoConvenio;
	private String _tipoFinanciamento;
	
	private Timestamp _dataCriacao;
	
	private Timestamp _dataAlteracao;
	
	private String _usuarioCriacao;
	
	private String _usuarioAlteracao;
	
	private String _statusConvenio;
	
	// No annotation on its getter, so no column is read or written for it; it lives only on the
	// in-memory bean.
	private Boolean selecionado;

	private Integer idAlunoCursoIngresso;
	
	private String _curso;

	private Integer idPeriodoLetivo;
	
	private String _periodoLetivo;
	
	private Integer idPerfil;
	
	private Integer idCupomDesconto;
	
	private Integer _naoAplicaReembolso;
	
	@Field(value = "id_convenio_pagador", isPrimaryKey = true)
	public Integer getIdConvenioPagador() {
		return idConvenioPagador;
	}

	public void setIdConvenioPagador(Integer idConvenioPagador) {
		this.idConvenioPagador = idConvenioPagador;
	}

	@Field(value = "id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	// Exact match mode, so a filter on this column compares whole values instead of matching
	// patterns.
	@Field(value = "tipo_pagador", matchMode = MatchMode.EXACT)
	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}

	@Field
	public Integer getOrdem() {
		return ordem;
	}

	@Override
	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	@Field
	public Double getValor() {
		return valor;
	}

	@Override
	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field(value = "data_inicio")
	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	@Field(value = "data_fim")
	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	@Field(value = "data_contratacao_convenio")
	public Date getDataContratacaoConvenio() {
		return dataContratacaoConvenio;
	}

	public void setDataContratacaoConvenio(Date dataContratacaoConvenio) {
		this.dataContratacaoConvenio = dataContratacaoConvenio;
	}

	@Field(value = "id_convenio")
	public Integer getIdConvenio() {
		return idConvenio;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}

	// Description from the joined convenio (alias c). descricaoConvenio returns the same field, so
	// it stays null on a bean built without the default query or setConvenio.
	@Lookup(columnAlias = "c", column = "descricao", alias = "_convenio")
	public String get_convenio() {
		return _convenio;
	}

	public void set_convenio(String _convenio) {
		this._convenio = _convenio;
	}

	@Lookup(columnAlias = "c", column = "perde_apos_vencimento", alias = "_perdeAposVencimento")
	public Integer get_perdeAposVencimento() {
		return _perdeAposVencimento;
	}

	public void set_perdeAposVencimento(Integer _perdeAposVencimento) {
		this._perdeAposVencimento = _perdeAposVencimento;
	}

	@Override
	public String descricaoConvenio() {
		return _convenio;
	}

	@Override
	public Integer idConvenio() {
		return idConvenio;
	}

	@Override
	public Integer ordemConvenio() {
		return ordem;
	}

	@Override
	public Integer perdeAposVencimento() {
		return _perdeAposVencimento;
	}

	@Override
	public String tipoConvenio() {
		return tipo;
	}

	@Override
	public Double valorConvenio() {
		return valor;
	}

	// Copies the id and the type from the payer in one call so the two stay consistent. A null
	// payer changes nothing and clears nothing.
	public void setPagador(IPagador pagador) {
		if ( pagador != null ) {
			this.idPagador = pagador.idPagador();
			this.tipoPagador = pagador.tipoPagador();
		}
		
	}

	@Field
	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	// The date accessors for the interface delegate to the mapped getters, so both paths return
	// the same stored dates.
	@Override
	public Date dataInicio() {
		return getDataInicio();
	}

	@Override
	public Date dataFim() {
		return getDataFim();
	}

	// Status of this link row. The convenio's own status is a separate value that the
	// _statusConvenio lookup reads from c.status.
	@Override
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	@Lookup(alias="_usuarioCriacao", column="nome", columnAlias="u1")
	public String get_usuarioCriacao() {
		return _usuarioCriacao;
	}

	public void set_usuarioCriacao(String _usuarioCriacao) {
		this._usuarioCriacao = _usuarioCriacao;
	}

	@Lookup(alias="_usuarioAlteracao", column="nome", columnAlias="u2")
	public String get_usuarioAlteracao() {
		return _usuarioAlteracao;
	}

	public void set_usuarioAlteracao(String _usuarioAlteracao) {
		this._usuarioAlteracao = _usuarioAlteracao;
	}

	// The creation and change timestamps come from the link's own columns (alias cp), but through
	// lookups instead of @Field mappings.
	@Lookup(alias="_dataCriacao", column="data_criacao", columnAlias="cp")
	public Timestamp get_dataCriacao() {
		return _dataCriacao;
	}

	public void set_dataCriacao(Timestamp _dataCriacao) {
		this._dataCriacao = _dataCriacao;
	}

	@Lookup(alias="_dataAlteracao", column="data_alteracao", columnAlias="cp")
	public Timestamp get_dataAlteracao() {
		return _dataAlteracao;
	}

	public void set_dataAlteracao(Timestamp _dataAlteracao) {
		this._dataAlteracao = _dataAlteracao;
	}

	// Account plan of the convenio, read from c.id_plano_conta. idPlanoConta() returns it for
	// transaction code.
	@Lookup(alias="_idPlanoConta", column="id_plano_conta", columnAlias="c")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}

	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}

	@Override
	public Integer idPlanoConta() {
		return _idPlanoConta;
	}

	@Field(value = "nao_aplicar_responsavel")
	public Integer getNaoAplicarResponsavel() {
		return naoAplicarResponsavel;
	}

	public void setNaoAplicarResponsavel(Integer naoAplicarResponsavel) {
		this.naoAplicarResponsavel = naoAplicarResponsavel;
	}

	// Unlike most interface accessors here, this one returns an own column
	// (nao_aplicar_responsavel) rather than a lookup value.
	@Override
	public Integer naoAplicarResponsavel() {
		return this.naoAplicarResponsavel;
	}

	@Lookup(alias="_statusConvenio", column="status", columnAlias="c")
	public String get_statusConvenio() {
		return _statusConvenio;
	}

	public void set_statusConvenio(String _statusConvenio) {
		this._statusConvenio = _statusConvenio;
	}

	@Lookup(alias="_tipoLimiteValidade", column="tipo_limite_validade", columnAlias="c")
	public String get_tipoLimiteValidade() {
		return _tipoLimiteValidade;
	}

	public void set_tipoLimiteValidade(String _tipoLimiteValidade) {
		this._tipoLimiteValidade = _tipoLimiteValidade;
	}

	@Lookup(alias="_diaLimite", column="dia_limite", columnAlias="c")
	public Integer get_diaLimite() {
		return _diaLimite;
	}

	public void set_diaLimite(Integer _diaLimite) {
		this._diaLimite = _diaLimite;
	}

	@Lookup(alias="_tipoVencimento", column="tipo_vencimento", columnAlias="c")
	public String get_tipoVencimento() {
		return _tipoVencimento;
	}

	public void set_tipoVencimento(String _tipoVencimento) {
		this._tipoVencimento = _tipoVencimento;
	}

	@Override
	public String tipoLimiteValidade() {
		return _tipoLimiteValidade;
	}

	@Override
	public String tipoVencimento() {
		return _tipoVencimento;
	}

	// The interface calls it diaLimiteDesconto, but it returns the convenio's dia_limite lookup.
	@Override
	public Integer diaLimiteDesconto() {
		return _diaLimite;
	}

	@Override
	public Integer idConvenioPagador() {
		return idConvenioPagador;
	}

	// Fills the lookup fields from an in-memory Convenio, so a bean built without the default
	// query can still answer the IConvenioTransacao accessors for description, expiry flag,
	// account plan, validity-limit type, limit day, due-date type, deduction flag and financing
	// type. A null convenio leaves every field as it was.
	public void setConvenio(Convenio convenio) {
		if ( convenio != null ) {
			this.set_convenio(convenio.getDescricao());
			this.set_perdeAposVencimento(convenio.getPerdeAposVencimento());
			this.set_idPlanoConta(convenio.getIdPlanoConta());
			this.set_tipoLimiteValidade(convenio.getTipoLimiteValidade());
			this.set_tipoLimiteValidade(convenio.getTipoLimiteValidade());
			this.set_diaLimite(convenio.getDiaLimite());
			this.set_tipoVencimento(convenio.getTipoVencimento());
			this.set_deduzirValorOriginal(convenio.getDeduzirValorOriginal());
			this.set_tipoFinanciamento(convenio.getTipoFinanciamento());
		}
		
	}

	@Lookup( alias = "_deduzirValorOriginal" , column="deduzir_valor_original" , columnAlias = "c")
	public Integer get_deduzirValorOriginal() {
		return _deduzirValorOriginal;
	}

	public void set_deduzirValorOriginal(Integer _deduzirValorOriginal) {
		this._deduzirValorOriginal = _deduzirValorOriginal;
	}

	// Interface accessor backed by the deduzir_valor_original lookup. It is non-null only after a
	// query load or after setConvenio.
	@Override
	public Integer getDeduzirValorOriginal() {
		return this._deduzirValorOriginal;
	}

	// Read from the convenio column considerar_sabados_como_dia_util. getSabadoUtil returns this
	// same field.
	@Lookup( alias = "_sabadoUtil" , column="considerar_sabados_como_dia_util" , columnAlias = "c")
	public Integer get_sabadoUtil() {
		return _sabadoUtil;
	}

	public void set_sabadoUtil(Integer _sabadoUtil) {
		this._sabadoUtil = _sabadoUtil;
	}

	@Override
	public Integer getSabadoUtil() {
		return this._sabadoUtil;
	}

	@Lookup( alias = "_sobReembolsoConvenio" , column="aplicar_sob_reembolso_convenio" , columnAlias = "c")
	public Integer get_sobReembolsoConvenio() {
		return _sobReembolsoConvenio;
	}

	public void set_sobReembolsoConvenio(Integer _sobReembolsoConvenio) {
		this._sobReembolsoConvenio = _sobReembolsoConvenio;
	}

	@Override
	public Integer getSobReembolsoConvenio() {
		return this._sobReembolsoConvenio;
	}

	public Boolean getSelecionado() {
		return selecionado;
	}

	public void setSelecionado(Boolean selecionado) {
		this.selecionado = selecionado;
	}

	@Field("id_aluno_curso_ingresso")
	public Integer getIdAlunoCursoIngresso() {
		return idAlunoCursoIngresso;
	}

	public void setIdAlunoCursoIngresso(Integer idAlunoCursoIngresso) {
		this.idAlunoCursoIngresso = idAlunoCursoIngresso;
	}
	
	// Print name of the course base, reached through enrolment, then course, then course base. If
	// id_aluno_curso_ingresso is null, every step of that left-join chain is null, and so is this
	// value.
	@Lookup(
			alias="_curso",
			columnAlias="cb",
			column="nome_para_impressao"
		)
	public String get_curso() {
		return _curso;
	}

	public void set_curso(String _curso) {
		this._curso = _curso;
	}

	@Field("id_periodo_letivo")
	public Integer getIdPeriodoLetivo() {
		return idPeriodoLetivo;
	}

	public void setIdPeriodoLetivo(Integer idPeriodoLetivo) {
		this.idPeriodoLetivo = idPeriodoLetivo;
	}
	
	// Description of the academic period joined on id_periodo_letivo. It is null when the link has
	// no period.
	@Lookup(
			alias="_periodoLetivo",
			columnAlias="pl",
			column="descricao"
		)
	public String get_periodoLetivo() {
		return _periodoLetivo;
	}

	public void set_periodoLetivo(String _periodoLetivo) {
		this._periodoLetivo = _periodoLetivo;
	}

	// Returns the tipo column, so the value type and tipoConvenio() always agree.
	@Override
	public String getTipoValor() {
		return getTipo();
	}

	@Field("id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Override
	public String getTipoFinanciamento() {
		return this._tipoFinanciamento;
	}

	// Financing type of the convenio. getTipoFinanciamento returns it, and setConvenio copies it.
	@Lookup( alias = "_tipoFinanciamento" , column = "tipo_financiamento" , columnAlias = "c")
	public String get_tipoFinanciamento() {
		return _tipoFinanciamento;
	}

	public void set_tipoFinanciamento(String _tipoFinanciamento) {
		this._tipoFinanciamento = _tipoFinanciamento;
	}

	@Field("id_cupom_desconto")
	public Integer getIdCupomDesconto() {
		return idCupomDesconto;
	}

	public void setIdCupomDesconto(Integer idCupomDesconto) {
		this.idCupomDesconto = idCupomDesconto;
	}

	@Lookup(alias="_naoAplicaReembolso", column="nao_aplica_reembolso", columnAlias="c")
	public Integer get_naoAplicaReembolso() {
		return _naoAplicaReembolso;
	}

	public void set_naoAplicaReembolso(Integer _naoAplicaReembolso) {
		this._naoAplicaReembolso = _naoAplicaReembolso;
	}

	// Delegates to the lookup getter, so a bean loaded without the default query returns null
	// here.
	@Override
	public Integer getNaoAplicaReembolso() {
		return get_naoAplicaReembolso();
	}
	
}
