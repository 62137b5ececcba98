/*
 * Registers an RPS series for the NotaFiscalEmpresa given to the constructor. When that company's
 * gateway is GatewayNotaFiscal.MANAGER_SAAS, the starting number is read from a per-company
 * sequence and pre-filled. The status is fixed to ATIVO and hidden. On save, the fields are copied
 * into the series, which is marked as the default and passed with the company to
 * NotaFiscalGatewayManager.cadastrarSerie, and then the window closes.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.ComboStatus;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

public class FrameCadastroNotaFiscalEmpresaSerie extends FrameCadastroModelo2 {

    /**
     * Series being edited, replaced by the object that cadastrarSerie returns.
     */
    private NotaFiscalEmpresaSerie serieRps;

    /**
     * Owning company; insertOrUpdate refuses to save while it or its id is null.
     */
    private NotaFiscalEmpresa empresa;

    @Component("serie")
    private TextField tfSerie;

    @Component("numero")
    private IntTextField tfNumero;

    @Component("status")
    private ComboStatus cbStatus;

    /**
     * Created in initComponents and hidden by loadManagerSaas, so the constructor depends on
     * initComponents having already run during the super constructor.
     */
    private Label lbStatus;

    /**
     * The order matters: empresa has to be stored before loadManagerSaas reads its gateway and
     * CNPJ.
     */
    public FrameCadastroNotaFiscalEmpresaSerie(Window w, boolean modal,NotaFiscalEmpresa empresa) {
	super(w, modal);
	this.empresa = empresa;
	loadManagerSaas();
	refreshCampos();
    }
    /**
     * The sequence name is "nfse_sequencia_rps" followed by the company's CNPJ after
     * StringUtil.retiraFormatacao, so each company reads its own counter. If the lookup fails, the
     * user is told to type the starting number, and the rest of the method still runs.
     */
    private void loadManagerSaas() {
	try {

	    if (GatewayNotaFiscal.MANAGER_SAAS.equals(empresa.get_gateway())) {
		Integer rps = with(NotaFiscalManager.class).getNumeroRpsLote(
							  "nfse_sequencia_rps" + StringUtil.retiraFormatacao(empresa.getCnpj()),
							  Session.getUsuario());
		tfNumero.setValue(rps);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    MessagesDialog.errorMessage("Não foi possível obter o número rps inicial. Informe-o manualmente.");
	}
	// Runs for every gateway and even after a failed lookup, so every series is saved as ATIVO and
	// the user never sees or changes the status.
	cbStatus.setValue("ATIVO");
	cbStatus.setVisible(false);
	lbStatus.setVisible(false);
    }

    @Override
    public void initComponents() {
	initTelaInfo("Cadastro de Série RPS da empresa", "Preencha os campos para cadastrar...", null);

	Panel panelNotaFiscalEmpresaSerie = new Panel("Dados da Série RPS");

	tfNumero.setPreferredSize(120);
	tfSerie.setPreferredSize(120);
	cbStatus.setPreferredSize(120);

	lbStatus = new Label("Status:");

	// Row counter: status at 0, series at 1, starting number at 2, filler at 3.
	int line = 0;

	// status
	panelNotaFiscalEmpresaSerie.add(lbStatus, label().pos(line, 0));
	panelNotaFiscalEmpresaSerie.add(cbStatus, grid().pos(line, 1).west().width(4).fill());

	// serie
	line++;
	panelNotaFiscalEmpresaSerie.add(new Label("Série:"), label().pos(line, 0));
	panelNotaFiscalEmpresaSerie.add(tfSerie, grid().pos(line, 1).west().width(4).fill());

	// numero
	line++;
	panelNotaFiscalEmpresaSerie.add(new Label("Número Inicial:"), label().pos(line, 0));
	panelNotaFiscalEmpresaSerie.add(tfNumero, grid().pos(line, 1).west().width(4).fill());

	line++;
	// The expanding empty panel pushes the three rows to the top of the bordered panel.
	panelNotaFiscalEmpresaSerie.add(new Panel(), grid().pos(line, 0).width(10).fill().expandAll());

	panelNotaFiscalEmpresaSerie.setPreferredSize(240, 130);
	panelCenter.add(panelNotaFiscalEmpresaSerie, grid().margin(10));

	// Only saving is offered, because the consult and delete buttons are hidden.
	btConsultar.setVisible(false);
	btApagar.setVisible(false);
    }

    /**
     * The base checks run first; after them, the series may not be blank and the starting number
     * may not be null, and zero is accepted.
     */
    @Override
    protected boolean validaCampos() {
	if (!super.validaCampos()) {
	    return false;
	}

	if (Validate.isNullOrEmpty(tfSerie.getValue())) {
	    MessagesDialog.errorMessage("Informe a série rps");
	    return false;
	}

	if (tfNumero.getValue() == null) {
	    MessagesDialog.errorMessage("Informe o número rps inicial");
	    return false;
	}

	return true;
    }

    @Override
    public void refreshCampos() {
	super.refreshCampos();
    }

    @Override
    public boolean insertOrUpdate() {
	// insertOrUpdate validates on its own, so the save path does not rely on the caller having
	// called validaCampos.
	if (!validaCampos()) {
	    return false;
	}

	if (empresa != null && empresa.getIdNotaFiscalEmpresa() != null) {
	    try {
		// Copies the field values into serieRps (a fresh object when it is still null, depending
		// on the base populaObjeto). Each series saved here is then marked as default with padrao
		// 1.
		serieRps = (NotaFiscalEmpresaSerie) populaObjeto(serieRps);
		// serie padrão
		serieRps.setPadrao(1);

		serieRps = with(NotaFiscalGatewayManager.class).cadastrarSerie(serieRps, empresa,
									       Session.getUsuario());

		// A null result from cadastrarSerie is reported as an error, but the window is still
		// disposed and true is returned in both cases.
		if (serieRps != null) {
		    MessagesDialog.successMessage(this, "Salvo com sucesso.");
		} else {
		    MessagesDialog.errorMessage(
		        this, "Ocorreu um erro ao salvar o registro. Contate o administrador do sistema.");
		}
		this.dispose();

	    } catch (Exception e) {
		e.printStackTrace();
		MessagesDialog.showException(this, e);
		return false;
	    }
	} else {
	    MessagesDialog.errorMessage(this, "O empresa não foi informada");
	    return false;
	}

	return true;
    }

    @Override
    public Object populaObjeto(Object obj) {

	return super.populaObjeto(obj);
    }

    @Override
    public Object newInstanceObject() {

	return new NotaFiscalEmpresaSerie();
    }

    @Override
    public Object getObjeto() {

	return serieRps;
    }

    /**
     * Stores the given series and redraws the fields; the cast throws for any other type.
     */
    @Override
    public void setObjeto(Object objeto) {

	serieRps = (NotaFiscalEmpresaSerie) objeto;
	refreshCampos();
    }

}
