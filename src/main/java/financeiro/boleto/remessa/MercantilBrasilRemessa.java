/*
 * Builds the text of a fixed-width bank collection remittance file, one boleto at a time, and
 * reserves the next remittance number for each new file. gerarConfigRemessa increments and
 * persists the counter kept on the receiving method and derives the file name. linhaDetalhe is
 * then called once per boleto, and footer once at the end. The registro counter and the
 * createHeader flag are instance state shared across those calls and are never reset, so one
 * instance serves one file and must be called in that order.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class MercantilBrasilRemessa extends AbstractArquivoRemessa{

    ILogger logger = LogController.getInstance().getILogger();

    /**
     * Running record sequence number shared by the header, detail, instruction and trailer
     * records; each record increments it before writing it, so the first record gets 000001.
     */
    int registro = 0;

    /**
     * Counts the boletos passed to linhaDetalhe.
     */
    int quantidadeTitulos = 0;

    /**
     * Running total of boleto values, added at two decimals through FinanceiroUtil.soma.
     */
    double valorTotal = 0;

    private SimpleDateFormat fmt =  new SimpleDateFormat("ddMMyy");

    /**
     * Returns nothing because linhaDetalhe writes the header record in front of the first detail.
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
     * Set once the header has been emitted and never reset, so later boletos in the same file get
     * no header.
     */
    boolean createHeader = false;

    /**
     * Returns the text for one boleto: the header record first if it has not been written yet,
     * then a type 1 detail record and a type 2 instruction record, with CRLF between records and
     * none after the last. With two boletos the sequence numbers run header 000001, detail 000002,
     * instructions 000003, detail 000004, instructions 000005, leaving 000006 for the footer.
     */
    @Override
    public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
        BoletoRemessa br = (BoletoRemessa) boleto;

        Double valorBoleto = br.getValorBoleto();

        arquivo = "";
        String line = "";

        // O header é gerado junto com o primeiro detalhe
        if(!createHeader)
        {
            // Tipo de registro: header
            line+= "0";

            line+= "1REMESSA";

            line+= "03";

            line+= StringUtil.rpad("COBRANCA",8,' ');
            // Brancos
            line+= "       ";
            // Agência do cedente
            line+= StringUtil.lpad(br.getAgencia(), 4,'0');
            // Cedente CNPJ without formatting, left-padded with zeros to 15; a null CNPJ gives all
            // zeros.
            line+= StringUtil.lpad(br.getCnpjCedente()  == null ? "0" : StringUtil.retiraFormatacao(br.getCnpjCedente()) ,15, '0');
            line+= " ";
            // Nome da empresa
            line+= StringUtil.rpad(remessa.getNomeEmpresa(),30,' ');
            // Código do banco
            line+= "389";
            line+= "BANCANTIL      ";
            // The generation date is the current system date, not a boleto date.
            line +=  new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());

            line+= StringUtil.rpad(" ",281,' ');

            line+= "016";
            line+= "00";
            line+= "   ";
            line+= StringUtil.lpad(remessa.getNumeroSequencialRemessa(),5,'0');

            //Número sequencial do registro. Inicia em 00001.
            registro++;

            line += StringUtil.lpad(String.valueOf(registro), 6, '0');

            line+="\r\n";
            createHeader = true;
        }


        quantidadeTitulos ++;
        valorTotal = FinanceiroUtil.soma(valorTotal, valorBoleto, 2);

        line+= "1";
        line+= "00";
        line+= "0";
        line+= StringUtil.lpad("0" ,13,'0');
        line+= StringUtil.lpad("0" ,6,'0');
        line+= StringUtil.lpad(" " ,5,' ');
        line+= StringUtil.lpad(remessa.getCodigoEmpresa(),9,'0');

        // The boleto id, right-padded to 25, fills this reference field; it appears again, padded
        // to 10, further along the record.
        line+= StringUtil.rpad(br.getIdBoleto().toString(),25,' ');
        line+= StringUtil.retiraFormatacao(br.getAgencia());
        line+= StringUtil.lpad(br.getNossoNumero(),10,' ');
        line+= StringUtil.lpad(br.getDigitoVerificador(),1,'0');
        //05. Preencher com brancos
        line+= StringUtil.lpad(" ",5,' ');
        line+= StringUtil.lpad(br.getCnpjCedente() == null ? "0":  StringUtil.retiraFormatacao(br.getCnpjCedente()),15,'0');
        line+= StringUtil.lpad("0",10,'0');

        line+= br.getCarteira();
        line+= ("01");
        line+= StringUtil.rpad(br.getIdBoleto().toString(),10,' ');
        line+= fmt.format(br.getDataVencimento());
        // The boleto value is scaled by FinanceiroUtil.multiplica, truncated by the int cast and
        // zero-padded to 13 characters.
        line+= StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto, 100, 2) ),13,'0');
        line+= ("389");
        line+= ("00000");
        line+= ("01");
        line+= "N";
        line+= fmt.format(br.getDataDocumento());
        line+= ("27");
        line+= ("27");
        line+= StringUtil.lpad("0" ,13,'0');
        line+= StringUtil.lpad("0" ,6,'0');
        line+= StringUtil.lpad("0" ,13,'0');
        line+= StringUtil.lpad("0" ,13,'0');
        line+= StringUtil.lpad("0" ,13,'0');


        // A non-empty payer CNPJ selects type 02 with the CNPJ digits, otherwise type 01 with the
        // CPF. Only an exact empty string counts as empty here, so a CNPJ made only of punctuation
        // still takes the CNPJ branch.
        if( ( br.getCnpj() != null) && (!br.getCnpj().equals("")) )
        {
            line+= ("02");
            line+= StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()),14,'0');
        }
        else
        {
            line+= ("01");
            line+= StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()),14,'0');
        }

        line+= StringUtil.rpad(br.getNome().toUpperCase(),40,' ');

        // Street, number and complement are joined by single spaces, with nulls turned into empty
        // text so the separators stay, and the result is padded to 40.
        line+= StringUtil.rpad(((br.getLogradouro() != null ? br.getLogradouro().toUpperCase(): "")+ " "+
                (br.getNumero() != null ? br.getNumero().toUpperCase(): "")+ " "+
                (br.getComplemento() != null ? br.getComplemento().toUpperCase(): ""))
                ,40,' ');
        line+= StringUtil.rpad((br.getBairro() != null ? br.getBairro().toUpperCase(): ""),12,' ');
        line+= StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()),8,' ');
        line+= StringUtil.rpad(StringUtil.retiraFormatacao(br.getCidade()),15,' ');
        line+= StringUtil.rpad(StringUtil.retiraFormatacao(br.getUf()),2,' ');

        line+= StringUtil.rpad(StringUtil.retiraFormatacao(br.getCedente()),30,' ');
        line+= StringUtil.lpad(" ",12,' ');
        line+= "1";

        // The detail record takes the next number after the header or after the previous boleto's
        // instruction record.
        registro++;
        line += StringUtil.lpad(String.valueOf(registro), 6, '0');

        line+="\r\n";

        line+= "2";

        ArrayList<IInstrucao> instrucoes = null;
        // A failure loading instructions is printed and replaced by an empty list, so the boleto
        // is still written with blank instruction fields.
        try {
            instrucoes = getInstrucoes(br.getInstrucoes());
        } catch (GenericException e) {
            e.printStackTrace();
            instrucoes = new ArrayList<>();
        }

        String instrucao1 = "";
        String instrucao2 = "";
        String instrucao3 = "";
        String instrucao4 = "";

        // Only the first four instructions are used, and missing ones stay empty.
        if (instrucoes != null) {
            instrucao1 = instrucoes.size()>0 ? instrucoes.get(0).instrucao():"";
            instrucao2 = instrucoes.size()>1 ? instrucoes.get(1).instrucao():"";
            instrucao3 = instrucoes.size()>2 ? instrucoes.get(2).instrucao():"";
            instrucao4 = instrucoes.size()>3 ? instrucoes.get(3).instrucao():"";
        }


        line += StringUtil.rpad(instrucao1,70,' ');
        line += StringUtil.rpad(instrucao2,70,' ');
        line += StringUtil.rpad(instrucao3,70,' ');
        line += StringUtil.rpad(instrucao4,70,' ');
        // The fifth 70-character block is always blank.
        line += StringUtil.rpad(" ",70,' ');
        line+= StringUtil.lpad(" ",43,' ');

        registro++;

        line += StringUtil.lpad(String.valueOf(registro), 6, '0');

        return line;
    }

    @Override
    public String footer(Remessa remessa) {
        String line = "";
        line+= "9";
        line+= StringUtil.rpad(" ",393,' ');
        registro++;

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

            remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(),2,'0')+".txt");

            return remessa;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
