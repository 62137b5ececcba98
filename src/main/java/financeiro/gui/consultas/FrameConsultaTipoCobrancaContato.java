/*
 * Configures a search dialog over contact collection types, with a Status combo in the search
 * panel. getWhere reads the combo to filter tcc.status, and results are ordered by description.
 * The Status column is drawn with StatusCellRenderer. isConsultarDefault returns true.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;

import financeiro.persistencia.tables.TipoCobrancaContato;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM" , value = "consulta.tipo.cobranca.contato")
public class FrameConsultaTipoCobrancaContato extends FramePesquisaDialog {

    /**
     * Created in initLayout. Until then it is null, and getWhere applies no status filter.
     */
    private Combo tfStatus;

    public FrameConsultaTipoCobrancaContato(Window owner, boolean modal) {
        super(owner, modal);
    }

    public FrameConsultaTipoCobrancaContato(Window owner, boolean modal, IResultConsulta resultConsulta) {
        super(owner, modal, resultConsulta);
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Tipo de Cobrança";
    }


    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Código", "idTipoCobrancaContato", 60));
        columns.add(new CellConfig("Tipo de Cobrança", "descricao", 250));
        columns.add(new CellConfig("Status", "status", 130));
        return columns;
    }

    @Override
    public boolean isConsultarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new TipoCobrancaContato().toSelect();
    }

    @Override
    protected String getWhere() {
        if(tfStatus != null){
            if(!tfStatus.getValue().equals("TODOS")){
                return " and tcc.status = '" + tfStatus.getValue() + "' ";
            }        
        }
        return "and 1=1 ";
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class<TipoCobrancaContato> getClasse() {
        return TipoCobrancaContato.class;
    }

    @Override
    protected String getOrderByDefault() {
        return " order by descricao ";
    }

    @Override
    protected String[] getFieldsSearch() {
        return new String[]{"id_tipo_cobranca_contato", "descricao"};
    }

    @Override
    public void updateRenderers() {
        if (framePesquisa == null) return;
        // The Status renderer is registered before the inherited updateRenderers runs.
        framePesquisa.getTable().addCellRenderer("Status", new StatusCellRenderer());
        super.updateRenderers();
    }

    @Override
    public void initLayout() {        
        super.initLayout();
        tfStatus = new Combo();
        tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO;TODOS,TODOS;");

        Panel panel = framePesquisa.getPanelSearch();
        panel.removeAll();
        panel.add(new Label("Busca:"), grid().col(0));
        panel.add(framePesquisa.getTfSearch(), grid().col(1));
        panel.add(Label.with("Status:"), grid().col(2));
        panel.add(tfStatus , grid().col(3));
        panel.add(framePesquisa.getBtBuscar(), grid().col(4));
    }

}
