/*
 * Describes a payment method row in tb_forma_pagamento: a description, due-day rules, a start
 * month and year, an installment count and several Integer flags. @ValidateDelete lists three
 * checks, each a table fragment whose id_forma_pagamento is compared with :pk, all carrying the
 * same in-use message. Most getters carry @Field with their column name; getDataFixa,
 * getDataPrimeiraParcela and isConsiderarSabado carry none.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * Each ValidateItem gives a table alias and a condition on the :pk placeholder for this record's
 * key; the three query strings use tab characters between the alias and where.
 */
@Table(value="tb_forma_pagamento", generator="gen_tb_forma_pagamento", excludeFields="")
@ValidateDelete(itens={
		@ValidateItem(query="tb_curso c\twhere c.id_forma_pagamento = :pk ",
				message="Não é possível excluir a Forma de Pagamento pois está em uso."),
		@ValidateItem(query="tb_curso_forma_pagamento cfp\twhere cfp.id_forma_pagamento = :pk ",
				message="Não é possível excluir a Forma de Pagamento pois está em uso."),
		@ValidateItem(query="tb_servico_forma_pagamento sfp\twhere sfp.id_forma_pagamento = :pk ",
				message="Não é possível excluir a Forma de Pagamento pois está em uso.")
})
public class FormaPagamento extends Base {
	private Integer idFormaPagamento;
	private String descricao;
	// Due day used together with tipoVencimento; Integer, so it is null until set.
	private Integer diaVencimento;
	private Integer mesInicio;
	private Integer anoInicio;
	// Values defined for tipoVencimento; because that field is a plain String, nothing in this
	// class checks it against them.
	public final static String DIA_UTIL = "DIA_UTIL";
	public final static String DIA_FIXO = "DIA_FIXO";
	public final static String VENCIMENTO_UTIL = "VENCIMENTO_UTIL";
	public final static String VENCIMENTO_UTIL_ANT = "VENCIMENTO_UTIL_ANT";
	private String tipoVencimento;
	// Installment count mapped to numero_parcelas; no range or minimum is enforced here.
	private Integer numeroParcelas;
	// These flags are Integer rather than boolean, so each may be null on a new instance and any
	// comparison made with them must allow for that.
	private Integer permiteVisualizarWeb;
	private Integer permiteAlterarDataPrimeiraParcela;
	// Neither dataFixa nor dataPrimeiraParcela has a @Field on its getter, unlike the mapped
	// Integer and String columns.
	private Date dataFixa;
	private Date dataPrimeiraParcela;
	// Primitive boolean that starts false and cannot be null; its getter is named
	// isConsiderarSabado and has no @Field.
	private boolean isConsiderarSabado = false;
	private Integer considerarDiaVencimentoDaMatriculaAnterior;
	private String status;
	
	/**
	 * @return the idFormaPagamento
	 */
	@Field(value="id_forma_pagamento", isPrimaryKey=true)
	public Integer getIdFormaPagamento() {
		return idFormaPagamento;
	}
	
	
	/**
	 * @param idFormaPagamento the idFormaPagamento to set
	 */
	public void setIdFormaPagamento(Integer idFormaPagamento) {
		this.idFormaPagamento = idFormaPagamento;
	}
	
	
	/**
	 * @return the descricao
	 */
	@Field
	public String getDescricao() {
		return descricao;
	}
	
	
	/**
	 * @param descricao the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	
	/**
	 * @return the diaVencimento
	 */
	@Field("dia_vencimento")
	public Integer getDiaVencimento() {
		return diaVencimento;
	}
	
	
	/**
	 * @param diaVencimento the diaVencimento to set
	 */
	public void setDiaVencimento(Integer diaVencimento) {
		this.diaVencimento = diaVencimento;
	}


	/**
	 * @return the mesInicio
	 */
	@Field("mes_inicio")
	public Integer getMesInicio() {
		return mesInicio;
	}


	/**
	 * @param mesInicio the mesInicio to set
	 */
	public void setMesInicio(Integer mesInicio) {
		this.mesInicio = mesInicio;
	}


	/**
	 * @return the anoInicio
	 */
	@Field("ano_inicio")
	public Integer getAnoInicio() {
		return anoInicio;
	}


	/**
	 * @param anoInicio the anoInicio to set
	 */
	public void setAnoInicio(Integer anoInicio) {
		this.anoInicio = anoInicio;
	}


	/**
	 * @return the numeroParcelas
	 */
	@Field("numero_parcelas")
	public Integer getNumeroParcelas() {
		return numeroParcelas;
	}


	/**
	 * @param numeroParcelas the numeroParcelas to set
	 */
	public void setNumeroParcelas(Integer numeroParcelas) {
		this.numeroParcelas = numeroParcelas;
	}

	/**
	 * @return the dataFixa
	 */
	public Date getDataFixa() {
		return dataFixa;
	}


	/**
	 * @param dataFixa the dataFixa to set
	 */
	public void setDataFixa(Date dataFixa) {
		this.dataFixa = dataFixa;
	}

	/**
	 * @return the tipoVencimento
	 */
	@Field("tipo_vencimento")
	public String getTipoVencimento() {
		return tipoVencimento;
	}
	
	
	/**
	 * @param tipoVencimento the tipoVencimento to set
	 */
	public void setTipoVencimento(String tipoVencimento) {
		this.tipoVencimento = tipoVencimento;
	}
	
	
	/**
	 * @return the permiteVisualizarWeb
	 */
	@Field("permite_visualizar_web")
	public Integer getPermiteVisualizarWeb() {
		return permiteVisualizarWeb;
	}
	
	
	/**
	 * @param permiteVisualizarWeb the permiteVisualizarWeb to set
	 */
	public void setPermiteVisualizarWeb(Integer permiteVisualizarWeb) {
		this.permiteVisualizarWeb = permiteVisualizarWeb;
	}
	
	// Mapped to the long column name given explicitly here, with the setter taking the same
	// Integer.
	@Field("permite_alterar_data_primeira_parcela")
	public Integer getPermiteAlterarDataPrimeiraParcela() {
		return permiteAlterarDataPrimeiraParcela;
	}

	public void setPermiteAlterarDataPrimeiraParcela(Integer permiteAlterarDataPrimeiraParcela) {
		this.permiteAlterarDataPrimeiraParcela = permiteAlterarDataPrimeiraParcela;
	}
	/**
	 * @return the dataPrimeiraParcela
	 */
	public Date getDataPrimeiraParcela() {
		return dataPrimeiraParcela;
	}
	
	
	/**
	 * @param dataPrimeiraParcela the dataPrimeiraParcela to set
	 */
	public void setDataPrimeiraParcela(Date dataPrimeiraParcela) {
		this.dataPrimeiraParcela = dataPrimeiraParcela;
	}

	
	public boolean isConsiderarSabado() {
		return isConsiderarSabado;
	}


	public void setConsiderarSabado(boolean isConsiderarSabado) {
		this.isConsiderarSabado = isConsiderarSabado;
	}
	
	// Integer flag mapped to considerar_dia_vencimento_da_matricula_anterior; null until set.
	@Field("considerar_dia_vencimento_da_matricula_anterior")
	public Integer getConsiderarDiaVencimentoDaMatriculaAnterior() {
		return considerarDiaVencimentoDaMatriculaAnterior;
	}


	public void setConsiderarDiaVencimentoDaMatriculaAnterior(Integer considerarDiaVencimentoDaMatriculaAnterior) {
		this.considerarDiaVencimentoDaMatriculaAnterior = considerarDiaVencimentoDaMatriculaAnterior;
	}

	// Status is free text mapped to the status column; no values for it are defined in this class.
	@Field("status")
	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}
}
