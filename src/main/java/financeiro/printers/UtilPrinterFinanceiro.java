/*
 * Picks the financial dot-matrix printer implementation named in the organization's financial
 * configuration.
 */
package financeiro.printers;

import base.gui.printers.ImpressoraController;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;

import swa.persistency.exceptions.GenericException;

public class UtilPrinterFinanceiro {

	/**
	 * Throws GenericException when there is no configuration. A configured class that is not a
	 * PrinterMatricialDefaultFinanceiro fails the cast with a ClassCastException.
	 */
	public static PrinterMatricialDefaultFinanceiro getModelPrinterSystem() throws GenericException {
		ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
		if (config == null)
			throw new GenericException("Nenhuma configuração da Org encontrada.");
		PrinterMatricialDefaultFinanceiro printer = null;
			printer = (PrinterMatricialDefaultFinanceiro)ImpressoraController.getModelPrinterSystem(config.getClasseImpressoraMatricial());
		return printer;
	}
	
}
