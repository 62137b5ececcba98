/*
 * Builds the setup and detail lines of a Sicredi remittance (remessa) file. gerarConfigRemessa
 * takes a MetodoRecebimento, consumes and saves its next sequence number, and returns a Remessa
 * carrying company code, name, sequence and file name. linhaDetalhe turns one BoletoRemessa into a
 * single text line. The header and footer methods return fixed literal text, and utilizaHeader
 * reports false.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicrediRemessa extends AbstractArquivoRemessa {
	
	public String footer() {
		return "footer";
	}
	
	public String header() {
		return "header";
	}
	
	@Override
	public Boolean utilizaHeader() {
		return false;
	}
	
	@Override
	public String  linhaDetalhe(Object boleto,Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		// The boleto argument must be a BoletoRemessa; any other type throws ClassCastException.
		BoletoRemessa br 	= (BoletoRemessa) boleto;
		String line			= "";
		// Linha de detalhe montada em sua maior parte com valores fixos de layout
		line = line + "1";
		line = line + "A";
		line = line + "A";
		line = line + "A";
		line = line + "            ";
		line = line + "A";
		line = line + "B";
		line = line + "A";
		line = line + "                            ";
		// Nosso número and check digit are appended without padding, so the line length varies
		// with their lengths.
		line = line + ""+br.getNossoNumero()+br.getDigitoVerificador();
		line = line + "      ";
		// Today's date as eight digits yyyyMMdd, the same format used for the due date and for the
		// second date further on.
		line = line + "" + DateUtil.getDataFormat(Calendar.getInstance().getTime(), "yyyyMMdd");
		line = line + "0";
		line = line + "N";
		line = line + " ";
		line = line + "A";
		line = line + "99";
		line = line + "99";
		line = line + "    ";
		line = line + "0000000000";
		line = line + "0000";
		line = line + "            ";
		line = line + "99";
		line = line + "0000000000";
		// Due date taken from the boleto, also formatted as yyyyMMdd.
		line = line + "" + DateUtil.getDataFormat(br.getDataVencimento(),"yyyyMMdd");
		line = line + "9999999999999";
		line = line + "         ";
		line = line + "X";
		line = line + "S";
		line = line + "" + DateUtil.getDataFormat(Calendar.getInstance().getTime(), "yyyyMMdd");
		line = line + "00";
		line = line + "03";
		line = line + "9999999999999";
		line = line + "DDMMAA";
		line = line + "9999999999999";
		line = line + "             ";
		line = line + "9999999999999";
		line = line + "1";
		line = line + " ";
		line = line + "99999999999999";
		line = line + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
		line = line + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
		line = line + "99999";
		line = line + "999999";
		line = line + " ";
		line = line + "99999999";
		line = line + "99999";
		line = line + "99999999999999";
		line = line + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
		line = line + "999999";
		return line;
	}
	
	
	@Override
	public String footer(Remessa remessa) {
		return "footer";
	}
	
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		MetodoRecebimento mr = (MetodoRecebimento)objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		try {
			// sequencia3 holds the last sequence number used; a non-numeric value throws here and
			// the method returns null.
			int seq = Integer.parseInt(mr.getSequencia3());  
			seq = seq+1;
			// The incremented value is written back and saved before the file name is built, so
			// the name uses the new number: a stored "7" becomes 8 and the file becomes "CB" +
			// ddMM + "08" + ".REM".
			mr.setSequencia3(String.valueOf(seq));
			ObjectManager om = ObjectManagerServerCache
					.getInstance().getInstance(ObjectManager.class);
			
			// The counter is persisted with the given user passed along; if this throws, the
			// in-memory object already holds the new value while null is returned.
			om.update(mr,usuario);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			// lpad pads the sequence to width two with '0', giving "08" for 8.
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(), 2, '0')+ ".REM");		
			return remessa;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}						
	}
	@Override
	public String header(Remessa remessa) {
		return "header";
	}

}
