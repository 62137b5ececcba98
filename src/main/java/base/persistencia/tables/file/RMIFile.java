package base.persistencia.tables.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * A file passed between client and managers by value: its content with the name it had.
 * fileName is the name as given (a file read from disk gives its name, without folders, as the
 * callers store and attach it), onlyFileName the name without folders.
 */
public class RMIFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] content;
	private String fileName;
	private String onlyFileName;
	private String contentType;
	private Long size;

	public RMIFile(byte[] content, String fileName, String onlyFileName, String contentType, Long size) {
		this.content = content;
		this.fileName = fileName;
		this.onlyFileName = onlyFileName;
		this.contentType = contentType;
		this.size = size;
	}

	/**
	 * Reads the whole file.
	 */
	public RMIFile(File file) throws IOException {
		this(FileUtils.readFileToByteArray(file), file.getName(), file.getName(), Files.probeContentType(file.toPath()), file.length());
	}

	public byte[] getContent() {
		return content;
	}

	public String getFileName() {
		return fileName;
	}

	public String getOnlyFileName() {
		return onlyFileName;
	}

	public String getContentType() {
		return contentType;
	}

	public Long getSize() {
		return size;
	}

	/**
	 * The name without folders and without its extension ("remessa.txt" gives "remessa").
	 */
	public String getFilenameWithoutExtension() {
		return FilenameUtils.getBaseName(onlyFileName);
	}

	/**
	 * The extension without the dot, empty when the name has none.
	 */
	public String getOnlyExtension() {
		return FilenameUtils.getExtension(onlyFileName);
	}

	/**
	 * The content as text; the files read this way (bank returns, CSV) are ISO-8859-1.
	 */
	public Reader getReader() {
		return new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.ISO_8859_1);
	}

	public static File toTmpFile(RMIFile file) throws IOException {
		return toTmpFile(file, false);
	}

	/**
	 * Writes the content to a new file in the temporary folder under the file's own name
	 * (so its extension stays); with deleteOnExit the file goes when the program ends.
	 */
	public static File toTmpFile(RMIFile file, boolean deleteOnExit) throws IOException {
		File dir = Files.createTempDirectory("rmifile").toFile();
		File tmp = new File(dir, file.getOnlyFileName());
		FileUtils.writeByteArrayToFile(tmp, file.getContent());
		if (deleteOnExit) {
			tmp.deleteOnExit();
			dir.deleteOnExit();
		}
		return tmp;
	}
}
