package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.data.DateUtil;

/**
 * Every field is a String, so valor and data_vencimento stay as the text sent until a caller
 * converts them. There is no ignoreUnknown annotation, so under default mapper settings any body
 * key without a matching setter fails the read.
 */
public class PjBankBoletoWebhook implements Serializable{
	/**
	 * Month-first pattern, used only by getDataVencimento.
	 */
	private static final   SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	private String operacao; // "liquidacao" ou "baixa"
	private String tipo; // "boleto"
	/**
	 * Text, not a number. Nothing here rejects an empty or malformed amount, so callers must parse
	 * and check it themselves.
	 */
	private String valor;
	private String nosso_numero;
	private String id_unico;
	private String pedido_numero;
	private String banco_numero;
	private String token_facilitador;
	private String data_vencimento;
	private String credencial;
	private String chave;
	private String registro_sistema_bancario;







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
	 * @return the nosso_numero
	 */
	public String getNosso_numero(){
		return nosso_numero;
	}

	/**
	 * @param nosso_numero the nosso_numero to set
	 */
	public void setNosso_numero(String nosso_numero){
		this.nosso_numero=nosso_numero;
	}

	/**
	 * @return the id_unico
	 */
	public String getId_unico(){
		return id_unico;
	}

	/**
	 * @param id_unico the id_unico to set
	 */
	public void setId_unico(String id_unico){
		this.id_unico=id_unico;
	}

	/**
	 * @return the banco_numero
	 */
	public String getBanco_numero(){
		return banco_numero;
	}

	/**
	 * @param banco_numero the banco_numero to set
	 */
	public void setBanco_numero(String banco_numero){
		this.banco_numero=banco_numero;
	}

	/**
	 * @return the token_facilitador
	 */
	public String getToken_facilitador(){
		return token_facilitador;
	}

	/**
	 * @param token_facilitador the token_facilitador to set
	 */
	public void setToken_facilitador(String token_facilitador){
		this.token_facilitador=token_facilitador;
	}

	/**
	 * @return the data_vencimento
	 */
	public String getData_vencimento(){
		return data_vencimento;
	}

	/**
	 * @param data_vencimento the data_vencimento to set
	 */
	public void setData_vencimento(String data_vencimento){
		this.data_vencimento=data_vencimento;
	}

	/**
	 * @return the registro_sistema_bancario
	 */
	public String getRegistro_sistema_bancario(){
		return registro_sistema_bancario;
	}

	/**
	 * @param registro_sistema_bancario the registro_sistema_bancario to set
	 */
	public void setRegistro_sistema_bancario(String registro_sistema_bancario){
		this.registro_sistema_bancario=registro_sistema_bancario;
	}

	/**
	 * Null for a missing data_vencimento. A parse failure prints a stack trace and also gives
	 * null. Jackson serializes this getter as "dataVencimento", and with no setter and no
	 * ignoreUnknown, reading that output back in fails.
	 */
	public Date getDataVencimento(){
		try{
			if (getData_vencimento()==null){
				return null;
			}
			synchronized (sdf){
				return DateUtil.getSQLDate(sdf.parse(getData_vencimento()));
			}
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString(){
		// Prints every field, including credencial and chave.
		return "PjBankBoletoWebhook [operacao="+operacao+", tipo="+tipo+", valor="+valor+", nosso_numero="+nosso_numero+", id_unico="+id_unico+", pedido_numero="+pedido_numero+", banco_numero="+banco_numero+", token_facilitador="+token_facilitador+", data_vencimento="+data_vencimento+", credencial="+credencial+", chave="+chave+", registro_sistema_bancario="+registro_sistema_bancario+"]";
	}

}
