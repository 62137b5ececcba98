/*
 * Checks that the attachments screen for a gateway document lists only that document's
 * attachments. It inserts one gateway, two documents and three attachments straight through SQL
 * under keys derived from the clock. Two attachments belong to the first document and one belongs
 * to the second. The screen is opened for the first document on the Swing thread, and its private
 * table is read by reflection. The test compares the sorted statuses of the rows it finds. The
 * finally block deletes attachments, then documents, then the gateway, so child rows go before the
 * rows they reference, and then closes the connection.
 */
package financeiro.gui.cadastros.swa.pay.asaas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumentoAnexo;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The attachments screen of a gateway document lists that document's attachments, and only
 * them. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroPAYDocumentacaoAnexoTest {

	@Test
	void listaOsAnexosDoDocumento() throws Exception {
		// The base key is 960,000 plus a clock-derived offset, and the seed uses id, id+1 and
		// id+2. Repeated runs therefore tend to pick different keys rather than clash with rows
		// left by an earlier run.
		int id = 960_000 + (int) (System.nanoTime() % 20_000);
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		Transaction banco = DataModulo.newTransaction();
		try {
			// All inserts go through one Transaction, which the finally block reuses for cleanup
			// and then closes.
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, gateway, status) values (" + id + ", 'Asaas', 'ASAAS', 'ATIVO')");
			// Seeds two documents under the same gateway: id ("Contrato social") and id+1 ("RG").
			banco.execute("insert into tb_boleto_gateway_documento (id_boleto_gateway_documento, id_boleto_gateway, descricao, status) values ("
					+ id + ", " + id + ", 'Contrato social', 'PENDENTE'), (" + (id + 1) + ", " + id + ", 'RG', 'PENDENTE')");
			// Attachments id (APROVADO) and id+1 (INDEFERIDO) hang off document id, and attachment
			// id+2 (PENDENTE) hangs off document id+1. The screen for document id should show the
			// first two and leave out the third.
			banco.execute("insert into tb_boleto_gateway_documento_anexo (id_boleto_gateway_documento_anexo, id_boleto_gateway_documento, asaas_fileid, status) values ("
					+ id + ", " + id + ", 'f1', 'APROVADO'), (" + (id + 1) + ", " + id + ", 'f2', 'INDEFERIDO'), (" + (id + 2) + ", " + (id + 1) + ", 'f3', 'PENDENTE')");
			// The gateway and document are built in memory with just their keys and a description,
			// and are not loaded back from the database; only the keys tie them to the seeded
			// rows.
			BoletoGateway gateway = new BoletoGateway();
			gateway.setIdBoletoGateway(id);
			BoletoGatewayDocumento documento = new BoletoGatewayDocumento();
			documento.setIdBoletoGatewayDocumento(id);
			documento.setIdBoletoGateway(id);
			documento.setDescricao("Contrato social");

			// A one-element array lets the lambda hand the screen it creates back to the test
			// thread.
			FrameCadastroPAYDocumentacaoAnexo[] tela = new FrameCadastroPAYDocumentacaoAnexo[1];
			// invokeAndWait builds the screen on the Swing thread and returns only once the
			// constructor has finished.
			SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroPAYDocumentacaoAnexo(null, documento, gateway));
			// tbAnexos is private, so reflection opens it to read the rows the screen loaded.
			Field f = FrameCadastroPAYDocumentacaoAnexo.class.getDeclaredField("tbAnexos");
			f.setAccessible(true);
			ArrayList<String> status = new ArrayList<String>();
			for (Object anexo : ((TableBase) f.get(tela[0])).getDados())
				status.add(((BoletoGatewayDocumentoAnexo) anexo).getStatus());
			// Sorting makes the check independent of the order in which the table returns rows.
			status.sort(null);
			// PENDENTE belongs to the other document, so its absence is what proves the filter by
			// document.
			assertEquals("[APROVADO, INDEFERIDO]", status.toString());
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			// Deletes by both document keys so the third attachment, under id+1, is removed as
			// well.
			banco.execute("delete from tb_boleto_gateway_documento_anexo where id_boleto_gateway_documento in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_boleto_gateway_documento where id_boleto_gateway = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.closeConnection();
		}
	}
}
