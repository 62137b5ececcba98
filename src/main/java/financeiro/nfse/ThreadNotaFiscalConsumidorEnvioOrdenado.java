/*
 * Runs a background loop that sends fiscal notes to their gateway one at a time, first the regular
 * consumer notes and then the avulsa ones, in a fixed order for each pass. Each pass queries both
 * tables for notes not yet in a final or held status. For each note it resolves the issuing user,
 * company, gateway configuration and org, then drives the note through repeated processar calls
 * until its re-read status ends the loop. The isRunning flag set by shutdown is read by the outer
 * loop only between passes, so a stop request takes effect after the current pass and its pause.
 */
package financeiro.nfse;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.impl.nfse.NotaFiscalConsumidorAvulsaManagerImpl;
import financeiro.manager.impl.nfse.NotaFiscalConsumidorManagerImpl;
import financeiro.manager.nfse.NotaFiscalConsumidorAvulsaManager;
import financeiro.manager.nfse.NotaFiscalConsumidorManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

/**
 * 
 * Thread responsavel pelo envio da NFe (serializada).
 * 
 */
public class ThreadNotaFiscalConsumidorEnvioOrdenado extends Thread {
	/**
	 * Shared by every instance of the thread; all progress and per-note status lines go through
	 * it.
	 */
	private static ILogger logger = LogController.getInstance().getILogger();
	/**
	 * Volatile so that a shutdown call from another thread is seen by run; only the outer while
	 * tests it to stop, while the inner checks just log.
	 */
	private volatile boolean isRunning = true;
		/**
		 * Company the thread is limited to; when null, or when it has no id, no company id is put
		 * on the query probes.
		 */
		private NotaFiscalEmpresa emp;
	
	/**
	 * Leaves emp null, so the probes built in run carry no company id.
	 */
	public ThreadNotaFiscalConsumidorEnvioOrdenado(){
		
	}
	
	public ThreadNotaFiscalConsumidorEnvioOrdenado(NotaFiscalEmpresa emp){
		this.emp = emp;
	}
	
	/**
	 * Only clears the flag: a pass in progress, including its per-note loops and sleeps, runs to
	 * its end before run returns.
	 */
	public void shutdown(){
		this.isRunning = false;
	}
	
	/**
	 * Each pass loads the pending regular and avulsa notes and sends them one at a time. A note is
	 * retried every 10 s until it reaches a final status, is rejected or awaits discard, or reaches
	 * the gateway's attempt limit. Then the thread waits 200 s and starts the next pass.
	 */
	public void run(){
		while (isRunning) {
			logger.print("------- INICIANDO SERVICO DA NF-E SERIADA --------------------------------------------");
			if(emp!=null&&emp.getIdNotaFiscalEmpresa()!=null){
				logger.print("------- Empresa: "+emp.getDescricao()+" --------------------------------------------");
				
			}
			try {
				// Managers are rebuilt on every pass; manager serves the regular notes and
				// manager2 the company, gateway and org lookups and the updates for avulsa notes.
				NotaFiscalConsumidorManager manager = new NotaFiscalConsumidorManagerImpl();
				NotaFiscalConsumidorAvulsaManager manager2 = new NotaFiscalConsumidorAvulsaManagerImpl();
				
				// Probe entities for findByOthersFields; the company id is set on them only when
				// emp has an id.
				NotaFiscalConsumidor n = new NotaFiscalConsumidor();
				NotaFiscalConsumidorAvulsa n2 = new NotaFiscalConsumidorAvulsa();
				if(emp!=null&&emp.getIdNotaFiscalEmpresa()!=null){
					n.setIdNotaFiscalEmpresa(emp.getIdNotaFiscalEmpresa());
					n2.setIdNotaFiscalEmpresa(emp.getIdNotaFiscalEmpresa());
				}
				// Statuses left out of each pass: final ones, plus those held for release, discard
				// or rejection. The two filters differ only in table alias, nfe for regular notes
				// and nfea for avulsa, which must match the alias used in the matching ORDER BY.
				String whereNota = " nfe.nfe_status NOT IN ("
						+ "				'AGUARDANDO_LIBERACAO_ENVIO', "
						+ "				'AUTORIZADA', "
						+ "				'CANCELADA', "
						+ "				'CANCELADA_MANUALMENTE', "
						+ "				'DESCARTADA', "
						+ "				'DENEGADA', "
						+ "				'AGUARDANDO_DESCARTE', "
						+ "				'REJEITADA', "
						+ "				'DISPENSADA' " + "	) ";
			
				String whereNota2 = " nfea.nfe_status NOT IN ("
						+ "				'AGUARDANDO_LIBERACAO_ENVIO', "
						+ "				'AUTORIZADA', "
						+ "				'CANCELADA', "
						+ "				'CANCELADA_MANUALMENTE', "
						+ "				'DESCARTADA', "
						+ "				'DENEGADA', "
						+ "				'AGUARDANDO_DESCARTE', "
						+ "				'REJEITADA', "
						+ "				'DISPENSADA' " + "	) ";
			
				// Oldest emission date comes first. Within one date, MySQL FIELD gives 0 to a
				// status not in its list and 1, 2, 3 to ERRO_ENVIO, AGUARDANDO_CONSULTA and
				// AGUARDANDO_ENVIO. For example, a note in any other status sorts before an
				// ERRO_ENVIO one, which sorts before an AGUARDANDO_ENVIO one; ties fall to the
				// taker profile and then the batch.
				ArrayList<NotaFiscalConsumidor> notas = manager
						.findByOthersFields(
								n,
								null,
								whereNota,
								"nfe.data_emissao ASC, FIELD(nfe.nfe_status, 'ERRO_ENVIO', 'AGUARDANDO_CONSULTA', 'AGUARDANDO_ENVIO'), nfe.id_perfil_tomador, nfe.lote asc",
								null);
				
			
				// Avulsa notes are only handled after every regular note of this pass has finished
				// its inner loop.
				ArrayList<NotaFiscalConsumidorAvulsa> notas2 = manager
						.findByOthersFields(
								n2,
								null,
								whereNota2,
								"nfea.data_emissao ASC, FIELD(nfea.nfe_status, 'ERRO_ENVIO', 'AGUARDANDO_CONSULTA', 'AGUARDANDO_ENVIO'), nfea.id_perfil_tomador, nfea.lote asc",
								null);
												
				// Cached across both loops and reloaded only when the next note's issuing user id
				// differs, so a run of notes from one user costs a single lookup.
				Usuario usuario = null;
				for (NotaFiscalConsumidor nota : notas) {
					if (usuario == null
							|| !usuario.getIdUsuario()
									.equals(nota.getIdUsuarioEmissao())) {
						usuario = new Usuario(nota.getIdUsuarioEmissao());
						usuario = manager
								.findByOnlyPrimaryKey(usuario, null);
					}
		
					NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
					empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
					// If this lookup throws, empresa keeps the probe built above, whose id is set,
					// so the id check below passes and the gateway id check decides whether the
					// note is skipped.
					try{
						empresa = manager.findByOnlyPrimaryKey(empresa,
							null);
					}catch (Exception e) {
						e.printStackTrace();
					}
					// These checks sit outside the per-note try. A missing company or gateway skips
					// only this note.
					if (empresa == null
							|| empresa.getIdNotaFiscalEmpresa() == null) {
						logger.print(
								"Empresa da NFe n\u00e3o foi encontrada para realizar esta opera\u00e7\u00e3o.");
						continue;
					}
		
					if (empresa.getIdNotaFiscalServicoGateway() == null) {
						logger.print(
								"N\u00e3o foi encontrado nenhum gateway configurado para a empresa.");
						continue;
					}
		
					NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
					configGateway.setIdNotaFiscalServicoGateway(empresa
							.getIdNotaFiscalServicoGateway());
					// Unlike the company lookup, this and the org lookup below sit outside any
					// per-note try: an exception here reaches the outer catch and ends both loops
					// for this pass.
					configGateway = manager
							.findByOnlyPrimaryKey(configGateway, null);
		
					if (configGateway == null
							|| configGateway.getIdNotaFiscalServicoGateway() == null) {
						logger.print(
								"N\u00e3o foi encontrado nenhum gateway configurado para a empresa.");
						continue;
					}
		
					// The note is skipped once compareOnlyDates returns 1 for today against the
					// expiry date, and waits for a later pass.
					if (empresa.getDataVencimentoCertificado() != null) {
						if (DateUtil.compareOnlyDates(DateUtil.getCurrentDate(),
								empresa.getDataVencimentoCertificado()) == 1) {
							continue;
						}
					}
					Org org = new Org();
					org.setIdOrg(nota.getId_org());
					// The org is handed to processar on every round of the note.
					org = manager.findByOnlyPrimaryKey(org, null);
					// Exceptions from re-reading, updating or processing this note are printed,
					// and the loop moves on to the next note.
					try{
					logger.print("PROCESSANDO A NOTA: " + nota.getIdNotaFiscalConsumidor() + " NFE STATUS: " + nota.getNfeStatus());
					logger.print("HORARIO INICIO: " + Calendar.getInstance().getTime());
					Boolean processar = true;
					// Each round re-reads the note by key, so a status written by processar or by
					// another writer decides the next step.
					while (processar) {
						nota = manager
								.findByOnlyPrimaryKey(nota,
										usuario);
						// Only logs; the note keeps being processed until its status ends the
						// loop.
						if(!isRunning){
							logger.print("THREAD DESLIGADA PELO SWA.JACAD --------------------------------------");
						}
						logger.print("NOTA STATUS : " + nota.getNfeStatus());
						if (NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nota
								.getNfeStatus())
								|| NotaFiscalConsumidor.NFE_CANCELADA
										.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidor.NFE_CANCELADA_MANUALMENTE
										.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidor.NFE_DESCARTADA
										.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidor.NFE_DISPENSADA
										.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidor.NFE_DENEGADA
										.equals(nota.getNfeStatus())) {
		
							// Writes only when the processing status is not already concluded, so
							// a note that is already closed costs no update.
							if (!NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())){
								nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
								nota.setProcessando(0);
								nota.setDadosBasicos(usuario, false);
								manager.update(nota, usuario);
							}
		
							processar = false;
						} else if (NotaFiscalConsumidor.NFE_REJEITADA.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidor.NFE_AGUARDANDO_DESCARTE.equals(nota.getNfeStatus())) {
							// Left out by the query as well: the note stays as processar left it, for
							// the user to discard, and is not sent again.
							processar = false;
						} else {
							// Until Validate.ge holds for the attempt count against the gateway's
							// limit, the note is flagged and sent again. Other statuses, such as
							// ERRO_ENVIO or AGUARDANDO_CONSULTA, keep their processing flags and
							// go straight to the update and processar call.
							if (!Validate.ge(nota.get_qtdeTentativas(), configGateway.getQuantidadeTentativasParaRejeicao())) {
								// The query excludes this status, but it can appear after a
								// re-read; the note is marked as waiting with processando 0 and is
								// still passed to processar.
								if (NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota
										.getNfeStatus())){
									nota.setProcessando(0);
									nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_AGUARDANDO);
								}else if(NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO.equals(nota
										.getNfeStatus())){
									// Marks the note as in execution while it is being sent.
									nota.setProcessando(1);
									nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
								}
								nota.setDadosBasicos(usuario, false);
								// The flags are saved before processar runs, so they are stored
								// even if processar throws.
								manager.update(nota, usuario);
								nota = manager.processar(nota, configGateway, usuario, org);
								if(!isRunning){
									logger.print("THREAD DESLIGADA PELO SWA.JACAD --------------------------------------");
								}
								// Pause between rounds of the same note; an interrupt is printed
								// and the loop goes on, so interrupting does not stop processing.
								try {
									sleep(10000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								// Closes the note at the attempt limit: it becomes inactive and
								// manually cancelled. The message is appended to any earlier
								// return text, so a retorno of "timeout" becomes "timeout", a
								// newline, then the message.
								String msg = "Nf-e cancelada por atingir a quantidade m\u00e1xima de tentativas";
								nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
								nota.setProcessando(0);
								nota.setSituacao("INATIVA");
								nota.setNfeStatus(NotaFiscalConsumidor.NFE_CANCELADA_MANUALMENTE);
								nota.setRetorno(Validate.isNullOrEmpty(nota
										.getRetorno()) ? msg : nota.getRetorno()
										+ "\n" + msg);
								nota.setDadosBasicos(usuario, false);
								manager.update(nota, usuario);
								processar = false;
							}
						}
					}
					logger.print("NOTA PROCESSADA: " + nota.getIdNotaFiscalConsumidor() + " NFE STATUS: " + nota.getNfeStatus());
					logger.print("HORARIO TERMINO: " + Calendar.getInstance().getTime());
					}catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				
				
				// Same steps as the loop above, applied to avulsa notes; the usuario cache carries
				// over from the last regular note.
				for (NotaFiscalConsumidorAvulsa nota : notas2) {
					
					if (usuario == null
							|| !usuario.getIdUsuario()
									.equals(nota.getIdUsuarioEmissao())) {
						usuario = new Usuario(nota.getIdUsuarioEmissao());
						usuario = manager
								.findByOnlyPrimaryKey(usuario, null);
					}
		
					NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
					empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
					try{
						empresa = manager2.findByOnlyPrimaryKey(empresa,
							null);
					}catch (Exception e) {
						e.printStackTrace();
					}
					if (empresa == null
							|| empresa.getIdNotaFiscalEmpresa() == null) {
						logger.print(
								"Empresa da NFe n\u00e3o foi encontrada para realizar esta opera\u00e7\u00e3o.");
						continue;
					}
		
					if (empresa.getIdNotaFiscalServicoGateway() == null) {
						logger.print(
								"N\u00e3o foi encontrado nenhum gateway configurado para a empresa.");
						continue;
					}
		
					NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
					configGateway.setIdNotaFiscalServicoGateway(empresa
							.getIdNotaFiscalServicoGateway());
					// As above, a failure here or in the org lookup ends the pass through the
					// outer catch.
					configGateway = manager2
							.findByOnlyPrimaryKey(configGateway, null);
		
					if (configGateway == null
							|| configGateway.getIdNotaFiscalServicoGateway() == null) {
						logger.print(
								"N\u00e3o foi encontrado nenhum gateway configurado para a empresa.");
						continue;
					}
		
					// As above, this skips only the current avulsa note in this pass.
					if (empresa.getDataVencimentoCertificado() != null) {
						if (DateUtil.compareOnlyDates(DateUtil.getCurrentDate(),
								empresa.getDataVencimentoCertificado()) == 1) {
							continue;
						}
					}
					Org org = new Org();
					org.setIdOrg(nota.getId_org());
					org = manager2.findByOnlyPrimaryKey(org, null);
					try{
					logger.print("PROCESSANDO A NOTA: " + nota.getIdNotaFiscalConsumidorAvulsa() + " NFE STATUS: " + nota.getNfeStatus());
					logger.print("HORARIO INICIO: " + Calendar.getInstance().getTime());
					Boolean processar = true;
					// Re-reads the avulsa note each round, as the regular loop does.
					while (processar) {
						nota = manager2
								.findByOnlyPrimaryKey(nota,
										usuario);
						if(!isRunning){
							logger.print("THREAD DESLIGADA PELO SWA.JACAD --------------------------------------");
						}
						logger.print("NOTA STATUS : " + nota.getNfeStatus());
						if (NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nota
								.getNfeStatus())
								|| NotaFiscalConsumidorAvulsa.NFE_CANCELADA
										.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidorAvulsa.NFE_CANCELADA_MANUALMENTE
										.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidorAvulsa.NFE_DESCARTADA
										.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidorAvulsa.NFE_DISPENSADA
										.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidorAvulsa.NFE_DENEGADA
										.equals(nota.getNfeStatus())) {
		
							if (!NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())){
								nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
								nota.setProcessando(0);
								nota.setDadosBasicos(usuario, false);
								manager2.update(nota, usuario);
							}
		
							processar = false;
						} else if (NotaFiscalConsumidorAvulsa.NFE_REJEITADA.equals(nota.getNfeStatus())
								|| NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_DESCARTE.equals(nota.getNfeStatus())) {
							// Left out by the query as well: the note stays as processar left it, for
							// the user to discard, and is not sent again.
							processar = false;
						} else {
							// Same attempt limit check as for regular notes, taken from the same
							// gateway configuration.
							if (!Validate.ge(nota.get_qtdeTentativas(), configGateway.getQuantidadeTentativasParaRejeicao())) {
								if (NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota
										.getNfeStatus())){
									nota.setProcessando(0);
									nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_AGUARDANDO);
								}else if(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals(nota
										.getNfeStatus())){
									nota.setProcessando(1);
									nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
								}
								nota.setDadosBasicos(usuario, false);
								manager2.update(nota, usuario);
								nota = manager2.processar(nota, configGateway, usuario, org);
								if(!isRunning){
									logger.print("THREAD DESLIGADA PELO SWA.JACAD --------------------------------------");
								}
								try {
									sleep(10000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								// Closes the avulsa note at the limit in the same way as a regular
								// one.
								String msg = "Nf-e cancelada por atingir a quantidade m\u00e1xima de tentativas";
								nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
								nota.setProcessando(0);
								nota.setSituacao("INATIVA");
								nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_CANCELADA_MANUALMENTE);
								nota.setRetorno(Validate.isNullOrEmpty(nota
										.getRetorno()) ? msg : nota.getRetorno()
										+ "\n" + msg);
								nota.setDadosBasicos(usuario, false);
								manager2.update(nota, usuario);
								processar = false;
							}
						}
					}
					logger.print("NOTA PROCESSADA: " + nota.getIdNotaFiscalConsumidorAvulsa() + " NFE STATUS: " + nota.getNfeStatus());
					logger.print("HORARIO TERMINO: " + Calendar.getInstance().getTime());
					}catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Any failure outside the per-note blocks, including the two queries, ends the
				// current pass; the thread still pauses and then starts over.
				e.printStackTrace();
			}

			// Pause between passes; as with the per-note pause, an interrupt only prints and the
			// thread goes on to the next isRunning check.
			try {
				sleep(200000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
