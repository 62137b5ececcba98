/*
 * Reads transactions linked to a boleto as a Transacao subclass. The default query starts from
 * tb_transacao and inner-joins tb_boleto_transacao and tb_boleto, so only linked transactions
 * appear, once per link. The payer join also requires tipo_pagador to equal 'PERFIL'. The two
 * getters added here expose the link's own id and its boleto id through @Lookup.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

@Table(value = "tb_transacao_boleto", generator = "gen_tb_transacao_boleto", excludeFields = {})
@QueryDefault(alias = "t", from = " tb_transacao t "
		+ "	inner join tb_org org "
		+ "					on (org.id_org = t.id_org) "
		+ "	inner join tb_perfil p "
		+ "					on (p.id_perfil = t.id_pagador and 'PERFIL' = t.tipo_pagador) "

		+ "	inner join tb_boleto_transacao bt"
		+ "		on bt.id_transacao = t.id_transacao "

		+ "	left join tb_usuario uc "
		+ "				on uc.id_usuario = t.id_usuario_cancelamento "
		+ "	left join tb_perfil pres "
		+ "				on pres.id_perfil = t.id_responsavel "
		+ "	join tb_boleto bol_atv "
		+ "					on (bol_atv.id_boleto = bt.id_boleto)"
		+ "	left join tb_metodo_recebimento mr_bol "
		+ "	on (mr_bol.id_metodo_recebimento = bol_atv.id_metodo_recebimento)"
		+ "	left join tb_motivo_cancelamento_transacao mct "
		+ "	on (mct.id_motivo_cancelamento_transacao = t.id_motivo_cancelamento_transacao) "
		+ "	left join tb_unidade_fisica uf "
		+ "					on (uf.id_unidade_fisica = t.id_unidade_fisica) "
		+ "  "
		+ "	left join tb_empresa_cobranca_transacao ect "
		+ "	on ect.id_transacao = t.id_transacao   "
		+ "	left join tb_empresa_cobranca ec "
		+ "				on ect.id_empresa_cobranca = ec.id_empresa_cobranca ",
where = " 1=1 ")
@Deprecated
public class TransacaoBoleto extends Transacao {

	// Filled from bt, so a transaction linked to two boletos yields two beans with the same
	// transaction data and different values in these fields.
	private Integer idBoletoTransacao;
	private Integer idBoleto;

	@Lookup(columnAlias = "bt", column = "id_boleto_transacao", alias = "idBoletoTransacao")
	public Integer getIdBoletoTransacao() {
		return idBoletoTransacao;
	}

	public void setIdBoletoTransacao(Integer idBoletoTransacao) {
		this.idBoletoTransacao = idBoletoTransacao;
	}

	@Lookup(columnAlias = "bt", column = "id_boleto", alias = "idBoleto")
	public Integer getIdBoleto() {
		return idBoleto;
	}

	public void setIdBoleto(Integer idBoleto) {
		this.idBoleto = idBoleto;
	}
}
