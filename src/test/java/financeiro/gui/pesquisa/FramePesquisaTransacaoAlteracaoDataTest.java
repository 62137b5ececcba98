/*
 * Makes sure org 1 has a financial configuration, then inserts a payer and an open parcela due
 * 2026-04-10 with competência 2026-03-10. It hands a search row for that parcela to the
 * date-change screen. On the Swing thread the screen is set to change the competência to day 31
 * and saves. The test thread waits, expects only the completion message and reads the stored
 * competência back, which must be 2026-03-31.
 */
package financeiro.gui.pesquisa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;

import financeiro.persistencia.tables.pesquisa.IPesquisaTransacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * The batch change of dates, "Alterar para o Dia" 31 on the competência: a parcela due in April
 * with its competência in March gets March 31, the day being checked against the competência's
 * month. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FramePesquisaTransacaoAlteracaoDataTest {

	@Test
	void diaDaCompetenciaSegueOMesDaCompetencia() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// Clock-based id near 980,000; the same id serves both the payer and the transaction.
		int id = 980_000 + (int) (System.nanoTime() % 10_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(1);
			// The configuration of org 1 is created only when absent and is left in place
			// afterwards.
			if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
				om.insert(config, Session.getUsuario());
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, id_cliente, status) values (" + id + ", 'Pagador datas', 'FISICA', 1, 'ATIVO')");
			banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, operacao, status, situacao, origem, valor, valor_original, numero_parcela, data_vencimento, data_competencia, data_emissao) values ("
					+ id + ", 1, " + id + ", '+', 'ATIVO', 'ABERTO', 'PARCELA', 100, 100, 1, '2026-04-10', '2026-03-10', '2026-03-01')");
			PesquisaTransacao linha = new PesquisaTransacao();
			linha.setIdTransacao(id);
			linha.setSituacao("ABERTO");
			// Only id and situação are set on the row the screen receives.
			ArrayList<IPesquisaTransacao> transacoes = new ArrayList<IPesquisaTransacao>(List.of(linha));
			List<String> mensagens = new ArrayList<String>();
			AtomicBoolean feito = new AtomicBoolean();
			// invokeLater keeps the test thread free to collect the message the save shows.
			SwingUtilities.invokeLater(() -> {
				FramePesquisaTransacaoAlteracaoData tela = new FramePesquisaTransacaoAlteracaoData(null, false, transacoes);
				tela.competencia.setSelected(true);
				tela.dia.setSelected(true);
				tela.tfDias.setValue(31);
				tela.salvarCadastro(null);
				feito.set(true);
			});
			DialogCloser.aguarda(mensagens, feito::get);
			assertEquals(List.of("Processo concluído."), mensagens);
			// getString on the date column yields yyyy-MM-dd text, compared here as a string.
			try (ResultSet rs = banco.executeQuery("select data_competencia from tb_transacao where id_transacao = " + id, new ArrayList<Object>())) {
				rs.next();
				assertEquals("2026-03-31", rs.getString(1));
			}
		} finally {
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}
}
