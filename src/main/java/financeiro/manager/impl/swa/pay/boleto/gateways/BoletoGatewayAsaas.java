/*
 * Connects the boleto gateway interface to the Asaas payment API. It registers boleto charges,
 * checks them for payment, cancels them and reads their payable line. It imports account statement
 * movements and links them to local boletos, card payments or Pix transactions. It also handles
 * sub-account onboarding: credentialing, payout bank account, documents, account status, automatic
 * transfer, API key recovery and balance. Each operation takes the environment and API token from
 * a BoletoGateway record, either passed in or loaded by primary key, calls a singleton Asaas
 * service, and copies the response onto the given entity. Some methods persist through an
 * ObjectManager, while others only mutate and return the entity for the caller to save.
 */
package financeiro.manager.impl.swa.pay.boleto.gateways;

import base.exception.RetryableOperationException;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.BoletoGatewayException;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;
import financeiro.manager.impl.swa.pay.ExtratoContaException;
import financeiro.manager.impl.swa.pay.SaldoContaException;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.asaas.AsaasClienteTipoGateway;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumentoAnexo;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import financeiro.webservice.AsaasServiceDuplicateEntryException;
import financeiro.webservice.AsaasServiceException;
import financeiro.webservice.asaas.AsaasService;
import financeiro.webservice.asaas.AsaasServiceCredenciamento;
import financeiro.webservice.asaas.AsaasServiceCustomer;
import financeiro.webservice.asaas.client.AsaasClientResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaDeleteResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaRequest;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaStatus;
import financeiro.webservice.asaas.cobranca.AsaasConsultaCobranca;
import financeiro.webservice.asaas.conta.AsaasConsultaConta;
import financeiro.webservice.asaas.conta.AsaasCreateAccountRequest;
import financeiro.webservice.asaas.conta.AsaasCreateAccountResponse;
import financeiro.webservice.asaas.conta.AsaasCreateBankAccountRequest;
import financeiro.webservice.asaas.conta.AsaasCreateBankAccountResponse;
import financeiro.webservice.asaas.conta.AsaasEnableAutomaticTransferRequest;
import financeiro.webservice.asaas.conta.AsaasEnableAutomaticTransferResponse;
import financeiro.webservice.asaas.conta.AsaasSaldoConta;
import financeiro.webservice.asaas.conta.AsaasSearchAccountResponse;
import financeiro.webservice.asaas.conta.AsaasStatusContaResponse;
import financeiro.webservice.asaas.conta.AsaasUpdateAccountBasicDataRequest;
import financeiro.webservice.asaas.conta.AsaasUpdateAccountBasicDataResponse;
import financeiro.webservice.asaas.documentacao.AsaasAnexoDocumentoResponse;
import financeiro.webservice.asaas.documentacao.AsaasDocumentacaoAnexoResponse;
import financeiro.webservice.asaas.documentacao.AsaasDocumentacaoResponse;
import financeiro.webservice.asaas.documentacao.AsaasDocumentacaoResponseWrapper;
import financeiro.webservice.asaas.extrato.AsaasExtratoResponse;
import financeiro.webservice.asaas.extrato.AsaasExtratoResponseWrapper;
import financeiro.webservice.asaas.seguranca.AsaasRecuperarChaveRequest;
import financeiro.webservice.asaas.seguranca.AsaasRecuperarChaveResponse;

import java.io.File;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.UnirestException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Stateless apart from the two fields, so every call works only from its arguments and the records
 * it loads; each method re-reads the gateway credentials it needs and never caches them between
 * calls.
 */
public class BoletoGatewayAsaas implements ISwaPayBoletoGateway {

	private SwaPayManager swaPayManager;
	/**
	 * Retry limit checked with a strict greater-than in validarQauntidadeTentativas, so with 3 a
	 * record at 3 attempts is still retried and one at 4 is refused.
	 */
	private int ASAAS_QUANTIDADE_MAXIMA_TENTATIVA_AUTORIZACAO = 3;

	public BoletoGatewayAsaas(SwaPayManager swaPayManager) {
		this.swaPayManager = swaPayManager;
	}
	
	@Override
	public BoletoRegistro registrar(BoletoRegistro bol, Usuario usuario, String baseUrlForWebhook) throws RemoteException, GenericException {
		try {
			// Same cached manager serves the gateway, profile, transaction, configuration and org
			// lookups below.
			BoletoGatewayManager om = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);			
			BoletoGateway bg = new BoletoGateway();
			bg.setIdBoletoGateway( bol.getIdBoletoGateway() );
			bg = om.findByPrimaryKey( bg, usuario );
			// Checked before any customer or charge is created, so an uncredentialed gateway
			// leaves nothing behind on Asaas.
			if( !AsaasServiceCredenciamento.getInstance().isContaCredenciada(bg) ) {
				throw new GenericException("O gateway '"+bg.getDescricao()+"' ainda não foi credenciado ou não está com status APROVADO" );
			}
			Perfil perfil = new Perfil();
			perfil.setIdPerfil( bol.get_idPagador() );
			perfil = om.findByPrimaryKey(perfil, usuario);
			
			// Only the first transaction of the boleto is examined; a payer name is added to the
			// description only when that transaction's payer differs from the boleto's payer.
			BoletoTransacao bt = new BoletoTransacao();
			bt.setIdBoleto( bol.getIdBoleto() );			
			ArrayList<BoletoTransacao> transacoesBoleto = (ArrayList<BoletoTransacao>) om.findByOthersFields( bt, usuario );
			String nomePagador = null;
			if( !transacoesBoleto.isEmpty() ) {
				bt = transacoesBoleto.get(0);
				if( !bt.get_idPagadorTransacao().equals(bol.get_idPagador()) ) {
					Perfil pagador = new Perfil();
					pagador.setIdPerfil(bt.get_idPagadorTransacao());
					pagador = om.findByPrimaryKey(pagador, usuario);
					ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
					config.setId_org( bol.get_idOrgBoleto() );
					config = om.findByCache(config, usuario);							
					// An adult's name is always used; a minor's name is used unless the org's
					// financial configuration hides minors' data on bank slips (flag equal to 1).
					if( DateUtil.isMaiorIdade( pagador.getDataNascimento() ) ) {
						nomePagador = pagador.getNome();
					}else{
						if( !Validate.eq( config.getOcultarDadosMenoresBoletoBancario(), 1 ) ) {
							nomePagador = pagador.getNome();
						}
					}
				}
			}
			// Org configuration is passed to the customer lookup below regardless of whether the
			// payer branch above ran.
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org( bol.get_idOrgBoleto() );
			config = om.findByCache(config, usuario);
			// Finds or creates the Asaas customer for the boleto's payer profile under this
			// gateway's environment and token, with the gateway's customer-notification flag and
			// BOLETO as the charge kind.
			AsaasCliente cliente = AsaasServiceCustomer.getInstance().obterClienteAsaas(perfil,
					usuario, 
					bg.getAmbiente(),
					bg.getAsaasTokenApi(),
					Validate.eq(bg.getAsaasHabilitarNotificacaoCliente(),1),
					AsaasClienteTipoGateway.BOLETO, 
					bol.getIdBoletoGateway(), 
					true,
					config, 
					"BOLETO");
			String descricaoOrg = null;
			// Org description is added only when the gateway flag equals 1; otherwise descricaoOrg
			// stays null unless a payer name follows.
			if( Validate.eq( bg.getAsaasAdicionarInfoOrganizacao(), 1 ) ) {
				Org org = new Org();
				org.setIdOrg( bol.get_idOrgBoleto() );
				org = om.findByPrimaryKey(org, usuario);
				descricaoOrg = org.getDescricao();
			}
			if( nomePagador != null ) {
				// Joins org and payer with " - ": org "X" and payer "Y" give "X - Y"; with no org
				// text the result is " - Y"; with no payer name the org text is used alone.
				descricaoOrg = (descricaoOrg == null ? "" : descricaoOrg) + " - " + nomePagador;
			}
			AsaasCobrancaRequest request = AsaasCobrancaRequest.createCobrancaBoletoRequest( bol, 
					cliente, 
					Validate.eq( bg.getAsaasHabilitarNotificacaoCliente(), 1 ),
					descricaoOrg);				
			AsaasCobrancaResponse ret = AsaasService.getInstance().criarCobranca(request, 
					bg.getAmbiente(), 
					bg.getAsaasTokenApi(),
					bol.get_idPagador(),
					"BOLETO",
					bol.getIdBoletoGateway());
			System.out.println(ret);
			// Registration success is recorded only after criarCobranca returns; any exception
			// above leaves the registro's status untouched.
			bol.setStatus( BoletoRegistroStatus.AUTORIZADO );
			bol.setStatusApi( BoletoRegistroStatus.AUTORIZADO.toString() );
			bol.setNossoNumero( ret.getInvoiceNumber() );
			bol.setLinkBoleto( ret.getBankSlipUrl() );
			bol.setLinkInfo( ret.getInvoiceUrl() );
			bol.setDataVencimentoAtualizado( ret.getDueDate() );
			// Invoice number is parsed as an int and stored as idUnico, which verificarPagamento
			// later uses to query the charge; a non-numeric value throws NumberFormatException,
			// caught below and wrapped.
			bol.setIdUnico( Integer.parseInt(ret.getInvoiceNumber()) );
			// Charge id is stored both as the facilitator token and as the Asaas charge id; cancel
			// and statement matching read the latter.
			bol.setTokenFacilitador( ret.getId() );
			bol.setAsaasCobrancaId( ret.getId() );
			bol.setAsaasCustomerId( ret.getCustomer() );
			bol.setAsaasInvoiceNumber( ret.getInvoiceNumber() );
			return bol;			
		} catch (UnirestException e) {
		    // Only an unknown-host cause is treated as temporary; any other Unirest failure
		    // becomes a final GenericException.
		    if (e.getCause() instanceof UnknownHostException) {
		        // Exceptions thrown inside a catch block are not caught by the sibling catch
		        // (Exception) below, so the limit's GenericException reaches the caller unwrapped.
		        validarQauntidadeTentativas(bol);
		        throw new RetryableOperationException(e.getMessage(), e);
		    }
		    throw new GenericException(e);
		} catch (AsaasServiceDuplicateEntryException ae) {
			// Duplicate-entry responses are retried under the same attempt limit as unknown-host
			// failures.
			validarQauntidadeTentativas(bol);
			throw new RetryableOperationException(ae.getMessage(), ae);
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Throws once the registro's attempt count exceeds the limit; the count itself is read only
	 * here and never incremented in this method.
	 */
	private void validarQauntidadeTentativas(BoletoRegistro bol) throws GenericException {
		if(bol.getQuantidadeTentativas() > ASAAS_QUANTIDADE_MAXIMA_TENTATIVA_AUTORIZACAO){
			throw new GenericException("Número de tentativas para autorização excedidas");
		}
	}

	@Override
	public BoletoRegistro cancelar(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {
		System.out.println("BoletoGatewayAsaas.cancelar() -> idBoletoRegistro -> "+bol.getIdBoletoRegistro()+" status: "+bol.getStatus());
		// Without an invoice number the charge cannot be looked up, so the call fails before
		// contacting Asaas.
		if( Validate.isNullOrEmpty( bol.getAsaasInvoiceNumber() ) ) {
			throw new GenericException("O boleto registro não possui um invoice number (cód cobrança: "+bol.getAsaasCobrancaId()+")");
		}
		BoletoGatewayManager om = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);		
		BoletoGateway bg = new BoletoGateway();
		bg.setIdBoletoGateway( bol.getIdBoletoGateway() );
		bg = om.findByPrimaryKey(bg, usuario);
		try {
			// Environment comes from the registro itself here, while the token comes from the
			// gateway record.
			AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance().consultarCobranca(
					bol.getAsaasInvoiceNumber(),
					bol.get_ambiente(),
					bg.getAsaasTokenApi()
					);
			System.out.println(cobranca);
			// Charge missing on Asaas: bol is returned unchanged so the caller can cancel it
			// locally only.
			if( cobranca == null 
					|| cobranca.getStatus() == null) {
				System.out.println("BoletoGatewayAsaas.cancelar() -> cobrança não encontrada no ASAAS, este boleto será cancelado no sistema.");
				return bol;
			}else if( StringUtil.in(cobranca.getStatus(), AsaasCobrancaStatus.RECEIVED, AsaasCobrancaStatus.RECEIVED_IN_CASH, "CONFIRMED") ) {
				throw new AsaasServiceException( "Este boleto não está pendente/vencido na plataforma do ASAAS'"+bol.getNossoNumero() + "' " );
			}else if(cobranca.isAnticipated()) {
				bol.setIsCobrancaAntecipada(1);
				bol.setStatus(BoletoRegistroStatus.COBRANCA_ANTECIPADA);
				return bol;
			}
			AsaasCobrancaDeleteResponse response = AsaasService.getInstance().cancelarCobranca(bol.getAsaasCobrancaId(), 
					bol.get_ambiente(),
					bg.getAsaasTokenApi());
			// A null response or deleted=false both count as failure and end in GenericException
			// through the catch below.
			if( response == null || !response.isDeleted() ) {
				throw new AsaasServiceException( "Não foi possível cancelar o boleto '"+bol.getNossoNumero() + "'" );
			}
		} catch (AsaasServiceException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		return bol;
	}
	
	@Override
	public BoletoRegistro verificarPagamento(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {
		// All three ids are required; idUnico is the lookup key and the registro id is checked
		// even though it is not sent.
		if (bol == null || bol.getIdUnico() == null || bol.getIdBoletoRegistro() == null) {
			throw new GenericException("Nenhum registro de boleto informado (ASAAS)");
		}
		System.out.println("BoletoGatewayAsaas.verificarPagamento() - entrou");
		try {
			BoletoGatewayManager om = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			BoletoGateway bg = new BoletoGateway();
			bg.setIdBoletoGateway( bol.getIdBoletoGateway() );
			bg = om.findByPrimaryKey(bg, usuario);			
			AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance().consultarCobranca(
					bol.getIdUnico().toString(),
					bg.getAmbiente(),
					bg.getAsaasTokenApi()
					);			
			if( StringUtil.in(cobranca.getStatus(), AsaasCobrancaStatus.RECEIVED, AsaasCobrancaStatus.RECEIVED_IN_CASH) ) {
				bol.setStatus( BoletoRegistroStatus.RECEBIDO );
				bol.setValorTarifa(0d);
				bol.setValorRecebido( cobranca.getValue() );
				bol.setDataCredito( cobranca.getPaymentDate() );
				bol.setDataPagamento( cobranca.getClientPaymentDate() );
			}
		} catch (Exception e) {
			throw new GenericException(e);
		}
		return bol;
	}

	@Override
	public int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws RemoteException, GenericException {
		return 0;
	}

	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {
		return null;
	}

	@Override
	public String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario) {		
		String linhaDigitavel = "";
		try {
			BoletoGatewayManager om = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			BoletoGateway bg = new BoletoGateway();
			bg.setIdBoletoGateway( br.getIdBoletoGateway() );
			bg = om.findByPrimaryKey(bg, usuario);
			linhaDigitavel = AsaasService.getInstance().consultarLinhaDigitavelBoleto( 
					br.getAsaasCobrancaId(), 
					bg.ambiente(), 
					bg.getAsaasTokenApi() ); 			
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return linhaDigitavel;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PayExtratoConta> verificaExtratoContaByDatas(BoletoGateway gateway, 
			Date inicio, 
			Date fim, 
			Usuario usuario) throws ExtratoContaException {		
		// A token is required because every page request uses it; the check runs before any
		// request.
		if(Validate.isNullOrEmpty( gateway.getAsaasTokenApi() ) ){
			throw new ExtratoContaException("Nenhum token de acesso a API foi informado para consultar o extrato da conta");
		}
		try {
			int offset = 0;
			ArrayList<PayExtratoConta> movimentacao = new ArrayList<PayExtratoConta>(0);
			do {
				System.out.println("BoletoGatewayAsaas.verificaExtratoContaByDatas() offset -> "+offset);
										
				AsaasExtratoResponseWrapper extrato = AsaasService.getInstance().consultarExtrato(
						inicio,
						fim,
						offset,
						gateway.getAmbiente(),
						gateway.getAsaasTokenApi()
						);
				// A null page ends paging immediately, keeping whatever earlier pages produced.
				if( extrato == null ) {
					System.out.println("BoletoGatewayAsaas.verificaExtratoContaByDatas() -> sem retorno da consulta do ASAAS");
					break;
				}
				// An empty page adds nothing but still follows hasMore, so paging goes on if more
				// pages are announced.
				if(!Validate.isEmpty( extrato.getData() )){
					System.out.println("BoletoGatewayAsaas.verificaExtratoContaByDatas() data.size ->"+extrato.getData().size());
					ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
					List<AsaasExtratoResponse> result = extrato.getData();
					ArrayList<PayExtratoConta> inserts = new ArrayList<PayExtratoConta>(0);
					for (AsaasExtratoResponse aer : result) {
						// Each entry is converted and stamped with the gateway id and creation
						// data before the duplicate check, so the comparison uses the converted
						// asaasId.
						PayExtratoConta ec = AsaasExtratoResponse.create( aer );
						ec.setIdBoletoGateway( gateway.getIdBoletoGateway() );
						ec.setDadosBasicos(usuario, true);
						inserts.add( ec );
					}
					if( !inserts.isEmpty() ){
						// Builds an SQL in-list of this page's asaasId values, so the existing-row
						// query is limited to this gateway and this page.
						String ids = StringUtil.commafyStringsSql(inserts, "asaasId");
						PayExtratoConta ec = new PayExtratoConta();
						ec.setIdBoletoGateway( gateway.getIdBoletoGateway() );
						ArrayList<PayExtratoConta> existentes = (ArrayList<PayExtratoConta>) 
								om.findByOthersFields(ec, usuario, " pec.asaas_id in ("+ids+")" , null, null );
						// only movements whose Asaas id is not stored yet are kept
						for (PayExtratoConta _ec : inserts) {
							Optional<PayExtratoConta> ff = existentes.stream()
									.filter( md -> md.getAsaasId().equals( _ec.getAsaasId() ) )
									.findFirst();
							if( !ff.isPresent() ) {
								movimentacao.add( _ec );
							}
						}
						
						// Walks the whole accumulated list, so movements kept on earlier pages are
						// looked up again on each later page; the lookups give the same result and
						// only overwrite the same fields.
						if( !movimentacao.isEmpty() ) {
							for (PayExtratoConta mov : movimentacao) {
								
								String asaasCobrancaId = mov.getAsaasPaymentId();
								// Movements with no payment id, such as plain transfers, cannot be
								// matched and stay without payer data.
								if( Validate.isNullOrEmpty( asaasCobrancaId ) ) {
									continue;
								}								
								
								// Lookup order sets priority: a boleto registro match wins, then a
								// card payment, then a Pix transaction; each match copies payer
								// and Asaas ids and skips the remaining lookups.
								BoletoRegistro br = new BoletoRegistro();
								br.setIdBoletoGateway( gateway.getIdBoletoGateway() );
								br.setAsaasCobrancaId( asaasCobrancaId );
								// Registro is searched by gateway and charge id through
								// findByPrimaryKey; a null result means no registro carries that
								// charge.
								br = om.findByPrimaryKey(br, usuario);								
								if( br != null ) {
									mov.setIdBoletoRegistro(br.getIdBoletoRegistro());
									mov.setIdPagador(br.get_idPagador());
									mov.setNomePagador(br.get_pagador());
									mov.setAsaasCustomerId( br.getAsaasCustomerId() );
									mov.setAsaasInvoiceNumber( br.getAsaasInvoiceNumber() );									
									continue;
								}								
								
								PagamentoCartao pc = new PagamentoCartao();
								pc.set_idBoletoGateway( gateway.getIdBoletoGateway() );
								pc.setAsaasCobrancaId( asaasCobrancaId );
								pc = om.findByPrimaryKey(pc, usuario);
								if( pc != null ) {
									mov.setIdPagamentoCartao(pc.getIdPagamentoCartao());
									mov.setIdPagador(pc.get_idPerfil());
									mov.setNomePagador(pc.get_nome());
									mov.setAsaasCustomerId( pc.getAsaasCustomerId() );
									mov.setAsaasInvoiceNumber( pc.getAsaasInvoiceNumber() );									
									continue;
								}
								
								PagamentoPixTransacao pp = new PagamentoPixTransacao();
								// Unlike the two lookups above, the Pix search filters only by
								// charge id, not by gateway.
								pp.setAsaasCobrancaId(asaasCobrancaId);
								pp = om.findByPrimaryKey(pp, usuario);
								
								if( pp != null ) {
									mov.setIdPagamentoPixTransacao( pp.getIdPagamentoPixTransacao() );
									mov.setIdPagador( pp.get_idPagador() );
									mov.setNomePagador( pp.get_pagador() );
									mov.setAsaasCustomerId( pp.getAsaasCustomerId() );
									mov.setAsaasInvoiceNumber( pp.getAsaasCobrancaInvoiceNumber() );
									continue;
								}								
								
							}												
							
						}
					}
				}
				// Offset stepping: with 250 movements the pages are read at 0, 100 and 200; the
				// third reports no more, offset resets to 0 and the do-while ends.
				if (!extrato.isHasMore()) {
					offset = 0;
				} else {
					offset += 100;
				}				
			} while (offset != 0);
			
			for (PayExtratoConta mov : movimentacao) {
				// Only the Asaas type string TRANSFER is mapped here; other types keep the
				// movement type set by the conversion.
				if( "TRANSFER".equals(mov.getAsaasType()) ) {
					mov.setTipoMovimento( PayExtratoConta.TRANSFERENCIA );
				}				
			}
			
			return movimentacao;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExtratoContaException(e);
		}
	}

	@Override
	public PayExtratoConta identificarMovimentacao(PayExtratoConta movimento, Usuario usuario) throws ExtratoContaException {
		if( Validate.isNullOrEmpty( movimento.getAsaasInvoiceNumber() ) ) {
			return movimento;
		}
		try {
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			BoletoGateway bg = new BoletoGateway();
			bg.setIdBoletoGateway( movimento.getIdBoletoGateway() );
			bg = om.findByPrimaryKey( bg, usuario );			
			AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance().consultarCobranca(
					movimento.getAsaasInvoiceNumber(), 
					bg.getAmbiente(), 
					bg.getAsaasTokenApi());
			if( cobranca == null 
					|| Validate.isNullOrEmpty( cobranca.getCustomer() ) ) {
				return movimento;
			}
			if( movimento.getAsaasCustomerId() == null) {
				movimento.setAsaasCustomerId(cobranca.getCustomer());
			}
			AsaasClientResponse cliente = AsaasService.getInstance().consultarCliente(
					cobranca.getCustomer(), 
					bg.getAmbiente(), 
					bg.getAsaasTokenApi());
			if( cliente == null ) {
				return movimento;
			}
			movimento.setNomePagador( cliente.getName() );			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExtratoContaException( e );
		}
		return movimento;
	}

	@Override
	public void cancelarBoletoV2(BoletoRegistro boleto, BoletoGateway conta, ObjectManager om, Usuario usuario) throws BoletoGatewayException {
		if( boleto == null || boleto.getIdBoletoGateway() == null ) {
			throw new BoletoGatewayException("Nenhum boleto informado para verificação");
		}
		
		// Without both charge id and invoice number the charge cannot be addressed directly, so it
		// is searched for by other fields instead.
		if( Validate.isNullOrEmpty( boleto.getAsaasCobrancaId()) || Validate.isNullOrEmpty( boleto.getAsaasInvoiceNumber() ) ) {
			System.out.println("BoletoGatewayAsaas.cancelarBoletoV2() -> tentando rastrear e cancelar a cobrança no asaas..");
			cancelarBoletoSemDadosIntegracao(boleto, conta, om, usuario); 
			return;
		}
		
		try {
			System.out.println("BoletoGatewayAsaas.cancelarBoletoV2() -> invoice-number: "+boleto.getAsaasInvoiceNumber());
			AsaasCobrancaConsultaUnicaResponse ret = AsaasService.getInstance().consultarCobranca(boleto.getAsaasInvoiceNumber(), 										
					conta.getAmbiente(),					
					conta.getAsaasTokenApi()
					);
			// A null response is taken as "charge does not exist", and the registro is cancelled
			// locally and marked as checked with the integrator.
			if( ret == null ) {				
				System.out.println("BoletoGatewayAsaas.cancelarBoletoV2() - objeto de resposta está nulo.");							
				boleto.setStatus( BoletoRegistroStatus.CANCELADO );
				boleto.setStatusApi( BoletoRegistroStatus.CANCELADO.toString() );
				boleto.setObsIntegracao("Cancelado porque a cobrança não existe no ASAAS");
				boleto.setVerificadoIntegradora(1);
				boleto.setDadosBasicos(usuario, false);
				om.update(boleto, usuario);
				
				// BOLETO
				Boleto b = new Boleto();
				b.setIdBoleto(boleto.getIdBoleto());
				b = om.findByPrimaryKey(b, usuario);
				b.setStatus( Boleto.CANCELADO );
				b.setDadosBasicos(usuario, false);
				om.update(b, usuario);
				
			}else {
				System.out.println("BoletoGatewayAsaas.cancelarBoletoV2() status cobrança: "+ret.getStatus()+" bol jacad: "+boleto.get_statusBoleto());
				if( StringUtil.in(ret.getStatus(), AsaasCobrancaStatus.RECEIVED, AsaasCobrancaStatus.RECEIVED_IN_CASH) ) {
					System.out.println("BoletoGatewayAsaas.cancelarBoletoV2()-> o boleto está como recebido no asaas, alterando o boleto para recebido");
					// A charge received on Asaas puts the registro back to authorized and the
					// Boleto to open, so the payment check below can then record the receipt.
					boleto.setStatus( BoletoRegistroStatus.AUTORIZADO );
					boleto.setObsIntegracao("Status automático do sistema");
					boleto.setVerificadoIntegradora(1);
					boleto.setDadosBasicos(usuario, false);
					om.update(boleto, usuario);											
					
					Boleto br = new Boleto();
					br.setIdBoleto(boleto.getIdBoleto());
					br = om.findByPrimaryKey(br, usuario);
					br.setStatus(Boleto.ABERTO);
					br.setDadosBasicos(usuario, false);
					om.update(br, usuario);					
					
					// Reloads the registro so the payment check works on the state just saved
					// rather than the in-memory copy.
					boleto = om.findByOnlyPrimaryKey(boleto, usuario);
					
					ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class)
					.verificaPagamento(boleto, usuario);
				}else if( StringUtil.in(ret.getStatus(), AsaasCobrancaStatus.PENDING, AsaasCobrancaStatus.OVERDUE) ) {

					AsaasCobrancaDeleteResponse retorno = AsaasService.getInstance().cancelarCobranca(
							boleto.getAsaasCobrancaId(),							
							conta.getAmbiente(),
							conta.getAsaasTokenApi());
					// Only a confirmed deletion cancels locally; otherwise nothing is persisted
					// for this branch.
					if( retorno.isDeleted() ) {
						boleto.setStatus( BoletoRegistroStatus.CANCELADO );
						boleto.setStatusApi( BoletoRegistroStatus.CANCELADO.toString() );
						boleto.setObsIntegracao("Cancelamento automático do sistema");
						boleto.setVerificadoIntegradora(1);
						boleto.setDadosBasicos(usuario, false);
						om.update(boleto, usuario);
						
						// BOLETO
						Boleto b = new Boleto();
						b.setIdBoleto(boleto.getIdBoleto());
						b = om.findByPrimaryKey(b, usuario);
						b.setStatus( Boleto.CANCELADO );
						b.setDadosBasicos(usuario, false);
						om.update(b, usuario);
					}
				}else {
					System.out.println("O boleto não está aberto ou vencido no ASAAS ['"+ret.getStatus()+"']");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BoletoGatewayException(e.getMessage());
		}
		
	}

	/**
	 * Fallback for records missing Asaas ids. It searches BOLETO charges by the registro id and,
	 * when available, the payer's Asaas customer id. Each pending or overdue charge found is
	 * deleted. When no charges come back, the boleto is cancelled locally. The registro is always
	 * updated so any recovered ids are stored, and the Boleto is cancelled only when
	 * isCancelarBoleto was set.
	 */
	private void cancelarBoletoSemDadosIntegracao(BoletoRegistro boleto, BoletoGateway conta, ObjectManager om,
			Usuario usuario) throws BoletoGatewayException {
		if( boleto == null || boleto.getIdBoletoGateway() == null ) {
			throw new BoletoGatewayException("Nenhum boleto informado para verificação");
		}
		try {

			AsaasCliente ac = new AsaasCliente();
			ac.setIdPerfil( boleto.get_idPagador() );
			// A payer with no Asaas customer gives null, and the search then runs without the
			// customer filter.
			ac = om.findByPrimaryKey( ac, usuario );
			
			AsaasConsultaCobranca data = AsaasService.getInstance().consultarCobrancasByFields("BOLETO", 
					boleto.getIdBoletoRegistro().toString(), 
					ac != null ? ac.getIdAsaas() : null, 										
					conta.getAmbiente(),					
					conta.getAsaasTokenApi() );
			List<AsaasCobrancaConsultaUnicaResponse> cobrancas = data.getData(); // cobranca
			
			boolean isCancelarBoleto = false;
			
			if( !Validate.isEmpty( cobrancas ) ) {
				for (AsaasCobrancaConsultaUnicaResponse ret : cobrancas) {
					System.out.println("BoletoGatewayAsaas.cancelarBoletoSemDadosIntegracao() status-> "+ret.getStatus()+" cobrancaID -> "+ret.getInvoiceNumber());
					// Ids are copied on every iteration, so with several charges the registro ends
					// holding the last one, and each delete below uses the id of the charge just
					// copied.
					boleto.setAsaasCobrancaId( ret.getId() );
					boleto.setAsaasCustomerId( ret.getCustomer() );
					boleto.setAsaasInvoiceNumber( ret.getInvoiceNumber() );
										
					if( StringUtil.in(ret.getStatus(), AsaasCobrancaStatus.PENDING, AsaasCobrancaStatus.OVERDUE) ) {
	
						AsaasCobrancaDeleteResponse retorno = AsaasService.getInstance().cancelarCobranca(
								boleto.getAsaasCobrancaId(),							
								conta.getAmbiente(),
								conta.getAsaasTokenApi());
						if( retorno.isDeleted() ) {
							boleto.setStatus( BoletoRegistroStatus.CANCELADO );
							boleto.setStatusApi( BoletoRegistroStatus.CANCELADO.toString() );
							boleto.setObsIntegracao("Cancelamento automático do sistema");
							boleto.setVerificadoIntegradora(1);
							// One successful delete is enough to cancel the local Boleto, even if
							// other charges in the list were not open.
							isCancelarBoleto = true;
							
						}
					}else {
						System.out.println("BoletoGatewayAsaas.cancelarBoletoSemDadosIntegracao() -> O boleto não está aberto ou vencido no ASAAS ['"+ret.getInvoiceNumber()+"']");
					}					
					
				}
			}else {				
				// No matching charge on Asaas is treated as nothing to cancel remotely, so the
				// boleto is cancelled locally.
				boleto.setStatus( BoletoRegistroStatus.CANCELADO );
				boleto.setStatusApi( BoletoRegistroStatus.CANCELADO.toString() );
				boleto.setObsIntegracao("Boleto não encontrado na integradora");
				boleto.setVerificadoIntegradora(1);
				isCancelarBoleto = true;
			}			
			boleto.setDadosBasicos(usuario, false);
			// Persisted in every path, including when no charge was cancelled, so recovered ids
			// are kept.
			om.update(boleto, usuario);
												
			if (isCancelarBoleto) {
				// BOLETO
				Boleto b = new Boleto();
				b.setIdBoleto(boleto.getIdBoleto());
				b = om.findByPrimaryKey(b, usuario);
				b.setStatus( Boleto.CANCELADO );
				b.setDadosBasicos(usuario, false);
				om.update(b, usuario);				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new BoletoGatewayException(e.getMessage());
		}		
	}

	@Override
	public BoletoGateway credenciarConta(BoletoGateway gateway, Usuario usuario) throws CredenciamentoContaException {
		
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}else if( !Validate.isValidEmail( gateway.getAsaasEmail() ) ){
			throw new CredenciamentoContaException("Informe um e-mail válido para fazer o credenciamento desta conta");			
		}else{
			boolean isCredenciar = !Validate.eq( gateway.getCredenciada(), 1 ) 
					|| Validate.isNullOrEmpty( gateway.getAsaasWalletId() )
					|| Validate.isNullOrEmpty( gateway.getAsaasTokenApi() );
						
			if( isCredenciar ) {
				try {
					// The e-mail search uses the parent-account key, since the gateway may not yet
					// have its own token.
					AsaasConsultaConta existentes = AsaasServiceCredenciamento.getInstance().consultarContaV2("email", 
							gateway.getAsaasEmail(), 
							0, 
							gateway.getAmbiente(), 
							gateway.getAsaasContaMaeApiKey() );
					List<AsaasSearchAccountResponse> contasExistentes = existentes.getData();
					if( Validate.isNotEmpty(contasExistentes) ) {
						// With several accounts for the same e-mail, only the first is adopted.
						AsaasSearchAccountResponse ret = contasExistentes.get(0);
						gateway.setAsaasAccountId(ret.getId());
						gateway.setAsaasEmail(ret.getEmail());
						gateway.setAsaasTelefone(ret.getPhone());
						gateway.setAsaasCelular(ret.getMobilePhone());
						gateway.setAsaasEndereco(ret.getAddress());
						gateway.setAsaasEnderecoNum(ret.getAddressNumber());
						gateway.setAsaasComplemento(ret.getComplement());
						gateway.setAsaasCep(ret.getPostalCode());
						gateway.setAsaasDoc(ret.getCpfCnpj());
						gateway.setAsaasTipoEmpresa(ret.getCompanyType());						
						gateway.setAsaasWalletId(ret.getWalletId());
						gateway.setCredenciada(1);
						// Starts as awaiting documentation; the status check below may refine it
						// when a token is available.
						gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_DOCUMENTACAO);
						
						if (ret.getAccountNumber() != null) {
							gateway.setAsaasRepasseContaDv(ret.getAccountNumber().getAccountDigit());
							gateway.setAsaasRepasseAgencia(ret.getAccountNumber().getAgency());
							gateway.setAsaasRepasseContaNumero(ret.getAccountNumber().getAccount());
						}						
						// A returned API key replaces the stored one; when none is returned, the
						// existing token is kept and used for the status check.
						if(!Validate.isNullOrEmpty( ret.getApiKey() )) {
							gateway.setAsaasTokenApi(ret.getApiKey());
						}						
						
						if(!Validate.isNullOrEmpty( gateway.getAsaasTokenApi() )) {
							// VERIFICAR A SITUAÇÃO CADASTRAL DA CONTA
							try {
								AsaasStatusContaResponse response = AsaasServiceCredenciamento.getInstance().consultarSituacaoCadastralConta(
										gateway.getAmbiente(), 
										gateway.getAsaasTokenApi());
								// Maps the general registration status: awaiting approval becomes
								// documentation, approved becomes approved, rejected becomes
								// denied, pending becomes local. Any other value leaves the status
								// set above.
								if( AsaasStatusContaResponse.AWAITING_APPROVAL.equals( response.getGeneral() ) ) {
									gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_DOCUMENTACAO);
								}else if( AsaasStatusContaResponse.APPROVED.equals( response.getGeneral() ) ) {
									gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_APROVADA);
								}else if( AsaasStatusContaResponse.REJECTED.equals( response.getGeneral() ) ) {
									gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_NEGADA);
								}else if( AsaasStatusContaResponse.PENDING.equals( response.getGeneral() ) ) {
									gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_LOCAL);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}						
					}else{						
						AsaasCreateAccountRequest createAccountRequest = AsaasCreateAccountRequest.get(gateway);
						AsaasCreateAccountResponse createdAccount = AsaasServiceCredenciamento.getInstance().criarConta(
								createAccountRequest, gateway.getAmbiente(), gateway.getAsaasContaMaeApiKey());					
						// Both wallet id and API key must come back, because later charges and
						// repasse calls depend on them; either missing aborts before the gateway
						// is changed.
						if(Validate.isNullOrEmpty( createdAccount.getWalletId() )) {
							throw new CredenciamentoContaException("A conta retornada não possui o número da carteira");
						}
						if(Validate.isNullOrEmpty( createdAccount.getApiKey()) ) {
							throw new CredenciamentoContaException("A conta retornada não possui a chave da api");
						}
						gateway.setAsaasWalletId(createdAccount.getWalletId());
						gateway.setAsaasTokenApi(createdAccount.getApiKey());
						gateway.setCredenciada(1);
						gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_DOCUMENTACAO);
					}
				} catch ( AsaasServiceException e ) {
					e.printStackTrace();
					throw new CredenciamentoContaException(e.getMessage());				
				}
			}			
			return gateway;
		}
	}

	@Override
	public BoletoGateway credenciarContaRepasse(BoletoGateway gateway, Usuario usuario) throws CredenciamentoContaException {
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}else if( Validate.isNullOrEmpty( gateway.getAsaasWalletId() ) ) {
			throw new CredenciamentoContaException("Esta conta já possui um código de carteira gerado!");
		}else if( !Validate.eq( gateway.getCredenciada(), 1 ) ) {
			throw new CredenciamentoContaException("Esta conta ainda não foi credenciada no ASAAS");
		}else if( gateway.getAsaasRepasseInfoId() == null && !Validate.eq( gateway.getAsaasNaoUtilizarContaRepasse(), 1 ) ) {
			try {
				AsaasCreateBankAccountRequest createAccountRequest = AsaasCreateBankAccountRequest.get(gateway);
				AsaasCreateBankAccountResponse createdAccount = AsaasServiceCredenciamento.getInstance().criarContaBancaria(
						createAccountRequest, gateway.getAmbiente(), gateway.getAsaasTokenApi() );					
				// The returned bank-account info id is required, since it is what marks the
				// repasse as set up for later calls.
				if(createdAccount.getBankAccountInfoId() == null) {
					throw new CredenciamentoContaException("Não foi possível obter o ID da conta bancária credenciada");
				}
				gateway.setAsaasRepasseInfoId(createdAccount.getBankAccountInfoId());
				gateway.setAsaasRepasseDenialReason(createdAccount.getDenialReason());
				gateway.setAsaasRepasseMainAccount(1);
				gateway.setAsaasRepasseTipoConta( createdAccount.getBankAccountType() );
				return gateway;
			} catch ( AsaasServiceException e ) {
				e.printStackTrace();
				throw new CredenciamentoContaException(e.getMessage());
			}			
		}
		return gateway;
	}

	@Override
	public BoletoGateway alterarContaRepasse(BoletoGateway gateway, Usuario usuario) throws CredenciamentoContaException {
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}else if( Validate.isNullOrEmpty( gateway.getAsaasWalletId() ) ) {
			throw new CredenciamentoContaException("Esta conta já possui um código de carteira gerado!");
		}else if( !Validate.eq( gateway.getCredenciada(), 1 ) ) {
			throw new CredenciamentoContaException("Esta conta ainda não foi credenciada no ASAAS");
		}else{
			try {
				AsaasCreateBankAccountRequest createAccountRequest = AsaasCreateBankAccountRequest.get(gateway);
				AsaasCreateBankAccountResponse createdAccount = AsaasServiceCredenciamento.getInstance().criarContaBancaria(
						createAccountRequest, gateway.getAmbiente(), gateway.getAsaasTokenApi() );					
				if(createdAccount.getBankAccountInfoId() == null) {
					throw new CredenciamentoContaException("Não foi possível obter o ID da conta bancária credenciada");
				}
				gateway.setAsaasRepasseInfoId(createdAccount.getBankAccountInfoId());
				gateway.setAsaasRepasseDenialReason(createdAccount.getDenialReason());
				gateway.setAsaasRepasseMainAccount(1);
				gateway.setAsaasRepasseTipoConta( createdAccount.getBankAccountType() );
				return gateway;
			} catch ( AsaasServiceException e ) {
				e.printStackTrace();
				throw new CredenciamentoContaException(e.getMessage());
			}			
		}
	}

	@Override
	public BoletoGateway alterarDadosCadastrais(BoletoGateway gateway, Usuario usuario) throws CredenciamentoContaException {
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}else if( !Validate.eq( gateway.getCredenciada(), 1 ) ) {
			throw new CredenciamentoContaException("Esta conta ainda não foi credenciada!");
		}else{
			AsaasUpdateAccountBasicDataRequest createAccountRequest = AsaasUpdateAccountBasicDataRequest.get(gateway);
			try {
				AsaasUpdateAccountBasicDataResponse createdAccount = AsaasServiceCredenciamento.getInstance().updateDadosCadastraisConta(
						createAccountRequest, gateway.getAmbiente(), gateway.getAsaasTokenApi() );
				System.out.println(createdAccount);
			} catch ( AsaasServiceException e ) {
				e.printStackTrace();
				throw new CredenciamentoContaException(e.getMessage());
			}						
		}
		return gateway;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void sincronizarDocumentacao(BoletoGateway gateway, ObjectManager manager, Usuario usuario) throws CredenciamentoContaException {
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}		
		try {

			BoletoGatewayDocumento d = new BoletoGatewayDocumento();
			d.setIdBoletoGateway(gateway.getIdBoletoGateway());
			ArrayList<BoletoGatewayDocumento> existentes = (ArrayList<BoletoGatewayDocumento>) manager.findByOthersFields(d, usuario);
			
			AsaasDocumentacaoResponseWrapper wrapper = AsaasServiceCredenciamento.getInstance().consultarDocumentacao(
					gateway.getAmbiente(), 
					gateway.getAsaasTokenApi() );
			// Each returned document is compared against the list loaded before the request, so
			// documents inserted in this loop are not seen as existing by later iterations.
			List<AsaasDocumentacaoResponse> documentacao = wrapper.getData();
			for (AsaasDocumentacaoResponse ad : documentacao) {
				Optional<BoletoGatewayDocumento> first = existentes.stream().filter( e -> e.getAsaasId().equals( ad.getId() ) ).findFirst();
				if( first.isPresent() ) {					
					BoletoGatewayDocumento doc = first.get();
					System.out.println("ad.getStatus() "+ad.getStatus());
					System.out.println("doc.getStatus() "+doc.getStatus());
					// Status mapping: APPROVED and IGNORED become approved, NOT_SENT pending,
					// REJECTED rejected, AWAITING_APPROVAL and PENDING awaiting validation; any
					// other value keeps the current local status.
					if( "APPROVED".equals( ad.getStatus() ) ) {
						doc.setStatus( BoletoGatewayDocumento.APROVADO );
					}else if( "NOT_SENT".equals( ad.getStatus() ) ) {
						doc.setStatus( BoletoGatewayDocumento.PENDENTE );
					}else if( "IGNORED".equals( ad.getStatus() ) ) {
						doc.setStatus( BoletoGatewayDocumento.APROVADO );
					}else if( "REJECTED".equals( ad.getStatus() ) ) {
						doc.setStatus( BoletoGatewayDocumento.INDEFERIDO );
					}else if( "AWAITING_APPROVAL".equals( ad.getStatus() ) ) {
						doc.setStatus( BoletoGatewayDocumento.AGUARDANDO_VALIDACAO );
					}else if( "PENDING".equals( ad.getStatus() ) ) {
						doc.setStatus( BoletoGatewayDocumento.AGUARDANDO_VALIDACAO );
					}
					List<String> rejectReasons = ad.getRejectReasons();
					if( Validate.isNotEmpty( rejectReasons ) ) {
						// All rejection reasons are joined into one text; with none returned, the
						// previous text is kept.
						doc.setObservacaoRejeicao( StringUtil.commafyStrings(rejectReasons) );
					}
					doc.setDadosBasicos(usuario, false);
					manager.update(doc, usuario);					
				}else{					
					BoletoGatewayDocumento doc = new BoletoGatewayDocumento();
					doc.setIdBoletoGateway(gateway.getIdBoletoGateway());
					doc.setAsaasId( ad.getId() );
					doc.setDescricao( ad.getDescription() );
					doc.setAsaasStatus( ad.getStatus() );
					doc.setAsaasTipo( ad.getType() );
					// New documents start as pending whatever their Asaas status; the Asaas status
					// is stored separately in asaasStatus.
					doc.setStatus( BoletoGatewayDocumento.PENDENTE );
					doc.setDadosBasicos(usuario, true);					
					// Insert returns the saved record, whose generated id keys the attachment
					// lookup and inserts below.
					doc = manager.insert(doc, usuario);
					
					List<AsaasDocumentacaoAnexoResponse> attachments = ad.getDocuments();
					if( Validate.isNotEmpty( attachments ) ) {																		
						
						BoletoGatewayDocumentoAnexo bga = new BoletoGatewayDocumentoAnexo();
						bga.setIdBoletoGatewayDocumento( doc.getIdBoletoGatewayDocumento() );
						ArrayList<BoletoGatewayDocumentoAnexo> anexosExistentes = (ArrayList<BoletoGatewayDocumentoAnexo>) manager.findByOthersFields(bga, usuario);
						
						for (AsaasDocumentacaoAnexoResponse anexo : attachments) {
							Optional<BoletoGatewayDocumentoAnexo> fa = anexosExistentes.stream()
									.filter( e -> e.getAsaasFileid().equals( anexo.getId() ) ).findFirst();
							if( fa.isPresent() ) {
								BoletoGatewayDocumentoAnexo existente = fa.get();
								// Uses the document's status, so every existing attachment of a
								// document gets the same local status; PENDING is not mapped here
								// and leaves the attachment unchanged.
								if( "APPROVED".equals( ad.getStatus() ) ) {
									existente.setStatus( BoletoGatewayDocumentoAnexo.APROVADO );
								}else if( "NOT_SENT".equals( ad.getStatus() ) ) {
									existente.setStatus( BoletoGatewayDocumentoAnexo.PENDENTE );
								}else if( "IGNORED".equals( ad.getStatus() ) ) {
									existente.setStatus( BoletoGatewayDocumentoAnexo.APROVADO );
								}else if( "REJECTED".equals( ad.getStatus() ) ) {
									existente.setStatus( BoletoGatewayDocumentoAnexo.INDEFERIDO );
									// Get the first rejection reason
									List<String> rejectReasons = ad.getRejectReasons();
									if( Validate.isNotEmpty( rejectReasons ) ) {
										// Only the first rejection reason is kept for an
										// attachment, unlike documents, which keep all of them.
										existente.setObservacaoRejeicao( rejectReasons.get(0) );
									}
								}else if( "AWAITING_APPROVAL".equals( ad.getStatus() ) ) {
									existente.setStatus( BoletoGatewayDocumentoAnexo.AGUARDANDO_VALIDACAO );
								}
								existente.setDadosBasicos(usuario, false);
								manager.update(existente, usuario);
							}else {
								bga = new BoletoGatewayDocumentoAnexo();
								bga.setAsaasFileid(anexo.getId());
								bga.setIdBoletoGatewayDocumento(doc.getIdBoletoGatewayDocumento());
								bga.setAsaasStatus(anexo.getStatus());
								// New attachments always start awaiting validation, with Asaas's
								// own attachment status kept in asaasStatus.
								bga.setStatus(BoletoGatewayDocumentoAnexo.AGUARDANDO_VALIDACAO);
								bga.setDadosBasicos(usuario, true);
								manager.insert(bga, usuario);																			
							}
						}
					}
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
			throw new CredenciamentoContaException(e);
		}
	}

	@Override
	public void enviarDocumento(BoletoGateway gateway, 
			BoletoGatewayDocumento documento, 
			File file, 
			ObjectManager manager, 
			Usuario usuario) throws CredenciamentoContaException {
		
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}else if ( BoletoGateway.ASAAS_STATUS_CONTA_APROVADA.equals(gateway.getAsaasStatusConta()) ) {
			throw new CredenciamentoContaException("Esta conta já se encontra aprovada");
		}
		
		try {
			
			AsaasAnexoDocumentoResponse response = AsaasServiceCredenciamento.getInstance().enviarDocumento(
					documento, 
					file, 
					gateway.getAmbiente(), 
					gateway.getAsaasTokenApi() );
			
			BoletoGatewayDocumentoAnexo anexo = new BoletoGatewayDocumentoAnexo();
			anexo.setAsaasFileid( response.getId() );
			anexo.setIdBoletoGatewayDocumento( documento.getIdBoletoGatewayDocumento() );
			anexo.setAsaasStatus( response.getStatus() );
			anexo.setStatus(BoletoGatewayDocumentoAnexo.AGUARDANDO_VALIDACAO);
			anexo.setDadosBasicos(usuario, true);
			manager.insert(anexo, usuario);
			
			documento.setStatus(BoletoGatewayDocumento.AGUARDANDO_VALIDACAO);
			documento.setDadosBasicos(usuario, false);
			manager.update(documento, usuario);
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new CredenciamentoContaException(e.getMessage());
		}		
		
	}

	@Override
	public void verificarSituacaoConta(BoletoGateway gateway, ObjectManager manager, Usuario usuario)
			throws CredenciamentoContaException {
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}	
		try {
			AsaasStatusContaResponse response = AsaasServiceCredenciamento.getInstance().consultarSituacaoCadastralConta(
					gateway.getAmbiente(), 
					gateway.getAsaasTokenApi() );
			if( AsaasStatusContaResponse.AWAITING_APPROVAL.equals( response.getGeneral() ) ) {
				gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_DOCUMENTACAO);
			}else if( AsaasStatusContaResponse.APPROVED.equals( response.getGeneral() ) ) {
				gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_APROVADA);
			}else if( AsaasStatusContaResponse.REJECTED.equals( response.getGeneral() ) ) {
				gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_NEGADA);
			}else if( AsaasStatusContaResponse.PENDING.equals( response.getGeneral() ) ) {
				gateway.setAsaasStatusConta(BoletoGateway.ASAAS_STATUS_CONTA_LOCAL);
			}
			gateway.setDadosBasicos(usuario, false);
			manager.update(gateway, usuario);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CredenciamentoContaException(e.getMessage());
		}		
	}
	
	@Override
	public void habilitarTransferenciaAutomatica( BoletoGateway gateway, ObjectManager manager, Usuario usuario)
			throws CredenciamentoContaException {
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}else if ( !BoletoGateway.ASAAS_STATUS_CONTA_APROVADA.equals(gateway.getAsaasStatusConta()) ) {
			throw new CredenciamentoContaException("Esta conta não se encontra aprovada");
		}
		try {
			AsaasEnableAutomaticTransferRequest enable = new AsaasEnableAutomaticTransferRequest();
			enable.setEnableAutomaticTransfer( !Validate.eq(gateway.getAsaasTransferenciaAutomatica(), 1 ) );
			AsaasEnableAutomaticTransferResponse response = AsaasServiceCredenciamento.getInstance().habilitarTransferenciaAutomatica(
					enable,
					gateway.getAmbiente(), 
					gateway.getAsaasTokenApi() );
			System.out.println("BoletoGatewayAsaas.habilitarTransferenciaAutomatica() response -> "+response.isSuccess());
			gateway.setAsaasTransferenciaAutomatica( Validate.eq(gateway.getAsaasTransferenciaAutomatica(), 1) ? 0 : 1 );
			gateway.setDadosBasicos(usuario, false);
			manager.update(gateway, usuario);			
		} catch (Exception e) {
			e.printStackTrace();
			throw new CredenciamentoContaException(e.getMessage());
		}				
	}

	@Override
	public BoletoGateway recuperarChaveAcesso(BoletoGateway gateway, String email, String password, Usuario usuario)
			throws CredenciamentoContaException {
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new CredenciamentoContaException("Nenhuma conta informada para esta operação");
		}else if( !BoletoGateway.ASAAS_CONTA_SWA.equals(gateway.getAsaasTipoConta()) ) {
			throw new CredenciamentoContaException("Somente contas associadas a Exemplo Software");
		}else if ( !Validate.eq( gateway.getCredenciada(),1) ) {
			throw new CredenciamentoContaException("Esta conta ainda não foi credenciada");
		}		
		try {
			
			if( Validate.isNullOrEmpty( gateway.getAsaasAccountId() ) ) {
				
				// The account is searched by wallet id, and the first result's id is used.
				AsaasConsultaConta retorno = AsaasServiceCredenciamento.getInstance().consultarConta(
						gateway.getAsaasWalletId(), 
						0, 
						gateway.getAmbiente(), 
						gateway.getAsaasContaMaeApiKey() );				
				if( retorno == null || Validate.isEmpty(retorno.getData()) ) {
					// Thrown inside the try, so the catch below rewraps it as a new
					// CredenciamentoContaException with the same message.
					throw new CredenciamentoContaException( "Não foi possível recuperar o account ID para realizar esta operação!" );
				}
				AsaasSearchAccountResponse content = retorno.getData().get(0);
				gateway.setAsaasAccountId( content.getId() );
			}
			
			AsaasRecuperarChaveRequest req = new AsaasRecuperarChaveRequest();
			req.setEmail(email);
			req.setPassword(password);
			req.setId( gateway.getAsaasAccountId() );
			AsaasRecuperarChaveResponse response = AsaasServiceCredenciamento.getInstance().recuperarSenhaAcesso(
					req, 
					gateway.getAmbiente(), 
					gateway.getAsaasContaMaeApiKey() );
			// The token is replaced by whatever the response carries; no empty check is made here.
			gateway.setAsaasTokenApi(response.getApiKey());
			return gateway;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CredenciamentoContaException(e.getMessage());
		}				
	}

	@Override
	public Double consultarSaldoConta(BoletoGateway gateway, ObjectManager manager, Usuario usuario) throws SaldoContaException {
		if( gateway == null || gateway.getIdBoletoGateway() == null ) {
			throw new SaldoContaException("Nenhuma conta informada para esta operação");
		}
		try {
			AsaasSaldoConta saldo = AsaasService.getInstance().consultarSaldoConta( gateway.getAmbiente(), 
					gateway.getAsaasTokenApi() );
			return saldo != null ? saldo.getBalance() : null;			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SaldoContaException(e.getMessage());
		}		
	}
	
}
