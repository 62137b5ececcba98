/*
 * Maps tb_centro_custo and declares the checks the persistency layer runs before insert, update
 * and delete. The checks follow what the messages say: each item is a conflict when its query
 * finds a row, and the :name placeholders take the bean's property values. Two lookups compute
 * values in SQL on read: the number of active sub-centers under this one's indice, and a level
 * derived from codigo.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

@Table(value = "tb_centro_custo", 
		generator = "gen_tb_centro_custo", 
		excludeFields = "id_org")
@QueryDefault(
			alias = "cc",
			from = "tb_centro_custo cc",
			where = "1=1"
		)
@ValidateInsert(
		itens = {
				@ValidateItem(
						query = " tb_centro_custo where codigo = ':codigo' and id_cliente = :idCliente and status = 'ATIVO' ",
						message = "Já existe um centro de custo ativo com este código"
					)
			}
		)
@ValidateUpdate(
		itens = {
				@ValidateItem(
						query = " tb_centro_custo where codigo = ':codigo' and id_cliente = :idCliente and status = 'ATIVO' and :idCentroCusto <> id_centro_custo ",
						message = "Já existe um centro de custo ativo com este código"
					),
				@ValidateItem(
						query = " tb_transacao_centro_custo tcc where tcc.id_centro_custo = :idCentroCusto and ':tipo' = 'S' ",
						message = "Esta operação não é permitida pois existem itens de transação vinculados ao centro de custo informado"
					)
			}
		)
@ValidateDelete(
		itens = {
				@ValidateItem(
						query = " tb_movimentacao_centro_custo WHERE id_centro_custo = :pk ",
						message = "Este centro de custos está associado a movimentações de centro de custo!"
					),
				@ValidateItem(
						query = " tb_transacao_centro_custo WHERE id_centro_custo = :pk ",
						message = "Este centro de custos está associado a transações centro de custo!"
					)
			}
		)
public class CentroCusto extends swa.persistency.beans.Base{

	private java.lang.Integer idCentroCusto;
	private String descricao;
	private String status;
	// Unique per client among active centros, by the insert and update checks.
	private String codigo;
	// Filled by a lookup from cc.indice; sub-centers are found by prefix matching on this value.
	private String indice;
	private java.lang.Integer idCliente;
	// The value 'S' is the one the update check tests against linked transactions.
	private String tipo;
	private java.lang.Integer nivel;
	private java.lang.Integer nrSubCentrosCusto;

	@Field(value="id_centro_custo", isPrimaryKey = true)
	public java.lang.Integer getIdCentroCusto() {
		return idCentroCusto;
	}

	public void setIdCentroCusto(java.lang.Integer _idCentroCusto) {
		this.idCentroCusto = _idCentroCusto;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	// The validation queries compare status with the literal 'ATIVO'.
	@Field(value = "status", matchMode= MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String _status) {
		this.status = _status;
	}
	
	@Field(value = "codigo")
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	@Lookup(columnAlias = "cc", column = "indice", alias = "indice")
	public String getIndice() {
		return indice;
	}

	public void setIndice(String indice) {
		this.indice = indice;
	}
	
	@Field(value="id_cliente")
	public java.lang.Integer getIdCliente() {
		return idCliente;
	}
	
	public void setIdCliente(java.lang.Integer _idCliente) {
		this.idCliente = _idCliente;
	}

	// The two attributes together form a subquery counting active centros of the same client whose
	// indice starts with this indice, minus one for the row itself. Example: indice '01' with
	// active '01', '0101' and '0102' gives 3 - 1 = 2. An inactive centro with no children gives 0
	// - 1 = -1.
	@Lookup(columnAlias = "(select count(id_centro_custo)-1 from tb_centro_custo where indice like concat(cc", column= "indice, '%') and status = 'ATIVO' and cc.id_cliente = id_cliente)", alias = "nrSubCentrosCusto")
	public java.lang.Integer getNrSubCentrosCusto() {
		return nrSubCentrosCusto;
	}

	public void setNrSubCentrosCusto(java.lang.Integer _nrSubCentrosCusto) {
		this.nrSubCentrosCusto = _nrSubCentrosCusto;
	}
	
	// The level is computed by the database function count_char over codigo and '.'. The empty
	// columnAlias makes the column text the full expression.
	@Lookup(columnAlias = "", column = "count_char(cc.codigo, '.')", alias = "nivel")
	public java.lang.Integer getNivel() {
		return nivel;
	}

	public void setNivel(java.lang.Integer _nivel) {
		this.nivel = _nivel;
	}
	
	@Field(value = "tipo")
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
}
