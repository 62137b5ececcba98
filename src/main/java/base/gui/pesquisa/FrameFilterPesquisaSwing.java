/*
 * Dialog holding the extra filter panels of a search, grouped into tabs by each panel's tab name.
 * The caller shows it, then reads isBuscar to learn whether the user left with Buscar rather than
 * Fechar or the close box, and reads getSQLFilter for the conditions. Each new showing resets that
 * flag and repacks; Limpar clears every filter's component without closing.
 */
package base.gui.pesquisa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;

/**
 * Window of the extra filters of a search, grouped in tabs. Buscar closes it asking for a new
 * search (isBuscar); getSQLFilter joins the conditions of the filters that hold a value.
 */
public class FrameFilterPesquisaSwing extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Every filter added, in order; getSQLFilter and limpar walk this list, not the tabs.
	 */
	private final ArrayList<PanelFilterPesquisaSwing> filtros = new ArrayList<PanelFilterPesquisaSwing>();

	private final Tabbed tabs = new Tabbed();

	private boolean buscar;

	public FrameFilterPesquisaSwing(Window owner, boolean modal) {
		super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setTitle("Filtros");
		JButton btBuscar = new JButton("Buscar");
		btBuscar.addActionListener(e -> {
			buscar = true;
			setVisible(false);
		});
		JButton btLimpar = new JButton("Limpar");
		btLimpar.addActionListener(e -> limpar());
		JButton btFechar = new JButton("Fechar");
		btFechar.addActionListener(e -> setVisible(false));
		JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		botoes.add(btLimpar);
		botoes.add(btBuscar);
		botoes.add(btFechar);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(botoes, BorderLayout.SOUTH);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	@Override
	public void setVisible(boolean visible) {
		// Resetting here makes isBuscar reflect only the latest showing; pack sizes the dialog to
		// any filters added since.
		if (visible) {
			buscar = false;
			pack();
		}
		super.setVisible(visible);
	}

	public void addComponent(PanelFilterPesquisaSwing filtro) {
		filtros.add(filtro);
		Panel aba = null;
		// Filters with the same tab name share one tab.
		for (int i = 0; i < tabs.getTabCount(); i++)
			if (tabs.getTitleAt(i).equals(filtro.getTabName()))
				aba = (Panel) tabs.getComponentAt(i);
		if (aba == null) {
			aba = new Panel();
			tabs.addTab(filtro.getTabName(), aba);
		}
		aba.add(filtro, Panel.grid().line(aba.getComponentCount()).west().fill().expandHorizontal());
	}

	public boolean actionVoltar(java.awt.event.ActionEvent evt) {
		setVisible(false);
		return true;
	}

	public void showInfoMessage(String mensagem) {
		jdaap.gui.messages.MessagesDialog.informMessage(this, mensagem);
	}

	public boolean showConfirmMessage(String titulo, String mensagem) {
		return jdaap.gui.messages.MessagesDialog.confirmMessageSimNao(this, titulo, mensagem);
	}

	public boolean isBuscar() {
		return buscar;
	}

	public void limpar() {
		for (PanelFilterPesquisaSwing f : filtros)
			f.getComponent().clear();
	}

	/**
	 * The conditions of the filters with a value, each beginning with " and ", or "".
	 */
	public String getSQLFilter() {
		StringBuilder sql = new StringBuilder();
		for (PanelFilterPesquisaSwing f : filtros) {
			String condicao = f.getSQLFilter();
			// Filters that return null are skipped; conditions are concatenated as given, so each
			// must carry its own leading " and ".
			if (condicao != null)
				sql.append(condicao);
		}
		return sql.toString();
	}
}
