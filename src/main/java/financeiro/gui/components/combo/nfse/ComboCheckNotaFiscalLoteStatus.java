/*
 * Multi-select check combo whose options come from NotaFiscalLote.loteStatusMap, each entry
 * becoming one key,label item.
 */
package financeiro.gui.components.combo.nfse;

import financeiro.persistencia.tables.nsfe.NotaFiscalLote;

import java.util.Map;

import jdaap.gui.components.combo.ComboCheckBox;

/**
 * Combo para escolher status da Nota Fiscal Lote
 */
public class ComboCheckNotaFiscalLoteStatus extends ComboCheckBox {
	
	public ComboCheckNotaFiscalLoteStatus() {
		initItens();
	}
	
	public ComboCheckNotaFiscalLoteStatus(String field) {
		super(field);
		initItens();
	}
	
	private void initItens() {		
		String itens = "";
		
		// Each entry adds ";key,label", so the string begins with a separator, as in
		// ";K1,L1;K2,L2"; the item order follows the map's iteration order.
		for (Map.Entry<String, String> entry : NotaFiscalLote.loteStatusMap.entrySet())
			itens += ";"+entry.getKey()+","+entry.getValue();
		setItens(itens);
	}

	@Override
	protected String getValuesSelectAll() {
		return super.getValuesSelectAll();
	}

}
