/*
 * Edit dialog for one conversion movement: an order number plus debit and credit account fields.
 * Each account field takes text using the CONTACONTABIL and CAIXABANCO tags, which the user can
 * type or insert from that field's "Adic. Tag" popup. The @Component annotations bind the fields
 * to the properties ordem, contaDebito and contaCredito, each with its own validation message. The
 * parent hands over a movement through setObjeto. insertOrUpdate then copies the field values into
 * it with populaObjeto, saves it through the TelaController manager and closes the dialog on
 * success.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;

import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilMovimento;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.text.HighlightTextArea;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="cordilheira.integracao.conversao.contabil")
public class FrameCadastroCordilheiraConversaoContabilMovimento extends FrameCadastroModelo2{

	/**
	 * The movement being edited; setObjeto sets it, and insertOrUpdate replaces it with the result
	 * of populaObjeto.
	 */
	private CordilheiraConversaoContabilMovimento movimento;
	
	@Component(value="ordem", alwaysEnable=true, messageValidate="Informe a ordem")
	private IntTextField tfOrdem;
	@Component(value="contaDebito", alwaysEnable=true, messageValidate="Informe a conta débito")
	private HighlightTextArea tfContaDebito;
	@Component(value="contaCredito", alwaysEnable=true, messageValidate="Informe a conta crédito")
	private HighlightTextArea tfContaCredito;
	private Label lbInfoContaContabil;
	private Label lbInfoCaixaBanco;
	private ButtonPopUp btTagsContaDebito, btTagsContaCredito;
	
	public FrameCadastroCordilheiraConversaoContabilMovimento(Window owner, boolean modal) {
		super(owner, modal);
	}

	public void initComponents() {
		initTelaInfo("Cordilheira - Conversão Contábil - Movimento", "Informe os dados do movimento de conversão...", null);
		panelCenter.setLayout(new GridBagLayout());
		// These labels show each tag constant followed by what it stands for, and are placed under
		// the account fields in rows 4 and 5.
		lbInfoContaContabil = new Label(CordilheiraConversaoContabilMovimento.CONTACONTABIL+" - codigo da conta contábil ");
		lbInfoCaixaBanco = new Label(CordilheiraConversaoContabilMovimento.CAIXABANCO+" - codigo do caixa/banco ");
		
		tfOrdem.setPreferredSize(100,23);
		tfContaDebito.setPreferredSize(150,23);
		tfContaCredito.setPreferredSize(150,23);
		
		// addTermos registers both tag constants as terms on each account field, so debit and
		// credit accept the same two tags.
		tfContaDebito.addTermos(CordilheiraConversaoContabilMovimento.CONTACONTABIL);
		tfContaDebito.addTermos(CordilheiraConversaoContabilMovimento.CAIXABANCO);
		
		tfContaCredito.addTermos(CordilheiraConversaoContabilMovimento.CONTACONTABIL);
		tfContaCredito.addTermos(CordilheiraConversaoContabilMovimento.CAIXABANCO);
		
		// btTagsContaDebito only writes into the debit field and btTagsContaCredito only into the credit
		// field. Their placement in rows 2 and 3 follows that pairing.
		btTagsContaDebito = new ButtonPopUp(this, "Adic. Tag","tags-email.png");
		btTagsContaCredito = new ButtonPopUp(this, "Adic. Tag","tags-email.png");
		
		btTagsContaDebito.addMenuItem("<CONTACONTABIL>", "", null, new AbstractAction() {
						
			@Override
			public void actionPerformed(ActionEvent e) {
				tfContaDebito.setValue(CordilheiraConversaoContabilMovimento.CONTACONTABIL);
			}
		});
		btTagsContaDebito.addMenuItem("<CAIXABANCO>", "", null, new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				tfContaDebito.setValue(CordilheiraConversaoContabilMovimento.CAIXABANCO);
			}
		});
		
		btTagsContaCredito.addMenuItem("<CONTACONTABIL>", "", null, new AbstractAction() {
						
			@Override
			public void actionPerformed(ActionEvent e) {
				tfContaCredito.setValue(CordilheiraConversaoContabilMovimento.CONTACONTABIL);
			}
		});
		btTagsContaCredito.addMenuItem("<CAIXABANCO>", "", null, new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				tfContaCredito.setValue(CordilheiraConversaoContabilMovimento.CAIXABANCO);
			}
		});
		
		
		
		// GridBagLayout gives an empty row no height, so skipping row 1 leaves no visible gap
		// between ordem and the account rows.
		panelCenter.add(new Label("Ordem:"), label().line(0).col(0));
		panelCenter.add(tfOrdem, grid().line(0).col(1).west());
		
		panelCenter.add(new Label("Conta Débito:"), label().line(2).col(0));
		panelCenter.add(tfContaDebito, grid().line(2).col(1).west());
		panelCenter.add(btTagsContaDebito, grid().line(2).col(2).west());
		
		panelCenter.add(new Label("Conta Crédito:"), label().line(3).col(0));
		panelCenter.add(tfContaCredito, grid().line(3).col(1).west());
		panelCenter.add(btTagsContaCredito, grid().line(3).col(2).west());
		
		// width(2) lets each info line span columns 1 and 2, under both the field and its tag
		// button.
		panelCenter.add(lbInfoContaContabil, grid().line(4).col(1).west().width(2));
		panelCenter.add(lbInfoCaixaBanco, grid().line(5).col(1).west().width(2));
		
		
	}
	
	@Override
	public void setObjeto(Object objeto) {
		// The cast throws ClassCastException for any other type. refreshCampos is called right
		// after, so the form follows the new object.
		movimento = (CordilheiraConversaoContabilMovimento) objeto;
		refreshCampos();
	}
	
	@Override
	public CordilheiraConversaoContabilMovimento getObjeto() {
		return movimento;
	}
	
	/**
	 * On GuiException the stack trace is printed, the error is shown and false is returned with
	 * the dialog left open. On success the dialog is disposed and true is returned. The manager's
	 * return value is not kept here.
	 */
	public boolean insertOrUpdate() {
		movimento = (CordilheiraConversaoContabilMovimento) populaObjeto(movimento);
		try {
			TelaController.getInstance().getManager().insertOrUpdate(movimento);
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		dispose();
		return true;
	}
	
	/**
	 * Gives the base frame a new empty movement to use as a fresh object.
	 */
	public Object newInstanceObject() {
		return new CordilheiraConversaoContabilMovimento();
	}
	

}
