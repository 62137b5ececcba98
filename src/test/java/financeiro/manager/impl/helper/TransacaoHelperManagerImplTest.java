/*
 * Builds a receivable with generated installments for one payer who holds a percentual convênio,
 * then checks that the convênio reaches the stored items. It logs in as admin and inserts a plano
 * de conta, a centro de custo and a payer. It makes sure org 1 has a financial configuration and
 * links the convênio to the payer for a validity window. It then asks the transaction helper for
 * one installment whose due date falls inside that window. A direct query counts the transaction
 * items that point at the payer's convênio row.
 */
package financeiro.manager.impl.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.ConvenioPagador;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Servico;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * Installments generated for a payer with a convênio given by its id carry that convênio. Needs the
 * MariaDB of .ci/run.
 */
class TransacaoHelperManagerImplTest {

	@Test
	void geracaoDeParcelasAplicaOsConveniosInformados() throws Exception {
		// The session opened here supplies the user that every later Session.getUsuario() call
		// passes to the persistence layer, so it has to come first.
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// A clock-derived number below 100,000,000 makes this run's descriptions and codes differ
		// from those of earlier runs, since this test deletes nothing it inserts.
		long numero = System.nanoTime() % 100_000_000;
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Mensalidades " + numero);
		plano.setCodigo(numero + ".");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		CentroCusto centro = new CentroCusto();
		centro.setDescricao("Centro " + numero);
		centro.setCodigo(numero + ".");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		Perfil pagador = new Perfil();
		pagador.setNome("Pagador " + numero);
		pagador.setIdCliente(1);
		om.insert(Arrays.asList(plano, centro, pagador), Session.getUsuario());
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		// The configuration is inserted only when org 1 has none, so reruns never try to insert
		// the same key twice.
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());
		Convenio convenio = new Convenio();
		convenio.setDescricao("Bolsa " + numero);
		// This line reads the plano's id after the insert above, so the convênio can only be built
		// once that insert is done.
		convenio.setIdPlanoConta(plano.getIdPlanoConta());
		convenio.setStatus("ATIVO");
		convenio.setPerdeAposVencimento(0);
		om.insert(convenio, Session.getUsuario());
		ConvenioPagador bolsa = new ConvenioPagador();
		bolsa.setIdConvenio(convenio.getIdConvenio());
		bolsa.setIdPagador(pagador.getIdPerfil());
		bolsa.setTipoPagador(ConvenioPagador.PERFIL);
		bolsa.setTipo("PERCENTUAL");
		bolsa.setValor(10.0);
		bolsa.setOrdem(1);
		// The first installment requested below is due inside this window, which is the case where
		// the convênio applies.
		bolsa.setDataInicio(Date.valueOf("2093-01-01"));
		bolsa.setDataFim(Date.valueOf("2093-12-31"));
		bolsa.setStatus("ATIVO");
		om.insert(bolsa, Session.getUsuario());
		Servico servico = new Servico();
		servico.setDescricao("Mensalidade");
		servico.setIdPlanoConta(plano.getIdPlanoConta());
		servico.set_planoContaOperacao(plano.getOperacao());
		// The service is marked to apply convênios, the case this test covers.
		servico.setAplicaConvenios(1);
		FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceberGeracaoParcelas("Mensalidade", 100.0, Date.valueOf("2093-03-10"),
				"DIA_FIXO", 1, 0, 0, servico, centro, List.of(pagador.getIdPerfil()), List.of(), List.of(), List.of(convenio.getIdConvenio()), null, Session.getUsuario());
		Transaction trx = DataModulo.newTransaction();
		// Exactly one item should carry this ConvenioPagador's id: the single installment
		// requested, linked to the convênio once.
		try (ResultSet rs = trx.executeQuery("select count(*) from tb_transacao_item where id_convenio_pagador = ?", List.<Object>of(bolsa.getIdConvenioPagador()))) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			trx.closeConnection();
		}
	}
}
