/*
 * Shows one NotaFiscal. Read-only labels summarize its provider, taker, service, values and dates;
 * number, batch, status, cancellation reason and the gateway's answer are @Component fields that a
 * save writes back. setObjeto stores the note and calls refreshCampos, which fills the bound
 * fields through the parent and then the labels. insertOrUpdate copies the fields into the note,
 * saves it through TelaController's manager and closes the window only when that succeeds.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.persistencia.tables.nsfe.NotaFiscal;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

/**
 * Details of an NFS-e: its provider, taker, service and values, and the data of its transmission
 * (number, batch, status, cancellation reason and the gateway's answer), which can be corrected.
 */
public class FrameCadastroNotaFiscal extends FrameCadastroModelo2 {

	/**
	 * Null until setObjeto is called; refreshCampos then leaves the labels untouched.
	 */
	private NotaFiscal notaFiscal;

	@Component("numero")
	private TextField tfNumero;

	@Component("lote")
	private TextField tfLote;

	@Component(value = "nfseStatus", messageValidate = "Informe a situação da NFS-e.")
	private Combo tfNfseStatus;

	@Component("motivoCancelamento")
	private TextField tfMotivoCancelamento;

	@Component("retorno")
	private TextArea tfRetorno;

	private Label lbPrestador;
	private Label lbTomador;
	private Label lbServico;
	private Label lbValores;
	private Label lbDatas;

	public FrameCadastroNotaFiscal(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		initTelaInfo("NFS-e - Detalhes da Nota Fiscal", "Dados da NFS-e e de sua transmissão", "");

		// Builds one "code,description;" pair per entry of nfseStatuses. The combo thus shows
		// getStatusNotaFiscal's text and holds the status code; the trailing semicolon is left in
		// place.
		String itens = "";
		for (String status : NotaFiscal.nfseStatuses) {
			itens += status + "," + NotaFiscal.getStatusNotaFiscal(status) + ";";
		}
		tfNfseStatus.setItens(itens);
		tfNumero.setPreferredSize(150);
		tfLote.setPreferredSize(150);
		tfMotivoCancelamento.setPreferredSize(400);
		tfRetorno.setPreferredSize(new java.awt.Dimension(500, 120));

		// The five summary labels are created together here, after the bound fields exist, so a
		// check on one of them tells whether all are ready.
		lbPrestador = new Label();
		lbTomador = new Label();
		lbServico = new Label();
		lbValores = new Label();
		lbDatas = new Label();

		Panel geral = new Panel();
		// line advances after each value, so every label and value pair gets its own row. Retorno,
		// the last one, does not advance it.
		int line = 0;
		geral.add(Label.with("Prestador:"), label().pos(line, 0));
		geral.add(lbPrestador, grid().pos(line++, 1).west());
		geral.add(Label.with("Tomador:"), label().pos(line, 0));
		geral.add(lbTomador, grid().pos(line++, 1).west());
		geral.add(Label.with("Serviço:"), label().pos(line, 0));
		geral.add(lbServico, grid().pos(line++, 1).west());
		geral.add(Label.with("Valores:"), label().pos(line, 0));
		geral.add(lbValores, grid().pos(line++, 1).west());
		geral.add(Label.with("Datas:"), label().pos(line, 0));
		geral.add(lbDatas, grid().pos(line++, 1).west());
		geral.add(Label.with("Número:"), label().pos(line, 0));
		geral.add(tfNumero, grid().pos(line++, 1).west());
		geral.add(Label.with("Lote:"), label().pos(line, 0));
		geral.add(tfLote, grid().pos(line++, 1).west());
		geral.add(Label.with("Situação:"), label().pos(line, 0));
		geral.add(tfNfseStatus, grid().pos(line++, 1).west());
		geral.add(Label.with("Motivo cancelamento:"), label().pos(line, 0));
		geral.add(tfMotivoCancelamento, grid().pos(line++, 1).west().fill());
		geral.add(Label.with("Retorno:"), label().pos(line, 0));
		geral.add(tfRetorno, grid().pos(line, 1).west().fill());

		panelCenter.add(geral);
	}

	@Override
	public void refreshCampos() {
		super.refreshCampos();
		// setObjeto may run refreshCampos before initComponents has created the labels; lbTomador
		// is checked because the five labels are created together.
		if (notaFiscal == null || lbTomador == null) {
			return;
		}
		lbPrestador.setText(texto(notaFiscal.get_nomeComercialPrestador()) + " - CNPJ " + texto(notaFiscal.get_cnpjPrestador()));
		// For a taker of type "JURIDICA" the CNPJ is shown; for any other type, null included, the
		// CPF is shown.
		String documento = "JURIDICA".equals(notaFiscal.get_tipoPessoaTomador()) ? notaFiscal.get_cnpjTomador() : notaFiscal.get_cpfTomador();
		lbTomador.setText(texto(notaFiscal.get_nomeTomador()) + " - " + texto(documento));
		lbServico.setText(texto(notaFiscal.get_descricaoServico()));
		lbValores.setText("Serviços " + texto(notaFiscal.getValorServicos()) + " - Deduções " + texto(notaFiscal.getValorDeducoes())
				+ " - Base de cálculo " + texto(notaFiscal.getValorBaseCalculo()) + " - ISS " + texto(notaFiscal.getValorIss()));
		lbDatas.setText("Emissão " + texto(notaFiscal.getDataEmissao()) + " - Autorização " + texto(notaFiscal.getDataAutorizacao())
				+ " - Cancelamento " + texto(notaFiscal.getDataCancelamento()));
	}

	/**
	 * Turns null into an empty string, so a missing value shows as blank instead of "null".
	 */
	private static String texto(Object valor) {
		return valor == null ? "" : valor.toString();
	}

	@Override
	public boolean insertOrUpdate() {
		try {
			// populaObjeto copies the bound fields into the current note; the record the manager
			// returns then replaces it.
			notaFiscal = (NotaFiscal) populaObjeto(getObjeto());
			notaFiscal = TelaController.getInstance().getManager().insertOrUpdate(notaFiscal);
			// The window closes only after a successful save. On a GuiException it stays open with
			// the user's edits and false is returned.
			dispose();
			return true;
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
	}

	@Override
	public Object newInstanceObject() {
		return new NotaFiscal();
	}

	@Override
	public Object getObjeto() {
		return notaFiscal;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.notaFiscal = (NotaFiscal) objeto;
		refreshCampos();
	}
}
