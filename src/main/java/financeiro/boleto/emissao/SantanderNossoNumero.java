/*
 * Works out the next "nosso número" for a payment method and reads one bank's return file by fixed
 * character positions. calculaNossoNumero either increments the counter stored on the
 * MetodoRecebimento record inside the caller's transaction, or asks BoletoSequencialGenerator for
 * it. validaArquivoRetorno checks the file header, and validaLinha gates most per-line readers, so
 * their substrings stay inside the line. Amounts are read as digit runs with two implied decimals,
 * and dates are ddMMyy with "20" prepended to the year. Subclasses reuse this flow and override
 * only the positions and checks that differ.
 */
package financeiro.boleto.emissao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class SantanderNossoNumero implements BancoNossoNumero {

	/**
	 * Static, so it is shared by every instance; it is filled from ObjectManagerServerCache on the
	 * first calculaNossoNumero call and reused afterwards.
	 */
	private static MetodoRecebimentoManager mrm;


	@Override
	public boolean isGeneratorSequencialReady() {
		return true;
	}

	/**
	 * Returns the new number as a decimal string, e.g. a stored counter of "41" yields "42"; a
	 * counter that is not an integer makes Integer.parseInt throw, and the exception propagates to
	 * the caller.
	 */
	@Override
	public synchronized  String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		final Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		if (this.mrm ==null){
			this.mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		}
		String retorno="";
		int seq=0;
		// When the method is not flagged with 1 for the sequential generator, the counter lives in
		// the record's sequencia5 field and is advanced here.
		if (!Validate.eq(mr.getUtilizarGeneratorSequencial(),1)) {
				// The record is reloaded by id inside trx rather than trusting the passed copy, so
				// the increment starts from the stored counter; the local mr now points at the
				// reloaded object.
				mr = this.mrm.findByPrimaryKey(id_metodo_recebimento,trx,usuario);
				seq=Integer.parseInt(mr.sequencia5);
				seq++;
				mr.sequencia5=(new Integer(seq)).toString();
				final String nn = mr.sequencia5;
				// Writing back through the same transaction persists the new counter; without it
				// the next call would hand out the same number again.
				trx.update(mr, usuario);
				retorno=nn;
		} else {
			// The sequential generator keeps its own counter per payment-method id, so nothing is
			// written to the record in this branch.
			seq=(BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento()));
			retorno=(new Integer(seq)).toString();
		}
		return retorno;
	}

	@Override
	public String getNossoNumeroLinhaRetorno (String linha) {
		if (linha != null && linha.length() > 126) {
			return linha.substring(126, 133).trim();
		} else return null;
	}

	/**
	 * Reads the two-char status at index 318..319: "C6" and "F6" mean an invalid entry and every
	 * other code counts as confirmed; lines rejected by validaLinha give "LINHA INVÁLIDA".
	 */
	public String getStatusRB (String linha) {
		if (this.validaLinha(linha)) {
			final String status = linha.substring (318, 320);
			if (status.equals("C6"))
				return "ENTRADA INVÁLIDA";
			else if (status.equals("F6"))
				return "ENTRADA INVÁLIDA";
			else
				return "ENTRADA CONFIRMADA";

		} else return "LINHA INVÁLIDA";
	}

	@Override
	public Date getDataVencimento (String linha) {
		if (this.validaLinha(linha) && linha.length() > 152) {
			String data = linha.substring(146, 152);
			System.out.println("DATA TODA: " + data);
			final String ano = data.substring(4, data.length());
			System.out.println("ano: " + ano);
			final String mes = data.substring(2, 4);
			System.out.println("mes: " + mes);
			final String dia = data.substring(0, 2);
			System.out.println("dia: " + data);
			final Calendar calendar = Calendar.getInstance();
			try {
				// 20+ano is string concatenation: 20 + "24" gives "2024". On a parse error null is
				// returned.
				calendar.set(Calendar.YEAR, new Integer(20+ano).intValue());
				// Calendar months start at zero, so "03" becomes 2. Calendar is lenient by
				// default, so an out-of-range day such as 32 rolls into the next month instead of
				// failing.
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (final Exception e) {
				return null;
			}
			System.out.println("DATA TODA: " + DateUtil.getSQLDate(calendar.getTime()));
			return DateUtil.getSQLDate(calendar.getTime());
		} else return null;
	}

	@Override
	public boolean validaArquivoRetorno (final String headerArquivo) {
		// A header is accepted only when it starts with "02RETORNO" and holds "033" at index
		// 76..78; null gives false.
		if (headerArquivo != null) {
			final String identificacao = headerArquivo.substring(0, 9);
			if (identificacao.equals("02RETORNO")) {
				final String numeroBanco = headerArquivo.substring(76, 79);
				if (numeroBanco.equals("033"))
					return true;
			}
		}
		return false;
	}

	public boolean validaLinha (final String linha) {
		if (linha == null)
			return false;
		// Requiring more than 320 chars lets every reader that calls this method take substrings
		// up to index 320 without running past the end; a blank occurrence code at 108..109 also
		// rejects the line.
		if (linha.length() > 320) {
			final String motivoOcorrencia = linha.substring(108, 110);
			if (!motivoOcorrencia.trim().equals(""))
				return true;
		}
		return false;
	}

	@Override
	public Date getDataPagamento (final String linha) {
		if (this.validaLinha(linha) && linha.length() > 116) {
			// ddMMyy, e.g. "150324" gives 15/03/2024. On a parse error, null is returned.
			final String data = linha.substring(110, 116);
			final String dia = data.substring(0, 2);
			final String mes = data.substring(2, 4);
			final String ano = "20"+data.substring(4, data.length()); // o banco coloca apenas 2 digitos na data entao inclui o 20
			final Calendar calendar = Calendar.getInstance();
			try {
				// Month and day are set the same way as in getDataVencimento, including the
				// zero-based month.
				calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (final Exception e) {
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	@Override
	public Date getDataLiquidacao (String linha) {
		if (this.validaLinha(linha) && linha.length() > 250) {
			// Same ddMMyy layout as getDataPagamento; a parse error returns null.
			String data = linha.substring(295, 301);
			final String ano = data.substring(4, data.length());
			final String mes = data.substring(2, 4);
			final String dia = data.substring(0, 2);
			final Calendar calendar = Calendar.getInstance();
			try {
				calendar.set(Calendar.YEAR, new Integer(20+ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (final Exception e) {
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		} else return null;
	}

	@Override
	public String getMotivoOcorrencia (final String linha) {
		// The occurrence code at 108..109: "06", "15" and "17" map to RECEBIMENTO and "02" to
		// entry confirmation. This reader checks only for length over 126, not validaLinha.
		if (linha != null && linha.length() > 126) {
			final String motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("17"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("02"))
				return "Confirmação de Entrada de Título" ;
			else
				return OCORRENCIA_NAO_CADASTRADA;
		} else return null;
	}

	@Override
	public Double getValorDescontos (final String linha) {
		if (this.validaLinha(linha)) {
			// The result is built differently for code "02" than for all other codes, and any
			// negative result is returned as 0.
			double desconto = 0.00;
			final String motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals("02")) {
				String valorPago = linha.substring(253, 266);
				// Inserts the decimal point before the last two digits, e.g. "0000000012345"
				// becomes "00000000123.45", which parses as 123.45; if neither parse works, both
				// values become 0.
				valorPago = valorPago.substring(0, valorPago.length()-2) + "." + valorPago.substring(valorPago.length()-2, valorPago.length());
				String valorTitulo = linha.substring(152, 165);
				valorTitulo = valorTitulo.substring(0, valorTitulo.length()-2) + "." + valorTitulo.substring(valorTitulo.length()-2, valorTitulo.length());
				Double value = null;
				Double valueTitulo = null;
				try {
					value = new Double(valorPago);
					valueTitulo = new Double(valorTitulo);
				} catch (final Exception e) {
					try {
						value = new Double(valorPago.replace('.', ','));
						valueTitulo = new Double(valorTitulo.replace('.', ','));
					} catch (final Exception ex) {
						value = new Double("0");
						valueTitulo = new Double("0");
					}
				}
				// For code "02", the discount is the title value minus the paid value, e.g. 100.00
				// at 152..164 and 95.50 paid gives 4.50, computed with 2 as the scale argument.
				desconto = FinanceiroUtil.subtrai(valueTitulo, value, 2);
			}
			else {
				String valor1 = linha.substring(240, 253);
				valor1 = valor1.substring(0, valor1.length()-2) + "." + valor1.substring(valor1.length()-2, valor1.length());
				String valor2 = linha.substring(227, 240);
				valor2 = valor2.substring(0, valor2.length()-2) + "." + valor2.substring(valor2.length()-2, valor2.length());
				Double value1 = null;
				Double value2 = null;
				try {
					value1 = new Double(valor1);
					value2 = new Double(valor2);
				} catch (final Exception e) {
					try {
						value1 = new Double(valor1.replace('.', ','));
						value2 = new Double(valor2.replace('.', ','));
					} catch (final Exception ex) {
						value1 = new Double("0");
						value2 = new Double("0");
					}
				}
				// For other codes, the fields at 240..252 and 227..239 are added together, each
				// parsed with the same implied two decimals.
				desconto = FinanceiroUtil.soma(value1, value2, 2);
			}
			// A paid value above the title value would make the subtraction negative, so it is
			// reported as no discount.
			if (desconto < 0.00)
				return new Double(0.00).doubleValue();
			return desconto;
		} else return null;
	}

	@Override
	public Double getValorJuros (final String linha) {
		if (this.validaLinha(linha)) {
			// Interest is the 13-char field at 266..278, with two implied decimals and falling
			// back to 0 when it cannot be parsed.
			String valor = linha.substring(266, 279);
			valor = valor.substring(0, valor.length()-2) + "." + valor.substring(valor.length()-2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (final Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (final Exception ex) {
					value = new Double("0");
				}
			}
			return value;
		} else return null;
	}

	@Override
	public Double getValorMulta(String linha){
		// This layout yields no fine value, so null is returned for every line.
		return null;
	}

	@Override
	public Double getValorPago (final String linha) {
		if (this.validaLinha(linha)) {
			// Paid value is the 13-char field at 253..265, the same field that getValorDescontos
			// subtracts for code "02".
			String valor = linha.substring(253, 266);
			valor = valor.substring(0, valor.length()-2) + "." + valor.substring(valor.length()-2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (final Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (final Exception ex) {
					value = new Double("0");
				}
			}
			return value;
		} else return null;
	}

	 @Override
	 public String getCodigoControleCedente (String linha) {
		 // Only payment occurrences ("06", "15", "17" at 108..109) return the trimmed text at
		 // 116..125; every other code and short or null lines give null.
		 if (linha != null && linha.length() > 126) {
			 String motivoOcorrencia = linha.substring(108, 110);
			 if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("17"))
					 return linha.substring(116, 126).trim();
		 } return null;
	 }

	 @Override
	 public Date getDataProcessamentoBanco (String linha) {
		 // No null check and no validaLinha here: null throws. ddMMyy at 94..100; a parse error is
		 // printed and null is returned.
		 if(linha.length() > 100){
			 final String data = linha.substring(94, 100);
			 final String ano = data.substring(4, data.length());
			 final String mes = data.substring(2, 4);
			 final String dia = data.substring(0, 2);
			 final Calendar calendar = Calendar.getInstance();
			 try {
				 calendar.set(Calendar.YEAR, new Integer(20+ano).intValue());
				 calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				 calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			 } catch (final Exception e) {
				 e.printStackTrace();
				 return null;
			 }
			 return DateUtil.getSQLDate(calendar.getTime());
		 }
		 return null;
	 }

	 @Override
	 public Double getValorTitulo(String linha){
		// Neither the title value nor the apportionment is read from this layout; both methods
		// return null.
		return null;
	 }
	 
	 @Override
	 public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		 return null;
	 }


}
