/*
 * Records a purchase from a supplier with its items, cost centres and instalments, and creates one
 * payable transaction per instalment through TransacaoManager. salvarCompra splits each item's
 * value across the instalments, generates their transactions, and stores each instalment with its
 * transaction id. findCompra reads the purchase back. findTransacoesCompra reaches the purchase's
 * transactions through tb_compra_parcela. cancelarCompra uses that link to cancel every
 * transaction, then marks the purchase inactive. Both writing methods work inside a Transaction
 * supplied by the caller when one is given, and commit and close only a Transaction they opened
 * themselves.
 */
package financeiro.manager.impl.compras;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.TransacaoManager;
import financeiro.manager.compras.CompraManager;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.compras.Compra;
import financeiro.persistencia.tables.compras.CompraCentroCusto;
import financeiro.persistencia.tables.compras.CompraItem;
import financeiro.persistencia.tables.compras.CompraParcela;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class CompraManagerImpl extends ObjectManagerImpl implements CompraManager {

	public CompraManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * The last instalment's items carry whatever is left of each item, not a share of that
	 * instalment's own value. They match that value only when the item values and the instalment
	 * values each add up to valorCompra.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Compra salvarCompra(Integer idFornecedor, Date dataCompra, String notaFiscal, Double valorCompra, Date primeiroVencimento, Integer numeroParcelas,
		ArrayList<CompraItem> itens, ArrayList<CompraCentroCusto> centrosCusto, ArrayList<CompraParcela> parcelas, Usuario usuario, Transaction trx) throws GenericException, RemoteException {

		if (valorCompra == null || valorCompra <= 0) {
			throw new GenericException("Valor da compra inválido: " + valorCompra);
		}

		boolean closeConnection = false;
		// closeConnection records that this method owns the transaction, and only then is it
		// committed and closed here. With a supplied trx the caller commits, but a failure still
		// rolls it back below.
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			trx.startTransaction();

			Compra novaCompra = new Compra();
			novaCompra.setIdCompra( getGen(novaCompra, trx));
			novaCompra.setIdFornecedor(idFornecedor);
			novaCompra.setDataCompra(dataCompra);
			novaCompra.setNotaFiscal(notaFiscal);
			novaCompra.setFaturado(1);
			novaCompra.setPrimeiroVencimento(primeiroVencimento);
			novaCompra.setParcelas(numeroParcelas);
			novaCompra.setValorTotal(valorCompra);
			novaCompra.setStatus(Transacao.ATIVO);
			
			trx.insert(novaCompra, usuario);

			// insere os itens da compra
			for (CompraItem item : itens) {
				if (item.getValor() == null || item.getValor() <= 0) {
					throw new GenericException("Valor do item inválido: " + item.getValor());
				}
				if (item.get_operacao() == null) {
					throw new GenericException("Operação do plano de conta no item deve ser informada '_operacao' ");
				}
				item.setIdCompraItem( getGen(item, trx));
				item.setIdCompra(novaCompra.getIdCompra());
				trx.insert(item, usuario);
			}

			// insere os centros de custo da compra
			for (CompraCentroCusto cc : centrosCusto) {
				cc.setIdCompraCentroCusto( getGen(cc, trx));
				cc.setIdCompra(novaCompra.getIdCompra());
				trx.insert(cc, usuario);
			}

			Double totalParcelas = 0.0;

			// faz o cálculo para distribuir os valores dos itens também nas parcelas
			for (int j = 0; j < parcelas.size(); j++) {
				CompraParcela parc = parcelas.get(j);

				if (parc.getValor() == null || parc.getValor() <= 0) {
					throw new GenericException("Valor da parcela inválido: " + parc.getValor());
				}

				// The last instalment takes the original item objects. Their valor by then holds
				// only what earlier instalments left, so rounding differences end up there.
				if ( (j + 1) == parcelas.size()) {
					parc.setItens(itens); // na última parcela eu adiciono o restante do item
				}
				else {
					totalParcelas = FinanceiroUtil.soma(totalParcelas, parc.getValor(), 2);
					// This instalment's share of the total, to 4 decimals: 30 of 100 gives 0.3.
					parc.setPercentualRef(FinanceiroUtil.divide(parc.getValor(), valorCompra, 4));

					// ajuste starts at the instalment value and loses each item's share. Whatever
					// rounding leaves is added to the last item, so this instalment's item values
					// add up exactly to its own value.
					Double ajuste = parc.getValor();

					// Example: a purchase of 100 with items 60 and 40 and instalments 30 and 70.
					// The first instalment gets 18 and 12, and ajuste ends at 0. The items drop to
					// 42 and 28, and the last instalment takes 42 and 28, totalling 70.
					for (int i = 0; i < itens.size(); i++) {
						CompraItem item = itens.get(i);

						if (item.getValor() == null || item.getValor() <= 0) {
							throw new GenericException("Valor do item inválido: " + item.getValor());
						}

						if (item.get_operacao() == null) {
							throw new GenericException("Operação do plano de conta no item deve ser informada '_operacao' ");
						}

						// valor shrinks on every pass, so valorInicial keeps the untouched amount
						// that every instalment's share is computed from.
						if (item.getValorInicial() == null) {
							item.setValorInicial(item.getValor()); // o valor inicial é o valor original do item
						}

						// multiplica o valor original pela porcentagem da parcela.
						// se as parcelas ficarem com valores diferentes do total, somo a diferença no último item
						Double valorItem = FinanceiroUtil.multiplica(item.getValorInicial(), parc.getPercentualRef(), 2);

						ajuste = FinanceiroUtil.subtrai(ajuste, valorItem, 2);

						if ( (i + 1) == itens.size()) {
							valorItem = FinanceiroUtil.soma(valorItem, ajuste, 2);
						}

						// The clone gives this instalment its own item with its share while the
						// original keeps the remainder. parc.getItens() must already hold a list
						// to append to.
						CompraItem itemParc = (CompraItem) item.clone();
						itemParc.setValor(valorItem);
						itemParc.set_operacao(item.get_operacao());

						parc.getItens().add(itemParc);

						item.setValor(FinanceiroUtil.subtrai(item.getValor(), valorItem, 2)); // subtrai o valor do item que foi rateado na parcela
					}
				}
			}

			// os centros de custo vão sem valor para o rateio transação x itens
			for (CompraCentroCusto cc : centrosCusto) {
				// These objects were inserted above with their values. Nulling them changes only
				// what is passed on to the transaction items.
				cc.setValor(null);
			}
			
			// cria as contas a pagar
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

			Perfil fornecedor = new Perfil();
			fornecedor.setIdPerfil(idFornecedor);
			fornecedor = findByPrimaryKey(fornecedor, usuario);

			for (CompraParcela compraParcela : parcelas) {

				System.out.println("Parcela: " + compraParcela.getParcela() + " - " + compraParcela.getDataVencimento() + " - " + compraParcela.getValor());

				for (CompraItem item : compraParcela.getItens()) {

					System.out.println("Item: " + item.getDescricao() + " - " + item.getValor());

				}

				// Each instalment becomes one transaction. Every item in the instalment becomes a
				// CONTA_PAGAR transaction item linked to that transaction, with its own copy of
				// the cost-centre list. The transaction is then generated in the same trx with the
				// purchase date and Transacao.OUTROS.
				Transacao transacao = new Transacao();
				transacao.setDataVencimento(compraParcela.getDataVencimento());
				transacao.setNumeroParcela(compraParcela.getParcela());
				transacao.setNotaFiscal(novaCompra.getNotaFiscal());

				ArrayList<Transacao> trans = new ArrayList<Transacao>();
				ArrayList<ITransacaoItem> itensTransacao = new ArrayList<ITransacaoItem>();

				trans.add(transacao);

				for (CompraItem compraItem : compraParcela.getItens()) {

					final TransacaoItem item = new TransacaoItem();
					item.setDescricao(compraItem.getDescricao());
					item.setValor(compraItem.getValor());
					item.setIdPlanoConta(compraItem.getIdPlanoConta());
					item.setTipo("CONTA_PAGAR");
					item.setOperacao(compraItem.get_operacao());
					item.setTransacoes(trans);
					item.setCentrosCusto(new ArrayList<>(centrosCusto));

					itensTransacao.add(item);
				}

				ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(trans, itensTransacao, true, usuario);
				transacoes = tm.gerarTransacoes4(fornecedor, transacoes, null, null, null, null, novaCompra.getDataCompra(), null, false, true, "", Transacao.OUTROS, usuario, trx);

				// An empty result aborts the whole purchase. Otherwise only the first transaction
				// returned is tied to the instalment.
				if (transacoes.isEmpty()) {
					throw new GenericException("Erro ao gerar a conta a pagar da parcela: " + compraParcela.getParcela());
				}

				Transacao t = transacoes.get(0);

				// após a transação ser gerada, persiste a parcela
				compraParcela.setIdTransacao(t.getIdTransacao());
				compraParcela.setIdCompraParcela( getGen(compraParcela, trx));
				compraParcela.setIdCompra(novaCompra.getIdCompra());

				// An instalment is stored only after its transaction exists, so idTransacao is set
				// on each stored instalment, as findTransacoesCompra requires.
				trx.insert(compraParcela, usuario);
			}

			if (closeConnection) {
				trx.commitTransaction();
			}
			return findCompra(novaCompra.getIdCompra(), usuario);
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			}
			catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				if (closeConnection) {
					trx.closeConnection();
				}
			}
			catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	/**
	 * Returns null for an unknown id. Otherwise it fills the purchase with its instalments ordered
	 * by due date, its items and its cost centres, each loaded by a separate query.
	 */
	@Override
	public Compra findCompra(Integer idCompra, Usuario usuario) throws GenericException, RemoteException {
		if (idCompra == null) {
			throw new GenericException("Informe o codigo da compra");
		}

		Compra compra = new Compra();
		compra.setIdCompra(idCompra);
		compra = findByPrimaryKey(compra, usuario);
		if (compra == null) {
			return null;
		}
		
		CompraParcela parc = new CompraParcela();
		parc.setIdCompra(compra.getIdCompra());
		compra.setParcelasCompra( (ArrayList<CompraParcela>) findByOthersFields(parc, usuario, "", " parc.data_vencimento ", null));
		
		CompraItem item = new CompraItem();
		item.setIdCompra(compra.getIdCompra());
		compra.setItens( (ArrayList<CompraItem>)findByOthersFields(item, usuario, "", "", null));

		CompraCentroCusto cc = new CompraCentroCusto();
		cc.setIdCompra(compra.getIdCompra());
		compra.setCentrosCusto( (ArrayList<CompraCentroCusto>)findByOthersFields(cc, usuario, "", "", null));
		
		return compra;
	}
	
	/**
	 * Returns the supplier's transactions that some instalment of this purchase points to through
	 * id_transacao, or null when the purchase does not exist. The clause names the outer table t
	 * and the instalment table parc.
	 */
	@Override
	public ArrayList<Transacao> findTransacoesCompra(Integer idCompra, Usuario usuario) throws GenericException, RemoteException {
		if (idCompra == null) {
			throw new GenericException("Informe o codigo da compra");
		}

		Compra compra = new Compra();
		compra.setIdCompra(idCompra);
		compra = findByPrimaryKey(compra, usuario);
		if (compra == null) {
			return null;
		}
		
		Transacao t = new Transacao();
		t.setIdPagador(compra.getIdFornecedor());
		String where = "exists(" + 
			"\tselect " + 
			"\t\tparc.id_compra_parcela " + 
			"\tfrom " + 
			"\t\ttb_compra_parcela parc " + 
			"\twhere " + 
			"\t\tparc.id_compra = " + compra.getIdCompra() + " " + 
			"\t\tand parc.id_transacao = t.id_transacao) ";
		
		ArrayList<Transacao> transacoes = (ArrayList<Transacao>) findByOthersFields(t, usuario, where, "", null);

		return transacoes;
	}
	
	/**
	 * Inside trx, cancels every transaction of the purchase and then marks the purchase INATIVO. A
	 * transaction whose situation is not ABERTO aborts everything and rolls back the cancellations
	 * already made. An unknown id returns null before anything is written.
	 */
	@Override
	public Compra cancelarCompra(Integer idCompra, String motivo, Usuario usuario, Transaction trx) throws GenericException, RemoteException {

		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();

			Compra compraCancelar = new Compra();
			compraCancelar.setIdCompra(idCompra);
			compraCancelar = findByPrimaryKey(compraCancelar, trx, usuario);
			if (compraCancelar == null) {
				return null;
			}
			
			compraCancelar.setStatus(Transacao.INATIVO);
			
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			
			// The transactions are looked up without trx, by supplier and instalment links.
			ArrayList<Transacao> transacoes = findTransacoesCompra(idCompra, usuario);
			for (Transacao transacao : transacoes) {
				
				if (!Transacao.ABERTO.equals(transacao.getSituacao())) {
					throw new GenericException("Não é permitido cancelar compra com transações pagas ou baixadas");
				}
				
				tm.cancelarTransacao(transacao, motivo, false, usuario, trx);
			}
			
			compraCancelar.setDadosBasicos(usuario, false);
			trx.update(compraCancelar, usuario);
			
			if (closeConnection) {
				trx.commitTransaction();
			}
			
			return compraCancelar;
		} 
		catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			}
			catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			}
			catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				if (closeConnection) {
					trx.closeConnection();
				}
			}
			catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
	
}
