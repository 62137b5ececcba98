/*
 * Seeds two collection companies and three debtor links, then sets the screen's company and
 * link-date filters. It runs the search on the event thread while DialogCloser.aguarda watches for
 * messages, and checks that only the one matching link is listed. The finally block deletes the
 * seeded id ranges.
 */
package financeiro.gui.cadastros.cobranca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.EmpresaCobrancaDevedor;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The devedores screen with an empresa and the link dates chosen lists only that empresa's links
 * made between them. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameControleDevedoresEmpresaTest {

	@Test
	void listaOsVinculosDaEmpresaNasDatas() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// Multiplying by ten leaves room for ids id to id+2 within one run: a remainder of 16789
		// gives 1137890, so the run uses 1137890 to 1137892.
		int id = 970_000 + (int) (System.nanoTime() % 20_000) * 10;
		Transaction banco = DataModulo.newTransaction();
		try {
			for (int i = 0; i < 2; i++)
				banco.execute("insert into tb_empresa_cobranca (id_empresa_cobranca, nome, status, id_cliente, id_perfil) values (" + (id + i) + ", 'Cobradora " + (id + i) + "', 'ATIVO', 1, 1)");
			// Each pair is a company offset and a link date. Link id belongs to company id and
			// falls inside the filtered month; link id+1 belongs to company id but falls two
			// months later; link id+2 belongs to the other company and falls inside the month.
			String[][] vinculos = { { "0", "2026-01-10" }, { "0", "2026-03-10" }, { "1", "2026-01-15" } };
			for (int i = 0; i < vinculos.length; i++)
				banco.execute("insert into tb_empresa_cobranca_devedor (id_empresa_cobranca_devedor, id_empresa_cobranca, id_pagador, data_vinculo, id_org) values ("
						+ (id + i) + ", " + (id + Integer.parseInt(vinculos[i][0])) + ", 1, '" + vinculos[i][1] + "', 1)");
			FrameControleDevedoresEmpresa[] tela = new FrameControleDevedoresEmpresa[1];
			SwingUtilities.invokeAndWait(() -> {
				tela[0] = new FrameControleDevedoresEmpresa(null, false);
				tela[0].tfEmpresaCobranca.setValue(id);
				tela[0].tfDataVinculoInicio.setValue(Date.valueOf("2026-01-01"));
				tela[0].tfDataVinculoFim.setValue(Date.valueOf("2026-01-31"));
			});
			List<String> mensagens = new ArrayList<String>();
			AtomicBoolean feito = new AtomicBoolean();
			// invokeLater keeps a dialog raised by pesquisar from blocking the test thread; feito
			// marks that pesquisar has returned.
			SwingUtilities.invokeLater(() -> {
				tela[0].pesquisar();
				feito.set(true);
			});
			DialogCloser.aguarda(mensagens, feito::get);
			assertEquals(List.of(), mensagens);
			List<Integer> vistos = new ArrayList<Integer>();
			for (Object o : tela[0].getTable().getDados())
				vistos.add(((EmpresaCobrancaDevedor) o).getIdEmpresaCobrancaDevedor());
			// Only link id passes both filters: each of the others fails either the date range or
			// the company.
			assertEquals(List.of(id), vistos);
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			banco.execute("delete from tb_empresa_cobranca_devedor where id_empresa_cobranca_devedor between " + id + " and " + (id + 2));
			banco.execute("delete from tb_empresa_cobranca where id_empresa_cobranca between " + id + " and " + (id + 1));
			banco.closeConnection();
		}
	}
}
