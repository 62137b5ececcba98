/*
 * Maintains the InstrucaoBancaria records of the session's organization through a form and a
 * table. Selecting a row copies its id and description into the form. Saving inserts or updates
 * from the form, and removing deletes every selected row. After a successful save or a removal,
 * the form is cleared and the table is reloaded from the server. inicializeInstrucao must run
 * first, to attach permission keys to both buttons and the selection listener to the table.
 */
package financeiro.gui.actions;

import base.gui.Botao;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.InstrucaoBancaria;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.table.ComponentTable;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@DaapAction
public class InstrucaoBancariaAction extends AbstractDaapAction {
	
	@Component
	private Botao btSalvar;
	@Component
	private Botao btRemover;
	/**
	 * Bound to the component named idInstrucaoBancaria. Its value decides between insert and
	 * update when saving.
	 */
	@Component("idInstrucaoBancaria")
	private IntTextField idInstrucao;
	@Component
	private TextArea descricao;
	@Component
	private ComponentTable tbInstrucoes;
	
	public InstrucaoBancariaAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}
	
	public Object inicializeInstrucao(Object objeto) throws GuiException {
		
		// Permissions are set before the table check, so both buttons get their keys even on a
		// panel without the table.
		this.btSalvar.setPermissao("salvar.instrucao");
		this.btRemover.setPermissao("remover.instrucao");
		if(tbInstrucoes == null)
			return null;
		IChangeSelection change = new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				// Selecting a row only fills the form and saves nothing. When no single item comes
				// back, the form keeps its previous contents.
				InstrucaoBancaria ib = (InstrucaoBancaria)tbInstrucoes.getOnlySelectedItem();
				if(ib != null) {
					idInstrucao.setValue(ib.getIdInstrucaoBancaria());
					descricao.setValue(ib.getDescricao());
				}
			}
		};
		tbInstrucoes.addItemChangeSelection(change);
		this.listaInstrucoes(objeto);
		return null;
	}
	
	public Object clearInstrucao(Object objeto) throws GuiException {
		this.idInstrucao.clear();
		this.descricao.clear();
		return null;
	}
	
	public Object listaInstrucoes(Object objeto) throws GuiException {
		if(this.tbInstrucoes == null)
			return null;
		// The table is emptied first, so a failed query leaves an empty table instead of old rows.
		tbInstrucoes.setDados(new ArrayList());
		try{
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			InstrucaoBancaria inst = new InstrucaoBancaria();
			// Only id_org is set on this template, so the query returns only this organization's
			// instructions.
			inst.setId_org(Session.getOrganizacao().getIdOrg());
		    ArrayList array = om.findByOthersFields(inst, Session.getUsuario());
		    tbInstrucoes.setDados(array);
		}catch(RemoteException e){
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}catch(GenericException e){
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}
		return null;
	}
	
	public Object removerInstrucao(Object objeto) throws GuiException {
		if(this.tbInstrucoes == null)
			throw new GuiException("tbInstrucoes não pode ser encontrada.");
		// Each selected row is deleted in its own call. An exception stops the loop, leaving the
		// rows before it already deleted.
		ArrayList removes = tbInstrucoes.getSelectedItens();
		if(removes.size() > 0) {
			if(!MessagesDialog.confirmMessageSimNao(owner,"Remover", "Deseja remover as instruções selecionadas?"))
				return null;
			
			try{
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				Iterator it = removes.iterator();
				while(it.hasNext()) {
					om.delete((Base) it.next(), Session.getUsuario());
				}
			}catch(Exception e){
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			}
		}
		// Reached unless the user declines the confirmation: even when nothing was selected or a
		// delete failed. The form is reset, and the table shows what actually remains.
		this.idInstrucao.clear();
		this.descricao.clear();
		this.listaInstrucoes(objeto);
		return null;
	}
	
	public Object salvarInstrucao(Object objeto) throws GuiException {
		InstrucaoBancaria inst = new InstrucaoBancaria();
		// A null id from the field means a new record, and any value means an update of that id.
		// Example: 7 updates record 7, while null inserts a new one.
		inst.setIdInstrucaoBancaria(this.idInstrucao.getValue());
		inst.setDescricao(this.descricao.getValue());
		inst.setDadosBasicos(Session.getUsuario(), true);
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			if(inst.getIdInstrucaoBancaria() == null)
				om.insert(inst,Session.getUsuario());
			else
				om.update(inst,Session.getUsuario());
		} catch (RemoteException e) {
			// Save errors are shown and the form keeps the user's input.
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
			return null;
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
			return null;
		}
		// Reached only after a successful insert or update.
		this.idInstrucao.clear();
		this.descricao.clear();
		this.listaInstrucoes(objeto);
		return null;
	}	
}
