package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Arquivo de Remessa para cobrança pelo Sicoob, CNAB400
 */
public class SicoobRemessaCNAB400Novo extends SicoobRemessaCNAB400 {

	/**
	 * Monta a linha referente a cada boleto, com o padrao CNAB400 Sicoob
	 * 
	 * @param boleto
	 *            objeto BoletoRemessa
	 * @param remessa
	 *            objeto Remessa
	 * @return linha com os dados do boleto montados
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) {

		// Builds the detail line for one boleto. On the first call of an instance it also puts the
		// file header in front. The result always ends in CRLF, so the caller can join the results
		// directly.
		String linha = "";
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();		

		// Monta o header do arquivo
		if (header) {
			header = false;

			registro++;
			linha += "0"; // Identificacao do registro
			linha += "1"; // Identificacao do arquivo remessa
			linha += "REMESSA"; // Literal remessa
			linha += "01"; // Codigo de servico
			linha += StringUtil.rpad("COBRANÇA", 8, ' '); // Literal servico
			linha += brancos(7); // Tipo de servico e complemento
			linha += StringUtil.lpad(mr.get_numeroAgencia(), 4, '0'); // Prefixo da Cooperativa
			// Only the first character of the agency check digit is written. An empty value makes
			// substring fail.
			linha += StringUtil.lpad(mr.get_dvAgencia().substring(0, 1), 1, '0');	// DV Agencia
			linha += StringUtil.lpad(mr.getCodigoCedente(), 9, '0'); // Numero da conta corrente
			linha += StringUtil.rpad("", 6, ' ');; // Numero de controle
			linha += StringUtil.rpad(mr.getCedente(), 30, ' '); // Nome da empresa
			// The 13-character literal is padded with blanks to 18.
			linha += StringUtil.rpad("756BANCOOBCED", 18, ' ');
			linha += ""
					+ new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()); // Data da gravacao
			linha += StringUtil.lpad(mr.getSequencia3(), 7, '0'); // Sequencia do arquivo
			linha += StringUtil.rpad("", 287, ' '); // Complemento-brancos
			// The header ends in its own counter plus CRLF, so the detail appended after it starts
			// on a new line.
			linha += StringUtil.lpad(registro + "", 6, '0') + "\r\n"; // Contador de registro
		}

		registro++;
		linha += "1"; // 001 a 001 : identificacao do registro transacao
		linha += "02"; // 002 a 003 : codigo de inscricao do cedente(01=cpf, 02=cnpj)
		linha += StringUtil.rpad(StringUtil.retiraFormatacao(mr.getCnpj()), 14, ' '); // 004 a 017 : numero inscricao do cedente(somente numero)
		linha += StringUtil.lpad(mr.get_numeroAgencia(), 4, '0'); // Agencia
		linha += StringUtil.lpad(mr.get_dvAgencia(), 1, '0'); // Agencia
		linha += StringUtil.lpad(mr.get_numeroConta(), 8, '0'); // Conta empresa
		linha += StringUtil.lpad(mr.get_dvConta(), 1, '0'); // Conta empresa
		linha += StringUtil.lpad("", 6, '0'); // 032 a 037 : Complemento
		linha += StringUtil.lpad("", 25, ' '); // 038 a 062 : Numero de controle (xxx.xxx.xxx)
		// The nosso numero is joined to its check digit before padding. For example, "1234" and
		// "5" give "000000012345".
		linha += StringUtil.lpad(br.getNossoNumero() + br.getDigitoVerificador(), 12, '0'); // 063 a 074 : Nosso numero
		linha += "01";
		linha += "00";
		linha += brancos(3);
		linha += brancos(1);
		linha += brancos(3);
		linha += "000";
		linha += "0";
		// Carteira "1" writes zeros here. A null, empty or any other carteira writes sequencia2
		// instead.
		if(!Validate.isNullOrEmpty(mr.getCarteira()) && mr.getCarteira().equals("1")){
			linha += "000000";
		}else{
			linha += StringUtil.lpad(mr.getSequencia2(), 6, '0'); // 090 a 095 : Prefixo da cobranca
		}
		linha += brancos(6);
		linha += brancos(4);
		linha += "2";
		// For example, carteira "1" is written as "01".
		linha += StringUtil.lpad(mr.getCarteira(), 2, '0');
		linha += "01"; // 109 a 110 : Instrucao/Alegacao para cancelar(Utilizar)
		linha += StringUtil.lpad(br.getIdBoleto().toString(), 10, ' '); // 111 a 120 : Numero do documento
		linha += DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"); // 121 a 126 : Data de vencimento
		// String.format uses the default locale, so the separator may be "." or ","; both are
		// stripped. For example, 150.5 becomes "15050", padded to "0000000015050".
		linha += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "")
				.replace(",", ""), 13, '0'); // 127 a 139 : Valor do titulo
		linha += "756"; // 140 a 142 : Codigo do Banco cobrador
		linha += StringUtil.lpad(mr.get_numeroAgencia(), 4, '0'); // 143 a 146 : Codigo da agencia
		linha += StringUtil.lpad(mr.get_dvAgencia(), 1, '0'); // 147 a 147 : DV da agencia
		linha += "99";
		linha += "0";
		// This is the date the file is generated, not a boleto date.
		linha += DateUtil.getDataFormat(DateUtil.getSQLDate(), "ddMMyy");
		linha += "00";
		linha += "00";
		if (br.getPercentualJuros() != null && br.getPercentualJuros() > 0.0) { // 161 a 166 : Juros por dia de atraso
			// Four decimals with the separator removed. For example, 0.0333 becomes "00333",
			// padded to "000333". Zero or null writes all zeros.
			linha += StringUtil
					.lpad(String.format("%.4f", br.getPercentualJuros()).replace(".", "").replace(",", ""), 6, '0');
		} else {
			linha += "000000";
		}
		if (br.getPercentualMulta() != null && br.getPercentualMulta() > 0.0) { // 167 a 172 : Multa por atraso
			linha += StringUtil
					.lpad(String.format("%.4f", br.getPercentualMulta()).replace(".", "").replace(",", ""), 6, '0');
		} else {
			linha += "000000";
		}
		linha += "2"; // 173 a 173 : Codigo do desconto(1=valor fixo ate a data informada, 2=percentual ate a data informada)
		// The discount date and value appear only when both are set and
		// compareOnlyDates(vencimento, dataDesconto) is not negative. The next field repeats the
		// same test, so both are written or both are zeroed.
		if (br.getDataDesconto() != null && br.getValorDescontos() != null
				&& DateUtil.compareOnlyDates(br.getDataVencimento(), br.getDataDesconto()) >= 0 ) { // 174 a 179 : Data  limite p/ concessao de desconto, caso exista
			linha += DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
		} else {
			linha += "000000";
		}
		if (br.getDataDesconto() != null && br.getValorDescontos() != null
				&& DateUtil.compareOnlyDates(br.getDataVencimento(), br.getDataDesconto()) >= 0) { // 180 a 192 : Valor ou percentual de desconto concedido
			// The minus sign is removed, so a negative discount is written as its absolute value.
			linha += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "")
					.replace(",", "").replace("-", ""), 13, '0');
		} else {
			linha += StringUtil.rpad("", 13, '0');
		}
		linha += "9"; // 193 a 193 : Codigo para Imposto
		linha += StringUtil.rpad("", 12, '0'); // 194 a 205 : Valor do imposto
		linha += StringUtil.rpad("", 13, '0'); // 206 a 218 : Valor do abatimento
		// Any tipo other than "FISICA" is treated as juridica and uses the CNPJ below.
		if (br.getTipoPagador().equals("FISICA")) { // 219 a 220 : Identificacao do pagador (01=fisica 02=juridica)
			linha += "01";
		} else {
			linha += "02";
		}
		if (br.getTipoPagador().equals("FISICA")) { // 221 a 234 : Numero de inscricao do pagador (cpf/cnpj)
			linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
		} else {
			linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
		}
		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace(
				"_", " "), 40, ' '); // 235 a 274 : Nome

		if (br.getLogradouro() != null) { // 275 a 311 : Endereco
			// The numero is appended after " - ", and the whole text is cut or padded to the
			// 37-position field.
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ")
					+ (br.getNumero() != null ? " - " + br.getNumero() : ""), 37, ' ');
		} else {
			linha += StringUtil.rpad("", 37, ' ');
		}
		if (br.getBairro() != null) { // 312 a 326 :
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getBairro()).replace(
					"_", " "), 15, ' ');
		} else {
			linha += StringUtil.rpad("", 15, ' ');
		}
		if (br.getCep() != null) { // 327 a 334 :
			linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()).replace(
					"_", " "), 8, '0');
		} else {
			// A missing CEP is written as eight zeros.
			linha += StringUtil.rpad("", 8, '0');
		}
		if (br.getCidade() != null) { // 335 a 349 :
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCidade()).replace(
					"_", " "), 15, ' ');
		} else {
			linha += StringUtil.rpad("", 15, ' ');
		}
		if (br.getUf() != null) { // 350 a 351 :
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getUf()).replace(
					"_", " "), 2, ' ');
		} else {
			linha += StringUtil.rpad("", 2, ' ');
		}
		linha += brancos(40);
		linha += "00";
		linha += " "; // pagador/avalista
		
		linha += StringUtil.lpad(registro + "", 6, '0');
		linha += "\r\n";

	
		return linha;

	}
	
	
	/**
	 * Método para gerar um objeto Remessa
	 * 
	 * @param objeto
	 *            objeto MetodoRecebimento
	 * @return objeto Remessa
	 */

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);

		try {
			// sequencia3 is incremented and saved before the name is built. Any failure, including
			// a null or non-numeric sequencia3, returns null.
			int seq = Integer.parseInt(mr.getSequencia3());
			seq++;
			mr.setSequencia3(String.valueOf(seq));
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(
					ObjectManager.class);
			om.update(mr, usuario);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));

			String data = "";
			Calendar cal = Calendar.getInstance();
			// Months 10 to 12 become O, N and D so every month fits in one character. For example,
			// 5 March gives "305", and the file name is the cedente code padded to 5, then
			// "305.REM".
			int mes = cal.get(Calendar.MONTH) + 1;
			if (mes == 10) {
				data += "O";
			} else if (mes == 11) {
				data += "N";
			} else if (mes == 12) {
				data += "D";
			} else {
				data += mes;
			}

			data += new SimpleDateFormat("dd").format(Calendar.getInstance()
					.getTime());
			remessa.setFileName(StringUtil.lpad(mr.getCodigoCedente(), 5, '0')
					+ data + ".REM");

			return remessa;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
