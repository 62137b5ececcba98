/*
 * Adapts the inherited Santander return-line handling to Getnet lines: the nosso número is read as
 * eight characters, and the control code comes from a stored BoletoRegistro looked up by that
 * number, which returns its boleto id. If the number is empty, or the lookup finds nothing or
 * fails, the inherited control code is used.
 */
package financeiro.boleto.emissao;

import base.util.validate.Validate;

import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.boleto.BoletoRegistro;

import jdaap.gui.util.StringUtil;

import swa.persistency.manager.ObjectManagerServerCache;

public class SantanderGetnetNossoNumero extends SantanderNossoNumero {
	
	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		if (linha != null && linha.length() > 126)
			return linha.substring(126, 134).trim();
		return null;
	}
	
	@Override
	public String getCodigoControleCedente(String linha) {
		String nossoNumero = this.getNossoNumeroLinhaRetorno(linha); 
		if (Validate.isNullOrEmpty(nossoNumero)) 
			return super.getCodigoControleCedente(linha);
		try {
			// Pads to 13 digits, e.g. "12345678" becomes "0000012345678", which is the form set as
			// the lookup key.
			nossoNumero = StringUtil.lpad(nossoNumero, 13, '0');
			BoletoRegistro br = new BoletoRegistro();
			br.setGetNetOurNumber(nossoNumero);
			MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
			br = mrm.findByPrimaryKey(br, null);
			if (br != null && br.getIdBoleto() != null)
				return br.getIdBoleto().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getCodigoControleCedente(linha);
	}
	
}
