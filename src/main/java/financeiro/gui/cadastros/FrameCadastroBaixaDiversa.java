/*
 * Reuses the cancellation write-off dialog for a miscellaneous write-off. It keeps the parent's
 * layout, totals and validation, but changes the title, turns the account combo flags around, and
 * saves through registrarBaixaDiversa instead.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.manager.TransacaoBaixaManager;
import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "financeiro.transacao.baixa.diversa")
public class FrameCadastroBaixaDiversa extends FrameCadastroBaixaCancelamento
{
	public FrameCadastroBaixaDiversa(Window owner, boolean modal, ArrayList<Transacao> transacoes) {
		super(owner, modal, transacoes);
	}
	
	@Override
	public void initComponents() {
		super.initComponents();
		// Runs after the parent's setup, so this title replaces the cancellation one.
		initTelaInfo("Baixa Diversa", "Informe os valores referente a baixa das parcelas...", "");
	}

	@Override
	protected Integer getBaixaCancelamento() {
		return null;
	}

	@Override
	protected Integer getBaixaDiversa() {
		return 1;
	}
	
	@Override
	public boolean salvarBaixa() {
		if(!validaCampos()) {
			return false;
		}
		
		Loader loader = new Loader(this) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					transacoesBaixa = with(TransacaoBaixaManager.class).registrarBaixaDiversa(transacoes, tfDataBaixa.getSQLDate(), 
							tfPlanoContaBaixa.getObject().getIdPlanoConta(), tfObservacao.getValue(), Session.getOrganizacao(), 
							null, Session.getUsuario());
					
				} catch (RemoteException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroBaixaDiversa.this, e1);
				} catch (GenericException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroBaixaDiversa.this, e1);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return (index+1)+" de "+tableParcelas.getDados().size()+" - Parcela(s)";
			}

			public String getMessagesTermino() {
				return null;
			}

			@Override
			public void finish() {
				super.finish();
				actionVoltar(null);
			}
		
		};
		
		loader.execute();
		return true;
	}
}
