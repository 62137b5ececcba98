/*
 * Runs as a background loop that, every few minutes by default, asks the manager to check payments
 * for each active non-card gateway of four types. The date window comes from each gateway's own
 * minimum and maximum day settings. Gateways are read under no user, but each check runs under the
 * gateway's processing user; kill() stops the loop at its next check.
 */
package financeiro.boleto;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadBoletoGatewayConsultaPagamentos extends Thread {

	private static ILogger logger = LogController.getInstance().getILogger();
	private volatile boolean isRunning = true;
	private long time = 1000L * 60 * 3; // 3m

	public ThreadBoletoGatewayConsultaPagamentos(long time) {
		this.time = time;
	}

	public void kill() {
		this.isRunning = false;
	}

	public void run() {
		while (this.isRunning) {
			logger.print("------- INICIANDO SERVICO DE CONULTA DE PAGAMENTOS POR DATAS --------------------------------------------");
			try {
				ApplicationBaseManager ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
				BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);

				BoletoGateway bg = new BoletoGateway();
				bg.setStatus("ATIVO");
				// Four gateway types, with is_cartao null counted as 0, so only non-card gateways
				// are polled.
				String where = 
						" bg.gateway in ("
						+ "		'PJBANK',"
						+ "		'BOLETO_BANCO_BRASIL', "
						+ "		'MAXIPAGO',"
						+ "		'ASAAS'"
						+ "	) "
						+ "	and coalesce(bg.is_cartao,0) = 0   ";
				ArrayList<BoletoGateway> gateways = manager.findByOthersFields(bg, null, where, "bg.gateway", null);
				for(BoletoGateway gateway: gateways) {
					if(gateway.getIdUsuarioProcessamento() == null) {
						System.out.println("THREAD CONSULTA PAGAMENTOS - USUARIO NAO CONFIGURADO - " + gateway.getDescricao());
						continue;
					}
					if(!ab.validaServerName(gateway.getServerName())) {
						System.out.println("THREAD CONSULTA PAGAMENTOS - SERVER NAME NAO CONFIGURADO - " + gateway.getDescricao());
						continue;
					}

					Usuario usuario = manager.findByOnlyPrimaryKey(new Usuario(gateway.getIdUsuarioProcessamento()), null);
					if(usuario == null) {
						continue;
					}

					// diaMinimo is forced to zero or below and diaMaximo to zero or above,
					// whatever sign was stored. A minimum of 5 or -5 both give -5 and a maximum of
					// 2 or -2 both give 2, so the window runs from 5 days ago to 2 days ahead.
					Integer diaMinimo = gateway.getDiaMinimoBuscaApi() > 0 ? (gateway.getDiaMinimoBuscaApi() * -1) : gateway.getDiaMinimoBuscaApi();
					Integer diaMaximo = gateway.getDiaMaximoBuscaApi() > 0 ? gateway.getDiaMaximoBuscaApi() : (gateway.getDiaMaximoBuscaApi() * -1);
					Date inicio = DateUtil.adicionaDias(DateUtil.getSQLDate(), diaMinimo);
					Date fim = DateUtil.adicionaDias(DateUtil.getSQLDate(), diaMaximo);

					// The window and user go to verificaPagamentosByDatas; an exception there
					// reaches the outer catch and ends the pass for all remaining gateways.
					manager.verificaPagamentosByDatas(gateway, inicio, fim, usuario);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}


			try {
				// Interval passed to the constructor, three minutes by default; an interrupt is
				// printed and the loop goes on.
				sleep(this.time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
