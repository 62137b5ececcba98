/*
 * Search screen for card-receipt installments (RecebimentoCartaoParcela). initComponents builds
 * the filter panel, the action buttons, the column totals and the edit permission. validaCampos
 * blocks a search unless at least one filter is set. getQuery, getWhere, getGroupByDefault and
 * getOrderByDefault return the SQL pieces built from those filters. The column, editor, renderer
 * and filter hooks shape the result table. Actions read the table selection and either open the
 * reconciliation or payer screens or update installments through a manager, then re-run pesquisar
 * so the table shows the persisted state.
 */
package financeiro.gui.pesquisa;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroConciliacaoCartao;
import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.lov.AgenciaContaLov;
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
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTable;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DefaultCellEditValue;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.filter.DateFilter;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;

/**
 * The whole form is gated by the "pesquisa.cartao" permission key; inline value editing is checked
 * separately under "pesquisa.cartao.editar.valores" at the end of initComponents.
 */
@Permissao(type = "FORM", value = "pesquisa.cartao")
public class FramePesquisaCartaoRecebimento extends FramePesquisa {

	/**
	 * Starts false and is set once from PermissoesController at the end of initComponents;
	 * isCellEditable reads it, so the two money columns stay read-only until that check has
	 * passed.
	 */
	protected boolean editarValores = false;
	
	private Botao btCartao;
	private Botao btVisualizarFinanceiro;
	private Botao btEmitirRelatorio;
	private Botao btVisualizarConciliacao;
	private PerfilLov tfPerfil;
	private AgenciaContaLov tfConta;
	private TipoRecebimentoLov tfTipoRecebimento;
	/**
	 * Start and end of the range on parc.data_prev_conciliacao; either one may be left empty,
	 * giving an open-ended range in getWhere.
	 */
	private SQLData tfDataPrevInicio;
	private SQLData tfDataPrevFim;
	private Combo tfTipoMovimentacao;
	private Combo tfSituacao;
	
	public FramePesquisaCartaoRecebimento(Window window, boolean modal) {
		super(window, modal);
	}
	
	@Override
	public void initComponents() {
		// The base setup runs first because tfSearch, table, panelSearch, panelSouth and the
		// standard search buttons used below are referenced here without being created in this
		// class.
		super.initComponents();
		
		initTelaInfo("Pesquisa de Recebimento via Cartão de Débito/Crédito", "Pesquisa de Cartão...", "cartao_credito_40.png");
		btCartao = new Botao(this, "Conciliar Parcelas", null, 'N', "");
		btVisualizarFinanceiro = new Botao(this, "Visualizar Financeiro", null, 'F', "cadastro.financeiro.pagador");
		btVisualizarConciliacao = new Botao(this, "Visualizar Conciliação", null, 'C', "");
		btEmitirRelatorio = new Botao(this, "Emitir Relatório", null, 'R', "cartao.emitir.relatorio");
		
		// dropdowns filtro de pesquisa
		tfSearch.setPreferredSize(250);
		tfPerfil = new PerfilLov();
		tfDataPrevInicio = new SQLData();
		tfDataPrevFim = new SQLData();
		tfConta = new AgenciaContaLov();
		tfConta.isCartao();
		tfTipoRecebimento = new TipoRecebimentoLov();
		tfTipoMovimentacao = new Combo();
		tfTipoMovimentacao.setItens(",-- Todos --;"+Transacao.RECEITA+",Receitas;"+Transacao.DESPESA+",Despesas");
		tfSituacao = new Combo();
		tfOrg = new ComboBoxOrg();
		// Same empty-first-value layout as the movement combo: "-- Todas --" means no situation
		// filter.
		tfSituacao.setItens(",-- Todas --;"+RecebimentoCartaoParcela.CONCILIADO+",Conciliado;"+RecebimentoCartaoParcela.PENDENTE+",Pendente");
		
		// altera tamanho das combos
		tfConta.setPreferredSize(250);	
		tfTipoRecebimento.setPreferredSize(300);
		
		// oculta botão de editar perfil
		tfPerfil.hideEditButton();		
		tfPerfil.setPreferredSize(300);

		Panel panelFiltros = new Panel(); 
		
		// organiza os botões de acao dentro de um painel
		Panel panelButtons = new Panel();
		panelButtons.setBorder(BorderFactory.createEtchedBorder());
		// Buscar, Limpar and Filtros are stacked into one bordered block, which is placed in
		// column 6 spanning four grid rows so it sits beside all three filter rows.
		panelButtons.add(btBuscar, grid().pos(0,0).fill());
		panelButtons.add(btLimpar, grid().pos(1,0).fill());
		panelButtons.add(btFiltros, grid().pos(2,0).fill().north().expandVertical());
		
		// The filter grid has three rows; columns 0, 2 and 4 hold labels and columns 1, 3 and 5
		// hold fields, with the card field spanning columns 3 to 5 on the first row.
		int line = 0;
		panelFiltros.add(new Label("Buscar:"), label().line(line).col(0));
		panelFiltros.add(tfSearch, grid().line(line).col(1).fill());
		panelFiltros.add(new Label("Cartão:"), label().line(line).col(2));
		panelFiltros.add(tfTipoRecebimento, grid().line(line).col(3).fill().width(3));
		panelFiltros.add(panelButtons, grid().line(line).col(6).height(4).verticalFill());
		
		line++;
		panelFiltros.add(new Label("Conta/Caixa:"), label().line(line).col(0));
		panelFiltros.add(tfConta, grid().line(line).col(1).fill());
		panelFiltros.add(new Label("Prev. de:"), label().line(line).col(2));
		panelFiltros.add(tfDataPrevInicio, grid().line(line).col(3).fill());
		panelFiltros.add(new Label("Até:"), label().line(line).col(4));
		panelFiltros.add(tfDataPrevFim, grid().line(line).col(5).fill());
		
		line++;
		panelFiltros.add(new Label("Perfil:"), label().line(line).col(0));
		panelFiltros.add(tfPerfil, grid().line(line).col(1).fill());
		panelFiltros.add(new Label("Tipo Mov.:"), label().line(line).col(2));
		panelFiltros.add(tfTipoMovimentacao, grid().line(line).col(3).fill());
		panelFiltros.add(new Label("Situação:"), label().line(line).col(4));
		panelFiltros.add(tfSituacao, grid().line(line).col(5).fill());
				
		line++;
		// Organization is not on the grid; it is registered as an extra filter under the "Filtros"
		// group.
		initFilterPesquisa();
		
		panelSearch.add(panelFiltros, grid().line(0).col(0).expandAll());
		
		btCartao.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				conciliar();				
			}
		});
		
		btCartao.setPreferredSize(new Dimension(100, 24));
		
		btVisualizarFinanceiro.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizarFinanceiroPagador();
			}
		});

		btVisualizarConciliacao.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizarConciliacao();
			}
		});
		

		// These sizes come after the earlier 100-pixel setting, so 150 is the width that applies
		// to the conciliate button.
		btCartao.setPreferredSize(new Dimension(150, 24));
		btVisualizarFinanceiro.setPreferredSize(new Dimension(150,24));
		btVisualizarConciliacao.setPreferredSize(new Dimension(150,24));
		
		btEmitirRelatorio.setPreferredSize(new Dimension(100,24));
		
		// Each total is built from a row property together with "_operacao", the same field shown
		// in the "+/-" column, so each total is tied to the row's revenue/expense marker.
		table.addTotalColumn("Valor Parcela", new TotalSaldoOperacao("valorParcela", "_operacao"));
		table.addTotalColumn("Valor Taxa", new TotalSaldoOperacao("valorTaxa", "_operacao"));
		table.addTotalColumn("Valor Previsto", new TotalSaldoOperacao("valorPrevisto", "_operacao"));
		table.addTotalColumn("Valor Líquido", new TotalSaldoOperacao("valorPago", "_operacao"));
		
		panelSouth.add(btCartao);
		panelSouth.add(btVisualizarFinanceiro);
		panelSouth.add(btVisualizarConciliacao);
		panelSouth.setVisible(true);
		
		// This is read at the end of setup, after the editors and columns exist; editing only
		// becomes available once it returns true.
		editarValores = PermissoesController.getInstance().validaPermissao(this, "pesquisa.cartao.editar.valores");
	}
	
	private void initFilterPesquisa() {
		addFilterPesquisa("Organização", null, tfOrg, "Filtros");
	}

	@Override
	public void limparCampos() {
		// Resets every field that validaCampos inspects except tfOrg, and empties the result
		// table.
		tfSearch.clear();
		tfTipoRecebimento.clear();
		tfConta.clear();
		tfDataPrevInicio.clear();
		tfDataPrevFim.clear();
		tfPerfil.clear();
		tfTipoMovimentacao.clear();
		tfSituacao.clear();
		table.clear();
	}
	
	
	/**
	 * metodo que faz a validação extra do formulário antes de disparar a pesquisa
	 * Obrigado o preenchimento pelo menos de um filtro.
	 */
	@Override
	protected boolean validaCampos() {
		// The base validation runs first; if it fails, the filter check below is skipped.
		if(!super.validaCampos()) return false;
		
		Boolean preencheuAlgumFiltro = false;
		
		// The else-if chain stops at the first filled filter. For example, only an end date set
		// means the first five tests fail, tfDataPrevFim matches, and the method returns true
		// without checking the combos or the organization.
		if(!Validate.isNullOrEmpty(tfSearch.getValue())) preencheuAlgumFiltro = true;
		else if(tfConta.getObject() != null) preencheuAlgumFiltro = true;
		else if(tfPerfil.getObject() != null) preencheuAlgumFiltro = true;
		else if(tfTipoRecebimento.getObject() != null) preencheuAlgumFiltro = true;
		else if(tfDataPrevInicio.getValue() != null) preencheuAlgumFiltro = true;
		else if(tfDataPrevFim.getValue() != null) preencheuAlgumFiltro = true;
		else if(tfTipoMovimentacao.getValue() != null && !tfTipoMovimentacao.getValue().trim().equals("")) preencheuAlgumFiltro = true;
		else if(tfSituacao.getValue() != null && !tfSituacao.getValue().trim().equals("")) preencheuAlgumFiltro = true;
		else if(tfOrg.getValue() != null){
			preencheuAlgumFiltro = true;
		} 
		
		if(!preencheuAlgumFiltro)
			MessagesDialog.informMessage(this,"Atenção! Informe ao menos um filtro para realizar a consulta.");
		
		return preencheuAlgumFiltro;
	}

	protected String getQuery(){
		// The generated select must contain the text "group by": everything from its first
		// occurrence to the end is cut off, so the grouping returned by getGroupByDefault is not
		// duplicated in the query.
		String query = new RecebimentoCartaoParcela().toSelect();
		String group = query.substring(query.indexOf("group by"), query.length());
		query = query.replace(group, "");
		return query;
	}
	
	protected String getWhere() {
		// Always restricts to active transaction records and excludes deleted installments, so
		// this fragment is never empty. Each clause starts with " and", so it is appended after an
		// existing condition.
		String where = " and tr.status = 'ATIVO' and t.status = 'ATIVO' and parc.situacao <> 'EXCLUIDO' ";
		
		// Each filled filter appends one more " and" clause. For example, profile id 7 adds " and
		// rc.id_perfil = 7 ", and a start date adds a quoted value formatted with Util.dateFormat
		// on parc.data_prev_conciliacao.
		if(tfPerfil.getObject() != null) where += " and rc.id_perfil = "+tfPerfil.getObject().getIdPerfil()+" ";
		if(tfConta.getObject() != null) where += " and rc.id_agencia_conta = "+tfConta.getObject().getIdAgenciaConta()+" ";
		if(tfTipoRecebimento.getObject() != null) where += " and rc.id_tipo_recebimento = "+tfTipoRecebimento.getObject().getIdTipoRecebimento()+" ";
		if(tfDataPrevInicio.getValue() != null) where += " and parc.data_prev_conciliacao >= '"+Util.dateFormat.format(tfDataPrevInicio.getValue())+"' ";
		if(tfDataPrevFim.getValue() != null) where += " and parc.data_prev_conciliacao <= '"+Util.dateFormat.format(tfDataPrevFim.getValue())+"' ";
		// The combo's empty first item trims to "" and adds nothing; any other choice compares
		// t.operacao with the selected Transacao constant.
		if(!tfTipoMovimentacao.getValue().trim().equals("")) where += " and t.operacao = '"+tfTipoMovimentacao.getValue()+"' ";
		if(!tfSituacao.getValue().trim().equals("")) where += " and parc.situacao = '"+tfSituacao.getValue()+"' ";
		if(tfOrg.getValue() != null){
			where += " and parc.id_org = '"+tfOrg.getValue()+"'";
		}
		
		return where;
	}
	
	protected Cheque newInstanceClass() {
		return new Cheque();
	}
	
	protected Integer getLimit() {
		return null;
	}
	
	protected Class getClasse() {
		return RecebimentoCartaoParcela.class;
	}
	
	protected String getGroupByDefault() {
		// One row per installment id, matching the "Código" column's property.
		return " group by parc.id_recebimento_cartao_parcela ";
	}
	
	protected String getOrderByDefault() {
		// Rows come back grouped by cardholder name, and each holder's installments are ordered by
		// expected reconciliation date.
		return " order by rc.titular, parc.data_prev_conciliacao ";
	}
	
	protected String[] getFieldsSearch() {
		// The expressions use the same table aliases as getWhere (parc, rc, tr, ac and others), so
		// the aliases in RecebimentoCartaoParcela's select must keep these names.
		return new String[] { "parc.situacao", "rc.titular", "tp.descricao", "ac.nome",
				"tr.observacao", "rc.codigo", "tpc.numero_comprovante" };
	}
	
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// Column titles here are used as keys elsewhere: "Valor Pago" and "Valor Taxa" by
		// isCellEditable and updateEditors, "+/-", "Situação" and "Dt. Conciliação" by
		// updateRenderers, and the date, "Cartão" and "Conta" titles by updateFilters. Renaming
		// one here breaks those links.
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("+/-", "_operacao", 40));
		columns.add(new CellConfig("Código", "idRecebimentoCartaoParcela", 60));
		columns.add(new CellConfig("Titular", "_titular", 150));
		columns.add(new CellConfig("Cartão", "_tipoRecebimento", 150));
		columns.add(new CellConfig("Parc.", "numeroParcela", 50));
		columns.add(new CellConfig("Valor Parcela", "valorParcela", 100));
		columns.add(new CellConfig("Taxa (%)", "taxa", 80));
		// "Valor Taxa" and "Valor Pago" are built with the extra true argument, and they are the
		// only two columns isCellEditable can allow.
		columns.add(new CellConfig("Valor Taxa", "valorTaxa", 80, true));
		columns.add(new CellConfig("Valor Pago", "valorPago", 80, true));
		columns.add(new CellConfig("Situação", "situacao", 90));
		columns.add(new CellConfig("Conta", "_agenciaConta", 130));
		columns.add(new CellConfig("Dt. Prevista", "dataPrevConciliacao", 110));
		columns.add(new CellConfig("Dt. Conciliação", "dataConciliacao", 110));
		columns.add(new CellConfig("Dt. Pagto", "_dataPagamento", 110));
		columns.add(new CellConfig("Código OP", "_codigo", 110));
		columns.add(new CellConfig("Gateway", "_gatewayDescricao", 110));
		columns.add(new CellConfig("Nº Comprovante", "_numeroComprovante", 110));
		columns.add(new CellConfig("Obs", "_observacao", 200));
		columns.add(new CellConfig("Cód. Transação", "_idTransacao", 80));
		
		return columns;
	}
	
	public boolean isCellEditable(String columnName){
		// Both the permission and the exact column title must match; every other column, and both
		// of these without the permission, return false.
		if(editarValores && columnName.equals("Valor Pago"))
			return true;
		if(editarValores && columnName.equals("Valor Taxa"))
			return true;
		return false;
	}
	
	@Override
	public void updateEditors(){
		super.updateEditors();
		// The editor only acts on a Double. Edits to non-PENDENTE installments are refused with a
		// message and not persisted. setValue always returns null, and the table is refreshed
		// through fireTableDataChanged after a successful update.
		table.addCellEdit("Valor Pago", new DefaultCellEditValue(){
			
			public Object setValue(TableModelBase table, Object obj,
					Object value){
				if(!(value instanceof Double))
					return null;
				Double valor = (Double)value;
				if(valor != null){
					try{
						RecebimentoCartaoParcela parc = (RecebimentoCartaoParcela)obj;
						if(RecebimentoCartaoParcela.PENDENTE.equals(parc.getSituacao())){
							parc.setValorPago(valor);
							// After the paid value changes, valorParcela is recomputed from
							// valorPago and the current valorTaxa with FinanceiroUtil.soma
							// (precision argument 2) before saving, so the stored installment
							// value follows the edit.
							parc.setValorParcela(FinanceiroUtil.soma(parc.getValorPago(), parc.getValorTaxa(), 2));
							TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							tm.update(parc, Session.getUsuario());
							table.fireTableDataChanged();
						}else{
							MessagesDialog.informMessage(FramePesquisaCartaoRecebimento.this, "É possível alterar somente parcelas com situação PENDENTE");							
						}
						
					}catch(RemoteException e){
						e.printStackTrace();
						MessagesDialog.showException(FramePesquisaCartaoRecebimento.this, e);
						// The object was already changed in memory before the update failed, so
						// the search is re-run to reload the persisted values into the table.
						pesquisar();
					}catch(GenericException e){
						MessagesDialog.showException(FramePesquisaCartaoRecebimento.this, e);
						pesquisar();
					}
				}
				return null;
			}
			
		});

		// Same flow as the "Valor Pago" editor, but it sets the fee and then recomputes
		// valorParcela from the unchanged valorPago plus the new fee.
		table.addCellEdit("Valor Taxa", new DefaultCellEditValue(){
			
			public Object setValue(TableModelBase table, Object obj,
					Object value){
				if(!(value instanceof Double))
					return null;
				Double valor = (Double)value;
				if(valor != null){
					try{
						RecebimentoCartaoParcela parc = (RecebimentoCartaoParcela)obj;
						if(RecebimentoCartaoParcela.PENDENTE.equals(parc.getSituacao())){
							parc.setValorTaxa(valor);
							parc.setValorParcela(FinanceiroUtil.soma(parc.getValorPago(), parc.getValorTaxa(), 2));
							TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							tm.update(parc, Session.getUsuario());
							table.fireTableDataChanged();
						}else{
							MessagesDialog.informMessage(FramePesquisaCartaoRecebimento.this, "É possível alterar somente parcelas com situação PENDENTE");							
						}
						
					}catch(RemoteException e){
						e.printStackTrace();
						MessagesDialog.showException(FramePesquisaCartaoRecebimento.this, e);
						pesquisar();
					}catch(GenericException e){
						MessagesDialog.showException(FramePesquisaCartaoRecebimento.this, e);
						pesquisar();
					}
				}
				return null;
			}
			
		});

	}
	
	public void updateFilters() {
		// Header filters are bound to SQL expressions. Conciliation uses date(...) so a whole day
		// matches even though that column also stores a time, which the renderer shows as
		// "dd/MM/yyyy HH:mm".
		table.addFilter("Dt. Prevista", new DateFilter(this, "parc.data_prev_conciliacao"));
		table.addFilter("Dt. Conciliação", new DateFilter(this, "date(parc.data_conciliacao)"));
		table.addFilter("Dt. Pagto", new DateFilter(this, "rc.data_pagamento"));
		TipoPagamentoFilter tpf = new TipoPagamentoFilter(this, "rc.id_tipo_recebimento");
		// The card filter lists only receipt types of the CARTAO kind, and the account filter
		// lists only CONTA_BANCARIA accounts.
		tpf.setTipoRecebimento(TipoRecebimento.CARTAO);
		table.addFilter("Cartão", tpf);
		AgenciaContaFilter acf = new AgenciaContaFilter(this, "rc.id_agencia_conta");
		acf.setTipoConta(AgenciaConta.CONTA_BANCARIA);
		table.addFilter("Conta", acf);
	}

	@Override
	public void updateRenderers() {
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		
		// Renderers are only installed for columns present in the model, so getColumn is never
		// asked for a missing title.
		if(cols.contains("+/-")){
			table.getColumn("+/-").setCellRenderer(new ColumnRenderer() {
				@Override
				public java.awt.Component getTableCellRendererComponent(
						JTable tableB, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					// The text is set before delegating to the base renderer. The font is bold
					// 16-point, and the color is blue for RECEITA, red for DESPESA and black for
					// any other string; a null value keeps whatever color the base renderer left.
					this.setText((String) value);
					Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
					comp.setFont(new Font("SansSerif",Font.BOLD,16));
					if (value != null) {
						if (value instanceof String) {
							if (Transacao.RECEITA.equals((String) value)) {
								comp.setForeground(Color.BLUE);
							} else if(Transacao.DESPESA.equals((String) value)){
								comp.setForeground(Color.RED);
							} else {
								comp.setForeground(Color.BLACK);
							}
						}
					}
					return comp;
				};
			});
		}
		
		if(cols.contains("Situação")){
			table.getColumn("Situação").setCellRenderer(new ColumnRenderer(){
				@Override
				public java.awt.Component getTableCellRendererComponent(
						JTable tableB, Object value, boolean isSelected,
						boolean hasFocus, int row, int column){
					Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
					// The background comes from the installment object for that row, not from the
					// cell text, so the color follows getCorSituacao.
					RecebimentoCartaoParcela obj = (RecebimentoCartaoParcela)((TableBase)tableB).getRowValue(row);
					if(obj != null){
						comp.setBackground(obj.getCorSituacao());
					}
					return comp;
				}
			});
		}
		
		if(cols.contains("Dt. Conciliação")){
			table.getColumn("Dt. Conciliação").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		}
	}
	
	private void cancelarConciliacao(){
		// Only CONCILIADO installments in the selection are reverted; the others are skipped
		// silently. Each update has its own try, so one failure is reported and the loop continues
		// with the rest.
		if(table.getSelectedItens().size() > 0){
			if(MessagesDialog.confirmMessageSimNao(this, "Cancelar Conciliação Cartão", "Deseja realmente cancelar as conciliações selecionadas?")){
				ArrayList<RecebimentoCartaoParcela> parcs = table.getSelectedItens();
				for(RecebimentoCartaoParcela rec : parcs){
					if(RecebimentoCartaoParcela.CONCILIADO.equals(rec.getSituacao())){
						rec.setSituacao(RecebimentoCartaoParcela.PENDENTE);
						// Clearing the date together with setting PENDENTE puts the installment
						// back in the state conciliar requires.
						rec.setDataConciliacao(null);
						rec.setDadosBasicos(Session.getUsuario(), false);
						try{
							with().update(rec, Session.getUsuario());
						}catch(Exception e){
							e.printStackTrace();
							MessagesDialog.showException(this, e);
						}
					}
				}
				// Runs once after the loop, whether or not any update failed, so the table shows
				// what was actually saved.
				pesquisar();
			}
		}else MessagesDialog.informMessage(this, "Selecione as parcelas que deseja cancelar a conciliação");
	}
	
	private void conciliar(){
		ArrayList<RecebimentoCartaoParcela> parcelas = table.getSelectedItens();
		if(parcelas.size() > 0){
			for(RecebimentoCartaoParcela par : parcelas){
				// Checks stop at the first offending installment. Every installment must be
				// PENDENTE and have the same agenciaConta as the first selected one, compared with
				// equals; for example, two PENDENTE rows on different accounts stop at the second
				// one.
				if(!par.getSituacao().equals(RecebimentoCartaoParcela.PENDENTE)){
					MessagesDialog.informMessage(this, "Todas as parcelas devem estar com a situação PENDENTE para a conciliação");
					return;
				}else if(!par.get_agenciaConta().equals(parcelas.get(0).get_agenciaConta())){
					MessagesDialog.informMessage(this, "Todas as parcelas devem ser da mesma Conta para a conciliação");
					return;
				}
			}

			// The reconciliation screen is created modal with the whole selection, and the search
			// is re-run afterwards to refresh situations and dates.
			FrameCadastroConciliacaoCartao fc = new FrameCadastroConciliacaoCartao(this,true,table.getSelectedItens());
			new FrameConfig(this, fc);
			pesquisar();
		}else MessagesDialog.informMessage(this, "Selecione as parcelas que deseja conciliar");
	}

	protected void visualizarFinanceiroPagador() {
		RecebimentoCartaoParcela parc = (RecebimentoCartaoParcela) table.getOnlySelectedItem();
		// Needs exactly one selected row with a profile id; otherwise it returns without any
		// message.
		if(parc == null || parc.get_idPerfil() == null) return;
		
		Perfil perfil = new Perfil();
		perfil.setIdPerfil(parc.get_idPerfil());
		try {
			// Loads the full Perfil by its key before opening the payer screen. Errors are shown.
			perfil = with().findByPrimaryKey(perfil, Session.getUsuario());
			
			FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(this, false, perfil);
			new FrameConfig(this, fc);
		}catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	/**
	 * Like the payer view, this returns silently without a single selection or a profile id. Only
	 * then does it check the linked reconciliation, which opens non-modal for this one
	 * installment.
	 */
	protected void visualizarConciliacao() {
		RecebimentoCartaoParcela parc = (RecebimentoCartaoParcela) table.getOnlySelectedItem();
		if(parc == null || parc.get_idPerfil() == null) return;
		
		if(parc.getIdCartaoConciliacao() == null){
			MessagesDialog.informMessage(this, "Esta parcela não possui Conciliação vinculada");
			return;
		}

		FrameCadastroConciliacaoCartao fc = new FrameCadastroConciliacaoCartao(this, false, parc);
		new FrameConfig(this, fc);
	}

}
