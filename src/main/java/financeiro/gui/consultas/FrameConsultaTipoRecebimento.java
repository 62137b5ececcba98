/*
 * Configures a search dialog over receipt types that belong to the session organization's client,
 * ordered by description. getWhere adds the client condition to the TipoRecebimento select.
 * FrameConsultaTipoRecebimentoAtivo reuses this class and changes only getWhere.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM" , value = "consulta.tipo.recebimento")
public class FrameConsultaTipoRecebimento extends FramePesquisaDialog {

    public FrameConsultaTipoRecebimento(Window owner, boolean modal) {
        super(owner, modal);
    }

    public FrameConsultaTipoRecebimento(Window owner, boolean modal, IResultConsulta resultConsulta) {
        super(owner, modal, resultConsulta);
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Tipo Recebimento";
    }


    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Código", "idTipoRecebimento", 60));
        columns.add(new CellConfig("Descrição", "descricao", 250));
        columns.add(new CellConfig("Tipo Rec.", "tipoRecebimento", 250));
        return columns;
    }

    @Override
    public boolean isConsultarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new TipoRecebimento().toSelect();
    }

    @Override
    protected String getWhere() {
        // The client id is concatenated without quotes, unlike the id_org filters in the sibling
        // dialogs, which are quoted.
        return " and tr.id_cliente = " + Session.getOrganizacao().getIdCliente() + " ";
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class getClasse() {
        return TipoRecebimento.class;
    }

    @Override
    protected String getOrderByDefault() {
        // The default order is descricao. It applies unless the base dialog is given another
        // order.
        return " order by descricao ";
    }

    @Override
    protected String[] getFieldsSearch() {
        // The search fields have no table alias, unlike the tr-prefixed condition in getWhere.
        return new String[]{"id_tipo_recebimento", "descricao"};
    }

}
