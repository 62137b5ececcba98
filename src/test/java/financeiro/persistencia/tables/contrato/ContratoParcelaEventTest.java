/*
 * Logs in as admin to open a session, then inserts inside one transaction a contract and two
 * active convênios of order 1 for the same student. It then saves a 1000 installment with
 * convênios applied and reads the deduction the insert computed on the bean.
 */
package financeiro.persistencia.tables.contrato;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.ContratoParcela;

import java.sql.Date;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * An installment saved for a contract whose student has two convênios of the same order, 10% and
 * a fixed 50: on 1000 both are deducted, 100 + 50. Needs the MariaDB of .ci/run; rolled back.
 */
class ContratoParcelaEventTest {

	@Test
	void conveniosDeMesmaOrdemPercentualEValorSomam() throws Exception {
		// The session is needed because the insert takes its user from Session.getUsuario().
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// The remainder of a negative nanoTime is negative, so the id may be negative; the
		// convênios use id and id+1.
		int id = (int) (System.nanoTime() % 100_000_000);
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			trx.execute("insert into tb_contrato (id_contrato, id_aluno) values (" + id + ", " + id + ")");
			// One prepared statement is reused for both convênios. Both are order 1 and valid
			// through 2026, which covers the installment's due date of 2026-06-10.
			try (PreparedStatement ps = trx.getConnection().prepareStatement("insert into tb_convenio_pagador (id_convenio_pagador, id_pagador, tipo_pagador,"
					+ " status, ordem, tipo, valor, data_inicio, data_fim) values (?, ?, 'ALUNO', 'ATIVO', 1, ?, ?, '2026-01-01', '2026-12-31')")) {
				for (Object[] convenio : new Object[][] { { id, "PERCENTUAL", 10.0 }, { id + 1, "VALOR", 50.0 } }) {
					ps.setInt(1, (Integer) convenio[0]);
					ps.setInt(2, id);
					ps.setString(3, (String) convenio[1]);
					ps.setDouble(4, (Double) convenio[2]);
					ps.executeUpdate();
				}
			}
			ContratoParcela parcela = new ContratoParcela();
			parcela.setIdContratoParcela(id);
			parcela.setIdContrato(id);
			parcela.setParcela("1/1");
			parcela.setValor(1000.0);
			parcela.setDataVencimento(Date.valueOf("2026-06-10"));
			parcela.setAplicarConvenios(1);
			trx.insert(parcela, Session.getUsuario());
			// The expected 150 comes from 10% of 1000, which is 100, plus the fixed 50.
			assertEquals(150.0, parcela.getValorConvenios());
		} finally {
			// Runs in finally, so the contract, convênios and installment never stay in the
			// database, even when the assertion fails.
			trx.rollbackTransaction();
			trx.closeConnection();
		}
	}
}
