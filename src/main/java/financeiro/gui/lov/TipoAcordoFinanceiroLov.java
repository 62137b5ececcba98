/*
 * Lookup field for financial agreement types, keyed by idTipoAcordoFinanceiro and described by
 * descricao, with both constructors sharing init.
 */
package financeiro.gui.lov;

import financeiro.gui.cadastros.FrameCadastroTipoAcordoFinanceiro;
import financeiro.gui.consultas.FrameConsultaTipoAcordoFinanceiro;
import financeiro.persistencia.tables.TipoAcordoFinanceiro;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

public class TipoAcordoFinanceiroLov extends ObjectLov {
	
	public TipoAcordoFinanceiroLov(){
		super();
		this.init();
	}

	public TipoAcordoFinanceiroLov(Window window) {
		super(window);
		this.init();
	}
	
	private void init() {
		this.setFieldCodigo("idTipoAcordoFinanceiro");
		this.setFieldDescricao("descricao");
		this.setTelaConsulta(FrameConsultaTipoAcordoFinanceiro.class.getName());
		this.setClasse(TipoAcordoFinanceiro.class);
		this.setText("int");
		// Adds an edit button that opens FrameCadastroTipoAcordoFinanceiro, labelled "Alterar
		// Dados"; getObject below returns the selection typed as TipoAcordoFinanceiro.
		this.addEditButton(FrameCadastroTipoAcordoFinanceiro.class, "Alterar Dados");
			
	}

	@Override
	public TipoAcordoFinanceiro getObject() {
		return (TipoAcordoFinanceiro) super.getObject();
	}
	

}
