/*
 * Screen for processing revenue ("RECEITAS") entries for the Priori Rumo integration, extending
 * the Cordilheira revenue screen and replacing its title, export and import steps. Export and
 * import both require a consolidation and an organization from the inherited fields, and both hand
 * their work to a Loader whose executaAtividade calls ContabilManager and whose finish uses the
 * outcome. Export builds a lot from the profile's Priori Rumo configuration and writes its content
 * to a user-chosen file. Import fetches the organization's stored configuration from the database,
 * runs the general import, then reloads the screen.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;
import base.security.Session;
import base.util.StringUtil;

import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraProcessarReceitas;
import financeiro.webservice.cordilheira.manager.ContabilManager;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM", value="priori.rumo.integracao.cadastro.lote")
public class FrameCadastroPrioriRumoProcessarReceitas extends FrameCadastroCordilheiraProcessarReceitas{

	public FrameCadastroPrioriRumoProcessarReceitas(Window parent, boolean modal) {
		super(parent, modal);

		// A CAIXA export regime only triggers a warning pointing to the CAIXA screens; it does not
		// stop the constructor. Each null check guards the next call on the profile configuration.
		if ((FinanceiroPerfil.getConfigPrioriRumo()!=null) && (FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo()!=null) && 
			(FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA))){	
			MessagesDialog.informMessage(this, "O módulo está configurado para trabalhar com regime por CAIXA\n"+
										"Por favor, acesse as telas referentes ao Regime por CAIXA");
		}
	}

	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Priori Rumo - Processar Receitas", "Integração das Receitas", null);
		
	}
	
	@Override
	protected void exportarArquivo() {
		// Missing consolidation or organization ends the export at once, without telling the user.
		if ((tfConsolidacao.getConsolidacao() == null) || (tfOrganizacao.getObject() == null)) {
			return;
		}
		
		Loader loader = new Loader(this) {
			// Filled by executaAtividade and consumed by finish; an exception during export leaves
			// it null, so no file is offered.
			CordilheiraLoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// The "RECEITAS" argument selects revenue entries, and the configuration comes
					// from the session profile rather than from the database lookup importarDados
					// performs.
					lote = with(ContabilManager.class).exportarArquivoPriori(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), "RECEITAS", Session.getUsuario(), FinanceiroPerfil.getConfigPrioriRumo());
				} catch (RemoteException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroPrioriRumoProcessarReceitas.this, e1);
				} catch (GenericException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroPrioriRumoProcessarReceitas.this, e1);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int indice) {
				return "Gerando Arquivo Exportação...";
			}
			
			@Override
			public void finish() {
				// Nothing is saved when the lot or its content is null or holds only whitespace.
				if ((lote == null) || (lote.getConteudoLote() == null) || (lote.getConteudoLote().trim().isEmpty())) return;
				
				// Nome: "LOTD" + sequência do lote (5 dígitos) + CNPJ (14 dígitos) + ".txt"
				String nomeArquivo = "LOTD" + StringUtil.lpad(lote.getSequenciaLote()+"", 5, '0');
				
				// Example: sequence 42 pads to "00042", so the name starts "LOTD00042"; the CNPJ,
				// after StringUtil.retiraFormatacao, is left-padded with zeros to 14 characters
				// before ".txt" is added.
				String cpnjPadraoPriori = StringUtil.retiraFormatacao(tfOrganizacao.getObject().getCnpj());
				cpnjPadraoPriori = StringUtil.lpad(cpnjPadraoPriori, 14, '0');

				nomeArquivo += cpnjPadraoPriori;
				nomeArquivo += ".txt";
				
				// When no file is chosen the result is null and the method ends without writing.
				File file = MessagesDialog.openFileChosser(FrameCadastroPrioriRumoProcessarReceitas.this ,nomeArquivo);
				if (file != null) {
					try {
						// FileWriter writes in the platform default charset and overwrites the
						// target; the inner finally closes the writer even if write throws, and
						// any IOException from open, write or close reaches the user in a dialog.
						FileWriter out = new FileWriter(file.getPath());
						try {
							out.write(lote.getConteudoLote());
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPrioriRumoProcessarReceitas.this, e);
					}
				}
			}
		};
		
		loader.execute();
	}
	
	@Override
	protected void importarDados() {
		if ((tfConsolidacao.getConsolidacao() == null) || (tfOrganizacao.getObject() == null)) {
			return;
		}		
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					//Buscar o config na base de dados
					PrioriRumoConfiguracao config = new PrioriRumoConfiguracao();
					// The configuration is keyed by organization id, so only this field is set
					// before the lookup.
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
					
					// No stored configuration means no import; the message tells the user which
					// organization to configure.
					if (config == null){
						MessagesDialog.informMessage(FrameCadastroPrioriRumoProcessarReceitas.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização " + tfOrganizacao.getObject().getDescricao());
						return;
					}
					
					// Runs the general import, where the expense screen calls
					// importarDadosDespesas instead.
					with(ContabilManager.class).importarDados(tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), config, Session.getUsuario());
				} catch (RemoteException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroPrioriRumoProcessarReceitas.this, e1);
				} catch (GenericException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroPrioriRumoProcessarReceitas.this, e1);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int indice) {
				return "Importando dados do Módulo Financeiro...";
			}
			
			@Override
			public void finish() {
				// Refreshes the screen through the inherited carregar after the import step.
				carregar();
			}
		};

		loader.execute();
	}	


	
}
