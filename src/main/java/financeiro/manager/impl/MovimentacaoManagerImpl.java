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

public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager {

    public MovimentacaoManagerImpl() throws RemoteException {
        super();
    }

    @Override
    public void zerarValorTransacaoCancelada(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
        if ((usuario == null) || (usuario.getIdUsuario() == null)) {
            throw new GenericException("Informe um Usuário para esta operação.");
        }

        // Returning early on an empty list also keeps the IN clause from being built with no ids.
        if (Validate.isEmpty(transacoes)) return;

        final String ids = base.util.StringUtil.commafyIds(transacoes, "idTransacao");

        // Only rows with status CANCELADO are zeroed. Ids of transactions in any other status are
        // accepted and left unchanged. Both the header values and every item value go to 0.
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

    @Override
    public void ajustarValorOriginalZeradoComConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
        if ((usuario == null) || (usuario.getIdUsuario() == null)) {
            throw new GenericException("Informe um Usuário para esta operação.");
        }

        if (Validate.isEmpty(transacoes)) return;

        final String ids = base.util.StringUtil.commafyIds(transacoes, "idTransacao");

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
            "	having " +
            "		id_item_aplica is not null " +
            "	) tmp " +
            "set " +
            "	ti.valor = round((tmp.valor + tmp.valor_convenios), 2) " +
            "where " +
            "	ti.id_transacao_item = tmp.id_item_aplica";
        super.executeQuery(query, usuario);
    }

    @Override
    public void ajustarPlanoContaConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
        if ((usuario == null) || (usuario.getIdUsuario() == null)) {
            throw new GenericException("Informe um Usuário para esta operação.");
        }

        if (Validate.isEmpty(transacoes)) return;

        final String ids = base.util.StringUtil.commafyIds(transacoes, "idTransacao");

        // The inner join on tb_convenio limits the update to items that carry a convenio. The join
        // on tb_plano_conta skips items whose current plano conta has no row.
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

    @Override
    public void ajustarAplicacaoConvenio(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
        if ((usuario == null) || (usuario.getIdUsuario() == null)) {
            throw new GenericException("Informe um Usuário para esta operação.");
        }

        if (Validate.isEmpty(transacoes)) return;

        final String ids = base.util.StringUtil.commafyIds(transacoes, "idTransacao");

        // The candidate items are selected through a derived table so that the update can read
        // tb_transacao_item while writing it. An item is flagged only when all of these hold: its
        // transaction has a convenio item, no non-convenio item is flagged yet, the item has no
        // convenio, and the sign of its plano conta matches the transaction (SUBTRAI maps to '-',
        // anything else to '+').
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

    @Deprecated
    @Override
    public CentroCusto addCentroCusto(CentroCusto centro,
    								  ArrayList<MovimentacaoTransacao> movimentacao,
    								  Org org, Usuario usuario) throws RemoteException, GenericException {
    	// The centre is checked before the empty-list return, so a missing centre fails even when
    	// there is nothing to add. The user is checked only when there are items.
    	if ((centro == null) || (centro.getIdCentroCusto() == null)) {
    		throw new GenericException("Informe um Centro de Custo para adicionar sobre os itens.");
    	}

    	if (Validate.isEmpty(movimentacao)) {
    		return centro;
    	}

    	if ((usuario == null) || (usuario.getIdUsuario() == null)) {
    		throw new GenericException("Informe um Usuário para esta operação.");
    	}

    	Transaction trxx = DataModulo.newTransaction();

    	try {
    		trxx.startTransaction();

    		// The user is reloaded and stamped with the org, because setDadosBasicos below takes
    		// its data from this object. A null org fails inside the try and is rethrown as
    		// GenericException.
    		usuario = (Usuario)super.findByOnlyPrimaryKey(usuario, null);
    		usuario.setId_org(org.getIdOrg());

    		for (MovimentacaoTransacao mov: movimentacao) {
    			TransacaoItem ti = new TransacaoItem();
    			ti.setIdTransacao(mov.getIdTransacao());

    			ArrayList<TransacaoItem> itens = findByOthersFields(ti, trxx, usuario);

    			for (TransacaoItem item: itens) {
    				TransacaoCentroCusto rcc = new TransacaoCentroCusto();
    				rcc.setIdTransacaoCentroCusto(super.getGen(rcc, trxx));

    				rcc.setIdCentroCusto(centro.getIdCentroCusto());
    				rcc.setIdTransacaoItem(item.getIdTransacaoItem());
    				rcc.set_centroCusto(centro.getDescricao());
    				// Percentual is stored as 0 while valor carries the whole item value.
    				rcc.setPercentual(0D);
    				rcc.setValor(item.getValor());
    				rcc.setStatus("ATIVO");
    				rcc.setId_org(org.getIdOrg());
    				rcc.setDadosBasicos(usuario, true);

    				trxx.insert(rcc, usuario);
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
    	return centro;
    }

    @Override
    public void addCentroCusto3(Integer idCentroCusto, ArrayList<Integer> idsTransacao, Org org, Usuario usuario) throws RemoteException, GenericException {
    	// This defaults to replacing the existing centres rather than filling only items that have
    	// none.
    	this.addCentroCusto3(idCentroCusto, idsTransacao, org, usuario, false);
    }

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

    	CentroCusto centro = new CentroCusto();
    	centro.setIdCentroCusto(idCentroCusto);
    	centro = (CentroCusto)this.findByPrimaryKey(centro, usuario);

    	// An id with no matching centre returns silently without touching any item.
    	if (centro == null) return;

    	boolean closeConnection = false;
    	Transaction trxx = null;

    	// trxx starts as null, so this method always opens, commits and closes its own
    	// transaction.
    	if (trxx == null) {
    		trxx = DataModulo.newTransaction();
    		closeConnection = true;
    	}

    	try {
    		trxx.startTransaction();

    		// When the flag is false, every existing centre link on these transactions is removed
    		// first, so each item ends with exactly one centre at 100%. When the flag is true,
    		// nothing is removed.
    		if (!isSomenteEmItensSemCentroCusto) {
    			removerCentroCustoTransacoes3(idsTransacao, org, trxx, usuario);
    		}

    		for (Integer idTransacao: idsTransacao) {
    			TransacaoItem ti = new TransacaoItem();
    			ti.setIdTransacao(idTransacao);

    			ArrayList<TransacaoItem> itens = findByOthersFields(ti, trxx, usuario);

    			for (TransacaoItem item: itens) {
    				// Any existing TransacaoCentroCusto row on the item, whatever its status,
    				// makes the item be skipped.
    				if (isSomenteEmItensSemCentroCusto) {
    					TransacaoCentroCusto rcc = new TransacaoCentroCusto();
    					rcc.setIdTransacaoItem(item.getIdTransacaoItem());

    					Integer qtde = countNumberRowsQuery(rcc.toSelect(), usuario, trxx);

    					if ((qtde != null) && (qtde > 0)) {
    						continue;
    					}
    				}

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

    		if (closeConnection) {
    			// The derived cost-centre data is reprocessed inside the same transaction before
    			// the commit. A failure there rolls back the inserts as well.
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

    		// The user is reloaded inside the same transaction used for the deletes.
    		usuario = (Usuario)super.findByOnlyPrimaryKey(usuario, trxx, null);

    		for (MovimentacaoTransacao mov: movimentacao) {
    			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
    			tcc.set_idTransacao(mov.getIdTransacao());

    			// This finds links through the transaction id, so it removes every centre on every
    			// item of that transaction.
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

    @Override
    public void removerCentroCustoTransacoes3(ArrayList<Integer> idsTransacao, Org org, Transaction trxx, Usuario usuario) throws RemoteException, GenericException {
    	if (Validate.isEmpty(idsTransacao)) {
    		return;
    	}

    	if ((usuario == null) || (usuario.getIdUsuario() == null)) {
    		throw new GenericException("Informe um Usuário para esta operação.");
    	}

    	boolean closeConnection = false;

    	// A transaction passed in by the caller stays the caller's responsibility. This method
    	// then neither commits, closes, nor reprocesses the data, but a failure still rolls that
    	// transaction back.
    	if (trxx == null) {
    		trxx = DataModulo.newTransaction();
    		closeConnection = true;
    	}

    	try {
    		trxx.startTransaction();

    		for (Integer idTransacao: idsTransacao) {
    			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
    			tcc.set_idTransacao(idTransacao);

    			ArrayList<TransacaoCentroCusto> centros = super.findByOthersFields(tcc, trxx, usuario);

    			for (TransacaoCentroCusto cc: centros) {
    				trxx.delete(cc, usuario);
    			}
    		}

    		// Reprocessing and commit happen only when this method opened the transaction itself.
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

    		RateioCentroCusto rateioCC = new RateioCentroCusto();
    		rateioCC.setIdRateio(rateio.getIdRateio());

    		ArrayList<RateioCentroCusto> centrosCusto = new ArrayList<RateioCentroCusto>();

    		// The rateio centres are read once and reused for every item. A rateio with no centres
    		// inserts nothing and leaves the items unsplit.
    		centrosCusto = this.findByOthersFields(rateioCC, trxx, usuario);

    		for (MovimentacaoTransacao mov: movimentacao) {
    			TransacaoItem item = new TransacaoItem();
    			item.setIdTransacao(mov.getIdTransacao());

    			ArrayList<TransacaoItem> itens = findByOthersFields(item, trxx, usuario);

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

                        // Centres with a null or non-positive percentage keep valor 0 and add
                        // nothing to the total. They can still be picked as the first centre that
                        // takes the rounding difference.
                        if ((tcc.getPercentual() != null) && (tcc.getPercentual() > 0)) {
                        	// The product keeps 4 decimals and only the division rounds to 2, so
                        	// each share is rounded once. For example, 33.33 × 10.00 = 333.3, and
                        	// 333.3 / 100 gives 3.33.
                        	double v = FinanceiroUtil.multiplica(tcc.getPercentual(), ti.getValor(), 4);
                        	v = FinanceiroUtil.divide(v, 100D, 2);

                        	tcc.setValor(v);

                        	total = FinanceiroUtil.soma(v, total, 2);
                        }

                        trxx.insert(tcc, usuario);

                        // The first centre is the one inserted first, so it is written twice:
                        // inserted here and updated after the loop.
                        if (tccBak == null) {
                        	tccBak = tcc;
                        }
                    }

                    // Rateio Inconsistente, verificar a diferença mandar para o primeiro centro de custo
                    if ((tccBak != null) && (tccBak.getValor() != null)) {
                    	// Rounding the shares can leave the total short of or over the item value,
                    	// and the first centre absorbs the difference. With an item of 10.00 split
                    	// 33.33/33.33/33.34, each share rounds to 3.33, the total is 9.99, and the
                    	// first centre becomes 3.34.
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

}
