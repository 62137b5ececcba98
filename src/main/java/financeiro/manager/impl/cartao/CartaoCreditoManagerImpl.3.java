package financeiro.manager.impl.cartao;

import base.beansutils.FinanceiroUtil;
import base.docs.beans.DefaultRuntimeExtraParameter;
import base.manager.mail.IFacadeContaEmail;
import base.manager.notificacao.NotificacaoMensagemManager;
import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.email.NotificacaoMensagemTipoDestinatario;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.manager.impl.boleto.BoletoGatewayPool;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.RecebimentoCartao;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartaoRecebimento;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Manages card payments. Every method here opens its own transaction when trx is null, and then
 * commits and closes it itself; when a transaction is passed in, the caller commits, but any
 * failure here still rolls it back.
 */
public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

	/**
	 * Returns the non-cancelled transactions linked to the payment through
	 * tb_pagamento_cartao_transacao, ordered by due date. The list is empty when none match.
	 */
	private ArrayList<Transacao> findTransacoesPagamentoCartao(PagamentoCartao pagamento, Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction(); 
			ArrayList<Transacao> trans = new ArrayList<Transacao>();
			
			Transacao t = new Transacao();
			String where = " t.id_transacao in (" +
					"		select " +
					"			cart.id_transacao " +
					"		from " +
					"			tb_pagamento_cartao_transacao cart " +
					"		where " +
					"			cart.id_transacao = t.id_transacao " +
					"			and cart.id_pagamento_cartao = "+pagamento.getIdPagamentoCartao()+"" +
					"	) " + 
					" and t.status <> '"+Transacao.CANCELADO+"' ";
			trans = this.findByOthersFields(t, trx, usuario, where, " t.data_vencimento ", null);
		

			if(closeConnection){
				trx.commitTransaction();
			}
			return trans;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				// The rollback runs even on a caller's transaction, and the error is then rethrown
				// wrapped in GenericException.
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
		} finally{
			try {
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Returns the profile's active, open transactions (as payer), ordered by due date, that a new
	 * recurring card charge may cover.
	 */
	@Override
	public ArrayList<Transacao> findTransacoesCriarRecorrencia(Perfil perfil,
			Usuario usuario, Transaction trx) throws GenericException, RemoteException {

			
			boolean closeConnection = false;
			if(trx == null){
				trx = DataModulo.newTransaction();
				closeConnection = true;
			}
			try {
				trx.startTransaction(); 
				ArrayList<Transacao> trans = new ArrayList<Transacao>();
				

				Transacao t = new Transacao();
				t.setStatus(Transacao.ATIVO);
				t.setSituacao(Transacao.ABERTO);
				t.setIdPagador(perfil.getIdPerfil());
				
				// A transaction is excluded only if some linked card payment is outside this
				// failed/reversed list. A transaction whose only attempts were denied, voided,
				// refunded, aborted or cancelled stays eligible.
				String where = " t.id_transacao not in (select "
						+ "		cart.id_transacao "
						+ "	from "
						+ "		tb_pagamento_cartao_transacao cart "
						+ "		inner join tb_pagamento_cartao pag on pag.id_pagamento_cartao = cart.id_pagamento_cartao "
						+ "	where "
						+ "		cart.id_transacao = t.id_transacao "
						+ "		and pag.status not in ('NEGADO', 'ANULADO', 'REEMBOLSADO', 'ABORTADO', 'CANCELAMENTO') ) ";
				trans = this.findByOthersFields(t, trx, usuario, where, " t.data_vencimento ", null);
			
			
	
				if(closeConnection){
					trx.commitTransaction();
				}
				return trans;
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
			} finally{
				try {
					if(closeConnection){
						trx.closeConnection();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
	}
	
	/**
	 * Efetiva o pagamento por cartão: cancela os boletos abertos das transações,
	 * recebe as transações, vincula os recebimentos ao pagamento e envia o e-mail de confirmação.
	 */
	@Override
	public void efetivarPagamentoCartao(final PagamentoCartao pagamento, final Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		LogController.getInstance().print("CartaoCreditoManagerImpl.efetivarPagamentoCartao() - Id Pagamento Cartão: " + pagamento.getIdPagamentoCartao() +
				(!Validate.isNullOrEmpty(usuario.getIdUsuario().toString())? " Id Usuário: " + usuario.getIdUsuario() + " Data: " + DateUtil.getTimestamp():""));
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction(); 
			Timestamp dataRec = pagamento.getDataPagamento();

			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(pagamento.getIdGateway());
			gateway = (CartaoCreditoGateway) this.findByPrimaryKey(gateway, usuario);

			ArrayList<Transacao> trans = this.findTransacoesPagamentoCartao(pagamento, usuario, trx);
			// This check runs before any write, so an empty list aborts with nothing changed.
			if(Validate.isEmpty(trans)){
				throw new GenericException("Não foi possível confirmar o pagamento por cartão, pois a parcela recebida não se encontra ATIVA no financeiro do aluno."+
						"\n" +
						"Verifique as transações canceladas e tente novamente!");
			}
			
			TransacaoManager tm = (TransacaoManager) ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			// Charges and discounts are computed as of the payment date, not today, so the amount
			// due matches what the card paid for.
			trans = tm.carregaEncargosEDescontos(trans, DateUtil.getSQLDate(dataRec), usuario);			

			AgenciaConta ac = new AgenciaConta();
			ac.setIdAgenciaConta(gateway.getIdAgenciaConta());
			ac.setStatus(AgenciaConta.ATIVO);
			// The gateway's account must exist and be active; otherwise the whole payment is
			// aborted.
			ac = (AgenciaConta) this.findByPrimaryKey(ac, trx, usuario);
			if(ac == null){
				throw new GenericException("Agencia conta não está configurada para este gateway de pagamento");
			}
			
			// buscar os boletos para cancelar
			String where = " b.id_boleto IN (" +
					"		SELECT" +
					"			bt.id_boleto" +
					"		FROM " +
					"				tb_boleto_transacao bt " +
					"		WHERE " +
					"			bt.id_transacao IN ("+StringUtil.commafyIds(trans, "idTransacao")+") " +
					" ) ";
			Boleto b = new Boleto();
			b.setStatus("ABERTO");
			ArrayList<Boleto> boletos = this.findByOthersFields(b, trx, usuario, where, "", null);
			for (Boleto bol : boletos) {
				BoletoRegistro br = new BoletoRegistro();
				br.setIdBoleto(bol.getIdBoleto());
				// A boleto is cancelled only when its registration is authorized or awaiting
				// authorization. Boletos without such a registration stay ABERTO.
				br = (BoletoRegistro) this.findByPrimaryKey(br, trx, usuario, " br.status in ('"+BoletoRegistroStatus.AUTORIZADO+"', '"+BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO+"') ");
				if(br != null){
					br.setStatus(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO);
					br.setDadosBasicos(usuario, false);
					br.setObsIntegracao("Cancelamento solicitado por recebimento pix");
					trx.update(br, usuario);
					
					// add para cancelar no gateway
					BoletoGatewayPool.getInstance().addToCancelar(br);
					
					// cancelar boletos
					bol.setStatus("CANCELADO");
					bol.setDadosBasicos(usuario, false);
					trx.update(bol, usuario);
				}
			}
				
			// Transactions with nothing left to pay are not received again. The steps after this
			// block still link existing receipts and send the email.
			boolean possuiTransacoesParaRecebimento = false;
			for (Transacao t : trans) {
				if(t.getValorAPagar() != null && t.getValorAPagar() > 0){ 
					possuiTransacoesParaRecebimento = true;
					break;
				}
			}
			if(possuiTransacoesParaRecebimento){
				// criar o cadastro de recebimento por conciliador
				RecebimentoCartao cartao = null;
				// A conciliation record is created only when the payment carries installments;
				// otherwise null is passed as the card receipt.
				if(Validate.isNotEmpty(pagamento.getParcelas())){
					cartao = this.criarRecebimentoCartaoConciliacaoToGateway(pagamento, gateway, usuario, trx);
				}
				
				// With a single transaction, any surplus is received as a charge on it; with
				// several, null is passed.
				String tratamentoSobra = trans.size() > 1? null : "RECEBER_COMO_ENCARGOS"; // é apenas uma parcela a ser recebida portanto coloca a sobra se existir como encargo
				// A card installment fee overrides the surplus rule and is split evenly across the
				// transactions, rounded to 2 decimals.
				if(pagamento.getValorEncargoParcelamento() != null){
					
					tratamentoSobra = null;
					// For example, 10.00 over 3 transactions gives 3.33 each.
					Double valorEncargoProporcional = FinanceiroUtil.divide(pagamento.getValorEncargoParcelamento(), trans.size(), 2);
					Double veAplicado = 0.00;
					for (Transacao t : trans) {
						TransacaoEncargo te = new TransacaoEncargo();
						te.setPeriodo(TransacaoEncargo.VISTA);
						te.setValor(valorEncargoProporcional);
						te.setDescricao("Encargo de parcelamento por cartão de crédito");
						te.setConvenio(false);
						te.setIdEncargo(gateway.getIdEncargoParcelamento());
						t.getEncargos().add(te);
						veAplicado = FinanceiroUtil.soma(veAplicado, valorEncargoProporcional, 2);
					}
					
					// verifica se o valor ajustado foi certinho, se nao coloca a diff no último encargo da 1a transação
					if(veAplicado.doubleValue() != pagamento.getValorEncargoParcelamento().doubleValue()){
						Double diff = FinanceiroUtil.subtrai(pagamento.getValorEncargoParcelamento(), veAplicado, 2);
						// The last charge of the first transaction is the fee just appended by the
						// loop above.
						TransacaoEncargo te = (TransacaoEncargo) trans.get(0).getEncargos().get(trans.get(0).getEncargos().size()-1);
						te.setValor(FinanceiroUtil.soma(te.getValor(), diff, 2));
					}
					
					for (Transacao t : trans) {
						// Recalculates the amount due so it includes the new fee before receiving.
						tm.calculaEncargosEDescontos(t, t.getEncargos(), t.getDescontos(), t.getItens(), DateUtil.getSQLDate(dataRec), usuario, trx);
					}
				}
					
				// The amount received is the full card payment value.
				tm.receberTransacao(trans, ac, null, dataRec, null, "Recebido SWA.PAY", gateway.getIdTipoRecebimento(), pagamento.getValorPagamento(), null, null, cartao, false, null, usuario, tratamentoSobra, trx);
			}

			TransacaoRecebimento trs = new TransacaoRecebimento();
			trs.setStatus("ATIVO");
			trs.setIdAgenciaConta(ac.getIdAgenciaConta());
			trs.setIdTipoRecebimento(gateway.getIdTipoRecebimento());

			String ids = StringUtil.commafyIds(trans, "idTransacao");
			// Links every active receipt for these transactions on the payment date with this
			// account and receipt type. This includes receipts not created by this call.
			ArrayList<TransacaoRecebimento> recs = this.findByOthersFields(trs, trx, usuario, " date(tr.data_recebimento) = date('"+ Util.dateFormat.format(dataRec) +"') "+
																																" and tr.id_transacao in ("+ids+") ", "", null);
			
			for (TransacaoRecebimento tr : recs) {
				PagamentoCartaoRecebimento rec = new PagamentoCartaoRecebimento();
				rec.setIdPagamentoCartaoRecebimento(getGen(rec, trx));
				rec.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
				rec.setIdTransacaoRecebimento(tr.getIdTransacaoRecebimento());
				rec.setDadosBasicos(usuario, true);
				trx.insert(rec, usuario);
			}	
			
			// enviar email de confirmacao
			this.enviarEmailConfirmacaoPagamento(pagamento, usuario, trx);

			if(closeConnection){
				trx.commitTransaction();
			}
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
		} finally{
			try {
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}	
	}
	
	/**
	 * Inserts the card receipt and its installments. The payment's own installment objects are
	 * updated in place with their new ids and the link to the receipt.
	 */
	private RecebimentoCartao criarRecebimentoCartaoConciliacaoToGateway(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, Transaction trx) throws GenericException{
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction();
			RecebimentoCartao recebimentoCartao = new RecebimentoCartao();
			recebimentoCartao.setIdTipoRecebimento(gateway.getIdTipoRecebimento());
			recebimentoCartao.setDataPagamento(DateUtil.getSQLDate(pagamento.getDataPagamento()));
			recebimentoCartao.setIdAgenciaConta(gateway.getIdAgenciaConta());
			recebimentoCartao.setIdPerfil(pagamento.get_idPerfil());
			recebimentoCartao.setValorPagamento(pagamento.getValorPagamento());
			recebimentoCartao.setTitular(pagamento.get_nome());
			recebimentoCartao.setCodigo(pagamento.getCodigoPagamento());
			recebimentoCartao.setIdRecebimentoCartao(getGen(recebimentoCartao, trx));
			recebimentoCartao.setDadosBasicos(usuario, true);
			trx.insert(recebimentoCartao, usuario);
			
			
			for (RecebimentoCartaoParcela parc : pagamento.getParcelas()) {
				parc.setIdRecebimentoCartaoParcela(getGen(parc, trx));
				parc.setDadosBasicos(usuario, true);
				parc.setIdRecebimentoCartao(recebimentoCartao.getIdRecebimentoCartao());
				trx.insert(parc, usuario);
			}
			
			if(closeConnection){
				trx.commitTransaction();
			}
			
			return recebimentoCartao;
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
		} finally{
			try {
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}	
	}
	
	/**
	 * Queues the payment confirmation email for the payer's profile. It returns silently when no
	 * template is configured, when there is no default email account, or when the template is not
	 * found.
	 */
	protected void enviarEmailConfirmacaoPagamento(PagamentoCartao pagamento, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(pagamento.getId_org());
		config = (ConfiguracaoFinanceiro) super.findByCache(config, usuario);
		if(config.getPortalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento() == null){
			System.out.println("CartaoCreditoManagerImpl.enviarEmailConfirmacaoPagamento() nao há uma configuracao de conta e template para avisar o aluno.");
			return;
		}
		
		IFacadeContaEmail fce = (IFacadeContaEmail) ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
		ContaEmail ce = fce.getEmailContaPadrao(pagamento.getId_org(), false, false);
		if(ce == null){
			System.out.println("CartaoCreditoManagerImpl.enviarEmailConfirmacaoPagamento() nao há uma conta padrão pra notificações.");
			return;
		}
		
		Perfil perfil = new Perfil();
		perfil.setIdPerfil(pagamento.get_idPerfil());
		// The profile is read through the caller's transaction.
		perfil = (Perfil) this.findByOnlyPrimaryKey(perfil, trxx, usuario);
		
		TemplateEmail template = new TemplateEmail();		
		template.setIdTemplateEmail(config.getPortalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento());
		template = (TemplateEmail) this.findByOnlyPrimaryKey(template, usuario);
		
		if(template == null){
			System.out.println("CartaoCreditoManagerImpl.enviarEmailConfirmacaoPagamento() not found");
			return;
		}
		
		// remove o marcador de erro de recorrência da mensagem
		String msg = template.getMensagem();
		// The <ERRO_RECORRENCIA> marker is blanked out, since this message reports a successful
		// payment.
		msg = msg.replace("<ERRO_RECORRENCIA>", "");
		
		NotificacaoMensagemManager man = (NotificacaoMensagemManager) ObjectManagerServerCache.getInstance().getInstance(NotificacaoMensagemManager.class); 					
		man.criarNotificacaoEmail(pagamento.get_idPerfil(), NotificacaoMensagemTipoDestinatario.PERFIL, perfil.getEmail(), ce.getIdContaEmail(), pagamento.getId_org(), template.getTitulo(), 
				msg, template.getRodape(), pagamento.getIdPagamentoCartao(), "CONFIRMACAO_PGTO_CARTAO", perfil, usuario, trxx, null);
		
	}

	/**
	 * Sends the payment to the processor named by its gateway. An unrecognized gateway name
	 * returns the payment untouched. When unsave is set, nothing is committed here, even on an own
	 * transaction.
	 */
	@Override
	public PagamentoCartao authorizePagamentoToGateway(PagamentoCartao pagamento, Usuario usuario, boolean unsave, DefaultRuntimeExtraParameter params, Transaction trx)
			throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction();
			
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(pagamento.getIdGateway());
			gateway = (CartaoCreditoGateway) this.findByPrimaryKey(gateway, usuario);
			
			if("BRASPAG".equals(gateway.getGateway())){			
				pagamento = processAuthorizationBraspag(pagamento, gateway, usuario, unsave, trx);
			}else if("PJBANK".equals(gateway.getGateway())){
				pagamento = processAuthorizationPJBank(pagamento, gateway, usuario, unsave, trx);
			}else if("MAXIPAGO".equals(gateway.getGateway())){
				pagamento = processAuthorizationMaxipago(pagamento, gateway, usuario, unsave, trx);
			}else if("CIELO".equals(gateway.getGateway())){
				pagamento = processAuthorizationCielo(pagamento, gateway, usuario, unsave, trx);
			}else if("ASAAS".equals(gateway.getGateway())){
				pagamento = processAuthorizationAsaas(pagamento, gateway, usuario, unsave, trx);
			}else if("GETNET".equals(gateway.getGateway())){
				// Only GETNET receives the extra runtime parameters.
				pagamento = processAuthorizationGetnet(pagamento, gateway, usuario, unsave, params, trx);
			}
			
			if(closeConnection && !unsave){
				trx.commitTransaction();
			}
			return pagamento;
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
		} finally{
			try {
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

}
