/*
 * Builds the rows for one boleto in a Sicredi remittance file whose rows are 400 characters wide.
 * The first call also puts a header row in front, then clears the inherited header flag. Each call
 * then writes a type 1 detail row, a type 2 row with four 80-character instruction slots, and,
 * only when a second discount is set, a type 7 row for the second and third discounts. Each row
 * ends with the inherited registro counter as a six-digit sequence, and each row ends in CRLF.
 * Instructions are looked up through BoletoManager for the session user.
 */
package financeiro.boleto.remessa;

import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicrediRemessa400_2Descontos extends SicrediRemessa400 {

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		String linha = "";
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();

		// The header and registro fields are inherited. Clearing the flag here means only the
		// first boleto of a run gets the header. The header row's widths add up to 400
		// (1+1+7+2+15+5+14+31+3+15+8+8+7+273+4+6).
		if (header) {
			header = false;
			// The counter is raised before each row is written, so the header gets the number that
			// follows the counter's value on entry.
			registro = registro + 1;
			linha = linha + "0";
			linha = linha + "1";
			linha = linha + "REMESSA";
			linha = linha + "01";
			linha = linha + StringUtil.rpad("COBRANCA", 15, ' ');
			linha = linha + StringUtil.lpad(mr.getCodigoCedente(), 5, '0');
			linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0');
			linha = linha + StringUtil.rpad("", 31, ' ');
			linha = linha + "748";
			linha = linha + StringUtil.rpad("SICREDI", 15, ' ');
			linha = linha + "" + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
			linha = linha + StringUtil.rpad("", 8, ' ');
			linha = linha + StringUtil.lpad(mr.getSequencia3(), 7, '0');
			linha = linha + StringUtil.rpad("", 273, ' ');
			linha = linha + "2.00";
			linha = linha + StringUtil.lpad(registro + "", 6, '0');
			linha = linha + "\r\n";
		}

		registro = registro + 1;
		linha = linha + "1";
		linha = linha + "A"; // Tipo De Cobranca
		linha = linha + "A"; // Cód. Carteira
		linha = linha + "A"; // Tipo De Documento
		linha = linha + StringUtil.rpad("", 12, ' ');// Identif. Ocorrencia(Para Remessa sempre brancos)
		linha = linha + "A"; // Tipo Moeda(A-Real/R-Moeda Indexada por Inflacao)
		linha = linha + "A"; // Tipo Cobranca(A-Sicred/C-Normal)
		linha = linha + "A"; // Tipo De Carteira(A-Simples/B-Partic./C-Vinculada)
		linha = linha + StringUtil.rpad("", 28, ' ');
		// Nosso número and its check digit are joined as text, then padded on the left with zeros
		// to 9 characters.
		linha = linha + StringUtil.lpad(br.getNossoNumero() + br.getDigitoVerificador(), 9, '0');
		linha = linha + StringUtil.rpad("", 6, ' '); // somente para CADASTRAMENTO
		// The file's generation date (today) is written here, not a date from the boleto.
		linha = linha + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		linha = linha + " "; // Indicador de Rateio de Credito: sempre branco
		linha = linha + "N"; // Endereco para aviso (nao adotar esse campo)
		linha = linha + StringUtil.rpad("", 1, ' ');// Branco
		linha = linha + "B"; // Carteira
		linha = linha + "00";
		linha = linha + "00";
		linha = linha + StringUtil.rpad("", 4, ' ');// Numero Da Parcela
		linha = linha + "0000000000";
		if (br.getPercentualMulta() != null) {
			// The fine is written as two decimals with the separator removed. For example, 2.5
			// becomes "2.50" or "2,50" depending on locale, then "250", then "0250". Removing both
			// "." and "," keeps the result the same in any locale.
			linha += StringUtil.lpad(String.format("%.2f", br.getPercentualMulta()).replace(".", "").replace(",", ""),
					4, '0');
		} else {
			linha = linha + "0000";
		}
		linha = linha + StringUtil.rpad("", 12, ' ');// Branco
		linha = linha + "01";
		linha = linha + StringUtil.lpad(br.getIdBoleto() + "", 10, '0');
		linha = linha + new SimpleDateFormat("ddMMyy").format(br.getDataVencimento());
		// The amount is turned into cents as text. For example, 1234.5 becomes "1234.50", then
		// "123450", then "0000000123450".
		linha = linha
				+ StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 13,
						'0');
		linha = linha + StringUtil.rpad("", 9, ' ');
		linha = linha + "A";
		linha = linha + "N";
		linha = linha + new SimpleDateFormat("ddMMyy").format(br.getDataDocumento());
		// Protest is code "06" plus the boleto's days as two digits, so 5 days gives "0605". A
		// null or zero day count gives "0000".
		linha = linha + ((br.getDiasProtesto() != null && br.getDiasProtesto() > 0) ? "06" : "00");
		linha = linha + ((br.getDiasProtesto() != null && br.getDiasProtesto() > 0)
				? StringUtil.lpad(br.getDiasProtesto().toString(), 2, '0') : "00");

		if (br.getValorJurosDia() != null && br.getValorJurosDia() > 0) {
			linha = linha + StringUtil.lpad(
					String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 13, '0');
		} else {
			linha = linha + "0000000000000";
		}

		if (br.getValorDescontos() != null && br.getValorDescontos() > 0) {
			// When there is no discount date, the due date is used. When there is no discount, six
			// zeros for the date and thirteen for the value are written.
			linha = linha + new SimpleDateFormat("ddMMyy").format(
					br.getDataDesconto() != null ? br.getDataDesconto() : br.getDataVencimento());
			linha = linha + StringUtil.lpad(
					String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 13, '0');
		} else {
			linha = linha + "000000";
			linha = linha + "0000000000000";
		}
		linha = linha + StringUtil.lpad("", 13, '0');
		// Formatting 0.00 gives "000", which padding turns into the same thirteen zeros as the
		// field before it.
		linha = linha + StringUtil.lpad(String.format("%.2f", 0.00d).replace(".", "").replace(",", ""), 13, '0');

		if (br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))) {
			linha = linha + "1";
		} else {
			linha = linha + "2";
		}

		linha = linha + StringUtil.lpad("", 1, '0');

		if (br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))) {
			linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
		} else {
			linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
		}

		linha = linha + StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "), 40, ' ');
		if (br.getLogradouro() != null) {
			// The street and " - number" are joined before padding to 40. With no street, the
			// number is left out as well.
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ")
					+ ((br.getNumero() != null) ? (" - " + br.getNumero()) : ""), 40, ' ');

		} else {
			linha = linha + StringUtil.rpad("", 40, ' ');
		}
		linha = linha + StringUtil.lpad("", 5, '0');
		linha = linha + StringUtil.lpad("", 6, '0');

		linha = linha + StringUtil.rpad("", 1, ' ');
		linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');
		linha = linha + StringUtil.lpad("", 5, '0');
		linha = linha + StringUtil.lpad("", 14, ' ');
		linha = linha + StringUtil.rpad("", 41, ' ');
		linha = linha + StringUtil.lpad(registro + "", 6, '0');
		linha = linha + "\r\n";

		// segunda parte do registro
		registro = registro + 1;
		// The type 2 row repeats nosso número. Here it is padded with spaces, while the type 1 row
		// pads it with zeros.
		linha = linha + "2";
		linha = linha + StringUtil.rpad("", 11, ' ');
		linha = linha + StringUtil.lpad(br.getNossoNumero() + br.getDigitoVerificador(), 9, ' ');

		try {
			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			ArrayList<BoletoInstrucaoBancaria> instrucoes = bm
					.findBoletoInstrucaoBancariaParaImpressao(br.getIdBoleto(), Session.getUsuario());

			if (instrucoes != null && !instrucoes.isEmpty()) {
				int qtde = 0;
				int pos = 0;
				// Four 80-character slots are always filled. Descriptions that are blank are
				// skipped without using a slot, and slots left over once the list runs out are
				// filled with blanks. For example, [A, "", B] gives A, B, blank, blank. Any
				// entries past the fourth usable one are ignored.
				while (qtde <= 3) {
					if (instrucoes.size() > pos && instrucoes.size() > 0) {
						BoletoInstrucaoBancaria inst = instrucoes.get(pos);

						if (!Validate.isNullOrEmpty(inst.getDescricao())) {
							// A description longer than 80 characters stops the whole file. The
							// catch below wraps it again as a new GenericException that carries
							// only its message.
							if (inst.getDescricao().length() > 80) {
								throw new GenericException("A instru\u00e7\u00e3o Banc\u00e1ria '" + inst.getDescricao()
										+ "' n\u00e3o pode ter mais que 80 caracteres. \nPagador: " + br.getNome()
										+ " Nosso Numero: " + br.getNossoNumero());
							}
							linha = linha + StringUtil.rpad(StringUtil.trocaAcentuacao(inst.getDescricao()), 80, ' ');
							qtde++;
						}
						pos++;
					} else {
						linha = linha + StringUtil.rpad("", 80, ' ');
						qtde++;
					}
				}
			} else {
				linha = linha + StringUtil.rpad("", 80, ' ');
				linha = linha + StringUtil.rpad("", 80, ' ');
				linha = linha + StringUtil.rpad("", 80, ' ');
				linha = linha + StringUtil.rpad("", 80, ' ');
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		}

		// The boleto id, padded with zeros to 10, links the type 2 row back to the type 1 row.
		linha = linha + StringUtil.lpad(br.getIdBoleto() + "", 10, '0');
		linha = linha + StringUtil.rpad("", 43, ' ');// BRANCOS
		linha = linha + StringUtil.lpad(registro + "", 6, '0');
		linha = linha + "\r\n";

		// terceira parte do registro opcional
		if (br.getValorDescontos2() != null && br.getValorDescontos2() > 0) {
			// This row holds the second discount, which falls back to the due date, and the third.
			// The third discount's date becomes "000000" when it is absent, with no fallback.
			registro = registro + 1;
			linha = linha + "7";
			linha = linha + StringUtil.rpad(br.getNossoNumero() + br.getDigitoVerificador(), 15, ' ');
			linha = linha + StringUtil.lpad(br.getIdBoleto() + "", 10, '0');
			// The payer document follows the same CPF-or-else-CNPJ rule as the type 1 row.
			linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(
					(br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))) ? br.getCpf()
							: br.getCnpj()), 14, '0');
			linha = linha + StringUtil.lpad("", 14, '0');
			linha = linha + new SimpleDateFormat("ddMMyy")
					.format(br.getDataDesconto2() != null ? br.getDataDesconto2() : br.getDataVencimento());

			if (br.getValorDescontos2() != null && br.getValorDescontos2() > 0) {
				linha = linha + StringUtil.lpad(
						String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", ""), 13, '0');
			} else {
				linha = linha + "0000000000000";
			}

			linha = linha + (br.getDataDesconto3() != null
					? new SimpleDateFormat("ddMMyy").format(br.getDataDesconto3()) : "000000");

			if (br.getValorDescontos3() != null && br.getValorDescontos3() > 0) {
				linha = linha + StringUtil.lpad(
						String.format("%.2f", br.getValorDescontos3()).replace(".", "").replace(",", ""), 13, '0');
			} else {
				linha = linha + "0000000000000";
			}

			linha = linha + StringUtil.lpad("", 302, ' ');
			linha = linha + StringUtil.lpad(registro + "", 6, '0');
			linha = linha + "\r\n";
		}
		return linha;
	}

}
