/*
 * Records one collection contact with a payer through the CobrancaContatoPagador held in ccp. Each
 * annotated field names a property of that object, and some also carry the message for a missing
 * value. The fields are not constructed in this class; initComponents only sizes them and places
 * them in a payer panel and a collection panel. setObjeto loads a record into the fields, and
 * insertOrUpdate copies the fields back and persists the record through the TelaController
 * manager.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.gui.lov.TipoCobrancaContatoLov;
import financeiro.persistencia.tables.CobrancaContatoPagador;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.data.TimeField;
import jdaap.gui.components.data.TimestampField;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.PhoneTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value="cadastro.cobranca.contato.pagador")
public class FrameCadastroCobrancaContatoPagador extends FrameCadastroModelo2{

	/**
	 * The record being edited. getObjeto returns it, and insertOrUpdate replaces it with the
	 * result of populaObjeto before saving.
	 */
	private CobrancaContatoPagador ccp;
	
	private Panel panelPagador;
	
	@Component("_pagador")
	private TextField tfPagador;
	
	@Component("fonePagador")
	private PhoneTextField tfTelefone;
	
	@Component("celularPagador")
	private PhoneTextField tfCelular;
	
	@Component("emailPagador")
	private TextField tfEmail;
	
	private Panel panelCobranca;
	
	@Component(value="dataContato", messageValidate="Informe a data do contato")
	private TimestampField tfDataContato;
	
	@Component(value="observacao", messageValidate="Informe a observação")
	private TextArea tfObservacao;
	
	@Component(value="dataRetorno")
	private SQLData tfDataRetorno;
	
	@Component(value="horario")
	private TimeField tfHoraRetorno;
	
	@Component(value="idTipoCobrancaContato", messageValidate="Informe o tipo de cobrança")
	private TipoCobrancaContatoLov tfTipoCobranca;
	
	public FrameCadastroCobrancaContatoPagador(Window w, boolean modal) {
		super(w, modal);
	}
	
	public void initComponents() {
		initTelaInfo("Cadastro de Cobrança - Contato Realizado", "Informe os dados da cobrança...", null);
		
		panelPagador	= new Panel("Dados do Pagador");
		tfPagador.setPreferredSize(120);
		panelPagador.add(new Label("Pagador:"), grid().line(0).col(0));
		panelPagador.add(tfPagador, grid().line(0).col(1).width(5).fill());
		
		tfTelefone.setPreferredSize(120,24);
		panelPagador.add(new Label("Telefone:"), grid().line(1).col(0));
		panelPagador.add(tfTelefone, grid().line(1).col(1));
		
		tfCelular.setPreferredSize(120,24);
		panelPagador.add(new Label("Celular:"), grid().line(1).col(2));
		panelPagador.add(tfCelular, grid().line(1).col(3));
		
		tfEmail.setPreferredSize(250);
		panelPagador.add(new Label("Email:"), grid().line(1).col(4));
		panelPagador.add(tfEmail, grid().line(1).col(5));
				
		panelCobranca	= new Panel("Dados da Cobrança");
		

		panelCobranca.add(new Label("Data Contato:"), grid().line(0).col(0));
		panelCobranca.add(tfDataContato, grid().line(0).col(1).west().fill());
		
		tfObservacao.setPreferredSize(100, 150);
		panelCobranca.add(new Label("Observação:"), grid().line(1).col(0));
		// The observation area spans five columns and takes the spare space in its panel.
		panelCobranca.add(tfObservacao, grid().line(1).col(1).width(5).expandAll());
		
		panelCobranca.add(new Label("Data Retorno:"), grid().line(2).col(0));
		panelCobranca.add(tfDataRetorno, grid().line(2).col(1).fill());
		
		panelCobranca.add(new Label("Horário:"), grid().line(2).col(2));
		panelCobranca.add(tfHoraRetorno, grid().line(2).col(3));
		
		tfTipoCobranca.setPreferredSize(200);
		panelCobranca.add(new Label("Tipo de Cobrança:"), grid().line(3).col(0));
		panelCobranca.add(tfTipoCobranca, grid().line(3).col(1).width(3).west().fill());
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelPagador, grid().line(0).fill());
		panelCenter.add(panelCobranca, grid().line(1).fill());
	}
	
	@Override
	public Object getObjeto() {
		return ccp;
	}

	@Override
	public void setObjeto(Object objeto) {
		// Storing a new record refreshes the fields so they show its values.
		this.ccp = (CobrancaContatoPagador) objeto;
		refreshCampos();
	}

	/**
	 * Supplies an empty CobrancaContatoPagador for a new entry.
	 */
	public Object newInstanceObject() {
		return new CobrancaContatoPagador();
	}
	
	/**
	 * Refuses to save when the chosen collection type has status "INATIVO" and returns false. It
	 * reads the type object directly, so a type must be selected. Otherwise it fills ccp from the
	 * fields, saves it, closes the window and returns true. A GuiException is shown in a dialog,
	 * keeps the window open and returns false.
	 */
	public boolean insertOrUpdate() {
		
		//se o tipo de cobrança selecionada for inativa avisa.
		if(tfTipoCobranca.getObject().getStatus().equals("INATIVO")){
			MessagesDialog.informMessage(this, "Selecione um tipo de cobrança Ativo!");
			return false;
		}
		
		ccp = (CobrancaContatoPagador)populaObjeto(ccp);
		try {
			TelaController.getInstance().getManager().insertOrUpdate(ccp);
		}catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		dispose();
		return true;
	}
}
