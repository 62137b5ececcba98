/*
 * Budget edit form. Fields marked @Component are bound by property name to Orcamento. setObjeto
 * stores the record and refreshCampos copies year, description and the principal flag into the
 * fields. validaCampos checks year and description, fills the object from the fields, then runs
 * validaPrincipal. consultar opens the budget search dialog.
 */
package financeiro.gui.orcamento;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.security.Session;

import financeiro.persistencia.tables.orcamento.Orcamento;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "orcamento.cadastro")
public class FrameCadastroOrcamento extends AbstractFrameCadastro {

	/**
	 * The record being edited; null until setObjeto runs or validaCampos populates it.
	 */
	private Orcamento orcamento;

	@Component(value = "idOrcamento", alwaysDisable = true)
	private IntTextField tfCodigo;
	@Component("ano")
	private IntTextField tfAno;
	@Component("descricao")
	private TextField tfDescricao;
	@Component("principal")
	private Check tfPrincipal;
	private Panel panel;

	public FrameCadastroOrcamento(Window parent, boolean modal) {
		super(parent, modal);
	}

	@Override
	public void initComponents() {
		this.initTelaInfo("Cadastro de Orçamento", "Informe os dados para o ...", null);
		panelCenter.setLayout(new GridBagLayout());

		panel = new Panel();

		// Prepare
		tfAno.setPreferredSize(100);
		tfDescricao.setPreferredSize(300);
		tfCodigo.setPreferredSize(100);

		// Assemble
		panel.add(new Label("Código:"), grid().line(0).col(0).east());
		panel.add(tfCodigo, grid().line(0).col(1));
		panel.add(btConsultar, grid().line(0).col(2).west());

		panel.add(new Label("Ano"), grid().line(1).col(0).east());
		panel.add(tfAno, grid().line(1).col(1));

		panel.add(new Label("Descrição:"), label().pos(2, 0));
		panel.add(tfDescricao, grid().pos(2, 1).width(2).fill());
		tfPrincipal.setText("Principal");
		// The checkbox sits on row 4, which leaves row 3 empty.
		panel.add(tfPrincipal, grid().pos(4, 1).width(2).fill());

		panelCenter.add(panel, grid().expandAll());
	}

	@Override
	public Object newInstanceObject() {
		return new Orcamento();
	}

	@Override
	public void changeState(boolean enable) {
		super.changeState(enable);
		// Skips the toggling while either field has not been assigned.
		if (tfAno != null && tfDescricao != null) {
			// Passes the negation of enable, so these two fields get the opposite flag from the
			// one given to super.
			tfAno.setState(!enable);
			tfDescricao.setState(!enable);
		}
	}

	@Override
	public Orcamento getObjeto() {
		return orcamento;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.orcamento = (Orcamento) objeto;
		refreshCampos();
	}

	@Override
	public void consultar() {
		FrameConsultaOrcamento fc = new FrameConsultaOrcamento(this, true);
		new FrameConfig(fc);
	}

	@Override
	public void refreshCampos() {
		super.refreshCampos();
		// With no record, the fields keep whatever super.refreshCampos left in them.
		if (orcamento != null) {
			tfAno.setValue(orcamento.getAno());
			tfDescricao.setValue(orcamento.getDescricao());
			tfPrincipal.setValue(orcamento.getPrincipal());
		}
	}

	@Override
	protected boolean validaCampos() {
		if (tfAno.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o Ano");
			return false;
		}
		// Trimming makes a description of only spaces, such as "   ", count as empty.
		if (tfDescricao.getValue().trim().isEmpty()) {
			MessagesDialog.informMessage(this, "Informe a descrição");
			return false;
		}
		// The object is filled before the principal check, so a refusal there leaves the typed
		// values in orcamento.
		this.orcamento = (Orcamento) populaObjeto(this.orcamento);

		if (!validaPrincipal()) {
			return false;
		}

		return true;
	}

	/**
	 * Allows at most one principal budget per year. It looks up the budget marked principal (1)
	 * for the typed year. Saving is refused only when this one is ticked and another record holds
	 * that flag. Re-saving the current principal passes because its id equals tfCodigo. A failed
	 * lookup is shown and refuses the save.
	 */
	protected boolean validaPrincipal() {
		Orcamento orc = new Orcamento();
		orc.setPrincipal(1);
		orc.setAno(tfAno.getValue());
		try {
			orc = with().findByPrimaryKey(orc, Session.getUsuario());

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}

		if (orc != null && tfPrincipal.isSelected()) {
			// Example: a new record has no code, so any existing principal for that year fails
			// equals and the save is refused. Editing record 7 while it is the principal compares
			// 7 with 7 and passes.
			if (!orc.getIdOrcamento().equals(tfCodigo.getValue())) {
				MessagesDialog.informMessage(this, "Já existe um orçamento PRINCIPAL para este ano");
				return false;
			}
		}
		return true;
	}
}
