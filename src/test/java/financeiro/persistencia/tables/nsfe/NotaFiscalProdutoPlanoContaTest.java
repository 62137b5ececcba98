/*
 * Inserts an account and a product with raw SQL, then links them through ObjectManager, so the
 * link takes the bean's own insert path. It then lists the product's links with a filter holding
 * only the product id. The one link returned must carry both descriptions, which come from the
 * query and not from the link row. The rows are written without an enclosing transaction, so the
 * finally block deletes them.
 */
package financeiro.persistencia.tables.nsfe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A product's accounts, listed as the product screen lists them, carry the product's and the
 * account's descriptions. Needs the MariaDB of .ci/run.
 */
class NotaFiscalProdutoPlanoContaTest {

	@Test
	void contasDoProdutoTrazemAsDescricoes() throws Exception {
		// The remainder may be negative, so the id falls between 830001 and 929999.
		int id = 880_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			// The account code is 9 followed by the id, so each run gets its own code.
			banco.execute("insert into tb_plano_conta (id_plano_conta, codigo, descricao, operacao, id_cliente, status, tipo_conta) values ("
					+ id + ", '9" + id + "', 'Venda de livros', 'SOMA', 1, 'ATIVO', 'A')");
			// The product gets only an id and a description, the one value the assertion reads
			// back.
			banco.execute("insert into tb_nota_fiscal_produto (id_nota_fiscal_produto, descricao) values (" + id + ", 'Livro')");
			NotaFiscalProdutoPlanoConta link = new NotaFiscalProdutoPlanoConta();
			link.setIdNotaFiscalProduto(id);
			link.setIdPlanoConta(id);
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			om.insert(link, admin);
			// Only the product id is set on the filter, so findByOthersFields matches just this
			// run's link.
			NotaFiscalProdutoPlanoConta filtro = new NotaFiscalProdutoPlanoConta();
			filtro.setIdNotaFiscalProduto(id);
			ArrayList<NotaFiscalProdutoPlanoConta> contas = om.findByOthersFields(filtro, admin);
			assertEquals(1, contas.size());
			assertEquals("Livro", contas.get(0).get_produto());
			assertEquals("Venda de livros", contas.get(0).get_planoConta());
		} finally {
			// The link row is deleted before the product and account it points to.
			banco.execute("delete from tb_nota_fiscal_produto_plano_conta where id_nota_fiscal_produto = " + id);
			banco.execute("delete from tb_nota_fiscal_produto where id_nota_fiscal_produto = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.closeConnection();
		}
	}
}
