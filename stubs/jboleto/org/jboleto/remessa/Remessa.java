/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the remittance
 * settings (receiving method, file name, company, sequence) handed to the
 * financeiro.boleto.remessa classes, which lay out the file themselves.
 */
package org.jboleto.remessa;

import java.io.Serializable;

public class Remessa implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object metodoRecebimento;
	private String numeroSequencialRemessa;
	private String fileName;
	private String nomeEmpresa;
	private String codigoEmpresa;

	public Object getMetodoRecebimento() {
		return metodoRecebimento;
	}

	public void setMetodoRecebimento(Object metodoRecebimento) {
		this.metodoRecebimento = metodoRecebimento;
	}

	public String getNumeroSequencialRemessa() {
		return numeroSequencialRemessa;
	}

	public void setNumeroSequencialRemessa(String numeroSequencialRemessa) {
		this.numeroSequencialRemessa = numeroSequencialRemessa;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getNomeEmpresa() {
		return nomeEmpresa;
	}

	public void setNomeEmpresa(String nomeEmpresa) {
		this.nomeEmpresa = nomeEmpresa;
	}

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}
}
