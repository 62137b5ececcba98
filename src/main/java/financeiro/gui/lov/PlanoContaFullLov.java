package financeiro.gui.lov;

import base.gui.security.GuiSecurity;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.persistencia.tables.PlanoConta;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lov de planos de contas que permite selecionar também
 * planos de nível superior.
 */
public class PlanoContaFullLov extends ObjectLov {

	/**
	 * Natureza do plano de contas.
	 * Caso não seja informada, não há filtro por natureza.
	 */
	private String natureza;
	
	public PlanoContaFullLov() {
		init();
	}
	
	public PlanoContaFullLov(Window window) {
		super(window);
		init();
	}
	
	private void init(){
		setClasse(PlanoConta.class);
		setFieldCodigo("idPlanoConta");
		// The description shows descricao followed by codigo in parentheses.
		setFieldDescricao("descricao# (#codigo#)");
		setTelaConsulta(FrameConsultaPlanoConta.class.getName());
		setText("int");
	}
	
	public String getOperacaoDefault() {
		return null;
	}

	public Object populaObjeto() {
		PlanoConta pc = (PlanoConta) super.populaObjeto();
		// Typed lookups are always scoped to the session client. Status ATIVO is required only
		// while the description field is editable.
		pc.setIdCliente(Session.getOrganizacao().getIdCliente());
		if (this.tfDescricao.isEditable()){
			pc.setStatus("ATIVO");
		}
		// When natureza is null, no natureza filter is set.
		if (getNatureza() != null)
			pc.setNatureza(getNatureza());
		return pc;
	}

	public PlanoConta getObject() {
		return (PlanoConta) super.getObject();
	}

	public void pesquisar() {
		//Criando uma instãncia do planoconta
    	FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this.window, true, this);
    	//Setando padrão para permitir o usuario selecionar planos de nivel superior
    	fc.setPermiteSelecionarPlanosNivelSuperior(true);
    	// Here the search runs before setModal, the reverse of the other lovs. Both still happen
    	// before the dialog is shown.
    	fc.getFramePesquisa().pesquisar();
    	//Transformando o frame modal
    	fc.setModal(true);
    	//Exibindo a tela de consulta
    	GuiSecurity.show(this.window, fc);
	}

	public Map<String,Object> getParameters() {
		Map<String,Object> map = new HashMap<String,Object>(0);
		PlanoConta pc = getObject();
		if (pc != null){
			// P_ID_PLANO_CONTA is always sent when there is a selection. INDICE_PLANO_CONTA is
			// sent only when the plan has an indice.
			map.put("P_ID_PLANO_CONTA", pc.getIdPlanoConta().toString());
			if (pc.getIndice() != null)
				map.put("INDICE_PLANO_CONTA", pc.getIndice());
		}
		return map;
	}

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
	}

	
	
}
