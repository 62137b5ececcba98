/*
 * Checks that a consumer note the service cannot authorise stays awaiting discard. It inserts a
 * whole chain of rows under one id: state, city, gateway, company, customer, product, an open
 * transaction and the note. It then builds the ordered consumer sending thread directly for that
 * company id and starts it. After polling for the expected status, it waits longer and checks the
 * status has not moved on. The finally block stops the thread before stopping the stub and
 * deleting the rows, so the thread is no longer working on the rows being removed.
 */
package financeiro.nfse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import servicos.ManagerSaas;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (usuário 1, organização 1). A
 * consumer NF-e dated after the day it is authorised, of a ManagerSaaS gateway against the
 * replacement of stubs/servicos: the thread sends it, the authorisation is rejected and the
 * discard refused, and the note is left awaiting discard, not closed as cancelled once its
 * attempts run out.
 */
class ThreadNotaFiscalConsumidorEnvioOrdenadoTest {

	@Test
	void notaRejeitadaAguardaDescarte() throws Exception {
		// Same scheme as the service test with a 970000 base, giving 961001 to 978999 and so never
		// colliding with that test's 981001 to 998999.
		int id = 970_000 + (int) (System.nanoTime() % 9_000);
		HttpServer managerSaas = ManagerSaas.iniciar(0);
		System.setProperty("managersaas.url", "http://localhost:" + managerSaas.getAddress().getPort());
		Transaction banco = DataModulo.newTransaction();
		// Only the id is set on the company bean, and that is all the thread is given to find the
		// company's notes.
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		empresa.setIdNotaFiscalEmpresa(id);
		// Built before the try so the finally block can always stop it, even if an insert fails.
		ThreadNotaFiscalConsumidorEnvioOrdenado thread = new ThreadNotaFiscalConsumidorEnvioOrdenado(empresa);
		try {
			// Unlike the service test, the state row here carries a codigo_inep.
			banco.execute("insert into tb_estado (id_estado, descricao, sigla, codigo_inep) values (" + id + ", 'Paraná', 'PR', '41')");
			banco.execute("insert into tb_cidade (id_cidade, descricao, codigo_ibge, id_estado) values (" + id + ", 'Curitiba', '4106902', " + id + ")");
			// No processing server is set, because the thread is built directly here and not
			// started by the factory.
			banco.execute("insert into tb_nota_fiscal_servico_gateway (id_nota_fiscal_servico_gateway, gateway, ambiente, status, descricao, saas_usuario, saas_senha, saas_grupo, quantidade_tentativas_para_rejeicao) values ("
					+ id + ", 'MANAGER_SAAS', 'HOMOLOGACAO', 'ATIVO', 'NF-e', '" + ManagerSaas.USUARIO + "', '" + ManagerSaas.SENHA + "', 'Lojas', 3)");
			banco.execute("insert into tb_nota_fiscal_empresa (id_nota_fiscal_empresa, descricao, nome_comercial, cnpj, email, id_cidade_prestacao, id_nota_fiscal_servico_gateway, status, inscricao_estadual, "
					+ "logradouro, numero, bairro, cep, codigo_regime_tributario, regime_especial_tributacao) values (" + id + ", 'Loja', 'Loja Ltda', '11.444.777/0001-61', 'loja@mail.com', " + id + ", " + id
					+ ", 'ATIVO', '123', 'Rua A', '1', 'Centro', '80020000', '1', 1)");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, cep, logradouro, numero, bairro, id_cidade, id_cliente, status, fone) values (" + id
					+ ", 'Ana', 'FISICA', '52998224725', 'ana@mail.com', '80010000', 'Rua B', '2', 'Centro', " + id + ", 1, 'ATIVO', '4133334444')");
			banco.execute("insert into tb_nota_fiscal_produto (id_nota_fiscal_produto, descricao, id_nota_fiscal_empresa, origem_mercadoria, codigo_ncm, tributacao_icms, codigo_produto, codigo_cfop, "
					+ "aliquota_icms, codigo_situacao_pis, aliquota_pis, codigo_situacao_cofins, aliquota_cofins, natureza_operacao, indicador_escala_relevante, status) values (" + id + ", 'Apostila', " + id
					+ ", 0, '49019900', '102', 'P1', '5102', 0, '07', 0, '07', 0, 'Venda', 'S', 'ATIVO')");
			banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, operacao, status, situacao, valor, valor_original) values (" + id + ", 1, " + id + ", '+', 'ATIVO', 'ABERTO', 50, 50)");
			// data_emissao is now() plus two days, so the note is dated after the day the service
			// handles it, which is the condition the service rejects.
			banco.execute("insert into tb_nota_fiscal_consumidor (id_nota_fiscal_consumidor, id_usuario_emissao, id_nota_fiscal_produto, id_transacao, nfe_status, situacao, status_processamento, processando, "
					+ "id_nota_fiscal_empresa, id_perfil_tomador, serie_doc_fiscal, numero_doc_fiscal, data_emissao, tipo_operacao, identificador_local_operacao, consumidor_final, indicador_presenca_comprador, "
					+ "processo_emissao, unidade_comercial, quantidade_comercial, valor_unitario, valor_total, unidade_tributavel, quantidade_tributavel, valor_unitario_tributavel, valor_total_produtos, "
					+ "valor_total_nfe, valor_pagamento, modalidade_frete, tipo_recebimento, indicador_ie_tomador, id_org, id_integracao) values (" + id + ", 1, " + id + ", " + id
					+ ", 'AGUARDANDO_ENVIO', 'ATIVA', 'EM_PROCESSAMENTO', 1, " + id + ", " + id + ", '1', '316', now() + interval 2 day, 1, 1, 1, 1, 0, 'UN', 1, 50, 50, 'UN', 1, 50, 50, 50, 50, 9, '01', 9, 1, '" + id + "')");
			// Started only after every row is committed, so the thread's first read finds the
			// note.
			thread.start();
			String sql = "select nfe_status from tb_nota_fiscal_consumidor where id_nota_fiscal_consumidor = " + id;
			// Waits up to 40 seconds, one per try, for the note to reach AGUARDANDO_DESCARTE.
			for (int i = 0; i < 40 && !"AGUARDANDO_DESCARTE".equals(valor(banco, sql)); i++)
				Thread.sleep(1000);
			// The extra 25 seconds give the thread time for further attempts. The check after it
			// proves the status was not changed once those attempts run out.
			Thread.sleep(25_000);
			assertEquals("AGUARDANDO_DESCARTE", valor(banco, sql));
		} finally {
			// shutdown, interrupt and a join of up to 30 seconds stop the thread before its rows
			// are deleted.
			thread.shutdown();
			thread.interrupt();
			thread.join(30_000);
			System.clearProperty("managersaas.url");
			managerSaas.stop(0);
			// The log rows and the note are deleted before the transaction, product, customer,
			// company, gateway, city and state they point to.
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

	private static String valor(Transaction banco, String sql) throws Exception {
		try (ResultSet rs = banco.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
