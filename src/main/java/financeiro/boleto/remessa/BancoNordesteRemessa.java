/*
 * Builds a Banco do Nordeste remittance file made of 400-character records when every value fits
 * its width: header type 0, detail type 1, optional fine detail type 5 and trailer type 9. Every
 * record ends with registro, a 6-digit sequence shared by all record methods and incremented once
 * per record, so the header, details and footer must be generated in file order.
 * gerarConfigRemessa increments and persists the stored sequence and names the file.
 * gerarArquivoRemessa concatenates header, details and footer and writes them as ISO-8859-1.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
<b>TAMANHO DE CADA CAMPO.</b>
<br />
A unidade de medida¸para a especificação de tamanho (→) pode ser:
<ul>
	<li>N – NUMÉRICO
	<li>A – ALFANUMÉRICO
	<li>U – UNIDADE MONETÁRIA
	<li>P – PERCENTAGEM
	<li>D – DATA (DDMMAA)
	<li>AN – Alfanumérico especial
</ul>

<b>TIPOS DE REGISTROS.</b>
<br />
 <ul>	
	<li>0 – CABEÇALHO
	<li>1 – DETALHE INICIAL
	<li>5 – DETALHE MULTA
	<li>9 – FINAL DO ARQUIVO 
 </ul>
*/
public class BancoNordesteRemessa extends AbstractArquivoRemessa{

	/**
	 * Increments once per record built by any method; gerarArquivoRemessa does not reset it, so a
	 * reused instance continues numbering.
	 */
	int registro = 0;
	
	@Override
	public Boolean utilizaHeader() {
	
		return true;
	}
	
	/**
	 * Needs getDataVencimento and getDataDocumento to be non-null, since SimpleDateFormat.format
	 * is called on them unconditionally.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		registro ++;
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		String line = "";
		
		line += "1";
		line += StringUtil.lpad("", 16, ' '); //(002-017) - Brancos 
		line += StringUtil.lpad( mr.get_numeroAgencia() , 4, '0');
		line += "00";
		line += StringUtil.lpad( mr.get_numeroConta() , 7, '0');
		line += StringUtil.lpad( mr.get_dvConta() , 1, '0');
		
		// The percentage is divided by 100 first; e.g. 2 becomes 0.02, formatted "0.02", stripped
		// to "002" before padding to width 2.
		if(br.getPercentualMulta()!=null)
		{
			line += StringUtil.lpad( String.format("%.2f", FinanceiroUtil.divide(br.getPercentualMulta(), 100d, 2) ).replace(".", "").replace(",", "") , 2, '0');
		}
		else
		{
			line += "00";
		}
		
		line += StringUtil.lpad( "", 4, ' ');

		line += StringUtil.rpad( br.getIdBoleto()+"", 25, ' '); // Código de Controle do Participante
		
		// Nosso número zero-padded to 7, followed by its single check digit taken from the boleto.
		line += StringUtil.lpad( br.getNossoNumero() , 7, '0');
		line += StringUtil.lpad( br.getDigitoVerificador() , 1, '0');
		line += StringUtil.lpad( "" , 10, '0');

		// DADOS PARA DESCONTO
		
		if( br.getDataDesconto2() != null )
		{
			// This second discount, with its date and value, is written independently of the first
			// discount block further down.
			line += new SimpleDateFormat("ddMMyy").format( br.getDataDesconto2() );
		}
		else
		{
			line += StringUtil.lpad( "" , 6, '0');
		}
		
		if( br.getValorDescontos2() != null )
		{
			line += StringUtil.lpad( String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", "") , 13, '0');
		}
		else
		{
			line += StringUtil.lpad( "" , 13, '0');
		}
		
		line += StringUtil.lpad( "" , 8, ' ');
		// Concatenating with "" turns a null sequencia5 into "null" before padding.
		line += StringUtil.lpad( ""+mr.getSequencia5() , 1, '0');
		line += "01";
		line += StringUtil.rpad( br.getIdBoleto()+"", 10, ' ');
		line += new SimpleDateFormat("ddMMyy").format( br.getDataVencimento() );
		// Amount in cents: 150.5 is formatted "150.50", stripped to "15050", padded to 13 digits.
		line += StringUtil.lpad( String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", "") , 13, '0');
		line += StringUtil.rpad( "000", 3, ' ');
		line += StringUtil.lpad( "0000", 4, '0');
		line += " ";
		line += "01";
		line += "N";
		line += new SimpleDateFormat("ddMMyy").format( br.getDataDocumento() );
		line += "0005"; // Instrução 1 e Instrução 2
		
		if( br.getValorJurosDia() != null )
		{
			line += StringUtil.lpad( String.format("%.2f", br.getValorJurosDia() ).replace(".", "").replace(",", "") , 13, '0');
		}
		else
		{
			line += StringUtil.lpad( "00" , 13, '0');
		}
		
		// getDataDesconto must be non-null whenever a positive discount value is set, because it
		// is formatted without a check.
		if( br.getValorDescontos()!=null && br.getValorDescontos() > 0 )
		{
			line += new SimpleDateFormat("ddMMyy").format(br.getDataDesconto());
			line += StringUtil.lpad( String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", "") , 13, '0');
		}
		else
		{
			line += StringUtil.lpad( "" , 6, '0');
			line += StringUtil.lpad( "" , 13, '0');
		}
		
		line += StringUtil.lpad( "" , 13, '0');
		line += StringUtil.lpad( "" , 13, '0');
		// A CNPJ that is empty after stripping formatting selects type "01" with the CPF digits;
		// otherwise type "02" with the CNPJ digits.
		line += (Validate.isNullOrEmpty( StringUtil.retiraFormatacao( br.getCnpj() )) ? "01" : "02" ); // cpf ou cnpj
		line += StringUtil.lpad( (Validate.isNullOrEmpty( StringUtil.retiraFormatacao( br.getCnpj() ) ) ? StringUtil.retiraFormatacao( br.getCpf() ) : StringUtil.retiraFormatacao( br.getCnpj() )) , 14, '0');
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase()+"", 40, ' '); // nome do sacado
		line += StringUtil.rpad(StringUtil.removeAcentos( br.getLogradouro() + " " + ( br.getNumero() != null ? br.getNumero() : "" ) + " " + ( br.getComplemento() != null ? br.getComplemento() : "" ) ).toUpperCase(), 40, ' ');
		// The complement is also written into the 40-character street field above, so it appears
		// twice.
		line += StringUtil.rpad( StringUtil.removeAcentos( br.getComplemento() != null ? br.getComplemento() : "" ).toUpperCase(), 12, ' ');
		line += StringUtil.rpad( br.getCep(), 8, '0'); // cep do sacado
		line += StringUtil.rpad( StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 15, ' '); // cidade do sacado
		line += StringUtil.rpad( br.getUf(), 2, '0'); // estado do sacado
		line += StringUtil.rpad( "", 40, ' ');
		// A null protest setting becomes an empty string, which pads to "00".
		line += StringUtil.lpad( ( mr.getDiasProtesto() != null ? mr.getDiasProtesto().toString() : "") , 2, '0');
		
		line += "0";
		line += StringUtil.lpad( ""+registro , 6, '0');
		
		return line;
	}
	
	/**
	 * Returns the boleto's own discount date with no adjustment.
	 */
	public Date getDataDesconto(BoletoRemessa br)
	{
		return br.getDataDesconto();
	}
	
	/**
	 * Returns the boleto's discount value as stored; it can be null.
	 */
	public Double getValorDesconto(BoletoRemessa br)
	{
		return br.getValorDescontos();
	}
	
	/**
	 * Builds a type-5 fine record dated one day after the due date, with the fine value in cents
	 * padded to 12 digits.
	 */
	public String linhaDetalheMulta(Object boleto, Remessa remessa)
	{
		registro ++;
		BoletoRemessa br = (BoletoRemessa) boleto;
		
		Calendar calendar = Calendar.getInstance();
			    // E.g. a due date of 31 January gives a fine date of 1 February, written as
			    // ddMMyy.
			    calendar.setTime(br.getDataVencimento());
			    calendar.add(Calendar.DATE, 1);
		Date dataMulta = DateUtil.getSQLDate( calendar.getTime() );
		
		String line = "";
		line += "5";
		line += "99";
		line += "1";
		line += ""+DateUtil.getDataFormat(dataMulta, "ddMMyy");
		line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 12, '0');
		line += StringUtil.rpad("", 372, ' ');
		line += StringUtil.lpad(""+registro, 6, '0');
		
		return line;
	}
	
	/**
	 * The trailer adds its own CRLF, unlike the header and details, which get theirs in
	 * gerarArquivoRemessa.
	 */
	@Override
	public String footer(Remessa remessa)
	{
		registro ++;
		
		String line = "";
		line += "9";
		line += StringUtil.lpad( "" , 393, ' ');
		line += StringUtil.lpad( ""+registro , 6, '0');
		
		line += "\r\n";
		
		return line;
	}

	/**
	 * mr's sequence is incremented in memory before om.update, so a failed update leaves it
	 * changed while null is returned; e.g. sequence "7" on 15 March yields "CB150308.REM".
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario)
	{
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		try
		{
			long seq = Long.parseLong(mr.getSequencia3());
			seq++;
			mr.setSequencia3(String.valueOf(seq));
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			om.update(mr , usuario);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(), 2, '0')+".REM");
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
		
		return remessa;
	}
	
	/**
	 * On a fresh instance the header is the first record, so its sequence is 000001.
	 */
	@Override
	public String header(Remessa remessa) {
		
		registro ++;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		String line = "";
		
		line += "0"; //Identificador do Registro => posicao 1
		line += "1"; //Tipo de Operacao => posicao 2
		line += "REMESSA"; //Identificação por Extenso do Tipo de Operação [REMESSA] => posicao 3-9
		line += "01"; //Código do Serviço => posicao 10-11
		line += "COBRANCA"; //(012 A 019) - COBRANCA 
		line += "       "; //(020 A 026) - BRANCOS 
		line += StringUtil.lpad(mr.get_numeroAgencia(), 4, '0');
		line += "00"; //(031 A 032) - FIXO = 00
		line += StringUtil.lpad(mr.get_numeroConta(), 7, '0');
		line += mr.get_dvConta(); //(040 A 040) - Dígito Verificador do Código Cedente 
		line += "      "; //(041 A 046) - BRANCOS
		line += StringUtil.rpad( StringUtil.removeAcentos(remessa.getNomeEmpresa().toUpperCase()) ,30, ' '); // nome da empresa
		line += "004"; //(077 A 079) - CODIGO DO BANCO 
		line += "B  DO NORDESTE "; //(080 A 094) - NOME DO BANCO 
		line += new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()); //(095 A 100) - Data de Geração do Arquivo 
		line += "   "; //(101 A 103) - Branco 
		line += StringUtil.lpad( "",291 , ' '); // BRANCOS 
		// The positions above add up to 394 characters, so this 6-digit sequence fills 395–400.
		line += StringUtil.lpad(""+registro, 6, '0');
		
		return line;
	}
	
	/**
	 * Null file or boleto list raises GenericException before any record is built.
	 */
	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		if (file == null)
		{
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		}
	
		if (boletos == null)
		{
			throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
		}
		
		arquivo = "";
		
		if( this.utilizaHeader() )
		{
			arquivo += this.header(remessa)+"\r\n";
		}
		
		for (Iterator it = boletos.iterator(); it.hasNext();) 
		{
			Object object = it.next();
			arquivo += this.linhaDetalhe(object, remessa, isRemessaAlteracao)+"\r\n";
		}
		
		// The footer is added last so its registro is one greater than the last detail record.
		arquivo += this.footer(remessa);
		
		FileWriter out = null;
		try
		{
			out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
		    out.write(arquivo);
		    out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa: " + e.getMessage());
		}
		finally
		{
			// After a successful write the stream has already been closed; closing it again has no
			// further effect.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Always reports true; it is paired with tamanhoEndereco below.
	 */
	@Override
	public boolean validarTamanhoEndereco() {
		return true;
	}

	/**
	 * Returns 37, while the detail line reserves 40 characters for the street address.
	 */
	@Override
	public int tamanhoEndereco() {
		return 37;
	}
}
