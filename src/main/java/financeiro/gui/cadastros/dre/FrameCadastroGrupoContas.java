/*
 * A Swing form that manages the groups of accounts for a results statement and links
 * chart-of-account entries to each group. The upper table lists the groups of the session's
 * client, and selecting one loads two lower tables: accounts already linked to it and accounts
 * still available. The << and >> buttons move selected analytic accounts between those tables by
 * setting or clearing each account's group id on the server, then reload both tables. New, edit
 * and remove act on the group list through a FrameCadastroGrupoContasNovo editor or a confirmed
 * delete, and the group list is reloaded afterwards.
 */
package financeiro.gui.cadastros.dre;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroGrupoContasNovo;
import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.GrupoContas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.chooser.ColorComponent;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@SuppressWarnings( { "serial", "rawtypes" })
@Permissao( type = "FORM", value = "grupo.contas.cadastro" )
public class FrameCadastroGrupoContas extends JAbstractFrameCadastro {

	// Widgets for the upper area: the group table and the buttons that create, edit and remove
	// groups.
	private Panel panel;
	private Panel panelGrupos;
	private TableBase tableGrupos;
	private Scroll scrollGrupos;
	private Botao btNovoGrupo;
	private Botao btEditarGrupo;
	private Botao btRemoverGrupo;

	// Widgets for the lower area: linked and available account tables, plus the << and >> buttons
	// between them.
	private Panel panelPlanosVinculados;
	private TableBase tablePlanosVinculados;
	private Scroll scrollPlanosVinculados;
	private Panel panelPlanosDisponiveis;
	private TableBase tablePlanosDisponiveis;
	private Scroll scrollPlanosDisponiveis;
	private Botao btSelecionar;
	private Botao btRemover;

	// listarGrupos dereferences all three tables, so initComponents must already have built them
	// when this line runs.
	public FrameCadastroGrupoContas(Window window, boolean modal) {
		super(window, modal);
		listarGrupos();
	}

	@Override
	public void resultConsulta(Object obj) {
	}

	@Override
	public void initComponents() {
		this.initTelaInfo("Grupo de Contas - Demonstrativo",
				"Informe a configuração dos grupos de contas para demonstrativo...", "grupo_contas_40.png");
		panel = new Panel();

		panelGrupos = new Panel("Grupos de Contas");
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// The header strings double as column keys: "Grupo", "Calculado" and "Rel." are looked up
		// by name below, so renaming a header means changing those lookups too.
		columns.add(new CellConfig("Ord", "ordem", 110));
		columns.add(new CellConfig("OP", "operacao", 50));
		columns.add(new CellConfig("Sigla", "sigla", 60));
		columns.add(new CellConfig("Grupo", "descricao", 400));
		columns.add(new CellConfig("Calculado", "calculado", 110));
		columns.add(new CellConfig("Indicador", "indicador", 130));
		columns.add(new CellConfig("Rel.", "apresentarNosRelatorios", 110));
		tableGrupos = new TableBase(columns, true);
		// A double click on a group row opens the same editor as the Editar button.
		tableGrupos.addMouse2Click(new IChangeSelection() {
			public void onChangeSelection() {
				editarGrupo();
			}
		});
		// Every selection change reloads both account tables for the newly selected group.
		tableGrupos.addItemChangeSelection(new IChangeSelection() {
			public void onChangeSelection() {
				carregarPlanos();
			}
		});
		// Indents each group name by its depth and paints it bold in the group's own colour; rows
		// with no group or no ordem keep the default rendering.
		tableGrupos.addCellRenderer("Grupo", new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				GrupoContas gc = (GrupoContas) tableGrupos.getRowValue(row);
				if (gc == null || gc.getOrdem() == null) {
					return comp;
				}
				TextField text = new TextField();
				text.setBorder(null);
				if (isSelected) {
					text.setBackground(table.getSelectionBackground());
				} else {
					text.setBackground(table.getBackground());
				}
				// indent the description by the group's depth (number of dots in the order)
				int charCount = gc.getOrdem().replaceAll("[^.]", "").length();
				String strTab = "";
				for (int i = 0; i < charCount; i++) {
					strTab += "     ";
				}
				text.setValue(strTab + gc.getDescricao());
				// The TextField is never returned; only its value is copied onto this renderer's
				// text.
				this.setText(text.getValue());
				// A group with no colour, or an empty one, falls back to black text.
				if (gc.getCor() != null && !gc.getCor().isEmpty()) {
					comp.setForeground(ColorComponent.getColorByCor(gc.getCor()));
				} else {
					comp.setForeground(Color.BLACK);
				}
				comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				return comp;
			}
		});
		tableGrupos.getColumn("Calculado").setCellRenderer(new BooleanCellRenderer());
		tableGrupos.getColumn("Rel.").setCellRenderer(new BooleanCellRenderer());
		tableGrupos.setAutoresizeOff();
		scrollGrupos = new Scroll(tableGrupos);
		scrollGrupos.setPreferredSize(250, 200);
		panelGrupos.add(scrollGrupos, this.grid().expandAll());

		btNovoGrupo = new Botao(this, "Novo Grupo");
		btNovoGrupo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				novoGrupo();
			}
		});
		btEditarGrupo = new Botao(this, "Editar");
		btEditarGrupo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editarGrupo();
			}
		});
		btRemoverGrupo = new Botao(this, "Remover");
		btRemoverGrupo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removerGrupo();
			}
		});
		Panel panelButtonsGrupo = new Panel();
		panelButtonsGrupo.add(btNovoGrupo);
		panelButtonsGrupo.add(btEditarGrupo);
		panelButtonsGrupo.add(btRemoverGrupo);
		panelGrupos.add(panelButtonsGrupo, this.grid().line(1).west());
		// The groups panel spans the three cells used below by the linked table, the arrow buttons
		// and the available table.
		panel.add(panelGrupos, this.grid().pos(0, 0).fill().width(3).expandAll());

		panelPlanosVinculados = new Panel("Planos Vinculados");
		tablePlanosVinculados = createTablePlanoConta();
		tablePlanosVinculados.setAutoresizeOff();
		scrollPlanosVinculados = new Scroll(tablePlanosVinculados);
		scrollPlanosVinculados.setPreferredSize(450, 300);

		panelPlanosVinculados.add(scrollPlanosVinculados, this.grid().expandAll());
		panel.add(panelPlanosVinculados, this.grid().pos(1, 0).expandAll());

		panelPlanosDisponiveis = new Panel("Planos Disponíveis");
		tablePlanosDisponiveis = createTablePlanoConta();
		scrollPlanosDisponiveis = new Scroll(tablePlanosDisponiveis);
		scrollPlanosDisponiveis.setPreferredSize(450, 300);
		tablePlanosDisponiveis.setAutoresizeOff();

		panelPlanosDisponiveis.add(scrollPlanosDisponiveis, this.grid().expandAll());
		panel.add(panelPlanosDisponiveis, this.grid().pos(1, 2).expandAll());

		// << links the selected available accounts to the group, and >> unlinks the selected
		// linked ones.
		btSelecionar = new Botao(this, "<<");
		btSelecionar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selecionarPlano();
			}
		});
		btSelecionar.setPreferredSize(new Dimension(40, 40));
		btRemover = new Botao(this, ">>");
		btRemover.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerPlano();
			}
		});
		btRemover.setPreferredSize(new Dimension(40, 40));
		Panel panelButtons = new Panel();
		panelButtons.add(btSelecionar, this.grid().line(0));
		panelButtons.add(btRemover, this.grid().line(1));
		panel.add(panelButtons, this.grid().pos(1, 1));

		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, this.grid().margin(5).expandAll());
		panelSouth.setVisible(false);
		// refreshCampos is empty in this form, so this call changes nothing.
		this.refreshCampos();
	}

	// Does nothing unless getOnlySelectedItem returns a group; after the editor, the group list is
	// reloaded, which also clears both account tables.
	protected void editarGrupo() {
		GrupoContas grupo = (GrupoContas) tableGrupos.getOnlySelectedItem();
		if (grupo == null)
			return;
		FrameCadastroGrupoContasNovo fc = new FrameCadastroGrupoContasNovo(this, true, grupo);
		new FrameConfig(this, fc);
		listarGrupos();
	}

	// Asks for confirmation first; whether the delete succeeds or shows an error, the group list
	// is reloaded.
	protected void removerGrupo() {
		GrupoContas grupo = (GrupoContas) tableGrupos.getOnlySelectedItem();
		if (grupo == null)
			return;
		if (!MessagesDialog.confirmMessage(this, "Remover Grupo", "Deseja remover o grupo selecionado?")) {
			return;
		}
		try {
			this.with().delete(grupo, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		listarGrupos();
	}

	protected void novoGrupo() {
		// The editor is built without an object and then given a fresh GrupoContas through
		// setObjeto below.
		FrameCadastroGrupoContasNovo fc = new FrameCadastroGrupoContasNovo(this, true, null);
		GrupoContas gcSelect = (GrupoContas) tableGrupos.getOnlySelectedItem();
		GrupoContas gc = new GrupoContas();
		if (gcSelect != null && gcSelect.getOrdem() != null) {
			// A new group started with a group selected becomes its child: ordem "1.2" is
			// pre-filled as "1.2.". With no selection, or a selected group without ordem, ordem
			// stays unset.
			gc.setOrdem(gcSelect.getOrdem() + ".");
		}
		fc.setObjeto(gc);
		new FrameConfig(this, fc);
		listarGrupos();
	}

	// Shared renderer that shows synthetic accounts in bold and all others in plain text. It reads
	// the row straight from the TableBase data list, so it suits only tables whose data holds
	// PlanoConta objects.
	public static ColumnRenderer getColumnRendererPlanoConta() {
		ColumnRenderer cr = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				PlanoConta pc = (PlanoConta) ((TableBase) table).getDados().get(row);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				if (pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta())) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}
				return comp;
			}
		};
		return cr;
	}

	// Does nothing; each group and account action writes its own change to the server.
	@Override
	public void salvar() {
	}

	@Override
	public void refreshCampos() {
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	@Override
	protected void sobreEsteRegistro() {
		super.sobreEsteRegistro();
	}

	// Unlinks each selected linked account that is analytic; synthetic ones are skipped without
	// notice. Each account is re-read by primary key before its group id is cleared, so the update
	// sends the server's current copy. A failure is shown for that account and the loop continues
	// with the next one.
	protected void removerPlano() {
		GrupoContas grupo = (GrupoContas) tableGrupos.getOnlySelectedItem();
		if (grupo == null)
			return;
		ArrayList<PlanoConta> planos = tablePlanosVinculados.getSelectedItens();
		for (PlanoConta pc : planos) {
			if (PlanoConta.ANALITICA.equals(pc.getTipoConta())) {
				try {
					pc = this.with().findByOnlyPrimaryKey(pc, Session.getUsuario());
					if (pc != null) {
						pc.setIdGrupoContas(null);
						pc.setDadosBasicos(Session.getUsuario(), false);
						this.with().update(pc, Session.getUsuario());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
			}
		}
		// Reloads both tables so the unlinked accounts move back to the available list.
		carregarPlanos();
	}

	// Order does not matter: each list clears its own table and queries separately for the
	// selected group.
	public void carregarPlanos() {
		listarPlanosVinculados();
		listarPlanosDisponiveis();
	}

	// Links each selected available analytic account to the selected group, using the same
	// re-read, update and per-account error handling as removerPlano.
	protected void selecionarPlano() {
		GrupoContas grupo = (GrupoContas) tableGrupos.getOnlySelectedItem();
		if (grupo == null)
			return;
		// Groups with calculado equal to 1 cannot hold accounts, so the request is refused before
		// any account is touched.
		if (Validate.eq(grupo.getCalculado(), 1)) {
			MessagesDialog.informMessage(this, "Não é permitido vincular planos de contas para grupos calculados");
			return;
		}
		ArrayList<PlanoConta> planos = tablePlanosDisponiveis.getSelectedItens();
		for (PlanoConta pc : planos) {
			if (PlanoConta.ANALITICA.equals(pc.getTipoConta())) {
				try {
					pc = this.with().findByOnlyPrimaryKey(pc, Session.getUsuario());
					if (pc != null) {
						pc.setDadosBasicos(Session.getUsuario(), false);
						pc.setIdGrupoContas(grupo.getIdGrupoContas());
						this.with().update(pc, Session.getUsuario());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
			}
		}
		carregarPlanos();
	}

	// Clears the table first, so it stays empty when no group is selected or the query fails;
	// errors here are only printed, not shown to the user.
	private void listarPlanosDisponiveis() {
		tablePlanosDisponiveis.clear();
		GrupoContas grupo = (GrupoContas) tableGrupos.getOnlySelectedItem();
		if (grupo == null)
			return;
		try {
			// The server selects the accounts still available to this group within the session's
			// client.
			ArrayList<PlanoConta> planos = this
					.with(DemonstrativoResultadoManager.class)
					.findPlanosDisponiveisGrupoContas(grupo.getIdGrupoContas(), Session.getOrganizacao()
							.getIdCliente(), Session.getUsuario());
			tablePlanosDisponiveis.setDados(planos);
		} catch (GenericException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// Same pattern as listarPlanosDisponiveis, but loads the accounts already linked to the
	// selected group.
	private void listarPlanosVinculados() {
		tablePlanosVinculados.clear();
		GrupoContas grupo = (GrupoContas) tableGrupos.getOnlySelectedItem();
		if (grupo == null)
			return;
		try {
			ArrayList<PlanoConta> planos = this
					.with(DemonstrativoResultadoManager.class)
					.findPlanosVinculadosGrupoContas(grupo.getIdGrupoContas(), Session.getOrganizacao().getIdCliente(),
							Session.getUsuario());
			tablePlanosVinculados.setDados(planos);
		} catch (GenericException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// The account tables are cleared as well, because reloading the groups drops the selection
	// they were loaded for.
	private void listarGrupos() {
		tableGrupos.clear();
		tablePlanosDisponiveis.clear();
		tablePlanosVinculados.clear();
		try {
			// The example object filters by the session's client id; the rows come back sorted by
			// indice, then ordem.
			GrupoContas gc = new GrupoContas();
			gc.setIdCliente(Session.getOrganizacao().getIdCliente());
			ArrayList<GrupoContas> grupos = this
					.with(DemonstrativoResultadoManager.class).findByOthersFields(gc, Session.getUsuario(), "",
					" gc.indice, gc.ordem ", null);
			tableGrupos.setDados(grupos);
		} catch (GenericException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// Renderer for account tables with grouped value columns; no table in this form installs it.
	// Synthetic accounts get a background by depth, and other rows alternate gray and white.
	public ColumnRenderer getCellRenderer() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));

				TableBase tableBase = (TableBase) table;
				// Rows past the end of the data list keep the default look instead of failing on
				// get.
				if (row >= tableBase.getDados().size()) {
					return comp;
				}
				PlanoConta plano = null;
				if (row >= 0) {
					plano = (PlanoConta) ((TableBase) table).getDados().get(row);
				}
				Color cor = null;
				if (plano != null && PlanoConta.SINTETICA.equals(plano.getTipoConta())) {
					// Depth is the number of dots in the code: "3.1.02" gives 2, and
					// PlanoConta.getColorRenderer maps that to a colour.
					int charCount = plano.getCodigo().replaceAll("[^.]", "").length();
					cor = PlanoConta.getColorRenderer(charCount);
				}
				if (cor != null) {
					comp.setBackground(cor);
				} else if (row % 2 == 0) {
					comp.setBackground(new Color(233, 232, 232));
				} else {
					comp.setBackground(Color.WHITE);
				}

				if (plano != null) {
					DreGerencial projecao = null;
					// Columns are read in blocks of five after the first two: columns 2 to 6 map
					// to realised entry 0, and 7 to 11 to entry 1. Columns 0 and 1 give 0 as well,
					// since integer division truncates toward zero.
					int idx = ((column - 2) / 5);
					if (idx >= 0 && idx < plano.getDreRealizados().size()) {
						projecao = plano.getDreRealizados().get(idx);
					}
					// A cell whose realised entry has at least one sub-plan is drawn in bold
					// black.
					if (projecao != null && projecao.getNrSubPlanos() != null && projecao.getNrSubPlanos() > 0) {
						comp.setFont(new Font("SansSerif", Font.BOLD, 12));
						comp.setForeground(Color.BLACK);
					}
				}

				// The focused cell gets a light red background that overrides both the depth
				// colour and the selection colour.
				if (table.getSelectedColumn() == column && table.getSelectedRow() == row) {
					comp.setBackground(new Color(255, 184, 184));
				} else {
					if (isSelected) {
						comp.setBackground(table.getSelectionBackground());
					}
				}
				return comp;
			}
		};
		return renderer;
	}

	// Builds a three-column account table that shares a single renderer across all columns, with
	// synthetic accounts shown in bold.
	public TableBase createTablePlanoConta() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "codigo", 100));
		columns.add(new CellConfig("Plano de Conta", "descricao", 400));
		columns.add(new CellConfig("Operação", "operacao", 50));
		TableBase table = new TableBase(columns, true);

		ColumnRenderer cr = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				String colName = table.getColumnName(column);
				PlanoConta pc = (PlanoConta) ((TableBase) table).getDados().get(row);
				// The description column returns its own TextField, indented by code depth,
				// instead of the default renderer component.
				if ("Plano de Conta".equals(colName)) {
					TextField text = new TextField();
					text.setBorder(null);
					if (isSelected) {
						text.setBackground(table.getSelectionBackground());
					} else {
						text.setBackground(table.getBackground());
					}
					// indent the description by the account's depth (number of dots in the code)
					int charCount = pc.getCodigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for (int i = 0; i < charCount; i++) {
						strTab += "     ";
					}
					text.setFont(new Font("SansSerif", Font.PLAIN, 12));
					if (pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta())) {
						text.setFont(new Font("SansSerif", Font.BOLD, 12));
					}
					text.setValue(strTab + pc.getDescricao());
					return text;
				} else {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
							column);
					comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
					if (pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta())) {
						comp.setFont(new Font("SansSerif", Font.BOLD, 12));
					}
					return comp;
				}
			}
		};
		table.getColumn("Código").setCellRenderer(cr);
		table.getColumn("Plano de Conta").setCellRenderer(cr);
		table.getColumn("Operação").setCellRenderer(cr);
		return table;
	}
}
