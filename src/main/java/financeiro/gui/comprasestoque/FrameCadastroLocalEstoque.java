/*
 * Form for registering stock locations, gated by its FORM permission. The id field is always
 * disabled and the description is bound to descricao. setObjeto swaps in a LocalEstoque and
 * refreshes the fields, while saving is left to the superclass. The Consultar button placed in the
 * layout is inherited. consultar opens the location query modally through GuiSecurity without
 * running a search first.
 */
package financeiro.gui.comprasestoque;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.persistencia.tables.comprasestoque.LocalEstoque;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;

@Permissao(type = "FORM", value = "modulo.compra.estoque.cadastro.local.estoque")
public class FrameCadastroLocalEstoque extends AbstractFrameCadastro {
	private LocalEstoque localEstoque;

	@Component(value = "idLocalEstoque", alwaysDisable = true) private IntTextField tfIdLocalEstoque;
	@Component(value = "descricao", messageValidate = "Informe a descrição") private TextField tfDescricao;

	public FrameCadastroLocalEstoque(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		super.initTelaInfo("Cadastro de Local de Estoque", "Informe os dados para cadastro", null);

		this.tfIdLocalEstoque.setPreferredSize(100);
		this.tfDescricao.setPreferredSize(250);

		Panel geral = new Panel();
		// Labels sit in column 1 and fields start at column 2, with the description spanning two
		// columns.
		geral.add(new Label("Código:"), super.label().line(1).col(1));
		geral.add(this.tfIdLocalEstoque, super.grid().line(1).col(2).west());
		geral.add(this.btConsultar, super.grid().line(1).col(3).west());
		geral.add(new Label("Descrição:"), super.label().line(2).col(1));
		geral.add(this.tfDescricao, super.grid().line(2).col(2).width(2));

		super.panelCenter.add(geral);

		super.setResizable( false );
	}

	@Override
	public Object newInstanceObject() {
		return new LocalEstoque();
	}

	@Override
	public Object getObjeto() {
		return this.localEstoque;
	}

	/**
	 * Delegates unchanged to the superclass, so the result is whatever the inherited populaObjeto
	 * returns.
	 */
	@Override
	public Object populaObjeto( Object obj )
	{
		return super.populaObjeto( obj );
	}

	public void setObjeto( Object objeto ) {
		// A non-LocalEstoque object fails the cast before the fields are refreshed.
		this.localEstoque = ( LocalEstoque ) objeto;
		super.refreshCampos();
	}

	public java.awt.Component getComponentFocusInsertState() {
		return this.tfDescricao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return this.tfDescricao;
	}

	public void consultar() {
		GuiSecurity.show( this, new FrameConsultaLocalEstoque( this, true ) );
	}
}
