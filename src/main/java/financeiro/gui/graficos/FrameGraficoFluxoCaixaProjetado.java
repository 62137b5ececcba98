/*
 * Shows a projected cash flow as a line chart next to a table of account balances, with filters
 * for the projection length and the organisation. Changing the month count, pressing Carregar or
 * showing the frame all run carregarGrafico. That method queries the projection and the balances
 * through FluxoCaixaManager and then feeds the chart and the table. The chart follows both
 * filters, while the balance table is queried by client id alone. Load failures are reported in a
 * dialog; a GuiException that escapes a listener or the show event is only printed.
 */
package financeiro.gui.graficos;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.combo.ComboBoxOrg;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.FluxoCaixaProjetado;
import financeiro.persistencia.tables.SaldoConta;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.components.chart.SimpleLineChart;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM",value="grafico.fluxo.caixa.projetado")
public class FrameGraficoFluxoCaixaProjetado extends JAbstractFrameCadastro {
	
	protected SimpleLineChart chart;
	protected Combo tfNumeroMesesProjecao;
	protected TableBase tableContas;
	protected Botao btCarregar;
	protected ComboBoxOrg tfOrg;
	
	
	public FrameGraficoFluxoCaixaProjetado(Window w, boolean modal)
	{
		super( w, modal);
	}

	
	public void initComponents()
	{
		this.initTelaInfo("Gráfico Fluxo de Caixa Projetado","", "chart_caixa_projetado_40.png");
		this.panelSouth.setVisible( false );
		
		this.chart = new SimpleLineChart();
		this.tfNumeroMesesProjecao = new Combo();
		// Offers 12, 6 and 3 months. carregarGrafico passes the combo's value to Integer.valueOf,
		// so each option's value must be a plain whole number.
		this.tfNumeroMesesProjecao.setItens( "12,12 Meses;6,6 Meses;3,3 Meses");
		this.tfOrg = new ComboBoxOrg();
		// Picking another month count reloads at once. The organisation combo has no listener, so
		// a change there waits for Carregar or the next show.
		this.tfNumeroMesesProjecao.addActionListener( new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try {
					carregarGrafico();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}

			}

		});
		
		
		this.btCarregar = new Botao( this , "Carregar" );
		this.btCarregar.addActionListener( new ActionListener() {

			public void actionPerformed(ActionEvent arg0)
			{
				try {
					carregarGrafico();
				} catch (GuiException e) {
					e.printStackTrace();
				}

			}
			
		} );

		
		
		
		this.panelCenter.setLayout( new GridBagLayout());
		Panel panel1 = new Panel("Filtros");
		panel1.add(new Label("Projetar Próximos:"), grid().line(0).col(0));
		panel1.add(this.tfNumeroMesesProjecao, grid().line(0).col(1));
		
		panel1.add(new Label("Organização:"), grid().line(0).col(2));
		panel1.add( this.tfOrg , grid().line(0).col(3));

		panel1.add( this.btCarregar , grid().line(0).col(7).west() );
		
		
		this.panelCenter.add( panel1 , grid().line(0).col(0).west().margin(3).fill().expandHorizontal() );

		
		this.panelCenter.add(  this.chart , grid().expandAll().margin(0).line(1).col(0).width(3));
		
	    // Column headers pair by position with the row bean properties conta, saldo and
	    // dataFechamento, with widths 100, 50 and 50.
	    this.tableContas = new TableBase(new TableModelBase(
	            new String[]{"Caixa/Conta", "Saldo", "Data"},
	            new String[]{"conta","saldo","dataFechamento"}), // Mapper properties names in order of the array
	            new Integer[]{100,50,50}, new Integer[]{}, false);
	 
	    Scroll scroll = new Scroll( this.tableContas );
	    scroll.setPreferredSize( 250 , 100 );
	    // Adds a sum of the saldo property under the Saldo column.
	    this.tableContas.addTotalColumn( "Saldo", new TotalColumnSoma("saldo"));
	    this.tableContas.getColumn("Saldo").setCellRenderer( new ColumnRenderer() {
	    	
	    	 @Override
	    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    		// Only Double values are coloured: positive balances blue, zero and negative red.
	    		// Any other value keeps whatever colour super returned.
	    		if( value instanceof Double )
	    		{
	    			Double v = (Double)value;
	    			if( v > 0 )
	    				comp.setForeground( Color.BLUE);
	    			else
	    				comp.setForeground( Color.RED);
	    		}
	    		return comp;
	    	}
		});
	    this.panelCenter.add( scroll , grid().margin(0).line(1).col(5).both());
		
	}
	

	public void carregarGrafico() throws GuiException
	{
		ArrayList<IChartItem> itens = new ArrayList<IChartItem>();
		
		try {
			
			// Stays null when no organisation is chosen, and that null is passed straight to
			// findFluxoProjetado.
			Integer idOrg = null;
			if( tfOrg.getObject() != null ) 
				idOrg = this.tfOrg.getObject().getId_org();

			FluxoCaixaManager gm = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
			ArrayList<FluxoCaixaProjetado> al = gm.findFluxoProjetado( Integer.valueOf( this.tfNumeroMesesProjecao.getValue() ) , idOrg , Session.getOrganizacao().getIdCliente());
			
			// Balances are fetched for the whole client, ignoring the organisation and month
			// filters.
			ArrayList<SaldoConta> saldos = gm.findSaldoConta(Session.getOrganizacao().getIdCliente());

			// FluxoCaixaProjetado rows go to the chart directly as IChartItem values, with no
			// copying or regrouping.
			itens.addAll( al );
			// Both queries finish before either view is updated, so the chart and the table
			// always show data from the same load.
			this.chart.getBase().setValues( itens );
			this.chart.updateChart();

			this.tableContas.setDados( saldos );	
			
			
		} catch (RemoteException e)
		{
			// Printed and shown to the user in a dialog.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
	}
	
	
	/**
	 * Empty hook of the base form; this screen shows no query result.
	 */
	public void resultConsulta(Object obj) {
		
	}

	
	public void refreshCampos() {
		
	}

	
	/**
	 * Returns null, so this screen never builds an object for the base form.
	 */
	public Object populaObjeto(Object obj) {
		return null;
	}

	
	/**
	 * Loads the chart each time the frame is shown, using whatever filters are then selected.
	 */
	public void eventShowFrame() {
		try {
			this.carregarGrafico();
		} catch (GuiException e) {
			e.printStackTrace();
		}
		
	}

}
