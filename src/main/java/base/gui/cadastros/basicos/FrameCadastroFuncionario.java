/*
 * Register screen for an employee, built on AbstractFrameCadastro. initComponents lays out the
 * code, person, sector and status fields in a four-row grid. The base class then drives editing
 * through the object hooks: newInstanceObject supplies a blank Funcionario, setObjeto stores the
 * bean and refreshes the fields, and getObjeto hands the same bean back.
 */
package base.gui.cadastros.basicos;

import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.SetorLov;
import base.persistencia.tables.basicos.Funcionario;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;

/**
 * Register of an employee: the perfil of the person, the sector and the status.
 */
public class FrameCadastroFuncionario extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	private Funcionario funcionario;

	/**
	 * The code field is declared alwaysDisable, so the id is shown but never typed.
	 */
	@Component(value = "idFuncionario", alwaysDisable = true)
	private IntTextField tfIdFuncionario;
	/**
	 * Only the person and the status carry a messageValidate text, which matches the asterisks on
	 * their labels in initComponents.
	 */
	@Component(value = "idPerfil", messageValidate = "Informe a pessoa do funcionário")
	private PerfilLov tfPerfil;
	@Component("idSetor")
	private SetorLov tfSetor;
	@Component(value = "status", messageValidate = "Informe o status")
	private Combo tfStatus;

	public FrameCadastroFuncionario(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		initTelaInfo("Cadastro de Funcionário", "Informe os dados do funcionário...", null);
		tfIdFuncionario.setPreferredSize(80);
		tfPerfil.setPreferredSize(400);
		tfSetor.setPreferredSize(400);
		// Each item is written as "value,caption", with ";" between items, so the combo offers
		// ATIVO and INATIVO captioned as Ativo and Inativo.
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
		Panel panel = new Panel();
		panel.add(new Label("Código:"), label().line(0));
		panel.add(tfIdFuncionario, grid().line(0).col(1).west());
		panel.add(new Label("Pessoa:*"), label().line(1));
		panel.add(tfPerfil, grid().line(1).col(1).fill());
		panel.add(new Label("Setor:"), label().line(2));
		panel.add(tfSetor, grid().line(2).col(1).fill());
		panel.add(new Label("Status:*"), label().line(3));
		panel.add(tfStatus, grid().line(3).col(1).west());
		panelCenter.add(panel, grid().margin(10));
	}

	@Override
	public Object newInstanceObject() {
		return new Funcionario();
	}

	@Override
	public Object getObjeto() {
		return funcionario;
	}

	@Override
	public void setObjeto(Object objeto) {
		// The cast throws ClassCastException for any object other than a Funcionario.
		// refreshCampos runs after the assignment, so it sees the new bean.
		funcionario = (Funcionario) objeto;
		refreshCampos();
	}
}
