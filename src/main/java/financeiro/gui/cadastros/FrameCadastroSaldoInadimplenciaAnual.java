/*
 * Form for entering a client's opening balance and advance balance for one organization and one
 * year. The year combo starts with a blank entry followed by a fixed range of years, and the
 * organization combo lists orgs without an "all" option. populaObjeto copies the year,
 * organization and session client into the record, and insertOrUpdate then rejects a missing year
 * or organization before saving it through the shared TelaController manager. setObjeto loads an
 * existing record by selecting its year and organization and then refreshing the other fields.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.combo.ComboBoxOrg;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import financeiro.persistencia.tables.SaldoInadimplenciaAnual;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JComboBox;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

/**
 * Tela de cadastro de Saldo de Inadimplência Anual
 */
@Permissao(type = "FORM", value = "saldo.inadimplencia.anual.cadastrar")
public class FrameCadastroSaldoInadimplenciaAnual extends
		FrameCadastroModelo2 {

	private SaldoInadimplenciaAnual saldoInadimplenciaAnual;
	
	/**
	 * The code field is disabled both by the annotation and by setState(false) below, so the id
	 * can only be displayed.
	 */
	@Component(value = "idSaldoInadimplenciaAnual", alwaysDisable = true)
	private IntTextField tfCodigo;
	
	private JComboBox tfAno;
	
	protected ComboBoxOrg tfOrganizacao;
	
	@Component(value = "saldoInicial", messageValidate = "Informe o saldo inicial" )
	private MoneyTextField tfSaldoInicial;
	
	@Component(value = "saldoInicialAdiantamentos", messageValidate = "Informe o saldo de adiantamentos" )
	private MoneyTextField tfSaldoInicialAdiantamentos;
	
	public FrameCadastroSaldoInadimplenciaAnual(Window parent, boolean exibir, SaldoInadimplenciaAnual saldoInadimplenciaAnual) {
		super(parent, exibir);
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Saldo de Inadimplência Anual", "Informe os dados...", null);

		panelCenter.setLayout(new GridBagLayout());
		
		// The blank first item stands for "no year"; populaObjeto turns it into null, which
		// insertOrUpdate then rejects.
		tfAno = new JComboBox(new Object[]{""});
		
		tfCodigo.setPreferredSize(50, 23);
		tfAno.setPreferredSize(new Dimension( 80 , 23 ));
		tfSaldoInicial.setPreferredSize(100, 23);
		tfSaldoInicialAdiantamentos.setPreferredSize( 100, 23);
		
		tfOrganizacao = new ComboBoxOrg(false);
		tfOrganizacao.setItemTodos(false);
		tfOrganizacao.refresh();
		tfOrganizacao.setPreferredSize(300, 24);
		
		
		carregaAno();

		
		// LINE 0
		panelCenter.add(new Label("Código:"), label().line(0).col(0));
		panelCenter.add(tfCodigo, grid().line(0).col(1).west());
		tfCodigo.setState( false );

		// LINE 2
		panelCenter.add(new Label("Ano:"), label().line(2).col(0));
		panelCenter.add(tfAno, grid().line(2).col(1).west());
		
		// LINE 3
		panelCenter.add(new Label("Org:"), label().line(3).col(0));
		panelCenter.add(tfOrganizacao, grid().line(3).col(1).west());

		// LINE 4
		panelCenter.add(new Label("Saldo inicial:"), label().line(4).col(0));
		panelCenter.add(tfSaldoInicial, grid().line(4).col(1).west());

		// LINE 5
		panelCenter.add(new Label("Saldo Adiantamentos:"), label().line(5).col(0));
		panelCenter.add(tfSaldoInicialAdiantamentos, grid().line(5).col(1).west());
	}

	/**
	 * Carrega os anos na combo
	 */
	private void carregaAno() {
		// Lists years from ANO_ATUAL + QTD_ANO down to ANO_PASSADO, newest first.
		int frente = SaldoInadimplenciaAnual.ANO_ATUAL + SaldoInadimplenciaAnual.QTD_ANO;
		// The bound is inclusive, so ANO_PASSADO is the last entry and the blank entry stays at
		// the top of the list.
		for( int year = frente; year >= SaldoInadimplenciaAnual.ANO_PASSADO; year-- ){
			tfAno.addItem(year);
		}
		// The current year starts out selected, so a null year arises only if the user picks the
		// blank entry.
		tfAno.setSelectedItem( SaldoInadimplenciaAnual.ANO_ATUAL );
	}

	
	@Override
	public void setObjeto(Object objeto) {
		this.saldoInadimplenciaAnual = (SaldoInadimplenciaAnual)objeto;

		tfAno.setSelectedItem(saldoInadimplenciaAnual.getAno());
		// A new Org is built from the stored id and description instead of being taken from the
		// combo's list.
		Org org = new Org(saldoInadimplenciaAnual.getIdOrganizacao(), saldoInadimplenciaAnual.get_descricaoOrg());
		tfOrganizacao.setSelectedItem( org );
		
		refreshCampos();
	}
	
	@Override
	public SaldoInadimplenciaAnual getObjeto() {
		return this.saldoInadimplenciaAnual;
	}

	@Override
	public SaldoInadimplenciaAnual populaObjeto(Object obj) {
		SaldoInadimplenciaAnual saldo = (SaldoInadimplenciaAnual) super.populaObjeto(obj);
		saldo.setIdCliente(Session.getOrganizacao().getIdCliente());
		// The cast holds because carregaAno added the years as boxed Integer values; only the
		// blank entry is a String.
		saldo.setAno( tfAno.getSelectedItem().equals("") ? null : (Integer)tfAno.getSelectedItem() );
		saldo.setIdOrganizacao( tfOrganizacao.getObject().getIdOrg());
		return saldo;
	}
	
	
	/**
	 * populaObjeto writes into the held record before validation, so a rejected attempt still
	 * leaves the form's values in it. On failure the window stays open and false is returned; only
	 * a successful save disposes it.
	 */
	public boolean insertOrUpdate() {
		saldoInadimplenciaAnual = populaObjeto(saldoInadimplenciaAnual);
		if( saldoInadimplenciaAnual.getAno() == null ) {
			MessagesDialog.informMessage(this, "Informe o ano");
			tfAno.requestFocus();
			return false;
		}
		if( saldoInadimplenciaAnual.getIdOrganizacao() == null ) {
			MessagesDialog.informMessage(this, "Informe a organização");
			tfOrganizacao.requestFocus();
			return false;
		}
		try {
			TelaController.getInstance().getManager().insertOrUpdate(saldoInadimplenciaAnual);	
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		dispose();
		return true;
	}

	public Object newInstanceObject() {
		return new SaldoInadimplenciaAnual();
	}

}
