/*
 * Edits the Cordilheira integration settings of the session organization: whether revenues and
 * expenses are each grouped by chart of accounts or by transaction. The constructor loads the
 * record whose primary key is the organization id, or uses a blank one if none exists, and passes
 * it to setObjeto, which refreshes the fields. insertOrUpdate copies the field values into the
 * object, inserts it if it has no organization id and updates it otherwise, then reloads it.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.webservice.cordilheira.tables.CordilheiraConfiguracao;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="cordilheira.integracao.configuracoes")
public class FrameCadastroCordilheiraConfiguracao extends FrameCadastroModelo2 {
	
	/**
	 * The object being edited. setObjeto, insertOrUpdate and actionCarrega replace it, and
	 * getObjeto returns it to the base frame.
	 */
	private CordilheiraConfiguracao configuracao;
	
	@Component("agruparPor")
	private Combo tfAgruparPor;
	
	@Component("agruparDespesasPor")
	private Combo tfAgruparDespesasPor;
	

	public FrameCadastroCordilheiraConfiguracao(Window window, boolean modal) {
		super(window, modal);
		
		actionCarrega();
	}

	private void actionCarrega() {
		
		try {
			
			CordilheiraConfiguracao config = new CordilheiraConfiguracao();
			config.setIdOrganizacao(Session.getOrganizacao().getId_org());
			config = with().findByPrimaryKey(config, Session.getUsuario());
			
			// When no configuration has been saved, a blank object is used. Its organization id
			// stays null, so the first save takes the insert branch.
			if (config == null) {
				config = new CordilheiraConfiguracao();
			}
			
			configuracao = config;
			setObjeto(configuracao);
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	public void initComponents() {
		
		initTelaInfo("Configurações Integração Cordilheira", "Preencha os campos para salvar...", "");
		
		Panel geral = new Panel();
		
		int linha = 0;
		
		// Each item is given as a stored value and a label, so the combo stores PLANO_CONTA or
		// TRANSACAO.
		tfAgruparPor.setItens("PLANO_CONTA,Plano de Conta;TRANSACAO,Transação");
		tfAgruparDespesasPor.setItens("PLANO_CONTA,Plano de Conta;TRANSACAO,Transação");
		
		Panel pAcesso = Panel.withBorderedTitle("Configurações");
		pAcesso.add(Label.with("Agrupar Receitas Por:"), label().line(linha).col(0));
		pAcesso.add(tfAgruparPor, grid().line(linha).col(1)); linha++;
		pAcesso.add(Label.with("Agrupar Despesas Por:"), label().line(linha).col(0));
		pAcesso.add(tfAgruparDespesasPor, grid().line(linha).col(1));
		
		geral.add(pAcesso, grid().line(1).col(0).width(2).west().fill().expandHorizontal());
		
		geral.add(new Panel(), grid().line(50).col(0).width(2).expandAll());
		
		panelCenter.add(geral, grid().expandAll());
		
		setResizable(false);		
	}
	
	@Override
	protected boolean validaCampos() {
		
		// Only the base frame's validation applies; there are no extra checks.
		if (!super.validaCampos()) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void setObjeto(Object objeto) {
		this.configuracao = (CordilheiraConfiguracao) objeto;
		refreshCampos();	
	}
	
	public Object newInstanceObject() {
		return new CordilheiraConfiguracao();
	}
	
	@Override
	public Object getObjeto() {
		return configuracao;
	}

	public boolean insertOrUpdate() {
		
		try {
			
			configuracao = (CordilheiraConfiguracao) populaObjeto(getObjeto());
			
			// A null organization id means the record was never stored. It is set from the session
			// before the insert.
			if (configuracao.getIdOrganizacao() == null) {
				
				configuracao.setIdOrganizacao(Session.getOrganizacao().getIdOrg());
				configuracao = with().insert(configuracao, Session.getUsuario());
				
			} else {
				
				configuracao = with().update(configuracao, Session.getUsuario());
			}
			
			setObjeto(configuracao);
			MessagesDialog.successMessage(this, "Configurações salvas com sucesso!");
			
			// After saving, the record is read again from the database, and the form shows the
			// stored state.
			actionCarrega();
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			// The object keeps the values copied from the fields, and false tells the caller the
			// save failed.
			return false;
		}
	}
}
