/*
 * Issues numbers from the same shared manager and lock as SicoobNossoNumero but without a yearly
 * reset. It returns the stored prefix and counter unchanged, and only the five-digit counter
 * advances.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.MetodoRecebimento;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicoobNossoNumero2 extends SicoobNossoNumero {

	
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {			
		
		
		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		
		if (mrm == null){
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		}
		String retorno  = "";		
		synchronized (mrm) {
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, null);			
				retorno = mr.sequencia4+ mr.sequencia5;
				int seq = Integer.parseInt(mr.sequencia5);
				// The stored value is checked before the increment, so a counter above 99999
				// throws before any update is written.
				if (seq > 99999) {
					throw new Exception("A sequência de 5 dígitos do nosso número deste método de recebimento se esgotou.");
				}
				seq++;				
				mr.sequencia5 = StringUtil.lpad(seq+"", 5, '0');
			mrm.updateMetodoRecebimento(mr, trx, null);
		}
		return retorno;
	}	
	
}
