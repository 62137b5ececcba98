/*
 * Drives a financial reconciliation run for a period picked in a combo limited to
 * ConciliacaoFinanceira.CONCILIACAO. carregarItensConciliacao builds a fixed checklist of four
 * ItemConciliacao checks and shows it in tableItens. processarConciliacao feeds that list to a
 * Loader, which asks ConciliacaoFinanceiraManager for each check's status and writes it back into
 * the same item objects, so the status column recolours. Double-clicking a row opens the
 * inconsistency frame for that row's code. The popup menu syncs or removes periods, then refreshes
 * the combo and resets the checklist.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.security.Session;

import financeiro.gui.cadastros.gratuidades.FrameProcessarGratuidades;
import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaRecebimento;
import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorBruto;
import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorLiquido;
import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorLiquidoAMaior;
import financeiro.gui.components.combo.ComboBoxConciliacaoFinanceira;
import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;
import financeiro.persistencia.tables.gestao.ItemConciliacao;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConciliacaoFinanceira extends FrameCadastroModelo2
{
	
	/**
	 * Backing list of checklist rows. carregarItensConciliacao clears and refills this same object
	 * before handing it to tableItens.
	 */
	protected ArrayList<ItemConciliacao> itens = new ArrayList<ItemConciliacao>();
	
	protected Panel panel;
	
	protected Panel panelDadosConc;
	protected ComboBoxConciliacaoFinanceira tfConciliacaoFinanceira;
	protected ButtonPopUp btConfConciliacao;

	protected Panel panelItens;
	protected TableBase tableItens;
	protected Scroll scrollItens;
	
	protected Botao btProcessarConciliacao;
	protected Botao btProcessarDadosGratuidades;

	public FrameCadastroConciliacaoFinanceira(Window parent, boolean modal) 
	{
		super(parent, modal);
		// Runs after super(parent, modal) and uses tableItens, which is only created in
		// initComponents. The base constructor must therefore have built the components by now, or
		// this throws NullPointerException.
		carregarItensConciliacao();
	}

	public boolean insertOrUpdate() 
	{
		return false;
	}

	public void initComponents() 
	{
		initTelaInfo("Conciliação Financeira", "Conciliação de Dados Financeiros...", "conciliacao_financeira_40.png");
		
		this.panel = new Panel();

		this.tfConciliacaoFinanceira = new ComboBoxConciliacaoFinanceira();
		// The situation is set before refresh, so the combo loads only periods in CONCILIACAO.
		this.tfConciliacaoFinanceira.setSituacao(ConciliacaoFinanceira.CONCILIACAO);
		this.tfConciliacaoFinanceira.setPreferredSize(200, 24);
		this.tfConciliacaoFinanceira.refresh();
		
		this.btConfConciliacao = new ButtonPopUp(this,"Conciliação","config.gif",'C',"");
		this.btConfConciliacao.setPopUpShowDown();
		this.btConfConciliacao.addMenuItem("Sincronizar Periodos para Conciliação","","",new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				sincronizarPeriodosConciliar();
			}
			
		});
		
		this.btConfConciliacao.addMenuItem("Remover Período Selecionado","","",new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				removerPeriodoSelecionado();
			}
			
		});
		
		
		// Clears whatever the base frame placed in panelSouth, leaving only the two processing
		// buttons added below.
		this.panelSouth.removeAll();
		
		this.panelDadosConc = new Panel();
		this.panelDadosConc.setLineBorderTitle("Dados da Conciliação");
		this.panelDadosConc.add(new Label("Conciliação Financeira:"),label().line(1).col(0));
		this.panelDadosConc.add(this.tfConciliacaoFinanceira, label().line(1).col(1));
		this.panelDadosConc.add(this.btConfConciliacao,label().line(1).col(2));
		
		// An empty panel at column 200 that expands horizontally takes the spare width, keeping
		// the label, combo and button packed to the left.
		this.panelDadosConc.add(new Panel(),grid().expandHorizontal().col(200));
		this.panel.add(this.panelDadosConc, grid().line(0).fill());
		
		this.panelItens = new Panel();
		this.panelItens.setLineBorderTitle("Itens Conciliação");
		
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();

		columns.add(new CellConfig("Nr","numero",10));
		columns.add(new CellConfig("Descrição","descricao",500));
		columns.add(new CellConfig("Status","status",100));
		
		this.tableItens = new TableBase(columns,true);
		this.tableItens.setRowHeight(24);
		this.tableItens.getColumn("Status").setCellRenderer(new ColumnRenderer(){
			
			@Override
			public Component getTableCellRendererComponent(JTable table,Object value,
		            boolean isSelected,
		            boolean hasFocus,
		            int row,
		            int column)
			{
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		        // Only String values are coloured, with the status text mapped to a background by
		        // ItemConciliacao.getCorStatus.
		        if(value instanceof String)
		        {
		        	String status = (String)value;
		        	comp.setBackground(ItemConciliacao.getCorStatus(status));
		        }
		        return comp;
			}
			
		});
		
		this.tableItens.addMouse2Click(new IChangeSelection()
		{
			
			@Override
			public void onChangeSelection() 
			{
				visualizarInconsistencias();
			}
		});
		
		this.scrollItens = new Scroll(this.tableItens);
		this.scrollItens.setPreferredSize(800, 350);
		this.panelItens.add(this.scrollItens, grid().line(0).col(0).expandAll());
		
		this.panel.add(this.panelItens, grid().line(1).expandAll());

		this.btProcessarConciliacao = new Botao(this,"Processar Conciliação",null,'P',"");
		this.btProcessarConciliacao.setPreferredSize(new Dimension(150,25));
		this.btProcessarConciliacao.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{
				processarConciliacao();
			}
		});
		this.panelSouth.add(this.btProcessarConciliacao);
		
		this.btProcessarDadosGratuidades = new Botao(this,"Processar Gratuidades",null,'G',"");
		this.btProcessarDadosGratuidades.setPreferredSize(new Dimension(150,25));
		this.btProcessarDadosGratuidades.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{
				processarGratuidades();
			}
		});
		this.panelSouth.add(this.btProcessarDadosGratuidades);
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(this.panel, grid().margin(5).expandAll());
	}
	
	protected void processarGratuidades()
	{
		FrameProcessarGratuidades fc = new FrameProcessarGratuidades(FrameCadastroConciliacaoFinanceira.this,true);
		new FrameConfig(this,fc);
	}
	
	protected void carregarItensConciliacao()
	{
		// Clearing first keeps the list at exactly four rows, however many times this runs.
		this.itens.clear();

		ItemConciliacao item = new ItemConciliacao();
		int nr = 1;
		
		item = new ItemConciliacao();
		// nr++ hands out 1 and then increments, so rows are numbered 1 to 4 in the order added.
		// That is also the order the loader processes them.
		item.setNumero(nr++);
		item.setCodigo(ItemConciliacao.VALIDAR_INCONSISTENCIA_RECEBIMENTO);
		item.setDescricao("Validação de Inconsistências no Recebimento/Pagamento de Transações");
		// Every row starts as PENDENTE, so a reload wipes statuses left by an earlier run.
		item.setStatus(ItemConciliacao.PENDENTE);
		this.itens.add(item);
		
		item = new ItemConciliacao();
		item.setNumero(nr++);
		item.setCodigo(ItemConciliacao.VALIDAR_SOMA_ITENS_VALOR_LIQUIDO);
		item.setDescricao("Validação de Inconsistências de Soma dos Itens = Valor Líquido");
		item.setStatus(ItemConciliacao.PENDENTE);
		this.itens.add(item);
		
		item = new ItemConciliacao();
		item.setNumero(nr++);
		item.setCodigo(ItemConciliacao.VALIDAR_SOMA_ITENS_VALOR_ORIGINAL);
		item.setDescricao("Validação de Inconsistências de Soma dos Itens = Valor Original");
		item.setStatus(ItemConciliacao.PENDENTE);
		this.itens.add(item);
		
		item = new ItemConciliacao();
		item.setNumero(nr++);
		item.setCodigo(ItemConciliacao.VALIDAR_VALOR_MAIOR_VALOR_ORIGINAL);
		item.setDescricao("Validação de Inconsistências Valor Líquido > Valor Original");
		item.setStatus(ItemConciliacao.PENDENTE);
		this.itens.add(item);
		
		this.tableItens.setDados(itens);
	}
	
	protected void processarConciliacao()
	{
		// Resets every row to PENDENTE before the period check, so even a run stopped for lack of
		// a period clears old statuses.
		this.carregarItensConciliacao();
		
		if(this.tfConciliacaoFinanceira.getObject() == null)
		{
			MessagesDialog.informMessage(this, "Conciliação Financeiro", "Nenhuma conciliação financeira selecionada");
			this.tfConciliacaoFinanceira.requestFocusComponent();
			return;
		}
		
		ArrayList<ItemConciliacao> itens = new ArrayList<ItemConciliacao>();
		// The rows come from the table, so the loader works on the same objects the table
		// displays. setStatus below therefore shows up without rebuilding the list.
		itens = this.tableItens.getDados();
		
		Loader loader = new Loader(this,itens){

			@Override
			public void executaAtividade(Object dado) throws GuiException 
			{
				ItemConciliacao item = (ItemConciliacao)dado;
				// The period is read from the combo for each item while the loader runs, not once
				// before it starts.
				ConciliacaoFinanceira cf = FrameCadastroConciliacaoFinanceira.this.tfConciliacaoFinanceira.getObject();
				
				try 
				{
					// The item's code picks what the manager validates. The period, the session
					// organisation's client id and the user go with it, and the returned string
					// becomes the row's status.
					String status = FrameCadastroConciliacaoFinanceira.with(ConciliacaoFinanceiraManager.class).processarConciliacao(item.getCodigo(), cf, Session.getOrganizacao().getIdCliente(), Session.getUsuario(),null);
					item.setStatus(status);
					
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConciliacaoFinanceira.this, e);
					// The error is shown and the row marked ERRO, but nothing is rethrown, so
					// executaAtividade returns normally for this item.
					item.setStatus(ItemConciliacao.ERRO);
				} 
				catch (GenericException e) 
				{
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConciliacaoFinanceira.this,e);
					item.setStatus(ItemConciliacao.ERRO);
				}
				
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() 
					{
						// The repaint is posted to the event thread so the new status colours are
						// drawn on Swing's thread after the item changed.
						tableItens.updateUI();
					}
				});
				
			}

			@Override
			public String getStringItem(Object dado, int index) 
			{
				ItemConciliacao item = (ItemConciliacao)dado;
				if(item != null)
				{
					// For example, while the first item runs this shows "1 - Validação de
					// Inconsistências no Recebimento/Pagamento de Transações".
					return (item.getNumero()+" - "+item.getDescricao());
				}
				else
				{
					return "";
				}
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		
		loader.execute();
	}
	
	protected void sincronizarPeriodosConciliar()
	{
		String valor = MessagesDialog.inputMessage(this, "Informe o ano que deseja realizar a conciliação:\nO sistema irá carregar todos os meses anteriores ao\nano informado", "Periodo Conciliação");
		
		Integer ano = null;
		try 
		{
			// Cancelling, or entering empty or non-numeric text such as "abc", makes new Integer
			// throw. The method then returns silently without calling the manager.
			ano = new Integer(valor);
			
		} catch (Exception e) 
		{
			return;
		}
		
		try 
		{
			// On success the combo is reloaded so new periods appear, and the checklist is reset.
			// A failure skips both and only shows the error.
			with(ConciliacaoFinanceiraManager.class).sincronizarPeriodosConciliacao(ano, Session.getOrganizacao().getIdCliente(), Session.getUsuario());
			this.tfConciliacaoFinanceira.refresh();
			this.carregarItensConciliacao();
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		catch (GenericException e) 
		{
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	protected void visualizarInconsistencias()
	{
		ConciliacaoFinanceira conciliacao = this.tfConciliacaoFinanceira.getObject();
		
		// With no single selected row, or no period chosen, nothing opens.
		ItemConciliacao item = (ItemConciliacao)this.tableItens.getOnlySelectedItem();
		if(item == null)
		{
			return;
		}
		
		if(conciliacao == null)
		{
			return;
		}
		
		// Each check code maps to its own modal inconsistency frame built with the selected
		// period. A code that matches none of the four opens nothing.
		if(ItemConciliacao.VALIDAR_SOMA_ITENS_VALOR_LIQUIDO.equals(item.getCodigo()))
		{
			FrameCadastroInconsistenciaValorLiquido fc = new FrameCadastroInconsistenciaValorLiquido (this,true,conciliacao);
			new FrameConfig(this, fc);
		}
		else if(ItemConciliacao.VALIDAR_INCONSISTENCIA_RECEBIMENTO.equals(item.getCodigo()))
		{
			FrameCadastroInconsistenciaRecebimento fc = new FrameCadastroInconsistenciaRecebimento (this,true,conciliacao);
			new FrameConfig(this, fc);
		}
		else if(ItemConciliacao.VALIDAR_SOMA_ITENS_VALOR_ORIGINAL.equals(item.getCodigo()))
		{
			FrameCadastroInconsistenciaValorBruto fc = new FrameCadastroInconsistenciaValorBruto (this,true,conciliacao);
			new FrameConfig(this, fc);
		}
		else if(ItemConciliacao.VALIDAR_VALOR_MAIOR_VALOR_ORIGINAL.equals(item.getCodigo()))
		{
			FrameCadastroInconsistenciaValorLiquidoAMaior fc = new FrameCadastroInconsistenciaValorLiquidoAMaior (this,true,conciliacao);
			new FrameConfig(this, fc);
		}
	}
	
	protected void removerPeriodoSelecionado()
	{
		if(this.tfConciliacaoFinanceira.getObject() == null)
		{
			return;
		}
		
		// Declining the confirmation, which warns that later periods are removed too, leaves
		// everything as it is.
		if(!MessagesDialog.confirmMessageSimNao(this, "Remover Periodo","Deseja remover o periodo de conciliação selecionado?\nObs: Os periodos posteriores ao selecionado também serão removidos. Deseja Prosseguir?"))
		{
			return;
		}
		
		ConciliacaoFinanceira cf = this.tfConciliacaoFinanceira.getObject();
		
		try {
			
			// On success the combo is reloaded so the removed period disappears, and the checklist
			// returns to PENDENTE. On failure only the error is shown.
			with(ConciliacaoFinanceiraManager.class).removerPeriodoConciliacao(cf, Session.getUsuario(),null);
			this.tfConciliacaoFinanceira.refresh();
			this.carregarItensConciliacao();
			
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		
	}
	
	

}
