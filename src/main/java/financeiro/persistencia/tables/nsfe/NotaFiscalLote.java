/*
 * Maps one row of tb_nota_fiscal_lote, a batch of notas fiscais with its totals, send flags and
 * status. The default query joins the linked tb_nota_fiscal_empresa row so its cnpj and
 * nome_comercial come along as lookups. The seven lote status constants are the keys of two static
 * maps, filled once, that give each status a display label and a row colour. getDescricaoStatus
 * and getCorStatusLote read those maps with fallbacks for unknown values. The notas list lives
 * only in memory beside the mapped columns.
 */
package financeiro.persistencia.tables.nsfe;

import base.gui.GuiUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_nota_fiscal_lote", generator = "gen_tb_nota_fiscal_lote", excludeFields = "id_org")
@QueryDefault(from =
	" tb_nota_fiscal_lote nfl " + 
	"	JOIN tb_nota_fiscal_empresa ne " +
	"			ON (ne.id_nota_fiscal_empresa = nfl.id_nota_fiscal_empresa) ",
	alias = "nfl", where = " 1=1 ")
public class NotaFiscalLote extends Base {

	/**
	 * Primary key; unlike tb_nota_fiscal_log it is not flagged auto-increment, and the second
	 * constructor builds an instance around an existing id.
	 */
	private Integer idNotaFiscalLote;
	private String numeroLote;
	private Integer enviado;
	private String status;
	private String statusProcessamento;
	private Integer processando;

	private Integer idNotaFiscalEmpresa;

	private String _cnpj;
	private String _nomeComercial;
	private Double valorTotalServicos;
	private Double valorTotalDeducoes;
	private Double valorTotalBaseCalculo;
	private Integer _qtdeTentativas;
	private String retorno;

	private List<NotaFiscal> notas = new ArrayList<NotaFiscal>();

	// Status do Lote
	public static final String AGUARDANDO_ENVIO = "AGUARDANDO_ENVIO";
	public static final String ENVIADO = "ENVIADO";
	public static final String PROCESSANDO = "PROCESSANDO";
	public static final String FINALIZADO = "FINALIZADO";
	public static final String REJEITADO = "REJEITADO";
	public static final String INVALIDO = "INVALIDO";
	public static final String NOTAS_REMOVIDAS = "NOTAS_REMOVIDAS";
		

	/**
	 * Both maps are static and filled once when the class loads; every status constant above is a
	 * key in both.
	 */
	public static final HashMap<String, String> loteStatusMap = new HashMap<String, String>();
	public static final HashMap<String, Color> loteStatusCorMap = new HashMap<String, Color>();
	
	static {
		loteStatusMap.put(AGUARDANDO_ENVIO, "Aguardando Envio");
		loteStatusMap.put(ENVIADO, "Enviado");
		loteStatusMap.put(PROCESSANDO, "Processando");
		loteStatusMap.put(FINALIZADO, "Finalizado");
		loteStatusMap.put(REJEITADO, "Rejeitado");
		loteStatusMap.put(INVALIDO, "Lote com nota inválida");
		loteStatusMap.put(NOTAS_REMOVIDAS, "Notas removidas");
		
		// AGUARDANDO_ENVIO and PROCESSANDO are given white explicitly, the same colour
		// getCorStatusLote returns for an unknown status, so colour alone cannot tell those cases
		// apart.
		loteStatusCorMap.put(AGUARDANDO_ENVIO, Color.white);
		loteStatusCorMap.put(PROCESSANDO, Color.white);
		loteStatusCorMap.put(ENVIADO, GuiUtil.getAmareloClaro());
		loteStatusCorMap.put(FINALIZADO, GuiUtil.getVerdeClaro());
		loteStatusCorMap.put(REJEITADO, GuiUtil.getVermelhoEscuro());
		loteStatusCorMap.put(INVALIDO, GuiUtil.getVermelhoClaro());
		loteStatusCorMap.put(NOTAS_REMOVIDAS, GuiUtil.getLaranjaClaro());
	
	}
	
	public NotaFiscalLote() {
		super();
	}
	
	public NotaFiscalLote(Integer idNotaFiscalLote) {
		super();
		this.idNotaFiscalLote = idNotaFiscalLote;
	}
	
	@Field(value = "id_nota_fiscal_lote", isPrimaryKey = true)
 	public Integer getIdNotaFiscalLote() { return this.idNotaFiscalLote; }
	public void setIdNotaFiscalLote(Integer idNotaFiscalLote) { this.idNotaFiscalLote = idNotaFiscalLote; }
	
	@Field(value = "valor_total_servicos")
	public Double getValorTotalServicos() { return this.valorTotalServicos; }
	public void setValorTotalServicos(Double valorTotalServicos) { this.valorTotalServicos = valorTotalServicos; }
	
	@Field(value = "valor_total_deducoes")
	public Double getValorTotalDeducoes() { return this.valorTotalDeducoes; }
	public void setValorTotalDeducoes(Double valorTotalDeducoes) { this.valorTotalDeducoes = valorTotalDeducoes; }
	
	@Field(value = "valor_total_base_calculo")
	public Double getValorTotalBaseCalculo() { return this.valorTotalBaseCalculo; }
	public void setValorTotalBaseCalculo(Double valorTotalBaseCalculo) { this.valorTotalBaseCalculo = valorTotalBaseCalculo; }

	public List<NotaFiscal> getNotas() { return this.notas; }
	public void setNotas(List<NotaFiscal> notas) { this.notas = notas; }
	
	@Field(value = "numero_lote")
	public String getNumeroLote() { return this.numeroLote; }
	public void setNumeroLote(String numeroLote) { this.numeroLote = numeroLote; }
	
	@Field(value = "enviado")
	public Integer getEnviado() { return this.enviado; }
	public void setEnviado(Integer enviado) { this.enviado = enviado; }
	
	@Field(value = "status")
	public String getStatus() { return this.status; }
	public void setStatus(String status) { this.status = status; }
	
	@Field(value = "status_processamento")
	public String getStatusProcessamento() { return this.statusProcessamento; }
	public void setStatusProcessamento(String statusProcessamento) { this.statusProcessamento = statusProcessamento; }

	@Field(value = "processando")
	public Integer getProcessando() { return this.processando; }
	public void setProcessando(Integer processando) { this.processando = processando; }

	@Field(value = "id_nota_fiscal_empresa")
	public Integer getIdNotaFiscalEmpresa() { return this.idNotaFiscalEmpresa; }
	public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) { this.idNotaFiscalEmpresa = idNotaFiscalEmpresa; }
	
 	@Lookup(columnAlias = "ne", column = "cnpj", alias = "_cnpj")
	public String get_cnpj() { return this._cnpj; }
	public void set_cnpj(String _cnpj) { this._cnpj = _cnpj; }
	
	@Lookup(columnAlias = "ne", column = "nome_comercial", alias = "_nomeComercial")
	public String get_nomeComercial() { return this._nomeComercial; }
	public void set_nomeComercial(String _nomeComercial) { this._nomeComercial = _nomeComercial; }
	
	/**
	 * columnAlias and column together hold a correlated subquery that counts the
	 * tb_nota_fiscal_lote_log rows whose id_nota_fiscal_lote matches this lote. The text is split
	 * at the dot of lg.id_nota_fiscal_lote, so both halves must be changed together.
	 */
	@Lookup(columnAlias = "(SELECT count(lg", column = "id_nota_fiscal_lote) from tb_nota_fiscal_lote_log lg where lg.id_nota_fiscal_lote = nfl.id_nota_fiscal_lote)", alias = "_qtdeTentativas")
	public Integer get_qtdeTentativas() { return _qtdeTentativas; }
	public void set_qtdeTentativas(Integer _qtdeTentativas) { this._qtdeTentativas = _qtdeTentativas; }
	
	@Field("retorno")
	public String getRetorno() { return retorno; }
	public void setRetorno(String retorno) { this.retorno = retorno; }


	// *** Status do Processamento do lote ***
	public static String PROCESSAMENTO_AGUARDANDO = "AGUARDANDO";
	public static String PROCESSAMENTO_EM_EXECUCAO = "EM_PROCESSAMENTO";
	public static String PROCESSAMENTO_CONCLUIDO = "CONCLUIDO";
	
	/**
	 * Looks the status up in loteStatusCorMap and falls back to white on a miss. For example,
	 * REJEITADO gives GuiUtil.getVermelhoEscuro(), while null or an unknown string such as "X"
	 * gives Color.white; HashMap.get accepts a null key, so a null status does not throw.
	 */
	public static Color getCorStatusLote(String status) {
		Color cor = loteStatusCorMap.get(status);
		return cor != null ? cor : Color.white;

	}

	/**
	 * Same pattern for the label: FINALIZADO gives "Finalizado" and INVALIDO gives "Lote com nota
	 * inválida", while a null or unknown status gives an empty string rather than null.
	 */
	public static String getDescricaoStatus(String status) {
		String descricao = loteStatusMap.get(status);
		return descricao != null ? descricao : "";
	}
	
	
}
