/*
 * Builds the revenue accounting-integration screen: a filter panel, nine tabbed movement panels
 * and an export menu. Each load copies the consolidation, organization, accounting group,
 * reference and analytic flag into one shared filter object. Inside a Loader it hands that filter
 * only to the panel on the selected tab. Loads run from the Carregar button, from toggling the
 * analytic check and from every tab change. Excel and CSV exports are delegated to the selected
 * panel, while the other exports take that panel's export rows, ask ContabilManager for a lot in a
 * Loader, and in the Loader's finish step name the file, open a chooser and write the lot content.
 * A consolidation must be chosen before any load or export does anything.
 */
package financeiro.gui.cadastros.contabil;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraLista;
import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.gui.lov.GrupoContabilLov;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.dre.PesquisaSaldoContabil;
import financeiro.webservice.cordilheira.manager.ContabilManager;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;
import financeiro.webservice.cordilheira.tables.LoteContabil;
import financeiro.webservice.prosoft.tables.ProsoftConfiguracao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Frame that ties the filter widgets, the nine tab panels and the export actions together; because
 * the newPanel factory methods and every export method are protected, a subclass can swap a tab
 * panel or change an export without touching initComponents.
 */
@Permissao(type="FORM", value="contabil.integracao.receitas")
public class FrameContabilIntegracaoReceitas extends JAbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	/**
	 * Single filter instance reused for every load: carregar overwrites its fields each time and
	 * passes this same object to the selected panel, so a panel that keeps the reference sees the
	 * values of later loads too.
	 */
	private ContabilMovimentacaoFilter filter = new ContabilMovimentacaoFilter();
	
	/**
	 * Shows the operation name; initComponents sets it to RECEITAS, and exportarArquivoDominioJB
	 * reads its text both to pick the tab-to-suffix table and to end the file name.
	 */
	protected Label lbOperacao;

	/**
	 * Consolidation picker; while it holds no consolidation, carregar and every export return at
	 * once without doing anything.
	 */
	protected PanelConsolidacaoFinanceira tfConsolidacao;
	protected Botao btCarregar;
	protected ButtonPopUp btExportar;
	/**
	 * Organization combo; carregar refuses to run when it has no selected object, while the file
	 * exports fall back to the session organization in that case.
	 */
	protected ComboBoxOrg tfOrganizacao;
	protected GrupoContabilLov tfGrupoContabil;
	/**
	 * Reference combo whose current value is copied into the filter as is.
	 */
	protected Combo tfReferencia;


	/**
	 * Tab order set in initComponents matters: exportarArquivoDominioJB maps the selected index to
	 * a file-name suffix, so adding, removing or reordering tabs changes the exported names.
	 */
	protected Tabbed tab;
	protected PanelContabilReceitasFaturamento panelFaturamento;
	protected PanelContabilReceitasRecebimentos panelRecebimentos;
	protected PanelContabilReceitasConvenios panelConvenios;
	protected PanelContabilReceitasBaixas panelBaixas;
	protected PanelContabilReceitasBaixasDeAdiantamentos panelBaixasDeAdiantamentos;
	protected PanelContabilReceitasBaixasDeAdiantamentosOutros panelBaixasDeAditamentoOutros;
	protected PanelContabilReceitasTransferencia panelTransferencia;
	protected PanelContabilReceitasSaldo panelSaldo;
	protected PanelContabilReceitasSaldoAdiantamentos panelSaldoAdiantamentos;
	/**
	 * When checked, carregar sets the filter's analytic flag; its action listener reloads straight
	 * away so the flag takes effect.
	 */
	protected Check tfMovimentacaoAnalitica;
	
	
	public FrameContabilIntegracaoReceitas(Window window, boolean modal) {
		super(window, modal);
	}


	/**
	 * Left empty: the frame reacts to no consultation result.
	 */
	public void resultConsulta(Object obj) {}

	/**
	 * Nothing to refresh here; carregar reads every field value straight from the widgets when it
	 * runs.
	 */
	@Override
	public void refreshCampos() {
	}
	
	@Override
	public void initComponents() {
		initTelaInfo("Contábil - Integração Receitas", "Integração das Receitas", "contabil_40.png");
		Panel panelFiltro = new Panel("Dados do Período");

		// The consolidation list opened from this panel is put in read-only mode through
		// prepareConsulta, and the panel's own label is hidden because the filter grid supplies
		// the Consolidação: label.
		tfConsolidacao = new PanelConsolidacaoFinanceira(this){
			@Override
			protected void prepareConsulta(FrameCadastroConsolidacaoFinanceiraLista fc) {
				fc.setSomenteConsulta(true);
			}
		};
		tfConsolidacao.getLbConsolidacao().setVisible(false);
		btCarregar = new Botao(this, "Carregar");
		// Manual reload of the selected tab with the current filter values.
		btCarregar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});
		
		// Export menu: EXCEL and CSV go to the selected panel's own export methods; the other
		// items build a lot through ContabilManager (whose calls can throw RemoteException) and
		// save its content as a text file. DOMÍNIO and JB share one method, told apart by its
		// boolean argument.
		btExportar = new ButtonPopUp(this, "Exportar Dados");
		btExportar.addMenuItem("EXCEL", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarExcel();
			}
		});
		btExportar.addMenuItem("CSV", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarCsv();
			}
		});

		btExportar.addMenuItem("SAGE", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoSage();
			}
		});

		btExportar.addMenuItem("QUESTOR", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoQuestor();
			}
		});

		btExportar.addMenuItem("PRIORI", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoPriori();
			}
		});

		btExportar.addMenuItem("PROSOFT", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoProsoft();
			}
		});
		
		btExportar.addMenuItem("DOMÍNIO", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// true is forwarded to the manager as dominio and gives the file a DOMINIO_
				// prefix; the JB item passes false and gets JB_.
				exportarArquivoDominioJB(true);
			}
		});
		
		btExportar.addMenuItem("JB", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoDominioJB(false);
			}
		});

		btExportar.addMenuItem("MAXYS", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				exportarArquivoMaxys();
			}
		});

		tfOrganizacao = new ComboBoxOrg(false);
		tfOrganizacao.setItemTodos(true);
		tfOrganizacao.refresh();
		tfOrganizacao.setPreferredSize(230, 24);

		tfGrupoContabil = new GrupoContabilLov();
		tfReferencia = new Combo();
		tfReferencia.setItens(",--;FATURADO,FATURADO;ADIANTAMENTO,ADIANTAMENTO");
		tfMovimentacaoAnalitica = new Check("Movimentação Analítica");

		panelFiltro.add(new Label("Consolidação:"), label().pos(0, 0));
		panelFiltro.add(tfConsolidacao, grid().pos(0, 1));
		
		panelFiltro.add(new Label("Org:"), label().pos(0, 2));
		panelFiltro.add(tfOrganizacao, grid().pos(0, 3).west());

		panelFiltro.add(new Label("Grupo contábil:"), label().pos(1, 0));
		panelFiltro.add(tfGrupoContabil, grid().pos(1, 1).west().fill());
		panelFiltro.add(new Label("Referência:"), label().pos(1, 2));
		panelFiltro.add(tfReferencia, grid().pos(1, 3).west().fill());

		btCarregar.setPreferredSize(new Dimension(120, 24));
		panelFiltro.add(btCarregar, grid().pos(0, 4).fill().margin(1,10,1,1));

		lbOperacao = new  Label();
		lbOperacao.setFont(new Font("SansSerif", Font.BOLD, 14));
		lbOperacao.setHorizontalTextPosition(Label.CENTER);
		lbOperacao.setOpaque(true);
		panelFiltro.add(lbOperacao, grid().pos(1, 4).margin(1,10,1,1));
		// This text drives exportarArquivoDominioJB: with RECEITAS it uses the nine-tab suffix
		// table and appends _RECEITAS to the file name.
		lbOperacao.setValue("RECEITAS");
		lbOperacao.setForeground(Color.BLUE);
		
		panelFiltro.add(tfMovimentacaoAnalitica, grid().pos(2, 1).west());
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelFiltro, grid().line(0).west());

		//Aciona a movimentacao analitica
		tfMovimentacaoAnalitica.addActionListener(new ActionListener() {

			// Toggling the check reloads the selected tab so the analytic flag applies at once;
			// with no consolidation chosen the reload does nothing.
			@Override
			public void actionPerformed(ActionEvent arg0) {
				carregar();
			}
		});
		
		// Tabs are created through the protected factory methods, in the order the index switch of
		// exportarArquivoDominioJB expects: 0 Faturamento, 1 Convênios, 2 Pagamentos, 3 Baixas, 4
		// Baixas de Adiantamentos, 5 Outros Adiantamentos, 6 Saldo, 7 Saldo de Adiantamentos, 8
		// Transferências.
		tab = new Tabbed();

		//Faturamento
		panelFaturamento = newPanelFaturamento();
		tab.addTab("Faturamento", panelFaturamento);

		//Convênios
		panelConvenios = newPanelConvenios();
		tab.addTab("Convênios", panelConvenios);

		//Pagamentos
		panelRecebimentos = newPanelPagamentos();
		// The Pagamentos tab holds the panelRecebimentos field, so the panel's name and the tab's
		// title differ.
		tab.addTab("Pagamentos", panelRecebimentos);

		//Baixas
		panelBaixas = newPanelBaixas();
		tab.addTab("Baixas", panelBaixas);
		
		//Baixa de Adiantamentos
		panelBaixasDeAdiantamentos = newPanelBaixasDeAdiantamentos();
		tab.addTab("Baixas de Adiantamentos", panelBaixasDeAdiantamentos);
		
		//Outros Adiantamentos
		panelBaixasDeAditamentoOutros = newPanelContabilReceitasBaixasDeAdiantamentosOutros();
		tab.addTab("Outros Adiantamentos", panelBaixasDeAditamentoOutros);

		//Saldo
		panelSaldo = newPanelSaldo();
		tab.addTab("Saldo", panelSaldo);
		
		// Saldo de Adiantamentos
		panelSaldoAdiantamentos = newPanelSaldoAdiantamentos();
		tab.addTab("Saldo de Adiantamentos",panelSaldoAdiantamentos);

		//Transferências
		panelTransferencia = newPanelTransferencias();
		tab.addTab("Transferências", panelTransferencia);

		panelCenter.add(tab,grid().line(1).expandAll());

		// Clears whatever the base frame placed in the south bar, so the export menu is the only
		// control left there.
		panelSouth.removeAll();
		panelSouth.add(btExportar);

		// Every tab switch reloads, and only the newly selected panel gets the filter, so each tab
		// is refreshed when it is shown. Registering the listener after all addTab calls keeps tab
		// creation from invoking carregar through it.
		tab.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				carregar();
			}
		});
	}


	/**
	 * Factory for the Transferências tab; protected so a subclass can supply a different panel.
	 * The other newPanel methods below follow the same pattern for their tabs, each panel
	 * receiving this frame.
	 */
	protected PanelContabilReceitasTransferencia newPanelTransferencias() {
		return new PanelContabilReceitasTransferencia(this);
	}


	protected PanelContabilReceitasSaldoAdiantamentos newPanelSaldoAdiantamentos() {
		return new PanelContabilReceitasSaldoAdiantamentos(this);
	}

	
	protected PanelContabilReceitasSaldo newPanelSaldo() {
		return new PanelContabilReceitasSaldo(this);
	}


	protected PanelContabilReceitasBaixasDeAdiantamentos newPanelBaixasDeAdiantamentos() {
		return new PanelContabilReceitasBaixasDeAdiantamentos(this);
	}
	
	protected PanelContabilReceitasBaixasDeAdiantamentosOutros newPanelContabilReceitasBaixasDeAdiantamentosOutros() {
		return new PanelContabilReceitasBaixasDeAdiantamentosOutros(this);
	}


	protected PanelContabilReceitasBaixas newPanelBaixas() {
		return new PanelContabilReceitasBaixas(this);
	}


	protected PanelContabilReceitasRecebimentos newPanelPagamentos() {
		return new PanelContabilReceitasRecebimentos(this);
	}


	protected PanelContabilReceitasConvenios newPanelConvenios() {
		return new PanelContabilReceitasConvenios(this);
	}


	protected PanelContabilReceitasFaturamento newPanelFaturamento() {
		return new PanelContabilReceitasFaturamento(this);
	}

	/**
	 * Exports nothing unless a consolidation is chosen and the selected tab is a
	 * PanelContabilMovimentacao; the work is then delegated to that panel's exportarExcel.
	 */
	protected void exportarExcel() {
		
		if (tfConsolidacao.getConsolidacao() == null)
			return;
		
		Component comp = tab.getSelectedComponent();
		
		if (!(comp instanceof PanelContabilMovimentacao)) 
			return;
		
		PanelContabilMovimentacao panel = (PanelContabilMovimentacao)comp;
		panel.exportarExcel();
		
	}

	/**
	 * Same guards as exportarExcel, delegating to the panel's exportarCSV.
	 */
	protected void exportarCsv() {
		
		if (tfConsolidacao.getConsolidacao() == null)
			return;
		
		Component comp = tab.getSelectedComponent();
		
		if (!(comp instanceof PanelContabilMovimentacao)) 
			return;
		
		PanelContabilMovimentacao panel = (PanelContabilMovimentacao)comp;
		panel.exportarCSV();
		
	}
	/**
	 * Reloads only the selected tab. A missing consolidation returns silently, since this also
	 * runs on every tab change, while a missing organization is reported to the user. The filter
	 * is filled before the Loader runs, so the load uses the widget values read at the moment it
	 * was asked for.
	 */
	protected void carregar() {
		if (tfConsolidacao.getConsolidacao() == null)
			return;

		if (tfOrganizacao.getObject() == null) {
			MessagesDialog.informMessage(this, "Selecione uma organização");
			return;
		}
		filter.setConsolidacao(tfConsolidacao.getConsolidacao());
		filter.setOrg(tfOrganizacao.getObject());
		filter.setGrupoContabil(tfGrupoContabil.getObject());
		filter.setReferencia(tfReferencia.getValue());
		// The check counts as on when its value equals 1, as tested by Validate.eq.
		filter.setMovimentacaoAnalitica((Validate.eq(tfMovimentacaoAnalitica.getValue(), 1)));

		// Captured before the Loader so the panel that gets the filter is the one selected when
		// the load was requested.
		final java.awt.Component selectedComponent = tab.getSelectedComponent();

		
		final Loader loader = new Loader(this){

			@Override
			public void executaAtividade(Object object) throws GuiException {
				
				// Each panel field is compared with the captured component, and only the panel
				// equal to it receives the filter through setFilter; what happens next is up to
				// that panel's setFilter.
				if(FrameContabilIntegracaoReceitas.this.panelFaturamento.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelFaturamento.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
				if(FrameContabilIntegracaoReceitas.this.panelRecebimentos.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelRecebimentos.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
				if(FrameContabilIntegracaoReceitas.this.panelConvenios.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelConvenios.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
				if(FrameContabilIntegracaoReceitas.this.panelBaixas.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelBaixas.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
				if(FrameContabilIntegracaoReceitas.this.panelBaixasDeAdiantamentos.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelBaixasDeAdiantamentos.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
				if(FrameContabilIntegracaoReceitas.this.panelBaixasDeAditamentoOutros.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelBaixasDeAditamentoOutros.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
				
				if(FrameContabilIntegracaoReceitas.this.panelSaldo.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelSaldo.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
				if(FrameContabilIntegracaoReceitas.this.panelSaldoAdiantamentos.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelSaldoAdiantamentos.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
				if(FrameContabilIntegracaoReceitas.this.panelTransferencia.equals(selectedComponent)) {
					FrameContabilIntegracaoReceitas.this.panelTransferencia.setFilter(FrameContabilIntegracaoReceitas.this.filter);
				}
								
			}

			@Override
			public String getStringItem(Object object, int position) {
				// Progress text shown by the Loader while it runs.
				return "Carregando...";
			}
			
			@Override
			public void finish() {
				 super.finish();
			}
		};

		loader.execute();


	}

	/**
	 * Exports the selected tab as a Sage lot. Unlike Questor, Priori, Prosoft and Maxys, the
	 * empty-list check and the missing-account confirmation happen inside the Loader through
	 * validaMovimentos, which also turns away saldo rows.
	 */
	protected void exportarArquivoSage() {
		
		if (tfConsolidacao.getConsolidacao() == null)
			return;
		
		final PanelContabilMovimentacao panel = (PanelContabilMovimentacao) tab.getSelectedComponent();
		if (panel == null)
			return;

		// The combo's org wins; with none selected, the session organization supplies the id sent
		// to the manager and the CNPJ used in the file name.
		Org org = tfOrganizacao.getObject();
		if (org == null)
			org = Session.getOrganizacao();
		// Kept in final locals so the anonymous Loader below can read them.
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
				
		// Rows are read from the panel before the Loader starts; the lot is built from this list,
		// and its first row supplies the operation passed to the manager.
		final ArrayList<PesquisaMovimentoContabil> movs = panel.getDadosExportacao();
		
		Loader loader = new Loader(this) {
			
			CordilheiraLoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object object) throws GuiException {
				try {
					// A false result leaves lote null, so finish writes nothing.
					if (!validaMovimentos(movs))
						return;
					
					// exportarArquivoSage3 returns a CordilheiraLoteContabil rather than the
					// LoteContabil used by the other formats; a RemoteException or
					// GenericException is printed and shown, again leaving lote null.
					lote = with(ContabilManager.class).exportarArquivoSage3(tfConsolidacao.getConsolidacao(), movs,movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object object, int position) {
				return "Gerando Arquivo Exportação...";
			}
			
			@Override
			public void finish() {
				// Nothing is saved when the lot failed, was turned away by validation or came back
				// with blank content.
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty())
					return;
				
				//nomeando o arquivo
				String fileName = "LOTD" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				
				// File name is LOTD, the lot sequence left-padded with zeros to 5 digits, an
				// underscore, the CNPJ after retiraFormatacao left-padded with zeros to 14
				// characters, then .txt; sequence 42 gives LOTD00042_ followed by the 14-character
				// CNPJ. A null CNPJ is coalesced to an empty string before padding.
				String cnpj = StringUtil.retiraFormatacao((StringUtil.coalesce(cnpjOrg, "")));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName = fileName + "_" + cnpj;
				
				fileName = fileName + ".txt";
				// When the chooser returns null, nothing is written.
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas.this, fileName);
				
				if (file != null) {
					// FileWriter writes with the platform default charset. An IOException is
					// printed and shown to the user.
					FileWriter out;
					try {
						out = new FileWriter(file.getPath());
						try {
							out.write(lote.getConteudoLote());
						} finally {
							// close runs in finally so the writer is released even when write
							// throws.
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
					}
					
				}
				
			}
		};
		
		loader.execute();
	}

	/**
	 * Questor export: unlike Sage it only checks for an empty list, before the Loader starts, and
	 * never asks about missing debit or credit accounts. The result is a LoteContabil, saved with
	 * the same LOTD naming as Sage.
	 */
	protected void exportarArquivoQuestor() {
		
		if (tfConsolidacao.getConsolidacao() == null)
			return;
		
		final PanelContabilMovimentacao panel = (PanelContabilMovimentacao) tab.getSelectedComponent();
		if (panel == null)
			return;

		Org org = tfOrganizacao.getObject();
		if (org == null)
			org = Session.getOrganizacao();
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		
		final ArrayList<PesquisaMovimentoContabil> movs = panel.getDadosExportacao();
		// An empty list returns here, which also keeps movs.get(0) inside the Loader from being
		// reached with no rows.
		if (movs.isEmpty())
			return;
		
		Loader loader = new Loader(this) {
			
			LoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object object) throws GuiException {
				try {
					lote =  with(ContabilManager.class).exportarArquivoQuestor(tfConsolidacao.getConsolidacao(), movs,movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object object, int position) {
				return "Gerando Arquivo Exportação...";
			}
			
			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty())
					return;
				
				//nomeando o arquivo
				String fileName = "LOTD" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				
				// Same LOTD naming as the Sage export: five-digit sequence, 14-digit CNPJ, .txt.
				String cnpj = StringUtil.retiraFormatacao((StringUtil.coalesce(cnpjOrg, "")));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName = fileName + "_" + cnpj;
				
				fileName = fileName + ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas.this, fileName);
				
				if (file != null) {
					FileWriter out;
					try {
						out = new FileWriter(file.getPath());
						try {
							out.write(lote.getConteudoLote());
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
					}
					
				}
				
			}
		};
		
		loader.execute();
	}
	
	/**
	 * Priori export with the same guards and file naming as Questor; only the manager call,
	 * exportarArquivoPriori2, differs.
	 */
	protected void exportarArquivoPriori() {
		
		if (tfConsolidacao.getConsolidacao() == null)
			return;
		
		final PanelContabilMovimentacao panel = (PanelContabilMovimentacao) tab.getSelectedComponent();
		if (panel == null)
			return;

		Org org = tfOrganizacao.getObject();
		if (org == null)
			org = Session.getOrganizacao();
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		
		final ArrayList<PesquisaMovimentoContabil> movs = panel.getDadosExportacao();
		if (movs.isEmpty())
			return;
		
		Loader loader = new Loader(this) {
			
			LoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object object) throws GuiException {
				try {
					lote =  with(ContabilManager.class).exportarArquivoPriori2(tfConsolidacao.getConsolidacao(), movs,movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object object, int position) {
				return "Gerando Arquivo Exportação...";
			}
			
			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty())
					return;
				
				//nomeando o arquivo
				String fileName = "LOTD" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				
				String cnpj = StringUtil.retiraFormatacao((StringUtil.coalesce(cnpjOrg, "")));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName = fileName + "_" + cnpj;
				
				fileName = fileName + ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas.this, fileName);
				
				if (file != null) {
					FileWriter out;
					try {
						out = new FileWriter(file.getPath());
						try {
							out.write(lote.getConteudoLote());
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
					}
					
				}
				
			}
		};
		
		loader.execute();
	}
	
	/**
	 * Prosoft export: same guards as Questor, but the file name also needs the client code from
	 * the saved ProsoftConfiguracao, which finish loads only after the lot is built.
	 */
	protected void exportarArquivoProsoft() {
		
		if (tfConsolidacao.getConsolidacao() == null)
			return;
		
		final PanelContabilMovimentacao panel = (PanelContabilMovimentacao) tab.getSelectedComponent();
		if (panel == null)
			return;

		Org org = tfOrganizacao.getObject();
		if (org == null)
			org = Session.getOrganizacao();
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		
		final ArrayList<PesquisaMovimentoContabil> movs = panel.getDadosExportacao();
		if (movs.isEmpty())
			return;
		
		Loader loader = new Loader(this) {
			
			LoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object object) throws GuiException {
				try {
					lote =  with(ContabilManager.class).exportarArquivoProsoft2(tfConsolidacao.getConsolidacao(), movs,movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object object, int position) {
				return "Gerando Arquivo Exportação...";
			}
			
			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty())
					return;
				
				// The configuration is looked up by the session organization's id, not by the org
				// chosen in the combo; a lookup error is shown and stops the save.
				ProsoftConfiguracao config = new ProsoftConfiguracao();
				config.setIdOrganizacao(Session.getOrganizacao().getIdOrg());
				try {
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
				} catch (Exception e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e1);
					return;
				}
				// Without a saved configuration the user is told to configure it, and the message
				// names the org selected in the combo.
				if(config == null) {
					MessagesDialog.informMessage(FrameContabilIntegracaoReceitas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização "+tfOrganizacao.getObject().getDescricao());
					return;
				}
				
				//nomeando o arquivo
				String fileName = "CTBLCTOS" + config.getCodigoCliente() + StringUtil.lpad(lote.getSequenciaLote() + "", 4, '0');
				
				// Name is CTBLCTOS, the configured client code, the sequence padded to 4 digits
				// (42 gives 0042), an underscore, the 14-digit CNPJ and .txt.
				String cnpj = StringUtil.retiraFormatacao((StringUtil.coalesce(cnpjOrg, "")));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName = fileName + "_" + cnpj;
				
				fileName = fileName + ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas.this, fileName);
				
				if (file != null) {
					FileWriter out;
					try {
						out = new FileWriter(file.getPath());
						try {
							out.write(lote.getConteudoLote());
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
					}
					
				}
				
			}
		};
		
		loader.execute();
	}
	
	/**
	 * Exports for Domínio (dominio true) or JB (false). Like Sage, it validates inside the Loader
	 * through validaMovimentos; the file name comes from the consolidation's year and month, a tab
	 * suffix and the operation label.
	 */
	protected void exportarArquivoDominioJB(final  boolean dominio) {
		
		if (tfConsolidacao.getConsolidacao() == null)
			return;
		
		final PanelContabilMovimentacao panel = (PanelContabilMovimentacao) tab.getSelectedComponent();
		if (panel == null)
			return;

		Org org = tfOrganizacao.getObject();
		if (org == null)
			org = Session.getOrganizacao();
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
		
		final ArrayList<PesquisaMovimentoContabil> movs = panel.getDadosExportacao();
		
		Loader loader = new Loader(this) {
			
			LoteContabil lote = null;

			@Override
			public void executaAtividade(Object object) throws GuiException {
				try {
					if (!validaMovimentos(movs))
						return;
					
					// dominio is forwarded to the manager along with the first row's operation.
					lote =  with(ContabilManager.class).exportarArquivoDominioJB(tfConsolidacao.getConsolidacao(), movs,movs.get(0).getOperacao(), dominio,idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object object, int position) {
				return "Gerando Arquivo Exportação...";
			}
			
			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty())
					return;
				
				//nomeando o arquivo
			
				String fileName = "";
				// Prefix is DOMINIO_ or JB_ followed by the consolidation's year and month, as in
				// DOMINIO_<ano>_<mes>.
				if(dominio){
					fileName = "DOMINIO_"+tfConsolidacao.getConsolidacao().getAno()+"_"+tfConsolidacao.getConsolidacao().getMes();
				}else{
					fileName = "JB_"+tfConsolidacao.getConsolidacao().getAno()+"_"+tfConsolidacao.getConsolidacao().getMes();
				}
				// With the RECEITAS label the index follows the nine tabs built in initComponents;
				// tab 3 exported as Domínio gives DOMINIO_<ano>_<mes>_BAIXAS_RECEITAS.txt. An
				// index outside 0 to 8 adds no suffix.
				if(lbOperacao.getText().equals("RECEITAS")) {
					switch (tab.getSelectedIndex()) {
						case 0:
							fileName += "_FATURAMENTO";
							break;
						case 1:
							fileName += "_CONVENIOS";
							break;
						case 2:
							fileName += "_PAGAMENTOS";
							break;
						case 3:
							fileName += "_BAIXAS";
							break;
						case 4:
							fileName += "_BAIXAS_ADIANTAMENTOS";
							break;
						case 5:
							fileName += "_OUTROS_ADIANTAMENTOS";
							break;
						case 6:
							fileName += "_SALDO";
							break;
						case 7:
							fileName += "_SALDO_ADIANTAMENTOS";
							break;
						case 8:
							fileName += "_TRANSFERENCIAS";
							break;
					}
				}else{
					// Seven-entry table without Convênios or Transferências, used when the label
					// reads something other than RECEITAS, which nothing in this class sets.
					switch (tab.getSelectedIndex()) {
						case 0:
							fileName += "_FATURAMENTO";
							break;
						case 1:
							fileName += "_PAGAMENTOS";
							break;
						case 2:
							fileName += "_BAIXAS";
							break;
						case 3:
							fileName += "_BAIXAS_ADIANTAMENTOS";
							break;
						case 4:
							fileName += "_OUTROS_ADIANTAMENTOS";
							break;
						case 5:
							fileName += "_SALDO";
							break;
						case 6:
							fileName += "_SALDO_ADIANTAMENTOS";
							break;
					}
				}
				// The operation label ends the name, so the same tab exported under another
				// operation gets a different file.
				fileName += "_"+lbOperacao.getText();
				
				fileName = fileName + ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas.this, fileName);
				
				if (file != null) {
					FileWriter out;
					try {
						out = new FileWriter(file.getPath());
						try {
							out.write(lote.getConteudoLote());
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
					}
					
				}
				
			}
		};
		
		loader.execute();
	}

	/**
	 * Maxys export with the same guards as Questor; the lot comes from exportarArquivoMaxys.
	 */
	protected void exportarArquivoMaxys() {
		
		if (tfConsolidacao.getConsolidacao() == null)
			return;
		
		final PanelContabilMovimentacao panel = (PanelContabilMovimentacao) tab.getSelectedComponent();
		if (panel == null)
			return;

		Org org = tfOrganizacao.getObject();
		if (org == null)
			org = Session.getOrganizacao();
		final Integer idOrg = org.getId_org();
		final String cnpjOrg = org.getCnpj();
				
		final ArrayList<PesquisaMovimentoContabil> movs = panel.getDadosExportacao();
		if (movs.isEmpty())
			return;
		
		Loader loader = new Loader(this) {
			
			LoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object object) throws GuiException {
				try {
					lote =  with(ContabilManager.class).exportarArquivoMaxys(tfConsolidacao.getConsolidacao(), movs,movs.get(0).getOperacao(), idOrg, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object object, int position) {
				return "Gerando Arquivo Exportação...";
			}
			
			@Override
			public void finish() {
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty())
					return;
				
				
				//nomeando o arquivo
				String fileName = "MAXYS" + StringUtil.lpad(lote.getSequenciaLote() + "", 5, '0');
				
				// Name is MAXYS plus the sequence padded to five digits, then an underscore, the
				// 14-digit CNPJ and .txt; sequence 42 gives MAXYS00042_ followed by the CNPJ.
				String cnpj = StringUtil.retiraFormatacao((StringUtil.coalesce(cnpjOrg, "")));
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName = fileName + "_" + cnpj;
				
				
				fileName = fileName + ".txt";
				File file = MessagesDialog.openFileChosser(FrameContabilIntegracaoReceitas.this, fileName);
				
				if (file != null) {
					FileWriter out;
					try {
						out = new FileWriter(file.getPath());
						try {
							out.write(lote.getConteudoLote());
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameContabilIntegracaoReceitas.this, e);
					}
					
				}
				
			}
		};
		
		loader.execute();
	}
	
	/**
	 * Returns null: this screen builds no record to save.
	 */
	@Override
	public Object populaObjeto(Object object) {
		return null;
	}
	
	/**
	 * Check used by the Sage and Domínio/JB exports. Returns false for an empty list or when the
	 * first row is a PesquisaSaldoContabil, so saldo rows are never exported through these paths.
	 * Otherwise it scans for the first row missing a credit or debit account, asks once whether to
	 * continue, and returns the answer; when every row has both accounts it returns true without
	 * asking.
	 */
	protected boolean validaMovimentos(ArrayList<PesquisaMovimentoContabil> movs) {
		
		if (movs.isEmpty())
			return false;
		
		Object obj = movs.get(0);
		
		// Only the first row's type is checked; the whole list is taken as saldo rows or not on
		// that one row.
		if (obj instanceof PesquisaSaldoContabil) {
			return false;
		}
		
		for (PesquisaMovimentoContabil mov : movs) {
			
			if (mov.getContaCredito() == null || mov.getContaDebito() == null) {
				
				boolean ret = MessagesDialog.confirmMessageSimNao(this, "Parametrização de contas", 
						"Existem movimentos que não possuem as contas de débito ou crédito parametrizadas.\n" +
						"Deseja continuar?\n\n" +
						"As contas não parametrizadas serão ignoradas.");
				
				if (!ret)
					return false;
				
				// One confirmation covers all incomplete rows, so the loop stops at the first one
				// found.
				break;
			}
		}
		
		return true;
		
	}

	
}
