/*
 * Persistent bean for one contribution-margin row, stored in tb_margem_contribuicao with keys
 * drawn from gen_tb_margem_contribuicao. It holds an actual and a forecast ("previsto") pair of
 * sales and variable cost. calculaMargemContribuicao derives each pair's margin value and its
 * percentage of sales and writes them back through the setters. The categoria, strData and valor
 * fields carry no @Field annotation and are only read by the chart interface methods, so callers
 * fill them before the object is charted.
 */
package financeiro.persistencia.tables;

import base.beansutils.FinanceiroUtil;

import java.sql.Date;

import jdaap.gui.components.chart.IChartItem;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query aliases this table as mc and joins each row to its projection period on
 * id_periodo_projecao, which is what lets get_data read the date from pp.
 */
@Table(value = "tb_margem_contribuicao",
        generator = "gen_tb_margem_contribuicao",
        excludeFields = "")

@QueryDefault(alias = "mc",
        from = " tb_margem_contribuicao mc,  tb_periodo_projecao pp ",
        where = " mc.id_periodo_projecao = pp.id_periodo_projecao "
)
public class MargemContribuicao extends Base implements IChartItem {

    private Integer idMargemContribuicao;

    private Integer idProjecao;

    private Integer idPeriodoProjecao;

    private Double custoVariavel;

    private Double vendasTotais;

    private Double valorMargem;

    private Double percentual;

    private Double custoVariavelPrevisto;

    private Double vendasTotaisPrevisto;

    private Double valorMargemPrevisto;

    private Double percentualPrevisto;

    private Date _data;

    /**
     * Chart fields: categoria() returns categoria, categoriaColumn() and lineValue() both return
     * strData, and valor() returns valor.
     */
    private String categoria;
    private String strData;
    private Double valor;


    @Field("id_periodo_projecao")
    public Integer getIdPeriodoProjecao() {
        return idPeriodoProjecao;
    }

    public void setIdPeriodoProjecao(Integer idPeriodoProjecao) {
        this.idPeriodoProjecao = idPeriodoProjecao;
    }

    @Field("id_projecao")
    public Integer getIdProjecao() {
        return idProjecao;
    }

    public void setIdProjecao(Integer idProjecao) {
        this.idProjecao = idProjecao;
    }

    /**
     * Primary key, filled from the generator named on the class.
     */
    @Field(value = "id_margem_contribuicao", isPrimaryKey = true)
    public Integer getIdMargemContribuicao() {
        return idMargemContribuicao;
    }

    public void setIdMargemContribuicao(Integer idMargemContribuicao) {
        this.idMargemContribuicao = idMargemContribuicao;
    }

    @Field("custo_variavel")
    public Double getCustoVariavel() {
        return custoVariavel;
    }

    public void setCustoVariavel(Double custoVariavel) {
        this.custoVariavel = custoVariavel;
    }

    @Field("vendas_totais")
    public Double getVendasTotais() {
        return vendasTotais;
    }

    public void setVendasTotais(Double vendasTotais) {
        this.vendasTotais = vendasTotais;
    }

    @Field("valor_margem")
    public Double getValorMargem() {
        return valorMargem;
    }

    public void setValorMargem(Double valorMargem) {
        this.valorMargem = valorMargem;
    }

    @Field("percentual")
    public Double getPercentual() {
        return percentual;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
    }

    @Field("custo_variavel_previsto")
    public Double getCustoVariavelPrevisto() {
        return custoVariavelPrevisto;
    }

    public void setCustoVariavelPrevisto(Double custoVariavelPrevisto) {
        this.custoVariavelPrevisto = custoVariavelPrevisto;
    }

    @Field("vendas_totais_previsto")
    public Double getVendasTotaisPrevisto() {
        return vendasTotaisPrevisto;
    }

    public void setVendasTotaisPrevisto(Double vendasTotaisPrevisto) {
        this.vendasTotaisPrevisto = vendasTotaisPrevisto;
    }

    @Field("valor_margem_previsto")
    public Double getValorMargemPrevisto() {
        return valorMargemPrevisto;
    }

    public void setValorMargemPrevisto(Double valorMargemPrevisto) {
        this.valorMargemPrevisto = valorMargemPrevisto;
    }

    @Field("percentual_previsto")
    public Double getPercentualPrevisto() {
        return percentualPrevisto;
    }

    public void setPercentualPrevisto(Double percentualPrevisto) {
        this.percentualPrevisto = percentualPrevisto;
    }

    /**
     * Calcula a margem de contribuição
     */
    public void calculaMargemContribuicao() {

        /**
         * Calculo do valor da margem
         */
        double vendas = 0;
        if (vendasTotais != null) {
            vendas = vendasTotais;
        }
        double custo = 0;
        if (custoVariavel != null) {
            custo = custoVariavel;
        }
        // Null sales or cost count as zero, so with sales 1000 and no cost the margin is 1000, and
        // with sales 1000 and cost 600 it is 400.
        double valor = FinanceiroUtil.subtrai(vendas, custo, 2);
        setValorMargem(valor);

        /**
         * Calculo do Percentual
         */
        double percentual = 0;
        // Percentage is margin times 100 divided by sales, multiplying first: 400 * 100 = 40000,
        // then 40000 / 1000 = 40. With zero or negative sales the division is skipped and 0 is
        // stored.
        if (vendas > 0) {
            percentual = FinanceiroUtil.multiplica(valor, 100, 2);
            percentual = FinanceiroUtil.divide(percentual, vendas, 2);
        }
        setPercentual(percentual);

        /**
         * Calculo do valor da margem previsto
         */
        vendas = 0;
        if (vendasTotaisPrevisto != null) {
            vendas = vendasTotaisPrevisto;
        }
        custo = 0;
        if (custoVariavelPrevisto != null) {
            custo = custoVariavelPrevisto;
        }
        // Same rule as the actual margin, applied to the forecast pair and stored in
        // valorMargemPrevisto.
        valor = FinanceiroUtil.subtrai(vendas, custo, 2);
        setValorMargemPrevisto(valor);

        /**
         * Calculo do Percentual previsto
         */
        percentual = 0;
        // Same guard as the actual percentage, using forecast sales, and percentual was reset
        // above so a skipped division stores 0.
        if (vendas > 0) {
            percentual = FinanceiroUtil.multiplica(valor, 100, 2);
            percentual = FinanceiroUtil.divide(percentual, vendas, 2);
        }
        setPercentualPrevisto(percentual);
    }

    public String categoria() {
        return categoria;
    }

    public String categoriaColumn() {
        return strData;
    }

    public Double valor() {
        return valor;
    }

    /**
     * No ordering is supplied to the chart; it always gets null.
     */
    public Integer ordem() {
        return null;
    }

    //- utilizado para a criação da linha no gráfico
    public Comparable lineValue() {
        // Returns the same strData as categoriaColumn, so line points and columns share one label
        // per period.
        return strData;
    }

    /**
     * Maps the data column of the pp alias from the default query into _data.
     */
    @Lookup(columnAlias = "pp", column = "data", alias = "_data")
    public Date get_data() {
        return _data;
    }

    public void set_data(Date _data) {
        this._data = _data;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getStrData() {
        return strData;
    }

    public void setStrData(String strData) {
        this.strData = strData;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }
}
