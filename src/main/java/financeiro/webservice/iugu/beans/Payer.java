/*
 * Builds invoice payer data from a profile. Payer.get copies the tax document, name, phone, e-mail
 * and a PayerAddress out of a Perfil, passing document, phone and postal code through
 * StringUtil.retiraFormatacao. The remaining members are plain accessors.
 */
package financeiro.webservice.iugu.beans;

import base.persistencia.tables.perfil.Perfil;

import java.io.Serializable;

import jdaap.gui.util.StringUtil;

//CONTRATANTE
public class Payer implements Serializable {
	private String cpf_cnpj;
	private String name;
	private String phone_prefix;
	private String phone;
	private String email;
	private PayerAddress address;

	/**
	 * pagador must not be null. Its phone must yield at least two characters after
	 * retiraFormatacao.
	 */
	public static Payer get( Perfil pagador ) {
		Payer p = new Payer();
		// Only tipoPessoa equal to JURIDICA takes the CNPJ. Any other value, null included, takes
		// the CPF.
		if("JURIDICA".equals( pagador.getTipoPessoa() ) ) {
			p.setCpf_cnpj( StringUtil.retiraFormatacao( pagador.getCnpj() ) );	
		}else {
			p.setCpf_cnpj( StringUtil.retiraFormatacao( pagador.getCpf() ) );
		}
		p.setName( pagador.getNome() );
		p.setPhone( StringUtil.retiraFormatacao( pagador.getFone() ) );
		// Prefix is the first two characters of the stored phone, which keeps them as well. A
		// shorter value makes substring throw StringIndexOutOfBoundsException.
		p.setPhone_prefix( p.getPhone().substring( 0, 2 ) );
		p.setEmail( pagador.getEmail() );
		PayerAddress pa = new PayerAddress();
		pa.setZip_code( StringUtil.retiraFormatacao( pagador.getCep() ) );
		pa.setStreet( pagador.getLogradouro() );
		// Integer.valueOf expects a numeric street number; a non-numeric one is left unset.
		try {
			// A null numero also raises NumberFormatException in Integer.valueOf, so it too leaves
			// the number unset.
			pa.setNumber( Integer.valueOf( pagador.getNumero() ) );
		} catch( NumberFormatException e ) {
			// number stays unset
		}
		pa.setDistrict( pagador.getBairro() );
		pa.setCity( pagador.get_cidade() );
		pa.setState( pagador.get_uf() );
		pa.setComplement( pagador.getComplemento() );
		p.setAddress( pa );
		return p; 
	}
	public String getCpf_cnpj() {
		return cpf_cnpj;
	}
	public void setCpf_cnpj(String cpf_cnpj) {
		this.cpf_cnpj = cpf_cnpj;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone_prefix() {
		return phone_prefix;
	}
	public void setPhone_prefix(String phone_prefix) {
		this.phone_prefix = phone_prefix;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public PayerAddress getAddress() {
		return address;
	}
	public void setAddress(PayerAddress address) {
		this.address = address;
	}
}
