/*
 * Form for recording manual stock movements: an entry or exit of a quantity of a product at a
 * stock location, with a required observation. The annotated fields bind tipo, idProduto,
 * idLocalEstoque, quantidade and observacao, all marked required. insertOrUpdate fills the
 * MovimentoEstoque, marks it MANUAL and refuses inactive products. It then hands the movement,
 * product id, location id and logged-in user to ComprasEstoqueManager.salvarMovimento, closing the
 * frame on success.
 */
package financeiro.gui.comprasestoque;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.lov.LocalEstoqueLov;
import financeiro.gui.lov.ProdutoLov;
import financeiro.manager.comprasestoque.ComprasEstoqueManager;
import financeiro.persistencia.tables.comprasestoque.MovimentoEstoque;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "modulo.compras.cadastro.movimento.estoque")
public class FrameCadastroMovimentoEstoque extends FrameCadastroModelo2 implements IResultConsulta
{
    /**
     * The movement being edited, replaced by setObjeto and by populaObjeto's result on each save
     * attempt.
     */
    private MovimentoEstoque movimento;

	@Component(value = "tipo", isObrigatorio = true, messageValidate = "Informe o Tipo do Movimento") private Combo tfTipo;
	@Component(value = "idProduto", isObrigatorio = true, messageValidate = "Informe o produto") private ProdutoLov tfProduto;
	@Component(value = "idLocalEstoque", isObrigatorio = true, messageValidate = "Informe o local de estoque") private LocalEstoqueLov tfLocalEstoque;
	@Component(value = "quantidade", isObrigatorio = true, messageValidate = "Informe a quantidade do Produto nesse Movimento") private DoubleTextField tfQuantidade;
	@Component(value = "observacao", isObrigatorio = true, messageValidate = "Informe uma observação para este Movimento") private TextArea tfObservacao;

    public FrameCadastroMovimentoEstoque( Window window, boolean modal )
    {
        super( window, modal );
        
        // changeState(false) is called right after the superclass constructor, before any object
        // has been set.
        super.changeState(false);
    }
    
    public Object newInstanceObject()
    {
        return new MovimentoEstoque();
    }

    @Override
    public Object getObjeto()
    {
        return this.movimento;
    }

    @Override
	public void setObjeto( Object objeto )
    {
        this.movimento = ( MovimentoEstoque ) objeto;
        super.refreshCampos();
    }

    public java.awt.Component getComponentFocusInsertState()
    {
        return this.tfTipo;
    }

    public java.awt.Component getComponentFocusNormalState()
    {
        return this.tfTipo;
    }

    public void initComponents()
    {
    	super.initTelaInfo("Cadastro de Movimento de Estoque", "Preencha os campos para cadastrar...", "produto_32.png");

        this.tfTipo.setPreferredSize( 100, 23 );
        this.tfProduto.setPreferredSize( 350, 23 );
        // The edit button on the product picker opens FrameCadastroProduto, so a product can be
        // registered from this form.
        this.tfProduto.addEditButton( FrameCadastroProduto.class, "Cadastro de produtos" );
        this.tfLocalEstoque.setPreferredSize( 350, 23 );
        this.tfQuantidade.setPreferredSize( 100, 23 );
        this.tfObservacao.setPreferredSize( 350, 56 );
        
        // Two entries, ENTRADA and SAIDA, each paired with its display text and separated by a
        // semicolon.
        String itemsTipo = "ENTRADA,Entrada;SAIDA,Saída";
        this.tfTipo.setItens(itemsTipo);

        Panel geral = new Panel();
        
        geral.add( new Label( "Tipo:" ), this.label().line( 1 ) );
        geral.add( this.tfTipo, this.grid().line( 1 ).col( 1 ).west().width( 3 ) );
        
        geral.add( new Label( "Produto:*" ), super.label().line( 2 ) );
        geral.add( this.tfProduto, super.grid().line( 2 ).col( 1 ).west().width( 3 ) );
        
        geral.add( new Label( "Local Estoque:*" ), super.label().line( 3 ) );
        geral.add( this.tfLocalEstoque, super.grid().line( 3 ).col( 1 ).west().width( 3 ) );
        
        geral.add( new Label( "Quantidade:*" ), super.label().line( 4 ) );
        geral.add( this.tfQuantidade, super.grid().line( 4 ).col( 1 ).west().width( 3 ) );

        geral.add( new Label( "Observacao:*" ), super.label().line( 5 ) );
        geral.add( this.tfObservacao, super.grid().line( 5 ).col( 1 ).west().width( 3 ) );

        super.panelCenter.add( geral );
        super.setResizable( false );
    }

    public boolean insertOrUpdate()
    {
        try
        {
            this.movimento = (MovimentoEstoque) this.populaObjeto(this.movimento);
            // The origin is forced to MANUAL on every save, whatever value the object held before.
            this.movimento.setOrigem(MovimentoEstoque.MANUAL);
            

            // The status check runs after populaObjeto. A rejected save has therefore already
            // written the form values into movimento, though nothing is persisted.
            if (tfProduto.getObject().getStatus().equals("INATIVO")) {
				MessagesDialog.errorMessage(this, "Erro: Produto selecionado possui o status Inativo.");
				return false;
			}
            
            // The ids are read from the picker objects rather than from movimento, and the user
            // comes from the current session.
            with( ComprasEstoqueManager.class ).salvarMovimento( this.movimento, this.tfProduto.getObject().getIdProduto(), this.tfLocalEstoque.getObject().getIdLocalEstoque(), Session.getUsuario() );
            MessagesDialog.successMessage( this, "Movimento salvo com sucesso" );
            // The frame closes only after a successful save; any failure returns false and keeps
            // it open with the entered values.
            this.dispose();
            
            return true;
        }
        catch ( Exception e )
        {
            // Every exception, including one raised by the manager, is printed, shown in an error
            // dialog and reported as false.
            e.printStackTrace();
			MessagesDialog.errorMessage( this, e.getMessage() );
			return false;
        }
    }
}
