/*
 * Maps a boleto row to the text of its printed form. The class annotations give tb_boleto as the
 * table, drop the audit columns, and define a default query that inner-joins the payer's profile
 * as pag on id_pagador, with a where clause, 1=1, that filters nothing. Getters annotated with
 * @Lookup read SQL expressions over b and pag, and several of those format the value in the
 * database. The remaining properties have no column binding and change only through their setters.
 * Every property is a String, so each value is already text for printing.
 */
package financeiro.persistencia.tables.api.financeiro;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.RestEntity;

/**
 * The printable content of a boleto (the fields of its printed form). For a gateway boleto the
 * values the gateway registered are read from tb_boleto and its payer; the rest are set by the
 * printing code.
 */
@Table(value = "tb_boleto", excludeFields = { "id_org", "id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao" })
@QueryDefault(alias = "b", from = " tb_boleto b join tb_perfil pag on (pag.id_perfil = b.id_pagador) ", where = " 1=1 ")
public class BoletoContentRest extends RestEntity implements Serializable {
	// Primary key of tb_boleto, marked isPrimaryKey on its getter; it is held as a String, like
	// every other property here.
	private String idBoleto;
	private String dataVencimento;
	// Read from pag.nome, which comes through the inner join, so a boleto with no matching
	// tb_perfil row for id_pagador is missing from the default query.
	private String nomeSacado;
	// No annotation binds this or the other payer address properties to a column; they stay null
	// until set.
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
	private String noDocumento;
	private String dataDocumento;
	private String especieDocumento;
	private String aceite;
	private String dataProcessamento;
	// Despite the Formatted suffix, carries no lookup and receives no formatting here.
	private String carteiraFormatted;
	private String valorBoletoFormatted;
	private String cedente;
	private String agenciaCedenteFormatted;
	private String codigoCedente;
	private String localPagamento;
	private String bancoFormatted;
	// The lookup copies nosso_numero as stored and applies no formatting of its own.
	private String nossoNumeroFormatted;
	private String linhaDigitavelFormatted;
	private String unidadeCedente;
	private String enderecoCedente;
	private String ufEnderecoCedente;
	private String cepEnderecoCedente;
	private String cnpjCedente;
	private String localPagamento2;
	// Read unchanged from the codigo_barras column.
	private String codigoBarras;

	@Field(value = "id_boleto", isPrimaryKey = true)
	public String getIdBoleto() {
		return idBoleto;
	}

	public void setIdBoleto(String idBoleto) {
		this.idBoleto = idBoleto;
	}

	// The column is a whole SQL expression that already names b, so no columnAlias is given;
	// date_format with '%d/%m/%Y' yields day/month/four-digit year, and a null data_vencimento
	// yields null.
	@Lookup(column = "date_format(b.data_vencimento, '%d/%m/%Y')", alias = "dataVencimento")
	public String getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	// columnAlias pag selects the joined payer profile, not the boleto row.
	@Lookup(columnAlias = "pag", column = "nome", alias = "nomeSacado")
	public String getNomeSacado() {
		return nomeSacado;
	}

	public void setNomeSacado(String nomeSacado) {
		this.nomeSacado = nomeSacado;
	}

	// Plain accessor with no column binding; it starts null and holds what setCpfSacado was given.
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

	// The five instruction lines have no column binding; each is read back exactly as set.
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

	// Reads b.id_boleto, the same column as the primary key, so the document number printed is the
	// boleto's own id.
	@Lookup(columnAlias = "b", column = "id_boleto", alias = "noDocumento")
	public String getNoDocumento() {
		return noDocumento;
	}

	public void setNoDocumento(String noDocumento) {
		this.noDocumento = noDocumento;
	}

	// The document date is the boleto's issue date, data_emissao, in the same day/month/year form
	// as the due date.
	@Lookup(column = "date_format(b.data_emissao, '%d/%m/%Y')", alias = "dataDocumento")
	public String getDataDocumento() {
		return dataDocumento;
	}

	public void setDataDocumento(String dataDocumento) {
		this.dataDocumento = dataDocumento;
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

	// Not looked up, unlike the two dates above, so it holds only what was set and stays null
	// otherwise.
	public String getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(String dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
	}

	public String getCarteiraFormatted() {
		return carteiraFormatted;
	}

	public void setCarteiraFormatted(String carteiraFormatted) {
		this.carteiraFormatted = carteiraFormatted;
	}

	// format with 2 decimals and the pt_BR locale uses a dot for thousands and a comma for
	// decimals: 1234.5 becomes 1.234,50. The result is text and is not parsed back into a number.
	@Lookup(column = "format(b.valor_boleto, 2, 'pt_BR')", alias = "valorBoletoFormatted")
	public String getValorBoletoFormatted() {
		return valorBoletoFormatted;
	}

	public void setValorBoletoFormatted(String valorBoletoFormatted) {
		this.valorBoletoFormatted = valorBoletoFormatted;
	}

	// The cedente properties have no column binding and stay null until set.
	public String getCedente() {
		return cedente;
	}

	public void setCedente(String cedente) {
		this.cedente = cedente;
	}

	public String getAgenciaCedenteFormatted() {
		return agenciaCedenteFormatted;
	}

	public void setAgenciaCedenteFormatted(String agenciaCedenteFormatted) {
		this.agenciaCedenteFormatted = agenciaCedenteFormatted;
	}

	public String getCodigoCedente() {
		return codigoCedente;
	}

	public void setCodigoCedente(String codigoCedente) {
		this.codigoCedente = codigoCedente;
	}

	public String getLocalPagamento() {
		return localPagamento;
	}

	public void setLocalPagamento(String localPagamento) {
		this.localPagamento = localPagamento;
	}

	public String getBancoFormatted() {
		return bancoFormatted;
	}

	public void setBancoFormatted(String bancoFormatted) {
		this.bancoFormatted = bancoFormatted;
	}

	@Lookup(columnAlias = "b", column = "nosso_numero", alias = "nossoNumeroFormatted")
	public String getNossoNumeroFormatted() {
		return nossoNumeroFormatted;
	}

	public void setNossoNumeroFormatted(String nossoNumeroFormatted) {
		this.nossoNumeroFormatted = nossoNumeroFormatted;
	}

	// Copied unchanged from linha_digitavel; no grouping or spacing is added in the lookup.
	@Lookup(columnAlias = "b", column = "linha_digitavel", alias = "linhaDigitavelFormatted")
	public String getLinhaDigitavelFormatted() {
		return linhaDigitavelFormatted;
	}

	public void setLinhaDigitavelFormatted(String linhaDigitavelFormatted) {
		this.linhaDigitavelFormatted = linhaDigitavelFormatted;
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

	// A second payment place line, separate from localPagamento; neither is derived from the
	// other.
	public String getLocalPagamento2() {
		return localPagamento2;
	}

	public void setLocalPagamento2(String localPagamento2) {
		this.localPagamento2 = localPagamento2;
	}

	// The lookup reads codigo_barras as text.
	@Lookup(columnAlias = "b", column = "codigo_barras", alias = "codigoBarras")
	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}
}
