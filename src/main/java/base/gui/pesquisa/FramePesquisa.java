package base.gui.pesquisa;

import base.gui.Botao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.combo.ComboBoxOrg;
import base.security.Session;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JMenuBar;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.IComponent;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.filter.WindowFilter;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;

/**
 * Search screen: a search line (tfSearch, btBuscar), the result table and the extra filters of
 * its filter window. pesquisar() runs getQueryFinal() - getQuery() with getWhere(), the text
 * searched in getFieldsSearch(), the table's column filters, group by, having, order and limit -
 * through the manager and shows the rows of getClasse() in the table.
 */
public abstract class FramePesquisa extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	protected Panel panelSearch;
	protected TextField tfSearch;
	protected Botao btBuscar;
	protected Botao btLimpar;
	protected Botao btFiltros;
	protected TableBase table;
	/** The rows of the last search, as the table shows them. */
	@SuppressWarnings("rawtypes")
	protected ArrayList dados;
	protected Scroll scroll;
	protected FrameFilterPesquisaSwing frameFilter;
	/** Organization filter of the screens that offer one; they create it. */
	protected ComboBoxOrg tfOrg;

	public FramePesquisa(Window window, boolean modal) {
		super(window, modal);
		carregaPermissoes();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				if (isConsultarDefault())
					pesquisar();
			}
		});
	}

	/**
	 * The search line and the result table; the screens call it first and add their own filters.
	 */
	@Override
	public void initComponents() {
		tfSearch = new TextField();
		tfSearch.setPreferredSize(300);
		tfSearch.addActionListener(e -> pesquisar());
		btBuscar = new Botao(this, "Buscar", null, 'B', null);
		btBuscar.addActionListener(e -> pesquisar());
		btLimpar = new Botao(this, "Limpar", null, 'L', null);
		btLimpar.addActionListener(e -> limparCampos());
		btFiltros = new Botao(this, "Filtros", null, 'F', null);
		btFiltros.addActionListener(e -> showFilterWindow());

		panelSearch = new Panel();
		Label lbSearch = new Label("Busca:");
		panelSearch.add(lbSearch, label().col(0));
		panelSearch.add(tfSearch, grid().col(1).fill().expandHorizontal());
		panelSearch.add(btBuscar, grid().col(2));
		// a screen that takes the search field from here, or puts it elsewhere, gives it its own caption
		panelSearch.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentRemoved(ContainerEvent e) {
				if (e.getChild() == tfSearch)
					panelSearch.remove(lbSearch);
			}
		});

		table = new TableBase(getColumnsConfig(), true);
		scroll = new Scroll(table);
		Dimension tamanho = getTablePreferedSize();
		if (tamanho != null)
			scroll.setPreferredSize(tamanho);

		panelCenter.add(panelSearch, grid().line(0).fill().west());
		panelCenter.add(scroll, grid().line(1).both().expandAll());

		panelSouth.remove(btInsert);
		panelSouth.remove(btEditar);
		panelSouth.remove(btSalvar);
		panelSouth.remove(btCancel);
		panelSouth.remove(btApagar);

		updateRenderers();
		updateEditors();
		updateFilters();
	}

	@Override
	public void constructMenu(JMenuBar menu, FrameCadastro frame) {
		constructMenu(menu, (Window) frame);
	}

	public void constructMenu(JMenuBar menu, Window frame) {
		super.constructMenu(menu, (FrameCadastro) this);
	}

	@Override
	public void changeState(boolean state) {
	}

	/**
	 * Reads the permissions the screen depends on; runs in the constructor.
	 */
	public void carregaPermissoes() {
	}

	public void updateRenderers() {
	}

	public void updateEditors() {
	}

	/**
	 * Installs the column filters of the table (TableBase.addFilter).
	 */
	public void updateFilters() {
	}

	/**
	 * Sets the renderer of the column with that title, when the table has it.
	 */
	public void addRendererColumn(String coluna, TableCellRenderer renderer) {
		for (int i = 0; i < table.getColumnCount(); i++)
			if (table.getColumnName(i).equals(coluna))
				table.getColumnModel().getColumn(i).setCellRenderer(renderer);
	}

	// ---- the query

	public ArrayList<CellConfig> getColumnsConfig() {
		return new ArrayList<CellConfig>(0);
	}

	protected String getQuery() {
		return null;
	}

	protected String getWhere() {
		return null;
	}

	protected Integer getLimit() {
		return null;
	}

	protected Class getClasse() {
		return null;
	}

	protected Object newInstanceClass() {
		try {
			return getClasse() == null ? null : getClasse().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	protected String[] getFieldsSearch() {
		return new String[0];
	}

	/** The columns of the order by, for the screens that list them; null for none. */
	protected String[] getOrder() {
		return null;
	}

	/** The columns of the group by, for the screens that list them; null for none. */
	public String[] getGroup() {
		return null;
	}

	/** The order by of the search: the columns of getOrder(), "" for none. */
	protected String getOrderByDefault() {
		return getOrder() == null ? "" : String.join(", ", getOrder());
	}

	public String getOrderBy() {
		return getOrderByDefault();
	}

	/** The group by of the search: the columns of getGroup(), "" for none. */
	protected String getGroupByDefault() {
		return getGroup() == null ? "" : String.join(", ", getGroup());
	}

	public String getGroupBy() {
		return getGroupByDefault();
	}

	public String getHaving() {
		return null;
	}

	protected Dimension getTablePreferedSize() {
		return new Dimension(700, 350);
	}

	public boolean isConsultarDefault() {
		return false;
	}

	/**
	 * " and (f1 like '%text%' or f2 like ...)" over getFieldsSearch() for the text of tfSearch, or
	 * null when nothing is typed. A field given as a bean property is turned into its column.
	 */
	public String getWhereSearch() {
		String texto = tfSearch == null ? null : tfSearch.getValue();
		String[] campos = getFieldsSearch();
		if (texto == null || texto.trim().isEmpty() || campos == null || campos.length == 0)
			return null;
		String busca = texto.trim().replace("\\", "\\\\").replace("'", "''");
		StringBuilder sb = new StringBuilder(" and (");
		for (int i = 0; i < campos.length; i++) {
			if (i > 0)
				sb.append(" or ");
			sb.append(coluna(campos[i])).append(" like '%").append(busca).append("%'");
		}
		return sb.append(") ").toString();
	}

	/**
	 * The column of a bean property of getClasse(), qualified by its alias; a column name as is.
	 */
	private String coluna(String campo) {
		Class<?> classe = getClasse();
		if (classe == null || campo.contains(".") || campo.contains("_") || campo.contains("("))
			return campo;
		String getter = "get" + Character.toUpperCase(campo.charAt(0)) + campo.substring(1);
		try {
			Method m = classe.getMethod(getter);
			Field f = m.getAnnotation(Field.class);
			if (f == null || f.value().isEmpty())
				return campo;
			QueryDefault qd = classe.getAnnotation(QueryDefault.class);
			return (qd != null && !qd.alias().isEmpty() ? qd.alias() + "." : "") + f.value();
		} catch (NoSuchMethodException e) {
			return campo;
		}
	}

	/**
	 * The conditions of the table's column filters and of the filter window, or null.
	 */
	public String getWhereTableFilter() {
		StringBuilder sb = new StringBuilder();
		if (table != null)
			for (int i = 0; i < table.getColumnCount(); i++) {
				WindowFilter filtro = table.getFilterColumn(i);
				if (filtro != null && filtro.isFiltered() && filtro.getSqlStatement() != null)
					sb.append(" and (").append(filtro.getSqlStatement()).append(") ");
			}
		if (frameFilter != null)
			sb.append(frameFilter.getSQLFilter());
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * The full SQL of the search, or null when the screen has no query.
	 */
	public String getQueryFinal() {
		String query = getQuery();
		if (query == null)
			return null;
		// a query that already ends in its order keeps it after the conditions added here
		String ordem = null;
		int i = query.toLowerCase().lastIndexOf("order by");
		String antes = i < 0 ? "" : query.substring(0, i);
		if (i > query.toLowerCase().lastIndexOf("where") && antes.chars().filter(c -> c == '(').count() == antes.chars().filter(c -> c == ')').count()) {
			ordem = query.substring(i);
			query = query.substring(0, i);
		}
		StringBuilder sql = new StringBuilder(query);
		for (String parte : new String[] { getWhere(), getWhereSearch(), getWhereTableFilter() })
			if (parte != null)
				sql.append(' ').append(parte);
		sql.append(clausula("group by", getGroupBy()));
		sql.append(clausula("having", getHaving()));
		sql.append(ordem != null ? " " + ordem : clausula("order by", getOrderBy()));
		if (getLimit() != null)
			sql.append(" limit ").append(getLimit());
		return sql.toString();
	}

	private static String clausula(String palavra, String valor) {
		if (valor == null || valor.trim().isEmpty())
			return "";
		return valor.trim().toLowerCase().startsWith(palavra) ? " " + valor : " " + palavra + " " + valor;
	}

	/**
	 * Runs the search and shows its rows in the table.
	 */
	public void pesquisar() {
		if (!validaCampos())
			return;
		String sql = getQueryFinal();
		if (sql == null)
			return;
		try {
			Class classe = getClasse() != null ? getClasse() : newInstanceClass().getClass();
			dados = with().searchByQuery(sql, classe, Session.getUsuario());
			table.setDados(dados);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	protected void limparCampos() {
		if (tfSearch != null)
			tfSearch.clear();
		if (frameFilter != null) {
			frameFilter.limpar();
			btFiltros.setText(frameFilter.getSQLFilter().isEmpty() ? "Filtros" : "Filtros*");
		}
		if (table != null)
			table.clear();
	}

	// ---- the filter window

	public FrameFilterPesquisaSwing getFrameFilterWindow() {
		if (frameFilter == null) {
			frameFilter = new FrameFilterPesquisaSwing(this, true);
			frameFilter.setTitle(getTitle());
		}
		return frameFilter;
	}

	public void addFilterPesquisa(String descricao, String fieldSql, IComponent component) {
		getFrameFilterWindow().addComponent(new PanelFilterPesquisaSwing(this, descricao, fieldSql, component));
	}

	public void addFilterPesquisa(String descricao, String fieldSql, IComponent component, String tabName) {
		getFrameFilterWindow().addComponent(new PanelFilterPesquisaSwing(this, descricao, fieldSql, component, tabName));
	}

	/**
	 * Shows the filter window; its Buscar runs the search. The button reads "Filtros*" while a
	 * filter holds a value.
	 */
	protected void showFilterWindow() {
		FrameFilterPesquisaSwing filtros = getFrameFilterWindow();
		filtros.setLocationRelativeTo(this);
		filtros.setVisible(true);
		btFiltros.setText(filtros.getSQLFilter().isEmpty() ? "Filtros" : "Filtros*");
		if (filtros.isBuscar())
			pesquisar();
	}

	public void addActionListenerInSearchFilterButton(ActionListener listener) {
		btFiltros.addActionListener(listener);
	}

	// ---- accessors of the parts

	public TableBase getTable() {
		return table;
	}

	public Panel getPanelSearch() {
		return panelSearch;
	}

	public TextField getTfSearch() {
		return tfSearch;
	}

	public Botao getBtBuscar() {
		return btBuscar;
	}

	public Botao getBtFiltros() {
		return btFiltros;
	}

	public Scroll getScroll() {
		return scroll;
	}

	public void close() {
		dispose();
	}

	/**
	 * Shows a report, as AbstractFrameCadastro.visualizaRelatorio; the layout gives its own
	 * orientation, whatever the last argument.
	 */
	public static void visualizaRelatorio(Window owner, Map parametros, String jasper, boolean paisagem) {
		visualizaRelatorio(owner, parametros, jasper);
	}
}
