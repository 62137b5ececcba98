package base.gui.cadastros.docs;

import base.docs.IFiltroDocumento;

import java.util.ArrayList;

import javax.swing.JMenu;

/**
 * A screen that issues documents of a type for the records it shows.
 */
public interface IFrameDocumento {

	JMenu getMenuDocumento();

	String getTipoDocumento();

	ArrayList<IFiltroDocumento> getIdsForDocumento();
}
