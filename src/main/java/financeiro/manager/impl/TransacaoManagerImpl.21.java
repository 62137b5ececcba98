package financeiro.manager.impl;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.MovimentoCheque;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoDetalhe;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.TransacaoReferenciada;
import financeiro.persistencia.tables.Transferencia;
import financeiro.persistencia.tables.historico.TransacaoHistoricoRegistro;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Server-side manager for financial transactions (Transacao). It handles settlement cancellation,
 * charge and discount calculation, discount links, date changes and cheque reversal. Multi-step
 * writes run in a Transaction that is rolled back and rethrown as GenericException on failure.
 */
public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {

    /**
     * Undoes the settlement of one transaction inside its own database transaction. Only the first
     * item of type BAIXA is removed. When there is none, nothing changes, but the empty
     * transaction is still committed.
     */
    @Override
    public void cancelaBaixarTransacao(Integer idTransacao, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (idTransacao == null) {
            throw new GenericException("Nenhum código transação informada para cancelar a baixa");
        }

        Transacao t;
        Transaction trx = DataModulo.newTransaction();
        try {
            trx.startTransaction();
            t = new Transacao(idTransacao);
            t = (financeiro.persistencia.tables.Transacao) findByOnlyPrimaryKey(t, trx, usuario);
            TransacaoItem item = new TransacaoItem();
            item.setIdTransacao(t.getIdTransacao());
            item.setTipo("BAIXA");

            ArrayList<TransacaoItem> itemBaixa = (ArrayList<TransacaoItem>) findByOthersFields(item, trx, usuario);
            if (itemBaixa != null
                    && itemBaixa.size() != 0) {
                // The cost-centre rows of the BAIXA item are deleted before the item itself, all
                // inside trx, so a failure leaves both in place.
                TransacaoCentroCusto tcc = new TransacaoCentroCusto();
                tcc.setIdTransacaoItem(itemBaixa.get(0).getIdTransacaoItem());
                List<TransacaoCentroCusto> centrosCustos = findByOthersFields(tcc, trx, usuario);
                for (TransacaoCentroCusto aux : centrosCustos) {
                    trx.delete(aux, usuario);
                }
                trx.delete(itemBaixa.get(0), usuario);

                TransacaoItem it = new TransacaoItem();
                it.setIdTransacao(t.getIdTransacao());
                // Totals are recomputed from the items left after the deletion. The value is then
                // set to the removed BAIXA item's value and the situation goes back to ABERTO.
                ArrayList itens = (ArrayList<TransacaoItem>) super.findByOthersFields(it, trx, usuario);
                t = calculaTransacao4(t, itens, null, null, false);
                t.setValor(itemBaixa.get(0).getValor());
                t.setSituacao(Transacao.ABERTO);

                trx.update(t, usuario);
            }
            trx.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }
    }

    /**
     * Each installment is cancelled in its own transaction. An exception stops the loop, and the
     * installments already processed stay committed.
     */
    @Override
    public void cancelaBaixarTransacao(ArrayList<Transacao> parcelasBaixar, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        for (Transacao transacao : parcelasBaixar) {
            cancelaBaixarTransacao(transacao.getIdTransacao(), usuario);

        }
    }

    /**
     * Returns a new list. A null input gives an empty list rather than an error. Each element's
     * amounts are overwritten in place.
     */
    @Override
    public ArrayList<Transacao> carregaEncargosEDescontos(ArrayList<Transacao> transacoes, Date dataRecebimento, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (transacoes == null) {
            return new ArrayList<Transacao>();
        }

        // User id and org id are required up front, even if no element ends up being calculated.
        if (usuario == null
            || usuario.getIdUsuario() == null
            || usuario.getId_org() == null) {
            throw new GenericException("O usuário e o código da org do usuário são obrigatórios para calcular os encargos e descontos das transações.");
        }

        ArrayList<Transacao> transacoesCalculadas = new ArrayList<>();
        for (Transacao t : transacoes) {
            // Reset first, so a transaction that skips the calculation never keeps amounts from an
            // earlier call.
            t.setValorAPagar(0.0);
            t.setValorEncargos(0.0);
            t.setValorDescontos(0.0);
            t.setValorDevedor(0.0);
            // Only ABERTO and PARCIAL transactions are calculated. Unlike the single-transaction
            // overload, the status is not checked here.
            if (Transacao.ABERTO.equals(t.getSituacao())
                || Transacao.PARCIAL.equals(t.getSituacao())) {
                try {
                    t = calculaEncargosEDescontos(t, null, null, null, dataRecebimento, usuario);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GenericException(e);
                }

            }
            // PAGO or BAIXADA transactions, or ones with a value of zero or less, always report
            // nothing to pay, whatever the calculation produced. valorDevedor is left as
            // calculated.
            if (Transacao.PAGO.equals(t.getSituacao())
                || Transacao.BAIXADA.equals(t.getSituacao())
                || t.getValor() <= 0) {
                t.setValorAPagar(0.0);
                t.setValorEncargos(0.0);
                t.setValorDescontos(0.0);
            }
            if (t != null) {
                transacoesCalculadas.add(t);
            }
        }
        return transacoesCalculadas;
    }

    @Override
    public ArrayList<Transacao> carregaEncargosEDescontos(ArrayList<Transacao> transacoes, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        return carregaEncargosEDescontos(transacoes, DateUtil.getSQLDate(), usuario);
    }

    @Override
    public Transacao carregaEncargosEDescontos(Transacao transacao, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        return carregaEncargosEDescontos(transacao, DateUtil.getSQLDate(), usuario);
    }

    /**
     * Returns null for a null or unsaved transaction. Charges and discounts are calculated only
     * when the situation is ABERTO or PARCIAL and the status is ATIVO. Otherwise the payable,
     * charge and discount amounts are zeroed.
     */
    @Override
    public Transacao carregaEncargosEDescontos(Transacao transacao, Date dataRecebimento, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (transacao == null || transacao.getIdTransacao() == null) {
            return null;
        }
        if (StringUtil.in(transacao.getSituacao(), Transacao.ABERTO, Transacao.PARCIAL)
            && Transacao.ATIVO.equals(transacao.getStatus())) {
            transacao = calculaEncargosEDescontos(transacao, null, null, null, dataRecebimento, usuario);
        } else {
            transacao.setValorAPagar(0.0);
            transacao.setValorEncargos(0.0);
            transacao.setValorDescontos(0.0);
        }
        return transacao;
    }

    /**
     * Builds the detail view in separate reads, outside any transaction. Items, charges and
     * discounts are loaded unfiltered. Receipts and settlements are loaded only when active.
     */
    @Override
    public TransacaoDetalhe findTransacaoDetalhe(Transacao transacao, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (transacao == null) {
            return null;
        }
        TransacaoDetalhe detalhe = new TransacaoDetalhe(transacao);

        TransacaoItem item = new TransacaoItem(transacao.getIdTransacao());
        detalhe.setItens((ArrayList<TransacaoItem>) findByOthersFields(item, usuario));

        TransacaoEncargo encargo = new TransacaoEncargo();
        encargo.setIdTransacao(transacao.getIdTransacao());
        detalhe.setEncargos((ArrayList<TransacaoEncargo>) findByOthersFields(encargo, usuario));

        TransacaoDesconto desconto = new TransacaoDesconto();
        desconto.setIdTransacao(transacao.getIdTransacao());
        detalhe.setDescontos((ArrayList<TransacaoDesconto>) findByOthersFields(desconto, usuario));

        TransacaoRecebimento tr = new TransacaoRecebimento(transacao.getIdTransacao());
        tr.setStatus("ATIVO");
        detalhe.setRecebimentos((ArrayList<TransacaoRecebimento>) findByOthersFields(tr, usuario));

        TransacaoBaixa bx = new TransacaoBaixa();
        bx.setIdTransacao(transacao.getIdTransacao());
        bx.setStatus(Transacao.ATIVO);
        detalhe.setBaixas((ArrayList<TransacaoBaixa>) findByOthersFields(bx, usuario));

        // References are looked up only when the transaction has an id.
        if (transacao.getIdTransacao() != null) {
            TransacaoReferenciada ref = new TransacaoReferenciada();
            ref.setIdTransacao(transacao.getIdTransacao());
            detalhe.setReferencias(findByOthersFields(ref, usuario));
        }

        return detalhe;
    }

    @Override
    public ArrayList<Desconto> findDescontosTransacoes(ArrayList<Transacao> transacoes, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        // Selects every Desconto linked through tb_transacao_desconto to any of the given
        // transactions. The ids are inlined into the SQL text.
        String ids = StringUtil.commafyIds(transacoes, "idTransacao");
        return (ArrayList<Desconto>) findByOthersFields(
            new Desconto()
            , usuario
            , " id_desconto in (select td.id_desconto from tb_transacao_desconto td where td.id_transacao in (" + ids + ")) "
            , ""
            , null
        );
    }

    @Override
    public void removerDescontosTransacoes(ArrayList<Transacao> transacoes, Desconto desconto, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        for (Transacao transacao : transacoes) {
            TransacaoDesconto td = new TransacaoDesconto();
            td.setIdTransacao(transacao.getIdTransacao());
            td.setIdDesconto(desconto.getIdDesconto());
            // The open boletos of a transaction are cancelled only when a link was actually
            // removed. An SQLException while cancelling is printed, and the link deletion stays.
            td = (TransacaoDesconto) findByPrimaryKey(td, usuario);
            if (td != null) {
                delete(td, usuario);

                BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
                ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, null, usuario);
                try {
                    bm.cancelarBoletos(boletos, null, usuario);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void adicionarDescontosTransacoes(ArrayList<Transacao> transacoes, Desconto desconto, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        for (Transacao transacao : transacoes) {
            // Each transaction gets its own one-element list with the same Desconto.
            ArrayList<Desconto> descontos = new ArrayList<>();
            descontos.add(desconto);
            this.insertTransacaoDescontos(transacao, descontos, usuario);
        }
    }

    @Override
    public void adicionarDescontosPesquisaTransacoes(ArrayList<PesquisaTransacao> pesquisaTransacoes, Desconto desconto, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        for (PesquisaTransacao pesquisaTransacao : pesquisaTransacoes) {
            Transacao t = new Transacao();
            t.setIdTransacao(pesquisaTransacao.getIdTransacao());
            // PesquisaTransacao only supplies the id, so the full transaction is loaded before the
            // link is inserted.
            t = (Transacao) super.findByOnlyPrimaryKey(t, usuario);

            ArrayList<Desconto> descontos = new ArrayList<>();
            descontos.add(desconto);
            this.insertTransacaoDescontos(t, descontos, usuario);
        }
    }

    @Override
    public void alterarDataSpc(Transacao transacao, Date novaDataSpc, Usuario usuario) throws GenericException, java.rmi.RemoteException {
        if (transacao == null || transacao.getIdTransacao() == null) {
            throw new GenericException("Nenhuma transação informada para alterar a data de SPC");
        }

        // Open boletos are cancelled first, then the history is written, then the date is changed.
        // These are separate calls with no shared transaction.
        BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
        ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, null, usuario);
        bm.cancelarBoletos(boletos, usuario);

        TransacaoHistoricoRegistro historico = new TransacaoHistoricoRegistro();
        // The history entry captures the object as passed in, before the reload below.
        historico.setObject(transacao, usuario);
        historico.setTipo("ALTERACAO_DATA_SPC");
        historico.setData(new Date(Calendar.getInstance().getTimeInMillis()));
        insert(historico, usuario);

        Transacao t = new Transacao(transacao.getIdTransacao());
        // The transaction is reloaded so that only the SPC date changes and every other field
        // comes from the database.
        Transacao trx = (Transacao) this.findByOnlyPrimaryKey(t, usuario);
        trx.setDataSpcSerasa(novaDataSpc);
        update(trx, usuario);
    }

    @Override
    public void alterarDataProtestado(Transacao transacao, Date novaDataProtestado, Usuario usuario) throws GenericException, java.rmi.RemoteException {
        if (transacao == null || transacao.getIdTransacao() == null) {
            throw new GenericException("Nenhuma transação informada para alterar a data de protesto");
        }
        
        BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
        ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, null, usuario);
        bm.cancelarBoletos(boletos, usuario);

        TransacaoHistoricoRegistro historico = new TransacaoHistoricoRegistro();
        historico.setObject(transacao, usuario);
        historico.setTipo("ALTERACAO_DATA_PROTESTADO");
        historico.setData(new Date(Calendar.getInstance().getTimeInMillis()));
        insert(historico, usuario);

        Transacao t = new Transacao(transacao.getIdTransacao());
        Transacao trx = (Transacao) this.findByOnlyPrimaryKey(t, usuario);
        trx.setDataProtestado(novaDataProtestado);
        update(trx, usuario);

    }

    @Override
    public Transacao updateProtestadoTransacao(Integer idTransacao, Integer novoValor, Usuario usuario) throws GenericException, java.rmi.RemoteException {

        if (idTransacao == null) {
            return null;
        }
        // is_protestado is written with direct SQL, bypassing the entity update. The record is
        // reloaded afterwards for that reason.
        StringBuffer sb = new StringBuffer();
        sb.append("update " + Util.getTableName(Transacao.class) + " ");
        sb.append("set is_protestado=" + novoValor + " ");
        sb.append("where id_transacao = " + idTransacao);
        QueryFactory.getInstance().newInstance(Transacao.class).executeQuery(sb.toString(), usuario);

        // The protest date is stamped only when it is still null. Marking a transaction protested
        // again keeps its first date.
        if (novoValor == 1) {
            sb = new StringBuffer();
            sb.append("update " + Util.getTableName(Transacao.class) + " ");
            sb.append("set data_protestado = current_timestamp ");
            sb.append("where id_transacao = " + idTransacao + " and data_protestado is null");
        }
        QueryFactory.getInstance().newInstance(Transacao.class).executeQuery(sb.toString(), usuario);

        // Recarrega a transação após o update direto no BD
        Transacao t2 = new Transacao();
        t2.setIdTransacao(idTransacao);
        return (Transacao) findByOnlyPrimaryKey(t2, usuario);

    }

    @Override
    public void estornarChqeueComRecebimentos(Cheque cheque, String motivo, Usuario usuario) throws java.rmi.RemoteException, GenericException {
        if (cheque == null || cheque.getIdCheque() == null) {
            throw new GenericException("Nenhum cheque informado para o estorno dos recebimentos.");
        }
        if (usuario == null || usuario.getIdUsuario() == null || usuario.getId_org() == null) {
            throw new GenericException("Nenhum usuário informado");
        }

        // All receipt cancellations, the cheque update and the deletions share trxx. Any failure
        // rolls back every one of them.
        Transaction trxx = DataModulo.newTransaction();
        try {
            trxx.startTransaction();
            ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
            config.setId_org(usuario.getId_org());
            config = (ConfiguracaoFinanceiro) findByCache(config, usuario);
            // NFS-e validation on receipt cancellation stays on unless the org's financial
            // configuration sets the skip flag to 1.
            boolean isValidarNfseAutorizada = !Validate.eq(config.getNaoValidarNfseCancelamentoTransacao(), 1);

            TransacaoRecebimento tr = new TransacaoRecebimento();
            tr.setIdCheque(cheque.getIdCheque());
            tr.set_idCheque(cheque.getIdCheque());
            tr.setStatus(Transacao.ATIVO);
            ArrayList<TransacaoRecebimento> recebimentos = new ArrayList<>();
            recebimentos = (ArrayList<TransacaoRecebimento>) findByOthersFields(tr, usuario);
            // The reason is stored on each receipt before it is cancelled with the same reason and
            // timestamp.
            for (TransacaoRecebimento tr2 : recebimentos) {
                tr2.setMotivo(motivo);
                trxx.update(tr2, usuario);
                cancelarRecebimento(tr2, motivo, DateUtil.getTimestamp(), usuario, trxx, isValidarNfseAutorizada);
            }
            cheque.setSituacao(Cheque.ESTORNADO);
            // Cancela a baixa do cheque
            cheque.setDataBaixa(null);
            // Registra a data do estorno
            cheque.setDataEstorno(DateUtil.getTimestamp());
            cheque.setDadosBasicos(usuario, false);

            
            // The cheque takes the bank account of the first active receipt. With no receipts it
            // keeps its current account.
            if(!recebimentos.isEmpty()) {                
                cheque.setIdAgenciaConta(recebimentos.get(0).getIdAgenciaConta());
            }

            trxx.update(cheque, usuario);

            // Exclui as transferências e os movimentos do cheque
            Transferencia t = new Transferencia();
            t.setIdCheque(cheque.getIdCheque());
            // Both lists are read before any delete. Cheque movements are removed first, then
            // transfers.
            ArrayList<Transferencia> transferencias = (ArrayList<Transferencia>) findByOthersFields(t, trxx, usuario);
            MovimentoCheque mc = new MovimentoCheque();
            mc.setIdCheque(cheque.getIdCheque());
            ArrayList<MovimentoCheque> movs = findByOthersFields(mc, trxx, usuario);
            for (MovimentoCheque mov : movs) {
                trxx.delete(mov, usuario);
            }

            for (Transferencia transferencia : transferencias) {
                trxx.delete(transferencia, usuario);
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
    public void alterarDataCompetencia(Transacao transacao, Date dataCompetenciaNova, Usuario usuario) throws GenericException, RemoteException {
        alterarDataCompetencia(transacao, dataCompetenciaNova, usuario, null);
    }

    /**
     * When trxx is null, a transaction is created here, committed and closed. A caller-supplied
     * transaction is started but neither committed nor closed, so the caller must commit it. On
     * failure it is rolled back here, including the caller's earlier work.
     */
    public void alterarDataCompetencia(Transacao transacao, Date dataCompetenciaNova, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
        if (transacao == null || transacao.getIdTransacao() == null) {
            throw new GenericException("Nenhuma transação informada para alterar a data de competência");
        }
        // The consolidated check uses the object as passed in and runs before any database access.
        if (isConsolidado(transacao)) {
            throw new GenericException("Não é permitido alterar a data de vencimento de uma transação consolidada.");
        }
        boolean closeConnection = false;
        if (trxx == null) {
            trxx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            trxx.startTransaction();
            // The record is reloaded inside trxx so that only the competence date is changed.
            Transacao trans = (Transacao) findByOnlyPrimaryKey(transacao, trxx, usuario);
            trans.setDataCompetencia(dataCompetenciaNova);
            trxx.update(trans, usuario);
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

}
