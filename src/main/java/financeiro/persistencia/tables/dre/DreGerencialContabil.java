/*
 * Maps one row of tb_dre_gerencial_contabil, a per-account entry keyed by id_dre_gerencial, and
 * adds chart-of-accounts columns taken from tb_plano_conta through the default query's join.
 * Getters marked @Field map columns of the entry table itself, while @Lookup getters take their
 * values from the joined pc and m aliases. Twelve "real" and twelve "prev" monthly amounts, each
 * with a total, sit side by side, and getValorRealMes and getValorPrevMes pick one of them by
 * month number. getPlanoConta repackages the looked-up account columns as a separate PlanoConta.
 */
package financeiro.persistencia.tables.dre;

import financeiro.persistencia.tables.PlanoConta;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table
(
    value = "tb_dre_gerencial_contabil", 
    generator = "gen_tb_dre_gerencial_contabil",
    excludeFields = ""
)
@QueryDefault
(
    alias = "dre",
	from = 
	" tb_plano_conta pc " + 

	"inner join tb_dre_gerencial_contabil dre on dre.id_plano_conta = pc.id_plano_conta " +
	"inner join v_mes m on m.nr = dre.mes ",
	
	where = " dre.id_plano_conta = pc.id_plano_conta "
)
public class DreGerencialContabil extends Base
{
	private String indice;
	private String codigo;
	private Integer idPlanoConta;
	private String planoContaDescricao;	
	private String tipoMovimentoTransacao;
	private String operacao;	
	// These are the named values for regime, but setRegime accepts any string, so this class does
	// not enforce them.
	public static String REGIME_COMPETENCIA = "COMPETENCIA";	
	public static String REGIME_VENCIMENTO = "VENCIMENTO";
	public static String REGIME_CAIXA = "CAIXA";	
	private String regime;	
	private Integer ano;
	private Integer mes;
	private String descMes;
	private Integer idDreGerencial;
	// Holds pc.id_cliente from the lookup, not a column of the entry table.
	private Integer _idCliente;
	private Integer nrSubPlanos;
	private Integer nivel;
	private String tipoConta;
	// Each kind has twelve monthly amounts plus a total, and each is persisted to its own
	// valor_real_* or valor_prev_* column. getValorRealMes and getValorPrevMes index them by month
	// number.
	private Double valorRealJan;
	private Double valorRealFev;
	private Double valorRealMar;
	private Double valorRealAbr;
	private Double valorRealMai;
	private Double valorRealJun;
	private Double valorRealJul;
	private Double valorRealAgo;
	private Double valorRealSet;
	private Double valorRealOut;
	private Double valorRealNov;
	private Double valorRealDez;
	private Double valorRealTotal;
	private Double valorPrevJan;
	private Double valorPrevFev;
	private Double valorPrevMar;
	private Double valorPrevAbr;
	private Double valorPrevMai;
	private Double valorPrevJun;
	private Double valorPrevJul;
	private Double valorPrevAgo;
	private Double valorPrevSet;
	private Double valorPrevOut;
	private Double valorPrevNov;
	private Double valorPrevDez;
	private Double valorPrevTotal;
	// A plain @Field amount, stored apart from the monthly columns above.
	private Double valor;
	private String tipoConsulta;

    public DreGerencialContabil()
    {
    }

    // Lookup getters read from the alias given in columnAlias, here the joined account table pc,
    // instead of from a column of tb_dre_gerencial_contabil.
    @Lookup(columnAlias = "pc", column = "indice", alias = "indice")    
    public String getIndice()
    {
		return indice;
	}

	public void setIndice(String indice)
	{
		this.indice = indice;
	}
	
	@Lookup(columnAlias = "pc", column = "codigo", alias = "codigo")
	public String getCodigo()
    {
		return codigo;
	}

	public void setCodigo(String codigo)
	{
		this.codigo = codigo;
	}

	// This stored column is what the default query joins on to reach pc, so every pc lookup
	// depends on it.
	@Field("id_plano_conta")
    public Integer getIdPlanoConta()
    {
		return idPlanoConta;
	}
    
	public void setIdPlanoConta(Integer idPlanoConta) 
	{
		this.idPlanoConta = idPlanoConta;
	}
	
	@Lookup(columnAlias = "pc", column = "descricao", alias = "planoContaDescricao")
	public String getPlanoContaDescricao() 
	{
		return this.planoContaDescricao;
	}

	public void setPlanoContaDescricao(String planoConta)
	{
		this.planoContaDescricao = planoConta;
	}

	@Lookup(columnAlias = "pc", column = "operacao", alias = "operacao")    
	public String getOperacao()
    {
		return operacao;
	}

	public void setOperacao(String operacao)
	{
		this.operacao = operacao;
	}

	@Lookup(columnAlias = "pc", column = "id_cliente", alias = "_idCliente")
	public Integer get_idCliente()
	{
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente)
	{
		this._idCliente = _idCliente;
	}
	
	// ano and mes are stored columns, and mes is also the key the default query joins to v_mes.nr.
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

	// The SQL is split across columnAlias and column. Joined by a dot it reads concat(m.ano, '/',
	// m.sigla), a label built from the year and abbreviation of the v_mes row matched on dre.mes.
	@Lookup(columnAlias = "concat(m", column = "ano, '/', m.sigla)", alias = "descMes")
	public String getDescMes()
	{
		return descMes;
	}

	public void setDescMes(String descMes)
	{
		this.descMes = descMes;
	}
	
	// Split the same way as descMes, this reads count(distinct pc2.id_plano_conta)-1 when joined
	// by a dot. The minus one takes one row off the distinct count, so a single match yields 0.
	@Lookup(columnAlias = "count(distinct pc2", column = "id_plano_conta)-1", alias = "nrSubPlanos")
	public Integer getNrSubPlanos()
	{
		return nrSubPlanos;
	}
	
	public void setNrSubPlanos(Integer nrSubPlanos) 
	{
		this.nrSubPlanos = nrSubPlanos;
	}

	// Builds a new PlanoConta on every call from the id and the four looked-up account values.
	// tipoConta and _idCliente are not copied, and edits to the returned object do not change this
	// entity.
	public PlanoConta getPlanoConta()
	{
		PlanoConta pc = new PlanoConta();
		pc.setIdPlanoConta(this.idPlanoConta);
		pc.setCodigo(this.codigo);
		pc.setIndice(this.indice);
		pc.setOperacao(this.operacao);
		pc.setDescricao(this.planoContaDescricao);

		return pc;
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
	
	// This is the primary key; the generator named in @Table is tied to this table.
	@Field(value = "id_dre_gerencial", isPrimaryKey = true)
	public Integer getIdDreGerencial()
	{
		return idDreGerencial;
	}
	
	public void setIdDreGerencial(Integer idDreGerencial) 
	{
		this.idDreGerencial = idDreGerencial;
	}

	// An empty columnAlias with column 1 selects the literal constant, so every row read through
	// this lookup gets nivel 1.
	@Lookup(columnAlias = "", column = "1", alias = "nivel")
	public Integer getNivel() 
	{
		return nivel;
	}

	public void setNivel(Integer nivel) 
	{
		this.nivel = nivel;
	}

	@Lookup(columnAlias = "pc", column = "tipo_conta", alias = "tipo_conta")
	public String getTipoConta() 
	{
		return tipoConta;
	}

	public void setTipoConta(String tipoConta) 
	{
		this.tipoConta = tipoConta;
	}
	
	@Field("valor_real_jan")
	public Double getValorRealJan() 
	{
		return valorRealJan;
	}

	public void setValorRealJan(Double valorRealJan) 
	{
		this.valorRealJan = valorRealJan;
	}

	@Field("valor_real_fev")
	public Double getValorRealFev() 
	{
		return valorRealFev;
	}

	public void setValorRealFev(Double valorRealFev) 
	{
		this.valorRealFev = valorRealFev;
	}

	@Field("valor_real_mar")
	public Double getValorRealMar() 
	{
		return valorRealMar;
	}
	public void setValorRealMar(Double valorRealMar) 
	{
		this.valorRealMar = valorRealMar;
	}

	@Field("valor_real_abr")
	public Double getValorRealAbr() 
	{
		return valorRealAbr;
	}
	public void setValorRealAbr(Double valorRealAbr) 
	{
		this.valorRealAbr = valorRealAbr;
	}

	@Field("valor_real_mai")
	public Double getValorRealMai() 
	{
		return valorRealMai;
	}
	public void setValorRealMai(Double valorRealMai) 
	{
		this.valorRealMai = valorRealMai;
	}

	@Field("valor_real_jun")
	public Double getValorRealJun() 
	{
		return valorRealJun;
	}
	public void setValorRealJun(Double valorRealJun) 
	{
		this.valorRealJun = valorRealJun;
	}

	@Field("valor_real_jul")
	public Double getValorRealJul() 
	{
		return valorRealJul;
	}
	public void setValorRealJul(Double valorRealJul) 
	{
		this.valorRealJul = valorRealJul;
	}

	@Field("valor_real_ago")
	public Double getValorRealAgo() 
	{
		return valorRealAgo;
	}
	public void setValorRealAgo(Double valorRealAgo) 
	{
		this.valorRealAgo = valorRealAgo;
	}	

	@Field("valor_real_set")
	public Double getValorRealSet() 
	{
		return valorRealSet;
	}
	public void setValorRealSet(Double valorRealSet) 
	{
		this.valorRealSet = valorRealSet;
	}

	@Field("valor_real_out")
	public Double getValorRealOut() 
	{
		return valorRealOut;
	}
	public void setValorRealOut(Double valorRealOut) 
	{
		this.valorRealOut = valorRealOut;
	}

	@Field("valor_real_nov")
	public Double getValorRealNov() 
	{
		return valorRealNov;
	}
	public void setValorRealNov(Double valorRealNov) 
	{
		this.valorRealNov = valorRealNov;
	}

	@Field("valor_real_dez")
	public Double getValorRealDez() 
	{
		return valorRealDez;
	}
	public void setValorRealDez(Double valorRealDez) 
	{
		this.valorRealDez = valorRealDez;
	}

	@Field("valor_real_total")
	public Double getValorRealTotal() 
	{
		return valorRealTotal;
	}
	public void setValorRealTotal(Double valorRealTotal) 
	{
		this.valorRealTotal = valorRealTotal;
	}

	@Field("valor_prev_jan")
	public Double getValorPrevJan() 
	{
		return valorPrevJan;
	}
	public void setValorPrevJan(Double valor) 
	{
		this.valorPrevJan = valor;
	}

	@Field("valor_prev_fev")
	public Double getValorPrevFev() 
	{
		return valorPrevFev;
	}
	public void setValorPrevFev(Double valor) 
	{
		this.valorPrevFev = valor;
	}

	@Field("valor_prev_mar")
	public Double getValorPrevMar() 
	{
		return valorPrevMar;
	}
	public void setValorPrevMar(Double valor) 
	{
		this.valorPrevMar = valor;
	}

	@Field("valor_prev_abr")
	public Double getValorPrevAbr() 
	{
		return valorPrevAbr;
	}
	public void setValorPrevAbr(Double valor) 
	{
		this.valorPrevAbr = valor;
	}

	@Field("valor_prev_mai")
	public Double getValorPrevMai() 
	{
		return valorPrevMai;
	}
	public void setValorPrevMai(Double valor) 
	{
		this.valorPrevMai = valor;
	}

	@Field("valor_prev_jun")
	public Double getValorPrevJun() 
	{
		return valorPrevJun;
	}
	public void setValorPrevJun(Double valor) 
	{
		this.valorPrevJun = valor;
	}

	@Field("valor_prev_jul")
	public Double getValorPrevJul() 
	{
		return valorPrevJul;
	}
	public void setValorPrevJul(Double valor) 
	{
		this.valorPrevJul = valor;
	}

	@Field("valor_prev_ago")
	public Double getValorPrevAgo() 
	{
		return valorPrevAgo;
	}
	public void setValorPrevAgo(Double valor) 
	{
		this.valorPrevAgo = valor;
	}

	@Field("valor_prev_set")
	public Double getValorPrevSet() 
	{
		return valorPrevSet;
	}
	public void setValorPrevSet(Double valor) 
	{
		this.valorPrevSet = valor;
	}

	@Field("valor_prev_out")
	public Double getValorPrevOut() 
	{
		return valorPrevOut;
	}
	public void setValorPrevOut(Double valor) 
	{
		this.valorPrevOut = valor;
	}

	@Field("valor_prev_nov")
	public Double getValorPrevNov() 
	{
		return valorPrevNov;
	}
	public void setValorPrevNov(Double valor) 
	{
		this.valorPrevNov = valor;
	}

	@Field("valor_prev_dez")
	public Double getValorPrevDez() 
	{
		return valorPrevDez;
	}
	public void setValorPrevDez(Double valor) 
	{
		this.valorPrevDez = valor;
	}

	@Field("valor_prev_total")
	public Double getValorPrevTotal() 
	{
		return valorPrevTotal;
	}

	public void setValorPrevTotal(Double valor) 
	{
		this.valorPrevTotal = valor;
	}

	// Reads pc.operacao, the same column as getOperacao, under the alias tipo_consulta.
	@Lookup(columnAlias = "pc", column = "operacao", alias = "tipo_consulta")
	public String getTipoConsulta() 
	{
		return tipoConsulta;
	}

	public void setTipoConsulta(String tipoConsulta) 
	{
		this.tipoConsulta = tipoConsulta;
	}

	@Field
	public Double getValor()
	{
		return valor;
	}

	public void setValor(Double valor)
	{
		this.valor = valor;
	}

	// Stored on the entry row itself, unlike operacao, which comes from the account.
	@Field("tipo_movimento_transacao")
	public String getTipoMovimentoTransacao() 
	{
		return tipoMovimentoTransacao;
	}

	public void setTipoMovimentoTransacao(String tipoMovimentoTransacao) 
	{
		this.tipoMovimentoTransacao = tipoMovimentoTransacao;
	}	
	
	// Maps month numbers 1 to 12 to the prev fields from Jan to Dez, and 13 to valorPrevTotal. Any
	// other number returns null, and so does a mapped field that was never set. For example,
	// getValorPrevMes(4) returns valorPrevAbr and getValorPrevMes(0) returns null.
	public Double getValorPrevMes(int mes)
	{
		if(mes == 1)
			return this.valorPrevJan;
		if(mes == 2)
			return this.valorPrevFev;
		if(mes == 3)
			return this.valorPrevMar;
		if(mes == 4)
			return this.valorPrevAbr;
		if(mes == 5)
			return this.valorPrevMai;
		if(mes == 6)
			return this.valorPrevJun;
		if(mes == 7)
			return this.valorPrevJul;
		if(mes == 8)
			return this.valorPrevAgo;
		if(mes == 9)
			return this.valorPrevSet;
		if(mes == 10)
			return this.valorPrevOut;
		if(mes == 11)
			return this.valorPrevNov;
		if(mes == 12)
			return this.valorPrevDez;
		if(mes == 13)
			return this.valorPrevTotal;
		
		return null;
	}

	// Uses the same numbering as getValorPrevMes, over the real fields. getValorRealMes(12)
	// returns valorRealDez, 13 returns valorRealTotal and 14 returns null. Callers that unbox the
	// result must handle the null cases.
	public Double getValorRealMes(int mes)
	{
		if(mes == 1)
			return this.valorRealJan;
		if(mes == 2)
			return this.valorRealFev;
		if(mes == 3)
			return this.valorRealMar;
		if(mes == 4)
			return this.valorRealAbr;
		if(mes == 5)
			return this.valorRealMai;
		if(mes == 6)
			return this.valorRealJun;
		if(mes == 7)
			return this.valorRealJul;
		if(mes == 8)
			return this.valorRealAgo;
		if(mes == 9)
			return this.valorRealSet;
		if(mes == 10)
			return this.valorRealOut;
		if(mes == 11)
			return this.valorRealNov;
		if(mes == 12)
			return this.valorRealDez;
		if(mes == 13)
			return this.valorRealTotal;
		
		return null;
	}	
}
