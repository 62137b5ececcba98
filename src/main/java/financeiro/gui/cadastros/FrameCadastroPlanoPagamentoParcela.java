/*
 * Dialog that adds one installment to an existing payment plan. The plan comes in through the
 * constructor and also feeds the service combo. insertOrUpdate copies the entered number, dates
 * and value into a PlanoPagamentoParcela and stamps it with the plan's id. It then validates and
 * hands the installment, the chosen service and the session user to PlanoPagamentoManager, closing
 * the dialog only when the manager returns a non-null result.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.combo.plano.ComboBoxPlanoPagamentoServico;
import financeiro.manager.PlanoPagamentoManager;
import financeiro.persistencia.tables.IPlanoParcela;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoParcela;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.plano.pagamento")
public class FrameCadastroPlanoPagamentoParcela extends FrameCadastroModelo2 {

	/**
	 * Parent plan given at construction; populaObjeto reads its id, so it must not be null by the
	 * time the form is saved.
	 */
	private PlanoPagamento planoPagamento;
	private PlanoPagamentoParcela planoPagamentoParcela;
	protected ComboBoxPlanoPagamentoServico tfServico;
	@Component(value = "parcela", isObrigatorio = true, messageValidate = "Informe o número da parcela")
	protected TextField tfNumeroParcela;
	@Component(value = "dataVencimento", isObrigatorio = true, messageValidate = "Informe a data de vencimento")
	protected SQLData tfDataVencimento;
	@Component(value = "dataCompetencia", isObrigatorio = true, messageValidate = "Informe a data de competência")
	protected SQLData tfDataCompetencia;
	@Component(value = "valor", isObrigatorio = true, messageValidate = "Informe um valor")
	protected DoubleTextField tfValor;

	public FrameCadastroPlanoPagamentoParcela(Window owner, boolean modal, PlanoPagamento planoPagamento) {
		super(owner, modal);
		this.planoPagamento = planoPagamento;
		tfServico.setPlanoPagamento(this.planoPagamento);
		tfServico.refresh();
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Parcelas", "Favor informe os dados...", "");

		Panel principal = new Panel();
		
		tfNumeroParcela.setPreferredSize(60);
		// Row counter: installment 0, competence 1, due date 2, value 3, service 4; the service
		// combo alone spans two columns.
		int linha=0;
		principal.add(new Label("Parc.:"), label().pos(linha, 0));
		principal.add(tfNumeroParcela, grid().pos(linha, 1).west());

		linha++;
		principal.add(new Label("Competência:"), label().pos(linha, 0));
		principal.add(tfDataCompetencia, grid().pos(linha, 1).expandAll());
		
		linha++;
		principal.add(new Label("Vencimento:"), label().pos(linha, 0));
		principal.add(tfDataVencimento, grid().pos(linha, 1).expandAll());
		
		linha++;
		principal.add(new Label("Valor:"), label().pos(linha, 0));
		principal.add(tfValor, grid().pos(linha, 1).expandAll());
		
		linha++;
		tfServico = new ComboBoxPlanoPagamentoServico();
		tfServico.setPreferredSize(200);
		principal.add(new Label("Serviço:"), label().pos(linha, 0));
		principal.add(tfServico, grid().pos(linha, 1).expandAll().width(2));
		
		linha++;
		
		panelCenter.add(principal);
	}

	
	@Override
	protected boolean validaCampos() {
		if(!super.validaCampos()){
			return false;
		}
		// Zero passes; only a negative amount such as -10.0 is rejected.
		if(tfValor.getValue() < 0){
			MessagesDialog.informMessage(this, "Informe um valor positivo para a nova parcela!");
			return false;
		}
		if(tfServico.getObject() == null){
			MessagesDialog.informMessage(this, "Informe o serviço associado a esta nova parcela");
			return false;
		}
		return true;
	}
	
	@Override
	public Object populaObjeto(Object obj) {
		// The base class copies the fields first and the plan id is set afterwards, so the id
		// always comes from the constructor's plan rather than the form.
		planoPagamentoParcela = (PlanoPagamentoParcela) super.populaObjeto(obj);
		planoPagamentoParcela.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
		return planoPagamentoParcela;
	}
	
	public boolean insertOrUpdate() {
		// Populating runs before validation, so the installment object holds the entered values
		// even when validation fails and nothing is sent.
		planoPagamentoParcela = (PlanoPagamentoParcela)populaObjeto(getObjeto());
		if(validaCampos() && planoPagamentoParcela != null){
			
			try {
				IPlanoParcela par = with(PlanoPagamentoManager.class).insertParcelaPlanoPagamento(planoPagamentoParcela, tfServico.getObject(), Session.getUsuario());
				
				// A null result returns false without any message and leaves the dialog open.
				if(par==null) {
					return false;
				}
				
				MessagesDialog.successMessage(this, "Parcela Adicionada com Sucesso!");
				dispose();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.informMessage(this, "Não foi possível adicionar a parcela!");
			}
		}
		return false;
	}
	
	@Override
	public PlanoPagamentoParcela getObjeto() {
		// The fresh instance is not stored here; insertOrUpdate assigns the field from the
		// populated result.
		if (planoPagamentoParcela == null) {
			return new PlanoPagamentoParcela();
		}
		return planoPagamentoParcela;
	}

	@Override
	public void setObjeto(Object objeto) {
		planoPagamentoParcela = (PlanoPagamentoParcela) objeto;
		refreshCampos();
	}
	
}
