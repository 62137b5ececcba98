/*
 * Maps tb_boleto rows to a bean and uses the default query to join in the payment method, the
 * payer profile, the organization and, optionally, the boleto file. @Field getters map the
 * boleto's own columns, and @Lookup getters bring in the payer name from tb_perfil, the
 * organization description from tb_org and the file name from tb_boleto_arquivo. Column
 * liberado_web is read twice: once as liberadoWeb through @Field and once as liberadoWebOrigem
 * through a @Lookup on alias b. After a load the two therefore hold the same value, and a caller
 * can compare them to see whether liberadoWeb was changed. The five instruction strings carry no
 * mapping annotation.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The joins to method, profile and organization are inner joins, so a boleto missing any of them
 * is left out of the default query. Only the file join is a left join, which leaves _boletoArquivo
 * null when there is no file.
 */
@Table(value = "tb_boleto", generator = "gen_tb_boleto", excludeFields = "")
@QueryDefault(alias = "b",
	from = "tb_boleto b \t" + 
					"inner join tb_metodo_recebimento mr \t" +
					"on mr.id_metodo_recebimento = b.id_metodo_recebimento  inner join tb_perfil pf \t\t\t\t" +
					"on pf.id_perfil = b.id_pagador  inner join tb_org o \t\t\t\t\t" +
					"on o.id_org = b.id_org left join tb_boleto_arquivo ba ON (ba.id_boleto_arquivo = b.id_boleto_arquivo) ", where = " b.id_metodo_recebimento = mr.id_metodo_recebimento ")
public class BoletoLiberacao extends Base{


	private Integer idBoleto;
	private Integer idMetodoRecebimento;
	/**
	 * Stored as an Integer flag in liberado_web; see liberadoWebOrigem for the second read of the
	 * same column.
	 */
	private Integer liberadoWeb;
	private String nossoNumero;
	/**
	 * Maps to column digito_verificador.
	 */
	private String dv;
	private String status;
	private Double valorBoleto;
	private Date dataVencimento;
	private Date dataEmissao;
	private Date dataRemessa;
	private String arquivoRemessa;
	private Integer idPagador;
	private String nome;
	private String instrucao1;
	private String instrucao2;
	private String instrucao3;
	private String instrucao4;
	private String instrucao5;
	private String organizacao;
	private Integer liberadoWebOrigem;
	private String _boletoArquivo;

	

	@Field("id_boleto")
	public Integer getIdBoleto() {
		return idBoleto;
	}

	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	@Field("id_metodo_recebimento")
	public Integer getIdMetodoRecebimento() {
		return idMetodoRecebimento;
	}

	public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
		this.idMetodoRecebimento = idMetodoRecebimento;
	}

	@Field("liberado_web")
	public Integer getLiberadoWeb() {
		return liberadoWeb;
	}

	public void setLiberadoWeb(Integer liberadoWeb) {
		this.liberadoWeb = liberadoWeb;
	}


	@Field("valor_boleto")
	public Double getValorBoleto() {
		return valorBoleto;
	}

	public void setValorBoleto(Double valorBoleto) {
		this.valorBoleto = valorBoleto;
	}

	@Field("data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field("data_emissao")
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	@Field("data_remessa")
	public Date getDataRemessa() {
		return dataRemessa;
	}

	public void setDataRemessa(Date dataRemessa) {
		this.dataRemessa = dataRemessa;
	}

	/**
	 * The payer's name, taken from the profile row whose id_perfil equals b.id_pagador.
	 */
	@Lookup(columnAlias = "pf", column = "nome", alias = "nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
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

	@Field("nosso_numero")
	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	@Field("digito_verificador")
	public String getDv() {
		return dv;
	}

	public void setDv(String dv) {
		this.dv = dv;
	}

	@Lookup(columnAlias = "b", column = "id_pagador", alias = "idPagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	/**
	 * Organization description, taken from the row joined on b.id_org.
	 */
	@Lookup(columnAlias = "o", column = "descricao", alias = "organizacao")
	public String getOrganizacao() {
		return organizacao;
	}

	public void setOrganizacao(String organizacao) {
		this.organizacao = organizacao;
	}

	/**
	 * Reads the same liberado_web column as getLiberadoWeb, so after a load it holds the value the
	 * database had.
	 */
	@Lookup(columnAlias = "b", column = "liberado_web", alias = "liberadoWebOrigem")
	public Integer getLiberadoWebOrigem() {
		return liberadoWebOrigem;
	}

	public void setLiberadoWebOrigem(Integer liberadoWebOrigem) {
		this.liberadoWebOrigem = liberadoWebOrigem;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("arquivo_remessa")
	public String getArquivoRemessa() {
		return arquivoRemessa;
	}

	public void setArquivoRemessa(String arquivoRemessa) {
		this.arquivoRemessa = arquivoRemessa;
	}

	/**
	 * Null when the boleto has no id_boleto_arquivo or no matching file row, because of the left
	 * join.
	 */
	@Lookup(columnAlias = "ba", column = "nome_arquivo", alias = "_boletoArquivo")
	public String get_boletoArquivo() {
		return _boletoArquivo;
	}


	public void set_boletoArquivo(String _boletoArquivo) {
		this._boletoArquivo = _boletoArquivo;
	}

	

	
}
