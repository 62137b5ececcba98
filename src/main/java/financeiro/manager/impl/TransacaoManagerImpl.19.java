package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoItemRemocaoItens;
import financeiro.persistencia.tables.UnificacaoTransacao;
import financeiro.persistencia.tables.UnificacaoTransacaoParcela;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager{

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Transacao unificarTransacaoes(ArrayList<Transacao> transacoes, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
		ArrayList<TransacaoItem> itensGeral = new ArrayList<TransacaoItem>(0);
		//Mapa para controle de duplicidade por ID do transacao item
		Map <Integer, TransacaoItem>itensDuplicidade = new WeakHashMap<Integer, TransacaoItem>(0);
		
		// The pagador and responsável check runs before any lookup, so mixed selections fail
		// without touching the database.
		if(!validaTransacoesMesmoPagadorResponsavel(transacoes, true, true)){
			throw new GenericException("Não foi possível realizar a unificação das parcelas.\n" +
									   "É permitido realizar a unificação somente de parcelas\n" +
									   "do mesmo pagador e responsavel financeiro.");
		}
		
		for(Transacao trans : transacoes) {
			// Every selected transaction must be ABERTO; one exception aborts the whole
			// unification.
			if(!Transacao.ABERTO.equals(trans.getSituacao())) {
				throw new GenericException("Não foi possível unificar as parcelas!\n" +
										   "Foram selecionadas parcelas com situação diferente de ABERTO.");
			}
		}
		
		Transacao transacaoUnificada = null;

		//obter dados comuns
		for (Transacao t : transacoes) {
			// The base for the unified transaction is a clone of the one with the latest due date.
			// Because after() is strict, on a tie the first in the list is kept.
			if(transacaoUnificada == null) {
				transacaoUnificada = t.clone();
			}
			if(t.getDataVencimento().after(transacaoUnificada.getDataVencimento())) {
				transacaoUnificada = t.clone();
			}
		}
		
		int nrParcelasAplicaConvenios = 0;
		
		//verifica se apenas as parcelas que possuem itens que seja aplicado os convênios 
		for(Transacao trans : transacoes) {
			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(trans.getIdTransacao());
			ti.setAplicaConvenio(1);
			ArrayList<TransacaoItem> al = findByOthersFields(ti, usuario);
			if(al.size() > 0) {
				nrParcelasAplicaConvenios++;
			}
		}
		
		//se houver parcelas selecionadas com aplicação de convênios, será validado se todas as parcelas possuem os mesmos convênios para 
		//que seja permitida a unificação
		if(nrParcelasAplicaConvenios > 1) {
			verificaSimilaridadeConvenios(transacoes);
		}
		
		//obter itens, descontos e encargos de cada transação
		ArrayList<TransacaoDesconto> descontos = new ArrayList<TransacaoDesconto>();
		ArrayList<TransacaoEncargo> encargos = new ArrayList<TransacaoEncargo>(); 
		for(Transacao trans : transacoes) {
			//itens
			TransacaoItem it = new TransacaoItem();
			it.setIdTransacao(trans.getIdTransacao());
			ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) super.findByOthersFields(it, usuario);
			
			//Como os itens de convenios serão criados automaticamente apos calcular a transação, e foi mantido os itens da transação 
			//em questão, não haverá a necessidade dos seus itens de convenios originais.
			for(TransacaoItem item:itens){
				// An item counts as an original convênio item only when all four convênio fields
				// are set. This also guarantees getTipoConvenio() is non-null in the check further
				// down.
				if((item.getIdConvenio() != null && item.getValorConvenio() != null && item.getTipoConvenio() != null && item.getOrdemConvenio() != null)){
					itensDuplicidade.put(item.getIdTransacaoItem(), item);
				}
			}

			itensGeral.addAll(itens);
			TransacaoDesconto td = new TransacaoDesconto();
			td.setIdTransacao(trans.getIdTransacao());
			descontos.addAll(findByOthersFields(td, usuario));
			//encargos
			TransacaoEncargo te = new TransacaoEncargo();
			te.setIdTransacao(trans.getIdTransacao());
			encargos.addAll(findByOthersFields(te, usuario));
		}
		//REMOVE encargos iguais
		ArrayList<TransacaoEncargo> encargosFinal = new ArrayList<TransacaoEncargo>();
		ArrayList<Integer> encargosJaAdicionados = new ArrayList<Integer>();
		for (TransacaoEncargo te : encargos) {
			// Only the first encargo of each idEncargo is kept.
			if(!encargosJaAdicionados.contains(te.getIdEncargo())) {
				encargosFinal.add(te);
				encargosJaAdicionados.add(te.getIdEncargo());
			}
		}
		encargos = encargosFinal; 
		
		ArrayList<TransacaoItem> itensFinal = new ArrayList<TransacaoItem>(0);
		//REMOVE Convenios (e seus itens originais) iguais
		ArrayList<Integer> convJaAdicionados = new ArrayList<Integer>();
		for (TransacaoItem transacaoItem : itensGeral) {
			System.out.println("conv: " + itensDuplicidade.get(transacaoItem.getIdTransacaoItem()));
			System.out.println("transacaoItem.getTipoConvenio(): " + transacaoItem.getTipoConvenio());
			//verifica se existe o item original do convenio na hash map (possui itens originais que foram automaticamente criados) 
			//e se o convenio do item é diferente de VALOR (caso seja VALOR todos os itens serrão incluidos automaticamente na pós transação, 
			//mantendo o rateio do convenio, caso seja PERCENTUAL, as relações entre itens serão inseridas na pós transação)  
			if(itensDuplicidade.get(transacaoItem.getIdTransacaoItem()) != null  && 
					!transacaoItem.getTipoConvenio().equals("VALOR")) {				
				//se o item não possuir id_convenio_pagador nem id_convenio, o item é ignorado.
				if((transacaoItem.getIdConvenioPagador() == null && transacaoItem.getIdConvenio() == null)
						//se possuir id_convenio_pagador e id_convenio, verifica se existem outros itens com a mesma referencia e adiciona apenas o primeiro
						|| (convJaAdicionados.contains(transacaoItem.getIdConvenioPagador()) && convJaAdicionados.contains(transacaoItem.getIdConvenio()))){
					continue;
				} else {
					itensFinal.add(transacaoItem);
					convJaAdicionados.add(transacaoItem.getIdConvenioPagador());
					convJaAdicionados.add(transacaoItem.getIdConvenio());
				}
			} else {
				// All other items, including VALOR convênio items, are copied. The copy carries
				// the original's centers until they are reloaded below.
				TransacaoItem itemNovo = transacaoItem.cloneTransacaoItem();
				itemNovo.setCentrosCusto( transacaoItem.getCentrosCusto());
				itensFinal.add(itemNovo);
			}
		}		
		
		//REMOVE Convenios PERCENTUAL duplicados, para evitar criar itens duplicados
		ArrayList<TransacaoItem> conveniosDuplicados = new ArrayList<TransacaoItem>(0);
		for(TransacaoItem ti : itensFinal) {
			if(ti.getIdConvenio() != null && ti.getTipoConvenio() != null && ti.getTipoConvenio().equals("PERCENTUAL") &&
			   (ti.getValorConvenio() != null) && ti.getOrdemConvenio() != null){
				//verifica se são conveniosreferenciais e se são iguais 
				for (TransacaoItem ti2 : itensFinal) {
					// Compares each PERCENTUAL convênio item with every other item. The scan for
					// ti stops at the first item already marked as a duplicate.
					if(ti.getIdTransacaoItem() != null && !ti.getIdTransacaoItem().equals(ti2.getIdTransacaoItem())){
						if(conveniosDuplicados.contains(ti2)){
							break;
						}	
						
						if(ti.getIdConvenio().equals(ti2.getIdConvenio()) && ti.getTipoConvenio().equals(ti2.getTipoConvenio()) &&
						   ti.getValorConvenio().equals(ti2.getValorConvenio()) && ti.getOrdemConvenio().equals(ti2.getOrdemConvenio())){
							conveniosDuplicados.add(ti2);
						}
					}
				}
			}
		}
		itensFinal.removeAll(conveniosDuplicados);
		//FIM DA REMOÇÃO DE CONVENIOS PERCENTUAIS EXTRA
		
		
		for (TransacaoItem item : itensFinal) {
			//centro de custos item
			ArrayList<TransacaoCentroCusto> centros = 
					buscarCentroCustoByTransacao(null , item.getIdTransacaoItem());
			for (TransacaoCentroCusto tcc : centros) {
				// Clearing the ids makes the centers save as new rows under the new item.
				tcc.setIdTransacaoCentroCusto(null);
			}
			item.setCentrosCusto(new ArrayList<ICentroCusto>());
			item.getCentrosCusto().addAll(centros);
			
			// A null id makes the item insert as a new row in the unified transaction instead of
			// updating the original one.
			item.setIdTransacaoItem(null);
		}
		
		//ajustando transacao
		transacaoUnificada.setItens(itensFinal);
		
		// A transaction is opened here only when the caller gives none. Commit and close happen
		// only in that case, and a caller-supplied trx is left for the caller to commit.
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try{
			trx.startTransaction();
			
			//salvar transacao
			transacaoUnificada.setOrigem(Transacao.UNIFICACAO);
			// A null id saves the unified transaction as a new record. Notice, collection and
			// agreement markers from the base transaction are not carried over.
			transacaoUnificada.setIdTransacao(null);
			transacaoUnificada.setIsNotaFiscal(0);
			transacaoUnificada.setIsSCPCSerasa(0);
			transacaoUnificada.setIsAssessoriaCobranca(0);
			transacaoUnificada.setIdAcordoFinanceiro(null);
			transacaoUnificada.setIdAcordoFinanceiroCancelamento(null);
			transacaoUnificada.setIdAcordoFinanceiroDespesa(null);
			transacaoUnificada.setIdAcordoFinanceiroDespesaCancelamento(null);
			
			// ATUALIZA CALCULO ITENS
			calculaTransacao4(transacaoUnificada, transacaoUnificada.getItens(), encargos, null, false);

			//salvando transação com os itens já calculados
			transacaoUnificada = salvarTransacao3(transacaoUnificada, null, null, usuario, trx);

			//cria registro de unificacao
			UnificacaoTransacao unificacao = new UnificacaoTransacao();
			unificacao.setIdTransacaoUnificada(transacaoUnificada.getIdTransacao());
			unificacao.setDataUnificacao(DateUtil.getSQLDate());
			unificacao.setIdUsuarioUnificacao(usuario.getIdUsuario());
			unificacao.setStatus(UnificacaoTransacao.ATIVO);
			unificacao.setDadosBasicos(usuario, true);
			// The key is generated before the insert and is reused by each parcela record and each
			// cancellation message.
			unificacao.setIdUnificacaoTransacao(getGen(unificacao, trx));
			
			trx.insert(unificacao,usuario);
			
			//salvando descontos 
			for (TransacaoDesconto td : descontos) {
				// Descontos from every original transaction are inserted as new rows that point to
				// the unified transaction.
				td.setIdTransacaoDesconto(getGen(td, trx));
				td.setIdTransacao(transacaoUnificada.getIdTransacao());
				td.setDadosBasicos(usuario, true);
				trx.insert(td,usuario);
			}
			
			//Atualiza Itens para referenciar nova Transacao
			for (TransacaoItem item : itensFinal) {
				// Requerimentos referenced by the items are repointed to the unified transaction.
				if("SOLICITACAO_REQUERIMENTO".equals(item.tipoReferencia())) {
					String query = (" update tb_solicitacao_requerimento sr " +
									" set sr.id_transacao = '" + transacaoUnificada.getIdTransacao() + "', " + 
									" sr.data_alteracao = current_timestamp() where sr.id_solicitacao_requerimento = '" + item.getIdReferencia() + "' ");
					trx.execute(query);
				}
			}
			
			//insere relacionamento das parcelas a unificação
			for (Transacao trans : transacoes) {
				UnificacaoTransacaoParcela parc = new UnificacaoTransacaoParcela();
				parc.setIdTransacaoCancelada(trans.getIdTransacao());
				parc.setIdUnificacaoTransacao(unificacao.getIdUnificacaoTransacao());
				parc.setDadosBasicos(usuario,true);
				parc.setIdUnificacaoTransacaoParcela(getGen(parc, trx));
				trx.insert(parc, usuario);
				
				//cancela parcelas
				cancelarTransacao(trans, "Unificação de parcelas - Cod: " + unificacao.getIdUnificacaoTransacao(), true, usuario, trx);
			}
			
			if(closeConnection){
				trx.commitTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch(SQLException sqle){
				sqle.printStackTrace();
			}
			throw new GenericException(e);
			
		}finally{
			try{
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		return null;
	}

	/**
	 * Verifica se todos os convenios estão de acordo para realizar a unificação
	 * @param transacoes
	 * @throws GenericException
	 */
	@SuppressWarnings("rawtypes")
	public void verificaSimilaridadeConvenios(ArrayList<Transacao> transacoes) throws GenericException{
		if(transacoes != null){
			StringBuilder query = new StringBuilder();
			query.append(" select ");
			query.append(" ti.id_transacao_item, ");
			query.append(" ti.id_convenio, ");
			query.append(" ti.ordem_convenio, ");
			query.append(" ti.tipo_convenio, ");
			query.append(" ti.valor_convenio, ");
			query.append(" count(distinct ti.id_transacao) trxx ");
			query.append(" from  ");
			query.append(" tb_transacao_item ti ");
			query.append(" where ");
			query.append("ti.id_transacao in ( ");
			//monta o joinTransacaoes concatenando os id das transacoes para validar os itens
			 {
	
				for (Transacao transacao : transacoes) {
					query.append(transacao.getIdTransacao());
					query.append(", ");
				}
			}
			// The trailing -1 closes the comma left after the last id, so two transactions 10 and
			// 11 give "in (10, 11, -1)". The -1 matches no transaction, and an empty list would
			// still produce valid SQL.
			query.append("-1) ");
			query.append(" and ti.id_convenio is not null ");
			query.append(" group by ");
			query.append(" ti.id_convenio, ");
			query.append(" ti.ordem_convenio, ");
			query.append(" ti.tipo_convenio, ");
			query.append(" ti.valor_convenio ");
			query.append(" having  ");
			// A convênio group (id, ordem, tipo, valor) is rejected when it is not found in every
			// selected transaction. With 3 transactions, a group found in only 2 gives trxx = 2 <>
			// 3, so the unification is refused.
			query.append(" trxx <> ");
			query.append(transacoes.size());
			
			ArrayList<TransacaoItem>al = (ArrayList<TransacaoItem>) QueryFactory.getInstance().newInstance(TransacaoItem.class).select(query.toString());

			if(!al.isEmpty()) {
				throw new GenericException("Não foi possível unificar as parcelas! As parcelas selecionadas possuem convênios diferentes.\n" +
						   				   "Verifique se os convênios possuem um mesmo Tipo, Valor e Ordem para realizar a unificação das transações. ");
			}
		} else {
			throw new GenericException("Nenhuma transação informada para verificação de Similaridade dos Convênios.");
		}
	}
			
	@Override
	public TransacaoItem calculaRateioPercentualCentroCusto(TransacaoItem item, boolean removeRefernciaItemTransacao) throws GenericException, RemoteException {
		
		// Wraps the single item in a temporary Transacao so the list version can be reused. The
		// result is the first item of that transaction.
		Transacao t2 = new Transacao();
		t2.getItens().add(item);
		ArrayList<Transacao> trans = new ArrayList<Transacao>();
		trans.add(t2);
		trans =	calculaRateioPercentualCentroCusto(trans, removeRefernciaItemTransacao);
		return (TransacaoItem) trans.get(0).getItens().get(0);
	}
	
	@Override
	public ArrayList<Transacao> calculaRateioPercentualCentroCusto(ArrayList<Transacao> transacoes) throws GenericException, RemoteException {
		return calculaRateioPercentualCentroCusto(transacoes, false);
	}
	
	@Override
	public ArrayList<Transacao> calculaRateioPercentualCentroCusto(ArrayList<Transacao> transacoes, boolean removeReferenciaItemTransacao) throws GenericException, RemoteException {
		
		// Unlike the other methods here, an empty input throws IllegalArgumentException, not
		// GenericException.
		if(transacoes == null || transacoes.isEmpty()) throw new IllegalArgumentException("Nenhuma transação informada.");
		
		TransacaoItem item;
		ArrayList<ICentroCusto> centros;
		
		for(Transacao transacao : transacoes){
			
			ArrayList<TransacaoItem> itens = transacao.getItens();
		
			for (Iterator iterator = itens.iterator(); iterator.hasNext();) {
				item = (TransacaoItem) iterator.next();
				
				centros = item.getCentrosCusto();
				
				double size = centros.size();
				double total = 0d;
				for (ICentroCusto ic : centros) {
					
					TransacaoCentroCusto centro = (TransacaoCentroCusto)ic;
					
					// Centers without a percentual get an equal share: 3 centers give 33.33 each,
					// for a total of 99.99.
					double percentual = ic.percentual() != null ? ic.percentual().doubleValue() : FinanceiroUtil.divide(100d, size, 2);
					centro.setPercentual(percentual);
					// The value is cleared so only the percentual defines the split.
					centro.setValor(null);
					
					// When requested, the centers are detached from their item so they can be
					// saved under another item.
					if(removeReferenciaItemTransacao){
						centro.setIdTransacaoItem(null);
					}
					

					total = FinanceiroUtil.soma(percentual, total, 2);
				}
				
				//a sobra do arredondamento vai para o último centro de custo
				double sobra = FinanceiroUtil.subtrai(100D, total, 2);
				
				if(centros != null && centros.size() > 0){
					TransacaoCentroCusto centro = (TransacaoCentroCusto)centros.get((centros.size() - 1) );
					
					centro.setPercentual(FinanceiroUtil.soma(centro.getPercentual() ,  sobra, 2));
				}
				
			}			
		}
		
		return transacoes;
	}
	
	/**
	 * Vai percorrer todos os itens de transação e agrupá-los por tipo de referência (SALDO_BASE, SOLICITACAO_REQUERIMENTO ...), 
	 * Id referência (caso exista), e Plano de Contas. 
	 * @param transacoes Lista de transações para ser encontrado os itens
	 * @param somenteConvenios Boolean para identificar se busca todos os itens ou somente convênios
	 * @param itemEspecifico Um TransacaoItem caso tenha somente um item a ser buscado
	 * @param usuario Usuário logado
	 * @return TransacaoItemRemocaoItens
	 * @throws GenericException Exceção genérica
	 * @throws RemoteException Exceção de remoto
	 */
	@Override
	public ArrayList<TransacaoItemRemocaoItens> findTransacaoItensAgrupadoPorReferenciaTipoPlanoConto(List<Transacao> transacoes, boolean somenteConvenios, TransacaoItem itemEspecifico, Usuario usuario) throws GenericException, RemoteException{
		if(transacoes != null && !transacoes.isEmpty()){
			List<Transacao> abertas = new ArrayList<Transacao>(0);
			for (Transacao t : transacoes) {
				// Only ABERTO or BAIXADA transactions are queried; others are dropped. If none
				// remain, a GenericException is thrown.
				if(Transacao.ABERTO.equals(t.getSituacao()) || Transacao.BAIXADA.equals(t.getSituacao())) {
					abertas.add(t);
				}
			}
			
			if(!abertas.isEmpty()) {
				String whereConv = "";
				if(somenteConvenios) {
					whereConv = " and ti.id_convenio is not null ";
				}
				
				// Narrows the result to a single item when that item has an id.
				if(itemEspecifico != null && itemEspecifico.getIdTransacaoItem() != null) {
					whereConv += " and ti.id_transacao_item = " + itemEspecifico.getIdTransacaoItem() + " ";
				}
				
				String ids = StringUtil.commafyIds(abertas, "idTransacao");
				
				// Rows are grouped by referência, tipo and plano de conta. numero_parcelas counts
				// distinct transactions, and idItens holds the grouped item ids as comma-separated
				// text.
				String query = ("SELECT " + 
								"\t\t\tti.id_referencia AS 'id_referencia', " + 
								"\t\t\tCONVERT( " + 
								"\t\t\t\tgroup_concat(DISTINCT ti.descricao) USING latin1 " + 
								"\t\t\t) AS 'descricao',"+
								"\t\t\tti.tipo AS 'tipo', " + 
								"\t\t\tti.id_plano_conta AS 'id_plano_conta', " + 
								"\t\t\tti.id_convenio AS 'id_convenio', " + 
								"\t\t\tCOUNT(DISTINCT ti.id_transacao) AS numero_parcelas, " + 
								"\t\t\tCONVERT( group_concat(ti.id_transacao_item) USING latin1) AS idItens " + 
								"\t\tFROM " + 
								"\t\t\ttb_transacao_item ti " + 
								"\t\tWHERE " + 
								"\t\t\tti.id_transacao IN(" + ids + ") " + whereConv + 
								"\t\tGROUP BY " + 
								"\t\t\tti.id_referencia, " + 
								"\t\t\tti.tipo, " + 
								"\t\t\tti.id_plano_conta" );
						
				ArrayList<TransacaoItemRemocaoItens> itens = (ArrayList<TransacaoItemRemocaoItens>) QueryFactory.getInstance().newInstance(TransacaoItemRemocaoItens.class).select(query.toString());
				return itens;
			}
			throw new GenericException("Nenhuma transação aberta informada ao método TransacaoManager.findTransacaoItensAgrupadoPorReferenciaTipoPlanoConto(...)");
		} else {
			throw new GenericException("Nenhuma transação informada.");
		}
	}
	
	@Deprecated
	@Override
	public boolean removeTransacaoItens(TransacaoItemRemocaoItens item, boolean aplicarSobreResponsaveis, Usuario usuario) throws GenericException, RemoteException{
		if(item == null) throw new GenericException("Nenhum Item informado para ser removido.");
		// This overload always opens, commits and closes its own transaction.
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			ArrayList<TransacaoItemRemocaoItens> itens = new ArrayList<TransacaoItemRemocaoItens>(0);
			itens.add(item);
			removeTransacaoItens(itens, aplicarSobreResponsaveis, usuario, trx);
			trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return true;
	}
	
	@Deprecated
	@Override
	public boolean removeTransacaoItens(ArrayList<TransacaoItemRemocaoItens> array, boolean aplicarSobreResponsaveis, Usuario usuario, Transaction transaction) throws GenericException, RemoteException, SQLException{
		if(array == null || array.isEmpty()) throw new GenericException("Nenhum Item Transação informado para ser removido.");
		
		boolean retorno = true;
		
		List<Integer> ids = new ArrayList<Integer>(0);
		for (TransacaoItemRemocaoItens ti : array) {
			// Item ids are read from the idItens text of each group.
			ids.addAll(StringUtil.listfy(ti.getIdItens(), Integer.class));
		}
		
		// When the groups carry no ids, nothing is removed and the method still returns true.
		if(!ids.isEmpty()) {
			ArrayList<TransacaoItem>itens = new ArrayList<TransacaoItem>();
			for(Integer id:ids){
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacaoItem(id);
				itens.add(ti);
			}
			
	    	    removerTransacaoItens(null, itens, "Removido", true, true, usuario, transaction);
		}

		
		return retorno;
	}
}
