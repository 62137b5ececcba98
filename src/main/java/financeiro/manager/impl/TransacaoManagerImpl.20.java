package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.PagadorDefault;
import financeiro.persistencia.tables.PagadorItensTransacao4;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {
		

	@Override
	public ArrayList<Transacao> gerarTransacoesReembolsoConvenios(ArrayList<Transacao> transacoes,Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		ArrayList<Transacao> transacoesReembolso = new ArrayList<Transacao>();
		// True only when this method opened the transaction itself. A transaction supplied by the
		// caller is never closed here.
		boolean closeConnection = false;

		// Realiza a transacao no banco de dados
		try {
			if (trx == null) {
				// controla a transacao com o banco atraves do manager
				trx = DataModulo.newTransaction();
				closeConnection = true;
			}
			trx.startTransaction();
			
			for(Transacao transacao : transacoes){
				// An ACTIVE transaction that already points back to this one means its
				// reimbursement exists, so running this again does not duplicate it.
				Transacao tverifica = new Transacao();
				tverifica.setIdTransacaoReferencia(transacao.getIdTransacao());
				tverifica.setStatus(Transacao.ATIVO);
				tverifica = (Transacao)this.findByPrimaryKey(tverifica, usuario);
				if(tverifica!=null){
				// Significa que para a transacao ja foi gerado o reembolso correspondente	
					continue;
				}
				
				Transacao transR = new Transacao();
				transR.setDataVencimento(transacao.getDataVencimento());
				transR.setDataCompetencia(transacao.getDataCompetencia());
				transR.setItens(new ArrayList<TransacaoItem>());
				transR.setIdTransacaoReferencia(transacao.getIdTransacao());
				
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				// Pesquisa os itens de convenio desta transacao ja trazendo o tipo de financiamento do convenio
				ArrayList<TransacaoItem> convs = findByOthersFields(ti, usuario, " ti.id_convenio is not null ", "", null);
				
				int itensConv = 0;
				
				// Itera os convenios, a partir deste ponto sao gerados os itens de transacao de reembolso de convenio
				for(TransacaoItem conv : convs){
					
					// Somente gera o reembolso para convenios REEMBOLSAVEIS
					if(conv.get_tipoFinanciamento() != null && conv.get_tipoFinanciamento().startsWith("REEMBOLSAVEL_")){
						TransacaoItem tic = new TransacaoItem();
						
						tic.setDescricao("Reembolso de Convênio: "+conv.descricao());
						// The value is negated so the reimbursement offsets the convenio item. For
						// example, 150.00 becomes -150.00.
						tic.setValor(conv.valor()*-1.0);
						tic.setIdPlanoConta(conv.getIdPlanoConta());
						tic.setAplicaConvenio(1);
						tic.setAplicaResponsaveis(0);
			
						tic.setOperacao(conv.operacao());
						tic.setIdReferencia(conv.idReferencia());
						tic.setTipo(conv.tipoReferencia());
						tic.setIdProjeto(conv.getIdProjeto());
						tic.setCalculoInicial(1);
						tic.setIdPagadorPrincipal(conv.getIdPagadorPrincipal());
						
						TransacaoCentroCusto tcc = new TransacaoCentroCusto();
						tcc.setIdTransacaoItem(conv.getIdTransacaoItem());
						
						ArrayList<TransacaoCentroCusto> centros = findByOthersFields(tcc, usuario);
						
						// Itera os centros de custos, copia do convenio com operacao invertida, e atribui ao reembolso
						for(TransacaoCentroCusto tcc2 : centros){
							// The cost-center rows read from the convenio item are changed in
							// place. Their ids are cleared so the copies carry no id of the
							// original rows.
							tcc2.setValor(tcc2.getValor()*-1.0);// transforma de soma pra subtracao e vice-versa
							tcc2.setIdTransacaoCentroCusto(null);
						}
						
						tic.setCentrosCusto(new ArrayList<TransacaoCentroCusto>());
						tic.getCentrosCusto().addAll(centros);
						transR.getItens().add(tic);
						// Only REEMBOLSAVEL items are counted here. They alone decide whether a
						// reimbursement is produced.
						itensConv++;
						
					}else if(conv.get_tipoFinanciamento() != null && conv.get_tipoFinanciamento().startsWith("NAO_REEMBOLSAVEL_")){
						
						// Verifica se existe lancamento de FIES
						TransacaoItem fies = new TransacaoItem();
						fies.setIdTransacao(transacao.getIdTransacao());
						// The NAO_REEMBOLSAVEL item is skipped when a different REEMBOLSAVEL
						// convenio on the same transaction has a higher ordem_convenio. Both
						// getIdConvenio and getOrdemConvenio must be non-null, otherwise the
						// exception goes to the rollback below.
						String where = 	"ti.id_convenio is not null "+
										"\t\t"+
										"AND "+
										"\t\tti.id_convenio != "+conv.getIdConvenio().toString()+" AND c.tipo_financiamento LIKE 'REEMBOLSAVEL_%' AND ti.ordem_convenio > "+conv.getOrdemConvenio().intValue();

						ArrayList<TransacaoItem> itensFies = findByOthersFields(fies, usuario, where, "", null);
						
						if(Validate.isNotEmpty(itensFies)){
							// Significa que tem um convenio REEMBOLSAVEL depois no lancamento, por isso nao gera o reembolso de NAO_REEMBOLSAVEL
							continue;
						}
						
						
						// The clone keeps the convenio item's own value and sign. Only its cost
						// centers are negated below. It does not increment itensConv.
						TransacaoItem tic = conv.cloneTransacaoItem();
						tic.setIdTransacaoItem(null);
						
						TransacaoCentroCusto tcc = new TransacaoCentroCusto();
						tcc.setIdTransacaoItem(conv.getIdTransacaoItem());
						
						ArrayList<TransacaoCentroCusto> centros = findByOthersFields(tcc, usuario);
						
						// Itera os centros de custos, copia do convenio com operacao invertida, e atribui ao reembolso
						for(TransacaoCentroCusto tcc2 : centros){
							tcc2.setValor(tcc2.getValor()*-1.0);// transforma de soma pra subtracao e vice-versa
							tcc2.setIdTransacaoCentroCusto(null);
						}
						
						tic.setCentrosCusto(new ArrayList<TransacaoCentroCusto>());
						tic.getCentrosCusto().addAll(centros);
						
						transR.getItens().add(tic);
						
						
					}
				}
				
				// A transaction with only NAO_REEMBOLSAVEL items is dropped here, even if some of
				// its items were already added to transR.
				if(itensConv==0){
					// Sem itens de convenio reembolsavel, nao gera o reembolso
					continue;
				}
					
				// Monta o objeto Pagador para gerar a partir dele o Responsavel Finaceiro
				PagadorDefault pagador = new PagadorDefault();
				pagador.setIdPagador(transacao.getIdPagador());
				pagador.setDescricao(transacao.getMotivo());
				pagador.setIdReferencia(transacao.getIdReferencia());
				pagador.setTipoReferencia(transacao.getTipoReferencia());
				pagador.setTipoPagador("PERFIL");
				pagador.setNome(transacao.get_pagador());
				pagador.setIdUnidadeFisica(transacao.getIdUnidadeFisica());
				
				PagadorItensTransacao4 pag = new PagadorItensTransacao4();
				pag.setIdPagador(transacao.getIdPagador());
				pag.setTipoPagador(transacao.getTipoPagador());
				pag.setNome(transacao.get_pagador());
				pag.setTipoCalculoPagador(ResponsavelFinanceiro.PERCENTUAL);
				// With PERCENTUAL, a value of 100 makes this payer responsible for the whole
				// amount.
				pag.setValor(100d);
				pag.setDescricao("");
				pag.setTipoReferencia(transacao.getTipoReferencia());
				pag.setIdReferencia(transacao.getIdReferencia());
				pag.setIdUnidadeFisica(transacao.getIdUnidadeFisica());
				pag.setIdUnidadeFisica(transacao.getIdUnidadeFisica());
				
				ArrayList<Transacao> trans = new ArrayList<Transacao>();
				trans.add(transR);
				
				trans = criarTransacoes4(pagador, pag, trans, new ArrayList<Encargo>(), new ArrayList<Desconto>(), new ArrayList<IConvenioTransacao>(), null, false, false, pagador.descricao(), Transacao.REEMBOLSO_CONVENIO, usuario, trx);
				
				transR.setNumeroParcela(transacao.getNumeroParcela());
				transacoesReembolso.addAll(trans);
			}
			
			// Calcula os centros de custos da transacao
			transacoesReembolso = calculaCentrosCustoTransacao4(transacoesReembolso);
			
			// Transactions without a positive valorOriginal are not saved, but they are still in
			// the returned list.
			for(Transacao transacao : transacoesReembolso){
				// Somente salva parcelas que possuem valor original
				if(transacao.getValorOriginal()!=null && transacao.getValorOriginal()>0){
					transacao = salvarTransacao3(transacao, null, null, usuario, trx);	
				}
				
			}
			
			trx.commitTransaction();

		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			// An exception thrown from this finally block replaces any exception already leaving
			// the try.
			try {
				if (closeConnection)
					trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return transacoesReembolso;
	}
	
	@Override
	public ArrayList<Transacao> findTransacoesComBoletoPorPerfil(Perfil perfil,Usuario usuario) throws GenericException, RemoteException{
		
		// A profile with an id is required. Otherwise the query would have no payer filter.
		if(perfil==null || perfil.getIdPerfil()==null){
			throw new GenericException("Nenhum perfil informado para a consulta.");
		}
		
		Transacao transacao = new Transacao();
		transacao.setIdPagador(perfil.getIdPerfil());
		transacao.setStatus(Transacao.ATIVO);
		ArrayList<Transacao> transacoes = QueryFactory.getInstance().newInstance(Transacao.class).select(transacao, null, "t.data_vencimento ASC");
		
		
		for(Transacao t : transacoes){
			// Somente popula os boletos caso a transacao seja ativa
			if(Transacao.ATIVO.equals(t.getStatus())){
				// Only boletos in status ABERTO that are linked to this transaction through
				// tb_boleto_transacao.
				String where = 	
					"b.id_boleto IN ( "+
					"	SELECT  "+
					"		bt.id_boleto "+
					"	FROM  "+
					"		tb_boleto_transacao bt  "+
					"	WHERE  "+
					"		bt.id_transacao IN ("+t.getIdTransacao()+") "+
					")";
				
				Boleto boleto = new Boleto();
				boleto.setStatus("ABERTO");
				
				t.setBoletos(super.findByOthersFields(boleto, usuario, where, "", null));
			}
		}
		
		return transacoes;
	}
	
	@Override
	public ArrayList<RecebimentoCartaoParcela> criarParcelasRecebimentoCartao(TipoRecebimento tipoRecebimento,Double valorPagamento, Integer numeroParcelas, Date dataPagamento, Transacao transacao, Usuario usuario) throws GenericException, RemoteException {
		// The remainder of the split goes into the last installment. If 100.00 in 3 gives 33.33,
		// the adjustment is 100.00 - 99.99 = 0.01, and installment 3 is 33.34.
		double valorParcela = FinanceiroUtil.divideRoundDown(valorPagamento, numeroParcelas.intValue(), 2);
		double ajusteUltimaParcela = FinanceiroUtil.subtrai(valorPagamento, FinanceiroUtil.multiplica(valorParcela, numeroParcelas.intValue(), 2), 2);
		ArrayList<RecebimentoCartaoParcela> parcelas = new ArrayList<RecebimentoCartaoParcela>();
		
		Date dataPrevConciliacao = dataPagamento;
		for(int i=1;i<=numeroParcelas;i++){
			// Each installment's date is computed from the previous installment's date, not from
			// dataPagamento, so the dates chain forward.
			dataPrevConciliacao = getDataPrevConciliacaoCartao(dataPrevConciliacao, tipoRecebimento, transacao != null ? transacao.getOperacao() : null, i, usuario);
			
			RecebimentoCartaoParcela parc = new RecebimentoCartaoParcela();
			parc.setDataPrevConciliacao(dataPrevConciliacao);
			parc.setNumeroParcela(i+"/"+numeroParcelas);
			parc.setSituacao(RecebimentoCartaoParcela.PENDENTE);
			parc.setValorParcela(valorParcela);
			if(i==numeroParcelas){
				// Ajuste de fechamento de centavos na ultima parcela
				parc.setValorParcela(FinanceiroUtil.soma(valorParcela, ajusteUltimaParcela, 2));
			}
			
			parc.setTaxa(tipoRecebimento.getTaxa());
			
			// Despesa takes precedence over the configured fee. The null check below then turns a
			// missing fee into zero, so the multiplication never sees null.
			if(transacao!=null && Transacao.DESPESA.equals(transacao.getOperacao())){
				// Se a transacao for de despesa nao utiliza a taxa de transacao
				parc.setTaxa(0d);
			}
			
			if(parc.getTaxa()==null){
				parc.setTaxa(0d);
			}
			
			// The fee is a percentage of the installment at 4 decimals. For 33.34 at 2.5 this
			// gives 0.8335, and both previsto and pago become 32.5065.
			parc.setValorTaxa(FinanceiroUtil.divide(FinanceiroUtil.multiplica(parc.getValorParcela(), parc.getTaxa(), 4),100d,4));
			parc.setValorPrevisto(FinanceiroUtil.subtrai(parc.getValorParcela(), parc.getValorTaxa(), 4));
			parc.setValorPago(FinanceiroUtil.subtrai(parc.getValorParcela(), parc.getValorTaxa(), 4));
			
			
			parcelas.add(parc);
		}
		return parcelas;
	}

	public Date getDataPrevConciliacaoCartao(Date dataBase, TipoRecebimento tipoRecebimento, String operacao, Integer numeroParcela, Usuario usuario) throws GenericException, RemoteException {
		Date dataPrevConciliacao = dataBase;
		
		int diasCarencia = 0;
		// A grace period applies only to RECEITA with diasCarencia set. For DESPESA,
		// diaFechamentoFatura is added as a number of days, and installments after the first add
		// 30 days. Any other operation is not shifted here.
		if(tipoRecebimento.getDiasCarencia()!=null && Transacao.RECEITA.equals(operacao)){
			diasCarencia = tipoRecebimento.getDiasCarencia();	
		}else if(Transacao.DESPESA.equals(operacao)){
			
			if(tipoRecebimento.getDiaFechamentoFatura()!=null){
				dataPrevConciliacao = DateUtil.getSQLDate(DateUtil.adicionaDias(dataPrevConciliacao, tipoRecebimento.getDiaFechamentoFatura()));
			}
			
			if(numeroParcela!=null && numeroParcela>1){
				diasCarencia = 30;	
			}
		}
		
		dataPrevConciliacao = DateUtil.getSQLDate(DateUtil.adicionaDias(dataPrevConciliacao, diasCarencia));
		
		// The pinned day is diaRecebimento, or diaPagamento for DESPESA.
		Integer diaPreferencial = tipoRecebimento.getDiaRecebimento();
		if(Transacao.DESPESA.equals(operacao)){
			diaPreferencial = tipoRecebimento.getDiaPagamento();
		}
		
		// When a preferred day exists, the date always moves one month forward and is set to that
		// day of the month.
		if(diaPreferencial!=null){
			int dia = DateUtil.getDiaMes(dataPrevConciliacao);
			if(dia>=diaPreferencial && (numeroParcela==null || numeroParcela<=1)){
				dataPrevConciliacao = DateUtil.getSQLDate(DateUtil.adicionaMeses(dataPrevConciliacao, 1));
				dataPrevConciliacao = DateUtil.getSQLDate((java.util.Date)DateUtil.setDiaMes(dataPrevConciliacao, diaPreferencial));
			}else{
				dataPrevConciliacao = DateUtil.getSQLDate(DateUtil.adicionaMeses(dataPrevConciliacao, 1));
				dataPrevConciliacao = DateUtil.getSQLDate((java.util.Date)DateUtil.setDiaMes(dataPrevConciliacao, diaPreferencial));
			}
		}
		
		// getProximoDiaUtilFeriado runs last, so nothing changes the date after it.
		dataPrevConciliacao = getProximoDiaUtilFeriado(dataPrevConciliacao, this, usuario);
		
		return dataPrevConciliacao;
	}

	@Override
	public void baixarTransacao(Transacao transacao, Integer idPlanoConta, String motivo, Usuario usuario, Transaction trxx) throws RemoteException,
			GenericException {
		
		if(transacao==null || transacao.getIdTransacao()==null){
			throw new GenericException("Nenhuma transação informada para alterar  a baixa");
		}else{
			boolean closeConnection = false;
			if (trxx == null) {
				// controla a transacao com o banco atraves do manager
				trxx = DataModulo.newTransaction();
				closeConnection = true;
			}
			
			try {
				trxx.startTransaction();
				
				// The transaction is reloaded inside trxx so the ABERTO check uses the stored
				// situation, not the caller's copy.
				transacao = (Transacao)super.findByOnlyPrimaryKey(transacao, trxx, usuario);

				if(!Transacao.ABERTO.equals(transacao.getSituacao())){
					throw new GenericException("A transação informada para baixa deve estar ABERTA.");
				}
				
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacaoItem(super.getGen(ti, trxx));
				ti.setIdTransacao(transacao.getIdTransacao());
				ti.setDescricao("Baixa: "+motivo);
				ti.setTipo("BAIXA");
				ti.setIdPlanoConta(idPlanoConta);
				ti.setOperacao("SUBTRAI");
				// The BAIXA item subtracts the whole transaction value.
				ti.setValor(transacao.getValor());
				ti.setDadosBasicos(usuario, true);
				ti.setId_org(transacao.getId_org());
				
				trxx.insert(ti, usuario);
				
				// Soma por centro de custo os valores dos itens da transacao para o item de baixa
				String query =	"select "+
								"	tmp.id_centro_custo, "+
								"	sum(tmp.valor_calculado) as valor,"+
								"	null id_transacao_item,"+
								"	null percentual,"+
								"	null status,"+
								"	null _centroCusto,"+
								"	null _idTransacao,"+
								"	null id_transacao_centro_custo "+
								"from "+
								"	 "+
								"( "+
								"	select "+
								" 		t.operacao, "+
								" 		pc.operacao operacao_plano, "+
								" 		round(((case "+
								" 			when if(pc.operacao = 'SOMA', '+', '-') <> t.operacao then -1 "+
								" 			else  "+
								" 				1 "+
								" 		end) * tcc.valor),2) as valor_calculado, "+
								" 		tcc.id_centro_custo, "+
								" 		cc.descricao as centro_custo "+
								" from "+
								" 		tb_transacao_centro_custo tcc "+
								" 		join tb_transacao_item ti on ti.id_transacao_item = tcc.id_transacao_item "+
								" 		join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
								" 		join tb_centro_custo cc on cc.id_centro_custo = tcc.id_centro_custo "+
								" 		join tb_transacao t on t.id_transacao = ti.id_transacao "+
								" where "+
								" 		ti.id_transacao =  "+transacao.getIdTransacao()+
								"	) tmp group by "+
								"	tmp.id_centro_custo "+
								" ";
				
				ArrayList<TransacaoCentroCusto> centros = QueryFactory.getInstance().newInstance(TransacaoCentroCusto.class).selectWithLock(query, trxx);
				
				for(TransacaoCentroCusto aux : centros){
					TransacaoCentroCusto tcc = new TransacaoCentroCusto();
					tcc.setIdTransacaoCentroCusto(super.getGen(tcc, trxx));
					tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
					tcc.setIdCentroCusto(aux.idCentroCusto());
					tcc.setPercentual(0d);
					tcc.setValor(aux.getValor());
					tcc.setStatus("ATIVO");
					tcc.setDadosBasicos(usuario, true);
					
					trxx.insert(tcc, usuario);
				}
				
				
				
				TransacaoItem it = new TransacaoItem();
				it.setIdTransacao(transacao.getIdTransacao());
				ArrayList itens = super.findByOthersFields(it, trxx, usuario);
				
				// The recalculation includes the new BAIXA item, and it runs before the situation
				// is set to BAIXADA.
				transacao = calculaTransacao4(transacao, itens, null, null, false);

				transacao.setSituacao(Transacao.BAIXADA);
				trxx.update(transacao, usuario);
				
				// With a caller-supplied transaction, committing is left to the caller.
				if (closeConnection)
					trxx.commitTransaction();
				
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}finally{
				try {
					if (closeConnection)
						trxx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		
	}
	
	@Override
	public void baixarTransacao(ArrayList<Transacao> parcelasBaixar, Integer idPlanoConta, String motivo, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		// An empty or null list returns before the plano check. A null plano fails before any
		// transaction is marked as baixada.
		if(Validate.isEmpty(parcelasBaixar)){
			return;
		}
		
		if(idPlanoConta==null){
			throw new GenericException("Nenhum Plano de Conta para baixa de transações informado.");
		}
		
		// Each installment runs its own call. With a null trxx, each one commits separately, so a
		// failure stops the loop but leaves the earlier installments baixadas.
		for(Transacao transacao : parcelasBaixar){
			baixarTransacao(transacao, idPlanoConta, motivo, usuario, trxx);
		}
	}
	
	@Override
	public void baixarTransacao(Transacao transacao, Integer idPlanoConta, String motivo, Usuario usuario) throws RemoteException, GenericException {
		baixarTransacao(transacao, idPlanoConta, motivo, usuario, null);
	}
	
	@Override
	public void baixarTransacao(ArrayList<Transacao> parcelasBaixar, Integer idPlanoConta, String motivo, Usuario usuario) throws RemoteException, GenericException {
		baixarTransacao(parcelasBaixar, idPlanoConta, motivo, usuario, null);
	}
	
	
}
