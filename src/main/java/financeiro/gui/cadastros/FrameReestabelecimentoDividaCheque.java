/*
 * Dialog for restoring the debt of a cheque. The user picks one of three modes from a radio group,
 * returned as the integers 0, 1 and 2, and chooses whether the cheque should also become
 * CANCELADO. The Continuar button is the only visible action, and it calls reestabelecer. That
 * method passes the cheque, the flag, the mode and the session user to
 * ChequeManager.reestabelecerDivida2, reports the outcome and then presses the back button. The
 * cheque must be supplied through the three-argument constructor or the protected field before
 * Continuar is pressed.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.security.Session;

import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.Cheque;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.radio.RadioGroup;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "reestabelecimento.cheque.caixa")
public class FrameReestabelecimentoDividaCheque extends
		AbstractFrameCadastro {

	private static final long serialVersionUID = 7739721203775582187L;

	protected Cheque cheque;

	protected Check tfCancelar;

	protected RadioGroup tfTipo;

	/**
	 * This constructor leaves cheque null, so reestabelecer would send null to the manager unless
	 * a subclass sets the field.
	 */
	public FrameReestabelecimentoDividaCheque(Window window, boolean modal) {
		super(window, modal);
	}

	public FrameReestabelecimentoDividaCheque(Window window, Cheque cheque,
			boolean modal) {
		super(window, modal);
		this.cheque = cheque;
	}

	public void initComponents() {
		initTelaInfo("Restabelecer Dívida de Cheque",
				"Selecione o tipo de reestabelecimento de dívida",
				"transferencia_conta_48.png");
		panelCenter.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(500, 300));

		tfTipo = new RadioGroup();
		// The "int" return type is what makes tfTipo.getValue() an Integer for the cast in
		// reestabelecer.
		tfTipo.setTipoRetorno("int");
		// The items are "label, value" pairs separated by ";": 0 restores the debt and creates the
		// reversal transaction, 1 only restores the debt, 2 only creates the reversal.
		tfTipo
				.setItens("Restabelecer dívida e gerar transação de estorno do cheque., 0; Somente restabelecer dívida., 1; Somente gerar transação de estorno do cheque., 2");

		tfCancelar = new Check("Alterar situação do Cheque para CANCELADO");
		// Cancelling the cheque is preselected, so the flag is true unless the user unticks it.
		tfCancelar.setSelected(true);

		panelCenter.add(tfTipo, grid().line(0).col(1).west().width(3).fill()
				.expandHorizontal().margin(0, 10, 0, 0));
		panelCenter.add(tfCancelar, grid().line(1).col(1).west().width(3)
				.fill().expandHorizontal().margin(0, 10, 0, 0));

		JButton btContinuar = new JButton("Continuar");
		btContinuar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				reestabelecer();
			}
		});
		panelSouth.add(btContinuar);
		// All inherited buttons are hidden, including back, so Continuar is the only way forward;
		// the back button is still clicked in code.
		btApagar.setVisible(false);
		btInsert.setVisible(false);
		btEditar.setVisible(false);
		btVoltar.setVisible(false);
		btSalvar.setVisible(false);
		btCancel.setVisible(false);
	}

	public boolean reestabelecer() {
		try {
			// With no radio option chosen, getValue could return null, and the manager would then
			// receive a null mode.
			with(ChequeManager.class).reestabelecerDivida2(cheque,
					tfCancelar.isSelected(), (Integer) tfTipo.getValue(),
					Session.getUsuario());
			MessagesDialog.successMessage(this,
					"Operação realizada com sucesso");
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		// The back button is pressed both after success and after a caught RemoteException or
		// GenericException, so the dialog leaves in either case; other exceptions propagate before
		// this line.
		btVoltar.doClick();
		return true;
	}
}
