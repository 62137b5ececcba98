/*
 * Maps one discount applied to a receivable transaction: a row of
 * tb_transacao_recebimento_desconto, keyed by id_transacao_recebimento_desconto and pointing at
 * the receipt and at a row in tb_desconto. The default query comma-joins the receipt table with
 * this one and left-joins tb_desconto, with the where clause tying each discount to its receipt.
 * Only discounts whose receipt row exists are found, while a discount with no matching tb_desconto
 * row is still listed.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
			 value 			= "tb_transacao_recebimento_desconto"
			,generator 		= "gen_transacao_recebimento_desconto"
			,excludeFields 	= {	""
			 					}
	  )
@QueryDefault(
			 alias 	= "tb_rec_desconto"
			,from	= 
						" tb_transacao_recebimento trx_rec" +
						", tb_transacao_recebimento_desconto tb_rec_desconto " + 
						"left join tb_desconto desconto on (desconto.id_desconto = tb_rec_desconto.id_desconto) "
		    ,where 	= " trx_rec.id_transacao_recebimento = tb_rec_desconto.id_transacao_recebimento"
			
	  )
public class TransacaoRecebimentoDesconto extends Base{

	private Integer idTransacaoRecebimentoDesconto;
	private Integer idTransacaoRecebimento;
	private Integer idDesconto;
	private Double  valor;
	private String descricao;

	//=========== Outros Getters e Setters ===========
	public TransacaoRecebimentoDesconto(Integer idTransacaoRecebimento){
		this.idTransacaoRecebimento = idTransacaoRecebimento; 
	}
	
	public TransacaoRecebimentoDesconto(){		
	}

	
	@Field(value="id_transacao_recebimento_desconto", isPrimaryKey =true )
	public Integer getIdTransacaoRecebimentoDesconto() {
		return idTransacaoRecebimentoDesconto;
	}

	public void setIdTransacaoRecebimentoDesconto(Integer idTransacaoRecebimentoDesconto) {
		this.idTransacaoRecebimentoDesconto = idTransacaoRecebimentoDesconto;
	}
	

	@Field("id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}

	public void setIdTransacaoRecebimento(Integer id_transacao_recebimento) {
		this.idTransacaoRecebimento = id_transacao_recebimento;
	}	
	
	@Field("id_desconto")
	public Integer getIdDesconto() {
		return idDesconto;
	}
	public void setIdDesconto(Integer idDesconto) {
		this.idDesconto = idDesconto;
	}

	// Bare @Field, unlike the id getters, names no column here.
	@Field
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}	
	
    @Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}


}
