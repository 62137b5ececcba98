/*
 * Collects the cedente's address, UF and CEP plus optional protest and write-off days, document
 * type and sequence prefix for the boleto wizard. validaCampos requires the address, CEP and UF.
 * actionAtualizarCampos copies the fields onto the MetodoRecebimento already held by the wizard,
 * so an object must have been stored there by an earlier step.
 */
package financeiro.gui.cadastros.boleto.wizard.boleto;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.util.validate.Validate;

import financeiro.persistencia.tables.MetodoRecebimento;

import java.awt.Window;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.FormattedField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "wizard.boleto.cadastro.novo.cedente")
public class FrameCadastroWizardBoletoDadosCedente extends FrameCadastroModelo2
{
	/**
	 * Wizard holding the shared MetodoRecebimento; it must be set before actionAtualizarCampos is
	 * called.
	 */
	private FrameCadastroWizardBoleto referenciaStepDadosMetodoRecebimento;

	//variaveis da interface
	private TextField tfEnderecoCedente;
	private TextField tfUFCedente;
	private TextField tfEspecieDoc;
	private TextField tfPrefixSeq;
	private IntTextField tfDiasProtesto;
	private IntTextField tfDiasBaixa;
	private FormattedField tfCEPCedente;

	public FrameCadastroWizardBoletoDadosCedente(Window window, boolean modal) {
		super(window, modal);
	}

	public void setReferenciaStepDadosMetodoRecebimento(FrameCadastroWizardBoleto referenciaStepDadosMetodoRecebimento) {
		this.referenciaStepDadosMetodoRecebimento = referenciaStepDadosMetodoRecebimento;
	}

	public void initComponents() {
		initTelaInfo("Dados do Cedente...", "", null);

		tfEnderecoCedente = new TextField();
		tfEnderecoCedente.setPreferredSize(200);
		tfUFCedente = new TextField();
		tfUFCedente.setPreferredSize(50);
		tfCEPCedente = new FormattedField();
		tfCEPCedente.setPreferredSize(75);
		// Masked CEP input; the value saved later is the unmasked text from getTextSemFormatacao.
		tfCEPCedente.setItens("##.###-###[s]");

		tfDiasProtesto = new IntTextField();
		tfDiasProtesto.setPreferredSize(70);
		tfDiasBaixa = new IntTextField();
		tfEspecieDoc = new TextField();
		tfPrefixSeq = new TextField();

		Panel panel = Panel.withBorderedTitle("Configurações do Cedente");
		Integer line = 0;
		panel.add(Label.with("Endereço:"), label().pos(line, 0));
		panel.add(tfEnderecoCedente, grid().pos(line, 1).west().width(3));
		panel.add(Label.with("UF:"), label().pos(line, 4));
		panel.add(tfUFCedente, grid().pos(line, 5).west());
		panel.add(Label.with("CEP:"), label().pos(line, 6));
		panel.add(tfCEPCedente, grid().pos(line, 7).west());
		line++;
		panel.add(Label.with("Dias Protesto:"), label().pos(line, 0));
		panel.add(tfDiasProtesto, grid().pos(line, 1).west().fill());
		panel.add(Label.with("Dias Baixa:"), label().pos(line, 2));
		panel.add(tfDiasBaixa, grid().pos(line, 3).west().fill());
		panel.add(Label.with("Espécie Doc.:"), label().pos(line, 4));
		panel.add(tfEspecieDoc, grid().pos(line, 5).west().fill().width(3));
		line++;
		panel.add(Label.with("Pref. Sequencial:"), label().pos(line, 0));
		panel.add(tfPrefixSeq, grid().pos(line, 1).west().fill().width(3));

		panelCenter.add(panel, grid().expandAll());
	}

	@Override
	protected boolean validaCampos() {
		// Only the three address fields are required and checking stops at the first missing one;
		// days, document type and prefix are optional and not checked here.
		if (Validate.isNullOrEmpty(tfEnderecoCedente.getValue())) {
			MessagesDialog.informMessage(this, "Informe o Endereço do Beneficiário (obrigatório segundo a FEBRABAN).");
			return false;
		}
		if (Validate.isNullOrEmpty(tfCEPCedente.getValue())) {
			MessagesDialog.informMessage(this, "Informe o CEP do Beneficiário (obrigatório segundo a FEBRABAN).");
			return false;
		}
		if (Validate.isNullOrEmpty(tfUFCedente.getValue())) {
			MessagesDialog.informMessage(this, "Informe a UF do Beneficiário (obrigatório segundo a FEBRABAN).");
			return false;
		}
		return true;
	}

	public void actionAtualizarCampos() {
		// Does not call validaCampos and reads the wizard's object without a null check, so the
		// caller must validate first and an object must already be stored on the wizard.
		MetodoRecebimento metodoRecebimento = referenciaStepDadosMetodoRecebimento.getMetodoRecebimento();
		metodoRecebimento.setEnderecoCedente(tfEnderecoCedente.getValue());
		metodoRecebimento.setUfEnderecoCedente(tfUFCedente.getValue());
		metodoRecebimento.setCepEnderecoCedente(tfCEPCedente.getTextSemFormatacao());
		// Optional fields are written only when filled, so a blank day count or text keeps
		// whatever the object already held, for example from an earlier pass through this step.
		if(tfDiasProtesto.getValue() != null)
			metodoRecebimento.setDiasProtesto(tfDiasProtesto.getValue());
		if(tfDiasBaixa.getValue() != null)
			metodoRecebimento.setDiasBaixa(tfDiasBaixa.getValue());
		if(!Validate.isNullOrEmpty(tfPrefixSeq.getValue()))
			metodoRecebimento.setPrefixoSequencial(tfPrefixSeq.getValue());
		if(!Validate.isNullOrEmpty(tfEspecieDoc.getValue()))
			metodoRecebimento.setEspecieDocumento(tfEspecieDoc.getValue());

		// The same object is passed back, keeping the wizard's reference current.
		referenciaStepDadosMetodoRecebimento.setMetodoRecebimento(metodoRecebimento);
	}

	public boolean insertOrUpdate() {
		// This step saves nothing itself; its data reaches the wizard only through
		// actionAtualizarCampos.
		return false;
	}

}
