package base.gui.printers;

import base.printers.PrinterMatricialDefault;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

import swa.persistency.exceptions.GenericException;

/**
 * Sends receipts (plain text for matrix printers) and PDF files to the printers of this machine.
 */
public class ImpressoraController {

	private static ImpressoraController instance;

	public static synchronized ImpressoraController getInstance() {
		if (instance == null)
			instance = new ImpressoraController();
		return instance;
	}

	/**
	 * The matrix printer layout named in the configuration; null when none is named (the default),
	 * so that the screens go on to their own receipt paths.
	 */
	public static PrinterMatricialDefault getModelPrinterSystem(String classe) throws GenericException {
		if (classe == null || classe.trim().isEmpty())
			return null;
		try {
			return (PrinterMatricialDefault) Class.forName(classe.trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new GenericException("Impressora matricial não encontrada: " + classe);
		}
	}

	/**
	 * Prints the text on the default printer (BEMATECH and other text printers).
	 */
	public void imprime(String texto) throws GenericException {
		PrintService impressora = PrintServiceLookup.lookupDefaultPrintService();
		if (impressora == null)
			throw new GenericException("Nenhuma impressora padrão encontrada.");
		try {
			DocPrintJob job = impressora.createPrintJob();
			job.print(new SimpleDoc(new ByteArrayInputStream(texto.getBytes(StandardCharsets.ISO_8859_1)), DocFlavor.INPUT_STREAM.AUTOSENSE, null), null);
		} catch (Exception e) {
			throw new GenericException("Falha ao imprimir: " + e.getMessage());
		}
	}

	/**
	 * Prints a receipt (DIEBOLD and generic printers): the text followed by a form feed.
	 */
	public void imprimeRecibo(String texto) throws GenericException {
		imprime(texto + "\f");
	}

	/**
	 * Prints the PDF through the desktop's print command, on the default printer.
	 */
	public void imprimePDFComImpressoraPadraoDoUsuario(File arquivo) throws GenericException {
		try {
			Desktop.getDesktop().print(arquivo);
		} catch (Exception e) {
			throw new GenericException("Falha ao imprimir " + arquivo.getName() + ": " + e.getMessage());
		}
	}

	/**
	 * The user's configuration (ConfiguracaoUsuario) names no printer of its own, so the PDF goes
	 * to the default printer.
	 */
	public void imprimePDFComImpressoraDaConfiguracaoDoUsuario(File arquivo) throws GenericException {
		imprimePDFComImpressoraPadraoDoUsuario(arquivo);
	}
}
