/*
 * Singleton concurrent map of payment records keyed by boleto id; addItem skips null records or
 * ids, refuses entries once maxPoolSize (500) is reached, and keeps the first record for an id.
 */
package financeiro.manager.impl.boleto;

import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;

import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class BoletoGatewayProcessarPagamentoPool extends ConcurrentHashMap<Integer, BoletoRegistroPagamento> {

	/**
	 * Assigned only here and exposed read-only through getMaxPoolSize.
	 */
	private static Integer maxPoolSize = 500;
	private static BoletoGatewayProcessarPagamentoPool instance;

	public static synchronized BoletoGatewayProcessarPagamentoPool getInstance() {
		if (instance == null) {
			instance = new BoletoGatewayProcessarPagamentoPool();
		}
		return instance;
	}

	public static synchronized void addItem(BoletoRegistroPagamento registro) {
		if (registro == null || registro.getIdBoleto() == null) {
			return;
		}
		if (getInstance().size() >= maxPoolSize) {
			return;
		}
		if (getInstance().containsKey(registro.getIdBoleto())) {
			return;
		}
		getInstance().put(registro.getIdBoleto(), registro);
	}

	public static synchronized void removeItem(BoletoRegistroPagamento registro) {
		if (registro == null || registro.getIdBoleto() == null) {
			return;
		}
		if (getInstance().contains(registro.getIdBoleto())) {
			return;
		}
		getInstance().remove(registro.getIdBoleto());
	}

	public static Integer getMaxPoolSize() {
		return maxPoolSize;
	}
}
