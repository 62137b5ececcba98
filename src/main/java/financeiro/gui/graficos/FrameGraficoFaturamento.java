/*
 * Shows realised monthly revenue for a chosen year as a bar chart with a yearly total, reusing the
 * profitability screen's layout, year and account-group filters, total field and listeners, and
 * replacing only the header and the data query. The inherited year combo, Carregar button and show
 * event all call carregar, which this class overrides, so every load runs the revenue query.
 */
package financeiro.gui.graficos;

import base.beansutils.FinanceiroUtil;
import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.AnoRecebimento;
import financeiro.persistencia.tables.grafico.GraficoReceitasDespesasMensal;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM",value="grafico.faturamento.mensal")
public class FrameGraficoFaturamento extends FrameGraficoLucratividade
{

	// CONSTRUTOR
	public FrameGraficoFaturamento(Window w, boolean modal)
	{
		super(w, modal);

	}
	
	
	public void initComponents()
	{
		// The parent builds every widget first, including its own header call with the
		// profitability title; this call runs after it with the revenue title and icon.
		super.initComponents();
		this.initTelaInfo("Faturamento Mensal","", "faturamento_40.png");
	}
	
	/**
	 * Follows the parent's carregar but is fed by findDadosFaturamentoRealizadoForGrafico. With no
	 * year selected it returns at once and the chart is untouched; otherwise each row becomes one
	 * "Saldo" item and its saldo is added to the total.
	 */
	public void carregar() throws GuiException
	{
		ArrayList<IChartItem> itens = new ArrayList<IChartItem>();
		AnoRecebimento ano = (AnoRecebimento) this.tfAno.getObject();
		if( ano == null )
			return;
		
		
		try {
			
			try {
				
				ArrayList<IChartItem> itensFinal = new ArrayList<IChartItem>();
				FluxoCaixaManager gm = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
				itens.addAll( gm.findDadosFaturamentoRealizadoForGrafico(Session.getOrganizacao().getIdCliente(), ano.getAno(), this.tfGrupoContas.getObject()));

				Double total = new Double(0);
				// Example: rows with saldo 100.0 and 250.5 give two Saldo bars and a total of
				// 350.5.
				for (IChartItem item : itens) {
					GraficoReceitasDespesasMensal rm = (GraficoReceitasDespesasMensal)item;
					GraficoReceitasDespesasMensal resumo = new GraficoReceitasDespesasMensal();
					resumo.setCategoria("Saldo");
					resumo.setMes(rm.getMes());
					resumo.setSaldo(rm.getSaldo());
					resumo.setDescMes(rm.getDescMes());
					itensFinal.add( resumo );
					
					// Writes each month and its value to standard output while a load runs.
					System.out.println("Mes: "+ resumo.getDescMes()  +" Saldo: "+ resumo.getSaldo() );
					
					total = FinanceiroUtil.soma( total, resumo.getSaldo() , 2);
				}
				this.updateTotal(total);
				this.chart.getBase().setTitulo("Faturamento Mensal - Realizado - "+ ano.getAno());
				this.chart.getBase().setValues( itensFinal );
				this.chart.updateChart();
				
			} catch (RemoteException e)
			{
				// A remote failure is printed and reported in a dialog. The chart and total
				// keep their previous values.
				e.printStackTrace();
				MessagesDialog.showException( this , e );
			}

		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException( this , e );

		}
	}


	
}
