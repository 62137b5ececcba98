/*
 * Opens a session as the admin user and picks the first year from 1980 that has no consolidação
 * periods. For that year it creates the March period, a revenue plan and a one-parcela receivable
 * of 750 for profile 1. It loads the month's transactions and runs the gratuidades processing in
 * the test's own thread, then checks the controller's status text and the row written for the
 * receivable. Nothing is deleted afterwards; the year search gives each run a year that has no
 * periods yet.
 */
package financeiro.manager.impl.gratuidades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.manager.ContaReceberManager;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * The gratuidades step of a consolidation (read by the accounting exports of the integration screens)
 * runs to its end over a month holding a receivable, and classifies the receivable's revenue type.
 * Needs the MariaDB of .ci/run.
 */
class GratuidadesControllerTest {

	@Test
	void processaAsGratuidadesDoMes() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		int ano = 1980;
		ConsolidacaoFinanceira periodo = new ConsolidacaoFinanceira();
		// Raises ano until a search on a period holding only that year finds nothing; if 1980 and
		// 1981 already hold periods, ano ends at 1982.
		for (periodo.setAno(ano); !om.findByOthersFields(periodo, Session.getUsuario()).isEmpty(); periodo.setAno(++ano))
			;
		FacadeFactoryLocal.newInstance(ConsolidacaoFinanceiraManager.class).criarPeriodosConsolidacao(Date.valueOf(ano + "-03-01"), Date.valueOf(ano + "-03-31"), 1, Session.getUsuario());
		PlanoConta plano = new PlanoConta();
		// The code and description carry the year, so each run creates a different plan.
		plano.setCodigo("G" + ano);
		plano.setDescricao("Receita " + ano);
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		om.insert(plano, Session.getUsuario());
		TransacaoItem item = new TransacaoItem();
		item.setValor(750.0);
		item.setIdPlanoConta(plano.getIdPlanoConta());
		item.setOperacao(plano.getOperacao());
		FormaPagamento forma = new FormaPagamento();
		// A fixed day 10, starting in March of the chosen year, with one parcela, so the single
		// due date falls inside the March period just created.
		forma.setTipoVencimento("DIA_FIXO");
		forma.setDiaVencimento(10);
		forma.setMesInicio(3);
		forma.setAnoInicio(ano);
		forma.setNumeroParcelas(1);
		Perfil pagador = new Perfil();
		pagador.setIdPerfil(1);
		ArrayList<Transacao> parcelas = FacadeFactoryLocal.newInstance(ContaReceberManager.class).criarContaReceber("Mensalidade", new ArrayList<>(List.of(item)),
				new ArrayList<ICentroCusto>(), forma, "1", pagador, "", null, null, null, Session.getUsuario());
		// The same year-only search is run again, and its first result is taken as the March
		// period, the only month the created range covers.
		ConsolidacaoFinanceira marco = (ConsolidacaoFinanceira) om.findByOthersFields(periodo, Session.getUsuario()).get(0);
		FacadeFactoryLocal.newInstance(ConsolidacaoFinanceiraManager.class).carregarTransacoes(marco, Session.getUsuario());

		// what the gratuidades screen's thread runs
		GratuidadesController.getInstance().processarDadosGratuidades(marco);
		assertEquals("Processamento Finalizado", GratuidadesController.getInstance().getDescStatusProcessamento());
		Transaction trx = DataModulo.newTransaction();
		// The receivable's value and revenue type are joined with |, and 750 is expected with type
		// OUTROS; the transaction id is passed as a bound parameter.
		try (ResultSet rs = trx.executeQuery("select concat_ws('|', valor, tipo_receita) from tb_gratuidades_transacao where id_transacao = ?",
				List.<Object>of(parcelas.get(0).getIdTransacao()))) {
			rs.next();
			assertEquals("750|OUTROS", rs.getString(1));
		} finally {
			// The connection is closed even when the assertion fails.
			trx.closeConnection();
		}
	}
}
