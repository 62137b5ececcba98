/*
 * Stands in for the boleto library org.jboleto, which no registry serves: one bank
 * instruction line of a remittance.
 */
package org.jboleto.remessa;

import base.gui.reports.pdf.IInstrucao;

import java.io.Serializable;

public class RemessaInstrucao implements IInstrucao, Serializable {

	private static final long serialVersionUID = 1L;

	private String instrucao;

	public void setInstrucao(String instrucao) {
		this.instrucao = instrucao;
	}

	@Override
	public String instrucao() {
		return instrucao;
	}
}
