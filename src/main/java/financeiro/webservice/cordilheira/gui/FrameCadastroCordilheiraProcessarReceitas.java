/*
 * Screen for driving the revenue integration for one financial consolidation and one organization:
 * it imports data, generates accounting movements, exports a batch file, lists the results in
 * seven tabs and prints two summary reports. The three bottom buttons and the Carregar button each
 * run their work inside a Loader, whose executaAtividade does the remote or listing work and whose
 * finish runs afterwards. Import and generation call carregar from finish, so the tabs are
 * reloaded with fresh data. All seven tab panels share the consolidation and organization picked
 * in the filter row, and each differs only by the movement type it is given. A consolidation must
 * be chosen before any action runs, and import, generation and export also need an organization.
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

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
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

/**
 * Ties the screen to the FORM-type permission key given in value.
 */
@Permissao(type = "FORM", value = "cordilheira.integracao.processar.receitas")
public class FrameCadastroCordilheiraProcessarReceitas extends JAbstractFrameCadastro {
	/**
	 * Consolidation picker; every action in this class returns early while it holds no
	 * consolidation.
	 */
	protected PanelConsolidacaoFinanceira tfConsolidacao;
	protected Botao btCarregar;
	protected Botao btImportarDados;
	protected Botao btGerarMovimentosContabeis;
	protected Botao btExportarArquivo;

	
	/**
	 * Organization combo; carregar passes its current value to the panels even when nothing is
	 * selected.
	 */
	protected ComboBoxOrg tfOrganizacao;
	protected Tabbed tab;
	/**
	 * The only tab panel that never gets setTipoMovimento, so it lists with whatever movement type
	 * the panel class starts with.
	 */
	protected PanelCordilheiraReceitasPrevisaoDoMes panelReceitasPrevistasMes;
	/**
	 * This panel and the five below each get a CordilheiraMovimentoPlanoConta movement-type
	 * constant in initComponents and otherwise behave the same.
	 */
	protected PanelCordilheiraReceitasPrevisaoDoMes panelRecebimentosMes;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelRecebimentosAtraso;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelRecebimentosAntecipado;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelAbatimentosConvenio;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelCancelamentos;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelBaixasAcordo;

	
	public FrameCadastroCordilheiraProcessarReceitas(Window window, boolean bln) {
		super(window, bln);
	}

	@Override
	public void initComponents() {
		// Builds the filter row, the seven tabs and the bottom button bar; the actions read the
		// fields created here, so it must run before any of them.
		initTelaInfo("Cordilheira - Processar Receitas", "Integração das Receitas", null);

		//Panel de Filtro
		Panel panelFiltro = new Panel("Dados do Período");
		// Limits the consolidation lookup to consolidated entries opened read-only, so only closed
		// periods can be processed here.
		tfConsolidacao = new PanelConsolidacaoFinanceira(this) {
			@Override
			protected void prepareConsulta(FrameCadastroConsolidacaoFinanceiraLista fc) {
				fc.setSomenteConsolidados(true);
				fc.setSomenteConsulta(true);
			}
		};
		// The panel's own caption is hidden because a separate "Consolidação:" label is placed in
		// column 0.
		tfConsolidacao.getLbConsolidacao().setVisible(false);
		
		btCarregar = new Botao(this, "Carregar");
		btCarregar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});
		
		btImportarDados = new Botao(this, "Importar Dados");
		btImportarDados.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importarDados();
			}
		});
		btGerarMovimentosContabeis = new Botao(this, "Gerar Movimentos Contábeis");
		btGerarMovimentosContabeis.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gerarMovimentosContabeis();
			}
		});
		
		btExportarArquivo = new Botao(this, "Exportar Arquivo");
		btExportarArquivo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportarArquivo();
			}
		});
		

		// No "all" entry is offered, because the manager calls need a single organization id.
		tfOrganizacao = new ComboBoxOrg(false);
		tfOrganizacao.setItemTodos(false);
		tfOrganizacao.refresh();
		tfOrganizacao.setPreferredSize(130);
		
		
		// Filter row is one grid line: label, field, label, field, then the button in columns 0 to
		// 4.
		panelFiltro.add(new Label("Consolidação:"), label().pos(0, 0));
		panelFiltro.add(tfConsolidacao, grid().pos(0, 1));

		panelFiltro.add(new Label("Org:"), label().pos(0, 2));
		panelFiltro.add(tfOrganizacao, grid().pos(0, 3).west());
		btCarregar.setPreferredSize(new Dimension(80, 23));
		// Fixed 80x23 size with a 10 pixel left margin separates the button from the combo.
		panelFiltro.add(btCarregar, grid().pos(0, 4).fill().margin(1, 10, 1, 1));

		
		//Panel Center
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelFiltro, grid().line(0).west());
		
		//Panel com as Tabs de dados
		tab = new Tabbed();
		panelReceitasPrevistasMes = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		tab.addTab("Previsão de Receitas - Mês", panelReceitasPrevistasMes);

		
		panelRecebimentosMes = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelRecebimentosMes.setTipoMovimento(CordilheiraMovimentoPlanoConta.RECEBIMENTOS_MES);
		tab.addTab("Recebimentos - Mês", panelRecebimentosMes);

		
		panelRecebimentosAtraso = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelRecebimentosAtraso.setTipoMovimento(CordilheiraMovimentoPlanoConta.RECEBIMENTOS_ATRASO);
		tab.addTab("Recebimentos - Atraso", panelRecebimentosAtraso);
		
		
		panelRecebimentosAntecipado = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelRecebimentosAntecipado.setTipoMovimento(CordilheiraMovimentoPlanoConta.RECEBIMENTOS_ANTECIPADO);
		tab.addTab("Recebimentos - Antecipado", panelRecebimentosAntecipado);
		
		
		panelAbatimentosConvenio = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelAbatimentosConvenio.setTipoMovimento(CordilheiraMovimentoPlanoConta.ABATIMENTO_CONVENIO);
		tab.addTab("Abatimentos - Convênio", panelAbatimentosConvenio);

		panelCancelamentos = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelCancelamentos.setTipoMovimento(CordilheiraMovimentoPlanoConta.CANCELAMENTO);
		tab.addTab("Cancelamentos", panelCancelamentos);
		
		panelBaixasAcordo = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelBaixasAcordo.setTipoMovimento(CordilheiraMovimentoPlanoConta.BAIXA_ACORDO);
		tab.addTab("Baixas Acordo", panelBaixasAcordo);
		
		panelCenter.add(tab, grid().line(1).expandAll());

		
		// Drops whatever the base frame put in the south bar, so only the three integration
		// actions remain.
		panelSouth.removeAll();
		panelSouth.add(btImportarDados);
		panelSouth.add(btGerarMovimentosContabeis);
		
		panelSouth.add(btExportarArquivo);
		
	}
	
	@Override
	public void resultConsulta(Object o) {
	}

	/**
	 * Asks the manager for a "RECEITAS" batch and lets the user save its text to a file.
	 */
	protected void exportarArquivo() {
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}

		Loader loader = new Loader(this) {
			// Carries the batch from executaAtividade to finish; it stays null when the
			// configuration is missing or the remote call fails.
			CordilheiraLoteContabil lote = null;
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					
					// The configuration is looked up by primary key with only the organization id
					// filled in.
					CordilheiraConfiguracao config = new CordilheiraConfiguracao();
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
					// Without a saved configuration the user is told which organization to
					// configure, and the export stops.
					if (config == null) {
						MessagesDialog.informMessage(FrameCadastroCordilheiraProcessarReceitas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização " + tfOrganizacao.getObject().getDescricao());
						return;
					}

					
					lote = with(ContabilManager.class).exportarArquivo(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), "RECEITAS", config, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarReceitas.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int posicao) {
				return "Gerando Arquivo Exportação...";
			}

			@Override
			public void finish() {
				// An empty or blank batch content means there is nothing to save, so no file
				// dialog is shown.
				if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
					return;
				}

				// Suggested name is LOTD plus the sequence left-padded to 5 digits, then "_" plus
				// the CNPJ left-padded to 14; sequence 42 gives "LOTD00042_", followed by the
				// 14-digit CNPJ and ".txt".
				String fileName = "LOTD" + StringUtil.lpad(lote.getSequenciaLote()+"", 5, '0');
				String cnpj = StringUtil.retiraFormatacao(tfOrganizacao.getObject().getCnpj());
				cnpj = StringUtil.lpad(cnpj, 14, '0');
				fileName += "_" + cnpj;
				fileName += ".txt";
				
				// A null result means the user cancelled, so nothing is written.
				File file = MessagesDialog.openFileChosser(FrameCadastroCordilheiraProcessarReceitas.this, fileName);
				if (file != null) {
					try {
						// FileWriter uses the platform default charset; the finally block closes
						// it even when the write fails, and any IOException is shown to the user.
						FileWriter out = new FileWriter(file.getPath());
						try {
							out.write(lote.getConteudoLote());
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroCordilheiraProcessarReceitas.this, e);
					}
				}
			}
		};
		loader.execute();
	}
	
	/**
	 * Runs the server-side generation of accounting movements for the chosen period and
	 * organization, then reloads the tabs.
	 */
	protected void gerarMovimentosContabeis() {
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// Both exception types are caught and shown here, so executaAtividade always
					// returns normally.
					with(ContabilManager.class).gerarMovimentosContabeis(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarReceitas.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int posicao) {
				return "Gerando Movimentos Contábeis...";
			}

			@Override
			public void finish() {
				// Reloads every tab so the generated movements appear.
				carregar();
			}
		};
		loader.execute();
	}
	
	/**
	 * Needs only a consolidation; the organization is passed as selected.
	 */
	protected void carregar() {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		// Only these two panels are cleared before the loader starts; the other five simply
		// relist.
		panelReceitasPrevistasMes.clear();
		panelRecebimentosMes.clear();

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {

				// Each panel receives the consolidation and organization before listar, in the
				// same sequence for all seven tabs.
				panelReceitasPrevistasMes.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelReceitasPrevistasMes.setOrg(tfOrganizacao.getObject());
				panelReceitasPrevistasMes.listar();


				panelRecebimentosMes.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelRecebimentosMes.setOrg(tfOrganizacao.getObject());
				panelRecebimentosMes.listar();

				panelRecebimentosAtraso.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelRecebimentosAtraso.setOrg(tfOrganizacao.getObject());
				panelRecebimentosAtraso.listar();
				
				panelRecebimentosAntecipado.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelRecebimentosAntecipado.setOrg(tfOrganizacao.getObject());
				panelRecebimentosAntecipado.listar();
				
				panelAbatimentosConvenio.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelAbatimentosConvenio.setOrg(tfOrganizacao.getObject());
				panelAbatimentosConvenio.listar();
				
				panelCancelamentos.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelCancelamentos.setOrg(tfOrganizacao.getObject());
				panelCancelamentos.listar();
				
				panelBaixasAcordo.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelBaixasAcordo.setOrg(tfOrganizacao.getObject());
				panelBaixasAcordo.listar();

			}

			@Override
			public String getStringItem(Object obj, int posicao) {
				return "Carregando...";
			}

			@Override
			public void finish() {
				// Adds nothing to the default Loader finish.
				super.finish();
			}
		};
		loader.execute();
	}
	
	/**
	 * Imports the period's data for the organization through the manager, using its saved
	 * configuration, then reloads the tabs.
	 */
	protected void importarDados() {
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					
					// Same configuration lookup and stop-on-missing rule as exportarArquivo.
					CordilheiraConfiguracao config = new CordilheiraConfiguracao();
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
					if (config == null) {
						MessagesDialog.informMessage(FrameCadastroCordilheiraProcessarReceitas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização " + tfOrganizacao.getObject().getDescricao());
						return;
					}

					with(ContabilManager.class).importarDados(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), config, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCordilheiraProcessarReceitas.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int posicao) {
				return "Importando dados do Módulo Financeiro...";
			}

			@Override
			public void finish() {
				// Reloads the tabs after the import, as gerarMovimentosContabeis does.
				carregar();
			}
		};
		loader.execute();
	}
	
	@Override
	public void refreshCampos() {
		
	}

	@Override
	public Object populaObjeto(Object bo) {
		// Returns null because the screen edits no record; its actions read the filter fields
		// directly.
		return null;
	}

	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		// Adds a "Relatórios" menu (mnemonic R) whose two items print the same report, differing
		// only in the grouping flag.
		IMenuPersonalizado menu = new AbstractMenuPersonalizado(this, jMenuBar1) {
			@Override
			public void constructMenu() {
				addMenu("Relatórios", 'R');
				addMenuItem("Resumo de Movimentos - Analítico", "", new IAction(window, true) {
					@Override
					public void execute(Window window, Object obj) {
						gerarRelatorioResumoMovimentos(false);
					}
				});
				addMenuItem("Resumo de Movimentos - Sintético", "", new IAction(window, true) {
					@Override
					public void execute(Window window, Object obj) {
						gerarRelatorioResumoMovimentos(true);
					}
				});
			}
		};
		return menu;
	}

	/**
	 * Prints the movement summary for the chosen consolidation and organization; isAgrupado
	 * selects the synthetic version.
	 */
	private void gerarRelatorioResumoMovimentos(boolean isAgrupado) {
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}

		String jasper = "relMovimentosContabeisResumo.jasper";
		// All report parameters are passed as strings, so the ids are converted with toString.
		Map par = new HashMap();
		par.put("P_ID_CONSOLIDACAO_FINANCEIRA", tfConsolidacao.getConsolidacao().getIdConsolidacaoFinanceira().toString());
		par.put("P_ID_ORGANIZACAO",  tfOrganizacao.getObject().getId_org().toString());
		String parameters = tfOrganizacao.getDescParameterRelatorio();
		// The header text gets the type appended, for example "<org description> | Tipo Relatório:
		// Sintético".
		parameters += " | Tipo Relatório: " + (!isAgrupado ? "Analítico" : "Sintético");
		par.put("P_PARAMETROS", parameters);

		// Relatório sintético agrupa por tipo de movimento e contas
		if (isAgrupado) {
			// The value is a column list given as text, using the aliases mpc and mc; the analytic
			// version leaves the P_GROUP_BY key out entirely.
			par.put("P_GROUP_BY", " mpc.tipo_movimento, mc.conta_debito, mc.conta_credito ");
		}

		try {
			// The report runs for the session's organization, and a GenericException is shown to
			// the user rather than thrown.
			ReportsPrinter.getInstance().showReport(jasper, par, Session.getOrganizacao());
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	

}
