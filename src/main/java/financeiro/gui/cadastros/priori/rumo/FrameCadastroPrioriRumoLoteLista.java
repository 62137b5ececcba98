/*
 * Lists the session organization's batches that match the situação combo, newest start date first,
 * and lets the user pick, create or remove one. refreshCampos rebuilds the list: it fills a
 * PrioriRumoLote with the chosen situação and the organization id, fetches matches through
 * ManagerFacades, and loads them into the table, hiding Remover for closed batches. Changing the
 * combo, removing a batch and coming back from the new-batch dialog all run it again. A
 * double-click on a row or the Selecionar button stores the row in selectedObject before calling
 * actionVoltar, and the stored batch can then be read through getSelectedObject.
 */
package financeiro.gui.cadastros.priori.rumo;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.ManagerFacades;
import base.security.Session;

import financeiro.manager.priori.rumo.PrioriRumoManager;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLote;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.lote.lista")
public class FrameCadastroPrioriRumoLoteLista extends FrameCadastroModelo2
{
	/**
	 * Batch chosen by selecionar; it stays null until a selection is made, and it can also be set
	 * through the setter.
	 */
	private PrioriRumoLote selectedObject;

	private Combo tfSituacao;

	private TableBase table;

	private Botao btSelecionar;

	private Botao btNova;

	private Botao btRemover;

	public FrameCadastroPrioriRumoLoteLista(Window owner, boolean isModal)
	{
		super(owner, isModal);
		// Loads the list once the frame is built; refreshCampos returns early if the table does
		// not exist yet.
		refreshCampos();
	}

	@Override
	public void initComponents()
	{
		initTelaInfo("Integra\u00E7\u00E3o Priori Rumo", "Lotes de Lan\u00E7aentos", "");
		btSelecionar = new Botao(this, "Selecionar");
		btNova = new Botao(this, "Novo Lote");
		btRemover = new Botao(this, "Remover");
		tfSituacao = new Combo();
		// The combo's current value, ABERTO or FECHADO, is the situação that refreshCampos filters
		// by.
		tfSituacao.setItens("ABERTO,ABERTO;" + "FECHADO,FECHADO");
		// Every change of situação reloads the rows and resets the Remover button's visibility.
		tfSituacao.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refreshCampos();
			}
		});

		panelCenter.setLayout(new GridBagLayout());

		Panel panel = new Panel();
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 15));
		columns.add(new CellConfig("C\u00F3d. Lote", "idPrioriRumoLote", 300));
		columns.add(new CellConfig("Descri\u00E7\u00E3o", "descricao", 300));
		columns.add(new CellConfig("Data Inicial", "dataInicial", 300));
		columns.add(new CellConfig("Data Final", "dataFinal", 300));
		columns.add(new CellConfig("Tipo Movimenta\u00E7\u00E3o", "operacao", 300));
		columns.add(new CellConfig("Arquivo", "arquivo", 300));
		table = new TableBase(columns, true);
		table.setFont(new Font(Font.MONOSPACED, Font.BOLD, 13));
		table.setColumnAlign(new Integer[] { 0, });

		// Uses the same selecionar path as the Selecionar button, reached through the table's
		// mouse handler.
		table.addMouse2Click(new IChangeSelection()
		{

			@Override
			public void onChangeSelection()
			{
				selecionar();
			}
		});

		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(700, 250);
		panel.add(new Label("Situa\u00E7\u00E3o:"), grid().line(0).col(0));
		panel.add(tfSituacao, grid().line(0).col(1).west().width(2));
		panel.add(scroll, grid().line(1).col(0).expandAll().width(5));
		panel.add(btNova, grid().line(2).width(2));
		panel.add(btRemover, grid().line(2).width(2).west());
		btNova.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				novoLote();
			}
		});
		btRemover.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				removerLote();
			}
		});

		panelCenter.add(panel, grid().both().margin(10));

		// The south panel is emptied first, so it holds only Selecionar and the inherited
		// btVoltar.
		panelSouth.removeAll();
		btSelecionar.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				selecionar();
			}
		});
		panelSouth.add(btSelecionar);
		panelSouth.add(btVoltar);
	}

	protected void removerLote()
	{
		// Nothing happens when getOnlySelectedItem returns null, and nothing is removed unless the
		// user confirms.
		PrioriRumoLote lote = (PrioriRumoLote) table.getOnlySelectedItem();

		if (lote != null)
		{
			if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente remover o lote selecionado?")) {
				return;
			}
			try
			{
				with(PrioriRumoManager.class).removerLote(lote, Session.getUsuario());
				MessagesDialog.successMessage(this, "Lote removido com sucesso!");
				// Only a successful removal reloads the list; on either exception the rows stay as
				// they were.
				refreshCampos();
			} catch (RemoteException e)
			{
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e)
			{
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}

	}

	protected void novoLote()
	{
		// Opens the new-batch frame as modal with this frame as owner; the list is reloaded
		// afterwards using the current filter.
		FrameCadastroPrioriRumoNovoLote fc = new FrameCadastroPrioriRumoNovoLote(this, true);
		new FrameConfig(this, fc);
		refreshCampos();
	}

	protected void selecionar()
	{
		// The table's result is stored as it is, so a null result leaves selectedObject null for
		// callers of getSelectedObject.
		selectedObject = (PrioriRumoLote) table.getOnlySelectedItem();
		actionVoltar(null);
	}

	@Override
	public void changeState(boolean state)
	{
		super.changeState(state);
	}

	@Override
	public void refreshCampos()
	{
		super.refreshCampos();
		// table is null until initComponents has built it, and this guard keeps earlier calls from
		// failing.
		if (table == null) return;

		PrioriRumoLote lote = new PrioriRumoLote();
		lote.setLoteSituacao(tfSituacao.getValue());
		lote.setId_org(Session.getOrganizacao().getIdOrg());
		// The fields set on lote act as the filter, and rows come back sorted by prl.data_inicial
		// in descending order.
		ArrayList<PrioriRumoLote> dados = ManagerFacades.getInstance().finds(lote, " prl.data_inicial DESC ", Session.getUsuario());
		table.setDados(dados);

		// Only the PrioriRumoLote.FECHADO value hides Remover; any other value, such as ABERTO,
		// shows it.
		if (tfSituacao.getValue().equals(PrioriRumoLote.FECHADO))
		{
			btRemover.setVisible(false);
		}
		else
		{
			btRemover.setVisible(true);
		}
	}

	@Override
	public void consultar()
	{

	}

	@Override
	public Object newInstanceObject()
	{
		return new PrioriRumoLote();
	}

	@Override
	public Component getComponentFocusInsertState()
	{
		return table;
	}

	@Override
	public Component getComponentFocusNormalState()
	{
		return table;
	}

	@Override
	protected boolean validaCampos()
	{
		return super.validaCampos();
	}

	@Override
	public Object populaObjeto(Object obj)
	{
		return null;
	}

	@Override
	public boolean insertOrUpdate()
	{
		return true;
	}

	public PrioriRumoLote getSelectedObject()
	{
		return selectedObject;
	}

	public void setSelectedObject(PrioriRumoLote selectedObject)
	{
		this.selectedObject = selectedObject;
	}

	public Combo getTfSituacao()
	{
		return tfSituacao;
	}

	public void setTfSituacao(Combo tfSituacao)
	{
		this.tfSituacao = tfSituacao;
	}

}
