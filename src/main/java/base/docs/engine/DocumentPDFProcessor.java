/*
 * Merges PDF files page by page into one output file with the lowagie PdfCopy writer, which
 * imports each page as it stands.
 */
package base.docs.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

/**
 * Work on PDF files.
 */
public class DocumentPDFProcessor {

	private static final DocumentPDFProcessor instance = new DocumentPDFProcessor();

	public static DocumentPDFProcessor getInstance() {
		return instance;
	}

	/** Writes the pages of the sources, in order, into output and returns it. */
	public File mergePdfs(List<File> sources, File output) throws IOException, DocumentException {
		Document document = new Document();
		try (OutputStream os = new FileOutputStream(output)) {
			PdfCopy copy = new PdfCopy(document, os);
			document.open();
			for (File source : sources) {
				PdfReader reader = new PdfReader(source.getAbsolutePath());
				// Pages are numbered from 1 up to getNumberOfPages inclusive.
				for (int i = 1; i <= reader.getNumberOfPages(); i++) {
					copy.addPage(copy.getImportedPage(reader, i));
				}
				// freeReader writes out what the copied pages took from this reader before it is
				// closed, so each source is finished before the next is opened.
				copy.freeReader(reader);
				reader.close();
			}
			// Closing the document writes the end of the PDF, and this has to happen before the
			// try closes the file stream.
			document.close();
		}
		return output;
	}
}
