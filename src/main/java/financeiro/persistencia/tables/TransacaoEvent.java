package financeiro.persistencia.tables;

import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.persistencia.tables.gestao.ConsolidacaoCancelamento;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Checks a Transacao against the stored version and the financial consolidations. It throws
 * GenericException to refuse the change.
 */
public class TransacaoEvent implements DAOEvent {
	
	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory)
			throws GenericException {
		Transacao transacao = (Transacao) entity;

		System.out.println("TransacaoEvent.execute() " + transacao.getIdTransacao());
		
		Transacao transacaoOld = null;
		ObjectManager om = null;
		try {
			om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			if(transacao != null && transacao.getIdTransacao() != null){
				// A missing stored row marks the transacao as new. If the lookup fails,
				// transacaoOld also stays null, so the record is handled as new.
				transacaoOld = om.findByOnlyPrimaryKey(transacao, (Base)usuario);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		boolean transacaoNova = false;
		
		if(transacaoOld == null){
			transacaoNova = true;
		}
		
		if(transacao.getValorOriginal() < 0){
			throw new GenericException("Valor original não pode ser negativo");
		}
		
		ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
		configFinanceiro.setId_org(transacao.getId_org());
		try {
			configFinanceiro = om.findByCache(configFinanceiro, usuario);
		} catch (RemoteException e3) {
			e3.printStackTrace();
		}
		
		// Blocks every change while the parcela is in A.C. both before and after. A change that
		// clears the A.C. flag is let through.
		if (transacaoOld != null && Validate.eq(configFinanceiro.getBloquearParcelasAC(), 1) && Validate.eq(transacaoOld.getIsAssessoriaCobranca(), 1) && Validate.eq(transacao.getIsAssessoriaCobranca(), 1) ) {
			throw new GenericException("Não é possível realizar esta operação devido a parcela estar em A.C.");
		}
		
		// financeiro2 means processing by plano de conta. In that mode a due-date change alone
		// counts as an alteration only when the config does not allow changing vencimento.
		boolean financeiro2 = false;
		boolean permiteAlterarVencimento = false;
		try {
			ConfiguracaoGratuidades config = om.findByCache(new ConfiguracaoGratuidades(), usuario);
			
			if(config != null && Validate.eq(config.getProcessamentoPorPlanoConta(), 1)){
				financeiro2 = true;
			}
			
			if(config != null && Validate.eq(config.getPermiteAlterarVencimento(), 1)){
				permiteAlterarVencimento = true;
			}
			
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		
		//se o valor ou o vencimento ou a competencia foi modificada
		boolean transacaoAlterada =  false;
		boolean vectoAlterado = false;
		if(financeiro2){
			//a transacao NAO eh nova
			if(!transacaoNova){
				
				//o valor original foi modificado ou o valor foi modificado
				if(transacaoOld == null || 
						transacao.getValorOriginal().doubleValue()	!= transacaoOld.getValorOriginal().doubleValue() || 
						transacao.getValor().doubleValue() 			!= transacaoOld.getValor().doubleValue()			|| 
						DateUtil.compareOnlyDates(transacao.getDataCompetencia(), transacaoOld.getDataCompetencia()) != 0) {
					
					transacaoAlterada = true;
					
				}
			
				if(transacaoOld == null || 
					DateUtil.compareOnlyDates(transacao.getDataVencimento(), transacaoOld.getDataVencimento()) != 0){
					
					vectoAlterado = true;
					if(!permiteAlterarVencimento)
						transacaoAlterada = true;
				}
			}
		}	
		//SEM o processamento por plano de conta
		else{
			//caso a transacao NAO seja nova
			if(!transacaoNova){
				
				//o valor original foi modificado ou o valor foi modificado
				if(transacaoOld == null || 
						transacao.getValorOriginal().doubleValue()	!= transacaoOld.getValorOriginal().doubleValue() || 
						transacao.getValor().doubleValue() 			!= transacaoOld.getValor().doubleValue()			|| 
						DateUtil.compareOnlyDates(transacao.getDataVencimento(), transacaoOld.getDataVencimento()) != 0		 ||
						DateUtil.compareOnlyDates(transacao.getDataCompetencia(), transacaoOld.getDataCompetencia()) != 0) {
					
					transacaoAlterada = true;
					
				}
			
			}
			
		}
		
		// Consolidated transacoes cannot be cancelled once BAIXADA. They cannot be altered at all,
		// and cannot be reactivated after a consolidation cancellation was recorded.
		if(transacao.getConsolidado() != null && transacao.getConsolidado() == 1){
		
			//realizar o cancelamento de uma transacao baixada
			if(Transacao.CANCELADO.equals(transacao.getStatus()) && Transacao.BAIXADA.equals(transacaoOld.getSituacao())){				
				throw new GenericException("Não é permitido cancelar uma transação com a situação BAIXADA e consolidada");
			}
			
			if(transacaoAlterada){
				
				try {
					// Only consolidations whose link row has a hash_code count. Both branches
					// throw, and the list only adds "mes/ano" detail. For example, two rows give
					// "3/2023 - 4/2023".
					String where = "cf.id_consolidacao_financeira in "
							+ "("
							+ "select aa.id_consolidacao_financeira from tb_consolidacao_transacao aa "
							+ " where aa.id_transacao = "+transacao.getIdTransacao()+" and aa.hash_code is not null "
							+ ") ";
					
					ArrayList<ConsolidacaoFinanceira> cfs = (ArrayList<ConsolidacaoFinanceira>) om.findByOthersFields(new ConsolidacaoFinanceira(), (Base)usuario, where, null, null);
					String anoMes = "";
					for(ConsolidacaoFinanceira cf : cfs){
						anoMes+= cf.getMes()+"/"+cf.getAno();
						if(cfs.indexOf(cf)+1 < cfs.size()){
							anoMes+= " - ";
						}					
					}					
					if(!cfs.isEmpty()){
						throw new GenericException("Não é permitido alterar uma transação consolidada ("+anoMes+")");
					}else{
						throw new GenericException("Não é permitido alterar uma transação consolidada");
					}
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}			
			
			//caso a transacao esteja anteriormente como cancelada e agora esteja ativa
			if(transacaoOld != null && Transacao.CANCELADO.equals(transacaoOld.getStatus()) && Transacao.ATIVO.equals(transacao.getStatus())){
				//caso o cancelamento ja tenha acontecido
				try {
					ConsolidacaoCancelamento cc  = new ConsolidacaoCancelamento();
					cc.setIdTransacao(transacao.getIdTransacao());
					cc = om.findByPrimaryKey(cc, (Base)usuario);
					if(cc != null){
						throw new GenericException("Não é permitido ativar uma transação cancelada após a consolidação financeira ");
					}
					
				}catch (Exception e) {
					e.printStackTrace();
					throw new GenericException(e.getMessage());
				}
			}	
			
		}
		
		// tratando a transacao para que nao seja possivel criar uma parcela nova em um periodo de consolidacao
		if(transacaoAlterada  || transacaoNova){
			ResultSet rs = null;
			try {
				String queryConsolidacao = "select id_consolidacao_financeira from tb_consolidacao_financeira "
						+ "where last_day(date(concat(ano, '-', mes, '-01'))) >= date('"+Util.dateFormat.format(transacao.getDataVencimento())+"') and situacao = 'CONSOLIDADO' ";
				rs = trx.executeQuery(queryConsolidacao);
				// The loop throws on the first row, so it acts as an "any row exists" test.
				while(rs.next()){
					
					throw new GenericException("Não é permitido criar Transações com datas de vencimento anteriores a consolidação financeira ");
					
				}
				queryConsolidacao = "select id_consolidacao_financeira from tb_consolidacao_financeira "
						+ "where last_day(date(concat(ano, '-', mes, '-01'))) >= date('"+Util.dateFormat.format(transacao.getDataCompetencia())+"') and situacao = 'CONSOLIDADO' ";
				// Closes the first result set before rs is reused; the finally block closes only
				// the second. If a query fails, rs can be null there, and that exception is caught
				// and printed.
				rs.close();
				rs = trx.executeQuery(queryConsolidacao);
				while(rs.next()){
					
					throw new GenericException("Não é permitido criar Transações com datas de competência anteriores a consolidação financeira ");
					
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}finally {
				try {
					rs.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		// tratando a transacao para que nao seja possivel alterar o vencimento de uma parcela em um periodo de consolidacao
		if(financeiro2){
			if(vectoAlterado){
				ResultSet rs = null;
				try {
					String queryConsolidacao = "select id_consolidacao_financeira from tb_consolidacao_financeira "
							+ "where last_day(date(concat(ano, '-', mes, '-01'))) >= date('"+Util.dateFormat.format(transacao.getDataVencimento())+"') and situacao = 'CONSOLIDADO' ";
					rs = trx.executeQuery(queryConsolidacao);
					while(rs.next()){
						
						throw new GenericException("Não é permitido criar Transações com datas de vencimento anteriores a consolidação financeira ");
						
					}
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}finally {
					try {
						rs.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
		
	}

}
