/*
 * Adds an Exportar menu to the inherited record screen and sends Salvar through the overridable
 * salvar(), reading its outcome from the salvo flag. The menu asks for one file per table that
 * getTablesToExport returns and writes each table as a spreadsheet. It stops at the first
 * cancelled file choice or failed write.
 */
package base.gui.cadastros;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.ExcelExport;

/**
 * Base of the large control screens: Salvar calls salvar() (by default insertOrUpdate), and the
 * tables of getTablesToExport can be exported to spreadsheets from the menu.
 */
public abstract class JAbstractFrameCadastro extends FrameCadastroModelo2 {

	private static final long serialVersionUID = 1L;

	private boolean salvo = true;

	public JAbstractFrameCadastro(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void constructMenu(JMenuBar menu, FrameCadastro frame) {
		super.constructMenu(menu, frame);
		JMenu exportar = new JMenu("Exportar");
		exportar.setMnemonic('x');
		JMenuItem excel = new JMenuItem("Tabelas para Excel");
		excel.addActionListener(e -> exportarTabelas());
		exportar.add(excel);
		menu.add(exportar);
	}

	@Override
	public boolean actionSalvar(java.awt.event.ActionEvent ae) {
		if (!validaCampos())
			return false;
		// salvo is reset before each save, so a salvar override that never sets it counts as a
		// success.
		salvo = true;
		salvar();
		return salvo;
	}

	public void salvar() {
		salvo = insertOrUpdate();
	}

	/**
	 * The tables the Exportar menu writes, one file each.
	 */
	protected ArrayList<TableBase> getTablesToExport() {
		// The default list is empty, so the menu only reports that this screen has nothing to
		// export.
		return new ArrayList<TableBase>(0);
	}

	private void exportarTabelas() {
		ArrayList<TableBase> tabelas = getTablesToExport();
		if (tabelas == null || tabelas.isEmpty()) {
			MessagesDialog.informMessage(this, "Não há tabelas para exportar nesta tela.");
			return;
		}
		for (int i = 0; i < tabelas.size(); i++) {
			// The table number is added only when there are several tables: with two tables on a
			// screen titled Clientes, the suggested names are Clientes_1.xls and Clientes_2.xls.
			File arquivo = MessagesDialog.openFileChosser(this, false, getTitle() + (tabelas.size() > 1 ? "_" + (i + 1) : "") + ".xls");
			// A cancelled choice ends the export without the completion message; files already
			// written are kept.
			if (arquivo == null)
				return;
			try {
				ExcelExport.exportXLS(tabelas.get(i), arquivo);
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return;
			}
		}
		MessagesDialog.informMessage(this, "Exportação concluída.");
	}
}
