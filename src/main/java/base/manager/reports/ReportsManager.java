package base.manager.reports;

import base.manager.impl.reports.ReportsManagerImpl;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.util.Map;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Runs the reports (AbstractReportInterface classes, named by their class name) on the server's
 * database.
 */
@RMI(ReportsManagerImpl.class)
public interface ReportsManager extends ObjectManager {

	/**
	 * The PDF the report writes for these parameters.
	 */
	byte[] geraRelatorioPDFtoByte(String report, Map<String, Object> parametros, Usuario usuario) throws RemoteException, GenericException;

	/**
	 * What the report's getReportAsObject(Map, Connection, Usuario) returns for these parameters.
	 */
	Object getReportAsObject(String report, Map<String, Object> parametros, Usuario usuario) throws RemoteException, GenericException;
}
