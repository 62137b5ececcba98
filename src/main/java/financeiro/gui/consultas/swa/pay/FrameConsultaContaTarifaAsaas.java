/*
 * Dialog that lists the account tariffs offered for the ASAAS gateway, fetched through PayManager
 * for the session user instead of by a database query. pesquisar clears the table and then runs
 * the fetch inside a Loader. The Loader either fills the table with the returned tariff objects or
 * tells the user that none were found, and it prints and shows any exception. The search does not
 * run on its own when the dialog opens. The query hooks return null, since pesquisar calls none of
 * them.
 */
package financeiro.gui.consultas.swa.pay;

import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.swa.pay.PayManager;
import financeiro.webservice.asaas.conta.AsaasTarifaSWAResponse;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

public class FrameConsultaContaTarifaAsaas extends FramePesquisaDialog{

	public FrameConsultaContaTarifaAsaas(Window window, boolean modal, IResultConsulta result) {
		super(window, modal, result);
	}
	
	@Override
	public void pesquisar() {
		// Cleared before loading, so an empty result or a failure leaves no old rows on screen.
		framePesquisa.getTable().clear();
		Loader loader = new Loader(this) {
			@Override
			public void finish() {			}

			@SuppressWarnings("unchecked")
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// "ASAAS" selects the gateway and the current session user is passed along, so
					// results depend on who is logged in.
					List<AsaasTarifaSWAResponse> tarifas = with(PayManager.class).obterTarifasDisponiveis("ASAAS", Session.getUsuario());
					// An empty result gets a message instead of a table update, and the table
					// stays as cleared above.
					if(Validate.isEmpty(tarifas)) {
						MessagesDialog.informMessage(FrameConsultaContaTarifaAsaas.this, "Não foram encontradas tarifas.");
					}else {
						// The response objects go straight into the table, so the column property
						// names must match AsaasTarifaSWAResponse fields.
						framePesquisa.getTable().setDados((ArrayList)tarifas);
					}
				} catch (Exception e) {
					// Every failure is caught here and shown in a dialog; executaAtividade never
					// lets it escape as a GuiException.
					e.printStackTrace();
					MessagesDialog.showException(FrameConsultaContaTarifaAsaas.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				// The same progress text is shown whatever the item.
				return "Carregando dados...";
			}
		};
		loader.execute();
	}
	
	@Override
	public boolean isPesquisarDefault() {
		// false means the user must start the search, so the remote call only happens on request.
		return false;
	}


	@Override
	public void updateRenderers() {
		if (framePesquisa == null)
			return;
		framePesquisa.getTable().addCellRenderer("Status", new StatusCellRenderer());
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<>(0);
		columns.add(new CellConfig("Código", "idPayContaTarifacao", 60));
		columns.add(new CellConfig("Descrição", "descricao", 250));
		columns.add(new CellConfig("Vl. Boleto", "valorBoleto", 100));
		columns.add(new CellConfig("Vl. PIX", "valorPix", 100));
		columns.add(new CellConfig("Vl. Cartão Crédito", "valorCartaoCredito", 100));
		columns.add(new CellConfig("Status", "status", 100));
		return columns;
	}

	@Override
	protected String getQuery() {
		// Left null because the overridden pesquisar builds no SQL.
		return null;
	}

	@Override
	protected String getWhere() {
		return null;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class getClasse() {
		return null;
	}

	@Override
	protected String[] getFieldsSearch() {
		return null;
	}

	@Override
	protected String getTitulo() {
		return "ASAAS - Consulta de tarifas de contas";
	}

}
