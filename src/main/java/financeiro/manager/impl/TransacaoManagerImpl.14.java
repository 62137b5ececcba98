package financeiro.manager.impl;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.impl.cartao.CartaoCreditoManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.persistencia.tables.historico.ContratoProrrogacaoHistorico;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Select;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager
{
	@Override
	public Transacao cancelarTransacao(Transacao transacao, String motivoObs, boolean isCancelado, Usuario usuario, Transaction trx) throws RemoteException,GenericException
	{
		if (transacao == null || transacao.getIdTransacao() == null)
			throw new GenericException("Nenhuma transação informada para ser cancelada");

		boolean closeConnection = false;
		if (trx == null)
		{
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try
		{
			trx.startTransaction();

			String query = "";
			query = 
					"select "
					+"		ch.id_cheque " 
					+" from " 
					+"		tb_transacao t " 
					+"		join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' " 
					+"		join tb_cheque ch on ch.id_cheque = tr.id_cheque " 
					+"	where " 
					+"		t.id_transacao = '"+transacao.getIdTransacao()+"'" 
					+"     and ch.situacao not in ('CANCELADO','ESTORNADO') ";

			Integer recebComCheques = countNumberRowsQuery(query, usuario, trx);

			if (recebComCheques > 0)
			{
				throw new GenericException("Não é possivel cancelar esta transação pois ela possui Pagamentos com Cheque.");
			}

				ConfiguracaoFinanceiro conf = new ConfiguracaoFinanceiro();
				conf.setId_org(transacao.getId_org());
				conf = (ConfiguracaoFinanceiro) findByCache(conf, usuario);
				boolean isValidarNfseAutorizada = !Validate.eq(conf.getNaoValidarNfseCancelamentoTransacao(), 1);
				
				if (isValidarNfseAutorizada)
				{
					//NFS-e
					query = 
							"select " 
							+"	nf.id_nota_fiscal" 
							+" from" 
							+" 	tb_nota_fiscal_transacao nft" 
							+" 		join tb_nota_fiscal nf on nf.id_nota_fiscal = nft.id_nota_fiscal" 
							+" where 	nf.nfse_status='AUTORIZADA'"
							+" 	and 	nft.id_transacao = '"+transacao.getIdTransacao()+"' ";
		
					Integer qtdeNfseAutorizada = countNumberRowsQuery(query, usuario, trx);
		
					if (qtdeNfseAutorizada > 0)
						throw new GenericException("Não é possivel cancelar esta transação porque a mesma possui uma NFS-e autorizada.");
	
					//NF-e
					query = 
							"select " 
							+"	nfc.id_nota_fiscal_consumidor" 
							+" from" 
							+" 	tb_nota_fiscal_consumidor nfc"
							+" where 	nfc.nfe_status='AUTORIZADA'"
							+" 	and 	nfc.id_transacao = '"+transacao.getIdTransacao()+"' ";
		
					Integer qtdeNfeAutorizada = countNumberRowsQuery(query, usuario, trx);
		
					if (qtdeNfeAutorizada > 0)
						throw new GenericException("Não é possivel cancelar esta transação porque a mesma possui uma NF-e autorizada.");
				}

			ArrayList<PagamentoCartaoTransacao> pagamentosCartao = new CartaoCreditoManagerImpl().findPagamentosAtivosTransacao(transacao, usuario, trx);
			if (!pagamentosCartao.isEmpty())
			{
				throw new GenericException("Não é possivel cancelar esta transação pois ela possui Pagamentos no Cartão de Crédito.");
			}

			BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			ArrayList<Boleto> abertosPorTransacao = bm.findBoletosAbertosPorTransacao(transacao, trx, usuario);
			bm.cancelarBoletos(abertosPorTransacao, trx, usuario);
			
			transacao.setDataCancelamento(DateUtil.getSQLDate());
			transacao.setStatus(Transacao.CANCELADO);
			transacao.setMotivoCancelamento(motivoObs);
			transacao.setDadosBasicos(usuario, false);
			
			if (usuario != null) 
			{
				transacao.setIdUsuarioCancelamento(usuario.getIdUsuario());
			}
			
			if (Transacao.ABERTO.equals(transacao.getSituacao()))
			{
				ContratoProrrogacaoHistorico hist = new ContratoProrrogacaoHistorico();
				hist.setStatus("PENDENTE");
				hist.setIdPrimeiraTransacao(transacao.getIdTransacao());
				hist = (ContratoProrrogacaoHistorico) super.findByPrimaryKey(hist, trx,usuario," hist.id_primeira_transacao is not null ");
				if (hist!=null && hist.getIdContratoProrrogacaoHistorico()!=null) 
				{
					hist.setDadosBasicos(usuario, false);
					hist.setStatus("CANCELADO");
					
					trx.update(hist,usuario);
				}
			}

			if (Transacao.PAGO.equals(transacao.getSituacao())
					|| "CAN".equals(transacao.getSituacao())
					|| "BXD".equals(transacao.getSituacao())
					|| "ACD".equals(transacao.getSituacao()))
			{
				transacao.setSituacao(Transacao.ABERTO);
			}
			trx.update(transacao, usuario);

			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdTransacao(transacao.getIdTransacao());
			tr.setStatus("ATIVO");
			ArrayList<TransacaoRecebimento> recebimentos = findByOthersFields(tr, trx, usuario);
			for (TransacaoRecebimento rec : recebimentos)
			{
				cancelarRecebimento(rec, motivoObs, null, usuario, trx, isValidarNfseAutorizada);
			}
			
			TransacaoBaixa tb = new TransacaoBaixa();
			tb.setIdTransacao(transacao.getIdTransacao());
			ArrayList<TransacaoBaixa> baixas = findByOthersFields(tb, trx, usuario);
			
			TransacaoBaixaManager tbm = new TransacaoBaixaManagerImpl();
			tbm.cancelarBaixaTransacao(baixas, trx, motivoObs, usuario);
			
			if (closeConnection)
				trx.commitTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				if (closeConnection)
					trx.closeConnection();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return transacao;
	}

	@Override
	public Transacao ativarTransacao(Transacao transacao, Usuario usuario)
			throws RemoteException, GenericException
	{
		if (transacao != null && transacao.getIdTransacao() != null && usuario != null && usuario.getIdUsuario() != null)
		{
			Transaction trx = DataModulo.newTransaction();
			try
			{
				trx.startTransaction();

				transacao = (Transacao) findByOnlyPrimaryKey(transacao, trx, usuario);
				if (Transacao.ATIVO.equals(transacao.getStatus()))
					throw new GenericException("Essa transação já esta ativa");

				transacao.setSituacao(Transacao.ABERTO);
				transacao.setStatus(Transacao.ATIVO);
				trx.update(transacao, usuario);

				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdTransacao(transacao.getIdTransacao());
				tr.setStatus("INATIVO");

				trx.commitTransaction();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				try
				{
					trx.rollbackTransaction();
				}
				catch (SQLException e1)
				{
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					trx.rollbackTransaction();
				}
				catch (SQLException e1)
				{
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
			finally
			{
				try
				{
					trx.closeConnection();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		else 
			throw new GenericException("Parametros obrigatórios não informados");
		return transacao;
	}
	
	@Override
	public Transacao acordoTransacao(Transacao transacao, String motivoObs, boolean isCancelado, Integer idAcordoFinanceiro, Usuario usuario)
			throws RemoteException, GenericException
	{
		if (transacao != null && transacao.getIdTransacao() != null)
		{
			Transaction trx = DataModulo.newTransaction();
			try
			{
				trx.startTransaction();

				transacao.setStatus(Transacao.ACORDO);
				transacao.setMotivo(motivoObs);
				transacao.setIdAcordoFinanceiroCancelamento(idAcordoFinanceiro);
				transacao.setDadosBasicos(usuario, false);
				trx.update(transacao, usuario);

				trx.commitTransaction();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				try
				{
					trx.rollbackTransaction();
				}
				catch (SQLException e1)
				{
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					trx.rollbackTransaction();
				}
				catch (SQLException e1)
				{
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
			finally
			{
				try
				{
					trx.closeConnection();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		else 
			throw new GenericException("Nenhuma transação informada para o método");
		return transacao;
	}

	/**
	* Busca as transações de acordo com o pagador
	* @param origem origem da transação
	 */
	@Override
	public ArrayList<Transacao> buscarTransacoes(Perfil pagador, String origem, boolean somenteEmAberto, boolean ocultarReponsavel, boolean somenteVencidas, String operacao, Usuario usuario) throws GenericException,RemoteException
	{
		String where = "";
		if (pagador != null && pagador.getIdPerfil() != null)
		{
			where = " (t.id_pagador = " + pagador.getIdPerfil() + " or t.id_responsavel = " + pagador.getIdPerfil() + ") and t.status = 'ATIVO' ";
		}
		else
		{
			return new ArrayList<Transacao>();
		}

		// aspas simples duplicadas para nao quebrar o literal SQL
		if (origem != null && !"".equals(origem)){
			where += " and t.origem = '"+origem.replace("'", "''")+"' ";
		}

		if (somenteEmAberto)
		{
			where += " and t.situacao IN ('" + Transacao.ABERTO + "', '" + Transacao.PARCIAL + "') ";
		}

		if (somenteVencidas)
		{
			where += " and date(t.data_vencimento) < current_date ";
		}

		if (ocultarReponsavel)
		{
			where += " and t.id_responsavel is null ";
		}

		if(!Validate.isNullOrEmpty(operacao))
		{
			where += " and t.operacao = '"+operacao.replace("'", "''")+"' ";
		}
		
		String sql = Select.getSelect(new Transacao());
		String query = sql + " and " + where + " group by t.id_transacao order by t.data_vencimento ";

		return QueryFactory.getInstance().newInstance(Transacao.class).select(query);
	}
	
	@Override
	public ArrayList<Transacao> buscarTransacoes(Integer idPagador, Integer idEmpresaCobranca, Usuario usuario) throws GenericException,RemoteException
	{
		if(idPagador == null)
		{
			return new ArrayList<Transacao>();
		}
		if (idEmpresaCobranca == null)
		{
			return new ArrayList<Transacao>();
		}

		String where = " (t.id_pagador = " + idPagador + " or t.id_responsavel = " + idPagador + ") and t.status = 'ATIVO' ";

		where += " and t.situacao IN ('" + Transacao.ABERTO + "', '" + Transacao.PARCIAL + "') ";
		where += " and date(t.data_vencimento) < current_date ";
		where += " and t.operacao = '" + Transacao.RECEITA + "' ";
		where += " and ec.id_empresa_cobranca = '" + idEmpresaCobranca + "' ";

		String sql = Select.getSelect(new Transacao());
		String query = sql + " and " + where + " group by t.id_transacao order by t.data_vencimento ";

		return QueryFactory.getInstance().newInstance(Transacao.class).select(query);
	}
	
	@Override
	@SuppressWarnings({"unchecked","rawtypes"})
	public ArrayList gerarTransacoesAcordoFinanceiro(Perfil pagador, Integer idAcordoFinanceiro, ArrayList<AcordoFinanceiroItem> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos,
			ArrayList<IConvenioTransacao> convenios, Transacao transacaoAcordada, String operacao, boolean isAcessoriaCobranca, Usuario usuario) throws GenericException,RemoteException
	{
		if (pagador.getIdPerfil() == null || idAcordoFinanceiro == null)
		{
			return new ArrayList<Transacao>();
		}
		ArrayList<ITransacaoItem> itensTransacao = new ArrayList<ITransacaoItem>();
		ArrayList<FormaPagamento> datas = new ArrayList<FormaPagamento>();
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		
		TransacaoItem tiAcordada = new TransacaoItem();
		tiAcordada.setIdTransacao(transacaoAcordada.getIdTransacao());
		ArrayList<TransacaoItem> itensAcordados = findByOthersFields(tiAcordada, usuario);
		tiAcordada = null;
		
		ArrayList<ICentroCusto> centrosCusto = null;
		if(itensAcordados.size() > 0)
		{
			tiAcordada = itensAcordados.get(0);
			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
			tcc.setIdTransacaoItem(tiAcordada.getIdTransacaoItem());
			
			centrosCusto = findByOthersFields(tcc, usuario);
		}

		for(AcordoFinanceiroItem ia : parcelas)
		{
			itensTransacao.clear();
			datas.clear();
			
			//gero a data fixa de vencimento
			FormaPagamento forma = new FormaPagamento();
			forma.setDataFixa(ia.getDataVencimento());
			datas.add(forma);
			
			//gero o item das transacoes
			TransacaoItem item = new TransacaoItem();
			item.setDescricao("Acordo Financeiro");
			item.setValor(ia.getValor());
			item.setIdReferencia(pagador.getIdPerfil());
			if(tiAcordada != null && tiAcordada.getIdPlanoConta() !=null)
				item.setIdPlanoConta(tiAcordada.getIdPlanoConta());
			item.setCentrosCusto(centrosCusto);
			item.setTipo("ACORDO");
			item.setIdReferencia(idAcordoFinanceiro);
			if(tiAcordada != null)
				item.setIdProjeto(tiAcordada.getIdProjeto());
			itensTransacao.add(item);
		}
		
		for (Transacao transacao : transacoes)
		{
			transacao.setIdAcordoFinanceiro(idAcordoFinanceiro);
			transacao.setOrigem(Transacao.ACORDO);
			
			if(isAcessoriaCobranca)
			{
				transacao.setIsAssessoriaCobranca(1);
			}
		}
		
		salvarTransacoes3(transacoes, encargos, descontos, usuario);
		return transacoes;
	}
}
