package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing the read. Each bound key comes from the setter
 * name: setValor_liquido binds "valor_liquido". Renaming a setter changes which key it receives.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PJBankRetornoPagamentoCartaoExtrato implements Serializable{
	/**
	 * Month first, then day, then a four-digit year. It is shared by all instances and used only
	 * for data_transacao. Parsing is lenient by default, so an out-of-range part rolls over
	 * instead of failing: month 13 becomes January of the following year.
	 */
	private static final   SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	private String                                    tid; //string	Número da transação no gateway
	private Double                                    valor; //	float(5,2)	Valor da compra.
	private Double                                    valor_liquido; //	float(5,2)	Valor líquido da parcela
	/**
	 * Declared Integer although the value is a string id. A numeric string is converted on read,
	 * but a non-numeric order id makes the whole read fail.
	 */
	private Integer                                 pedido_numero;// string	Pedido identificador que você fez na transação
	private Integer                                 autorizada; //	integer	O valor é 1 como autorizada ou zero como não autorizada
	private Integer                                 cancelada; //	integer	O valor é 1 como cancelada ou zero como não cancelada
	private Integer                                 parcelas; //	integer	A transação foi parcelada
	private String                                   data_transacao; //	date	Data que a transação foi confirmada pelo emissor
	/**
	 * Kept as raw text with no parsing accessor, so the "zero" placeholder reaches callers
	 * unchanged.
	 */
	private String                                   data_cancelamento; //	date	Data que a transação foi cancelada (caso a transação não tiver sido cancelada, o valor será zero).
	private String                                   motivo_cancelamento; //	string	Motivo do cancelamento (caso a transação não tiver sido cancelada, o valor será nulo).
	private String                                  previsao_credito; //	date	Data prevista que crédito cairá na conta
	private Integer                                  convenio_proprio; //	integer	O valor é 1 se PJBank da adquirência do Itaú, Redecard e Pagseguro (meio de pagamento oficial do Banco do Brasil), onde sempre há informação no campo "tid_conciliacao". Para adquirências como a Cielo e Stone, o parâmetro vem igual a zero.
	private String                                   tid_conciliacao; //	string	Identificador de transação utilizado para sincronizar TIDs de compras e cancelamentos na adquirência da Cielo. É possível que o valor esteja em branco.
	private String                                    msg_erro; //	string	Motivo presumido pelo mercado do cancelamento (aparece um valor oficial quando há parceria PJBank-Rede)
	private String                                    msg_erro_estorno; //	string	
	/**
	 * Null when the response has no dados_parcela key. The getter returns this same list, so a
	 * caller's changes to it show up in this object.
	 */
	private ArrayList<PJBankRetornoPagamentoCartaoParcela>         dados_parcela;//	array
	
	
	
	
	
	
	
	
	
	
	/**
	 * @return the tid
	 */
	public String getTid(){
		return tid;
	}
	
	/**
	 * @param tid the tid to set
	 */
	public void setTid(String tid){
		this.tid=tid;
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
	 * @return the pedido_numero
	 */
	public Integer getPedido_numero(){
		return pedido_numero;
	}
	
	/**
	 * @param pedido_numero the pedido_numero to set
	 */
	public void setPedido_numero(Integer pedido_numero){
		this.pedido_numero=pedido_numero;
	}
	
	/**
	 * @return the autorizada
	 */
	public Integer getAutorizada(){
		return autorizada;
	}
	
	/**
	 * @param autorizada the autorizada to set
	 */
	public void setAutorizada(Integer autorizada){
		this.autorizada=autorizada;
	}
	
	/**
	 * @return the cancelada
	 */
	public Integer getCancelada(){
		return cancelada;
	}
	
	/**
	 * @param cancelada the cancelada to set
	 */
	public void setCancelada(Integer cancelada){
		this.cancelada=cancelada;
	}
	
	/**
	 * @return the parcelas
	 */
	public Integer getParcelas(){
		return parcelas;
	}
	
	/**
	 * @param parcelas the parcelas to set
	 */
	public void setParcelas(Integer parcelas){
		this.parcelas=parcelas;
	}
	
	/**
	 * @return the data_transacao
	 */
	public String getData_transacao(){
		return data_transacao;
	}
	
	/**
	 * @param data_transacao the data_transacao to set
	 */
	public void setData_transacao(String data_transacao){
		this.data_transacao=data_transacao;
	}
	
	/**
	 * @return the data_cancelamento
	 */
	public String getData_cancelamento(){
		return data_cancelamento;
	}
	
	/**
	 * @param data_cancelamento the data_cancelamento to set
	 */
	public void setData_cancelamento(String data_cancelamento){
		this.data_cancelamento=data_cancelamento;
	}
	
	/**
	 * @return the motivo_cancelamento
	 */
	public String getMotivo_cancelamento(){
		return motivo_cancelamento;
	}
	
	/**
	 * @param motivo_cancelamento the motivo_cancelamento to set
	 */
	public void setMotivo_cancelamento(String motivo_cancelamento){
		this.motivo_cancelamento=motivo_cancelamento;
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
	 * @return the convenio_proprio
	 */
	public Integer getConvenio_proprio(){
		return convenio_proprio;
	}
	
	/**
	 * @param convenio_proprio the convenio_proprio to set
	 */
	public void setConvenio_proprio(Integer convenio_proprio){
		this.convenio_proprio=convenio_proprio;
	}
	
	/**
	 * @return the tid_conciliacao
	 */
	public String getTid_conciliacao(){
		return tid_conciliacao;
	}
	
	/**
	 * @param tid_conciliacao the tid_conciliacao to set
	 */
	public void setTid_conciliacao(String tid_conciliacao){
		this.tid_conciliacao=tid_conciliacao;
	}
	
	/**
	 * @return the msg_erro
	 */
	public String getMsg_erro(){
		return msg_erro;
	}
	
	/**
	 * @param msg_erro the msg_erro to set
	 */
	public void setMsg_erro(String msg_erro){
		this.msg_erro=msg_erro;
	}
	
	/**
	 * @return the msg_erro_estorno
	 */
	public String getMsg_erro_estorno(){
		return msg_erro_estorno;
	}
	
	/**
	 * @param msg_erro_estorno the msg_erro_estorno to set
	 */
	public void setMsg_erro_estorno(String msg_erro_estorno){
		this.msg_erro_estorno=msg_erro_estorno;
	}
	
	/**
	 * @return the dados_parcela
	 */
	public ArrayList<PJBankRetornoPagamentoCartaoParcela> getDados_parcela(){
		return dados_parcela;
	}
	
	/**
	 * @param dados_parcela the dados_parcela to set
	 */
	public void setDados_parcela(ArrayList<PJBankRetornoPagamentoCartaoParcela> dados_parcela){
		this.dados_parcela=dados_parcela;
	}
	
	/**
	 * Returns null both when data_transacao is absent and when it cannot be parsed. The two cases
	 * differ only in the printed stack trace. Any exception, including one from
	 * DateUtil.getSQLDate, ends the same way. Jackson also sees this getter as a read-only
	 * "dataTransacao" property when serializing.
	 */
	public Date getDataTransacao(){
		try{
			if (getData_transacao()==null){
				return null;
			}
			// parse reads from the start and ignores trailing text, so a value with a time suffix
			// keeps only its date part. An empty string throws and yields null.
			synchronized (sdf){
				return DateUtil.getSQLDate(sdf.parse(getData_transacao()));
			}
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
