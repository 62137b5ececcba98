/*
 * Maps tb_transacao_comprovante rows to a bean whose annotated getters bind columns and lookups,
 * and ties the stored file to the storage layer through IStorable. The storage methods build the
 * folder path from the organisation id and tag each reference as COMPROVANTE_TRANSACAO, keyed by
 * the row's primary key. They use nomeArquivo as the local file name. Two static helpers turn a
 * situacao value into a display colour and a label.
 */
package financeiro.persistencia.tables;

import base.gui.GuiUtil;
import base.persistencia.tables.file.RMIFile;
import base.storage.IStorable;
import base.storage.StorableEvent;

import java.awt.Color;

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
 * The inner joins list a row only when its transaction and its creating user exist, and the left
 * join keeps rows that have no tb_transacao_recebimento link. StorableEvent runs after a delete.
 */
@Table(value = "tb_transacao_comprovante", generator = "gen_tb_transacao_comprovante", excludeFields = "")
@QueryDefault(
		alias = "tc",
		from = " tb_transacao_comprovante tc "
			+ " inner join tb_transacao t "
			+ "\t\t\t\ton (t.id_transacao = tc.id_transacao) "
			+ " left  join tb_transacao_recebimento tr "
			+ "\ton (tr.id_transacao_recebimento = tc.id_transacao_recebimento) "
			+ " inner join tb_usuario u "
			+ "\t\t\t\ton (u.id_usuario = tc.id_usuario_criacao) ",
		
		where = " 1=1 "
)
@Events(
		events = {
				@Event(
						eventClass = StorableEvent.class,
						eventType = EventType.AFTER_DELETE
				)
		}
)
public class TransacaoComprovante extends Base implements IStorable {

	private Integer idTransacaoComprovante;
	private Integer idTransacao;
	private Integer idTransacaoRecebimento;
	private String nomeArquivo;
	private String nomeArquivoLegivel;
	private String _usuario;
	private String status;
	// Unlike the column-backed fields, its getter carries no mapping annotation.
	private RMIFile _rmiFile;
	// These are the values the two static helpers compare against, and any other string gets the
	// default result.
	public static final String AGUARDANDO_AVALIACAO = "AGUARDANDO_AVALIACAO";
	public static final String DEFERIDO = "DEFERIDO";
	public static final String INDEFERIDO = "INDEFERIDO";
	
	// situacao is the value compared with the constants above, and status is a separate column
	// with no constants here.
	private String situacao;
	private String observacao;
	
	public TransacaoComprovante() {
		super();
	}

	@Field(value = "id_transacao_comprovante", isPrimaryKey = true)
	public Integer getIdTransacaoComprovante() {
		return this.idTransacaoComprovante;
	}

	public void setIdTransacaoComprovante(Integer newValue) {
		this.idTransacaoComprovante = newValue;
	}
	
	@Field (value="id_transacao")
	public Integer getIdTransacao() {
		return this.idTransacao;
	}

	public void setIdTransacao(Integer newValue) {
		this.idTransacao = newValue;
	}
	
	@Field(value="id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}

	public void setIdTransacaoRecebimento(Integer newValue) {
		this.idTransacaoRecebimento = newValue;
	}

	@Field(value="nome_arquivo")
	public String getNomeArquivo() {
		return this.nomeArquivo;
	}

	public void setNomeArquivo(String newValue) {
		this.nomeArquivo = newValue;
	}

	public RMIFile get_rmiFile() {
		return this._rmiFile;
	}

	public void set_rmiFile(RMIFile newValue) {
		this._rmiFile = newValue;
	}
	
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return this.status;
	}

	public void setStatus(String newValue) {
		this.status = newValue;
	}

	// Filled from u.nome, where u joins on id_usuario_criacao, so it holds the creating user's
	// name.
	@Lookup(columnAlias = "u", column = "nome", alias = "_usuario")
	public String get_usuario() {
		return this._usuario;
	}

	public void set_usuario(String newValue) {
		this._usuario = newValue;
	}
	
	@Field(value = "nome_arquivo_legivel")
	public String getNomeArquivoLegivel() {
		return nomeArquivoLegivel;
	}

	public void setNomeArquivoLegivel(String newValue) {
		this.nomeArquivoLegivel = newValue;
	}
	
	@Field(value = "situacao", matchMode = MatchMode.EXACT)
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String newValue) {
		this.situacao = newValue;
	}

	// Example: with getId_org() returning 7 this gives "7/financeiro/comprovante-transacao/".
	public String pathPattern() {
		return getId_org() + "/" + "financeiro" + "/" + "comprovante-transacao" + "/";
	}

	public String storageTipoReferencia() {
		return "COMPROVANTE_TRANSACAO";
	}

	// Returns the primary key, so it is null until that key has been set.
	public Integer storageIdReferencia() {
		return getIdTransacaoComprovante();
	}

	public String localFilename() {
		return getNomeArquivo();
	}

	public String localFoldername() {
		return "comprovante-transacao";
	}
	
	// Null or unrecognised values fall through to white.
	public static Color getCorSituacao(String situacao) {
		if (AGUARDANDO_AVALIACAO.equals(situacao)) {
			return GuiUtil.getCinzaClaro();
		} else if (DEFERIDO.equals(situacao)) {
			return GuiUtil.getVerdeClaro();
		} else if (INDEFERIDO.equals(situacao)) {
			return GuiUtil.getVermelhoEscuro();
		}
		return Color.WHITE;
	}
	
	// Both null and unrecognised values yield null, so callers must handle a null label.
	public static String getDescricaoSituacao(String situacao) {
		if (situacao == null) {
			return null;
		} else if (AGUARDANDO_AVALIACAO.equals(situacao)) {
			return "Aguardando Avaliação";
		} else if (DEFERIDO.equals(situacao)) {
			return "Deferido";
		} else if (INDEFERIDO.equals(situacao)) {
			return "Indeferido";
		}
		return null;
	}
	
	@Field(value = "observacao")
	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String newValue) {
		this.observacao = newValue;
	}
}
