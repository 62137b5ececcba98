/*
 * Drives a cash-closing screen. The uf fields show the last recorded closing of the session's
 * organization, and a second set of fields previews and then saves a new closing for the date in
 * tfData. carregarUltimoFechamento fills the uf fields and runs again whenever the owner window
 * gains focus. carregarSaldosFechamento sums the per-account entries and exits for tfData and adds
 * them to the last closing's balance. registrarFechamento recomputes that preview and stores it
 * together with its CaixaConta rows. The preview reads tfDatauf and tfSaldouf, so a last closing
 * must be loaded before a new one can be computed.
 */
package financeiro.gui.actions;

import base.beansutils.FinanceiroUtil;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.CaixaManager;
import financeiro.persistencia.tables.Caixa;
import financeiro.persistencia.tables.CaixaConta;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.table.ComponentTable;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@DaapAction
public class CaixaAction extends AbstractDaapAction {

	@Component
	private SQLData tfDatauf;
	@Component
	private DoubleTextField tfSaldoAnterioruf;
	@Component
	private DoubleTextField tfEntradasuf;
	@Component
	private DoubleTextField tfSaidasuf;
	@Component
	private DoubleTextField tfSaldouf;
	@Component
	private SQLData tfData;
	@Component
	private DoubleTextField tfSaldoAnterior;
	@Component
	private DoubleTextField tfEntradas;
	@Component
	private DoubleTextField tfSaidas;
	@Component
	private DoubleTextField tfSaldo;
	@Component
	private ComponentTable table;
	private boolean criacaoRecusada;

	public CaixaAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}

	public Object inicializeCaixa(Object objeto) throws GuiException {
		// Reloads the last closing each time the window gains focus, so changes made while it was
		// unfocused are picked up. Errors on this path are only printed.
		owner.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				try {
					carregarUltimoFechamento(null);
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		this.carregarUltimoFechamento(null);
		return null;
	}
	
	/**
	 * When no closing exists, asks the user and, on yes, creates the first one and reruns itself.
	 * The question repeats if the lookup still finds nothing. If the user declines, the uf fields
	 * keep their previous values and the question is not asked again.
	 */
	public Object carregarUltimoFechamento(Object objeto) throws GuiException {
		try {
			CaixaManager cm = FacadeFactoryLocal.newInstance(CaixaManager.class);
			Caixa caixa = cm.buscaUltimoFechamento(Session.getOrganizacao());
			if(caixa != null) {
				tfDatauf.setValue(caixa.getData());
				tfSaldoAnterioruf.setValue(caixa.getSaldoAnterior());
				tfSaldouf.setValue(caixa.getSaldo());
				tfEntradasuf.setValue(caixa.getEntradas());
				tfSaidasuf.setValue(caixa.getSaidas());
			}else if(!criacaoRecusada) {
				if(MessagesDialog.confirmMessageSimNao(owner, "Atenção", "Nenhum fechamento de caixa foi encontrado para esta organização.\nDeseja criar o primeiro fechamento automaticamente?")) {
					// The recursive call ignores the new closing passed as its argument. The
					// fields are filled from a fresh lookup instead.
					this.carregarUltimoFechamento(cm.criarPrimeiroFechamento(Session.getOrganizacao(),Session.getUsuario()));
				} else {
					criacaoRecusada = true;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new GuiException(e);
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GuiException(e);
		}
		return null;
	}
	
	public Object carregarSaldosFechamento(Object objeto) throws GuiException {
		try {
			// All preview fields are cleared first, so a date that fails the check below leaves an
			// empty preview.
			table.clear();
			tfSaldoAnterior.clear();
			tfSaldo.clear();
			tfEntradas.clear();
			tfSaidas.clear();
			// The code goes on only when both dates are set and compareOnlyDates returns exactly
			// 1. Any other result clears tfData, and registrarFechamento then saves nothing.
			if (tfData.getValue() != null && tfDatauf.getValue() != null && 
				DateUtil.compareOnlyDates(tfData.getValue(), tfDatauf.getValue()) == 1) {
				CaixaManager cm = FacadeFactoryLocal.newInstance(CaixaManager.class);
				ArrayList<CaixaConta> contas = cm.buscaSaldoCaixaConta(tfData.getValue(),Session.getOrganizacao());
				// Each running sum goes through FinanceiroUtil with a precision argument of 2.
				// Example: a last balance of 100.00, entries of 50.25 and 10.00, and exits of
				// 20.10 give 100.00 + 60.25 - 20.10 = 140.15.
				double entradas = 0, saidas = 0;
				for(CaixaConta cc : contas){
					entradas = FinanceiroUtil.soma(cc.getEntradas(), entradas, 2);
					saidas = FinanceiroUtil.soma(cc.getSaidas(), saidas, 2);
				}
				// The new opening balance is the last closing's final balance, which chains each
				// closing to the previous one.
				double saldoAnterior = tfSaldouf.getValue();
				double saldo = FinanceiroUtil.soma(saldoAnterior, entradas, 2);
				saldo = FinanceiroUtil.subtrai(saldo, saidas, 2);
				tfSaldoAnterior.setValue(tfSaldouf.getValue()); 
				tfSaldo.setValue(saldo);
				tfEntradas.setValue(entradas);
				tfSaidas.setValue(saidas);
				table.setDados(contas);
			}else {
				tfData.clear();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Object registrarFechamento(Object objeto) throws GuiException {
		// Recomputing first means the saved figures match the current date and account rows rather
		// than values left in the fields. If the date check fails, tfData becomes null and the
		// block below is skipped.
		this.carregarSaldosFechamento(objeto);
		if (tfData.getValue() != null && tfDatauf.getValue() != null){
			Caixa caixa = new Caixa();
			caixa.setData(tfData.getValue());
			caixa.setSaldoAnterior(tfSaldoAnterior.getValue());
			caixa.setEntradas(tfEntradas.getValue());
			caixa.setSaidas(tfSaidas.getValue());
			caixa.setSaldo(tfSaldo.getValue());
			caixa.setDadosBasicos(Session.getUsuario(), true);
			// The user id is set on its own, separately from the basic data set by
			// setDadosBasicos.
			caixa.setIdUsuario(Session.getUsuario().getIdUsuario());
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				// The caixa's id is taken first and links every CaixaConta row; the caixa and its
				// rows are then inserted in one transaction, so a failure leaves none of them.
				caixa.setIdCaixa(om.getGen(caixa));
				ArrayList<Object> registros = new ArrayList<Object>();
				registros.add(caixa);
				ArrayList<CaixaConta> caixas = table.getDados();
				for(CaixaConta cc : caixas){
					cc.setIdCaixa(caixa.getIdCaixa());
					cc.setDadosBasicos(Session.getUsuario(), true);
					registros.add(cc);
				}
				om.insert(registros, Session.getUsuario());
				MessagesDialog.informMessage(owner, "Fechamento de caixa realizado com sucesso!");
				// After the insert, the new closing is the last one. Reloading it and clearing
				// tfData resets the preview for the next date.
				this.carregarUltimoFechamento(objeto);
				tfData.clear();
				this.carregarSaldosFechamento(objeto);
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			}
		}
		return null;
	}

}
