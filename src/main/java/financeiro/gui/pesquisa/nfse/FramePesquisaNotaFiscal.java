/*
 * Provides the Swing search screen for service invoices (NFS-e). Filter widgets are turned into
 * SQL fragments that are appended to the PesquisaNotaFiscal select, and the results fill a table
 * with summed value columns and per-column renderers. On construction the single active gateway is
 * looked up and preselected, because no search is accepted without one. Buttons and popup menus
 * call action methods that reload the selected rows as NotaFiscal entities and pass them to
 * NotaFiscalManager or NotaFiscalGatewayManager. Most of these run inside a Loader whose finish
 * step calls pesquisar again, so the table shows the new statuses.
 */
package financeiro.gui.pesquisa.nfse;

import base.beansutils.ValidarCPF;
import base.docs.engine.DocumentPDFProcessor;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.cadastros.perfil.FrameCadastroPerfil;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UnidadeFisicaLov;
import base.gui.components.lov.UsuarioLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscal;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalLote;
import financeiro.gui.cadastros.nfse.FrameWizardGerarNotaFiscal;
import financeiro.gui.components.combo.nfse.ComboCheckNotaFiscalLoteStatus;
import financeiro.gui.components.combo.nfse.ComboCheckNotaFiscalStatus;
import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.gui.lov.NotaFiscalServicoGatewayLov;
import financeiro.gui.lov.nfse.NotaFiscalServicoLov;
import financeiro.gui.table.renderers.NotaFiscalLoteStatusCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalServicoNaturezaTributacaoCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalServicoTipoTributacaoCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.persistencia.tables.nsfe.PesquisaNotaFiscal;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;
import jdaap.gui.util.StringUtil;

import swa.persistency.exceptions.GenericException;

/**
 * Access to the screen is tied to the permission key in this annotation. Every filter widget,
 * column and button declared below is built in initComponents and read by getWhere,
 * getOrderByDefault or one of the action methods.
 */
@Permissao(type = "FORM", value = "modulo.nfse.nota.fiscal.pesquisa")
public class FramePesquisaNotaFiscal extends FramePesquisa {

	protected boolean notificouVencimentoCertificado = false;
	
	/**
	 * Holds the active gateways found by carregaGateway. Exactly one entry is expected, and only
	 * in that case is it copied into tfGateway.
	 */
	ArrayList<NotaFiscalServicoGateway> configs = new ArrayList<NotaFiscalServicoGateway>();
	
    protected jdaap.gui.components.tabbed.Tabbed tab;
    
    protected jdaap.gui.components.panel.Panel panelFiltroNfse;
    /**
     * Service filter; a chosen service with an id becomes an equality condition on
     * nf.id_nota_fiscal_servico in getWhere.
     */
    protected NotaFiscalServicoLov tfIdNotaFiscalServico;
	
    /**
     * Taker filter; its idPerfil is compared with nf.id_perfil_tomador in getWhere.
     */
    protected PerfilLov tfPerfil;
	protected ComboBoxOrg tfOrg;

    protected NotaFiscalEmpresaLov tfEmpresa;
    
    protected Botao btFinanceiroIndividual;
    protected Botao btDadosTomador;

    
    
    /**
     * Exact note id filter; any value, once typed, adds an equality on nf.id_nota_fiscal.
     */
    protected jdaap.gui.components.text.IntTextField tfCodigo;
    protected Combo tfOrdenarPor;
	
    /**
     * Gateway filter. validaCampos refuses to search while it is empty, and getWhere restricts
     * rows to it. The release and cancellation-request actions also take their gateway
     * configuration from its id.
     */
    protected NotaFiscalServicoGatewayLov tfGateway;

	/**
	 * Multi-select status filters. getWhere turns the comma-joined selected values into an IN list
	 * on nf.nfse_status and on nfl.status respectively.
	 */
	protected ComboCheckNotaFiscalStatus tfStatusNFSe;
	protected ComboCheckNotaFiscalLoteStatus tfLoteStatus;

	
	/**
	 * Date range filters. getWhere compares each bound inclusively against the matching *_index
	 * column, and a bound left empty adds no condition.
	 */
	protected DateChangeInterval tfDataEmissao;
	protected DateChangeInterval tfDataAutorizacao;
	protected DateChangeInterval tfDataCancelamento;
	
	
	/**
	 * Exclusion checkboxes. getWhere gathers the statuses of every ticked status box into one NOT
	 * IN list, while the inactive and in-processing boxes add conditions of their own.
	 */
	protected jdaap.gui.components.checkbox.Check tfNaoListarAutorizadas;
	protected jdaap.gui.components.checkbox.Check tfNaoListarCanceladas;
	protected jdaap.gui.components.checkbox.Check tfNaoListarRejeitadas;
	protected jdaap.gui.components.checkbox.Check tfNaoListarDescartadas;
	protected jdaap.gui.components.checkbox.Check tfNaoListarNotasInativas;
	protected jdaap.gui.components.checkbox.Check tfSomenteEmProcessamento;

	protected Botao btGerarNfse;
	protected Botao btConsultarSituacaoNfse;
	protected Botao btVisualizarNfse;

	protected ButtonPopUp btOpcoesNFSe;
	protected ButtonPopUp btAjustes;
	protected ButtonPopUp btOpcoesLote;

	protected UnidadeFisicaLov tfUnidadeFisica;
	/**
	 * Withholding-guide filter with the keys '' (all), COM and NAO. Only the last two add a
	 * condition.
	 */
	protected jdaap.gui.components.combo.Combo tfPossuiGuiaRetencao;
	protected UsuarioLov tfUsuarioEmissao;
	
    /**
     * Defaults the emission range to the current calendar month, then selects the active gateway.
     * For example, a run on the 15th of a 30-day month gives day 1 to day 30. The body relies on
     * tfDataEmissao having been created by initComponents before it runs.
     */
    public FramePesquisaNotaFiscal(final java.awt.Window parent, final boolean modal) {
        super(parent, modal);
        this.tfDataEmissao.setDataInicio(new Date(DateUtil.withFirstDay(Calendar.getInstance()).getTimeInMillis()));
        this.tfDataEmissao.setDataFim(new Date(DateUtil.withLastDay(Calendar.getInstance()).getTimeInMillis()));
        
        
        carregaGateway();
    }

    /**
     * Asks for all gateways with status ATIVO for the session user, ordered by status and then by
     * id. With none, or with more than one, the user is told to change the gateway setup and
     * tfGateway stays empty, which then blocks searching through validaCampos. With exactly one,
     * that gateway becomes the filter. Lookup exceptions are only printed.
     */
    private void carregaGateway() {
    	try {
			NotaFiscalServicoGateway g = new NotaFiscalServicoGateway();
			g.setStatus(Status.ATIVO);
			this.configs = with().findByOthersFields(g, Session.getUsuario(), null, " nfsg.status ASC, nfsg.id_nota_fiscal_servico_gateway ASC ", null);
			if(Validate.isEmpty(configs)) {
				MessagesDialog.informMessage(this, "Não foi encontrado nenhum gateway ativo para nota fiscal. \n Acesse as configurações do gateway do módulo da nota fiscal e ative o gateway.");
				return;
			}
			if(configs.size() > 1) {
				MessagesDialog.informMessage(this, "Existem mais de 1 gateway ativo para nota fiscal. \n É permitido apenas 1 gateway ativo para a nota fiscal. \n Acesse as configurações do gateway do módulo da nota fiscal e inative os demais." );
			} else {
				this.tfGateway.setObject(configs.get(0));
			}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}


	public void changeState(boolean state) {
		super.changeState(state);
	}
	    
    @Override
    public void constructMenu(javax.swing.JMenuBar menu, java.awt.Window frame){
    	super.constructMenu(menu, frame);
    }

	/**
	 * Builds the ORDER BY text from the key of the 'Ordenar por' combo. For example, LOTE_TOMADOR
	 * yields ' order by  nf.lote asc, pf_tomador.nome asc'. The aliases nf and pf_tomador must
	 * exist in the select returned by getQuery.
	 */
	protected String getOrderByDefault() {
		String order = " order by  ";
		if("LOTE".equals(this.tfOrdenarPor.getValue())) {
			order += "nf.lote asc";
		} else if("DATA_EMISSAO".equals(this.tfOrdenarPor.getValue())) {
			order += "nf.data_emissao asc";
		} else if("TOMADOR".equals(this.tfOrdenarPor.getValue())) {
			order += "pf_tomador.nome asc";
		} else if("SITUACAO".equals(this.tfOrdenarPor.getValue())) {
			order += "nf.nfse_status asc";
		}
		else if("LOTE_TOMADOR".equals(this.tfOrdenarPor.getValue())) {
			order += "nf.lote asc, pf_tomador.nome asc";
		}
		return order;
	}
    
	/**
	 * The superclass runs first, so inherited widgets such as tfSearch, table, panelSearch,
	 * panelSouth and the Buscar, Limpar and Filtros buttons exist before they are laid out here.
	 * Every filter field must be created in this method, because the constructor and
	 * carregaGateway use tfDataEmissao and tfGateway afterwards.
	 */
	@Override
    public void initComponents() {
        super.initComponents();
        this.initTelaInfo("Controle de NFS-e", "Controle de NFS-e...", "nfse_40.png");

        this.tab = new Tabbed();
        this.tfCodigo = new jdaap.gui.components.text.IntTextField();
        // Combo items are written as 'key,label;' pairs. getOrderByDefault compares against the
        // keys, not against the visible labels.
        this.tfOrdenarPor = new jdaap.gui.components.combo.Combo("LOTE,Por Lote;"
        														+ "DATA_EMISSAO,Por Data de Emissão;"
        														+ "TOMADOR,Por Tomador;"
        														+ "SITUACAO,Por Situação;"
        														+ "LOTE_TOMADOR,Por Lote e Tomador;"
        														);
        this.tfUsuarioEmissao = new UsuarioLov(this);
       // The first item has an empty key, so choosing 'Todas' makes getWhere add no guide
       // condition.
       this.tfPossuiGuiaRetencao = new Combo(",Todas;"
				+ "COM,Possui;"
				+ "NAO,Não possui;");

        this.tfGateway = new NotaFiscalServicoGatewayLov();
        this.tfIdNotaFiscalServico = new NotaFiscalServicoLov(this);
        this.tfIdNotaFiscalServico.hideEditButton();
        
        this.tfEmpresa = new NotaFiscalEmpresaLov();

        this.tfOrg = new ComboBoxOrg(true);
        this.tfUnidadeFisica = new UnidadeFisicaLov(this);
        this.tfUnidadeFisica.hideEditButton();
        this.tfPerfil = new PerfilLov();
        this.tfPerfil.hideEditButton();
        
       
        this.tfStatusNFSe = new ComboCheckNotaFiscalStatus("nf.nfse_status");
        this.tfLoteStatus = new ComboCheckNotaFiscalLoteStatus("nfl.status");
		this.tfDataEmissao = new DateChangeInterval();
		this.tfDataAutorizacao = new DateChangeInterval();
		this.tfDataCancelamento = new DateChangeInterval();
		
		this.tfNaoListarAutorizadas = new Check("Não listar autorizadas.");
		this.tfNaoListarCanceladas = new Check("Não listar canceladas.");
		this.tfNaoListarRejeitadas = new Check("Não listar rejeitadas.");
		this.tfNaoListarDescartadas = new Check("Não listar descartadas.");
		this.tfNaoListarNotasInativas = new Check("Não listar inativas.");
		this.tfSomenteEmProcessamento = new Check("Em processamento agora.");
		


		
		// DEFAULT
        this.tfNaoListarCanceladas.setSelected(true);

		
        this.tfGateway.setPreferredSize(250);
        this.tfPerfil.setPreferredSize(250);
        this.tfSearch.setPreferredSize(250);
        this.tfIdNotaFiscalServico.setPreferredSize(200);
        this.tfStatusNFSe.setPreferredSize(50);
        this.tfLoteStatus.setPreferredSize(50);
        this.tfCodigo.setPreferredSize(100);
        this.tfOrdenarPor.setPreferredSize(100);
        this.tfGateway.setPreferredSize(100);
        this.tfUsuarioEmissao.setPreferredSize(250);
        this.tfUnidadeFisica.setPreferredSize(250);

        //BOTOES

        Panel panelButtons = new Panel();
        // Stacks the search, clear and filter buttons in one column. The panel is placed at column
        // 4 of the filter grid and spans three rows.
        panelButtons.setBorder(BorderFactory.createEtchedBorder());
        panelButtons.add(this.btBuscar,grid().pos(0, 0).fill());
        panelButtons.add(this.btLimpar,grid().pos(1, 0).fill());
        panelButtons.add(this.btFiltros,grid().pos(2, 0).fill().north().expandVertical());
        

    	// Drops whatever the superclass placed in panelSearch, so the grid below is the only
    	// layout there. The remaining filters are registered through initFilterPesquisa instead.
    	this.panelSearch.removeAll();
        //FILTROS
     // LINHA 1
        int line = 0;
        
        this.panelSearch.add(Label.with("Busca:"),label().pos(line, 0));
        this.panelSearch.add(this.tfSearch,grid().pos(line, 1).west().fill());
        this.panelSearch.add(Label.with("Gateway:"),label().pos(line, 2));
        this.panelSearch.add(this.tfGateway,grid().pos(line, 3).west().fill());
        this.panelSearch.add(panelButtons,grid().pos(line, 4).west().height(3).verticalFill());

        line++;
        
     // LINHA 2
        this.panelSearch.add(Label.with("Serviço:"),label().pos(line, 0));
        this.panelSearch.add(this.tfIdNotaFiscalServico,grid().pos(line, 1).west().fill());

        
        this.panelSearch.add(Label.with("Status:"),label().pos(line, 2));
        this.panelSearch.add(this.tfStatusNFSe,grid().pos(line, 3).west().fill());
        
        line++;
     // DATAS
        this.panelSearch.add(Label.with("Data Emissão:"),label().pos(line, 0));
        this.panelSearch.add(this.tfDataEmissao,grid().pos(line, 1).west().fill());
        this.panelSearch.add(Label.with("Data Autorização:"),label().pos(line, 2));
        this.panelSearch.add(this.tfDataAutorizacao,grid().pos(line, 3).west().fill());
        
        
        line++;

        // Each total sums the named property over the loaded rows. The first argument repeats a
        // column title from getColumnsConfig and the second repeats its property name, so renaming
        // either side means changing both.
        this.table.addTotalColumn("Valor Serviços", new TotalColumnSoma("valorServicos"));
        this.table.addTotalColumn("Base Cálculo", new TotalColumnSoma("valorBaseCalculo"));
        this.table.addTotalColumn("Valor Deduções", new TotalColumnSoma("valorDeducoes"));
        this.table.addTotalColumn("Desc. Incond.", new TotalColumnSoma("valorDescontoIncondicionado"));
        this.table.addTotalColumn("Desc. Cond.", new TotalColumnSoma("valorDescontoCondicionado"));
        this.table.addTotalColumn("Valor ISS", new TotalColumnSoma("valorIss"));
        this.table.addTotalColumn("Valor ISS Retido", new TotalColumnSoma("valorIssRetido"));
        this.table.addTotalColumn("Desc. Conc.", new TotalColumnSoma("valorDescontosConcedidosTransacao"));
        this.table.addTotalColumn("Enc. Rec.", new TotalColumnSoma("valorEncagosRecebidosTransacao"));

        
        // F3 with a single selected row opens the record-information window for that row.
        this.table.addKeyListener(new java.awt.event.KeyAdapter()
        {
        	@Override
            public void keyReleased(java.awt.event.KeyEvent e)
            {
            	super.keyReleased(e);
            	if(e.getKeyCode() == KeyEvent.VK_F3 && table.getOnlySelectedItem() != null)
    			{
					new FrameSobreEsteRegistro(FramePesquisaNotaFiscal.this, table.getOnlySelectedItem());
    			}
            }
        });
        // Enter opens the individual payer financial screen, unless a cell is being edited at that
        // moment.
        this.table.addKeyListener(new java.awt.event.KeyAdapter()
        {
        	@Override
            public void keyPressed(java.awt.event.KeyEvent e)
            {
            	super.keyPressed(e);
            	if(e.getKeyCode() == KeyEvent.VK_ENTER && !table.isEditing())
    			{
            		actionFinanceiroIndividual();
    			}
            }
        });
        
        
        // Double-click opens the full note detail, the same path the Detalhar button takes.
        this.table.addMouse2Click(new jdaap.gui.components.table.IChangeSelection() {
        	@Override
			public void onChangeSelection(){
				actionDetalharNfse();
			}
        });
        
        
        // The last constructor argument is a permission key, here the one of the payer screen this
        // button opens.
        this.btFinanceiroIndividual = new Botao(this,"Finan. Individual", "", 'F', "cadastro.financeiro.pagador");
        this.btFinanceiroIndividual.addActionListener(new java.awt.event.ActionListener(){
    		public void actionPerformed(java.awt.event.ActionEvent e) {
    			actionFinanceiroIndividual();
    		}
        });

        this.btDadosTomador = new Botao(this,"Dados Tomador", "", 'T', "perfil.cadastro");
        this.btDadosTomador.addActionListener(new java.awt.event.ActionListener(){
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		actionDadosTomador();
        	}
        });

        
        
        this.btGerarNfse = new Botao(this, "Nova NFS-e", null, 'N', "modulo.nfse.nota.fiscal.gerar.nfse");
        this.btGerarNfse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	actionGerarNfse();
            }
        });
        
        this.btVisualizarNfse = new Botao(this, "Detalhar", null, 'D', "modulo.nfse.nota.fiscal.editar.nfse");
        this.btVisualizarNfse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            		actionDetalharNfse();
            }
        });
        
        
        // Must run before the panelSouth.add calls below, because it creates btAjustes and
        // btOpcoesNFSe. Adding them earlier would pass null.
        this.criarButtonOpcoes();
        this.panelSouth.add(this.btGerarNfse);
        this.panelSouth.add(this.btVisualizarNfse);
        this.panelSouth.add(this.btAjustes);
        this.panelSouth.add(this.btOpcoesNFSe);
        this.panelSouth.add(this.btFinanceiroIndividual);
        this.panelSouth.add(this.btDadosTomador);
        
        // Right-click menu entry that reuses actionDetalharLote on the single selected row.
        JMenuItem miDetalharLote = new JMenuItem("Detalhar Lote");
        miDetalharLote.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				actionDetalharLote();
			}
		});
        
        this.table.addPopupMenuListener();
        table.getPopupMenu().add(miDetalharLote);
        
        // Same ordering need as criarButtonOpcoes: btOpcoesLote is null until this call.
        this.criarButtonOpcoesLote();
        this.panelSouth.add(this.btOpcoesLote);
        
        this.panelSouth.setVisible(true);
        // Registers the remaining filters last, once all the filter widgets above exist.
        this.initFilterPesquisa();
    }



	/**
	 * Clears the text search, service, status, guide, taker and campus filters and empties the
	 * table. Gateway, company, org, code, order, lot status, issuing user, all three date ranges
	 * and the exclusion checkboxes keep their values, so the next search still applies them.
	 */
	@Override
	public void limparCampos()  {
		this.tfSearch.clear();
		this.tfIdNotaFiscalServico.clear();
		this.tfStatusNFSe.clear();
		this.tfPossuiGuiaRetencao.clear();
		this.tfPerfil.clear();
		this.tfUnidadeFisica.clear();
		table.clear();
	}
	
	/**
	 * Reloads the selected rows as NotaFiscal entities with one IN query over their idNotaFiscal
	 * values. It then passes the whole list to registrarNumeracaoTransacao in one call, from a
	 * Loader whose cancelling is turned off. A lookup failure is reported in a dialog. The finish
	 * step is empty, so the table is not searched again afterwards.
	 */
	protected void actionRegistrarNumeracaoTransacao() {
		ArrayList<PesquisaNotaFiscal> selecionadas = this.table.getSelectedItens();
		if(Validate.isEmpty(selecionadas)) {
			MessagesDialog.informMessage(this, "Selecione as NFS-es para registrar a numeração nas transações.");
			return;
		}
		
		ArrayList<NotaFiscal> notas = new ArrayList<NotaFiscal>(0);
		
		try {
			notas.addAll(with().findByOthersFields(new NotaFiscal(), Session.getUsuario(), " nf.id_nota_fiscal in (" + StringUtil.commafyIds(selecionadas, "idNotaFiscal") + ") ", null, null));
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		}

		
		
		Loader loader = new Loader(this)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				try
				{
					with(NotaFiscalManager.class).registrarNumeracaoTransacao(notas, Session.getUsuario());
				} catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
			}
			@Override
			public String getStringItem(Object obj, int index)
			{
				return "Registrando numeração...";
			}
			
			@Override
			public void finish() {
				
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
		
	}
	
	/**
	 * Needs exactly one selected row. It loads the taker's Perfil by idPerfilTomador and opens it
	 * in the non-modal profile editor through GuiSecurity.show. Any failure, including the lookup,
	 * ends in an error dialog.
	 */
	protected void actionDadosTomador() {
		PesquisaNotaFiscal tr = (PesquisaNotaFiscal)table.getOnlySelectedItem();
		if(tr == null) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e primeiro");
			return;
		}
		try {
			Perfil p = new Perfil();
			p.setIdPerfil(tr.getIdPerfilTomador());
			p = with().findByOnlyPrimaryKey(p, Session.getUsuario());
			FrameCadastroPerfil fp = new FrameCadastroPerfil(this, false);
			fp.setObjeto(p);
			GuiSecurity.show(this, fp);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		}

	}
	
	/**
	 * Unlike actionDadosTomador, no lookup is made: the payer screen receives a Perfil that
	 * carries only the taker id. It is reached by its button and by Enter on the table.
	 */
	protected void actionFinanceiroIndividual() {
		PesquisaNotaFiscal tr = (PesquisaNotaFiscal)table.getOnlySelectedItem();
		if(tr == null) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e primeiro");
			return;
		}
		
		Perfil p = new Perfil();
		p.setIdPerfil(tr.getIdPerfilTomador());
		
		FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
		GuiSecurity.show(this, fp);
	}


    @Override
    public void carregaPermissoes(){
        super.carregaPermissoes();
    }

	/**
	 * Base SELECT of the search. The aliases referenced by getWhere, getFieldsSearch,
	 * getOrderByDefault and the column sort keys (nf, nfl, conf_nf, pf_tomador, nf_ser) have to be
	 * present in it.
	 */
	protected String getQuery() {
		return new PesquisaNotaFiscal().toSelect();
	}
	
	protected Integer getLimit() {
		return null;
	}
	
	/**
	 * Row type of the table; the action methods cast selected items to PesquisaNotaFiscal.
	 */
	protected Class<PesquisaNotaFiscal> getClasse() {
		return PesquisaNotaFiscal.class;
	}
	
	/**
	 * Each CellConfig gives the title, the row property, the width in pixels and, where present,
	 * the SQL column used for sorting. Properties starting with an underscore have no sort column.
	 * Titles are the keys that updateRenderers looks up, so renaming a title here drops its
	 * renderer.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.",					"$nr", 									Integer.valueOf(50)));
		columns.add(new CellConfig("Gateway",				"_descricaoGateway", 					Integer.valueOf(100)));
		columns.add(new CellConfig("Lote", 					"lote", 								Integer.valueOf(65), 		"nf.lote"));
		columns.add(new CellConfig("Serie", 				"serie", 								Integer.valueOf(65), 		"nf.serie"));
		columns.add(new CellConfig("RPS", 					"numeroRps", 							Integer.valueOf(65), 		"nf.numero_rps"));
		columns.add(new CellConfig("Número Nfs-e", 			"numero", 								Integer.valueOf(90)));
		columns.add(new CellConfig("Situação",				"nfseStatus", 							Integer.valueOf(150), 		"nf.nfse_status"));
		columns.add(new CellConfig("Discriminação Serviços","discriminacaoServico", 				Integer.valueOf(180), 		"nf.discriminacao_servico"));
		columns.add(new CellConfig("Tomador Nome ", 		"_nomeTomador", 						Integer.valueOf(220)));
		columns.add(new CellConfig("Valor Serviços", 		"valorServicos",						Integer.valueOf(100), 		"nf.valor_servicos"));
		columns.add(new CellConfig("Base Cálculo",			"valorBaseCalculo",						Integer.valueOf(90),  		"nf.valor_base_calculo"));
		columns.add(new CellConfig("Valor Deduções",		"valorDeducoes",						Integer.valueOf(100), 		"nf.valor_deducoes"));
		columns.add(new CellConfig("Desc. Incond.", 		"valorDescontoIncondicionado",			Integer.valueOf(100), 		"nf.valor_desconto_incondicionado"));
		columns.add(new CellConfig("Desc. Cond.",			"valorDescontoCondicionado",			Integer.valueOf(100), 		"nf.valor_desconto_condicionado"));
		columns.add(new CellConfig("Alíq. ISS",				"aliquotaIss",							Integer.valueOf(90), 		"nf.aliquota_iss"));
		columns.add(new CellConfig("Valor ISS", 			"valorIss",								Integer.valueOf(100), 		"nf.valor_iss"));
		columns.add(new CellConfig("Valor ISS Retido",		"valorIssRetido",						Integer.valueOf(100), 		"nf.valor_iss_retido"));
		columns.add(new CellConfig("Desc. Conc.", 			"valorDescontosConcedidosTransacao", 	Integer.valueOf(100), 		"nf.valor_descontos_concedidos_transacao"));
		columns.add(new CellConfig("Enc. Rec.", 			"valorEncagosRecebidosTransacao", 		Integer.valueOf(100), 		"nf.valor_encargos_recebidos_transacao"));
		columns.add(new CellConfig("Fator Ded. Base Cal.", 	"baseCalculoFatorDeducao", 				Integer.valueOf(100), 		"nf.base_calculo_fator_deducao"));
		columns.add(new CellConfig("Perc. Red. Base Cal.",	"baseCalculoPercentualReducao", 		Integer.valueOf(100), 		"nf.base_calculo_percentual_reducao"));
		columns.add(new CellConfig("Dt. Emissão", 			"dataEmissao", 							Integer.valueOf(80),   		"nf.data_emissao"));
		columns.add(new CellConfig("Competência", 			"dataCompetencia", 						Integer.valueOf(90),   		"nf.data_competencia"));
		columns.add(new CellConfig("Dt. Autorização", 		"dataAutorizacao", 						Integer.valueOf(80),   		"nf.data_autorizacao"));
		columns.add(new CellConfig("Dt. Cancelamento", 		"dataCancelamento", 					Integer.valueOf(80),   		"nf.data_cancelamento"));
		columns.add(new CellConfig("Empresa",               "_descricaoEmpresa", 					Integer.valueOf(150)));
	
		// Gateway integration fields. The return message, handle and integration id are also
		// matched by the free-text search through getFieldsSearch.
		columns.add(new CellConfig("Msg. Retorno", 			"retorno", 								Integer.valueOf(150), 		"nf.retorno"));
		columns.add(new CellConfig("NFSE Handle ID", 		"handle", 								Integer.valueOf(150), 		"nf.nfse_handle"));
		columns.add(new CellConfig("NFSE ID. Integração", 	"idIntegracao", 						Integer.valueOf(150), 		"nf.nfse_idintegracao"));
		columns.add(new CellConfig("NFSE Mot. Cancel.", 	"motivoCancelamento", 					Integer.valueOf(200), 		"nf.motivo_cancelamento"));
		columns.add(new CellConfig("Nº Protocolo", 			"numeroProtocolo", 						Integer.valueOf(90),  		"nf.numero_protocolo"));

		columns.add(new CellConfig("ID Lote",				"idLote", 								Integer.valueOf(65), 		"nf.lote"));
		columns.add(new CellConfig("ID RPS",				"idRps", 								Integer.valueOf(65), 		"nf.id_rps"));
		columns.add(new CellConfig("Cód.", 					"idNotaFiscal", 						Integer.valueOf(80), 		"nf.id_nota_fiscal"));
		
		
		columns.add(new CellConfig("Serviço", 				"_descricaoServico", 					Integer.valueOf(180)));
		columns.add(new CellConfig("Cód. Lista Serv.", 		"_codigoItemListaServico", 				Integer.valueOf(70)));
		columns.add(new CellConfig("Tipo Trib.", 			"_tipoTributacaoServico", 				Integer.valueOf( 50)));
		columns.add(new CellConfig("Nat. Trib.", 			"_naturezaTributacaoServico", 			Integer.valueOf( 50)));
		
		columns.add(new CellConfig("CNAE", 					"_codigoCnaeServico", 					Integer.valueOf( 50)));
		columns.add(new CellConfig("Cód. Trib. Mun.", 		"_codigoTributacaoMunicipioServico", 	Integer.valueOf( 50)));
		
		
		columns.add(new CellConfig("Us. Emissão",		 	"_usuarioEmissao", 						Integer.valueOf(110)));
		
		columns.add(new CellConfig("Tomador CNPJ", 			"_cnpjTomador", 						Integer.valueOf(90)));
		columns.add(new CellConfig("Tomador Nome Impresão ","_nomeImpressaoTomador", 				Integer.valueOf(200)));
		columns.add(new CellConfig("Tomador CPF", 			"_cpfTomador", 							Integer.valueOf(90)));
		columns.add(new CellConfig("Tomador E-mail", 		"_emailTomador", 						Integer.valueOf(100)));
		columns.add(new CellConfig("Tomador RG", 			"_rgTomador", 							Integer.valueOf( 50)));
		columns.add(new CellConfig("Tomador Logradouro", 	"_logradouroTomador", 					Integer.valueOf(100)));
		columns.add(new CellConfig("Cód. Tomador", 			"idPerfilTomador", 						Integer.valueOf( 70)));
		columns.add(new CellConfig("Situação Geral", 		"situacao", 							Integer.valueOf( 70)));
		
		return columns;
	}



	/**
	 * Reads the titles of the columns actually present in the model and attaches a renderer only
	 * to those, so absent columns are skipped. The rate renderers cast their value to Double, so
	 * those columns must hold a Double or null.
	 */
	@Override
	public void updateRenderers() {
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(this.table.getModelBase().getColumns()));
		
		
		// Shows the competence date as a two-digit month and a four-digit year only.
		if(cols.contains("Competência")) {
	        this.table.getColumn("Competência").setCellRenderer(new jdaap.gui.components.table.ColumnRenderer("MM/yyyy"));
		}
		
		if(cols.contains("NFSE Status")) {
	        this.table.getColumn("NFSE Status").setCellRenderer(new NotaFiscalStatusCellRenderer());
		}
		

		// The Situação column holds nfseStatus and uses the same status renderer.
		if(cols.contains("Situação")) {
	        this.table.getColumn("Situação").setCellRenderer(new NotaFiscalStatusCellRenderer());
		}
		
		if(cols.contains("Situação do Lote")) {
	        this.table.getColumn("Situação do Lote").setCellRenderer(new NotaFiscalLoteStatusCellRenderer());
		}
		

		if(cols.contains("Nat. Trib.")) {
	        this.table.getColumn("Nat. Trib.").setCellRenderer(new NotaFiscalServicoNaturezaTributacaoCellRenderer());
		}
		

		if(cols.contains("Tipo Trib.")) {
	        this.table.getColumn("Tipo Trib.").setCellRenderer(new NotaFiscalServicoTipoTributacaoCellRenderer());
		}
		if(cols.contains("Statusss")) {
	        this.table.getColumn("Status").setCellRenderer(new ColumnRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
							column);
					if(row >= 0 && row < ((jdaap.gui.components.table.TableBase)table).getDados().size()) {
						// IMAGENS VALIDACAO
						PesquisaNotaFiscal nf = (PesquisaNotaFiscal)((jdaap.gui.components.table.TableBase)table).getDados().get(row);
						String icone = "report_aguardando.gif";
						String tooltip = "Aguardando execução...";
						
						
						if(NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(value.toString())) {
							 icone = "report_sucess.gif";
							tooltip = "Processamento concluído...";
						}  
						else if(Validate.eq(nf.getProcessando(), 1)) {
							icone = "report_execucao.gif";
							 tooltip = "Nota sendo processada...";
						}
						
						this.setIcon(Imagens.getInstance().createIcon(icone));
						this.setToolTipText(tooltip);
						this.setText("");
						this.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
						this.setBackground(Color.white);
						return comp;
					}
	                return comp;
				}
	        });
		}
		
		// Gives the service value column a light green background.
		if(cols.contains("Valor Serviços")) {
	        this.table.getColumn("Valor Serviços").setCellRenderer(new ColumnRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
							column);
					comp.setBackground(new Color(237, 251, 212));
					return comp;
		}});
		}
		
		// Colour-codes the invoice number. A number on a note whose status is not NFSE_AUTORIZADA
		// shows light red, an authorized note shows light green, and a null or empty number stays
		// white. For example, a numbered note in REJEITADA is red. The row index is used to fetch
		// the PesquisaNotaFiscal from the table data so its status can be read.
		if(cols.contains("Número Nfs-e")) {
	        this.table.getColumn("Número Nfs-e").setCellRenderer(new ColumnRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
							column);
					if(value != null) {
						String numero = String.valueOf(value);
						if(Validate.isNullOrEmpty(numero)){
							comp.setBackground(Color.white);
							return comp;
						}
						
						PesquisaNotaFiscal nf = (PesquisaNotaFiscal)((jdaap.gui.components.table.TableBase)table).getDados().get(row);
						if(!Validate.isNullOrEmpty(numero) && !NotaFiscal.NFSE_AUTORIZADA.equals(nf.getNfseStatus())) {
							comp.setBackground(GuiUtil.getVermelhoClaro());
						} else if(NotaFiscal.NFSE_AUTORIZADA.equals(nf.getNfseStatus())) {
							comp.setBackground(GuiUtil.getVerdeClaro());
						} else {
							comp.setBackground(Color.white);
						}		
					} else {
						comp.setBackground(Color.white);
					}
					return comp;
		}});
		}
		// The pattern keeps two to four decimals with grouping, so 3 shows as 3.00 and 0.1234 as
		// 0.1234. Symbols follow the default locale. The format is shared by the three rate
		// renderers below.
		DecimalFormat df = new DecimalFormat("#,###,##0.00##");
		if(cols.contains("Alíq. ISS")) {
	        this.table.getColumn("Alíq. ISS").setCellRenderer(new ColumnRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					// A null value is drawn as 0.00. The number is formatted before the base
					// renderer is called, so the cell receives text.
					Double valor = Double.valueOf(0D);
					if(value != null) {
						valor = ((Double)value).doubleValue();
					}
					String str = df.format(valor);
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row,
							column);
					comp.setBackground(new Color(248, 230, 225));
					return comp;
		}});
		}
		
		if(cols.contains("Fator Ded. Base Cal.")) {
	        this.table.getColumn("Fator Ded. Base Cal.").setCellRenderer(new ColumnRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Double valor = Double.valueOf(0D);
					if(value != null) {
						valor = ((Double)value).doubleValue();
					}
					String str = df.format(valor);
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row,
							column);
					comp.setBackground(new Color(248, 230, 225));
					return comp;
		}});
		}
		
		if(cols.contains("Perc. Red. Base Cal.")) {
	        this.table.getColumn("Perc. Red. Base Cal.").setCellRenderer(new ColumnRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Double valor = Double.valueOf(0D);
					if(value != null) {
						valor = ((Double)value).doubleValue();
					}
					String str = df.format(valor);
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row,
							column);
					comp.setBackground(new Color(248, 230, 225));
					return comp;
		}});
		}
		
		
		// Null withholding values are shown as 0 instead of an empty cell.
		if(cols.contains("Valor ISS Retido")) {
	        this.table.getColumn("Valor ISS Retido").setCellRenderer(new ColumnRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, (value == null ? Double.valueOf(0D) : value), isSelected, hasFocus, row,
							column);
					comp.setBackground(new Color(242, 251, 252));
					return comp;
		}});
		}
		
		
		// Situação Geral holds the note's situacao, the same field getWhere tests against INATIVA,
		// and is drawn with the shared StatusCellRenderer.
		if(cols.contains("Situação Geral")) {
			StatusCellRenderer renderer = new StatusCellRenderer();
			this.table.getColumn("Situação Geral").setCellRenderer(renderer);
		}
		
		
	}

	protected java.awt.Dimension getTablePreferedSize(){
		return new java.awt.Dimension(750, 250);
	}
	

	/**
	 * Registers the filters that are not placed in the fixed grid. Checkboxes get an empty label
	 * because their own text describes them. Each widget added here is read in getWhere or
	 * getOrderByDefault, which is where it takes effect.
	 */
	protected void initFilterPesquisa() {
		
		this.addFilterPesquisa("Ordernar por:",null,this.tfOrdenarPor);

		
		this.addFilterPesquisa("Cód. Nota Fiscal:",null,this.tfCodigo);

		this.addFilterPesquisa("Tomador:",null,this.tfPerfil);
		this.addFilterPesquisa("Empresa:",null,this.tfEmpresa);
		this.addFilterPesquisa("Câmpus/Polo:",null,this.tfUnidadeFisica);

		this.addFilterPesquisa("Org:",null,this.tfOrg);
		
		this.addFilterPesquisa("Guia Retenção:",null,this.tfPossuiGuiaRetencao);
		
		this.addFilterPesquisa("Status do Lote NFS-e",null,this.tfLoteStatus);
		this.addFilterPesquisa("Usuário Emissão:",null,this.tfUsuarioEmissao);
		
		this.addFilterPesquisa("Data Cancelamento:",null,this.tfDataCancelamento);
		this.addFilterPesquisa("",null,this.tfNaoListarAutorizadas);
		this.addFilterPesquisa("",null,this.tfNaoListarCanceladas);
		this.addFilterPesquisa("",null,this.tfNaoListarDescartadas);
		this.addFilterPesquisa("",null,this.tfNaoListarRejeitadas);
		this.addFilterPesquisa("",null,this.tfNaoListarNotasInativas);
		this.addFilterPesquisa("",null,this.tfSomenteEmProcessamento);
	}

	/**
	 * Columns offered for the free-text Busca field: the taker's identity data from pf_tomador,
	 * the service description from nf_ser, and the note's own numbers, status and gateway
	 * identifiers.
	 */
	protected String[] getFieldsSearch() {
		return new String[]{"pf_tomador.nome", 
							"pf_tomador.cpf", 
							"pf_tomador.rg", 
							"pf_tomador.cnpj", 
							"pf_tomador.tipo_pessoa", 
							"pf_tomador.email", 
							"pf_tomador.nome_impressao", 
							
							// DADOS NFSE
							"nf_ser.descricao", 
							"nf.discriminacao_servico", 
							"nf.id_nota_fiscal", 
							"nf.id_nota_fiscal_servico", 
							"nf.lote", 
							"nf.numero", 
							"nf.nfse_status", 
							"nf.id_lote", 
							"nf.numero_rps",
							"nf.id_rps",
							"nf.retorno",
							"nf.nfse_handle",
							"nf.nfse_idintegracao"};
	}
	
	/**
	 * Blocks a search when no gateway is selected. This is the state carregaGateway leaves when it
	 * found zero or several active gateways and the user picked none. Otherwise the inherited
	 * checks decide.
	 */
	@Override
	protected boolean validaCampos() {
		if(this.tfGateway.getObject() == null) {
			MessagesDialog.informMessage(this, "É obrigatório informar um gateway para a consulta.");
			return false;
		}
		return super.validaCampos();
	}
	
	/**
	 * Builds the extra search conditions. Each one starts with AND, so the result is appended
	 * after an existing condition, and a filter left empty adds nothing. For example, gateway 3,
	 * status AUTORIZADA and the default canceladas box give an equality on conf_nf's gateway id
	 * '3', an IN list on nf.nfse_status and a NOT IN list of the three cancelled statuses. Ids are
	 * written as quoted literals, except the issuing user's id, which is unquoted.
	 */
	protected String getWhere() {
		String where = " ";
		
		if(this.tfGateway != null && this.tfGateway.getObject() != null) {
			where += " and conf_nf.id_nota_fiscal_servico_gateway = '" + this.tfGateway.getObject().getIdNotaFiscalServicoGateway() + "' ";
		}
		
		// Org is not a column of the note. A note matches when any transaction linked through
		// tb_nota_fiscal_transacao belongs to the chosen org.
		if(this.tfOrg != null && this.tfOrg.getObject() != null) {
			where += " AND nf.id_nota_fiscal in (select ntx.id_nota_fiscal from tb_nota_fiscal_transacao ntx join tb_transacao t on t.id_transacao = ntx.id_transacao where t.id_org = '" + this.tfOrg.getObject().getIdOrg() + "' )";
		}
		
		if(this.tfEmpresa.getObject() != null && this.tfEmpresa.getObject().getIdNotaFiscalEmpresa() != null) {
			where += " AND nf.id_nota_fiscal_empresa = '" + this.tfEmpresa.getObject().getIdNotaFiscalEmpresa() + "' ";
		}

		
		// The value is empty or null when nothing is ticked, and in that case no status condition
		// is added.
		String nfStatus = this.tfStatusNFSe.getCommafiedSeletectedValues();
		if(!Validate.isNullOrEmpty(nfStatus)) {
			where += " and nf.nfse_status in (" + nfStatus + ") ";
		}
		
		String loteStatus = this.tfLoteStatus.getCommafiedSeletectedValues();
		if(!Validate.isNullOrEmpty(loteStatus)) {
			where += " and nfl.status in (" + loteStatus + ") ";
		}

		//DATAS
		if(this.tfDataAutorizacao.getDataInicio() != null) {
			where += " AND nf.data_autorizacao_index >= date('"+this.tfDataAutorizacao.getDataInicio()+"') ";
		}
		// Both bounds are inclusive and independent of each other, so a start date alone gives an
		// open-ended range. Each bound is compared with the *_index column through date('...').
		if(this.tfDataAutorizacao.getDataFim() != null) {
			where += " AND nf.data_autorizacao_index <= date('"+this.tfDataAutorizacao.getDataFim()+"') ";
		}
		
		if(this.tfDataEmissao.getDataInicio() != null) {
			where += " AND nf.data_emissao_index >= date('"+this.tfDataEmissao.getDataInicio()+"') ";
		}
		if(this.tfDataEmissao.getDataFim() != null) {
			where += " AND nf.data_emissao_index <= date('"+this.tfDataEmissao.getDataFim()+"') ";
		}
		
		if(this.tfDataCancelamento.getDataInicio() != null) {
			where += " AND nf.data_cancelamento_index >= date('"+this.tfDataCancelamento.getDataInicio()+"') ";
		}
		if(this.tfDataCancelamento.getDataFim() != null) {
			where += " AND nf.data_cancelamento_index <= date('"+this.tfDataCancelamento.getDataFim()+"') ";
		}
		
		//SERVIÇO
		if(this.tfIdNotaFiscalServico.getObject() != null && this.tfIdNotaFiscalServico.getObject().getIdNotaFiscalServico() != null) {
			where += " AND nf.id_nota_fiscal_servico = '" + this.tfIdNotaFiscalServico.getObject().getIdNotaFiscalServico() + "' ";
		}
		
		//PERFIL
		if(this.tfPerfil.getObject() != null && this.tfPerfil.getObject().getIdPerfil() != null) {
			where += " AND nf.id_perfil_tomador = '" + this.tfPerfil.getObject().getIdPerfil()+ "' ";
		}
		
		//CODIGO
		if(this.tfCodigo.getValue() != null) {
			where += " and nf.id_nota_fiscal = '"+this.tfCodigo.getValue()+"' ";
		}
		
		//NAO LISTAR NOTAS DE STATUS
		String whereNotInStatus = "";
		// Each ticked box appends ", 'STATUS'" entries. For example, ticking autorizadas and
		// rejeitadas gives not in ('XXX' , 'AUTORIZADA', 'REJEITADA').
		if(this.tfNaoListarAutorizadas.isSelected()) {
			whereNotInStatus += ", 'AUTORIZADA'";
		}
		if(this.tfNaoListarCanceladas.isSelected()) {
			whereNotInStatus += ", 'CANCELADA', 'CANCELADA_MANUALMENTE', 'CANCELADA_POR_EXCESSO_TENTATIVAS'";
		}
		
		if(this.tfNaoListarRejeitadas.isSelected()) {
			whereNotInStatus += ", 'REJEITADA'";
		}
		
		if(this.tfNaoListarDescartadas.isSelected()) {
			whereNotInStatus += ", 'DESCARTADA'";
		}
		
		// Works apart from the NOT IN list: ticking it keeps only notes whose processando flag is
		// 1 at query time.
		if(this.tfSomenteEmProcessamento.isSelected()) {
			where += " and nf.processando = 1 ";
		}
		if(!"".equals(whereNotInStatus)) {
			// 'XXX' abre a lista para que cada status possa ser acrescentado com a virgula na frente
			where += " and nf.nfse_status not in ('XXX' "+whereNotInStatus+") ";
		}
		
		//INATIVAS
		if(this.tfNaoListarNotasInativas.isSelected()) {
			where += " and nf.situacao <> 'INATIVA' ";
		}
		// Campus filter through a correlated subquery. A note matches when one of its linked
		// transactions has the chosen unidade física.
		if(this.tfUnidadeFisica != null && this.tfUnidadeFisica.getObject() != null && this.tfUnidadeFisica.getObject().getIdUnidadeFisica() != null) {
			where += " and nf.id_nota_fiscal in (SELECT \t" + 
							"nft.id_nota_fiscal " + 
							"FROM " + 
							"\ttb_nota_fiscal_transacao nft " + 
							"\t\t\t\tJOIN tb_transacao t ON t.id_transacao = nft.id_transacao " + 
							"\t\t\t\tjoin tb_unidade_fisica uf " + 
							"\t\ton (uf.id_unidade_fisica = t.id_unidade_fisica) " + 
							"WHERE " + 
							"\tnf.id_nota_fiscal = nft.id_nota_fiscal " + 
							"\tAND uf.id_unidade_fisica = '" + this.tfUnidadeFisica.getObject().getIdUnidadeFisica() + "' )";
		}
		// COM keeps notes that have a withholding guide id, and NAO keeps those without one.
		if("COM".equals(this.tfPossuiGuiaRetencao.getValue())) {
			where += " and nf.id_nota_fiscal_guia_retencao is not null " ;
		} else if("NAO".equals(this.tfPossuiGuiaRetencao.getValue())) {
			where += " and nf.id_nota_fiscal_guia_retencao is null " ;
		}
		

		Usuario ue = this.tfUsuarioEmissao.getObject();
		if(ue != null) {
			where += " and nf.id_usuario_emissao = " + ue.getIdUsuario() + " ";
		}
		
		return where;
	}
	
	/**
	 * Loads the selected notes with one IN query, asks for confirmation, then passes the whole
	 * list to replicarNotas in a single Loader step. The confirmation text says authorized notes,
	 * and notes whose transactions are being authorized, are not issued; this screen does not
	 * filter them itself. finish reruns the search so the new notes appear.
	 */
	protected void actionReplicarNfse() {
		ArrayList<PesquisaNotaFiscal> selecionadas = this.table.getSelectedItens();
		if(Validate.isEmpty(selecionadas)) {
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja Replicar.");
			return;
		}
		
		ArrayList<NotaFiscal> notas = new ArrayList<NotaFiscal>(0);
		
		try {
			notas.addAll(with().findByOthersFields(new NotaFiscal(), Session.getUsuario(), " nf.id_nota_fiscal in (" + StringUtil.commafyIds(selecionadas, "idNotaFiscal") + ") ", null, null));
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		}
		
		if(!(MessagesDialog.confirmMessage(this, "Confirmação", "Deseja criar novas notas fiscais a partir das notas selecionadas?\n" +
										"Notas que já foram autorizadas ou de transações que estejam em processo de autorização não serão emitidas."))) {
			return;
		}
		
		Loader loader = new Loader(this)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				try
				{
					with(NotaFiscalManager.class).replicarNotas(notas, Session.getUsuario());
					
					
					
				} catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
			}
			@Override
			public String getStringItem(Object obj, int index)
			{
				return "Replicando notas...";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
		
	}
	
	/**
	 * Marks notes as cancelled in the system only, after a confirmation and a required reason; an
	 * empty or dismissed reason aborts. The Loader is built with the selected rows, so
	 * executaAtividade receives one PesquisaNotaFiscal per call. The progress text shows, for
	 * example, 2/5 for the second of five rows.
	 */
	protected void actionCancelamentoManual() {
		ArrayList<PesquisaNotaFiscal> notas = this.table.getSelectedItens();
		if(Validate.isEmpty(notas)) {
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja Cancelar manualmente.");
			return;
		}
		
		if(!(MessagesDialog.confirmMessage(this, "Confirmação", "Deseja Cancelar manualmente as NFS-e selecionadas?\n<html><font color='red'>Esta opção não irá cancelar a NFS-e junto a prefeitura para o seu respectivo cancelamento.</font></html>"))) {
			return;
		}
		
		final String motivo = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o cancelamento manual.");
		if(Validate.isNullOrEmpty(motivo)) {
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do cancelamento manual das NFS-e selecionadas.");
			return;
		}
		
		Loader loader = new Loader(this, notas)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				try
				{
					// Each note is reloaded by primary key so the manager works with current data.
					// The gateway configuration comes from the note itself, not from the gateway
					// filter.
					NotaFiscal nota = with().findByOnlyPrimaryKey(new NotaFiscal(((PesquisaNotaFiscal)obj).getIdNotaFiscal()), Session.getUsuario());
					
					// Permission to cancel in any status is checked for each note and passed to
					// cancelamentoManual together with the reason.
					boolean permissaoTodosStatus = PermissoesController.getInstance().validaPermissao(FramePesquisaNotaFiscal.this, "modulo.nfse.nota.fiscal.cancelamento.manual.todos.status");

					if(nota.get_idNotaFiscalServicoGateway() == null) {
						throw new GuiException("Esta NFS-e não possui nenhum gateway.");
					}

					NotaFiscalServicoGateway config = with().findById(NotaFiscalServicoGateway.class, nota.get_idNotaFiscalServicoGateway(), Session.getUsuario());
					
					with(NotaFiscalGatewayManager.class).cancelamentoManual(nota, motivo, permissaoTodosStatus, config, Session.getUsuario());
					
				} catch(Exception e) {
					// Exceptions are caught here, so they do not propagate to the Loader; each
					// failing note gets its own error dialog.
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
			}
			@Override
			public String getStringItem(Object obj, int index)
			{
				return "Cancelando notas (" + (index+1) + "/" + notas.size() + ")...";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		loader.execute();
		
	}
	
	
	/**
	 * Schedules a resolution for each selected note through agendarResolverNota. The second
	 * question is asked only when a selected row has one of the three cancelled statuses, for
	 * example three rows with one CANCELADA_MANUALMENTE. Otherwise isResolverNotasCanceladas is
	 * false. The flag is fixed before the Loader starts and is the same for every note.
	 */
	protected void actionResolverNFSE() {
		if(Validate.isEmpty(this.table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja Resolver.");
			return;
		}
		
		final ArrayList<PesquisaNotaFiscal> notas = this.table.getSelectedItens();
		if(!(MessagesDialog.confirmMessage(this, "Confirmação", "Deseja resolver a situação das notas selecionadas?"))) {
			return;
		}
		
		boolean hasNotasCanceladas = false;
		for(PesquisaNotaFiscal nf : notas) {
			if(NotaFiscal.NFSE_CANCELADA.equals(nf.getNfseStatus())
				||	NotaFiscal.NFSE_CANCELADA_MANUALMENTE.equals(nf.getNfseStatus())
				||	NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(nf.getNfseStatus())) {
				hasNotasCanceladas = true;
			}
		}
		
		final boolean isResolverNotasCanceladas = hasNotasCanceladas ? MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja resolver a situação das notas que estão atualmente canceladas no sistema?") : false;
				
		Loader loader = new Loader(this, notas)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				
				try {
					// Reloading and the gateway lookup follow the same rule as manual
					// cancellation. A note without a gateway raises a GuiException, which the
					// catch below turns into a dialog.
					final NotaFiscal nf = FramePesquisa.with().findByOnlyPrimaryKey(new NotaFiscal(((PesquisaNotaFiscal)obj).getIdNotaFiscal()), Session.getUsuario());

					if(nf.get_idNotaFiscalServicoGateway() == null) {
						throw new GuiException("Esta NFS-e não possui nenhum gateway.");
					}

					NotaFiscalServicoGateway config = with().findById(NotaFiscalServicoGateway.class, nf.get_idNotaFiscalServicoGateway(), Session.getUsuario());					
					
					with(NotaFiscalGatewayManager.class).agendarResolverNota(nf, isResolverNotasCanceladas, config, Session.getUsuario());
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
				
			}
			
			public String getStringItem(Object obj, final int index) {
					return "Resolvendo notas (" + (index+1) + "/" + notas.size() + ")...";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		
		loader.execute();
	}
	
	/**
	 * Opens the full NotaFiscal editor for the single selected row. The row is reloaded by id, and
	 * a note that is no longer found gets the same prompt as an empty selection. Used by the
	 * Detalhar button and by double-click.
	 */
	protected void actionDetalharNfse() {
		try {
			PesquisaNotaFiscal item = (PesquisaNotaFiscal)table.getOnlySelectedItem();
			if(item == null) {
				MessagesDialog.informMessage(this, "Selecione uma NFS-e.");
				return;
			}
			NotaFiscal nota = with().findByOnlyPrimaryKey(new NotaFiscal(item.getIdNotaFiscal()), Session.getUsuario());
			if(nota == null) {
				MessagesDialog.informMessage(this, "Selecione uma NFS-e.");
				return;
			}
		    FrameCadastroNotaFiscal frame = new FrameCadastroNotaFiscal(this,false);
		    frame.setObjeto(nota);
		    GuiSecurity.show(this, frame);
	    } catch (RemoteException | GenericException e) {
	    	e.printStackTrace();
	    	MessagesDialog.errorMessage(this.window, e.getMessage());
	    }
	}
	
	/**
	 * Requires one selected note that is linked to a lot. The lot is loaded by primary key and
	 * shown in the non-modal lot editor, and any failure is shown as an exception dialog.
	 */
	protected void actionDetalharLote() {

		PesquisaNotaFiscal nota = (PesquisaNotaFiscal)table.getOnlySelectedItem();
		if(nota == null) {
			MessagesDialog.informMessage(this, "Uma nota deve ser selecionada.");
			return;
		}
		if(nota.getIdNotaFiscalLote() == null) {
			MessagesDialog.informMessage(this, "A nota deve possuir um lote associado.");
			return;
		}

		try {
			NotaFiscalLote lote = new NotaFiscalLote();
			lote.setIdNotaFiscalLote(nota.getIdNotaFiscalLote());
			lote = with().findByPrimaryKey(lote, null);
			FrameCadastroNotaFiscalLote frame = new FrameCadastroNotaFiscalLote(this,false);
			frame.setObjeto(lote);
		    GuiSecurity.show(this, frame);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	MessagesDialog.showException(this.window, e);
	    }
		

	}
	
	
	/**
	 * Opens the lot search screen as a non-modal window.
	 */
	protected void actionConsultarLotes() {
		FramePesquisaNotaFiscalLote frame = new FramePesquisaNotaFiscalLote(this,false);
		GuiSecurity.show(this, frame);
	}
	
	
	/**
	 * Static, taking the parent window as an argument instead of using this screen. The note is
	 * reloaded, and the modal Tx2 view runs its search before it is shown. A null window or a row
	 * without an id only yields a notice.
	 */
	public static void actionVisualizarTx2(PesquisaNotaFiscal item, final java.awt.Window window){
		if(item != null && item.getIdNotaFiscal() != null) {
			if(window == null){
				MessagesDialog.informMessage(null, "Nenhuma janela de referência informada.");
			}else{
			    NotaFiscal nota;
				try {
					nota = with().findByOnlyPrimaryKey(new NotaFiscal(item.getIdNotaFiscal()), Session.getUsuario());

				    FrameConsultaNotaFiscalTx2 frame = new FrameConsultaNotaFiscalTx2(window,true,nota);
				    frame.pesquisar();
				    GuiSecurity.show(window, frame);
				} catch (RemoteException | GenericException e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(window, e.getMessage());
				}
			}
		}else{
			MessagesDialog.informMessage(window, "Selecione uma Nota Fiscal para visualizar o Tx2.");
		}
	}
	
	
	/**
	 * Opens the modal generation wizard and then reruns the search. Wizard errors are only
	 * printed, and the search runs in either case.
	 */
	protected void actionGerarNfse() {
		try {
			FrameWizardGerarNotaFiscal frame = new FrameWizardGerarNotaFiscal(this,true);
		    GuiSecurity.show(this, frame);
		} catch (Exception e) {
			e.printStackTrace();		
		}
		this.pesquisar();
	}
	
	/**
	 * Sends the single selected note by e-mail inside a Loader. A note whose reloaded status is
	 * not NFSE_AUTORIZADA raises a GenericException before anything is sent. Any error sets
	 * hasError, which makes getMessagesTermino return null instead of the success text.
	 */
	protected void actionEnviarEmailNFSE() {
		final PesquisaNotaFiscal item = (PesquisaNotaFiscal)this.table.getOnlySelectedItem();
		if(item == null) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e.");
			return;
		}
		Loader loader = new Loader(this)
		{
			
			private boolean hasError = false;
			
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{

				try {
					NotaFiscal nota = with().findByOnlyPrimaryKey(new NotaFiscal(item.getIdNotaFiscal()), Session.getUsuario());
					if(!NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
						throw new GenericException("Esta NFS-e ainda não foi autorizada pela prefeitura.");
					}

					with(NotaFiscalManager.class).enviarEmail(nota, null, Session.getUsuario(), Session.getOrganizacao(), true, true);
					

					
				} catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
					this.hasError = true;
				}
			}
			@Override
			public String getStringItem(Object obj, final int index)
			{
				return "Enviando a NFS-e para o email, aguarde...";
			}
			public String getMessagesTermino()
			{
				if(!hasError)
				{
					return "Envio dos e-mails concluído!";
				}
				return null;
			}
			@Override
			public void finish() {
				pesquisar();
			}
		};
		loader.execute();
	}
	
	/**
	 * Collects the PDFs of the selected notes and opens them merged into one file. Notes still
	 * awaiting sending or release are skipped before the Loader starts; for example, five rows
	 * with two awaiting sending leave three. Each remaining note is downloaded through the gateway
	 * recorded on the note and saved as '<id>.pdf' in a temporary file. A note that fails is
	 * reported and left out, so the merged PDF holds only the successful downloads.
	 */
	protected void actionDownloadPDFNFSE() {
		final ArrayList<PesquisaNotaFiscal> selecionadas = this.table.getSelectedItens();
		if(selecionadas.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione as notas que deseja obter o PDF");
			return;
		}
		
		final ArrayList<PesquisaNotaFiscal> aptas = new ArrayList<>();
		for(PesquisaNotaFiscal nf : selecionadas) {
			if(StringUtil.in(nf.getNfseStatus(), new String[]{NotaFiscal.NFSE_AGUARDANDO_ENVIO, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO})) continue;
			aptas.add(nf);
		}
		if(aptas.isEmpty()) {
			MessagesDialog.informMessage(this, "Nenhuma das notas selecionadas estão aptas para solicitar a versão PDF.");
			return;
		}
		Loader loader = new Loader(this, aptas)
		{
			// Filled by executaAtividade in selection order and read by finish. It lives inside
			// the Loader, so each run starts with an empty list.
			private List<File> pdfs = new ArrayList<>(0);
			
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{

				try {
					
					NotaFiscal nota = with().findByOnlyPrimaryKey(new NotaFiscal(((PesquisaNotaFiscal)obj).getIdNotaFiscal()), Session.getUsuario());

					if(nota.get_idNotaFiscalServicoGateway() == null) {
						throw new GuiException("Esta NFS-e não possui nenhum gateway.");
					}

					NotaFiscalServicoGateway configGateway = with().findById(NotaFiscalServicoGateway.class, nota.get_idNotaFiscalServicoGateway(), Session.getUsuario());
					if(configGateway == null) {
						throw new GenericException("Nenhum gateway encontrado.");
					}
					RMIFile file = with(NotaFiscalGatewayManager.class).downloadPDFNotaFiscal(nota, configGateway, Session.getUsuario());
					
					File toView = FileAction.saveToTmpFile(nota.getIdNotaFiscal() + ".pdf", file.getContent());
					this.pdfs.add(toView);
					
				} catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
			}

			@Override
			public String getStringItem(Object obj, final int index)
			{
				return "Obtendo PDF da NFS-e ("+ (index+1) +"/"+aptas.size()+")";
			}
			
			@Override
			public void finish() {
				// When no PDF was obtained, nothing is merged or opened, but the search still
				// reruns. The merged file gets a random UUID in its temporary name, so two runs
				// produce different files.
				if(!this.pdfs.isEmpty()) {
					try {
						File output = File.createTempFile("pdfs-notas-ficais-" + UUID.randomUUID().toString(), ".pdf");
						output = DocumentPDFProcessor.getInstance().mergePdfs(this.pdfs, output);
						FileAction.openFile(output);
					} catch(Exception e) {
						e.printStackTrace();
						MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
					}
				}
				pesquisar();
			}
		};
		loader.execute();
	}
	
	/**
	 * Discards notes after a confirmation and a required reason. Each note is reloaded, and only
	 * three statuses lead to a change. AGUARDANDO_LIBERACAO_ENVIO and AGUARDANDO_ENVIO become
	 * DESCARTADA at once, with the cancellation time set to now and processing concluded.
	 * REJEITADA becomes AGUARDANDO_DESCARTE with processing in execution. Notes in any other
	 * status are left unchanged and no message is shown for them.
	 */
	protected void actionSolicitarDescarteNFSE() {
		if(Validate.isEmpty(this.table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja Descartar.");
			return;
		}
		
		final ArrayList<PesquisaNotaFiscal> notas = this.table.getSelectedItens();
		if(!(MessagesDialog.confirmMessage(this, "Confirmação", "Deseja DESCARTAR as NFS-e selecionadas?\n" +
																"Somente notas fiscais nas situações Aguardando Liberação, Aguardando Envio e Rejeitadas podem ser descartadas."))) {
			return;
		}
		
		final String motivo = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o descarte.");
		if(Validate.isNullOrEmpty(motivo)) {
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do descarte das NFS-e selecionadas.");
			return;
		}
		
		

		Loader loader = new Loader(this, notas) {
			
			public void executaAtividade(Object obj) throws GuiException {
				
				try {
					for(PesquisaNotaFiscal n : notas) {
						NotaFiscal nf = FramePesquisa.with().findByOnlyPrimaryKey(new NotaFiscal(n.getIdNotaFiscal()), Session.getUsuario());
						
						if(	NotaFiscal.NFSE_REJEITADA.equals(nf.getNfseStatus()) ||
								NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfseStatus()) ||
								NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nf.getNfseStatus())) {
							if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfseStatus()) || NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nf.getNfseStatus()) ) {
								nf.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
								nf.setDataCancelamento(new java.sql.Timestamp(java.util.Calendar.getInstance().getTimeInMillis()));
								nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
							} 
							
							else {
								nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);
								nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);							
							}
							// The reason is stored in motivoCancelamento for both outcomes, and
							// setDadosBasicos receives the session user before the update is
							// saved.
							nf.setMotivoCancelamento(motivo);
							nf.setDadosBasicos(Session.getUsuario(), false);
							FramePesquisa.with().update(nf, Session.getUsuario());
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
			}
			
			public String getStringItem(Object obj, final int index) {
					return "Descartando notas (" + (index+1) + "/" + notas.size() + ")...";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		
		loader.execute();
	}
	
	/**
	 * Reloads every selected row before asking anything; a row whose lookup fails is only printed
	 * and is not cancelled. After a confirmation and a required reason, the Loader runs over the
	 * reloaded NotaFiscal list. Each note is scheduled separately through agendarCancelamentoNotas
	 * with a one-element list. Unlike manual cancellation, the gateway configuration comes from
	 * the gateway filter, so tfGateway must hold a value.
	 */
	protected void actionSolicitarCancelamentoNFSE() {
		if(Validate.isEmpty(this.table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja Solicitar o CANCELAMENTO.");
			return;
		}
		final ArrayList<PesquisaNotaFiscal> notas = this.table.getSelectedItens();
		
		final ArrayList<NotaFiscal> notasFiscais = new ArrayList<NotaFiscal>();
		
		for(PesquisaNotaFiscal pesquisaNota : notas) {
			try {
				NotaFiscal nota = with().findByOnlyPrimaryKey(new NotaFiscal(pesquisaNota.getIdNotaFiscal()), Session.getUsuario());
				notasFiscais.add(nota);
			} catch (RemoteException | GenericException e) {
				e.printStackTrace();
			}
		}
		
		if(!(MessagesDialog.confirmMessage(this, "Confirmação", "Deseja Solicitar o CANCELAMENTO das NFS-e selecionadas?\n" +
																"Somente notas AUTORIZADAS e com o Handle poderão ser canceladas."))) {
			return;
		}
		
		final String motivo = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o Cancelamento");
		if(Validate.isNullOrEmpty(motivo)) {
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do descarte das NFS-e selecionadas.");
			return;
		}
		
		Loader loader = new Loader(this, notasFiscais) {		
			public void executaAtividade(Object obj) throws GuiException {
						
				
				try {
					// The gateway configuration is fetched again for each note, with the id taken
					// from tfGateway when that note is processed.
					NotaFiscalServicoGateway config = FramePesquisa.with().findById(NotaFiscalServicoGateway.class, tfGateway.getObject().getIdNotaFiscalServicoGateway(), Session.getUsuario());
					FramePesquisa.with(NotaFiscalGatewayManager.class).agendarCancelamentoNotas(new ArrayList<NotaFiscal>(Arrays.asList((NotaFiscal)obj)), motivo, config, Session.getUsuario());
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscal.this, e);
				}
			}
			
			public String getStringItem(Object obj, final int index) {
				return "Solicitando cancelamento (" + (index+1) + "/" + notas.size() + ")...";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		
		loader.execute();
	}
	
	
	/**
	 * Releases selected notes for automatic transmission by the server. Preconditions are checked
	 * in this order: a gateway in the filter, a non-empty selection, and that gateway found with
	 * status ATIVO. Lookup exceptions go to the caller, where the Opções menu item shows them in a
	 * dialog.
	 */
	protected void actionLiberarNFSEParaEnvio() throws RemoteException, GenericException{
		final ArrayList<PesquisaNotaFiscal> notas = this.table.getSelectedItens();
		if(!(this.tfGateway.getObject() != null && this.tfGateway.getObject().getIdNotaFiscalServicoGateway() != null)) {
			MessagesDialog.informMessage(this, "É obrigatório informar um gateway");
			return;
		}
		
		if(Validate.isEmpty(notas)) {
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja liberar para transmissão.");
			return;
		}
		final NotaFiscalServicoGateway config = with().findById(NotaFiscalServicoGateway.class, this.tfGateway.getObject().getIdNotaFiscalServicoGateway(), Session.getUsuario());
		if(config == null || !Status.ATIVO.equals(config.getStatus())) {
			MessagesDialog.informMessage(this, "Gateway da nota fiscal não foi encontrado ou está inativo.");
			return;
		}
		
		String msg = "Deseja liberar para transmissão as notas fiscais selecionadas?";
		if(!(MessagesDialog.confirmMessageSimNao(this, "Confirmação", msg + "\n" +
				"As notas são enviadas automaticamente pelo servidor, aguarde pela atualização dos dados em breve.\n" +
				"Deseja continuar ?"
				))) {
			return;
		}
		
		Loader loader = new Loader(this) {
			
			
			public void executaAtividade(Object obj) throws GuiException {
				
				
				try {
					
					

					// The whole release happens in one Loader step. The notes are reloaded with
					// one IN query, and only those in AGUARDANDO_LIBERACAO_ENVIO with no
					// validation errors are released. For example, four rows, of which three await
					// release (one failing validation) and one is authorized, release two notes,
					// list the errors of the failing note, and ignore the authorized one.
					ArrayList<NotaFiscal> notasParaLiberacao = new ArrayList<NotaFiscal>(0);
					
					String msg = "";
					String where = " nf.id_nota_fiscal in (" + StringUtil.commafyIds(notas, "idNotaFiscal") + ") ";
					ArrayList<NotaFiscal> notasRe = (ArrayList<NotaFiscal>)FramePesquisa.with().findByOthersFields(new NotaFiscal(), Session.getUsuario(), where, null, null);
					
					// idEmpresas keeps insertion order and drops duplicates. It holds the company
					// of every reloaded note, including notes that are not released, and is the
					// set validarCertificado checks.
					LinkedHashSet<Integer> idEmpresas = new LinkedHashSet<Integer>();

					// Gateway ids of all reloaded notes. A second distinct id, with null counted
					// as a value, aborts the run before anything is scheduled.
					HashSet<Integer> uniqueGateways = new HashSet<Integer>();
					
					for(NotaFiscal nf : notasRe) {
						uniqueGateways.add(nf.get_idNotaFiscalServicoGateway());
						idEmpresas.add(nf.getIdNotaFiscalEmpresa());
						
						if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfseStatus())) {
							String msgItens = NotaFiscalUtil.getErrosValidacao(nf, config);
							if("".equals(msgItens)) {
								notasParaLiberacao.add(nf);
							}
							msg += msgItens;
						}
					}
					
					if(uniqueGateways.size() > 1) {
						throw new Exception("Selecione notas de apenas um gateway para transmitir.");
					}
					
					// Certificate validation runs only when something is to be released, and
					// before scheduling, so a failure leaves every note unscheduled.
					if(Validate.isNotEmpty(notasParaLiberacao)) {
						with(NotaFiscalGatewayManager.class).validarCertificado(idEmpresas, config, Session.getUsuario());
						
						FramePesquisa.with(NotaFiscalGatewayManager.class).agendarTransmissaoNotas(notasParaLiberacao, config, Session.getUsuario());
						
					} 
					
					
					// Validation texts are shown in one summary dialog even when some notes were
					// released.
					if(!"".equals(msg)) {
						msg += "\n\nAjuste estes itens para liberar as notas fiscais para envio";
						MessagesDialog.textMessage(FramePesquisaNotaFiscal.this, "Resumo dos Ajustes", msg, new java.awt.Dimension(850, 400));
					}
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
			}
			
			public String getStringItem(Object obj, final int index) {
					return "Liberando notas...";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		
		loader.execute();
	}
	
	
	/**
	 * Runs the basic emission checks on the single selected note, using its service and the
	 * gateway recorded on the note. Only the success message is shown here. Other outcomes are
	 * left to validaDadosEmissaoNFSE, which receives this window, and exceptions go to the error
	 * dialog.
	 */
	protected void actionValidarNFSe() {
		final PesquisaNotaFiscal item = (PesquisaNotaFiscal)this.table.getOnlySelectedItem();
		if(item == null) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e");
			return;
		}
		try {
			NotaFiscal nf = with().findByOnlyPrimaryKey(new NotaFiscal(item.getIdNotaFiscal()), Session.getUsuario());
			NotaFiscalServico servico = new NotaFiscalServico();
			servico.setIdNotaFiscalServico(nf.getIdNotaFiscalServico());
			servico = with().findByPrimaryKey(servico, Session.getUsuario());
			
			NotaFiscalServicoGateway config = new NotaFiscalServicoGateway();
			config.setIdNotaFiscalServicoGateway(nf.get_idNotaFiscalServicoGateway());
			config = with().findByOnlyPrimaryKey(config, Session.getUsuario());
			
			boolean ok = NotaFiscalUtil.validaDadosEmissaoNFSE(nf, servico, this, true, false, false, config);
			if(ok){
				MessagesDialog.successMessage(this, "Esta NFS-e passou pelos testes básicos de validação para envio.");
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		}
	}
	
	
	/**
	 * Sets one new date as both the emission timestamp and the competence date of every selected
	 * note. The whole operation is refused if any row has a status other than AGUARDANDO_ENVIO or
	 * AGUARDANDO_LIBERACAO_ENVIO; this is checked on the table rows before reloading. Leaving the
	 * date dialog without a date aborts.
	 */
	protected void actionAlterarDataEmissaoCompetencia() {
		if(Validate.isEmpty(this.table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e");
			return;
		}
		final ArrayList<PesquisaNotaFiscal> notas = this.table.getSelectedItens();
		
		for(PesquisaNotaFiscal nf : notas) {
			if(!NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nf.getNfseStatus())
				&&	!NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfseStatus())) {
				MessagesDialog.informMessage(this, "Somente notas que ainda não foram enviadas podem ter a sua Data de Emissão e Competência alteradas.");
				return;
			}
		}

		jdaap.gui.messages.DateDialog dd = new DateDialog(this, "Data", "Informe a nova Data de Emissão e Competência");

		if(dd.getDate() == null) {
			MessagesDialog.informMessage(this, "Informe a Nova Data de Emissão e Competência");
			return;
		}
		
		final java.util.Date date = dd.getDate();
		
		final Loader loader = new Loader(this)
		{
			
			public void executaAtividade(Object obj) throws GuiException
			{
				try
				{
					ArrayList<NotaFiscal> nfs = FramePesquisa.with().findByOthersFields(new NotaFiscal(), Session.getUsuario(), " nf.id_nota_fiscal in (" + StringUtil.commafyIds(notas, "idNotaFiscal") + ") ", null, null);
					
					// The notes are changed in memory and saved together with updateAll. The
					// competence column shows only the month and year of the new date.
					for(NotaFiscal nf : nfs) {
						nf.setDataEmissao(new Timestamp(date.getTime()));
						nf.setDataCompetencia(new java.sql.Date(date.getTime()));
						
						nf.setDadosBasicos(Session.getUsuario(), false);
					}
					FramePesquisa.with().updateAll(nfs, Session.getUsuario());
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
			}
			
			public String getStringItem(Object obj, final int index)
			{
				return "Alterando a data...";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		
		loader.execute();
	}
	
	/**
	 * Sends each selected note for immediate processing, one note per Loader step, with cancelling
	 * disabled once the run starts. The gateway comes from the note's company, not from the note
	 * or the filter. Companies on the DSF standard, and Manager SaaS gateways with sequential
	 * sending, are refused with an error for that note.
	 */
	protected void actionForcarProcessamentoNFSe() {
		if(Validate.isEmpty(this.table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e");
			return;
		}
		final ArrayList<PesquisaNotaFiscal> notas = this.table.getSelectedItens();
		
		String msg = "Deseja forçar o processamento da(s) "+notas.size() + " NFS-e selecionada(s)?" + 
				"\nAntes de continuar verifique alguns itens: " +
				"\n-O tomador da nota possui os dados básicos como CPF, E-mail, Endereço, Telefone preenchidos;" +
				"\n-Algumas prefeituras validam o formato de campos como telefone, celular Nº preenchidos;" +
				"\n\nEsta operação poderá demorar um certo tempo.";
		
		if(!(MessagesDialog.confirmMessage(this, "Confirmação", msg))) {
			return;
		}
		
		Loader loader = new Loader(this, notas) {
			
			public void executaAtividade(Object obj) throws GuiException {
				try {
					NotaFiscal nota = FramePesquisa.with().findByOnlyPrimaryKey(new NotaFiscal(((PesquisaNotaFiscal)obj).getIdNotaFiscal()), Session.getUsuario());
					 
					NotaFiscalEmpresa empresa = FramePesquisa.with().findById(NotaFiscalEmpresa.class, nota.getIdNotaFiscalEmpresa(), Session.getUsuario());
					if(empresa.getIdNotaFiscalServicoGateway() == null) {
						throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
					}
					
					if(NotaFiscalEmpresa.DSF.equals(empresa.getPadraoNfse())) {
						throw new GenericException("No padrão DSF você precisa aguardar o envio automático das notas para manter a sequência da numeração do RPS");
					}
					
					LinkedHashSet<Integer> idEmpresas = new LinkedHashSet<Integer>();
					idEmpresas.add(empresa.getIdNotaFiscalEmpresa());
					NotaFiscalServicoGateway configGateway = FramePesquisa.with().findById(NotaFiscalServicoGateway.class, empresa.getIdNotaFiscalServicoGateway(), Session.getUsuario());
					
					if(configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null) {
						throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
					}
					
					// For Manager SaaS the company certificate is validated before any status
					// check.
					if(GatewayNotaFiscal.MANAGER_SAAS.equals(configGateway.getGateway())) {
						if(Validate.eq(configGateway.getEnvioSequencial(), 1)) {
							throw new GenericException("Notas do Manager SaaS com Envio Sequencial não podem forçar processamento. ");
						}
						with(NotaFiscalGatewayManager.class).validarCertificado(idEmpresas, configGateway, Session.getUsuario());
					}
					
					
					// Notes in these statuses are skipped without any message, and nothing is sent
					// for them.
					if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus())
							|| NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())
							|| NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())
							|| NotaFiscal.NFSE_CANCELADA_MANUALMENTE.equals(nota.getNfseStatus())
							|| NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(nota.getNfseStatus())
							|| NotaFiscal.NFSE_DESCARTADA.equals(nota.getNfseStatus())
							) {
						return;
					} 
					
					else if(!NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus()) && GatewayNotaFiscal.MANAGER_SAAS.equals(configGateway.getGateway())) {
						String msg = "";
						if(Validate.eq(configGateway.getValidarCodigoIBGECidadeTomador(), 1)) {
							if(nota.get_idCidadeTomador() == null) {
								msg += "-O perfil do tomador " + nota.get_nomeTomador() + " não possui uma cidade de endereço;\n";
							} else {
								if(Validate.isNullOrEmpty(nota.get_codigoIBGECidadeTomador())) {
									msg += "-O perfil do tomador " + nota.get_nomeTomador() + " não possui o código IBGE informado para a sua cidade de endereço;\n";
								}
							}
						}

						if("FISICA".equals(nota.get_tipoPessoaTomador())) {
							if(Validate.isNullOrEmpty(nota.get_cpfTomador())) {
								msg += "-O perfil do tomador " + nota.get_nomeTomador() + " não possui o CPF informado;\n";
							}
							else if(!ValidarCPF.validarCPF(nota.get_cpfTomador(), true)){
								msg += "-O perfil do tomador " + nota.get_nomeTomador() + " está com o CPF incorreto;\n";
							}							
						}
						if(!"".equals(msg)) {
							MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, msg);
							return;
						}
					}
					
					FramePesquisa.with(NotaFiscalGatewayManager.class).processar(nota, configGateway, Session.getUsuario());
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FramePesquisaNotaFiscal.this, e.getMessage());
				}
			}
			
			// Progress shows the taker name and position, for example 'Tomador: name (2/5)'.
			public String getStringItem(Object obj, final int index) {
				PesquisaNotaFiscal nota = (PesquisaNotaFiscal)obj;
				return "Tomador: " + nota.get_nomeTomador() + " ("+ (index+1) +"/"+notas.size()+")";
			}
			@Override
			public void finish() {
				pesquisar();
			}
			
		}; 
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	
	/**
	 * Removes selected notes from their lot, reloading them first with one IN query. Notes without
	 * a lot are skipped. Notes that already have a numero are not removed; their messages are
	 * gathered in erros and shown together after refreshCampos in finish. A failure inside
	 * removerNotaFiscaldoLote is shown at once instead.
	 */
	protected void removerNotasdoLote() {
		final ArrayList<PesquisaNotaFiscal> selecionadas = this.table.getSelectedItens();
		if(Validate.isEmpty(selecionadas)) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e");
			return;
		}
		ArrayList<NotaFiscal> notas = new ArrayList<NotaFiscal>(0);
		try {
			notas.addAll(with().findByOthersFields(new NotaFiscal(), Session.getUsuario(), " nf.id_nota_fiscal in (" + StringUtil.commafyIds(selecionadas, "idNotaFiscal") + ") ", null, null));
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		}
	
		StringBuilder erros = new StringBuilder("");
		Loader loader = new Loader(this, notas){
			public void executaAtividade(Object obj) throws GuiException {
				NotaFiscal nota = (NotaFiscal)obj;
				if(nota.getIdNotaFiscalLote() == null) {
					return;
				}
				
				
				// The throw is caught right away, which turns the check into a message appended to
				// erros.
				try {
					if(nota.getNumero() != null) {
						throw new Exception("A nota " + nota.getIdNotaFiscal() + " já possui cadastro no integrador. \n ");
					}
				} catch(Exception e){
					erros.append(e.getMessage());
					return;
				}
				
				try{
					with(NotaFiscalManager.class).removerNotaFiscaldoLote(nota, Session.getUsuario());					
				} catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscal.this, e);
				}
				
			}
			
			public void finish(){
				refreshCampos();
				if(!Validate.isNullOrEmpty(erros.toString())){
					MessagesDialog.errorMessage(erros.toString());
				}
			}
		};
		
		loader.execute();
			 
	}
	
	
	/**
	 * Builds the lot popup with three items: lot search, lot detail and removal of notes from
	 * their lot. It uses this.window as owner, unlike the other popups.
	 */
	private void criarButtonOpcoesLote() {
		this.btOpcoesLote = new ButtonPopUp(this.window, "Opções de Lote");
		
		
		this.btOpcoesLote.addMenuItem("Controle de Lotes",  "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionConsultarLotes();				
			}
		});

		this.btOpcoesLote.addMenuItem("Detalhar Lote",  "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDetalharLote();
			}
		});
		
		this.btOpcoesLote.addMenuItem("Remover NFS-e do Lote", "", new AbstractAction(){

			@Override
			public void actionPerformed(ActionEvent e) {
				removerNotasdoLote();	
			}
			
		});
		
		this.btOpcoesNFSe.hideNoItens();
	}
	
	
	/**
	 * Builds the Opções and Ajustes popups. The second argument of each addMenuItem is the
	 * permission key for that item, and hideNoItens is called after all items are added.
	 */
	private void criarButtonOpcoes() {
		this.btOpcoesNFSe = new ButtonPopUp(this, "Opções");
		
		this.btAjustes = new ButtonPopUp(this, "Ajustes");
		
		this.btOpcoesNFSe.addMenuItem("Liberar para transmissão","modulo.nfse.nota.fiscal.liberar.para.transmissao", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					// The checked exceptions of the release action are shown in an error dialog
					// here.
					actionLiberarNFSEParaEnvio();
				} catch (GenericException | RemoteException e1) {
					MessagesDialog.errorMessage(e1.getMessage());	
				}
			}
		});
		
		this.btOpcoesNFSe.addMenuItem("Solicitar Cancelamento", "modulo.nfse.nota.fiscal.cancelar", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSolicitarCancelamentoNFSE();
			}
		});
		
		this.btOpcoesNFSe.addMenuItem("Forçar processamento", "modulo.nfse.nota.fiscal.forcar.processamento", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionForcarProcessamentoNFSe();
			}
		});
		

		this.btOpcoesNFSe.addMenuItem("Resolver situação", "modulo.nfse.nota.fiscal.resolver", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionResolverNFSE();
			}
		});
		
		this.btOpcoesNFSe.addMenuItem("Descartar Notas", "modulo.nfse.nota.fiscal.descartar", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSolicitarDescarteNFSE();
			}
		});
		
		this.btAjustes.addMenuItem("Alterar Data de Emissão e Competência", "modulo.nfse.nota.fiscal.alterar.data.emissao.competencia", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAlterarDataEmissaoCompetencia();
			}
		});

		this.btOpcoesNFSe.addMenuItem("<html><font color='red'>Cancelamento manual</font></html>", "modulo.nfse.nota.fiscal.cancelamento.manual", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancelamentoManual();
			}
		});
		
		
		this.btAjustes.addMenuItem("Registrar numeração nas transações","modulo.nfse.nota.fiscal.registrar.numeracao.transacao", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionRegistrarNumeracaoTransacao();
			}
		});
		
	
		this.btOpcoesNFSe.addSeparator();
		this.btOpcoesNFSe.addMenuItem("Imprimir PDF", "modulo.nfse.nota.fiscal.imprimir.pdf", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDownloadPDFNFSE();
			}
		});
		
		
		
		this.btOpcoesNFSe.hideNoItens();
		this.btAjustes.hideNoItens();
	}
	

}
