/*
 * Maps one row of tb_nota_fiscal_lote_log, recording an operation on a lote with its description,
 * returned message and the lote status before and after it. The default query inner-joins
 * tb_nota_fiscal_lote on id_nota_fiscal_lote, so _loteStatus carries the lote's current status
 * beside the stored transition. These rows are what NotaFiscalLote counts in its _qtdeTentativas
 * lookup.
 */
package financeiro.persistencia.tables.nsfe;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_nota_fiscal_lote_log", generator = "gen_tb_nota_fiscal_log", excludeFields = {})
@QueryDefault(from = 
	"tb_nota_fiscal_lote_log nfll " +
	"	JOIN tb_nota_fiscal_lote nfl " +
	"	ON (nfl.id_nota_fiscal_lote = nfll.id_nota_fiscal_lote) ",
	alias = "nfll", where = " 1=1 ")
public class NotaFiscalLoteLog extends Base {

	// Primary key, mapped without the auto-increment flag.
	private Integer idNotaFiscalLoteLog;
	private Integer idNotaFiscalLote;
	private Timestamp dataRegistro;
	private String descricao;
	private String mensagemRetorno;
	private String operacao;
	// The anterior/novo pair stores the transition at the time of logging, while _loteStatus is
	// read from the lote at query time, so the two can differ once the lote's status changes
	// again.
	private String loteStatusAnterior;
	private String loteStatusNovo;
	private String _loteStatus;

	
	@Field(value = "id_nota_fiscal_lote_log", isPrimaryKey = true)
	public Integer getIdNotaFiscalLoteLog() { return idNotaFiscalLoteLog; }
	public void setIdNotaFiscalLoteLog(Integer idNotaFiscalLoteLog) { this.idNotaFiscalLoteLog = idNotaFiscalLoteLog; }
	
	@Field(value = "id_nota_fiscal_lote")
	public Integer getIdNotaFiscalLote() { return idNotaFiscalLote; }
	public void setIdNotaFiscalLote(Integer idNotaFiscalLote) {this.idNotaFiscalLote = idNotaFiscalLote; }
	
	@Field(value = "lote_status_anterior")
	public String getLoteStatusAnterior() { return this.loteStatusAnterior; }
	public void setLoteStatusAnterior(String loteStatusAnterior) { this.loteStatusAnterior = loteStatusAnterior; }
	
	@Field(value = "lote_status_novo")
	public String getLoteStatusNovo() { return this.loteStatusNovo; }
	public void setLoteStatusNovo(String loteStatusNovo) { this.loteStatusNovo = loteStatusNovo; }
	
	// Read from the joined lote row; this table has no column for it, and a log whose lote row is
	// missing is left out by the inner join.
	@Lookup(columnAlias = "nfl", column = "status", alias = "_loteStatus")
	public String get_loteStatus() { return this._loteStatus; }
	public void set_loteStatus(String _loteStatus) { this._loteStatus = _loteStatus; }

	@Field(value = "data_registro")
	public Timestamp getDataRegistro() { return this.dataRegistro; }
	public void setDataRegistro(Timestamp dataRegistro) { this.dataRegistro = dataRegistro; }
	
	@Field(value = "descricao")
	public String getDescricao() { return this.descricao; }
	public void setDescricao(String descricao) { this.descricao = descricao; }
	
	@Field(value = "mensagem_retorno")
	public String getMensagemRetorno() { return this.mensagemRetorno; }
	public void setMensagemRetorno(String mensagemRetorno) { this.mensagemRetorno = mensagemRetorno; }
	
	@Field(value = "operacao")
	public String getOperacao() { return this.operacao; }
	public void setOperacao(String operacao) { this.operacao = operacao; }

	
}
