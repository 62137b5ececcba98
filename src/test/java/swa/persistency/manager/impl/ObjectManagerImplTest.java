/*
 * Runs a CentroCusto through the ObjectManager: insert, find by other fields, find by key, update,
 * a refused duplicate, and delete. A per-run idCliente keeps these rows apart from the seed data
 * and from earlier runs. The delete sits in finally, so the row is removed even when an assertion
 * fails, and the final check confirms it is gone.
 */
package swa.persistency.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import financeiro.persistencia.tables.CentroCusto;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema loaded (tb_centro_custo and its indice trigger,
 * sequence gen_tb_centro_custo, function count_char, tb_movimentacao_centro_custo, tb_transacao_centro_custo).
 */
class ObjectManagerImplTest {

	private static CentroCusto centroCusto(int idCliente, String codigo, String descricao) {
		CentroCusto cc = new CentroCusto();
		cc.setIdCliente(idCliente);
		cc.setCodigo(codigo);
		cc.setDescricao(descricao);
		cc.setStatus("ATIVO");
		cc.setTipo("A");
		return cc;
	}

	@Test
	@SuppressWarnings("unchecked")
	void centroCustoInseridoEncontradoAlteradoRecusadoERemovido() throws Exception {
		ObjectManager om = ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);
		// nanoTime modulo 1 000 000 may be negative, so idCliente ranges from just above 0 to just
		// under 2 000 000.
		int idCliente = 1_000_000 + (int) (System.nanoTime() % 1_000_000);

		CentroCusto cc = centroCusto(idCliente, "9.12", "Centro de teste");
		om.insert(cc, null);
		// Insert fills the key on the bean itself, which delete uses later.
		assertNotNull(cc.getIdCentroCusto());
		try {
			CentroCusto filtro = new CentroCusto();
			filtro.setIdCliente(idCliente);
			filtro.setCodigo("9.12");
			ArrayList<CentroCusto> achados = om.findByOthersFields(filtro, null);
			assertEquals(1, achados.size());
			CentroCusto lido = achados.get(0);
			assertEquals(cc.getIdCentroCusto(), lido.getIdCentroCusto());
			// Code 9.12 is stored with each part padded to five digits, 00009.00012; the database
			// fills this in, because the bean never sets indice.
			assertEquals("00009.00012", lido.getIndice());
			assertEquals(1, lido.getNivel());

			lido.setDescricao("Centro alterado");
			om.update(lido, null);
			assertEquals("Centro alterado", om.findByOnlyPrimaryKey(lido, null).getDescricao());

			// Same client and code while the first centro is still active, so the insert must be
			// refused with the message below.
			GenericException recusa = assertThrows(GenericException.class,
					() -> om.insert(centroCusto(idCliente, "9.12", "Mesmo código"), null));
			assertEquals("Já existe um centro de custo ativo com este código", recusa.getMessage());
		} finally {
			om.delete(cc, null);
		}
		// Runs after finally, so it checks that the delete really removed the row.
		assertNull(om.findByOnlyPrimaryKey(cc, null));
	}
}
