/*
 * A date-range search dialog that lists paid transaction entries for the session's organization
 * and user, filtered by movement type (revenue, expense or all). initLayout swaps the default
 * search panel for date and type fields, and validaCampos requires both dates in order. pesquisar
 * runs PrioriRumoManager.pesquisaLancamentos on a Loader, passing the SQL fragments from getWhere,
 * getGroupByDefault and getOrderByDefault. It stores the rows in dados and hands them to the table
 * on the Swing thread. updateRenderers colors the "+/-" column, and nothing is searched until the
 * user asks.
 */
package financeiro.gui.consultas.priori.rumo;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.manager.priori.rumo.PrioriRumoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "priori.rumo.integracao.consulta.lancamento.periodo")
public class FrameConsultaPrioriRumoLancamentosPeriodo extends FramePesquisaDialog {

	/**
	 * Last result list, written inside the Loader task and then handed to the table on the event
	 * thread.
	 */
	protected ArrayList dados;
	private SQLData tfDataInicial;
	private SQLData tfDataFinal;
	private Combo tfOperacao;

	
	public FrameConsultaPrioriRumoLancamentosPeriodo(Window janela,
			boolean modal) {
		super(janela, modal);
	}

	public FrameConsultaPrioriRumoLancamentosPeriodo(Window janela,
			boolean modal, IResultConsulta<PesquisaTransacao> resultConsulta) {
		super(janela, modal, resultConsulta);
	}

	/**
	 * Pre-fills the filters from the caller. The operation is matched by the caller combo's
	 * selected item, so both combos must share the same item values.
	 */
	public FrameConsultaPrioriRumoLancamentosPeriodo(Window janela,
			boolean modal, IResultConsulta<PesquisaTransacao> resultConsulta, Date dataInicial, Date dataFinal, Combo operacao) {
		super(janela, modal, resultConsulta);
		this.tfDataInicial.setValue(dataInicial);
		this.tfDataFinal.setValue(dataFinal);
		// A null from operacao.getSelectedItem() passes straight through to setSelectedItem.
		this.tfOperacao.setSelectedItem(operacao.getSelectedItem());
	}
	
	public boolean isPesquisarDefault()
	{
		return false; // desabilitada rotina de pesquisar ao abrir a tela
	}

	@Override
	protected boolean validaCampos() {
		if( tfDataInicial.getValue() == null)
		{
			MessagesDialog.informMessage(this, "Informe a Data inicial!");
			return false;
		}
		if( tfDataFinal.getValue() == null)
		{
			MessagesDialog.informMessage(this, "Informe a Data final!");
			return false;
		}
		// Compares epoch milliseconds, so equal dates pass. A start of the 10th with an end of the
		// 9th is rejected.
		if( tfDataInicial.getDate().getTime() > tfDataFinal.getDate().getTime() )
		{
			MessagesDialog.informMessage(this, "A data inicial não deve ser maior que a data final!");
			return false;
		}
		return true;
	}

	@Override
	public void initLayout() {
		// The search fields are created after super.initLayout(), and the rest of this method
		// builds the panel from them.
		super.initLayout();
		this.setMinimumSize(new Dimension(950, 500));

		tfDataInicial = new SQLData();
		tfDataFinal = new SQLData();
		tfDataInicial.setState(false);
		tfDataFinal.setState(false);

		int linha = 0;

		tfOperacao = new Combo();
		// Items are "value,label" pairs separated by ';'. The value ("T", "+" or "-") is what
		// tfOperacao.getValue() sends to the query.
		tfOperacao.setItens("T,Todos;+,RECEITA;-,DESPESA");
		tfOperacao.setState(false);
		
		Panel panel = framePesquisa.getPanelSearch();
		// Clears the inherited search controls so only the date and type row below, plus the
		// search button, remain.
		panel.removeAll();

		// Every control sits on row 0, at grid columns 0 to 6 from left to right.
		panel.add(Label.with("Data Lançamento de:"),
				label().line(linha).col(0).west());
		panel.add(tfDataInicial, grid().line(linha).col(1).west());

		panel.add(Label.with("Até:"), label().line(linha).col(2).west());
		panel.add(tfDataFinal, grid().line(linha).col(3).west());
		
		panel.add(Label.with("Tipo Movimento: "), grid().line(linha).col(4).west());
		panel.add(tfOperacao, grid().line(linha).col(5).west());
		panel.add(framePesquisa.getBtBuscar(), grid().line(linha).col(6));
	}

	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		// Each CellConfig takes a header text, the row property to read, and a width in pixels.
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("+/-", "operacao", 50));
		columns.add(new CellConfig("Cód. Transação", "idTransacao", 50));
		columns.add(new CellConfig("Cód. Transação Rec.", "idTransacaoRecebimento", 50));
		columns.add(new CellConfig("Perfil", "idPerfil", 70));
		columns.add(new CellConfig("Pagador/Fornecedor", "nome", 150));
		columns.add(new CellConfig("Responsável", "responsavel", 90));
		columns.add(new CellConfig("Descrição", "descricao", 150));
		columns.add(new CellConfig("Parc.", "numeroParcela", 50));
		columns.add(new CellConfig("Vecto", "dataVencimento", 100));
		columns.add(new CellConfig("Original", "valorOriginal", 80));
		columns.add(new CellConfig("Valor", "valor", 80));
		columns.add(new CellConfig("Pago", "valorPago", 80));
		columns.add(new CellConfig("Situação", "situacao", 100));
		columns.add(new CellConfig("CPF/CNPJ", "cpfCnpj", 110));
		columns.add(new CellConfig("Plano de Conta", "planoConta", 100));
		columns.add(new CellConfig("Pagamento", "dataPagamento", 100));
		columns.add(new CellConfig("Liquidação", "dataLiquidacao", 100));
		columns.add(new CellConfig("Encargos", "valorEncargos", 80));
		columns.add(new CellConfig("Descontos", "valorDescontos", 80));
		columns.add(new CellConfig("Convênios", "valorConvenios", 80));
		columns.add(new CellConfig("Conta", "agenciaConta", 70));
		columns.add(new CellConfig("Tipo Pagto", "tipoPagamento", 90));
		columns.add(new CellConfig("Competência", "dataCompetencia", 100));
		columns.add(new CellConfig("Origem", "origem", 100));
		columns.add(new CellConfig("Motivo", "motivo", 70));
		columns.add(new CellConfig("Motivo do Cancelamento", "motivoCancelamento", 100));
		columns.add(new CellConfig("Status", "status", 70));
		columns.add(new CellConfig("Organização", "organizacao", 100));
		columns.add(new CellConfig("Transação", "idTransacao", 60));
		return columns;
	}

	@Override
	public void updateRenderers() {
		// Returns early while the search frame does not exist yet.
		if (framePesquisa == null) {
			return;
		}

		ArrayList<String> cols = new ArrayList<String>(0);
		// Header names are read from the table model, so the renderer is only installed when a
		// "+/-" column is configured.
		cols.addAll(Arrays.asList(framePesquisa.getTable().getModelBase()
				.getColumns()));

		if (cols.contains("+/-")) {
			framePesquisa.getTable().getColumn("+/-")
					.setCellRenderer(new ColumnRenderer() {
						@Override
						public Component getTableCellRendererComponent(
								JTable tableB, Object value, boolean isSelected,
								boolean hasFocus, int row, int column) {
							setText((String) value);
							Component comp = super
									.getTableCellRendererComponent(tableB,
											value, isSelected, hasFocus, row,
											column);

							// Signs are drawn in large bold type. A value equal to
							// Transacao.RECEITA is blue, any other string is red, and null keeps
							// the default color.
							comp.setFont(new Font("SansSerif", Font.BOLD, 16));
							if (value != null && value instanceof String) {
								if (Transacao.RECEITA.equals((String) value)) {
									comp.setForeground(Color.BLUE);
								} else {
									comp.setForeground(Color.RED);
								}
							}
							
							if (value != null && value instanceof String) {
								if (Transacao.RECEITA.equals((String) value)) {
									comp.setForeground(Color.BLUE);
								} else {
									comp.setForeground(Color.RED);
								}
							}							
							return comp;
						}
					});
		}
	}

	protected String getQuery()
	{
		return new PesquisaTransacao().toSelect();
	}
	
	@Override
	public void pesquisar() 
	{		
		// Stops any active cell edit before reloading, so the editor is not left bound to a row
		// that setDados replaces.
		if (this.framePesquisa.getTable() != null
				&& this.framePesquisa.getTable().getCellEditor() != null) {
			this.framePesquisa.getTable().getCellEditor().stopCellEditing();
		}

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// with(...) is the Loader's lookup for the remote manager.
					final PrioriRumoManager manager = with(PrioriRumoManager.class);
					
					// Passes the date range twice, as both date filters, along with the fixed
					// situation "PAGO", the type value, the session organization and user, and the
					// three SQL fragments below.
					dados = manager.pesquisaLancamentos(newInstanceClass(), tfDataInicial.getValue(), tfDataFinal.getValue(),
														tfDataInicial.getValue(), tfDataFinal.getValue(), "PAGO", tfOperacao.getValue(), Session.getOrganizacao(), 
														getWhere(), getGroupByDefault(), getOrderByDefault(), Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}

				// Table changes are posted to the Swing event thread because executaAtividade runs
				// outside it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						framePesquisa.getTable().setDados(dados);
					}
				});
			}

			public String getStringItem(Object obj, int index) {
				return "Pesquisando...";
			}

			public String getMessagesTermino() {
				// Supplies no completion message text.
				return null;
			}
		};
		loader.execute();
	}
	
	protected PesquisaTransacao newInstanceClass()
	{
		return new PesquisaTransacao();
	}
	
	protected String getWhere()
	{
		// Appended to an existing condition, so it must start with " and ". Keeps only rows with a
		// received value above zero.
		return " and tr.valor_recebido > 0";
	}
	
	protected String getGroupByDefault()
	{
		// Groups on the receipt transaction id, so one row appears per receipt.
		return " group by tr.id_transacao_recebimento ";
	}	
	
	@Override
	protected String getOrderByDefault() {
		// Newest liquidation first, then newest receipt date. Ties are broken by ascending
		// transaction id.
		return " order by tr.data_liquidacao DESC, tr.data_recebimento DESC, t.id_transacao  ";
	}
	
	protected Integer getLimit() {
		// Row cap of 500.
		return 500;
	}
	
	protected Class<PesquisaTransacao> getClasse() {
		return PesquisaTransacao.class;
	}

	protected String[] getFieldsSearch() {
		return new String[] { "", "", "" };
	}

	protected String getTitulo() {
		return "Lançamentos";
	}
	
}
