package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;

import financeiro.persistencia.tables.Servico;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * Gerar Parcelas is pressed twice for the same serviço, its confirmation answered no the first
 * time: the description the parcelas would take carries the motivo once. Needs the MariaDB of
 * .ci/run and a display (Xvfb).
 */
class FrameCadastroGerarParcelasTest {

	@Test
	void motivoEntraUmaVezNaDescricao() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		Servico servico = new Servico();
		servico.setDescricao("Curso");
		servico.setValor(100.0);
		Perfil pagador = new Perfil();
		pagador.setIdPerfil(1);
		FrameCadastroGerarParcelas[] tela = new FrameCadastroGerarParcelas[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroGerarParcelas(null, false);
			tela[0].tbPagadores.setDados(new ArrayList<Perfil>(List.of(pagador)));
			tela[0].lovServico.setObject(servico);
			tela[0].tfValorManual.setValue(100.0);
			tela[0].tfMotivo.setValue("Reposição");
		});
		List<String> mensagens = new ArrayList<String>();
		for (int i = 1; i <= 2; i++) {
			SwingUtilities.invokeLater(tela[0]::gerarParcelas);
			int vezes = i;
			DialogCloser.aguarda(mensagens, () -> mensagens.size() == vezes);
		}
		SwingUtilities.invokeAndWait(tela[0]::dispose);
		assertEquals(2, mensagens.size());
		assertEquals("Curso Reposição", servico.getDescricao());
	}
}
