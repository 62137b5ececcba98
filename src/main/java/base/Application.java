package base;

import base.gui.annotation.Permissao;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.manager.mail.IFacadeContaEmail;
import base.persistencia.tables.config.ConfiguracaoUsuario;
import base.persistencia.tables.permissoes.GrupoUsuario;
import base.persistencia.tables.permissoes.ItemPermissao;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.scan.ClassScan;

import financeiro.gui.cadastros.FrameLoginUsuarioMaster;
import financeiro.gui.security.SecurityRepositoryFinanceiro;

import java.awt.Color;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.MessagesDialog;

import swa.persistency.annotation.Table;
import swa.persistency.manager.ObjectManager;

/**
 * The client program: holds its main window, owner of the screens it opens.
 */
public class Application {

	public static final Color COLOR_ATIVO = new Color(200, 240, 200);

	public static final Color COLOR_INATIVO = new Color(255, 205, 205);

	private static Application instance;

	private static JFrame framePrincipal;

	/**
	 * The model of the perfil screen in use ("MODELO_SISA_FACULDADE" for FrameCadastroPerfilBaseSisa);
	 * null for the standard one.
	 */
	private String frameCadastroPerfil;

	public static synchronized Application getInstance() {
		if (instance == null)
			instance = new Application();
		return instance;
	}

	public static JFrame getFramePrincipal() {
		return framePrincipal;
	}

	public static void setFramePrincipal(JFrame frame) {
		framePrincipal = frame;
	}

	public String getFrameCadastroPerfil() {
		return frameCadastroPerfil;
	}

	/**
	 * Starts the client: the login (FrameLoginUsuarioMaster, which checks the user and password through
	 * UsuarioManager.findByLoginSenha and stays open on a wrong one), the session, then the main window.
	 */
	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FrameLoginUsuarioMaster login = new FrameLoginUsuarioMaster((JFrame) null, true);
			login.setLocationRelativeTo(null);
			login.setVisible(true);
			if (login.getUsuario() == null) {
				System.exit(0);
			}
			try {
				iniciarSessao(login.getUsuario());
				abrirFramePrincipal().setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(null, e);
				System.exit(1);
			}
		});
	}

	/**
	 * Fills the session with the user who logged in, its organisation, group and configuration.
	 */
	public static void iniciarSessao(Usuario usuario) throws Exception {
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Session.setUsuario(usuario);
		Session.setOrganizacao(om.findByOnlyPrimaryKey(new Org(usuario.getId_org()), usuario));
		GrupoUsuario grupo = new GrupoUsuario();
		grupo.setIdGrupoUsuario(usuario.getIdGrupoUsuario());
		Session.setGrupoUsuario(om.findByOnlyPrimaryKey(grupo, usuario));
		ConfiguracaoUsuario config = new ConfiguracaoUsuario();
		config.setIdUsuario(usuario.getIdUsuario());
		ArrayList<?> configs = om.findByOthersFields(config, usuario);
		Session.setConfigUsuario(configs.isEmpty() ? config : (ConfiguracaoUsuario) configs.get(0));
		Session.setConfigContaEmail(FacadeFactoryLocal.newInstance(IFacadeContaEmail.class).getEmailContaPadrao(usuario.getId_org()));
	}

	/**
	 * The main window: a menu of every screen of the module (@Permissao of type FORM), grouped and
	 * named by the groups and descriptions SecurityRepositoryFinanceiro registers for their keys; a
	 * group "A - B" is the submenu B of the menu A.
	 */
	public static JFrame abrirFramePrincipal() throws Exception {
		JFrame frame = new JFrame("Financeiro - " + Session.getOrganizacao().getDescricao() + " - " + Session.getUsuario().getNome());
		setFramePrincipal(frame);
		Map<String, ItemPermissao> repositorio = new SecurityRepositoryFinanceiro().getRepository();
		Map<String, JMenu> menus = new TreeMap<String, JMenu>();
		Map<String, JMenu> grupos = new TreeMap<String, JMenu>();
		for (Class<?> tela : getTelas()) {
			ItemPermissao item = repositorio.get(tela.getAnnotation(Permissao.class).value());
			String grupo = item != null ? item.getGrupo() : "Outros";
			// "Financeiro - Contas a Pagar" goes under the menu "Financeiro" as "Contas a Pagar".
			JMenu menu = grupos.computeIfAbsent(grupo, g -> {
				int i = g.indexOf(" - ");
				if (i < 0) {
					return menus.computeIfAbsent(g, JMenu::new);
				}
				JMenu subMenu = new JMenu(g.substring(i + 3));
				menus.computeIfAbsent(g.substring(0, i), JMenu::new).add(subMenu);
				return subMenu;
			});
			String nome = item != null ? item.getDescricao() : tela.getSimpleName();
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (nome.equals(menu.getItem(i).getText())) {
					nome += " (" + tela.getSimpleName() + ")";
					break;
				}
			}
			JMenuItem menuItem = new JMenuItem(nome);
			menuItem.addActionListener(e -> abrirTela(tela));
			menu.add(menuItem);
		}
		JMenuBar menuBar = new JMenuBar();
		for (JMenu menu : menus.values()) {
			menuBar.add(menu);
		}
		frame.setJMenuBar(menuBar);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1024, 700);
		frame.setLocationRelativeTo(null);
		return frame;
	}

	/**
	 * The screens of the module in the build: classes carrying @Permissao(type = "FORM") that are windows
	 * and open without a record (not detail screens).
	 */
	public static ArrayList<Class<?>> getTelas() throws Exception {
		ArrayList<Class<?>> telas = ClassScan.getPackageClasses("financeiro", true, c -> {
			Permissao p = c.getDeclaredAnnotation(Permissao.class);
			return p != null && "FORM".equals(p.type()) && Window.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())
					&& construtor(c) != null;
		});
		telas.sort((a, b) -> a.getName().compareTo(b.getName()));
		return telas;
	}

	/**
	 * Opens a screen through its own constructor, owned by the main window, once the session user is
	 * seen to hold its key; a failure is shown in a message.
	 */
	public static Window abrirTela(Class<?> tela) {
		try {
			Window janela = novaTela(tela);
			GuiSecurity.show(framePrincipal, janela);
			return janela;
		} catch (Exception e) {
			Throwable causa = e instanceof InvocationTargetException ? e.getCause() : e;
			causa.printStackTrace();
			MessagesDialog.showException(framePrincipal, causa);
			return null;
		}
	}

	/**
	 * The constructor a screen opens from the menu with: (owner, modal) and the fewest further
	 * arguments, none of them a record, else the one without arguments; null for a detail screen,
	 * which opens only from another screen with the record it shows.
	 */
	static Constructor<?> construtor(Class<?> tela) {
		Constructor<?> construtor = null;
		for (Constructor<?> c : tela.getConstructors()) {
			Class<?>[] p = c.getParameterTypes();
			if (p.length >= 2 && p[0].isAssignableFrom(JFrame.class) && p[1] == boolean.class
					&& Arrays.stream(c.getGenericParameterTypes()).skip(2).noneMatch(Application::registro)
					&& (construtor == null || p.length < construtor.getParameterCount())) {
				construtor = c;
			}
		}
		if (construtor != null)
			return construtor;
		try {
			return tela.getConstructor();
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Whether a constructor's argument is a record another screen hands on: a @Table class, a list of
	 * them, the screen it is opened from, or a primitive (for which null cannot stand).
	 */
	private static boolean registro(Type tipo) {
		if (tipo instanceof ParameterizedType)
			return Arrays.stream(((ParameterizedType) tipo).getActualTypeArguments()).anyMatch(Application::registro);
		return tipo instanceof Class && (((Class<?>) tipo).isAnnotationPresent(Table.class)
				|| Window.class.isAssignableFrom((Class<?>) tipo) || ((Class<?>) tipo).isPrimitive());
	}

	/**
	 * Builds a screen through its constructor: owner the main window and modal false, null for any
	 * further argument.
	 */
	public static Window novaTela(Class<?> tela) throws Exception {
		Constructor<?> construtor = construtor(tela);
		Object[] args = new Object[construtor.getParameterCount()];
		if (args.length > 0) {
			args[0] = framePrincipal;
			args[1] = false;
		}
		return (Window) construtor.newInstance(args);
	}
}
