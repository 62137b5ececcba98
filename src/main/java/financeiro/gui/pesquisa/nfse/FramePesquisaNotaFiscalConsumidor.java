/*
 * Searches consumer invoice records (NotaFiscalConsumidor) in a filterable table and runs status
 * actions on the selected rows. initComponents replaces the base search panel with the filter
 * fields. getQuery, getWhere, getOrderByDefault and getFieldsSearch supply SQL built from the
 * entity select and from those fields, sharing the aliases nfe, pf_tomador and nf_prod. Most
 * actions check the selection, ask for confirmation or a reason where needed, and do their work
 * inside a Loader whose finish usually calls pesquisar to reload the table. Status changes are
 * either written directly with update or delegated to NotaFiscalConsumidorManager calls such as
 * processar, forcarResolve and liberarNotasParaTransmissao.
 */
package financeiro.gui.pesquisa.nfse;

import base.beansutils.ValidarCNPJ;
import base.beansutils.ValidarCPF;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.cadastros.perfil.FrameCadastroPerfil;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.lov.EstadoLov;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalConsumidor;
import financeiro.gui.cadastros.nfse.FrameWizardGerarNotaFiscal;
import financeiro.gui.components.combo.nfse.ComboNfseStatus;
import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.gui.lov.NotaFiscalProdutoLov;
import financeiro.gui.table.renderers.NotaFiscalServicoNaturezaTributacaoCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalServicoTipoTributacaoCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.manager.nfse.NotaFiscalConsumidorManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;
import financeiro.persistencia.tables.nsfe.NotaFiscalSequencia;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;

import swa.persistency.exceptions.GenericException;

/**
 * Component fields are assigned in initComponents, not at their declarations, so the constructor
 * can touch them only after the base constructor has run that method.
 */
@Permissao(type = "FORM", value = "modulo.nfe.nota.fiscal.pesquisa")
public class FramePesquisaNotaFiscalConsumidor extends FramePesquisa {

	protected boolean notificouVencimentoCertificado = false;
	protected Tabbed tab;
	protected Panel panelFiltroNfe;
	protected NotaFiscalProdutoLov tfIdNotaFiscalProduto;
	protected PerfilLov tfPerfil;
	protected NotaFiscalEmpresaLov tfEmpresa;
	protected Botao btFinanceiroIndividual, btDadosTomador;
	protected IntTextField tfCodigo;
	protected Combo tfOrdenarPor;
	protected ComboNfseStatus tfStatusNFe;
	/**
	 * The emission and authorization pairs form inclusive day ranges in getWhere; a start or end
	 * left empty leaves that side of the range open.
	 */
	protected SQLData 	tfDataNfeEmissaoIni,
						tfDataNfeAutorizacaoIni,
						tfDataNfeCancelamentoIni,
						tfDataNfeEmissaoFim,
						tfDataNfeAutorizacaoFim,
						tfDataNfeCancelamentoFim;
	/**
	 * The first five boxes exclude rows when ticked; the last one instead restricts the result to
	 * rows currently flagged as processing.
	 */
	protected Check tfNaoListarAutorizadas, 
					tfNaoListarCanceladas,
					tfNaoListarRejeitadas,
					tfNaoListarDescartadas,
					tfNaoListarNotasInativas,
					tfSomenteEmProcessamento;
	protected Botao btGerarNfe, btConsultarSituacaoNfe, btVisualizarNfe;
	protected ButtonPopUp btOpcoesNFe;
	/**
	 * Placed in the search panel but never read by getWhere; changeState reapplies setState(false)
	 * to it every time the form state changes.
	 */
	protected SQLData tfVencimentoCertificado;
	protected EstadoLov tfEstado;

	public FramePesquisaNotaFiscalConsumidor(Window owner, boolean modal) {
		super(owner, modal);
		// These lines depend on initComponents having run inside super. They seed the emission
		// filter with DateUtil's first-day and last-day adjustments of the current calendar, so
		// the first search covers that span rather than every note.
		tfDataNfeEmissaoIni.setDate(new Date(DateUtil.withFirstDay(Calendar.getInstance()).getTimeInMillis()));
		tfDataNfeEmissaoFim.setDate(new Date(DateUtil.withLastDay(Calendar.getInstance()).getTimeInMillis()));
		
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	@Override
	public void changeState(boolean not) {
		// The base state change runs first, then the certificate date gets setState(false)
		// whatever the requested state; the null check lets a call arrive before initComponents
		// has created the field.
		super.changeState(not);
		if(tfVencimentoCertificado == null){
			return;
		}
		tfVencimentoCertificado.setState(false);
	}

	@Override
	public void constructMenu(JMenuBar menuBar, Window owner) {
		super.constructMenu(menuBar, owner);
	}
	
	/**
	 * Maps the ordering combo to an ORDER BY fragment; for example the TOMADOR key yields " order
	 * by  pf_tomador.nome asc". The combo built in initComponents offers exactly these three keys,
	 * and the columns rely on the nfe and pf_tomador aliases of the select this fragment is
	 * appended to.
	 */
	protected String getOrderByDefault(){
		String order = " order by  ";
		
		if("DATA_EMISSAO".equals(tfOrdenarPor.getValue())){
			order = order + "nfe.data_emissao desc";
		}else if("TOMADOR".equals(tfOrdenarPor.getValue())){
			order = order + "pf_tomador.nome asc";
		}else if("SITUACAO".equals(tfOrdenarPor.getValue())){
			order = order + "nfe.nfe_status asc";
		}
		
		return order;
	}

	/* (non-Javadoc)
	 * @see base.gui.pesquisa.FramePesquisa#initComponents()
	 */
	@Override
	public void initComponents() {
		// Must run first: panelSearch, tfSearch, table, btBuscar and panelSouth are used below but
		// are not created in this class.
		super.initComponents();
		initTelaInfo("Controle de NF-e", "Controle de NF-e...", "nfse_40.png");		
		
		tab = new Tabbed();
		
		tfCodigo = new IntTextField();
		// Each semicolon-separated entry starts with the key that getOrderByDefault compares, so
		// renaming a key here needs the same change there.
		tfOrdenarPor = new Combo("DATA_EMISSAO,Por Data de Emissão;TOMADOR,Por Tomador;SITUACAO,Por Situação;");
		tfIdNotaFiscalProduto = new NotaFiscalProdutoLov(this);
		tfIdNotaFiscalProduto.hideEditButton();
		tfEmpresa = new NotaFiscalEmpresaLov();
		tfEstado = new EstadoLov();
		tfEstado.hideEditButton();
		tfPerfil = new PerfilLov();
		tfPerfil.hideEditButton();
		tfStatusNFe = new ComboNfseStatus();
		tfDataNfeEmissaoIni = new SQLData();
		tfDataNfeAutorizacaoIni = new SQLData();
		tfDataNfeCancelamentoIni = new SQLData();
		tfDataNfeEmissaoFim = new SQLData();
		tfDataNfeAutorizacaoFim = new SQLData();
		tfDataNfeCancelamentoFim = new SQLData();
		tfNaoListarAutorizadas = new Check("Não listar autorizadas.");
		tfNaoListarCanceladas = new Check("Não listar canceladas.");
		tfNaoListarRejeitadas = new Check("Não listar rejeitadas.");
		tfNaoListarDescartadas = new Check("Não listar descartadas.");
		tfNaoListarNotasInativas = new Check("Não listar inativas.");
		tfSomenteEmProcessamento = new Check("Somente em processamento agora.");
		tfVencimentoCertificado = new SQLData(this);
		
		// Authorized, cancelled, discarded and inactive notes start hidden while rejected ones
		// start visible. With these defaults getWhere appends not in ('XXX' , 'AUTORIZADA',
		// 'CANCELADA', 'CANCELADA_MANUALMENTE', 'DESCARTADA') plus the situacao <> 'INATIVA' test.
		tfNaoListarAutorizadas.setSelected(true);
		tfNaoListarCanceladas.setSelected(true);
		tfNaoListarDescartadas.setSelected(true);
		tfNaoListarNotasInativas.setSelected(true);
		
		tfPerfil.setPreferredSize(320);
		tfSearch.setPreferredSize(320,25);
		
		tfIdNotaFiscalProduto.setPreferredSize(200);			
		tfDataNfeEmissaoIni.setPreferredSize(100);	
		tfDataNfeEmissaoFim.setPreferredSize(100);	
		tfDataNfeAutorizacaoFim.setPreferredSize(100);	
		tfDataNfeAutorizacaoIni.setPreferredSize(100);
		tfDataNfeCancelamentoIni.setPreferredSize(100);	
		tfDataNfeCancelamentoFim.setPreferredSize(100);	
		tfCodigo.setPreferredSize(100);	
		
		// The base layout of panelSearch is discarded, so the inherited tfSearch and btBuscar must
		// be added back below or they would vanish from the form.
		panelSearch.removeAll();
		
		// Rows 0 to 2 hold label and field pairs. Columns 0 to 3 carry search text, product,
		// status and internal code. Columns 4 to 9 carry tomador, the emission and authorization
		// ranges, the certificate date and ordering. Company, state and the search button sit
		// lower on the right.
		panelSearch.add(Label.with("Busca:"), label().line(0).col(0));
		panelSearch.add(tfSearch, grid().line(0).col(1).fill().west().width(3));
		
		panelSearch.add(Label.with("Tomador:"), label().line(0).col(4));
		panelSearch.add(tfPerfil, grid().line(0).col(5).width(5).fill().west().expandHorizontal());
		
		panelSearch.add(Label.with("Produto:"), label().line(1).col(0));
		panelSearch.add(tfIdNotaFiscalProduto, grid().line(1).col(1).fill().west().expandHorizontal().width(3));
		
		panelSearch.add(Label.with("NFS-e Status:"), label().line(2).col(0));
		panelSearch.add(tfStatusNFe, grid().line(2).col(1).fill().west());
		
		panelSearch.add(Label.with("Cód. Int.:"), label().line(2).col(2));
		panelSearch.add(tfCodigo, grid().line(2).col(3).fill().west());
		
		panelSearch.add(Label.with("Emissão:"), label().line(1).col(4));
		panelSearch.add(tfDataNfeEmissaoIni, grid().line(1).col(5).west().fill());
		panelSearch.add(Label.with("Até:"), label().line(1).col(6));
		panelSearch.add(tfDataNfeEmissaoFim, grid().line(1).col(7).west());
		panelSearch.add(Label.with("Venc. Certificado:"), label().line(1).col(8));
		panelSearch.add(tfVencimentoCertificado, grid().line(1).col(9).west().fill());
		
		panelSearch.add(Label.with("Autorização:"), label().line(2).col(4));
		panelSearch.add(tfDataNfeAutorizacaoIni, grid().line(2).col(5).fill().west());
		panelSearch.add(Label.with("Até:"), label().line(2).col(6));
		panelSearch.add(tfDataNfeAutorizacaoFim, grid().line(2).col(7).west());
		panelSearch.add(Label.with("Ordenar:"), label().line(2).col(8));
		panelSearch.add(tfOrdenarPor, grid().line(2).col(9).west().fill());
		
		panelSearch.add(Label.with("Empresa:"), label().line(3).col(6).northEast());
		panelSearch.add(tfEmpresa, grid().line(3).col(7).northWest().fill().width(3));
		panelSearch.add(Label.with("Estado:"), label().line(4).col(6).northEast());
		panelSearch.add(tfEstado, grid().line(4).col(7).northWest().fill().width(3));
		panelSearch.add(btBuscar, grid().line(5).col(9).northWest().fill());
		
		// The empty panel in the first row takes the spare width, keeping the checkboxes packed to
		// the left of the bordered box.
		Panel pchecks = Panel.withBorderedTitle("Filtros");
		pchecks.add(tfNaoListarAutorizadas, grid().pos(0,0).west());
		pchecks.add(tfNaoListarCanceladas, grid().pos(0,1).west());
		pchecks.add(tfNaoListarRejeitadas, grid().pos(0,2).west());
		pchecks.add(new Panel(), grid().pos(0,5).west().expandHorizontal());
		
		pchecks.add(tfNaoListarDescartadas, grid().pos(1,0).west());
		pchecks.add(tfNaoListarNotasInativas, grid().pos(1,1).west());
		pchecks.add(tfSomenteEmProcessamento, grid().pos(1,2).west());
		
		// The Filtros box spans rows 3 and 4 and five columns from column 1, beside the company
		// and state fields that start at column 6.
		panelSearch.add(pchecks, grid().line(3).col(1).height(2).width(5).west().expandHorizontal());
		
		// Footer totals: each pairs a caption with a TotalColumnSoma given a property name of the
		// row objects.
		table.addTotalColumn("Valor Serviços",new TotalColumnSoma("valorServicos"));
		table.addTotalColumn("Base Cálculo",new TotalColumnSoma("valorBaseCalculo"));
		table.addTotalColumn("Valor Deduções",new TotalColumnSoma("valorDeducoes"));
		table.addTotalColumn("Desc. Incond.",new TotalColumnSoma("valorDescontoIncondicionado"));
		table.addTotalColumn("Desc. Cond.",new TotalColumnSoma("valorDescontoCondicionado"));
		table.addTotalColumn("Valor ISS",new TotalColumnSoma("valorIss"));
		table.addTotalColumn("Valor ISS Retido",new TotalColumnSoma("valorIssRetido"));
		table.addTotalColumn("Desc. Conc.", new TotalColumnSoma("valorDescontosConcedidosTransacao"));
		table.addTotalColumn("Enc. Rec.", new TotalColumnSoma("valorEncagosRecebidosTransacao"));
		// F3, on key release, opens the record information window, but only when
		// getOnlySelectedItem returns a row.
		table.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				if(e.getKeyCode() == KeyEvent.VK_F3 && table.getOnlySelectedItem() != null){
					new FrameSobreEsteRegistro(FramePesquisaNotaFiscalConsumidor.this, table.getOnlySelectedItem());
				}
			};
		});
		
		// Enter opens the individual financial form for the selected note; the isEditing test
		// keeps the Enter that ends a cell edit from also opening it.
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				if(e.getKeyCode() == KeyEvent.VK_ENTER && !table.isEditing()){
					actionFinanceiroIndividual();
				}
			}
		});
		// A double-click goes to the same detail action as the Detalhar button.
		table.addMouse2Click(new IChangeSelection() {
			public void onChangeSelection() {
				actionDetalharNfe();
			}
		});
		
		table.addMouse1Click(new IChangeSelection() {
			public void onChangeSelection() {
			}
		});
		
		// Buttons and menu items only delegate to the action methods below, which also serve the
		// table shortcuts, so each behaviour has a single implementation.
		btFinanceiroIndividual = new Botao(this, "Finan. Individual", "", 'F', "cadastro.financeiro.pagador");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionFinanceiroIndividual();
			}
		});
		
		btDadosTomador = new Botao(this, "Dados Tomador", "", 'T', "perfil.cadastro");
		btDadosTomador.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDadosTomador();
			}
		});
		
		btGerarNfe = new Botao(this, "Nova NF-e", null, 'N', "modulo.nfe.nota.fiscal.gerar.nfe");;
		btGerarNfe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionGerarNfe();
			}
		});
		
		btVisualizarNfe = new Botao(this, "Detalhar", null, 'D', "modulo.nfe.nota.fiscal.editar.nfe");
		btVisualizarNfe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDetalharNfe();
			}
		});
		
		// The separator added later divides entries that change or process notes from entries that
		// produce output (PDF, e-mail, TX2 data).
		btOpcoesNFe = new ButtonPopUp(this, "Opções");
		btOpcoesNFe.addMenuItem("Liberar para transmissão",
								"modulo.nfe.nota.fiscal.liberar.para.transmissao", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionLiberarNFEParaEnvio();
			}
		});
		
		btOpcoesNFe.addMenuItem("Solicitar Cancelamento",
								"modulo.nfe.nota.fiscal.cancelar", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSolicitarCancelamentoNFE();
			}
		});
		
		btOpcoesNFe.addMenuItem("Solicitar Descarte",
								"modulo.nfe.nota.fiscal.descartar", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSolicitarDescarteNFE();
			}
		});
		
		
		btOpcoesNFe.addMenuItem("Forçar processamento",
								"modulo.nfe.nota.fiscal.forcar.processamento", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionForcarProcessamentoNFe();
			}
		});
		
		
		btOpcoesNFe.addMenuItem("Resolver situação",
								"modulo.nfe.nota.fiscal.resolver", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionResolverNFE();
			}
		});
		
		btOpcoesNFe.addMenuItem("Alterar Data de Emissão",
								"modulo.nfe.nota.fiscal.alterar.data.emissao.competencia", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAlterarDataEmissaoCompetencia();
			}
		});
		
		btOpcoesNFe.addMenuItem("<html><font color='red'>Cancelamento manual</font></html>",
								"modulo.nfe.nota.fiscal.cancelamento.manual", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancelamentoManual();
			}
		});
		
		btOpcoesNFe.addSeparator();
		
		btOpcoesNFe.addMenuItem("Imprimir PDF", "modulo.nfe.nota.fiscal.imprimir.pdf", null, new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDownloadPDFNFE();
			}
		});
		btOpcoesNFe.addMenuItem("Enviar PDF por e-mail", "modulo.nfe.nota.fiscal.enviar.email", null, new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionEnviarEmailNFE();
			}
		});
		
		// actionVisualizarTx2 is static and cannot read this table, so the selected note and this
		// window are resolved here and passed in.
		btOpcoesNFe.addMenuItem("Visualizar Dados do TX2", "modulo.nfe.nota.fiscal.visualizar.tx2", null, new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(table.getOnlySelectedItem() == null){
					MessagesDialog.informMessage(FramePesquisaNotaFiscalConsumidor.this, "Selecione uma Nota Fiscal para visualizar o Tx2.");
					return;
				}
				actionVisualizarTx2((NotaFiscalConsumidor)table.getOnlySelectedItem(), FramePesquisaNotaFiscalConsumidor.this);
			}
		});
		
		btOpcoesNFe.hideNoItens();
		  
		panelSouth.add(btGerarNfe);
		panelSouth.add(btVisualizarNfe);
		panelSouth.add(btOpcoesNFe);
		panelSouth.add(btFinanceiroIndividual);
		panelSouth.add(btDadosTomador);
		panelSouth.setVisible(true);
	}
	
	
	/**
	 * Sends the whole selection to registrarNumeracaoTransacao in one manager call with cancelling
	 * turned off. Because finish is empty, the table is not reloaded afterwards, unlike most
	 * actions here.
	 */
	protected void actionRegistrarNumeracaoTransacao(){
		
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(FramePesquisaNotaFiscalConsumidor.this, "Selecione as NF-es para registrar a numeração nas transações.");
			return;
		}
		
		Loader loader = new Loader(FramePesquisaNotaFiscalConsumidor.this) {
			
			public void finish() {
				
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
				try{
					with(NotaFiscalConsumidorManager.class).registrarNumeracaoTransacao(table.getSelectedItens(), Session.getUsuario());
					
				}catch(Exception e){
					// Exceptions are printed and shown here rather than rethrown, so the Loader
					// never receives the failure; the other actions follow the same pattern.
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Registrando numeração...";
			}
			
		};
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	
	/**
	 * The table row carries only the tomador's id, so the full profile is loaded by primary key
	 * before its form opens. Failures are printed to the console and shown to the user.
	 */
	protected void actionDadosTomador(){
		NotaFiscal tr = (NotaFiscal)table.getOnlySelectedItem();
		if(tr == null){
			MessagesDialog.informMessage(FramePesquisaNotaFiscalConsumidor.this, "Selecione uma NFS-e primeiro");
			return;
		}
		
		try{
			Perfil p = new Perfil();
			p.setIdPerfil(tr.getIdPerfilTomador());
			p = with().findByOnlyPrimaryKey(p, Session.getUsuario());
			FrameCadastroPerfil fp = new FrameCadastroPerfil(this, false);
			fp.setObjeto(p);
			GuiSecurity.show(this, fp);
			
		}catch(Exception e){
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	/**
	 * Unlike actionDadosTomador, no profile is read from the database: a Perfil carrying only the
	 * id and name copied from the row is handed to the financial form. Reached from the button and
	 * from Enter on the table.
	 */
	protected void actionFinanceiroIndividual(){
		NotaFiscal tr = (NotaFiscal)table.getOnlySelectedItem();
		if(tr == null){
			MessagesDialog.informMessage(FramePesquisaNotaFiscalConsumidor.this, "Selecione uma NFS-e primeiro");
			return;
		}
		
		Perfil p = new Perfil();
		p.setIdPerfil(tr.getIdPerfilTomador());
		p.setNome(tr.get_nomeTomador());
        FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this,false,p);
        GuiSecurity.show(this, fp);
	}

	@Override
	public void carregaPermissoes() {
		super.carregaPermissoes();
	}
	
	/**
	 * The base select comes from the entity's toSelect; the SQL fragments in this class assume it
	 * defines the nfe, pf_tomador and nf_prod aliases.
	 */
	protected String getQuery() {
		return new NotaFiscalConsumidor().toSelect();
	}
	
	protected Integer getLimit(){
		return null;
	}

	protected Class<NotaFiscalConsumidor> getClasse() {
		return NotaFiscalConsumidor.class;
	}
	
	/**
	 * Each CellConfig gives a header, a row property and a width. Headers matter beyond display:
	 * updateRenderers finds columns by header text, so of its branches only Situação, Nº NF-e and
	 * Tomador CPF match this list.
	 */
	public ArrayList<CellConfig> getColumnsConfig(){
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.","$nr",50));
		columns.add(new CellConfig("Série","serieDocFiscal",70));
		columns.add(new CellConfig("Nº NF-e","numeroDocFiscal",90));
		columns.add(new CellConfig("ID","idNotaFiscalConsumidor",80));
		columns.add(new CellConfig("Situação","nfeStatus",110));
		columns.add(new CellConfig("Tomador Nome ","_nomeTomador",200));
		columns.add(new CellConfig("UF","_UFTomador",35));
		columns.add(new CellConfig("Tomador CPF","_cpfTomador",90));
		columns.add(new CellConfig("Valor Nota","valorTotal",75));
		columns.add(new CellConfig("Valor Prod.","valorTotalProdutos",75));
		columns.add(new CellConfig("Dt. Emissão","dataEmissao",80));
		columns.add(new CellConfig("Chave","codigoChaveAcesso",180));
		columns.add(new CellConfig("Transacao","idTransacao",80));
		
		return columns;
	}

	/**
	 * Renderers are chosen by the header text taken from the table model. Each renderer is
	 * attached only when its header is present, which keeps JTable.getColumn from throwing
	 * IllegalArgumentException for an unknown identifier.
	 */
	public void updateRenderers() {

		ArrayList<String> cols = new ArrayList<String>(); 
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		
		if(cols.contains("Competência")){
			table.getColumn("Competência").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		}
		
		
		if(cols.contains("Situação")){
			table.getColumn("Situação").setCellRenderer(new NotaFiscalStatusCellRenderer());
		}
		
		if(cols.contains("Nat. Trib.")){
			table.getColumn("Nat. Trib.").setCellRenderer(new NotaFiscalServicoNaturezaTributacaoCellRenderer());
		}
		
		if(cols.contains("Tipo Trib.")){
			table.getColumn("Tipo Trib.").setCellRenderer(new NotaFiscalServicoTipoTributacaoCellRenderer());
		}
		
		if(cols.contains("Statusss")){
			table.getColumn("Status").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					
					if(row  < 0 || row >= ((TableBase)table).getDados().size()){
						return comp;
					}

					NotaFiscalConsumidor nf = (NotaFiscalConsumidor)((TableBase)table).getDados().get(row);
					
					String icone = "report_aguardando.gif";
					String tooltip = "Aguardando execução...";
					if(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO.equals(value.toString())){
						icone = "report_sucess.gif";
						tooltip = "Processamento concluído...";
					}else if(Validate.eq(nf.getProcessando(), 1)){
						icone = "report_execucao.gif";
						tooltip = "Nota sendo processada...";
					}
					
					setIcon(Imagens.getInstance().createIcon(icone));
					setToolTipText(tooltip);
					setText("");
					setHorizontalAlignment(JLabel.CENTER);
					setBackground(Color.white);
					
					return comp;
				}
			});
		}
		
		// Fixed background tint for the product value column, applied whether or not the row is
		// selected.
		if(cols.contains("Valor Produtos")){
			table.getColumn("Valor Produtos").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					comp.setBackground(new Color(237,251,212));
					return comp;
				}
			});
		}
		
		// Colours the invoice number by status. A number on a row whose status is not
		// NFE_AUTORIZADA shows light red, an authorized row shows light green, and a null or empty
		// number shows white. For example, number 120 on a rejected row is red.
		if(cols.contains("Nº NF-e")){
			table.getColumn("Nº NF-e").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					
					if(value != null){
						String numero = String.valueOf(value);
						
						if(Validate.isNullOrEmpty(numero)){
							comp.setBackground(Color.white);
							return comp;
						}
						
						// The row object is read from getDados with the view row index, so that
						// its status can be checked.
						NotaFiscalConsumidor nf = (NotaFiscalConsumidor)((TableBase)table).getDados().get(row);
						
						if(!Validate.isNullOrEmpty(numero) && !NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nf.getNfeStatus())){
							comp.setBackground(GuiUtil.getVermelhoClaro());
						}else if(NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nf.getNfeStatus())){
							comp.setBackground(GuiUtil.getVerdeClaro());
						}else{
							comp.setBackground(Color.white);
						}
						
					}else{
						comp.setBackground(Color.white);
					}
					
					return comp;
				}
			});
		}
		
		// A CPF that fails ValidarCPF.validarCPF turns the cell light red; valid or null values
		// keep the base background.
		if(cols.contains("Tomador CPF")){
			table.getColumn("Tomador CPF").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					if(value != null){
						String cpf = String.valueOf(value);
						if(!ValidarCPF.validarCPF(cpf, true)){
							comp.setBackground(GuiUtil.getVermelhoClaro());
						}
					}
					
					return comp;
				}
			});
		}
		
		// The same rule applies to e-mail, using Validate.isValidEmail.
		if(cols.contains("Tomador E-mail")){
			table.getColumn("Tomador E-mail").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					
					if(value != null){
						String email = String.valueOf(value);
						
						if(!Validate.isValidEmail(email)){
							comp.setBackground(GuiUtil.getVermelhoClaro());
						}
					}
					
					return comp;
				}
			});
		}
		
		// One formatter serves the next three columns: digit grouping plus two to four decimals,
		// so 5 renders as 5.00 and 0.025 as 0.025, with separators taken from the default locale.
		final DecimalFormat df = new DecimalFormat("#,###,##0.00##");
		if(cols.contains("Alíq. ISS")){
			table.getColumn("Alíq. ISS").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					// Values in these columns must be Double, since the cast fails on any other
					// type; null is shown as 0.00. The formatted string, not the number, goes to
					// the base renderer, so this format is what appears.
					Double valor = 0.0;
					if(value != null){
						valor = (Double)value;
					}
					String str = df.format(valor);
					
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
					
					comp.setBackground(new Color(248,230,225));
					
					return comp;
				}
			});
		}
		
		// Same Double rule, formatting and tint as the ISS rate column.
		if(cols.contains("Fator Ded. Base Cal.")){
			table.getColumn("Fator Ded. Base Cal.").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					Double valor = 0.0;
					if(value != null){
						valor = (Double)value;
					}
					String str = df.format(valor);
					
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
					
					comp.setBackground(new Color(248,230,225));
					
					return comp;
				}
			});
		}
		
		if(cols.contains("Perc. Red. Base Cal.")){
			table.getColumn("Perc. Red. Base Cal.").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					Double valor = 0.0;
					if(value != null){
						valor = (Double)value;
					}
					String str = df.format(valor);
					
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
					
					comp.setBackground(new Color(248,230,225));
					
					return comp;
				}
			});
		}
		
		if(cols.contains("Valor ISS Retido")){
			table.getColumn("Valor ISS Retido").setCellRenderer(new ColumnRenderer() {
				
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					
					// A null value is replaced by 0.0 before the base renderer formats it.
					Component comp = super.getTableCellRendererComponent(table, value == null ? 0.0 : value, isSelected, hasFocus, row, column);
					
					comp.setBackground(new Color(242,251,252));
					
					return comp;
				}
			});
		}
		
		
		if(cols.contains("Situação Geral")){
			table.getColumn("Situação Geral").setCellRenderer(new StatusCellRenderer());
		}
	}
	
	protected Dimension getTablePreferedSize() {
		return new Dimension(750,250);
	}

	/**
	 * Column expressions returned to the base class. They cover tomador identity and contact
	 * fields, the product description, and the note's id, product, batch, number, status and
	 * return fields, using the same aliases as getWhere.
	 */
	protected String[] getFieldsSearch() {
		return new String[]{"pf_tomador.nome",
							"pf_tomador.cpf",
							"pf_tomador.rg",
							"pf_tomador.cnpj",
							"pf_tomador.tipo_pessoa",
							"pf_tomador.email",
							"pf_tomador.nome_impressao",
							"nf_prod.descricao",
							"nfe.id_nota_fiscal_consumidor",
							"nfe.id_nota_fiscal_produto",
							"nfe.lote",
							"nfe.numero_doc_fiscal",
							"nfe.nfe_status",
							"nfe.retorno"};
	}
	
	protected boolean validaCampos() {
		return super.validaCampos();
	}
	
	/**
	 * Builds the extra WHERE text from the filter fields. Every clause begins with AND, so the
	 * result suits appending after an existing condition, and an unset field adds nothing.
	 * Example: with only the default emission range and checkboxes, the result is the two
	 * date(nfe.data_emissao) bounds followed by the status NOT IN list and the INATIVA test.
	 */
	protected String getWhere() {
		
		String where = "";
		
		if(tfEmpresa.getObject() != null && tfEmpresa.getObject().getIdNotaFiscalEmpresa() != null){
			where = where + " AND nfe.id_nota_fiscal_empresa = '"+tfEmpresa.getObject().getIdNotaFiscalEmpresa()+"' ";
		}
		
		// The note has no state column, so this keeps tomadores whose profile city belongs to the
		// chosen state, through a subquery on tb_perfil joined to tb_cidade.
		if(tfEstado.getObject() != null && tfEstado.getObject().getIdEstado() != null){
			where = where + " AND nfe.id_perfil_tomador in  ("
							+ "select aa.id_perfil "
							+ "from tb_perfil aa "
							+ "join tb_cidade bb on bb.id_cidade = aa.id_cidade "
							+ "where bb.id_estado = '"+tfEstado.getObject().getIdEstado()+"' "
							+ ")";
		}
		
		// An empty combo value means no status was chosen, so no status test is added.
		if(!"".equals(tfStatusNFe.getValue())){
			where  = where + " AND nfe.nfe_status = '"+tfStatusNFe.getValue()+"' ";
		}
		
		// Wrapping both sides in date() compares calendar days only, so both ends are inclusive:
		// an end date still matches a note authorized late on that same day.
		if(tfDataNfeAutorizacaoIni.getValue() != null){
			where = where + " AND date(nfe.data_autorizacao) >= date('"+tfDataNfeAutorizacaoIni.getValueAsSQLFilter()+"') ";
		}
		
		if(tfDataNfeAutorizacaoFim.getValue() != null){
			where = where + " AND date(nfe.data_autorizacao) <= date('"+tfDataNfeAutorizacaoFim.getValueAsSQLFilter()+"') ";
		}
		
		
		// The same inclusive day comparison applies to emission; the constructor pre-fills this
		// pair.
		if(tfDataNfeEmissaoIni.getValue() != null){
			where = where + " AND date(nfe.data_emissao) >= date('"+tfDataNfeEmissaoIni.getValueAsSQLFilter()+"') ";
		}
		
		if(tfDataNfeEmissaoFim.getValue() != null){
			where = where + " AND date(nfe.data_emissao) <= date('"+tfDataNfeEmissaoFim.getValueAsSQLFilter()+"') ";
		}
		
		
		// The product, tomador and internal code filters each test one column for equality and
		// apply only when a value is set.
		if(tfIdNotaFiscalProduto.getObject() != null && tfIdNotaFiscalProduto.getObject().getIdNotaFiscalProduto() != null){
			where = where + " AND nfe.id_nota_fiscal_produto = '"+tfIdNotaFiscalProduto.getObject().getIdNotaFiscalProduto()+"' ";
		}
		
		if(tfPerfil.getObject() != null && tfPerfil.getObject().getIdPerfil() != null){
			where = where + " AND nfe.id_perfil_tomador = '"+tfPerfil.getObject().getIdPerfil()+"' ";
		}
		
		if(tfCodigo.getValue() != null){
			where = where + " and nfe.id_nota_fiscal_consumidor = '"+tfCodigo.getValue()+"' ";
		}
		
		// Statuses to exclude are gathered as a comma-prefixed list; the cancelled box covers both
		// the normal and the manual cancellation statuses.
		String whereNotInStatus = "";
		
		if(tfNaoListarAutorizadas.isSelected()){
			whereNotInStatus = whereNotInStatus + ", 'AUTORIZADA'";
		}
		if(tfNaoListarCanceladas.isSelected()){
			whereNotInStatus = whereNotInStatus + ", 'CANCELADA', 'CANCELADA_MANUALMENTE'";
		}
		if(tfNaoListarRejeitadas.isSelected()){
			whereNotInStatus = whereNotInStatus + ", 'REJEITADA'";
		}
		if(tfNaoListarDescartadas.isSelected()){
			whereNotInStatus = whereNotInStatus + ", 'DESCARTADA'";
		}
		
		// This test is ANDed with the status exclusions, so ticked status boxes still apply to
		// rows that are processing.
		if(tfSomenteEmProcessamento.isSelected()){
			where = where + " and nfe.processando = 1 ";
		}
		
		// 'XXX' is a placeholder so every status above can be appended with a leading comma
		if(!"".equals(whereNotInStatus)){
			where = where + " and nfe.nfe_status not in ('XXX' "+whereNotInStatus+") ";
		}
		
		// Inactivity is a separate situacao column, not a status. actionCancelamentoManual sets it
		// to INATIVA, so a manually cancelled note is hidden by either this box or the cancelled
		// box.
		if(tfNaoListarNotasInativas.isSelected()){
			where = where + " and nfe.situacao <> 'INATIVA' ";
		}
		
		return where;
	}
	
	/**
	 * After confirmation, sends the whole selection to replicarNotas in one call. This method
	 * filters nothing itself; the confirmation only tells the user that authorized notes, and
	 * notes whose transaction is being authorized, will not be issued.
	 */
	protected void actionReplicarNfe(){
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja Cancelar manualmente.");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidor> notas = table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja criar novas notas fiscais a partir das notas selecionadas?\n"
								+ "Notas que já foram autorizadas ou de transações que estejam em processo de autorização não serão emitidas.")){
			return;
		}
		
		final Loader loader = new Loader(this) {
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
				try{
					with(NotaFiscalConsumidorManager.class).replicarNotas(notas, null,  Session.getUsuario());
					
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Replicando notas...";
			}
			
		};
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	/**
	 * Marks notes as cancelled only in this system, after a confirmation and a required reason.
	 * Nothing here calls the manager or the city hall, as the red warning in the dialog states.
	 */
	protected void actionCancelamentoManual(){
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja Cancelar manualmente.");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidor> notas = table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja Cancelar manualmente as NF-e selecionadas?\n"
				+ "<html><font color='red'>Esta opção não irá cancelar a NF-e junto a prefeitura para o seu respectivo cancelamento.</font></html>")){
			return;
		}
		
		final String motivo = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o cancelamento manual.");
		
		// An empty or dismissed prompt stops the action before any note changes.
		if(Validate.isNullOrEmpty(motivo)){
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do cancelamento manual das NF-e selecionadas.");
			return;
		}
		
		final Loader loader = new Loader(this, notas) {
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
				try{
					
					// Each note is updated on its own, so an exception stops the loop with earlier
					// notes already updated and later ones untouched.
					for(NotaFiscalConsumidor nf : notas){
						// Notes already cancelled, normally or manually, are skipped so that their
						// original reason and date are kept.
						if(!NotaFiscalConsumidor.NFE_CANCELADA.equals(nf.getNfeStatus()) && !NotaFiscalConsumidor.NFE_CANCELADA_MANUALMENTE.equals(nf.getNfeStatus())){
							nf.setMotivoCancelamento(motivo);
							nf.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
							nf.setNfeStatus(NotaFiscalConsumidor.NFE_CANCELADA_MANUALMENTE);
							nf.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
							// Clearing processando takes the note out of the processing-only
							// filter, and setting situacao to INATIVA hides it under the inactive
							// box.
							nf.setProcessando(0);
							
							nf.setSituacao("INATIVA");
							
							nf.setIdUsuarioCancelamento(Session.getUsuario().getIdUsuario());
							
							with().update(nf, Session.getUsuario());
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				// Progress text uses a one-based position; for example, index 0 of three notes
				// shows (1/3).
				return "Cancelando notas ("+(index + 1)+"/"+notas.size()+")...";
			}
			
		};
		loader.execute();
	}
	
	/**
	 * Asks a first confirmation, then asks a second question only if the selection holds a
	 * cancelled note. That single answer applies to every note passed to forcarResolve in this
	 * batch.
	 */
	protected void actionResolverNFE(){
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione a(s) NFS-e que deseja Resolver.");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidor> notas = table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja resolver a situação das notas selecionadas?")){
			return;
		}
		
		boolean hasNotasCanceladas = false;
		for(NotaFiscalConsumidor nf : notas){
			if(NotaFiscalConsumidor.NFE_CANCELADA.equals(nf.getNfeStatus()) || NotaFiscalConsumidor.NFE_CANCELADA_MANUALMENTE.equals(nf.getNfeStatus())){
				hasNotasCanceladas = true;
				break;
			}
		}
		
		// Without cancelled notes the second question is skipped and false is passed.
		final boolean isResolverNotasCanceladas = hasNotasCanceladas ? MessagesDialog.confirmMessage(this, "Confirmação", "Deseja resolver a situação das notas que estão atualmente canceladas no sistema?") : false;
		
		final Loader loader = new Loader(this, notas) {
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try{
					// obj is one item of the notas list given to the Loader, which is why it can
					// be cast to a note.
					NotaFiscalConsumidor nf = (NotaFiscalConsumidor)obj;
					
					if(NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nf.getNfeStatus())){
					}
					
					with(NotaFiscalConsumidorManager.class).forcarResolve(nf, isResolverNotasCanceladas, Session.getUsuario());
					
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Resolvendo notas ("+(index + 1)+"/"+notas.size()+")...";
			}
			
		};
		loader.execute();
	}
	
	
	/**
	 * Opens the edit form, not modal, on the row object itself; reached from the Detalhar button
	 * and a double-click.
	 */
	protected void actionDetalharNfe(){
		if(table.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione uma NFS-e.");
			return;
		}
		
		FrameCadastroNotaFiscalConsumidor frame = new FrameCadastroNotaFiscalConsumidor(this, false);
		frame.setObjeto(table.getOnlySelectedItem());
		GuiSecurity.show(this, frame);
	}
	
	/**
	 * Requires a persisted note (non-null id) and an owner window, with a separate message for
	 * each. The frame is built modal and pesquisar runs before it is shown, so it opens with its
	 * data already loaded.
	 */
	public static void actionVisualizarTx2(NotaFiscalConsumidor nota, final Window window){
		if(nota == null || nota.getIdNotaFiscalConsumidor() == null){
			MessagesDialog.informMessage(window, "Selecione uma Nota Fiscal para visualizar o Tx2.");
			return;
		}
		
		if(window == null){
			MessagesDialog.informMessage(null, "Nenhuma janela de referência informada.");
			return;
		}
		
		FrameConsultaNotaFiscalConsumidorTx2 frame = new FrameConsultaNotaFiscalConsumidorTx2(window, true, nota);
		frame.pesquisar();
		GuiSecurity.show(window, frame);
	}
	
	protected void actionGerarNfe(){
		
		// Issuing needs a fiscal sequence tied to an organization; without one the wizard is never
		// opened.
		NotaFiscalSequencia seq = FinanceiroPerfil.getConfigFiscalSequencia();
		if(seq == null || seq.getIdOrganizacao() == null){
			MessagesDialog.informMessage(this, "Nenhuma Sequência da NFS-e foi definida nesta organização para a emissão de notas fiscais.");
			return;
		}
		
		// The wizard is built modal, and pesquisar follows the show call so that notes created in
		// the wizard can appear in the table.
		FrameWizardGerarNotaFiscal frame = new FrameWizardGerarNotaFiscal(this, true);
		GuiSecurity.show(this, frame);

		pesquisar();
	}
	
	@Deprecated
	protected void actionConsultarNFSE(){

		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja consultar a Nota Fiscal selecionada?\nEsta operação poderá demorar um certo tempo.")){
			return;
		}
		
		Loader loader = new Loader(this) {
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Consultando nota...";
			}
			
		};
		loader.execute();
	}
	
	/**
	 * Sending is allowed only for authorized notes; the manager call does the sending on the
	 * Loader.
	 */
	protected void actionEnviarEmailNFE(){
		if(table.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione uma NFS-e.");
			return;
		}
		
		final NotaFiscalConsumidor nota = (NotaFiscalConsumidor)table.getOnlySelectedItem();
		
		if(!NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nota.getNfeStatus())){
			MessagesDialog.informMessage(this, "Esta NF-e ainda não foi autorizada pela prefeitura.");
			return;
		}
		
		Loader loader = new Loader(this) {
			
			// Set when the send fails, so that getMessagesTermino leaves out the success text
			// after the error dialog.
			private boolean hasError = false;
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
				try{
					with(NotaFiscalConsumidorManager.class).enviarEmail(nota, null, Session.getUsuario(), Session.getOrganizacao(), true, true);
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
					hasError = true;
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Enviando a NF-e para o email, aguarde...";
			}
			
			// Returns null after a failure and the completion text otherwise.
			public String getMessagesTermino() {
				if(!hasError){
					return "Envio dos e-mails concluído!";
				}
				return null;
			}
		};
		loader.execute();
	}
	
	/**
	 * Only the two waiting-to-be-sent statuses are refused; any other status, rejected included,
	 * asks the manager for the PDF.
	 */
	protected void actionDownloadPDFNFE(){
		if(table.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione uma NFS-e.");
			return;
		}
		
		final NotaFiscalConsumidor nota = (NotaFiscalConsumidor)table.getOnlySelectedItem();
		
		if(NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus()) || NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO.equals(nota.getNfeStatus())){
			MessagesDialog.informMessage(this, "Esta NF-e ainda não foi enviada para a prefeitura.");
			return;
		}
		
		Loader loader = new Loader(this) {
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
				try{
					RMIFile file = with(NotaFiscalConsumidorManager.class).downloadPDF(nota, null, Session.getUsuario());
					
					// The PDF bytes go to a temporary file named after the note id, so note 42
					// becomes 42.pdf, which FileAction then opens.
					File toView = FileAction.saveToTmpFile(nota.getIdNotaFiscalConsumidor()+".pdf", file.getContent());
					FileAction.openFile(toView);
					
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Obtendo PDF da NF-e, aguarde...";
			}
			
		};
		loader.execute();
	}
	
	/**
	 * Discards notes after a confirmation and a required reason. Only rejected notes and those
	 * waiting for release or sending qualify; any other note in the selection is skipped without
	 * notice.
	 */
	protected void actionSolicitarDescarteNFE(){
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja Descartar as NFS-e selecionadas.");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidor> notas = table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja DESCARTAR as NF-e selecionadas?\n"
				+ "Somente notas fiscais nas situações Aguardando Liberação, Aguardando Envio e Rejeitadas podem ser descartadas.")){
			return;
		}
		
		final String motivo = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o descarte.");
		
		if(Validate.isNullOrEmpty(motivo)){
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do descarte das NF-e selecionadas.");
			return;
		}
		
		final Loader loader = new Loader(this, notas) {
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
				try{
					
					for(NotaFiscalConsumidor nf : notas){
						if(NotaFiscalConsumidor.NFE_REJEITADA.equals(nf.getNfeStatus()) 
								|| NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus()) 
								|| NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO.equals(nf.getNfeStatus())){
							
							// Notes never sent are discarded at once and marked concluded, with
							// the discard time kept in dataCancelamento. Rejected notes instead
							// move to NFE_AGUARDANDO_DESCARTE with processing in execution, so
							// their discard is left pending. Example: a rejected note and a
							// waiting-to-send note end as NFE_AGUARDANDO_DESCARTE and
							// NFE_DESCARTADA respectively.
							if(NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus()) ||
									NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO.equals(nf.getNfeStatus())){
								nf.setNfeStatus(NotaFiscalConsumidor.NFE_DESCARTADA);
								nf.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
								nf.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
							}else{
								nf.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_DESCARTE);
								nf.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);	
							}
							
							// The reason is stored in motivoCancelamento on both paths.
							nf.setMotivoCancelamento(motivo);
							nf.setDadosBasicos(Session.getUsuario(), false);
							
							with().update(nf, Session.getUsuario());
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Descartando notas ("+(index + 1)+"/"+notas.size()+")...";
			}
			
		};
		loader.execute();
	}
	
	/**
	 * Requests cancellation of authorized notes after a confirmation and a required reason.
	 */
	protected void actionSolicitarCancelamentoNFE(){
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja Solicitar o CANCELAMENTO.");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidor> notas = table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja Solicitar o CANCELAMENTO das NF-e selecionadas?\n"
				+ "Somente notas AUTORIZADAS e com o Handle poderão ser canceladas.")){
			return;
		}
		
		final String motivo = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o Cancelamento");
		
		if(Validate.isNullOrEmpty(motivo)){
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do descarte das NF-e selecionadas.");
			return;
		}
		
		// Lengths 0 to 14 are refused, so a reason of exactly 15 characters passes.
		if(motivo.length() < 15){
			MessagesDialog.informMessage(this, "Motivo deve conter mais de 15 dígitos.");
			return;
		}
		
		final Loader loader = new Loader(this, notas) {
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
				try{
					
					for(NotaFiscalConsumidor nf : notas){
						// Only authorized notes with a non-empty handle are queued; the others are
						// skipped silently.
						if(NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nf.getNfeStatus()) && !Validate.isNullOrEmpty(nf.getHandle())){
							nf.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_CANCELAMENTO);
							nf.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
							nf.setMotivoCancelamento(motivo);
							nf.setDadosBasicos(Session.getUsuario(), false);
							
							
							// The update is written before the log entry, so a failed update
							// leaves no log. The log records the move from NFE_AUTORIZADA to
							// NFE_AGUARDANDO_CANCELAMENTO.
							with().update(nf, Session.getUsuario());
							
							with(NotaFiscalConsumidorManager.class).registrarLog(nf, NotaFiscalConsumidor.NFE_AGUARDANDO_CANCELAMENTO, "Solicitado o cancelamento da Nota Fiscal", null, NotaFiscalConsumidor.NFE_AUTORIZADA, NotaFiscalConsumidor.NFE_AGUARDANDO_CANCELAMENTO, Session.getUsuario(), null);
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Solicitando cancelamento ("+(index + 1)+"/"+notas.size()+")...";
			}
			
		};
		loader.execute();
	}
	
	/**
	 * Releases notes for transmission. Unlike the per-item actions, this Loader gets no list, so
	 * executaAtividade walks the selection itself.
	 */
	protected void actionLiberarNFEParaEnvio(){
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja liberar para transmissão.");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidor> notas = table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja liberar para transmissão as notas fiscais selecionadas?\n"
				+ "As notas são enviadas automaticamente pelo servidor, aguarde pela atualização dos dados em breve.")){
			return;
		}
		
		Loader loader = new Loader(this) {
			
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object o) throws GuiException {
				try{
					ArrayList<NotaFiscalConsumidor> notasParaLiberacao = new ArrayList<NotaFiscalConsumidor>(0); 
					String msg = "";
					for(NotaFiscalConsumidor nf : notas){
						// Only notes awaiting release are considered. An empty string from
						// getErrosValidacao marks a note as ready, and any other text is collected
						// for the summary.
						if(NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus())){
							String msgItens = NotaFiscalUtil.getErrosValidacao(nf);
							if("".equals(msgItens)){
								notasParaLiberacao.add(nf);
							}
							msg += msgItens;
						}
					}
					
					// Ready notes are released in one call before the summary appears, so valid
					// notes go through even when others have problems. Example: of three selected
					// notes, one in another status is ignored, one valid note is released, and one
					// with errors is listed in the summary.
					if(Validate.isNotEmpty(notasParaLiberacao)){
						with(NotaFiscalConsumidorManager.class).liberarNotasParaTransmissao(notasParaLiberacao, Session.getUsuario());
					}
					
					// The summary dialog appears only when some note produced error text, with a
					// closing hint appended.
					if(!"".equals(msg)){
						msg +="\n\nAjuste estes itens para liberar as notas fiscais para envio";
						MessagesDialog.textMessage(FramePesquisaNotaFiscalConsumidor.this, "Resumo dos Ajustes", msg, new Dimension(850,400));
					}
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Liberando notas...";
			}
			
		};
		loader.execute();
	}
	
	
	/**
	 * Checks one note against its product: the product is read by primary key and passed to
	 * NotaFiscalUtil.validaDadosEmissaoNFE. Only a true result shows a message here.
	 */
	protected void actionValidarNFe(){
		if(table.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione uma NF-e");
			return;
		}
		
		try{
			NotaFiscalConsumidor nf = (NotaFiscalConsumidor)table.getOnlySelectedItem();
			NotaFiscalProduto produto = new NotaFiscalProduto();
			produto.setIdNotaFiscalProduto(nf.getIdNotaFiscalProduto());
			produto = with().findByPrimaryKey(produto, Session.getUsuario());
			
			boolean ok = NotaFiscalUtil.validaDadosEmissaoNFE(nf, produto, this, true, false, false);
			if(ok){
				MessagesDialog.successMessage(this, "Esta NF-e passou pelos testes básicos de validação para envio.");
			}
			
		}catch(Exception e){
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
	}
	
	/**
	 * Changes the emission date of unsent notes. A single selected note in any other status aborts
	 * the whole action before the date is asked.
	 */
	protected void actionAlterarDataEmissaoCompetencia(){
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione uma NF-e");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidor> notas = table.getSelectedItens();
		
		for(NotaFiscalConsumidor nf : notas){
			if(!NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO.equals(nf.getNfeStatus()) && !NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus())){
				MessagesDialog.informMessage(this, "Somente notas que ainda não foram enviadas podem ter a sua Data de Emissão e Competência alteradas.");
				return;
			}
		}
		
		DateDialog dd = new DateDialog(this, "Data", "Informe a nova Data de Emissão e Competência");
		// A null date from the dialog aborts with a message.
		if(dd.getDate() == null){
			MessagesDialog.informMessage(this, "Informe a Nova Data de Emissão e Competência");
			return;
		}
		
		final Date date = dd.getDate();
		
		Loader loader = new Loader(this) {
			
			@Override
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try{
					// Every note gets the same timestamp, including the time part of the dialog
					// date, and all are written in one updateAll call; only dataEmissao is set
					// here.
					for(NotaFiscalConsumidor nf : notas){
						nf.setDataEmissao(new Timestamp(date.getTime()));
						
						nf.setDadosBasicos(Session.getUsuario(),false);
					}
					
					with().updateAll(notas, Session.getUsuario());
					
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Alterando a data...";
			}
		};
		loader.execute();
	}
	
	/**
	 * Forces processing of each selected note with cancelling turned off; the confirmation lists
	 * the tomador data a city hall may check.
	 */
	protected void actionForcarProcessamentoNFe(){
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione uma NF-e");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidor> notas = table.getSelectedItens();
		
		String msg = "Deseja forçar o processamento da(s) "+notas.size()+" NF-e selecionada(s)?\n"
				+ "Antes de continuar verifique alguns itens: \n"
				+ "-O tomador da nota possui os dados básicos como CPF, E-mail, Endereço, Telefone preenchidos;\n"
				+ "-Algumas prefeituras validam o formato de campos como telefone, celular Nº preenchidos;\n"
				+ "\n"
				+ "Esta operação poderá demorar um certo tempo.";
		if(!MessagesDialog.confirmMessage(this, "Confirmação", msg)){
			return;
		}
		
		Loader loader = new Loader(this, notas) {
			
			@Override
			public void finish() {
				pesquisar();
			}
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try{
					
					// Each failure below throws GenericException, which the outer catch shows, so
					// every failing note gets its own dialog.
					NotaFiscalConsumidor nota = (NotaFiscalConsumidor)obj;
					
					NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
					empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
					
					// The company is read with a null user. A lookup exception is turned into
					// null, so a failed lookup and a missing record both end in the same not-found
					// error.
					try{
						empresa = with().findByOnlyPrimaryKey(empresa, null);
					}catch(Exception e){
						e.printStackTrace();
						empresa = null;
					}
					
					if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null){
						throw new GenericException("Empresa da NFe não foi encontrada para realizar esta operação.");
					}
					
					// No expiry date means no check; otherwise a result of 1 from compareOnlyDates
					// of today against the expiry date stops this note.
					if(empresa.getDataVencimentoCertificado() != null && 
							DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1){
						throw new GenericException("Certificado para emissão de notas venceu, favor entre em contato com o suporte para renovação do mesmo. ");
					}
					
					// The company must name a gateway, and that gateway record must load.
					if(empresa.getIdNotaFiscalServicoGateway() == null){
						throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
					}
					
					NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
					configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
					configGateway = with().findByOnlyPrimaryKey(configGateway, Session.getUsuario());
					
					if(configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null){
						throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
					}
					
					// Notes that are awaiting release, authorized, cancelled either way, or
					// discarded end here silently, with nothing logged or processed.
					if(NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus())
							|| NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nota.getNfeStatus())
							|| NotaFiscalConsumidor.NFE_CANCELADA.equals(nota.getNfeStatus())
							|| NotaFiscalConsumidor.NFE_CANCELADA_MANUALMENTE.equals(nota.getNfeStatus())
							|| NotaFiscalConsumidor.NFE_DESCARTADA.equals(nota.getNfeStatus())
							){
						return;
					}else if(!NotaFiscalConsumidor.NFE_REJEITADA.equals(nota.getNfeStatus())){
						String msg = "";
						if(Validate.eq(configGateway.getValidarCodigoIBGECidadeTomador(), 1)){
							
						}
						
						if(Validate.isNullOrEmpty(nota.get_cpfTomador()) && Validate.isNullOrEmpty(nota.get_cnpjTomador())){
							msg = msg + "-O perfil do tomador "+nota.get_nomeTomador()+" não possui o CPF ou CNPJ informado;\n";
						}else if(!Validate.isNullOrEmpty(nota.get_cpfTomador()) && !ValidarCPF.validarCPF(nota.get_cpfTomador(), true)){
							msg = msg + "-O perfil do tomador "+nota.get_nomeTomador()+" está com o CPF incorreto;\n";
						}else if(!Validate.isNullOrEmpty(nota.get_cnpjTomador()) && !ValidarCNPJ.validarCNPJ(nota.get_cnpjTomador())){
							msg = msg + "-O perfil do tomador "+nota.get_nomeTomador()+" está com o CNPJ incorreto;\n";
						}
						
						// A problem shows an error and skips only this note.
						if(!"".equals(msg)){
							MessagesDialog.errorMessage(FramePesquisaNotaFiscalConsumidor.this, msg);
							return;
						}
					}
					
					// The log is written before processar, so the attempt is recorded even if
					// processing throws; the same status is logged on both sides of the entry.
					with(NotaFiscalConsumidorManager.class).registrarLog(nota, "Processamento forçado", "Forçando processamento da Nota Fiscal", null, nota.getNfeStatus(), nota.getNfeStatus(), Session.getUsuario(), null);
					
					with(NotaFiscalConsumidorManager.class).processar(nota, configGateway, Session.getUsuario(), Session.getOrganizacao());
					
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidor.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				// Progress shows the tomador name and the one-based position in the selection.
				NotaFiscalConsumidor nota = (NotaFiscalConsumidor)obj;
				return "Tomador: "+nota.get_nomeTomador()+" ("+(index + 1)+"/"+notas.size()+")";
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	
}
