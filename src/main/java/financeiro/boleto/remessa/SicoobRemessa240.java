package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.SequencialRemessaBanco;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicoobRemessa240 extends AbstractArquivoRemessa
{

	int registroNoLote = 0;
	int registroNoArquivos = 0;
	int registro = 0;
	int lote = 0;
	int noTitulosNoLote = 0;
	Double valorTitulosNoLote = 0d;

	@Override
	public Boolean utilizaHeader()
	{
		return false;
	}

	/**
	 * These flags are set on the first detail call and this class never sets them back to false,
	 * so an instance writes the file and lote headers once. Use a new instance for each remessa
	 * file, or counters and headers carry over.
	 */
	boolean createHeader = false;
	boolean createHeaderLote = false;

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException
	{
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		String line = "";

		// Data para o campo de juros e multa: dia seguinte ao vencimento
		Calendar dataMultaJuros = Calendar.getInstance();
		// getDataVencimento must not be null; Calendar.setTime throws NullPointerException on
		// null.
		dataMultaJuros.setTime(br.getDataVencimento());
		dataMultaJuros.add(Calendar.DAY_OF_MONTH, 1);

		// Header Arquivo
		if (!createHeader)
		{
			registroNoArquivos++;
			// Every record must come to 240 characters. Here
			// 3+4+1+9+1+14+20+5+1+12+1+1+30+30+10+1+8+6+6+3+5+20+20+29 = 240, so widening a field
			// means narrowing another.
			line = line + "756"; // Código do Banco na compensação 9(03)
			line = line + "0000"; // Lote de serviço 9(04)
			line = line + "0"; // Tipo de registro 9(01)
			line = line + StringUtil.rpad("", 9, ' ');// uso exclusivo FEBRABAN
														// 9(09)
			line = line + "2"; // Tipo de insc. da empresa 9(1)
			line = line + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0'); // Nº de inscrição da empresa 9(14)
			line = line + StringUtil.lpad("", 20, ' ');
			line = line + StringUtil.lpad(br.getAgencia(), 5, '0'); // Número da
																	// agência
																	// 9(5)
			line = line + StringUtil.lpad(br.getDvAgencia(), 1, '0'); // DV
																		// Agência
																		// 9(1)
			line = line + StringUtil.lpad(br.getConta(), 12, '0'); // Número
																	// Conta 9(12)
			line = line + StringUtil.lpad(br.getDvConta(), 1, '0'); // DV
																	// conta
																	// 9(1)
			line = line + StringUtil.lpad("", 1, '0'); // DV Agência/Conta 9(1)
			line = line + StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_", " "), 30, ' '); // Nome / Razão Social X(30)
			line = line + StringUtil.rpad("SICOOB", 30, ' '); // Nome do Banco
																// X(30)
			line = line + StringUtil.rpad("", 10, ' '); // Uso exclusivo
														// FEBRABAN X(10)
			line = line + "1"; // Código de remessa 9(1) - 1 remessa, 2 retorno
			line = line + new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime()); // Data
																									// de
																									// geração
																									// do
																									// arquivo
																									// 9(8)
			line = line + new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime()); // Hora
																									// de
																									// geração
																									// do
																									// arquivo
																									// 9(6)
			line = line + StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 6, '0'); // número
																							// sequencial
																							// do
																							// arquivo
			line = line + "081"; // versão do layout 9(3)
			line = line + "00000"; // densidade de gravação 9(5)
			line = line + StringUtil.rpad("", 20, ' '); // reservado para o banco
			line = line + StringUtil.rpad("", 20, ' '); // reservado para empresa
			line = line + StringUtil.rpad("", 29, ' '); // Uso exclusivo
														// FEBRABAN X(29)
			line = line + "\r\n";

			this.createHeader = true;
		}

		// Header Lote
		if (!createHeaderLote)
		{
			lote = lote + 1;
			registroNoArquivos++;
			// registroNoLote starts at 1 to count the lote header itself. P, Q and the optional R
			// each add one, and footer adds one for the trailer. Example: one boleto with P and Q
			// gives 1 + 2 + 1 = 4 in the trailer.
			registroNoLote = 1;
			noTitulosNoLote = 0;
			valorTitulosNoLote = 0d;
			// registro numbers the detail segments inside the lote. It keeps running across
			// boletos: the first boleto's P and Q are 00001 and 00002, and the next boleto's P is
			// 00003.
			registro = 0;
			line = line + "756"; // Código do Banco na compensação 9(03)
			line = line + StringUtil.lpad("" + lote, 4, '0'); // Lote de serviço
																// 9(04)
			line = line + "1"; // Tipo de registro 9(01)
			line = line + "R"; // Tipo de operação 9(01)
			line = line + "01"; // Tipo do serviço 9(02)
			line = line + "  "; // Uso exclusivo FEBRABAN X(02)
			line = line + "040"; // Número da versão do layout do lote 9(03)
			line = line + " "; // Uso exclusivo FEBRABAN X(01)
			line = line + "2"; // Tipo de inscrição da empresa 9(01)
			// The lote header gives the CNPJ 15 positions, against 14 in the file header. This
			// keeps the lote header at 240.
			line = line + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 15, '0'); // Nº de inscrição da empresa 9(15)
			line = line + StringUtil.lpad("", 20, ' '); // Uso exclusivo
														// FEBRABAN X(20)
			line = line + StringUtil.lpad(br.getAgencia(), 5, '0'); // Número da
																	// agência
																	// 9(05)
			line = line + StringUtil.lpad(br.getDvAgencia(), 1, '0'); // DV
																		// Agência
																		// 9(1)
			line = line + StringUtil.lpad(br.getConta(), 12, '0'); // Número
																	// Conta 9(12)
			line = line + StringUtil.lpad(br.getDvConta(), 1, '0'); // DV
																	// conta
																	// 9(1)
			line = line + StringUtil.lpad("", 1, ' '); // DV Agência/Conta 9(1)
			line = line + StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_", " "), 30, ' '); // Nome / Razão Social X(30)
			line = line + StringUtil.rpad("", 40, ' '); // Mensagem X(40)
			line = line + StringUtil.rpad("", 40, ' '); // Mensagem X(40)
			line = line + StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 8, '0'); // Número
																							// sequencial
																							// do
																							// arquivo
																							// 9(08)
			line = line + new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime()); // Data
																										// de
																										// geração
																										// do
																										// arquivo
																										// 9(08)
			line = line + StringUtil.lpad("", 8, '0'); // Data do crédito 9(8)
			line = line + StringUtil.rpad("", 33, ' '); // Uso exclusivo
														// FEBRABAN X(33)
			line = line + "\r\n";
			createHeaderLote = true;
		}

		// Detalhes
		registroNoArquivos++;
		registroNoLote++;
		registro++;
		noTitulosNoLote++;
		valorTitulosNoLote = valorTitulosNoLote + br.getValorBoleto();

		// Segmento P
		line = line + "756"; // Código do Banco na compensação 9(03)
		line = line + StringUtil.lpad("" + lote, 4, '0'); // Lote de serviço
															// 9(04)
		line = line + "3"; // Tipo de registro 9(1)
		line = line + StringUtil.lpad("" + registro, 5, '0'); // N° do registro 9(05)
		line = line + "P"; // Cód. Segmento do detalhe 9(1)
		line = line + " "; // uso exclusivo FEBRABAN
		line = line + "01"; // código de movimento 9(02)

		line = line + StringUtil.lpad(br.getAgencia(), 5, '0'); // Agencia do
																// cedente (5) 9
																// - obrigatório
		line = line + StringUtil.lpad(br.getDvAgencia(), 1, '0'); // DV Agencia
																	// (1) 9 -
																	// obrigatório
		line = line + StringUtil.lpad(br.getConta(), 12, '0'); // Numero da conta
																// (12) 9 -
																// obrigatório
		line = line + StringUtil.lpad(br.getDvConta(), 1, '0'); // DV CONTA (1) 9
																// - obrigatório
		line = line + StringUtil.lpad("", 1, ' '); // DV Agência/Conta (1)

		// Nosso número plus its DV, left-padded with zeros to 10, then "01" and the plan code: 10
		// + 2 + 3 = 15 characters, right-padded with spaces to 20.
		String nn = br.getNossoNumero() + br.getDigitoVerificador();
		nn = StringUtil.lpad(nn, 10, '0');
		nn = nn + StringUtil.lpad("01", 2, '0');
		nn = nn + "014"; // Código do Plano - 014

		line = line + StringUtil.rpad(nn, 20, ' '); // Nosso número (20) X -
													// obrigatório
		line = line + StringUtil.lpad(br.getCarteira(), 1, '0'); // Carteira (1)
																	// 9 -
																	// obrigatório
		line = line + "0"; // (1) 9
		line = line + " "; // (1) X
		line = line + "2"; // (1) 9

		line = line + "2"; // (1) 9

		line = line + StringUtil.lpad("" + br.getIdBoleto(), 15, '0'); // Número
																		// do
																		// documento
																		// /
																		// idboleto
																		// (15)
																		// 9 -
																		// obrigatório
		line = line + new SimpleDateFormat("ddMMyyyy")
														.format(br.getDataVencimento()); // Vencimento
																							// (8)
																							// 9 -
																							// obrigatório
		line = line
						+ StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 15, '0'); // Valor
																																// do
																																// Documento
																																// (15)
																																// 9
																																// -
																																// obrigatório
		line = line + "00000"; // Agencia cobradora (5) 9 - opcional: 00000
		line = line + " "; // Dv do Agencia cobradora (1) X - espaço
		line = line + "02"; // Espécie (2) 9 - 02 para duplicata mercantil
		line = line + "N"; // Identificação de titulo (1) X - ACEITE (N)/(A)
		line = line + new SimpleDateFormat("ddMMyyyy").format(br.getDataDocumento()); // Data do documento (8) 9 - obrigatório

		boolean linhaR = false;
		// ///////////////////////////////////////////////////
		// //
		// J U R O S ////
		// OBS: So tem uma forma de combinacao (juros
		// diario a partir do vencimento)
		//
		// ///////////////////////////////////////////////////
		if (br.getValorJuros() != null
						&& br.getValorJuros() > 0d)
		{
			linhaR = true;
			// The test uses getValorJuros, but the amount written is getValorJurosDia, dated from
			// the day after the vencimento. Setting linhaR also forces segment R.
			line = line + '1'; // Código dos juros (1) 9 - Valor por dia
			line = line + new SimpleDateFormat("ddMMyyyy").format(dataMultaJuros.getTime());
			// Amounts become cents without a separator. %.2f follows the default locale, so both
			// '.' and ',' are stripped. Example: 1234.5 becomes "1234.50" or "1234,50", then
			// "123450", left-padded with zeros to 15.
			line = line + StringUtil.lpad(
							String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 15, '0');
		}
		else
		{
			line = line + '0'; // Código dos juros (1) 9 - sem juros
			line = line + StringUtil.lpad("", 8, '0'); // 9 - 00000000
			line = line + StringUtil.lpad("", 15, '0'); // 9 - ZEROS
		}

		// ///////////////////////////////////////////////////
		// //
		// D E S C O N T O S ////
		//
		//
		// ///////////////////////////////////////////////////
		if ((br.getValorDescontos() != null)
						&& (br.getValorDescontos() >= 0d)
						&& (br.getDataDesconto() != null))
		{
			// Code 1 is written whenever the value is non-null and >= 0 and a date exists, so a
			// zero desconto with a date still gets code 1.
			line = line + "1"; // Código do desconto
			line = line + new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto());
			line = line + StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 15,
											'0');
		}
		else
		{
			line = line + "0";
			line = line + StringUtil.lpad("", 8, '0'); // 9 - 00000000
			line = line + StringUtil.lpad("", 15, '0'); // 9 - ZEROS
		}
		line = line + StringUtil.lpad("", 15, '0'); // Valor do iof (15) 9 -
													// ZEROS
		line = line + StringUtil.lpad("", 15, '0'); // Valor do abatimento (15) 9 -
													// ZEROS
		line = line + StringUtil.lpad("" + br.getIdBoleto(), 25, ' '); // Identificação
																		// do
																		// titulo
																		// na
																		// empresa
																		// (25)
																		// X
		// /////////////////////////////////////////////////////////////
		// P R O T E S T O ///
		// Instrucao Cobranca Instrucao
		// 1 CODIGO PROTESTAR 3 CODIGO NÃO PROTESTAR
		// 2-90 PRAZO PROTESTO Entre 2 e 90
		// SE CODIGO PROT = 3, ENTAO PRAZO = 0
		// /////////////////////////////////////////////////////////////
		int diasProtesto = 0;
		// Only 2 to 90 days count as protesto. Null, 0, 1 or more than 90 leaves diasProtesto at
		// 0, which writes code 3 with prazo 00.
		if (br != null && br.getDiasProtesto() != null
						&& br.getDiasProtesto() > 1
						&& br.getDiasProtesto() <= 90)
		{
			diasProtesto = br.getDiasProtesto();
		}

		String protestar = "3";// Nao protestar
		if (diasProtesto > 0)
			protestar = "1";

		line = line + "" + protestar; // Instrucao cobrança (1) 9 - 3 = nao
										// protestar / 1 = protestar
		line = line + StringUtil.lpad(String.valueOf(diasProtesto), 2, '0'); // Prazo
																				// protesto
																				// (2)
																				// 9
		line = line + "0"; // (1) 9
		line = line + StringUtil.rpad("", 3, ' '); // (3) X
		line = line + "09"; // Codigo da moeda (2) 9
		line = line + StringUtil.rpad("", 10, '0'); // Nº do contrato (10) -
													// ZEROS
		line = line + StringUtil.rpad("", 1, ' '); // Uso livre FEBRABAN (1) -
													// ESPAÇO EM BRANCO

		line = line + "\r\n";

		// Segmento Q
		registroNoArquivos++;
		registroNoLote++;
		registro++;
		line = line + "756"; // Código do Banco na compensação 9(03)
		line = line + StringUtil.lpad("" + lote, 4, '0'); // 9 - Lote de servico
															// 9 - 9(04)
		line = line + "3"; // 9 - Tipo de registro 9 - 9(1)
		line = line + StringUtil.lpad("" + registro, 5, '0'); // 9 - N° do
																// registro
		line = line + "Q"; // 9 - Cod Seg do detalhe 9(01)
		line = line + " "; // 9 - Uso exclusivo FEBRABAN X(1)
		line = line + "01"; // 9 - código de movimento 9(02)
		// The same test also chooses the document below. Keep both conditions identical, or the
		// inscription type and the number can disagree.
		if ((br.getCpf() != null)
						&& (!"".equals(StringUtil.retiraFormatacao(br.getCpf()))))
		{
			line = line + "1"; // Tp insc sacado (1) 9 - 1 CPF / 2 CNPJ
		}
		else
		{
			line = line + "2"; // Tp insc sacado (1) 9 - 1 CPF / 2 CNPJ
		}
		if ((br.getCpf() != null)
						&& (!"".equals(StringUtil.retiraFormatacao(br.getCpf()))))
		{
			line = line + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 15, '0'); // CPF
																								// do
																								// sacado
																								// (15)
																								// 9
		}
		else
		{
			line = line + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 15, '0'); // CNPJ
																								// do
																								// sacado
																								// (15)
																								// 9
		}
		line = line
						+ StringUtil.rpad(
										StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "), 40, ' '); // Nome
																												// do
																												// sacado
																												// X
																												// (40)
		if ((br.getLogradouro() != null))
		{
			line = line
							+ StringUtil.rpad(StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ")
															+ ((br.getNumero() != null) ? " - " + br.getNumero() : ""), 40, ' '); // LOGR
																																	// X
																																	// (40)
		}
		else
		{
			line = line + StringUtil.rpad("", 40, ' '); // LOGR X (40)
		}
		if ((br.getBairro() != null))
		{
			line = line + StringUtil.rpad(StringUtil.trocaAcentuacao(br.getBairro()).replace("_", " "), 15, ' '); // Bairro
																													// (15)
																													// X
		}
		else
		{
			line = line + StringUtil.rpad("", 15, ' '); // Bairro (15) X
		}
		if ((br.getCep() != null))
		{
			line = line + StringUtil.lpad(br.getCep().replace("-", "").replace(".", ""), 8, '0'); // CEP
																									// (8)
																									// 9
		}
		else
		{
			line = line + StringUtil.lpad("", 8, '0'); // CEP (8) 9
		}
		if ((br.getCidade() != null))
		{
			line = line + StringUtil.rpad(br.getCidade(), 15, ' '); // Cidade
																	// (15) X
		}
		else
		{
			line = line + StringUtil.rpad("", 15, ' '); // Cidade (15) X
		}
		if ((br.getUf() != null))
		{
			line = line + StringUtil.rpad(br.getUf(), 2, ' '); // UF (2) X
		}
		else
		{
			line = line + StringUtil.rpad("", 2, ' '); // UF (2) X
		}
		line = line + "0"; // Tipo de inscrição sacador avalista (1) 9 - 0
		line = line + StringUtil.lpad("", 15, '0'); // Inscrição do sacador
													// avalista (15) 9 - zeros
		line = line + StringUtil.rpad("", 40, ' '); // Nome do sacador avalista
													// (40) X - brancos
		line = line + StringUtil.rpad("", 3, '0'); // (3) 9 - Bco corresp.
		line = line + StringUtil.rpad("", 20, ' '); // Nosso nº no banco
													// correspondente (20) X
		line = line + StringUtil.rpad("", 8, ' '); // Uso livre FEBRABAN (8) -
													// ESPAÇO EM BRANCO

		// O lote e o mesmo para todo o arquivo, entao
		// nao da para gerar dois lotes diferentes no mesmo header

		if (linhaR || (br.getValorDescontos2() != null) || (br.getValorMulta() != null))
		{
			// Segment R is written when juros is present, getValorDescontos2 is non-null or a
			// multa is set. Multa is encoded only here.
			line = line + "\r\n";

			// Segmento R
			registroNoArquivos++;
			registroNoLote++;
			registro++;
			line = line + "756"; // Código do Banco na compensação 9(03)
			line = line + StringUtil.lpad("" + lote, 4, '0'); // 9 - Lote de
																// servico 9 -
																// 9(04)
			line = line + "3"; // 9 - Tipo de registro 9 - 9(1)
			line = line + StringUtil.lpad("" + registro, 5, '0'); // 9 - N° do
																	// registro
			line = line + "R"; // 9 - Cod Seg do detalhe 9(01)
			line = line + StringUtil.rpad("", 1, ' '); // 9 - Uso exclusivo
														// FEBRABAN X(1)
			line = line + "01"; // 9 - código de movimento 9(02)

			// ///////////////////////////////////////////////////
			// //
			// D E S C O N T O 2 ////
			//
			//
			// ///////////////////////////////////////////////////
			if ((br.getValorDescontos2() != null)
							&& (br.getValorDescontos2() >= 0d)
							&& (br.getDataDesconto2() != null))
			{
				line = line + "1"; // Código do desconto
				line = line + new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto2());
				line = line + StringUtil.lpad(
								String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", ""), 15, '0');
			}
			else
			{
				line = line + "0";
				line = line + StringUtil.lpad("", 8, '0'); // 9 - 00000000
				line = line + StringUtil.lpad("", 15, '0'); // 9 - ZEROS
			}
			// ///////////////////////////////////////////////////
			// //
			// D E S C O N T O 3 ////
			//
			//
			// ///////////////////////////////////////////////////
			if ((br.getValorDescontos3() != null)
							&& (br.getValorDescontos3() >= 0d)
							&& (br.getDataDesconto3() != null))
			{
				line = line + "1"; // Código do desconto
				line = line + new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto3());
				line = line + StringUtil.lpad(
								String.format("%.2f", br.getValorDescontos3()).replace(".", "").replace(",", ""), 15, '0');
			}
			else
			{
				line = line + "0";
				line = line + StringUtil.lpad("", 8, '0'); // 9 - 00000000
				line = line + StringUtil.lpad("", 15, '0'); // 9 - ZEROS
			}

			// ///////////////////////////////////////////////////
			// //
			// M U L T A ////
			//
			// Valor fixo a partir do vencimento
			// ///////////////////////////////////////////////////
			//
			if (br.getValorMulta() != null)
			{
				line = line + '1'; // Código da multa (1) 9 - Valor fixo
				line = line + new SimpleDateFormat("ddMMyyyy").format(dataMultaJuros.getTime());
				line = line + StringUtil.lpad(
								String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 15, '0');
			}
			else
			{
				line = line + '0'; // Código da multa (1) 9 - sem multa
				line = line + StringUtil.lpad("", 8, '0'); // 9 - 00000000
				line = line + StringUtil.lpad("", 15, '0'); // 9 - ZEROS
			}

			line = line + StringUtil.rpad("", 10, ' '); // (10) X - OPCIONAL
			line = line + StringUtil.rpad("", 40, ' '); // (40) X - Mensagem
														// OPCIONAL
			line = line + StringUtil.rpad("", 40, ' '); // (40) X - Mensagem
														// OPCIONAL
			line = line + StringUtil.rpad("", 20, ' '); // (20) X - brancos
			line = line + StringUtil.rpad("", 8, '0'); // (8) 9 - zeros
			line = line + StringUtil.rpad("", 3, '0'); // (3) 9 - FIXO : 000 -
														// opcional
			line = line + StringUtil.rpad("", 5, '0'); // (5) 9 - FIXO : ZEROS -
														// opcional
			line = line + " "; // (1) X - BRANCO
			line = line + StringUtil.rpad("", 12, '0'); // (12) 9 - FIXO : ZEROS -
														// opcional
			line = line + " "; // X BRANCO
			line = line + " "; // X BRANCO
			line = line + "0"; // 9 - ZERO
			line = line + StringUtil.rpad("", 9, ' '); // X BRANCO OPCIONAL
		}
		// The last segment is returned without a CRLF; gerarArquivoRemessa adds it after each
		// boleto. Earlier segments end with their own CRLF.
		return line;
	}

	@Override
	public String footer(Remessa remessa)
	{
		// These increments count the lote trailer before it is written. The total after it is the
		// same value padded first to 15 and then to 17 digits, so it is zero-filled to 17.
		registroNoArquivos++;
		registroNoLote++;
		String line = "";

		// Trailer Lote
		line = line + "756";// Código do Banco na compensação 9(03)
		line = line + StringUtil.lpad("" + lote, 4, '0'); // 9 - Código do
															// lote 9 - 9(04)
		line = line + "5"; // 9 - Tipo de registro 9 - 9(1)
		line = line + StringUtil.rpad("", 9, ' '); // 9 - Uso exclusivo FEBRABAN
													// X(09)
		line = line + StringUtil.lpad("" + registroNoLote, 6, '0'); // 9 - Qnt
																		// de
																		// registros
																		// no
																		// lote
		line = line + StringUtil.lpad("" + noTitulosNoLote, 6, '0'); // 9 -
																		// Qntd
																		// cobrancas
																		// simples
		line = line + StringUtil.lpad(
						StringUtil.lpad(
										String.format("%.2f", valorTitulosNoLote).replace(".", "").replace(",", ""), 15, '0'),
						17, '0'); // Valor total cobrancas simples
		line = line + StringUtil.lpad("", 6, '0'); // Totais qntd titulos
													// cobrancas vinculadas
		line = line + StringUtil.lpad("", 17, '0'); // Valor total cobrancas
													// vinculadas
		line = line + StringUtil.lpad("", 6, '0'); // Total qntd titulos
													// cobranca caucionadas
		line = line + StringUtil.lpad("", 17, '0'); // Valor total cobrancas
													// caucionadas
		line = line + StringUtil.lpad("", 6, '0'); // Total qntd titulos
													// cobranca descontadas
		line = line + StringUtil.lpad("", 17, '0'); // Valor total cobrancas
													// descontadas
		line = line + StringUtil.rpad("", 8, ' '); // Uso exclusivo FEBRABAN
													// X(08)
		line = line + StringUtil.rpad("", 117, ' '); // Uso exclusivo FEBRABAN
														// X(117)
		line = line + "\r\n";

		// Trailer arquivo
		registroNoArquivos++;
		line = line + "756";// Código do Banco na compensação 9(03)
		line = line + "9999"; // Código do lote 9(04)
		line = line + "9"; // Tipo de registro 9 - 9(1)
		line = line + StringUtil.rpad("", 9, ' '); // Uso exclusivo FEBRABAN
													// X(09)
		line = line + StringUtil.lpad("" + lote, 6, '0'); // Qtd de lotes 9(06)
		// Counts every record in the file. Example: one boleto with P and Q gives file header 1 +
		// lote header 1 + 2 segments + lote trailer 1 + file trailer 1 = 6.
		line = line + StringUtil.lpad("" + registroNoArquivos, 6, '0'); // Qtd de registros 9(06)
		line = line + StringUtil.rpad("", 6, '0'); // Zeros 9(06)
		// 3+4+1+9+6+6+6+205 = 240.
		line = line + StringUtil.rpad("", 205, ' '); // Uso exclusivo FEBRABAN X(205)
		line = line + "\r\n";
		return line;
	}

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) throws GenericException
	{
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		// A method set to use the bank sequence must point to one, or generation stops here.
		if ((Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1)) && (mr.getIdSequencialRemessaBanco() == null))
			throw new GenericException("Não há uma sequencia configurada para este método de recebimento");
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());

		AgenciaConta ac = null;
		SequencialRemessaBanco srb = null;

		// Without both an agência/conta and a carteira, the Remessa carries only the código and
		// nome of the empresa.
		if ((mr.getIdAgenciaConta() != null) && (mr.getCarteira() != null))
		{
			ac = new AgenciaConta();
			ac.setIdAgenciaConta(mr.getIdAgenciaConta());
			try
			{
				ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
				int seq = 0;
				if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1))
				{
					srb = new SequencialRemessaBanco();
					srb.setIdSequencialRemessaBanco(mr.getIdSequencialRemessaBanco());
					srb = om.findByOnlyPrimaryKey(srb, usuario);
					// The next number comes from the loaded srb. A non-numeric value throws
					// NumberFormatException, which is not caught here.
					seq = Integer.parseInt(srb.getSequencialRemessa());
					seq++;
					srb.setSequencialRemessa(String.valueOf(seq));
					// The counter is stored before any file is written, so a number is used up
					// even if generation later fails.
					om.update(srb, usuario);
				}
				else
				{
					ac = om.findByPrimaryKey(ac, usuario);
					try
					{
						// A missing or non-numeric stored value leaves seq at 0, so the first file
						// gets number 1.
						seq = Integer.parseInt(ac.getSequencialArquivoRemessa());
					}
					catch (Exception e)
					{}
					seq++;
					if (ac != null)
					{
						ac.setSequencialArquivoRemessa(String.valueOf(seq));
						om.update(ac, usuario);
					}
				}
				remessa.setNumeroSequencialRemessa(String.valueOf(seq));
				remessa.setMetodoRecebimento(mr);
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				// Example: on the 5th of March, with sequencia4 "7", the name is "CB050307.REM".
				remessa.setFileName("CB" + diaMes + StringUtil.lpad(mr.getSequencia4(), 2, '0') + ".REM");

			}
			catch (RemoteException e)
			{
				// Errors are printed and passed on to the caller.
				e.printStackTrace();
				throw new GenericException(e.getMessage());
			}
			catch (GenericException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		return remessa;
	}

	@Override
	public String header(Remessa remessa)
	{
		return "";
	}

	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException
	{
		if (file == null)
		{
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		}
		else
		{
			if (boletos == null)
			{
				throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
			}
			else
			{
				// Headers are written only from linhaDetalhe, so an empty list produces just the
				// two trailers. They carry lote 0000, a lote count of 1 and a file count of 2.
				this.arquivo = "";
				if (utilizaHeader())
				{
					this.arquivo = this.arquivo + header(remessa) + "" + "\r\n";
				}
				Iterator it = boletos.iterator();
				while (it.hasNext())
				{
					Object object = it.next();
					this.arquivo = this.arquivo + linhaDetalhe(object, remessa, isRemessaAlteracao) + "" + "\r\n";
				}
				this.arquivo = this.arquivo + footer(remessa);
			}
		}
		try (java.io.FileWriter out = new java.io.FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1))
		{
			// Written one byte a character (ISO-8859-1); the whole file is built in memory
			// before this point.
			out.write(this.arquivo);
		}
		catch (IOException e)
		{
			// A write error is printed and passed on to the caller.
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa: " + e.getMessage());
		}
	}

}
