package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.dre.MovimentacaoCentroCusto;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.TransacaoAuditoria;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager {

	/**
	 * <p>Método: calculaRecebimentosCentrosCustoProporcional.</p>
	 * <p>Descrição: distribui o valor recebido entre as movimentações em aberto, quitando-as em ordem;
	 * a movimentação que não puder ser quitada por inteiro é dividida e a parte restante permanece em aberto.</p>
	 */	
	public void calculaRecebimentosCentrosCustoProporcional(TransacaoRecebimento rec, ArrayList<MovimentacaoCentroCusto> movs, double valorOriginalTotal, ArrayList<MovimentacaoCentroCusto> excludeMovs) throws GenericException, RemoteException{
		try{
			printMovs(movs);
			double valorRecebidoTotal = FinanceiroUtil.subtrai(rec.getValorRecebido(), rec.getValorEncargos(),2);
			valorRecebidoTotal = FinanceiroUtil.soma(valorRecebidoTotal, rec.getValorDescontos(),2);
			for(MovimentacaoCentroCusto mcc:movs){
				if(mcc.getSituacao() == null){
					mcc.setSituacao(Transacao.ABERTO);
				}
				if(!Transacao.ABERTO.equals(mcc.getSituacao()) || (excludeMovs != null && excludeMovs.contains(mcc))){
					continue;
				}
				double percentual = 0;
				if(valorOriginalTotal > 0){
					percentual = FinanceiroUtil.multiplica(mcc.getValor(), 100d, 4);
					percentual = FinanceiroUtil.divide(percentual, valorOriginalTotal, 4);
				}
				if(valorRecebidoTotal >= mcc.getValor()){
					mcc.setDataPagamento(DateUtil.getSQLDate(rec.getDataRecebimento()));
					mcc.setDataLiquidacao(DateUtil.getSQLDate(rec.getDataLiquidacao()));
					mcc.setIdAgenciaConta(rec.getIdAgenciaConta());
					mcc.setIdTipoRecebimento(rec.getIdTipoRecebimento());
					mcc.setIdTransacaoRecebimento(rec.getIdTransacaoRecebimento());
					mcc.setSituacao(Transacao.PAGO);
					valorRecebidoTotal = FinanceiroUtil.subtrai(valorRecebidoTotal, mcc.getValor(),2);
					if(valorRecebidoTotal == 0){
						return;
					}
				}else{
					MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mcc.clone();
					//valor desta movimentacao que permanecera em aberto
					double valorClone = FinanceiroUtil.subtrai(mcc.getValor(), valorRecebidoTotal,2);
					movClone.setValor(valorClone);
					movs.add(movClone);
					//altera o valor referente a parte a ser recebida
					mcc.setValor(valorRecebidoTotal);
					valorRecebidoTotal = FinanceiroUtil.soma(valorRecebidoTotal,rec.getValorEncargos(),2); 					
					valorRecebidoTotal = FinanceiroUtil.subtrai(valorRecebidoTotal,rec.getValorDescontos(),2);
					rec.setValorRecebido(valorRecebidoTotal);
					ArrayList<MovimentacaoCentroCusto> excludes = new ArrayList<MovimentacaoCentroCusto>();
					excludes.add(movClone);
					calculaRecebimentosCentrosCustoProporcional(rec,movs,valorOriginalTotal, excludes);
					return;
				}
			}
		}catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@Override
	public ArrayList<TransacaoAuditoria> findTransacoesAuditoria(ConsolidacaoFinanceira consolidacao,Org organizacao,String search, boolean somenteInconsistencias,Usuario usuario) throws RemoteException, GenericException{		
		if(consolidacao == null){
			throw new GenericException("Consolidação deve ser informada");
		}
		TransacaoAuditoria ta = new TransacaoAuditoria();
		String whereConsolidacao = getSelectConsolidacaoAuditoria(consolidacao);
		String where = " ta.id_transacao in ("+whereConsolidacao+") ";		
		if(search != null && !search.isEmpty()){
			// escapa o texto da busca antes de montar o literal SQL
			String searchEscapado = search.replace("\\", "\\\\").replace("'", "''");
			where +=  " and concat(pf.nome,t.id_transacao) like '%"+searchEscapado+"%' ";
		}
		if(organizacao != null){
			where +=  " and t.id_org = "+organizacao.getId_org()+" ";
		}
		if(somenteInconsistencias){
			where +=  " and (" 
					+ "		coalesce(ta.valor_original,0) <> coalesce(ta.valor_bruto_cc,0) "
					+ "		or coalesce(ta.valor_original,0) <> coalesce(ta.soma_itens_bruto,0) "
					+ "		or coalesce(ta.soma_itens_liquido,0) <> coalesce(ta.valor,0) "
					+ "		or coalesce(ta.valor_convenios,0) <> coalesce(ta.valor_convenios_cc,0) "
					+ "		or (coalesce(ta.valor_pago,0) <> coalesce(ta.valor_pago_cc,0) ) "
					+ " 	or (coalesce(ta.valor_encargos,0) <> coalesce(ta.valor_encargos_cc,0)) "
					+ " 	or (coalesce(ta.valor_descontos,0) <> coalesce(ta.valor_descontos_cc,0)) "  
					+ "  ) ";		
		}
		return findByOthersFields(ta,usuario, where, " pf.nome, t.data_vencimento ", null);
	}
	
	@Override
	public void processarAuditoriaConsolidacao(ConsolidacaoFinanceira consolidacao, Usuario usuario) throws RemoteException, GenericException{
		String whereConsolidacao = getSelectConsolidacaoAuditoria(consolidacao);
		processarAuditoria(whereConsolidacao, usuario);
	}
	
	/**
	 * Retorna a string do select das transações da consolidação 
	 * @param consolidacao
	 * @return ex. select ct.id_transacao from tb_consolidacao_transacao ct ... where cf.ano = ... and cf.mes = ...
	 */
	private String getSelectConsolidacaoAuditoria(ConsolidacaoFinanceira consolidacao){
		if(consolidacao == null){
			return null;
		}
		String query = " select  "
						+ "		ct.id_transacao "
						+ "	from "
						+ "		tb_consolidacao_transacao ct "
						+ "		inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira "
						+ "	where "
						+ "		cf.id_consolidacao_financeira = ct.id_consolidacao_financeira"
						+ "		and t.id_transacao = ct.id_transacao "
						+ "		and cf.ano = "+consolidacao.getAno()
						+ "		and cf.mes = "+consolidacao.getMes();
		return query;
	}
	
	@Override
	public void processarAuditoria(String idsTransacoes, Usuario usuario) throws RemoteException, GenericException{
		String query = "";
		query = "delete ta from tb_transacao_auditoria ta join tb_transacao t on ta.id_transacao = t.id_transacao where ta.id_transacao in ("+idsTransacoes+");";
		executeQuery(query, usuario);
		//insere na auditoria
		query = "insert into tb_transacao_auditoria("
							+ "id_transacao, "
							+ "valor_original, "
							+ "valor, 	"
							+ "id_usuario_criacao, "
							+ "id_usuario_alteracao, "
							+ "data_criacao, "
							+ "data_alteracao, "
							+ "id_org)";
		query += " select "
					 	+ "t.id_transacao, "
					 	+ "t.valor_original, "
					 	+ "t.valor, "
					 	+ "t.id_usuario_criacao, "
					 	+ "t.id_usuario_alteracao, "
					 	+ "t.data_criacao, "
					 	+ "t.data_alteracao, "
					 	+ "t.id_org "
				  + " from "
				  	  + " tb_transacao t "
				 + " where "
				 	   + " t.id_transacao in ("+idsTransacoes+")";
		executeQuery(query, usuario);
		
		System.out.println(idsTransacoes);
		//soma bruta dos itens
		query = " update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " t.id_transacao, "
							+ " round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) soma_itens_bruto "
						+ " from "
							+ " tb_transacao_item ti "
							+ " inner join tb_transacao t on t.id_transacao = ti.id_transacao "
							+ " inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
							+ " left  join tb_convenio c on c.id_convenio = ti.id_convenio "
						+ " where "
							+ " ti.id_transacao = t.id_transacao "
							+ " and (c.id_convenio is null or c.deduzir_valor_original = 1) "
							+ " and ti.id_plano_conta = pc.id_plano_conta "
							+ " and t.id_transacao in ("+idsTransacoes+")"
					  + " group by "
					  		+ " t.id_transacao) t "
				+ " set "
					+ " ta.soma_itens_bruto = t.soma_itens_bruto "
				+ " where "
					+ " ta.id_transacao = t.id_transacao ";
		executeQuery(query, usuario);
		
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " t.id_transacao, "
							+ " round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) soma_itens_liquido "
						+ " from "
							+ " tb_transacao_item ti "
							+ " inner join tb_transacao t on t.id_transacao = ti.id_transacao "
							+ " inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
							+ " left  join tb_convenio c on c.id_convenio = ti.id_convenio "
						+ " where "
							+ " ti.id_transacao = t.id_transacao  "
							+ " and ti.id_plano_conta = pc.id_plano_conta "
							+ " and t.id_transacao in ("+idsTransacoes+") "
					  + " group by "
					  		+ " t.id_transacao) t "
				+ " set "
					+ " ta.soma_itens_liquido = t.soma_itens_liquido "
				+ " where "
					+ " ta.id_transacao = t.id_transacao";
		executeQuery(query, usuario);
		
		//busca valores de convenios exceto os que deduzem valor original
		query = "update "
						+ " tb_transacao_auditoria ta, "
						+ "(select "
								+ " t.id_transacao,  "
								+ " round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) valor_convenios "
							+ " from "
								+ " tb_transacao_item ti "
								+ " inner join tb_transacao t on t.id_transacao = ti.id_transacao "
								+ " inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
								+ " inner join tb_convenio c on c.id_convenio = ti.id_convenio "
							+ "where "
								+ " ti.id_transacao = t.id_transacao "
								+ " and ti.id_plano_conta = pc.id_plano_conta "
								+ " and coalesce(c.deduzir_valor_original,0) = 0 "
								+ " and t.id_transacao in ("+idsTransacoes+") "
						  + " group by "
								+ " t.id_transacao) t "
					+ " set "
						+ " ta.valor_convenios = t.valor_convenios "
					+ " where "
						+ " ta.id_transacao = t.id_transacao";
		executeQuery(query, usuario);
		
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
						+ "	t.id_transacao, "
						+ " round(sum(tr.valor_recebido), 2) valor_pago, "
						+ " round(sum(tr.valor_encargos), 2) valor_encargos, "
						+ " round(sum(tr.valor_descontos), 2) valor_descontos "
						+ " from "
							+ " tb_transacao_recebimento tr "
							+ " inner join tb_transacao t on t.id_transacao = tr.id_transacao "
						+ " where "
						+ " tr.id_transacao = t.id_transacao "
						+ " and tr.status = 'ATIVO' "
						+ " and t.status = 'ATIVO' "
						+ " and t.id_transacao in ("+idsTransacoes+") "
					+ " group by "
						+ " t.id_transacao) t "
					+ " set "
						+ " ta.valor_pago = t.valor_pago, "
						+ " ta.valor_encargos = t.valor_encargos, "
						+ " ta.valor_descontos = t.valor_descontos "
					+ " where "
						+ " ta.id_transacao = t.id_transacao ";
		executeQuery(query, usuario);
		
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " mcc.id_transacao, "
							+ " round(sum(mcc.valor), 2) valor_bruto_cc "
						+ " from "
							+ " tb_movimentacao_centro_custo mcc"
							+ " inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
						+ " where "
							+ " not(mcc.id_convenio is not null and mcc.valor < 0) "
							+ " and coalesce(mcc.is_item_dedutor, 0) = 0 "
							+ " and coalesce(mcc.is_encargo_desconto, 0) = 0 "
							+ " and mcc.id_transacao in ("+idsTransacoes+" ) "
					  + " group by "
							+ " mcc.id_transacao) m "
				+ " set "
					+ " ta.valor_bruto_cc = m.valor_bruto_cc "
				+ " where "
					+ " ta.id_transacao = m.id_transacao ";
		executeQuery(query, usuario);
		
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " mcc.id_transacao, "
							+ " round(sum(mcc.valor), 2) valor_liquido_cc "
						+ " from "
							+ " tb_movimentacao_centro_custo mcc"
							+ " inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
						+ " where "
							+ " coalesce(mcc.is_item_dedutor, 0) = 0 "
							+ " and coalesce(mcc.is_encargo_desconto, 0) = 0 "
							+ " and mcc.id_transacao in ("+idsTransacoes+") "
					  + " group by "
							+ " mcc.id_transacao) m "
				+ " set "
					+ " ta.valor_liquido_cc = m.valor_liquido_cc "
				+ " where "
					+ " ta.id_transacao = m.id_transacao ";
		executeQuery(query, usuario);
		
		//todos os itens de convenio 
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " mcc.id_transacao, "
							+ " round(sum(mcc.valor), 2) valor_convenios_cc "
						+ " from "
							+ " tb_movimentacao_centro_custo mcc "
							+ " inner join tb_convenio c on c.id_convenio = mcc.id_convenio "
							+ " inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
						+ " where "
							+ " mcc.id_convenio is not null "
							+ " and coalesce(mcc.is_item_dedutor, 0) = 0 "
							+ " and coalesce(c.deduzir_valor_original,0) = 0 "
							+ " and coalesce(mcc.is_encargo_desconto, 0) = 0 "
							+ " and mcc.valor < 0 "
							+ " and mcc.id_transacao in ("+idsTransacoes+") "
					  + " group by "
							+ " mcc.id_transacao) m "
				+ " set "
					+ " ta.valor_convenios_cc = m.valor_convenios_cc "
				+ " where "
					+ " ta.id_transacao = m.id_transacao ";
		executeQuery(query, usuario);
		
		//valor pago cc
		query = 
					" update "
						+ " tb_transacao_auditoria ta, "
						+ " ( "
							+ " select "
								+ " mcc.id_transacao, "
								+ " round(coalesce(sum(mcc.valor), 0), 2) valor_pago_cc,  "
								+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, mcc.valor, 0)), 0), 2) valor_pago_transacao, "
								+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, 0, if(conf.id_plano_conta_processa_dados_descontos = mcc.id_plano_conta or conf.id_plano_conta_processa_dados_descontos_despesas = mcc.id_plano_conta, mcc.valor, 0))), 0), 2) valor_descontos, "
								+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, 0, if(conf.id_plano_conta_processa_dados_encargos = mcc.id_plano_conta or conf.id_plano_conta_processa_dados_encargos_despesas = mcc.id_plano_conta, mcc.valor, 0))), 0), 2) valor_encargos, "
								+ " round(  "
										+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, mcc.valor, 0)), 0), 2) -  "
										+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, 0, if(conf.id_plano_conta_processa_dados_descontos = mcc.id_plano_conta or conf.id_plano_conta_processa_dados_descontos_despesas = mcc.id_plano_conta, mcc.valor, 0))), 0), 2) + "
										+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, 0, if(conf.id_plano_conta_processa_dados_encargos = mcc.id_plano_conta or conf.id_plano_conta_processa_dados_encargos_despesas = mcc.id_plano_conta, mcc.valor, 0))), 0), 2), "
								+ " 2) valor_pago "
							+ " from "
								+ " tb_movimentacao_centro_custo mcc "
								+ " inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
								+ " left join tb_config_financeiro conf on conf.id_org = t.id_org "
							+ " where "
								+ " mcc.situacao = 'PAGO' "
								+ " and mcc.id_transacao in ("+idsTransacoes+") "
						+ " group by "
								+ " mcc.id_transacao) m "
					+ " set "
						+ " ta.valor_pago_cc = m.valor_pago, "
						+ " ta.valor_encargos_cc = m.valor_encargos, "
						+ " ta.valor_descontos_cc = m.valor_descontos "
					+ " where "
						+ " ta.id_transacao = m.id_transacao ";
		executeQuery(query, usuario);
	}
	
	@Override
	public ArrayList<PlanoConta> findDistinctPlanosByTransacoes(String idsTransacoes, Usuario usuario) throws GenericException, RemoteException{
		ArrayList<PlanoConta> planos = new ArrayList<PlanoConta>();		
		String where = " exists( select "
					+ "		ti.id_transacao_item "
					+ "	from "
					+ "		tb_transacao_item ti "
					+ "	where"
					+ "		ti.id_plano_conta = pc.id_plano_conta "
					+ "		and ti.id_transacao in ("+idsTransacoes+"))";		
		planos = findByOthersFields(new PlanoConta(),usuario, where, " pc.descricao ", null);
		return planos;
	}
    
	@Override
	public <T extends Base> T insertItemMovimentacao(T objeto,Integer idTransacao, Usuario usuario) throws GenericException, RemoteException{
		if(objeto == null){
			return null;
		}
		objeto = (T) insert(objeto, usuario);
		processarDadosTransacaoAutomatico(idTransacao, null,usuario);
		return objeto;
	}
	
	@Override
	public <T extends Base> T updateItemMovimentacao(T objeto,Integer idTransacao, Usuario usuario) throws GenericException, RemoteException{
		if(objeto == null){
			return null;
		}
		objeto = (T) update(objeto, usuario);
		processarDadosTransacaoAutomatico(idTransacao, null,usuario);
		return objeto;
	}
	
	@Override
	public <T extends Base> T deleteItemMovimentacao(T objeto, Integer idTransacao, Usuario usuario) throws GenericException, RemoteException{
		if(objeto == null){
			return null;
		}
		objeto = (T) delete(objeto, usuario);
		processarDadosTransacaoAutomatico(idTransacao, null,usuario);
		return objeto;
	}
    
	@Override
	public void alterarPlanoContaEmLote(String idsTransacao, PlanoConta planoOrigem, PlanoConta planoDestino, Usuario usuario) throws GenericException, RemoteException{
		alterarPlanoContaEmLote(idsTransacao,null, planoOrigem, planoDestino, usuario);
	}
	
	/**
	 * <p>Método: alterarPlanoContaEmLote.</p>
	 * <p>Descrição: Altera para o plano de destino os itens das transações informadas que estão no plano de origem
	 * e reprocessa os dados das transações.</p>
	 * 	 
	 * @param idsTransacao - Informar todos os itens em uma string separadas por , exemplo: 1,2,3,5
	 * @param idsTransacaoItem - Opcional. Restringe a alteração aos itens informados, separados por ,
	 * @param planoOrigem - O plano de contas de origem. Caso seja nulo ou sem id nada é alterado
	 * @param planoDestino - O plano de contas de destino. Caso seja nulo ou sem id nada é alterado; não pode ser sintético
	 * @param usuario
	 * @throws GenericException
	 * @throws RemoteException
	 */	
	@Override
	public void alterarPlanoContaEmLote(String idsTransacao, String idsTransacaoItem, PlanoConta planoOrigem, PlanoConta planoDestino, Usuario usuario) throws GenericException, RemoteException{
		if(planoOrigem != null && planoOrigem.getIdPlanoConta() != null && planoDestino != null && planoDestino.getIdPlanoConta() != null){
			if("S".equals(planoDestino.getTipoConta())){
				throw new GenericException("Não é possivel alterar o plano de conta para uma conta do tipo sintética");
			}
			if(idsTransacao != null && !isListaIds(idsTransacao)){
				throw new GenericException("Lista de transações inválida: informe os ids separados por ,");
			}
			if(idsTransacaoItem != null && !idsTransacaoItem.isEmpty() && !isListaIds(idsTransacaoItem)){
				throw new GenericException("Lista de itens inválida: informe os ids separados por ,");
			}
			String where = "";
			if(idsTransacaoItem != null && !idsTransacaoItem.isEmpty()){
				where += " and ti.id_transacao_item in ("+idsTransacaoItem+") ";
			}
			String query = " "
						+ "	update "
						+ "		tb_transacao_item ti "
						+ "	set "
						+ "		ti.id_plano_conta = "+planoDestino.getIdPlanoConta()
						+"	where"
						+ "		ti.id_plano_conta = "+planoOrigem.getIdPlanoConta()
						+ " 	and ti.id_transacao in ("+idsTransacao+") "
						+ "		"+where;
			boolean closeConnection = false;
			Transaction trxx = null;
			if(trxx == null){
				trxx = DataModulo.newTransaction();
				closeConnection = true;
			}
			try{
				trxx.startTransaction();
				LogController.getInstance().log(null, usuario,"Alteração de plano de contas em lote (transações: "+idsTransacao+") ", trxx);
				trxx.execute(query);
				MovimentacaoManagerImpl man = new MovimentacaoManagerImpl();
				man.processarDadosTransacaoAutomatico(idsTransacao, null, trxx, usuario);
				if(closeConnection) trxx.commitTransaction();
			 }catch (Exception e) {
		    	e.printStackTrace();
		    	try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
		    	throw new GenericException(e);
			}finally{
				try {
					if(closeConnection) trxx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
			System.out.println();
			
		}
	}
	
	/**
	 * Verifica se o texto é uma lista de ids numéricos separados por , (ex.: 1,2,3,5)
	 */
	private static boolean isListaIds(String ids){
		return ids.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*");
	}
	
}
