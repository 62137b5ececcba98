/*
 * Shows the active PrioriRumoPlanoConta rows for the session's client in an editable grid, where
 * only the "Conta Rumo" column can be typed into. Each accepted edit is saved at once inside the
 * table's setValueAt. Rows with no id yet are inserted and get the new id back, so later edits
 * update them. Rows that have sub-plans are drawn bold, cannot be edited, and their plan names are
 * indented by hierarchy depth. The frame itself never builds or saves an object from fields, so
 * its populaObjeto and insertOrUpdate hooks return null and false.
 */
package financeiro.gui.cadastros.priori.rumo;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoPlanoConta;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTable;

import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "priori.rumo.integracao.plano.conta")
public class FrameCadastroPrioriRumoPlanoConta extends FrameCadastroModelo2 {

	/**
	 * Assigned in initComponents before refreshCampos fills it; setValueAt and isCellEditable read
	 * rows through this field rather than through their own instance.
	 */
	private TableBase table;

	public FrameCadastroPrioriRumoPlanoConta(Window window, boolean modal) {
		super(window, modal);
		
		// The warning appears only when both the configuration and its regime are set and the
		// regime is not CAIXA; the frame opens either way.
		if ( FinanceiroPerfil.getConfigPrioriRumo() != null 
				&& FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo() != null 
				&& !FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA) )  {
			
			MessagesDialog.informMessage(this, 
					"O módulo está configurado para trabalhar com regime por COMPETÊNCIA\nPor favor, acesse R. Competência - Planos Conta");
		}
	}

	public void resultConsulta(Object obj) {}

	public void initComponents() {

		setPreferredSize(new Dimension(850, 600));

		initTelaInfo("Configurações dos Planos de Conta", "Informe os dados dos planos de conta...", "plano_conta_40.png");

		JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "_codigo", 40));
		columns.add(new CellConfig("Plano de Conta", "_planoConta", 300));
		columns.add(new CellConfig("Operação", "_operacao", 50));
		// Column titles double as keys, because setValueAt, isCellEditable and the renderer
		// compare getColumnName against these exact strings. Renaming a title here silently
		// disables that logic.
		columns.add(new CellConfig("Conta Rumo", "contaRumo", 100, true));

		table = new TableBase(columns, true) {

			@Override
			public void setValueAt(Object aValue, int row, int column) {

				// A null edit is dropped before anything is changed or saved.
				if (aValue == null) {
					return;
				}

				PrioriRumoPlanoConta pc = (PrioriRumoPlanoConta) FrameCadastroPrioriRumoPlanoConta.this.table.getRowValue(row);
				if (pc == null) {
					return;
				}

				String colName = FrameCadastroPrioriRumoPlanoConta.this.table.getColumnName(column);
				if ("Conta Rumo".equals(colName)) {
					// String.valueOf stores whatever the editor returns as text.
					pc.setContaRumo(String.valueOf(aValue));
				}

				// There is no separate save step; every non-null edit reaches the insert or update
				// below.
				try {

					// A null id means the row has no stored record yet, so it is linked to its
					// plan through _idPlanoConta, given an empty contaRumo if none, and inserted.
					if (pc.getIdPrioriRumoPlanoConta() == null) {
						pc.setIdPlanoConta(pc.get_idPlanoConta());

						if (pc.getContaRumo() == null) {
							pc.setContaRumo("");
						}

						pc.setDadosBasicos(Session.getUsuario(), true);

						PrioriRumoPlanoConta pcUpdated = FrameCadastroPrioriRumoPlanoConta.with().insert(pc, Session.getUsuario());

						// Copying the id back makes the next edit of this row take the update
						// branch instead of inserting it again.
						pc.setIdPrioriRumoPlanoConta(pcUpdated.getIdPrioriRumoPlanoConta());
					}
					else {
						pc.setDadosBasicos(Session.getUsuario(), false);

						PrioriRumoPlanoConta pcUpdated = FrameCadastroPrioriRumoPlanoConta.with().update(pc, Session.getUsuario());

						pc.setIdPrioriRumoPlanoConta(pcUpdated.getIdPrioriRumoPlanoConta());
					}
				}
				catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPrioriRumoPlanoConta.this, e);
				}
				catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPrioriRumoPlanoConta.this, e);
				}
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				String colName = FrameCadastroPrioriRumoPlanoConta.this.table.getColumnName(column);

				PrioriRumoPlanoConta pc = (PrioriRumoPlanoConta) FrameCadastroPrioriRumoPlanoConta.this.table.getRowValue(row);

				// Only leaf rows are editable here: a row whose _nrSubPlanos is, say, 3 is
				// read-only, while null or 0 allows editing. Other columns keep the base table
				// rule.
				if ("Conta Rumo".equals(colName)) {
					if (pc == null) {
						return false;
					}

					if (pc.get_nrSubPlanos() != null && pc.get_nrSubPlanos() > 0) {
						return false;
					}

					return true;
				}

				return super.isCellEditable(row, column);
			}
		};

		ColumnRenderer cr = new ColumnRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

				String colName = table.getColumnName(column);

				// The row is read straight from getDados by the row index the renderer receives.
				PrioriRumoPlanoConta pc = (PrioriRumoPlanoConta) ((TableBase) table).getDados().get(row);

				if ("Plano de Conta".equals(colName)) {
					// A new TextField is built for each paint of the plan name so the indent
					// prefix and the selection colours can be applied.
					TextField text = new TextField();
					text.setBorder(null);
					if (isSelected) {
						text.setBackground(table.getSelectionBackground());
					}
					else {
						text.setBackground(table.getBackground());
					}

					// indent one step per hierarchy level (each dot in the code)
					int charCount = pc.get_codigo().replaceAll("[^.]", "").length();
					// For code 1.02.003 the dot count is 2, so the name is prefixed with ten
					// spaces.
					String strTab = "";
					for (int i = 0; i < charCount; i++) {
						strTab = strTab + "     ";
					}

					text.setFont(new Font("SansSerif", Font.PLAIN, 12));
					// Bold marks rows with sub-plans, the same test that makes Conta Rumo
					// read-only.
					if (pc != null && pc.get_nrSubPlanos() != null && pc.get_nrSubPlanos() > 0) {
						text.setFont(new Font("SansSerif", Font.BOLD, 12));
					}

					text.setValue(strTab + pc.get_planoConta());

					return text;
				}

				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));

				if (pc != null && pc.get_nrSubPlanos() != null && pc.get_nrSubPlanos() > 0) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}

				return comp;
			}
		};

		// The Conta Rumo column is left with the table's own renderer.
		table.getColumn("Código").setCellRenderer(cr);
		table.getColumn("Plano de Conta").setCellRenderer(cr);
		table.getColumn("Operação").setCellRenderer(cr);

		// panel2 is added empty at grid row 0; the table panel sits at row 1 and takes all spare
		// space through its 1.0 weights.
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 4, 0, 4);

		Scroll scroll = new Scroll(table);

		panel1.add(scroll, BorderLayout.CENTER);

		panelCenter.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 4, 5, 4);
		panelCenter.add(panel2, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 4, 5, 4);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridy = 1;
		panelCenter.add(panel1, gbc);

		// The south panel is hidden because saving happens per cell.
		panelSouth.setVisible(false);

		// Loads the rows only after the table exists, since refreshCampos writes into it.
		refreshCampos();

	}

	/**
	 * Returns a renderer for tables whose rows are PlanoConta, bolding SINTETICA accounts; this
	 * frame does not install it on its own table.
	 */
	public static ColumnRenderer getColumnRendererPlanoConta() {

		ColumnRenderer cr = new ColumnRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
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

	@Override
	public void refreshCampos() {
		// A PrioriRumoPlanoConta carrying the session's client id and ATIVO status is passed to
		// findByOthersFields with the order key pc.indice. The returned list replaces the table
		// data.
		PrioriRumoPlanoConta pc = new PrioriRumoPlanoConta();
		pc.set_idCliente(Session.getOrganizacao().getIdCliente());
		pc.set_status("ATIVO");

		try {

			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

			ArrayList al = om.findByOthersFields(pc, Session.getUsuario(), "", "pc.indice", null);

			table.setDados(al);

		}
		catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

	}

	@Override
	public Object populaObjeto(Object obj) {
		// Returns null because this frame has no form fields to copy into an object.
		return null;
	}

	protected void sobreEsteRegistro() {
	}

	/**
	 * Always false, since rows are persisted one cell at a time in setValueAt.
	 */
	public boolean insertOrUpdate() {
		return false;
	}
}
