package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.manager.permissoes.PermissaoManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Permissao;
import base.persistencia.tables.permissoes.Usuario;
import financeiro.manager.CaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.ConvenioPagador;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {

	@Override
	public void cancelarRecebimento(TransacaoRecebimento tr, String motivo, Timestamp dataCancelamento, Usuario usuario, Transaction trx, boolean isValidarNfse) throws GenericException, RemoteException {

		// Without a caller transaction this method owns one: it commits and closes it. With a
		// caller transaction it only writes, and the caller commits.
		boolean closeConnection = false;

		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			// Valida recebimento senior 

			try {
				trx.startTransaction();
				// Events stay off while the receipt is validated and inactivated. They are turned
				// back on only for the Transacao update at 160.
				trx.setExecutarEvents(false);
				String query = "select trs.id_transacao_recebimento from tb_transacao_recebimento_senior trs where trs.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

				// Any row for this receipt in the Senior table blocks cancellation, whatever its
				// contents.
				Integer qtdeRecebimentosSenior = countNumberRowsQuery(query, usuario, trx);
				if (qtdeRecebimentosSenior > 0) {
					throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo foi lançado no Senior.");
				}

				// Holding this permission turns off both the NFS-e and the NF-e checks. The group
				// is reloaded from the database when the passed user lacks it.
				if (usuario != null && usuario.getIdUsuario() != null) {
					if (usuario.getIdGrupoUsuario() == null) {
						usuario = (Usuario) findByPrimaryKey(usuario, null);
					}

					if (usuario.getIdGrupoUsuario() != null) {
						String permissao = "modulo.nfse.nao.validar.nota.autorizada.cancelar.recebimento";
						Permissao isPossuiPermissao = ((PermissaoManager) ObjectManagerServerCache.getInstance().getInstance(PermissaoManager.class))
								.findPermissao(permissao, usuario.getIdGrupoUsuario(), usuario);

						if (isPossuiPermissao != null) {
							isValidarNfse = false;
						}
					}

				}

				if (isValidarNfse) {
					// Valida NFS-e
					query = "select "
							+ "\tnf.id_nota_fiscal "
							+ "from "
							+ "\ttb_nota_fiscal_transacao nft "
							+ "\t\tjoin tb_nota_fiscal nf on nf.id_nota_fiscal = nft.id_nota_fiscal "
							+ "\t\tjoin tb_transacao_recebimento tr on tr.id_transacao = nft.id_transacao "
							+ "where "
							+ "\tnf.nfse_status='AUTORIZADA' "
							+ "\tand "
							+ "\ttr.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

					Integer qtdeNfseAutorizada = countNumberRowsQuery(query, usuario, trx);
					if (qtdeNfseAutorizada > 0) {
						throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo possui uma NFS-e autorizada.");
					}

					// Valida NF-e
					query = "select "
							+ "\tnfc.id_nota_fiscal_consumidor "
							+ "from "
							+ "\ttb_nota_fiscal_consumidor nfc "
							+ "\t\tJOIN tb_transacao_recebimento tr ON tr.id_transacao = nfc.id_transacao "
							+ " where "
							+ "\tnfc.nfe_status='AUTORIZADA' "
							+ "\tand "
							+ "\ttr.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

					Integer qtdeNfeAutorizada = countNumberRowsQuery(query, usuario, trx);
					if (qtdeNfeAutorizada > 0) {
						throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo possui uma NF-e autorizada.");
					}
				}

				// Valida se possui parcelas de cartão concilidas
				query = "select "
						+ "\trcp.id_recebimento_cartao_parcela "
						+ "from "
						+ "\ttb_recebimento_cartao_parcela rcp "
						+ "\tjoin tb_transacao_recebimento tr on tr.id_recebimento_cartao = rcp.id_recebimento_cartao "
						+ "where "
						+ "\trcp.id_cartao_conciliacao is not null "
						+ "\tand tr.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

				// A receipt whose card installments are reconciled cannot be cancelled until the
				// reconciliation is cancelled.
				Integer parcelasCartaoConciliadas = countNumberRowsQuery(query, usuario, trx);
				if (parcelasCartaoConciliadas > 0) {
					throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo possui uma ou mais parcelas do cartão conciliadas.\n"
							+ "Para cancelar este recebimento é necessário primeiro cancelar a conciliação.");
				}

				// Valida se possui pagamento por cartão confirmado
				query = "select "
						+ "\tpcr.id_pagamento_cartao_recebimento "
						+ "from "
						+ "\ttb_pagamento_cartao_recebimento pcr "
						+ "\tjoin tb_pagamento_cartao pc on pc.id_pagamento_cartao = pcr.id_pagamento_cartao "
						+ "where "
						+ "\tpc.status = 'CONFIRMADO' "
						+ "\tand pcr.id_transacao_recebimento = '" + literal(tr.getIdTransacaoRecebimento()) + "' ";

				Integer parcelasCartaoCredito = countNumberRowsQuery(query, usuario, trx);
				if (parcelasCartaoCredito > 0) {
					throw new GenericException("Não é possivel cancelar este recebimento porque o mesmo possui recebimento por cartão de crédito vinculado..\n"
							+ "Para cancelar este recebimento é necessário primeiro alterar o status do pagamento cartão..");
				}

				// The cancellation date is set to now and replaced by dataCancelamento when one is
				// given.
				tr.setStatus("INATIVO");
				tr.setIdUsuarioCancelamento(usuario.getIdUsuario());
				tr.setMotivo(motivo);
				tr.setDataCancelamento(DateUtil.getTimestamp());
				if (dataCancelamento != null) {
					tr.setDataCancelamento(dataCancelamento);
				}
				tr.setDadosBasicos(usuario, false);
				trx.update(tr, usuario);

				// Muda a situacao da transacao
				Transacao t = new Transacao();
				t.setIdTransacao(tr.getIdTransacao());
				t.setStatus(Transacao.ATIVO);
				// If no Transacao is found, the situation recalculation and the boleto revert are
				// skipped. The cash movement is still cancelled at 189.
				t = (Transacao) findByPrimaryKey(t, trx, usuario);
				if (t != null) {
					// The situation is recalculated after the receipt is saved as INATIVO, so this
					// receipt no longer counts toward it.
					t = calculaSituacaoTransacao(t, trx, usuario);
					trx.setExecutarEvents(true);
					trx.update(t, usuario);

					// verifica se existe boletos que foram gerados para esta receita
					if (tr.getIdBoletoRecebimento() != null) {
						BoletoTransacao tb = new BoletoTransacao();
						tb.setIdBoleto(tr.getIdBoletoRecebimento());
						tb.setIdTransacao(tr.getIdTransacao());
						tb.set_statusBoleto("RECEBIDO");
						ArrayList<BoletoTransacao> boletos = super.findByOthersFields(tb, trx, usuario, null,
								null, 1);

						// Each boleto link, and its boleto, goes back from RECEBIDO to ABERTO.
						for (BoletoTransacao aux : boletos) {
							aux.setStatus("ABERTO");
							aux.setDadosBasicos(usuario, false);
							trx.update(aux, usuario);

							Boleto bol = new Boleto();
							bol.setIdBoleto(aux.getIdBoleto());
							bol = (Boleto) super.findByOnlyPrimaryKey(bol, trx, usuario);
							bol.setStatus("ABERTO");
							bol.setDadosBasicos(usuario, false);
							trx.update(bol, usuario);
						}
					}
				}

				// Cancela o movimento de caixa
				CaixaManagerImpl cc = (CaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);
				cc.cancelMovimentoCaixaForPagamento(tr, trx, usuario);

				// Faz a devolucao dos cheques
				if (t != null && t.getIdTransacao() != null && Transacao.ABERTO.equals(t.getSituacao())) {
					TransacaoItem ti = new TransacaoItem(t.getIdTransacao());
					ti.setTipo(Transacao.CHEQUE);
					ArrayList<TransacaoItem> itensTransacao = (ArrayList<TransacaoItem>) super.findByOthersFields(ti, trx, usuario);
					for (TransacaoItem item : itensTransacao) {
						if (item.getIdReferencia() != null) {
							Cheque ch = new Cheque();
							ch.setIdCheque(item.getIdReferencia());
							ch = (Cheque) super.findByOnlyPrimaryKey(ch, trx, usuario);
							if (Cheque.RESGATADO.equals(ch.getSituacao())) {
								ch.setSituacao(Cheque.DEVOLVIDO);
								trx.update(ch, usuario);
							}
						}
					}
				}

				// When the caller owns the transaction, nothing is committed here.
				if (closeConnection) {
					trx.commitTransaction();
				}

			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				// Only a transaction opened here is closed.
				if (closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

	}

	

	/**
	 * Faz o ajuste financeiro do pagador.
	 * verifica todas as transacoes a receber do pagador e caso o pagador tenha 
	 * saldo credor, este saldo eh usado para abater as transacoes a receber. 
	 */
	public void ajustarFinanceiroPagador (Perfil pagador, Usuario usuario, Transaction trx) throws GenericException, RemoteException{

		if (pagador != null){
			Transacao ts = new Transacao();
			ts.setIdPagador(pagador.getIdPerfil());
			ts.setStatus(Transacao.ATIVO);
			// Ordered by due date, so the credit pays off the earliest charges first.
			ArrayList<Transacao> transacoes = findByOthersFields(ts, usuario, "", " t.data_vencimento ", null);
			ArrayList<Transacao> transacoesAjuste = new ArrayList<>();
			Transacao transacaoReembolso = null;
			TransacaoItem itemConvenio = null;
			double valorPago = 0d;
			double valorAjuste = 0d;

			for (Transacao transacao : transacoes) {
				// Ignora as transacoes ja pagas
				if (!Transacao.PAGO.equals(transacao.getSituacao())){
					// Zera o valor da transacao se o valor for negativo
					if (transacao.getValor() < 0d && !Transacao.REEMBOLSO.equals(transacao.getOrigem())){
						double valorAjusteTransacao = FinanceiroUtil.soma(valorAjuste, transacao.getValorOriginal(), 2);

						TransacaoItem ti = new TransacaoItem();
						ti.setValor(valorAjusteTransacao * -1);
						ti.setIdTransacao(transacao.getIdTransacao());
						ti.setDescricao("Ajuste Financeiro");
						ti.setTipo("AJUSTE_FINANCEIRO");
						ti.setCalculoInicial(1);
						ArrayList<ITransacaoItem> itens = new ArrayList<>();
						itens.add(ti);
						adicionarItensTransacao(transacao, itens, usuario, trx);
						valorAjuste =  FinanceiroUtil.soma(valorAjuste, valorAjusteTransacao, 2);
					}
					// Adiciona a transacao no array para aplicar o saldo caso exista saldo de meio-ambiente
					else if (transacao.getValor() > 0d){
						// eh recebimento / cobranca
						transacoesAjuste.add(transacao);
					}
				}

				// guarda a trasacao para caso exista valor para reembolso
				if (Transacao.REEMBOLSO.equals(transacao.getOrigem())){
					transacaoReembolso = transacao;
				}

				// busca o valor que foi pago  para identifcar o valor pago de meio-ambiente
				if (transacao.getValorPago() != null && transacao.getValorPago() > 0d){

					valorPago = FinanceiroUtil.soma(valorPago, transacao.getValorPago(), 2);

				}
			}

			// valorAjuste is flipped to a positive credit.
			valorAjuste = valorAjuste * -1 ;
			// Caso exista valores de ajuste, abate nos valores dos boletos que estao abertos
			if (transacoesAjuste.size() > 0 && valorAjuste > 0d){
				// Faz o ajuste financeiro do pagdor nas parcelas a receber
				for (Transacao transacao : transacoesAjuste){
					// This equals valorOriginal rounded to 2 places. Example: original 100, valor
					// 80 gives 20 + 80 = 100.
					double valorTransacao = FinanceiroUtil.soma( FinanceiroUtil.subtrai(transacao.getValorOriginal(), transacao.getValor(), 2), transacao.getValor(), 2);
					// verifica se a transacao da para abater a divida
					if (valorTransacao > 0d && valorAjuste > 0d){
						double valorAjusteTransacao = 0d;
						// Each charge takes min(charge, remaining credit). Example: credit 150
						// with charges of 100 and 80 gives items of -100 and -50, and the credit
						// drops to 0.
						if (valorTransacao > valorAjuste){
							valorAjusteTransacao = valorAjuste;
						}else {
							valorAjusteTransacao = valorTransacao;
						}

						TransacaoItem ti = new TransacaoItem();
						ti.setValor(valorAjusteTransacao * -1);
						ti.setIdTransacao(transacao.getIdTransacao());
						ti.setDescricao("Ajuste Financeiro");
						ti.setTipo("AJUSTE_FINANCEIRO");
						ti.setCalculoInicial(1);
						ArrayList<ITransacaoItem> itens = new ArrayList<>();
						itens.add(ti);
						adicionarItensTransacao(transacao, itens, usuario, trx);
						valorAjuste =  FinanceiroUtil.subtrai(valorAjuste, valorAjusteTransacao, 2);
					}
				}

			}
			// Caso ainda tenha saldo de meio-ambiente e exista uma transacao de reembolso, coloca o valor para ser reembolsado.
			if (valorAjuste  > 0d){

				// Se existe transacao de reembolso ajusta o valor da mesma
				if (transacaoReembolso != null){
					TransacaoItem ti = new TransacaoItem();
					ti.setValor(valorAjuste * -1);
					ti.setDescricao("Reembolso Financeiro");
					ti.setTipo("REEMBOLSO_FINANCEIRO");
					ti.setCalculoInicial(1);
					ArrayList<ITransacaoItem> itens = new ArrayList<>();
					itens.add(ti);
					transacaoReembolso = adicionarItensTransacao(transacaoReembolso, itens, usuario, trx);
				}
				// Senao cria uma nova transacao
				else {
					// The list is non-empty here, because a positive credit can only come from a
					// listed transaction. The first one, the earliest due, supplies the payer type
					// and id.
					Transacao transacao = (Transacao) transacoes.get(0);

					TransacaoItem ti = new TransacaoItem();
					ti.setValor(valorAjuste * -1);
					ti.setDescricao("Reembolso Financeiro");
					ti.setTipo("REEMBOLSO_FINANCEIRO");
					ti.setCalculoInicial(1);
					ArrayList<ITransacaoItem> itens = new ArrayList<>();
					itens.add(ti);

					FormaPagamento fp = new FormaPagamento();
					// The reimbursement installment falls due tomorrow.
					fp.setDataFixa(DateUtil.getSQLDate(DateUtil.adicionaDias(DateUtil.getSQLDate(), 1)));

					ArrayList<FormaPagamento> parcelas = new ArrayList<>();
					parcelas.add(fp);

					ArrayList<IConvenioTransacao> convenios = new ArrayList<>();

					// Inclui os convenios ja aplicados ao valor devolvido para a criacao do reembolso
					TransacaoItem ti2 = new TransacaoItem();
					// This takes the first convenio item, by item id, across all active
					// transactions of the same payer.
					ArrayList<TransacaoItem> al = (ArrayList<TransacaoItem>) findByOthersFields(ti2, usuario, " ti.id_convenio is not null and ti.id_transacao in (select id_transacao from tb_transacao where tipo_pagador = '"+literal(transacao.getTipoPagador())+"' and id_pagador = "+transacao.getIdPagador()+" and status = 'ATIVO') " , " ti.id_transacao_item ", 1);

					if (al.size() > 0){
						itemConvenio = (TransacaoItem) al.get(0);					
					}

					if (itemConvenio != null) {
						double valorOriginal = 0d;
						double valorLiq = 0d;							
						for (Transacao t : (ArrayList<Transacao>) transacoes) {
							if (Transacao.PAGO.equals(t.getSituacao())) {
								valorOriginal = FinanceiroUtil.soma(t.getValorOriginal(), valorOriginal, 2);
								valorLiq = FinanceiroUtil.soma(t.getValor(), valorLiq, 2);
							}
						}

						double percDescontos = 0;
						if (valorOriginal > 0d && valorLiq > 0d) {
							// Net paid as a percentage of original paid, to 4 places. Example:
							// original 200 and net 150 give 75.0.
							percDescontos = FinanceiroUtil.multiplica(valorLiq, 100d, 2);
							percDescontos = FinanceiroUtil.divide(percDescontos, valorOriginal, 4);
						}

						if (percDescontos > 0d) {
							ConvenioPagador cp = new ConvenioPagador();
							cp.set_convenio("Descontos Aplicados (Convenios + Pagadores)");
							cp.set_perdeAposVencimento(0);
							cp.setDataFim(fp.getDataFixa());
							cp.setDataInicio(DateUtil.getSQLDate());
							cp.setOrdem(1);
							cp.setIdConvenio(itemConvenio.getIdConvenio());
							cp.setValor(percDescontos);
							cp.setTipo("PERCENTUAL");
							convenios.add(cp);
						}
					}
				}

				// Only an existing reimbursement transaction reaches this point, since the else
				// branch leaves transacaoReembolso null.
				if (transacaoReembolso != null){
					double valorReembolso = transacaoReembolso.getValor() * -1;
					// Verifica se o valor ja pago eh menor que o valor a ser reembolsado
					if(valorReembolso > valorPago){
						// Desconta o valor ja pago do reembolso
						valorReembolso = FinanceiroUtil.subtrai(valorReembolso, valorPago, 2);
						TransacaoItem ti = new TransacaoItem();
						ti.setValor(valorReembolso);
						ti.setDescricao("Ajuste de Reembolso (Convenios + Descontos)");
						ti.setTipo("AJUSTE_REEMBOLSO_FINANCEIRO");
						ti.setCalculoInicial(1);
						ArrayList<ITransacaoItem> itens = new ArrayList<>();
						itens.add(ti);
						adicionarItensTransacao(transacaoReembolso, itens, usuario, trx);
					}
				}

			}
		}

	}
	/**
	 * A new instance is used per call. The method returns null on RemoteException.
	 */
	public static Double calculaValorDevedor(Integer idTransacao, Usuario usuario)
	{
		try {
			return new TransacaoManagerImpl().calcValorDevedor(idTransacao, usuario);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The debt is devedor + encargos - descontos as of today, with null parts taken as 0. Example:
	 * 100 + 5 - 10 = 95. It returns null if the lookup or the calculation fails.
	 */
	@Override
	public Double calcValorDevedor(Integer idTransacao, Usuario usuario)
	{
		Transacao tr = new Transacao();
		tr.setIdTransacao(idTransacao);
		try {
			tr = (Transacao) findByPrimaryKey(tr, usuario);

			tr = calculaEncargosEDescontos(tr, null, null, null, DateUtil.getSQLDate(), usuario);

			double valorDevedor =  tr.getValorDevedor() == null ? 0d : tr.getValorDevedor();
			double valorEncargos =  tr.getValorEncargos()== null ? 0d : tr.getValorEncargos();
			double valorDescontos =  tr.getValorDescontos()== null ? 0d : tr.getValorDescontos();

			valorDevedor = FinanceiroUtil.soma(valorDevedor, valorEncargos, 2);
			valorDevedor = FinanceiroUtil.subtrai(valorDevedor, valorDescontos, 2);

			return valorDevedor;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Double calcValorDevedor(ArrayList<Integer> idsTransacao, Usuario usuario)
	{
		Double retorno = new Double(0d);

		// Ids that return null add nothing, and an empty list gives 0.
		for (Integer id : idsTransacao)
		{
			Double valor = calcValorDevedor(id, usuario);
			if (valor != null)
			{
				retorno = retorno + valor;
			}
		}

		return retorno;
	}

	@Override
	public Double calcValorDevedor(String idsTransacao, Usuario usuario)
	{
		// Ids are split on commas without trimming, so "1, 2" or an empty part throws
		// NumberFormatException.
		String[] ids = idsTransacao.split(",");
		ArrayList<Integer> alIds = new ArrayList<Integer>();

		for (int i=0; i<ids.length; i++)
		{
			String id = ids[i];
			alIds.add(Integer.parseInt(id));
		}

		return calcValorDevedor(alIds, usuario);
	}

	private static String literal(Object valor)
	{
		// Doubles single quotes for use inside a SQL string literal. A null value becomes the text
		// "null".
		return String.valueOf(valor).replace("'", "''");
	}
}
