/*
 * Builds the bank remittance screen for boletos. The user picks a receiving method, filters
 * boletos by due date or issue date, ticks rows in a table, and generates a remittance file
 * through the server managers. carregarBoletos loads the table from BoletoManager, and the
 * checkbox column writes straight into each BoletoRemessa's remessa flag.
 * actionGerarArquivoRemessa later reads that flag to choose the rows, checks them with
 * validarBoletosRemessa, and hands them to BoletoRemessaManager inside a Loader task. The selected
 * receiving method's cached remittance sequential is kept in step with the read-only sequential
 * field after lookups, edits and generation.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.persistencia.tables.file.RMIFile;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.boleto.remessa.AbstractArquivoRemessa;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.remessa.FrameConsultaRemessaHistorico;
import financeiro.gui.components.combo.ComboBoxMetodoRecebimento;
import financeiro.manager.BoletoManager;
import financeiro.manager.boleto.BoletoRemessaManager;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.SequencialRemessaBanco;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ExcelAdapter;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

import org.apache.commons.io.FileUtils;

import swa.persistency.exceptions.GenericException;

/**
 * Form access is gated by the "cadastro.remessa.boleto" permission key. The inherited save/edit
 * cycle is neutralised further down, so the screen only queries and generates.
 */
@Permissao(type = "FORM", value = "cadastro.remessa.boleto")
public class FrameCadastroRemessaBoleto extends AbstractFrameCadastro {

	/**
	 * Holds the rows chosen by the last generation attempt. It is rebuilt on each attempt and read
	 * by the Loader task, so it must be filled before loader.execute.
	 */
	protected ArrayList<BoletoRemessa> boletos = new ArrayList<BoletoRemessa>(0);
	private Botao btCarregar;
	private Botao btDeselecionar;
	private Botao btGerarRemessa;
	private Botao btSelecionar;
	private Botao btSelecionarDesselecionar;
	private jdaap.gui.components.panel.Panel panel;
	/**
	 * The table's data list holds the same BoletoRemessa objects whose remessa flag the selection
	 * buttons and checkbox column change.
	 */
	protected TableBase table;
	
	protected TextField tfPagador;
	protected IntTextField tfTotal;
	protected IntTextField tfLimitarConsulta;
	protected DoubleTextField tfTotalValor;
	protected SQLData tfFim;

	protected SQLData tfInicio;
	protected SQLData tfEmissaoFim;

	protected SQLData tfEmissaoInicio;
	protected ComboBoxMetodoRecebimento tfMetodoRecebimento;
	
	protected Check cbSomenteNaoRemessa;
	protected Check cbSomenteComRateio;
	protected Check tfSomenteComEndereco;
	protected Check tfSomenteComCpfCnpj;
	protected Check tfRemessaAlteracao;
	
	/**
	 * Shows the remittance sequential cached on the selected receiving method; the user can't type
	 * here, so the edit button next to it is the only way to change it.
	 */
	protected TextField tfSequencialRemessa;
	protected Botao btEditarSequencialRemessaBanco;
	protected Botao btHistoricoRemessa;

	/**
	 * initComponents must run first, because refreshCampos reads the combo and the sequential edit
	 * button it creates.
	 */
	public FrameCadastroRemessaBoleto(Window jd, boolean modal) {
		super(jd, modal);
		this.initComponents();
		this.refreshCampos();
	}

	@Override
	public void onInit() {
		// Override to do nothing at the initialization.
	}

	/**
	 * Creates the filters, table and buttons, lays them out on a grid of line/column cells, and
	 * wires every button to its action method.
	 */
	public void initComponents() {
		initTelaInfo("Arquivo de Remessa Bancária", "Informe os boletos a serem enviados na remessa...", null);
		this.panel = new jdaap.gui.components.panel.Panel();
		this.tfMetodoRecebimento = new ComboBoxMetodoRecebimento(false);
		this.tfPagador = new TextField();
		this.tfSequencialRemessa = new TextField();
		this.tfInicio = new SQLData();
		this.tfFim = new SQLData();
		this.tfEmissaoInicio = new SQLData();
		this.tfEmissaoFim = new SQLData();
		this.tfTotal = new IntTextField();
		this.tfTotalValor = new DoubleTextField();
		this.cbSomenteNaoRemessa = new Check("Somente boletos sem remessa enviada");
		this.cbSomenteComRateio = new Check("Somente boletos com Rateio Configurado");
		this.tfRemessaAlteracao = new Check("Remessa para alteração.");
		this.tfSomenteComCpfCnpj = new Check("Somente com CPF/CNPJ informado.");
		this.tfSomenteComEndereco = new Check("Somente com endereço informado.");
		this.tfLimitarConsulta = new IntTextField();
		
		this.tfMetodoRecebimento.setPreferredSize(270);
		this.tfPagador.setPreferredSize(200);
		this.tfInicio.setPreferredSize(90);
		this.tfFim.setPreferredSize(90);
		this.tfEmissaoInicio.setPreferredSize(90);
		this.tfEmissaoFim.setPreferredSize(90);
		this.tfLimitarConsulta.setPreferredSize(70);
		this.tfTotal.setPreferredSize(120);
		this.tfTotalValor.setPreferredSize(120);
		this.tfSequencialRemessa.setPreferredSize(100);
		this.tfSequencialRemessa.boldify();
		
		this.btCarregar = new Botao(this, "Carregar...");
		this.btGerarRemessa = new Botao(this, "Gerar Remessa");
		this.btSelecionar = new Botao(this, "Selecionar Todos");
		this.btDeselecionar = new Botao(this, "Desselecionar Todos");
		
		this.btEditarSequencialRemessaBanco = new Botao(this);
		this.btEditarSequencialRemessaBanco.setIcon(Imagens.getInstance().createIcon("edit_20.png"));
		this.btEditarSequencialRemessaBanco.setPreferredSize(new Dimension(30, 23));
		this.btEditarSequencialRemessaBanco.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editarSequencialRemessaBanco();
			}
		});
		
		this.btHistoricoRemessa = new Botao(this, "Histórico");
		this.btHistoricoRemessa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionHistoricoRemessa();
			}
		});
		
		// Runs only for the SELECTED half of a selection change, so each pick is handled once
		// rather than also for the item that was deselected.
		this.tfMetodoRecebimento.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (ItemEvent.SELECTED != e.getStateChange()) return;
				MetodoRecebimento m = tfMetodoRecebimento.getObject();
				// Editing is allowed only when the method uses a bank sequential (flag equal to 1)
				// and actually points to a sequential record.
				btEditarSequencialRemessaBanco.setState(Validate.eq(m.getUtilizarSequencialRemessaBanco(), 1) && m.getIdSequencialRemessaBanco() != null);
				// Reloads the sequential record so the field shows the stored value, and caches it
				// on the method object. A failed lookup is only printed, and the field then shows
				// whatever was cached before.
				if (m.getIdSequencialRemessaBanco() != null) {
					try {
						SequencialRemessaBanco srb = new SequencialRemessaBanco();
						srb.setIdSequencialRemessaBanco(m.getIdSequencialRemessaBanco());
						srb = with().findByOnlyPrimaryKey(srb, Session.getUsuario());
						if (srb != null) {
							m.set_sequencialRemessa(srb.getSequencialRemessa());
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				tfSequencialRemessa.setText(m.get_sequencialRemessa());
				tfSequencialRemessa.repaint();
			}
		});
		
		this.btSelecionarDesselecionar = new Botao(this, "Selecionar/Desselecionar");
		
		this.tfTotal.setState(false);
		this.tfTotalValor.setState(false);
		this.tfTotal.setBackground(Color.WHITE);
		this.tfTotalValor.setBackground(Color.WHITE);
		ArrayList<CellConfig> columns = this.getColumnsConfig();
		// The "..." and "Rat." columns are matched by header text below, so renaming either header
		// in getColumnsConfig would stop these overrides from applying.
		this.table = new TableBase(columns, true) {
			@Override
			public Object getValueAt(int row, int column) {
				// A null remessa flag is shown as false so the Boolean column always has a
				// checkbox value. The size check keeps a stale row index from reading past the
				// list.
				if ("...".equals(table.getColumnName(column)) && !table.getDados().isEmpty() && table.getDados().size() > row) {
					BoletoRemessa br = (BoletoRemessa) table.getDados().get(row);
					if (br.getRemessa() == null) {
						return false;
					}
					return br.getRemessa();
				} else if ("Rat.".equals(table.getColumnName(column))) {
					BoletoRemessa br = (BoletoRemessa) table.getRowValue(row);
					if (br.getIdBoletoRateio() != null) {
						return "R";
					} else {
						return "";
					}
				}
				return super.getValueAt(row, column);
			}
			public Class<?> getColumnClass(int column) {
				if ("...".equals(table.getColumnName(column))) {
					return Boolean.class;
				} else if ("Rat.".equals(table.getColumnName(column))) {
					return String.class;
				}
				return super.getColumnClass(column);
			}
		};
		this.table.setDefaultEditor(Boolean.class, this.table.getDefaultEditor(Boolean.class));
		
		// Vencimento and emissão ranges each take a start and end field. validaCampos requires at
		// least one complete range before a query runs.
		Panel panelFiltro = new Panel("Filtro");
		panelFiltro.add(Label.with("MR/Cedente:"), label().line(0));
		panelFiltro.add(this.tfMetodoRecebimento, grid().line(0).col(1).fill());
		panelFiltro.add(Label.with("Pagador:"), label().line(0).col(2));
		panelFiltro.add(this.tfPagador, grid().line(0).col(3).fill());
		panelFiltro.add(Label.with("Vencimento de:"), label().line(0).col(4));
		panelFiltro.add(this.tfInicio, grid().line(0).col(5));
		panelFiltro.add(Label.with("Até:"), label().line(0).col(6));
		panelFiltro.add(this.tfFim, grid().line(0).col(7));
		panelFiltro.add(Label.with("Emissão de:"), label().line(1).col(4));
		panelFiltro.add(this.tfEmissaoInicio, grid().line(1).col(5));
		panelFiltro.add(Label.with("Até:"), label().line(1).col(6));
		panelFiltro.add(this.tfEmissaoFim, grid().line(1).col(7));
		panelFiltro.add(this.btCarregar, grid().line(0).col(8));
		panelFiltro.add(this.cbSomenteNaoRemessa, grid().line(1).col(0).width(2).west().fill());
		panelFiltro.add(this.cbSomenteComRateio, grid().line(1).col(2).width(2).west().fill());
		panelFiltro.add(this.tfSomenteComEndereco, grid().line(2).col(2).width(2).west().fill());
		panelFiltro.add(this.tfSomenteComCpfCnpj, grid().line(2).col(0).width(2).west().fill());
		panelFiltro.add(Label.with("Limitar:"), label().line(2).col(5).width(2));
		panelFiltro.add(this.tfLimitarConsulta, grid().line(2).col(7).west().fill());
		
		panelFiltro.add(this.tfRemessaAlteracao, grid().line(3).col(0).width(2).west().fill());
		
		new ExcelAdapter(table);
		Scroll scroll = new Scroll();
		scroll.setPreferredSize(950, 300);
		scroll.setViewportView(this.table);
		Panel panelTable = new Panel();
		panelTable.add(scroll, grid().expandAll());
		Panel panelButtons = new Panel();
		panelButtons.add(this.btSelecionar, grid().line(0).col(0).west());
		panelButtons.add(this.btDeselecionar, grid().line(0).col(1).west().fill());
		panelButtons.add(this.btSelecionarDesselecionar, grid().line(0).col(2).west().fill());
		panelButtons.add(Label.bold("Total:"), label().line(0).col(3));
		panelButtons.add(this.tfTotal, grid().line(0).col(4).west());
		panelButtons.add(Label.bold("Valor Total:"), label().line(0).col(5));
		panelButtons.add(this.tfTotalValor, grid().line(0).col(6).west());
		
		Panel psequencial = new Panel();
		this.tfSequencialRemessa.bloquearEdicao();
		psequencial.add(Label.with("Seq. Remessa:"), label().pos(0, 0));
		psequencial.add(this.tfSequencialRemessa, grid().pos(0, 1).east());
		psequencial.add(this.btEditarSequencialRemessaBanco, grid().pos(0, 2).east());
		panelButtons.add(psequencial, grid().line(0).col(8).east().expandHorizontal());
		
		this.panel.add(panelFiltro, grid().line(0).col(0).expandHorizontal());
		this.panel.add(panelTable, grid().line(1).col(0).expandAll());
		this.panel.add(panelButtons, grid().line(2).col(0).west().fill());

		getContentPane().add(this.panel, "Center");
		// Replaces the inherited south buttons with generate, history and back. The CRUD buttons
		// are hidden at the end because this screen never inserts or saves records.
		this.panelSouth.removeAll();
		this.panelSouth.add(this.btGerarRemessa);
		this.panelSouth.add(this.btHistoricoRemessa);
		this.panelSouth.add(this.btVoltar);
		this.btCarregar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				carregarBoletos();
			}
		});
		this.btGerarRemessa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionGerarArquivoRemessa();
			}
		});
		this.btSelecionar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSelecionarTudo();
			}
		});
		this.btDeselecionar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDeselecionarTudo();
			}
		});
		this.btSelecionarDesselecionar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selecionarDesselecionar();
			}
		});
		this.btInsert.setVisible(false);
		this.btEditar.setVisible(false);
		this.btSalvar.setVisible(false);
		this.btCancel.setVisible(false);
		this.btApagar.setVisible(false);
	}
	
	/**
	 * Opens the remittance history as a modal child for the currently selected receiving method,
	 * which may be null if nothing is chosen.
	 */
	protected void actionHistoricoRemessa() {
		MetodoRecebimento mr = this.tfMetodoRecebimento.getObject();
		FrameConsultaRemessaHistorico frame = new FrameConsultaRemessaHistorico(this, true, mr);
		new FrameConfig(this, frame);
	}
	
	/**
	 * Each CellConfig binds a header to a BoletoRemessa property and a width. The last two use the
	 * extra true argument, and the table overrides above handle them by header name.
	 */
	protected ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr", "$nr", Integer.valueOf(40)));
		columns.add(new CellConfig("ID", "idBoleto", Integer.valueOf(50)));
		columns.add(new CellConfig("Pagador", "nome", Integer.valueOf(200)));
		columns.add(new CellConfig("CPF", "cpf" , Integer.valueOf(70)));
		columns.add(new CellConfig("CNPJ", "cnpj" , Integer.valueOf(90)));
		columns.add(new CellConfig("Endereço", "logradouro" , Integer.valueOf(90)));
		columns.add(new CellConfig("Vencimento", "dataVencimento" , Integer.valueOf(70)));
		columns.add(new CellConfig("Data Emissão", "dataDocumento" , Integer.valueOf(60)));
		columns.add(new CellConfig("Valor", "valorBoleto" , Integer.valueOf(60)));
		columns.add(new CellConfig("Nosso número", "nossoNumero" , Integer.valueOf(70)));
		columns.add(new CellConfig("Data Remessa", "dataRemessa" , Integer.valueOf(60)));
		columns.add(new CellConfig("Arquivo", "arquivoRemessa" , Integer.valueOf(70)));
		columns.add(new CellConfig("...", "remessa" , Integer.valueOf(10), true));
		columns.add(new CellConfig("Rat.", "idBoletoRateio" , Integer.valueOf(15), true));
		return columns;
	}
	
	/**
	 * Toggles only the highlighted rows. A null flag counts as unselected and becomes true, so two
	 * rows with null and true end as true and false.
	 */
	protected void selecionarDesselecionar() {
		ArrayList<BoletoRemessa> boletos = this.table.getSelectedItens();
		if (Validate.isEmpty(boletos)) return;
		for (BoletoRemessa br : boletos) {
			if (br.getRemessa() != null) {
				br.setRemessa(!br.getRemessa());
			} else {
				br.setRemessa(true);
			}
		}
		this.table.updateUI();
	}
	
	/**
	 * Enter in the form runs the same validated query as the Carregar button.
	 */
	protected void actionKeyEnter() {
		this.carregarBoletos();
	}

	@Override
	protected boolean validaCampos() {
		// A method object without an id counts as no selection, so both cases give the same
		// message.
		if (this.tfMetodoRecebimento.getObject() == null || this.tfMetodoRecebimento.getObject().getIdMetodoRecebimento() == null) {
			MessagesDialog.informMessage(this, "Selecione um Método de Recebimento.");
			return false;
		}
		// A range must have both ends or neither. For example, a due start with an empty due end
		// stops with the "Término do Vencimento" message, even if a full emission range is filled
		// in.
		if (this.tfInicio.getValue() == null && this.tfFim.getValue() == null && this.tfEmissaoInicio.getValue() == null &&
			this.tfEmissaoFim.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe Datas de Vencimento ou de Emissão para consulta.");
			return false;
		} else if (this.tfInicio.getValue() != null && this.tfFim.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a Data de Término do Vencimento.");
			return false;
		} else if (this.tfInicio.getValue() == null && this.tfFim.getValue() != null) {
			MessagesDialog.informMessage(this, "Informe a Data de Início do Vencimento.");
			return false;
		} else if (this.tfEmissaoInicio.getValue() != null && this.tfEmissaoFim.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a Data de Término da Emissão.");
			return false;
		} else if (this.tfEmissaoInicio.getValue() == null && this.tfEmissaoFim.getValue() != null) {
			MessagesDialog.informMessage(this, "Informe a Data de Início da Emissão.");
			return false;
		}
		return true;
	}
	
	/**
	 * The query runs on the calling thread, including Loader.finish(). Only the table update and
	 * totals are posted to the event thread. Remote and persistence errors are printed and shown
	 * to the user, and the table keeps its old data.
	 */
	public void carregarBoletos() {
		// Validation failures show their own message and leave the current table untouched.
		if (!this.validaCampos()) return;
		try {
			MetodoRecebimento metodo = this.tfMetodoRecebimento.getObject();
			// The method id and payer name travel in a BoletoRemessa used as a filter example. The
			// dates, checkboxes and row limit go as separate arguments in the order the manager
			// expects.
			BoletoRemessa br = new BoletoRemessa();
			br.setIdMetodoRecebimento(metodo.getIdMetodoRecebimento());
			br.setNome(this.tfPagador.getValue());
			final ArrayList<BoletoRemessa> al = with(BoletoManager.class).findBoletosRemessa(br, this.tfInicio.getValue(), this.tfFim.getValue(), this.tfEmissaoInicio.getValue(), this.tfEmissaoFim.getValue(), this.cbSomenteNaoRemessa.isSelected(), this.cbSomenteComRateio.isSelected(), this.tfLimitarConsulta.getValue(), Session.getUsuario(), this.tfSomenteComCpfCnpj.isSelected(), this.tfSomenteComEndereco.isSelected(), this.tfRemessaAlteracao.isSelected());

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					table.setDados(al);
					updateTotais(al);	
				}
			});

		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Counts every row in the table but sums only positive values, at two decimals through
	 * FinanceiroUtil.soma. Rows of 10.50, null, 0 and 4.25 give a total of 4 and a value of 14.75.
	 */
	public void updateTotais(ArrayList<BoletoRemessa> boletos) {
		double totalValor = 0;
		for (BoletoRemessa boletoRemessa : boletos) {
			if (boletoRemessa.getValorBoleto() != null && boletoRemessa.getValorBoleto() > 0) {
				totalValor = FinanceiroUtil.soma(totalValor, boletoRemessa.getValorBoleto(), 2);
			}
		}
		this.tfTotal.setValue(new Integer(this.table.getDados().size()));
		this.tfTotalValor.setValue(totalValor);
	}

	/**
	 * Sets the flag directly on every loaded row, so the change also reaches rows that have
	 * scrolled out of view. The repaint is posted to the event thread.
	 */
	private void toggleSelectBoletos(boolean isSelect) {
		if (Validate.isEmpty(table.getDados())) return;
		ArrayList<BoletoRemessa> boletos = table.getDados();
		for (BoletoRemessa br : boletos) {
			br.setRemessa(isSelect);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.updateUI();
			}
		});
	}

	public void actionSelecionarTudo() {
		toggleSelectBoletos(true);
	}

	public void actionDeselecionarTudo() {
		toggleSelectBoletos(false);
	}

	@SuppressWarnings("unchecked")
	public void actionGerarArquivoRemessa() {
		// The checks run in order: method chosen, remittance generator class configured, and
		// alteration code configured when alteration mode is ticked. Each failure shows a message
		// and stops.
		if (this.tfMetodoRecebimento.getObject() == null || this.tfMetodoRecebimento.getObject().getIdMetodoRecebimento() == null) {
			MessagesDialog.informMessage(this, "Selecione um Método de Recebimento.");
			return;
		}
		
		final MetodoRecebimento mr = this.tfMetodoRecebimento.getObject();
		if (Validate.isNullOrEmpty(mr.getClassArquivoRemessa())) {
			MessagesDialog.errorMessage(this, "Classe para geração do arquivo de remessa deve ser informada \nno cadastro de Método de Recebimento.");
			return;
		}
		
		if (this.tfRemessaAlteracao.isSelected() && Validate.isNullOrEmpty(mr.getCodigoOcorrenciaAlteracao())) {
			MessagesDialog.informMessage(this, "Este Método de Recebimento não possui a configuração para remessa de alteração.");
			return;
		}
		
		this.boletos = new ArrayList<BoletoRemessa>(0);
		
		// A row is sent only when its flag is true and its value is positive. Ticked rows with a
		// null or zero value are skipped without notice.
		final ArrayList<BoletoRemessa> al = this.table.getDados();
		for (BoletoRemessa br : al) {
			if (br.getRemessa() != null && br.getRemessa() && br.getValorBoleto() != null && br.getValorBoleto() > 0) {
				this.boletos.add(br);
			}
		}
		if (Validate.isEmpty(this.boletos)) {
			MessagesDialog.informMessage(this, "Você deve selecionar pelo menos um boleto para gerar o Arquivo de Remessa!");
			return;
		}
		
		// When rateio is mandatory and any chosen boleto lacks one, the whole list goes to
		// configurarRateioBoletos and generation stops.
		if (!validaRateioRemessa(this.boletos)) return;
		
		// Alteration remittances need an explicit yes; a no ends the action before any work
		// starts.
		if (this.tfRemessaAlteracao.isSelected() && !MessagesDialog.confirmMessage(this, "Confirmação", 
			"Você está prestes a gerar uma remessa de alteração de boletos que já foram registrados?\nDeseja continuar?")) {
			return;
		}
		
		Loader loader = new Loader(this) {
			// Set only when validation refuses the batch, so finish skips reloading the table.
			// Errors leave it false, so the table still reloads after a failure.
			boolean naoRecarregarBoletos = false;
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					naoRecarregarBoletos = false;

					// The generator is created by reflection from the class name stored on the
					// receiving method, using its no-argument constructor. A wrong name or type
					// ends in the catch below.
					AbstractArquivoRemessa generator = (AbstractArquivoRemessa)this.getClass().getClassLoader().loadClass(mr.getClassArquivoRemessa()).newInstance();

					getLoader().getProgressBar().setString("Validando Boletos Remessa...");
					
					// The method is re-read from storage so validation and generation use its
					// current configuration and sequential, not the combo's cached copy.
					MetodoRecebimento mrRefresh = FrameCadastroRemessaBoleto.with().findByOnlyPrimaryKey(mr, Session.getUsuario());
										
					boolean continuar = validarBoletosRemessa(generator, boletos, mrRefresh, FrameCadastroRemessaBoleto.this, false, false);
					if (!continuar) {
						naoRecarregarBoletos = true;
						return;
					}

					// Passes false after the alteration flag and the current user; the manager
					// returns the generated file as an RMIFile.
					RMIFile arquivoRemessa = FrameCadastroRemessaBoleto.with(BoletoRemessaManager.class).gerarRemessaBancaria(mrRefresh, boletos, tfRemessaAlteracao.isSelected(), false, Session.getUsuario());
					
					// Without Nexxera integration the file is saved locally by the user
					if (!Validate.eq(mrRefresh.getIntegradoNexxera(), 1)) {
						File file = MessagesDialog.openFileChosser(FrameCadastroRemessaBoleto.this, arquivoRemessa.getOnlyFileName());
						if (file == null) throw new GuiException("Selecione o nome do arquivo de destino para a remessa.");
						FileUtils.writeByteArrayToFile(file, arquivoRemessa.getContent());						
					}
					
					// Read again after generation so the field and the cached method show the
					// sequential as stored once the remittance was built.
					mrRefresh = FrameCadastroRemessaBoleto.with().findByOnlyPrimaryKey(mrRefresh, Session.getUsuario());
					tfSequencialRemessa.setText(mrRefresh.get_sequencialRemessa());
					mr.set_sequencialRemessa(mrRefresh.get_sequencialRemessa()+"");
					tfSequencialRemessa.repaint();
					
					if (Validate.eq(mrRefresh.getIntegradoNexxera(), 1)) {
						MessagesDialog.successMessage(FrameCadastroRemessaBoleto.this, "A remessa bancária do Nexxera foi gerada com sucesso!\nO envio da remessa para o banco poderá demorar alguns instantes, por favor aguarde.");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroRemessaBoleto.this, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				// The progress text is fixed, whatever item the Loader passes.
				return "Carregando configurações do MR/Cedente...";
			}

			@Override
			public void finish() {
				if (!naoRecarregarBoletos) {
					carregarBoletos();
				}
			}
		};
		loader.execute();
	}
	
	/**
	 * Delegates to the server with the current user and wraps any failure, checked or not, in a
	 * GenericException with a fixed prefix.
	 */
	public ArrayList<BoletoRemessa> calculaInstrucoesBoleto (ArrayList<BoletoRemessa> boletos) throws GenericException {
		try{
			return with(BoletoManager.class).calculaInstrucoesBoletoRemessa(boletos, Session.getUsuario());
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException("Erro ao calcular instruções dos boletos para remessa bancária: ", e);
		}
	}
	
	/**
	 * Rateio is checked only when the profile config exists and marks it mandatory with the value
	 * 1. Otherwise every list passes.
	 */
	public boolean validaRateioRemessa (ArrayList<BoletoRemessa> boletos) {
		if (FinanceiroPerfil.getConfig() != null && Validate.eq(FinanceiroPerfil.getConfig().getObrigatorioRateioBoletoRemessa(), 1)) {
			for (BoletoRemessa boletoRemessa : boletos) {
				if (boletoRemessa.getIdBoletoRateio() == null) {
					this.configurarRateioBoletos(boletos);
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}
	
	public void configurarRateioBoletos(ArrayList<BoletoRemessa> boletos) {
		
	}
	
	/**
	 * Static, so it can also be called with isServer true to suppress dialogs, or isThrowException
	 * true to turn the first failing check into a GenericException. Problems are gathered per
	 * payer name, so duplicate names in one batch collapse into one entry.
	 */
	public static boolean validarBoletosRemessa(AbstractArquivoRemessa generator, ArrayList<BoletoRemessa> boletos, MetodoRecebimento metodo, Window window, boolean isServer, boolean isThrowException) throws GenericException {
		
		boolean retorno = true;
		
		Map<String, String> hmNomes = new HashMap<String, String>(0);
		Map<String, String> hmNomesSemCfp = new HashMap<String, String>(0);
		Map<String, String> hmNomesSemEndereco = new HashMap<String, String>(0);
		
		for (BoletoRemessa br : boletos) {
			
			// The address check is active only when the flag is non-null and not 1; a null flag
			// skips it like 1 does.
			if (metodo.getNaoValidarEnderecoParaRemessa() != null && !Validate.eq(metodo.getNaoValidarEnderecoParaRemessa(), 1)) {
				if (Validate.isNullOrEmpty(br.getLogradouro())) {
					hmNomesSemEndereco.put(br.getNome(), "SEM_ENDERECO");
				}
			}
			
			String endereco = enderecoCompleto(br);
			// Compares the trimmed joined address with the generator's limit. The message shows
			// the untrimmed address right-padded to 37 characters.
			if (endereco.trim().length() > generator.tamanhoEndereco()) {
				hmNomes.put(br.getNome(), StringUtil.rpad(enderecoCompleto(br), 37, ' '));
			}

			// A payer is flagged only when both CPF and CNPJ are empty.
			if (Validate.isNullOrEmpty(br.getCpf()) && Validate.isNullOrEmpty(br.getCnpj())) {
				hmNomesSemCfp.put(br.getNome(),"SEM_CFP");
			}
		}
		
		if (hmNomesSemCfp.size() > 0) {
			String msg = "O(s) sacado(s) abaixo estão sem CPF informado:\n";
			
			// At most 15 names are listed. With 20 payers missing CPF, 15 are shown and then "e
			// mais outros 5 sacados...". HashMap key order decides which 15 appear.
			int max = 15;
			int count = 0;
			Set<String> keys = hmNomesSemCfp.keySet();
			for (String key : keys) {
				if (count >= max) {
					break;
				}
				msg += "\n"+ key;
				count++;
			}
			if (hmNomesSemCfp.size() > max) {
				msg += "\n e mais outros "+ (hmNomesSemCfp.size() - max) +" sacados...";
			}
			
			msg += "\n\nCadastre o cpf dos mesmos ou desmarque-os da geração da remessa!";

			if (!isServer) MessagesDialog.errorMessage(window, msg);
			// With isThrowException the method throws here, so the address and size checks never
			// run for this batch.
			if (isThrowException) throw new GenericException(msg);

			retorno = false;
		}
		
		if (metodo.getNaoValidarEnderecoParaRemessa() != null && !Validate.eq(metodo.getNaoValidarEnderecoParaRemessa(), 1)) {
			if (!hmNomesSemEndereco.isEmpty()) {
				String msg = "O(s) sacado(s) abaixo estão sem o endereço informado:\n";
				
				int max = 15;
				int count = 0;
				Set<String> keys = hmNomesSemEndereco.keySet();
				for (String key : keys) {
					if (count >= max) {
						break;
					}
					msg += "\n"+ key;
					count++;
				}
				if (hmNomesSemEndereco.size() > max) {
					msg += "\n e mais outros "+ (hmNomesSemEndereco.size() - max) +" sacados...";
				}
				
				msg += "\n\nCadastre o endereço dos mesmos ou desmarque-os da geração da remessa!";

				if (!isServer) MessagesDialog.errorMessage(window, msg);
				if (isThrowException) throw new GenericException(msg);

				retorno = false;
			}
		}
		
		// The length warning appears only when the generator asks for it and no payer lacks
		// CPF/CNPJ. It is the one check the user can override.
		if (generator.validarTamanhoEndereco() && (hmNomes.size() > 0 && hmNomesSemCfp.size() == 0)) {
			String msg = "O(s) sacado(s) abaixo excederam o tamanho do campo endereço no arquivo de remessa ("+ generator.tamanhoEndereco() +" caracteres):\n";
			
			int max = 15;
			int count = 0;
			Set<String> keys = hmNomes.keySet();
			for (String key : keys) {
				if (count >= max) {
					break;
				}
				msg += "\n"+ key +" - "+ hmNomes.get(key);
				count++;
			}
			if (hmNomes.size() > max) {
				msg += "\n e mais outros "+ (hmNomes.size() - max) +" sacados...";
			}
			
			msg += "\n\nIsso pode ocasionar problemas no envio dos boletos a seus destinatários.\nDeseja continuar?";
			
			// In a dialog, the user's answer becomes the result and replaces any earlier false
			// from the address check. On the server the batch is always refused.
			if (!isServer) {
				retorno = MessagesDialog.confirmMessage(window, "Atenção", msg);
			} else {
				retorno = false;
			}
			if (isThrowException) {
				throw new GenericException(msg);
			} else {
				return retorno;
			}
		}
		return retorno;
	}

	/**
	 * Joins street, number and complement with single spaces, with nulls as empty, then strips
	 * accents and upper-cases. A street of "Rua Ação" alone gives "RUA ACAO" plus two trailing
	 * spaces, which the trim above removes before the length test.
	 */
	private static String enderecoCompleto(BoletoRemessa br) {
		return StringUtil.removeAcentos((br.getLogradouro() != null ? br.getLogradouro() : "") + " "
			+ (br.getNumero() != null ? br.getNumero() : "") + " "
			+ (br.getComplemento() != null ? br.getComplemento() : "")).toUpperCase();
	}

	@Override
	public boolean actionSalvar(ActionEvent ae) {
		return true;
	}

	public void changeState(boolean state) {
		super.changeState(state);
	}
	
	@Override
	public void refreshCampos() {
		MetodoRecebimento m = this.tfMetodoRecebimento.getObject();
		if (m == null) return;
		this.btEditarSequencialRemessaBanco.setState(Validate.eq(m.getUtilizarSequencialRemessaBanco(),1));
		this.tfSequencialRemessa.setText(m.get_sequencialRemessa());
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	@Override
	public void resultConsulta(Object obj) {
	}
	
	protected void editarSequencialRemessaBanco() {
		MetodoRecebimento mr = this.tfMetodoRecebimento.getObject();
		// Methods without a sequential record cannot be edited, so the user is told and nothing is
		// loaded.
		if (mr.getIdSequencialRemessaBanco() == null) {
			MessagesDialog.informMessage(this, "Este método de recebimento não possui um sequencial de remessa");
			return;
		}
		try {
			SequencialRemessaBanco seq = new SequencialRemessaBanco();
			seq.setIdSequencialRemessaBanco(mr.getIdSequencialRemessaBanco());
			// Loads the current record, lets FrameCadastroMetodoRecebimento run the edit dialog,
			// then copies the returned value to both the field and the cached method so later
			// lookups agree.
			seq = this.with().findByOnlyPrimaryKey(seq, Session.getUsuario());
			seq = FrameCadastroMetodoRecebimento.actionEditarSequencialRemessaBanco(this, seq);
			this.tfSequencialRemessa.setText(seq.getSequencialRemessa()+"");
			mr.set_sequencialRemessa(seq.getSequencialRemessa()+"");
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	protected void sobreEsteRegistro() {
		// Shows record details only when getOnlySelectedItem returns a row, through the global
		// TelaController manager.
		Object obj = this.table.getOnlySelectedItem();
		if (obj != null) {
			ITelaManager itela = TelaController.getInstance().getManager();
			itela.sobreEsteRegistro(this, obj);
		}
	}


}
