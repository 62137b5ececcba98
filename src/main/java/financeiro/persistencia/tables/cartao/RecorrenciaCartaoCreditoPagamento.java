/*
 * Lists recurring-card payments with their installment dates. It is mapped on the same table and
 * generator as RecorrenciaCartaoCredito, but its default query goes further: from the recurrence
 * through the card and profile, to each card payment of the recurrence (pg), each
 * payment-transaction link (pgt) and each transaction (tt). This yields one row per transaction
 * paid by a recurrence, and recurrences with no payments drop out of the plain joins. All
 * properties except idCartaoCredito are read through @Lookup from the joined aliases.
 */
package financeiro.persistencia.tables.cartao;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_recorrencia_cartao_credito", generator="gen_tb_recorrencia_cartao_credito", excludeFields  = "")
@QueryDefault(alias="arcc",
	    from=" tb_recorrencia_cartao_credito arcc "
		+ "\tjoin tb_cartao_credito cc "
		+ "\t\t\ton (cc.id_cartao_credito = arcc.id_cartao_credito) "
		+ "\tjoin tb_perfil p "
		+ "\t\t\t\t\ton (p.id_perfil = cc.id_perfil) "
		+ " join tb_pagamento_cartao pg "
		+ "\ton (pg.id_recorrencia_cartao_credito = arcc.id_recorrencia_cartao_credito) "
		+ " join tb_pagamento_cartao_transacao pgt "
		+ "\ton (pgt.id_pagamento_cartao = pg.id_pagamento_cartao) "
		+ " join tb_transacao tt"
		+ "\ton (tt.id_transacao = pgt.id_transacao ) ",
			where = " 1=1 ")
public class RecorrenciaCartaoCreditoPagamento extends Base {
	
	private Integer idCartaoCredito;
	/**
	 * Date the card payment was made (pg.data_pagamento); every transaction row of one payment
	 * shares it.
	 */
	private Date dataPagamento;
	/**
	 * Due date of the paid transaction (tt.data_vencimento), so each installment row has its own
	 * date.
	 */
	private Date dataParcela;
	private String numeroCartao;
	/**
	 * Payment status from pg.status, not the recurrence status that RecorrenciaCartaoCredito maps
	 * from the same table.
	 */
	private String status;
	
	@Field(value = "id_cartao_credito")
	public Integer getIdCartaoCredito() {
		return idCartaoCredito;
	}
	
	public void setIdCartaoCredito(Integer idCartaoCredito) {
		this.idCartaoCredito = idCartaoCredito;
	}
	
	@Lookup(column = "data_pagamento", columnAlias = "pg", alias = "dataPagamento")
	public Date getDataPagamento() {
		return dataPagamento;
	}
	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}
	
	@Lookup(column = "data_vencimento", columnAlias = "tt", alias = "dataParcela")
	public Date getDataParcela() {
		return dataParcela;
	}
	public void setDataParcela(Date dataParcela) {
		this.dataParcela = dataParcela;
	}
	
	@Lookup(column = "numero_cartao", columnAlias = "cc", alias = "numeroCartao")
	public String getNumeroCartao() {
		return numeroCartao;
	}
	public void setNumeroCartao(String numeroCartao) {
		this.numeroCartao = numeroCartao;
	}
	
	@Lookup(column = "status", columnAlias = "pg", alias = "status")
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
}
