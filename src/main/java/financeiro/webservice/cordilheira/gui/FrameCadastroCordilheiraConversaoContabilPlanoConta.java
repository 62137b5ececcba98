/*
 * Edit dialog for one plan-of-account rule of a conversion. The rule links a movement type, chosen
 * from a fixed combo list, together with an organization and an "antecipado" flag, to a plano de
 * conta picked through PlanoContaLov. The annotated fields bind to idPlanoConta, idOrganizacao,
 * tipoMovimento and antecipado. The parent calls setObjeto, and insertOrUpdate then populates the
 * rule, saves it through the manager and disposes the dialog on success.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.combo.ComboBoxOrg;

import financeiro.gui.lov.PlanoContaLov;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilPlanoConta;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="cordilheira.integracao.conversao.contabil")
public class FrameCadastroCordilheiraConversaoContabilPlanoConta extends FrameCadastroModelo2{

	/**
	 * The rule being edited; the Registro frame presets its conversion id before handing it to
	 * setObjeto.
	 */
	private CordilheiraConversaoContabilPlanoConta planoConta;
	
	@Component(value="idPlanoConta", alwaysEnable=true, messageValidate="Informe o plano de conta")
	private PlanoContaLov idPlanoConta;
	@Component(value="idOrganizacao", alwaysEnable=true, messageValidate="Informe a organização")
	private ComboBoxOrg idOrganizacao;
	@Component(value="tipoMovimento", alwaysEnable=true, messageValidate="Informe o tipo de movimento")
	private Combo tipoMovimento;
	/**
	 * Unlike the three fields above, this checkbox carries no messageValidate.
	 */
	@Component(value="antecipado", alwaysEnable=true)
	private Check antecipado;
	
	
	public FrameCadastroCordilheiraConversaoContabilPlanoConta(Window owner, boolean modal) {
		super(owner, modal);
	}

	public void initComponents() {
		initTelaInfo("Cordilheira - Conversão Contábil - Plano Conta", "Informe os dados da configuração do plano de conta...", null);
		panelCenter.setLayout(new GridBagLayout());
		
		idPlanoConta.setPreferredSize(300);
		
		// Entries are separated by ';' and each is written as code,label. For example
		// "RECEBIMENTOS_MES,Recebimentos Mês" offers the code RECEBIMENTOS_MES shown as
		// "Recebimentos Mês"; twelve such entries are listed.
		tipoMovimento.setItens("RECEITA_PREVISTA_MES,Receita Prevista Mês;RECEBIMENTOS_MES,Recebimentos Mês;RECEBIMENTOS_ATRASO,Recebimentos Atraso;RECEBIMENTOS_ANTECIPADO,Recebimentos Antecipado;"
								+ "ABATIMENTO_CONVENIO,Abatimento Convenio;CANCELAMENTO,Cancelamento;BAIXA_ACORDO,Baixa Acordo;"
								+ "DESPESA_PREVISTA_MES,Despesa Prevista Mês;DESPESAS_MES,Despesas Mês;DESPESAS_ATRASO,Despesas Atraso;DESPESAS_ANTECIPADO,Despesas Antecipada;DESPESAS_CANCELAMENTO,Despesas Cancelamento;");
		antecipado.setText("Antecipado");
		
		panelCenter.add(new Label("Tipo Movimento:"), label().line(0).col(0));
		panelCenter.add(tipoMovimento, grid().line(0).col(1).west());
		
		panelCenter.add(new Label("Plano Conta:"), label().line(1).col(0));
		panelCenter.add(idPlanoConta, grid().line(1).col(1).west());
		
		panelCenter.add(new Label("Organização:"), label().line(2).col(0));
		// fill() stretches the organization combo across its cell, while the other fields keep
		// their preferred size.
		panelCenter.add(idOrganizacao, grid().line(2).col(1).west().fill());
		
		// The checkbox has no label cell in column 0; its own text "Antecipado" serves as its
		// label.
		panelCenter.add(antecipado, grid().line(3).col(1).west());
	}

	
	@Override
	public void setObjeto(Object objeto) {
		// The cast throws ClassCastException for any other type; refreshCampos follows so the form
		// reflects the new rule.
		planoConta = (CordilheiraConversaoContabilPlanoConta) objeto;
		refreshCampos();
	}
	
	@Override
	public CordilheiraConversaoContabilPlanoConta getObjeto() {
		return planoConta;
	}
	
	/**
	 * A GuiException prints the trace, shows the error and returns false with the dialog still
	 * open. Success disposes the dialog and returns true, and the manager's return value is
	 * discarded.
	 */
	public boolean insertOrUpdate() {
		planoConta = (CordilheiraConversaoContabilPlanoConta) populaObjeto(planoConta);
		try {
			TelaController.getInstance().getManager().insertOrUpdate(planoConta);
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		dispose();
		return true;
	}
	
	/**
	 * Gives the base frame a new empty rule to use as a fresh object.
	 */
	public Object newInstanceObject() {
		return new CordilheiraConversaoContabilPlanoConta();
	}

}
