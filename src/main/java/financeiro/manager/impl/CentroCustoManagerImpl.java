/*
 * Cost-centre operations: lists a client's active leaf cost centres, spreads a percentage evenly
 * over centres, saves centres, and recomputes a transaction item's apportioned values from the
 * stored percentages. After the recomputation, calculaRateioPercentual asks the movement manager
 * to reprocess the item's transaction.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.CentroCustoManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.beans.Base;
import swa.persistency.engine.Select;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class CentroCustoManagerImpl extends ObjectManagerImpl implements CentroCustoManager {

	public CentroCustoManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public ArrayList<CentroCusto> findCentrosCustoDisponiveis(CentroCusto cc, String where, Integer idCliente, Usuario usuario) throws GenericException, RemoteException {
		return findCentrosCustoDisponiveis(cc, where, idCliente, usuario, null);
	}
	
	/**
	 * Overwrites idCliente and status on the passed filter object before building the select from
	 * it. The where text is appended as given, the having keeps only centres with no sub-centres,
	 * and a null limit adds no LIMIT.
	 */
	@Override
	public ArrayList<CentroCusto> findCentrosCustoDisponiveis(CentroCusto cc, String where, Integer idCliente, Usuario usuario, Integer limit) throws GenericException, RemoteException {
		
		cc.setIdCliente(idCliente);
		cc.setStatus("ATIVO");
		
		String query = Select.getSelect(cc);
		
		if(where != null && !where.trim().equals("")){
			query+=" "+where+" ";
		}
		
		query+=" having nrSubCentrosCusto = 0 ";
		query+=" order by indice ";
		
		if(limit != null){
			query+=" LIMIT "+limit;
		}
		
		return QueryFactory.getInstance().newInstance(CentroCusto.class).select(query);
	}
	
	/**
	 * An empty list, or a percentage of zero or less, is returned unchanged.
	 */
	@Override
	public ArrayList<ICentroCusto> dividirPercentualEntreCentros(double percentual, ArrayList<ICentroCusto> centros, Usuario usuario) throws GenericException, RemoteException {
		//se for zero nao fazer nada
		if(centros.size() == 0){
			return centros;
		}
		if(percentual > 0D){
			double total;
			// The share is computed to 4 places and the rounding remainder is added to the first
			// centre. Example: 100 over 3 gives 33.3333 each, totalling 99.9999, so the first
			// centre gets 33.3334.
			double valorCentro = FinanceiroUtil.divide(percentual, centros.size(), 4);
				total = 0D;
				
				for(ICentroCusto cc : centros){
					total = FinanceiroUtil.soma(total, valorCentro, 4);
					cc.setPercentual(valorCentro);
				}
				
			total = FinanceiroUtil.subtrai(percentual, total, 4);
				ICentroCusto cc = centros.get(0);
				cc.setPercentual(FinanceiroUtil.soma(cc.percentual(), total, 4));
		}
		return centros;
	}


	/**
	 * Each centre is stamped with the user's data and then updated. The first failure is rethrown
	 * and stops the loop, and the updates before it have already been issued.
	 */
	@Override
	public void updateCentrosCusto(ArrayList<ICentroCusto> centros, Usuario usuario) throws GenericException, RemoteException {

		for(ICentroCusto rcc : centros){
			try {
				((Base) rcc).setDadosBasicos(usuario, true);
				update((Base) rcc, usuario);
			} catch (RemoteException e) {
				e.printStackTrace();
				throw e;
			} catch (GenericException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	@Override
	public void calculaRateioPercentual(TransacaoItem item, Usuario usuario) throws GenericException, RemoteException{
		if(item == null){
			return;
		}
		
		// Items with a zero value or without saved item or transaction ids are skipped.
		if(item.getValor() == 0D || 
				item.getIdTransacaoItem() == null ||
				item.getIdTransacao() == null){
			return;
		}
		MovimentacaoManager om = ObjectManagerServerCache.getInstance().newInstance(MovimentacaoManager.class);
		
		double total = 0D;
		//pega os centros
		TransacaoCentroCusto cc = new TransacaoCentroCusto();
			cc.setIdTransacaoItem(item.getIdTransacaoItem());
		ArrayList<TransacaoCentroCusto> ccs = findByOthersFields(cc, usuario);
		
			for(TransacaoCentroCusto rcc : ccs){
				
				// Rows with a null percentage are neither changed nor updated; a zero percentage
				// sets the value to 0.
				if(rcc.getPercentual() != null){
				
					if(rcc.getPercentual() == 0D){
						//zera o valor
						rcc.setValor(0D);
						
						if(rcc.getValor() != null && rcc.getValor() > 0D){
							//soma no total
							total = FinanceiroUtil.soma(rcc.getValor(), total, 2);
						}
					}else{
						// Value = percentual × item value / 100, kept at 6 places and then rounded
						// to 2. Example: 33.3333% of 250 gives 83.33325, stored as 83.33. A
						// negative percentage throws, and rows processed before it stay updated.
						if(rcc.getPercentual() > 0D){
							//criar o novo valor
							double v = FinanceiroUtil.multiplica(rcc.getPercentual(), item.getValor(), 6);
								v = FinanceiroUtil.divide(v, 100D, 6);
								v = FinanceiroUtil.arredondar(v, 2);
								
								rcc.setValor(v);
								
								total = FinanceiroUtil.soma(v, total, 2);
						}else{
							throw new GenericException("O percentual de rateio não pode ser menor que zero.");
						}
					}
					
					update(rcc, usuario);
				}
			}
				
		// Runs once after all the rows are updated, so the reprocessing sees the new apportioned
		// values.
		om.processarDadosTransacaoAutomatico(item.getIdTransacao(), null, usuario);
	}
}
