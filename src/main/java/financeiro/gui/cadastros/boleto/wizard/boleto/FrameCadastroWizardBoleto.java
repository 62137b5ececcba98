/*
 * Runs a four-step wizard that registers a new receiving method: bank/account data, options, bank
 * instructions and cedente data. Each step is a separate sub-frame whose center panel is swapped
 * into this window. Each sub-frame holds a reference back to this wizard, which keeps the shared
 * MetodoRecebimento. Moving forward or back goes through updateStep, which validates, swaps panels
 * and calls actionAtualizarDados on the frame before the one shown. finalizar then inserts the
 * method together with the step 3 instructions through a Loader.
 */
package financeiro.gui.cadastros.boleto.wizard.boleto;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.MetodoRecebimentoInstrucao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "wizard.boleto.cadastro.novo.cedente")
public class FrameCadastroWizardBoleto extends FrameCadastroModelo2 {

	/**
	 * Current step, kept between 1 and ultimoStep by anterior and proximo.
	 */
	protected Integer step = 1;
	protected Integer ultimoStep = 4;
	
	protected MetodoRecebimento metodoRecebimento = null;
	
	protected FrameCadastroWizardBoletoDadosBancoConta frameDadosBancoConta = null;
	protected FrameCadastroWizardBoletoOpcoes frameOpcoes = null;
	protected FrameCadastroWizardBoletoInstrucoesBancarias frameInstrucoesBancarias = null;
	protected FrameCadastroWizardBoletoDadosCedente frameDadosCedente = null;
	
	/**
	 * Read once when the class loads, so centraliza never sees later changes of screen size.
	 */
	private static Dimension screenSize;
	
	static {
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	}
	
	public FrameCadastroWizardBoleto(Window parent, boolean modal) {
		super(parent, modal);
		// Shows step 1; initComponents must already have created the buttons that updateStep
		// toggles.
		updateStep();
	}
	
	@Override
	public boolean insertOrUpdate() {
		return false;
	}
	
	public void initFrames() {
		// Each sub-frame is created non-modal and handed this wizard as its reference.
		frameDadosBancoConta = new FrameCadastroWizardBoletoDadosBancoConta(this, false);
		frameDadosBancoConta.setReferenciaStepDadosMetodoRecebimento(this);
		frameOpcoes = new FrameCadastroWizardBoletoOpcoes(this, false);
		frameOpcoes.setReferenciaStepDadosMetodoRecebimento(this);
		frameInstrucoesBancarias = new FrameCadastroWizardBoletoInstrucoesBancarias(this, false);
		frameInstrucoesBancarias.setReferenciaStepDadosMetodoRecebimento(this);
		frameDadosCedente = new FrameCadastroWizardBoletoDadosCedente(this, false);
		frameDadosCedente.setReferenciaStepDadosMetodoRecebimento(this);

	}
	
	private Botao btAnterior;
	private Botao btProximo;
	private Botao btFinalizar;
	
	@Override
	public void initComponents() {
		initTelaInfo("Cadastro de Novo Cedente", "", null);
		
		this.panelCenter.setLayout(new BorderLayout());
		
		this.panelSouth.removeAll();

		btAnterior = new Botao(this,"Anterior", null, 'A', null);
		btAnterior.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				anterior();
			}
		});

		btProximo = new Botao(this, "Próximo", null, 'P', null);
		btProximo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proximo();
			}
		});

		btFinalizar = new Botao(this, "Finalizar", null, 'F', null);
		btFinalizar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finalizar();
			}
		});
		this.panelSouth.setLayout(new GridBagLayout());
		
		// An empty panel in column 0 takes the spare width, pushing the three buttons to the
		// right.
		this.panelSouth.add(new Panel(), grid().line(0).col(0).expandHorizontal());

		this.panelSouth.add(btAnterior, grid().pos(0, 1));
		this.panelSouth.add(btProximo, grid().pos(0, 2));
		this.panelSouth.add(btFinalizar, grid().pos(0, 3));
	}
	
	@Override
	protected void actionKeyEnter() {
		if(step == ultimoStep) {
			finalizar();
		} else {
			proximo();
		}
	}

	public void anterior() {
		step--;
		if (step < 1) {
			step = 1;
		}
		updateStep();
	}

	public void proximo() {
		// Example: at step 4 the value becomes 5 and is clamped back to 4, so updateStep only
		// redraws step 4.
		step++;
		if (step > ultimoStep) {
			step = ultimoStep;
		}
		updateStep();
	}

	public void finalizar() {
		// Three guards in order: the wizard must be on the last step, the cedente fields must
		// pass, and the user must confirm.
		if(step != ultimoStep) {return;}
		if(frameDadosCedente.validaCampos() == false) {return;}
		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmar", "Deseja realmente cadastrar este método de recebimento?")) {
			return;
		}
		
		Loader loader = new Loader(this) {
		
			// Collects exception messages; an empty string means success, and it decides both the
			// final message and whether the window closes.
			String erros = "";
			
			public void executaAtividade(Object obj) throws GuiException {
				
				try {
					// Cedente fields are pulled in first so that the MetodoRecebimento read next
					// includes them; the stored object is then replaced by the one the manager
					// returns.
					frameDadosCedente.actionAtualizarCampos();
					MetodoRecebimento toInsert = getMetodoRecebimento();
					ArrayList<MetodoRecebimentoInstrucao> instrucoesToInsert = frameInstrucoesBancarias.getMetodoInstrucao();
					toInsert = FrameCadastroWizardBoleto.with(MetodoRecebimentoManager.class).insertNovoMetodoRecebimento(toInsert, instrucoesToInsert, Session.getUsuario());
					setMetodoRecebimento(toInsert);
				} catch (Exception e) {
					e.printStackTrace();
					erros += e.getMessage();
				}
			}
			
			public String getMessagesTermino() {
				if (!erros.isEmpty()) {
					return "Erro ao cadastrar o método de recebimento.\n\n" + "Motivo:" + "\n" + erros;
				} else {
					return "Método de recebimento cadastrado com sucesso.";
				}
			
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Cadastrando novo método de recebimento...";
			}
			
			@Override
			public void finish() {
				// On error the wizard stays open with its data, so the user can correct it and try
				// again.
				if (erros.isEmpty()) {
					fecharTela();
				}
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	public void updateStep() {
		// Sub-frames are created lazily on the first call, which the constructor makes.
		if (frameDadosBancoConta == null) {
			initFrames();
		}
		

		// Leaving a step is checked through valida; on failure the step number goes back by one
		// and the panels are left as they were.
		if (step > 1) {
			if (valida() == false) {
				step--;
				return;
			}
		}
		// Each branch shows one sub-frame's panel and calls actionAtualizarDados on the frame of
		// the preceding step, whichever direction the user moved.
		panelCenter.removeAll();

		if (step == 1) {
			panelCenter.add(frameDadosBancoConta.getPanelCenter(), BorderLayout.CENTER);
			setOutputMessage("Passo 1 de " + ultimoStep + " - Informe os dados de banco/conta...", null,
					FrameCadastro.INFORMATION);
		} else if (step == 2) {
			panelCenter.add(frameOpcoes.getPanelCenter(), BorderLayout.CENTER);
			setOutputMessage("Passo 2 de " + ultimoStep + " - Informe as opções...", null,
					FrameCadastro.INFORMATION);
			frameDadosBancoConta.actionAtualizarDados();
		} else if (step == 3) {
			panelCenter.add(frameInstrucoesBancarias.getPanelCenter(), BorderLayout.CENTER);
			setOutputMessage("Passo 3 de " + ultimoStep + " - Informe as instruções bancárias...", null,
					FrameCadastro.INFORMATION);
			frameOpcoes.actionAtualizarDados();
		} else if (step == 4) {
			panelCenter.add(frameDadosCedente.getPanelCenter(), BorderLayout.CENTER);
			setOutputMessage("Passo 4 de " + ultimoStep + " - Informe os dados de cedente...", null,
					FrameCadastro.INFORMATION);
			frameInstrucoesBancarias.actionAtualizarDados();
		}

		if (step == 1) {
			btAnterior.setVisible(false);
		} else {
			btAnterior.setVisible(true);
		}

		if (step == ultimoStep) {
			btFinalizar.setVisible(true);
			btProximo.setVisible(false);
		} else {
			btFinalizar.setVisible(false);
			btProximo.setVisible(true);
		}
		panelCenter.updateUI();
		pack();
		centraliza(this);
	}

	public boolean valida() {
		
		// The step checked is this.step minus one, and only step 1 has checks, so any move that
		// lands on step 2 validates the bank/account fields while the rest pass.
		Integer step = this.step - 1;
		
		boolean valido = true;
		if (step == 1) {
			valido = frameDadosBancoConta.validaCampos();
		} 
		return valido;
	}

	private void centraliza(Window janela) {

		// getSize returns a copy, so clamping changes only the computed position. Example: on a
		// 1920x1080 screen an 800x1200 window is treated as 800x1080 and placed at (560, 0).
		Dimension frameSize = janela.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		} // fim do if
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		} // fim do if
		janela.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
	}

	public MetodoRecebimento getMetodoRecebimento() {
		return metodoRecebimento;
	}

	public void setMetodoRecebimento(MetodoRecebimento metodoRecebimento) {
		this.metodoRecebimento = metodoRecebimento;
	}
	
	public void fecharTela() {
		this.dispose();
	}

}
