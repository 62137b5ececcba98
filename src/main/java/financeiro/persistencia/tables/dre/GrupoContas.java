/*
 * Maps a row of tb_grupo_contas, an account group tied to a client by id_cliente, and turns its
 * indicador code into a readable label. The class annotations declare checks, each paired with the
 * message shown when its query matches. Deletion is checked against plan accounts and calculation
 * links. Insert and update are checked against another group of the same client holding the same
 * indicador. descIndicador and getIndicadorItensForCombo share the seven indicador constants, so a
 * new indicador needs a branch in the first and an entry in the second.
 */
package financeiro.persistencia.tables.dre;

import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * The delete checks compare :pk, the key of the row being removed, with
 * tb_plano_conta.id_grupo_contas and with both sides of tb_grupo_calculo. A group that still holds
 * plan accounts, or is used as a parent or a child of a calculation, therefore gets the matching
 * message. The insert and update checks use the same query: :indicador sits inside quotes as a
 * text value, and the indicador is not null clause means groups without an indicador never collide
 * with each other.
 */
@Table(value="tb_grupo_contas", generator="gen_tb_grupo_contas",excludeFields="id_org")
@QueryDefault(
		alias="gc",
		from = " tb_grupo_contas gc ",
		where = " 1=1 ")
@ValidateDelete(
		itens = {
				@ValidateItem(query = " tb_plano_conta WHERE id_grupo_contas = :pk ", message = "Este Grupo de Contas está associado a registros de Plano de Contas!" ),
				@ValidateItem(query = " tb_grupo_calculo WHERE id_grupo_pai = :pk ", message = "Este Grupo de Contas está associado a um grupo de cálculo como um grupo pai!" ),
				@ValidateItem(query = " tb_grupo_calculo WHERE id_grupo_filho = :pk ", message = "Este Grupo de Contas está associado a um grupo de cálculo como um grupo filho!" )
		}
)
@ValidateUpdate(
	itens= {
			@ValidateItem(
				query = " tb_grupo_contas WHERE id_grupo_contas <> :idGrupoContas and id_cliente = :idCliente and indicador = ':indicador' and indicador is not null ",
				message = "Já existe um grupo configurado para o indicador informado")
	})
@ValidateInsert(
	itens= {
			@ValidateItem(
				query = " tb_grupo_contas WHERE id_grupo_contas <> :idGrupoContas and id_cliente = :idCliente and indicador = ':indicador' and indicador is not null ",
				message = "Já existe um grupo configurado para o indicador informado")
	})
public class GrupoContas extends Base {
	private Integer idGrupoContas;
	private String descricao;
	private Integer idCliente;
	private String ordem;
	private String indice;
	public static String SOMA = "+";
	public static String SUBTRAI = "-";
	public static String CALCULADO = "=";
	
	private String operacao;
	private Integer calculado;
	
	private String cor;
	private Integer nivel;
	
	public static String VALOR = "VALOR";
	public static String PERCENTUAL = "PERCENTUAL";
	private String tipoResultado;
	private String sigla;
	
	// The seven indicador codes. Each is both the stored value and the key that descIndicador
	// maps, and getIndicadorItensForCombo lists them in this order.
	public static String RECEITA_BRUTA = "RECEITA_BRUTA";
	public static String RECEITA_LIQUIDA = "RECEITA_LIQUIDA";
	public static String CUSTOS = "CUSTOS";
	public static String MARGEM_CONTRIBUICAO = "MARGEM_CONTRIBUICAO";
	public static String DESPESA_OPERACIONAL = "DESPESA_OPERACIONAL";
	public static String EBITDA = "EBITDA";
	public static String LUCRO_LIQUIDO = "LUCRO_LIQUIDO";
	
	private String indicador;
	
	// getDreArray carries no @Field annotation, unlike the column getters, so this list is held on
	// the bean beside the row values. It stays null until setDreArray is called.
	private ArrayList<DreGrupoContas> dreArray;
	
	private Integer dre;
	
	private Integer isMensalidade;
	
	private Integer apresentarNosRelatorios;
	
	@Field(value="id_grupo_contas",isPrimaryKey=true)
	public Integer getIdGrupoContas() {
		return idGrupoContas;
	}
	public void setIdGrupoContas(Integer idGrupoContas) {
		this.idGrupoContas = idGrupoContas;
	}
	
	@Field
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Field(value="id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}
	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}
	
	@Field(value="ordem")
	public String getOrdem() {
		return ordem;
	}
	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}
	
	@Field
	public String getOperacao() {
		return operacao;
	}
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	
	@Field
	public String getCor() {
		return cor;
	}
	public void setCor(String cor) {
		this.cor = cor;
	}
	
	@Field
	public Integer getNivel() {
		return nivel;
	}
	public void setNivel(Integer nivel) {
		this.nivel = nivel;
	}
	
	@Field(value="sigla")
	public String getSigla() {
		return sigla;
	}
	public void setSigla(String sigla) {
		this.sigla = sigla;
	}
	
	@Field(value="tipo_resultado")
	public String getTipoResultado() {
		return tipoResultado;
	}
	public void setTipoResultado(String tipoResultado) {
		this.tipoResultado = tipoResultado;
	}
	
	public ArrayList<DreGrupoContas> getDreArray() {
		return dreArray;
	}
	public void setDreArray(ArrayList<DreGrupoContas> dreArray) {
		this.dreArray = dreArray;
	}
	
	@Field(value="calculado")
	public Integer getCalculado() {
		return calculado;
	}
	public void setCalculado(Integer calculado) {
		this.calculado = calculado;
	}
	
	@Field(value="indicador")
	public String getIndicador() {
		return indicador;
	}
	public void setIndicador(String indicador) {
		this.indicador = indicador;
	}
	
	// Instance form that labels this group's own indicador, giving "-" when it is null or not one
	// of the seven codes.
	public String descIndicador() {
		return descIndicador(indicador);
	}
	
	// Each comparison puts the constant on the left, so a null indicador reaches the final return
	// instead of throwing. Matching is exact and case-sensitive: "EBITDA" gives "EBITDA", while
	// "ebitda" falls through to "-".
	public static String descIndicador(String indicador) {
		if (RECEITA_BRUTA.equals(indicador)) {
			return "Receita bruta";
		} else if (RECEITA_LIQUIDA.equals(indicador)) {
			return "Receita líquida";
		} else if (CUSTOS.equals(indicador)) {
			return "Custos";
		} else if (MARGEM_CONTRIBUICAO.equals(indicador)) {
			return "Margem de contribuição";
		} else if (DESPESA_OPERACIONAL.equals(indicador)) {
			return "Despesa operacional";
		} else if (EBITDA.equals(indicador)) {
			return "EBITDA";
		} else if (LUCRO_LIQUIDO.equals(indicador)) {
			return "Lucro líquido";
		}
 		return "-";
	}
	
	// Builds value,label pairs separated by semicolons. It opens with " , " as a blank first
	// choice, then adds one pair per indicador, e.g. "RECEITA_BRUTA,Receita bruta;", and ends with
	// a trailing semicolon. None of the labels holds a comma or a semicolon, which keeps each pair
	// splitting into exactly two parts; a label containing either would shift the split.
	public static String getIndicadorItensForCombo() {
		return
			" , ;" + 
			RECEITA_BRUTA + "," + descIndicador(RECEITA_BRUTA) + ";" +
			RECEITA_LIQUIDA + "," + descIndicador(RECEITA_LIQUIDA) + ";" +
			CUSTOS + "," + descIndicador(CUSTOS) + ";" +
			MARGEM_CONTRIBUICAO + "," + descIndicador(MARGEM_CONTRIBUICAO) + ";" +
			DESPESA_OPERACIONAL + "," + descIndicador(DESPESA_OPERACIONAL) + ";" +
			EBITDA + "," + descIndicador(EBITDA) + ";" +
			LUCRO_LIQUIDO + "," + descIndicador(LUCRO_LIQUIDO) + ";" 
			;
	}
	
	@Field(value="dre")
	public Integer getDre() {
		return dre;
	}
	public void setDre(Integer dre) {
		this.dre = dre;
	}
	
	@Field(value="is_mensalidade")
	public Integer getIsMensalidade() {
		return isMensalidade;
	}
	public void setIsMensalidade(Integer isMensalidade) {
		this.isMensalidade = isMensalidade;
	}
	
	@Field(value="apresentar_nos_relatorios")
	public Integer getApresentarNosRelatorios() {
		return apresentarNosRelatorios;
	}
	public void setApresentarNosRelatorios(Integer apresentarNosRelatorios) {
		this.apresentarNosRelatorios = apresentarNosRelatorios;
	}
	
	@Field
	public String getIndice() {
		return indice;
	}
	public void setIndice(String indice) {
		this.indice = indice;
	}
	
	
}
