/*
 * Maps a tb_repasse_fatura_comprovante row, which links one fatura to one transaction proof. The
 * proof's file names, status, observation and situacao are pulled through the inner join on tc.
 * Static helpers turn a situacao into a display label and a color. getTransacaoComprovante copies
 * the joined values into a standalone TransacaoComprovante.
 */
package financeiro.persistencia.tables.repasse.polos;

import base.gui.GuiUtil;

import financeiro.persistencia.tables.TransacaoComprovante;

import java.awt.Color;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The inner join drops link rows whose transaction proof row is missing, so each link loaded
 * through this query carries its proof data.
 */
@Table(value = "tb_repasse_fatura_comprovante", generator = "gen_tb_repasse_fatura_comprovante", excludeFields = "")
@QueryDefault(alias = "rfc", from =  " tb_repasse_fatura_comprovante rfc "
		+ " inner join "
		+ "tb_transacao_comprovante tc on (rfc.id_transacao_comprovante = tc.id_transacao_comprovante) ", where = " 1=1 ")
public class RepasseFaturaComprovante extends Base {

	private Integer idRepasseFaturaComprovante;
	private Integer idRepasseFatura;
	private Integer idTransacaoComprovante;
	
	private String _nomeArquivo;
	private String _nomeArquivoLegivel; 
	private String _status;
	private String _observacao;
	
	//Situacao
	public static final String PENDENTE = "PENDENTE";
	public static final String AGUARDANDO_AVALIACAO = "AGUARDANDO_AVALIACAO";
	public static final String INDEFERIDO = "INDEFERIDO";
	public static final String DEFERIDO = "DEFERIDO";
	public static final String DEFERIDO_SEM_NF = "DEFERIDO_SEM_NF";
	
	private String _situacao;
	
	@Field(value = "id_repasse_fatura_comprovante", isPrimaryKey = true)
	public Integer getIdRepasseFaturaComprovante() {
		return idRepasseFaturaComprovante;
	}
	public void setIdRepasseFaturaComprovante(Integer idRepasseFaturaComprovante) {
		this.idRepasseFaturaComprovante = idRepasseFaturaComprovante;
	}
	
	/**
	 * Both link ids are marked updatable = false, unlike the primary key, so the mapping treats
	 * the pair as fixed once the link row is written.
	 */
	@Field(value = "id_repasse_fatura", updatable = false)
	public Integer getIdRepasseFatura() {
		return idRepasseFatura;
	}
	public void setIdRepasseFatura(Integer idRepasseFatura) {
		this.idRepasseFatura = idRepasseFatura;
	}

	@Field(value = "id_transacao_comprovante", updatable = false)
	public Integer getIdTransacaoComprovante() {
		return idTransacaoComprovante;
	}
	public void setIdTransacaoComprovante(Integer idTransacaoComprovante) {
		this.idTransacaoComprovante = idTransacaoComprovante;
	}
	
	@Lookup(columnAlias = "tc", column = "nome_arquivo", alias = "_nomeArquivo")
	public String get_nomeArquivo() {
		return _nomeArquivo;
	}

	public void set_nomeArquivo(String _nomeArquivo) {
		this._nomeArquivo = _nomeArquivo;
	}

	@Lookup(columnAlias = "tc", column = "nome_arquivo_legivel", alias = "_nomeArquivoLegivel")
	public String get_nomeArquivoLegivel() {
		return _nomeArquivoLegivel;
	}

	public void set_nomeArquivoLegivel(String _nomeArquivoLegivel) {
		this._nomeArquivoLegivel = _nomeArquivoLegivel;
	}

	@Lookup(columnAlias = "tc", column = "status", alias = "_status")
	public String get_status() {
		return _status;
	}

	public void set_status(String _status) {
		this._status = _status;
	}
	
	@Lookup(columnAlias = "tc", column = "observacao", alias = "_observacao")
	public String get_observacao() {
		return _observacao;
	}
	
	public void set_observacao(String _observacao) {
		this._observacao = _observacao;
	}

	@Lookup(columnAlias = "tc", column = "situacao", alias = "_situacao")
	public String get_situacao() {
		return _situacao;
	}

	public void set_situacao(String _situacao) {
		this._situacao = _situacao;
	}
	
	/**
	 * Only AGUARDANDO_AVALIACAO and DEFERIDO_SEM_NF get a spaced label. Any other value is
	 * upper-cased as given, so "deferido" becomes "DEFERIDO". Upper-casing uses the default
	 * locale.
	 */
	public static String getDescricaoSituacao(String situacao) {
		
		if (AGUARDANDO_AVALIACAO.equals(situacao)) {
			return "Aguardando Avaliação".toUpperCase();
		}
		
		if (DEFERIDO_SEM_NF.equals(situacao)) {
			return "Deferido sem NF".toUpperCase();
		}
		
		return situacao.toUpperCase();
	}
	
	/**
	 * Unlike RepasseFatura.getCorStatus, an unknown or null situacao gets white rather than null,
	 * so callers can apply the result directly.
	 */
	public static Color getCorSituacao(String situacao) {
		
		if (PENDENTE.equals(situacao)) {
			return GuiUtil.getCinzaClaro();
		}
		if (AGUARDANDO_AVALIACAO.equals(situacao)) {
			return GuiUtil.getAmareloClaro();
		}
		if (INDEFERIDO.equals(situacao)) {
			return GuiUtil.getVermelhoEscuro();
		}
		if (DEFERIDO.equals(situacao)) {
			return GuiUtil.getVerdeClaro();
		}
		if (DEFERIDO_SEM_NF.equals(situacao)) {
			return GuiUtil.getVerdeEscuro();
		}
		
		return java.awt.Color.WHITE;
	}

	/**
	 * Builds a new TransacaoComprovante from the joined tc values plus the audit fields inherited
	 * from Base. idRepasseFatura and the link's own id are not carried over. The copy is only as
	 * complete as the lookups, so it needs an instance that was loaded through the default query.
	 */
	public TransacaoComprovante getTransacaoComprovante() {
		
		TransacaoComprovante comprovante = new TransacaoComprovante();
		comprovante.setIdTransacaoComprovante(getIdTransacaoComprovante());
		comprovante.setNomeArquivo(get_nomeArquivo());
		comprovante.setNomeArquivoLegivel(get_nomeArquivoLegivel());
		comprovante.setStatus(get_status());
		comprovante.setSituacao(get_situacao());
		comprovante.setObservacao(get_observacao());
		
		comprovante.setId_org(getId_org());
		comprovante.setId_usuario_criacao(getId_usuario_criacao());
		comprovante.setId_usuario_alteracao(getId_usuario_alteracao());
		comprovante.setData_criacao(getData_criacao());
		comprovante.setData_alteracao(getData_alteracao());
		
		return comprovante;
	}
}
