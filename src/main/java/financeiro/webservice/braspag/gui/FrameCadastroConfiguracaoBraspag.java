package financeiro.webservice.braspag.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.config.ApplicationBaseManager;
import base.security.Session;

import financeiro.webservice.braspag.beans.BraspagConfiguracao;

import java.awt.Color;
import java.awt.Window;
import java.rmi.RemoteException;

import jdaap.annotations.Component;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Opening this form requires the "braspag.configuracao" FORM permission.
 */
@Permissao(type = "FORM", value = "braspag.configuracao")
public class FrameCadastroConfiguracaoBraspag extends FrameCadastroModelo2 {

	private static final long serialVersionUID = 1461459266441891582L;
	
	/**
	 * The single configuration record being edited. insertOrUpdate replaces it after each save.
	 */
	private BraspagConfiguracao conf;
	
	@Component(value="url", messageValidate="Informe a URL", alwaysEnable=true)
	private TextField tfUrl;
	
	@Component(value="merchantId", messageValidate="Informe o MerchantId", alwaysEnable=true)
	private TextField tfMerchantid;
	
	@Component(value="merchantKey", messageValidate="Informe o MerchantKey", alwaysEnable=true)
	private TextField tfMerchantKey;
	
	@Component("ipServidorHabilitado")
	private TextField tfIpServidorHabilitado;
	private Label lbServidor;
	
	/**
	 * False when the last load of conf failed, so conf may not reflect the stored row.
	 */
	private boolean confCarregada;
	
	
	/**
	 * Loads the stored record before refreshCampos, so the fields open with saved values rather
	 * than blanks.
	 */
	public FrameCadastroConfiguracaoBraspag(Window window, boolean modal) {
		super(window, modal);
		
		// init
		inicialize();
		
		// atualiza campos
		refreshCampos();
	}

	/**
	 * inicialize configurações globais, carregando objeto, valores defaults
	 * e objetos do servidor.
	 */
	private void inicialize() {
		// alocando nova instancia para o objeto
		conf = new BraspagConfiguracao();
		confCarregada = true;
		
		// procurando objeto existente no banco de dados
		try {
			// Looks up the record from a fresh instance. If the lookup throws, conf keeps that
			// empty instance; after a failure saving is refused until a load succeeds.
			conf = with().findByPrimaryKey(conf, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			confCarregada = false;
			MessagesDialog.informMessage(null, "Não foi possível carregar as configurações.");
		} catch (GenericException e) {
			e.printStackTrace();
			confCarregada = false;
			MessagesDialog.informMessage(null, "Não foi possível carregar as configurações.");
		}
		
		// pegando o IP do servidor
		try {
			ApplicationBaseManager ab = with(ApplicationBaseManager.class);
			// Shows the server's own IP beside the configured one, since
			// validaIpServidorHabilitado requires the two strings to match exactly.
			lbServidor.setValue(ab.getServerIPAddress());
		} catch (GenericException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initComponents() {
		// init tela info
		initTelaInfo("Braspag - Configurações", "Configurações da Integração...", "config_45.png");
		
		// setando tamanhos
		tfUrl.setPreferredSize(400, 25);
		tfMerchantid.setPreferredSize(400, 25);
		tfMerchantKey.setPreferredSize(400, 25);
		tfIpServidorHabilitado.setPreferredSize(150, 25);
		
		lbServidor = new Label();
		lbServidor.setForeground(Color.GRAY);
		
		Panel panel = new Panel();
		
		panel.add(new Label("URL:"), label().col(0).line(0));
		panel.add(tfUrl, grid().col(1).line(0).west().width(3));
		
		panel.add(new Label("MerchantId:"), label().col(0).line(1));
		panel.add(tfMerchantid, grid().col(1).line(1).west().width(3));
		
		panel.add(new Label("MerchantKey:"), label().col(0).line(2));
		panel.add(tfMerchantKey, grid().col(1).line(2).west().width(3));
		
		panel.add(new Label("IP Servidor Hab.:"), label().col(0).line(4));
		panel.add(tfIpServidorHabilitado, grid().col(1).line(4).west());
		panel.add(lbServidor, grid().col(2).line(4).west());
		
		panelCenter.add(panel, grid().margin(10));
	}

	@Override
	public boolean insertOrUpdate() {
		if(!confCarregada) {
			MessagesDialog.informMessage(null, "As configurações não foram carregadas. Reabra a tela.");
			return false;
		}
		
		// Copies the field values into conf and returns it.
		BraspagConfiguracao config = (BraspagConfiguracao) populaObjeto(getObjeto());
		
		try {
			// A null id means the record was never stored, so it is inserted. Any other id updates
			// the existing row.
			if(config.getIdBraspagConfiguracao() == null) {
				config.setDadosBasicos(Session.getUsuario(), true);
				with().insert(config, Session.getUsuario());
			}
			else {
				config.setDadosBasicos(Session.getUsuario(), false);
				with().update(config, Session.getUsuario());
			}
			
			MessagesDialog.informMessage(null, "Configurações atualizadas com sucesso!");
			
			// carrega objeto novamente do banco e atualiza campos
			inicialize();
			refreshCampos();
			
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(null, "Não foi possível salvar as configurações.");
			return false;
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(null, e);
			return false;
		}
		
		// Returns true only when the save completed.
		return true;
	}

	@Override
	public Object populaObjeto(Object obj) {
		// Keeps conf pointing at the populated object so getObjeto returns what was saved.
		conf = (BraspagConfiguracao) super.populaObjeto(obj);
		
		return conf;
	}

	@Override
	public Object newInstanceObject() {
		return new BraspagConfiguracao();
	}

	@Override
	public Object getObjeto() {
		return conf;
	}

	@Override
	public void setObjeto(Object objeto) {
		conf = (BraspagConfiguracao) objeto;
		
		// atualizando campos
		refreshCampos();
	}

}
