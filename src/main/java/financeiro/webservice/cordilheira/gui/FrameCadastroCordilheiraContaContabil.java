/*
 * Lists the Cordilheira accounting accounts by code and description through a PanelEdit. The panel
 * gets a modal FrameCadastroCordilheiraContaContabilRegistro from newFrameCadastro to edit one
 * account. The panel lists with an empty CordilheiraContaContabil and the order " cc.codigo ", and
 * refreshCampos only asks it to list again. The south panel is cleared and insertOrUpdate returns
 * false, because saving happens in the record frame.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEdit;

import financeiro.webservice.cordilheira.tables.CordilheiraContaContabil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.CellConfig;

import swa.persistency.beans.Base;

@Permissao(type="FORM", value="cordilheira.integracao.conta.contabil")
public class FrameCadastroCordilheiraContaContabil extends FrameCadastroModelo2 {

	protected PanelEdit panelContas;

	public FrameCadastroCordilheiraContaContabil(Window window, boolean modal) {
		super(window, modal);
	}

	public void resultConsulta(Object obj) {
	}

	public void initComponents() {
		
		setPreferredSize(new Dimension(600, 450));
		initTelaInfo("Cordilheira - Conta Contábil", "Informe os dados das contas contábeis...", null);
		
		panelContas = new PanelEdit(this) {

			public FrameCadastro newFrameCadastro() {
				return new FrameCadastroCordilheiraContaContabilRegistro(FrameCadastroCordilheiraContaContabil.this, true);
			}

			// An empty instance tells the panel which type to list; no filter fields are set.
			public Base getObjectToList() {
				return new CordilheiraContaContabil();
			}

			public ArrayList<CellConfig> getColumns() {
		
				ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
				columns.add(new CellConfig("Código", "codigo", 70, false));
				columns.add(new CellConfig("Descricao", "descricao", 250, false));
				
				return columns;
			}

			public String getOrderToList() {
				return " cc.codigo ";
			}
		};
	
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelContas, grid().expandAll());
		
		panelSouth.removeAll();
		
		refreshCampos();
	}
	
	@Override
	public void refreshCampos() {
		// Skips listing until initComponents has created the panel.
		if (panelContas == null) return;
		panelContas.listar();
	}

	@Override
	public Object populaObjeto(Object obj) {
		// Returns null, since this frame edits no object of its own.
		return null;
	}

	public boolean insertOrUpdate() {
		return false;
	}

}
