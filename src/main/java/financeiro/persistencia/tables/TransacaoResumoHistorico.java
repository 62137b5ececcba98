/*
 * Maps one summary row per transaction that has receipt-history rows marked DELETE. The row brings
 * together the transaction's account plan, payer, optional enrollment, class, physical unit,
 * non-cancelled bank slip, receiving method, the history rows and the user recorded on them. The
 * class-level QueryDefault supplies the joins, the filter and the grouping. Field getters read
 * columns of tb_transacao, and each Lookup names a column or SQL expression under one of the
 * query's aliases. Because rows are grouped by t.id_transacao, the tr sums add up that
 * transaction's matching history rows. Setters only store values, so nothing here computes or
 * checks them.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Deprecated. The pc and p inner joins carry no ON clause; the where string supplies their
 * conditions (account plan id, payer id and payer type), so removing those conditions from where
 * would turn them into cross joins. tr is an inner join and acao_historico = 'DELETE' keeps only
 * deletion history rows, so a transaction without such rows never appears. m joins only for payers
 * of type 'MATRICULA'. b joins only when neither the transaction nor the slip is 'CANCELADO'.
 * groupBy t.id_transacao collapses the history rows to one row per transaction.
 */
@Deprecated
@Table(value = "tb_transacao", generator = "gen_tb_transacao", excludeFields = "")
@QueryDefault(alias = "t", 
from = "tb_transacao t " +
		"inner join tb_plano_conta pc " +
		"inner join tb_pagador p " +
		"left join tb_matricula m on (p.id_pagador = m.id_matricula and p.tipo = 'MATRICULA') " +  
		"left join tb_turma tur on (p.id_turma = tur.id_turma) "  +
		"left join tb_unidade_fisica uf on (uf.id_unidade_fisica = tur.id_unidade_fisica) " +
		"left join tb_boleto b on (b.id_transacao = t.id_transacao and t.status <> 'CANCELADO' and b.status <> 'CANCELADO') " +
		"left join tb_metodo_recebimento mr on (mr.id_metodo_recebimento = b.id_metodo_recebimento) " +
		"inner join hist_tb_transacao_recebimento tr on (tr.id_transacao = t.id_transacao) " + 
		"left join tb_usuario u on (tr.id_usuario_historico = u.id_usuario)",
where = " t.id_pagador = p.id_pagador " +
" and t.tipo_pagador = p.tipo " +
" and tr.acao_historico = 'DELETE'" +
" and t.id_plano_conta = pc.id_plano_conta ",
groupBy = "t.id_transacao")
public class TransacaoResumoHistorico extends Base implements Serializable {

	
	/**
	 * Wrapper types let each value stay null when the joined row or column gives nothing.
	 */
	private Integer idTransacao;
	private Integer idPagador;
	private String tipoPagador; 
	private String ra;
	private String nome;
	private Integer index1;
	private Date dataVencimento; 
	private Date dataEmissao; 
	private Double valorOriginal;
	private Double valor; 
	private String situacao; 
	private String status; 
	private String origem;
	private String motivo;
	
	/**
	 * Period and course come from the payer row p. Class and shift come from tur, joined through
	 * p.id_turma, and the unit comes from uf, joined through the class. The class and unit values
	 * are null when the payer has no matching class.
	 */
	private Integer idPeriodoLetivo;
	private String periodoLetivo;
	private Integer idCurso;
	private String curso;
	private Integer idTurma;
	private String turma;
	private String turno;
	private Integer idUnidadeFisica; 
	private String unidadeFisica;
	
	/**
	 * Bank-slip data from b; all null when no slip joins, including when the transaction or the
	 * slip is 'CANCELADO'.
	 */
	private Integer idBoleto; 
	private String nossoNumero; 
	private String digitoVerificador; 
	private Date dataRemessa;
	private String arquivoRemessa;

	/**
	 * The five money fields are rounded to two decimals in SQL. The first three sum tr rows; the
	 * last two come from subqueries on tb_transacao_item.
	 */
	private Integer idTransacaoRecebimento;
	private Date dataRecebimento;
	private Double valorPago; 
	private Double valorEncargos; 
	private Double valorDescontos; 
	private Double valorConvenios; 
	private Double valorPagador; 
	
	/**
	 * Account plan data from pc, matched in the where clause on t.id_plano_conta.
	 */
	private Integer idPlanoConta;
	private String planoConta;
	private String codigoPlanoConta; 
	private String operacaoPlanoConta;
	
	/**
	 * The receiving method is reachable only through b, so it is null whenever no slip joins.
	 * statusMatricula is null unless the payer type is 'MATRICULA'.
	 */
	private Integer idMetodoRecebimento; 
	private String metodoRecebimento;
	private String statusMatricula; 
	
	/**
	 * Reason from the history row, and the name of the user matched on tr.id_usuario_historico;
	 * the name is null when no user row matches.
	 */
	private String motivoRecebimento; 
	private String usuario; 

	
	/**
	 * Primary key; the default query also groups by this id, so each instance stands for one
	 * transaction.
	 */
	@Field(value = "id_transacao", isPrimaryKey = true)
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field(value = "id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	/**
	 * The where clause requires this and idPagador to equal p.tipo and p.id_pagador, so a
	 * transaction whose payer row is missing does not appear at all.
	 */
	@Field(value = "tipo_pagador")
	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}
	
	/**
	 * Taken from p rather than m, so it does not depend on the 'MATRICULA' join condition.
	 */
	@Lookup(columnAlias = "p", column = "ra", alias = "ra")  
    public String getRa() {
        return ra;
    }

    public void setRa(String ra) {
        this.ra = ra;
    }

    @Lookup(columnAlias = "p", column = "nome", alias = "nome")  
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

	@Field(value = "data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field(value = "data_emissao")
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	@Field(value = "valor_original")
	public Double getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	@Field
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field()
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	@Field
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field
	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	/**
	 * Period and course ids come from p, not from the class row, so they do not depend on the tur
	 * join.
	 */
	@Lookup(columnAlias = "p", column = "id_periodo_letivo", alias = "idPeriodoLetivo")  
    public Integer getIdPeriodoLetivo() {
        return idPeriodoLetivo;
    }

    public void setIdPeriodoLetivo(Integer idPeriodoLetivo) {
        this.idPeriodoLetivo = idPeriodoLetivo;
    }

    @Lookup(columnAlias = "p", column = "periodo_letivo", alias = "periodoLetivo")  
    public String getPeriodoLetivo() {
        return periodoLetivo;
    }

    public void setPeriodoLetivo(String periodoLetivo) {
        this.periodoLetivo = periodoLetivo;
    }

    @Lookup(columnAlias = "p", column = "id_curso", alias = "idCurso")  
	public Integer getIdCurso() {
		return idCurso;
	}

	public void setIdCurso(Integer idCurso) {
		this.idCurso = idCurso;
	}

	@Lookup(columnAlias = "p", column = "curso", alias = "curso")  
	public String getCurso() {
		return curso;
	}

	public void setCurso(String curso) {
		this.curso = curso;
	}

	@Lookup(columnAlias = "tur", column = "id_turma", alias = "idTurma")  
    public Integer getIdTurma() {
        return idTurma;
    }

    public void setIdTurma(Integer idTurma) {
        this.idTurma = idTurma;
    }

    /**
     * Class name is tur.nome, while the unit name further down is uf.nome: two lookups of a column
     * called nome under different aliases.
     */
    @Lookup(columnAlias = "tur", column = "nome", alias = "turma")  
    public String getTurma() {
        return turma;
    }

    public void setTurma(String turma) {
        this.turma = turma;
    }
    
    @Lookup(columnAlias = "uf", column = "id_unidade_fisica", alias = "idUnidadeFisica")  
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	@Lookup(columnAlias = "uf", column = "nome", alias = "unidadeFisica")  
	public String getUnidadeFisica() {
		return unidadeFisica;
	}

	public void setUnidadeFisica(String unidadeFisica) {
		this.unidadeFisica = unidadeFisica;
	}
	
	/**
	 * Every b lookup is null when the slip join fails; a transaction with status 'CANCELADO'
	 * yields null here even if a slip row exists for it.
	 */
	@Lookup(columnAlias = "b", column = "id_boleto", alias = "idBoleto")
	public Integer getIdBoleto() {
		return idBoleto;
	}

	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}

	@Lookup(columnAlias = "b", column = "nosso_numero", alias = "nossoNumero")
	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}
	
	@Lookup(columnAlias = "b", column = "digito_verificador", alias = "digitoVerificador")
	public String getDigitoVerificador() {
		return digitoVerificador;
	}

	public void setDigitoVerificador(String digitoVerificador) {
		this.digitoVerificador = digitoVerificador;
	}
	
	@Lookup(columnAlias = "b", column = "data_remessa", alias = "dataRemessa")
	public Date getDataRemessa() {
		return dataRemessa;
	}

	public void setDataRemessa(Date dataRemessa) {
		this.dataRemessa = dataRemessa;
	}
	
	@Lookup(columnAlias = "b", column = "arquivo_remessa", alias = "arquivoRemessa")
	public String getArquivoRemessa() {
		return arquivoRemessa;
	}

	public void setArquivoRemessa(String arquivoRemessa) {
		this.arquivoRemessa = arquivoRemessa;
	}

	@Lookup(columnAlias = "tr", column = "id_transacao_recebimento", alias = "idTransacaoRecebimento")  
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}

	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}

	@Lookup(columnAlias = "tr", column = "data_recebimento", alias = "dataRecebimento")  
	public Date getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	/**
	 * An empty columnAlias with a full SQL expression in column. This one sums tr.valor_recebido
	 * over the grouped history rows and rounds to two places; for example, rows of 30.00 and 20.50
	 * give 50.50.
	 */
	@Lookup(columnAlias = "", column = "round(sum(tr.valor_recebido),2)", alias = "valorPago")  
	public Double getValorPago() {
		return valorPago;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	/**
	 * Same pattern for charges. There is no ifnull here, so if every grouped row holds null
	 * valor_encargos, the sum is null, not 0.
	 */
	@Lookup(columnAlias = "", column = "round(sum(tr.valor_encargos),2)", alias = "valorEncargos")  
	public Double getValorEncargos() {
		return valorEncargos;
	}

	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}

	/**
	 * Same pattern for discounts, summed from tr.valor_descontos.
	 */
	@Lookup(columnAlias = "", column = "round(sum(tr.valor_descontos),2)", alias = "valorDescontos")  
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	/**
	 * The where clause joins this id to pc, so a returned row always has a matching account plan
	 * row for the three pc lookups below.
	 */
	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Lookup(columnAlias = "pc", column = "descricao", alias = "planoConta")  
	public String getPlanoConta() {
		return planoConta;
	}

	public void setPlanoConta(String planoConta) {
		this.planoConta = planoConta;
	}

	@Lookup(columnAlias = "pc", column = "codigo", alias = "codigoPlanoConta")  
	public String getCodigoPlanoConta() {
		return codigoPlanoConta;
	}

	public void setCodigoPlanoConta(String codigoPlanoConta) {
		this.codigoPlanoConta = codigoPlanoConta;
	}

	@Lookup(columnAlias = "pc", column = "operacao", alias = "operacaoPlanoConta")  
	public String getOperacaoPlanoConta() {
		return operacaoPlanoConta;
	}

	public void setOperacaoPlanoConta(String operacaoPlanoConta) {
		this.operacaoPlanoConta = operacaoPlanoConta;
	}

	/**
	 * mr joins on b.id_metodo_recebimento, so the method is known only for transactions with a
	 * non-cancelled slip.
	 */
	@Lookup(columnAlias = "mr", column = "id_metodo_recebimento", alias = "idMetodoRecebimento")  
	public Integer getIdMetodoRecebimento() {
		return idMetodoRecebimento;
	}

	public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
		this.idMetodoRecebimento = idMetodoRecebimento;
	}

	@Lookup(columnAlias = "mr", column = "nome", alias = "metodoRecebimento")  
	public String getMetodoRecebimento() {
		return metodoRecebimento;
	}

	public void setMetodoRecebimento(String metodoRecebimento) {
		this.metodoRecebimento = metodoRecebimento;
	}
	
	/**
	 * Correlated subquery over tb_transacao_item rows with a convenio id, so it does not depend on
	 * the grouped tr rows. ifnull turns "no such items" into 0. For example, items of 100.00 and
	 * 50.00 with id_convenio set give 150.00.
	 */
	@Lookup(columnAlias = "", column = "ifnull((select round(sum(valor),2) from tb_transacao_item where id_transacao = t.id_transacao and id_convenio is not null),0)", alias = "valorConvenios")  
	public Double getValorConvenios() {
		return valorConvenios;
	}

	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}
	
	/**
	 * Same subquery for items carrying an id_pagador. An item with both ids set counts in this sum
	 * and in valorConvenios.
	 */
	@Lookup(columnAlias = "", column = "ifnull((select round(sum(valor),2) from tb_transacao_item where id_transacao = t.id_transacao and id_pagador is not null),0)", alias = "valorPagador")  
	public Double getValorPagador() {
		return valorPagador;
	}

	public void setValorPagador(Double valorPagador) {
		this.valorPagador = valorPagador;
	}

	/**
	 * Read from the payer row p.
	 */
	@Lookup(columnAlias = "p", column = "index1", alias = "index1")  
	public Integer getIndex1() {
		return index1;
	}

	public void setIndex1(Integer index1) {
		this.index1 = index1;
	}
	
	/**
	 * m joins only when p.tipo is 'MATRICULA' and p.id_pagador equals m.id_matricula, so any other
	 * payer type gets null.
	 */
	@Lookup(columnAlias = "m", column = "status", alias = "statusMatricula")  
	public String getStatusMatricula() {
		return statusMatricula;
	}

	public void setStatusMatricula(String statusMatricula) {
		this.statusMatricula = statusMatricula;
	}

	@Field
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	/**
	 * Shift comes from tur, so it is null whenever the class join fails.
	 */
	@Lookup(columnAlias = "tur", column = "turno", alias = "turno")  
	public String getTurno() {
		return turno;
	}

	public void setTurno(String turno) {
		this.turno = turno;
	}

	/**
	 * Read from the history row, unlike motivo above, which is a Field rather than a tr lookup.
	 */
	@Lookup(columnAlias = "tr", column = "motivo", alias = "motivoRecebimento")  
	public String getMotivoRecebimento() {
		return motivoRecebimento;
	}

	public void setMotivoRecebimento(String motivoRecebimento) {
		this.motivoRecebimento = motivoRecebimento;
	}
	
	/**
	 * Name from tb_usuario joined on tr.id_usuario_historico, selected under the alias
	 * nomeUsuario.
	 */
	@Lookup(columnAlias = "u", column = "nome", alias = "nomeUsuario")  
	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
}
