/*
 * Every two hours from a 01:40 start, checks the registration of PJBank boletos in production. For
 * each active, credenciada gateway that this server accepts and that has a processing user, it
 * pages through the pending registrations and asks BoletoGatewayManager.verificaPagamento about
 * each one. Rejected registrations are gathered per gateway and, once all pages are read, go to
 * notificarSobreBoletosRejeitados, which saves one system notification. Errors are caught per
 * record, per gateway and per run, so one failure does not stop the others.
 */
package financeiro.tarefa.agendada.swa.pay;

import base.manager.config.ApplicationBaseManager;
import base.manager.notificacao.NotificacaoSistemaManager;
import base.persistencia.tables.notificacao.NotificacaoSistema;
import base.persistencia.tables.notificacao.NotificacaoUsuarioJacadConfiguracao;
import base.persistencia.tables.notificacao.builder.GeradorNotificacacao;
import base.persistencia.tables.notificacao.builder.NotificacaoBuilder;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendada;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.notificacao.builder.NotificacaoPJBankRegistrosRejeitados;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;

import org.quartz.DateBuilder;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

@DisallowConcurrentExecution
public class TarefaAgendadaBoletoGatewayConfirmacaoDeRegistro extends TarefaAgendada {
	

	/**
	 * Page size of the registration query, and also the page length that makes the loop ask for
	 * another page.
	 */
	private static final int LIMIT = 100;

	@Override
	public Date getHorario() {
		// Today's date at 01:40:00, the first firing time.
		return DateBuilder.dateOf(1, 40, 0);	
	}

	public String getPeriodicidade() {
		return "EVERY_CUSTOM";
	}

	public Long getPeriodo() {
		return PERIODO_HORA * 2L; // A cada 2h;
	}

	public boolean isStartsImmediately() {
		return false;
	}

	@Override
	public String getName() {
		// System.nanoTime() makes each call return a different name.
		return this.getClass().getSimpleName() + "_ORG" + System.nanoTime();
	}

	@Override
	public void executaTarefa(JobExecutionContext context) throws GenericException {
		try{
			ApplicationBaseManager manager = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			BoletoGateway bg = new BoletoGateway();
			bg.setCredenciada(1);
			bg.setStatus("ATIVO");
			bg.setGateway(BoletoGateway.PJBANK);
			bg.setAmbiente(BoletoGateway.PRODUCAO);
			ArrayList<BoletoGateway> gateways = manager.findByOthersFields(bg, null);
			for(BoletoGateway gateway: gateways) {
				boolean notificar = false;
				ArrayList<BoletoRegistro> registrosRejeitados = new ArrayList<BoletoRegistro>(0);
				try{
					// Gateways without an id or a processing user, or with a server name this
					// server rejects, are skipped silently.
					if(gateway == null || gateway.getIdBoletoGateway() == null || gateway.getIdUsuarioProcessamento() == null 
							|| !manager.validaServerName(gateway.getServerName())) {
						continue;
					}
					Usuario usuario = manager.findByOnlyPrimaryKey(new Usuario(gateway.getIdUsuarioProcessamento()), null);
					if(usuario == null) {
						continue;
					}
					BoletoGatewayManager bgm = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
					BoletoRegistro reg = new BoletoRegistro();
					reg.setIdBoletoGateway(gateway.getIdBoletoGateway());
					reg.setStatus(BoletoRegistroStatus.AUTORIZADO);
					// Keeps registrations still awaiting a bank answer in one of four API states,
					// for boletos issued from five days before to five days after the current
					// date.
					String where = "";
					where += " br.status_api in ('aguardando-verificacao','pendente','enviado', 'AGUARDANDO_AUTORIZACAO') ";
					where += " AND b.data_emissao between DATE(DATE_ADD(current_date, INTERVAL - 5 DAY)) and  DATE(DATE_ADD(current_date, INTERVAL + 5 DAY)) ";

					// Here limit is the start position passed to the query, and offset is the size
					// of the page just read. For example, 250 matches give pages of 100, 100 and
					// 50 at starts 0, 100 and 200, and the 50 ends the loop with limit at 300.
					int offset = 0;
					int limit = 0;
					do {
						System.out.println("TarefaAgendadaBoletoGatewayConfirmacaoDeRegistro.executaTarefa() - verificar registros: " + limit);

						ArrayList<BoletoRegistro> registros = manager.findByOthersFieldsWithPagination(reg, usuario, where, " br.id_boleto_registro asc ", LIMIT, limit);
						offset = registros.size();

						limit += LIMIT;
						// In a do-while, continue jumps to the condition. An empty page leaves
						// offset at 0, which is not LIMIT, so the loop ends. This happens when
						// exactly 200 matches leave a third, empty page.
						if (!Validate.isNotEmpty(registros)) {
							continue;
						}

						for(BoletoRegistro x : registros) {
							try{
								String retorno = bgm.verificaPagamento(x, usuario);
								// Only this exact return string marks a registration as rejected.
								if("NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS".equals(retorno)) {
									notificar = true;
									registrosRejeitados.add(x);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}while (offset == LIMIT);

					System.out.println("TarefaAgendadaBoletoGatewayConfirmacaoDeRegistro.executaTarefa() - verificar registros - FIM " + limit);

					// Runs after all pages are read, so one notice covers every rejection of this
					// gateway in this run.
					try {
						if(notificar) {
							notificarSobreBoletosRejeitados(gateway, usuario, registrosRejeitados);	
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only when at least one rejection was collected, so get(0) below always finds an
	 * element, and its id_org picks the notification's organization. Returns without saving when
	 * no user has pjbank set to 1.
	 */
	private void notificarSobreBoletosRejeitados(BoletoGateway gateway, Usuario usuario, ArrayList<BoletoRegistro> registrosRejeitados) throws RemoteException, GenericException {
		NotificacaoSistemaManager manager = ObjectManagerServerCache.getInstance().getInstance(NotificacaoSistemaManager.class);
		NotificacaoUsuarioJacadConfiguracao us = new NotificacaoUsuarioJacadConfiguracao();
		us.setPjbank(1);
		ArrayList<NotificacaoUsuarioJacadConfiguracao> usuarios = manager.findByOthersFields(us , null);
		if(usuarios.isEmpty()) {
			return;
		}
		ArrayList<Integer> idUsuariosAseremNotificados = new ArrayList<Integer>(0);
		for(NotificacaoUsuarioJacadConfiguracao x : usuarios) {
			idUsuariosAseremNotificados.add(x.getIdUsuario());
		}
		// The parameters are "idBoletoGateway#" with the gateway id and ";", then "ids#" with what
		// StringUtil.commafyIds builds from each rejected record's nossoNumero.
		String parametros ="idBoletoGateway#"+gateway.getIdBoletoGateway()+";";
		parametros += "ids#" + StringUtil.commafyIds(registrosRejeitados, "nossoNumero");
		NotificacaoBuilder builder = new NotificacaoPJBankRegistrosRejeitados(idUsuariosAseremNotificados, parametros, "Os registros de um ou mais boletos foram rejeitados pelo banco.");
		GeradorNotificacacao gerador = new GeradorNotificacacao(builder, registrosRejeitados.get(0).getId_org());
		gerador.buildNotificacao();
		NotificacaoSistema not = gerador.getNotificacao();
		manager.salvarNotificacao(not, usuario);
		
	}

}
