package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.impl.contabil.MovimentoContabilManagerImpl;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.dre.MovimentacaoTransacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.util.Sorter;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager {
	
	@Override
	public void aplicarRateioCentroCusto3(Rateio rateio,
			ArrayList<Integer> idsTransacao, Org org, Usuario usuario)
	             throws RemoteException, GenericException {
		if (rateio == null || rateio.getIdRateio() == null) {
			throw new GenericException("Informe o rateio.");
		}
		if (Validate.isEmpty(idsTransacao)) {
			return;
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
            throw new GenericException("Informe um Usuário para esta operação.");			
		}
		boolean closeConnection = false;
		Transaction trxx = null;
		if( trxx == null ) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				trxx.startTransaction();
				RateioCentroCusto rateioCC = new RateioCentroCusto();
				rateioCC.setIdRateio(rateio.getIdRateio());
				ArrayList<RateioCentroCusto> centrosCusto = new ArrayList<RateioCentroCusto>();
				centrosCusto = this.findByOthersFields(rateioCC, trxx, usuario);
				//remover rateios existentes
				this.removerCentroCustoTransacoes3(idsTransacao, org, trxx, usuario);
				//aplicar rateio centro custo nas transacoes
				//pegar itens das transacoes
				for (Integer idTransacao : idsTransacao) {
					TransacaoItem item = new TransacaoItem();
					item.setIdTransacao(idTransacao);
					ArrayList<TransacaoItem> itens = this.findByOthersFields(item, trxx, usuario);
					for (TransacaoItem ti : itens) {
						double total = 0.0;
						TransacaoCentroCusto tccBak = null;//guardar o primeiro, para corrigir possivel diferenca de round 
						for (RateioCentroCusto rcc : centrosCusto) {
							TransacaoCentroCusto tcc = new TransacaoCentroCusto();
							tcc.setIdTransacaoCentroCusto( getGen( tcc, trxx ) );
							//copia atributos de rcc
							tcc.setIdCentroCusto(rcc.getIdCentroCusto() );
							tcc.setPercentual( rcc.getPercentual() );
							tcc.setValor( 0.0 );
							tcc.setStatus( "ATIVO" );
							tcc.setDadosBasicos(usuario, true);
							//seta item pid
							tcc.setIdTransacaoItem( ti.getIdTransacaoItem() );
							//calcula valor pelo percentual, caso seja aplicavel
							if ( tcc.getPercentual() != null && tcc.getPercentual() > 0 ) {
								//percentual -> cada um fica com o seu
								double v = FinanceiroUtil.multiplica(tcc.getPercentual(), ti.getValor(), 6 );
								v = FinanceiroUtil.divide(v, 100, 6);
								v = FinanceiroUtil.arredondar(v, 2);
								tcc.setValor(v);
								total = FinanceiroUtil.soma(v, total, 2);
							}
							trxx.insert(tcc, usuario);
							if (tccBak == null) {
								tccBak = tcc;
							}
						}
						//atualiza primeiro centro de custo aplicado (ajuste de centavos - corrigir erros de round)
						//formula: retorna do valor_item o valor acumulado, e depois soma o valor ajustado
						if (tccBak != null && tccBak.getValor() != null ) {
							double v = FinanceiroUtil.subtrai(ti.getValor(), total, 2);
							v = FinanceiroUtil.soma(tccBak.getValor(), v, 2);
							tccBak.setValor(v);
							//atualiza
							trxx.update(tccBak, usuario);
						}
					}
				}
				//processa plano conta de transacao e atualiza
				String strTransacoes = StringUtil.commafyIntegers(idsTransacao);
				this.processarDadosTransacaoAutomatico(strTransacoes,null, trxx, usuario);
				
				if( closeConnection )
					trxx.commitTransaction();
			}
			catch( Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		}
		finally {
			try {
				if( closeConnection ) {
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
	
	
	/**
	 * Este procedimento vai ajustar os percentuais dos centros de custo, 
	 * existem problemas de 100,00001 ou 99,9999 ou, fazendo com que o valor do centro
	 * ultrapasse o valor do item, ou que o valor final acumulado dos centros sejam menor... 
	 * */
	@Override
	public void ajustarRateioCentroCusto( List<Integer> idsTransacao, Usuario usuario ) throws RemoteException, GenericException {
		if (Validate.isEmpty(idsTransacao)) {
			return;
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			return;
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			ConfiguracaoGratuidades cg = (ConfiguracaoGratuidades)findByPrimaryKey( new ConfiguracaoGratuidades(), usuario );//cg == cfgGratuidade
			boolean isUtilizarFilaProcessamento = cg != null && Validate.eq( cg.getUtilizarFilaProcessamento(), 1 );
			
			for (Integer idTransacao : idsTransacao) {
				Transacao tr = new Transacao();
				tr.setIdTransacao(idTransacao);
				tr.setStatus( Transacao.ATIVO );
				// busca a transacao somente se a soma dos centros difere da soma dos itens ou se ha centro repetido no item
				tr = (Transacao) findByPrimaryKey(tr, trxx, usuario, " ("+
																			"\t\t("+
																			"\t\t("+
																			"\t\tselect "+
																			"\t\t\tround(sum(ti.valor),2) "+
																			"\t\tfrom "+
																			"\t\t\ttb_transacao_item ti "+
																			"\t\twhere "+
																			"\t\t\tti.id_transacao = t.id_transacao "+
																			"\t\t) <> ( "+
																			"\t\tselect "+
																			"\t\t\tround(sum(tcc.valor),2) "+
																			"\t\tfrom  "+
																			"\t\t\ttb_transacao_item ti "+
																			"\t\t\t\tjoin tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "+
																			"\t\twhere  "+
																			"\t\t\tti.id_transacao = t.id_transacao "+
																			"\t\t)"+
																			"\t\t) "+
																			"\t\tor "+
																			"\t\t( "+
								        									"\t        \tselect "+
								        									"\t                count(tcc.id_centro_custo) as qtde "+
								        									"\t            from "+
								        									"\t                tb_transacao_item ti "+
								        									"\t            join "+
								        									"\t                tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "+
								        									"\t            where "+
								        									"\t                ti.id_transacao = t.id_transacao "+
								        									"\t            group by "+
								        									"\t            \tti.id_transacao_item "+
								        									"\t            having "+
								        									"\t            \tqtde > 1 limit 1 "+
								        								"\t        ) > 1 )");
				if (tr == null) {
					//recalcula movimento contábil, caso a condição não seja atendida
					//verifica cfgGratuidade.utilizarFilaProcessamento
					if (isUtilizarFilaProcessamento) {
						//processamento através da fila
						new MovimentoContabilManagerImpl().agendarProcessamentoMovimentoContabil(null, null, idTransacao, null, trxx, usuario);
					} else {
						//processamento imediato
						new MovimentoContabilManagerImpl().processarMovimentoContabil(null, null, idTransacao, null, trxx, usuario);
					}
					continue;
				}
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(idTransacao);
				ArrayList<TransacaoItem> itens = this.findByOthersFields(ti, trxx, usuario);
				Double valorTotalItens = 0d;
				for (TransacaoItem it : itens) {
					valorTotalItens = FinanceiroUtil.soma(valorTotalItens, it.getValor(), 4);
				}
				TransacaoCentroCusto tcc = new TransacaoCentroCusto();
				tcc.set_idTransacao(idTransacao);
				ArrayList<TransacaoCentroCusto> centros = this.findByOthersFields(tcc, trxx, usuario);
				Double valorTotalCentros = 0d;
				for (TransacaoCentroCusto tccx : centros) {
					valorTotalCentros = FinanceiroUtil.soma(valorTotalCentros, tccx.getValor(), 4);
				}
				System.out.println("soma centros atuais: "+valorTotalCentros);
				System.out.println("soma itens atuais: "+valorTotalItens);
				if ( valorTotalCentros.doubleValue() == valorTotalItens.doubleValue() ){
					System.out.println("MovimentacaoManagerImpl.ajustarRateioCentroCusto() -> valor ok");
				}
				
				//remover centros de custo do item do rateio "repetidos"
				centros = removerCentrosCustoDuplicadosPorItem( itens, centros, trxx, usuario );
				
				//recalcular rateio
				centros = recalcularPercentuaisPorItem(itens, centros, trxx, usuario );
				
				for (TransacaoCentroCusto aux : centros) {
					aux.setDadosBasicos(usuario, false);
					trxx.update(aux, usuario);
				}
				
				if (isUtilizarFilaProcessamento) {
					new MovimentoContabilManagerImpl().agendarProcessamentoMovimentoContabil(null, null, idTransacao, null, trxx, usuario);
				} else {
					new MovimentoContabilManagerImpl().processarMovimentoContabil(null, null, idTransacao, null, trxx, usuario);
				}
				
			}
			//commit banco de dados
			trxx.commitTransaction();
		}
		catch( Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
	
	
	
	/**
	 * Ajusta percentuais dos centros de custo do respectivo item
	 * */
	private ArrayList<TransacaoCentroCusto> recalcularPercentuaisPorItem (ArrayList<TransacaoItem> itens, ArrayList<TransacaoCentroCusto> centros, Transaction trxx, Usuario usuario) throws Exception {
		
		System.out.println("centros size: "+centros.size());
		
		ArrayList<TransacaoCentroCusto> centrosCorrigidos = new ArrayList<TransacaoCentroCusto>();
		
		//para cada item separa os centros que pertencem a ele
		for (TransacaoItem item : itens) {
			//pegar centros do item
			List<TransacaoCentroCusto> centrosDoItem = centros.stream().filter( x -> x.getIdTransacaoItem().equals( item.getIdTransacaoItem() ) ).collect(Collectors.toList());
			//checar se existem centros de custo para este item
			if ( centrosDoItem.isEmpty() ) {
				//se for vazio pula item
				System.out.println("item sem centros de custo.");
				continue;
			}
			Double percentualTotal = 0d;
			//somar percentuais do item
			for (TransacaoCentroCusto tcc : centrosDoItem) {
				percentualTotal = FinanceiroUtil.soma(percentualTotal, tcc.getPercentual(), 8);
			}
			if( percentualTotal != 100 ) {
				//recalcula percentuais de acordo com a qtde de centros
				percentualTotal = 0.0;//zera
				Double perc = FinanceiroUtil.divide(100.0, centrosDoItem.size(), 8);
				for (TransacaoCentroCusto tcc : centrosDoItem) {
					//TODO: verificar tcc.getPercentual() == 0
					tcc.setPercentual( perc );
					percentualTotal = FinanceiroUtil.soma(percentualTotal, perc, 8);
				}
				//verificar 100
				if ( percentualTotal.doubleValue() != 100 ) {
					//ajustar primeiro centro aplicando a diferenca
					double diff = FinanceiroUtil.subtrai(100.0, percentualTotal, 8);
					centrosDoItem.get(0).setPercentual( FinanceiroUtil.soma(diff, centrosDoItem.get(0).getPercentual(), 2) );
				}
			}
			//calcula valor do item de centro de custo, e aplica o ajuste
			Double total = 0d;
			for (TransacaoCentroCusto tcc : centrosDoItem) {
				
				double v = FinanceiroUtil.multiplica( tcc.getPercentual(), item.getValor(), 6 );
				v = FinanceiroUtil.divide( v, 100, 6 );
				v = FinanceiroUtil.arredondar(v, 2);
				tcc.setValor( v );
				total = FinanceiroUtil.soma(v, total, 2);
			}
			System.out.println("total: "+total);
			System.out.println("item.getValor(): "+item.getValor());
			if( total.doubleValue() != item.getValor() ) {
				double diff = FinanceiroUtil.subtrai(item.getValor(), total, 2);
				System.out.println("diff: "+diff);
				//verificar primeiro centro que ira ficar positivo (baseado na diferenca)
				Optional<TransacaoCentroCusto> ff = centrosDoItem.stream().filter( x -> x.getValor() + Double.valueOf(diff) > 0 ).findFirst();
                if( !ff.isPresent() ){
                	throw new GenericException("Não foi possível encontrar um centro de custo para aplicar a diferença do rateio de R$ "+diff+"\nPagador: "+item.get_pagadorTransacao()+" Vcto: "+DateUtil.getDataDDMMYYYY(item.get_dataVencimentoTransacao()));
                }
				TransacaoCentroCusto tccAjuste = ff.get();
				System.out.println("tccAjuste.valor = "+tccAjuste.getValor());
				tccAjuste.setValor( FinanceiroUtil.soma(tccAjuste.getValor(), diff, 2) );
			}
			centrosCorrigidos.addAll(centrosDoItem);
		}
		System.out.println("centros size: "+centros.size());
		
		System.out.println("ok");
		return centrosCorrigidos;
	}
	
	private ArrayList<TransacaoCentroCusto> removerCentrosCustoDuplicadosPorItem (ArrayList<TransacaoItem> itens, ArrayList<TransacaoCentroCusto> centros, Transaction trxx, Usuario usuario) throws Exception {
		System.out.println("centros size: "+centros.size());
		ArrayList<TransacaoCentroCusto> toRemove = new ArrayList<TransacaoCentroCusto>();
		for (TransacaoItem item : itens) {
			Integer idCentro = null;
			//pegar centros do item
			List<TransacaoCentroCusto> centrosDoItem = centros.stream().filter( x -> x.getIdTransacaoItem().equals( item.getIdTransacaoItem() ) ).collect(Collectors.toList());
			//ordena
			centrosDoItem = Sorter.sortBy2("idCentroCusto",(ArrayList)centrosDoItem,true);
			//varrer
			Iterator<TransacaoCentroCusto> iterator = centrosDoItem.iterator();
			while (iterator.hasNext()  ) {
				TransacaoCentroCusto aux = iterator.next();
				if ( aux.getIdCentroCusto().equals(idCentro) ) {
					iterator.remove();
					toRemove.add( aux );
					trxx.delete( aux, usuario );//excluir
				}
				idCentro = aux.getIdCentroCusto();
			}
			
		}
		centros.removeAll(toRemove);
		System.out.println("centros size: "+centros.size());
		//TODO: verificar percentuais dos centros de custo para não ficar com valor acima de 100.0 ou menor
		System.out.println("ok");
		return centros;
	}
	
	/**
	 * Busca as transacoes e seus cenários de rateio
	 * */
	@Override
	public ArrayList<MovimentacaoTransacao> findMovimentacaoTransacao(
			Perfil perfil, 
			String nomeDescricao,
			Date dataVencimentoInicio,
			Date dataVencimentoFim, 
			Date dataPagamentoInicio,
			Date dataPagamentoFim,
			Date dataCompetenciaInicio,
			java.sql.Date dataCompetenciaFim,
			PlanoConta planoConta,
			CentroCusto centroCusto, 
			boolean somenteInconsistencias, 
			boolean somenteNaoProcessados,
			String tipoMovimentacao,
			String statusTransacao,
			String tipoParcela, 
			Integer idCliente,
			Integer idOrg, 
			Integer limite, 
			ConsolidacaoFinanceira consolidacao, 
			Usuario usuario) throws RemoteException, GenericException {
		String query = getSqlMovimentacaoTransacao( 
				perfil, nomeDescricao, dataVencimentoInicio, dataVencimentoFim, 
				dataPagamentoInicio, dataPagamentoFim, dataCompetenciaInicio, 
				dataCompetenciaFim, planoConta, centroCusto, somenteInconsistencias, 
				somenteNaoProcessados, tipoMovimentacao, statusTransacao, tipoParcela, 
				idCliente, idOrg, limite, consolidacao, usuario
		);

		return QueryFactory.getInstance().newInstance(MovimentacaoTransacao.class).select( query );
	}
	
	public String getSqlMovimentacaoTransacao(
			Perfil perfil, 
			String nomeDescricao,
			Date dataVencimentoInicio,
			Date dataVencimentoFim, 
			Date dataPagamentoInicio,
			Date dataPagamentoFim,
			Date dataCompetenciaInicio,
			java.sql.Date dataCompetenciaFim,
			PlanoConta planoConta,
			CentroCusto centroCusto, 
			boolean somenteInconsistencias, 
			boolean somenteNaoProcessados,
			String tipoMovimentacao,
			String statusTransacao,
			String tipoParcela,
			Integer idCliente,
			Integer idOrg, 
			Integer limite, 
			ConsolidacaoFinanceira consolidacao, 
			Usuario usuario){
		
		String query = "";
		String where = "";
		
		if( nomeDescricao != null && !nomeDescricao.trim().isEmpty() ){
			//escapa barras e aspas para o literal sql
			String filtro = nomeDescricao.replace("\\", "\\\\").replace("'", "''");
			where += " and concat(tx.nome, tx.item, tx.id_transacao) like '%"+filtro+"%' ";
		}
		
		String having = "";
		if( somenteInconsistencias ){
			having = " having inconsistencia > 0 ";
		}
		
		query = "select ( " +
				" \t\t\tselect " +
				" \t\t\t\tDATE(COALESCE(tr.data_liquidacao, tr.data_recebimento)) " +
				" \t\t\tfrom " +
				" \t\t\t\ttb_transacao_recebimento tr " +
				" \t\t\twhere " +
				" \t\t\t\ttr.id_transacao = tx.id_transacao " +
				" \t\t\torder by " +
				" \t\t\t\ttr.data_recebimento asc " +
				" \t\t\tlimit 1 " +
				" \t\t) as data_liquidacao, " +
				"tx.id_transacao_item, " +
				"round(sum(tx.valor), 2) valor, " +
				"round(sum(tx.valor_centro_custo), 2) valor_centro_custo, " +
				"round(sum(tx.percentual_centro_custo), 2) percentual_centro_custo, " +
				"sum(COALESCE(tx.repetido,0)) repetido, " +
				"sum(distinct tx.inconsistencia) inconsistencia, " +
				"tx.id_transacao, " +
				"tx.item, " +
				"tx.data_vencimento, " +
				"tx.data_competencia, " +
				"tx.operacao_transacao, " +
				"tx.operacao_plano_conta, " +
				"tx.id_perfil, " +
				"tx.nome, " +
				"tx.id_plano_conta, " +
				"tx.plano_conta, " +
				"tx.codigo, " +
				"tx.indice, " +
				"tx.situacao, " +
				"tx.numero_parcela, " +
				"tx.dados_processados, " +
				"tx.organizacao, " +
				"tx.id_org " +
				"from (" +
				getSqlMovimentacaoTransacaoItem(
						perfil, dataVencimentoInicio, dataVencimentoFim, dataPagamentoInicio,
						dataPagamentoFim, dataCompetenciaInicio, dataCompetenciaFim, planoConta,
						centroCusto, 
						false,
						somenteNaoProcessados, 
						tipoMovimentacao, 
						statusTransacao,
						tipoParcela, 
						idCliente,
						idOrg, 
						limite, 
						consolidacao,
						usuario
				)+
				") tx " +
				" where 1 = 1 "+where+
				" group by tx.id_transacao "+having+
				" order by tx.id_org, tx.data_vencimento, tx.nome ";
		return query;
	}
}
