/*
 * Formats amounts as dot-decimal strings for NFS-e and NF-e output, computes the ISS calculation
 * base and ISS value of a service invoice, checks invoice and tomador data, and computes
 * withholding guides. Every member is static and no state is shared between calls.
 * calculaNotaFiscal loads the invoice's empresa through the ObjectManager cache, then changes and
 * returns the same NotaFiscal it was given. validaDadosEmissaoNFSE stops at the first rule that
 * fails, while the getErrosValidacao overloads collect every problem into one message, which is
 * empty when nothing fails. calcularGuiaRetencao builds a new NotaFiscalGuiaRetencao from a
 * service's tax rates and a gross value.
 */
package financeiro.nfse.util;

import base.beansutils.FinanceiroUtil;
import base.beansutils.ValidarCNPJ;
import base.beansutils.ValidarCPF;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.nfse.exceptions.CalculoNfseException;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Window;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class NotaFiscalUtil {

	/**
	 * Same as the two-argument overload with two fraction digits.
	 */
	public static String formataValorNfse(Double valor) {
		return formataValorNfse(valor, 2);
	}

	/**
	 * Produces a plain decimal string with a dot separator and no thousands grouping, by
	 * formatting in pt-BR and then rewriting the separators.
	 */
	public static String formataValorNfse(Double valor, int decimalParts) {
		// Null and zero both give "0" with no fraction digits, unlike formataValorNfe, which pads
		// zero to "0.00" or "0.000".
		if (valor == null || valor == 0) {
			return "0";
		}
		// Zero or a negative count falls back to two digits, so the formatter never receives a
		// non-positive fraction count.
		if (decimalParts <= 0) {
			decimalParts = 2;
		}

		// pt-BR groups thousands with '.' and uses ',' for decimals, so both characters must be
		// rewritten to reach dot-decimal output.
		NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
		nf.setMaximumFractionDigits(decimalParts);
		nf.setMinimumFractionDigits(decimalParts);
		String out = nf.format(valor);

		// Above 999 the grouping dots appear and are removed first, then the decimal comma becomes
		// a dot: 1234.5 gives "1.234,50", then "1234,50", then "1234.50". At 999 or less there is
		// no grouping, so 12.5 gives "12,50" and then "12.50".
		if (valor > 999) {
			out = out.replace(".", "");
			out = out.replace(",", ".");
		} else {
			out = out.replace(",", ".");
		}

		return out;
	}

	/**
	 * Always uses exactly two fraction digits, and the same separator rewriting as
	 * formataValorNfse.
	 */
	public static String formataValorNfe(Double valor) {
		if (valor == null || valor == 0) {
			// Zero keeps its fraction digits here, unlike formataValorNfse, which returns a bare
			// "0".
			return "0.00";
		}

		final NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		String out = nf.format(valor);

		if (valor > 999) {
			out = out.replace(".", "");
			out = out.replace(",", ".");
		} else {
			out = out.replace(",", ".");
		}

		return out;
	}

	/**
	 * Always formats with exactly three fraction digits: 1234.5678 becomes "1.234,568" and then
	 * "1234.568". Null or zero gives "0.000".
	 */
	public static String formataValorNfe(Double valor, int decimalParts) {
		if (valor == null || valor == 0) {
			return "0.000";
		}

		final NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(3);
		String out = nf.format(valor);

		if (valor > 999) {
			out = out.replace(".", "");
			out = out.replace(",", ".");
		} else {
			out = out.replace(",", ".");
		}

		return out;
	}

	/**
	 * Fills in valorDeducoes, valorBaseCalculo, valorIss and possibly valorIssRetido on the given
	 * invoice, and returns that same object. Any rule it cannot satisfy ends in a
	 * GenericException, so callers never get a partially checked result back.
	 */
	public static NotaFiscal calculaNotaFiscal(final NotaFiscal nf, NotaFiscalServicoGateway configGateway) throws GenericException {
		if (nf == null) {
			throw new GenericException("Nenhuma Nota Fiscal informada para o processamento dos cálculos.");
		}

		if (nf.getValorServicos() == null) {
			throw new GenericException("A NFS-e não possui Valor de Serviços.");
		}

		// A zero service value is rejected before the empresa lookup, so no database access
		// happens for it.
		if (nf.getValorServicos().doubleValue() == 0) {
			throw new GenericException("A NFS-e está com o Valor de Serviços igual a zero.");
		}

		// Only the id is set on the probe object because the lookup is done by primary key alone.
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		empresa.setIdNotaFiscalEmpresa(nf.getIdNotaFiscalEmpresa());
		try {
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			// A failing lookup is printed and turned into null on purpose, so it ends at the "não
			// possui Empresa" exception below instead of escaping as another exception type.
			empresa = om.findByOnlyPrimaryKey(empresa, null);
		} catch (Exception e) {
			e.printStackTrace();
			empresa = null;
		}

		if (empresa != null && empresa.getIdNotaFiscalEmpresa() != null) {
			Double valorBaseCalculo = nf.getValorServicos();
			// The deduction is recomputed from the factor each time, so any valorDeducoes already
			// on the invoice is overwritten. Example: services 1000 with factor 0.2 gives
			// deductions 200 and a base of 800. A null or zero factor leaves both valorDeducoes
			// and the base untouched.
			if (nf.getBaseCalculoFatorDeducao() != null && nf.getBaseCalculoFatorDeducao() > 0) { //Recalcula o fator redução da base de cálculo
				nf.setValorDeducoes(multiplica(nf.getValorServicos(), nf.getBaseCalculoFatorDeducao()));
				valorBaseCalculo = subtrai(valorBaseCalculo, nf.getValorDeducoes());
			}

			// The percentage works as a multiplier on the base left after deductions, not as an
			// amount to subtract: a base of 800 with 0.5 becomes 400.
			if (nf.getBaseCalculoPercentualReducao() != null && nf.getBaseCalculoPercentualReducao() > 0) { //Recalcula o fator redução da base de cálculo
				valorBaseCalculo = multiplica(valorBaseCalculo, nf.getBaseCalculoPercentualReducao());
			}

			//Recalcula o desconto incondicionado se houver!
			if (nf.getValorDescontoIncondicionado() != null) {
				// Applied last, after any factor and percentage, so the discount is never scaled
				// by them: 400 minus a discount of 50 gives 350.
				valorBaseCalculo = FinanceiroUtil.subtrai(valorBaseCalculo, nf.getValorDescontoIncondicionado(), 2);
			}

			// The base can go negative only when the discount or the deductions exceed what is
			// left; zero is still accepted here.
			if (valorBaseCalculo < 0) {
				throw new GenericException("O valor da base de cálculo da NFS-e não pode ser inferior a zero");
			}

			// Stored before the ISS step because that step reads the base back from the invoice.
			nf.setValorBaseCalculo(valorBaseCalculo);

			// With a null or zero rate, valorIss and valorIssRetido keep whatever they held
			// before. Example: a 5% rate becomes 0.05, and on a base of 350 that gives an ISS of
			// 17.50.
			if (nf.getAliquotaIss() != null && nf.getAliquotaIss() > 0) {
				Double valorIss = FinanceiroUtil.divide(nf.getAliquotaIss(), 100.00, 8);
				valorIss = multiplica(nf.getValorBaseCalculo(), valorIss);
				// The empresa's rounding setting picks the rounding used for ISS: the default
				// method goes through arredondaNfse, and any other value uses banker's rounding,
				// which rounds halves to the even cent.
				if (NotaFiscalEmpresa.ARREDONDAMENTO_PADRAO.equals(empresa.getMetodoArredondamentoTributos())) {
					nf.setValorIss(FinanceiroUtil.arredondaNfse(valorIss, 2));
				} else {
					nf.setValorIss(FinanceiroUtil.arredondamentoBankersRounding(valorIss, 2));
				}

				// Only the value 1 copies the ISS into the retained amount; for any other value,
				// valorIssRetido is not cleared.
				if (Validate.eq(nf.getIssRetido(), 1)) {
					nf.setValorIssRetido(nf.getValorIss());
				}
			}

			return nf;
		} else {
			throw new GenericException("A NFS-e não possui Empresa.");
		}
	}

	/**
	 * Plain double arithmetic with no rounding or scale, unlike the FinanceiroUtil helpers used
	 * elsewhere in this class.
	 */
	private static Double subtrai(double valor, double com) {
		return valor - com;
	}

	private static Double multiplica(double valor, double vezes) {
		return valor * vezes;
	}

	/**
	 * Applies the rules in a fixed order and stops at the first one that fails. On failure it
	 * shows a dialog when isShowMsg is set, then throws when isThrowException is set, and
	 * otherwise returns false, so both a dialog and an exception can happen for the same failure.
	 * Returns true only when every applicable rule passes.
	 */
	public static boolean validaDadosEmissaoNFSE(NotaFiscal nf, NotaFiscalServico servico, Window window, boolean isShowMsg, boolean isThrowException, boolean isEmissaoNfse, final NotaFiscalServicoGateway configGateway) throws GenericException {
		// A null invoice never shows a dialog, even when isShowMsg is set.
		if (nf == null) {
			if (isThrowException) {
				throw new GenericException("A NFS-e informada está nula");
			}
			return false;
		}

		if (servico == null) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "É obrigatório informar um serviço para a emissão de uma NFS-e.");
			}
			if (isThrowException) {
				throw new GenericException("É obrigatório informar um serviço para a emissão de uma NFS-e.");
			}
			return false;
		}

		if (configGateway == null) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "Não foi informado a configuração do gateway na empresa da nota fiscal.");
			}
			if (isThrowException) {
				throw new GenericException("Não foi informado a configuração do gateway na empresa da nota fiscal.");
			}
			return false;
		}

		// Only 1 (retained) or 2 (not retained) is accepted; calculaNotaFiscal treats 1 as
		// retained.
		if (nf.getIssRetido() == null || !(nf.getIssRetido() >= 1 && nf.getIssRetido() <= 2)) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "O campo ISS Retido deve possuir os valores (1 - Sim ou 2 - Não).");
			}
			if (isThrowException) {
				throw new GenericException("O campo ISS Retido deve possuir os valores (1 - Sim ou 2 - Não).");
			}
			return false;
		}

		// Accepts only values from 0 through 5.
		if (servico.getNaturezaTributacao() == null || (!(servico.getNaturezaTributacao() >= 0 && servico.getNaturezaTributacao() <= 5))) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "O campo Natureza da Tributação do Serviço deve possuir um valor entre 1 e 6. O valor atual está como " + servico.getNaturezaTributacao());
			}
			if (isThrowException) {
				throw new GenericException("O campo Natureza da Tributação do Serviço deve possuir um valor entre 1 e 6. O valor atual está como " + servico.getNaturezaTributacao());
			}
			return false;
		}

		// Accepts only values from 1 through 7.
		if (servico.getTipoTributacao() == null || (!(servico.getTipoTributacao() >= 1 && servico.getTipoTributacao() <= 7))) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "O campo Tipo da Tributação do Serviço deve possuir um valor entre 1 e 7.");
			}
			if (isThrowException) {
				throw new GenericException("O campo Tipo da Tributação do Serviço deve possuir um valor entre 1 e 7.");
			}
			return false;
		}

		if (Validate.isNullOrEmpty(nf.getDiscriminacaoServico())) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "A discriminação dos serviços é obrigatória para a emissão da NFS-e.");
			}
			if (isThrowException) {
				throw new GenericException("A discriminação dos serviços é obrigatória para a emissão da NFS-e.");
			}
			return false;
		} else {
			// The length is measured on the trimmed text, so trimmed text of 2000 characters or
			// more is rejected. The message reports the untrimmed length.
			if (nf.getDiscriminacaoServico().trim().length() >= 2000) {
				if (isShowMsg) {
					MessagesDialog.informMessage(window, "A discriminação dos serviços da NFS-e não pode ter mais de 2000 caracteres. Atualmente está com " + nf.getDiscriminacaoServico().length() + " carateres.");
				}
				if (isThrowException) {
					throw new GenericException("A discriminação dos serviços da NFS-e não pode ter mais de 2000 caracteres. Atualmente está com " + nf.getDiscriminacaoServico().length() + " carateres.");
				}
				return false;
			}
		}

		// Invoices linked to a withholding guide skip this check and the two that follow, so they
		// may carry a zero service value, a zero base and a null rate.
		if ((nf.getValorServicos() == null || nf.getValorServicos().doubleValue() == 0) && nf.getIdNotaFiscalGuiaRetencao() == null) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "O Valor dos Serviços não pode ser igual a zero.");
			}
			if (isThrowException) {
				throw new GenericException("O Valor dos Serviços não pode ser igual a zero.");
			}
			return false;
		}

		if ((nf.getValorBaseCalculo() == null || nf.getValorBaseCalculo().doubleValue() == 0) && nf.getIdNotaFiscalGuiaRetencao() == null) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "O Valor da Base de Cálculo não pode ser igual a zero.");
			}
			if (isThrowException) {
				throw new GenericException("O Valor da Base de Cálculo não pode ser igual a zero.");
			}
			return false;
		}

		// A zero rate passes; only null or negative rates fail.
		if ((nf.getAliquotaIss() == null || nf.getAliquotaIss() < 0) && nf.getIdNotaFiscalGuiaRetencao() == null) {
			if (isShowMsg) {
				MessagesDialog.informMessage(window, "O Valor da Alíquota do ISS não pode ser vazia ou menor que zero.");
			}
			if (isThrowException) {
				throw new GenericException("O Valor da Alíquota do ISS não pode ser vazia ou menor que zero.");
			}
			return false;
		}

		// The tomador and prestador checks run only when isEmissaoNfse is false.
		if (!isEmissaoNfse) {
			// A null phone becomes an empty string, so the formatting removal never receives null.
			String fone = StringUtil.retiraFormatacao((nf.get_telefoneTomador() == null ? "" : nf.get_telefoneTomador()));
			fone = fone.replace("(", "").replace(")", "");
			// An empty phone is accepted; a phone that is filled in must have 8 to 11 characters
			// once formatting and parentheses are removed. For example, 7 digits fail and 11
			// digits pass.
			if (!Validate.isNullOrEmpty(nf.get_telefoneTomador()) && (fone.length() > 11 || fone.length() < 8)) {
				if (isShowMsg) {
					MessagesDialog.informMessage(window, "O Telefone [" + nf.get_telefoneTomador() + "] do Tomador está incorreto.");
				}
				if (isThrowException) {
					throw new GenericException("O Telefone [" + nf.get_telefoneTomador() + "] do Tomador está incorreto.");
				}
				return false;
			}

			// Only pessoa física tomadores get their CPF checked here; a CNPJ is not checked by
			// this method.
			if ("FISICA".equals(nf.get_tipoPessoaTomador()) && !ValidarCPF.validarCPF(nf.get_cpfTomador(), true)) {
				if (isShowMsg) {
					MessagesDialog.informMessage(window, "O CPF [" + nf.get_cpfTomador() + "] do Tomador está incorreto.");
				}
				if (isThrowException) {
					throw new GenericException("O CPF [" + nf.get_cpfTomador() + "] do Tomador está incorreto.");
				}
				return false;
			}

			// The IBGE city code is required only when the gateway config flag equals 1.
			if (Validate.eq(configGateway.getValidarCodigoIBGECidadeTomador(), 1) && Validate.isNullOrEmpty(nf.get_codigoIBGECidadeTomador())) {
				if (isShowMsg) {
					MessagesDialog.informMessage(window, "A cidade de endereço do Tomador não possui o código do IBGE informado.");
				}
				if (isThrowException) {
					throw new GenericException("A cidade de endereço do Tomador não possui o código do IBGE informado.");
				}

				return false;
			}

			// In this branch the tomador e-mail is always checked, with no gateway flag to turn it
			// off.
			if (!Validate.isValidEmail(nf.get_emailTomador())) {
				if (isShowMsg) {
					MessagesDialog.informMessage(window, "O E-mail [" + nf.get_emailTomador() + "] do Tomador está incorreto.");
				}
				if (isThrowException) {
					throw new GenericException("O E-mail [" + nf.get_emailTomador() + "] do Tomador está incorreto.");
				}
				return false;
			}

			if (Validate.isNullOrEmpty(nf.get_inscricaoMunicipalPrestador())) {
				if (isShowMsg) {
					MessagesDialog.informMessage(window, "A Inscrição Municipal não está informada na Org do prestador.");
				}
				if (isThrowException) {
					throw new GenericException("A Inscrição Municipal não está informada na Org do prestador.");
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs every tomador check and keeps going after a failure, adding one "- ...;" line per
	 * problem. It returns an empty string when nothing failed; otherwise it returns a header
	 * naming the tomador followed by all the problem lines. Each optional check runs only when its
	 * gateway config flag equals 1.
	 */
	public static String getErrosValidacao(final NotaFiscal nf, final NotaFiscalServicoGateway configGateway) {
		String msgItens = "";

		// Any type other than "FISICA", including null, follows the CNPJ path.
		if ("FISICA".equals(nf.get_tipoPessoaTomador())) { //Única que o CPF deve ser obrigatório...
			// A missing CPF and an invalid CPF give different lines, and only one of them is
			// added, because the validator runs only when a value is present.
			if (Validate.isNullOrEmpty(nf.get_cpfTomador())) {
				msgItens += "- não possui o CPF informado;\n";
			} else if (!ValidarCPF.validarCPF(nf.get_cpfTomador(), true)) {
				msgItens += "- está com o CPF incorreto;\n";
			}

			// The RG is required only for pessoa física, and only when the gateway enables it.
			if (Validate.eq(configGateway.getValidarTomadorRg(), 1) && Validate.isNullOrEmpty(nf.get_rgTomador())) {
				msgItens += "- não possui o RG informado;\n";
			}
		} else {
			if (Validate.isNullOrEmpty(nf.get_cnpjTomador())) {
				msgItens += "- não possui o CNPJ informado;\n";
			} else if (!ValidarCNPJ.validarCNPJ(nf.get_cnpjTomador())) {
				msgItens += "- está com o CNPJ incorreto;\n";
			}
		}

		if (Validate.eq(configGateway.getValidarTomadorCep(), 1)) {
			if (!Validate.isValidCEP(nf.get_cepTomador())) {
				msgItens += "- está com o CEP incorreto ou em branco('" + nf.get_cepTomador() + "');\n";
			}
		}

		if (Validate.eq(configGateway.getValidarTomadorEmail(), 1)) {
			if (!Validate.isValidEmail(nf.get_emailTomador())) {
				msgItens += "- está com o E-mail incorreto ou em branco('" + nf.get_emailTomador() + "');\n";
			}
		}

		if (Validate.eq(configGateway.getValidarTomadorTelefone(), 1)) {
			if (!Validate.isValidTelefone(nf.get_telefoneTomador())) {
				msgItens += "- está com o Telefone incorreto ou em branco('" + nf.get_telefoneTomador() + "');\n";
			}
		}

		if (Validate.eq(configGateway.getValidarTomadorCelular(), 1)) {
			if (!Validate.isValidTelefone(nf.get_celularTomador())) {
				msgItens += "- está com o Celular incorreto ou em branco('" + nf.get_celularTomador() + "');\n";
			}
		}

		if (Validate.eq(configGateway.getValidarTomadorEndereco(), 1)) {
			if (Validate.isNullOrEmpty(nf.get_logradouroTomador())) {
				msgItens += "- não possui o logradouro informado;\n";
			}

			if (Validate.isNullOrEmpty(nf.get_bairroTomador())) {
				msgItens += "- não possui o bairro informado;\n";
			}

			if (Validate.isNullOrEmpty(nf.get_numeroEnderecoTomador())) {
				msgItens += "- não possui o nº da residência/casa informado;\n";
			} else {
				// The length limit is checked only when a number is present, so an empty number
				// produces only the "não possui" line.
				if (nf.get_numeroEnderecoTomador().length() > 10) {
					msgItens += "- o nº da residência/casa não pode ser maior que 10 caracteres;\n";
				}
			}

			if (nf.get_idCidadeTomador() == null) {
				msgItens += "- não possui a cidade de endereço informada;\n";
			}
		}

		// This flag, the zero-number flag and the address flag can each add their own line for a
		// missing number, so a single empty number can be reported up to three times.
		if (Validate.eq(configGateway.getValidarTomadorEnderecoNumSomenteNumero(), 1)) {
			final String num = nf.get_numeroEnderecoTomador();
			if (Validate.isNullOrEmpty(num)) {
				msgItens += "- não possui o nº da residência/casa informado (validação);\n";
			} else {
				if (!Validate.isSomenteDigitos(num)) {
					msgItens += "- o nº da residência/casa não possui apenas dígitos numéricos;\n";
				}
			}
		}

		if (Validate.eq(configGateway.getValidarTomadorNumeroZero(), 1)) {
			final String num = nf.get_numeroEnderecoTomador();
			if (Validate.isNullOrEmpty(num)) {
				msgItens += "- não possui o nº da residência/casa informado (validação);\n";
			} else {
				// Rejects numbers made only of zeros, such as "0" or "000"; "10" passes.
				if (num.matches("^[*0*]*$")) {
					msgItens += "- o nº da residência/casa não pode ser 0 (zero);\n";
				}
			}
		}

		if (GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway())) {
			// For the PLUGNOTAS gateway, a foreign tomador must have the country code filled in.
			if (Validate.eq(nf.get_isPaisEstrangeiroTomador(), 1) && Validate.isNullOrEmpty(nf.get_codigoIbgePaisTomador())) {
				msgItens += "- para endereço estrangeiro, deve ser informado o código Ibge/Bacen no cadastro do País.;\n";
			}
		}

		if (Validate.eq(configGateway.getValidarCodigoIBGECidadeTomador(), 1) && Validate.isNullOrEmpty(nf.get_codigoIBGECidadeTomador())) {
			// The city IBGE code is skipped only for a foreign tomador on PLUGNOTAS, since that
			// case needs the country code instead.
			if (!GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway())
					|| (GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway()) && !Validate.eq(nf.get_isPaisEstrangeiroTomador(), 1))) {
				msgItens += "- não possui o código IBGE informado para a sua cidade de endereço;\n";
			}
		}

		// A size limit applies only when it is configured above zero, and an empty field never
		// fails it.
		if (configGateway.getTamanhoBairro() != null && configGateway.getTamanhoBairro() > 0) {
			if (!Validate.isNullOrEmpty(nf.get_bairroTomador()) && nf.get_bairroTomador().length() > configGateway.getTamanhoBairro()) {
				msgItens += "- o bairro não pode ter mais que " + configGateway.getTamanhoBairro() + " caracteres;\n";
			}
		}
		if (configGateway.getTamanhoEndereco() != null && configGateway.getTamanhoEndereco() > 0) {
			if (!Validate.isNullOrEmpty(nf.get_logradouroTomador()) && nf.get_logradouroTomador().length() > configGateway.getTamanhoEndereco()) {
				msgItens += "- o endereço não pode ter mais que " + configGateway.getTamanhoEndereco() + " caracteres;\n";
			}
		}
		if (configGateway.getTamanhoComplementoEndereco() != null && configGateway.getTamanhoComplementoEndereco() > 0) {
			if (!Validate.isNullOrEmpty(nf.get_complementoTomador()) && nf.get_complementoTomador().length() > configGateway.getTamanhoComplementoEndereco()) {
				msgItens += "- o complemento do endereço não pode ter mais que " + configGateway.getTamanhoComplementoEndereco() + " caracteres;\n";
			}
		}

		String msg = "";
		// The header is added only after at least one problem line has been appended.
		if (msgItens != "") {
			msg += "-O tomador '" + nf.get_nomeTomador() + "' possui as seguintes inconsistências:\n" + msgItens + "\n";
		}

		return msg;
	}

	//CONSUMIDOR
	public static String getErrosValidacao(final NotaFiscalConsumidor nf) {
		// Consumer-invoice version with no gateway flags: every check listed here always runs, and
		// problems are collected in the same format as the NotaFiscal overload.
		String msgItens = "";

		// When a CPF is present, only the CPF is validated; the CNPJ is checked only when the CPF
		// is empty.
		if (Validate.isNullOrEmpty(nf.get_cpfTomador()) && Validate.isNullOrEmpty(nf.get_cnpjTomador())) {
			msgItens += "- o Perfil do Tomador não possui o CPF ou CNPJ informado;\n";
		} else if (!Validate.isNullOrEmpty(nf.get_cpfTomador())) {
			if (!ValidarCPF.validarCPF(nf.get_cpfTomador(), true)) {
				msgItens += "- o Perfil do Tomador está com o CPF incorreto;\n";
			}
		} else {
			if (!ValidarCNPJ.validarCNPJ(nf.get_cnpjTomador())) {
				msgItens += "- o Perfil do Tomador está com o CNPJ incorreto;\n";
			}
		}

		if (!Validate.isValidEmail(nf.get_emailTomador())) {
			msgItens += "- o Perfil do Tomador está com o E-mail incorreto ou em branco('" + nf.get_emailTomador() + "');\n";
		}

		// Passes when at least one of phone or mobile has 6 to 14 digits after formatting is
		// removed. For example, a null phone with a 5-digit mobile adds the line.
		if ((nf.get_telefoneTomador() == null || !StringUtil.retiraFormatacao(nf.get_telefoneTomador()).matches("[0-9]{6,14}"))
				&& (nf.get_celularTomador() == null || !StringUtil.retiraFormatacao(nf.get_celularTomador()).matches("[0-9]{6,14}"))) {
			msgItens += "- o Perfil do Tomador está com o Telefone/Celular incorreto ou em branco;\n";
		}

		// The CEP, street, district, number and city are required here with no size limits.
		if (!Validate.isValidCEP(nf.get_CEPTomador())) {
			msgItens += "- o Perfil do Tomador está com o CEP incorreto ou em branco('" + nf.get_CEPTomador() + "');\n";
		}

		if (Validate.isNullOrEmpty(nf.get_logradouroTomador())) {
			msgItens += "- o Perfil do Tomador não possui o logradouro informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_bairroTomador())) {
			msgItens += "- o Perfil do Tomador não possui o bairro informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_numeroTomador())) {
			msgItens += "- o Perfil do Tomador não possui o nº da residência/casa informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_municipioTomador())) {
			msgItens += "- o Perfil do Tomador não possui a cidade de endereço informada;\n";
		}

		String msg = "";
		if (msgItens != "") {
			msg += "-O tomador '" + nf.get_nomeTomador() + "' possui as seguintes inconsistências:\n" + msgItens + "\n";
		}

		return msg;
	}

	//CONSUMIDOR AVULSO
	public static String getErrosValidacao(final NotaFiscalConsumidorAvulsa nf) {
		// Stand-alone consumer version: it first checks the issuing company's address and phone,
		// then applies the same tomador rules as the NotaFiscalConsumidor overload.
		String msgItens = "";

		// The "Empresa Emitente" lines come first, so in the returned message they appear before
		// the tomador lines.
		if (!Validate.isValidCEP(nf.get_cep())) {
			msgItens += "- a Empresa Emitente está com o CEP incorreto ou em branco('" + nf.get_cep() + "');\n";
		}

		if (Validate.isNullOrEmpty(nf.get_logradouro())) {
			msgItens += "- a Empresa Emitente não possui o logradouro informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_bairro())) {
			msgItens += "- a Empresa Emitente não possui o bairro informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_numero())) {
			msgItens += "- a Empresa Emitente não possui o nº da residência/casa informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_municipio())) {
			msgItens += "- a Empresa Emitente não possui a cidade de endereço informada;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_telefoneEmitente())) {
			msgItens += "- a Empresa Emitente não possui a telefone informado;\n";
		}

		// From here on the tomador checks match the consumer overload, with the same
		// CPF-before-CNPJ precedence.
		if (Validate.isNullOrEmpty(nf.get_cpfTomador()) && Validate.isNullOrEmpty(nf.get_cnpjTomador())) {
			msgItens += "- o Perfil do Tomador não possui o CPF ou CNPJ informado;\n";
		} else if (!Validate.isNullOrEmpty(nf.get_cpfTomador())) {
			if (!ValidarCPF.validarCPF(nf.get_cpfTomador(), true)) {
				msgItens += "- o Perfil do Tomador está com o CPF incorreto;\n";
			}
		} else {
			if (!ValidarCNPJ.validarCNPJ(nf.get_cnpjTomador())) {
				msgItens += "- o Perfil do Tomador está com o CNPJ incorreto;\n";
			}
		}

		if (!Validate.isValidEmail(nf.get_emailTomador())) {
			msgItens += "- o Perfil do Tomador está com o E-mail incorreto ou em branco('" + nf.get_emailTomador() + "');\n";
		}

		// Passes when either phone or mobile has 6 to 14 digits after formatting is removed.
		if ((nf.get_telefoneTomador() == null || !StringUtil.retiraFormatacao(nf.get_telefoneTomador()).matches("[0-9]{6,14}"))
				&& (nf.get_celularTomador() == null || !StringUtil.retiraFormatacao(nf.get_celularTomador()).matches("[0-9]{6,14}"))) {
			msgItens += "- o Perfil do Tomador está com o Telefone/Celular incorreto ou em branco;\n";
		}

		if (!Validate.isValidCEP(nf.get_CEPTomador())) {
			msgItens += "- o Perfil do Tomador está com o CEP incorreto ou em branco('" + nf.get_CEPTomador() + "');\n";
		}

		if (Validate.isNullOrEmpty(nf.get_logradouroTomador())) {
			msgItens += "- o Perfil do Tomador não possui o logradouro informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_bairroTomador())) {
			msgItens += "- o Perfil do Tomador não possui o bairro informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_numeroTomador())) {
			msgItens += "- o Perfil do Tomador não possui o nº da residência/casa informado;\n";
		}

		if (Validate.isNullOrEmpty(nf.get_municipioTomador())) {
			msgItens += "- o Perfil do Tomador não possui a cidade de endereço informada;\n";
		}

		String msg = "";
		if (msgItens != "") {
			msg += "-O tomador '" + nf.get_nomeTomador() + "' possui as seguintes inconsistências:\n" + msgItens + "\n";
		}

		return msg;
	}

	public static boolean validaDadosEmissaoNFE(NotaFiscalConsumidor nf, NotaFiscalProduto produto, Window window, boolean isShowMsg, boolean isThrowException, boolean isEmissaoNfe) throws GenericException {
		return true;
	}

	public static boolean validaDadosEmissaoNFE(NotaFiscalConsumidorAvulsa nf, Window window, boolean isShowMsg, boolean isThrowException, boolean isEmissaoNfe) throws GenericException {
		return true;
	}

	/**
	 * Each tax needs both a rate and a plano conta id on the service, or it is skipped. ISS, INSS
	 * and IRRF are kept only when the computed amount is 10 or more; PIS, COFINS and CSLL are kept
	 * only when the gross value is 215.05 or more. Each kept amount is bruto × rate / 100 at 8
	 * decimal places, stored rounded to 2. When withTransacaoItem is set, each counted tax also
	 * gets a subtracting GUIA_RETENCAO item.
	 */
	public static NotaFiscalGuiaRetencao calcularGuiaRetencao(NotaFiscalServico servico, Double valorBruto, boolean withTransacaoItem) throws CalculoNfseException {
		// A missing service or id, and a null, zero or negative gross value, all end in the
		// exception, so the rest of the method can assume a positive gross value.
		if (servico == null || servico.getIdNotaFiscalServico() == null || valorBruto == null || valorBruto <= 0) {
			throw new CalculoNfseException("O serviço e o valor bruto são obrigatórios para o cálculo da guia de retenção.");
		}

		NotaFiscalGuiaRetencao guia = new NotaFiscalGuiaRetencao();
		guia.setIdNotaFiscalServico(servico.getIdNotaFiscalServico());
		guia.setValorTotal(valorBruto);
		// The item list is always created, so callers get an empty list rather than null when no
		// tax qualifies or withTransacaoItem is false.
		guia.setItens(new ArrayList<TransacaoItem>());

		// Holds the sum of the unrounded amounts at scale 8. Because each stored tax value is
		// rounded on its own, the sum of the items can differ from valorDeducoes by a cent.
		Double valorAliquotas = 0D;
		if (servico.getAliquotaIss() != null && servico.getIdPlanoContaIss() != null) {
			Double aliquota = FinanceiroUtil.divide(servico.getAliquotaIss(), 100D, 8);
			aliquota = FinanceiroUtil.multiplica(valorBruto, aliquota, 8);
			// The threshold is on the tax amount: bruto 150 at 5% gives 7.50, so no ISS is
			// recorded at all.
			if (aliquota >= 10D) { //Valor mínimo para recolhimento da retenção...
				guia.setAliquotaIss(servico.getAliquotaIss());
				guia.setValorIss(FinanceiroUtil.arredondar(aliquota, 2));
				// A non-retained ISS still sets the rate and value on the guide, but it is not
				// counted in deductions and gets no item.
				if (Validate.eq(servico.getIssRetido(), 1)) {
					guia.setValorIssRetido(guia.getValorIss());
					valorAliquotas = FinanceiroUtil.soma(valorAliquotas, aliquota, 8);
					if (withTransacaoItem) {
						final TransacaoItem tributo = new TransacaoItem();
						tributo.setTipo("GUIA_RETENCAO");
						tributo.setDescricao("ISS - RETIDO");
						tributo.setValor(guia.getValorIss());
						tributo.setIdPlanoConta(servico.getIdPlanoContaIss());
						tributo.setOperacao("SUBTRAI");
						guia.getItens().add(tributo);
					}
				}
			}
		}

		if (servico.getAliquotaInss() != null && servico.getIdPlanoContaInss() != null) {
			Double aliquota = FinanceiroUtil.divide(servico.getAliquotaInss(), 100D, 8);
			aliquota = FinanceiroUtil.multiplica(valorBruto, aliquota, 8);
			// For example, bruto 1000 at 11% gives 110, which passes the threshold and is counted.
			if (aliquota >= 10D) { //Valor mínimo para recolhimento da retenção...
				valorAliquotas = FinanceiroUtil.soma(valorAliquotas, aliquota, 8);
				guia.setAliquotaInss(servico.getAliquotaInss());
				guia.setValorInss(FinanceiroUtil.arredondar(aliquota, 2));
				if (withTransacaoItem) {
					final TransacaoItem tributo = new TransacaoItem();
					tributo.setTipo("GUIA_RETENCAO");
					tributo.setDescricao("INSS - RETIDO");
					tributo.setValor(guia.getValorInss());
					tributo.setIdPlanoConta(servico.getIdPlanoContaInss());
					tributo.setOperacao("SUBTRAI");
					guia.getItens().add(tributo);
				}
			}
		}

		if (servico.getAliquotaPis() != null && servico.getIdPlanoContaPis() != null) {
			// The PIS threshold is on the gross value, not on the tax: bruto 1000 at 0.65% gives
			// 6.50 and is still counted, while bruto 200 skips PIS, COFINS and CSLL whatever the
			// rates.
			if (valorBruto >= 215.05D) { //Valor mínimo para recolhimento da retenção...
				Double aliquota = FinanceiroUtil.divide(servico.getAliquotaPis(), 100D, 8);
				aliquota = FinanceiroUtil.multiplica(valorBruto, aliquota, 8);
				valorAliquotas = FinanceiroUtil.soma(valorAliquotas, aliquota, 8);
				guia.setAliquotaPis(servico.getAliquotaPis());
				guia.setValorPis(FinanceiroUtil.arredondar(aliquota, 2));
				if (withTransacaoItem) {
					final TransacaoItem tributo = new TransacaoItem();
					tributo.setTipo("GUIA_RETENCAO");
					tributo.setDescricao("PIS - RETIDO");
					tributo.setValor(guia.getValorPis());
					tributo.setIdPlanoConta(servico.getIdPlanoContaPis());
					tributo.setOperacao("SUBTRAI");
					guia.getItens().add(tributo);
				}
			}
		}

		if (servico.getAliquotaCofins() != null && servico.getIdPlanoContaCofins() != null) {
			if (valorBruto >= 215.05D) { //Valor mínimo para recolhimento da retenção...
				Double aliquota = FinanceiroUtil.divide(servico.getAliquotaCofins(), 100D, 8);
				aliquota = FinanceiroUtil.multiplica(valorBruto, aliquota, 8);
				valorAliquotas = FinanceiroUtil.soma(valorAliquotas, aliquota, 8);
				guia.setAliquotaCofins(servico.getAliquotaCofins());
				guia.setValorCofins(FinanceiroUtil.arredondar(aliquota, 2));
				if (withTransacaoItem) {
					final TransacaoItem tributo = new TransacaoItem();
					tributo.setTipo("GUIA_RETENCAO");
					tributo.setDescricao("COFINS - RETIDO");
					tributo.setValor(guia.getValorCofins());
					tributo.setIdPlanoConta(servico.getIdPlanoContaCofins());
					tributo.setOperacao("SUBTRAI");
					guia.getItens().add(tributo);
				}
			}
		}

		if (servico.getAliquotaCsll() != null && servico.getIdPlanoContaCsll() != null) {
			if (valorBruto >= 215.05D) { //Valor mínimo para recolhimento da retenção...
				Double aliquota = FinanceiroUtil.divide(servico.getAliquotaCsll(), 100D, 8);
				aliquota = FinanceiroUtil.multiplica(valorBruto, aliquota, 8);
				valorAliquotas = FinanceiroUtil.soma(valorAliquotas, aliquota, 8);
				guia.setAliquotaCsll(servico.getAliquotaCsll());
				guia.setValorCsll(FinanceiroUtil.arredondar(aliquota, 2));
				if (withTransacaoItem) {
					final TransacaoItem tributo = new TransacaoItem();
					tributo.setTipo("GUIA_RETENCAO");
					tributo.setDescricao("CSLL - RETIDO");
					tributo.setValor(guia.getValorCsll());
					tributo.setIdPlanoConta(servico.getIdPlanoContaCsll());
					tributo.setOperacao("SUBTRAI");
					guia.getItens().add(tributo);
				}
			}
		}

		if (servico.getAliquotaIrrf() != null && servico.getIdPlanoContaIrrf() != null) {
			Double aliquota = FinanceiroUtil.divide(servico.getAliquotaIrrf(), 100D, 8);
			aliquota = FinanceiroUtil.multiplica(valorBruto, aliquota, 8);
			// For example, bruto 200 at 1.5% gives 3.00, below 10, so no IRRF is recorded.
			if (aliquota >= 10D) { //Valor mínimo para recolhimento da retenção...
				valorAliquotas = FinanceiroUtil.soma(valorAliquotas, aliquota, 8);
				guia.setAliquotaIrrf(servico.getAliquotaIrrf());
				guia.setValorIrrf(FinanceiroUtil.arredondar(aliquota, 2));
				if (withTransacaoItem) {
					final TransacaoItem tributo = new TransacaoItem();
					tributo.setTipo("GUIA_RETENCAO");
					tributo.setDescricao("IRRF - RETIDO");
					tributo.setValor(guia.getValorIrrf());
					tributo.setIdPlanoConta(servico.getIdPlanoContaIrrf());
					tributo.setOperacao("SUBTRAI");
					guia.getItens().add(tributo);
				}
			}
		}

		// Net is gross minus every counted tax: with bruto 1000 and ISS 5% retained, INSS 11%, PIS
		// 0.65%, COFINS 3%, CSLL 1% and IRRF 1.5%, the deductions are 50+110+6.5+30+10+15 =
		// 221.50, so the net is 778.50.
		guia.setValorLiquido(FinanceiroUtil.subtrai(valorBruto, valorAliquotas, 2));
		guia.setValorDeducoes(FinanceiroUtil.arredondar(valorAliquotas, 2));

		return guia;
	}

}
