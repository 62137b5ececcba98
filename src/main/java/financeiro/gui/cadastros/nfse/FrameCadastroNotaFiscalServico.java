/*
 * A form for creating and editing NotaFiscalServico records. It covers the service's descriptive
 * and tax fields, six withholding rates each paired with an expense account, and a table of
 * PlanoConta links stored as separate NotaFiscalServicoPlanoConta rows. The servico field is the
 * shared state. setObjeto replaces it and refreshes both the fields and the link table.
 * actionSalvar validates the fields, copies them into servico and saves it, keeping the returned
 * instance. Adding, removing and copying all require a servico that already has an id, and each
 * ends by reloading the link table through listarPcs. initComponents builds three tabs, plus a
 * fourth withholding tab only for users who hold a permission or belong to an admin group.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.GrupoUsuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.combo.nfse.ComboNfseExigibilidadeISS;
import financeiro.gui.components.combo.nfse.ComboNfseISSRetido;
import financeiro.gui.components.combo.nfse.ComboNfseNaturezaTributacaoServico;
import financeiro.gui.components.combo.nfse.ComboNfseOperacao;
import financeiro.gui.components.combo.nfse.ComboNfseTipoTributacaoServico;
import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalServico;
import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoPlanoConta;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.PercentTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao( type="FORM", value = "modulo.nfse.servico.cadastro")
public class FrameCadastroNotaFiscalServico
        extends AbstractFrameCadastro
        implements IResultConsulta {
    /**
     * Record being edited. It is null until a record is supplied, and the link-table and copy
     * actions refuse to run unless it is non-null and has an id.
     */
    private NotaFiscalServico servico;
    @Component( value = "idNotaFiscalServico", alwaysDisable = true)
    protected IntTextField tfIdNotaFiscalServico;
    @Component( value = "descricao", messageValidate = "Informe a Descrição")
    protected TextField tfDescricao;
    @Component( value = "formatoDiscriminacaoServico", messageValidate = "Informe o formato da discriminação dos serviços para a NFS-e")
    protected TextField tfformatoDiscriminacaoServico;

    @Component("codigoItemListaServico")
    protected TextField tfCodigoItemListaServico;
    @Component("codigoSubItemListaServico")
    protected TextField tfCodigoSubItemListaServico;
    @Component("codigoCnae")
    protected TextField tfCodigoCnae;
    @Component("codigoTributacaoMunicipio")
    protected TextField tfcodigoTributacaoMunicipio;
    @Component("tipoTributacao")
    protected ComboNfseTipoTributacaoServico cbTipoTributacao;

    @Component("naturezaTributacao")
    protected ComboNfseNaturezaTributacaoServico cbNaturezaTributacao;
    @Component("issRetido")
    protected ComboNfseISSRetido cbIssRetido;
    @Component("exigibilidadeIss")
    protected ComboNfseExigibilidadeISS cbExigibilidadeIss;
    @Component("operacao")
    protected ComboNfseOperacao cbOperacao;
    @Component( value = "status", messageValidate = "Informe o status")
    protected Combo cbStatus; // ATIVO , INATIVO
    @Component("aliquota")
    protected DoubleTextField tfAliquota;
    @Component( value = "conteudoTx2Adicional")
    protected TextArea tfConteudoTx2Adicional;
    @Component( value = "incluirItemListaServicoAdicional")
    protected Check tfincluirItemListaServicoAdicional;
    @Component( value = "idNotaFiscalEmpresa")
    protected NotaFiscalEmpresaLov tfNotaFiscalEmpresa;
    @Component( value = "aliquotaTributos" )
    protected DoubleTextField tfAliquotaTributos;

    protected Tabbed tabs;
    
    /**
     * Lists the NotaFiscalServicoPlanoConta rows linked to the current servico. Its contents are
     * replaced, never merged, on each listarPcs call.
     */
    private TableBase tablePcs;
    private Botao btAdicionarPc, btRemoverPc, btCopiar;
    
    /**
     * Holds the withholding rate and account fields. It is always built, but it is only added as a
     * tab when the permission check in initComponents passes.
     */
    private Panel panelAliquotasRetencao;
    @Component( value="aliquotaIss" )
    protected PercentTextField tfAliquotaIss;
    @Component( value="aliquotaInss" )
    private PercentTextField tfAliquotaInss;
    @Component( value="aliquotaPis" )
    private PercentTextField tfAliquotaPis;
    @Component( value="aliquotaCofins" )
    private PercentTextField tfAliquotaCofins;
    @Component( value="aliquotaCsll" )
    private PercentTextField tfAliquotaCsll;
    @Component( value="aliquotaIrrf" )
    private PercentTextField tfAliquotaIrrf;
    @Component( value="idPlanoContaIss" )
    private PlanoContaDespesaLov tfPlanoContaIss;
    @Component( value="idPlanoContaInss" )
    private PlanoContaDespesaLov tfPlanoContaInss;
    @Component( value="idPlanoContaPis" )
    private PlanoContaDespesaLov tfPlanoContaPis;
    @Component( value="idPlanoContaCofins" )
    private PlanoContaDespesaLov tfPlanoContaCofins;
    @Component( value="idPlanoContaCsll" )
    private PlanoContaDespesaLov tfPlanoContaCsll;
    @Component( value="idPlanoContaIrrf" )
    private PlanoContaDespesaLov tfPlanoContaIrrf;
    
    @Component( value="valorTributoMunicipalAproximado" )
    private DoubleTextField tfValorTributoMunicipalAproximado;
    @Component( value="valorTributoFederalAproximado" )
    private DoubleTextField tfValorTributoFederalAproximado;
    
    /**
     * Leaves servico null and does not call afterInit, so the form opens with no record loaded.
     */
    public FrameCadastroNotaFiscalServico(Window window, boolean modal) {
        super(window, modal);


    }

    /**
     * Stores the given record and then calls afterInit. afterInit either loads the record or
     * reports an error and disposes the window, so a record without an id cannot be opened this
     * way.
     */
    public FrameCadastroNotaFiscalServico(Window window, NotaFiscalServico ser, boolean modal){
        super(window, modal);
        this.servico = ser;
        afterInit();
    }

    /**
     * Returns a fresh, empty entity with no id. Until it is saved, the link-table and copy actions
     * reject it.
     */
    @Override
    public Object newInstanceObject(){
        return  new NotaFiscalServico();
    }

    public Object getObjeto(){
        return this.servico;
    }

    /**
     * The argument must be a NotaFiscalServico, or the cast throws ClassCastException.
     * refreshCampos then reloads the account links before the inherited field refresh.
     */
    public void setObjeto(Object objeto){
        servico = (NotaFiscalServico) objeto;
        refreshCampos();
    }

    /**
     * Both the insert state and the normal state put focus on the description field.
     */
    public java.awt.Component getComponentFocusInsertState(){
        return this.tfDescricao;
    }
    public java.awt.Component getComponentFocusNormalState(){
        return this.tfDescricao;
    }
    /**
     * Validation runs first, so invalid input never reaches the manager. On success the saved
     * instance returned by insertOrUpdate replaces servico. Any exception is printed and shown in
     * a dialog, and the method returns false, leaving servico as it was before the save call.
     */
    public boolean actionSalvar(ActionEvent ae){
        if (!validaCampos()){ return false; }
        try {
            servico = (NotaFiscalServico) populaObjeto(servico);
            // Keeping the returned object matters: after a first insert it carries the generated
            // id, which adicionarPc, listarPcs and copiarServico depend on.
            servico = TelaController.getInstance().getManager().insertOrUpdate(servico);
            return true;
        }catch(Exception e){
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        return false;
    }

    @Override
    protected boolean validaCampos() {
        if (!super.validaCampos()) return false;
        // A null value is accepted. Otherwise the value must lie in 0..100 inclusive: 100 passes,
        // 100.5 fails and -0.1 fails.
        if( this.tfValorTributoFederalAproximado.getValue() != null
            && (this.tfValorTributoFederalAproximado.getValue() > 100D
                || this.tfValorTributoFederalAproximado.getValue() < 0.0D) ) {
            MessagesDialog.errorMessage("O valor percentual do tributo Federal deve ser entre 0 e 100.");
            return false;
        }
        if( this.tfValorTributoMunicipalAproximado.getValue() != null
            && (this.tfValorTributoMunicipalAproximado.getValue() > 100D
                || this.tfValorTributoMunicipalAproximado.getValue() < 0.0D) ) {
            MessagesDialog.errorMessage("O valor percentual do tributo Municipal deve ser entre 0 e 100.");
            return false;
        }
        // Each tax follows the same pair rule. An account with no rate fails. A positive rate with
        // no account fails. A rate of 0 passes with or without an account. Example: ISS 2.0 with
        // no account gives "Informe o Plano de Conta do ISS".
        if( this.tfAliquotaIss.getValue() == null
            && this.tfPlanoContaIss.getObject() != null ) {
            MessagesDialog.errorMessage("Informe a aliquota do ISS.");
            return false;
        }
        else if( this.tfAliquotaIss.getValue() != null
            && this.tfAliquotaIss.getValue() > 0D
            && this.tfPlanoContaIss.getObject() == null ) {
            MessagesDialog.errorMessage("Informe o Plano de Conta do ISS.");
            return false;
        }
        if( this.tfAliquotaInss.getValue() == null
            && this.tfPlanoContaInss.getObject() != null ) {
            MessagesDialog.errorMessage("Informe a aliquota do INSS.");
            return false;
        }
        else if( this.tfAliquotaInss.getValue() != null
            && this.tfAliquotaInss.getValue() > 0D
            && this.tfPlanoContaInss.getObject() == null ) {
            MessagesDialog.errorMessage("Informe o Plano de Conta do INSS.");
            return false;
        }
        
        if( this.tfAliquotaPis.getValue() == null
            && this.tfPlanoContaPis.getObject() != null ) {
            MessagesDialog.errorMessage("Informe a aliquota do PIS.");
            return false;
        }
        else if( this.tfAliquotaPis.getValue() != null
            && this.tfAliquotaPis.getValue() > 0D
            && this.tfPlanoContaPis.getObject() == null ) {
            MessagesDialog.errorMessage("Informe o Plano de Conta do PIS.");
            return false;
        }
        
        if( this.tfAliquotaCofins.getValue() == null
            && this.tfPlanoContaCofins.getObject() != null ) {
            MessagesDialog.errorMessage("Informe a aliquota do COFINS.");
            return false;
        }
        else if( this.tfAliquotaCofins.getValue() != null
            && this.tfAliquotaCofins.getValue() > 0D
            && this.tfPlanoContaCofins.getObject() == null ) {
            MessagesDialog.errorMessage("Informe o Plano de Conta do COFINS.");
            return false;
        }
        
        if( this.tfAliquotaCsll.getValue() == null
            && this.tfPlanoContaCsll.getObject() != null ) {
            MessagesDialog.errorMessage("Informe a aliquota do CSLL.");
            return false;
        }
        else if( this.tfAliquotaCsll.getValue() != null
            && this.tfAliquotaCsll.getValue() > 0D
            && this.tfPlanoContaCsll.getObject() == null ) {
            MessagesDialog.errorMessage("Informe o Plano de Conta do CSLL.");
            return false;
        }
        
        // The IRRF pair reports its messages under the label "IR".
        if( this.tfAliquotaIrrf.getValue() == null
            && this.tfPlanoContaIrrf.getObject() != null ) {
            MessagesDialog.errorMessage("Informe a aliquota do IR.");
            return false;
        }
        else if( this.tfAliquotaIrrf.getValue() != null
            && this.tfAliquotaIrrf.getValue() > 0D
            && this.tfPlanoContaIrrf.getObject() == null ) {
            MessagesDialog.errorMessage("Informe o Plano de Conta do IR.");
            return false;
        }
        
        
        return true;
    }

    /**
     * Builds an HTML label listing the placeholder tags, shown next to the discrimination format
     * field. The <br/> entries split the list over three lines.
     */
    protected Label getTagsFormatacaoServico(){
        String text = "#DATA_COMPETENCIA, #DATA_VENCIMENTO, #MES_ANO, #NUM_PARCELA,<br/>" +
                "#PLANOS_CONTA, #DESCRICAO_SERVICO,#COD_BOLETO,#NOSSO_NUMERO<br/>#DESCRICAO_ITENS_TRANSACAO #DESCRICAO_CONVENIO ";
        return Label.html(text);
    }
    /**
     * The components must be sized before layout. The account-table panel, the copy button, the
     * general panel, the advanced panel and the withholding panel are all built before the tabs
     * are assembled. The tabs are then added to panelCenter.
     */
    public void initComponents(){
        initTelaInfo("Cadastro de Serviços para Nota Fiscal", "Preencha os campos para cadastrar...", "nfse_40.png");

        tfIdNotaFiscalServico.setPreferredSize(60);
        tfDescricao.setPreferredSize(400);
        tfCodigoCnae.setPreferredSize(120);
        tfCodigoItemListaServico.setPreferredSize(80);
        tfAliquotaTributos.setPreferredSize(60);
        cbStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
        cbNaturezaTributacao.setPreferredSize(250);
        tfincluirItemListaServicoAdicional.setText("Incluir @ItemListaServico no TX2.");

        Panel panel3 = new Panel();
        // The three headers pair by position with the three property keys and the three column
        // widths. Any change must keep all three arrays the same length and order.
        tablePcs = new TableBase(new TableModelBase(new String[]{"Nr", "Plano de Conta", "Id"}, new String[]{"$nr", "_planoConta", "idPlanoConta"}), new Integer[]{10, 400, 10}, new Integer[0], true);
        btAdicionarPc = new Botao(this, "Adicionar");
        btRemoverPc = new Botao(this, "Remover");
        Scroll scroll2 = new Scroll(tablePcs);
        scroll2.setPreferredSize(new Dimension(350, 200));

        panel3.add(scroll2, grid().line(0).col(0).both().expand().width(4));
        panel3.add(this.btAdicionarPc, grid().line(1).col(0));
        panel3.add(this.btRemoverPc, grid().line(1).col(2));

        // Adding and removing links is delegated to adicionarPc and removerPc. Each of these
        // reloads the table itself.
        this.btAdicionarPc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                adicionarPc();
            }
        });

        this.btRemoverPc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removerPc();
            }
        });
        
        // Unlike the add and remove buttons, the copy button is created with a mnemonic character
        // and an extra key string.
        btCopiar = new Botao(this, "Copiar", null, 'C', "modulo.nfse.servico.copiar");
        btCopiar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copiarServico();
            }
        });

        Panel geral = new Panel();
        // linha is incremented before each new row. Inserting a row in the middle therefore shifts
        // every later row without renumbering.
        int linha = 0;
        Panel pbotoes = new Panel();
        pbotoes.add(btConsultar, grid().pos(0,0).west());
        pbotoes.add(btCopiar, grid().pos(0,1).west());
        // An empty panel that expands horizontally pushes the query and copy buttons to the left.
        pbotoes.add(new Panel(), grid().pos(0,2).west().fill().expandHorizontal());
        
        geral.add(Label.with("Código:"), label().line(linha).col(0));
        geral.add(tfIdNotaFiscalServico, grid().line(linha).col(1).west().fill());
        geral.add(pbotoes, grid().line(linha).col(2).west().width(2));
        
        linha++;
        geral.add(Label.with("Descrição:"), label().line(linha).col(0));
        geral.add(tfDescricao, grid().line(linha).col(1).west().fill().width(4) );
        linha++;
        geral.add(Label.with("Discriminação do Serviço:"), label().line(linha).col(0));
        geral.add(this.tfformatoDiscriminacaoServico, grid().line(linha).col(1).west().fill().width(4) );
        linha++;
        geral.add(Label.with("Empresa do Serviço:"), label().line(linha).col(0));
        geral.add(this.tfNotaFiscalEmpresa, grid().line(linha).col(1).west().fill().width(4));
        
        linha++;
        geral.add(Label.with("Tags disponíveis:"), label().line(linha).col(0));
        geral.add(this.getTagsFormatacaoServico(), grid().line(linha).col(1).west().width(4));
        
        linha++;
        // Placed in column 1 with no label, so it sits directly under the tags list.
        geral.add(Label.with("** O máximo permitido é de 2000 caracteres."), grid().line(linha).col(1).width(3).west());

        linha++;
        geral.add(Label.bold("Código CNAE:"), label().line(linha).col(0));
        geral.add(tfCodigoCnae, grid().line(linha).col(1).west().fill());
        geral.add(Label.with("Natureza de Tributação:"), label().line(linha).col(2));
        geral.add(this.cbNaturezaTributacao, grid().line(linha).col(3).west().fill().expandHorizontal());

        linha++;
        geral.add(Label.with("Cód. Item lista Serviço:"), label().line(linha).col(0));
        geral.add(tfCodigoItemListaServico, grid().line(linha).col(1).west().fill());
        geral.add(Label.with("Tipo de Tributação:"), label().line(linha).col(2));
        geral.add(this.cbTipoTributacao, grid().line(linha).col(3).west().fill().expandHorizontal());

        linha++;
        geral.add(Label.with("Cód. Sub-Item lista Serviço:"), label().line(linha).col(0));
        geral.add(tfCodigoSubItemListaServico, grid().line(linha).col(1).west().fill());
        geral.add(Label.with("Operação (Padrão DSF):"), label().line(linha).col(2));
        geral.add(this.cbOperacao, grid().line(linha).col(3).west().fill().expandHorizontal());

        linha++;
        geral.add(Label.with("Cód. Trib. Municipal:"), label().line(linha).col(0));
        geral.add(tfcodigoTributacaoMunicipio, grid().line(linha).col(1).west().fill());
        geral.add(Label.with("Status:"), label().line(linha).col(2));
        geral.add(this.cbStatus, grid().line(linha).col(3).west().fill());

        linha++;
        geral.add(Label.with("Alíquota:"), label().line(linha).col(0));
        geral.add(this.tfAliquota, grid().line(linha).col(1).west().fill());
        geral.add(Label.with("Alíquota Tributos:"), label().line(linha).col(2));
        geral.add(this.tfAliquotaTributos, grid().line(linha).col(3).west().fill());
        
        linha++;
        geral.add(Label.html("* Qualquer Alíquota: Será a alíquota do cliente normal sem divisão, exemplo: 3,87"), grid().line(linha).col(1).width(4).west());
        
        linha++;
        geral.add(Label.html("* Alíquota Tributos: Será a alíquota do cálculo da tag #VALOR_TRIBUTO, exemplo: 3,87"), grid().line(linha).col(1).width(4).west());


        Panel ptx2 = new Panel();
        this.tfConteudoTx2Adicional.setPreferredSize(200,140);
        tfValorTributoMunicipalAproximado.setPreferredSize( 120 );
        tfValorTributoFederalAproximado.setPreferredSize( 120 );
        
        // linha is reset because the advanced tab is a separate grid that starts again at row 0.
        linha = 0;
        ptx2.add(Label.with("Tx2 adicional:"), label().line(linha).col(0));
        ptx2.add(this.tfConteudoTx2Adicional, grid().line(linha).col(1).west().fill().expandHorizontal());

        linha++;
        ptx2.add(this.tfincluirItemListaServicoAdicional, grid().line(linha).col(1).west());


        linha++;
        ptx2.add(Label.italic("Exemplo: @CampoCustomizado=ABC"), label().line(linha).col(1).west());
        linha++;
        ptx2.add(Label.italic("Será adicionado antes do elemento SALVARRPS"), label().line(linha).col(1).west());
        
        linha++;
        // These two fields are the ones range-checked to 0..100 in validaCampos.
        Panel pvalortributos = Panel.withBorderedTitle("Valor percentual dos tributos (0 - 100%)");
        pvalortributos.add( Label.with("Municipal (%):"), label().pos(0, 0) );
        pvalortributos.add( tfValorTributoMunicipalAproximado, grid().pos(0, 1).west() );
        pvalortributos.add( Label.with("Federal (%):"), label().pos(0, 2) );
        pvalortributos.add( tfValorTributoFederalAproximado, grid().pos(0, 3).west() );
        pvalortributos.add( new Panel(), grid().pos(0, 4).west().fill().expandHorizontal() );
        
        ptx2.add( pvalortributos, grid().line(linha).col(1).fill().expandHorizontal().width( 2 ) );
        
        linha++;
        // An expanding filler in the last row takes up the spare space, keeping the advanced
        // fields at the top of the tab.
        ptx2.add(new Panel(), grid().line(linha).col(1).fill().expandAll().width(2));
                
        /*
         * configuração de aliquotas de retenção
         */
        initPanelAliquotasRetencao();
        
        // The tab order is fixed. The withholding tab, when present, is always last.
        tabs = new Tabbed();
        tabs.addTab("Dados do serviço", geral);
        tabs.addTab("Avançado", ptx2);        
        tabs.addTab("Planos de Conta", panel3);
        
        // The tab is shown if either the form permission check passes or the session user's group
        // type equals the admin type. Either condition alone is enough.
        if( PermissoesController
                .getInstance()
                .validaPermissao(this, "modulo.nfse.cadastro.config.aliquota.tributos")
            || GrupoUsuario.TIPO_ADMIN.equals( Session.getUsuario().get_tipoGrupoUsuario() ) ) {
            tabs.addTab(
                "Guia Retenção",
                panelAliquotasRetencao
            );
        }
        
        this.panelCenter.add(tabs);
    }
    
    /**
     * Lays out one grid row per tax: label, rate field, a "%" label, account label, account
     * lookup. The ISS-retained and ISS-exigibility combos sit on the row above.
     */
    private void initPanelAliquotasRetencao() {
        panelAliquotasRetencao = new Panel();
        
        int preferredSizeAliquota = 120;
        int preferredSizePlanoConta = 400;
        
        // The combo is given the rate width plus 60, so 120 + 60 = 180, which leaves room for its
        // option text. The exigibility combo takes the account width of 400.
        cbIssRetido.setPreferredSize( preferredSizeAliquota + 60 );
        cbExigibilidadeIss.setPreferredSize( preferredSizePlanoConta );        
        tfAliquotaIss.setPreferredSize( preferredSizeAliquota );
        tfAliquotaInss.setPreferredSize( preferredSizeAliquota );
        tfAliquotaPis.setPreferredSize( preferredSizeAliquota );
        tfAliquotaCofins.setPreferredSize( preferredSizeAliquota );
        tfAliquotaCsll.setPreferredSize( preferredSizeAliquota );
        tfAliquotaIrrf.setPreferredSize( preferredSizeAliquota );
        tfPlanoContaIss.setPreferredSize( preferredSizePlanoConta );
        tfPlanoContaInss.setPreferredSize( preferredSizePlanoConta );
        tfPlanoContaPis.setPreferredSize( preferredSizePlanoConta );
        tfPlanoContaCofins.setPreferredSize( preferredSizePlanoConta );
        tfPlanoContaCsll.setPreferredSize( preferredSizePlanoConta );
        tfPlanoContaIrrf.setPreferredSize( preferredSizePlanoConta );
        
        int line = 0;
        
        panelAliquotasRetencao.add( Label.with("ISS Retido:"), label().pos(line, 0) );
        panelAliquotasRetencao.add( cbIssRetido, grid().pos(line, 1).west().width( 2 ) );
        panelAliquotasRetencao.add( Label.with("Exigibilidade ISS:"), label().pos(line, 3));
        panelAliquotasRetencao.add( cbExigibilidadeIss, grid().pos(line,4).fill() );
        
        line++;
        panelAliquotasRetencao.add( Label.with("Aliquota ISS:"), label().pos(line, 0) );
        panelAliquotasRetencao.add( tfAliquotaIss, grid().pos(line, 1).west() );
        panelAliquotasRetencao.add( Label.with("%"), label().pos(line, 2).west() );
        panelAliquotasRetencao.add( Label.with("Plano de Conta ISS:"), label().pos(line, 3).east() );
        panelAliquotasRetencao.add( tfPlanoContaIss, grid().pos(line,4).fill() );
        
        line++;
        panelAliquotasRetencao.add( Label.with("Aliquota INSS:"), label().pos(line, 0) );
        panelAliquotasRetencao.add( tfAliquotaInss, grid().pos(line, 1).west() );
        panelAliquotasRetencao.add( Label.with("%"), label().pos(line, 2).west() );
        panelAliquotasRetencao.add( Label.with("Plano de Conta INSS:"), label().pos(line, 3).east() );
        panelAliquotasRetencao.add( tfPlanoContaInss, grid().pos(line,4).fill() );
        
        line++;
        panelAliquotasRetencao.add( Label.with("Aliquota PIS:"), label().pos(line, 0) );
        panelAliquotasRetencao.add( tfAliquotaPis, grid().pos(line, 1).west() );
        panelAliquotasRetencao.add( Label.with("%"), label().pos(line, 2).west() );
        panelAliquotasRetencao.add( Label.with("Plano de Conta PIS:"), label().pos(line, 3).east() );
        panelAliquotasRetencao.add( tfPlanoContaPis, grid().pos(line,4).fill() );
        
        line++;
        panelAliquotasRetencao.add( Label.with("Aliquota COFINS:"), label().pos(line, 0) );
        panelAliquotasRetencao.add( tfAliquotaCofins, grid().pos(line, 1).west() );
        panelAliquotasRetencao.add( Label.with("%"), label().pos(line, 2).west() );
        panelAliquotasRetencao.add( Label.with("Plano de Conta COFINS:"), label().pos(line, 3).east() );
        panelAliquotasRetencao.add( tfPlanoContaCofins, grid().pos(line,4).fill() );
        
        line++;
        panelAliquotasRetencao.add( Label.with("Aliquota CSLL:"), label().pos(line, 0) );
        panelAliquotasRetencao.add( tfAliquotaCsll, grid().pos(line, 1).west() );
        panelAliquotasRetencao.add( Label.with("%"), label().pos(line, 2).west() );
        panelAliquotasRetencao.add( Label.with("Plano de Conta CSLL:"), label().pos(line, 3).east() );
        panelAliquotasRetencao.add( tfPlanoContaCsll, grid().pos(line,4).fill() );
        
        line++;
        panelAliquotasRetencao.add( Label.with("Aliquota IRRF:"), label().pos(line, 0) );
        panelAliquotasRetencao.add( tfAliquotaIrrf, grid().pos(line, 1).west() );
        panelAliquotasRetencao.add( Label.with("%"), label().pos(line, 2).west() );
        panelAliquotasRetencao.add( Label.with("Plano de Conta IRRF:"), label().pos(line, 3).east() );
        panelAliquotasRetencao.add( tfPlanoContaIrrf, grid().pos(line,4).fill() );
                
        line++;
        // A filler placed past the last used column, expanding both ways, soaks up extra space so
        // the rows stay packed at the top left.
        panelAliquotasRetencao.add( new Panel(), grid().pos(line,10).west().width( 10 ).fill().expandAll() );
    }

    /**
     * Runs the search before showing the lookup frame, so results are already listed when it
     * opens. Afterwards listarPcs reloads the account table for whatever servico is current at
     * that point.
     */
    public void consultar(){
        FrameConsultaNotaFiscalServico frame = new FrameConsultaNotaFiscalServico(this, true);
        frame.getFramePesquisa().pesquisar();
        GuiSecurity.show(this, frame);
        listarPcs();
    }

    /**
     * Only delegates to the inherited population logic.
     */
    public Object populaObjeto(Object obj){
        return super.populaObjeto(obj);
    }

    /**
     * Presets the company lookup by id, for callers that open the form for a given company, and
     * sets its state to false.
     */
    public void setIdEmpresa(Integer idEmpresa){
        tfNotaFiscalEmpresa.setObject(idEmpresa);
        tfNotaFiscalEmpresa.setState(false);
    }

    /**
     * A servico with an id is loaded through setObjeto. Anything else, including a null record,
     * shows an error and disposes the window.
     */
    private void afterInit(){
        if(this.servico != null && this.servico.getIdNotaFiscalServico() != null)
            setObjeto(this.servico);
        else{
            MessagesDialog.errorMessage(this, "O Serviço informado está nulo!");
            this.dispose();
        }
    }

    /**
     * The account links are reloaded before the inherited refresh. Both run on every setObjeto
     * call.
     */
    public void refreshCampos(){
        listarPcs();
        super.refreshCampos();
    }

    /**
     * Clears the table first so that rows from a previously loaded record never remain. It then
     * queries by example: a NotaFiscalServicoPlanoConta with only idNotaFiscalServico set, so
     * findByOthersFields matches every link of this servico. On a remote or persistence error the
     * table stays empty and the exception is shown.
     */
    public void listarPcs(){
        tablePcs.setDados(new ArrayList<>(0));

        if(this.servico == null || this.servico.getIdNotaFiscalServico() == null) return;
        if (this.tablePcs == null){ return ; }
        try{
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            NotaFiscalServicoPlanoConta npc = new NotaFiscalServicoPlanoConta();
            npc.setIdNotaFiscalServico(servico.getIdNotaFiscalServico());
            ArrayList<NotaFiscalServicoPlanoConta> array = om.findByOthersFields(npc, Session.getUsuario());
            tablePcs.setDados(array);

        }catch(RemoteException| GenericException e){
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    /**
     * Needs a saved servico. It opens a multi-select account search limited to last-level accounts
     * and excluding accounts already linked. It builds one link row per chosen account, inserts
     * them all in one call, and reloads the table.
     */
    public void adicionarPc(){

        if(this.servico == null || this.servico.getIdNotaFiscalServico() == null){
            MessagesDialog.informMessage(this, "Servico não está selecionado.");
            return;
        }
        if (this.tablePcs == null){ return ; }
        FrameConsultaPlanoConta frame = new FrameConsultaPlanoConta(null, true){
            // Adds a NOT IN subquery to the search filter with the servico id written into the SQL
            // text. For id 15 it ends with "x.id_nota_fiscal_servico = 15", which hides accounts
            // this service already links.
            protected String getWhere(){
                return super.getWhere() + " and pc.id_plano_conta not in ( " +
                        "\t\tselect " +
                        "\t\t\tx.id_plano_conta " +
                        "\t\tfrom " +
                        "\t\t\ttb_nota_fiscal_servico_plano_conta x " +
                        "\t\twhere " +
                        "\t\t\tx.id_plano_conta = pc.id_plano_conta " +
                        "\t\t\tand x.id_nota_fiscal_servico = " +
                        servico.getIdNotaFiscalServico() + " " +
                        "\t) ";
            }
        };
        frame.setMultipleSelection(true);
        frame.setFiltrarSomenteUltimoNivel(true);
        new FrameConfig(this, frame);
        ArrayList<PlanoConta> planos = frame.getSelectedArray();
        // An empty or null selection returns without inserting and without reloading the table.
        if(Validate.isEmpty(planos)) return;
        ArrayList<NotaFiscalServicoPlanoConta> toInsert = new ArrayList<NotaFiscalServicoPlanoConta>();
        for(PlanoConta pc : planos){
            NotaFiscalServicoPlanoConta npc = new NotaFiscalServicoPlanoConta();
            npc.setIdNotaFiscalServico(servico.getIdNotaFiscalServico());
            npc.setIdPlanoConta(pc.getIdPlanoConta());
            npc.setIdNotaFiscalServico(servico.getIdNotaFiscalServico());
            npc.setDadosBasicos(Session.getUsuario(), true);
            toInsert.add(npc);
        }
        try {
            // All the new links go to a single insert call with the session user. On failure the
            // exception is printed and shown.
            with().insert(toInsert, Session.getUsuario());
        }catch(Exception e){
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        // The table is reloaded whether or not the insert succeeded, so it always reflects the
        // stored rows.
        listarPcs();

    }
    /**
     * Needs a saved servico and a yes answer. It then runs the manager's copy inside a Loader. If
     * the copy returns an object, the form switches to that copy; if it fails, the original stays
     * loaded.
     */
    private void copiarServico(){
        if(this.servico == null || this.servico.getIdNotaFiscalServico() == null){
            MessagesDialog.informMessage(this, "Selecione o serviço que deseja copiar");
            return;
        }
        if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja criar uma cópia do serviço selecionado ?"))
            return;
        Loader loader = new Loader(this){
            // Carries the copy from executaAtividade to finish. It stays null when the copy
            // throws, so finish changes nothing.
            NotaFiscalServico novo = null;
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    novo = with(NotaFiscalManager.class).copiarServico(servico, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }
            @Override
            public String getStringItem(Object o, int i) {
                // The same progress text is returned for every item.
                return "Copiando serviço...";
            }
            @Override
            public void finish(){
                if(novo != null)
                    setObjeto(novo);
            }
        };
        // Cancellation is turned off, so the copy always runs to completion or to an exception.
        loader.permiteCancelar(false);
        loader.execute();
    }

    /**
     * Deletes the selected link rows one at a time after confirmation. An exception stops the
     * loop, and rows already deleted stay deleted. Declining the confirmation returns without a
     * reload. An empty selection skips straight to the reload.
     */
    private void removerPc(){
        if (this.tablePcs == null){ return ; }
        ArrayList<NotaFiscalServicoPlanoConta> removes = this.tablePcs.getSelectedItens();
        if(!removes.isEmpty()){
            if(!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os planos de conta selecionadas?"))
                return;
            try{
                ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
                for(Iterator<NotaFiscalServicoPlanoConta> it = removes.iterator(); it.hasNext();){
                    NotaFiscalServicoPlanoConta npc = it.next();
                    om.delete(npc, Session.getUsuario());
                }

            }catch(RemoteException|GenericException e){
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            }
        }
        // Reloads after any deletion attempt, so the table shows which rows survived a partial
        // failure.
        listarPcs();
    }


}
