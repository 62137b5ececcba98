/*
 * Issues 17-digit nosso número values from a counter stored on the MetodoRecebimento row, and
 * reads fixed-width bank return files. validaArquivoRetorno accepts a file when its header starts
 * with "001". Each line getter runs validaLinha first, so only lines with "U" at index 13 yield
 * data and other lines give null. Dates are read as ddMMyyyy fields and amounts as 14-digit fields
 * whose last two digits are cents. Fine amounts and rateio splits use the parent class's logic,
 * and the due date is never read here.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicoobCorrespondenteBBNossoNumeroCarteira17Tipo1
		extends
			BBNossoNumeroCarteira17Tipo1 {
	/**
	 * Rejection-reason lookup, created empty on the first getMotivosComandoRecusado call; this
	 * class never adds entries to it.
	 */
	protected HashMap<String, String> motivosComandoRecusado = null;
	
	@Override
    public synchronized String calculaNossoNumero(MetodoRecebimento mr,
			Transaction trx, Usuario usuario) throws Exception {
		// Only the id is kept, because the row is reloaded inside the lock and the passed object
		// may hold an older counter.
		Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		MetodoRecebimentoManager mrm = ObjectManagerServerCache
				.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		// Locking the manager instance from the cache, on top of the synchronized method,
		// serialises the read-increment-write of the counter so concurrent callers in this JVM do
		// not read the same value.
		synchronized (mrm) {
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);
			// A null counter counts as 0, so the first number issued uses sequence 1.
			long seq = (mr.getSequencia1() == null) ? 0 : Long.parseLong(mr
					.sequencia1);
			seq++;
			mr.setSequencia1(seq + "");

			// The new counter value is written through the caller's transaction before the number
			// is assembled.
			trx.update(mr, usuario);
			
			String numConvenio = "";
			String nr = seq + "";
			// Nosso numero de 17 dig:
			// *convenio (sequencia2) completado ate 10 dig com zeros a esquerda
			// *sequencial completado ate 7 dig com zeros a esquerda
			numConvenio = StringUtil.lpad(mr.getSequencia2(), 10, '0');
			nr = StringUtil.lpad(nr, 7, '0');
			// Example: sequencia2 "12345" and a stored counter "41" give "0000012345" + "0000042"
			// = "00000123450000042".
			retorno = numConvenio + nr;

		}

		return retorno;
	}
    
    @Override
    public String getNossoNumeroLinhaRetorno(String linha) {
        // Reads the 19 characters at indices 38 to 56 and trims the padding; unlike the other
        // getters, it does no segment check.
        return linha.substring(38, 57).trim();
    }


    @Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		// A null header gives false; a header shorter than 3 chars throws.
		if (headerArquivo != null) {
			String numeroBanco = headerArquivo.substring(0, 3);
			if (numeroBanco.equals("001")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null gives false, and a line shorter than 14 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public boolean validaLinha(String linha) {
		if (linha != null) {
			String segmento = linha.substring(13, 14);
			if (segmento.equals("U")) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Date getDataPagamento(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		String data = null;
		String ano = "";
		// Eight characters at indices 137 to 144 in ddMMyyyy order.
		data = linha.substring(137, 145);
		String dia = data.substring(0, 2);
		String mes = data.substring(2, 4);
		ano = ano + data.substring(4, data.length());
		// Only year, month and day are overwritten, so the time of day stays the current one.
		Calendar calendar = Calendar.getInstance();
		// If parsing fails, the stack trace is printed and null is returned.
		try {
			// Calendar is lenient by default, so a month such as 13 rolls into the next year
			// instead of failing. Only text that is not a number, such as a blank field, reaches
			// the catch.
			calendar.set(Calendar.YEAR, new Integer(ano).intValue());
			calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
			calendar.set(Calendar.DATE, new Integer(dia).intValue());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return DateUtil.getSQLDate(calendar.getTime());
	}

	@Override
	public Date getDataLiquidacao(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		String data = null;
		String ano = "";
		// Same day, month, year layout and null on a parse error as getDataPagamento.
		data = linha.substring(145, 153);
		String dia = data.substring(0, 2);
		String mes = data.substring(2, 4);
		ano = ano + data.substring(4, data.length());
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.set(Calendar.YEAR, new Integer(ano).intValue());
			calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
			calendar.set(Calendar.DATE, new Integer(dia).intValue());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return DateUtil.getSQLDate(calendar.getTime());
	}

	/**
	 * This layout has no due date field, so callers always get null.
	 */
	@Override
	public Date getDataVencimento(String linha) {
		return null;
	}

	@Override
	public Double getValorDescontos(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		// Fourteen characters at indices 33 to 46; the last two are cents.
		String valor = linha.substring(33, 47);
		// Inserts the decimal point before the last two digits. For example, "00000000012345"
		// becomes "000000000123.45" and parses as 123.45.
		valor = valor.substring(0, valor.length() - 2)
				+ "."
				+ valor.substring(valor.length() - 2, valor.length());
		Double value = null;
		// A field that fails both parses, such as all blanks, ends as 0.0 rather than null.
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

	@Override
	public Double getValorJuros(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		// Interest is read from indices 18 to 31, with the same cents layout and fallbacks as the
		// discount field.
		String valor = linha.substring(18, 32);
		valor = valor.substring(0, valor.length() - 2)
				+ "."
				+ valor.substring(valor.length() - 2, valor.length());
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

	
	@Override
	public Double getValorMulta(String linha) {
		return super.getValorMulta(linha);
	}

	@Override
	public Double getValorPago(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		// Paid amount is read from indices 78 to 91, with the same cents conversion and 0.0
		// fallback.
		String valor = linha.substring(78, 92);
		valor = valor.substring(0, valor.length() - 2)
				+ "."
				+ valor.substring(valor.length() - 2, valor.length());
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

	@Override
	public Double getValorTitulo(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		// Face value is read from indices 83 to 96, with the same conversion.
		String valor = linha.substring(83, 97);
		valor = valor.substring(0, valor.length() - 2)
				+ "."
				+ valor.substring(valor.length() - 2, valor.length());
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

	@Override
	public String getCodigoControleCedente(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		// Padding is trimmed, so a blank control field gives an empty string.
		return linha.substring(107, 131).trim();
	}

	@Override
	public Date getDataProcessamentoBanco(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		// Bank processing date is read from indices 188 to 195 and parsed like the payment date.
		String data = linha.substring(188, 196);
		String dia = data.substring(0, 2);
		String mes = data.substring(2, 4);
		String ano = data.substring(4, data.length());
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.set(Calendar.YEAR, new Integer(ano).intValue());
			calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
			calendar.set(Calendar.DATE, new Integer(dia).intValue());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return DateUtil.getSQLDate(calendar.getTime());
	}

	@Override
	public String getMotivoOcorrencia(String linha) {
		if (!validaLinha(linha))
		{
			return null;
		}
		String motivoOcorrencia = null;
		// The two-character occurrence code sits at indices 15 and 16. It is matched as text, so
		// "2" would not match "02".
		motivoOcorrencia = linha.substring(15, 17);

		switch (motivoOcorrencia) {
		case "02": {
			return "Entrada confirmada";
		}
		case "03": {
			return "Entrada rejeitada";
		}
		case "04": {
			return "Transferencia de carteira / entrada";
		}
		case "05": {
			return "Transferencia de carteira / baixa";
		}
		case "06": {
			return "Liquidação";
		}
		case "09": {
			return "Baixa";
		}
		case "11": {
			return "Títulos em carteira  / em ser";
		}
		case "10": {
			return "Baixa conforme instrução da agência";
		}
		case "12": {
			return "Confirmação recebimento instrução de abatimento";
		}
		case "13": {
			return "Confirmação recebimento instrução de cancelamento de abatimento";
		}
		case "14": {
			return "Confirmação recebimento instrução alteração de vencimento";
		}
		case "17": {
			return "Liquidação após baixa";
		}
		case "19": {
			return "Confirmação recebimento instrução de protesto";
		}
		case "20": {
			return "Confirmação recebimento instrução de sustação / cancelamento de protesto";
		}
		case "23": {
			return "Remessa a cartório / aponte em cartório";
		}
		case "24": {
			return "Retirada de cartório e manutenção em carteira";
		}
		case "25": {
			return "Protestado e baixado (baixa por ter sido protestado)";
		}
		case "26": {
			return "Instrução rejeitada";
		}
		case "27": {
			return "Confirmação do pedido de alteração de outros dados";
		}
		case "28": {
			return "Débito de tarifas / custas";
		}
		case "29": {
			return "Ocorrências do Pagador";
		}
		case "30": {
			return "Alteração de dados rejeitada";
		}
		// Unknown codes give an empty string, while lines that are not segment U give null.
		default: {
			return "";
		}
		}
	}
	
	@Override
	public String getMotivosComandoRecusado(String cod) {
		// Created on first use so the lookup does not throw; with the map as created here, every
		// code returns null.
		if (motivosComandoRecusado == null)
		{
			motivosComandoRecusado = new HashMap<String, String>();
		}
		return motivosComandoRecusado.get(cod);
	}
	
	@Override
	 public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return super.getRateioLinhaRetorno(linha);
	}
}
