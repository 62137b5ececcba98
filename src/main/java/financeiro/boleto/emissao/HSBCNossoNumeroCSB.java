/*
 * Variant for HSBC CSB numbers. Its calculaNossoNumero uses the same reload, increment and save
 * under the manager lock, and returns the incremented sequence as the stored string, with no
 * cedente prefix.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.MetodoRecebimento;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class HSBCNossoNumeroCSB extends HSBCNossoNumero {

	/**
	 * Separate from the parent's private field of the same name, so this class caches its own
	 * manager reference on first use.
	 */
	private static MetodoRecebimentoManager mrm;
	
	public HSBCNossoNumeroCSB() {
		
	}
	
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		if (mrm == null)
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		String codigoCliente = "";
		String numeroSequencial = "";
		String digitoVerificador = "";
		synchronized (mrm) {
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);
			long seq = Long.parseLong(mr.sequencia1);
			seq += 1;
			mr.sequencia1 = seq + "";
			mrm.updateMetodoRecebimento(mr, trx, usuario);
			retorno = mr.sequencia1;
		}
		return retorno;
	}
}
