/*
 * Produces report output for clients. A name ending in .jasper is filled as a JasperReports layout
 * and exported to PDF. Any other name is a class implementing AbstractReportInterface, built with
 * its no-argument constructor, which writes its PDF into a fresh temporary folder whose bytes are
 * returned. Boleto reports that only name their file are drawn here, row by row, from the report's
 * query. Each call opens and closes its own transaction for the database connection.
 */
package base.manager.impl.reports;

import base.gui.reports.ReportsPrinter;
import base.gui.reports.pdf.AbstractReportInterface;
import base.manager.reports.ReportsManager;
import base.persistencia.tables.permissoes.Usuario;

import com.lowagie.text.DocumentException;

import financeiro.boleto.BoletoGeral;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;

import org.apache.commons.io.FileUtils;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;
import org.jboleto.control.Generator;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class ReportsManagerImpl extends ObjectManagerImpl implements ReportsManager {

	public ReportsManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public byte[] geraRelatorioPDFtoByte(String report, Map<String, Object> parametros, Usuario usuario) throws RemoteException, GenericException {
		if (report.endsWith(".jasper"))
			return geraRelatorioJasper(report, parametros);
		AbstractReportInterface relatorio = newReport(report);
		Transaction trx = DataModulo.newTransaction();
		File diretorio = null;
		try {
			trx.startTransaction();
			diretorio = Files.createTempDirectory("report").toFile();
			// iniciar returns the PDF's name relative to diretorio, which is why the file is
			// resolved against that folder.
			String arquivo = relatorio.iniciar(diretorio.getAbsolutePath(), null, parametros, trx.getConnection(), usuario);
			File pdf = new File(diretorio, arquivo);
			// A boleto report only names its file: its boletos are drawn by the boleto library.
			if (!pdf.isFile() && relatorio instanceof BoletoGeral) {
				desenhaBoletos((BoletoGeral) relatorio, parametros, trx, usuario, pdf);
			}
			return FileUtils.readFileToByteArray(pdf);
		} catch (IOException | SQLException | DocumentException e) {
			throw new GenericException(e);
		} finally {
			close(trx);
			// deleteQuietly also accepts the null left when the temporary folder could not be
			// created, and it removes the folder with everything in it.
			FileUtils.deleteQuietly(diretorio);
		}
	}

	@Override
	public Object getReportAsObject(String report, Map<String, Object> parametros, Usuario usuario) throws RemoteException, GenericException {
		AbstractReportInterface relatorio = newReport(report);
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			// The method is looked up on the report's runtime class with these exact parameter
			// types. A report without such a public method ends in the "não gera objetos" error.
			return relatorio.getClass().getMethod("getReportAsObject", Map.class, Connection.class, Usuario.class)
					.invoke(relatorio, parametros, trx.getConnection(), usuario);
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown inside the report so that a GenericException reaches
			// the caller unchanged. This catch must stay ahead of ReflectiveOperationException,
			// its supertype.
			throw e.getCause() instanceof GenericException ? (GenericException) e.getCause() : new GenericException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new GenericException("O relatório " + report + " não gera objetos.", e);
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			close(trx);
		}
	}

	/**
	 * A JasperReports layout (src/main/resources/reports) filled over the server's database, as PDF.
	 */
	private static byte[] geraRelatorioJasper(String report, Map<String, Object> parametros) throws GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			return JasperExportManager.exportReportToPdf(ReportsPrinter.getInstance().preenche(report, parametros, trx.getConnection(), null));
		} catch (SQLException | JRException e) {
			throw new GenericException(e);
		} finally {
			close(trx);
		}
	}

	private static void desenhaBoletos(BoletoGeral relatorio, Map<String, Object> parametros, Transaction trx, Usuario usuario, File pdf)
			throws GenericException, IOException, SQLException, DocumentException {
		// getParameters receives parametros before getQuery is read. Each row of that query
		// becomes one boleto, whose bank is chosen by the banco_numero and classe_banco columns.
		relatorio.getParameters(parametros);
		try (OutputStream saida = new FileOutputStream(pdf); ResultSet rs = trx.executeQuery(relatorio.getQuery())) {
			Generator generator = new Generator(saida);
			while (rs.next()) {
				JBoletoBean bean = new JBoletoBean("");
				relatorio.setDadosBean(bean, rs, usuario);
				new JBoleto(generator, bean, rs.getInt("banco_numero"), rs.getString("classe_banco"));
			}
			// The generator is closed inside the block, before saida, so its output is complete
			// when the stream closes. With no rows it is closed having drawn nothing.
			generator.close();
		}
	}

	private static void close(Transaction trx) {
		try {
			trx.closeConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private AbstractReportInterface newReport(String report) throws GenericException {
		try {
			// A class that exists but is not an AbstractReportInterface fails the cast and gets
			// the same not-found message as a missing class.
			return (AbstractReportInterface) Class.forName(report).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new GenericException("Relatório não encontrado: " + report, e);
		}
	}
}
