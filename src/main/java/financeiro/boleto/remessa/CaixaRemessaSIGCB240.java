package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.TransacaoEncargo;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Remessa de COBRANÇA SIGCB da Caixa, layout CNAB 240 (registros de 240 posições).
 * The file header and the batch header are written inside the first linhaDetalhe call (header()
 * is not used); each boleto gives segments P and Q, and R when juros or a multa are given; footer writes the
 * batch trailer and the file trailer. The counters live in the instance, so each instance
 * produces one file.
 */
public class CaixaRemessaSIGCB240 extends AbstractArquivoRemessa {

	/**
	 * registroNoLote counts every record in the batch, its header and trailer included.
	 * registroNoArquivos counts every record in the file. registro numbers the detail segments
	 * within the batch.
	 */
	protected int registroNoLote = 0;
	protected int registroNoArquivos = 0;
	protected int registro = 0;
	protected int lote = 0;

	protected boolean createHeader = false;
	protected boolean createHeaderLote = false;

	@Override
	public Boolean utilizaHeader() {
		return false;
	}

	@Override
	public String header(Remessa remessa) {
		return "";
	}

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		BoletoRemessa br = (BoletoRemessa) boleto;
		String line = "";

		if (!createHeader) {
			registroNoArquivos++;
			line += "104";																	// 001-003 banco
			line += "0000";																	// 004-007 lote
			line += "0";																	// 008-008 tipo de registro
			line += StringUtil.rpad("", 9, ' ');											// 009-017
			line += "2";																	// 018-018 tipo de inscrição (CNPJ)
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0');	// 019-032
			line += StringUtil.lpad("", 20, '0');											// 033-052
			line += StringUtil.lpad(br.getAgencia(), 5, '0');								// 053-057 agência
			line += StringUtil.lpad(br.getDvAgencia(), 1, '0');								// 058-058 DV agência
			line += StringUtil.lpad(br.getCodigoCedente(), 6, '0');							// 059-064 código do beneficiário
			line += StringUtil.lpad("", 8, '0');											// 065-072
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_", " "), 30, ' ');	// 073-102
			line += StringUtil.rpad("CAIXA ECONOMICA FEDERAL", 30, ' ');					// 103-132
			line += StringUtil.rpad("", 10, ' ');											// 133-142
			line += "1";																	// 143-143 remessa
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());	// 144-151
			line += new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime());	// 152-157
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 6, '0');			// 158-163 NSA
			line += "050";																	// 164-166 versão do layout
			line += "00000";																// 167-171
			line += StringUtil.rpad("", 20, ' ');											// 172-191
			line += StringUtil.rpad("REMESSA-PRODUCAO", 20, ' ');							// 192-211
			line += StringUtil.rpad("", 29, ' ');											// 212-240
			line += QUEBRA_LINHA;
			createHeader = true;
		}

		if (!createHeaderLote) {
			lote++;
			registroNoArquivos++;
			registroNoLote = 1;
			registro = 0;
			line += "104";																	// 001-003
			line += StringUtil.lpad("" + lote, 4, '0');										// 004-007
			line += "1";																	// 008-008
			line += "R";																	// 009-009 operação
			line += "01";																	// 010-011 serviço
			line += "00";																	// 012-013
			line += "030";																	// 014-016 versão do lote
			line += " ";																	// 017-017
			line += "2";																	// 018-018
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 15, '0');	// 019-033
			line += StringUtil.lpad(br.getCodigoCedente(), 6, '0');							// 034-039
			line += StringUtil.lpad("", 14, '0');											// 040-053
			line += StringUtil.lpad(br.getAgencia(), 5, '0');								// 054-058
			line += StringUtil.lpad(br.getDvAgencia(), 1, '0');								// 059-059
			line += StringUtil.lpad(br.getCodigoCedente(), 6, '0');							// 060-065
			line += StringUtil.lpad("", 8, '0');											// 066-073
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getUnidadeCedente()).replace("_", " "), 30, ' ');	// 074-103
			line += StringUtil.rpad("", 80, ' ');											// 104-183 mensagens
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 8, '0');			// 184-191
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());	// 192-199
			line += StringUtil.lpad("", 8, '0');											// 200-207
			line += StringUtil.rpad("", 33, ' ');											// 208-240
			line += QUEBRA_LINHA;
			createHeaderLote = true;
		}

		// SEGMENTO P
		line += inicioSegmento("P");
		line += StringUtil.lpad(br.getAgencia(), 5, '0');									// 018-022
		line += StringUtil.lpad(br.getDvAgencia(), 1, '0');									// 023-023
		line += StringUtil.lpad(br.getCodigoCedente(), 6, '0');								// 024-029
		line += StringUtil.lpad("", 11, '0');												// 030-040
		line += StringUtil.lpad(br.getNossoNumero(), 17, '0');								// 041-057 modalidade + nosso número
		line += "1";																		// 058-058 carteira (simples)
		line += "1";																		// 059-059 cadastro (registrada)
		line += "2";																		// 060-060 documento (escritural)
		line += "2";																		// 061-061 emissão pelo beneficiário
		line += "0";																		// 062-062 distribuição pelo beneficiário
		line += StringUtil.lpad("" + br.getIdBoleto(), 11, ' ');							// 063-073 número do documento
		line += StringUtil.rpad("", 4, ' ');												// 074-077
		line += data(br.getDataVencimento());												// 078-085
		line += valor(br.getValorBoleto());													// 086-100
		line += "00000";																	// 101-105 agência cobradora
		line += "0";																		// 106-106
		line += "02";																		// 107-108 espécie (DM)
		line += "A";																		// 109-109 aceite
		line += data(br.getDataDocumento());												// 110-117
		boolean linhaR = br.getValorJuros() != null && br.getValorJuros() >= 0;
		if (linhaR) {
			// Juros start the day after the due date; a monthly rate is sent as its daily amount.
			Calendar dataJuros = Calendar.getInstance();
			dataJuros.setTime(br.getDataVencimento());
			dataJuros.add(Calendar.DATE, 1);
			Double juros = TransacaoEncargo.MES.equals(br.getValorJurosPeriodo()) ? FinanceiroUtil.divide(br.getValorJuros(), 30d, 2) : br.getValorJuros();
			line += "1";																	// 118-118 juros por dia
			line += data(dataJuros.getTime());												// 119-126
			line += valor(juros);															// 127-141
		} else {
			line += "3";																	// 118-118 isento
			line += StringUtil.lpad("", 23, '0');											// 119-141
		}
		if (br.getValorDescontos() != null && br.getValorDescontos() >= 0D && br.getDataDesconto() != null) {
			line += "1";																	// 142-142 desconto até a data
			line += data(br.getDataDesconto());												// 143-150
			line += valor(br.getValorDescontos());											// 151-165
		} else {
			line += "0";
			line += StringUtil.lpad("", 23, '0');
		}
		line += StringUtil.lpad("", 15, '0');												// 166-180 IOF
		line += StringUtil.lpad("", 15, '0');												// 181-195 abatimento
		line += StringUtil.lpad("" + br.getIdBoleto(), 25, ' ');							// 196-220 uso da empresa
		// Protest only from 2 to 90 days; write-off after 30 days, or after the protest term.
		int diasProtesto = 0;
		if (br.getDiasProtesto() != null && br.getDiasProtesto() > 1 && br.getDiasProtesto() <= 90) {
			diasProtesto = br.getDiasProtesto();
		}
		line += diasProtesto > 0 ? "1" : "3";												// 221-221
		line += StringUtil.lpad(String.valueOf(diasProtesto), 2, '0');						// 222-223
		line += "1";																		// 224-224 baixar
		line += StringUtil.lpad(String.valueOf(Math.max(30, diasProtesto)), 3, '0');		// 225-227
		line += "09";																		// 228-229 moeda (real)
		line += StringUtil.lpad("", 10, '0');												// 230-239
		line += " ";																		// 240-240
		line += QUEBRA_LINHA;

		// SEGMENTO Q
		boolean pessoaFisica = br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()));
		line += inicioSegmento("Q");
		line += pessoaFisica ? "1" : "2";													// 018-018
		line += StringUtil.lpad(StringUtil.retiraFormatacao(pessoaFisica ? br.getCpf() : br.getCnpj()), 15, '0');	// 019-033
		line += texto(br.getNome(), 40);													// 034-073
		line += texto(br.getLogradouro() == null ? null : br.getLogradouro() + (br.getNumero() != null ? " - " + br.getNumero() : ""), 40);	// 074-113
		line += texto(br.getBairro(), 15);													// 114-128
		line += StringUtil.lpad(br.getCep() == null ? "" : br.getCep().replace("-", "").replace(".", ""), 8, '0');	// 129-136
		line += texto(br.getCidade(), 15);													// 137-151
		line += texto(br.getUf(), 2);														// 152-153
		line += "0";																		// 154-154 sacador avalista
		line += StringUtil.lpad("", 15, '0');												// 155-169
		line += StringUtil.rpad("", 40, ' ');												// 170-209
		line += StringUtil.rpad("", 31, ' ');												// 210-240

		if (linhaR || br.getValorMulta() != null) {
			// SEGMENTO R: the fine (multa) from the due date
			line += QUEBRA_LINHA;
			line += inicioSegmento("R");
			line += StringUtil.lpad("", 48, '0');											// 018-065
			if (br.getValorMulta() != null) {
				line += "1";																// 066-066
				line += data(br.getDataVencimento());										// 067-074
				line += valor(br.getValorMulta());											// 075-089
			} else {
				line += "0";
				line += StringUtil.lpad("", 23, '0');
			}
			line += StringUtil.rpad("", 151, ' ');											// 090-240
		}
		return line;
	}

	@Override
	public String footer(Remessa remessa) {
		registroNoArquivos++;
		registroNoLote++;
		String line = "";
		line += "104";																		// 001-003
		line += StringUtil.lpad("" + lote, 4, '0');											// 004-007
		line += "5";																		// 008-008 trailer de lote
		line += StringUtil.rpad("", 9, ' ');												// 009-017
		line += StringUtil.lpad("" + registroNoLote, 6, '0');								// 018-023
		line += StringUtil.lpad("", 69, '0');												// 024-092 totais
		line += StringUtil.rpad("", 148, ' ');												// 093-240
		line += QUEBRA_LINHA;

		registroNoArquivos++;
		line += "104";																		// 001-003
		line += "9999";																		// 004-007
		line += "9";																		// 008-008 trailer de arquivo
		line += StringUtil.rpad("", 9, ' ');												// 009-017
		line += StringUtil.lpad("" + lote, 6, '0');											// 018-023 lotes
		line += StringUtil.lpad("" + registroNoArquivos, 6, '0');							// 024-029 registros
		line += StringUtil.rpad("", 211, ' ');												// 030-240
		return line;
	}

	/**
	 * Advances the file sequence of the receiving method (or its bank sequence) and names the
	 * file CBddMMnn.REM.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) throws GenericException {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		try {
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			int seq = getSequencialRemessa(usuario, mr, om);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			remessa.setFileName("CB" + diaMes + StringUtil.lpad(String.valueOf(seq), 2, '0') + ".REM");
		} catch (RemoteException e) {
			throw new GenericException(e);
		}
		return remessa;
	}

	/** Positions 001-017 of a detail segment; each segment advances the three counters. */
	private String inicioSegmento(String segmento) {
		registroNoArquivos++;
		registroNoLote++;
		registro++;
		return "104" + StringUtil.lpad("" + lote, 4, '0') + "3" + StringUtil.lpad("" + registro, 5, '0') + segmento + " " + "01";
	}

	private static String data(Date data) {
		return new SimpleDateFormat("ddMMyyyy").format(data);
	}

	private static String valor(Double valor) {
		return StringUtil.lpad(String.format("%.2f", valor).replace(".", "").replace(",", ""), 15, '0');
	}

	private static String texto(String texto, int tamanho) {
		return StringUtil.rpad(texto == null ? "" : StringUtil.trocaAcentuacao(texto).replace("_", " "), tamanho, ' ');
	}
}
