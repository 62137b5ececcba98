/*
 * Lists Prosoft accounting conversions and opens the Prosoft conversion record form for each.
 * initComponents replaces the parent's version: it builds a PanelEdit whose overrides give the
 * editor frame, the listing bean, the code and description columns and the sort order, then puts
 * it in the center.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;
import base.gui.components.panel.PanelEdit;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraConversaoContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.CellConfig;

import swa.persistency.beans.Base;

@Permissao(value = "prosoft.integracao", type = "FORM")
public class FrameCadastroProsoftConversaoContabil extends FrameCadastroCordilheiraConversaoContabil
{

    public FrameCadastroProsoftConversaoContabil(Window window, boolean modal)
    {
	super(window, modal);
    }

    @Override
    public void initComponents()
    {
	setPreferredSize(new Dimension(600, 450));
	initTelaInfo("Prosoft - Conversão Contábil", "Informe os dados das conversões contábeis...", null);
	panelConversoes = new PanelEdit(this)
	{

	    public FrameCadastro newFrameCadastro()
	    {
		// The Prosoft record form is used here, so its movement and plan sub-lists also open
		// Prosoft editors.
		return new FrameCadastroProsoftConversaoContabilRegistro(FrameCadastroProsoftConversaoContabil.this, true);
	    }

	    public Base getObjectToList()
	    {
		return new CordilheiraConversaoContabil();
	    }

	    public ArrayList<CellConfig> getColumns()
	    {
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Código", "codigo", 70, false));
		columns.add(new CellConfig("Descricao", "descricao", 250, false));
		return columns;
	    }

	    public String getOrderToList()
	    {
		// Ordered by code; the cc prefix must match the alias in the list query.
		return " cc.codigo ";
	    }
	};
	panelCenter.setLayout(new GridBagLayout());
	panelCenter.add(panelConversoes, grid().expandAll());
	// The bottom buttons are removed; changes are made through the list panel.
	panelSouth.removeAll();
	// Loads the list after the panel has been added.
	refreshCampos();
    }
}
