/*
 * Configures a search dialog over financial agreement types, restricted to the session
 * organization. The base FramePesquisaDialog combines getQuery, getWhere and getFieldsSearch, and
 * shows the results in three columns: code, description and status.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.TipoAcordoFinanceiro;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM" , value = "tipo.acordo.financeiro.consulta")
public class FrameConsultaTipoAcordoFinanceiro extends FramePesquisaDialog {

    public FrameConsultaTipoAcordoFinanceiro(Window owner, boolean modal) {
        super(owner, modal);
    }

    public FrameConsultaTipoAcordoFinanceiro(Window owner, boolean modal, IResultConsulta<TipoAcordoFinanceiro> resultConsulta) {
        super(owner, modal, resultConsulta);
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>(0);
        columns.add(new CellConfig("Código", "idTipoAcordoFinanceiro", 100));
        columns.add(new CellConfig("Descrição", "descricao", 250));
        columns.add(new CellConfig("Status", "status", 150));
        return columns;
    }

    @Override
    protected String getQuery() {
        return new TipoAcordoFinanceiro().toSelect();
    }

    @Override
    protected String getWhere() {
        // Only the organization condition is added, so agreement types of every status are listed.
        return  " and taf.id_org = '" + Session.getOrganizacao().getIdOrg() + "' ";
    }

    @Override
    protected Integer getLimit() {
        // Unlike FrameConsultaServico, which returns 150, this method returns null as its limit.
        return null;
    }

    @Override
    protected Class<TipoAcordoFinanceiro> getClasse() {
        return TipoAcordoFinanceiro.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        // Search text is matched against the id, description and status columns under the taf
        // alias.
        return new String[]{"taf.id_tipo_acordo_financeiro", "taf.descricao", "taf.status"};
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Tipos de Acordos Financeiros";
    }

}
