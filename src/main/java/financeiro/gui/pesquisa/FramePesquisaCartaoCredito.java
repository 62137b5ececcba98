/*
 * A search window that lists card-receipt installments (RecebimentoCartaoParcela) and lets the
 * user act on the selected rows. Filters on profile, account, card type, expected-date range and
 * movement type are turned into SQL by getWhere. That SQL is combined with the hooks getQuery,
 * getGroupByDefault, getOrderByDefault and getFieldsSearch. Conciliating, cancelling a
 * conciliation and removing each change the situação of the selected rows, save each row, and then
 * reload the table with pesquisar(). The editarValores flag is set once in initComponents and is
 * the only thing that opens the "Valor Pago" and "Valor Taxa" cells to editing.
 */
package financeiro.gui.pesquisa;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.lov.ContaLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.gui.table.filters.AgenciaContaFilter;
import financeiro.gui.table.filters.TipoPagamentoFilter;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DefaultCellEditValue;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.filter.DateFilter;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type="FORM",value="pesquisa.cartao")
public class FramePesquisaCartaoCredito extends FramePesquisa {

	/**
	 * Stays false unless the user holds the "pesquisa.cartao.editar.valores" permission when
	 * initComponents runs; isCellEditable reads it for every edit check.
	 */
	protected boolean editarValores = false;
	
	
	/**
	 * Pop-up button holding the conciliate, cancel-conciliation and remove actions, each behind
	 * its own permission key.
	 */
	private ButtonPopUp btCartao;
	private Botao btVisualizarFinanceiro;
	private Botao btEmitirRelatorio;
	


	private PerfilLov tfPerfil;
	private ContaLov tfConta;
	private TipoRecebimentoLov tfTipoRecebimento;

	/**
	 * Together with tfDataPrevFim, gives an inclusive range on parc.data_prev_conciliacao; either
	 * end may be left empty to leave that side open.
	 */
	private SQLData tfDataPrevInicio;
	private SQLData tfDataPrevFim;
	private Combo tfTipoMovimentacao;

	
	
	public FramePesquisaCartaoCredito(Window parent, boolean modal){
		super(parent,modal);
	}
	
	
	@Override
	public void initComponents() {
		
		// Must run first, because the rest of the method uses tfSearch, panelSearch, btBuscar,
		// table and panelSouth, and none of them are created in this class.
		super.initComponents();
		initTelaInfo("Pesquisa de Recebimento via Cartão de Débito/Crédito","Pesquisa de Cartão...","cartao_credito_40.png");
		
		btCartao = new ButtonPopUp(this,"Cartão",null,'C',"");
        btVisualizarFinanceiro = new Botao(this,"Visualizar Financeiro",null,'F',"cadastro.financeiro.pagador");
        
        btEmitirRelatorio = new Botao(this,"Emitir Relatório",null,'R',"cartao.emitir.relatorio");
        
		tfSearch.setPreferredSize(250,24);
		
		
		
		tfPerfil = new PerfilLov();
		tfDataPrevInicio = new SQLData();
		tfDataPrevFim = new SQLData();
		tfConta = new ContaLov();
		tfTipoRecebimento = new TipoRecebimentoLov();
		tfTipoMovimentacao = new Combo();
		tfTipoMovimentacao.setItens(",-- Todos --;"+
				Transacao.RECEITA+",Receitas;"+
				Transacao.DESPESA+",Despesas");
		
		
		// Limits the card lookup to card receipt types; updateFilters applies the same limit to
		// the table's "Cartão" column filter.
		tfTipoRecebimento.setTipoRecebimento(TipoRecebimento.CARTAO);
		
		tfConta.setPreferredSize(250,23);
		tfTipoRecebimento.setPreferredSize(200,23);
		// Only bank accounts can be chosen here, matching the limit used by the "Conta" column
		// filter.
		tfConta.setTipoConta(AgenciaConta.CONTA_BANCARIA);
		
		tfPerfil.hideEditButton();
		tfPerfil.setPreferredSize(300,23);
		
		// Grid rows 0, 2 and 3 are used, and row 1 is left empty; the search button sits at column
		// 10 of row 3, after the date range.
		panelSearch.add(new Label("Buscar:"),label().line(0).col(0));
		panelSearch.add(tfSearch,grid().line(0).col(1).fill());
		panelSearch.add(new Label("Tipo Mov.:"),label().line(0).col(2));
		panelSearch.add(tfTipoMovimentacao,grid().line(0).col(3).fill());
		panelSearch.add(new Label("Perfil:"),label().line(2).col(0));
		panelSearch.add(tfPerfil,grid().line(2).col(1).fill());
		panelSearch.add(new Label("Cartão:"),label().line(2).col(2));
		panelSearch.add(tfTipoRecebimento,grid().line(2).col(3).fill().width(3));
		panelSearch.add(new Label("Conta/Caixa:"),label().line(3).col(0));
		panelSearch.add(tfConta,grid().line(3).col(1).fill());
		panelSearch.add(new Label("Prev. de:"),label().line(3).col(2));
		panelSearch.add(tfDataPrevInicio,grid().line(3).col(3));
		panelSearch.add(new Label("Até:"),label().line(3).col(4));
		panelSearch.add(tfDataPrevFim,grid().line(3).col(5));
		panelSearch.add(btBuscar,grid().line(3).col(10));
		
		
		
		
		// Each menu item carries its own permission key and delegates to a private method of this
		// window.
		btCartao.addMenuItem("Realizar Conciliação", "cartao.realizar.conciliacao",null,new AbstractAction(){public void actionPerformed(ActionEvent ev) {conciliar();}});
		btCartao.addMenuItem("Cancelar Conciliação", "cartao.cancelar.conciliacao",null,new AbstractAction(){public void actionPerformed(ActionEvent ev) {cancelarConciliacao();}});
		btCartao.addMenuItem("Remover", "cartao.remover.recebimento.cartao",null,new AbstractAction(){public void actionPerformed(ActionEvent ev) {removerRecebimentoCartao();}});

        btCartao.setPreferredSize(new Dimension(100,24));
        btCartao.hideNoItens();
        
        btVisualizarFinanceiro.addActionListener(new AbstractAction() {
	    		public void actionPerformed(ActionEvent ev) {
	    			visualizarFinanceiroPagador();
			}
		});
        btVisualizarFinanceiro.setPreferredSize(new Dimension(150,24));
		btEmitirRelatorio.setPreferredSize(new Dimension(100,24));
	
	
		// Each footer total is computed from the named field together with the row's "_operacao"
		// value, the same field shown in the "+/-" column.
		table.addTotalColumn("Valor Parcela", new TotalSaldoOperacao("valorParcela","_operacao"));
		table.addTotalColumn("Valor Taxa", new TotalSaldoOperacao("valorTaxa","_operacao"));
		table.addTotalColumn("Valor Previsto", new TotalSaldoOperacao("valorPrevisto","_operacao"));
		table.addTotalColumn("Valor Pago", new TotalSaldoOperacao("valorPago","_operacao"));
		
		// Only these two buttons are placed in the south panel.
		panelSouth.add(btCartao);
		panelSouth.add(btVisualizarFinanceiro);
		panelSouth.setVisible(true);
		
		// The permission is checked once, while the window is built, so a later change to the
		// user's permissions does not affect a window that is already open.
		editarValores =  PermissoesController.getInstance().validaPermissao(this, "pesquisa.cartao.editar.valores");
        
	}
	
    /**
     * Requires the entity's select to contain "group by". Everything from its first occurrence to
     * the end of the string is cut, so any clause written after it is dropped as well. If the text
     * is absent, indexOf returns -1 and substring throws.
     */
    protected String getQuery(){
        // strip the entity's own group by; getGroupByDefault() supplies it
        String query = new RecebimentoCartaoParcela().toSelect();
        String group = query.substring(query.indexOf("group by"),query.length());
        query = query.replace(group,"");
        return query;
    }
    
	/**
	 * Every clause starts with " and ", so the result is meant to be appended after a condition
	 * already in the query. The status conditions are always present, which keeps EXCLUIDO
	 * installments out of every search. For example, profile 7 plus a start date gives " and
	 * rc.id_perfil = 7 " followed by the date bound formatted with Util.dateFormat.
	 */
	protected String getWhere() {
		String where = " and tr.status = 'ATIVO' and t.status = 'ATIVO' and parc.situacao <> 'EXCLUIDO' ";
		if(tfPerfil.getObject()!=null){
			where +=" and rc.id_perfil = "+tfPerfil.getObject().getIdPerfil()+" ";
		}
		if(tfConta.getObject()!=null){
			where +=" and rc.id_agencia_conta = "+tfConta.getObject().getIdAgenciaConta()+" ";
		}
		if(tfTipoRecebimento.getObject()!=null){
			where +=" and rc.id_tipo_recebimento = "+tfTipoRecebimento.getObject().getIdTipoRecebimento()+" ";
		}
		// Dates are written as quoted literals formatted by Util.dateFormat, and both bounds use
		// inclusive comparisons.
		if(tfDataPrevInicio.getValue()!=null){
			where +=" and parc.data_prev_conciliacao >= '"+Util.dateFormat.format(tfDataPrevInicio.getValue())+"' ";
		}
		if(tfDataPrevFim.getValue()!=null){
			where +=" and parc.data_prev_conciliacao <= '"+Util.dateFormat.format(tfDataPrevFim.getValue())+"' ";
		}
		// The trimmed value is tested for emptiness, but the untrimmed value is the one placed in
		// the clause.
		if(!tfTipoMovimentacao.getValue().trim().equals("")){
			where +=" and t.operacao = '"+tfTipoMovimentacao.getValue()+"' ";
		}
		return where;
		
	}
    
    
    protected Cheque newInstanceClass(){
    	return new Cheque();
    }
    
    
    protected Integer getLimit() {
    	return null;
    }
    
    /**
     * Rows in the table are RecebimentoCartaoParcela objects; the editors, renderers and actions
     * below all cast to this type.
     */
    protected Class getClasse() {
    	return RecebimentoCartaoParcela.class;
    }

    
    /**
     * Groups on the installment key so that each installment appears once in the result; this
     * takes the place of the group by removed in getQuery.
     */
    protected String getGroupByDefault(){
    	return " group by parc.id_recebimento_cartao_parcela ";
    }

	/**
	 * Sorts by cardholder, and within each cardholder by expected conciliation date.
	 */
	protected String getOrderByDefault(){
		return " order by rc.titular, parc.data_prev_conciliacao ";
		
	}

	/**
	 * SQL expressions, written with the same table aliases as getWhere, that are matched against
	 * the text typed in the search field.
	 */
	protected String[] getFieldsSearch(){
		return new String[]{"parc.situacao","rc.titular","tp.descricao","ac.nome","tr.observacao","rc.codigo"};
	}
	
	
	/**
	 * The column titles act as keys elsewhere: isCellEditable, addCellEdit, addFilter,
	 * addTotalColumn and getColumn all look columns up by these exact strings, so a renamed title
	 * must be renamed in those places too.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.","$nr",40));
		columns.add(new CellConfig("+/-","_operacao",40));
		columns.add(new CellConfig("Código","idRecebimentoCartaoParcela",60));
		columns.add(new CellConfig("Titular","_titular",150));
		columns.add(new CellConfig("Cartão","_tipoRecebimento",150));
		columns.add(new CellConfig("Parc.","numeroParcela",50));
		columns.add(new CellConfig("Valor Parcela","valorParcela",100));
    	columns.add(new CellConfig("Taxa (%)","taxa",80));
    	columns.add(new CellConfig("Valor Taxa","valorTaxa",80,true));
    	columns.add(new CellConfig("Valor Pago","valorPago",80,true));
    	columns.add(new CellConfig("Situação","situacao",90));
		columns.add(new CellConfig("Conta","_agenciaConta",130));
		columns.add(new CellConfig("Dt. Prevista","dataPrevConciliacao",110));
	    columns.add(new CellConfig("Dt. Conciliação","dataConciliacao",110));
	    columns.add(new CellConfig("Dt. Pagto","_dataPagamento",110));
	    columns.add(new CellConfig("Código OP","_codigo",110));
	    columns.add(new CellConfig("Obs","_observacao",200));
	    
	    return columns;
	}
	
	/**
	 * Only "Valor Pago" and "Valor Taxa" can ever be edited, and only when editarValores is true;
	 * all other columns, or both when the permission is missing, return false.
	 */
	public boolean isCellEditable(String columnName){
		if(editarValores && columnName.equals("Valor Pago"))
			return true;
		
		if(editarValores && columnName.equals("Valor Taxa"))
			return true;
		
		return false;
	}
	

	
	public void updateEditors(){
		super.updateEditors();
		// Input that is not a Double is ignored. Only PENDENTE installments accept a new paid
		// value. valorParcela is then recomputed from valorPago and valorTaxa through
		// FinanceiroUtil.soma, and the row is saved at once with TransacaoManager. The editor
		// always returns null; the stored value comes from the object itself.
		table.addCellEdit("Valor Pago" , new DefaultCellEditValue() {
			 public Object setValue(TableModelBase table,Object obj, Object value){
	        	if(!(value instanceof Double))
	        		return null;
	        	
	        	Double valor = (Double)value;
	        	if(valor!=null){
	        		try{
	        			RecebimentoCartaoParcela parc = (RecebimentoCartaoParcela)obj;
	        			
	        			if(RecebimentoCartaoParcela.PENDENTE.equals(parc.getSituacao())){

	        				// The row object is changed before it is saved. If the save fails, the
	        				// handlers below call pesquisar() so the table reloads from the
	        				// database instead of showing unsaved numbers.
	        				parc.setValorPago(valor);
		            		parc.setValorParcela(FinanceiroUtil.soma(parc.getValorPago(), parc.getValorTaxa(), 2));
		            		
		            		TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
		            		tm.update(parc, Session.getUsuario());
		            		table.fireTableDataChanged();	            		
		            		
	        			}else{
	        				// The value is not applied, and the row keeps its previous paid value.
	        				MessagesDialog.informMessage(FramePesquisaCartaoCredito.this, "É possível alterar somente parcelas com situação PENDENTE");
	        			}

					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(FramePesquisaCartaoCredito.this, e);
						pesquisar();
					} catch (GenericException e) {
						MessagesDialog.showException(FramePesquisaCartaoCredito.this, e);
						pesquisar();
					}
	        	}
				return null;
			}
		});
		
		
		// Same flow as the "Valor Pago" editor, except that the typed value goes into valorTaxa;
		// valorParcela is then rebuilt from the same two fields.
		table.addCellEdit("Valor Taxa" , new DefaultCellEditValue() {
			 public Object setValue(TableModelBase table,Object obj, Object value){
	        	if(!(value instanceof Double))
	        		return null;
	        	
	        	Double valor = (Double)value;
	        	if(valor!=null){
	        		try{
	        			RecebimentoCartaoParcela parc = (RecebimentoCartaoParcela)obj;
	        			if(RecebimentoCartaoParcela.PENDENTE.equals(parc.getSituacao())){

	        				parc.setValorTaxa(valor);
		            		parc.setValorParcela(FinanceiroUtil.soma(parc.getValorPago(), parc.getValorTaxa(), 2));
		            		
		            		TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
		            		tm.update(parc, Session.getUsuario());
		            		table.fireTableDataChanged();	            		
	            		
	        			}else{
	        				MessagesDialog.informMessage(FramePesquisaCartaoCredito.this, "É possível alterar somente parcelas com situação PENDENTE");
	        			}

					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(FramePesquisaCartaoCredito.this, e);
						pesquisar();
					} catch (GenericException e) {
						MessagesDialog.showException(FramePesquisaCartaoCredito.this, e);
						pesquisar();
					}
	        	}
				return null;
			}
		});		
		
		
	}
	
	
	/**
	 * Column filters are keyed by column title and each one works on its own SQL expression.
	 * date(...) drops the time part of data_conciliacao, which the renderer shows with hours and
	 * minutes.
	 */
	public void updateFilters() {
		table.addFilter("Dt. Prevista", new DateFilter(this, "parc.data_prev_conciliacao"));
		table.addFilter("Dt. Conciliação", new DateFilter(this, "date(parc.data_conciliacao)"));
		table.addFilter("Dt. Pagto", new DateFilter(this, "rc.data_pagamento"));
		
		TipoPagamentoFilter tpf = new TipoPagamentoFilter(this, "rc.id_tipo_recebimento");
		tpf.setTipoRecebimento(TipoRecebimento.CARTAO);
		table.addFilter("Cartão", tpf);
		
		AgenciaContaFilter acf = new AgenciaContaFilter(this, "rc.id_agencia_conta");
		acf.setTipoConta(AgenciaConta.CONTA_BANCARIA);
		table.addFilter("Conta", acf);
	}
	
	
	/**
	 * Each renderer is attached only if its column is in the model, so a column missing from
	 * getColumnsConfig is skipped instead of looked up.
	 */
	public void updateRenderers(){

		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		
		if(cols.contains("+/-")){
			
			table.getColumn("+/-").setCellRenderer(new ColumnRenderer() {

				public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// The text is set before calling super, and the font and color are applied
					// afterwards to the component that super returns.
					this.setText((String)value);
					Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
					comp.setFont(new Font("SansSerif",Font.BOLD,16));
					
					// RECEITA is shown in blue, DESPESA in red, and any other string in black. A
					// null value keeps the color that super set.
					if(value!=null && value instanceof String)
						if(Transacao.RECEITA.equals((String)value))
							comp.setForeground(Color.BLUE);
						else if(Transacao.DESPESA.equals((String)value))							
							comp.setForeground(Color.RED);
						else
							comp.setForeground(Color.BLACK);
					
					return comp;
				}
			});
		}
		
		if(cols.contains("Situação")){
			
			table.getColumn("Situação").setCellRenderer(new ColumnRenderer() {

			    public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			    	Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
			    	// The background comes from the whole row object, not from the cell value, so
			    	// each installment's situação decides its color.
			    	RecebimentoCartaoParcela obj = (RecebimentoCartaoParcela)((TableBase) tableB).getRowValue(row);
			    	if(obj!=null)
			    		comp.setBackground(obj.getCorSituacao());
			    	
			    	return comp;
			    }
			});
		}

		if (cols.contains("Dt. Conciliação")) {
			// Conciliation timestamps are shown with hours and minutes; the other date columns
			// keep the default renderer.
			table.getColumn("Dt. Conciliação").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		}
	}

	
	
    /**
     * After the user confirms, only CONCILIADO rows go back to PENDENTE with their conciliation
     * date cleared; other selected rows are skipped without a message. Each row is saved on its
     * own, so a failure shows an error and the loop moves on to the next row. The table is
     * reloaded once at the end.
     */
    private void cancelarConciliacao(){
    	
		if(table.getSelectedItens().size()>0){
			
			if( !MessagesDialog.confirmMessageSimNao(this, "Cancelar Conciliação Cartão", "Deseja realmente cancelar as conciliações selecionadas?")){
				return;
			}

			ArrayList<RecebimentoCartaoParcela> parcs = table.getSelectedItens();
			for(RecebimentoCartaoParcela rec:parcs){
				if( !RecebimentoCartaoParcela.CONCILIADO.equals(rec.getSituacao())){
					continue;
				}
			    	rec.setSituacao(RecebimentoCartaoParcela.PENDENTE);
			    	rec.setDataConciliacao(null);
			    	rec.setDadosBasicos(Session.getUsuario(),false);
			    	try{
			    		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			    		om.update(rec, Session.getUsuario());
			    	}catch(RemoteException e){
			    		e.printStackTrace();
			    		MessagesDialog.showException(this, e);
			    	}catch(GenericException e){
			    		e.printStackTrace();
			    		MessagesDialog.showException(this, e);
			    	}
			}
			pesquisar();
		}else{
			MessagesDialog.informMessage(this, "Selecione as parcelas que deseja cancelar a conciliação");
		}
    }
    
    
	/**
	 * Asks once for a single conciliation date for all selected rows, and stops if the user
	 * cancels or leaves the date empty. The Loader then calls executaAtividade for each selected
	 * row and calls finish when done.
	 */
	private void conciliar(){
		
		if(table.getSelectedItens().size()>0){
			
			DateDialog dd = new DateDialog(this,"Data","Informe a data de conciliação:",new String[]{"Conciliar Cartão","Cancelar"});
			if(dd.getValueSelected().equals("Cancelar")){ 
				return;
			}
			// Declared final so the anonymous Loader subclass can read it.
			final Timestamp data = dd.getTimestamp();
			if(data==null){
				MessagesDialog.informMessage(this, "Informe o campo data.");
				return;
			}
	
			Loader loader = new Loader(this,table.getSelectedItens()){				
				public void executaAtividade(Object obj) throws GuiException {
				    RecebimentoCartaoParcela parc = (RecebimentoCartaoParcela)obj;
					// A non-PENDENTE row gets its own message and is left unchanged, while the
					// remaining rows are still processed.
					if( !RecebimentoCartaoParcela.PENDENTE.equals(parc.getSituacao())){
						MessagesDialog.informMessage(FramePesquisaCartaoCredito.this, "Somente parcelas com situação PENDENTE podem ser conciliadas");
						return;
					}
					parc.setDataConciliacao(data);
					parc.setSituacao( RecebimentoCartaoParcela.CONCILIADO);
					
					// A RemoteException is rethrown as a GuiException for the Loader to handle. A
					// GenericException is only shown, and processing continues with the next row.
					try{
						FramePesquisa.with().update(parc, Session.getUsuario());
					}catch(RemoteException e){
						e.printStackTrace();
						throw new GuiException(e);
					}catch(GenericException e){
						e.printStackTrace();
						MessagesDialog.showException(FramePesquisaCartaoCredito.this, e);
					}
				}

				public String getStringItem(Object obj, int index) {
					// Progress label: with three rows selected, index 0 produces "1 de 3 -
					// Parcelas ".
					return (index+1)+" de "+getDados().size()+" - Parcelas ";
				}
				
				public String getMessagesTermino() {
					return null;
				}
				
				// Reloads the table once every row has been handled.
				public void finish() {
					pesquisar();
				}
				
			};
			loader.execute();
		}else{
			MessagesDialog.informMessage(this, "Selecione as parcelas que deseja conciliar");
		}
	}
	
	
	
    /**
     * Sets every selected row to EXCLUIDO, whatever its current situação, and clears the
     * conciliation date. Because getWhere excludes EXCLUIDO, these rows disappear when pesquisar()
     * reloads the table. A failed save is reported, and the loop continues with the next row.
     */
    private void removerRecebimentoCartao(){
    	
		if(table.getSelectedItens().size()>0){
			
			if( !MessagesDialog.confirmMessageSimNao(this, "Remover Parcela Cartão", "Deseja realmente remover as parcelas selecionadas?")){
				return;
			}

			ArrayList<RecebimentoCartaoParcela> parcs = table.getSelectedItens();
			for(RecebimentoCartaoParcela rec:parcs){
			    	rec.setSituacao(RecebimentoCartaoParcela.EXCLUIDO);
			    	rec.setDataConciliacao(null);
			    	rec.setDadosBasicos(Session.getUsuario(),false);
			    	try{
			    		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			    		om.update(rec, Session.getUsuario());
			    	}catch(RemoteException e){
			    		e.printStackTrace();
			    		MessagesDialog.showException(this, e);
			    	}catch(GenericException e){
			    		e.printStackTrace();
			    		MessagesDialog.showException(this, e);
			    	}
			}
			pesquisar();
		}else{
			MessagesDialog.informMessage(this, "Selecione as parcelas que deseja remover");
		}
    }
    
    
    /**
     * Works on one selected row that has a profile id; otherwise it returns without a message. It
     * loads the full Perfil by primary key and opens the payer's financial screen as a non-modal
     * window through FrameConfig.
     */
    protected void visualizarFinanceiroPagador(){
    	
    	RecebimentoCartaoParcela parc = (RecebimentoCartaoParcela)table.getOnlySelectedItem();
    	
    	if(parc==null || parc.get_idPerfil()==null){
    		return;
    	}
    	
    	Perfil perfil = new Perfil();
    	perfil.setIdPerfil(parc.get_idPerfil());
    	
    	try {
    		
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			perfil = om.findByPrimaryKey(perfil, Session.getUsuario());
			
        	FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(this,false,perfil);
        	new FrameConfig(this,fc);

    	} catch (RemoteException e) {
    		e.printStackTrace();
    		MessagesDialog.showException(this, e);
    	} catch (GenericException e) {
    		e.printStackTrace();
    		MessagesDialog.showException(this, e);
    	}

    		
    }

}
