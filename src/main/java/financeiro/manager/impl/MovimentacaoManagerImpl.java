/*
 * Keeps each transaction's cost-center split (tb_transacao_centro_custo) in line with its items,
 * and rebuilds derived movement rows from transactions, items, receipts and write-offs (baixas)
 * for reporting and audit. Most writing methods open a Transaction only when the caller passes
 * none. They run their statements, reprocess the affected transactions, and commit and close only
 * a transaction they opened; a failure is rolled back and rethrown wrapped in GenericException.
 * Derived data is rebuilt in stages: delete the rows in scope, fill fin_calcula_* work tables,
 * insert proportional shares numbered from the current max id, then push rounding remainders onto
 * one row per group. Later stages read what earlier stages wrote, so the order of statements
 * matters. Audit methods store item, receipt and movement totals side by side in
 * tb_transacao_auditoria so that mismatches can be listed.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.dre.MovimentacaoTransacao;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.impl.contabil.MovimentoContabilManagerImpl;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.util.Sorter;
import swa.persistency.query.QueryFactory;
import financeiro.persistencia.tables.dre.MovimentacaoCentroCusto;
import financeiro.persistencia.tables.dre.MovimentacaoInconsistencia;
import swa.persistency.engine.Util;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.gestao.TransacaoAuditoria;
import swa.persistency.beans.Base;
import swa.persistency.log.LogController;
import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.manager.contabil.MovimentoContabilManager;
import swa.persistency.manager.ObjectManagerServerCache;
import lombok.Lombok;

/**
 * Relies on inherited persistence helpers (findByPrimaryKey, findByOthersFields, findByCache,
 * executeQuery, getGen, insert, update, delete). The class declares no fields, so state passes
 * only through arguments, the database and the Transaction objects handed between methods.
 */
public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager {

    /**
     * Only delegates to the inherited constructor, whose RemoteException it has to redeclare.
     */
    public MovimentacaoManagerImpl() throws RemoteException {
        super();
    }

    /**
     * Zeroes the amounts of cancelled transactions in one multi-table UPDATE: valor and
     * valor_original on tb_transacao, and valor on every item. Transactions in the list whose
     * status is not CANCELADO are left as they are.
     */
    @Override
    public void zerarValorTransacaoCancelada(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
        // The user is checked before the list, so a missing user fails even when there is nothing
        // to update; executeQuery needs the user.
        if ((usuario == null) || (usuario.getIdUsuario() == null)) {
            throw new GenericException("Informe um Usuário para esta operação.");
        }

        // An empty or null list ends the call without sending any SQL.
        if (Validate.isEmpty(transacoes)) return;

        // The resulting text goes straight into an SQL in(...) list, so it has to be a plain
        // comma-separated id list.
        final String ids = base.util.StringUtil.commafyIds(transacoes, "idTransacao");

        // Because the item table is inner-joined, a cancelled transaction with no items has no
        // joined row and keeps its own valor and valor_original.
        String query =
            "update " +
            "	tb_transacao tr " +
            "		join tb_transacao_item ti on ti.id_transacao = tr.id_transacao " +
            "set " +
            "	tr.valor = 0, " +
            "	tr.valor_original = 0, " +
            "	ti.valor = 0 " +
            "where " +
            "	tr.status = 'CANCELADO' " +
            "	and " +
            "	tr.id_transacao in (" + ids + ")";
        super.executeQuery(query, usuario);
    }

    /**
     * For transactions whose valor_original is 0 but whose valor is positive and which carry
     * convenio items, raises one item flagged aplica_convenio so that it holds the gross amount.
     * Example: valor 80 and convenio items summing to -20 give that item 80 + 20 = 100.
     */
    @Override
    public void ajustarValorOriginalZeradoComConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
        if ((usuario == null) || (usuario.getIdUsuario() == null)) {
            throw new GenericException("Informe um Usuário para esta operação.");
        }

        if (Validate.isEmpty(transacoes)) return;

        final String ids = base.util.StringUtil.commafyIds(transacoes, "idTransacao");

        // The derived table has one row per qualifying transaction. valor_convenios is the
        // absolute sum of the convenio items only, because the join keeps just rows with
        // id_convenio set. id_item_aplica takes one item with aplica_convenio = 1 (limit 1 with no
        // ordering), and the having clause drops transactions that have no such item, so they are
        // never touched.
        String query =
            "update " +
            "	tb_transacao_item ti, " +
            "	(" +
            "	select  " +
            "		(select x.id_transacao_item from tb_transacao_item x where x.id_transacao = t.id_transacao and coalesce(x.aplica_convenio, 0) = 1 limit 1) as id_item_aplica, " +
            "		t.id_transacao, " +
            "		t.valor, " +
            "		abs(round(sum(ti.valor), 2)) as valor_convenios " +
            "	from  " +
            "		tb_transacao t " +
            "			join tb_transacao_item ti on ti.id_transacao = t.id_transacao " +
            "	where " +
            "		t.valor_original = 0 " +
            "		and " +
            "		ti.id_convenio is not null " +
            "		and " +
            "		t.valor > 0 " +
            "		and " +
            "		t.id_transacao in (" + ids + ") " +
            "	group by " +
            "		t.id_transacao " +
            "	having " +
            "		id_item_aplica is not null " +
            "	) tmp " +
            "set " +
            "	ti.valor = round((tmp.valor + tmp.valor_convenios), 2) " +
            "where " +
            "	ti.id_transacao_item = tmp.id_item_aplica";
        super.executeQuery(query, usuario);
    }

    /**
     * Moves every convenio item of the given transactions onto the plan account configured on its
     * convenio (tb_convenio.id_plano_conta).
     */
    @Override
    public void ajustarPlanoContaConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
        if ((usuario == null) || (usuario.getIdUsuario() == null)) {
            throw new GenericException("Informe um Usuário para esta operação.");
        }

        if (Validate.isEmpty(transacoes)) return;

        final String ids = base.util.StringUtil.commafyIds(transacoes, "idTransacao");

        // The inner join on tb_convenio limits the update to items that have a convenio. The joins
        // to tb_transacao and tb_plano_conta only require those rows to exist; their columns are
        // not used in the SET.
        String query =
            "update " +
            "	tb_transacao_item ti " +
            "		join tb_transacao t on t.id_transacao = ti.id_transacao " +
            "		join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " +
            "		join tb_convenio c on c.id_convenio = ti.id_convenio " +
            "set " +
            "	ti.id_plano_conta = c.id_plano_conta " +
            "where " +
            "	ti.id_transacao in (" + ids + ") ";

        super.executeQuery(query, usuario);
    }

    /**
     * Flags which ordinary items a convenio discount applies to, by setting aplica_convenio = 1.
     * Later steps spread the convenio value over exactly the flagged items.
     */
    @Override
    public void ajustarAplicacaoConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
        if ((usuario == null) || (usuario.getIdUsuario() == null)) {
            throw new GenericException("Informe um Usuário para esta operação.");
        }

        if (Validate.isEmpty(transacoes)) return;

        final String ids = base.util.StringUtil.commafyIds(transacoes, "idTransacao");

        // A non-convenio item is flagged only when three conditions hold. Its transaction has at
        // least one convenio item. No non-convenio item in that transaction is already flagged, so
        // a manual choice is kept. Its plan sign matches the transaction (SUBTRAI maps to '-',
        // anything else to '+'). Example: items +100 (plan SOMA) and -10 (plan SUBTRAI) plus a
        // convenio in a '+' transaction: only the +100 item is flagged.
        String query =
            "update  " +
            "	tb_transacao_item ti3, " +
            "	(select " +
            "		ti.* " +
            "	from " +
            "		tb_transacao_item ti " +
            "			join tb_transacao t on t.id_transacao = ti.id_transacao " +
            "			join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta " +
            "	where " +
            "		ti.id_transacao  in (" + ids + ") " +
            "		and " +
            "		exists( " +
            "			select  " +
            "				ti2.id_transacao_item " +
            "			from " +
            "				tb_transacao_item ti2  " +
            "			where " +
            "				ti2.id_transacao = ti.id_transacao " +
            "				and " +
            "				ti2.id_convenio is not null " +
            "		) and " +
            "		not exists( " +
            "			select  " +
            "				ti2.id_transacao_item " +
            "			from " +
            "				tb_transacao_item ti2  " +
            "			where " +
            "				ti2.id_transacao = ti.id_transacao " +
            "				and " +
            "				ti2.id_convenio is null " +
            "				and " +
            "				coalesce(ti2.aplica_convenio, 0) = 1 " +
            "		)" +
            "		and " +
            "		ti.id_convenio is null " +
            "		and " +
            "		t.operacao = if(pc.operacao = 'SUBTRAI', '-', '+')) tmp " +
            "set " +
            "	ti3.aplica_convenio = 1 " +
            "where " +
            "	tmp.id_transacao_item = ti3.id_transacao_item";

        super.executeQuery(query, usuario);
    }

    /**
     * Older variant that adds one centro to every item of the listed transactions without removing
     * the existing rows. Rows get percentual 0 and the full item value. The centro id is checked
     * first; an empty list returns the centro before the user is even checked.
     */
    @Deprecated
    @Override
    public CentroCusto addCentroCusto(CentroCusto centro,
    								  ArrayList<MovimentacaoTransacao> movimentacao,
    								  Org org, Usuario usuario) throws RemoteException, GenericException {
    	if ((centro == null) || (centro.getIdCentroCusto() == null)) {
    		throw new GenericException("Informe um Centro de Custo para adicionar sobre os itens.");
    	}

    	if (Validate.isEmpty(movimentacao)) {
    		return centro;
    	}

    	if ((usuario == null) || (usuario.getIdUsuario() == null)) {
    		throw new GenericException("Informe um Usuário para esta operação.");
    	}

    	// This method always opens and owns its transaction, so it always commits and closes it.
    	Transaction trxx = DataModulo.newTransaction();

    	try {
    		trxx.startTransaction();

    		// The user is reloaded by primary key and its id_org replaced with the given org for
    		// the rest of the call; setDadosBasicos then receives this reloaded user.
    		usuario = super.findByOnlyPrimaryKey(usuario, null);
    		usuario.setId_org(org.getIdOrg());

    		// The item lookup uses only idTransacao, so each item of the transaction gets a new
    		// row, whether or not it already has centros.
    		for (MovimentacaoTransacao mov: movimentacao) {
    			TransacaoItem ti = new TransacaoItem();
    			ti.setIdTransacao(mov.getIdTransacao());

    			ArrayList<TransacaoItem> itens = findByOthersFields(ti, trxx, usuario);

    			for (TransacaoItem item: itens) {
    				TransacaoCentroCusto rcc = new TransacaoCentroCusto();
    				// Ids come from getGen inside the same transaction, one per inserted row,
    				// before the other fields are filled.
    				rcc.setIdTransacaoCentroCusto(super.getGen(rcc, trxx));

    				rcc.setIdCentroCusto(centro.getIdCentroCusto());
    				rcc.setIdTransacaoItem(item.getIdTransacaoItem());
    				rcc.set_centroCusto(centro.getDescricao());
    				rcc.setPercentual(0D);
    				rcc.setValor(item.getValor());
    				rcc.setStatus("ATIVO");
    				rcc.setId_org(org.getIdOrg());
    				rcc.setDadosBasicos(usuario, true);

    				trxx.insert(rcc, usuario);
    			}
    		}

    		// Every insert for every transaction commits together; any failure undoes them all.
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
    	// The returned centro is the object that was passed in, unchanged.
    	return centro;
    }

    /**
     * Replace mode: the existing centros of the transactions are removed before the new one is
     * assigned.
     */
    @Override
    public void addCentroCusto3(Integer idCentroCusto, ArrayList<Integer> idsTransacao, Org org, Usuario usuario) throws RemoteException, GenericException {
    	this.addCentroCusto3(idCentroCusto, idsTransacao, org, usuario, false);
    }

    /**
     * Assigns one centro at 100% to the items of the given transactions, then reprocesses them.
     * When isSomenteEmItensSemCentroCusto is false, all existing centros of those transactions are
     * removed first; when true, nothing is removed and only items with no centro row receive one.
     */
    @Override
    public void addCentroCusto3(Integer idCentroCusto, ArrayList<Integer> idsTransacao, Org org, Usuario usuario, boolean isSomenteEmItensSemCentroCusto) throws RemoteException, GenericException {
    	if ((idCentroCusto == null)) {
    		throw new GenericException("Informe um Centro de Custo para adicionar sobre os itens.");
    	}

    	if (Validate.isEmpty(idsTransacao)) {
    		return;
    	}

    	if ((usuario == null) || (usuario.getIdUsuario() == null)) {
    		throw new GenericException("Informe um Usuário para esta operação.");
    	}

    	// The centro is read outside the transaction. An unknown id returns silently with no
    	// change, after the id and user checks have passed.
    	CentroCusto centro = new CentroCusto();
    	centro.setIdCentroCusto(idCentroCusto);
    	centro = this.findByPrimaryKey(centro, usuario);

    	if (centro == null) return;

    	// trxx starts out null, so this method always opens its own transaction; closeConnection
    	// becomes true and the reprocess, commit and close below all run.
    	boolean closeConnection = false;
    	Transaction trxx = null;

    	if (trxx == null) {
    		trxx = DataModulo.newTransaction();
    		closeConnection = true;
    	}

    	try {
    		trxx.startTransaction();

    		// The removal joins this transaction. Because trxx is passed in,
    		// removerCentroCustoTransacoes3 neither commits nor reprocesses; that is left to the
    		// end of this method.
    		if (!isSomenteEmItensSemCentroCusto) {
    			removerCentroCustoTransacoes3(idsTransacao, org, trxx, usuario);
    		}

    		for (Integer idTransacao: idsTransacao) {
    			TransacaoItem ti = new TransacaoItem();
    			ti.setIdTransacao(idTransacao);

    			ArrayList<TransacaoItem> itens = findByOthersFields(ti, trxx, usuario);

    			for (TransacaoItem item: itens) {
    				// In fill-only mode the item is skipped as soon as any centro row references
    				// it.
    				if (isSomenteEmItensSemCentroCusto) {
    					TransacaoCentroCusto rcc = new TransacaoCentroCusto();
    					rcc.setIdTransacaoItem(item.getIdTransacaoItem());

    					// Runs the count inside the open transaction, so it also sees rows
    					// inserted earlier in this same call.
    					Integer qtde = countNumberRowsQuery(rcc.toSelect(), usuario, trxx);

    					if ((qtde != null) && (qtde > 0)) {
    						continue;
    					}
    				}

    				// Each new row takes the item's full value at 100%. Example: an item of 250.00
    				// gets one centro row with percentual 100 and valor 250.00.
    				TransacaoCentroCusto rcc = new TransacaoCentroCusto();
    				rcc.setIdTransacaoCentroCusto(super.getGen(rcc, trxx));

    				rcc.setIdCentroCusto(idCentroCusto);
    				rcc.setIdTransacaoItem(item.getIdTransacaoItem());
    				rcc.set_centroCusto(centro.getDescricao());
    				rcc.setPercentual(100D);
    				rcc.setValor(item.getValor());
    				rcc.setStatus("ATIVO");
    				rcc.setId_org(org.getIdOrg());
    				rcc.setDadosBasicos(usuario, true);

    				trxx.insert(rcc, usuario);
    			}
    		}

    		// Reprocessing runs before the commit and inside the same transaction, so the new
    		// centro rows and the derived data are committed together or not at all.
    		if (closeConnection) {
    			this.processarDadosCentrosCusto3(null, base.util.StringUtil.commafyIntegers(idsTransacao), null, null, trxx, usuario);

    			trxx.commitTransaction();
    		}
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
    			if (closeConnection) {
    				trxx.closeConnection();
    			}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
    	}
    }

    /**
     * Older variant that deletes every centro row of the listed transactions in one transaction of
     * its own; a missing user fails only when the list is not empty.
     */
    @Deprecated
    @Override
    public void removerCentroCusto(ArrayList<MovimentacaoTransacao> movimentacao, Org org, Usuario usuario) throws RemoteException, GenericException {
    	if (Validate.isEmpty(movimentacao)) {
    		return;
    	}

    	if ((usuario == null) || (usuario.getIdUsuario() == null)) {
    		throw new GenericException("Informe um Usuário para esta operação.");
    	}

    	Transaction trxx = DataModulo.newTransaction();

    	try {
    		trxx.startTransaction();

    		// The user is reloaded inside the transaction before it is used for the deletes.
    		usuario = super.findByOnlyPrimaryKey(usuario, trxx, null);

    		// Rows are found through the derived _idTransacao field, so every centro of every item
    		// of the transaction is deleted one by one.
    		for (MovimentacaoTransacao mov: movimentacao) {
    			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
    			tcc.set_idTransacao(mov.getIdTransacao());

    			ArrayList<TransacaoCentroCusto> centros = super.findByOthersFields(tcc, trxx, usuario);

    			for (TransacaoCentroCusto cc: centros) {
    				trxx.delete(cc, usuario);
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
     * Deletes every centro row of the given transactions. The caller chooses who owns the work:
     * with a Transaction passed in, this method only deletes, and the caller commits and
     * reprocesses; with null, it opens one, reprocesses, commits and closes.
     */
    @Override
    public void removerCentroCustoTransacoes3(ArrayList<Integer> idsTransacao, Org org, Transaction trxx, Usuario usuario) throws RemoteException, GenericException {
    	if (Validate.isEmpty(idsTransacao)) {
    		return;
    	}

    	if ((usuario == null) || (usuario.getIdUsuario() == null)) {
    		throw new GenericException("Informe um Usuário para esta operação.");
    	}

    	// closeConnection records whether this call opened the transaction; only then may it
    	// reprocess, commit or close.
    	boolean closeConnection = false;

    	if (trxx == null) {
    		trxx = DataModulo.newTransaction();
    		closeConnection = true;
    	}

    	try {
    		trxx.startTransaction();

    		// Transactions are processed one at a time, deleting every row returned for each.
    		for (Integer idTransacao: idsTransacao) {
    			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
    			tcc.set_idTransacao(idTransacao);

    			ArrayList<TransacaoCentroCusto> centros = super.findByOthersFields(tcc, trxx, usuario);

    			for (TransacaoCentroCusto cc: centros) {
    				trxx.delete(cc, usuario);
    			}
    		}

    		// Reprocessing here only happens for a self-opened transaction, so the derived data is
    		// rebuilt inside the same commit as the deletions.
    		if (closeConnection) {
    			this.processarDadosCentrosCusto3(null, base.util.StringUtil.commafyIntegers(idsTransacao), null, null, trxx, usuario);

    			trxx.commitTransaction();
    		}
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
    			if (closeConnection) {
    				trxx.closeConnection();
    			}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
    	}
    }

    /**
     * Older variant that spreads every item of the listed transactions over the centros of a
     * rateio by percentage. Existing centro rows of the items are not removed, so calling it twice
     * doubles the rows.
     */
    @Deprecated
    @Override
    public void aplicarRateioCentroCusto(Rateio rateio, ArrayList<MovimentacaoTransacao> movimentacao, Org org, Usuario usuario) throws RemoteException, GenericException {
    	if ((rateio == null) || (rateio.getIdRateio() == null)) {
    		throw new GenericException("Informe o rateio.");
    	}

    	if (Validate.isEmpty(movimentacao)) {
    		return;
    	}

    	if ((usuario == null) || (usuario.getIdUsuario() == null)) {
    		throw new GenericException("Informe um Usuário para esta operação.");
    	}

    	Transaction trxx = DataModulo.newTransaction();

    	try {
    		trxx.startTransaction();

    		// The rateio's centros are loaded once and applied to every item, in the order
    		// findByOthersFields returns them.
    		RateioCentroCusto rateioCC = new RateioCentroCusto();
    		rateioCC.setIdRateio(rateio.getIdRateio());

    		ArrayList<RateioCentroCusto> centrosCusto = new ArrayList<RateioCentroCusto>();

    		centrosCusto = this.findByOthersFields(rateioCC, trxx, usuario);

    		for (MovimentacaoTransacao mov: movimentacao) {
    			TransacaoItem item = new TransacaoItem();
    			item.setIdTransacao(mov.getIdTransacao());

    			ArrayList<TransacaoItem> itens = findByOthersFields(item, trxx, usuario);

    			// Each item has its own running total and its own first row, so a rounding
    			// difference never moves from one item to another.
    			for (TransacaoItem ti: itens) {
    				double total = 0D;
    				TransacaoCentroCusto tccBak = null;

                    for (RateioCentroCusto rcc2: centrosCusto) {
                        TransacaoCentroCusto tcc = new TransacaoCentroCusto();
                        tcc.setIdTransacaoCentroCusto(this.getGen(tcc, trxx));
                        tcc.setIdCentroCusto(rcc2.getIdCentroCusto());
                        tcc.setPercentual(rcc2.getPercentual());
                        tcc.setValor(0D);
                        tcc.setStatus("ATIVO");
                        tcc.setDadosBasicos(usuario, true);
                        tcc.setIdTransacaoItem(ti.getIdTransacaoItem());

                        // A centro with a null or non-positive percentage is inserted with valor 0
                        // and adds nothing to the total.
                        if ((tcc.getPercentual() != null) && (tcc.getPercentual() > 0)) {
                        	// The percentage times the item value keeps 4 decimals, then the
                        	// division by 100 rounds to 2. Example: 33.33% of 10.00 gives 333.3,
                        	// then 3.33.
                        	double v = FinanceiroUtil.multiplica(tcc.getPercentual(), ti.getValor(), 4);
                        	v = FinanceiroUtil.divide(v, 100D, 2);

                        	tcc.setValor(v);

                        	total = FinanceiroUtil.soma(v, total, 2);
                        }

                        trxx.insert(tcc, usuario);

                        // The first inserted row is remembered so that it can absorb whatever the
                        // percentages failed to cover.
                        if (tccBak == null) {
                        	tccBak = tcc;
                        }
                    }

                    // Rateio Inconsistente, verificar a diferença mandar para o primeiro centro de custo
                    if ((tccBak != null) && (tccBak.getValor() != null)) {
                    	// Difference = item value − total assigned, added to the first row and
                    	// saved with update. Example: item 10.00 and three centros at 33.33% give
                    	// 3.33 each, total 9.99, so the first row becomes 3.34. This also absorbs
                    	// percentages that do not add to 100, not just rounding.
                    	double v = FinanceiroUtil.subtrai(ti.getValor(), total, 2);
                    	v = FinanceiroUtil.soma(tccBak.getValor(), v, 2);
                    	tccBak.setValor(v);
                    	trxx.update(tccBak, usuario);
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
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
    	}
    }
	
	/**
	 * Replaces the centros of the given transactions with the split of a rateio, then reprocesses
	 * them, all inside one transaction. The rateio id is checked before the list, and the user
	 * only when the list is not empty.
	 */
	@Override
	public void aplicarRateioCentroCusto3(Rateio rateio,
			ArrayList<Integer> idsTransacao, Org org, Usuario usuario)
	             throws RemoteException, GenericException {
		if (rateio == null || rateio.getIdRateio() == null) {
			throw new GenericException("Informe o rateio.");
		}
		if (Validate.isEmpty(idsTransacao)) {
			return;
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
            throw new GenericException("Informe um Usuário para esta operação.");			
		}
		// trxx starts as null, so a new transaction is always opened here and closeConnection is
		// true.
		boolean closeConnection = false;
		Transaction trxx = null;
		if( trxx == null ) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				trxx.startTransaction();
				RateioCentroCusto rateioCC = new RateioCentroCusto();
				rateioCC.setIdRateio(rateio.getIdRateio());
				ArrayList<RateioCentroCusto> centrosCusto = new ArrayList<RateioCentroCusto>();
				// The rateio's centros are read before the old rows are deleted, inside the same
				// transaction.
				centrosCusto = this.findByOthersFields(rateioCC, trxx, usuario);
				//remover rateios existentes
				this.removerCentroCustoTransacoes3(idsTransacao, org, trxx, usuario);
				//aplicar rateio centro custo nas transacoes
				//pegar itens das transacoes
				for (Integer idTransacao : idsTransacao) {
					// Only idTransacao is set on the probe, so every item of the transaction is
					// returned.
					TransacaoItem item = new TransacaoItem();
					item.setIdTransacao(idTransacao);
					ArrayList<TransacaoItem> itens = this.findByOthersFields(item, trxx, usuario);
					for (TransacaoItem ti : itens) {
						double total = 0.0;
						TransacaoCentroCusto tccBak = null;//guardar o primeiro, para corrigir possivel diferenca de round 
						for (RateioCentroCusto rcc : centrosCusto) {
							TransacaoCentroCusto tcc = new TransacaoCentroCusto();
							tcc.setIdTransacaoCentroCusto( getGen( tcc, trxx ) );
							//copia atributos de rcc
							tcc.setIdCentroCusto(rcc.getIdCentroCusto() );
							tcc.setPercentual( rcc.getPercentual() );
							tcc.setValor( 0.0 );
							tcc.setStatus( "ATIVO" );
							tcc.setDadosBasicos(usuario, true);
							//seta item pid
							tcc.setIdTransacaoItem( ti.getIdTransacaoItem() );
							//calcula valor pelo percentual, caso seja aplicavel
							if ( tcc.getPercentual() != null && tcc.getPercentual() > 0 ) {
								//percentual -> cada um fica com o seu
								double v = FinanceiroUtil.multiplica(tcc.getPercentual(), ti.getValor(), 6 );
								// The product and the division keep 6 decimals, and only then is
								// the value rounded to 2. Example: 33.3333% of 100.00 gives
								// 3333.33, then 33.3333, then 33.33.
								v = FinanceiroUtil.divide(v, 100, 6);
								v = FinanceiroUtil.arredondar(v, 2);
								tcc.setValor(v);
								total = FinanceiroUtil.soma(v, total, 2);
							}
							trxx.insert(tcc, usuario);
							if (tccBak == null) {
								tccBak = tcc;
							}
						}
						//atualiza primeiro centro de custo aplicado (ajuste de centavos - corrigir erros de round)
						//formula: retorna do valor_item o valor acumulado, e depois soma o valor ajustado
						if (tccBak != null && tccBak.getValor() != null ) {
							// Example: item 100.00 split 33.3333/33.3333/33.3334 gives 33.33 three
							// times, total 99.99; the first row becomes 33.33 + 0.01 = 33.34, so
							// the rows add back to 100.00.
							double v = FinanceiroUtil.subtrai(ti.getValor(), total, 2);
							v = FinanceiroUtil.soma(tccBak.getValor(), v, 2);
							tccBak.setValor(v);
							//atualiza
							trxx.update(tccBak, usuario);
						}
					}
				}
				//processa plano conta de transacao e atualiza
				String strTransacoes = StringUtil.commafyIntegers(idsTransacao);
				// The comma-joined ids go to the String overload, which reprocesses only when
				// ConfiguracaoGratuidades enables automatic processing, and does it in this same
				// transaction.
				this.processarDadosTransacaoAutomatico(strTransacoes,null, trxx, usuario);
				
				// The commit happens only after the reprocess succeeds, so centros and derived
				// data go in together.
				if( closeConnection )
					trxx.commitTransaction();
			}
			catch( Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		}
		finally {
			try {
				if( closeConnection ) {
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
	
	
	/**
	 * Este procedimento vai ajustar os percentuais dos centros de custo, 
	 * existem problemas de 100,00001 ou 99,9999 ou, fazendo com que o valor do centro
	 * ultrapasse o valor do item, ou que o valor final acumulado dos centros sejam menor... 
	 * */
	@Override
	public void ajustarRateioCentroCusto( List<Integer> idsTransacao, Usuario usuario ) throws RemoteException, GenericException {
		// Repairs the centros of each listed transaction whose centro totals do not match its
		// items. Duplicate centros per item are deleted, the percentages and values are
		// recomputed, the rows are saved, and the accounting movement is scheduled or processed.
		// Everything happens in one transaction committed at the end, so one failing transaction
		// undoes the whole batch.
		if (Validate.isEmpty(idsTransacao)) {
			return;
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			// Unlike the other methods, a missing user ends the call silently instead of throwing.
			return;
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			// The queue setting is read once, outside the loop, and applies to every transaction
			// of the batch.
			ConfiguracaoGratuidades cg = findByPrimaryKey( new ConfiguracaoGratuidades(), usuario );//cg == cfgGratuidade
			boolean isUtilizarFilaProcessamento = cg != null && Validate.eq( cg.getUtilizarFilaProcessamento(), 1 );
			
			for (Integer idTransacao : idsTransacao) {
				Transacao tr = new Transacao();
				tr.setIdTransacao(idTransacao);
				tr.setStatus( Transacao.ATIVO );
				// busca a transacao somente se a soma dos centros difere da soma dos itens ou se ha centro repetido no item
				tr = findByPrimaryKey(tr, trxx, usuario, " ("+
																			"\t\t("+
																			"\t\t("+
																			"\t\tselect "+
																			"\t\t\tround(sum(ti.valor),2) "+
																			"\t\tfrom "+
																			"\t\t\ttb_transacao_item ti "+
																			"\t\twhere "+
																			"\t\t\tti.id_transacao = t.id_transacao "+
																			"\t\t) <> ( "+
																			"\t\tselect "+
																			"\t\t\tround(sum(tcc.valor),2) "+
																			"\t\tfrom  "+
																			"\t\t\ttb_transacao_item ti "+
																			"\t\t\t\tjoin tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "+
																			"\t\twhere  "+
																			"\t\t\tti.id_transacao = t.id_transacao "+
																			"\t\t)"+
																			"\t\t) "+
																			"\t\tor "+
																			"\t\t( "+
								        									"\t        \tselect "+
								        									"\t                count(tcc.id_centro_custo) as qtde "+
								        									"\t            from "+
								        									"\t                tb_transacao_item ti "+
								        									"\t            join "+
								        									"\t                tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "+
								        									"\t            where "+
								        									"\t                ti.id_transacao = t.id_transacao "+
								        									"\t            group by "+
								        									"\t            \tti.id_transacao_item "+
								        									"\t            having "+
								        									"\t            \tqtde > 1 limit 1 "+
								        								"\t        ) > 1 )");
				// A null result means the extra condition failed. That happens when the rounded
				// item sum equals the centro sum, or when the transaction has no centros at all
				// (the sum is NULL and the comparison is not true). It also needs no item with
				// more than one centro row, since the second subquery counts centro rows per item,
				// not repeats of one centro. Such transactions only get their accounting movement
				// refreshed.
				if (tr == null) {
					//recalcula movimento contábil, caso a condição não seja atendida
					//verifica cfgGratuidade.utilizarFilaProcessamento
					if (isUtilizarFilaProcessamento) {
						//processamento através da fila
						new MovimentoContabilManagerImpl().agendarProcessamentoMovimentoContabil(null, null, idTransacao, null, trxx, usuario);
					} else {
						//processamento imediato
						new MovimentoContabilManagerImpl().processarMovimentoContabil(null, null, idTransacao, null, trxx, usuario);
					}
					continue;
				}
				// The item sum and centro sum below (4 decimals) are only printed; they do not
				// decide anything.
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(idTransacao);
				ArrayList<TransacaoItem> itens = this.findByOthersFields(ti, trxx, usuario);
				Double valorTotalItens = 0d;
				for (TransacaoItem it : itens) {
					valorTotalItens = FinanceiroUtil.soma(valorTotalItens, it.getValor(), 4);
				}
				TransacaoCentroCusto tcc = new TransacaoCentroCusto();
				tcc.set_idTransacao(idTransacao);
				ArrayList<TransacaoCentroCusto> centros = this.findByOthersFields(tcc, trxx, usuario);
				Double valorTotalCentros = 0d;
				for (TransacaoCentroCusto tccx : centros) {
					valorTotalCentros = FinanceiroUtil.soma(valorTotalCentros, tccx.getValor(), 4);
				}
				System.out.println("soma centros atuais: "+valorTotalCentros);
				System.out.println("soma itens atuais: "+valorTotalItens);
				if ( valorTotalCentros.doubleValue() == valorTotalItens.doubleValue() ){
					System.out.println("MovimentacaoManagerImpl.ajustarRateioCentroCusto() -> valor ok");
				}
				
				//remover centros de custo do item do rateio "repetidos"
				centros = removerCentrosCustoDuplicadosPorItem( itens, centros, trxx, usuario );
				
				//recalcular rateio
				centros = recalcularPercentuaisPorItem(itens, centros, trxx, usuario );
				
				// Every centro returned by the recalculation is written back with refreshed audit
				// data; the deleted duplicates are no longer in the list.
				for (TransacaoCentroCusto aux : centros) {
					aux.setDadosBasicos(usuario, false);
					trxx.update(aux, usuario);
				}
				
				// The accounting movement is refreshed after the rows change and within the same
				// transaction, either queued or immediate depending on the configuration read
				// above.
				if (isUtilizarFilaProcessamento) {
					new MovimentoContabilManagerImpl().agendarProcessamentoMovimentoContabil(null, null, idTransacao, null, trxx, usuario);
				} else {
					new MovimentoContabilManagerImpl().processarMovimentoContabil(null, null, idTransacao, null, trxx, usuario);
				}
				
			}
			//commit banco de dados
			trxx.commitTransaction();
		}
		catch( Exception e) {
			// Any failure rolls back every transaction of the batch, including ones repaired
			// before the failing one.
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
	
	
	
	/**
	 * Ajusta percentuais dos centros de custo do respectivo item
	 * */
	private ArrayList<TransacaoCentroCusto> recalcularPercentuaisPorItem (ArrayList<TransacaoItem> itens, ArrayList<TransacaoCentroCusto> centros, Transaction trxx, Usuario usuario) throws Exception {
		
		// Recomputes percentages and values per item from the centros already loaded; trxx and
		// usuario are not used. The returned list holds only centros of items in itens that had at
		// least one centro.
		System.out.println("centros size: "+centros.size());
		
		// Corrected rows are collected here rather than returned through the input list, so
		// centros of items not in itens are not carried over.
		ArrayList<TransacaoCentroCusto> centrosCorrigidos = new ArrayList<TransacaoCentroCusto>();
		
		//para cada item separa os centros que pertencem a ele
		for (TransacaoItem item : itens) {
			//pegar centros do item
			List<TransacaoCentroCusto> centrosDoItem = centros.stream().filter( x -> x.getIdTransacaoItem().equals( item.getIdTransacaoItem() ) ).collect(Collectors.toList());
			//checar se existem centros de custo para este item
			if ( centrosDoItem.isEmpty() ) {
				//se for vazio pula item
				System.out.println("item sem centros de custo.");
				// An item with no centros is left out of the returned list and is never updated.
				continue;
			}
			Double percentualTotal = 0d;
			//somar percentuais do item
			for (TransacaoCentroCusto tcc : centrosDoItem) {
				// The percentages are summed with 8 decimals so that values such as 99.99999999
				// are not rounded away to 100.
				percentualTotal = FinanceiroUtil.soma(percentualTotal, tcc.getPercentual(), 8);
			}
			// Percentages that already add up to exactly 100 are kept as they are, even if uneven;
			// anything else is replaced by an equal split.
			if( percentualTotal != 100 ) {
				//recalcula percentuais de acordo com a qtde de centros
				percentualTotal = 0.0;//zera
				// Equal split. Example: three centros get 33.33333333 each, total 99.99999999, and
				// the first is raised by 0.00000001 to 33.33333334.
				Double perc = FinanceiroUtil.divide(100.0, centrosDoItem.size(), 8);
				for (TransacaoCentroCusto tcc : centrosDoItem) {
					//TODO: verificar tcc.getPercentual() == 0
					tcc.setPercentual( perc );
					percentualTotal = FinanceiroUtil.soma(percentualTotal, perc, 8);
				}
				//verificar 100
				if ( percentualTotal.doubleValue() != 100 ) {
					//ajustar primeiro centro aplicando a diferenca
					double diff = FinanceiroUtil.subtrai(100.0, percentualTotal, 8);
					// Only the first centro of the item takes the percentage difference.
					centrosDoItem.get(0).setPercentual( FinanceiroUtil.soma(diff, centrosDoItem.get(0).getPercentual(), 8) );
				}
			}
			//calcula valor do item de centro de custo, e aplica o ajuste
			Double total = 0d;
			// Values come from the final percentages, with 6 decimals before rounding to 2.
			// Example: 33.33333334% of 100.00 is 33.33, so three rows total 99.99.
			for (TransacaoCentroCusto tcc : centrosDoItem) {
				
				double v = FinanceiroUtil.multiplica( tcc.getPercentual(), item.getValor(), 6 );
				v = FinanceiroUtil.divide( v, 100, 6 );
				v = FinanceiroUtil.arredondar(v, 2);
				tcc.setValor( v );
				total = FinanceiroUtil.soma(v, total, 2);
			}
			System.out.println("total: "+total);
			System.out.println("item.getValor(): "+item.getValor());
			// The rounded total is compared with the item value; any gap is moved onto one centro.
			if( total.doubleValue() != item.getValor() ) {
				// Example: item 100.00 with rows totalling 99.99 gives a difference of 0.01, added
				// to the first row whose value plus the difference stays above 0, giving 33.34.
				double diff = FinanceiroUtil.subtrai(item.getValor(), total, 2);
				System.out.println("diff: "+diff);
				//verificar primeiro centro que ira ficar positivo (baseado na diferenca)
				Optional<TransacaoCentroCusto> ff = centrosDoItem.stream().filter( x -> x.getValor() + Double.valueOf(diff) > 0 ).findFirst();
                // With a negative difference larger than every row's value, no row can take it.
                // The error quotes the payer and due date taken from the item.
                if( !ff.isPresent() ){
                	throw new GenericException("Não foi possível encontrar um centro de custo para aplicar a diferença do rateio de R$ "+diff+"\nPagador: "+item.get_pagadorTransacao()+" Vcto: "+DateUtil.getDataDDMMYYYY(item.get_dataVencimentoTransacao()));
                }
				TransacaoCentroCusto tccAjuste = ff.get();
				System.out.println("tccAjuste.valor = "+tccAjuste.getValor());
				tccAjuste.setValor( FinanceiroUtil.soma(tccAjuste.getValor(), diff, 2) );
			}
			// Every centro of this item goes into the result, including those whose values did not
			// change.
			centrosCorrigidos.addAll(centrosDoItem);
		}
		System.out.println("centros size: "+centros.size());
		
		System.out.println("ok");
		return centrosCorrigidos;
	}
	
	/**
	 * Deletes, inside the caller's transaction, every centro row that repeats a centro id already
	 * present on the same item. It keeps one row per centro and returns the input list with the
	 * deleted rows removed.
	 */
	private ArrayList<TransacaoCentroCusto> removerCentrosCustoDuplicadosPorItem (ArrayList<TransacaoItem> itens, ArrayList<TransacaoCentroCusto> centros, Transaction trxx, Usuario usuario) throws Exception {
		System.out.println("centros size: "+centros.size());
		// Deleted rows are collected so that they can be removed from the input list after the
		// scan.
		ArrayList<TransacaoCentroCusto> toRemove = new ArrayList<TransacaoCentroCusto>();
		for (TransacaoItem item : itens) {
			// Reset per item, so equal centro ids on different items are never treated as
			// duplicates.
			Integer idCentro = null;
			//pegar centros do item
			List<TransacaoCentroCusto> centrosDoItem = centros.stream().filter( x -> x.getIdTransacaoItem().equals( item.getIdTransacaoItem() ) ).collect(Collectors.toList());
			//ordena
			centrosDoItem = Sorter.sortBy2("idCentroCusto",(ArrayList)centrosDoItem,true);
			//varrer
			Iterator<TransacaoCentroCusto> iterator = centrosDoItem.iterator();
			// Sorting first places equal ids side by side, so comparing each row with the previous
			// one finds every repeat. Example: centro ids [5, 3, 5] sort to [3, 5, 5], and the
			// second 5 is deleted.
			while (iterator.hasNext()  ) {
				TransacaoCentroCusto aux = iterator.next();
				// A row is a duplicate when its centro id equals the previous row's. The first row
				// compares with null and is always kept.
				if ( aux.getIdCentroCusto().equals(idCentro) ) {
					iterator.remove();
					toRemove.add( aux );
					trxx.delete( aux, usuario );//excluir
				}
				// The previous id is updated for deleted rows as well, which keeps runs of three
				// or more equal ids working.
				idCentro = aux.getIdCentroCusto();
			}
			
		}
		// The deleted rows are also dropped from the caller's list, so the recalculation that
		// follows never sees them.
		centros.removeAll(toRemove);
		System.out.println("centros size: "+centros.size());
		//TODO: verificar percentuais dos centros de custo para não ficar com valor acima de 100.0 ou menor
		System.out.println("ok");
		return centros;
	}
	
	/**
	 * Busca as transacoes e seus cenários de rateio
	 * */
	@Override
	public ArrayList<MovimentacaoTransacao> findMovimentacaoTransacao(
			Perfil perfil, 
			String nomeDescricao,
			Date dataVencimentoInicio,
			Date dataVencimentoFim, 
			Date dataPagamentoInicio,
			Date dataPagamentoFim,
			Date dataCompetenciaInicio,
			java.sql.Date dataCompetenciaFim,
			PlanoConta planoConta,
			CentroCusto centroCusto, 
			boolean somenteInconsistencias, 
			boolean somenteNaoProcessados,
			String tipoMovimentacao,
			String statusTransacao,
			String tipoParcela, 
			Integer idCliente,
			Integer idOrg, 
			Integer limite, 
			ConsolidacaoFinanceira consolidacao, 
			Usuario usuario) throws RemoteException, GenericException {
		// Builds the grouped listing SQL and maps each result row to a MovimentacaoTransacao: one
		// row per transaction with its centro and inconsistency totals.
		String query = getSqlMovimentacaoTransacao( 
				perfil, nomeDescricao, dataVencimentoInicio, dataVencimentoFim, 
				dataPagamentoInicio, dataPagamentoFim, dataCompetenciaInicio, 
				dataCompetenciaFim, planoConta, centroCusto, somenteInconsistencias, 
				somenteNaoProcessados, tipoMovimentacao, statusTransacao, tipoParcela, 
				idCliente, idOrg, limite, consolidacao, usuario
		);

		// Column aliases in the SQL have to match the MovimentacaoTransacao properties read by the
		// query factory.
		return QueryFactory.getInstance().newInstance(MovimentacaoTransacao.class).select( query );
	}
	
	/**
	 * Builds a per-transaction summary by wrapping the per-item query as derived table tx and
	 * grouping it by id_transacao. The name filter and the inconsistency filter are applied to the
	 * grouped rows; every other filter goes to the inner query.
	 */
	public String getSqlMovimentacaoTransacao(
			Perfil perfil, 
			String nomeDescricao,
			Date dataVencimentoInicio,
			Date dataVencimentoFim, 
			Date dataPagamentoInicio,
			Date dataPagamentoFim,
			Date dataCompetenciaInicio,
			java.sql.Date dataCompetenciaFim,
			PlanoConta planoConta,
			CentroCusto centroCusto, 
			boolean somenteInconsistencias, 
			boolean somenteNaoProcessados,
			String tipoMovimentacao,
			String statusTransacao,
			String tipoParcela,
			Integer idCliente,
			Integer idOrg, 
			Integer limite, 
			ConsolidacaoFinanceira consolidacao, 
			Usuario usuario){
		
		// where and having are appended after the derived table, so they filter or group tx rows,
		// not the base tables.
		String query = "";
		String where = "";
		
		// The search text matches the payer name, the item description or the transaction id
		// written out as text, all in one concatenation.
		if( nomeDescricao != null && !nomeDescricao.trim().isEmpty() ){
			//escapa barras e aspas para o literal sql
			String filtro = nomeDescricao.replace("\\", "\\\\").replace("'", "''");
			where += " and concat(tx.nome, tx.item, tx.id_transacao) like '%"+filtro+"%' ";
		}
		
		String having = "";
		// The having clause keeps only transactions where at least one item was flagged
		// inconsistent.
		if( somenteInconsistencias ){
			having = " having inconsistencia > 0 ";
		}
		
		// data_liquidacao is the date of the transaction's earliest receipt by data_recebimento:
		// its liquidation date, or its receipt date when it has none. Item values are summed per
		// transaction. Because inconsistencia is 0 or 1 per item, sum(distinct ...) yields 1 when
		// any item is inconsistent and 0 otherwise.
		query = "select ( " +
				" \t\t\tselect " +
				" \t\t\t\tDATE(COALESCE(tr.data_liquidacao, tr.data_recebimento)) " +
				" \t\t\tfrom " +
				" \t\t\t\ttb_transacao_recebimento tr " +
				" \t\t\twhere " +
				" \t\t\t\ttr.id_transacao = tx.id_transacao " +
				" \t\t\torder by " +
				" \t\t\t\ttr.data_recebimento asc " +
				" \t\t\tlimit 1 " +
				" \t\t) as data_liquidacao, " +
				"tx.id_transacao_item, " +
				"round(sum(tx.valor), 2) valor, " +
				"round(sum(tx.valor_centro_custo), 2) valor_centro_custo, " +
				"round(sum(tx.percentual_centro_custo), 2) percentual_centro_custo, " +
				"sum(COALESCE(tx.repetido,0)) repetido, " +
				"sum(distinct tx.inconsistencia) inconsistencia, " +
				"tx.id_transacao, " +
				"tx.item, " +
				"tx.data_vencimento, " +
				"tx.data_competencia, " +
				"tx.operacao_transacao, " +
				"tx.operacao_plano_conta, " +
				"tx.id_perfil, " +
				"tx.nome, " +
				"tx.id_plano_conta, " +
				"tx.plano_conta, " +
				"tx.codigo, " +
				"tx.indice, " +
				"tx.situacao, " +
				"tx.numero_parcela, " +
				"tx.dados_processados, " +
				"tx.organizacao, " +
				"tx.id_org " +
				"from (" +
				getSqlMovimentacaoTransacaoItem(
						perfil, dataVencimentoInicio, dataVencimentoFim, dataPagamentoInicio,
						dataPagamentoFim, dataCompetenciaInicio, dataCompetenciaFim, planoConta,
						centroCusto, 
						false,
						somenteNaoProcessados, 
						tipoMovimentacao, 
						statusTransacao,
						tipoParcela, 
						idCliente,
						idOrg, 
						limite, 
						consolidacao,
						usuario
				)+
				") tx " +
				" where 1 = 1 "+where+
				" group by tx.id_transacao "+having+
				" order by tx.id_org, tx.data_vencimento, tx.nome ";
		// Rows are ordered by organization, then due date, then payer name.
		return query;
	}

	/**
	 * Builds the per-item query behind the listing: one row per item of an ATIVO transaction, with
	 * its centro totals and inconsistency flag. It also appends the optional filters. The result
	 * is used as a derived table and is not run directly.
	 */
	public String getSqlMovimentacaoTransacaoItem (Perfil perfil, Date dataVencimentoInicio, Date dataVencimentoFim,
			Date dataPagamentoInicio, Date dataPagamentoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, PlanoConta planoConta, CentroCusto centroCusto, 
			boolean somenteInconsistencias, boolean somenteNaoProcessados, String tipoMovimentacao, String statusTransacao, String tipoParcela, Integer idCliente, Integer idOrg, Integer limite,
			ConsolidacaoFinanceira consolidacao, Usuario usuario)
		{
		// The user variables carry the values computed earlier in the select list into
		// inconsistencia. An item is flagged when its rounded value differs from its centro sum,
		// when its negative centro percentages add below 0 (only negative ones are summed), or
		// when some centro is repeated on it. repetido is the count of the first repeated centro
		// found, or NULL when there is none.
		String query = "select ti.id_transacao_item, round(ti.valor, 2) valor, @valorCentro := round(coalesce((select sum(tcc.valor) from tb_transacao_centro_custo tcc "
				+ "\t\t\t\t\t\t\tWHERE tcc.id_transacao_item = ti.id_transacao_item), 0), 2) valor_centro_custo, "
				+ "@percentualCentro := round(coalesce((select sum(tcc.percentual) from tb_transacao_centro_custo tcc "
				+ "\t\t\t\t\t\t\tWHERE tcc.id_transacao_item = ti.id_transacao_item and tcc.percentual < 0), 0), 2) percentual_centro_custo, "
				+ "@repetido := (SELECT count(tcc.id_centro_custo) FROM tb_transacao_centro_custo tcc "
				+ "\t\t\t\t\t\t\tWHERE tcc.id_transacao_item = ti.id_transacao_item GROUP BY tcc.id_transacao_item, tcc.id_centro_custo "
				+" HAVING count(tcc.id_centro_custo) > 1 limit 1)"
				+" repetido,if(round(ti.valor,2) <> @valorCentro or @percentualCentro < 0 OR @repetido > 1, 1, 0) inconsistencia, ti.id_transacao, "
				+"ti.descricao item, t.data_vencimento, t.data_competencia, t.operacao operacao_transacao, pc.operacao operacao_plano_conta, "
				+"p.id_perfil, p.nome, pc.id_plano_conta, pc.descricao plano_conta, pc.codigo, pc.indice, t.situacao, t.numero_parcela, t.dados_processados,"
				+"o.id_org, o.descricao organizacao from tb_transacao t, tb_transacao_item ti, tb_plano_conta pc, "
				+"tb_perfil p, tb_org o where ti.id_plano_conta = pc.id_plano_conta and t.id_transacao = ti.id_transacao and t.id_pagador = p.id_perfil "
				+" and t.status = 'ATIVO' and t.id_org = o.id_org ";
		// The client filter is always added and applies to the plan of accounts (pc.id_cliente),
		// not to the transaction.
		query += " and pc.id_cliente = "+idCliente;
		
		// Any non-null type other than Transacao.RECEITA selects the '-' operation, so it cannot
		// be used to list both.
		if (tipoMovimentacao != null)
			query += " and t.operacao = '"+(tipoMovimentacao.equals(Transacao.RECEITA) ? "+" : "-")+"' ";
			
		if (statusTransacao != null)
			query += " and t.status = '"+statusTransacao.replace("\\", "\\\\").replace("'", "''")+"' ";

		// Dates are written as literals through Util.dateFormat; each bound of the due-date range
		// applies on its own.
		if (dataVencimentoInicio != null)
			query += " and t.data_vencimento >= '"+Util.dateFormat.format(dataVencimentoInicio)+"' ";
		
		if (dataVencimentoFim != null)
			query += " and t.data_vencimento <= '"+Util.dateFormat.format(dataVencimentoFim)+"' ";
		
		// The payment filter needs both dates. It keeps transactions with an ATIVO receipt
		// liquidated in the range, or not liquidated but received in the range.
		if ((dataPagamentoInicio != null) && (dataPagamentoFim != null))
			{
			query += " and t.id_transacao in (select tr.id_transacao from tb_transacao_recebimento tr where 1=1 " +
							" and ((tr.data_liquidacao is not null " +
							" and date(tr.data_liquidacao) >= '" + Util.dateFormat.format(dataPagamentoInicio) +
							"' and date(tr.data_liquidacao) <='" + Util.dateFormat.format(dataPagamentoFim) + "' )" +
							" or (tr.data_liquidacao is null and date(tr.data_recebimento) >= '" + Util.dateFormat.format(dataPagamentoInicio) +
							"' and date(tr.data_recebimento) <= '" + Util.dateFormat.format(dataPagamentoFim) + "' ) ) and tr.status = 'ATIVO') ";
			}
		
		// A null or 0 dados_processados both count as not processed.
		if (somenteNaoProcessados)		
			query += " and (t.dados_processados is null or t.dados_processados = 0) ";
		
		if (perfil != null && perfil.getIdPerfil() != null)
			query += " and p.id_perfil = "+perfil.getIdPerfil();

		// The plan index matches as a prefix, so choosing a synthetic account also brings in the
		// accounts beneath it.
		if (planoConta != null && planoConta.getIndice() != null && !planoConta.getIndice().equals(""))
			query += " and pc.indice like '" + planoConta.getIndice().replace("\\", "\\\\").replace("'", "''") + "%' ";

		// The centro filter keeps items that have at least one row for that centro; the item's
		// other centros still count in its totals.
		if (centroCusto != null && centroCusto.getIdCentroCusto() != null)
			query += " and exists(select tcc.id_transacao_item from tb_transacao_centro_custo tcc where tcc.id_transacao_item = ti.id_transacao_item and " +
					"tcc.id_centro_custo = "+centroCusto.getIdCentroCusto()+") ";

		if (idOrg != null)
			query += " and t.id_org = "+idOrg+" ";

		if (!"TODOS".equals(tipoParcela))
			{
			if (tipoParcela != null && !tipoParcela.trim().equals(""))
				query += " and t.origem = '"+tipoParcela.replace("\\", "\\\\").replace("'", "''")+"' ";
			else
				query += " and t.origem <> '"+Transacao.REEMBOLSO_CONVENIO +"' ";
			
			}
		
		// The consolidation filter keeps transactions linked to it in tb_consolidacao_transacao.
		if (consolidacao != null && consolidacao.getIdConsolidacaoFinanceira() != null)
			query += " and t.id_transacao in (select  \tct.id_transacao from\t\ttb_consolidacao_transacao ct where\t\t" +
					"1=1 \t\tand ct.id_consolidacao_financeira = "+consolidacao.getIdConsolidacaoFinanceira()+") ";
					
		if (somenteInconsistencias)
			query += " having inconsistencia = 1 ";
			
		// The competence range applies only when both ends are given.
		if(dataCompetenciaInicio!=null && dataCompetenciaFim!=null) {
			query += " and t.data_competencia between '" + Util.dateFormat.format(dataCompetenciaInicio)+ "' and '" + Util.dateFormat.format(dataCompetenciaFim)+"'";
			
		}
		
		return query;
		}
	
	/* Centro Custo */
	public ArrayList<MovimentacaoCentroCusto> findCentrosCustoTransacao (Integer idTransacao) throws GenericException, RemoteException
	{
	// Returns one row per ATIVO centro row of every item of the transaction, with the item's plan,
	// dates, project and convenio. _idConvenio, _operacao and _aplicaConvenio are aliases read
	// into underscore properties, which the convenio and deduction steps of
	// processarDadosCentroCustoTransacao rely on.
	String query = " select ti.id_transacao, ti.id_transacao_item, t.id_pagador id_perfil, ti.descricao item, tcc.id_centro_custo, tcc.valor, " +
			"ti.id_plano_conta, t.data_vencimento, t.data_competencia, ti.id_convenio _idConvenio, pc.operacao _operacao, ti.id_projeto, ti.aplica_convenio _aplicaConvenio," +
					" ti.id_convenio from tb_transacao_centro_custo tcc, tb_transacao_item ti, tb_plano_conta pc, tb_transacao t where tcc.id_transacao_item = ti.id_transacao_item" +
			" and ti.id_plano_conta = pc.id_plano_conta and t.id_transacao = ti.id_transacao and ti.id_transacao = "+idTransacao+ "  and tcc.status = 'ATIVO' ";
	return QueryFactory.getInstance().newInstance(MovimentacaoCentroCusto.class).select(query);
	}
	
	/**
	 * Drops the derived centro movements of a transaction and marks it as not processed, so it is
	 * picked up again as unprocessed.
	 */
	@Override
	public void removerDadosProcessadosCentroCustoTransacao (Integer idTransacao, Usuario usuario) throws GenericException, RemoteException
		{
		Transaction trx = DataModulo.newTransaction();
		try
			{
			trx.startTransaction();
			// The delete runs whatever the transaction's status; only the flag reset depends on
			// status.
			trx.execute("delete from tb_movimentacao_centro_custo where id_transacao = "+idTransacao);

			Transacao t = new Transacao();
			t.setIdTransacao(idTransacao);
			// The transaction is read outside trx, through the plain findByPrimaryKey.
			t = findByPrimaryKey(t, usuario);

			// Only ATIVO transactions get dados_processados reset to 0 with refreshed audit data;
			// any other status keeps its flag.
			if (t != null && Transacao.ATIVO.equals(t.getStatus()))
				{
				t.setDadosProcessados(0);
				t.setDadosBasicos(usuario, false);
				trx.update(t, usuario);
				}

			trx.commitTransaction();
			}
			catch (Exception e)
				{
				e.printStackTrace();
				try
					{
					trx.rollbackTransaction();
					}
				catch (SQLException e1)
					{
					e1.printStackTrace();
					}
				throw new GenericException (e);
				}
		finally
			{
			try
				{
				trx.closeConnection();
				}
			catch (SQLException e)
				{
				e.printStackTrace();
				throw new GenericException (e);
				}
			}
		}
	
	/**
	 * Lists counts of leftover movement rows that point to cancelled data, one row per kind of
	 * problem. The user is not used.
	 */
	@Override
	public ArrayList<MovimentacaoInconsistencia> findInconsistenciasMovimentacaoCentroCusto (Usuario usuario) throws GenericException, RemoteException
		{
		// Each half of the UNION counts distinct transactions. The having qtd > 0 drops a zero
		// count, so the result is empty when there is nothing to fix and has at most two rows.
		String query =
				" (select count(distinct mcc.id_transacao) qtd, cast('Transacoes canceladas que contem registro" +
				" de movimentacao centro de custo' as char) motivo from tb_movimentacao_centro_custo mcc, " +
				"tb_transacao t where mcc.id_transacao = t.id_transacao and t.status = 'CANCELADO' " +
				"having qtd > 0) union (select count(distinct mcc.id_transacao) qtd, " +
				"cast('Recebimentos/Pagamentos cancelados que contem registro de movimentacao centro de custo' " +
				"as char) motivo from tb_movimentacao_centro_custo mcc, tb_transacao_recebimento tr where " +
				"mcc.id_transacao_recebimento = tr.id_transacao_recebimento and tr.status = 'CANCELADO' " +
				"having qtd>0) ";

		// Rows map to MovimentacaoInconsistencia through the qtd and motivo aliases.
		return QueryFactory.getInstance().newInstance(MovimentacaoInconsistencia.class).select(query);
		}
	
	/**
	 * Cleans up the problems counted by findInconsistenciasMovimentacaoCentroCusto in one
	 * transaction and resets the processed flag where no movement rows remain.
	 */
	@Override
	public void ajustarInconsistenciasMovimentacao (Usuario usuario) throws GenericException, RemoteException
		{
		Transaction trx = DataModulo.newTransaction();
		try
			{
			trx.startTransaction();

			// Deletes every movement row of transactions whose status is CANCELADO.
			trx.execute("delete mcc from tb_movimentacao_centro_custo mcc, tb_transacao t where mcc.id_transacao = t.id_transacao " +
					"and t.status = 'CANCELADO' ");

			// Deletes every movement row of any transaction that has at least one cancelled
			// receipt, including rows tied to its other receipts.
			trx.execute("delete mcc from tb_movimentacao_centro_custo mcc, tb_transacao t, tb_transacao_recebimento tr " +
					"where mcc.id_transacao = t.id_transacao and t.id_transacao = tr.id_transacao and tr.status = 'CANCELADO' ");

			// Runs after the deletes, so transactions emptied by them are also marked as not
			// processed; only rows currently at 1 change.
			trx.execute("update tb_transacao t set t.dados_processados = 0 where t.dados_processados = 1 and not exists " +
					"(select mcc.id_movimentacao_centro_custo from tb_movimentacao_centro_custo mcc where mcc.id_transacao = t.id_transacao) ");

			trx.commitTransaction();
			}
			catch (Exception e)
				{
				e.printStackTrace();
				try
					{
					trx.rollbackTransaction();
					}
				catch (SQLException e1)
					{
					e1.printStackTrace();
					}
				throw new GenericException (e);
				}
		finally
			{
			try
				{
				trx.closeConnection();
				}
			catch (SQLException e)
				{
				e.printStackTrace();
				throw new GenericException (e);
				}
			}
		}
	/**
	 * Rebuilds in memory the centro movement rows of one transaction and inserts them. Steps: load
	 * one row per item and centro, spread convenios over the items that apply them, spread
	 * deductions over the open items, allocate each active receipt over the open rows, split
	 * descontos and encargos, and add rows on the configured plans. The old rows are deleted
	 * first, and the flag is set to 1 at the end; all of it happens in one transaction.
	 */
	@Override
	public void processarDadosCentroCustoTransacao(Integer idTransacao, String statusTransacao, Usuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		try {
			try {
				trx.startTransaction();
				// The rows are read through the query factory, not through trx; each carries the
				// item's centro value and its aplica_convenio and plan operation.
				ArrayList<MovimentacaoCentroCusto> movs = findCentrosCustoTransacao(idTransacao);

				printMovs(movs);
				// The old rows are removed even when the status check below later skips
				// regeneration, which leaves the transaction with no movement rows.
				trx.execute("delete from tb_movimentacao_centro_custo where id_transacao = " + idTransacao);
				trx.execute("delete mcc from tb_movimentacao_centro_custo mcc, tb_transacao t where mcc.id_transacao = t.id_transacao and t.status <> 'ATIVO' and mcc.id_transacao = " + idTransacao);

				Transacao t = new Transacao();
				t.setIdTransacao(idTransacao);
				// The transaction is read outside trx. If it does not exist, nothing is inserted
				// but the deletion is still committed.
				t = findByPrimaryKey(t, usuario);

				boolean isValidStatusTransacao = true;
				// When a status is given and differs from the stored one, no rows are generated; a
				// null status accepts any.
				if (statusTransacao != null && t != null && !statusTransacao.equals(t.getStatus())){
					isValidStatusTransacao = false;
				}
				
				if (t != null && isValidStatusTransacao){
					TransacaoRecebimento tr = new TransacaoRecebimento();
					tr.setIdTransacao(idTransacao);
					tr.setStatus(Transacao.ATIVO);
					// Only ATIVO receipts of this transaction are allocated below, in the order
					// findByOthersFields returns them.
					ArrayList<TransacaoRecebimento> recebimentos = findByOthersFields(tr, usuario);
					
					// These totals cover the rows that receive convenio shares: aplica_convenio =
					// 1, a plan sign equal to the transaction's operation, and a positive value.
					double valorTotalItensAplicaConvenio = 0d;
					int qtdItensAplicaConvenio = 0;
					double valorAjusteConvenio = 0d;
					// Every loaded row starts ABERTO; later steps move rows to BAIXADA or PAGO, or
					// create new ones.
					for (MovimentacaoCentroCusto itemConv : movs) {
						itemConv.setSituacao(Transacao.ABERTO);
						if (itemConv != null && 
							itemConv.get_aplicaConvenio() != null &&
							itemConv.get_aplicaConvenio().intValue() == 1 &&
							t.getOperacao().equals(PlanoConta.getSinalOperacao(itemConv.get_operacao())) &&
							itemConv.getValor() > 0){
							
							valorTotalItensAplicaConvenio = FinanceiroUtil.soma(itemConv.getValor(), valorTotalItensAplicaConvenio, 2);
							qtdItensAplicaConvenio++;
						}
					}
					ArrayList<MovimentacaoCentroCusto> movsAplicacaoConvenios = new ArrayList<MovimentacaoCentroCusto>();
					ArrayList<MovimentacaoCentroCusto> movsRemoveAplicados = new ArrayList<MovimentacaoCentroCusto>();
					int count = 0;
					// Each negative convenio row is spread over the applying rows in proportion to
					// their current values. Example: rows 60 and 40 (total 100) and a convenio of
					// -20 give shares -12 and -8. The rows drop to 48 and 32, and the base for the
					// next convenio becomes 80.
					for (MovimentacaoCentroCusto conv : movs) {
						if (conv != null && 
							conv.getIdConvenio() != null &&
							conv.getValor() < 0){ //rateio sempre eh negativo
							
							Convenio convenio = new Convenio();
							convenio.setIdConvenio(conv.getIdConvenio());
							convenio = findByPrimaryKey(convenio, usuario);
							
							// With deduzirValorOriginal = 1 the applying rows are still reduced
							// and the convenio row still removed, but no BAIXADA rows are added.
							boolean deduzirOriginal = false;
							//se o valor deste convenio nao eh abatido do total mas eh aplicado aos itens positivos, coloca no rateio, mas deve deduzir do valor original
							if (convenio != null && 
								Validate.eq(convenio.getDeduzirValorOriginal(), 1)){
								deduzirOriginal = true;
							}
							
							// The counter and the running sum restart for each convenio, so the
							// last applying row takes only that convenio's remainder.
							count = 0;
							valorAjusteConvenio = 0;
							for (MovimentacaoCentroCusto mov : movs) {
								if (mov != null && 
									mov.get_aplicaConvenio() != null &&
									mov.get_aplicaConvenio().intValue() == 1 &&
									t.getOperacao().equals(PlanoConta.getSinalOperacao(mov.get_operacao())) &&
									mov.getValor() > 0){
									
									count++;
									// percentual = row value × 100 / base, kept to 4 decimals;
									// share = convenio value × percentual / 100, rounded to 2 and
									// negative like the convenio.
									double percentual = FinanceiroUtil.multiplica(mov.getValor(), 100, 4);
									percentual = FinanceiroUtil.divide(percentual, valorTotalItensAplicaConvenio, 4);
									double valorCalcConvenio = FinanceiroUtil.multiplica(conv.getValor(), percentual, 4);
									valorCalcConvenio = FinanceiroUtil.divide(valorCalcConvenio, 100, 2);
									valorAjusteConvenio = FinanceiroUtil.soma(valorCalcConvenio, valorAjusteConvenio, 2);
									
									// The last applying row takes the convenio minus the shares so
									// far. Example: three equal rows against -10 get -3.33, -3.33
									// and then -3.34.
									if (count == qtdItensAplicaConvenio){
										valorCalcConvenio = FinanceiroUtil.soma(valorCalcConvenio, FinanceiroUtil.subtrai(conv.getValor(), valorAjusteConvenio, 2), 2);
									}
									
									// The applying row's clone records the covered part as a
									// positive BAIXADA amount, tagged with the convenio id and its
									// share in valorConvenio.
									MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mov.clone(); //ver se nao precisa de um cloneAll
									movClone.setValor(valorCalcConvenio * -1);
									movClone.setValorConvenio(valorCalcConvenio);
									movClone.setIdConvenio(conv.getIdConvenio());
									movClone.setSituacao(Transacao.BAIXADA);
									// Adding the negative share lowers the open row, so that the
									// open part plus the BAIXADA clone still equals the original
									// value.
									mov.setValor(FinanceiroUtil.soma(mov.getValor(), valorCalcConvenio, 2)); //atribui no item do servico para manter o total da transacao
									if (!deduzirOriginal){
										movsAplicacaoConvenios.add(movClone);
									}
									
									// A second clone, taken from the convenio row, holds the same
									// negative share as BAIXADA, so each share shows up on both
									// sides.
									movClone = (MovimentacaoCentroCusto) conv.clone();
									movClone.setValor(valorCalcConvenio);
									movClone.setSituacao(Transacao.BAIXADA);
									if (!deduzirOriginal){
										movsAplicacaoConvenios.add(movClone);
									}
									
									// The convenio row is added once per applying row; removeAll
									// below removes it no matter how often it was added.
									movsRemoveAplicados.add(conv);
								}
							}
							// Adding the negative convenio value shrinks the base, so the next
							// convenio is spread over the amounts that are still open.
							valorTotalItensAplicaConvenio = FinanceiroUtil.soma(valorTotalItensAplicaConvenio, conv.getValor(), 2); //tira o valor do convenio ja aplicado para que o percentual seja aplicado sobre o restante
						}
					}
					// The original convenio rows leave the list and the BAIXADA clones join it,
					// before the deductions are computed.
					movs.removeAll(movsRemoveAplicados);
					movs.addAll(movsAplicacaoConvenios);
					printMovs(movs);
					//distribui as deducoes proporcionalmente entre os itens abertos
					ArrayList<MovimentacaoCentroCusto> movsAplicacaoDeducao = new ArrayList<MovimentacaoCentroCusto>();
					ArrayList<MovimentacaoCentroCusto> movsRemoveDeducao = new ArrayList<MovimentacaoCentroCusto>();
					
					// The base is the sum of the open positive matching rows after the convenio
					// step; qtdItensDeducao counts them, so the last one can take the remainder.
					double valorTotalItensAbertoDeducao = 0d;
					int qtdItensDeducao = 0;
					double valorAjusteDeducao = 0d;
					for (MovimentacaoCentroCusto movD : movs) {
						if (movD != null && 
							Transacao.ABERTO.equals(movD.getSituacao()) &&
							t.getOperacao().equals(PlanoConta.getSinalOperacao(movD.get_operacao())) &&
							movD.getValor() != null &&
							movD.getValor() > 0){
							
							valorTotalItensAbertoDeducao = FinanceiroUtil.soma(valorTotalItensAbertoDeducao, movD.getValor(), 2);
							qtdItensDeducao++;
						}
					}
					for (MovimentacaoCentroCusto movD : movs) {
						// The first test catches a negative row with a matching sign; the second,
						// below, catches a positive row whose plan sign differs from the
						// transaction.
						boolean deduzirValor = (movD != null && 
								Transacao.ABERTO.equals(movD.getSituacao()) &&
								t.getOperacao().equals(PlanoConta.getSinalOperacao(movD.get_operacao())) &&
								movD.getValor() != null &&
								movD.getValor() < 0);
						
						if (!deduzirValor){
							deduzirValor = (movD != null && 
									Transacao.ABERTO.equals(movD.getSituacao()) &&
									!t.getOperacao().equals(PlanoConta.getSinalOperacao(movD.get_operacao())) &&
									movD.getValor() != null &&
									movD.getValor() > 0);
						}
						
						// Example: open rows 70 and 30 and a deduction of 10 give shares -7 and
						// -3. The rows fall to 63 and 27, and BAIXADA dedutor clones of 7 and 3
						// are added for the items and for the deduction.
						if (deduzirValor){

							count = 0;
							valorAjusteDeducao = 0;
							for (MovimentacaoCentroCusto mov : movs) {
								if (mov != null && 
									Transacao.ABERTO.equals(mov.getSituacao()) &&
									t.getOperacao().equals(PlanoConta.getSinalOperacao(mov.get_operacao())) &&
									mov.getValor() != null &&
									mov.getValor() > 0){
									
									count++;
									// The share is always negative: a positive deduction value is
									// flipped before it is multiplied by the row's percentage of
									// the base.
									double percentual = FinanceiroUtil.multiplica(mov.getValor(), 100, 4);
									percentual = FinanceiroUtil.divide(percentual, valorTotalItensAbertoDeducao, 4);
									double valorCalcDeducao = movD.getValor();
									if (valorCalcDeducao > 0){
										valorCalcDeducao = FinanceiroUtil.multiplica(valorCalcDeducao, -1, 2);
									}
									valorCalcDeducao = FinanceiroUtil.multiplica(valorCalcDeducao, percentual, 4);
									valorCalcDeducao = FinanceiroUtil.divide(valorCalcDeducao, 100, 2);
									valorAjusteDeducao = FinanceiroUtil.soma(valorCalcDeducao, valorAjusteDeducao, 2);
									
									// The last receiving row gets the negative deduction minus the
									// shares so far, so the shares add up to the deduction
									// exactly.
									if (count == qtdItensDeducao){
										double val = movD.getValor();
										if (val > 0){
											val = FinanceiroUtil.multiplica(val, -1, 2);
										}
										
										valorCalcDeducao = FinanceiroUtil.soma(valorCalcDeducao, FinanceiroUtil.subtrai(val, valorAjusteDeducao, 2), 2);
									}
									
									// The receiving row's clone records the deducted part as a
									// positive BAIXADA amount flagged with isItemDedutor.
									MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mov.clone(); //ver se nao precisa de um cloneAll
									movClone.setValor(valorCalcDeducao * -1);
									movClone.setSituacao(Transacao.BAIXADA);
									movClone.setIsItemDedutor(1);
									
									mov.setValor(FinanceiroUtil.soma(mov.getValor(), valorCalcDeducao, 2)); //atribui no item do servico para manter o total da transacao
									movsAplicacaoDeducao.add(movClone);
									
									// The deduction's own clone keeps the share negative when its
									// sign matches the transaction, and flips it to positive when
									// it is opposite, mirroring the deduction's stored sign.
									movClone = (MovimentacaoCentroCusto) movD.clone();
									int m = 1;
									if (!t.getOperacao().equals(PlanoConta.getSinalOperacao(movD.get_operacao()))){
										m = -1;
									}
									movClone.setValor(FinanceiroUtil.multiplica(valorCalcDeducao, m, 2));
									movClone.setSituacao(Transacao.BAIXADA);
									movClone.setIsItemDedutor(1);
									movsRemoveDeducao.add(movD);
									movsAplicacaoDeducao.add(movClone);
								}
							}
							
							// The base then drops by the absolute value of the deduction, so the
							// next deduction is shared over what is still open.
							double valorDed = movD.getValor();
							if (valorDed < 0){
								valorDed = FinanceiroUtil.multiplica(valorDed, -1, 2);
							}
							
							
							valorTotalItensAbertoDeducao = FinanceiroUtil.subtrai(valorTotalItensAbertoDeducao, valorDed, 2); //tira o valor de deducao ja aplicado para que o percentual seja aplicado sobre o restante
							
							printMovs(movsRemoveDeducao);
							printMovs(movsAplicacaoDeducao);
						}
					}
					
					// The deduction rows are replaced by their BAIXADA pieces; the rows they
					// reduced stay open with lower values.
					movs.removeAll(movsRemoveDeducao);
					movs.addAll(movsAplicacaoDeducao);
					
					printMovs(movs);
					//calcula o valor aberto total
					double valorOriginalTotal = 0d;
					// Only rows still open count toward the total, and rows with the opposite sign
					// are subtracted. This total is passed to the receipt allocation.
					for (MovimentacaoCentroCusto mov : movs) {
						if (Transacao.ABERTO.equals(mov.getSituacao())){
							
							double valor = mov.getValor();
							if (!t.getOperacao().equals(PlanoConta.getSinalOperacao(mov.get_operacao()))){
								valor = FinanceiroUtil.multiplica(valor, -1, 2);
							}
							
							valorOriginalTotal = FinanceiroUtil.soma(valorOriginalTotal, valor, 2);
						}
					}
					
					// Receipts are applied one after another to the same list, so each one only
					// sees rows that earlier receipts left open.
					for (TransacaoRecebimento rec : recebimentos) {
						calculaRecebimentosCentrosCustoProporcional(rec, movs, valorOriginalTotal, null);
						
						// Descontos are spread over the positive rows paid by this receipt, in
						// proportion to their values. Example: a desconto of 10 over paid rows 60
						// and 40 gives 6 and 4.
						if (rec.getValorDescontos() != null && rec.getValorDescontos() > 0){
							double valorDescontos = rec.getValorDescontos();
							double valorTotalPago = 0;
							double valorAjuste = 0;
							MovimentacaoCentroCusto movAjuste = null;
							for (MovimentacaoCentroCusto mov : movs) {
								if (Transacao.PAGO.equals(mov.getSituacao()) && 
									rec.getIdTransacaoRecebimento().equals(mov.getIdTransacaoRecebimento())){
									valorTotalPago = FinanceiroUtil.soma(valorTotalPago, mov.getValor(), 2);
								}
							}
							
							// The share uses 2 decimals in the product. Once the shares reach the
							// desconto total, the remaining rows are skipped.
							for (MovimentacaoCentroCusto mov : movs) {
								if (Transacao.PAGO.equals(mov.getSituacao()) && 
									rec.getIdTransacaoRecebimento().equals(mov.getIdTransacaoRecebimento()) && 
									mov.getValor() > 0 &&
									valorAjuste < valorDescontos){
									
									double percentual = 0;
									//sem total pago, o item recebe o valor inteiro
									if (valorTotalPago == 0){
										
										percentual = 100;
										
									}else {
										
										percentual = FinanceiroUtil.multiplica(mov.getValor(), 100, 4);
										percentual = FinanceiroUtil.divide(percentual, valorTotalPago, 4);
									}
									
									double valorDescontosAplicado = FinanceiroUtil.multiplica(valorDescontos, percentual, 2);
									valorDescontosAplicado = FinanceiroUtil.divide(valorDescontosAplicado, 100, 2);
									
									valorAjuste = FinanceiroUtil.soma(valorAjuste, valorDescontosAplicado, 2);
									
									mov.setValorDescontos(valorDescontosAplicado);
									movAjuste = mov;
								}
							}
							
							// Any remainder, positive or negative, goes to the last row that
							// received a share.
							if (movAjuste != null){
								valorAjuste = FinanceiroUtil.subtrai(valorDescontos, valorAjuste, 2);
								movAjuste.setValorDescontos(FinanceiroUtil.soma(movAjuste.getValorDescontos(), valorAjuste, 2));
							}
						}
						
						// Encargos follow the same scheme as descontos, except that rows are not
						// required to be positive.
						if (rec.getValorEncargos() != null && rec.getValorEncargos() > 0){
							double valorEncargos = rec.getValorEncargos();
							double valorTotalPago = 0;
							double valorAjuste = 0;
							MovimentacaoCentroCusto movAjuste = null;
							for (MovimentacaoCentroCusto mov : movs) {
								if (Transacao.PAGO.equals(mov.getSituacao()) && 
									rec.getIdTransacaoRecebimento().equals(mov.getIdTransacaoRecebimento())){
									valorTotalPago = FinanceiroUtil.soma(valorTotalPago, mov.getValor(), 2);
								}
							}
							
							for (MovimentacaoCentroCusto mov : movs) {
								if (Transacao.PAGO.equals(mov.getSituacao()) && 
									rec.getIdTransacaoRecebimento().equals(mov.getIdTransacaoRecebimento()) && 
									valorAjuste < valorEncargos){
									
									double percentual = 0;
									//sem total pago, o item recebe o valor inteiro
									if (valorTotalPago == 0){
										
										percentual = 100;
										
									}else {
										
										percentual = FinanceiroUtil.multiplica(mov.getValor(), 100, 4);
										percentual = FinanceiroUtil.divide(percentual, valorTotalPago, 4);
									}
									
									double valorEncargosAplicado = FinanceiroUtil.multiplica(valorEncargos, percentual, 2);
									valorEncargosAplicado = FinanceiroUtil.divide(valorEncargosAplicado, 100, 2);
									
									valorAjuste = FinanceiroUtil.soma(valorAjuste, valorEncargosAplicado, 2);
									
									mov.setValorEncargos(valorEncargosAplicado);
									movAjuste = mov;
								}
							}
							
							if (movAjuste != null){
								valorAjuste = FinanceiroUtil.subtrai(valorEncargos, valorAjuste, 2);
								movAjuste.setValorEncargos(FinanceiroUtil.soma(movAjuste.getValorEncargos(), valorAjuste, 2));
							}
						}
					}
					
					// The plan accounts for encargos and descontos come from the organization's
					// ConfiguracaoFinanceiro, read through the cache.
					ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
					config.setId_org(t.getId_org());
					config = findByCache(config, usuario);

					ArrayList<MovimentacaoCentroCusto> ccsEncargosDescontos = new ArrayList<MovimentacaoCentroCusto>();

					Integer idPlanoContaEncargos = null;
					Integer idPlanoContaDescontos = null;
					
					// Revenue transactions use the receita plan pair and expense transactions the
					// despesa pair; both plans of the pair must be set, or no encargo or desconto
					// rows are added.
					if (config != null && 
						Transacao.RECEITA.equals(t.getOperacao()) && 
						config.getIdPlanoContaProcessaDadosEncargos() != null &&
						config.getIdPlanoContaProcessaDadosDescontos() != null){
						
						idPlanoContaEncargos = config.getIdPlanoContaProcessaDadosEncargos();
						idPlanoContaDescontos = config.getIdPlanoContaProcessaDadosDescontos();
						
					}else if (config != null && 
							Transacao.DESPESA.equals(t.getOperacao()) && 
							config.getIdPlanoContaProcessaDadosEncargosDespesas() != null &&
							config.getIdPlanoContaProcessaDadosDescontosDespesas() != null){
						
						idPlanoContaEncargos = config.getIdPlanoContaProcessaDadosEncargosDespesas();
						idPlanoContaDescontos = config.getIdPlanoContaProcessaDadosDescontosDespesas();
					}

					if (config != null && 
						idPlanoContaEncargos != null && 
						idPlanoContaDescontos != null){
						
						// Each row with encargos or descontos gets a companion row on the
						// configured plan, valued at that amount and flagged isEncargoDesconto,
						// with its own encargo and desconto fields zeroed.
						for (MovimentacaoCentroCusto mov : movs) {
							if (mov.getValorEncargos() != null && mov.getValorEncargos() > 0){
								//adiciona o registro do planocontaencargo
								MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mov.clone();
								movClone.setValor(mov.getValorEncargos());
								movClone.setIsEncargoDesconto(1);
								movClone.setValorEncargos(0d);
								movClone.setValorDescontos(0d);
								movClone.setIdPlanoConta(idPlanoContaEncargos);
								ccsEncargosDescontos.add(movClone);
							}
							
							if (mov.getValorDescontos() != null && mov.getValorDescontos() > 0){
								//adiciona o registro do planocontadesconto
								MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mov.clone();
								movClone.setValor(mov.getValorDescontos());
								movClone.setIsEncargoDesconto(1);
								movClone.setValorEncargos(0d);
								movClone.setValorDescontos(0d);
								movClone.setIdPlanoConta(idPlanoContaDescontos);
								ccsEncargosDescontos.add(movClone);
							}
						}
					}
					
					// The companion rows are inserted with the others; their situation comes from
					// the cloned row.
					movs.addAll(ccsEncargosDescontos);
					
					// A row without a situation is saved as ABERTO.
					for (MovimentacaoCentroCusto mcc : movs) {
						if (mcc.getSituacao() == null){
							mcc.setSituacao(Transacao.ABERTO);
						}
						// Descriptions longer than 1000 characters are cut to their first 999.
						if (mcc.getItem().length() > 1000){
							mcc.setItem(mcc.getItem().substring(0, 999));
						}
						mcc.setDadosBasicos(usuario, true);
						// Each row is inserted through trx with fresh audit data; ids are not set
						// in this method.
						trx.insert(mcc, usuario);
					}
					
					// Setting the flag is the last statement, so a failure anywhere leaves the
					// transaction unmarked once the rollback runs.
					trx.execute("update tb_transacao t set t.dados_processados = 1 where t.id_transacao = " + t.getIdTransacao() + " ");
				}
				
				// When the status check skipped regeneration, this commit still makes the earlier
				// deletions permanent.
				trx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
			
			
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	public void printMovs(ArrayList<MovimentacaoCentroCusto> movs) {
	}

	/**
	 * <p>Método: calculaRecebimentosCentrosCustoProporcional.</p>
	 * <p>Descrição: distribui o valor recebido entre as movimentações em aberto, quitando-as em ordem;
	 * a movimentação que não puder ser quitada por inteiro é dividida e a parte restante permanece em aberto.</p>
	 */	
	public void calculaRecebimentosCentrosCustoProporcional(TransacaoRecebimento rec, ArrayList<MovimentacaoCentroCusto> movs, double valorOriginalTotal, ArrayList<MovimentacaoCentroCusto> excludeMovs) throws GenericException, RemoteException{
		// Allocates one receipt over the open rows in list order: each row covered in full becomes
		// PAGO with the receipt's dates, account and ids. The first row it cannot cover is split
		// into a paid part and an open part. rec.valorRecebido is overwritten in that case, and
		// excludeMovs keeps the new open piece from being paid again.
		try{
			printMovs(movs);
			// The receipt is compared with the rows net of extras: received − encargos +
			// descontos. Example: 150 received with 10 of encargos and no descontos gives 140.
			double valorRecebidoTotal = FinanceiroUtil.subtrai(rec.getValorRecebido(), rec.getValorEncargos(),2);
			valorRecebidoTotal = FinanceiroUtil.soma(valorRecebidoTotal, rec.getValorDescontos(),2);
			for(MovimentacaoCentroCusto mcc:movs){
				if(mcc.getSituacao() == null){
					mcc.setSituacao(Transacao.ABERTO);
				}
				// Rows already PAGO or BAIXADA, and rows listed in excludeMovs, are skipped
				// without changing the remaining amount.
				if(!Transacao.ABERTO.equals(mcc.getSituacao()) || (excludeMovs != null && excludeMovs.contains(mcc))){
					continue;
				}
				// percentual is computed only when the total is positive; the allocation below
				// does not read it.
				double percentual = 0;
				if(valorOriginalTotal > 0){
					percentual = FinanceiroUtil.multiplica(mcc.getValor(), 100d, 4);
					percentual = FinanceiroUtil.divide(percentual, valorOriginalTotal, 4);
				}
				// Example: 140 against open rows 100 and 80. The first becomes PAGO and 40
				// remains; the second, at 80, goes to the split below.
				if(valorRecebidoTotal >= mcc.getValor()){
					mcc.setDataPagamento(DateUtil.getSQLDate(rec.getDataRecebimento()));
					mcc.setDataLiquidacao(DateUtil.getSQLDate(rec.getDataLiquidacao()));
					mcc.setIdAgenciaConta(rec.getIdAgenciaConta());
					mcc.setIdTipoRecebimento(rec.getIdTipoRecebimento());
					mcc.setIdTransacaoRecebimento(rec.getIdTransacaoRecebimento());
					mcc.setSituacao(Transacao.PAGO);
					valorRecebidoTotal = FinanceiroUtil.subtrai(valorRecebidoTotal, mcc.getValor(),2);
					// Stops as soon as the receipt is used up exactly; rows after it stay open.
					if(valorRecebidoTotal == 0){
						return;
					}
				}else{
					// The split creates a clone holding the part left open (80 − 40 = 40 in the
					// example). The clone is appended to the list, and the original row is cut to
					// the amount received.
					MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mcc.clone();
					//valor desta movimentacao que permanecera em aberto
					double valorClone = FinanceiroUtil.subtrai(mcc.getValor(), valorRecebidoTotal,2);
					movClone.setValor(valorClone);
					movs.add(movClone);
					//altera o valor referente a parte a ser recebida
					mcc.setValor(valorRecebidoTotal);
					// The remaining amount is turned back into a gross received value, 40 + 10 − 0
					// = 50, and stored on the receipt so that the recursive call works out the
					// same 40 again.
					valorRecebidoTotal = FinanceiroUtil.soma(valorRecebidoTotal,rec.getValorEncargos(),2); 					
					valorRecebidoTotal = FinanceiroUtil.subtrai(valorRecebidoTotal,rec.getValorDescontos(),2);
					rec.setValorRecebido(valorRecebidoTotal);
					ArrayList<MovimentacaoCentroCusto> excludes = new ArrayList<MovimentacaoCentroCusto>();
					excludes.add(movClone);
					// The recursive call pays the cut-down row, 40 ≥ 40, and ends at zero. The
					// open clone is excluded, and the outer loop returns at once, without
					// iterating over the list it just grew.
					calculaRecebimentosCentrosCustoProporcional(rec,movs,valorOriginalTotal, excludes);
					return;
				}
			}
		}catch (Throwable e) {
			// Any error, checked or not, is rethrown unchanged through Lombok.sneakyThrow instead
			// of being wrapped.
			throw Lombok.sneakyThrow(e);
		}
	}
	
	/**
	 * Lists the stored audit rows of a consolidation's transactions, optionally filtered by
	 * organization, payer text and mismatches, ordered by payer name and due date.
	 */
	@Override
	public ArrayList<TransacaoAuditoria> findTransacoesAuditoria(ConsolidacaoFinanceira consolidacao,Org organizacao,String search, boolean somenteInconsistencias,Usuario usuario) throws RemoteException, GenericException{		
		// A null consolidation is rejected before any SQL is built; the subquery below needs its
		// year and month.
		if(consolidacao == null){
			throw new GenericException("Consolidação deve ser informada");
		}
		TransacaoAuditoria ta = new TransacaoAuditoria();
		// The subquery is correlated on an outer alias t, so this where clause relies on the
		// generated query having the transaction table as t and the payer as pf.
		String whereConsolidacao = getSelectConsolidacaoAuditoria(consolidacao);
		// Audit rows are selected by the year and month of the consolidation, not by its id.
		String where = " ta.id_transacao in ("+whereConsolidacao+") ";		
		if(search != null && !search.isEmpty()){
			// escapa o texto da busca antes de montar o literal SQL
			String searchEscapado = search.replace("\\", "\\\\").replace("'", "''");
			where +=  " and concat(pf.nome,t.id_transacao) like '%"+searchEscapado+"%' ";
		}
		// The organization filter uses getId_org on the Org object.
		if(organizacao != null){
			where +=  " and t.id_org = "+organizacao.getId_org()+" ";
		}
		// A row counts as a mismatch when any pair of totals differs, with NULL treated as 0. The
		// pairs are: original value and gross centro value, original value and gross item sum, net
		// item sum and transaction value, convenios and centro convenios, and paid, encargos and
		// descontos against their centro figures.
		if(somenteInconsistencias){
			where +=  " and (" 
					+ "		coalesce(ta.valor_original,0) <> coalesce(ta.valor_bruto_cc,0) "
					+ "		or coalesce(ta.valor_original,0) <> coalesce(ta.soma_itens_bruto,0) "
					+ "		or coalesce(ta.soma_itens_liquido,0) <> coalesce(ta.valor,0) "
					+ "		or coalesce(ta.valor_convenios,0) <> coalesce(ta.valor_convenios_cc,0) "
					+ "		or (coalesce(ta.valor_pago,0) <> coalesce(ta.valor_pago_cc,0) ) "
					+ " 	or (coalesce(ta.valor_encargos,0) <> coalesce(ta.valor_encargos_cc,0)) "
					+ " 	or (coalesce(ta.valor_descontos,0) <> coalesce(ta.valor_descontos_cc,0)) "  
					+ "  ) ";		
		}
		// findByOthersFields adds the where and the ordering to its generated query; the last
		// argument is passed as null.
		return findByOthersFields(ta,usuario, where, " pf.nome, t.data_vencimento ", null);
	}
	
	/**
	 * Runs the audit for a consolidation's transactions by handing the year/month subquery to
	 * processarAuditoria in place of an id list.
	 */
	@Override
	public void processarAuditoriaConsolidacao(ConsolidacaoFinanceira consolidacao, Usuario usuario) throws RemoteException, GenericException{
		// A null consolidation gives a null fragment here, which then ends up as the text null
		// inside every in(...) of processarAuditoria.
		String whereConsolidacao = getSelectConsolidacaoAuditoria(consolidacao);
		processarAuditoria(whereConsolidacao, usuario);
	}
	
	/**
	 * Retorna a string do select das transações da consolidação 
	 * @param consolidacao
	 * @return ex. select ct.id_transacao from tb_consolidacao_transacao ct ... where cf.ano = ... and cf.mes = ...
	 */
	private String getSelectConsolidacaoAuditoria(ConsolidacaoFinanceira consolidacao){
		// Returns a subquery over tb_consolidacao_transacao for the consolidation's year and
		// month. It refers to an outer t.id_transacao, so it only works inside a query that has
		// tb_transacao aliased as t.
		if(consolidacao == null){
			return null;
		}
		// Year and month are written directly into the SQL; every consolidation of that period
		// matches, not only the given one.
		String query = " select  "
						+ "		ct.id_transacao "
						+ "	from "
						+ "		tb_consolidacao_transacao ct "
						+ "		inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira "
						+ "	where "
						+ "		cf.id_consolidacao_financeira = ct.id_consolidacao_financeira"
						+ "		and t.id_transacao = ct.id_transacao "
						+ "		and cf.ano = "+consolidacao.getAno()
						+ "		and cf.mes = "+consolidacao.getMes();
		return query;
	}
	
	/**
	 * Rebuilds tb_transacao_auditoria for the given transactions. It deletes their rows, copies
	 * the base values from tb_transacao, and fills each total with its own update: item sums,
	 * convenios, receipts, and the figures from tb_movimentacao_centro_custo. idsTransacoes is SQL
	 * text for an in(...) list, either ids or the consolidation subquery, which references alias
	 * t. Every statement uses the aliases that the subquery needs.
	 */
	@Override
	public void processarAuditoria(String idsTransacoes, Usuario usuario) throws RemoteException, GenericException{
		String query = "";
		// The delete joins tb_transacao as t so that a correlated subquery passed as idsTransacoes
		// can resolve t.
		query = "delete ta from tb_transacao_auditoria ta join tb_transacao t on ta.id_transacao = t.id_transacao where ta.id_transacao in ("+idsTransacoes+");";
		executeQuery(query, usuario);
		//insere na auditoria
		query = "insert into tb_transacao_auditoria("
							+ "id_transacao, "
							+ "valor_original, "
							+ "valor, 	"
							+ "id_usuario_criacao, "
							+ "id_usuario_alteracao, "
							+ "data_criacao, "
							+ "data_alteracao, "
							+ "id_org)";
		// The audit row starts with the transaction's valor, valor_original, owners and dates; the
		// other columns are filled by the updates that follow.
		query += " select "
					 	+ "t.id_transacao, "
					 	+ "t.valor_original, "
					 	+ "t.valor, "
					 	+ "t.id_usuario_criacao, "
					 	+ "t.id_usuario_alteracao, "
					 	+ "t.data_criacao, "
					 	+ "t.data_alteracao, "
					 	+ "t.id_org "
				  + " from "
				  	  + " tb_transacao t "
				 + " where "
				 	   + " t.id_transacao in ("+idsTransacoes+")";
		// Each executeQuery call stands alone: this method opens no transaction that would group
		// them.
		executeQuery(query, usuario);
		
		System.out.println(idsTransacoes);
		//soma bruta dos itens
		query = " update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " t.id_transacao, "
							+ " round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) soma_itens_bruto "
						+ " from "
							+ " tb_transacao_item ti "
							+ " inner join tb_transacao t on t.id_transacao = ti.id_transacao "
							+ " inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
							+ " left  join tb_convenio c on c.id_convenio = ti.id_convenio "
						+ " where "
							+ " ti.id_transacao = t.id_transacao "
							+ " and (c.id_convenio is null or c.deduzir_valor_original = 1) "
							+ " and ti.id_plano_conta = pc.id_plano_conta "
							+ " and t.id_transacao in ("+idsTransacoes+")"
					  + " group by "
					  		+ " t.id_transacao) t "
				+ " set "
					+ " ta.soma_itens_bruto = t.soma_itens_bruto "
				+ " where "
					+ " ta.id_transacao = t.id_transacao ";
		// soma_itens_bruto sums the items with a sign: +1 when the plan (SOMA → '+', else '-')
		// matches the transaction, -1 otherwise. Items whose convenio does not deduct the original
		// value are left out. Example: +100 and -10 in a '+' transaction, plus an excluded
		// convenio of -20, give 90.
		executeQuery(query, usuario);
		
		// soma_itens_liquido uses the same signed sum over all items, convenio items included; in
		// the example it gives 70.
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " t.id_transacao, "
							+ " round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) soma_itens_liquido "
						+ " from "
							+ " tb_transacao_item ti "
							+ " inner join tb_transacao t on t.id_transacao = ti.id_transacao "
							+ " inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
							+ " left  join tb_convenio c on c.id_convenio = ti.id_convenio "
						+ " where "
							+ " ti.id_transacao = t.id_transacao  "
							+ " and ti.id_plano_conta = pc.id_plano_conta "
							+ " and t.id_transacao in ("+idsTransacoes+") "
					  + " group by "
					  		+ " t.id_transacao) t "
				+ " set "
					+ " ta.soma_itens_liquido = t.soma_itens_liquido "
				+ " where "
					+ " ta.id_transacao = t.id_transacao";
		// Transactions without items get no row from the derived table, so their item totals stay
		// NULL.
		executeQuery(query, usuario);
		
		//busca valores de convenios exceto os que deduzem valor original
		query = "update "
						+ " tb_transacao_auditoria ta, "
						+ "(select "
								+ " t.id_transacao,  "
								+ " round(sum(round(ti.valor * if(if(pc.operacao = 'SOMA', '+', '-') = t.operacao, 1, -1), 2)), 2) valor_convenios "
							+ " from "
								+ " tb_transacao_item ti "
								+ " inner join tb_transacao t on t.id_transacao = ti.id_transacao "
								+ " inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
								+ " inner join tb_convenio c on c.id_convenio = ti.id_convenio "
							+ "where "
								+ " ti.id_transacao = t.id_transacao "
								+ " and ti.id_plano_conta = pc.id_plano_conta "
								+ " and coalesce(c.deduzir_valor_original,0) = 0 "
								+ " and t.id_transacao in ("+idsTransacoes+") "
						  + " group by "
								+ " t.id_transacao) t "
					+ " set "
						+ " ta.valor_convenios = t.valor_convenios "
					+ " where "
						+ " ta.id_transacao = t.id_transacao";
		// valor_convenios is the signed sum of the items whose convenio does not deduct the
		// original value; the inner join on tb_convenio leaves out items without a convenio.
		executeQuery(query, usuario);
		
		// Receipt totals count only ATIVO receipts of ATIVO transactions; for other transactions
		// these columns stay NULL.
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
						+ "	t.id_transacao, "
						+ " round(sum(tr.valor_recebido), 2) valor_pago, "
						+ " round(sum(tr.valor_encargos), 2) valor_encargos, "
						+ " round(sum(tr.valor_descontos), 2) valor_descontos "
						+ " from "
							+ " tb_transacao_recebimento tr "
							+ " inner join tb_transacao t on t.id_transacao = tr.id_transacao "
						+ " where "
						+ " tr.id_transacao = t.id_transacao "
						+ " and tr.status = 'ATIVO' "
						+ " and t.status = 'ATIVO' "
						+ " and t.id_transacao in ("+idsTransacoes+") "
					+ " group by "
						+ " t.id_transacao) t "
					+ " set "
						+ " ta.valor_pago = t.valor_pago, "
						+ " ta.valor_encargos = t.valor_encargos, "
						+ " ta.valor_descontos = t.valor_descontos "
					+ " where "
						+ " ta.id_transacao = t.id_transacao ";
		// The figures that follow come from tb_movimentacao_centro_custo, so they reflect the last
		// centro reprocessing.
		executeQuery(query, usuario);
		
		// valor_bruto_cc leaves out negative convenio rows, dedutor rows and encargo/desconto
		// rows, which mirrors soma_itens_bruto on the centro side.
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " mcc.id_transacao, "
							+ " round(sum(mcc.valor), 2) valor_bruto_cc "
						+ " from "
							+ " tb_movimentacao_centro_custo mcc"
							+ " inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
						+ " where "
							+ " not(mcc.id_convenio is not null and mcc.valor < 0) "
							+ " and coalesce(mcc.is_item_dedutor, 0) = 0 "
							+ " and coalesce(mcc.is_encargo_desconto, 0) = 0 "
							+ " and mcc.id_transacao in ("+idsTransacoes+" ) "
					  + " group by "
							+ " mcc.id_transacao) m "
				+ " set "
					+ " ta.valor_bruto_cc = m.valor_bruto_cc "
				+ " where "
					+ " ta.id_transacao = m.id_transacao ";
		executeQuery(query, usuario);
		
		// valor_liquido_cc keeps the negative convenio rows and still leaves out dedutor and
		// encargo/desconto rows.
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " mcc.id_transacao, "
							+ " round(sum(mcc.valor), 2) valor_liquido_cc "
						+ " from "
							+ " tb_movimentacao_centro_custo mcc"
							+ " inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
						+ " where "
							+ " coalesce(mcc.is_item_dedutor, 0) = 0 "
							+ " and coalesce(mcc.is_encargo_desconto, 0) = 0 "
							+ " and mcc.id_transacao in ("+idsTransacoes+") "
					  + " group by "
							+ " mcc.id_transacao) m "
				+ " set "
					+ " ta.valor_liquido_cc = m.valor_liquido_cc "
				+ " where "
					+ " ta.id_transacao = m.id_transacao ";
		executeQuery(query, usuario);
		
		//todos os itens de convenio 
		query = "update "
					+ " tb_transacao_auditoria ta, "
					+ " (select "
							+ " mcc.id_transacao, "
							+ " round(sum(mcc.valor), 2) valor_convenios_cc "
						+ " from "
							+ " tb_movimentacao_centro_custo mcc "
							+ " inner join tb_convenio c on c.id_convenio = mcc.id_convenio "
							+ " inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
						+ " where "
							+ " mcc.id_convenio is not null "
							+ " and coalesce(mcc.is_item_dedutor, 0) = 0 "
							+ " and coalesce(c.deduzir_valor_original,0) = 0 "
							+ " and coalesce(mcc.is_encargo_desconto, 0) = 0 "
							+ " and mcc.valor < 0 "
							+ " and mcc.id_transacao in ("+idsTransacoes+") "
					  + " group by "
							+ " mcc.id_transacao) m "
				+ " set "
					+ " ta.valor_convenios_cc = m.valor_convenios_cc "
				+ " where "
					+ " ta.id_transacao = m.id_transacao ";
		// valor_convenios_cc sums the negative convenio rows whose convenio does not deduct the
		// original value, which matches valor_convenios.
		executeQuery(query, usuario);
		
		//valor pago cc
		query = 
					" update "
						+ " tb_transacao_auditoria ta, "
						+ " ( "
							+ " select "
								+ " mcc.id_transacao, "
								+ " round(coalesce(sum(mcc.valor), 0), 2) valor_pago_cc,  "
								+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, mcc.valor, 0)), 0), 2) valor_pago_transacao, "
								+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, 0, if(conf.id_plano_conta_processa_dados_descontos = mcc.id_plano_conta or conf.id_plano_conta_processa_dados_descontos_despesas = mcc.id_plano_conta, mcc.valor, 0))), 0), 2) valor_descontos, "
								+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, 0, if(conf.id_plano_conta_processa_dados_encargos = mcc.id_plano_conta or conf.id_plano_conta_processa_dados_encargos_despesas = mcc.id_plano_conta, mcc.valor, 0))), 0), 2) valor_encargos, "
								+ " round(  "
										+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, mcc.valor, 0)), 0), 2) -  "
										+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, 0, if(conf.id_plano_conta_processa_dados_descontos = mcc.id_plano_conta or conf.id_plano_conta_processa_dados_descontos_despesas = mcc.id_plano_conta, mcc.valor, 0))), 0), 2) + "
										+ " round(coalesce(sum(if(coalesce(mcc.is_encargo_desconto, 0) = 0, 0, if(conf.id_plano_conta_processa_dados_encargos = mcc.id_plano_conta or conf.id_plano_conta_processa_dados_encargos_despesas = mcc.id_plano_conta, mcc.valor, 0))), 0), 2), "
								+ " 2) valor_pago "
							+ " from "
								+ " tb_movimentacao_centro_custo mcc "
								+ " inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
								+ " left join tb_config_financeiro conf on conf.id_org = t.id_org "
							+ " where "
								+ " mcc.situacao = 'PAGO' "
								+ " and mcc.id_transacao in ("+idsTransacoes+") "
						+ " group by "
								+ " mcc.id_transacao) m "
					+ " set "
						+ " ta.valor_pago_cc = m.valor_pago, "
						+ " ta.valor_encargos_cc = m.valor_encargos, "
						+ " ta.valor_descontos_cc = m.valor_descontos "
					+ " where "
						+ " ta.id_transacao = m.id_transacao ";
		// Over PAGO rows, valor_pago_cc = base paid rows − desconto rows + encargo rows, where a
		// row counts as desconto or encargo only when its plan is one configured for the
		// organization. Example: base 140, descontos 0 and encargos 10 give 150, the amount
		// actually received.
		executeQuery(query, usuario);
	}
	
	/**
	 * Returns the plan accounts used by at least one item of the given transactions, ordered by
	 * description, each account once.
	 */
	@Override
	public ArrayList<PlanoConta> findDistinctPlanosByTransacoes(String idsTransacoes, Usuario usuario) throws GenericException, RemoteException{
		ArrayList<PlanoConta> planos = new ArrayList<PlanoConta>();		
		// idsTransacao goes into in(...) as given. The exists clause is correlated on
		// pc.id_plano_conta, so it expects the generated query to alias the plan table as pc.
		String where = " exists( select "
					+ "		ti.id_transacao_item "
					+ "	from "
					+ "		tb_transacao_item ti "
					+ "	where"
					+ "		ti.id_plano_conta = pc.id_plano_conta "
					+ "		and ti.id_transacao in ("+idsTransacoes+"))";		
		// The list built above is replaced by this result.
		planos = findByOthersFields(new PlanoConta(),usuario, where, " pc.descricao ", null);
		return planos;
	}
    
	/**
	 * Inserts any persistent object linked to a transaction, then reprocesses that transaction's
	 * derived data when automatic processing is enabled. A null object returns null and triggers
	 * nothing.
	 */
	@Override
	public <T extends Base> T insertItemMovimentacao(T objeto,Integer idTransacao, Usuario usuario) throws GenericException, RemoteException{
		if(objeto == null){
			return null;
		}
		// The insert and the reprocess run separately: the insert is done before the reprocess
		// starts, so a reprocess failure does not undo it.
		objeto = insert(objeto, usuario);
		// The three-argument overload with a null Transaction is used, so the reprocess opens,
		// commits and closes its own transaction.
		processarDadosTransacaoAutomatico(idTransacao, null,usuario);
		return objeto;
	}
	
	/**
	 * Same sequence as insertItemMovimentacao, for an update.
	 */
	@Override
	public <T extends Base> T updateItemMovimentacao(T objeto,Integer idTransacao, Usuario usuario) throws GenericException, RemoteException{
		if(objeto == null){
			return null;
		}
		objeto = update(objeto, usuario);
		processarDadosTransacaoAutomatico(idTransacao, null,usuario);
		return objeto;
	}
	
	/**
	 * Same sequence, for a delete; the object returned by delete is passed back.
	 */
	@Override
	public <T extends Base> T deleteItemMovimentacao(T objeto, Integer idTransacao, Usuario usuario) throws GenericException, RemoteException{
		if(objeto == null){
			return null;
		}
		objeto = delete(objeto, usuario);
		processarDadosTransacaoAutomatico(idTransacao, null,usuario);
		return objeto;
	}
    
	/**
	 * Changes the plan of every item of the transactions, with no restriction on items.
	 */
	@Override
	public void alterarPlanoContaEmLote(String idsTransacao, PlanoConta planoOrigem, PlanoConta planoDestino, Usuario usuario) throws GenericException, RemoteException{
		alterarPlanoContaEmLote(idsTransacao,null, planoOrigem, planoDestino, usuario);
	}
	
	/**
	 * <p>Método: alterarPlanoContaEmLote.</p>
	 * <p>Descrição: Altera para o plano de destino os itens das transações informadas que estão no plano de origem
	 * e reprocessa os dados das transações.</p>
	 * 	 
	 * @param idsTransacao - Informar todos os itens em uma string separadas por , exemplo: 1,2,3,5
	 * @param idsTransacaoItem - Opcional. Restringe a alteração aos itens informados, separados por ,
	 * @param planoOrigem - O plano de contas de origem. Caso seja nulo ou sem id nada é alterado
	 * @param planoDestino - O plano de contas de destino. Caso seja nulo ou sem id nada é alterado; não pode ser sintético
	 * @param usuario
	 * @throws GenericException
	 * @throws RemoteException
	 */	
	@Override
	public void alterarPlanoContaEmLote(String idsTransacao, String idsTransacaoItem, PlanoConta planoOrigem, PlanoConta planoDestino, Usuario usuario) throws GenericException, RemoteException{
		// When any plan or plan id is missing, the method silently does nothing. The checks that
		// follow happen only when both plans are present.
		if(planoOrigem != null && planoOrigem.getIdPlanoConta() != null && planoDestino != null && planoDestino.getIdPlanoConta() != null){
			// A synthetic target (tipoConta S) is refused before any SQL runs.
			if("S".equals(planoDestino.getTipoConta())){
				throw new GenericException("Não é possivel alterar o plano de conta para uma conta do tipo sintética");
			}
			// Both id lists have to be comma-separated numbers. A null transaction list skips this
			// check, and an empty item list means no item restriction.
			if(idsTransacao != null && !isListaIds(idsTransacao)){
				throw new GenericException("Lista de transações inválida: informe os ids separados por ,");
			}
			if(idsTransacaoItem != null && !idsTransacaoItem.isEmpty() && !isListaIds(idsTransacaoItem)){
				throw new GenericException("Lista de itens inválida: informe os ids separados por ,");
			}
			// The item restriction is added with and, so only items that are both in the list and
			// on the origin plan change.
			String where = "";
			if(idsTransacaoItem != null && !idsTransacaoItem.isEmpty()){
				where += " and ti.id_transacao_item in ("+idsTransacaoItem+") ";
			}
			// Only items currently on the origin plan are changed; items of those transactions on
			// other plans keep theirs.
			String query = " "
						+ "	update "
						+ "		tb_transacao_item ti "
						+ "	set "
						+ "		ti.id_plano_conta = "+planoDestino.getIdPlanoConta()
						+"	where"
						+ "		ti.id_plano_conta = "+planoOrigem.getIdPlanoConta()
						+ " 	and ti.id_transacao in ("+idsTransacao+") "
						+ "		"+where;
			// trxx starts as null, so this method always opens, commits and closes its own
			// transaction.
			boolean closeConnection = false;
			Transaction trxx = null;
			if(trxx == null){
				trxx = DataModulo.newTransaction();
				closeConnection = true;
			}
			try{
				trxx.startTransaction();
				// The log entry is written through trxx, so a rollback also removes it.
				LogController.getInstance().log(null, usuario,"Alteração de plano de contas em lote (transações: "+idsTransacao+") ", trxx);
				trxx.execute(query);
				// A separate manager instance reprocesses the transactions; trxx is passed in, so
				// the plan change and the derived data commit together.
				MovimentacaoManagerImpl man = new MovimentacaoManagerImpl();
				man.processarDadosTransacaoAutomatico(idsTransacao, null, trxx, usuario);
				// The commit covers the log entry, the update and the reprocessing.
				if(closeConnection) trxx.commitTransaction();
			 }catch (Exception e) {
		    	e.printStackTrace();
		    	try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
		    	throw new GenericException(e);
			}finally{
				try {
					if(closeConnection) trxx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
			System.out.println();
			
		}
	}
	
	/**
	 * Verifica se o texto é uma lista de ids numéricos separados por , (ex.: 1,2,3,5)
	 */
	private static boolean isListaIds(String ids){
		// Accepts only digits separated by commas, with optional whitespace around each number.
		// Example: "1, 2,3" matches, while "", "1,,2" and "1;2" do not.
		return ids.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*");
	}

	
	/**
	 * Rebuilds tb_movimentacao_item for a consolidation and/or a set of transactions. Each item is
	 * split into convenio write-offs, dedutor shares, paid parts with their encargos and
	 * descontos, write-offs, and the open remainder. After each split an adjustment step makes the
	 * rounded parts add back to the source amount.
	 */
	@Override
	@Deprecated
	public void processarDadosTransacaoItem(Integer idConsolidacaoFinanceira, String idsTransacao, String statusTransacao, Usuario usuario) throws GenericException, RemoteException {
		
		// The ids are rewritten as plain numbers before they are placed into the SQL; a part that
		// is not a number stops the call with GenericException.
		if (idsTransacao != null && !idsTransacao.isEmpty()){
			idsTransacao = listaIds(idsTransacao);
		}
		
		// trxx starts as null, so a new transaction is always opened here and committed and closed
		// at the end.
		boolean closeConnection = false;
		
		Transaction trxx = null;
		
		if (trxx == null){
			trxx = DataModulo.newTransaction();
			
			closeConnection = true;
		}
		
		// With neither a consolidation nor ids there is nothing to select, and the call returns.
		if ((idConsolidacaoFinanceira == null) && (idsTransacao == null || idsTransacao.isEmpty())){
			return;
		}
		
		// where refers to alias t in every statement below, so each statement has to expose the
		// transaction id as t.id_transacao.
		String where = "";
		
		// The consolidation filter keeps transactions linked to it in tb_consolidacao_transacao.
		if (idConsolidacaoFinanceira != null){

			where += " exists("+
					 "select "+
					 "		ct.id_transacao "+
					 "	from "+
					 "		tb_consolidacao_transacao ct "+
					 "	where "+
					 "		ct.id_transacao = t.id_transacao "+
					 "		and ct.id_consolidacao_financeira = "+idConsolidacaoFinanceira+") ";
		}
		
		// When both filters are given they are combined with and, giving the ids inside that
		// consolidation.
		if (idsTransacao != null && !idsTransacao.isEmpty()){
			
			if (!where.isEmpty()) where+=" and ";
			
			where += " t.id_transacao in ("+idsTransacao+") ";
		}
		
		try {
			
			trxx.startTransaction();
			
			// Old rows and every work table are cleared for the same scope first, so the inserts
			// and adjustment updates only see this run's data.
			trxx.execute("delete t from tb_movimentacao_item t where "+where+" ");
			trxx.execute("delete t from fin_calcula_transacao t where "+where+" ");
			trxx.execute("delete t from fin_calcula_item t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_pagto t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_item t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_dedutor t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_convenio t where "+where+" ");
			trxx.execute("delete t from fin_calcula_ajuste_baixa t where "+where+" ");
			
			String query = "";
					
			// Totalizar por transação o valor dos itens que aplicam convênio, valor total dos itens originais e dos itens dedutores
			query =   " insert into fin_calcula_transacao("+
					"		id_transacao, "+
					"		valor_aplica_convenios,"+
					"		valor_itens_originais,"+
					"		valor_itens_dedutor) "+
					"	select "+
					"		t.id_transacao, "+
					"		round(coalesce(sum(case when ti.aplica_convenio = 1 then ti.valor else 0 end), 0), 2) valor_aplica_convenios, "+
					"		round(coalesce(sum(case when ti.id_convenio is null and t.operacao = pc.op then ti.valor else 0 end), 0), 2) valor_itens_originais,  "+
					"		round(coalesce(sum(case when ti.id_convenio is null and t.operacao <> pc.op then ti.valor else 0 end), 0), 2) valor_itens_dedutor "+
					"	from "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"	where "+
					"		"+where+
					"  group by "+
					"		t.id_transacao ";
			
			// valor_aplica_convenios sums the flagged items. valor_itens_originais sums the
			// non-convenio items whose plan sign matches the transaction; valor_itens_dedutor sums
			// those whose sign differs. Example: items 60 and 40 (+), deduction 10 (-) and
			// convenio -20 in a '+' transaction give originals 100 and dedutor 10.
			trxx.execute(query);


			// Column list shared by every insert into tb_movimentacao_item; each select below must
			// return its columns in exactly this order.
			String queryFields = " insert into tb_movimentacao_item( "+
				" id_movimentacao_item, "+
				"	id_transacao, "+
				"	id_transacao_item, "+
				"	id_plano_conta, "+
				"	id_perfil , "+
				"	id_agencia_conta ,"+
				"	id_tipo_recebimento , "+
				"	data_vencimento , "+
				"	data_competencia, "+
				"	data_recebimento, "+
				"	data_liquidacao, "+
				"	data_pagamento , "+
				"	item, "+
				"	situacao, "+
				"	valor , "+
				"	id_usuario_criacao, "+
				"	id_usuario_alteracao, "+
				"	data_criacao, "+
				"	data_alteracao , "+
				"	valor_convenio, "+
				"	valor_encargos, "+
				"	valor_descontos, "+
				"	id_convenio , "+
				"	id_transacao_recebimento, "+
				"	is_encargo_desconto, "+
				"	is_encargo, "+
				"	is_desconto, "+
				"	is_item_dedutor, "+
				"	id_item_dedutor, "+
				"	id_item_convenio, "+
				"	deduzir_original, "+
				"	id_transacao_baixa) ";
			
			// Each statement seeds @id once with the current maximum id, and every row takes the
			// next value. Example: a maximum of 500 numbers the rows 501, 502 and so on. Rows are
			// generated for each convenio item paired with each same-sign non-convenio item, and
			// for the convenio item itself.
			String queryBaixaConvenios = " select "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		null id_agencia_conta, "+
					"		null id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		null data_recebimento, "+
					"		null data_liquidacao, "+
					"		null data_pagamento, "+
					"		ti.descricao item, "+
					"		'BAIXADA' situacao, "+
					"		case "+
					"			when ti.id_transacao_item = conv.id_transacao_item then ti.valor "+
					"			when ti.id_convenio is not null then ti.valor "+
					"			else round((-1) * conv.valor * case when ti.id_convenio is null then round(ti.valor/ct.valor_aplica_convenios*100, 4) else null end / 100, 2) "+
					"			end valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		case when ti.id_convenio is not null then ti.valor else null end valor_convenio, "+
					"		null valor_encargos, "+
					"		null valor_descontos, "+
					"		ti.id_convenio, "+
					"		null id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		conv.id_transacao_item id_item_convenio, "+
					"		conv_ti.deduzir_valor_original deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_item conv on conv.id_transacao = t.id_transacao "+
					"		inner join tb_convenio c on c.id_convenio = conv.id_convenio "+
					"		left join tb_convenio conv_ti on conv_ti.id_convenio = ti.id_convenio "+
					"	where "+
					"		ct.valor_aplica_convenios > 0 "+
					"		and t.operacao = pc.op  "+
					"	and ( "+
					"			ti.id_convenio is null            or "+
					"			(ti.id_convenio is not null and ti.id_convenio = conv.id_convenio) "+
					"		) "+
					"		and "+where;
							
			// A share is -convenio × (item / valor_aplica_convenios × 100, 4 decimals) / 100,
			// rounded to 2. Example: a convenio of -20 with valor_aplica 100 gives an item of 60 a
			// share of 12. The convenio item itself keeps its own value.
			trxx.execute(queryFields + queryBaixaConvenios);
			
			// Criar ajustes para os convênios
			String queryAjusteConvenio = "insert into fin_calcula_ajuste_convenio( "+
					"		id_transacao, "+
					"		id_movimentacao_item, "+
					"		saldo_convenio)"+
					"	select "+
					"		mov.id_transacao, "+
					"		min(case when mov.id_transacao_item <> conv.id_transacao_item then conv.id_movimentacao_item else null end) id_movimentacao_item, "+
					"		round( "+
					"			(-1) * mov.valor - "+
					"			round(sum(case when mov.id_transacao_item <> conv.id_transacao_item then conv.valor else 0 end), 2) "+
					"			,2) saldo_convenio "+
					"	from "+
					"		tb_movimentacao_item mov "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "+
					"		inner join tb_convenio c on c.id_convenio = mov.id_convenio "+
					"		inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"		inner join tb_movimentacao_item conv on conv.id_transacao = mov.id_transacao and conv.id_item_convenio = mov.id_transacao_item "+
					"	where "+
					"		"+where+
					"	group by "+
					"		mov.id_transacao, mov.id_transacao_item "+
					"	having "+
					"		saldo_convenio <> 0 ";
			
			// For each convenio item, saldo = -convenio value − sum of its shares. It is stored
			// against the share with the lowest movement id. Example: -10 split three ways gives
			// 3.33 × 3 = 9.99, so the saldo is 0.01.
			trxx.execute(queryAjusteConvenio);
			
			// The saldo is added to that share: 3.33 becomes 3.34, and the shares match the
			// convenio exactly.
			queryAjusteConvenio = 		"	update "+
					"		fin_calcula_ajuste_convenio t "+
					"		inner join tb_movimentacao_item mov on mov.id_movimentacao_item = t.id_movimentacao_item "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_convenio, 2) "+
					"	where "+
					"		"+where;
			
			trxx.execute(queryAjusteConvenio);
			
			// Rows are generated for each dedutor item (plan sign opposite to the transaction)
			// paired with each non-convenio item. The pairing skips another dedutor item, but
			// keeps the dedutor itself.
			String queryBaixaItensDedutores = " select "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		null id_agencia_conta, "+
					"		null id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		null data_recebimento, "+
					"		null data_liquidacao, "+
					"		null data_pagamento, "+
					"		ti.descricao item, "+
					"		'BAIXADA' situacao, "+
					"		case "+
					"			when ti.id_transacao_item = ded.id_transacao_item then ti.valor  "+
					"			else round(ded.valor * round(ti.valor/ct.valor_itens_originais*100, 4) / 100, 2)  "+
					"			end valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		null valor_encargos, "+
					"		null valor_descontos, "+
					"		ti.id_convenio, "+
					"		null id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		1 is_item_dedutor, "+
					"		ded.id_transacao_item id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		0 deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_item ded on ded.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc_ded on pc_ded.id_plano_conta = ded.id_plano_conta "+
					"	where "+
					"		ct.valor_itens_originais > 0 "+
					"		and ti.id_convenio is null "+
					"		and pc_ded.op <> t.operacao "+
					"		and not(pc.op <> t.operacao and ti.id_transacao_item <> ded.id_transacao_item) "+
					"		and "+where;
					
			// A share is dedutor × (item / valor_itens_originais × 100, 4 decimals) / 100, rounded
			// to 2, and the dedutor's own row keeps its value. Example: a dedutor of 10 over
			// originals 100 gives an item of 70 a share of 7.
			trxx.execute(queryFields + queryBaixaItensDedutores);
			
			// Criar ajustes para os dedutores
			
			String queryAjusteDedutor = "insert into fin_calcula_ajuste_dedutor( "+
					"		id_transacao, "+
					"		id_movimentacao_item, "+
					"		saldo_dedutor)"+
					"	select "+
					"		mov.id_transacao, "+
					"		min(case when mov.id_transacao_item <> ded.id_transacao_item then ded.id_movimentacao_item else null end) id_movimentacao_item, "+
					"		round( "+
					"			mov.valor - "+
					"			round(sum(case when mov.id_transacao_item <> ded.id_transacao_item then ded.valor else 0 end), 2) "+
					"			,2) saldo_dedutor "+
					"	from "+
					"		tb_movimentacao_item mov "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "+
					"		inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"		inner join tb_movimentacao_item ded on ded.id_transacao = mov.id_transacao and ded.id_item_dedutor = mov.id_transacao_item "+
					"		inner join tb_plano_conta pc_ded on pc_ded.id_plano_conta =  ded.id_plano_conta "+
					"	where "+
					"		t.operacao <> pc.op "+
					"		and "+where+
					"	group by "+
					"		mov.id_transacao, mov.id_transacao_item "+
					"	having "+
					"		saldo_dedutor <> 0 ";
			
			// For each dedutor item, saldo = its own value − the sum of its shares. It is recorded
			// against the share with the lowest movement id, and groups with no gap are skipped.
			trxx.execute(queryAjusteDedutor);
			
			// The saldo is added to that share, so the shares sum to the dedutor value.
			queryAjusteDedutor = 		"	update "+
					"		fin_calcula_ajuste_dedutor t "+
					"		inner join tb_movimentacao_item mov on mov.id_movimentacao_item = t.id_movimentacao_item "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_dedutor, 2) "+
					"	where "+
					"		"+where;
		
			trxx.execute(queryAjusteDedutor);
	
			// One PAGO row per ATIVO receipt per original item: (received − encargos + descontos)
			// × share of the originals. Example: 100 received with encargos 10 over items 60 and
			// 40 gives 54 and 36. The row's encargos and descontos are split in the same
			// proportion.
			String queryMovPagos = "select "+
					" "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		tr.id_agencia_conta, "+
					"		tr.id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		date(tr.data_recebimento) data_recebimento, "+
					"		date(tr.data_liquidacao) data_liquidacao, "+
					"		date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento, "+
					"		ti.descricao item, "+
					"		'PAGO' situacao, "+
					"		round((tr.valor_recebido - tr.valor_encargos + tr.valor_descontos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		round((tr.valor_encargos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor_encargos, "+
					"		round((tr.valor_descontos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor_descontos, "+
					"		null id_convenio, "+
					"		tr.id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao "+
					"	where "+
					"		tr.status = 'ATIVO' "+
					"		and ti.id_convenio is null "+
					"		and ct.valor_itens_originais > 0 "+
					"		and pc.op = t.operacao "+
					"		and "+where+" ";
					
			// Rows are created only when valor_itens_originais is positive, which also keeps the
			// division well defined.
			trxx.execute(queryFields + queryMovPagos);
			
			// Encargo rows go to the configured encargo plan: the receita plan for '+'
			// transactions and the despesa plan otherwise. They are flagged as encargo and valued
			// at the item's share of the receipt's encargos.
			String queryMovEncargos = "select "+
					" "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		case "+
					"			when t.operacao = '+' then conf.id_plano_conta_processa_dados_encargos "+
					"			else conf.id_plano_conta_processa_dados_encargos_despesas "+
					"			end id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		tr.id_agencia_conta, "+
					"		tr.id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		date(tr.data_recebimento) data_recebimento, "+
					"		date(tr.data_liquidacao) data_liquidacao, "+
					"		date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento, "+
					"		ti.descricao item, "+
					"		'PAGO' situacao, "+
					"		round((tr.valor_encargos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		0 valor_encargos, "+
					"		0 valor_descontos, "+
					"		null id_convenio, "+
					"		tr.id_transacao_recebimento, "+
					"		1 is_encargo_desconto, "+
					"		1 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao "+
					"		inner join tb_config_financeiro conf on conf.id_org = t.id_org "+
					"	where "+
					"		tr.status = 'ATIVO' "+
					"		and ti.id_convenio is null "+
					"		and tr.valor_encargos > 0 "+
					"		and ct.valor_itens_originais > 0 "+
					"		and pc.op = t.operacao "+
					"		and "+where+" ";
					
			// An organization without tb_config_financeiro gets no encargo rows, because of the
			// inner join.
			trxx.execute(queryFields + queryMovEncargos);

			// Desconto rows work the same way, using the configured desconto plans and each item's
			// share of the receipt's descontos.
			String queryMovDescontos = "select "+
					" "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		case "+
					"			when t.operacao = '+' then conf.id_plano_conta_processa_dados_descontos "+
					"			else conf.id_plano_conta_processa_dados_descontos_despesas "+
					"			end id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		tr.id_agencia_conta, "+
					"		tr.id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		date(tr.data_recebimento) data_recebimento, "+
					"		date(tr.data_liquidacao) data_liquidacao, "+
					"		date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento, "+
					"		ti.descricao item, "+
					"		'PAGO' situacao, "+
					"		round((tr.valor_descontos) * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		0 valor_encargos, "+
					"		0 valor_descontos, "+
					"		null id_convenio, "+
					"		tr.id_transacao_recebimento, "+
					"		1 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		1 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao "+
					"		inner join tb_config_financeiro conf on conf.id_org = t.id_org "+
					"	where "+
					"		tr.status = 'ATIVO' "+
					"		and ti.id_convenio is null "+
					"		and tr.valor_descontos > 0 "+
					"		and ct.valor_itens_originais > 0 "+
					"		and pc.op = t.operacao "+
					"		and "+where+" ";
			
			// Desconto rows also need a configuration row for the organization and a positive
			// desconto on the receipt.
			trxx.execute(queryFields + queryMovDescontos);
			
			// Criar ajustes para os pagamentos
			
			String queryAjustePagos = "insert into fin_calcula_ajuste_pagto( "+
					"		id_transacao, "+
					"		id_transacao_recebimento, "+
					"		id_transacao_item, "+
					"		id_transacao_item_encargo, "+
					"		id_transacao_item_desconto, "+
					"		saldo_pago, "+
					"		saldo_pago_encargos, "+
					"		saldo_pago_descontos, "+
					"		saldo_encargos, "+
					"		saldo_descontos) "+
					"select "+
					"		mov.id_transacao, "+
					"		mov.id_transacao_recebimento,"+
					"		min(case when coalesce(mov.is_encargo_desconto, 0) = 0 then mov.id_transacao_item else null end) id_transacao_item, "+
					"		min(case when coalesce(mov.is_encargo, 0) = 1 then mov.id_transacao_item else null end) id_transacao_item_encargo, "+
					"		min(case when coalesce(mov.is_desconto, 0) = 1 then mov.id_transacao_item else null end) id_transacao_item_desconto,  "+
					"	round( "+
					"			round(tr.valor_recebido + tr.valor_descontos - tr.valor_encargos, 2) - "+
					"			round(sum(case when coalesce(mov.is_encargo_desconto, 0) = 0 then mov.valor else 0 end), 2)  "+
					"			,2) saldo_pago, "+
					"		round( "+
					"			round(tr.valor_encargos, 2) - "+
					"			round(sum(case when coalesce(mov.is_encargo_desconto, 0) = 0 then mov.valor_encargos else 0 end), 2)  "+
					"			,2) saldo_pago_encargos, "+
					"		round( "+
					"			round(tr.valor_descontos, 2) - "+
					"			round(sum(case when coalesce(mov.is_encargo_desconto, 0) = 0 then mov.valor_descontos else 0 end), 2)  "+
					"			,2) saldo_pago_descontos, "+
					"		round( "+
					"			round(tr.valor_encargos, 2) - "+
					"			round(sum(case when coalesce(mov.is_encargo, 0) = 1 then mov.valor else 0 end), 2)  "+
					"			,2) saldo_encargos,  "+
					"		round( "+
					"			round(tr.valor_descontos, 2) - "+
					"			round(sum(case when coalesce(mov.is_desconto, 0) = 1 then mov.valor else 0 end), 2)  "+
					"			,2) saldo_descontos "+
					"	from  "+
					"		tb_movimentacao_item  mov "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "+
					"		inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = mov.id_transacao_recebimento "+
					"		inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"	where  "+
					"		mov.situacao = 'PAGO'  "+
					"		and coalesce(mov.is_item_dedutor, 0) = 0 "+
					"		and "+where+
					"	group by  "+
					"		tr.id_transacao_recebimento";

			// One row per receipt records the gap between the receipt and its paid rows: base
			// amount, base encargos and descontos, and the encargo and desconto rows. Each kind of
			// row is stored with the lowest item id among its own rows.
			trxx.execute(queryAjustePagos);
			
			// Base paid row gaps are added to the row of that item and receipt, so the paid parts
			// sum to received − encargos + descontos.
			queryAjustePagos = 		"	update "+
					"		fin_calcula_ajuste_pagto t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item "+
					"										and mov.id_transacao_recebimento = t.id_transacao_recebimento "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_pago, 2),     "+
					"	mov.valor_encargos = round(mov.valor_encargos + t.saldo_pago_encargos, 2),     "+
					"	mov.valor_descontos = round(mov.valor_descontos + t.saldo_pago_descontos, 2) "+
					"	where "+
					"		coalesce(mov.is_encargo_desconto, 0) = 0     "+
					"	and ( "+
					"			t.saldo_pago <> 0          "+
					"	or t.saldo_pago_encargos  <> 0          "+
					"	or t.saldo_pago_descontos <> 0 "+
					"		) "+
					"		and "+where;

			// The encargo gap goes onto the encargo row of the item recorded for encargos.
			trxx.execute(queryAjustePagos);

			queryAjustePagos = 		"	update "+
					"		fin_calcula_ajuste_pagto t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item_encargo "+
					"										and mov.id_transacao_recebimento = t.id_transacao_recebimento "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_encargos, 2) "+
					"	where "+
					"		coalesce(mov.is_encargo, 0) = 1 "+
					"		and t.saldo_encargos <> 0  "+
					"		and "+where;

			// The desconto gap goes onto the desconto row of the item recorded for descontos.
			trxx.execute(queryAjustePagos);
			
			// Same adjustment for descontos: the rows end up summing to the receipt's
			// valor_descontos.
			queryAjustePagos = 		"	update "+
					"		fin_calcula_ajuste_pagto t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item_desconto "+
					"										and mov.id_transacao_recebimento = t.id_transacao_recebimento "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_descontos, 2) "+
					"	where "+
					"		coalesce(mov.is_desconto, 0) = 1 "+
					"		and t.saldo_descontos <> 0  "+
					"		and "+where;

			trxx.execute(queryAjustePagos);
			
			// One row per active write-off (baixa) per original item, with the baixa type as
			// situation and the amount split by the item's share of the originals.
			String queryMovBaixas = "select "+
					" "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		null id_agencia_conta, "+
					"		null id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		null data_recebimento, "+
					"		null data_liquidacao, "+
					"		bx.data_baixa data_pagamento, "+
					"		ti.descricao item, "+
					"		bx.tipo_baixa situacao, "+
					"		round(bx.valor_baixa * round(ti.valor/(ct.valor_itens_originais)*100, 4) / 100, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		0 valor_encargos, "+
					"		0 valor_descontos, "+
					"		null id_convenio, "+
					"		null id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		bx.id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join tb_transacao_baixa bx on bx.id_transacao = t.id_transacao "+
					"	where "+
					"		bx.status = 'ATIVO' "+
					"		and ti.id_convenio is null "+
					"		and ct.valor_itens_originais > 0 "+
					"		and pc.op = t.operacao "+
					"		and "+where+" ";
					
			// Write-off rows are linked by id_transacao_baixa, so the adjustment below can group
			// them per write-off.
			trxx.execute(queryFields + queryMovBaixas);
		
			// Criar ajustes para as baixas
			
			String queryAjusteBaixas = "insert into fin_calcula_ajuste_baixa( "+
					"		id_transacao, "+
					"		id_transacao_baixa, "+
					"		id_transacao_item, "+
					"		saldo_baixa) "+
					"select "+
					"		mov.id_transacao, "+
					"		mov.id_transacao_baixa,"+
					"		min(mov.id_transacao_item) id_transacao_item,  "+
					"	round(bx.valor_baixa - round(sum(mov.valor), 2) ,2) saldo_baixa "+
					"	from  "+
					"		tb_movimentacao_item  mov "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta "+
					"		inner join tb_transacao_baixa bx on bx.id_transacao_baixa = mov.id_transacao_baixa "+
					"		inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"	where  "+
					"		mov.id_transacao_baixa is not null  "+
					"		and coalesce(mov.is_item_dedutor, 0) = 0 "+
					"		and "+where+
					"	group by  "+
					"		bx.id_transacao_baixa ";

			// For each write-off, saldo = valor_baixa − sum of its rows. It is recorded against
			// the lowest item id, leaving out dedutor rows.
			trxx.execute(queryAjusteBaixas);
			
			// The saldo is added to that item's row for the write-off, so the rows sum to the
			// baixa amount.
			queryAjusteBaixas = 		"	update "+
					"		fin_calcula_ajuste_baixa t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item "+
					"										and mov.id_transacao_baixa = t.id_transacao_baixa "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_baixa, 2) "+
					"	where "+
					"		coalesce(mov.is_encargo_desconto, 0) = 0     "+
					"	and t.saldo_baixa <> 0 "+
					"		and "+where;

			trxx.execute(queryAjusteBaixas);
			 
			// Consolidar o valor do item: soma dos valores movimentados do item em tb_movimentacao_item
			
			String querySaldoAplicado = "insert into fin_calcula_item( "+
					"		id_transacao, "+
					"		id_transacao_item, "+
					"		saldo) "+
					"	select "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		round(coalesce(sum(mov.valor), 0), 2) saldo "+
					"	from "+
					"		fin_calcula_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join tb_transacao trans on trans.id_transacao = t.id_transacao "+
					"		left join tb_movimentacao_item mov on mov.id_transacao_item = ti.id_transacao_item and mov.is_encargo_desconto <> 1 "+
					" where "+
					"		pc.op = trans.operacao and "+where+
					"	group by "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item ";
					
					
			// saldo = sum of every non-encargo/desconto row already created for each same-sign
			// item (convenio, dedutor, paid and write-off rows). Items with no rows get 0 through
			// the left join and coalesce.
			trxx.execute(querySaldoAplicado);
			

			
			// Gerar itens a abrir
			
			String queryItensAberto =  " select "+
					"		@id := @id + 1 id_movimentacao_centro_custo, "+
					"		t.id_transacao, "+
					"		ti.id_transacao_item, "+
					"		ti.id_plano_conta, "+
					"		t.id_pagador id_perfil, "+
					"		null id_agencia_conta, "+
					"		null id_tipo_recebimento, "+
					"		t.data_vencimento, "+
					"		t.data_competencia, "+
					"		null data_recebimento, "+
					"		null data_liquidacao, "+
					"		null data_pagamento, "+
					"		ti.descricao item, "+
					"		'ABERTO' situacao, "+
					"		round(ti.valor - cit.saldo, 2) valor, "+
					"		t.id_usuario_criacao, "+
					"		t.id_usuario_alteracao, "+
					"		t.data_criacao, "+
					"		t.data_alteracao, "+
					"		null valor_convenio, "+
					"		null valor_encargos, "+
					"		null valor_descontos, "+
					"		ti.id_convenio, "+
					"		null id_transacao_recebimento, "+
					"		0 is_encargo_desconto, "+
					"		0 is_encargo, "+
					"		0 is_desconto, "+
					"		0 is_item_dedutor, "+
					"		null id_item_dedutor, "+
					"		null id_item_convenio, "+
					"		null deduzir_original, "+
					"		null id_transacao_baixa "+
					"	from "+
					"		(select @id := coalesce((select max(id_movimentacao_item) from tb_movimentacao_item), 0)) nr, "+
					"		tb_transacao t "+
					"		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "+
					"		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "+
					"		inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "+
					"		inner join fin_calcula_item cit on cit.id_transacao_item = ti.id_transacao_item "+
					"	where "+
					"		ti.valor <> cit.saldo "+
					"		and ti.id_convenio is null "+
					"		and pc.op = t.operacao "+
					"		and "+where;
		
			// Open (ABERTO) rows take whatever each non-convenio same-sign item has left: item
			// value − saldo. Items already fully covered get no open row.
			trxx.execute(queryFields + queryItensAberto);
			
			// Criar ajustes para os itens
			
			String queryAjusteItens = "insert into fin_calcula_ajuste_item( "+
					"		id_transacao,  "+
					"	id_transacao_item, "+
					"		id_movimentacao_item, "+
					"		saldo_item, "+
					"		saldo_convenios) "+
					"	select    "+
					"	mov.id_transacao,  "+
					"	ti.id_transacao_item,  "+
					"		mov.id_movimentacao_item,  "+
					"	round( "+
					"			round(ti.valor, 2) - "+
					"			round(sum(mov.valor), 2)  "+
					"			,2) saldo_item,  "+
					"	round( "+
					"			round(case when ti.id_convenio is not null then ti.valor else 0 end, 2) - "+
					"			round(sum(case when ti.id_convenio is not null then mov.valor else 0 end), 2)  "+
					"			,2) saldo_convenios "+
					"	from  "+
					"		tb_movimentacao_item  mov  "+
					"	inner join tb_transacao_item ti on ti.id_transacao_item = mov.id_transacao_item  "+
					"	inner join tb_plano_conta pc on pc.id_plano_conta = mov.id_plano_conta  "+
					"	inner join tb_transacao t on t.id_transacao = mov.id_transacao "+
					"	where   "+
					"	coalesce(mov.is_encargo_desconto, 0) = 0 "+
					"		and "+where+
					"	group by  "+
					"		ti.id_transacao_item";
			
			// saldo_item = item value − sum of its non-encargo/desconto rows; saldo_convenios
			// applies the same idea to convenio items. One movement id is recorded per item.
			trxx.execute(queryAjusteItens);
			
			queryAjusteItens =		"	update "+
					"		fin_calcula_ajuste_item t "+
					"		inner join tb_movimentacao_item mov on mov.id_transacao = t.id_transacao "+
					"										and mov.id_transacao_item = t.id_transacao_item "+
					"										and mov.id_movimentacao_item = t.id_movimentacao_item "+
					"	set "+
					"		mov.valor = round(mov.valor + t.saldo_item, 2) "+
					"	where "+
					"		t.saldo_item <> 0 "+
					"		and "+where;
			
			// Only saldo_item is applied, onto the recorded row, so each item's rows sum back to
			// its value.
			trxx.execute(queryAjusteItens);

			// closeConnection is true here, so every step commits together.
			if (closeConnection){
				trxx.commitTransaction();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try{
				if (closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e1){
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
	
	/**
	 * Turns a comma list into plain numbers joined by commas, for the SQL in(...) lists. Example:
	 * " 1, 2 ,3" becomes "1,2,3". An empty part, as in "1,,2", or a non-number stops with
	 * GenericException.
	 */
	private static String listaIds(String ids) throws GenericException {
		StringBuilder sb = new StringBuilder();
		for (String parte : ids.split(",")) {
			if (sb.length() > 0) sb.append(',');
			try {
				// Long.parseLong after trim rejects anything but an optionally signed integer.
				sb.append(Long.parseLong(parte.trim()));
			} catch (NumberFormatException e) {
				throw new GenericException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Rebuilds the audit of one consolidation from tb_movimentacao_item. Old audit and work rows
	 * are deleted, base rows inserted, and totals computed into three work tables (items,
	 * receipts, movements) before being copied into tb_transacao_auditoria. Each statement runs on
	 * its own through executeQuery.
	 */
	@Override
	public void processarAuditoria2(Integer idConsolidacaoFinanceira, Usuario usuario) throws RemoteException, GenericException {

		// The filter is correlated on t.id_transacao, so every statement below has to alias its
		// transaction or work table as t.
		String where = " exists("
				+ "select "
				+ "		ct.id_transacao "
				+ "	from "
				+ "		tb_consolidacao_transacao ct "
				+ "	where "
				+ "		ct.id_transacao = t.id_transacao "
				+ "		and ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira + ") ";

		// The work tables are cleared for this consolidation first; the inserts below assume they
		// hold no rows for it.
		executeQuery("delete t from tb_transacao_auditoria t where " + where + " ", usuario);
		executeQuery("delete t from fin_calcula_auditoria_trans t where " + where + " ", usuario);
		executeQuery("delete t from fin_calcula_auditoria_pagto t where " + where + " ", usuario);
		executeQuery("delete t from fin_calcula_auditoria_mov   t where " + where + " ", usuario);

		String query = "";

		// Copies the base values of each transaction of the consolidation.
		query = "insert into tb_transacao_auditoria( "
				+ "		id_transacao, "
				+ "		valor_original, "
				+ "		valor,     "
				+ "		id_usuario_criacao, "
				+ "		id_usuario_alteracao, "
				+ "		data_criacao, "
				+ "		data_alteracao, "
				+ "		id_org) "
				+ "select "
				+ "		t.id_transacao, "
				+ "		t.valor_original, "
				+ "		t.valor, "
				+ "		t.id_usuario_criacao, "
				+ "		t.id_usuario_alteracao, "
				+ "		t.data_criacao, "
				+ "		t.data_alteracao, "
				+ "		t.id_org "
				+ "from "
				+ "		tb_transacao t "
				+ "where "
				+ "		" + where;

		executeQuery(query, usuario);

		// One signed pass over the items yields all three item totals. Gross leaves out convenio
		// items that do not deduct the original value, net counts every item, and convenios counts
		// only those excluded items. The sign is +1 when the plan op matches the transaction.
		query = " insert into fin_calcula_auditoria_trans ("
				+ "		id_transacao, "
				+ "		soma_itens_bruto, "
				+ "		soma_itens_liquido, "
				+ "		valor_convenios) "
				+ "	select "
				+ "			t.id_transacao, "
				+ "			round(sum(round("
				+ "				case when (c.id_convenio is null or c.deduzir_valor_original = 1) then ti.valor else 0 end "
				+ "				* if(pc.op = t.operacao, 1, -1), 2)), 2) soma_itens_bruto, "
				+ "			round(sum(round("
				+ "				ti.valor "
				+ "				* if(pc.op = t.operacao, 1, -1), 2)), 2) soma_itens_liquido,  "
				+ "		round(sum(round("
				+ "				case when (c.id_convenio is not null and coalesce(c.deduzir_valor_original,0) = 0) then ti.valor else 0 end "
				+ "				* if(pc.op = t.operacao, 1, -1), 2)), 2) valor_convenios "
				+ "		from "
				+ "			tb_transacao_item ti "
				+ "			inner join tb_transacao t on t.id_transacao = ti.id_transacao "
				+ "			inner join tb_plano_conta pc on ti.id_plano_conta = pc.id_plano_conta "
				+ "			left  join tb_convenio c on c.id_convenio = ti.id_convenio "
				+ "		where "
				+ "			ti.id_transacao = t.id_transacao "
				+ "			and ti.id_plano_conta = pc.id_plano_conta "
				+ "			and " + where
				+ "		group by "
				+ "			t.id_transacao ";

		executeQuery(query, usuario);

		// Receipt totals count only ATIVO receipts of ATIVO transactions.
		query = " insert into fin_calcula_auditoria_pagto ("
				+ "		id_transacao, "
				+ "		valor_pago, "
				+ "		valor_encargos, "
				+ "		valor_descontos) "
				+ "	select "
				+ "			t.id_transacao, "
				+ "			round(sum(tr.valor_recebido), 2) valor_pago, "
				+ "			round(sum(tr.valor_encargos), 2) valor_encargos, "
				+ "			round(sum(tr.valor_descontos), 2) valor_descontos "
				+ "		from "
				+ "			tb_transacao_recebimento tr "
				+ "			inner join tb_transacao t on t.id_transacao = tr.id_transacao "
				+ "		where "
				+ "			tr.id_transacao = t.id_transacao "
				+ "			and tr.status = 'ATIVO' "
				+ "			and t.status = 'ATIVO' "
				+ "			and " + where
				+ "		group by "
				+ "			t.id_transacao ";

		executeQuery(query, usuario);

		// Totals from tb_movimentacao_item; the convenio test here uses the convenio of the source
		// item. valor_pago = base PAGO rows − desconto rows + encargo rows, where a row counts as
		// desconto or encargo only when a configured plan exists in tb_config_financeiro. Example:
		// base 140, descontos 0 and encargos 10 give 150.
		query = " insert into fin_calcula_auditoria_mov ("
				+ "		id_transacao, "
				+ "		valor_bruto_cc, "
				+ "		valor_liquido_cc, "
				+ "		valor_convenios_cc, "
				+ "		valor_pago_cc, "
				+ "		valor_encargos_cc, "
				+ "		valor_descontos_cc) "
				+ " select "
				+ "			mcc.id_transacao, "
				+ "			round(sum("
				+ "				case when "
				+ "					not(mcc.id_convenio is not null and mcc.valor < 0 and coalesce(c.deduzir_valor_original,0)=0) "
				+ "					and coalesce(mcc.is_item_dedutor, 0) = 0 "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 0 "
				+ "				then mcc.valor else 0 end), 2) valor_bruto_cc,"
				+ "			round(sum("
				+ "				case when "
				+ "					coalesce(mcc.is_item_dedutor, 0) = 0 "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 0 "
				+ "				then mcc.valor else 0 end), 2) valor_liquido_cc, "
				+ "			round(sum("
				+ "				case when "
				+ "					mcc.id_convenio is not null "
				+ "					and coalesce(mcc.is_item_dedutor, 0) = 0 "
				+ "					and coalesce(c.deduzir_valor_original,0) = 0 "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 0 "
				+ "					and mcc.valor < 0 "
				+ "				then mcc.valor else 0 end), 2) valor_convenios_cc, "
				+ "			round( "
				+ "			round(coalesce(sum("
				+ "					case when "
				+ "						mcc.situacao = 'PAGO' "
				+ "						and coalesce(mcc.is_encargo_desconto, 0) = 0 "
				+ "					then mcc.valor else 0 end), 0), 2) -  "
				+ "			round(coalesce(sum("
				+ "					case when "
				+ "						mcc.situacao = 'PAGO' "
				+ "						and coalesce(mcc.is_encargo_desconto, 0) = 1 "
				+ "						and coalesce(mcc.is_desconto, 0) = 1 "
				+ "						and (pcrd.id_plano_conta is not null or pcdd.id_plano_conta is not null) "
				+ "					then mcc.valor else 0 end), 0), 2) +  "
				+ "			round(coalesce(sum("
				+ "					case when "
				+ "						mcc.situacao = 'PAGO' "
				+ "						and coalesce(mcc.is_encargo_desconto, 0) = 1 "
				+ "						and coalesce(mcc.is_encargo, 0) = 1 "
				+ "						and (pcre.id_plano_conta is not null or pcde.id_plano_conta is not null) "
				+ "					then mcc.valor else 0 end), 0), 2) "
				+ "				,2) valor_pago,  "
				+ "		round(coalesce(sum("
				+ "				case when "
				+ "					mcc.situacao = 'PAGO' "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 1 "
				+ "					and coalesce(mcc.is_encargo, 0) = 1 "
				+ "					and (pcre.id_plano_conta is not null or pcde.id_plano_conta is not null) "
				+ "				then mcc.valor else 0 end), 0), 2) valor_encargos,  "
				+ "		round(coalesce(sum("
				+ "				case when "
				+ "					mcc.situacao = 'PAGO' "
				+ "					and coalesce(mcc.is_encargo_desconto, 0) = 1 "
				+ "					and coalesce(mcc.is_desconto, 0) = 1 "
				+ "					and (pcrd.id_plano_conta is not null or pcdd.id_plano_conta is not null) "
				+ "				then mcc.valor else 0 end), 0), 2) valor_descontos "
				+ "		from "
				+ "			tb_movimentacao_item mcc"
				+ "			inner join tb_transacao t on t.id_transacao = mcc.id_transacao "
				+ "			inner join tb_transacao_item ti on ti.id_transacao_item = mcc.id_transacao_item "
				+ "			left join tb_convenio c on c.id_convenio = ti.id_convenio"
				+ "			left join tb_config_financeiro conf on conf.id_org = t.id_org "
				+ "			left join tb_plano_conta pcrd on pcrd.id_plano_conta = conf.id_plano_conta_processa_dados_descontos "
				+ "			left join tb_plano_conta pcre on pcre.id_plano_conta = conf.id_plano_conta_processa_dados_encargos "
				+ "			left join tb_plano_conta pcdd on pcdd.id_plano_conta = conf.id_plano_conta_processa_dados_descontos_despesas "
				+ "			left join tb_plano_conta pcde on pcde.id_plano_conta = conf.id_plano_conta_processa_dados_encargos_despesas "
				+ "		where "
				+ "			" + where
				+ " 		group by "
				+ "			mcc.id_transacao ";

		executeQuery(query, usuario);

		// The work table is joined by transaction, and each column is copied with its own update.
		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_trans t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.soma_itens_bruto = t.soma_itens_bruto "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_trans t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.soma_itens_liquido = t.soma_itens_liquido "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_trans t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_convenios = t.valor_convenios "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_pagto t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_pago = t.valor_pago, "
				+ "		ta.valor_encargos = t.valor_encargos, "
				+ "		ta.valor_descontos = t.valor_descontos "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		// Transactions without movement rows have no row in fin_calcula_auditoria_mov and keep
		// NULL centro totals.
		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_mov t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_bruto_cc = t.valor_bruto_cc "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_mov t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_liquido_cc = t.valor_liquido_cc "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_mov t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_convenios_cc = t.valor_convenios_cc "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

		// The paid, encargo and desconto figures on the centro side are copied together from the
		// movement totals.
		query = "update "
				+ "		tb_transacao_auditoria ta "
				+ "		inner join fin_calcula_auditoria_mov t on t.id_transacao = ta.id_transacao "
				+ "	set "
				+ "		ta.valor_pago_cc = t.valor_pago_cc, "
				+ "		ta.valor_encargos_cc = t.valor_encargos_cc, "
				+ "		ta.valor_descontos_cc = t.valor_descontos_cc "
				+ "	where "
				+ "		ta.id_transacao = t.id_transacao "
				+ "		and " + where;

		executeQuery(query, usuario);

	}

	/**
	 * Spreads each row of tb_movimentacao_item over the centros of its item, in
	 * tb_movimentacao_centro_custo, then corrects rounding so each source row's pieces add back to
	 * its value. statusTransacao is not used.
	 */
	@Override
	public void processarDadosCentrosCusto2(Integer idConsolidacaoFinanceira, String idsTransacao, String statusTransacao,
			Usuario usuario) throws GenericException, RemoteException {

		// trxx starts as null, so this method always opens its own transaction and commits and
		// closes it at the end.
		boolean closeConnection = false;
		Transaction trxx = null;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		// With neither a consolidation nor ids there is nothing to select, and the call returns.
		if (idConsolidacaoFinanceira == null && (idsTransacao == null || idsTransacao.isEmpty()))
			return;

		String where = "";

		if (idConsolidacaoFinanceira != null) {

			where = where + " exists("
					+ "select "
					+ "		ct.id_transacao "
					+ "	from "
					+ "		tb_consolidacao_transacao ct "
					+ "	where "
					+ "		ct.id_transacao = t.id_transacao "
					+ "		and ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira + ") ";
		}

		// The id list is turned into plain numbers before it is placed into the SQL.
		if (idsTransacao != null && !idsTransacao.isEmpty()) {
			if (!where.isEmpty())
				where = where + " and ";
			where = where + " t.id_transacao in (" + listaIdsTransacao(idsTransacao) + ") ";
		}

		try {
			trxx.startTransaction();

			// Old centro movements and the adjustment work rows are deleted for the same scope
			// before they are rebuilt.
			trxx.execute("delete t from tb_movimentacao_centro_custo t where " + where + " ");
			trxx.execute("delete t from fin_calcula_ajuste_centro_custo t where " + where + " ");

			// Column list shared with the select below; the column order must match.
			String queryFields = " insert into tb_movimentacao_centro_custo("
					+ "  id_movimentacao_centro_custo, "
					+ "	id_transacao, "
					+ "	id_transacao_item, "
					+ "	id_centro_custo, "
					+ "	id_plano_conta, "
					+ "	id_perfil , "
					+ "	id_agencia_conta ,"
					+ "	id_tipo_recebimento , "
					+ "	data_vencimento , "
					+ "	data_competencia, "
					+ "	data_recebimento, "
					+ "	data_liquidacao, "
					+ "	data_pagamento , "
					+ "	item, "
					+ "	situacao, "
					+ "	valor , "
					+ "	id_usuario_criacao, "
					+ "	id_usuario_alteracao, "
					+ "	data_criacao, "
					+ "	data_alteracao , "
					+ "	valor_convenio, "
					+ "	valor_encargos, "
					+ "	valor_descontos, "
					+ "	id_convenio , "
					+ "	id_transacao_recebimento, "
					+ "	is_encargo_desconto, "
					+ "	is_encargo, "
					+ "	is_desconto, "
					+ "	is_item_dedutor, "
					+ "	id_item_dedutor, "
					+ "	id_item_convenio, "
					+ "	id_movimentacao_item) ";

			// Each movement row is multiplied by the centro's fraction of the item, tcc.valor /
			// ti.valor to 4 decimals, and rounded to 2. A NULL result becomes 0. Example: a 50.00
			// row on an item of 90 split 30/60 gives 16.67 and 33.34.
			String queryMovimentacaoCC = " select "
					+ "		@id := @id + 1 id_movimentacao_centro_custo, "
					+ "		mi.id_transacao, "
					+ "		mi.id_transacao_item, "
					+ "		tcc.id_centro_custo, "
					+ "		mi.id_plano_conta, "
					+ "		mi.id_perfil , "
					+ "		mi.id_agencia_conta , "
					+ "		mi.id_tipo_recebimento , "
					+ "		mi.data_vencimento , "
					+ "		mi.data_competencia, "
					+ "		mi.data_recebimento, "
					+ "		mi.data_liquidacao, "
					+ "		mi.data_pagamento , "
					+ "		mi.item, "
					+ "		mi.situacao, "
					+ "		coalesce(round(mi.valor * round(tcc.valor/ti.valor, 4), 2), 0) valor , "
					+ "		mi.id_usuario_criacao, "
					+ "		mi.id_usuario_alteracao, "
					+ "		mi.data_criacao, "
					+ "		mi.data_alteracao , "
					+ "		mi.valor_convenio, "
					+ "		mi.valor_encargos, "
					+ "		mi.valor_descontos, "
					+ "		mi.id_convenio , "
					+ "		mi.id_transacao_recebimento, "
					+ "		mi.is_encargo_desconto, "
					+ "		mi.is_encargo, "
					+ "		mi.is_desconto, "
					+ "		mi.is_item_dedutor, "
					+ "		mi.id_item_dedutor,  "
					+ "		mi.id_item_convenio, "
					+ "		mi.id_movimentacao_item "
					+ "	from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ "		tb_movimentacao_item mi "
					+ "		inner join tb_transacao_item ti on ti.id_transacao_item = mi.id_transacao_item "
					+ "		inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ "		inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
					+ "	where "
					+ "		" + where;

			// Ids continue from the current maximum of tb_movimentacao_centro_custo, one per
			// inserted row.
			trxx.execute(queryFields + queryMovimentacaoCC);

			// Here the alias ti refers to tb_movimentacao_item. For each source row, saldo = its
			// value − the sum of its centro pieces, recorded against the lowest piece id. In the
			// example, 50.00 − 50.01 = -0.01.
			String queryAjusteCC = "insert into fin_calcula_ajuste_centro_custo( "
					+ "		id_transacao, "
					+ "		id_transacao_item, "
					+ "		id_centro_custo, "
					+ "		id_movimentacao_centro_custo, "
					+ "		saldo)"
					+ "	select "
					+ "		t.id_transacao, "
					+ "		ti.id_transacao_item, "
					+ "		mcc.id_centro_custo, "
					+ "		min(mcc.id_movimentacao_centro_custo) id_movimentacao_centro_custo, "
					+ "		round(ti.valor - round(sum(mcc.valor), 2) ,2) saldo "
					+ "	from "
					+ "		tb_movimentacao_item ti "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "		inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ "		inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = t.id_transacao "
					+ "														and mcc.id_movimentacao_item = ti.id_movimentacao_item "
					+ "	where "
					+ "		" + where
					+ "	group by "
					+ "		ti.id_movimentacao_item "
					+ "	having "
					+ "		saldo <> 0 ";

			trxx.execute(queryAjusteCC);

			// The saldo goes onto that piece, 16.67 → 16.66, so the pieces add back to 50.00.
			queryAjusteCC = "	update "
					+ "		fin_calcula_ajuste_centro_custo t "
					+ "		inner join tb_movimentacao_centro_custo mov on mov.id_movimentacao_centro_custo = t.id_movimentacao_centro_custo "
					+ "	set "
					+ "		mov.valor = round(mov.valor + t.saldo, 2) "
					+ "	where "
					+ "		" + where;

			trxx.execute(queryAjusteCC);

			if (closeConnection) {
				trxx.commitTransaction();
			}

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
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

	}

	/**
	 * Turns a comma list into numbers joined by ", " and skips empty parts. Example: "1,,2 "
	 * becomes "1, 2"; a part that is not a number stops with GenericException.
	 */
	private static String listaIdsTransacao(String idsTransacao) throws GenericException {
		StringBuilder ids = new StringBuilder();
		try {
			for (String id : idsTransacao.split(",")) {
				String valor = id.trim();
				if (valor.isEmpty())
					continue;
				if (ids.length() > 0)
					ids.append(", ");
				// Long.parseLong accepts only an optionally signed integer, so nothing but digits
				// reaches the SQL in(...) list.
				ids.append(Long.parseLong(valor));
			}
		} catch (NumberFormatException e) {
			throw new GenericException(e);
		}
		return ids.toString();
	}

	/**
	 * Full reprocess of one consolidation: item movements, audit, centro movements, then the DRE
	 * imports and the financial analysis for its year. Each step commits on its own, so a failure
	 * part-way leaves the earlier steps in place.
	 */
	@Override
	public void processarDados2(Integer idConsolidacaoFinanceira, Usuario usuario) throws GenericException,
			RemoteException {

		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setIdConsolidacaoFinanceira(idConsolidacaoFinanceira);
		// The consolidation is loaded for its year and client; an unknown id returns null and
		// makes the calls below fail.
		cf = findByPrimaryKey(cf, usuario);

		// Runs first because both the audit and the centro step read tb_movimentacao_item.
		processarDadosTransacaoItem(idConsolidacaoFinanceira, null, null, usuario);

		// The audit runs before the centro rows are rebuilt, but it reads only
		// tb_movimentacao_item, so that order does not change its figures.
		processarAuditoria2(idConsolidacaoFinanceira, usuario);

		// Spreads the fresh item movements over the centros before the DRE imports read them.
		processarDadosCentrosCusto2(idConsolidacaoFinanceira, null, null, usuario);

		DemonstrativoResultadoManager drm = new DemonstrativoResultadoManagerImpl();

		// The four DRE imports work on the consolidation's year and client, not on the
		// consolidation alone.
		drm.importarMovimentacaoDreRealizado(cf.getAno(), cf.getIdCliente(), usuario);
		drm.importarMovimentacaoDreCompetencia(cf.getAno(), cf.getIdCliente(), usuario);
		drm.importarMovimentacaoDreVencimento(cf.getAno(), cf.getIdCliente(), usuario);
		drm.importarMovimentacaoDreGrupoContas(cf.getAno(), cf.getIdCliente(), usuario);

		// The analysis is rebuilt for the whole year.
		new AnaliseFinanceiraManagerImpl().processarDadosAnaliseFinanceiraGeral(cf.getAno(), usuario);

	}

	/**
	 * Reprocesses a consolidation through processarDadosCentrosCusto3 in its own transaction; the
	 * consolidation loaded here is not used afterwards.
	 */
	@Override
	public void processarDados3(Integer idConsolidacaoFinanceira, Usuario usuario) throws GenericException,
			RemoteException {

		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setIdConsolidacaoFinanceira(idConsolidacaoFinanceira);
		cf = findByPrimaryKey(cf, usuario);

		processarDadosCentrosCusto3(idConsolidacaoFinanceira, null, null, null, null, usuario);
	}

	/**
	 * Picks the processing path from ConfiguracaoGratuidades. When the accounting movement is
	 * enabled, the work is queued or run immediately through MovimentoContabilManager; otherwise
	 * the conventional SQL pipeline rebuilds tb_movimentacao_centro_custo. The caller's
	 * Transaction, or null, is passed on unchanged.
	 */
	@Override
	public void processarDadosCentrosCusto3(Integer idConsolidacaoFinanceira, String idsTransacao, Integer idTransacao,
			String statusTransacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {

		// The manager comes from the server-side cache factory rather than direct construction.
		MovimentoContabilManager mcm = ObjectManagerServerCache.getInstance().newInstance(
				MovimentoContabilManager.class);

		// The configuration is read through the cache, outside any transaction.
		ConfiguracaoGratuidades cg = findByCache(new ConfiguracaoGratuidades(), usuario);
		// No configuration, or the flag not set to 1, selects the conventional path.
		if (cg != null && Validate.eq(cg.getHabilitarMovimentoContabil(), 1)) {
			// Queueing and immediate processing receive the same arguments; only the timing
			// differs.
			if (Validate.eq(cg.getUtilizarFilaProcessamento(), 1)) {
				mcm.agendarProcessamentoMovimentoContabil(idConsolidacaoFinanceira, idsTransacao, idTransacao,
						statusTransacao, trxx, usuario);
			} else {
				mcm.processarMovimentoContabil(idConsolidacaoFinanceira, idsTransacao, idTransacao, statusTransacao,
						trxx, usuario);
			}
		} else {
			processarDadosCentrosCustoConvencnional(idConsolidacaoFinanceira, idsTransacao, idTransacao,
					statusTransacao, trxx, usuario);
		}

	}
	
	/**
	 * Rebuilds tb_movimentacao_centro_custo directly from items, centros, receipts and write-offs.
	 * One gross row goes per item and centro, then paid rows per receipt with adjustments, encargo
	 * and desconto rows, write-off rows with adjustments, and their encargo and desconto rows. A
	 * caller-supplied Transaction is used without commit or close. statusTransacao is not used.
	 */
	public void processarDadosCentrosCustoConvencnional(Integer idConsolidacaoFinanceira, String idsTransacao, Integer idTransacao, String statusTransacao,Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		// With no Transaction passed in, this method opens one and then owns its commit and close.
		boolean closeConnection = false;
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		// With no consolidation, no id list and no single id, nothing is selected and the call
		// returns.
		if(idConsolidacaoFinanceira == null && Validate.isNullOrEmpty(idsTransacao) && idTransacao == null) {
			return;
		}
		
		/**
		 * Filtro por consolidacao financeira
		 */
		String where = "";
		// The filters combine with and: consolidation, id list and single id can all narrow the
		// same run.
		if(idConsolidacaoFinanceira != null) {
			where += " exists("
					+ "select "
					+ 		"ct.id_transacao "
					+ "from "
					+ 		"tb_consolidacao_transacao ct "
					+ "where "
					+ 		"ct.id_transacao = t.id_transacao "
					+ 		"and ct.id_consolidacao_financeira = " + idConsolidacaoFinanceira + ") ";
		}
		
		/**
		 * Parametros de ID-TRANSACAO
		 */
		if(idsTransacao != null && !idsTransacao.isEmpty()) {
			// The list is turned into plain numbers before it is placed into the SQL.
			if(!where.isEmpty()) { where += " and "; }
			where += " t.id_transacao in (" + listaIdsTransacao(idsTransacao) + ") ";
		}
		
		if(idTransacao != null) {
			if(!where.isEmpty()) { where += " and "; }
			where += " t.id_transacao = " + idTransacao + " ";
		}
		
		
		try {
			// startTransaction is called on a passed-in transaction as well.
			trxx.startTransaction();
	
			/**
			 * limpando a movimentacao de centro de custo
			 */
			trxx.execute("delete t from tb_movimentacao_centro_custo t where " + where + " ");
			// The work tables are cleared for the same scope, so the joins below only see this
			// run's rows.
			trxx.execute("delete t from fin_calcula_transacao t where " + where + " ");
			trxx.execute("delete t from fin_calcula_ajuste_pagto t where " + where + " ");
			trxx.execute("delete t from fin_calcula_ajuste_baixa t where " + where + " ");
			
			
			// Column list shared by every insert below; each select has to follow this order.
			String queryFields = " insert into tb_movimentacao_centro_custo("
					+ " 	id_movimentacao_centro_custo, "
					+ "	id_transacao, "
					+ "	id_transacao_item, "
					+ "	id_centro_custo, "
					+ "	id_plano_conta, "
					+ "	id_perfil , "
					+ "	id_agencia_conta ,"
					+ "	id_tipo_recebimento , "
					+ "	data_vencimento , "
					+ "	data_competencia, "
					+ "	data_recebimento, "
					+ "	data_liquidacao, "
					+ "	data_pagamento, "
					+ "	data_baixa, "
					+ "	id_transacao_baixa, "
					+ "	item, "
					+ "	situacao, "
					+ "	valor , "
					+ "	id_usuario_criacao, "
					+ "	id_usuario_alteracao, "
					+ "	data_criacao, "
					+ "	data_alteracao , "
					
					+ "	valor_convenio, "
					+ "	valor_encargos, "
					+ "	valor_descontos, "
					+ "	id_convenio , "
					+ "	id_transacao_recebimento, "
					+ "	is_bruto, "
					+ "	is_pagto, "
					+ "	is_encargo_desconto, "
					+ "	is_encargo, "
					+ "	is_desconto, "
					+ "	is_item_dedutor, "
					+ "	is_convenio, "
					+ "	is_baixa, "
					+ "	id_item_dedutor, "
					+ "	id_item_convenio, "
					+ "	id_movimentacao_item, "
					+ "	ano_competencia, "
					+ "	mes_competencia, "
					+ "	ano_vencimento, "
					+ "	mes_vencimento, "
					+ "	ano_pagamento, "
					+ "	mes_pagamento ) ";
			
			// Same totals as in processarDadosTransacaoItem, plus id_item_aplica_convenio: the
			// lowest id among the flagged items, which convenio rows point to.
			String queryCalculaTransacao = " insert into fin_calcula_transacao("
					+ "		id_transacao, "
					+ "		id_item_aplica_convenio, "
					+ "		valor_aplica_convenios,"
					+ "		valor_itens_originais,"
					+ "		valor_itens_dedutor) "
					+ "	select "
					+ "		t.id_transacao, "
					+ "		min(case when ti.aplica_convenio = 1 then ti.id_transacao_item else null end) id_item_aplica_convenio, "
					+ "		round(coalesce(sum(case when coalesce(ti.aplica_convenio, 0) = 1 then ti.valor else 0 end), 0), 2) valor_aplica_convenios, "
					+ "		round(coalesce(sum(case when ti.id_convenio is null and t.operacao = pc.op then ti.valor else 0 end), 0), 2) valor_itens_originais, "
					+ " 		round(coalesce(sum(case when ti.id_convenio is null and t.operacao <> pc.op then ti.valor else 0 end), 0), 2) valor_itens_dedutor "
					+ "	from "
					+ "		tb_transacao t "
					+ "		inner join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
					+ "		inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ "	where "
					+ "		" + where + " "
					+ " group by "
					+ "		t.id_transacao ";
						
			/**
			 * Inserindo fin_calcula_transacao
			 */
			trxx.execute(queryCalculaTransacao);
			
			
			/**
			 * Movimentacoes ITENS
			 * inserindo a movimentacao baseado nas transacao_item
			 * Considera itens convenio e itens dedutores
			 * 
			 * Obs.:
			 * valor_convenio preenchido somente no caso de item convenio
			 */
			String queryMovimentacaoTI = " select " 
					+ "		@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, " 
					+ " 	ti.id_transacao_item, " 
					+ " 	tcc.id_centro_custo, " 
					+ " 	ti.id_plano_conta, " 
					+ " 	t.id_pagador id_perfil , " 
					+ " 	null id_agencia_conta , " 
					+ " 	null id_tipo_recebimento , " 
					+ " 	t.data_vencimento , " 
					+ " 	t.data_competencia, " 
					+ " 	null data_recebimento, " 
					+ " 	null data_liquidacao, " 
					+ " 	null data_pagamento , " 
					+ " 	null data_baixa, " 
					+ " 	null id_transacao_baixa, " 
					+ " 	left(ti.descricao,999) item, " 
					+ " 	t.situacao, " 
					+ " 	tcc.valor , " 
					+ " 	t.id_usuario_criacao, " 
					+ " 	t.id_usuario_alteracao, " 
					+ " 	t.data_criacao, " 
					+ " 	t.data_alteracao , " 
					+ " 	case when c.id_convenio is not null then ti.valor else null end valor_convenio, "
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	ti.id_convenio , " 
					+ " 	null id_transacao_recebimento, " 
					+ " 	case when c.id_convenio is null then 1 else 0 end is_bruto, " 
					+ " 	0 is_pagto, " 
					+ " 	0 is_encargo_desconto, " 
					+ " 	0 is_encargo, " 
					+ " 	0 is_desconto, " 
					+ " 	case when pc.op <> t.operacao and c.id_convenio is null then 1 else 0 end is_item_dedutor, " 
					+ " 	case when c.id_convenio is not null then 1 else 0 end is_convenio, " 
					+ " 	0 is_baixa, " 
					+ " 	case when pc.op <> t.operacao and c.id_convenio is null then ti.id_transacao_item else null end id_item_dedutor,  " 
					+ " 	case when c.id_convenio is not null then fc.id_item_aplica_convenio else null end id_item_convenio, "
					+ " 	null id_movimentacao_item, " 
					+ " 	year(t.data_competencia) ano_competencia, "
					+ " 	month(t.data_competencia) mes_competencia, "
					+ " 	year(t.data_vencimento) ano_vencimento, "
					+ " 	month(t.data_vencimento) mes_vencimento, "
					+ " 	null ano_pagamento, " 
					+ " 	null mes_pagamento " 
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_item ti "
					+ " 	inner join tb_transacao t on t.id_transacao = ti.id_transacao "
					+ " 	inner join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item "
					+ " 	inner join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta "
					+ " 	inner join fin_calcula_transacao fc on fc.id_transacao = t.id_transacao "
					+ " 	left  join tb_convenio c on c.id_convenio = ti.id_convenio and coalesce(c.deduzir_valor_original, 0) = 0 "
					+ " where "
					+ " 	ti.valor <> 0 "
					+ " 	and " + where;
			
			// Gross rows copy each centro's tcc.valor for non-zero items. is_bruto marks rows
			// without a non-deducting convenio, and is_item_dedutor marks opposite-sign items.
			// Convenio rows carry the item value and the flagged item they apply to.
			trxx.execute(queryFields + queryMovimentacaoTI);
			
			
			/**
			 * Gerando a movimentacao com base nos pagamentos
			 * inserindo a movimentacao de pagamento baseado nos recebimentos de cada item
			 * 
			 * Somente movimentacoes vindas dos itens brutos
			 */
			String queryMovimentacaoPagamentos = " select "
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, "
					+ " 	mcc.id_transacao_item, "
					+ " 	mcc.id_centro_custo, "
					+ " 	mcc.id_plano_conta, "
					+ " 	t.id_pagador id_perfil , "
					+ " 	tr.id_agencia_conta , "
					+ " 	tr.id_tipo_recebimento , "
					+ " 	t.data_vencimento , "
					+ " 	t.data_competencia, "
					+ " 	date(tr.data_recebimento) data_recebimento, "
					+ " 	date(tr.data_liquidacao) data_liquidacao, "
					+ " 	date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento , "
					+ " 	null data_baixa, "
					+ " 	null id_transacao_baixa, "
					+ " 	mcc.item, "
					+ " 	'PAGO' situacao, "
					+ " 	round(tr.valor_recebido * round(mcc.valor / ct.valor_itens_originais, 6), 2) valor , "
					+ " 	t.id_usuario_criacao, "
					+ " 	t.id_usuario_alteracao, "
					+ " 	t.data_criacao, "
					+ " 	t.data_alteracao , "
					+ " 	0 valor_convenio, "
					+ " 	round(tr.valor_encargos * round(mcc.valor / ct.valor_itens_originais, 6), 2) valor_encargos, " 
					+ " 	round(tr.valor_descontos * round(mcc.valor / ct.valor_itens_originais, 6), 2) valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	tr.id_transacao_recebimento, "
					+ " 	0 is_bruto, "
					+ " 	1 is_pagto, "
					+ " 	0 is_encargo_desconto, "
					+ "     0 is_encargo, "
					+ "     0 is_desconto, "
					+ " 	0 is_item_dedutor, "
					+ " 	0 is_convenio, "
					+ " 	0 is_baixa, "
					+ " 	null id_item_dedutor,  "
					+ " 	null id_item_convenio, "
					+ " 	mcc.id_movimentacao_centro_custo id_movimentacao_item, "
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ " 	year(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) ano_pagamento, " 
					+ " 	month(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) mes_pagamento " 
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_recebimento tr " 
					+ " 	inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ " 	inner join fin_calcula_transacao ct on ct.id_transacao = tr.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = tr.id_transacao " 
					+ " where " 
					+ " 	tr.status = 'ATIVO' "
					+ " 	and mcc.is_bruto = 1 " 
					+ " 	and mcc.is_item_dedutor = 0 "
					+ " 	and ct.valor_itens_originais > 0 "
					+ " 	and mcc.valor > 0 "
					+ " 	and " + where;
			
			// For each ATIVO receipt and each positive gross non-dedutor row: valor_recebido ×
			// (row / valor_itens_originais, 6 decimals), rounded to 2, with encargos and descontos
			// split the same way. Example: 100 received over rows 60 and 40 of 100 gives 60 and
			// 40.
			trxx.execute(queryFields + queryMovimentacaoPagamentos);
			
			
			
			/**
			 * Aplicar valores de ajustes de pagamento para o centro de custo
			 */
			
			String queryAjustePagos = "insert into fin_calcula_ajuste_pagto("
					+ " 	id_transacao, "
					+ " 	id_transacao_recebimento, " 
					+ " 	id_transacao_item, "
					+ " 	id_transacao_item_encargo, "
					+ " 	id_transacao_item_desconto, "
					+ " 	id_movimentacao_centro_custo, "
					+ " 	saldo_pago, "
					+ " 	saldo_pago_encargos, " 
					+ " 	saldo_pago_descontos, "
					+ " 	saldo_encargos, " 
					+ " 	saldo_descontos) " 
					+ " select "
					+ " 	mcc.id_transacao, "
					+ " 	mcc.id_transacao_recebimento,"
					+ " 	mcc.id_transacao_item, "
					+ " 	null id_transacao_item_encargo, "
					+ " 	null id_transacao_item_desconto, "
					+ " 	mcc.id_movimentacao_centro_custo,  "
					+ " 	round(tr.valor_recebido - round(sum(mcc.valor), 2), 2) saldo_pago, "
					+ " 	0 saldo_pago_encargos, "
					+ " 	0 saldo_pago_descontos, "
					+ " 	round(tr.valor_encargos - round(sum(mcc.valor_encargos), 2), 2) saldo_encargos,  "
					+ " 	round(tr.valor_descontos - round(sum(mcc.valor_descontos), 2), 2) saldo_descontos "
					+ " from  "
					+ " 	tb_movimentacao_centro_custo mcc "
					+ " 	inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = mcc.id_transacao_recebimento "
					+ " 	inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ " where  "
					+ " 	" + where + " "
					+ "	group by  "
					+ " 	tr.id_transacao_recebimento";
			
			// One adjustment row per receipt: the receipt amount, encargos and descontos minus the
			// sums of its paid rows, recorded against one of those rows.
			trxx.execute(queryAjustePagos);

			/**
			 * Atualizando os valores atrelados ajustes de pagto
			 */
			queryAjustePagos = "	update "
					+ " 	fin_calcula_ajuste_pagto t "
					+ " 	inner join tb_movimentacao_centro_custo mov on mov.id_movimentacao_centro_custo = t.id_movimentacao_centro_custo "
					+ " set "
					+ " 	mov.valor = round(mov.valor + t.saldo_pago, 2),    "
					+ "	mov.valor_encargos = round(mov.valor_encargos + t.saldo_encargos, 2),    "
					+ "	mov.valor_descontos = round(mov.valor_descontos + t.saldo_descontos, 2) "
					+ " where    "
					+ " ( "
					+ "			t.saldo_pago <> 0          "
					+ " 	or t.saldo_encargos  <> 0          "
					+ " 	or t.saldo_descontos <> 0 "
					+ " 	) "
					+ " 	and " + where; 
			
			// The gaps are applied before the encargo and desconto rows are created, which then
			// copy the corrected valor_encargos and valor_descontos, so their totals match the
			// receipt.
			trxx.execute(queryAjustePagos);
			
			
			
			/**
			 * ENCARGOS pagos
			 * inserindo a movimentacao de pagamento baseado nos recebimentos
			 */
			String queryMovimentacaoEncargos = " select "
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, "
					+ " 	mcc.id_transacao_item, "
					+ " 	mcc.id_centro_custo, "
					+ " 	case "
					+ "			when t.operacao = '+' then conf.id_plano_conta_processa_dados_encargos "
					+ " 		else conf.id_plano_conta_processa_dados_encargos_despesas "
					+ " 		end id_plano_conta, "
					+ " 	t.id_pagador id_perfil , "
					+ " 	tr.id_agencia_conta , "
					+ " 	tr.id_tipo_recebimento , "
					+ " 	t.data_vencimento , "
					+ " 	t.data_competencia, "
					+ " 	date(tr.data_recebimento) data_recebimento, "
					+ " 	date(tr.data_liquidacao) data_liquidacao, "
					+ " 	date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento , "
					+ " 	null data_baixa, "
					+ " 	null id_transacao_baixa, "
					+ " 	mcc.item, "
					+ " 	'PAGO' situacao, "
					+ " 	mcc.valor_encargos valor , "
					+ " 	t.id_usuario_criacao, "
					+ " 	t.id_usuario_alteracao, "
					+ " 	t.data_criacao, "
					+ " 	t.data_alteracao , "
					+ " 	0 valor_convenio, "
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	tr.id_transacao_recebimento, "
					+ " 	0 is_bruto, "
					+ " 	0 is_pagto, "
					+ " 	1 is_encargo_desconto, "
					+ "     1 is_encargo, "
					+ "     0 is_desconto, "
					+ " 	0 is_item_dedutor, "
					+ " 	0 is_convenio, "
					+ " 	0 is_baixa, "
					+ " 	null id_item_dedutor,  "
					+ " 	null id_item_convenio, "
					+ " 	mcc.id_movimentacao_item, "
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ " 	year(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) ano_pagamento, " 
					+ " 	month(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) mes_pagamento " 
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_recebimento tr "
					+ " 	inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = tr.id_transacao "
					+ " 										and mcc.id_transacao_recebimento = tr.id_transacao_recebimento "
					+ " 	inner join tb_config_financeiro conf on conf.id_org = t.id_org "
					+ " where "
					+ " 	mcc.is_encargo_desconto = 0 "
					+ " 	and mcc.valor_encargos > 0 "
					+ " 	and " + where;
					
			// Encargo rows copy the paid row's encargos onto the configured encargo plan, receita
			// or despesa by the transaction's operation. Only rows tied to the receipt and not
			// themselves encargo or desconto are used.
			trxx.execute(queryFields + queryMovimentacaoEncargos);
			
			
			/**
			 * DESCONTOS pagos
			 * inserindo a movimentacao de pagamento baseado nos recebimentos
			 */
			String queryMovimentacaoDescontos = " select "
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, "
					+ " 	mcc.id_transacao_item, "
					+ " 	mcc.id_centro_custo, "
					+ " 	case "
					+ "			when t.operacao = '+' then conf.id_plano_conta_processa_dados_descontos "
					+ " 		else conf.id_plano_conta_processa_dados_descontos_despesas "
					+ " 		end id_plano_conta, "
					+ " 	t.id_pagador id_perfil , "
					+ " 	tr.id_agencia_conta , "
					+ " 	tr.id_tipo_recebimento , "
					+ " 	t.data_vencimento , "
					+ " 	t.data_competencia, "
					+ " 	date(tr.data_recebimento) data_recebimento, "
					+ " 	date(tr.data_liquidacao) data_liquidacao, "
					+ " 	date(coalesce(tr.data_liquidacao, tr.data_recebimento)) data_pagamento , "
					+ " 	null data_baixa, "
					+ " 	null id_transacao_baixa, "
					+ " 	mcc.item, "
					+ " 	'PAGO' situacao, "
					+ " 	mcc.valor_descontos valor , "
					+ " 	t.id_usuario_criacao, "
					+ " 	t.id_usuario_alteracao, "
					+ " 	t.data_criacao, "
					+ " 	t.data_alteracao , "
					+ " 	0 valor_convenio, "
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	tr.id_transacao_recebimento, "
					+ " 	0 is_bruto, "
					+ " 	0 is_pagto, "
					+ " 	1 is_encargo_desconto, "
					+ "     0 is_encargo, "
					+ "     1 is_desconto, "
					+ " 	0 is_item_dedutor, "
					+ " 	0 is_convenio, "
					+ " 	0 is_baixa, "
					+ " 	null id_item_dedutor,  "
					+ " 	null id_item_convenio, "
					+ " 	mcc.id_movimentacao_item, "
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ " 	year(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) ano_pagamento, " 
					+ " 	month(date(coalesce(tr.data_liquidacao, tr.data_recebimento))) mes_pagamento " 
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_recebimento tr "
					+ " 	inner join tb_transacao t on t.id_transacao = tr.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = tr.id_transacao "
					+ " 										and mcc.id_transacao_recebimento = tr.id_transacao_recebimento "
					+ " 	inner join tb_config_financeiro conf on conf.id_org = t.id_org "
					+ " where "
					+ " 	mcc.is_encargo_desconto = 0 "
					+ " 	and mcc.valor_descontos > 0 "
					+ " 	and  " + where;
					
			// Desconto rows do the same with valor_descontos and the configured desconto plans; an
			// organization without configuration gets none.
			trxx.execute(queryFields + queryMovimentacaoDescontos);
			
			
			/**
			 * Movimentacao de baixas
			 * inserindo a movimentacao de baixas
			 */
			String queryMovimentacaoBaixas = " select " 
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, " 
					+ " 	mcc.id_transacao_item, " 
					+ " 	mcc.id_centro_custo, " 
					+ " 	mcc.id_plano_conta, " 
					+ " 	t.id_pagador id_perfil , " 
					+ " 	null id_agencia_conta , " 
					+ " 	null id_tipo_recebimento , " 
					+ " 	t.data_vencimento , " 
					+ " 	t.data_competencia, " 
					+ " 	null data_recebimento, " 
					+ " 	null data_liquidacao, " 
					+ " 	bx.data_baixa data_pagamento , " 
					+ " 	bx.data_baixa, " 
					+ " 	bx.id_transacao_baixa, " 
					+ " 	mcc.item, " 
					+ " 	t.situacao, " 
					+ " 	round(bx.valor_baixa * round(mcc.valor / ct.valor_itens_originais, 6), 2) valor , " 
					+ " 	t.id_usuario_criacao, " 
					+ " 	t.id_usuario_alteracao, " 
					+ " 	t.data_criacao, " 
					+ " 	t.data_alteracao , " 
					+ " 	0 valor_convenio, " 
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	null id_transacao_recebimento, " 
					+ " 	0 is_bruto, " 
					+ " 	0 is_pagto, " 
					+ " 	0 is_encargo_desconto, " 
					+ "		0 is_encargo, "
					+ " 	0 is_desconto, "
					+ " 	0 is_item_dedutor, " 
					+ " 	0 is_convenio, " 
					+ " 	1 is_baixa, " 
					+ " 	null id_item_dedutor,  " 
					+ " 	null id_item_convenio, " 
					+ " 	mcc.id_movimentacao_centro_custo id_movimentacao_item, " 
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ "		year(bx.data_baixa) ano_pagamento, "
					+ "		month(bx.data_baixa) mes_pagamento "
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_baixa bx " 
					+ " 	inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ " 	inner join fin_calcula_transacao ct on ct.id_transacao = t.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = t.id_transacao " 
					+ " where "
					+ " 	bx.status = 'ATIVO' " 
					+ " 	and mcc.is_bruto = 1 " 
					+ " 	and mcc.is_item_dedutor = 0 " 
					+ " 	and mcc.valor > 0 " 
					+ " 	and ct.valor_itens_originais > 0 " 
					+ " 	and  " + where;
					
			// Write-off rows split each ATIVO baixa by the gross row's share of the originals and
			// keep the transaction's situation. Their encargos and descontos start at 0.
			trxx.execute(queryFields + queryMovimentacaoBaixas);
			
			/**
			 * Aplicar valores de ajuste de baixas nos centros de custo
			 */
			String queryAjusteBaixas = "insert into fin_calcula_ajuste_baixa("
					+ " 	id_transacao, "
					+ " 	id_transacao_baixa, " 
					+ " 	id_transacao_item, "
					+ " 	id_movimentacao_centro_custo, "
					+ " 	saldo_baixa,"
					+ " 	saldo_encargos,"
					+ " 	saldo_descontos) "
					+ "select "
					+ " 	mcc.id_transacao, "
					+ " 	mcc.id_transacao_baixa,"
					+ " 	min(mcc.id_transacao_item) id_transacao_item, "
					+ " 	mcc.id_movimentacao_centro_custo,  "
					+ " 	round(bx.valor_baixa - round(sum(mcc.valor), 2) ,2) saldo_baixa, "
					+ " 	round(bx.valor_encargos - round(sum(mcc.valor_encargos), 2), 2) saldo_encargos,  "
					+ " 	round(bx.valor_descontos - round(sum(mcc.valor_descontos), 2), 2) saldo_descontos "
					+ " from  "
					+ " 	tb_movimentacao_centro_custo mcc "
					+ " 	inner join tb_transacao_baixa bx on bx.id_transacao_baixa = mcc.id_transacao_baixa "
					+ " 	inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ " where  "
					+ " 	" + where + " "
					+ "	group by  "
					+ " 	bx.id_transacao_baixa ";
					
			// Write-off rows start with 0 encargos and descontos, so saldo_encargos and
			// saldo_descontos equal the baixa's full amounts. Along with the value gap, these go
			// onto the single row recorded for the baixa.
			trxx.execute(queryAjusteBaixas);

			/**
			 * Atualizando os valores atrelados ajustes de baixa
			 */			
			queryAjusteBaixas = "	update "
					+ " 	fin_calcula_ajuste_baixa t "
					+ " 	inner join tb_movimentacao_centro_custo mov on mov.id_movimentacao_centro_custo = t.id_movimentacao_centro_custo "
					+ " set "
					+ " 	mov.valor = round(mov.valor + t.saldo_baixa, 2),    "
					+ "	mov.valor_encargos = round(mov.valor_encargos + t.saldo_encargos, 2),    "
					+ "	mov.valor_descontos = round(mov.valor_descontos + t.saldo_descontos, 2) "
					+ " where    "
					+ " ( "
					+ "			t.saldo_baixa <> 0          "
					+ " 	or t.saldo_encargos  <> 0          "
					+ " 	or t.saldo_descontos <> 0 "
					+ " 	) "
					+ " 	and " + where; 
			
			// The baixa's encargos and descontos now sit on that one row, which the two inserts
			// below turn into encargo and desconto rows.
			trxx.execute(queryAjusteBaixas);
			
			/**
			 * ENCARGOS baixas
			 * inserindo a movimentacao de baixas vinculado ao plano de encargos configurado
			 */
			String queryBaixaEncargos = " select " 
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, " 
					+ " 	mcc.id_transacao_item, " 
					+ " 	mcc.id_centro_custo, " 
					+ " 	case "
					+ "			when t.operacao = '+' then conf.id_plano_conta_processa_dados_encargos "
					+ " 		else conf.id_plano_conta_processa_dados_encargos_despesas "
					+ " 		end id_plano_conta, "
					+ " 	t.id_pagador id_perfil , " 
					+ " 	null id_agencia_conta , " 
					+ " 	null id_tipo_recebimento , " 
					+ " 	t.data_vencimento , " 
					+ " 	t.data_competencia, " 
					+ " 	null data_recebimento, " 
					+ " 	null data_liquidacao, " 
					+ " 	bx.data_baixa data_pagamento , " 
					+ " 	bx.data_baixa, " 
					+ " 	bx.id_transacao_baixa, " 
					+ " 	mcc.item, " 
					+ " 	t.situacao, " 
					+ " 	mcc.valor_encargos valor , " 
					+ " 	t.id_usuario_criacao, " 
					+ " 	t.id_usuario_alteracao, " 
					+ " 	t.data_criacao, " 
					+ " 	t.data_alteracao , " 
					+ " 	0 valor_convenio, " 
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	null id_transacao_recebimento, " 
					+ " 	0 is_bruto, " 
					+ " 	0 is_pagto, " 
					+ " 	1 is_encargo_desconto, " 
					+ "		1 is_encargo, " 
					+ " 	0 is_desconto, " 
					+ " 	0 is_item_dedutor, " 
					+ " 	0 is_convenio, " 
					+ " 	1 is_baixa, " 
					+ " 	null id_item_dedutor,  "
					+ " 	null id_item_convenio, " 
					+ " 	mcc.id_movimentacao_item, " 
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ "		year(bx.data_baixa) ano_pagamento, "
					+ "		month(bx.data_baixa) mes_pagamento "
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_baixa bx " 
					+ " 	inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = t.id_transacao " 
					+ " 										and mcc.id_transacao_baixa = bx.id_transacao_baixa "
					+ " 	inner join tb_config_financeiro conf on conf.id_org = t.id_org "
					+ " where "
					+ " 	mcc.is_encargo_desconto = 0 "
					+ " 	and mcc.valor_encargos > 0 "
					+ " 	and  " + where;
					
			// Encargo rows for write-offs take the recorded row's valor_encargos, on the
			// configured encargo plan, and are flagged both is_baixa and is_encargo.
			trxx.execute(queryFields + queryBaixaEncargos);
			
			
			/**
			 * DESCONTOS baixas
			 * inserindo a movimentacao de baixas vinculado ao plano de descontos configurado
			 */
			String queryBaixaDescontos = " select " 
					+ " 	@id := @id + 1 id_movimentacao_centro_custo, "
					+ " 	t.id_transacao, " 
					+ " 	mcc.id_transacao_item, " 
					+ " 	mcc.id_centro_custo, " 
					+ " 	case "
					+ "			when t.operacao = '+' then conf.id_plano_conta_processa_dados_descontos "
					+ " 		else conf.id_plano_conta_processa_dados_descontos_despesas "
					+ " 		end id_plano_conta, "
					+ " 	t.id_pagador id_perfil , " 
					+ " 	null id_agencia_conta , " 
					+ " 	null id_tipo_recebimento , " 
					+ " 	t.data_vencimento , " 
					+ " 	t.data_competencia, " 
					+ " 	null data_recebimento, " 
					+ " 	null data_liquidacao, " 
					+ " 	bx.data_baixa data_pagamento , " 
					+ " 	bx.data_baixa, " 
					+ " 	bx.id_transacao_baixa, " 
					+ " 	mcc.item, " 
					+ " 	t.situacao, " 
					+ " 	mcc.valor_descontos valor , " 
					+ " 	t.id_usuario_criacao, " 
					+ " 	t.id_usuario_alteracao, " 
					+ " 	t.data_criacao, " 
					+ " 	t.data_alteracao , " 
					+ " 	0 valor_convenio, " 
					+ " 	0 valor_encargos, " 
					+ " 	0 valor_descontos, " 
					+ " 	null id_convenio , " 
					+ " 	null id_transacao_recebimento, " 
					+ " 	0 is_bruto, " 
					+ " 	0 is_pagto, " 
					+ " 	1 is_encargo_desconto, " 
					+ "		0 is_encargo, " 
					+ " 	1 is_desconto, " 
					+ " 	0 is_item_dedutor, " 
					+ " 	0 is_convenio, " 
					+ " 	1 is_baixa, " 
					+ " 	null id_item_dedutor,  " 
					+ " 	null id_item_convenio, " 
					+ " 	mcc.id_movimentacao_item, " 
					+ " 	year(t.data_competencia) ano_competencia, "
					+ "		month(t.data_competencia) mes_competencia, "
					+ "		year(t.data_vencimento) ano_vencimento, "
					+ "		month(t.data_vencimento) mes_vencimento, "
					+ "		year(bx.data_baixa) ano_pagamento, "
					+ "		month(bx.data_baixa) mes_pagamento "
					+ " from "
					+ "		(select @id := coalesce((select max(id_movimentacao_centro_custo) from tb_movimentacao_centro_custo), 0)) nr, "
					+ " 	tb_transacao_baixa bx " 
					+ " 	inner join tb_transacao t on t.id_transacao = bx.id_transacao "
					+ " 	inner join tb_movimentacao_centro_custo mcc on mcc.id_transacao = bx.id_transacao " 
					+ " 										and mcc.id_transacao_baixa = bx.id_transacao_baixa "
					+ " 	inner join tb_config_financeiro conf on conf.id_org = t.id_org "
					+ " where "
					+ " 	mcc.is_encargo_desconto = 0 "
					+ " 	and mcc.valor_descontos > 0 "
					+ " 	and  " + where ;
					
			// Desconto rows for write-offs follow the same pattern with valor_descontos and the
			// desconto plans.
			trxx.execute(queryFields + queryBaixaDescontos);
			
			// Only a self-opened transaction is committed; otherwise the caller commits
			// everything, these inserts included.
			if(closeConnection) {
				trxx.commitTransaction();
			}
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
				if(closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}				
	}



	/**
	 * Single-transaction entry point: a null id does nothing; otherwise it reprocesses that
	 * transaction through the overload below.
	 */
	@Override
	public void processarDadosTransacaoAutomatico(Integer idTransacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		if(idTransacao == null) {
			return;
		}
		
		// The id goes in the single-id slot, with no id list.
		processarDadosTransacaoAutomatico(null, idTransacao, trxx, usuario);
	}
	/**
	 * Reprocesses derived centro data only when ConfiguracaoGratuidades sets
	 * processarDadosTransacaoAutomatico to 1; otherwise the call changes nothing. Either an id
	 * list or a single id can be given, and the Transaction is passed on unchanged.
	 */
	public void processarDadosTransacaoAutomatico(String idsTransacao, Integer idTransacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		// The configuration is read through the cache, so the setting is looked up on every call.
		ConfiguracaoGratuidades config = findByCache(new ConfiguracaoGratuidades(), usuario);
		// When enabled, the dispatch in processarDadosCentrosCusto3 still chooses between the
		// accounting movement and the conventional pipeline.
		if(config != null && Validate.eq(config.getProcessarDadosTransacaoAutomatico(), 1)) {
			processarDadosCentrosCusto3(null, idsTransacao, idTransacao, null, trxx, usuario);
		}
	}
}
