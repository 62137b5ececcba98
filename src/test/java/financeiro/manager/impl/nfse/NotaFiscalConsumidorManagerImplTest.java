/*
 * Issues a consumer NF-e tied to one financial transaction through a stub ManagerSaaS server, and
 * checks that authorisation stamps the transaction too. SQL inserts build state, city, gateway,
 * company, taker, a catalog product, the transaction and the note, all under a single
 * clock-derived id. Org 1 gets a financial configuration if it has none. Two processar calls send
 * and then authorise the note, and direct queries compare status and number on both the note and
 * the transaction. The finally block clears the property, stops the server and deletes every
 * inserted row.
 */
package financeiro.manager.impl.nfse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import base.persistencia.tables.permissoes.Usuario;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.nfse.NotaFiscalConsumidorManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import servicos.ManagerSaas;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (usuário 1, organização 1). A
 * consumer NF-e of one transaction, of a ManagerSaaS gateway against the replacement of
 * stubs/servicos: its tx2 gives its FCP of 2 as FCP and none as FCP retained by substitution,
 * processing sends it, processing again brings it back authorised, and its
 * transaction gets its number.
 */
class NotaFiscalConsumidorManagerImplTest {

	@Test
	void notaAutorizadaNumeraSuaTransacao() throws Exception {
		// One clock-derived id, in a band of 9,000 above 960,000, keys every fixture row, so the
		// cleanup deletes by that id alone.
		int id = 960_000 + (int) (System.nanoTime() % 9_000);
		// Port 0 binds any free port; the property hands the bound port to the code under test
		// until the finally block clears it.
		HttpServer managerSaas = ManagerSaas.iniciar(0);
		System.setProperty("managersaas.url", "http://localhost:" + managerSaas.getAddress().getPort());
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_estado (id_estado, descricao, sigla, codigo_inep) values (" + id + ", 'Paraná', 'PR', '41')");
			banco.execute("insert into tb_cidade (id_cidade, descricao, codigo_ibge, id_estado) values (" + id + ", 'Curitiba', '4106902', " + id + ")");
			banco.execute("insert into tb_nota_fiscal_servico_gateway (id_nota_fiscal_servico_gateway, gateway, ambiente, status, descricao, saas_usuario, saas_senha, saas_grupo) values (" + id
					+ ", 'MANAGER_SAAS', 'HOMOLOGACAO', 'ATIVO', 'NF-e', '" + ManagerSaas.USUARIO + "', '" + ManagerSaas.SENHA + "', 'Lojas')");
			banco.execute("insert into tb_nota_fiscal_empresa (id_nota_fiscal_empresa, descricao, nome_comercial, cnpj, email, id_cidade_prestacao, id_nota_fiscal_servico_gateway, status, inscricao_estadual, "
					+ "logradouro, numero, bairro, cep, codigo_regime_tributario, regime_especial_tributacao) values (" + id + ", 'Loja', 'Loja Ltda', '11.444.777/0001-61', 'loja@mail.com', " + id + ", " + id
					+ ", 'ATIVO', '123', 'Rua A', '1', 'Centro', '80020000', '1', 1)");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, cep, logradouro, numero, bairro, id_cidade, id_cliente, status, fone) values (" + id
					+ ", 'Ana', 'FISICA', '52998224725', 'ana@mail.com', '80010000', 'Rua B', '2', 'Centro', " + id + ", 1, 'ATIVO', '4133334444')");
			// This is the catalog product the note points at through id_nota_fiscal_produto, with
			// zero ICMS, PIS and COFINS rates.
			banco.execute("insert into tb_nota_fiscal_produto (id_nota_fiscal_produto, descricao, id_nota_fiscal_empresa, origem_mercadoria, codigo_ncm, tributacao_icms, codigo_produto, codigo_cfop, "
					+ "aliquota_icms, codigo_situacao_pis, aliquota_pis, codigo_situacao_cofins, aliquota_cofins, natureza_operacao, indicador_escala_relevante, status) values (" + id + ", 'Apostila', " + id
					+ ", 0, '49019900', '102', 'P1', '5102', 0, '07', 0, '07', 0, 'Venda', 'S', 'ATIVO')");
			// An open transaction of 50 with no NFS-e fields set; the last assertion expects them
			// to be filled after authorisation.
			banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, operacao, status, situacao, valor, valor_original) values (" + id + ", 1, " + id + ", '+', 'ATIVO', 'ABERTO', 50, 50)");
			// The note is linked to the product and the transaction, has number '315' and starts
			// at AGUARDANDO_ENVIO. Its last value sets valor_total_fcp to 2 for the tx2 check.
			banco.execute("insert into tb_nota_fiscal_consumidor (id_nota_fiscal_consumidor, id_usuario_emissao, id_nota_fiscal_produto, id_transacao, nfe_status, situacao, status_processamento, processando, "
					+ "id_nota_fiscal_empresa, id_perfil_tomador, serie_doc_fiscal, numero_doc_fiscal, data_emissao, tipo_operacao, identificador_local_operacao, consumidor_final, indicador_presenca_comprador, "
					+ "processo_emissao, unidade_comercial, quantidade_comercial, valor_unitario, valor_total, unidade_tributavel, quantidade_tributavel, valor_unitario_tributavel, valor_total_produtos, "
					+ "valor_total_nfe, valor_pagamento, modalidade_frete, tipo_recebimento, indicador_ie_tomador, id_org, id_integracao, valor_total_fcp) values (" + id + ", 1, " + id + ", " + id
					+ ", 'AGUARDANDO_ENVIO', 'ATIVA', 'EM_PROCESSAMENTO', 1, " + id + ", " + id + ", '1', '315', now(), 1, 1, 1, 1, 0, 'UN', 1, 50, 50, 'UN', 1, 50, 50, 50, 50, 9, '01', 9, 1, '" + id + "', 2)");
			NotaFiscalConsumidorManager m = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalConsumidorManager.class);
			Usuario usuario = m.findById(Usuario.class, 1, null);
			NotaFiscalServicoGateway gateway = m.findById(NotaFiscalServicoGateway.class, id, usuario);
			// The configuration is inserted only when org 1 has none, so reruns share one
			// configuration row.
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(1);
			if (m.findByPrimaryKey(config, usuario) == null)
				m.insert(config, usuario);

			// its FCP of 2 is FCP, and none is FCP retained by substitution
			assertTrue(m.geraTx2(m.findById(NotaFiscalConsumidor.class, id, usuario), usuario).containsAll(List.of("vFCP_W04h=2.00", "vFCPST_W06a=0.00")));
			// The first call sends the note; the second, on a freshly loaded copy, queries it back
			// as authorised.
			m.processar(m.findById(NotaFiscalConsumidor.class, id, usuario), gateway, usuario, null);
			m.processar(m.findById(NotaFiscalConsumidor.class, id, usuario), gateway, usuario, null);
			// concat joins status and number, so one comparison covers both.
			assertEquals("AUTORIZADA 315", valor(banco, "select concat(nfe_status, ' ', numero_doc_fiscal) from tb_nota_fiscal_consumidor where id_nota_fiscal_consumidor = " + id));
			// The transaction carries the same status and number in its nfse columns, which shows
			// that authorisation reaches the linked transaction.
			assertEquals("AUTORIZADA 315", valor(banco, "select concat(nfse_status, ' ', nfse_numero) from tb_transacao where id_transacao = " + id));
		} finally {
			System.clearProperty("managersaas.url");
			managerSaas.stop(0);
			// Log rows go first and the state goes last, each row removed before the rows it
			// references.
			banco.execute("delete from tb_nota_fiscal_consumidor_log where id_nota_fiscal_consumidor = " + id);
			banco.execute("delete from tb_nota_fiscal_consumidor where id_nota_fiscal_consumidor = " + id);
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_nota_fiscal_produto where id_nota_fiscal_produto = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.execute("delete from tb_nota_fiscal_empresa where id_nota_fiscal_empresa = " + id);
			banco.execute("delete from tb_nota_fiscal_servico_gateway where id_nota_fiscal_servico_gateway = " + id);
			banco.execute("delete from tb_cidade where id_cidade = " + id);
			banco.execute("delete from tb_estado where id_estado = " + id);
			banco.closeConnection();
		}
	}

	/**
	 * Returns the first column of the first row as text, or null when the query finds no row.
	 */
	private static String valor(Transaction banco, String sql) throws Exception {
		try (ResultSet rs = banco.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
