/*
 * Reads the same movement data from v_movimento_contabil_3, reusing the parent's fields and
 * mappings. It binds the debit and credit accounts to columns and derives the history text, course
 * name and item descriptions with SQL expressions. It also keeps its own list of further instances
 * of this subclass.
 */
package financeiro.persistencia.tables.dre;

import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

@Table(value = "v_movimento_contabil_3",
generator = "gen_tb_movimento_contabil",
excludeFields = {
		"id_usuario_criacao"
		,"id_usuario_alteracao"
		,"data_criacao"
		,"data_alteracao"
})
@QueryDefault(
		alias = "v",
		from = " v_movimento_contabil_3 v inner join v_mes m on m.nr = v.mes_competencia ",
		where = " m.nr = v.mes_competencia "
		)


public class PesquisaMovimentoContabil2 extends  PesquisaMovimentoContabil {

    private String curso;
    // Started empty by the constructor and has no setter, so callers fill it through the list the
    // getter returns.
    private ArrayList<PesquisaMovimentoContabil2> movsComplementares2;
    
    private String descricaoItens;
    
	public PesquisaMovimentoContabil2() {
		super();
		
		movsComplementares2 = new ArrayList<PesquisaMovimentoContabil2>();
		

		
	}

	
	
	// The override only attaches @Field; the body still reads the parent's protected field.
	@Field("conta_debito")
	public String getContaDebito() {
		return contaDebito;
	}




	public void setContaDebito(String contaDebito) {
		this.contaDebito = contaDebito;
	}




	@Field("conta_credito")
	public String getContaCredito() {
		return contaCredito;
	}

	public void setContaCredito(String contaCredito) {
		this.contaCredito = contaCredito;
	}


	// coalesce turns a missing invoice into an empty string, because concat returns null if any
	// argument is null. For example, nome 'X' with id 7 and no invoice gives 'X, Cod: 7, NF: ,
	// Comp: ...'.
	@Lookup(columnAlias = "", column = "(concat(v.nome,         ', Cod: ', v.id_transacao,         ', NF: ', coalesce(v.nota_fiscal,''),         ', Comp: ', v.mes_competencia, '/', v.ano_competencia,         ' - ',v.plano_conta         ))", alias = "historico")
	public String getHistorico() {
		return historico;
	}




	public void setHistorico(String historico) {
		this.historico = historico;
	}




	public ArrayList<PesquisaMovimentoContabil2> getMovsComplementares2() {
		return movsComplementares2;
	}


	// Correlated subquery run per row. The left joins keep the transaction, so the result is null
	// when tipo_referencia is not 'MATRICULA' or no course matches.
	@Lookup(columnAlias = "", column = "(\r\n"
            + "\t        select\r\n"
            + "\t\t\tcur.nome as nomeCurso\r\n"
            + "\t\t\tfrom tb_transacao tt \r\n"
            + "\t\t\tleft join  tb_matricula mat on (tt.id_referencia = mat.id_matricula  and tt.tipo_referencia = 'MATRICULA')\r\n"
            + "\t\t\tleft join "
            + "tb_curso cur "
            + "\t\ton (mat.id_curso = cur.id_curso)\r\n"
            + "\t\t\twhere tt.id_transacao = v.id_transacao \r\n"
            + "        )", alias = "curso")
	public String getCurso() {
		return curso;
	}




	public void setCurso(String curso) {
		this.curso = curso;
	}



	// Joins the descriptions of the transaction's items with commas, so 'a' and 'b' give 'a,b';
	// with no items the result is null.
	@Lookup(column = "(     select\r\n"
            + "        group_concat(x.descricao separator ',')"
            + "     from "
            + "        tb_transacao_item x"
            + "     where"
            + "     \tx.id_transacao = v.id_transacao)", alias = "descricaoItens")
	public String getDescricaoItens() {
		return descricaoItens;
	}




	public void setDescricaoItens(String descricaoItens) {
		this.descricaoItens = descricaoItens;
	}

}
