/*
 * Opens an external service in the system browser for the logged-in user, once the organization's
 * integration configuration and client record pass a series of checks. execute loads the
 * configuration from cache by the session organization's client id, then requires a service URL
 * and an access flag of 1. It then loads the client by primary key and requires a DNS URL and an
 * HTTPS port. Each failed check shows its own message and returns. Only when every check passes is
 * a user token created and opened as a query parameter on the service's token path; any exception
 * is printed and reported as a generic retry message.
 */
package financeiro.gui.cadastros.descomplica.oracle;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.manager.security.token.AccessTokenManager;
import base.persistencia.tables.permissoes.Cliente;
import base.security.Session;
import base.security.token.AccessToken;
import base.util.validate.Validate;

import financeiro.persistencia.tables.nsfe.descomplica.oracle.NotaFiscalDescomplicaOracleConfiguracao;

import java.awt.Window;
import java.net.URLEncoder;

import javax.swing.JFrame;

import jdaap.gui.messages.MessagesDialog;
import jdaap.lib.gui.browser.BrowserSupport;

import swa.persistency.manager.ObjectManager;

@Permissao(type = "ACTION", value = "integracao.descomplica.oracle.acesso")
public class AcessarIntegracaoDescomplicaOracleAction extends IAction {

    public AcessarIntegracaoDescomplicaOracleAction(JFrame owner, boolean modal) {
        super(owner, modal);
    }
    public void execute(Window window, Object objeto) {
        try {
            NotaFiscalDescomplicaOracleConfiguracao config = new NotaFiscalDescomplicaOracleConfiguracao();
            config.setIdCliente(Session.getOrganizacao().getIdCliente());
            config = FacadeFactoryLocal
                .use(ObjectManager.class)
                .findByCache(config, Session.getUsuario());
            if (config == null || Validate.isNullOrEmpty(config.getUrlServico())) {
                MessagesDialog.informMessage(window, "URL do Serviço não Cadastrada. Acesse as configurações.");
                return;
            }
            // Any flag value other than 1, such as 0, is treated as disabled and stops here before
            // the client is loaded.
            if (!Validate.eq(config.getHabilitarAcessoAoModulo(), 1)) {
                MessagesDialog.informMessage(window, "Serviço desabilitado no momento.");
                return;
            }
            Cliente cliente = new Cliente();
            cliente.setIdCliente(Session.getOrganizacao().getIdCliente());
            cliente = FacadeFactoryLocal
                .use(ObjectManager.class)
                .findByOnlyPrimaryKey(cliente, Session.getUsuario());
            if (cliente == null || Validate.isNullOrEmpty(cliente.getUrlDNS())) {
                MessagesDialog.informMessage(window, "URL DNS não Cadastrada nas configurações do CLIENTE.");
                return;
            }
            // The DNS URL and HTTPS port are required to continue, although the URL opened below
            // is built only from the configuration's service URL.
            if (cliente.getPortaHttps() == null) {
                MessagesDialog.informMessage(window, "PORTA HTTPS não Cadastrada nas configurações do CLIENTE.");
                return;
            }
            // The token is created for the current user id with type "USUARIO" only after every
            // check passes, so a rejected attempt issues no token.
            AccessToken accessToken = FacadeFactoryLocal
                .use(AccessTokenManager.class)
                .createToken(Session.getUsuario().getIdUsuario(), "USUARIO");
            String urlAcesso = String.format("%s?token=%s", config.getUrlServico() + "/auth/token", URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            BrowserSupport.openURL(urlAcesso);
        } catch (Exception ex) {
            // Exceptions from the lookups, token creation, encoding and browser launch all end
            // here with the same message.
            ex.printStackTrace();
            MessagesDialog.informMessage(window, "Não foi possível acessar o serviço. Tente novamente.");
        }
    }

}
