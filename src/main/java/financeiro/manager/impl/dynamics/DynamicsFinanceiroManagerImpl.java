/*
 * gerarOrdemVendaContrato works in the caller's transaction when one is given. Otherwise it opens
 * its own, and only then starts, commits, rolls back and closes it. It loads the contract and
 * checks or schedules its Dynamics payer. It then reads the contract's existing orders and its
 * parcels in due-date order, and inserts one AGUARDANDO order per new competence with the net
 * value. getUsuarioProcessamento supplies the user when none is logged in. temOrdem compares
 * competences by calendar day.
 */
package financeiro.manager.impl.dynamics;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.dynamics.DynamicsFinanceiroManager;
import financeiro.persistencia.tables.Contrato;
import financeiro.persistencia.tables.ContratoParcela;
import financeiro.persistencia.tables.dynamics.ConfiguracaoDynamics;
import financeiro.persistencia.tables.dynamics.OrdemVendaDynamics;
import financeiro.persistencia.tables.dynamics.PagadorDynamics;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Generates the Dynamics sales orders of a contract: one order a parcel (competence month), kept in
 * tb_ordem_venda_dynamics as AGUARDANDO until it is synchronised with Dynamics.
 */
public class DynamicsFinanceiroManagerImpl extends ObjectManagerImpl implements DynamicsFinanceiroManager {

	public DynamicsFinanceiroManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * agendar allows the orders of a payer not yet synchronised with Dynamics: its payer row is
	 * created (or set back from ERRO) as AGUARDANDO, so that it is synchronised before its orders.
	 * Without agendar such a payer is refused. A parcel whose competence already has an order is
	 * skipped, so a second call adds only the new parcels. Returns the orders created.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<OrdemVendaDynamics> gerarOrdemVendaContrato(Integer idContrato, boolean agendar, Usuario usuarioLogado, Transaction transacao)
			throws RemoteException, GenericException {
		if (idContrato == null) {
			throw new GenericException("Nenhum contrato informado para a geração das ordens de venda.");
		}
		// Marks a transaction owned by this method. Only then is it started, committed, rolled
		// back and closed; a caller's transaction is left for the caller to finish.
		boolean closeConnection = false;
		if (transacao == null) {
			transacao = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			if (closeConnection) {
				transacao.startTransaction();
			}
			// usuario can still be null when the Dynamics settings name no processing user; it is
			// then passed to the inserts as null.
			Usuario usuario = usuarioLogado != null ? usuarioLogado : getUsuarioProcessamento(transacao);

			Contrato contrato = new Contrato();
			contrato.setIdContrato(idContrato);
			contrato = findByOnlyPrimaryKey(contrato, transacao, null);
			if (contrato == null) {
				throw new GenericException("Contrato " + idContrato + " não encontrado.");
			}

			PagadorDynamics pagador = new PagadorDynamics();
			pagador.setIdPerfil(contrato.getIdPerfil());
			pagador = findByPrimaryKey(pagador, transacao, null);
			// With agendar, a payer that exists in any situation other than SINCRONIZADO or ERRO
			// (AGUARDANDO, for instance) is left as it is, and its orders are still created.
			if (pagador == null || !PagadorDynamics.SINCRONIZADO.equals(pagador.getSituacao())) {
				if (!agendar) {
					throw new GenericException("O pagador do contrato " + idContrato + " ainda não foi sincronizado com o Dynamics.");
				}
				if (pagador == null) {
					pagador = new PagadorDynamics();
					pagador.setIdPerfil(contrato.getIdPerfil());
					pagador.setSituacao(PagadorDynamics.AGUARDANDO);
					pagador.setDadosBasicos(usuario, true);
					transacao.insert(pagador, usuario);
				} else if (PagadorDynamics.ERRO.equals(pagador.getSituacao())) {
					pagador.setSituacao(PagadorDynamics.AGUARDANDO);
					pagador.setDadosBasicos(usuario, false);
					transacao.update(pagador, usuario);
				}
			}

			OrdemVendaDynamics filtroOrdem = new OrdemVendaDynamics();
			filtroOrdem.setIdContrato(idContrato);
			// The existing orders of the contract, in every situation, so no competence gets a
			// second order.
			ArrayList<OrdemVendaDynamics> existentes = findByOthersFields(filtroOrdem, transacao, null);

			ContratoParcela filtroParcela = new ContratoParcela();
			filtroParcela.setIdContrato(idContrato);
			// Parcels come ordered by due date. Orders are inserted in that order, and when two
			// parcels share a competence the one due first gets the order.
			ArrayList<ContratoParcela> parcelas = findByOthersFields(filtroParcela, transacao, null, null, " cp.data_vencimento ", null);

			ArrayList<OrdemVendaDynamics> ordens = new ArrayList<OrdemVendaDynamics>();
			for (ContratoParcela parcela : parcelas) {
				// A parcel without a competence date falls back to its due date.
				Date competencia = parcela.getDataCompetencia() != null ? parcela.getDataCompetencia() : parcela.getDataVencimento();
				// A parcel is skipped when it has no date or no value, or when its competence
				// already has an order in the database or earlier in this loop.
				if (competencia == null || parcela.getValor() == null || temOrdem(existentes, competencia) || temOrdem(ordens, competencia)) {
					continue;
				}
				double descontos = FinanceiroUtil.coalesce(parcela.getValorDescontos(), 0d);
				double convenios = FinanceiroUtil.coalesce(parcela.getValorConvenios(), 0d);

				OrdemVendaDynamics ordem = new OrdemVendaDynamics();
				ordem.setIdContrato(idContrato);
				ordem.setIdPagadorDynamics(pagador.getIdPagadorDynamics());
				ordem.setDataCompetencia(competencia);
				ordem.setValorBruto(parcela.getValor());
				ordem.setValorDescontos(descontos);
				ordem.setValorConvenios(convenios);
				// Net value = gross − discounts − agreements, each subtraction to 2 decimals. A
				// gross of 500.00 with discounts of 25.50 and agreements of 100.00 gives 374.50.
				ordem.setValor(FinanceiroUtil.subtrai(FinanceiroUtil.subtrai(parcela.getValor(), descontos, 2), convenios, 2));
				ordem.setSituacao(OrdemVendaDynamics.AGUARDANDO);
				ordem.setId_org(contrato.getId_org());
				ordem.setDadosBasicos(usuario, true);
				transacao.insert(ordem, usuario);
				ordens.add(ordem);
			}

			if (closeConnection) {
				transacao.commitTransaction();
			}
			return ordens;
		} catch (SQLException e) {
			// Rolls back only an owned transaction; a caller's transaction is left for the caller
			// to handle.
			rollback(transacao, closeConnection);
			throw new GenericException(e);
		} catch (GenericException e) {
			rollback(transacao, closeConnection);
			throw e;
		} finally {
			// The connection of an owned transaction is closed in every case; a failure to close
			// is only printed, so it cannot hide the method's own result or exception.
			if (closeConnection) {
				try {
					transacao.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The user the Dynamics settings name for the records made without a logged user (jobs).
	 */
	private Usuario getUsuarioProcessamento(Transaction transacao) throws RemoteException, GenericException {
		// The settings row is read with habilitarIntegracaoDynamics = 1. null is returned when
		// there is no such row or it names no user.
		ConfiguracaoDynamics config = new ConfiguracaoDynamics();
		config.setHabilitarIntegracaoDynamics(1);
		config = findByPrimaryKey(config, transacao, null);
		if (config == null || config.getIdUsuarioProcessamento() == null) {
			return null;
		}
		return findByOnlyPrimaryKey(new Usuario(config.getIdUsuarioProcessamento()), transacao, null);
	}

	private static boolean temOrdem(ArrayList<OrdemVendaDynamics> ordens, Date competencia) {
		for (OrdemVendaDynamics ordem : ordens) {
			// java.sql.Date.toString gives yyyy-mm-dd, so two competences match on the same
			// calendar day whatever their time part.
			if (ordem.getDataCompetencia() != null && ordem.getDataCompetencia().toString().equals(competencia.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When propria is false the transaction is the caller's and is left untouched; a rollback
	 * failure is only printed.
	 */
	private static void rollback(Transaction transacao, boolean propria) {
		if (!propria) {
			return;
		}
		try {
			transacao.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
