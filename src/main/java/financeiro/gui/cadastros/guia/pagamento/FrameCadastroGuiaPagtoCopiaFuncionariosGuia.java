/*
 * A confirmation dialog that lets the user pick a guide type and then one of its competences. The
 * type combo notifies the competence combo, and the competence combo also holds a reference back
 * to the type combo. Confirming stores the selected competence, closes the window and returns
 * false. The caller reads the choice through getObjeto.
 */
package financeiro.gui.cadastros.guia.pagamento;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.gui.components.combo.ComboBoxGuiaPagtoCompetencia;
import financeiro.gui.components.combo.ComboBoxGuiaPagtoTipo;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.gui.components.label.Label;

@Permissao(type="FORM", value="cadastro.guia.pagamento")
public class FrameCadastroGuiaPagtoCopiaFuncionariosGuia extends FrameCadastroModelo2 {
	
	private GuiaPagtoCompetencia guiaCompetencia;
	
	private ComboBoxGuiaPagtoTipo tfGuiaPagtoTipo;
	private ComboBoxGuiaPagtoCompetencia tfGuiaCompetencia;

	public FrameCadastroGuiaPagtoCopiaFuncionariosGuia(Window window, boolean modal) {
		super(window, modal);
	}
	
	public void initComponents() {
		initTelaInfo("Copiar Funcionarios", "Informe a guia de pagto que deseja copiar...", null);
		panelCenter.setLayout(new GridBagLayout());
		tfGuiaPagtoTipo = new ComboBoxGuiaPagtoTipo();
		tfGuiaCompetencia = new ComboBoxGuiaPagtoCompetencia();
		
		// The two combos are linked in both directions before refresh fills the competence list.
		tfGuiaPagtoTipo.notifyCombo(tfGuiaCompetencia);
		tfGuiaCompetencia.setComboGuiaPagtoTipo(tfGuiaPagtoTipo);
		tfGuiaCompetencia.refresh();

		tfGuiaPagtoTipo.setPreferredSize(300, 23);
		tfGuiaCompetencia.setPreferredSize(300,23);
		
		panelCenter.add(new Label("Guia:"), label().line(1).col(0));
		panelCenter.add(tfGuiaPagtoTipo, grid().line(1).col(1).width(3).fill());
		
		panelCenter.add(new Label("Competência:"), label().line(4).col(0));
		panelCenter.add(tfGuiaCompetencia, grid().line(4).col(1).width(3).fill());
		
		btSalvar.setText("Confirmar");
		btVoltar.setText("Cancelar");
	}
	
	@Override
	public GuiaPagtoCompetencia getObjeto() {
		return guiaCompetencia;
	}

	public boolean insertOrUpdate() {
		guiaCompetencia = tfGuiaCompetencia.getObject();
		// getObjeto returns whatever the combo held at confirm time. Before confirm, or after
		// Cancelar, it returns null.
		dispose();
		return false;
	}
}
