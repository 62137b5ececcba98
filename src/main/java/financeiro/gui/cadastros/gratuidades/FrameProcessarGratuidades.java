/*
 * Starts gratuity processing on a GratuidadesManager for the held consolidacao, then polls its
 * status on a background thread every three seconds. Each poll's description and percentage go to
 * the text area and the progress bar until the status is FINALIZADO. btSalvar serves as the start
 * button: it is disabled while polling, and the window-closing handler refuses to close while it
 * is disabled. isProcessado is written by the polling thread and read through isProcessado(). The
 * last processing date is loaded at construction and again after a run ends normally.
 */
package financeiro.gui.cadastros.gratuidades;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;

import financeiro.manager.GratuidadesManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Processamento de gratuidades
 */
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameProcessarGratuidades extends FrameCadastroModelo2 {

	/**
	 * Set false when a run starts and true during polling. When the status is FINALIZADO, it is
	 * true only if the description equals "Processamento Finalizado".
	 */
	protected boolean isProcessado;
	/**
	 * Null when the two-argument constructor is used; it is passed to processarGratuidades as it
	 * stands.
	 */
	protected ConsolidacaoFinanceira consolidacao;

	/**
	 * Construtor do frame
	 * 
	 * @param frameMenuPrincipal
	 * @param isModal
	 */
	public FrameProcessarGratuidades(Window frameMenuPrincipal, boolean isModal) {
		super(frameMenuPrincipal, isModal);
		refreshCampos();

		updateUltimoProcessamento();
	}

	/**
	 * Construtor do frame
	 * 
	 * @param frameMenuPrincipal
	 * @param isModal
	 * @param consolidacao
	 */
	public FrameProcessarGratuidades(Window frameMenuPrincipal, boolean isModal, ConsolidacaoFinanceira consolidacao) {
		// consolidacao is assigned only after this(...) has loaded the fields and the date. It is
		// first read when processing starts.
		this(frameMenuPrincipal, isModal);
		this.consolidacao = consolidacao;
	}

	public void initComponents() {
		// Método responsável por inserir os componentes no frame
		initTelaInfo("Processamento de Gratuidades", "Processamento de gratuidades...", null);
		panelCenter.setLayout(new GridBagLayout());

		// The fields created here are declared further down, next to the processing code.
		tfDataUltimoProcessamento = new SQLData();

		tfStatus = new TextArea();
		progress = new JProgressBar(0, 100);
		progress.setStringPainted(true);

		tfDataUltimoProcessamento.setState(false);
		tfStatus.setPreferredSize(400, 100);

		panelCenter.add(new Label("Ultimo Processamento:"), label().line(0).col(0).margin(5));
		panelCenter.add(tfDataUltimoProcessamento, grid().line(0).col(1).west().margin(5));

		panelCenter.add(tfStatus, grid().line(1).col(0).expandAll().margin(5).width(5));
		panelCenter.add(progress, grid().line(2).col(0).fill().margin(5).width(5));

		// The base frame's save button becomes the start button; insertOrUpdate below starts
		// processing.
		btSalvar.setText("Iniciar Processamento");
		btSalvar.setMnemonic('I');

		btCancelar = new Botao(this, "Cancelar");
		btCancelar.setText("Cancelar");
		btCancelar.setMnemonic('C');
		btCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelarProcessamento();
			}
		});

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				// A disabled btSalvar marks a run in progress. Closing then shows a message and
				// the window stays open.
				if (!btSalvar.isEnabled()) {
					MessagesDialog.informMessage(FrameProcessarGratuidades.this, "Processamento de Gratuidades Inciado");
					return;
				}
				actionVoltar(null);
			}
		});

		// Botões Padões
		panelSouth.remove(btVoltar);
		// btVoltar is removed and added again so that it follows btCancelar in the south panel.
		panelSouth.add(btCancelar);
		panelSouth.add(btVoltar);
	}

	//
	// PROCESSAMENTO
	//

	public void updateUltimoProcessamento() {
		// Gets null when the lookup fails.
		Date data = findUltimoProcessamento();
		tfDataUltimoProcessamento.setValue(data);
	}

	/**
	 * Static, so it can be called without a frame. Each call creates a new manager, and any
	 * exception is printed and turns into null.
	 */
	public static Date findUltimoProcessamento() {
		try {
			GratuidadesManager gm = FacadeFactoryLocal.newInstance(GratuidadesManager.class);
			Date data = gm.getDataUltimoProcessamentoGratuidades();

			return data;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean insertOrUpdate() {
		// Returns true even if starting failed, because iniciarProcessamento catches its own
		// errors.
		iniciarProcessamento();
		return true;
	}

	/**
	 * The latest status description, written by the polling thread.
	 */
	private String descStatus = "";
	private TextArea tfStatus;
	private JProgressBar progress;
	private SQLData tfDataUltimoProcessamento;

	private Botao btCancelar;

	private void iniciarProcessamento() {
		isProcessado = false;
		try {
			GratuidadesManager gm = FacadeFactoryLocal.newInstance(GratuidadesManager.class);
			// If this call throws, btSalvar stays enabled, no polling starts and the error is
			// shown.
			gm.processarGratuidades(consolidacao);

			// Disabled before the polling thread starts; the thread's finally block enables it
			// again.
			btSalvar.setEnabled(false);

			startAcompanhamentoProcessamento();
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	public void startAcompanhamentoProcessamento() {

		// Runs outside the Swing event thread, so the blocking manager calls and sleeps do not
		// freeze the UI. Component updates are sent through SwingUtilities.invokeLater.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					GratuidadesManager gm = FacadeFactoryLocal
							.newInstance(GratuidadesManager.class);

					// Waits three seconds before the first poll.
					Thread.sleep(3000);
					boolean processando = true;
					// consulta o status a cada 3 segundos até o processamento finalizar
					while (processando) {
						descStatus = gm.getDescStatusProcessamentoGratuidades();
						String status = gm.getStatusProcessamentoGratuidades();
						Integer percentual = gm.getPercentualProcessadoGratuidades();

						// The loop ends only when the status equals FINALIZADO or an exception
						// leaves it.
						if ("FINALIZADO".equals(status)) {
							processando = false;
							isProcessado = "Processamento Finalizado".equals(descStatus);
						} else {
							isProcessado = true;
						}
						// Copies this poll's values into final locals for the Swing task.
						final String desc = descStatus;
						final Integer pct = percentual;
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								tfStatus.setValue(desc);

								progress.setValue(pct);
								progress.setString(pct + "%");
							}
						});

						Thread.sleep(3000);
					}

					// Reached only when the loop ends normally.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							updateUltimoProcessamento();
						}
					});

				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameProcessarGratuidades.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameProcessarGratuidades.this, e);
				} catch (InterruptedException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameProcessarGratuidades.this, e);
				} finally {
					// Re-enabling btSalvar allows closing the window and a new run.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							btSalvar.setEnabled(true);
						}
					});
				}
			}
		};
		// Starts a new thread for each run.
		Thread t = new Thread(run);
		t.start();
	}

	private void cancelarProcessamento() {

	}

	public Panel getPanelContainer() {

		// Builds another layout that holds panelCenter with btSalvar and btCancelar below it, for
		// callers that embed this screen.
		Panel panel = new Panel();
		panel.add(panelCenter, grid().expandAll().line(1));

		Panel panel2 = new Panel();
		panel2.add(btSalvar, grid().margin(5));
		panel2.add(btCancelar, grid().margin(5));
		panel.add(panel2, grid().line(2).expandHorizontal().fill());
		return panel;
	}

	/**
	 * Callers read the result here after a run.
	 */
	public boolean isProcessado() {
		return isProcessado;
	}

	public void setProcessado(boolean isProcessado) {
		this.isProcessado = isProcessado;
	}
}
