/*
 * Multi-select check combo listing every code in NotaFiscal.nfseStatuses, labelled through
 * NotaFiscal.getStatusNotaFiscal.
 */
package financeiro.gui.components.combo.nfse;

import financeiro.persistencia.tables.nsfe.NotaFiscal;

import jdaap.gui.components.combo.ComboCheckBox;

/**
 * Combo para escolher status da Nota Fiscal
 */
public class ComboCheckNotaFiscalStatus extends ComboCheckBox {
	
	public ComboCheckNotaFiscalStatus() {
		initItens();
	}
	
	public ComboCheckNotaFiscalStatus(String field) {
		super(field);
		initItens();
	}
	
	private void initItens() {		
		String itens = "";
		
		// Keeps the array order; each code adds ";code,label", so the result begins with a
		// semicolon, as in ";S1,L1;S2,L2".
		for (int i = 0; i < NotaFiscal.nfseStatuses.length; i++)
			itens += ";"+NotaFiscal.nfseStatuses[i]+","+ NotaFiscal.getStatusNotaFiscal(NotaFiscal.nfseStatuses[i]);

		setItens(itens);
	}

	@Override
	protected String getValuesSelectAll() {
		return super.getValuesSelectAll();
	}

}
