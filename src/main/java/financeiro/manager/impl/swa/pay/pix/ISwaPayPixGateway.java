/*
 * Defines what a Pix charge provider offers: creating a charge for a transaction, checking a
 * charge's status, and drawing a QR code image, plus optional operations for cancelling charges,
 * managing webhooks and handling digital certificates. Only the first four methods have no body
 * and must be implemented. Every other method has a default that does nothing or returns null, so
 * a provider overrides just the operations it supports. PixGatewayFactory picks the implementation
 * from a gateway code.
 */
package financeiro.manager.impl.swa.pay.pix;

import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public interface ISwaPayPixGateway {

	/**
	 * Can fail with PixException for Pix-specific errors or with the persistence layer's
	 * GenericException.
	 */
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao request, Perfil perfil, String url, IUsuario usuario) throws PixException, GenericException;
	
	/**
	 * Same as the overload above, but also takes the caller's Transaction trx.
	 */
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao request, Perfil perfil, String url, Transaction trx, IUsuario usuario) throws PixException, GenericException;
	
	/**
	 * Unlike creation, this declares only PixException.
	 */
	public PagamentoPixTransacao verificarSituacao(IPixGateway gateway, PagamentoPixTransacao request, boolean cancelarCobrancasAnteriores, IUsuario usuario) throws PixException;

	public ImageIcon gerarQrCode(String conteudo, int largura, int altura) throws PixException;
	
	/**
	 * The default returns null, not an empty list, so a caller must null-check the result when the
	 * provider does not override this.
	 */
	default ArrayList<PagamentoPixTransacao> cancelarCobrancasAnteriores(IPixGateway gateway, ArrayList<PagamentoPixTransacao> solicitacoes, IUsuario usuario) throws PixException{
		return null;
	}
	
	default void conferenciaSituacao(PagamentoPixTransacao request, IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException{
		
	}
	
	default void cancelarCobranca(PagamentoPixTransacao pagamentoPix, IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException{
		
	}
	
	/**
	 * Same as the overload above, but also takes a Transaction.
	 */
	default void cancelarCobranca(PagamentoPixTransacao pagamentoPix, IPixGateway gateway, ObjectManager om, Transaction trx, IUsuario usuario) throws PixException{
		
	}
	
	default void cadastrarWebhook(IPixGateway pg, ObjectManager om, IUsuario usuario) throws PixException{
		
	}
	
	default void removerWebhook(IPixGateway pg, ObjectManager om, IUsuario usuario) throws PixException{
		
	}
	
	default void verificarStatusWebhook(IPixGateway pg) throws PixException{
		
	}
	
	/**
	 * The certificate methods take Usuario instead of IUsuario and throw RemoteException or
	 * GenericException instead of PixException.
	 */
	default void gerarCertificadoDigital(PixGateway conta, CertificadoDigitalWrapper cdw, Usuario usuario) throws RemoteException, GenericException{
		
	}
	
	default void importarCertificadoDigital(PixGateway conta, CertificadoDigitalDinamicoRegistro cddr, String clientId, String clientSecret, RMIFile file, Usuario usuario) throws RemoteException, GenericException{
		
	}
	
	/**
	 * The default returns null, so a caller gets null from any provider that does not override
	 * this.
	 */
	default String obterObjetoRespostaIntegradora(PixGateway conta, PagamentoPixTransacao ppt, ObjectManager om) throws PixException{
		return null;
	}
}
