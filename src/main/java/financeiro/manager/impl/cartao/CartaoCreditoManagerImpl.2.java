package financeiro.manager.impl.cartao;

import base.beansutils.FinanceiroUtil;
import base.docs.beans.DefaultRuntimeExtraParameter;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.boleto.MaxipagoConsumer;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.webservice.cielo.CieloServiceImpl;
import financeiro.webservice.cielo.ecommerce.CardToken;
import financeiro.webservice.getnet.GetnetService;
import financeiro.webservice.getnet.beans.cartao.GetnetCartaoCreditoResponse;
import financeiro.webservice.maxipago.DataContract.NonTransactional.ApiResponse;
import financeiro.webservice.maxipago.MaxipagoServiceImpl;
import financeiro.webservice.pjbank.PJBankServiceImpl;
import financeiro.webservice.pjbank.transientes.PJBankCartao;
import financeiro.webservice.pjbank.transientes.PJBankRetornoCartaoToken;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

	@SuppressWarnings("unused")
	private CartaoCredito tokenizarCartaoMaxipago(CartaoCredito cartao, CartaoCreditoGateway gateway,Usuario usuario, Transaction trx) throws GenericException {
		try {
			// verifica se o consumer já existe
			MaxipagoConsumer mc = new MaxipagoConsumer();
			mc.setIdPerfil(cartao.getIdPerfil());
			mc.setAmbiente(gateway.get_ambiente());
			// The consumer is keyed by perfil and environment, so each perfil is registered with
			// Maxipago once per environment.
			mc = (MaxipagoConsumer)super.findByPrimaryKey(mc, usuario);

			if(mc==null || mc.getIdPerfil()==null) {
				// cadastrar o consumer
				Perfil p = new Perfil();
				p.setIdPerfil(cartao.getIdPerfil());
				p = (Perfil)super.findByOnlyPrimaryKey(p, usuario); 
				ApiResponse response = MaxipagoServiceImpl.getInstance().addConsumer(gateway, p);
				if(response==null || response.getResult()==null || response.getResult().getCustomerId()==null)
					throw new GenericException("Erro ao cadastrar consumer Maxipago");

				// A legal entity is identified by CNPJ and anyone else by CPF. customerIdExt
				// becomes the perfil id, a hyphen, then that document.
				String cpf = "JURIDICA".equals(p.getTipoPessoa()) ? p.getCnpj() : p.getCpf();

				mc = new MaxipagoConsumer();
				mc.setIdPerfil(cartao.getIdPerfil());
				mc.setAmbiente(gateway.get_ambiente());
				mc.setCustomerId(response.getResult().getCustomerId());
				mc.setCustomerIdExt(p.getIdPerfil() + "-" + cpf);
				trx.insert(mc, usuario);
			}

			// Reads the consumer back inside the transaction, so a row inserted just above is
			// found before the card is stored.
			mc = new MaxipagoConsumer();
			mc.setIdPerfil(cartao.getIdPerfil());
			mc.setAmbiente(gateway.get_ambiente());
			mc = (MaxipagoConsumer)super.findByPrimaryKey(mc, trx,usuario);

			if(mc==null || mc.getIdPerfil()==null) {
				throw new GenericException("Erro ao obter consumer Maxipago");
			}

			ApiResponse cardToken = MaxipagoServiceImpl.getInstance().addCardOnFile(gateway, cartao, mc);
			if(cardToken==null || cardToken.getResult()==null || Validate.isNullOrEmpty(cardToken.getResult().getToken())) {
				throw new GenericException("Não foi possivel criptografar o cartão no adquirente Maxipago");
			}

			String generatedToken = cardToken.getResult().getToken();

			// adiciona mascara para gravar o numero do cartão
			String numero = "**** **** **** "+cartao.getNumeroCartao().substring(cartao.getNumeroCartao().length()-4,cartao.getNumeroCartao().length());

			cartao.setNumeroCartao(numero);
			cartao.setToken(generatedToken);

			return cartao;

		}catch(Exception e) {
			throw new GenericException(e);
		}
	}

	@SuppressWarnings("unused")
	private CartaoCredito tokenizarCartaoCielo(CartaoCredito cartao, CartaoCreditoGateway gateway) throws GenericException {
		try {
			CardToken cardToken = CieloServiceImpl.getInstance().tokenizarCartao(gateway,cartao);
			String generatedToken = cardToken.getCardToken();

			if(Validate.isNullOrEmpty(generatedToken))
				throw new GenericException("Não foi criptografar o cartão no adquirente Cielo");

			// adiciona mascara para gravar o numero do cartão
			String numero = "**** **** **** "+cartao.getNumeroCartao().substring(cartao.getNumeroCartao().length()-4,cartao.getNumeroCartao().length());

			cartao.setNumeroCartao(numero);
			cartao.setToken(generatedToken);

			return cartao;

		}catch(Exception e) {
			throw new GenericException(e);
		}
	}

	@SuppressWarnings("unused")
	private CartaoCredito tokenizarCartaoPjBank(CartaoCredito cartao, CartaoCreditoGateway gateway) throws Exception {
		PJBankCartao pjCartao = new PJBankCartao();
		String dataClean = cartao.getDataValidade();
		// Expects the month in the first two characters and the year in the last four, as in
		// MM/YYYY. A shorter string throws.
		String mes = dataClean.substring(0,2);
		String ano = dataClean.substring(dataClean.length()-4,dataClean.length());

		pjCartao.setMes_vencimento(mes);
		pjCartao.setAno_vencimento(ano);
		pjCartao.setCodigo_cvv(cartao.getCodigoSeguranca());
		pjCartao.setCpf_cartao(cartao.get_cpf());
		pjCartao.setEmail_cartao(cartao.get_email());
		pjCartao.setNome_cartao(cartao.getTitularCartao());
		pjCartao.setNumero_cartao(cartao.getNumeroCartao());

		PJBankRetornoCartaoToken retorno = PJBankServiceImpl.getInstance().cartaoCriarToken(pjCartao, gateway.get_pjbankChave(), gateway.get_pjbankCredencial(), gateway.get_ambiente());
		if(retorno!=null) {
			// Only 200 or 201 count as success, and any other status throws with the acquirer's
			// message. On success with an empty token, the card is returned with its number
			// unmasked and no token.
			if(StringUtil.in(retorno.getStatus(),"200","201")) {
				if(!Validate.isNullOrEmpty(retorno.getToken_cartao())) {
					// Keeps only the last four digits, for example 4111111111111111 becomes ****
					// **** **** 1111. A number shorter than four characters throws. The full
					// number on the object is overwritten.
					String numero = "**** **** **** "+cartao.getNumeroCartao().substring(cartao.getNumeroCartao().length()-4,cartao.getNumeroCartao().length());

					cartao.setNumeroCartao(numero);
					cartao.setToken(retorno.getToken_cartao());
					cartao.setBandeira(retorno.getBandeira().toUpperCase());
				}
			} else {
				throw new GenericException(retorno.getMsg());
			}
		} else {
			throw new GenericException("Falha ao adicionar cartão. Não foi obtida resposta do adquirente.");
		}

		return cartao;
	}

	private CartaoCredito tokenizarCartaoGetnet(CartaoCredito cartao, Integer idPerfil, CartaoCreditoGateway gateway,Usuario usuario) throws RemoteException,GenericException {
		if(gateway == null || gateway.getIdBoletoGateway() == null) {
			throw new GenericException("Informe um gateway de cartão de crédito válido");
		} else {
			if(idPerfil == null) {
				throw new GenericException("Erro crítico: Informe o código do perfil");
			} else { 
				// sem id de cliente na integradora, usa o id do perfil
				if(Validate.isNullOrEmpty(cartao.getIdClienteIntegradora())) {
					cartao.setIdClienteIntegradora(idPerfil+""); 
				}
					
				// tokenizar cartão no adquirente
				GetnetCartaoCreditoResponse cartaoResponse = GetnetService.getInstance().salvarCofreGetnet(cartao, gateway, usuario,  
						(SwaPayManager) ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class));

				if(cartaoResponse==null || Validate.isNullOrEmpty(cartaoResponse.getNumberToken())) {
					throw new GenericException("Ocorreu um erro ao obter o token do cartão com a integradora");
				} else {

					// adiciona mascara para gravar o numero do cartão
					String numero = "**** **** **** "+cartao.getNumeroCartao().substring(cartao.getNumeroCartao().length()-4,cartao.getNumeroCartao().length());

					cartao.setNumeroCartao(numero);
					// The stored token is the card id from the response, although the check above
					// tests getNumberToken.
					cartao.setToken(cartaoResponse.getCardId()); 

					return cartao;
				}
			}
		} 		
	}

	@Override
	public PagamentoCartao criarPagamentoCartao(ArrayList<Transacao> transacoes, CartaoCredito cartao, CartaoCreditoGateway gateway, Timestamp dataPagamento, String status, String origem, Double valorPagamento, Integer numeroParcelas, boolean ignoreAuthorization, String baseUrlToWebhook, DefaultRuntimeExtraParameter params, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		// With no transaction given, this method owns a new one and is the only party that commits
		// and closes it. With one given, the caller must commit it.
		boolean closeConnection = false;
		if(trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			try {
				trx.startTransaction();

				TransacaoManager tm = (TransacaoManager)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

				for(Transacao t : transacoes) {
					t = tm.calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(dataPagamento), usuario, trx);					
				}	
				
				// Valida se a transação possui pagamentos que nao foram negados
				validaPagamentoCartaoTransacao(transacoes, usuario, trx);
				
				
				PagamentoCartao pagto = new PagamentoCartao();
				pagto.setIdPagamentoCartao(getGen(pagto,trx));
				pagto.setOrigem(origem);
				pagto.setIdCartaoCredito(cartao.getIdCartaoCredito());
				pagto.setIdGateway(gateway.getIdCartaoCreditoGateway());
				pagto.setValorPagamento(valorPagamento);
				pagto.setNumeroParcelas(numeroParcelas);
				pagto.setStatus(status);
				pagto.setDataPagamento(dataPagamento);


				Double valorTransacoes = 0.0;
				for(Transacao t : transacoes) {
					// The sum is rounded to 2 decimals at each step, so the comparison below works
					// on cent values.
					valorTransacoes = FinanceiroUtil.soma(valorTransacoes,t.getValorAPagar(),2);
				}

				// Any excess over the summed transaction values is recorded as an installment
				// charge. For example, 100.00 + 50.00 paid as 157.50 records 7.50. When the
				// payment is equal or lower, no charge fields are set. valorPagamento must not be
				// null, since it is unboxed here.
				if(valorPagamento > valorTransacoes) {
					Double encargosParcelamento = FinanceiroUtil.subtrai(valorPagamento, valorTransacoes, 2);
					pagto.setValorEncargoParcelamento(encargosParcelamento);
					pagto.setIdEncargoParcelamento(gateway.getIdEncargoParcelamento());
				}

				pagto.setPjbankAmbienteCriacao(gateway.get_ambiente());
				pagto.setPjbankWebhook(baseUrlToWebhook);
				pagto.setMaxipagoAmbienteCriacao(gateway.get_ambiente());
				pagto.setCieloAmbienteCriacao(gateway.get_ambiente());
				pagto.setAsaasAmbienteCriacao(gateway.get_ambiente());
				pagto.setGetnetAmbienteCriacao(gateway.get_ambiente());
				
				String descricaoCobranca = "";

				// Only the first transaction feeds the description and due date. The list must
				// hold at least one element, because get(0) throws on an empty list.
				descricaoCobranca+="parcela "+transacoes.get(0).getNumeroParcela()+" - "+transacoes.get(0).get_pagador()+" - "+transacoes.get(0).getMotivo()+" - "+transacoes.get(0).get_descricaoOrg();

				pagto.setAsaasDescricaoCobranca(descricaoCobranca);
				pagto.setAsaasDataVencimento(transacoes.get(0).getDataVencimento());
				pagto.setDadosBasicos(usuario,true);

				trx.insert(pagto, usuario);
				// Reloads the row inside the same transaction, so the returned object reflects
				// what was persisted.
				if(pagto.getIdPagamentoCartao()!=null) {
					pagto = (PagamentoCartao) findByOnlyPrimaryKey(pagto, trx,usuario);
				}

				vincularTransacoesPagamentoCartao(transacoes, pagto, usuario, trx);

				// When true, the payment stays stored with the given status and the gateway is not
				// contacted.
				if(!ignoreAuthorization) {
					pagto = authorizePagamentoToGateway(pagto, usuario, false, params, trx);			
				}

				if(closeConnection)
					trx.commitTransaction();

				return pagto;

			}catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if(closeConnection)
					trx.closeConnection();

			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Methodo verifica se a transações estão disponiveis para realizar pagamento
	 * @param transacoes
	 * @param usuario
	 * @param trx
	 * @throws GenericException
	 * @throws RemoteException
	 */
	private void validaPagamentoCartaoTransacao(List<Transacao> transacoes, Usuario usuario,Transaction trx) throws GenericException, RemoteException {
		// Verifica se já ha uma transacao cadastrada junto ao gateway e que não esta negada
		String where = " pct.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") "+
				"\t\tand pag.status not in ( '"+"NEGADO"+"', "+
				" '"+"ANULADO"+"' , "+
				" '"+"REEMBOLSADO"+"', "+ 
				" '"+"ABORTADO"+"', "+ 
				" '"+"CANCELAMENTO"+"'      ) ";
		List<PagamentoCartaoTransacao> pagamentos = findByOthersFields(new PagamentoCartaoTransacao(), trx,usuario, where, null, null);
		
		if(!Validate.isEmpty(pagamentos)) {
			throw new GenericException("A transação informada possui um pagamento por cartão efetuado.\n" + 
					"Consulte sua fatura e entre em contato com sua instituição.");
		}
		
	}

	@Override
	public ArrayList<PagamentoCartao> criarRecorrenciaCartao(ArrayList<Transacao> transacoes, String origem, CartaoCredito cartao, CartaoCreditoGateway gateway, Timestamp dataPrimeiroPagamento, Usuario usuario,Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try{
			try{
				trx.startTransaction();

				ArrayList<PagamentoCartao> pagamentos = new ArrayList<PagamentoCartao>();

				Calendar calendar = Calendar.getInstance();

				TransacaoManager tmanager = (TransacaoManager)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				
				boolean isPrimeira = true;			

				for(Transacao transacao : transacoes){

					// antecipa o vencimento pelos dias de antecipação de recorrência do gateway
					Timestamp dataVenc = new Timestamp(transacao.getDataVencimento().getTime()); 
					// Moves the due date back by the gateway's anticipation days. For example, a
					// due day of 10 with 3 days gives day 7. The copy keeps the transaction's own
					// date unchanged.
					if(gateway.getDiasAntecipacaoRecorrencia() !=null) {
						dataVenc = DateUtil.adicionaDias(dataVenc, (gateway.getDiasAntecipacaoRecorrencia()*-1));
					}

					// seta a data do primeiro pagamento
					if(isPrimeira) {
						// The first transaction ignores the anticipation and uses
						// dataPrimeiroPagamento exactly. Only the following ones are moved back.
						dataVenc = dataPrimeiroPagamento;
						isPrimeira = false;
					}

					calendar.setTime(dataVenc);

					// A single-installment, fixed-day schedule lets TransacaoManager resolve the
					// actual payment date. When it returns a dataFixa, that date wins over
					// dataVenc.
					FormaPagamento fp = new FormaPagamento();
					fp.setNumeroParcelas(1);
					fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
					// Calendar.MONTH is zero-based (January is 0), so 1 is added for
					// FormaPagamento.
					fp.setMesInicio(calendar.get(Calendar.MONTH)+1);
					fp.setAnoInicio(calendar.get(Calendar.YEAR));
					fp.setTipoVencimento("DIA_FIXO");

					ArrayList<FormaPagamento> parcs = tmanager.getVencimentosFormaPagamento(fp, usuario);
					fp = null;
					if(!Validate.isEmpty(parcs))
						fp = parcs.get(0);

					Timestamp dataParaPagamento = null;

					// usa a data fixa calculada, quando houver
					if(fp!=null && fp.getDataFixa()!=null) {
						dataParaPagamento = new Timestamp(fp.getDataFixa().getTime());
					} else {
						dataParaPagamento = dataVenc;
					}

					// Charges and discounts are recalculated for the date the card will actually
					// be charged.
					transacao = tmanager.calculaEncargosEDescontos(transacao, null, null, null, DateUtil.getSQLDate(dataParaPagamento), usuario, trx);

					ArrayList<Transacao> trans = new ArrayList<Transacao>();
					trans.add(transacao);

					// Passes the same transaction, so the nested call neither commits nor closes
					// it, and every scheduled payment is committed together at the end.
					// Authorization is skipped, each payment is one installment, and the amount
					// falls back to getValor when getValorAPagar is null.
					PagamentoCartao criarPagamentoCartao = criarPagamentoCartao(trans, cartao, gateway, dataParaPagamento, "PROGRAMADO", origem, 
							(transacao.getValorAPagar() == null) ? transacao.getValor() : transacao.getValorAPagar(), 1, true, null, null, usuario, trx);
					pagamentos.add(criarPagamentoCartao);
				}

				if(closeConnection)
					trx.commitTransaction();

				return pagamentos;
			}catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if(closeConnection)
					trx.closeConnection();

			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public ArrayList<PagamentoCartaoTransacao> vincularTransacoesPagamentoCartao(ArrayList<Transacao> transacoes, PagamentoCartao pagamento, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			try {
				trx.startTransaction();

				String where = " pct.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+" ) "+
						"\tand pag.status not in ('NEGADO', 'ANULADO', 'REEMBOLSADO', 'ABORTADO', 'CANCELAMENTO') ";
				// Same blocking status list as validaPagamentoCartaoTransacao. A count above zero
				// rejects the whole batch before any link is inserted.
				Integer rowsQuery = countNumberRowsQuery(new PagamentoCartaoTransacao().toSelect(where, null), usuario, trx);

				if(rowsQuery!=null && rowsQuery>0){
					throw new GenericException("Não é possível realizar o pagamento desta transação, pois ela já possui agendamento ou já foi paga");
				}

				ArrayList<PagamentoCartaoTransacao> trans = new ArrayList<PagamentoCartaoTransacao>();	
				for(Transacao transacao : transacoes){
					PagamentoCartaoTransacao pct = new PagamentoCartaoTransacao();
					pct.setIdTransacao(transacao.getIdTransacao());
					pct.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
					pct.setIdPagamentoCartaoTransacao(getGen(pct,trx));
					pct.setDadosBasicos(usuario,true);
					trx.insert(pct, usuario);

					trans.add(pct);
				}

				if(closeConnection)
					trx.commitTransaction();

				return trans;

			}catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if(closeConnection)
					trx.closeConnection();

			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

}
