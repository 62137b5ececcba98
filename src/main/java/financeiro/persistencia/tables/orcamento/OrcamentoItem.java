/*
 * Maps tb_orcamento_item, one budgeted entry under a tb_orcamento_conta row, with a value, an
 * installment count, a starting month, an ignore flag, an optional org and an optional link to a
 * calculated-account row. The default query inner-joins the account and left-joins tb_org, so an
 * item without an org is still listed with _org null. OrcamentoConta's delete check looks for rows
 * here, so an account cannot be deleted while it has items.
 */
package financeiro.persistencia.tables.orcamento;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields is empty, so id_org is mapped through idOrg instead of being dropped as in the
 * sibling tables.
 */
@Table (value = "tb_orcamento_item", generator = "gen_tb_orcamento_item", excludeFields = "")
@QueryDefault (
	    alias = "oi"
	  , from  = " tb_orcamento_item oi "
	  		+ " inner join tb_orcamento_conta oc on oc.id_orcamento_conta = oi.id_orcamento_conta "
	  		+ " left join tb_org o on o.id_org = oi.id_org "
	  , where = " 1=1 "
)
public class OrcamentoItem extends Base {
	
	private Integer idOrcamentoItem;
	private Integer idOrcamentoConta;
	private String descricao;
	private Double valor;
	private Integer parcelas;
	private Integer mesInicial;
	// Integer flag; its accepted values are not defined in this class.
	private Integer ignorar;
	private Integer idOrg;
	private String _org;
	// Stored as a plain column; the default query makes no join on it, so no details of that
	// calculated row are loaded.
	private Integer idOrcamentoContaCalculada;
	

	@Field(value = "id_orcamento_item", isPrimaryKey = true)
	public Integer getIdOrcamentoItem() {
		return idOrcamentoItem;
	}
	public void setIdOrcamentoItem(Integer idOrcamentoItem) {
		this.idOrcamentoItem = idOrcamentoItem;
	}
	
	@Field("id_orcamento_conta")
	public Integer getIdOrcamentoConta() {
		return idOrcamentoConta;
	}
	public void setIdOrcamentoConta(Integer idOrcamentoConta) {
		this.idOrcamentoConta = idOrcamentoConta;
	}
	
	@Field
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Field
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	@Field
	public Integer getParcelas() {
		return parcelas;
	}
	public void setParcelas(Integer parcelas) {
		this.parcelas = parcelas;
	}
	
	@Field(value = "mes_inicial")
	public Integer getMesInicial() {
		return mesInicial;
	}
	public void setMesInicial(Integer mesInicial) {
		this.mesInicial = mesInicial;
	}
	
	@Field
	public Integer getIgnorar() {
		return ignorar;
	}
	public void setIgnorar(Integer ignorar) {
		this.ignorar = ignorar;
	}
	
	@Field("id_org")
	public Integer getIdOrg() {
		return idOrg;
	}
	public void setIdOrg(Integer idOrg) {
		this.idOrg = idOrg;
	}
	
	@Lookup(columnAlias="o", column="descricao", alias="_org")
	public String get_org() {
		return _org;
	}
	public void set_org(String _org) {
		this._org = _org;
	}
	
	@Field(value = "id_orcamento_conta_calculada")
	public Integer getIdOrcamentoContaCalculada() {
		return idOrcamentoContaCalculada;
	}
	public void setIdOrcamentoContaCalculada(Integer idOrcamentoContaCalculada) {
		this.idOrcamentoContaCalculada = idOrcamentoContaCalculada;
	}
	
	
	

}
