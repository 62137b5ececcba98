/*
 * Inserts two supplier profiles and one purchase for each, both under the same invoice number. It
 * runs the purchase search on the Swing thread with that number as the text and the second
 * supplier chosen. The ids of the rows found must equal just the second purchase's id, so a match
 * on the text alone is not enough. The rows are deleted afterwards by id range.
 */
package financeiro.gui.pesquisa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;

import financeiro.persistencia.tables.compras.Compra;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The purchases' search with a Fornecedor chosen lists that supplier's purchases alone. Needs the
 * MariaDB of .ci/run and a display (Xvfb).
 */
class FramePesquisaCompraTest {

	@Test
	void fornecedorEscolhidoEstreitaAPesquisa() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// An even base id, so id and id + 1 name both the two profiles and the two purchases; e.g.
		// a remainder of 500 gives 971,000 and 971,001.
		int id = 970_000 + (int) (System.nanoTime() % 10_000) * 2;
		Transaction banco = DataModulo.newTransaction();
		try {
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, id_cliente, status) values (" + (id + i) + ", 'Fornecedor " + i + "', 'JURIDICA', 1, 'ATIVO')");
				banco.execute("insert into tb_compra (id_compra, id_org, nota_fiscal, data_compra, valor_total, id_fornecedor, status) values (" + (id + i) + ", 1, 'NF" + id + "', curdate(), 10, " + (id + i) + ", 'ATIVO')");
			}
			// A TreeSet drops duplicates, so the same purchase listed twice still compares equal
			// to the one-element set.
			Set<Integer> compras = new TreeSet<Integer>();
			SwingUtilities.invokeAndWait(() -> {
				FramePesquisaCompra tela = new FramePesquisaCompra(null, false);
				tela.tfBusca.setValue("NF" + id);
				Perfil fornecedor = new Perfil();
				// Only the id is set on the profile handed to the lookup.
				fornecedor.setIdPerfil(id + 1);
				tela.lovFornecedor.setObject(fornecedor);
				tela.pesquisar();
				for (Object o : tela.getTable().getDados())
					compras.add(((Compra) o).getIdCompra());
				tela.dispose();
			});
			assertEquals(Set.of(id + 1), compras);
		} finally {
			// Purchases are deleted before the profiles they name as supplier.
			banco.execute("delete from tb_compra where id_compra between " + id + " and " + (id + 1));
			banco.execute("delete from tb_perfil where id_perfil between " + id + " and " + (id + 1));
			banco.closeConnection();
		}
	}
}
