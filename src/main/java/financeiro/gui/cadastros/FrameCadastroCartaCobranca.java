/*
 * Builds and validates an edit form for a CartaCobranca record. It registers the annotated fields,
 * fills the combo options and lays the fields out row by row on a grid panel. The base frame uses
 * newInstanceObject, getObjeto, setObjeto and populaObjeto to move the record in and out of the
 * fields. Before saving, validaCampos checks the rules that depend on the validation type and the
 * report type. It only hands over to the base checks when those pass, and the lookup button opens
 * a search frame.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.combo.ComboBoxDocumentoPersonalizado;
import base.gui.components.lov.TemplateEmailLov;
import base.gui.security.GuiSecurity;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaCartaCobranca;
import financeiro.persistencia.tables.cobranca.CartaCobranca;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "financeiro.carta.cobranca.cadastrar")
public class FrameCadastroCartaCobranca extends AbstractFrameCadastro {

	/**
	 * The record currently shown in the form: setObjeto replaces it and refreshes the fields, and
	 * getObjeto hands it back to the base frame.
	 */
	private CartaCobranca cartaCobranca;

	@Component(value = "idCartaCobranca", alwaysDisable = true)
	private IntTextField tfCodigo;

	@Component(value = "descricao", messageValidate = "Informe a Descrição")
	private TextField tfDescricao;
	
	@Component(value = "report")
	private TextField tfReport;
	
	@Component(value = "ordem", messageValidate = "Informe a Ordem")
	private IntTextField tfOrdem;
	
	@Component(value = "diasAtrasoInicial")
	private IntTextField tfAtrasoInicial;

	@Component(value = "diasAtrasoFinal")
	private IntTextField tfAtrasoFinal;

	@Component(value = "tipoValidacao")
	private Combo tfTipo;

	@Component(value = "status")
	private Combo tfStatus;
	
	@Component(value = "flagPermiteReenvio", messageValidate = "Informe Permite Reenvio")
	private Check tfPermiteReenvio;
	
	@Component(value = "idDocumentoCartaCobranca")
	private ComboBoxDocumentoPersonalizado tfIdDocPersonalizadoCartaCobranca;
	
	@Component(value = "tipoRelatorio")
	private Combo tfTipoRelatorio;
	
	@Component(value = "idTemplateEmailCartaCobranca", messageValidate = "Informe o template de e-mail")
	private TemplateEmailLov tfIdTemplateEmailCartaCobranca;



	public FrameCadastroCartaCobranca(Window win, boolean modal) {
		super(win, modal);
	}

	public void initComponents() {
		this.initTelaInfo("Cadastro de Carta Cobrança", "Informe os dados da Carta Cobrança", null);
		
		// Item strings are pairs separated by ';', each written as "value,label"; for example
		// "ATIVA,Ativa" stores ATIVA and shows Ativa.
		this.tfTipo.setItens("ORDEM,Ordem;DIAS_ATRASO,Dias de Atraso");
		this.tfStatus.setItens("ATIVA,Ativa;INATIVA,Inativa");
		this.tfPermiteReenvio.setText("Permite Reenvio");
		this.tfIdTemplateEmailCartaCobranca.setPreferredSize(400);

		this.tfCodigo.setPreferredSize(100);
		this.tfDescricao.setPreferredSize(250);
		this.tfReport.setPreferredSize(300);
		this.tfOrdem.setPreferredSize(75);
		this.tfAtrasoInicial.setPreferredSize(60);
		this.tfAtrasoFinal.setPreferredSize(60);
		
		// The query type is set before refresh, so the list that refresh loads is limited to the
		// COBRANCA type.
		this.tfIdDocPersonalizadoCartaCobranca.setTipoConsulta("COBRANCA");
		this.tfIdDocPersonalizadoCartaCobranca.setPreferredSize(300);
		this.tfIdDocPersonalizadoCartaCobranca.refresh();
		// These values are the ones validaCampos compares against CartaCobranca.REPORT and
		// CartaCobranca.DOC_PERSONALIZADO to decide which field is required.
		this.tfTipoRelatorio.setItens("REPORT,Report;DOC_PERSONALIZADO,Doc. Personalizado");
		
		Panel geral = new Panel();

		// Grid row counter: each block adds a label in column 0 and its field from column 1, then
		// moves down one row.
		Integer line = 0;

		geral.add(Label.with("Código:"), label().pos(line, 0));
		geral.add(tfCodigo, grid().pos(line, 1).west().fill());
		// The lookup button sits on the same row as the read-only code, spanning two columns.
		geral.add(this.btConsultar, grid().pos(line, 2).west().width(2));

		line++;

		geral.add(Label.with("Descrição:"), label().pos(line, 0));
		geral.add(tfDescricao, grid().pos(line, 1).west().fill().width(3));

		line++;

		geral.add(Label.with("Dias Atraso Inicial:"), label().pos(line, 0));
		geral.add(tfAtrasoInicial, grid().pos(line, 1).west().fill());
		geral.add(Label.with("Final:"), label().pos(line, 2));
		geral.add(tfAtrasoFinal, grid().pos(line, 3).west().fill());

		line++;
		
		geral.add(Label.with("Status:"), label().pos(line, 0));
		geral.add(tfStatus, grid().pos(line, 1).west().fill());
		geral.add(Label.with("Tipo Validação:"), label().pos(line, 2));
		geral.add(tfTipo, grid().pos(line, 3).west().fill());


		line++;
		
		geral.add(Label.with("Ordem:"), label().pos(line, 0));
		geral.add(tfOrdem, grid().pos(line, 1).west().fill());		
		geral.add(tfPermiteReenvio, grid().pos(line, 3).west().fill());
		
		line++;

		geral.add(Label.with("Tipo Relatório:"), label().pos(line, 0));
		geral.add(tfTipoRelatorio, grid().pos(line, 1).west().fill());
		
		line++;

		geral.add(Label.with("Template de E-mail:"), label().pos(line, 0));
		geral.add(tfIdTemplateEmailCartaCobranca, grid().pos(line, 1).west().fill().width(5));
		
		line++;

		geral.add(Label.with("Report:"), label().pos(line, 0));
		geral.add(tfReport, grid().pos(line, 1).west().fill().width(5));
		
		line++;
		
		geral.add(Label.with("Doc. Personalizado:"), label().pos(line, 0));
		geral.add(tfIdDocPersonalizadoCartaCobranca, grid().pos(line, 1).west().fill().width(5));
		
		line++;
		
		this.panelCenter.add(geral);		

		this.setResizable(false);
	}


	@Override
	public Object getObjeto() {
		return cartaCobranca;
	}

	/**
	 * Refreshes the fields right after the swap, so the form always shows the record just
	 * assigned.
	 */
	public void setObjeto(Object objeto) {
		this.cartaCobranca = (CartaCobranca) objeto;
		this.refreshCampos();
	}


	@Override
	public Object newInstanceObject() {
		return new CartaCobranca();
	}


	@Override
	public Object populaObjeto(Object obj) {
		// Fills the record through the base class, then forces ativo to 1, so every saved carta is
		// marked active whatever the status combo says.
		CartaCobranca carta = (CartaCobranca) super.populaObjeto(obj);
		carta.setAtivo(1);
		return carta;
	}


	public java.awt.Component getComponentFocusInsertState() {
		return this.tfDescricao;
	}


	public java.awt.Component getComponentFocusNormalState() {
		return this.tfDescricao;
	}



	/**
	 * Runs the search before the frame is shown, so it opens already listing records;
	 * GuiSecurity.show then displays it with this frame as owner.
	 */
	public void consultar() {
		FrameConsultaCartaCobranca frame = new FrameConsultaCartaCobranca(this, true);
		frame.getFramePesquisa().pesquisar();

		GuiSecurity.show(this, frame);
	}
	
	
	/**
	 * Checks the field rules in order and stops at the first failure, showing a message; the base
	 * checks run only after all these rules pass.
	 */
	@Override
    protected boolean validaCampos() {		
		// Example: with type DIAS_ATRASO, initial 10 and final left empty, the user is told to
		// fill both and the save stops.
		if(this.tfTipo.getValue().equals(CartaCobranca.VALIDAR_DIAS_ATRASO) && (this.tfAtrasoInicial.getValue() == null || this.tfAtrasoFinal.getValue() == null)){
			MessagesDialog.informMessage(this, "Informe os dias de atraso inicial e final");
			return false;
		}
		
		// For REPORT, a report name is mandatory; a selected personalized document only triggers a
		// refresh of its combo, and the document is not cleared.
		if (CartaCobranca.REPORT.equals(tfTipoRelatorio.getValue())) {
			if (tfIdDocPersonalizadoCartaCobranca.getValue() != null) {
				tfIdDocPersonalizadoCartaCobranca.refresh();
			}
			
			if (Validate.isNullOrEmpty(tfReport.getValue())) {
				MessagesDialog.informMessage(FrameCadastroCartaCobranca.this, "Informe um report.");
				return false;
			}

		}

		// For DOC_PERSONALIZADO, any typed report name is erased as a side effect of validation,
		// and a document must be selected.
		if (CartaCobranca.DOC_PERSONALIZADO.equals(tfTipoRelatorio.getValue())) {
			if (Validate.isNullOrEmpty(tfReport.getValue()) == false) {
				tfReport.setValue("");
			}
			
			if (tfIdDocPersonalizadoCartaCobranca.getValue() == null) {
				MessagesDialog.informMessage(FrameCadastroCartaCobranca.this, "Informe um doc. personalizado.");
				return false;
			}
		}

		return super.validaCampos();
		
    }	


}
