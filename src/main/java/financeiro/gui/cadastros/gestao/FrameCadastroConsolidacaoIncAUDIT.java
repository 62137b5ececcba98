/*
 * Shows a financial audit view inside the inconsistency window and applies four kinds of
 * adjustment to the transactions picked in it. initComponents clears the inherited centre and
 * south panels and puts in the content pane of a FrameCadastroAuditoriaFinanceiraValores. The
 * constructor then gives that frame the consolidation and runs its search. Each action takes the
 * audit table's selection and turns every row into a Transacao that holds only its id. It sends
 * that list with the session user to one MovimentacaoManager method and reports success or the
 * exception in a dialog.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.annotation.Permissao;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.inconsistencias.FrameCadastroInconsistenciaValorBruto;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.TransacaoAuditoria;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM",value="cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncAUDIT extends FrameCadastroInconsistenciaValorBruto {

	protected ConsolidacaoFinanceira consolidacao;
	
	/**
	 * Embedded audit frame whose table supplies the selection for every action. It is assigned
	 * only in initComponents and has no initializer, so a value set while the superclass
	 * constructor runs is not overwritten afterwards.
	 */
	protected FrameCadastroAuditoriaFinanceiraValores frameAuditoria;

	public FrameCadastroConsolidacaoIncAUDIT(Window window, boolean modal, ConsolidacaoFinanceira consolidacao) {
		super(window, modal, null);
		this.consolidacao = consolidacao;
		if(this.consolidacao != null) {
			// Dereferences frameAuditoria, so initComponents must already have run by this point.
			// With a null consolidation the audit frame gets no consolidation and no search.
			frameAuditoria.setConsolidacao(this.consolidacao);
			frameAuditoria.pesquisar();
		}
	}
	
	@Override
	protected void actionZerarValoresTransacaoCancelada() {
		ArrayList<TransacaoAuditoria> selecionadas = frameAuditoria.getTable().getSelectedItens();
		if(Validate.isEmpty(selecionadas)) {
			MessagesDialog.informMessage(this, "Selecione as transações para o ajuste");
			return;
		}
		// Only the id is carried over: selecting audit rows for transactions 7 and 9 sends a list
		// of two Transacao objects, each built from just that id.
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		for(TransacaoAuditoria ta: selecionadas) {
			transacoes.add(new Transacao(ta.getIdTransacao()));
		}
		// Only this action asks for confirmation, and only after the list is built; answering no
		// returns with nothing sent to the manager.
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja zerar os valores de transações com status CANCELADO?"))
			return;
		try {
			MovimentacaoManager manager = with(MovimentacaoManager.class);
			manager.zerarValorTransacaoCancelada(transacoes, Session.getUsuario());
			MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\ntenham efeito deve ser processado novamente os dados\nde gratuidades");
		} catch (Exception e) {
			// Failures are printed and reported in a dialog; the refresh below still runs.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		// The override at the bottom of the class has an empty body, so after the adjustment the
		// audit table keeps showing the values it had before.
		listarInconsistencias();
	}
	
	@Override
	protected void actionAjustarValorOriginalZeradoComConvenio() {
		ArrayList<TransacaoAuditoria> selecionadas = frameAuditoria.getTable().getSelectedItens();
		if(Validate.isEmpty(selecionadas)) {
			MessagesDialog.informMessage(this, "Selecione as transações para o ajuste");
			return;
		}
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		for(TransacaoAuditoria ta: selecionadas) {
			transacoes.add(new Transacao(ta.getIdTransacao()));
		}
		// The selection goes to the manager as soon as it is converted, with no confirmation
		// dialog.
		try {
			MovimentacaoManager manager = with(MovimentacaoManager.class);
			manager.ajustarValorOriginalZeradoComConvenio(transacoes, Session.getUsuario());
			MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\ntenham efeito deve ser processado novamente os dados\nde gratuidades");
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		listarInconsistencias();
	}
	
	@Override
	protected void actionAjustarPlanoContaConvenio() {
		ArrayList<TransacaoAuditoria> selecionadas = frameAuditoria.getTable().getSelectedItens();
		if(Validate.isEmpty(selecionadas)) {
			MessagesDialog.informMessage(this, "Selecione as transações para o ajuste");
			return;
		}
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		for(TransacaoAuditoria ta: selecionadas) {
			transacoes.add(new Transacao(ta.getIdTransacao()));
		}
		try {
			MovimentacaoManager manager = with(MovimentacaoManager.class);
			manager.ajustarPlanoContaConvenio(transacoes, Session.getUsuario());
			MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\ntenham efeito deve ser processado novamente os dados\nde gratuidades");
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		listarInconsistencias();
	}
	
	@Override
	protected void actionAjustarAplicacaoConvenio() {
		ArrayList<TransacaoAuditoria> selecionadas = frameAuditoria.getTable().getSelectedItens();
		if(Validate.isEmpty(selecionadas)) {
			MessagesDialog.informMessage(this, "Selecione as transações para o ajuste");
			return;
		}
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		for(TransacaoAuditoria ta: selecionadas) {
			transacoes.add(new Transacao(ta.getIdTransacao()));
		}
		try {
			MovimentacaoManager manager = with(MovimentacaoManager.class);
			manager.ajustarAplicacaoConvenio(transacoes, Session.getUsuario());
			MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\ntenham efeito deve ser processado novamente os dados\nde gratuidades");
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		listarInconsistencias();
	}
	
	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Auditoria de Valores", "Valores que causam inconsistências nos relatórios", null);
		// Drops whatever super.initComponents placed in these two panels; the south panel is left
		// empty.
		panelCenter.removeAll();
		panelSouth.removeAll();
		frameAuditoria = new FrameCadastroAuditoriaFinanceiraValores(this, true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(frameAuditoria.getContentPane(), BorderLayout.CENTER);
	}
	
	/**
	 * Empty override: the closing call of each action reloads nothing, and rows shown here come
	 * only from frameAuditoria.pesquisar.
	 */
	@Override
	public void listarInconsistencias() {
	}

}
