/*
 * Shows a boleto link in a text area with three actions. One copies the link as is, one copies it
 * with "/true" appended, and one opens the "/true" form in the browser. Every action reads the
 * text area, not the stored link string. Saving is turned off, and the south panel keeps only the
 * back button.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.MessagesDialog;
import jdaap.lib.gui.browser.BrowserSupport;

/**
 * Tela que exibe o link compartilhável de um boleto
 */
@Permissao(type= "FORM", value="cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroLinkBoleto extends FrameCadastroModelo2 {

	// Link para download do Boleto
	private String link;
	/**
	 * Holds the link shown to the user. Each button action reads its value.
	 */
	private TextArea tfLinkBoleto;
	private Botao btCopiar;
	private Botao btCopiar2;

	private Botao btAbrirNaWeb;

	/**
	 * @param parent
	 * @param modal
	 */
	public FrameCadastroFinanceiroLinkBoleto(Window parent, boolean modal) {
		// This constructor leaves the text area empty.
		super(parent, modal);
	}

	/**
	 * 
	 * Construtor para visualizar o Link de um Boleto. 
	 * 
	 * @param parent
	 * @param modal
	 * @param link
	 */
	public FrameCadastroFinanceiroLinkBoleto(Window parent, boolean modal, String link) {
		super(parent, modal);
		this.link = link;
		// tfLinkBoleto is created in initComponents, so this line works only because the
		// superclass constructor has already built the components.
		tfLinkBoleto.setValue(this.link);
	}

	@Override
	public boolean insertOrUpdate() {
		// Returns false without storing anything, because the screen only displays a link.
		return false;
	}

	/**
	 * Inicializa os componentes visuais
	 */
	@Override
	public void initComponents() {

		initTelaInfo("Link P/ Boleto"
				, "Um link de boleto compartilhável", null);

		tfLinkBoleto = new TextArea();
		tfLinkBoleto.setPreferredSize(new Dimension(350, 50));
		tfLinkBoleto.setState(false);
		btCopiar = new Botao(this, "Copiar Link para Download", "copy.png");
		btCopiar2 = new Botao(this, "Copiar Link p/ abrir no navegador", "copy.png");

		btCopiar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				copiar();
			}
		});

		btCopiar2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				copiarParaAbrirNoNavegador();
			}
		});

		btAbrirNaWeb = new Botao(this, "Abrir Link no Navegador");
		btAbrirNaWeb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				abrirNaWeb();
			}
		});

		btCopiar.setPreferredSize(250, 25);
		btCopiar2.setPreferredSize(250, 25);
		btAbrirNaWeb.setPreferredSize(250, 25);

		Panel geral = new Panel();

		geral.add(tfLinkBoleto, grid().pos(0, 0).height(3).both());
		geral.add(btCopiar, grid().pos(0, 1));
		geral.add(btCopiar2, grid().pos(1, 1));
		geral.add(btAbrirNaWeb, grid().pos(2, 1));

		panelCenter.add(geral, grid().pos(0, 0));

		// The south panel's buttons are replaced by the back button alone.
		panelSouth.removeAll();
		panelSouth.add(btVoltar);
	}

	protected void copiarParaAbrirNoNavegador() {
		// "/true" is appended to the text, so a link X is copied as "X/true".
		StringSelection stringSelection = new StringSelection(tfLinkBoleto.getValue() + "/true");
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// With no clipboard owner passed, nothing is told when the contents are later replaced.
		clipboard.setContents(stringSelection, null);
		MessagesDialog.successMessage(null, "Link copiado com sucesso");
	}

	protected void abrirNaWeb() {
		// Opens the same "/true" form of the link that copiarParaAbrirNoNavegador copies.
		BrowserSupport.openURL(tfLinkBoleto.getValue() + "/true");
	}

	protected void copiar() {
		// Copies the text unchanged and shows the same success message.
		StringSelection stringSelection = new StringSelection(tfLinkBoleto.getValue());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, null);
		MessagesDialog.successMessage(null, "Link copiado com sucesso");
	}

}
