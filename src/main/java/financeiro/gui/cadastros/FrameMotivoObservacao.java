/*
 * Modal dialog that collects a mandatory free-text observation, with an optional cancellation
 * reason and an occurrence date that is hidden until requested. The constructor puts the frame
 * straight into INSERT state with the given message shown. Confirming runs validaCampos, which
 * rejects a blank text, and then insertData. insertData copies the text into the motivo field and
 * presses the back button. The caller reads getMotivo, getTfData and
 * getMotivoCancelamentoTransacao after that; getMotivo stays null unless confirmation got through
 * insertData.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;

import financeiro.gui.components.combo.ComboBoxMotivoCancelamentoTransacao;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.motivo.observacao")
public class FrameMotivoObservacao extends AbstractFrameCadastro {

	private Panel panelMotivo;

	private TextArea motivoObs;

	private SQLData tfData;

	private Label lbData;

	private String motivo;

	private ComboBoxMotivoCancelamentoTransacao cbMotivoCancelamento;

	public FrameMotivoObservacao(Window frame, boolean modal, String mensagem) {
		super(frame, modal);
		this.setOutputMessage(mensagem, null, INFORMATION);
		this.estado = INSERT;
		changeState(false);
	}

	public void initComponents() {
		setTitle("Observação");

		Panel geral = new Panel();
		cbMotivoCancelamento = new ComboBoxMotivoCancelamentoTransacao();
		// The reason row is laid out only if the combo already holds a selected object right after
		// construction; otherwise getMotivoCancelamentoTransacao still returns whatever the combo
		// holds, possibly null.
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

		// The date defaults to the current SQL date, so a caller that reveals it without changing
		// it gets today's date.
		tfData.setValue(DateUtil.getSQLDate());

		panelMotivo.add(lbData, label().line(0).col(0));
		panelMotivo.add(tfData, grid().line(0).col(1));

		panelMotivo.add(motivoObs, grid().line(1).width(3).expandAll());

		// Both date components start hidden; showDataField is the only method here that makes them
		// visible again.
		lbData.setVisible(false);
		tfData.setVisible(false);

		geral.add(panelMotivo, grid().pos(1, 0).width(2));

		panelCenter.add(geral);

		btSalvar.setText("Confirmar");
		btApagar.setVisible(false);
		btEditar.setVisible(false);
		btInsert.setVisible(false);
		btCancel.setVisible(false);
	}

	@Override
	protected void insertData() throws Exception {
		super.insertData();
		// The text is captured only after super.insertData returns normally, so an exception there
		// leaves motivo unset.
		motivo = motivoObs.getValue();
		// Pressing the back button programmatically hands control back to the caller once the text
		// is stored.
		btVoltar.doClick();
	}

	@Override
	protected boolean validaCampos() {

		// Trimming makes whitespace-only input count as empty, so "   " is rejected just like "".
		if (motivoObs.getValue().trim().equals("")) {
			MessagesDialog.errorMessage(this, "Informe a Observação!");
			return false;
		}
		return true;
	}

	public void constructMenu(JMenuBar menu, FrameCadastro frame) {
	}

	public Object populaObjeto(Object obj) {
		return null;
	}

	public void refreshCampos() {
	}

	protected void sobreEsteRegistro() {
	}

	public void resultConsulta(Object obj) {
	}

	public String getMotivo() {
		return motivo;
	}

	public SQLData getTfData() {
		return tfData;
	}

	/**
	 * This replaces only the reference returned by getTfData; the component already added to
	 * panelMotivo is not swapped.
	 */
	public void setTfData(SQLData tfData) {
		this.tfData = tfData;
	}

	public void showDataField() {
		lbData.setVisible(true);
		tfData.setVisible(true);
	}

	public MotivoCancelamentoTransacao getMotivoCancelamentoTransacao(){
		return this.cbMotivoCancelamento.getObject();
	}
}
