package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.data.DateUtil;

/**
 * Every field is text, numbers and flags included, so conversions are left to callers. Without
 * ignoreUnknown, a body key that matches no setter fails the read under default mapper settings.
 * getDataPrevisaoCredito, getDataTransacao and getDataCancelamento are also serialized as
 * read-only properties, and reading that output back in fails for the same reason.
 */
public class PjBankCartaoWebhook implements Serializable{
	/**
	 * Month-first pattern, shared by the three date accessors below.
	 */
	private static final   SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	private String operacao; //	"liquidacao" (enviada na compra) ou "baixa" (enviada no cancelamento)
	private String tipo; //	"cartao"
	private String tid; //	Número da transação no gateway
	private String tid_conciliacao; //	string	Identificador de transação utilizado para sincronizar TIDs de compras e cancelamentos na adquirência da Cielo. É possível que o valor esteja em branco.
	private String pedido_numero; //	string	Pedido identificador que você fez na transação
	/**
	 * This amount belongs to the single instalment named in parcela, not to the whole purchase.
	 * Adding it up across webhooks needs one notice per instalment.
	 */
	private String valor; //	float(5,2)	Valor da parcela (ou da parcela à cancelar)
	private String tarifa; //	float(5,2)	Valor da tarifa cobrada pela transação
	private String valor_liquido; //	float(5,2)	Valor líquido do recebimento
	/**
	 * Both parcelas and parcela are text, so compare them only after parsing. As strings, "10"
	 * sorts before "2".
	 */
	private String parcelas; //	integer	Número total de parcelas compradas
	private String parcela; //	integer	1, 2,3, … Número da parcela que o webhook está noticiando (ou a ser cancelada)
	/**
	 * Holds "1" or "0" as text, so a check is a string comparison such as equals("1"). Null when
	 * the key is absent.
	 */
	private String autorizada; //	integer	O valor é 1 como autorizada ou zero como não autorizada
	private String cancelada; //	integer	O valor é 1 como cancelada ou zero como não cancelada
	private String motivo_cancelamento; //	string	Motivo do cancelamento (caso a transação não tiver sido cancelada, o valor será nulo)
	private String data_transacao; //	date	Data que a transação foi confirmada pelo emissor
	private String previsao_credito; //	date	Data prevista do crédito
	/**
	 * A non-date placeholder here, such as "0", cannot be parsed. getDataCancelamento then returns
	 * null after printing a stack trace.
	 */
	private String data_cancelamento; //	date	Data do cancelamento
	private String msg_erro; //	string	Motivo presumido pelo mercado do cancelamento (aparece um valor oficial quando há parceria PJBank-Rede)
	private String msg_erro_estorno; //	string	Extra: mensagem de erro de autorização do gateway
	private String credencial; //	String	Identificador da transação (equivalente ao "pedido_numero")
	private String chave; //	String	Chave utilizada para proteção contra má interpretação da coluna "status" sem consulta no servidor PJBank
	
	
	
	
	
	
	
	
	
	
	/**
	 * @return the operacao
	 */
	public String getOperacao(){
		return operacao;
	}
	
	/**
	 * @param operacao the operacao to set
	 */
	public void setOperacao(String operacao){
		this.operacao=operacao;
	}
	
	/**
	 * @return the tipo
	 */
	public String getTipo(){
		return tipo;
	}
	
	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(String tipo){
		this.tipo=tipo;
	}
	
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
	 * @return the pedido_numero
	 */
	public String getPedido_numero(){
		return pedido_numero;
	}
	
	/**
	 * @param pedido_numero the pedido_numero to set
	 */
	public void setPedido_numero(String pedido_numero){
		this.pedido_numero=pedido_numero;
	}
	
	/**
	 * @return the valor
	 */
	public String getValor(){
		return valor;
	}
	
	/**
	 * @param valor the valor to set
	 */
	public void setValor(String valor){
		this.valor=valor;
	}
	
	/**
	 * @return the tarifa
	 */
	public String getTarifa(){
		return tarifa;
	}
	
	/**
	 * @param tarifa the tarifa to set
	 */
	public void setTarifa(String tarifa){
		this.tarifa=tarifa;
	}
	
	/**
	 * @return the valor_liquido
	 */
	public String getValor_liquido(){
		return valor_liquido;
	}
	
	/**
	 * @param valor_liquido the valor_liquido to set
	 */
	public void setValor_liquido(String valor_liquido){
		this.valor_liquido=valor_liquido;
	}
	
	/**
	 * @return the parcelas
	 */
	public String getParcelas(){
		return parcelas;
	}
	
	/**
	 * @param parcelas the parcelas to set
	 */
	public void setParcelas(String parcelas){
		this.parcelas=parcelas;
	}
	
	/**
	 * @return the parcela
	 */
	public String getParcela(){
		return parcela;
	}
	
	/**
	 * @param parcela the parcela to set
	 */
	public void setParcela(String parcela){
		this.parcela=parcela;
	}
	
	/**
	 * @return the autorizada
	 */
	public String getAutorizada(){
		return autorizada;
	}
	
	/**
	 * @param autorizada the autorizada to set
	 */
	public void setAutorizada(String autorizada){
		this.autorizada=autorizada;
	}
	
	/**
	 * @return the cancelada
	 */
	public String getCancelada(){
		return cancelada;
	}
	
	/**
	 * @param cancelada the cancelada to set
	 */
	public void setCancelada(String cancelada){
		this.cancelada=cancelada;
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
	 * @return the credencial
	 */
	public String getCredencial(){
		return credencial;
	}
	
	/**
	 * @param credencial the credencial to set
	 */
	public void setCredencial(String credencial){
		this.credencial=credencial;
	}
	
	/**
	 * @return the chave
	 */
	public String getChave(){
		return chave;
	}
	
	/**
	 * @param chave the chave to set
	 */
	public void setChave(String chave){
		this.chave=chave;
	}
	
	/**
	 * Null when previsao_credito is absent. It is also null, after a stack trace, when the text is
	 * empty or not month-first.
	 */
	public Date getDataPrevisaoCredito(){
		try{
			if (getPrevisao_credito()==null){
				return null;
			}
			return DateUtil.getSQLDate(((SimpleDateFormat) sdf.clone()).parse(getPrevisao_credito()));
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same handling for data_transacao: null when it is missing or unparseable. Only the
	 * unparseable case prints a stack trace.
	 */
	public Date getDataTransacao(){
		try{
			if (getData_transacao()==null){
				return null;
			}
			return DateUtil.getSQLDate(((SimpleDateFormat) sdf.clone()).parse(getData_transacao()));
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * A purchase notice ("liquidacao") may carry no cancellation date. That gives null here
	 * without a trace, while a placeholder value gives null with one.
	 */
	public Date getDataCancelamento(){
		try{
			if (getData_cancelamento()==null){
				return null;
			}
			// Any trailing time text after the year is ignored by parse, so only the calendar day
			// is kept.
			return DateUtil.getSQLDate(((SimpleDateFormat) sdf.clone()).parse(getData_cancelamento()));
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
}
