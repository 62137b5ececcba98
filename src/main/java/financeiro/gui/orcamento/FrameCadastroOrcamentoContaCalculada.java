/*
 * Dialog that adds a component account with a percentage to a parent OrcamentoConta. The
 * constructor keeps the parent and hands it to the lookup field. validaCampos requires a component
 * and a percentage in the range (0, 100]. insertOrUpdate passes the parent, the chosen component
 * and the percentage to OrcamentoManager.adicionarOrcamentoContaComponente. It closes the dialog
 * only on success.
 */
package financeiro.gui.orcamento;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.OrcamentoManager;
import financeiro.persistencia.tables.orcamento.OrcamentoConta;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "orcamento.conta.calculada.cadastro")
public class FrameCadastroOrcamentoContaCalculada extends FrameCadastroModelo2 {

    /**
     * Parent account that receives the component; set once in the constructor.
     */
    public OrcamentoConta oc;

    private OrcamentoContaLov tfOrcamentoConta;
    private DoubleTextField tfPercentual;

    private Panel panel;


    public FrameCadastroOrcamentoContaCalculada(Window parent, boolean modal, OrcamentoConta orc) {
	super(parent, modal);
	this.oc = orc;
	// tfOrcamentoConta is assigned only in initComponents, so this call needs that method to have
	// run during super(...).
	this.tfOrcamentoConta.setOrcamentoConta(orc);
    }

    @Override
    public void initComponents() {
	this.initTelaInfo("Plano de Conta de Orçamento Calculado", "Informe o Plano de Conta do Orçamento...", null);
	panelCenter.setLayout(new GridBagLayout());

	panel = new Panel();
	tfPercentual = new DoubleTextField();
	tfOrcamentoConta = new OrcamentoContaLov();
	tfOrcamentoConta.refresh();

	// Prepare
	tfPercentual.setPreferredSize(60);
	tfOrcamentoConta.setPreferredSize(350);

	// Assemble
	panel.add(new Label("Plano de Conta Componente:"), grid().line(0).col(0));
	panel.add(tfOrcamentoConta, grid().line(0).col(1).fill().width(3));

	panel.add(new Label("Percentual:"), grid().line(1).col(0).east());
	panel.add(tfPercentual, grid().line(1).col(1).fill());

	panelCenter.add(panel, grid().expandAll());
    }
    
    
    
    
    @Override
    protected boolean validaCampos() {
	if (tfOrcamentoConta.getValue() == null) {
	    MessagesDialog.informMessage(this, "Informe o Plano de Conta Componente");
	    return false;
	}
	
	// Accepts values in (0, 100]: null, 0 and -5 are refused, 100 passes and 100.01 is refused.
	if (tfPercentual.getValue() == null || tfPercentual.getValue() <=0.0 || tfPercentual.getValue() > 100.0) {
	    MessagesDialog.informMessage(this, "Informe o valor percentual positivo e menor que 100");
	    return false;
	}

	return true;
    }

    @Override
    public boolean insertOrUpdate() {
	try {
	    OrcamentoManager om = FacadeFactoryLocal.newInstance(OrcamentoManager.class);
	    om.adicionarOrcamentoContaComponente(oc, tfOrcamentoConta.getObject(), tfPercentual.getValue(), Session.getUsuario());
	} catch (Exception e) {
	    e.printStackTrace();
	    MessagesDialog.showException(this, e);
	    return false;
	}

	// The dialog is disposed only after the manager call succeeds.
	this.dispose();
	return true;
    }
    
    

}
