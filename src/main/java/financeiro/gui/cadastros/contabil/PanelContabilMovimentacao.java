package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.webservice.cordilheira.manager.ContabilManager;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

/**
 * A tab of the revenue (and expense) accounting integration screen (FrameContabilIntegracaoReceitas),
 * whose movements take their accounts from the client's accounting parametrization.
 */
public abstract class PanelContabilMovimentacao extends PanelContabilMovimentacaoBase<PesquisaMovimentoContabil> {

	private static final long serialVersionUID = 1L;

	public PanelContabilMovimentacao(Window owner) {
		super(owner, PesquisaMovimentoContabil.class);
	}

	/**
	 * The movements with the accounts and history of the client's accounting parametrization.
	 */
	protected ArrayList<PesquisaMovimentoContabil> findParametrizacao(ArrayList<PesquisaMovimentoContabil> dados, Integer idOrg, String operacao) throws RemoteException, GenericException {
		return FacadeFactoryLocal.use(ContabilManager.class).findParametrizacaoMovimentos(getConsolidacao(), dados, operacao, getTipoMovimentoContabil(),
				getGroupByMovimentacaoAnalitica(), idOrg, Session.getUsuario());
	}
}
