/*
 * Panel listing CordilheiraMovimentoPlanoConta rows of one movement type, by default
 * RECEITA_PREVISTA_MES, for the consolidation and org set through the setters. From the table the
 * user can link a conversion, mark rows reconciled, remove rows, or open the accounting movement
 * dialog. Callers must set both consolidacao and org before listar. Without them the table is left
 * empty, and remover and movimentosContabeis return without doing anything. remover, conciliado
 * and vincularConversao act on the selected rows through a manager and then call listar, so the
 * table is reloaded from the store rather than patched in place.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.Botao;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.webservice.cordilheira.manager.ContabilManager;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraMovimentoPlanoConta;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class PanelCordilheiraReceitasPrevisaoDoMes extends Panel
{
	private ConsolidacaoFinanceira consolidacao;
	private Org org;

	private Window owner;
	/**
	 * Passed to deleteMovimentos, to the listar filter and to the accounting movement dialog, so
	 * all three work on the same kind of movement.
	 */
	private String tipoMovimento;

	protected TableBase table;
	protected Scroll scroll;
	protected Panel panelFiltros, panelTable, panelButtons;

	
	protected Botao btProcessarConversao, btMovimentosContabeis, btVincularConversao, btSalvarMovimentos, btConciliado, btRemover;
	
	/**Construtor padrão.
	* @param owner 
	*/
	public PanelCordilheiraReceitasPrevisaoDoMes(Window owner)
	{
		this.owner = owner;
		this.tipoMovimento = CordilheiraMovimentoPlanoConta.RECEITA_PREVISTA_MES;

		initComponents();
	}

	public void initComponents()
	{
		panelFiltros = new Panel();
		
		panelTable = new Panel();
		panelTable.setLineBorderTitle(this.getTitlePanelTable());
		// The titles looked up by getColumn and addCellRenderer below ("Antecipado", "Conc", "OP")
		// must match titles defined in getColumnsConfig.
		table = new TableBase(getColumnsConfig(), true);
		table.setAutoresizeOff();
		scroll = new Scroll(table);
		table.addTotalColumn("Valor Mov", new TotalColumnSoma("valorMovimento"));
		
		table.getColumn("Antecipado").setCellRenderer(new BooleanCellRenderer());
		
		table.getColumn("Conc").setCellRenderer(new ColumnRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// super is called, but a new Label is returned in its place. The label shows the
				// icon only when the value is the Integer 1, so conciliado 1 shows the icon while
				// 0 or null leave the cell blank. The background is copied by hand because the new
				// label does not take on the selection colours itself.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
						row, column);
				Label lbIcon = new Label();
				lbIcon.setHorizontalAlignment(Label.CENTER);

				if ((value instanceof Integer) && (((Integer) value) == 1))
					lbIcon.setIcon(Imagens.getInstance().createIcon("ok_10.png"));

				lbIcon.setOpaque(true);
	
				if (isSelected)
					lbIcon.setBackground(table.getSelectionBackground());
				else
					lbIcon.setBackground(table.getBackground());

				return lbIcon;
			}
		});
		
		table.addCellRenderer("OP", new ColumnRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{

				// Bold 16-point text. The value Transacao.RECEITA is drawn blue, any other string
				// red, and null keeps the default colour.
				setText((String) value);

				Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));

				if (value != null && (value instanceof String))
				{
					if (Transacao.RECEITA.equals((String) value))
						comp.setForeground(Color.BLUE);
					else
						comp.setForeground(Color.RED);
				}

				return comp;
			}
		});

		scroll.setPreferredSize(700, 300);
		panelTable.add(scroll, grid().expandAll());
		
		panelButtons = new Panel();
		btProcessarConversao = new Botao(owner, "Processar Conversão");
		btProcessarConversao.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processarConversao();
			}
		});
		btMovimentosContabeis = new Botao(owner, "Movimentos Contábeis");
		btMovimentosContabeis.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				movimentosContabeis();
			}
		});


		btVincularConversao = new Botao(owner, "Conversão");
		btVincularConversao.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				vincularConversao();
			}
		});
	
		
		btConciliado = new Botao(owner, "Conciliado", "ok_10.png");
		btConciliado.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				conciliado();
			}
		});
		
		btRemover = new Botao(owner, "Remover");
		btRemover.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				remover();
			}
		});
	
		// Only these four buttons are placed in the button row.
		panelButtons.add(btVincularConversao, grid());
		panelButtons.add(btMovimentosContabeis, grid());
		panelButtons.add(btConciliado, grid().margin(1, 20, 1, 1));
		panelButtons.add(btRemover, grid());
		
		add(panelFiltros, grid().line(0).west());
		add(panelTable, grid().line(1).expandAll());
		add(panelButtons, grid().line(2).west());
		
	}

	
	protected void remover()
	{
		ArrayList<CordilheiraMovimentoPlanoConta> movs = table.getSelectedItens();
		
		// Returns without a message when nothing is selected, org or consolidacao is missing, or
		// the user answers no.
		if (movs.isEmpty())
			return;
		
		if (org == null)
			return;
		
		if (consolidacao == null)
			return;
		
		if (MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja remover os registros selecionados?") == false)
			return;
		
		for (CordilheiraMovimentoPlanoConta mpc : movs)
		{
			try
			{
				ContabilManager om = FacadeFactoryLocal.newInstance(ContabilManager.class);
					// One delete call per selected row, by its id, with the consolidation, type
					// and org. A failing row is only printed, the loop goes on, and listar still
					// reloads the table.
					om.deleteMovimentos(consolidacao, getTipoMovimento(), org.getId_org(), mpc.getIdCordilheiraMovimentoPlanoConta(), false, Session.getUsuario());
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (GenericException e)
			{
				e.printStackTrace();
			}

		}
		
		
		listar();
	}
	
	protected void conciliado()
	{
		ArrayList<CordilheiraMovimentoPlanoConta> movs = table.getSelectedItens();

		if (movs.isEmpty())
			return;

		
		for (CordilheiraMovimentoPlanoConta mpc : movs)
		{
			// Rows already reconciled are skipped. The first row without a conversion shows a
			// message and ends the method: rows earlier in the selection stay saved, and the table
			// is not reloaded.
			if (Validate.eq(mpc.getConciliado(), 1))
				continue;
				
			if (mpc.getIdCordilheiraConversaoContabil() == null)
			{
				MessagesDialog.informMessage(this, "Para conciliar os registros deve ser informado a conversão contábil");
				return;
				
			}
			
			mpc.setConciliado(1);
			mpc.setDadosBasicos(Session.getUsuario(), false);
			try
			{
				// insertOrUpdate saves the row with conciliado 1; a GuiException is only printed.
				TelaController.getInstance().getManager().insertOrUpdate(mpc);
			}
			catch (GuiException e)
			{
				e.printStackTrace();
			}
		}
		listar();
	}
	
	protected void vincularConversao()
	{
		ArrayList<CordilheiraMovimentoPlanoConta> movs = table.getSelectedItens();
	
		if (movs.isEmpty())
			return;
		
		// The picker is built modal, and getSelectedObject is read after FrameConfig. A null
		// result leaves every selected row unchanged.
		FrameConsultaCordilheiraConversaoContabil fc = 			new FrameConsultaCordilheiraConversaoContabil(owner, true);

		new FrameConfig(owner, fc);
		
	
		CordilheiraConversaoContabil cc = (CordilheiraConversaoContabil) fc.getSelectedObject();
		
		if (cc == null)
			return;
		
		for (CordilheiraMovimentoPlanoConta mov : movs)
		{
			// Every selected row gets the same conversion id and is updated on its own. A failed
			// update is printed and the remaining rows are still updated.
			mov.setIdCordilheiraConversaoContabil(cc.getIdCordilheiraConversaoContabil());
		
			mov.setDadosBasicos(Session.getUsuario(), false);
			
			try
			{	
				TelaController.getInstance().getManager().update(mov);

			}
			catch (GuiException e)
			{
				e.printStackTrace();
			}
		}
		listar();
		
	
	}
	
	protected void movimentosContabeis()
	{
		if ((consolidacao != null) && (org != null))
		{
			// Opens with the same consolidation, movement type and org as this panel. The table is
			// not reloaded after the dialog.
			FrameCadastroCordilheiraMovimentoContabil fc = new FrameCadastroCordilheiraMovimentoContabil(owner, true, consolidacao, this.getTipoMovimento(), org);
			
			new FrameConfig(owner, fc);
				
		}

	}
	
	protected void processarConversao()
	{

	}

	public void clear()
	{
		table.clear();
	}

	public void listar()
	{
		// Clearing first means that a missing consolidation or org leaves an empty table instead
		// of stale rows.
		table.clear();
		
		
		if ((consolidacao == null) || (org == null))
			return;
		
		// Filter object holding the consolidation id, movement type and org id for
		// findByOthersFields. Results are ordered by mcc.data_movimento, then pc.indice.
		CordilheiraMovimentoPlanoConta mov = new CordilheiraMovimentoPlanoConta();
		mov.setIdConsolidacaoFinanceira(this.consolidacao.getIdConsolidacaoFinanceira());
		mov.setTipoMovimento(this.getTipoMovimento());
		mov.setId_org(this.org.getId_org());
		
		
		try
		{
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

				ArrayList al = om.findByOthersFields(mov, Session.getUsuario(), "", " mcc.data_movimento, pc.indice ", null); 
				table.setDados(al);
		}
		catch (RemoteException e)
		{

			e.printStackTrace();
			// On failure the error is shown to the user and the table stays empty, since it was
			// cleared above.
			MessagesDialog.showException(owner, e);
		}
		catch (GenericException e)
		{

			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}

	}


	private String getTipoMovimento()
	{
		// Falls back to RECEITA_PREVISTA_MES when setTipoMovimento was given null.
		if (tipoMovimento == null)
			return CordilheiraMovimentoPlanoConta.RECEITA_PREVISTA_MES;

		return tipoMovimento;
	}
	

	private String getTitlePanelTable()
	{
		
		// The table panel's border title is empty.
		return "";
	}

	public ConsolidacaoFinanceira getConsolidacao()
	{
		return consolidacao;
	}

	public void setConsolidacao(ConsolidacaoFinanceira consolidacao)
	{
		this.consolidacao = consolidacao;
	}

	
	public ArrayList<CellConfig> getColumnsConfig()
	{
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr", "$nr", 50));
		// conciliado feeds the icon renderer: 1 shows the icon.
		columns.add(new CellConfig("Conc", "conciliado", 40));
		columns.add(new CellConfig("Código", "codigoPlanoConta", 80));
		columns.add(new CellConfig("OP", "operacao", 40));
		columns.add(new CellConfig("Plano Conta", "planoConta", 150));
		columns.add(new CellConfig("Transação", "descTransacao", 150));
		columns.add(new CellConfig("Data Mov", "dataMovimento", 100));
		columns.add(new CellConfig("Valor Mov", "valorMovimento", 80));
		columns.add(new CellConfig("Cod Conversão", "codigoConversao", 100));
		columns.add(new CellConfig("Desc Conversão", "descConversao", 150));
		columns.add(new CellConfig("ID", "idCordilheiraMovimentoPlanoConta", 70));
		columns.add(new CellConfig("C. Contábil", "contaContabil", 80));
		columns.add(new CellConfig("C. Caixa", "contaCaixa", 80));
		columns.add(new CellConfig("Antecipado", "antecipado", 80));

		return columns;
	}



	public Org getOrg()
	{
		return org;
	}

	public void setOrg(Org org)
	{
		this.org = org;
	}

	public void setTipoMovimento(String tipoMovimento)
	{
		this.tipoMovimento = tipoMovimento;
	}


	

}
