package financeiro.manager.cartao;

import base.docs.beans.DefaultRuntimeExtraParameter;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.impl.cartao.CartaoCreditoManagerImpl;
import financeiro.persistencia.tables.CartaoConciliacao;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.DemonstrativoCartaoCreditoParcelamento;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.persistencia.tables.checkout.CheckoutItem;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager for CartaoCredito entity.
 */
@RMI(CartaoCreditoManagerImpl.class)
public interface CartaoCreditoManager extends ObjectManager {
	
	/**
	 * @see CartaoCreditoManagerImpl#gravarDadosCartaoCredito
	 */
	public CartaoCredito gravarDadosCartaoCredito(Integer idPerfil, String numeroCartao, String nomeCartao,
			String vencimento, String cvv, String bandeira, String token, String proprietarioNome, String proprietarioCpf, String status, String remoteIp,
			CartaoCreditoGateway gateway, Usuario usuario, Transaction transaction, ConfiguracaoFinanceiro configuracaoFinanceiro) throws GenericException, RemoteException;

	/**
	 * @see CartaoCreditoManagerImpl#editarDadosCartaoCredito
	 */
	public CartaoCredito editarDadosCartaoCredito(Integer cartaoCreditoCodigo, Integer idPerfil, String titularCartao, String dataValidade,
			String proprietarioNome, String proprietarioCpf, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#getSecureCartaoCredito
	 */
	public CartaoCreditoSecure getSecureCartaoCredito(Integer cartaoCreditoCodigo, Integer gateway, Integer idPerfil) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#getSecureCartaoCredito
	 */
	public CartaoCreditoSecure getSecureCartaoCredito(CartaoCredito cartaoCredito, boolean codigoSegurancaETokenPositions) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#criarPagamentoCartao
	 */
	public PagamentoCartao criarPagamentoCartao(ArrayList<Transacao> transacoes, CartaoCredito cartaoCredito, CartaoCreditoGateway gateway, Timestamp dataPagamento, 
			String status, String origem, Double valor, Integer parcelas, boolean ignoreAuthorization, String baseUrlToWebhook, DefaultRuntimeExtraParameter extraParameters, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#authorizePagamentoToGateway
	 */
	public PagamentoCartao authorizePagamentoToGateway(PagamentoCartao pagamentoCartao, Usuario usuarioExecutor, boolean unsave, DefaultRuntimeExtraParameter extraParameters, Transaction transaction) throws GenericException, RemoteException;

	/**
	 * @see CartaoCreditoManagerImpl#confirmarPagamentoCartao
	 */
	public PagamentoCartao confirmarPagamentoCartao(PagamentoCartao pagamentoCartao, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#confirmarPagamentoCartaoComRecebimentos
	 */
	public PagamentoCartao confirmarPagamentoCartaoComRecebimentos(PagamentoCartao pagamentoCartao, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#vincularTransacoesPagamentoCartao
	 */
	public ArrayList<PagamentoCartaoTransacao> vincularTransacoesPagamentoCartao(ArrayList<Transacao> transacoes, PagamentoCartao pagamentoCartao, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#efetivarPagamentoCartao
	 */
	public void efetivarPagamentoCartao(PagamentoCartao pagamentoCartao, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#criarRecorrenciaCartao
	 */
	public ArrayList<PagamentoCartao> criarRecorrenciaCartao(ArrayList<Transacao> transacoes, String origem, CartaoCredito cartaoCredito, CartaoCreditoGateway gateway, Timestamp data, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#validaAutorizacaoBandeiraGateway
	 */
	public boolean validaAutorizacaoBandeiraGateway(CartaoCreditoGateway gateway, String bandeira) throws GenericException, RemoteException;

	/**
	 * @see CartaoCreditoManagerImpl#cancelarPagamentoCartao
	 */
	public PagamentoCartao cancelarPagamentoCartao(PagamentoCartao pagamentoCartao, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#findPagamentosAtivosTransacao
	 */
	public ArrayList<PagamentoCartaoTransacao> findPagamentosAtivosTransacao(Transacao transacao, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#anularPagamentos
	 */
	public ArrayList<PagamentoCartao> anularPagamentos(ArrayList<PagamentoCartao> pagamentosCartao, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	/**
	 * @see CartaoCreditoManagerImpl#findTransacoesCriarRecorrencia
	 */
	public ArrayList<Transacao> findTransacoesCriarRecorrencia(Perfil perfil, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#chargebackFromWebhook
	 */
	public boolean chargebackFromWebhook(PagamentoCartao pagamentoCartao, Date data, String motivo, Integer numeroParcela, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#atualizaPagamentoFromWebhook
	 */
	public void atualizaPagamentoFromWebhook(PagamentoCartao pagamentoCartao, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#conciliarParcelas
	 */
	public void conciliarParcelas(ArrayList<RecebimentoCartaoParcela> parcelas, Timestamp dataCredito, Double valorBruto, Double valorTaxa, Double valorLiquido,  Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#cancelarConciliacao
	 */
	public void cancelarConciliacao(CartaoConciliacao conciliacao, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	
	/**
	 * @see CartaoCreditoManagerImpl#calcularJurosCompostoParaParcelamento
	 */
	public Double calcularJurosCompostoParaParcelamento(Double valor, Integer numeroParcelas, Double taxaMensal) throws GenericException, RemoteException;
	
	/**
	 * @see CartaoCreditoManagerImpl#getParcelas
	 */
	public HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> getParcelas(Integer parcelas, Double valor, List<Transacao> transacoes, List<CheckoutItem> itens, Integer idTipoRecebimento)  throws RemoteException, GenericException, SQLException;
	
	/**
	 * @see CartaoCreditoManagerImpl#getParcelasV2
	 */
	public HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> getParcelasV2(CartaoCreditoGateway cartaoCreditoGateway, List<Transacao> transacoes, Usuario usuarioExecutor) throws RemoteException, GenericException, SQLException;
	
	/**
	 * @see CartaoCreditoManagerImpl#calcularDemonstrativoParcelamentoCartao
	 */
	public List<DemonstrativoCartaoCreditoParcelamento> calcularDemonstrativoParcelamentoCartao(CartaoCreditoGateway cartaoGateway, String origem, Double valor) throws RemoteException, GenericException;
	
	/**
	 * @see CartaoCreditoManagerImpl#calcularDemonstrativoParcelamentoPlanoDinamico
	 */
	public List<DemonstrativoCartaoCreditoParcelamento> calcularDemonstrativoParcelamentoPlanoDinamico(Double valorTotal, PlanoPagamento dinamico) throws RemoteException, GenericException;

}
