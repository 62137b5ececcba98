/*
 * Lookup field for BoletoArquivo records, keyed by idBoletoArquivo and shown by nomeArquivo, whose
 * filter object is tagged as a remittance file on every lookup.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.boleto.FrameConsultaBoletoArquivoRemessa;
import financeiro.persistencia.tables.BoletoArquivo;

import java.awt.Window;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.lov.ObjectLov;

public class BoletoArquivoRemessaLov extends ObjectLov {

	private FrameConsultaBoletoArquivoRemessa fc;
	
	public BoletoArquivoRemessaLov() {
		init();
	}

	public BoletoArquivoRemessaLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idBoletoArquivo");
		this.setFieldDescricao("nomeArquivo");
		this.setClasse(BoletoArquivo.class);
		this.setText("int");
		
	}

	public BoletoArquivo getObject() {
		return (BoletoArquivo)super.getObject();
	}

	@Override
	public void pesquisar() {
		// The search frame is built once and kept in fc, so later searches reopen the same frame
		// instance instead of creating a new one.
		if (fc == null) {
			fc = new FrameConsultaBoletoArquivoRemessa(window, true, this);
		}
		new FrameConfig(window, fc);

	}

	@Override
	public BoletoArquivo populaObjeto() {
		// Tipo is forced to REMESSA on every filter, whatever value the inherited filter carried.
		BoletoArquivo mr = (BoletoArquivo)super.populaObjeto();
		mr.setTipo(BoletoArquivo.REMESSA);
		return mr;
	}

}
