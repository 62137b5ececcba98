/*
 * Collects the data for a new payment guide competence: a description, a competence month, a due
 * date, an invoice number and an installment. The month is picked from a combo of year/month
 * labels built by carregaCompetencias. Picking one writes the first day of that month into
 * tfDataCompetencia, which is kept as a field but is never placed on the panel. Saving stores
 * nothing: once validaCampos passes, insertOrUpdate sets salvo and closes the window, so the
 * caller can check isSalvo and read the values through the field getters. setGuiaPagtocompetencia
 * fills the form from an existing GuiaPagtoCompetencia.
 */
package financeiro.gui.cadastros.guia.pagamento;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM",value = "cadastro.guia.pagamento")
public class FrameCadastroGuiaPagtoNova extends FrameCadastroModelo2 {
	
	/**
	 * Indexed 0 to 11 like Calendar.MONTH; the combo labels, the listener's parsing and
	 * setGuiaPagtocompetencia all depend on this order.
	 */
	public static final String [] MESES = {"Jan","Fev","Mar","Abr","Mai","Jun","Jul","Ago","Set","Out","Nov","Dez"};
	
	/**
	 * Stays false unless insertOrUpdate runs or setSalvo is called.
	 */
	private boolean salvo  = false;
	private SQLData tfDataCompetencia, tfDataVencimento;
	private TextField tfNotaFiscal, tfNumeroParcela, tfDescricao;
	private JComboBox tfCompetencia;

	public FrameCadastroGuiaPagtoNova(Window parent, boolean modal) {
		super(parent, modal);
	}

	public void initComponents() {
		// Info
		initTelaInfo("Nova Guia de Pagamento Competência", "Informe as datas...",
				"guia_pagamento_40.png");

		// Campos
		tfCompetencia = new JComboBox(new Object [] {""});
		// The combo starts with one blank entry, which the listener ignores, so no competence date
		// is set until a real month is picked.
		tfCompetencia.setPreferredSize(new Dimension(95,23));
		tfDataCompetencia = new SQLData();
		tfDataVencimento = new SQLData();
		tfNotaFiscal = new TextField();
		tfNumeroParcela = new TextField();
		tfDescricao = new TextField();
		tfDescricao.setWidth(300);
		tfNotaFiscal.setWidth(80);
		tfNumeroParcela.setWidth(80);

		// Construção
		panelCenter.setLayout(new GridBagLayout());
		Panel panel = new Panel();
		
		panel.add(new Label("Descrição:"), label().line(0).col(0));
		panel.add(tfDescricao,grid().line(0).col(1));
		
		panel.add(new Label("Competência:"), label().line(1).col(0));
		panel.add(tfCompetencia,grid().line(1).col(1).west());

		panel.add(new Label("Data de Vencimento:"), label().line(2).col(0));
		panel.add(tfDataVencimento,grid().line(2).col(1).west());
		
		panel.add(new Label("Nota Fiscal:"), label().line(3).col(0));
		panel.add(tfNotaFiscal,grid().line(3).col(1).west());
		
		panel.add(new Label("Parcela:"), label().line(4).col(0));
		panel.add(tfNumeroParcela,grid().line(4).col(1).west());
		
		panelCenter.add(panel, grid().both().margin(10));
		
		tfCompetencia.setForeground(Color.BLACK);
		tfCompetencia.setFont(new Font("SansSerif", Font.BOLD, 12));
		tfCompetencia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The date update is queued and runs after the current combo event has been
				// handled.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if(tfCompetencia.getSelectedItem() != null && !tfCompetencia.getSelectedItem().toString().trim().equals("") ) {
							// Example: "2019/Mar" splits into year 2019 and "Mar"; its index 2
							// plus one gives month 3, so the date becomes day 1, month 3, 2019.
							int ano = Integer.valueOf(tfCompetencia.getSelectedItem().toString().split("/")[0]);
							int mes = Arrays.asList(MESES).indexOf(tfCompetencia.getSelectedItem().toString().split("/")[1]) + 1;
							tfDataCompetencia.setValue(DateUtil.getSqlDate(1, mes, ano));
						}
					}
				});
			}
		});
		carregaCompetencias();
	}
	
	private void carregaCompetencias() {
		Calendar data = Calendar.getInstance();
		
		// Counts months from January 2017 up to the month after the current one. Example in March
		// 2019: (2019 - 2017) * 12 = 24, plus MONTH 2 + 1, gives 27.
		int meses = (Calendar.getInstance().get(Calendar.YEAR) - 2017) * 12;
		meses += Calendar.getInstance().get(Calendar.MONTH) + 1;
		
		// first day, so that setting the month does not roll over into the next one
		data.set(Calendar.DAY_OF_MONTH, 1);
		data.set(Calendar.YEAR, 2017);
		// A month value past 11 relies on the lenient Calendar rolling forward: month 27 of 2017
		// is 2 years and 3 months on, so April 2019.
		data.set(Calendar.MONTH, meses);
		// The loop runs meses + 1 times and steps back one month each pass. For 27 it adds 28
		// labels, from 2019/Abr down to 2017/Jan, newest first after the blank entry.
		for (int mes = 0; mes <= meses;mes++) {
			tfCompetencia.addItem(data.get(Calendar.YEAR) + "/" + MESES[data.get(Calendar.MONTH)]);
			data.add(Calendar.MONTH, -1);
		}
	}

	@Override
	public void changeState(boolean state) {
		
	}
	
	@Override
	public void refreshCampos() {
		
	}

	@Override
	public void consultar() {

	}

	public Object newInstanceObject() {
		return new GuiaPagtoCompetencia();
	}

	public Component getComponentFocusInsertState() {
		return tfDataCompetencia;
	}

	public Component getComponentFocusNormalState() {
		return tfDataCompetencia;
	}

	@Override
	protected boolean validaCampos() {
		// Description and both dates are required; invoice number and installment are optional.
		// tfDataCompetencia has no place on screen, so a null there means no month was picked in
		// the combo.
		if(tfDescricao.getValue() == null || tfDescricao.getValue().trim().equals("")) {
			MessagesDialog.informMessage(this, "Informe uma descrição.");
			tfDescricao.requestFocusComponent();
			return false;
		}
		if(tfDataCompetencia.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de competência.");
			tfDataCompetencia.requestFocusComponent();
			return false;
		}
		if(tfDataVencimento.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de vencimento.");
			tfDataVencimento.requestFocusComponent();
			return false;
		}
		return super.validaCampos();
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Persists nothing; the caller reads the form through the getters once isSalvo is true.
	 */
	public boolean insertOrUpdate() {
		salvo = true;
		actionVoltar(null);
		return true;
	}

	public boolean isSalvo() {
		return salvo;
	}

	public void setSalvo(boolean salvo) {
		this.salvo = salvo;
	}
	
	public SQLData getTfDataCompetencia() {
		return tfDataCompetencia;
	}

	public void setTfDataCompetencia(SQLData tfDataCompetencia) {
		this.tfDataCompetencia = tfDataCompetencia;
	}

	public SQLData getTfDataVencimento() {
		return tfDataVencimento;
	}

	public void setTfDataVencimento(SQLData tfDataVencimento) {
		this.tfDataVencimento = tfDataVencimento;
	}

	public TextField getTfNotaFiscal() {
		return tfNotaFiscal;
	}

	public void setTfNotaFiscal(TextField tfNotaFiscal) {
		this.tfNotaFiscal = tfNotaFiscal;
	}

	public TextField getTfNumeroParcela() {
		return tfNumeroParcela;
	}

	public void setTfNumeroParcela(TextField tfNumeroParcela) {
		this.tfNumeroParcela = tfNumeroParcela;
	}

	public TextField getTfDescricao() {
		return tfDescricao;
	}

	public void setTfDescricao(TextField tfDescricao) {
		this.tfDescricao = tfDescricao;
	}

	public void setGuiaPagtocompetencia(GuiaPagtoCompetencia comp) {
		
		if(comp == null) return;
		// comp.getMes() must be 1 to 12 to index MESES. If the rebuilt label is not in the list,
		// the uneditable combo keeps its current choice.
		tfCompetencia.setSelectedItem(comp.getAno() + "/" + MESES[comp.getMes()-1]);
		// The date is set here directly, because any event fired by the selection above only
		// updates it later through invokeLater.
		tfDataCompetencia.setValue(DateUtil.getSqlDate(1, comp.getMes(), comp.getAno()));
		tfDataCompetencia.setState(false);
		tfDataVencimento.setValue(comp.getDataVencimento());
		tfNumeroParcela.setValue(comp.getNumeroParcela());
		tfNotaFiscal.setValue(comp.getNotaFiscal());
		tfDescricao.setValue(comp.getDescricao());
	}
}
