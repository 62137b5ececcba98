/*
 * Emails an authorized service invoice from a queued job and records that the email went out. The
 * entry's reference id is the invoice id. The job runs only when this server's configured name
 * matches the processing server stored on the invoice's gateway configuration. It then loads the
 * invoice's issuing user and organization, sends the email through the invoice manager, sets the
 * sent flag and saves the invoice as that user.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.validate.Validate;

import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobNfseEnvioEmail implements IJobDelegator {

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		if (!FinanceiroJobRoutines.NFSE_ENVIO_EMAIL.equals(processo.getRotina())) {
			return false;
		}

		if (processo.getIdReferencia() == null) {
			return false;
		}

		return true;
	}

	@Override
	public void execute(FilaProcessamento processo)
			throws JobDelegatorException {

		try {
			NotaFiscalManager manager = ObjectManagerServerCache
					.getInstance().getInstance(NotaFiscalManager.class);

			String servername = Application.getInstance().getServerName();

			// A missing server name fails the job before any lookup, since the gateway comparison
			// below depends on it.
			if (Validate.isNullOrEmpty(servername)) {
				throw new JobDelegatorException(
						"Server name não configurado");
			}

			NotaFiscal notaFiscal = new NotaFiscal();
			notaFiscal.setIdNotaFiscal(processo.getIdReferencia());
			notaFiscal = manager
					.findByOnlyPrimaryKey(notaFiscal, null);

			// A missing invoice and an unauthorized one produce the same error.
			if (notaFiscal == null
					|| !NotaFiscal.NFSE_AUTORIZADA.equals(notaFiscal
							.getNfseStatus())) {
				throw new JobDelegatorException(
						"Nota fiscal não está autorizada.");
			}

			// The gateway id is needed to load the configuration that the server check is made
			// against.
			if (notaFiscal.get_idNotaFiscalServicoGateway() == null) {
				throw new JobDelegatorException(
						"Não foi encontrado o gateway da empresa associada a nota fiscal.");
			}

			NotaFiscalServicoGateway config = new NotaFiscalServicoGateway();
			config.setIdNotaFiscalServicoGateway(notaFiscal
					.get_idNotaFiscalServicoGateway());
			config = manager
					.findByOnlyPrimaryKey(config, null);

			// If the gateway names a different processing server, this server refuses the job and
			// sends nothing.
			if (!servername.equals(config.getIpServidorProcessamento())) {
				throw new JobDelegatorException(
						"Server name diferente da configuração do gateway da nota fiscal.");
			}

			// The issuing user is loaded both for the email call and as the acting user of the
			// update below.
			Usuario usuario = new Usuario();
			usuario.setIdUsuario(notaFiscal.getIdUsuarioEmissao());
			usuario = manager.findByPrimaryKey(usuario, null);

			Org org = new Org();
			org.setIdOrg(notaFiscal.getId_org());
			org = manager.findByPrimaryKey(org, null);

			manager.enviarEmail(notaFiscal, config, usuario, org, false);

			// The flag is set only after enviarEmail returns, so a failed send leaves it
			// unchanged.
			notaFiscal.setEmailEnviado(1);
			manager.update(notaFiscal, usuario);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}

		System.out.println("saiu..");
	}
}
