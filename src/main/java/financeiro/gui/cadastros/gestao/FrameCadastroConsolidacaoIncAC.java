/*
 * Shows, for one consolidation, the account and cash-box inconsistencies returned by
 * ConsolidacaoFinanceiraManager in a three-column table. The constructor puts the consolidation's
 * description in a field and loads the list at once, and the button reloads it through the same
 * Loader. Nothing is saved: insertOrUpdate always returns false.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira" )
public class FrameCadastroConsolidacaoIncAC extends FrameCadastroModelo2
{
	protected ConsolidacaoFinanceira consolidacao;
	
	/**
	 * Latest result of findInconsistenciasAgenciaConta, shared between the Loader and the runnable
	 * that fills the table.
	 */
	protected ArrayList inconsistencias;
	
	protected Panel panel;
	protected TextField tfConciliacao;
	protected TableBase table;
	protected Botao btListarInconsistencias;
	
	public FrameCadastroConsolidacaoIncAC(Window window, boolean modal, ConsolidacaoFinanceira consolidacao)
	{
		super(window, modal);
		
		this.consolidacao = consolidacao;
		
		// tfConciliacao is read here, so it must already exist when the superclass constructor
		// returns. With a null consolidation the field stays blank and listarInconsistencias does
		// nothing.
		if (this.consolidacao != null)
		{
			tfConciliacao.setText(this.consolidacao.get_descricao());
		}
		
		listarInconsistencias();
	}
	
	public void initComponents()
	{
		initTelaInfo("Inconsist\u00eancia de Contas/Caixas", "Inconsist\u00eancias no cadastro de contas/caixas...", "");
		
		panel = new Panel();
		
		tfConciliacao = new TextField();
		
		btListarInconsistencias = new Botao(this, "Listar Inconsist\u00eancias");
		
		ArrayList<CellConfig> columns = getColumnsConfig();
		
		table = new TableBase(columns, true);
		table.setAutoresizeOff();
		
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(750, 250);
		
		tfConciliacao.setPreferredSize(120, 25);
		tfConciliacao.setState(false);
		tfConciliacao.setBackground(Color.WHITE);
		tfConciliacao.setForeground(Color.BLACK);
		tfConciliacao.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
		
		panel.add(new Label("Concilia\u00e7\u00e3o Financeira:"), grid().line(0).col(0));
		panel.add(tfConciliacao, grid().line(0).col(1));
		panel.add(btListarInconsistencias, grid().line(0).col(2));
		
		// The table spans four columns of row 1 and takes all spare space, while the label, field
		// and button share row 0.
		panel.add(scroll, grid().line(1).col(0).width(4).expandAll());
		
		btListarInconsistencias.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				listarInconsistencias();
			}
		});
		
		panelCenter.setLayout(new GridBagLayout());
		
		panelCenter.add(panel, grid().expandAll());
		
		// Only the inherited back button is kept in the south panel, since this screen has nothing
		// to save.
		panelSouth.removeAll();
		
		panelSouth.add(btVoltar);
	}
	
	protected ArrayList<CellConfig> getColumnsConfig()
	{
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
  		columns.add(new CellConfig("Nr.", "$nr", 50));
   		columns.add(new CellConfig("Caixa/Conta", "nome", 200));
   		columns.add(new CellConfig("Status", "status", 140));
		
		return columns;
	}
	
	public void listarInconsistencias()
	{
		// Without a consolidation there is nothing to query, so no Loader is started and the table
		// keeps whatever it shows.
		if (consolidacao == null)
			return;
		
		Loader loader = new Loader(this)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				// The list starts out empty and is replaced only when the call succeeds. A failure
				// goes to the loader, which shows it, and the table keeps its rows.
				inconsistencias = new ArrayList();
				
				try
				{
					inconsistencias = with(ConsolidacaoFinanceiraManager.class).findInconsistenciasAgenciaConta(consolidacao, Session.getUsuario());
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
					// Wrapping keeps both exception types within executaAtividade's declared
					// GuiException, and the invokeLater below is then never reached.
					throw new GuiException(e);
				}
				catch (GenericException e)
				{
					e.printStackTrace();
					throw new GuiException(e);
				}
				
				// setDados is queued on the Swing event thread and runs only after this activity's
				// query has returned.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						table.setDados(inconsistencias);
					}
				});
			}
			@Override
			public String getStringItem(Object obj, int index)
			{
				return "Listando Inconsist\u00eancias...";
			}
			public String getMessagesTermino()
			{
				return null;
			}
		};
		
		loader.execute();
	}
	
	public boolean insertOrUpdate()
	{
		return false;
	}
}
