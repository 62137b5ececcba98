/*
 * Inserts a método de recebimento row whose remessa class is SantanderRemessaCNAB400, reloads it
 * through ObjectManager and has BoletoRemessaManager generate a remessa from an empty boleto list.
 * It then joins tb_remessa_historico to tb_storage_file to find the stored file's path, checks the
 * folder and compares the file's bytes with the returned RMIFile. The finally block deletes the
 * storage row, then the history row it points at, then the método, and removes the file from disk
 * only when a path was read.
 */
package financeiro.manager.impl.boleto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.boleto.remessa.SantanderRemessaCNAB400;
import financeiro.manager.boleto.BoletoRemessaManager;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A remessa generated with nothing set up beyond the seed but its método de recebimento: the file
 * is kept in the organização's storage folder of the seed (tb_configuracao_storage), and the
 * remessa's history names it. Needs the MariaDB of .ci/run.
 */
class BoletoRemessaManagerImplTest {

	@Test
	void geraRemessaNaPastaDaOrganizacao() throws Exception {
		// nanoTime modulo 50000 is added to 940000, so repeated runs are unlikely to reuse a key
		// that an earlier run left behind.
		int id = 940_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		// Stays null until the query reads the stored path, so the cleanup touches the disk only
		// when a file was located.
		Path arquivo = null;
		try {
			// The layout class is written by its getName(), so the row still names the class
			// correctly if the class is renamed.
			banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta, class_arquivo_remessa, sequencia2, sequencia3, cedente) values ("
					+ id + ", 'Santander', 'ATIVO', 1, '" + SantanderRemessaCNAB400.class.getName() + "', '123456', '0', 'ESCOLA EXEMPLO')");
			MetodoRecebimento mr = new MetodoRecebimento();
			mr.setIdMetodoRecebimento(id);
			// The bare object holding only the key is replaced by the full row, so the manager
			// sees every column just inserted.
			mr = FacadeFactoryLocal.newInstance(ObjectManager.class).findByOnlyPrimaryKey(mr, admin);
			// No boletos and both flags false: the test checks where the file is kept, not what it
			// holds.
			RMIFile remessa = FacadeFactoryLocal.newInstance(BoletoRemessaManager.class).gerarRemessaBancaria(mr, new ArrayList<BoletoRemessa>(), false, false, admin);
			// The file is tied to the history row by id_referencia together with tipo_referencia;
			// filtering on this run's método finds only this remessa.
			try (ResultSet rs = banco.executeQuery("select s.caminho from tb_remessa_historico rh join tb_storage_file s on s.id_referencia = rh.id_remessa_historico"
					+ " and s.tipo_referencia = 'REMESSA_BANCARIA' where rh.id_metodo_recebimento = " + id)) {
				assertTrue(rs.next(), "the remessa's history and stored file");
				arquivo = Paths.get(rs.getString(1));
			}
			// Path.startsWith compares whole name elements, so the file must lie inside that
			// folder and not merely share a text prefix with it.
			assertTrue(arquivo.startsWith("/tmp/financeiro/storage/1/financeiro/remessas"), arquivo.toString());
			assertArrayEquals(remessa.getContent(), Files.readAllBytes(arquivo));
		} finally {
			// Storage rows go first because they are found through the history rows deleted next.
			banco.execute("delete from tb_storage_file where tipo_referencia = 'REMESSA_BANCARIA' and id_referencia in (select id_remessa_historico from tb_remessa_historico where id_metodo_recebimento = " + id + ")");
			banco.execute("delete from tb_remessa_historico where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
			banco.closeConnection();
			if (arquivo != null)
				Files.deleteIfExists(arquivo);
		}
	}
}
