/*
 * Builds the request body for creating an Asaas charge from local payment records. Three static
 * factories (credit card, Pix and boleto) each create a fresh request and fill customer, billing
 * type, due date, value, description and external reference, with postalService always false. The
 * boleto factory also maps interest, fine and discount. The card factory sends either a stored
 * token or decrypted raw card data plus holder details. The rest is a plain serializable bean, and
 * dueDate carries a Gson JsonAdapter annotation.
 */
package financeiro.webservice.asaas.cobranca;

import base.beansutils.ValidarCPF;
import base.persistencia.tables.perfil.Perfil;
import base.util.EncryptorUtil;
import base.util.validate.Validate;

import com.nimbusds.jose.shaded.gson.annotations.JsonAdapter;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.webservice.asaas.util.AsaasYyyyMmDdDateTypeAdapter;

import java.io.Serializable;
import java.sql.Date;

import jdaap.gui.components.data.DateUtil;

public class AsaasCobrancaRequest implements Serializable {

	private String customer;

	public static final String PIX = "PIX";
	public static final String BOLETO = "BOLETO";
	public static final String CREDIT_CARD = "CREDIT_CARD";

	/**
	 * The factories set this from AsaasCobrancaBillingType, not from the same-named constants
	 * declared in this class.
	 */
	private String billingType;

	/**
	 * Gson's JsonAdapter annotation routes this date through AsaasYyyyMmDdDateTypeAdapter instead
	 * of Gson's default date handling.
	 */
	@JsonAdapter(AsaasYyyyMmDdDateTypeAdapter.class)
	private Date dueDate;

	private Double value;
	private String description;
	private String externalReference;

	private Integer installmentCount;
	private Double installmentValue;
	private Double totalValue;
	/**
	 * PERCENTAGE and FIXED are the type values the boleto factory writes into interest, fine and
	 * discount.
	 */
	public static final String PERCENTAGE = "PERCENTAGE";
	public static final String FIXED = "FIXED";

	private AsaasCobrancaDiscount discount;
	private AsaasCobrancaFine fine;
	private AsaasCobrancaInterest interest;

	private boolean postalService;

	// cobranca cartao de credito
	private AsaasCobrancaCreditCardHolderInfoRequest creditCardHolderInfo;
	private AsaasCobrancaCreditCardRequest creditCard;
	
	/**
	 * hash is the key passed to EncryptorUtil.decryptAES for every stored card field.
	 * cartaoSecured must be non-null, since its token is read before anything else decides the
	 * card path.
	 */
	public static AsaasCobrancaRequest createCobrancaCartaoCreditoRequest(PagamentoCartao pagamento,
			AsaasCliente cliente, CartaoCredito cartao, Perfil cartaoHolder, String hash, boolean habilitarNotificacoes, 
			CartaoCreditoSecure cartaoSecured) {

		Date dataAtual = DateUtil.getSQLDate();
		
		// Compares dates only; a due date before today is moved to today on pagamento itself, so
		// the caller sees the change. Yesterday becomes today, and today or later is kept.
		if(DateUtil.compareOnlyDates(pagamento.getAsaasDataVencimento(), dataAtual) < 0) {
			pagamento.setAsaasDataVencimento(dataAtual);
		}

		AsaasCobrancaRequest req = new AsaasCobrancaRequest();
		req.setCustomer(cliente.getIdAsaas());
		req.setBillingType(AsaasCobrancaBillingType.CREDIT_CARD);
		req.setDueDate(pagamento.getAsaasDataVencimento());
		req.setValue(pagamento.getValorPagamento());
		
		// Only more than one installment fills the installment fields: numeroParcelas 3 with
		// valorPagamento 300 gives installmentCount 3 and totalValue 300. Null, 0 or 1 leaves both
		// null.
		if(pagamento.getNumeroParcelas() != null && pagamento.getNumeroParcelas() > 1) {
			req.setInstallmentCount(pagamento.getNumeroParcelas());
			req.setTotalValue(pagamento.getValorPagamento());
		} else {
			req.setValue(pagamento.getValorPagamento());
		}
		
		req.setDescription(pagamento.getAsaasDescricaoCobranca());
		// The local card payment id, as text, becomes the external reference; a null id throws
		// NullPointerException here.
		req.setExternalReference(pagamento.getIdPagamentoCartao().toString());

		req.setPostalService(false);

		// A non-empty token other than the literal *** is sent as creditCardToken, and creditCard
		// and creditCardHolderInfo stay null. Any other token falls through to decrypting the
		// stored card.
		if (!Validate.isNullOrEmpty(cartaoSecured.getToken()) && !"***".equals(cartaoSecured.getToken())) {
			// utiliza cartao tokenizado
			
			req.setCreditCardToken(cartaoSecured.getToken());
		} else {
			// utiliza cartao em bruto

			AsaasCobrancaCreditCardRequest cc = new AsaasCobrancaCreditCardRequest();

			try {
				
				// Expiry is decrypted once and split by position. A value such as 07/2027 gives
				// month 7 from characters 0-1 and year 2027 from characters 3-6, whatever sits at
				// index 2. A shorter or non-numeric value throws inside this try.
				String dataValidade = EncryptorUtil.decryptAES(cartao.getDataValidade(), hash);

				cc.setHolderName(EncryptorUtil.decryptAES(cartao.getTitularCartao(), hash));
				cc.setExpiryMonth(Integer.parseInt(dataValidade.substring(0, 2)));
				cc.setExpiryYear(Integer.parseInt(dataValidade.substring(3, 7)));
				cc.setCcv(EncryptorUtil.decryptAES(cartao.getCodigoSeguranca(), hash));
				cc.setNumber(EncryptorUtil.decryptAES(cartao.getNumeroCartao(), hash));

				AsaasCobrancaCreditCardHolderInfoRequest holder = new AsaasCobrancaCreditCardHolderInfoRequest();
				// The card owner's fields are used only when the name is non-empty and the CPF
				// passes ValidarCPF. Otherwise the profile's name is used, with its CPF when
				// tipoPessoa is FISICA and its CNPJ for any other value.
				boolean possuiTitular = !Validate.isNullOrEmpty(cartao.getProprietarioNome()) && ValidarCPF.validarCPF(cartao.getProprietarioCpf(), true);
				
				if(possuiTitular) {
					holder.setName(cartao.getProprietarioNome());
					holder.setCpfCnpj(cartao.getProprietarioCpf());
				} else {
					holder.setName(cartaoHolder.getNome());
					holder.setCpfCnpj("FISICA".equals(cartaoHolder.getTipoPessoa()) ? cartaoHolder.getCpf() : cartaoHolder.getCnpj());
				}
				
				// Address and contact data always come from the profile, even when the card owner
				// supplied the name and document.
				holder.setPostalCode(cartaoHolder.getCep());
				holder.setAddressNumber(cartaoHolder.getNumero());
				holder.setAddressComplement(cartaoHolder.getComplemento());
				holder.setPhone(cartaoHolder.getFone());
				holder.setMobilePhone(cartaoHolder.getCelular());
				holder.setEmail(cartaoHolder.getEmail());

				// Card and holder are set only after every field succeeds. On any exception no
				// request is returned; an IllegalStateException is thrown instead.
				req.setCreditCard(cc);
				req.setCreditCardHolderInfo(holder);

			} catch (Exception e) {
				e.printStackTrace();
				// The original exception is kept as the cause.
				throw new IllegalStateException("Não foi possível montar os dados do cartão de crédito", e);
			}
		}

		return req;
	}

	/**
	 * Creates a Pix charge due today for the transaction's amount still to pay, referenced by the
	 * Pix payment id; no interest, fine or discount is set.
	 */
	public static AsaasCobrancaRequest createCobrancaPixRequest(Transacao transacao, PagamentoPixTransacao pagamento,
			String descricaoCobranca, AsaasCliente cliente) {

		AsaasCobrancaRequest req = new AsaasCobrancaRequest();

		req.setCustomer(cliente.getIdAsaas());
		req.setBillingType(AsaasCobrancaBillingType.PIX);

		req.setDueDate(DateUtil.getSQLDate());
		req.setValue(transacao.getValorAPagar());
		req.setDescription(descricaoCobranca);
		req.setExternalReference(pagamento.getIdPagamentoPixTransacao().toString());

		req.setPostalService(false);

		return req;
	}

	public static AsaasCobrancaRequest createCobrancaBoletoRequest(BoletoRegistro boleto, AsaasCliente cliente,
			boolean habilitarNotificacoes) {

		// Passes a null prefix, so the description is just the boleto's transaction reason.
		return createCobrancaBoletoRequest(boleto, cliente, habilitarNotificacoes, null);
	}

	public static AsaasCobrancaRequest createCobrancaBoletoRequest(BoletoRegistro boleto, AsaasCliente cliente,
			boolean habilitarNotificacoes, String descricaoOrg) {

		String descricaoCobranca = boleto.get_motivoTransacao();

		if (descricaoOrg != null) {
			// With a prefix such as Org and a reason such as Fee, the description becomes Org -
			// Fee.
			descricaoCobranca = descricaoOrg + " - " + boleto.get_motivoTransacao();
		}

		AsaasCobrancaRequest req = new AsaasCobrancaRequest();

		AsaasCobrancaDiscount discount = new AsaasCobrancaDiscount();
		discount.setValue(0d);
		
		req.setCustomer(cliente.getIdAsaas());
		req.setBillingType(AsaasCobrancaBillingType.BOLETO);

		// The boleto's due date is sent as stored, without the move-to-today step the card factory
		// applies.
		req.setDueDate(boleto.get_dataVencimento());
		req.setValue(boleto.getValor());
		req.setDescription(descricaoCobranca);
		req.setExternalReference(boleto.getIdBoletoRegistro().toString());

		req.setPostalService(false);

		// juros
		if (boleto.getJurosPercentual() != null && boleto.getJurosPercentual() > 0) {

			AsaasCobrancaInterest interest = new AsaasCobrancaInterest();
			interest.setValue(boleto.getJurosPercentual());
			interest.setType(PERCENTAGE);

			req.setInterest(interest);
		}
		// Percentage interest takes precedence. jurosPercentual 2 with juros 5 sends PERCENTAGE 2,
		// and fixed juros is used only when no positive percentage was set.
		if (boleto.getJuros() != null && boleto.getJuros() > 0) {
			if (req.getInterest() == null) {
				AsaasCobrancaInterest interest = new AsaasCobrancaInterest();
				interest.setValue(boleto.getJuros());
				interest.setType(FIXED);

				req.setInterest(interest);
			}
		}

		// multa
		if (boleto.getMulta() != null && boleto.getMulta() > 0) {

			// A positive multa is always sent as a percentage fine; zero or null leaves fine
			// unset.
			AsaasCobrancaFine fine = new AsaasCobrancaFine();
			fine.setValue(boleto.getMulta());
			fine.setType(PERCENTAGE);

			req.setFine(fine);
		}

		// desconto
		if (boleto.getDescontos() != null && boleto.getDescontos() > 0) {

			// A positive descontos is sent as a FIXED discount. Its day limit is the absolute
			// value of diasdesconto, so -5 and 5 both give 5, and null gives 0.
			AsaasCobrancaDiscount acd = new AsaasCobrancaDiscount();
			acd.setValue(boleto.getDescontos());
			acd.setDueDateLimitDays(
					boleto.getDiasdesconto() == null ? 0 : Math.abs(boleto.getDiasdesconto()));
			acd.setType(AsaasCobrancaRequest.FIXED);

			req.setDiscount(acd);
		}

		return req;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getBillingType() {
		return billingType;
	}

	public void setBillingType(String billingType) {
		this.billingType = billingType;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExternalReference() {
		return externalReference;
	}

	public void setExternalReference(String externalReference) {
		this.externalReference = externalReference;
	}

	public AsaasCobrancaDiscount getDiscount() {
		return discount;
	}

	public void setDiscount(AsaasCobrancaDiscount discount) {
		this.discount = discount;
	}

	public AsaasCobrancaFine getFine() {
		return fine;
	}

	public void setFine(AsaasCobrancaFine fine) {
		this.fine = fine;
	}

	public AsaasCobrancaInterest getInterest() {
		return interest;
	}

	public void setInterest(AsaasCobrancaInterest interest) {
		this.interest = interest;
	}

	public boolean isPostalService() {
		return postalService;
	}

	public void setPostalService(boolean postalService) {
		this.postalService = postalService;
	}

	public AsaasCobrancaCreditCardRequest getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(AsaasCobrancaCreditCardRequest creditCard) {
		this.creditCard = creditCard;
	}

	public AsaasCobrancaCreditCardHolderInfoRequest getCreditCardHolderInfo() {
		return creditCardHolderInfo;
	}

	public void setCreditCardHolderInfo(AsaasCobrancaCreditCardHolderInfoRequest creditCardHolderInfo) {
		this.creditCardHolderInfo = creditCardHolderInfo;
	}

	/**
	 * Set only by the card factory when a usable token exists, in place of creditCard and
	 * creditCardHolderInfo.
	 */
	private String creditCardToken;

	public String getCreditCardToken() {
		return creditCardToken;
	}

	public void setCreditCardToken(String creditCardToken) {
		this.creditCardToken = creditCardToken;
	}

	/**
	 * num de parcelas
	 */
	public Integer getInstallmentCount() {
		return installmentCount;
	}

	public void setInstallmentCount(Integer installmentCount) {
		this.installmentCount = installmentCount;
	}

	/**
	 * valor de cada parcelas
	 */
	public Double getInstallmentValue() {
		return installmentValue;
	}

	public void setInstallmentValue(Double installmentValue) {
		this.installmentValue = installmentValue;
	}

	/**
	 * valor total da cobranca
	 */
	public Double getTotalValue() {
		return totalValue;
	}

	public void setTotalValue(Double totalValue) {
		this.totalValue = totalValue;
	}

	@Override
	public String toString() {
		return "AsaasCobrancaRequest [customer=" + customer + ", billingType=" + billingType + ", dueDate=" + dueDate
				+ ", value=" + value + ", description=" + description + ", externalReference=" + externalReference
				+ ", installmentCount=" + installmentCount + ", installmentValue=" + installmentValue + ", totalValue="
				+ totalValue + ", discount=" + discount + ", fine=" + fine + ", interest=" + interest
				+ ", postalService=" + postalService + ", creditCardHolderInfo=" + creditCardHolderInfo + ", creditCard="
				+ creditCard + ", creditCardToken=" + creditCardToken + "]";
	}

}
