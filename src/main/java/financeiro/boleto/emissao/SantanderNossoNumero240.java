/*
 * Reads a different return layout of the same bank by overriding the position-based readers and
 * checks of SantanderNossoNumero, while number generation stays inherited. validaLinha here
 * requires over 239 chars and a non-blank occurrence code at 15..16, and the inherited getStatusRB
 * uses this override too. Dates are full ddMMyyyy strings parsed by DateUtil.getDateByFormat, so
 * no century is added. Amounts are 15-char fields with two implied decimals.
 */
package financeiro.boleto.emissao;

import financeiro.persistencia.tables.BoletoRateioRetorno;

import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

public class SantanderNossoNumero240 extends SantanderNossoNumero {

	@Override
	public String getNossoNumeroLinhaRetorno (String linha) {
		if (linha != null && linha.length() > 126) {
			// The number is taken from index 37..48 and trimmed, although the length guard is the
			// same as the parent's.
			return linha.substring(37, 49).trim();
		} else return null;
	}

	@Override
	public Date getDataVencimento (String linha) {
		if (this.validaLinha(linha) && linha.length() > 152) {
			String data = linha.substring(73, 81);
			return DateUtil.getSQLDate(DateUtil.getDateByFormat("ddMMyyyy",data));
		} else return null;
	}

	@Override
	public boolean validaArquivoRetorno (final String headerArquivo) {
		if (headerArquivo != null) {
			final String identificacao = headerArquivo.substring(0, 9);
			// Only the first three chars matter: any header starting with "033" passes, while a
			// null header gives false.
			if (identificacao.startsWith("033"))
				return true;
		}
		return false;
	}

	@Override
	public boolean validaLinha (final String linha) {
		if (linha == null)
			return false;
		if (linha.length() > 239) {
			final String motivoOcorrencia = linha.substring(15, 17);
			if (!motivoOcorrencia.trim().equals(""))
				return true;
		}
		return false;
	}

	@Override
	public Date getDataPagamento (final String linha) {
		if (this.validaLinha(linha) && linha.length() > 116) {
			final String data = linha.substring(137, 145);
			return DateUtil.getSQLDate(DateUtil.getDateByFormat("ddMMyyyy",data));
		}
		return null;
	}

	@Override
	public Date getDataLiquidacao (String linha) {
		if (this.validaLinha(linha) && linha.length() > 152) {
			final String data = linha.substring(145, 153);
			return DateUtil.getSQLDate(DateUtil.getDateByFormat("ddMMyyyy",data));
		} else return null;
	}

	@Override
	public String getMotivoOcorrencia (final String linha) {
		if (linha != null && linha.length() > 126) {
			final String motivoOcorrencia = linha.substring(15, 17);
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
			double desconto = 0.00;
			// The discount is read straight from 32..46, e.g. "000000000001050" gives 10.50, with
			// no subtraction and no clamping to zero as in the parent.
			String valorDesconto = linha.substring(32, 47);
			valorDesconto = valorDesconto.substring(0, valorDesconto.length()-2) + "." + valorDesconto.substring(valorDesconto.length()-2, valorDesconto.length());
			try {
				desconto = new Double(valorDesconto).doubleValue();
			} catch (final Exception e) {
				try {
					desconto = new Double(valorDesconto.replace('.', ',')).doubleValue(); // se tiver a virgula e ao inves do ponto ja pega tb
				} catch (final Exception ex) {
					desconto = new Double("0").doubleValue();
				}
			}
			return desconto;
		} else return null;
	}

	@Override
	public Double getValorJuros (final String linha) {
		if (this.validaLinha(linha)) {
			// Interest is at 17..31, right before the discount field, and falls back to 0 when it
			// cannot be parsed.
			String valor = linha.substring(17, 32);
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
		return null;
	}

	@Override
	public Double getValorPago (final String linha) {
		if (this.validaLinha(linha)) {
			// Paid value is the 15-char field at 77..91.
			String valor = linha.substring(77, 92);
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
		 // Always null: this layout yields no control code.
		 return null;
	 }

	 @Override
	 public Date getDataProcessamentoBanco (String linha) {
		  // This layout has no separate processing date, so the payment date at 137..144 is
		  // reused.
		  return this.getDataPagamento(linha);
	 }

	 @Override
	 public Double getValorTitulo(String linha){
		// Title value and apportionment are not read from this layout; both return null.
		return null;
	 }

	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	 }

}
