/*
 * Connects the boleto registry to the PJBank service. registrar issues a boleto and copies the
 * bank's reply onto the BoletoRegistro, while cancelar and verificarPagamento act on one
 * registered boleto through its credential, key and registration environment.
 * verificaPagamentosByDatas pages through the account's payment statement, inserts unseen
 * BoletoRegistroPagamento rows and queues them in BoletoGatewayPool. downloadPDF fetches the PDF
 * from the stored link, credenciarConta creates or refreshes the account accreditation, and
 * verificarSituacaoBoleto fills missing links. All persistence goes through the SwaPayManager
 * given to the constructor.
 */
package financeiro.manager.impl.swa.pay.boleto.gateways;

import base.exception.RetryableOperationException;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.json.impl.provider.entity.JSONArrayProvider;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.boleto.BoletoGatewayPool;
import financeiro.manager.impl.swa.pay.BoletoGatewayException;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;
import financeiro.manager.impl.swa.pay.ExtratoContaException;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import financeiro.webservice.pjbank.PJBankException;
import financeiro.webservice.pjbank.PJBankSequenciaNumeroPedidoGenerator;
import financeiro.webservice.pjbank.PJBankServiceImpl;
import financeiro.webservice.pjbank.transientes.PJBankResponseBoletoPagamento;
import financeiro.webservice.pjbank.transientes.PJBankResponseCredenciamentoConta;
import financeiro.webservice.pjbank.transientes.PJBankRetornoRegistroBoleto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import kong.unirest.UnirestException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class BoletoGatewayPjbank implements ISwaPayBoletoGateway {
	
	/**
	 * Manager used for every lookup, update and bulk insert in this class.
	 */
	private SwaPayManager swaPayManager;

	/**
	 * Upper bound used by validarQauntidadeTentativas: a boleto whose attempt count is above this
	 * value is not retried after a host-lookup failure.
	 */
	private Integer PJBANK_QUANTIDADE_MAXIMA_TENTATIVA_AUTORIZACAO = 3;

	
	public BoletoGatewayPjbank(SwaPayManager swaPayManager) {
		this.swaPayManager = swaPayManager;
	}
	

	/**
	 * Registers the boleto with PJBank and returns the same object, now AUTORIZADO,
	 * AGUARDANDO_AUTORIZACAO or REJEITADO; failures surface as GenericException or, for an unknown
	 * host, RetryableOperationException.
	 */
	@Override
	public BoletoRegistro registrar(BoletoRegistro bol, Usuario usuario, String baseUrlForWebhook) throws RemoteException, GenericException {
		try {
			BoletoGateway gateway = new BoletoGateway();
			gateway.setIdBoletoGateway(bol.getIdBoletoGateway());
			// The full gateway row supplies the credentials that the service call and the order
			// number generator need.
			gateway = swaPayManager.findByOnlyPrimaryKey(gateway, usuario);
		 	// The PJBank order number is assigned before the request, so it is sent with the
		 	// registration and later matched in verificarPagamento.
		 	bol.setPjBankNumeroPedido(PJBankSequenciaNumeroPedidoGenerator.getInstance().getNumeroPedido(gateway, usuario));
			// Rejected status and a "no response" message are set in advance, so a caller holding
			// this object sees a rejection if anything below throws.
			bol.setStatus(BoletoRegistroStatus.REJEITADO);
			bol.setMensagemRetorno("Erro durante a operação de registro (sem resposta)");

			PJBankRetornoRegistroBoleto retorno = PJBankServiceImpl.getInstance().registrarBoleto(gateway, bol, baseUrlForWebhook);
			System.out.println(retorno);
			
			// This exception is raised inside the try and is therefore wrapped again by the
			// generic catch at the end.
			if (retorno == null)
				throw new GenericException("Erro durante a operação de registro (sem resposta)");
			
			
			bol.setMensagemRetorno(retorno.getMsg());

			// Only the status strings "200" and "201" count as success; any other value, including
			// null, aborts with the acquirer's message.
			if (!StringUtil.in(retorno.getStatus(), "200", "201"))
				throw new GenericException("Retorno do adquirente: "+retorno.getMsg());

			BoletoRegistro brAux = new BoletoRegistro();
			brAux.setIdBoletoGateway(bol.getIdBoletoGateway());
			// Searches this gateway for another boleto that already has the returned nosso número;
			// single quotes are doubled so the value stays inside the SQL literal.
			brAux = swaPayManager.findByPrimaryKey(brAux, usuario, " br.nosso_numero = '" + String.valueOf(retorno.getNossonumero()).replace("'", "''") + "' ");
			if (brAux != null) {
				// A duplicate is reported as rejected and returned without throwing, even though
				// the acquirer accepted the request.
				bol.setMensagemRetorno("Nosso Número já se encontra registrado! (Pedido numero:" + retorno.getPedido_numero() + ")");
				bol.setStatus(BoletoRegistroStatus.REJEITADO);
				return bol;
			}
			
			// A reply without nosso número is accepted but left waiting for authorisation; with
			// one, the bank's identifiers and links are copied onto the boleto.
			if (!Validate.isNullOrEmpty(retorno.getNossonumero())) {
				bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
				bol.setLinkBoleto(retorno.getLinkBoleto());
				bol.setNossoNumero(retorno.getNossonumero());
				bol.setLinhaDigitavel(retorno.getLinhaDigitavel());
				bol.setCredencial(retorno.getCredencial());;
				bol.setTokenFacilitador(retorno.getToken_facilitador());
				bol.setIdUnico(retorno.getId_unico());
				bol.setStatusApi("aguardando-verificacao");
				bol.setDataVencimentoAtualizado(retorno.getDataVencimentoAtualizado());
				// Records the environment used now, so cancelar and verificarPagamento keep using
				// it even if the gateway's environment changes later.
				bol.setAmbienteRegistro(bol.get_ambiente());
			} else {
				bol.setStatus(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO);
			}
			
			return bol;

		} catch (UnirestException e) {
			
			// Detecta falha de conectividade com bancos
			if (e.getCause() instanceof UnknownHostException) {
				// Throws GenericException when the attempt count is above the limit; otherwise the
				// Retryable exception is raised, and neither is caught by the later catch clause
				// of the same try.
				validarQauntidadeTentativas(bol);
				throw new RetryableOperationException(e.getMessage(), e);
			} else {
				throw new GenericException(e);
			}
			
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}

	
	/**
	 * Verifica quantidade de tentativas de autorização
	 * @param bol
	 * @throws GenericException
	 */
	private void validarQauntidadeTentativas(BoletoRegistro bol) throws GenericException {
		// With the limit of 3, a boleto with 3 attempts passes and one with 4 throws.
		if (bol.getQuantidadeTentativas() > this.PJBANK_QUANTIDADE_MAXIMA_TENTATIVA_AUTORIZACAO) {
			throw new GenericException("Número de tentativas para autorização excedidas"); 
		}
	}

	/**
	 * Cancels the boleto at PJBank by its order number and returns the object unchanged; any
	 * failure is wrapped in GenericException.
	 */
	@Override
	public BoletoRegistro cancelar(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {
		try {
			// The registration environment takes precedence; the current environment is used only
			// when none was recorded.
			PJBankServiceImpl.getInstance().cancelarBoleto(bol.get_credencial(), bol.get_chave(), bol.getPjBankNumeroPedido(), !Validate.isNullOrEmpty(bol.getAmbienteRegistro()) ? bol.getAmbienteRegistro() : bol.get_ambiente());
		} catch (Exception e) {
			throw new GenericException(e);
		}
		return bol;
	}

	/**
	 * Queries PJBank for one boleto by id único and applies the reply, setting
	 * alterouAlgumaInformacao whenever a field changes so the caller knows to persist it.
	 */
	@Override
	public BoletoRegistro verificarPagamento(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {
	
		try {
			PJBankResponseBoletoPagamento retorno = PJBankServiceImpl.getInstance().extratoPagamentoBoleto(bol.get_credencial(), bol.getIdUnico(), bol.get_chave(), !Validate.isNullOrEmpty(bol.getAmbienteRegistro()) ? bol.getAmbienteRegistro() : bol.get_ambiente());
			
			// No reply is taken to mean the boleto was written off at the bank: it becomes
			// CANCELADO with status "baixado/invalidado".
			if (retorno == null) {
				bol.setRetornaNotificacao("NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS");
				bol.setStatus(BoletoRegistroStatus.CANCELADO);
				bol.setStatusApi("baixado/invalidado");
				bol.setAlterouAlgumaInformacao(true);
				return bol;
			}
			
			// The payment record is built now but only attached to the boleto when the payment
			// fields below are all present.
			BoletoRegistroPagamento pagamento = new BoletoRegistroPagamento(retorno, bol.getIdBoletoGateway(), bol.getIdBoleto(), usuario);;
			
			// Seta o status para retornar a notificação
			if (retorno != null && "rejeitado".equals(retorno.getRegistro_sistema_bancario()))
				bol.setRetornaNotificacao("NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS");
				
			if (retorno.getPedido_numero() == null)
				throw new GenericException("Erro verificando pagamento: " + " Retorno do Nosso número nulo");
			
			// The returned order number must parse as an integer equal to the stored order number.
			// A non-numeric value throws NumberFormatException, which is wrapped like the other
			// failures.
			if (Integer.parseInt(retorno.getPedido_numero()) != bol.getPjBankNumeroPedido())
				throw new GenericException("Erro verificando pagamento: " + " Nosso número não correspondem");

			
			// A rejection updates the boleto first and then throws, so the caller receives both
			// the changed object and the error, wrapped by the catch below.
			if ("rejeitado".equals(retorno.getRegistro_sistema_bancario())) {
				bol.setAlterouAlgumaInformacao(true);
				bol.setStatus(BoletoRegistroStatus.REJEITADO);
				bol.setMensagemRetorno(retorno.getRegistro_rejeicao_motivo());
				throw new GenericException("Registro Rejeitado pelo Emissor: " + retorno.getRegistro_rejeicao_motivo());
			}

			
			// An empty bank status is stored as "erro-consulta" instead of being copied.
			if (!bol.getStatusApi().equals(retorno.getRegistro_sistema_bancario())) {
				bol.setStatusApi(Validate.isNullOrEmpty(retorno.getRegistro_sistema_bancario()) ? "erro-consulta" : retorno.getRegistro_sistema_bancario());
				bol.setAlterouAlgumaInformacao(true);
			}
			
			// Link and rejection reason are overwritten only by non-null values that differ from
			// the stored ones.
			if (retorno.getLink_info() != null && !retorno.getLink_info().equals(bol.getLinkInfo())) {
				bol.setLinkInfo(retorno.getLink_info());
				bol.setAlterouAlgumaInformacao(true);
			}
			
			if (retorno.getRegistro_rejeicao_motivo() != null && !retorno.getRegistro_rejeicao_motivo().equals(bol.getRegistroRejeicaoMotivo())) {
				bol.setAlterouAlgumaInformacao(true);
				bol.setRegistroRejeicaoMotivo(retorno.getRegistro_rejeicao_motivo());
			}
			
			
			
			// The boleto becomes RECEBIDO only when amount paid, payment date and fee are all
			// present; a partial reply leaves the status unchanged.
			if (retorno.getValor_pago() != null && retorno.getDataPagamento() != null && retorno.getValor_tarifa() != null) {
				bol.setStatus(BoletoRegistroStatus.RECEBIDO);
				bol.setValorTarifa(retorno.getValor_tarifa());
				bol.setValorRecebido(retorno.getValor_pago());
				bol.setDataCredito(retorno.getDataCredito());
				bol.setDataPagamento(retorno.getDataPagamento());
				bol.setAlterouAlgumaInformacao(true);
				bol.setRegistroPagamento(pagamento);
			}

			return bol;
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Imports every payment reported for the gateway between the two dates and returns how many
	 * new payment rows were inserted; a gateway without credential or key returns 0.
	 */
	@Override
	public int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario)
			throws RemoteException, GenericException {
		try {

			if (Validate.isNullOrEmpty(gateway.getCredencial()) || Validate.isNullOrEmpty(gateway.getChave()))
				return 0;
			
			int numeroNovosRegistros = 0;
			int pagina = 1;
			List<PJBankResponseBoletoPagamento> result = null;
			// Pages of up to 50 entries are read starting at page 1; a full page requests the next
			// one, so 120 results take pages 1, 2 and 3 and stop after the 20-entry page.
			do {
								
				result = PJBankServiceImpl.getInstance().extratoPagamentoBoleto(
						gateway.getCredencial(), gateway.getChave(), 
							true, inicio, fim, gateway.getAmbiente(), pagina);
				
				if (!Validate.isEmpty(result)) {
					
					BoletoRegistroPagamento brp = new BoletoRegistroPagamento(); 
					brp.setIdBoletoGateway(gateway.getIdBoletoGateway());
					
					// Only digit-only order numbers go into the SQL IN lists; entries with other
					// order numbers can match no boleto below and are skipped.
					List<PJBankResponseBoletoPagamento> pedidosNumericos = result.stream()
							.filter(p -> p.getPedido_numero() != null && p.getPedido_numero().matches("\\d+"))
							.collect(Collectors.toList());
					
					ArrayList<BoletoRegistroPagamento> inTable;
					ArrayList<BoletoRegistro> boletosInTable;
					if (pedidosNumericos.isEmpty()) {
						inTable = new ArrayList<BoletoRegistroPagamento>();
						boletosInTable = new ArrayList<BoletoRegistro>();
					} else {
						String pedidos  = StringUtil.commafyIds(pedidosNumericos, "pedido_numero");
						
						String where = "  brpp.pedido_numero in (" + pedidos + ") ";					
						// Payments already stored for these order numbers; entries found here are
						// never inserted again.
						inTable = swaPayManager.findByOthersFields(brp, usuario, where, null, null);
						
						// The boletos registered on this gateway under these order numbers give the
						// id_boleto of new payments.
						BoletoRegistro br = new BoletoRegistro();
						br.setIdBoletoGateway(gateway.getIdBoletoGateway());
						boletosInTable = swaPayManager.findByOthersFields(br, usuario, " br.numero_pedido_pjbank in (" + pedidos + ") ", null, null);
					}
					
					ArrayList<BoletoRegistroPagamento> toInsert = new ArrayList<BoletoRegistroPagamento>();
					
					// Each entry needs order number, bank status and due date; a new payment is
					// created only if a boleto on this gateway has that order number, otherwise
					// the entry is dropped.
					if (Validate.isNotEmpty(result)) {
						result.forEach(u -> {
							
							if (!Validate.isNullOrEmpty(u.getPedido_numero()) && !Validate.isNullOrEmpty(u.getRegistro_sistema_bancario()) && !Validate.isNullOrEmpty(u.getData_vencimento())) {
								Optional<BoletoRegistroPagamento> contains = inTable.
										stream().
										filter(o -> o.getPedido_numero().equals(u.getPedido_numero())).
										findFirst();
								
								if (!contains.isPresent()) {
									boletosInTable.stream().filter(o -> u.getPedido_numero().equals(String.valueOf(o.getPjBankNumeroPedido()))).findFirst()
											.ifPresent(o -> toInsert.add(new BoletoRegistroPagamento(u, gateway.getIdBoletoGateway(), o.getIdBoleto(), usuario)));
								} else {
									
									BoletoRegistroPagamento in = contains.get();
									
									// An existing payment is updated only once, when the bank
									// first reports an original id único that the stored row
									// lacks; a failed update is printed and the loop goes on.
									if (u.getId_unico_original() != null && in.getId_unico_original() == null) {
										
										in.setId_unico_original(u.getId_unico_original());
										
										if (u.getId_unico() != null)
											in.setId_unico(u.getId_unico());
										if (u.getNosso_numero() != null)
											in.setNosso_numero(u.getNosso_numero());
										if (u.getNosso_numero_original() != null)
											in.setNosso_numero_original(u.getNosso_numero_original());

										try {
											swaPayManager.update(in, usuario);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}
							}

						});
					}
					
					if (Validate.isNotEmpty(toInsert)) {
						// New rows are bulk inserted in batches of 50 and counted toward the
						// returned total.
						swaPayManager.bulkInsert(toInsert, null, 50, usuario);
						numeroNovosRegistros += toInsert.size();
					}
					
					
					// Adiciona ao PROCESSAR PAGAMENTO somente nos registros Novos
					toInsert.forEach(pp -> {
						try {
							// New payments are reloaded by primary key and queued for processing
							// only while the pool size is at most maxPoolSize; past that they stay
							// stored but unqueued.
							if (BoletoGatewayPool.getInstance().getToProcessarPagamento().size() <= BoletoGatewayPool.maxPoolSize) {
								BoletoRegistroPagamento ppproxy = new BoletoRegistroPagamento();
								ppproxy.setIdBoleto(pp.getIdBoleto());
								ppproxy.setId_unico(pp.getId_unico());
								ppproxy.setIdBoletoGateway(pp.getIdBoletoGateway());
								ppproxy = swaPayManager.findByPrimaryKey(ppproxy, usuario);
								BoletoGatewayPool.getInstance().addToProcessarPagamento(ppproxy);								
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					});
					
				}
				
				if (result.size() == 50) {
					pagina++;
				} else {
					// Zero ends the loop, since real pages start at 1.
					pagina=0;
				}
				
			} while (pagina != 0);
			return numeroNovosRegistros;

		} catch (Exception e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Downloads the boleto PDF from its stored link into a temporary file and returns it as an
	 * RMIFile.
	 */
	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {
		File out=null;
		InputStream is=null;
		OutputStream os=null;
		ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
		try {

			// The temporary file name is built from the nosso número and the payer id, with the
			// .pdf suffix.
			out = File.createTempFile(
					FilenameUtils.removeExtension("boleto_" + registro.getNossoNumero() + "_"+ registro.get_idPagador()), ".pdf");
			System.out.println("aqui...");
			// The Jersey client is created and used under this class's class loader; the finally
			// block restores the thread's original loader.
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			
			ClientConfig clientConfig = new DefaultClientConfig();
			clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", true);
			clientConfig.getClasses().add(JSONArrayProvider.App.class);
			Client client = Client.create(clientConfig);

			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			WebResource.Builder b = client.resource(registro.getLinkBoleto()).accept(MediaType.APPLICATION_JSON_TYPE)
					.type(MediaType.APPLICATION_FORM_URLENCODED);
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());


			is = b.get(InputStream.class);
			os = new FileOutputStream(out);

			IOUtils.copy(is, os);
			os.flush();
			os.close();
			is.close();
		} catch (Exception e) {
			throw new GenericException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(originalClassLoader);
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// The temporary file is deleted right after the RMIFile is built from it, so it lasts
			// only for this call.
			RMIFile f = new RMIFile(out);
			FileUtils.deleteQuietly(out);
			return f;
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}
	
	/**
	 * PJBank account statements are not read here; null is returned.
	 */
	@Override
	public List<PayExtratoConta> verificaExtratoContaByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws ExtratoContaException {
		return null;
	}

	
	/**
	 * No movement identification for PJBank; null is returned.
	 */
	@Override
	public PayExtratoConta identificarMovimentacao(PayExtratoConta movimento, Usuario usuario) throws ExtratoContaException {
		return null;
	}


	/**
	 * Chooses among three paths: refresh an accredited gateway, accredit a gateway with neither
	 * credential nor key, or otherwise only mark it accredited.
	 */
	@Override
	public BoletoGateway credenciarConta(BoletoGateway gateway, Usuario usuario) throws CredenciamentoContaException {
		
		PJBankResponseCredenciamentoConta credencial = null;
		
		// Refresh applies only to a saved gateway with a credential and credenciada equal to 1;
		// the refreshed reply is checked but none of its fields are copied onto the gateway.
		if (!Validate.isNullOrEmpty(gateway.credencial())
				&& Validate.eq(gateway.getCredenciada(), 1)
				&& (gateway.getIdBoletoGateway() != null)) {
			
			// Procura atualizações 
			try {
				credencial = PJBankServiceImpl.getInstance().atualizarCredencialConta(gateway);
			} catch (Exception e) {
				e.printStackTrace();
				throw new CredenciamentoContaException(e);
			}
			
			// A null reply or status 400 fails the operation; any other status is accepted.
			if (credencial == null || (credencial != null && credencial.getStatus() == 400)) 
				throw new CredenciamentoContaException("Não foi possível obter uma resposta para atualizar as informações do credenciamento da conta '"+gateway.getDescricao()+"'.\n"
						+ "Msg: " +  (credencial != null ? credencial.getMsg() : null));
			
			
		} else if (Validate.isNullOrEmpty(gateway.credencial())  &&  Validate.isNullOrEmpty(gateway.getChave())) {
			
			try {
				credencial = PJBankServiceImpl.getInstance().credenciarConta(gateway);
			} catch (Exception e) {
				e.printStackTrace();
				throw new CredenciamentoContaException(e);
			}
			
			if (credencial == null || (credencial != null && credencial.getStatus() == 400)) 
				throw new CredenciamentoContaException("Não foi possível obter uma resposta para o credenciamento da conta '"+gateway.getDescricao()+"'.\n"
						+ "Msg: " +  (credencial != null ? credencial.getMsg() : null));
			
			// A new accreditation must return a credential; its key, credential and virtual
			// account and agency are then stored and the gateway is flagged accredited.
			if (Validate.isNullOrEmpty(credencial.getCredencial()))
				throw new CredenciamentoContaException("Não foi possível obter o número da credencial para a conta '"+gateway.getDescricao()+"'.\n"
						+ "Msg: " +  credencial.getMsg());
			
			gateway.setChave(credencial.getChave());
			gateway.setCredencial(credencial.getCredencial());
			gateway.setContaVirtual(credencial.getConta_virtual());
			gateway.setAgenciaVirtual(credencial.getAgencia_virtual());
			gateway.setCredenciada(1);
			
		} else {
			// Reached when only one of credential and key is filled, or a credential exists
			// without the accredited flag or an id; the gateway is just flagged.
			gateway.setCredenciada(1);
		}
		
		return gateway;
	}


	/**
	 * PJBank asks no documents for the accreditation, so there is nothing to synchronise after it.
	 */
	@Override
	public void sincronizarDocumentacao(BoletoGateway gateway, ObjectManager manager, Usuario usuario) {
	}

	/**
	 * PJBank's digitable line is not fetched here; null is returned.
	 */
	@Override
	public String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario) {
		
		return null;
	}


	/**
	 * Looks up the boleto at PJBank by id único and fills its info and boleto links; without an id
	 * único it returns null without calling the service.
	 */
	@Override
	public BoletoRegistro verificarSituacaoBoleto(BoletoGateway gateway, BoletoRegistro boleto, Usuario usuario) throws BoletoGatewayException {
		
		if (boleto.getIdUnico() == null)
			return null;
		
		try {
			PJBankResponseBoletoPagamento dadosBoleto = PJBankServiceImpl.getInstance().consultaInformacoesBoleto(gateway, gateway.getCredencial(), boleto.getIdUnico());
			System.out.println(dadosBoleto);
			
			// Completa somente os links ainda não preenchidos
			if (Validate.isNullOrEmpty(boleto.getLinkInfo()))
				boleto.setLinkInfo(dadosBoleto.getLink_info());
			
			if (Validate.isNullOrEmpty(boleto.getLinkBoleto()))
				boleto.setLinkBoleto(dadosBoleto.getLink());
			
			return boleto;
		} catch (PJBankException e) {
			e.printStackTrace();
			// Only PJBankException is converted to BoletoGatewayException.
			throw new BoletoGatewayException(e);
		}
	}
	
	
}
