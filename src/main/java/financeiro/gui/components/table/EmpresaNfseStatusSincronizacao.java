/*
 * Renders a company's NFS-e synchronisation status, centred. It turns the three
 * StatusSincronizacaoEmpresa constant names into Portuguese labels on green, red or light-yellow
 * backgrounds.
 */
package financeiro.gui.components.table;

import base.gui.GuiUtil;
import base.persistencia.tables.nota.fiscal.StatusSincronizacaoEmpresa;
import base.util.validate.Validate;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class EmpresaNfseStatusSincronizacao extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		this.setHorizontalAlignment(JLabel.CENTER);
		Color cor = null;
		
		// Null and empty values both end as blank text on white and return early.
		String status = value == null ? "" : value.toString();
		
		if ( Validate.isNullOrEmpty(status) ) {
			this.setText( "" );
			this.setBackground( Color.WHITE);
			return ;
		}
		
		if ( StatusSincronizacaoEmpresa.SINCRONIZADA.name().equals(status) ) {
			status = "Sincronizada";
			cor = GuiUtil.getVerde() ;
                        
		} else if( StatusSincronizacaoEmpresa.NAO_SINCRONIZADA.name().equals( status ) ) {
			status = "Não Sincronizada";
			cor = GuiUtil.getVermelho() ;
						
		} else if ( StatusSincronizacaoEmpresa.AGUARDANDO_ATUALIZACAO.name().equals( status ) ) {
			status = "Possui dados pendentes para Sincronizar";
			cor = GuiUtil.getAmareloClaro() ;
						
		}
		
		// A name matching none of the three constants keeps its raw text, and cor is still null at
		// this point when it reaches setBackground.
		this.setBackground(cor);
		this.setText( status );
	}
}
