/*
 * Manages the lifecycle of a profile's credit-card recurrence: activating it, scheduling its
 * monthly card payments, cancelling it, and marking it as failed with an optional email notice.
 * Activation finds or creates the recurrence row and cancels any previous schedule through
 * desativarRecorrenciaAluno. It then calls programarRecorrenciaMensal, which picks open receivable
 * transactions, asks CartaoCreditoManager to create card payments and links each payment back to
 * the recurrence. Each method here that takes a Transaction opens, commits and closes its own when
 * given null; otherwise it runs inside the caller's and leaves commit and close to the caller. On
 * failure the transaction is rolled back and the error rethrown as GenericException.
 */
package financeiro.manager.impl.cartao;

import base.manager.mail.IFacadeContaEmail;
import base.manager.notificacao.NotificacaoMensagemManager;
import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.email.NotificacaoMensagemTipoDestinatario;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.manager.cartao.RecorrenciaCartaoCreditoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.RecorrenciaCartaoCredito;
import financeiro.persistencia.tables.cartao.RecorrenciaCartaoCreditoPagamento;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.util.StringUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class RecorrenciaCartaoCreditoManagerImpl extends ObjectManagerImpl implements RecorrenciaCartaoCreditoManager {

	public RecorrenciaCartaoCreditoManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Convenience form with no outer transaction, so the seven-argument overload opens, commits
	 * and closes its own.
	 */
	@Override
	public RecorrenciaCartaoCredito ativarRecorrenciaAluno(Perfil perfil,
			CartaoCredito cartao, Usuario usuario, Double valorMinimoPgtoCartao, String origemTransacaoBloqueada , boolean somenteParcelasPagador) throws GenericException, RemoteException {
		return ativarRecorrenciaAluno(perfil, cartao, usuario, null, valorMinimoPgtoCartao , origemTransacaoBloqueada , somenteParcelasPagador);
	}
	
	/**
	 * Activates the recurrence of the card's owner for an explicit list of transactions. The
	 * existing row is found by the card's profile and organization, whatever its card, and is
	 * reused rather than duplicated.
	 */
	@Override
	public RecorrenciaCartaoCredito ativarRecorrenciaAluno(ArrayList<Transacao> transacoes ,String origem,
			CartaoCredito cartao, Usuario usuario, Transaction trxx)throws GenericException, RemoteException {
		// Only a transaction created here is committed and closed here, so a caller passing its
		// own can chain several operations and commit once at the end.
		boolean closeConnection = false;
		if(trxx==null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			
			RecorrenciaCartaoCredito arcc = new RecorrenciaCartaoCredito();
			arcc.set_idPerfil(cartao.getIdPerfil());
			arcc.setId_org(cartao.getId_org());
			arcc = findByPrimaryKey(arcc, trxx, usuario);
			
			if (arcc == null) {
				arcc = new RecorrenciaCartaoCredito();
				// A fresh id comes from getGen only for a new row; setDadosBasicos gets true on
				// this insert path and false on the update path below.
				arcc.setIdRecorrenciaCartaoCredito(getGen(arcc, trxx));
				arcc.setIdCartaoCredito(cartao.getIdCartaoCredito());
				arcc.setIdCartaoCreditoGateway(cartao.getIdCartaoCreditoGateway());
				arcc.setStatus(RecorrenciaCartaoCredito.ATIVA);

				arcc.set_idPerfil(cartao.getIdPerfil());
				arcc.setDadosBasicos(usuario, true);

				trxx.insert(arcc, usuario);
			} else {
				// Cancelling first annuls the payments still programmed under the old card before
				// the row is repointed to the new card and gateway and set back to active. Without
				// it, the old programmed payments would remain beside the ones scheduled below.
				// The same trxx is passed, so the cancellation rolls back together with the
				// activation.
				desativarRecorrenciaAluno(arcc, usuario, trxx);

				arcc.setIdCartaoCredito(cartao.getIdCartaoCredito());
				arcc.setIdCartaoCreditoGateway(cartao.getIdCartaoCreditoGateway());
				arcc.setStatus(RecorrenciaCartaoCredito.ATIVA);

				arcc.setDadosBasicos(usuario, false);

				trxx.update(arcc, usuario);
			}

			// Schedules payments for exactly the given transactions under the caller's origin; an
			// empty list leaves the recurrence active with nothing scheduled.
			programarRecorrenciaMensal(transacoes , arcc, origem , usuario, trxx);
			if(closeConnection){
			trxx.commitTransaction();
			}
			
			return arcc;

		} catch (Exception e) {
			// Rollback runs even on a caller-owned transaction, so a failure here also undoes the
			// caller's earlier work in that transaction.
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);

		}finally{
			try {
				if(closeConnection){
				trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public RecorrenciaCartaoCredito ativarRecorrenciaAluno(Perfil perfil,CartaoCredito cartao, Usuario usuario, Transaction trxx, Double valorMinimoPgtoCartao , String origemTransacaoBloqueada ,   boolean somenteParcelasPagador) throws GenericException, RemoteException {
		
		boolean closeConnection = false;
		if(trxx==null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			
			RecorrenciaCartaoCredito arcc = new RecorrenciaCartaoCredito();
			// Unlike the list-based overload, the lookup sets only the profile, not the
			// organization, and takes the profile id from the Perfil argument rather than from the
			// card.
			arcc.set_idPerfil(perfil.getIdPerfil());
			arcc = findByPrimaryKey(arcc, trxx, usuario);
			
			if (arcc == null) {
				arcc = new RecorrenciaCartaoCredito();
				arcc.setIdRecorrenciaCartaoCredito(getGen(arcc, trxx));
				arcc.setIdCartaoCredito(cartao.getIdCartaoCredito());
				arcc.setIdCartaoCreditoGateway(cartao.getIdCartaoCreditoGateway());
				arcc.setStatus(RecorrenciaCartaoCredito.ATIVA);

				arcc.set_idPerfil(perfil.getIdPerfil());
				arcc.setDadosBasicos(usuario, true);

				trxx.insert(arcc, usuario);
			} else {
				desativarRecorrenciaAluno(arcc, usuario, trxx);

				arcc.setIdCartaoCredito(cartao.getIdCartaoCredito());
				arcc.setIdCartaoCreditoGateway(cartao.getIdCartaoCreditoGateway());
				arcc.setStatus(RecorrenciaCartaoCredito.ATIVA);

				arcc.setDadosBasicos(usuario, false);

				trxx.update(arcc, usuario);
			}

			// Here the transactions are chosen by query instead of passed in, and the origin is
			// fixed to CHECKOUT_RECORRENCIA; the three filter arguments go straight to
			// findTransacoesCriarRecorrenciaMensal.
			programarRecorrenciaMensal(arcc, "CHECKOUT_RECORRENCIA", usuario, trxx, valorMinimoPgtoCartao , origemTransacaoBloqueada , somenteParcelasPagador);
			
			if(closeConnection){
				trxx.commitTransaction();
			}
			
			return arcc;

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
				if(closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	
	}

	@Override
	public void programarRecorrenciaMensal(ArrayList<Transacao> transacoes , RecorrenciaCartaoCredito recorrencia ,String origem , Usuario usuario,  Transaction trxx)throws GenericException, RemoteException {
		
		boolean closeConnection = false;
		if(trxx==null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			
			trxx.startTransaction();
			
			CartaoCreditoManager ccm =  ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class);
			
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(recorrencia.getIdCartaoCreditoGateway());
			gateway = ccm.findByOnlyPrimaryKey(gateway , usuario);
			
			//verificando se tem alguma transacao
			if(Validate.isEmpty(transacoes)){
				// Nothing to schedule: returns before loading the card, and no payment row is
				// created or changed.
				return;
			}
			
			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(recorrencia.getIdCartaoCredito());
			cartao = findByOnlyPrimaryKey(cartao, trxx ,usuario);
			
			// The first list element sets the first charge date; the list is used in the order
			// given, so this is the earliest due date only if the caller passes it sorted.
			Timestamp dataPrimeiroPagamento = DateUtil.getTimestamp(transacoes.get(0).getDataVencimento());
			
			if(gateway.getDiasAntecipacaoRecorrencia() != null){
				// Moves the first charge earlier by the gateway's antecipation days: a due date on
				// the 10th with 3 days gives a first payment on the 7th. A null setting keeps the
				// due date.
				dataPrimeiroPagamento = DateUtil.adicionaDias(dataPrimeiroPagamento, gateway.getDiasAntecipacaoRecorrencia()*-1);
			}
			
			// The payments are created in this same transaction; the loop then stamps each with
			// the recurrence id and saves it, which is what the first search in
			// desativarRecorrenciaAluno matches on.
			ArrayList<PagamentoCartao> pagamentos = ccm.criarRecorrenciaCartao(transacoes,origem ,cartao, gateway,dataPrimeiroPagamento,usuario, trxx);
			
			for (PagamentoCartao pagamentoCartao : pagamentos) {
				pagamentoCartao.setIdRecorrenciaCartaoCredito(recorrencia.getIdRecorrenciaCartaoCredito());
				trxx.update(pagamentoCartao, usuario);
			}
			
			if(closeConnection){
			trxx.commitTransaction();
			}
			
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
				if(closeConnection){
				trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	@Override
	public void programarRecorrenciaMensal(RecorrenciaCartaoCredito recorrencia, String origem , Usuario usuario, Double valorMinimoPgtoCartao , String origemTransacaoBloqueada ,  boolean somenteParcelasPagador)throws GenericException, RemoteException {
		// Runs with its own transaction.
		programarRecorrenciaMensal(recorrencia, origem , usuario, null, valorMinimoPgtoCartao ,origemTransacaoBloqueada ,  somenteParcelasPagador);
	}

	@Override
	public void programarRecorrenciaMensal(RecorrenciaCartaoCredito recorrencia, String origem, Usuario usuario, Transaction trxx , Double valorMinimoPgtoCartao, String origemTransacaoBloqueada ,  boolean somenteParcelasPagador)throws GenericException, RemoteException {
		
		boolean closeConnection = false;
		if(trxx==null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			
			trxx.startTransaction();
			
			CartaoCreditoManager ccm =  ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class);
			
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(recorrencia.getIdCartaoCreditoGateway());
			gateway = ccm.findByOnlyPrimaryKey(gateway , usuario);
			
			// Candidates are open receivables of the recurrence's profile due within the next 35
			// days, returned ordered by due date, so get(0) below is the earliest.
			ArrayList<Transacao> transacoes = findTransacoesCriarRecorrenciaMensal(recorrencia.get_idPerfil() , usuario ,  valorMinimoPgtoCartao , origemTransacaoBloqueada , somenteParcelasPagador , trxx);
			
			//verificando se tem alguma transacao
			if(Validate.isEmpty(transacoes)){
				return;
			}
			
			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(recorrencia.getIdCartaoCredito());
			cartao = findByOnlyPrimaryKey(cartao, trxx ,usuario);
			
			Timestamp dataPrimeiroPagamento = DateUtil.getTimestamp(transacoes.get(0).getDataVencimento());
			
			if(gateway.getDiasAntecipacaoRecorrencia() != null){
				dataPrimeiroPagamento = DateUtil.adicionaDias(dataPrimeiroPagamento, gateway.getDiasAntecipacaoRecorrencia()*-1);
			}
			
			ArrayList<PagamentoCartao> pagamentos = ccm.criarRecorrenciaCartao(transacoes,origem ,cartao, gateway,dataPrimeiroPagamento,usuario, trxx);
			
			for (PagamentoCartao pagamentoCartao : pagamentos) {
				pagamentoCartao.setIdRecorrenciaCartaoCredito(recorrencia.getIdRecorrenciaCartaoCredito());
				trxx.update(pagamentoCartao, usuario);
			}
			
			if(closeConnection){
				trxx.commitTransaction();
			}
			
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
				if(closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
	}
	
	@Override
	public void desativarRecorrenciaAluno(RecorrenciaCartaoCredito recorrencia, Usuario Usuario)throws GenericException, RemoteException {
		// Runs with its own transaction.
		desativarRecorrenciaAluno(recorrencia, Usuario , null);
	}
	
	@Override
	public void desativarRecorrenciaAluno(RecorrenciaCartaoCredito recorrencia, Usuario usuario , Transaction trxx)throws GenericException, RemoteException {
		
		boolean closeConnection = false;
		if(trxx==null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
			
			// The recurrence is cancelled and saved before its payments are annulled; both happen
			// in one transaction, so a failure while annulling also undoes the status change.
			recorrencia.setStatus(RecorrenciaCartaoCredito.CANCELADA);
			recorrencia.setDadosBasicos(usuario, false);
			
			trxx.update(recorrencia , usuario);
			
			// a recorrencia foi salva, vamos anular os pagamentos programados
			PagamentoCartao pc = new PagamentoCartao();
			// First search: programmed payments carrying this recurrence's id, filtered by the
			// profile of the recurrence's current card.
			pc.setStatus(PagamentoCartao.PROGRAMADO);
			pc.setIdRecorrenciaCartaoCredito(recorrencia.getIdRecorrenciaCartaoCredito());
			
			CartaoCredito cartaoCredito = new CartaoCredito();
			cartaoCredito.setIdCartaoCredito(recorrencia.getIdCartaoCredito());
			cartaoCredito = super.findByOnlyPrimaryKey(cartaoCredito, trxx, usuario);
			pc.set_idPerfil(cartaoCredito.getIdPerfil());
			
			ArrayList<PagamentoCartao> pagamentosProgramados = findByOthersFields(pc, trxx ,usuario);
			// A null result becomes an empty list so the addAll below can extend it.
			if(pagamentosProgramados == null){
				pagamentosProgramados = new ArrayList<PagamentoCartao>(0);
			}
			
			// Second search uses a fresh example with only the status and the recurrence's profile
			// set, so it matches programmed payments of that profile whether or not they carry
			// this recurrence's id.
			pc = new PagamentoCartao();
			pc.setStatus(PagamentoCartao.PROGRAMADO);
			
			String ids = StringUtil.commafyIds(pagamentosProgramados, "idPagamentoCartao");
			
			// Excludes ids already found so none is annulled twice: with payments 4 and 9 found,
			// the clause is pag.id_pagamento_cartao not in (4,9); with none found the where is
			// null and no exclusion applies.
			String where = ids.isEmpty() ? null : " pag.id_pagamento_cartao not in ("+ids+") ";
			//busca pelo perfil
			pc.set_idPerfil(recorrencia.get_idPerfil());
			pagamentosProgramados.addAll(findByOthersFields(pc, trxx , usuario, where, null , null));
			
			// Annulment is delegated to CartaoCreditoManager only when at least one payment was
			// found.
			if(Validate.isNotEmpty(pagamentosProgramados)) {
				CartaoCreditoManager ccm =  ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class);
				ccm.anularPagamentos(pagamentosProgramados , usuario , trxx);
			}
			
			if(closeConnection){
				trxx.commitTransaction();
			}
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
				if(closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
	}
	
	@Override
	public void removerProgramacaoRecorrenciaMensal(RecorrenciaCartaoCredito recorrencia, Usuario usuario)throws GenericException, RemoteException {
		// Runs with its own transaction.
		removerProgramacaoRecorrenciaMensal(recorrencia, usuario , null);
	}
	
	@Override
	public void removerProgramacaoRecorrenciaMensal(RecorrenciaCartaoCredito recorrencia, Usuario usuario , Transaction trxx)throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trxx==null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			
			if(closeConnection){
				trxx.commitTransaction();
			}
			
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
				if(closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Builds the candidate list for a monthly schedule from a query-by-example (active, open,
	 * receivable) plus a hand-written SQL filter, ordered by due date.
	 */
	private ArrayList<Transacao> findTransacoesCriarRecorrenciaMensal(Integer idPerfil , Usuario usuario , Double valorMinimoPgtoCartao , String origemTransacaoBloqueada , boolean somenteParcelasPagador  ,  Transaction trxx) throws RemoteException, GenericException {
		
		// A missing profile is rejected before any query; otherwise the payer filter below would
		// embed the text null.
		if(idPerfil == null){
			throw new GenericException("Nenhum pagador informado para consultar as transações para serem adicionadas na recorrência");
		}

		ArrayList<Transacao> trans = new ArrayList<Transacao>();
		
		// Besides these fields, the SQL below drops transactions already in a card payment whose
		// status is outside the failed or reversed ones, drops reimbursement origins, and keeps
		// due dates after today and at most 35 days from now where the profile is payer or
		// responsible.
		Transacao t = new Transacao();
		t.setStatus(Transacao.ATIVO);
		t.setSituacao(Transacao.ABERTO);
		t.setOperacao(Transacao.RECEITA);
		
		//verifica se já foi lançada em algum cartao ativo
		String where =  " t.id_transacao not in ("+
						"\tselect " +
						"\t\tcart.id_transacao " +
						"\tfrom " +
						"\t\ttb_pagamento_cartao_transacao cart " +
						"\t\tinner join tb_pagamento_cartao pag on pag.id_pagamento_cartao = cart.id_pagamento_cartao " +
						"\twhere " +
						"\t\tcart.id_transacao = t.id_transacao " +
						"\t\tand pag.status not in ('NEGADO', 'ANULADO', 'REEMBOLSADO', 'ABORTADO', 'CANCELAMENTO' ) " +
						") ";
		
		
		where = where + " and t.origem not in ('REEMBOLSO_CONVENIO','REEMBOLSO') ";
		//DADOS BASICOS DA DATA
		where = where + " and t.data_vencimento > current_date ";
		where = where + " and t.data_vencimento <= DATE_ADD(NOW(), INTERVAL 35 DAY) ";
		where = where + " and (t.id_pagador = '"+idPerfil+"' or t.id_responsavel = '"+idPerfil+"' )";
		
		// Optional minimum amount: with 50.0 only transactions of at least 50.0 qualify; null
		// applies no floor.
		if(valorMinimoPgtoCartao!=null){
			where = where + " and t.valor >= "+valorMinimoPgtoCartao+" ";
		}
		
		// Blocked origins arrive as one comma-separated string and are rebuilt as quoted SQL
		// literals by listaLiteraisSql.
		if(!Validate.isNullOrEmpty(origemTransacaoBloqueada)) {
			where = where + " and t.origem NOT IN ("+listaLiteraisSql(origemTransacaoBloqueada) + ")";
		}
		
		// Adding responsible-is-null to the payer-or-responsible clause leaves only transactions
		// where the profile is the payer and no responsible is set.
		if(somenteParcelasPagador) {
			where = where + " and t.id_responsavel is null ";
		}
		
		trans = findByOthersFields(t, trxx ,usuario , where ," t.data_vencimento " ,  null);
		
		return trans;
	}

	/**
	 * Each item is trimmed, one pair of surrounding single quotes is removed, backslashes and
	 * embedded quotes are doubled, and the item is requoted. Example: A, 'B' becomes 'A','B'. An
	 * empty middle item, as in A,,B, yields 'A','','B', while trailing commas are dropped by
	 * split.
	 */
	private static String listaLiteraisSql(String valores) {
		StringBuilder lista = new StringBuilder();
		for (String valor : valores.split(",")) {
			String v = valor.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1);
			}
			if (lista.length() > 0) {
				lista.append(",");
			}
			lista.append("'").append(v.replace("\\", "\\\\").replace("'", "''")).append("'");
		}
		return lista.toString();
	}

	@Override
	public void erroNoProcessamentoRecorrenciaAluno(Integer idRecorrenciaCartaoCredito, String mensagem, Usuario usuario, PagamentoCartao pag, Integer idTemplateEmail, Transaction trxx)throws GenericException, RemoteException {
		
		// Checked before a transaction is opened, so a missing id fails without touching the
		// database.
		if(idRecorrenciaCartaoCredito== null){
			throw new GenericException("Recorrência não informada");
		}
		
		boolean closeConnection = false;
		if(trxx==null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
	
		try {
			trxx.startTransaction();
			
			RecorrenciaCartaoCredito recorrencia = new RecorrenciaCartaoCredito();
			recorrencia.setIdRecorrenciaCartaoCredito(idRecorrenciaCartaoCredito);
			recorrencia = super.findByOnlyPrimaryKey(recorrencia, trxx, usuario);
			
			// The same error is raised when the id matches no row; a blank message is replaced by
			// a default text, which is also what the email receives.
			if(recorrencia ==null){
				throw new GenericException("Recorrência não informada");
			}else if(Validate.isNullOrEmpty(mensagem)){
				mensagem = "Houve um erro no processamento do pagamento. Por este motivo ele foi desativado.";
			}
			
			recorrencia.setMensagem(mensagem);
			recorrencia.setStatus(RecorrenciaCartaoCredito.ERRO);
			
			recorrencia.setDadosBasicos(usuario, false);
			
			trxx.update(recorrencia, usuario);
			
			// a recorrencia foi salva, vamos anular os pagamentos programados
			PagamentoCartao pc = new PagamentoCartao();
			pc.setStatus(PagamentoCartao.PROGRAMADO);
			// Payments to annul are matched by status, the recurrence's profile and card, not by
			// recurrence id; when pag is given the search narrows to that one payment, and only if
			// it is still programmed.
			pc.set_idPerfil(recorrencia.get_idPerfil());
			pc.setIdCartaoCredito(recorrencia.getIdCartaoCredito());
			
			if(pag != null){
				pc.setIdPagamentoCartao(pag.getIdPagamentoCartao());
			}
			
			ArrayList<PagamentoCartao> pagamentosProgramados = findByOthersFields(pc, trxx ,usuario);
			if(!pagamentosProgramados.isEmpty()) {
				CartaoCreditoManager ccm =  ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class);
				ccm.anularPagamentos(pagamentosProgramados , usuario , trxx);
			}
			
			// The notification is created after annulment in the same transaction, so an exception
			// while notifying rolls back the error status and the annulments too.
			criarNotificacaoErro(recorrencia, usuario, trxx , idTemplateEmail , mensagem);

			if(closeConnection){
				trxx.commitTransaction();
			}
			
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
				if(closeConnection){
				trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Emails the profile about the failure using the given template, with <ERRO_RECORRENCIA> in
	 * its body replaced by the message. It returns without sending when no template id is given,
	 * when the template is not found, or when the organization has no default email account; only
	 * the first and last cases write a log line.
	 */
	private void criarNotificacaoErro(RecorrenciaCartaoCredito recorrencia, Usuario usuario, Transaction trxx , Integer idTemplateEmail , String mensagemErro)throws RemoteException, GenericException {
		if(idTemplateEmail == null) {
			System.out.println("RecorrenciaCartaoCreditoManagerImpl.criarNotificacaoErro() nao há uma configuracao de conta e template para avisar o aluno.");
			return;
		}
	
		TemplateEmail template = new TemplateEmail();
		template.setIdTemplateEmail(idTemplateEmail);
		// The template is read without the transaction argument, unlike the profile lookup below.
		template = findByOnlyPrimaryKey(template , usuario);
		
		if(template == null) {
			return;
		}
		
		IFacadeContaEmail fce = ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
		ContaEmail ce = fce.getEmailContaPadrao(recorrencia.getId_org() ,false, false);
		
		if(ce == null) {
			logger("RecorrenciaCartaoCreditoManagerImpl.criarNotificacaoErro() nao há uma conta padrão pra notificações.");
			return;
		}
		
		
		
		Perfil perfil = new Perfil();
		perfil.setIdPerfil(recorrencia.get_idPerfil());
		perfil = findByOnlyPrimaryKey(perfil, trxx, usuario);
		
		String msg = template.getMensagem();
		msg = msg.replace("<ERRO_RECORRENCIA>" , mensagemErro);
		
		NotificacaoMensagemManager nmm = ObjectManagerServerCache.getInstance().getInstance(NotificacaoMensagemManager.class);
		// The recurrence id and the RECORRENCIA_CARTAO label travel with the notification, tying
		// the email to this recurrence; the recipient address is the profile's own email.
		nmm.criarNotificacaoEmail(
				recorrencia.get_idPerfil(), 
				NotificacaoMensagemTipoDestinatario.PERFIL ,
				perfil.getEmail(), 
				ce.getIdContaEmail(), 
				recorrencia.getId_org(), 
				template.getTitulo(), 
				msg, 
				template.getRodape(), 
				recorrencia.getIdRecorrenciaCartaoCredito(), 
				"RECORRENCIA_CARTAO", 
				perfil, 
				usuario, 
				trxx, 
				null);
	}

	@Override
	public List<RecorrenciaCartaoCreditoPagamento> findRecorreciaParaPerfil(Integer idPerfil, String status) throws GenericException, RemoteException {
		// Starting from 1=1 lets every later filter be appended with a leading and.
		StringBuilder where = new StringBuilder(" 1=1 ");
		where.append(" and p.id_perfil = " + idPerfil + "  ");

		// A null or empty status returns payments of every status for the profile.
		if (!Validate.isNullOrEmpty(status)) {
			// escapa o valor antes de montar o literal SQL
			String statusEscapado = status.replace("\\", "\\\\").replace("'", "''");
			where.append("and pg.status = '" + statusEscapado + "'");
		}

		// Results come back ordered by pg.data_pagamento.
		return findByOthersFields(new RecorrenciaCartaoCreditoPagamento(), null, where.toString(), " pg.data_pagamento ", null);
	}
}
