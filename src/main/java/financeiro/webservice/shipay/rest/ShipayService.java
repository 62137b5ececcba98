/*
 * Declares the remote Shipay PIX operations; the @RMI annotation names ShipayServiceImpl as the
 * implementation, and every method declares RemoteException and GenericException.
 */
package financeiro.webservice.shipay.rest;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.webservice.shipay.beans.Order;
import financeiro.webservice.shipay.beans.OrderResponse;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Serviço de integração do modulo PIX com o WebService da Shipay
 */

@RMI(ShipayServiceImpl.class)
public interface ShipayService extends ObjectManager
{
	/**
	 * criarPedido, enviarPedido and gerarQrCode are marked deprecated; enviarPedido takes the
	 * gateway explicitly, where criarPedido takes only the transaction and the user.
	 */
	@Deprecated
	OrderResponse criarPedido(Transacao transacao, Usuario usuario) throws RemoteException, GenericException;
	@Deprecated
	OrderResponse enviarPedido(Order pedido, Usuario usuario, PixGateway gateway) throws RemoteException, GenericException;
	boolean verificarStatusPedido(String idPedido, Usuario usuario) throws RemoteException ,GenericException;
	/**
	 * Unlike the other methods, this one receives no Usuario; it takes a list of PIX payment
	 * transactions with their gateway and returns a Transacao.
	 */
	Transacao gerarContaPagarTarifa(ArrayList<PagamentoPixTransacao> transacoesPagar, PixGateway gateway) throws RemoteException, GenericException;
	void gerarTarifaContaPagar(PagamentoPixTransacao pagamentoPix, PixGateway gateway, Usuario usuario) throws RemoteException, GenericException;
	@Deprecated
	ImageIcon gerarQrCode(String pixPayload) throws RemoteException, GenericException;
}
