/*
 * Lists the chart-of-accounts records (PlanoConta) of the session organization's client in a table
 * and lets the user add, edit, remove, activate, deactivate and batch-change them. initComponents
 * builds the grid, the action buttons, a text filter and a status combo, then calls refreshCampos,
 * which turns both filters into a WHERE clause and reloads the table from ObjectManager. Button,
 * double-click and menu actions each end by calling refreshCampos, directly or through a callback,
 * so the grid shows the stored state after a change. Edits typed into the four "C." columns are
 * saved at once by the anonymous TableBase built in createTable, with no reload afterwards.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaGrupoContabil;
import financeiro.gui.consultas.FrameConsultaGrupoContas;
import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.persistencia.tables.GrupoContabil;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.dre.GrupoContas;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.query.QueryUtil;

/**
 * Declares the form-level permission key; each button below receives its own key string in its
 * Botao constructor.
 */
@Permissao(type = "FORM", value = "plano.conta.controle")
public class FrameCadastroPlanoContaControle extends JAbstractFrameCadastro {

	/**
	 * Holds the rows that refreshCampos loads; the renderers, the edit rules and every action cast
	 * its rows to PlanoConta.
	 */
	protected TableBase	table;
	private Botao		btAdicionar;
	private Botao		btRemover;
	private Botao		btEditar;
	protected Botao		btInativar;
	protected Botao		btAtivar;
	
	/**
	 * Status filter; an empty selected value adds no status clause in refreshCampos.
	 */
	private Combo tfStatus;
	/**
	 * Free-text filter; Enter in the field or F5 anywhere in the window reloads the grid.
	 */
	protected TextField tfConsultar;

	public FrameCadastroPlanoContaControle(Window owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * Has no body, so a lookup result passed here changes nothing in this form.
	 */
	public void resultConsulta(Object obj) {

	}

	public void initComponents() {
		setPreferredSize(new Dimension(850, 450));
		initTelaInfo("Cadastro de Plano de Conta - Controle", "Informe os planos de conta...", "plano_conta_40.png");

		tfStatus = new Combo();
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo;,Todos");

		JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		
		table = createTable();
		// Column widths from createTable add up to 1365 pixels
		// (110+400+60+30+35+150+150+60+50+4×80), more than the 850-pixel form, so auto-resize is
		// off and the grid scrolls sideways instead of squeezing the columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// One renderer instance is shared by seven columns; it finds the row object through
		// getDados().get(row), so the grid's row index must match the index in the loaded data
		// list.
		ColumnRenderer cr = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				String colName = table.getColumnName(column);
				PlanoConta pc = (PlanoConta)((TableBase)table).getDados().get(row);
				
				if("Plano de Conta".equals(colName)) {
					//retorna a descrição identada pelo nível do código
					TextField text = new TextField();
					text.setBorder(null);
					if (isSelected) {
			            text.setBackground(table.getSelectionBackground());
			        } else {
			            text.setBackground(table.getBackground());
			        }
					// Indent depth is the number of dots in the code: "1.02.003" keeps only its
					// two dots, giving 2 × 5 = 10 spaces before the description.
					int charCount = pc.getCodigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for(int i=0;i<charCount;i++) {
						strTab = strTab + "     ";
					}
					text.setFont(new Font("SansSerif", Font.PLAIN, 12));
					// Synthetic accounts are shown in bold, all others in plain text.
					if(pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta())) {
						text.setFont(new Font("SansSerif", Font.BOLD, 12));
					}
					text.setValue(strTab+pc.getDescricao());
					return text;
				}
				
				// Other columns use the default component; the font is set to plain on every call
				// so bold from an earlier synthetic row cannot carry over if that component is
				// reused.
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				if(pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta())) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}
				return comp;
			}
		};

		// These names must match the CellConfig titles in createTable exactly, or JTable.getColumn
		// throws IllegalArgumentException. Natureza and the four "C." columns keep their default
		// renderers.
		table.getColumn("Código").setCellRenderer(cr);
		table.getColumn("Plano de Conta").setCellRenderer(cr);
		table.getColumn("Operação").setCellRenderer(cr);
		table.getColumn("Tipo").setCellRenderer(cr);
		table.getColumn("ID").setCellRenderer(cr);
		table.getColumn("Grupo Contábil").setCellRenderer(cr);
		table.getColumn("Grupo de Contas").setCellRenderer(cr);
		
		table.getColumn("Status").setCellRenderer(new StatusCellRenderer());
		
		// A double-click follows the same path as the Editar button.
		table.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				editar();
			}
		});

		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// The label and the five buttons share these constraints with relative gridx, so they take
		// cells 0 to 5 in the order they are added.
		gbc.insets = new Insets(0, 4, 0, 4);
		panel2.add(new JLabel("Lista dos planos de conta: "), gbc);

		btAdicionar = new Botao(this, "Adicionar", "", 'A', "plano.conta.adicionar");
		panel2.add(btAdicionar, gbc);
		btAdicionar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionar();
			}
		});

		btEditar = new Botao(this, "Editar", "", 'E', "plano.conta.editar");
		panel2.add(btEditar, gbc);
		btEditar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editar();
			}
		});

		btRemover = new Botao(this, "Remover", "", 'I', "plano.conta.remover");
		panel2.add(btRemover, gbc);
		btRemover.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remover();
			}
		});
		
		btInativar = new Botao(this, "Inativar", "", 'I', "centro.custo.inativar");
		panel2.add(btInativar, gbc);
		btInativar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				inativar();
			}
		});

		btAtivar = new Botao(this, "Ativar", "", 't', "centro.custo.ativar");
		panel2.add(btAtivar, gbc);
		btAtivar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ativar();
			}
		});

		ActionListener actionPesquisar = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshCampos();
			}
		};
		tfConsultar = new TextField();
		tfConsultar.setPlaceHolder("filtre os planos de conta");
		tfConsultar.addActionListener(actionPesquisar);
		KeyStroke key = KeyStroke.getKeyStroke("F5");
		// WHEN_IN_FOCUSED_WINDOW makes F5 reload from anywhere in the window, not only while the
		// filter field has focus.
		tfConsultar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "refresh_pesquisa");
		tfConsultar.getActionMap().put("refresh_pesquisa", new AbstractAction("refresh_pesquisa") {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshCampos();
			}
		});
		gbc = new GridBagConstraints();
		gbc.ipadx = 300;
		gbc.gridy = 0;
		// Column 6 is the first free cell after the label and the five buttons; ipadx adds 300
		// pixels of width to the field.
		gbc.gridx = 6;
		panel2.add(tfConsultar, gbc);

		/**
		 * Combo Status
		 */
		tfStatus.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// This listener is registered only after setItens and after tfConsultar exists, so
				// filling the combo cannot call refreshCampos while tfConsultar is still null.
				refreshCampos();
			}
		});
		gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 7;
		panel2.add(tfStatus, gbc);

		panel1.add(new Scroll(table), BorderLayout.CENTER);
		
		// panelCenter holds two rows: the toolbar at row 0, anchored left, and the table at row 1,
		// which gets all spare space through its weights and BOTH fill.
		panelCenter.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 4, 5, 4);
		panelCenter.add(panel2, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 4, 5, 4);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridy = 1;
		panelCenter.add(panel1, gbc);
		
		panelSouth.setVisible(false);
		
		// First load, so the grid is filled when the form opens.
		refreshCampos();
	}

	private TableBase createTable() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Código", "codigo", 110));
		columns.add(new CellConfig("Plano de Conta", "descricao", 400));
		columns.add(new CellConfig("Operação", "operacao", 60));
		columns.add(new CellConfig("Tipo", "tipoConta", 30));
		columns.add(new CellConfig("ID", "idPlanoConta", 35));
		columns.add(new CellConfig("Grupo Contábil", "_grupoContabil", 150));
		columns.add(new CellConfig("Grupo de Contas", "_grupoContas", 150));
		columns.add(new CellConfig("Natureza", "natureza", 60));
		columns.add(new CellConfig("Status", "status", 50));
		
		// The four "C." columns pass an extra true flag; they are also the only columns whose
		// editability this table's isCellEditable decides itself.
		columns.add(new CellConfig("C. Resultado", "contaResultado", 80, true));
		columns.add(new CellConfig("C. Ativo", "contaAtivo", 80, true));
		columns.add(new CellConfig("C. Passivo", "contaPassivo", 80, true));
		columns.add(new CellConfig("C. Adiantamento", "contaAdiantamento", 80, true));
		

		return new TableBase(columns, false) {
			@Override
	        public boolean isCellEditable(int row, int column) {
				// Reads the row through the outer table field; a row with no object cannot be
				// edited.
				PlanoConta pc = (PlanoConta)table.getRowValue(row);
				if(pc == null) return false;
				String colName = table.getColumnName(column);
				
				// Editability follows natureza: C. Resultado for DESPESA, RECEITA or PATRIMONIO;
				// C. Ativo only for RECEITA; C. Passivo only for DESPESA; C. Adiantamento for
				// DESPESA or RECEITA. A PASSIVO row therefore has none of the four editable.
				if("C. Resultado".equals(colName)) {
					if(PlanoConta.DESPESA.equals(pc.getNatureza()) || PlanoConta.RECEITA.equals(pc.getNatureza()) || PlanoConta.PATRIMONIO.equals(pc.getNatureza())) {
						return true;
					}
					return false;
				}else if("C. Ativo".equals(colName)) {
					if(PlanoConta.RECEITA.equals(pc.getNatureza())) {
						return true;
					}
					return false;
				}else if("C. Passivo".equals(colName)) {
					if(PlanoConta.DESPESA.equals(pc.getNatureza())) {
						return true;
					}
					return false;
				}else if("C. Adiantamento".equals(colName)) {
					if(PlanoConta.DESPESA.equals(pc.getNatureza()) || PlanoConta.RECEITA.equals(pc.getNatureza())) {
						return true;
					}
					return false;
				}
				return super.isCellEditable(row, column);
			}
			
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				
				// A null value stops here without touching or saving the row.
				if(aValue == null) return;
				
				PlanoConta pc = (PlanoConta)table.getRowValue(row);
				if(pc == null) return;
				String colName = table.getColumnName(column);
				
				// The natureza checks from isCellEditable are repeated here; when a value is
				// refused the user sees a message and that field is left as it was.
				if("C. Resultado".equals(colName)) {
					if(PlanoConta.DESPESA.equals(pc.getNatureza()) || PlanoConta.RECEITA.equals(pc.getNatureza()) || PlanoConta.PATRIMONIO.equals(pc.getNatureza())) {
						pc.setContaResultado(String.valueOf(aValue));
					}else {
						MessagesDialog.informMessage(FrameCadastroPlanoContaControle.this, "Não é possível aidcionar uma conta resultado para um plano de conta de natureza "+pc.getNatureza());
						aValue = "";
					}
				}else if("C. Ativo".equals(colName)) {
					if(PlanoConta.RECEITA.equals(pc.getNatureza())) {
						pc.setContaAtivo(String.valueOf(aValue));
					}else {
						MessagesDialog.informMessage(FrameCadastroPlanoContaControle.this, "Não é possível aidcionar uma conta ativo para um plano de conta de natureza "+pc.getNatureza());
						aValue = "";
					}
				}else if("C. Passivo".equals(colName)) {
					if(PlanoConta.DESPESA.equals(pc.getNatureza())) {
						pc.setContaPassivo(String.valueOf(aValue));
					}else {
						MessagesDialog.informMessage(FrameCadastroPlanoContaControle.this, "Não é possível aidcionar uma conta passivo para um plano de conta de natureza "+pc.getNatureza());
						aValue = "";
					}
				}else if("C. Adiantamento".equals(colName)) {
					if(PlanoConta.DESPESA.equals(pc.getNatureza()) || PlanoConta.RECEITA.equals(pc.getNatureza())) {
						pc.setContaAdiantamento(String.valueOf(aValue));
					}else {
						MessagesDialog.informMessage(FrameCadastroPlanoContaControle.this, "Não é possível aidcionar uma conta adiantamento para um plano de conta de natureza "+pc.getNatureza());
						aValue = "";
					}
				}
				
				// The save runs for every non-null edit, whichever branch ran above.
				try {
					// A row with no id is inserted and setDadosBasicos gets true; an existing row
					// is updated and gets false.
					if(pc.getIdPlanoConta() == null) {
						pc.setDadosBasicos(Session.getUsuario(), true);
						with().insert(pc, Session.getUsuario());
					}else {
						pc.setDadosBasicos(Session.getUsuario(), false);
						with().update(pc, Session.getUsuario());
					}
				}catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPlanoContaControle.this, e);
				}
			}
		};
	}

	protected void consultar() {
		// Opens the plan lookup as a modal frame; its result goes to resultConsulta, which has no
		// body.
		FrameConsultaPlanoConta frame = new FrameConsultaPlanoConta(this, true);
		new FrameConfig(this, frame);
	}

	/**
	 * Activates only selected rows whose status is INATIVO; other rows are skipped. Each row is
	 * saved on its own, so a failure on one does not stop the rest. A RemoteException is only
	 * printed, while a GenericException is also shown in a dialog.
	 */
	public void ativar() {
		ArrayList<PlanoConta> al = table.getSelectedItens();
		for (PlanoConta cc : al) {
			if("INATIVO".equals(cc.getStatus())) {
				cc.setStatus("ATIVO");
				try {
					ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
					om.update(cc, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
				
			}
		}
		refreshCampos();
	}
	
	/**
	 * Mirror of ativar: only ATIVO rows become INATIVO, each saved separately, followed by one
	 * reload at the end.
	 */
	public void inativar() {
		ArrayList<PlanoConta> al = table.getSelectedItens();
		for (PlanoConta cc : al) {
			if("ATIVO".equals(cc.getStatus())) {
				cc.setStatus("INATIVO");
				try {
					ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
					om.update(cc, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
			}
		}
		refreshCampos();
	}
	
	/**
	 * Gives other tables the same bold-for-synthetic styling without indentation. The target table
	 * must be a TableBase whose data list holds PlanoConta objects in grid row order.
	 */
	public static ColumnRenderer getColumnRendererPlanoConta() {
		final ColumnRenderer cr = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				PlanoConta pc = (PlanoConta)((TableBase)table).getDados().get(row);
				
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				if(pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta())) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}
				return comp;
			}
		};

		return cr;
	}
	
	protected void adicionar() {
		FrameCadastroPlanoConta fc = new FrameCadastroPlanoConta(this, true);
		PlanoConta pcSelect = (PlanoConta)table.getOnlySelectedItem();
		PlanoConta pc = new PlanoConta();
		if(pcSelect != null) {
			// The selected code plus a dot is used as a starting value for a child account: with
			// "1.02" selected, the new code begins as "1.02." and copies its operacao. With
			// nothing selected the form opens blank.
			pc.setCodigo(pcSelect.getCodigo()+".");
			pc.setOperacao(pcSelect.getOperacao());
		}
		fc.setObjeto(pc);
		// The edit form is built as modal, so the reload below runs once the dialog returns.
		GuiSecurity.show(this, fc);

		refreshCampos();
	}

	protected void editar() {
		// Returns quietly when getOnlySelectedItem gives null; the row object itself, not a copy
		// made here, is handed to the edit form.
		PlanoConta pc = (PlanoConta)table.getOnlySelectedItem();
		if(pc == null) return;
		FrameCadastroPlanoConta fc = new FrameCadastroPlanoConta(this, true);
		fc.setObjeto(pc);
		GuiSecurity.show(this, fc);

		refreshCampos();
	}

	protected void remover() {
		// The selection is read before the confirmation dialog; declining stops before anything is
		// deleted.
		final ArrayList<PlanoConta> al = table.getSelectedItens();

		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja remover os planos de contas selecionados?")) {
			return;
		}

		// The delete runs inside a Loader, and the reload is placed in finish so it runs when the
		// Loader completes.
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with().deleteAll(al, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo...";
			}

			@Override
			public void finish() {
				refreshCampos();
			}
		};
		loader.execute();
	}

	public Object populaObjeto(Object obj) {
		// Returns null; this form saves through its actions, not through a populated object.
		return null;
	}

	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		// Builds two menus: Relatórios with the report item, and Opções with a submenu of five
		// natureza values plus the two batch group changes.
		return new AbstractMenuPersonalizado(this, this.getJMenuBar()) {
			public void constructMenu() {
				addMenu("Relatórios", 'R');
				addMenuItem("Planos de Conta", "plano.conta.relatorio", new IAction(FrameCadastroPlanoContaControle.this, true) {
					public void execute(Window window, Object objeto) {
						emitirRelatorio();
					}
				});
				
				addMenu("Opções", 'O');
				JMenu alterarNatureza = new JMenu("Alterar natureza em lote");
				alterarNatureza.setVisible(true);
				alterarNatureza.setMnemonic('a');
				// addSubMenuItem returns the submenu, so it is reassigned after each item and then
				// attached to menu once all five are added.
				alterarNatureza = addSubMenuItem(alterarNatureza, "RECEITA", "", new IAction(FrameCadastroPlanoContaControle.this, true) {
					public void execute(Window window, Object objeto) {
						alterarNatureza(PlanoConta.RECEITA);
					}
				});
				alterarNatureza = addSubMenuItem(alterarNatureza, "DESPESA", "", new IAction(FrameCadastroPlanoContaControle.this, true) {
					public void execute(Window window, Object objeto) {
						alterarNatureza(PlanoConta.DESPESA);
					}
				});
				alterarNatureza = addSubMenuItem(alterarNatureza, "ATIVO", "", new IAction(FrameCadastroPlanoContaControle.this, true) {
					public void execute(Window window, Object objeto) {
						alterarNatureza(PlanoConta.ATIVO);
					}
				});
				alterarNatureza = addSubMenuItem(alterarNatureza, "PASSIVO", "", new IAction(FrameCadastroPlanoContaControle.this, true) {
					public void execute(Window window, Object objeto) {
						alterarNatureza(PlanoConta.PASSIVO);
					}
				});
				alterarNatureza = addSubMenuItem(alterarNatureza, "PATRIMONIO", "", new IAction(FrameCadastroPlanoContaControle.this, true) {
					public void execute(Window window, Object objeto) {
						alterarNatureza(PlanoConta.PATRIMONIO);
					}
				});
				menu.add(alterarNatureza);
				menu.setVisible(true);
				
				addMenuItem("Alterar Grupo Contábil lote", null, new IAction(FrameCadastroPlanoContaControle.this, true) {
					public void execute(Window window, Object objeto) {
						alterarGrupoContabil();
					}
				});
				
				addMenuItem("Alterar Grupo Contas lote", null, new IAction(FrameCadastroPlanoContaControle.this, true) {
					public void execute(Window window, Object objeto) {
						alterarGrupoContas();
					}
				});
				
			}
		};
	}
	
	public void emitirRelatorio() {
		// The report gets an empty parameter map.
		Map par = new HashMap();
		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, "relPlanoConta.jasper");
	}

	@Override
	protected void sobreEsteRegistro() {};
	
	/**
	 * Sets the chosen natureza on every selected row and saves each row separately. The "C."
	 * fields already stored on a row are left unchanged, even when the new natureza would not
	 * allow editing them.
	 */
	public void alterarNatureza(String natureza) {
		ArrayList<PlanoConta> al = table.getSelectedItens();
		for (PlanoConta pc : al) {
			try {
				pc.setNatureza(natureza);
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				om.update(pc, Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
		refreshCampos();
	}
	
	public void refreshCampos() {
		// The where clause starts with " 1=1 " so each filter can be appended as "and ...". With
		// Inativo chosen and the text field empty, it becomes " 1=1  and pc.status = 'INATIVO'".
		String where = " 1=1 ";
		// An example object carrying only the client id of the session organization is passed to
		// findByOthersFields together with the where clause.
		PlanoConta pc = new PlanoConta();
		pc.setIdCliente(Session.getOrganizacao().getIdCliente());
		if(!Validate.isNullOrEmpty(tfConsultar.getValue())) {
			where += QueryUtil.getFieldsToWhereSearch(new String[] { "pc.descricao", "pc.indice", "pc.id_plano_conta", "pc.codigo" }, tfConsultar.getValue());
		}
		if(!Validate.isNullOrEmpty(tfStatus.getValue())) {
			where += " and pc.status = '" + tfStatus.getValue() + "'";
		}
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			// Results are ordered by indice, and the grid's data is replaced as a whole.
			ArrayList al = om.findByOthersFields(pc, Session.getUsuario(), where, "indice", null);
			table.setDados(al);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	private void alterarGrupoContabil() {
		// The selection is captured before the lookup opens, so the batch change applies to the
		// rows selected at that moment.
		final ArrayList<PlanoConta> dados = table.getSelectedItens();
		FrameConsultaGrupoContabil fc = new FrameConsultaGrupoContabil(this, true, new IResultConsulta<GrupoContabil>() {
			@Override
			public void resultConsulta(GrupoContabil gc) {
				// Nothing is changed unless a group with an id was picked.
				if(gc != null && gc.getIdGrupoContabil() != null) {
					// Each row is updated separately, and a failure is shown to the user before
					// the loop moves on to the next row.
					for(PlanoConta pc : dados) {
						try {
							pc.setIdGrupoContabil(gc.getIdGrupoContabil());
							pc.setDadosBasicos(Session.getUsuario(), false);
							with().update(pc, Session.getUsuario());
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (GenericException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroPlanoContaControle.this, e);
						}
					}
					refreshCampos();
				}
			}
		});
		fc.setModal(true);
		// The search runs before the lookup is shown, so its list is already filled when it opens.
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(window, fc);
	}
	
	/**
	 * Same flow as alterarGrupoContabil, applied to the DRE account group field. Rows are updated
	 * one by one, and the grid reloads only when a group with an id was chosen.
	 */
	private void alterarGrupoContas() {
		final ArrayList<PlanoConta> dados = table.getSelectedItens();
		FrameConsultaGrupoContas fc = new FrameConsultaGrupoContas(this, true, new IResultConsulta<GrupoContas>() {
			@Override
			public void resultConsulta(GrupoContas gc) {
				if(gc != null && gc.getIdGrupoContas() != null) {
					for(PlanoConta pc : dados) {
						try {
							pc.setIdGrupoContas(gc.getIdGrupoContas());
							pc.setDadosBasicos(Session.getUsuario(), false);
							with().update(pc, Session.getUsuario());
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (GenericException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroPlanoContaControle.this, e);
						}
					}
					refreshCampos();
				}
			}
		});
		fc.setModal(true);
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(window, fc);
	}

}
