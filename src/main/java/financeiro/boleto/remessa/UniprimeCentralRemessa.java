/*
 * Writes a Uniprime remittance file made of rows 400 characters wide. gerarConfigRemessa builds
 * the Remessa that header then reads for the company code, name and sequence number. Each boleto
 * then gets a type 1 detail row and a type 2 row, and footer writes the closing type 9 row. The
 * header, each detail row and the footer all take their six-digit sequence from the shared
 * registro counter, so rows are numbered in the order these methods are called. If the boleto's
 * instruction text contains the value tag, the static helpers replace it with the stored
 * descriptions before the instructions are parsed.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;

import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class UniprimeCentralRemessa extends AbstractArquivoRemessa {

	/**
	 * Starts at zero for each instance and is raised before every row is numbered. If header is
	 * called first, it gets 000001.
	 */
	protected int registro = 0;

	/**
	 * Used for the due date and the issue date. The discount dates go through DateUtil instead.
	 */
	protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");

	@Override
	public String footer(Remessa remessa) {
		String line = "";
		line = line + "9";
		line = line + StringUtil.rpad(" ", 393, ' ');
		registro++;
		line = line + StringUtil.lpad(String.valueOf(registro), 6, '0');
		line = line + "\r\n";
		return line;
	}

	@Override
	public String header(Remessa remessa) {
		String line = "";
		line = line + "0"; // IDENTIFICACAO DO REGISTRO
		line = line + "1"; // IDENTIFICAÇÃO DO ARQUIVO REMESSA
		line = line + "REMESSA"; // LITERAL REMESSA
		line = line + "01"; // CODIGO DO SERVICO
		line = line + StringUtil.rpad("COBRANCA", 15, ' '); // LITERAL SERVICO
		line = line + StringUtil.lpad(remessa.getCodigoEmpresa(), 20, '0'); // CODIGO DA CEDENTE
		line = line + StringUtil.rpad(remessa.getNomeEmpresa(), 30, ' '); // NOME DA CEDENTE
		line = line + "099"; // CODIGO DO BANCO DA CEDENTE
		line = line + StringUtil.rpad("UNIPRIME", 15, ' ');
		line = line + new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()); // DATA DA GRAVACAO FILE
		line = line + "        ";// BRANCO
		line = line + "MX"; // ID DO SISTEMA (MX)
		line = line + StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 7, '0'); // NUMERACAO SEQUENCIAL DA REMESSA
		line = line + StringUtil.rpad(" ", 277, ' '); // BRANCOS
		registro++;
		line = line + StringUtil.lpad(String.valueOf(registro), 6, '0');
		return line;
	}

	@Override
	public Boolean utilizaHeader() {
		return true;
	}

	public String getPossuiRateio(BoletoRemessa br) {
		return "";
	}

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		Double valorBoleto = br.getValorBoleto();
		String line = "";
		line = line + "1"; // IDENTICACAO REGISTRO
		line = line + StringUtil.lpad("", 5, ' ');
		line = line + StringUtil.lpad("", 1, ' ');
		line = line + StringUtil.lpad("", 5, ' '); // PREENCHIDO PELO BANCO GERADOR FILE RETORNO
		line = line + StringUtil.lpad("", 7, ' ');// PREENCHIDO PELO BANCO GERADOR DO FILE RETORNO
		line = line + StringUtil.lpad("", 1, ' ');

		// The account block is a "0", then carteira to 3, agência to 5 and conta to 7, all
		// zero-padded, then the account check digit.
		line += "0" + StringUtil.lpad(br.getCarteira(), 3, '0') + StringUtil.lpad(br.getAgencia(), 5, '0')
				+ StringUtil.lpad(br.getConta(), 7, '0') + br.getDvConta();

		line = line + StringUtil.lpad(br.getIdBoleto().toString(), 25, ' ');

		line = line + StringUtil.lpad("", 3, '0');// COMISSAO DE PERMANENCIA(PODE SER ZEROS)

		// A positive fine is written as code "2" plus the percentage without a separator, so 2.5
		// gives "20250". Otherwise "0" and four zeros are written.
		if (br.getPercentualMulta() != null && br.getPercentualMulta() > 0) {
			line = line + "2";
			line += StringUtil.lpad(String.format("%.2f", br.getPercentualMulta()).replace(".", "").replace(",", ""), 4,
					'0');
		} else {
			line = line + "0";
			line = line + StringUtil.lpad("", 4, '0');
		}

		line = line + StringUtil.lpad(br.getNossoNumero(), 11, '0');
		line = line + StringUtil.lpad(br.getDigitoVerificador(), 1, '0'); // DIGITO RETORNO FILE RETORNO
		line = line + StringUtil.lpad("", 10, '0');
		line = line + "2";
		line = line + StringUtil.lpad("", 1, ' ');// CARTAO ONLINEBB
		line = line + StringUtil.lpad("", 10, ' ');// NUMERO PREENCHIDO PELA COOPERADA GUIA NAO PASSAR ZEROS
		line = line + StringUtil.lpad(getPossuiRateio(br), 1, ' ');
		line = line + StringUtil.lpad("", 1, ' ');
		line = line + StringUtil.lpad("", 2, ' ');// TIPO VALOR
		line = line + "01";// ESPECIE BOLETO (ACEITE O DUPLICATA MERCANTIL)
		line = line + StringUtil.rpad(br.getIdBoleto().toString(), 10, ' ');
		line = line + fmt.format(br.getDataVencimento());
		// The amount is put through FinanceiroUtil.multiplica with 100.0 and 2, then cast to int
		// to give cents, so 150.75 gives "0000000015075".
		line = line
				+ StringUtil.lpad(String.valueOf((int) FinanceiroUtil.multiplica(valorBoleto.doubleValue(), 100.0, 2)),
						13, '0'); // VALOR TITULO
		line = line + StringUtil.lpad("", 3, '0');// BENEFICIARIO SEM IMPLANTACAO CONSIGNATRIA
		line = line + StringUtil.lpad("", 5, '0');
		line = line + "01";// ESPECIE MERCADORIA

		line = line + "N";

		line = line + fmt.format(br.getDataDocumento());// DATA DE EMISSAO (DDMMAA)

		// Here the days come from the receiving method, not the boleto. Protest ("06" plus days)
		// wins over return-after-days ("18" plus days); when neither is set, "0000" is written.
		if (mr.getDiasProtesto() != null && mr.getDiasProtesto() > 0) {
			line = line + "06"; // PROTESTAR
			line = line + StringUtil.lpad(mr.getDiasProtesto().toString(), 2, '0'); // DIAS PARA PROTESTO (DE 03 A 29)
		} else if (mr.getDiasBaixa() != null && mr.getDiasBaixa() > 0) {
			line = line + "18"; // 18 - Devolver apos N DIAS CORRIDOS
			line = line + StringUtil.lpad(mr.getDiasBaixa().toString(), 2, '0');
		} else {
			line = line + "00";
			line = line + "00";
		}

		if (br.getValorJurosDia() != null && br.getValorJurosDia() > 0) {
			line = line + StringUtil.lpad(
					String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 13, '0');
		} else {
			line = line + StringUtil.lpad("", 13, '0');
		}

		// The first discount's date and value are each checked on their own, so a date can be
		// written with a zero value.
		if (br.getDataDesconto() != null) {
			line = line + "" + DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy"); // DATA DESCONTO (DDMMAA)
		} else {
			line = line + StringUtil.lpad("", 6, '0'); // DATA DESCONTO (DDMMAA)
		}

		if (br.getValorDescontos() != null && br.getValorDescontos() > 0) {
			line = line + StringUtil.lpad(
					String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 13, '0');
		} else {
			line = line + StringUtil.lpad("", 13, '0');
		}
		line = line + StringUtil.lpad("", 13, '0'); // VALOR ABATIMENTO
		line = line + StringUtil.lpad("", 13, '0'); // VALOR IOF

		// Only the exact text "FISICA" selects 01 with the CPF. Any other value, null included,
		// gives 02 with the CNPJ.
		if ("FISICA".equals(br.getTipoPagador())) {
			line = line + "01";
		} else {
			line = line + "02";
		}

		if ("FISICA".equals(br.getTipoPagador())) {
			line = line + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
		} else {
			line = line + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
		}

		line = line + StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(), 40, ' ');
		// Street, number and complement are joined with single spaces, and each missing part
		// becomes empty, so the two spaces stay even when all three are missing.
		line = line + StringUtil.rpad((br.getLogradouro() != null ? StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() : "")
				+ " " + (br.getNumero() != null ? br.getNumero().toUpperCase() : "") + " "
				+ (br.getComplemento() != null ? StringUtil.removeAcentos(br.getComplemento()).toUpperCase() : ""), 40, ' ');
		line = line + StringUtil.lpad("", 12, ' ');
		line = line + StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');
		line = line + StringUtil.lpad("", 60, ' ');
		registro++;
		line = line + StringUtil.lpad(String.valueOf(registro), 6, '0');
		line = line + "\r\n";
		line = line + "2"; // IDENTIFICACAO REGISTRO SECUNDARIO DE VALOR
		ArrayList<IInstrucao> instrucoes = null;
		// Any value tag is swapped for the stored descriptions first. The inherited getInstrucoes
		// then parses the text into a list.
		String instrucoesBoleto = UniprimeCentralRemessa.getInstrucoesValidaTagValor(br.getIdBoleto(), br.getInstrucoes());
		try {
			instrucoes = getInstrucoes(instrucoesBoleto);
		} catch (GenericException e) {
			e.printStackTrace();
			throw e;
		}
		String instrucao1 = "";
		String instrucao2 = "";
		String instrucao3 = "";
		String instrucao4 = "";
		// Only the first four instructions are used. Slots past the end of the list, or all four
		// when the list is null, become 80 blanks.
		if (instrucoes != null) {
			instrucao1 = instrucoes.size() > 0 ? instrucoes.get(0).instrucao() : "";
			instrucao2 = instrucoes.size() > 1 ? instrucoes.get(1).instrucao() : "";
			instrucao3 = instrucoes.size() > 2 ? instrucoes.get(2).instrucao() : "";
			instrucao4 = instrucoes.size() > 3 ? instrucoes.get(3).instrucao() : "";
		}
		line = line + StringUtil.rpad(StringUtil.removeAcentos(instrucao1).toUpperCase(), 80, ' ');
		line = line + StringUtil.rpad(StringUtil.removeAcentos(instrucao2).toUpperCase(), 80, ' ');
		line = line + StringUtil.rpad(StringUtil.removeAcentos(instrucao3).toUpperCase(), 80, ' ');
		line = line + StringUtil.rpad(StringUtil.removeAcentos(instrucao4).toUpperCase(), 80, ' ');

		// DESCONTO
		if (br.getDataDesconto2() != null) {
			line = line + "" + DateUtil.getDataFormat(br.getDataDesconto2(), "ddMMyy");
		} else {
			line = line + StringUtil.lpad("", 6, '0');
		}

		if (br.getValorDescontos2() != null && br.getValorDescontos2() > 0) {
			line = line + StringUtil.lpad(
					String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", ""), 13, '0');
		} else {
			line = line + StringUtil.lpad("", 13, '0');
		}

		if (br.getDataDesconto3() != null) {
			line = line + "" + DateUtil.getDataFormat(br.getDataDesconto3(), "ddMMyy");
		} else {
			line = line + StringUtil.lpad("", 6, '0');
		}

		if (br.getValorDescontos3() != null && br.getValorDescontos3() > 0) {
			line = line + StringUtil.lpad(
					String.format("%.2f", br.getValorDescontos3()).replace(".", "").replace(",", ""), 13, '0');
		} else {
			line = line + StringUtil.lpad("", 13, '0');
		}

		line = line + StringUtil.lpad(" ", 7, ' '); // CODIGO CONSIGNATARIO

		line += StringUtil.lpad(br.getCarteira(), 3, '0') + StringUtil.lpad(br.getAgencia(), 5, '0')
				+ StringUtil.lpad(br.getConta(), 7, '0') + br.getDvConta();

		line = line + StringUtil.lpad(br.getNossoNumero(), 11, '0');
		line = line + StringUtil.lpad(br.getDigitoVerificador(), 1, '0');

		registro++;
		line = line + StringUtil.lpad(String.valueOf(registro), 6, '0');
		return line;
	}

	/**
	 * When the text contains "<VALOR>", it is replaced entirely by the stored descriptions, each
	 * followed by "#", giving "A#B#". Null or untagged text is returned unchanged, and an empty
	 * lookup gives "". A failed lookup throws.
	 */
	public static String getInstrucoesValidaTagValor(Integer idBoleto, String instrucoes) throws GenericException {
		if (instrucoes != null && instrucoes.contains(BoletoInstrucaoBancaria.TAG_VALOR)) {
			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();
			bInst.addAll(getInstrucoesBoletoWithTag(idBoleto));

			String newInstrucoes = "";
			for (BoletoInstrucaoBancaria boletoInstrucaoBancaria : bInst) {
				newInstrucoes += boletoInstrucaoBancaria.getDescricao() + "#";
			}
			instrucoes = newInstrucoes;
		}
		return instrucoes;
	}

	/**
	 * Lookup errors are printed and reported to the caller as a GenericException.
	 */
	public static ArrayList<BoletoInstrucaoBancaria> getInstrucoesBoletoWithTag(Integer idBoleto) throws GenericException {
		try {
			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();
			// The lookup uses the current session user. Its result is added into a new list that
			// belongs to the caller.
			bInst.addAll(ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class)
					.findBoletoInstrucaoBancariaParaImpressao(idBoleto, Session.getUsuario()));
			return bInst;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao carregar as instruções do boleto!");
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao carregar as instruções do boleto!");
		}
	}

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		// The company code comes from sequencia2 and the name from the cedente. header later
		// writes both into the file.
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);

		try {
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);

			int seq = getSequencialRemessa(usuario, mr, om);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			// The file name is "CB", then day and month, then the sequence padded to at least two
			// digits, so sequence 7 on 5 March gives "CB050307.REM".
			remessa.setFileName("CB" + diaMes + StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 2, '0') + ".REM");
			return remessa;
		} catch (Exception e) {
			// Any failure while getting the sequence or naming the file is printed, and the method
			// then returns null instead of a Remessa.
			e.printStackTrace();
		}
		return null;
	}

}
