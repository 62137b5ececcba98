package base.util;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import base.storage.IStorable;
import base.storage.StorageFile;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Copies the stored file of a record to this computer.
 */
public class FileDownloadUtil {

	/**
	 * @param abrir open the copy with the system's program for it
	 * @param escolherDestino ask where to save it (else it goes to the temporary folder)
	 * @return the copy, or null when the user cancelled the choice of where to save it
	 */
	public static File download(Component parent, boolean abrir, IStorable storable, boolean escolherDestino) throws Exception {
		StorageFile filtro = new StorageFile();
		filtro.setTipoReferencia(storable.storageTipoReferencia());
		filtro.setIdReferencia(storable.storageIdReferencia());
		ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
		ArrayList<?> files = om.findByOthersFields(filtro, null);
		if (files == null || files.isEmpty() || ((StorageFile) files.get(0)).getCaminho() == null) {
			throw new GenericException("Arquivo não encontrado no armazenamento.");
		}
		File origem = new File(((StorageFile) files.get(0)).getCaminho());
		if (!origem.isFile()) {
			throw new GenericException("Arquivo não encontrado no armazenamento: " + origem.getName());
		}
		String nome = storable.localFilename() != null ? storable.localFilename() : origem.getName();
		File destino = new File(System.getProperty("java.io.tmpdir"), nome);
		if (escolherDestino) {
			destino = escolher(parent, destino);
			if (destino == null) {
				return null;
			}
		}
		Files.copy(origem.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (abrir && Desktop.isDesktopSupported()) {
			Desktop.getDesktop().open(destino);
		}
		return destino;
	}

	private static File escolher(Component parent, File sugestao) throws Exception {
		AtomicReference<File> escolhido = new AtomicReference<>();
		Runnable dialogo = () -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setSelectedFile(new File(sugestao.getName()));
			if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
				escolhido.set(chooser.getSelectedFile());
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			dialogo.run();
		} else {
			SwingUtilities.invokeAndWait(dialogo);
		}
		return escolhido.get();
	}
}
