/*
 * Maps a contract row in tb_contrato, holding a profile id, a payment plan, dates, acceptance
 * data, status, discounts and a contract type. The default query inner-joins the payment plan pp
 * and the profile pf. The @Lookup getters copy the profile's name and CPF, plus several plan
 * settings, onto the contract for reading. WebhookContratoEvent is declared to fire after each
 * insert and each update. A static helper maps a status string to a display colour, and an
 * unmapped list holds installments computed in memory.
 */
package financeiro.persistencia.tables;

import java.awt.Color;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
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

/**
 * Both joins in the default query are inner joins, so a contract whose plan row or profile row is
 * missing is not returned.
 */
@Table(value = "tb_contrato", 
		generator = "gen_tb_contrato",
		excludeFields = {""})
@QueryDefault(alias="con", 
from=" tb_contrato con inner join tb_plano_pagamento pp on pp.id_plano_pagamento = con.id_plano_pagamento " +
		"inner join tb_perfil pf on pf.id_perfil = con.id_perfil ", 
where=" con.id_perfil = pf.id_perfil ")
@Events(
		events = {
				@Event(eventClass=WebhookContratoEvent.class,eventType=EventType.AFTER_UPDATE),
				@Event(eventClass=WebhookContratoEvent.class,eventType=EventType.AFTER_INSERT)
		}
	)
public class Contrato extends Base implements Serializable {

	// Declared protected rather than private, so subclasses and classes in this package can reach
	// the key without the setter.
	protected Integer idContrato;
	private Integer idPerfil;
	private Integer idPlanoPagamento;
	private Date dataContrato;
	private Timestamp dataAceiteContrato;
	private String ipAceiteContrato;
	private Date dataPrimeiraParcela;
	// Holds the id of the cancelling user; nothing in this class ties it to the CANCELADO status.
	private Integer idUsuarioCancelamento;

	// These are the status values, which statusContrato lists in this order and getCorStatus
	// colours. setStatus does not check against them, so any other string is stored as given and
	// is shown in white.
	public final static String PENDENTE = "PENDENTE";
	public final static String ENTREGUE = "ENTREGUE";
	public final static String CANCELADO = "CANCELADO";
	public final static String[] statusContrato = {PENDENTE, ENTREGUE, CANCELADO};
	
	
	private String status;
	private Double descontoConcedido;
	// The setter does no range check, so a day outside 1 to 31 is kept as given.
	private Integer diaPreferencialVencimento;
	// Validity start and end are stored dates. The plan's _vigenciaContratoTipoInicio and
	// _vigenciaContratoTempo are looked up beside them, but nothing in this class derives one from
	// the other.
	private Date dataVigenciaInicio;
	private Date dataVigenciaTermino;
	
	// These are values for tipoContrato, but the setter stores any string and never compares it
	// with these constants.
	public final static String MATRICULA = "MATRICULA";
	public final static String ITINERARIO = "ITINERARIO";
	public final static String COMPRA_DISCIPLINA = "COMPRA_DISCIPLINA";
	
	private String tipoContrato;
	
	// Lookup values read from the joined profile pf and plan pp; they are not columns of
	// tb_contrato.
	private String _nome;
	private String _cpf;
	private String _planoPagamento;
	// Plan settings kept as the Integer values read from pp; no constant here fixes what their
	// values mean.
	private Integer _validarFlagGerarNasParcelas;
	private String _vigenciaContratoTipoInicio;
	private Integer _vigenciaContratoTempo;
	private Integer _permitirProrrogacaoContrato;
	private Integer _manterDataCompetenciaParcelamento;
	// Installments calculated in memory. Its getter has no mapping annotation, so the list is not
	// read by the contract query and stays null until it is set.
	private ArrayList<ContratoParcela> _parcelasCalculadas;
	private Double descontoFixo;
	
	private Integer _habilitarDataFiscalDinamicaDynamics;

	public Contrato() {
		super();
	}
	
	@Field(value = "id_contrato", isPrimaryKey = true)
	public Integer getIdContrato() {
		return idContrato;
	}


	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Field(value = "id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}
	
	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field(value = "id_plano_pagamento")
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}

	@Field(value = "data_contrato")
	public Date getDataContrato() {
		return dataContrato;
	}
	public void setDataContrato(Date dataContrato) {
		this.dataContrato = dataContrato;
	}

	@Field(value = "data_aceite_contrato")
	public Timestamp getDataAceiteContrato() {
		return dataAceiteContrato;
	}
	public void setDataAceiteContrato(Timestamp dataAceiteContrato) {
		this.dataAceiteContrato = dataAceiteContrato;
	}

	@Field(value = "ip_aceite_contrato")
	public String getIpAceiteContrato() {
		return ipAceiteContrato;
	}
	public void setIpAceiteContrato(String ipAceiteContrato) {
		this.ipAceiteContrato = ipAceiteContrato;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT_V2)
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
	
	@Lookup(columnAlias = "pp", column = "descricao", alias = "_planoPagamento")
	public String get_planoPagamento() {
		return _planoPagamento;
	}
	public void set_planoPagamento(String _planoPagamento) {
		this._planoPagamento = _planoPagamento;
	}
	
	// Picks a display colour by comparing the status with the three constants using case-sensitive
	// equals. For example, PENDENTE returns RGB 150,185,227 and CANCELADO returns 255,160,160. A
	// lower-case "pendente" falls through to white, as does any other unknown value.
	public static Color getCorStatus(String status) {
		 
		// The null check has to come first, because status.equals would throw on a null status.
		if (status == null)
			return Color.WHITE;
		else if(status.equals(PENDENTE))
			return new Color(150, 185, 227);
		else if(status.equals(ENTREGUE))
			return new Color(255, 224, 128);
		else if(status.equals(CANCELADO))
			return new Color(255, 160, 160);
		return Color.WHITE;
	}

	@Field(value = "data_primeira_parcela")
	public Date getDataPrimeiraParcela() {
		return dataPrimeiraParcela;
	}
	
	public void setDataPrimeiraParcela(Date dataPrimeiraParcela) {
		this.dataPrimeiraParcela = dataPrimeiraParcela;
	}
	
	@Lookup(columnAlias = "pp", column = "validar_flag_gerar_nas_parcelas", alias = "_validarFlagGerarNasParcelas")
	public Integer get_validarFlagGerarNasParcelas() {
		return _validarFlagGerarNasParcelas;
	}

	public void set_validarFlagGerarNasParcelas(Integer _validarFlagGerarNasParcelas) {
		this._validarFlagGerarNasParcelas = _validarFlagGerarNasParcelas;
	}
	
	// Returns the stored list object itself, so a caller that changes the list changes this
	// contract's state.
	public ArrayList<ContratoParcela> get_parcelasCalculadas() {
		return _parcelasCalculadas;
	}

	public void set_parcelasCalculadas(
			ArrayList<ContratoParcela> _parcelasCalculadas) {
		this._parcelasCalculadas = _parcelasCalculadas;
	}

	@Field(value = "desconto_concedido")
	public Double getDescontoConcedido() {
		return descontoConcedido;
	}

	public void setDescontoConcedido(Double descontoConcedido) {
		this.descontoConcedido = descontoConcedido;
	}

	@Field(value = "dia_preferencial_vencimento")
	public Integer getDiaPreferencialVencimento() {
		return diaPreferencialVencimento;
	}

	public void setDiaPreferencialVencimento(Integer diaPreferencialVencimento) {
		this.diaPreferencialVencimento = diaPreferencialVencimento;
	}

	@Field(value = "data_vigencia_inicio")
	public Date getDataVigenciaInicio() {
		return dataVigenciaInicio;
	}

	public void setDataVigenciaInicio(Date dataVigenciaInicio) {
		this.dataVigenciaInicio = dataVigenciaInicio;
	}

	@Field(value = "data_vigencia_termino")
	public Date getDataVigenciaTermino() {
		return dataVigenciaTermino;
	}

	public void setDataVigenciaTermino(Date dataVigenciaTermino) {
		this.dataVigenciaTermino = dataVigenciaTermino;
	}
	
	@Lookup(columnAlias = "pp", column = "vigencia_contrato_tipo_inicio", alias = "_vigenciaContratoTipoInicio")
	public String get_vigenciaContratoTipoInicio() {
		return _vigenciaContratoTipoInicio;
	}

	public void set_vigenciaContratoTipoInicio(String _vigenciaContratoTipoInicio) {
		this._vigenciaContratoTipoInicio = _vigenciaContratoTipoInicio;
	}
	
	@Lookup(columnAlias = "pp", column = "vigencia_contrato_tempo", alias = "_vigenciaContratoTempo")
	public Integer get_vigenciaContratoTempo() {
		return _vigenciaContratoTempo;
	}

	public void set_vigenciaContratoTempo(Integer _vigenciaContratoTempo) {
		this._vigenciaContratoTempo = _vigenciaContratoTempo;
	}
	
	@Lookup(columnAlias = "pp", column = "permitir_prorrogacao_contrato", alias = "_permitirProrrogacaoContrato")
	public Integer get_permitirProrrogacaoContrato() {
		return _permitirProrrogacaoContrato;
	}

	public void set_permitirProrrogacaoContrato(Integer _permitirProrrogacaoContrato) {
		this._permitirProrrogacaoContrato = _permitirProrrogacaoContrato;
	}
	
	@Lookup(columnAlias = "pp", column = "manter_data_competencia_parcelamento", alias = "_manterDataCompetenciaParcelamento")
	public Integer get_manterDataCompetenciaParcelamento() {
		return _manterDataCompetenciaParcelamento;
	}

	public void set_manterDataCompetenciaParcelamento(Integer _manterDataCompetenciaParcelamento) {
		this._manterDataCompetenciaParcelamento = _manterDataCompetenciaParcelamento;
	}

	@Field(value = "id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}
	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}

	@Field(value = "desconto_fixo")
	public Double getDescontoFixo() {
		return descontoFixo;
	}

	public void setDescontoFixo(Double descontoFixo) {
		this.descontoFixo = descontoFixo;
	}

	@Field(value = "tipo_contrato")
	public String getTipoContrato() {
		return tipoContrato;
	}

	public void setTipoContrato(String tipoContrato) {
		this.tipoContrato = tipoContrato;
	}
	
	// The property name differs from the plan column habilitar_fat_dinamico_dynamics, so search
	// for the column name when tracing this value.
	@Lookup(columnAlias = "pp", column = "habilitar_fat_dinamico_dynamics", alias = "_habilitarDataFiscalDinamicaDynamics")
	public Integer get_habilitarDataFiscalDinamicaDynamics() {
		return _habilitarDataFiscalDinamicaDynamics;
	}

	public void set_habilitarDataFiscalDinamicaDynamics(Integer _habilitarDataFiscalDinamicaDynamics) {
		this._habilitarDataFiscalDinamicaDynamics = _habilitarDataFiscalDinamicaDynamics;
	}
	
}
