/*
 * Variant of the HSBC reader for CNR numbers. Its calculaNossoNumero looks up the manager on each
 * call instead of caching it. Under the same reload, increment and save lock, it returns the bare
 * incremented sequence without the cedente prefix.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.math.BigInteger;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class HSBCNossoNumeroCNR extends HSBCNossoNumero {
	public synchronized String calculaNossoNumero(MetodoRecebimento metodo, Transaction transaction, Usuario usuario) throws Exception {
		MetodoRecebimentoManager mrm = 
			ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		synchronized (mrm) {
			Integer id_metodo_recebimento = metodo.idMetodoRecebimento;
			// Reloaded under the lock so concurrent calls cannot reuse a sequence value.
			metodo = mrm.findByPrimaryKey(id_metodo_recebimento, transaction, usuario);
			long seq = Long.parseLong(metodo.sequencia1);
			seq += 1;
			metodo.sequencia1 = seq + "";
			mrm.updateMetodoRecebimento(metodo, transaction, usuario);
			retorno = seq + "";
		}
		return retorno;
	}
	
	public String getNossoNumeroLinhaRetorno(String linha) {
		if (linha != null && linha.length() > 126) {
			String tipoInscricao = getTipoInscricaoEmpresa(linha);
			if ("99".equals(tipoInscricao)) {
				// For type "99" lines the CNR number is read from columns 62-74 instead of the
				// parent's 65-77; other lines use 62-71 as in the parent.
				String nn = linha.substring(62, 75).trim();
				try {
					return new BigInteger(nn).toString();
				} catch (Exception e) {
					return null;
				}
			} else {
				String nn = linha.substring(62, 72).trim();
				try {
					return new BigInteger(nn).toString();
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
}
