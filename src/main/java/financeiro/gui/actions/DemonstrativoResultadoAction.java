/*
 * Loads DemonstrativoResultado rows for the session's organization and a date range into a table,
 * drawing rows with more than one sub-plan in a larger bold font. inicialize installs the cell
 * renderers, removes the header listener and attaches an ExcelAdapter. It must run before carregar
 * for the styling to apply. carregar runs the query inside a Loader and hands the result to the
 * Swing event thread for display.
 */
package financeiro.gui.actions;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.persistencia.tables.DemonstrativoResultado;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.ComponentTable;
import jdaap.gui.components.table.ExcelAdapter;
import jdaap.gui.components.table.TableBase;

import swa.persistency.exceptions.GenericException;

@DaapAction
public class DemonstrativoResultadoAction extends AbstractDaapAction {
	
	@Component
	private ComponentTable table;
	@Component
	private SQLData tfDataInicio;
	@Component
	private SQLData tfDataFim;

	public DemonstrativoResultadoAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}

	public Object inicialize(Object objeto) throws GuiException {
		// Without a table component this step is skipped, and cells keep their default rendering.
		if(table != null) {
			table.setRowHeight(25);
			ColumnRenderer cr = new ColumnRenderer() {
				@Override
				public java.awt.Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					java.awt.Component comp = super.getTableCellRendererComponent(table, value,isSelected, hasFocus, row, column);
					// The row's bean is looked up by the view row index, so the view order must
					// match the order of getDados.
					DemonstrativoResultado dr = (DemonstrativoResultado) ((TableBase) table).getDados().get(row);
					// A sub-plan count above 1 gives bold 13-point text. Anything else, including
					// null, gives plain 12-point text. Example: 3 is bold; 1 or null is plain.
					if(dr != null && dr.getNrSubPlanos() != null && dr.getNrSubPlanos() > 1) {
						comp.setFont(new java.awt.Font(Font.SANS_SERIF,Font.BOLD,13));
					}else {
						comp.setFont(new java.awt.Font(Font.SANS_SERIF,Font.PLAIN,12));
					}
					return comp;
				}
			};
			
			// Applies the same font rule as cr and also forces left-to-right orientation. It is
			// used only for the two named columns below.
			ColumnRenderer cr2 = new ColumnRenderer() {
				@Override
				public java.awt.Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
					java.awt.Component comp = super.getTableCellRendererComponent(table, value,isSelected, hasFocus, row, column);
					DemonstrativoResultado dr = (DemonstrativoResultado) ((TableBase) table).getDados().get(row);
					if(dr != null && dr.getNrSubPlanos() != null && dr.getNrSubPlanos() > 1) {
						comp.setFont(new java.awt.Font(Font.SANS_SERIF,Font.BOLD,13));
					}else {
						comp.setFont(new java.awt.Font(Font.SANS_SERIF,Font.PLAIN,12));
					}
					comp.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
					return comp;
				}
			};
			
			// Makes cr the default for Object, Double and Integer columns. The two named columns
			// then get cr2 instead.
			table.setDefaultRenderer(Object.class, cr);			
			table.setDefaultRenderer(Double.class, cr);
			table.setDefaultRenderer(Integer.class, cr);
			// These header titles must exactly match the table's column names.
			table.getColumn("Cod.").setCellRenderer(cr2);
			table.getColumn("Plano de Contas").setCellRenderer(cr2);
			table.removeHeaderListener();
			new ExcelAdapter(table);
		}
		return null;
	}

	public Object carregar(Object objeto) throws GuiException {
		// The Loader reports the same progress text for every item and returns null as its
		// completion message.
		Loader loader = new Loader(owner) {
			@Override
			public String getStringItem(Object obj, int index) {
				return "Carregando DRE...";
			}
			public String getMessagesTermino() {
				return null;
			}
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try{
					DemonstrativoResultadoManager dm = FacadeFactoryLocal.newInstance(DemonstrativoResultadoManager.class);
				    // Either date may be null. Both are passed to the manager without checks.
				    final ArrayList resultados = dm.findDemonstrativoResultadoPeriodo(tfDataInicio.getValue(),tfDataFim.getValue(),Session.getOrganizacao().getIdOrg(),Session.getUsuario());
				    // invokeLater queues the table update on the event dispatch thread, whichever
				    // thread executaAtividade runs on. resultados is final so that the Runnable
				    // can capture it.
				    SwingUtilities.invokeLater(new Runnable() {
				    	@Override
				    	public void run() {
				    		table.setDados(resultados);
				    	}
					});
				}catch(RemoteException e){
					e.printStackTrace();
					throw new GuiException(e);
				}catch(GenericException e){
					// A GenericException is wrapped without being printed, unlike a
					// RemoteException.
					throw new GuiException(e);
				}
			}

		};
		loader.execute();
		return null;
	}
}
