package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PagadorDefault;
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
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {

	@Override
	public void transferirDividaProximaParcela(Transacao transacao, Usuario usuario) throws GenericException, RemoteException {
		if(transacao != null && transacao.getIdTransacao() != null) {
			if(usuario != null && usuario.getIdUsuario() != null) {
				// The transaction is reloaded so the situation and amounts come from the stored
				// row, not from the caller's object.
				transacao = (Transacao) super.findByOnlyPrimaryKey(transacao, usuario);
				if(transacao != null && transacao.getIdTransacao() != null){
					if(Transacao.PARCIAL.equals(transacao.getSituacao())){
						Transacao nova = new Transacao();
						nova.setIdPagador(transacao.getIdPagador());
						nova.setTipoPagador(transacao.getTipoPagador());
						nova.setStatus(Transacao.ATIVO);
						// This excludes paid transactions, the source itself, and anything due
						// today or earlier, because the comparison is strictly after today.
						String where = " t.situacao <> 'PAGO' and t.id_transacao <> "+transacao.getIdTransacao()+" and t.data_vencimento > '"+Util.dateFormat.format(DateUtil.getSQLDate())+"' ";
						ArrayList<Transacao> transacoes = super.findByOthersFields(nova, usuario, where,  "t.data_vencimento", 1);
						if(Validate.isEmpty(transacoes)){
							throw new GenericException("Não foi encontrada nenhuma transação que permita a transferência da dívida informada.");
						}else{
							ConfiguracaoFinanceiro configuracaoFinanceiro = new ConfiguracaoFinanceiro();
							configuracaoFinanceiro.setId_org(transacao.getId_org());
							configuracaoFinanceiro =  (ConfiguracaoFinanceiro) findByCache(configuracaoFinanceiro, usuario);
							// This check runs before a database transaction is opened, so a
							// missing account plan fails without any writes.
							if(configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual() == null) {
								throw new GenericException("Plano de conta para baixa de dívida residual não configurado.");
							}
							// Results are sorted by due date, so the first one is the nearest
							// later installment of the same payer.
							nova = transacoes.get(0);
							Transaction trx = DataModulo.newTransaction();
							try {
								trx.startTransaction();
								// This is rounded to two places, for example 100.00 − 60.00 =
								// 40.00. When nothing is owed, no items are written but the commit
								// still runs.
								double valor = FinanceiroUtil.subtrai(transacao.getValor(), transacao.getValorPagoReal(), 2);
								if(valor > 0) { //caso tenha algum valor devedor
									TransacaoItem ti = new TransacaoItem();
									ti.setCalculoFinal(1);
									ti.setDescricao("Valor transferido para parcela "+DateUtil.getDataDDMMYYYY(nova.getDataVencimento()));
									ti.setIdTransacao(transacao.getIdTransacao());
									ti.setTipo("TRANFERENCIA_DIVIDA");
									ti.setIdReferencia(nova.getIdTransacao());
									ti.setDadosBasicos(usuario, true);
									// The source gets −40.00 and the target +40.00, so the pair
									// nets to zero. Each item's reference points at the other
									// transaction.
									ti.setValor(valor*-1);
									ti.setOperacao("SUBTRAI");
									ti.setIdPlanoConta(configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual());
									ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>(0);
									itens.add(ti);
									adicionarItensTransacao(transacao, itens, usuario , trx);
									
									//parcela de destino
									ti = new TransacaoItem();
									ti.setCalculoFinal(1);
									ti.setDescricao("Valor proveniente da parcela "+DateUtil.getDataDDMMYYYY(transacao.getDataVencimento()));
									ti.setIdTransacao(nova.getIdTransacao());
									ti.setTipo("TRANFERENCIA_DIVIDA");
									ti.setIdReferencia(transacao.getIdTransacao());
									ti.setDadosBasicos(usuario, true);
									ti.setValor(valor);
									ti.setOperacao("SUBTRAI");
									ti.setIdPlanoConta(configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual());
									itens = new ArrayList<ITransacaoItem>(0);
									itens.add(ti);
									adicionarItensTransacao(nova, itens, usuario , trx);
								}
								trx.commitTransaction();
							} catch (Exception e) {
								e.printStackTrace();
								try {
									trx.rollbackTransaction();
								} catch (SQLException e1) {
									e1.printStackTrace();
								}
								throw new GenericException(e);
							}finally {
								try {
									trx.closeConnection();
								} catch (SQLException e) {
									e.printStackTrace();
									throw new GenericException(e);
								}
							}
						}
					}else{
						throw new GenericException("Somente transações com pagamento PARCIAL podem ser transferidas.");
					}
				}else{
					throw new GenericException("Somente transações com pagamento PARCIAL podem ser transferidas.");
				}
			}else{
				throw new GenericException("Nenhum usuário informado para esta operação.");
			}
		}else{
			throw new GenericException("Nenhuma transação informada para a transferência da dívida.");
		}
	}

	@Override
	public void criarDividaValorResidual(Transacao transacao, Date novoVencimento, Usuario usuario) throws GenericException, RemoteException {
		ConfiguracaoGratuidades configuracaoGratuidades = new ConfiguracaoGratuidades();
		configuracaoGratuidades = (ConfiguracaoGratuidades) findByCache(configuracaoGratuidades, usuario);
		if(configuracaoGratuidades == null || !Validate.eq(configuracaoGratuidades.getGeraBaixaDividaResidual(), 1)){
			this.criarDividaValorResidual1(transacao, novoVencimento, usuario);
		}else{
			this.criarDividaValorResidual2(transacao, novoVencimento, usuario);
		}
	}

	/**
	 * This variant requires situation POR_CONTA. It cancels the boletos, writes off the unpaid
	 * amount, and builds a new transaction due on novoVencimento whose items are proportional to
	 * the source items.
	 */
	public void criarDividaValorResidual2(Transacao transacao, Date novoVencimento, Usuario usuario) throws GenericException, RemoteException {
		if(transacao != null && transacao.getIdTransacao() != null) {
			if(!Transacao.POR_CONTA.equals(transacao.getSituacao())){
				throw new GenericException("É permitido criar dividas residuais somente de parcelas com situação 'PARCIAL'");
			}
			if(usuario != null) { //caso o usuário não seja nulo, verifica se a org está ok
				
				// A transaction with no org skips this check.
				if(   transacao.getId_org() != null && (
						!transacao.getId_org().equals(usuario.getId_org()) 
				        )	
				){
					throw new GenericException("Não é possível criar uma dívida em organizações diferentes da org da transação");
				}
			}

			ConfiguracaoFinanceiro configuracaoFinanceiro = new ConfiguracaoFinanceiro();
			configuracaoFinanceiro.setId_org(transacao.getId_org());
			configuracaoFinanceiro =  (ConfiguracaoFinanceiro) findByCache(configuracaoFinanceiro, usuario);
			if(configuracaoFinanceiro != null && configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual() != null) {
				Transaction trx = DataModulo.newTransaction();
				try {
					trx.startTransaction();
					BoletoManager bm = (BoletoManager)ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
					// The boletos are cancelled inside the same transaction, so a later failure
					// rolls the cancellation back too.
					bm.cancelarBoletosByTransacao(transacao, trx, usuario);
					
					
					TransacaoBaixaManager tbm = (TransacaoBaixaManager)ObjectManagerServerCache.getInstance().getInstance(TransacaoBaixaManager.class);

					double valor = FinanceiroUtil.subtrai(transacao.getValor(), transacao.getValorPago(), 2);
					
					//seta o valor que ficou devedor na transação para processar a baixa acertando o valor residual
					
					transacao.setValorDevedor(valor);
					Org org = new Org();
					org.setId_org(transacao.getId_org());

					ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
					transacoes.add(transacao);
					tbm.registrarBaixaDiversa(transacoes, novoVencimento, configuracaoFinanceiro.getIdPlanoContaBaixaDividaResidual(), "Baixa por criação de dívida residual",org,  trx, usuario);
					
					// The new debt is the unpaid amount plus the charges, for example 30.00 + 2.50
					// = 32.50. The charges are zeroed on the source further down so they are not
					// owed twice.
					valor = FinanceiroUtil.soma(valor, transacao.getValorEncargos(), 2);
					
					Transacao trNova = new Transacao();
					trNova.setIdTransacaoReferencia(transacao.getIdTransacao());
					trNova.setDataVencimento(novoVencimento);
					TransacaoItem item = new TransacaoItem();
					item.setIdTransacao(transacao.getIdTransacao());
					// Agreement-linked items and GUIA_RETENCAO items are not carried over.
					ArrayList<TransacaoItem> itens = findByOthersFields(item, usuario, " ti.id_convenio is null and ti.tipo <> 'GUIA_RETENCAO' ", null, null);
					double totalItens = 0;
					ArrayList<ITransacaoItem> itensNovos = new ArrayList<ITransacaoItem>();
					ArrayList<TransacaoCentroCusto> centros;
					for(TransacaoItem it : itens) {

						StringBuilder query = new StringBuilder();
						query.append("select tcc.* from tb_centro_custo cc ");
						query.append(" join tb_transacao_centro_custo tcc on cc.id_centro_custo = tcc.id_centro_custo ");
						query.append(" join tb_transacao_item ti on tcc.id_transacao_item = ti.id_transacao_item ");
						query.append(" join tb_transacao t on t.id_transacao = ti.id_transacao ");
						query.append(" join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta ");
						query.append(" where ");
						query.append(" ti.id_transacao_item = "+it.getIdTransacaoItem()+" ");
						// Grouping returns one row per cost center.
						query.append(" group by cc.id_centro_custo ");
						centros = searchByQuery(query.toString(), trx, TransacaoCentroCusto.class, usuario);
						// An item with no cost center aborts everything. The generic catch rolls
						// back.
						if(centros.isEmpty()) {
							throw new RuntimeException("Não foi encontrado nenhum centro de custo para o item: "+it.getDescricao());
						}else {
							it.setCentrosCusto(new ArrayList<ICentroCusto>(centros));
						}
						
						// The values are cleared so the copied cost centers carry no amounts from
						// the source item.
						for(ICentroCusto tcc : it.getCentrosCusto()) {
							tcc.setValor(null);
						}						
						// Worked example with original 200.00, item 50.00 and amount 40.00:
						// 200/100 = 2.00, 50/2.00 = 25.00 percent, 25.00/100 = 0.25, 0.25 × 40 =
						// 10.00. Each step rounds to two places, so the share keeps whole percents
						// only (33.33 becomes 0.33).
						double valorProporcional = FinanceiroUtil.divide(transacao.getValorOriginal(), 100d, 2);
						//obtem o valor propocional deste item em relação à transacao de origem
						valorProporcional     = FinanceiroUtil.divide(it.getValor(), valorProporcional, 2);

						valorProporcional     = FinanceiroUtil.divide(valorProporcional, 100d, 2);
						
						//agora obtem o valor proporcional do item baseado no valor da transação corrente
						valorProporcional     = FinanceiroUtil.multiplica(valor, valorProporcional, 2);
						
						// SUBTRAI items count as positive when the source transaction's operation
						// is "-". This running total must use the same signs that the remainder
						// below relies on.
						if(it.getOperacao().equals("SOMA") || ( it.getOperacao().equals("SUBTRAI") && transacao.getOperacao().equals("-") ) ) {
							totalItens = FinanceiroUtil.soma(valorProporcional, totalItens, 2);
						}else {
							totalItens = FinanceiroUtil.subtrai(totalItens, valorProporcional, 2);
						}						
						it.setValor(valorProporcional);
						// The ids are cleared so the item is no longer tied to the source row and
						// is linked only to trNova.
						it.setIdTransacaoItem(null);
						it.setIdTransacao(null);
						it.getTransacoes().add(trNova);
						it.setDescricao(it.getDescricao()+ " (valor transferido da transação "+transacao.getIdTransacao().toString()+")");
						it.setAplicaConvenio(0);
						it.setDadosBasicos(usuario, true);
						itensNovos.add(it);
					}
					//se existir algum resto então aplica ele no primeiro item da nova transação
					double resto = FinanceiroUtil.subtrai(valor, totalItens, 2);
					// The rounding gap lands on the first item. For example, three items at 0.33
					// of 40.00 give 13.20 each, 39.60 in total, so 0.40 is added and the first
					// item becomes 13.60. With no items the remainder is dropped.
					if(itensNovos.size() > 0) {
						TransacaoItem ti = (TransacaoItem)itensNovos.get(0);
						ti.setValor(FinanceiroUtil.soma(ti.getValor(), resto, 2));
					}

					ArrayList<Transacao> transacoesNovas = new ArrayList<Transacao>();
					transacoesNovas.add(trNova);
					
					transacoesNovas = gerarTransacaoItensRateioItens4(transacoesNovas, itensNovos, false, usuario);

					// The default charges and discounts come from the user's org, not the
					// transaction's org.
					Encargo encargo = new Encargo();
					encargo.setId_org(usuario.getId_org());
					encargo.setEncargoPadrao(1);
					encargo.setStatus("ATIVO");
					ArrayList<Encargo> encargos = findByOthersFields(encargo, usuario);

					Desconto desconto = new Desconto();
					desconto.setId_org(usuario.getId_org());
					desconto.setDescontoPadrao(1);
					desconto.setStatus("ATIVO");
					ArrayList<Desconto> descontos = findByOthersFields(desconto, usuario);
					
					PagadorDefault pagador = new PagadorDefault();
					pagador.setIdPagador(transacao.getIdPagador());
					pagador.setTipoPagador(transacao.getTipoPagador());
					pagador.setIdReferencia(transacao.getIdReferencia());
					pagador.setTipoReferencia(transacao.getTipoReferencia());
					pagador.setIdUnidadeFisica(transacao.getIdUnidadeFisica());

					transacoesNovas = this.gerarTransacoes4(pagador, transacoesNovas, encargos, descontos, null, null, novoVencimento, false, false, transacao.getMotivo(), transacao.getOrigem(), usuario, trx);
					if(transacao.getIdResponsavel() != null) {
						for(Transacao t : transacoesNovas) {
							t.setIdResponsavel(transacao.getIdResponsavel());
							trx.update(t, usuario);
						}
					}

					// The situation is recomputed after the write-off. BAIXADA or PARCIAL becomes
					// PAGO because the rest now lives in the new transaction; any other situation
					// is kept.
					transacao = calculaSituacaoTransacao(transacao, trx, usuario);
					if(transacao.getSituacao().equals(Transacao.BAIXADA) || transacao.getSituacao().equals(Transacao.PARCIAL)) {
						transacao.setSituacao(Transacao.PAGO);
					}
					transacao.setValorEncargos(0D);
					trx.update(transacao, usuario);
					
					trx.commitTransaction();
				}catch (SQLException e) {
					e.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				}catch ( Exception e) {
					e.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new GenericException(e);
				}finally {
					try {
						trx.closeConnection();
					} catch (SQLException e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				}
			}else{
				throw new GenericException("Plano de conta para baixa de dívida residual não configurado.");
			}
		}else{
			throw new GenericException("Selecione uma transação");
		}
	}

}
