package jdaap.gui.util;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;

import jdaap.exceptions.GuiException;
import jdaap.lib.gui.browser.BrowserSupport;

/**
 * Files shown to the user: written to the temporary folder, opened by the system's program, or
 * saved where the user chooses.
 */
public class FileAction {

	/** Writes the content into a file of that name in the temporary folder. */
	public static File saveToTmpFile(String nome, byte[] conteudo) throws GuiException {
		try {
			File file = new File(System.getProperty("java.io.tmpdir"), new File(nome).getName());
			Files.write(file.toPath(), conteudo);
			return file;
		} catch (IOException e) {
			throw new GuiException(e);
		}
	}

	/** Opens the file (or folder) with the system's program for it. */
	public static void openFile(File file) throws GuiException {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			} else {
				new ProcessBuilder("xdg-open", file.getAbsolutePath()).start();
			}
		} catch (IOException e) {
			throw new GuiException(e);
		}
	}

	public static void openURI(String uri) {
		BrowserSupport.openURL(URI.create(uri).toString());
	}

	/** Lets the user copy the file to a place of their choice; false when cancelled. */
	public static boolean saveToFile(File file, Component owner) throws GuiException {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(file.getName()));
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		try {
			Files.copy(file.toPath(), chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			throw new GuiException(e);
		}
	}

	public static boolean saveToFile(File file) throws GuiException {
		return saveToFile(file, null);
	}
}
