/*
 * Reacts to persistence events on a Transacao passed in as `param`. It returns at once when the
 * transaction has event execution turned off. Otherwise it first runs automatic movement
 * processing for the transaction. On AFTER_UPDATE it then does two more steps: it reactivates a
 * linked financial agreement once the transaction reaches a settled situation, and, when the
 * gratuity configuration enables it, it rebuilds or removes the transaction's row in
 * tb_transacao_resumo_inadimplente. Every failure is printed and rethrown as GenericException, so
 * an error in any step aborts the event.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.TransacaoResumoInadimplenteManager;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class TransacaoProcessarDadosEvent implements DAOEvent{
	@Override
	public void execute(Object param, EventType eventType,IUsuario usuario, Transaction trx, FacadeFactory facade) throws GenericException {
		Transacao dados = (Transacao) param;
		System.out.println("TransacaoProcessarDadosEvent.execute() trx.isExecutarEvents()"+trx.isExecutarEvents());
		// With events disabled nothing runs, not even the automatic processing below.
		if(!trx.isExecutarEvents()){
			return;
		}
		try{
			MovimentacaoManager mm = ObjectManagerServerCache.getInstance().getInstance(MovimentacaoManager.class);
			// Runs for every event type this class is registered for, before any AFTER_UPDATE-only
			// logic.
			mm.processarDadosTransacaoAutomatico(dados.getIdTransacao(), trx, (Usuario) usuario);
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		
		if(EventType.AFTER_UPDATE.equals(eventType)){
			try{
				// Only transactions tied to an agreement count, and only when the situation is
				// paid, written off or under agreement; the literal codes "BXD" and "ACD" are
				// accepted alongside the constants.
				if(dados.getIdAcordoFinanceiro() != null && StringUtil.in(dados.getSituacao(), Transacao.PAGO,Transacao.BAIXADA,"BXD",Transacao.ACORDO,"ACD")){
					ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
					AcordoFinanceiro af = new AcordoFinanceiro();
					af.setIdAcordoFinanceiro(dados.getIdAcordoFinanceiro());
					af.setStatus(AcordoFinanceiro.PENDENTE);
					af = om.findByPrimaryKey(af, trx, (Base) usuario);
					// A found agreement is switched to ATIVO and updated inside the same trx, so
					// it commits or rolls back with the transaction change.
					if(af != null && af.getIdAcordoFinanceiro() != null){
						af.setStatus(AcordoFinanceiro.ATIVO);
						af.setDadosBasicos(usuario, false);
						trx.execute(af.toUpdate());
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
			
			try{
				TransacaoResumoInadimplenteManager om = ObjectManagerServerCache.getInstance().getInstance(TransacaoResumoInadimplenteManager.class);
				ConfiguracaoGratuidades gratuidades = om.findByCache(new ConfiguracaoGratuidades(),null);
				if(gratuidades != null && Validate.eq(gratuidades.getHabilitarSQLCalculaInadimplentes(), 1)){
					Transacao transacaoOld = null;
					if(dados != null && dados.getIdTransacao() != null){
						// The stored copy is read with findByOnlyPrimaryKey, which is not passed
						// trx; it is compared against the new values to decide whether the summary
						// must be recalculated.
						transacaoOld = om.findByOnlyPrimaryKey(dados, (Base) usuario);
					}
					boolean isVencida = false;
					// Overdue means the due date is strictly before today: a transaction due
					// yesterday is overdue, one due today is not.
					if(dados.getDataVencimento() != null && DateUtil.compareOnlyDates(dados.getDataVencimento(), DateUtil.getSQLDate()) < 0){
						isVencida = true;
					}
					boolean precisaRecalcular = false;
					if(transacaoOld != null){
						// For an overdue transaction only a change of due date forces
						// recalculation; amount changes are checked only while it is not overdue.
						if(isVencida && !dados.getDataVencimento().equals(transacaoOld.getDataVencimento())){
							precisaRecalcular = true;
						}
						if(!isVencida && transacaoOld.getValorOriginal() != null && (dados.getValorOriginal() == null || transacaoOld.getValorOriginal().doubleValue() != dados.getValorOriginal().doubleValue())){
							precisaRecalcular = true;
						}
						if(!isVencida && transacaoOld.getValor() != null && (dados.getValor() == null || transacaoOld.getValor().doubleValue() != dados.getValor().doubleValue())){
							precisaRecalcular = true;
						}
						// A change of situation always forces recalculation; a transaction with no
						// stored copy is always recalculated.
						if(!transacaoOld.getSituacao().equals(dados.getSituacao())){
							precisaRecalcular = true;
						}
					}else{
						precisaRecalcular = true;
					}
					boolean apenasDelete = false;
					// Paid or written-off transactions are never recalculated; their summary row
					// is only deleted.
					if(StringUtil.in(dados.getSituacao(),Transacao.PAGO,Transacao.BAIXADA)){
						precisaRecalcular = false;
						apenasDelete = true;
					}
					if(!Transacao.ATIVO.equals(dados.getStatus())){
						apenasDelete = true;
					}
					// The row is deleted when the transaction is not overdue or only deletion
					// applies. An overdue transaction that is neither paid nor ATIVO, but whose
					// values changed, is deleted here and then recalculated below.
					if(!isVencida || apenasDelete){
						trx.execute("DELETE t FROM tb_transacao_resumo_inadimplente t WHERE t.id_transacao = "+dados.getIdTransacao());
					}

					if(isVencida && precisaRecalcular){
						System.out.println("TransacaoProcessarDadosEvent.execute() - resumo inadimplencia - "+dados.getIdTransacao());
						om.calculaTransacaoResumoInadimplente(dados.getIdTransacao(), gratuidades, (Usuario) usuario, trx);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
}
