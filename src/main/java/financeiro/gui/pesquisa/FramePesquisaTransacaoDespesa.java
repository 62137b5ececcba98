/*
 * Search window for transactions locked to the expense movement, with a popup button for receipts.
 * The constructor fixes the movement field to Transacao.DESPESA and disables it, so searches here
 * stay on expenses. initComponents adds attach and view items, each with its own permission key.
 * Both actions take the single selected row, stop with a message if there is none, and otherwise
 * open a modal receipt frame for that row's transaction id through FrameConfig.
 */
package financeiro.gui.pesquisa;

import base.gui.annotation.Permissao;
import base.gui.components.button.ButtonPopUp;

import financeiro.gui.cadastros.comprovante.FrameCadastroTransacaoComprovante;
import financeiro.gui.cadastros.comprovante.FrameCadastroTransacaoComprovanteView;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jdaap.gui.FrameConfig;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "pesquisa.transacao")
public class FramePesquisaTransacaoDespesa extends FramePesquisaTransacao {
	
	protected ButtonPopUp btComprovantes;

	public FramePesquisaTransacaoDespesa(Window window, boolean modal) {
		// The movement field is set only after super(...) returns, so this relies on the parent
		// constructor having already created tfMovimento.
		super(window, modal);
		tfMovimento.setValue(Transacao.DESPESA);
		tfMovimento.setEnabled(false);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		
		//Botão de Comprovantes
		btComprovantes = new ButtonPopUp(this, "Comprovantes", "", 'C', "");
		btComprovantes.addMenuItem("Anexar", "transacao.comprovante.anexar", null, new AbstractAction(){			
			@Override
			public void actionPerformed(ActionEvent e) {
				anexarComprovante();
			}
		});
		
		btComprovantes.addMenuItem("Visualizar", "transacao.comprovante.visualizar", null, new AbstractAction(){			
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizarComprovante();
			}
		});
		
		btComprovantes.hideNoItens();
		
		panelSouth.add(btComprovantes);
	}
	
	protected void visualizarComprovante(){
		// A null result counts as no usable selection: the user is asked to pick a transaction and
		// no frame opens.
		PesquisaTransacao pt = (PesquisaTransacao) table.getOnlySelectedItem();
		if (pt == null) {
			MessagesDialog.informMessage(this, "Selecione uma Transação.");
			return;
		}
		FrameCadastroTransacaoComprovanteView frame =new FrameCadastroTransacaoComprovanteView(this, true, pt.getIdTransacao());
		new FrameConfig(this, frame);		
	}
	
	protected void anexarComprovante(){
		PesquisaTransacao pt = (PesquisaTransacao) table.getOnlySelectedItem();
		if (pt == null) {
			MessagesDialog.informMessage(this, "Selecione uma Transação.");
			return;
		}
		FrameCadastroTransacaoComprovante frame = new FrameCadastroTransacaoComprovante(this, true, pt.getIdTransacao());
		new FrameConfig(this, frame);		
	}
}
