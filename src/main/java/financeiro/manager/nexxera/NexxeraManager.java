/*
 * Declares the remote operations for bank return and remittance files: storing a return file given
 * as a File, generating a remittance from BoletoRemessa entries for one MetodoRecebimento, polling
 * for new returns, clearing registration data from BoletoLiberacao entries, and sending
 * notifications. The @RMI annotation binds the interface to NexxeraManagerImpl, so every method
 * declares RemoteException as well as GenericException. The methods that generate remittances and
 * poll for returns also declare IOException.
 */
package financeiro.manager.nexxera;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.nexxera.NexxeraManagerImpl;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.BoletoLiberacao;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(NexxeraManagerImpl.class)
public interface NexxeraManager extends ObjectManager
{
	/**
	 * Each of the four constants holds its own name as its value, so code comparing by the literal
	 * string and code comparing by the constant agree.
	 */
	public static final String REMESSA_ENVIADA = "REMESSA_ENVIADA";
	public static final String NOVA_REMESSA = "NOVA_REMESSA";
	public static final String NOVO_RETORNO = "NOVO_RETORNO";
	public static final String ERROR = "ERROR";

	public void gravarArquivoRetornoBancario(final File path) throws RemoteException, GenericException;

	public void gerarRemessaBancaria(final ArrayList<BoletoRemessa> boletos, final MetodoRecebimento metodo, final Usuario usuario)
			throws RemoteException, GenericException, IOException;

	public void verificarNovosRetornosBancarios() throws RemoteException, GenericException, IOException;

	/**
	 * Takes a List, while gerarRemessaBancaria takes an ArrayList, so any List implementation is
	 * accepted here.
	 */
	public void removerInformacoesRegistro(final List<BoletoLiberacao> liberacoes, final Usuario usuario) throws RemoteException, GenericException;

	public void doEnviarNotificacaoNexxera(final MetodoRecebimento metRecebimento, final String tipoNotificacao, final Usuario usuario,
			final String descricao) throws RemoteException, GenericException;

	/**
	 * Adds a trailing BoletoArquivo to the overload above; all other parameters are the same.
	 */
	public void doEnviarNotificacaoNexxera(final MetodoRecebimento metRecebimento, final String tipoNotificacao, final Usuario usuario,
			final String descricao, final BoletoArquivo boletoArquivo) throws RemoteException, GenericException;
}
