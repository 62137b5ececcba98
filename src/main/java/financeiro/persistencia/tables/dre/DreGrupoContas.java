/*
 * Maps tb_dre_grupo_contas rows, keyed by id_dre_grupo_contas, where each row carries ano, mes,
 * regime and one valor for an account group. Group attributes are looked up from the joined gc
 * alias, and a month label comes from v_mes. Unlike the account-level entity, it stores a single
 * valor column, and its twelve monthly properties and valorTotal are all lookups of that same
 * dre.valor column under different aliases. getGrupoContas rebuilds a GrupoContas from the
 * looked-up group columns.
 */
package financeiro.persistencia.tables.dre;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query inner-joins tb_grupo_contas to the group entries on id_grupo_contas and to
 * v_mes on mes, so entries lacking either match are left out. gc, dre and m are the aliases the
 * lookups use.
 */
@Table
(
    value = "tb_dre_grupo_contas", 
    generator = "gen_tb_dre_grupo_contas",
    excludeFields = ""
)
@QueryDefault
(
    alias = "dre",
	from = 
	" tb_grupo_contas gc " + 
	"inner join tb_dre_grupo_contas dre on dre.id_grupo_contas = gc.id_grupo_contas " + 
	"inner join v_mes m on m.nr = dre.mes ",
	
	where = " dre.id_grupo_contas = gc.id_grupo_contas "
)
public class DreGrupoContas extends Base implements Serializable
{
	private Integer idGrupoContas;
	private String indice;
	private String _grupoContas;
	private String _operacao;
	private Integer _idCliente;
	private String _cor;
	private Integer _nivel;
	private String _ordem;
	private String _sigla;

	// These repeat the account-level entity's named regime values, and setRegime does not check
	// against them.
	public static String REGIME_COMPETENCIA = "COMPETENCIA";	
	public static String REGIME_VENCIMENTO = "VENCIMENTO";
	public static String REGIME_CAIXA = "CAIXA";
	private String regime;
	private Integer ano;
	private Integer mes;
	private String descMes;
	// The primary key value, distinct from idGrupoContas, which links the row to its group.
	private Integer idDreGrupoContas;
	private Double valorJan;
	private Double valorFev;
	private Double valorMar;
	private Double valorAbr;
	private Double valorMai;
	private Double valorJun;
	private Double valorJul;
	private Double valorAgo;
	private Double valorSet;
	private Double valorOut;
	private Double valorNov;
	private Double valorDez;
	private Double valorTotal;
	private Double valor;
	private String tipoConsulta;

    public DreGrupoContas()
    {
    }

    // Reads gc.ordem, the same column that get_ordem reads, so indice and _ordem hold the same
    // value when loaded together.
    @Lookup(columnAlias = "gc", column = "ordem", alias = "indice")    
    public String getIndice()
    {
		return indice;
	}

	public void setIndice(String indice)
	{
		this.indice = indice;
	}
	
	@Lookup(columnAlias = "gc", column = "id_cliente", alias = "_idCliente")
	public Integer get_idCliente()
	{
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente)
	{
		this._idCliente = _idCliente;
	}
	
	// ano and mes are stored, and mes also drives the join to v_mes.nr.
	@Field
	public Integer getAno()
	{
		return ano;
	}

	public void setAno(Integer ano)
	{
		this.ano = ano;
	}

	@Field
	public Integer getMes()
	{
		return mes;
	}

	public void setMes(Integer mes)
	{
		this.mes = mes;
	}

	// Split across the two attributes, this reads concat(m.ano, '/', m.sigla) when joined by a
	// dot: the year and abbreviation of the matched v_mes row.
	@Lookup(columnAlias = "concat(m", column = "ano, '/', m.sigla)", alias = "descMes")
	public String getDescMes()
	{
		return descMes;
	}

	public void setDescMes(String descMes)
	{
		this.descMes = descMes;
	}

	// Creates a new GrupoContas on each call from the stored id and the looked-up description,
	// operacao, nivel, ordem and cor. indice, _sigla and _idCliente are not carried over.
	public GrupoContas getGrupoContas()
	{
		GrupoContas gc = new GrupoContas();
		gc.setIdGrupoContas(this.idGrupoContas);
		gc.setDescricao(this._grupoContas);
		gc.setOperacao(this._operacao);
		gc.setNivel(this._nivel);
		gc.setOrdem(this._ordem);
		gc.setCor(this._cor);

		return gc;
	}

	@Field
	public String getRegime()
	{
		return regime;
	}
	
	public void setRegime(String regime) 
	{
		this.regime = regime;
	}
	
	// This stored column is joined by the default query to gc.id_grupo_contas, so every gc lookup
	// depends on it.
	@Field(value = "id_grupo_contas")
	public Integer getIdGrupoContas()
	{
		return idGrupoContas;
	}
	
	public void setIdGrupoContas(Integer idGrupoContas) 
	{
		this.idGrupoContas = idGrupoContas;
	}

	@Lookup(columnAlias = "gc", column = "descricao", alias = "_grupoContas")
	public String get_grupoContas() 
	{
		return _grupoContas;
	}

	public void set_grupoContas(String _grupoContas) 
	{
		this._grupoContas = _grupoContas;
	}

	@Lookup(columnAlias = "gc", column = "operacao", alias = "_operacao")
	public String get_operacao() 
	{
		return _operacao;
	}

	public void set_operacao(String _operacao) 
	{
		this._operacao = _operacao;
	}

	@Lookup(columnAlias = "gc", column = "cor", alias = "_cor")
	public String get_cor()
	{
		return _cor;
	}

	public void set_cor(String cor)
	{
		_cor = cor;
	}

	@Lookup(columnAlias = "gc", column = "nivel", alias = "_nivel")
	public Integer get_nivel() 
	{
		return _nivel;
	}

	public void set_nivel(Integer level) 
	{
		_nivel = level;
	}	

	// The primary key of the entry table, tied to the generator named in @Table.
	@Field(value = "id_dre_grupo_contas", isPrimaryKey = true)
	public Integer getIdDreGrupoContas()
	{
		return idDreGrupoContas;
	}
	
	public void setIdDreGrupoContas(Integer idDreGrupoContas) 
	{
		this.idDreGrupoContas = idDreGrupoContas;
	}

	@Lookup(columnAlias = "gc", column = "ordem", alias = "_ordem")	
	public String get_ordem() 
	{
		return _ordem;
	}

	public void set_ordem(String ordem) 
	{
		_ordem = ordem;
	}

	// Every month property and valorTotal is a lookup of the same dre.valor column, differing only
	// in the result alias, valor_jan to valor_total.
	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_jan")
	public Double getValorJan() 
	{
		return valorJan;
	}

	public void setValorJan(Double valorJan) 
	{
		this.valorJan = valorJan;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_fev")
	public Double getValorFev() 
	{
		return valorFev;
	}

	public void setValorFev(Double valorFev) 
	{
		this.valorFev = valorFev;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_mar")
	public Double getValorMar() 
	{
		return valorMar;
	}
	public void setValorMar(Double valorMar) 
	{
		this.valorMar = valorMar;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_abr")
	public Double getValorAbr() 
	{
		return valorAbr;
	}
	public void setValorAbr(Double valorAbr) 
	{
		this.valorAbr = valorAbr;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_mai")
	public Double getValorMai() 
	{
		return valorMai;
	}
	public void setValorMai(Double valorMai) 
	{
		this.valorMai = valorMai;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_jun")
	public Double getValorJun() 
	{
		return valorJun;
	}
	public void setValorJun(Double valorJun) 
	{
		this.valorJun = valorJun;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_jul")
	public Double getValorJul() 
	{
		return valorJul;
	}
	public void setValorJul(Double valorJul) 
	{
		this.valorJul = valorJul;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_ago")
	public Double getValorAgo() 
	{
		return valorAgo;
	}
	public void setValorAgo(Double valorAgo) 
	{
		this.valorAgo = valorAgo;
	}	

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_set")
	public Double getValorSet() 
	{
		return valorSet;
	}
	public void setValorSet(Double valorSet) 
	{
		this.valorSet = valorSet;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_out")
	public Double getValorOut() 
	{
		return valorOut;
	}
	public void setValorOut(Double valorOut) 
	{
		this.valorOut = valorOut;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_nov")
	public Double getValorNov() 
	{
		return valorNov;
	}
	public void setValorNov(Double valorNov) 
	{
		this.valorNov = valorNov;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_dez")
	public Double getValorDez() 
	{
		return valorDez;
	}
	public void setValorDez(Double valorDez) 
	{
		this.valorDez = valorDez;
	}

	@Lookup(columnAlias = "dre", column = "valor", alias = "valor_total")
	public Double getValorTotal() 
	{
		return valorTotal;
	}
	public void setValorTotal(Double valorTotal) 
	{
		this.valorTotal = valorTotal;
	}

	// Reads gc.operacao, the same column as get_operacao, under the alias tipo_consulta.
	@Lookup(columnAlias = "gc", column = "operacao", alias = "tipo_consulta")
	public String getTipoConsulta() 
	{
		return tipoConsulta;
	}

	public void setTipoConsulta(String tipoConsulta) 
	{
		this.tipoConsulta = tipoConsulta;
	}
	
	@Lookup(columnAlias = "gc", column = "sigla", alias = "_sigla")
	public String get_sigla() 
	{
		return _sigla;
	}

	public void set_sigla(String _sigla) 
	{
		this._sigla = _sigla;
	}	

	// The one stored amount of the row; the month lookups above all point at this column.
	@Field("valor")
	public Double getValor()
	{
		return valor;
	}

	public void setValor(Double valor) 
	{
		this.valor = valor;
	}	
}
