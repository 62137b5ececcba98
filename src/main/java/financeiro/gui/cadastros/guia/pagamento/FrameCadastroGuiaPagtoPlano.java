/*
 * Edits one item of a payment guide type. The item links a description to an expense account from
 * PlanoContaDespesaLov and adds an order, a payroll code, a department type and a flag that
 * negates the value. The guide type is fixed at construction, and populaObjeto writes its id into
 * the item. Each field carries a @Component annotation naming a property and, for most, a
 * validation message; none of the fields is constructed here, so they must already exist when
 * initComponents runs. insertOrUpdate builds the item from the form, saves it through the
 * TelaController manager and closes the window on success.
 */
package financeiro.gui.cadastros.guia.pagamento;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoPlano;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM",value = "cadastro.guia.pagamento")
public class FrameCadastroGuiaPagtoPlano  extends FrameCadastroModelo2 {
	
	private GuiaPagtoPlano plano;
	/**
	 * Must be non-null, because populaObjeto reads its id on every save.
	 */
	private GuiaPagtoTipo guiaTipo;
	@Component(alwaysDisable=true, value="idGuiaPagtoPlano")	private IntTextField tfidGuiaPagtoPlano;
	@Component(value="descricao", messageValidate="Informe a descrição") private TextField tfDescricao;
	@Component(value="idPlanoConta", messageValidate="Informe o plano de conta") private PlanoContaDespesaLov tfPlanoConta;
	@Component(value="ordem", messageValidate="Informe a ordem") private IntTextField tfOrdem;
	@Component("negativo") private Check tfNegativo;
	@Component("codFolha")  private TextField tfCodFolha;
	@Component(value="tipoDepartamento", messageValidate="Informe o Tipo") private Combo tfTipo;

	public FrameCadastroGuiaPagtoPlano(Window parent, boolean modal, GuiaPagtoTipo tipo) {
		super(parent, modal);
		guiaTipo = tipo;
	}

	public void initComponents() {
		initTelaInfo("Cadastro Guia de Pagamento - Item/Plano de Conta",
				"Informe os dados do item...", "");
		tfidGuiaPagtoPlano.setPreferredSize(100, 23);
		tfDescricao.setPreferredSize(400, 23);
		tfPlanoConta.setPreferredSize(400, 23);
		tfOrdem.setPreferredSize(100, 23);
		tfCodFolha.setPreferredSize(100, 23);
		// Three department types, each given as a code and a label, with entries separated by
		// semicolons.
		tfTipo.setItens("ACADEMICO,Acadêmico;APOIO,Apoio;ADMINISTRATIVO,Administrativo");
		tfPlanoConta.setText("int");
		tfNegativo.setText("Converter valor para Negativo (*-1)");

		// Campos
		panelCenter.setLayout(new GridBagLayout());

		Panel panel = new Panel();

		panel.add(new Label("Código:"), label().line(0).col(0));
		panel.add(tfidGuiaPagtoPlano, grid().line(0).col(1));

		panel.add(new Label("Descrição:*"), label().line(2).col(0));
		panel.add(tfDescricao, grid().line(2).col(1).width(3).fill());

		panel.add(new Label("Plano de Conta:*"), label().line(3).col(0));
		panel.add(tfPlanoConta, grid().line(3).col(1).width(3).fill());
				
		panel.add(new Label("Ordem:"), label().line(4).col(0));
		panel.add(tfOrdem, grid().line(4).col(1).west());
		
		panel.add(new Label("Cód. Folha:"), label().line(5).col(0));
		panel.add(tfCodFolha, grid().line(5).col(1).west());
		
		panel.add(new Label("Tipo dpto:"), label().line(6).col(0));
		panel.add(tfTipo, grid().line(6).col(1).west());
		
		panel.add(tfNegativo, grid().line(7).col(1).west().width(3));

		panelCenter.add(panel, grid().both().expand().margin(10));

	}

	@Override
	public GuiaPagtoPlano getObjeto() {
		return plano;
	}

	@Override
	public void setObjeto(Object objeto) {
		// Anything that is not a GuiaPagtoPlano, null included, clears plano; the form refreshes
		// in both cases.
		plano = null;
		if (objeto instanceof GuiaPagtoPlano) {
			plano = (GuiaPagtoPlano) objeto;
		}
		refreshCampos();
	}

	@Override
	public void refreshCampos() {
		super.refreshCampos();
	}

	@Override
	public void consultar() {

	}

	@Override
	public void changeState(boolean state) {
		super.changeState(state);
		// The code field stays disabled whatever state super applies, matching alwaysDisable on
		// its annotation.
		tfidGuiaPagtoPlano.setState(false);
	}

	public Object newInstanceObject() {
		return new GuiaPagtoPlano();
	}

	public java.awt.Component getComponentFocusInsertState() {
		return tfDescricao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfDescricao;
	}

	@Override
	protected boolean validaCampos() {
		// A blank description is rejected before the superclass runs its own checks.
		if(tfDescricao.getValue().trim().equals("")) {
			MessagesDialog.informMessage(this, "Informe a descrição");
			tfDescricao.requestFocusComponent();
			return false;
		}	
		return super.validaCampos();
	}

	@Override
	public Object populaObjeto(Object obj) {
		// The superclass builds or fills the GuiaPagtoPlano, and the guide type id is then
		// overwritten with guiaTipo's, so this form cannot move an item to another type.
		GuiaPagtoPlano tipo = (GuiaPagtoPlano) super.populaObjeto(obj);
		tipo.setIdGuiaPagtoTipo(guiaTipo.getIdGuiaPagtoTipo());
		return tipo;
	}

	public boolean insertOrUpdate() {
		// On success plano becomes the instance the manager returns, and the window closes. A
		// GuiException is shown and returns false, which leaves the window open with the form
		// intact. A null result from populaObjeto skips saving but still returns true.
		plano = (GuiaPagtoPlano) populaObjeto(plano);
		if (plano != null) {
			try {
				plano = TelaController.getInstance().getManager().insertOrUpdate(plano);
				actionVoltar(null);
			} catch (GuiException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return false;
			}
		}
		return true;
	}
	
}
