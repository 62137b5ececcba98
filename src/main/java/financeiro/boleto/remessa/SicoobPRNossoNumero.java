/*
 * Yearly-reset numbering like SicoobNossoNumero, but with a six-digit counter, and the return
 * file's nosso número is read only from detail lines. The record lookup uses an overload without
 * the transaction, while the update still passes trx. For example, a stored counter of "000041" in
 * the current year returns the prefix plus "000041" and stores "000042".
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicoobPRNossoNumero extends SicoobNossoNumero {
	
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {					
		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		
		if (mrm == null){
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		}
		String retorno  = "";		
		synchronized (mrm) {
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, null);			
			Calendar anoAtual = Calendar.getInstance();
			String aa = new SimpleDateFormat("yy").format(anoAtual.getTime());
			if (!aa.equals(mr.getSequencia4())) {
				mr.setSequencia4(aa);
				mr.setSequencia5(StringUtil.lpad("2", 6, '0'));
				retorno = mr.sequencia4+ StringUtil.lpad("1", 6, '0');
			}
			else {
				retorno = mr.sequencia4+ mr.sequencia5;
				int seq = Integer.parseInt(mr.sequencia5);
				seq++;				
				mr.sequencia5 = StringUtil.lpad(seq+"", 6, '0');
			}
			mrm.updateMetodoRecebimento(mr, trx, null);
		}
		return retorno;
	}

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		if (validaLinha(linha)) {
			// Characters 70-77 are parsed as an integer, so "00001234" becomes "1234". Lines that
			// fail validaLinha give null.
			if (linha != null && linha.length()>320) return new Integer(linha.substring(70, 78)).toString(); else return null;
		}
		else return null;
	}	
}
