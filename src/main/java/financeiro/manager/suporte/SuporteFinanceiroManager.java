package financeiro.manager.suporte;

import base.manager.suporte.SuporteManager;
import base.persistencia.tables.director.DirectorConfiguracao;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.suporte.SuporteFinanceiroManagerImpl;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;

/**
 * Manager que possui os métodos para funcionalidades de suporte do módulo de Financeiro,
 *  comunicando diretamente com o Director.
 */
@RMI(value=SuporteFinanceiroManagerImpl.class)
public interface SuporteFinanceiroManager extends SuporteManager {
	/**
	 * Método que busca as transações do cliente chamando o método no Director.
	 * @param director
	 * @param situacao
	 * @param usuario
	 * @return ArrayList<Transacao>
	 * @throws GenericException
	 */
	public ArrayList<Transacao> findTransacoesCliente(DirectorConfiguracao director, String situacao, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * Método que busca o boleto da transação chamando o método no Director.
	 * @param director
	 * @param transacao
	 * @param usuario
	 * @return byte[]
	 * @throws GenericException
	 */
	public byte[] gerarBoletoTransacao(DirectorConfiguracao director, Transacao transacao, Usuario usuario) throws RemoteException, GenericException;
	
	/**
	 * Método que busca a nota fiscal da transação chamando o método no Director.
	 * @param director
	 * @param transacao
	 * @param usuario
	 * @return byte[]
	 * @throws GenericException
	 */
	public byte[] gerarNfseTransacao(DirectorConfiguracao director, Transacao transacao, Usuario usuario) throws RemoteException, GenericException;

}
