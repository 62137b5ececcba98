/*
 * Queue job that authorizes (registers) one boleto through its gateway. It loads the
 * BoletoRegistro named by the queue entry and checks that it carries this server's name. It then
 * loads the processing user scoped to the boleto's organization and calls autorizarBoletos. When
 * authorization fails with a BoletoGatewayException caused by RetryableOperationException, a new
 * registration entry for the same boleto is queued before the error is rethrown. That way the
 * current run still fails but the boleto gets another attempt.
 */
package financeiro.jobs.pay;

import base.exception.RetryableOperationException;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.validate.Validate;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.impl.swa.pay.BoletoGatewayException;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobPayRegistrarBoleto implements IJobDelegator {
	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		
		// Only registration entries with a reference id are accepted; the id is the BoletoRegistro
		// key.
		if (!FinanceiroJobRoutines.PAY_REGISTRAR_BOLETO.equals(processo.getRotina())) {
			return false;
		}		
		
		if (processo.getIdReferencia() == null) {
			return false;
		}
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		System.out.println("JobPayCancelarBoleto.execute() - entrou");
		
		
		try 
		{
			String servername = Application.getInstance().getServerName();
			
			if (Validate.isNullOrEmpty(servername)) {
				throw new JobDelegatorException("Server name não configurado");
			}
			
			BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			
			
			BoletoRegistro br = new BoletoRegistro();
			br.setIdBoletoRegistro(processo.getIdReferencia());
			// The lookup object carries AGUARDANDO_AUTORIZACAO next to the id; br is then replaced
			// by whatever the lookup returns.
			br.setStatus(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO);
			br = manager.findByOnlyPrimaryKey(br, null);
			
			// A missing record ends the run without an exception and without rescheduling.
			if (br == null) {
				System.out.println("JobPayRegistrarBoleto.execute() - boleto registro " + processo.getIdReferencia() + " não encontrado para registro");
				return;
			}
			
			// A record tagged with another server's name aborts, so only that server registers it.
			if (!servername.equals(br.get_serverName())) {
				throw new JobDelegatorException("Server name não é o mesmo do gateway de boletos.");
			}
			
			Usuario usuario = new Usuario(); 
			
			usuario.setIdUsuario(br.get_idUsuarioProcessamento());			
			usuario = manager.findByPrimaryKey(usuario, null);
			
			// The boleto's organization overrides the user's, so authorization runs under the
			// boleto's organization.
			usuario.setId_org(br.get_idOrgBoleto());
						
			try {				
				manager.autorizarBoletos(br, usuario, null);
			} catch (BoletoGatewayException e) {
				// falha temporaria: agenda nova tentativa de registro
				if (e.getCause() instanceof RetryableOperationException) {
					FilaProcessamentoManager fpm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
					fpm.agendarProcessamento(br, FinanceiroJobRoutines.PAY_REGISTRAR_BOLETO, FilaProcessamentoPriority.NORMAL, null, usuario);
				}
				
				// Rethrown even after rescheduling, so the outer handler still reports this run as
				// failed.
				throw e;
			} catch (Exception e) {
				// Non-gateway exceptions pass unchanged to the outer handler.
				throw e;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// The outer handler keeps only the message, so the retryable cause is not carried into
			// the JobDelegatorException.
			throw new JobDelegatorException(e.getLocalizedMessage());
		}
		
	}

}
