/*
 * Turns the Cordilheira receipts screen into its Prosoft version, reusing the parent's layout,
 * fields and carregar and changing only the titles. Export and import are overridden so that both
 * first look up the organization's ProsoftConfiguracao and stop with a message when none is saved.
 * Export requests a lot tagged "RECEITAS" and writes it to a CTBLCTOS text file the user picks.
 * Import calls importarDados with the configuration and then reloads the tabs.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;
import base.security.Session;
import base.util.StringUtil;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraProcessarReceitas;
import financeiro.webservice.cordilheira.manager.ContabilManager;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;
import financeiro.webservice.prosoft.tables.ProsoftConfiguracao;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM", value="prosoft.integracao.processar.receitas")
public class FrameCadastroProsoftProcessarReceitas extends FrameCadastroCordilheiraProcessarReceitas {

	public FrameCadastroProsoftProcessarReceitas(Window father, boolean isModal) {
		super(father, isModal);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		// Runs after super.initComponents, so these Prosoft titles are the last ones set when the
		// screen is built.
		initTelaInfo("Prosoft - Processar Receitas", "Integração das Receitas", null);
	}
	
	/**
	 * Follows the same steps as the expense export, but requests the lot tagged "RECEITAS" and
	 * shows its dialogs over this screen. finish is empty, so no reload follows an export.
	 */
	@Override
	protected void exportarArquivo() {
		
		if (tfConsolidacao.getConsolidacao() == null || tfOrganizacao.getObject() == null) {
			return;
		}
		
		Loader loader = new Loader(this) {
			
			CordilheiraLoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object object) throws GuiException {
				
				try {
					
					ProsoftConfiguracao config = new ProsoftConfiguracao();
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					// The organization id is the key. A null result means no configuration has
					// been saved for the organization.
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
					
					if (config == null) {
						MessagesDialog.informMessage(FrameCadastroProsoftProcessarReceitas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização " + tfOrganizacao.getObject().getDescricao());
						return;
					}
					
					lote = with(ContabilManager.class).exportarArquivoProsoft(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), "RECEITAS", config, Session.getUsuario());
					
					// A null lot, or content that is empty after trimming, ends the export
					// silently, with no file chooser shown.
					if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
						return;
					}
					
					// nomenclatura do arquivo
					String fileName = "CTBLCTOS" + config.getCodigoCliente() + StringUtil.lpad(lote.getSequenciaLote()+"", 5, '0'); 
					// Client code 7 and lot sequence 42, padded by lpad to five characters with
					// '0', give CTBLCTOS700042.txt.
					fileName += ".txt";
					
					File file = MessagesDialog.openFileChosser(FrameCadastroProsoftProcessarReceitas.this, fileName);
					
					if (file != null) {
					    try{
					        // Closed in finally so the handle is released even when write fails.
					        // Write errors are shown in a dialog and are not rethrown.
					        FileWriter out = new FileWriter(file.getPath());
					        try {
					            out.write(lote.getConteudoLote());
					        } finally {
					            out.close();
					        }
					    }catch (IOException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroProsoftProcessarReceitas.this, e);
						}
					}
				
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroProsoftProcessarReceitas.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroProsoftProcessarReceitas.this, e);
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
	 * Overrides the parent's import so that a saved ProsoftConfiguracao is required before
	 * anything runs. The call made is importarDados with that configuration, the receipt
	 * counterpart of importarDadosDespesas.
	 */
	@Override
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
								MessagesDialog.informMessage(FrameCadastroProsoftProcessarReceitas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização " + tfOrganizacao.getObject().getDescricao());
								return;
							}
							
							with(ContabilManager.class).importarDados(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), config, Session.getUsuario());
							
						} catch (RemoteException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroProsoftProcessarReceitas.this, e);
						} catch (GenericException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroProsoftProcessarReceitas.this, e);
						}
					}
					@Override
					public void finish() {
						// Calls the inherited carregar, so the parent's tabs reload once the
						// loader finishes.
						carregar();
					}
					@Override
					public String getStringItem(Object objeto, int i) {
						return "Importando dados do Módulo Financeiro...";
					}
				};
				
				loader.execute();
				
	}

}
