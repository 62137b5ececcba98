/*
 * Declares the remote service that turns payment receipts into accounting entries and exports
 * them. It covers searching receipts that have no entry yet, converting and validating them,
 * reading their cost centres, opening and removing batches, and closing a batch into file text.
 * The @RMI annotation binds the interface to PrioriRumoManagerImpl, and every method can fail with
 * GenericException or RemoteException. A batch can only be closed when all its entries validate,
 * so validateLancamento is the step that clears a flagged entry before fecharLoteEGerarArquivo.
 */
package financeiro.manager.priori.rumo;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.priori.rumo.impl.PrioriRumoManagerImpl;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLancamento;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLote;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoTransacaoCentroCusto;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(PrioriRumoManagerImpl.class)
public interface PrioriRumoManager extends ObjectManager {
	
	public int 		realizarLancamento(PrioriRumoConfiguracao prioriRumoConfiguracao, ArrayList<Transacao> transacoes) throws GenericException, RemoteException;
	
	/**
	 * Rows for receipts that already have an entry are left out of the results; an operation of
	 * 'T' is forwarded as an empty string.
	 */
	public <T extends PesquisaTransacao> ArrayList<T> pesquisaLancamentos(T transacaoPesquisa, Date dataInicioPagamento, Date dataFimPagamento, Date dataInicioLiquidacao, Date dataFimLiquidacao, String situacao, String _operacaoTransacao, Org org, String where, String groupby, String orderby, Usuario usuario) throws GenericException, RemoteException;

	public PrioriRumoLancamento convertPesquisaTransacaoToPrioriRumoLacamento(PesquisaTransacao pesquisaTransacao, Org org, Usuario usuario) throws GenericException, RemoteException;

	public PrioriRumoLancamento validateLancamento(PrioriRumoLancamento lancamento, Usuario usuario) throws GenericException, RemoteException;

	public PrioriRumoLancamento convertToLancamentoAndValidate(TransacaoRecebimento transacaoRecebimento, PrioriRumoLancamento lancamento, Usuario usuario) throws GenericException, RemoteException;

	public ArrayList<PrioriRumoTransacaoCentroCusto> getCentrosDeCusto(PrioriRumoLancamento lancamento) throws GenericException, RemoteException;

	/**
	 * Returns 1 when the open batch was inserted and 0 when insertion failed; the failure is not
	 * thrown.
	 */
	public int novoLote(Date dataInicial, Date dataFinal, String descricao, String tipoMovimento, Usuario usuario) throws GenericException, RemoteException;

	public int removerLote(PrioriRumoLote lote, Usuario usuario) throws GenericException, RemoteException;	

	/**
	 * Returns the generated file text, which is also stored on the batch. Throws when no batch id
	 * is given or when any entry in the batch is invalid.
	 */
	public String fecharLoteEGerarArquivo(File arquivo, PrioriRumoLote lote, Org org, Usuario usuario, PrioriRumoConfiguracao config) throws GenericException, RemoteException;
	
}
