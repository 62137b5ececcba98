/*
 * Holds two singleton queues of boleto work: registrations to cancel keyed by registration id, and
 * payments to process keyed by boleto id. The add methods ignore null records or ids, refuse
 * entries once a queue holds maxPoolSize (800) items, and keep the first entry for a repeated key.
 * The getters hand out the live maps, so changes a caller makes to them change the pool itself.
 */
package financeiro.manager.impl.boleto;

import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;

import java.util.concurrent.ConcurrentHashMap;

public class BoletoGatewayPool {

	public static final Integer maxPoolSize = 800;

	private static BoletoGatewayPool instance = null;
	private ConcurrentHashMap<Integer, BoletoRegistro> toCancelar = new ConcurrentHashMap<>(0);
	private ConcurrentHashMap<Integer, BoletoRegistroPagamento> toProcessarPagamento = new ConcurrentHashMap<>(0);

	public static synchronized BoletoGatewayPool getInstance() {
		if (instance == null) {
			instance = new BoletoGatewayPool();
		}
		return instance;
	}

	private BoletoGatewayPool() {
	}

	/**
	 * Locking on the instance makes the size check and putIfAbsent act together; writes made
	 * through the getters' maps skip this lock.
	 */
	public synchronized void addToCancelar(BoletoRegistro registro) {
		if (registro == null || registro.getIdBoletoRegistro() == null) {
			return;
		}
		if (toCancelar.size() >= maxPoolSize) {
			System.out.println("BoletoGatewayPool.addToCancelar() - POOL CHEIO - MAX: " + maxPoolSize);
			return;
		}
		toCancelar.putIfAbsent(registro.getIdBoletoRegistro(), registro);
	}

	public synchronized void addToProcessarPagamento(BoletoRegistroPagamento registro) {
		if (registro == null || registro.getIdBoleto() == null) {
			return;
		}
		if (toProcessarPagamento.size() >= maxPoolSize) {
			System.out.println("BoletoGatewayPool.addToProcessarPagamento() - POOL CHEIO - MAX: " + maxPoolSize);
			return;
		}
		toProcessarPagamento.putIfAbsent(registro.getIdBoleto(), registro);
	}

	public synchronized ConcurrentHashMap<Integer, BoletoRegistro> getToCancelar() {
		return toCancelar;
	}

	public synchronized ConcurrentHashMap<Integer, BoletoRegistroPagamento> getToProcessarPagamento() {
		return toProcessarPagamento;
	}
}
