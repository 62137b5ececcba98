/*
 * Loads a bank return file, shows the boletos it refers to, and settles ("baixa") their parcels.
 * The MetodoRecebimento chosen in tfMetodo decides the source. When getIntegradoNexxera() is 1,
 * the content of a stored BoletoArquivo, picked in a lookup or by a notification, is written to a
 * temp file; otherwise the file picked in tfArquivo is used. Either way BoletoManager matches the
 * file to Boleto rows shown in tbBoletos. Loading and settling run in Loader tasks and hand rows
 * back through SwingUtilities.invokeLater. boletoArquivoSelecionado and possuiSpcSerasa carry
 * state between loading, rendering and settling.
 */
package financeiro.gui.cadastros;

import base.Application;
import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.reports.ReportGen;
import base.gui.reports.ReportsPrinter;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.manager.local.ManagerFacades;
import base.persistencia.tables.config.ConfiguracaoUsuario;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.notificacao.INotificacaoFrame;
import base.persistencia.tables.notificacao.INotificacaoSistema;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.components.combo.ComboBoxMetodoRecebimento;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.consultas.boleto.FrameConsultaBoletoArquivo;
import financeiro.manager.AgenciaContaManager;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoRecebimentoManager;
import financeiro.manager.nexxera.NexxeraManager;
import financeiro.manager.BancoNossoNumero;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.BoletoRateioConta;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBoleto;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.ExcelAdapter;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.FileField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;
import jdaap.gui.util.Sorter;
import jdaap.gui.util.StringUtil;

import org.apache.commons.io.FileUtils;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;

/**
 * Form gated by the permission key cadastro.retorno.bancario. It reuses the AbstractFrameCadastro
 * shell but edits no single record, so the record hooks near the end are empty or return null and
 * actionSalvar does the settlement. Implementing INotificacaoFrame lets a system notification
 * select a stored return file (see doNotificacaoFrame).
 */
@Permissao(type = "FORM", value = "cadastro.retorno.bancario")
@SuppressWarnings("unchecked")
public class FrameCadastroRetornoBancario extends AbstractFrameCadastro implements INotificacaoFrame {

    protected String arq = "";
    /**
     * Reset to false in the constructor and at the start of every carregarBoletos. Set to true
     * inside the table's getValueAt when it reads the SCPC/S cell of an ABERTO row whose
     * _isScpcSerasa is 1, so it reflects cells the table has read rather than a scan of the data
     * list. actionSalvar reads it to decide whether to ask about those rows.
     */
    private boolean possuiSpcSerasa;

    /**
     * initComponents builds the whole UI and also calls initDados, so the file chooser already
     * points at the saved directory when the constructor returns.
     */
    public FrameCadastroRetornoBancario(Window parent, boolean modal) {

        super(parent, modal);
        initComponents();
        this.possuiSpcSerasa = false;
    }

    public void onInit() {
    }

    /**
     * Called after each file selection in tfArquivo. It stores the chooser's current directory
     * (not the chosen file) in the user's ConfigUsuario, persists it, and puts the returned object
     * back into Session, so initDados opens the chooser there next time. With no user
     * configuration it does nothing. Any failure is only printed, so a failed save never blocks
     * the file selection that triggered it.
     */
    private void updateUserSettings() {

        try {
            ConfiguracaoUsuario config = Session.getConfigUsuario();
            if (config == null) {
                return;
            }
            config.setDiretorioRetornoBancario(tfArquivo.getChooser().getCurrentDirectory().getAbsolutePath()); //Path dir de retorno bancario
            config.setDadosBasicos(Session.getUsuario(), false);
            // update returns the persisted instance; putting that instance back into Session keeps
            // later reads of the session configuration in sync with what was saved.
            config = with().update(config, Session.getUsuario());
            Session.setConfigUsuario(config);            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the input area between its two modes. With getIntegradoNexxera() equal to 1 it
     * hides the local file field and shows panelNexxera, the read-only lookup field and its view
     * button. Any other value does the reverse. A null method leaves the current layout untouched.
     * tfArquivo and panelNexxera share the same grid cell in panel2, so only one of them is
     * visible at a time. This method must only run once those four components exist.
     */
    private void actionChangeMetodoRecebimento() {
        MetodoRecebimento mr = tfMetodo.getObject();
        if (mr == null) {
            return;
        }
        if (Validate.eq(mr.getIntegradoNexxera(), 1)) {
            tfArquivo.setVisible(false);
            panelNexxera.setVisible(true);

            tfDadosArquivo.setVisible(true);
            tfBoletoArquivo.setVisible(true);
        } else {
            panelNexxera.setVisible(false);
            tfDadosArquivo.setVisible(false);
            tfBoletoArquivo.setVisible(false);

            tfArquivo.setVisible(true);
        }
    }
    /**
     * Lookup dialog, created on first use and reused afterwards. Only the callback built on that
     * first call is handed to the dialog. Later calls build a new one that is never passed in,
     * which works because the callback only reads and writes fields of this frame.
     */
    private FrameConsultaBoletoArquivo frame = null;

    /**
     * Opens the lookup of stored return files in single-selection mode. The search runs before the
     * dialog is shown, so the list is already filled. The chosen record comes back through
     * resultConsulta below.
     */
    private void actionConsultarBoletoArquivo() {

        IResultConsulta ic = new IResultConsulta() {

            public void resultConsulta(Object obj) {

                // Any choice, including null, replaces the current selection, recolors the field,
                // and clears the table and all three totals. Rows are loaded only when the chosen
                // record has an id. A null choice leaves the field showing an empty string.
                boletoArquivoSelecionado = (BoletoArquivo) obj;
                actionDestacarCorArquivoNexxera();

                String desc = "";
                if (boletoArquivoSelecionado != null) {
                    // Label shown in the field is the stored file name plus its id, for example
                    // "ret.txt - 42". doNotificacaoFrame shows the name alone.
                    desc = boletoArquivoSelecionado.getNomeArquivo() + " - " + boletoArquivoSelecionado.getIdBoletoArquivo();
                }
                tfBoletoArquivo.setValue(desc);

                tbBoletos.clear();
                tfTotalRecebido.setValue(0.0);
                tfTotalValor.setValue(0.0);
                tfTotalBaixadoJacad.setValue(0.0);
                if (boletoArquivoSelecionado != null && boletoArquivoSelecionado.getIdBoletoArquivo() != null) {
                    carregarBoletos();
                }
            }
        };
        if (frame == null) {
            frame = new FrameConsultaBoletoArquivo(this, true, ic);
            frame.setMultipleSelection(false);
        }
        frame.getFramePesquisa().pesquisar();
        new FrameConfig(this, frame);
    }

    /**
     * Lets the user read the raw content of the selected stored return file. The text is written
     * to a temp file named after the last path segment of getNomeArquivo(), using String.getBytes
     * and so the platform's default charset, and the file is then opened by FileAction. Without a
     * selection only a message is shown. Errors are printed and displayed.
     */
    private void actionVisualizarDadosArquivoRetorno() {
        if (boletoArquivoSelecionado == null) {
            MessagesDialog.informMessage(this, "Selecione um arquivo de retorno");
            return;
        }
        try {            
            String conteudo = boletoArquivoSelecionado.getConteudo();
            File tmp = FileAction.saveToTmpFile(new File(boletoArquivoSelecionado.getNomeArquivo()).getName(), conteudo.getBytes());
            FileAction.openFile(tmp);
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }

    }

    /**
     * Builds the layout, table, renderers and listeners, then sets the default directory through
     * initDados and packs. Order matters inside: the components that actionChangeMetodoRecebimento
     * toggles are created before its first call, and pack runs last so the window size covers
     * every panel.
     */
    public void initComponents() {
        initTelaInfo("Retorno Bancário", "Processamento de retorno bancário...", "retorno_bancario_40.png");

        tfSomenteEntradaDeRecebimentos = new Check("Somente apresentar entradas referente a recebimentos.");

        panel1 = new Panel();
        panel2 = new Panel();
        label1 = new Label();
        tfArquivo = new FileField(this);
        // Each file selection stores the chooser directory in the user settings; see
        // updateUserSettings.
        tfArquivo.addAfterFileSelectionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateUserSettings();
            }
        });

        tfDadosArquivo = new Botao(this, "", "configuracoes.png");
        tfDadosArquivo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionVisualizarDadosArquivoRetorno();
            }
        });

        tfBoletoArquivo = new TextField();
        tfBoletoArquivo.setVisible(false);
        // The field cannot be typed into. A click opens the stored-file lookup instead, so its
        // text always comes from a chosen record or a notification.
        tfBoletoArquivo.bloquearEdicao();
        tfBoletoArquivo.addMouse1Click(new IChangeSelection() {

            public void onChangeSelection() {
                actionConsultarBoletoArquivo();
            }
        });
        tfBoletoArquivo.setPlaceHolder("Clique para consultar um retorno...");

        panelNexxera = new Panel();
        // The 280 width matches tfArquivo's preferred width set further down, so switching between
        // the two modes keeps the row the same width.
        panelNexxera.setPreferredSize(280, 23);
        panelNexxera.setMaximumSize(new Dimension(280, 23));
        panelNexxera.add(tfBoletoArquivo,
                grid().pos(0, 0).west().fill().expandHorizontal());
        panelNexxera.add(tfDadosArquivo, grid().pos(0, 1).east());

        tfMetodo = new ComboBoxMetodoRecebimento(false);
        tfMetodo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                // A change of selection fires both a DESELECTED and a SELECTED event. Reacting
                // only to SELECTED makes the layout switch once per change.
                if (ItemEvent.SELECTED == e.getStateChange()) {
                    actionChangeMetodoRecebimento();
                }
            }
        });
        // Needs tfArquivo, panelNexxera, tfDadosArquivo and tfBoletoArquivo, all created above.
        // The components built after this call are not touched by it.
        actionChangeMetodoRecebimento();//define interface inicial de acordo com o valor padrão
        tfNossoNumero = new TextField();
        label2 = new Label();
        label3 = new Label();
        btCarregar = new Botao(this, "Carregar...", null, 'C', null);
        panel3 = new Panel();
        btReceberParcela = new Botao(this, "Receber Parcela", null, 'R', "cadastro.financeiro.pagador");
        btFinanceiro = new Botao(this, "Finan. Individual", null, 'I', "cadastro.financeiro.aluno");

        panel1.setLayout(new GridBagLayout());

        panel2.setText("Arquivo Retorno");

        label1.setText("Arquivo:");

        tfBoletoArquivo.setPreferredSize(280);
        tfArquivo.setPreferredSize(280);
        tfNossoNumero.setPreferredSize(130);
        tfMetodo.setPreferredSize(250);

        label3.setText("NN:");

        label2.setText("MR/Cedente:");

        panel2.add(label1, label().pos(0, 0));
        panel2.add(panelNexxera, grid().pos(0, 1).west());
        // Same cell as panelNexxera. The visibility set by actionChangeMetodoRecebimento decides
        // which of the two is actually shown.
        panel2.add(tfArquivo, grid().pos(0, 1).west());
        panel2.add(label3, label().pos(0, 2));
        panel2.add(tfNossoNumero, grid().pos(0, 3).west());
        panel2.add(label2, label().pos(0, 4));
        panel2.add(tfMetodo, grid().pos(0, 5).west().fill().expandHorizontal());
        panel2.add(btCarregar, grid().pos(0, 6));

        // Second row of the panel, spanning three columns. Its isSelected() value is passed to
        // findBoletosByArquivoRetorno when rows are loaded.
        panel2.add(tfSomenteEntradaDeRecebimentos, grid().pos(1, 1).width(3).west());

        // Same sequence as the Enter key (actionKeyEnter): load the rows, then recompute the
        // totals from tbBoletos.
        btCarregar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                carregarBoletos();
                updateTotais();
            }
        });
        panel1.add(panel2, grid().fill());

        // Each CellConfig pairs a column title with the Boleto property it reads and a width. The
        // titles double as keys: getValueAt, getColumnClass and the setCellRenderer/addTotalColumn
        // calls find columns by these exact strings, so renaming a title means changing those
        // literals too. idBoleto is bound twice, under "Código" and "ID Boleto".
        ArrayList<CellConfig> columns = new ArrayList(0);
        columns.add(new CellConfig("Nr", "$nr", 40));
        columns.add(new CellConfig("Recebimento", "dataRecebimento", 100));
        columns.add(new CellConfig("Pago", "valorRecebido", 70));
        columns.add(new CellConfig("Descontos", "valorDescontos", 80));
        columns.add(new CellConfig("Código", "idBoleto", 75));
        columns.add(new CellConfig("Nosso Numero", "nossoNumero", 110));
        columns.add(new CellConfig("DV", "digitoVerificador", 40));
        columns.add(new CellConfig("Pagador", "_pagador", 150));
        columns.add(new CellConfig("Vencimento", "dataVencimento", 100));
        columns.add(new CellConfig("Valor", "valorBoleto", 70));
        columns.add(new CellConfig("Situação", "status", 80));
        columns.add(new CellConfig("OK?", "idTransacaoRecebimento", 50));
        columns.add(new CellConfig("Parcela", "_situacaoTransacao", 80));
        columns.add(new CellConfig("Valor Atualizado", "_valor_atualizado", 120));
        columns.add(new CellConfig("SCPC/S", "_isScpcSerasa", 60));
        columns.add(new CellConfig("Ocorrência", "motivoOcorrencia", 200));
        columns.add(new CellConfig("Liquidação", "dataLiquidacao", 100));
        columns.add(new CellConfig("Obs", "observacaoRetorno", 150));
        columns.add(new CellConfig("Organização", "_organizacao", 150));
        columns.add(new CellConfig("Valor Baixado", "valorBaixado", 100));
        columns.add(new CellConfig("ID Boleto", "idBoleto", 100)); //gambi....

        // Table whose two flag columns are computed instead of read from the bound property. "OK?"
        // is true when the row has an idTransacaoRecebimentoBoleto; it does not use the
        // idTransacaoRecebimento property named in its CellConfig. "SCPC/S" is true when
        // _isScpcSerasa equals 1. Every other column falls through to TableBase.
        tbBoletos = new TableBase(columns, true) {

            public Object getValueAt(int row, int column) {
                Boleto boleto = (Boleto) tbBoletos.getRowValue(row);
                String colName = getColumnName(column);
                if ("OK?".equals(colName)) {
                    if (boleto != null && boleto.getIdTransacaoRecebimentoBoleto() != null) {
                        return true;
                    }
                    return false;
                } else {

                    if ("SCPC/S".equals(colName)) {
                        if (boleto != null && Validate.eq(boleto.get_isScpcSerasa(), 1)) {
                            if (Boleto.ABERTO.equals(boleto.getStatus())) {
                                // Only rows that are still ABERTO raise possuiSpcSerasa. A flagged
                                // row in any other status still shows a checked box but does not
                                // trigger the question asked in actionSalvar.
                                possuiSpcSerasa = true;
                            }
                            return true;
                        }
                        return false;
                    } else {
                        return super.getValueAt(row, column);
                    }
                }
            }

            // Declaring Boolean for "OK?" and "SCPC/S" makes JTable draw those cells as check
            // boxes instead of text.
            public Class getColumnClass(int c) {
                String colName = getColumnName(c);

                if ("OK?".equals(colName)) {
                    return Boolean.class;
                } else {

                    if ("SCPC/S".equals(colName)) {
                        return Boolean.class;
                    } else {
                        return super.getColumnClass(c);
                    }
                }
            }
        };
        // AUTO_RESIZE_OFF keeps the configured widths of the 21 columns; the Scroll wrapping the
        // table provides horizontal scrolling instead of squeezing them.
        tbBoletos.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tbBoletos.setDinamicRowHeight(tbBoletos.getColumn("Ocorrência"));

        // Each call builds a new renderer instance. All of them behave the same, as described at
        // getColumnRenderer.
        tbBoletos.getColumn("Código").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Nosso Numero").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("DV").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Pagador").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Vencimento").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Nr").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Pago").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Descontos").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Valor").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Valor Atualizado").setCellRenderer(getColumnRenderer());

        tbBoletos.getColumn("Parcela").setCellRenderer(new TransacaoSituacaoCellRenderer());

        tbBoletos.setCellEditor(tbBoletos.getDefaultEditor(java.lang.Boolean.class));

        // Status cell renderer: the value is cast to String, so the bound status property must
        // hold text. Background is picked in order: RECEBIDO, ABERTO, then either not-found
        // spelling (the literal "Bol. Não Encontrado" or Boleto.NAO_ENCONTRADO) in light gray, and
        // one shared color for every other status such as CANCELADO. Text is centered.
        tbBoletos.getColumn("Situação").setCellRenderer(new ColumnRenderer() {

            protected void setValue(Object value) {
                String valor = (String) value;

                if (Boleto.RECEBIDO.equals(valor)) {
                    setBackground(new Color(134, 194, 148));
                } else {
                    if (Boleto.ABERTO.equals(valor)) {
                        setBackground(new Color(231, 208, 150));
                    } else {
                        if ("Bol. Não Encontrado".equals(valor) || Boleto.NAO_ENCONTRADO.equals(valor)) {
                            setBackground(Color.LIGHT_GRAY);
                        } else {
                            setBackground(new Color(221, 108, 108));
                        }
                    }
                }
                setHorizontalAlignment(SwingConstants.CENTER);
                super.setValue(valor);
            }
        });
        tbBoletos.getColumn("Recebimento").setCellRenderer(getColumnRenderer());
        tbBoletos.getColumn("Liquidação").setCellRenderer(getColumnRenderer());

        // Footer totals sum the named property over all rows. "Valor Atualizado" sums the derived
        // _valor_atualizado value rather than a stored column.
        tbBoletos.addTotalColumn("Pago", new TotalColumnSoma("valorRecebido"));
        tbBoletos.addTotalColumn("Descontos", new TotalColumnSoma("valorDescontos"));
        tbBoletos.addTotalColumn("Valor", new TotalColumnSoma("valorBoleto"));
        tbBoletos.addTotalColumn("Valor Baixado", new TotalColumnSoma("valorBaixado"));
        tbBoletos.addTotalColumn("Valor Atualizado", new TotalColumnSoma("_valor_atualizado"));

        new ExcelAdapter(tbBoletos);

        Scroll scroll = new Scroll(tbBoletos);
        scroll.setPreferredSize(950, 350);

        panel3.add(scroll, grid().expandAll());

        panel1.add(panel3, grid().expandAll().line(1).col(0));

        Panel panelb = new Panel();
        panelb.add(new JLabel("Total Recebido Retorno:"), label());
        tfTotalRecebido = new DoubleTextField();
        tfTotalRecebido.setPreferredSize(new Dimension(100, 23));
        tfTotalRecebido.setEditable(false);
        tfTotalRecebido.setBackground(Color.WHITE);
        panelb.add(tfTotalRecebido, grid());

        panelb.add(new JLabel("Total Valor Transações:"), label());
        tfTotalValor = new DoubleTextField();
        tfTotalValor.setPreferredSize(new Dimension(100, 23));
        tfTotalValor.setEditable(false);
        tfTotalValor.setBackground(Color.WHITE);
        panelb.add(tfTotalValor, grid());

        panelb.add(new JLabel("Total Baixado no Jacad:"), label());
        tfTotalBaixadoJacad = new DoubleTextField();
        tfTotalBaixadoJacad.setPreferredSize(new Dimension(100, 23));
        tfTotalBaixadoJacad.setEditable(false);
        tfTotalBaixadoJacad.setBackground(Color.WHITE);
        tfTotalBaixadoJacad.setToolTipText("Referente ao valor de recebimentos ativos no sistema (já cadastrados)");
        panelb.add(tfTotalBaixadoJacad, grid());
        panel1.add(panelb, grid().col(0).line(2));
        getContentPane().add(panel1, java.awt.BorderLayout.CENTER);

        // Only the inherited save button stays visible. It is relabelled "Baixar Parcelas" with
        // mnemonic B, and actionSalvar implements the settlement behind it.
        btApagar.setVisible(false);
        btCancel.setVisible(false);
        btEditar.setVisible(false);
        btInsert.setVisible(false);
        btSalvar.setText("Baixar Parcelas");
        btSalvar.setMnemonic('B');

        btReceberParcela.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                receberParcela();
            }
        });

        panelSouth.add(btReceberParcela);

        btFinanceiro.setText("Financeiro Aluno");
        btFinanceiro.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                visualizarFinanceiro();
            }
        });

        panelSouth.add(btFinanceiro);

        // Runs after tfArquivo exists because it sets that field's default directory.
        initDados();

        pack();

    }

    /**
     * Enter behaves like the Carregar button.
     */
    protected void actionKeyEnter() {

        carregarBoletos();
        updateTotais();
    }

    /**
     * Recomputes the three totals from the rows currently in tbBoletos. Paid and face values are
     * summed with FinanceiroUtil.soma at two decimals, and null values are skipped; rows paying
     * 100.00 and 50.25 give 150.25. The third total comes from TransacaoRecebimentoManager for the
     * ids of the rows. With no ids, or when that call fails, it stays 0.0 and an empty table shows
     * zeros everywhere.
     */
    protected void updateTotais() {
        ArrayList<Boleto> boletos = tbBoletos.getDados();
        Double totalRecebido = 0.0;
        Double totalValor = 0.0;
        ArrayList<Boleto> boletosRecebidos = new ArrayList<Boleto>();
        for (Boleto boleto : boletos) {
            if (boleto.getValorRecebido() != null) {
                totalRecebido = FinanceiroUtil.soma(totalRecebido, boleto.getValorRecebido(), 2);
            }
            if (boleto.getValorBoleto() != null) {
                totalValor = FinanceiroUtil.soma(totalValor, boleto.getValorBoleto(), 2);
            }
            // Despite the list's name, every row not marked NAO_ENCONTRADO goes in, including
            // ABERTO and CANCELADO rows; only the not-found ones are left out.
            if (!Boleto.NAO_ENCONTRADO.equals(boleto.getStatus())) {
                boletosRecebidos.add(boleto);
            }

        }
        tfTotalRecebido.setValue(totalRecebido);
        tfTotalValor.setValue(totalValor);

        // The idBoleto values of those rows are joined into one string for the manager. An empty
        // result means no row qualified, and the remote call is skipped.
        String ids = StringUtil.commafyIds(boletosRecebidos, "idBoleto");
        Double valor = 0.0;
        if (!ids.equals("")) {
            try {
                valor = with(TransacaoRecebimentoManager.class).valorTotalRecebidoJacad(ids, Session.getUsuario());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tfTotalBaixadoJacad.setValue(valor);
    }

    /**
     * Renderer shared by most columns; later steps override earlier ones. Base colors come first:
     * CANCELADO rows get a fixed background, other rows follow selection or plain white. Then the
     * single focused cell is highlighted, then isInconsistenciaBaixa forces a red background, then
     * overpaid rows highlight "Nosso Numero", and finally "Pago" text is tinted. When the row
     * object is null, only the colors from the superclass and the focused-cell step apply.
     */
    public ColumnRenderer getColumnRenderer() {

        ColumnRenderer renderer = new ColumnRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                Boleto boleto = (Boleto) ((TableBase) table).getRowValue(row);
                if (boleto != null) {
                    if (Boleto.CANCELADO.equals(boleto.getStatus())) {
                        comp.setBackground(new Color(221, 108, 108));
                        comp.setForeground(Color.BLACK);
                    } else {
                        if (isSelected) {
                            comp.setBackground(table.getSelectionBackground());
                            comp.setForeground(table.getSelectionForeground());
                        } else {
                            comp.setBackground(Color.WHITE);
                            comp.setForeground(Color.BLACK);
                        }
                    }
                }

                // Both the selected row and the selected column must match, so only one cell gets
                // this highlight, not the whole selected row.
                if (row == table.getSelectedRow() && column == table.getSelectedColumn()) {
                    comp.setBackground(new Color(255, 248, 128));
                    comp.setForeground(Color.BLACK);
                }

                // Overrides every background set above, including the focused-cell highlight.
                if (boleto != null && boleto.isInconsistenciaBaixa()) {
                    comp.setBackground(Color.RED);
                }

                String colName = table.getColumnName(column);
                if ("Nosso Numero".equals(colName)) {
                    boleto = (Boleto) ((TableBase) table).getRowValue(row);
                    if (boleto != null && boleto.isValorPagoAMaior()) {
                        comp.setBackground(new Color(255, 248, 128));
                    }
                }

                //destacar valor pago
                if ("Pago".equals(colName)) {
                    // Only for ABERTO rows that have both a paid and an updated value. Paid 98.50
                    // against updated 100.00 turns the text red, paid 101.00 turns it blue, and an
                    // exact match keeps the foreground chosen earlier.
                    boleto = (Boleto) ((TableBase) table).getDados().get(row);
                    //se estiver ABERTO: vermelho se o valor pago for MENOR que o valor atualizado, azul se for MAIOR
                    if (boleto != null && Boleto.ABERTO.equals(boleto.getStatus())) {
                        if (boleto != null && boleto.getValorRecebido() != null && boleto.get_valor_atualizado() != null) {
                            if (boleto.getValorRecebido() < boleto.get_valor_atualizado()) {
                                comp.setForeground(Color.RED);
                            } else {
                                if (boleto.getValorRecebido() > boleto.get_valor_atualizado()) {
                                    comp.setForeground(Color.BLUE);
                                }
                            }
                        }
                    }
                }

                return comp;
            }
        };

        return renderer;
    }

    /**
     * Loads rows for the current inputs. It resets possuiSpcSerasa, queues a clear of the table
     * and totals, then runs a Loader that validates the inputs, builds an RMIFile, asks
     * BoletoManager for the rows, filters them by the optional nosso número, and queues the table
     * update. On a failed validation it shows a message and returns, and the table stays cleared.
     * Totals are recomputed only by updateTotais.
     */
    public void carregarBoletos() {
        // Reset before new rows arrive; getValueAt sets the flag again as the new rows' SCPC/S
        // cells are read.
        this.possuiSpcSerasa = false;

        // Queued on the event thread before the Loader starts. Because invokeLater keeps order,
        // this clear always runs before the setDados queued later by the same load.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                tbBoletos.clear();
                tfTotalRecebido.setValue(0.0);
                tfTotalValor.setValue(0.0);
                tfTotalBaixadoJacad.setValue(0.0);
            }
        });

        Loader loader = new Loader(this) {
            // Result holder shared between the background work and the Runnable that later hands
            // it to the table. The Runnable reads the field when it runs, so it sees the list as
            // reassigned and filtered.
            ArrayList boletos = new ArrayList();

            public void executaAtividade(Object obj) throws GuiException {

                // Each check matches a mode: a method is required, integrated methods need a
                // stored file selected, and other methods need a local file picked in tfArquivo.
                MetodoRecebimento mr = tfMetodo.getObject();
                if (mr == null) {
                    MessagesDialog.informMessage(FrameCadastroRetornoBancario.this, "Informe o método recebimento.");
                    return;
                }
                if (Validate.eq(mr.getIntegradoNexxera(), 1)
                        && boletoArquivoSelecionado == null) {
                    MessagesDialog.informMessage(FrameCadastroRetornoBancario.this, "Para realizar a baixa das parcelas é necessário informar o arquivo de retorno do Nexxera.");
                    return;
                }
                if (!Validate.eq(mr.getIntegradoNexxera(), 1)
                        && tfArquivo.getValue() == null) {
                    MessagesDialog.informMessage(FrameCadastroRetornoBancario.this, "Para realizar a baixa das parcelas é necessário informar o arquivo de retorno.");
                    return;
                }
                Boleto boleto = null;

                // Optional filter typed in the "NN" field. The empty string means no filtering.
                String nn = tfNossoNumero.getText();

                if (!Validate.eq(mr.getIntegradoNexxera(), 1) && tfArquivo.getValue() == null) {
                    if (tfNossoNumero.getText().equals("")) {
                        MessagesDialog.informMessage(FrameCadastroRetornoBancario.this, "Selecione um arquivo a ser carregado!");
                        return;
                    } else {
                        try {
                            boleto = FrameCadastroRetornoBancario.with(BoletoManager.class).findByNossoNumeroDV(nn, null, null, null, null, null, Session.getUsuario());
                            if (boleto == null) {
                                MessagesDialog.informMessage(FrameCadastroRetornoBancario.this, "Nenhum boleto encontrado com o Nosso Número informado. \nObs: Informe o "
                                        + "Nosso Número sem o Digito Verificador.");
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    RMIFile rmiFile = null;
                    // Integrated mode: the stored content is written to a temp file whose name is
                    // produced by arquivoTemporario; deleteQuietly removes any earlier copy first.
                    // Wrapping that file in an RMIFile lets the same findBoletosByArquivoRetorno
                    // call serve both modes.
                    if (Validate.eq(mr.getIntegradoNexxera(), 1)) {
                        
                        String conteudo = boletoArquivoSelecionado.getConteudo();

                        File fileTemp = arquivoTemporario(boletoArquivoSelecionado.getNomeArquivo());
                        FileUtils.deleteQuietly(fileTemp);
                        FileUtils.writeStringToFile(fileTemp, conteudo);
                        
                        rmiFile = new RMIFile(fileTemp);
                    } else {
                        if (tfArquivo.getValue() != null) {
                            rmiFile = new RMIFile(tfArquivo.getValue());
                        } else {
                            boletos.add(boleto);
                        }
                    }

                    // The check box restricts the result to receipt entries, and the chosen method
                    // is passed so the manager can match the file against it.
                    if (rmiFile != null) {
                        boletos = with(BoletoManager.class).findBoletosByArquivoRetorno(
                                rmiFile,
                                mr, tfSomenteEntradaDeRecebimentos.isSelected(), Session.getUsuario());
                    }

                    // Keeps only rows whose nosso número equals the typed text exactly, through
                    // Validate.eq. Typing "12345" keeps rows with "12345", but "123456" typed with
                    // a check digit matches nothing. The rows are first copied to atualiza because
                    // boletos is cleared and refilled in place.
                    if (!"".equals(nn)) {
                        ArrayList<Boleto> atualiza = new ArrayList<Boleto>();
                        atualiza.addAll(boletos);
                        boletos.clear();
                        for (Boleto boleto2 : atualiza) {
                            String nossoNumero = boleto2.getNossoNumero();
                            if (Validate.eq(nossoNumero, nn)) {
                                boletos.add(boleto2);
                            }
                        }

                    }

                    // Handing the rows to the table happens on the event thread, never inside the
                    // Loader's background work.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            tbBoletos.setDados(boletos);
                        }
                    });

                } catch (Exception e) {
                    MessagesDialog.showException(FrameCadastroRetornoBancario.this, e);
                    e.printStackTrace();
                }
            }

            public String getStringItem(Object obj, int index) {
                return "Carregando arquivo de retorno...";
            }

            public String getMessagesTermino() {
                return null;
            }
        };
        loader.execute();
    }

    /**
     * Maps a stored file name to a file directly inside java.io.tmpdir. Only the last path segment
     * is kept, so "a/b/ret.txt" becomes <tmpdir>/ret.txt. The canonical parent is then compared
     * with the canonical temp directory, and any name that resolves elsewhere, such as "..",
     * raises an IOException, which carregarBoletos shows as an error.
     */
    private static File arquivoTemporario(String nomeArquivo) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File arquivo = new File(dir, new File(nomeArquivo).getName());
        File pai = arquivo.getCanonicalFile().getParentFile();
        if (pai == null || !pai.equals(dir.getCanonicalFile())) {
            throw new IOException("Nome de arquivo inválido: " + nomeArquivo);
        }
        return arquivo;
    }

    /**
     * Opens the manual receipt form for the single selected row. It requires that the boleto has
     * linked transactions, that its occurrence text contains BancoNossoNumero.RECEBIMENTO, and
     * that its status is ABERTO. Any linked transaction that is PAGO or CANCELADO stops it with a
     * message. The form is prefilled from the row and the payment method, and the table is
     * reloaded after GuiSecurity.show returns. Only RemoteException and GenericException are
     * caught, and they are only printed.
     */
    public void receberParcela() {

        // With no row selected, or more than one, this method does nothing.
        if (tbBoletos.getOnlySelectedItem() != null) {
            Boleto b = (Boleto) tbBoletos.getOnlySelectedItem();

            try {

                BoletoManager bm = with(BoletoManager.class);
                ArrayList<TransacaoBoleto> tbs = bm.findTransacoesBoleto(b, null, Session.getUsuario());

                if (tbs.size() == 0) {
                    MessagesDialog.informMessage(this, "Atenção! O boleto selecionado não está associado a nenhuma transação.");
                    return;
                }

                if (!b.getMotivoOcorrencia().contains(BancoNossoNumero.RECEBIMENTO)) {
                    MessagesDialog.informMessage(this, "O boleto selecionado não é referente a um recebimento.\nObserve o motivo de ocorrência");
                    return;
                }

                if (!Boleto.ABERTO.equals(b.getStatus())) {
                    MessagesDialog.informMessage(this, "Não é possível realizar o recebimento, o boleto selecionado não esta em ABERTO");
                    return;
                }

                ArrayList transacoes = new ArrayList();
                ArrayList transacoesPosteriores = null;
                // Each link is reloaded as a full Transacao by primary key, so the situation and
                // status checks use stored values rather than the row.
                for (TransacaoBoleto tb : tbs) {
                    Transacao t = new Transacao();
                    t.setIdTransacao(tb.getIdTransacao());
                    t = with().findByPrimaryKey(t, Session.getUsuario());
                    if (Transacao.PAGO.equals(t.getSituacao())) {
                        MessagesDialog.informMessage(this, "A transação selecionada já esta com a situação PAGA");
                        return;
                    }
                    if (Transacao.CANCELADO.equals(t.getStatus())) {
                        MessagesDialog.informMessage(this, "Não é possível realizar o recebimento de uma transação cancelada");
                        return;
                    }
                    transacoes.add(t);

                    // Computed only from the first transaction: the payer's other ATIVO
                    // transactions whose due date comes after that transaction's due date,
                    // formatted by Util.dateFormat into the extra filter clause.
                    if (transacoesPosteriores == null) {
                        Transacao transacaoPosterior = new Transacao();
                        transacaoPosterior.setIdPagador(t.getIdPagador());
                        transacaoPosterior.setStatus(Transacao.ATIVO);
                        transacoesPosteriores = with().findByOthersFields(transacaoPosterior, Session.getUsuario(), " t.data_vencimento > '" + swa.persistency.engine.Util.dateFormat.format(t.getDataVencimento()) + "' ", "", null);
                    }

                }

                // The form receives the open transactions and the later ones, and its fields are
                // filled after construction but before it is shown.
                FrameCadastroTransacaoRecebimento fctr = new FrameCadastroTransacaoRecebimento(this, true, transacoes, transacoesPosteriores, null);

                MetodoRecebimento mr = tfMetodo.getObject();
                TipoRecebimento tr = new TipoRecebimento();
                tr.setIdTipoRecebimento(mr.getIdTipoRecebimento());
                tr = with().findByPrimaryKey(tr, Session.getUsuario());

                AgenciaContaManager acm = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
                AgenciaConta ac = new AgenciaConta();
                ac.setIdAgenciaConta(mr.getIdAgenciaConta());
                ac.set_idCliente(Session.getOrganizacao().getIdCliente());
                // The account lookup filters by the method's account id and the organization's
                // client id. The first match is used; with none, null is put into the account
                // field.
                ArrayList<AgenciaConta> contas = acm.findContasByUsuario(ac, Session.getUsuario());
                ac = null;
                if (contas.size() > 0) {
                    ac = contas.get(0);
                }

                // The payment date comes from the return file and is locked, so the receipt is
                // recorded on the date the bank reported.
                fctr.getDtPagamento().setDate(b.getDataRecebimento());
                fctr.getDtPagamento().setEnabled(false);
                fctr.getLovTipoRecebimento().setObject(tr);
                fctr.getLovConta().setObject(ac);

                fctr.getTfIdBoleto().setValue(b.getIdBoleto());


                fctr.getTfValorPagamento().requestFocus();

                // Prefills the value actually paid according to the return file, not the face
                // value of the boleto.
                fctr.getTfValorPagamento().setValue(b.getValorRecebido());
                GuiSecurity.show(this, fctr);
                carregarBoletos();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Opens the payer's financial screen for the selected row, non-modal and owned by the main
     * application frame. A Perfil is built from the boleto's payer id and name instead of being
     * loaded. Nothing happens without a single selected row.
     */
    public void visualizarFinanceiro() {

        if (tbBoletos.getOnlySelectedItem() != null) {
            Boleto b = (Boleto) tbBoletos.getOnlySelectedItem();

            Perfil p = new Perfil();
            p.setIdPerfil(b.getIdPagador());
            p.setNome(b.get_pagador());

            FrameCadastroFinanceiroPagador ffp = new FrameCadastroFinanceiroPagador(Application.getFramePrincipal(), false, p);
            GuiSecurity.show(this, ffp);

        }
    }

    /**
     * Shows the return report. tipo "COMPLETO" feeds the grouped rows as data; any other value
     * passes parameters only. Boleto ids become a list that starts with a fixed -1 entry, so it is
     * never empty: ids 7 and 9 give " (-1, 7, 9) ". Receipt dates follow the same pattern after a
     * fixed first date. It needs both a method and a local file in tfArquivo.
     */
    public void emitirRelatorioRetorno(String tipo) {

        if (tfMetodo.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o método recebimento.");
            return;
        }
        if (tfArquivo.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o arquivo de retorno");
            return;
        }

        Map par = new HashMap();
        String boletos = " (-1";
        Date dataProcessamentoBanco = null;
        String datas = "('1900-01-01'";
        for (int i = 0; i < tbBoletos.getDados().size(); i++) {
            Boleto b = (Boleto) tbBoletos.getDados().get(i);
            if (b.getIdBoleto() != null) {
                boletos += ", " + b.getIdBoleto().toString() + "";
                if (b.getDataRecebimento() != null) {
                    String dt = Util.dateFormat.format(b.getDataRecebimento());
                    // Duplicate dates are skipped by searching the text built so far, so two rows
                    // received on the same day add that date once.
                    if (!datas.contains(dt)) {
                        datas += ", '" + dt + "' ";
                    }
                }
            }
            // Ends up holding the processing date of the last row that has one; it is shown
            // formatted as P_DATA_BAIXA_BANCO, or as an empty string when no row has one.
            if (b.getDataProcessamentoBanco() != null) {
                dataProcessamentoBanco = b.getDataProcessamentoBanco();
            }
        }
        boletos += ") ";
        datas += ") ";

        par.put("P_ARQUIVO", tfArquivo.getValue().getName());
        par.put("P_DATA_BAIXA_BANCO", "");
        if (dataProcessamentoBanco != null) {
            par.put("P_DATA_BAIXA_BANCO", DateUtil.getDataDDMMYYYY(dataProcessamentoBanco));
        }
        par.put("P_DATA_RECEBIMENTO", datas);
        par.put("P_DATA_BAIXA_RETORNO", DateUtil.getDataDDMMYYYY());
        par.put("P_NR_TITULOS", tbBoletos.getDados().size() + "");
        par.put("P_VALOR_TOTAL", tfTotalRecebido.getText());
        par.put("P_ID_ORG", Session.getOrganizacao().getId_org().toString());
        par.put("P_IMAGEM", Session.getOrganizacao().getImagem());
        par.put("P_NOME_FANTASIA", Session.getOrganizacao().getNomeFantasia());
        par.put("P_ENDERECO", Session.getOrganizacao().getEndereco());
        par.put("P_CIDADE", Session.getOrganizacao().getCidade());
        par.put("P_VALOR_BAIXA_JACAD", tfTotalBaixadoJacad.getValue());
        par.put("P_BOLETOS", boletos);
        MetodoRecebimento mr = tfMetodo.getObject();
        if (mr != null) {
            par.put("P_BANCO", mr.getNome());
            par.put("P_ID_AGENCIA_CONTA", mr.getIdAgenciaConta().toString());
        }
        try {
            if (tipo.equals("COMPLETO")) {
                par.put("P_VALOR_TOTAL", tfTotalRecebido.getText());
                // Grouping reorders the rows and, on these same row objects, rewrites the status
                // of RECEBIDO rows paid 0.0 to OUTRAS_OCORRENCIAS, so the table shows the new
                // status afterwards. The title count then uses the grouped list, which excludes
                // rows whose status fits no group.
                ArrayList boletosAgrupados = agrupaBoletosV2(tbBoletos.getDados());
                par.put("P_NR_TITULOS", boletosAgrupados.size() + "");
                ReportsPrinter.getInstance().showReport(this, ("relRecebimentosRetornoBancarioNovo.jasper"), par, boletosAgrupados);
            } else {
                ReportsPrinter.getInstance().showReport(this, "relRecebimentosRetornoBancario.jasper", par);
            }

        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }



    }

    /**
     * Report of the transactions linked to the loaded boletos. For each row with an id it fetches
     * the BoletoTransacao links and appends their transaction ids to a list that starts with -1;
     * ids 3 and 4 give "(-1,3,4)". That is one lookup per row. The file name comes from tfArquivo,
     * or else from the selected stored file, or is empty. The processing date is that of the last
     * row with an id that has one.
     */
    public void relBoletosInconcistentes() {

        if (tbBoletos.getDados() != null) {
            Map<String, Object> par = new HashMap();
            Date dataProcessamentoBanco = null;
            String transacoes = "(-1";
            for (int i = 0; i < tbBoletos.getDados().size(); i++) {
                Boleto b = (Boleto) tbBoletos.getDados().get(i);
                BoletoTransacao bt = new BoletoTransacao();
                bt.setIdBoleto(b.getIdBoleto());
                if (bt.getIdBoleto() != null) {
                    ArrayList<BoletoTransacao> bts = ManagerFacades.getInstance().finds(bt, Session.getUsuario());
                    for (BoletoTransacao bt2 : bts) {
                        if (bt2.getIdTransacao() != null) {
                            transacoes += "," + bt2.getIdTransacao().toString() + "";
                        }
                    }
                    if (b.getDataProcessamentoBanco() != null) {
                        dataProcessamentoBanco = b.getDataProcessamentoBanco();
                    }
                }
            }
            par.put("P_TRANSACOES", transacoes.toString() + ")");
            if (tfArquivo.getValue() != null) {
                par.put("P_ARQUIVO", tfArquivo.getValue().getName());
            } else {
                par.put("P_ARQUIVO", boletoArquivoSelecionado != null && boletoArquivoSelecionado.getNomeArquivo() != null ? boletoArquivoSelecionado.getNomeArquivo() : "");
            }
            par.put("P_DATA_BAIXA_RETORNO", DateUtil.getDataDDMMYYYY());
            if (dataProcessamentoBanco != null) {
                par.put("P_DATA_BAIXA_BANCO", DateUtil.getDataDDMMYYYY(dataProcessamentoBanco));
            }
            AbstractFrameCadastro.visualizaRelatorio(this, par, ReportGen.REL_RETORNO_BANCARIO_RECEBIMENTOS_INCONSISTENTES);

        } else {
            MessagesDialog.warningMessage("Carrege os boletos antes de emitir o relatório");
        }


    }

    /**
     * Asks BoletoManager for the split (rateio) entries contained in the local return file for the
     * chosen method. If the method or file is missing it shows a message and returns null; if the
     * lookup fails it returns an empty list.
     */
    public ArrayList<BoletoRateioRetorno> getRateiosRetorno() {

        if (tfMetodo.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o método recebimento.");
            return null;
        }
        if (tfArquivo.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o arquivo de retorno");
            return null;

        }
        try {
            ArrayList<BoletoRateioRetorno> rateios = with(BoletoManager.class).findRateiosArquivoRetorno(
                    new RMIFile(tfArquivo.getValue()),
                    tfMetodo.getObject(), Session.getUsuario());
            return rateios;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<BoletoRateioRetorno>();
    }

    /**
     * Builds the split report. Actual totals per account come from the return file's rateio
     * entries, matched to rows by nosso número. Planned totals come from each row's
     * BoletoRateioConta percentages applied to the amount paid. Both maps are keyed by account,
     * then listed sorted by titular. With no loaded rows it returns silently; without a method or
     * local file it shows a message.
     */
    public void emitirRelatorioRetornoRateioCredito() {
        if (tbBoletos.getDados().isEmpty()) {
            return;
        }

        if (tfMetodo.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o método recebimento.");
            return;
        }
        if (tfArquivo.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o arquivo de retorno");
            return;
        }

        // The checks just above ensure a method and a file, so this never receives the null that
        // getRateiosRetorno returns for missing inputs; a failed lookup gives an empty list and
        // thus no actual totals.
        ArrayList<BoletoRateioRetorno> rateios = getRateiosRetorno();

        ArrayList<Boleto> boletos = agrupaBoletosV2(tbBoletos.getDados());
        ArrayList<BoletoRateioRetorno> rateiosEfetivoTotal = new ArrayList<BoletoRateioRetorno>();
        ArrayList<BoletoRateioRetorno> rateiosPrevistoTotal = new ArrayList<BoletoRateioRetorno>();

        Map<String, BoletoRateioRetorno> totalPrevisto = new HashMap<String, BoletoRateioRetorno>();
        Map<String, BoletoRateioRetorno> totalEfetivo = new HashMap<String, BoletoRateioRetorno>();

        for (Boleto boleto : boletos) {
            boleto.setRateiosRetorno(new ArrayList<BoletoRateioRetorno>());

            //adiciona rateios efetivos(do retorno)
            for (BoletoRateioRetorno rateio : rateios) {
                if (boleto.getNossoNumero() != null && boleto.getNossoNumero().equals(rateio.getNossoNumero())) {

                    //ignora rateios com valor maior que o valor recebido
                    if (rateio.getValor() > boleto.getValorRecebido()) {
                        continue;
                    }
                    boleto.getRateiosRetorno().add(rateio);
                    BoletoRateioRetorno brr = null;
                    if (totalEfetivo.containsKey(rateio.getConta())) {
                        brr = totalEfetivo.get(rateio.getConta());
                    } else {
                        brr = new BoletoRateioRetorno();
                        brr.setTitular(rateio.getTitular());
                        brr.setConta(rateio.getConta());
                        brr.setValor(0.00);
                        totalEfetivo.put(brr.getConta(), brr);
                    }
                    // Accumulated at two decimals; two entries of 40.10 and 9.95 for one account
                    // total 50.05.
                    brr.setValor(FinanceiroUtil.soma(brr.getValor(), rateio.getValor(), 2));
                }
            }

            //adiciona rateios previstos(dos boletos)
            if (boleto.getIdBoletoRateio() != null) {
                //carrega rateios
                BoletoRateioConta brc = new BoletoRateioConta();
                brc.setIdBoletoRateio(boleto.getIdBoletoRateio());
                try {
                    ArrayList<BoletoRateioConta> rateiosConta = (ArrayList<BoletoRateioConta>) with().findByOthersFields(brc, Session.getUsuario());

                    boleto.setRateiosConta(rateiosConta);

                    for (BoletoRateioConta rc : rateiosConta) {

                        double valor = 0.0;
                        if (boleto.getValorRecebido() != null) {
                            // Percentage times amount paid, rounded to two decimals, then divided
                            // by 100 and rounded again: 33.33 of 250.00 gives 8332.50, then 83.33
                            // (the exact 83.325 would round the same way). A null amount paid
                            // gives 0.0.
                            valor = FinanceiroUtil.multiplica(rc.getPercentual(), boleto.getValorRecebido(), 2);
                            valor = FinanceiroUtil.divide(valor, 100.0, 2);
                        }
                        rc.set_valorRateio(valor);
                        BoletoRateioRetorno brr = null;
                        if (totalPrevisto.containsKey(rc.getConta())) {
                            brr = totalPrevisto.get(rc.getConta());
                        } else {
                            brr = new BoletoRateioRetorno();
                            brr.setTitular(rc.getTitular());
                            brr.setConta(rc.getConta());
                            brr.setValor(0.00);
                            totalPrevisto.put(brr.getConta(), brr);
                        }
                        brr.setValor(FinanceiroUtil.soma(brr.getValor(), rc.get_valorRateio(), 2));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GenericException e) {
                    e.printStackTrace();
                }
                // After a failed lookup the row still gets an empty list, so the report never
                // finds a null list for the planned splits.
                if (boleto.getRateiosConta() == null) {
                    boleto.setRateiosConta(new ArrayList());
                }

            }
        }

        // HashMap values come back in no defined order; sorting by titular ascending gives the
        // report a stable order.
        rateiosEfetivoTotal = new ArrayList<BoletoRateioRetorno>(totalEfetivo.values());
        rateiosEfetivoTotal = Sorter.sortByAttribute("titular", rateiosEfetivoTotal, true);

        rateiosPrevistoTotal = new ArrayList<BoletoRateioRetorno>(totalPrevisto.values());
        rateiosPrevistoTotal = Sorter.sortByAttribute("titular", rateiosPrevistoTotal, true);

        Map<String, Object> par = new HashMap<String, Object>(0);

        par.put("RATEIOS_PREVISTO_TOTAL", rateiosPrevistoTotal);
        par.put("RATEIOS_EFETIVO_TOTAL", rateiosEfetivoTotal);

        par.put("P_ARQUIVO", tfArquivo.getValue().getName());
        par.put("P_DATA_BAIXA_BANCO", "");
        par.put("P_DATA_BAIXA_RETORNO", DateUtil.getDataDDMMYYYY());
        par.put("P_NR_TITULOS", tbBoletos.getDados().size() + "");
        par.put("P_VALOR_TOTAL", tfTotalRecebido.getText());
        par.put("P_ID_ORG", Session.getOrganizacao().getId_org().toString());
        par.put("P_IMAGEM", Session.getOrganizacao().getImagem());
        par.put("P_NOME_FANTASIA", Session.getOrganizacao().getNomeFantasia());
        par.put("P_ENDERECO", Session.getOrganizacao().getEndereco());
        par.put("P_CIDADE", Session.getOrganizacao().getCidade());
        par.put("P_VALOR_BAIXA_JACAD", tfTotalBaixadoJacad.getValue());
        // Unlike emitirRelatorioRetorno, P_BOLETOS here carries the grouped row list itself, not
        // an id string.
        par.put("P_BOLETOS", boletos);

        MetodoRecebimento mr = tfMetodo.getObject();
        if (mr != null) {
            par.put("P_BANCO", mr.getNome());
            par.put("P_ID_AGENCIA_CONTA", mr.getIdAgenciaConta().toString());
        }
        try {

            par.put("P_VALOR_TOTAL", tfTotalRecebido.getText());
            par.put("P_NR_TITULOS", boletos.size() + "");
            ReportsPrinter.getInstance().showReport(this, ("relRecebimentosRetornoBancarioRateios.jasper"), par, boletos);
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }



    }

    /**
     * Orders rows for the reports: RECEBIDO first, then ABERTO, CANCELADO, NAO_ENCONTRADO and
     * OUTRAS_OCORRENCIAS. A RECEBIDO row with a paid value of exactly 0.0 is renamed
     * OUTRAS_OCORRENCIAS on the row object itself before it is grouped. Status comparisons ignore
     * case, except CANCELADO, which must match exactly. A row whose status matches none of the
     * five groups is left out of the result. Order within each group is kept.
     */
    public static ArrayList<Boleto> agrupaBoletosV2(ArrayList<Boleto> boletos) {

        ArrayList<Boleto> alCancelados = new ArrayList<Boleto>(0);
        ArrayList<Boleto> alAberto = new ArrayList<Boleto>(0);
        ArrayList<Boleto> alPago = new ArrayList<Boleto>(0);
        ArrayList<Boleto> alNaoEncontrado = new ArrayList<Boleto>(0);
        ArrayList<Boleto> outrasOcorrencias = new ArrayList<Boleto>(0);

        for (Boleto b : boletos) {
            //Desconsiderar os pagos com valor pago=0
            if (b.getStatus().equalsIgnoreCase("OUTRAS_OCORRENCIAS")
                    || (b.getStatus().equalsIgnoreCase(Boleto.RECEBIDO) && b.getValorRecebido() != null
                    && b.getValorRecebido().doubleValue() == 0.0d)) {
                b.setStatus("OUTRAS_OCORRENCIAS");
                outrasOcorrencias.add(b);
                continue;
            }

            if (Boleto.CANCELADO.equals(b.getStatus())) {
                alCancelados.add(b);
            } else {
                if (b.getStatus().equalsIgnoreCase(Boleto.ABERTO)) {
                    alAberto.add(b);
                } else {
                    if (b.getStatus().equalsIgnoreCase(Boleto.RECEBIDO)) {
                        alPago.add(b);
                    } else {
                        if (b.getStatus().equalsIgnoreCase(Boleto.NAO_ENCONTRADO)) {
                            alNaoEncontrado.add(b);
                        }
                    }
                }

            }
        }
        ArrayList<Boleto> boletosAgrupados = new ArrayList<Boleto>();
        boletosAgrupados.addAll(alPago);
        boletosAgrupados.addAll(alAberto);
        boletosAgrupados.addAll(alCancelados);
        boletosAgrupados.addAll(alNaoEncontrado);
        boletosAgrupados.addAll(outrasOcorrencias);

        return boletosAgrupados;



    }

    /**
     * Points the file chooser at the directory saved by updateUserSettings, when one exists and is
     * non-empty.
     */
    public void initDados() {
        ConfiguracaoUsuario config = Session.getConfigUsuario();
        if (config != null && !Validate.isNullOrEmpty(config.getDiretorioRetornoBancario())) {
            tfArquivo.setDefaultDirectory(new File(config.getDiretorioRetornoBancario()));                  
        }
    }

    /**
     * Settles the loaded parcels. First it checks the method, the file for its mode, and a
     * ConfiguracaoFinanceiro, returning false with a message when one is missing. It then starts a
     * Loader and returns true right away, so true means the work was started, not that it
     * succeeded. The Loader chooses rows, handles overpayments, settles each boleto, and reloads
     * in finish.
     */
    public boolean actionSalvar(ActionEvent ae) {

        MetodoRecebimento mr = tfMetodo.getObject();
        if (mr == null) {
            MessagesDialog.informMessage(this, "Selecione um Método de Recebimento");
            return false;
        }
        if (Validate.eq(mr.getIntegradoNexxera(), 1)
                && boletoArquivoSelecionado == null) {
            MessagesDialog.informMessage(this, "Para realizar a baixa das parcelas é necessário informar o arquivo de retorno do Nexxera.");
            return false;
        }
        if (!Validate.eq(mr.getIntegradoNexxera(), 1)
                && tfArquivo.getValue() == null) {
            MessagesDialog.informMessage(this, "Para realizar a baixa das parcelas é necessário informar o arquivo de retorno.");
            return false;
        }

        final ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
        if (config == null) {
            MessagesDialog.informMessage(this, "Para realizar a baixa das parcelas é necessário ter uma Configuração do Financeiro.");
            return false;
        }

        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {

                boolean baixarSpc = false;
                ArrayList<Boleto> boletos = null;

                if (possuiSpcSerasa) {
                    baixarSpc = MessagesDialog.confirmMessageSimNao(FrameCadastroRetornoBancario.this, "Parcelas de SCPC/Serasa", "Existem parcelas em SCPC/Serasa. Deseja baixa-las?");
                }

                // When the user declines, every row with _isScpcSerasa equal to 1 is left out,
                // whatever its status. Otherwise the full list from the table is used.
                if (possuiSpcSerasa && !baixarSpc) {

                    ArrayList<Boleto> boletosSelecionados = tbBoletos.getDados();
                    boletos = new ArrayList<Boleto>(0);

                    for (Boleto boleto : boletosSelecionados) {
                        if (!Validate.eq(boleto.get_isScpcSerasa(), 1)) {
                            boletos.add(boleto);
                        }
                    }

                } else {
                    boletos = tbBoletos.getDados();
                }

                ArrayList<Boleto> boletosValorAMais = new ArrayList<Boleto>();
                for (Iterator i = boletos.iterator(); i.hasNext();) {
                    Boleto b = (Boleto) i.next();

                    // Null interest and penalty become 0.0 on the row before it is sent for
                    // settlement.
                    if (b.getValorJuros() == null) {
                        b.setValorJuros(0.0);
                    }
                    if (b.getValorMulta() == null) {
                        b.setValorMulta(0.0);
                    }

                    // A row is dropped only when its occurrence text lacks
                    // BancoNossoNumero.RECEBIMENTO and its status is not ABERTO. A receipt
                    // occurrence in any status, or an ABERTO row with another occurrence, goes on.
                    if (!b.getMotivoOcorrencia().contains(BancoNossoNumero.RECEBIMENTO)
                            && !Boleto.ABERTO.equals(b.getStatus())) {
                        i.remove();
                        continue;
                    }

                    if (b.getMotivoOcorrencia().contains(BancoNossoNumero.RECEBIMENTO)
                            && Boleto.ABERTO.equals(b.getStatus())
                            && b.get_valor_atualizado() != null) {

                        double diferenca = 0.0;
                        // The tolerance comes from the financial configuration and defaults to
                        // 0.0. A row counts as overpaid only when the difference is strictly
                        // greater: paid 105.00 against updated 100.00 is a difference of 5.00,
                        // flagged with a tolerance of 2.00 but not with 5.00.
                        double diferencaValorPagoEncargo = config.getDiferencaValorPagtoEncargo() != null ? config.getDiferencaValorPagtoEncargo().doubleValue() : 0.0;
                        if (b.getValorRecebido() > b.get_valor_atualizado()) {
                            diferenca = FinanceiroUtil.subtrai(b.getValorRecebido(), b.get_valor_atualizado(), 2);

                            if (diferenca > diferencaValorPagoEncargo) {
                                boletosValorAMais.add(b);
                            }
                        }
                    }
                }

                try {
                    TransacaoRecebimentoManager trm = FacadeFactoryLocal.newInstance(TransacaoRecebimentoManager.class);

                    String tratamentoSobra = null;
                    if (boletosValorAMais.size() > 0) {

                        // The option indexes drive the choice below: 0 offsets the surplus against
                        // later parcels (ABATER), 1 creates a credit parcel (CREDITAR), 2 drops
                        // the overpaid rows and settles the rest with no surplus handling, and any
                        // other answer stops before anything is settled.
                        String[] opcoes = new String[]{"Abater o valor nas próximas parcelas", "Gerar parcela de crédito", "Ignorar estas e Receber o restante", "Cancelar"};
                        Integer opcao = MessagesDialog.optionButtonMessage(FrameCadastroRetornoBancario.this, "O que devo fazer?", "O valor pago de " + boletosValorAMais.size() + " boleto(s) está(ão) maior que o valor da parcela, deseja:", opcoes);
                        if (opcao.equals(0)) {
                            tratamentoSobra = TransacaoRecebimento.ABATER;
                        } else {
                            if (opcao.equals(1)) {
                                tratamentoSobra = TransacaoRecebimento.CREDITAR;
                            } else {
                                if (opcao.equals(2)) {
                                    boletos.removeAll(boletosValorAMais);
                                } else {
                                    return;
                                }
                            }
                        }
                    }

                    // Each boleto goes to receberBoletos in its own one-item list, so an error is
                    // shown for that boleto and the loop carries on with the next.
                    for (Boleto boleto : boletos) {
                        try {
                            ArrayList<Boleto> boletosAux = new ArrayList<Boleto>();
                            boletosAux.add(boleto);

                            trm.receberBoletos(boletosAux, mr, tratamentoSobra, Session.getUsuario(), boletoArquivoSelecionado);

                        } catch (Exception e) {
                            e.printStackTrace();
                            MessagesDialog.showException(FrameCadastroRetornoBancario.this, e);
                        }
                    }

                    MessagesDialog.informMessage(FrameCadastroRetornoBancario.this, "Recebimentos baixados com sucesso!");

                } catch (Exception ge) {
                    ge.printStackTrace();
                    MessagesDialog.showException(FrameCadastroRetornoBancario.this, ge);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Baixando boletos...";
            }

            @Override
            public void finish() {
                // Reload after the task, so the table reflects the new statuses and receipts.
                carregarBoletos();
                updateTotais();
            }
        };
        loader.execute();

        return true;
    }

    /**
     * Whatever state the base frame sets, the settle button stays enabled.
     */
    @Override
    public void changeState(boolean state) {
        super.changeState(state);
        btSalvar.setEnabled(true);
    }

    @Override
    public void refreshCampos() {
    }

    protected void sobreEsteRegistro() {
    }

    /**
     * Record hooks required by the base frame. This form edits no single record, so they do
     * nothing or return null.
     */
    public Object populaObjeto(Object obj) {
        return null;
    }

    public void resultConsulta(Object obj) {
    }

    /**
     * Menu item that swaps a table row's boleto for one of its duplicates. Its text shows the
     * option's nosso número, due date as dd/MM/yyyy and value, for example "12345 - 10/03/2020 -
     * R$ 150.0". Clicking it puts the option in place of the original at the same row index and
     * copies the return-file data (observation, receipt date, paid value, discounts, occurrence,
     * processing date) onto it.
     */
    class ItemPopUp extends JMenuItem {

        private Boleto boletoOpcao;
        private Boleto boletoOriginal;
        private int row = 0;

        public ItemPopUp(Boleto boletoOpcao, Boleto boletoOriginal, int row) {

            this.boletoOpcao = boletoOpcao;
            this.boletoOriginal = boletoOriginal;
            this.row = row;
            init();
        }

        public void init() {

            String str = boletoOpcao.getNossoNumero() + " - " + new SimpleDateFormat("dd/MM/yyyy").format(boletoOpcao.getDataVencimento()) + " - R$ " + boletoOpcao.getValorBoleto();
            setText(str);

            addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The original's duplicate list is edited and then handed to the option, so
                    // both boletos end up referring to the same list object, now holding the
                    // original instead of the option.
                    ArrayList<Boleto> alDuplicados = boletoOriginal.getBoletosDuplicados();
                    alDuplicados.remove(boletoOpcao);
                    alDuplicados.add(boletoOriginal);

                    boletoOpcao.setBoletosDuplicados(alDuplicados);

                    ArrayList boletos = tbBoletos.getDados();
                    boletos.remove(boletoOriginal);
                    // Removing then inserting at the stored index keeps the row in place, provided
                    // the table data has not been reordered since the item was built.
                    boletos.add(row, boletoOpcao);
                    boletoOpcao.setObservacaoRetorno(boletoOriginal.getObservacaoRetorno());
                    boletoOpcao.setDataRecebimento(boletoOriginal.getDataRecebimento());
                    boletoOpcao.setValorRecebido(boletoOriginal.getValorRecebido());
                    boletoOpcao.setValorDescontos(boletoOriginal.getValorDescontos());
                    boletoOpcao.setMotivoOcorrencia(boletoOriginal.getMotivoOcorrencia());
                    boletoOpcao.setDataProcessamentoBanco(boletoOriginal.getDataProcessamentoBanco());

                }
            });
        }
    }
    private Botao btCarregar;
    protected ComboBoxMetodoRecebimento tfMetodo;
    private Label label1;
    private Label label2;
    private Label label3;
    private Panel panel1;
    private Panel panel2;
    private Panel panel3;
    protected FileField tfArquivo;
    protected Botao tfDadosArquivo;
    protected Panel panelNexxera;
    protected TextField tfNossoNumero;//nn
    protected TableBase tbBoletos;
    private Botao btReceberParcela;
    private Botao btFinanceiro;
    private DoubleTextField tfTotalValor;
    private DoubleTextField tfTotalRecebido;
    private DoubleTextField tfTotalBaixadoJacad;
    private Check tfSomenteEntradaDeRecebimentos;
    protected TextField tfBoletoArquivo;
    /**
     * Stored return file chosen through the lookup or a notification. Loading, settling, the view
     * button, the inconsistency report and the status menu items all read it, and
     * actionAlterarSituacaoNexxeraArquivo replaces it with the updated instance.
     */
    protected BoletoArquivo boletoArquivoSelecionado;

    /**
     * Adds three menus to the base menu bar. Reports run over the loaded rows. Boleto actions
     * cover cancelling receipts and reopening boletos, both gated by permission keys, and
     * highlighting settlement inconsistencies. The third menu changes the situation of the
     * selected stored file or forces a check for new return files. The inconsistency report item
     * is also permission-gated.
     */
    @Override
    public void constructMenu(JMenuBar menu, FrameCadastro frame) {
        super.constructMenu(menu, frame);
        JMenu m = new JMenu("Relatórios");

        if (PermissoesController.getInstance().validaPermissao(this, "relatorio.recebimentos.inconsistencia")) {
            JMenuItem relInconsistencias = new JMenuItem("Relatório de Inconsistência");
            relInconsistencias.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    relBoletosInconcistentes();
                }
            });

            m.add(relInconsistencias);

        }

        JMenuItem relRecebimentosIdentificados = new JMenuItem("Relatório de Recebimentos Identificados");
        relRecebimentosIdentificados.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                emitirRelatorioRetorno("NORMAL");
            }
        });
        m.add(relRecebimentosIdentificados);

        JMenuItem relRetornoCmpleto = new JMenuItem("Relatório de Retorno Completo");
        relRetornoCmpleto.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                emitirRelatorioRetorno("COMPLETO");

            }
        });
        m.add(relRetornoCmpleto);

        JMenuItem relRateiosRetorno = new JMenuItem("Relatório de Rateios do Retorno Bancário");
        relRateiosRetorno.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                emitirRelatorioRetornoRateioCredito();
            }
        });
        m.add(relRateiosRetorno);


        menu.add(m);

        JMenu mBoleto = new JMenu("Boleto");
        if (PermissoesController.getInstance().validaPermissao(this, "retorno.bancario.cancelar.recebimentos")) {
            JMenuItem miCancelarRecebimentos = new JMenuItem("Cancelar Recebimentos");
            miCancelarRecebimentos.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelarRecebimentos();
                }
            });

            mBoleto.add(miCancelarRecebimentos);
        }

        if (PermissoesController.getInstance().validaPermissao(this, "retorno.bancario.abrir.boletos")) {
            JMenuItem miAbrirBoletos = new JMenuItem("Abrir Boletos");
            miAbrirBoletos.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    abrirBoletos();
                }
            });
            mBoleto.add(miAbrirBoletos);
        }

        JMenuItem miInconsistenciaBaixa = new JMenuItem("Apresentar Possíveis Inconsistências de Baixa");
        miInconsistenciaBaixa.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                apresentarInconsistenciasBaixa();
            }
        });
        mBoleto.add(miInconsistenciaBaixa);
        menu.add(mBoleto);

        JMenu menuNexxera = new JMenu("Nexxera");

        JMenuItem miNexxeraAlterarProcessado = new JMenuItem("Arquivo Retorno - Alterar como processado");
        miNexxeraAlterarProcessado.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionAlterarSituacaoNexxeraArquivo(BoletoArquivo.PROCESSADO);
            }
        });
        menuNexxera.add(miNexxeraAlterarProcessado);

        JMenuItem miNexxeraAlterarPendente = new JMenuItem("Arquivo Retorno - Alterar como pendente");
        miNexxeraAlterarPendente.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionAlterarSituacaoNexxeraArquivo(BoletoArquivo.PENDENTE);
            }
        });
        menuNexxera.add(miNexxeraAlterarPendente);

        JMenuItem miNexxeraAlterarCancelado = new JMenuItem("Arquivo Retorno - Alterar como cancelado");
        miNexxeraAlterarCancelado.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionAlterarSituacaoNexxeraArquivo(BoletoArquivo.CANCELADO);
            }
        });
        menuNexxera.add(miNexxeraAlterarCancelado);

        JMenuItem miNexxeraAtualizarRetornos = new JMenuItem("Arquivo Retorno - Forçar download retornos");
        miNexxeraAtualizarRetornos.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionForcarDownloadRetornosBancarios();
            }
        });
        menuNexxera.add(miNexxeraAtualizarRetornos);

        menu.add(menuNexxera);
    }

    /**
     * After a yes/no confirmation, asks NexxeraManager to check for new return files in a Loader
     * that cannot be cancelled. Errors are printed and shown. The form's own selection and table
     * are not changed.
     */
    private void actionForcarDownloadRetornosBancarios() {

        if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja verificar por novos arquivos de retorno ?\n\nEsta operação poderá demorar alguns minutos.")) {
            return;
        }

        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {

                try {
                    with(NexxeraManager.class).verificarNovosRetornosBancarios();
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroRetornoBancario.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Processando...";
            }

            @Override
            public void finish() {
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * Sets the situation of the selected stored file (PROCESSADO, PENDENTE or CANCELADO) and saves
     * it. It requires a selected record with an id and a confirmation. The saved instance replaces
     * the selection, and finish recolors the field to the new situation.
     */
    private void actionAlterarSituacaoNexxeraArquivo(final String situacao) {

        if (boletoArquivoSelecionado == null
                || boletoArquivoSelecionado.getIdBoletoArquivo() == null) {

            MessagesDialog.informMessage(this, "Selecione um arquivo de retorno do Nexxera para alterar o seu status");
            return;
        }

        if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja alterar o retorno bancário para '" + situacao + "' ?")) {
            return;
        }

        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {

                try {
                    boletoArquivoSelecionado.setSituacao(situacao);
                    // Audit data is stamped with the current user before the update.
                    boletoArquivoSelecionado.setDadosBasicos(Session.getUsuario(), false);
                    boletoArquivoSelecionado.setIdMetodoRecebimento(tfMetodo.getObject().getIdMetodoRecebimento()); //Como esta sendo alterado manualmente, atualiza o método de recebimento
                    boletoArquivoSelecionado = with().update(boletoArquivoSelecionado, Session.getUsuario());

                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroRetornoBancario.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Processando...";
            }

            @Override
            public void finish() {
                actionDestacarCorArquivoNexxera();
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * Colors the lookup field by the stored file's situation via BoletoArquivo.getCorSituacao.
     * Without a selected record that has an id, the current color stays.
     */
    private void actionDestacarCorArquivoNexxera() {
        if (boletoArquivoSelecionado == null
                || boletoArquivoSelecionado.getIdBoletoArquivo() == null) {
            return;
        }
        tfBoletoArquivo.setBackground(BoletoArquivo.getCorSituacao(boletoArquivoSelecionado.getSituacao()));
    }

    /**
     * Sends every loaded row to findValorBaixadoBoletos and replaces the table with the returned
     * list on the event thread; the renderer then marks rows whose isInconsistenciaBaixa is set.
     * On RemoteException or GenericException the error is only printed and the table is left as it
     * was.
     */
    protected void apresentarInconsistenciasBaixa() {

        final Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {

                ArrayList<Boleto> boletos = tbBoletos.getDados();
                try {
                    final ArrayList<Boleto> resultado = with(BoletoManager.class).findValorBaixadoBoletos(boletos, Session.getUsuario());
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            tbBoletos.setDados(resultado);
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GenericException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Verificando Inconsistências de Baixa";
            }

            @Override
            public void finish() {
                super.finish();
            }
        };
        loader.execute();
    }

    /**
     * Reopens each selected boleto through FrameCadastroFinanceiroPagador.abrirBoleto inside a
     * Loader, then reloads the table. With no selection, or if the user declines the confirmation,
     * nothing happens.
     */
    protected void abrirBoletos() {

        final ArrayList<Boleto> boletos = tbBoletos.getSelectedItens();

        if (boletos.isEmpty()) {
            return;
        }

        if (!MessagesDialog.confirmMessageSimNao(this, "Cancelar Recebimentos", "Deseja abrir os boletos selecionados?")) {
            return;
        }

        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {

                for (Boleto boleto : boletos) {

                    FrameCadastroFinanceiroPagador.abrirBoleto(FrameCadastroRetornoBancario.this, boleto);
                }

            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Abrindo Boletos...";
            }

            @Override
            public void finish() {
                carregarBoletos();
            }
        };
        loader.execute();
    }

    /**
     * Cancels the active receipts of the selected boletos and reopens them. A reason is required:
     * an empty or missing reason from FrameMotivoObservacao ends it. For each boleto with an id,
     * every ATIVO TransacaoRecebimento linked to it is cancelled. A transaction whose origin is
     * CREDITO is cancelled as well, and the boleto is then reopened. The table is reloaded in
     * finish.
     */
    protected void cancelarRecebimentos() {

        final ArrayList<Boleto> boletos = tbBoletos.getSelectedItens();

        if (boletos.isEmpty()) {
            return;
        }

        if (!MessagesDialog.confirmMessageSimNao(this, "Cancelar Recebimentos", "Deseja cancelar os recebimentos para os boletos selecionados?")) {
            return;
        }

        FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true, "Informe o motivo da exclusão do recebimento...");
        new FrameConfig(this, frame);
        // Taken once, so every cancellation in the batch carries the same timestamp.
        final Timestamp dataCancelamento = DateUtil.getTimestamp();
        final String motivo = frame.getMotivo();
        frame.dispose();

        if (motivo == null || motivo.equals("")) {
            return;
        }

        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {

                try {

                    ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
                    config.setId_org(Session.getOrganizacao().getId_org());
                    // Financial configuration of the current organization, read by primary key.
                    // Only its flag for skipping the NFS-e check on cancellation is used below.
                    config = with().findByPrimaryKey(config, null);

                    TransacaoManager om = FacadeFactoryLocal.newInstance(TransacaoManager.class);

                    for (Boleto boleto : boletos) {

                        if (boleto.getIdBoleto() == null) {
                            continue;
                        }

                        TransacaoRecebimento rec = new TransacaoRecebimento();
                        rec.setIdBoletoRecebimento(boleto.getIdBoleto());
                        rec.setStatus(Transacao.ATIVO);

                        ArrayList<TransacaoRecebimento> recebimentos = om.findByOthersFields(rec, Session.getUsuario());

                        for (TransacaoRecebimento tr : recebimentos) {
                            tr.setMotivo(motivo);

                            // The last argument is true unless the configuration flag equals 1, so
                            // the NFS-e check runs by default.
                            om.cancelarRecebimento(tr, motivo, dataCancelamento, Session.getUsuario(), null, !Validate.eq(config.getNaoValidarNfseCancelamentoTransacao(), 1));

                            Transacao t = new Transacao();
                            t.setIdTransacao(tr.getIdTransacao());
                            t = om.findByPrimaryKey(t, Session.getUsuario());

                            if (t.getOrigem().equals(Transacao.CREDITO)) {
                                om.cancelarTransacao(t, motivo, false, Session.getUsuario());
                            }
                        }

                        FrameCadastroFinanceiroPagador.abrirBoleto(FrameCadastroRetornoBancario.this, boleto);
                    }

                } catch (Exception e) {
                    // The try wraps the whole loop, so the first error ends the batch: boletos
                    // already processed stay cancelled and the rest are not touched. A message
                    // containing "Não é possível" is shown as a plain error; any other error is
                    // rethrown as GuiException for the Loader.
                    if (e.getMessage() != null && e.getMessage().contains("Não é possível")) {
                        MessagesDialog.errorMessage(FrameCadastroRetornoBancario.this, e.getMessage());
                    } else {
                        e.printStackTrace();
                        throw new GuiException(e);
                    }
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Cancelando Recebimentos...";
            }

            @Override
            public void finish() {
                carregarBoletos();
            }
        };
        loader.execute();

    }

    /**
     * Handles a system notification about a return file. The parameters are turned into a map, and
     * only the key "idBoletoArquivo" is read, as an integer. The record is loaded by primary key
     * and, when found, becomes the selection: its name is shown, the table and totals are cleared,
     * the field is recolored, and rows are loaded. Without the key nothing changes; a missing
     * record leaves the selection null. Loading still uses the method currently in tfMetodo, so
     * the stored file is used only when that method is integrated.
     */
    @Override
    public void doNotificacaoFrame(INotificacaoSistema notificacao) {
        Integer idBoletoArquivo = null;

        Map<String, Object> parametros = StringUtil.convertParamsToMap(notificacao.getParameters());
        for (Map.Entry<String, Object> entry : parametros.entrySet()) {
            if (entry.getKey().equals("idBoletoArquivo")) {
                idBoletoArquivo = Integer.parseInt((String) entry.getValue());
            }
        }

        if (idBoletoArquivo == null) {
            return;
        }

        try {

            boletoArquivoSelecionado = new BoletoArquivo();
            boletoArquivoSelecionado.setIdBoletoArquivo(idBoletoArquivo);
            boletoArquivoSelecionado = with().findByOnlyPrimaryKey(boletoArquivoSelecionado, Session.getUsuario());

            if (boletoArquivoSelecionado == null || boletoArquivoSelecionado.getIdBoletoArquivo() == null) {
                return;
            }

            tfBoletoArquivo.setValue(boletoArquivoSelecionado.getNomeArquivo());
            tbBoletos.clear();
            tfTotalRecebido.setValue(0.0);
            tfTotalValor.setValue(0.0);
            tfTotalBaixadoJacad.setValue(0.0);
            actionDestacarCorArquivoNexxera();
            carregarBoletos();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
