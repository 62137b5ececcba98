/*
 * Lets the user pick a file with a button that opens a file chooser over the owner component, then
 * shows the chosen path in a read-only text field beside it. The chosen File is kept on the panel,
 * and listeners added beforehand are told after each approved choice. The same chooser serves
 * every opening, so filters and the directory set on it stay in force.
 */
package jdaap.gui.components.text;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import jdaap.gui.components.IComponent;

/**
 * A file chosen through its button: the field shows its path.
 */
public class FileField extends JPanel implements IComponent {
	private static final long serialVersionUID = 1L;

	private final Component owner;
	private final TextField tfArquivo = new TextField();
	private final JButton btArquivo = new JButton("...");
	private final JFileChooser chooser = new JFileChooser();
	private final ArrayList<ActionListener> afterSelection = new ArrayList<ActionListener>();
	private File file;

	public FileField(Component owner) {
		super(new GridBagLayout());
		this.owner = owner;
		// Only the button changes the path; text in the field never becomes the chosen file.
		tfArquivo.setEditable(false);
		btArquivo.setPreferredSize(new Dimension(30, 23));
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		// The text field takes all extra width, while the button keeps its 30-pixel width.
		c.weightx = 1;
		add(tfArquivo, c);
		c.weightx = 0;
		c.gridx = 1;
		add(btArquivo, c);
		btArquivo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				escolherArquivo();
			}
		});
	}

	private void escolherArquivo() {
		// Cancelling or closing the dialog keeps the earlier file and path and calls no listener.
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		file = chooser.getSelectedFile();
		tfArquivo.setValue(file.getAbsolutePath());
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "arquivo");
		// Listeners run in the order they were added, each with this panel as the event source and
		// the command "arquivo".
		for (ActionListener l : afterSelection) {
			l.actionPerformed(event);
		}
	}

	/** The chosen file, or null. */
	public File getValue() {
		return file;
	}

	public void clear() {
		// Clearing calls no listener.
		file = null;
		tfArquivo.clear();
	}

	public void setState(boolean state) {
		btArquivo.setEnabled(state);
	}

	public JButton getBtArquivo() {
		return btArquivo;
	}

	public JFileChooser getChooser() {
		return chooser;
	}

	/** Lists only files of these extensions, such as "pdf" (or ".pdf"). */
	public void setAllowedExtensions(String[] extensoes) {
		// A single leading dot is dropped for matching, while the filter's label keeps the strings
		// as given: {".pdf", "txt"} matches pdf and txt files under the label ".pdf, txt".
		String[] semPonto = java.util.Arrays.stream(extensoes).map(e -> e.replaceFirst("^\\.", "")).toArray(String[]::new);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensoes), semPonto));
	}

	public void setDefaultDirectory(File directory) {
		chooser.setCurrentDirectory(directory);
	}

	public void addAfterFileSelectionListener(ActionListener listener) {
		afterSelection.add(listener);
	}

	public void setPlaceHolder(String placeHolder) {
		tfArquivo.setPlaceHolder(placeHolder);
	}

	public void setPreferredSize(int width) {
		setPreferredSize(new Dimension(width, 23));
		setMinimumSize(new Dimension(width, 23));
	}
}
