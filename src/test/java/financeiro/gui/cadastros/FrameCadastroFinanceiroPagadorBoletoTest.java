/*
 * Builds in the database an account plan, a cost centre, a payer and a Banco do Brasil receiving
 * method, registers one receivable parcel, generates its boleto and checks its nosso número, bar
 * code free field and PDF, then opens the payer's screen and checks its parcel and boleto tables.
 * A financial configuration is inserted only when the organisation has none and is deleted
 * afterwards, with FinanceiroPerfil's configuration set back to null. The screens are built and
 * driven on the event thread, and their private tables are read by reflection through campo.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.manager.reports.ReportsManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.boleto.BoletoGeral;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.manager.BoletoManager;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;

import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A receivable of a payer gets its boleto of a Banco do Brasil carteira 17/019 method, with its bar
 * code and PDF, and the payer's financial screen, opened with the payer, lists the parcel and, the
 * parcel selected, its boleto. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroFinanceiroPagadorBoletoTest {

	/**
	 * Reads a private field of the payer screen by its name; a renamed field makes
	 * getDeclaredField throw and the test fail.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		Field f = FrameCadastroFinanceiroPagador.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	@Test
	void listaAParcelaEOBoletoGeradoParaEla() throws Exception {
		Usuario usuario = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Application.iniciarSessao(usuario);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// the financial configuration, as its screen saves it, when the organisation has none yet
		ConfiguracaoFinanceiro config = null;
		// config stays null when a configuration already exists, so the finally deletes only a row
		// inserted here and leaves an existing one alone.
		if (FinanceiroPerfil.getConfig() == null) {
			config = new ConfiguracaoFinanceiro();
			config.setId_org(1);
			config.setCasaDecimalEncargo(2);
			config.setMaximoDiasPermitidoRecebimentoFuturo(30);
			config = om.insert(config, usuario);
		}
		try {
			geraEListaOBoleto(usuario, om);
		} finally {
			if (config != null) {
				om.delete(config, usuario);
				// Puts FinanceiroPerfil back to the null configuration it had before the insert.
				FinanceiroPerfil.setConfigFinanceiro(null);
			}
		}
	}

	private void geraEListaOBoleto(Usuario usuario, ObjectManager om) throws Exception {

		PlanoConta pc = new PlanoConta();
		// nanoTime modulo 100_000_000 keeps at most eight digits, e.g. 123456789012345 gives
		// "89012345."; the plan and the cost centre share this code.
		String codigo = (System.nanoTime() % 100_000_000) + ".";
		pc.setDescricao("Mensalidades do teste de boleto");
		pc.setCodigo(codigo);
		pc.setOperacao("SOMA");
		pc.setTipoConta("A");
		pc.setStatus("ATIVO");
		pc.setIdCliente(1);
		pc = om.insert(pc, usuario);
		CentroCusto cc = new CentroCusto();
		cc.setDescricao("Centro do teste de boleto");
		cc.setCodigo(codigo);
		cc.setStatus("ATIVO");
		cc.setIdCliente(1);
		cc = om.insert(cc, usuario);
		Perfil pagador = new Perfil();
		// The nanoTime suffix gives each run's payer a different name.
		pagador.setNome("PAGADOR DO BOLETO " + System.nanoTime());
		pagador.setTipoPessoa("FISICA");
		pagador.setCpf("123.456.789-09");
		pagador.setIdCliente(1);
		pagador = om.insert(pagador, usuario);

		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setNome("BB 17/019 do teste");
		mr.setIdAgenciaConta(1);
		mr.setCedente("ESCOLA EXEMPLO");
		mr.setCodigoCedente("1234567");
		mr.setCarteira("17/019");
		mr.setSequencia1("000");
		mr.setSequencia2("1234567");
		mr.setSequencia5("019");
		mr.setClassNossoNumero("financeiro.boleto.emissao.BBNossoNumeroCarteira17Tipo1");
		mr.setClassDigitoVerificador("financeiro.boleto.emissao.BBDigitoVerificador");
		mr.setClassArquivoRemessa("financeiro.boleto.remessa.BBRemessa240");
		// The method goes in through its manager, with an empty list as the second argument.
		mr = FacadeFactoryLocal.newInstance(MetodoRecebimentoManager.class).insertNovoMetodoRecebimento(mr, new ArrayList<>(), usuario);

		// One parcel of 150.0 for the new payer; get(0) below needs the list to hold at least one.
		ArrayList<Transacao> parcelas = FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceber(pc, pagador, cc, null,
				"Mensalidade", 1, 150.0, Date.valueOf("2027-01-15"), Date.valueOf("2027-01-01"), usuario);
		Boleto boleto = FacadeFactoryLocal.newInstance(BoletoManager.class).criarBoleto(parcelas.get(0), new ArrayList<>(), mr, false, usuario);
		// Seventeen digits: the codigoCedente 1234567 followed by the ten digits 0000000001.
		assertEquals("12345670000000001", boleto.getNossoNumero());
		// the bar code's free field: six zeros, the 17-digit nosso número and the carteira 17
		assertEquals("000000" + "12345670000000001" + "17", boleto.getCodigoBarras().substring(19));
		// its PDF, as the boleto printer asks the reports for it
		Map<String, Object> parametros = new HashMap<>();
		// The ids are passed as a parenthesised list, e.g. boleto id 42 gives "(42)".
		parametros.put("P_BOLETOS", "(" + boleto.getIdBoleto() + ")");
		parametros.put("P_ID_USUARIO", "1");
		parametros.put("P_ID_ORG", "1");
		byte[] pdf = FacadeFactoryLocal.newInstance(ReportsManager.class).geraRelatorioPDFtoByte(BoletoGeral.class.getName(), parametros, usuario);
		// The first four bytes read as ISO-8859-1 must be the PDF header "%PDF"; any other report
		// output fails here.
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));

		// pagador is reassigned above, so the lambda needs this effectively final copy.
		Perfil selecionado = pagador;
		FrameCadastroFinanceiroPagador[] tela = new FrameCadastroFinanceiroPagador[1];
		// Building the screen with the payer and listing its parcels happen in one event-thread
		// task.
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroFinanceiroPagador(null, false, selecionado);
			tela[0].listarParcelas();
		});
		TableBase tbParcelas = (TableBase) campo(tela[0], "tbParcelas");
		// The payer is new, so its only parcel is the one just registered.
		assertEquals(1, tbParcelas.getDados().size());
		SwingUtilities.invokeAndWait(() -> {
			// The first row is selected before listarItens, so the boleto table is filled for that
			// parcel.
			tbParcelas.setRowSelectionInterval(0, 0);
			tela[0].listarItens();
		});
		// An empty task run with invokeAndWait lets any event-thread work queued by the selection
		// or the listing finish before tbBoletos is read.
		SwingUtilities.invokeAndWait(() -> { });
		ArrayList<?> boletos = ((TableBase) campo(tela[0], "tbBoletos")).getDados();
		assertEquals(1, boletos.size());
		// Compared by id, since the table holds its own Boleto objects.
		assertEquals(boleto.getIdBoleto(), ((Boleto) boletos.get(0)).getIdBoleto());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
