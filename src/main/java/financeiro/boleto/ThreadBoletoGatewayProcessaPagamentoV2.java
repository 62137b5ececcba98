/*
 * Cancels, one at a time, boleto registrations marked AGUARDANDO_CANCELAMENTO for this server's
 * name, the status ThreadBoletoGatewayVerificaBoletos assigns. It calls the manager's cancelar for
 * every gateway except GETNET and pauses three seconds after each. A pass repeats its single-row
 * query until none is left, then pauses thirty seconds; kill() stops the loop at its next check.
 */
package financeiro.boleto;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.boleto.IBoletoGateway;

import java.util.ArrayList;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadBoletoGatewayProcessaPagamentoV2 extends Thread {

	private static ILogger logger = LogController.getInstance().getILogger();
	private volatile boolean isRunning = true;

	public void kill() {
		this.isRunning = false;
	}
	
	@Override
	public void run() {
		while (this.isRunning) {
			logger.print("------- INICIANDO SERVICO DE CANCELAMENTO DE BOLETOS --------------------------------------------");
			try {
			ApplicationBaseManager om = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);

			// An empty server name returns from run(), ending the thread for good rather than
			// waiting for a later pass.
			if(Validate.isNullOrEmpty(om.getServerName())) {
				return;
			}

			BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
						
			//Boletos para cancelar! 
			int linhasRetornadas = 0;
			// Counts rows fetched, including GETNET rows and failed cancellations, not confirmed
			// cancellations.
			int quantidadeTotalBoletosCancelados = 0;
			do {
								
				BoletoRegistro br = new BoletoRegistro();
				br.setStatus(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO);
				br.set_serverName(om.getServerName());
				// Limit 1 per query; the do-while ends only when no row is found, so it relies on
				// each handled row leaving AGUARDANDO_CANCELAMENTO.
				ArrayList<BoletoRegistro> boletosParaCancelar = manager.findByOthersFields(br, null, null, "br.id_boleto_gateway, br.data_alteracao desc ", 1);//limita para nao travar  	

				linhasRetornadas = boletosParaCancelar.size();
				quantidadeTotalBoletosCancelados += boletosParaCancelar.size();

				System.out.println("ThreadBoletoGatewayCancelamento.executaTarefa() Numero boletos para cancelar: "+linhasRetornadas);

				Usuario usuario = null;
				for(BoletoRegistro boletoRegistro : boletosParaCancelar) {

					// usuario is reset for every one-row batch, so in practice the user is looked
					// up once per row.
					if(usuario == null || !usuario.getIdUsuario().equals(boletoRegistro.get_idUsuarioProcessamento())) {
						usuario = manager.findByOnlyPrimaryKey(new Usuario(boletoRegistro.get_idUsuarioProcessamento()), null);
					}

					try {
						if(!IBoletoGateway.GETNET.equals(boletoRegistro.get_gateway())) {
							manager.cancelar(boletoRegistro, usuario);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					// An InterruptedException from either sleep reaches the outer catch, as does
					// any query error; that skips the thirty-second pause and starts the next pass
					// at once.
					Thread.sleep(3000);

				}

				System.out.println("ThreadBoletoGatewayCancelamento.executaTarefa() cancelados ate agora: "+quantidadeTotalBoletosCancelados);

			}while(linhasRetornadas !=0);

			System.out.println("ThreadBoletoGatewayCancelamento.executaTarefa() qtde cancelados: + "+quantidadeTotalBoletosCancelados);
			System.out.println("ThreadBoletoGatewayCancelamento.run() todos os boletos cancelados, iniciando pausa de 30 segundos até a próxima execução.");
			Thread.sleep(30000);
			
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
