/*
 * Shows the stored gratuity revenue types in a table sorted by ordem and lets the user add, delete
 * and reorder them. Each button handler writes through with() as Session.getUsuario() and then
 * calls refreshCampos, which reloads the whole table from storage, so the screen shows what was
 * actually saved even when a call fails. Adding opens FrameCadastroGratuidadesTipoReceitaNovo with
 * the next ordem. Moving a row swaps its ordem with the row one step above or below.
 * insertOrUpdate saves nothing, because every change is written by the handlers.
 */
package financeiro.gui.cadastros.gratuidades;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.persistencia.tables.gratuidades.GratuidadesTipoReceita;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;

import swa.persistency.Entity;
import swa.persistency.exceptions.GenericException;

/**
 * Cadastro dos tipos de receita das gratuidades
 */
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroGratuidadesTipoReceita extends FrameCadastroModelo2 {

	private TableBase table;
	private Botao btAdicionarTipo;
	private Botao btRemoverTipo;
	private Botao btAcima;
	private Botao btAbaixo;

	public FrameCadastroGratuidadesTipoReceita(Window framePai, boolean modal) {
		super(framePai, modal);
		// Loads the stored types into the table as soon as the frame is built.
		refreshCampos();
	}

	public void initComponents() {

		initTelaInfo("Gratuidades - Tipos de Receita", "Informe os tipos de receita...", null);
		panelCenter.setLayout(new GridBagLayout());

		Panel panel = new Panel();
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Tipo de Receita", "tipoReceita", 100));
		columns.add(new CellConfig("Plano de Conta", "_planoConta", 150));
		columns.add(new CellConfig("Código", "_codigo", 100));
		columns.add(new CellConfig("Ordem", "ordem", 50));
		table = new TableBase(columns, true);
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(500, 200);
		panel.add(scroll, grid().expandAll().margin(5).width(2));

		btAdicionarTipo = new Botao(this, "Adicionar");
		btAdicionarTipo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarTipo();
			}
		});
		btRemoverTipo = new Botao(this, "Remover");
		btRemoverTipo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerTipo();
			}
		});
		btAcima = new Botao(this, "Acima");
		btAcima.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moverAcima();
			}
		});
		btAbaixo = new Botao(this, "Abaixo");
		btAbaixo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moverAbaixo();
			}
		});

		Panel panel1 = new Panel();
		panel1.add(btAdicionarTipo, grid());
		panel1.add(btRemoverTipo, grid());
		panel.add(panel1, grid().line(1).col(0).west().margin(5));

		Panel panel2 = new Panel();
		panel2.add(btAcima, grid());
		panel2.add(btAbaixo, grid());
		panel.add(panel2, grid().line(1).col(1).east().margin(5));

		panelCenter.add(panel, grid().expandAll());

		// Clears the south panel, so the four buttons above are the frame's only actions.
		panelSouth.removeAll();
	}

	protected void moverAbaixo() {
		// Nothing happens unless exactly one row comes back from getOnlySelectedItem.
		GratuidadesTipoReceita g = (GratuidadesTipoReceita) table.getOnlySelectedItem();
		if (g == null) {
			return;
		}
		// Rows are sorted by ordem, so a larger value moves the row down. For example, 2 becomes
		// 3, and a row that already had 3 takes 2.
		GratuidadesTipoReceita vizinho = vizinho(g.getOrdem() + 1);
		// If no row holds ordem + 1, only g changes. For example, the last row with ordem 3
		// becomes 4.
		if (vizinho != null) {
			vizinho.setOrdem(g.getOrdem());
			vizinho.setDadosBasicos(Session.getUsuario(), true);
		}
		g.setOrdem(g.getOrdem() + 1);
		g.setDadosBasicos(Session.getUsuario(), true);
		// The neighbour is written before g. A failure on either call is only printed, and the
		// reload that follows shows whatever was stored.
		try {
			if (vizinho != null) {
				with().update(vizinho, Session.getUsuario());
			}
			with().update(g, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		refreshCampos();
	}

	protected void moverAcima() {
		GratuidadesTipoReceita g = (GratuidadesTipoReceita) table.getOnlySelectedItem();
		if (g == null) {
			return;
		}
		// Ordem 0 is the top, so a row there does not move.
		if (g.getOrdem() == 0) {
			return;
		}
		// For example, ordem 2 becomes 1, and a row that had 1 takes 2.
		GratuidadesTipoReceita vizinho = vizinho(g.getOrdem() - 1);
		if (vizinho != null) {
			vizinho.setOrdem(g.getOrdem());
			vizinho.setDadosBasicos(Session.getUsuario(), true);
		}
		g.setOrdem(g.getOrdem() - 1);
		g.setDadosBasicos(Session.getUsuario(), true);
		try {
			if (vizinho != null) {
				with().update(vizinho, Session.getUsuario());
			}
			with().update(g, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		refreshCampos();
	}

	/**
	 * Scans the loaded rows in table order and returns the first one with the given ordem, or null
	 * if none has it. When ordens repeat, only that first match is swapped.
	 */
	private GratuidadesTipoReceita vizinho(int ordem) {
		for (Object o : table.getDados()) {
			GratuidadesTipoReceita v = (GratuidadesTipoReceita) o;
			if (v.getOrdem() == ordem) {
				return v;
			}
		}
		return null;
	}

	protected void removerTipo() {
		// Deletes all selected rows in one call. Any exception is printed, and the table is
		// reloaded either way.
		ArrayList<Entity> dados = table.getSelectedItens();
		try {
			with().deleteAll(dados, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshCampos();
	}

	protected void adicionarTipo() {
		// The new row's ordem is one above the largest current ordem. For example, with ordens
		// 0, 2 and 3 it gets ordem 4 and is placed last.
		int proximaOrdem = 0;
		for (Object o : table.getDados()) {
			// With an empty table the value stays 0.
			proximaOrdem = Math.max(proximaOrdem, ((GratuidadesTipoReceita) o).getOrdem() + 1);
		}
		// The new frame gets modal true and is shown through FrameConfig. The table is reloaded
		// afterwards to pick up the saved row.
		FrameCadastroGratuidadesTipoReceitaNovo fc = new FrameCadastroGratuidadesTipoReceitaNovo(this, true,
				proximaOrdem);
		@SuppressWarnings("unused")
		FrameConfig frameConfig = new FrameConfig(this, fc);
		refreshCampos();
	}

	/**
	 * Returns true without saving anything.
	 */
	public boolean insertOrUpdate() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshCampos() {

		GratuidadesTipoReceita g = new GratuidadesTipoReceita();
		try {
			// Fetches every row matching an empty GratuidadesTipoReceita, ordered by the " ordem "
			// clause. On an exception the table keeps its previous data.
			ArrayList<GratuidadesTipoReceita> dados = (ArrayList<GratuidadesTipoReceita>) with().findByOthersFields(g,
					Session.getUsuario(), "", " ordem ", null);
			table.setDados(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

}
