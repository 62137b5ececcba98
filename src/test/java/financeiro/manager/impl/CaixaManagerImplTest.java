/*
 * Opens a caixa account that has never been closed, puts 80.00 into it by a cash transfer, and
 * asks CaixaManager for the balance over yesterday and today. The session is started first because
 * the inserts and the transfer take their user from Session.getUsuario.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.manager.CaixaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Transferencia;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A caixa that was never closed receives 80.00 in cash by a transfer: its closing balance is
 * that 80.00, the opening balance counting as 0. Needs the MariaDB of .ci/run.
 */
class CaixaManagerImplTest {

	@Test
	void saldoDoCaixaSemFechamentoAnteriorSomaAsMovimentacoes() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		AgenciaConta caixa = new AgenciaConta();
		// The name ends in nanoTime modulo 100,000,000, so a repeated run on the same database
		// adds a caixa with a different name.
		caixa.setNome("Caixa " + System.nanoTime() % 100_000_000);
		caixa.setNumero("9");
		caixa.setStatus(AgenciaConta.ATIVO);
		caixa.setIdAgencia(1);
		caixa.setTipoConta(AgenciaConta.CAIXA);
		// The insert sets the new account's id, which the transfer reads next as its destination.
		om.insert(caixa, Session.getUsuario());
		Transferencia entrada = new Transferencia();
		// Account 1 comes from the seed, as does agency 1 above.
		entrada.setIdContaOrigem(1);
		entrada.setIdContaDestino(caixa.getIdAgenciaConta());
		entrada.setData(new Timestamp(System.currentTimeMillis()));
		entrada.setValor(80.0);
		entrada.setTipoMovimentacao("DINHEIRO");
		// The transfer is PENDENTE, and the balance must count it anyway.
		entrada.setStatus("PENDENTE");
		entrada.setDadosBasicos(Session.getUsuario(), true);
		om.insert(entrada, Session.getUsuario());
		Date hoje = new Date(System.currentTimeMillis());
		// 86,400,000 ms is one day, so the range runs from yesterday to today; the first row is
		// the new caixa's balance, with no earlier closing, so it must equal the 80.0 received.
		CaixaConta saldo = FacadeFactoryLocal.newInstance(CaixaManager.class)
				.buscaSaldoCaixaPorConta(new Date(hoje.getTime() - 86_400_000L), caixa, hoje, null).get(0);
		assertEquals(80.0, saldo.getSaldo());
	}
}
