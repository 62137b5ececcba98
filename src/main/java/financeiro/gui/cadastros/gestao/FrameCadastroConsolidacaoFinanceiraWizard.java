/*
 * Drives a consolidation through numbered step panels with Previous, Next and Finish buttons. step
 * runs from 1 to ultimoStep. Each step's panel comes from a frame built once in initFrames, and
 * updateStep places that panel in panelCenter. Going forward or finishing requires the current
 * step's frame to report that it has been processed. Finishing asks the manager to close, or only
 * consolidate, the record given to the constructor, inside a Loader that disposes the window on
 * success.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.gui.cadastros.gratuidades.FrameProcessarGratuidades;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;

import jdaap.exceptions.GuiException;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira" )
public class FrameCadastroConsolidacaoFinanceiraWizard extends AbstractFrameCadastro
{
	/**
	 * Current step, kept between 1 and ultimoStep by proximo and anterior.
	 */
	protected int step = 1;
	
	/**
	 * Step count: 3 by default, lowered to 2 by initFrames when the gratuities configuration
	 * processes by plan of account, which drops the third step.
	 */
	protected int ultimoStep = 3;
	
	/**
	 * Set by the closing Loader; it decides the end message and whether the window is disposed.
	 */
	private boolean finalizado = false;
	
	private static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
	protected FrameCadastroConsolidacaoFinanceiraObterDados frame01ObterDados = null;
	protected FrameCadastroConsolidacaoFinanceiraValidacaoDados frame02Validacao = null;
	protected FrameProcessarGratuidades frame03Gratuidades = null;
	
	protected ConsolidacaoFinanceira consolidacao;
	
	String codigoInformado;
	
	protected JButton btAnterior;
	protected JButton btProximo;
	protected JButton btFinalizar;
	
	public FrameCadastroConsolidacaoFinanceiraWizard(Window window, boolean modal, ConsolidacaoFinanceira consolidacao)
	{
		super(window, modal);
		
		this.consolidacao = consolidacao;
		
		// Runs before any step is shown and builds the frames lazily. consolidacao must therefore
		// be assigned first, and the panels and buttons made in initComponents must already exist.
		updateStep();
	}

	public void initFrames()
	{
		frame01ObterDados = new FrameCadastroConsolidacaoFinanceiraObterDados(window, false, consolidacao);
		
		// Subclasses can supply their own step frames through these factory methods. Because they
		// are reached from the constructor, an override runs before the subclass's own field
		// initializers.
		frame02Validacao = getFrameStepValidacaoDados();
		
		frame03Gratuidades = getFrameStepGratuidades();
		
        try 
        {
        	ConfiguracaoGratuidades config = with().findByCache(new ConfiguracaoGratuidades(), Session.getUsuario());
        	
        	// Com processamento por plano de conta, o passo de gratuidades nao e exibido
        	if (config != null && Validate.eq(config.getProcessamentoPorPlanoConta(), 1))
        		ultimoStep = 2;
		} 
        catch (RemoteException e) 
        {
			// A failed lookup is only logged, and ultimoStep keeps its current value.
			e.printStackTrace();
		} 
        catch (GenericException e) 
        {
			e.printStackTrace();
		}
	}
	
	protected FrameCadastroConsolidacaoFinanceiraValidacaoDados getFrameStepValidacaoDados()
	{
		return new FrameCadastroConsolidacaoFinanceiraValidacaoDados(window, false, consolidacao);
	}
	
	protected FrameProcessarGratuidades getFrameStepGratuidades()
	{
		return new FrameProcessarGratuidades(window, false, consolidacao);
	}
	
	public static Dimension getPreferedSizeSteps() 
	{
		return new Dimension(700, 520);
	}

	public void initComponents()
	{
		initTelaInfo("Consolida\u00e7\u00e3o Financeira", "Processamento da Consolida\u00e7\u00e3o de Dados Financeiros...", "consolidacao_financeira_40.png");
		
		panelCenter.setLayout(new BorderLayout());
		// The inherited south-panel buttons are discarded; only Anterior, Próximo and Finalizar
		// remain.
		panelSouth.removeAll();
		
		btAnterior = new JButton("Anterior");
		btAnterior.setMnemonic('A');
		btAnterior.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				anterior();
			}
		});
		
		btProximo = new JButton("Pr\u00f3ximo");
		btProximo.setMnemonic('P');
		btProximo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				proximo();
			}
		});
		
		btFinalizar = new JButton("Finalizar");
		btFinalizar.setMnemonic('F');
		btFinalizar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				finalizar();
			}
		});
		
		panelSouth.setLayout(new GridBagLayout());
		// The empty panel takes all spare width, pushing the three buttons to the right.
		panelSouth.add(new Panel(), grid().line(0).col(0).expandHorizontal());
		panelSouth.add(btAnterior, grid().line(0).col(1));
		panelSouth.add(btProximo, grid().line(0).col(2));
		panelSouth.add(btFinalizar, grid().line(0).col(3));
	}

	protected void actionKeyEnter()
	{
		// Enter finishes on the last step and advances otherwise, matching which button updateStep
		// shows.
		if (step == ultimoStep)
			finalizar();
		else
			proximo();
	}

	public void proximo()
	{
		// Only the current step is checked before moving forward; anterior goes back without any
		// check.
		if (!valida())
			return;
		
		step++;
		
		// With ultimoStep 2 and step 2, step becomes 3 and is set back to 2, so Next on the last
		// step only redraws.
		if (step > ultimoStep)
			step = ultimoStep;
		
		updateStep();
	}
	
	public void anterior()
	{
		step--;
		
		if (step < 1)
			step = 1;
		
		updateStep();
	}
	
	public void finalizar()
	{
		// The button is shown only on the last step, but a direct call is refused elsewhere too;
		// the last step must also be processed.
		if (step != ultimoStep || !valida())
			return;
		
		if (!validaFechamento())
			return;
		
		// Two questions follow. This one cancels the whole action; the one inside the Loader
		// chooses between closing the period and consolidating without closing.
		if (!MessagesDialog.confirmMessageSimNao(this, "Fechar Consolida\u00e7\u00e3o", "Deseja realmente fechar a consolida\u00e7\u00e3o para o per\u00edodo selecionado?"))
			return;
		
		Loader loader = new Loader(this)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				try
				{
					boolean fecharConsolidacao = MessagesDialog.confirmMessageOption("Consolida\u00e7\u00e3o", 
							"Deseja fechar a consolida\u00e7\u00e3o para o per\u00edodo selecionado?", 
							new String[] {"Fechar Consolida\u00e7\u00e3o", "Consolidar os Dados sem Fechar o Per\u00edodo"});
					
					// The chosen option is passed to the manager as the close flag; finalizado
					// becomes true only if the call returns without throwing.
					with(ConsolidacaoFinanceiraManager.class).fecharConsolidacao(consolidacao, fecharConsolidacao, Session.getUsuario());
					
					finalizado = true;
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
					finalizado = false;
					MessagesDialog.showException(FrameCadastroConsolidacaoFinanceiraWizard.this, e);
				} 
				catch (GenericException e)
				{
					e.printStackTrace();
					finalizado = false;
					MessagesDialog.showException(FrameCadastroConsolidacaoFinanceiraWizard.this, e);
				}
			}

			public String getMessagesTermino()
			{
				if (finalizado)
					return "Consolida\u00e7\u00e3o Encerrada com sucesso.";
				
				return null;
			}
			
			@Override
			public String getStringItem(Object obj, int index)
			{
				return "Fechando a Consolida\u00e7\u00e3o Financeira...";
			}
			
			@Override
			public void finish()
			{
				// The window is disposed only after a successful close. On failure it stays open
				// on the last step, so the user can run Finish again.
				if (finalizado)
					feharTela(true);
			}
		};
		
		loader.execute();
	}

	protected boolean validaFechamento()
	{
		// Errors found by the validation step block the close even when that step counts as
		// processed.
		if (frame02Validacao.isErroValidacao())
		{
			MessagesDialog.informMessage(this, "Fechar Consolida\u00e7\u00e3o", "Ap\u00f3s ajustar os erros/inconsist\u00eancias, favor reiniciar o processo de consolida\u00e7\u00e3o");
			return false;
		}
		
		return true;
	}
	
	public boolean valida()
	{
		// Each branch checks only the frame of the current step; any other step value passes.
		if (step == 1)
		{
			if (!frame01ObterDados.isProcessado())
			{
				MessagesDialog.informMessage(this, "Para prosseguir os dados devem ser vinculados a consolida\u00e7\u00e3o");
				return false;
			}
		}
		else if (step == 2)
		{
			if (!frame02Validacao.isProcessado())
			{
				MessagesDialog.informMessage(this, "Para prosseguir deve ser realizada a valida\u00e7\u00e3o dos dados");
				return false;
			}
		}
		else if (step == 3)
		{
			if (!frame03Gratuidades.isProcessado())
			{
				MessagesDialog.informMessage(this, "Para prosseguir deve ser processados os dados de gratuidades");
				return false;
			}
		}
		
		return true;
	}

	public void updateStep()
	{
		// frame01ObterDados is null only before the first call, so the frames and the configured
		// step count are set up once.
		if (frame01ObterDados == null)
			initFrames();
		
		panelCenter.removeAll();
		
		if (step == 1)
		{
			panelCenter.add(frame01ObterDados.getPanelContainer(), BorderLayout.CENTER);
			setOutputMessage("Passo 1 de " + ultimoStep + " - Obtendo dados vinculados a consolida\u00e7\u00e3o do per\u00edodo selecionado...", null, FrameCadastro.INFORMATION);
		}  
		else if (step == 2)
		{
			panelCenter.add(frame02Validacao.getPanelContainer(), BorderLayout.CENTER);
			setOutputMessage("Passo 2 de " + ultimoStep + " - Valida\u00e7\u00e3o de dados...", null, FrameCadastro.INFORMATION);
		}
		else if (step == 3)
		{
			panelCenter.add(frame03Gratuidades.getPanelContainer(), BorderLayout.CENTER);
			setOutputMessage("Passo 3 de " + ultimoStep + " - Processando dados de gratuidades...", null, FrameCadastro.INFORMATION);
		}
		else if (step == 4)
		{
		}
		
		// Exactly one of Next and Finish is visible: Finish on the last step, Next before it.
		if (step == ultimoStep)
		{
			btFinalizar.setVisible(true);
			btProximo.setVisible(false);
		}
		else 
		{
			btFinalizar.setVisible(false);
			btProximo.setVisible(true);
		}
		
		panelCenter.updateUI();
		
		centraliza(this);
	}

	protected void centraliza(Window janela)
	{
		Dimension frameSize = janela.getSize();
		
        // The size is clamped to the screen before centering; a 700x520 window on a 1920x1080
        // screen is placed at (610, 280).
        if (frameSize.height > screenSize.height) 
        	frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width) 
        	frameSize.width = screenSize.width;
        
        janela.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }
	
	@Override
	public void resultConsulta(Object obj)
	{
	}

	@Override
	public void refreshCampos()
	{
	}

	@Override
	public Object populaObjeto(Object obj)
	{
		return null;
	}
	
	protected void sobreEsteRegistro()
	{
	}
	
	public void feharTela(boolean close)
	{
		dispose();
	}

	/**
	 * This does not redraw; the new count takes effect at the next updateStep. A call after
	 * construction overrides the value chosen in initFrames.
	 */
	public void setUltimoStep(int ultimoStep)
	{
		this.ultimoStep = ultimoStep;
	}

	public boolean isFinalizado()
	{
		return finalizado;
	}

	public void setFinalizado(boolean finalizado)
	{
		this.finalizado = finalizado;
	}
}
