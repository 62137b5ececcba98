/*
 * Builds the remittance settings from a MetodoRecebimento: it sets the company code and name,
 * then, when an agency account and carteira are both set, advances a stored sequence number and
 * uses it for the remittance number and file name. The counter comes either from a
 * SequencialRemessaBanco record or from the AgenciaConta itself, as the method's flag selects.
 * Each call reads the value, adds one and writes it back before naming the file, so every
 * generated remittance uses up one number.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.SequencialRemessaBanco;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Implementação da remessa de COBRANÇA SIGCB para
 * CARTEIRA E - REMESSA Eletrônica
 * Obs.: Layout CNAB 240.
 */

public class CaixaRemessaSIGCB240E extends CaixaRemessaSIGCB240 {

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) throws GenericException {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		
		// Checked before anything is loaded, so a method flagged to use the bank sequence but
		// lacking its id fails at once.
		if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1) && mr.getIdSequencialRemessaBanco() == null) {
			throw new GenericException("Não há uma sequencia configurada para este método de recebimento");
		}
		
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		
		AgenciaConta ac = null;
		// Without both values no sequence is read or advanced, and the returned Remessa carries
		// only the code and name.
		if (mr.getIdAgenciaConta() != null && mr.getCarteira() != null) {
			ac = new AgenciaConta();
			ac.setIdAgenciaConta(mr.getIdAgenciaConta());
			try {
				ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
				
				int seq = 0;

				if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1)) {
					SequencialRemessaBanco srb = new SequencialRemessaBanco();
					srb.setIdSequencialRemessaBanco(mr.getIdSequencialRemessaBanco());
					srb = om.findByOnlyPrimaryKey(srb, usuario);
					
					// The current value is read from the loaded record. A non-numeric value throws
					// NumberFormatException, which is not caught here.
					seq = Integer.parseInt(srb.getSequencialRemessa());
					seq++;
					srb.setSequencialRemessa(String.valueOf(seq));
					
					om.update(srb, usuario);
				} else {
					ac = om.findByPrimaryKey(ac, usuario);
					try {
						// A missing or non-numeric value leaves seq at 0, so the first file gets
						// number 1.
						seq = Integer.parseInt(ac.getSequencialArquivoRemessa());
					}catch (Exception e) {
						// sequencial ausente ou inválido: começa do zero
					}
					seq++;
					if (ac != null) {
						ac.setSequencialArquivoRemessa(String.valueOf(seq));
						om.update(ac, usuario);
					}
				}
				remessa.setNumeroSequencialRemessa(String.valueOf(seq));
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				// For example, seq 7 on 5 March gives "E" + "0503" + "07" + ".REM" = E050307.REM.
				remessa.setFileName("E"+diaMes+StringUtil.lpad(String.valueOf(seq), 2, '0')+".REM");
			} catch (RemoteException e) {
				// On RemoteException, the remittance cannot be built and an error is raised.
				e.printStackTrace();
				throw new GenericException("Não foi possível obter o sequencial da remessa: " + e.getMessage());
			}
		}
		
		return remessa;
	}
}
