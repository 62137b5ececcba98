/*
 * Singleton concurrent map of boleto registrations keyed by registration id; getInstance and
 * addItem both lock the class, so addItem's checks and insert act as one step.
 */
package financeiro.manager.impl.boleto;

import financeiro.persistencia.tables.boleto.BoletoRegistro;

import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class BoletoGatewayCancelamentoPool extends ConcurrentHashMap<Integer, BoletoRegistro> {

	private static BoletoGatewayCancelamentoPool instance;

	public static synchronized BoletoGatewayCancelamentoPool getInstance() {
		if (instance == null) {
			instance = new BoletoGatewayCancelamentoPool();
		}
		return instance;
	}

	public static synchronized void addItem(BoletoRegistro registro) {
		if (registro == null || registro.getIdBoletoRegistro() == null) {
			return;
		}
		// Once 500 entries are held, new registrations are dropped with no signal to the caller.
		if (getInstance().size() >= 500) {
			return;
		}
		if (getInstance().containsKey(registro.getIdBoletoRegistro())) {
			return;
		}
		getInstance().put(registro.getIdBoletoRegistro(), registro);
	}
}
