package base.gui.cadastros;

import base.gui.Botao;
import base.gui.reports.ReportsPrinter;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.images.Imagens;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.ListFocusTraversalPolicy;

import swa.persistency.Entity;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Base of the record screens: a header (initTelaInfo), the screen's own panel (panelCenter) and
 * the buttons Novo, Editar, Salvar, Cancelar, Apagar and Voltar (panelSouth). The record shown is
 * the screen's getObjeto()/setObjeto(); its @Component fields are copied to and from it by
 * populaObjeto and refreshCampos. estado is NORMAL (viewing), INSERT or EDIT; Salvar inserts or
 * updates the record through the screen manager. The screen's components are built inside this
 * constructor (onInit), so a screen's own constructor can use them after super().
 */
public abstract class AbstractFrameCadastro extends FrameCadastro implements IResultConsulta {

	private static final long serialVersionUID = 1L;

	public static final int NORMAL = 0;
	public static final int INSERT = 1;
	public static final int EDIT = 2;

	protected Window window;

	protected int estado = NORMAL;

	// Novo: the record the screen held before it (null when none), which Cancelar brings back
	// while the new record is unsaved (novoPendente).
	private Object objetoAntesDoNovo;
	private boolean novoPendente;

	protected JMenuBar jMenuBar1;

	protected Panel panelNorth;
	protected Panel panelCenter;
	protected Panel panelSouth;

	protected JLabel lbTitulo;
	protected JLabel lbTexto;
	protected JLabel lbMensagem;

	protected Botao btInsert;
	protected Botao btEditar;
	protected Botao btSalvar;
	protected Botao btCancel;
	protected Botao btApagar;
	protected Botao btVoltar;
	protected Botao btConsultar;

	public AbstractFrameCadastro(Window window, boolean modal) {
		super(window, modal);
		this.window = window;
		// Closing the window by its title bar is Voltar.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				actionVoltar(null);
			}
		});
		montaTela();
		// The normal state comes before the screen's own components, so that the state a screen
		// sets in its initComponents stands.
		changeState(true);
		// The menu bar is built before them too, so that a screen that packs itself in its
		// initComponents is sized with the bar.
		constructMenu(jMenuBar1, this);
		onInit();
		IMenuPersonalizado menu = getConstrutorMenu();
		if (menu != null)
			menu.constructMenu();
	}

	private void montaTela() {
		jMenuBar1 = new JMenuBar();
		setJMenuBar(jMenuBar1);

		lbTitulo = new JLabel();
		lbTitulo.setFont(lbTitulo.getFont().deriveFont(Font.BOLD, 14f));
		lbTexto = new JLabel();
		lbMensagem = new JLabel();
		panelNorth = new Panel();
		panelNorth.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		panelNorth.setBackground(Color.WHITE);
		panelNorth.add(lbTitulo, Panel.grid().west().expandHorizontal());
		panelNorth.add(lbTexto, Panel.grid().line(1).west().expandHorizontal());
		panelNorth.add(lbMensagem, Panel.grid().line(2).west().expandHorizontal());
		panelNorth.setVisible(false);

		// The screens add to panelCenter with grid() constraints, or with a BorderLayout position,
		// which on this grid takes the whole panel.
		panelCenter = new Panel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void addImpl(Component comp, Object constraints, int index) {
				if (constraints instanceof String && getLayout() instanceof GridBagLayout)
					constraints = Panel.grid().both().expandAll();
				super.addImpl(comp, constraints, index);
			}
		};

		panelSouth = new Panel();
		panelSouth.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btInsert = new Botao(this, "Novo", null, 'N', null);
		btEditar = new Botao(this, "Editar", null, 'E', null);
		btSalvar = new Botao(this, "Salvar", null, 'S', null);
		btCancel = new Botao(this, "Cancelar", null, 'C', null);
		btApagar = new Botao(this, "Apagar", null, 'A', null);
		btVoltar = new Botao(this, "Voltar", null, 'V', null);
		btConsultar = new Botao(this, "Consultar", null, 'O', null);
		btInsert.addActionListener(e -> actionInsert(e));
		btEditar.addActionListener(e -> editarCadastro(e));
		btSalvar.addActionListener(e -> salvarCadastro(e));
		btCancel.addActionListener(e -> actionCancel(e));
		btApagar.addActionListener(e -> actionApagar(e));
		btVoltar.addActionListener(e -> actionVoltar(e));
		btConsultar.addActionListener(e -> consultar());
		for (Botao b : Arrays.asList(btInsert, btEditar, btSalvar, btCancel, btApagar, btVoltar))
			panelSouth.add(b);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelNorth, BorderLayout.NORTH);
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(panelSouth, BorderLayout.SOUTH);

		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionKeyEnter");
		getRootPane().getActionMap().put("actionKeyEnter", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JButton padrao = getRootPane().getDefaultButton();
				if (padrao != null && padrao.isEnabled())
					padrao.doClick();
				else
					actionKeyEnter();
			}
		});
	}

	/**
	 * Builds the screen: initManagers, initComponents, then refreshCampos when the screen opens in
	 * the normal state (Financeiro Individual builds itself there, the control screens list). A
	 * screen that opens editing (initComponents sets estado, as the cheque form does) keeps the
	 * values it gave its fields. Runs in the constructor.
	 */
	public void onInit() {
		initManagers();
		initComponents();
		if (estado == NORMAL)
			refreshCampos();
	}

	/**
	 * The screen's managers, before its components are built.
	 */
	public void initManagers() {
	}

	/**
	 * The screen's own components, added to panelCenter.
	 */
	protected void initComponents() {
	}

	/**
	 * Title of the window and header: title in bold, the text below it and an optional icon.
	 */
	public void initTelaInfo(String titulo, String texto, String icone) {
		setTitle(titulo);
		lbTitulo.setText(titulo);
		lbTexto.setText(texto);
		lbTitulo.setIcon(icone == null || icone.isEmpty() ? null : Imagens.getInstance().createIcon(icone));
		panelNorth.setVisible(true);
	}

	/**
	 * A message in the header's status line, coloured by its kind (INFORMATION, WARNING, ERROR).
	 */
	public void setOutputMessage(String mensagem, Exception detalhe, int tipo) {
		lbMensagem.setText(mensagem == null ? "" : mensagem);
		lbMensagem.setToolTipText(detalhe == null ? null : detalhe.getMessage());
		lbMensagem.setForeground(tipo == ERROR ? Color.RED : tipo == WARNING ? new Color(180, 110, 0) : new Color(0, 70, 160));
		panelNorth.setVisible(true);
	}

	/**
	 * The screen's default menus; a screen adds its own in getConstrutorMenu.
	 */
	public void constructMenu(JMenuBar menu, FrameCadastro frame) {
		JMenu registro = new JMenu("Registro");
		registro.setMnemonic('R');
		JMenuItem sobre = new JMenuItem("Sobre este registro");
		sobre.addActionListener(e -> sobreEsteRegistro());
		registro.add(sobre);
		menu.add(registro);
	}

	public IMenuPersonalizado getConstrutorMenu() {
		return null;
	}

	/**
	 * The "Documentos" menu of the menu bar, created when missing.
	 */
	public JMenu getMenuDocumento() {
		for (Component c : jMenuBar1.getComponents())
			if (c instanceof JMenu && "Documentos".equals(((JMenu) c).getText()))
				return (JMenu) c;
		JMenu documentos = new JMenu("Documentos");
		jMenuBar1.add(documentos);
		return documentos;
	}

	protected void sobreEsteRegistro() {
		TelaController.getInstance().getManager().sobreEsteRegistro(this, getObjeto());
	}

	// ---- the record

	public Object newInstanceObject() {
		return null;
	}

	public Object getObjeto() {
		return null;
	}

	public void setObjeto(Object objeto) {
	}

	/**
	 * The record with the values of the @Component fields; a new record when obj is null.
	 */
	public Object populaObjeto(Object obj) {
		if (obj == null)
			obj = newInstanceObject();
		return copiaCamposParaObjeto(obj);
	}

	/**
	 * Shows the record of getObjeto() in the @Component fields; with no record the fields keep the
	 * values they hold, such as the defaults initComponents gave them.
	 */
	public void refreshCampos() {
		if (getObjeto() != null)
			copiaObjetoParaCampos(getObjeto());
	}

	/**
	 * False, with the field's message, when a required @Component field is empty.
	 */
	protected boolean validaCampos() {
		return validaComponentes();
	}

	/**
	 * state true: the normal state, the @Component fields only show the record and Novo, Editar,
	 * Apagar and Consultar are enabled; false: the record is inserted or edited, the fields can be
	 * edited and Salvar and Cancelar are enabled.
	 */
	public void changeState(boolean state) {
		boolean editando = !state;
		mudaEstadoComponentes(editando);
		btInsert.setEnabled(!editando);
		btEditar.setEnabled(!editando);
		btApagar.setEnabled(!editando);
		btConsultar.setEnabled(!editando);
		btSalvar.setEnabled(editando);
		btCancel.setEnabled(editando);
		Component foco = editando ? getComponentFocusInsertState() : getComponentFocusNormalState();
		if (foco != null)
			foco.requestFocusInWindow();
	}

	public Component getComponentFocusInsertState() {
		return null;
	}

	public Component getComponentFocusNormalState() {
		return null;
	}

	/**
	 * A record of the screen's kind (that of newInstanceObject) chosen in a search screen becomes
	 * the screen's record (Cancelar then keeps it, even during a Novo); other results are left to
	 * the screens that asked for them.
	 */
	public void resultConsulta(Object obj) {
		Object novo = newInstanceObject();
		if (obj == null || novo == null || !novo.getClass().isInstance(obj))
			return;
		setObjeto(obj);
		refreshCampos();
		novoPendente = false;
		changeState(estado == NORMAL);
	}

	/**
	 * Opens the screen's search; the screens that offer btConsultar override it.
	 */
	protected void consultar() {
	}

	// ---- the life cycle

	public boolean actionInsert(ActionEvent evt) {
		objetoAntesDoNovo = getObjeto();
		novoPendente = true;
		estado = INSERT;
		setObjeto(newInstanceObject());
		refreshCampos();
		changeState(false);
		return true;
	}

	public boolean editarCadastro(ActionEvent evt) {
		return actionEditar(evt);
	}

	public boolean actionEditar(ActionEvent evt) {
		if (getObjeto() == null) {
			MessagesDialog.informMessage(this, "Selecione um registro para editar.");
			return false;
		}
		estado = EDIT;
		changeState(false);
		return true;
	}

	/**
	 * Salvar: once actionSalvar has saved the record (true), the screen shows it as saved, in the
	 * normal state.
	 */
	public boolean salvarCadastro(ActionEvent ae) {
		if (!actionSalvar(ae))
			return false;
		novoPendente = false;
		estado = NORMAL;
		refreshCampos();
		changeState(true);
		return true;
	}

	/**
	 * Validates the fields, then updates (EDIT) or inserts (insertState) the record; true when it
	 * is saved.
	 */
	public boolean actionSalvar(ActionEvent ae) {
		if (!validaCampos())
			return false;
		if (estado == EDIT) {
			try {
				updateData();
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return false;
			}
			estado = NORMAL;
		} else {
			estado = INSERT;
			insertState(ae);
		}
		return estado == NORMAL;
	}

	/**
	 * On a screen not inserting yet, opens it ready for a new record (the one its caller sets, or a
	 * new one at Salvar). In insert state, saves the record being inserted; on failure the error is
	 * shown and the screen stays in insert state.
	 */
	public void insertState(ActionEvent ae) {
		if (estado != INSERT) {
			estado = INSERT;
			changeState(false);
			return;
		}
		try {
			insertData();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return;
		}
		estado = NORMAL;
	}

	protected void insertData() throws Exception {
		salvaObjeto();
	}

	protected void updateData() throws Exception {
		salvaObjeto();
	}

	private void salvaObjeto() throws Exception {
		Object obj = populaObjeto(getObjeto());
		if (obj == null)
			return;
		setObjeto(TelaController.getInstance().getManager().insertOrUpdate(obj));
	}

	protected void deleteData() throws Exception {
		with().delete((Entity) getObjeto(), Session.getUsuario());
	}

	/**
	 * Cancelar after Novo shows again the record held before it, or none (the fields cleared);
	 * after Editar the record stays.
	 */
	public boolean actionCancel(ActionEvent evt) {
		if (novoPendente && estado == INSERT) {
			setObjeto(objetoAntesDoNovo);
			if (objetoAntesDoNovo == null)
				copiaObjetoParaCampos(null);
		}
		novoPendente = false;
		estado = NORMAL;
		refreshCampos();
		changeState(true);
		return true;
	}

	public boolean actionApagar(ActionEvent evt) {
		if (getObjeto() == null) {
			MessagesDialog.informMessage(this, "Selecione um registro para apagar.");
			return false;
		}
		if (!MessagesDialog.confirmMessageSimNao(this, "Apagar", "Confirma a exclusão deste registro?"))
			return false;
		try {
			deleteData();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		setObjeto(null);
		copiaObjetoParaCampos(null);
		refreshCampos();
		estado = NORMAL;
		changeState(true);
		return true;
	}

	public boolean actionVoltar(ActionEvent evt) {
		dispose();
		return true;
	}

	/**
	 * Enter pressed in the window where no field used it and no default button is set.
	 */
	protected void actionKeyEnter() {
	}

	// ---- helpers of the screens

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public Window getWindow() {
		return this;
	}

	public Window getWindowOwner() {
		return window;
	}

	public Panel getPanelCenter() {
		return panelCenter;
	}

	/**
	 * Hides the bar of standard buttons.
	 */
	public void hideButtonsBar() {
		panelSouth.setVisible(false);
	}

	public void unbindActionListenersFromButtom(JButton botao) {
		for (ActionListener l : botao.getActionListeners())
			botao.removeActionListener(l);
	}

	public void setDefaultButton(JButton botao) {
		getRootPane().setDefaultButton(botao);
	}

	/**
	 * Focus moves through the components in this order.
	 */
	public void setTabOrder(Component[] componentes) {
		setFocusTraversalPolicy(new ListFocusTraversalPolicy(Arrays.asList(componentes)));
	}

	/**
	 * Packs the window, keeping it inside the screen.
	 */
	public void ajustSize() {
		pack();
		Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(Math.min(getWidth(), tela.width), Math.min(getHeight(), tela.height - 40));
	}

	public static Panel.Grid grid2(int line, int col, int width, int height, int fill, int expand, int anchor) {
		return grid(line, col, width, height, fill, expand, anchor);
	}

	/**
	 * The persistence manager.
	 */
	protected static ObjectManager with() throws GenericException {
		return FacadeFactoryLocal.use(ObjectManager.class);
	}

	/**
	 * The manager of the given interface.
	 */
	protected static <T extends ObjectManager> T with(Class<T> classe) throws GenericException {
		return FacadeFactoryLocal.use(classe);
	}

	/**
	 * Shows the report of the given layout, with the session's organization.
	 */
	public static void visualizaRelatorio(Window owner, Map parametros, String jasper) {
		try {
			ReportsPrinter.getInstance().showReport(owner, jasper, parametros, Session.getOrganizacao());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}
	}
}
