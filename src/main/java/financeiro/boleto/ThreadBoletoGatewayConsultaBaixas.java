/*
 * Runs as a background loop that, on each pass, re-checks boleto registrations that are still
 * AUTORIZADO and whose due date fell between 300 and 58 days ago. It does this for each active
 * gateway of three types and then sleeps for the configured interval. kill() only clears the
 * running flag, so the thread stops after its current pass and sleep finish.
 */
package financeiro.boleto;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;

import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadBoletoGatewayConsultaBaixas extends Thread {

	private static ILogger logger = LogController.getInstance().getILogger();
	private volatile boolean isRunning = true;
	/**
	 * Milliseconds between passes; the only constructor overwrites this 24-hour default with its
	 * argument.
	 */
	private long time = 1000L * 60 * 60 * 24; //24h

	public ThreadBoletoGatewayConsultaBaixas(long time) {
		this.time = time;
	}

	/**
	 * Only clears the flag and does not interrupt, so the thread finishes its current pass and
	 * sleep before the loop exits.
	 */
	public void kill() {
		this.isRunning = false;
	}

	public void run() {
		while (this.isRunning) {
			logger.print("------- INICIANDO SERVICO DE CONULTA DE BAIXAS (58 DIAS VENCIDOS) --------------------------------------------");
			try {
				ApplicationBaseManager ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
				BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
				
				BoletoGateway bg = new BoletoGateway();
				bg.setStatus("ATIVO");
				String where = 
						" bg.gateway in ("
						+ "		'PJBANK',"
						+ "		'BOLETO_BANCO_BRASIL', "
						+ "		'MAXIPAGO'"
						+ "	) ";
				ArrayList<BoletoGateway> gateways = manager.findByOthersFields(bg, null, where, "bg.gateway", null);
				for(BoletoGateway gateway: gateways) {
					// A gateway without a processing user, or not valid for this server, is
					// skipped with a console line; a user id with no matching row is skipped
					// silently.
					if(gateway.getIdUsuarioProcessamento() == null) {
						System.out.println("THREAD CONSULTA BAIXAS - USUARIO NAO CONFIGURADO - " + gateway.getDescricao());
						continue;
					}
					if(!ab.validaServerName(gateway.getServerName())) {
						System.out.println("THREAD CONSULTA BAIXAS - SERVER NAME NAO CONFIGURADO - " + gateway.getDescricao());
						continue;
					}
					
					Usuario usuario = manager.findByOnlyPrimaryKey(new Usuario(gateway.getIdUsuarioProcessamento()), null);
					if(usuario == null) {
						continue;
					}
					
					// Example: a run on day D searches due dates from D-300 to D-58, both ends
					// inclusive in whereData below.
					Date inicio = DateUtil.adicionaDias(DateUtil.getSQLDate(), -300);
					Date fim = DateUtil.adicionaDias(DateUtil.getSQLDate(), -58);

					BoletoRegistro bol = new BoletoRegistro();
					bol.setIdBoletoGateway(gateway.getIdBoletoGateway());
					bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
					
					String whereData = " b.data_vencimento >= '"+inicio+"' and b.data_vencimento <= '"+fim+"' ";
					ArrayList<BoletoRegistro> bols = manager.findByOthersFields(bol, usuario, whereData, null,null);
					
					for(BoletoRegistro b: bols) {
						// An exception here escapes to the outer catch and ends the whole pass, so
						// later registrations and gateways wait for the next pass.
						manager.verificaInformacao(b, usuario);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			

			try {
				// An interrupt only prints its trace; the loop keeps running until kill() clears
				// the flag.
				sleep(this.time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
