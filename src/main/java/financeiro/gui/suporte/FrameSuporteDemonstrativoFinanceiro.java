/*
 * Swing support screen that lists the financial transactions returned for the logged-in user and
 * prints documents for one of them. A search starts from the Buscar button or from Enter and runs
 * in a Loader. It asks SuporteFinanceiroManager for transactions that match the situation chosen
 * in the combo, then puts them in the table. Each print button checks the single selected
 * Transacao. It then, in a Loader, fetches the session DirectorConfiguracao, has the manager build
 * a document as PDF bytes, and opens it. Every field is assigned in initComponents, which must run
 * before any of the actions.
 */
package financeiro.gui.suporte;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.cadastros.suporte.DirectorConfiguracaoSession;
import base.gui.reports.ReportsPrinter;
import base.persistencia.tables.director.DirectorConfiguracao;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.suporte.SuporteFinanceiroManager;
import financeiro.persistencia.tables.Transacao;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="suporte.demonstrativo.financeiro")
public class FrameSuporteDemonstrativoFinanceiro extends FrameCadastroModelo2 {

	/**
	 * Holds Transacao rows. Each action reads the one selected row from it, and totals are kept
	 * for the Valor and Pago columns.
	 */
	private TableBase table;
	private Botao btImprimirBoleto;
	private Botao btImprimirNfse;
	private Botao btBuscar;
	private TextField tfBusca;
	private Combo tfStatusTransacao;
	
	public FrameSuporteDemonstrativoFinanceiro(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Enter triggers the same search as the Buscar button.
	 */
	@Override
	protected void actionKeyEnter() {
		pesquisar();
	}

	@Override
	public void initComponents() {
		initTelaInfo("Demonstrativo Financeiro - ACME", "Demonstrativo financeiro do cliente com a ACME...", "suporte_32.png");
		Panel geral = new Panel();
		
		tfBusca = new TextField();
		tfBusca.setPreferredSize(300);
		
		tfStatusTransacao = new Combo();
		// Each semicolon-separated entry is a comma pair. The first has nothing before its comma,
		// and the other values are ABERTO, PAGO, PARCIAL and BAIXADA.
		tfStatusTransacao.setItens(",-Todas-;ABERTO,Aberto;PAGO,Pago;PARCIAL,Parcial;BAIXADA,Baixada");
		
		btBuscar = new Botao(window, "Buscar");
		btBuscar.addActionListener(new ActionListener() {
		
			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisar();
			}
		});
		
		btImprimirBoleto = new Botao(window, "2ª via Boleto").boldify();
		btImprimirBoleto.addActionListener(new ActionListener() {
		
			@Override
			public void actionPerformed(ActionEvent e) {
				actionImprimirBoleto();
			}
		});
		
		btImprimirNfse = new Botao(window, "Imprimir NFS-e").boldify();
		btImprimirNfse.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionImprimirNfse();
			}
		});
		
		// Each CellConfig gives the header, the Transacao property read for the cell, and the
		// column width.
		ArrayList<CellConfig> columns = new ArrayList<>(0);
		columns.add(new CellConfig("Nr.", "numeroParcela", 40));
		columns.add(new CellConfig("Vecto", "dataVencimento", 80));
		columns.add(new CellConfig("Valor", "valor", 80));
		columns.add(new CellConfig("Pago", "valorPago", 80));
		columns.add(new CellConfig("Situação", "situacao", 110));
		columns.add(new CellConfig("Dt. Pgto", "dataPagamento", 90));
		columns.add(new CellConfig("Origem", "origem", 100));
		columns.add(new CellConfig("Status", "status", 70));
		columns.add(new CellConfig("Boleto", "_boletoNossoNumero", 100));
		columns.add(new CellConfig("Descrição", "descricao", 230));
		columns.add(new CellConfig("NFS-e", "notaFiscal", 100));
		columns.add(new CellConfig("Cód. Transação", "idTransacao", 80));
		columns.add(new CellConfig("Dt. Emissão", "dataEmissao", 90));
		table = new TableBase(columns, true);
		table.setAutoresizeOff();
		// The renderer and the totals name their columns by header text, so these strings must
		// stay identical to the headers above. Each total sums the property it is given.
		table.addCellRenderer("Situação", new TransacaoSituacaoCellRenderer());
		table.addTotalColumn("Valor", new TotalSaldoOperacao("valor"));
		table.addTotalColumn("Pago", new TotalSaldoOperacao("valorPago"));
		
		Scroll scroll = new Scroll (table);
		scroll.setPreferredSize(990, 380);
				
		geral.add(Label.with("Situação:"), label().pos(0, 2));
		geral.add(tfStatusTransacao, grid().pos(0, 3).west());
		geral.add(btBuscar, grid().pos(0, 4).west());
		geral.add(scroll, grid().pos(2,0).width(10).expandAll());
		
		this.panelCenter.setLayout(new GridBagLayout());
		this.panelCenter.add(geral, grid().expandAll());
		
		// The base frame's south buttons are cleared, so only the two print buttons and the
		// inherited btVoltar remain, in that order.
		panelSouth.removeAll();
		panelSouth.add(btImprimirBoleto);
		panelSouth.add(btImprimirNfse);
		panelSouth.add(btVoltar);
	}
		
	/**
	 * Prints the NFS-e of the selected transaction. Without a selection, or when the row has an
	 * empty notaFiscal, only a message is shown. Otherwise the PDF is generated and opened under
	 * the name NFSE.
	 */
	private void actionImprimirNfse() {
		if (table.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione uma transação");
			return;
		}
		
		final Transacao tr = (Transacao) table.getOnlySelectedItem();
		if (Validate.isNullOrEmpty(tr.getNotaFiscal())){
			MessagesDialog.informMessage(this, "A transação não possui uma NFS-e ainda");
			return;
		}
		
		// Exceptions are caught inside executaAtividade, printed and shown in a dialog, so the
		// Loader never sees a failure and no PDF is opened.
		Loader loader = new Loader(FrameSuporteDemonstrativoFinanceiro.this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					DirectorConfiguracao config = DirectorConfiguracaoSession.getDirectorConfiguracao();
			
					// The manager receives the session configuration, the selected transaction and
					// the current user, and returns the document as PDF bytes.
					byte[] bs = with(SuporteFinanceiroManager.class).gerarNfseTransacao(config, tr, Session.getUsuario());
					
					ReportsPrinter.openByteAsPDFFile(FrameSuporteDemonstrativoFinanceiro.this, bs, "NFSE");
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameSuporteDemonstrativoFinanceiro.this, e);
				}
			}
			
			public String getStringItem(Object obj, int index) {
				return "Processando nfse...";
			}
			
			@Override
			public void finish() {
				super.finish();
			}
		};
		loader.execute();
	}

	/**
	 * Prints a second copy of the bank slip. The guards require, in this order, a selected row,
	 * situation ABERTO and a non-null active slip id, and each failed guard shows its own message.
	 */
	private void actionImprimirBoleto() {
		if (table.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione uma transação");
			return;
		}
		
		final Transacao tr = (Transacao) table.getOnlySelectedItem();
		// Calling equals on the constant means a transaction with a null situation is rejected
		// rather than failing.
		if (!Transacao.ABERTO.equals(tr.getSituacao())){
			MessagesDialog.informMessage(this, "Selecione uma transação com situação ABERTO");
			return;
		}
		
		if (tr.getIdBoletoAtivo() == null){
			MessagesDialog.informMessage(this, "Esta transação não possui boleto bancário");
			return;
		}
		
		Loader loader = new Loader(FrameSuporteDemonstrativoFinanceiro.this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					DirectorConfiguracao config = DirectorConfiguracaoSession.getDirectorConfiguracao();
			
					byte[] bs = with(SuporteFinanceiroManager.class).gerarBoletoTransacao(config, tr, Session.getUsuario());
					
					ReportsPrinter.openByteAsPDFFile(FrameSuporteDemonstrativoFinanceiro.this, bs, "BoletoCliente");
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameSuporteDemonstrativoFinanceiro.this, e);
				}
			}
			
			public String getStringItem(Object obj, int index) {
				return "Processando boleto...";
			}

			@Override
			public void finish() {
				super.finish();
			}
		};
		loader.execute();
	}
	
	/**
	 * Passes the selected row to the TelaController's manager to show its record details. Without
	 * a selection only a message is shown.
	 */
	@Override
	protected void sobreEsteRegistro() {
		if (table.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione um registro");
			return;
		}
		
		ITelaManager itela = TelaController.getInstance().getManager();
		itela.sobreEsteRegistro(this, table.getOnlySelectedItem());
	}

	
	/**
	 * Reloads the table using only the combo's value and the session user. It runs inside a Loader
	 * that displays the text from getStringItem.
	 */
	public void pesquisar(){
		Loader loader = new Loader(FrameSuporteDemonstrativoFinanceiro.this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					DirectorConfiguracao config = DirectorConfiguracaoSession.getDirectorConfiguracao();
					
					final ArrayList<Transacao> transacoes = with(SuporteFinanceiroManager.class).findTransacoesCliente(
							config,
							tfStatusTransacao.getValue(),
							Session.getUsuario());
					
					// The new list replaces the table rows through invokeLater, which runs the
					// update on the Swing event thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							table.setDados(transacoes);
						}
					});
					
				} catch (Exception e) {
					// On failure the table keeps its previous rows and the error is shown.
					e.printStackTrace();
					MessagesDialog.showException(FrameSuporteDemonstrativoFinanceiro.this, e);
				}
			}
			
			public String getStringItem(Object obj, int index) {
				return "Consultando mensalidades...";
			}

			@Override
			public void finish() {
				super.finish();
			}
		};
		loader.execute();
	}
	
	@Override
	protected boolean validaCampos() {
		if(!super.validaCampos()){ 
			return false;
		}
		return true;
	}

	/**
	 * The argument is ignored; the screen only refreshes its fields.
	 */
	@Override
	public void setObjeto(Object objeto) {
		refreshCampos();
	}

	/**
	 * No record is edited on this screen. So there is no object to create or return, and
	 * insertOrUpdate reports true without storing anything.
	 */
	@Override
	public Object newInstanceObject() {
		return null;
	}
	
	@Override
	public Object getObjeto() {
		return null;
	}
	
 	@Override
	public boolean insertOrUpdate() {
		return true;
	}
	
}
