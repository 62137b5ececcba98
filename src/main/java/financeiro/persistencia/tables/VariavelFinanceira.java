/*
 * Maps tb_variavel_financeira, which ties a financial-variable code to a chart-of-accounts entry
 * (plano conta). The default query joins the two tables so that the description, operation, code,
 * index and client id of the account arrive as lookups. A static helper turns one of the six
 * two-letter codes into a readable label with the code appended.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The comma join plus the where clause acts as an inner join, so a variable whose id_plano_conta
 * has no matching account does not appear in the default query.
 */
@Table(value="tb_variavel_financeira", generator="gen_tb_variavel_financeira", excludeFields ="")
@QueryDefault(alias ="vf", from = " tb_variavel_financeira vf, tb_plano_conta pc ", where = " vf.id_plano_conta = pc.id_plano_conta ")
public class  VariavelFinanceira extends Base  {

	/**
	 * Codes stored in the variavel column and matched by getDescricaoVariavel.
	 */
	public static String RECEITAS_TOTAIS ="RT";
	public static String DESPESAS_TOTAIS = "DT";
	public static String CUSTO_FIXO = "CF";
	public static String CUSTO_VARIAVEL = "CV";
	public static String VENDAS_TOTAIS = "VT";
	public static String RETIRADA_SOCIO = "RS";

private Integer idVariavelFinanceira;
/**
 * Expected to hold one of the codes above, such as "RT" or "CF".
 */
private String variavel;
private Integer idPlanoConta;
private String _planoConta;
private String _operacao;
private String _codigo;
private String _indice;
private Integer _idCliente;


	
	public VariavelFinanceira(){}
	
/* Properties */

 /**
*  Campo id_variavel_financeira
*/
	
@Field(value="id_variavel_financeira",isPrimaryKey=true)
public Integer getIdVariavelFinanceira(){ return this.idVariavelFinanceira; }
public void setIdVariavelFinanceira(Integer idVariavelFinanceira){ this.idVariavelFinanceira = idVariavelFinanceira; }


 /**
*  Campo variavel
*/
	
@Field("variavel")
public String getVariavel(){ return this.variavel; }
public void setVariavel(String variavel){ this.variavel = variavel; }


 /**
*  Campo id_plano_conta
*/
	
@Field("id_plano_conta")
public Integer getIdPlanoConta(){ return this.idPlanoConta; }
public void setIdPlanoConta(Integer idPlanoConta){ this.idPlanoConta = idPlanoConta; }


//Concatena o codigo na descricao
public static String getDescricaoVariavel(String variavel){
	// A null code skips all comparisons and falls through to the empty-string return.
	if(variavel!=null){
		// Comparison is exact and case-sensitive: "CV" gives "Custo Variavel - CV", while "cv" or
		// any unlisted code matches nothing.
		if(RECEITAS_TOTAIS.equals(variavel))
			return "Receitas Totais - RT";
		else if(DESPESAS_TOTAIS.equals(variavel))
			return "Despesas Totais - DT";
		else if(CUSTO_FIXO.equals(variavel))
			return "Custo Fixo - CF";
		else if(CUSTO_VARIAVEL.equals(variavel))
			return "Custo Variavel - CV";
		else if(VENDAS_TOTAIS.equals(variavel))
			return "Vendas Totais - VT";
		else if(RETIRADA_SOCIO.equals(variavel))
			return "Retirada S\u00f3cio - RS";
	}
	// Reached for null and for any code outside the six constants, so callers get "" instead of
	// null.
	return "";
}
	
@Lookup(columnAlias = "pc", column = "descricao", alias="_planoConta")
public String get_planoConta() { return _planoConta; }

public void set_planoConta(String _planoConta) { this._planoConta = _planoConta; }


@Lookup(columnAlias = "pc", column = "operacao", alias="_operacao")
public String get_operacao() { return _operacao; }

public void set_operacao(String _operacao) { this._operacao = _operacao; }


@Lookup(columnAlias = "pc", column = "codigo", alias="_codigo")
public String get_codigo() { return _codigo; }

public void set_codigo(String _codigo) { this._codigo = _codigo; }


@Lookup(columnAlias = "pc", column = "indice", alias="_indice")
public String get_indice() { return _indice; }

public void set_indice(String _indice) { this._indice = _indice; }


/**
 * Client id of the linked account, read from pc.id_cliente.
 */
@Lookup(columnAlias = "pc", column = "id_cliente", alias="_idCliente")
public Integer get_idCliente() { return _idCliente; }

public void set_idCliente(Integer _idCliente) { this._idCliente = _idCliente; }


}
