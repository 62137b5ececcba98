package base.manager.impl.reports;

import base.gui.reports.pdf.AbstractReportInterface;
import base.manager.reports.ReportsManager;
import base.persistencia.tables.permissoes.Usuario;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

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
		AbstractReportInterface relatorio = newReport(report);
		Transaction trx = DataModulo.newTransaction();
		File diretorio = null;
		try {
			trx.startTransaction();
			diretorio = Files.createTempDirectory("report").toFile();
			String arquivo = relatorio.iniciar(diretorio.getAbsolutePath(), null, parametros, trx.getConnection(), usuario);
			return FileUtils.readFileToByteArray(new File(diretorio, arquivo));
		} catch (IOException | SQLException e) {
			throw new GenericException(e);
		} finally {
			close(trx);
			FileUtils.deleteQuietly(diretorio);
		}
	}

	@Override
	public Object getReportAsObject(String report, Map<String, Object> parametros, Usuario usuario) throws RemoteException, GenericException {
		AbstractReportInterface relatorio = newReport(report);
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			return relatorio.getClass().getMethod("getReportAsObject", Map.class, Connection.class, Usuario.class)
					.invoke(relatorio, parametros, trx.getConnection(), usuario);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof GenericException ? (GenericException) e.getCause() : new GenericException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new GenericException("O relatório " + report + " não gera objetos.", e);
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			close(trx);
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
			return (AbstractReportInterface) Class.forName(report).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new GenericException("Relatório não encontrado: " + report, e);
		}
	}
}
