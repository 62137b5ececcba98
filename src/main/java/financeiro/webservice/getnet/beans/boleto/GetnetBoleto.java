/*
 * Turns a BoletoRegistro into the boleto block of a Getnet registration request. It normalizes the
 * document number, due date and instructions and fixes the provider. Null or empty inputs become
 * "" rather than null.
 */
package financeiro.webservice.getnet.beans.boleto;

import base.util.StringUtil;
import base.util.validate.Validate;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.persistencia.tables.boleto.BoletoRegistro;

import jdaap.gui.components.data.DateUtil;

import org.apache.commons.lang3.StringUtils;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetBoleto {

    @SerializedName("document_number")
    @JsonAlias("document_number")
    private String document_number;

    @SerializedName("expiration_date")
    @JsonAlias("expiration_date")
    private String expiration_date;

    @SerializedName("instructions")
    @JsonAlias("instructions")
    private String instructions;

    public static final String SANTANDER = "santander";
    @SerializedName("provider")
    @JsonAlias("provider")
    private String provider; // SANTANDER

    public GetnetBoleto(BoletoRegistro boleto) {
        // An our-number shorter than 15 characters is left-padded with '0', so "12345" becomes
        // "000000000012345". One of 15 or more characters is kept unchanged.
        this.document_number = !Validate.isNullOrEmpty(boleto.getNossoNumero()) ? (boleto.getNossoNumero().length() < 15 ? StringUtil.lpad(boleto.getNossoNumero(), 15, '0') : boleto.getNossoNumero()) : "";
        // The due date is written through DateUtil.getDataDDMMYYYY, or as "" when it is null.
        this.expiration_date = boleto.get_dataVencimento() != null ? DateUtil.getDataDDMMYYYY(boleto.get_dataVencimento()) : "";
        // Commas become periods and semicolons are dropped before the text is cut to 1000
        // characters, so the limit counts the cleaned text.
        this.instructions = !Validate.isNullOrEmpty(boleto.getInstrucoes()) ? StringUtils.substring(boleto.getInstrucoes().replace(",", ".").replace(";", ""), 0, 1000) : "";
        // The provider is always SANTANDER.
        this.provider = SANTANDER;
    }
}
