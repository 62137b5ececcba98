/*
 * Read/write contract for a financial movement row, extending IPesquisaTransacao with cost-centre,
 * account plan, billing, payment, settlement and physical-unit data. Some properties have both
 * accessors, while others only expose a getter, so callers using this interface can read those but
 * not set them. calcValidaMovimentacao is the one operation here that is not an accessor.
 */
package financeiro.persistencia.tables.gestao;

import financeiro.persistencia.tables.pesquisa.IPesquisaTransacao;

import java.sql.Date;
import java.sql.Timestamp;

public interface IMovimentacaoFinanceira extends IPesquisaTransacao{
	public Integer getIdCentroCusto();
	public void setIdCentroCusto(Integer idCentroCusto);
	public String getCentroCusto();
	public void setCentroCusto(String centroCusto);
	public Integer getIdTransacaoItem();
	public void setIdTransacaoItem(Integer idTransacaoItem);
	/**
	 * From here down to getIdTransacaoRecebimento, the properties are getter-only and can be read
	 * through this interface but not assigned by it.
	 */
	public Integer getNrItens();
	public String getPlanoConta();
	public Double getValorConvenios();
	public String getDescricao();
	public Integer get_idPlanoPagamento();
	public Integer getIdContrato();
	public Date getDataRemessa();
	public Integer getIdBoleto();
	public String getNossoNumero();
	public String getMetodoRecebimento();
	public Integer getIdMetodoRecebimento();
	public String getArquivoRemessa();
	public Double getValorPago();
	public Timestamp getDataPagamento();
	public Timestamp getDataLiquidacao();
	public Double getValorEncargos();
	public Double getValorDescontos();
	public String get_planoPagamento();
	public Integer getIdTransacaoRecebimento();
	public String getOperacaoPlanoConta();
	public void setOperacaoPlanoConta(String operacaoPlanoConta);
	public Double getValorBruto();
	public void setValorBruto(Double valorBruto);
	public Double getValorLiquido();
	public void setValorLiquido(Double valorLiquido);
	public Date getDataBaixa();
	public void setDataBaixa(Date dataBaixa);
	public Double getValorBaixa();
	public void setValorBaixa(Double valorBaixa);
	public Integer getIdPlanoContaItem();
	public void setIdPlanoContaItem(Integer idPlanoContaItem);
	public String getPlanoContaItem();
	public void setPlanoContaItem(String planoContaItem);
	public Double getSaldo();
	public void setSaldo(Double saldo);
	public Integer getValidaCentroCusto();
	public void setValidaCentroCusto(Integer validaCentroCusto);
	public Integer getIdCompra();
	public Integer getIdCompraParcela();

	/**
	 * Returns nothing, so any result of this check stays in the implementing object's state; the
	 * rules themselves live in the implementations.
	 */
	public void calcValidaMovimentacao();
	public String getAgenciaConta();
	public void setAgenciaConta(String agenciaConta);
	public String getTipoAgenciaConta();
	public void setTipoAgenciaConta(String tipoAgenciaConta);
	public String getTipoPagamento();
	public void setTipoPagamento(String tipoPagamento);
	/**
	 * The setter's parameter is named qtdeContaContabilNull while the property is
	 * QtdeContaContabilNula; both refer to the same value.
	 */
	public Integer getQtdeContaContabilNula();
	public void setQtdeContaContabilNula(Integer qtdeContaContabilNull);
	public Integer getIdUnidadeFisica();
	public void setIdUnidadeFisica(Integer idUnidadeFisica);
	public String getUnidadeFisica();
	public void setUnidadeFisica(String unidadeFisica);
	/**
	 * Encargos and descontos values with the Bxd suffix, kept separate from getValorEncargos and
	 * getValorDescontos above.
	 */
	public Double getValorEncargosBxd();
	public void setValorEncargosBxd(Double valorEncargosBxd);
	public Double getValorDescontosBxd();
	public void setValorDescontosBxd(Double valorDescontosBxd);

}
