package base.gui.reports;

import base.persistencia.tables.permissoes.Org;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;

import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Stand-in for the report engine: the compiled report layouts (*.jasper) and their engine are not
 * part of this program, so showReport tells the user which report was asked for with which
 * parameters. PDF files the managers produce are opened for real.
 */
public class ReportsPrinter {

	private static ReportsPrinter instance;

	public static synchronized ReportsPrinter getInstance() {
		if (instance == null)
			instance = new ReportsPrinter();
		return instance;
	}

	public void showReport(String jasper, Map parametros, Org org) throws GenericException {
		showReport(null, jasper, parametros, org);
	}

	public void showReport(Window owner, String jasper, Map parametros) throws GenericException {
		showReport(owner, jasper, parametros, (Org) null);
	}

	public void showReport(Window owner, String jasper, Map parametros, Org org) throws GenericException {
		informar(owner, jasper, parametros);
	}

	public void showReport(Window owner, String jasper, Map parametros, Collection dados) throws GenericException {
		informar(owner, jasper, parametros);
	}

	private void informar(Window owner, String jasper, Map parametros) {
		MessagesDialog.informMessage(owner, "Relatório", "O layout do relatório " + jasper
				+ " não está disponível nesta instalação.\nParâmetros: " + parametros);
	}

	/**
	 * Writes the PDF into a temporary file named after nome and opens it with the desktop viewer.
	 */
	public static void openByteAsPDFFile(Window owner, byte[] bytes, String nome) throws GenericException {
		try {
			File arquivo = File.createTempFile(nome + "_", ".pdf");
			Files.write(arquivo.toPath(), bytes);
			Desktop.getDesktop().open(arquivo);
		} catch (Exception e) {
			throw new GenericException("Não foi possível abrir o arquivo " + nome + ": " + e.getMessage(), e);
		}
	}
}
