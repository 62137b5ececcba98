/*
 * Declares remote operations for PIX charges: creating, checking and cancelling a
 * PagamentoPixTransacao, and billing its fee. It also covers rendering a QR code, queuing raw
 * processing input, managing a gateway's webhook, and loading or generating the gateway's
 * certificate and private key.
 */
package financeiro.manager.swa.pay;

import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.swa.pay.PixGatewayManagerImpl;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;

import java.rmi.RemoteException;

import javax.swing.ImageIcon;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager para geração de PIX pelo SWA Pay.
 */
@RMI(value=PixGatewayManagerImpl.class)
public interface PixGatewayManager extends ObjectManager {
    /**
     * The three criarCobranca overloads add, in turn, an explicit IPixGateway and then the
     * caller's Transaction; this shortest form receives no gateway. Unlike the other methods, they
     * also declare the checked PixException.
     */
    PagamentoPixTransacao criarCobranca(Transacao transacao, IUsuario usuarioLogado) throws GenericException, RemoteException, PixException;
    PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, IUsuario usuarioLogado) throws GenericException, RemoteException, PixException;
    PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao,  Transaction transaction, IUsuario usuarioLogado) throws GenericException, RemoteException, PixException;
    /**
     * forcar is a primitive boolean, so it cannot be null; the next overload drops the gateway
     * argument.
     */
    PagamentoPixTransacao verificarSituacao(IPixGateway gateway, PagamentoPixTransacao pagamento, boolean forcar, IUsuario usuarioLogado) throws GenericException, RemoteException;
    PagamentoPixTransacao verificarSituacao(PagamentoPixTransacao pagamento, boolean forcar, IUsuario usuarioLogado) throws GenericException, RemoteException;
    void ajustarRecebimentosPjBank(PagamentoPixTransacao pagamento, IUsuario usuarioLogado) throws GenericException, RemoteException;
    /**
     * Takes no user and names the gateway by a plain String. The returned javax.swing.ImageIcon is
     * Serializable, so it can cross the remote call.
     */
    ImageIcon gerarQrCode(String gateway, String conteudo, int largura, int altura) throws RemoteException, GenericException;
    /**
     * Several methods from here on take the concrete Usuario rather than IUsuario.
     */
    void gerarTarifaContaPagar(PixGateway pixGateway, PagamentoPixTransacao pix, Usuario usuario) throws RemoteException, GenericException;
    void cancelarCobranca(PixGateway pixGateway, PagamentoPixTransacao pix, Usuario usuario) throws RemoteException, GenericException;
    /**
     * Receives raw JSON text and an operation name with no user attached.
     */
    void adicionarFilaProcessamentoPIX(String json, String operacao) throws RemoteException, GenericException;
    /**
     * Pairs with removerWebhook below; both are keyed by IPixGateway and IUsuario.
     */
    void cadastrarWebhook(IPixGateway gateway, IUsuario usuario) throws RemoteException, GenericException;
    void removerWebhook(IPixGateway gateway, IUsuario usuario) throws RemoteException, GenericException;
    void gerarCertificadoDigital(PixGateway gateway, CertificadoDigitalWrapper cdigital, Usuario usuario) throws RemoteException, GenericException;
    void importarCertificadoDigital(PixGateway gateway, CertificadoDigitalDinamicoRegistro cregistro, String keyFile, String certFile, RMIFile zipFile, Usuario usuario) throws RemoteException, GenericException;
    void importarPrivateKey(PixGateway gateway, CertificadoDigitalDinamicoRegistro cregistro, String codigoReferencia, String senha, RMIFile zipFile, Usuario usuario) throws RemoteException, GenericException;
    /**
     * Needs only the zip, with no gateway or registro, whereas importarPrivateKey also takes a
     * senha.
     */
    boolean isEncryptedPrivateKey(RMIFile zipFile, Usuario usuario) throws RemoteException, GenericException;
	String obterObjetoRespostaIntegradora(PagamentoPixTransacao boleto, IUsuario usuarioLogado) throws GenericException, RemoteException;
}
