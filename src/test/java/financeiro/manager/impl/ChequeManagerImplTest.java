/*
 * Three ChequeManager tests, each starting an admin session and inserting its own accounts and
 * cheque through ObjectManager before calling the manager. The first deposits a cheque and then
 * returns it into a chosen caixa; the second cancels a cheque by transfer and deletes that
 * transfer; the third returns a deposited cheque on a date. Results are read back from the tables
 * with SQL on a new transaction, which each test closes in finally.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;
import financeiro.persistencia.tables.Transferencia;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A cheque received into a caixa is deposited into a bank account and then returned: the return
 * brings it back, by a transfer, into the caixa chosen on the return. Needs the MariaDB of .ci/run.
 */
class ChequeManagerImplTest {

	@Test
	void chequeDevolvidoVoltaParaOCaixaEscolhido() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// Number from nanoTime, used in every name and as the cheque number, so reruns do not
		// repeat rows.
		int numero = (int) (System.nanoTime() % 100_000_000);
		Perfil pagador = new Perfil();
		pagador.setNome("Pagador " + numero);
		pagador.setIdCliente(1);
		AgenciaConta caixa = new AgenciaConta();
		caixa.setNome("Caixa " + numero);
		caixa.setNumero("9");
		caixa.setStatus(AgenciaConta.ATIVO);
		caixa.setIdAgencia(1);
		caixa.setTipoConta(AgenciaConta.CAIXA);
		AgenciaConta banco = new AgenciaConta();
		banco.setNome("Banco " + numero);
		banco.setNumero("8");
		banco.setStatus(AgenciaConta.ATIVO);
		banco.setIdAgencia(1);
		banco.setTipoConta(AgenciaConta.CONTA_BANCARIA);
		MotivoDevolucaoCheque motivo = new MotivoDevolucaoCheque();
		motivo.setDescricao("Sem fundos " + numero);
		motivo.setStatus("ATIVO");
		// With 0 the return reason does not bring back the debt, so only the cheque and its
		// transfer change.
		motivo.setReestabelecerDivida(0);
		// The four rows go in in one call; the ids it sets are read when the cheque is built.
		om.insert(Arrays.asList(pagador, caixa, banco, motivo), Session.getUsuario());
		Cheque cheque = new Cheque();
		cheque.setBanco("001");
		cheque.setAgencia("1234");
		cheque.setConta("55555");
		cheque.setSerie("A");
		cheque.setChequeNumero(String.valueOf(numero));
		cheque.setTitular(pagador.getNome());
		cheque.setValorCheque(100.0);
		cheque.setSituacao(Cheque.ABERTO);
		cheque.setIdPagador(pagador.getIdPerfil());
		cheque.setIdAgenciaConta(caixa.getIdAgenciaConta());
		// The cheque starts in the caixa, both as its current and its origin account.
		cheque.setIdAgenciaContaOrigem(caixa.getIdAgenciaConta());
		cheque.setDadosBasicos(Session.getUsuario(), true);
		om.insert(cheque, Session.getUsuario());
		Date hoje = new Date(System.currentTimeMillis());
		ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
		// Deposit moves the cheque into the bank account; the return after it must move it back to
		// the caixa passed in.
		cm.depositarCheque(cheque, banco, hoje, Session.getUsuario());
		cm.devolverCheque(cheque, caixa, hoje, motivo, Session.getUsuario());
		Transaction trx = DataModulo.newTransaction();
		// concat_ws joins the situation and three comparisons, which MariaDB yields as 1 or 0,
		// into one string; the parameters follow the order of the question marks.
		try (ResultSet rs = trx.executeQuery("select concat_ws('|', ch.situacao, ch.id_agencia_conta = ?, tf.id_conta_origem = ?, tf.id_conta_destino = ?)"
				+ " from tb_cheque ch join tb_transferencia tf on tf.id_cheque = ch.id_cheque where ch.id_cheque = ?",
				List.<Object>of(caixa.getIdAgenciaConta(), banco.getIdAgenciaConta(), caixa.getIdAgenciaConta(), cheque.getIdCheque()))) {
			// Only the first joined row is checked.
			rs.next();
			// DEVOLVIDO, the cheque in the caixa, and a transfer from the bank account into the
			// caixa.
			assertEquals("DEVOLVIDO|1|1|1", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	void transferenciaDeChequeCanceladoPodeSerRemovida() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		int numero = (int) (System.nanoTime() % 100_000_000);
		Perfil pagador = new Perfil();
		pagador.setNome("Pagador " + numero);
		pagador.setIdCliente(1);
		AgenciaConta caixa = new AgenciaConta();
		caixa.setNome("Caixa " + numero);
		caixa.setNumero("9");
		caixa.setStatus(AgenciaConta.ATIVO);
		caixa.setIdAgencia(1);
		caixa.setTipoConta(AgenciaConta.CAIXA);
		AgenciaConta outro = new AgenciaConta();
		outro.setNome("Outro " + numero);
		outro.setNumero("8");
		outro.setStatus(AgenciaConta.ATIVO);
		outro.setIdAgencia(1);
		outro.setTipoConta(AgenciaConta.CAIXA);
		// Both accounts are caixas, so the cancelled cheque is transferred from one caixa to
		// another.
		om.insert(Arrays.asList(pagador, caixa, outro), Session.getUsuario());
		Cheque cheque = new Cheque();
		cheque.setChequeNumero(String.valueOf(numero));
		cheque.setValorCheque(50.0);
		cheque.setSituacao(Cheque.ABERTO);
		cheque.setIdPagador(pagador.getIdPerfil());
		cheque.setIdAgenciaConta(caixa.getIdAgenciaConta());
		cheque.setDadosBasicos(Session.getUsuario(), true);
		om.insert(cheque, Session.getUsuario());
		// The cheque is marked selected before being passed in the list.
		cheque.setSelected(true);
		ChequeManager cm = FacadeFactoryLocal.newInstance(ChequeManager.class);
		// The cheque goes to the other caixa with situation CANCELADO, "cancelado" as the text and
		// "CHEQUE" as the movement type.
		cm.transferirCheques(new ArrayList<>(List.of(cheque)), "cancelado", outro.getIdAgenciaConta(), Cheque.CANCELADO,
				new Timestamp(System.currentTimeMillis()), "CHEQUE", Session.getUsuario());
		Transferencia transferencia = new Transferencia();
		transferencia.setIdCheque(cheque.getIdCheque());
		// The transfer is found by its cheque id; the first match is the one just created.
		transferencia = (Transferencia) om.findByOthersFields(transferencia, Session.getUsuario()).get(0);
		// as FrameCadastroCheque.removerTransferencia: its only cheque movement is CANCELADO
		om.delete(transferencia, Session.getUsuario());
		// The same example object is looked up again, and no transfer with that cheque id may
		// remain.
		assertEquals(0, om.findByOthersFields(transferencia, Session.getUsuario()).size());
	}

	@Test
	void devolucaoComDataMarcaChequeDevolvido() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		AgenciaConta caixa = new AgenciaConta();
		caixa.setNome("Caixa " + System.nanoTime());
		caixa.setNumero("9");
		caixa.setStatus(AgenciaConta.ATIVO);
		caixa.setIdAgencia(1);
		caixa.setTipoConta(AgenciaConta.CAIXA);
		om.insert(caixa, Session.getUsuario());
		Cheque cheque = new Cheque();
		cheque.setChequeNumero("77");
		cheque.setValorCheque(30.0);
		// The cheque starts DEPOSITADO with a deposit date, the state the return by date works
		// from.
		cheque.setSituacao(Cheque.DEPOSITADO);
		cheque.setDataDeposito(new Date(System.currentTimeMillis()));
		cheque.setIdAgenciaConta(caixa.getIdAgenciaConta());
		cheque.setDadosBasicos(Session.getUsuario(), true);
		om.insert(cheque, Session.getUsuario());
		// This overload takes only the cheque, a timestamp and the user, with no caixa or reason.
		FacadeFactoryLocal.newInstance(ChequeManager.class).devolverCheque(cheque, new Timestamp(System.currentTimeMillis()), Session.getUsuario());
		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery("select concat_ws('|', situacao, data_devolucao_1 is not null, data_baixa is null) from tb_cheque where id_cheque = ?",
				List.<Object>of(cheque.getIdCheque()))) {
			rs.next();
			// DEVOLVIDO, data_devolucao_1 filled, data_baixa still empty.
			assertEquals("DEVOLVIDO|1|1", rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}
}
