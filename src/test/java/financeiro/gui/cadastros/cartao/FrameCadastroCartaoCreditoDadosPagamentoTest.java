/*
 * Seeds a payer, a card gateway, a card and a pending card payment that all share one generated
 * id. It opens the payer's payment screen with that payment selected, runs Informar Tid while
 * DialogCloser.aguarda deals with the prompt, and then reads the payment's status straight from
 * the database. The finally block removes the seeded rows whatever the outcome.
 */
package financeiro.gui.cadastros.cartao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * Informar Tid on a payment without a tid, with the prompt cancelled, leaves the payment as it
 * was. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroCartaoCreditoDadosPagamentoTest {

	@Test
	void cancelarOTidMantemOStatusDoPagamento() throws Exception {
		// nanoTime modulo 20 000 offsets the id so that repeated runs rarely reuse one; for
		// example, a remainder of 16789 gives 976789.
		int id = 960_000 + (int) (System.nanoTime() % 20_000);
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		Transaction banco = DataModulo.newTransaction();
		try {
			// Each later insert refers to ids from the rows before it, so the order payer,
			// gateway, card, payment is required.
			banco.execute("insert into tb_perfil (id_perfil, nome, id_cliente, status) values (" + id + ", 'Pagador tid', 1, 'ATIVO')");
			banco.execute("insert into tb_cartao_credito_gateway (id_cartao_credito_gateway, descricao, gateway, adquirente, id_agencia_conta, status) values ("
					+ id + ", 'Getnet', 'GETNET', 'GETNET', 1, 'ATIVO')");
			banco.execute("insert into tb_cartao_credito (id_cartao_credito, id_perfil, id_cartao_credito_gateway, status, id_org) values (" + id + ", " + id + ", " + id + ", 'ATIVO', 1)");
			banco.execute("insert into tb_pagamento_cartao (id_pagamento_cartao, id_org, valor_pagamento, id_cartao_credito, id_gateway, numero_parcelas, status, data_pagamento) values ("
					+ id + ", 1, 150, " + id + ", " + id + ", 1, 'PENDENTE', now())");
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(id);
			Perfil pagador = FacadeFactoryLocal.newInstance(ObjectManager.class).findByPrimaryKey(perfil, Session.getUsuario());

			FrameCadastroCartaoCreditoDadosPagamento[] tela = new FrameCadastroCartaoCreditoDadosPagamento[1];
			SwingUtilities.invokeAndWait(() -> {
				tela[0] = new FrameCadastroCartaoCreditoDadosPagamento(null, false, pagador);
				tela[0].tablePag.setRowSelectionInterval(0, 0);
			});
			AtomicBoolean feito = new AtomicBoolean();
			// invokeLater is used because the action can show a modal prompt that blocks the event
			// thread until it closes, and invokeAndWait would block the test thread with it. feito
			// turns true only once the action has returned.
			SwingUtilities.invokeLater(() -> {
				tela[0].informarCodigoPagamento();
				feito.set(true);
			});
			DialogCloser.aguarda(new ArrayList<String>(), feito::get);

			try (ResultSet rs = banco.executeQuery("select status from tb_pagamento_cartao where id_pagamento_cartao = " + id)) {
				rs.next();
				assertEquals("PENDENTE", rs.getString(1));
			}
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			// Deletes run in the reverse order of the inserts, so each row goes before the rows it
			// refers to.
			banco.execute("delete from tb_pagamento_cartao where id_pagamento_cartao = " + id);
			banco.execute("delete from tb_cartao_credito where id_cartao_credito = " + id);
			banco.execute("delete from tb_cartao_credito_gateway where id_cartao_credito_gateway = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}
}
