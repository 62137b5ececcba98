/*
 * Form for creating and editing product categories, gated by the FORM permission on the
 * annotation. The annotated fields are bound to the idCategoriaProduto and descricao properties;
 * the id is always disabled and the description is required. setObjeto replaces the current
 * CategoriaProduto and refreshes the fields. actionSalvar validates, passes that object through
 * populaObjeto and keeps what the manager's insertOrUpdate returns. The Consultar button opens a
 * modal category query that has already run its search.
 */
package financeiro.gui.comprasestoque;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.persistencia.tables.comprasestoque.CategoriaProduto;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "modulo.compras.estoque.cadastro.categoria.produto")
public class FrameCadastroCategoriaProduto extends AbstractFrameCadastro implements IResultConsulta
{
	private static final long serialVersionUID = 1L;
	/**
	 * The record being edited; after each successful save it is replaced by the instance the
	 * manager returns.
	 */
	private CategoriaProduto cp;
	private Botao btConsultar;

	@Component(value = "idCategoriaProduto", alwaysDisable = true) private IntTextField tfIdCategoriaProduto;
	@Component(value = "descricao", isObrigatorio = true, messageValidate = "Informe a descrição da categoria produto") private TextField tfDescricao;

	public FrameCadastroCategoriaProduto( Window window, boolean modal )
	{
		super( window, modal );
	}

	@Override
	public Object newInstanceObject()
	{
		return new CategoriaProduto();
	}
	
	@Override
	public Object getObjeto()
	{
		return this.cp;
	}

	public void setObjeto( Object objeto )
	{
		// Anything other than a CategoriaProduto fails the cast with ClassCastException before the
		// fields are refreshed.
		this.cp = (CategoriaProduto) objeto;
		this.refreshCampos();
	}

    public java.awt.Component getComponentFocusInsertState()
    {
        return this.tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState()
    {
        return this.tfDescricao;
    }
	
	@Override
	public boolean actionSalvar( ActionEvent ae )
	{
		// Returning before populaObjeto leaves cp untouched when a field is invalid.
		if ( !this.validaCampos() )
			return false;

		try
		{
			this.cp = (CategoriaProduto) this.populaObjeto( this.cp );
			// Only GuiException is caught here, reported in a dialog with false returned; any
			// other exception leaves the method uncaught.
			this.cp = TelaController.getInstance().getManager().insertOrUpdate( this.cp );
		}
		catch ( GuiException e )
		{
			e.printStackTrace();
			MessagesDialog.errorMessage( this, e.getMessage() );
			return false;
		}

		return true;
	}

	public void initComponents()
	{
		super.initTelaInfo( "Cadastro de Categorias de Produtos", "Preencha os campos para cadastrar...", "category_32.png" );

		// The button is created by hand because it carries no annotation; its listener is attached
		// after the layout is built.
		this.btConsultar = new Botao( this, "Consultar" );

		this.tfIdCategoriaProduto.setPreferredSize( 50, 23 );
		this.tfDescricao.setPreferredSize( 350, 23 );

		// Row 0 holds the code label, the id field and Consultar spanning two columns. Row 1 holds
		// the description across three columns.
		Panel geral = new Panel();
		geral.add( new Label( "Código:" ), super.label().line( 0 ) );
		geral.add( this.tfIdCategoriaProduto, super.grid().line( 0 ).col( 1 ).west() );
		geral.add( this.btConsultar, super.grid().line( 0 ).col( 2 ).west().width( 2 ) );
		geral.add( new Label( "Descrição:" ), super.label().line( 1 ) );
		geral.add( this.tfDescricao, super.grid().line( 1 ).col( 1 ).west().width( 3 ) );

		super.panelCenter.add( geral );

		this.btConsultar.setMnemonic( 'C' );
		this.btConsultar.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent evt )
			{
				consultar();
			}
		} );

		super.setResizable( false );
	}

	public void consultar()
	{
		FrameConsultaCategoriaProduto frame = new FrameConsultaCategoriaProduto( this, true );
		// The search runs before the frame is shown, so the result list is already filled when it
		// opens.
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show( this, frame );
	}
}
