/*
 * Guards changes to TransacaoRecebimento rows as a DAOEvent called with the entity and the event
 * type. Every event first rejects a consolidated receipt. Inserts then need non-negative, non-zero
 * amounts and dates after every consolidated month, and deletes are always refused. Updates that
 * move a receipt out of ATIVO are refused while later ATIVO receipts of the same transaction
 * exist, unless the receipt type is CHEQUE. All database checks run through the caller's
 * Transaction.
 */
package financeiro.persistencia.tables;

import base.beansutils.FinanceiroUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public class TransacaoRecebimentoEvent implements DAOEvent {
	
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
		
		TransacaoRecebimento tr = (TransacaoRecebimento)entity;
								
		// Runs before any event-type test, so a consolidated receipt gets this message even on
		// delete.
		if (tr.getConsolidado() != null && tr.getConsolidado() == 1)
			throw new GenericException("Não é permitido alterar um recebimento/pagamento consolidado");
		
		
		if (EventType.BEFORE_INSERT.equals(eventType)){
			if (tr.getValorRecebido() < 0 )
				throw new GenericException("Valor inválido para o recebimento/pagamento da transação: " + tr.getValorRecebido());
				
			// Combines the received amount with discounts minus charges via FinanceiroUtil,
			// passing 2 to both calls; a negative result refuses the insert.
			Double saldo = FinanceiroUtil.soma(	tr.getValorRecebido(),
												FinanceiroUtil.subtrai(tr.getValorDescontos(),tr.getValorEncargos(),2),
												2);

			if (saldo < 0 )
				throw new GenericException("Valor inválido para o recebimento/pagamento da transação: " + saldo);
			
			// Refuses a receipt where nothing moves: recebido 0, descontos 0, encargos 0 fails,
			// while recebido 0 with descontos 5 passes this check.
			if (tr.getValorRecebido() <= 0 && tr.getValorDescontos() <= 0 && tr.getValorEncargos() <= 0 ) 
				throw new GenericException("Valor inválido para o recebimento/pagamento da transação: todos os valores são menores ou igual a zero");
	}
		
		// Both before and after delete throw, so every delete event is refused.
		if (EventType.AFTER_DELETE.equals(eventType) || EventType.BEFORE_DELETE.equals(eventType)){
			throw new GenericException("Não é permitida a exclusão de recebimentos");
		}
		
		if (EventType.BEFORE_INSERT.equals(eventType)) 
		{
			ResultSet rs = null;
			try {
				// A consolidated month blocks the receipt when its last day, built from ano and
				// mes, falls on or after the receipt date, so receipts dated in or before any
				// consolidated month are refused.
				String queryConsolidacao =  "select id_consolidacao_financeira from tb_consolidacao_financeira "+
						                    "where last_day(date(concat(ano, '-', mes, '-01'))) >= date('"+Util.dateFormat.format(tr.getDataRecebimento())+"') " +
						                    "and situacao = 'CONSOLIDADO' ";
				rs = trx.executeQuery(queryConsolidacao);
				
				if (rs.next() ) 
				{
					try { rs.close(); } catch (Exception e2) { e2.printStackTrace(); }
					throw new GenericException("Não é permitido realizar pagamentos/recebimentos com datas de recebimento anteriores a consolidação financeira");
				}
				
				if ( tr.getDataLiquidacao() != null ){
					
					queryConsolidacao =  "select id_consolidacao_financeira from tb_consolidacao_financeira "+
			                "where last_day(date(concat(ano, '-', mes, '-01'))) >= date('"+Util.dateFormat.format(tr.getDataLiquidacao())+"') " +
			                "and situacao = 'CONSOLIDADO' ";
					
					// Closes the first result set before the variable is reused for the
					// liquidation query.
					rs.close();
					rs = trx.executeQuery(queryConsolidacao);
					
					if (rs.next() ) 
					{
						try { rs.close(); } catch (Exception e2) { e2.printStackTrace(); }
						throw new GenericException("Não é permitido realizar pagamentos/recebimentos com datas de liquidação anteriores a consolidação financeira ");
					}
					
				}
				
				rs.close();
				
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
			finally 		
			{
				try { rs.close(); } catch (Exception e2) { e2.printStackTrace(); }
			}
			
		}

		
		if (EventType.BEFORE_UPDATE.equals(eventType))
		{
				
				String queryVerificaStatus = "	SELECT " +
											"		tr.status " +
											"	FROM tb_transacao_recebimento tr " +
											"	WHERE " +
											"		tr.id_transacao_recebimento = " + tr.getIdTransacaoRecebimento() +" ";
				
				ResultSet rs = null;
				
				try {
					
					rs = trx.executeQuery(queryVerificaStatus);
					
					if(rs.next()){
					
						String statusAnterior = rs.getString("status");
						
						// Only a change away from a stored ATIVO status triggers the check. For
						// example, stored ATIVO and new INATIVO with two later ATIVO receipts
						// gives a count of 2 and is refused unless the tipo is CHEQUE.
						if(("ATIVO".equals(statusAnterior)) && !tr.getStatus().equals(statusAnterior)){
					
							rs.close();
							
							String query =	"	SELECT " +
											"		count(*) AS quantidade_recebimentos " +
											"	FROM tb_transacao_recebimento tr  " +
											"	WHERE  " +
											"		tr.id_transacao = " + tr.getIdTransacao() + " " +
											"		AND tr.status = 'ATIVO' " +
											"		AND tr.data_criacao > '" + tr.getData_criacao() + "' ";
							
							rs = trx.executeQuery(query);
							
							if(rs.next()){
								
								int quantRecPosterior = rs.getInt("quantidade_recebimentos");
								
								if(quantRecPosterior > 0 && !"CHEQUE".equals(tr.get_tipoRecebimento())){
									throw new GenericException("Não é possível cancelar este recebimento, pois existe um recebimento posterior.\nPara cancelá-lo, é necessário cancelar todos os recebimentos posteriores desta parcela.");
								}
							}
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
					throw new GenericException(e);
				}finally {
					try {
						if (rs != null) rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
										
		}
		
	}

}
