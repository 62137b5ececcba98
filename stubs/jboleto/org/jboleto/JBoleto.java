/*
 * Stands in for the boleto library org.jboleto, which no registry serves: picks the bank layout
 * of a boleto and, given a Generator, renders the boleto into its PDF.
 */
package org.jboleto;

import com.lowagie.text.DocumentException;

import org.jboleto.bancos.BB;
import org.jboleto.bancos.BRB;
import org.jboleto.bancos.BancoNordeste;
import org.jboleto.bancos.BancoSafra;
import org.jboleto.bancos.Banrisul;
import org.jboleto.bancos.Bradesco;
import org.jboleto.bancos.CaixaEconomica;
import org.jboleto.bancos.Cresol;
import org.jboleto.bancos.HSBC;
import org.jboleto.bancos.Itau;
import org.jboleto.bancos.Mercantil;
import org.jboleto.bancos.Real;
import org.jboleto.bancos.Santander;
import org.jboleto.bancos.Sicoob;
import org.jboleto.bancos.Sicredi;
import org.jboleto.bancos.Uniprime;
import org.jboleto.bancos.UniprimeCentral;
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
		switch (numeroBanco) {
		case 1:
			return new BB(bean);
		case 4:
			return new BancoNordeste(bean);
		case 33:
			return new Santander(bean);
		case 41:
			return new Banrisul(bean);
		case 70:
			return new BRB(bean);
		case 84:
			return new Uniprime(bean);
		case 99:
			return new UniprimeCentral(bean);
		case 104:
			return new CaixaEconomica(bean);
		case 133:
			return new Cresol(bean);
		case 237:
			return new Bradesco(bean);
		case 341:
			return new Itau(bean);
		case 356:
			return new Real(bean);
		case 389:
			return new Mercantil(bean);
		case 399:
			return new HSBC(bean);
		case 422:
			return new BancoSafra(bean);
		case 748:
			return new Sicredi(bean);
		case 756:
			return new Sicoob(bean);
		default:
			return null;
		}
	}
}
