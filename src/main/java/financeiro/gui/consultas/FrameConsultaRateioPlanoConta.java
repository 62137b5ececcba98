/*
 * Lists the active rateios of the logged-in client, optionally narrowed to those linked to given
 * account plans. getWhere reads idsPlanos on each search, so setIdsPlanos must come before
 * pesquisar. The static escolher wraps this sequence: on the Swing event thread it builds a modal
 * instance, sets the plan ids, runs the search, shows the dialog and returns the object selected
 * in it.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.Rateio;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type="FORM", value="consulta.rateio")
public class FrameConsultaRateioPlanoConta extends FramePesquisaDialog {

	/**
	 * A comma-separated list of plan ids placed as-is inside an SQL IN list; empty or null means
	 * no plan filter.
	 */
	private String idsPlanos = "";
	
	public FrameConsultaRateioPlanoConta(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaRateioPlanoConta(Window owner, boolean modal,
			IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Rateios";
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("ID", "idRateio", 70));
		columns.add(new CellConfig("Rateio", "descricao", 250));
		return columns;
	}

	@Override
	public boolean isConsultarDefault() {
		return false;
	}
	
	@Override
	protected String getQuery() {
		return new Rateio().toSelect();
	}

	@Override
	protected String getWhere() {
		// The client and ATIVO restrictions always apply; the plan filter below is added on top of
		// them.
		String where = " and id_cliente = " + Session.getOrganizacao().getIdCliente();
		where += " and status = 'ATIVO' ";
		if(idsPlanos != null && !idsPlanos.equals("")) { // verificando se foi selecionados os planos que são utilizados no rateio.
			where += " and id_rateio in (select \trpc.id_rateio from \ttb_rateio_plano_conta rpc where\trpc.id_plano_conta in ("+idsPlanos+")) ";
		}
		return where;
	}
	
	@Override
	protected Integer getLimit() {
		return null;
	}
	
	@Override
	protected Class getClasse() {
		return Rateio.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		return " order by descricao ";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		return new String[] {"id_rateio", "descricao"};
	}

	public String getIdsPlanos() {
		return idsPlanos;
	}

	public void setIdsPlanos(String idsPlanos) {
		this.idsPlanos = idsPlanos;
	}
	
	

	/**
	 * Opens the consultation on the Swing event thread, listing the rateios of the given plans,
	 * and waits for the choice: null when it is closed without one.
	 */
	public static Rateio escolher(final Window owner, final String idsPlanos) throws GuiException {
		// A one-element array lets the anonymous Runnable hand its result back to the calling
		// thread.
		final Rateio[] selecionado = new Rateio[1];
		try {
			// invokeAndWait blocks the caller until run returns, so selecionado[0] is set before
			// it is read. An interruption or an exception thrown inside run reaches the catch and
			// is wrapped in GuiException.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					FrameConsultaRateioPlanoConta fc = new FrameConsultaRateioPlanoConta(owner, true);
					fc.setIdsPlanos(idsPlanos);
					// Searches explicitly because isConsultarDefault is false, so the list is
					// already filled when the dialog appears.
					fc.getFramePesquisa().pesquisar();
					new FrameConfig(owner, fc);
					selecionado[0] = (Rateio) fc.getSelectedObject();
				}
			});
		} catch (Exception e) {
			throw new GuiException(e);
		}
		return selecionado[0];
	}
}
