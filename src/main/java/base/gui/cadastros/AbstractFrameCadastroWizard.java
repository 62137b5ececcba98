package base.gui.cadastros;

import base.gui.Botao;

import java.awt.CardLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.panel.Panel;

/**
 * Screen that runs its steps (addSteps/addStep) one at a time: Anterior and Próximo move between
 * them, Próximo only when validaStep() accepts the current one, and the last step's button
 * (getLabelBtFinalizar) calls actionFinalizar.
 */
public abstract class AbstractFrameCadastroWizard extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	private final ArrayList<IWizardFrame> steps = new ArrayList<IWizardFrame>();

	private Panel panelSteps;

	private int currentStep;

	protected Botao btAnterior;

	protected Botao btProximo;

	public AbstractFrameCadastroWizard(Window window, boolean modal) {
		super(window, modal);
		panelSteps = new Panel();
		panelSteps.setLayout(new CardLayout());
		btAnterior = new Botao(this, "< Anterior", null, 'A', null);
		btProximo = new Botao(this, "Próximo >", null, 'P', null);
		btAnterior.addActionListener(e -> goToStep(currentStep - 1, false));
		btProximo.addActionListener(e -> {
			if (currentStep == steps.size() - 1)
				actionFinalizar();
			else if (validaStep())
				goToStep(currentStep + 1, false);
		});
		panelSouth.removeAll();
		panelSouth.add(btAnterior);
		panelSouth.add(btProximo);
		panelSouth.add(btVoltar);
		panelCenter.add(panelSteps, grid().expandAll().fill().both());
		addSteps();
		goToStep(0, false);
	}

	protected abstract void addSteps();

	/**
	 * Accepts the current step before the next one is shown.
	 */
	protected abstract boolean validaStep();

	protected abstract void actionFinalizar();

	protected String getLabelBtFinalizar() {
		return "Finalizar";
	}

	protected void addStep(IWizardFrame step) {
		steps.add(step);
		panelSteps.add(step.getContentPanel(), String.valueOf(steps.size() - 1));
	}

	/**
	 * Shows the step at that position; with valida, only when the current step is accepted.
	 */
	public void goToStep(int posicao, boolean valida) {
		if (posicao < 0 || posicao >= steps.size() || valida && !validaStep())
			return;
		currentStep = posicao;
		((CardLayout) panelSteps.getLayout()).show(panelSteps, String.valueOf(posicao));
		btAnterior.setEnabled(posicao > 0);
		btProximo.setText(posicao == steps.size() - 1 ? getLabelBtFinalizar() : "Próximo >");
		steps.get(posicao).onStepSelected();
		pack();
	}

	public int getCurrentStepPosition() {
		return currentStep;
	}

	public IWizardFrame getCurrentStepFrame() {
		return steps.get(currentStep);
	}

	public Botao getBtAnterior() {
		return btAnterior;
	}

	@Override
	public void changeState(boolean state) {
	}
}
