/*
 * Top-level list screen for contábil conversions. It shows a single PanelEdit table of
 * CordilheiraConversaoContabil records ordered by code, and the panel's newFrameCadastro opens the
 * Registro frame to edit a record. The frame holds no edited object of its own: populaObjeto
 * returns null and insertOrUpdate returns false, so saving happens in the child frame.
 * refreshCampos only re-lists the table.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEdit;

import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.CellConfig;

import swa.persistency.beans.Base;

@Permissao(type="FORM", value="cordilheira.integracao.conversao.contabil")
public class FrameCadastroCordilheiraConversaoContabil extends FrameCadastroModelo2{

	protected PanelEdit panelConversoes;
	
	public FrameCadastroCordilheiraConversaoContabil(Window owner, boolean modal) {
		super(owner, modal);
	}

	public void resultConsulta(Object obj) {

	}

	public void initComponents() {
		setPreferredSize(new Dimension(600,450));
		initTelaInfo("Cordilheira - Conversão Contábil", "Informe os dados das conversões contábeis...", null);
		// The anonymous PanelEdit supplies four things: the editor frame, a blank query object,
		// two columns bound to codigo and descricao, and the ordering clause " cc.codigo ".
		panelConversoes = new PanelEdit(this){
			public FrameCadastro newFrameCadastro() {
				return new FrameCadastroCordilheiraConversaoContabilRegistro(FrameCadastroCordilheiraConversaoContabil.this, true);
			}
			public Base getObjectToList() {
				return new CordilheiraConversaoContabil();
			}
			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
				columns.add(new CellConfig("Código","codigo",70,false));
				columns.add(new CellConfig("Descricao","descricao",250,false));
				return columns;
			}
			public String getOrderToList() {
				return " cc.codigo ";
			}
		};
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelConversoes, grid().expandAll());
		// Emptying panelSouth removes what the base frame placed there, so only the list panel
		// remains.
		panelSouth.removeAll();
		refreshCampos();
	}

	@Override
	public void refreshCampos() {
		// The null check makes any call that comes before initComponents has built the panel
		// return without listing.
		if(panelConversoes == null) return;
		panelConversoes.listar();
	}

	@Override
	public Object populaObjeto(Object objeto) {
		
		return null;
	}

	public boolean insertOrUpdate() {
		
		return false;
	}

}
