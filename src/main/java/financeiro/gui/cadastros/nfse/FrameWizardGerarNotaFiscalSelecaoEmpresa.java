/*
 * First wizard step: picks the issuing company and either a service or a product, depending on
 * isProduto. The company list shows only companies whose gateways are active. Selecting a company
 * calls verificaSeries. On success both combos are linked to the company LOV. If the company has
 * no active default series, the selection is cleared and both combos are unlinked. The combos are
 * refreshed in either case. validaStep checks the combo that matches the mode and then the
 * company. ocultarCampos makes only the matching combo and its label visible.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.cadastros.IWizardFrame;
import base.persistencia.tables.basicos.Status;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.combo.nfse.ComboBoxNfeProduto;
import financeiro.gui.components.combo.nfse.ComboBoxNfseServico;
import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

public class FrameWizardGerarNotaFiscalSelecaoEmpresa extends FrameCadastroModelo2 implements IWizardFrame {

	private NotaFiscalEmpresaLov lvNotaFiscalEmpresa;
	private ComboBoxNfseServico tfIdNotaFiscalServico;
	/**
	 * Product mode when true, service mode when false. This value selects which combo validaStep
	 * checks and which one ocultarCampos shows.
	 */
	private boolean isProduto;
	private Label lbProduto;
	private Label lbServico;
	private ComboBoxNfeProduto tfIdNotaFiscalProduto;

	public FrameWizardGerarNotaFiscalSelecaoEmpresa(Window window, boolean isProduto, boolean modal) {
		super(window, modal);
		this.isProduto = isProduto;

		// Runs once isProduto holds the constructor's value. Any call made before this assignment
		// would see its default false.
		this.ocultarCampos();
	}

	@Override
	public void onStepSelected() {
		this.repaint();
	}

	@Override
	public Panel getContentPanel() {
		Panel panel = new Panel();
		// Wraps the inherited center panel in a new panel that expands in both directions.
		panel.add(getPanelCenter(), grid().line(0).expandAll());
		return panel;
	}

	@Override
	public boolean validaStep() {
		// Only the combo matching the mode is checked. For example, with isProduto false, a null
		// service or one without an id shows a message and returns false, and the product combo is
		// ignored. The item is checked before the company, so a missing item is reported first.
		if (!this.isProduto && (this.tfIdNotaFiscalServico.getObject() == null || this.tfIdNotaFiscalServico.getObject().getIdNotaFiscalServico() == null)) {
			MessagesDialog.informMessage(this, "Selecione um Serviço para a Nota Fiscal");
			return false;
		}
		if (this.isProduto && (this.tfIdNotaFiscalProduto.getObject() == null || this.tfIdNotaFiscalProduto.getObject().getIdNotaFiscalProduto() == null)) {
			MessagesDialog.informMessage(this, "Selecione um Produto para a Nota Fiscal");
			return false;
		}
		if (this.lvNotaFiscalEmpresa.getObject() == null || this.lvNotaFiscalEmpresa.getObject().getIdNotaFiscalEmpresa() == null) {
			MessagesDialog.informMessage(this, "Selecione uma Empresa para a Nota Fiscal");
			return false;
		}
		return true;
	}

	@Override
	public boolean insertOrUpdate() {
		// Saves nothing and always returns false.
		return false;
	}

	@Override
	public void initComponents() {
		initTelaInfo("Selecionar uma Empresa e um Serviço", "Selecione uma Empresa e um Serviço...", "nfse_48.png");

		this.tfIdNotaFiscalServico = new ComboBoxNfseServico();
		this.lvNotaFiscalEmpresa = new NotaFiscalEmpresaLov();
		this.tfIdNotaFiscalProduto = new ComboBoxNfeProduto();
		this.lbProduto = new Label("Produto *:");
		this.lbServico = new Label("Serviço *:");

		// Anonymous LOV subclass whose eventSelection ties the combos to the chosen company.
		lvNotaFiscalEmpresa = new NotaFiscalEmpresaLov() {
			@Override
			public void eventSelection(Object objeto) {
				if (!verificaSeries()) {
					// A company that fails the series check is cleared from the LOV, and both
					// combos are detached from it.
					lvNotaFiscalEmpresa.setObject(null);
					tfIdNotaFiscalServico.setLvEmpresa(null);
					tfIdNotaFiscalProduto.setLvEmpresa(null);
				} else {
					tfIdNotaFiscalServico.setLvEmpresa(lvNotaFiscalEmpresa);
					tfIdNotaFiscalProduto.setLvEmpresa(lvNotaFiscalEmpresa);
				}
				// Both combos are refreshed after every selection so that their contents follow
				// the current company link.
				tfIdNotaFiscalServico.refresh();
				tfIdNotaFiscalProduto.refresh();
			};
		};
		lvNotaFiscalEmpresa.setApenasEmpresasDeGatewaysAtivos(true);

		tfIdNotaFiscalServico.setPreferredSize(300);
		lvNotaFiscalEmpresa.setPreferredSize(300);

		Panel geral = new Panel();
		int linha = 0;
		geral.add(Label.with("Empresa *:"), label().line(linha));
		geral.add(lvNotaFiscalEmpresa, grid().line(linha).col(1).width(3).west().expandHorizontal().fill());

		linha++;
		geral.add(this.lbProduto, label().line(linha));
		geral.add(tfIdNotaFiscalProduto, grid().line(linha).col(1).width(3).west().expandHorizontal().fill());
		linha++;
		geral.add(this.lbServico, label().line(linha));
		geral.add(tfIdNotaFiscalServico, grid().line(linha).col(1).width(3).west().expandHorizontal().fill());

		linha++;
		// Filler placed at grid row 50 below the field rows. Because it expands, it takes up the
		// spare space.
		geral.add(new Panel(), grid().line(50).col(0).width(20).west().expandAll());

		panelCenter.add(geral);

		setResizable(false);

		this.ocultarCampos();
	}

	// the selected company must have an active default series
	private boolean verificaSeries() {
		try {
			// With no company chosen the check passes, so nothing is cleared and no message
			// appears.
			if (this.lvNotaFiscalEmpresa == null || this.lvNotaFiscalEmpresa.getObject() == null) {
				return true;
			}

			// Query by example: finds series of this company with status ATIVO and padrao 1. Any
			// match at all passes the check.
			NotaFiscalEmpresaSerie serie = new NotaFiscalEmpresaSerie();
			serie.setStatus(Status.ATIVO);
			serie.setPadrao(1);
			serie.setIdNotaFiscalEmpresa(this.lvNotaFiscalEmpresa.getObject().getIdNotaFiscalEmpresa());

			ArrayList<NotaFiscalEmpresaSerie> series = with().findByOthersFields(serie, Session.getUsuario(), null, null, null);
			if (!Validate.isEmpty(series)) {
				return true;
			}
			MessagesDialog.errorMessage("A empresa selecionada não possui a série padrão como ATIVA. \n Ative ou altere a série padrão. \n É obrigatório no mínimo a série padrão estar ATIVA.");
			return false;
		} catch (Exception e) {
			MessagesDialog.showException(this.window, e);
			return false;
		}
	}

	/**
	 * Shows the label and combo for the current mode and hides the other pair.
	 */
	public void ocultarCampos() {
		if (this.isProduto) {
			this.lbProduto.setVisible(true);
			this.tfIdNotaFiscalProduto.setVisible(true);
			this.lbServico.setVisible(false);
			this.tfIdNotaFiscalServico.setVisible(false);
		} else {
			this.lbProduto.setVisible(false);
			this.tfIdNotaFiscalProduto.setVisible(false);
			this.lbServico.setVisible(true);
			this.tfIdNotaFiscalServico.setVisible(true);
		}
	}

	public ComboBoxNfseServico getTfIdNotaFiscalServico() {
		return tfIdNotaFiscalServico;
	}

	public NotaFiscalEmpresaLov getTfIdNotaFiscalEmpresa() {
		return lvNotaFiscalEmpresa;
	}

	public ComboBoxNfeProduto getTfIdNotaFiscalProduto() {
		return tfIdNotaFiscalProduto;
	}
}
