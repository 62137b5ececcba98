package financeiro.manager.cartao;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.cartao.RecorrenciaCartaoCreditoManagerImpl;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.RecorrenciaCartaoCredito;
import financeiro.persistencia.tables.cartao.RecorrenciaCartaoCreditoPagamento;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Manager for RecorrenciaCartaoCredito entity.
 */
@RMI(RecorrenciaCartaoCreditoManagerImpl.class)
public interface RecorrenciaCartaoCreditoManager extends ObjectManager {
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#ativarRecorrenciaAluno
	 */
	public RecorrenciaCartaoCredito ativarRecorrenciaAluno(Perfil perfil, CartaoCredito cartao, Usuario usuarioExecutor, Double valor, String origemTransacaoBloqueada, boolean somenteParcelasPagador) throws GenericException, RemoteException;

	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#ativarRecorrenciaAluno
	 */
	public RecorrenciaCartaoCredito ativarRecorrenciaAluno(ArrayList<Transacao> transacoes, String origem, CartaoCredito cartao, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#programarRecorrenciaMensal
	 */
	public void programarRecorrenciaMensal(ArrayList<Transacao> transacoes, RecorrenciaCartaoCredito recorrencia, String origem, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#ativarRecorrenciaAluno
	 */
	public RecorrenciaCartaoCredito ativarRecorrenciaAluno(Perfil perfil, CartaoCredito cartao, Usuario usuarioExecutor, Transaction transaction, Double valor, String origemTransacaoBloqueada, boolean somenteParcelasPagador) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#programarRecorrenciaMensal
	 */
	public void programarRecorrenciaMensal(RecorrenciaCartaoCredito recorrencia, String origem, Usuario usuario, Double valor, String origemTransacaoBloqueada, boolean somenteParcelasPagador) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#programarRecorrenciaMensal
	 */
	public void programarRecorrenciaMensal(RecorrenciaCartaoCredito recorrencia, String origem, Usuario usuario, Transaction transaction, Double valor, String origemTransacaoBloqueada, boolean somenteParcelasPagador) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#desativarRecorrenciaAluno
	 */
	public void desativarRecorrenciaAluno(RecorrenciaCartaoCredito recorrencia, Usuario usuarioExecutor) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#desativarRecorrenciaAluno
	 */
	public void desativarRecorrenciaAluno(RecorrenciaCartaoCredito recorrencia, Usuario usuarioExecutor, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#removerProgramacaoRecorrenciaMensal
	 */
	public void removerProgramacaoRecorrenciaMensal(RecorrenciaCartaoCredito recorrencia, Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#removerProgramacaoRecorrenciaMensal
	 */
	public void removerProgramacaoRecorrenciaMensal(RecorrenciaCartaoCredito recorrencia, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#erroNoProcessamentoRecorrenciaAluno
	 */
	public void erroNoProcessamentoRecorrenciaAluno(Integer recorrencia, String mensagem, Usuario usuario, PagamentoCartao pagamentoCartao, Integer idTemplateEmail, Transaction transaction) throws GenericException, RemoteException;
	
	/**
	 * @see RecorrenciaCartaoCreditoManagerImpl#findRecorreciaParaPerfil
	 */
	public List<RecorrenciaCartaoCreditoPagamento> findRecorreciaParaPerfil(Integer perfil, String status) throws GenericException, RemoteException;
	
}
