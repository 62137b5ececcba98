/*
 * Edit form for a FormaPagamento record, titled as deprecated, whose widgets are bound to the
 * entity's properties through the @Component annotations. initComponents sizes the fields, fills
 * the two combos and lays out the widgets in a grid panel of label and field pairs. The base class
 * works with the entity through getObjeto, setObjeto and newInstanceObject, and setObjeto
 * refreshes the fields right after it stores the record. consultar opens a modal lookup frame and
 * runs its search before showing it.
 */
package financeiro.gui.cadastros.curso;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.financeiro.FrameConsultaFormaPagamento;
import financeiro.persistencia.tables.FormaPagamento;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;

/**
 * Tags the form with a FORM permission key.
 */
@Permissao(type="FORM",value="cadastro.forma.pagamento")
public class FrameCadastroFormaPagamento extends AbstractFrameCadastro {

	/**
	 * The record being edited; setObjeto replaces it and getObjeto hands it back to the base
	 * class.
	 */
	private FormaPagamento formaPagamento;

	/**
	 * The code field is always disabled.
	 */
	@Component(value = "idFormaPagamento", alwaysDisable=true )
	private IntTextField tfIdFormaPagamento;

	/**
	 * Each annotated field names the entity property it edits, plus the message used when
	 * validation fails.
	 */
	@Component(value = "descricao", messageValidate = "Informe a Descrição")
	private TextField tfDescricao;

	@Component(value = "diaVencimento", messageValidate = "Informe o Dia de Vencimento")
	private IntTextField tfDiaVencimento;

	@Component(value = "mesInicio", messageValidate = "Informe o Mês de Início")
	private IntTextField tfMesInicio;
	
	@Component(value = "anoInicio", messageValidate = "Informe o Ano de Início")
	private IntTextField tfAnoInicio;
	
	@Component(value = "numeroParcelas", messageValidate = "Informe o Número de Parcelas")
	private IntTextField tfNumeroParcelas;

	/**
	 * The combos and checkboxes carry no validation message.
	 */
	@Component(value = "tipoVencimento")
	private Combo tfTipoVencimento;
	
	@Component(value = "permiteAlterarDataPrimeiraParcela")
	private Check tfAlterarDataPrimeiraParcela;
	
	@Component(value = "considerarDiaVencimentoDaMatriculaAnterior")
	private Check tfConsiderarDiaVencimento;

	@Component(value = "status")
	private Combo tfStatus;

	public FrameCadastroFormaPagamento(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Formas de Pagamento (Depreciado)", "Informe os dados da Forma de Pagamento", null);

		tfIdFormaPagamento.setPreferredSize(60);
		tfDescricao.setPreferredSize(380);
		// Item strings list entries separated by semicolons, each entry a code and its label
		// separated by a comma.
		tfTipoVencimento.setItens("DIA_FIXO,Dia Fixo;VENCIMENTO_UTIL,Vencimento Útil;DIA_UTIL,Dia Útil");
		tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");

		Panel geral = new Panel();

		// The line counter advances only through ++line, so pairs placed with plain line share a
		// row. For example, Dia Vencimento sits in columns 1–2 and Mês Início in columns 3–4 of
		// the same row.
		int line = 1;
		geral.add(new Label("Código:"), label().line(line).col(1));
		geral.add(tfIdFormaPagamento, grid().line(line).col(2).west().fill());
		geral.add(btConsultar, grid().line(line).col(3).west());

		geral.add(new Label("Descrição:"), label().line(++line).col(1));
		// width(3) stretches the description across columns 2 to 4.
		geral.add(tfDescricao, grid().line(line).col(2).width(3));

		geral.add(new Label("Dia Vencimento:"), label().line(++line).col(1));
		geral.add(tfDiaVencimento, grid().line(line).col(2).fill());

		geral.add(new Label("Mês Início:"), label().line(line).col(3));
		geral.add(tfMesInicio, grid().line(line).col(4).fill());

		geral.add(new Label("Ano Início:"), label().line(++line).col(1));
		geral.add(tfAnoInicio, grid().line(line).col(2).fill());

		geral.add(new Label("Nr. Parcelas:"), label().line(line).col(3));
		geral.add(tfNumeroParcelas, grid().line(line).col(4).west().fill());

		geral.add(new Label("Tipo Vencimento:"), label().line(++line).col(1));
		geral.add(tfTipoVencimento, grid().line(line).col(2).west().fill());
		geral.add(new Label("Status:"), label().line(line).col(3));
		geral.add(tfStatus, grid().line(line).col(4).west().fill());
		
		// The checkboxes sit right-aligned in column 1, and their explanatory labels span the
		// remaining three columns.
		geral.add(tfAlterarDataPrimeiraParcela, grid().line(++line).col(1).east());
		geral.add(new Label("Permitir Alterar data vencimento da primeira parcela."), label().line(line).col(2).width(3).west());
		
		geral.add(tfConsiderarDiaVencimento, grid().line(++line).col(1).east());
		geral.add(new Label("Considerar o Dia de Vencimento da última Matrícula."), label().line(line).col(2).width(3).west());

		panelCenter.add(geral);
		// The grid is built for fixed sizes, so the window cannot be resized.
		setResizable(false);
	}

	public Object getObjeto() {
		return formaPagamento;
	}

	/**
	 * A non-FormaPagamento argument fails the cast; refreshCampos then copies the new record into
	 * the fields.
	 */
	public void setObjeto(Object objeto) {
		formaPagamento = (FormaPagamento) objeto;
		refreshCampos();
	}

	public Object newInstanceObject() {
		// Gives the base class a blank record for a new entry.
		return new FormaPagamento();
	}

	public void consultar() {
		// The lookup is modal and owned by this form.
		FrameConsultaFormaPagamento frame = new FrameConsultaFormaPagamento(this, true);
		// The search runs before the frame is shown, so it opens with results already listed.
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, frame);
	}

}
