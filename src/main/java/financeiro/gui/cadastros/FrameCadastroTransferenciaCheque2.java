/*
 * Builds a dialog that transfers cheques out of a cash origin account, adding to the inherited
 * transfer form a cheque table and a required situation choice. Cheques can be handed in through
 * the constructor; once an origin account is chosen, listarCheques shows that list with every row
 * selected, or otherwise the origin's cheques in situation ABERTO or DEVOLVIDO. pesquisar replaces
 * the table with a prefix-filtered query, and checkbox changes keep tfValor equal to the sum of
 * the selected cheques. After validaCampos passes, insertOrUpdate sends the table's list and the
 * chosen situation to ChequeManager.transferirCheques.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.transferencia")
public class FrameCadastroTransferenciaCheque2 extends FrameCadastroTransferencia {

	/**
	 * Cheques given to the constructor. When non-empty, listarCheques shows this list in place of
	 * the query result, so the select-all sets flags on these same beans.
	 */
	public ArrayList<Cheque> cheques;
	
	public FrameCadastroTransferenciaCheque2(Window window, boolean modal) {
		super(window, modal);
	}

	public FrameCadastroTransferenciaCheque2(Window window, ArrayList<Cheque> chs, boolean modal) {
		super(window, modal);
		cheques = chs;
	}
	
	private TableBase tableCheques;
	private Botao btSelecionar;
	private Botao btDeselecionar;	
	private TextField tfSearch;
	private Botao btBuscar;
	private Combo tfSituacao;

	public void initComponents() {
	    super.initComponents();	    
	    initTelaInfo("Cadastro de Transfêrencia -  Cheque", "Informe os dados da transferência", "");
		Panel panel = new Panel("Cheques disponíveis na Conta/Caixa");
		Panel btPanel = new Panel();
		tfSituacao = new Combo();
		// validaCampos refuses the save while this combo's value is null or empty, so picking a
		// situation is required.
		tfSituacao.setItens(",Selecione;ABERTO,Aberto;CANCELADO,Cancelado;CONCILIADO,Conciliado;ESTORNADO,Estornado;RESGATADO,Resgatado;DEVOLVIDO,Devolvido;REPASSADO,Repassado;DEPOSITADO,Depositado");
		TableModelBase model = new TableModelBase(new ArrayList(), new String[] { "...",
				"Número", "Valor", "Titular", "BAC" }, new String[] { "selected", "chequeNumero", "valorCheque",
				"titular", "_bac" }, new Boolean[] { true }) {
			// The incoming value is ignored: a click flips the bean's current flag, then the table
			// repaints and the total is recomputed. Edits to other columns are dropped.
			public void setValueAt(Object value, int row, int col) {
				if ("...".equals(getColumnName(col))) {
					Cheque ch = (Cheque) getDados().get(row);
					ch.setSelected(!ch.getSelected());
					fireTableDataChanged();
					atualizaValor();
				}
			}
		};

		ActionListener actionPesquisar = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisar();
			}
		};
		tfSearch = new TextField();
		tfSearch.setPreferredSize(300,25);
		tfSearch.setFont(new Font("SansSerif", Font.BOLD, 15));
		btBuscar = new Botao(this, "Buscar");
		// Making Buscar the default button lets Enter in the search field run pesquisar.
		setDefaultButton(btBuscar); 
		btBuscar.setPreferredSize(new Dimension(100,25));
		btBuscar.addActionListener(actionPesquisar);
		btBuscar.setFont(new Font("SansSerif", Font.BOLD, 13));

		tableCheques = new TableBase(model, new Integer[] { 30, 50, 50, 200, 70 }, new Integer[] {}, true);
		tableCheques.getColumn("...").setCellEditor(tableCheques.getDefaultEditor(Boolean.class));
		tableCheques.addTotalColumn("Valor", new TotalColumnSoma("valorCheque"));

		// tfValor is written only by atualizaValor, so it is locked against typing.
		tfValor.setState(false);
		tfValor.setBackground(Color.WHITE);

		// Each change of origin account reruns listarCheques, which clears the table and any
		// selections in it.
		lovContaOrigem.setiChangeSelection(new IChangeSelection() {
			public void onChangeSelection() {			
				listarCheques();
			}
		});		

		// Only accounts of type CAIXA are offered as origin.
		lovContaOrigem.setTipoConta(AgenciaConta.CAIXA);

		btSelecionar = new Botao(this, "Selecionar Todos");
		btDeselecionar = new Botao(this, "Desselecionar Todos");

		btSelecionar.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				actionSelecionarTudo();
				atualizaValor();				
			}
		});

		btDeselecionar.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				actionDeselcionarTudo();
				atualizaValor();
			}
		});		

		panel.add(new Label("Buscar:"), grid().line(0).col(0).east());
		panel.add(tfSearch, grid().line(0).col(1).fill().expandHorizontal());
		panel.add(btBuscar, grid().line(0).col(2).west());

		Scroll scroll = new Scroll(tableCheques);
		scroll.setPreferredSize(new Dimension(600, 250));
		panel.add(scroll, grid().line(2).col(0).width(3).expandAll().fill());
		btPanel.add(btSelecionar, grid().line(2).col(0).fill().west());
		btPanel.add(btDeselecionar, grid().line(2).col(1).west());
		panel.add(btPanel, grid().line(4).col(0).width(5).fill().expandHorizontal());
		panelCenter.add(panel, grid().line(1).col(0).width(5).fill().expandHorizontal());
		
		// The situation row goes in row 3 of panelCenter, below the cheque panel placed in row 1.
		panelCenter.add(new Label("Situação: "), label().line(3).col(0));
		panelCenter.add(tfSituacao, grid().line(3).col(1).west());
		
	}

	/**
	 * Returns at once when no origin account is chosen. The result replaces whatever the table
	 * held, including cheques given to the constructor. Example: term "12" keeps number 1234 but
	 * not 5120; "jo" keeps titular "JOSE" since the titular match ignores case. An empty term
	 * keeps every cheque with a non-null number or titular.
	 */
	protected void pesquisar() {
		if (lovContaOrigem.getObject() == null)
			return;
		Cheque cheque = new Cheque();
		cheque.setIdAgenciaConta(lovContaOrigem.getObject().getIdAgenciaConta());		
		String termo = tfSearch.getText() == null ? "" : tfSearch.getText();
		String where =  "upper(ch.situacao) in (            'ABERTO','DEVOLVIDO'        )  ";		
		try {
			ArrayList<Cheque> lista = with().findByOthersFields(cheque, Session.getUsuario(), where, "", null);
			if (lista != null) {
				ArrayList<Cheque> encontrados = new ArrayList<Cheque>();
				for (Cheque ch : lista) {
					if (iniciaCom(ch.getChequeNumero(), termo, false) || iniciaCom(ch.getTitular(), termo, true))
						encontrados.add(ch);
				}
				lista = encontrados;
			}
			tableCheques.setDados(lista);
		} catch (Exception e) {
			e.printStackTrace();
			tableCheques.clear();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Null values never match; non-string values such as numbers are compared through toString.
	 */
	private static boolean iniciaCom(Object valor, String prefixo, boolean ignorarCaixa) {
		if (valor == null)
			return false;
		String texto = valor.toString();
		return ignorarCaixa ? texto.toUpperCase().startsWith(prefixo.toUpperCase()) : texto.startsWith(prefixo);
	}
	
	public void actionSelecionarTudo() {
		toggleSelectCheques(true);
	}

	public void actionDeselcionarTudo() {
		toggleSelectCheques(false);
	}

	/**
	 * Does nothing on an empty table; otherwise sets every bean's flag and defers updateUI to the
	 * event thread so the checkboxes repaint.
	 */
	private void toggleSelectCheques(boolean isSelect) {
		if (Validate.isEmpty(tableCheques.getDados()))
			return;
		ArrayList<Cheque> cheques = (ArrayList<Cheque>) tableCheques.getDados();
		for (Cheque c : cheques)
			c.setSelected(isSelect);
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				tableCheques.updateUI();
			}
		});
	}

	/**
	 * Whatever state is requested, tfValor and the origin selector are set back to false; the null
	 * check skips this while tfValor does not exist yet.
	 */
	public void changeState(boolean state) {
		super.changeState(state);
		if (tfValor == null) {
			return;
		}
		tfValor.setState(false);
		lovContaOrigem.setState(false);
	}

	/**
	 * Adds the selected values through FinanceiroUtil.soma with precision argument 2: with 100.10
	 * and 50.25 selected and 30.00 unselected, tfValor gets 150.35. No selection gives 0.
	 */
	public void atualizaValor() {
		double valor = 0;
		ArrayList<Cheque> cheques = tableCheques.getDados();
		for (Cheque cheque : cheques) {
			if (cheque.getSelected())
				valor = FinanceiroUtil.soma(valor, cheque.getValorCheque(), 2);
		}
		tfValor.setValue(valor);
	}

	/**
	 * The query runs even when constructor cheques exist, but its result cqs is shown only when
	 * that list is null or empty. With no origin account, or when the query fails (the error is
	 * only printed), the table stays cleared.
	 */
	public void listarCheques() {
		tableCheques.clear();
		if (lovContaOrigem.getObject() != null) {
			try {
				Cheque ch = new Cheque();
				ch.setIdAgenciaConta(lovContaOrigem.getObject().getIdAgenciaConta());
				final ArrayList<Cheque> cqs = with().findByOthersFields(ch, Session.getUsuario(), " upper(ch.situacao) in ('ABERTO','DEVOLVIDO') ", null, null);
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						// cheques recebidos no construtor têm prioridade e já vêm selecionados
						if(cheques != null && !cheques.isEmpty()){
							tableCheques.setDados(cheques);
							actionSelecionarTudo();
							atualizaValor();
						}else {
							tableCheques.setDados(cqs);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean validaCampos() {
		ArrayList<Cheque> cheques = tableCheques.getDados();
		boolean selecionado = false;
		for (Cheque cheque : cheques) {
			if (cheque.getSelected()) {
				selecionado = true;
				break;
			}
		}
		if (!selecionado) {
			MessagesDialog.informMessage(this, "Nenhum cheque selecionado para a transferência.");
			return false;
		}
		if(tfValor.getValue() == null){
			MessagesDialog.informMessage(this, "Informe o Valor a ser transferido.");
			return false;
		}
		if(tfValor.getValueNotNullable() <= 0){
			MessagesDialog.informMessage(this, "O valor a ser transferido deve ser maior que zero.");
			return false;
		}
		if(tfSituacao.getValue() == null || tfSituacao.getValue().isEmpty()){
			MessagesDialog.informMessage(this, "A situação da transferência deve ser informada.");
			return false;
		}
		return true;
	}

	@Override
	public boolean insertOrUpdate() {
		if (!validaCampos())
			return false;
		ArrayList<Cheque> cheques = tableCheques.getDados();
		try {
			String situacao = "";
			if(this.tfSituacao.getValue() != null && !this.tfSituacao.getValue().isEmpty())
				situacao = tfSituacao.getValue();
			ChequeManager om = FacadeFactoryLocal.newInstance(ChequeManager.class);
			om.transferirCheques(cheques, taObservacao.getValue(), lovContaDestino.getObject().getIdAgenciaConta(),situacao, tfData.getValue(), TipoRecebimento.DINHEIRO, Session.getUsuario());						
			MessagesDialog.successMessage(this, "Trasferência realizada com sucesso");
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return false;
	}

	@Override
	public String getTipoMovimentacao() {
		return "CHEQUE";
	}	

	/**
	 * Marks only the first row whose id equals the given cheque's id, then recomputes the total
	 * and repaints; an unknown id changes no flag.
	 */
	public void selecionaCheque(Cheque cheque){
		ArrayList<Cheque> cheques = tableCheques.getDados();
		for (Cheque ch : cheques) {
			if (ch.getIdCheque().equals(cheque.getIdCheque())) {
				ch.setSelected(true);
				break;
			}
		}
		atualizaValor();
		tableCheques.updateUI();
	}
	
	 /**
	  * Loads the stored transfer's origin account by primary key into the origin selector; a
	  * failed lookup is only printed and the selector is not set.
	  */
	 public void setObjeto(Object objeto){
		 super.setObjeto(objeto);
		 AgenciaConta ac = new AgenciaConta();
		 ac.setIdAgenciaConta(transferencia.getIdContaOrigem());
		 try {
			lovContaOrigem.setObject(with().findByOnlyPrimaryKey(ac,Session.getUsuario()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	} 
}
