/*
 * Three-step wizard that generates consumer product invoices (NF-e). It follows the service
 * wizard's flow, but the company step is built in product mode, the search step gets true as its
 * last argument, and the final step holds product options. actionFinalizar asks for one
 * confirmation only. It then calls NotaFiscalConsumidorManager.geraNotaFiscal with the product and
 * company chosen in step 0 and the options from step 2. The wizard is disposed only when
 * generation raised no exception.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastroWizard;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.pesquisa.nfse.FrameConsultaTransacaoNotaFiscal;
import financeiro.manager.nfse.NotaFiscalConsumidorManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "modulo.nfe.nota.fiscal.pesquisa.transacao.nf")
public class FrameWizardGerarNotaFiscalConsumidor extends AbstractFrameCadastroWizard {

	protected FrameConsultaTransacaoNotaFiscal framePesquisaTransacao;
	protected FrameWizardGerarNotaFiscalSelecaoProduto frameProduto;
	protected FrameWizardGerarNotaFiscalSelecaoEmpresa frameEmpresa;
	/**
	 * When non-empty, these transactions take precedence over the table selection, and the wizard
	 * opens on step 1.
	 */
	protected ArrayList<PesquisaTransacao> transacoesSelecionadas;

	public FrameWizardGerarNotaFiscalConsumidor(Window window, boolean modal) {
		super(window, modal);
	}

	public FrameWizardGerarNotaFiscalConsumidor(Window window, boolean modal, FrameWizardGerarNotaFiscalSelecaoEmpresa frameStep1, final ArrayList<PesquisaTransacao> transacoes) {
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
	 * True only for a non-empty list given to the constructor.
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
		// isProduto is true, so the company step shows the product combo, hides the service combo
		// and validates the product instead of a service.
		this.frameEmpresa = new FrameWizardGerarNotaFiscalSelecaoEmpresa(this, true, true);
		this.framePesquisaTransacao = new FrameConsultaTransacaoNotaFiscal(this, true, frameEmpresa, true);
		// The product step depends on the search step, which depends on frameEmpresa, so the three
		// must be created in this order.
		this.frameProduto = new FrameWizardGerarNotaFiscalSelecaoProduto(this, framePesquisaTransacao);

		addStep(this.frameEmpresa);
		addStep(this.framePesquisaTransacao);
		addStep(this.frameProduto);
	}

	@Override
	protected boolean validaStep() {
		// Positions follow addSteps: 0 is company, 1 is transaction search. Step 2, and any other
		// position, returns true.
		if (this.getCurrentStepPosition() == 0) {
			FrameWizardGerarNotaFiscalSelecaoEmpresa frame = (FrameWizardGerarNotaFiscalSelecaoEmpresa) this.getCurrentStepFrame();
			return frame.validaStep();
		} else if (this.getCurrentStepPosition() == 1) {
			FrameConsultaTransacaoNotaFiscal frame = (FrameConsultaTransacaoNotaFiscal) this.getCurrentStepFrame();
			return frame.validaStep();
		} else if (this.getCurrentStepPosition() == 2) {
			FrameWizardGerarNotaFiscalSelecaoProduto frame = (FrameWizardGerarNotaFiscalSelecaoProduto) this.getCurrentStepFrame();
		}
		return true;
	}

	@Override
	public void initComponents() {
		initTelaInfo("Nova NF-e", "Selecione as transações...", "nfse_40.png");
		setResizable(false);
	}

	/**
	 * Constructor-supplied transactions win whenever the list is non-empty. Otherwise the rows
	 * selected in the search table are used.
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
		// Only one confirmation is asked here. The competence date is not shown for confirmation.
		if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja emitir as Notas Fiscais para as transações selecionadas ?")) {
			return;
		}

		// The product comes from the company step's product combo, which that step validated as
		// non-null with an id.
		final NotaFiscalProduto produto = frameEmpresa.getTfIdNotaFiscalProduto().getObject();
		final NotaFiscalEmpresa empresa = frameEmpresa.getTfIdNotaFiscalEmpresa().getObject();
		Loader loader = new Loader(window) {
			// Set when generation throws. finish then leaves the wizard open instead of disposing
			// it.
			boolean error = false;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// Each transaction is passed on as a new Transacao holding only its id.
					ArrayList<Transacao> aux = new ArrayList<Transacao>(0);
					for (PesquisaTransacao pt : getTransacoesParaEmissao()) {
						Transacao t = new Transacao(pt.getIdTransacao());
						aux.add(t);
					}

					// The group-by-payer argument is the constant false. Date, responsible option
					// and release flag come from the product step.
					with(NotaFiscalConsumidorManager.class).geraNotaFiscal(aux, produto, empresa, frameProduto.getTfDataCompetencia().getValue(), frameProduto.getTfOpcaoResponsavel().getValue(), false, Session.getOrganizacao(), Session.getUsuario(), frameProduto.getTfLiberarParaTransmissao().isSelected());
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
					FrameWizardGerarNotaFiscalConsumidor.this.dispose();
				}
			}
		};
		// The user cannot cancel while invoices are being generated.
		loader.permiteCancelar(false);
		loader.execute();
	}
}
