/*
 * Runs a background loop that sends active transactions to accounting-movement processing in
 * batches of 100. It only picks transactions that have cost-center rows but no row in
 * tb_movimento_contabil yet. Before that, when a ConfiguracaoGratuidades record is found, two
 * repair passes run: one re-splits cost centers for inconsistent transactions, and one reprocesses
 * transactions whose movements point at inactive receipts. All fetching happens only while the
 * hour of day is 1 through 8. Outside those hours each cycle sleeps and exits early. kill() clears
 * a volatile flag that is checked once per cycle, and the fixed sleeps and the constructor-given
 * pause space the cycles apart.
 */
package financeiro.tarefa.agendada.movimento.contabil;

import base.persistencia.tables.permissoes.Usuario;
import base.util.ArrayUtils;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.impl.MovimentacaoManagerImpl;
import financeiro.manager.impl.contabil.MovimentoContabilManagerImpl;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.quartz.DisallowConcurrentExecution;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

@DisallowConcurrentExecution
public class ThreadProcessarTransacoesMovimentoContabil extends Thread
{
	private static ILogger logger = LogController.getInstance().getILogger();

	/**
	 * Volatile so a kill() from another thread is seen here. It is read only at the top of each
	 * cycle, so the thread stops only after the current cycle and all its sleeps finish.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Pause in milliseconds at the end of each cycle that was not stopped by the hour window. The
	 * two-minute default is always replaced, because the only constructor assigns it.
	 */
	private long time = 2 * 60 * 1000;

	public ThreadProcessarTransacoesMovimentoContabil(long time)
	{
		this.time = time;
	}

	public void kill()
	{
		// Does not interrupt the thread, so a running sleep of up to 45 minutes still completes
		// first.
		isRunning = false;
	}

	public void run()
	{
		MovimentoContabilManagerImpl manager = null;
		try
		{
			// If the lookup fails, manager stays null. The first findByCache call then throws, the
			// outer catch sleeps 15 minutes, and the lookup is never retried.
			manager = ObjectManagerServerCache.getInstance().newInstance(MovimentoContabilManagerImpl.class);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		while (isRunning)
		{
			boolean isParalizadoPeloHorario = false;
			logger.print(" *** Tarefa agendada - Processar Movimentacao Contabil *** - Inicio");
			Timestamp ti = DateUtil.getTimestamp();

			try
			{
				ConfiguracaoGratuidades config = new ConfiguracaoGratuidades();
				// The blank instance serves as a template for a cached lookup. A null result skips
				// both repair passes and forces direct processing instead of queue mode.
				config = manager.findByCache(config, null);

				if (config != null)
				{
					System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() procurando por inconsistências de centros de custo.");
					try
					{
						this.ajustarMovimentosPorInconsistenciaCentroCusto(manager);
						// The one-minute pause follows each pass even when the pass returned at
						// once because of the hour check. An exception inside the pass skips the
						// pause.
						this.sleep(1 * 60 * 1000);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() procurando por inconsistências de recebimentos.");
					try
					{
						this.ajustarMovimentosPorInconsistenciaRecebimento(manager, config);
						this.sleep(1 * 60 * 1000); // 1min
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				final int QTDE_LOTE = 100;

				int offset = 0;
				int registros = 0;
				int qtdeProcessados = 0;
				// Loop ends on the first batch shorter than 100. Example in queue mode with 200
				// pending: offsets 0, 100 and 200 return 100, 100 and 0 rows, so isProcessouTudo
				// becomes true. With 250 pending the sizes are 100, 100 and 50, the loop stops,
				// and isProcessouTudo stays false, so the pending check below is skipped.
				boolean isProcessouTudo = false;

				//@formatter:off
				String query = "select \t"
						+ "t.id_transacao "
						+ "from \t"
						+ "tb_transacao t "
						+ "where \t"
						+ "t.status = 'ATIVO' \t"
						//TRANSACAO AINDA NÃO PROCESSADA
						+ "and t.id_transacao not in (select mc.id_transacao from tb_movimento_contabil mc where mc.id_transacao = t.id_transacao)  ";
				
				// BUSCAR SOMENTE TRANSAÇÕES COM CENTRO DE CUSTO
				query += " and t.id_transacao in "
						+ "(select \t"
						+ 	"ti.id_transacao "
						+ "from \t"
						+ 	"tb_transacao_item ti \t\t"
						+ 	"join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
						+ "where \t"
						+ 	"ti.id_transacao = t.id_transacao "
						+ ") ";
				
				// The query deliberately ends at "offset " so each call appends the number, e.g.
				// offset 200 gives "limit 100 offset 200".
				query += " order by t.id_transacao limit "+QTDE_LOTE+" offset ";
				
				//@formatter:on

				do
				{
					Calendar cal = Calendar.getInstance();
					int hora = cal.get(Calendar.HOUR_OF_DAY);
					// Allowed window is hours 1 to 8, i.e. 01:00 to 08:59.
					if (hora < 1 || hora > 8)
					{
						System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() processamento da thread de mov. contabil fora do horário (01:00 ate 08:00) hora=" + hora);
						// Set so the final pause of the cycle is skipped. The cycle still sleeps
						// 45 minutes here and another 30 below. If this sleep is interrupted, the
						// break is skipped and a batch is fetched anyway.
						isParalizadoPeloHorario = true;

						try
						{
							//parar por 45 min
							this.sleep(45 * 60 * 1000);
							break;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					System.out.println("offset: " + offset);
					// Only id_transacao is selected, so each Transacao carries just its id. Those
					// ids are joined with commas for the manager calls.
					ArrayList<Transacao> trans = manager.searchByQuery(query + offset, Transacao.class, null);

					qtdeProcessados += trans.size();
					registros = trans.size();

					if (!trans.isEmpty())
					{
						// Re-evaluated for every batch from the config read at the start of the
						// cycle.
						boolean isUtilizarFilaProcessamento = config != null && Validate.eq(config.getUtilizarFilaProcessamento(), 1);

						if (isUtilizarFilaProcessamento)
							manager.agendarProcessamentoMovimentoContabil(null, StringUtil.commafyIds(trans, "idTransacao"), null, null, null, null);
						else
							manager.processarMovimentoContabil(null, StringUtil.commafyIds(trans, "idTransacao"), null, null, null, null);

						// In direct mode offset stays at 0. This relies on processed transactions
						// dropping out of the "not in tb_movimento_contabil" filter. If they did
						// not, the same 100 ids would be fetched on every iteration.
						if (isUtilizarFilaProcessamento)
							offset += QTDE_LOTE;
						System.out.println("offset: " + offset);

						try
						{
							//parar por 2 segundos
							this.sleep(2 * 1000);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
						isProcessouTudo = true;
				}
				while (registros == QTDE_LOTE);

				System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() qtde transações processadas: " + qtdeProcessados);
				System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() data inicio: " + ti);
				System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() data termino: " + DateUtil.getTimestamp());

				if (isProcessouTudo)
				{
					System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() ->processamento finalizado, verificando se ainda existem transações para processar.");
					try
					{
						// Appending " 0 " completes the offset clause so the full unpaged
						// condition is counted.
						Integer qtdePendente = manager.countNumberRowsQuery(query + " 0 ", null);
						if (qtdePendente != null && qtdePendente == 0)
						{
							System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() -> todas as transações foram processadas, a thread irá parar por 1 hora.");
							if (config == null)
								config = new ConfiguracaoGratuidades();

							// Marks completion in the configuration. When no config was found, a
							// new blank instance is built and passed to update.
							config.setProcessamentoThreadMovContabilFinalizado(1);
							manager.update(config, null);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// Every cycle that reaches this point sleeps 30 minutes, in or out of the hour
				// window.
				try
				{
					// parar por 30 min
					this.sleep(30 * 60 * 1000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure in the cycle, including a null manager, waits 15 minutes. An
				// interrupt during this wait is silently ignored.
				try
				{
					// parar 15 min
					this.sleep(15 * 60 * 1000);
				}
				catch (InterruptedException e1)
				{}
			}

			logger.print(" *** Tarefa agendada - Processar Movimentacao Contabil *** - Fim");

			// Only cycles that ran inside the hour window add the configured pause.
			if (!isParalizadoPeloHorario)
			{
				try
				{
					sleep(time);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}// while is running
	}

	/**
	 * Selects active transactions in one of two cases. In the first, the rounded item total
	 * differs from the rounded cost-center total and the item count is at least the cost-center
	 * row count. In the second, some cost-center row has no matching accounting movement. Batches
	 * of 100 go to ajustarRateioCentroCusto. MySQL FIELD ranks due years 2022, 2023 and 2021 as 1
	 * to 3 and any other year as 4, so those three years come first within each organisation.
	 */
	private void ajustarMovimentosPorInconsistenciaCentroCusto(MovimentoContabilManagerImpl manager)throws Exception 
	{
		System.out.println("ThreadProcessarTransacoesMovimentoContabil.ajustarMovimentosPorInconsistenciaCentroCusto() - entrou");
		
		//@formatter:off
		String query = "select "
				+ "\tt.id_transacao,"
				+ "\tt.id_usuario_criacao "
				+ "from "
				+ "\ttb_transacao t "
				+ "where "
				+ "\tt.status='ATIVO' "
				+ 	"\tand ( "
				+ 		"\t\t( "
				+ 			"\t\t\t(  "
				+ 				"\t\t\tselect   "
				+ 					"\t\t\t\tround(sum(ti.valor),2)  "
				+ 				"\t\t\tfrom   "
				+ 					"\t\t\t\ttb_transacao_item ti   "
				+ 				"\t\t\twhere   "
				+ 					"\t\t\t\tti.id_transacao = t.id_transacao  "
				+ 			"\t\t\t) <> (  "
				+ 				"\t\t\tselect   "
				+ 					"\t\t\t\tround(sum(tcc.valor),2)  "
				+ 				"\t\t\tfrom   "
				+ 					"\t\t\t\ttb_transacao_item ti   "
				+ 						"\t\t\t\t\tjoin tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item  "
				+ 				"\t\t\twhere   "
				+ 					"\t\t\t\tti.id_transacao = t.id_transacao  "
				+ 			"\t\t\t)  "
				+ 			"\t\t\tand (  "
				+ 				"\t\t\t\tselect   "
				+ 					"\t\t\t\t\tcount(ti.id_transacao_item)  "
				+ 				"\t\t\t\tfrom   "
				+ 					"\t\t\t\t\ttb_transacao_item ti   "
				+ 				"\t\t\t\twhere   "
				+ 					"\t\t\t\t\tti.id_transacao = t.id_transacao  "
				+ 				"\t\t\t\t) >= (  "
				+ 					"\t\t\t\tselect   "
				+ 						"\t\t\t\t\tcount(tcc.id_transacao_centro_custo)  "
				+ 					"\t\t\t\tfrom   "
				+ 						"\t\t\t\t\ttb_transacao_item ti   "
				+ 							"\t\t\t\t\t\tjoin tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item  "
				+ 					"\t\t\t\twhere   "
				+ 						"\t\t\t\t\tti.id_transacao = t.id_transacao  "
				+ 					"\t\t\t) "
				+ 		"\t\t) "
				+ 	"\t\tor "
				+ 	"\t\t( "
				+ 		"\t\t\tt.id_transacao in ( "
				+ 			"\t\t\t\tselect "
				+ 				"\t\t\t\t\tti.id_transacao "
				+ 			"\t\t\t\tfrom "
				+ 				"\t\t\t\t\ttb_transacao_item ti "
				+ 					"\t\t\t\t\t\tjoin tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
				+ 			"\t\t\t\twhere "
				+ 				"\t\t\t\t\tti.id_transacao = t.id_transacao "
				+					"\t\t\t\t\tand tcc.id_transacao_centro_custo not in ( "
				+ 					"\t\t\t\t\t\tselect x.id_transacao_centro_custo from tb_movimento_contabil x where x.id_transacao = t.id_transacao and x.id_transacao_centro_custo = tcc.id_transacao_centro_custo "
				+ 				"\t\t\t\t\t) "
				+ 		"\t\t\t) "
				+ 	"\t\t) "
				+ "\t) "
				+ "order by "
				+ 	"\tt.id_org, field(t.ano_vencimento, 2022, 2023, 2021, t.ano_vencimento), t.id_transacao "
				+ "limit 100 offset ";
		//@formatter:on
		
		final int QTDE_LOTE = 100;
		// Paging mirrors the main loop, but this pass exits as soon as a batch comes back empty.
		int offset = 0;
		int registros = 0;
		int qtdeProcessados = 0;
		
		Timestamp ti = DateUtil.getTimestamp();

		// Obtained once through the interface, then cast to reach ajustarRateioCentroCusto. The
		// cast fails if the cache returns another implementation, and the exception ends the pass.
		MovimentacaoManagerImpl mmi = (MovimentacaoManagerImpl) ObjectManagerServerCache.getInstance().newInstance(MovimentacaoManager.class);
		
		do
		{
			Calendar cal = Calendar.getInstance();
			int hora = cal.get(Calendar.HOUR_OF_DAY);
			// Outside the window this pass simply returns, with no sleep of its own.
			if (hora < 1 || hora > 8)
			{
				System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() ajuste de centros de custo fora do horário (01:00 ate 08:00) hora=" + hora);
				break;
			}
			
			System.out.println("offset ajuste: " + offset);
			ArrayList<Transacao> trans = manager.searchByQuery(query + offset, Transacao.class, null);
	
			qtdeProcessados += trans.size();
			registros = trans.size();
			
			if (!trans.isEmpty())
			{
				Usuario usuario = new Usuario();
				// The whole batch is adjusted on behalf of the creator of its first transaction
				// only.
				usuario.setIdUsuario(trans.get(0).getId_usuario_criacao());
				
				ArrayList<Integer> idsTransacao = ArrayUtils.convertTo(trans, Transacao::getIdTransacao);
				mmi.ajustarRateioCentroCusto(idsTransacao, usuario);
				
				// Offset advances after every batch here, whatever ajustarRateioCentroCusto
				// changes in the result set.
				offset += QTDE_LOTE;
				System.out.println("offset: " + offset);
				
				try
				{
					//parar por 2 segundos
					this.sleep(2 * 1000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				break;
		} while (registros == QTDE_LOTE);
		
		
		System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() qtde transações centro custo ajustadas: " + qtdeProcessados);
		System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() data inicio: " + ti);
		System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() data termino: " + DateUtil.getTimestamp());
	}

	/**
	 * Collects transactions that have a movement linked to a receipt with status INATIVO and sends
	 * them back through accounting-movement processing. A transaction appears once per such
	 * movement row, so a batch of 100 rows can hold repeated ids.
	 */
	private void ajustarMovimentosPorInconsistenciaRecebimento(MovimentoContabilManagerImpl manager, ConfiguracaoGratuidades config)throws Exception 
	{
		System.out.println("ThreadProcessarTransacoesMovimentoContabil.ajustarMovimentosPorInconsistenciaRecebimento() - entrou");
		
		//@formatter:off
		String query = "select "
				+ "\tm.id_transacao "
				+ "from "
				+ "\ttb_movimento_contabil m "
				+ 	"\t\tjoin tb_transacao_recebimento tr on tr.id_transacao_recebimento = m.id_transacao_recebimento "
				+ "where "
				+ "\ttr.status = 'INATIVO' " // apenas transações com recebimento inativo
				+ " order by m.id_transacao "
				+ "limit 100 offset  ";
		//@formatter:on
		
		final int QTDE_LOTE = 100;
		int offset = 0;
		int registros = 0;
		int qtdeProcessados = 0;
		
		Timestamp ti = DateUtil.getTimestamp();
		
		do
		{
			Calendar cal = Calendar.getInstance();
			int hora = cal.get(Calendar.HOUR_OF_DAY);
			// Same hour window as the main loop. Leaving it ends the pass without a sleep.
			if (hora < 1 || hora > 8)
			{
				System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() ajuste de recebimentos de custo fora do horário (01:00 ate 08:00) hora=" + hora);
				break;
			}
			
			System.out.println("offset ajuste: " + offset);
			ArrayList<Transacao> trans = manager.searchByQuery(query + offset, Transacao.class, null);
	
			qtdeProcessados += trans.size();
			registros = trans.size();
			
			if (!trans.isEmpty())
			{
				boolean isUtilizarFilaProcessamento = config != null && Validate.eq(config.getUtilizarFilaProcessamento(), 1);

				if (isUtilizarFilaProcessamento)
					manager.agendarProcessamentoMovimentoContabil(null, StringUtil.commafyIds(trans, "idTransacao"), null, null, null, null);
				else
					manager.processarMovimentoContabil(null, StringUtil.commafyIds(trans, "idTransacao"), null, null, null, null);
				
				// Same offset rule as the main loop: it advances only in queue mode. In direct
				// mode each batch is re-read from offset 0.
				if (isUtilizarFilaProcessamento)
					offset += QTDE_LOTE;
				System.out.println("offset: " + offset);
				
				try
				{
					//parar por 2 segundos
					this.sleep(2 * 1000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				break;
		} while (registros == QTDE_LOTE);
		
		System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() qtde transações recebimento ajustadas: " + qtdeProcessados);
		System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() data inicio: " + ti);
		System.out.println("ThreadProcessarTransacoesMovimentoContabil.run() data termino: " + DateUtil.getTimestamp());
	}
}
