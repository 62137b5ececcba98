/*
 * Groups IPlanoServico entries under a grupo name, with no @Table or @Field, so it is created
 * through its only constructor with the name and an empty list that callers fill through
 * getServicos or replace with setServicos.
 */
package financeiro.persistencia.tables;

import java.util.ArrayList;

import swa.persistency.beans.Base;

public class GrupoServico extends Base {
	private static final long serialVersionUID = 1L;
	
	private String grupo;
	private ArrayList<IPlanoServico> servicos = new ArrayList<IPlanoServico>();
	
	public GrupoServico(String grupo) {
		super();
		this.grupo = grupo;
	}
	
	/**
	 * @return the grupo
	 */
	public String getGrupo() {
		return grupo;
	}
	
	/**
	 * @param grupo the grupo to set
	 */
	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}
	
	/**
	 * @return the servicos
	 */
	public ArrayList<IPlanoServico> getServicos() {
		return servicos;
	}
	
	
	/**
	 * @param servicos the servicos to set
	 */
	public void setServicos(ArrayList<IPlanoServico> servicos) {
		this.servicos = servicos;
	}

	
	/**
	 * Matches another GrupoServico, or a String, whose text equals grupo; for example new
	 * GrupoServico("A").equals("A") is true. A null grupo on either side gives false, and any
	 * other mismatch falls through to Base.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GrupoServico) {
			GrupoServico gs = (GrupoServico) obj;
			if (gs.getGrupo() == null || getGrupo() == null)
				return false;
			if (gs.getGrupo().equals(getGrupo()))
				return true;
		}
		if (obj instanceof String) {
			String strGrupo = (String) obj;
			if (strGrupo == null || getGrupo() == null)
				return false;
			if (strGrupo.equals(getGrupo()))
				return true;
		}
	
		return super.equals(obj);
	}
}
