/*
 * A Swing screen that lists the client's active cash boxes and bank accounts, each with an
 * editable integration code. refreshCampos filters by the session client id and status ATIVO,
 * sorts by ac.nome, and loads the rows on the calling thread. Each accepted edit saves its row at
 * once. A row with no CordilheiraAgenciaConta id is inserted and receives the generated id, and
 * any other row is updated. A failed save restores the previous code and shows a message, with a
 * specific text when the error mentions a foreign key.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.webservice.cordilheira.tables.CordilheiraAgenciaConta;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JPanel;

import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type="FORM", value="cordilheira.integracao.agencia.conta")
public class FrameCadastroCordilheiraAgenciaConta extends FrameCadastroModelo2 {

	private TableBase table;

	public FrameCadastroCordilheiraAgenciaConta(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Empty; this screen uses no lookup result.
	 */
	public void resultConsulta(Object obj) {
	}

	public void initComponents() {

		setPreferredSize(new Dimension(850, 600));
		initTelaInfo("Cordilheira - Caixas/Contas Bancárias", "Informe os dados dos caixas e contas bancárias...", null);

		JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Caixa/Conta", "_conta", 300));
		columns.add(new CellConfig("Cod. Integração", "codigoConta", 100, true));
		columns.add(new CellConfig("Cod. Caixa/Conta", "idAgenciaConta", 100));

		table = new TableBase(columns, true) {

			@Override
			public void setValueAt(Object aValue, int row, int column) {

				// A null value is ignored, so nothing is saved and the row is left as it was.
				if (aValue == null) {
					return;
				}

				CordilheiraAgenciaConta cc = (CordilheiraAgenciaConta) FrameCadastroCordilheiraAgenciaConta.this.table.getRowValue(row);

				if (cc == null) {
					return;
				}

				String colName = FrameCadastroCordilheiraAgenciaConta.this.table.getColumnName(column);

				// The previous code is captured for every column, and only the Cod. Integração
				// column changes it. An edit in any other editable column still runs the save
				// below with the code unchanged.
				String anterior = cc.getCodigoConta();
				if ("Cod. Integração".equals(colName)) {
					cc.setCodigoConta(String.valueOf(aValue));
				}

				try {

					// A null link id means this account has no link record yet. The account id is
					// copied into idAgenciaConta and basic data are set with the insert flag true.
					if (cc.getIdCordilheiraAgenciaConta() == null) {
						
						cc.setIdAgenciaConta(cc.get_idAgenciaConta());
						cc.setDadosBasicos(Session.getUsuario(), true);
						
						CordilheiraAgenciaConta pcUpdated = FrameCadastroCordilheiraAgenciaConta.with().insert(cc, Session.getUsuario());
						// Storing the returned id makes the next edit of this row take the update
						// branch instead of inserting again.
						cc.setIdCordilheiraAgenciaConta(pcUpdated.getIdCordilheiraAgenciaConta());
					} else {

						// Basic data are set with the flag false on an update.
						cc.setDadosBasicos(Session.getUsuario(), false);
						
						CordilheiraAgenciaConta pcUpdated = FrameCadastroCordilheiraAgenciaConta.with().update(cc, Session.getUsuario());
						cc.setIdCordilheiraAgenciaConta(pcUpdated.getIdCordilheiraAgenciaConta());
					}

				} catch (Exception e) {
					e.printStackTrace();
					cc.setCodigoConta(anterior);
					// A message containing "foreign" is read as a missing accounting account, and
					// a fixed hint is shown. Any other error is shown as it is.
					if (e.getMessage() != null && e.getMessage().contains("foreign")) {
						MessagesDialog.errorMessage(FrameCadastroCordilheiraAgenciaConta.this, "A conta contabil informada não foi cadastrada! Cadastre-a e tente novamente.");
					} else {
						MessagesDialog.showException(FrameCadastroCordilheiraAgenciaConta.this, e);
					}
				}
			}

			@Override
			public boolean isCellEditable(int row, int column) {

				String colName = FrameCadastroCordilheiraAgenciaConta.this.table.getColumnName(column);
				if ("Cod. Integração".equals(colName)) {
					return true;
				}

				return super.isCellEditable(row, column);
			}

		};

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
		gbc.weightx = 1;
		gbc.weighty = 1;
		// gridy 1 and weights of 1 put the table below panel2 and give it all the extra space.
		gbc.gridy = 1;
		panelCenter.add(panel1, gbc);

		// The south panel is hidden, because saving happens on each cell edit.
		panelSouth.setVisible(false);

		// Loads the list as soon as the components are built.
		refreshCampos();
	}

	@Override
	public void refreshCampos() {

		CordilheiraAgenciaConta cc = new CordilheiraAgenciaConta();
		// The query filter is the session client id and ATIVO status; fields left empty add no
		// condition.
		cc.set_idCliente(Session.getOrganizacao().getIdCliente());
		cc.set_status("ATIVO");

		try {
			// This query goes through an ObjectManager from FacadeFactoryLocal, not through with()
			// as the saves do.
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			@SuppressWarnings({ "rawtypes", "unchecked" })
			ArrayList al = om.findByOthersFields(cc, Session.getUsuario(), "", " ac.nome ", null) ;
			table.setDados(al);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	@Override
	public Object populaObjeto(Object obj) {
		// Returns null, because values are written onto row objects in setValueAt.
		return null;
	}

	protected void sobreEsteRegistro() {
	}

	public boolean insertOrUpdate() {
		// Always returns false, since saving is done per cell edit.
		return false;
	}

}
