package financeiro.persistencia.tables;

import java.sql.Date;

/**
 * Read view of a convenio applied to a transaction: its ids, type, value, order, validity dates,
 * plan account and many Integer flags. Only setValor and setOrdem change state, so every
 * implementer must accept writes to the value and the order.
 */
public interface IConvenioTransacao {
	public Integer idConvenio();
	public Integer idConvenioPagador();
	public String tipoConvenio();
	public Double valorConvenio();
	public Integer ordemConvenio();
	public Integer perdeAposVencimento();
	public String descricaoConvenio();
	public Date dataInicio();
	public Date dataFim();
	public Integer idPlanoConta();
	public void setValor(Double valor);
	public Integer naoAplicarResponsavel();
	public String tipoLimiteValidade();
	public String tipoVencimento();
	public Integer diaLimiteDesconto();
	public String getStatus();
	public Integer getDeduzirValorOriginal();
	public Integer getSabadoUtil();
	public Integer getSobReembolsoConvenio();
    public String getTipoFinanciamento();
    public Integer getNaoAplicaReembolso();
	public String getTipoValor();
	public void setOrdem(Integer ordem);
}
