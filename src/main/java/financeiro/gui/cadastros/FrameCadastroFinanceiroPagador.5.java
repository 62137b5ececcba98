package financeiro.gui.cadastros;

import base.Application;
import base.beansutils.GenericListener;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.cartao.FrameCadastroCartaoCreditoDadosPagamento;
import financeiro.gui.cadastros.swa.pay.FrameQRCodeViewer;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.consultas.FrameConsultaPagadorAcordoFinanceiro;
import financeiro.gui.consultas.FrameConsultaPagadorAcordoFinanceiroDespesa;
import financeiro.gui.lov.PagadorLov;
import financeiro.gui.table.renderers.OrigemParcelaCellRenderer;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;

/**
 * Payer screen for installments, cancellation history, settlement, card and PIX payment. Access is
 * bound to the form permission key in the annotation, so renaming the key changes who can open it.
 */
@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro
        implements GenericListener, IFrameParametros {

    protected TableBase tbParcelas;
    protected PagadorLov lovPagador;
    protected TableBase tableTransacoesCanceladas;
    protected TableBase tableBoletosCancelados;
    protected TableBase tableRecebimentosCancelados;

    /**
     * Colors one cell by its row's transaction, so every column that calls this turns red
     * together. Only rows in ABERTO or POR_CONTA whose due date compares as earlier than today
     * (result 1) are marked overdue.
     */
    public void updateLineRenderer(final JTable table, final int row, Component comp,
                                   final boolean isSelected) {

        Transacao transacao = (Transacao) (((TableBase) table).getDados().get(row));
        // Renderer components are reused across cells, so the color is reset to black first.
        // Otherwise red from an earlier row would carry over.
        comp.setForeground(Color.BLACK);

        if ((transacao != null) && (Transacao.ABERTO.equals(transacao.getSituacao())
                || Transacao.POR_CONTA.equals(transacao.getSituacao()))
                && (DateUtil.compareOnlyDates(DateUtil.getSQLDate(),
                transacao.getDataVencimento()) == 1)) {

            comp.setForeground(Color.RED);
        }

    }

    /**
     * Reloads the three cancellation history tables for the selected payer.
     */
    public void listarHistoricoCancelamentos() {

        // The tables are cleared before the payer check, so with no payer selected they stay empty
        // rather than showing the previous payer.
        tableTransacoesCanceladas.clear();
        tableBoletosCancelados.clear();
        tableRecebimentosCancelados.clear();

        if (lovPagador.getObject() == null) {
            return;
        }

        Perfil perfil = (Perfil) (lovPagador.getObject());

        try {

            Transacao transacao = new Transacao();
            // A transaction counts for the payer when the payer is either its pagador or its
            // responsavel. The same fragment is reused for the receipts query.
            String wherePagador = " (t.id_pagador = " + perfil.getIdPerfil()
                    + " or t.id_responsavel = " + perfil.getIdPerfil() + ") ";

            // Both CANCELADO and ACORDADO transactions go into the "cancelled" table.
            String where = " t.status in ('" + Transacao.CANCELADO + "', '" + Transacao.ACORDADO
                    + "')  and " + wherePagador;

            // The origin filter is added only when an origin is set. An empty origin lists every
            // origin.
            if (!Validate.isNullOrEmpty(getOrigem())) {

                where += " and t.origem = '" + getOrigem() + "' ";
            }

            @SuppressWarnings("unchecked")
            ArrayList<Transacao> transacoes = with().findByOthersFields(transacao, Session.getUsuario(),
                    where, (" t.data_vencimento "), null);

            tableTransacoesCanceladas.setDados(transacoes);

            // Cancelled boletos are matched only by status and pagador id. Neither the origin
            // filter nor the responsavel match applies here.
            Boleto boleto = new Boleto();
            boleto.setStatus("CANCELADO");
            boleto.setIdPagador(perfil.getIdPerfil());

            @SuppressWarnings("unchecked")
            ArrayList<Boleto> boletos = with().findByOthersFields(boleto, Session.getUsuario(), "",
                    (" b.data_vencimento "), null);

            tableBoletosCancelados.setDados(boletos);

            // Receipts with status INATIVO are the cancelled ones shown in the third table.
            TransacaoRecebimento tr = new TransacaoRecebimento();
            tr.setStatus("INATIVO");

            @SuppressWarnings("unchecked")
            ArrayList<TransacaoRecebimento> recebimentos = with().findByOthersFields(tr, Session.getUsuario(),
                    wherePagador, (" tr.data_recebimento "), null);

            tableRecebimentosCancelados.setDados(recebimentos);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Installs renderers and editors on the installment table. Most columns delegate to
     * updateLineRenderer, so overdue rows show red across the whole line.
     */
    public void addRenderesTableParcelas() {

        tbParcelas.getColumn("Nr.").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // The due date column is edited with a date editor. Its renderer is installed further
        // down.
        tbParcelas.getColumn("Vecto.").setCellEditor(new DateCellEditor());

        tbParcelas.getColumn("Original").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // The value column does not use the overdue coloring. Its text color follows the
        // operation: blue for RECEITA, red for DESPESA, black otherwise.
        tbParcelas.getColumn("Valor").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                Transacao transacao = (Transacao) (((TableBase) table).getDados().get(row));

                if (transacao != null) {

                    if (Transacao.RECEITA.equals(transacao.getOperacao())) {

                        comp.setForeground(Color.BLUE);
                    } else if (Transacao.DESPESA.equals(transacao.getOperacao())) {

                        comp.setForeground(Color.RED);
                    } else {

                        comp.setForeground(Color.BLACK);
                    }

                    // Background marks the origin: yellow for REEMBOLSO or CREDITO, green for
                    // REEMBOLSO_CONVENIO. Other rows get the normal background explicitly, because
                    // the reused component would otherwise keep the last tint.
                    if (Transacao.REEMBOLSO.equals(transacao.getOrigem())
                            || Transacao.CREDITO.equals(transacao.getOrigem())) {

                        comp.setBackground(new Color(255, 255, 153));
                    } else if (Transacao.REEMBOLSO_CONVENIO.equals(transacao.getOrigem())) {

                        comp.setBackground(new Color(169, 242, 188));
                    } else if (isSelected) {

                        comp.setBackground(table.getSelectionBackground());
                    } else {

                        comp.setBackground(table.getBackground());
                    }
                }

                return comp;
            }
        });

        tbParcelas.getColumn("Pago").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Pago+Enc").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
        // NF and AC are edited as checkboxes through the table's Boolean editor.
        tbParcelas.getColumn("NF").setCellEditor(tbParcelas.getDefaultEditor(Boolean.class));
        tbParcelas.getColumn("AC").setCellEditor(tbParcelas.getDefaultEditor(Boolean.class));
        // Column widths come from getTableParcelasSize.
        tbParcelas.setColumnSize(getTableParcelasSize());
        tbParcelas.getColumn("Devedor").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Dev+Enc").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Encargos").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Descontos").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Vecto.").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Descrição").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        tbParcelas.getColumn("Origem").setCellRenderer(new OrigemParcelaCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // Sign column: a bold 16pt "+/-" marker, blue for RECEITA and red for any other string
        // value. It also shows an icon when the transaction has a responsavel.
        tbParcelas.getColumn("+/-").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable tableB, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Transacao transacao = (Transacao) (((TableBase) tableB).getDados().get(row));

                ImageIcon icon = null;

                // Rows with a responsavel get the payer icon. All others get a blank icon, so the
                // reused label never keeps a stale icon.
                if (transacao.getIdResponsavel() != null) {

                    icon = Imagens.getInstance().createIcon("icone-pagador-tabela.png");
                } else {

                    icon = Imagens.getInstance().createIcon("blank.png");
                }

                // Icon and text are set before the superclass call, which then applies the usual
                // cell state to the same label.
                this.setIcon(icon);
                this.setText((String) value);

                Component comp =
                        super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);

                comp.setFont(new Font("SansSerif", Font.BOLD, 16));

                if (value != null) {

                    if (value instanceof String) {

                        if (Transacao.RECEITA.equals((String) value)) {

                            comp.setForeground(Color.BLUE);
                        } else {

                            comp.setForeground(Color.RED);
                        }
                    }
                }

                return comp;
            }
        });

        tbParcelas.getColumn("ID").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                updateLineRenderer(table, row, comp, isSelected);
                return comp;
            }
        });

        // The SCPC/S and protest dates are editable and keep the default colors, unaffected by the
        // overdue state.
        tbParcelas.getColumn("Data SCPC/S").setCellEditor(new DateCellEditor());

        tbParcelas.getColumn("Data SCPC/S").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                return comp;
            }
        });

        tbParcelas.getColumn("Data Protestado").setCellEditor(new DateCellEditor());

        tbParcelas.getColumn("Data Protestado").setCellRenderer(new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row,
                                                           final int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                return comp;
            }
        });
    }

    /**
     * Builds the payer picker. Choosing a payer reloads the installments and then refreshes the
     * payer data. The code field is hidden, so only the lookup part is visible.
     */
    protected PagadorLov newInstanceLovPagador() {
        PagadorLov lov = new PagadorLov() {

            @Override
            public void eventSelection(Object objeto) {

                listarParcelas();
                refreshPagador();
            }
        };

        lov.getTfCodigo().setVisible(false);
        return lov;
    }

    /**
     * Opens the receivable entry for the selected payer and reloads the transactions when it
     * reports a result. With no payer selected this does nothing and shows no message.
     */
    protected void contaReceberServico() {

        if (lovPagador.getObject() != null) {

            IResultConsulta result = new IResultConsulta() {

                @Override
                public void resultConsulta(Object obj) {

                    refreshTransacoes();
                }
            };

            FrameCadastroContaReceber3 fc = new FrameCadastroContaReceber3(Application.getFramePrincipal(),
                    true, result);
            fc.setPagador(lovPagador.getObject());
            GuiSecurity.show(this, fc);
        }
    }

    /**
     * Settles the selected installments that are ABERTO. Selected rows in any other situation are
     * silently left out.
     */
    protected void baixarParcela() {

        ArrayList<Transacao> parcelas = tbParcelas.getSelectedItens();

        ArrayList<Transacao> parcelasBaixar = new ArrayList<Transacao>();

        for (Transacao transacao : parcelas) {

            if (transacao.getSituacao().equals(Transacao.ABERTO)) {

                parcelasBaixar.add(transacao);
            }
        }

        if (parcelasBaixar != null && parcelasBaixar.size() > 0) {

            FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true,
                    "Informe a observação sobre a baixa da(s) Parcela(s)...");
            // The motive is read right after the dialog is shown. This relies on it having been
            // opened as modal (true).
            new FrameConfig(this, frame);

            String motivoObs = frame.getMotivo();
            frame.dispose();

            try {

                // An empty motive is treated as giving up: nothing is settled, no message is shown
                // and the lists are not reloaded.
                if (!Validate.isNullOrEmpty(motivoObs)) {

                    // Settlements are booked to the chart-of-accounts entry from the financial
                    // profile config. The lists are reloaded only when this call succeeds.
                    getTransacaoManager().baixarTransacao(parcelasBaixar,
                            FinanceiroPerfil.getConfig().getIdPlanoContaBaixaTransacao(), motivoObs,
                            Session.getUsuario());

                    listarParcelas();
                    listarItens();
                }
            } catch (Exception e) {
                e.printStackTrace();

                MessagesDialog.showException(this, e);
            }

        } else {

            MessagesDialog.errorMessage(this, "Selecione uma ou mais Parcelas Abertas para realizar a Baixa!");
        }
    }

    /**
     * Reverts selected BAIXADA installments back to open, after a yes/no confirmation.
     */
    protected void cancelarBaixaParcela() {

        ArrayList<Transacao> parcelas = tbParcelas.getSelectedItens();

        ArrayList<Transacao> parcelasBaixar = new ArrayList<Transacao>();

        for (Transacao transacao : parcelas) {

            if (transacao.getSituacao().equals(Transacao.BAIXADA)) {

                parcelasBaixar.add(transacao);
            }
        }

        if (parcelasBaixar != null && parcelasBaixar.size() > 0) {

            try {

                if (MessagesDialog.confirmMessageSimNao(this, "Atenção",
                        "As parcelas selecionadas ficarão em Aberto.\nDeseja cancelar as baixas?")) {

                    getTransacaoManager().cancelaBaixarTransacao(parcelasBaixar, Session.getUsuario());
                }

            } catch (Exception e) {
                e.printStackTrace();

                MessagesDialog.showException(this, e);
            }

            // The lists are reloaded even when the user declines or the reversal fails.
            listarParcelas();

            listarItens();

        } else {

            MessagesDialog.errorMessage(this,
                    "Seleciona uma ou mais Parcelas Baixadas para realizar o Cancelamento da  Baixa!");
        }
    }

    /**
     * Opens card payment data for the selected payer. A payer is required first.
     */
    protected void cartaoCredito() {

        if (lovPagador.getObject() == null) {

            MessagesDialog.informMessage(this, "Selecione um Pagador Primeiro");

            return;
        }

        FrameCadastroCartaoCreditoDadosPagamento fc =
                new FrameCadastroCartaoCreditoDadosPagamento(this, true, lovPagador.getObject());

        new FrameConfig(this, fc);
    }

    /**
     * Shows the payer's agreements, then reloads the transactions after the dialog closes, so
     * changes made there show up.
     */
    protected void visualizarAcordosRealizados() {

        if (lovPagador.getObject() == null) {

            MessagesDialog.informMessage(this, "Selecione um Pagador primeiro.");
            return;
        }

        new FrameConfig(this, new FrameConsultaPagadorAcordoFinanceiro(this, true, lovPagador.getObject()));

        refreshTransacoes();
    }

    /**
     * Same as the agreement view, for expense agreements.
     */
    protected void visualizarAcordosDespesaRealizados() {

        if (lovPagador.getObject() == null) {

            MessagesDialog.informMessage(this, "Selecione um Pagador primeiro.");
            return;
        }

        new FrameConfig(this,
                new FrameConsultaPagadorAcordoFinanceiroDespesa(this, true, lovPagador.getObject()));

        refreshTransacoes();
    }

    /**
     * Creates a PIX charge for exactly one selected installment and shows its QR code.
     */
    protected void pix() {

        try {
            if (tbParcelas.getOnlySelectedItem() == null) {
                MessagesDialog.errorMessage("Selecione uma transação");
                return;
            }

            Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();

            // Installments flagged 1 for collection agency cannot be paid by PIX. A null flag is
            // allowed.
            if (transacao.getIsAssessoriaCobranca() != null && transacao.getIsAssessoriaCobranca() == 1) {
                MessagesDialog.informMessage(this,
                        "Não foi possível realizar o pagamento via PIX, pois a parcela está em Acessoria de Cobrança");
                return;
            }

            // The charge requires at least one item on the transaction.
            TransacaoItem ti = new TransacaoItem();
            ti.setIdTransacao(transacao.getIdTransacao());
            ArrayList<TransacaoItem> tis = with().findByOthersFields(ti, Session.getUsuario());
            if (tis.size() < 1) {
                MessagesDialog.warningMessage("Não é possível gerar o PIX da transação com vencimento "
                        + DateUtil.getDataFormat(transacao.getDataVencimento(), "dd/MM/yyyy")
                        + ", pois não possui itens.");
                return;
            }

            // Only ACTIVE gateways are offered. With none, no charge is created.
            PixGateway pg = new PixGateway();
            pg.setStatus(Status.ATIVO);
            ArrayList<PixGateway> contas = with().findByOthersFields(pg, Session.getUsuario());
            if (contas.isEmpty()) {
                MessagesDialog.informMessage(this, "Não há contas ativas para gerar um PIX");
                return;
            }

            // With several gateways the user picks one, and a single gateway is used without
            // asking.
            if (contas.size() > 1) {

                // Options are "key,label" pairs separated by ";". The first entry has an empty key
                // and works as a prompt, so choosing it yields an empty result. With gateways 3
                // and 7, for example: ",Selecione uma conta;3,A;7,B;".
                String opcoes = ",Selecione uma conta;";

                for (PixGateway x : contas)
                    opcoes += x.getIdPixGateway() + "," + x.getDescricao() + ";";

                String s = MessagesDialog.optionMessage(this, "Selecione uma Conta PIX", opcoes);

                if (Validate.isNullOrEmpty(s)) {
                    MessagesDialog.informMessage(this, "Nenhuma conta PIX selecionada");
                    return;
                }

                pg = null;

                // The chosen key is matched against each gateway id as text. No match is handled
                // like no choice.
                for (PixGateway x : contas)
                    if (x.getIdPixGateway().toString().equals(s)) {
                        pg = x;
                        break;
                    }

                if (pg == null) {
                    MessagesDialog.informMessage(this, "Nenhuma conta PIX selecionada");
                    return;
                }

            } else {
                pg = contas.get(0);
            }

            PagamentoPixTransacao cobranca =
                    ((PixGatewayManager) with(PixGatewayManager.class)).criarCobranca(pg, transacao, Session.getUsuario());

            FrameQRCodeViewer frame = new FrameQRCodeViewer(this, cobranca);
            new FrameConfig(this, frame);

        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        // This runs only after the QR viewer closes or after an exception. The early returns above
        // skip the reload.
        listarParcelas();
    }

    /**
     * Reload hook used by the dialogs opened from this screen. It currently just relists the
     * installments.
     */
    protected void refreshTransacoes() {

        listarParcelas();
    }

}
