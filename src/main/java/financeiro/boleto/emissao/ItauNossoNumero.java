/*
 * Produces the next nosso numero for a MetodoRecebimento and reads values out of fixed-position
 * return lines. calculaNossoNumero picks one of two counters by the utilizarGeneratorSequencial
 * flag. One is a counter stored on the MetodoRecebimento row, persisted through
 * MetodoRecebimentoManager inside the caller's Transaction. The other is
 * BoletoSequencialGenerator. The parsers each take one line and cut fields by character position:
 * amounts carry two implied decimals, and dates are ddMMyy with the century fixed at 20.
 * validaLinha gates most parsers; here it accepts every line, and subclasses override it along
 * with the positions they read.
 */
package financeiro.boleto.emissao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Class para a parte especifica do calculo do nosso numero deste banco
 */
public class ItauNossoNumero implements BancoNossoNumero {

    /**
     * Looked up from ObjectManagerServerCache on the first calculaNossoNumero call and then
     * reused. Because the field is static, every instance shares it.
     */
    private static MetodoRecebimentoManager mrm;

    @Override
    public boolean isGeneratorSequencialReady() {
        // Always true for this class, whatever the MetodoRecebimento.
        return true;
    }

    /**
     * Synchronized on the instance, so two calls through the same object cannot both read and bump
     * sequencia5 at once. When utilizarGeneratorSequencial is not 1, the row is reloaded by
     * primary key inside trx, so the increment starts from the stored value rather than the
     * caller's copy.
     */
    @Override
    public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
        Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
        if (mrm == null) {
            mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
        }
        String retorno = "";
        if (!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1)) {
            mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);
        }
        
        // A carteira containing "112" anywhere, as in "112" or "1120", skips both counters and
        // returns lpad of "0" with width 8 and pad '0'. No sequence number is consumed.
        if (mr.getCarteira().contains("112")) {
            retorno = StringUtil.lpad("0", 8, '0');
        } else {
            int seq = 0;
            if (!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1)) {
                // sequencia5 must hold only digits, or parseInt throws out of the method. Example:
                // "00000041" gives 42, which is stored back as lpad("42", 8, '0'), written with
                // updateMetodoRecebimento in the same trx, and returned.
                seq = Integer.parseInt(mr.sequencia5);
                seq++;
                mr.sequencia5 = StringUtil.lpad(String.valueOf(seq), 8, '0');
                mrm.updateMetodoRecebimento(mr, trx, null);
                retorno = mr.sequencia5;
            } else {
                // With the flag equal to 1 the row is neither reloaded nor updated. The number
                // comes from BoletoSequencialGenerator keyed by the method's id and is padded with
                // the same width and pad character.
                seq = BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento());
                retorno = StringUtil.lpad(String.valueOf(seq), 8, '0');
            }
        }
        return retorno;
    }

    @Override
    public String getNossoNumeroLinhaRetorno(String linha) {
        // Null and lines of 320 characters or fewer yield null. Otherwise characters 85 to 92
        // (zero-based, end 93 exclusive) are returned trimmed.
        if (linha != null && linha.length() > 320) {
            return linha.substring(85, 93).trim();
        }
        return null;
    }

    @Override
    public boolean validaArquivoRetorno(String headerArquivo) {
        if (headerArquivo != null) {
            // A null header returns false; a non-null one needs at least 79 characters, since both
            // substrings run without a length check. It passes only if it starts with "02RETORNO"
            // and characters 76 to 78 read "341".
            String identificacao = headerArquivo.substring(0, 9);
            if (identificacao.equals("02RETORNO")) {
                String numeroBanco = headerArquivo.substring(76, 79);
                if (numeroBanco.equals("341")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * This layout yields no due date, title value, fine or rateio; those getters return null.
     */
    @Override
    public Date getDataVencimento(String linha) {
        return null;
    }

    @Override
    public Double getValorTitulo(String linha) {
        return null;
    }

    @Override
    public Date getDataPagamento(String linha) {
        // validaLinha accepts everything in this class, so only the length check guards the
        // substring. Positions 110 to 115 hold ddMMyy: "150324" becomes 15 March 2024, with the
        // month lowered by one because Calendar months start at 0. If a part fails to parse, null is
        // returned.
        if (validaLinha(linha) && linha.length() > 116) {
            String data = linha.substring(110, 116);
            String dia = data.substring(0, 2);
            String mes = data.substring(2, 4);
            String ano = "20" + data.substring(4, data.length());
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.set(Calendar.YEAR, new Integer(ano).intValue());
                calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
            } catch (Exception e) {
                return null;
            }
            return DateUtil.getSQLDate(calendar.getTime());
        }

        return null;
    }

    @Override
    public Date getDataLiquidacao(String linha) {
        // The liquidation date sits at characters 295 to 300 as ddMMyy. "20 + ano" is an int plus
        // a String, so it concatenates: "010424" gives year "2024", 1 April. Lines of 300
        // characters or fewer return null, as does any part that fails to parse.
        if (validaLinha(linha) && linha.length() > 300) {
            String data = linha.substring(295, 301);
            String ano = data.substring(4, data.length());
            String mes = data.substring(2, 4);
            String dia = data.substring(0, 2);
            // Calendar starts from the current instant, so hour, minute and second keep the
            // clock's values in the result.
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
                calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
            } catch (Exception e) {
                return null;
            }
            return DateUtil.getSQLDate(calendar.getTime());
        }
        return null;
    }

    @Override
    public Double getValorDescontos(String linha) {
        // validaLinha is always true here, so the line must be at least 253 characters long. The
        // 13 characters from position 240 carry two implied decimals: "0000000001250" becomes
        // "00000000012.50", i.e. 12.5.
        if (validaLinha(linha)) {
            String valor = linha.substring(240, 253);
            valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
            Double value = null;
            try {
                value = new Double(valor);
            } catch (Exception e) {
                // A second parse of the comma form is tried; if that also throws, the result is 0
                // rather than an exception.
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
    public Double getValorJuros(String linha) {
        if (validaLinha(linha)) {
            // Interest uses the same 13-character, two-implied-decimal rule at characters 266 to
            // 278, so the line must be at least 279 long.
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
        return null;
    }

    @Override
    public Double getValorMulta(String linha) {
        return null;
    }

    @Override
    public Double getValorPago(String linha) {
        if (validaLinha(linha)) {
            // Only occurrence codes "06" and "10" at characters 108 to 109 produce a paid value;
            // any other code gives 0.0, not null.
            String motivoOcorrencia = linha.substring(108, 110);
            if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("10")) { // 06 e 10 - recebimento

                // The 13 characters from 152 are parsed like the other amounts. The result then
                // goes to FinanceiroUtil.subtrai with getValorDescontos, and then to
                // FinanceiroUtil.soma with getValorJuros, each with 2 as the last argument. Those
                // methods re-read the same line, so it must reach character 278.
                String valor = linha.substring(152, 165);
                valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
                Double value = null;
                try {
                    value = new Double(valor);
                    value = FinanceiroUtil.subtrai(value, getValorDescontos(linha), 2);
                    value = FinanceiroUtil.soma(value, getValorJuros(linha), 2);
                } catch (Exception e) {
                    // Exceptions thrown by the two adjustments land in this same handler as parse
                    // failures.
                    try {
                        value = new Double(valor.replace('.', ','));
                    } catch (Exception ex) {
                        value = new Double("0");
                    }
                }
                return value;
            } else {
                return 0.0;
            }
        }
        return null;
    }

    @Override
    public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
        return null;
    }

    @Override
    public String getCodigoControleCedente(String linha) {
        // There is no null or length check: linha must be non-null and at least 62 characters
        // long. Characters 37 to 61 are returned trimmed.
        return linha.substring(37, 62).trim();
    }

    @Override
    public Date getDataProcessamentoBanco(String linha) {
        // Requires more than 336 characters, though the date sits at characters 94 to 99 as ddMMyy
        // with century 20: "290224" gives 29 February 2024.
        if (validaLinha(linha) && linha.length() > 336) {
            String data = linha.substring(94, 100);
            String ano = "20" + data.substring(4, 6);
            String mes = data.substring(2, 4);
            String dia = data.substring(0, 2);
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.set(Calendar.YEAR, new Integer(ano).intValue());
                calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
            } catch (Exception e) {
                return null;
            }
            return DateUtil.getSQLDate(calendar.getTime());
        }

        return null;
    }

    @Override
    public String getMotivoOcorrencia(String linha) {
        if (validaLinha(linha)) {
            // The map is rebuilt on every call. Codes 06, 07, 08 and 10 share the RECEBIMENTO
            // text.
            Map<String, String> movimento = new HashMap<String, String>();
            movimento.put("04", "ALTERAÇÃO DE DADOS - NOVA ENTRADA OU ALTERAÇÃO/EXCLUSÃO DE DADOS ACATADA");
            movimento.put("05", "ALTERAÇÃO DE DADOS - BAIXA");
            movimento.put("06", RECEBIMENTO);
            movimento.put("07", RECEBIMENTO);
            movimento.put("08", RECEBIMENTO);
            movimento.put("09", "BAIXA SIMPLES/CANCELAMENTO");
            movimento.put("10", RECEBIMENTO);
            movimento.put("11", "EM SER (SÓ NO RETORNO MENSAL)");
            movimento.put("12", "ABATIMENTO CONCEDIDO");
            movimento.put("13", "ABATIMENTO CANCELADO");
            movimento.put("14", "VENCIMENTO ALTERADO");
            movimento.put("19", "CONFIRMA RECEBIMENTO DE INSTRUÇÃO DE PROTESTO");
            movimento.put("20", "CONFIRMA RECEBIMENTO DE INSTRUÇÃO DE SUSTAÇÃO DE PROTESTO /TARIFA");
            movimento.put("21", "CONFIRMA RECEBIMENTO DE INSTRUÇÃO DE NÃO PROTESTAR");
            movimento.put("23", "TÍTULO ENVIADO A CARTÓRIO/TARIFA");
            movimento.put("26", "TARIFA DE AVISO DE COBRANÇA");
            movimento.put("27", "TARIFA DE EXTRATO POSIÇÃO (B40X)");
            movimento.put("28", "TARIFA DE RELAÇÃO DAS LIQUIDAÇÕES");
            movimento.put("29", "TARIFA DE MANUTENÇÃO DE TÍTULOS VENCIDOS");
            movimento.put("30", "DÉBITO MENSAL DE TARIFAS (PARA ENTRADAS E BAIXAS)");
            movimento.put("32", "BAIXA POR TER SIDO PROTESTADO");
            movimento.put("33", "CUSTAS DE PROTESTO");
            movimento.put("34", "CUSTAS DE SUSTAÇÃO");
            movimento.put("35", "CUSTAS DE CARTÓRIO DISTRIBUIDOR");
            movimento.put("36", "CUSTAS DE EDITAL");
            movimento.put("37", "TARIFA DE EMISSÃO DE BOLETO/TARIFA DE ENVIO DE DUPLICATA");
            movimento.put("38", "TARIFA DE INSTRUÇÃO");
            movimento.put("39", "TARIFA DE OCORRÊNCIAS");
            movimento.put("40", "TARIFA MENSAL DE EMISSÃO DE BOLETO/TARIFA MENSAL DE ENVIO DE DUPLICATA");
            movimento.put("41", "DÉBITO MENSAL DE TARIFAS - EXTRATO DE POSIÇÃO (B4EP/B4OX)");
            movimento.put("42", "DÉBITO MENSAL DE TARIFAS - OUTRAS INSTRUÇÕES");
            movimento.put("43", "DÉBITO MENSAL DE TARIFAS - MANUTENÇÃO DE TÍTULOS VENCIDOS");
            movimento.put("44", "DÉBITO MENSAL DE TARIFAS - OUTRAS OCORRÊNCIAS");
            movimento.put("45", "DÉBITO MENSAL DE TARIFAS - PROTESTO");
            movimento.put("46", "DÉBITO MENSAL DE TARIFAS - SUSTAÇÃO DE PROTESTO");
            movimento.put("47", "BAIXA COM TRANSFERÊNCIA PARA DESCONTO");
            movimento.put("48", "CUSTAS DE SUSTAÇÃO JUDICIAL");
            movimento.put("51", "TARIFA MENSAL REF A ENTRADAS BANCOS CORRESPONDENTES NA CARTEIRA");
            movimento.put("52", "TARIFA MENSAL BAIXAS NA CARTEIRA");
            movimento.put("53", "TARIFA MENSAL BAIXAS EM BANCOS CORRESPONDENTES NA CARTEIRA");
            movimento.put("54", "TARIFA MENSAL DE LIQUIDAÇÕES NA CARTEIRA");
            movimento.put("55", "TARIFA MENSAL DE LIQUIDAÇÕES EM BANCOS CORRESPONDENTES NA CARTEIRA");
            movimento.put("56", "CUSTAS DE IRREGULARIDADE");
            movimento.put("59", "BAIXA POR CRÉDITO EM C/C ATRAVÉS DO SISPAG");
            movimento.put("60", "ENTRADA REJEITADA CARNÊ (NOTA 20 - TABELA 1)");
            movimento.put("61", "TARIFA EMISSÃO AVISO DE MOVIMENTAÇÃO DE TÍTULOS (2154)");
            movimento.put("62", "DÉBITO MENSAL DE TARIFA - AVISO DE MOVIMENTAÇÃO DE TÍTULOS (2154)");
            movimento.put("63", "TÍTULO SUSTADO JUDICIALMENTE");
            movimento.put("64", "ENTRADA CONFIRMADA COM RATEIO DE CRÉDITO");
            movimento.put("71", "ENTRADA REGISTRADA, AGUARDANDO AVALIAÇÃO");
            movimento.put("72", "BAIXA POR CRÉDITO EM C/C ATRAVÉS DO SISPAG SEM TÍTULO CORRESPONDENTE");
            movimento.put("73", "CONFIRMAÇÃO DE ENTRADA NA COBRANÇA SIMPLES - ENTRADA NÃO ACEITA NA COBRANÇA CONTRATUAL");
            movimento.put("76", "CHEQUE COMPENSADO");

            movimento.put("02", "ENTRADA CONFIRMADA COM POSSIBILIDADE DE MENSAGEM");
            movimento.put("03", "ENTRADA REJEITADA");
            movimento.put("15", "BAIXAS REJEITADAS");
            movimento.put("16", "INSTRUÇÕES REJEITADAS");
            movimento.put("17", "ALTERAÇÃO/EXCLUSÃO DE DADOS REJEITADOS");
            movimento.put("18", "COBRANÇA CONTRATUAL - INSTRUÇÕES/ALTERAÇÕES REJEITADAS/PENDENTES");
            movimento.put("24", "INSTRUÇÃO DE PROTESTO REJEITADA / SUSTADA / PENDENTE");
            movimento.put("25", "ALEGAÇÕES DO SACADO");
            movimento.put("57", "INSTRUÇÃO CANCELADA");
            movimento.put("69", "CHEQUE DEVOLVIDO");
            // linha must be non-null and at least 110 characters, since validaLinha checks nothing
            // here. The key loop matches the two characters like movimento.get. A code absent from
            // the map, such as "01", falls through to OCORRENCIA_NAO_CADASTRADA.
            String motivoOcorrencia = linha.substring(108, 110);
            Set<String> key = movimento.keySet();
            for (String pk : key) {
                if (pk.equals(motivoOcorrencia)) {
                    return movimento.get(pk);
                }
            }
        }

        return OCORRENCIA_NAO_CADASTRADA;
    }

    /**
     * Accepts every line, null included, so the parsers above rely on their own length checks or
     * on well-formed input. Calls are virtual, so a subclass override also applies inside any base
     * method the subclass does not replace.
     */
    public boolean validaLinha(String linha) {
        return true;
    }

}
