package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.SequencialRemessaBanco;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Builds a 240-column remittance file. The counters and header flags are never reset, so use one
 * instance per file; a second run on the same instance would skip both headers and keep counting.
 */
public class BBRemessa240 extends AbstractArquivoRemessa {

	/**
	 * Counts the records in the lot, including its header and trailer. It is written in the lot
	 * trailer.
	 */
	int registroNoLote = 0;
	/**
	 * Counts every record in the file, including both headers and both trailers. It is written in
	 * the file trailer.
	 */
	int registroNoArquivos = 0;
	/**
	 * Sequence number of the detail segments within the lot. It restarts at 0 when the lot header
	 * is written, so the first P segment is 00001.
	 */
	int registro = 0;
	int lote = 0;

	@Override
	public Boolean utilizaHeader() {
		// The file header is written inside the first linhaDetalhe call, so header() stays empty
		// and must not be emitted a second time.
		return false;
	}

	protected int getModalidadeCarteira(){
		return 2;
	}
	
	protected String getFormaLancamento(){
		return "  ";
	}
	
	boolean createHeader = false;
	boolean createHeaderLote = false;
	
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		String line = "";
		// Interest starts the day after the due date. For example, a due date of 31/01 gives
		// 01/02.
		Calendar dataMultaJuros = Calendar.getInstance();
		dataMultaJuros.setTime(br.getDataVencimento());
		dataMultaJuros.add(Calendar.DATE, 1);
		

		// Both headers are written only in front of the first boleto. An empty boleto list
		// therefore produces only the two trailers, with lot 0.
		if ( ! createHeader ){
			registroNoArquivos++;
			// posicao 001 = 1 a 3
			line += "001";
			// posicao 0000 = 4 a 7
			line += "0000";
			// posicao 0 = 8 a 8
			line += "0";
			// posicao vazio = 9 a 17
			line += StringUtil.rpad("", 9, ' ');
			// posicao 2 = 18 a 18
			line += "2";
			// posicao cnpj = 19 a 32
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0');
			// posicao codigo cedente = 33 a 41
			line += StringUtil.lpad(mr.getCodigoCedente(), 9, '0');
			// posicao 0014 = 42 a 45
			line += "0014";
			// posicao carteira = 46 a 47
			line += StringUtil.lpad(mr.getCarteira(), 2, '0');
			// posicao modalidade = 48 a 50
			line += StringUtil.lpad(mr.getSequencia5(), 3, '0');
			// posicao brancos = 51 a 52
			line += "  ";
			// posicao agencia = 53 a 57
			line += StringUtil.lpad(br.getAgencia(), 5, '0');
			// posicao dvagencia = 58 a 58
			line += StringUtil.lpad(br.getDvAgencia(), 1, '0');
			// posicao conta = 59 a 70
			line += StringUtil.lpad(br.getConta(), 12, '0');
			// posicao dvconta = 71 a 71
			line += StringUtil.lpad(br.getDvConta(), 1, '0');
			// posicao 1 = 72 a 72
			line += StringUtil.lpad("", 1, '0');
			// posicao nome =  73 a 102
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_", " "), 30, ' ');
			// posicao nome banco =  103 a 132
			line += StringUtil.rpad("BANCO DO BRASIL S.A.", 30, ' ');
			// posicao brancos 2 =  133 a 142
			line += StringUtil.rpad("", 10, ' ');
			// posicao 1 = 143 a 143
			line += "1";		
			// posicao data da geracao (ddmmaaaa) = 144 a 151
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());
			// posicao hora de geracao = 152 a 157
			line += new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime());
			// posicao numero sequencial de remessa = 158 a 163
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 6, '0');		
			// posicao versao do layout = 164 a 166
			line += "083";
			// posicao densidade = 167 a 171
			line += "00000";
			// posicao brancos 3 = 172 a 191
			line += StringUtil.rpad("", 20, ' ');
			// posicao brancos 4 = 192 a 211
			line += StringUtil.rpad("", 20, ' ');
			// posicao brancos 5 =  212 a 240
			line += StringUtil.rpad("", 29, ' ');
			// Each record ends with CRLF. The last segment of a boleto does not, because
			// gerarArquivoRemessa adds that one.
			line += "\r\n";
			createHeader = true;
		}
		
		if ( ! createHeaderLote ){
			lote++;
			registroNoArquivos++;
			// Starts at 1 because the lot header counts as a record of the lot.
			registroNoLote = 1;
			registro = 0;
			// posicao 001 = 1 a 3
			line += "001";
			// posicao linha creio que eh o n do lote = 4 a 7
			line += StringUtil.lpad("" + lote, 4, '0');
			// posicao 1 = 8 a 8
			line += "1";
			// posicao R = 9 a 9
			line += "R";
			// posicao 01 = 10 a 11
			line += "01";
			// posicao codigo de lancamento = 12 a 13
			line += getFormaLancamento();
			// posicao 042 = 14 a 16
			line += "042";
			// posicao brancos = 17 a 17
			line += " ";
			// posicao 2 = 18 a 18
			line += "2";
			// posicao cnpj = 19 a 33
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 15, '0');
			// posicao codigo cedente = 34 a 42
			line += StringUtil.lpad(mr.getCodigoCedente(), 9, '0');
			// posicao 0014 = 43 a 46
			line += "0014";
			// posicao carteira = 47 a 48
			line += StringUtil.lpad(mr.getCarteira(), 2, '0');
			// posicao modalidade = 49 a 51
			line += StringUtil.lpad(mr.getSequencia5(), 3, '0');
			// posicao brancos = 52 a 53
			line += "  ";
			// posicao agencia = 54 a 58
			line += StringUtil.lpad(br.getAgencia(), 5, '0');
			// posicao dvagencia = 59 a 59
			line += StringUtil.lpad(br.getDvAgencia(), 1, '0');
			// posicao conta = 60 a 71
			line += StringUtil.lpad(br.getConta(), 12, '0');
			// posicao dvconta = 72 a 72
			line += StringUtil.lpad(br.getDvConta(), 1, '0');
			// posicao 1 = 73 a 73
			line += StringUtil.lpad("", 1, '0');
			// posicao nome =  74 a 103
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getUnidadeCedente()).replace("_", " "), 30, ' ');
			// posicao brancos 2 = 104 a 143
			line += StringUtil.rpad("", 40, ' ');
			// posicao brancos 3 = 144 a 183
			line += StringUtil.rpad("", 40, ' ');
			// posicao n rem = 184 a 191
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 8, '0');
			// posicao data grav = 192 a 199
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());
			// posicao 00000000 = 200 a 207
			line += StringUtil.lpad("", 8, '0');
			// posicao brancos 4 = 208 a 240
			line += StringUtil.rpad("", 33, ' ');
			line += "\r\n";
			createHeaderLote = true;
			
		}

		// incrementar contadores
		registroNoArquivos++;
		// Each segment, whether P, Q or R, advances all three counters once.
		registroNoLote++;
		registro++;
		
		//  REGISTRO DETALHE
		
		//posicao 001 = 1 a 3
		line += "001";
		//posicao linha creio que eh o numero do lote = 4 a 7
		line += StringUtil.lpad(""+lote, 4, '0');
		//posicao 3 = 8 a 8
		line += "3";
		//posicao numero sequencial do registro = 9 a 13
		line += StringUtil.lpad(""+registro, 5, '0');
		//posicao segmento = 14 a 14
		line += "P";
		//posicao brancos = 15 a 15
		line += " ";
		//posicao codigo de movimento = 16 a 17
		line += "01";
		//posicao agencia = 18 a 22
		line += StringUtil.lpad(br.getAgencia(), 5, '0');
		//posicao dvagencia = 23 a 23
		line += StringUtil.lpad(br.getDvAgencia(), 1, '0');
		//posicao conta = 24 a 35
		line += StringUtil.lpad(br.getConta(), 12, '0');
		//posicao dvconta = 36 a 36
		line += StringUtil.lpad(br.getDvConta(), 1, '0');
		//posicao branco = 37 a 37
		line += StringUtil.lpad("", 1, '0');
		//posicao nosso numero = 38 a 57
		String nn = StringUtil.rpad(br.getNossoNumero(), 20, ' ');
		// The nosso numero is left-aligned and padded with spaces, not zeros.
		line += nn;
		//posicao carteira = 58 a 58
		line += "" + getModalidadeCarteira();
		//posicao forma de cadastro = 59 a 59
		line += " ";
		//posicao inscricao do titulo = 60 a 60
		line += "2";
		//posicao documento do titulo = 61 a 61
		line += "2";
		//posicao brancos 3 = 62 a 62
		line += "0";
		//posicao numero do documento = 63 a 77
		line += StringUtil.lpad(""+br.getIdBoleto(), 15, '0');
		//posicao data vencimento = 78 a 85
		line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());
		//posicao valor nominal/valor do titulo = 86 a 100, 15 digitos, 2 deles decimais.
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 15, '0');
		//posicao agencia cobranca = 101 a 105
		line += "00000";
		//posicao dv agencia cobranca = 106 a 106
		line += " ";
		//posicao especie = 107 a 108
		line += "02";
		//posicao aceite = 109 a 109
		line += "A";
		//posicao data emissao = 110 a 117
		line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDocumento());

		// Set when interest is charged. It forces a segment R to be written even when there is no
		// second discount.
		boolean linhaR = false;
		//posicao codigo jurs = 118 a 118
		if ( br.getValorJuros() != null && br.getValorJuros() > 0 ){
			linhaR = true;
			// The amount is formatted with "%.2f" and both separators are then stripped, because
			// the default locale may print a comma. For example, 1234.5 becomes "1234,50", then
			// "123450", then "000000000123450".
			line += '1';
			//posicao data jurs = 119 a 126
			line += new SimpleDateFormat("ddMMyyyy").format(dataMultaJuros.getTime());
			//posicao data valor a ser cobrado ao dia = 127 a 141
			line += StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 15, '0');
		}else{
			// Code 3 with a zeroed date and amount means no interest is charged.
			line += '3';
			//posicao data jurs = 119 a 126
			line += StringUtil.lpad("", 8, '0');
			//posicao data valor a ser cobrado ao dia = 127 a 141
			line += StringUtil.lpad("", 15, '0');
		}

		//posicao codigo desconto = 142 a 142
		if ( br.getValorDescontos() != null && br.getValorDescontos() >= 0 && br.getDataDesconto() != null){
			// A zero discount that has a date is still sent with code 1. A null value or a missing
			// date gives code 0.
			line += "1";
			//posicao data desconto = 143 a 150
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto());
			//posicao valor desconto = 151 a 165
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 15, '0');
		}else{
			line += "0";
			//posicao data desconto = 143 a 150
			line += StringUtil.lpad("", 8, '0');
			//posicao valor desconto = 151 a 165
			line += StringUtil.lpad("", 15, '0');
		}

		//posicao valor do iof = 166 a 180
		line += StringUtil.lpad("", 15, '0');
		//posicao valor do abatimento = 181 a 195
		line += StringUtil.lpad("", 15, '0');
		//posicao idenrificacao do titulo na empresa = 196 a 220
		line += StringUtil.lpad(""+br.getIdBoleto(), 25, ' ');
		//posicao codigo de protesto = 221 a 221
		int diasProtesto = 0;
		// Only 2 to 90 days are accepted. Any other value, including 1, leaves diasProtesto at 0,
		// so the boleto is not protested.
		if ( br != null && br.getDiasProtesto() != null 
				&& br.getDiasProtesto() > 1 && br.getDiasProtesto() <= 90 ){
			diasProtesto = br.getDiasProtesto();
		}

		String protestar = "3";
		
		if ( diasProtesto > 0 ){
			protestar = "1";
		}
		
		line += "" + protestar;
		
		//posicao dias para protesto = 222 a 223
		line += StringUtil.lpad(String.valueOf( diasProtesto ), 2, '0');
		//posicao codigo para baixa = 224 a 224
		line += "1";
		//posicao numero de dias para baixa = 225 a 227
		int diasBaixa = br.getDiasBaixa() == null ? 30 : br.getDiasBaixa() ;
		// Write-off must not come before protest. For example, protest at 45 days with a null
		// write-off gives the default 30, which is raised to 45.
		if ( diasBaixa < diasProtesto ){
			diasBaixa = diasProtesto;
		}
		line += StringUtil.lpad(String.valueOf( diasBaixa ), 3, '0');
		//posicao codigo moeda = 228 a 229
		line += "09";
		//posicao numero do contrato da operacao de credito = 230 a 239
		line += StringUtil.rpad("", 10, '0');
		//posicao brancos 5 = 240 a 240
		line += StringUtil.rpad("", 1, ' ');
		line += "\r\n";

		
		
		// REGISTRO DETALHE - SEGMENTO Q
		
		//incrementa contadores
		registroNoArquivos++;
		registroNoLote++;
		registro++;

		//posicao 001 = 1 a 3
		line += "001";
		//posicao linha creio que eh o numero do lote = 4 a 7
		line += StringUtil.lpad(""+lote, 4, '0');
		//posicao 3 = 8 a 8
		line += "3";
		//posicao numero sequencial do registro = 9 a 13
		line += StringUtil.lpad(""+registro, 5, '0');
		//posicao segmento = 14 a 14
		line += "Q";
		//posicao brancos = 15 a 15
		line += " ";
		//posicao codigo de movimento = 16 a 17
		line += "01";
		//posicao tipo inscricao = 18 a 18
		if ( br.getCpf() != null && ! "".equals( StringUtil.retiraFormatacao( br.getCpf() ))){
			// A CPF that still has digits after formatting is removed gives type 1. Otherwise the
			// CNPJ is used with type 2.
			line += "1";	
		}else{
			line += "2";	
		}
		//posicao cpf = 19 a 33
		if ( br.getCpf() != null && ! "".equals( StringUtil.retiraFormatacao( br.getCpf() ))){
			line += StringUtil.lpad(StringUtil.retiraFormatacao( br.getCpf() ), 15, '0');
		}else{
			line += StringUtil.lpad(StringUtil.retiraFormatacao( br.getCnpj() ), 15, '0');	
		}
		//posicao nome = 34 a 73
		line += StringUtil.rpad(StringUtil.trocaAcentuacao( br.getNome() ).replace("_", " "), 40, ' ');
		//posicao endereco = 74 a 113
		if ( br.getLogradouro() != null ){
			line += StringUtil.rpad(
				StringUtil.trocaAcentuacao( br.getLogradouro() ).replace("_", " ") + 
				( br.getNumero() != null ? " - " + br.getNumero(): "" ) , 40, ' ');
		}else{
			line += StringUtil.rpad("", 40, ' ');
		}
		//posicao bairro = 114 a 128
		if ( br.getBairro() != null ){
			line += StringUtil.rpad(StringUtil.trocaAcentuacao( br.getBairro() ).replace("_", " "), 15, ' ');
		}else{
			line += StringUtil.rpad("", 15, ' ');
		}
		//posicao cep = 129 a 136
		if ( br.getCep() != null ){
			line += StringUtil.lpad( br.getCep().replace("-", "").replace(".", "") , 8, '0');
		}else{
			line += StringUtil.lpad("", 8, '0');
		}
		//posicao cidade = 137 a 151
		if ( br.getCidade() != null ){
			line += StringUtil.rpad( br.getCidade() , 15, ' ');
		}else{
			line += StringUtil.rpad("", 15, ' ');
		}
		//posicao uf = 152 a 153
		if ( br.getUf() != null ){
			line += StringUtil.rpad( br.getUf() , 2, ' ');
		}else{
			line += StringUtil.rpad("", 2, ' ');
		}
		//posicao tipo inscricao do favorecido = 154 a 154
		line += "0";
		//posicao inscricao do favorecido = 155 a 169
		line += StringUtil.lpad("", 15, '0');
		//posicao nome do favorecido = 170 a 209
		line += StringUtil.rpad("", 40, ' ');
		//posicao banco do favorecido = 210 a 212
		line += StringUtil.rpad("", 3, '0');
		//posicao agencia e conta do favorecido = 213 a 232
		line += StringUtil.rpad("", 20, ' ');
		//posicao brancos 2 = 233 a 240
		line += StringUtil.rpad("", 8, ' ');
		
		
		// Segment Q ends without a line break, so the CRLF is added only when a segment R follows.
		// The fine is written only in segment R, so a fine alone also brings it.
		if ( linhaR || br.getValorDescontos2() != null || br.getValorMulta() != null ){
			line += "\r\n";

			// REGISTRO DETALHE - SEGMENTO R
			
			//incrementa contadores
			registroNoArquivos++;
			registroNoLote++;
			registro++;

			//posicao 001 = 1 a 3
			line += "001";
			//posicao linha creio que eh o numero do lote = 4 a 7
			line += StringUtil.lpad(""+lote, 4, '0');
			//posicao 3 = 8 a 8
			line += "3";
			//posicao numero sequencial do registro = 9 a 13
			line += StringUtil.lpad(""+registro, 5, '0');
			//posicao segmento = 14 a 14
			line += "R";
			//posicao brancos = 15 a 15
			line += StringUtil.rpad("", 1, ' ');
			//posicao codigo de movimento = 16 a 17
			line += "01";
	
			
			//posicao codigo desconto = 18 a 18
			if ( br.getValorDescontos2() != null && br.getValorDescontos2() >= 0 && br.getDataDesconto2() != null){
				line += "1";
				//posicao data desconto = 19 a 26
				line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto2());
				//posicao valor desconto = 27 a 41
				line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", ""), 15, '0');
			}else{
				line += "0";
				//posicao data desconto = 19 a 26
				line += StringUtil.lpad("", 8, '0');
				//posicao valor desconto = 27 a 41
				line += StringUtil.lpad("", 15, '0');
			}
			
			//posicao zeros = 42 a 65
			line += StringUtil.rpad("", 24, '0');

			//posicao codigo multa = 66 a 66
			if ( br.getValorMulta() != null ){
				line += '1';
				//posicao data multa = 67 a 74
				line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());
				//posicao valor a ser cobrado a ser multado = 75 a 89
				line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 15, '0');
			}else{
				line += '0';
				//posicao data multa = 67 a 74
				line += StringUtil.lpad("", 8, '0');
				//posicao valor a ser cobrado a ser  multado  = 75 a 89
				line += StringUtil.lpad("", 15, '0');
			}
			
			//posicao info aviso de mensagem = 90 a 99
			line += StringUtil.rpad( "", 10, ' ');
			//posicao info aviso de outras mensagens = 100 a 139
			line += StringUtil.rpad( "", 40, ' ');
			//posicao brancos = 140 a 179
			line += StringUtil.rpad( "", 40, ' ');
			//posicao brancos 2 = 180 a 240
			line += StringUtil.rpad( "", 61, ' ');
			
		}
		
		// The returned text has no trailing CRLF on its last segment.
		return line;
	}
	
	@Override
	public String footer(Remessa remessa) {
		// The lot trailer counts itself. For example, two boletos with P and Q each give 1 + 4 + 1
		// = 6 records in the lot.
		this.registroNoArquivos++;
		this.registroNoLote++;
		String line = "";
		// posicao 001 = 1 a 3
		line += "001";
		// posicao linha creio que eh o n do lote = 4 a 7
		line += StringUtil.lpad("" + lote, 4, '0');
		// posicao 5 = 8 a 8
		line += "5";
		// posicao brancos = 9 a 17
		line += StringUtil.rpad("", 9, ' ');
		// quantidade de registros no lote = 18 a 23
		line += StringUtil.lpad("" + this.registroNoLote, 6, '0');
		// soma vlr titulo = 24 - 29
		line += StringUtil.lpad("", 6, ' ');
		// soma valor parcela = 30 - 46
		line += StringUtil.lpad("", 17, ' ');
		// soma vlr parcela = 47 - 52
		line += StringUtil.lpad("", 6, ' ');
		// soma valor parcela = 53 - 69
		line += StringUtil.lpad("", 17, ' ');
		// soma qntd moeda = 70 - 75
		line += StringUtil.lpad("", 6, ' ');
		// soma qntd moeda = 76 - 92
		line += StringUtil.lpad("", 17, ' ');
		// ocorrencia = 93 - 123
		line += StringUtil.rpad("", 31, ' ');
		// ocorrencia = 124 - 240
		line += StringUtil.rpad("", 117, ' ');
		line += "\r\n";
		
		
		// The file trailer counts itself. In the same example, the file holds 8 records: 2
		// headers, 4 segments and 2 trailers.
		this.registroNoArquivos++;
		// posicao 001 = 1 a 3
		line += "001";
		// posicao 9999 = 4 a 7
		line += "9999";
		// posicao 9 = 8 a 8
		line += "9";
		// posicao brancos = 9 a 17
		line += StringUtil.rpad("", 9, ' ');
		// quantidade de lotes = 18 a 23
		line += StringUtil.lpad("" + this.lote, 6, '0');
		// quantidade de registros no arquivo = 24 - 29
		line += StringUtil.lpad("" + this.registroNoArquivos, 6, '0');
		// brancos = 30 - 35
		line += StringUtil.rpad("", 6, ' ');
		// brancos = 36 - 240
		line += StringUtil.rpad("", 205, ' ');
		line += "\r\n";
		
		return line; 
	}

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) throws GenericException {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		// When the bank sequence is enabled it must be configured, otherwise the file number
		// cannot be derived.
		if ( Validate.eq( mr.getUtilizarSequencialRemessaBanco(), 1) && mr.getIdSequencialRemessaBanco() == null ){
			throw new GenericException( "Não há uma sequencia configurada para este método de recebimento");
		}
		
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());

		
		AgenciaConta ac = null;
		// Without an agency account or a carteira, the remittance is returned with no sequence
		// number, no payment method and no file name.
		if (mr.getIdAgenciaConta() != null 
				&& mr.getCarteira() != null){
			ac = new AgenciaConta();
			ac.setIdAgenciaConta( mr.getIdAgenciaConta() );
			try {
				ObjectManager om = ObjectManagerServerCache.getInstance().getInstance( ObjectManager.class );
				int seq = 0;
				
				if ( Validate.eq( mr.getUtilizarSequencialRemessaBanco(), 1) ){
					SequencialRemessaBanco srb = new SequencialRemessaBanco();
					srb.setIdSequencialRemessaBanco( mr.getIdSequencialRemessaBanco() );
					srb = om.findByOnlyPrimaryKey(srb, usuario);
					// The stored sequence is incremented and persisted before the file is written.
					seq = Integer.parseInt(srb.getSequencialRemessa());
					seq++;
					srb.setSequencialRemessa(String.valueOf(seq));
					om.update(srb, usuario);					
				}else{
					ac = om.findByPrimaryKey(ac, usuario);
					// An unparseable or missing value, including a null lookup result, leaves seq
					// at 0. Numbering then starts at 1, and a null account is not persisted.
					try{
						seq = Integer.parseInt( ac.getSequencialArquivoRemessa() );
					}catch(Exception e){
					}
					seq++;
					if (ac != null) {
						ac.setSequencialArquivoRemessa(String.valueOf(seq));
						om.update(ac, usuario);
					}
				}
				
				remessa.setNumeroSequencialRemessa( String.valueOf( seq ));
				remessa.setMetodoRecebimento(mr);
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				// For example, 5 March with seq 7 gives "CB050307.REM".
				remessa.setFileName("CB"+diaMes+StringUtil.lpad(""+seq, 2,'0')+".REM");
				return remessa;
			} catch (RemoteException e) {
				// A lookup or update failure stops the generation, because the remittance would
				// have no number, payment method or file name.
				e.printStackTrace();
				throw new GenericException("Falha ao obter o sequencial da remessa: " + e.getMessage());
			} catch (GenericException e) {
				e.printStackTrace();
				throw e;
			}
		}else{
			return remessa;
		}
	}


	@Override
	public String header(Remessa remessa) {
		return "";
	}
	

	/**
	 * Writes the whole file in one pass, building it in memory. Every detail block gets a CRLF,
	 * and the footer supplies its own.
	 */
	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		if (file == null) {
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		}
		if (boletos == null) {
			throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
		}

		// The inherited buffer is cleared, but the counters and header flags are not.
		arquivo = "";
		if (utilizaHeader()){
			arquivo += header(remessa) + "\r\n";
		}
		
		Iterator it = boletos.iterator();
		while (it.hasNext()) {
			Object object = it.next();
			arquivo += linhaDetalhe(object, remessa, isRemessaAlteracao) + "\r\n";
		}
		
		arquivo += footer(remessa);

		try (FileWriter out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1)) {
			out.write(arquivo);
		} catch (IOException e) {
			e.printStackTrace();
			throw new GenericException("Falha ao gravar o arquivo de remessa: " + e.getMessage());
		}
	}
	
}
