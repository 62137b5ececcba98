package jdaap.gui.components.lov;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import base.security.Session;
import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.IComponent;
import jdaap.gui.components.combo.JComboBoxFlex;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;
import swa.persistency.Entity;

/**
 * Lookup of one record of classe: its code is typed in tfCodigo (and found by primary key), or
 * the start of its description in tfDescricao (and found among the records that match), or it is
 * chosen in the search window telaConsulta opened by the "..." button.
 * fieldDescricao names the properties shown, between '#' with literal text ("nome# - #id").
 * With text "int", getValue gives the record's code instead of the record.
 */
public class ObjectLov extends JPanel implements IComponent, IResultConsulta {

	protected Window window;
	protected TextField tfCodigo = new TextField();
	protected TextField tfDescricao = new TextField();
	protected ArrayList objetos;
	protected ITelaManager manager = jdaap.gui.constructor.TelaController.getInstance().getManager();

	private JButton button = new JButton("...");
	private JButton btCadastro = new JButton();
	private Class<?> classe;
	private String fieldCodigo;
	private String fieldDescricao;
	private String telaConsulta;
	private String text;
	private Object objeto;
	private IChangeSelection iChangeSelection;
	private Class<?> frameCadastro;
	private String codigoBuscado = "";

	public ObjectLov() {
		this(null);
	}

	public ObjectLov(Window window) {
		this.window = window;
		setLayout(new GridBagLayout());
		setOpaque(false);
		tfCodigo.setPreferredSize(60);
		tfDescricao.setPreferredSize(150);
		button.setMargin(new Insets(0, 4, 0, 4));
		btCadastro.setVisible(false);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		add(tfCodigo, c);
		add(button, c);
		c.weightx = 1;
		add(tfDescricao, c);
		c.weightx = 0;
		add(btCadastro, c);

		tfCodigo.addActionListener(e -> buscaCodigo());
		tfCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// a code box that cannot be edited only shows the record held
				if (!e.isTemporary() && tfCodigo.isEditable() && !tfCodigo.getText().trim().equals(codigoBuscado)) {
					buscaCodigo();
				}
			}
		});
		tfDescricao.addActionListener(e -> findByDescricao());
		button.addActionListener(e -> pesquisar());
		btCadastro.addActionListener(e -> abreCadastro());
	}

	private void buscaCodigo() {
		codigoBuscado = tfCodigo.getText().trim();
		if (codigoBuscado.isEmpty()) {
			setObject(null);
		} else {
			findByCodigo();
		}
	}

	protected Window getOwnerWindow() {
		return window != null ? window : SwingUtilities.getWindowAncestor(this);
	}

	public void setClasse(Class<?> classe) {
		this.classe = classe;
	}

	public void setFieldCodigo(String fieldCodigo) {
		this.fieldCodigo = fieldCodigo;
	}

	public void setFieldDescricao(String fieldDescricao) {
		this.fieldDescricao = fieldDescricao;
	}

	public void setTelaConsulta(String telaConsulta) {
		this.telaConsulta = telaConsulta;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setiChangeSelection(IChangeSelection iChangeSelection) {
		this.iChangeSelection = iChangeSelection;
	}

	public TextField getTfCodigo() {
		return tfCodigo;
	}

	public TextField getTfDescricao() {
		return tfDescricao;
	}

	public JButton getButton() {
		return button;
	}

	public JButton getBtCadastro() {
		return btCadastro;
	}

	/**
	 * Shows a button, with this tooltip, that opens the registration screen frameCadastro.
	 */
	public void addEditButton(Class<?> frameCadastro, String descricao) {
		this.frameCadastro = frameCadastro;
		btCadastro.setText("+");
		btCadastro.setToolTipText(descricao);
		btCadastro.setMargin(new Insets(0, 4, 0, 4));
		btCadastro.setVisible(true);
	}

	public void hideEditButton() {
		btCadastro.setVisible(false);
	}

	private void abreCadastro() {
		if (frameCadastro == null) {
			return;
		}
		try {
			new FrameConfig(getOwnerWindow(), (Window) novaTela(frameCadastro, false));
		} catch (Exception e) {
			MessagesDialog.showException(this, e);
		}
	}

	/** A screen built by its (Window, boolean[, IResultConsulta]), (Window) or () constructor. */
	private Object novaTela(Class<?> tela, boolean consulta) throws Exception {
		Window owner = getOwnerWindow();
		for (Constructor<?> c : tela.getConstructors()) {
			Class<?>[] p = c.getParameterTypes();
			if (consulta && p.length == 3 && p[0].isAssignableFrom(Window.class) && p[1] == boolean.class && p[2].isInstance(this)) {
				return c.newInstance(owner, true, this);
			}
		}
		for (Constructor<?> c : tela.getConstructors()) {
			Class<?>[] p = c.getParameterTypes();
			if (p.length == 2 && p[0].isAssignableFrom(Window.class) && p[1] == boolean.class) {
				return c.newInstance(owner, true);
			}
		}
		for (Constructor<?> c : tela.getConstructors()) {
			Class<?>[] p = c.getParameterTypes();
			if (p.length == 1 && p[0].isAssignableFrom(Window.class)) {
				return c.newInstance(owner);
			}
		}
		return tela.getConstructor().newInstance();
	}

	/**
	 * Opens the search window; the record chosen there comes back through resultConsulta.
	 */
	public void pesquisar() {
		if (telaConsulta == null) {
			return;
		}
		try {
			new FrameConfig(getOwnerWindow(), (Window) novaTela(Class.forName(telaConsulta), true));
		} catch (Exception e) {
			MessagesDialog.showException(this, e);
		}
	}

	public void resultConsulta(Object obj) {
		if (obj != null) {
			setObject(obj);
		}
	}

	/**
	 * A new, empty record of classe to search by, with the operacao of getOperacaoDefault when
	 * there is one.
	 */
	public Object populaObjeto() {
		if (classe == null) {
			return null;
		}
		try {
			Object obj = classe.getConstructor().newInstance();
			if (getOperacaoDefault() != null) {
				TableModelBase.setProperty(obj, "operacao", getOperacaoDefault());
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Operation (such as RECEITA or DESPESA) every search is limited to; null for none. */
	public String getOperacaoDefault() {
		return null;
	}

	/** Extra SQL condition of the searches by description; null for none. */
	protected String getWhere() {
		return null;
	}

	public String getDefaultOrderBy() {
		return null;
	}

	/** Finds the record typed in tfCodigo; none found, or a failed search (shown), clears the lookup. */
	public void findByCodigo() {
		try {
			Object filtro = populaObjeto();
			TableModelBase.setProperty(filtro, fieldCodigo, tfCodigo.getText().trim());
			setObject(findPrimaryKey(filtro));
		} catch (Exception e) {
			MessagesDialog.showException(this, e);
			setObject(null);
		}
	}

	/**
	 * Finds the records whose description starts with the text of tfDescricao: one is chosen at
	 * once; with several, the search window opens; none clears the lookup.
	 */
	public void findByDescricao() {
		try {
			Object filtro = populaObjeto();
			String campo = fieldDescricao == null ? null : fieldDescricao.split("#")[0];
			if (campo != null && !campo.isEmpty()) {
				TableModelBase.setProperty(filtro, campo, tfDescricao.getText().trim() + "%");
			}
			objetos = findOtherFields(filtro);
			if (objetos == null || objetos.isEmpty()) {
				setObject(null);
			} else if (objetos.size() == 1) {
				setObject(objetos.get(0));
			} else {
				pesquisar();
			}
		} catch (GuiException e) {
			MessagesDialog.showException(this, e);
		}
	}

	public Object findPrimaryKey(Object obj) throws GuiException {
		try {
			return manager.findByPrimaryKey((Entity) obj, Session.getUsuario());
		} catch (Exception e) {
			throw new GuiException(e);
		}
	}

	public ArrayList findOtherFields(Object obj) throws GuiException {
		try {
			return manager.findByOthersFields((Entity) obj, Session.getUsuario(), getWhere(), getDefaultOrderBy(), 20);
		} catch (Exception e) {
			throw new GuiException(e);
		}
	}

	public Object getObject() {
		return objeto;
	}

	/**
	 * Takes a record of classe, or the code of one (which is then looked up); anything else
	 * clears the lookup.
	 */
	public void setObject(Object objeto) {
		if (objeto != null && classe != null && !classe.isInstance(objeto) && (objeto instanceof Number || objeto instanceof String)) {
			tfCodigo.setText(objeto.toString());
			codigoBuscado = objeto.toString();
			findByCodigo();
			return;
		}
		this.objeto = objeto != null && (classe == null || classe.isInstance(objeto)) ? objeto : null;
		refresh();
		eventSelection(this.objeto);
	}

	/** Shows the code and the description of the record held. */
	public void refresh() {
		Object codigo = objeto == null ? null : TableModelBase.getProperty(objeto, fieldCodigo);
		tfCodigo.setText(codigo == null ? "" : codigo.toString());
		codigoBuscado = tfCodigo.getText();
		tfDescricao.setText(objeto == null ? "" : descObjeto(objeto));
	}

	public String descObjeto(Object objeto) {
		return JComboBoxFlex.descricao(objeto, fieldDescricao);
	}

	/** Called whenever the record held changes. */
	public void eventSelection(Object objeto) {
		if (iChangeSelection != null) {
			iChangeSelection.onChangeSelection();
		}
	}

	public Object getValue() {
		if ("int".equals(text)) {
			return objeto == null ? null : TableModelBase.getProperty(objeto, fieldCodigo);
		}
		return objeto;
	}

	public void setValue(Object objeto) {
		setObject(objeto);
	}

	public void clear() {
		objeto = null;
		refresh();
	}

	public void setState(boolean state) {
		tfCodigo.setEditable(state);
		tfDescricao.setEditable(state);
		button.setEnabled(state);
		btCadastro.setEnabled(state);
	}

	/** Preferred width in pixels of the whole lookup, with the usual height of a field. */
	public void setPreferredSize(int width) {
		setPreferredSize(width, 23);
	}

	public void setPreferredSize(int width, int height) {
		java.awt.Dimension size = new java.awt.Dimension(width, height);
		setPreferredSize(size);
		setMinimumSize(size);
	}

	public void clearLovComponent() {
		clear();
	}

	public boolean isObrigorio() {
		return false;
	}

	public void valida() throws GuiException {
		if (isObrigorio() && objeto == null) {
			throw new GuiException("Informe o campo.");
		}
	}

	public Map<String, Object> getParameters() {
		return new HashMap<String, Object>();
	}

	public boolean isComponentSimples() {
		return false;
	}

	public void setComponentBorder(Border border) {
		setBorder(border);
	}

	public void requestFocusComponent() {
		tfDescricao.requestFocus();
	}

	public Component getComponentEditor() {
		return tfDescricao;
	}
}
