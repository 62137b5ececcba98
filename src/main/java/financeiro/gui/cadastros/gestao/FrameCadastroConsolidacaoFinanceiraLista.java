/*
 * Lists the financial consolidation periods for the session's client, filtered by situation and
 * year, and lets the user pick, create or remove one. The constructor optionally pre-fills the
 * year and loads the table. refreshCampos runs again whenever a filter changes or a row is added
 * or removed. Picking a row, by button or double click, stores it in selectedObject and closes the
 * window, after which the caller reads getSelectedObject. setSomenteConsolidados and
 * setSomenteConsulta let a caller lock the situation filter to consolidated periods and hide the
 * create and remove buttons.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.ManagerFacades;
import base.security.Session;

import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.YearField;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameCadastroConsolidacaoFinanceiraLista extends FrameCadastroModelo2
{
	/**
	 * Set by selecionar just before the window closes and read by the caller through
	 * getSelectedObject; stays null if the window is closed without picking a row.
	 */
	private ConsolidacaoFinanceira selectedObject;

	protected Label lbSituacao;
	protected Combo tfSituacao;
	protected TableBase table;
	protected Botao btSelecionar;
	protected Botao btNova;
	protected Botao btRemover;
	protected Label lbAno;
	protected YearField tfAno;

	public FrameCadastroConsolidacaoFinanceiraLista(Window parent, boolean modal)
	{
		this(parent, modal, null);
	}

	/**
	 * tfAno is only assigned in initComponents, so this relies on that method having run inside
	 * the superclass constructor; a null year leaves the year filter as the field starts.
	 */
	public FrameCadastroConsolidacaoFinanceiraLista(Window parent, boolean modal, Integer ano)
	{
		super(parent, modal);
		if (ano != null)
		{
			tfAno.setValue(ano);
		}
		refreshCampos();
	}

	public void initComponents()
	{
		initTelaInfo("Consolidação Financeira", "Períodos de Consolidação Financeira...", "consolidacao_financeira_40.png");
		btSelecionar = new Botao(this, "Selecionar");
		btNova = new Botao(this, "Nova Consolidação");
		btRemover = new Botao(this, "Remover");

		tfSituacao = new Combo();
		tfSituacao.setItens(" ,TODOS;ABERTO,ABERTO;CONSOLIDADO,CONSOLIDADO");
		tfSituacao.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refreshCampos();
			}
		});

		tfAno = new YearField();
		tfAno.addActionListener(new ActionListener()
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
		columns.add(new CellConfig("Consolidação", "_descricao", 200));
		columns.add(new CellConfig("Situação", "situacao", 120));
		table = new TableBase(columns, true);
		table.addCellRenderer("Situação", new ColumnRenderer()
		{
			@Override
			protected void setValue(Object value)
			{
				super.setValue(value);
				// Only non-null situations get a colour from getCorSituacao, using their string
				// form; empty cells keep the default background.
				if (value != null)
				{
					setBackground(ConsolidacaoFinanceira.getCorSituacao(String.valueOf(value)));
				}
			}
		});
		table.setFont(new Font("Monospaced", Font.BOLD, 13));
		table.setColumnAlign(new Integer[] { 0 });
		table.addMouse2Click(new IChangeSelection()
		{
			@Override
			public void onChangeSelection()
			{
				selecionar();
			}
		});
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(400, 350);

		Panel panelFiltro = new Panel();
		lbSituacao = new Label("Situação:");
		panelFiltro.add(lbSituacao, grid().line(0).col(0));
		panelFiltro.add(tfSituacao, grid().line(0).col(1).west());
		lbAno = new Label("Ano: ");
		panelFiltro.add(lbAno, grid().line(0).col(2));
		panelFiltro.add(tfAno, grid().line(0).col(3).west());
		panel.add(panelFiltro, grid().line(0).col(0).west());
		panel.add(scroll, grid().line(1).col(0).expandAll().width(5));
		Panel panelBt = new Panel();
		panelBt.add(btNova, grid().line(2).width(2));
		panelBt.add(btRemover, grid().line(2).width(2).west());
		panel.add(panelBt, grid().line(2).width(2).west());

		btNova.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				novaConsolidacao();
			}
		});

		btRemover.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				removerConsolidacao();
			}
		});

		panelCenter.add(panel, grid().both().margin(10).expandAll());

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

	protected void removerConsolidacao()
	{
		// With no single selected row nothing happens, and no confirmation is asked.
		ConsolidacaoFinanceira consolidacao = (ConsolidacaoFinanceira) table.getOnlySelectedItem();
		if (consolidacao != null)
		{
			if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente remover o período de consolidação selecionado?")) return;
			try
			{
				// The list is reloaded only after a successful delete; on failure it keeps the old
				// rows and the exception is shown.
				with().delete(consolidacao, Session.getUsuario());
				refreshCampos();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}

	protected void novaConsolidacao()
	{
		// Returns before opening the period dialog when the consolidation settings check fails.
		if (!FrameCadastroConsolidacaoFinanceira.validaConfiguracoesConsolidacao(this)) return;
		FrameCadastroConsolidacaoFinanceiraPeriodo fc = new FrameCadastroConsolidacaoFinanceiraPeriodo(this, true);
		new FrameConfig(this, fc);
		// Reloads the list so a period added through the dialog shows up.
		refreshCampos();
	}

	protected void selecionar()
	{
		// May store null when no row is selected; the window closes anyway, so callers must handle
		// a null selection.
		selectedObject = (ConsolidacaoFinanceira) table.getOnlySelectedItem();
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
		// Returns early when the table has not been built yet, so a call from the superclass
		// before initComponents does not reach the query.
		if (table == null) return;
		// The example object acts as the query filter: situation and year come from the filter
		// fields and the client id from the session's organization, so only that client's periods
		// are listed.
		ConsolidacaoFinanceira consolidacao = new ConsolidacaoFinanceira();
		consolidacao.setSituacao(getSituacao());
		consolidacao.setIdCliente(Session.getOrganizacao().getIdCliente());
		consolidacao.setAno(getAno());
		// Rows come back ordered by year and then month.
		ArrayList<ConsolidacaoFinanceira> dados = ManagerFacades.getInstance().finds(consolidacao, " cf.ano, cf.mes ",
				Session.getUsuario());
		table.setDados(dados);
	}

	protected String getSituacao()
	{
		return tfSituacao.getValue();
	}

	protected Integer getAno()
	{
		return tfAno.getValue();
	}

	@Override
	public void consultar()
	{
	}

	public Object newInstanceObject()
	{
		return new GuiaPagtoTipo();
	}

	public Component getComponentFocusInsertState()
	{
		return table;
	}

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

	public boolean insertOrUpdate()
	{
		return true;
	}

	public ConsolidacaoFinanceira getSelectedObject()
	{
		return selectedObject;
	}

	public void setSelectedObject(ConsolidacaoFinanceira selectedObject)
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

	/**
	 * True forces the filter to CONSOLIDADO and locks the combo; false only unlocks it and keeps
	 * whatever value is selected.
	 */
	public void setSomenteConsolidados(boolean isConsolidados)
	{
		if (isConsolidados)
		{
			tfSituacao.setValue(ConsolidacaoFinanceira.CONSOLIDADO);
			tfSituacao.setEditable(false);
		}
		else
		{
			tfSituacao.setEditable(true);
		}
	}

	/**
	 * Hides or shows the create and remove buttons together.
	 */
	public void setSomenteConsulta(boolean isConsulta)
	{
		if (isConsulta)
		{
			btNova.setVisible(false);
			btRemover.setVisible(false);
		}
		else
		{
			btNova.setVisible(true);
			btRemover.setVisible(true);
		}
	}

}
