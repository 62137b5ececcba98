/*
 * Three-step wizard that generates service invoices (NFS-e). Step 0 picks the company and the
 * service, step 1 searches transactions, and step 2 holds the issuing options: competence date,
 * responsible option, group-by-payer and release-for-transmission. Transactions can be supplied
 * through the second constructor, in which case the wizard opens on step 1. actionFinalizar
 * validates the current step and asks for two confirmations. It then copies the transaction ids
 * into Transacao objects and calls NotaFiscalManager.geraNotaFiscal inside a Loader, together with
 * the session organization and user. The wizard closes only when generation raised no exception.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastroWizard;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.pesquisa.nfse.FrameConsultaTransacaoNotaFiscal;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "modulo.nfse.nota.fiscal.pesquisa.transacao.nf")
public class FrameWizardGerarNotaFiscal extends AbstractFrameCadastroWizard {

	protected FrameConsultaTransacaoNotaFiscal framePesquisaTransacao;
	protected FrameWizardGerarNotaFiscalSelecaoServico frameServico;
	protected FrameWizardGerarNotaFiscalSelecaoEmpresa frameEmpresa;
	/**
	 * Transactions supplied from outside the wizard. When this list is non-empty it replaces the
	 * table selection in getTransacoesParaEmissao.
	 */
	protected ArrayList<PesquisaTransacao> transacoesSelecionadas;

	public FrameWizardGerarNotaFiscal(Window window, boolean modal) {
		super(window, modal);
	}

	public FrameWizardGerarNotaFiscal(Window window, boolean modal, FrameWizardGerarNotaFiscalSelecaoEmpresa frameStep1, final ArrayList<PesquisaTransacao> transacoes) {
		super(window, modal);
		this.transacoesSelecionadas = transacoes;
		this.frameEmpresa = frameStep1;
		if (Validate.isNotEmpty(transacoes)) {
			// transactions already given: start at the transaction step and block going back
			this.goToStep(1, false);
			this.getBtAnterior().setEnabled(false);
			this.getBtAnterior().setVisible(false);
		}
	}

	/**
	 * Returns true only for a non-empty list given to the constructor. A null or empty list yields
	 * false.
	 */
	public boolean isTransacoesFromConsultaInterna() {
		return Validate.isNotEmpty(transacoesSelecionadas);
	}

	public ArrayList<PesquisaTransacao> getTransacoesSelecionadas() {
		return transacoesSelecionadas;
	}

	@Override
	protected String getLabelBtFinalizar() {
		return "Gerar notas fiscais";
	}

	@Override
	protected void addSteps() {
		// Creation order matters: the search step receives frameEmpresa, and the service step
		// receives the search step. The arguments false and true mean service mode (isProduto
		// false) and modal.
		this.frameEmpresa = new FrameWizardGerarNotaFiscalSelecaoEmpresa(this, false, true);
		this.framePesquisaTransacao = new FrameConsultaTransacaoNotaFiscal(this, true, frameEmpresa, false);
		this.frameServico = new FrameWizardGerarNotaFiscalSelecaoServico(this, framePesquisaTransacao);

		// The order of addStep fixes the positions 0, 1 and 2 that validaStep switches on.
		addStep(this.frameEmpresa);
		addStep(this.framePesquisaTransacao);
		addStep(this.frameServico);
	}

	@Override
	protected boolean validaStep() {
		// Delegates to the current step's own validaStep. Position 2, and any other position,
		// falls through to true.
		if (this.getCurrentStepPosition() == 0) {
			FrameWizardGerarNotaFiscalSelecaoEmpresa frame = (FrameWizardGerarNotaFiscalSelecaoEmpresa) this.getCurrentStepFrame();
			return frame.validaStep();
		} else if (this.getCurrentStepPosition() == 1) {
			FrameConsultaTransacaoNotaFiscal frame = (FrameConsultaTransacaoNotaFiscal) this.getCurrentStepFrame();
			return frame.validaStep();
		} else if (this.getCurrentStepPosition() == 2) {
			FrameWizardGerarNotaFiscalSelecaoServico frame = (FrameWizardGerarNotaFiscalSelecaoServico) this.getCurrentStepFrame();
		}
		return true;
	}

	@Override
	public void initComponents() {
		initTelaInfo("Nova NFS-e", "Selecione as transações...", "nfse_40.png");
		setResizable(false);
	}

	/**
	 * If the constructor received three transactions, those three are issued whatever the table
	 * shows. If it received null or an empty list, the rows selected in the search table are used.
	 */
	protected ArrayList<PesquisaTransacao> getTransacoesParaEmissao() {
		if (Validate.isNotEmpty(transacoesSelecionadas)) {
			return transacoesSelecionadas;
		} else {
			return framePesquisaTransacao.getTbTransacoes().getSelectedItens();
		}
	}

	protected void actionFinalizar() {
		if (!this.validaStep()) {
			return;
		}
		if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja emitir as Notas Fiscais para as transações selecionadas ?")) {
			return;
		}
		// Second confirmation, showing the formatted competence date from the service step.
		// Cancelling either dialog returns without generating anything.
		if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja emitir as Notas Fiscais para a Data de Competência " + this.frameServico.getTfDataCompetencia().getDateFormatted() + " ?")) {
			return;
		}

		// Service and company are read before the Loader is built, and are held in final locals so
		// the anonymous Loader can use them.
		final NotaFiscalServico servico = frameEmpresa.getTfIdNotaFiscalServico().getObject();
		final NotaFiscalEmpresa empresa = frameEmpresa.getTfIdNotaFiscalEmpresa().getObject();

		Loader loader = new Loader(window) {
			// Set in the catch block and read by finish. After a failure the wizard is not
			// disposed and stays open.
			boolean error = false;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// Only the id of each selected row is carried over, each in a new Transacao
					// built from that id.
					ArrayList<Transacao> aux = new ArrayList<Transacao>(0);
					for (PesquisaTransacao pt : getTransacoesParaEmissao()) {
						Transacao t = new Transacao(pt.getIdTransacao());
						aux.add(t);
					}

					// Arguments in order: transactions, service, company, competence date,
					// responsible option, group-by-payer flag, session organization, session user,
					// release-for-transmission flag.
					with(NotaFiscalManager.class).geraNotaFiscal(aux, servico, empresa, frameServico.getTfDataCompetencia().getValue(), frameServico.getTfOpcaoResponsavel().getValue(), frameServico.getTfAgruparPorPagador().isSelected(), Session.getOrganizacao(), Session.getUsuario(), frameServico.getTfLiberarParaTransmissao().isSelected());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
					this.error = true;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando notas fiscais...";
			}

			public String getMessagesTermino() {
				return null;
			}

			@Override
			public void finish() {
				if (!this.error) {
					FrameWizardGerarNotaFiscal.this.dispose();
				}
			}
		};
		// Cancelling is turned off, so generation cannot be interrupted from the loader.
		loader.permiteCancelar(false);
		loader.execute();
	}
}
