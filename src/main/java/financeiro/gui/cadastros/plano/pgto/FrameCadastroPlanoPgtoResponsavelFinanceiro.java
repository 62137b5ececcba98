/*
 * Provides a dialog for entering one financial-responsible entry of a payment plan, made of a
 * profile, a calculation type and a value. The plan is fixed at construction, and setObjeto
 * supplies the entry being edited before it calls refreshCampos. validaCampos adds range checks on
 * the value that depend on the chosen type. insertOrUpdate copies the form into the entry, links
 * it to the plan, saves it through the manager from TelaController and closes the dialog.
 */
package financeiro.gui.cadastros.plano.pgto;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilLov;

import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoResponsavelFinanceiro;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.plano.pagamento")
public class FrameCadastroPlanoPgtoResponsavelFinanceiro extends FrameCadastroModelo2{

	/**
	 * The plan the entry belongs to; insertOrUpdate writes its id into every entry it saves.
	 */
	private final PlanoPagamento plano;
	private PlanoPagamentoResponsavelFinanceiro resp;
	
	@Component(value = "idPerfil", messageValidate = "Selecione o perfil do responsável financeiro")
	private PerfilLov tfIdPerfil;
	
	@Component("tipo")
	private Combo tfTipo;
	
	@Component(value = "valor", messageValidate = "Informe o valor a ser aplicado")
	private MoneyTextField tfValor;
	
	public FrameCadastroPlanoPgtoResponsavelFinanceiro(Window window, PlanoPagamento plano) {
		super(window, true);
		this.plano = plano;
	}

	public void initComponents() {

		initTelaInfo("Cadastro Responsável financeiro", "Informe os dados do responsável...", "plano_pagamento_40.png");
		
		// Each semicolon-separated item pairs a stored value with its shown text; validaCampos
		// compares the selection against the VALOR and PERCENTUAL constants.
		tfTipo.setItens("VALOR,Por valor;PERCENTUAL,Por percentual;");
		
		tfIdPerfil.setPreferredSize(320);
		tfTipo.setPreferredSize(120);
		tfValor.setPreferredSize(120);
		
		Panel geral = new Panel();
		
		// l is the grid row: the profile sits alone on row 0 across three columns, and type and
		// value share row 1.
		int l = 0;
		geral.add(Label.with("Responsável:"), label().pos(l, 0));
		geral.add(tfIdPerfil, grid().pos(l, 1).west().fill().width(3));
		
		l++;	
		geral.add(Label.with("Tipo Cálculo:"), label().pos(l, 0));
		geral.add(tfTipo, grid().pos(l, 1).west());
		
		geral.add(Label.with("Valor:"), label().pos(l, 2));
		geral.add(tfValor, grid().pos(l, 3).west());
		
		l++;
		panelCenter.add(geral);
	}

	@Override
	public void setObjeto(Object objeto) {
		resp = (PlanoPagamentoResponsavelFinanceiro)objeto;
		refreshCampos();
	}

	@Override
	public Object getObjeto() {
		return resp;
	}

	@Override
	protected boolean validaCampos() {
		if(!super.validaCampos())
			return false;
		
		// A percentage must stay within 0 to 100 inclusive: 100 passes, 101 is rejected here and
		// -1 by the next check.
		if(PlanoPagamentoResponsavelFinanceiro.PERCENTUAL.equals(tfTipo.getValue()) && tfValor.getValue() > 100){
			MessagesDialog.informMessage(this, "O valor do percentual não pode ser maior que 100%");
			return false;
		}
		
		if(PlanoPagamentoResponsavelFinanceiro.PERCENTUAL.equals(tfTipo.getValue()) && tfValor.getValue() < 0){
			MessagesDialog.informMessage(this, "O valor do percentual não pode ser menor que zero");
			return false;
		}

		// For VALOR only negatives are rejected, so a value of zero passes this check.
		if(PlanoPagamentoResponsavelFinanceiro.VALOR.equals(tfTipo.getValue()) && tfValor.getValue() < 0){
			MessagesDialog.informMessage(this, "O valor precisa ser maior que zero");
			return false;

		}		
		
		return true;
	}

	public Object newInstanceObject() {
		return new PlanoPagamentoResponsavelFinanceiro();
	}

	public boolean insertOrUpdate() {
		try {
			// The plan id is set after populaObjeto, so the entry is always tied to the
			// constructor's plan whatever the form filled in.
			resp = (PlanoPagamentoResponsavelFinanceiro) populaObjeto(getObjeto());
			resp.setIdPlanoPagamento(plano.getIdPlanoPagamento());
			
			TelaController.getInstance().getManager().insertOrUpdate(resp);
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

		return true;
	}

}
