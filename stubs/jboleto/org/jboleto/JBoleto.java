/*
 * Stands in for the boleto library org.jboleto, which no registry serves: picks the bank layout
 * of a boleto and, given a Generator, renders the boleto into its PDF.
 */
package org.jboleto;

import com.lowagie.text.DocumentException;

import org.jboleto.bancos.Banrisul;
import org.jboleto.control.Generator;

public class JBoleto {

	private final Banco boleto;

	public JBoleto(Generator generator, JBoletoBean bean, int numeroBanco, String classeBanco) throws DocumentException {
		boleto = getInstanceBanco(bean, numeroBanco, classeBanco);
		if (generator != null && boleto != null) {
			generator.addBoleto(bean, boleto);
		}
	}

	public Banco getBoleto() {
		return boleto;
	}

	/**
	 * The layout named by classeBanco (a Banco subclass with a JBoletoBean constructor), else
	 * the one of the bank number; null when neither is known.
	 */
	public static Banco getInstanceBanco(JBoletoBean bean, int numeroBanco, String classeBanco) {
		if (classeBanco != null && !classeBanco.trim().isEmpty()) {
			try {
				Class<?> classe = Class.forName(classeBanco.trim());
				if (Banco.class.isAssignableFrom(classe)) {
					return (Banco) classe.getConstructor(JBoletoBean.class).newInstance(bean);
				}
			} catch (ReflectiveOperationException e) {
				// not a layout class: fall back to the bank number
			}
		}
		if (numeroBanco == 41) {
			return new Banrisul(bean);
		}
		return null;
	}
}
