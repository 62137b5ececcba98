/*
 * Lists Prosoft accounting accounts and opens the Prosoft record form to edit them. initComponents
 * does not call the parent's version; it builds its own PanelEdit, whose overrides supply the
 * editor frame, the bean used for listing, two columns and the sort order, and places it in the
 * center.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;
import base.gui.components.panel.PanelEdit;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraContaContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraContaContabil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.CellConfig;

import swa.persistency.beans.Base;

@Permissao(value = "prosoft.integracao", type = "FORM")
public class FrameCadastroProsoftContaContabil extends FrameCadastroCordilheiraContaContabil
{

    public FrameCadastroProsoftContaContabil(Window window, boolean modal)
    {
	super(window, modal);
    }

    @Override
    public void initComponents()
    {
	setPreferredSize(new Dimension(600, 450));
	initTelaInfo("Prosoft - Conta Contábil", "Informe os dados das contas contábeis...", null);
	panelContas = new PanelEdit(this)
	{

	    public FrameCadastro newFrameCadastro()
	    {
		// Editor dialogs are modal and owned by this frame.
		return new FrameCadastroProsoftContaContabilRegistro(FrameCadastroProsoftContaContabil.this, true);
	    }

	    public Base getObjectToList()
	    {
		return new CordilheiraContaContabil();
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
		// Sorted by code; the cc prefix is the table alias the list query is expected to use.
		return " cc.codigo ";
	    }
	};
	panelCenter.setLayout(new GridBagLayout());
	panelCenter.add(panelContas, grid().expandAll());
	// The bottom bar is emptied; editing goes through the list panel's own editor frames.
	panelSouth.removeAll();
	// Fills the list once the panel is in place.
	refreshCampos();
    }

}
