/*
 * Runs the expense side of a Prosoft accounting integration for one financial consolidation and
 * one organization. The two filter fields, tfConsolidacao and tfOrganizacao, are shared state read
 * by every action. Each action returns silently when its required filter is empty, and otherwise
 * does its server work inside a Loader. Importing data and generating accounting movements both
 * end by calling carregar, which binds the filters into five tabbed panels, one per movement type,
 * and lists them. Exporting looks up the organization's Prosoft configuration, asks the server for
 * a lot tagged "DESPESAS" and writes its content to a text file the user picks.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraLista;
import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.webservice.cordilheira.gui.PanelCordilheiraReceitasPrevisaoDoMes;
import financeiro.webservice.cordilheira.manager.ContabilManager;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraMovimentoPlanoConta;
import financeiro.webservice.prosoft.tables.ProsoftConfiguracao;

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

@Permissao(type="FORM", value="prosoft.integracao.processar.despesas")
public class FrameCadastroProsoftProcessarDespesas extends JAbstractFrameCadastro {

	/**
	 * The consolidation picker supplies the period for every action and report. Each of them
	 * returns without any message while it is null.
	 */
	protected PanelConsolidacaoFinanceira tfConsolidacao;
	protected Botao btCarregar;
	protected Botao btImportarDados;
	protected Botao btGerarMovimentosContabeis;
	protected Botao btExportarArquivo;
	/**
	 * The organization filter. Export, import and movement generation return early when it is
	 * null, but carregar and the report use it without checking it.
	 */
	protected ComboBoxOrg tfOrganizacao;

	protected Tabbed tab;
	
	/**
	 * The five tabs share one panel class and differ only in the CordilheiraMovimentoPlanoConta
	 * type set in initComponents. carregar refreshes all of them together.
	 */
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasPrevistasMes;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasMes;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasAtraso;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasAntecipado;
	protected PanelCordilheiraReceitasPrevisaoDoMes panelDespesasCancelamentos;
	
	public FrameCadastroProsoftProcessarDespesas(Window father, boolean isModal) {
		super(father, isModal);
	}

	@Override
	public void resultConsulta(Object resultObject) {
	}

	@Override
	public void initComponents() {
		initTelaInfo("Prosoft - Processar Despesas", "Integração das Despesas", null);
		Panel panelFiltro = new Panel("Dados do Período");
		
		// The anonymous subclass overrides prepareConsulta so that the lookup list opened from
		// this field is limited to consolidated entries and opened for consultation only.
		tfConsolidacao = new PanelConsolidacaoFinanceira(this) {
			@Override
			protected void prepareConsulta(FrameCadastroConsolidacaoFinanceiraLista fc) {
				fc.setSomenteConsolidados(true);
				fc.setSomenteConsulta(true);
			}
		};
		
		// desativa a mensagem que indica que o processamento não está consolidado
		tfConsolidacao.getLbConsolidacao().setVisible(false);
		
		btCarregar = new Botao(this, "Carregar");
		btCarregar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});
		
		btImportarDados = new Botao(this, "Importar Dados");
		btImportarDados.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importarDados();
			}
		});
		
		btGerarMovimentosContabeis = new Botao(this, "Gerar Movimentos Contábeis");
		btGerarMovimentosContabeis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gerarMovimentosContabeis();
			}
		});
		
		btExportarArquivo = new Botao(this, "Exportar Arquivo");
		btExportarArquivo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportarArquivo();
			}
		});
		
		tfOrganizacao = new ComboBoxOrg(false);
		tfOrganizacao.setItemTodos(false);
		tfOrganizacao.refresh();
		tfOrganizacao.setPreferredSize(130);
		
		panelFiltro.add(new Label("Consolidação:"), label().pos(0, 0));
		panelFiltro.add(tfConsolidacao, grid().pos(0, 1));
		panelFiltro.add(new Label("Org:"), label().pos(0, 2));
		panelFiltro.add(tfOrganizacao, grid().pos(0, 3).west());
		
		
		btCarregar.setPreferredSize(new Dimension(80, 23));
		panelFiltro.add(btCarregar, grid().pos(0, 4).fill().margin(1, 10, 1, 1));
		
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelFiltro, grid().line(0).west());
		
        tab = new Tabbed();
		
		panelDespesasPrevistasMes = new PanelCordilheiraReceitasPrevisaoDoMes(this);
        panelDespesasPrevistasMes.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESA_PREVISTA_MES);
		tab.addTab("Previsão de Despesas - Mês", panelDespesasPrevistasMes);
		
		panelDespesasMes = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelDespesasMes.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESAS_MES);
		tab.addTab("Despesas - Mês", panelDespesasMes);
		
		panelDespesasAtraso = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelDespesasAtraso.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESAS_ATRASO);
		tab.addTab("Despesas - Atraso", panelDespesasAtraso);
		
		panelDespesasAntecipado = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelDespesasAntecipado.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESAS_ANTECIPADO);
		tab.addTab("Despesas - Antecipado", panelDespesasAntecipado);
		
		panelDespesasCancelamentos = new PanelCordilheiraReceitasPrevisaoDoMes(this);
		panelDespesasCancelamentos.setTipoMovimento(CordilheiraMovimentoPlanoConta.DESPESAS_CANCELAMENTO);
		tab.addTab("Despesas Cancelamentos", panelDespesasCancelamentos);
		
        panelCenter.add(tab, grid().line(1).expandAll());
        
        // Empties the south panel first, so that only the three action buttons added below appear
        // there.
        panelSouth.removeAll();
        panelSouth.add(btImportarDados);
        panelSouth.add(btGerarMovimentosContabeis);
        panelSouth.add(btExportarArquivo);
	}

	/**
	 * Requires both filters. Inside the loader it reads the organization's ProsoftConfiguracao and
	 * stops with a message if none is saved. It then fetches the "DESPESAS" lot and saves its
	 * content. finish is empty, so the tabs are not reloaded after an export.
	 */
	protected void exportarArquivo() {
		
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}
		
		Loader loader = new Loader(this) {
			
			// Held as a field of the anonymous loader, so the lot is set in one place and then
			// read by the file-writing steps that follow.
			CordilheiraLoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object object) throws GuiException {
				
				try {
					
					ProsoftConfiguracao config = new ProsoftConfiguracao();
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					// Looks the configuration up by the organization id set above as its key and
					// replaces config with the result. A null result means nothing has been saved
					// for that organization.
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
					
					if (config == null) {
						MessagesDialog.informMessage(FrameCadastroProsoftProcessarDespesas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização " + tfOrganizacao.getObject().getDescricao());
						return;
					}
					
					lote = with(ContabilManager.class).exportarArquivoProsoft(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), "DESPESAS", config, Session.getUsuario());
					
					// A missing lot, or content that is null or only whitespace, ends the export
					// without a message and before the file chooser opens.
					if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
						return;
					}
					
					// nomenclatura do arquivo
					String fileName = "CTBLCTOS" + config.getCodigoCliente() + StringUtil.lpad(lote.getSequenciaLote()+"", 5, '0'); 
					// The sequence is passed through lpad with width 5 and fill '0'. So client
					// code 7 and sequence 42 give CTBLCTOS700042.txt.
					fileName += ".txt";
					
					// The chooser proposes the built name. A null result skips writing entirely.
					File file = MessagesDialog.openFileChosser(FrameCadastroProsoftProcessarDespesas.this, fileName);
					
					if (file != null) {
					    try{
					        // The writer is closed in finally, so the file handle is released even
					        // when write fails. FileWriter uses the platform default charset.
					        FileWriter out = new FileWriter(file.getPath());
					        try {
					            out.write(lote.getConteudoLote());
					        } finally {
					            out.close();
					        }
					    }catch (IOException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroProsoftProcessarDespesas.this, e);
						}
					}
				
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroProsoftProcessarDespesas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroProsoftProcessarDespesas.this, e);
				}
			}

			@Override
			public void finish() {
			}

			@Override
			public String getStringItem(Object objeto, int tamanhoAtual) {
				return "Gerando Arquivo Exportação...";
			}
		};
		
		loader.execute();
		
	}

	/**
	 * Asks ContabilManager to generate the accounting movements for the selected consolidation and
	 * organization. Remote and persistence errors are shown in a dialog.
	 */
	protected void gerarMovimentosContabeis() {
		
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object object) throws GuiException {
				try {
					with(ContabilManager.class).gerarMovimentosContabeis(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroProsoftProcessarDespesas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroProsoftProcessarDespesas.this, e);
				}
			}

			@Override
			public void finish() {
				// Reloads all tabs when the loader finishes, so the newly generated movements
				// appear.
				carregar();
			}

			@Override
			public String getStringItem(Object objeto, int tamanhoAtual) {
				return "Gerando Movimentos Contábeis...";
			}
		};
		
		loader.execute();
	}

	/**
	 * Needs only a consolidation. The organization is passed to the panels as is, even when it is
	 * null. The forecast and month panels are cleared up front, and all five panels are then bound
	 * and listed inside the loader.
	 */
	protected void carregar() {
		
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		
		panelDespesasPrevistasMes.clear();
		panelDespesasMes.clear();
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object object) throws GuiException {
				// Each panel receives the consolidation and organization before its listar call,
				// so the listing uses the current filters.
				panelDespesasPrevistasMes.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasPrevistasMes.setOrg(tfOrganizacao.getObject());
				panelDespesasPrevistasMes.listar();
				
				panelDespesasMes.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasMes.setOrg(tfOrganizacao.getObject());
				panelDespesasMes.listar();
				
				panelDespesasAtraso.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasAtraso.setOrg(tfOrganizacao.getObject());
				panelDespesasAtraso.listar();
				
				panelDespesasAntecipado.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasAntecipado.setOrg(tfOrganizacao.getObject());
				panelDespesasAntecipado.listar();
				
				panelDespesasCancelamentos.setConsolidacao(tfConsolidacao.getConsolidacao());
				panelDespesasCancelamentos.setOrg(tfOrganizacao.getObject());
				panelDespesasCancelamentos.listar();
			}
			@Override
			public void finish() {
				super.finish();
			}
			@Override
			public String getStringItem(Object object, int i) {
				return "Carregando...";
			}
		};
		loader.execute();
	}
	
	/**
	 * Follows the same configuration check as the export. It then runs importarDadosDespesas on
	 * the server and reloads the tabs in finish.
	 */
	protected void importarDados() {
		
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object objeto) throws GuiException {
				
				try {
				
					ProsoftConfiguracao config = new ProsoftConfiguracao();
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
					
					if (config == null) {
						MessagesDialog.informMessage(FrameCadastroProsoftProcessarDespesas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização " + tfOrganizacao.getObject().getDescricao());
						return;
					}
					
					with(ContabilManager.class).importarDadosDespesas(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), config, Session.getUsuario());
					
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroProsoftProcessarDespesas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroProsoftProcessarDespesas.this, e);
				}
			}
			@Override
			public void finish() {
				carregar();
			}
			@Override
			public String getStringItem(Object objeto, int i) {
				return "Importando dados do Módulo Financeiro...";
			}
		};
		
		loader.execute();
		
	}

	/**
	 * Adds a "Relatórios" menu with mnemonic R. Both items call the same report method: false
	 * gives the analytic version and true gives the synthetic one.
	 */
	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		IMenuPersonalizado menu = new AbstractMenuPersonalizado(this, jMenuBar1) {
			@Override
			public void constructMenu() {
				addMenu("Relatórios", 'R');
				addMenuItem("Resumo de Movimentos - Analítico", "", new IAction(window, true) {
					@Override
					public void execute(Window window, Object objeto) {
						gerarRelatorioResumoMovimentos(false);
					}});
				addMenuItem("Resumo de Movimentos - Sintético", "", new IAction(window, true) {
					@Override
					public void execute(Window window, Object objeto) {
						gerarRelatorioResumoMovimentos(true);
					}});
			}
		};
		return menu;
	}
	
	/**
	 * Builds the parameter map for relMovimentosContabeisResumo.jasper. The ids are passed as
	 * strings. When isAgrupado is false, P_PARAMETROS ends with " | Tipo Relatório: Analítico" and
	 * P_GROUP_BY is left out.
	 */
	private void gerarRelatorioResumoMovimentos(boolean isAgrupado) {
		
		if (tfConsolidacao.getConsolidacao() == null) {
			return;
		}
		
		String jasper = "relMovimentosContabeisResumo.jasper";
        Map<String,Object> par = new HashMap<String,Object>();
        par.put("P_ID_CONSOLIDACAO_FINANCEIRA", tfConsolidacao.getConsolidacao().getIdConsolidacaoFinanceira().toString());
        // An organization must already be selected here, because only the consolidation is checked
        // above.
        par.put("P_ID_ORGANIZACAO", tfOrganizacao.getObject().getId_org().toString());
        String parameters = tfOrganizacao.getDescParameterRelatorio();
		
		parameters += " | Tipo Relatório: " + (!isAgrupado ? "Analítico" : "Sintético");
		
		par.put("P_PARAMETROS", parameters);
		
		if (isAgrupado) {
			// Only the synthetic report sends this raw column list. Its aliases, mpc and mc, must
			// match the query used by the report.
			par.put("P_GROUP_BY", " mpc.tipo_movimento, mc.conta_debito, mc.conta_credito ");
		}
		
		AbstractFrameCadastro.visualizaRelatorio(this, par, jasper);
	}

	/**
	 * This screen edits no record, so these base-class hooks, like resultConsulta, do nothing or
	 * return null.
	 */
	@Override
	public void refreshCampos() {
	}

	@Override
	public Object populaObjeto(Object object) { return null; }

}
