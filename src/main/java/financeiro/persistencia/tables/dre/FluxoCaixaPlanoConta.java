/*
 * Holds one row of a cash-flow report for a single plan account and period, mapped through the
 * swa.persistency annotations. Getters marked @Field bind to columns of tb_fluxo_caixa, while
 * getters marked @Lookup bind to SQL expressions over joined aliases such as pc, m and pc2. Each
 * row carries five nullable Double measures (Prev, Real, RealMes, RealFora and Aber) for each of
 * the twelve months plus a Total. The getValorMes* methods let callers pick a month by number
 * instead of calling a named getter, and getPlanoConta rebuilds a PlanoConta from the account
 * columns copied into the row. The day-level properties dia, receita, despesa and resultadoDia
 * have no mapping annotation on their getters.
 */
package financeiro.persistencia.tables.dre;

import financeiro.persistencia.tables.PlanoConta;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The row is stored in tb_fluxo_caixa and draws keys from the generator gen_tb_fluxo_caixa.
 * excludeFields is empty, so no property is named for exclusion here.
 */
@Table(value="tb_fluxo_caixa",generator="gen_tb_fluxo_caixa",excludeFields="")
public class FluxoCaixaPlanoConta
extends Base
implements Serializable
{
	/**
	 * Fixed at 1L. Changing it makes instances serialized under the old value fail to deserialize,
	 * because Java compares this number on read.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * indice, codigo, idPlanoConta, planoContaDescricao and operacao are exactly the values
	 * getPlanoConta copies into a new PlanoConta. Adding an account column here means deciding
	 * whether that method should carry it too.
	 */
	private String indice;
	private String codigo;
	private Integer idPlanoConta;
	private String planoContaDescricao;
	/**
	 * Stored column tipo_movimento_transacao, as opposed to the account columns above it, which
	 * come from lookups.
	 */
	private String tipoMovimentoTransacao;
	private String operacao;
	/**
	 * These three strings are static but not final. Nothing in this class compares the regime
	 * field against them; regime is a free String column.
	 */
	public static String REGIME_COMPETENCIA="COMPETENCIA";
	public static String REGIME_VENCIMENTO="VENCIMENTO";
	public static String REGIME_CAIXA="CAIXA";
	private String regime;
	private Integer ano;
	private Integer mes;
	private String descMes;
	/**
	 * Only idDreGerencial is marked isPrimaryKey, so it is the identity of a stored row.
	 */
	private Integer idDreGerencial;
	/**
	 * The leading underscore is kept because the lookup alias "_idCliente" is spelled the same way
	 * as the property.
	 */
	private Integer _idCliente;
	private Integer nrSubPlanos;
	private Integer nivel;
	private String tipoConta;
	/**
	 * Each month has five measures with suffixes Prev, Real, RealMes, RealFora and Aber, and each
	 * binds to a column valor_<month>_<suffix> in snake case. For example, valorJanRealFora maps
	 * to valor_jan_real_fora.
	 */
	private Double valorJanPrev;
	private Double valorJanReal;
	private Double valorJanRealMes;
	private Double valorJanRealFora;
	private Double valorJanAber;		
	private Double valorFevPrev;
	private Double valorFevReal;
	private Double valorFevRealMes;
	private Double valorFevRealFora;
	private Double valorFevAber;		
	private Double valorMarPrev;
	private Double valorMarReal;
	private Double valorMarRealMes;
	private Double valorMarRealFora;
	private Double valorMarAber;		
	private Double valorAbrPrev;
	private Double valorAbrReal;
	private Double valorAbrRealMes;
	private Double valorAbrRealFora;
	private Double valorAbrAber;		
	private Double valorMaiPrev;
	private Double valorMaiReal;
	private Double valorMaiRealMes;
	private Double valorMaiRealFora;
	private Double valorMaiAber;		
	private Double valorJunPrev;
	private Double valorJunReal;
	private Double valorJunRealMes;
	private Double valorJunRealFora;
	private Double valorJunAber;		
	private Double valorJulPrev;
	private Double valorJulReal;
	private Double valorJulRealMes;
	private Double valorJulRealFora;
	private Double valorJulAber;		
	private Double valorAgoPrev;
	private Double valorAgoReal;
	private Double valorAgoRealMes;
	private Double valorAgoRealFora;
	private Double valorAgoAber;		
	private Double valorSetPrev;
	private Double valorSetReal;
	private Double valorSetRealMes;
	private Double valorSetRealFora;
	private Double valorSetAber;		
	private Double valorOutPrev;
	private Double valorOutReal;
	private Double valorOutRealMes;
	private Double valorOutRealFora;
	private Double valorOutAber;		
	private Double valorNovPrev;
	private Double valorNovReal;
	private Double valorNovRealMes;
	private Double valorNovRealFora;
	private Double valorNovAber;		
	private Double valorDezPrev;
	private Double valorDezReal;
	private Double valorDezRealMes;
	private Double valorDezRealFora;
	private Double valorDezAber;		
	/**
	 * The Total group follows the same pattern with valor_total_. The indexed getters return these
	 * totals for month 13, except RealMes, which has no indexed getter.
	 */
	private Double valorTotalPrev;		
	private Double valorTotalReal;	
	private Double valorTotalRealMes;	
	private Double valorTotalRealFora;	
	private Double valorTotalAber;
	/**
	 * tipoConsulta is filled from the same pc.operacao expression as operacao, under a different
	 * alias.
	 */
	private String tipoConsulta;
	private String dia;
	/**
	 * receita, despesa and resultadoDia are independent fields. Nothing here derives resultadoDia
	 * from the other two, so callers must keep them consistent themselves.
	 */
	private Double receita;
	private Double despesa;
	private Double resultadoDia;
	/**
	 * Integer flag bound to the column calcularFluxoCaixa. That column name is camel case, unlike
	 * the snake-case names used elsewhere, so it must be matched exactly.
	 */
	private Integer isCalculaFluxoCaixa;
	/**
	 * Every field starts null, so each getter, including every monthly Double, returns null until
	 * it is set or loaded.
	 */
	public FluxoCaixaPlanoConta() {}
	
	/**
	 * Read from column indice of the joined alias pc rather than from tb_fluxo_caixa. The alias
	 * equals the property name.
	 */
	@Lookup(columnAlias="pc",column="indice",alias="indice")
	public String getIndice()
	{
		return this.indice;
	}

	public void setIndice(String indice)
	{
		this.indice = indice;
	}

	@Lookup(columnAlias="pc",column="codigo",alias="codigo")
	public String getCodigo()
	{
		return this.codigo;
	}

	public void setCodigo(String codigo)
	{
		this.codigo = codigo;
	}


	/**
	 * The account id is a real column of tb_fluxo_caixa. The account's code, index, description
	 * and operation are not stored; they arrive only through the pc lookups.
	 */
	@Field(value="id_plano_conta")
	public Integer getIdPlanoConta()
	{
		return this.idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta)
	{
		this.idPlanoConta = idPlanoConta;
	}

	/**
	 * The alias planoContaDescricao differs from the source column descricao and matches the
	 * property name instead.
	 */
	@Lookup(columnAlias="pc",column="descricao",alias="planoContaDescricao")
	public String getPlanoContaDescricao()
	{
		return this.planoContaDescricao;
	}

	/**
	 * The parameter is named planoConta but holds only the description text, not a PlanoConta
	 * object.
	 */
	public void setPlanoContaDescricao(String planoConta)
	{
		this.planoContaDescricao = planoConta;
	}
	
	/**
	 * The same pc.operacao column also feeds tipoConsulta, so when both are loaded through their
	 * lookups they carry the same value.
	 */
	@Lookup(columnAlias="pc",column="operacao",alias="operacao")
	public String getOperacao()
	{
		return this.operacao;
	}
	
	public void setOperacao(String operacao)
	{
		this.operacao = operacao;
	}
	
	/**
	 * Client id from the account alias pc, not from the cash-flow table.
	 */
	@Lookup(columnAlias="pc",column="id_cliente",alias="_idCliente")
	public Integer get_idCliente()
	{
		return this._idCliente;
	}

	public void set_idCliente(Integer _idCliente)
	{
		this._idCliente = _idCliente;
	}

	@Field
	public Integer getAno()
	{
		return this.ano;
	}

	/**
	 * No range check is done here. The class accepts any Integer, including null.
	 */
	public void setAno(Integer ano)
	{
		this.ano = ano;
	}

	@Field
	public Integer getMes()
	{
		return this.mes;
	}

	/**
	 * Only the indexed getters below interpret month numbers, and they accept 1 to 13. This mes
	 * field is not consulted by them.
	 */
	public void setMes(Integer mes)
	{
		this.mes = mes;
	}

	/**
	 * The SQL expression is split across columnAlias and column, so each half alone is not valid.
	 * Joined with a dot, as pc and indice are, it reads concat(m.ano, '/', m.sigla). Editing
	 * either half requires keeping the other in step.
	 */
	@Lookup(columnAlias="concat(m",column="ano, '/', m.sigla)",alias="descMes")
	public String getDescMes()
	{
		return this.descMes;
	}

	public void setDescMes(String descMes)
	{
		this.descMes = descMes;
	}

	/**
	 * Another split expression, read together as count(distinct pc2.id_plano_conta)-1. If the pc2
	 * set includes the account itself, an account with no children gives 0; three distinct ids
	 * give 2.
	 */
	@Lookup(columnAlias="count(distinct pc2",column="id_plano_conta)-1",alias="nrSubPlanos")
	public Integer getNrSubPlanos()
	{
		return this.nrSubPlanos;
	}

	public void setNrSubPlanos(Integer nrSubPlanos)
	{
		this.nrSubPlanos = nrSubPlanos;
	}
	
	/**
	 * Builds a fresh PlanoConta on every call, so changes to the returned object do not reach this
	 * row. tipoConta, _idCliente and nrSubPlanos are not passed on.
	 */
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
		return this.regime;
	}

	public void setRegime(String regime)
	{
		this.regime = regime;
	}

	/**
	 * The primary key, bound to id_dre_gerencial.
	 */
	@Field(value="id_dre_gerencial",isPrimaryKey=true)
	public Integer getIdDreGerencial()
	{
		return this.idDreGerencial;
	}

	public void setIdDreGerencial(Integer idDreGerencial)
	{
		this.idDreGerencial = idDreGerencial;
	}

	/**
	 * The empty columnAlias with column "1" selects the constant 1, so a loaded row always has
	 * nivel 1 unless a caller overwrites it with setNivel.
	 */
	@Lookup(columnAlias="",column="1",alias="nivel")
	public Integer getNivel()
	{
		return this.nivel;
	}

	public void setNivel(Integer nivel)
	{
		this.nivel = nivel;
	}

	/**
	 * The alias here is the snake-case tipo_conta, not the property name tipoConta as in most
	 * other lookups. Renaming either side means checking how results are matched back.
	 */
	@Lookup(columnAlias="pc",column="tipo_conta",alias="tipo_conta")
	public String getTipoConta()
	{
		return this.tipoConta;
	}

	public void setTipoConta(String tipoConta)
	{
		this.tipoConta = tipoConta;
	}
	
	/**
	 * Within each month block, getters appear in the order Prev, Real, Aber. The RealFora and
	 * RealMes getters for all months are grouped further down the file.
	 */
	@Field(value="valor_jan_prev")
	public Double getValorJanPrev()
	{
		return this.valorJanPrev;
	}
	public void setValorJanPrev(Double valorJanPrev)
	{
		this.valorJanPrev = valorJanPrev;
	}

	@Field(value="valor_jan_real")
	public Double getValorJanReal()
	{
		return this.valorJanReal;
	}
	public void setValorJanReal(Double valorJanReal)
	{
		this.valorJanReal = valorJanReal;
	}
	/**
	 * Aber values feed getValorMesAber; month 1 reads this field.
	 */
	@Field(value="valor_jan_aber")
	public Double getValorJanAber()
	{
		return this.valorJanAber;
	}
	public void setValorJanAber(Double valorJanAber)
	{
		this.valorJanAber = valorJanAber;
	}
	/* Fevereiro */
	@Field(value="valor_fev_prev")
	public Double getValorFevPrev()
	{
		// February follows January's layout exactly. Each month's three getters must keep a column
		// name that matches its month, because a copy-paste slip would silently read the wrong
		// month.
		return this.valorFevPrev;
	}
	public void setValorFevPrev(Double valorFevPrev)
	{
		this.valorFevPrev = valorFevPrev;
	}
	@Field(value="valor_fev_real")
	public Double getValorFevReal()
	{
		return this.valorFevReal;
	}
	public void setValorFevReal(Double valorFevReal)
	{
		this.valorFevReal = valorFevReal;
	}
	@Field(value="valor_fev_aber")
	public Double getValorFevAber()
	{
		return this.valorFevAber;
	}
	public void setValorFevAber(Double valorFevAber)
	{
		this.valorFevAber = valorFevAber;
	}

	/* Março */
	@Field(value="valor_mar_prev")
	public Double getValorMarPrev()
	{
		return this.valorMarPrev;
	}
	public void setValorMarPrev(Double valorMarPrev)
	{
		this.valorMarPrev = valorMarPrev;
	}
	@Field(value="valor_mar_real")
	public Double getValorMarReal()
	{
		return this.valorMarReal;
	}
	public void setValorMarReal(Double valorMarReal)
	{
		this.valorMarReal = valorMarReal;
	}
	@Field(value="valor_mar_aber")
	public Double getValorMarAber()
	{
		return this.valorMarAber;
	}
	public void setValorMarAber(Double valorMarAber)
	{
		this.valorMarAber = valorMarAber;
	}

	/* Abril */
	@Field(value="valor_abr_prev")
	public Double getValorAbrPrev()
	{
		return this.valorAbrPrev;
	}
	public void setValorAbrPrev(Double valorAbrPrev)
	{
		this.valorAbrPrev = valorAbrPrev;
	}
	@Field(value="valor_abr_real")
	public Double getValorAbrReal()
	{
		return this.valorAbrReal;
	}
	public void setValorAbrReal(Double valorAbrReal)
	{
		this.valorAbrReal = valorAbrReal;
	}
	@Field(value="valor_abr_aber")
	public Double getValorAbrAber()
	{
		return this.valorAbrAber;
	}
	public void setValorAbrAber(Double valorAbrAber)
	{
		this.valorAbrAber = valorAbrAber;
	}

	/* Maio */
	@Field(value="valor_mai_prev")
	public Double getValorMaiPrev()
	{
		return this.valorMaiPrev;
	}
	public void setValorMaiPrev(Double valorMaiPrev)
	{
		this.valorMaiPrev = valorMaiPrev;
	}
	@Field(value="valor_mai_real")
	public Double getValorMaiReal()
	{
		return this.valorMaiReal;
	}
	public void setValorMaiReal(Double valorMaiReal)
	{
		this.valorMaiReal = valorMaiReal;
	}
	@Field(value="valor_mai_aber")
	public Double getValorMaiAber()
	{
		return this.valorMaiAber;
	}
	public void setValorMaiAber(Double valorMaiAber)
	{
		this.valorMaiAber = valorMaiAber;
	}

	/* Junho */
	@Field(value="valor_jun_prev")
	public Double getValorJunPrev()
	{
		return this.valorJunPrev;
	}
	public void setValorJunPrev(Double valorJunPrev)
	{
		this.valorJunPrev = valorJunPrev;
	}
	@Field(value="valor_jun_real")
	public Double getValorJunReal()
	{
		return this.valorJunReal;
	}
	public void setValorJunReal(Double valorJunReal)
	{
		this.valorJunReal = valorJunReal;
	}
	@Field(value="valor_jun_aber")
	public Double getValorJunAber()
	{
		return this.valorJunAber;
	}
	public void setValorJunAber(Double valorJunAber)
	{
		this.valorJunAber = valorJunAber;
	}

	/* Julho */
	@Field(value="valor_jul_prev")
	public Double getValorJulPrev()
	{
		return this.valorJulPrev;
	}
	public void setValorJulPrev(Double valorJulPrev)
	{
		this.valorJulPrev = valorJulPrev;
	}
	@Field(value="valor_jul_real")
	public Double getValorJulReal()
	{
		return this.valorJulReal;
	}
	public void setValorJulReal(Double valorJulReal)
	{
		this.valorJulReal = valorJulReal;
	}
	@Field(value="valor_jul_aber")
	public Double getValorJulAber()
	{
		return this.valorJulAber;
	}
	public void setValorJulAber(Double valorJulAber)
	{
		this.valorJulAber = valorJulAber;
	}

	/* Agosto */
	@Field(value="valor_ago_prev")
	public Double getValorAgoPrev()
	{
		return this.valorAgoPrev;
	}
	public void setValorAgoPrev(Double valorAgoPrev)
	{
		this.valorAgoPrev = valorAgoPrev;
	}
	@Field(value="valor_ago_real")
	public Double getValorAgoReal()
	{
		return this.valorAgoReal;
	}
	public void setValorAgoReal(Double valorAgoReal)
	{
		this.valorAgoReal = valorAgoReal;
	}
	@Field(value="valor_ago_aber")
	public Double getValorAgoAber()
	{
		return this.valorAgoAber;
	}
	public void setValorAgoAber(Double valorAgoAber)
	{
		this.valorAgoAber = valorAgoAber;
	}

	/* Setembro */
	@Field(value="valor_set_prev")
	public Double getValorSetPrev()
	{
		return this.valorSetPrev;
	}
	public void setValorSetPrev(Double valorSetPrev)
	{
		this.valorSetPrev = valorSetPrev;
	}
	@Field(value="valor_set_real")
	public Double getValorSetReal()
	{
		return this.valorSetReal;
	}
	public void setValorSetReal(Double valorSetReal)
	{
		this.valorSetReal = valorSetReal;
	}
	@Field(value="valor_set_aber")
	public Double getValorSetAber()
	{
		return this.valorSetAber;
	}
	public void setValorSetAber(Double valorSetAber)
	{
		this.valorSetAber = valorSetAber;
	}

	/* Outubro */
	@Field(value="valor_out_prev")
	public Double getValorOutPrev()
	{
		return this.valorOutPrev;
	}
	public void setValorOutPrev(Double valorOutPrev)
	{
		this.valorOutPrev = valorOutPrev;
	}
	@Field(value="valor_out_real")
	public Double getValorOutReal()
	{
		return this.valorOutReal;
	}
	public void setValorOutReal(Double valorOutReal)
	{
		this.valorOutReal = valorOutReal;
	}
	@Field(value="valor_out_aber")
	public Double getValorOutAber()
	{
		return this.valorOutAber;
	}
	public void setValorOutAber(Double valorOutAber)
	{
		this.valorOutAber = valorOutAber;
	}

	/* Novembro */
	@Field(value="valor_nov_prev")
	public Double getValorNovPrev()
	{
		return this.valorNovPrev;
	}
	public void setValorNovPrev(Double valorNovPrev)
	{
		this.valorNovPrev = valorNovPrev;
	}
	@Field(value="valor_nov_real")
	public Double getValorNovReal()
	{
		return this.valorNovReal;
	}
	public void setValorNovReal(Double valorNovReal)
	{
		this.valorNovReal = valorNovReal;
	}
	@Field(value="valor_nov_aber")
	public Double getValorNovAber()
	{
		return this.valorNovAber;
	}
	public void setValorNovAber(Double valorNovAber)
	{
		this.valorNovAber = valorNovAber;
	}

	/* Dezembro */
	@Field(value="valor_dez_prev")
	public Double getValorDezPrev()
	{
		return this.valorDezPrev;
	}
	public void setValorDezPrev(Double valorDezPrev)
	{
		this.valorDezPrev = valorDezPrev;
	}
	@Field(value="valor_dez_real")
	public Double getValorDezReal()
	{
		return this.valorDezReal;
	}
	public void setValorDezReal(Double valorDezReal)
	{
		this.valorDezReal = valorDezReal;
	}
	@Field(value="valor_dez_aber")
	public Double getValorDezAber()
	{
		return this.valorDezAber;
	}
	public void setValorDezAber(Double valorDezAber)
	{
		this.valorDezAber = valorDezAber;
	}

	/**
	 * RealFora getters for all twelve months, each bound to valor_<month>_real_fora, and read by
	 * getValorMesRealFora.
	 */
	@Field(value="valor_jan_real_fora")
	public Double getValorJanRealFora()
	{
		return this.valorJanRealFora;
	}
	public void setValorJanRealFora(Double valorJanRealFora)
	{
		this.valorJanRealFora = valorJanRealFora;
	}
	
	@Field(value="valor_fev_real_fora")
	public Double getValorFevRealFora()
	{
		return this.valorFevRealFora;
	}
	public void setValorFevRealFora(Double valorFevRealFora)
	{
		this.valorFevRealFora = valorFevRealFora;
	}
	
	@Field(value="valor_mar_real_fora")
	public Double getValorMarRealFora()
	{
		return this.valorMarRealFora;
	}
	public void setValorMarRealFora(Double valorMarRealFora)
	{
		this.valorMarRealFora = valorMarRealFora;
	}
	
	@Field(value="valor_abr_real_fora")
	public Double getValorAbrRealFora()
	{
		return this.valorAbrRealFora;
	}
	public void setValorAbrRealFora(Double valorAbrRealFora)
	{
		this.valorAbrRealFora = valorAbrRealFora;
	}
	
	@Field(value="valor_mai_real_fora")
	public Double getValorMaiRealFora()
	{
		return this.valorMaiRealFora;
	}
	public void setValorMaiRealFora(Double valorMaiRealFora)
	{
		this.valorMaiRealFora = valorMaiRealFora;
	}
	
	@Field(value="valor_jun_real_fora")
	public Double getValorJunRealFora()
	{
		return this.valorJunRealFora;
	}
	public void setValorJunRealFora(Double valorJunRealFora)
	{
		this.valorJunRealFora = valorJunRealFora;
	}
	
	@Field(value="valor_jul_real_fora")
	public Double getValorJulRealFora()
	{
		return this.valorJulRealFora;
	}
	public void setValorJulRealFora(Double valorJulRealFora)
	{
		this.valorJulRealFora = valorJulRealFora;
	}
	
	@Field(value="valor_ago_real_fora")
	public Double getValorAgoRealFora()
	{
		return this.valorAgoRealFora;
	}
	public void setValorAgoRealFora(Double valorAgoRealFora)
	{
		this.valorAgoRealFora = valorAgoRealFora;
	}
	
	@Field(value="valor_set_real_fora")
	public Double getValorSetRealFora()
	{
		return this.valorSetRealFora;
	}
	public void setValorSetRealFora(Double valorSetRealFora)
	{
		this.valorSetRealFora = valorSetRealFora;
	}
	
	@Field(value="valor_out_real_fora")
	public Double getValorOutRealFora()
	{
		return this.valorOutRealFora;
	}
	public void setValorOutRealFora(Double valorOutRealFora)
	{
		this.valorOutRealFora = valorOutRealFora;
	}
	
	@Field(value="valor_nov_real_fora")
	public Double getValorNovRealFora()
	{
		return this.valorNovRealFora;
	}
	public void setValorNovRealFora(Double valorNovRealFora)
	{
		this.valorNovRealFora = valorNovRealFora;
	}
	
	@Field(value="valor_dez_real_fora")
	public Double getValorDezRealFora()
	{
		return this.valorDezRealFora;
	}
	public void setValorDezRealFora(Double valorDezRealFora)
	{
		this.valorDezRealFora = valorDezRealFora;
	}
	
	/**
	 * RealMes getters for all twelve months. No indexed getter reads these fields, so callers must
	 * use the named getters.
	 */
	@Field(value="valor_jan_real_mes")
	public Double getValorJanRealMes()
	{
		return this.valorJanRealMes;
	}
	public void setValorJanRealMes(Double valorJanRealMes)
	{
		this.valorJanRealMes = valorJanRealMes;
	}
	
	@Field(value="valor_fev_real_mes")
	public Double getValorFevRealMes()
	{
		return this.valorFevRealMes;
	}
	public void setValorFevRealMes(Double valorFevRealMes)
	{
		this.valorFevRealMes = valorFevRealMes;
	}
	
	@Field(value="valor_mar_real_mes")
	public Double getValorMarRealMes()
	{
		return this.valorMarRealMes;
	}
	public void setValorMarRealMes(Double valorMarRealMes)
	{
		this.valorMarRealMes = valorMarRealMes;
	}
	
	@Field(value="valor_abr_real_mes")
	public Double getValorAbrRealMes()
	{
		return this.valorAbrRealMes;
	}
	public void setValorAbrRealMes(Double valorAbrRealMes)
	{
		this.valorAbrRealMes = valorAbrRealMes;
	}
	
	@Field(value="valor_mai_real_mes")
	public Double getValorMaiRealMes()
	{
		return this.valorMaiRealMes;
	}
	public void setValorMaiRealMes(Double valorMaiRealMes)
	{
		this.valorMaiRealMes = valorMaiRealMes;
	}
	
	@Field(value="valor_jun_real_mes")
	public Double getValorJunRealMes()
	{
		return this.valorJunRealMes;
	}
	public void setValorJunRealMes(Double valorJunRealMes)
	{
		this.valorJunRealMes = valorJunRealMes;
	}
	
	@Field(value="valor_jul_real_mes")
	public Double getValorJulRealMes()
	{
		return this.valorJulRealMes;
	}
	public void setValorJulRealMes(Double valorJulRealMes)
	{
		this.valorJulRealMes = valorJulRealMes;
	}
	
	@Field(value="valor_ago_real_mes")
	public Double getValorAgoRealMes()
	{
		return this.valorAgoRealMes;
	}
	public void setValorAgoRealMes(Double valorAgoRealMes)
	{
		this.valorAgoRealMes = valorAgoRealMes;
	}
	
	@Field(value="valor_set_real_mes")
	public Double getValorSetRealMes()
	{
		return this.valorSetRealMes;
	}
	public void setValorSetRealMes(Double valorSetRealMes)
	{
		this.valorSetRealMes = valorSetRealMes;
	}
	
	@Field(value="valor_out_real_mes")
	public Double getValorOutRealMes()
	{
		return this.valorOutRealMes;
	}
	public void setValorOutRealMes(Double valorOutRealMes)
	{
		this.valorOutRealMes = valorOutRealMes;
	}
	
	@Field(value="valor_nov_real_mes")
	public Double getValorNovRealMes()
	{
		return this.valorNovRealMes;
	}
	public void setValorNovRealMes(Double valorNovRealMes)
	{
		this.valorNovRealMes = valorNovRealMes;
	}
	
	@Field(value="valor_dez_real_mes")
	public Double getValorDezRealMes()
	{
		return this.valorDezRealMes;
	}
	public void setValorDezRealMes(Double valorDezRealMes)
	{
		this.valorDezRealMes = valorDezRealMes;
	}
	
	/**
	 * Totals for RealMes and RealFora appear here, apart from the Prev, Real and Aber totals
	 * below.
	 */
	@Field(value="valor_total_real_mes")
	public Double getValorTotalRealMes()
	{
		return this.valorTotalRealMes;
	}
	public void setValorTotalRealMes(Double valorTotalRealMes)
	{
		this.valorTotalRealMes = valorTotalRealMes;
	}
	
	@Field(value="valor_total_real_fora")
	public Double getValorTotalRealFora()
	{
		return this.valorTotalRealFora;
	}
	public void setValorTotalRealFora(Double valorTotalRealFora)
	{
		this.valorTotalRealFora = valorTotalRealFora;
	}
	
	
	
	/* total */
	@Field(value="valor_total_prev")
	public Double getValorTotalPrev()
	{
		// Returned by getValorMesPrev(13). This class does not compute it from the twelve monthly
		// values, so it can disagree with their sum.
		return this.valorTotalPrev;
	}
	public void setValorTotalPrev(Double valorTotalPrev)
	{
		this.valorTotalPrev = valorTotalPrev;
	}
	@Field(value="valor_total_real")
	public Double getValorTotalReal()
	{
		return this.valorTotalReal;
	}
	public void setValorTotalReal(Double valorTotalReal)
	{
		this.valorTotalReal = valorTotalReal;
	}
	@Field(value="valor_total_aber")
	public Double getValorTotalAber()
	{
		return this.valorTotalAber;
	}
	public void setValorTotalAber(Double valorTotalAber)
	{
		this.valorTotalAber = valorTotalAber;
	}

	/**
	 * Shares the pc.operacao source with getOperacao, but the alias is tipo_consulta.
	 */
	@Lookup(columnAlias="pc",column="operacao",alias="tipo_consulta")
	public String getTipoConsulta()
	{
		return this.tipoConsulta;
	}

	public void setTipoConsulta(String tipoConsulta)
	{
		this.tipoConsulta = tipoConsulta;
	}
	
	
	@Field(value="tipo_movimento_transacao")
	public String getTipoMovimentoTransacao()
	{
		return this.tipoMovimentoTransacao;
	}

	public void setTipoMovimentoTransacao(String tipoMovimentoTransacao)
	{
		this.tipoMovimentoTransacao = tipoMovimentoTransacao;
	}
	
	/**
	 * The day is kept as a String, not a date type, and its getter has no mapping annotation.
	 */
	public String getDia()
	{
		return this.dia;
	}
	public void setDia(String dia)
	{
		this.dia = dia;
	}
	public Double getReceita()
	{
		return this.receita;
	}
	public void setReceita(Double receita)
	{
		this.receita = receita;
	}
	public Double getDespesa()
	{
		return this.despesa;
	}
	public void setDespesa(Double despesa)
	{
		this.despesa = despesa;
	}
	/**
	 * Not recomputed from receita and despesa. The stored value is whatever was last set.
	 */
	public Double getResultadoDia()
	{
		return this.resultadoDia;
	}
	public void setResultadoDia(Double resultadoDia)
	{
		this.resultadoDia = resultadoDia;
	}
	
	@Field(value="calcularFluxoCaixa")
	public Integer getIsCalculaFluxoCaixa()
	{
		return this.isCalculaFluxoCaixa;
	}

	public void setIsCalculaFluxoCaixa(Integer isCalculaFluxoCaixa)
	{
		this.isCalculaFluxoCaixa = isCalculaFluxoCaixa;
	}
	
	/**
	 * Maps a month number to its Prev field: 1 to 12 select January to December, and 13 selects
	 * the total. For example, mes=3 returns valorMarPrev.
	 */
	public Double getValorMesPrev(int mes)
	{
		if(mes==1) {
			return this.valorJanPrev;
		}
		if(mes==2) {
			return this.valorFevPrev;
		}
		if(mes==3) {
			return this.valorMarPrev;
		}
		if(mes==4) {
			return this.valorAbrPrev;
		}
		if(mes==5) {
			return this.valorMaiPrev;
		}
		if(mes==6) {
			return this.valorJunPrev;
		}
		if(mes==7) {
			return this.valorJulPrev;
		}
		if(mes==8) {
			return this.valorAgoPrev;
		}
		if(mes==9) {
			return this.valorSetPrev;
		}
		if(mes==10) {
			return this.valorOutPrev;
		}
		if(mes==11) {
			return this.valorNovPrev;
		}
		if(mes==12) {
			return this.valorDezPrev;
		}
		// Month 13 is the yearly total, so a loop from 1 to 13 visits every month and then the
		// total.
		if(mes==13) {
			return this.valorTotalPrev;
		}
		// Any other number, such as 0 or 14, yields null. A stored field can also be null, so null
		// alone does not show that the index was out of range. Unboxing the result into a double
		// would throw NullPointerException in either case.
		return null;
	}
	
	/**
	 * Same mapping as getValorMesPrev over the Real fields; for example, mes=12 returns
	 * valorDezReal and mes=13 returns valorTotalReal.
	 */
	public Double getValorMesReal(int mes)
	{
		if(mes==1) {
			return this.valorJanReal;
		}
		if(mes==2) {
			return this.valorFevReal;
		}
		if(mes==3) {
			return this.valorMarReal;
		}
		if(mes==4) {
			return this.valorAbrReal;
		}
		if(mes==5) {
			return this.valorMaiReal;
		}
		if(mes==6) {
			return this.valorJunReal;
		}
		if(mes==7) {
			return this.valorJulReal;
		}
		if(mes==8) {
			return this.valorAgoReal;
		}
		if(mes==9) {
			return this.valorSetReal;
		}
		if(mes==10) {
			return this.valorOutReal;
		}
		if(mes==11) {
			return this.valorNovReal;
		}
		if(mes==12) {
			return this.valorDezReal;
		}
		if(mes==13) {
			return this.valorTotalReal;
		}
		// Out-of-range months return null here as well, which is indistinguishable from an unset
		// month.
		return null;
	}
	
	/**
	 * Same 1 to 13 mapping over the RealFora fields; mes=13 returns valorTotalRealFora.
	 */
	public Double getValorMesRealFora(int mes)
	{
		if(mes==1) {
			return this.valorJanRealFora;
		}
		if(mes==2) {
			return this.valorFevRealFora;
		}
		if(mes==3) {
			return this.valorMarRealFora;
		}
		if(mes==4) {
			return this.valorAbrRealFora;
		}
		if(mes==5) {
			return this.valorMaiRealFora;
		}
		if(mes==6) {
			return this.valorJunRealFora;
		}
		if(mes==7) {
			return this.valorJulRealFora;
		}
		if(mes==8) {
			return this.valorAgoRealFora;
		}
		if(mes==9) {
			return this.valorSetRealFora;
		}
		if(mes==10) {
			return this.valorOutRealFora;
		}
		if(mes==11) {
			return this.valorNovRealFora;
		}
		if(mes==12) {
			return this.valorDezRealFora;
		}
		if(mes==13) {
			return this.valorTotalRealFora;
		}
		// Any month outside 1 to 13 returns null.
		return null;
	}
	
	/**
	 * Same 1 to 13 mapping over the Aber fields; mes=6 returns valorJunAber, and mes=13 returns
	 * valorTotalAber.
	 */
	public Double getValorMesAber(int mes)
	{
		if(mes==1) {
			return this.valorJanAber;
		}
		if(mes==2) {
			return this.valorFevAber;
		}
		if(mes==3) {
			return this.valorMarAber;
		}
		if(mes==4) {
			return this.valorAbrAber;
		}
		if(mes==5) {
			return this.valorMaiAber;
		}
		if(mes==6) {
			return this.valorJunAber;
		}
		if(mes==7) {
			return this.valorJulAber;
		}
		if(mes==8) {
			return this.valorAgoAber;
		}
		if(mes==9) {
			return this.valorSetAber;
		}
		if(mes==10) {
			return this.valorOutAber;
		}
		if(mes==11) {
			return this.valorNovAber;
		}
		if(mes==12) {
			return this.valorDezAber;
		}
		if(mes==13) {
			return this.valorTotalAber;
		}
		// Out-of-range months return null, matching the other three indexed getters.
		return null;
	}
}
