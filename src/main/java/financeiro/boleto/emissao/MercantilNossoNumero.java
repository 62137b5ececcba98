/*
 * Generates sequential nosso número values for this bank and reads fixed-width lines from its
 * return file. calculaNossoNumero reloads the payment method record and advances a per-year
 * counter kept in its sequencia4 and sequencia5 fields. It then writes the record back through the
 * caller's transaction. The remaining methods each take one line: validaArquivoRetorno checks the
 * header, and validaLinha gates most detail-line readers. The getters cut dates, amounts and
 * occurrence codes out of fixed columns and return null when a line does not qualify. Column
 * positions in these comments are 1-based, so a substring start index is one lower.
 */
package financeiro.boleto.emissao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class MercantilNossoNumero implements BancoNossoNumero {

    /**
     * Shared by all instances and looked up on the first call; it also serves as the lock that
     * serializes counter updates.
     */
    private static MetodoRecebimentoManager mrm = null;

    public MercantilNossoNumero() {
    }

    public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
        Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
        if (mrm == null) {
            mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
        }

        String retorno = "";
        // The record is reread inside the lock, so the counter starts from the last saved value
        // rather than from the mr object passed in.
        synchronized (mrm) {
            mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, null);

            // sequencia4 holds the two-digit year, so "24" becomes 2024. Non-numeric text throws
            // NumberFormatException out of the method.
            int ano = Integer.parseInt(mr.sequencia4);
            ano = ano + 2000;
            Calendar cal = Calendar.getInstance();
            int anoAtual = cal.get(Calendar.YEAR);

            // On a year change the counter restarts: sequencia5 becomes 20000001, and sequencia4
            // becomes the current year minus 2000, zero-padded to two characters (for example
            // "05").
            if (ano != anoAtual) {
                mr.sequencia5 = "20000001";
                anoAtual = anoAtual - 2000;
                String seq_ano = anoAtual + "";
                if (seq_ano.length() == 1) {
                    seq_ano = "0" + seq_ano;
                }
                mr.sequencia4 = seq_ano;
            }
            // The counter is incremented before the number is built, so the first number of a year
            // is 20000002. With sequencia4 "25" the method returns "2520000002".
            int seq = Integer.parseInt(mr.sequencia5);
            seq = seq + 1;

            mr.sequencia5 = seq + "";
            // The incremented counter is written back through trx before the number is returned.
            trx.update(mr, usuario);

            retorno = mr.sequencia4 + seq;
        }


        return retorno;
    }

    public String getNossoNumeroLinhaRetorno(String linha) {
        // Only lines that start with '1' and are longer than 126 characters qualify. Columns
        // 67-76, trimmed, are returned as the nosso número.
        if (linha != null && linha.charAt(0) == '1' && linha.length() > 126) {
            return linha.substring(66, 76).trim();
        } else {
            return null;
        }
    }

    public String getStatusRB(String linha) {
        // Reads the two-character code at columns 319-320. C6 and F6 mean an invalid entry; any
        // other code, blanks included, is reported as confirmed.
        if (validaLinha(linha)) {
            String status = linha.substring(318, 320);
            if (status.equals("C6")) {
                return "ENTRADA INVÁLIDA";
            } else if (status.equals("F6")) {
                return "ENTRADA INVÁLIDA";
            } else {
                return "ENTRADA CONFIRMADA";
            }
        } else {
            return "LINHA INVÁLIDA";
        }
    }

    public Date getDataVencimento(String linha) {
        // The due date is ddmmyy in columns 147-152. The extra length check is already covered by
        // validaLinha, which requires more than 320 characters.
        if (validaLinha(linha) && linha.length() > 152) {
            String data = linha.substring(146, 152);
            System.out.println("DATA TODA: " + data);
            String ano = data.substring(4, data.length());
            System.out.println("ano: " + ano);
            String mes = data.substring(2, 4);
            System.out.println("mes: " + mes);
            String dia = data.substring(0, 2);
            System.out.println("dia: " + data);

            Calendar calendar = Calendar.getInstance();

            // A parse failure returns null.
            try {
                // 20 + ano is string concatenation, not addition, so "150325" gives year "2025",
                // month 03 - 1 (Calendar months start at 0) and day 15. Fields that are not set
                // keep the current time of day.
                calendar.set(Calendar.YEAR, new Integer(20 + ano));
                // Calendar is lenient by default, so an out-of-range value such as month 13 rolls
                // over instead of throwing. Only non-numeric text reaches the catch.
                calendar.set(Calendar.MONTH, new Integer(mes) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
            } catch (Exception erro) {
                return null;
            }
            System.out.println("DATA TODA: " + DateUtil.getSQLDate(calendar.getTime()));
            return DateUtil.getSQLDate(calendar.getTime());
        } else {
            return null;
        }
    }

    public boolean validaArquivoRetorno(String headerArquivo) {
        // The header must start with "02RETORNO" and carry "389" in columns 77-79. A null header
        // returns false.
        if (headerArquivo != null) {
            String identificacao = headerArquivo.substring(0, 9);
            if (identificacao.equals("02RETORNO")) {
                String numeroBanco = headerArquivo.substring(76, 79);
                if (numeroBanco.equals("389")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean validaLinha(String linha) {
        if (linha == null) {
            return false;
        }

        // A line passes only if it has more than 320 characters and a non-blank occurrence code in
        // columns 109-110. Every column the gated readers use ends at or before column 320, so
        // passing this check keeps their substring calls in range.
        if (linha.length() > 320) {
            String motivoOcorrencia = linha.substring(108, 110);
            if (!motivoOcorrencia.trim().equals("")) {
                return true;
            }
        }

        return false;
    }

    public Date getDataPagamento(String linha) {
        if (validaLinha(linha) && linha.length() > 295) {
            // The payment date is ddmmyy in columns 296-301. An all-zero field returns null.
            String data = linha.substring(295, 301);
            if (data.equals("000000")) {
                return null;
            }
            String dia = data.substring(0, 2);
            String mes = data.substring(2, 4);
            // Only two digits of the year are present, so the century is always taken as 20xx.
            String ano = "20" + data.substring(4, data.length());
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.set(Calendar.YEAR, new Integer(ano));
                calendar.set(Calendar.MONTH, new Integer(mes) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
            } catch (Exception e) {
                return null;
            }

            return DateUtil.getSQLDate(calendar.getTime());
        } else {
            return null;
        }
    }

    public Date getDataLiquidacao(String linha) {
        if (validaLinha(linha) && linha.length() > 152) {
            // Reads the same columns as getDataPagamento, but an all-zero field is not returned as
            // null here; it goes through the lenient Calendar instead.
            String data = linha.substring(295, 301);
            String ano = data.substring(4, data.length());
            String mes = data.substring(2, 4);
            String dia = data.substring(0, 2);

            Calendar calendar = Calendar.getInstance();
            try {
                calendar.set(Calendar.YEAR, new Integer(20 + ano));
                calendar.set(Calendar.MONTH, new Integer(mes) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
            } catch (Exception erro) {
                return null;
            }
            return DateUtil.getSQLDate(calendar.getTime());
        } else {
            return null;
        }
    }

    public Double getValorDescontos(String linha) {
        if (validaLinha(linha)) {
            double desconto = 0.0;
            String motivoOcorrencia = linha.substring(108, 110);

            // For occurrence 02, the title value (columns 153-165) and the paid value (columns
            // 254-266) are passed to FinanceiroUtil.subtrai. Any other occurrence passes columns
            // 241-253 and 228-240 to FinanceiroUtil.soma.
            if (motivoOcorrencia.equals("02")) {
                String valorPago = linha.substring(253, 266);
                // Amounts are 13 digits with two implied decimals. A dot is inserted before the
                // last two digits, so "0000000012345" becomes "00000000123.45", which is 123.45.
                valorPago = valorPago.substring(0, valorPago.length() - 2) + "." + valorPago.substring(valorPago.length() - 2, valorPago.length());
                String valorTitulo = linha.substring(152, 165);
                valorTitulo = valorTitulo.substring(0, valorTitulo.length() - 2) + "." + valorTitulo.substring(valorTitulo.length() - 2, valorTitulo.length());

                Double value = null;
                Double valueTitulo = null;
                try {
                    value = new Double(valorPago);
                    valueTitulo = new Double(valorTitulo);
                } catch (Exception e) {
                    // If the dotted text does not parse, the comma form is tried next; amount text
                    // that fails both ends as 0.
                    try {
                        value = new Double(valorPago.replace('.', ','));
                        valueTitulo = new Double(valorTitulo.replace('.', ','));
                    } catch (Exception ex) {
                        value = new Double("0");
                        valueTitulo = new Double("0");
                    }
                }

                desconto = FinanceiroUtil.subtrai(valueTitulo, value, 2);

            } else {
                String valor1 = linha.substring(240, 253);
                valor1 = valor1.substring(0, valor1.length() - 2) + "." + valor1.substring(valor1.length() - 2, valor1.length());
                String valor2 = linha.substring(227, 240);
                valor2 = valor2.substring(0, valor2.length() - 2) + "." + valor2.substring(valor2.length() - 2, valor2.length());

                Double value1 = null;
                Double value2 = null;
                try {
                    value1 = new Double(valor1);
                    value2 = new Double(valor2);
                } catch (Exception e) {
                    try {
                        value1 = new Double(valor1.replace('.', ','));
                        value2 = new Double(valor2.replace('.', ','));
                    } catch (Exception ex) {
                        value1 = new Double("0");
                        value2 = new Double("0");
                    }
                }

                desconto = FinanceiroUtil.soma(value1, value2, 2);
            }

            // A negative result is clamped to 0 and autoboxed into the Double return. Null comes
            // only from lines that fail validaLinha.
            if (desconto < 0) {
                return new Double(0).doubleValue();
            } else {
                return desconto;
            }
        } else {
            return null;
        }
    }

    public Double getValorJuros(String linha) {
        if (validaLinha(linha)) {
            // Interest is the 13-digit amount in columns 267-279. It gets the same implied-decimal
            // handling and the same fallback to 0.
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
        } else {
            return null;
        }
    }

    public Double getValorMulta(String linha) {
        return null;
    }

    public Double getValorPago(String linha) {
        if (validaLinha(linha)) {
            // The paid amount comes from columns 254-266, the same field the discount uses for
            // occurrence 02.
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
        } else {
            return null;
        }
    }

    public String getCodigoControleCedente(String linha) {
        // Only lines starting with '1' and longer than 126 characters are read. Columns 38-62 are
        // returned, trimmed, when the occurrence code is 06, 15, 16 or 83; any other line gives
        // null.
        if (linha != null && linha.charAt(0) == '1' && linha.length() > 126) {
            String motivoOcorrencia = linha.substring(108, 110);
            if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("16") || motivoOcorrencia.equals("83")) {
                return linha.substring(37, 62).trim();
            }
        }

        return null;
    }

    public Date getDataProcessamentoBanco(String linha) {
        // Processing date ddmmyy at positions 95-100. Failures print a stack trace and return null.
        if (linha.length() > 100) {
            String data = linha.substring(94, 100);
            String ano = data.substring(4, data.length());
            String mes = data.substring(2, 4);
            String dia = data.substring(0, 2);

            Calendar calendar = Calendar.getInstance();
            try {
                // As in getDataVencimento, 20 + ano builds the four-digit year by concatenation.
                calendar.set(Calendar.YEAR, new Integer(20 + ano));
                calendar.set(Calendar.MONTH, new Integer(mes) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return DateUtil.getSQLDate(calendar.getTime());
        } else {
            return null;
        }
    }

    public String getMotivoOcorrencia(String linha) {
        // Lines that do not start with '1', or are 126 characters or shorter, return an empty
        // string rather than null.
        if (linha != null && linha.charAt(0) == '1' && linha.length() > 126) {

            String motivoOcorrencia = linha.substring(108, 110);


            // This receipt group is tested before the individual codes. Other listed codes map to
            // a Portuguese description, and unlisted codes fall through to
            // OCORRENCIA_NAO_CADASTRADA.
            if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("05") ||
                    motivoOcorrencia.equals("15") || motivoOcorrencia.equals("16") ||
                    motivoOcorrencia.equals("24")) {
                return RECEBIMENTO;
            } else if (motivoOcorrencia.equals("02")) {
                return "Entrada Confirmada";
            } else if (motivoOcorrencia.equals("03")) {
                return "Entrada Rejeitada";
            } else if (motivoOcorrencia.equals("04")) {
                return "Transferência de Contrato";
            } else if (motivoOcorrencia.equals("06")) {
                return "Liquidado";
            } else if (motivoOcorrencia.equals("09")) {
                return "Baixa Automática";
            } else if (motivoOcorrencia.equals("10")) {
                return "Baixa Pedido do Cedente";
            } else if (motivoOcorrencia.equals("12")) {
                return "Abatimento/Desconto Concedido";
            } else if (motivoOcorrencia.equals("13")) {
                return "Abatimento/Desconto Cancelado";
            } else if (motivoOcorrencia.equals("14")) {
                return "Alteração de Vencimento";
            } else if (motivoOcorrencia.equals("15")) {
                return "Liquidado em Cartorio";
            } else if (motivoOcorrencia.equals("16")) {
                return "Liquidado com Cheque a Compensar";
            } else if (motivoOcorrencia.equals("19")) {
                return "Alteração de Instrução Protesto";
            } else if (motivoOcorrencia.equals("22")) {
                return "Alteração de Seu número";
            } else if (motivoOcorrencia.equals("23")) {
                return "Liquidado por debito em conta";
            } else if (motivoOcorrencia.equals("24")) {
                return "Liquidado pelo banco correspondente";
            } else if (motivoOcorrencia.equals("31")) {
                return "Baixa franco de pagamento";
            } else if (motivoOcorrencia.equals("55")) {
                return "Instrução codificada";
            } else if (motivoOcorrencia.equals("56")) {
                return "Sustar protesto e manter em carteira";
            } else if (motivoOcorrencia.equals("65")) {
                return "Emissao da segunda via de aviso";
            } else if (motivoOcorrencia.equals("67")) {
                return "Não conceder juros fora do prazo";
            } else if (motivoOcorrencia.equals("83")) {
                return "Cobrança automatica de tarifas";
            } else if (motivoOcorrencia.equals("84")) {
                return "Protestar sem mais consultas";
            } else if (motivoOcorrencia.equals("85")) {
                return "Baixa de titulo protestado";
            } else {
                return OCORRENCIA_NAO_CADASTRADA;
            }
        } else {
            return "";
        }
    }

    public Double getValorTitulo(String linha) {
        return null;
    }

    public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
        return null;
    }
}
