package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.orcamento.Orcamento;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@SuppressWarnings("all")
public class ComboBoxOrcamento extends AbstractComboBoxFlex {
	private Integer ano;
	
	public ComboBoxOrcamento() {
		super(new ArrayList(), "_orcamento", "idOrcamento");
		// The first load runs while ano is still null, so setAno takes effect only after another
		// refresh().
		refresh();
	}
	
	public void changeSelectionEvent() {
	}
	
	public void refresh() {
		clear();
		ArrayList<Orcamento> dados = new ArrayList<>();
		Orcamento orcamento = populaObjeto();
		if (orcamento != null) {
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				// Within the same year, rows are ordered by principal descending.
				ArrayList<Orcamento> al = om.findByOthersFields(orcamento, Session.getUsuario(), "", " orc.ano desc, orc.principal desc ", null);
				dados.addAll(al);
				setDados(dados);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList objs) {
		Orcamento orcamento = new Orcamento();
		orcamento.set_orcamento("-- Todos --");
		objs.add(orcamento);
	}
	
	public Orcamento populaObjeto() {
		Orcamento orcamento = new Orcamento();
		// A null ano is copied as is into the filter.
		orcamento.setAno(ano);
		return orcamento;
	}
	
	public Orcamento getObject() {
		Orcamento orcamento = (Orcamento) super.getObject();
		if (orcamento != null) if (orcamento.getIdOrcamento() != null ) {
			return orcamento;
		} else {
			return null;
		}
		return null;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}
}
