/*
 * Shows one consumer invoice record (NotaFiscalConsumidor) in a mostly read-only form with three
 * tabs: the invoice's fields, its linked financial transactions and its status log. setObjeto
 * stores the record, paints the status box and decides whether the save button, the issue date and
 * the recalculate button stay usable. changeState locks every field once the components exist. The
 * transaction and log tables are queried each time their tab is selected, and rows are handed to
 * the tables through SwingUtilities.invokeLater. insertOrUpdate saves only records still awaiting
 * release, after field validation and the emission-data check in NotaFiscalUtil.
 */
package financeiro.gui.cadastros.nfse;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.TableSearch;
import base.gui.security.GuiSecurity;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.lov.NotaFiscalProdutoLov;
import financeiro.gui.pesquisa.nfse.FramePesquisaNotaFiscalConsumidor;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorLog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.annotations.Component;
import jdaap.gui.components.data.TimestampField;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "modulo.nfe.nota.fiscal.editar.nfe")
public class FrameCadastroNotaFiscalConsumidor extends FrameCadastroModelo2
{
	/**
	 * Record on display. It is null until setObjeto runs. It is replaced by the result of
	 * populaObjeto in recalculation and saving, and by the instance the manager returns after a
	 * save.
	 */
	protected NotaFiscalConsumidor nota;
	
	@Component(value = "idNotaFiscalConsumidor", alwaysDisable = true) protected IntTextField tfIdNotaFiscalConsumidor;
	protected TextField tfNfeStatusDescricao;
	@Component(value = "dataEmissao", messageValidate = "Informe a Data de Emissão da NFS-e") protected TimestampField tfdataEmissao;
	@Component("dataAutorizacao") protected TimestampField tfdataAutorizacao;
	@Component("dataCancelamento") protected TimestampField tfdataCancelamento;
	@Component("numeroDocFiscal") protected TextField tfnumero;
	@Component(value = "retorno", alwaysDisable = true) protected TextArea tfretorno;
	@Component(value = "idPerfilTomador", alwaysDisable = true) protected PerfilLov tfidPerfilTomador;
	@Component(value = "idNotaFiscalProduto", messageValidate = "Informe o Produto da NF-e") protected NotaFiscalProdutoLov tfidNotaFiscalProduto;
	@Component("_codigoCFOP") protected TextArea tfCfop;
	@Component("_naturezaOperacao") protected TextField tfNaturezaOperacao;
	@Component(value = "valorTotalProdutos", messageValidate = "Informe o Valor dos Produtos da NF-e") protected MoneyTextField tfvalorTotalProdutos;
	@Component("valorTotalDesconto") protected MoneyTextField tfvalorTotalDesconto;
	@Component("valorPagamento") protected MoneyTextField tfvalorPagamento;
	@Component("valorTotalICMS") protected MoneyTextField tfvalorTotalICMS;
	@Component("valorTotalPIS") protected MoneyTextField tfvalorTotalPIS;
	@Component("valorTotalCOFINS") protected MoneyTextField tfvalorTotalCOFINS;
	@Component(value = "motivoCancelamento", alwaysDisable = true) protected TextField tfmotivoCancelamento;
	@Component(value= "codigoChaveAcesso", alwaysDisable=true) protected TextField tfChave;
	@Component(value = "lote", alwaysDisable = true)protected TextField tfLote;
	
	private Botao btRecalcular;
	private Botao btFinanceiroIndividual;
	private Botao btVisualizarTx2;
	
	protected TableBase tbTransacoes;
	protected TableBase tbNotaFiscalLog;
	protected Tabbed tabs;
	
	public FrameCadastroNotaFiscalConsumidor(Window owner, boolean modal)
	{
		super(owner, modal);		
	}
	
	@Override
	public void changeState(boolean state)
	{
		super.changeState(state);
		
		// The null check skips the locking while initComponents has not yet built the status
		// field, so no field is touched before it exists.
		if(tfNfeStatusDescricao != null)
		{			
			
			tfidPerfilTomador.setState(false);
			tfretorno.setState(false);
			tfIdNotaFiscalConsumidor.setState(false);
			tfnumero.setState(false);
			tfdataEmissao.setState(false);
			tfdataCancelamento.setState(false);
			tfdataAutorizacao.setState(false);
			tfmotivoCancelamento.setState(false);
			tfNfeStatusDescricao.setState(false);
			tfChave.setState(false);
			tfLote.setState(false);
			
			tfidNotaFiscalProduto.setState(false);
			tfCfop.setState(false);
			tfNaturezaOperacao.setState(false);
			
			tfvalorTotalProdutos.setState(false);
			tfvalorTotalDesconto.setState(false);
			tfvalorPagamento.setState(false);
			tfvalorTotalICMS.setState(false);
			tfvalorTotalPIS.setState(false);
			tfvalorTotalCOFINS.setState(false);
			
			btSalvar.setVisible(false);
		}
	}

	/**
	 * Blank record, a fresh NotaFiscalConsumidor with no id.
	 */
	public Object newInstanceObject()
	{
		return new NotaFiscalConsumidor();
	}

	@Override
	public Object getObjeto()
	{
		return nota;
	}

	@Override
	public void setObjeto(Object objeto)
	{		
		// Any object that is not a NotaFiscalConsumidor fails here with a ClassCastException. A
		// null clears nota and skips all status handling below.
		nota = (NotaFiscalConsumidor)objeto;
		refreshCampos();
		
		if(nota != null)
		{
			// The background colour and the label text both come from the same nfeStatus value, so
			// the box colour always matches the text shown.
			tfNfeStatusDescricao.setBackground(NotaFiscalConsumidor.getCorStatusNotaFiscal(nota.getNfeStatus()));
			tfNfeStatusDescricao.setFont(new Font(tfNfeStatusDescricao.getFont().getFontName(), Font.BOLD, 12));
			tfNfeStatusDescricao.setValue(NotaFiscal.getStatusNotaFiscal(nota.getNfeStatus()));
			// For any status other than awaiting release, save is disabled and its listeners are
			// removed, so re-enabling the button later still would not trigger a save.
			if(!NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus()))
			{
				btSalvar.setEnabled(false);
				unbindActionListenersFromButtom(btSalvar);
			}
			
		}
		
		if(nota != null && tfNfeStatusDescricao != null)
		{
			boolean editable = false;
			// Editing needs situation "ATIVA" and a status of either awaiting release or send
			// error. Example: "ATIVA" with NFE_ERRO_ENVIO gives true; any other situation gives
			// false whatever the status.
			if("ATIVA".equals(nota.getSituacao()) && (NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus()) || NotaFiscalConsumidor.NFE_ERRO_ENVIO.equals(nota.getNfeStatus())))
				editable = true;
			
			btRecalcular.setState(editable);
			tfdataEmissao.setState(editable);
			
		}
   	}
		
	/**
	 * Clears the transaction table first, so an unsaved record (no id) or a failed query leaves it
	 * empty rather than showing another record's rows.
	 */
	private void actionCarregarTransacoes()
	{
		tbTransacoes.clear();
		
		if(nota == null || nota.getIdNotaFiscalConsumidor() == null)
			return;
		
		try
		{
			// The filter matches the record's idTransacao, with rows sorted by due date ascending.
			// A null id is concatenated as the text null inside the quotes.
			final ArrayList<Transacao> transacoes = with().findByOthersFields(new Transacao(), Session.getUsuario(), "t.id_transacao = '" + nota.getIdTransacao() + "' ", "t.data_vencimento asc", null);
			// The query result is final so the Runnable can capture it; the table itself is filled
			// later on the event thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					tbTransacoes.setDados(transacoes);
				}
			});
			Double total = 0.0;
			// Open transactions are added at their current value and all others at the amount
			// actually paid. Example: one open at 100.00 plus one paid at 50.25 gives 150.25.
			for(Transacao t : transacoes)
			{
				if(Transacao.ABERTO.equals(t.getSituacao()))
					total = FinanceiroUtil.soma(total, t.getValor(), 2);
				else
					total = FinanceiroUtil.soma(total, t.getValorPagoReal(), 2);
				
			}
			
		}
		catch(Exception e)
		{
			// A failed query is printed and reported to the user. The table stays empty.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
			
	}

	/**
	 * Focus goes to the status box in both insert and normal state, since the other fields are
	 * kept disabled.
	 */
	public java.awt.Component getComponentFocusInsertState() {return tfNfeStatusDescricao;}
	public java.awt.Component getComponentFocusNormalState() {return tfNfeStatusDescricao;}
	
	/**
	 * Builds the buttons, the three tabs and the south button bar. The component fields referenced
	 * here must already exist, because their methods are called without null checks.
	 */
	public void initComponents()
	{
		initTelaInfo("Detalhes da Nota Fiscal", "Detalhes da Nota Fiscal...", "nfse_40.png");			
		
		btFinanceiroIndividual = new Botao(this, "Dados da Transação", "", 'F', "cadastro.financeiro.pagador");
		btFinanceiroIndividual.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				financeiroIndividual();
			}
		});
		
		tfNfeStatusDescricao = new TextField(this);
		
		// The lookup buttons are hidden, so the tomador and product fields only display the linked
		// values.
		tfidPerfilTomador.getButton().setVisible(false);
		tfidNotaFiscalProduto.getButton().setVisible(false);
		
		tfIdNotaFiscalConsumidor.setPreferredSize(120);
		tfNfeStatusDescricao.setPreferredSize(80);
		tfnumero.setPreferredSize(100);
		tfdataCancelamento.setPreferredSize(100);
		tfdataEmissao.setPreferredSize(100);
		tfidPerfilTomador.setPreferredSize(350);
		
		tfnumero.setToolTipText("Este é o Número da NF-e gerado pela Prefeitura.");
		tfnumero.setFont(new Font(tfnumero.getFont().getFontName(), Font.BOLD, 12));
        
		btRecalcular = new Botao(this, "Recalcular");
		btRecalcular.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				actionRecalcularValoresNotaFiscal();
			}
		});
		
		tfretorno.setPreferredSize(120, 60);
		tfretorno.setToolTipText("Dê dois cliques para detalhar a mensagem do retorno.");
		tfretorno.addMouseListener(new MouseListener(){
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click on non-empty text opens the full message, with every
				// \delimiter marker removed from the displayed copy.
				if(e.getClickCount() == 2 && !Validate.isNullOrEmpty(tfretorno.getValue()))
					MessagesDialog.textMessage(FrameCadastroNotaFiscalConsumidor.this, "Mensagem de Retorno", tfretorno.getValue().replace("\\delimiter", ""));
				
			}
			
		});
		
		btVisualizarTx2 = new Botao(this, "Tx2");
		btVisualizarTx2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The Tx2 view is delegated to the search frame's static action, passing the
				// current record and this frame as the parent.
				FramePesquisaNotaFiscalConsumidor.actionVisualizarTx2(nota, FrameCadastroNotaFiscalConsumidor.this);
				
			}
		});
		
        Panel geral = new Panel();        
        
        // Row counter that stacks the Identificação, Produto and Valores panels vertically in the
        // general panel.
        int linha = 0;
        
        Panel pnfse = Panel.withBorderedTitle("Identificação");
        pnfse.add(Label.with("Código:"), label().line(0).col(0));
        pnfse.add(tfIdNotaFiscalConsumidor, grid().line(0).col(1).west().fill());        
        pnfse.add(Label.bold("Status:"), label().line(0).col(2));
        pnfse.add(tfNfeStatusDescricao, grid().line(0).col(3).west().fill());
        pnfse.add(Label.bold("Número:"), label().line(0).col(4));
        pnfse.add(tfnumero, grid().line(0).col(5).west().width(3).fill());
        
        pnfse.add(Label.with("Chave de acesso:"), label().line(1).col(0));
        pnfse.add(tfChave, grid().line(1).col(1).west().fill().width(3));
        pnfse.add(Label.with("Lote:"), label().line(1).col(4));
        pnfse.add(tfLote, grid().line(1).col(5).west().fill());
        pnfse.add(Label.with("Emissão:"), label().line(1).col(6));
        pnfse.add(tfdataEmissao, grid().line(1).col(7).west().fill()); 
        
        pnfse.add(Label.with("Tomador:"), label().line(2).col(0));
        pnfse.add(tfidPerfilTomador, grid().line(2).col(1).width(3).west().expandHorizontal().fill());        
        pnfse.add(Label.with("Autorização:"), label().line(2).col(4));
        pnfse.add(tfdataAutorizacao, grid().line(2).col(5).west().fill());
        pnfse.add(Label.with("Cancelamento:"), label().line(2).col(6));
        pnfse.add(tfdataCancelamento, grid().line(2).col(7).west().fill());
                
        pnfse.add(Label.with("Msg. Retorno:"), label().line(3).col(0));
        // The return message spans seven columns and two rows (3 and 4), so the cancellation
        // reason is placed on row 5, the first free row.
        pnfse.add(tfretorno, grid().line(3).col(1).west().width(7).height(2).fill().expandAll());
        pnfse.add(Label.with("Motivo Cancelamento:"), label().line(5).col(0));
        pnfse.add(tfmotivoCancelamento, grid().line(5).col(1).width(7).west().expandHorizontal().fill());
        geral.add(pnfse, grid().line(linha).col(0).expandAll().fill());
        linha++;
        
        Panel pnfse2 = Panel.withBorderedTitle("Produto");        
        tfidNotaFiscalProduto.setPreferredSize(250);
        tfidNotaFiscalProduto.setPreferredSize(500);
        pnfse2.add(Label.with("Produto:"), label().line(0).col(0));
        pnfse2.add(tfidNotaFiscalProduto, grid().line(0).col(1).width(3).west().fill());        
        pnfse2.add(Label.with("Cód CFOP:"), label().line(1).col(0));
        pnfse2.add(tfCfop, grid().line(1).col(1).width(1).west().fill());                
        pnfse2.add(Label.with("Natureza da Operação:"), label().line(2).col(0));
        pnfse2.add(tfNaturezaOperacao, grid().line(2).col(1).width(3).west().fill());               
        // An empty panel at column 90 that expands horizontally takes the spare width, keeping the
        // product fields packed to the left.
        pnfse2.add(new Panel(), grid().line(3).col(90).west().fill().expandHorizontal());
        geral.add(pnfse2, grid().line(linha).col(0).expandAll().fill());
        linha++;
        
        
        Panel pnfse3 = Panel.withBorderedTitle("Valores");
        tfvalorTotalProdutos.setPreferredSize(50);
        tfvalorTotalDesconto.setPreferredSize(50);
        tfvalorPagamento.setPreferredSize(50);
        pnfse3.add(Label.with("Valor Total BC:"), label().line(0).col(0));
        pnfse3.add(tfvalorTotalProdutos, grid().line(0).col(1).west().fill());        
        pnfse3.add(Label.with("Valor Total Desconto:"), label().line(0).col(2));
        pnfse3.add(tfvalorTotalDesconto, grid().line(0).col(3).west().fill());
        pnfse3.add(Label.with("Valor Pago:"), label().line(0).col(4));
        pnfse3.add(tfvalorPagamento, grid().line(0).col(5).west().fill());        
        pnfse3.add(Label.with("Valor ICMS:"), label().line(1).col(0));
        pnfse3.add(tfvalorTotalICMS, grid().line(1).col(1).west().fill());        
        pnfse3.add(Label.with("Valor PIS:"), label().line(1).col(2));
        pnfse3.add(tfvalorTotalPIS, grid().line(1).col(3).west().fill());
        pnfse3.add(Label.with("Valor COFINS:"), label().line(1).col(4));
        pnfse3.add(tfvalorTotalCOFINS, grid().line(1).col(5).west().fill());        
        pnfse3.add(new Panel(), grid().line(1).col(90).west().fill().expandHorizontal());
        geral.add(pnfse3, grid().line(linha).col(0).expandAll().fill());
        linha++;
        
		// The same column list is used for both tables: it defines the transaction table, then it
		// is cleared and refilled for the log table.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);        
        columns.add(new CellConfig("Nr.", "$nr", 30));
        columns.add(new CellConfig("Vencimento", "dataVencimento", 100));
        columns.add(new CellConfig("Emissão", "dataEmissao", 100));
        columns.add(new CellConfig("Valor Original", "valorOriginal", 90));
        columns.add(new CellConfig("Valor", "valor", 90));
        columns.add(new CellConfig("Vl. Recebido", "valorPagoReal", 90));        
        columns.add(new CellConfig("Origem", "origem", 130));
        columns.add(new CellConfig("Situação", "situacao", 100));
        columns.add(new CellConfig("Status", "status", 100));
        columns.add(new CellConfig("Cód.", "idTransacao", 60));
        	      
        tbTransacoes = new TableSearch(columns, true);
        tbTransacoes.setAutoresizeOff();
        // Situation cells use the transaction-specific renderer, while the other columns show
        // their plain values.
        tbTransacoes.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
		// Footer totals sum the original value, the current value and the received amount over the
		// loaded rows.
		tbTransacoes.addTotalColumn("Valor Original", new TotalColumnSoma("valorOriginal"));
		tbTransacoes.addTotalColumn("Valor", new TotalColumnSoma("valor"));
		tbTransacoes.addTotalColumn("Vl. Recebido", new TotalColumnSoma("valorPagoReal"));
		Scroll scroll = new Scroll(tbTransacoes); 
		scroll.setPreferredSize(570, 100);
	        
		Panel pnfse4 = new Panel();
		pnfse4.add(scroll, grid().line(0).col(0).west().width(2).fill().expandAll());
		pnfse4.add(btFinanceiroIndividual, grid().line(1).col(0).west());
		pnfse4.add(new Panel(), grid().line(1).col(1).west().fill().expandHorizontal());
		
		columns.clear();
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Data", "dataRegistro", 100));
        columns.add(new CellConfig("Descrição", "descricao", 200));
        columns.add(new CellConfig("Operação", "operacao", 100));
        columns.add(new CellConfig("Status Anterior", "nfeStatusAnterior", 100));
        columns.add(new CellConfig("Novo Status", "nfeStatusNovo", 100));
        columns.add(new CellConfig("Msg. Retorno", "mensagemRetorno", 500));     
        
        // The log table is a plain TableBase, while the transaction table above is a TableSearch.
        tbNotaFiscalLog = new TableBase(columns, true);
        tbNotaFiscalLog.setAutoresizeOff();
        // Both status columns and the operation column share the invoice-status renderer; the date
        // column is formatted as day/month/year with hours and minutes.
        tbNotaFiscalLog.getColumn("Status Anterior").setCellRenderer(new NotaFiscalStatusCellRenderer());
        tbNotaFiscalLog.getColumn("Novo Status").setCellRenderer(new NotaFiscalStatusCellRenderer());
        tbNotaFiscalLog.getColumn("Operação").setCellRenderer(new NotaFiscalStatusCellRenderer());
        tbNotaFiscalLog.getColumn("Data").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
        // A double click on a log row opens its return message in a 300×200 dialog.
        tbNotaFiscalLog.addMouse2Click(new IChangeSelection()
		{
			public void onChangeSelection()
			{
				NotaFiscalConsumidorLog log = (NotaFiscalConsumidorLog)tbNotaFiscalLog.getOnlySelectedItem();
				MessagesDialog.textMessage(FrameCadastroNotaFiscalConsumidor.this, "Msg retorno", log.getMensagemRetorno(), new Dimension(300, 200));				
			}
		});
		Scroll scroll2 = new Scroll(tbNotaFiscalLog); 
		scroll2.setPreferredSize(550, 100);
	        
		Panel plogs = new Panel();
		plogs.add(scroll2, grid().line(0).col(0).west().fill().expandAll());
		
		tabs = new Tabbed();
		tabs.addTab("Dados da NF-e", geral);
		tabs.addTab("Transações", pnfse4);
		tabs.addTab("Logs", plogs);
		
		// Data is reloaded on every tab switch, so revisiting the Transações or Logs tab always
		// repeats its query. The general tab triggers nothing.
		tabs.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if("Transações".equals(tabs.getTitleAt(tabs.getSelectedIndex())))
					actionCarregarTransacoes();
				
				if("Logs".equals(tabs.getTitleAt(tabs.getSelectedIndex())))
					actionCarregaLogNotaFiscal();
				
			}
		});
		
        panelCenter.add(tabs);

	    setResizable(false);	        
	    
	    // The south bar is rebuilt so that it holds only save, Tx2 and back, in that order.
	    panelSouth.removeAll();
	    panelSouth.add(btSalvar);
	    panelSouth.add(btVisualizarTx2);	    	    	    	    
	    panelSouth.add(btVoltar);
	}        
		
	/**
	 * Clears the log table, then returns early for a record without an id, so nothing stale is
	 * shown.
	 */
	protected void actionCarregaLogNotaFiscal()
	{
		tbNotaFiscalLog.clear();
		
		if(nota == null || nota.getIdNotaFiscalConsumidor() == null)
			return;
		
		try
		{
			// The query uses an example object carrying only the invoice id, with no extra SQL
			// filter. Entries are sorted newest first by registration date.
			NotaFiscalConsumidorLog l = new NotaFiscalConsumidorLog();
			l.setIdNotaFiscalConsumidor(nota.getIdNotaFiscalConsumidor());			
			final ArrayList<NotaFiscalConsumidorLog> logs = with().findByOthersFields(l, Session.getUsuario(), null, "nfcl.data_registro desc", null);
			
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					tbNotaFiscalLog.setDados(logs);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
			
	}
	
	protected void financeiroIndividual()
	{
		// The selection is checked twice: first for any selected item, then for one that has a
		// transaction id. Both failures show the same message.
		if(tbTransacoes.getOnlySelectedItem() == null)
		{
			MessagesDialog.informMessage(this, "Selecione uma transação primeiro");
			return;		
		}
			
		Transacao nft = (Transacao)tbTransacoes.getOnlySelectedItem();
				
		if(nft == null || nft.getIdTransacao() == null)
		{
			MessagesDialog.informMessage(this, "Selecione uma transação primeiro");
			return;		
		}
			
		// A minimal Perfil holding only the tomador's id and name is built from the record to open
		// the payer's financial screen.
		Perfil p = new Perfil();
		p.setIdPerfil(nota.getIdPerfilTomador());
		p.setNome(nota.get_nomeTomador());
		// The payer screen is opened non-modal, its matching transaction row is selected, and it
		// is shown through GuiSecurity rather than displayed directly.
		FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
	
		fp.selectLineTransacao(nft.getIdTransacao());
		GuiSecurity.show(this, fp);			
	}
		
	protected void actionRecalcularValoresNotaFiscal()
	{
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja recalcular os dados desta NFS-e?"))
			return;
		
		try
		{
			// populaObjeto's result replaces nota, so later calls such as getObjeto or
			// insertOrUpdate see the values as edited on screen.
			nota = (NotaFiscalConsumidor)populaObjeto(getObjeto());
			if(NotaFiscalUtil.validaDadosEmissaoNFE(nota, tfidNotaFiscalProduto.getObject(), this, true, false, false))
				return;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}	
	}
	
	/**
	 * Saves in a fixed order: status guard, field validation, copy of the screen values into the
	 * record, emission-data validation, then persistence through the TelaController manager. It
	 * returns true only after a successful save.
	 */
	public boolean insertOrUpdate()
    {
		// The status is checked before any field validation, so a non-editable record is rejected
		// with one message and no validation prompts.
		if(!NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus()))
		{
			MessagesDialog.informMessage(this, "Somente NF-e com o status 'Aguardando Envio' podem ser editadas.");
			return false;
		}
		
		if(!validaCampos())
        	return false;
        
        try
		{
        	// Screen values are copied into nota before the emission check, so that check judges
        	// the values as edited, using the product selected in the lookup.
        	nota = (NotaFiscalConsumidor)populaObjeto(nota);
			if(!NotaFiscalUtil.validaDadosEmissaoNFE(nota, tfidNotaFiscalProduto.getObject(), this, true, false, false))
				 return false;
			
        	// nota is replaced by the instance the manager returns, so the frame keeps whatever
        	// the persistence layer hands back after the save.
        	nota = TelaController.getInstance().getManager().insertOrUpdate(nota);
        	MessagesDialog.informMessage(this, "Dados da NFS-e salvos com sucesso.");
        	return true;
			
		}
        catch(Exception e)
		{
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
        	
    }
}
