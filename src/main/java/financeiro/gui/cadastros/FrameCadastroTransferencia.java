/*
 * Form for recording a transfer of money between two accounts. insertOrUpdate checks the fields
 * and populates a Transferencia. It then hands the chosen origin and destination accounts, value,
 * date and note to TransferenciaManager.insertTransferenciaEntreContas together with the session
 * user, and closes the window when that call succeeds. changeState limits editing of the value,
 * the origin account and the date to users who hold the matching named permissions. getObjeto and
 * setObjeto keep the bound Transferencia in one field, and getTipoMovimentacao supplies the
 * movement kind written by populaObjeto.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.security.PermissoesController;
import base.security.Session;

import financeiro.gui.lov.ContaDestinoLov;
import financeiro.gui.lov.ContaLov;
import financeiro.manager.TransferenciaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Transferencia;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.TimestampField;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.transferencia")
public class FrameCadastroTransferencia extends FrameCadastroModelo2 {

	private static final long serialVersionUID = 7739721203775582187L;

	/**
	 * Bound record; setObjeto resets it to null for any argument that is not a Transferencia.
	 */
	protected Transferencia transferencia;

	@Component(value = "idTransferencia", alwaysDisable = true)
	protected IntTextField tfIdTransferencia;
	@Component(value = "idContaOrigem", messageValidate = "Informe a conta de origem", alwaysEnable = true)
	protected ContaLov lovContaOrigem;
	@Component(value = "idContaDestino", messageValidate = "Informe a conta de destino", alwaysEnable = true)
	protected ContaDestinoLov lovContaDestino;
	@Component(value = "data", messageValidate = "Informe a data/hora da tranferência", alwaysEnable = true)
	protected TimestampField tfData;
	@Component(value = "valor", messageValidate = "Informe o valor", alwaysEnable = true)
	protected MoneyTextField tfValor;
	@Component(value = "observacao", alwaysEnable = true)
	protected TextArea taObservacao;

	public FrameCadastroTransferencia(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {

		initTelaInfo("Cadastro de Transfêrencia", "Informe os dados da transferência", "transferencia_conta_48.png");

		this.panelCenter.setLayout(new GridBagLayout());

		this.lovContaOrigem.setPreferredSize(400);
		this.lovContaDestino.setPreferredSize(400);
		// Only the destination gets the TRANSFERENCIA operation here; the origin receives it in
		// changeState, and only when the user holds the permission to edit it.
		this.lovContaDestino.setOperacao(ContaLov.TRANSFERENCIA);
		this.taObservacao.setPreferredSize(400, 50);

		this.panelCenter.add(new Label("Conta Origem:"), grid().line(0).col(0).east());
		this.panelCenter.add(this.lovContaOrigem, grid().line(0).col(1).west().width(3).fill().expandHorizontal());

		this.panelCenter.add(new Label("Conta Destino:"), grid().line(2).col(0).east());
		this.panelCenter.add(this.lovContaDestino, grid().line(2).col(1).west().width(3).fill().expandHorizontal());

		this.panelCenter.add(new Label("Data:"), grid().line(4).col(0).east());
		this.panelCenter.add(this.tfData, grid().line(4).col(1).west());

		this.panelCenter.add(new Label("Valor:"), grid().line(4).col(2).east());
		this.panelCenter.add(this.tfValor, grid().line(4).col(3).fill());

		this.panelCenter.add(new Label("Observação:"), grid().line(5).col(0).east());
		this.panelCenter.add(this.taObservacao, grid().line(5).col(1).fill().width(3));

		// Pre-fills the current timestamp so the date is set even when the user lacks permission
		// to edit it.
		this.tfData.setValue(DateUtil.getTimestamp());

		this.btVoltar.setText("Cancelar");
	}

	@Override
	public void changeState(boolean state) {

		super.changeState(state);
		// Returns early while the fields have not yet been assigned, because every line below
		// dereferences them.
		if (this.tfValor == null)
			return;

		this.tfValor.setState(PermissoesController.getInstance().validaPermissao(this,
				"transferencia.editar.valor.transferido"));
		this.lovContaOrigem.setState(
				PermissoesController.getInstance().validaPermissao(this, "transferencia.editar.conta.origem"));
		this.tfData.setState(PermissoesController.getInstance().validaPermissao(this,
				"transferencia.editar.data.transferencia"));

		// Without permission and with no origin account chosen, the description box shows the
		// explanation instead of a blank field.
		if (PermissoesController.getInstance().validaPermissao(this, "transferencia.editar.conta.origem"))
			this.lovContaOrigem.setOperacao(ContaLov.TRANSFERENCIA);
		else if (this.lovContaOrigem.getObject() == null)
			this.lovContaOrigem.getTfDescricao()
					.setText("Você não tem permissão para alterar a conta de origem");
	}

	@Override
	protected boolean validaCampos() {

		if (!super.validaCampos())
			return false;

		if (tfValor.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o Valor a ser transferido.");
			return false;
		}

		// Runs after the null check, so the not-nullable read sees a real value; 0 and negative
		// amounts are rejected.
		if (tfValor.getValueNotNullable() <= 0) {
			MessagesDialog.informMessage(this, "O valor a ser transferido deve ser maior que zero.");
			return false;
		}

		if (lovContaOrigem.getObject() == null || lovContaOrigem.getObject().getIdAgenciaConta() == null) {
			MessagesDialog.informMessage(this, "Informe a conta de origem para realizar a transferência");
			return false;
		}

		if (lovContaDestino.getObject() == null || lovContaDestino.getObject().getIdAgenciaConta() == null) {
			MessagesDialog.informMessage(this, "Informe a conta de destino para realizar a transferência");
			return false;
		}

		// Compares account ids with equals, so selecting the same account as both origin and
		// destination is refused.
		if (lovContaDestino.getObject().getIdAgenciaConta()
				.equals(lovContaOrigem.getObject().getIdAgenciaConta())) {
			MessagesDialog.informMessage(this, "As contas devem ser diferentes.");
			return false;
		}

		return true;
	}

	@Override
	public boolean insertOrUpdate() {

		if (!validaCampos())
			return false;

		try {

			// Fills the bound object from the form; the manager call below receives its values
			// straight from the fields.
			populaObjeto(getObjeto());
			AgenciaConta contaOrigem = lovContaOrigem.getObject();
			AgenciaConta contaDestino = lovContaDestino.getObject();

			// The movement kind passed to the manager is the literal DINHEIRO, given together with
			// the session user.
			with(TransferenciaManager.class).insertTransferenciaEntreContas(contaOrigem,
					contaDestino, tfValor.getValue(), tfData.getValue(), taObservacao.getValue(), "DINHEIRO", null, Session.getUsuario());

			MessagesDialog.successMessage(this, "Transferência realizada com sucesso!");

			// The window closes only after the manager call and the success message; an exception
			// keeps it open and shows the error.
			dispose();

		} catch (Exception e) {

			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

		// Every path returns false; success is signalled only by the message and by dispose.
		return false;
	}

	@Override
	public Transferencia populaObjeto(Object obj) {

		Transferencia t = (Transferencia) super.populaObjeto(obj);

		t.setIdUsuario(Session.getUsuario().getIdUsuario());
		// Each populated transfer starts as PENDENTE and takes its movement kind from
		// getTipoMovimentacao.
		t.setStatus(Transferencia.PENDENTE);
		t.setTipoMovimentacao(getTipoMovimentacao());
		return t;
	}
	
	/**
	 * Returns DINHEIRO; being public and non-final, it can be overridden to change what
	 * populaObjeto stores.
	 */
	public String getTipoMovimentacao() {
		return "DINHEIRO";
	}

	@Override
	public Transferencia getObjeto() {
		return transferencia;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.transferencia = null;
		if (objeto instanceof Transferencia) {
			this.transferencia = (Transferencia) objeto;
		}
		this.refreshCampos();
	}

	@Override
	public Object newInstanceObject() {
		return new Transferencia();
	}

	/**
	 * Gives outside code access to the origin account selector.
	 */
	public ContaLov getLovContaOrigem() {
		return lovContaOrigem;
	}
}
