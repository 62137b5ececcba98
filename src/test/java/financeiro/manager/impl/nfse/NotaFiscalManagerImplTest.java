/*
 * Calls registrarLogLote for a lote that exists only in memory and counts the log rows stored for
 * its id. Counting the id column also shows that the generated key is not null, since count skips
 * nulls.
 */
package financeiro.manager.impl.nfse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A lote's log entry gets its id from the generator of its table, its key.
 * Needs the MariaDB of .ci/run.
 */
class NotaFiscalManagerImplTest {

	@Test
	void logDoLoteRecebeSuaChave() throws Exception {
		// A clock-derived id in a band of 50,000 above 870,000; only the log table is touched, and
		// the cleanup deletes by this id.
		int id = 870_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		NotaFiscalLote lote = new NotaFiscalLote();
		// The lote is never inserted; the log call only needs its id.
		lote.setIdNotaFiscalLote(id);
		Transaction banco = DataModulo.newTransaction();
		try {
			FacadeFactoryLocal.newInstance(NotaFiscalManager.class).registrarLogLote(lote, "ENVIADO", "Lote enviado", null, "AGUARDANDO_ENVIO", "ENVIADO", admin, null);
			try (ResultSet rs = banco.executeQuery("select count(id_nota_fiscal_lote_log) from tb_nota_fiscal_lote_log where id_nota_fiscal_lote = " + id)) {
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
		} finally {
			banco.execute("delete from tb_nota_fiscal_lote_log where id_nota_fiscal_lote = " + id);
			banco.closeConnection();
		}
	}
}
