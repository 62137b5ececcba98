/*
 * Queue job that cancels one boleto registration. It loads the BoletoRegistro named by the queue
 * entry and refuses to act unless that record carries this server's name. It then loads the
 * record's processing user, scopes it to the boleto's organization and calls the manager's
 * cancelar. A missing record is an error here, and all errors are rethrown with only their
 * message.
 */
package financeiro.jobs.pay;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.validate.Validate;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoRegistro;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobPayCancelarBoleto implements IJobDelegator {
	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		
		// Only cancel-boleto entries with a reference id are accepted; the id is the
		// BoletoRegistro key.
		if (!FinanceiroJobRoutines.PAY_CANCELAR_BOLETO.equals(processo.getRotina())) {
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
			BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			
			String servername = Application.getInstance().getServerName();
			
			if (Validate.isNullOrEmpty(servername)) {
				throw new JobDelegatorException("Server name não configurado");
			}
			
			BoletoRegistro br = new BoletoRegistro();
			br.setIdBoletoRegistro(processo.getIdReferencia());
			
			br = manager.findByOnlyPrimaryKey(br, null);
			
			if (br == null) {
				throw new JobDelegatorException("Boleto registro não encontrado: " + processo.getIdReferencia());
			}
			
			// The record stores the server name it belongs to; a mismatch aborts, so only that
			// server cancels it.
			if (!servername.equals(br.get_serverName())) {
				throw new JobDelegatorException("Server name não é o mesmo do gateway de boletos.");
			}
						
			Usuario usuario = new Usuario(); 
						
			usuario.setIdUsuario(br.get_idUsuarioProcessamento());			
			usuario = manager.findByPrimaryKey(usuario, null);
			
			// The loaded user's organization is overwritten with the boleto's, so cancelar runs
			// under the boleto's organization.
			usuario.setId_org(br.get_idOrgBoleto());
			
			manager.cancelar(br, usuario);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Only the localized message survives; the cause is not chained, so the stack trace
			// exists only in the printed output.
			throw new JobDelegatorException(e.getLocalizedMessage());
		}
		
	}

}
