/*
 * Edits one NotaFiscalConfiguracao record in a tabbed form. The tabs hold the tomador validation
 * checks, the credentials and processing limits for the remote gateway, the NF-e emission options
 * and, for permitted users only, the automatic NFS-e generation settings. setObjeto stores the
 * record and refreshes the fields from it. insertOrUpdate rebuilds the record from the fields with
 * populaObjeto, then updates it or inserts it depending on whether it already has an id. The
 * automation checkbox drives the tomador combo through actionHabilitaAutomatizacao, which reads
 * the saved tomador from config, so a record must be loaded before that box is switched on.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.ServerNameTextField;
import base.gui.components.lov.UsuarioLov;
import base.gui.security.PermissoesController;
import base.persistencia.tables.permissoes.GrupoUsuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.combo.nfse.ComboNfseOpcaoTomador;
import financeiro.persistencia.tables.nsfe.NotaFiscalConfiguracao;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jdaap.annotations.Component;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelInfo;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.PasswordField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;

@Deprecated
@Permissao(type = "FORM", value = "modulo.nf.configuracoes")
public class FrameCadastroNotaFiscalConfiguracao extends FrameCadastroModelo2 {
    /**
     * Record being edited, replaced by setObjeto and by the object that insert or update returns;
     * actionHabilitaAutomatizacao reads the saved tomador from it.
     */
    private NotaFiscalConfiguracao config;

    @Component("validarTomadorEmail")
    private Check validarTomadorEmail;

    @Component("validarTomadorCep")
    private Check validarTomadorCep;

    @Component("validarTomadorTelefone")
    private Check validarTomadorTelefone;

    @Component("validarTomadorCelular")
    private Check validarTomadorCelular;

    @Component("validarTomadorEndereco")
    private Check validarTomadorEndereco;

	@Component("validarTomadorEnderecoNumSomenteNumero")
	private Check validarTomadorEnderecoNumSomenteNumero;

    @Component("validarTomadorRg")
    private Check validarTomadorRg;	
	    
	@Component("validarCodigoIBGECidadeTomador")
	private Check tfvalidarCodigoIBGECidadeTomador;

    @Component("validarTomadorNumeroZero")
    private Check  validarTomadorNumeroZero;
	
    @Component(value = "saasUsuario", messageValidate = "Informe o Nome de Usuário do Manager SaaS")
    private TextField tfSaasUsuario;

    @Component(value = "saasSenha", messageValidate = "Informe a Senha de Usuário do Manager SaaS")
    private PasswordField tfSaasSenha;

    @Component(value = "saasGrupo", messageValidate = "Informe o Grupo do Manager SaaS")
    private TextField tfSaasGrupo;

    @Component(value = "ipServidorProcessamento", messageValidate = "Informe o IP do servidor liberado para processar a sincronização")
    private ServerNameTextField tfipServidorProcessamento;

    /**
     * validaCampos rejects any value below 10 and lets an empty field through.
     */
    @Component(value = "quantidadeTentativasParaRejeicao", messageValidate = "Informe a quantidade mínima de tentativas de envio de uma NFS-e")
    private IntTextField tfquantidadeTentativasParaRejeicao;

    @Component("homologacao")
    private Check homologacao;

    @Component("formatoImpressaoDanfe")
    private Combo cbFormatoImpressaoDanfe;

    @Component("tipoEmissaoNFe")
    private Combo cbTipoEmissaoNFe;
    // imposto aproximado
    @Component("habilitarValorAproximadoTributos")
    private Check habilitarValorAproximadoTributos;
    @Component("aliquotaValorAproximadoTributos")
    private DoubleTextField aliquotaValorAproximadoTributos;

    @Component("habilitarTransacoesFies")
    private Check habilitarTransacoesFies;

    // Automatização de Emissão de NFS-e
    @Component("habilitarAutomatizacao")
    private Check habilitarAutomatizacao;

    @Component("tomadorAutomatizacao")
    private ComboNfseOpcaoTomador tfTomadorAutomatizacao;

    @Component("idUsuarioPadrao")
    private UsuarioLov tfUsuarioPadrao;

    /**
     * The tomador combo is synced only when config is already populated and its automation flag is
     * non-null; the flag counts as enabled only when it equals 1, so a stored 0 or 2 leaves the
     * combo disabled and reset.
     */
    public FrameCadastroNotaFiscalConfiguracao(Window pai, boolean modal) {
	super(pai, modal);
	if (config != null && config.getHabilitarAutomatizacao() != null) {
	    actionHabilitaAutomatizacao(Validate.eq(config.getHabilitarAutomatizacao(), 1));
	}
    }

    /**
     * Builds four panels and shows them as tabs; the automation panel and its listener are always
     * built, but the tab is added only after the permission check further down.
     */
    public void initComponents() {
	initTelaInfo("NF - Configurações", "Informe os dados fiscais", "nfse_40.png");

	Tabbed tabs = new Tabbed();

	tfSaasUsuario.setPreferredSize(130);
	tfSaasSenha.setPreferredSize(130);
	tfSaasGrupo.setPreferredSize(60);
	tfvalidarCodigoIBGECidadeTomador.setText("Validar o código IBGE da cidade de endereço do tomador.");
	tfUsuarioPadrao.setPreferredSize(400, 25);

	// Panel com as validações
	Panel pcheksvalidacoes = new Panel();
	validarTomadorEmail.setText("Validar o e-mail.");
	validarTomadorCep.setText("Validar o CEP.");
	validarTomadorTelefone.setText("Validar o telefone.");
	validarTomadorCelular.setText("Validar o celular.");
	validarTomadorEndereco.setText("Validar o endereço (Rua,Bairro,Nº e cidade).");
	validarTomadorEnderecoNumSomenteNumero.setText("Validar se o nº da residência/casa possui somente números.");
	validarTomadorRg.setText("Validar o RG do tomador.");
	tfvalidarCodigoIBGECidadeTomador.setText("Validar o código IBGE da cidade de endereço do tomador.");
	validarTomadorNumeroZero.setText("Validar se o nº da residencia possui somente 0 (zero).");

	pcheksvalidacoes.add(validarTomadorEmail, grid().pos(0, 0).west());
	pcheksvalidacoes.add(validarTomadorCep, grid().pos(0, 1).west());
	pcheksvalidacoes.add(validarTomadorTelefone, grid().pos(1, 0).west());
	pcheksvalidacoes.add(validarTomadorCelular, grid().pos(1, 1).west());
	pcheksvalidacoes.add(validarTomadorEndereco, grid().pos(2, 0).west());
	pcheksvalidacoes.add(validarTomadorEnderecoNumSomenteNumero, grid().pos(2, 1).west());
	pcheksvalidacoes.add(validarTomadorRg, grid().pos(3, 0).west());
	pcheksvalidacoes.add(tfvalidarCodigoIBGECidadeTomador, grid().pos(3, 1).west());
	pcheksvalidacoes.add(validarTomadorNumeroZero, grid().pos(4,0).west());

	// An empty panel at row 100 with expandAll takes up the spare space, which keeps the nine
	// checkboxes packed in the top-left corner instead of spread across the tab.
	pcheksvalidacoes.add(new Panel(), grid().pos(100, 0).width(50).fill().expandAll().west());

	// Panel com os dados do Manager Saas
	Panel panelEdoc = new Panel();
	Link lbAcesso = new Link();
	lbAcesso.setText("Ir para o Manager Saas");
	// Clicking the link hands the gateway repository address to FileAction.openURI, which opens it
	// outside the application.
	lbAcesso.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		FileAction.openURI("https://managersaas.tecnospeed.com.br:8081/spdNewGUI/#/NFSe/Repositorio");
	    }
	});

	tfSaasUsuario.setPreferredSize(130);
	tfSaasSenha.setPreferredSize(130);
	tfSaasGrupo.setPreferredSize(60);
	tfipServidorProcessamento.inicialize();
	homologacao.setText("Ambiente Homologação NFe");

	panelEdoc.add(Label.with("URL Servidor*:"), label().line(0).col(0));
	panelEdoc.add(Label.with("https://managersaas.tecnospeed.com.br:8081/"), grid().line(0).col(1).fill().west());
	panelEdoc.add(lbAcesso, grid().line(0).col(2).west().width(2));

	panelEdoc.add(Label.with("Usuário*:"), label().line(1).col(0));
	panelEdoc.add(tfSaasUsuario, grid().line(1).col(1).fill().west());
	panelEdoc.add(Label.with("Senha*:"), label().line(1).col(2));
	panelEdoc.add(tfSaasSenha, grid().line(1).col(3).fill().west());
	panelEdoc.add(Label.with("Grupo*:"), label().line(1).col(4));
	panelEdoc.add(tfSaasGrupo, grid().line(1).col(5).fill().west());

	panelEdoc.add(Label.with("IP Servidor JACAD: "), label().line(3).col(0));
	panelEdoc.add(tfipServidorProcessamento, grid().line(3).col(1).west().fill().expandHorizontal());
	panelEdoc.add(Label.with("Nº tentativas:"), label().line(3).col(4));
	panelEdoc.add(tfquantidadeTentativasParaRejeicao, grid().line(3).col(5).fill().west());

	panelEdoc.add(homologacao, grid().line(4).col(1).west().fill().expandHorizontal());

	panelEdoc.add(Label.with("Usuário Padrão:"), label().line(5).col(0));
	panelEdoc.add(tfUsuarioPadrao, grid().line(5).col(1).fill().west());

	panelEdoc.add(new Panel(), grid().line(10).col(0).width(50).fill().expandAll());

	// Panel com as opções de emissão da NF-e modelo 55
	Panel panelEmissao = new Panel();
	// Each entry is "value,label" and entries are separated by ';'. The first entry has an empty
	// value and serves as the placeholder, so "2,Normal paisagem" stores 2 and shows "Normal
	// paisagem".
	cbFormatoImpressaoDanfe.setItens(
	    ",--Selecione uma Opção-;0,Sem geração;1,Normal retrato;2,Normal paisagem;3,Simplificado;4,NFe;5,NFe em mensagem;");

	// Unlike the DANFE list, the codes here start at 1, so no entry maps to 0.
	cbTipoEmissaoNFe.setItens(",--Selecione uma Opção-;1,Emissão normal;2,Contingência FS-IA;3,Contingência SCAN;4,Contingência DPEC;5,Contingência FS-DA;6,Contingência SVC-AN;7,Contingência SVC-RS");
	habilitarValorAproximadoTributos.setText("Habilitar Valor Aprox. Tributos");
	habilitarTransacoesFies.setText("Habilitar emissão de transações FIES.");

	panelEmissao.add(Label.with("Formato Impressão DANFE:"), label().line(1).col(0));
	panelEmissao.add(cbFormatoImpressaoDanfe, grid().line(1).col(1).fill().west());

	panelEmissao.add(Label.with("Tipo emissão NFe:"), label().line(2).col(0));
	panelEmissao.add(cbTipoEmissaoNFe, grid().line(2).col(1).fill().west());

	panelEmissao.add(habilitarValorAproximadoTributos, grid().line(6).col(1).fill().west());

	panelEmissao.add(Label.with("Alíquota Valor Aprox. Tributos:"), label().line(7).col(0));
	panelEmissao.add(aliquotaValorAproximadoTributos, grid().line(7).col(1).fill().west());

	panelEmissao.add(habilitarTransacoesFies, grid().line(8).col(1).fill().west());

	panelEmissao.add(new Panel(), grid().line(10).col(0).width(50).fill().expandAll());

	// Panel com as configurações de Automatização da Geração da NFS-e
	Panel panelAutomatizacao = new Panel();
	habilitarAutomatizacao.setText("Habilitar a geração de NFS-e automática conforme o pagamento de Alunos.");
	// Selecting the box enables the tomador combo and restores the tomador saved in config;
	// clearing it disables the combo and resets it to the placeholder at index 0.
	habilitarAutomatizacao.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent e) {
		actionHabilitaAutomatizacao(e.getStateChange() == ItemEvent.SELECTED);
	    }
	});

	// LabelInfo shows this text as help next to the checkbox. It states that automation only
	// creates the database record and depends on a single company and a single service per parcel.
	String infoAutomatizacao = "A Automatização de NFS-e criará apenas o resgitro no Banco de Dados, o envio e autorização continuará a serviço da Tarefa Agendada que já existe. Para o pleno funcionamento, é necessário ter apenas 1 Empresa para a ORG da parcela e apenas 1 serviço associado à Empresa e aos Planos de Conta da parcela.";
	panelAutomatizacao.add(new LabelInfo(habilitarAutomatizacao, infoAutomatizacao),
	    grid().line(0).col(0).width(2).west());

	panelAutomatizacao.add(Label.with("Tomador: "), grid().line(1).col(0).west());
	panelAutomatizacao.add(tfTomadorAutomatizacao, grid().line(1).col(1));

	panelAutomatizacao.add(new Panel(), grid().line(10).col(0).width(50).expandAll()); // Para
															   // forçar
															   // o
															   // alinhamento
															   // acima

	// Insere a tab com as validações
	tabs.add("Validações NFS-e", pcheksvalidacoes);

	// Insere a tab com as configurações do Manager Saas
	tabs.add("Manager Saas", panelEdoc);

	tabs.add("Emissão", panelEmissao);

	// The tab is shown when the user holds the automation permission or belongs to a group of type
	// TIPO_ADMIN. Otherwise the tab is left out, but the hidden checkbox and combo still exist as
	// form fields.
	if (PermissoesController.getInstance().validaPermissao(this, "modulo.nfe.configuracoes.automatizacao")
		|| GrupoUsuario.TIPO_ADMIN.equals(Session.getGrupoUsuario().getTipo())) {
	    tabs.add("Automatização", panelAutomatizacao);
	}

	super.panelCenter.add(tabs, grid().expandAll());

	// Clears every default button from the south panel and puts back only save and back, so no
	// other action of the base frame can be reached from this screen.
	super.panelSouth.removeAll();

	super.panelSouth.add(btSalvar);
	super.panelSouth.add(btVoltar);

	setResizable(false);
    }

    /**
     * habilita true enables the combo and loads config.getTomadorAutomatizacao() into it, which
     * needs config to be non-null. false disables it and selects index 0, the entry validaCampos
     * treats as "no tomador".
     */
    private void actionHabilitaAutomatizacao(boolean habilita) {
	tfTomadorAutomatizacao.setEnabled(habilita);
	if (habilita) {
	    tfTomadorAutomatizacao.setValue(config.getTomadorAutomatizacao());
	} else {
	    tfTomadorAutomatizacao.setSelectedIndex(0);
	}
    }

    /**
     * Checks run in order and the first failure shows its message and returns false; the base
     * validation runs only after all three pass. For example, 5 attempts fails at once, and 12
     * attempts with tax approximation on and a rate of 0 fails at the second check.
     */
    @Override
    protected boolean validaCampos() {
	if (tfquantidadeTentativasParaRejeicao.getValue() != null
		&& tfquantidadeTentativasParaRejeicao.getValue().intValue() < 10) {
	    MessagesDialog.informMessage(this, "Informe um valor maior que dez para esta opção");
	    return false;
	}

	if (habilitarValorAproximadoTributos.isSelected()) {
	    // A rate is required only while the approximation box is ticked; null, zero and negative
	    // values are all rejected.
	    if (aliquotaValorAproximadoTributos.getValue() == null || aliquotaValorAproximadoTributos.getValue() <= 0) {
		MessagesDialog.informMessage(this, "Informe uma alíquota para o valor aproximado de tributos");
		return false;
	    }
	}

	// Index 0 is the placeholder, so automation switched on with no tomador picked is refused.
	if (habilitarAutomatizacao.isSelected() && tfTomadorAutomatizacao.getSelectedIndex() == 0) {
	    MessagesDialog.informMessage(this, "Informe o Tomador da automatização");
	    return false;
	}

	return super.validaCampos();
    }

    @Override
    public Object newInstanceObject() {
	return new NotaFiscalConfiguracao();
    }

    /**
     * Replaces the edited record and redraws every field from it; the cast throws if a different
     * type is passed in.
     */
    @Override
    public void setObjeto(Object objeto) {
	config = (NotaFiscalConfiguracao) objeto;
	refreshCampos();

    }

    @Override
    public Object getObjeto() {

	return config;
    }

    /**
     * An id on the rebuilt record means it already exists, so it is updated; otherwise it is
     * inserted. The returned object goes back through setObjeto so the fields show what was saved,
     * such as a newly generated id. Any exception is printed and shown, and false is returned, but
     * config may already hold the rebuilt object by then.
     */
    public boolean insertOrUpdate() {

	try {

	    config = (NotaFiscalConfiguracao) populaObjeto(getObjeto());

	    if (config != null && config.getIdNotaFiscalConfiguracao() != null) {
		config = with().update(config, Session.getUsuario());
	    } else {
		config = with().insert(config, Session.getUsuario());

	    }
	    setObjeto(config);
	    MessagesDialog.successMessage(this, "As Configurações foram salvas com sucesso!");

	} catch (Exception e) {
	    e.printStackTrace();
	    MessagesDialog.showException(this, e);
	    return false;
	}
	return true;
    }

}
