/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the fields of one
 * boleto (bank account, nosso número, due date, value, cedente, sacado, instructions and the
 * formatted texts printed on it), and the modulo 10/11 check digits of its fields.
 */
package org.jboleto;

import java.awt.Image;
import java.io.Serializable;

public class JBoletoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String agencia;
	private String contaCorrente;
	private String carteira;
	private String nossoNumero;
	private String codCliente;
	private String valorBoleto;
	private String dataVencimento;
	private String dataDocumento;
	private String dataProcessamento;
	private String noDocumento;
	private String especieDocumento;
	private String aceite;
	private String localPagamento;
	private String localPagamento2;
	private String cedente;
	private String unidadeCedente;
	private String enderecoCedente;
	private String ufEnderecoCedente;
	private String cepEnderecoCedente;
	private String cnpjCedente;
	private String nomeSacado;
	private String cpfSacado;
	private String cnpjSacado;
	private String enderecoSacado;
	private String cepSacado;
	private String bairroSacado;
	private String cidadeSacado;
	private String ufSacado;
	private String curso;
	private String infoComplementar2;
	private String instrucao1;
	private String instrucao2;
	private String instrucao3;
	private String instrucao4;
	private String instrucao5;
	private String bancoFormatted;
	private String carteiraFormatted;
	private String agenciaCendenteFormatted;
	private String nossoNumeroFormatted;
	private String valorBoletoFormatted;
	private String linhaDigitavelFormatted;
	private transient Image imgCodigoBarras;

	public JBoletoBean() {
	}

	/**
	 * Every text field starts with the given value, so that an empty bean reads "" (the callers
	 * pass "") instead of null.
	 */
	public JBoletoBean(String valorInicial) {
		agencia = valorInicial;
		contaCorrente = valorInicial;
		carteira = valorInicial;
		nossoNumero = valorInicial;
		codCliente = valorInicial;
		valorBoleto = valorInicial;
		dataVencimento = valorInicial;
		dataDocumento = valorInicial;
		dataProcessamento = valorInicial;
		noDocumento = valorInicial;
		especieDocumento = valorInicial;
		aceite = valorInicial;
		localPagamento = valorInicial;
		localPagamento2 = valorInicial;
		cedente = valorInicial;
		unidadeCedente = valorInicial;
		enderecoCedente = valorInicial;
		ufEnderecoCedente = valorInicial;
		cepEnderecoCedente = valorInicial;
		cnpjCedente = valorInicial;
		nomeSacado = valorInicial;
		cpfSacado = valorInicial;
		cnpjSacado = valorInicial;
		enderecoSacado = valorInicial;
		cepSacado = valorInicial;
		bairroSacado = valorInicial;
		cidadeSacado = valorInicial;
		ufSacado = valorInicial;
		curso = valorInicial;
		infoComplementar2 = valorInicial;
		instrucao1 = valorInicial;
		instrucao2 = valorInicial;
		instrucao3 = valorInicial;
		instrucao4 = valorInicial;
		instrucao5 = valorInicial;
		bancoFormatted = valorInicial;
		carteiraFormatted = valorInicial;
		agenciaCendenteFormatted = valorInicial;
		nossoNumeroFormatted = valorInicial;
		valorBoletoFormatted = valorInicial;
		linhaDigitavelFormatted = valorInicial;
	}

	/**
	 * Modulo 10 check digit of a field: digits weighted 2 and 1 in turn, pesoInicial being the
	 * weight of the leftmost digit, two-digit products summed digit by digit, and the digit is
	 * 10 less the remainder of the sum by 10 (0 when the remainder is 0).
	 */
	public String getDigitoCampo(String campo, int pesoInicial) {
		int peso = pesoInicial;
		int soma = 0;
		for (int i = 0; i < campo.length(); i++) {
			int produto = Character.digit(campo.charAt(i), 10) * peso;
			soma += produto / 10 + produto % 10;
			peso = peso == 2 ? 1 : 2;
		}
		int resto = soma % 10;
		return String.valueOf(resto == 0 ? 0 : 10 - resto);
	}

	/**
	 * Modulo 11 check digit of the bar code (and of a bank number): digits weighted 2 to 9 from
	 * the right; the digit is 11 less the remainder of the sum by 11, and 1 when that gives 0,
	 * 10 or 11.
	 */
	public String getDigitoCodigoBarras(String numero) {
		int peso = 2;
		int soma = 0;
		for (int i = numero.length() - 1; i >= 0; i--) {
			soma += Character.digit(numero.charAt(i), 10) * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int digito = 11 - soma % 11;
		return String.valueOf(digito == 0 || digito == 10 || digito == 11 ? 1 : digito);
	}

	/**
	 * Modulo 11 check digit as the Caixa uses it: digits weighted 2 up to pesoMaximo from the
	 * right, starting again at 2; the digit is 11 less the remainder, and 0 when that exceeds 9.
	 */
	public String getModulo11Caixa(String numero, int pesoMaximo) {
		int peso = 2;
		int soma = 0;
		for (int i = numero.length() - 1; i >= 0; i--) {
			soma += Character.digit(numero.charAt(i), 10) * peso;
			peso = peso == pesoMaximo ? 2 : peso + 1;
		}
		int digito = 11 - soma % 11;
		return String.valueOf(digito > 9 ? 0 : digito);
	}

	public String getAgencia() {
		return agencia;
	}

	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	public String getContaCorrente() {
		return contaCorrente;
	}

	public void setContaCorrente(String contaCorrente) {
		this.contaCorrente = contaCorrente;
	}

	public String getCarteira() {
		return carteira;
	}

	public void setCarteira(String carteira) {
		this.carteira = carteira;
	}

	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	public String getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(String codCliente) {
		this.codCliente = codCliente;
	}

	public String getValorBoleto() {
		return valorBoleto;
	}

	public void setValorBoleto(String valorBoleto) {
		this.valorBoleto = valorBoleto;
	}

	public String getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public String getDataDocumento() {
		return dataDocumento;
	}

	public void setDataDocumento(String dataDocumento) {
		this.dataDocumento = dataDocumento;
	}

	public String getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(String dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
	}

	public String getNoDocumento() {
		return noDocumento;
	}

	public void setNoDocumento(String noDocumento) {
		this.noDocumento = noDocumento;
	}

	public String getEspecieDocumento() {
		return especieDocumento;
	}

	public void setEspecieDocumento(String especieDocumento) {
		this.especieDocumento = especieDocumento;
	}

	public String getAceite() {
		return aceite;
	}

	public void setAceite(String aceite) {
		this.aceite = aceite;
	}

	public String getLocalPagamento() {
		return localPagamento;
	}

	public void setLocalPagamento(String localPagamento) {
		this.localPagamento = localPagamento;
	}

	public String getLocalPagamento2() {
		return localPagamento2;
	}

	public void setLocalPagamento2(String localPagamento2) {
		this.localPagamento2 = localPagamento2;
	}

	public String getCedente() {
		return cedente;
	}

	public void setCedente(String cedente) {
		this.cedente = cedente;
	}

	public String getUnidadeCedente() {
		return unidadeCedente;
	}

	public void setUnidadeCedente(String unidadeCedente) {
		this.unidadeCedente = unidadeCedente;
	}

	public String getEnderecoCedente() {
		return enderecoCedente;
	}

	public void setEnderecoCedente(String enderecoCedente) {
		this.enderecoCedente = enderecoCedente;
	}

	public String getUfEnderecoCedente() {
		return ufEnderecoCedente;
	}

	public void setUfEnderecoCedente(String ufEnderecoCedente) {
		this.ufEnderecoCedente = ufEnderecoCedente;
	}

	public String getCepEnderecoCedente() {
		return cepEnderecoCedente;
	}

	public void setCepEnderecoCedente(String cepEnderecoCedente) {
		this.cepEnderecoCedente = cepEnderecoCedente;
	}

	public String getCnpjCedente() {
		return cnpjCedente;
	}

	public void setCnpjCedente(String cnpjCedente) {
		this.cnpjCedente = cnpjCedente;
	}

	public String getNomeSacado() {
		return nomeSacado;
	}

	public void setNomeSacado(String nomeSacado) {
		this.nomeSacado = nomeSacado;
	}

	public String getCpfSacado() {
		return cpfSacado;
	}

	public void setCpfSacado(String cpfSacado) {
		this.cpfSacado = cpfSacado;
	}

	public String getCnpjSacado() {
		return cnpjSacado;
	}

	public void setCnpjSacado(String cnpjSacado) {
		this.cnpjSacado = cnpjSacado;
	}

	public String getEnderecoSacado() {
		return enderecoSacado;
	}

	public void setEnderecoSacado(String enderecoSacado) {
		this.enderecoSacado = enderecoSacado;
	}

	public String getCepSacado() {
		return cepSacado;
	}

	public void setCepSacado(String cepSacado) {
		this.cepSacado = cepSacado;
	}

	public String getBairroSacado() {
		return bairroSacado;
	}

	public void setBairroSacado(String bairroSacado) {
		this.bairroSacado = bairroSacado;
	}

	public String getCidadeSacado() {
		return cidadeSacado;
	}

	public void setCidadeSacado(String cidadeSacado) {
		this.cidadeSacado = cidadeSacado;
	}

	public String getUfSacado() {
		return ufSacado;
	}

	public void setUfSacado(String ufSacado) {
		this.ufSacado = ufSacado;
	}

	public String getCurso() {
		return curso;
	}

	public void setCurso(String curso) {
		this.curso = curso;
	}

	public String getInfoComplementar2() {
		return infoComplementar2;
	}

	public void setInfoComplementar2(String infoComplementar2) {
		this.infoComplementar2 = infoComplementar2;
	}

	public String getInstrucao1() {
		return instrucao1;
	}

	public void setInstrucao1(String instrucao1) {
		this.instrucao1 = instrucao1;
	}

	public String getInstrucao2() {
		return instrucao2;
	}

	public void setInstrucao2(String instrucao2) {
		this.instrucao2 = instrucao2;
	}

	public String getInstrucao3() {
		return instrucao3;
	}

	public void setInstrucao3(String instrucao3) {
		this.instrucao3 = instrucao3;
	}

	public String getInstrucao4() {
		return instrucao4;
	}

	public void setInstrucao4(String instrucao4) {
		this.instrucao4 = instrucao4;
	}

	public String getInstrucao5() {
		return instrucao5;
	}

	public void setInstrucao5(String instrucao5) {
		this.instrucao5 = instrucao5;
	}

	public String getBancoFormatted() {
		return bancoFormatted;
	}

	public void setBancoFormatted(String bancoFormatted) {
		this.bancoFormatted = bancoFormatted;
	}

	public String getCarteiraFormatted() {
		return carteiraFormatted;
	}

	public void setCarteiraFormatted(String carteiraFormatted) {
		this.carteiraFormatted = carteiraFormatted;
	}

	public String getAgenciaCendenteFormatted() {
		return agenciaCendenteFormatted;
	}

	public void setAgenciaCendenteFormatted(String agenciaCendenteFormatted) {
		this.agenciaCendenteFormatted = agenciaCendenteFormatted;
	}

	public String getNossoNumeroFormatted() {
		return nossoNumeroFormatted;
	}

	public void setNossoNumeroFormatted(String nossoNumeroFormatted) {
		this.nossoNumeroFormatted = nossoNumeroFormatted;
	}

	public String getValorBoletoFormatted() {
		return valorBoletoFormatted;
	}

	public void setValorBoletoFormatted(String valorBoletoFormatted) {
		this.valorBoletoFormatted = valorBoletoFormatted;
	}

	public String getLinhaDigitavelFormatted() {
		return linhaDigitavelFormatted;
	}

	public void setLinhaDigitavelFormatted(String linhaDigitavelFormatted) {
		this.linhaDigitavelFormatted = linhaDigitavelFormatted;
	}

	public Image getImgCodigoBarras() {
		return imgCodigoBarras;
	}

	public void setImgCodigoBarras(Image imgCodigoBarras) {
		this.imgCodigoBarras = imgCodigoBarras;
	}
}
