/*
 * Provides a list-of-values field for picking an OrcamentoConta by its id, showing the _planoConta
 * description. pesquisar opens FrameConsultaOrcamentoConta modally, with this field as the result
 * receiver and the stored orcamentoConta as its filter. setOrcamentoConta must therefore be called
 * before pesquisar for the list to be limited to one budget.
 */
package financeiro.gui.orcamento;

import base.gui.security.GuiSecurity;

import financeiro.persistencia.tables.orcamento.OrcamentoConta;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Description: Lov de {@link OrcamentoConta}. <br>
 */
public class OrcamentoContaLov extends ObjectLov {

	/**
	 * Context record forwarded to the search dialog, which shows only the other accounts of its
	 * budget.
	 */
	private OrcamentoConta orcamentoConta;

	public OrcamentoContaLov() {
		// Both constructors call init, so the class, field and search-screen setup is the same
		// either way.
		init();
	}

	public OrcamentoContaLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		super.setClasse(OrcamentoConta.class);
		super.setFieldCodigo("idOrcamentoConta");
		super.setFieldDescricao("_planoConta");
		super.setTelaConsulta(FrameConsultaOrcamentoConta.class.getName());
		super.setText("int");
	}

	@Override
	public void pesquisar() {
		if (window == null) {
			// With no owner window given, it is taken from the component hierarchy this field sits
			// in.
			window = SwingUtilities.windowForComponent(this);
		}
		FrameConsultaOrcamentoConta frame = new FrameConsultaOrcamentoConta(window, true, this, orcamentoConta);
		// The query runs before GuiSecurity.show, so the dialog opens with results already loaded.
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show(window, frame);
	}

	@Override
	public Object populaObjeto() {
		OrcamentoConta oc = (OrcamentoConta) super.populaObjeto();
		if (oc == null) {
			// An empty OrcamentoConta is returned in place of null, so callers of populaObjeto get
			// an object even when nothing is selected.
			oc = new OrcamentoConta();
		}
		return oc;
	}

	@Override
	public String getDefaultOrderBy() {
		return "oc.id_plano_conta asc";
	}

	@Override
	public String getOperacaoDefault() {
		return null;
	}

	@Override
	public OrcamentoConta getObject() {
		return (OrcamentoConta) super.getObject();
	}

	@Override
	public Map<String, Object> getParameters() {
		Map<String, Object> map = new HashMap<String, Object>();
		OrcamentoConta oc = getObject();
		if (oc != null) {
			// Puts the selected id as text under P_ID_ORCAMENTO_CONTA; with no selection the map
			// stays empty.
			map.put("P_ID_ORCAMENTO_CONTA", oc.getIdOrcamentoConta().toString());
		}
		return map;
	}

	public OrcamentoConta getOrcamentoConta() {
		return orcamentoConta;
	}

	public void setOrcamentoConta(OrcamentoConta orcamentoConta) {
		this.orcamentoConta = orcamentoConta;
	}

}
