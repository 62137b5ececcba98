/*
 * Lists the banks offered for boleto payment methods. Each constant supplies only a display name
 * through getDescricao, and values() returns them in the order they are declared here.
 */
package financeiro.gui.cadastros.boleto.wizard.boleto;

public enum MetodoRecebimentoBanco 
{
	BB
	{ public String getDescricao() {return "Banco do Brasil"; } },
	
	BRA
	{ public String getDescricao() {return "Banco Bradesco"; } },
	
	CEF
	{ public String getDescricao() {return "Caixa Econômica Federal"; } },
	
	ITAU
	{ public String getDescricao() {return "Banco Itaú"; } },
	
	SANT
	{ public String getDescricao() {return "Banco Santander"; } },
	
	COOB
	{ public String getDescricao() {return "Sicoob"; } },
	
	CREDI
	{ public String getDescricao() {return "Sicredi"; } },
	
	CRESOL
	{ public String getDescricao() {return "Cresol"; } };

	

	
	/**
	 * Each constant overrides this with a fixed name.
	 */
	abstract public String getDescricao();
}
