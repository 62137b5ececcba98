/*
 * Draws a day-by-day cash-flow line chart with three series: previsto, efetivo and projetado. It
 * fetches the client's FluxoCaixaProjetado records and walks the days from the start date up to
 * the end date. For each day it picks that day's record of each series, or else creates a point
 * that repeats the series' last balance, so each day contributes exactly three points. The three
 * create helpers build those synthetic points. The result is set on chart with a fresh colour
 * list.
 */
package financeiro.gui.actions.grafico;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.FluxoCaixaProjetado;

import java.awt.Color;
import java.awt.Window;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.components.chart.SimpleLineChart;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@DaapAction
public class GraficoFluxoCaixaAction extends AbstractDaapAction {
	
	@Component
	private SQLData tfDataInicio;
	
	@Component
	private SQLData tfDataFim;
	
	@Component
	private SimpleLineChart chart;
	
	@Component
	private Check cbGrupoOrg;
	
	public GraficoFluxoCaixaAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}
	
	public Object graficoFluxoCaixaProjetado(Object objeto) throws GuiException {
		
		if (panel != null) {
			
			// The start date is required; the end date may be left empty.
			if (tfDataInicio.getValue() == null) {
				throw new GuiException("Informe a data de inicio");
			}
			
			ArrayList<IChartItem> itens = new ArrayList();
			
			try {
				
				FluxoCaixaManager gm = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
				
				ArrayList<FluxoCaixaProjetado> al = gm.
						findFluxoProjetado(3, null, 
								Session.getOrganizacao().getIdCliente());
				
				ArrayList<FluxoCaixaProjetado> fluxos = new ArrayList();
				
				if (al.size() > 0) {
					
					Date dataInicio = tfDataInicio.getValue();
					Date dataFim = tfDataFim.getValue();
					
					// An empty end date falls back to the date of the last fetched record. If that
					// is also null, the method returns null without redrawing the chart.
					if (dataFim == null) {
						dataFim = al.get(al.size()-1).getData();
					}
					
					if (dataFim == null) {
						return null;
					}
										
					//estes fluxos guardam o ultimo item, assim os dias sem registro terao o saldo do dia anterior
					FluxoCaixaProjetado previsto = createFluxoPrevisto(dataInicio, 0.0);
					FluxoCaixaProjetado efetivo = createFluxoEfetivo(dataInicio, 0.0);
					FluxoCaixaProjetado projetado = createFluxoProjetado(dataInicio, 0.0);
					
					// The loop stops before reaching the end date. Start on the 1st and end on the
					// 4th covers the 1st to the 3rd and adds nine points.
					while (DateUtil.compareOnlyDates(dataInicio, dataFim) == -1) {
						
						FluxoCaixaProjetado fPrev = null;
						FluxoCaixaProjetado fEfet = null;
						FluxoCaixaProjetado fProj = null;
						
						// Finds, for each series, the first record dated on or after the current
						// day, and stops scanning once all three are found.
						for (FluxoCaixaProjetado f : al) {
							if (DateUtil.compareOnlyDates(f.getData(), dataInicio) == -1) {
								continue;
							}
							if (FluxoCaixaProjetado.PREVISTO.equals(f.getFluxo()) && fPrev == null) {
								fPrev = f;
							}
							else if (FluxoCaixaProjetado.EFETIVO.equals(f.getFluxo()) && fEfet == null) {
								fEfet = f;
							}
							else if (FluxoCaixaProjetado.PROJETADO.equals(f.getFluxo()) && fProj == null) {
								fProj = f;
							}
							
							if (fPrev != null && fEfet != null && fProj != null) {
								break;
							}
						}
						
						// A record counts only if it falls on the current day. It is then removed
						// from al, which shortens the scans on later days. Otherwise the previous
						// point's balance carries forward: a lone previsto record of 50 on the 2nd
						// yields 0.0, 50, 50 for the 1st–3rd.
						if (fPrev != null && DateUtil.compareOnlyDates(fPrev.getData(), dataInicio) == 0  ) {
							previsto = fPrev;
							al.remove(previsto);
						}
						else {
							previsto = createFluxoPrevisto(dataInicio, previsto.getSaldo());							
						}
						
						if (fEfet != null && DateUtil.compareOnlyDates(fEfet.getData(), dataInicio) == 0 ) {
							efetivo = fEfet;
							al.remove(efetivo);							
						}
						else {
							efetivo = createFluxoEfetivo(dataInicio, efetivo.getSaldo());	
						}
						
						if (fProj != null && DateUtil.compareOnlyDates(fProj.getData(), dataInicio) == 0 ) {
							projetado = fProj;
							al.remove(projetado);							
						}
						else {
							projetado = createFluxoProjetado(dataInicio, projetado.getSaldo());
						}
						
						fluxos.add(previsto);
						fluxos.add(efetivo);
						fluxos.add(projetado);
						 
						dataInicio = DateUtil.getSQLDate(DateUtil.adicionaDias(dataInicio, 1));
					} 
				}
				
				itens.addAll(fluxos);
				
				// The colour list is rebuilt on every call, so earlier colours never accumulate.
				chart.setColors(new ArrayList<Color>());
				chart.getColors().add(Color.RED);
				chart.getColors().add(Color.BLUE);
				chart.getColors().add(Color.BLACK);
				
				chart.getBase().setValues(itens);
				chart.updateChart();		
				
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			}
		}
	
		// The return value is an empty list whether or not a chart was drawn.
		return new ArrayList();
		
	}
	
	/**
	 * Synthetic points carry only a date, a series type and a balance.
	 */
	private FluxoCaixaProjetado createFluxoPrevisto(Date data, Double saldo) {
		FluxoCaixaProjetado previsto = new FluxoCaixaProjetado();
		previsto.setData(data);
		previsto.setFluxo(FluxoCaixaProjetado.PREVISTO);
		previsto.setSaldo(saldo);
		
		return previsto;
	}
	
	private FluxoCaixaProjetado createFluxoEfetivo(Date data, Double saldo) {
		FluxoCaixaProjetado efetivo = new FluxoCaixaProjetado();
		efetivo.setData(data);
		efetivo.setFluxo(FluxoCaixaProjetado.EFETIVO);
		efetivo.setSaldo(saldo);
		
		return efetivo;
	}
	
	private FluxoCaixaProjetado createFluxoProjetado(Date data, Double saldo) {
		FluxoCaixaProjetado projetado = new FluxoCaixaProjetado();
		projetado.setData(data);
		projetado.setFluxo(FluxoCaixaProjetado.PROJETADO);
		projetado.setSaldo(saldo);
		
		return projetado;
	}

}
