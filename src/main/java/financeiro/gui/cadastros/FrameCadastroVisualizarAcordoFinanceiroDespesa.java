/*
 * Shows a saved expense agreement (AcordoFinanceiroDespesa) read-only in a three-tab dialog. The
 * first tab holds the agreement's amounts, dates, reason, account plan and type, and the other two
 * list the transactions the agreement cancelled and the transactions it created. The constructor
 * stores the agreement and calls refreshCampos, which copies the agreement's getters into fields
 * that initComponents built disabled and then queries both transaction lists by agreement id. The
 * one write path is alterarUsuarioAcordo, which assigns another user to the agreement, updates the
 * record and refreshes. getParametrosRelatorio turns the agreement id and the new installments,
 * grouped by original value, into report parameters.
 */
package financeiro.gui.cadastros;

import base.beansutils.ValorExtenso;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.components.lov.UsuarioLov;
import base.gui.consultas.permissoes.FrameConsultaUsuario;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.gui.lov.TipoAcordoFinanceiroLov;
import financeiro.gui.menu.MenuConsultaAcordoFinanceiro;
import financeiro.persistencia.tables.AcordoFinanceiroDespesa;
import financeiro.persistencia.tables.Transacao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;

import swa.persistency.exceptions.GenericException;

/**
 * As an IFrameParametros this form also feeds reports, through getParametrosRelatorio.
 */
@Permissao(type="FORM",value="visualizar.acordo.financeiro.despesa")
public class FrameCadastroVisualizarAcordoFinanceiroDespesa extends AbstractFrameCadastro implements IFrameParametros {
	
	/**
	 * Agreement on display: refreshCampos reads every shown value from it, and
	 * alterarUsuarioAcordo changes its user id in place and puts the old id back if the update
	 * fails.
	 */
	private AcordoFinanceiroDespesa acordo;
	
	private SQLData dcDataAcordo;
	private MoneyTextField tfTotalValorOriginal;
	private MoneyTextField tfEncargosCalculados;
	private MoneyTextField tfDescontoCalculados;
	private MoneyTextField tfAcrescimoDesconto;
	private MoneyTextField tfAcrescimoEncargo;
	private MoneyTextField tfValorFinalAcordo;
	private MoneyTextField tfValorFinalCalculado;
	private MoneyTextField tfSubTotal;
	private MoneyTextField tfJurosAplicados;
	private MoneyTextField tfValorParcelado;
	private IntTextField tfNrParcelas;
	private TextArea tfMotivo;
	private TipoAcordoFinanceiroLov tfIdTipoAcordo;
	private MoneyTextField tfValorEntrada;
	private SQLData dcDataEntrada;
	/**
	 * Transactions whose cancelling-agreement id is this agreement, meaning the installments this
	 * agreement replaced.
	 */
	private TableBase tbParcelasAcordadas;
	/**
	 * Transactions whose agreement id is this agreement; getParametrosRelatorio reads its rows to
	 * describe the installments.
	 */
	private TableBase tbParcelasNovas;
	private Panel panel;
	private Panel panelMotivo;
	private UsuarioLov tfUsuarioAcordo;
	private Botao btAlterarUsuario;
    private PlanoContaDespesaLov lovPlanoConta;

	/**
	 * refreshCampos runs before the states are set. The calls that follow dereference tfMotivo and
	 * both LOVs, so those components must already exist once super returns. The reason, type and
	 * account-plan fields are disabled one by one, and the type LOV's registration button is
	 * hidden so no type can be opened for editing from here.
	 */
	public FrameCadastroVisualizarAcordoFinanceiroDespesa(Window owner, boolean modal, AcordoFinanceiroDespesa acordo){
	    super(owner, modal);
	    this.acordo = acordo;
        refreshCampos();
        estado = INSERT;
        changeState(false);
        tfMotivo.setState(false);
        tfIdTipoAcordo.setState(false);
        lovPlanoConta.setState(false);
        tfIdTipoAcordo.getBtCadastro().setVisible(false);
    }
	
	/**
	 * Lays out the first tab on a grid with labels in columns 0 and 2 and values in columns 1 and
	 * 3. Rows 0 to 8 hold the amounts, rows 10 and 11 the user and its change button, and row 12
	 * the reason panel across four columns. Every money field is both non-editable and disabled.
	 */
	public void initComponents() {
		
		setTitle("Dados do Acordo");
		setOutputMessage("Informe os Dados do Acordo",null,INFORMATION);

		JTabbedPane tab = new JTabbedPane();
		panel = new Panel();
		panel.setLayout(new GridBagLayout());
		panel.setText("Dados do Acordo");
		/*Dados do Acordo*/

			panel.add(new Label("Data do Acordo:"), grid().line(0).col(0).east());
			dcDataAcordo = new SQLData();
			dcDataAcordo.setPreferredSize(new Dimension(130, 21));
			panel.add(dcDataAcordo, grid().line(0).col(1).west());
			dcDataAcordo.setState(false);

			panel.add(new JLabel("Total do Valor Original: (+)"), grid().line(1).col(0).east());
			tfTotalValorOriginal = new MoneyTextField();
			tfTotalValorOriginal.setPreferredSize(new Dimension(130,21));
			tfTotalValorOriginal.setEditable(false);
			tfTotalValorOriginal.setEnabled(false);
			panel.add(tfTotalValorOriginal, grid().line(1).col(1).west().fill());
			
			// Row 2 is left empty, so the calculated amounts start at row 3.
			panel.add(new JLabel("Encargos Calculados: (+)"), label().line(3).col(0));
			tfEncargosCalculados = new MoneyTextField();
			tfEncargosCalculados.setPreferredSize(new Dimension(130,21));
			tfEncargosCalculados.setEditable(false);
			tfEncargosCalculados.setEnabled(false);
			panel.add(tfEncargosCalculados, grid().line(3).col(1).west());
			
			panel.add(new JLabel("Descontos Calculados: (-)"), label().line(4).col(0));
			tfDescontoCalculados = new MoneyTextField();
			tfDescontoCalculados.setPreferredSize(new Dimension(130,21));
			tfDescontoCalculados.setEditable(false);
			tfDescontoCalculados.setEnabled(false);
			panel.add(tfDescontoCalculados, grid().line(4).col(1).west());
			
			// The signs in the labels show how the amounts combine: original plus charges minus
			// discounts gives the calculated amount to pay, and on the right the sub-total plus
			// interest gives the total. The numbers come from the agreement's getters, not from
			// arithmetic in this frame.
			JLabel label = new JLabel("Valor a Pagar Calculado: (=)");
			label.setFont(new Font("SansSerif",Font.BOLD,11));
			panel.add(label, label().line(5).col(0));
			tfValorFinalCalculado = new MoneyTextField();
			tfValorFinalCalculado.setPreferredSize(new Dimension(130,21));
			tfValorFinalCalculado.setValue(0);
			tfValorFinalCalculado.setEditable(false);
			tfValorFinalCalculado.setEnabled(false);
			panel.add(tfValorFinalCalculado, grid().line(5).col(1).fill());
			
			panel.add(new JLabel("Acréscimo de Descontos: (-)"), label().line(0).col(2));
			tfAcrescimoDesconto = new MoneyTextField();
			tfAcrescimoDesconto.setPreferredSize(new Dimension(130,21));
			tfAcrescimoDesconto.setValue(0);
			tfAcrescimoDesconto.setEditable(false);
			tfAcrescimoDesconto.setEnabled(false);
			panel.add(tfAcrescimoDesconto, grid().line(0).col(3).fill());
			
			panel.add(new JLabel("Acréscimo de Encargos: (+)"), label().line(1).col(2));
			tfAcrescimoEncargo = new MoneyTextField();
			tfAcrescimoEncargo.setPreferredSize(new Dimension(90,21));
			tfAcrescimoEncargo.setValue(0);
			tfAcrescimoEncargo.setEditable(false);
			tfAcrescimoEncargo.setEnabled(false);
			panel.add(tfAcrescimoEncargo, grid().line(1).col(3).west().fill());
			
			label = new JLabel("Sub-total: (=)");
			label.setFont(new Font("SansSerif",Font.BOLD,11));
			panel.add(label, label().line(3).col(2));
			tfSubTotal = new MoneyTextField();
			tfSubTotal.setPreferredSize(new Dimension(90,21));
			tfSubTotal.setEditable(false);
			tfSubTotal.setEnabled(false);
			panel.add(tfSubTotal, grid().line(3).col(3).west().fill());

			panel.add(new JLabel("Juros Aplic. R$: (+)"), label().line(4).col(2));
			tfJurosAplicados = new MoneyTextField();
			tfJurosAplicados.setPreferredSize(new Dimension(90,21));
			tfJurosAplicados.setEditable(false);
			tfJurosAplicados.setEnabled(false);
			panel.add(tfJurosAplicados, grid().line(4).col(3).fill());
			
			label = new JLabel("Total: (=)");
			label.setFont(new Font("SansSerif",Font.BOLD,11));
			panel.add(label, label().line(5).col(2));
			tfValorFinalAcordo = new MoneyTextField();
			tfValorFinalAcordo.setPreferredSize(new Dimension(90,21));
			tfValorFinalAcordo.setEditable(false);
			tfValorFinalAcordo.setEnabled(false);
			tfValorFinalAcordo.setFont(new Font("SansSerif",Font.BOLD,11));
			panel.add(tfValorFinalAcordo, grid().line(5).col(3).fill());
			
			panelMotivo = new Panel();
			tfMotivo = new TextArea();
			tfMotivo.setPreferredSize(new Dimension(200, 100));
			// Both LOVs take this frame as owner; they are switched off in the constructor, not
			// here.
			tfIdTipoAcordo = new TipoAcordoFinanceiroLov(this);
			lovPlanoConta = new PlanoContaDespesaLov(this);
			
			panelMotivo.add(Label.with("Motivo:"), label().pos(0, 0).northEast());
	        panelMotivo.add(tfMotivo, grid().pos(0, 1).west().fill().expandAll());
	        panelMotivo.add(Label.with("Plano de Conta:"), label().pos(1, 0));
	        panelMotivo.add(lovPlanoConta, grid().pos(1, 1).west().fill());
	        panelMotivo.add(Label.with("Tipo do Acordo:"), label().pos(2, 0));
	        panelMotivo.add(tfIdTipoAcordo, grid().pos(2, 1).west().fill());
			
			panel.add(panelMotivo, grid().line(12).col(0).width(4).expandHorizontal().fill().north());
			
			panel.add(new JLabel("Valor Entrada (R$):"), label().line(6).col(0));
			tfValorEntrada = new MoneyTextField();
			tfValorEntrada.setPreferredSize(new Dimension(90,21));
			tfValorEntrada.setValue(new Double(0));
			tfValorEntrada.setEditable(false);
			tfValorEntrada.setEnabled(false);
			panel.add(tfValorEntrada, grid().line(6).col(1).fill());
			
			panel.add(new JLabel("Data Entrada:"), label().line(6).col(2));
			dcDataEntrada = new SQLData();
			dcDataEntrada.setPreferredSize(new Dimension(90,23));
			// Starts at the current date; refreshCampos overwrites it with the agreement's entry
			// date.
			dcDataEntrada.setValue(DateUtil.getSQLDate());
			dcDataEntrada.setState(false);
			panel.add(dcDataEntrada, grid().line(6).col(3).fill());
			
			panel.add(new JLabel("Valor Parcelado:"), label().line(7).col(2));
			tfValorParcelado = new MoneyTextField();
			tfValorParcelado.setPreferredSize(new Dimension(90,21));
			tfValorParcelado.setEditable(false);
			tfValorParcelado.setEnabled(false);
			panel.add(tfValorParcelado, grid().line(7).col(3).fill());
			
			panel.add(new JLabel("Nr. Parcelas:"), label().line(8).col(2));
			tfNrParcelas = new IntTextField();
			tfNrParcelas.setPreferredSize(new Dimension(100,21));
			tfNrParcelas.setEditable(false);
			tfNrParcelas.setEnabled(false);
			panel.add(tfNrParcelas, grid().line(8).col(3).fill());
			
			tfUsuarioAcordo = new UsuarioLov();
			tfUsuarioAcordo.setState(false);
			panel.add(new JLabel("Usuário Acordo:"), label().line(10).col(0));
			panel.add(tfUsuarioAcordo, grid().line(10).col(1).width(3).fill());

			btAlterarUsuario = new Botao(this, "Alterar Usuário", null, 'A', "acordo.financeiro.alterar.usuario.acordo");
	        panel.add(btAlterarUsuario, grid().line(11).col(3).east());
	        // The button calls alterarUsuarioAcordo, the only path in this frame that writes to
	        // the agreement.
	        btAlterarUsuario.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                alterarUsuarioAcordo();
	            }
	        });
	
			// Adding panel to the tab below moves it out of panelCenter, because a Swing component
			// has one parent. panelCenter is then switched to BorderLayout and ends up holding
			// only the tab pane.
			panelCenter.setLayout(new GridBagLayout());
			panelCenter.add(panel,grid().margin(10));
	
			tab.add("Dados do Acordo", panel);

			tab.add("Parcelas Acordadas", getPanelParcelasAcordadas());
			tab.add("Parcelas Novas", getPanelParcelasNovas());
			
			panelCenter.setLayout(new BorderLayout());
			panelCenter.add(tab,BorderLayout.CENTER);
			
			// With these buttons hidden the frame only shows data, which is why populaObjeto,
			// validaCampos and insertData do nothing.
			btSalvar.setVisible(false);
			btApagar.setVisible(false);
			btCancel.setVisible(false);
			btEditar.setVisible(false);
			btInsert.setVisible(false);
			setResizable(false);			

	}

    /**
     * Opens the user query as a modal dialog and reads its selection right after. A null
     * selection, meaning no user was chosen, leaves the agreement untouched.
     */
    protected void alterarUsuarioAcordo() {
        FrameConsultaUsuario fc = new FrameConsultaUsuario(this, true);
        new FrameConfig(this, fc);
        Usuario usuario = (Usuario)fc.getSelectedObject();
        if(usuario == null)
            return;
        // Changes the acordo in memory before saving. If the update fails, the stack trace is
        // printed, a message is shown and the previous user is restored before the fields are
        // refreshed.
        Integer idUsuarioAnterior = this.acordo.getIdUsuarioAcordo();
        this.acordo.setIdUsuarioAcordo(usuario.getIdUsuario());
        acordo.setDadosBasicos(usuario, false);
        try {
            with().update(this.acordo, Session.getUsuario());
        } catch (RemoteException e) {
            e.printStackTrace();
            this.acordo.setIdUsuarioAcordo(idUsuarioAnterior);
            MessagesDialog.informMessage(this, "Não foi possível alterar o usuário do acordo.");
        } catch (GenericException e) {
            e.printStackTrace();
            this.acordo.setIdUsuarioAcordo(idUsuarioAnterior);
            MessagesDialog.informMessage(this, "Não foi possível alterar o usuário do acordo.");
        }
        // Runs on success and on failure alike, so the user field and both tables are reloaded
        // from the agreement and the database.
        refreshCampos();
    }
	
	/**
	 * Builds the cancelled-installments tab. Column 0 gets a date editor, and the model is built
	 * with false. The other renderers are looked up by header text, so those strings must match
	 * the headers in getModelParcelas.
	 */
	public JPanel getPanelParcelasAcordadas(){
		tbParcelasAcordadas = new TableBase(getModelParcelas(false), getTableParcelasSize(), new Integer[]{}, true);
		tbParcelasAcordadas.getColumnModel().getColumn(0).setCellEditor(new DateCellEditor());
		tbParcelasAcordadas.getColumn("Valor Orig.").setCellRenderer(new ColumnRenderer());
		tbParcelasAcordadas.getColumn("Valor").setCellRenderer(new ColumnRenderer());
		tbParcelasAcordadas.getColumn("Vecto.").setCellRenderer(new ColumnRenderer());
		tbParcelasAcordadas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(tbParcelasAcordadas);
		scroll.setPreferredSize(new Dimension(600, 200));
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * Same table setup as the agreed tab, but for the new installments and with a taller 400-pixel
	 * scroll area.
	 */
	public JPanel getPanelParcelasNovas(){
		tbParcelasNovas = new TableBase(getModelParcelas(false), getTableParcelasSize(), new Integer[]{}, true);
		tbParcelasNovas.getColumnModel().getColumn(0).setCellEditor(new DateCellEditor());
		tbParcelasNovas.getColumn("Valor Orig.").setCellRenderer(new ColumnRenderer());
		tbParcelasNovas.getColumn("Valor").setCellRenderer(new ColumnRenderer());
		tbParcelasNovas.getColumn("Vecto.").setCellRenderer(new ColumnRenderer());
		tbParcelasNovas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(tbParcelasNovas);
		scroll.setPreferredSize(new Dimension(600, 400));
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Headers and bean property names are paired by position, so Vecto. shows dataVencimento and
	 * Código shows idTransacao. Every flag gets the same editable value.
	 */
	private TableModelBase getModelParcelas(boolean editable) {
		TableModelBase model = new TableModelBase(new ArrayList(),
				new String[]{"Vecto.", "Valor Orig.", "Valor", "Pago", "Situação", "Código"},
				new String[]{"dataVencimento", "valorOriginal", "valor", "valorPago", "situacao", "idTransacao"},
				new Boolean[]{new Boolean(editable), new Boolean(editable), new Boolean(editable), new Boolean(editable),
                              new Boolean(editable),new Boolean(editable),new Boolean(editable),new Boolean(editable),
                              new Boolean(editable)});
		return model;
	}
	
	/**
	 * Column widths handed to TableBase, in column order.
	 */
	private Integer[] getTableParcelasSize(){
		return new Integer[] {100,100,100,100,100,100,100,20,20,35,};
	}

    /**
     * Returns null and reads nothing, since this frame never saves its fields.
     */
    public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Always passes, because nothing is saved from the fields.
	 */
	protected boolean validaCampos() {
		return true;
	}

	/**
	 * Left empty: this view has no insert path.
	 */
	protected void insertData() {
	}

	/**
	 * Does nothing until both the agreement and the fields exist, so a call made before
	 * initComponents has built the fields is harmless.
	 */
	public void refreshCampos() {
	    if((acordo != null)&&(tfTotalValorOriginal != null)){
	        tfTotalValorOriginal.setValue(acordo.getTotalValorOriginal());
	        tfEncargosCalculados.setValue(acordo.getEncargosCalculados());
	        tfDescontoCalculados.setValue(acordo.getDescontosCalculados());
	        tfAcrescimoDesconto.setValue(acordo.getAcrescimoDesconto());
	        tfAcrescimoEncargo.setValue(acordo.getAcrescimoEncargos());
	        tfValorFinalAcordo.setValue(acordo.getTotal());
	        tfMotivo.setValue(acordo.getMotivo());
	        dcDataAcordo.setDate(acordo.getDataAcordo());
	        tfValorEntrada.setValue(acordo.getValorEntrada());
	        dcDataEntrada.setDate(acordo.getDataEntrada());
	        tfValorFinalCalculado.setValue(acordo.getTotalValorPagarCalculado());
	        tfJurosAplicados.setValue(acordo.getValorTotalAcrescimoJurosMensal());
	        tfSubTotal.setValue(acordo.getSubTotal());
	        tfNrParcelas.setValue(acordo.getNumeroParcelas());
	        // The Valor Parcelado field shows getValorFinalAcordo, while Total shows getTotal.
	        tfValorParcelado.setValue(acordo.getValorFinalAcordo());
	        tfUsuarioAcordo.setValue(acordo.getIdUsuarioAcordo());
	        tfIdTipoAcordo.setObject(acordo.getIdTipoAcordoFinanceiro());
	        lovPlanoConta.setObject(acordo.getIdPlanoConta());
	        
	        // Each query uses a fresh Transacao as the example, with only one agreement id set,
	        // and orders by data_vencimento. The agreed tab matches on the cancelling-agreement id
	        // and the new tab on the agreement id.
	        Transacao th = new Transacao();
	        th.setIdAcordoFinanceiroDespesaCancelamento(acordo.getIdAcordoFinanceiroDespesa());
	        try {
	            tbParcelasAcordadas.setDados(with().findByOthersFields(th, Session.getUsuario(), "", " data_vencimento ", null));
	            
	            Transacao t = new Transacao();
	            t.setIdAcordoFinanceiroDespesa(acordo.getIdAcordoFinanceiroDespesa());
	            tbParcelasNovas.setDados(with().findByOthersFields(t, Session.getUsuario(), "", " data_vencimento ", null));
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        } catch (GenericException e) {
	            e.printStackTrace();
	        }
	    }
    }

    /**
     * Opens the record-information frame for the displayed agreement.
     */
    protected void sobreEsteRegistro() {
        new FrameSobreEsteRegistro(window, acordo);
    }

    /**
     * Query results are ignored; the agreement is fixed at construction.
     */
    public void resultConsulta(Object obj) {}

    /**
     * Returns an empty map when there is no agreement. Otherwise the id goes in as text, so
     * getIdAcordoFinanceiroDespesa must not be null. P_PARCELAS describes the rows of the
     * new-installments table, and an empty table gives an empty string.
     */
    public Map getParametrosRelatorio() {
        Map parametros = new HashMap();
        if(acordo != null){
            parametros.put("P_ID_ACORDO_FINANCEIRO", acordo.getIdAcordoFinanceiroDespesa().toString());
            ArrayList trans = tbParcelasNovas.getDados();
            String parcelas = "";
            Integer nr = new Integer(0);
            int cont = 0;
            // Example with original values 100, 100, 50. Row 0 counts nr=2 and cont=2 and appends
            // ", 2 parcelas de R$ " with the formatted 100 and its words. Row 1 matches row 0
            // earlier and is skipped. Row 2 counts nr=1 and cont=3, appends ", 1 parcela" for 50,
            // and stops. Every row needs a non-null original value, since equals is called on it.
            for(int i = 0; i < trans.size(); i++){
              Transacao t = (Transacao) trans.get(i);
              boolean jaContado = false;
              // nr counts every row in the whole list with the same original value; a value
              // already met at an earlier row was counted there and is skipped.
              for(int j = 0; j < trans.size(); j++){
                Transacao t1 = (Transacao) trans.get(j);
                if(t.getValorOriginal().equals(t1.getValorOriginal())){ 
                  if(j < i){
                    jaContado = true;
                    break;
                  }
                  nr = new Integer(nr.intValue()+1);
                  // cont is never reset, so it keeps the total of all groups counted so far.
                  cont++;
                }
              }
              if(jaContado)
                continue;
              // When the first row's value covers every row, for example three rows of 100, only "
              // de R$ " with the value and its words is written, with no count and no leading
              // comma.
              if(cont == trans.size() && i == 0){
                    parcelas += " de R$ " + StringUtil.formataValorMonetario(t.getValorOriginal().doubleValue())+" (" + ValorExtenso.valorExtenso(t.getValorOriginal().doubleValue(), true) + ")"; 
                break;
              }
              else{
                parcelas += ", " + nr + " parcela"+ (nr.intValue() == 1 ? "" : "s") +
                " de R$ " + StringUtil.formataValorMonetario(t.getValorOriginal().doubleValue())+" (" + ValorExtenso.valorExtenso(t.getValorOriginal().doubleValue(), true) + ")";
                // Groups are listed in the order their value first appears in the table.
                // Once cont reaches the size, every row has been accounted for.
                if(cont == trans.size()){
                    break;
                  }                
                // Resets the count before the next distinct value.
                nr = new Integer(0);
              }
            }            
            parametros.put("P_PARCELAS",  parcelas);
        }
        return parametros;
    }
    
    /**
     * Menu bar for this frame, built by MenuConsultaAcordoFinanceiro on jMenuBar1.
     */
    public IMenuPersonalizado getConstrutorMenu() {
        return new MenuConsultaAcordoFinanceiro(this, jMenuBar1);
    }



}
