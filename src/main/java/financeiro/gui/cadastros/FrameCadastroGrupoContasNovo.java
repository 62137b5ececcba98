/*
 * Edits a GrupoContas record and manages the GrupoCalculo links that attach child groups to it,
 * which are listed in a table below the form. The constructor loads the record and lists its
 * children only when the record already has an id. Adding children requires a saved group whose
 * calculado is 1. It opens a multi-select lookup that leaves out groups already linked, inserts
 * one link per chosen group and reloads the table. Removing deletes the selected links after a
 * confirmation and reloads the table. Saving runs a 4-character sigla check and the superclass
 * validation, normalises the record in populaObjeto, sends it to the manager and closes the
 * window.
 */
package financeiro.gui.cadastros;

import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEditButtons;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaGrupoContas;
import financeiro.manager.GrupoContasManager;
import financeiro.persistencia.tables.dre.GrupoCalculo;
import financeiro.persistencia.tables.dre.GrupoContas;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.chooser.ColorComponent;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class FrameCadastroGrupoContasNovo extends FrameCadastroModelo2 {

	/**
	 * The group being edited. The Grupo renderer reads its nivel, and the add and list steps read
	 * its id to find or create the child links.
	 */
	private GrupoContas grupo;

	@Component(value = "idGrupoContas", alwaysEnable = false)
	private IntTextField tfCodigo;

	@Component(value = "descricao", messageValidate = "Informe a descrição", alwaysEnable = true)
	private TextField tfDescricao;

	@Component(value = "ordem", alwaysEnable = true, messageValidate = "Informe a ordem")
	private TextField tfOrdem;

	@Component(value = "nivel", alwaysEnable = true, messageValidate = "Informe o nivel")
	private ComboInt tfNivel;

	@Component(value = "tipoResultado", alwaysEnable = true, messageValidate = "Informe o tipo de resultado")
	private Combo tfTipoResultado;

	@Component(value = "cor", alwaysEnable = true)
	private ColorComponent tfCor;

	@Component(value = "operacao", alwaysEnable = true, messageValidate = "Informe a operacao")
	private Combo tfOperacao;

	@Component(value = "sigla", alwaysEnable = true, messageValidate = "Informe a sigla")
	private TextField tfSigla;

	@Component(value = "calculado", alwaysEnable = true)
	private Check tfCalculado;

	@Component("indicador")
	private Combo tfIndicador;

	/**
	 * Shows the GrupoCalculo rows whose idGrupoPai is this group's id; only listarGrupos fills it.
	 */
	private TableBase table;

	private PanelEditButtons panelButtons;

	@Component("dre")
	private Check tfDre;

	@Component("isMensalidade")
	private Check tfMensalidade;

	@Component("apresentarNosRelatorios")
	private Check tfApresentarNosRelatorios;

	/**
	 * setObjeto runs first so the fields show the record. A null record, or one without an id,
	 * cannot have links, so the table is left empty.
	 */
	public FrameCadastroGrupoContasNovo(Window oWnner, boolean modal, GrupoContas grupo) {
		super(oWnner, modal);
		setObjeto(grupo);

		if (grupo != null && grupo.getIdGrupoContas() != null)
			listarGrupos();
	}

	@Override
	public void initComponents() {
		initTelaInfo("Cadastro de Grupo de Contas", "Informe os dados do grupo de contas...", "grupo_contas_40.png");

		tfCodigo.setPreferredSize(100);
		tfDescricao.setPreferredSize(500);
		tfOperacao.setPreferredSize(100);
		tfOrdem.setPreferredSize(100);
		tfTipoResultado.setPreferredSize(100);
		tfNivel.setPreferredSize(100);
		tfSigla.setPreferredSize(100);
		// Items are value,label pairs, so operação stores "+" or "-" and shows "(+) Soma" or "(-)
		// Subtrai".
		tfOperacao.setItens("+,(+) Soma;-,(-) Subtrai;");
		tfTipoResultado.setItens("VALOR,VALOR;PERCENTUAL,PERCENTUAL");
		// Each level from 1 to 6 is stored as the same number it shows.
		tfNivel.setItens("1,1;2,2;3,3;4,4;5,5;6,6");
		panelCenter.setLayout(new GridBagLayout());

		Panel panel = new Panel();
		panel.add(new Label("Código:"), label().line(0).col(0));
		panel.add(tfCodigo, grid().line(0).col(1).west());
		panel.add(new Label("Descrição:*"), label().line(1).col(0));
		panel.add(tfDescricao, grid().line(1).col(1).width(7).fill());
		panel.add(new Label("Sigla:*"), label().line(2).col(0));
		panel.add(tfSigla, grid().line(2).col(1).west());
		panel.add(new Label("Ordem:*"), label().line(2).col(2));
		panel.add(tfOrdem, grid().line(2).col(3).west());
		panel.add(new Label("Nivel*:"), label().line(3).col(0));
		panel.add(tfNivel, grid().line(3).col(1).west());
		panel.add(new Label("Cor:"), label().line(4).col(0));
		panel.add(tfCor, grid().line(4).col(1).west());
		panel.add(new Label("Operação:*"), label().line(4).col(2));
		panel.add(tfOperacao, grid().line(4).col(3).west());
		tfIndicador.setItens(GrupoContas.getIndicadorItensForCombo());
		panel.add(new Label("Indicador:"), label().line(5).col(0));
		panel.add(tfIndicador, grid().line(5).col(1).west());
		tfCalculado.setText("Calculado");
		panel.add(tfCalculado, grid().line(5).col(3).west());
		tfDre.setText("DRE?");
		panel.add(tfDre, grid().line(6).col(1).west());
		tfMensalidade.setText("Mensalidade?");
		panel.add(tfMensalidade, grid().line(6).col(3).west());
		tfApresentarNosRelatorios.setText("Apresentar nos relatórios?");
		panel.add(tfApresentarNosRelatorios, grid().line(7).col(1).west().width(3));

		panel.add(new Label("Tipo Resultado*:"), label().line(3).col(2));
		panel.add(tfTipoResultado, grid().line(3).col(3).west());

		Panel panel1 = new Panel();
		panel1.setLayout(new GridBagLayout());

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// The second argument of each column names a GrupoCalculo property, for example "_ordem".
		// The Grupo renderer reads those same row objects back with getRowValue.
		columns.add(new CellConfig("Ord", "_ordem", 80));
		columns.add(new CellConfig("OP", "_operacao", 50));
		columns.add(new CellConfig("Sigla", "_sigla", 100));
		columns.add(new CellConfig("Grupo", "_descricao", 230));
		columns.add(new CellConfig("Nivel", "_nivel", 50));
		table = new TableBase(columns, true);
		table.addCellRenderer("Grupo", new ColumnRenderer() {

			@Override
			public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				java.awt.Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
						column);

				// The renderer relies on every row being a GrupoCalculo. Rows without an ordem
				// keep the superclass rendering unchanged.
				GrupoCalculo gc = (GrupoCalculo) ((TableBase) table).getRowValue(row);

				if (gc != null && gc.get_ordem() != null) {
					TextField text = new TextField();
					text.setBorder(null);

					if (isSelected)
						text.setBackground(table.getSelectionBackground());
					else
						text.setBackground(table.getBackground());

					int index;
					// one indentation step per dot in the order code
					int charCount = gc.get_ordem().replaceAll("[^.]", "").length();
					// For an ordem of "1.2.3", the regex removes everything except the dots and
					// leaves "..". charCount is then 2, so the description is prefixed with two
					// five-space steps (10 spaces).
					String strTab = "";
					for (index = 0; index < charCount; index++) {
						strTab += "     ";
					}

					text.setValue(strTab + gc.get_descricao());
					this.setText(text.getValue());

					// A child is drawn in red when both levels are set and the child's nivel is
					// not exactly one more than the parent's. With a parent at nivel 2, a child at
					// 3 is black and a child at 4 is red. If either level is null, the child is
					// drawn in black.
					if (gc.get_nivel() != null && grupo.getNivel() != null
							&& gc.get_nivel() != (grupo.getNivel() + 1)) {
						comp.setForeground(Color.RED);
					} else {
						comp.setForeground(Color.BLACK);
					}

					return comp;
				}

				return comp;
			}

		});
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(100, 250);
		panel1.add(scroll, grid().expandAll());

		// The add and remove buttons act on the child links; the edit button is hidden just below
		// because a link has no editable fields.
		panelButtons = new PanelEditButtons(this) {

			@Override
			public void adicionarAction() {
				adicionarGrupoFilho();
			}

			@Override
			public void removerAction() {
				removerGrupoFilho();
			}
		};
		panelButtons.getBtEditar().setVisible(false);
		panel1.add(panelButtons, grid().line(1).west());

		panelCenter.setLayout(new GridBagLayout());
		tfCodigo.setState(false);
		panelCenter.add(panel, grid().expandAll().margin(5));
		panelCenter.add(panel1, grid().line(1).col(0).width(8).expandAll());
	}

	protected void removerGrupoFilho() {

		// The selected rows are GrupoCalculo links, and all of them are removed in a single
		// manager call.
		final ArrayList<GrupoCalculo> grupoContas = table.getSelectedItens();

		// With nothing selected, the method returns without asking the user anything.
		if (grupoContas.size() == 0 || grupoContas.isEmpty())
			return;

		if (!MessagesDialog.confirmMessage(this, "Remover Grupo", "Deseja remover o grupo selecionado?"))
			return;

		// The Loader runs the removal in executaAtividade and then calls finish, which reloads the
		// table. Remote or persistence errors are printed and shown against the owner window.
		Loader loader = new Loader(getWindowOwner()) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					FrameCadastroGrupoContasNovo.with(GrupoContasManager.class).removerGruposCalculo(grupoContas,
							Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGrupoContasNovo.this.getWindowOwner(), e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGrupoContasNovo.this.getWindowOwner(), e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return super.getStringItem(obj, index);
			}

			@Override
			public void finish() {
				listarGrupos();
			}
		};
		loader.execute();

	}

	protected void adicionarGrupoFilho() {

		// A link needs the parent's id, so a group that has never been saved cannot receive
		// children yet.
		if (grupo == null || grupo.getIdGrupoContas() == null) {
			MessagesDialog
					.informMessage(this, "Para adicionar grupos filhos é necessário primeiro salvar o cadastro");
			return;
		}

		// Reads calculado from the held record, not from the checkbox, so a tick that has not been
		// saved does not unlock adding.
		if (!Validate.eq(grupo.getCalculado(), 1)) {
			MessagesDialog.informMessage(this, "Não é possível adicionar grupos filhos a um grupo sem cálculo");
			return;
		}

		Loader loader = new Loader(getWindowOwner()) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {

				// The lookup passes this callback the list of groups the user selected. The
				// callback builds one GrupoCalculo per selection, with this group as pai and the
				// selected group as filho, and inserts them all in one call.
				IResultConsulta result = new IResultConsulta() {

					@SuppressWarnings("unchecked")
					@Override
					public void resultConsulta(Object obj) {
						final ArrayList<GrupoContas> grupoContas = (ArrayList<GrupoContas>) obj;

						// Closing the lookup with no selection inserts nothing.
						if (Validate.isEmpty(grupoContas))
							return;

						ArrayList<GrupoCalculo> toInsert = new ArrayList<GrupoCalculo>(0);

						for (GrupoContas gc : grupoContas) {
							GrupoCalculo gcl = new GrupoCalculo();
							gcl.setIdGrupoPai(FrameCadastroGrupoContasNovo.this.grupo.getIdGrupoContas());
							gcl.setIdGrupoFilho(gc.getIdGrupoContas());
							gcl.setDadosBasicos(Session.getUsuario(), true);
							toInsert.add(gcl);
						}

						try {
							FrameCadastroGrupoContasNovo.with(GrupoContasManager.class).insertGruposCalculo(toInsert,
									Session.getUsuario());
						} catch (Exception e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroGrupoContasNovo.this.window, e);
						}
					}
				};

				FrameConsultaGrupoContas fc = new FrameConsultaGrupoContas(
						FrameCadastroGrupoContasNovo.this.getWindowOwner(), true, result) {

					@Override
					protected String getWhere() {
						String where = super.getWhere();
						// skip groups already linked as children of this group
						where += " and gc.id_grupo_contas not in (select "
								+ "	x.id_grupo_filho from 	tb_grupo_calculo x where "
								+ "	x.id_grupo_filho = gc.id_grupo_contas " + "		and x.id_grupo_pai = "
								+ FrameCadastroGrupoContasNovo.this.grupo.getIdGrupoContas() + " ) ";
						// For a group with id 7, the clause ends with "x.id_grupo_pai = 7 )", so
						// groups already linked under 7 are excluded from the results.
						return where;
					}

				};
				// Multiple selection makes the callback receive a list. The search runs before
				// FrameConfig shows the lookup, so results are already listed when it opens.
				fc.setMultipleSelection(true);
				fc.getFramePesquisa().pesquisar();

				new FrameConfig(FrameCadastroGrupoContasNovo.this.getWindowOwner(), fc);
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return super.getStringItem(obj, index);
			}

			@Override
			public void finish() {
				// Reloads the table after the lookup step so any links inserted by the callback
				// are shown.
				listarGrupos();
			}
		};
		loader.execute();

	}

	/**
	 * Requires a non-null grupo, because its id is read to build the filter. Every call clears the
	 * table first, so a failed query leaves it empty.
	 */
	private void listarGrupos() {
		table.clear();
		try {
			GrupoCalculo gcl = new GrupoCalculo();
			gcl.setIdGrupoPai(grupo.getIdGrupoContas());
			// gcl works as a query-by-example filter with only idGrupoPai set, and the results are
			// sorted by _indice and then _ordem.
			ArrayList<GrupoCalculo> grupos = with().findByOthersFields(gcl, Session.getUsuario(), null,
					"_indice, _ordem", null);
			table.setDados(grupos);

			// The Calculado box can be changed while the group has no children; once it has any,
			// it is locked with the value loaded.
			if (grupos.isEmpty() || grupos.size() == 0) {
				tfCalculado.setState(true);
			} else {
				tfCalculado.setState(false);
			}
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	@Override
	protected boolean validaCampos() {
		// A null tfCodigo means the components were never bound, so validation fails without
		// showing a message.
		if (tfCodigo == null)
			return false;

		// The check runs on the text with spaces stripped, as populaObjeto stores it.
		if (tfSigla.getValue().replaceAll(" ", "").length() != 4) {
			// Input "re c a" strips to "reca", which has 4 characters, passes here and is later
			// saved as "RECA". Input "abc" is rejected before the superclass checks run.
			MessagesDialog.informMessage(this, "A sigla informada deve conter obrigatoriamente 4 caracteres");
			return false;
		}

		return super.validaCampos();
	}

	@Override
	public Object newInstanceObject() {
		return new GrupoContas();
	}

	@Override
	public GrupoContas getObjeto() {
		return this.grupo;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.grupo = (GrupoContas) objeto;
		this.refreshCampos();
	}

	@Override
	public java.awt.Component getComponentFocusInsertState() {
		return tfDescricao;
	}

	@Override
	public java.awt.Component getComponentFocusNormalState() {
		return tfDescricao;
	}

	@Override
	public boolean insertOrUpdate() {
		try {
			TelaController.getInstance().getManager().insertOrUpdate(populaObjeto(getObjeto()));
			dispose();
		} catch (GuiException e) {
			e.printStackTrace();

			MessagesDialog.showException(this, e);

			return false;
		}
		return true;
	}

	@Override
	public GrupoContas populaObjeto(Object obj) {
		GrupoContas grupo = (GrupoContas) super.populaObjeto(obj);

		if (grupo != null) {
			// The client id is taken from the session's organisation on every save, not from any
			// field.
			grupo.setIdCliente(Session.getOrganizacao().getIdCliente());

			if (grupo.getSigla() != null)
				grupo.setSigla(grupo.getSigla().toUpperCase().replaceAll(" ", ""));

			// A blank or whitespace-only indicador is stored as null rather than as spaces.
			if (grupo.getIndicador() != null && grupo.getIndicador().trim().isEmpty())
				grupo.setIndicador(null);
		}

		return grupo;
	}

}
