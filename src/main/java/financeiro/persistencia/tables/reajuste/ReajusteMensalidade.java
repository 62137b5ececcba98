/*
 * Maps tb_reajuste_mensalidade, a record with a percentage, start date and status tied to one
 * service, and exposes it through ITransacaoItem. The default query joins the service and, through
 * it, the plan of accounts, so lookup getters hold service and plan data that the interface
 * methods hand out. Of the interface members, descricao, idReferencia, idPlanoConta, operacao,
 * aplicaConvenio and aplicaResponsaveis delegate to these properties, tipoReferencia returns a
 * constant, and the rest return null or ignore their argument.
 */
package financeiro.persistencia.tables.reajuste;

import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.Transacao;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value = "tb_reajuste_mensalidade", generator = "gen_tb_reajuste_mensalidade", excludeFields = "")
@QueryDefault(
alias = "rm",
from = 
	" tb_reajuste_mensalidade rm " +
	"\tjoin tb_servico s on (s.id_servico = rm.id_servico) " +
	"\tjoin tb_plano_conta pc on (pc.id_plano_conta = s.id_plano_conta) ",
where = "1=1" 	
)
@ValidateDelete(itens = {
		@ValidateItem(query = 
				" tb_reajuste_mensalidade_transacao a" +
				" where a.id_reajuste_mensalidade = ':idReajusteMensalidade' ",
				message = "Este reajuste foi aplicado em transações e não pode ser removido.")
	})
public class ReajusteMensalidade extends Base implements ITransacaoItem {
  
	private Integer idReajusteMensalidade;
	private Integer idServico;
	private String descricao;
	private Double percentual;
	private Date dataInicio;
	private String status;
	private Integer reajustarDesconto;
	
	// Campos de pesquisa
	private String _servico;
	// Read from s.aplica_convenios and returned unchanged by aplicaConvenio(); _aplicaResponsaveis
	// below works the same way through aplicaResponsaveis().
	private Integer _aplicaConvenios;
	private Integer _aplicaResponsaveis;
	private Integer _idPlanoConta;
	private String _planoConta;
	private String _planoContaCodigo;
	private String _planoContaOperacao;
	
	
	@Field(value = "id_reajuste_mensalidade", isPrimaryKey = true)
	public Integer getIdReajusteMensalidade() {
		return idReajusteMensalidade;
	}
	public void setIdReajusteMensalidade(Integer idReajusteMensalidade) {
		this.idReajusteMensalidade = idReajusteMensalidade;
	}
	
	@Field("id_servico")
	public Integer getIdServico() {
		return idServico;
	}
	public void setIdServico(Integer idServico) {
		this.idServico = idServico;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("percentual")
	public Double getPercentual() {
		return percentual;
	}
	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	@Field("data_inicio")
	public Date getDataInicio() {
		return dataInicio;
	}
	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}
	
	// These lookups name the table alias inside column, as in s.descricao, rather than through a
	// separate columnAlias attribute.
	@Lookup(column = "s.descricao", alias = "_servico")
	public String get_servico() {
		return _servico;
	}
	public void set_servico(String _servico) {
		this._servico = _servico;
	}
	
	@Lookup(column = "s.aplica_convenios", alias = "_aplicaConvenios")
	public Integer get_aplicaConvenios() {
		return _aplicaConvenios;
	}
	public void set_aplicaConvenios(Integer _aplicaConvenios) {
		this._aplicaConvenios = _aplicaConvenios;
	}
	
	@Lookup(column = "s.aplica_responsaveis", alias = "_aplicaResponsaveis")
	public Integer get_aplicaResponsaveis() {
		return _aplicaResponsaveis;
	}
	public void set_aplicaResponsaveis(Integer _aplicaResponsaveis) {
		this._aplicaResponsaveis = _aplicaResponsaveis;
	}
	
	// The plan id reaches this bean only through the service's id_plano_conta; idPlanoConta() and
	// operacao() return these looked-up values, so both stay null unless the instance came from
	// the default query or the setters were called.
	@Lookup(column = "pc.id_plano_conta", alias = "_idPlanoConta")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}
	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}
	
	@Lookup(column = "pc.descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	
	@Lookup(column = "pc.codigo", alias = "_planoContaCodigo")
	public String get_planoContaCodigo() {
		return _planoContaCodigo;
	}
	public void set_planoContaCodigo(String _planoContaCodigo) {
		this._planoContaCodigo = _planoContaCodigo;
	}
	
	@Lookup(column = "pc.operacao", alias = "_planoContaOperacao")
	public String get_planoContaOperacao() {
		return _planoContaOperacao;
	}
	public void set_planoContaOperacao(String _planoContaOperacao) {
		this._planoContaOperacao = _planoContaOperacao;
	}
	
	// Always null, and setValor ignores its argument, so no amount can be stored on this item
	// through ITransacaoItem.
	@Override
	public Double valor() {
		return null;
	}
	@Override
	public void setValor(Double valor) {
	}

	@Override
	public String descricao() {
		return getDescricao();
	}

	// Together with tipoReferencia() this names the service as the referenced record: for
	// idServico 7 a caller gets reference 7 of type SERVICO.
	@Override
	public Integer idReferencia() {
		return getIdServico();
	}

	@Override
	public String tipoReferencia() {
		return "SERVICO";
		
	}

	@Override
	public Integer getIdPagador() {
		return null;
	}
	
	@Override
	public String getTipoPagador() {
		return null;
	}


	@Override
	public Integer getIdConvenio() {
		return null;
	}

	@Override
	public Integer idPlanoConta() {
		return get_idPlanoConta();
	}

	@Override
	public String operacao() {
		return get_planoContaOperacao();
	}

	@Override
	public String getTipoCobranca() {
		return null;
	}

	@Override
	public Integer aplicaConvenio() {
		return get_aplicaConvenios();
	}

	@Override
	public Integer aplicaResponsaveis() {
		return get_aplicaResponsaveis();
	}

	@Override
	public ArrayList<ICentroCusto> getCentrosCusto() {
		return null;
	}
	
	@Override
	public void setFormaPagamento(FormaPagamento formaPagamento) {
		
	}

	@Override
	public FormaPagamento getFormaPagamento() {
		return null;
	}

	@Override
	public ArrayList<Transacao> getTransacoes() {
		return null;
	}

	@Override
	public void setTransacoes(ArrayList<Transacao> transacoes) {
	}

	@Override
	public Integer getIdProjeto() {
		return null;
	}

	@Override
	public void setIdProjeto(Integer idProjeto) {
	}

	@Override
	public Integer getIdContratoServico() {
		return null;
	}

	@Override
	public void setIdContratoServico(Integer idContratoServico) {
	}

	// The only @Field here declared with MatchMode.EXACT; the other mapped properties keep the
	// default match mode.
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field(value = "reajustar_desconto")
	public Integer getReajustarDesconto() {
		return reajustarDesconto;
	}

	public void setReajustarDesconto(Integer reajustarDesconto) {
		this.reajustarDesconto = reajustarDesconto;
	}	

}
