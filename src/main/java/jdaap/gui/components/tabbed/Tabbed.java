package jdaap.gui.components.tabbed;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane whose tabs are chosen and read by their titles.
 */
public class Tabbed extends JTabbedPane {

	public Tabbed() {
	}

	public void setPreferredSize(int width, int height) {
		setPreferredSize(new java.awt.Dimension(width, height));
	}

	/**
	 * Title of the tab at index; null for -1, the index of no tab, which change listeners read
	 * while the tabs are removed.
	 */
	@Override
	public String getTitleAt(int index) {
		return index < 0 ? null : super.getTitleAt(index);
	}

	/** Title of the tab shown, or null when there is none. */
	public String getSelectedTabName() {
		int index = getSelectedIndex();
		return index < 0 ? null : getTitleAt(index);
	}

	/** Shows the tab with this title; nothing changes when there is none. */
	public void setSelectedTab(String title) {
		int index = indexOfTab(title);
		if (index >= 0) {
			setSelectedIndex(index);
		}
	}
}
