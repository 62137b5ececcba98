package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.data.DateUtil;

/**
 * This class has no ignoreUnknown annotation. Under default mapper settings, an unexpected key
 * inside any dados_parcela entry fails the read of the whole statement.
 */
public class PJBankRetornoPagamentoCartaoParcela implements Serializable{
	
	/**
	 * Same month-first pattern as the statement, used here only for previsao_credito.
	 */
	private static final   SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	private Integer nm_parcela; //	integer	Número da parcela (começando em 1)
	private Double                 valor; //	float(5,2)	Valor da parcela
	private Double                                  valor_liquido; //	float(5,2)	Valor líquido da parcela
	private Double                                    tarifa; //	float(5,2)	Valor da tarifa deste recebimento
	private String                                   previsao_credito; //	date	Data prevista que crédito cairá na conta
	
	
	
	
	
	
	
	
	/**
	 * @return the nm_parcela
	 */
	public Integer getNm_parcela(){
		return nm_parcela;
	}
	
	/**
	 * @param nm_parcela the nm_parcela to set
	 */
	public void setNm_parcela(Integer nm_parcela){
		this.nm_parcela=nm_parcela;
	}
	
	/**
	 * @return the valor
	 */
	public Double getValor(){
		return valor;
	}
	
	/**
	 * @param valor the valor to set
	 */
	public void setValor(Double valor){
		this.valor=valor;
	}
	
	/**
	 * @return the valor_liquido
	 */
	public Double getValor_liquido(){
		return valor_liquido;
	}
	
	/**
	 * @param valor_liquido the valor_liquido to set
	 */
	public void setValor_liquido(Double valor_liquido){
		this.valor_liquido=valor_liquido;
	}
	
	/**
	 * @return the tarifa
	 */
	public Double getTarifa(){
		return tarifa;
	}
	
	/**
	 * @param tarifa the tarifa to set
	 */
	public void setTarifa(Double tarifa){
		this.tarifa=tarifa;
	}
	
	/**
	 * @return the previsao_credito
	 */
	public String getPrevisao_credito(){
		return previsao_credito;
	}
	
	/**
	 * @param previsao_credito the previsao_credito to set
	 */
	public void setPrevisao_credito(String previsao_credito){
		this.previsao_credito=previsao_credito;
	}
	
	/**
	 * Null for a missing previsao_credito. Text that does not parse, including an empty string,
	 * also gives null, after a printed stack trace.
	 */
	public Date getDataPrevisaoCredito(){
		try{
			if (getPrevisao_credito()==null){
				return null;
			}
			synchronized (sdf){
				return DateUtil.getSQLDate(sdf.parse(getPrevisao_credito()));
			}
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	
}
