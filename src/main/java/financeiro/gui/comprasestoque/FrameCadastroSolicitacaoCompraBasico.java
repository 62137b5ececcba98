/*
 * Creates the header of a purchase request (cost center, deadline, justification) in a dialog,
 * then hands the saved request to FrameCadastroSolicitacaoCompra. Request date and situation are
 * display-only: the form shows today's date and the waiting status, and insertOrUpdate sets the
 * same values on the object together with the logged-in user's employee id. After a successful
 * save the dialog closes and the full request frame opens with the saved request.
 */
package financeiro.gui.comprasestoque;

import base.gui.GuiUtil;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.security.PermissoesController;
import base.security.Session;

import financeiro.gui.lov.CentroCustoLov;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoCompra;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * GUI Cadastro de Solicitação de Compra.
 *
 */

public class FrameCadastroSolicitacaoCompraBasico extends FrameCadastroModelo2 implements IResultConsulta {
	private SolicitacaoCompra solicitacao;

	/**
	 * Labelled Justificativa but bound to the observacao property; marking it required lets the
	 * base validation block an empty value.
	 */
	@Component(value = "observacao", isObrigatorio = true, messageValidate = "O campo Justificativa é obrigatório")
	private TextArea tfObservacao;

	@Component(value = "idCentroCusto")
	private CentroCustoLov tfCentroCusto;

	/**
	 * Never editable; the stored date is set in insertOrUpdate, not read from this field.
	 */
	@Component(value = "dataSolicitacao", alwaysDisable = true)
	private SQLData tfDataSolicitacao;

	@Component(value="prazo")
	private SQLData tfPrazo;
	/**
	 * Not annotated, so it is not bound to the object; it only displays the waiting status set in
	 * initComponents.
	 */
	private TextField tfSituacao;


	public FrameCadastroSolicitacaoCompraBasico(Window window, boolean modal) {
		super(window, modal);
	}

	public Object newInstanceObject() {
		return new SolicitacaoCompra();
	}

	@Override
	public Object getObjeto() {
		return solicitacao;
	}

	@Override
	public void setObjeto(Object obj) {
		solicitacao = (SolicitacaoCompra) obj;
		refreshCampos();
	}

	public java.awt.Component getComponentFocusInsertState() {
		return tfCentroCusto;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfCentroCusto;
	}

	public boolean insertOrUpdate() {
			try {
				solicitacao = (SolicitacaoCompra) populaObjeto(solicitacao);
				// The requester comes from the session user, not from the form.
				solicitacao.setIdFuncionario(Session.getUsuario().getIdFuncionario());
				solicitacao.setSituacao(SolicitacaoCompra.AGUARDANDO);
				solicitacao.setSituacaoRecebimento(SolicitacaoCompra.AGUARDANDO);
				// The date is taken again at save time, so it can differ from the one displayed if
				// the dialog stayed open past midnight.
				solicitacao.setDataSolicitacao(DateUtil.getSQLDate());
				// The saved instance replaces the local one so the follow-up frame receives it as
				// persisted.
				solicitacao = TelaController.getInstance().getManager().insertOrUpdate(solicitacao);
				dispose();
				// The full request frame is built modally with the owner window and the saved
				// request, then passed to FrameConfig with this frame.
				FrameCadastroSolicitacaoCompra fc=new FrameCadastroSolicitacaoCompra(window,solicitacao,true);
				new FrameConfig(this,fc);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return false;
			}
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Solicitação de Compra", "Preencha os campos para cadastrar...", "compraestoque_40.png");
		
		// Configuração dos campos
		tfObservacao.setPreferredSize(450, 100);
		tfCentroCusto.setPreferredSize(450);

		tfSituacao = new TextField();
		tfSituacao.setPreferredSize(150);
		tfSituacao.setState(false);
		tfSituacao.setValue(SolicitacaoCompra.AGUARDANDO);
		tfSituacao.setBackground(GuiUtil.getAzulClaro());
		// Today's date is shown only for display, matching what insertOrUpdate will store.
		tfDataSolicitacao.setValue( DateUtil.getSQLDate() );
		tfDataSolicitacao.setState(false);

		// Se o usuário não possui permissão para informar o Centro de Custo, então tfCentroCusto fica desabilitado
		if (!PermissoesController.getInstance().validaPermissao(this, "modulo.compras.estoque.solicitacao.compra.vincular.centro.custo")) {
			tfCentroCusto.setState(false);
		}
		
		Panel geral=new Panel();
		geral.add(new Label("Data Solicitação:"), label().line(1).col(0));
		geral.add(tfDataSolicitacao, grid().line(1).col(1).west().width(3));

		geral.add(new Label("Situação:"), label().line(2).col(0));
		geral.add(tfSituacao, grid().line(2).col(1).west().width(3));

		geral.add(Label.with("Centro de Custo"), label().line(3).col(0));
		geral.add(tfCentroCusto, grid().line(3).col(1).west().width(3));

		geral.add( Label.with("Prazo"), label().line(4).col(0) );
		geral.add(tfPrazo, grid().line(4).col(1).west().width(3));
		
		geral.add(new Label("Justificativa*:"), label().line(5).col(0));
		geral.add(tfObservacao, grid().line(5).col(1).west().width(3));

		panelCenter.add(geral);
		setResizable(false);
	}

	@Override
	public void refreshCampos() {
		// With no request loaded the base refresh is skipped, leaving the defaults from
		// initComponents (today's date, waiting situation) on screen.
		if (solicitacao == null) {
			return;
		}
		super.refreshCampos();
	}
}
