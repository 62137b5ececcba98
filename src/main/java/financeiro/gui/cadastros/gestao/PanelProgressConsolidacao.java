/*
 * A panel that wraps a 0 to 100 progress bar. Value and text changes are posted to the Swing event
 * thread with invokeLater, so callers may update it from a worker thread.
 */
package financeiro.gui.cadastros.gestao;

import base.beansutils.FinanceiroUtil;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import jdaap.gui.components.panel.Panel;

public class PanelProgressConsolidacao extends Panel {


	private JProgressBar progress;
	
	
	
	
	
	
	public PanelProgressConsolidacao() {
		super();
		initComponents();
	}

	public void initComponents(){
		this.setPreferredSize(100, 40);
		progress = new JProgressBar(0, 100);
		
		progress.setStringPainted(true);
		this.add(progress, grid().expandHorizontal().fill());
	}
	
	/**
	 * The null check covers a bar cleared through setProgress(JProgressBar).
	 */
	public void setProgress(final Integer value){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if(PanelProgressConsolidacao.this.progress != null) {
					PanelProgressConsolidacao.this.progress.setValue(value);
				}
			}
		});
	}
	
	/**
	 * The text is value times 100 divided by the bar's maximum. With the default maximum of 100 it
	 * equals value: 45 shows as 45 percent.
	 */
	public void setPercentual(final Integer value) {
		setProgress(value);
		setText(FinanceiroUtil.divide(value.intValue() * 100, progress.getMaximum(), 1) + "%");
	}


	@Override
	public void setText(final String text){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progress.setString(text);
				progress.updateUI();
			}
		});
	}
	
	public JProgressBar getProgress() {
		return progress;
	}

	/**
	 * Replacing the bar only swaps the reference; the new bar is not added to the panel.
	 */
	public void setProgress(JProgressBar progress) {
		this.progress = progress;
	}
	
}
