/*
 * Shows NFSe company records (NotaFiscalEmpresa) in an editable table, filtered by gateway and
 * status, and offers RPS series lookup, PlugNotas synchronization and import to another gateway
 * for the selected row. initComponents builds the filter controls and a PanelEdit whose overridden
 * callbacks supply the edit dialog, the object to list, the columns, and the WHERE and ORDER
 * fragments. Buscar, Limpar and the end of initComponents all reload through
 * panelEmpresas.listar(), which reads the current filter values through getWhereToList. The three
 * row actions first reject more than one selected row and then reject no selected row. Saving is
 * disabled: insertOrUpdate returns false and the save button is removed.
 */
package financeiro.gui.consultas.nfse;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.panel.PanelEdit;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalEmpresa;
import financeiro.gui.components.table.EmpresaNfseStatusSincronizacao;
import financeiro.gui.lov.NotaFiscalServicoGatewayLov;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

/**
 * Form guarded by the "modulo.nf.empresa.cadastro" permission; it works as a query screen over
 * company records rather than a single-record form.
 */
@Permissao(type="FORM", value="modulo.nf.empresa.cadastro")
public class FrameConsultaNotaFiscalEmpresaGateway extends FrameCadastroModelo2{
        
    /**
     * Table panel holding the company list; the row actions below read their selection from it.
     */
    private PanelEdit panelEmpresas;
    private Botao btListarRps;
    private Botao btSincronizar;
    private Botao btBuscar;
    private Botao btLimpar;
    private ButtonPopUp btOpcoes;
    /**
     * Gateway filter; getWhereToList adds a gateway condition only when it holds an object.
     */
    private NotaFiscalServicoGatewayLov tfGateway;
    private Combo cbStatus;

    public FrameConsultaNotaFiscalEmpresaGateway(Window owner, boolean modal) {
        super(owner, modal);
    }
    

    @Override
    public void initComponents() {
        
        initTelaInfo("Nota Fiscal - Empresas", "NFSe - Empresas", "nfse_40.png");
        
        tfGateway = new NotaFiscalServicoGatewayLov();
        tfGateway.setPreferredSize(350);
        
        cbStatus = new Combo();
        cbStatus.setItens(Status.ATIVO+",Ativo;"+
                          Status.INATIVO+",Inativo;TODOS,Todos;" );
        cbStatus.setPreferredSize(100);

        btOpcoes = new ButtonPopUp(this, "Opções");
        // The popup menu has a single entry, which runs the import action on the selected company.
        btOpcoes.addMenuItem("Importar Empresa p/ outro Gateway", null, null, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e) {
                actionImportarEmpresas();
            }           
        });
        
        btListarRps = new Botao(this, "Séries RPS da Empresa", null, 'R', null);
        btListarRps.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                actionListarRps();
            }
        });
        
        btSincronizar = new Botao(this, "Sincronizar", null, 'S', null);
        btSincronizar.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSincronizar();                
            }
        });
        
        // Anonymous PanelEdit whose overrides define what is listed, how it is shown, filtered and
        // ordered, and how selected rows are removed.
        panelEmpresas = new PanelEdit(this, "NFSe - Empresas") {
            @Override
            public FrameCadastro newFrameCadastro() {
                // The edit dialog is modal and owned by this frame, so the user returns here when
                // it closes.
                return new FrameCadastroNotaFiscalEmpresa(
                                FrameConsultaNotaFiscalEmpresaGateway.this,
                                true);
            }

            @Override
            public Base getObjectToList() {
                return new NotaFiscalEmpresa();
            }

            @Override
            public ArrayList<CellConfig> getColumns() {
                // Each CellConfig pairs a header with a property of NotaFiscalEmpresa; the headers
                // "Status", "Sincronizada" and "Status Sincronização" are looked up again by name
                // in initComponents to attach renderers, so renaming one here breaks that lookup.
                ArrayList<CellConfig> columns = new ArrayList();
                columns.add(new CellConfig("Cód.", "idNotaFiscalEmpresa", 50));
                columns.add(new CellConfig("Status", "status", 90));
                columns.add(new CellConfig("Descricão", "descricao", 230));
                columns.add(new CellConfig("CNPJ", "cnpj", 170));                
                columns.add(new CellConfig("Gateway", "_gatewayDescricao" , 120));
                columns.add(new CellConfig("Cód. Integração", "codigoIntegracao", 150));
                columns.add(new CellConfig("Sincronizada", "sincronizada", 100));
                columns.add(new CellConfig("Status Sincronização", "statusSincronizacao", 250));
                return columns;
            }
            
            @Override
            public String getWhereToList() {
                String where  = "";
                if(!"TODOS".equals( cbStatus.getValue())) {
                    where = " ne.status = '"+cbStatus.getValue()+"' ";
                }
                
                // The null check on tfGateway guards a listar() call made before the field is
                // assigned; initComponents assigns it first.
                if(tfGateway!=null && tfGateway.getObject()!=null) {
                    if(!"".equals(where)) {
                        where += " and ";
                    }
                    where += " ne.id_nota_fiscal_servico_gateway = '"+tfGateway.getObject().getIdNotaFiscalServicoGateway()+"' ";
                }
                
                return where;
            }
            
            @Override
            public void remover() {
                
                // Reads every selected row, so removal works on a multi-row selection, unlike the
                // single-row actions of the frame.
                ArrayList<NotaFiscalEmpresa> dados = super.table.getSelectedItens();
                if(dados.isEmpty()) {
                    MessagesDialog.informMessage(owner, "Selecione os registros que deseja remover");
                    return;
                }

                // Nothing is deleted unless the user confirms.
                if(!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja realmente remover os registros selecionados?")) {
                    return;
                }

                try {
                    // All selected records are passed in one deleteAll call together with the
                    // session user; on an exception the error is printed and shown to the user.
                    FrameConsultaNotaFiscalEmpresaGateway.with()
                     .deleteAll(dados, Session.getUsuario());
                }catch(Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(owner, e);
                }

                // The list is reloaded whether deletion succeeded or failed, so the table shows
                // the records that actually remain.
                listar();
            }
            
            @Override
            public String getOrderToList() {
                // Rows are ordered by company id, matching the first column.
                return " ne.id_nota_fiscal_empresa";
            }            
       };
       
       btBuscar = new Botao(this, "Buscar", null, 'B', null);
       btBuscar.addActionListener(new ActionListener(){
           @Override
           public void actionPerformed(ActionEvent e) {
               panelEmpresas.listar();
           }           
       });
       
       btLimpar = new Botao(this, "Limpar Filtros", null, 'L', null);
       btLimpar.addActionListener(new ActionListener(){
           @Override
           public void actionPerformed(ActionEvent e) {
               tfGateway.clear();
               // Both filters are cleared before reloading, so the list that follows reflects the
               // cleared filter state.
               cbStatus.clear();
               panelEmpresas.listar();               
           }           
       });
       
        panelEmpresas.setPreferredSize(1200, 370);        
        panelEmpresas.hideButtonRemover();        
        // The extra buttons take columns 3 to 5 of the panel's button row.
        panelEmpresas.getPanelButtons().add(btListarRps, grid().pos(0, 3).west());
        panelEmpresas.getPanelButtons().add(btSincronizar, grid().pos(0, 4).west());
        panelEmpresas.getPanelButtons().add(btOpcoes, grid().pos(0, 5).west());
        // Renderers are attached by header text, which must match the headers defined in
        // getColumns.
        panelEmpresas.getTable().getColumn("Sincronizada").setCellRenderer(new BooleanCellRenderer());
        panelEmpresas.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
        panelEmpresas.getTable().getColumn("Status Sincronização").setCellRenderer(new EmpresaNfseStatusSincronizacao());

        // Loads the table once on opening, using whatever filter values the controls start with.
        panelEmpresas.listar();
        
        
        Panel panelC = new Panel();
        
        panelC.add(Label.with("Gateway:"), grid().pos(0, 0).west());        
        panelC.add(tfGateway, grid().pos(0, 1).west());
        
        panelC.add(Label.with("Status:"), grid().pos(0, 2).west());        
        panelC.add(cbStatus, grid().pos(0, 3).west());
        
        panelC.add(btBuscar,grid().pos(0, 4).west());
        panelC.add(btLimpar,grid().pos(0, 5).west());
        
        // The table sits on row 1 and spans six columns, the width of the filter row above it.
        panelC.add(panelEmpresas, grid().pos(1, 0).width(6).fill());
        
        panelCenter.add(panelC, grid().pos(0, 0).expandAll());
        
        // The save button is removed because this frame has nothing of its own to save.
        panelSouth.remove(btSalvar);
    }

    @Override
    public boolean insertOrUpdate() { return false; }

    /**
     * Opens the import dialog for one company: more than one selected row is refused with a
     * message, and then no selected row is refused as well.
     */
    protected void actionImportarEmpresas() {
        
        ArrayList<NotaFiscalEmpresa> empresas = panelEmpresas.getTable().getSelectedItens();
        if(empresas!=null && empresas.size()>1) {
            MessagesDialog.informMessage(this, "Selecione apenas uma empresa");
            return;
        }
        
        // getOnlySelectedItem is checked for null only after the multi-selection check, so the two
        // messages stay distinct.
        NotaFiscalEmpresa empresa = (NotaFiscalEmpresa) panelEmpresas.getTable().getOnlySelectedItem();
        if(empresa == null) { 
            MessagesDialog.informMessage(this, "Selecione uma empresa");
            return;
        }        
        
        FrameConsultaGatewayEmpresaImportacao frame = new FrameConsultaGatewayEmpresaImportacao(this, true, empresa);
        new FrameConfig(this, frame);
    }
    
    /**
     * Opens the RPS series dialog for a single selected company, applying the same two selection
     * checks as the import action.
     */
    protected void actionListarRps() {
        
        ArrayList<NotaFiscalEmpresa> empresas = panelEmpresas.getTable().getSelectedItens();
        if(empresas!=null && empresas.size()>1) {
            MessagesDialog.informMessage(this, "Selecione apenas uma empresa");
            return;
        }
        
        NotaFiscalEmpresa empresa = (NotaFiscalEmpresa) panelEmpresas.getTable().getOnlySelectedItem();
        if(empresa == null) { 
            MessagesDialog.informMessage(this, "Selecione uma empresa");
            return;
        }        
        
        FrameConsultaNotaFiscalEmpresaSerie frame = new FrameConsultaNotaFiscalEmpresaSerie(this, true, empresa);
        new FrameConfig(this, frame);
    }
    
    /**
     * Synchronizes one company with PlugNotas: it checks the selection, accepts only companies
     * whose gateway is PLUGNOTAS, and asks for confirmation when the company is already
     * synchronized.
     */
    protected void actionSincronizar() {
        
        ArrayList<NotaFiscalEmpresa> empresas = panelEmpresas.getTable().getSelectedItens();
        if(empresas!=null && empresas.size()>1) {
            MessagesDialog.informMessage(this, "Selecione apenas uma empresa");
            return;
        }
        
        NotaFiscalEmpresa empresa = (NotaFiscalEmpresa) panelEmpresas.getTable().getOnlySelectedItem();
        if(empresa == null) { 
            MessagesDialog.informMessage(this, "Selecione uma empresa");
            return;
        }        
        
        if(!GatewayNotaFiscal.PLUGNOTAS.equals(empresa.get_gateway()) ) {
            MessagesDialog.informMessage(this, "Sincronização da empresa está disponível apenas para o gateway PlugNotas.");
            return;
        }
        
        // A sincronizada value of 1 marks an already synchronized company; in that case the call
        // below works as an update, and only after the user confirms.
        if(Validate.eq(empresa.getSincronizada(), 1)) {
            if(!MessagesDialog.confirmMessageSimNao(this, 
                                                    "Sincronizar empresa", 
                                                     " A empresa já está sincronizada. \n Deseja que a mesma seja atualizada na plataforma ? ")) {
                return;
            }
        }            
        
        try {            
            // The manager returns the company record, which replaces the local one; the second
            // argument is passed as null.
            empresa = with(NotaFiscalGatewayManager.class).cadastrarEmpresa(empresa, null, Session.getUsuario());            
            // Success is judged only from the returned record: a null result, or a sincronizada
            // value other than 1, produces the error message even when no exception was thrown.
            if(empresa!=null && Validate.eq(empresa.getSincronizada(), 1)){
                MessagesDialog.successMessage(this, "Empresa sincronizada com sucesso ao PlugNotas");
            }else {
                MessagesDialog.errorMessage(this, "Ocorreu algum erro ao sincronizar a empresa ao PlugNotas. Tente novamente mais tarde.");
            }
            // The table is reloaded after either message so the sync columns show the new state;
            // when an exception is thrown the reload is skipped.
            panelEmpresas.listar();
            
        }catch(Exception e) {
            MessagesDialog.showException(this, e);
            e.printStackTrace();
        }
    }
    
    
}
