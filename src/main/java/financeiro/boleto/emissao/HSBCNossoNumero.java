/*
 * Issues HSBC nosso número values and reads fields from HSBC return files by fixed character
 * positions. calculaNossoNumero reloads the receiving method, then increments and saves its stored
 * sequence while holding the shared manager's lock, so concurrent callers get distinct numbers.
 * The readers take one line each. validaArquivoRetorno checks the header, and isLinhaDetalhe and
 * getTipoInscricaoEmpresa classify detail lines. The other getters cut dates, amounts and codes
 * from fixed columns, and some return null or zero for fields not read here.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class HSBCNossoNumero implements BancoNossoNumero {

	/**
	 * Shared by all instances and filled lazily on the first call to calculaNossoNumero; its
	 * monitor serialises sequence updates.
	 */
	private static MetodoRecebimentoManager mrm;
	
	public HSBCNossoNumero() {
		
	}
	
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		if (mrm == null)
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		String cedente = mr.getCodigoCedente();
		synchronized (mrm) {
			// Reloading by primary key inside the lock makes the increment start from the last
			// saved value, not from the object passed in. The cedente prefix still comes from that
			// passed object.
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);
			long seq = Long.parseLong(mr.sequencia1);
			seq += 1;
			mr.sequencia1 = seq + "";
			mrm.updateMetodoRecebimento(mr, trx, usuario);
			// Example: cedente "123" with stored sequence 41 saves 42 and returns "12342".
			retorno = cedente + seq;
		}

		return retorno;
	}

	public String getNossoNumeroLinhaRetorno(String linha) {
		if (linha != null && linha.length() > 126) {
			String tipoInscricao = getTipoInscricaoEmpresa(linha);
			// Type "99" lines keep the number in columns 65-77 and other lines in 62-71. Lines
			// that are not detail records get a null type and take the second branch.
			if ("99".equals(tipoInscricao)) {
				String nn = linha.substring(65, 78).trim();
				try {
					// BigInteger drops leading zeros, so "0000012345" becomes "12345"; non-numeric
					// or blank text returns null.
					return new BigInteger(nn).toString();
				} catch (Exception e) {
					return null;
				}
			} else {
				String nn = linha.substring(62, 72).trim();
				try {
					return new BigInteger(nn).toString();
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
	
	public String getTipoInscricaoEmpresa(String linha) {
		// Only detail records, marked by '1' in the first column, carry the two-character
		// inscription type in columns 1-2.
		if (linha != null && linha.length() > 100) {
			String identificacaoLinhaDetalhe = linha.substring(0, 1);
			if ("1".equals(identificacaoLinhaDetalhe)) {
				return linha.substring(1, 3);
			}
		}
		return null;
	}

	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo != null) {
			// A header starting with "02RETORNO" must also have bank code "399" at columns 76-78;
			// such a header shorter than 79 characters throws StringIndexOutOfBoundsException.
			String identificacao = headerArquivo.substring(0, 9);
			if (identificacao.equals("02RETORNO")) {
				String numeroBanco = headerArquivo.substring(76, 79);
				if (numeroBanco.equals("399"))
					return true;
			}
		}
		return false;
	}

	public boolean isLinhaDetalhe(String linha) {
		// There is no null check here: a null line throws NullPointerException and an empty one
		// throws StringIndexOutOfBoundsException.
		String identificacaoLinhaDetalhe = linha.substring(0, 1);
		if ("1".equals(identificacaoLinhaDetalhe))
			return true;
		return false;
	}
	
	public String getMotivoOcorrencia(String linha) {
		if (linha != null && linha.length() > 126) {
			// The occurrence code is in columns 108-109. Payment codes such as 06, 15, 31 and 39
			// all map to the shared RECEBIMENTO text.
			String motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals("02"))
				return "Entrada confirmada";
			else if (motivoOcorrencia.equals("03"))
				return "Entrada rejeitada ou Instrução rejeitada";
			else if (motivoOcorrencia.equals("06"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("07"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("09"))
				return "Baixa automática";
			else if (motivoOcorrencia.equals("10"))
				return "Baixado conforme instruções";
			else if (motivoOcorrencia.equals("11"))
				return "Títulos em ser (Conciliação Mensal)";
			else if (motivoOcorrencia.equals("12"))
				return "Abatimento concedido ";
			else if (motivoOcorrencia.equals("13"))
				return "Abatimento cancelado ";
			else if (motivoOcorrencia.equals("14"))
				return "Vencimento prorrogado";
			else if (motivoOcorrencia.equals("15"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("16"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("17"))
				return "Entregue em cartório";
			else if (motivoOcorrencia.equals("18"))
				return "Instrução automática de protesto";				
			else if (motivoOcorrencia.equals("21"))
				return "Instrução de alteração de mora";				
			else if (motivoOcorrencia.equals("22"))
				return "Instrução de protesto processada/re-emitida";				
			else if (motivoOcorrencia.equals("23"))
				return "Cancelamento de protesto processado";				
			else if (motivoOcorrencia.equals("27"))
				return "Número do cedente ou controle do participante alterado.";				
			else if (motivoOcorrencia.equals("31"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("32"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("33"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("36"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("37"))
				return "Baixa de título protestado";				
			else if (motivoOcorrencia.equals("38"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("39"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("49"))
				return "Vencimento alterado para .../.../...";				
			else if (motivoOcorrencia.equals("51"))
				return "Título DDA aceito pelo sacado.";				
			else if (motivoOcorrencia.equals("52"))
				return "Título DDA não reconhecido pelo sacado.";				
			else if (motivoOcorrencia.equals("69"))
				return "Despesas/custas de cartório(complemento posições 176 a 188)";
			else if (motivoOcorrencia.equals("70"))
				return "Ressarcimento sobre títulos.";
			else if (motivoOcorrencia.equals("71"))
				return "Ocorrência/Instrução não permitida para título em garantia de operação.";
			else if (motivoOcorrencia.equals("72"))
				return "Concessão de Desconto Aceito.";
			else if (motivoOcorrencia.equals("73"))
				return "Cancelamento Condição de Desconto Fixo Aceito";
			else if (motivoOcorrencia.equals("74"))
				return "Cancelamento de Desconto Diário Aceito.";
		}
		// Unknown codes and lines of 126 characters or fewer give an empty string, not null.
		return "";
	}

	public Date getDataPagamento(String linha) {
		if (linha.length() > 116 && isLinhaDetalhe(linha)) {
			// DDMMYY, with the year taken as 2000 + YY, so "150324" gives 15 March 2024. A parse
			// failure gives null.
			String data = linha.substring(110, 116);
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4, data.length());
			// Only year, month and day are set, so the calendar keeps the current time of day.
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.set(Calendar.YEAR, new Integer(ano).intValue() + 2000);
				calendar.set(Calendar.MONTH, (new Integer(mes).intValue()) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	/**
	 * No settlement date is read from the line; callers always get null.
	 */
	public Date getDataLiquidacao(String linha) {
		return null;
	}

	public Date getDataProcessamentoBanco(String linha) {
		// No separate processing date is read; it comes from the same columns 110-115 as the
		// payment date.
		return getDataPagamento(linha);
	}

	public Double getValorDescontos(String linha) {
		// Discounts are in columns 240-252, and a line shorter than 253 characters throws. The
		// last two of the 13 characters are cents, so "0000000012345" becomes "00000000123.45", or
		// 123.45. If parsing fails, the value is retried with a comma and finally defaults to 0.
		String valor = linha.substring(240, 253);
		valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
		Double value = null;
		try {
			value = new Double(valor);
		} catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			} catch (Exception ex) {
				value = new Double("0");
			}
		}
		return value;
	}

	public Double getValorPago(String linha) {
		// Same cents conversion, from columns 253-265; lines shorter than 266 characters throw.
		String valor = linha.substring(253, 266);
		valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
		Double value = null;
		try {
			value = new Double(valor);
		} catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			} catch (Exception ex) {
				value = new Double("0");
			}
		}
		return value;
	}

	public Double getValorJuros(String linha) {
		// Same cents conversion, from columns 266-278; lines shorter than 279 characters throw.
		String valor = linha.substring(266, 279);
		valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
		Double value = null;
		try {
			value = new Double(valor);
		} catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			} catch (Exception ex) {
				value = new Double("0");
			}
		}
		return value;
	}

	public Double getValorMulta(String linha) {
		// Fine amounts are not read from the line; every call gives 0.
		return new Double("0");
	}

	public String getCodigoControleCedente(String linha) {
		if (linha != null) {
			// Columns 37-61, trimmed; a line shorter than 62 characters throws.
			return linha.substring(37, 62).trim();
		}
		return null;
	}

	/**
	 * Due date, face value and apportionment are not read from the line, and their getters return
	 * null.
	 */
	public Date getDataVencimento(String linha) {
		return null;
	}

	public Double getValorTitulo(String linha) {
		return null;
	}

	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	}
}
