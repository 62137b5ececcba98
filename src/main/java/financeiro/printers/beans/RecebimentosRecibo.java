/*
 * Builds one row per receipt day and payment type from active receipt transactions, joined to bank
 * account and payment type, for a receipt printout. Getters marked @Field name plain columns.
 * Getters marked @Lookup insert SQL expressions into the select: sums of received, charge and
 * discount amounts per group, and correlated subqueries that gather cheque details and notes from
 * the active rows sharing the row's transaction id. The class-level default query supplies the
 * FROM, WHERE and GROUP BY that these expressions depend on.
 */
package financeiro.printers.beans;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Only rows with status 'ATIVO' are kept, and grouping uses the calendar date of data_recebimento
 * rather than the full timestamp, so receipts of one type on the same day fold into a single row.
 */
@Table(value = "tb_transacao_recebimento", excludeFields = "")
@QueryDefault(alias = "tr", 
	from = " tb_transacao_recebimento tr "
		 + " INNER JOIN   "
		 + " tb_agencia_conta ac ON ac.id_agencia_conta = tr.id_agencia_conta "
		 + " INNER JOIN   "
		 + " tb_tipo_recebimento trec ON trec.id_tipo_recebimento = tr.id_tipo_recebimento " , 
	where = " 1=1 and tr.status = 'ATIVO' ", 
	groupBy = " date(tr.data_recebimento),  trec.id_tipo_recebimento ")
public class RecebimentosRecibo extends Base {

	private Timestamp 	dataRecebimento;
	private Integer 	idAgenciaConta;
	private Integer 	idTipoRecebimento;
	private String 		descricao;
    private Integer     idTransacao;
    private Double      valorRecebido;
    private Double      valorEncargos;
    private Double      valorDescontos;
    private String      cheques;
    private String      observacoes;
	
	public RecebimentosRecibo(){}

    @Field("data_recebimento")
	public Timestamp getDataRecebimento() {
		return dataRecebimento;
	}
	
	public void setDataRecebimento(Timestamp dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

    @Field("id_agencia_conta")
    public Integer getIdAgenciaConta() {
        return idAgenciaConta;
    }
    
    public void setIdAgenciaConta(Integer idAgenciaConta) {
        this.idAgenciaConta = idAgenciaConta;
    }
    
    @Field("id_tipo_recebimento")
    public Integer getIdTipoRecebimento() {
        return idTipoRecebimento;
    }
    
    public void setIdTipoRecebimento(Integer idTipoRecebimento) {
        this.idTipoRecebimento = idTipoRecebimento;
    }
    
    /**
     * The value comes from the joined payment type table through its alias trec, so it only
     * resolves while that join stays in the default query.
     */
    @Lookup(columnAlias="trec", column="descricao", alias="descricao")
    public String getDescricao() {
        return descricao;
    }
    
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Field("id_transacao")
    public Integer getIdTransacao() {
        return idTransacao;
    }
    
    public void setIdTransacao(Integer idTransacao) {
        this.idTransacao = idTransacao;
    }      
    
    /**
     * The opening parenthesis sits in columnAlias and the closing one in column, so the two parts
     * make a valid expression only when joined with a dot, giving SUM(tr.valor_recebido) for each
     * group.
     */
    @Lookup(columnAlias="SUM(tr", column="valor_recebido)", alias="valorRecebido")
    public Double getValorRecebido() {
        return valorRecebido;
    }

    public void setValorRecebido(Double valorRecebido) {
        this.valorRecebido = valorRecebido;
    }
   
    @Lookup(columnAlias="SUM(tr", column="valor_encargos)", alias="valorEncargos")
    public Double getValorEncargos() {
        return valorEncargos;
    }
    
    public void setValorEncargos(Double valorEncargos) {
        this.valorEncargos = valorEncargos;
    }  
    
    @Lookup(columnAlias="SUM(tr", column="valor_descontos)", alias="valorDescontos")
    public Double getValorDescontos() {
        return valorDescontos;
    }

    public void setValorDescontos(Double valorDescontos) {
        this.valorDescontos = valorDescontos;
    }

    /**
     * This correlated subquery uses the outer row's transaction id, joins its active receipt rows
     * to their cheques, and concatenates serie/number-titular with '-' between entries, so two
     * cheques yield "s1/n1-t1-s2/n2-t2".
     */
    @Lookup(columnAlias=
		 "(SELECT GROUP_CONCAT(CONCAT(cq"
		 , column="serie,'/',cq.cheque_numero,'-',cq.titular) separator '-') "
		 + " FROM  tb_transacao_recebimento tr2 "
		 + " inner join tb_cheque cq on cq.id_cheque = tr2.id_cheque "
		 + " WHERE  tr.id_transacao = tr2.id_transacao "
		 + " and tr2.status = 'ATIVO')", alias="cheques")
    public String getCheques() {
        return cheques;
    }

    public void setCheques(String cheques) {
        this.cheques = cheques;
    }

    /**
     * It follows the same correlated pattern as cheques, joining the observacao values of the
     * transaction's active rows with newlines; Java turns the \n and \t escapes into real
     * characters inside the SQL text.
     */
    @Lookup(columnAlias=
    		"(SELECT GROUP_CONCAT(tr2"
    		, column="observacao separator '\n') "
    		+ " FROM  \ttb_transacao_recebimento tr2 "
    		+ " WHERE  "
    		+ "\ttr.id_transacao = tr2.id_transacao "
    		+ " and tr2.status = 'ATIVO')", alias="observacoes")
	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}
}
