/*
 * Payment-method lookup set up through ObjectLov setters. getParameters returns the selected id as
 * a String under P_ID_FORMA_PAGAMENTO.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.financeiro.FrameConsultaFormaPagamento;
import financeiro.persistencia.tables.FormaPagamento;

import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class FormaPagamentoLov extends ObjectLov {
	
	private static final long serialVersionUID = 7635032963646575397L;
	
	public static String P_ID_FORMA_PAGAMENTO = "P_ID_FORMA_PAGAMENTO";
	
	public FormaPagamentoLov(){
		setFieldCodigo("idFormaPagamento");
		setFieldDescricao("descricao");
		setTelaConsulta(FrameConsultaFormaPagamento.class.getName());
		setClasse(FormaPagamento.class);
		setText("int");
	}

	public FormaPagamento getObject(){
		return (FormaPagamento)super.getObject();
	}

	public Map<String, Object> getParameters() {
		 // An initial capacity of 0 only sizes the map, which still takes the one entry. The map
		 // stays empty when nothing is selected.
		 Map<String, Object> par = new HashMap<String, Object>(0);
		 if(getObject()!=null){
			 par.put("P_ID_FORMA_PAGAMENTO", getObject().getIdFormaPagamento().toString());
		 }
		 return par;
	}

}
