/*
 * Runs a consumer NF-e through a stub ManagerSaaS HTTP server, from the first send to a correction
 * letter. SQL inserts create the fixture rows (state, city, gateway, company, taker, the note and
 * its single product) under one clock-derived id, and the finally block uses the same id for
 * cleanup. The manager builds the tx2 lines, is called to process twice, downloads the PDF and
 * transmits a correction letter. Each step is checked on the reloaded note or with a direct query
 * through the helper at the end. The same processar call is expected to send first and authorise
 * second, so the two calls keep their order.
 */
package financeiro.manager.impl.nfse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import financeiro.manager.nfse.NotaFiscalConsumidorAvulsaManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorCartaCorrecao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import servicos.ManagerSaas;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (usuário 1, organização 1). A
 * consumer NF-e of a ManagerSaaS gateway against the replacement of stubs/servicos, as the
 * consumer-nota screens drive it: its tx2 gives its FCP of 2 as FCP and none as FCP retained by
 * substitution, processing sends it, processing again brings it back authorised
 * with its access key, its PDF comes through the link the service gives, and a correction letter
 * is registered with its protocol.
 */
class NotaFiscalConsumidorAvulsaManagerImplTest {

	@Test
	void processaImprimeERegistraCartaDeCorrecao() throws Exception {
		// Ids fall in a band of 9,000 above 970,000, and every fixture row reuses the same id, so
		// one value identifies all of them in the cleanup.
		int id = 970_000 + (int) (System.nanoTime() % 9_000);
		// Port 0 binds any free port; the property below hands the port actually bound to the code
		// under test.
		HttpServer managerSaas = ManagerSaas.iniciar(0);
		System.setProperty("managersaas.url", "http://localhost:" + managerSaas.getAddress().getPort());
		// One connection inserts the fixtures, reads the results and deletes everything at the
		// end; closing it is the last cleanup step.
		Transaction banco = DataModulo.newTransaction();
		try {
			// Its codigo_inep '41' becomes the first two digits of the access key checked below.
			banco.execute("insert into tb_estado (id_estado, descricao, sigla, codigo_inep) values (" + id + ", 'Paraná', 'PR', '41')");
			banco.execute("insert into tb_cidade (id_cidade, descricao, codigo_ibge, id_estado) values (" + id + ", 'Curitiba', '4106902', " + id + ")");
			banco.execute("insert into tb_nota_fiscal_servico_gateway (id_nota_fiscal_servico_gateway, gateway, ambiente, status, descricao, saas_usuario, saas_senha, saas_grupo) values (" + id
					+ ", 'MANAGER_SAAS', 'HOMOLOGACAO', 'ATIVO', 'NF-e', '" + ManagerSaas.USUARIO + "', '" + ManagerSaas.SENHA + "', 'Lojas')");
			// The CNPJ's fourteen digits, without punctuation, appear at positions 6 to 19 of the
			// access key.
			banco.execute("insert into tb_nota_fiscal_empresa (id_nota_fiscal_empresa, descricao, nome_comercial, cnpj, email, id_cidade_prestacao, id_nota_fiscal_servico_gateway, status, inscricao_estadual, "
					+ "logradouro, numero, bairro, cep, codigo_regime_tributario, regime_especial_tributacao) values (" + id + ", 'Loja', 'Loja Ltda', '11.444.777/0001-61', 'loja@mail.com', " + id + ", " + id
					+ ", 'ATIVO', '123', 'Rua A', '1', 'Centro', '80020000', '1', 1)");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, cep, logradouro, numero, bairro, id_cidade, id_cliente, status, fone) values (" + id
					+ ", 'Ana', 'FISICA', '52998224725', 'ana@mail.com', '80010000', 'Rua B', '2', 'Centro', " + id + ", 1, 'ATIVO', '4133334444')");
			// Series '1' and number '314' reappear zero-padded in the key as 001 and 000000314.
			// valor_total_fcp is 2 and both FCP-retido columns are 0, the values the tx2 assertion
			// looks for. AGUARDANDO_ENVIO is the status that processing starts from.
			banco.execute("insert into tb_nota_fiscal_consumidor_avulsa (id_nota_fiscal_consumidor_avulsa, id_usuario_emissao, nfe_status, situacao, status_processamento, processando, id_nota_fiscal_empresa, "
					+ "id_perfil_tomador, serie_doc_fiscal, numero_doc_fiscal, data_emissao, valor_total_produtos, valor_total_nfe, valor_pagamento, base_calculo_icms, valor_total_icms, "
					+ "valor_total_icms_desonerado, valor_total_fcp, base_calculo_icmsst, valor_total_icmsst, valor_total_fcp_retido_sub_tributaria, valor_total_fcp_retido_ant_sub_tributaria, "
					+ "valor_total_frete, valor_total_seguro, valor_total_desconto, valor_total_ii, valor_total_ipi, valor_total_ipi_devolvido, valor_total_pis, valor_total_cofins, "
					+ "valor_total_outras_despesas, id_org, id_integracao, natureza_operacao, tipo_operacao, finalidade_nfe, consumidor_final, indicador_presenca_comprador, processo_emissao, "
					+ "modalidade_frete, tipo_recebimento, identificador_local_operacao, indicador_ie_tomador, codigo_pais) values (" + id + ", 1, 'AGUARDANDO_ENVIO', 'ATIVA', 'EM_PROCESSAMENTO', 1, "
					+ id + ", " + id + ", '1', '314', now(), 50, 50, 50, 0,0,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0, 1, '" + id + "', 'Venda', 1, 1, 1, 1, 0, 9, '01', 1, 9, '1058')");
			banco.execute("insert into tb_nota_fiscal_produto_avulsa (id_nota_fiscal_produto_avulsa, id_nota_fiscal_consumidor_avulsa, descricao, codigo_produto, codigo_ncm, codigo_cfop, unidade_comercial, "
					+ "unidade_tributavel, quantidade_comercial, quantidade_tributavel, valor_unitario_tributavel, valor_total, origem_mercadoria, tributacao_icms, codigo_situacao_pis, codigo_situacao_cofins, "
					+ "valor_base_calculo_icms, valor_icms, valor_icms_desonerado, valor_base_calculo_pis, valor_pis, valor_base_calculo_cofins, valor_cofins, valor_base_calculo_ipi, aliquota_ipi, valor_ipi, "
					+ "aliquota_icms, aliquota_pis, aliquota_cofins, indicador_escala_relevante) values (" + id + ", " + id + ", 'Apostila', 'P1', '49019900', '5102', 'UN', 'UN', 1, 1, 50, 50, 0, '102', "
					+ "'07', '07', 0,0,0,0,0,0,0,0,0,0,0,0,0, 'S')");
			NotaFiscalConsumidorAvulsaManager m = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalConsumidorAvulsaManager.class);
			// User 1 is read without a user argument and then passed to every later call.
			Usuario usuario = m.findById(Usuario.class, 1, null);
			NotaFiscalServicoGateway gateway = m.findById(NotaFiscalServicoGateway.class, id, usuario);

			// tx2 prints amounts with two decimals, so the stored FCP of 2 shows as 2.00 and the
			// zero substitution FCP as 0.00.
			assertTrue(m.geraTx2(m.findById(NotaFiscalConsumidorAvulsa.class, id, usuario), usuario).containsAll(List.of("vFCP_W04h=2.00", "vFCPST_W06a=0.00")));
			m.processar(m.findById(NotaFiscalConsumidorAvulsa.class, id, usuario), gateway, usuario, null);
			// The status is read straight from the table rather than through the manager, so it
			// shows what the first call stored.
			assertEquals("ENVIADA", valor(banco, "select nfe_status from tb_nota_fiscal_consumidor_avulsa where id_nota_fiscal_consumidor_avulsa = " + id));
			// The note is loaded again so that the second call starts from the ENVIADA state
			// stored by the first.
			m.processar(m.findById(NotaFiscalConsumidorAvulsa.class, id, usuario), gateway, usuario, null);
			NotaFiscalConsumidorAvulsa nota = m.findById(NotaFiscalConsumidorAvulsa.class, id, usuario);
			assertEquals("AUTORIZADA", nota.getNfeStatus());
			assertEquals("314", nota.getNumeroDocFiscal());
			String chave = nota.getCodigoChaveAcesso();
			// This is the layout of a 44-digit NF-e key: state 41, four digits of year and month,
			// the CNPJ, model 55, series 001, number 000000314 and emission type 1. The last nine
			// digits hold the random code and the check digit.
			assertTrue(chave.matches("41\\d{4}11444777000161550010000003141\\d{9}"), chave);
			int soma = 0;
			// The modulo-11 check digit walks leftwards from index 42 with weights cycling 2
			// through 9. Index 42 gets weight 2, index 35 gets 9, and index 34 starts again at 2.
			for (int i = 42, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
				soma += (chave.charAt(i) - '0') * peso;
			}
			// A remainder of 0 or 1 gives digit 0; any other remainder gives 11 minus it. For
			// example, a sum of 300 leaves 300 % 11 = 3, so the last digit must be 8.
			assertEquals(soma % 11 < 2 ? 0 : 11 - soma % 11, chave.charAt(43) - '0');

			RMIFile pdf = m.downloadPDF(nota, gateway, usuario, false);
			// ISO-8859-1 maps each byte to exactly one char, so the header bytes compare as text
			// without decoding errors.
			assertTrue(new String(pdf.getContent(), "ISO-8859-1").startsWith("%PDF"));

			// The correction letter, with sequence 1, takes the fixture id so the cleanup can
			// delete it by that id.
			banco.execute("insert into tb_nota_fiscal_consumidor_carta_correcao (id_nota_fiscal_consumidor_carta_correcao, id_nota_fiscal_consumidor_avulsa, data_registro, texto, sequencia) values ("
					+ id + ", " + id + ", now(), 'Corrige a descricao do produto', 1)");
			m.transmitirCarta(nota, m.findById(NotaFiscalConsumidorCartaCorrecao.class, id, usuario), usuario);
			// The return message stored on the letter row shows that the stub's answer to the
			// event was recorded.
			assertEquals("Autorizada. Evento registrado e vinculado a NF-e",
					valor(banco, "select mensagem_retorno from tb_nota_fiscal_consumidor_carta_correcao where id_nota_fiscal_consumidor_carta_correcao = " + id));
		} finally {
			// The property and the server are undone before the deletes, so they are undone even
			// if a delete throws.
			System.clearProperty("managersaas.url");
			managerSaas.stop(0);
			// Deletes run from the log and the letter down to the state, removing each row before
			// the rows it references.
			banco.execute("delete from tb_nota_fiscal_consumidor_avulsa_log where id_nota_fiscal_consumidor_avulsa = " + id);
			banco.execute("delete from tb_nota_fiscal_consumidor_carta_correcao where id_nota_fiscal_consumidor_carta_correcao = " + id);
			banco.execute("delete from tb_nota_fiscal_produto_avulsa where id_nota_fiscal_produto_avulsa = " + id);
			banco.execute("delete from tb_nota_fiscal_consumidor_avulsa where id_nota_fiscal_consumidor_avulsa = " + id);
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
