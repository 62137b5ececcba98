/*
 * Inserts an open transaction, a cancelled receipt for it, and two attachments, one tied to that
 * receipt and one tied to none. It then opens the attachment view for the transaction and reads
 * the names its table holds. The attachment of the cancelled receipt is expected to be left out
 * and the other kept.
 */
package financeiro.gui.cadastros.comprovante;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoComprovante;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A parcel's receipts are listed but for those of a cancelled (INATIVO) recebimento; one with no
 * recebimento is listed. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroTransacaoComprovanteViewTest {

	@Test
	void naoListaOsComprovantesDeRecebimentoInativo() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Transacao transacao = new Transacao();
		transacao.setId_org(1); transacao.setIdPagador(1); transacao.setTipoPagador("PERFIL"); transacao.setOperacao("+"); transacao.setStatus("ATIVO");
		transacao.setSituacao("ABERTO"); transacao.setValor(100.0); transacao.setValorOriginal(100.0); transacao.setNumeroParcela("1/1"); transacao.setOrigem("OUTROS");
		transacao.setDataVencimento(Date.valueOf("2027-01-10")); transacao.setDataCompetencia(Date.valueOf("2027-01-10"));
		// Everything below reads the transaction's id from this same object after the insert.
		om.insert(transacao, Session.getUsuario());
		TransacaoRecebimento cancelado = new TransacaoRecebimento();
		cancelado.setIdTransacao(transacao.getIdTransacao()); cancelado.setValorRecebido(100.0); cancelado.setValorDescontos(0.0); cancelado.setValorEncargos(0.0);
		cancelado.setDataRecebimento(Timestamp.valueOf("2027-01-10 10:00:00")); cancelado.setStatus("INATIVO");
		om.insert(cancelado, Session.getUsuario());
		for (String nome : List.of("sem-recebimento.pdf", "recebimento-cancelado.pdf")) {
			TransacaoComprovante comprovante = new TransacaoComprovante();
			comprovante.setIdTransacao(transacao.getIdTransacao()); comprovante.setStatus("ATIVO");
			comprovante.setNomeArquivo(nome); comprovante.setNomeArquivoLegivel(nome);
			// Only recebimento-cancelado.pdf starts with recebimento, so it alone is linked to the
			// cancelled receipt; sem-recebimento.pdf stays without one.
			if (nome.startsWith("recebimento"))
				comprovante.setIdTransacaoRecebimento(cancelado.getIdTransacaoRecebimento());
			om.insert(comprovante, Session.getUsuario());
		}
		FrameCadastroTransacaoComprovanteView[] tela = new FrameCadastroTransacaoComprovanteView[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroTransacaoComprovanteView(null, false, transacao.getIdTransacao()));
		List<String> nomes = new ArrayList<String>();
		// after the table update that load posts
		SwingUtilities.invokeAndWait(() -> {
			// Reading the data and disposing inside one event-thread task keeps the table from
			// being touched off that thread.
			for (Object comprovante : tela[0].tableAnexos.getDados())
				nomes.add(((TransacaoComprovante) comprovante).getNomeArquivoLegivel());
			tela[0].dispose();
		});
		// The single expected name covers both rules: the unlinked attachment is listed, and the
		// one of the INATIVO receipt is not.
		assertEquals(List.of("sem-recebimento.pdf"), nomes);
	}
}
