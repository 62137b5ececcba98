/*
 * Runs a three-step audit cycle over the consolidation period chosen in tfConsolidacao, reusing
 * the parent frame's fields and layout. processarDados sends the selected rows to the manager, its
 * loader's finish queues processarAuditoria on the Swing event thread, and that loader's finish
 * calls pesquisar, which reloads the table through findTransacoesAuditoria. Each manager call runs
 * inside a Loader, and a RemoteException or GenericException leaves executaAtividade as a
 * GuiException.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.StringUtil;

import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.gestao.TransacaoAuditoria;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM",value="consolidacao.auditoria.financeira")
public class FrameCadastroAuditoriaFinanceiraValores2 extends FrameCadastroAuditoriaFinanceiraValores
{

	public FrameCadastroAuditoriaFinanceiraValores2(Window parent, boolean modal)
	{
		super(parent, modal);
	}

	@Override
	public void initComponents() 
	{
		super.initComponents();
	}
	
	@Override
	protected void processarAuditoria()
	{
		// Without a consolidation there is nothing to audit, so this returns with no message,
		// unlike validaCampos.
		if(this.tfConsolidacao.getConsolidacao() == null)
		{
			return;
		}

		Loader loader = new Loader(this){

			@Override
			public void executaAtividade(Object dado) throws GuiException 
			{
				try 
				{
					MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
					// Only the consolidation id and the session user are sent. The refreshed rows
					// come later, from pesquisar in finish.
					om.processarAuditoria2(tfConsolidacao.getConsolidacao().getIdConsolidacaoFinanceira(),Session.getUsuario());
					
				} 
				catch (RemoteException e) {
					// A RemoteException reaches the loader just like a GenericException.
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} 
				
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() 
					{
						table.setDados(dados);
					}
				});
			}

			@Override
			public String getStringItem(Object dado, int index) 
			{
				return "Process. Auditoria...";
			}

			public String getMessagesTermino() 
			{
				return null;
			}
			
			@Override
			public void finish()
			{
				super.finish();
				// Reloading here, after processarAuditoria2 has returned, makes the table show the
				// rows as they stand after the audit.
				pesquisar();
			}
		};
		
		loader.execute();
	
	}
	
	@Override
	protected boolean validaCampos()
	{
		// Guards pesquisar. Without a consolidation the user is asked for a period, and false
		// stops the search.
		if(this.tfConsolidacao.getConsolidacao() == null)
		{
			MessagesDialog.informMessage(this, "Informe o período de consolidação");
			return false;
		}
		
		return true;
	}

	
	@Override
	public void pesquisar()
	{
		if(!validaCampos())
		{
			return;
		}
		
		Loader loader = new Loader(this){

			@Override
			public void executaAtividade(Object dado) throws GuiException 
			{
				try 
				{
					MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
					// The filters are read from the form when the loader runs: consolidation,
					// organisation, search text and the inconsistencies-only checkbox.
					dados = om.findTransacoesAuditoria(tfConsolidacao.getConsolidacao(),tfOrg.getObject(),tfSearch.getValue(),tfSomenteInconsistencias.isSelected(),Session.getUsuario());
					
				} 
				catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} 
				
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() 
					{
						table.setDados(dados);
					}
				});
			}

			@Override
			public String getStringItem(Object dado, int index) 
			{
				return "Pesquisando...";
			}

			public String getMessagesTermino() 
			{
				return null;
			}
		};
		
		loader.execute();
	}
	
	
	@Override
	protected void processarDados()
	{
		ArrayList<TransacaoAuditoria> trans = this.table.getSelectedItens();
		// An empty selection does nothing, so no loader, audit or reload starts.
		if(trans.isEmpty())
		{
			return;
		}
		
		Loader loader = new Loader(this){

			@Override
			public void executaAtividade(Object dado) throws GuiException 
			{
				
				try 
				{
					// trans is captured by the anonymous loader, so the ids come from the rows
					// selected when processarDados was called. The id string is the second
					// argument, and the third is null.
					String idsTransacoes = StringUtil.commafyIds(trans, "idTransacao");
					MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
					om.processarDadosTransacaoItem(tfConsolidacao.getConsolidacao().getIdConsolidacaoFinanceira(),
							idsTransacoes, 
							null, 
							Session.getUsuario());
				} 
				catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} 

			}

			@Override
			public String getStringItem(Object dado, int index) 
			{
				// index is zero-based, so with three items the first reads "Gravando Dados 1 de
				// 3".
				return "Gravando Dados "+(index+1)+" de "+getDados().size();
			}

			public String getMessagesTermino() 
			{
				return null;
			}
			
			@Override 
			public void finish()
			{
				super.finish();
				// processarAuditoria is queued on the event thread rather than called directly,
				// and the chain then ends with pesquisar refreshing the table.
				SwingUtilities.invokeLater(new Runnable()
				{ 
					@Override
					public void run() 
					{
						processarAuditoria();
					}
				});
			}
		};
		
		loader.execute();
	}
	

	@Override
	public ArrayList<CellConfig> getColumnsConfig()
	{
		return super.getColumnsConfig();
	}
}
