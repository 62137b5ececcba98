/*
 * Describes a search over discount coupons linked to contracts. The QueryDefault joins each
 * contract-coupon link (alias ccd) to its coupon, contract, base course, course, student and
 * academic period, and left-joins the agreement and the creating user. Each getter's @Lookup names
 * the alias and column that fill that property, while the @Field getters name bare columns. The
 * where clause 1=1 is always true, so every joined row qualifies.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Inner joins drop any link whose coupon, contract, base course, course, student or period row is
 * missing. Only the agreement (c) and the creating user (u1) are optional, and their columns come
 * back null when absent.
 */
@Table(value = "tb_xxx", excludeFields = "")
@QueryDefault(alias = "ccd", from = " tb_contrato_cupom_desconto ccd "
    		+ "    	join tb_cupom_desconto cd "
    		+ "		 on (cd.id_cupom_desconto = ccd.id_cupom_desconto) "
    		+ "		join tb_contrato con " 
    		+ "			 on (con.id_contrato = ccd.id_contrato) "
    		+ "		join tb_curso_base cb" 
    		+ "			 on (cb.id_curso_base = con.id_curso_base) "
    		+ "		join tb_curso cur" 
    		+ "				 on (cur.id_curso = con.id_curso) "
    		+ "		join tb_aluno a" 
    		+ "					 on (a.id_aluno = con.id_aluno) "
    		+ "		join tb_periodo_letivo pl"
    		+ "		 on (pl.id_periodo_letivo = con.id_periodo_letivo) "
    		+ "		left join tb_convenio c"
    		+ "			 on (c.id_convenio = cd.id_convenio)  " 
    		+ "		left join tb_usuario u1 "
            + "		 on (ccd.id_usuario_criacao = u1.id_usuario) "
    		, where = " 1=1 ")
public class PesquisaCuponsContrato extends Base{
    private String ra; 
    private String nomeAluno; 
    private String cursoBase; 
    private String nomeMatrizReduzido; 
    private String nomeMatriz; 
    private String descricaoConvenio; 
    private String codigoCupom; 
    private Date dataCriacao;
    private Date dataVigenciaInicio; 
    private Date dataVigenciaFim; 
    private String usuarioCadastro;
    private Integer idPeriodoLetivo;
    private Integer idContrato;
    private String tipoConvenio;
    private Double valor;
    private Integer idContratoCupomDesconto;
    
    public PesquisaCuponsContrato() {
    	super();
    }

	@Lookup(columnAlias = "a", column = "ra", alias = "ra")
	public String getRa() {
		return ra;
	}

	public void setRa(String ra) {
		this.ra = ra;
	}

	@Lookup(columnAlias = "a", column = "nome", alias = "nomeAluno")
	public String getNomeAluno() {
		return nomeAluno;
	}

	public void setNomeAluno(String nomeAluno) {
		this.nomeAluno = nomeAluno;
	}

	@Lookup(columnAlias = "cb", column = "nome_para_impressao", alias = "cursoBase")
	public String getCursoBase() {
		return cursoBase;
	}

	public void setCursoBase(String cursoBase) {
		this.cursoBase = cursoBase;
	}

	@Lookup(columnAlias = "cur", column = "nome_red", alias = "nomeMatrizReduzido")
	public String getNomeMatrizReduzido() {
		return nomeMatrizReduzido;
	}

	public void setNomeMatrizReduzido(String nomeMatrizReduzido) {
		this.nomeMatrizReduzido = nomeMatrizReduzido;
	}

	@Lookup(columnAlias = "cur", column = "nome", alias = "nomeMatriz")
	public String getNomeMatriz() {
		return nomeMatriz;
	}

	public void setNomeMatriz(String nomeMatriz) {
		this.nomeMatriz = nomeMatriz;
	}

	/**
	 * Null when the coupon has no agreement, because tb_convenio is left-joined through
	 * cd.id_convenio.
	 */
	@Lookup(columnAlias = "c", column = "descricao", alias = "descricaoConvenio")
	public String getDescricaoConvenio() {
		return descricaoConvenio;
	}

	public void setDescricaoConvenio(String descricaoConvenio) {
		this.descricaoConvenio = descricaoConvenio;
	}

	@Field(value = "valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Lookup(columnAlias = "cd", column = "codigo_cupom", alias = "codigoCupom")
	public String getCodigoCupom() {
		return codigoCupom;
	}

	public void setCodigoCupom(String codigoCupom) {
		this.codigoCupom = codigoCupom;
	}

	/**
	 * Taken from con.id_contrato, which equals ccd.id_contrato because of the join condition.
	 */
	@Lookup(columnAlias = "con", column = "id_contrato", alias = "idContrato")
	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	/**
	 * Reads the same column as descricaoConvenio (c.descricao), so both properties carry identical
	 * text, and both are null when there is no agreement.
	 */
	@Lookup(columnAlias = "c", column = "descricao", alias = "tipoConvenio")
	public String getTipoConvenio() {
		return tipoConvenio;
	}

	public void setTipoConvenio(String tipoConvenio) {
		this.tipoConvenio = tipoConvenio;
	}

	/**
	 * Like valor, read as a bare column name rather than through a join alias.
	 */
	@Field(value = "data_criacao")
	public Date getDataCriacao() {
		return dataCriacao;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	/**
	 * Contract start of validity, not the coupon's own dates.
	 */
	@Lookup(columnAlias = "con", column = "data_vigencia_inicio", alias = "dataVigenciaInicio")
	public Date getDataVigenciaInicio() {
		return dataVigenciaInicio;
	}

	public void setDataVigenciaInicio(Date dataVigenciaInicio) {
		this.dataVigenciaInicio = dataVigenciaInicio;
	}

	/**
	 * Reads data_vigencia_termino, so the property name differs from the column name.
	 */
	@Lookup(columnAlias = "con", column = "data_vigencia_termino", alias = "dataVigenciaFim")
	public Date getDataVigenciaFim() {
		return dataVigenciaFim;
	}

	public void setDataVigenciaFim(Date dataVigenciaFim) {
		this.dataVigenciaFim = dataVigenciaFim;
	}

	/**
	 * Null when the link has no creating user or no matching tb_usuario row, since u1 is
	 * left-joined.
	 */
	@Lookup(columnAlias = "u1", column = "nome", alias = "usuarioCadastro")
	public String getUsuarioCadastro() {
		return usuarioCadastro;
	}

	public void setUsuarioCadastro(String usuarioCadastro) {
		this.usuarioCadastro = usuarioCadastro;
	}

	/**
	 * Taken from the coupon (cd.id_periodo_letivo), not from the contract, even though the period
	 * join uses con.id_periodo_letivo, so the two ids can differ.
	 */
	@Lookup(columnAlias = "cd", column = "id_periodo_letivo", alias = "idPeriodoLetivo")
	public Integer getIdPeriodoLetivo() {
		return idPeriodoLetivo;
	}

	public void setIdPeriodoLetivo(Integer idPeriodoLetivo) {
		this.idPeriodoLetivo = idPeriodoLetivo;
	}

	/**
	 * Identifies the contract-coupon link row behind each result, although it is not flagged as a
	 * primary key here.
	 */
	@Field(value = "id_contrato_cupom_desconto")
	public Integer getIdContratoCupomDesconto() {
		return idContratoCupomDesconto;
	}

	public void setIdContratoCupomDesconto(Integer idContratoCupomDesconto) {
		this.idContratoCupomDesconto = idContratoCupomDesconto;
	}
    
}
