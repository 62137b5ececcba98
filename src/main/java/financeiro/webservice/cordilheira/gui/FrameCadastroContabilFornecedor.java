/*
 * A Swing screen that lists links between supplier profiles and an accounting integration code in
 * an editable table. refreshCampos empties the table, loads all links ordered by p.nome inside a
 * Loader, and hands the list to the table on the Swing event thread. Editing the integration code
 * column saves that row at once. The add button opens a multi-select profile lookup and inserts
 * one link per chosen profile, and the remove button deletes the selected rows after a
 * confirmation. insertOrUpdate does nothing, because every change is saved directly from these
 * actions.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.security.GuiSecurity;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.webservice.cordilheira.tables.ContabilFornecedor;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Deprecated
@Permissao(type="FORM", value="cordilheira.integracao.fornecedor")
public class FrameCadastroContabilFornecedor extends FrameCadastroModelo2 {

	/**
	 * Each row is a ContabilFornecedor, which is why setValueAt and removerFornecedores can cast
	 * or collect the rows as that type.
	 */
	protected TableBase table;
	protected Botao btAdicionar;
	protected Botao btRemover;

	public FrameCadastroContabilFornecedor(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		initTelaInfo("Contábil - Fornecedores", "Informe os dados dos fornecedores...", null);

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Fornecedor", "_fornecedor", 300));
		columns.add(new CellConfig("Cod. Integração", "codigoContabil", 120, true));
		columns.add(new CellConfig("Cod. Perfil Fornecedor", "idPerfilFornecedor", 150));

		table = new TableBase(columns, true) {
			
			@Override
			public Object getValueAt(int row, int column) {
				return super.getValueAt(row, column);
			}
			
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				
				// The column is matched by its header text, so renaming the header in the columns
				// list above would stop edits from being saved.
				if ("Cod. Integração".equals(getColumnName(column))) {
					
					ContabilFornecedor aux = (ContabilFornecedor) getDados().get(row);
					// The previous code is kept so the row object can be restored if the save
					// throws; String.valueOf turns a null edit into the text "null".
					String anterior = aux.getCodigoContabil();
					aux.setCodigoContabil(String.valueOf(aValue));
					
					try {
						// The row object is saved before super.setValueAt stores the value in the
						// table. A failed save is shown and the old value kept.
						FrameCadastroContabilFornecedor.with().update(aux, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						aux.setCodigoContabil(anterior);
						MessagesDialog.showException(window, e);
						// Returning here skips super.setValueAt, so the cell does not show a value
						// that was never stored.
						return;
					}
				}
				
				// Edits in other columns, and successful code edits, reach the table here; only
				// the code column is saved to the database.
				super.setValueAt(aValue, row, column);
			}
		};

		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(700, 500);
		
		Panel geral = new Panel();
		
		btAdicionar = new Botao(this, "Adicionar Fornecedor");
		btRemover = new Botao(this, "Remover");
		
		btAdicionar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				adicionarFornecedores();
			}
		});
		
		btRemover.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				removerFornecedores();
			}
		});
		
		geral.add(scroll, grid().pos(0, 0).width(10).fill().expandAll());
		geral.add(btAdicionar, grid().pos(1, 0).west());
		geral.add(btRemover, grid().pos(1, 1).west());

		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(geral, grid().pos(0, 0).expandAll());
		
		// The inherited south panel is emptied, because edits, additions and removals are saved
		// directly.
		panelSouth.removeAll();
	}

	protected void removerFornecedores() {

		// An empty selection only shows a prompt. If the user declines the confirmation, nothing
		// is deleted.
		ArrayList<ContabilFornecedor> dados = table.getSelectedItens();

		if (Validate.isEmpty(dados)) {
			MessagesDialog.informMessage(this, "Selecione um fornecedor");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente remover o(s) fornecedor(es) selecionado(s)?")) return;

		try {
			// All selected rows go to a single deleteAll call, and the table is reloaded only when
			// that call succeeds.
			with().deleteAll(dados, Session.getUsuario());
			refreshCampos();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
	}

	/**
	 * The lookup result is cast without a check to a list of Perfil, because the lookup is opened
	 * with multiple selection.
	 */
	@SuppressWarnings("unchecked")
	protected void adicionarFornecedores() {
		
		// Each profile picked in the lookup becomes a new supplier link row. An insert that throws
		// is printed and shown, and the remaining profiles are still inserted.
		IResultConsulta ir = new IResultConsulta() {
			
			@Override
			public void resultConsulta(Object obj) {
				ArrayList<Perfil> perfis = (ArrayList<Perfil>) obj;
				
				for (Perfil fornecedor : perfis) {
					
					// A new link carries only the profile id and the basic data. Its integration
					// code is typed later in the table, and that edit goes through the update path
					// in setValueAt.
					ContabilFornecedor cf = new ContabilFornecedor();
					cf.setIdPerfilFornecedor(fornecedor.getIdPerfil());
					cf.setDadosBasicos(Session.getUsuario(), true);
					
					try {
						FrameCadastroContabilFornecedor.with().insert(cf, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(window, e);
					}
				}
			}
		};
		
		FrameConsultaContabilFornecedor fc = new FrameConsultaContabilFornecedor(this, true, ir);
		fc.setMultipleSelection(true);
		GuiSecurity.show(this, fc);
		
		// The table is reloaded once the lookup has been shown, so inserted links show up in the
		// list.
		refreshCampos();
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshCampos() {
		
		// Old rows are cleared before loading starts, so they do not stay on screen while the
		// Loader runs.
		table.clear();
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				
				ContabilFornecedor cc = new ContabilFornecedor();
				try {
					
					// An empty ContabilFornecedor acts as a filter with no conditions, so every
					// link is returned, sorted by the " p.nome " order clause.
					final ArrayList al = FrameCadastroContabilFornecedor.with().findByOthersFields(cc, Session.getUsuario(), "", " p.nome ", null);
					// invokeLater makes setDados run on the Swing event thread; al is final so the
					// Runnable can capture it.
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							FrameCadastroContabilFornecedor.this.table.setDados(al);
						}
					});
					
				} catch (RemoteException e) {					
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}				
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				// The same progress text is shown for every item.
				return "Carregando...";
			}
			
			public String getMessagesTermino() {
				// Returning null passes no completion message to the Loader.
				return null;
			}
		};
		
		loader.execute();
	}

	/**
	 * Always returns false, since this screen has no form to save.
	 */
	public boolean insertOrUpdate() {
		return false;
	}

}
