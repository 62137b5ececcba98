/*
 * Describes a Rumo batch, keyed by id_priori_rumo_lote: a description, a date range, an operation
 * code, a file text and a situation. The default query reads the table alone, with no joins.
 * getCorSituacao turns the situation into a display color. Its static form can be used without an
 * instance.
 */
package financeiro.persistencia.tables.priori.rumo;

import java.awt.Color;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

@Table(value="tb_priori_rumo_lote",generator="gen_tb_priori_rumo_lote",excludeFields={})
@QueryDefault(alias="prl",from="tb_priori_rumo_lote prl",where=" 1=1 ")
public class PrioriRumoLote extends Base implements ICacheObject{
	
	private Integer idPrioriRumoLote;
	private String descricao;
	private java.sql.Date dataInicial;
	private java.sql.Date dataFinal;

	// These are operation codes declared for the batch. Nothing in this class compares operacao
	// against them.
	public static String RECEITA = "+";
	public static String DESPESA = "-";
	public static String TODOS = "T";

	private String operacao;
	private String arquivo;
	
	// getCorSituacao matches these situation values with equals, so case and spelling must be
	// exact.
	public static String ABERTO = "ABERTO";
	public static String FECHADO = "FECHADO";
	
	private String loteSituacao;
	
	public Integer getIdCacheObject() {
		return getIdPrioriRumoLote();
	}
	
	@Field(value="id_priori_rumo_lote",isPrimaryKey=true)
	public Integer getIdPrioriRumoLote() {
		return idPrioriRumoLote;
	}
	public void setIdPrioriRumoLote(Integer idPrioriRumoLote) {
		this.idPrioriRumoLote = idPrioriRumoLote;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("data_inicial")
	public java.sql.Date getDataInicial() {
		return dataInicial;
	}
	public void setDataInicial(java.sql.Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	@Field("data_final")
	public java.sql.Date getDataFinal() {
		return dataFinal;
	}	
	public void setDataFinal(java.sql.Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	@Field("arquivo")
	public String getArquivo() {
		return arquivo;
	}
	public void setArquivo(String arquivo) {
		this.arquivo = arquivo;
	}
	@Field("operacao")
	public String getOperacao() {
		return operacao;
	}
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field("lote_situacao")
	public String getLoteSituacao() {
		return loteSituacao;
	}
	public void setLoteSituacao(String loteSituacao) {
		this.loteSituacao = loteSituacao;
	}

	// Delegates to the static form, passing this batch's loteSituacao.
	public Color getCorSituacao(){
		return getCorSituacao(loteSituacao);
	}
	
	// Null gives white, ABERTO gives RGB 255,184,112, and FECHADO gives RGB 128,255,128. Any other
	// text, such as aberto in lower case, gives yellow. Null is checked first, so equals is never
	// called on a null situation.
	public static Color getCorSituacao(String situacao){
		if (situacao==null)
			return Color.WHITE;
		if (situacao.equals(ABERTO))
			return new Color(255,184,112);
		else if (situacao.equals(FECHADO))
			return new Color(128,255,128);
		else
		return Color.YELLOW;
	}
	
}
