package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.data.DateUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown keys in the registration response are ignored. Key names follow the setters, so
 * setId_unico_original binds "id_unico_original" and setLinkBoleto binds "linkBoleto".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PJBankRetornoRegistroBoleto implements Serializable{
	/**
	 * Month-first pattern, used only for vencimento_atualizado. vencimento_original is never
	 * parsed in this class.
	 */
	private static final   SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	private String status;
	private String msg;
	private String nossonumero;
	/**
	 * Integer here, while id_unico_original and the webhook's id_unico are strings, so matching
	 * them needs a conversion. A non-numeric value in the JSON fails the read.
	 */
	private Integer id_unico;
	private String id_unico_original;
	public String getId_unico_original(){
		return id_unico_original;
	}


	public void setId_unico_original(String id_unico_original){
		this.id_unico_original=id_unico_original;
	}


	private String banco_numero;
	private String token_facilitador; //	String	Identificador utilizado para proteção contra má interpretação da coluna "status" sem consulta no servidor PJBank
	private String credencial;
	private String linkBoleto;
	private String linkGrupo;
	private String linhaDigitavel;  //	String (38 ou 47 números)	Linha digitável
	private String pedido_numero;
	private String vencimento_original;
	private String vencimento_atualizado;
	
	private String columnidname;
	
	
	
	
	
	
	
	/**
	 * @return the status
	 */
	public String getStatus(){
		return status;
	}
	
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status){
		this.status=status;
	}
	
	/**
	 * @return the msg
	 */
	public String getMsg(){
		return msg;
	}
	
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg){
		this.msg=msg;
	}
	
	/**
	 * @return the nossonumero
	 */
	public String getNossonumero(){
		return nossonumero;
	}
	
	/**
	 * @param nossonumero the nossonumero to set
	 */
	public void setNossonumero(String nossonumero){
		this.nossonumero=nossonumero;
	}
	
	/**
	 * @return the id_unico
	 */
	public Integer getId_unico(){
		return id_unico;
	}
	
	/**
	 * @param id_unico the id_unico to set
	 */
	public void setId_unico(Integer id_unico){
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
	 * @return the linkBoleto
	 */
	public String getLinkBoleto(){
		
		return linkBoleto;
	}
	
	/**
	 * @param linkBoleto the linkBoleto to set
	 */
	public void setLinkBoleto(String linkBoleto){
		this.linkBoleto=linkBoleto;
	}
	
	/**
	 * @return the linkGrupo
	 */
	public String getLinkGrupo(){
		return linkGrupo;
	}
	
	/**
	 * @param linkGrupo the linkGrupo to set
	 */
	public void setLinkGrupo(String linkGrupo){
		this.linkGrupo=linkGrupo;
	}
	
	/**
	 * @return the linhaDigitavel
	 */
	public String getLinhaDigitavel(){
		return linhaDigitavel;
	}
	
	/**
	 * @param linhaDigitavel the linhaDigitavel to set
	 */
	public void setLinhaDigitavel(String linhaDigitavel){
		this.linhaDigitavel=linhaDigitavel;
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
	 * @return the vencimento_original
	 */
	public String getVencimento_original(){
		return vencimento_original;
	}
	
	/**
	 * @param vencimento_original the vencimento_original to set
	 */
	public void setVencimento_original(String vencimento_original){
		this.vencimento_original=vencimento_original;
	}
	
	/**
	 * @return the vencimento_atualizado
	 */
	public String getVencimento_atualizado(){
		return vencimento_atualizado;
	}
	
	/**
	 * @param vencimento_atualizado the vencimento_atualizado to set
	 */
	public void setVencimento_atualizado(String vencimento_atualizado){
		this.vencimento_atualizado=vencimento_atualizado;
	}
	
	public String getColumnidname(){
		return columnidname;
	}


	
	public void setColumnidname(String columnidname){
		this.columnidname=columnidname;
	}


	/**
	 * Omits id_unico_original and columnidname; every other field is printed.
	 */
	@Override
	public String toString(){
		return "PJBankRetornoRegistroBoleto [status="+status+", msg="+msg+", nossonumero="+nossonumero+", id_unico="+id_unico+", banco_numero="+banco_numero+", token_facilitador="+token_facilitador+", credencial="+credencial+", linkBoleto="+linkBoleto+", linkGrupo="+linkGrupo+", linhaDigitavel="+linhaDigitavel+", pedido_numero="+pedido_numero+", vencimento_original="+vencimento_original+", vencimento_atualizado="+vencimento_atualizado+"]";
	}
	
	/**
	 * Null when vencimento_atualizado is missing or unparseable; only the unparseable case prints
	 * a stack trace. Also serialized as a read-only "dataVencimentoAtualizado" property.
	 */
	public Date getDataVencimentoAtualizado(){
		try{
			if (getVencimento_atualizado()==null){
				return null;
			}
			synchronized (sdf){
				return DateUtil.getSQLDate(sdf.parse(getVencimento_atualizado()));
			}
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
}
