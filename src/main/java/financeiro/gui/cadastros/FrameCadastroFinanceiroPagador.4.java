package financeiro.gui.cadastros;

import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalConsumidor;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalConsumidorAvulsa;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.lov.PagadorLov;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoRecebimentoManager;
import financeiro.persistencia.tables.Contrato;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Registration form for a payer, with tabs that list payments, cancellation history and NF-e notes
 * for the payer chosen in lovPagador. Access to the form is checked against the
 * "cadastro.financeiro.pagador" key.
 */
@Permissao(type = "FORM",value = "cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro implements GenericListener, IFrameParametros {

	private Tabbed tabNotas;
	protected PagadorLov lovPagador;

	protected JTabbedPane tab;
	

	protected JTabbedPane tabHistoricoCancelamentos;
	protected TableBase tableTransacoesCanceladas;
	protected TableBase tableBoletosCancelados;
	protected TableBase tableRecebimentosCancelados;

	protected TableBase tbPagamentos;

	// Aba NF-e
	protected Panel panelNfe;
	protected Botao btVisualizarNfe;
	protected TableBase tbNfe;

	// Aba NF-e avulsa
	protected Panel panelNfea;
	protected Botao btVisualizarNfea;
	protected TableBase tbNfea;


	protected void initTabNfe() {

		ArrayList<CellConfig> columns = new ArrayList(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Série", "serieDocFiscal", 70));
		columns.add(new CellConfig("Nº NF-e", "numeroDocFiscal", 90));
		columns.add(new CellConfig("ID", "idNotaFiscalConsumidor", 80));
		columns.add(new CellConfig("Situação", "nfeStatus", 110));
		columns.add(new CellConfig("Valor Nota", "valorTotal", 75));
		columns.add(new CellConfig("Valor Prod.", "valorTotalProdutos", 75));
		columns.add(new CellConfig("Dt. Emissão", "dataEmissao", 80));
		columns.add(new CellConfig("Chave", "codigoChaveAcesso", 180));
		columns.add(new CellConfig("Transacao", "idTransacao", 80));

		tbNfe = new TableBase(columns, true);
		tbNfe.setAutoresizeOff();
		// A double click goes through the button, so it runs the same selection check and opens
		// the same frame.
		tbNfe.addMouse2Click(new IChangeSelection() {

			public void onChangeSelection() {
				btVisualizarNfe.doClick();
			}
		});
		// Only month and year of the issue date are shown.
		tbNfe.getColumn("Dt. Emissão").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		tbNfe.getColumn("Situação").setCellRenderer(new NotaFiscalStatusCellRenderer());

		// This format is shared by both value renderers. It groups thousands, always shows two
		// decimals and at most four. For example, 1234.5 becomes "1,234.50" and 1234.56789 becomes
		// "1,234.5679", with separators following the default locale.
		final DecimalFormat df = new DecimalFormat("#,###,##0.00##");

		tbNfe.getColumn("Valor Nota").setCellRenderer(new ColumnRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				// A null value is shown as zero. A non-null value must be a Double, or the cast
				// throws.
				Double valor = 0.0;
				if (value != null) {
					valor = (Double) value;
				}
				String str = df.format(valor);
				Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
				// The colour is set after the super call, so it overrides whatever background the
				// base renderer chose, including on selected rows.
				comp.setBackground(new Color(248, 230, 225));
				return comp;
			}
		});

		tbNfe.getColumn("Valor Prod.").setCellRenderer(new ColumnRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				Double valor = 0.0;
				if (value != null) {
					valor = (Double) value;
				}
				String str = df.format(valor);
				Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
				comp.setBackground(new Color(248, 230, 225));
				return comp;
			}
		});

		btVisualizarNfe = new Botao(this, "Detalhar NF-e", null, 'D', "modulo.nfe.nota.fiscal.editar.nfe");
		btVisualizarNfe.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (tbNfe.getOnlySelectedItem() == null) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Selecione uma NF-e");
					return;
				}

				FrameCadastroNotaFiscalConsumidor frame = new FrameCadastroNotaFiscalConsumidor(FrameCadastroFinanceiroPagador.this, true);
				frame.setObjeto((NotaFiscalConsumidor) tbNfe.getOnlySelectedItem());
				
				GuiSecurity.show(FrameCadastroFinanceiroPagador.this, frame);
			}

		});

		panelNfe = new Panel();
		Scroll scroll = new Scroll(tbNfe);
		scroll.setPreferredSize(500, 400);
		panelNfe.add(scroll, grid().pos(0, 0).fill().expandAll());
		panelNfe.add(btVisualizarNfe, grid().pos(1, 0).west());

		tabNotas.add("NF-e", panelNfe);
		tabNotas.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				// Every listener added to tabNotas runs on each tab change, so each one checks the
				// selected title itself. The title must match the one passed to tabNotas.add
				// exactly, or the list is never reloaded.
				if ("NF-e".equals(tabNotas.getTitleAt(tabNotas.getSelectedIndex()))) {
					listarNFe();
				}
			}
		});
	}

	protected void listarNFea() {
		tbNfea.clear();
		Perfil tomador = lovPagador.getObject();
		// With no payer selected, or a payer without an id, the table stays cleared and no query
		// is made.
		if (tomador == null || tomador.getIdPerfil() == null) {
			return;
		}
		try {
			NotaFiscalConsumidorAvulsa nf = new NotaFiscalConsumidorAvulsa();
			nf.setIdPerfilTomador(tomador.getIdPerfil());
			final ArrayList<NotaFiscalConsumidorAvulsa> notas = (ArrayList<NotaFiscalConsumidorAvulsa>) with()
					.findByOthersFields(nf, Session.getUsuario(), null, "", null);
			// The query runs on the calling thread, and only the table update is posted to the
			// Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					tbNfea.setDados(notas);
				}

			});
		} catch (Exception e) {
			// On failure the error is only printed. The table stays empty and the user sees no
			// message.
			e.printStackTrace();
		}

	}

	protected void initTabNfea() {
		ArrayList<CellConfig> columns = new ArrayList(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Série", "serieDocFiscal", 70));
		columns.add(new CellConfig("Nº NF-e", "numeroDocFiscal", 90));
		columns.add(new CellConfig("ID", "idNotaFiscalConsumidorAvulsa", 80));
		columns.add(new CellConfig("Situação", "nfeStatus", 110));
		columns.add(new CellConfig("Tomador Nome ", "_nomeTomador", 200));
		columns.add(new CellConfig("UF", "_UFTomador", 35));
		columns.add(new CellConfig("Tomador CPF/CNPJ", "_cpfCnpjTomador", 120));
		columns.add(new CellConfig("Dt. Emissão", "dataEmissao", 80));
		columns.add(new CellConfig("Valor Nota", "valorTotalNFE", 75));
		columns.add(new CellConfig("Chave", "codigoChaveAcesso", 180));

		tbNfea = new TableBase(columns, true);
		tbNfea.setAutoresizeOff();
		tbNfea.addMouse2Click(new IChangeSelection() {

			public void onChangeSelection() {
				btVisualizarNfea.doClick();
			}
		});
		tbNfea.getColumn("Dt. Emissão").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		tbNfea.getColumn("Situação").setCellRenderer(new NotaFiscalStatusCellRenderer());

		btVisualizarNfea = new Botao(this, "Detalhar NF-e avulsa", null, 'D', "modulo.nfe.nota.fiscal.editar.nfe");
		btVisualizarNfea.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (tbNfea.getOnlySelectedItem() == null) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Selecione uma NF-e avulsa");
					return;
				}
				
				FrameCadastroNotaFiscalConsumidorAvulsa frame = new FrameCadastroNotaFiscalConsumidorAvulsa(FrameCadastroFinanceiroPagador.this, true, (NotaFiscalConsumidorAvulsa) tbNfea.getOnlySelectedItem());
				GuiSecurity.show(FrameCadastroFinanceiroPagador.this, frame);
			}

		});

		panelNfea = new Panel();
		Scroll scroll = new Scroll(tbNfea);
		scroll.setPreferredSize(500, 400);
		panelNfea.add(scroll, grid().pos(0, 0).fill().expandAll());
		panelNfea.add(btVisualizarNfea, grid().pos(1, 0).west());

		tabNotas.add("NF-e avulsa", panelNfea);
		tabNotas.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				// Same title check as the NF-e listener. Renaming the tab means changing both the
				// add call and this string.
				if ("NF-e avulsa".equals(tabNotas.getTitleAt(tabNotas.getSelectedIndex()))) {
					listarNFea();
				}
			}
		});

	}

	/**
	 * Inicializa Às tabelas das transações/parcelas/recebimentos canceladas.
	 */
	public void initTabHistoricoCancelamentos() {
		tabHistoricoCancelamentos = new JTabbedPane();

		// Headers, property names and widths are parallel arrays of 12. The entry at position i of
		// each array describes the same column, so all three must be changed together.
		tableTransacoesCanceladas = new TableBase(new TableModelBase(new String[] { "Parc.", "Vecto", "Responsavel", "Original", "Valor",
				"Situação", "Data Cancel.","Observação","Motivo de Cancelamento", "Usuário Cancelamento","Cod. Mot. Cancelamento","ID" }, 
				new String[] { "numeroParcela", "dataVencimento", "_responsavel", "valorOriginal", "valor", "situacao", "dataCancelamento","motivoCancelamento", 
								"_descricaoMotivoCancelamentoTransacao", "_usuarioCancelamento", "idMotivoCancelamentoTransacao","idTransacao" }), 
					new Integer[] {50, 100, 100, 80, 80, 100, 100, 300,200, 100,100,100 }, new Integer[] {  }, true);

		tableTransacoesCanceladas.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableTransacoesCanceladas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());

		Panel panel1 = new Panel();
		panel1.add(new JScrollPane(tableTransacoesCanceladas), grid().line(0).col(0).expandAll());
		
		//Menu popup para ativar parcelas.
		if (PermissoesController.getInstance().validaPermissao(this, "financeiro.transacao.cancelar.parcelas")) {
			tableTransacoesCanceladas.addPopupMenuListener();
			JMenuItem miAtivar = new JMenuItem("Ativar Parcelas");
			miAtivar.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ativarTransacoes();
				}
			});
			tableTransacoesCanceladas.getPopupMenu().add(miAtivar);
		}
		
		tabHistoricoCancelamentos.add("Transações Canceladas", panel1);

		tableBoletosCancelados = new TableBase(new TableModelBase(new String[] { "Nosso Numero", "DV", "Cedente", "Data Remessa", "Arquivo Remessa","Data Vecto", "ID", "Usuário Cancelamento", "Data Cancelamento"}, 
				new String[] { "nossoNumero", "digitoVerificador", "_metodoRecebimento", "dataRemessa", "arquivoRemessa", "dataVencimento", "idBoleto","_usuarioCancelamento", "data_alteracao" }), 
				new Integer[] { 150, 50, 150, 120, 120, 100, 100,150, 120 }, new Integer[] {  }, true);

		tableBoletosCancelados.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableBoletosCancelados.getColumn("Data Cancelamento").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("dd/MM/yyyy HH:mm")));
		Panel panel2 = new Panel();
		panel2.add(new JScrollPane(tableBoletosCancelados), grid().line(0).col(0).expandAll());
		tabHistoricoCancelamentos.add("Boletos Cancelados", panel2);

		tableRecebimentosCancelados = new TableBase(new TableModelBase(new String[] { "Dt. Recebimento", "Responsavel", "Recebido", "Descontos",
				"Encargos", "Tipo Rec.", "Conta", "Obs", "Data Cancel.", "Motivo", "Usuario Cancel.", "ID"}, new String[] {
				"dataRecebimento", "_responsavel", "valorRecebido", "valorDescontos", "valorEncargos", "_tipoRecebimento", "_conta",
				"observacao", "dataCancelamento", "motivo", "_usuarioCancelamento", "idTransacaoRecebimento" }), 
				new Integer[] { 100, 100, 80, 80, 80, 100, 100, 100, 120, 200, 150, 100 }, new Integer[] { 
				 }, true);
		
		tableRecebimentosCancelados.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		Panel panel3 = new Panel();
		panel3.add(new JScrollPane(tableRecebimentosCancelados), grid().line(0).col(0).expandAll());
		
		//Menu popup para editar a data de cancelamento.
		tableRecebimentosCancelados.addPopupMenuListener();
		// The popup listener is attached either way, but the date-change item is added only with
		// this permission.
		if (PermissoesController.getInstance().validaPermissao(this,"financeiro.individual.alterar.data.cancelamento.recebimento")) {
			JMenuItem mi = new JMenuItem("Alterar data Cancelamento");
			mi.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					alterarDataCancelamentoTransacaoRecebimento();
				}
			});
			
			tableRecebimentosCancelados.getPopupMenu().add(mi);
		}
		
		tabHistoricoCancelamentos.add("Recebimentos Cancelados", panel3);

		Panel panel4 = new Panel();
		panel4.add(tabHistoricoCancelamentos, grid().line(0).col(0).expandAll());

		tab.add("Histórico de Cancelamentos", panel4);
	}
	
	
	/**
	 * Ativar as Transações/parcelas selecionadas na Tabela de transações canceladas.
	 */
	protected void ativarTransacoes(){
		
		final ArrayList<Transacao> transacoesAtivar = this.tableTransacoesCanceladas.getSelectedItens();
	
		if (transacoesAtivar.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione as transações que deseja ativar");
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação","Deseja ativar as transações selecionadas ?")) {
			return;
		}	
	
		// executaAtividade runs once for each selected transaction. Errors are caught for each
		// item, so one failure shows a message and the next item is still processed.
		Loader loader = new Loader(this, transacoesAtivar) {
	
			@SuppressWarnings("static-access")
			public void executaAtividade(Object obj) throws GuiException {
				
				Transacao transacao = (Transacao) obj;
				try {
					
					// The contract probe carries the id and the status "CANCELADO". A non-null
					// result asks for confirmation before this transaction is activated.
					if (transacao.getIdContrato() != null) {
						Contrato c = new Contrato();
						c.setStatus("CANCELADO");
						c.setIdContrato(transacao.getIdContrato());
						c = (Contrato) FrameCadastroFinanceiroPagador.with().findByOnlyPrimaryKey(c, Session.getUsuario());
						if (c != null ) {
							if (!MessagesDialog.confirmMessageSimNao(FrameCadastroFinanceiroPagador.this, "Confirmação", "A transação de vencimento '" + DateUtil.getDataDDMMYYYY(transacao.getDataVencimento()) + "' pertence a um contrato cancelado?\nDeseja continuar e ativar esta transação")) {
								// Declining skips only this transaction. The loader goes on with
								// the rest.
								return;
							}
						}
					}
					
					((TransacaoManager) FrameCadastroFinanceiroPagador.with(TransacaoManager.class)).ativarTransacao(transacao,Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}
			}
	
			public String getStringItem(Object obj, int index) {
				Transacao transacao = (Transacao) obj;
				// The index is zero-based, so it is shifted for display, e.g. "3 de 10 " followed
				// by the payer.
				return ((index + 1) + " de " + getDados().size() + " " + transacao.get_pagador());
			}
	
			public String getMessagesTermino() {
				return null;
			}
	
			// The installment list is reloaded once, after all items have been handled.
			public void finish() {
				listarParcelas();
			}
		};
		// With cancelling disabled, every selected transaction is processed once the loader
		// starts.
		loader.permiteCancelar(false);
		loader.execute();
		
	
	}
	/**
	 * Alterar a data de cancelemento do recebimento cancelado.
	 */
	protected void alterarDataCancelamentoTransacaoRecebimento(){
		
		TransacaoRecebimento tr = (TransacaoRecebimento) this.tableRecebimentosCancelados.getOnlySelectedItem();
		
		// With no single selected row, nothing happens and no message is shown.
		if(tr != null){
			
			DateDialog dd = new DateDialog(this, "Alterar Data Cancelamento", "Informe a data de cancelamento da transacao:");
			Timestamp data = dd.getTimestamp();
			// A closed or empty date dialog leaves the record untouched.
			if (data == null) {
				return;
			}
			// Only a receipt date later than the new cancellation date is rejected, so the same
			// date is accepted.
			if(DateUtil.compareOnlyDates(tr.getDataRecebimento(), data) > 0){
				MessagesDialog.informMessage(this,"Não é possível informar a data do cancelamento menor que a data do recebimento/pagamento");
				return;
			}
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				
				// The date is written into the row object before the update. If the update fails,
				// the object shown in the table still holds the new date, because the list is
				// reloaded only on success.
				tr.setDataCancelamento(data);
				// The basic data is set from the current user before the record is persisted.
				tr.setDadosBasicos(Session.getUsuario(), false);
				om.update(tr, Session.getUsuario());
				listarHistoricoCancelamentos();
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}

	/**
	 * The tab title selects the reload. Tabs other than these two are not refreshed here.
	 */
	public void changeTab() {
		String name = tab.getTitleAt(tab.getSelectedIndex());
		if ("Pagamentos".equals(name)) {
			listarPagamentos();
		} else if ("Histórico de Cancelamentos".equals(name)) {
			listarHistoricoCancelamentos();
		} 
	}

	public void listarPagamentos() {
		tbPagamentos.clear();
		// With no payer selected, the payments table is left cleared.
		if (lovPagador.getObject() == null) {
			return;
		}
		try {
			TransacaoRecebimentoManager om = (TransacaoRecebimentoManager) FacadeFactoryLocal
					.newInstance(TransacaoRecebimentoManager.class);
			// "AND 1=1 " is a condition that changes nothing, so buscarPagamentos always gets a
			// where fragment, even when there is no origin filter.
			String where = "AND 1=1 ";
			// The origin filter is added only when getOrigem() is neither null nor empty.
			// Otherwise payments from every origin are listed.
			if (!Validate.isNullOrEmpty(getOrigem())) {
				// escapa aspas simples para o valor ir literal na cláusula SQL
				where = " AND t.origem = '" + getOrigem().replace("'", "''") + "' ";
			}
			final ArrayList<TransacaoRecebimento> pagamentos = om.buscarPagamentos(lovPagador.getObject(), null, false,
					null, null, null, where, Session.getUsuario());
			// The table update is posted to the Swing event thread, while the search itself runs
			// on the calling thread.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					tbPagamentos.setDados(pagamentos);
				}

			});
		} catch (RemoteException e) {
			// Remote and persistence errors are only printed, so the table stays empty without a
			// message.
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

}
