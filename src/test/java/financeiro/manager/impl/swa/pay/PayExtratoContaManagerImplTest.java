/*
 * Inserts an Asaas gateway and two stored statement movements, then calls
 * reimportarExtratoBancario for a range that holds both. It expects the call to fail and counts
 * that both rows remain. The finally block deletes the movements and the gateway by the test's id.
 */
package financeiro.manager.impl.swa.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.swa.pay.PayExtratoContaManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.sql.Date;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (agência conta 1, usuário 1). The statement of an
 * Asaas gateway reimported from its search screen: when the import fails (here, no API token), the movements stored
 * for the range stay.
 */
class PayExtratoContaManagerImplTest {

	@Test
	void reimportacaoQueFalhaMantemOExtrato() throws Exception {
		// A clock-derived id above 990,000; the second movement takes id+1.
		int id = 990_000 + (int) (System.nanoTime() % 9_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			// No API token column is set, which is what makes the reimport fail.
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, id_agencia_conta, gateway, status, ambiente) values (" + id
					+ ", 'Asaas', 1, 'ASAAS', 'ATIVO', 'PRODUCAO')");
			// A payment of 120 and a fee of -1.99, both inside the range reimported below.
			banco.execute("insert into tb_pay_extrato_conta (id_pay_extrato_cobranca, id_boleto_gateway, data_movimento, descricao_movimento, valor_movimento, tipo_movimento) values ("
					+ id + ", " + id + ", '2026-03-02', 'Cobrança recebida', 120, 'PAGAMENTO'), (" + (id + 1) + ", " + id + ", '2026-03-03', 'Taxa', -1.99, 'TAXA')");
			BoletoGateway gateway = new BoletoGateway();
			gateway.setIdBoletoGateway(id);
			gateway.setGateway("ASAAS");
			PayExtratoContaManager manager = ObjectManagerServerCache.getInstance().getInstance(PayExtratoContaManager.class);

			// The failure must surface as GenericException; the count below then shows whether the
			// stored rows survived the failed call.
			assertThrows(GenericException.class, () -> manager.reimportarExtratoBancario(gateway, Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31"), new Usuario(1)));

			try (ResultSet rs = banco.executeQuery("select count(*) from tb_pay_extrato_conta where id_boleto_gateway = " + id)) {
				rs.next();
				assertEquals(2, rs.getInt(1));
			}
		} finally {
			// Movements are deleted before the gateway they point at.
			banco.execute("delete from tb_pay_extrato_conta where id_boleto_gateway = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.closeConnection();
		}
	}
}
