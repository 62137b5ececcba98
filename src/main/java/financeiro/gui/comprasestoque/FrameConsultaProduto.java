/*
 * Product search dialog with two extra filters in the search panel: a row limit and a product
 * category. getWhere turns the chosen category into an SQL condition. getLimit applies the chosen
 * limit only while the search text is empty.
 */
package financeiro.gui.comprasestoque;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.util.validate.Validate;

import financeiro.gui.lov.CategoriaProdutoLov;
import financeiro.persistencia.tables.comprasestoque.CategoriaProduto;
import financeiro.persistencia.tables.comprasestoque.Produto;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type="FORM", value="modulo.compras.estoque.consulta.produto")
public class FrameConsultaProduto extends FramePesquisaDialog{
	
	/**
	 * Options are the ints 150, 500, 1000 and -1.
	 */
	private ComboInt			tfLimite;
	/**
	 * This stays null until initLayout runs, which is why getWhere checks it.
	 */
	private CategoriaProdutoLov	tfIdCategoriaProduto;  
	
	public FrameConsultaProduto(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaProduto(Window owner, boolean modal, IResultConsulta<CategoriaProduto> resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	public void initLayout() {
		// The superclass call comes first because it creates framePesquisa and its search panel,
		// which are used below.
		super.initLayout();
		
		Panel panelSearch = framePesquisa.getPanelSearch();
		
		//Inicializando os objetos na tela:
		tfLimite = new ComboInt("150,150 produtos;500,500 produtos;1000,1000 produtos;-1,TODOS;");
		tfIdCategoriaProduto = new CategoriaProdutoLov();

		//Montando o layout:
		panelSearch.add(Label.with("Busca:")			 , label().pos(0,0));
		panelSearch.add(framePesquisa.getTfSearch()		 , grid().pos(0,1));
		panelSearch.add(Label.with("Limite:")			 , label().pos(0,2));
		panelSearch.add(tfLimite 						 , grid().pos(0,3));
		
		panelSearch.add(Label.with("Categoria:")		 , label().pos(1,0));
		panelSearch.add(tfIdCategoriaProduto			 , grid().pos(1,1).fill());
		panelSearch.add(framePesquisa.getBtBuscar()		 , grid().pos(1,3).west());
	}
	
	

	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr."				  	,"$nr"					 ,  60));
		columns.add(new CellConfig("Cód. Produto"		  	,"idProduto"		 , 100));
		columns.add(new CellConfig("Produto"     		  	,"nome"		  		 , 250));
		columns.add(new CellConfig("Categoria"	  		  	,"_categoriaProduto" , 200));
		columns.add(new CellConfig("Unidade de Medida"	  	,"_unidadeMedida"	 , 120));
		columns.add(new CellConfig("Plano de Conta"   	  	,"_planoConta"		 , 150));
		columns.add(new CellConfig("Status" 	   	 	  	,"status" 			 , 100));
		return columns;
	}

	protected String getQuery() {
		return new Produto().toSelect();
	}

	protected String getWhere() {
		String where = " and 1=1 ";
		// The category id is appended directly. For category 7 the result is " and 1=1  and
		// cp.id_categoria_produto = 7". The cp alias must be present in the select from
		// Produto.toSelect.
		if(tfIdCategoriaProduto != null && tfIdCategoriaProduto.getValue() != null){
			where += " and cp.id_categoria_produto = " + tfIdCategoriaProduto.getValue();
		}
		return where;
	}

	protected Integer getLimit() {
		if(Validate.isNullOrEmpty(this.getFramePesquisa().getTfSearch().getValue())){
			// -1 ("TODOS") means no limit
			return tfLimite.getValue() > 0 ? tfLimite.getValue() : null;
		} else {
			return null;	
		}
	}

	protected Class<Produto> getClasse() {
		return Produto.class;
	}

	protected String[] getFieldsSearch() {
		// The aliases um and p must match the joins that Produto.toSelect builds.
		return new String[]{"um.descricao", "p.nome", "p.quantidade_minima", "p.status", "p.id_produto", "p.id_unidade_medida"};
	}

	protected String getTitulo() {
		return "Consulta de Produtos";
	}
}
