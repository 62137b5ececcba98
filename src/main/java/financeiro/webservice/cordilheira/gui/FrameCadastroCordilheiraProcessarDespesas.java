/*
 * Drives the expense side of an accounting integration for one financial consolidation period and
 * one organization. The user picks both in the filter row, and Carregar fills five tabs, each a
 * panel set to a different movement type. The three south buttons run Loader tasks that call
 * ContabilManager to import expense data, generate accounting movements and export a batch file;
 * import and generate reload the tabs in their finish step. Import and export first look up the
 * organization's CordilheiraConfiguracao and stop with a message if none is saved. The Relatórios
 * menu opens a Jasper summary report in analytic or grouped form.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.reports.ReportsPrinter;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraLista;
import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.webservice.cordilheira.manager.ContabilManager;
import financeiro.webservice.cordilheira.tables.CordilheiraConfiguracao;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraMovimentoPlanoConta;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cordilheira.integracao.processar.receitas")
public class FrameCadastroCordilheiraProcessarDespesas extends JAbstractFrameCadastro {

	/**
	 * Period selector; every action reads the chosen consolidation from it and does nothing while
	 * it is null.
	 */
	protected PanelConsolidacaoFinanceira tfConsolidacao;
	protected Botao btCarregar;
	protected Botao btImportarDados;
	protected Botao btGerarMovimentosContabeis;
	protected Botao btExportarArquivo;
	protected ComboBoxOrg tfOrganizacao;
	protected Tabbed tab;
	/**
	 * All five tabs use the same panel class and differ only by the movement type set in
	 * initComponents, which decides which movements each tab lists.
	 */
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasPrevistasMes;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasMes;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasAtraso;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasAntecipado;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasCancelamentos;

	public FrameCadastroCordilheiraProcessarDespesas(java.awt.Window parent, boolean modal) {
		super(parent, modal);
	}

	public void resultConsulta(Object obj) {
	}

	public void initComponents() {
		initTelaInfo("Cordilheira - Processar Despesas", "Integração das Despesas", null);
		Panel panelFiltro = new Panel("Dados do Período");
		// The lookup list opened from this field is limited to already consolidated periods and
		// opened in query-only mode, so this form can pick a period but not edit it there.
		tfConsolidacao = new PanelConsolidacaoFinanceira(this) {
			@Override
			protected void prepareConsulta(FrameCadastroConsolidacaoFinanceiraLista fc) {
				fc.setSomenteConsolidados(true);
				fc.setSomenteConsulta(true);
			}
		};
		// The panel's own label is hidden because a separate "Consolidação:" label is placed
		// before it in the filter row.
		tfConsolidacao.getLbConsolidacao().setVisible(false);
		btCarregar = new Botao(this, "Carregar");
		btCarregar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				carregar();
			}
		});
		btImportarDados = new Botao(this, "Importar Dados");
		btImportarDados.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				importarDados();
			}
		});
		btGerarMovimentosContabeis = new Botao(this, "Gerar Movimentos Contábeis");
		btGerarMovimentosContabeis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				gerarMovimentosContabeis();
			}
		});
		btExportarArquivo = new Botao(this, "Exportar Arquivo");
		btExportarArquivo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exportarArquivo();
			}
		});
		// With the "all" item turned off, getObject() yields a single organization or null, which
		// is why the actions can read one org id from it.
		tfOrganizacao = new ComboBoxOrg(false);
		tfOrganizacao.setItemTodos(false);
		tfOrganizacao.refresh();
		tfOrganizacao.setPreferredSize(130);
		// The filter row sits in grid row 0, with columns 0 to 4 holding label, consolidation,
		// label, organization and the Carregar button.
		panelFiltro.add(new Label("Consolidação:"), label().pos(0, 0));
		panelFiltro.add(tfConsolidacao, grid().pos(0, 1));
		panelFiltro.add(new Label("Org:"), label().pos(0, 2));
		panelFiltro.add(tfOrganizacao, grid().pos(0, 3).west());
		btCarregar.setPreferredSize(new java.awt.Dimension(80, 23));
		panelFiltro.add(btCarregar, grid().pos(0, 4).fill().margin(1, 10, 1, 1));
		panelCenter.setLayout(new java.awt.GridBagLayout());
		panelCenter.add(panelFiltro, grid().line(0).west());
		tab = new Tabbed();
		panelDespesasPrevistasMes = new PanelCordilheiraReceitasPrevisaoDoMes(
				this);
		panelDespesasPrevistasMes
				.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESA_PREVISTA_MES);
		tab.addTab("Previsão de Despesas - Mês", panelDespesasPrevistasMes);
		panelDespesasMes = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelDespesasMes
				.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESAS_MES);
		tab.addTab("Despesas - Mês", panelDespesasMes);
		panelDespesasAtraso = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelDespesasAtraso
				.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESAS_ATRASO);
		tab.addTab("Despesas - Atraso", panelDespesasAtraso);
		panelDespesasAntecipado = new PanelCordilheiraReceitasPrevisaoDoMes(
				this);
		panelDespesasAntecipado
				.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESAS_ANTECIPADO);
		tab.addTab("Despesas - Antecipado", panelDespesasAntecipado);
		panelDespesasCancelamentos = new PanelCordilheiraReceitasPrevisaoDoMes(
				this);
		panelDespesasCancelamentos
				.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESAS_CANCELAMENTO);
		tab.addTab("Despesas Cancelamentos", panelDespesasCancelamentos);
		panelCenter.add(tab, grid().line(1).expandAll());
		// Whatever the base frame put in the south panel is removed, so only the three integration
		// buttons remain there.
		panelSouth.removeAll();
		panelSouth.add(btImportarDados);
		panelSouth.add(btGerarMovimentosContabeis);
		panelSouth.add(btExportarArquivo);
	}

	protected void exportarArquivo() {
		// Export needs both a period and an organization; without either it returns silently, with
		// no message.
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}
		// The lote field carries the batch built in executaAtividade over to finish, which writes
		// it to disk; if the activity stops early or fails, lote stays null.
		Loader loader = new Loader(this) {
			CordilheiraLoteContabil lote = null;
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					CordilheiraConfiguracao config = new CordilheiraConfiguracao();
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					// The configuration is looked up by organization id as its primary key; a null
					// result means that organization has none saved.
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
					if (config == null) {
						MessagesDialog.informMessage(FrameCadastroCordilheiraProcessarDespesas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização "+tfOrganizacao.getObject().getDescricao());
						// This return only leaves executaAtividade; because lote is still null,
						// finish then writes nothing.
						return;
					}
					ContabilManager contabilManager = with(ContabilManager.class); 
					// The "DESPESAS" argument selects the expense batch, built from the chosen
					// period, the organization and its configuration.
					lote = contabilManager.exportarArquivo(tfConsolidacao.getConsolidacao(),tfOrganizacao.getObject().getId_org(), "DESPESAS", config, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarDespesas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarDespesas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int idx) {
				return "Gerando Arquivo Exportação...";
			}
			@Override
			public void finish() {
				// No file dialog opens when there is no batch or its content is blank.
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}
				// The suggested name is "LOTD", the batch sequence left-padded with zeros to 5
				// characters, "_", the CNPJ without formatting left-padded with zeros to 14
				// characters, then ".txt"; sequence 42 gives "LOTD00042_" followed by the 14
				// digits.
				String fileName = "LOTD"+StringUtil.lpad(lote.getSequenciaLote()+"", 5, '0');
				String cnpj = StringUtil.retiraFormatacao(tfOrganizacao.getObject().getCnpj());
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName = fileName+"_"+cnpj;
				fileName = fileName+".txt";
				File file = MessagesDialog.openFileChosser(FrameCadastroCordilheiraProcessarDespesas.this, fileName);
				// A null file means the user closed the chooser without picking a file.
				if (file == null) {
					return;
				}
			try {
				// The writer is closed in the finally block even if the write throws; any
				// IOException is then shown to the user.
				java.io.FileWriter out = new java.io.FileWriter(file.getPath());
				try {
					out.write(lote.getConteudoLote());
				} finally {
					out.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				MessagesDialog.showException(FrameCadastroCordilheiraProcessarDespesas.this, e1);
			}
		}};
		loader.execute();
	}
	protected void gerarMovimentosContabeis() {
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}
		// Generating movements needs no configuration lookup, unlike import and export.
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ContabilManager contabilManager = with(ContabilManager.class); 
					contabilManager.gerarMovimentosContabeis(tfConsolidacao.getConsolidacao(),tfOrganizacao.getObject().getId_org(), Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarDespesas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarDespesas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int idx) {
				return "Gerando Movimentos Contábeis...";
			}
			@Override
			public void finish() {
				// Reloading after generation makes the tabs show the state left by the manager
				// call.
				carregar();
		}};
		loader.execute();
	}

	/**
	 * Only the period is required here; the organization is handed to each panel as it stands,
	 * possibly null.
	 */
	protected void carregar() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		// Only the first two panels are cleared beforehand; the other three are refilled by their
		// own listar calls.
		panelDespesasPrevistasMes.clear();
		panelDespesasMes.clear();

		// Each panel receives the same period and organization before listar, in the same order as
		// the tabs.
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {				
				//Despesas Previstas
				panelDespesasPrevistasMes.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasPrevistasMes.setOrg(tfOrganizacao.getObject());
				panelDespesasPrevistasMes.listar();

				//Despesas do Mês
				panelDespesasMes.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasMes.setOrg(tfOrganizacao.getObject());
				panelDespesasMes.listar();
				
				//Despesas Atraso
				panelDespesasAtraso.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasAtraso.setOrg(tfOrganizacao.getObject());
				panelDespesasAtraso.listar();
				
				//Despesas Antecipado
				panelDespesasAntecipado.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasAntecipado.setOrg(tfOrganizacao.getObject());
				panelDespesasAntecipado.listar();			
				
				//Despesas Cancelamentos
				panelDespesasCancelamentos.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasCancelamentos.setOrg(tfOrganizacao.getObject());
				panelDespesasCancelamentos.listar();
			}

			@Override
			public String getStringItem(Object obj, int idx) {				
				return "Carregando...";
			}

			@Override
			public void finish() {
				super.finish();
			}
		};
		loader.execute();
	}

	protected void importarDados() {
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// The configuration is looked up the same way as in export and is passed to
					// the manager for the import.
					CordilheiraConfiguracao config = new CordilheiraConfiguracao();
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
					if (config == null) {
						MessagesDialog.informMessage(FrameCadastroCordilheiraProcessarDespesas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização "+tfOrganizacao.getObject().getDescricao());
						return;
					}
					ContabilManager contabilManager = with(ContabilManager.class); 
					// Failures here are shown to the user before the tabs reload.
					contabilManager.importarDadosDespesas(tfConsolidacao.getConsolidacao(),tfOrganizacao.getObject().getId_org(), config, Session.getUsuario());					
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarDespesas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarDespesas.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int idx) {
				return "Importando dados do Módulo Financeiro...";
			}
			@Override
			public void finish() {
				// After the import, carregar refreshes all five tabs with the new data.
				carregar();
		}};
		loader.execute();
	}
	
	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		// Both report items call the same method and differ only in the grouping flag.
		IMenuPersonalizado menu = new AbstractMenuPersonalizado(this,
				jMenuBar1) {
			public void constructMenu() {
				addMenu("Relatórios", 'R');
				addMenuItem("Resumo de Movimentos - Analítico", "", new IAction(window, true) {
						public void execute(java.awt.Window window, Object objeto) {
							gerarRelatorioResumoMovimentos(false);
						}
					});							
				addMenuItem("Resumo de Movimentos - Sintético", "", new IAction(window, true) {
					public void execute(java.awt.Window window, Object objeto) {
						gerarRelatorioResumoMovimentos(true);
					}
				});							
			};
		};
		return menu;
	}

	/**
	 * The flag chooses between the analytic form (false) and the grouped synthetic form (true) of
	 * the same Jasper report.
	 */
	private void gerarRelatorioResumoMovimentos(boolean isAgrupado) {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		String jasper = "relMovimentosContabeisResumo.jasper";
		Map par = new HashMap();
		// Period and organization ids are passed to the report as strings.
		par.put("P_ID_CONSOLIDACAO_FINANCEIRA",
				tfConsolidacao.getConsolidacao().getIdConsolidacaoFinanceira()
						.toString());
		par.put("P_ID_ORGANIZACAO", tfOrganizacao.getObject().getId_org().toString());
		String parameters = tfOrganizacao.getDescParameterRelatorio();
		// For a synthetic run the filter text ends with " | Tipo Relatório: Sintético".
		parameters = parameters + " | Tipo Relatório: "+(!isAgrupado ? "Analítico" : "Sintético");
		par.put("P_PARAMETROS", parameters);
		// In grouped mode the report groups by movement type, debit account and credit account; in
		// analytic mode no P_GROUP_BY key is put in the map.
		if (isAgrupado) {
			par.put("P_GROUP_BY", " mpc.tipo_movimento, mc.conta_debito, mc.conta_credito ");
		}
		try {
			// The report is printed for the session's organization, which may not be the one
			// picked in the combo box; errors are shown in a dialog.
			ReportsPrinter.getInstance().showReport(jasper, par, Session.getOrganizacao());
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	public void refreshCampos() {
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

}
