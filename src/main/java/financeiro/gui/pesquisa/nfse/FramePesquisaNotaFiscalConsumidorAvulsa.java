/*
 * Lists standalone consumer NF-e notes and runs actions on the selected ones. initComponents
 * builds the filter widgets, the totals and the action buttons. getWhere, getOrderByDefault,
 * getFieldsSearch and getQuery turn those widgets into the SQL pieces the FramePesquisa base is
 * given through its overridable hooks. Most batch actions first check the selection, ask for
 * confirmation and, where needed, a reason. They then run in a Loader, whose executaAtividade
 * updates the notes directly or calls NotaFiscalConsumidorAvulsaManager, and whose finish calls
 * pesquisar so the table reloads with the new states.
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

import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalConsumidorAvulsa;
import financeiro.gui.components.combo.nfse.ComboNfseStatus;
import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.gui.lov.NotaFiscalProdutoLov;
import financeiro.gui.table.renderers.NotaFiscalServicoNaturezaTributacaoCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalServicoTipoTributacaoCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.manager.nfse.NotaFiscalConsumidorAvulsaManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorCartaCorrecao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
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
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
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
import jdaap.gui.util.StringUtil;

import swa.persistency.exceptions.GenericException;

/**
 * The whole form is gated by the "modulo.nfe.nota.fiscal.pesquisa" permission key, and each button
 * and menu item below carries its own key as well.
 */
@Permissao(type = "FORM", value = "modulo.nfe.nota.fiscal.pesquisa")
public class FramePesquisaNotaFiscalConsumidorAvulsa extends FramePesquisa {

	protected boolean notificouVencimentoCertificado = false;
	
	protected Tabbed tab;

	protected Panel panelFiltroNfe;
	protected NotaFiscalProdutoLov tfIdNotaFiscalProduto;
	
	protected PerfilLov tfPerfil;

	protected NotaFiscalEmpresaLov tfEmpresa;
	protected Botao btDadosTomador;
	protected IntTextField tfCodigo;
	protected Combo tfOrdenarPor;
	/**
	 * An empty value in this combo means no status filter; getWhere adds the nfe_status clause
	 * only when the value is not "".
	 */
	protected ComboNfseStatus tfStatusNFe;
	/**
	 * Each Ini/Fim pair is an inclusive date range, and getWhere applies each bound on its own
	 * when that field has a value.
	 */
	protected SQLData tfDataNfeEmissaoIni, tfDataNfeAutorizacaoIni, tfDataNfeCancelamentoIni;
	protected SQLData tfDataNfeEmissaoFim, tfDataNfeAutorizacaoFim, tfDataNfeCancelamentoFim;
	/**
	 * Each checked box removes rows from the result through getWhere; four of them start checked
	 * in initComponents.
	 */
	protected Check tfNaoListarAutorizadas, tfNaoListarCanceladas ,tfNaoListarRejeitadas, tfNaoListarDescartadas,tfNaoListarNotasInativas;
	protected Check tfSomenteEmProcessamento;
	
	protected Botao btGerarNfe;
	protected Botao btConsultarSituacaoNfe;
	protected Botao btVisualizarNfe;
	protected ButtonPopUp btOpcoesNFe;
	
	/**
	 * This field is display-only, because changeState switches it off after every state change.
	 */
	protected SQLData tfVencimentoCertificado;
	protected EstadoLov tfEstado;
	
	/**
	 * The window and modality go to FramePesquisa unchanged.
	 */
	public FramePesquisaNotaFiscalConsumidorAvulsa(Window window, boolean modal) {
		super(window, modal);
		// This sets the default emission range from the current calendar, using DateUtil's
		// first-day and last-day forms. The date fields are dereferenced right after super(...)
		// returns, so they must already exist by this point.
		tfDataNfeEmissaoIni.setDate(new Date( DateUtil.withFirstDay(Calendar.getInstance() ).getTimeInMillis() ));
		tfDataNfeEmissaoFim.setDate(new Date( DateUtil.withLastDay(Calendar.getInstance()).getTimeInMillis() ));
		  
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void changeState(boolean state) {
		// The base class sets the state of the screen's components first. The certificate expiry
		// field is then forced back to disabled, whatever state was asked for. The null check
		// covers calls made before initComponents has created that field.
		super.changeState(state);
		if(tfVencimentoCertificado == null)
			return;
		tfVencimentoCertificado.setState(false);
	}
	
	
	@Override
	public void constructMenu( JMenuBar menu, Window frame) {
       super.constructMenu(menu, frame);

	}
	
	/**
	 * Builds the ORDER BY tail from the key stored in tfOrdenarPor. A tie-breaker on the note id,
	 * newest first, is always appended. For example, "TOMADOR" gives " order by  pf_tomador.nome
	 * asc, nfea.id_nota_fiscal_consumidor_avulsa desc". The aliases nfea and pf_tomador must match
	 * the ones used in the select from getQuery.
	 */
	protected String getOrderByDefault() {
		String order = " order by  ";
		if("DATA_EMISSAO".equals(tfOrdenarPor.getValue())) {
			order += "nfea.data_emissao desc";
		}else if("TOMADOR".equals(tfOrdenarPor.getValue()) ) {
			order += "pf_tomador.nome asc";
		} else if("SITUACAO".equals(tfOrdenarPor.getValue()) ) {
			order += "nfea.nfe_status asc";
		}
		
		order += ", nfea.id_nota_fiscal_consumidor_avulsa desc";
		return order;
	}
	
	@Override
	public void initComponents() {
		super.initComponents();
		// The base components, including tfSearch, panelSearch, table and btBuscar, come from
		// super.initComponents(), so that call must come first.
		initTelaInfo("Controle de NF-e Avulsas", "Controle de NF-e Avulsas...", "nfse_40.png");

		tab = new Tabbed();
		
		tfCodigo = new IntTextField();
		// Each entry is "key,label" and entries are separated by ";". getOrderByDefault compares
		// against the keys, so a key renamed here must also be renamed there.
		tfOrdenarPor = new Combo("DATA_EMISSAO,Por Data de Emissão;"
								+"TOMADOR,Por Tomador;"
								+"SITUACAO,Por Situação;");
		
		
		tfIdNotaFiscalProduto = new NotaFiscalProdutoLov(this);
		tfIdNotaFiscalProduto.hideEditButton();
		
		tfEmpresa = new NotaFiscalEmpresaLov();
		tfEstado = new EstadoLov();
		tfEstado.hideEditButton();
		tfPerfil 				= new PerfilLov();
		tfPerfil.hideEditButton();
		 
		tfStatusNFe 		= new ComboNfseStatus();
		tfDataNfeEmissaoIni 		= new SQLData(); tfDataNfeAutorizacaoIni 	= new SQLData(); tfDataNfeCancelamentoIni = new SQLData();
		tfDataNfeEmissaoFim 	= new SQLData(); tfDataNfeAutorizacaoFim 	= new SQLData(); tfDataNfeCancelamentoFim = new SQLData();
		
 
		tfNaoListarAutorizadas = new Check("Não listar autorizadas."); 
		tfNaoListarCanceladas  = new Check("Não listar canceladas.");
		tfNaoListarRejeitadas  = new Check("Não listar rejeitadas.");
		tfNaoListarDescartadas  = new Check("Não listar descartadas.");
		tfNaoListarNotasInativas = new Check("Não listar inativas."); 
		tfSomenteEmProcessamento = new Check("Somente em processamento agora."); 
		tfVencimentoCertificado = new SQLData(this);
		
		// By default only notes that are still in progress or were rejected are listed:
		// authorized, cancelled, discarded and inactive notes start hidden.
		tfNaoListarAutorizadas.setSelected(true);
		tfNaoListarCanceladas.setSelected(true);
		tfNaoListarDescartadas.setSelected(true);
		tfNaoListarNotasInativas.setSelected(true);
		
		tfPerfil.setPreferredSize(320);
		tfSearch.setPreferredSize(320, 25);
		tfIdNotaFiscalProduto.setPreferredSize(200);
		tfDataNfeEmissaoIni.setPreferredSize(100); 
		tfDataNfeEmissaoFim.setPreferredSize(100); 
		tfDataNfeAutorizacaoFim.setPreferredSize(100); 
		tfDataNfeAutorizacaoIni.setPreferredSize(100); 
		tfDataNfeCancelamentoIni.setPreferredSize(100); 
		tfDataNfeCancelamentoFim.setPreferredSize(100);
		tfCodigo.setPreferredSize(100);
		
		// The base search panel is cleared and laid out again as a grid of labels in even columns
		// and fields in odd columns.
		panelSearch.removeAll();
		
		int line = 0;
		panelSearch.add(Label.with("Busca:") , label().line(line).col(0));
		panelSearch.add(tfSearch ,				grid().line(line).col(1).fill().west().width(3));
		panelSearch.add(Label.with("Tomador:") , 		 label().line(line).col(4));
		panelSearch.add(tfPerfil, 				grid().line(line).col(5).width(5).fill().west().expandHorizontal());
		
		line++;
		
		panelSearch.add(Label.with("Empresa:"), 		 label().line(line).col(0));
		panelSearch.add(tfEmpresa, 				grid().line(line).col(1).fill().west().expandHorizontal().width(3));
		line++;
		
		panelSearch.add(Label.with("NF-e Status:"), 		 label().line(line).col(0));
		panelSearch.add(tfStatusNFe, 			grid().line(line).col(1).fill().west());
		panelSearch.add(Label.with("Cód. Int.:"), 	 label().line(line).col(2));
		panelSearch.add(tfCodigo, 				grid().line(line).col(3).fill().west());
		
		// line has already moved to 2 here, so line-1 places the emission range and the
		// certificate date on row 1, the Empresa row. The authorization range and Ordenar go on
		// row 2, next to status and code.
		panelSearch.add(Label.with("Emissão:"), label().line(line-1).col(4));
		panelSearch.add(tfDataNfeEmissaoIni,	grid().line(line-1).col(5).west().fill() );
		panelSearch.add(Label.with("Até:"), 	label().line(line-1).col(6));
		panelSearch.add(tfDataNfeEmissaoFim,	grid().line(line-1).col(7).west() );
		
			panelSearch.add(Label.with("Venc. Certificado:"), 	label().line(line-1).col(8));
			panelSearch.add(tfVencimentoCertificado,	grid().line(line-1).col(9).west().fill());
		
		
		panelSearch.add(Label.with("Autorização:"), label().line(line).col(4));
		panelSearch.add(tfDataNfeAutorizacaoIni,grid().line(line).col(5).fill().west() );
		panelSearch.add(Label.with("Até:"), 	label().line(line).col(6));
		panelSearch.add(tfDataNfeAutorizacaoFim,grid().line(line).col(7).west() );
		
		panelSearch.add(Label.with("Ordenar:"), label().line(line).col(8));
		panelSearch.add(tfOrdenarPor, 			grid().line(line).col(9).west().fill());
		
		line++;
		
		
		// Row 3 holds Estado, and the filter panel starts at column 1 and spans two rows (3 and
		// 4). The search button sits alone on row 4, at column 9.
		panelSearch.add(Label.with("Estado:") , label().line(line).col(6).northEast());
		panelSearch.add(tfEstado ,				grid().line(line).col(7).northWest().fill().width(3));

		panelSearch.add(btBuscar,  			 grid().line(line+1).col(9).northWest().fill());
		
		Panel pchecks = Panel.withBorderedTitle("Filtros");
		pchecks.add(tfNaoListarAutorizadas, 		 grid().pos(0, 0).west());
		pchecks.add(tfNaoListarCanceladas, 		 grid().pos(0, 1).west());
		pchecks.add(tfNaoListarRejeitadas, 	 grid().pos(0, 2).west());
		// This empty panel at column 5 takes the extra horizontal space, so the check boxes stay
		// packed to the left.
		pchecks.add(new Panel(),  grid().pos(0, 5).west().expandHorizontal()); 
		
		pchecks.add(tfNaoListarDescartadas, 	 grid().pos(1, 0).west());
		pchecks.add(tfNaoListarNotasInativas, 	 grid().pos(1, 1).west());
		pchecks.add(tfSomenteEmProcessamento,grid().pos(1, 2).west());
		
		panelSearch.add(pchecks, grid().line(line).col(1).height(2).width(5).west().expandHorizontal());
		
		// Each total column sums the named bean property over the listed rows, under the given
		// caption.
		table.addTotalColumn("Valor Serviços", new TotalColumnSoma("valorServicos"));
		table.addTotalColumn("Base Cálculo",  new TotalColumnSoma("valorBaseCalculo"));
		table.addTotalColumn("Valor Deduções",  new TotalColumnSoma("valorDeducoes"));
		table.addTotalColumn("Desc. Incond.",  new TotalColumnSoma("valorDescontoIncondicionado"));
		table.addTotalColumn("Desc. Cond.",  new TotalColumnSoma("valorDescontoCondicionado"));
		
		table.addTotalColumn("Valor ISS",  new TotalColumnSoma("valorIss"));
		table.addTotalColumn("Valor ISS Retido",  new TotalColumnSoma("valorIssRetido"));
		
		table.addTotalColumn("Desc. Conc.",  new TotalColumnSoma("valorDescontosConcedidosTransacao"));
		table.addTotalColumn("Enc. Rec.",  new TotalColumnSoma("valorEncagosRecebidosTransacao"));

		
		// Pressing F3 with exactly one row selected opens the record-info window for that note.
		// With no selection, or with more than one row selected (if getOnlySelectedItem returns
		// null in that case), nothing happens.
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				if(e.getKeyCode() == KeyEvent.VK_F3 && table.getOnlySelectedItem() != null) {
					new FrameSobreEsteRegistro(FramePesquisaNotaFiscalConsumidorAvulsa.this, table.getOnlySelectedItem() );
				}
			}
		});
		
		// A double-click works the same as the Detalhar button.
		table.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				actionDetalharNfe();
			}
		});
		
		table.addMouse1Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
			}
		});
		
		//buttons 
		btDadosTomador = new Botao(this, "Dados Tomador", "",'T',"perfil.cadastro");
		btDadosTomador.addActionListener(new ActionListener() {
		 
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDadosTomador();
			}
		});
		
		btGerarNfe = new Botao(this, "Nova NF-e", null, 'N', "modulo.nfe.nota.fiscal.gerar.nfe");
		btGerarNfe.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionGerarNfe();
			}
		});
		
		btVisualizarNfe = new Botao(this, "Detalhar", null, 'D', "modulo.nfe.nota.fiscal.editar.nfe");
		btVisualizarNfe.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDetalharNfe();
			}
		});
		
		
		
		
		btOpcoesNFe = new ButtonPopUp(this, "Opções");
		// Every item in the Opções popup carries its own permission key and calls one action
		// method of this class.
		btOpcoesNFe.addMenuItem("Liberar para transmissão", "modulo.nfe.nota.fiscal.liberar.para.transmissao", "", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionLiberarNFEParaEnvio();
			}
		});
		
		btOpcoesNFe.addMenuItem("Solicitar Cancelamento", "modulo.nfe.nota.fiscal.cancelar", "", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSolicitarCancelamentoNFE();
			}
		});
		btOpcoesNFe.addMenuItem("Solicitar Descarte", "modulo.nfe.nota.fiscal.descartar", "", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSolicitarDescarteNFE();
			}
		});
		btOpcoesNFe.addMenuItem("Forçar processamento", "modulo.nfe.nota.fiscal.forcar.processamento", "", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionForcarProcessamentoNFe();
			}
		});
		
		btOpcoesNFe.addMenuItem("Resolver situação", "modulo.nfe.nota.fiscal.resolver", "", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionResolverNFE();
			}
		});
		
		btOpcoesNFe.addMenuItem("Alterar Data de Emissão", "modulo.nfe.nota.fiscal.alterar.data.emissao.competencia", "", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAlterarDataEmissaoCompetencia();
			}
		});
		
		// The HTML label shows this item in red in the menu.
		btOpcoesNFe.addMenuItem("<html><font color='red'>Cancelamento manual</font></html>", "modulo.nfe.nota.fiscal.cancelamento.manual", "", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancelamentoManual();
			}
		});
		
		btOpcoesNFe.addMenuItem("Replicar NF-e", "modulo.nfe.nota.fiscal.replicar.nfe", "", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionReplicarNfe();
			}
		});
		
		btOpcoesNFe.addSeparator();
		
		btOpcoesNFe.addMenuItem("Imprimir PDF", "modulo.nfe.nota.fiscal.imprimir.pdf", null, new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDownloadPDFNFE(false);
			}
		});
		
		btOpcoesNFe.addMenuItem("Enviar PDF por e-mail", "modulo.nfe.nota.fiscal.enviar.email", null, new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionEnviarEmailNFE();
			}
		});
		
		btOpcoesNFe.addMenuItem("Visualizar Dados do TX2", "modulo.nfe.nota.fiscal.visualizar.tx2", null, new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selection is checked here, and again inside actionVisualizarTx2, because
				// that static method can be called from other windows.
				if(table.getOnlySelectedItem() == null) {
					MessagesDialog.informMessage(FramePesquisaNotaFiscalConsumidorAvulsa.this, "Selecione uma Nota Fiscal para visualizar o Tx2.");
					return;
				}
				actionVisualizarTx2((NotaFiscalConsumidorAvulsa)table.getOnlySelectedItem(), FramePesquisaNotaFiscalConsumidorAvulsa.this);
			}
		});
		
		// This item shares the permission key of "Imprimir PDF" and differs only in passing true
		// for a correction-letter PDF.
		btOpcoesNFe.addMenuItem("Imprimir PDF Carta Correção", "modulo.nfe.nota.fiscal.imprimir.pdf", null, new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDownloadPDFNFE(true);
			}
		});
		

		btOpcoesNFe.hideNoItens();
		
		// Only these four buttons go in the bottom bar. All other note actions are reached through
		// the Opções popup.
		panelSouth.add(btGerarNfe);
		panelSouth.add(btVisualizarNfe);
		panelSouth.add(btOpcoesNFe);
		panelSouth.add(btDadosTomador);
		
		panelSouth.setVisible(true);
	}
	 
	
	protected void actionDadosTomador() {
		// This works on the single selected note. The taker profile is found again by the note's
		// id, so the window shows the stored profile rather than the table's copy of the columns.
		NotaFiscalConsumidorAvulsa tr = (NotaFiscalConsumidorAvulsa) table.getOnlySelectedItem();
		
		if(tr == null) {
			MessagesDialog.informMessage(this, "Selecione uma NFe primeiro");
			return;
		}
		
		try {
			Perfil p = new Perfil();
			p.setIdPerfil( tr.getIdPerfilTomador() );
			// Loads the full taker profile by primary key from the id stored on the note. Any
			// failure is shown to the user, and no window opens.
			p = with().findByOnlyPrimaryKey(p, Session.getUsuario());
			
			// The profile form is opened non-modal and filled with the loaded record through
			// setObjeto.
			FrameCadastroPerfil fp = new FrameCadastroPerfil(this, false);
			fp.setObjeto( p );
			GuiSecurity.show(this, fp);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
	}
	
	@Override
	public void carregaPermissoes() {
		super.carregaPermissoes();
	}
	
	protected String getQuery() {
		// The base select is taken from an empty entity; getWhere, getOrderByDefault and
		// getFieldsSearch all depend on its nfea and pf_tomador aliases.
		return new NotaFiscalConsumidorAvulsa().toSelect();
	}
	
	
	protected Integer getLimit() {
		// Returns null instead of a row count.
		return null;
	}
	
	protected Class<NotaFiscalConsumidorAvulsa> getClasse() {
		return NotaFiscalConsumidorAvulsa.class;
	}
	
	/**
	 * Each CellConfig is a header, a bean property and a width in pixels. Headers are matched by
	 * their exact text in updateRenderers, so renaming "Situação" or "Nº NF-e" here would drop
	 * their renderers. Properties starting with an underscore are the taker's data read from the
	 * note.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        
		columns.add(new CellConfig(  "Nr."			, "$nr",Integer.valueOf(50)  ));
		columns.add(new CellConfig(  "Série"			, "serieDocFiscal" ,Integer.valueOf(70) ));
		columns.add(new CellConfig(  "Nº NF-e"			, "numeroDocFiscal" ,Integer.valueOf(90) ));
		columns.add(new CellConfig(  "ID"		, "idNotaFiscalConsumidorAvulsa",Integer.valueOf(80)   ));
		
		columns.add(new CellConfig(  "Situação"		, "nfeStatus" ,Integer.valueOf(110)  ));
		 
		columns.add(new CellConfig(  "Tomador Nome "	, "_nomeTomador" ,Integer.valueOf(200)  ));
		columns.add(new CellConfig(  "UF"	, "_UFTomador" ,Integer.valueOf(35)  ));
		columns.add(new CellConfig(  "Tomador CPF/CNPJ"		, "_cpfCnpjTomador" ,Integer.valueOf(120)  ));
		columns.add(new CellConfig(  "Dt. Emissão"	, "dataEmissao" ,Integer.valueOf(80)  ));
		
		columns.add(new CellConfig(  "Valor Nota"	, "valorTotalNFE"  ,Integer.valueOf(75) ));
		columns.add(new CellConfig(  "Valor Pago"	, "valorPagamento"  ,Integer.valueOf(75) ));
		
		columns.add(new CellConfig(  "Valor Prods."	, "valorTotalProdutos"  ,Integer.valueOf(75) ));
		columns.add(new CellConfig(  "Valor Frete"	, "valorTotalFrete"  ,Integer.valueOf(75) ));
		
		
		columns.add(new CellConfig(  "Valor ICMS"	, "valorTotalICMS" ,Integer.valueOf(75)  ));
		
		columns.add(new CellConfig(  "Valor PIS"	, "valorTotalPIS"  ,Integer.valueOf(75) ));
		columns.add(new CellConfig(  "Valor COFINS"	, "valorTotalCOFINS"  ,Integer.valueOf(75) ));
		columns.add(new CellConfig(  "Valor IPI"	, "valorTotalIPI"  ,Integer.valueOf(75) ));
		
		 
		columns.add(new CellConfig(  "Chave"	, "codigoChaveAcesso"  ,Integer.valueOf(180) ));
		
		return columns;
	}

	@Override
	public void updateRenderers() {
		
		// The current headers are collected first, because JTable.getColumn throws
		// IllegalArgumentException for an identifier it does not hold. Each renderer is attached
		// only when its header is present.
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		 
		if(cols.contains("Competência") )
			table.getColumn("Competência").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		
		if(cols.contains("Situação") )
			table.getColumn("Situação").setCellRenderer(new NotaFiscalStatusCellRenderer());
		
		if(cols.contains("Nat. Trib.") )
			table.getColumn("Nat. Trib.").setCellRenderer(new NotaFiscalServicoNaturezaTributacaoCellRenderer());
		
		
		if(cols.contains("Tipo Trib.") )
			table.getColumn("Tipo Trib.").setCellRenderer(new NotaFiscalServicoTipoTributacaoCellRenderer());
		 
		if(cols.contains("Statusss") ){
			table.getColumn("Status").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					
					// A row index outside the table's data list keeps the default rendering and
					// never reaches the get call below.
					if(row<0 ||row >= ((TableBase)table).getDados().size()  )
						return comp;
					
					NotaFiscalConsumidorAvulsa nf = (NotaFiscalConsumidorAvulsa)(( TableBase)table).getDados().get(row);
					
					String icone = "report_aguardando.gif";
					String tooltip = "Aguardando execução...";
					
					// Finished processing takes priority over the processing flag. Otherwise
					// processando equal to 1 shows the running icon, and anything else shows the
					// waiting icon. The cell text is cleared so that only the icon shows.
					if(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO.equals(value.toString())) {
						icone = "report_sucess.gif";
						tooltip = "Processamento concluído...";
					}
					else if(Validate.eq(nf.getProcessando(), 1)) {
						icone = "report_execucao.gif";
						tooltip = "Nota sendo processada...";
					}
					
					setIcon(Imagens.getInstance().createIcon(icone));
					setToolTipText(tooltip);
					setText("");
					setHorizontalAlignment(SwingConstants.CENTER);
					setBackground(Color.white);
					
					
					return comp;
				}
			});
		}
		
		
		if(cols.contains("Valor Produtos") ){
			table.getColumn("Valor Produtos").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					// This sets a fixed light green background on every cell, whether selected or
					// not.
					comp.setBackground(new Color(237, 251, 212));
					return comp;
				}
			});
		}
		
		if(cols.contains("Nº NF-e") ){
			table.getColumn("Nº NF-e").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					// A null value or an empty number shows a white cell. When a number is
					// present, the cell is light green if the note is authorized and light red
					// otherwise, so a number on a note that is not authorized stands out.
					if(value != null) {
						String numero = String.valueOf(value);
						if(Validate.isNullOrEmpty(numero)) {
							comp.setBackground(Color.white);
							return comp;
						}
						
						NotaFiscalConsumidorAvulsa nf = (NotaFiscalConsumidorAvulsa)( (TableBase) table).getDados().get(row);
						//Número preenchido em nota que não está autorizada.
						if(!Validate.isNullOrEmpty(numero) && !NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nf.getNfeStatus())) {
							comp.setBackground(GuiUtil.getVermelhoClaro());
						}else if(NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nf.getNfeStatus())) {
							comp.setBackground( GuiUtil.getVerdeClaro());
						}else {
							comp.setBackground(Color.white);
						}
					} else {
						comp.setBackground(Color.white);
					}
					return comp;
				}
			});
		}
		
		if(cols.contains("Tomador CPF") ){
			table.getColumn("Tomador CPF").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					if(value != null) {
						String cpf = String.valueOf(value);
						// Only values that fail ValidarCPF are painted light red; valid and null
						// values keep the default background.
						if(!ValidarCPF.validarCPF(cpf, true)) {
							comp.setBackground( GuiUtil.getVermelhoClaro());
						}
					}
					return comp;
				}
			});
		}
		
		if(cols.contains("Tomador E-mail") ){
			table.getColumn("Tomador E-mail").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					if(value != null) {
						String email = String.valueOf(value);
						// Values that fail Validate.isValidEmail are painted light red.
						if(!Validate.isValidEmail(email)) {
							comp.setBackground( GuiUtil.getVermelhoClaro());
						}
					}
					return comp;
				}
			});
		}
		
		
		// The pattern shows grouping, at least two decimals and at most four, with separators
		// taken from the default locale. In an English locale 1234.5 becomes "1,234.50" and
		// 0.123456 becomes "0.1235". One instance is shared by the three renderers below.
		final DecimalFormat df = new DecimalFormat("#,###,##0.00##");
		if(cols.contains("Alíq. ISS") ){
			table.getColumn("Alíq. ISS").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// A null value shows as 0. A non-null value is cast to Double, so this column
					// must hold Double values.
					Double valor = 0d;
			        if(value != null) {
			        	 valor = (Double)value;
			        }
			        String str = df.format(valor);
					
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
					comp.setBackground(new Color(248, 230, 225));
					return comp;
				}
			});
		}
		
		// This uses the same formatting and background as the ISS rate column, for the base
		// deduction factor.
		if(cols.contains("Fator Ded. Base Cal.") ){
			table.getColumn("Fator Ded. Base Cal.").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Double valor = 0d;
			        if(value != null) {
			        	 valor = (Double)value;
			        }
			        String str = df.format(valor);
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
					comp.setBackground(new Color(248, 230, 225));
					return comp;
				}
			});
		}
		
		// This uses the same formatting and background as the columns above, for the base
		// reduction percentage.
		if(cols.contains("Perc. Red. Base Cal.") ){
			table.getColumn("Perc. Red. Base Cal.").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Double valor = 0d;
			        if(value != null) {
			        	 valor = (Double)value;
			        }
			        String str = df.format(valor);
					Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
					comp.setBackground(new Color(248, 230, 225));
					return comp;
				}
			});
		}
		
		if(cols.contains("Valor ISS Retido") ){
			table.getColumn("Valor ISS Retido").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// A null value is passed to the base renderer as 0d, so the cell shows zero
					// instead of blank.
					Component comp = super.getTableCellRendererComponent(table, (value == null ? 0d : value), isSelected, hasFocus, row, column);
					comp.setBackground(new Color(242, 251, 252));
					return comp;
				}
			});
		}
		
		if(cols.contains("Situação Geral") ){
			table.getColumn("Situação Geral").setCellRenderer(new StatusCellRenderer());
		}
			
	}
	
	protected Dimension getTablePreferedSize() {
		return new Dimension(750, 250);
	}
	
	protected String[] getFieldsSearch() {
		// These are the columns the free-text search is matched against, taken from both the taker
		// profile (pf_tomador) and the note (nfea).
		return new String[]{"pf_tomador.nome", "pf_tomador.cpf", "pf_tomador.rg", "pf_tomador.cnpj", "pf_tomador.tipo_pessoa", "pf_tomador.email", "pf_tomador.nome_impressao", "nfea.id_nota_fiscal_consumidor_avulsa", "nfea.lote", "nfea.numero_doc_fiscal", "nfea.codigo_chave_acesso", "nfea.nfe_status", "nfea.retorno"};
	}
	
	@Override
	protected boolean validaCampos() {
		return super.validaCampos();
	}
	
	protected String getWhere() {
		// Every clause starts with AND, so the returned fragment can only follow an existing
		// condition. When no filter is set, it is "".
		String where  = "";
		
		if(tfEmpresa.getObject() != null && tfEmpresa.getObject().getIdNotaFiscalEmpresa() != null)
			where += " AND nfea.id_nota_fiscal_empresa = '"+tfEmpresa.getObject().getIdNotaFiscalEmpresa()+"' ";
		
		// The state filter keeps notes whose taker profile lives in a city of the chosen state,
		// through a subquery on tb_perfil joined to tb_cidade.
		if(tfEstado.getObject() != null && tfEstado.getObject().getIdEstado() != null)
			where += " AND nfea.id_perfil_tomador in  "+
									"(select aa.id_perfil \t\t"+
									"from tb_perfil aa \t\t"+
									"join tb_cidade bb on bb.id_cidade = aa.id_cidade \t\t"+
									"where bb.id_estado = '"+tfEstado.getObject().getIdEstado()+"' )" ;
		
			
		
		if(! "".equals(tfStatusNFe.getValue()))
			where += " AND nfea.nfe_status = '"+tfStatusNFe.getValue()+"' ";
			
		// date() on both sides drops the time of day, and both bounds are inclusive. A note
		// authorized late on the Fim day is still listed.
		if(tfDataNfeAutorizacaoIni.getValue() != null)
			where += " AND date(nfea.data_autorizacao) >= date('"+tfDataNfeAutorizacaoIni.getValueAsSQLFilter()+"') ";
		
		if(tfDataNfeAutorizacaoFim.getValue() != null)
			where += " AND date(nfea.data_autorizacao) <= date('"+tfDataNfeAutorizacaoFim.getValueAsSQLFilter()+"') ";
		
		if(tfDataNfeEmissaoIni.getValue() != null)
			where += " AND date(nfea.data_emissao) >= date('"+tfDataNfeEmissaoIni.getValueAsSQLFilter()+"') ";
		
		if(tfDataNfeEmissaoFim.getValue() != null)
			where += " AND date(nfea.data_emissao) <= date('"+tfDataNfeEmissaoFim.getValueAsSQLFilter()+"') ";
		
		if(tfIdNotaFiscalProduto.getObject() != null && tfIdNotaFiscalProduto.getObject().getIdNotaFiscalProduto() != null)
			where += " AND nfea.id_nota_fiscal_produto = '"+tfIdNotaFiscalProduto.getObject().getIdNotaFiscalProduto()+"' ";
		
		if(tfPerfil.getObject() != null && tfPerfil.getObject().getIdPerfil() != null)
			where += " AND nfea.id_perfil_tomador = '"+tfPerfil.getObject().getIdPerfil()+"' ";
		
		if(tfCodigo.getValue() != null)
			where += " and nfea.id_nota_fiscal_consumidor_avulsa = '"+tfCodigo.getValue()+"' ";
		
		// Each checked box adds its statuses to a NOT IN list. Cancelled covers both 'CANCELADA'
		// and 'CANCELADA_MANUALMENTE'.
		String whereNotInStatus = "";
		
		
		if(tfNaoListarAutorizadas.isSelected()){
			whereNotInStatus += ", 'AUTORIZADA'";
		}
		
		if(tfNaoListarCanceladas.isSelected()){
			whereNotInStatus += ", 'CANCELADA', 'CANCELADA_MANUALMENTE'";
		}
		
			
		if(tfNaoListarRejeitadas.isSelected()){
			whereNotInStatus += ", 'REJEITADA'";
		}
		
		if(tfNaoListarDescartadas.isSelected()){
			whereNotInStatus += ", 'DESCARTADA'";
		}
		
		if(tfSomenteEmProcessamento.isSelected()){
			where += " and nfea.processando = 1 ";
		}
		
		// The list opens with a fixed first literal, so each fragment above can begin with ", ".
		// With the defaults the clause becomes not in ('XXX' , 'AUTORIZADA', 'CANCELADA',
		// 'CANCELADA_MANUALMENTE', 'DESCARTADA'). Under SQL NOT IN rules, a row whose nfe_status
		// is NULL is also dropped.
		if(! "".equals(whereNotInStatus)){
			where += " and nfea.nfe_status not in ('XXX' "+ whereNotInStatus+") ";
		}
		
		// This clause is added separately from the status list. A row whose situacao is NULL also
		// fails <> in SQL and is left out.
		if(tfNaoListarNotasInativas.isSelected()){
			where += " and nfea.situacao <> 'INATIVA' ";
		}
			
		
		return where;
	}
	
	protected void actionReplicarNfe(){
		if(Validate.isEmpty(table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja Replicar.");
			return;
		}

		// The whole selection goes to the manager in one call. Which notes are actually copied is
		// decided there, not here.
		final ArrayList<NotaFiscalConsumidorAvulsa> notas	= table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja criar novas notas fiscais a partir das notas selecionadas?\nNotas que já foram autorizadas ou de transações que estejam em processo de autorização não serão replicadas.")) {
			return;
		}
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					
					with(NotaFiscalConsumidorAvulsaManager.class).replicarNotas(notas, Session.getUsuario());
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Replicando notas...";
			}
			
			@Override
			public void finish() {
				pesquisar(); 
			}
		};
		// Cancelling is turned off, so the batch replication cannot be stopped part way.
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	protected void actionCancelamentoManual() {
		if(Validate.isEmpty(table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja Cancelar manualmente.");
			return;
		}

		
		// This only changes the local records. The confirmation text warns that the city hall is
		// not asked to cancel anything.
		final ArrayList<NotaFiscalConsumidorAvulsa> notas	= table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja Cancelar manualmente as NF-e selecionadas?\n<html><font color='red'>Esta opção não irá cancelar a NF-e junto a prefeitura para o seu respectivo cancelamento.</font></html>")) {
			return;
		}
		
		final String motivo  = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o cancelamento manual.");
		
		if(Validate.isNullOrEmpty(motivo)) {
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do cancelamento manual das NF-e selecionadas.");
			return;
		}
		
		Loader loader = new Loader(this, notas) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					for (NotaFiscalConsumidorAvulsa nf : notas) {
						
						// Notes already cancelled, automatically or manually, are skipped, so
						// their original reason and date are kept.
						if(NotaFiscalConsumidorAvulsa.NFE_CANCELADA.equals(nf.getNfeStatus()) || NotaFiscalConsumidorAvulsa.NFE_CANCELADA_MANUALMENTE.equals(nf.getNfeStatus()))
							continue;
						
						// Each note gets the reason, the current time, the manual-cancel status,
						// concluded processing, a cleared processing flag, the INATIVA situation
						// and the cancelling user. It is then saved on its own. The try surrounds
						// the whole loop, so an exception on one note stops the notes after it.
						nf.setMotivoCancelamento(motivo);
						nf.setDataCancelamento(new Timestamp( Calendar.getInstance().getTimeInMillis() ));
						nf.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_CANCELADA_MANUALMENTE);
						nf.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
						nf.setProcessando(0);
						nf.setSituacao("INATIVA");
						nf.setIdUsuarioCancelamento( Session.getUsuario().getIdUsuario() );
						
						with().update(nf, Session.getUsuario());
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				// index is zero-based, so the first of three notes shows "(1/3)".
				return "Cancelando notas ("+(index+1)+"/"+notas.size()+")...";
			}
			
			@Override
			public void finish() {
				pesquisar(); 
			}
		};
		loader.execute();
	}	
	protected void actionResolverNFE() {
		if(Validate.isEmpty(table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja Resolver.");
			return;
		}

		
		final ArrayList<NotaFiscalConsumidorAvulsa> notas	= table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja resolver a situação das notas selecionadas?")) {
			return;
		}
		
		// The extra question is asked only when at least one selected note is cancelled. Otherwise
		// the flag is false and cancelled notes are not asked about.
		boolean hasNotasCanceladas = false;
		for (NotaFiscalConsumidorAvulsa nf : notas) {
			if(NotaFiscalConsumidorAvulsa.NFE_CANCELADA.equals(nf.getNfeStatus()) || NotaFiscalConsumidorAvulsa.NFE_CANCELADA_MANUALMENTE.equals(nf.getNfeStatus()))
				hasNotasCanceladas = true;
		}
		
		final boolean isResolverNotasCanceladas = hasNotasCanceladas ? MessagesDialog.confirmMessage(this, "Confirmação", "Deseja resolver a situação das notas que estão atualmente canceladas no sistema?") : false;
		 
		Loader loader = new Loader(this, notas) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// This Loader is built with the note list and handles the item it is given as
					// obj. The cancelled-notes choice is passed on to forcarResolve unchanged.
					NotaFiscalConsumidorAvulsa nf = (NotaFiscalConsumidorAvulsa) obj;
					
					if(NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nf.getNfeStatus())) {
					}
					
					with(NotaFiscalConsumidorAvulsaManager.class).forcarResolve(nf, isResolverNotasCanceladas, Session.getUsuario());
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Resolvendo notas ("+(index+1)+"/"+notas.size()+")...";
			}
			
			@Override
			public void finish() {
				pesquisar(); 
			}
		};
		loader.execute();
	}
	
	protected void actionDetalharNfe() {
		if( table.getOnlySelectedItem() == null ){
			MessagesDialog.informMessage(this, "Selecione uma NF-e.");
			return;
		}
		
		// The detail form is opened modal, with the selected note. The list is searched again
		// after show returns, so any edits made there appear in the table.
		FrameCadastroNotaFiscalConsumidorAvulsa frame = new FrameCadastroNotaFiscalConsumidorAvulsa(this, true, (NotaFiscalConsumidorAvulsa)table.getOnlySelectedItem());
		GuiSecurity.show(FramePesquisaNotaFiscalConsumidorAvulsa.this, frame);
		
		pesquisar();
	}
	
	/**
	 * This is static so other windows can open the TX2 view. Both a note with an id and a parent
	 * window are required, and each missing one gets its own message.
	 */
	public static void actionVisualizarTx2(NotaFiscalConsumidorAvulsa nota, final Window window) {
		
		if(nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null){
			MessagesDialog.informMessage(window, "Selecione uma Nota Fiscal para visualizar o Tx2.");
			return;
		}
		
		if(window == null){
			MessagesDialog.informMessage(null, "Nenhuma janela de referência informada.");
			return;
		}
		
		FrameConsultaNotaFiscalConsumidorTx2 frame = new FrameConsultaNotaFiscalConsumidorTx2(window, true, nota);
		// The frame's search runs before it is shown, so its data is loaded when it appears.
		frame.pesquisar();
		GuiSecurity.show(window, frame); 
		
       }


	protected void actionGerarNfe() {
		// The form opens empty for a new note, and the list is refreshed after show returns.
		FrameCadastroNotaFiscalConsumidorAvulsa frame = new FrameCadastroNotaFiscalConsumidorAvulsa(this, true);
		GuiSecurity.show(this, frame);
		pesquisar();
	}
	
	@Deprecated
	protected void actionConsultarNFSE() {
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja consultar a Nota Fiscal selecionada?\nEsta operação poderá demorar um certo tempo.")) {
			return;
		}
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Consultando nota...";
			}
			
			@Override
			public void finish() {
				pesquisar(); 
			}
		};
		loader.execute();
	}
	
	protected void actionEnviarEmailNFE() {
		if( table.getOnlySelectedItem() == null ){
			MessagesDialog.informMessage(this, "Selecione uma NF-e.");
			return;
		}
		
		// Only authorized notes can be e-mailed; any other status stops here with a message.
		final NotaFiscalConsumidorAvulsa nota = (NotaFiscalConsumidorAvulsa)table.getOnlySelectedItem();

		if(!NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals( nota.getNfeStatus() ) ){
			MessagesDialog.informMessage(this, "Esta NF-e ainda não foi autorizada pela prefeitura.");
			return;
		}
		
		Loader loader = new Loader(this) {
			// This records whether the send threw, so getMessagesTermino gives the success text
			// only after a clean run and null otherwise.
			private boolean hasError = false;
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					
					with(NotaFiscalConsumidorAvulsaManager.class).enviarEmail(nota, null, Session.getUsuario(), Session.getOrganizacao(), true, true);
					
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
					hasError = true;
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Enviando a NF-e para o email, aguarde...";
			}
			
			public String getMessagesTermino() {
				if(!hasError) {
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
	
	protected void actionDownloadPDFNFE(final boolean isCarta) {
		if( table.getOnlySelectedItem() == null ){
			MessagesDialog.informMessage(this, "Selecione uma NF-e.");
			return;
		}
		
		// Notes still waiting for release or for sending are refused, and every other status goes
		// on to the download.
		final NotaFiscalConsumidorAvulsa nota = (NotaFiscalConsumidorAvulsa)table.getOnlySelectedItem();

		if(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals( nota.getNfeStatus() ) 
				|| NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals( nota.getNfeStatus()) ){
			MessagesDialog.informMessage(this, "Esta NF-e ainda não foi enviada para a prefeitura.");
			return;
		}

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// For a correction letter, the code first checks that at least one letter with
					// a protocol date exists for this note. If none exists, it returns without
					// downloading and without any message.
					if(isCarta) {
						ArrayList<NotaFiscalConsumidorCartaCorrecao> cartas = new ArrayList<NotaFiscalConsumidorCartaCorrecao>();
						cartas = (ArrayList<NotaFiscalConsumidorCartaCorrecao>)with().
											findByOthersFields(new NotaFiscalConsumidorCartaCorrecao(), null,
																"nfcc.id_nota_fiscal_consumidor_avulsa = '"+nota.getIdNotaFiscalConsumidorAvulsa()+"' "+ 
																"and nfcc.data_protocolo is not null", null, null);
						if(cartas.isEmpty()) {
							return;
						}
					}
					
					
					
					RMIFile file = with(NotaFiscalConsumidorAvulsaManager.class).downloadPDF(nota, null, Session.getUsuario(), isCarta);
					
					// The PDF is written to a temporary file named after the note id, so note 42
					// becomes "42.pdf". That file is then opened.
					File toView = FileAction.saveToTmpFile(nota.getIdNotaFiscalConsumidorAvulsa()+".pdf", file.getContent());
					FileAction.openFile(toView);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Obtendo PDF da NF-e, aguarde...";
			}
			
			@Override
			public void finish() {
				pesquisar(); 
			}
		};
		loader.execute();
	
	}
	
	protected void actionSolicitarDescarteNFE() {
		if(Validate.isEmpty(table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja Descartar as NF-e selecionadas.");
			return;
		}

		
		final ArrayList<NotaFiscalConsumidorAvulsa> notas	= table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja DESCARTAR as NF-e selecionadas?\nSomente notas fiscais nas situações Aguardando Liberação, Aguardando Envio e Rejeitadas podem ser descartadas.")) {
			return;
		}
		
		final String motivo  = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o descarte.");
		
		if(Validate.isNullOrEmpty(motivo)) {
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do descarte das NF-e selecionadas.");
			return;
		}
		
		Loader loader = new Loader(this, notas) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					for (NotaFiscalConsumidorAvulsa nf : notas) {
						// Only rejected notes and notes waiting for release or sending are
						// changed; any other status is skipped without a message. Notes not yet
						// sent are discarded at once, with the current time and concluded
						// processing. Rejected notes go to awaiting-discard with processing still
						// in execution.
						if(NotaFiscalConsumidorAvulsa.NFE_REJEITADA.equals(nf.getNfeStatus()) || NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus()) || NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals(nf.getNfeStatus())) {
							
							if(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus()) || NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals(nf.getNfeStatus())) {
								nf.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_DESCARTADA);
								nf.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
								nf.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
							} else {
								nf.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_DESCARTE);
								nf.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
							}
							
							// The discard reason is stored in the same motivoCancelamento field
							// that cancellations use.
							nf.setMotivoCancelamento(motivo);
							nf.setDadosBasicos(Session.getUsuario(), false);
							with().update(nf, Session.getUsuario());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Descartando notas ("+(index+1)+"/"+notas.size()+")...";
			}
			
			@Override
			public void finish() {
				pesquisar(); 
			}
		};
		loader.execute();
	}
	
	
	protected void actionSolicitarCancelamentoNFE() {
		if(Validate.isEmpty(table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja Solicitar o CANCELAMENTO.");
			return;
		}

		
		final ArrayList<NotaFiscalConsumidorAvulsa> notas	= table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja Solicitar o CANCELAMENTO das NF-e selecionadas?\nSomente notas AUTORIZADAS e com o Handle poderão ser canceladas.")) {
			return;
		}
		
		final String motivo  = MessagesDialog.inputMessage(this, "Motivo", "Informe o motivo para o Cancelamento");
		
		if(Validate.isNullOrEmpty(motivo)) {
			MessagesDialog.informMessage(this, "Você precisa informar o motivo do descarte das NF-e selecionadas.");
			return;
		}
		// The reason must be at least 15 characters long: a 14-character text is refused and a
		// 15-character one is accepted.
		if(motivo.length() < 15){
			MessagesDialog.informMessage(this, "Motivo deve conter mais de 15 dígitos.");
			return;
		}
		
		Loader loader = new Loader(this, notas) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					for (NotaFiscalConsumidorAvulsa nf : notas) {
						
						// Only authorized notes with a non-empty handle are changed. They move to
						// awaiting-cancellation with processing in execution, and are saved before
						// the log entry records the AUTORIZADA to AGUARDANDO_CANCELAMENTO change.
						if(NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nf.getNfeStatus())  && !Validate.isNullOrEmpty(nf.getHandle())) {
							nf.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CANCELAMENTO);
							nf.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
							
							nf.setMotivoCancelamento(motivo);
							nf.setDadosBasicos(Session.getUsuario(), false);
							with().update(nf, Session.getUsuario());
							
							with(NotaFiscalConsumidorAvulsaManager.class).registrarLog(nf, NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CANCELAMENTO, "Solicitado o cancelamento da Nota Fiscal", null, NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA, NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CANCELAMENTO, Session.getUsuario(), null);
							 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Solicitando cancelamento ("+(index+1)+"/"+notas.size()+")...";
			}
			
			@Override
			public void finish() {
				pesquisar(); 
			}
		};
		loader.execute();
	}	
	
	protected void actionLiberarNFEParaEnvio() {
		if(Validate.isEmpty(table.getSelectedItens())){
			MessagesDialog.informMessage(this, "Selecione a(s) NF-e que deseja liberar para transmissão.");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidorAvulsa> notas	= table.getSelectedItens();
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja liberar para transmissão as notas fiscais selecionadas?\nAs notas são enviadas automaticamente pelo servidor, aguarde pela atualização dos dados em breve.")) {
			return;
		}
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					
					/*Atualiza notas para evitar inconsistência de dados*/
					String ids = StringUtil.commafyIds(notas, "idNotaFiscalConsumidorAvulsa");
					// The notes are read again by id, and the status checks below use these fresh
					// rows instead of the table's copies.
					ArrayList<NotaFiscalConsumidorAvulsa> notasAtualizadas = 
						(ArrayList<NotaFiscalConsumidorAvulsa>) with().findByOthersFields(new NotaFiscalConsumidorAvulsa(), Session.getUsuario(), "nfea.id_nota_fiscal_consumidor_avulsa in ("+ids+")", null, null);
					
					
					ArrayList<NotaFiscalConsumidorAvulsa> notasParaLiberacao = new ArrayList<NotaFiscalConsumidorAvulsa>(0);
					String msg = "";
					// Only notes waiting for release are considered. An empty validation text
					// marks a note as ready. The error texts of all the notes are joined into one
					// summary.
					for (NotaFiscalConsumidorAvulsa nf : notasAtualizadas) {
						if(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus())) {
							String msgItens = NotaFiscalUtil.getErrosValidacao(nf);
							
							if("".equals(msgItens))
								notasParaLiberacao.add(nf);
							
							msg += msgItens;
						}
					}
					
					// Valid notes are released even when others have errors; the summary of errors
					// is shown after the release call.
					if(Validate.isNotEmpty(notasParaLiberacao)) 
						with(NotaFiscalConsumidorAvulsaManager.class).liberarNotasParaTransmissao(notasParaLiberacao, Session.getUsuario());
					 
					if(!"".equals(msg)) {
						msg += "\n\nAjuste estes itens para liberar as notas fiscais para envio";

						MessagesDialog.textMessage(FramePesquisaNotaFiscalConsumidorAvulsa.this, "Resumo dos Ajustes", msg, new Dimension(850, 400));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Liberando notas...";
			}
			
			@Override
			public void finish() {
				pesquisar(); 
			}
		};
		loader.execute();
	}
	 
	protected void actionValidarNFe() {
		
		if(table.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione uma NF-e");
			return;
		}
		
		try {
			NotaFiscalConsumidorAvulsa nf = (NotaFiscalConsumidorAvulsa)table.getOnlySelectedItem();
			
			// A success message is shown only when validation returns true.
			boolean ok = NotaFiscalUtil.validaDadosEmissaoNFE(nf, this, true, false, false);
			if(ok)
				MessagesDialog.successMessage(this, "Esta NF-e passou pelos testes básicos de validação para envio.");
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	protected void actionAlterarDataEmissaoCompetencia() {
		if(Validate.isEmpty(table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione uma NF-e");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidorAvulsa> notas	= table.getSelectedItens();
		 
		// A single note that is no longer waiting for release or sending cancels the whole action,
		// before any date is asked for.
		for (NotaFiscalConsumidorAvulsa nf : notas) {
			if(!NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals(nf.getNfeStatus()) && !NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus())) {
				MessagesDialog.informMessage(this, "Somente notas que ainda não foram enviadas podem ter a sua Data de Emissão e Competência alteradas.");
				return;
			}
		}
		
		DateDialog dd = new DateDialog(this, "Data", "Informe a nova Data de Emissão e Competência");
		
		// A null date from the dialog ends the action with a message, and nothing is saved.
		if(dd.getDate() == null) {
			MessagesDialog.informMessage(this, "Informe a Nova Data de Emissão e Competência");
			return;
		}
		
		final Date date = dd.getDate();
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// The same date is set on every selected note as its emission timestamp. All
					// the notes are then saved together in one updateAll call.
					for (NotaFiscalConsumidorAvulsa nf : notas) {
						nf.setDataEmissao( new Timestamp(date.getTime()));
						nf.setDadosBasicos(Session.getUsuario(), false);
					}
					
					with().updateAll(notas, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Alterando a data...";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		loader.execute();
	}
	
	protected void actionForcarProcessamentoNFe() {
		if(Validate.isEmpty(table.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione uma NF-e");
			return;
		}
		
		final ArrayList<NotaFiscalConsumidorAvulsa> notas	= table.getSelectedItens();
		
		String msg = "Deseja forçar o processamento da(s) "+notas.size()+" NF-e selecionada(s)?"+
		"\nAntes de continuar verifique alguns itens: "+
		"\n-O tomador da nota possui os dados básicos como CPF, E-mail, Endereço, Telefone preenchidos;"+
		"\n-Algumas prefeituras validam o formato de campos como telefone, celular Nº preenchidos;";
		
		msg += "\n\nEsta operação poderá demorar um certo tempo.";
			
		if (!MessagesDialog.confirmMessage(this, "Confirmação", msg)) {
			return;
		}
		
		Loader loader = new Loader(this, notas) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// This Loader is built with the note list and handles one note per call,
					// passed as obj.
					NotaFiscalConsumidorAvulsa nota = (NotaFiscalConsumidorAvulsa)obj;
					
					NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
					empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
					
					// A failed company lookup is only printed here. The null check below then
					// turns it into the "company not found" error.
					try {
						empresa = with().findByOnlyPrimaryKey(empresa, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
						throw new GenericException("Empresa da NFe não foi encontrada para realizar esta operação.");
					}
					
					// A compareOnlyDates result of 1, between today and the certificate expiry
					// date, is treated as an expired certificate and stops this note. A null
					// expiry date skips the check.
					if( empresa.getDataVencimentoCertificado() != null && 
							DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1 ){
						throw new GenericException("Certificado para emissão de notas venceu, favor entre em contato com o suporte para renovação do mesmo. ");
					}
					
					
					// Both the company's gateway id and the loaded gateway record must exist,
					// because processar needs the gateway configuration.
					if( empresa.getIdNotaFiscalServicoGateway() == null ){
						throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");	
					}

					NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
					configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
					configGateway = with().findByOnlyPrimaryKey(configGateway, null);
					
					if(configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null){
						throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
					}
					
					// Notes waiting for release, authorized, cancelled (automatically or manually)
					// or discarded are skipped quietly. Processing is not forced for them.
					if(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus()) 
							|| NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nota.getNfeStatus()) 
							|| NotaFiscalConsumidorAvulsa.NFE_CANCELADA.equals(nota.getNfeStatus())
							|| NotaFiscalConsumidorAvulsa.NFE_CANCELADA_MANUALMENTE.equals(nota.getNfeStatus())
							|| NotaFiscalConsumidorAvulsa.NFE_DESCARTADA.equals(nota.getNfeStatus())){
						return;
					}
					
					
					// Rejected notes skip the taker document check. For any other status, the
					// first matching problem is reported: no CPF or CNPJ, then a bad CPF, then a
					// bad CNPJ. The note is then left unprocessed.
					if(!NotaFiscalConsumidorAvulsa.NFE_REJEITADA.equals(nota.getNfeStatus())){
						//validando campos especificos
						String msg = "";
						
						if(Validate.eq(configGateway.getValidarCodigoIBGECidadeTomador(), 1)){
						}
						
						if( Validate.isNullOrEmpty(nota.get_cpfTomador()) && Validate.isNullOrEmpty( nota.get_cnpjTomador())){
							msg += "-O perfil do tomador "+nota.get_nomeTomador() + " não possui o CPF ou CNPJ informado;\n";
						} else if(!Validate.isNullOrEmpty(nota.get_cpfTomador()) && !ValidarCPF.validarCPF( nota.get_cpfTomador() , true)){
							msg += "-O perfil do tomador "+nota.get_nomeTomador() + " está com o CPF incorreto;\n";
						} else if(!Validate.isNullOrEmpty(nota.get_cnpjTomador()) && !ValidarCNPJ.validarCNPJ(nota.get_cnpjTomador())){
							msg += "-O perfil do tomador "+nota.get_nomeTomador() + " está com o CNPJ incorreto;\n";
						}
						
						if(!"".equals(msg)){
							MessagesDialog.errorMessage(FramePesquisaNotaFiscalConsumidorAvulsa.this, msg);
							return;
						}
					}
					
					// The log entry is written before processing, with the same status before and
					// after, so the forced attempt is recorded even if processar throws.
					with(NotaFiscalConsumidorAvulsaManager.class).registrarLog(nota, "Processamento forçado", "Forçando processamento da Nota Fiscal", null, nota.getNfeStatus(), nota.getNfeStatus(), Session.getUsuario(), null);
					with(NotaFiscalConsumidorAvulsaManager.class).processar(nota, configGateway, Session.getUsuario(), Session.getOrganizacao());
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaNotaFiscalConsumidorAvulsa.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				NotaFiscalConsumidorAvulsa nota = (NotaFiscalConsumidorAvulsa)obj;
				// The progress text shows the taker's name and a one-based counter, for example
				// "Tomador: Ana (2/5)".
				return "Tomador: "+nota.get_nomeTomador() + " ("+(index+1)+"/"+notas.size()+")";
			}
			
			@Override
			public void finish() {
				pesquisar();
			}
		};
		// Cancelling is turned off, so a forced processing batch cannot be stopped part way.
		loader.permiteCancelar(false);
		loader.execute();
	}
	 
	
}
