/*
 * Row of a conciliation checklist: a number, a code, a description and a status, with getCorStatus
 * turning the status into a display colour. The class carries @Table and @QueryDefault for
 * tb_conciliacao_financeira, which is inner-joined to v_mes on the month and left-joined to
 * tb_usuario through id_usuario_fechamento.
 */
package financeiro.persistencia.tables.gestao;

import java.awt.Color;

import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_conciliacao_financeira", generator = "gen_tb_conciliacao_financeira", excludeFields ="id_org")
@QueryDefault(alias = "cf", 
from = " tb_conciliacao_financeira cf "
+ "inner join v_mes m on m.nr = cf.mes "
+ "left join tb_usuario u on u.id_usuario = cf.id_usuario_fechamento ",
where = " m.nr = cf.mes ")
public class ItemConciliacao extends Base {

	private Integer numero;
	/**
	 * String codes, each equal to its own field name.
	 */
	public static String PROCESSAR_GRATUIDADES = "PROCESSAR_GRATUIDADES";
	public static String VALIDAR_INCONSISTENCIA_RECEBIMENTO = "VALIDAR_INCONSISTENCIA_RECEBIMENTO";
	public static String VALIDAR_CENTROS_CUSTO = "VALIDAR_CENTROS_CUSTO";
	public static String VALIDAR_FECHAMENTOS_CAIXA = "VALIDAR_FECHAMENTOS_CAIXA";
	public static String VALIDAR_NIVEIS_CENTRO_CUSTO = "VALIDAR_NIVEIS_CENTRO_CUSTO";
	public static String VALIDAR_SOMA_ITENS_VALOR_ORIGINAL = "VALIDAR_SOMA_ITENS_VALOR_ORIGINAL";
	public static String VALIDAR_SOMA_ITENS_VALOR_LIQUIDO = "VALIDAR_SOMA_ITENS_VALOR_LIQUIDO";
	public static String VALIDAR_VALOR_MAIOR_VALOR_ORIGINAL ="VALIDAR_VALOR_MAIOR_VALOR_ORIGINAL";
	private String codigo;
	private String descricao;
	/**
	 * The three status values that getCorStatus recognises.
	 */
	public static String PENDENTE = "PENDENTE";
    public static String ERRO = "ERRO";
    public static String OK = "OK";
	private String status;

	public Integer getNumero() {
		return numero;
	}
	public void setNumero(Integer numero) {
		this.numero = numero;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Instance shortcut that applies the static mapping to this item's status.
	 */
	public Color getCorStatus(){
		return getCorStatus(status);
	}

	/**
	 * Null gives white. PENDENTE gives light yellow (255,255,128), ERRO gives red (255,64,64) and
	 * OK gives green (64,255,64). Any other text falls through to Color.YELLOW, including
	 * lowercase "ok", because equals is case-sensitive.
	 */
	public static Color getCorStatus(String status){
		if (status == null)
			return Color.WHITE;
		if (status.equals(PENDENTE))
			return new Color(255,255,128);
		if (status.equals(ERRO))
			return new Color(255,64,64);
		if (status.equals(OK))
			return new Color(64,255,64);
		
		return Color.YELLOW;
		
	}
	
	

}
