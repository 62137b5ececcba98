/*
 * Sets up an org, a profile, a CIELO card gateway and two active cards with keys id and id+1, then
 * activates a recurrence twice with an empty transaction list, once for each card. Between the two
 * calls a PROGRAMADO payment tied to the first recurrence is inserted directly. The test then
 * expects one recurrence row for the org, now holding the second card, and that payment changed to
 * ANULADO. limpa deletes payments and recurrences by org before the cards, gateway, profile and
 * org they refer to.
 */
package financeiro.manager.impl.cartao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.cartao.RecorrenciaCartaoCreditoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.RecorrenciaCartaoCredito;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * The recurrence of a profile's card, activated from the screen's list of transactions. Needs the
 * MariaDB of .ci/run.
 */
class RecorrenciaCartaoCreditoManagerImplTest {

	private final int id = 950_000 + (int) (System.nanoTime() % 20_000);
	private Transaction banco;

	@BeforeEach
	void prepara() throws Exception {
		banco = DataModulo.newTransaction();
		banco.execute("insert into tb_org (id_org, descricao, id_cliente, status) values (" + id + ", 'Org recorrência', 1, 'ATIVO')");
		banco.execute("insert into tb_perfil (id_perfil, nome, id_cliente, status) values (" + id + ", 'Maria da Silva', 1, 'ATIVO')");
		banco.execute("insert into tb_cartao_credito_gateway (id_cartao_credito_gateway, descricao, gateway, status) values (" + id + ", 'Cartão', 'CIELO', 'ATIVO')");
		// Both cards belong to the same profile and gateway, so the second activation only changes
		// the card.
		for (int i = 0; i < 2; i++) {
			banco.execute("insert into tb_cartao_credito (id_cartao_credito, id_org, id_perfil, id_cartao_credito_gateway, status) values (" + (id + i) + ", " + id + ", " + id + ", " + id + ", 'ATIVO')");
		}
	}

	@AfterEach
	void limpa() throws Exception {
		banco.execute("delete from tb_pagamento_cartao where id_org = " + id);
		banco.execute("delete from tb_recorrencia_cartao_credito where id_org = " + id);
		banco.execute("delete from tb_cartao_credito where id_perfil = " + id);
		banco.execute("delete from tb_cartao_credito_gateway where id_cartao_credito_gateway = " + id);
		banco.execute("delete from tb_perfil where id_perfil = " + id);
		banco.execute("delete from tb_org where id_org = " + id);
		banco.closeConnection();
	}

	@Test
	void ativarComOutroCartaoReusaARecorrenciaEAnulaOsPagamentosProgramados() throws Exception {
		RecorrenciaCartaoCreditoManager manager = ObjectManagerServerCache.getInstance().getInstance(RecorrenciaCartaoCreditoManager.class);
		RecorrenciaCartaoCredito recorrencia = manager.ativarRecorrenciaAluno(new ArrayList<Transacao>(), PagamentoCartao.DESKTOP_RECORRENCIA, cartao(id), usuario(), null);
		// The payment uses the id as its own key, as the first card's key and as the gateway's
		// key, and points at the recurrence just returned.
		banco.execute("insert into tb_pagamento_cartao (id_pagamento_cartao, id_org, id_cartao_credito, id_gateway, status, id_recorrencia_cartao_credito) values (" + id + ", " + id + ", " + id
				+ ", " + id + ", 'PROGRAMADO', " + recorrencia.getIdRecorrenciaCartaoCredito() + ")");

		manager.ativarRecorrenciaAluno(new ArrayList<Transacao>(), PagamentoCartao.DESKTOP_RECORRENCIA, cartao(id + 1), usuario(), null);

		// A count of 1 shows that the second activation reused the existing row rather than adding
		// one; with a single row, max(id_cartao_credito) is simply that row's card, expected to be
		// id+1.
		try (ResultSet rs = banco.executeQuery("select count(*), max(id_cartao_credito) from tb_recorrencia_cartao_credito where id_org = " + id)) {
			rs.next();
			assertEquals(1, rs.getInt(1));
			assertEquals(id + 1, rs.getInt(2));
		}
		try (ResultSet rs = banco.executeQuery("select status from tb_pagamento_cartao where id_pagamento_cartao = " + id)) {
			rs.next();
			assertEquals(PagamentoCartao.ANULADO, rs.getString(1));
		}
	}

	private CartaoCredito cartao(int idCartao) throws Exception {
		CartaoCredito cartao = new CartaoCredito();
		cartao.setIdCartaoCredito(idCartao);
		// No user is passed for this lookup.
		return ObjectManagerServerCache.getInstance().getInstance(RecorrenciaCartaoCreditoManager.class).findByOnlyPrimaryKey(cartao, null);
	}

	/** The seed's user, acting in the test's organização. */
	private Usuario usuario() throws Exception {
		Usuario u = new Usuario();
		u.setIdUsuario(1);
		u = ObjectManagerServerCache.getInstance().getInstance(RecorrenciaCartaoCreditoManager.class).findByOnlyPrimaryKey(u, null);
		u.setId_org(id);
		return u;
	}
}
