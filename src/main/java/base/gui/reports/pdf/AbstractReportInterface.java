package base.gui.reports.pdf;

import base.persistencia.tables.permissoes.Usuario;
import base.persistencia.tables.reports.ReportsUsuario;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import swa.persistency.exceptions.GenericException;

/**
 * A report produced on the server from its parameters; iniciar writes it into the directory and
 * returns the file's name.
 */
public abstract class AbstractReportInterface {

	protected Usuario usuario;

	protected String strInstrucoes;

	protected DecimalFormat formatter = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));

	public abstract String iniciar(String diretorio, ReportsUsuario ru, Map parametros, Connection conexao, Usuario usuario) throws GenericException;

	/**
	 * Description of a boleto layout code such as M02_03BOLETOS: "Modelo 02 - 03 boletos".
	 */
	public static String getDescTemplate(String template) {
		String[] partes = template.split("_");
		StringBuilder desc = new StringBuilder("Modelo " + partes[0].substring(1));
		for (int i = 1; i < partes.length; i++) {
			String parte = partes[i];
			int n = 0;
			while (n < parte.length() && Character.isDigit(parte.charAt(n)))
				n++;
			String texto = parte.substring(n).toLowerCase();
			desc.append(i == 1 ? " - " : " ").append(parte.substring(0, n)).append(n > 0 ? " " : "")
					.append(n > 0 ? texto : Character.toUpperCase(texto.charAt(0)) + texto.substring(1));
		}
		return desc.toString();
	}
}
