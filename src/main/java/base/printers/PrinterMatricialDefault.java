package base.printers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import base.persistencia.tables.permissoes.Org;
import base.util.validate.Validate;
import swa.persistency.exceptions.GenericException;

/**
 * Base of the printers of receipts on a matrix printer: each subclass returns the plain text to
 * send to the printer, 35 columns wide.
 */
public abstract class PrinterMatricialDefault {

	/** Columns of a printed line; longer lines are broken here. */
	public static final int SIZE = 35;

	/** Columns between the borders of a ruled line (the rule itself is two wider). */
	public static final int CARACTER_SIZE = 33;

	/** The command that cuts the paper (ESC i). */
	public String getStringCortePapel() {
		return (char) 27 + "i";
	}

	/** Adds linhas blank lines to the buffer (none for null or less than one). */
	public StringBuffer addLines(StringBuffer buffer, Integer linhas) {
		for (int i = 0; linhas != null && i < linhas; i++) {
			buffer.append("\n");
		}
		return buffer;
	}

	/** The header, after linhasAntes blank lines (null counts as none). */
	public void getCabecalhoOrganizacao(Org org, Object codigoRecibo, StringBuffer buffer, Integer linhasAntes) throws GenericException {
		getCabecalhoOrganizacao(org, codigoRecibo, buffer, linhasAntes == null ? 0 : linhasAntes, true);
	}

	/**
	 * The header of a receipt written into buffer: the organization's name, address, CNPJ, a
	 * rule, then the time of printing and the receipt's code. The blank lines before it are
	 * written only when isImprimirLinhasAntes.
	 */
	public void getCabecalhoOrganizacao(Org org, Object codigoRecibo, StringBuffer buffer, int linhasAntes, boolean isImprimirLinhasAntes) throws GenericException {
		if (isImprimirLinhasAntes) {
			addLines(buffer, linhasAntes);
		}
		if (!Validate.isNullOrEmpty(org.getNomeFantasia())) {
			buffer.append(org.getNomeFantasia().trim()).append("\n");
		}
		if (!Validate.isNullOrEmpty(org.getEndereco())) {
			buffer.append(org.getEndereco());
			if (!Validate.isNullOrEmpty(org.getCidade())) {
				buffer.append(" - ").append(org.getCidade());
			}
			buffer.append("\n");
		}
		if (!Validate.isNullOrEmpty(org.getCnpj())) {
			buffer.append("CNPJ: ").append(org.getCnpj()).append("\n");
		}
		buffer.append("-----------------------------------\n");
		buffer.append(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Calendar.getInstance().getTime()))
				.append("            COD:").append(String.valueOf(codigoRecibo));
	}
}
