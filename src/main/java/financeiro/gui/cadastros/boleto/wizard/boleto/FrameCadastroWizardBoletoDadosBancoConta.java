/*
 * Shows the wizard step where the user picks a bank, its carteira, the cedente name, payment type,
 * account and boleto template, then copies them onto the MetodoRecebimento that the wizard object
 * shares between steps. Choosing a bank reloads the carteira combo, and choosing a carteira puts
 * that carteira's own sequences panel below the settings and resizes the window to fit. Account
 * checks and the last validation rule are handed to that sequences panel. actionAtualizarDados
 * runs all checks before writing the fields back to the wizard.
 */
package financeiro.gui.cadastros.boleto.wizard.boleto;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.util.validate.Validate;

import financeiro.gui.components.combo.ComboMetodoRecebimentoCarteira;
import financeiro.gui.components.combo.ComboTemplateBoleto;
import financeiro.gui.components.panel.AbstractPanelCarteira;
import financeiro.gui.lov.ContaLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "wizard.boleto.cadastro.novo.cedente")
public class FrameCadastroWizardBoletoDadosBancoConta extends FrameCadastroModelo2
{
	/**
	 * Wizard that owns the shared MetodoRecebimento; it must be set through the setter before
	 * actionAtualizarDados runs, since that method both reads and writes it.
	 */
	private FrameCadastroWizardBoleto referenciaStepDadosMetodoRecebimento;
	//variaveis da interface
	protected Combo tfBanco;
	protected TextField tfNomeCedente;
	protected ContaLov tfConta;
	protected TipoRecebimentoLov tfTipoRecebimento;
	protected ComboTemplateBoleto tfTemplate;
	protected ComboMetodoRecebimentoCarteira tfCarteira;
	/**
	 * Built once in initPanelConfiguracoes and re-added to a fresh wrapper each time the carteira
	 * changes, so its fields keep their values across rebuilds.
	 */
	protected Panel panelConfiguracoes;
	//panel wrapper
	protected Panel wrapper;
	//panel sequencias
	protected AbstractPanelCarteira panelSequencias;

	public FrameCadastroWizardBoletoDadosBancoConta(Window window, boolean modal) {
		super(window, modal);
		refreshCampos();
	}

	public void setReferenciaStepDadosMetodoRecebimento(FrameCadastroWizardBoleto referenciaStepDadosMetodoRecebimento) {
		this.referenciaStepDadosMetodoRecebimento = referenciaStepDadosMetodoRecebimento;
	}

	public void initComponents() {
		initTelaInfo("Dados de Cedente", "", null);

		// The settings panel must exist before the wrapper places it in row 0;
		// carregaPanelSequencias later adds the carteira panel in row 1.
		initPanelConfiguracoes();

		wrapper = new Panel();
		wrapper.add(panelConfiguracoes, grid().pos(0,0).expandAll());

		panelCenter.add(wrapper, grid().pos(0,0));
	}

	public void initPanelConfiguracoes() {
		// Options are written as value,description pairs separated by semicolons; the first pair
		// has an empty value, so leaving the placeholder counts as no bank in validaCampos.
		tfBanco = new Combo(", -- Selecione um Banco -- ;"
				+ MetodoRecebimentoBanco.BB + "," + MetodoRecebimentoBanco.BB.getDescricao() + ";"
				+ MetodoRecebimentoBanco.BRA + "," + MetodoRecebimentoBanco.BRA.getDescricao() + ";"
				+ MetodoRecebimentoBanco.CEF + "," + MetodoRecebimentoBanco.CEF.getDescricao() + ";"
				+ MetodoRecebimentoBanco.CRESOL + "," + MetodoRecebimentoBanco.CRESOL.getDescricao() + ";"
				+ MetodoRecebimentoBanco.ITAU + "," + MetodoRecebimentoBanco.ITAU.getDescricao() + ";"
				+ MetodoRecebimentoBanco.SANT + "," + MetodoRecebimentoBanco.SANT.getDescricao() + ";"
				+ MetodoRecebimentoBanco.COOB + "," + MetodoRecebimentoBanco.COOB.getDescricao() + ";"
				+ MetodoRecebimentoBanco.CREDI + "," + MetodoRecebimentoBanco.CREDI.getDescricao() + ";"
				);
		// Each bank change narrows the carteira list to that bank through actionCarregarCarteiras.
		tfBanco.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionCarregarCarteiras();
			}
		});
		tfCarteira = new ComboMetodoRecebimentoCarteira();
		tfCarteira.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				carregaPanelSequencias();
			}
		});

		tfNomeCedente = new TextField();
		tfNomeCedente.setPreferredSize(380);

		// A chosen account goes to the current sequences panel to be checked; with no carteira
		// chosen the selection is ignored.
		tfConta = new ContaLov() {
			public void eventSelection(Object objeto) {
				actionCarregarCodigoCedente((AgenciaConta) objeto);
			}
		};
		tfConta.hideEditButton();

		tfTipoRecebimento = new TipoRecebimentoLov();
		tfTipoRecebimento.hideEditButton();

		tfTemplate = new ComboTemplateBoleto();

		Integer line = 0;
		panelConfiguracoes = Panel.withBorderedTitle("Configurações");

		panelConfiguracoes.add(Label.with("Banco:"), label().pos(line, 0));
		panelConfiguracoes.add(tfBanco, grid().pos(line, 1).west().fill());
		panelConfiguracoes.add(Label.with("Carteira:"), label().pos(line, 2));
		panelConfiguracoes.add(tfCarteira, grid().pos(line, 3).west().fill());
		line++;
		panelConfiguracoes.add(Label.with("Nome:"), label().pos(line, 0));
		panelConfiguracoes.add(tfNomeCedente, grid().pos(line, 1).west().fill().width(3));
		line++;
		panelConfiguracoes.add(Label.with("Tipo Pagamento:"), label().pos(line, 0));
		panelConfiguracoes.add(tfTipoRecebimento, grid().pos(line, 1).west().fill().width(3));
		line++;
		panelConfiguracoes.add(Label.with("Conta:"), label().pos(line, 0));
		panelConfiguracoes.add(tfConta, grid().pos(line, 1).west().fill().width(3));
		line++;
		panelConfiguracoes.add(Label.with("Template:"), label().pos(line, 0));
		panelConfiguracoes.add(tfTemplate, grid().pos(line, 1).west().fill().width(3));
	}

	public void carregaPanelSequencias() {
		// The old wrapper is discarded with the previous carteira's panel, while the settings
		// panel itself is reused unchanged.
		panelCenter.removeAll();
		wrapper = new Panel();
		wrapper.add(panelConfiguracoes, grid().pos(0,0).expandAll());

		// Reset first, so an empty carteira value leaves only the settings on screen and later
		// calls see no sequences panel.
		panelSequencias = null;
		if(!Validate.isNullOrEmpty(tfCarteira.getValue())){
			MetodoRecebimentoCarteira carteira = tfCarteira.getSelectedCarteira(tfCarteira.getValue());
			panelSequencias = carteira.getPanelSequencias();
			if(panelSequencias!=null){
				// The panel is initialised again on every carteira selection, before its component
				// is added in row 1 under the settings.
				panelSequencias.initLabels();
				panelSequencias.initPanelSequencias();
				panelSequencias.initTextFields();
				wrapper.add(panelSequencias.getPanelSequencias(), grid().pos(1,0).expandAll());
			}
		}
		panelCenter.add(wrapper, grid().pos(0, 0).expandAll());
		// Resizing happens before updateUI so the window already fits the new content when the
		// center panel is redrawn.
		updateWindowSize();
		panelCenter.updateUI();
	}

	private void actionCarregarCodigoCedente(AgenciaConta conta) {
		// Skipped while no carteira panel is loaded; otherwise the panel receives the selected
		// AgenciaConta.
		if(panelSequencias != null)
			panelSequencias.validaCamposConta(conta);
	}

	public void actionCarregarCarteiras() {
		//aciona o evento da combo banco:
		//atualiza a list de carteiras do metodo naquele banco
		tfCarteira.setBanco(tfBanco.getValue());
		tfCarteira.refresh();
	}

	public void updateWindowSize() {
		//altura do panel
		Integer thisHeight = (int) this.getPreferredSize().getHeight();
		//altura da configuracoes
		Integer configHeight = (int) panelConfiguracoes.getPreferredSize().getHeight();
		//soma das alturas
		Integer sumHeight = thisHeight + configHeight;
		//largura da janela
		Integer windowWidth = (int) this.window.getPreferredSize().getWidth();
		//largura do sequencial
		Integer sequenWidth = 0;

		// Without a sequences panel the height is only frame plus settings, and the width stays
		// the window's preferred width.
		if(panelSequencias != null) {
			Integer sequenHeight = (int)panelSequencias.getPanelSequencias().getPreferredSize().getHeight();
			sumHeight += sequenHeight;

			sequenWidth = (int) panelSequencias.getPanelSequencias().getPreferredSize().getWidth();
		}

		// Heights add and the wider value wins: a frame of 400, settings of 150 and sequences of
		// 200 give 750 high, and a window 600 wide with sequences 720 wide gives 720.
		Dimension newWindowSize = new Dimension((windowWidth > sequenWidth ? windowWidth : sequenWidth), sumHeight);
		this.window.setSize(newWindowSize);
		this.window.repaint();
	}

	@Override
	protected boolean validaCampos() {
		// Checks run in this order and stop at the first missing value, so only one message is
		// shown at a time.
		if(Validate.isNullOrEmpty(tfBanco.getValue())) {
			MessagesDialog.informMessage(this,"Informe o banco.");
			return false;
		}
		if(Validate.isNullOrEmpty(tfCarteira.getValue())) {
			MessagesDialog.informMessage(this,"Informe a carteira.");
			return false;
		}
		if(Validate.isNullOrEmpty(tfNomeCedente.getValue())) {
			MessagesDialog.informMessage(this,"Informe o nome.");
			return false;
		}

		TipoRecebimento tipoRecebimento = tfTipoRecebimento.getObject();
		if(tipoRecebimento == null || tipoRecebimento.getIdTipoRecebimento() == null) {
			MessagesDialog.informMessage(this,"Informe o tipo de pagamento.");
			return false;
		}

		AgenciaConta conta = tfConta.getObject();
		if(conta == null || conta.getIdAgenciaConta() == null) {
			MessagesDialog.informMessage(this,"Informe a conta.");
			return false;
		}

		// The carteira's own rules come last and are judged by the sequences panel; no message is
		// shown here when they fail.
		boolean isValidoSequencias = panelSequencias.validaRegrasSequencias();
		if(!isValidoSequencias)
			return false;

		return true;
	}

	public boolean insertOrUpdate() {
		// Nothing is saved by this step; its values reach the wizard only through
		// actionAtualizarDados.
		return false;
	}

	public void actionAtualizarDados() {
		// Validation runs first, so the getObject calls below can use the payment type and account
		// without null checks.
		if(!validaCampos())
			return;

		MetodoRecebimento metodoRecebimento = referenciaStepDadosMetodoRecebimento.getMetodoRecebimento();
		// The object already held by the wizard is reused so values from other steps are kept; a
		// new one is made only when none exists.
		if(metodoRecebimento == null) {
			metodoRecebimento = new MetodoRecebimento();
		}
		metodoRecebimento.setNome(tfNomeCedente.getValue());
		metodoRecebimento.setIdTipoRecebimento(tfTipoRecebimento.getObject().getIdTipoRecebimento());
		metodoRecebimento.setIdAgenciaConta(tfConta.getObject().getIdAgenciaConta());
		metodoRecebimento.setTemplate(tfTemplate.getValue());

		metodoRecebimento.setCedente(panelSequencias.getTfBeneficiario().getValue());
		// Copied only when filled, so a blank unit leaves whatever value the object already had.
		if(!Validate.isNullOrEmpty(panelSequencias.getTfUnidadeCedente().getValue()))
			metodoRecebimento.setUnidadeCedente(panelSequencias.getTfUnidadeCedente().getValue());
		metodoRecebimento.setCodigoCedente(panelSequencias.getTfCodigoCedente().getValue());

		// The carteira code comes from the selected carteira object, not from the raw combo value.
		MetodoRecebimentoCarteira carteira = tfCarteira.getSelectedCarteira(tfCarteira.getValue());
		metodoRecebimento.setCarteira(carteira.getCarteira());

		//configuracoes de sequencias
		metodoRecebimento.setSequencia1(panelSequencias.getTfSequencia1().getValue());
		metodoRecebimento.setSequencia2(panelSequencias.getTfSequencia2().getValue());
		metodoRecebimento.setSequencia3(panelSequencias.getTfSequencia3().getValue());
		metodoRecebimento.setSequencia4(panelSequencias.getTfSequencia4().getValue());
		metodoRecebimento.setSequencia5(panelSequencias.getTfSequencia5().getValue());

		//cnpj do cedente, quando informado
		if(!Validate.isNullOrEmpty(panelSequencias.getTfCNPJCedente().getValue()))
			metodoRecebimento.setCnpj(panelSequencias.getTfCNPJCedente().getValue());

		//configuracoes das classes
		metodoRecebimento.setClassNossoNumero(panelSequencias.getClasseNossoNumero());
		metodoRecebimento.setClassDigitoVerificador(panelSequencias.getClasseDV());
		metodoRecebimento.setClassArquivoRemessa(panelSequencias.getClasseRemessa());

		// Storing it back matters when the object was newly created above.
		referenciaStepDadosMetodoRecebimento.setMetodoRecebimento(metodoRecebimento);
	}

}
