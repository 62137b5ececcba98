/*
 * Search screen for financial transactions. Filter fields spread over two tabs feed pesquisar,
 * which checks that enough filters are set, builds a TransacaoResumo example object, runs the
 * query through a Loader, and fills both the results table and the totals table. The selected rows
 * drive the buttons in the south panel: they reload each transaction by id and pass it to the
 * payment, boleto generation, boleto viewing, individual finance or cancel/activate flows, and
 * most of these call pesquisar again to refresh. Users with the edit permission can change four
 * columns in place, and each edit is saved right away through TransacaoManager before the row is
 * updated. initComponents must run before the search and button methods, because it creates the
 * fields, tables and tabs they use.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.boleto.BoletoGeral;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.consultas.FrameConsultaConta;
import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.gui.consultas.FrameConsultaTipoRecebimento;
import financeiro.gui.lov.MetodoRecebimentoLov;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoResumoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoResumo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.TableTotal;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@SuppressWarnings("serial")
@Permissao(type = "FORM", value = "controle.transacoes")
@Deprecated
public class FrameControleTransacoes extends JAbstractFrameCadastro {

	/**
	 * Passes the owner window and the modal flag straight to the base cadastro frame. The
	 * components are built later, in initComponents.
	 */
	public FrameControleTransacoes(Window owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * Does nothing with a lookup result. The table on this screen is filled only through
	 * pesquisar.
	 */
	public void resultConsulta(Object obj) {
	}

	/**
	 * Hides the inherited north panel and empties the south panel, so the only buttons shown are
	 * the action buttons added further down. The filter fields must be created before the shared
	 * Enter listener and the layout panels refer to them.
	 */
	public void initComponents() {
		// inicializa os componentes visuais da tela...
		initTelaInfo("Controle de Transações Geral", "", "");
		// Remove layout
		panelNorth.setVisible(false);
		panelSouth.removeAll();
		// Instancia e configura os componentes
		tfCodigo = new TextField();
		tfDescricao = new TextField();
		tfFornecedor = new TextField();
		tfDataVencimentoInicio = new SQLData();
		tfDataVencimentoFim = new SQLData();
		tfDataEmissaoInicio = new SQLData();
		tfDataEmissaoFim = new SQLData();
		tfDataPagtoInicio = new SQLData();
		tfDataPagtoFim = new SQLData();
		tfDataCompetenciaInicio = new SQLData();
		tfDataCompetenciaFim = new SQLData();
		tfDataRemessaInicio = new SQLData();
		tfDataRemessaFim = new SQLData();
		tfSituacao = new Combo();
		// Items are written as semicolon-separated value,label pairs. The blank first pair lets
		// pesquisar skip the situation filter, because it tests the trimmed value for emptiness.
		tfSituacao.setItens(" , ;ABERTO,Aberto;PAGO,Pago;PARCIAL,Parcial");
		tfStatus = new Combo();
		// This combo has no blank entry, so pesquisar always sends a status filter. A search
		// therefore returns one status at a time.
		tfStatus.setItens("ATIVO,ATIVO;CANCELADO,CANCELADO;ACORDO,ACORDO");
		tfMovimento = new Combo();
		tfMovimento.setItens(" ,--Todos--;+,RECEITAS;-,DESPESAS");
		tfConta = new ObjectLov();
		tfConta.setClasse(AgenciaConta.class);
		tfConta.setFieldCodigo("idAgenciaConta");
		tfConta.setFieldDescricao("nome");
		tfConta.setTelaConsulta(FrameConsultaConta.class.getName());
		// This lookup is customised in two ways. populaObjeto stamps the session organization's
		// client id onto the PlanoConta example, so lookups are limited to that client. pesquisar
		// opens FrameConsultaPlanoConta with this field as its target and runs the query before
		// the window is shown.
		tfPlanoConta = new ObjectLov() {
			@Override
			public Object populaObjeto() {
				PlanoConta pc = (PlanoConta) super.populaObjeto();
				pc.setIdCliente(Session.getOrganizacao().getIdCliente());
				return pc;
			}

			public void pesquisar() {
				FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(window, true, this);
				fc.pesquisar();
				new FrameConfig(window, fc);
			}
		};
		tfPlanoConta.setFieldCodigo("idPlanoConta");
		tfPlanoConta.setFieldDescricao("descricao# (#codigo#)");
		tfPlanoConta.setClasse(PlanoConta.class);
		tfTipoPagamento = new ObjectLov();
		tfTipoPagamento.setClasse(TipoRecebimento.class);
		tfTipoPagamento.setFieldCodigo("idTipoRecebimento");
		tfTipoPagamento.setFieldDescricao("descricao");
		tfTipoPagamento.setTelaConsulta(FrameConsultaTipoRecebimento.class.getName());
		tfCodigo.setPreferredSize(110, 22);
		tfFornecedor.setPreferredSize(200, 22);
		tfDescricao.setPreferredSize(200, 22);
		tfPlanoConta.setPreferredSize(300, 23);
		tfNossoNumero = new TextField();
		tfIdBoleto = new IntTextField();
		tfMetodoRecebimento = new MetodoRecebimentoLov();
		tfArquivoRemessa = new TextField();
		tfNaoContemBoleto = new Check("Não contém boleto");
		tfNaoContemRemessa = new Check("Não contém remessa");
		// Ação para enter
		ActionListener actionPesquisar = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				pesquisar();
			}
		};
		tfCodigo.addActionListener(actionPesquisar);
		tfFornecedor.addActionListener(actionPesquisar);
		tfDescricao.addActionListener(actionPesquisar);
		// Muda o layout
		panelCenter.setLayout(new GridBagLayout());
		// Abas
		tab = new JTabbedPane();
		tab2 = new JTabbedPane();
		JPanel panelFiltro = new JPanel();
		panelFiltro.setLayout(new GridBagLayout());
		// Panel 1
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());
		panel1.setBorder(BorderFactory.createTitledBorder("Dados do Pagador/Fornecedor"));
		lbCodigo = new Label("Código:");
		panel1.add(lbCodigo, grid(0, 0, 0, 0, 0, 0, 2));
		panel1.add(tfCodigo, grid(0, 1, 0, 0, 0, 0, 2));
		panel1.add(new Label("Fornecedor:"), grid(0, 2, 0, 0, 0, 0, 2));
		panel1.add(tfFornecedor, grid(0, 3, 0, 0, 0, 0, 2));
		panel1.add(new Label("Descrição:"), grid(0, 4, 0, 0, 0, 0, 2));
		panel1.add(tfDescricao, grid(0, 5, 0, 0, 0, 0, 2));
		// Panel 2
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridBagLayout());
		panel2.setBorder(BorderFactory.createTitledBorder("Transações"));
		panel2.add(new Label("Plano de Conta:"), grid(0, 0, 0, 0, 0, 0, 2));
		panel2.add(tfPlanoConta, grid(0, 1, 5, 0, 1, 0, 0));
		panel2.add(new Label("Situação:"), grid(1, 0, 0, 0, 0, 0, 2));
		panel2.add(tfSituacao, grid(1, 1, 0, 0, 0, 0, 1));
		panel2.add(new Label("Status:"), grid(1, 2, 0, 0, 0, 0, 2));
		panel2.add(tfStatus, grid(1, 3, 0, 0, 0, 0, 1));
		panel2.add(new Label("Tipo Movimento:"), grid(1, 4, 0, 0, 0, 0, 2));
		panel2.add(tfMovimento, grid(1, 5, 0, 0, 0, 0, 1));
		panel2.add(new Label("Conta:"), grid(2, 0, 0, 0, 0, 0, 2));
		panel2.add(tfConta, grid(2, 1, 5, 0, 1, 0, 0));
		panel2.add(new Label("Tipo Pagto:"), grid(3, 0, 0, 0, 0, 0, 2));
		panel2.add(tfTipoPagamento, grid(3, 1, 5, 0, 1, 0, 0));
		// Panel Datas
		JPanel panel3 = new JPanel();
		panel3.setLayout(new GridBagLayout());
		panel3.setBorder(BorderFactory.createTitledBorder("Datas"));
		panel3.add(new Label("Vectos de:"), grid(0, 0, 0, 0, 0, 0, 2));
		panel3.add(tfDataVencimentoInicio, grid(0, 1, 0, 0, 1, 0, 0));
		panel3.add(new Label("Até:"), grid(0, 2, 0, 0, 0, 0, 2));
		panel3.add(tfDataVencimentoFim, grid(0, 3, 0, 0, 1, 0, 0));
		panel3.add(new Label("Emissão de:"), grid(1, 0, 0, 0, 0, 0, 2));
		panel3.add(tfDataEmissaoInicio, grid(1, 1, 0, 0, 1, 0, 0));
		panel3.add(new Label("Até:"), grid(1, 2, 0, 0, 0, 0, 2));
		panel3.add(tfDataEmissaoFim, grid(1, 3, 0, 0, 1, 0, 0));
		panel3.add(new Label("Pagtos de:"), grid(2, 0, 0, 0, 0, 0, 2));
		panel3.add(tfDataPagtoInicio, grid(2, 1, 0, 0, 1, 0, 0));
		panel3.add(new Label("Até:"), grid(2, 2, 0, 0, 0, 0, 2));
		panel3.add(tfDataPagtoFim, grid(2, 3, 0, 0, 1, 0, 0));
		panel3.add(new Label("Competências de:"), grid(4, 0, 0, 0, 0, 0, 2));
		panel3.add(tfDataCompetenciaInicio, grid(4, 1, 0, 0, 1, 0, 0));
		panel3.add(new Label("Até:"), grid(4, 2, 0, 0, 0, 0, 2));
		panel3.add(tfDataCompetenciaFim, grid(4, 3, 0, 0, 1, 0, 0));
		// Painel de filtros
		panelFiltro.add(panel1, grid(0, 0, 2, 0, 1, 0, 1));
		// Adiciona a tab no painel de filtros
		panelFiltro.add(tab, grid(1, 0, 0, 0, 0, 0, 1));
		// Panel Tab1
		Panel panelTab1 = new Panel();
		panelTab1.add(panel2, grid(1, 0, 0, 0, 1, 0, 1));
		panelTab1.add(panel3, grid(1, 1, 0, 0, 2, 0, 1));
		tab.add("Transações/Datas", panelTab1);
		// Panel Tab2
		Panel panelTab2 = new Panel();
		// Panel Boleto
		Panel panel5 = new Panel();
		panel5.setText("Boletos");
		tfNossoNumero.setPreferredSize(200, 22);
		panel5.add(new Label("Nosso Número:"), grid(0, 0, 0, 0, 0, 0, 2));
		panel5.add(tfNossoNumero, grid(0, 1, 3, 0, 0, 0, 1));
		tfIdBoleto.setPreferredSize(100, 22);
		panel5.add(new Label("ID:"), grid(0, 4, 0, 0, 0, 0, 2));
		panel5.add(tfIdBoleto, grid(0, 5, 0, 0, 0, 0, 1));
		panel5.add(tfNaoContemBoleto, grid(0, 6, 0, 0, 0, 0, 1));
		panel5.add(new Label("Cedente:"), grid(1, 0, 0, 0, 0, 0, 2));
		panel5.add(tfMetodoRecebimento, grid(1, 1, 5, 0, 1, 0, 1));
		panel5.add(tfNaoContemRemessa, grid(1, 6, 0, 0, 0, 0, 1));
		panel5.add(new Label("Arq. Remessa:"), grid(2, 0, 0, 0, 0, 0, 2));
		panel5.add(tfArquivoRemessa, grid(2, 1, 5, 0, 1, 0, 1));
		panel5.add(new Label("Remessa de:"), grid(4, 0, 0, 0, 0, 0, 2));
		panel5.add(tfDataRemessaInicio, grid(4, 1, 0, 0, 1, 0, 0));
		panel5.add(new Label("Até:"), grid(4, 2, 0, 0, 0, 0, 2));
		panel5.add(tfDataRemessaFim, grid(4, 3, 0, 0, 1, 0, 0));
		panelTab2.add(panel5, grid(0, 0, 0, 0, 2, 2, 1));
		panelTab2.add(new Panel(), grid(0, 20, 0, 0, 0, 1, 0));
		tab.add("Boletos", panelTab2);
		// Obtém as colunas necessárias para a tabela
		ArrayList<CellConfig> columns = getColumnsTable();
		// Tabela
		table = new TableBase(columns, true) {
			@Override
			public void setValueAt(Object value, int row, int column) {
				String colName = getColumnName(column);
				// A description edit reloads the transaction by id and lets
				// editarDescricaoTransacao apply the change. The row then copies the description
				// the manager returns. Unlike the date and installment branches, this one does not
				// check the situation.
				if ("Descrição".equals(colName)) {
					// A value that is not a String is ignored without a message. The instanceof
					// test also rejects null, so the null check below never fails.
					if (!(value instanceof String)) {
						return;
					}
					String descricao = (String) value;
					if (descricao != null) {
						try {
							TransacaoResumo tr = (TransacaoResumo) getDados().get(row);
							Transacao t = new Transacao();
							t.setIdTransacao(tr.getIdTransacao());
							TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							t = tm.findByPrimaryKey(t, Session.getUsuario());
							// If the reload finds no transaction, the cell keeps its old value and
							// nothing is saved.
							if (t != null) {
								t = tm.editarDescricaoTransacao(t, descricao, Session.getUsuario());
								tr.setDescricao(t.getDescricao());
								updateUI();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							MessagesDialog.informMessage(FrameControleTransacoes.this, "Não foi possível alterar a descrição da transação");
						} catch (GenericException e) {
							MessagesDialog.showException(FrameControleTransacoes.this, e);
						}
					}
				} else if ("Vecto".equals(colName)) {
					// The value must be a java.sql.Date, which is what the DateCellEditor set on
					// this column supplies. Any other type is dropped.
					if (!(value instanceof java.sql.Date)) {
						return;
					}
					Date dataVencimento = (Date) value;
					if (dataVencimento != null) {
						try {
							TransacaoResumo tr = (TransacaoResumo) getDados().get(row);
							Transacao t = new Transacao();
							t.setIdTransacao(tr.getIdTransacao());
							TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							t = tm.findByPrimaryKey(t, Session.getUsuario());
							if (t == null) {
								return;
							}
							// Only transactions whose reloaded situation is ABERTO may change. The
							// row is updated only after tm.update returns, so a failure leaves the
							// old due date on screen. For example, a PAGO transaction shows the
							// message and keeps its date.
							if (Transacao.ABERTO.equals(t.getSituacao())) {
								t.setDataVencimento(dataVencimento);
								t = tm.update(t, Session.getUsuario());
								tr.setDataVencimento(dataVencimento);
								updateUI();
							} else {
								MessagesDialog.informMessage(FrameControleTransacoes.this, "É possível alterar a data de vencimento somente de transações com situação em ABERTO");
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameControleTransacoes.this, e);
						} catch (GenericException e) {
							MessagesDialog.showException(FrameControleTransacoes.this, e);
						}
					}
				} else if ("Competência".equals(colName)) {
					// Follows the same rules as the due-date branch: the value must be a
					// java.sql.Date, and only ABERTO transactions may change. Here the competence
					// date is written instead.
					if (!(value instanceof java.sql.Date)) {
						return;
					}
					Date dataCompetencia = (Date) value;
					if (dataCompetencia != null) {
						try {
							TransacaoResumo tr = (TransacaoResumo) getDados().get(row);
							Transacao t = new Transacao();
							t.setIdTransacao(tr.getIdTransacao());
							TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							t = tm.findByPrimaryKey(t, Session.getUsuario());
							if (t == null) {
								return;
							}
							if (Transacao.ABERTO.equals(t.getSituacao())) {
								t.setDataCompetencia(dataCompetencia);
								t = tm.update(t, Session.getUsuario());
								tr.setDataCompetencia(dataCompetencia);
								updateUI();
							} else {
								MessagesDialog.informMessage(FrameControleTransacoes.this, "É possível alterar a data de competência somente de transações com situação em ABERTO");
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameControleTransacoes.this, e);
						} catch (GenericException e) {
							MessagesDialog.showException(FrameControleTransacoes.this, e);
						}
					}
				} else if ("Parc.".equals(colName)) {
					// The installment number is saved as the text typed, with no format check, and
					// only for ABERTO transactions.
					if (!(value instanceof String)) {
						return;
					}
					String parc = (String) value;
					if (parc != null) {
						try {
							TransacaoResumo tr = (TransacaoResumo) getDados().get(row);
							Transacao t = new Transacao();
							t.setIdTransacao(tr.getIdTransacao());
							TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							t = tm.findByPrimaryKey(t, Session.getUsuario());
							if (t == null) {
								return;
							}
							if (Transacao.ABERTO.equals(t.getSituacao())) {
								t.setNumeroParcela(parc);
								t = tm.update(t, Session.getUsuario());
								tr.setNumeroParcela(parc);
								updateUI();
							} else {
								MessagesDialog.informMessage(FrameControleTransacoes.this, "É possível alterar somente transações com situação em ABERTO");
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameControleTransacoes.this, e);
						} catch (GenericException e) {
							MessagesDialog.showException(FrameControleTransacoes.this, e);
						}
					}
				} else {
					// Columns without an editable flag never get here through editing. Columns not
					// named above fall back to the base table's normal behaviour.
					super.setValueAt(value, row, column);
				}
			}
		};
		// The date editors make sure edits to these two columns reach setValueAt as java.sql.Date
		// values and pass its instanceof checks.
		table.getColumn("Vecto").setCellEditor(new DateCellEditor());
		table.getColumn("Competência").setCellEditor(new DateCellEditor());
		table.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
		// Shows the operation in bold 16-point type. It is blue when the row's operation equals
		// Transacao.RECEITA and red for any other value. The row is looked up by its index in the
		// table's data list.
		table.getColumn("OP").setCellRenderer(new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				TransacaoResumo tr = (TransacaoResumo) table.getDados().get(row);
				if (tr != null) {
					if (Transacao.RECEITA.equals(tr.getOperacao())) {
						comp.setForeground(Color.BLUE);
					} else {
						comp.setForeground(Color.RED);
					}
				}
				return comp;
			}
		});
		// Auto-resize is off, so the fixed widths from getColumnsTable are kept and the scroll
		// pane scrolls horizontally across the many columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(400, 300));
		// Tabela de Totais
		TableModelBase modelTotais = new TableModelBase(new ArrayList<TableTotal>(), new String[] { "Total de:", "Valor" }, new String[] { "descricao", "valorTotal" });
		tableTotais = new TableBase(modelTotais, new Integer[] { 250, 120 }, new Integer[] {}, true);
		tableTotais.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scroll2 = new JScrollPane(tableTotais);
		scroll2.setPreferredSize(new Dimension(100, 100));
		// Botão de Pesquisa
		JButton btPesquisar = new JButton("Pesquisar");
		// With this as the default button, Enter anywhere in the frame starts a search, not only
		// in the three text fields.
		setDefaultButton(btPesquisar);
		panel1.add(btPesquisar, grid(0, 10, 0, 0, 0, 0, 0));
		// Actionlistener
		btPesquisar.addActionListener(actionPesquisar);
		// Botão de Realizar Pagamento/Recebimento
		Botao btPagamento = new Botao(this, "Receber/Pagar", "", 'P', "cadastro.transacao.recebimento");
		btPagamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				realizarPagamento();
			}
		});
		panelSouth.add(btPagamento);
		// Botão Financeiro Individual
		Botao btFinanceiroIndividual = new Botao(this, "Finan. Individual", "", 'F', "cadastro.financeiro.pagador");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				financeiroIndividual();
			}
		});
		panelSouth.add(btFinanceiroIndividual);
		// Botão Gerar Boletos
		Botao btGerarBoletos = new Botao(this, "Gerar Boletos", "", 'G', "financeiro.transacao.gerar.boletos");
		btGerarBoletos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				gerarBoletos();
			}
		});
		panelSouth.add(btGerarBoletos);
		// Botão Visualizar Boletos
		Botao btVisualizarBoletos = new Botao(this, "Visualizar Boletos", "");
		btVisualizarBoletos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				visualizarBoletos();
			}
		});
		panelSouth.add(btVisualizarBoletos);
		// Botão Cancelar/Ativar Transações
		Botao btCancelarAtivar = new Botao(this, "Cancelar/Ativar", "", 'C', "financeiro.transacao.cancelar.parcelas");
		btCancelarAtivar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				cancelarAtivarTransacoes();
			}
		});
		panelSouth.add(btCancelarAtivar);
		// Botão Editar Transação
		Botao btEditar = new Botao(this, "Editar", "", 'E', "conta.pagar.editar");
		btEditar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				editarTransacao();
			}
		});
		panelSouth.add(btEditar);
		// Panel Totais
		JPanel panel4 = new JPanel();
		panel4.setLayout(new GridBagLayout());
		panel4.setBorder(BorderFactory.createTitledBorder("Totais"));
		// Adiciona painel
		panelCenter.add(panelFiltro, grid(0, 0, 0, 0, 0, 0, 1));
		// Panel da Tabela de transações
		Panel panel6 = new Panel();
		panel6.add(scroll, grid(1, 0, 0, 0, 3, 3, 0));
		tab2.add("Transações", panel6);
		// Panel da Tabela de total
		Panel panel7 = new Panel();
		panel7.add(scroll2, grid(1, 0, 0, 0, 3, 3, 0));
		tab2.add("Totais", panel7);
		// Add Panel
		panelCenter.add(tab2, grid(1, 0, 0, 0, 3, 3, 0));
		pack();
	}

	/**
	 * Obtém as colunas da Tabela
	 */
	protected ArrayList<CellConfig> getColumnsTable() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// Verifica se o usuário possui permissão para editar os valores em tempo de excução
		boolean editable = false;
		if (PermissoesController.getInstance().validaPermissao(this, "controle.transacoes.editar.valores")) {
			editable = true;
		}
		// Cria as colunas
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("OP", "operacao", 30));
		columns.add(new CellConfig("Código", "idPagador", 70));
		columns.add(new CellConfig("Pagador/Fornecedor", "nome", 180));
		columns.add(new CellConfig("Descrição", "descricao", 200, editable));
		columns.add(new CellConfig("Vecto", "dataVencimento", 100, editable));
		columns.add(new CellConfig("Parc.", "numeroParcela", 50, editable));
		columns.add(new CellConfig("Valor", "valor", 80));
		columns.add(new CellConfig("Situação", "situacao", 100));
		columns.add(new CellConfig("Pagto", "dataRecebimento", 100));
		columns.add(new CellConfig("Pago", "valorPago", 80));
		columns.add(new CellConfig("Convênios", "valorConvenios", 80));
		columns.add(new CellConfig("Encargos", "valorEncargos", 80));
		columns.add(new CellConfig("Descontos", "valorDescontos", 80));
		columns.add(new CellConfig("Competência", "dataCompetencia", 100, editable));
		columns.add(new CellConfig("Plano de Conta", "planoConta", 150));
		columns.add(new CellConfig("Tipo Pagto", "tipoRecebimento", 80));
		columns.add(new CellConfig("Conta", "agenciaConta", 80));
		columns.add(new CellConfig("Nosso Número", "nossoNumero", 100));
		columns.add(new CellConfig("Cedente", "metodoRecebimento", 80));
		columns.add(new CellConfig("Remessa", "dataRemessa", 100));
		columns.add(new CellConfig("Arquivo", "arquivoRemessa", 80));
		columns.add(new CellConfig("Status", "status", 80));
		return columns;
	}

	/**
	 * Atualiza a tabela de totais com base nos dados da tabela atual
	 */
	public void updateTotais() {
		ArrayList<TransacaoResumo> trs = table.getDados();
		TableTotal totalReceber = new TableTotal("Valor a Receber");
		TableTotal totalPagar = new TableTotal("Valor a Pagar");
		TableTotal totalConvenios = new TableTotal("Convênios");
		TableTotal totalEncargosPagos = new TableTotal("Encargos Pagos");
		TableTotal totalEncargosRecebidos = new TableTotal("Encargos Recebidos");
		TableTotal totalDescontos = new TableTotal("Descontos");
		TableTotal totalPago = new TableTotal("Pago");
		TableTotal totalRecebido = new TableTotal("Recebido");
		// Obtém os totais
		for (TransacaoResumo tr : trs) {
			if (Transacao.RECEITA.equals(tr.getOperacao())) {
				totalReceber.add(tr.getValor());
				totalConvenios.add(tr.getValorConvenios());
				totalEncargosRecebidos.add(tr.getValorEncargos());
				totalRecebido.add(tr.getValorPago());
				totalDescontos.add(tr.getValorDescontos());
			} else {
				totalPagar.add(tr.getValor());
				totalEncargosPagos.add(tr.getValorEncargos());
				totalPago.add(tr.getValorPago());
			}
		}
		// Adiciona no Array
		ArrayList<TableTotal> totais = new ArrayList<TableTotal>();
		totais.add(totalReceber);
		totais.add(totalPagar);
		totais.add(totalConvenios);
		totais.add(totalEncargosPagos);
		totais.add(totalEncargosRecebidos);
		totais.add(totalDescontos);
		totais.add(totalPago);
		totais.add(totalRecebido);
		// Atualiza a tabela
		tableTotais.setDados(totais);
	}

	/**
	 * Realiza o pagamento/recebimento das contas selecionadas
	 */
	public void realizarPagamento() {
		ArrayList<TransacaoResumo> trs = table.getSelectedItens();
		if (trs.size() == 0) {
			return;
		}
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		String tipoMovimento = null;
		for (TransacaoResumo tr : trs) {
			if (tipoMovimento == null) {
				tipoMovimento = tr.getOperacao();
			}
			if (!tipoMovimento.equals(tr.getOperacao())) {
				MessagesDialog.informMessage(this, "Somente é possível realizar o recebimento/pagamento de transações com o mesmo tipo de movimento");
				return;
			}
			Transacao t = new Transacao();
			t.setIdTransacao(tr.getIdTransacao());
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				t = om.findByPrimaryKey(t, Session.getUsuario());
				// Rows whose reload returns null are left out of the list. A failed reload stops
				// the payment with a message.
				if (t != null) {
					if (Transacao.PAGO.equals(tr.getSituacao())) {
						MessagesDialog.informMessage(this, "Pagamento", "Foram selecionadas transações que já estão pagas");
						return;
					}
					transacoes.add(t);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.informMessage(this, "Pagamento", "Não foi possível carregar as transações selecionadas");
				return;
			} catch (GenericException e) {
				MessagesDialog.showException(this, e);
				return;
			}
		}
		// The payment form gets the reloaded transactions, not the summary rows. The search then
		// runs again so the table shows any new situations.
		GuiSecurity.show(this, new FrameCadastroTransacaoRecebimento(this, true, transacoes, null));
		// Refresh tabela
		pesquisar();
	}

	/**
	 * Gera os boletos para transações selecionadas
	 */
	public void gerarBoletos() {
		ArrayList<?> selectedItens = table.getSelectedItens();
		if (selectedItens.size() < 1) {
			return;
		}
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		ArrayList<Transacao> transacoesPagas = new ArrayList<Transacao>();
		ArrayList<Transacao> transacoesAC = new ArrayList<Transacao>();
		String msg = "";
		for (Object obj : table.getSelectedItens()) {
			TransacaoResumo tr = (TransacaoResumo) obj;
			if (tr.getIdTransacao() != null) {
				Transacao t = new Transacao();
				t.setIdTransacao(tr.getIdTransacao());
				// Only the id and due date are copied from the row. The transactions are not
				// reloaded before boleto generation.
				t.setDataVencimento(tr.getDataVencimento());
				if (!Transacao.PAGO.equals(tr.getSituacao()) && (tr.getIsAssessoriaCobranca() == null || tr.getIsAssessoriaCobranca() == 0)) {
					transacoes.add(t);
				} else if (Transacao.PAGO.equals(tr.getSituacao())) {
					transacoesPagas.add(t);
				} else if (tr.getIsAssessoriaCobranca() != null && tr.getIsAssessoriaCobranca() == 1) {
					transacoesAC.add(t);
				}
			}
		}
		// The message counts skipped rows with singular or plural wording. For example, one paid
		// row and two open unflagged rows produce the single-transaction line, and two
		// transactions are passed on.
		if (transacoesPagas.size() == 1) {
			msg = "Foi selecianada 1 transação paga para qual não foi possível a geração de boleto!\n";
		} else if (transacoesPagas.size() > 1) {
			msg = "Foram selecianadas " + transacoesPagas.size() + " transações pagas para as quais não foi possível a geração de  boletos!\n";
		}
		if (transacoesAC.size() == 1) {
			msg = msg + "Foi selecianada 1 transação em assessoria de cobrança para qual não foi possível a geração de boleto!\n";
		} else if (transacoesAC.size() > 1) {
			msg = msg + "Foram selecianadas " + transacoesAC.size() + " transações em assessoria de cobrança para as quais não foi possível a geração de  boletos!\n";
		}
		// If nothing is eligible, the warning shows the collected explanation plus a final line,
		// and the generation form is not opened.
		if (transacoes.size() == 0) {
			MessagesDialog.warningMessage(msg + "Nenhuma transação válida selecionada para geração de boleto!");
			return;
		}
		GuiSecurity.show(this, new FrameGerarBoletos(this, true, transacoes, null, msg));
		// Refresh tabela
		pesquisar();
	}

	/**
	 * Visualiza boletos das transações
	 */
	public void visualizarBoletos() {
		if ((table.getSelectedItens() != null) && (table.getSelectedItens().size() > 0)) {
			final ArrayList<Boleto> boletos = new ArrayList<Boleto>();
			for (Object obj : table.getSelectedItens()) {
				TransacaoResumo tr = (TransacaoResumo) obj;
				if (tr.getIdBoleto() != null) {
					Boleto b = new Boleto();
					b.setIdBoleto(tr.getIdBoleto());
					boletos.add(b);
				}
			}
			if (boletos.size() == 0) {
				return;
			}
			SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
				@Override
				protected Void doInBackground() throws Exception {
					FrameCadastroFinanceiroPagador.visualizaBoletos(FrameControleTransacoes.this, boletos, BoletoGeral.class);
					return null;
				}
			};
			sw.execute();
		}
	}

	/**
	 * Abre o financeiro individual do pagador selecionado
	 */
	public void financeiroIndividual() {
		TransacaoResumo tr = (TransacaoResumo) table.getOnlySelectedItem();
		if (tr != null) {
			Perfil p = new Perfil();
			p.setIdPerfil(tr.getIdPagador());
			p.setNome(tr.getNome());
			FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
			new FrameConfig(this, fp);
		}
	}

	/**
	 * Cancela ou Ativa as transações
	 */
	public void cancelarAtivarTransacoes() {
		ArrayList<TransacaoResumo> resumos = table.getSelectedItens();
		// Array para as transações
		ArrayList<Transacao> transacoesCancelar = new ArrayList<Transacao>();
		ArrayList<Transacao> transacoesAtivar = new ArrayList<Transacao>();
		for (TransacaoResumo tr : resumos) {
			Transacao t = new Transacao();
			t.setIdTransacao(tr.getIdTransacao());
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				t = om.findByPrimaryKey(t, Session.getUsuario());
				if (t != null) {
					if (Transacao.ATIVO.equals(t.getStatus())) {
						transacoesCancelar.add(t);
					} else if (Transacao.CANCELADO.equals(t.getStatus())) {
						transacoesAtivar.add(t);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.informMessage(this, "Não foi possível processar a transação " + tr.getIdTransacao());
			} catch (GenericException e) {
				MessagesDialog.showException(this, e);
			}
		}

		if (transacoesCancelar.size() > 0) {
			// Cancellation is handed to the payer screen's shared routine, and the callback runs
			// the search again once it reports a change.
			FrameCadastroFinanceiroPagador.cancelarTransacoes(this, transacoesCancelar, new IChangeSelection() {
				@Override
				public void onChangeSelection() {
					pesquisar();
				}
			});
		}

		// Ativar
		if (transacoesAtivar.size() > 0) {
			// Loader
			Loader loader = new Loader(this, transacoesAtivar) {
				@Override
				public void executaAtividade(final Object obj) throws GuiException {
					Transacao transacao = (Transacao) obj;
					try {
						TransacaoManager om = FacadeFactoryLocal.newInstance(TransacaoManager.class);
						om.ativarTransacao(transacao, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
						SwingUtilities.invokeLater(() -> MessagesDialog.informMessage(FrameControleTransacoes.this, "Não foi possível ativar a transação " + transacao.getIdTransacao()));
					} catch (GenericException e) {
						SwingUtilities.invokeLater(() -> MessagesDialog.showException(FrameControleTransacoes.this, e));
					}
				}

				// Atualiza a mensagem durante o processamento
				@Override
				public String getStringItem(final Object obj, final int index) {
					Transacao transacao = (Transacao) obj;
					// Progress text counts from 1. For example, the first of three items shows "1
					// de 3 " followed by the transaction's payer.
					return (index + 1) + " de " + getDados().size() + " " + transacao.get_pagador();
				}

				public String getMessagesTermino() {
					return null;
				}

				@Override
				public void finish() {
					pesquisar();
				}
			};
			loader.execute();
		}
	}

	public void editarTransacao() {
	}

	@Override
	protected void sobreEsteRegistro() {
	}

	// Método de validação dos campos
	public boolean valida() {
		if (tfFornecedor.getValue().isEmpty() && tfCodigo.getValue().isEmpty() && tfDescricao.getValue().isEmpty() && (tfDataVencimentoInicio.getValue() == null) && (tfDataVencimentoFim.getValue() == null)
				&& (tfDataEmissaoInicio.getValue() == null) && (tfDataEmissaoFim.getValue() == null) && (tfDataPagtoInicio.getValue() == null) && (tfDataPagtoFim.getValue() == null) && (tfDataCompetenciaInicio.getValue() == null)
				&& (tfDataCompetenciaFim.getValue() == null)) {
			MessagesDialog.informMessage(this, "Devem ser informados mais filtros para realizar a pesquisa");
			return false;
		}
		return true;
	}

	/**
	 * The filter example is rebuilt on each search and kept in a field so the anonymous Loader in
	 * pesquisar can read it.
	 */
	protected TransacaoResumo tresumo = null;

	protected JLabel lbCodigo;
	protected TextField tfCodigo;
	protected TextField tfFornecedor;
	protected TextField tfDescricao;
	protected SQLData tfDataVencimentoInicio;
	protected SQLData tfDataVencimentoFim;
	protected SQLData tfDataEmissaoInicio;
	protected SQLData tfDataEmissaoFim;
	protected SQLData tfDataPagtoInicio;
	protected SQLData tfDataPagtoFim;
	protected SQLData tfDataCompetenciaInicio;
	protected SQLData tfDataCompetenciaFim;
	protected Combo tfSituacao;
	protected Combo tfStatus;
	protected Combo tfMovimento;
	protected ObjectLov tfConta;
	protected ObjectLov tfTipoPagamento;
	protected ObjectLov tfPlanoConta;
	protected TextField tfNossoNumero;
	protected IntTextField tfIdBoleto;
	protected MetodoRecebimentoLov tfMetodoRecebimento;
	protected TextField tfArquivoRemessa;
	protected Check tfNaoContemBoleto;
	protected Check tfNaoContemRemessa;
	protected SQLData tfDataRemessaInicio;
	protected SQLData tfDataRemessaFim;

	/**
	 * The main table's rows are TransacaoResumo objects. The totals table's rows are TableTotal
	 * objects built by updateTotais.
	 */
	protected TableBase table;
	protected TableBase tableTotais;
	/**
	 * tab holds the two filter tabs. tab2 switches between the results table and the totals table.
	 */
	protected JTabbedPane tab;
	protected JTabbedPane tab2;

	/**
	 * Pesquisa as transações resumo no banco de dados
	 */
	public void pesquisar() {
		// The table is cleared before validation, so a refused search still leaves the results
		// empty.
		table.clear();
		if (!valida()) {
			return;
		}
		tresumo = new TransacaoResumo();
		// Objetos
		if (tfConta.getObject() != null) {
			tresumo.setIdAgenciaConta(((AgenciaConta) tfConta.getObject()).getIdAgenciaConta());
		}
		if (tfTipoPagamento.getObject() != null) {
			tresumo.setIdTipoRecebimento(((TipoRecebimento) tfTipoPagamento.getObject()).getIdTipoRecebimento());
		}
		// Combobox
		if (!tfSituacao.getValue().trim().isEmpty()) {
			tresumo.setSituacao(tfSituacao.getValue());
		}
		// Status is set without an emptiness check because its combo has no blank choice.
		tresumo.setStatus(tfStatus.getValue());
		if (!tfMovimento.getValue().trim().equals("")) {
			tresumo.setOperacao(tfMovimento.getValue());
		}
		// Método de recebimento
		if (tfMetodoRecebimento.getObject() != null) {
			tresumo.setIdMetodoRecebimento(tfMetodoRecebimento.getObject().getIdMetodoRecebimento());
		}
		// nosso número
		if (!tfNossoNumero.getValue().isEmpty()) {
			tresumo.setNossoNumero(tfNossoNumero.getValue());
		}
		// Idboleto
		if (tfIdBoleto.getValue() != null) {
			tresumo.setIdBoleto(tfIdBoleto.getValue());
		}
		// Arquivo de remessa
		if (!tfArquivoRemessa.getValue().isEmpty()) {
			tresumo.setArquivoRemessa(tfArquivoRemessa.getValue());
		}
		// Loader
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(final Object obj) throws GuiException {
				try {
					TransacaoResumoManager trm = FacadeFactoryLocal.newInstance(TransacaoResumoManager.class);
					// The text fields are passed as typed, even when empty. The other filters
					// travel in tresumo, the date bounds, the plan-of-accounts object and the two
					// checkboxes, all scoped to the session organization and user.
					@SuppressWarnings("unchecked")
					final ArrayList<TransacaoResumo> al = trm.findTransacoesResumo(tfCodigo.getValue(), tfFornecedor.getValue(), tfDescricao.getValue(), tresumo, tfDataVencimentoInicio.getValue(),
							tfDataVencimentoFim.getValue(), tfDataEmissaoInicio.getValue(), tfDataEmissaoFim.getValue(), tfDataPagtoInicio.getValue(), tfDataPagtoFim.getValue(),
							tfDataCompetenciaInicio.getValue(), tfDataCompetenciaFim.getValue(), tfDataRemessaInicio.getValue(), tfDataRemessaFim.getValue(), (PlanoConta) tfPlanoConta.getObject(),
							tfNaoContemBoleto.isSelected(), tfNaoContemRemessa.isSelected(), null, Session.getOrganizacao().getId_org(), null, Session.getUsuario());
					// The rows and the totals are set together on the event thread, so the totals
					// always match the rows just loaded.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							table.setDados(al);
							updateTotais();
						}
					});
				} catch (RemoteException e) {
					e.printStackTrace();
					SwingUtilities.invokeLater(() -> MessagesDialog.informMessage(FrameControleTransacoes.this, "Não foi possível realizar a pesquisa das transações"));
				} catch (GenericException e) {
					SwingUtilities.invokeLater(() -> MessagesDialog.showException(FrameControleTransacoes.this, e));
				}
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}

	public void refreshCampos() {
	}

	/**
	 * Returns null. This screen builds no entity from its fields, because the search example is
	 * assembled in pesquisar instead.
	 */
	public Object populaObjeto(Object obj) {
		return null;
	}

}
