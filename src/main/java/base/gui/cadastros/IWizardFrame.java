package base.gui.cadastros;

import jdaap.gui.components.panel.Panel;

/**
 * A step of a wizard (AbstractFrameCadastroWizard): the panel it shows, its check before the
 * next step, and what it does when it becomes the current step.
 */
public interface IWizardFrame {

	Panel getContentPanel();

	boolean validaStep();

	void onStepSelected();
}
