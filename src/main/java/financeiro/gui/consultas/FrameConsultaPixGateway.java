/*
 * Lookup dialog for Pix gateways. It uses PixGateway's select and keeps only rows with status
 * ATIVO, orders them by description, sets no row limit, and allows searching by id, description or
 * gateway. The list shows code, description and gateway columns, and isConsultarDefault returns
 * true.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.pix.PixGateway;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "modulo.matricula.online.configuracao.consulta.gateways")
public class FrameConsultaPixGateway extends FramePesquisaDialog {
    public FrameConsultaPixGateway(Window owner, boolean modal) {
        super(owner, modal);
    }
    public FrameConsultaPixGateway(Window owner, boolean modal, IResultConsulta resultConsulta) {
        super(owner, modal, resultConsulta);
    }
    
    @Override
    protected String getTitulo() {
        return "Pix - Consulta Gateways";
    }
    
    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Código", "idPixGateway", 60));
        columns.add(new CellConfig("Descrição", "descricao", 200));
        columns.add(new CellConfig("Gateway", "gateway", 100));
        return columns;
    }
    
    @Override
    public boolean isConsultarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new PixGateway().toSelect();
    }

    @Override
    protected String getWhere() {
        // The pg alias has to match the alias in PixGateway's select; the clause starts with "and"
        // so it can follow other conditions.
        return " and pg.status = 'ATIVO' ";
    }

    @Override
    protected Integer getLimit() {
        // Returns null instead of a count, so no row limit is supplied.
        return null;
    }

    @Override
    protected Class<PixGateway> getClasse() {
        return PixGateway.class;
    }

    @Override
    protected String getOrderByDefault() {
        return " order by descricao ";
    }

    @Override
    protected String[] getFieldsSearch() {
        return new String[]{"id_pix_gateway", "descricao", "gateway"};
    }
}
