/*
 * Periodically walks every active gateway usable on this server and runs three independent steps
 * under its processing user, each in its own try so that one failure does not skip the others. The
 * first queues pending payments into BoletoGatewayPool for ThreadBoletoGatewayProcessaPagamento.
 * The second moves authorized registrations of cancelled boletos to AGUARDANDO_CANCELAMENTO for
 * ThreadBoletoGatewayProcessaPagamentoV2, and the third is a deprecated step that does nothing.
 * The loop sleeps the configured interval between passes until kill() clears the flag.
 */
package financeiro.boleto;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.impl.boleto.BoletoGatewayPool;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * 
 * 1ª Envia para o pool de processamento os pagamentos que estão aguardando processamento;
 * 
 * 2ª Verifica se tem algum boleto cancelado com registro autorizado e marca o registro como aguardando cancelamento;
 * 
 * 3ª Verificação de boletos aguardando cancelamento (desativada).
 *
 */
public class ThreadBoletoGatewayVerificaBoletos extends Thread {

	private static ILogger logger = LogController.getInstance().getILogger();
	private volatile boolean isRunning = true;
	private long time = 1000L * 60 * 3; // 3m

	public ThreadBoletoGatewayVerificaBoletos(long time) {
		this.time = time;
	}

	public void kill() {
		this.isRunning = false;
	}

	public void run() {
		while (this.isRunning) {
			logger.print("------- INICIANDO SERVICO DE VERIFICACAO DE BOLETOS --------------------------------------------");
			try {

				ApplicationBaseManager ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
				BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);

				BoletoGateway bg = new BoletoGateway();
				bg.setStatus("ATIVO");
				// No gateway-type filter here, unlike the consulta threads: every active gateway
				// is checked.
				ArrayList<BoletoGateway> gateways = manager.findByOthersFields(bg, null);
				for(BoletoGateway gateway: gateways) {
					// Gateways lacking a processing user, not valid for this server, or whose user
					// row is missing are skipped without output.
					if(gateway.getIdUsuarioProcessamento() == null) {
						continue;
					}
					if(!ab.validaServerName(gateway.getServerName())) {
						continue;
					}
					
					Usuario usuario = manager.findByOnlyPrimaryKey(new Usuario(gateway.getIdUsuarioProcessamento()), null);
					if(usuario == null) {
						continue;
					}
					try {
						verificaPagamentosAguardandoProcessamento(manager, gateway, usuario);
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						verificaBoletosCanceladosAndCancelaRegistrosAutorizados(manager, gateway, usuario);
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						verificaBoletosAguardandoCancelamento(manager, gateway, usuario);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}


			try {
				sleep(this.time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void verificaPagamentosAguardandoProcessamento(BoletoGatewayManager manager, BoletoGateway gateway, Usuario usuario) throws GenericException, RemoteException {
		BoletoRegistroPagamento pp = new BoletoRegistroPagamento();
		pp.setIdBoletoGateway(gateway.getIdBoletoGateway());
		
		// Boleto ids already waiting in the pool, so the same payment is not queued twice while it
		// awaits processing.
		String ids3 = StringUtil.commafyIds(new ArrayList<>(BoletoGatewayPool.getInstance().getToProcessarPagamento().values()), "idBoleto");
		// When the pool is empty the NOT IN clause is left out entirely, since an empty IN list
		// would not be valid SQL.
		String where3 = (ids3.isEmpty() ? "" : " brpp.id_boleto NOT IN ("+ids3+") and ") + " brpp.situacao_processamento in ('AGUARDANDO') "; //not in considera a lista do pool de pagamentos
		where3 += " and b.status = 'ABERTO' ";
		where3 += "	and (";
		where3 += "	br.id_boleto_registro is not null ";
		where3 += "	and ";
		where3 += "	br.status = 'AUTORIZADO' ";
		where3 += ") ";

		// Picks AGUARDANDO payments of this gateway whose boleto is ABERTO and whose registration
		// exists with status AUTORIZADO, at most 500 per call; later passes get the rest because
		// pooled rows are excluded.
		ArrayList<BoletoRegistroPagamento> pps  = manager.findByOthersFields(pp, usuario, where3, null, 500);
		pps.forEach(x -> {
			System.out.println(x.get_statusBoletoRegistro());
			// This branch only prints; every row is added to the pool regardless of status.
			if(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.equals(x.get_statusBoletoRegistro())) {
				 System.out.println("aqui!");
			}
			BoletoGatewayPool.getInstance().addToProcessarPagamento(x);
		});
	}

	/**
	 * Still called from run(), but its body is empty, so the third step never does anything.
	 */
	@Deprecated
	private void verificaBoletosAguardandoCancelamento(BoletoGatewayManager manager, BoletoGateway gateway, Usuario usuario)
			throws GenericException, RemoteException {
	}
	
	private void verificaBoletosCanceladosAndCancelaRegistrosAutorizados(BoletoGatewayManager manager, BoletoGateway gateway, Usuario usuario) throws GenericException, RemoteException {
		//VERIFICAR SE TEM ALGUM BOLETO CANCELADO
		BoletoRegistro brCancelado = new BoletoRegistro();
		brCancelado.set_statusBoleto(Boleto.CANCELADO);
		brCancelado.setStatus(BoletoRegistroStatus.AUTORIZADO);
		brCancelado.setIdBoletoGateway(gateway.getIdBoletoGateway());
		// Authorized registrations whose boleto is CANCELADO, oldest created first, at most 300
		// per pass.
		ArrayList<BoletoRegistro> boletosToCancelar = manager.findByOthersFields(brCancelado, usuario, null, " br.data_criacao ", 300);
		if(Validate.isNotEmpty(boletosToCancelar)) {
			for(BoletoRegistro boletoRegistro: boletosToCancelar) {
				boletoRegistro.setStatus(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO);
				// The status change stays in memory until updateAll saves the whole batch in one
				// call; ThreadBoletoGatewayProcessaPagamentoV2 then selects these rows by the new
				// status.
				boletoRegistro.setDadosBasicos(usuario, false);
			
			}
			manager.updateAll(boletosToCancelar, usuario);
		}
		
	}
}
