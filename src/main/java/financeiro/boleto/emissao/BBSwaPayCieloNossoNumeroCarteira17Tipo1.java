/*
 * Builds the nosso número for a payment method and reads fields from bank return-file lines, as an
 * implementation of BancoNossoNumero. calculaNossoNumero takes the next sequence in one of two
 * ways: it increments and saves sequencia1 on the MetodoRecebimento record through the caller's
 * transaction, or it asks BoletoSequencialGenerator. It then puts the convênio held in sequencia2
 * in front of that sequence. Most other methods take one line and choose fixed offsets by its
 * length: exactly 240 characters selects one layout, and any other length selects the second.
 * Amounts are digit strings with two implied decimals, and dates are ddMMyy or ddMMyyyy. Between
 * calls only the shared date formatter and the lazily built map of rejection reasons are kept.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.math.BigInteger;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class BBSwaPayCieloNossoNumeroCarteira17Tipo1 implements BancoNossoNumero
{
	/**
	 * Returns true unconditionally. Whether the generator or the stored sequence is used is
	 * decided for each MetodoRecebimento inside calculaNossoNumero.
	 */
	@Override
	public boolean isGeneratorSequencialReady() {
		return true;
	}
	/**
	 * The method is synchronized on this instance, and its body also locks the
	 * MetodoRecebimentoManager taken from ObjectManagerServerCache. The read, increment and update
	 * of sequencia1 therefore run one caller at a time among all callers that lock that same
	 * manager object.
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx,Usuario usuario)
			throws Exception {
		
		// The id is kept because mr may be replaced below by the reloaded record.
		Integer id_metodo_recebimento=mr.idMetodoRecebimento;
		
		MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		synchronized (mrm) {
			// Without the generator flag, the record is reloaded inside trx so that the increment
			// starts from the stored sequencia1 and not from the copy passed in. With the flag,
			// the passed object is used as is, including its carteira and sequencia2.
			if (!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1)) {
				mr = mrm.findByPrimaryKey(id_metodo_recebimento,trx,usuario);
			}
			// carteiras 11, 31 e 51 usam nosso numero zerado
			if (mr.getCarteira().contains("11") || mr.getCarteira().contains("31") || mr.getCarteira().contains("51") ) {
				retorno = "00000000000000000";
			} else {
				long seq=0;
				if (!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1)) {
					// A null sequencia1 starts the count at 0, so the first number issued is 1. A
					// non-numeric value makes parseLong throw out of the method.
					seq = mr.getSequencia1()==null ? 0 : Long.parseLong(mr.sequencia1);
					seq++;
					mr.setSequencia1(seq+"");
					// The new value is handed to trx.update while both locks are still held.
					trx.update(mr, usuario);
				} else {
					// The generator keys its sequence by the payment method id. On this path
					// sequencia1 is neither read nor written.
					seq=BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento());
				}
				String nr = seq+"";
				String numConvenio = "";
				
				// o tamanho do convenio define o preenchimento do sequencial
				if (mr.getSequencia2() != null && mr.getSequencia2().length()==4) {
					numConvenio = mr.getSequencia2();
					nr = StringUtil.lpad(nr+"",7,'0');
				}else if(mr.getSequencia2() != null && mr.getSequencia2().length()==6) {
					numConvenio = mr.getSequencia2();
					nr = StringUtil.lpad(nr+"",5,'0');
				}else if(mr.getSequencia2() != null && mr.getSequencia2().length()==7) {
					numConvenio = mr.getSequencia2();
					nr = StringUtil.lpad(nr+"",10,'0');
				}
				retorno =  numConvenio + nr;
			}
		}
		return retorno;		
	}
	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
            if (linha==null || linha.length()!=240){
                if(linha==null || linha.length()<=126)
                    return null;
                String carteira = linha.substring(106 ,108).trim();
                // For carteira 17 on a line that begins with "7", the 10 characters at 70-80 are
                // kept as text, leading zeros included. Other carteira 17 lines, and carteira 18
                // lines, use the 11 characters at 62-73.
                if(carteira.equals("17") && linha.startsWith("7")){
                    return linha.substring(70,80).trim();
                }
                else if(carteira!=null && (carteira.equals("18")||carteira.equals("17"))){
                    String nn = linha.substring(62,73).trim();
                    try{
                        // BigInteger drops leading zeros, so "00001234567" becomes "1234567". A
                        // blank or non-numeric field makes the constructor throw, and the method
                        // then returns null.
                        return new BigInteger(nn).toString();
                    }
                    catch(Exception e){
                        return null;
                    }
                }
                else {
                    // Every other carteira reads the 17 characters at 63-80, the same length as
                    // the numbers built for a 7-digit convênio or for the zero branch in
                    // calculaNossoNumero.
                    String nn = linha.substring(63,80).trim();
                    try{
                        return new BigInteger(nn).toString();
                    }
                    catch(Exception e){
                        return null;
                    }
                }
            }
            return linha.substring(37 ,57).trim();
	}
	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo!=null) {
                    if(headerArquivo.length()==240){
                        String numeroBanco = headerArquivo.substring(0 ,3);
                        if (numeroBanco.equals("001")) {
			return true;
                }
               }
                        else{
                    String identificacao = headerArquivo.substring(0, 9);
                    if(identificacao.equals("02RETORNO")){
                        String numeroBanco = headerArquivo.substring(76 ,79);
                        if (numeroBanco.equals("001")) {
                            return true;
                        }
                    }
		}
		}
		return false;
	}
	@Override
	public Date getDataPagamento(String linha) {
		if (linha.length() > 116) {
			String data = null;
			String ano = "";
                if (linha.length()==240){
                    data = linha.substring(137, 145);
                }
                else{
                    data = linha.substring(110, 116);
                    ano = "20";}
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			// ano is "20" plus the two-digit year in the short layout, so "150324" gives year
			// "2024". In the 240 layout ano starts empty and takes the four digits as they are.
			ano = ano + data.substring(4, data.length());
			// The Calendar starts at the current moment, so the time of day is kept. If a field
			// fails to parse, null is returned.
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				// Calendar months are zero-based, hence the minus one. Calendar is lenient by
				// default, so an out-of-range part such as day 32 rolls into the next month
				// instead of failing.
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH,new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}
	
	/**
	 * Used only by getDataLiquidacao. When parsing, "yy" resolves exactly two digits against a
	 * century window around the formatter's creation time, and a longer digit run is read
	 * literally. The same pattern therefore also handles the eight-digit field of the 240 layout.
	 */
	private final SimpleDateFormat sdf =  new SimpleDateFormat("ddMMyy");

	@Override
	public Date getDataLiquidacao(String linha) {
            System.out.println("linha.length() "+linha.length());
            // This diagnostic reads 175-181 before the layout is checked, so every line passed in
            // must be at least 181 characters long.
            System.out.println("linha.substring(176, 181)"+ linha.substring(175 ,181));
                int length = linha.length();
                
                if(length==240){
                    String data = linha.substring(145, 153);
                    if (data != null && data.startsWith("0000"))
                            return null;
                    String ano = data.substring(4, data.length());
                    String mes = data.substring(2, 4);
                    String dia = data.substring(0, 2);
                    try{
                        // dia+mes+ano rebuilds the field in its original order. For "15032024" the
                        // four-digit year is taken literally by the "yy" pattern, giving year
                        // 2024.
                        return DateUtil.getSQLDate(sdf.parse(dia+mes+ano));
                    }
                    catch (Exception e) {
                        return null;
                }
        }
		String data = linha.substring(175 ,181);
		if (data != null && data.startsWith("0000"))
			return null;
		String ano = data.substring(4, data.length());
		String mes = data.substring(2, 4);
		String dia = data.substring(0, 2);
		try {
			// Here the year has two digits. It is resolved by the formatter's century window, not
			// by putting "20" in front as the other date readers do.
			return DateUtil.getSQLDate(sdf.parse(dia+mes+ano));
		} catch (Exception e) {
			return null;
		}
	}
	@Override
	public Date getDataVencimento(String linha) {
		if (linha.length() > 116) {
			// The 240 layout (segment T) stores ddMMyyyy at 73-81. The other stores ddMMyy at
			// 146-152, and its year gets 2000 added.
			String data = linha.length() == 240 ? linha.substring(73, 81) : linha.substring(146, 152);
			// A field starting with six zeros gives null. Only the first six characters are
			// checked, which covers both the six-digit and the eight-digit field.
			if (data.startsWith("000000"))
				return null;
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4, data.length());
			Calendar calendar = Calendar.getInstance();
			try {
				// 2000 is added only to a two-digit year, so "24" becomes 2024, while a year of
				// "2024" from the 240 layout is used unchanged. The time of day stays that of the
				// current moment.
				calendar.set(Calendar.YEAR, new Integer(ano).intValue() + (ano.length() == 2 ? 2000 : 0));
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH,new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}
	@Override
	public Double getValorDescontos(String linha) {
		String valor = null ;
            if(linha.length()==240) valor=linha.substring(32,47);
            else valor = linha.substring(240,253);
		valor = valor.substring(0,valor.length()-2)+"."+valor.substring(valor.length()-2,valor.length());
		Double value = null ;
		// A field that does not parse, such as one made of blanks, reaches the innermost fallback
		// and yields 0.0, never null.
		try{
			value = new Double(valor);
		}catch (Exception e1){
			try{
				value = new Double(valor.replace('.',','));
			}catch (Exception e2){
				value = new Double("0");
			}
		}
		return value;
	}
	@Override
	public Double getValorJuros(String linha) {
		String valor = null ;
            if(linha.length()==240) valor=linha.substring(17,32);
            else valor = linha.substring(266,279);
		valor = valor.substring(0,valor.length()-2)+"."+valor.substring(valor.length()-2,valor.length());
		Double value = null ;
		try{
			value = new Double(valor);
		}catch (Exception e1){
			try{
				value = new Double(valor.replace('.',','));
			}catch (Exception e2){
				value = new Double("0");
			}
		}
		return value;
	}
	@Override
	public Double getValorMulta(String linha) {
		return null;
	}
	@Override
	public Double getValorPago(String linha) {
		String valor = null ;
            if(linha.length()==240) valor=linha.substring(77,92);
            else valor = linha.substring(253,266);
		valor = valor.substring(0,valor.length()-2)+"."+valor.substring(valor.length()-2,valor.length());
		Double value = null ;
		try{
			value = new Double(valor);
		}catch (Exception e1){
			try{
				value = new Double(valor.replace('.',','));
			}catch (Exception e2){
				value = new Double("0");
			}
		}
		return value;
	}
	@Override
	public Double getValorTitulo(String linha) {
		String valor = linha.substring(152,165);
		valor = valor.substring(0,valor.length()-2)+"."+valor.substring(valor.length()-2,valor.length());
		Double value = null ;
		try{
			value = new Double(valor);
		}catch (Exception e1){
			try{
				value = new Double(valor.replace('.',','));
			}catch (Exception e2){
				value = new Double("0");
			}
		}
		return value;
	}
	@Override
	public String getCodigoControleCedente(String linha) {
            if(linha !=null){
                if(linha.length()==240) return null;
                else{
                    return linha.substring(116,126).trim();
                }
            }
		return null;
	}
	@Override
	public Date getDataProcessamentoBanco(String linha) {
		if (linha.length() > 116) {
			String data = null;
                        if(linha.length() == 240) data = linha.substring(143, 151);
                        else data = linha.substring(94, 100);
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			// "20" is chosen by the field's length: a six-character field turns yy "24" into
			// "2024", and an eight-character field keeps its four-digit year.
			String ano = (data.length() == 6 ? "20" : "") + data.substring(4, data.length());
			// The Calendar keeps the current time of day. If a field fails to parse, null is
			// returned.
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH,new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}
	@Override
	public String getMotivoOcorrencia(String linha) {
		// Ocorrencias do Retorno
            if(linha==null || linha.length()<=126)
                return "";
		final String ENTRADA = "02";
		final String COMANDO_RECUSADO = "03";
		final String BAIXA = "05";
		final String PAGAMENTO = "06";
		final String SUSTAR_CONCESSAO_DE_ABATIMENTO = "07";
		final String RECEBIMENTO_08 = "08";
		final String RECEBIMENTO_17 = "17";
		final String LIQUIDACAO_EM_CARTORIO = "09";
		final String BAIXA_SOLICITADA = "10";
		final String BAIXA_POR_SER = "11";
		final String ABATIMENTO_CONCEDIDO = "12";
		final String ABATIMENTO_CANCELADO = "13";
		final String ALTERACAO_DE_VENCIMENTO = "14";
		final String RECEBIMENTO_15 = "15";
		final String RECEBIMENTO_INSTRUCAO_PROTESTO = "19";
		final String ALTERACAO_JUROS_MORA = "16";
		final String DISPENSA_DE_JUROS = "25";
		final String ALTERACAO_DE_SACADO = "21";
		final String ALTERACAO_ENDERECAO_SACADO = "22";
		final String INDICACAO_DE_ENCAMINAMENTO = "23";
		final String DEBITO_EM_CONTA = "20";
		final String SUSTAR_PROTESTO = "24";
		final String MANUTENCAO_DE_TITULO_VENCIDO = "28";
		final String CONCEDER_DESCONTO = "31";
		final String NAO_CONCEDER_DESCONTO = "32";
		final String RETIFICAR_DESCONTO = "33";
		final String ALTERAR_DATA_PARA_DESCONTO = "34";
		final String COBRAR_MULTA = "35";
		final String DISPENSAR_MULTA = "36";
		final String DISPENSAR_INDEXADOR = "37";
		final String DISPENSAR_PRAZO_LIMITE_PARA_RECEBIMENTO = "38";
		final String ALTERAR_PRAZO_PARA_RECEBIMENTO = "39";
		final String TITULO_PAGO_COM_CHEQUE_DEVOLVIDO = "44";
		final String TITULO_PAGO_COM_CHEQUE_AGUARDANDO_COMP = "46";
		final String ALTERACAO_TIPO_COBRANCA = "72";
		final String DESPESA_PROTESTO = "96";
		final String DESPESA_SUSTACAO_PROTESTO = "97";
		final String DEBITO_CUSTAS_ANTECIPADAS = "98";
			String motivoOcorrencia = null;
                        // The code sits at 15-17 in the 240 layout and at 108-110 otherwise.
                        if(linha.length()==240) 
                            motivoOcorrencia=linha.substring(15 ,17);
                        else 
                            motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals(ENTRADA)){
				return "Confirmação de Entrada de Título";
			}else if (motivoOcorrencia.equals(COMANDO_RECUSADO)){
                                // A rejected command appends the two-character reason at 213-215,
                                // read at the same offset in both layouts. A reason that is not in
                                // the map is appended as the text "null".
                                String motivo = linha.substring(213,215);
				return "Comando recusado - "+getMotivosComandoRecusado(motivo);
			}else if (motivoOcorrencia.equals(BAIXA)){
				// Codes 05, 06, 07, 08, 15 and 17 all return the same RECEBIMENTO value, so this
				// result does not tell them apart.
				return RECEBIMENTO;
			}else if (motivoOcorrencia.equals(PAGAMENTO)){
				return RECEBIMENTO; 
			}else if (motivoOcorrencia.equals(SUSTAR_CONCESSAO_DE_ABATIMENTO)){
				return RECEBIMENTO;
			}else if (motivoOcorrencia.equals(RECEBIMENTO_08)){
				return RECEBIMENTO;
			}else if (motivoOcorrencia.equals(RECEBIMENTO_17)){
				return RECEBIMENTO;
			}else if (motivoOcorrencia.equals(LIQUIDACAO_EM_CARTORIO)){
				return "Liquidação em cartório";
			}else if (motivoOcorrencia.equals(BAIXA_SOLICITADA)){
				return "Baixa Solicitada";
			}else if (motivoOcorrencia.equals(BAIXA_POR_SER)){
				return "Títulos em Ser /constara somente do arquivo de existência de cobrança, fornecido mediante solicitação do cliente";
			}else if (motivoOcorrencia.equals(ABATIMENTO_CONCEDIDO)){
				return "Abatimento Concedido";
			}else if (motivoOcorrencia.equals(ABATIMENTO_CANCELADO)){
				return "Abatimento Cancelado";
			}else if (motivoOcorrencia.equals(ALTERACAO_DE_VENCIMENTO)){
				return "Alteração de Vencimento do título";
			}else if (motivoOcorrencia.equals(RECEBIMENTO_15)){
				return RECEBIMENTO;
			}else if (motivoOcorrencia.equals(ALTERACAO_JUROS_MORA)){
				return "Confirmação de alteração de juros de mora";
			}else if (motivoOcorrencia.equals(RECEBIMENTO_INSTRUCAO_PROTESTO)){
				return "Confirmação de recebimento de instruções para protesto";
			}else if (motivoOcorrencia.equals(DEBITO_EM_CONTA)){
				return "Debito em Conta";
			}else if (motivoOcorrencia.equals(ALTERACAO_DE_SACADO)){
				return "Alteração do Nome do Sacado";
			}else if (motivoOcorrencia.equals(ALTERACAO_ENDERECAO_SACADO)){
				return "Alteração do Endereço do Sacado";
			}else if (motivoOcorrencia.equals(INDICACAO_DE_ENCAMINAMENTO)){
				return "Indicação de encaminhamento a cartório";
			}else if (motivoOcorrencia.equals(SUSTAR_PROTESTO)){
				return "Sustar Protesto";
			}else if (motivoOcorrencia.equals(DISPENSA_DE_JUROS)){
				return "Dispensar Juros de mora";
			}else if (motivoOcorrencia.equals(MANUTENCAO_DE_TITULO_VENCIDO)){
				return "Manutenção de titulo vencido";
			}else if (motivoOcorrencia.equals(CONCEDER_DESCONTO)){
				return "Conceder desconto";
			}else if (motivoOcorrencia.equals(NAO_CONCEDER_DESCONTO)){
				return "Não conceder desconto";
			}else if (motivoOcorrencia.equals(RETIFICAR_DESCONTO)){
				return "Retificar desconto";
			}else if (motivoOcorrencia.equals(ALTERAR_DATA_PARA_DESCONTO)){
				return "Alterar data para desconto";
			}else if (motivoOcorrencia.equals(COBRAR_MULTA)){
				return "obrar Multa";
			}else if (motivoOcorrencia.equals(DISPENSAR_MULTA)){
				return "Dispensar Multa";
			}else if (motivoOcorrencia.equals(DISPENSAR_INDEXADOR)){
				return "Dispensar Indexador";
			}else if (motivoOcorrencia.equals(DISPENSAR_PRAZO_LIMITE_PARA_RECEBIMENTO)){
				return "Dispensar prazo limite para recebimento";
			}else if (motivoOcorrencia.equals(ALTERAR_PRAZO_PARA_RECEBIMENTO)){
				return "Alterar prazo limite para recebimento";
			}else if (motivoOcorrencia.equals(TITULO_PAGO_COM_CHEQUE_DEVOLVIDO)){
				return "Título pago com cheque devolvido";
			}else if (motivoOcorrencia.equals(TITULO_PAGO_COM_CHEQUE_AGUARDANDO_COMP)){
				return "Título pago com cheque, aguardando  compensação";
			}else if (motivoOcorrencia.equals(ALTERACAO_TIPO_COBRANCA)){
				return "Alteração de tipo de cobrança(específico para  títulos das carteiras 11 e 17)";
			}else if (motivoOcorrencia.equals(DESPESA_PROTESTO)){
				return "Despesas de Protesto";
			}else if (motivoOcorrencia.equals(DESPESA_SUSTACAO_PROTESTO)){
				return "Despesas de Sustação de Protesto";
			}else if (motivoOcorrencia.equals(DEBITO_CUSTAS_ANTECIPADAS)){
				return "Debito de Custas Antecipadas";
			}
		return "";
	}
        /**
         * Built on the first call to getMotivosComandoRecusado and then kept for the life of this
         * instance.
         */
        private HashMap<String,String> motivosComandoRecusado = null;
        /**
         * Returns the description for a two-character rejection code. Codes not in the map, such
         * as "00", "78" or "79", give null.
         */
        public  String getMotivosComandoRecusado(String cod){
            if(motivosComandoRecusado==null){
                motivosComandoRecusado = new HashMap<String,String>();

                motivosComandoRecusado.put("01","identificação inválida");
                motivosComandoRecusado.put("02","variação da carteira inválida");
                motivosComandoRecusado.put("03","valor dos juros por um dia inválido");
                motivosComandoRecusado.put("04","valor do desconto inválido");
                motivosComandoRecusado.put("05","espécie de título inválida para carteira/variação");
                motivosComandoRecusado.put("06","espécie de valor invariável inválido");
                motivosComandoRecusado.put("07","prefixo da agência usuária inválido");
                motivosComandoRecusado.put("08","valor do título/apólice inválido");
                motivosComandoRecusado.put("09","data de vencimento inválida");
                motivosComandoRecusado.put("10","fora do prazo/só admissível na carteira ");
                motivosComandoRecusado.put("11","inexistência de margem para desconto");
                motivosComandoRecusado.put("12","o banco não tem agência na praça do sacado");
                motivosComandoRecusado.put("13","razões cadastrais");
                motivosComandoRecusado.put("14","sacado interligado com o sacador");
                motivosComandoRecusado.put("15","Titulo sacado contra órgão do Poder Público");
                motivosComandoRecusado.put("16","Titulo preenchido de forma irregular ");
                motivosComandoRecusado.put("17","Titulo rasurado");
                motivosComandoRecusado.put("18","Endereço do sacado não localizado ou incompleto ");
                motivosComandoRecusado.put("19","Código do cedente inválido ");
                motivosComandoRecusado.put("20","Nome/endereço do cliente não informado (ECT)");
                motivosComandoRecusado.put("21","Carteira inválida");
                motivosComandoRecusado.put("22","Quantidade de valor variável inválida");
                motivosComandoRecusado.put("23","Faixa nosso numero excedida");
                motivosComandoRecusado.put("24","Valor do abatimento inválido");
                motivosComandoRecusado.put("25","Novo número do título dado pelo cedente inválido (Seu número)");
                motivosComandoRecusado.put("26","Valor do IOF de seguro inválido");
                motivosComandoRecusado.put("27","Nome do sacado/cedente inválido");
                motivosComandoRecusado.put("28","Data do novo vencimento inválida");
                motivosComandoRecusado.put("29","Endereço não informado");
                motivosComandoRecusado.put("30","Registro de título já liquidado (carteira 17 tipo 4)");
                motivosComandoRecusado.put("31","Numero do borderô inválido");
                motivosComandoRecusado.put("32","Nome da pessoa autorizada inválido");
                motivosComandoRecusado.put("33","Nosso número já existente");
                motivosComandoRecusado.put("34","Numero da prestação do contrato inválido");
                motivosComandoRecusado.put("35","percentual de desconto inválido");
                motivosComandoRecusado.put("36","Dias para fichamento de protesto inválido");
                motivosComandoRecusado.put("37","Data de emissão do título inválida");
                motivosComandoRecusado.put("38","Data do vencimento anterior à data da emissão do título");
                motivosComandoRecusado.put("39","Comando de alteração indevido para a carteira");
                motivosComandoRecusado.put("40","Tipo de moeda inválido");
                motivosComandoRecusado.put("41","Abatimento não permitido");
                motivosComandoRecusado.put("42","CEP/UF inválido/não compatíveis (ECT)");
                motivosComandoRecusado.put("43","Código de unidade variável incompatível com a data de emissão do título");
                motivosComandoRecusado.put("44","Dados para debito ao sacado inválidos");
                motivosComandoRecusado.put("45","Carteira/variação encerrada");
                motivosComandoRecusado.put("46","Convenio encerrado");
                motivosComandoRecusado.put("47","Titulo tem valor diverso do informado");
                motivosComandoRecusado.put("48","Motivo de baixa invalido para a carteira");
                motivosComandoRecusado.put("49","Abatimento a cancelar não consta do título");
                motivosComandoRecusado.put("50","Comando incompatível com a carteira");
                motivosComandoRecusado.put("51","Código do convenente invalido");
                motivosComandoRecusado.put("52","Abatimento igual ou maior que o valor do titulo");
                motivosComandoRecusado.put("53","Titulo já se encontra na situação pretendida");
                motivosComandoRecusado.put("54","Titulo fora do prazo admitido para a conta 1");
                motivosComandoRecusado.put("55","Novo vencimento fora dos limites da carteira");
                motivosComandoRecusado.put("56","Titulo não pertence ao convenente");
                motivosComandoRecusado.put("57","Variação incompatível com a carteira");
                motivosComandoRecusado.put("58","Impossível a variação única para a carteira indicada ");
                motivosComandoRecusado.put("59","Titulo vencido em transferência para a carteira 51");
                motivosComandoRecusado.put("60","Titulo com prazo superior a 179 dias em variação única para carteira 51");
                motivosComandoRecusado.put("61","Titulo já foi fichado para protesto");
                motivosComandoRecusado.put("62","Alteração da situação de debito inválida para o código de responsabilidade");
                motivosComandoRecusado.put("63","DV do nosso número inválido");
                motivosComandoRecusado.put("64","Titulo não passível de débito/baixa \u0096 situação anormal");
                motivosComandoRecusado.put("65","Titulo com ordem de não protestar \u0096 não pode ser encaminhado a cartório");
                motivosComandoRecusado.put("66","Número do documento do sacado (CNPJ/CPF) inválido");
                motivosComandoRecusado.put("67","Titulo/carne rejeitado");
                motivosComandoRecusado.put("68"," Código/Data/Percentual de multa  inválido");
                motivosComandoRecusado.put("69","Valor/Percentual de Juros Inválido");
                motivosComandoRecusado.put("70","Título já se encontra isento de juros");
                motivosComandoRecusado.put("71","Código de Juros Inválido");
                motivosComandoRecusado.put("72","Prefixo da Ag. cobradora inválido");
                motivosComandoRecusado.put("73","Numero do controle do participante inválido");
                motivosComandoRecusado.put("74","Cliente não cadastrado no CIOPE (Desconto/Vendor)");
                motivosComandoRecusado.put("75","Qtde. de dias do prazo limite p/ recebimento de título vencido inválido");
                motivosComandoRecusado.put("76","Titulo excluído automaticamente por decurso de prazo CIOPE");
                motivosComandoRecusado.put("77","Titulo vencido transferido para a conta 1 \u0096 Carteira vinculada");
                // Key "84" is put twice, and the later put replaces this text, so "84" returns
                // "Titulo não localizado na existência".
                motivosComandoRecusado.put("84","Título não localizado na existência/B");
                motivosComandoRecusado.put("80","Nosso numero inválido");
                motivosComandoRecusado.put("81","Data para concessão do desconto inválida");
                motivosComandoRecusado.put("82","CEP do sacado inválido");
                motivosComandoRecusado.put("83","Carteira/variação não localizada no cedente");
                motivosComandoRecusado.put("84","Titulo não localizado na existência");
                motivosComandoRecusado.put("99","Outros motivos");
                
        }
             return motivosComandoRecusado.get(cod);
        }

	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
		
	}

    
    
}
