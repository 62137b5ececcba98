/*
 * Checks that the open-cheque lookup, opened for one account, lists only that account's open
 * cheques. It inserts a payer and two cash accounts, each with one open cheque of the same holder.
 * It opens the lookup for the first account and searches by the shared holder name. The search
 * text matches both cheques, so only the account filter can leave out the second one.
 */
package financeiro.gui.consultas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The open cheques consulta opened for an account lists that account's open cheques alone.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameConsultaChequeAbertoTest {

	@Test
	void listaSoOsChequesDaConta() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// numero makes the payer, account names and holder unique to this run, so older rows do
		// not match the search.
		long numero = System.nanoTime() % 100_000_000;
		Perfil pagador = new Perfil();
		pagador.setNome("Pagador " + numero);
		pagador.setIdCliente(1);
		om.insert(pagador, Session.getUsuario());
		List<Cheque> cheques = new ArrayList<Cheque>();
		// Each pass creates its own account and a 50.0 open cheque in it, numbered 1 and 2.
		for (int i = 0; i < 2; i++) {
			AgenciaConta conta = new AgenciaConta();
			conta.setNome("Caixa " + numero + i);
			conta.setNumero("9");
			conta.setStatus(AgenciaConta.ATIVO);
			conta.setIdAgencia(1);
			conta.setTipoConta(AgenciaConta.CAIXA);
			om.insert(conta, Session.getUsuario());
			Cheque cheque = new Cheque();
			cheque.setChequeNumero(String.valueOf(i + 1));
			cheque.setTitular("Titular " + numero);
			cheque.setValorCheque(50.0);
			cheque.setSituacao(Cheque.ABERTO);
			cheque.setIdPagador(pagador.getIdPerfil());
			cheque.setIdAgenciaConta(conta.getIdAgenciaConta());
			// The cheque's basic data is filled from the session user before insert.
			cheque.setDadosBasicos(Session.getUsuario(), true);
			om.insert(cheque, Session.getUsuario());
			cheques.add(cheque);
		}
		FrameConsultaChequeAberto[] consulta = new FrameConsultaChequeAberto[1];
		SwingUtilities.invokeAndWait(() -> {
			// Opens the lookup for the first cheque's account; the last argument is passed as
			// null.
			consulta[0] = new FrameConsultaChequeAberto(null, false, cheques.get(0).getIdAgenciaConta(), null);
			consulta[0].getFramePesquisa().getTfSearch().setValue("Titular " + numero);
		});
		List<String> mensagens = new ArrayList<String>();
		AtomicBoolean feito = new AtomicBoolean();
		// The search runs later on the Swing thread so aguarda can close any dialogs until feito
		// is set.
		SwingUtilities.invokeLater(() -> {
			consulta[0].pesquisar();
			feito.set(true);
		});
		DialogCloser.aguarda(mensagens, feito::get);
		SwingUtilities.invokeAndWait(consulta[0]::dispose);
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : consulta[0].getFramePesquisa().getTable().getDados())
			ids.add(((Cheque) o).getIdCheque());
		// Exactly the first cheque is expected. The second cheque matches the holder text, so its
		// absence shows the account filter at work.
		assertEquals(List.of(cheques.get(0).getIdCheque()), ids, "messages: " + mensagens);
	}
}
