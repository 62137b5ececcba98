/*
 * Issues sequential boleto numbers from year and sequence counters stored on a MetodoRecebimento
 * record, and parses fixed-width bank return-file lines by character offset into dates, amounts,
 * occurrence texts and credit splits. Number issuing is the only stateful path: it locks a shared,
 * lazily fetched MetodoRecebimentoManager, rereads the record, advances it and writes it back
 * through the caller's Transaction. The parsers are independent of each other and keep no state.
 * validaArquivoRetorno checks the file header, and several detail-line getters are gated by
 * validaLinha. Amounts carry two implied decimal places, and dates are ddMMyy with "20" put in
 * front of the year.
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

public class UniprimeNossoNumero implements BancoNossoNumero {
  /**
   * Static, so it is shared by every instance once fetched. It is also the monitor that serializes
   * number issuing, so callers on different instances still queue on the same lock.
   */
  private static MetodoRecebimentoManager metodoRecebimentoManager;

  /**
   * Only the id of the given record is used; the counters are reread inside the lock, so a stale
   * mr cannot produce a repeated number. Any parse or update failure propagates to the caller.
   */
  public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {

    Integer idMetodoRecebimento = mr.getIdMetodoRecebimento();

    // Fetched on first use from the server cache and reused afterwards.
    if (metodoRecebimentoManager == null) {            
        metodoRecebimentoManager = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
    }

    String retorno = "";

    //Trava fluxo para nao gerar nosso numeros iguais.
    synchronized (metodoRecebimentoManager) {
      //Le o proximo valor no banco de dados
      mr = metodoRecebimentoManager.findByPrimaryKey(idMetodoRecebimento, trx, null);

      // sequencia4 holds the year minus 2000 as text, so "25" is compared as 2025. Non-numeric
      // text makes parseInt throw out of the method.
      int ano = Integer.parseInt(mr.sequencia4);
      ano = 2000 + ano;
      int anoAtual = Calendar.getInstance().get(Calendar.YEAR);
      //Na virada do ano reinicia a sequencia
      if (ano != anoAtual) {
        // The counter restarts at 100000000, and the increment below makes 100000001 the first
        // number of the new year.
        mr.sequencia5 = "100000000";
        anoAtual = anoAtual - 2000;
        String seqAno = anoAtual+"";
        // Pads a one-digit year to two digits, so the prefix stays two characters wide.
        if(seqAno.length()==1)
            seqAno = 0+seqAno;
        mr.sequencia4 = seqAno;
      }

      int seq = Integer.parseInt(mr.sequencia5);
      //Recebe a sequencia atual e grava proximo numero
      seq++;
      // The incremented value is stored before it is returned, so the next call continues from it.
      mr.sequencia5 = seq + "";
      // The write happens while the lock is still held, inside the caller's transaction.
      trx.update(mr, usuario);

      // The result is the two-digit year followed by the counter: sequencia4 "25" and sequencia5
      // "100000041" give "25100000042".
      retorno = mr.sequencia4 + seq;
    }

    return retorno;
  }

  /**
   * Reads the two-character occurrence code at 108-109. For codes 02, 06, 10, 15 and 17 it returns
   * the trimmed number at 134-144; for any other code, a null line or a line of 126 characters or
   * fewer it returns null.
   */
  public String getNossoNumeroLinhaRetorno(String linha) {
    if (linha != null && linha.length() > 126) {
      String motivoOcorrencia = linha.substring(108, 110);//02
      if (motivoOcorrencia.equals("02") || motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("17") || motivoOcorrencia.equals("10")) {
        return linha.substring(134, 145).trim();
      }
    }
    return null;
  }

  /**
   * Status text depends on the two characters at 318-319: C6 and F6 mean invalid entry, and any
   * other value is reported as confirmed. A line that fails validaLinha gets "LINHA INVÁLIDA".
   */
  public String getStatusRB(String linha) {
      if (validaLinha(linha)) {
          String status = linha.substring(318, 320);
          if (status.equals("C6")){
              return "ENTRADA INVÁLIDA";
          }
          if (status.equals("F6")){
              return "ENTRADA INVÁLIDA";
          }
          return "ENTRADA CONFIRMADA";
      }
      return "LINHA INVÁLIDA";
  }
  
  @Override
  public Date getDataVencimento(String linha) {
    if (validaLinha(linha)) {
        if (linha.length() > 152) {
          String data =  linha.substring(146, 152);
          System.out.println("DATA TODA: "+data);
          String ano = data.substring(4, data.length());
          System.out.println("ano: "+ano);
          String mes = data.substring(2, 4);
          System.out.println("mes: "+mes);
          String dia = data.substring(0, 2);
          System.out.println("dia: "+dia);
          Calendar calendar = Calendar.getInstance();
          try {
            // 20+ano concatenates text, so a year "25" becomes 2025. Calendar months are
            // zero-based, hence the minus one on the next line.
            calendar.set(Calendar.YEAR, new Integer(20+ano).intValue());
            calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
            calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
          } catch (Exception e) {
            return null;
          }
          System.out.println("DATA TODA: "+DateUtil.getSQLDate(calendar.getTime()));
          return DateUtil.getSQLDate(calendar.getTime());          
        }
    }
    return null;
  }

  @Override
  public Date getDataLiquidacao(String linha) {
    if (validaLinha(linha)) {
      if (linha.length() > 152) {
        // The settlement date is ddMMyy at 295-300, and "20" is prefixed to the year. If any part
        // is not numeric, null is returned.
        String data = linha.substring(295, 301);
        String ano = data.substring(4, data.length());
        String mes = data.substring(2, 4);
        String dia = data.substring(0, 2);
        Calendar calendar = Calendar.getInstance();
        try {
          calendar.set(Calendar.YEAR, new Integer(20+ano).intValue());
          calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
          calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
        } catch (Exception e) {
          return null;
        }
        return DateUtil.getSQLDate(calendar.getTime());
      }
    }
    return null;
  }

  /**
   * Accepts a header only when it starts with "02RETORNO" and has "084" at 76-78. A null header is
   * rejected.
   */
  public boolean validaArquivoRetorno(String headerArquivo) {
    if (headerArquivo != null) {
      String identificacao = headerArquivo.substring(0, 9);
      if (identificacao.equals("02RETORNO")) {
        String numeroBanco = headerArquivo.substring(76, 79);
        if (numeroBanco.equals("084")) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * A detail line passes only when it is longer than 320 characters and its occurrence code at
   * 108-109 is not blank. The getters that depend on this check read offsets up to 320, which that
   * length covers.
   */
  public boolean validaLinha(String linha){
      if(linha==null){
          return false;
      }
      if(linha.length()>320){
          String motivoOcorrencia = linha.substring(108, 110);//02
          if(! motivoOcorrencia.trim().equals("")){
              return true;
          }
      }
      
      return false;
  }

  /**
   * Reads the payment date as ddMMyy at 110-115. A non-numeric part yields null.
   */
  public Date getDataPagamento(String linha) {
    if (validaLinha(linha)) {
      if (linha.length() > 116) {
        String data = linha.substring(110, 116);//110-116
        String dia = data.substring(0, 2);
        String mes = data.substring(2, 4);
        String ano = "20"+data.substring(4, data.length());
        Calendar calendar = Calendar.getInstance();
        try {
          calendar.set(Calendar.YEAR, new Integer(ano).intValue());
          calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
          calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
        } catch (Exception e) {
          return null;
        }
        return DateUtil.getSQLDate(calendar.getTime());
      }
    }
    return null;
  }

  /**
   * The result is never negative and is rounded through FinanceiroUtil with precision argument 2.
   * A line that fails validaLinha yields null.
   */
  public Double getValorDescontos(String linha) {
    if (validaLinha(linha)) {
        double desconto = 0;
        String motivoOcorrencia = linha.substring(108, 110);//02
        //Se for Entrada Confirmada
        if (motivoOcorrencia.equals("02")) {
            // For occurrence 02, the discount is the title value (152-164) minus the paid value
            // (253-265).
            String valorPago = linha.substring(253, 266);//253-266
            // Inserts a decimal point before the last two digits: "0000000012345" becomes
            // "00000000123.45", which parses to 123.45.
            valorPago = valorPago.substring(0, valorPago.length() - 2) + "." + valorPago.substring(valorPago.length() - 2, valorPago.length());
            String valorTitulo = linha.substring(152, 165);//152-165
            valorTitulo = valorTitulo.substring(0, valorTitulo.length() - 2) + "." + valorTitulo.substring(valorTitulo.length() - 2, valorTitulo.length());
            Double value = null;
            Double valueTitulo = null;
            try {
              value = new Double(valorPago);
              valueTitulo = new Double(valorTitulo);
            } catch (Exception ex) {
              try {
                value = new Double(valorPago.replace('.', ','));
                valueTitulo = new Double(valorTitulo.replace('.', ','));
              } catch (Exception ex1) {
                value = new Double("0");
                valueTitulo = new Double("0");
              }
            }
            desconto = FinanceiroUtil.subtrai(valueTitulo, value, 2);
        } else {
            // For any other occurrence code, the discount is the sum of the fields at 240-252 and
            // 227-239.
            String valor1 = linha.substring(240, 253);//240-253
            valor1 = valor1.substring(0, valor1.length() - 2) + "." + valor1.substring(valor1.length() - 2, valor1.length());
            String valor2 = linha.substring(227, 240);//227-240
            valor2 = valor2.substring(0, valor2.length() - 2) + "." + valor2.substring(valor2.length() - 2, valor2.length());
            Double value1= null;
            Double value2 = null;
            try {
                value1 = new Double(valor1);
                value2 = new Double(valor2);
            } catch (Exception ex) {
                try {
                    value1 = new Double(valor1.replace('.', ','));
                    value2 = new Double(valor2.replace('.', ','));
                } catch (Exception ex1) {
                    value1 = new Double("0");
                    value2 = new Double("0");
                }
            }
            desconto = FinanceiroUtil.soma(value1, value2, 2);
        }
        
        // A paid value above the title value would give a negative difference, so it is clamped to
        // zero.
        if(desconto<0.0){
            desconto = new Double(0.0);
        }
        return desconto;
    }
    return null;
  }

  /**
   * Interest is read from 266-278 with two implied decimals; text that does not parse becomes 0.
   */
  public Double getValorJuros(String linha) {
      if (validaLinha(linha)) {      
        String valor = linha.substring(266, 279);//266-279
        valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
        Double value = null;
        try {
            value = new Double(valor);
        } catch (Exception ex) {
            try {
                value = new Double(valor.replace('.', ','));
            } catch (Exception ex1) {
                value = new Double("0");
            }
        }      
        return value;
      }
      return null;
  }

  /**
   * Always returns null.
   */
  public Double getValorMulta(String linha) {
    return null;
  }

  /**
   * Paid value is read from 253-265 with two implied decimals, the same field used for occurrence
   * 02 in getValorDescontos. Text that does not parse becomes 0.
   */
  public Double getValorPago(String linha) {
    if (validaLinha(linha)) {
        String valor = linha.substring(253, 266);//253-266
        valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
        Double value = null;
        try {
          value = new Double(valor);
        } catch (Exception ex) {
          try {
            value = new Double(valor.replace('.', ','));
          } catch (Exception ex1) {
            value = new Double("0");
          }
        }
        return value;
    }
      return null;
  }

  /**
   * Returns the trimmed field at 37-61 only for codes 06, 15 and 17, the same codes
   * getMotivoOcorrencia reports as RECEBIMENTO.
   */
  public String getCodigoControleCedente(String linha) {
    if (linha != null && linha.length() > 126) {
         String motivoOcorrencia = linha.substring(108, 110);//02
         if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15")  || motivoOcorrencia.equals("17")) {
            return linha.substring(37, 62).trim();
         }
    }
    return null;
  }

  @Override
  public Date getDataProcessamentoBanco(String linha) {
    if(linha.length() > 100) {
      String data = linha.substring(94, 100);
      String ano = data.substring(4, data.length());
      String mes = data.substring(2, 4);
      String dia = data.substring(0, 2);
      Calendar calendar = Calendar.getInstance();
      try {
        calendar.set(Calendar.YEAR, new Integer(20+ano).intValue());
        calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
        calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
      } catch (Exception e) {
        // A non-numeric part is logged with its stack trace, and null is returned.
        e.printStackTrace();
        return null;
      }
      return DateUtil.getSQLDate(calendar.getTime());
    }
    return null;
  }
  
  /**
   * Maps the occurrence code at 108-109 to a description. Codes 06, 15 and 17 give the RECEBIMENTO
   * constant, and any code not listed gives OCORRENCIA_NAO_CADASTRADA. A null line or one of 126
   * characters or fewer gives an empty string.
   */
  public String getMotivoOcorrencia(String linha) {
     if (linha != null && linha.length() > 126) {
        String motivoOcorrencia = linha.substring(108, 110);//02
         if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15")  || motivoOcorrencia.equals("17")) {
            return RECEBIMENTO;
         } else {//Outras ocorrencias
            if ("02".equals(motivoOcorrencia)) {
                return "Entrada Confirmada";
            } else if ("03".equals(motivoOcorrencia)) {
                String rejeitado = "Entrada Rejeitada ";
                // For a rejected entry, the reason text and the boleto number are appended.
                rejeitado += getMotivoEntradaRejeitada(linha);
                return rejeitado;
            } else if ("09".equals(motivoOcorrencia)) {
                return "Baixado Auto. via Arquiv.";
            } else if ("10".equals(motivoOcorrencia)) {
                return "Baixado conforme inst. da agência";
            } else {
                return OCORRENCIA_NAO_CADASTRADA;
            }
        }
      }
      return "";
  }
  
  /**
   * Scans the ten characters at 318-327 for known reason codes in the order written, and the first
   * match wins. Because contains matches at any offset, "1020" matches "02" before "10" is tested.
   * The result always ends with " Boleto = " and the trimmed number at 134-144.
   */
  public String getMotivoEntradaRejeitada(String linha){
      String motivo = linha.substring(318, 328);
      String motivoRej = "";
      if(motivo.contains("02")){
          motivoRej = " | Código do registro detalhe inválido";
      }else if(motivo.contains("03")){
          motivoRej = " | Código da ocorrência inválida";
      }else if(motivo.contains("04")){
          motivoRej = " | Código de ocorrência não permitida para a carteira";
      }else if(motivo.contains("05")){
          motivoRej = " | Código de ocorrência não numérico";
      }else if(motivo.contains("07")){
          motivoRej = " | Agência/conta/Digito - Inválido";
      }else if(motivo.contains("08")){
          motivoRej = " | Nosso número inválido";
      }else if(motivo.contains("09")){
          motivoRej = " | Nosso número duplicado";
      }else if(motivo.contains("10")){
          motivoRej = " | Carteira inválida";
      }else if(motivo.contains("13")){
          motivoRej = " | Identificação da emissão do bloqueto inválida";
      }else if(motivo.contains("16")){
          motivoRej = " | Data de vencimento inválida";
      }else if(motivo.contains("18")){
          motivoRej = " | Vencimento fora do prazo de operação";
      }else if(motivo.contains("20")){
          motivoRej = " | Valor do Título inválido";
      }else if(motivo.contains("21")){
          motivoRej = " | Espécie do Título inválida";
      }else if(motivo.contains("22")){
          motivoRej = " | Espécie não permitida para a carteira";
      }else if(motivo.contains("24")){
          motivoRej = " | Data de emissão inválida";
      }else if(motivo.contains("28")){
          motivoRej = " | Código do desconto inválido";
      }else if(motivo.contains("38")){
          motivoRej = " | Prazo para protesto inválido";
      }else if(motivo.contains("44")){
          motivoRej = " | Agência Cedente não prevista";
      }else if(motivo.contains("45")){
          motivoRej = " | Nome do sacado não informado";
      }else if(motivo.contains("46")){
          motivoRej = " | Tipo/número de inscrição do sacado inválidos";
      }else if(motivo.contains("47")){
          motivoRej = " | Endereço do sacado não informado";
      }else if(motivo.contains("48")){
          motivoRej = " | CEP Inválido";
      }else if(motivo.contains("50")){
          motivoRej = " | CEP irregular - Banco Correspondente";
      }else{
          motivoRej = " | Outros";
      }
      motivoRej+=" Boleto = "+linha.substring(134, 145).trim();
      return motivoRej;
  }

  /**
   * Always returns null.
   */
  public Double getValorTitulo(String linha) {
    return null;
  }

  @Override
  public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
    // The list is returned empty for a null line, a line not starting with "3", or a credit line
    // whose nosso número or first account is all zeros or blanks. It is null only for a "3" line
    // shorter than 400 characters.
    ArrayList<BoletoRateioRetorno> rateios = new ArrayList<BoletoRateioRetorno>();
    
    if(linha!=null && linha.startsWith("3")){//Se for linha de crédito
      //Se a linha ta correta....
      if(linha.length()>=400){
          //No Uniprime tem até 3 rateios de crédito por boleto.
          String nossoNumero = linha.substring(17, 28);
          //Se o nosso número for zeros, não faz os rateios!
          if(nossoNumero.replaceAll("0", "").trim().isEmpty()){
              return rateios;//Rateio vazio
          }
          // Each split uses a 40-character holder name, a 12-character account and a 15-character
          // amount with two implied decimals. These fields are stored untrimmed.
          String titular = linha.substring(80, 120);
          
          String conta = linha.substring(52, 64);
          String strValor = linha.substring(65, 80);
          
          //Se a conta for zeros, não tem titular para rateio, então não faz os rateios!
          if(conta.replaceAll("0", "").trim().isEmpty()){
              return rateios;//Rateio vazio
          }
          
          BoletoRateioRetorno rateio1 = new BoletoRateioRetorno();
          rateio1.setNossoNumero(nossoNumero);
          rateio1.setTitular(titular);
          rateio1.setConta(conta);
          // Same two-decimal conversion as the other amounts; if neither form parses, the split
          // amount is zero.
          strValor = strValor.substring(0, strValor.length() - 2) + "." + strValor.substring(strValor.length() - 2, strValor.length());
          Double value = null;
            try {
              value = new Double(strValor);
            } catch (Exception ex) {
              try {
                value = new Double(strValor.replace('.', ','));
              } catch (Exception ex1) {
                value = new Double("0");
              }
            }
          rateio1.setValor(value);
          rateios.add(rateio1);
          
          //Segundo rateio
          titular = linha.substring(197, 237);
          // The second split's account is at 169-180, its amount at 182-196 and its holder at
          // 197-236.
          conta = linha.substring(169, 181);
          strValor = linha.substring(182, 197);

          //Se a conta for zeros, quer dizer que não tem outro rateio, então não faz o rateio!
          if(conta.replaceAll("0", "").trim().isEmpty()){
              // Splits are read in order and reading stops at the first empty account, so a third
              // split is never read when the second one is empty.
              return rateios;
          }

          BoletoRateioRetorno rateio2 = new BoletoRateioRetorno();
          rateio2.setNossoNumero(nossoNumero);
          rateio2.setTitular(titular);
          rateio2.setConta(conta);
          strValor = strValor.substring(0, strValor.length() - 2) + "." + strValor.substring(strValor.length() - 2, strValor.length());
          value = null;
            try {
              value = new Double(strValor);
            } catch (Exception ex) {
              try {
                value = new Double(strValor.replace('.', ','));
              } catch (Exception ex1) {
                value = new Double("0");
              }
            }
          rateio2.setValor(value);
          rateios.add(rateio2);
          
          //Terceiro rateio
          titular = linha.substring(314, 354);
          // The third split's account is at 286-297, its amount at 299-313 and its holder at
          // 314-353; no more than three splits are produced.
          conta = linha.substring(286, 298);
          strValor = linha.substring(299, 314);

          //Se a conta for zeros, quer dizer que não tem outro rateio, então não faz o rateio!
          if(conta.replaceAll("0", "").trim().isEmpty()){
              return rateios;
          }

          BoletoRateioRetorno rateio3 = new BoletoRateioRetorno();
          rateio3.setNossoNumero(nossoNumero);
          rateio3.setTitular(titular);
          rateio3.setConta(conta);
          strValor = strValor.substring(0, strValor.length() - 2) + "." + strValor.substring(strValor.length() - 2, strValor.length());
          value = null;
            try {
              value = new Double(strValor);
            } catch (Exception ex) {
              try {
                value = new Double(strValor.replace('.', ','));
              } catch (Exception ex1) {
                value = new Double("0");
              }
            }
          rateio3.setValor(value);
          rateios.add(rateio3);
        return rateios;
      }else{
        // A credit line shorter than 400 characters gives null rather than an empty list, so
        // callers must handle both.
        return null;
      }
    }
    
    return rateios;
  }

}
