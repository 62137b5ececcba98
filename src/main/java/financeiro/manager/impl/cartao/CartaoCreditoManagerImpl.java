package financeiro.manager.impl.cartao;
import base.beansutils.ValidarCPF;
import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.EncryptorUtil;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.asaas.AsaasClienteTipoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.webservice.asaas.AsaasService;
import financeiro.webservice.asaas.AsaasServiceCustomer;
import financeiro.webservice.asaas.cartao.CartaoCreditoTokenizacaoRequest;
import financeiro.webservice.asaas.cartao.CartaoCreditoTokenizacaoResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaCreditCardHolderInfoRequest;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaCreditCardRequest;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

// Manages credit cards: reading, securing, editing, saving and tokenizing them through payment gateways.
public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

	public CartaoCreditoManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public CartaoCreditoSecure getSecureCartaoCredito(CartaoCredito ccr, boolean codigoSegurancaETokenPositions) throws GenericException, RemoteException {
		String crip = ((ApplicationBaseManager)ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class)).getHash();
		if (Validate.isNullOrEmpty(crip))throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
		if (ccr == null) throw new GenericException("Cartão não encontrado");
		CartaoCreditoSecure cc = new CartaoCreditoSecure();
		try {
			cc.setIdCartaoCredito(ccr.getIdCartaoCredito());
			cc.setIdCartaoCreditoGateway(ccr.getIdCartaoCreditoGateway());
			cc.setIdPerfil(ccr.getIdPerfil());
			cc.setIdClienteIntegradora(ccr.getIdClienteIntegradora());
			cc.setNumeroCartao(EncryptorUtil.decryptAES(ccr.getNumeroCartao(), crip));
			cc.setBandeira(EncryptorUtil.decryptAES(ccr.getBandeira(), crip));
			cc.setDataValidade(EncryptorUtil.decryptAES(ccr.getDataValidade(), crip));
			cc.setTitularCartao(EncryptorUtil.decryptAES(ccr.getTitularCartao(), crip));
			cc.setStatus(ccr.getStatus());
			if (!Validate.isNullOrEmpty(ccr.getProprietarioNome())) {
				cc.setProprietarioNome(EncryptorUtil.decryptAES(ccr.getProprietarioNome(), crip));
			}
			if (!Validate.isNullOrEmpty(ccr.getProprietarioCpf())) {
				cc.setProprietarioCpf(EncryptorUtil.decryptAES(ccr.getProprietarioCpf(), crip));
			}
			if (codigoSegurancaETokenPositions) {
				if (Validate.eq(ccr.getTokenIE(), 1)) {
					if (!Validate.isNullOrEmpty(ccr.getToken())) {
						if (Validate.isValidUUID(ccr.getToken())) {
							cc.setToken(ccr.getToken());
						} else {
							cc.setToken(EncryptorUtil.decryptAES(ccr.getToken(), crip));
						}
					}
					cc.setCodigoSeguranca(EncryptorUtil.decryptAES(ccr.getCodigoSeguranca(), crip));
				} else {
					cc.setToken(ccr.getToken());
					cc.setCodigoSeguranca(ccr.getCodigoSeguranca());
				}
			}
			return cc;
		} catch(Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	@Override
	public CartaoCreditoSecure getSecureCartaoCredito(Integer idCartaoCredito, Integer idCartaoCreditoGateway, Integer idPerfil) throws GenericException, RemoteException {
		String crip = ((ApplicationBaseManager)ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class)).getHash();
		if (Validate.isNullOrEmpty(crip))throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD para obter o cartão");

		CartaoCredito ccr = new CartaoCredito();
		ccr.setIdCartaoCredito(idCartaoCredito);
		ccr.setIdPerfil(idPerfil);
		ccr.setIdCartaoCreditoGateway(idCartaoCreditoGateway);
		ccr = (CartaoCredito)this.findByPrimaryKey(ccr, null);
		if (ccr == null) throw new GenericException("Cartão não encontrado");
		CartaoCreditoSecure cc = new CartaoCreditoSecure();
		try {
			cc.setNumeroCartao(EncryptorUtil.decryptAES(ccr.getNumeroCartao(), crip));
			cc.setBandeira(EncryptorUtil.decryptAES(ccr.getBandeira(), crip));
			cc.setDataValidade(EncryptorUtil.decryptAES(ccr.getDataValidade(), crip));
			cc.setTitularCartao(EncryptorUtil.decryptAES(ccr.getTitularCartao(), crip));
			cc.setIdCartaoCredito(ccr.getIdCartaoCredito());
			cc.setIdCartaoCreditoGateway(ccr.getIdCartaoCreditoGateway());
			cc.setIdPerfil(ccr.getIdPerfil());
			cc.setStatus(ccr.getStatus());
			if (!Validate.isNullOrEmpty(ccr.getProprietarioNome())) {
				cc.setProprietarioNome(EncryptorUtil.decryptAES(ccr.getProprietarioNome(), crip));
				cc.setProprietarioCpf(EncryptorUtil.decryptAES(ccr.getProprietarioCpf(), crip));
			}
			return cc;
		} catch(Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	@Override
	public CartaoCredito editarDadosCartaoCredito(Integer idCartaoCredito, Integer idPerfil, String titularCartao, String dataValidade, String proprietarioNome, String proprietarioCpf, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		if (idCartaoCredito == null) throw new GenericException("Nenhum cartão de crédito informado");
		if (Validate.isNullOrEmpty(proprietarioCpf)) throw new GenericException("O CPF do proprietário do cartão é obrigatório!");
		if (!ValidarCPF.validarCPF(StringUtil.retiraFormatacao(proprietarioCpf).trim(), true)) throw new GenericException("O CPF do proprietário do cartão está incorreto!");

		boolean closeTRX = false;
		if (trx == null) {
			closeTRX = true;
			trx = DataModulo.newTransaction();
		}
		try{
			try {
				trx.startTransaction();

				CartaoCredito credito = new CartaoCredito();
				credito.setIdCartaoCredito(idCartaoCredito);
				credito.setIdPerfil(idPerfil);
				credito = (CartaoCredito)this.findByPrimaryKey(credito, trx, usuario);
				if (credito == null) throw new GenericException("Cartão não encontrado");
				if (Validate.eq(credito.getTokenConfirmado(),1)) throw new GenericException("Cartão se encontra processado. Não é possível alterar os dados.");

				String crip = ((ApplicationBaseManager)ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class)).getHash();
				if (Validate.isNullOrEmpty(crip))throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");

				credito.setTitularCartao(EncryptorUtil.encryptAES(titularCartao, crip));
				credito.setDataValidade(EncryptorUtil.encryptAES(dataValidade, crip));
				credito.setProprietarioNome(proprietarioNome != null ? proprietarioNome.toUpperCase() : null);
				credito.setProprietarioCpf(StringUtil.retiraFormatacao(proprietarioCpf).trim());
				if (!Validate.isNullOrEmpty(credito.getProprietarioNome())) {
					credito.setProprietarioNome(EncryptorUtil.encryptAES(credito.getProprietarioNome(), crip));
				}
				if (!Validate.isNullOrEmpty(credito.getProprietarioCpf())) {
					credito.setProprietarioCpf(EncryptorUtil.encryptAES(credito.getProprietarioCpf(), crip));
				}
				credito.setDadosBasicos(usuario,false);
				trx.update(credito,usuario);
				if (closeTRX)trx.commitTransaction();
				return credito;
		    } catch (SQLException e) {
			    e.printStackTrace();
				try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
				throw new GenericException(e);
			}
		}
		finally {
			try {
				if (closeTRX)trx.closeConnection();
		    } catch (SQLException e) {
			    e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public CartaoCredito gravarDadosCartaoCredito(Integer idPerfil, String numeroCartao, String titular, String dataValidade, String codigoSeguranca, String bandeira, String token, String proprietarioNome, String proprietarioCpf, String remoteIp, CartaoCreditoGateway gateway, Usuario usuario, Transaction trx, ConfiguracaoFinanceiro configFinanceiro) throws GenericException, RemoteException {
		if (gateway == null  || gateway.getIdCartaoCreditoGateway() == null) throw new GenericException("Gateway de cartão de Crédito não informado");
		if (Validate.isNullOrEmpty(proprietarioCpf)) throw new GenericException("É obrigatório informar o CPF do proprietário do cartão de crédito!");
		if (!ValidarCPF.validarCPF(StringUtil.retiraFormatacao(proprietarioCpf),true)) throw new GenericException("O CPF do proprietário do cartão está incorreto!");
		boolean closeTRX = false;
		if (trx == null) {
			closeTRX = true;
			trx = DataModulo.newTransaction();
		}
		try{
			try {
				trx.startTransaction();
				String crip = ((ApplicationBaseManager)ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class)).getHash();
				if (Validate.isNullOrEmpty(crip))throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
				CartaoCredito credito = new CartaoCredito();
				credito.setIdCartaoCredito(this.getGen(credito, trx));
				credito.setIdPerfil(idPerfil);
				credito.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
				credito.setNumeroCartao(numeroCartao);
				credito.setStatus("ATIVO");
				credito.setRemoteIp(remoteIp);
				credito.setTitularCartao(titular);
				credito.setDataValidade(dataValidade);
				credito.setCodigoSeguranca(codigoSeguranca);
				credito.setBandeira(bandeira);
				credito.setProprietarioNome(proprietarioNome != null ? proprietarioNome.toUpperCase().trim() : null);
				credito.setProprietarioCpf(proprietarioCpf != null ? StringUtil.retiraFormatacao(proprietarioCpf).trim(): null);
			    if (!Validate.isNullOrEmpty(token)) {
			    	String numero = credito.getNumeroCartao().substring(credito.getNumeroCartao().length() - 4);
			    	credito.setNumeroCartao("**** **** **** "+numero);
			    	credito.setToken(token);
			    }
			    if (Validate.isNullOrEmpty(token)) {
			    	credito = processTokenizationCreditCard(credito,idPerfil,gateway,usuario,trx, configFinanceiro);
			    }

			    credito.setTitularCartao(EncryptorUtil.encryptAES(credito.getTitularCartao(), crip));
			    credito.setDataValidade(EncryptorUtil.encryptAES(credito.getDataValidade(), crip));
			    credito.setCodigoSeguranca(EncryptorUtil.encryptAES(credito.getCodigoSeguranca(), crip));
			    credito.setBandeira(EncryptorUtil.encryptAES(credito.getBandeira(), crip));
			    credito.setNumeroCartao(EncryptorUtil.encryptAES(credito.getNumeroCartao(), crip));
			    if (!Validate.isNullOrEmpty(credito.getProprietarioNome())) {
			    	credito.setProprietarioNome(EncryptorUtil.encryptAES(credito.getProprietarioNome(), crip));
			    }
			    if (!Validate.isNullOrEmpty(credito.getProprietarioCpf())) {
			    	credito.setProprietarioCpf(EncryptorUtil.encryptAES(credito.getProprietarioCpf(), crip));
			    }

			    credito.setTokenIE(1);
			    if (!Validate.isNullOrEmpty(credito.getToken())) {
			    	credito.setToken(EncryptorUtil.encryptAES(credito.getToken(), crip));
			    }

			    credito.setDadosBasicos(usuario,true);
				trx.insert(credito,usuario);
				if (closeTRX)trx.commitTransaction();
				return credito;
		    } catch (SQLException e) {
			    e.printStackTrace();
				try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
				throw new GenericException(e);
			}
		}
		finally {
			try {
				if (closeTRX)trx.closeConnection();
		    } catch (SQLException e) {
			    e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	private CartaoCredito processTokenizationCreditCard(CartaoCredito cartao, Integer idPerfil, CartaoCreditoGateway gateway, Usuario usuario, Transaction trx, ConfiguracaoFinanceiro configFinanceiro) throws GenericException {
		try{
		     if("PJBANK".equals(gateway.getGateway())) {
			 	cartao = tokenizarCartaoPjBank(cartao, gateway);

		     } else if("CIELO".equals(gateway.getGateway())) {
			 	cartao = tokenizarCartaoCielo(cartao, gateway);
		     } else if("MAXIPAGO".equals(gateway.getGateway())) {
		    	 cartao = tokenizarCartaoMaxipago(cartao, gateway, usuario, trx);
		     } else if("GETNET".equals(gateway.getGateway())) {
		    	 cartao = tokenizarCartaoGetnet(cartao, idPerfil, gateway, usuario);
		     } else if("ASAAS".equals(gateway.getGateway())) {
		    	 cartao = tokenizarCartaoAsaas(cartao, gateway, usuario, trx, configFinanceiro);
			 }

			return cartao;
		} catch(Exception e) {
			throw new GenericException(e);
		}
	}

	/* Tokenization */

	private CartaoCredito tokenizarCartaoAsaas(CartaoCredito cartao, CartaoCreditoGateway gateway, Usuario usuario, Transaction trx, ConfiguracaoFinanceiro configFinanceiro) throws GenericException {
		try{
			if(gateway.getIdBoletoGateway() == null) return cartao;
			BoletoGateway boletoGateway = new BoletoGateway();
			boletoGateway.setIdBoletoGateway(gateway.getIdBoletoGateway());
			boletoGateway = (BoletoGateway)this.findByPrimaryKey(boletoGateway, usuario);

			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = (Perfil)this.findByOnlyPrimaryKey(perfil, trx, usuario);

			if(!Validate.isValidCEP(StringUtil.retiraFormatacao(perfil.getCep()))) {
				throw new GenericException("O proprietário do cartão de crédito precisa ter um CEP válido cadastrado");
			}

			if(!Validate.isValidEmail(perfil.getEmail())) {
				throw new GenericException("O proprietário do cartão de crédito precisa ter um e-mail válido cadastrado");
			}

			if(!Validate.isValidTelefone(perfil.getCelular())) {
				throw new GenericException("O proprietário do cartão de crédito precisa ter um telefone/celular válido cadastrado");
			}

			boolean existTitularCartao = !Validate.isNullOrEmpty(cartao.getProprietarioNome()) && ValidarCPF.validarCPF(cartao.getProprietarioCpf(), true);
			if("FISICA".equals(perfil.getTipoPessoa())) {
				if(!ValidarCPF.validarCPF(StringUtil.retiraFormatacao(perfil.getCpf()), true)) {
					throw new GenericException("O proprietário do cartão de crédito precisa ter um CPF válido cadastrado");
				}
			}
			if(existTitularCartao) {
				if(!ValidarCPF.validarCPF(StringUtil.retiraFormatacao(cartao.getProprietarioCpf()), true)) {
					throw new GenericException("O proprietário do cartão de crédito precisa ter um CPF válido cadastrado");
				}
			}
			AsaasServiceCustomer asaasServiceCustomer = AsaasServiceCustomer.getInstance();
			AsaasCliente asaasCliente = asaasServiceCustomer.obterClienteAsaas(
					perfil,
					usuario,
					gateway.get_ambiente(),
					boletoGateway.getAsaasTokenApi(),
					Validate.eq(boletoGateway.getAsaasHabilitarNotificacaoCliente(), 1),
					AsaasClienteTipoGateway.BOLETO,
					boletoGateway.getIdBoletoGateway(),
					false,
					configFinanceiro,
					"CARTAO"
			);

			CartaoCreditoTokenizacaoRequest request = new CartaoCreditoTokenizacaoRequest();
			request.setCustomer(asaasCliente.getIdAsaas());
			request.setRemoteIp(cartao.getRemoteIp());

			AsaasCobrancaCreditCardRequest credit = new AsaasCobrancaCreditCardRequest();
			credit.setHolderName(cartao.getTitularCartao());
			credit.setCcv(cartao.getCodigoSeguranca());
			credit.setNumber(cartao.getNumeroCartao());
			credit.setExpiryMonth(Integer.parseInt(cartao.getDataValidade().substring(0, 2)));
			credit.setExpiryYear(Integer.parseInt(cartao.getDataValidade().substring(3, 7)));
			request.setCreditCard(credit);

			AsaasCobrancaCreditCardHolderInfoRequest holder = new AsaasCobrancaCreditCardHolderInfoRequest();
			if(existTitularCartao) {
				holder.setName(cartao.getProprietarioNome());
				holder.setCpfCnpj(cartao.getProprietarioCpf());
			} else {
				holder.setName(perfil.getNome());
				holder.setCpfCnpj("FISICA".equals(perfil.getTipoPessoa()) ? perfil.getCpf() : perfil.getCnpj());
			}
			holder.setPostalCode(perfil.getCep());
			holder.setAddressNumber(perfil.getNumero());
			holder.setAddressComplement(perfil.getComplemento());
			holder.setPhone(StringUtil.retiraFormatacao(perfil.getCelular()));
			holder.setMobilePhone(StringUtil.retiraFormatacao(perfil.getCelular()));
			holder.setEmail(perfil.getEmail());
			request.setCreditCardHolderInfo(holder);

			AsaasService service = AsaasService.getInstance();
			CartaoCreditoTokenizacaoResponse response = service.tokenizarCartaoCredito(request, boletoGateway.getAmbiente(), boletoGateway.getAsaasTokenApi());

			cartao.setNumeroCartao("**** **** **** "+response.getCreditCardNumber());
			cartao.setToken(response.getCreditCardToken());
			return cartao;
		} catch(Exception e) {
			throw new GenericException(e);
		}
	}

}
