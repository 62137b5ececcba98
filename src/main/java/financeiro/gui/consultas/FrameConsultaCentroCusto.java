/*
 * Defines a search dialog for cost centres of the session's client. It adds a status combo to the
 * search row and filters by client and status. Selection can refuse parent centres: when the flag
 * is false, any row with more than zero sub-centres is rejected. The combo exists only after
 * initLayout has run, so getWhere and setStatus depend on that order.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroCentroCustoControle;
import financeiro.persistencia.tables.CentroCusto;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "centro.custo.consulta")
public class FrameConsultaCentroCusto extends FramePesquisaDialog {
	/**
	 * When false, selecionar blocks rows that have sub-centres. isSelecionarSomenteUltimoNivel
	 * returns this same value.
	 */
	private boolean permiteSelecionarNivelSuperior = true;
	/**
	 * A status fixed by the caller through setStatus. getWhere adds it as its own condition, on
	 * top of the combo value.
	 */
	private String status = null;
	private Combo tfStatus;
	
	public FrameConsultaCentroCusto(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	public FrameConsultaCentroCusto(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}
	
	
	@Override
	protected String getTitulo() {
		return "Consulta Centro de Custo";
	}
	@Override
	public boolean isConsultarDefault() {
		return false;
	}
	
	@Override
	public void initLayout() {
		super.initLayout();

		Panel panel = framePesquisa.getPanelSearch();
		
		// Each entry is value,label separated by ';'. The first entry has an empty value, which
		// getWhere treats as "no status filter". Active is selected by default.
		tfStatus = new Combo(",-- Todos --;ATIVO,Ativo;INATIVO,Inativo;");
		tfStatus.setValue("ATIVO");
		
		// Clears the panel built by the base layout and rebuilds the row. The search button goes
		// to column 6, which leaves columns 4 and 5 empty.
		panel.removeAll();
		panel.add(new Label("Busca:"), grid().col(0));
		panel.add(framePesquisa.getTfSearch(), grid().col(1));
		panel.add(Label.with("Status:"), grid().col(2));
		panel.add(tfStatus, grid().col(3));
		panel.add(framePesquisa.getBtBuscar(), grid().col(6));
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Código", "codigo", 60));
		columns.add(new CellConfig("Centro de Custo", "descricao", 473));
		columns.add(new CellConfig("ID", "idCentroCusto", 50));
		columns.add(new CellConfig("Status", "status", 100));
		
		return columns;
	}

	@Override
	protected String getQuery() {
		return new CentroCusto().toSelect();
	}
	
	@Override
	protected String getWhere() {
		String where = "";
		
		if(!"".equals(tfStatus.getValue())) {
			where+= " and cc.status = '" + tfStatus.getValue() + "' ";
		}
		
		// This adds a second, separate condition. If setStatus was called with a value, the combo
		// holds the same value, so the clause appears twice with identical text.
		if(getStatus()!=null && !getStatus().trim().isEmpty()) {
			where+= " and cc.status = '" + getStatus() + "' ";
		}
		
		where+= " and cc.id_cliente = " + Session.getOrganizacao().getIdCliente();
		return where;
	}
	
	@Override
	protected void selecionar() {
		// The check runs only when the flag is false. A null selection, or a null or zero
		// sub-centre count, falls through to the normal selection.
		if(!isSelecionarSomenteUltimoNivel()) {
			CentroCusto cc = (CentroCusto)framePesquisa.getTable().getOnlySelectedItem();
			if(cc!=null && cc.getNrSubCentrosCusto()!=null && cc.getNrSubCentrosCusto()>0) {
				MessagesDialog.informMessage(this, "Não é possível selecionar um centro de custo de nível superior");
				return;
			}
		}
		super.selecionar();
	}

	public String getStatus() {
		return status;
	}

	public boolean isSelecionarSomenteUltimoNivel() {
		return permiteSelecionarNivelSuperior;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}
	@Override
	protected Class<CentroCusto> getClasse() {
		return CentroCusto.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		return " order by cc.indice ";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		return new String[]{"cc.id_centro_custo", "cc.descricao", "cc.codigo"};
	}

	public boolean isPermiteSelecionarNivelSuperior() {
		return permiteSelecionarNivelSuperior;
	}
	
	public void setPermiteSelecionarNivelSuperior(boolean permiteSelecionarNivelSuperior) {
		this.permiteSelecionarNivelSuperior = permiteSelecionarNivelSuperior;
	}
	
	@Override
	public void updateRenderers() {
		// Applies the same cost-centre renderer to the three text columns by title, and a status
		// renderer to Status. The titles must match getColumnsConfig exactly.
		ColumnRenderer renderer = FrameCadastroCentroCustoControle.getColumnRendererCentroCusto();
		
		addRendererColumn("Código", renderer);
		addRendererColumn("Centro de Custo", renderer);
		addRendererColumn("ID", renderer);
		addRendererColumn("Status", new StatusCellRenderer());
	}

	/**
	 * Stores the status and copies it into the combo, so tfStatus must already exist. The combo's
	 * state is switched off only for a non-empty status; null or an empty value leaves it as it
	 * was.
	 */
	public void setStatus(String status) {
		this.status = status;
		tfStatus.setValue(status);
        if (!Validate.isNullOrEmpty(status)) {
            tfStatus.setState(false);
        }
	}
}
