/*
 * Swing dialog for viewing and editing one cheque record and the list of its movements. The
 * constructor stores the given Cheque, and refreshCampos copies its values into the fields and
 * loads the movement table. actionSalvar reads the fields back through populaObjeto, then inserts
 * when no cheque is held or updates it otherwise, and closes the dialog on success. The cheque
 * field is the shared state: actionInsert clears it, populaObjeto and removerMovimento replace it,
 * and every load and save reads it. removerMovimento asks for confirmation, passes the removal to
 * ChequeManager, reloads the cheque and refreshes the table.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.security.PermissoesController;
import base.security.Session;

import financeiro.gui.lov.AgenciaContaLov;
import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;
import financeiro.persistencia.tables.MovimentoCheque;
import financeiro.persistencia.tables.Transferencia;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.radio.RadioGroup;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.FormattedField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.cheque")
public class FrameCadastroCheque2 extends AbstractFrameCadastro {

	private static final long serialVersionUID = 8288670244595548710L;
	
	/**
	 * The record shown and saved by this form. Null makes the next save an insert; non-null makes
	 * it an update of this same instance. It is reassigned by populaObjeto and by the reload in
	 * removerMovimento.
	 */
	public Cheque cheque;
	
	
	private Panel panelCheque;
	private JScrollPane jScrollPane1;	
	
	private Panel panel;
	/**
	 * Holds the string value "1" or "2" set in initComponents. actionSelecionaTipoPessoa and
	 * populaObjeto compare against "1" to pick CPF, and treat anything else as CNPJ.
	 */
	private RadioGroup radioTipoPessoa;
	private TextField tfAgencia;
	private TextField tfBanco;
	/**
	 * Only one of tfCpf and tfCnpj is active at a time; actionSelecionaTipoPessoa switches them
	 * and clears the inactive one.
	 */
	private FormattedField tfCnpj;
	private TextField tfConta;
	private FormattedField tfCpf;
	private SQLData tfDataBaixa;
	private SQLData tfDataCancelamento;
	private SQLData tfDataDeposito;
	private SQLData tfDataDevolucao1;
	private SQLData tfDataDevolucao2;
	private SQLData tfDataPrevDeposito;
	private SQLData tfDataReapresentacao;
	private SQLData tfDataRecebimento;
	private SQLData tfDataResgate;	
	private TextField tfMotivoCancelamento;
	private TextField tfNumero;
	private JTextArea tfObservacao;
	private TextField tfSerie;
	private TextField tfTitular;
	private DoubleTextField tfValor;
	/**
	 * Both motivo lovs hold MotivoDevolucaoCheque objects. refreshCampos loads them by primary
	 * key, and populaObjeto reads their ids back.
	 */
	private ObjectLov tfMotivo1;
	private ObjectLov tfMotivo2;
	/**
	 * Filled from cheque.getIdAgenciaConta in refreshCampos. populaObjeto does not copy it back to
	 * the cheque.
	 */
	private AgenciaContaLov tfAgenciaConta;
	private SQLData tfDataRepasse;
	private SQLData tfDataEstorno;
	private SQLData tfPrimeiroDeposito;
	private Panel panelMovimentoCheque;
	private TableBase tableMovimentoCheque;
	private Botao btNovaTransf;
	private Botao btRemoverTransf;
	
	/**
	 * refreshCampos fills the fields only when the components already exist, which it checks
	 * through tfAgencia. When cheque is non-null it still loads the movement table.
	 * changeState(false) is passed straight to the superclass.
	 */
	public FrameCadastroCheque2(Window parent, boolean modal, Cheque cheque){
		super(parent, modal);
		this.cheque = cheque;
		refreshCampos();
		changeState(false);
		
	}

    /**
     * Builds every field, lays them out in a six-column grid, hides the toolbar buttons this form
     * does not use, and adds the movement table with its remove button below the cheque and
     * cancellation panels.
     */
    public void initComponents() {    	

        panel = new Panel();
        panelCheque = new Panel();
        
        tfBanco = new TextField();
        tfBanco.setText("int");
        tfAgencia = new TextField();
        tfConta = new TextField();
        tfSerie = new TextField();
        tfNumero = new TextField();
        tfTitular = new TextField();
        tfDataRecebimento = new SQLData();
        tfDataResgate = new SQLData();
        tfValor = new DoubleTextField();
        tfDataPrevDeposito = new SQLData();
        tfDataDeposito = new SQLData();
        tfDataDevolucao1 = new SQLData();
        tfDataDevolucao2 = new SQLData();
        tfDataReapresentacao = new SQLData();
        tfDataBaixa = new SQLData();
        jScrollPane1 = new JScrollPane();
        tfObservacao = new JTextArea();
        tfCpf = new FormattedField();
        // Each '#' is one digit, so the CPF mask takes 3+3+3+2 = 11 digits and the CNPJ mask takes
        // 2+3+3+4+2 = 14.
        tfCpf.setItens("###.###.###-##");        
        tfCnpj = new FormattedField();
        tfCnpj.setItens("##.###.###/####-##");
        
        tfDataCancelamento = new SQLData();
        tfMotivoCancelamento = new TextField();
        
        tfAgenciaConta 			= new AgenciaContaLov();		
        tfDataRepasse 			= new SQLData();		
        tfDataEstorno			= new SQLData();		
        tfPrimeiroDeposito		= new SQLData();
        tfMotivo1         		= new ObjectLov();		        
        tfMotivo2         		= new ObjectLov();
        
        radioTipoPessoa = new RadioGroup();
        
        // The values "1" and "2" given here are the exact strings tested in
        // actionSelecionaTipoPessoa and populaObjeto, so they must stay in step with those
        // methods.
        radioTipoPessoa.setItens("Pessoa Física,1;Pessoa Jurídica,2");        
        // Uses the same setState(false) call that actionSelecionaTipoPessoa applies to the
        // inactive CPF/CNPJ field.
        tfPrimeiroDeposito.setState(false);
        
        // Every radio button gets its own listener. Each listener reads the group's current value
        // instead of its own button, so any click re-applies the selected person type.
        radioTipoPessoa.getButtons().forEach(x -> x.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSelecionaTipoPessoa((String)radioTipoPessoa.getValue());
			}
		}));

        initTelaInfo("Dados do Cheque", "Dados do cheque...", null);
        
        tfTitular       .setPreferredSize(600);
        tfAgencia       .setPreferredSize(100);
        tfConta         .setPreferredSize(100);
        tfSerie         .setPreferredSize(100);
        tfObservacao    .setPreferredSize(new Dimension(400,50));
        
        panel.setLayout(new GridBagLayout());
        panelCheque = new Panel("Cheque");
        
        
        // Rows advance through linha. Labels sit in columns 0, 2 and 4, and their fields sit in
        // columns 1, 3 and 5. Fields given width(3) or width(5) span the columns to their right.
        int linha = 0;

        panelCheque.add(new Label("Banco: "), label().line(linha).col(0));
        panelCheque.add(tfBanco, grid().line(linha).col(1).width(3).west().fill().expandAll());
        
        panelCheque.add(new Label("Agência: "), label().line(linha).col(4));
        panelCheque.add(tfAgencia, grid().line(linha).col(5).west().fill());
        
        linha ++;
        
        panelCheque.add(new Label("Conta: "), label().line(linha).col(0));
        panelCheque.add(tfConta, grid().line(linha).col(1).west());
        
        panelCheque.add(new Label("Série: "), label().line(linha).col(2).expandHorizontal());
        panelCheque.add(tfSerie, grid().line(linha).col(3).west());
        
        panelCheque.add(new Label("Cheque Nº: "), label().line(linha).col(4));
        panelCheque.add(tfNumero, grid().line(linha).col(5).west().fill());
        
        linha ++;
        
        panelCheque.add(new Label("Titular: "), label().line(linha).col(0));
        panelCheque.add(tfTitular, grid().line(linha).col(1).width(5).west());        
        
        linha ++;        
    	
        panelCheque.add(new Label("Data de Recebimento: "), label().line(linha).col(0));
        panelCheque.add(tfDataRecebimento, grid().line(linha).col(1).west().fill());
        
  
        panelCheque.add(new Label("Valor: "), label().line(linha).col(2));
        panelCheque.add(tfValor, grid().line(linha).col(3).west().fill());
        
      
        panelCheque.add(new Label("Data Resgate: "), label().line(linha).col(4));
        panelCheque.add(tfDataResgate, grid().line(linha).col(5).west().fill());
        
        linha ++;
        
        panelCheque.add(new Label("Data prev. Depósito: "), label().line(linha).col(0));
        panelCheque.add(tfDataPrevDeposito, grid().line(linha).col(1).west().fill());
        
      
        panelCheque.add(new Label("Data Depósito: "), label().line(linha).col(2));
        panelCheque.add(tfDataDeposito, grid().line(linha).col(3).west().fill());
        
        panelCheque.add(new Label("1º Depósito: "), label().line(linha).col(4));
        panelCheque.add(tfPrimeiroDeposito, grid().line(linha).col(5).west().fill());
        
        linha++;
        
        panelCheque.add(new Label("Data 1ª Devolução: "), label().line(linha).col(0));
        panelCheque.add(tfDataDevolucao1, grid().line(linha).col(1).west().fill());
        
      
        panelCheque.add(new Label("Data 2ª Devolução: "), label().line(linha).col(2));
        panelCheque.add(tfDataDevolucao2, grid().line(linha).col(3).west().fill());
        
        panelCheque.add(new Label("Data Repasse: "), label().line(linha).col(4));
        panelCheque.add(tfDataRepasse, grid().line(linha).col(5).west().fill());
        
        linha ++;
        
        panelCheque.add(new Label("Data de Reapresentação: "), label().line(linha).col(0));
        panelCheque.add(tfDataReapresentacao, grid().line(linha).col(1).west().fill());
        
      
        panelCheque.add(new Label("Data Baixa: "), label().line(linha).col(2));
        panelCheque.add(tfDataBaixa, grid().line(linha).col(3).west().fill());
        
        panelCheque.add(new Label("Data Estorno: "), label().line(linha).col(4));
        panelCheque.add(tfDataEstorno, grid().line(linha).col(5).west().fill());
        
        linha ++;
        		
        panelCheque.add(new Label("Motivo Dev. 1: "), label().line(linha).col(0));
        panelCheque.add(tfMotivo1, grid().line(linha).col(1).width(3).west().fill().expandAll());
      
        
        panelCheque.add(new Label("Tipo Pessoa: "), label().line(linha).col(4));
        // height(2) makes the radio group span this row and the Motivo Dev. 2 row below it, so
        // nothing else is placed in columns 4 and 5 of the next row.
        panelCheque.add(radioTipoPessoa, grid().line(linha).col(5).west().fill().expandAll().height(2));
        
        linha ++;
        
        panelCheque.add(new Label("Motivo Dev. 2: "), label().line(linha).col(0));
        panelCheque.add(tfMotivo2, grid().line(linha).col(1).width(3).west().fill().expandAll());
        
        linha++;
        
        panelCheque.add(new Label("Conta/Caixa: "), label().line(linha).col(0));
        panelCheque.add(tfAgenciaConta, grid().line(linha).col(1).width(3).west().fill().expandAll());
        
        panelCheque.add(new Label("CPF: "), label().line(linha).col(4));
        panelCheque.add(tfCpf, grid().line(linha).col(5).west().fill().expandAll());

        linha ++;        
        
        panelCheque.add(new Label("Observação: "), label().line(linha).col(0));
        // height(2) lets the observation area take this row and the one after it. The final
        // linha++ leaves that extra row free.
        panelCheque.add(tfObservacao, grid().line(linha).col(1).width(3).west().fill().expandAll().height(2).expandAll());
       
        panelCheque.add(new Label("CNPJ: "), label().line(linha).col(4));
        panelCheque.add(tfCnpj, grid().line(linha).col(5).west().fill().expandAll());
        
        linha ++;
        
        panel.add(panelCheque, grid().line(0).col(0).west());
        
       
        
        Panel panelCancelamento = new Panel();
        panelCancelamento.setText("Cancelamento de Cheque");        
        panelCancelamento.add(new Label("Data Cancelamento"), label().col(0));
        panelCancelamento.add(tfDataCancelamento, grid().col(1).west());
        
        panelCancelamento.add(new Label("Motivo Cancelamento"), label().col(2));
        panelCancelamento.add(tfMotivoCancelamento, grid().col(3).west().expandAll());
               
        panel.add(panelCancelamento, grid().col(0).line(1).fill());
        
        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(panel, grid().expandAll());
        
        
        // Users without the "alterar.dados.cheque" permission lose the save button, so for them
        // the form is view-only.
        if(!PermissoesController.getInstance().validaPermissao(this, "alterar.dados.cheque")){
        	btSalvar.setVisible(false);
        }
        
        // Insert, edit, cancel and delete are hidden, so the only toolbar actions left are saving
        // (if permitted) and closing.
        btInsert.setVisible(false);
        btEditar.setVisible(false);
        btCancel.setVisible(false);

       	btApagar.setVisible(false);       	
       	
        pack();
        // Runs after pack, so the layout is already sized. The deposit date and the value still
        // show what refreshCampos loads, but the user cannot edit them.
        tfDataDeposito.setEnabled(false);
        if(tfValor != null){
        	tfValor.setEnabled(false);
        }
        
        panelMovimentoCheque = new Panel("Movimentações do Cheque");
        
        // Each CellConfig gives a header, the key read from each row object and a column width.
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        
        columns.add(new CellConfig("Nr.", "$nr", Integer.valueOf(30)));
        columns.add(new CellConfig("Data", "data_criacao", Integer.valueOf(120)));
        columns.add(new CellConfig("Conta", "_conta", Integer.valueOf(110)));
        columns.add(new CellConfig("Situação", "situacao", Integer.valueOf(90)));
        columns.add(new CellConfig("Tipo", "tipo", Integer.valueOf(100)));
        columns.add(new CellConfig("Observação", "observacao", 370));
        columns.add(new CellConfig("Cód. transação", "idTransacao", Integer.valueOf(100)));
        columns.add(new CellConfig("Cód. transf.", "idTransferencia", Integer.valueOf(100)));
        
        
        tableMovimentoCheque = new TableBase(columns, true);
        // With auto-resize off, the table keeps these widths: 30+120+110+90+100+370+100+100 =
        // 1020, which is far wider than the 100 by 120 preferred size of its scroll pane.
        tableMovimentoCheque.setAutoresizeOff();
        tableMovimentoCheque.getColumn("Data").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
        
        
        btNovaTransf 	= new Botao(this,"Nova Transferência", null, 'N', "cadastro.cheque.transferencia.cheque.caixa");
        btRemoverTransf = new Botao(this,"Remover", null, 'R', "cadastro.cheque.remover.transferencia");
        // The remove button goes through removerMovimento, which asks for confirmation before
        // anything is deleted.
        btRemoverTransf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerMovimento();
			}
		});
        
        panel.add(panelMovimentoCheque, grid().line(20).col(0).expandAll());
        
        Scroll scroll1 = new Scroll(tableMovimentoCheque);
        scroll1.setPreferredSize(100,120);
        
        panelMovimentoCheque.add(scroll1, grid().expandAll().width(6));
        panelMovimentoCheque.add(btRemoverTransf, grid().line(1).col(1));
        
    }
    
    /**
     * Value "1" activates the CPF field and deactivates and clears CNPJ. Any other value, null
     * included, does the opposite. For example, choosing "2" after typing a CPF erases that CPF.
     */
    protected void actionSelecionaTipoPessoa(String value) {
    	if("1".equals(value)){
    		tfCpf.setState(true);
    		tfCnpj.setState(false);
    		
    		tfCnpj.clear();
    		
    	}else{
    		
    		tfCnpj.setState(true);
    		tfCpf.setState(false);
    		
    		tfCpf.clear();    		
    	}
		
	}

	/**
	 * Does nothing when no cheque is held. Otherwise it replaces the table rows with this cheque's
	 * movements.
	 */
	public void listarMovimentos(){
    	if(cheque == null){
    		return;
    	}
    	
    	MovimentoCheque mc = new MovimentoCheque();    	
    	mc.setIdCheque(cheque.getIdCheque());
    	
    	try {
			// The example object filters only by idCheque, and the results are sorted by
			// movc.data_movimento. Errors are only printed, and the table then keeps its previous
			// rows.
			ArrayList dados = with().findByOthersFields(mc, Session.getUsuario(), null, "movc.data_movimento", null);
			tableMovimentoCheque.setDados(dados);
			
		} catch (RemoteException e) {			
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Prepares a transfer dated now whose origin account is the cheque's agencia/conta, opens the
     * transfer dialog with this cheque selected, then reloads the movement list.
     */
    public void novaTransferencia(){
        if(cheque != null){
	    	Transferencia trans = new Transferencia();
	    	
	    	trans.setData(DateUtil.getTimestamp());
	    	trans.setIdContaOrigem(cheque.getIdAgenciaConta());
	    	
	    	// The second argument requests a modal dialog.
	    	FrameCadastroTransferenciaCheque fc = new FrameCadastroTransferenciaCheque(this, true);
	    	fc.setObjeto(trans);
	    	fc.selecionaCheque(cheque);
	    	
	    	new FrameConfig(this, fc);            
	    	listarMovimentos();
        }
    }
    
    /**
     * Removes a movement of the current cheque after one or two confirmations, then reloads the
     * cheque and the table.
     */
    public void removerMovimento(){
    	if(cheque == null){
    		return;
    	}
    	try {
			// Fetches at most one movement of this cheque, the newest by data_movimento. Only that one
			// movement can be removed.
			ArrayList<MovimentoCheque> mcs = (ArrayList<MovimentoCheque>) with().findByOthersFields(
					new MovimentoCheque(), Session.getUsuario(), 
					" movc.id_cheque = '"+cheque.getIdCheque()+"' ", " movc.data_movimento desc ", Integer.valueOf(1));

			// When the cheque has no movement, an error is shown, but the cheque reload and the
			// table refresh below still run.
			if(!mcs.isEmpty()){
				
				// Remover o ultimo movimento				
				if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", 
						"Somente o ultimo movimento será removido. Deseja continuar?")){
					
					return;										
				}
				
				MovimentoCheque mc = mcs.get(0);
				
				// Movements of type NOVA_DIVIDA, ESTORNO_CAIXA or TRANSFERENCIA have a linked
				// record, so they need a second confirmation. Other types are removed after the
				// first one.
				if(MovimentoCheque.NOVA_DIVIDA.equals(mc.getTipo())){
					
					if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", 
							"Este movimento possui uma transação de nova dívida \n"+
							"vinculada que também será removida. Deseja mesmo remove-los?")){
						
						return;
						
					}
				}else if(MovimentoCheque.ESTORNO_CAIXA.equals(mc.getTipo())){
					
					if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", 
							"Este movimento possui uma transação de estorno de caixa \n"+
							"vinculada que também será removida. Deseja mesmo remove-los?")){
						
						return;					
					}
				}else if(MovimentoCheque.TRANSFERENCIA.equals(mc.getTipo())){
					
					if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", 
							"Este movimento possui uma transferência de caixa \n"+
							"vinculada que também será removida. Deseja mesmo remove-los?")){
						
						return;					
					}
				}
				
				ChequeManager cd = with(ChequeManager.class);
				// The manager receives the cheque and the user, not the movement fetched above.
				cd.deletarMovimento(cheque, Session.getUsuario());
				
				MessagesDialog.informMessage(this, "Movimento removido com sucesso");
				
			}else{
				MessagesDialog.errorMessage(this, "Nenhum movimento encontrado para este cheque");
			}
			
			// Both cancel paths return before this point, which skips the reload and the table
			// refresh. The form fields are not refilled here; only the cheque object and the table
			// are reloaded.
			cheque = with().findByOnlyPrimaryKey(cheque, Session.getUsuario());
			
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
    	
    	// Also runs after a caught exception, so the table shows whatever is stored after a
    	// partial failure.
    	listarMovimentos();
    }
    
    /**
     * Validates, builds a new Cheque from the fields, stamps the insert audit data and saves it.
     * The dialog closes only if nothing throws.
     */
    public void insert(){
    	try{

        	if(!validaCampos())
        		return;
            
            // Passing null makes populaObjeto create a fresh Cheque and assign it to the cheque
            // field.
            cheque = populaObjeto(null);
            
            // The true flag marks insert audit data; update passes false for the same call.
            cheque.setDadosBasicos(Session.getUsuario(), true);                
            with().insert(cheque, Session.getUsuario());
            
            actionVoltar(null);     
            
        }catch(Exception e){
      	   e.printStackTrace();
      	   MessagesDialog.showException(this, e);
        }    	
    }
    
    /**
     * Same flow as insert, but it writes the field values into the cheque already held and updates
     * it.
     */
    public void update(){
    	try{

        	if(!validaCampos())
        		return;
        	
        	this.cheque = populaObjeto(this.cheque);

            cheque.setDadosBasicos(Session.getUsuario(), false);      
            with().update(cheque, Session.getUsuario());

            actionVoltar(null);            

        }catch(Exception e){
      	   e.printStackTrace();
      	   MessagesDialog.showException(this, e);
        }    	
    }

    /**
     * Clearing the cheque makes the next actionSalvar take the insert path.
     */
    @Override
    public boolean actionInsert(ActionEvent ae) {
    	cheque = null;
    	return true;
    }

    public boolean actionCancel(ActionEvent ae) {
        this.actionVoltar(ae);
        return true;
    }

    @Override
    public boolean actionSalvar(ActionEvent ae) {
        
    	if (cheque == null) {
            this.insert();
        } else {
            this.update();
        }
        return true;
    }

    @Override
    public boolean actionVoltar(ActionEvent ae) {
        this.dispose();
        return true;
    }

    public boolean actionApagar(ActionEvent ae) {
		// Deleting cheques is not offered from this form.
		return false;
    }

    @Override
    public boolean actionEditar(ActionEvent ae) {    
    	// Refuses to edit when no cheque is loaded and explains why in an error dialog.
    	if (cheque == null){
            JOptionPane.showMessageDialog(this, "Não Existe cheque selecionado!", "Edição Impossível", JOptionPane.ERROR_MESSAGE);
            return false;
        }else
            return true;            
    }

    @Override
    public boolean validaCampos() {
    	
    	if (tfBanco.getValue().trim().isEmpty()) {
			MessagesDialog.informMessage(this, "Informe o banco.");
			return false;
		}
    	
    	if (tfAgencia.getValue() == null || tfAgencia.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe a agência.");
			return false;
		}
    	
    	if (tfConta.getValue() == null || tfConta.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe a conta.");
			return false;
		}
    	
    	if (tfNumero.getValue() == null || tfNumero.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe o número.");
			return false;
		}
    	
        if (tfTitular.getValue() == null || tfTitular.getValue().equals("")) {
			MessagesDialog.informMessage(this, "Informe o titular.");
			return false;
		}

        if (tfDataRecebimento.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de recebimento.");
			return false;
		}

        if (tfValor.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o valor.");
			return false;
		}

        if (tfDataPrevDeposito.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data prevista para depósito.");
			return false;
		}

        // A return needs a deposit. For example, filling Data 1ª Devolução while Data Depósito is
        // empty is rejected, and when both are set the check passes.
        if((tfDataDevolucao1.getValue() != null || tfDataDevolucao2.getValue() != null) && tfDataDeposito.getValue() == null) {
			MessagesDialog.informMessage(this, "Atenção! Você não pode devolver um cheque que não tenha sido depositado.");
			return false;
		}

        return true;
    }

	@Override
	public void refreshCampos() {
		
		// tfAgencia stands in for all components; while it is null nothing is filled.
		if(cheque != null && tfAgencia != null){
			
			tfBanco.setValue(cheque.getBanco());
			tfAgencia.setValue(cheque.getAgencia());
			tfConta.setValue(cheque.getConta());
			tfSerie.setValue(cheque.getSerie());
			tfNumero.setValue(cheque.getChequeNumero());
			tfTitular.setValue(cheque.getTitular());
			tfDataRecebimento.setValue(cheque.getDataRecebimento());
			tfValor.setValue(cheque.getValorCheque());
			tfDataPrevDeposito.setValue(cheque.getDataPrevistaDeposito());
			tfDataResgate.setValue(cheque.getDataResgate());
			tfDataDeposito.setValue(cheque.getDataDeposito());
			tfDataRepasse.setValue(cheque.getDataRepasse());
			tfDataEstorno.setValue(cheque.getDataEstorno());
			tfPrimeiroDeposito.setValue(cheque.getDataPrimeiroDeposito());
			tfDataDevolucao1.setValue(cheque.getDataDevolucao1());
			tfDataDevolucao2.setValue(cheque.getDataDevolucao2());
			tfDataReapresentacao.setValue(cheque.getDataReapresentacao());
			tfDataBaixa.setValue(cheque.getDataBaixa());
			
			// A non-empty CPF selects the first radio button and switches to CPF mode.
			// actionSelecionaTipoPessoa clears the other field, so the document number must be set
			// after that call, as done here.
			if(cheque.getCPF() != null && !cheque.getCPF().equals("")){
				
				radioTipoPessoa.getGroup().setSelected(((JRadioButton)radioTipoPessoa.getButtons().get(0)).getModel(), true);
				
				actionSelecionaTipoPessoa("1");
				tfCpf.setValue(cheque.getCPF());
				
			}else{				
				actionSelecionaTipoPessoa("2");				
				radioTipoPessoa.getGroup().setSelected(((JRadioButton)radioTipoPessoa.getButtons().get(1)).getModel(), true);
				
				tfCnpj.setValue(cheque.getCNPJ());
			}
			
			// The receipt and planned-deposit dates stay editable only while the creation and
			// alteration timestamps are equal, meaning the record has not been altered since it
			// was created.
			if(cheque.getData_criacao().equals(cheque.getData_alteracao())){
				tfDataRecebimento.setEnabled(true);
				tfDataPrevDeposito.setEnabled(true);				
			}else{
				tfDataRecebimento.setEnabled(false);
				tfDataPrevDeposito.setEnabled(false);				
			}
			
			// Only the id is stored on the cheque, so the full reason is fetched by primary key
			// for the lov. If the fetch fails, the error is printed and the lov is left unchanged.
			if(cheque.getIdMotivoDevolucaoCheque1() != null){				
				MotivoDevolucaoCheque motivo1 = new MotivoDevolucaoCheque();
				motivo1.setIdMotivoDevolucaoCheque(cheque.getIdMotivoDevolucaoCheque1());
				try {
					
					motivo1 = with().findByPrimaryKey(motivo1, Session.getUsuario());					
					tfMotivo1.setValue(motivo1);
					
				} catch (RemoteException e) {			
					e.printStackTrace();
				} catch (GenericException e) {				
					e.printStackTrace();
				}
			}
			
			if(cheque.getIdMotivoDevolucaoCheque2() != null){				
				MotivoDevolucaoCheque motivo2 = new MotivoDevolucaoCheque();
				motivo2.setIdMotivoDevolucaoCheque(cheque.getIdMotivoDevolucaoCheque2());
				try {
					
					motivo2 = with().findByPrimaryKey(motivo2, Session.getUsuario());					
					tfMotivo2.setValue(motivo2);
					
				} catch (RemoteException e) {			
					e.printStackTrace();
				} catch (GenericException e) {				
					e.printStackTrace();
				}
			}
			
			if(cheque.getIdAgenciaConta() != null){
				tfAgenciaConta.setValue(cheque.getIdAgenciaConta());
			}
			
			tfObservacao.setText(cheque.getObservacao());
			tfDataCancelamento.setValue(cheque.getDataCancelamento());
			tfMotivoCancelamento.setValue(cheque.getMotivoCancelamento());
			
			// The transfer date is locked once the cheque has both a supplier and a transfer date.
			if(cheque.getIdFornecedor() != null && cheque.getDataRepasse() != null){
				tfDataRepasse.setEnabled(false);
			}else{
				tfDataRepasse.setEnabled(true);
			}
			
			// The reversal date is locked only when the situation is ESTORNADO and a reversal date
			// exists.
			if(Cheque.ESTORNADO.equals(cheque.getSituacao()) &&
					cheque.getDataEstorno() != null){
				tfDataEstorno.setEnabled(false);
			}else{
				tfDataEstorno.setEnabled(true);
			}
			
		}
		
		listarMovimentos();
		
	}


    @Override
    public Cheque populaObjeto(Object obj) {
        
    	this.cheque = (Cheque) obj;
        
        if(cheque == null)
        	cheque = new Cheque();
        
        cheque.setBanco(tfBanco.getValue());
		cheque.setAgencia(tfAgencia.getValue());
		cheque.setConta(tfConta.getValue());
		cheque.setSerie(tfSerie.getValue());
		cheque.setChequeNumero(tfNumero.getValue());
		cheque.setTitular(tfTitular.getValue());
		// Receipt, redemption, reversal and settlement dates go through DateUtil.getTimestamp. The
		// other date fields are passed as their getValue results, and the cancellation date uses
		// getTimestampValue.
		cheque.setDataRecebimento(DateUtil.getTimestamp(tfDataRecebimento.getValue()));
		cheque.setValorCheque(tfValor.getValue());
		cheque.setDataPrevistaDeposito(tfDataPrevDeposito.getValue());
		cheque.setDataResgate(DateUtil.getTimestamp(tfDataResgate.getValue()));
		cheque.setDataDeposito(tfDataDeposito.getValue());
		cheque.setDataRepasse(tfDataRepasse.getValue());
		cheque.setDataEstorno(DateUtil.getTimestamp(tfDataEstorno.getValue()));
		cheque.setDataDevolucao1(tfDataDevolucao1.getValue());
		cheque.setDataDevolucao2(tfDataDevolucao2.getValue());
		cheque.setDataReapresentacao(tfDataReapresentacao.getValue());
		cheque.setDataBaixa(DateUtil.getTimestamp(tfDataBaixa.getValue()));
		
		// An empty lov leaves the reason id already on the cheque unchanged, so clearing it in the
		// form does not clear the stored id.
		if(tfMotivo1.getValue() != null){
			cheque.setIdMotivoDevolucaoCheque1(((MotivoDevolucaoCheque)tfMotivo1.getValue()).getIdMotivoDevolucaoCheque());
		}
		
		if(tfMotivo2.getValue() != null){
			cheque.setIdMotivoDevolucaoCheque2(((MotivoDevolucaoCheque)tfMotivo2.getValue()).getIdMotivoDevolucaoCheque());
		}		
		
		// Exactly one of CPF and CNPJ is stored and the other is set to null. If reading the
		// digits without the mask throws, the error is printed and that field keeps its earlier
		// value.
		if( "1".equals(radioTipoPessoa.getValue())){
			try{
				cheque.setCPF(tfCpf.getTextSemFormatacao());
			}catch(Exception e){
				e.printStackTrace();
			}
			cheque.setCNPJ(null);
		}else{
			try{
				cheque.setCNPJ(tfCnpj.getTextSemFormatacao());
			}catch(Exception e){
				e.printStackTrace();
			}
			cheque.setCPF(null);
		}
		
		cheque.setObservacao(tfObservacao.getText());
		
		cheque.setDataCancelamento(tfDataCancelamento.getTimestampValue());
		cheque.setMotivoCancelamento(tfMotivoCancelamento.getValue());
		
		return cheque;        
    }
    
	@Override
	public void changeState(boolean state) {
		super.changeState(state);
	}
	

	@Override
	public void resultConsulta(Object obj) {
		
	}
	
	/**
	 * Opens the record-information window for the cheque currently held.
	 */
	public void sobreEsteRegistro(){        
		new FrameSobreEsteRegistro(window, cheque);        
	}
	
    
}
