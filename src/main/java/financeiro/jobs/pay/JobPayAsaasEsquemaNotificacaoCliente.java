/*
 * Queue job that refreshes the notification events of one Asaas customer. It loads the customer
 * named by the queue entry and finds the boleto or Pix gateway that customer belongs to. From that
 * gateway it takes the processing user, environment and API token, and passes them to the Asaas
 * customer service. validaObjeto admits only entries of this routine that carry a reference id.
 * execute relies on that check and wraps every failure in a JobDelegatorException.
 */
package financeiro.jobs.pay;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.validate.Validate;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.asaas.AsaasClienteTipoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.webservice.asaas.AsaasServiceCustomer;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobPayAsaasEsquemaNotificacaoCliente implements IJobDelegator {
	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		
		// Any other routine is rejected, so this delegator handles only the customer-notification
		// entries.
		if (!FinanceiroJobRoutines.PAY_ASAAS_CLIENTE_NOTIFICACAO.equals(processo.getRotina())) {
			return false;
		}		
		
		// The reference id is the Asaas customer primary key that execute looks up, so entries
		// without one are refused here.
		if (processo.getIdReferencia() == null) {
			return false;
		}
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		System.out.println("JobPayAsaasEsquemaNotificacaoCliente.execute() - entrou");
		
		try 
		{
			BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			
			String servername = Application.getInstance().getServerName();
			
			// A null or empty server name aborts the job before any database lookup.
			if (Validate.isNullOrEmpty(servername)) {
				throw new JobDelegatorException("Server name não configurado");
			}
			
			
			AsaasCliente cliente = new AsaasCliente();
			cliente.setIdAsaasCliente(processo.getIdReferencia());							
			// A null result means no customer row has this id.
			cliente = manager.findByPrimaryKey(cliente, null);
			
			if (cliente == null) {
				throw new JobDelegatorException("Cliente Asaas não encontrado: " + processo.getIdReferencia());
			}
			
			
			BoletoGateway bg = null;
			PixGateway pg = null;
			Usuario usuario = null;
			
			// The customer's gateway type decides which table holds its gateway: BOLETO reads
			// BoletoGateway and PIX reads PixGateway, both keyed by the same getIdGateway value.
			// Any other type leaves both null and fails below.
			if (AsaasClienteTipoGateway.BOLETO.equals(cliente.getTipoGateway())) {
				if (bg == null || !bg.getIdBoletoGateway().equals(cliente.getIdGateway())) {
					bg = new BoletoGateway();
					bg.setIdBoletoGateway(cliente.getIdGateway());
					bg = manager.findByPrimaryKey(bg, null);
				}
			}
			
			if (AsaasClienteTipoGateway.PIX.equals(cliente.getTipoGateway())) {
				if (pg == null || !pg.getIdPixGateway().equals(cliente.getIdGateway()) ) {
					pg = new PixGateway();
					pg.setIdPixGateway(cliente.getIdGateway());
					pg = manager.findByPrimaryKey(pg, null);
				}
			}
			
			// Reached when the type matched neither table or the keyed lookup found no row.
			if (bg == null && pg == null) {
				throw new JobDelegatorException("Gateway não encontrado para o cliente Asaas: " + cliente.getIdAsaasCliente());
			}
			
			// The boleto gateway wins when present; pg is read only when bg is null, and the check
			// above guarantees pg is then non-null.
			Integer idUsuario = bg != null ? bg.getIdUsuarioProcessamento() : pg.getIdUsuarioProcessamento();
			
			if (usuario == null || !idUsuario.equals(usuario.getIdUsuario())) {
				usuario = new Usuario();
				usuario.setIdUsuario(idUsuario);
				usuario = manager.findByPrimaryKey(usuario, null);
			}					
			
			
			// Environment and token come from the same gateway that supplied the user, so the
			// Asaas call uses that gateway's credentials.
			String ambiente = bg != null ? bg.getAmbiente() : pg.getAmbiente();				
			String tokenApi = bg != null ? bg.getAsaasTokenApi() : pg.getAsaasTokenApi();
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cliente.getIdPerfil());
			perfil = manager.findByOnlyPrimaryKey(perfil, perfil);
			
			AsaasServiceCustomer.getInstance().atualizarEventosNotificacaoCliente(cliente, manager, usuario, ambiente, tokenApi);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
		
		System.out.println("JobPayAsaasEsquemaNotificacaoCliente.execute() - saiu");
		
	}

}
