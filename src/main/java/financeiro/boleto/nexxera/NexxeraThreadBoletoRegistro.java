package financeiro.boleto.nexxera;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.BoletoManager;
import financeiro.manager.impl.nexxera.NexxeraManagerImpl;
import financeiro.manager.nexxera.NexxeraManager;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Thread específica para pegar os boletos para serem registrados no nexxera
 *
 */
public class NexxeraThreadBoletoRegistro extends Thread {

	private static ILogger logger = LogController.getInstance().getILogger();
	
	/** Processamento está sendo executado? */
	private volatile boolean isRunning = true;
	
	/**
	 * Tempo de pausa da thread, para não ficar consumindo consultas (prejudicando a performance) <br>
	 * milisegundos x segundos x minutos  
	 */
	private static final long  TEMPO_PAUSA = 1000L * 60 * 2;		//2 minutos

	/** Método de recebimento */
	protected final MetodoRecebimento mr;

	public NexxeraThreadBoletoRegistro(final MetodoRecebimento mr){
		this.mr = mr;
	}

	/**
	 * Para a execução da thread
	 */
	public void kill(){
		// volatile so the running thread sees the change. The loop stops only after the current
		// pass and its pause; the thread is not interrupted.
		isRunning = false;
	}

	/**
	 * Calcula a data final dos boletos conforme o período configurado no método de recebimento
	 * (padrão: 30 dias)
	 */
	protected Date getDataFimBoletos(final Date dataInicio){

		// 30 days is used when the period is neither MESES nor DIAS. Otherwise qtde applies (1 if
		// null): MESES with 2 adds two months, DIAS with null adds one day.
		Date dataFim = DateUtil.adicionaDias(dataInicio, 30);

		int qtde = mr.getNexxeraPeriodoQtde() != null ? mr.getNexxeraPeriodoQtde() : 1;

		if (MetodoRecebimento.MESES.equals(mr.getNexxeraPeriodo())){
			dataFim = DateUtil.getSQLDate(DateUtil.adicionaMeses(dataInicio,qtde));
		}else if (MetodoRecebimento.DIAS.equals(mr.getNexxeraPeriodo())){
			dataFim = DateUtil.adicionaDias(dataInicio, qtde);
		}

		return dataFim;

	}

	/**
	 * Retorna os boletos para gerar a remessa a partir do DIA ATUAL, seguindo o
	 * período definido no método de recebimento
	 *
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	protected ArrayList<BoletoRemessa> getBoletosRemessa(final Usuario usuario) throws RemoteException, GenericException {

		BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
		BoletoRemessa br = new BoletoRemessa();
		br.setIdMetodoRecebimento(mr.getIdMetodoRecebimento());

		// The window always starts today, so each pass looks from the current date forward.
		Date dataInicio = DateUtil.getSQLDate();
		Date dataFim = getDataFimBoletos(dataInicio);
		
		System.out.println("Data inicio: " + dataInicio);
		System.out.println("Data fim: " + dataFim);
		
		return bm.findBoletosRemessa(br, dataInicio, dataFim,  null, null, true, false, null, usuario, true, false, false, true);

	}
	
	protected NexxeraManager getNexxeraManager() throws GenericException{
		
		try {
			return new NexxeraManagerImpl();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	@Override
	public void run() {

		while (isRunning) {

			logger.print("+------- NEXXERA - PROCURANDO BOLETOS PARA GERAR REMESSA ("+mr.getNome()+" - "+ mr.getIdMetodoRecebimento()+") --------------------------");

			try {

				NexxeraManager manager = getNexxeraManager();
				
				//Busca o método de recebimento com o flag nexxera atualizado
				MetodoRecebimento metodo = new MetodoRecebimento();
				metodo.setIdMetodoRecebimento(mr.getIdMetodoRecebimento());
				// Reloaded on every pass so a change to the integration flag takes effect without
				// a restart.
				metodo = manager.findByOnlyPrimaryKey(metodo, null);

				//Verifica se o método de recebimento ainda está integrado com o Nexxera
				if (!Validate.eq(metodo.getIntegradoNexxera(), 1)) {
					// dorme antes de sair
					try {
						// Once the method is no longer integrated, the thread pauses once and then
						// returns for good.
						Thread.sleep(TEMPO_PAUSA);
						return;
					}
					catch (InterruptedException e) { e.printStackTrace(); return; }
					
				}
				
				//Buscar o usuario de processamento
				Usuario usuario = new Usuario();
				// The id comes from the reloaded row, the same one the null check below reads.
				usuario.setIdUsuario( metodo.getNexxeraIdUsuarioProcessamento() );
				usuario = manager.findByOnlyPrimaryKey(usuario, null);

				//Se o usuario nao foi configurado no metodo de recebimento, entao envia notificação de erro
				if (metodo.getNexxeraIdUsuarioProcessamento() == null){
					
					
					manager.doEnviarNotificacaoNexxera(mr,  NexxeraManager.ERROR, usuario, "Nenhum usuário de processamento configurado no método de recebimento #"+mr.getIdMetodoRecebimento());
					//dorme antes de sair
					try {
						Thread.sleep(TEMPO_PAUSA);
						return;
					}
					catch (InterruptedException e) { e.printStackTrace(); return; }

				}

				ArrayList<BoletoRemessa> boletos = getBoletosRemessa(usuario);
				
				System.out.println("Quantidade de boletos pra remessa: " + boletos.size());

				if (!Validate.isEmpty(boletos)) {

					for (BoletoRemessa br : boletos){
						// Each boleto is flagged as remessa before the file is generated.
						br.setRemessa(true);
					}

					manager.gerarRemessaBancaria(boletos, mr, usuario);

				}

			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
			
			//dorme antes da próxima iteração
			try {
				// Pause of 120000 ms between passes. This also runs after a failed pass.
				Thread.sleep(TEMPO_PAUSA);
			}
			catch (InterruptedException e) { e.printStackTrace(); }

		}

	}

}
