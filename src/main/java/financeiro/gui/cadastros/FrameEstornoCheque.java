/*
 * Dialog that shows one cheque and its active receipts, requires an observation, and after the
 * user confirms, reverses the cheque together with those receipts through TransacaoManager. The
 * constructor stores the cheque and calls carregaDados, which fills the read-only cheque fields
 * and the receipts table. Pressing save leads to insertData, which copies the observation into
 * motivo and calls estornarCheque. estornarCheque runs validaCampos and then the manager call.
 * Callers can read getMotivo, getMotivoCancelamentoTransacao and the optional date field after the
 * dialog closes.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.security.Session;

import financeiro.gui.components.combo.ComboBoxMotivoCancelamentoTransacao;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * Form for reversing one cheque; it reuses the base registration frame but hides every action
 * except save and back.
 */
@Permissao(type = "FORM", value = "cadastro.motivo.observacao")
public class FrameEstornoCheque extends AbstractFrameCadastro {
	// Campos da Tela
	private Panel panelMotivo;

	/**
	 * Free-text observation; it must not be blank, and its text is passed as-is to the reversal
	 * call.
	 */
	private TextArea motivoObs;

	/**
	 * Occurrence date, which defaults to today and stays hidden until showDataField is called.
	 */
	private SQLData tfData;

	private Label lbData;

	/**
	 * May be null, in which case carregaDados leaves the screen empty.
	 */
	private Cheque cheque;

	/**
	 * Holds the observation after a successful reversal and is null after a failed one, so callers
	 * can tell the outcome through getMotivo.
	 */
	private String motivo;

	/**
	 * Added to the layout only when it already has a selected object at build time.
	 */
	private ComboBoxMotivoCancelamentoTransacao cbMotivoCancelamento;

	private jdaap.gui.components.panel.Panel panelDadosCheque;

	private jdaap.gui.components.text.TextField tfIdCheque;

	private jdaap.gui.components.text.TextField tfNumeroChqeue;

	private jdaap.gui.components.text.TextField tfTitularCheque;

	private jdaap.gui.components.text.TextField tfSerieCheque;

	private jdaap.gui.components.text.TextField tfValorCheque;

	private jdaap.gui.components.panel.Panel panelRecebimentos;

	private jdaap.gui.components.table.TableBase tbRecebimentos;

	private javax.swing.JScrollPane spRecebimentos;

	/**
	 * estado and changeState(false) come from the base frame. The cheque must be assigned before
	 * carregaDados, which reads this.cheque and writes to fields created in initComponents.
	 */
	public FrameEstornoCheque(Window frame, boolean modal, String mensagem, Cheque cheque) {
		super(frame, modal);
		setOutputMessage(mensagem, null, INFORMATION); // mensagem na tela
		estado = INSERT; // estado de inicialização
		changeState(false); // muda estado
		this.cheque = cheque;
		carregaDados();
	}

	/**
	 * Método usado para fazer a montagem da tela
	 */
	public void initComponents() {
		this.setTitle("Estorno de Cheque");

		Panel geral = new Panel();
		panelDadosCheque = new jdaap.gui.components.panel.Panel("Dados Cheque");
		tfIdCheque = new jdaap.gui.components.text.TextField();
		tfNumeroChqeue = new jdaap.gui.components.text.TextField();
		tfTitularCheque = new jdaap.gui.components.text.TextField();
		tfSerieCheque = new jdaap.gui.components.text.TextField();
		tfValorCheque = new jdaap.gui.components.text.TextField();

		panelRecebimentos = new jdaap.gui.components.panel.Panel("Recebimentos");
		tbRecebimentos = new jdaap.gui.components.table.TableBase();
		spRecebimentos = new javax.swing.JScrollPane();
		tfIdCheque.setWidth(50);
		tfNumeroChqeue.setWidth(100);
		tfSerieCheque.setWidth(100);
		tfTitularCheque.setWidth(250);
		tfValorCheque.setWidth(100);

		panelDadosCheque.add(new Label("Código"), label().line(0).col(0));
		panelDadosCheque.add(tfIdCheque, grid().line(0).col(1).west());
		panelDadosCheque.add(new Label("Número"), label().line(0).col(2));
		panelDadosCheque.add(tfNumeroChqeue, grid().line(0).col(3).west());
		panelDadosCheque.add(new Label("Série"), label().line(0).col(4));
		panelDadosCheque.add(tfSerieCheque, grid().line(0).col(5).west());
		panelDadosCheque.add(new Label("Titular"), label().line(1).col(0));
		panelDadosCheque.add(tfTitularCheque, grid().line(1).col(1).west().width(3));
		panelDadosCheque.add(new Label("Valor"), label().line(1).col(4));
		panelDadosCheque.add(tfValorCheque, grid().line(1).col(5).west());
		geral.add(panelDadosCheque, grid().line(0).col(0).expandAll());

		spRecebimentos.setPreferredSize(new Dimension(500, 150));

		// Headers and property names pair by position, so the two arrays must keep the same order
		// and length: fourteen entries each.
		tbRecebimentos.setModel(new TableModelBase(new String[] { "Dt. Recebimento", "Recebido", "Descontos", "Encargos",
				"Tipo Rec.", "Conta", "Observações", "Boleto", "Liquidação", "Nr. Cheque", "Valor Cheque", "ID Cheque", "Código Rec.", "ID Transacao" }, new String[] {
				"dataRecebimento", "valorRecebido", "valorDescontos", "valorEncargos", "_tipoRecebimento", "_conta", "observacao", "idBoletoRecebimento", "dataLiquidacao",
				"_chequeNumero", "_valorCheque", "idCheque", "idTransacaoRecebimento", "idTransacao" }));

		tbRecebimentos.setColumnSize(new Integer[] { 100, 70, 70, 70, 90, 100, 200, 100, 100, 100, 100, 100 });

		tbRecebimentos.getColumn("Dt. Recebimento").setCellRenderer(new jdaap.gui.components.table.ColumnRenderer());
		tbRecebimentos.getColumn("Recebido").setCellRenderer(new jdaap.gui.components.table.ColumnRenderer());

		tbRecebimentos.getColumn("Descontos").setCellRenderer(new jdaap.gui.components.table.ColumnRenderer());
		tbRecebimentos.getColumn("Encargos").setCellRenderer(new jdaap.gui.components.table.ColumnRenderer());

		// With auto-resize off, the fixed column widths can exceed the 500-pixel viewport and the
		// scroll pane scrolls horizontally.
		tbRecebimentos.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		spRecebimentos.setViewportView(tbRecebimentos);
		panelRecebimentos.add(spRecebimentos, grid().line(0).col(0));
		geral.add(panelRecebimentos, grid().line(1).expandAll());

		cbMotivoCancelamento = new ComboBoxMotivoCancelamentoTransacao();
		// When the combo has no object, the label and combo are left out, and
		// getMotivoCancelamentoTransacao returns that null.
		if (cbMotivoCancelamento.getObject() != null) {
			geral.add(new Label("Motivo de Cancelamento:"), label().pos(0, 0));
			geral.add(cbMotivoCancelamento, grid().pos(0, 1).fill());
		}

		panelMotivo = new Panel();
		panelMotivo.setBorder(BorderFactory.createTitledBorder("Observação"));

		lbData = new Label("Data Ocorrência:");
		tfData = new SQLData();
		motivoObs = new TextArea();
		motivoObs.setPreferredSize(500, 150);
		// Starts at the current date so that a caller who shows the field gets a sensible default.
		tfData.setValue(DateUtil.getSQLDate());

		panelMotivo.add(lbData, label().line(0).col(0));
		panelMotivo.add(tfData, grid().line(0).col(1));
		panelMotivo.add(motivoObs, grid().line(1).width(3).expandAll());

		// Hidden by default; showDataField reveals both controls together.
		lbData.setVisible(false);
		tfData.setVisible(false);

		geral.add(panelMotivo, grid().pos(2, 0).expandAll());

		panelCenter.add(geral);

		// Only save, relabelled for the reversal, and back remain visible; the other base actions
		// do not apply here.
		btSalvar.setText("Estornar Cheque");

		btApagar.setVisible(false);
		btEditar.setVisible(false);
		btInsert.setVisible(false);
		btCancel.setVisible(false);

	}

	/**
	 * Guarda a observação informada, estorna o cheque e fecha a tela.
	 */
	@Override
	protected void insertData() throws Exception {
		// The observation is captured before the reversal; estornarCheque resets motivo to null if
		// the reversal throws, and the dialog then stays open.
		motivo = motivoObs.getValue();
		estornarCheque();
		if (motivo != null)
			btVoltar.doClick(); // fecha a tela.
	}

	/**
	 * Exige a observação e pede a confirmação do usuário antes do estorno.
	 * 
	 * @return boolean true - pode continuar, false - caso contrário.
	 */
	@Override
	protected boolean validaCampos() {
		// A value of only spaces trims to "" and is rejected the same way as an empty one.
		if ((motivoObs.getValue().trim()).equals("")) {
			MessagesDialog.errorMessage(this, "Informe a Observação!");
			return false;
		}

		// Declining the yes/no prompt aborts without an error message, because the reversal
		// cancels every receipt linked to the cheque.
		if (!jdaap.gui.messages.MessagesDialog.confirmMessageSimNao("Deseja Continuar?",
				"Esta operação irá cancelar todos os recebimentos relacionados a este cheque."))
			return false;
		return true;
	}

	/**
	 * Estorna o cheque junto com os recebimentos relacionados a ele.
	 */
	private void estornarCheque() {

		// Exceptions are reported to the user rather than rethrown, so insertData learns of a
		// failure only through motivo.
		try {
			if (validaCampos()) {
				// Reverses the cheque together with its receipts, passing the observation text and
				// the logged-in user.
				with(TransacaoManager.class).estornarChqeueComRecebimentos(cheque, motivoObs.getValue(), Session.getUsuario());
			}

		} catch (Exception e) {
			motivo = null;
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Preenche os dados do cheque e lista os recebimentos ativos ligados a ele.
	 */
	private void carregaDados() {
		// A null cheque skips loading entirely and leaves the fields and the table empty.
		if (cheque != null) {
			tfIdCheque.setValue(cheque.getIdCheque().toString());
			tfNumeroChqeue.setValue(cheque.getChequeNumero());
			tfSerieCheque.setValue(cheque.getSerie());
			tfTitularCheque.setValue(cheque.getTitular());
			tfValorCheque.setValue(cheque.getValorCheque().toString());
			try {
				// Example-style filter object: cheque id set through both setters plus status
				// ATIVO, so findByOthersFields returns only active receipts of this cheque.
				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdCheque(cheque.getIdCheque());
				tr.set_idCheque(cheque.getIdCheque());
				tr.setStatus(Transacao.ATIVO);
				ArrayList<TransacaoRecebimento> recebimentos = new ArrayList<>();
				recebimentos = with().findByOthersFields(tr, Session.getUsuario());
				tbRecebimentos.setDados(recebimentos);
			} catch (Exception e) {
				// A lookup failure is shown to the user but the cheque fields stay filled; the
				// table simply keeps its previous contents.
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}

	/*
	 * Métodos sobrecarregados e não utilizados 
	 */
	@Override
	public void refreshCampos() {
	}

	@Override
	public void resultConsulta(Object obj) {
	}

	protected void sobreEsteRegistro() {
	}

	@Override
	public Object populaObjeto(Object obj) {
		// Returning null here means the base frame gets no populated object from this form.
		return null;
	}

	@Override
	public void constructMenu(JMenuBar menu, FrameCadastro frame) {
	}

	/**
	 * Método utilizado para retornar o motivo de cancelamento.
	 * 
	 * @return String
	 */
	public String getMotivo() {
		// Null until a reversal succeeds, and null again if the last attempt failed.
		return motivo;
	}

	/**
	 * Método utilizado para retornar o campo da data do cancelamento.
	 * 
	 * @return SQLData
	 */
	public SQLData getTfData() {
		return tfData;
	}

	/**
	 * Método utilizado para setar uma data de cancelamento.
	 * 
	 * @param tfData
	 */
	public void setTfData(SQLData tfData) {
		// Only the reference changes; the component already placed in panelMotivo stays in the
		// layout, while getTfData and showDataField act on the new one.
		this.tfData = tfData;
	}

	/**
	 * Exibe o campo contendo a data de cancelamento da transação.
	 */
	public void showDataField() {
		// For callers that need the user to enter an occurrence date before saving.
		lbData.setVisible(true);
		tfData.setVisible(true);
	}

	public MotivoCancelamentoTransacao getMotivoCancelamentoTransacao(){
		// Reads the combo's current selection, which may be null.
		return cbMotivoCancelamento.getObject();
	}

	public Cheque getCheque() {
		return cheque;
	}

	public void setCheque(Cheque cheque) {
		this.cheque = cheque;
	}

}
