/*
 * Queue job that checks the status of one Pix payment transaction. It loads the
 * PagamentoPixTransacao named by the queue entry, then that payment's PixGateway and processing
 * user. It scopes the user to the payment's organization and calls verificarSituacao. Unlike the
 * boleto jobs, a missing payment or gateway ends the run quietly with a log line, and no
 * server-name match is checked beyond requiring one to be configured.
 */
package financeiro.jobs.pay;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.validate.Validate;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobPayPixGatewayConsultaPagamentos implements IJobDelegator {
	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		
		// Only Pix payment-check entries with a reference id are accepted; the id is the
		// PagamentoPixTransacao key.
		if (!FinanceiroJobRoutines.PAY_PIX_GATEWAY_VERIFICA_PAGAMENTO.equals(processo.getRotina())) {
			return false;
		}		
		
		if (processo.getIdReferencia() == null) {
			return false;
		}
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		
		System.out.println("JobPayPixGatewayConsultaPagamentos.execute() - entrou");
			
		try 
		{
			
			String servername = Application.getInstance().getServerName();
			
			if (Validate.isNullOrEmpty(servername)) {
				throw new JobDelegatorException("Server name não configurado");
			}
			
			PixGatewayManager pgm = ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
			
						
			
			PagamentoPixTransacao pagamento = new PagamentoPixTransacao();
			pagamento.setIdPagamentoPixTransacao(processo.getIdReferencia());
			
			pagamento = pgm.findByOnlyPrimaryKey(pagamento, null);
			
			// A missing payment returns normally without throwing, so nothing further is queried.
			if (pagamento == null) {
				System.out.println("JobPayRegistrarBoleto.execute() - pagamento pix transacao " + processo.getIdReferencia() + " não encontrado");
				return;
			}
			
			PixGateway gateway = new PixGateway();
			// The gateway is found through the id stored on the payment, not through the queue
			// entry.
			gateway.setIdPixGateway(pagamento.getIdPixGateway());
			gateway = pgm.findByPrimaryKey(gateway, null);
			
			// As with the payment, a missing gateway only logs and returns.
			if (gateway == null) {
				System.out.println("JobPayRegistrarBoleto.execute() - gateway do pagamento pix transacao " + processo.getIdReferencia() + " não encontrado");
				return;
			}
			
			Usuario usuario = new Usuario(); 
			
			
			usuario.setIdUsuario(pagamento.get_idUsuarioProcessamento());			
			usuario = pgm.findByPrimaryKey(usuario, null);
			
			// The user's organization is replaced with the payment's before the check, so
			// verificarSituacao runs under the payment's organization.
			usuario.setId_org(pagamento.getId_org());
		
			// Gateway, payment and scoped user must all be resolved first because
			// verificarSituacao receives all three.
			pgm.verificarSituacao(gateway, pagamento, true, usuario);			
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Errors keep only their localized message when rewrapped; the original cause is
			// visible only in the printed stack trace.
			throw new JobDelegatorException(e.getLocalizedMessage());
		}
		
	}

}
