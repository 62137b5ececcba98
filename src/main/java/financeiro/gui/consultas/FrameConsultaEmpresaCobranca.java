/*
 * Search dialog over EmpresaCobranca records, with single selection, that runs a search as soon as
 * its layout is built. getWhere combines an optional status filter with a per-user restriction. On
 * every call it first looks up the current user's UsuarioEmpresaCobranca links through
 * with().findByOthersFields. Results are ordered by company name.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.EmpresaCobranca;
import financeiro.persistencia.tables.UsuarioEmpresaCobranca;

import java.awt.Dimension;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "consulta.empresa.cobranca")
public class FrameConsultaEmpresaCobranca extends FramePesquisaDialog {

	private Label lbStatus;
	private Combo tfStatus;
	
	
	public FrameConsultaEmpresaCobranca(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}
	
	public FrameConsultaEmpresaCobranca(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	public void initLayout() {
		super.initLayout();
		
		tfStatus = new Combo();
		tfStatus.setItens(" ,TODOS;ATIVO,ATIVO;INATIVO,INATIVO");
		// Defaults to ATIVO, so the search run at the end of initLayout lists only active
		// companies.
		tfStatus.setValue("ATIVO");
		
		Panel panel = framePesquisa.getPanelSearch();
		panel.removeAll();
		panel.add(new Label("Busca:"),	grid().col(0));
		panel.add(framePesquisa.getTfSearch(),grid().col(1));
		
		lbStatus = new Label("Status:");
		panel.add(lbStatus,	grid().col(2));
		
		panel.add(tfStatus,	grid().col(3));
		panel.add(framePesquisa.getBtBuscar(),grid().col(4));
		
		getFramePesquisa().getScroll().setPreferredSize(new Dimension(600, 300));
		setMultipleSelection(false);
		
		// Runs the first search immediately. The combo must already exist and hold its default at
		// this point, because getWhere reads it during this call.
		getFramePesquisa().pesquisar();
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		// Headers double as lookup keys, and updateRenderers looks for Status.
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Empresa", "_empresa", 270));
		columns.add(new CellConfig("Status", "status", 80));
		columns.add(new CellConfig("Perc. Máx. Encargos", "limiteEncargos", 110));
		columns.add(new CellConfig("Perc. Máx. Descontos", "limiteDescontos", 110));
		columns.add(new CellConfig("Código", "idEmpresaCobranca", 80));
		return columns;
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "ec.id_empresa_cobranca", "ec.nome", "ec.status"};
	}
	
	@Override
	public void updateRenderers() {
		if (framePesquisa==null) {
			return;	
		}
		
		ArrayList<String> cols = new ArrayList<String>(0);
		cols.addAll( Arrays.asList(framePesquisa.getTable().getModelBase().getColumns()) );
		
		if (cols.contains("Status")) {
			framePesquisa.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
		}
	}

	@Override
	protected String getQuery() {
		return new EmpresaCobranca().toSelect();
	}

	@Override
	protected String getWhere() {
		String where = " and 1=1 ";
		
		if (!tfStatus.getValue().trim().equals("")) {
			where += " and ec.status = '" + tfStatus.getValue() + "' ";
		}
		
		// Restricts the list to cobrança companies linked to the current user. A user with no
		// links sees every company. On either exception the trace is printed, the error is shown
		// and the fragment matches no company.
		try {
			// The probe object carries only the session user's id, which is the field the lookup
			// matches on.
			UsuarioEmpresaCobranca uec = new UsuarioEmpresaCobranca();
			uec.setIdUsuario(Session.getUsuario().getIdUsuario());
			
			ArrayList<UsuarioEmpresaCobranca> usuarios = with().findByOthersFields(uec, Session.getUsuario());
			
			// An empty result leaves the list unrestricted. If ids comes out as 3,7, the clause
			// added is and ec.id_empresa_cobranca in ( 3,7).
			if (!Validate.isEmpty(usuarios)) {
				String ids = StringUtil.commafyIds(usuarios, "idEmpresaCobranca");
				where +=" and ec.id_empresa_cobranca in ( "+ids+") ";
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			where += " and 1=0 ";
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			where += " and 1=0 ";
		}
		
		return where;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<EmpresaCobranca> getClasse() {
		return EmpresaCobranca.class;
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Empresa Cobrança";
	}
	
	@Override
	protected String getOrderByDefault() {
		// Sorts on ec.nome, a column also listed among the search fields.
		return " order by ec.nome asc ";
	}
}
