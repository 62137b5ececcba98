/*
 * Persistence bean for a transaction cancellation reason, holding an id and a description in
 * tb_motivo_cancelamento_transacao, read by a query with no filter of its own.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value = "tb_motivo_cancelamento_transacao", generator = "gen_tb_motivo_cancelamento_transacao", excludeFields = "id_org")
@QueryDefault(alias = "mct", from = "\ttb_motivo_cancelamento_transacao mct", where = " 1 = 1")
@ValidateDelete(itens = { @ValidateItem(query = " tb_transacao t where t.id_motivo_cancelamento_transacao = ':idMotivoCancelamentoTransacao'", message = "Não é possível excluir este motivo de cancelamento devido a ele estar associado a alguma transação!") })

public class MotivoCancelamentoTransacao extends Base implements Serializable
{
	private Integer idMotivoCancelamentoTransacao;
	private String descricao;

	@Field(value = "id_motivo_cancelamento_transacao", isPrimaryKey = true)
	public Integer getIdMotivoCancelamentoTransacao()
	{
		return idMotivoCancelamentoTransacao;
	}

	public void setIdMotivoCancelamentoTransacao(Integer idMotivoCancelamentoTransacao)
	{
		this.idMotivoCancelamentoTransacao = idMotivoCancelamentoTransacao;
	}

	@Field("descricao")
	public String getDescricao()
	{
		return descricao;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

}
