/*
 * Gathers files dropped on the dashed label or picked in a file chooser opened by clicking it, and
 * lists them in a table with a button that removes the selected rows. Both ways go through
 * adiciona, which refuses files over the size limit with a message, skips anything not a regular
 * file and any duplicate, then refreshes the table once. files is the single list behind both the
 * table and getSelectedFiles.
 */
package jdaap.gui.components.chooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.messages.MessagesDialog;

/**
 * Picks several files, dropped on its panel or chosen in a file chooser, and lists them;
 * a file larger than the size limit (in megabytes) is refused.
 */
public class MultiFileChooser extends JPanel {

	private final Window owner;
	private Integer maxFileSize;
	private ArrayList<File> files = new ArrayList<File>();
	private JLabel panelDragAndDrop = new JLabel("Arraste os arquivos para cá ou clique para escolher", SwingConstants.CENTER);
	/**
	 * Each row is a File; cells are computed here, column 1 in whole kilobytes, so 5000 bytes
	 * shows 4.
	 */
	private TableBase table = new TableBase(new TableModelBase(new String[] { "Arquivo", "Tamanho (KB)" }, new String[] { "name", "length" }), new Integer[] { 300, 100 }, new Integer[0], false) {
		@Override
		public Object getValueAt(int row, int column) {
			File f = getRowValue(row);
			return column == 0 ? f.getName() : f.length() / 1024;
		}
	};
	private Scroll scroll = new Scroll(table);

	public MultiFileChooser(Window owner, int maxFileSize) {
		super(new BorderLayout(4, 4));
		this.owner = owner;
		this.maxFileSize = maxFileSize;
		// Given once; later changes happen on files itself and are followed by
		// fireTableDataChanged.
		table.setDados(files);
		panelDragAndDrop.setBorder(BorderFactory.createDashedBorder(Color.GRAY));
		panelDragAndDrop.setPreferredSize(new Dimension(300, 50));
		panelDragAndDrop.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				escolher();
			}
		});
		panelDragAndDrop.setTransferHandler(new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport support) {
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			@SuppressWarnings("unchecked")
			public boolean importData(TransferSupport support) {
				try {
					// Any failure reading the drop adds nothing and tells Swing the import failed.
					adiciona((List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
		JButton remover = new JButton("Remover");
		remover.addActionListener(e -> {
			// Every selected file leaves the list.
			files.removeAll(table.getSelectedItens());
			table.fireTableDataChanged();
		});
		JPanel botoes = new JPanel(new BorderLayout());
		botoes.add(remover, BorderLayout.EAST);
		add(panelDragAndDrop, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		add(botoes, BorderLayout.SOUTH);
	}

	private void escolher() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
			adiciona(java.util.Arrays.asList(chooser.getSelectedFiles()));
		}
	}

	private void adiciona(List<File> novos) {
		for (File f : novos) {
			// The limit is in bytes, computed as long to stay clear of int overflow, so 5 MB gives
			// 5,242,880; a null limit lets any size through. A refused file does not stop the
			// rest.
			if (maxFileSize != null && f.length() > maxFileSize * 1024L * 1024L) {
				MessagesDialog.informMessage(owner, "O arquivo " + f.getName() + " ultrapassa o tamanho máximo de " + maxFileSize + " MB.");
			} else if (f.isFile() && !files.contains(f)) {
				files.add(f);
			}
		}
		table.fireTableDataChanged();
	}

	public ArrayList<File> getSelectedFiles() {
		// The list itself, not a copy.
		return files;
	}

	/**
	 * Applies to files added afterwards; null removes the limit.
	 */
	public void setMaxFileSize(Integer maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setPreferredSizePanelDragAndDrop(int width, int height) {
		panelDragAndDrop.setPreferredSize(new Dimension(width, height));
	}

	public void setPreferredSizeTable(int width, int height) {
		scroll.setPreferredSize(width, height);
	}
}
