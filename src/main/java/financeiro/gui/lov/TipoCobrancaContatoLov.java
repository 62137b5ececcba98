/*
 * Lookup field for billing contact types, keyed by idTipoCobrancaContato and described by
 * descricao. Both constructors share init. pesquisar builds the search screen itself and shows it
 * through FrameConfig.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.FrameConsultaTipoCobrancaContato;
import financeiro.persistencia.tables.TipoCobrancaContato;

import java.awt.Window;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.lov.ObjectLov;

public class TipoCobrancaContatoLov extends ObjectLov {
	
	public TipoCobrancaContatoLov(){
		super();
		this.init();
	}

	public TipoCobrancaContatoLov(Window window) {
		super(window);
		this.init();
	}
	
	private void init() {
		this.setFieldCodigo("idTipoCobrancaContato");
		this.setFieldDescricao("descricao");
		this.setTelaConsulta(FrameConsultaTipoCobrancaContato.class.getName());
		this.setClasse(TipoCobrancaContato.class);
		this.setText("int");
			
	}

	@Override
	public TipoCobrancaContato getObject() {
		return (TipoCobrancaContato) super.getObject();
	}
	
	public void pesquisar() {
		FrameConsultaTipoCobrancaContato fc = new FrameConsultaTipoCobrancaContato(this.window, true, this);
		// The search runs before single selection is set, and FrameConfig then displays the frame.
		fc.getFramePesquisa().pesquisar();
		fc.setMultipleSelection(false);
		new FrameConfig(fc);
	}

}
