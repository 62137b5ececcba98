/*
 * Lists the parcels of one financial conciliation whose net value is inconsistent, and lets the
 * user open a transaction or apply bulk adjustments to the selected rows. The constructor stores
 * the conciliation and then calls listarInconsistencias. That method fetches rows through
 * ConciliacaoFinanceiraManager inside a Loader and hands them to the table on the Swing event
 * thread. Each item in the Ajustes menu sends the current selection to one MovimentacaoManager
 * call, reports the outcome and relists. A double click or the edit button maps the selected row
 * back to a full Transacao by its id and opens the cost-centre apportionment editor.
 */
package financeiro.gui.cadastros.inconsistencias;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.dre.FrameCadastroEdicaoRateioCentroCusto;
import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.InconsistenciaValorLiquido;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroInconsistenciaValorLiquido 
	extends FrameCadastroModelo2	
{

	protected Panel panel;
	protected TextField tfConciliacao;
	protected TableBase table;
	
	protected Botao btEditarTransacao;
	protected Botao btListarInconsistencias;
	
	public FrameCadastroInconsistenciaValorLiquido(Window parent, boolean modal, ConciliacaoFinanceira conc){
		super(parent, modal);
		// The conciliation is assigned only after super returns. tfConciliacao is dereferenced
		// right after that, so the components must already exist by then.
		this.conciliacao = conc;
		
		if(this.conciliacao != null)
			tfConciliacao.setText(this.conciliacao.get_descricao());
		
		// Called last so that both the conciliation and the table exist; with a null conciliation
		// it returns without loading. In a subclass this dispatches to the overriding version.
		listarInconsistencias();
	}
	
	@Override
	public IMenuPersonalizado getConstrutorMenu() {

		// Builds one Ajustes menu whose four items each delegate to an action method below, and
		// each of those works on the current table selection.
		IMenuPersonalizado menu = new AbstractMenuPersonalizado(this, jMenuBar1){
			public void constructMenu() {
				addMenu("Ajustes", 'A');
				addMenuItem("Ajustar aplicação convênio", 
						null, 
						new IAction(window, true){
							public void execute(Window frame, Object object) {
								actionAjustarAplicacaoConvenio();
							}
							
						});
				addMenuItem("Ajustar Plano de Contas do convênio", 
						null, 
						new IAction(window, true){
							public void execute(Window frame, Object object) {
								actionAjustarPlanoContaConvenio();
							}
							
						});
				
				addMenuItem("Ajustar Valor Original zerado com convênio", 
						null, 
						new IAction(window, true){
							public void execute(Window frame, Object object) {
								actionAjustarValorOriginalZeradoComConvenio();
							}
							
						});
				
				
				addMenuItem("Zerar valores de parcelas canceladas", 
						null, 
						new IAction(window, true){
							public void execute(Window frame, Object object) {
								actionZerarValoresTransacaoCancelada();
							}
							
						});
				
			}			
		};
		return menu;
	}
	
	@SuppressWarnings("unchecked")
	protected void actionZerarValoresTransacaoCancelada(){
		// The selection is cast without a check, and all of it goes to the manager in one call, so
		// selecting three rows makes one request with three entries.
		ArrayList<Transacao> transacoes = (ArrayList<Transacao>)table.getSelectedItens();
		if(Validate.isEmpty(transacoes)){
			MessagesDialog.informMessage(this, "Selecione as transações para o ajuste");
			return;
		}
		// This is the only one of the four adjustments that asks for confirmation before sending
		// the rows.
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja zerar os valores de transações com status CANCELADO?")){
			return;
		}
		try {
			with(MovimentacaoManager.class).zerarValorTransacaoCancelada(transacoes, Session.getUsuario());
			MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\n"
					+ "tenham efeito deve ser processado novamente os dados\n"
					+ "de gratuidades");
		} catch (Exception e) {
			// A failure is printed and reported to the user, and the list is still refreshed
			// below.
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível realizar o ajuste de inconsistências");
		}
		
		// Relisting after both success and failure keeps the table in step with whatever the
		// server changed.
		listarInconsistencias();
	}
	
	@SuppressWarnings("unchecked")
	protected void actionAjustarValorOriginalZeradoComConvenio() {
		ArrayList<Transacao> transacoes = (ArrayList<Transacao>)table.getSelectedItens();
		if(Validate.isEmpty(transacoes)){
			MessagesDialog.informMessage(this, "Selecione as transações para o ajuste");
			return;
		}
		try {
			with(MovimentacaoManager.class).ajustarValorOriginalZeradoComConvenio(transacoes, Session.getUsuario());
			MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\n"
					+ "tenham efeito deve ser processado novamente os dados\n"
					+ "de gratuidades");
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível realizar o ajuste de inconsistências");
		}
		
		// Runs even when the manager call failed, so the user sees the current state.
		listarInconsistencias();
	}
	
	@SuppressWarnings("unchecked")
	protected void actionAjustarPlanoContaConvenio() {
		ArrayList<Transacao> transacoes = (ArrayList<Transacao>)table.getSelectedItens();
		if(Validate.isEmpty(transacoes)){
			MessagesDialog.informMessage(this, "Selecione as transações para o ajuste");
			return;
		}
		try {
			with(MovimentacaoManager.class).ajustarPlanoContaConvenio(transacoes, Session.getUsuario());
			MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\n"
					+ "tenham efeito deve ser processado novamente os dados\n"
					+ "de gratuidades");
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível realizar o ajuste de inconsistências");
		}
		
		listarInconsistencias();
	}
	
	@SuppressWarnings("unchecked")
	protected void actionAjustarAplicacaoConvenio(){
		ArrayList<Transacao> transacoes = (ArrayList<Transacao>)table.getSelectedItens();
		if(Validate.isEmpty(transacoes)){
			MessagesDialog.informMessage(this, "Selecione as transações para o ajuste");
			return;
		}
		try {
			
			with(MovimentacaoManager.class).ajustarAplicacaoConvenio(transacoes, Session.getUsuario());
			MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\n"
					+ "tenham efeito deve ser processado novamente os dados\n"
					+ "de gratuidades");
			
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível realizar o ajuste de inconsistências");
		}		
		
		listarInconsistencias();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void initComponents() {
		initTelaInfo(
				"Inconsistência de Parcelas - Valor Liquido",
				"Inconsistências no valor liquido das parcelas...", "");
		
		
		panel = new Panel();
		
		tfConciliacao = new TextField();
		
		btEditarTransacao = new Botao(this, "Editar Dados Transação");
		btListarInconsistencias = new Botao(this, "Listar Inconsistências");
		
		ArrayList<CellConfig> columns = getColumnsConfig();
		
		// Columns come from getColumnsConfig, so a subclass changes the table layout only by
		// overriding that method.
		table = new TableBase(columns, true);
		table.setAutoresizeOff();
		
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(750, 250);
		
		tfConciliacao.setPreferredSize(120, 25);
		// The field only shows the conciliation name that the constructor sets; its colours and
		// font are set explicitly next to the state call.
		tfConciliacao.setState(false);
		tfConciliacao.setBackground(Color.WHITE);
		tfConciliacao.setForeground(Color.BLACK);
		tfConciliacao.setFont(new Font("SansSerif", Font.BOLD, 13));
		
		panel.add(new Label("Conciliação Financeira:"), grid().line(0).col(0));
		panel.add(tfConciliacao, grid().line(0).col(1));
		panel.add(btListarInconsistencias, grid().line(0).col(2));
		// The scroll sits on row 1, spans four grid columns and expands, so the table takes the
		// spare space.
		panel.add(scroll, grid().line(1).col(0).width(4).expandAll());
		
		// A double click and the edit button both go through editarDados.
		table.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				editarDados();
			}
		});
		
		btListarInconsistencias.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listarInconsistencias();
			}
		});
		
		btEditarTransacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editarDados();
			}
		});
		
		this.panelCenter.setLayout(new GridBagLayout());
		this.panelCenter.add(panel, grid().expandAll());
		
		// Nothing is saved from this screen, which matches insertOrUpdate returning false.
		this.btSalvar.setVisible(false);
	}
	
	protected ArrayList<CellConfig> getColumnsConfig(){
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// Each CellConfig pairs a header, a row property and a width. The property names must
		// exist on the rows returned by the finder, here InconsistenciaValorLiquido.
		columns.add(new CellConfig("Nr", "$nr",  40));
		columns.add(new CellConfig("Transação", "idTransacao",  80));
		columns.add(new CellConfig("Nome", "nome",  150));
		columns.add(new CellConfig("Vecto", "dataVencimento",  100));
		columns.add(new CellConfig("Valor", "valor",  90));
		columns.add(new CellConfig("Soma Itens", "valorSomaItens",  90));
		columns.add(new CellConfig("Iconsistência", "saldo",  90));
		columns.add(new CellConfig("Organização", "organizacao",  80));
		return columns;
	}
	
	/**
	 * Holds the latest result. It is written inside the Loader activity and read in the
	 * invokeLater callback, so it is shared between that activity and the event thread.
	 */
	protected ArrayList inconsistencias;
	protected ConciliacaoFinanceira conciliacao;
	
	@SuppressWarnings("unchecked")
	public void listarInconsistencias(){
		// Without a conciliation there is nothing to query, and the table keeps whatever it showed
		// before.
		if(conciliacao == null)
			return;
		Loader loader = new Loader(this){
			public void executaAtividade(Object object) throws GuiException {
				// Reset first, so that if the finder throws, the table receives an empty list
				// rather than the previous result.
				inconsistencias = new ArrayList();
				try {
					// Queries by conciliation, the client id of the session organization and the
					// session user, and passes null as the last argument.
					inconsistencias = 
							with(ConciliacaoFinanceiraManager.class).findInconsistenciasValorLiquidoSomaItens(
									conciliacao, 
									Session.getOrganizacao().getIdCliente(), 
									Session.getUsuario(),
									null);
					
					
				} catch (RemoteException e) {
					e.printStackTrace();
					informarFalhaListagem();
				} catch (GenericException e) {
					e.printStackTrace();
					informarFalhaListagem();
				}
				// Swing components are meant to be touched on the event dispatch thread, so the
				// table update is posted there and not done inside the Loader activity.
				SwingUtilities.invokeLater(new Runnable(){

					@Override
					public void run() {
						table.setDados(inconsistencias);
					}
					
				});
			}

			@Override
			public String getStringItem(Object object, int index) {
				return "Listando Inconsistências...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}
	
	/**
	 * Posted with invokeLater because it is called from inside the Loader activity.
	 */
	protected void informarFalhaListagem(){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				MessagesDialog.informMessage(FrameCadastroInconsistenciaValorLiquido.this, "Não foi possível listar as inconsistências");
			}
		});
	}
	
	/**
	 * Rebuilds a full Transacao from a table row by copying only the id into a blank key object
	 * and reloading the record by primary key for the session user. It returns null when no row is
	 * selected or the lookup fails. The row must be an InconsistenciaValorLiquido, or the cast
	 * throws.
	 */
	public Transacao getTransacao(Object obj){
		InconsistenciaValorLiquido inc = (InconsistenciaValorLiquido)obj;
		if(inc != null){
			Transacao transacao = new Transacao();
			transacao.setIdTransacao(inc.getIdTransacao());
			try {
				transacao = with().findByPrimaryKey(transacao, Session.getUsuario());
				return transacao;
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			} catch (GenericException e) {
				e.printStackTrace();
				return null;
			}					
		}
		return null;
	}
	
	public void editarDados(){
		// getOnlySelectedItem supplies the row, and when getTransacao returns null, no editor
		// opens.
		Transacao transacao = getTransacao(table.getOnlySelectedItem());
		if(transacao != null){
			if(transacao == null)
				return;
			// The editor is modal and owned by this frame, and it receives the freshly loaded
			// transaction rather than the table row.
			FrameCadastroEdicaoRateioCentroCusto fc = 
					new FrameCadastroEdicaoRateioCentroCusto(this, true, transacao);
			
			FrameConfig f = new FrameConfig(this, fc);
		}
	}	

	@Override
	public boolean insertOrUpdate() {
		return false;
		
	}	
	
}
