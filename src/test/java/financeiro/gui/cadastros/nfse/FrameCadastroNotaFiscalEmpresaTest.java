/*
 * Drives the NFS-e company screens end to end against the database. Before each test, a fresh
 * estado, cidade and gateway are inserted; after each test, the gateway is deleted. One test saves
 * a new company through the form. Another opens a company's RPS series and links one of them to an
 * organização. A third refuses a blank service and then edits the saved service without a second
 * row, and a fourth shows only the company's own partners. Reflection reaches private fields,
 * clicks are queued on the event thread, and DialogCloser.aguarda waits for windows and messages.
 */
package financeiro.gui.cadastros.nfse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.gui.components.panel.PanelEdit;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.basicos.Cidade;
import base.persistencia.tables.basicos.Estado;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.security.Session;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalEmpresaSerie;
import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalEmpresaSerieOrganizacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaOrg;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSocio;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerieOrg;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * NFS-e companies, their services and RPS series, through their screens: the framework validates
 * the fields before it copies them into the record, and a required field left empty stops the
 * saving; a saved service is shown as saved, so that Editar and Salvar update it; a screen's
 * components are built in its super() constructor; a série is linked to an organização of its empresa, listed with its code. Needs the MariaDB of .ci/run and a display.
 */
class FrameCadastroNotaFiscalEmpresaTest {

	/**
	 * Messages are passed to each DialogCloser.aguarda call; the assertions read what ended up
	 * here.
	 */
	private final List<String> mensagens = new ArrayList<String>();

	/**
	 * nanoTime modulo 100_000_000 is added to names and CNPJs, so repeated runs do not collide.
	 */
	private final long numero = System.nanoTime() % 100_000_000;

	private Cidade cidade;

	private NotaFiscalServicoGateway gateway;

	/**
	 * This walks from the runtime class up through its superclasses until one declares the field;
	 * the empty catch moves on to the parent. A name that no class declares ends in a
	 * NullPointerException once the walk passes Object.
	 */
	private static Object campo(Object tela, String nome) {
		for (Class<?> c = tela.getClass(); ; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(nome);
				f.setAccessible(true);
				return f.get(tela);
			} catch (ReflectiveOperationException e) {
			}
	}

	/**
	 * Only the first column of the first row is returned, and rs.next() is not checked. Callers
	 * therefore use aggregate queries, which always return one row.
	 */
	private static String consulta(String sql, Object... parametros) throws Exception {
		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery(sql, Arrays.asList(parametros))) {
			rs.next();
			return rs.getString(1);
		} finally {
			trx.closeConnection();
		}
	}

	private void clica(Window tela, String botao) throws Exception {
		// invokeLater keeps the test thread free when the click opens a modal dialog.
		SwingUtilities.invokeLater(((JButton) campo(tela, botao))::doClick);
		// The empty task returns once the queue reaches it: either after the click has run, or
		// while a modal dialog opened by the click pumps events.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@BeforeEach
	void dados() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// The estado is inserted on its own first, because the cidade needs its id before cidade
		// and gateway are inserted together.
		Estado estado = new Estado();
		estado.setDescricao("Paraná");
		estado.setSigla("PR");
		om.insert(estado, Session.getUsuario());
		cidade = new Cidade();
		cidade.setDescricao("Maringá " + numero);
		cidade.setCodigoIbge("4115200");
		cidade.setIdEstado(estado.getIdEstado());
		gateway = new NotaFiscalServicoGateway();
		gateway.setDescricao("Manager SaaS " + numero);
		gateway.setGateway(GatewayNotaFiscal.MANAGER_SAAS);
		gateway.setStatus(Status.ATIVO);
		gateway.setEnvioSequencial(0);
		om.insert(Arrays.asList(cidade, gateway), Session.getUsuario());
	}

	/** The gateway goes, so that the next tests find only theirs (the NF-e code takes the first). */
	@AfterEach
	void removeGateway() throws Exception {
		Transaction trx = DataModulo.newTransaction();
		try {
			// Only the gateway row is deleted; the cidade, estado and companies stay in the
			// database.
			trx.execute("delete from tb_nota_fiscal_servico_gateway where id_nota_fiscal_servico_gateway = " + gateway.getIdNotaFiscalServicoGateway());
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	void salvaUmaEmpresaNovaDoManagerSaaS() throws Exception {
		// Adding 10_000_000_000_000 gives a 14-digit CNPJ; numero 45678901, for example, yields
		// "10000045678901".
		String cnpj = String.valueOf(10_000_000_000_000L + numero);
		FrameCadastroNotaFiscalEmpresa tela = new FrameCadastroNotaFiscalEmpresa(null, false);
		// Novo puts the screen into new-record mode before any field is filled.
		clica(tela, "btInsert");
		// The fields are filled on the event thread; the date, combos and LOVs cover the required
		// fields, so the save is not stopped.
		SwingUtilities.invokeAndWait(() -> {
			((TextField) campo(tela, "tfCnpj")).setValue(cnpj);
			((TextField) campo(tela, "tfNomeComercial")).setValue("Escola " + numero);
			((Combo) campo(tela, "cbProdutoServico")).setValue("2");
			((ObjectLov) campo(tela, "tfNotaFiscalServicoGateway")).setValue(gateway.getIdNotaFiscalServicoGateway());
			((ObjectLov) campo(tela, "tfIdCidadePrestacao")).setValue(cidade.getIdCidade());
			((jdaap.gui.components.data.SQLData) campo(tela, "tfDataVencimentoCertificado")).setValue(Date.valueOf("2031-12-31"));
			((TextField) campo(tela, "tfInscricaoMunicipal")).setValue("12345");
			((TextField) campo(tela, "tfNumero")).setValue("100");
			((TextField) campo(tela, "tfLogradouro")).setValue("Av. Brasil");
			((TextField) campo(tela, "tfBairro")).setValue("Centro");
			((TextField) campo(tela, "tfCep")).setValue("87013000");
			((ComboInt) campo(tela, "cbIncentivadorCultural")).setValue(2);
			((ComboInt) campo(tela, "cbOptanteSimplesNacional")).setValue(2);
			((Combo) campo(tela, "tfConsiderarComoValorDaNotaFiscal")).setValue("TRANSACAO_VALOR");
			((Combo) campo(tela, "tfSituacaoTransacaoParaNotaFiscal")).setValue("SOMENTE_RECEBIDAS");
			((TextField) campo(tela, "tftipoRps")).setValue("1");
			((Combo) campo(tela, "cbStatus")).setValue("ATIVO");
		});
		clica(tela, "btSalvar");
		// This waits until some dialog message has arrived, which must be the success message and
		// nothing else.
		DialogCloser.aguarda(mensagens, () -> !mensagens.isEmpty());
		assertEquals(List.of("As Configurações da empresa foram salvas com sucesso!"), mensagens);
		// concat of count and max date reads "1 2031-12-31" only if exactly one row has this CNPJ
		// and the certificate date was stored.
		assertEquals("1 2031-12-31", consulta("select concat(count(*), ' ', max(data_vencimento_certificado)) from tb_nota_fiscal_empresa where cnpj = ?", cnpj));
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	private NotaFiscalEmpresa empresa(String nome) throws Exception {
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		// The 20_000_000_000_000 base keeps these CNPJs apart from the ones saved through the
		// form.
		empresa.setCnpj(String.valueOf(20_000_000_000_000L + numero));
		empresa.setNomeComercial(nome + " " + numero);
		empresa.setIdCidadePrestacao(cidade.getIdCidade());
		empresa.setIdNotaFiscalServicoGateway(gateway.getIdNotaFiscalServicoGateway());
		FacadeFactoryLocal.newInstance(ObjectManager.class).insert(empresa, Session.getUsuario());
		return empresa;
	}

	@Test
	void abreAsSeriesRpsDaEmpresaComSuaSerie() throws Exception {
		NotaFiscalEmpresa empresa = empresa("Faculdade");
		NotaFiscalEmpresaSerie serie = new NotaFiscalEmpresaSerie();
		serie.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
		serie.setSerie("A1");
		serie.setNumero(1);
		// The série is saved as active and as the default (padrao 1).
		serie.setPadrao(1);
		serie.setStatus(Status.ATIVO);
		FacadeFactoryLocal.newInstance(ObjectManager.class).insert(serie, Session.getUsuario());
		NotaFiscalEmpresaOrg org = new NotaFiscalEmpresaOrg();
		org.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
		// Organização 1 is the one the picker must later list under Código Org.
		org.setIdOrg(1);
		FacadeFactoryLocal.newInstance(ObjectManager.class).insert(org, Session.getUsuario());
		FrameConsultaNotaFiscalEmpresaSerie[] tela = new FrameConsultaNotaFiscalEmpresaSerie[1];
		// The frame is built inside invokeLater and stored into the array, so aguarda can poll
		// until the constructor has finished without blocking on any dialog it raises.
		SwingUtilities.invokeLater(() -> new jdaap.gui.FrameConfig(tela[0] = new FrameConsultaNotaFiscalEmpresaSerie(null, false, empresa)));
		DialogCloser.aguarda(mensagens, () -> tela[0] != null);
		// An empty list means no dialog came up while the screen was opening.
		assertEquals(List.of(), mensagens);
		PanelEdit seriesEmpresa = (PanelEdit) campo(tela[0], "panelSeriesEmpresa");
		// Only the inserted série belongs to this fresh company, so exactly one row is expected.
		ArrayList<?> series = seriesEmpresa.getTable().getDados();
		assertEquals(1, series.size());
		assertEquals("A1", ((NotaFiscalEmpresaSerie) series.get(0)).getSerie());
		// the list shows its rows, not a strip of a few pixels
		assertTrue(seriesEmpresa.getTable().getParent().getHeight() >= 3 * seriesEmpresa.getTable().getRowHeight(), seriesEmpresa.getTable().getParent().getSize().toString());

		// NFSe - Organizações da Série RPS > Adicionar, choosing the empresa's organização
		PanelEdit seriesOrg = (PanelEdit) campo(tela[0], "panelSeriesOrg");
		// A série row must be selected before adicionar, since the organização is linked to the
		// selected série.
		SwingUtilities.invokeAndWait(() -> seriesEmpresa.getTable().setRowSelectionInterval(0, 0));
		// adicionar opens the picker window, so it is queued rather than waited on.
		SwingUtilities.invokeLater(seriesOrg::adicionar);
		Window[] orgs = new Window[1];
		// This polls the open windows until a showing organização picker appears, keeping it in
		// the array.
		DialogCloser.aguarda(mensagens, () -> (orgs[0] = Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameConsultaNotaFiscalEmpresaSerieOrganizacao && w.isShowing()).findFirst().orElse(null)) != null);
		TableBase achadas = ((FrameConsultaNotaFiscalEmpresaSerieOrganizacao) orgs[0]).getFramePesquisa().getTable();
		// The column is found by its header, and its first row must hold the organização id 1.
		assertEquals(1, achadas.getValueAt(0, achadas.getColumnModel().getColumnIndex("Código Org.")));
		SwingUtilities.invokeAndWait(() -> achadas.setRowSelectionInterval(0, 0));
		clica(orgs[0], "btSelecionar");
		// This waits until the série's organização list has a row, which happens only after the
		// choice was saved and reloaded.
		DialogCloser.aguarda(mensagens, () -> !seriesOrg.getTable().getDados().isEmpty());
		assertEquals(List.of(), mensagens);
		// group_concat lists every linked organização, so "1" means exactly one link, to
		// organização 1.
		assertEquals("1", consulta("select group_concat(id_org) from tb_nota_fiscal_empresa_serie_org where id_nota_fiscal_empresa_serie = ?", serie.getIdNotaFiscalEmpresaSerie()));
		assertEquals(1, ((NotaFiscalEmpresaSerieOrg) seriesOrg.getTable().getDados().get(0)).getIdOrg());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}

	@Test
	void recusaOServicoEmBrancoEEditaOSalvoSemDuplicar() throws Exception {
		NotaFiscalEmpresa empresa = empresa("Colégio");
		// coalesce turns the missing description into an empty string, so a company with no
		// services reads "0 ".
		String servicos = "select concat(count(*), ' ', coalesce(max(descricao), '')) from tb_nota_fiscal_servico where id_nota_fiscal_empresa = ?";
		FrameCadastroNotaFiscalEmpresa tela = new FrameCadastroNotaFiscalEmpresa(null, false);
		// resultConsulta loads the company into the screen, and the added service belongs to it.
		SwingUtilities.invokeAndWait(() -> tela.resultConsulta(empresa));
		SwingUtilities.invokeLater(tela::adicionarServico);
		FrameCadastroNotaFiscalServico[] servico = new FrameCadastroNotaFiscalServico[1];
		// The service window is found among the showing windows, just as the organização picker is
		// above.
		DialogCloser.aguarda(mensagens, () -> (servico[0] = (FrameCadastroNotaFiscalServico) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameCadastroNotaFiscalServico && w.isShowing()).findFirst().orElse(null)) != null);
		// Salvar is clicked with every field blank.
		clica(servico[0], "btSalvar");
		DialogCloser.aguarda(mensagens, () -> !mensagens.isEmpty());
		// Only the description message appears, so validation stops the save at that field.
		assertEquals(List.of("Informe a Descrição"), mensagens);
		// No row was written for the refused save.
		assertEquals("0 ", consulta(servicos, empresa.getIdNotaFiscalEmpresa()));

		// The messages are cleared, so later assertions only see what the next saves produce.
		mensagens.clear();
		SwingUtilities.invokeAndWait(() -> {
			((TextField) campo(servico[0], "tfDescricao")).setValue("Mensalidade");
			((TextField) campo(servico[0], "tfformatoDiscriminacaoServico")).setValue("#DESCRICAO_SERVICO");
			((Combo) campo(servico[0], "cbStatus")).setValue("ATIVO");
		});
		JButton salvar = (JButton) campo(servico[0], "btSalvar");
		clica(servico[0], "btSalvar");
		// Salvar turns disabled when the save finishes and the screen leaves edit mode, which is
		// the signal this wait uses.
		DialogCloser.aguarda(mensagens, () -> !salvar.isEnabled());
		assertEquals("1 Mensalidade", consulta(servicos, empresa.getIdNotaFiscalEmpresa()));
		// The id field must show the stored row's id, so the screen treats the service as saved
		// and the next Salvar updates it.
		assertEquals(consulta("select id_nota_fiscal_servico from tb_nota_fiscal_servico where id_nota_fiscal_empresa = ?", empresa.getIdNotaFiscalEmpresa()),
				String.valueOf(((IntTextField) campo(servico[0], "tfIdNotaFiscalServico")).getValue()));

		// Editar re-enables the fields of the saved service.
		clica(servico[0], "btEditar");
		SwingUtilities.invokeAndWait(() -> ((TextField) campo(servico[0], "tfDescricao")).setValue("Mensalidade escolar"));
		clica(servico[0], "btSalvar");
		DialogCloser.aguarda(mensagens, () -> !salvar.isEnabled());
		assertEquals(List.of(), mensagens);
		// Still one row, now carrying the new description: the edit updated the row instead of
		// inserting a second one.
		assertEquals("1 Mensalidade escolar", consulta(servicos, empresa.getIdNotaFiscalEmpresa()));
		// Back in view mode, the description is locked again and Editar is available.
		assertFalse(((TextField) campo(servico[0], "tfDescricao")).isEnabled());
		assertTrue(((JButton) campo(servico[0], "btEditar")).isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			servico[0].dispose();
			tela.dispose();
		});
	}

	@Test
	void mostraNaAbaSociosSoOsSociosDaEmpresa() throws Exception {
		NotaFiscalEmpresa empresa = empresa("Instituto");
		NotaFiscalEmpresaSocio socio = new NotaFiscalEmpresaSocio();
		socio.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
		socio.setNome("Sócio " + numero);
		socio.setPercentual(100.0);
		FacadeFactoryLocal.newInstance(ObjectManager.class).insert(socio, Session.getUsuario());
		FrameCadastroNotaFiscalEmpresa tela = new FrameCadastroNotaFiscalEmpresa(null, false);
		SwingUtilities.invokeAndWait(() -> tela.resultConsulta(empresa));
		TableBase socios = (TableBase) campo(tela, "tableSocios");
		// The partners table must sit inside a tab pane that has a tab titled Sócios.
		JTabbedPane abas = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, socios);
		assertTrue(abas != null && abas.indexOfTab("Sócios") >= 0, "the partners are on a tab of the screen");
		// Only the partner inserted for this company is listed, compared by id.
		assertEquals(List.of(socio.getIdNotaFiscalEmpresaSocio()), socios.getDados().stream().map(s -> ((NotaFiscalEmpresaSocio) s).getIdNotaFiscalEmpresaSocio()).toList());

		// Novo: a company not yet saved has no partners
		clica(tela, "btInsert");
		assertEquals(List.of(), socios.getDados());
		SwingUtilities.invokeAndWait(tela::dispose);
	}
}
