/*
 * Read-only screen listing the log entries of one BoletoRegistro. refreshCampos clears the table,
 * queries BoletoRegistroLog rows with that registro's id, newest first, and hands the list to the
 * table on the Swing event thread. Both constructors and the consultar, setObjeto and Enter-key
 * paths all go through refreshCampos. A double click shows the selected entry's message in a
 * dialog. Without a BoletoRegistro, refreshCampos returns at once and nothing is loaded.
 */
package financeiro.gui.cadastros.swa.pay;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroLog;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "boleto.gateway.consulta.registros")
public class FramePesquisaBoletoGatewayRetornoLogRegistro extends FrameCadastroModelo2 {

	/**
	 * Stays null with the two-argument constructor, and then refreshCampos never queries.
	 */
	private BoletoRegistro boletoRegistro;
	private TableBase table;
	private TextField tfBusca;

	public FramePesquisaBoletoGatewayRetornoLogRegistro(Window window, boolean modal) {
		super(window, modal);
		refreshCampos();
	}

	public FramePesquisaBoletoGatewayRetornoLogRegistro(Window window, boolean modal, BoletoRegistro boletoRegistro) {
		super(window, modal);
		// Set before refreshCampos runs, so the first load already filters by this record's id.
		this.boletoRegistro = boletoRegistro;
		refreshCampos();
	}

	protected void actionKeyEnter() {
		refreshCampos();
	}

	public void initComponents() {
		this.initTelaInfo("SWA.PAY - Log de Registro de Boletos",
				"Dois cliques em cima da mensagem para visualiza-la...", "");
		Panel geral = new Panel();
		tfBusca = new TextField();
		tfBusca.setPreferredSize(300);
		ArrayList<CellConfig> columns = new ArrayList<>(0);
		columns.add(new CellConfig("Código Log", "idBoletoRegistroLog", 100));
		columns.add(new CellConfig("Código Registro", "idBoletoRegistro", 100));
		columns.add(new CellConfig("Data", "dataRegistro", 80));
		columns.add(new CellConfig("Status", "status", 80));
		columns.add(new CellConfig("Mensagem", "mensagem", 400));
		table = new TableBase(columns, true);
		// Turns off the table's automatic column resizing, so the fixed widths above (100, 100,
		// 80, 80 and 400) are what the table uses.
		table.setAutoresizeOff();
		table.addCellRenderer("Data", new ColumnRenderer("dd/MM/yyyy HH:mm"));
		// The double-click handler reads the single selected log and shows its mensagem in an
		// 850x300 text dialog.
		table.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				BoletoRegistroLog er = (BoletoRegistroLog) table.getOnlySelectedItem();
				// Appends two newlines after the message text before it is shown.
				String erro = er.getMensagem() + "\n\n";
				MessagesDialog.textMessage(FramePesquisaBoletoGatewayRetornoLogRegistro.this, "Msg erro", erro,
						new Dimension(850, 300));
			}
		});
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(870, 350);
		geral.add(Label.with("Busca:"), label().pos(0, 0));
		geral.add(tfBusca, label().pos(0, 1).west().fill().expandHorizontal());
		geral.add(btConsultar, label().pos(0, 4).west());
		geral.add(scroll, grid().pos(10, 0).width(10).expandAll());
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(geral, grid().expandAll());
		// Swaps the inherited south buttons for the back button alone.
		panelSouth.removeAll();
		panelSouth.add(btVoltar);
		panelSouth.setVisible(true);
	}

	@Override
	public void consultar() {
		refreshCampos();
	}

	@Override
	public void refreshCampos() {
		if (boletoRegistro == null) {
			return;
		}
		table.clear();
		try {
			// The example object carries only the registro id, which serves as the search filter.
			BoletoRegistroLog er = new BoletoRegistroLog();
			er.setIdBoletoRegistro(boletoRegistro.getIdBoletoRegistro());
			// Sorted by brl.data_registro descending, so the newest entry comes first.
			final ArrayList<BoletoRegistroLog> erros = with().findByOthersFields(er, Session.getUsuario(),
					null, "brl.data_registro DESC", null);
			// Only the table fill is deferred to the event thread, and erros is final so the
			// anonymous Runnable can capture it.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					table.setDados(erros);
				}
			});
		} catch (Exception e) {
			// A failed query is printed and reported to the user, and the table stays cleared.
			e.printStackTrace();
			MessagesDialog.textMessage(this, "Erro", "Erro ao consultar o log de registro:\n\n" + e.getMessage(),
					new Dimension(850, 300));
		}
	}

	/**
	 * Ignores the argument and reloads from the stored boletoRegistro.
	 */
	@Override
	public void setObjeto(Object objeto) {
		refreshCampos();
	}

	public Object newInstanceObject() {
		return new BoletoRegistroLog();
	}

	/**
	 * Returns null, because the screen has no editable object.
	 */
	@Override
	public Object getObjeto() {
		return null;
	}

	/**
	 * Writes nothing and reports success.
	 */
	public boolean insertOrUpdate() {
		return true;
	}

}
