/*
 * Maps tb_orcamento_conta, which links one plano de conta to one orçamento. The default query
 * inner-joins tb_orcamento and tb_plano_conta so lookups can fill the account code, description,
 * operation and the budget year, while the value properties are lookups on a null column and are
 * filled through setters. Class-level validations refuse a delete while tb_orcamento_item rows
 * point at this row, and refuse an insert or update that would pair the same orçamento and plano
 * de conta twice, the update check skipping the row itself.
 */
package financeiro.persistencia.tables.orcamento;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * The insert and update checks use the placeholders :idOrcamento, :idPlanoConta and
 * :idOrcamentoConta, which match this class's property names, so renaming a property also means
 * editing those queries.
 */
@Table (value = "tb_orcamento_conta", generator = "gen_tb_orcamento_conta", excludeFields = "id_org")
@QueryDefault (
	    alias = "oc"
	  , from  = " tb_orcamento_conta oc  "
	  		+ "inner join tb_orcamento orc on orc.id_orcamento = oc.id_orcamento "
	  		+ " inner join tb_plano_conta pc on pc.id_plano_conta = oc.id_plano_conta "
	  , where = " 1=1 "
)
@ValidateDelete (
	itens = {
		@ValidateItem (
			query = " tb_orcamento_item WHERE id_orcamento_conta = :pk ",
			message = "Este Plano de Contas possui itens associados!"
		)
	}
)
@ValidateInsert (
		itens = {
				@ValidateItem ( query = " tb_orcamento_conta where id_orcamento = ':idOrcamento' and id_plano_conta = ':idPlanoConta' "
						, message = "Este Plano de Conta já esta ligado ao Orçamento" )
		}
)
@ValidateUpdate (
		itens = {
				@ValidateItem ( query = " tb_orcamento_conta where id_orcamento = ':idOrcamento' and id_plano_conta = ':idPlanoConta' and id_orcamento_conta <> ':idOrcamentoConta' "
						, message = "Este Plano de Conta já esta ligado ao Orçamento" )
		}
)
public class OrcamentoConta extends Base {

	private Integer idOrcamentoConta;
	private Integer idPlanoConta;
	private Integer idOrcamento;
	// The underscore fields are read through @Lookup only and have no @Field, so they are never
	// written to tb_orcamento_conta.
	private String _codigoPlanoConta;
	private String _planoConta;
	private String _operacao;
	private Integer _idPlanoConta;
	private Integer _ano;
	// Lookups with column null make the query return null here, so these values exist only once a
	// caller sets them.
	private Double _valorAtual;
	private Double _valorAnterior;
	private Integer nrSubPlanos;
	private Double _valorAtualSintetico;
	private Double _valorAnteriorSintetico;
	private Integer calculado;
	
	@Field(value = "id_orcamento_conta", isPrimaryKey = true)
	public Integer getIdOrcamentoConta() {
		return idOrcamentoConta;
	}
	public void setIdOrcamentoConta(Integer idOrcamentoConta) {
		this.idOrcamentoConta = idOrcamentoConta;
	}
	
	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Field("id_orcamento")
	public Integer getIdOrcamento() {
		return idOrcamento;
	}
	public void setIdOrcamento(Integer idOrcamento) {
		this.idOrcamento = idOrcamento;
	}
	
	@Lookup(columnAlias="pc", column ="codigo", alias="_codigoPlanoConta")
	public String get_codigoPlanoConta() {
		return _codigoPlanoConta;
	}
	@Lookup(columnAlias="pc", column ="descricao", alias="_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	@Lookup(columnAlias="pc", column ="operacao", alias="_operacao")
	public String get_operacao() {
		return _operacao;
	}
	@Lookup(columnAlias="pc", column ="id_plano_conta", alias="_idPlanoConta")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}
	
	@Lookup(columnAlias="orc", column ="ano", alias="_ano")
	public Integer get_ano() {
		return _ano;
	}
	
	// Treats both null and zero as no own value: with _valorAtual 0.0 and _valorAtualSintetico
	// 150.0 it returns 150.0, and if both are null it returns null. The null test comes first so
	// the zero comparison never unboxes null.
	@Lookup(columnAlias="",
			column ="null", alias="_valorAtual")
	public Double get_valorAtual() {
		// Sem valor próprio, usa o valor sintético
		if (_valorAtual == null || _valorAtual == 0) {
			return _valorAtualSintetico;
		}
		return _valorAtual;
	}
	public void set_valorAtual(Double _valorAtual) {
		this._valorAtual = _valorAtual;
	}
	
	// Unlike get_valorAtual, returns the stored value as is, with no fallback to
	// _valorAnteriorSintetico.
	@Lookup(columnAlias="",
			column ="null", alias="_valorAnterior")
	public Double get_valorAnterior() {
		return _valorAnterior;
	}

	public void set_codigoPlanoConta(String _codigoPlanoConta) {
		this._codigoPlanoConta = _codigoPlanoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}
	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}
	
	public void set_ano(Integer _ano) {
		this._ano = _ano;
	}
	
	public void set_valorAnterior(Double _valorAnterior) {
		this._valorAnterior = _valorAnterior;
	}
	
	@Field
	public Integer getCalculado() {
		return calculado;
	}
	public void setCalculado(Integer calculado) {
		this.calculado = calculado;
	}
	
	
	// Counts accounts of the same client whose indice starts with this account's indice, minus one
	// for the account itself; with indice 1.2 matched by 1.2, 1.2.1 and 1.2.2 the result is 2.
	@Lookup(alias = "nrSubPlanos", column = "(select"
			+ " count(x.id_plano_conta)-1"
			+ " from tb_plano_conta x"
			+ " where x.indice like concat(pc.indice, '%') and x.id_cliente = pc.id_cliente)")
	public Integer getNrSubPlanos() {
		return nrSubPlanos;
	}
	public void setNrSubPlanos(Integer nrSubPlanos) {
		this.nrSubPlanos = nrSubPlanos;
	}
	
	@Lookup(columnAlias="", column ="null",
			alias="_valorAtualSintetico")
	public Double get_valorAtualSintetico() {
		return _valorAtualSintetico;
	}
	public void set_valorAtualSintetico(Double _valorAtualSintetico) {
		this._valorAtualSintetico = _valorAtualSintetico;
	}
	@Lookup(columnAlias="",
			column ="null", alias="_valorAnteriorSintetico")
	public Double get_valorAnteriorSintetico() {
		return _valorAnteriorSintetico;
	}
	public void set_valorAnteriorSintetico(Double _valorAnteriorSintetico) {
		this._valorAnteriorSintetico = _valorAnteriorSintetico;
	}
	
}
