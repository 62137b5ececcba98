/*
 * Collects a credit card's number, holder, security code, expiry date and status, plus an optional
 * third-party owner name and CPF, for a fixed profile, and sends them to CartaoCreditoManager to
 * be recorded. Each constructor puts the profile into the profile lookup field, and the
 * four-argument one also keeps a gateway. insertOrUpdate runs validaCampos, then checks that a
 * card brand can be derived from the number, and only then starts a Loader that calls the manager
 * in the background and closes the window when it finishes. setObjeto and getObjeto just hold a
 * CartaoCredito reference for the base form.
 */
package financeiro.gui.cadastros.cartao;

import base.beansutils.ValidarCPF;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilLov;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.FinanceiroPerfil;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.FormattedField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cartao.credito.criar.recorrencia")
public class FrameCadastroCartaoCredito extends FrameCadastroModelo2 {

	/**
	 * Kept from the constructor, but the profile id sent at save time is read back from idPerfil,
	 * not from this field.
	 */
	protected Perfil perfil;
	private CartaoCredito cartaoCredito;
	/**
	 * Stays null when the three-argument constructor is used, and is then passed to the manager as
	 * null.
	 */
	private CartaoCreditoGateway gateway;
	
	@Component("idPerfil")
	protected PerfilLov idPerfil;
	
	@Component("numeroCartao")
	protected TextField numeroCartao;
	
	@Component("titularCartao")
	protected TextField titularCartao;
	
	@Component("codigoSeguranca")
	protected TextField codigoSeguranca;
	
	@Component("dataValidade")
	protected FormattedField dataValidade;

	@Component("status")
	protected Combo status;
	
	@Component("proprietarioNome")
	protected TextField proprietarioNome;

	@Component("proprietarioCpf")
	protected TextField proprietarioCpf;

	@Component("percenteTerceiro")
	protected Check percenteTerceiro; 

	
	public FrameCadastroCartaoCredito(Window parent, boolean modal, Perfil perfil) {
		super(parent, modal);
		this.perfil = perfil;
		// idPerfil is dereferenced right after super returns, so the @Component fields must
		// already exist by then or this line throws a NullPointerException.
		idPerfil.setObject(perfil);
	}
	
	public FrameCadastroCartaoCredito(Window parent, boolean modal, Perfil perfil, CartaoCreditoGateway gateway) {
		super(parent, modal);
		this.perfil = perfil;
		idPerfil.setObject(perfil);
		this.gateway = gateway;
	}

	public void initComponents() {
		initTelaInfo("Cartão de Crédito - Novo Cartão Recorrência", "Informe os dados do cartão...", null);
		
		Panel panel = Panel.withBorderedTitle("Informações Básicas");

		percenteTerceiro.setText("Percente à um terceiro.");
		
		status.setItens("ATIVO,Ativo;INATIVO,Inativo");
		
		numeroCartao.setItens("####.####.####.####");
		dataValidade.setItens("##/####");
		
		
		
		idPerfil.setPreferredSize(400);
		numeroCartao.setPreferredSize(280);
		codigoSeguranca.setPreferredSize(70);
		titularCartao.setPreferredSize(400);
		dataValidade.setPreferredSize(100);
		
		proprietarioNome.setPreferredSize(250);
		proprietarioCpf.setPreferredSize(150);
		
		
		// Each panel has its own grid, so the row counter restarts at 0 for the first two panels.
		int linha = 0;
		idPerfil.setState(false);
		panel.add(Label.with("Perfil: "), label().line(linha).col(0));
		panel.add(idPerfil, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());
		linha++;
		
		Panel panelCartao = Panel.withBorderedTitle("Dados do Cartão");		
		linha=0;
		panelCartao.add(Label.with("Número Cartão:"), grid().line(linha).col(0).east());
		panelCartao.add(numeroCartao, grid().line(linha).col(1).west().expandAll());

		panelCartao.add(Label.with("Cód. Segurança:"), grid().line(linha).col(2).east());
		panelCartao.add(codigoSeguranca, grid().line(linha).col(3).west());
		
		linha++;
		panelCartao.add(Label.with("Nome Titular:"), grid().line(linha).col(0).east());
		panelCartao.add(titularCartao, grid().line(linha).col(1).width(3).west().expandAll());
		
		linha++;
		panelCartao.add(Label.with("Data Validade:"), grid().line(linha).col(0).east());
		panelCartao.add(dataValidade, grid().line(linha).col(1).west().expandHorizontal());
		
		linha++;
		panelCartao.add(Label.with("Status:"), grid().line(linha).col(0).east());
		panelCartao.add(status, grid().line(linha).col(1).west().expandHorizontal());
		
		Panel pprop = Panel.withBorderedTitle("Dados do proprietário (caso for de terceiros)");
		// The owner panel reuses linha without resetting it; after the Status row it is 3, so the
		// check box goes on row 3 and the name and CPF fields on row 4 of this panel's grid.
		pprop.add(percenteTerceiro, grid().line(linha).col(1).west().width(3));
		linha++;
		pprop.add(Label.with("Nome completo:"), grid().line(linha).col(0).east());
		pprop.add(proprietarioNome, grid().line(linha).col(1).west().fill());
		pprop.add(Label.with("CPF:"), grid().line(linha).col(2).east());
		pprop.add(proprietarioCpf, grid().line(linha).col(3).west());
		linha++;
		
		Panel panelGeral = new Panel();
		panelGeral.add(panel, grid().line(0));
		panelGeral.add(panelCartao, grid().line(1).expandHorizontal());
		panelGeral.add(pprop, grid().line(2).expandHorizontal());
		
		panelCenter.add(panelGeral);
	}

	@Override
	protected boolean validaCampos() {
		boolean result = true;
		
		if(idPerfil.getValue()==null){
			MessagesDialog.informMessage(this, "Informe um Perfil para Cadastrar o Cartão");
			return false;
		}
			
		if (Validate.isNullOrEmpty(numeroCartao.getValue())) {
			MessagesDialog.informMessage(this, "Informe o numero do Cartão");
			return false;
		}
		
		if (Validate.isNullOrEmpty(titularCartao.getValue())) {
			MessagesDialog.informMessage(this, "informe o titular do Cartaão");
			return false;
		}
		
		if (Validate.isNullOrEmpty(codigoSeguranca.getValue())) {
			MessagesDialog.informMessage(this, "informe o código de verificação do cartão (CVV)");
			return false;
		}
		// Starts empty so that an exception while reading the date falls through to the empty
		// check and is reported as a missing date rather than escaping.
		String data = "";
		try {
			data = dataValidade.getTextSemFormatacao();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Validate.isNullOrEmpty(data)) {
			MessagesDialog.informMessage(this, "informe a data de validade do cartão");
			return false;
		}
		
		// ## CPF ##
		if(percenteTerceiro.isSelected()) {
			if (Validate.isNullOrEmpty(proprietarioNome.getValue())) {
				MessagesDialog.informMessage(this, "Informe o nome do proprietário do cartão");
				return false;
			}
			if (Validate.isNullOrEmpty(proprietarioCpf.getValue())) {
				MessagesDialog.informMessage(this, "Informe o CPF do proprietário do cartão");
				return false;
			}
			
			
			if (!ValidarCPF.validarCPF(proprietarioCpf.getValue(), true)) {
				MessagesDialog.informMessage(this, "Informe o CPF válido do proprietário do cartão");
				return false;
			}
		}
		
		return result;
	}

	/**
	 * Returns true as soon as the Loader is started, before the manager has run, so true only
	 * means validation passed; validation, brand or exception failures return false and start
	 * nothing.
	 */
	public boolean insertOrUpdate() {
		try {
			if (!validaCampos())
				return false;
			
			// A null brand stops the save here; the brand is derived again from the same text
			// inside the Loader for the manager call.
			if (CartaoCredito.getBrandFromNumber(numeroCartao.getTextSemFormatacao())==null) {
				MessagesDialog.informMessage(this, "Não foi possível reconhecer a bandeira do cartão");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		
		// executaAtividade does the save, getStringItem supplies the progress text and finish
		// closes the window; an exception from the manager is shown in a dialog and does not
		// propagate.
		Loader loader = new Loader(this) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {

					CartaoCreditoManager manager = with(CartaoCreditoManager.class);
					
					// The expiry is sent as the formatted value while the number is sent
					// unformatted; "local", the two nulls and the session user are fixed by this
					// form.
					manager.gravarDadosCartaoCredito(idPerfil.getObject().getIdPerfil(), 
							numeroCartao.getTextSemFormatacao(), 
							titularCartao.getValue(), 
							dataValidade.getValue(), 
							codigoSeguranca.getValue(), 
							CartaoCredito.getBrandFromNumber(numeroCartao.getTextSemFormatacao()), 
							null, 
							proprietarioNome.getValue(), 
							proprietarioCpf.getValue(), 
							status.getValue(), 
							"local", 
							gateway,					
							Session.getUsuario(), 
							null, 
							FinanceiroPerfil.getConfig());
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCartaoCredito.this, e);					
				}
			}

			@Override
			public String getStringItem(Object obj, int pos) {
				return "Adicionando Cartão...";
			}

			@Override
			public void finish() {
				// Runs after executaAtividade whether the save succeeded or its exception was
				// shown, so the window closes in both cases.
				FrameCadastroCartaoCredito.this.dispose();
			}
		};

		loader.execute();
		return true;
	}

	@Override
	public void setObjeto(Object object) {
		// Any object that is not a CartaoCredito causes a ClassCastException here, before
		// refreshCampos runs.
		this.cartaoCredito = (CartaoCredito) object;
		refreshCampos();
	}

	public Object newInstanceObject() {
		return new CartaoCredito();
	}

	@Override
	public Object getObjeto() {
		return cartaoCredito;
	}

}
