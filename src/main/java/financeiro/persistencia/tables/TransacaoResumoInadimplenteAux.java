/*
 * Maps one row of aux_transacao_resumo_inadimplente_for_encargos. Each row is tied to a
 * transaction item, a transaction and an encargo id, and holds a description, a period string and
 * an amount.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields lists the org, creating and altering user, and creation and change date columns,
 * where the other two mapped tables here pass an empty string. The default query reads this table
 * alone, and 1=1 filters nothing.
 */
@Table(value = "aux_transacao_resumo_inadimplente_for_encargos", generator = "gen_aux_transacao_resumo_inadimplente_for_encargos", excludeFields = {
		"id_org", 
		"id_usuario_criacao", "id_usuario_alteracao",  
		"data_criacao", "data_alteracao" 
})
@QueryDefault(alias = "aux", 
	from = " aux_transacao_resumo_inadimplente_for_encargos aux ",
	where = " 1=1 ")
public class TransacaoResumoInadimplenteAux extends Base {
	
	// Auto-increment primary key, separate from idTransacaoItem and idTransacao.
	private Integer idTransacaoResumoInadimplenteForEncargos;
	private Integer idTransacaoItem;
	private Integer idTransacao;
	private Integer idEncargo;
	// An Integer column rather than a boolean, like perdaConvenios in the summary table.
	private Integer isPerdaConvenio;
	private String descricao;
	// Period is kept as text, not as a date.
	private String periodo;
	private Double valor;
	
	@Field(value = "id_transacao_resumo_inadimplente_for_encargos", isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdTransacaoResumoInadimplenteForEncargos() {
		return idTransacaoResumoInadimplenteForEncargos;
	}

	public void setIdTransacaoResumoInadimplenteForEncargos(Integer idTransacaoResumoInadimplenteForEncargos) {
		this.idTransacaoResumoInadimplenteForEncargos = idTransacaoResumoInadimplenteForEncargos;
	}

	@Field(value = "id_transacao_item")
	public Integer getIdTransacaoItem() {
		return idTransacaoItem;
	}

	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}

	@Field(value = "id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field(value = "id_encargo")
	public Integer getIdEncargo() {
		return idEncargo;
	}

	public void setIdEncargo(Integer idEncargo) {
		this.idEncargo = idEncargo;
	}

	@Field(value = "is_perda_convenio")
	public Integer getIsPerdaConvenio() {
		return isPerdaConvenio;
	}

	public void setIsPerdaConvenio(Integer isPerdaConvenio) {
		this.isPerdaConvenio = isPerdaConvenio;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field(value = "periodo")
	public String getPeriodo() {
		return periodo;
	}

	public void setPeriodo(String periodo) {
		this.periodo = periodo;
	}

	// A nullable Double with no rounding applied here.
	@Field
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}
}
