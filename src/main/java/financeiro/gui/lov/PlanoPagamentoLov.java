/*
 * Lookup field for payment plans, keyed by idPlanoPagamento and shown by descricao. getObject
 * stamps status ATIVO on whatever the base class returns, and the search screen hides its status
 * filter.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.FrameConsultaPlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamento;

import java.util.HashMap;
import java.util.Map;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.lov.ObjectLov;

public class PlanoPagamentoLov extends ObjectLov {

	private static final long serialVersionUID = 7635032963646575397L;

	public static String P_ID_PLANO_PAGAMENTO = "P_ID_PLANO_PAGAMENTO";
	
	/**
	 * Construtor
	 */
	public PlanoPagamentoLov() {
		this.setFieldCodigo("idPlanoPagamento");
		this.setFieldDescricao("descricao");
		this.setTelaConsulta(FrameConsultaPlanoPagamento.class.getName());
		this.setClasse(PlanoPagamento.class);
		this.setText("int");
	}
	
	/**
	 * Sobrecargo metodo para que o campo status seja sempre 
	 * Ativo para as pesquisas.
	 */
	public PlanoPagamento getObject() {
		// Each call stamps the status again, so getParameters, which calls this twice, marks the
		// same object twice.
		PlanoPagamento plano = (PlanoPagamento)super.getObject();
		if (plano!=null) {
			plano.setStatus("ATIVO");
		}
		return plano;
	}
	
	public void pesquisar() {
		FrameConsultaPlanoPagamento fc = new FrameConsultaPlanoPagamento(this.window, true, this);
		fc.setMultipleSelection(false);
		fc.ocultarFiltroStatus();
		// Opens single-selection through FrameConfig, without running a search first.
		new FrameConfig(fc);
	}
	
	
	/* Map com os parâmetros utilizados para geração de relatórios */
	public Map<String, Object> getParameters() {
		Map<String, Object> par = new HashMap<String, Object>(0);
		if (this.getObject()!=null) {
			// The literal key equals the value of P_ID_PLANO_PAGAMENTO, and the map stays empty
			// when nothing is selected.
			par.put("P_ID_PLANO_PAGAMENTO", this.getObject().getIdPlanoPagamento().toString());
		}
		return par;
	}
}
