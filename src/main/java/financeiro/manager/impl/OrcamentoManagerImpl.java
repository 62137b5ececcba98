/*
 * Maintains a yearly budget made of accounts, items and twelve monthly parcels per item, and
 * builds the SQL reports that compare that budget with recorded movements. The writing methods run
 * inside a Transaction. adicionarItem and removerItem insert or delete an item with its parcels,
 * then recompute each generated item whose calculated link names the touched account as its
 * component. The account and link removers delegate to removerItem on a shared transaction. A
 * calculated link ties an account to a component account and a percentage: adding one sets the
 * account's calculado flag to 1, and removals reset it to 0. The query methods concatenate SQL
 * text and map the rows onto OrcamentoConta or PesquisaOrcamento through QueryFactory.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.OrcamentoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.orcamento.Orcamento;
import financeiro.persistencia.tables.orcamento.OrcamentoConta;
import financeiro.persistencia.tables.orcamento.OrcamentoContaCalculada;
import financeiro.persistencia.tables.orcamento.OrcamentoItem;
import financeiro.persistencia.tables.orcamento.OrcamentoParcela;
import financeiro.persistencia.tables.orcamento.PesquisaOrcamento;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Extends ObjectManagerImpl for its lookups (findByPrimaryKey, findByOnlyPrimaryKey,
 * findByOthersFields) and for getGen, which supplies the keys given to new rows.
 */
public class OrcamentoManagerImpl extends ObjectManagerImpl implements OrcamentoManager {

	public OrcamentoManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Prepares text for a single-quoted SQL literal by doubling each backslash and each single
	 * quote, so a'b becomes a''b and a\b becomes a\\b. Null is passed back as null. Used only for
	 * the regime value in the two report queries.
	 */
	private static String escaparLiteral(String valor) {
		if (valor == null)
			return null;
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Inserts the item and its twelve monthly parcels, then recomputes each generated item that
	 * takes a percentage of the item's account, all in one transaction. When trxx is null, a new
	 * transaction is opened and closed here. A transaction passed in is committed here but left
	 * open for the caller. Any failure rolls the transaction back and is rethrown as
	 * GenericException.
	 */
	@Override
	public void adicionarItem(OrcamentoItem item, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {

		// True only when this method created the transaction, so the finally block knows whether
		// it owns the connection.
		boolean closeConnection = false;

		if (item == null)
			throw new GenericException("Informe um Item para adicionar");

		// With no caller transaction, one is created here and flagged for closing; with one, all
		// work joins the caller's transaction.
		if (trxx == null) {
			trxx = DataModulo.newTransaction();

			closeConnection = true;
		}

		try {
			trxx.startTransaction();

			// Computes the per-parcel share and the rounding remainder that goes to the last
			// parcel. Valor 100.00 over 3 parcelas gives 33.33 per parcel; 33.33 × 3 = 99.99, so
			// diferenca is 0.01 and the parcels add back to exactly 100.00.
			Double diferenca = FinanceiroUtil.divideDecimal(item.getValor(), item.getParcelas(), 2);
			diferenca = FinanceiroUtil.subtrai(item.getValor(), FinanceiroUtil.multiplica(diferenca, item.getParcelas(), 2), 2);

			// The key comes from getGen before the insert because every parcel row below stores it
			// as idOrcamentoItem.
			item.setIdOrcamentoItem(super.getGen(item, trxx));

			trxx.insert(item, usuario);

			// One parcel row is written for every month 1 to 12. Months outside the item's range
			// get 0.00, so each item ends with twelve parcel rows.
			for (int i = 1; i <= 12; i++) {
				OrcamentoParcela opar = new OrcamentoParcela();
				opar.setIdOrcamentoItem(item.getIdOrcamentoItem());
				opar.setMes(i);
				opar.setDadosBasicos(usuario, true);
				opar.setIdOrcamentoParcela(super.getGen(opar, trxx));

				// Months mesInicial through mesInicial + parcelas - 1 carry a share. With
				// mesInicial 3 and 4 parcelas, months 3, 4, 5 and 6 are filled.
				if (item.getMesInicial() <= i && (item.getMesInicial() + item.getParcelas()) > i) {

					// True for the last covered month. With mesInicial 3 and 4 parcelas, i + 1
					// equals 7 when i is 6, so month 6 receives the share plus diferenca.
					if ((i + 1) == item.getParcelas() + item.getMesInicial()) {
						opar.setValor(FinanceiroUtil.divideDecimal(item.getValor(), item.getParcelas(), 2) + diferenca);
					} else {
						opar.setValor(FinanceiroUtil.divideDecimal(item.getValor(), item.getParcelas(), 2));
					}
				} else {
					opar.setValor(0.00);
				}
				trxx.insert(opar, usuario);
			}

			// Finds every calculated link whose component is this item's account. Each such link
			// owns one generated item worth a percentage of the component account's total, and
			// that item must now be recomputed.
			OrcamentoContaCalculada occ = new OrcamentoContaCalculada();
			occ.setIdOrcamentoContaComponente(item.getIdOrcamentoConta());

			ArrayList<OrcamentoContaCalculada> occs = (ArrayList<OrcamentoContaCalculada>) super.findByOthersFields(occ, usuario);

			if (!occs.isEmpty()) {
				for (OrcamentoContaCalculada orcc : occs) {
					OrcamentoItem oii = new OrcamentoItem();
					oii.setIdOrcamentoContaCalculada(orcc.getIdOrcamentoContaCalculada());
					// Looks up the generated item through its idOrcamentoContaCalculada; a link
					// without an item is skipped.
					oii = super.findByPrimaryKey(oii, usuario);

					if (oii != null) {
						// Sums the values of all items on the component account, skipping null
						// values and including items flagged ignorar, since the filter names only
						// the account. This lookup passes no user.
						ArrayList<OrcamentoItem> ois = (ArrayList<OrcamentoItem>) super.findByOthersFields(new OrcamentoItem(), null, " oi.id_orcamento_conta = '" + item.getIdOrcamentoConta() + "' ", "", null);

						Double valorItens = Double.valueOf(0.00);

						if (!ois.isEmpty())
							valorItens = ois.stream().filter(i -> i.getValor() != null).mapToDouble(OrcamentoItem::getValor).sum();

						// The new item's value is added to the total returned by the lookup before
						// the percentage is applied.
						valorItens += item.getValor();

						// Turns the link percentage into a two-decimal fraction and applies it. A
						// total of 1000.00 with percentual 15 gives 0.15 and a new value of
						// 150.00.
						valorItens = FinanceiroUtil.multiplica(valorItens, FinanceiroUtil.divide(orcc.getPercentual(), 100.00, 2), 2);

						oii.setValor(valorItens);
						oii.setDadosBasicos(usuario, true);

						// Same remainder rule as for the new item: 150.00 over 12 parcelas gives
						// 12.50 each and a remainder of 0.00.
						Double diferenca2 = FinanceiroUtil.divideDecimal(oii.getValor(), oii.getParcelas(), 2);
						diferenca2 = FinanceiroUtil.subtrai(oii.getValor(), FinanceiroUtil.multiplica(diferenca2, oii.getParcelas(), 2), 2);

						// Stores the new total before the parcels of that item are rebuilt.
						trxx.update(oii, usuario);

						// All existing parcels of the generated item are deleted and twelve new
						// ones written, rather than updated in place. Their values therefore
						// follow the new total and the item's current mesInicial and parcelas.
						ArrayList<OrcamentoParcela> ops = (ArrayList<OrcamentoParcela>) super.findByOthersFields(new OrcamentoParcela(), usuario, "op.id_orcamento_item = '" + oii.getIdOrcamentoItem() + "' ", "", null);

						for (OrcamentoParcela op : ops) {
							trxx.delete(op, usuario);
						}

						// ## Nova Parcela
						for (int i = 1; i <= 12; i++) {
							OrcamentoParcela opar = new OrcamentoParcela();
							opar.setIdOrcamentoItem(oii.getIdOrcamentoItem());
							opar.setMes(i);
							opar.setDadosBasicos(usuario, true);
							opar.setIdOrcamentoParcela(super.getGen(opar, trxx));

							if (oii.getMesInicial() <= i && (oii.getMesInicial() + oii.getParcelas()) > i) {

								if ((i + 1) == oii.getParcelas() + oii.getMesInicial()) {
									opar.setValor(FinanceiroUtil.divideDecimal(oii.getValor(), oii.getParcelas(), 2) + diferenca2);
								} else {
									opar.setValor(FinanceiroUtil.divideDecimal(oii.getValor(), oii.getParcelas(), 2));
								}
							} else {
								opar.setValor(0.00);
							}
							trxx.insert(opar, usuario);
						}

					}

				}

			}

			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			// Closes the connection only when this method opened it; a caller-supplied transaction
			// stays usable for the caller's next steps.
			try {
				if (closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

	}

	/**
	 * Deletes an item with its parcels and its calculated link, and clears the account's calculado
	 * flag when the account holds at most one link. It then recomputes every generated item that
	 * takes a percentage of the item's account. Transaction ownership follows the same rule as
	 * adicionarItem: a transaction created here is closed here, and one passed in stays open.
	 */
	@Override
	public void removerItem(OrcamentoItem item, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {

		// An id is required because the parcels are found, and the item deleted, by it. This check
		// runs before the transaction, so nothing is opened on bad input.
		if (item == null || item.getIdOrcamentoItem() == null)
			throw new GenericException("Informe um Item para remover");

		boolean closeConnection = false;

		if (trxx == null) {
			closeConnection = true;
			trxx = DataModulo.newTransaction();
		}

		try {
			trxx.startTransaction();

			FinanceiroUtil.divideDecimal(item.getValor(), item.getParcelas(), 2);

			ArrayList<OrcamentoParcela> pars = new ArrayList<>();

			OrcamentoParcela par = new OrcamentoParcela();
			par.setIdOrcamentoItem(item.getIdOrcamentoItem());

			// Parcels are deleted before the item row they reference.
			pars = (ArrayList<OrcamentoParcela>) super.findByOthersFields(par, usuario);

			if (!pars.isEmpty()) {
				for (OrcamentoParcela p : pars) {
					trxx.delete(p, usuario);
				}
			}
			OrcamentoContaCalculada occ = new OrcamentoContaCalculada();
			// With no idOrcamentoContaCalculada on the item, -1 is used as the key so the lookup
			// has a value to search with. occ is non-null only when a link with that key is found.
			occ.setIdOrcamentoContaCalculada(item.getIdOrcamentoContaCalculada() != null ? item.getIdOrcamentoContaCalculada().intValue() : -1);
			occ = super.findByOnlyPrimaryKey(occ, usuario);

			// Counts the links owned by the item's account before any link is deleted. When there
			// is at most one, the account's calculado flag is reset to 0.
			ArrayList<OrcamentoContaCalculada> occs = (ArrayList<OrcamentoContaCalculada>) super.findByOthersFields(new OrcamentoContaCalculada(), usuario, " occ.id_orcamento_conta = '" + item.getIdOrcamentoConta() + "' ", "", null);
			if (occs.size() <= 1) {
				OrcamentoConta oc = new OrcamentoConta();
				oc.setIdOrcamentoConta(item.getIdOrcamentoConta());
				oc = super.findByOnlyPrimaryKey(oc, usuario);

				if (oc != null) {
					oc.setCalculado(0);
					trxx.update(oc, usuario);
				}
			}

			// The item is deleted before its link, the reverse of the order in which
			// adicionarOrcamentoContaComponente creates them.
			trxx.delete(item, usuario);

			// occ is null when the item had no link or no link was found under its key.
			if (occ != null)
				trxx.delete(occ, usuario);

			// Recomputes the generated items that draw from the item's account, as adicionarItem
			// does, but with the removed item's value subtracted from the total.
			OrcamentoContaCalculada occ2 = new OrcamentoContaCalculada();
			occ2.setIdOrcamentoContaComponente(item.getIdOrcamentoConta());

			ArrayList<OrcamentoContaCalculada> occs2 = (ArrayList<OrcamentoContaCalculada>) super.findByOthersFields(occ2, usuario);

			if (!occs2.isEmpty()) {
				for (OrcamentoContaCalculada orcc : occs2) {
					OrcamentoItem oii = new OrcamentoItem();
					oii.setIdOrcamentoContaCalculada(orcc.getIdOrcamentoContaCalculada());
					oii = super.findByPrimaryKey(oii, usuario);

					if (oii != null) {
						ArrayList<OrcamentoItem> ois = (ArrayList<OrcamentoItem>) super.findByOthersFields(new OrcamentoItem(), null, " oi.id_orcamento_conta = '" + item.getIdOrcamentoConta() + "' ", "", null);

						Double valorItens = Double.valueOf(0.00);

						if (!ois.isEmpty())
							valorItens = ois.stream().filter(i -> i.getValor() != null).mapToDouble(OrcamentoItem::getValor).sum();

						// The removed item's value is subtracted from whatever total the lookup
						// returns. With a total of 1000.00, a removed value of 400.00 and
						// percentual 10, the generated item becomes (1000.00 - 400.00) × 0.10 =
						// 60.00.
						valorItens += -item.getValor();

						valorItens = FinanceiroUtil.multiplica(valorItens, FinanceiroUtil.divide(orcc.getPercentual(), 100.00, 2), 2);

						oii.setValor(valorItens);
						oii.setDadosBasicos(usuario, true);

						// Remainder for the recomputed total. The twelve parcels rebuilt below
						// follow the same month and last-parcel rule as in adicionarItem.
						Double diferenca2 = FinanceiroUtil.divideDecimal(oii.getValor(), oii.getParcelas(), 2);
						diferenca2 = FinanceiroUtil.subtrai(oii.getValor(), FinanceiroUtil.multiplica(diferenca2, oii.getParcelas(), 2), 2);

						trxx.update(oii, usuario);

						ArrayList<OrcamentoParcela> ops = (ArrayList<OrcamentoParcela>) super.findByOthersFields(new OrcamentoParcela(), usuario, "op.id_orcamento_item = '" + oii.getIdOrcamentoItem() + "' ", "", null);

						for (OrcamentoParcela op : ops) {
							trxx.delete(op, usuario);
						}

						// ## Nova Parcela
						for (int i = 1; i <= 12; i++) {
							OrcamentoParcela opar = new OrcamentoParcela();
							opar.setIdOrcamentoItem(oii.getIdOrcamentoItem());
							opar.setMes(i);
							opar.setDadosBasicos(usuario, true);
							opar.setIdOrcamentoParcela(super.getGen(opar, trxx));

							if (oii.getMesInicial() <= i && (oii.getMesInicial() + oii.getParcelas()) > i) {

								if ((i + 1) == oii.getParcelas() + oii.getMesInicial()) {
									opar.setValor(FinanceiroUtil.divideDecimal(oii.getValor(), oii.getParcelas(), 2) + diferenca2);
								} else {
									opar.setValor(FinanceiroUtil.divideDecimal(oii.getValor(), oii.getParcelas(), 2));
								}
							} else {
								opar.setValor(0.00);
							}
							trxx.insert(opar, usuario);
						}

					}

				}
			}

			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			try {
				if (closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Lists the budget's accounts ordered by plan index. Each row carries the plan code,
	 * description and sign, a count of sub-plans, two budget totals and the value realized in the
	 * previous year. The previous-year value sums tb_movimento_contabil movements dated in ano - 1
	 * with is_pagto 1, is_encargo_desconto 0 and is_baixa 0 on ATIVO transactions, grouped by the
	 * transaction item's plan. An org with an id narrows both the movements and the budget items
	 * to that org.
	 */
	@Override
	public ArrayList<OrcamentoConta> findOrcamentoContaContabil(Orcamento orcamento, Org org, Usuario usuario, String regime) throws RemoteException, GenericException {

		String where2 = "";
		String where = "";

		if (org != null) {
			if (org.getIdOrg() != null) {
				where += " and mov2.id_org = '" + org.getIdOrg() + "' ";
				where2 += " and oi.id_org = '" + org.getIdOrg() + "' ";
			}
		}

		// nrSubPlanos counts the plans whose index starts with this plan's index, minus 1 for the
		// plan itself: index 01 with plans 0101 and 0102 gives 3 - 1 = 2. _valorAtualSintetico
		// sums the items of every account in the same budget whose plan index has that prefix,
		// ignorar flag included. _valorAtual sums only this account's items with ignorar 0. The
		// LEFT JOIN leaves _valorAnterior null for accounts without matching movements.
		String query = " SELECT " +
		"    op.id_orcamento_conta AS idOrcamentoConta, " +
		"    op.id_orcamento_conta, " +
		"    op.*, " +
		"    pc.codigo AS _codigoPlanoConta, " +
		"    ( " +
		"        SELECT " +
		"             count(x.id_plano_conta)-1 " +
		"         FROM " +
		"             tb_plano_conta x " +
		"         WHERE " +
		"             x.indice LIKE concat(pc.indice, '%') " +
		"             and x.id_cliente = pc.id_cliente " +
		"    ) as nrSubPlanos, " +
		"    round( " +
		" 	( " +
		" 	SELECT " +
		" 	  	sum(oi.valor)  " +
		"  		FROM " +
		"  		    tb_orcamento_conta o     " +
		"  		join " +
		"  		    tb_orcamento_item oi   " +
		"  		        on oi.id_orcamento_conta = o.id_orcamento_conta    " +
		"  		join " +
		"  		    tb_plano_conta x " +
		" 		        on o.id_plano_conta = x.id_plano_conta   " +
		"  		WHERE " +
		"  		    x.id_cliente = pc.id_cliente   " +
		" 		    and o.id_orcamento = op.id_orcamento   " + where2 + "		    and x.indice like concat(pc.indice, '%') " +
		"              ), 2 " +
		"    	) as _valorAtualSintetico, " +
		"    CASE " +
		"         WHEN pc.operacao = 'SOMA' THEN '+' " +
		"         WHEN pc.operacao = 'SUBTRAI' THEN '-' " +
		"         ELSE 'X' " +
		"     END AS _operacao, " +
		"    pc.descricao AS _planoConta, " +
		"    ( " +
		"        SELECT " +
		"            sum(oi.valor) " +
		"        FROM " +
		"            tb_orcamento_item oi " +
		"        WHERE " +
		"            oi.id_orcamento_conta = op.id_orcamento_conta " +
		"            and oi.ignorar = 0 " + where2 + "   ) as _valorAtual, " +
		"   va.valor_real as _valorAnterior " +
		"FROM " +
		"    tb_orcamento_conta op  " +
		"     LEFT JOIN ( " +
		"		        SELECT " +
		"					round(sum(mov2.valor_movimento),2) as valor_real, " +
		"					ti.id_plano_conta  " +
		"				FROM " +
		"					tb_movimento_contabil mov2 " +
		"						INNER JOIN tb_transacao_item ti	ON (ti.id_transacao_item = mov2.id_transacao_item) " +
		"						INNER JOIN tb_transacao t 		ON (t.id_transacao = mov2.id_transacao) " +
		"				WHERE " +
		"					mov2.is_pagto = 1 " +
		"					AND mov2.is_encargo_desconto = 0 " + where +
		"					AND mov2.is_baixa = 0 " +
		"					AND EXISTS ( " +
		"						SELECT " +
		"							1 " +
		"						FROM   " +
		"							tb_orcamento_conta op  " +
		"						WHERE " +
		"							op.id_plano_conta = ti.id_plano_conta " +
		" 							AND op.id_orcamento = "+orcamento.getIdOrcamento()+"	 " +
		"					) " +
		" " +
		"					AND YEAR(mov2.data_movimento) = " + (orcamento.getAno()-1) +
		"					AND t.status = 'ATIVO' " +
		"				GROUP BY  " +
		"					ti.id_plano_conta " +
		"			) va " +
		"				ON (va.id_plano_conta = op.id_plano_conta) " +
		"		JOIN tb_plano_conta pc " +
		"	ON (pc.id_plano_conta = op.id_plano_conta) " +
		"WHERE " +
		"    op.id_orcamento = "+orcamento.getIdOrcamento()+"	 " +
		"ORDER BY " +
		"    pc.indice ";

		// Each row becomes an OrcamentoConta. Aliased columns such as _planoConta and
		// _valorAnterior are read back by copiarAnoAnterior through get_planoConta and
		// get_valorAnterior.
		return (ArrayList<OrcamentoConta>) QueryFactory.getInstance().newInstance(OrcamentoConta.class).select(query);
	}

	/**
	 * Returns the same columns as findOrcamentoContaContabil, with two differences. _valorAnterior
	 * comes from a per-account subquery over tb_movimentacao_centro_custo, matched on the
	 * transaction item's plan and on data_recebimento falling in ano - 1. The org filter applies
	 * to the transaction's id_org instead of the movement's.
	 */
	@Override
	public ArrayList<OrcamentoConta> findOrcamentoConta(Orcamento orcamento, Org org, Usuario usuario, String regime) throws RemoteException, GenericException {

		String where2 = "";
		String where = "";

		if (org != null) {
			if (org.getIdOrg() != null) {
				where += " and t.id_org = '" + org.getIdOrg() + "' ";
				where2 += " and oi.id_org = '" + org.getIdOrg() + "' ";
			}
		}

		// _operacao maps SOMA to +, SUBTRAI to - and anything else to X. Because _valorAnterior is
		// a correlated subquery, an account with no matching movements gets null, as with the LEFT
		// JOIN of the contábil variant.
		String query = " select op.id_orcamento_conta AS idOrcamentoConta, op.id_orcamento_conta, op.*, pc.codigo AS _codigoPlanoConta, (select count(x.id_plano_conta)-1 from tb_plano_conta x where x.indice like concat(pc.indice, '%') and x.id_cliente = pc.id_cliente) nrSubPlanos,"
				+ "round(( " 	+ 
				"	SELECT " + 
				"		sum(oi.valor) " + 
				"	FROM " + 
				"		tb_plano_conta x, tb_orcamento_conta o, tb_orcamento_item oi" + 
				"	WHERE " + 
				"		o.id_plano_conta = x.id_plano_conta " + 
				"		AND oi.id_orcamento_conta = o.id_orcamento_conta  " + 
				"		AND x.id_cliente = pc.id_cliente " + 
				"		AND o.id_orcamento = op.id_orcamento "+ where2 +
				"		AND x.indice LIKE concat(pc.indice, '%') " + 
				" "
				+ " ),2) _valorAtualSintetico," +
				"CASE " +
				"	WHEN pc.operacao = 'SOMA' THEN '+' " +
				"	WHEN pc.operacao = 'SUBTRAI' THEN '-' " +
				"	ELSE 'X' " +
				"END AS _operacao, " +
				"pc.descricao AS _planoConta, " +
				"(SELECT " +
				"				sum(oi.valor) " +
				"			from " +
				"				tb_orcamento_item oi " +
				"		    where " +
				"				oi.id_orcamento_conta = op.id_orcamento_conta " +
				"				and oi.ignorar = 0 "+where2+") as _valorAtual, " +
				"(select " +
				"                    round(sum(mov2.valor), 2) valor_real " +
				"			from " +
				"                    tb_movimentacao_centro_custo mov2  " +
				"                       INNER JOIN " +
				"                    tb_transacao_item ti " +
				"                                            ON ti.id_transacao_item = mov2.id_transacao_item " +
				"                 INNER JOIN " +
				"                    tb_transacao t " +
				"                                            ON t.id_transacao = ti.id_transacao " +
				"                 	 " +
				"			where " +
				"				t.status = 'ATIVO' " +
				"				and mov2.is_pagto = 1 " +
				"				and mov2.is_encargo_desconto = 0 "+where+"				and mov2.is_baixa = 0 " +
				"				and ti.id_plano_conta = op.id_plano_conta"
				+ "            and year(mov2.data_recebimento) = "+orcamento.getAno()+" -1 ) as _valorAnterior " +
				"FROM " +
				"		tb_orcamento_conta op JOIN " +
				" 		tb_plano_conta pc ON pc.id_plano_conta = op.id_plano_conta " +
				"WHERE op.id_orcamento = '"+orcamento.getIdOrcamento()+"' " +
				" ORDER BY pc.indice ";

		return (ArrayList<OrcamentoConta>) QueryFactory.getInstance().newInstance(OrcamentoConta.class).select(query);
	}

	/**
	 * Seeds the budget from last year's actuals. Every account with a positive _valorAnterior, as
	 * filled by the two lookups above, gets an item of that value spread over twelve parcels from
	 * month 1. Each adicionarItem call gets a null transaction, so every item commits on its own,
	 * and items added before a failure stay saved.
	 */
	@Override
	public void copiarAnoAnterior(ArrayList<OrcamentoConta> orcs, Usuario usuario) throws RemoteException, GenericException {

		for (OrcamentoConta or : orcs) {
			if (or.get_valorAnterior() != null && or.get_valorAnterior() > 0.00) { // Verifica se teve algum valor no ano
																			// anterior
				OrcamentoItem ix = new OrcamentoItem();
				ix.setIdOrcamentoConta(or.getIdOrcamentoConta());
				ix.setValor(or.get_valorAnterior());

				// Searches for an existing item on the account with exactly this value. Finding
				// one skips the account, so repeating the copy does not add a second identical
				// item.
				ArrayList<OrcamentoItem> ois = (ArrayList<OrcamentoItem>) findByOthersFields(ix, usuario);

				if (ois.isEmpty()) { // Verifica se ja tem um item com esse valor

					OrcamentoItem item = new OrcamentoItem();
					item.setIdOrcamentoConta(or.getIdOrcamentoConta());
					item.setDescricao("Realizado ano anterior " + or.get_planoConta());
					item.setValor(or.get_valorAnterior());
					item.setMesInicial(1);
					item.setParcelas(12);
					item.setIgnorar(0);
					item.setDadosBasicos(usuario, true);

					// Passing null makes adicionarItem open, commit and close its own transaction.
					// It also recomputes any generated items that take a percentage of this
					// account.
					adicionarItem(item, usuario, null);

				}
			}

		}

	}

	/**
	 * Links oc to ocComponente with a percentage and adds to oc a generated item worth that
	 * percentage of the component account's current item total. It then sets oc.calculado to 1.
	 * All of this runs in one transaction created and closed here.
	 */
	@Override
	public void adicionarOrcamentoContaComponente(OrcamentoConta oc, OrcamentoConta ocComponente, Double percentual, Usuario usuario) throws RemoteException, GenericException {

		Transaction trxx = DataModulo.newTransaction();

		try {
			trxx.startTransaction();

			OrcamentoContaCalculada occ = new OrcamentoContaCalculada();
			occ.setIdOrcamentoConta(oc.getIdOrcamentoConta());
			occ.setPercentual(percentual);
			occ.setIdOrcamentoContaComponente(ocComponente.getIdOrcamentoConta());
			occ.setDadosBasicos(usuario, true);
			// The link key is generated first because the item created below stores it as
			// idOrcamentoContaCalculada. removerItem and the recomputations find the item again
			// through that key.
			occ.setIdOrcamentoContaCalculada(super.getGen(occ, trxx));

			trxx.insert(occ, usuario);

			PlanoConta pl = new PlanoConta();
			pl.setIdPlanoConta(ocComponente.getIdPlanoConta());
			pl = super.findByOnlyPrimaryKey(pl, usuario);

			OrcamentoItem oi = new OrcamentoItem();
			oi.setIdOrcamentoConta(oc.getIdOrcamentoConta());
			oi.setParcelas(12);
			oi.setMesInicial(1);
			// The description records the percentage and the component's plan: percentual 15.0
			// gives Calc(15.0%) followed by the plan's descricao, or by plano de conta when the
			// plan is not found.
			oi.setDescricao("Calc(" + occ.getPercentual() + "%) - " + (pl != null ? pl.getDescricao() : "plano de conta"));
			oi.setIgnorar(0);
			oi.setIdOrcamentoContaCalculada(occ.getIdOrcamentoContaCalculada());

			// Totals every item of the component account, skipping null values. At percentual 20,
			// a total of 500.00 becomes 100.00 for the new item.
			ArrayList<OrcamentoItem> ois = (ArrayList<OrcamentoItem>) super.findByOthersFields(new OrcamentoItem(), null, " oi.id_orcamento_conta = '" + ocComponente.getIdOrcamentoConta() + "' ", "", null);

			Double valorItens = Double.valueOf(0.00);

			if (!ois.isEmpty())
				valorItens = ois.stream().filter(i -> i.getValor() != null).mapToDouble(OrcamentoItem::getValor).sum();

			valorItens = FinanceiroUtil.multiplica(valorItens, FinanceiroUtil.divide(occ.getPercentual(), 100.00, 2), 2);

			oi.setValor(valorItens);
			oi.setDadosBasicos(usuario, true);

			// adicionarItem receives this transaction, so it runs its start and commit on it
			// without closing it, and the update below still has a connection.
			adicionarItem(oi, usuario, trxx);

			// Marks oc as calculated only after its generated item exists. removerItem and
			// removerContaCalculada reset this flag to 0.
			oc.setCalculado(1);
			trxx.update(oc, usuario);

			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Removes the given links of one account together with their generated items. It then resets
	 * the account's calculado flag when no link is left on it. All of this runs in one transaction
	 * created and closed here.
	 */
	@Override
	public void removerContaCalculada(ArrayList<OrcamentoContaCalculada> occs, Integer idOrcamentoConta, Usuario usuario) throws RemoteException, GenericException {

		Transaction trxx = DataModulo.newTransaction();

		try {
			trxx.startTransaction();

			for (OrcamentoContaCalculada o : occs) {
				OrcamentoItem oi = new OrcamentoItem();
				oi.setIdOrcamentoContaCalculada(o.getIdOrcamentoContaCalculada());
				// The generated item is found by its link key. If none exists, removerItem throws
				// and the whole removal is rolled back.
				oi = super.findByPrimaryKey(oi, usuario);

				// removerItem shares the transaction, so its commit does not close the connection
				// used by the following deletes.
				removerItem(oi, usuario, trxx);

				trxx.delete(o, usuario);
			}

			// Re-reads the account's links after the deletions to decide whether calculado must go
			// back to 0. This lookup passes no user.
			occs = (ArrayList<OrcamentoContaCalculada>) super.findByOthersFields(new OrcamentoContaCalculada(), null, " occ.id_orcamento_conta = '" + idOrcamentoConta + "' ", "", null);

			if (occs.isEmpty()) {
				OrcamentoConta oo = new OrcamentoConta();
				oo.setIdOrcamentoConta(idOrcamentoConta);
				oo = super.findByPrimaryKey(oo, usuario);

				if (oo != null) {
					oo.setCalculado(0);
					trxx.update(oo, usuario);
				}
			}

			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

	}

	/**
	 * Deletes each listed account with everything under it, in one transaction. First go its
	 * calculated links and their generated items, then its remaining items with their parcels, and
	 * last the account row.
	 */
	@Override
	public void removerConta(ArrayList<OrcamentoConta> ocs, Usuario usuario) throws RemoteException, GenericException {

		Transaction trxx = DataModulo.newTransaction();

		try {
			trxx.startTransaction();

			Iterator<OrcamentoConta> it = ocs.iterator();

			while (it.hasNext()) {
				OrcamentoConta a = it.next();

				// These are the links owned by this account. Each generated item is removed
				// through removerItem, so accounts that draw from this account are recomputed as
				// well.
				ArrayList<OrcamentoContaCalculada> occs = (ArrayList<OrcamentoContaCalculada>) super.findByOthersFields(new OrcamentoContaCalculada(), null, " occ.id_orcamento_conta = '" + a.getIdOrcamentoConta() + "' ", "", null);

				if (!occs.isEmpty()) {
					Iterator<OrcamentoContaCalculada> ite = occs.iterator();

					while (ite.hasNext()) {
						OrcamentoContaCalculada b = ite.next();

						OrcamentoItem oi = new OrcamentoItem();
						oi.setIdOrcamentoContaCalculada(b.getIdOrcamentoContaCalculada());
						oi = super.findByPrimaryKey(oi, usuario);

						// A link without a generated item is deleted without calling removerItem,
						// which would reject a null item.
						if (oi != null)
							removerItem(oi, usuario, trxx);

						trxx.delete(b, usuario);
					}
				}

				// These are the items still on the account once the generated ones are gone. Each
				// goes through removerItem, so its parcels and dependent calculations are handled
				// too.
				ArrayList<OrcamentoItem> ois = (ArrayList<OrcamentoItem>) super.findByOthersFields(new OrcamentoItem(), usuario, " oi.id_orcamento_conta = '" + a.getIdOrcamentoConta() + "' ", "", null);

				for (OrcamentoItem oii : ois) {
					removerItem(oii, usuario, trxx);
				}

				// Deleted last, after every item and link that references it.
				trxx.delete(a, usuario);
			}

			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

	}

	/**
	 * Builds a report with one row per plan, giving realized and budgeted values for each month of
	 * the budget year plus their totals. Realized values come from tb_movimento_contabil under the
	 * chosen regime; budgeted values come from the parcels of items with ignorar 0. Both are
	 * rolled up into each plan whose index prefixes theirs before the months are spread into
	 * columns. isSintetico keeps only plans with tipo_conta S.
	 */
	@Override
	public ArrayList<PesquisaOrcamento> findPesquisaOrcamentoContabil(Orcamento orcamento, String regime, Integer trimestre, Integer idCliente, Org org, String where, boolean isSintetico, Usuario usuario) throws GenericException, RemoteException {
		// where is appended after other conditions, so the caller must pass an empty string or
		// text starting with and. The idCliente, trimestre and movement org filters all go into
		// where, which reaches only the realized part of the union.
		if (idCliente != null) {
			where += " and tpc.id_cliente= "+idCliente+" ";
		}

		String whereFora = "";
		// whereFora is applied after the roll-up, so it filters the plans shown, not the rows
		// being summed.
		if(isSintetico){
			whereFora = " 	and pc.tipo_conta = 'S' ";
		}

		// A quarter limits realized rows to its three months through tb_mes. trimestre 2 keeps
		// m.nr 4 to 6; null or any value outside 1 to 4 keeps all twelve months.
		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where += " and m.nr >= 1 and m.nr <= 3 ";
			} else if (trimestre.equals(2)) {
				where += " and m.nr >= 4 and m.nr <= 6 ";
			} else if (trimestre.equals(3)) {
				where += " and m.nr >= 7 and m.nr <= 9 ";
			} else if (trimestre.equals(4)) {
				where += " and m.nr >= 10 and m.nr <= 12 ";
			}
		}

		String whereOrc = "  ";
		// The org narrows realized movements through where and budget items through whereOrc.
		if (org != null) {
			where += " and mov2.id_org = " + org.getIdOrg() + " ";
			whereOrc += " and oi.id_org = " + org.getIdOrg() +" ";

		}
		
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		String whereSit = "";
		// Loads the configuration with an empty key object. When its
		// OcultarBaixasAcordosFluxoCaixa flag is 1, transactions whose situacao is CAN, BXD or ACD
		// are left out, but only in the non-competência branch, the one place whereSit is used.
		cg = super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);
		if (cg != null) {
			if(cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
				whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
			}
		}

		
		String selectRegime = "";

        // COMPETENCIA selects movements with is_pagto 0 and joins the plan on either the debit or
        // the credit account, so one movement can count for two plans. Values flagged is_convenio
        // or is_financiamento are negated. desc_mes joins the year and the month's sigla.
        if (regime.equals(Orcamento.COMPETENCIA)) {
			
			selectRegime =
					" SELECT " +
							"				    tpc.id_plano_conta,  " +
							"				    tpc.indice, " +
							"				    tpc.id_cliente, " +
							"				    tpc.op, " +
							"				    ROUND(coalesce(SUM(  " +
							"				mov2.valor_movimento * " +
							"						(case when mov2.is_convenio = 1 then -1 " +
							"							  when mov2.is_financiamento = 1 then -1 else 1 end) ),0), 2) AS valor_real,  " +
							"					0 valor_prev, " +
							"				    m.nr mes, " +
							"					" + orcamento.getAno() +" ano, " +
							"					CONCAT('" + orcamento.getAno() + "', '/', m.sigla) desc_mes, " +
							"					mov2.id_org," +
							"					tpc.tipo_conta " +
							"				FROM " +
							"					tb_movimento_contabil mov2 " +
							"					INNER JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao " +
							"				    INNER JOIN tb_plano_conta tpc ON (tpc.id_plano_conta = mov2.id_conta_debito OR tpc.id_plano_conta = mov2.id_conta_credito)     " +
							"					INNER JOIN tb_mes m ON month(mov2.data_movimento) = m.nr  " +
							"				WHERE 1=1" +
							"				    AND mov2.is_pagto = 0 " +
							"				    AND year(mov2.data_movimento) = " + orcamento.getAno() +
							"				    AND t.status = 'ATIVO' "+
							"                 	and exists (select xpc.id_plano_conta from tb_plano_conta xpc " +
							"										INNER JOIN tb_orcamento_conta xoc ON xpc.id_plano_conta = xoc.id_plano_conta " +
							"           			where xoc.id_orcamento = '" + orcamento.getIdOrcamento() + "' and  xpc.id_plano_conta = tpc.id_plano_conta) "+
							where +
							"				group by " +
							"				    tpc.id_plano_conta," +
							"					ano, " +
							"				    m.nr ";
		} else {
			// Any other regime selects movements with is_pagto 1, is_encargo_desconto 0 and
			// is_baixa 0, takes the plan from the transaction item, and applies whereSit. Both
			// branches keep only plans that have an account in this budget and group by plan, year
			// and month.
			selectRegime = "	select " + 
					"					tpc.id_plano_conta, " + 
					"					tpc.indice, " + 
					"					tpc.id_cliente id_cliente, " + 
					"					tpc.op, " + 
					"					round(coalesce(sum(mov2.valor_movimento),0), 2) valor_real,  "+
                    "                 0 as valor_prev, "+
					"					month(mov2.data_movimento) mes, " + 
					"					year(mov2.data_movimento) ano, " + 
					"					'' desc_mes, " + 
					"					mov2.id_org, "+
                    "					tpc.tipo_conta " +
					"   			from " + 
					"					tb_movimento_contabil mov2   " +                                  
					"                  		INNER JOIN  tb_transacao_item ti ON ti.id_transacao_item = mov2.id_transacao_item " + 
					"                  		INNER JOIN tb_transacao t ON t.id_transacao = ti.id_transacao  " +
					"                                 " + 
					"                  		INNER JOIN tb_plano_conta tpc ON tpc.id_plano_conta = ti.id_plano_conta "+
					"              				 	" + 
					"               		INNER JOIN tb_mes m ON month(mov2.data_movimento) = m.nr  " + 
					"                				" + 
					"   			where " + 
					"					mov2.is_pagto = 1 " + 
					"					and mov2.is_encargo_desconto = 0 "
					+ "             and year(mov2.data_movimento) = "+orcamento.getAno()+whereSit+
					"					and mov2.is_baixa = 0 " + 
					"					and t.status = 'ATIVO' " + 
					"             and exists (select xpc.id_plano_conta from tb_plano_conta xpc " +
					"										INNER JOIN tb_orcamento_conta xoc ON xpc.id_plano_conta = xoc.id_plano_conta " + 
					"									where xoc.id_orcamento = '" + orcamento.getIdOrcamento() + "' and tpc.id_plano_conta = xpc.id_plano_conta ) " +
					"				"+where+" 	" + 
					"				group by " + 
					"					tpc.id_plano_conta, "+
                    "               ano, "+
                    "               mes ";
		}

		// Unions realized rows, which carry valor_prev 0, with budget rows built from parcels,
		// which carry valor_real 0. Each row is then joined to every plan whose index prefixes the
		// row's index, adding it to the plan itself and each ancestor. When the row's op differs
		// from that plan's op, the value is negated: a child row of 100.00 adds -100.00 to an
		// ancestor with another op. regime is escaped and returned as a literal column.
		String QUERY_DRE_ITENS =
				"	select " +
				"		dre.op operacao, " +
				"		dre.id_cliente AS _idCliente, " +
				"		dre.mes mes, " +
				"		dre.desc_mes descMes, " +
				"		count(distinct dre.id_plano_conta)-1 as nrSubPlanos, " +
				"		count_char(pc.codigo, '.') nivel, " + 
				"		pc.descricao as planoContaDescricao, " +
				"		pc.tipo_conta, " +
				"		round(sum(case when dre.op <> pc.op then round(dre.valor_prev*(-1), 	2) else dre.valor_prev end), 2) valor_prev, " +
				"		round(sum(case when dre.op <> pc.op then round(dre.valor_real*(-1), 	2) else dre.valor_real end), 2) valor_real, " +
				"		pc.op _operacao, " +
				"		null id_dre_gerencial, " +
				"		'"+escaparLiteral(regime)+"' regime, " +
				"		pc.indice AS indice, " +
				"		pc.codigo AS codigo, " +
				"		pc.id_plano_conta, " +
				"		dre.ano ano, " +
				"		dre.id_org, " +
				"		0 id_usuario_criacao, " +
				"		0 id_usuario_alteracao, " +
				"		current_date data_alteracao, " +
				"		current_date data_criacao " +
				"	from " +
				"		("+selectRegime+
				"" +
				"UNION ALL " +
				" " +
				" SELECT  	 " +
				"				pcc.id_plano_conta, " +
				"				pcc.indice,			 " +
				"				pcc.id_cliente id_cliente, "+
				"				pcc.op,			 " +
				"				0 valor_real,			 " +
				"				round(coalesce(sum(op.valor),0), 2) AS valor_prev,			 " +
				"				op.mes,			 " +
				"				orc.ano,			 " +
				"				'' desc_mes, " +
				"				orc.id_org, " +
                "				pcc.tipo_conta  " +
				"		FROM tb_orcamento orc " +
				"			INNER JOIN tb_orcamento_conta oc ON orc.id_orcamento = oc.id_orcamento " + 
				"            INNER JOIN tb_orcamento_item oi ON oi.id_orcamento_conta = oc.id_orcamento_conta " + 
				"            INNER JOIN tb_orcamento_parcela op ON op.id_orcamento_item = oi.id_orcamento_item " + 
				"            INNER JOIN tb_plano_conta pcc ON pcc.id_plano_conta = oc.id_plano_conta			 " +
				"			  INNER JOIN tb_mes m ON op.mes = m.nr  " +
				"			WHERE			 " +
				"				oi.ignorar = 0 and oc.id_orcamento = "+orcamento.getIdOrcamento()+whereOrc+"		 " +
				"		GROUP BY			 " +
				"				oc.id_plano_conta, op.mes " +
				"		) dre " +
				"		inner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') "
				+ "	where "
				+ "		1=1 "+whereFora+" "	+
				"	group by " +
				"		pc.id_plano_conta, " +
				"		dre.ano, " +
				"		dre.mes "+
				" order by " +
				"		pc.indice, dre.mes ";

		// Pivots the per-month rows into valor_jan to valor_dez for realized values and
		// valor_orc_jan to valor_orc_dez for the budget, with both totals, one row per plan
		// ordered by index. Month rows where both values are 0 are dropped before grouping, so
		// plans with nothing realized or budgeted do not appear.
		String QUERY_DRE_GROUP_PLANO =
				"	select " +
				" 		convert('PLANO' using latin1) tipo_consulta, " +
				" 		round(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_jan, " +
				" 		round(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_fev, " +
				" 		round(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_mar, " +
				" 		round(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_abr, " +
				" 		round(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_mai, " +
				" 		round(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_jun, " +
				" 		round(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_jul, " +
				" 		round(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_ago, " +
				" 		round(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_set, " +
				" 		round(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_out, " +
				" 		round(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_nov, " +
				" 		round(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_dez, " +
				" 		round(sum(t.valor_real), 2) valor_total, " +
				" 		round(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_orc_jan, " +
				" 		round(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_orc_fev, " +
				" 		round(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_orc_mar, " +
				" 		round(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_orc_abr, " +
				" 		round(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_orc_mai, " +
				" 		round(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_orc_jun, " +
				" 		round(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_orc_jul, " +
				" 		round(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_orc_ago, " +
				" 		round(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_orc_set, " +
				" 		round(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_orc_out, " +
				" 		round(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_orc_nov, " +
				" 		round(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_orc_dez, " +
				" 		round(sum(t.valor_prev), 2) valor_orc_total, " +
				"		t.* " +
				"	from " +
				"		("+QUERY_DRE_ITENS+") t " +
				"where t.valor_prev <> 0  or t.valor_real <> 0" +
				"	group by " +
				"		t.id_plano_conta  order by " +
				"		t.indice ";

			// Wraps the report in an outer select whose only condition is 1=1, so every pivot row
			// is returned as a PesquisaOrcamento.
			String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";

		String whereFinal = " 1=1 ";

		queryFinal = "select * from ("+queryFinal+") t where "+whereFinal;

		return (ArrayList<PesquisaOrcamento>) QueryFactory.getInstance().newInstance(PesquisaOrcamento.class).select(queryFinal);
	}

	/**
	 * Produces the same monthly realized-versus-budget pivot as findPesquisaOrcamentoContabil,
	 * with these differences. There is no tipo_conta filter, and neither regime branch limits
	 * realized rows to plans with an account in the budget. The cash branch returns a null
	 * id_cliente. Only realized values are negated across ops, and only month rows with a non-zero
	 * budget value are kept.
	 */
	@Override
	public ArrayList<PesquisaOrcamento> findPesquisaOrcamento(Orcamento orcamento, String regime, Integer trimestre, Integer idCliente, Org org, String where, Usuario usuario) throws GenericException, RemoteException {

		// As in the contábil report, where must be empty or start with and, and the client,
		// quarter and org filters reach only the realized part.
		if (idCliente != null) {
			where += " and tpc.id_cliente= "+idCliente+" ";
		}

		if (trimestre != null && trimestre >= 1 && trimestre <= 4) {
			if (trimestre.equals(1)) {
				where += " and m.nr >= 1 and m.nr <= 3 ";
			} else if (trimestre.equals(2)) {
				where += " and m.nr >= 4 and m.nr <= 6 ";
			} else if (trimestre.equals(3)) {
				where += " and m.nr >= 7 and m.nr <= 9 ";
			} else if (trimestre.equals(4)) {
				where += " and m.nr >= 10 and m.nr <= 12 ";
			}
		}

		String whereOrc = "";
		if (org != null) {
			where += " and mov2.id_org = " + org.getIdOrg() + " ";
			whereOrc += " and oi.id_org = " + org.getIdOrg() +" ";

		}
		
		// Same configuration check as in the contábil report; whereSit is used only by the
		// non-competência branch.
		ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
		String whereSit = "";
		cg = super.findByPrimaryKey(new ConfiguracaoGratuidades(), usuario);
		if (cg != null) {
			if(cg.getOcultarBaixasAcordosFluxoCaixa().equals(1)) {
				whereSit = " and t.situacao not in ('CAN', 'BXD', 'ACD') ";
			}
		}

		String selectRegime = "";

        // Competência rows are grouped by op as well as by plan, year and month. The caller's
        // where sits between the status condition and is_pagto 0.
        if (regime.equals(Orcamento.COMPETENCIA)) {

            selectRegime =
                    " SELECT " +
                            "				    tpc.id_plano_conta, " +
                            "				    tpc.indice, " +
                            "				    tpc.id_cliente, " +
                            "				    tpc.op, " +
                            "				    ROUND(SUM(  " +
                            "				mov2.valor_movimento * " +
                            "						(case when mov2.is_convenio = 1 then -1 " +
                            "							  when mov2.is_financiamento = 1 then -1 else 1 end) ), 2) AS valor_real,  " +
                            "					0 valor_prev, " +
                            "				    m.nr mes, " +
                            "					" + orcamento.getAno() +" ano, " +
                            "					CONCAT('" + orcamento.getAno() + "', '/', m.sigla) desc_mes, " +
                            "					mov2.id_org " +
                            "				FROM " +
                            "					tb_movimento_contabil mov2 " +
                            "					INNER JOIN tb_transacao t ON t.id_transacao = mov2.id_transacao " +
                            "				    INNER JOIN tb_plano_conta tpc ON (tpc.id_plano_conta = mov2.id_conta_debito OR tpc.id_plano_conta = mov2.id_conta_credito)     " +
                            "					INNER JOIN tb_mes m ON month(mov2.data_movimento) = m.nr  " +
                            "				WHERE 1=1" +
                            "				    AND year(mov2.data_movimento) = " + orcamento.getAno() +
                            "				    AND t.status = 'ATIVO' " +where +
                            "				    AND mov2.is_pagto = 0 " +
																					"   	" +
                            "				group by " +
                            "					tpc.op, " +
                            "				    tpc.id_plano_conta," +
                            "					ano, " +
                            "				    m.nr ";
        } else {
            // The cash branch left-joins tb_grupo_contas and tb_org without selecting their
            // columns, which makes the aliases gc and o available to conditions passed in where.
            selectRegime = "		" +
                    "			select " +
                    "				tpc.id_plano_conta, " +
                    "				tpc.indice, " +
                    "				NULL id_cliente, " +
                    "				tpc.op, " +
                    "				round(sum(mov2.valor_movimento), 2) valor_real, " +
                    "                 0 as valor_prev, " +
                    "				month(mov2.data_movimento) mes, " +
                    "				year(mov2.data_movimento) ano, " +
                    "				'' desc_mes, " +
                    "				mov2.id_org   " +
                    "			from " +
                    "				tb_movimento_contabil mov2   " +
                    "                  INNER JOIN " +
                    "				tb_transacao_item ti " +
                    "                    ON ti.id_transacao_item = mov2.id_transacao_item " +
                    "                 INNER JOIN " +
                    "				tb_transacao t " +
                    "                    ON t.id_transacao = ti.id_transacao  " +
                    "				 " +
                    "                 INNER JOIN " +
                    "				tb_plano_conta tpc " +
                    "                    ON tpc.id_plano_conta = ti.id_plano_conta " +
                    "				 	" +
                    "				  INNER JOIN tb_mes m ON month(mov2.data_movimento) = m.nr  " +
                    "				  LEFT JOIN " +
                    "					  tb_grupo_contas gc " +
                    "					  on gc.id_grupo_contas = tpc.id_grupo_contas " +
                    "                LEFT JOIN " +
                    "				tb_org o " +
                    "                    ON o.id_org = mov2.id_org " +
                    "				 	" +
                    "			where " +
                    "				t.status = 'ATIVO' " +
                    "				and mov2.is_pagto = 1 " +
                    "				and mov2.is_encargo_desconto = 0 "+whereSit
                    + "				and mov2.is_baixa = 0 "
                    + "             and year(mov2.data_movimento) = "+orcamento.getAno()+""
                    + "				"+where+" " +
                    "			group by " +
                    "				 tpc.op, " +
                    "				 tpc.id_plano_conta, "+
                    "               ano, "+
                    "               mes ";
        }

		// Same roll-up by index prefix as the contábil report, but budget values are summed as
		// they are and only realized values are negated when the row's op differs from the plan's.
		// A child budget of 50.00 still adds 50.00 to an ancestor with another op.
		String QUERY_DRE_ITENS =
				"	select " +
				"		dre.op operacao, " +
				"		dre.id_cliente AS _idCliente, " +
				"		dre.mes mes, " +
				"		dre.desc_mes descMes, " +
				"		count(distinct dre.id_plano_conta)-1 as nrSubPlanos, " +
				"		count_char(pc.codigo, '.') nivel, " + 
				"		pc.descricao as planoContaDescricao, " +
				"		pc.tipo_conta,     "+
				"		round(sum(dre.valor_prev),2) valor_prev, " +
				"		round(sum(case when dre.op <> pc.op then round(dre.valor_real*(-1), 	2) else dre.valor_real end), 2) valor_real, " +
				"		pc.op _operacao, " +
				"		null id_dre_gerencial, " +
				"		'"+escaparLiteral(regime)+"' regime, " +
				"		pc.indice AS indice, " +
				"		pc.codigo AS codigo, " +
				"		pc.id_plano_conta, " +
				"		dre.ano ano, " +
				"		dre.id_org, " +
				"		0 id_usuario_criacao, " +
				"		0 id_usuario_alteracao, " +
				"		current_date data_alteracao, " +
				"		current_date data_criacao " +
				"	from " +
				"		("+selectRegime+
				"" +
				"UNION ALL " +
				" " +
				" SELECT  	 " +
				"				pcc.id_plano_conta, " +
				"				pcc.indice,			 " +
				"				NULL id_cliente,	"+
				"				pcc.op,			 " +
				"				0 valor_real,			 " +
				"				round(sum(op.valor), 2) AS valor_prev,			 " +
				"				op.mes,			 " +
				"				orc.ano,			 " +
				"				'' desc_mes, " +
				"				orc.id_org  " +
				"		FROM tb_orcamento orc " +
				"			INNER JOIN tb_orcamento_conta oc ON orc.id_orcamento = oc.id_orcamento " + 
				"            INNER JOIN tb_orcamento_item oi ON oi.id_orcamento_conta = oc.id_orcamento_conta " + 
				"            INNER JOIN tb_orcamento_parcela op ON op.id_orcamento_item = oi.id_orcamento_item " + 
				"            INNER JOIN tb_plano_conta pcc ON pcc.id_plano_conta = oc.id_plano_conta			 " +
				"			  INNER JOIN tb_mes m ON op.mes = m.nr  " +
				"			WHERE			 " +
				"				oi.ignorar = 0 and oc.id_orcamento = "+orcamento.getIdOrcamento() + whereOrc+"		 " +
				"		GROUP BY			 " +
				"				oc.id_plano_conta, op.mes " +
				"		) dre " +
				"		inner join tb_plano_conta pc on dre.indice like concat(pc.indice, '%') "
				+ "	where "
				+ "		1=1 "
				+ "	group by " +
				"		pc.id_plano_conta, " +
				"		dre.ano, " +
				"		dre.mes "+
				" order by " +
				"		pc.indice, dre.mes ";
		

		
		// Same pivot as the contábil report, except that month rows with a zero budget value are
		// dropped before grouping. Realized values therefore appear only for plans and months that
		// also have a budget.
		String QUERY_DRE_GROUP_PLANO =
				"	select " +
				" 		convert('PLANO' using latin1) tipo_consulta, " +
				" 		round(sum(case when t.mes = 1 then t.valor_real else null end), 2) valor_jan, " +
				" 		round(sum(case when t.mes = 2 then t.valor_real else null end), 2) valor_fev, " +
				" 		round(sum(case when t.mes = 3 then t.valor_real else null end), 2) valor_mar, " +
				" 		round(sum(case when t.mes = 4 then t.valor_real else null end), 2) valor_abr, " +
				" 		round(sum(case when t.mes = 5 then t.valor_real else null end), 2) valor_mai, " +
				" 		round(sum(case when t.mes = 6 then t.valor_real else null end), 2) valor_jun, " +
				" 		round(sum(case when t.mes = 7 then t.valor_real else null end), 2) valor_jul, " +
				" 		round(sum(case when t.mes = 8 then t.valor_real else null end), 2) valor_ago, " +
				" 		round(sum(case when t.mes = 9 then t.valor_real else null end), 2) valor_set, " +
				" 		round(sum(case when t.mes = 10 then t.valor_real else null end), 2) valor_out, " +
				" 		round(sum(case when t.mes = 11 then t.valor_real else null end), 2) valor_nov, " +
				" 		round(sum(case when t.mes = 12 then t.valor_real else null end), 2) valor_dez, " +
				" 		round(sum(t.valor_real), 2) valor_total, " +
				" 		round(sum(case when t.mes = 1 then t.valor_prev else null end), 2) valor_orc_jan, " +
				" 		round(sum(case when t.mes = 2 then t.valor_prev else null end), 2) valor_orc_fev, " +
				" 		round(sum(case when t.mes = 3 then t.valor_prev else null end), 2) valor_orc_mar, " +
				" 		round(sum(case when t.mes = 4 then t.valor_prev else null end), 2) valor_orc_abr, " +
				" 		round(sum(case when t.mes = 5 then t.valor_prev else null end), 2) valor_orc_mai, " +
				" 		round(sum(case when t.mes = 6 then t.valor_prev else null end), 2) valor_orc_jun, " +
				" 		round(sum(case when t.mes = 7 then t.valor_prev else null end), 2) valor_orc_jul, " +
				" 		round(sum(case when t.mes = 8 then t.valor_prev else null end), 2) valor_orc_ago, " +
				" 		round(sum(case when t.mes = 9 then t.valor_prev else null end), 2) valor_orc_set, " +
				" 		round(sum(case when t.mes = 10 then t.valor_prev else null end), 2) valor_orc_out, " +
				" 		round(sum(case when t.mes = 11 then t.valor_prev else null end), 2) valor_orc_nov, " +
				" 		round(sum(case when t.mes = 12 then t.valor_prev else null end), 2) valor_orc_dez, " +
				" 		round(sum(t.valor_prev), 2) valor_orc_total, " +
				"		t.* " +
				"	from " +
				"		("+QUERY_DRE_ITENS+") t " +
				"where t.valor_prev <> 0 " +
				"	group by " +
				"		t.id_plano_conta  order by " +
				"		t.indice ";

		String queryFinal = " " + QUERY_DRE_GROUP_PLANO + " ";

		String whereFinal = " 1=1 ";

		// The outer select with the 1=1 condition returns every pivot row, mapped onto
		// PesquisaOrcamento.
		queryFinal = "select * from ("+queryFinal+") t where "+whereFinal;

		return (ArrayList<PesquisaOrcamento>) QueryFactory.getInstance().newInstance(PesquisaOrcamento.class).select(queryFinal);
	}
}
