/*
 * Edits one accounting conversion (code and description) and, below it, two child lists tied to
 * it: movement lines and chart-of-account mappings. Both PanelEdit instances read the inherited
 * conversaoContabil field; until it has an id, asking for an editor shows a message to save first
 * and returns null, and no listing bean is given. Once saved, each new child editor gets a child
 * bean already holding that id, so children always link to the current conversion. The parent's
 * initComponents is replaced, not called.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;
import base.gui.components.panel.PanelEdit;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraConversaoContabilRegistro;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilMovimento;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilPlanoConta;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

@Permissao(value = "prosoft.integracao", type = "FORM")
public class FrameCadastroProsoftConversaoContabilRegistro extends FrameCadastroCordilheiraConversaoContabilRegistro
{

    public FrameCadastroProsoftConversaoContabilRegistro(Window window, boolean modal)
    {
	super(window, modal);
    }

    @Override
    public void initComponents()
    {
	initTelaInfo("Prosoft - Conversão Contábil", "Informe os dados da conversão contábil...", null);
	panelCenter.setLayout(new GridBagLayout());
	// Fixed sizes keep the code field narrow and the description wide.
	tfCodigo.setPreferredSize(100, 23);
	tfDescricao.setPreferredSize(500, 23);

	panelCenter.add(new Label("Código:"), label().line(0).col(0).width(1));
	panelCenter.add(tfCodigo, grid().line(0).col(1).west().width(1));
	// Rows 0 and 2 hold the header fields; the child lists go further down at rows 10 and 11.
	panelCenter.add(new Label("Transação Geração:"), label().line(2).col(0).width(1));
	panelCenter.add(tfDescricao, grid().line(2).col(1).west().width(1));

	panelMovimentos = new PanelEdit(this)
	{

	    public FrameCadastro newFrameCadastro()
	    {
		// The id exists only after the conversion is saved. Example: a new, unsaved conversion has
		// a null id, so the user gets the message and no editor opens.
		if (conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null)
		{
		    // The child editor is modal and owned by this dialog.
		    FrameCadastroProsoftContabilMovimento fc = new FrameCadastroProsoftContabilMovimento(FrameCadastroProsoftConversaoContabilRegistro.this, true);
		    CordilheiraConversaoContabilMovimento ccm = new CordilheiraConversaoContabilMovimento();
		    // Pre-linking the child to the conversion means the movement editor never has to pick
		    // its parent.
		    ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());
		    fc.setObjeto(ccm);
		    return fc;
		} else
		{
		    // Inside the anonymous class, this is the panel, so the message is shown over it.
		    MessagesDialog.informMessage(this, "Salve a Conversão Contábil para prosseguir");
		    return null;
		}
	    }

	    public Base getObjectToList()
	    {
		// The listing bean carries the conversion id, so only this conversion's movements are
		// listed.
		if (conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null)
		{
		    CordilheiraConversaoContabilMovimento ccm = new CordilheiraConversaoContabilMovimento();
		    ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());
		    return ccm;
		}
		// Unsaved conversion: no listing bean is returned.
		return null;
	    }

	    public ArrayList<CellConfig> getColumns()
	    {
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Ordem", "ordem", 70, false));
		columns.add(new CellConfig("Conta Débito", "contaDebito", 130, false));
		columns.add(new CellConfig("Conta Crédito", "contaCredito", 130, false));
		return columns;
	    }

	    public String getOrderToList()
	    {
		// Movements are shown in their ordem sequence.
		return " ccm.ordem ";
	    }
	};
	panelMovimentos.setPreferredSize(150, 150);

	panelPlanoConta = new PanelEdit(this)
	{

	    public FrameCadastro newFrameCadastro()
	    {
		// Same save-first rule as the movement list.
		if (conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null)
		{
		    FrameCadastroProsoftConversaoContabilPlanoConta fc = new FrameCadastroProsoftConversaoContabilPlanoConta(FrameCadastroProsoftConversaoContabilRegistro.this, true);
		    CordilheiraConversaoContabilPlanoConta ccm = new CordilheiraConversaoContabilPlanoConta();
		    // New mappings are bound to the current conversion before their editor opens.
		    ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());
		    fc.setObjeto(ccm);
		    return fc;
		} else
		{
		    MessagesDialog.informMessage(this, "Salve a Conversão Contábil para prosseguir");
		    return null;
		}
	    }

	    public Base getObjectToList()
	    {
		if (conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null)
		{
		    CordilheiraConversaoContabilPlanoConta ccm = new CordilheiraConversaoContabilPlanoConta();
		    ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());
		    // Filters the mapping list to this conversion.
		    return ccm;
		}
		return null;
	    }

	    public ArrayList<CellConfig> getColumns()
	    {
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Tipo Movimento", "tipoMovimento", 100, false));
		columns.add(new CellConfig("Cód. Plano Conta", "idPlanoConta", 150, false));
		columns.add(new CellConfig("Plano Conta", "_planoConta", 120, false));
		columns.add(new CellConfig("Organizacao", "_org", 120, false));
		columns.add(new CellConfig("Antecipado", "antecipado", 100, false));
		return columns;
	    }

	    public String getOrderToList()
	    {
		// Mappings are ordered by their own id column under the ccpl alias.
		return " ccpl.id_conversao_contabil_plano_conta ";
	    }
	};

	panelPlanoConta.setPreferredSize(300, 150);
	// The column is looked up by its header text, so it must match the Antecipado title in
	// getColumns exactly; renaming one without the other breaks this lookup.
	panelPlanoConta.getTable().getColumn("Antecipado").setCellRenderer(new BooleanCellRenderer());

	panelCenter.add(panelMovimentos, grid().line(10).width(2).fill());
	// Only the mapping list stretches horizontally; the movement list keeps its preferred size.
	panelCenter.add(panelPlanoConta, grid().line(11).both().width(3).fill().expandHorizontal());
    }

}
