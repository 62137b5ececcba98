/*
 * Overrides the record builders of BBRemessa for another remittance layout and uses the inherited
 * registro counter, which each builder increments and writes as the six-digit sequence number
 * ending its record. The detail record has type 7, always marks the cedente as a CNPJ, takes the
 * cedente code from the receiving method and writes a 17-character nosso número. linhaDetalheMulta
 * returns null instead of a fine record. The header zero-fills the company code slot and places
 * the cedente code near the end.
 */
package financeiro.boleto.remessa;

import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

public class BBRemessaCarteira17FAA extends BBRemessa {

    @Override
    public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) {

        registro++;
        BoletoRemessa br = (BoletoRemessa) boleto;
        MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
        String line = "";
        line += "7";
        // The cedente type is fixed at "02" and the CNPJ is space-padded to 14, with no CPF
        // fallback.
        line += "02";

        line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, ' ');
        line += mr.get_numeroAgencia().substring(0, 4);
        line += mr.get_dvAgencia().substring(0, 1);
        line += StringUtil.lpad(mr.get_numeroConta(), 8, '0');
        line += mr.get_dvConta();
        line += mr.getCodigoCedente();

        line += StringUtil.lpad(br.getIdBoleto() + "", 25, '0');
        // The nosso número fills 17 zero-padded characters, and there is no separate check-digit
        // field.
        line += StringUtil.lpad(br.getNossoNumero(), 17, '0');

        line += "00";
        line += "00";

        line += "   ";
        line += " ";
        line += "   ";
        line += StringUtil.lpad(mr.getSequencia5(), 3, '0');

        line += "0";
        line += "000000";
        // Carteira "11" or "17" writes "02VIN", while any other value, including null, writes five
        // blanks.
        if ("11".equals(mr.getCarteira()) || "17".equals(mr.getCarteira())) {
            line += "02VIN";
        } else {
            line += "     ";
        }

        line += StringUtil.rpad(mr.getCarteira(), 2, '0');
        line += "01";

        line += StringUtil.lpad(br.getIdBoleto() + "", 10, '0');
        line += DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy");
        line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 13, '0');
        line += "001";
        line += "0000";

        line += " ";

        line += "12";
        line += "N";
        line += DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy");
        line += "07";
        line += "22";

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
        String tipoInscricao = Validate.isNullOrEmpty(br.getCpf()) && !Validate.isNullOrEmpty(br.getCnpj()) ? "02" : "01";
        // The type is "02" only when the CPF is null or empty and a CNPJ is present; when both
        // documents are present, or both are missing, it is "01".
        line += tipoInscricao;

        // CPF do sacado, ou o CNPJ quando nao houver CPF
        String cpf = br.getCpf();
        // If both documents are missing, the number becomes an empty string and then fourteen
        // zeros, while the type stays "01".
        if (Validate.isNullOrEmpty(cpf)) {
            cpf = br.getCnpj();
        }
        if (cpf == null) {
            cpf = "";
        }
        cpf = StringUtil.retiraFormatacao(cpf);
        cpf = StringUtil.lpad(cpf, 14, '0');
        line += cpf;

        line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase() + "", 37, ' ');
        line += "   ";
        line += StringUtil.rpad(StringUtil.removeAcentos((br.getLogradouro() != null ? br.getLogradouro() : "") + " " + (br.getNumero() != null ? br.getNumero() : "") + " " + (br.getComplemento() != null ? br.getComplemento() : "")).toUpperCase(), 37, ' ');
        line += StringUtil.rpad("", 15, ' ');
        line += StringUtil.rpad(br.getCep(), 8, '0');
        line += StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 15, ' ');
        // The state code is padded with zeros here, not spaces.
        line += StringUtil.rpad(br.getUf(), 2, '0');

        line += StringUtil.rpad("", 40, ' ');
        line += "  ";

        line += " ";
        line += StringUtil.lpad("" + registro, 6, '0');

        return line;
    }

    @Override
    public String linhaDetalheMulta(Object boleto, Remessa remessa) {
        return null;
    }

    @Override
    public String footer(Remessa remessa) {
        registro++;
        String line = "";
        line += "9";
        line += StringUtil.lpad("", 393, ' ');
        line += StringUtil.lpad(registro + "", 6, '0');
        // Each trailer is also printed to standard output.
        System.out.println(line);

        return line;
    }

    @Override
    public String header(Remessa remessa) {
        registro++;
        MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
        String line = "";
        line += "0";
        line += "1";
        line += "REMESSA";
        line += "01";
        line += "COBRANCA";
        line += "       ";
        line += mr.get_numeroAgencia().substring(0, 4);
        line += mr.get_dvAgencia().substring(0, 1);
        line += StringUtil.lpad(mr.get_numeroConta(), 8, '0');
        line += mr.get_dvConta();
        // This six-character slot is always zeros; the cedente code goes after 22 blanks further
        // on.
        line += "000000";
        line += StringUtil.rpad(StringUtil.removeAcentos(remessa.getNomeEmpresa().toUpperCase()), 30, ' ');
        line += StringUtil.rpad("001BANCO DO BRASIL", 18, ' ');

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
        String date = sdf.format(Calendar.getInstance().getTime());
        line += date;

        line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 7, '0');

        line += StringUtil.rpad("", 22, ' ');
        // The text before this point is 129 characters and the text after it is 264, so the header
        // is 400 characters when the cedente code has exactly 7.
        line += mr.getCodigoCedente();
        line += StringUtil.rpad("", 258, ' ');
        line += StringUtil.lpad(registro + "", 6, '0');

        return line;
    }

}
