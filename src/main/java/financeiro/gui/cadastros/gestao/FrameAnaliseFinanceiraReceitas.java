/*
 * Shows a table of monthly revenue analysis values for a chosen consolidated year. Changing the
 * year, regime, quarter or movement-type combo, pressing Carregar, or showing the window calls
 * carregar, which runs carregarDados inside a Loader. carregarDados fetches the rows and builds
 * the column list. It then rebuilds the TableBase, registering a TotalColumnDRE sum for each month
 * and Total column, and swaps the table into panelTable inside a new scroll pane. The Opções menu
 * reprocesses every ConsolidacaoFinanceira of the selected year through MovimentacaoManager, and
 * getTablesToExport hands out whichever table is current.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.components.combo.ComboBoxConsolidacaoAno;
import financeiro.manager.AnaliseFinanceiraManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.gestao.AnaliseFinanceiraReceita;
import financeiro.persistencia.tables.gestao.ConsolidacaoAno;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "analise.financeira.receitas")
public class FrameAnaliseFinanceiraReceitas extends JAbstractFrameCadastro {

	protected Panel panel;

	protected Panel panelFiltros;
	
	protected Panel panelAnalise;
	protected Panel panelTable;
	/**
	 * Replaced by a new instance on every load, so code reading this field sees only the table
	 * built by the latest carregarDados.
	 */
	protected TableBase table;
	
	
	protected ComboBoxConsolidacaoAno tfAno;
	protected Combo tfRegime;
	protected Combo tfTrimestre;
	protected Combo tfTipoMovimento;
	
	protected Botao btCarregar;
	
	public FrameAnaliseFinanceiraReceitas(java.awt.Window window, boolean modal) {
		super(window, modal);
	}

    /**
     * Builds the filters and the result area; the table created here is only a placeholder until
     * carregarDados replaces it.
     */
    public void initComponents() {
		initTelaInfo("Analise Financeira - Receitas","",null);

		table = new TableBase();
		btCarregar = new Botao(this, "Carregar");
		
        panelTable = new Panel();
        panelAnalise = new Panel();

        panelNorth.setVisible(false);
       
        tfAno = new ComboBoxConsolidacaoAno();
        // Each filter combo and the Carregar button reload the table through carregar. A
        // GuiException from starting the loader is only printed.
        tfAno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}				
			}
		});
        
        // Items are "value,label" pairs separated by semicolons; here each regime constant serves
        // as both value and label.
        tfRegime = new Combo(""
        		+DreGerencial.REGIME_CAIXA+","+DreGerencial.REGIME_CAIXA+";"
        		+DreGerencial.REGIME_COMPETENCIA+","+DreGerencial.REGIME_COMPETENCIA+";"
        		+DreGerencial.REGIME_VENCIMENTO+","+DreGerencial.REGIME_VENCIMENTO+";"
				);

        // Value 0 stands for all quarters. carregarDados parses this value with Integer.valueOf,
        // so every item value here must be numeric.
        tfTrimestre = new Combo("0,Todos;1,1 Trimestre;2,2 Trimestre;3,3 Trimestre;4,4 Trimestre;");

        tfTipoMovimento = new Combo();
        // A single space is the value for all movement types.
        tfTipoMovimento.setItens(" ,--Todos--;+,RECEITAS;-,DESPESAS");
        
        tfRegime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}				
			}
		});
        
        
        tfTrimestre.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});

        tfTipoMovimento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});

        

        tfAno.setPreferredSize(new Dimension(100,28));
        tfTrimestre.setPreferredSize(new Dimension(120,28));
        btCarregar.setPreferredSize(new Dimension(100,28));
		
		
        panelTable.setPreferredSize(new Dimension(900,450));
        
        btCarregar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});

		panelCenter.setLayout(new GridBagLayout());

		panel = new Panel();

		panelFiltros = new Panel();
		panelFiltros.setLineBorderTitle("Info. Financeira");
		
        panelFiltros.add(new Label("Ano Consolidado:"), label().line(0).col(0).margin(4));
        panelFiltros.add(tfAno, label().line(0).col(1));
        
        panelFiltros.add(new Label("Regime:"), label().line(0).col(2).margin(4));
        panelFiltros.add(tfRegime, label().line(0).col(3));

        panelFiltros.add(new Label("Trimestre:"), label().line(0).col(4).margin(4));
        panelFiltros.add(tfTrimestre, label().line(0).col(5));

        panelFiltros.add(new Label("Tipo mov.:"), label().line(0).col(6).margin(4));
        panelFiltros.add(tfTipoMovimento, label().line(0).col(7));

        panelFiltros.add(btCarregar, label().line(0).col(10));
        
        
        panel.add(panelFiltros, grid().line(0).col(0).expandHorizontal().fill());

        
		Panel panelResultados = new Panel();
		panelResultados.setLineBorderTitle("Resultados");
        panelResultados.add(panelAnalise, grid().expandAll());
        panel.add(panelResultados, grid().line(1).col(0).margin(0).expandAll().width(2));        

        panelAnalise.add(panelTable, grid().pos(1,0).expandAll().width(10));
        
        panelCenter.add(panel, grid().margin(0).expandAll());
        
		// The inherited south and north panels are hidden, leaving only the filter and result
		// panels in view.
		panelSouth.removeAll();
        panelSouth.setVisible(false);
        
        pack();
    }    
    
	/**
	 * The table is reloaded each time the window is shown; hiding it triggers nothing.
	 */
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		
		try {
			if (b) {
				carregar();
			}
		} catch (GuiException e) {
			e.printStackTrace();
		}			
		
	}

	public void carregar() throws GuiException {
		
		// The Loader is built without an item list, and executaAtividade ignores its argument and
		// simply runs carregarDados.
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				
				carregarDados();
				
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Carregando Resultados...";
			}
			
			public String getMessagesTermino() {
				return null;
			}
		};
		
		loader.execute();
		
		
	}
	
	
	/**
	 * Does nothing until the year combo holds a ConsolidacaoAno that has a year.
	 */
	public void carregarDados() {
		
		ConsolidacaoAno cAno = tfAno.getObject();
		if (cAno == null || cAno.getAno() == null) {
			return;
		}

		// Holds 0 for all quarters or 1 to 4 for a single quarter, as defined by the tfTrimestre
		// items.
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();

		// On a remote or persistence error, findAnaliseFinanceira has already shown the error and
		// returns an empty list, so the table is still rebuilt, just without rows.
		ArrayList<AnaliseFinanceiraReceita> dados = findAnaliseFinanceira(ano, tfRegime.getValue(), trimestre);
		
		ArrayList<CellConfigDRE> columns = new ArrayList<CellConfigDRE>();
		columns.add(new CellConfigDRE("Descriçao", "descricao", 200, null, null));

		
		// Quarter 0 sets all four flags. For example, trimestre 2 keeps only Abr, Mai and Jun,
		// giving five columns: description, three months and Total.
		boolean tri1 = trimestre == 0 || trimestre == 1;
		boolean tri2 = trimestre == 0 || trimestre == 2;
		boolean tri3 = trimestre == 0 || trimestre == 3;
		boolean tri4 = trimestre == 0 || trimestre == 4;
		
		if (tri1) {
			// The ano and mes given to each column feed its TotalColumnDRE. The description column
			// passes nulls and therefore gets no total.
			columns.add(new CellConfigDRE("Jan", "valorJan", 90, ano, 1));
			columns.add(new CellConfigDRE("Fev", "valorFev", 90, ano, 2));
			columns.add(new CellConfigDRE("Mar", "valorMar", 90, ano, 3));
		}
		
		if (tri2) {
			columns.add(new CellConfigDRE("Abr", "valorAbr", 90, ano, 4));
			columns.add(new CellConfigDRE("Mai", "valorMai", 90, ano, 5));
			columns.add(new CellConfigDRE("Jun", "valorJun", 90, ano, 6));
		}
		
		if (tri3) {
			columns.add(new CellConfigDRE("Jul", "valorJul", 90, ano, 7));
			columns.add(new CellConfigDRE("Ago", "valorAgo", 90, ano, 8));
			columns.add(new CellConfigDRE("Set", "valorSet", 90, ano, 9));
		}
		
		if (tri4) {
			columns.add(new CellConfigDRE("Out", "valorOut", 90, ano, 10));
			columns.add(new CellConfigDRE("Nov", "valorNov", 90, ano, 11));
			columns.add(new CellConfigDRE("Dez", "valorDez", 90, ano, 12));
		}

		// Month 13 is passed for the Total column, so its TotalColumnDRE sums getValorMes(13) of
		// each row.
		columns.add(new CellConfigDRE("Total", "valorTotal", 110, ano, 13));
		
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);
		
		table = new TableBase(cols, false) {
			@Override
			public Object getValueAt(int row, int column) {
				AnaliseFinanceiraReceita rec = (AnaliseFinanceiraReceita) table.getRowValue(row);
				if (rec == null) {
					return super.getValueAt(row, column);
				}
				
				String colName = getColumnName(column);
				if ("Descrição".equals(colName)) {
					return rec.getDescricao();
				}

				return super.getValueAt(row, column);
			}
			
			// Cells drawn by this renderer use a bold font on a pale yellow background. Text is
			// red for negative Double values and blue otherwise, including null or non-Double
			// values.
			public ColumnRenderer getColumnRendererTotal() {
				ColumnRenderer rendererTotal = new ColumnRenderer() {
					@Override
					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {
						
						Component comp = super.getTableCellRendererComponent(table,
								value, isSelected, hasFocus, row, column);
						
						Double valor = null;
						if (value instanceof Double) {
							valor = (Double) value;
						}
						
						Color foreground = Color.BLUE;
						if (valor != null && valor < 0d) {
							foreground = Color.RED;
						}
						
						comp.setFont(new Font("SansSerif", Font.BOLD, 13));
						
						comp.setForeground(foreground);

						comp.setBackground(new Color(255,255,160));
						
						return comp;
					}
				};
				return rendererTotal;
			}
		};
		
        table.setEnabled(true);
        // With auto-resize off, columns keep their configured widths (200, 90 or 110), and the
        // scroll pane handles horizontal overflow.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        for (CellConfigDRE col : columns) {
        	// Every column gets the shared cell renderer. Only columns carrying both ano and mes,
        	// meaning the months and Total, get a sum.
        	table.getColumn(col.getNome()).setCellRenderer(getCellRenderer());
        	if (col.ano != null && col.mes != null) {
        		  table.addTotalColumn(col.getNome(), new TotalColumnDRE(col.ano, col.mes));
        	}
        }
        
        table.setDados(dados);
        
        table.updateUI();
		
		// The previous scroll pane is removed first so that repeated loads do not stack tables.
		// Fill BOTH with weights of 1.0 lets the new scroll pane take the whole panel.
		panelTable.removeAll();
		panelTable.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		JScrollPane scroll = new JScrollPane(table);
		// The small preferred size lets the panel's size, not the table's full width, drive the
		// layout, with scroll bars covering the rest.
		scroll.setPreferredSize(new Dimension(100,100));
		panelTable.add(scroll, gbc);
		panelTable.updateUI();
		
	}
	
	/**
	 * Remote and persistence errors are printed and shown in a dialog over the parent window, then
	 * replaced by an empty list so callers always get a non-null result.
	 */
	protected ArrayList<AnaliseFinanceiraReceita> findAnaliseFinanceira(Integer ano, String regime, Integer trimestre) {
		try {
			AnaliseFinanceiraManager om = FacadeFactoryLocal.newInstance(AnaliseFinanceiraManager.class);
			return om.findReceitasForAnaliseFinanceira(ano, null, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(FrameAnaliseFinanceiraReceitas.this.window, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(FrameAnaliseFinanceiraReceitas.this.window, e);
		}
		
		return new ArrayList<AnaliseFinanceiraReceita>();
	}
	

	/**
	 * Shared renderer for all columns. It uses a plain 12-point font and centres text in a column
	 * named OP. The single focused cell, where both the selected row and the selected column
	 * match, gets a light yellow background; other cells get the table's selection or normal
	 * background.
	 */
	public ColumnRenderer getCellRenderer() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				Component comp = super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				

				TableBase tableBase = (TableBase) table;
				AnaliseFinanceiraReceita rec = (AnaliseFinanceiraReceita) tableBase.getRowValue(row);
				// A cell without a row value keeps the look of the default renderer.
				if (rec == null) {
					return comp;
				}
				
				Color backgroundColor = null;
				
				if ("OP".equals(table.getColumnName(column))) {
					setHorizontalAlignment(JLabel.CENTER);
				}
				
				if (table.getSelectedColumn() == column && table.getSelectedRow() == row) {
					comp.setBackground(new Color(255, 255, 208));
				}
				else if (backgroundColor == null) {
					if (isSelected) {
						comp.setBackground(table.getSelectionBackground());
					}
					else {
						comp.setBackground(table.getBackground());
					}
				}
				
				return comp;
			}
		};
		
		return renderer;
	}
	
	/**
	 * Column configuration that also carries its year and month. Both are null for the description
	 * column, and the month is 13 for Total.
	 */
	public class CellConfigDRE extends CellConfig {
		public Integer ano = null;
		public Integer mes = null;
		
		public CellConfigDRE(String nome, String atributo, Integer size, Integer ano, Integer mes) {
			super(nome, atributo, size);
			this.ano = ano;
			this.mes = mes;
		}
	}
	
	
	/**
	 * Sums getValorMes(mes) over all rows, skipping nulls, through soma with the inherited
	 * casasDecimais. When cacheValue is set and a total already exists, that total is returned
	 * without recomputing. For example, month 3 values of 10.5, null and 4.5 give 15.0.
	 */
	public class TotalColumnDRE extends TotalColumnSoma {
		public Integer ano = null;
		public Integer mes = null;
		
		public TotalColumnDRE(Integer ano, Integer mes) {
			this.ano = ano;
			this.mes = mes;
		}

		@Override
		public Double getTotal(ArrayList<Object> dados) {
			
			if (total != null && cacheValue) {
				return total;
			}
			
			// Resetting to zero before the loop keeps a recomputation from adding onto the
			// previous result.
			total = 0d;
			
			for (Object object : dados) {
				
				// Every row must be an AnaliseFinanceiraReceita, or the cast throws
				// ClassCastException.
				AnaliseFinanceiraReceita rec = (AnaliseFinanceiraReceita) object;
				
				Double valor = rec.getValorMes(mes);
				if (valor == null) {
					continue;
				}

				total = soma(total, valor, casasDecimais);
				
			}

			return total;
		}
		
	}

	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		// The menu builder calls back into createMenu, so a subclass can override createMenu to
		// change the items.
		return new AbstractMenuPersonalizado(this, jMenuBar1) {
			public void constructMenu() {
				createMenu(this);
			}
		};
	}

	protected void createMenu(AbstractMenuPersonalizado menu) {

	    menu.addMenu("Relatórios", 'R');
	    menu.addMenuItem("DRE Anual", "", new IAction(this, false) {
			public void execute(Window window, Object objeto) {
				reportDreAnual();
			}
		});
	    
	    
        menu.addMenu("Opções", 'O');
        menu.addMenuItem("Processar dados consolidação", "", new IAction(this, false) {
			public void execute(Window window, Object objeto) {
				processarDadosConsolidacao();
			}
		});

	}
	
	/**
	 * Reprocesses every ConsolidacaoFinanceira of the selected year after a Sim/Não confirmation.
	 * The lookup uses an example object with only ano set, and the Loader sends each id to
	 * processarDados2 with the session user.
	 */
	private void processarDadosConsolidacao() {
		
		final ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null) {
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this
				,"Processar dados","Deseja re-processar os dados das consolidações do periodo selecionado?")) {
			return;
		}
		
		
		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setAno(ano.getAno());
		
		ArrayList<ConsolidacaoFinanceira> cons = null;
		try {
			cons = with().findByOthersFields(cf, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		// A failed lookup has only been printed, and it ends the process here with no message.
		if (cons == null) {
			return;
		}

		Loader loader = new Loader(this, cons) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ConsolidacaoFinanceira con = (ConsolidacaoFinanceira) obj;
					
					(with(MovimentacaoManager.class)).processarDados2(
							con.getIdConsolidacaoFinanceira(), Session.getUsuario());
					
					
				} catch (Exception e) {
					// An error on one consolidation is shown in a dialog and caught inside
					// executaAtividade, so it does not reach the Loader.
					e.printStackTrace();
					MessagesDialog.showException(FrameAnaliseFinanceiraReceitas.this.window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return descContador(index);
			}
			
			@Override
			public void finish() {
			}
		};
		
		loader.execute();

		
	}

	public void reportDreAnual() {

		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null) {
			return;
		}
		
	}
    
	public void resultConsulta(Object obj) {}
	public void refreshCampos() {}
	public Object populaObjeto(Object obj) {
		return null;
	}
	
	@Override
	protected void sobreEsteRegistro() {
	}
	
	/**
	 * Returns a one-element list with the table current at call time, which is the placeholder
	 * from initComponents until the first load has run.
	 */
	@Override
	protected ArrayList<TableBase> getTablesToExport() {
		ArrayList<TableBase> tables = new ArrayList<TableBase>(0);
		tables.add(table);
		return tables;
	}


}
