/*
 * Search screen for bank slips (boletos). It filters them by due date, issue date, amount,
 * receiving method, organization, agreement, remittance file, code, our-number and status, then
 * lets the user act on the rows found. The overridden hooks give the inherited search its input
 * check (validaCampos), its SQL pieces (getQuery, getWhere, getOrderByDefault) and its columns,
 * and the rows come back as BoletoLiberacao objects. Each row action runs through a Loader
 * subclass. Calculating instructions and toggling the release flag change only the in-memory rows,
 * while saving releases, cancelling and clearing registration data go through managers and then
 * call pesquisar to reload. Sorting is read from radio items built in addMenuOrdenacao, so that
 * menu must exist before a search runs.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.pesquisa.FramePesquisa;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.boleto.BoletoGeral;
import financeiro.gui.components.combo.ComboBoxMetodoRecebimento;
import financeiro.gui.lov.BoletoArquivoRemessaLov;
import financeiro.gui.lov.ConvenioLov;
import financeiro.gui.menu.MenuLiberacaoBoleto;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.gui.table.renderers.StatusBoletoCellRenderer;
import financeiro.manager.BoletoManager;
import financeiro.manager.nexxera.NexxeraManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.BoletoLiberacao;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.BooleanCellEditor;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;

/**
 * Rows are BoletoLiberacao objects (see getClasse), and every action reads them from the inherited
 * table, using the selected rows or, when saving, all of them.
 */
@Permissao(type = "FORM", value = "boleto.controle.liberacao")
public class FrameCadastroControleBoletoLiberacao extends FramePesquisa
{
	protected Label lbVencimentoInicio;
	protected Label lbVencimentoFim;
	protected Label lbMetodoRecebimento;
	protected Label lbOrg;
	protected Label lbValorBoletoInicio;
	protected Label lbValorBoletoFim;
	
	/**
	 * The due-date range starts as the first and last day of the current month, set in
	 * initComponents.
	 */
	protected SQLData tfVencimentoInicio;
	protected SQLData tfVencimentoFim;
	/**
	 * validaCampos needs either a receiving method here or a slip code in tfIdBoleto before it
	 * lets any search run.
	 */
	protected ComboBoxMetodoRecebimento tfMetodoRecebimento;
	protected ComboBoxOrg tfOrg;
	protected DoubleTextField tfValorBoletoInicio;
	protected DoubleTextField tfValorBoletoFim;

	protected Label lbLiberado;
	protected Combo tfLiberado;
	
	protected Label lbConvenio;
	protected ConvenioLov lovConvenio;

	protected Botao btCalcularInstrucoes;
	protected Botao btVisualizarBoleto;
	protected Botao btFinanceiroIndividual;
	protected Botao btSalvarLiberacoes;
	protected Botao btSelecionarDesfazer;
	protected Botao btCancelarSelecionado;
	
	/**
	 * Holds every filter field plus tfSearch and btBuscar in one grid, replacing their places in
	 * panelSearch.
	 */
	protected Panel panel; 
	
	/**
	 * Keeps the three ordering items mutually exclusive, and getOrderByDefault reads whichever one
	 * is selected.
	 */
	protected ButtonGroup bgOrder;
	private JRadioButtonMenuItem miOrderNomeVencimento;
	private JRadioButtonMenuItem miOrderVencimentoNome;
	private JRadioButtonMenuItem miOrderValorNome;
	
	
	protected SQLData tfEmissaoInicio;
	protected SQLData tfEmissaoFim;
	/**
	 * When checked, getWhere keeps only rows whose data_remessa is set, but validaCampos does not
	 * count it as a filter.
	 */
	protected Check tfSomenteBoletosComRemessa;
	protected BoletoArquivoRemessaLov tfBoletoArquivo;
	protected IntTextField tfIdBoleto;
	private TextField tfNossoNumero;
 	/**
 	 * An empty key means all statuses, and any other key is compared literally with b.status.
 	 */
 	protected Combo tfStatus;
	
	public FrameCadastroControleBoletoLiberacao(Window owner, boolean modal)
	{
		super(owner, modal);
	}
	
	/**
	 * Returns today moved to the first day of the month when inicio is true, otherwise to the
	 * month's last day taken from getActualMaximum. For example, a call on 14 March gives 1 March
	 * or 31 March, and in a leap February the end is day 29.
	 */
	protected Date getMesAtual(boolean inicio)
	{
		// The current time of day is kept, because only DAY_OF_MONTH is changed.
		Calendar data = Calendar.getInstance();
		if(inicio)
			data.set(Calendar.DAY_OF_MONTH, 1);
		else
			data.set(Calendar.DAY_OF_MONTH, data.getActualMaximum(Calendar.DAY_OF_MONTH));
		return data.getTime();
	}
	
	@Override
	public void initComponents() 
	{
		super.initComponents();
		
		lbVencimentoInicio = new Label("Vencimento de:");
		lbVencimentoFim = new Label("Até:");
		lbMetodoRecebimento = new Label("MR/Cedente:");
		lbValorBoletoInicio = new Label("Valor Boleto de:");
		lbValorBoletoFim = new Label("Até:");
		lbConvenio = new Label("Convênio:"); 
		
		tfVencimentoInicio = new SQLData();
		tfVencimentoFim = new SQLData();
		tfMetodoRecebimento = new ComboBoxMetodoRecebimento(false);
		tfValorBoletoInicio = new DoubleTextField();
		tfValorBoletoFim = new DoubleTextField();
		lovConvenio = new ConvenioLov();
		lovConvenio.setPreferredSize(300);
		// Because of this default, a search with untouched dates already satisfies the date part
		// of validaCampos.
		tfVencimentoInicio.setValue(getMesAtual(true));
		tfVencimentoFim.setValue(getMesAtual(false));
		tfIdBoleto = new IntTextField();
		tfIdBoleto.setPreferredSize(100);
		tfNossoNumero = new TextField();
		tfNossoNumero.setPreferredSize(100);
		// Items are key,label pairs separated by semicolons. The first pair has an empty key,
		// which getWhere reads as no status filter.
		tfStatus = new Combo(",Todos;ABERTO,Abertos;RECEBIDO,Recebidos;CANCELADO,Cancelados;NAO_ENCONTRADO,Não encontrados;");
		tfStatus.setPreferredSize(200);
		tfBoletoArquivo = new BoletoArquivoRemessaLov(this);
		lbOrg = new Label("Organização:");
		tfOrg = new ComboBoxOrg(true);
		tfEmissaoInicio = new SQLData();
		tfEmissaoFim = new SQLData();
		tfSomenteBoletosComRemessa = new Check("Somente Boletos Com Remessa Gerada");
		// Sized here because the button is moved out of panelSearch into the filter grid further
		// down.
		btBuscar.setPreferredSize(new Dimension(50, 25));
		
		// Starts on the logged-in session's organization, so getWhere filters by it unless the
		// user clears the combo.
		tfOrg.setValue(Session.getOrganizacao().getId_org());
		tfMetodoRecebimento.setWidth(150);
		tfOrg.setWidth(150);
		tfValorBoletoInicio.setPreferredSize(70);
		tfValorBoletoFim.setPreferredSize(70);
		
		lbLiberado = new Label("Liberado:");
		tfLiberado = new Combo();
		tfLiberado.setItens("TODOS,Todos;LIBERADO,Liberado;NAO,Não Liberado");
		
		initTelaInfo("Controle/Liberação de Boletos", "Controle/Liberação de Boletos...", null);
		
		tfSearch.setPreferredSize(100, 25);
		
		panel = new Panel();
		// Both components are removed from panelSearch and re-added inside panel, so all filters
		// and the search button share one grid layout.
		panelSearch.remove(tfSearch);
		panelSearch.remove(btBuscar);
		
		panel.add(new Label("Busca:"), label().line(0).col(0));
		panel.add(tfSearch, grid().line(0).col(1).width(3).fill());
		panel.add(lbMetodoRecebimento, label().line(0).col(4));
		panel.add(tfMetodoRecebimento, grid().line(0).col(5).fill());
		panel.add(lbLiberado, grid().line(0).col(6));
		panel.add(tfLiberado, grid().line(0).col(7).west().fill());
		panel.add(lbVencimentoInicio, label().line(1).col(0));
		panel.add(tfVencimentoInicio, grid().line(1).col(1));
		panel.add(lbVencimentoFim, label().line(1).col(2));
		panel.add(tfVencimentoFim, grid().line(1).col(3));
		panel.add(lbOrg, label().line(1).col(4));
		panel.add(tfOrg, grid().line(1).col(5).fill().width(3));
		panel.add(lbValorBoletoInicio, label().line(2).col(0));
		panel.add(tfValorBoletoInicio, grid().line(2).col(1).fill());
		panel.add(lbValorBoletoFim, label().line(2).col(2));
		panel.add(tfValorBoletoFim, grid().line(2).col(3).fill());
		panel.add(lbConvenio, label().line(2).col(4));
		panel.add(lovConvenio, grid().line(2).col(5).west().width(3));
		panel.add(Label.with("Remessa:"), label().line(2).col(8));
		panel.add(tfBoletoArquivo, grid().line(2).col(9).west().width(3).fill());
		// The issue-date fields take columns 8 to 11 of the first line, to the right of the main
		// filters.
		panel.add(new Label("Emissão de:"), label().line(0).col(8).fill().east());
		panel.add(tfEmissaoInicio, grid().line(0).col(9).fill());
		panel.add(new Label("Até:"), label().line(0).col(10).fill());
		panel.add(tfEmissaoFim, grid().line(0).col(11).fill());
		panel.add(tfSomenteBoletosComRemessa, grid().line(1).col(8).fill().width(4));
		panel.add(Label.with("Código:"), label().line(3).col(0));
		panel.add(tfIdBoleto, grid().line(3).col(1).fill().west());
		panel.add(Label.with("NN.:"), label().line(3).col(2));
		panel.add(tfNossoNumero, grid().line(3).col(3).fill().west());
		panel.add(Label.with("Status:"), label().line(3).col(4));
		panel.add(tfStatus, grid().line(3).col(5).west().fill());
		
		panel.add(btBuscar, grid().line(3).col(11).fill());
		
		// The combined grid is placed as the single cell of panelSearch and expands to fill it.
		panelSearch.add(panel, grid().line(0).col(0).expandAll());
		
		// The south panel holds the action buttons created below, and each button only forwards to
		// a public method of this class.
		panelSouth.setVisible(true);
		
		btCalcularInstrucoes = new Botao(this, "Calcular Instruções");
		btCalcularInstrucoes.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				calcularInstrucoes();
			}

		});
		
		panelSouth.add(btCalcularInstrucoes);
		
		btVisualizarBoleto = new Botao(this, "Visualizar Boleto");
		btVisualizarBoleto.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				visualizarBoletos();
			}

		});
		
		panelSouth.add(btVisualizarBoleto);

		btFinanceiroIndividual =  new Botao(this, "Financeiro Individual");
		btFinanceiroIndividual.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				financeiroIndividual();
			}

		});
		
		panelSouth.add(btFinanceiroIndividual);
		
		btSelecionarDesfazer = new Botao(this, "Selecionar/Desfazer");
		btSelecionarDesfazer.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				selecionarDesfazer();
			}
		});
		panelSouth.add(btSelecionarDesfazer);
		
		btCancelarSelecionado = new Botao(this, "Cancelar Boletos");
		btCancelarSelecionado.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancelarBoletos();
			}
		});
		
		panelSouth.add(btCancelarSelecionado);
		
		btSalvarLiberacoes =  new Botao(this, "Salvar Liberações");
		btSalvarLiberacoes.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				salvarLiberacoes();
			}

		});
		panelSouth.add(btSalvarLiberacoes);
	}

	@Override
	protected boolean validaCampos()
	{
		// Without a receiving method or a slip code the search is refused outright, and focus
		// moves to the method combo.
		if(tfMetodoRecebimento.getObject() == null && tfIdBoleto.getValue() == null)
		{
			MessagesDialog.informMessage(this, "Informe o método de recebimento/cedente ou o código do boleto bancário");
			tfMetodoRecebimento.requestFocusComponent();
			return false;
		}
		
		// Set by a date range, slip code, our-number, remittance file, issue-date range or
		// organization. The amount, agreement, status, release and remittance-only filters do not
		// count here.
		Boolean preencheuAlgumFiltro = false;

		if(tfVencimentoInicio.getValue() != null || tfVencimentoFim.getValue() != null)
			preencheuAlgumFiltro = true;
		
		if(tfIdBoleto.getValue() != null)
			preencheuAlgumFiltro = true;
		
		if(!Validate.isNullOrEmpty(tfNossoNumero.getValue()))
			preencheuAlgumFiltro = true;
		
		BoletoArquivo arq = tfBoletoArquivo.getObject();
		
		if(arq != null && arq.getIdBoletoArquivo() != null)
			preencheuAlgumFiltro = true;
		
		if(tfEmissaoInicio.getValue() != null || tfEmissaoFim.getValue() != null)
			preencheuAlgumFiltro = true;
		
		// While the combo still holds the organization preset in initComponents, this alone
		// satisfies the rule.
		if(tfOrg.getObject() != null && tfOrg.getObject().getIdOrg() != null)
			preencheuAlgumFiltro = true;
		
		if(!preencheuAlgumFiltro)
		{
			MessagesDialog.informMessage(this,"Preencha alguns dos filtros na tela para consultar os boletos bancários");
			return false;
		}
		return true;
	}

	@Override
	protected String getQuery()
	{
		// The base SELECT comes from the BoletoLiberacao mapping, and the aliases b and pf used by
		// getWhere, getFieldsSearch and getOrderByDefault must exist in it.
		return new BoletoLiberacao().toSelect();
	}
	
	@Override
	protected String[] getFieldsSearch()
	{
		// The free-text Busca field is matched against these columns, which use the same b and pf
		// aliases.
		return new String[]{"b.id_boleto", "pf.nome", "b.nosso_numero"};
	}

	@Override
	protected String getWhere()
	{
		// Every clause begins with and, so with this seed the fragment can be appended as a whole
		// and each filter can be added or skipped on its own.
		String where = " and 1=1 ";
		
		// Each filter adds a clause only when its field holds a value, so an empty field widens
		// the search.
		if(tfMetodoRecebimento.getObject() != null)
			where += " and b.id_metodo_recebimento =  " + tfMetodoRecebimento.getObject().getIdMetodoRecebimento() + " ";
		
		// Dates are formatted with Util.dateFormat and quoted. Ranges use >= and <=, so both ends
		// are included.
		if(tfVencimentoInicio.getValue() != null)
			where += " and b.data_vencimento >= '" + Util.dateFormat.format(tfVencimentoInicio.getValue()) + "' ";
		
		if(tfVencimentoFim.getValue() != null)
			where += " and b.data_vencimento <= '" + Util.dateFormat.format(tfVencimentoFim.getValue()) + "' ";
		
		// Amounts are written as their Java string form inside quotes, for example 150.0 becomes
		// '150.0'.
		if(tfValorBoletoInicio.getValue() != null)
			where += " and b.valor_boleto >= '" + tfValorBoletoInicio.getValue()+ "' ";
		
		if(tfValorBoletoFim.getValue() != null)
			where += " and b.valor_boleto <= '" + tfValorBoletoFim.getValue() + "' ";
		
		if(tfOrg.getObject() != null)
			where += " and b.id_org = " + tfOrg.getObject().getId_org() + " ";
		
		// Keeps only slips linked through tb_boleto_transacao to a transaction that has at least
		// one item with the chosen agreement. The subquery is tied to the outer row by
		// blt.id_boleto = b.id_boleto.
		if(lovConvenio.getObject() != null && lovConvenio.getObject().getIdConvenio() != null)
			where += " AND b.id_boleto in ("
					+ "\t\tselect "
					+ "\t\t\tblt.id_boleto "
					+ "\t\tfrom "
					+ "\t\t\ttb_boleto_transacao blt "
					+ "\t\t\t\tJOIN tb_transacao tr "
					+ "\t\ton tr.id_transacao = blt.id_transacao "
					+ "\t\t\t\tJOIN tb_transacao_item tri "
					+ "\ton tri.id_transacao = tr.id_transacao "
					+ "\t\twhere "
					+ "\t\t\ttri.id_convenio is not null "
					+ "\t\t\tand blt.id_boleto = b.id_boleto "
					+ "    \t\tand tri.id_convenio = " + lovConvenio.getObject().getIdConvenio() + " ) ";
		
		if(tfLiberado.getValue().trim().equals("LIBERADO"))
			where += " and b.liberado_web = 1 ";
		else if(tfLiberado.getValue().trim().equals("NAO"))
			where += " and (b.liberado_web = 0 or b.liberado_web is null) ";
		
		if(tfEmissaoInicio.getValue() != null)
			where += " and b.data_emissao >= '" + Util.dateFormat.format(tfEmissaoInicio.getValue()) + "' ";
			
		if(tfEmissaoFim.getValue() != null)
			where += " and b.data_emissao <= '" + Util.dateFormat.format(tfEmissaoFim.getValue()) + "' ";
		
		if(tfSomenteBoletosComRemessa.isSelected())
			where += " and b.data_remessa is not null";
		
		// The slip code is an exact match and can narrow the result to a single row.
		if(tfIdBoleto.getValue() != null)
			where += " and b.id_boleto = '" + tfIdBoleto.getValue() + "' ";
		
		// escape quotes of the free-text value before putting it into the SQL literal
		if(!Validate.isNullOrEmpty(tfNossoNumero.getValue()))
			where += " and b.nosso_numero = '" + tfNossoNumero.getValue().replace("'", "''") + "' ";
	
	
		// Only a chosen remittance file that carries an id restricts the search, the same test
		// validaCampos uses.
		BoletoArquivo arq = tfBoletoArquivo.getObject();
		
		if(arq != null && arq.getIdBoletoArquivo() != null)
			where += " and b.id_boleto_arquivo = '" + arq.getIdBoletoArquivo() + "' ";
		
		if(!"".equals(tfStatus.getValue()))
			where += " and b.status = '" + tfStatus.getValue() + "' ";
		
		return where;
	}
	
	@Override
	public void updateRenderers()
	{
		// JTable.getColumn throws when no column has the given identifier, so each renderer is set
		// only after checking that the title is present. The titles must match those in
		// getColumnsConfig.
		ArrayList<String> cols = new ArrayList<String>();
		
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		
		if(cols.contains("Liberado?"))
			table.getColumn("Liberado?").setCellRenderer(new BooleanCellRenderer());
		
		if(cols.contains("Status"))
			table.getColumn("Status").setCellRenderer(new StatusBoletoCellRenderer());
		
		super.updateRenderers();
	}
	
	@Override
	public void updateEditors()
	{
		ArrayList<String> cols = new ArrayList<String>();
		
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		
		// Gives the Liberado? cells a boolean editor, so the user can tick the flag that
		// salvarLiberacoes later saves.
		if(cols.contains("Liberado?"))
			table.getColumn("Liberado?").setCellEditor(new BooleanCellEditor());
		
		super.updateEditors();
	}
	
	@Override	
	protected Integer getLimit() 
	{
		return null;
	}
	
	@Override
	protected Class<BoletoLiberacao> getClasse() 
	{
		return BoletoLiberacao.class;
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig()
	{
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("Nr", "$nr", 40));
		columns.add(new CellConfig("Nome", "nome", 200));
		columns.add(new CellConfig("Vencimento", "dataVencimento", 100));
		columns.add(new CellConfig("Valor", "valorBoleto", 80));
		columns.add(new CellConfig("Nosso Nímero", "nossoNumero", 100));
		columns.add(new CellConfig("DV", "dv", 40));
		// The title must stay Status because updateRenderers looks the column up by this exact
		// text.
		columns.add(new CellConfig("Status", "status", 80));
		// The title must stay Liberado? because updateRenderers and updateEditors look the column
		// up by this exact text.
		columns.add(new CellConfig("Liberado?", "liberadoWeb", 80, true));
		columns.add(new CellConfig("Emissão", "dataEmissao", 100));
		columns.add(new CellConfig("Data Remessa", "dataRemessa", 100));
		columns.add(new CellConfig("Arquivo", "arquivoRemessa", 100));
		// The five instruction columns are filled in memory by calcularInstrucoes and shown after
		// the table repaints.
		columns.add(new CellConfig("Instrução 1", "instrucao1", 130));
		columns.add(new CellConfig("Instrução 2", "instrucao2", 130));
		columns.add(new CellConfig("Instrução 3", "instrucao3", 130));
		columns.add(new CellConfig("Instrução 4", "instrucao4", 130));
		columns.add(new CellConfig("Instrução 5", "instrucao5", 130));
		columns.add(new CellConfig("Código", "idBoleto", 100));
		columns.add(new CellConfig("Organização", "organizacao", 120));
		columns.add(new CellConfig("Boleto Arquivo", "_boletoArquivo", 120));
		
		
		return columns;
	}
	
	@Override
	public void constructMenu(JMenuBar menu, java.awt.Window frame) 
	{
		// The inherited menu is built first, then the ordering menu is added after it.
		super.constructMenu(menu, frame);

		// menu de ordenação
		JMenu menuOrder = new JMenu("Ordenar Por");
		// addMenuOrdenacao attaches the new menu to jMenuBar1, not to the menu argument.
		addMenuOrdenacao(menuOrder);
	}	
	
	/**
	 * Creates the three ordering radio items and groups them. getOrderByDefault reads these
	 * fields, so this must run before the first search.
	 */
	protected void addMenuOrdenacao(JMenu menuOrder)
	{
		jMenuBar1.add(menuOrder);
		bgOrder = new ButtonGroup();

		miOrderNomeVencimento = new JRadioButtonMenuItem("Nome, Data de Vencimento");
		bgOrder.add(miOrderNomeVencimento);
		menuOrder.add(miOrderNomeVencimento);
		
		miOrderVencimentoNome = new JRadioButtonMenuItem("Data de Vencimento, Nome");
		bgOrder.add(miOrderVencimentoNome);
		menuOrder.add(miOrderVencimentoNome);
		
		miOrderValorNome = new JRadioButtonMenuItem("Valor, Nome");
		bgOrder.add(miOrderValorNome);
		menuOrder.add(miOrderValorNome);
		
		// Preselects due date then name, so searches sort that way until the user picks another
		// item.
		miOrderVencimentoNome.setSelected(true);
	}
	
	@Override
	protected String getOrderByDefault() 
	{
		// Used only when none of the three items is selected.
		String orderBy = " order by b.data_vencimento ";
		
		if(miOrderNomeVencimento.isSelected())
			orderBy = " order by pf.nome, b.data_vencimento ";
		else if(miOrderVencimentoNome.isSelected())
			orderBy = " order by b.data_vencimento, pf.nome ";
		else if(miOrderValorNome.isSelected())
			orderBy = " order by b.valor_boleto, pf.nome ";
		
		return orderBy;
	}
	
	/**
	 * Fills the five instruction columns of each selected open slip with the instructions the
	 * BoletoManager returns for printing. Only the in-memory rows change, and nothing is saved
	 * here.
	 */
	public void calcularInstrucoes()
	{
		final ArrayList<BoletoLiberacao> boletos = table.getSelectedItens();
		
		if(Validate.isEmpty(boletos))
		{
			MessagesDialog.informMessage(this, "Selecione os boletos que deseja calcular as instruções.");
			return;
		}
		
		// The Loader calls executaAtividade once per slip in the list and then calls finish.
		Loader loader = new Loader(this, boletos)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				BoletoLiberacao boleto = (BoletoLiberacao)obj;
				
				// Slips that are not open are skipped, and their instruction columns are left as
				// they were.
				if(!Boleto.ABERTO.equals(boleto.getStatus()))
					return;
				
				try
				{
					ArrayList<IInstrucao> instrucoes = new ArrayList();
					
					instrucoes.addAll(with(BoletoManager.class).findBoletoInstrucaoBancariaParaImpressao(boleto.getIdBoleto(), Session.getUsuario()));
					
					Iterator<IInstrucao> it = instrucoes.iterator();
					// Counts only non-empty instructions, so blank ones leave no gap. For example,
					// A, empty, B fills instrucao1 with A and instrucao2 with B. A sixth or later
					// instruction has no column and is dropped.
					int count = 1;
					while(it.hasNext())
					{
						IInstrucao inst = it.next();
						
						String instrucao = inst.instrucao();
						
						if(Validate.isNullOrEmpty(instrucao))
							continue;
						
						if(count == 1)
							boleto.setInstrucao1(instrucao);
						else if(count == 2)
							boleto.setInstrucao2(instrucao);
						else if(count == 3)
							boleto.setInstrucao3(instrucao);
						else if(count == 4)
							boleto.setInstrucao4(instrucao);
						else if(count == 5)
							boleto.setInstrucao5(instrucao);
						
						count++;
					}
					
				}
				catch(Exception e)
				{
					// A failure is only printed, so that slip keeps its previous values and the
					// loop moves on to the next one.
					e.printStackTrace();
				}
			}
				
			@Override
			public String getStringItem(Object obj, int index)
			{
				BoletoLiberacao boleto = (BoletoLiberacao)obj;
				
				// Shows progress such as 3 de 10 - followed by the payer name, using the position
				// in the Loader's list.
				return ((index + 1) + " de " + getDados().size() + " - " +boleto.getNome());
			}

			@Override
			public void finish()
			{
				// The repaint is posted to the Swing event thread because the Loader may call
				// finish from another thread.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						table.updateUI();
					}
				});
			}
		};
		
		loader.execute();
	}
	
	
	/**
	 * Opens the slip viewer for the selected open slips. It refuses when they span more than one
	 * receiving method, and builds request objects that carry only the slip id.
	 */
	public void visualizarBoletos()
	{
		if(Validate.isEmpty(table.getSelectedItens()))
		{
			MessagesDialog.informMessage(this, "Selecione os boletos para visualizar");
			return;
		}
		
		final ArrayList<Boleto> boletos = new ArrayList(0);
		
		Integer idMetodoRecebimento = null;
		
		for(Object obj : table.getSelectedItens())
		{
			BoletoLiberacao bl = (BoletoLiberacao)obj;
			
			// Slips that are not open are left out and are not checked for the receiving method
			// either.
			if(!Boleto.ABERTO.equals(bl.getStatus()))
				continue;
			
			//Não pode imprimir boletos de metodo recebimentos diferentes.
			if(idMetodoRecebimento == null)
				idMetodoRecebimento = bl.getIdMetodoRecebimento();
			
			// The first open slip fixes the method, and any later mismatch aborts the whole view
			// with nothing shown.
			if(!idMetodoRecebimento.equals(bl.getIdMetodoRecebimento()))
			{
				MessagesDialog.informMessage(this, "Não é possível visualizar boletos de Cedente/Metodo Recebimento diferentes.");
				return;
			}
			
			if(bl.getIdBoleto() != null)
			{
				// Only the id is copied, so the viewer gets minimal Boleto objects keyed by id.
				Boleto b = new Boleto();
				b.setIdBoleto(bl.getIdBoleto());
				boletos.add(b);
			}
		}
		
		if(boletos.size() == 0)
		{
			MessagesDialog.informMessage(this, "Nenhum boleto encontrado para ser visualizado");
			return;
		}
		
		// Built without an item list, and its progress text is a fixed message.
		Loader loader = new Loader(this)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				try
				{
					// Delegates to FrameCadastroFinanceiroPagador.visualizaBoletos, passing the
					// layout class from getClassNameBoleto.
					FrameCadastroFinanceiroPagador.visualizaBoletos(FrameCadastroControleBoletoLiberacao.this, boletos, getClassNameBoleto());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					MessagesDialog.showException(window, e);
				}
			}
				
			@Override
			public String getStringItem(Object obj, int index)
			{
				return "Preparando boletos...";
			}

			@Override
			public void finish()
			{
			}
		};
		
		loader.execute();
		
	}
	
	/**
	 * This is the layout class handed to the viewer, and overriding it changes what
	 * visualizarBoletos renders.
	 */
	public Class<? extends BoletoGeral> getClassNameBoleto()
	{
		return BoletoGeral.class;
	}
	
	/**
	 * Saves the release flag of every listed open slip whose value differs from liberadoWebOrigem,
	 * then runs the search again.
	 */
	public void salvarLiberacoes()
	{
		// Works on all rows of the table, not only the selected ones.
		ArrayList<BoletoLiberacao> boletos = table.getDados();
		
		Loader loader = new Loader(this, boletos)
		{
			// Holds the last failure only. Earlier ones are printed but not shown to the user.
			Exception erro = null;
			
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				BoletoLiberacao bl = (BoletoLiberacao)obj;
				
				if(!Boleto.ABERTO.equals(bl.getStatus()))
					return;
				
				// Both values are reduced to 0 or 1 before comparing. For example, a flag of 1
				// with an origin of null becomes 1 against 0 and is saved, while null against 0 is
				// skipped.
				int liberado = (bl.getLiberadoWeb() != null && bl.getLiberadoWeb() == 1) ? 1 : 0;
				int liberadoOrigem = (bl.getLiberadoWebOrigem() != null && bl.getLiberadoWebOrigem() == 1) ? 1 : 0;
				
				if(liberado == liberadoOrigem)
					return;
				
				try
				{
					Boleto boleto = new Boleto();
					boleto.setIdBoleto(bl.getIdBoleto());
					
					// The slip is reloaded from the database by its key, so the update changes
					// only liberadoWeb on top of the stored data.
					boleto = FramePesquisa.with().findByPrimaryKey(boleto, Session.getUsuario());
					
					boleto.setLiberadoWeb(bl.getLiberadoWeb());
				
					boleto.setDadosBasicos(Session.getUsuario(), false);
					
					FramePesquisa.with().update(boleto, Session.getUsuario());
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
					erro = e;
				}
				catch (GenericException e)
				{
					e.printStackTrace();
					erro = e;
				}
			}
				
			@Override
			public String getStringItem(Object obj, int index)
			{
				BoletoLiberacao boleto = (BoletoLiberacao)obj;
				
				return ((index + 1) + " de " + getDados().size() + " - " +boleto.getNome());
			}

			@Override
			public void finish()
			{
				// Any stored failure is shown, and the list is reloaded whether or not an error
				// occurred.
				if(erro != null)
					MessagesDialog.showException(FrameCadastroControleBoletoLiberacao.this, erro);
				
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						pesquisar();
					}
				});
			}
		};
		
		loader.execute();
	}

	/**
	 * Cancels the selected slips one at a time through the BoletoManager after a yes/no
	 * confirmation, then reports counts and searches again.
	 */
	public void cancelarBoletos() 
	{
		ArrayList<BoletoLiberacao> boletosLiberacao = (ArrayList<BoletoLiberacao>)table.getSelectedItens();
		
		if(boletosLiberacao == null || boletosLiberacao.size() == 0)
			return;
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente cancelar o(s) Boleto(s) selecionado(s)?\nSomente boletos em ABERTO podem ser cancelados."))
			return;
		
		Loader loader = new Loader(this, boletosLiberacao)
		{
			// Counts rows that were skipped for not being open as well as rows whose cancel threw
			// an exception.
			int erros = 0;
			
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				BoletoLiberacao bl = (BoletoLiberacao)obj;
				
				// Slips that are not open count as errors and are not sent to the manager.
				if(!Boleto.ABERTO.equals(bl.getStatus()))
				{
					erros++;
					return;
				}
				
				try
				{
					Boleto boleto = new Boleto();
					boleto.setIdBoleto(bl.getIdBoleto());
					
					boleto = with(BoletoManager.class).findByPrimaryKey(boleto, Session.getUsuario() );
					
					// Each slip goes in its own one-element list, so one failure affects only that
					// slip's count.
					ArrayList<Boleto> bArray = new ArrayList<Boleto>();
					bArray.add(boleto);
					
					with(BoletoManager.class).cancelarBoletos(bArray, Session.getUsuario());
				}
				catch(Exception e)
				{
					erros++;
					e.printStackTrace();
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index)
			{
				BoletoLiberacao bl = (BoletoLiberacao)obj;
				
				return ("Cancelando boleto " + (index + 1) + " de " + getDados().size() + " - " + bl.getNome());
			}

			@Override
			public void finish()
			{
				
				// The success count is the list size minus the errors. For example, 5 selected
				// slips with 1 already received and 1 exception report 3 cancelled and 2 errors.
				MessagesDialog.informMessage(FrameCadastroControleBoletoLiberacao.this, 
											 (getDados().size() - erros) + " Boleto(s) Cancelado(s)\n" +
								             erros + " Erro(s)");
				super.finish();
				pesquisar();
			}
			
		};
		
		loader.execute();
		
	}
	
	
	/**
	 * Opens the payer's financial screen for exactly one selected row, after checking that the
	 * logged-in user can work with that row's organization.
	 */
	public void financeiroIndividual()
	{
		BoletoLiberacao bl = (BoletoLiberacao)table.getOnlySelectedItem();
		
		if(bl == null)
		{
			MessagesDialog.informMessage(this, "Selecione um boleto");
			return;
		}
		
		// The Org passed to the check holds only the row's organization id and description.
		Org org = new Org();
		org.setId_org(bl.getId_org());
		org.setDescricao(bl.getOrganizacao());
		
		// If the organization check fails, the screen is not opened.
		if(!FramePesquisaTransacao.validaOrgLogado(this, org))
			return;
		
		// The payer is identified by idPagador, and the name is copied for display.
		Perfil p = new Perfil();
		p.setIdPerfil(bl.getIdPagador());
		p.setNome(bl.getNome());
		
		financeiroIndividual(p);
	}
	
	
	/**
	 * Opens FrameCadastroFinanceiroPagador as a non-modal window for the given profile.
	 */
	public void financeiroIndividual(Perfil perfil)
	{
		FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, perfil);
		
		new FrameConfig(this, fp);
	}

	/**
	 * Flips the release flag on each selected row in memory. Nothing is stored until
	 * salvarLiberacoes compares it with liberadoWebOrigem.
	 */
	public void selecionarDesfazer()
	{
		ArrayList<BoletoLiberacao> boletos = table.getSelectedItens();
		
		for(BoletoLiberacao bl : boletos)
		{
			// Only a value of 1 becomes 0, so null and 0 both become 1.
			if(bl.getLiberadoWeb() != null && bl.getLiberadoWeb() == 1)
				bl.setLiberadoWeb(0);
			else
				bl.setLiberadoWeb(1);
		}
		
		// Repaints so the Liberado? checkboxes show the new values.
		table.updateUI();
	}
	
	/**
	 * Asks the registration manager to clear its stored registration data for the selected slips,
	 * after two yes/no confirmations, then runs the search again.
	 */
	public void actionRemoverInformacaoRegistroComNexxera()
	{
		if(table.getSelectedItens().isEmpty())
		{
			MessagesDialog.informMessage(this, "Selecione os boletos para remover os dados do registro");
			return;
		}
		
		final ArrayList<BoletoLiberacao> boletos = (ArrayList<BoletoLiberacao>)table.getSelectedItens();
		
		// The same question is asked twice, and both answers must be yes before anything is
		// removed.
		if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja remover os dados de registro destes boletos?\nIsto não irá remover o registro lá na instituição bancária!"))
			return;
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja remover os dados de registro destes boletos?\nIsto não irá remover o registro lá na instituição bancária!"))
			return;
		
		Loader loader = new Loader(this)
		{
			@Override
			public void executaAtividade(Object obj) throws GuiException
			{
				try
				{
					// The whole selection goes to the manager in a single call, so one failure is
					// reported once for the batch.
					with(NexxeraManager.class).removerInformacoesRegistro(boletos, Session.getUsuario());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}
				
			@Override
			public String getStringItem(Object obj, int index)
			{
				return "Processando...";
			}

			@Override
			public void finish()
			{
				pesquisar();
			}
			
		};
		// The run cannot be cancelled by the user once it starts.
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	
	/**
	 * Supplies a MenuLiberacaoBoleto bound to this frame and to jMenuBar1.
	 */
	public IMenuPersonalizado getConstrutorMenu()
	{
		return new MenuLiberacaoBoleto(this, jMenuBar1);
		
	}
	
}
