/*
 * Shows the open receivable transactions of one payer profile in a table so the user can pick
 * installments and start a financial agreement for them. The constructor stores the profile id and
 * runs carregar, which fills in the payer name and CPF or CNPJ. It then loads either all open
 * receivables of the payer or, when a collection-company combo already has a value, that company's
 * transactions. refreshCampos builds that combo from the companies linked to the logged-in user,
 * and changing its selection reloads the table through carregaTransacoes. Cell renderers colour
 * each row from the Transacao behind it, and realizarAcordo hands the selected rows to
 * FrameCadastroDadosAcordo.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.FinanceiroPerfil;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.EmpresaCobranca;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.UsuarioEmpresaCobranca;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class FrameCadastroAcordoFinanceiroInadimplente extends JAbstractFrameCadastro{
	/**
	 * Id of the payer profile; when it is null, carregar, carregaTransacoes and refreshCampos all
	 * return at once and nothing is loaded.
	 */
	private final Integer idPerfil;
	
	protected TableBase table;
	private TextField tfPagador;
	private TextField tfCpf;
	private Label lbCpf;
	private Panel panelPagador;
	
	/**
	 * Stays null unless getPanelEmpresaCobranca finds collection companies for the current user; a
	 * non-empty value switches loading to the per-company query.
	 */
	protected Combo cbEmpresaCobranca;
    
	public FrameCadastroAcordoFinanceiroInadimplente(Window window, boolean modal, Integer idPerfil) {
		super(window, modal);
		this.idPerfil = idPerfil;
		// Runs only after idPerfil is assigned, because carregar returns early while it is null.
		carregar();
	}
	
	
	private void carregar(){
		if(idPerfil == null) return;
		
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					Perfil pagador = new Perfil(idPerfil);
					// Reloads the full profile by its primary key; the result is used both for
					// display and as the key of the payer-wide transaction search below.
					pagador = with().findByOnlyPrimaryKey(pagador, Session.getUsuario());
					tfCpf.setText(StringUtil.getFormattedCpf(pagador.getCpf()));
					
					// For a legal entity the label and field switch to CNPJ, overwriting the CPF
					// text set just above.
					if("JURIDICA".equals(pagador.getTipoPessoa())){
						lbCpf.setText("CNPJ:");
						tfCpf.setText(StringUtil.maskCnpj(pagador.getCnpj()));
					}

					// Shown as name, then id, so profile 42 named X appears as "X - 42".
					tfPagador.setText(pagador.getNome()+" - "+pagador.getIdPerfil());
					
					// With a company already chosen, loading is left to carregaTransacoes;
					// otherwise all open receivables of the payer are fetched here.
					if(cbEmpresaCobranca != null && !Validate.isNullOrEmpty(cbEmpresaCobranca.getValue())){
						carregaTransacoes();
					}else{
						table.requestFocus();
						List<Transacao> transacoesEmAberto = with(TransacaoManager.class).buscarTransacoes(pagador, null, true, false, true, Transacao.RECEITA, Session.getUsuario());

						// Charges and discounts are added only when the profile config exists and
						// its NaoCalcularSaldoTransacao flag is exactly 0; a null config or flag
						// skips this step.
						if (FinanceiroPerfil.getConfig() != null && FinanceiroPerfil.getConfig().getNaoCalcularSaldoTransacao() != null && FinanceiroPerfil.getConfig().getNaoCalcularSaldoTransacao().intValue() == 0)
							transacoesEmAberto = with(TransacaoManager.class).carregaEncargosEDescontos((ArrayList) transacoesEmAberto, Session.getUsuario());
						
						// An empty result leaves the table as it was and only tells the user that
						// no debt was found.
						if(!Validate.isEmpty(transacoesEmAberto)) table.setDados((ArrayList) transacoesEmAberto);
						else MessagesDialog.informMessage(FrameCadastroAcordoFinanceiroInadimplente.this, "Nenhum débito foi encontrado");
					}
				}
				catch (Exception e) {
					// Errors are printed and shown in a dialog rather than rethrown, so the
					// loader's work ends normally.
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroAcordoFinanceiroInadimplente.this, e);
				}
			}

			public String getStringItem(Object obj, int index) {
				return "Carregando...";
			};
		};	
		
		loader.permiteCancelar(false);
		loader.execute();
		// Builds the collection-company combo after the loader has been started; once that combo
		// has a value, carregaTransacoes replaces the table contents with the per-company list.
		refreshCampos();
	}
	
	/**
	 * Builds the payer header with name and CPF/CNPJ fields, the transaction table inside a scroll
	 * pane, and a south panel holding only the agreement button and btVoltar.
	 */
	public void initComponents() {
		initTelaInfo("Controle de inadimplentes - Novo acordo financeiro", "Selecione as parcelas para acordar..", null);
		
		lbCpf = Label.with("CPF:");
		
		Botao btRealizarAcordo = new Botao(this, "Realizar acordo");
		btRealizarAcordo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				realizarAcordo();
			}
		});
		
		tfPagador = new TextField();
		tfCpf = new TextField();
		tfCpf.setPreferredSize(150);
		tfPagador.setPreferredSize(340);
		
		
		// Column titles from getColumns are the keys later passed to addTotalColumn and getColumn,
		// so renaming a title means changing every use of it.
		table = new TableBase(getColumns(), true);
		table.setAutoresizeOff();
		
		Scroll sc = new Scroll(table);
		sc.setPreferredSize(900, 500);
		
		// Totals go on three columns, each summing the named Transacao property over the table
		// data.
		table.addTotalColumn("Original", new TotalSaldoOperacao("valorOriginal"));
		table.addTotalColumn("Valor", new TotalSaldoOperacao("valor"));
		table.addTotalColumn("Dev+Enc", new TotalSaldoOperacao("valorAPagar"));
		
		// Must run after the table exists, since it looks columns up by title.
		addRenderesTableParcelas();
		
		panelCenter.setLayout(new BorderLayout());

		panelPagador = new Panel();
		panelPagador.add(Label.with("Pagador:"), label().pos(0, 0));
		panelPagador.add(tfPagador, grid().pos(0, 1));
		
		panelPagador.add(lbCpf, label().pos(0, 2));
		panelPagador.add(tfCpf, grid().pos(0, 3));
		
		panelCenter.add(panelPagador, BorderLayout.NORTH);
		panelCenter.add(sc, BorderLayout.CENTER);		
		
		// Clears whatever the base frame placed in the south panel, so only these two buttons
		// remain.
		panelSouth.removeAll();
		panelSouth.add(btRealizarAcordo);
		panelSouth.add(btVoltar);		
	}
	
	/**
	 * Looks up the collection companies linked to the logged-in user and, if there are any, adds a
	 * combo to the header at grid row 10 listing those that hold transactions of this payer. A
	 * failed lookup is only printed and leaves the combo null. carregaTransacoes is called at the
	 * end in every case, and it does nothing unless the combo has a value.
	 */
	private void getPanelEmpresaCobranca(){
		try{
			UsuarioEmpresaCobranca uec = new UsuarioEmpresaCobranca();
			uec.setIdUsuario(Session.getUsuario().getIdUsuario());
			
			ArrayList<UsuarioEmpresaCobranca> usuarios = (ArrayList<UsuarioEmpresaCobranca>) with().findByOthersFields(uec, Session.getUsuario());
			
			if(!Validate.isEmpty(usuarios)){
				// The user's company ids, joined by commas, become the IN list inside getEmpresas,
				// and its returned string is the combo's content.
				cbEmpresaCobranca = new Combo(getEmpresas(StringUtil.commafyIds(usuarios, "idEmpresaCobranca")));

				// Each change of selection reloads the table for the chosen company.
				cbEmpresaCobranca.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						carregaTransacoes();
					}
				});
				
				panelPagador.add(Label.with("Empresa Cobrança:"), label().pos(10, 0));
				panelPagador.add(cbEmpresaCobranca, grid().pos(10, 1).west().fill());

			}
		}
		catch(RemoteException e){ e.printStackTrace(); }
		catch(GenericException e){ e.printStackTrace(); }
		carregaTransacoes();
	}
	
	/**
	 * Returns the companies among ids that hold at least one transaction of this payer, ordered by
	 * name, as entries "id,id - name" each ending in ';'. For ids "3,7" where only company 3 named
	 * X matches, the result is "3,3 - X;". No match or a failed query gives an empty string.
	 */
	private String getEmpresas(String ids){
		StringBuilder sb = new StringBuilder();
		
		try {
			// Only collection companies that hold at least one transaction of this payer
			String where = " ec.id_empresa_cobranca in ("+ids+") ";
			where += "and exists ( "
				+"    	select "
				+"    		ect.id_empresa_cobranca_transacao "
				+"    	from "
				+"    		tb_empresa_cobranca_transacao ect "
				+"    			inner join tb_transacao t on t.id_transacao = ect.id_transacao "
				+"    	where "
				+"    		ect.id_empresa_cobranca = ec.id_empresa_cobranca "
				+"    		and t.id_pagador = '"+idPerfil+"' "
				+"    ) ";

			ArrayList<EmpresaCobranca> empresas = 
					(ArrayList<EmpresaCobranca>) with().findByOthersFields(new EmpresaCobranca(), Session.getUsuario(), where, " ec.nome ", null);
			
			if(!Validate.isEmpty(empresas)){
				for (EmpresaCobranca empresa : empresas) {
					sb.append(empresa.getIdEmpresaCobranca());
					sb.append(",");
					sb.append(empresa.getIdEmpresaCobranca() + " - "+empresa.getNome());
					sb.append(";");
				}
			}
		}
		catch (RemoteException e) { e.printStackTrace(); }
		catch(GenericException e){ e.printStackTrace(); }
		return sb.toString();
	}
	
	
	/**
	 * Per-company reload that needs both idPerfil and a selected company. The combo value is
	 * parsed as the company id, and that parse sits outside the try, so its failure does not reach
	 * the dialog. Unlike carregar, an empty result is still set into the table, which clears the
	 * previous rows without any message.
	 */
	private void carregaTransacoes() {
		if(idPerfil == null) return;
		
		if(cbEmpresaCobranca != null && !Validate.isNullOrEmpty(cbEmpresaCobranca.getValue())){
			Integer idEmpresa = Integer.valueOf(cbEmpresaCobranca.getValue());
			table.requestFocus();
			
			try {
				List<Transacao> transacoesEmAberto = with(TransacaoManager.class).buscarTransacoes(idPerfil, idEmpresa, Session.getUsuario());

				// Same charges-and-discounts rule as in carregar.
				if (FinanceiroPerfil.getConfig() != null && FinanceiroPerfil.getConfig().getNaoCalcularSaldoTransacao() != null && FinanceiroPerfil.getConfig().getNaoCalcularSaldoTransacao().intValue() == 0)
					transacoesEmAberto = with(TransacaoManager.class).carregaEncargosEDescontos((ArrayList) transacoesEmAberto, Session.getUsuario());

				table.setDados((ArrayList) transacoesEmAberto);
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(FrameCadastroAcordoFinanceiroInadimplente.this, e);
			}
		}
	}
	
	
	/**
	 * Each entry pairs a visible title with the Transacao property shown in that column, plus a
	 * width.
	 */
	private ArrayList<CellConfig> getColumns(){

		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.add(new CellConfig("Nr.", "numeroParcela", 90));
		cols.add(new CellConfig("+/-", "operacao", 90));
		cols.add(new CellConfig("Resp.", "_responsavel", 180));
		cols.add(new CellConfig("Câmpus/Polo", "_unidadeFisica", 180));
		cols.add(new CellConfig("Vecto.", "dataVencimento", 90));
		cols.add(new CellConfig("Original", "valorOriginal", 90));
		cols.add(new CellConfig("Valor", "valor", 90));
		cols.add(new CellConfig("Devedor", "valorDevedor", 90));
		cols.add(new CellConfig("Dev+Enc", "valorAPagar", 90));
		cols.add(new CellConfig("Encargos", "valorEncargos", 90));
		cols.add(new CellConfig("Descontos", "valorDescontos", 90));
		cols.add(new CellConfig("Situação", "situacao", 90));
		cols.add(new CellConfig("Origem", "origem", 90));
		cols.add(new CellConfig("AC", "isAssessoriaCobranca", 90));
		cols.add(new CellConfig("SCPC/S", "isSCPCSerasa", 90));
		cols.add(new CellConfig("Data SCPC/S", "dataSpcSerasa", 90));
		cols.add(new CellConfig("Protestado", "isProtestado", 90));
		cols.add(new CellConfig("Data Protestado", "dataProtestado", 90));
		cols.add(new CellConfig("ID", "idTransacao", 90));
		cols.add(new CellConfig("Ref.", "idReferencia", 90));
		cols.add(new CellConfig("Tipo Ref.", "tipoReferencia", 90));
		cols.add(new CellConfig("Pagador", "_pagador", 220));
		cols.add(new CellConfig("Competência", "dataCompetencia", 90));
		cols.add(new CellConfig("Emissão", "dataEmissao", 90));
		cols.add(new CellConfig("ID Contrato", "idContrato", 90));
		cols.add(new CellConfig("Emp. Cobrança", "_nomeEmpCob", 180));
		
		return cols;
	}

	/**
	 * Shared row colouring: the text is set to black, then to red when the transaction is ABERTO
	 * or POR_CONTA and DateUtil.compareOnlyDates of today against its due date returns 1. Rows
	 * past the end of the data are left untouched.
	 */
	public void updateLineRenderer(JTable table, int row, Component comp, boolean isSelected) {
		if(((TableBase)table).getDados().size() <= row) return;

		Transacao transacao = (Transacao) ((TableBase)table).getDados().get(row);
		// Reset first, because a renderer component is reused for other cells and would otherwise
		// keep a previous row's red.
		comp.setForeground(Color.BLACK);

		if (transacao != null && (Transacao.ABERTO.equals(transacao.getSituacao()) || 
												Transacao.POR_CONTA.equals(transacao.getSituacao())) && 
												DateUtil.compareOnlyDates(DateUtil.getSQLDate(), transacao.getDataVencimento()) == 1)
			comp.setForeground(Color.RED);
	}
	
	/**
	 * Nine columns (Nr., Original, Devedor, Dev+Enc, Encargos, Descontos, Vecto., Origem and ID)
	 * get a renderer that calls updateLineRenderer. Valor, +/-, Situação, AC, SCPC/S and the two
	 * date columns get their own rendering, and the rest keep the table default.
	 */
	private void addRenderesTableParcelas() {
		table.getColumn("Nr.").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});
		
		// Vecto. gets a date editor here and its renderer further down.
		table.getColumn("Vecto.").setCellEditor(new DateCellEditor());	
		
		table.getColumn("Original").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});

		table.getColumn("Valor").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column){
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// Rows past the end of the data keep the default rendering.
				if(((TableBase)table).getDados().size() <= row) return comp;
				
				Transacao transacao = (Transacao)((TableBase)table).getDados().get(row);
				if(transacao != null){
					// Text colour follows the operation: blue for RECEITA, red for DESPESA and
					// black otherwise, so this column does not show the overdue red.
					if(Transacao.RECEITA.equals(transacao.getOperacao()))
						comp.setForeground(Color.BLUE);
					else if(Transacao.DESPESA.equals(transacao.getOperacao()))
						comp.setForeground(Color.RED);
					else comp.setForeground(Color.BLACK);
					
					// Refund and credit origins get a yellow background and convention refunds a
					// green one. Every other row is reset to the selection or table background so
					// a reused component does not carry these colours to other rows.
					if(Transacao.REEMBOLSO.equals(transacao.getOrigem()) || Transacao.CREDITO.equals(transacao.getOrigem())){
						comp.setBackground(new Color(255, 255, 153));
					} else if(Transacao.REEMBOLSO_CONVENIO.equals(transacao.getOrigem())){
						comp.setBackground(new Color(169,242,188));
					} else {
						if(isSelected)
							comp.setBackground(table.getSelectionBackground());
						else
							comp.setBackground(table.getBackground());
					}
				}
				return comp;
			};
		});

		table.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
		
		table.getColumn("AC").setCellRenderer(new BooleanCellRenderer());
		
		table.getColumn("SCPC/S").setCellRenderer(new BooleanCellRenderer());
		
		table.getColumn("Devedor").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});
		
		table.getColumn("Dev+Enc").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});
		
		table.getColumn("Encargos").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});

		table.getColumn("Descontos").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});

		table.getColumn("Vecto.").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});

		table.getColumn("Origem").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});

		table.getColumn("+/-").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
				// Rows past the end of the data keep the default rendering.
				if (FrameCadastroAcordoFinanceiroInadimplente.this.table.getDados().size() <= row) return comp;
				Transacao transacao = (Transacao) ((TableBase)tableB).getDados().get(row);
				ImageIcon icon = null;
				// An icon marks transactions that have a responsible party; otherwise the blank
				// icon replaces any icon left over from a previous cell.
				if (transacao.getIdResponsavel() != null) 
					icon = Imagens.getInstance().createIcon("icone-pagador-tabela.png");
				else
					icon = Imagens.getInstance().createIcon("blank.png");
				setIcon(icon);
				setText((String)value);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				// Drawn in bold 16-point SansSerif, in blue when the value is RECEITA and in red
				// for any other string.
				if(value != null && value instanceof String){
					if(Transacao.RECEITA.equals((String)value))
						comp.setForeground(Color.BLUE);
					else
						comp.setForeground(Color.RED);
				}
				return comp;
			};
		});		

		table.getColumn("ID").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				FrameCadastroAcordoFinanceiroInadimplente.this.updateLineRenderer(table, row, comp, isSelected);
				return comp;
			};
		});
		
		table.getColumn("Data SCPC/S").setCellEditor(new DateCellEditor());
		// Plain delegation: these date columns keep the default look without the overdue
		// colouring.
		table.getColumn("Data SCPC/S").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			};
		});
		
		table.getColumn("Data Protestado").setCellEditor(new DateCellEditor());
		table.getColumn("Data Protestado").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			};
		});
	}

	public void resultConsulta(Object obj) {
	}

	/**
	 * Needs idPerfil; each call runs getPanelEmpresaCobranca, which may create a new combo and add
	 * it to the header.
	 */
	public void refreshCampos() {
		if(idPerfil == null) return;
		
		getPanelEmpresaCobranca();
	}

	public Object populaObjeto(Object obj) {
		return null;
	}
	
	/**
	 * Requires at least one selected row. This frame is disposed before the agreement-data frame
	 * opens with the selected transactions and this frame as its parent.
	 */
	@SuppressWarnings("unchecked")
	protected void realizarAcordo(){
		List<Transacao> selecionadas = table.getSelectedItens();
		
		if(Validate.isEmpty(selecionadas)){
			MessagesDialog.informMessage(this, "Selecione ao menos uma transação para fazer o acordo");
		}else{
			dispose();
			new FrameConfig(this, new FrameCadastroDadosAcordo(this, true, (ArrayList<Transacao>) selecionadas));
		}
	}

	/**
	 * After the base state change, the payer and CPF/CNPJ fields are set to state false whatever
	 * state is passed; the null check skips this while the fields do not exist yet.
	 */
	@Override
	public void changeState(boolean state) {
		super.changeState(state);
		
		if (tfPagador == null) 
			return;

		tfPagador.setState(false);
		tfCpf.setState(false);
	}
}
