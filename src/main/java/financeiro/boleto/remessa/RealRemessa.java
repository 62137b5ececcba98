/*
 * Builds the text of a fixed-width bank collection remittance file with one detail record per
 * boleto and a trailer carrying the boleto count and total value. gerarConfigRemessa reserves the
 * next remittance number and file name, linhaDetalhe is called for each boleto, and footer closes
 * the file. registro, quantidadeTitulos, valorTotal and createHeader build up across those calls
 * and are never reset, so each file needs its own instance.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class RealRemessa extends AbstractArquivoRemessa{

    /**
     * Record sequence number, incremented before each record is built; the header takes 000001.
     */
    int registro = 0;

    /**
     * The boleto count and the value total feed the trailer written by footer.
     */
    int quantidadeTitulos = 0;

    double valorTotal = 0;

    private SimpleDateFormat fmt =  new SimpleDateFormat("ddMMyy");

    /**
     * Empty because linhaDetalhe writes the header record in front of the first detail.
     */
    @Override
    public String header(Remessa remessa) {
        return "";
    }

    @Override
    public Boolean utilizaHeader() {
        return false;
    }

    /**
     * Becomes true after the first detail has carried the header; nothing resets it.
     */
    boolean createHeader = false;

    @Override
    public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
        BoletoRemessa br = (BoletoRemessa) boleto;

        arquivo = "";
        String line = "";

        // O header é gerado junto com o primeiro detalhe
        if(!createHeader)
        {
            // The header claims its sequence number before the detail's own increment below.
            registro++;
            line+= "0";
            line+= "1REMESSA01COBRANCA       ";
            line+= "0";
            line+= StringUtil.lpad(br.getAgencia(), 4,'0');
            line+= "0";
            line+= StringUtil.lpad(br.getConta(), 7,'0');
            line+= "       ";
            line+= StringUtil.rpad(remessa.getNomeEmpresa(),30,' ');
            // banco real
            line+= "356";
            line+= "Banco Real     ";
            line +=  new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
            line+= "01600BPI";
            line+= StringUtil.rpad(" ",286,' ');
            line += StringUtil.lpad(String.valueOf(registro), 6, '0');

            line+="\r\n";
            createHeader = true;
        }

        registro++;

        quantidadeTitulos ++;
        // Total kept at two decimals by FinanceiroUtil.soma for the trailer.
        valorTotal = FinanceiroUtil.soma(valorTotal, br.getValorBoleto(), 2);

        line+= "1";
        line+= "02";
        // A present cedente CNPJ gives its unformatted digits padded with zeros to 12, followed by
        // the last two characters of the raw value; without one the field is all zeros.
        if((br.getCnpjCedente() != null) && (!br.getCnpjCedente().equals("")) )
        {
            line+= StringUtil.rpad(StringUtil.retiraFormatacao(br.getCnpjCedente()) , 12,'0');
            line+= br.getCnpjCedente().substring(br.getCnpjCedente().length()-2, br.getCnpjCedente().length());
        }
        else
        {
            line+= StringUtil.rpad("", 9,'0');
            line+= "000";
            line+= "00";
        }

        line+= "0";
        line+= StringUtil.retiraFormatacao(br.getAgencia());
        line+= "0";
        line+= StringUtil.retiraFormatacao(br.getConta());
        line+= "       ";
        line+= StringUtil.lpad(" ",25,' ');
        line+= "00";
        line+= StringUtil.lpad(br.getNossoNumero(),7,'0');
        line+= "0";
        line+= "00";

        line+= "0";
        // The fine is rounded to two decimals and written without a decimal separator, or as
        // thirteen zeros when absent.
        if(br.getValorMulta() != null)
        {
            // %.2f follows the default locale, so both dot and comma are removed: 12.5 becomes
            // 12.50, then 1250, then 0000000001250.
            line+= StringUtil.lpad(String.format("%.2f", FinanceiroUtil.arredondar(br.getValorMulta(), 2)).replace(".", "").replace(",", "") ,13,'0');
        }
        else
            line+= StringUtil.lpad("0" ,13,'0');

        line+= StringUtil.rpad(" ",7,' ');
        line+= "979982763";
        line+= " ";
        line+= (br.getCarteira());

        line+= "5";
        line+= ("01");
        line+= StringUtil.lpad(br.getIdBoleto().toString(),10,'0');
        line+= fmt.format(br.getDataVencimento());
        // Boleto value formatted directly with %.2f: 123.45 becomes 0000000012345.
        line+= StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", "") ,13,'0');
        line+= ("356");
        line+= StringUtil.lpad(br.getAgencia(),5,' ');
        line+= ("01");
        line+= "N";
        line+= fmt.format(br.getDataDocumento());
        line+= ("99");
        line+= ("  ");

        line+= "0";
        if(br.getValorJuros() != null)
        {
            line+= StringUtil.lpad(String.format("%.2f", FinanceiroUtil.arredondar(br.getValorJuros(), 2)).replace(".", "").replace(",", "") ,12,'0');
        }
        else
            line+= "000000000000";

        // The discount date and value are written only for a positive discount, the date being the
        // due date; otherwise zeros fill both fields.
        if((br.getValorDescontos() != null) && (br.getValorDescontos() > 0))
            line+= fmt.format(br.getDataVencimento());
        else
            line+= "000000";

        if((br.getValorDescontos() != null) && (br.getValorDescontos() > 0))
            line+= StringUtil.lpad(String.format("%.2f", FinanceiroUtil.arredondar(br.getValorDescontos(), 2)).replace(".", "").replace(",", "") ,13,'0');
        else
            line+= "0000000000000";

        line+= "0000000000000";
        line+= "0000000000000";


        // The payer CNPJ counts as present only if something remains after stripping dots, dashes
        // and slashes. It then gives type 02 with 12 padded digits plus its last two characters;
        // otherwise type 01 takes the CPF padded to 9, three zeros and its last two characters, so
        // the CPF must be present when the CNPJ is blank.
        if( (br.getCnpj() != null) && ( !br.getCnpj().replace(".", "").replace("-", "").replace("/", "").equals("")) )
        {
            line+= ("02");
            line+= StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()),12,'0');
            line+= br.getCnpj().substring(br.getCnpj().length()-2, br.getCnpj().length());
        }
        else
        {
            line+= ("01");
            line+= StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()),9,'0');
            line+= "000";
            line+= br.getCpf().substring(br.getCpf().length()-2, br.getCpf().length());
        }

        // Accents are removed before uppercasing the name, street and district, but not the number
        // or complement.
        line+= StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(),40,' ');

        line+= StringUtil.rpad(((br.getLogradouro() != null ? StringUtil.removeAcentos(br.getLogradouro()).toUpperCase(): "")+ " "+
                (br.getNumero() != null ? br.getNumero().toUpperCase(): "")+ " "+
                (br.getComplemento() != null ? br.getComplemento().toUpperCase(): ""))
                ,40,' ');
        line+= StringUtil.rpad((br.getBairro() != null ? StringUtil.removeAcentos(br.getBairro()).toUpperCase(): ""),12,' ');
        // The CEP is padded on the right with zeros, unlike the blank padding of the other address
        // fields.
        line+= StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()),8,'0');
        line+= StringUtil.rpad(StringUtil.retiraFormatacao(br.getCidade()),15,' ');
        line+= StringUtil.rpad(StringUtil.retiraFormatacao(br.getUf()),2,' ');

        line+= StringUtil.rpad(StringUtil.removeAcentos(br.getCedente()),40,' ');
        line+= "0";
        line+= "07";
        line += StringUtil.lpad(String.valueOf(registro), 6, '0');

        return line;
    }

    @Override
    public String footer(Remessa remessa) {
        String line = "";
        registro++;
        line+= "9";
        line += StringUtil.lpad(String.valueOf(quantidadeTitulos), 6, '0');
        line += StringUtil.lpad(String.format("%.2f", valorTotal).replace(".", "").replace(",", ""), 13, '0');
        line+= StringUtil.rpad(" ",374,' ');
        line += StringUtil.lpad(String.valueOf(registro), 6, '0');


        return line;
    }

    @Override
    public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
        MetodoRecebimento mr = (MetodoRecebimento)objeto;

        Remessa remessa = new Remessa();

        remessa.setCodigoEmpresa(mr.getSequencia2());
        remessa.setNomeEmpresa(mr.getCedente());

        try{
            int seq = Integer.parseInt(mr.getSequencia3());
            seq++;

            mr.setSequencia3(String.valueOf(seq));

            ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);

            om.update(mr, usuario);

            remessa.setNumeroSequencialRemessa(String.valueOf(seq));

            String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());

            remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(),2,'0')+".REM");

            return remessa;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
