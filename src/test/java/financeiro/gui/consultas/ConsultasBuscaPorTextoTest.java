/*
 * Checks that the cancellation-reason and preferred-day lookups find rows by the text typed in
 * their search line. busca opens a lookup, types the text, and runs the search on the Swing thread
 * while DialogCloser collects any dialogs. It requires that no dialog appeared and returns the
 * rows found. The test seeds one row of each kind and deletes both at the end.
 */
package financeiro.gui.consultas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.gui.pesquisa.FramePesquisaDialog;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.DiaPreferencialVencimento;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The motivo de cancelamento and dia preferencial consultas find their rows by the text typed in
 * their search line. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class ConsultasBuscaPorTextoTest {

	/**
	 * The Supplier lets the lookup be created inside the Swing thread rather than on the test
	 * thread.
	 */
	private static ArrayList<?> busca(Supplier<FramePesquisaDialog> nova, String texto) throws Exception {
		FramePesquisaDialog[] consulta = new FramePesquisaDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			consulta[0] = nova.get();
			consulta[0].getFramePesquisa().getTfSearch().setValue(texto);
		});
		List<String> mensagens = new ArrayList<String>();
		AtomicBoolean feito = new AtomicBoolean();
		// invokeLater lets the test thread go on to aguarda, which closes and records dialogs
		// until feito is set. With invokeAndWait, a dialog raised by pesquisar would block both
		// threads.
		SwingUtilities.invokeLater(() -> {
			consulta[0].pesquisar();
			feito.set(true);
		});
		DialogCloser.aguarda(mensagens, feito::get);
		SwingUtilities.invokeAndWait(consulta[0]::dispose);
		// Any dialog during the search, such as an error, fails the test here.
		assertEquals(List.of(), mensagens);
		// The rows are read after dispose and still hold the search result.
		return consulta[0].getFramePesquisa().getTable().getDados();
	}

	@Test
	void achamSeusRegistrosPeloTexto() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		MotivoCancelamentoTransacao motivo = new MotivoCancelamentoTransacao();
		// The clock suffix makes the description unique, so searching for it must return exactly
		// one row.
		motivo.setDescricao("Lançado em duplicidade " + System.nanoTime());
		om.insert(motivo, Session.getUsuario());
		DiaPreferencialVencimento dia = new DiaPreferencialVencimento();
		dia.setDia(27);
		dia.setStatus("ATIVO");
		// The day is tied to the session's organisation.
		dia.setId_org(Session.getOrganizacao().getIdOrg());
		om.insert(dia, Session.getUsuario());
		try {
			ArrayList<?> motivos = busca(() -> new FrameConsultaMotivoCancelamentoTransacao(null, false), motivo.getDescricao());
			assertEquals(1, motivos.size());
			assertEquals(motivo.getIdMotivoCancelamentoTransacao(), ((MotivoCancelamentoTransacao) motivos.get(0)).getIdMotivoCancelamentoTransacao());
			// "27" can also match rows from other runs or other data, so the check only requires
			// that the seeded day is among the results.
			ArrayList<?> dias = busca(() -> new FrameConsultaDiaPreferencialVencimento(null, false), "27");
			assertTrue(dias.stream().anyMatch(d -> dia.getIdDiaPreferencialVencimento().equals(((DiaPreferencialVencimento) d).getIdDiaPreferencialVencimento())), dias.toString());
		} finally {
			om.delete(motivo, Session.getUsuario());
			om.delete(dia, Session.getUsuario());
		}
	}
}
