/*
 * Modal window that shows a PIX charge as a QR code with a copyable text and follows its status.
 * The constructor stores the charge, fills the text field, renders a 450x450 image through
 * PixGatewayManager and starts a daemon polling thread. About every two seconds the thread asks
 * the event thread to reload the transaction and swap the image to a success or error icon.
 * Approval stops the polling, and so do an unexpected error, dispose and the repetition cap. The
 * save button is hidden, and insertOrUpdate and populaObjeto do nothing.
 */
package financeiro.gui.cadastros.swa.pay;

import base.gui.Botao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

public class FrameQRCodeViewer extends FrameCadastroModelo2 {

	private final PagamentoPixTransacao cobranca;

	public FrameQRCodeViewer(Window window, PagamentoPixTransacao cobranca) {
		super(window, true);
		this.cobranca = cobranca;
		tfQrCodeText.setValue(cobranca.getQrCodeText());
		renderQrCode();
		startThreadAtualize();
	}

	private void renderQrCode() {
		try {
			// The 450x450 size matches the label's preferred size. A failure is only printed and
			// leaves the label without an icon.
			ImageIcon icon = with(PixGatewayManager.class).gerarQrCode(cobranca.get_gateway(),
					cobranca.getQrCode(), 450, 450);
			lbImagem.setIcon(icon);
			lbImagem.updateUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written on the event thread and by dispose, and read by the polling thread; volatile makes
	 * each write visible to that thread.
	 */
	private volatile boolean atualizar = true;
	/**
	 * Counts completed polls. The loop runs while it is at most 300, which at 2 s per pass is
	 * about ten minutes.
	 */
	private int repeticoes = 0;
	private Panel panelQrcode;
	private JLabel lbImagem;
	private TextField tfQrCodeText;
	private Botao btCopiar;

	public void initComponents() {
		this.initTelaInfo("QRCode", "Escaneie o QRCode para pagar esta parcela...", "");
		lbImagem = new JLabel();
		lbImagem.setPreferredSize(new Dimension(450, 450));
		lbImagem.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		lbImagem.setHorizontalAlignment(SwingConstants.CENTER);
		lbImagem.setSize(450, 450);
		lbImagem.updateUI();
		tfQrCodeText = new TextField();
		tfQrCodeText.setPreferredSize(300, 30);
		tfQrCodeText.setFontStyle(false, 16);
		tfQrCodeText.setState(false);
		btCopiar = new Botao(this);
		btCopiar.setText("Copiar");
		btCopiar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copiarClipboard();
			}
		});
		panelQrcode = new Panel();
		panelQrcode.add(lbImagem, grid().pos(0, 0).fill().expandAll());
		Panel geral = new Panel();
		geral.add(panelQrcode, grid().pos(0, 0).width(2));
		geral.add(tfQrCodeText, grid().pos(1, 0).fill().expandHorizontal());
		geral.add(btCopiar, grid().pos(1, 1).west());
		panelCenter.add(geral);
		btSalvar.setEnabled(false);
		btSalvar.setVisible(false);
	}

	/**
	 * Polls the PIX transaction status every 2 seconds, up to 300 times.
	 */
	private void startThreadAtualize() {
		// Polling continues until atualizar is cleared or repeticoes passes 300, whichever comes
		// first.
		atualizar = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (atualizar && repeticoes <= 300) {
					try {
						atualizarAction();
						Thread.sleep(2000);
						repeticoes++;
					} catch (IllegalArgumentException e) {
					} catch (Exception e) {
						// Any other failure is shown and ends the polling.
						e.printStackTrace();
						MessagesDialog.showException(FrameQRCodeViewer.this, e);
						atualizar = false;
					}
				}
			}
		}, "Thread Verifica Status PIX" + System.currentTimeMillis());
		// As a daemon, the thread does not keep the JVM alive after the window goes away.
		thread.setDaemon(true);
		thread.start();
	}

	private void atualizarAction() {
		// The polling thread only schedules this check. The database lookup and the icon change
		// run on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					PagamentoPixTransacao ppt = new PagamentoPixTransacao();
					ppt.setIdPagamentoPixTransacao(cobranca.getIdPagamentoPixTransacao());
					ppt = with().findByPrimaryKey(ppt, Session.getUsuario());
					// Stays empty when the record or its status is missing, so none of the
					// branches below matches.
					String v = "";
					if (ppt != null && ppt.getStatus() != null) {
						v = ppt.getStatus();
					}
					if (v.equals(PagamentoPixTransacao.approved)) {
						lbImagem.setIcon(Imagens.getInstance().createIcon("pix_sucesso.png"));
						lbImagem.updateUI();
						// Only approval stops the polling. Cancelled and expired swap the icon,
						// and polling goes on.
						atualizar = false;
					} else if (v.equals(PagamentoPixTransacao.cancelled)) {
						lbImagem.setIcon(Imagens.getInstance().createIcon("pix_erro.png"));
					} else if (v.equals(PagamentoPixTransacao.expired)) {
						lbImagem.setIcon(Imagens.getInstance().createIcon("pix_erro.png"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameQRCodeViewer.this, e);
				}
			}
		});

	}

	/**
	 * Copies the whole text field to the system clipboard with no clipboard owner.
	 */
	public void copiarClipboard() {
		String texto = tfQrCodeText.getValue();
		StringSelection stringSelection = new StringSelection(texto);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, null);
	}

	@Override
	public void dispose() {
		// Stops the polling before the final status lookup.
		atualizar = false;
		try {
			PagamentoPixTransacao ppt = new PagamentoPixTransacao();
			ppt.setIdPagamentoPixTransacao(cobranca.getIdPagamentoPixTransacao());
			ppt = with().findByPrimaryKey(ppt, Session.getUsuario());
			if (ppt.getStatusPedido().equals(PagamentoPixTransacao.PENDENTE)) {
			}
		} catch (Exception e) {
			// Any exception from the lookup is only printed, and the window still closes through
			// super.dispose.
			e.printStackTrace();
		}
		super.dispose();
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	public boolean insertOrUpdate() {
		return false;
	}
}
