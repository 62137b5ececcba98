/*
 * Builds a bank collection remittance file from fixed-width text records: one header, one detail
 * record per boleto, and one trailer, joined with CRLF and written as UTF-8. gerarConfigRemessa
 * runs first. It advances and saves the receiving method's remittance counter, then sets the
 * remittance number and file name on the Remessa that the record builders read.
 * gerarArquivoRemessa then calls header, linhaDetalhe for each boleto in list order, and footer.
 * Every record builder increments the shared registro counter and ends its record with that value
 * as a six-digit sequence number.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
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

public class BBRemessaC6 extends AbstractArquivoRemessa {

    /**
     * Each builder increments this before use, so on a new instance the header gets 000001 and the
     * first detail record 000002. Nothing in this class resets it, so numbering carries on across
     * calls on the same instance.
     */
    int registro = 0;

    @Override
    public Boolean utilizaHeader() {
        return true;
    }

    @Override
    public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
        registro++;
        BoletoRemessa br = (BoletoRemessa) boleto;
        MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
        String line = "";
        line += "1";

        String tipoInscricao = "01";
        // The cedente inscription type is "02" when the cedente CNPJ still has characters after
        // formatting is stripped, and "01" otherwise.
        if (br.getCnpjCedente() != null && !StringUtil.retiraFormatacao(br.getCnpjCedente()).equals("")) {
            tipoInscricao = "02";
        }
        line += tipoInscricao;

        // The CPF is used only when the cedente CNPJ is null, and this 14-character field is
        // padded with spaces rather than zeros.
        line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente() != null ? br.getCnpjCedente() : br.getCpf()), 14, ' ');
        // The agency needs at least four characters and its check digit at least one, or substring
        // throws StringIndexOutOfBoundsException; longer values are cut.
        line += mr.get_numeroAgencia().substring(0, 4);
        line += mr.get_dvAgencia().substring(0, 1);
        line += StringUtil.lpad(mr.get_numeroConta(), 8, '0');
        line += mr.get_dvConta();
        line += mr.getSequencia2();

        line += StringUtil.lpad(br.getIdBoleto() + "", 25, '0');
        line += StringUtil.lpad(br.getNossoNumero(), 11, '0');

        String digitoVerificadorNossoNumero = br.getDigitoVerificador();
        line += digitoVerificadorNossoNumero;

        line += "00";
        line += "00";

        line += "   ";
        line += " ";

        // This field is always three characters: carteira "31" or "51" gives "SD ", "12" gives
        // "AIU", any other value gives "AI ", and null gives blanks.
        if (br.getCarteira() != null) {
            if (br.getCarteira().equals("31") || br.getCarteira().equals("51")) {
                line += "SD ";
            } else if (br.getCarteira().equals("12")) {
                line += "AIU";
            } else {
                line += "AI ";
            }
        } else {
            line += "   ";
        }
        line += StringUtil.lpad(mr.getSequencia5(), 3, '0');

        line += "0";
        line += "00000";
        line += "0";
        line += "000000";
        line += "     ";

        line += StringUtil.rpad(mr.getCarteira(), 2, '0');
        line += "01";

        line += StringUtil.lpad(br.getIdBoleto() + "", 10, '0');
        line += DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy");
        // The amount is written in cents with no separator. For example, 123.4 formats as
        // "123.40", or as "123,40" under a comma-decimal default locale. Both separators are
        // stripped to give "12340", which is padded to 13 characters.
        line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 13, '0');
        line += "001";
        line += "0000";

        line += " ";

        line += "12";
        line += "N";
        line += DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy");
        line += "07";
        line += "22";

        // Interest is written only when it is present and positive; null, zero or negative values
        // become thirteen zeros. Discounts below follow the same rule, and a missing discount date
        // becomes six zeros.
        if (br.getValorJuros() != null && br.getValorJuros() > 0) {
            line += StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".", "").replace(",", ""), 13, '0');
        } else {
            line += "0000000000000";
        }

        if (br.getDataDesconto() != null) {
            line += DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
        } else {
            line += "000000";
        }

        if (br.getValorDescontos() != null && br.getValorDescontos() > 0) {
            line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 13, '0');
        } else {
            line += "0000000000000";
        }
        line += "0000000000000";
        line += "0000000000000";

        /*
         * 01 - CPF
         * 02 - CNPJ
         */
        tipoInscricao = "01";
        // The sacado type and the number below test the same condition, so a non-blank CNPJ yields
        // "02" with the CNPJ and anything else yields "01" with the CPF.
        if (br.getCnpj() != null && !StringUtil.retiraFormatacao(br.getCnpj()).equals("")) {
            tipoInscricao = "02";
        }
        line += tipoInscricao;

        line += (br.getCnpj() != null && !StringUtil.retiraFormatacao(br.getCnpj()).equals("")) ? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()) + "", 14, '0') : StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()) + "", 14, '0');

        line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase() + "", 37, ' ');
        line += "   ";
        // Street, number and complement are joined with single spaces, with nulls treated as
        // empty, and padded to 37 characters, the width tamanhoEndereco reports.
        line += StringUtil.rpad(StringUtil.removeAcentos((br.getLogradouro() != null ? br.getLogradouro() : "") + " " + (br.getNumero() != null ? br.getNumero() : "") + " " + (br.getComplemento() != null ? br.getComplemento() : "")).toUpperCase(), 37, ' ');
        line += StringUtil.rpad("", 15, ' ');
        line += StringUtil.rpad(br.getCep(), 8, '0');
        line += StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 15, ' ');
        line += StringUtil.rpad(br.getUf(), 2, ' ');

        line += StringUtil.rpad("", 40, ' ');
        line += "00";
        line += " ";
        line += StringUtil.lpad(registro + "", 6, '0');

        System.out.println("################ juros " + br.getValorJuros());
        System.out.println("################ multa " + br.getValorMulta());
        return line;
    }

    /**
     * Builds a type-5 fine record with its own registro increment: fixed codes, the fine date, the
     * fine value and the sequence number.
     */
    public String linhaDetalheMulta(Object boleto, Remessa remessa) {

        registro++;
        BoletoRemessa br = (BoletoRemessa) boleto;
        Calendar calendar = Calendar.getInstance();
        // The fine date is the day after the due date; Calendar.add rolls over month and year, so
        // 31 December becomes 1 January.
        calendar.setTime(br.getDataVencimento());
        calendar.add(Calendar.DATE, 1);
        Date dataMulta = DateUtil.getSQLDate(calendar.getTime());

        String line = "";
        line += "5";

        line += "99";
        line += "1";

        line += DateUtil.getDataFormat(dataMulta, "ddMMyy");
        // The fine amount is padded to 12 characters, not 13, so the record totals
        // 1+2+1+6+12+372+6 = 400 characters.
        line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 12, '0');

        line += StringUtil.rpad("", 372, ' ');
        line += StringUtil.lpad(registro + "", 6, '0');

        return line;
    }

    @Override
    public String footer(Remessa remessa) {

        registro++;
        String line = "";
        line += "9";
        line += StringUtil.lpad("", 393, ' ');
        line += StringUtil.lpad(registro + "", 6, '0');
        return line;
    }

    @Override
    public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
        MetodoRecebimento mr = (MetodoRecebimento) objeto;

        Remessa remessa = new Remessa();
        remessa.setCodigoEmpresa(mr.getSequencia2());
        remessa.setNomeEmpresa(mr.getCedente());
        remessa.setMetodoRecebimento(mr);

        try {
            // The counter is stored as text, then incremented and saved before the file name is
            // built, so each call consumes one number. For example, "7" becomes 8, and on 15 March
            // the file name is "CB150308.REM".
            int seq = Integer.parseInt(mr.getSequencia3());
            seq++;
            mr.setSequencia3(String.valueOf(seq));

            ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
            om.update(mr, usuario);

            remessa.setNumeroSequencialRemessa(String.valueOf(seq));

            String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
            remessa.setFileName("CB" + diaMes + StringUtil.lpad(mr.getSequencia3(), 2, '0') + ".REM");

            return remessa;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String header(Remessa remessa) {
        // With nominal input widths this line totals 400 characters: 26 for the prefix, 14 for the
        // account, 6, 30, 18, 6, 7, then 287 blanks and the 6-digit sequence number.
        registro++;
        MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
        String line = "";
        line += "0";
        line += "1";
        line += "REMESSA";
        line += "01";
        line += "COBRANCA";
        line += StringUtil.rpad(" ", 7, ' ');
        line += mr.get_numeroAgencia().substring(0, 4);
        line += mr.get_dvAgencia().substring(0, 1);
        line += StringUtil.lpad(mr.get_numeroConta(), 8, '0');
        line += mr.get_dvConta();
        line += StringUtil.lpad(mr.getSequencia2(), 6, '0');
        line += StringUtil.rpad(StringUtil.removeAcentos(remessa.getNomeEmpresa().toUpperCase()), 30, ' ');
        line += StringUtil.rpad("001BANCO DO BRASIL", 18, ' ');

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
        String date = sdf.format(Calendar.getInstance().getTime());
        line += date;

        line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 7, '0');
        line += StringUtil.rpad("", 276, ' ');
        line += StringUtil.rpad("", 2, ' ');

        line += StringUtil.rpad("", 3, ' ');
        line += StringUtil.rpad("", 6, ' ');
        line += StringUtil.lpad(registro + "", 6, '0');

        return line;
    }

    @Override
    public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {

        // An empty list still produces a header and a trailer.
        if (file == null) {
            throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
        }

        if (boletos == null) {
            throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
        }

        // arquivo is an inherited field, so it is cleared to avoid carrying over content from an
        // earlier call.
        arquivo = "";

        if (utilizaHeader()) {
            arquivo += header(remessa) + "" + "\r\n";
        }

        Iterator it = boletos.iterator();
        while (it.hasNext()) {
            Object object = it.next();
            arquivo += linhaDetalhe(object, remessa, isRemessaAlteracao) + "" + "\r\n";
        }

        // The trailer gets no CRLF, so the file does not end with a line break.
        arquivo += footer(remessa);

        // The writer is closed on both paths, and an IOException is rethrown as GenericException
        // with a fixed message.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
            bw.write(arquivo);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new GenericException("Erro ao gravar o arquivo de remessa.");
        }
    }

    @Override
    public boolean validarTamanhoEndereco() {
        return true;
    }

    @Override
    public int tamanhoEndereco() {
        return 37;
    }
}
