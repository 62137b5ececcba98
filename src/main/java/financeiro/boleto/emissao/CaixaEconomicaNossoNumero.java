/*
 * Computes the bank's "nosso número" for a receiving method and reads fields out of the bank's
 * fixed-width 400-character return file. calculaNossoNumero reloads the receiving method, advances
 * its stored sequence, builds the number and saves the record in the caller's transaction. The
 * other methods each take one return line and cut a field from fixed positions. Amounts become
 * Doubles with two implied decimals, and six-digit ddMMyy fields become SQL dates.
 * getMotivoOcorrencia turns the occurrence or rejection code into a text description.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class CaixaEconomicaNossoNumero implements BancoNossoNumero {
	
    @Override
    public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception{
    	MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
    	Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		String retorno = "";
    	synchronized(mrm){
	    	mr = mrm.findByPrimaryKey(id_metodo_recebimento,trx,usuario);
	    	// Integer.parseInt throws on a non-numeric sequence, which aborts before anything is
	    	// updated.
	    	int seq = Integer.parseInt(mr.sequencia5);
	    	seq++;
	    	// Each carteira gives a ten-character result. For "12" with a stored "000000041", seq
	    	// becomes 42, the stored value "000000042" and the result "9000000042".
	    	if(mr.getCarteira() != null && mr.getCarteira().equals("12")){
		    	mr.sequencia5 = StringUtil.lpad(seq+"", 9, '0');
	    		retorno = "9" + mr.sequencia5;
	    	}else if(mr.getCarteira() != null && mr.getCarteira().equals("11")){
	    		// Carteira "11" does not use the incremented seq: it stores eight zeros and
	    		// returns "0000000000".
	    		mr.sequencia5 = StringUtil.lpad("0", 8, '0');
	    		retorno = "00"+mr.sequencia5;
	    	}else if(mr.getCarteira() != null && mr.getCarteira().equals("14")){
	    		mr.sequencia5 = StringUtil.lpad(seq+"", 8, '0');
	    		// For "14" with seq 7, the stored value is "00000007" and the result is
	    		// "8200000007".
	    		retorno = "82" + mr.sequencia5;
	    	}
	    	// This update runs for every carteira. For one not matched above, the sequence field
	    	// is written back unchanged and the empty string is returned.
	    	mrm.updateMetodoRecebimento(mr,trx,usuario);
    	}
    	return retorno;
    }
    
	@Override
	public String getNossoNumeroLinhaRetorno(String linha){
		if(linha != null){
			// Characters 62 to 71 hold the ten-character number, the same width that
			// calculaNossoNumero produces. Trimming removes padding blanks.
			return linha.substring(62,72).trim();
		}else{
			return null;
		}
	}
	
	@Override
	public boolean validaArquivoRetorno(String headerArquivo){
		if(headerArquivo!=null){
			// The header must begin with "02RETORNO" and carry "104" at positions 76 to 78. Any
			// other header, or null, yields false.
			String identificacao = headerArquivo.substring(0,9);
			if(identificacao.equals("02RETORNO")){
				String numeroBanco = headerArquivo.substring(76,79);
				//Valida código da CAIXA
				if(numeroBanco.equals("104")){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean validaLinha(String linha){
		if(linha==null){
			return false;
		} 
		// Every amount and date parser below that calls this relies on the exact 400-character
		// length so its fixed substring offsets stay in range.
		if(linha.length()==400){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public Date getDataPagamento(String linha) {
		if(validaLinha(linha)){
			if(linha.length()>299){
				String data = "";
				// The payment date sits at positions 110 to 115 as ddMMyy.
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
				Calendar calendar = Calendar.getInstance();
				data = linha.substring(110,116);
				try {
					// If the ddMMyy field does not parse, null is returned. A two-digit year is
					// resolved by SimpleDateFormat's rolling century.
					calendar.setTime(sdf.parse(data));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return DateUtil.getSQLDate(calendar.getTime());
			}
		}
		return null;
	}
	
	@Override
	public Date getDataLiquidacao(String linha) {
		if(validaLinha(linha)){
			if(linha.length()>299){
				// The settlement date sits at positions 293 to 298 as ddMMyy.
				String data = linha.substring(293,299);
				// An all-zero field means there is no settlement date.
				if (data.equals("000000"))
					return null;
				// The year digits are prefixed with "20", so "24" becomes 2024. Only year, month
				// and day are set, so the time of day from Calendar.getInstance is kept in the
				// result.
				String ano = data.substring(4, data.length());
				String mes = data.substring(2, 4);
				String dia = data.substring(0, 2);
				Calendar calendar = Calendar.getInstance();
				try{
					calendar.set(Calendar.YEAR, new Integer("20"+ano).intValue());
					// Calendar months are zero-based, hence the minus one.
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1 );
					calendar.set(Calendar.DATE, new Integer(dia).intValue());
				}catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return DateUtil.getSQLDate(calendar.getTime());
			}
		}
		return null;
	}
	
	@Override
	public Double getValorDescontos(String linha){
		if(validaLinha(linha)){
			// The discount is thirteen digits at positions 240 to 252 with two implied decimals.
			// "0000000012345" becomes "00000000123.45", which is 123.45.
			String valorDesconto = linha.substring(240,253);
			valorDesconto = valorDesconto.substring(0, valorDesconto.length()-2) + "." + valorDesconto.substring(valorDesconto.length()-2, valorDesconto.length());
			Double desconto = null;
			try {
				// If the dotted text does not parse, the comma form is tried. If neither parses,
				// the result is 0 rather than null.
				desconto = new Double(valorDesconto); 
			} catch (Exception e) {
				try {
					desconto = new Double(valorDesconto.replace('.', ',')); 
				} catch (Exception exe) {
					desconto = new Double("0");
				}
			}
			return desconto;
		}else{
			return null;
		}
	}
	
	@Override
	public Double getValorJuros(String linha){
		if(validaLinha(linha)){
			// Interest is at positions 266 to 278, with the same two-implied-decimal layout and
			// the same fallbacks as the discount.
			String valor = linha.substring(266,279);
			valor = valor.substring(0, valor.length()-2) + "." + valor.substring(valor.length()-2, valor.length());
			Double value = null;
			try {
				value = new Double(valor); 
			} catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ',')); 
				} catch (Exception exe) {
					value = new Double("0");
				}
			}
			return value;
		}else{
			return null;
		}
	}
	
	@Override
	public Double getValorMulta(String linha){
		if(validaLinha(linha)){
			// The fine is at positions 279 to 291 and is parsed like the other amounts.
			String valor = linha.substring(279,292);
			valor = valor.substring(0, valor.length()-2) + "." + valor.substring(valor.length()-2, valor.length());
			Double value = null;
			try {
				value = new Double(valor); 
			} catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ',')); 
				} catch (Exception exe) {
					value = new Double("0");
				}
			}
			return value;
		}else{
			return null;
		}
	}
	
	@Override
	public Double getValorPago(String linha){
		if(validaLinha(linha)){
			// The paid amount is at positions 253 to 265 and is parsed like the other amounts.
			String valor = linha.substring(253,266);
			valor = valor.substring(0, valor.length()-2) + "." + valor.substring(valor.length()-2, valor.length());
			Double value = null;
			try {
				value = new Double(valor); 
			} catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ',')); 
				} catch (Exception exe) {
					value = new Double("0");
				}
			}
			return value;
		}else{
			return null;
		}
	}
	
	@Override
	public String getCodigoControleCedente(String linha) {
		return null;
	}

	@Override
	public Date getDataProcessamentoBanco(String linha) {
		// A null line yields the current date instead of null.
		if(linha==null){
			return DateUtil.getSQLDate(); 
		}else{
			if(linha.length()>100){
				// This date comes from header positions 94 to 99 as ddMMyy. It needs only a length
				// over 100, not the full 400 characters.
				String data = linha.substring(94, 100).trim();
				String ano = data.substring(4, data.length());
				String mes = data.substring(2, 4);
				String dia = data.substring(0, 2);
				Calendar calendar = Calendar.getInstance();
				try{
					calendar.set(Calendar.YEAR, new Integer("20"+ano).intValue());
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1 );
					calendar.set(Calendar.DATE, new Integer(dia).intValue());
				}catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return DateUtil.getSQLDate(calendar.getTime());

			}else{
				return null;
			}
		}
	}

	@Override
	public String getMotivoOcorrencia(String linha) {
		// The two-character occurrence code is at positions 108 and 109. For a two-character
		// string, "99".contains matches only "99", which selects the rejection table.
		String motivoOcorrencia=linha.substring(108, 110);
		Map<String, String> ocorencias = new HashMap<String, String>();
		ocorencias.put("01","Entrada Confirmada");
		// Codes "02", "21" and "22" all map to the shared RECEBIMENTO text, so callers can test
		// for a payment with one comparison.
		ocorencias.put("02",RECEBIMENTO);	
		ocorencias.put("03","Abatimento Concedido");	
		ocorencias.put("04","Abatimento Cancelado");	
		ocorencias.put("05","Vencimento Alterado");	
		ocorencias.put("06","Uso da Empresa Alterado");	
		ocorencias.put("07","Prazo de Protesto Alterado");	
		ocorencias.put("08","Prazo de Devolução Alterado");	
		ocorencias.put("09","Alteração Confirmada");	
		ocorencias.put("10","Alteração com Reemissão de Bloqueto Confirmada");	
		ocorencias.put("11","Alteração da Opção de Protesto para Devolução");	
		ocorencias.put("12","Alteração da Opção de Devolução para protesto");	
		ocorencias.put("20","Em Ser");	
		ocorencias.put("21",RECEBIMENTO);	
		ocorencias.put("22",RECEBIMENTO);	
		ocorencias.put("23","Baixa por Devolução");	
		ocorencias.put("24","Baixa por Franco Pagamento");	
		ocorencias.put("25","Baixa por Protesto");	
		ocorencias.put("26","Título enviado para Cartório");	
		ocorencias.put("27","Sustação de Protesto");	
		ocorencias.put("28","Estorno de Protesto");	
		ocorencias.put("29","Estorno de Sustação de Protesto");	
		ocorencias.put("30","Alteração de Título");	
		ocorencias.put("31","Tarifa sobre Título Vencido");	
		ocorencias.put("32","Outras Tarifas de Alteração");	
		ocorencias.put("33","Estorno de Baixa/Liquidação");	
		ocorencias.put("34","Transferência de Carteira/Entrada");	
		ocorencias.put("35","Transferência de Carteira/Baixa");	

		Map<String, String> rejeicao = new HashMap<String, String>();
		rejeicao.put("01","Movimento sem Cedente Correspondente");	
		rejeicao.put("02","Movimento sem Título Correspondente");	
		rejeicao.put("08","Movimento para Título já com Movimentação no dia");	
		rejeicao.put("09","Nosso Número não Pertence ao Cedente");	
		rejeicao.put("10","Inclusão de Título já Existente");	
		rejeicao.put("12","Movimento Duplicado");	
		rejeicao.put("13","Entrada Inválida para Cobrança Caucionada (Cedente não possui conta Caução)");	
		rejeicao.put("20","CEP do Sacado não Encontrado (Não foi possível a Determinação da Agência Cobradora para o Título)");	
		rejeicao.put("21","Agência Cobradora não Encontrada (Agência Designada para Cobradora não Cadastrada no Sistema)");	
		rejeicao.put("22","Agência Cedente não Encontrada (Agência do Cedente não Cadastrada no Sistema)");	
		rejeicao.put("45","Data de Vencimento com prazo mais de 1 ano");	
		rejeicao.put("49","Movimento Inválido para Título Baixado/Liquidado");	
		rejeicao.put("50","Movimento Inválido para Título enviado ao Cartório");	
		rejeicao.put("54","Faixa de CEP da Agência Cobradora não Abrange CEP do Sacado");	
		rejeicao.put("55","Título já com Opção de Devolução");	
		rejeicao.put("56","Processo de Protesto em Andamento");	
		rejeicao.put("57","Título já com Opção de Protesto");	
		rejeicao.put("58","Processo de Devolução em Andamento");	
		rejeicao.put("59","Novo Prazo p/ Protesto/Devolução Inválido");	
		rejeicao.put("76","Alteração de Prazo de Protesto Inválida");	
		rejeicao.put("77","Alteração de Prazo de Devolução Inválida");	
		rejeicao.put("81","CEP do Sacado Inválido");	
		rejeicao.put("82","CGC/CPF do Sacado Inválido (Dígito não Confere)");	
		rejeicao.put("83","Número do Documento (Seu Número) inválido");	
		rejeicao.put("84","Protesto inválido para título sem Número do Documento (Seu Número)");	

		if("99".contains(motivoOcorrencia)){
			// The rejection code is three characters at positions 79 to 81, trimmed. Each
			// two-digit key also matches with a leading zero, so "082" finds "82".
			String codigoRejeicao = linha.substring(79, 82).trim();
			Set<String> key = rejeicao.keySet();

			for (String pk : key) {
				if(pk.equals(codigoRejeicao) || ("0"+pk).equals(codigoRejeicao)){
					return rejeicao.get(pk);
				}
			}
		}else{
			Set<String> key = ocorencias.keySet();

			for (String pk : key) {
				if(pk.equals(motivoOcorrencia)){
					return ocorencias.get(pk);
				}
			}

		}
		// Codes found in neither table, including a "99" line whose rejection code is unknown,
		// fall through to this constant.
		return OCORRENCIA_NAO_CADASTRADA;
	}
	
	@Override
	public Date getDataVencimento(String linha) {
		if(linha==null){
			// As with the processing date, a null line yields today's date.
			return DateUtil.getSQLDate();
		}else{
			if(linha.length()>100){
				// The due date is at positions 146 to 151 as ddMMyy, with the year taken as 20yy.
				String data = linha.substring(146, 152).trim();
				String ano = data.substring(4, data.length());
				String mes = data.substring(2, 4);
				String dia = data.substring(0, 2);
				Calendar calendar = Calendar.getInstance();
				try{
					calendar.set(Calendar.YEAR, new Integer("20"+ano).intValue());
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1 );
					calendar.set(Calendar.DATE, new Integer(dia).intValue());
				}catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return DateUtil.getSQLDate(calendar.getTime());
			}else{
				return null;
			}
		}
	}
	
	@Override
	public Double getValorTitulo(String linha){
		if(validaLinha(linha)){
			// The face value is at positions 152 to 164, thirteen digits with two implied
			// decimals, parsed like the other amounts.
			String valor = linha.substring(152,165);
			valor = valor.substring(0, valor.length()-2) + "." + valor.substring(valor.length()-2, valor.length());
			Double value = null;
			try {
				value = new Double(valor); 
			} catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ',')); 
				} catch (Exception exe) {
					value = new Double("0");
				}
			}
			return value;
		}else{
			return null;
		}
	}
	
	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	}
}
