/*
 * Parses return lines exactly as ItauNossoNumero240 does, position for position, except that the
 * nosso numero comes from characters 40 to 47. It extends ItauNossoNumero directly and inherits
 * calculaNossoNumero and isGeneratorSequencialReady from there. A change to the shared positions
 * therefore has to be made in both classes. validaLinha gates the amount and date parsers,
 * admitting only lines of at least 240 characters with a non-blank code at 15 to 16.
 */
package financeiro.boleto.emissao;

import financeiro.persistencia.tables.BoletoRateioRetorno;

import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

/**
 * Class para a parte específica do cálculo do nosso numero deste banco
 */
public class ItauNossoNumero240V2 extends ItauNossoNumero {

    @Override
    public String getNossoNumeroLinhaRetorno(String linha) {
        // For lines over 126 characters, the nosso numero is characters 40 to 47, trimmed; shorter
        // or null lines give null.
        if (linha != null && linha.length() > 126) {
            return linha.substring(40, 48).trim();
        }
        return null;
    }

    @Override
    public Date getDataVencimento(String linha) {
        // The due date is the ddMMyyyy text at characters 73 to 80, e.g. "05042024" for 5 April
        // 2024.
        if (validaLinha(linha) && linha.length() > 152) {
            String data = linha.substring(73, 81);
            return DateUtil.getSQLDate(DateUtil.getDateByFormat("ddMMyyyy", data));
        }
        return null;
    }

    @Override
    public boolean validaArquivoRetorno(String headerArquivo) {
        if (headerArquivo != null) {
            // Only the first three characters decide the result, but the header still needs at
            // least nine for substring(0, 9).
            String identificacao = headerArquivo.substring(0, 9);
            if (identificacao.startsWith("341")) {
                return true;
            }
        }

        return false;
    }

    public boolean validaLinha(String linha) {
        if (linha == null) {
            return false;
        }
        // A line passes only with 240 or more characters and a non-blank code at 15 to 16. Every
        // amount and date parser below checks this first.
        if (linha.length() > 239) {
            String motivoOcorrencia = linha.substring(15, 17);  
            if (!motivoOcorrencia.trim().equals("")) {
                    return true;
            }
        }
        return false;
    }

    @Override
    public Date getDataPagamento(String linha) {
        // After validaLinha the line has at least 240 characters, so characters 137 to 144 always
        // exist.
        if (validaLinha(linha) && linha.length() > 116) {
        	String data = linha.substring(137, 145);
            return DateUtil.getSQLDate(DateUtil.getDateByFormat("ddMMyyyy", data));
        }
        return null;
    }

    @Override
    public Date getDataLiquidacao(String linha) {
        // The liquidation date is the ddMMyyyy text at characters 145 to 152.
        if (validaLinha(linha) && linha.length() > 152) {
      	   String data = linha.substring(145, 153);
           return DateUtil.getSQLDate(DateUtil.getDateByFormat("ddMMyyyy", data));
        }
        return null;
    }

    @Override
    public String getMotivoOcorrencia(String linha) {
        // Does not call validaLinha and returns null for null or short lines. Codes 06, 15 and 17
        // map to RECEBIMENTO; any other code except 02 gives OCORRENCIA_NAO_CADASTRADA.
        if (linha == null || linha.length() <= 126) {
            return null;
        }
        String motivoOcorrencia = linha.substring(15, 17);
        if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("17")) {
            return RECEBIMENTO;
        } else if (motivoOcorrencia.equals("02")) { // 02 confirmação de entrada título
            return "Confirmação de Entrada de Título";
        }
        return OCORRENCIA_NAO_CADASTRADA;
    }

    @Override
    public Double getValorDescontos(String linha) {
        if (validaLinha(linha)) {
        	double desconto = 0;
        	
        	// The discount is at characters 32 to 46: "000000000001250" becomes 12.5, and a value
        	// that fails both parses becomes 0.
        	String valorDesconto = linha.substring(32, 47);
            valorDesconto = valorDesconto.substring(0, valorDesconto.length() - 2) + "." + valorDesconto.substring(valorDesconto.length() - 2, valorDesconto.length());
            try {
                desconto = new Double(valorDesconto);
            } catch (Exception e) {
                try {
                	desconto = new Double(valorDesconto.replace('.', ','));
                } catch (Exception ex) {
                	desconto = new Double("0");
                }
            }
            return desconto;
        } 
        return null; 
    }

    @Override
    public Double getValorJuros(String linha) {
        if (validaLinha(linha)) {

            // Interest is at characters 17 to 31, converted the same way.
            String valor = linha.substring(17, 32);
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
        return null;
    }

    @Override
    public Double getValorMulta(String linha) {
        return null;
    }

    @Override
    public Double getValorPago(String linha) {
        if (validaLinha(linha)) {
            // The paid value at 77 to 91 is returned as read, without discount or interest
            // adjustments.
            String valor = linha.substring(77, 92);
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
        return null;
    }

    /**
     * Rateio, cedente control code and title value are not read from this layout; each returns
     * null.
     */
    @Override
    public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
        return null;
    }

    @Override
    public String getCodigoControleCedente(String linha) {
        return null;
    }

    /**
     * Reuses getDataPagamento, so both dates come from characters 137 to 144 and share its null
     * cases.
     */
    @Override
    public Date getDataProcessamentoBanco(String linha) {
        return getDataPagamento(linha); //em 240 é expresso da mesma maneira!
    }

    @Override
    public Double getValorTitulo(String linha){
    	return null;
    }
}
