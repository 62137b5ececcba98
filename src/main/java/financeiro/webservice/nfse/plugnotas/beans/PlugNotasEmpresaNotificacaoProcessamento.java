/*
 * Groups a webhook flag, an email flag and a list of destinatarios strings, each null until its
 * setter runs.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import java.util.ArrayList;

public class PlugNotasEmpresaNotificacaoProcessamento
{
	private Boolean webhook;
	
	private Boolean email;

	private ArrayList<String> destinatarios;

	public Boolean isWebhook()
	{
		return webhook;
	}

	public void setWebhook(Boolean webhook)
	{
		this.webhook = webhook;
	}

	public Boolean isEmail()
	{
		return email;
	}

	public void setEmail(Boolean email)
	{
		this.email = email;
	}

	public ArrayList<String> getDestinatarios()
	{
		return destinatarios;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through here.
	 */
	public void setDestinatarios(ArrayList<String> destinatarios)
	{
		this.destinatarios = destinatarios;
	}
}
