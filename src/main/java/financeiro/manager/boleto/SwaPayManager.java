package financeiro.manager.boleto;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.swa.pay.SwaPayManagerImpl;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.shipay.rest.ShipayToken;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager for SwaPay OAuth configuration and tokens.
 */
@RMI(SwaPayManagerImpl.class)
public interface SwaPayManager extends ObjectManager {

	/**
	 * @see SwaPayManagerImpl#getValidToken
	 */
	public SwaPayOAuthToken getValidToken(ISwaPayOAuth oAuthConfig, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * @see SwaPayManagerImpl#oAuthConfig
	 */
	public ISwaPayOAuth oAuthConfig(BoletoRegistro boleto) throws RemoteException, GenericException;

	/**
	 * @see SwaPayManagerImpl#oAuthConfig
	 */
	public ISwaPayOAuth oAuthConfig(CartaoCreditoGateway cartaoGateway) throws RemoteException, GenericException;

	/**
	 * @see SwaPayManagerImpl#oAuthConfig
	 */
	public ISwaPayOAuth oAuthConfig(BoletoGateway boletoGateway) throws RemoteException, GenericException;

	/**
	 * @see SwaPayManagerImpl#oAuthConfig
	 */
	public ISwaPayOAuth oAuthConfig(IPixGateway pixGateway) throws RemoteException, GenericException;

	/**
	 * @see SwaPayManagerImpl#getValidTokenShipay
	 */
	public ShipayToken getValidTokenShipay(IPixGateway pixGateway, Usuario usuario, boolean forceNewToken) throws RemoteException, GenericException;
	
	/**
	 * @see SwaPayManagerImpl#getValidTokenItauV2
	 */
	public SwaPayOAuthToken getValidTokenItauV2(ISwaPayOAuth oAuthConfig, String ambiente, IUsuario usuario) throws RemoteException, GenericException;
	
	/**
	 * @see SwaPayManagerImpl#verificarSituacaoWebhooksPix
	 */
	public void verificarSituacaoWebhooksPix() throws RemoteException, GenericException, PixException;
}
