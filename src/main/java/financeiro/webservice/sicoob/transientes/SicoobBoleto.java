/*
 * Gathers every field of one boleto request into a flat bean: customer and account identification,
 * the payer's name and address, and the title's amounts, due date, fees and up to three discounts.
 * Codes, flags and dates are text, with dates as aaaaMMdd per the class comment. Amounts and rates
 * are Double. Each setter only stores its argument, so nothing is checked, formatted or derived
 * here, and the order of setter calls does not matter.
 */
package financeiro.webservice.sicoob.transientes;

import java.io.Serializable;

/**
 * Formulário do gerador de boletos do Sicoob: cada campo vai como parâmetro do mesmo nome, datas em aaaaMMdd.
 */
public class SicoobBoleto implements Serializable {

	/**
	 * Text, so leading zeros survive: "0012" stays "0012", where an Integer would hold 12. The
	 * same applies to the account and title numbers.
	 */
	private String numCliente;
	private String coopCartao;
	/**
	 * An access key held as a plain String. Like every field here, it is written out with the
	 * object when it is serialized.
	 */
	private String chaveAcessoWeb;
	private String numContaCorrente;
	/**
	 * A municipality code. The city's name goes separately in cidade.
	 */
	private String codMunicipio;
	private String nomeSacado;
	/**
	 * A date as eight digits, year first. Nothing here checks the length or the digits.
	 */
	private String dataNascimento;
	/**
	 * Takes either a CPF or a CNPJ in one field. Nothing here tells the two apart or removes
	 * punctuation.
	 */
	private String cpfCGC;
	private String endereco;
	private String bairro;
	private String cidade;
	private String cep;
	private String uf;
	/**
	 * A flag held as text rather than boolean, so it holds whatever spelling the caller sets.
	 * bolAceite works the same way.
	 */
	private String bolRecebeBoletoEletronico;
	private String email;
	private String codEspDocumento;
	private String dataEmissao;
	/**
	 * numTitulo and seuNumero are two independent title numbers, both text, and neither is derived
	 * from the other.
	 */
	private String numTitulo;
	private String seuNumero;
	/**
	 * A Double in currency units. A null amount stays distinct from 0.0. A value such as 10.10 has
	 * no exact binary form, so the text finally sent depends on how it is formatted.
	 */
	private Double valorTitulo;
	/**
	 * The kind of due date as a code. The date itself is in dataVencimentoTit.
	 */
	private String codTipoVencimento;
	private String dataVencimentoTit;
	/**
	 * valorAbatimento and valorIOF are separate amounts, and neither is subtracted from or added
	 * to valorTitulo here.
	 */
	private Double valorAbatimento;
	private Double valorIOF;
	private String bolAceite;
	/**
	 * Percentages as Double. The setter stores the number as given, so whether 2.0 is read as two
	 * percent depends on the receiver.
	 */
	private Double percTaxaMulta;
	private Double percTaxaMora;
	/**
	 * Three date and amount pairs, one per discount level. Nothing here requires a date and its
	 * amount to be set together, or the levels to be filled in order.
	 */
	private String dataPrimDesconto;
	private Double valorPrimDesconto;
	private String dataSegDesconto;
	private Double valorSegDesconto;
	private String dataTerDesconto;
	private Double valorTerDesconto;
	/**
	 * Only one instruction line is held.
	 */
	private String descInstrucao1;

	public String getNumCliente() {
		return numCliente;
	}

	public void setNumCliente(String numCliente) {
		this.numCliente = numCliente;
	}

	public String getCoopCartao() {
		return coopCartao;
	}

	public void setCoopCartao(String coopCartao) {
		this.coopCartao = coopCartao;
	}

	public String getChaveAcessoWeb() {
		return chaveAcessoWeb;
	}

	public void setChaveAcessoWeb(String chaveAcessoWeb) {
		this.chaveAcessoWeb = chaveAcessoWeb;
	}

	public String getNumContaCorrente() {
		return numContaCorrente;
	}

	public void setNumContaCorrente(String numContaCorrente) {
		this.numContaCorrente = numContaCorrente;
	}

	public String getCodMunicipio() {
		return codMunicipio;
	}

	public void setCodMunicipio(String codMunicipio) {
		this.codMunicipio = codMunicipio;
	}

	public String getNomeSacado() {
		return nomeSacado;
	}

	public void setNomeSacado(String nomeSacado) {
		this.nomeSacado = nomeSacado;
	}

	public String getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(String dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getCpfCGC() {
		return cpfCGC;
	}

	public void setCpfCGC(String cpfCGC) {
		this.cpfCGC = cpfCGC;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getBolRecebeBoletoEletronico() {
		return bolRecebeBoletoEletronico;
	}

	public void setBolRecebeBoletoEletronico(String bolRecebeBoletoEletronico) {
		this.bolRecebeBoletoEletronico = bolRecebeBoletoEletronico;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCodEspDocumento() {
		return codEspDocumento;
	}

	public void setCodEspDocumento(String codEspDocumento) {
		this.codEspDocumento = codEspDocumento;
	}

	public String getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(String dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public String getNumTitulo() {
		return numTitulo;
	}

	public void setNumTitulo(String numTitulo) {
		this.numTitulo = numTitulo;
	}

	public String getSeuNumero() {
		return seuNumero;
	}

	public void setSeuNumero(String seuNumero) {
		this.seuNumero = seuNumero;
	}

	public Double getValorTitulo() {
		return valorTitulo;
	}

	public void setValorTitulo(Double valorTitulo) {
		this.valorTitulo = valorTitulo;
	}

	public String getCodTipoVencimento() {
		return codTipoVencimento;
	}

	public void setCodTipoVencimento(String codTipoVencimento) {
		this.codTipoVencimento = codTipoVencimento;
	}

	public String getDataVencimentoTit() {
		return dataVencimentoTit;
	}

	public void setDataVencimentoTit(String dataVencimentoTit) {
		this.dataVencimentoTit = dataVencimentoTit;
	}

	public Double getValorAbatimento() {
		return valorAbatimento;
	}

	public void setValorAbatimento(Double valorAbatimento) {
		this.valorAbatimento = valorAbatimento;
	}

	public Double getValorIOF() {
		return valorIOF;
	}

	public void setValorIOF(Double valorIOF) {
		this.valorIOF = valorIOF;
	}

	public String getBolAceite() {
		return bolAceite;
	}

	public void setBolAceite(String bolAceite) {
		this.bolAceite = bolAceite;
	}

	public Double getPercTaxaMulta() {
		return percTaxaMulta;
	}

	public void setPercTaxaMulta(Double percTaxaMulta) {
		this.percTaxaMulta = percTaxaMulta;
	}

	public Double getPercTaxaMora() {
		return percTaxaMora;
	}

	public void setPercTaxaMora(Double percTaxaMora) {
		this.percTaxaMora = percTaxaMora;
	}

	public String getDataPrimDesconto() {
		return dataPrimDesconto;
	}

	public void setDataPrimDesconto(String dataPrimDesconto) {
		this.dataPrimDesconto = dataPrimDesconto;
	}

	public Double getValorPrimDesconto() {
		return valorPrimDesconto;
	}

	public void setValorPrimDesconto(Double valorPrimDesconto) {
		this.valorPrimDesconto = valorPrimDesconto;
	}

	public String getDataSegDesconto() {
		return dataSegDesconto;
	}

	public void setDataSegDesconto(String dataSegDesconto) {
		this.dataSegDesconto = dataSegDesconto;
	}

	public Double getValorSegDesconto() {
		return valorSegDesconto;
	}

	public void setValorSegDesconto(Double valorSegDesconto) {
		this.valorSegDesconto = valorSegDesconto;
	}

	public String getDataTerDesconto() {
		return dataTerDesconto;
	}

	public void setDataTerDesconto(String dataTerDesconto) {
		this.dataTerDesconto = dataTerDesconto;
	}

	public Double getValorTerDesconto() {
		return valorTerDesconto;
	}

	public void setValorTerDesconto(Double valorTerDesconto) {
		this.valorTerDesconto = valorTerDesconto;
	}

	public String getDescInstrucao1() {
		return descInstrucao1;
	}

	public void setDescInstrucao1(String descInstrucao1) {
		this.descInstrucao1 = descInstrucao1;
	}
}
