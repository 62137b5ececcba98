/*
 * Maps rows of tb_boleto_instrucao_bancaria to a bean through the swa persistency annotations.
 * Getters marked @Field map this table's own columns, and getters marked @Lookup read columns from
 * tb_encargo (alias e) or tb_desconto (alias d), which the default query joins in. Because both
 * joins also test associado_a, a row gets encargo values only when it is 'e' and desconto values
 * only when it is 'd'; in the other case those properties stay null. The bean also serves as an
 * IInstrucao that hands its descricao as the instruction text, and cloneInstrucao copies every
 * stored value into a new instance.
 */
package financeiro.persistencia.tables;

import base.gui.reports.pdf.IInstrucao;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_boleto_instrucao_bancaria", generator = "gen_tb_boleto_instrucao_bancaria",
	excludeFields = "")
@QueryDefault(alias = "bib",
	from = " tb_boleto_instrucao_bancaria bib left join tb_encargo e on e.id_encargo = bib.id_encargo_desconto and bib.associado_a = 'e' left join tb_desconto d on d.id_desconto = bib.id_encargo_desconto and bib.associado_a = 'd' ",
	where = " 1=1 ")
public class BoletoInstrucaoBancaria extends Base implements Serializable, IInstrucao {
	private Integer idBoletoInstrucaoBancaria;
	private Integer idBoleto;
	/**
	 * Refers to tb_encargo or tb_desconto depending on associadoA, so the same number means
	 * different records when associadoA changes.
	 */
	private Integer idEncargoOuDesconto;
	private Integer idTransacao;
	
	/**
	 * Values stored in associadoA; the default query's joins test only DESCONTO and ENCARGO.
	 */
	public final static Character DESCONTO = 'd';
	public final static Character ENCARGO = 'e';
	public final static Character CONVENIO = 'c';
	
	public final static String TAG_VALOR = "<VALOR>";
	public final static String TAG_DATA = "<DATA>";
	
	public final static String TAG_TURMA = "<TURMA>";
	public final static String TAG_CURSO = "<CURSO>";
	public final static String TAG_VALOR_A_PAGAR = "<VALOR_A_PAGAR>";
	
	private Character associadoA;
	private String descricao;
	private Date dataLimiteDesconto;
	private Double valor;
	private Integer _ordem;
	private Integer _unificaOrdem;
	private Integer _aplicarDescontoSobPerdaConvenio;
	private String _periodoEncargo;
	private Double _valorEncargo;
	
	
	/**
	 * Sets only the boleto link; every other property, including the primary key, stays null.
	 */
	public BoletoInstrucaoBancaria(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	public BoletoInstrucaoBancaria() {
	}
	
	/**
	 * @return Chave primária
	 */
	@Field(value = "id_boleto_instrucao_bancaria", isPrimaryKey = true)
	public Integer getIdBoletoInstrucaoBancaria() {
		return idBoletoInstrucaoBancaria;
	}
	
	public void setIdBoletoInstrucaoBancaria(Integer idBoletoInstrucaoBancaria) {
		this.idBoletoInstrucaoBancaria = idBoletoInstrucaoBancaria;
	}

	/**
	 * @return Identificador do boleto gerado
	 */
	@Field("id_boleto")
	public Integer getIdBoleto() {
		return idBoleto;
	}

	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	/**
	 * @return Descrição da instrução bancária
	 */
	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * @return Associado a encargo ou desconto
	 */
	@Field("associado_a")
	public Character getAssociadoA() {
		return associadoA;
	}

	public void setAssociadoA(Character associadoA) {
		this.associadoA = associadoA;
	}

	/**
	 * @return Identificador do encargo ou desconto da instituição
	 */
	@Field("id_encargo_desconto")
	public Integer getIdEncargoOuDesconto() {
		return idEncargoOuDesconto;
	}

	public void setIdEncargoOuDesconto(Integer idEncargoOuDesconto) {
		this.idEncargoOuDesconto = idEncargoOuDesconto;
	}

	@Override
	public String toString() {
		// Falls back to an empty string so a missing descricao never prints as "null".
		return descricao != null ? descricao : "";
	}
	
	@Override
	public String instrucao() {
		// Unlike toString, returns descricao as is, so it may be null.
		return descricao;
	}
	
	/**
	 * @return Data Limite desconto
	 */
	@Field("data_limite_desconto")
	public Date getDataLimiteDesconto() {
		return dataLimiteDesconto;
	}

	public void setDataLimiteDesconto(Date dataLimiteDesconto) {
		this.dataLimiteDesconto = dataLimiteDesconto;
	}

	/**
	 * @return Valor desconto
	 */
	@Field
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Lookup(columnAlias = "e", column = "ordem", alias =  "_ordem")
	public Integer get_ordem() {
		return _ordem;
	}

	public void set_ordem(Integer _ordem) {
		this._ordem = _ordem;
	}

	@Lookup(columnAlias = "e", column = "unifica_ordem", alias = "_unificaOrdem")
	public Integer get_unificaOrdem() {
		return _unificaOrdem;
	}

	public void set_unificaOrdem(Integer _unificaOrdem) {
		this._unificaOrdem = _unificaOrdem;
	}

	/**
	 * @return Identificador da transação
	 */
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	/**
	 * @return Aplicar o desconto sob a perda do convênio
	 */
	@Lookup(columnAlias = "d", column = "aplicar_desconto_sob_perda_convenio", alias = "_aplicarDescontoSobPerdaConvenio")
	public Integer get_aplicarDescontoSobPerdaConvenio() {
		return _aplicarDescontoSobPerdaConvenio;
	}

	public void set_aplicarDescontoSobPerdaConvenio(Integer _aplicarDescontoSobPerdaConvenio) {
		this._aplicarDescontoSobPerdaConvenio = _aplicarDescontoSobPerdaConvenio;
	}

	/**
	 * Copies all thirteen properties, the primary key included, so the copy refers to the same row
	 * until its id is cleared. Date is copied by reference, so both objects share one mutable
	 * java.sql.Date.
	 */
	public BoletoInstrucaoBancaria cloneInstrucao() {
		BoletoInstrucaoBancaria bib = new BoletoInstrucaoBancaria();
		
		bib.setIdBoletoInstrucaoBancaria(idBoletoInstrucaoBancaria);
		bib.setIdBoleto(idBoleto);
		bib.setIdEncargoOuDesconto(idEncargoOuDesconto);
		bib.setIdTransacao(idTransacao);
		bib.setAssociadoA(associadoA);
		bib.setDescricao(descricao);
		bib.setDataLimiteDesconto(dataLimiteDesconto);
		bib.setValor(valor);
		bib.set_ordem(_ordem);
		bib.set_unificaOrdem(_unificaOrdem);
		bib.set_aplicarDescontoSobPerdaConvenio(_aplicarDescontoSobPerdaConvenio);
		bib.set_periodoEncargo(_periodoEncargo);
		bib.set_valorEncargo(_valorEncargo);
		
		return bib;
	}

	/**
	 * Both encargo lookups below are filled only for rows whose associado_a is 'e'.
	 */
	@Lookup(columnAlias = "e", column = "periodo", alias = "_periodoEncargo")
	public String get_periodoEncargo() {
		return _periodoEncargo;
	}

	public void set_periodoEncargo(String _periodoEncargo) {
		this._periodoEncargo = _periodoEncargo;
	}

	@Lookup(columnAlias = "e", column = "valor", alias = "_valorEncargo")
	public Double get_valorEncargo() {
		return _valorEncargo;
	}

	public void set_valorEncargo(Double _valorEncargo) {
		this._valorEncargo = _valorEncargo;
	}
}
