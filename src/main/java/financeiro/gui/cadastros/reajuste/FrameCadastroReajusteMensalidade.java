/*
 * Edits a single ReajusteMensalidade record through annotated fields that initComponents lays out
 * in a five-row grid. setObjeto stores the record and redraws the fields. insertOrUpdate copies
 * the field values into the record, saves it through the TelaController manager, and closes the
 * window only if the save succeeds. When an exception occurs, the window stays open, the error is
 * shown, and false is returned.
 */
package financeiro.gui.cadastros.reajuste;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.gui.lov.ServicoLov;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "reajuste.mensalidade.controle.geral")
public class FrameCadastroReajusteMensalidade extends FrameCadastroModelo2 {

	/**
	 * Set by setObjeto and replaced by the populated record in insertOrUpdate.
	 */
	private ReajusteMensalidade reajuste;

	@Component(value = "status", messageValidate = "Informe o status")
	private Combo tfStatus;

	@Component(value = "descricao", messageValidate = "Informe o campo descrição")
	private TextField tfDescricao;

	@Component(value = "idServico", messageValidate = "Informe o serviço")
	private ServicoLov tfIdServico;

	@Component(value = "percentual", messageValidate = "Informe o percentual do reajuste")
	private MoneyTextField tfPercentual;

	@Component(value = "dataInicio", messageValidate = "Informe o ano de aplicação do reajuste")
	private SQLData tfDataInicio;

	/**
	 * The only annotated field here without a messageValidate text.
	 */
	@Component(value = "reajustarDesconto")
	private Check tfreajustarDesconto;

	public FrameCadastroReajusteMensalidade(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {

		initTelaInfo("Cadastro de Reajustes de mensalidade", "Informe os dados do reajuste de mensalidade", "reajuste_mensalidade_48.png");

		// Each semicolon-separated entry pairs a stored value with its label, for example ATIVO
		// shown as Ativo.
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");

		tfreajustarDesconto.setText("Reajustar o desconto da transação.");

		tfDescricao.setWidth(310);
		tfPercentual.setPreferredSize(120);

		Panel geral = new Panel();

		// Advanced after each row, giving description, service, percentage with start date,
		// status, and then the checkbox; wide fields span columns 1 to 3.
		int line = 0;
		geral.add(Label.with("Descrição:"), label().pos(line, 0));
		geral.add(tfDescricao, grid().pos(line, 1).west().width(3).fill());
		line++;

		geral.add(Label.with("Serviço:"), label().pos(line, 0));
		geral.add(tfIdServico, grid().pos(line, 1).west().fill().width(3).fill());
		line++;

		geral.add(Label.with("Percentual:"), label().pos(line, 0));
		geral.add(tfPercentual, grid().pos(line, 1).west().fill());
		// The percentage and the start date share one row, in columns 1 and 3.
		geral.add(Label.with("A partir da data:"), label().pos(line, 2));
		geral.add(tfDataInicio, grid().pos(line, 3).west().fill());
		line++;

		geral.add(Label.with("Status:"), label().pos(line, 0));
		geral.add(tfStatus, grid().pos(line, 1).west().fill());
		line++;

		geral.add(tfreajustarDesconto, grid().pos(line, 1).west().fill().width(3).fill());
		line++;

		panelCenter.add(geral, grid().line(0).col(0).expandAll().expandAll().fill());

	}

	@Override
	public void setObjeto(Object objeto) {
		this.reajuste = (ReajusteMensalidade) objeto;
		// Refreshing right after the assignment makes the form show the record just passed in.
		refreshCampos();
	}

	public Object newInstanceObject() {
		return new ReajusteMensalidade();
	}

	@Override
	public Object getObjeto() {
		return this.reajuste;
	}

	@Override
	protected boolean validaCampos() {
		// Delegates unchanged, so validation follows the base frame.
		return super.validaCampos();
	}

	public boolean insertOrUpdate() {

		try {
			// Reassigning the result makes getObjeto return the populated record that is then
			// saved.
			reajuste = (ReajusteMensalidade) populaObjeto(getObjeto());
			TelaController.getInstance().getManager().insertOrUpdate(reajuste);
			// Reached only after a successful save; any exception skips this and leads to the
			// false return.
			dispose();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

		return false;
	}

}
