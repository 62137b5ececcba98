/*
 * Prefills an accounts-payable form for boleto fees from a list of boleto registrations and locks
 * the prefilled fields. After a save, each registration is flagged as having generated its fee
 * payable and is updated. The plan account and supplier are taken only from the first
 * registration.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.boleto.BoletoRegistro;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="boleto.gateway.consulta.registros")

public class FrameCadastroContaPagarTarifaBoletoGateway extends FrameCadastroContaPagar{
	
	private ArrayList<BoletoRegistro> elegiveis;

	public FrameCadastroContaPagarTarifaBoletoGateway(Window window, boolean modal) {
		super(window, modal);
	}
	/**
	 * Only this constructor calls init; with the other, elegiveis stays null and nothing is
	 * prefilled.
	 */
	public FrameCadastroContaPagarTarifaBoletoGateway(Window window, boolean modal, ArrayList<BoletoRegistro> elegiveis) {
		super(window, modal);
		this.elegiveis = elegiveis;
		init();
	}
	protected void init() {
		try {
			// An empty or null list raises an exception that the catch below shows to the user.
			if(Validate.isEmpty(elegiveis)) {
				throw new Exception("Nenhum registro informado");
			}
			Double valor = 0d;
			PlanoConta pc = new PlanoConta();
			pc.setIdPlanoConta(elegiveis.get(0).get_idPlanoContaOperacional());
			pc = with().findByOnlyPrimaryKey(pc, Session.getUsuario());
			Perfil fornecedor = new Perfil();
			fornecedor.setIdPerfil(elegiveis.get(0).get_idPagadorOperacional());
			fornecedor = with().findByOnlyPrimaryKey(fornecedor, Session.getUsuario());
			
			// Sums each registration's fee, e.g. fees of 1.50, 2.00 and 1.50 give 5.00. A null fee
			// fails on unboxing and is reported by the catch.
			for(BoletoRegistro registro : elegiveis) {
				valor = valor + registro.getValorTarifa();
			}
			
			super.lovPlanoConta.setObject(pc);
			super.lovPlanoConta.setValue(pc);
			super.lovFornecedor.setObject(fornecedor);
			super.tfDescricao.setText("Tarifa de Boletos");
			super.tfNrParcelas.setValue("1");
			super.tfValor.setValue(valor);
			
			super.lovPlanoConta.setState(false);
			super.lovFornecedor.setState(false);
			super.tfDescricao.setState(false);
			super.tfNrParcelas.setState(false);
			super.tfValor.setState(false);
			
			super.tfNrParcelas.updateUI();
			super.cbRateio.updateUI();
			
			// Selects the first allocation option only if the combo box has one.
			if(cbRateio.getItemAt(0) != null) {
				cbRateio.setSelectedIndex(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
	}
	@Override
	public void salvar() {
		try {
			// If super.salvar throws, no registration is flagged and the frame stays open; the
			// exception is only printed.
			super.salvar();
			if(elegiveis != null) {
				for(BoletoRegistro registro : elegiveis) {
					registro.setGerouContaPagarTarifa(1);
					registro.setDadosBasicos(Session.getUsuario(), false);
					with().update(registro, Session.getUsuario());
				}
			}
			this.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
