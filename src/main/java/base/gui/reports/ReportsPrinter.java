package base.gui.reports;

import base.persistencia.tables.permissoes.Org;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.swing.JRViewer;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;

/**
 * Fills the reports with JasperReports: the layout src/main/resources/reports/<name>.jrxml of the
 * .jasper name asked for, compiled at its first use and kept, filled over the program's database
 * or over the beans given, and shown in the engine's viewer owned by the caller's window.
 */
public class ReportsPrinter {

	private static ReportsPrinter instance;

	private final Map<String, JasperReport> compilados = new HashMap<String, JasperReport>();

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

	/**
	 * The report over the database, with the organização's id as P_ID_ORG unless the caller gave one.
	 */
	public void showReport(Window owner, String jasper, Map parametros, Org org) throws GenericException {
		Map<String, Object> par = parametros == null ? new HashMap<String, Object>() : new HashMap<String, Object>(parametros);
		if (org != null && org.getId_org() != null)
			par.putIfAbsent("P_ID_ORG", org.getId_org().toString());
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			mostra(owner, jasper, preenche(jasper, par, trx.getConnection(), null));
		} catch (SQLException e) {
			throw new GenericException("Não foi possível gerar o relatório " + jasper + ": " + e.getMessage(), e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The report over the beans of dados, one detail row each.
	 */
	public void showReport(Window owner, String jasper, Map parametros, Collection dados) throws GenericException {
		Map<String, Object> par = parametros == null ? new HashMap<String, Object>() : new HashMap<String, Object>(parametros);
		mostra(owner, jasper, preenche(jasper, par, null, dados));
	}

	/**
	 * The filled report: over the connection when dados is null, else over dados' beans.
	 */
	public JasperPrint preenche(String jasper, Map<String, Object> parametros, Connection conexao, Collection dados) throws GenericException {
		try {
			JasperReport relatorio = compila(jasper);
			if (dados != null)
				return JasperFillManager.fillReport(relatorio, parametros, new JRBeanCollectionDataSource(dados));
			return JasperFillManager.fillReport(relatorio, parametros, conexao);
		} catch (JRException e) {
			throw new GenericException("Não foi possível gerar o relatório " + jasper + ": " + e.getMessage(), e);
		}
	}

	private synchronized JasperReport compila(String jasper) throws GenericException, JRException {
		JasperReport relatorio = compilados.get(jasper);
		if (relatorio == null) {
			String layout = "reports/" + jasper.replaceFirst("\\.jasper$", "") + ".jrxml";
			try (InputStream in = ReportsPrinter.class.getClassLoader().getResourceAsStream(layout)) {
				if (in == null)
					throw new GenericException("O layout do relatório " + jasper + " não existe (" + layout + ").");
				relatorio = JasperCompileManager.compileReport(in);
			} catch (java.io.IOException e) {
				throw new GenericException(e);
			}
			compilados.put(jasper, relatorio);
		}
		return relatorio;
	}

	private static void mostra(final Window owner, final String jasper, final JasperPrint print) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JDialog dialog = new JDialog(owner, print.getName() != null ? print.getName() : jasper);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.getContentPane().add(new JRViewer(print));
				dialog.setSize(900, 700);
				dialog.setLocationRelativeTo(owner);
				dialog.setVisible(true);
			}
		});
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
