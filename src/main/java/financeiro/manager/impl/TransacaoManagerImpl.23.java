package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoReferenciada;
import financeiro.persistencia.tables.TransacaoReferenciadaTipo;
import financeiro.persistencia.tables.gestao.ConsolidacaoTransacao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeItem;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacaoDesconto;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Each batch method opens its own transaction. Any exception rolls everything back and is rethrown
 * as GenericException.
 */
public class TransacaoManagerImpl extends ObjectManagerImpl implements
		TransacaoManager {

	@Override
	public void removerReajusteAplicado(List<ReajusteMensalidadeTransacao> parcelasReajustadas,ReajusteMensalidade reajuste, Usuario usuario) throws GenericException,RemoteException {
		if (Validate.isEmpty(parcelasReajustadas) || reajuste == null || reajuste.getIdReajusteMensalidade() == null || usuario == null || usuario.getIdUsuario() == null ) {
			throw new GenericException("Algum parâmetro obrigatório não foi informado para esta operação!");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			ReajusteMensalidadeItem xrmi = new ReajusteMensalidadeItem();
			xrmi.set_idReajusteMensalidade(reajuste.getIdReajusteMensalidade());
			xrmi.set_transacaoSituacao(Transacao.ABERTO);
			// Only open, unconsolidated transactions from the given list are undone. A
			// consolidated parcel keeps its adjustment item and its link rows.
			String where = " t.id_transacao in (" + StringUtil.commafyIds(parcelasReajustadas, "idTransacao")+ ") and coalesce(t.consolidado,0) = 0 ";
			// apagando o centro de custo dos itens feitos no reajuste
			ArrayList<ReajusteMensalidadeItem> itensDeReajuste = super.findByOthersFields(xrmi, trxx, usuario, where, null, null);
			for (ReajusteMensalidadeItem rmi : itensDeReajuste) { 
				//Removendo rateio do centro de custo
				trxx.execute("delete from tb_transacao_centro_custo where id_transacao_item = " +rmi.getIdTransacaoItem());
				ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
				rmt.setIdTransacao(rmi.get_idTransacao());
				rmt.setIdReajusteMensalidade(reajuste.getIdReajusteMensalidade());
				rmt.setIsReajustado(1);
				// Only the link already marked as adjusted (isReajustado = 1) is looked up. That
				// is the state aplicarReajuste leaves behind.
				rmt = (ReajusteMensalidadeTransacao)findByPrimaryKey(rmt, trxx, usuario);
				ReajusteMensalidadeTransacaoDesconto rmd = new ReajusteMensalidadeTransacaoDesconto();
				rmd.setIdReajusteMensalidadeTransacao(rmt.getIdReajusteMensalidadeTransacao());
				ArrayList<ReajusteMensalidadeTransacaoDesconto> descontos = findByOthersFields(rmd, trxx, usuario);
				// se houve reajuste de desconto, desfazê-lo
				for (ReajusteMensalidadeTransacaoDesconto rmdx : descontos) {
					TransacaoDesconto td = new TransacaoDesconto();
					td.setIdTransacao(rmi.get_idTransacao());
					td.setIdTransacaoDesconto(rmdx.getIdTransacaoDesconto());
					td = (TransacaoDesconto)findByPrimaryKey(td, trxx, usuario);
					// This reverses the discount raise from aplicarReajuste using the stored
					// difference. Example: a 40.00 discount raised to 43.00 stored 3.00, so 43.00
					// - 3.00 brings it back to 40.00.
					td.setValor(FinanceiroUtil.subtrai(td.getValor(), rmdx.getValorReajuste(), 2));
					td.setDadosBasicos(usuario, false);
					trxx.update(td, usuario);
					// Each discount link row is deleted once its discount is restored. Like the
					// item row below, it is deleted before the transaction link it points to.
					trxx.delete(rmdx, usuario);
				}
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(rmi.get_idTransacao());
				ti.setIdTransacaoItem(rmi.getIdTransacaoItem());
				ti = (TransacaoItem)findByPrimaryKey(ti, trxx, usuario);
				ArrayList<TransacaoItem> itensParaExclusao = new ArrayList<TransacaoItem>(0);
				itensParaExclusao.add(ti);
				
				removerTransacaoItens(ti.getIdTransacao(), itensParaExclusao, "Removido devido a remoção do reajuste de mensalidade", true, false, usuario, trxx);
				trxx.delete(rmi, usuario);
				trxx.delete(rmt, usuario);
			}
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	/**
	 * Metodo que aplica o reajuste de mensalidade as transacoes, adicionando um item com o valor do reajuste
	 */
	@Override
	public void aplicarReajuste(List<ReajusteMensalidadeTransacao> parcelas, ReajusteMensalidade reajuste, Usuario usuario) throws GenericException,RemoteException {
		if (Validate.isEmpty(parcelas) || reajuste == null || reajuste.getIdReajusteMensalidade() == null|| usuario == null || usuario.getIdUsuario() == null ) {
			throw new GenericException("Algum parâmetro obrigatório não foi informado para esta operação!");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			Transacao xt = new Transacao();
			xt.setSituacao(Transacao.ABERTO);
			xt.setStatus(Transacao.ATIVO);
			// Candidates must be open, active, unconsolidated, in the given list and already
			// linked to this adjustment in tb_reajuste_mensalidade_transacao. Listed ids without
			// that link are silently ignored.
			String where = " coalesce(t.consolidado, 0) = 0  and t.id_transacao in ("+StringUtil.commafyIds(parcelas, "idTransacao")+")  " +
					"and t.id_transacao in ( " +
					"		select " +
					"			rmt2.id_transacao " +
					"		from " +
					"			tb_reajuste_mensalidade_transacao rmt2 " +
					"		where " +
					"			rmt2.id_transacao = t.id_transacao " +
					"			and rmt2.id_reajuste_mensalidade = "+reajuste.getIdReajusteMensalidade()+" " +
					"	) ";
			ArrayList<Transacao> transacoes = super.findByOthersFields(xt, trxx, usuario,where, null, null);
			for (Transacao transacao : transacoes) {
				ArrayList<ReajusteMensalidadeTransacaoDesconto> itensDescontos = new ArrayList<ReajusteMensalidadeTransacaoDesconto>(0);
				// The percentage becomes a rate kept to 8 places, e.g. 7.5 becomes 0.075. The same
				// rate is used for the discounts and for the new item.
				double valorBaseReajuste = FinanceiroUtil.divide(reajuste.getPercentual(), 100.00, 8);
				
				if (Validate.eq(reajuste.getReajustarDesconto(), 1)) {
					TransacaoDesconto tdx = new TransacaoDesconto();
					tdx.setIdTransacao(transacao.getIdTransacao());
					ArrayList<TransacaoDesconto> descontos = findByOthersFields(tdx, trxx, usuario);
					//se houve aplicação de desconto, reajustar
					for (TransacaoDesconto td : descontos) {	
						double valorReajusteDesconto = FinanceiroUtil.multiplica(td.getValor(), valorBaseReajuste, 5);
						valorReajusteDesconto = FinanceiroUtil.soma(td.getValor(), valorReajusteDesconto,5);
						// Only the difference, rounded to 2 places, is recorded so
						// removerReajusteAplicado can subtract it back. The discount itself keeps
						// the 5-place value.
						double valorReajustado = FinanceiroUtil.subtrai(valorReajusteDesconto, td.getValor(), 2);						
						td.setValor(valorReajusteDesconto);
						td.setDadosBasicos(usuario, false);
						trxx.update(td, usuario);
						ReajusteMensalidadeTransacaoDesconto rmd = new ReajusteMensalidadeTransacaoDesconto();
						rmd.setIdTransacaoDesconto(td.getIdTransacaoDesconto());
						rmd.setValorReajuste(valorReajustado);
						rmd.setDadosBasicos(usuario, true);
						itensDescontos.add(rmd);
					}
				}
				double valorReajuste = FinanceiroUtil.multiplica(transacao.getValorOriginal(), valorBaseReajuste, 5);
				valorReajuste = FinanceiroUtil.soma(transacao.getValorOriginal(), valorReajuste, 5);
				// The increase is computed as (original + original × rate) - original, rounded
				// only in this last step. Example: 350.00 at 7.5% gives 26.25. It is always based
				// on valorOriginal, not on the current total.
				valorReajuste = FinanceiroUtil.subtrai(valorReajuste, transacao.getValorOriginal(), 2);
				TransacaoItem novoItem = new TransacaoItem();
				novoItem.setIdTransacao(transacao.getIdTransacao());
				novoItem.setDadosBasicos(usuario, true);
				novoItem.setValor(valorReajuste);
				novoItem.setDescricao(reajuste.getDescricao());
				novoItem.setTipo("SERVICO");
				novoItem.setOperacao(reajuste.get_planoContaOperacao());
				novoItem.setIdReferencia(reajuste.getIdServico());
				novoItem.setIdPagador(transacao.getIdPagador());
				novoItem.setTipoPagador("PERFIL");
				novoItem.setCalculoFinal(1);
				novoItem.setAplicaConvenio(reajuste.aplicaConvenio());
				novoItem.setAplicaResponsaveis(reajuste.aplicaResponsaveis());
				novoItem.setIdPlanoConta(reajuste.get_idPlanoConta());
				
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoItem> itens = super.findByOthersFields(ti, trxx, usuario);
				TransacaoCentroCusto tcc = new TransacaoCentroCusto();
				tcc.set_idTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoCentroCusto> centros = findByOthersFields(tcc, trxx, usuario, null, null, " tcc.id_centro_custo ", null);
				for (TransacaoCentroCusto cc : centros) {
					// The id and percentage are cleared so these copies of the transaction's cost
					// centers become new rows for the new item. calculaRateioPercentualCentroCusto
					// then fills in the percentages.
					cc.setIdTransacaoCentroCusto(null);
					cc.setPercentual(null);
				}
				novoItem.getCentrosCusto().addAll(centros);
				novoItem = calculaRateioPercentualCentroCusto(novoItem, false);
				itens.add(novoItem);
				
				//remove os centros de custo dos itens de convenio
				tcc = new TransacaoCentroCusto();
				tcc.set_idTransacao(transacao.getIdTransacao());
				// Cost-center rows of agreement items are deleted before the recalculation so they
				// are not kept next to the new split.
				ArrayList<TransacaoCentroCusto> centrosConvenios = findByOthersFields(tcc, trxx, usuario, " ti.id_convenio is not null ", null, null);
				deleteAll(centrosConvenios, usuario, trxx);
				ArrayList<TransacaoEncargo> encargos = findByOthersFields(new TransacaoEncargo(transacao.getIdTransacao()), trxx, usuario);
				ArrayList<TransacaoDesconto> descontos = findByOthersFields(new TransacaoDesconto(transacao.getIdTransacao()), trxx, usuario);
				// Totals are recalculated with the new item included, then cost centers, and only
				// then saved.
				transacao = calculaTransacao4(transacao, itens, encargos, descontos, false);
				transacao = calculaCentrosCustoTransacao4(transacao.toArray()).get(0);
				salvarTransacao3(transacao, null, null, usuario, trxx);
				
				ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
				rmt.setIdTransacao(transacao.getIdTransacao());
				rmt.setIdReajusteMensalidade(reajuste.getIdReajusteMensalidade());
				rmt.setIsReajustado(0);
				rmt = (ReajusteMensalidadeTransacao)findByPrimaryKey(rmt, trxx, usuario);
				// The link must exist and still be unadjusted (isReajustado = 0). A transaction
				// already adjusted by this adjustment makes the whole batch fail and roll back.
				if (rmt == null || rmt.getIdReajusteMensalidadeTransacao() == null) {
					throw new GenericException("Erro! Reajuste não encontrado.");
				}
				rmt.setValorReajuste(valorReajuste);
				rmt.setIsReajustado(1);
				rmt.setDadosBasicos(usuario, false);
				trxx.update(rmt, usuario);
				ReajusteMensalidadeItem rmi = new ReajusteMensalidadeItem();
				rmi.setIdReajusteMensalidadeItem(super.getGen(rmi, trxx));
				rmi.setIdReajusteMensalidadeTransacao(rmt.getIdReajusteMensalidadeTransacao());
				// The new item's id is read after salvarTransacao3 has saved the transaction.
				rmi.setIdTransacaoItem(novoItem.getIdTransacaoItem());
				rmi.setValorReajuste(valorReajuste);
				rmi.setDadosBasicos(usuario, true);
				trxx.insert(rmi, usuario);
				for (ReajusteMensalidadeTransacaoDesconto rmd :  itensDescontos) {
					// The discount link rows wait until here because their parent link id is only
					// known after the lookup above.
					rmd.setIdReajusteMensalidadeTransacao(rmt.getIdReajusteMensalidadeTransacao());
					rmd.setIdReajusteMensalidadeTransacaoDesconto(getGen(rmd, trxx));
					trxx.insert(rmd, usuario);
				}			
			}
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void adicionarUnidadeFisica(List<Transacao> transacoes, Integer idUnidadeFisica, Usuario usuario)throws GenericException, RemoteException {
		if (Validate.isEmpty(transacoes)) {
			return;
		}
		
		if (idUnidadeFisica == null) {
			throw new GenericException("Código da transação deve ser informado");
		}
		
		Transaction trxx = DataModulo.newTransaction();
		
		try {
			trxx.startTransaction();
			// Events are switched off for this batch update of transactions.
			trxx.setExecutarEvents(false);
			
			Transacao trx = new Transacao();
			// The list is re-read from the database. Consolidated transactions and ids not found
			// are dropped without error.
			transacoes = findByOthersFields(trx, trxx, usuario, " t.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") and coalesce(t.consolidado, 0) = 0 ", null, null);
			
			for (Transacao transacao : transacoes) {
				if (idUnidadeFisica.equals(transacao.getIdUnidadeFisica())) {
					continue;
				}
				
				// This overwrites the caller's usuario org with each transaction's org. After the
				// loop it holds the org of the last transaction updated.
				usuario.setId_org(transacao.getId_org());
				transacao.setIdUnidadeFisica(idUnidadeFisica);
				transacao.setDadosBasicos(usuario, false);
				trxx.update(transacao, usuario);
			}
			
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	@Override
	public void alterarNaoCompoeFaturamento(List<Transacao> transacoes, Integer naoCompoeFaturamento, Usuario usuario)throws GenericException, RemoteException {
		if (Validate.isEmpty(transacoes)) {
			return;
		}
		
		// A null value is a silent no-op here, while adicionarUnidadeFisica throws on a null id.
		if (naoCompoeFaturamento == null) {
			return;
		}
		
		Transaction trxx = DataModulo.newTransaction();
		
		try {
			trxx.startTransaction();
			trxx.setExecutarEvents(false);
			
			Transacao trx = new Transacao();
			// Unlike the other batch updates, consolidated transactions are not filtered out here.
			transacoes = findByOthersFields(trx, trxx, usuario, " t.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") ", null, null);
			
			for (Transacao transacao : transacoes) {
				if (naoCompoeFaturamento.equals(transacao.getNaoCompoeFaturamento())) {
					continue;
				}
				
				usuario.setId_org(transacao.getId_org());
				transacao.setNaoCompoeFaturamento(naoCompoeFaturamento);
				transacao.setDadosBasicos(usuario, false);
				trxx.update(transacao, usuario);
			}
			
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}		
		}
		
	}
	
	@Override
	public ArrayList<Transacao> gerarTransacoesReembolsoEReferenciadas(PlanoConta pc, String descricao, Double valor, FormaPagamento fp, Integer idCentroCusto, IPagador pag, Date dataCompetencia, ArrayList<Transacao> transacoesReembolsadas, Usuario usuario) throws GenericException, RemoteException {
		try {
			Transaction trxx = DataModulo.newTransaction();
			
			TransacaoItem item = new TransacaoItem();
			//seta os dados do item para gerar a transacao:
			item.setDescricao(descricao);
			item.setValor(valor);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setTipo(Transacao.REEMBOLSO);
			item.setFormaPagamento(fp);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setOperacao(pc.getOperacao());

			// seta o centro de custo
			TransacaoCentroCusto centro = new TransacaoCentroCusto();
			centro.setIdCentroCusto(idCentroCusto);
			// The refund item goes entirely, 100%, to the single cost center given.
			centro.setPercentual(100.00);
			item.getCentrosCusto().add(centro);
			
			ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>(0);
			itens.add(item);

			// gera vencimentos com base no item inserido
			itens = getVencimentosItens4(itens, usuario);
			// The list holds exactly one item, so its generated due dates drive all the new
			// transactions.
			ITransacaoItem transacaoItem = itens.get(0);

			//gera a transacao a partir dos dados do item
			ArrayList<Transacao> transacoes = gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, usuario);

			//atribui os dados da pessoa a transacao:
			transacoes = gerarTransacoes4(pag, transacoes, new ArrayList<Encargo>(0), new ArrayList<Desconto>(0), new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0), dataCompetencia, false, true, Transacao.REEMBOLSO, Transacao.REEMBOLSO, usuario, trxx);
			
			ArrayList<TransacaoReferenciada> trefs = new ArrayList<TransacaoReferenciada>();
			for(Transacao trReembolso: transacoesReembolsadas){
				for(Transacao trNova: transacoes){
					// One reference row is made per pair of refunded and new transaction. For
					// example, 2 refunded × 3 new gives 6 rows.
					TransacaoReferenciada tref = new TransacaoReferenciada(trReembolso.getIdTransacao(), trNova.getIdTransacao(), TransacaoReferenciadaTipo.REEMBOLSO);
					trefs.add(tref);
				}
			}

			bulkInsert(trefs, trxx, trefs.size(), usuario);

			trxx.commitTransaction();
			trxx.closeConnection();

			return transacoes;

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	// a transacao esta consolidada quando possui consolidacao com hash_code gerado
	public boolean isConsolidado(Transacao transacao){
		ConsolidacaoTransacao ct = new ConsolidacaoTransacao();
		ct.setIdTransacao(transacao.getIdTransacao());
		String where = "ct.id_consolidacao_transacao in (select aa.id_consolidacao_transacao " +
									"from tb_consolidacao_transacao aa " +
									" where aa.id_transacao = "+transacao.getIdTransacao()+" " +
									"and aa.hash_code is not null ) ";
		try {
			ct = (ConsolidacaoTransacao)findByPrimaryKey(ct, null, where);
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
		}
		if(ct != null)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean validaPerfilInadimplentePortal(Integer idPerfil, Date dataReferencia, Integer idOrg, Integer periodoCarencia, Transaction trxx) throws GenericException, RemoteException {
		if (idPerfil == null) {
			throw new GenericException("Nenhum perfil informado para esta consulta.");
		}

		if (dataReferencia == null) {
			throw new GenericException("Nenhuma data de referência informada para esta consulta.");
		}

		StringBuilder query = new StringBuilder();
		query.append("select");
		query.append(" t.id_transacao");
		query.append(" from	tb_transacao t");
		query.append(" where t.status = 'ATIVO' and t.operacao = '+' and t.situacao in ('ABERTO', 'PARCIAL')");
		query.append("	and t.origem <> 'REMATRICULA' and t.data_vencimento < '");
		query.append(Util.dateFormat.format(dataReferencia));
		query.append("' and t.id_pagador = ");
		query.append(idPerfil);
		query.append(" and t.origem <> 'REEMBOLSO_CONVENIO' ");

		if (idOrg != null) {
			query.append(" and t.id_org = '" + idOrg + "' ");
		}

		// With a grace period, a parcel counts only once due date + grace days is before today.
		// Example: due on the 10th with 5 days counts from the 16th. This is checked against
		// CURRENT_DATE, not dataReferencia.
		if (periodoCarencia != null) {
			query.append(" and date_add(t.data_vencimento,interval " + periodoCarencia + " DAY) < CURRENT_DATE ");
		}

		// Only existence matters, so one row is enough to answer true.
		query.append(" limit 1");

		// With no transaction given, the query runs outside any caller transaction.
		if (trxx == null) {
			return !QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString()).isEmpty();
		} else {
			return !QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString(), trxx).isEmpty();
		}

	}

}
