/*
 * Checks how the reajuste screens choose and group parcels. Before each test, a plano, serviço,
 * reajuste and new Perfil are inserted under one unique name, together with four parcels for two
 * pagadores. A daemon thread closes every dialog and records its message. After each test,
 * everything inserted is deleted again. The tests cover the parcel picker, the control screen's
 * analytic and synthetic lists and its search, and which users are stored for selection and
 * application.
 */
package financeiro.gui.cadastros.reajuste;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import financeiro.gui.consultas.reajuste.FrameConsultaTransacaoParaReajustar;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacaoReajuste;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidade;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeTransacaoSintetico;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import swa.persistency.Entity;
import swa.persistency.manager.ObjectManager;

/**
 * A reajuste's parcels, as its screens filter them by default: parcels under 11, origem
 * MENSALIDADE, situação Aberto or Pago. The picker of parcels to adjust lists them, narrowed by
 * the text typed in its search line, and the control screen lists the parcels added to the
 * reajuste, one row per pagador in Sintético, and none for a search that matches nothing. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameControleReajusteMensalidadeTest {

	/**
	 * CopyOnWriteArrayList is used because the closer thread appends while the test thread reads.
	 */
	private final List<String> mensagens = new CopyOnWriteArrayList<String>();
	/**
	 * Holds the rows to delete after each test, newest first.
	 */
	private final List<Entity> criados = new ArrayList<Entity>();
	private ObjectManager om;
	private ReajusteMensalidade reajuste;
	private Thread fechar;
	/** pagador 1: parcels 1/12, 12/12 and 2/12 (OUTROS); the new pagador: parcel 1/12 */
	private final List<Transacao> parcelas = new ArrayList<Transacao>();

	private <T extends Entity> T insere(T bean) throws Exception {
		om.insert(bean, Session.getUsuario());
		// Inserting at the front makes the cleanup delete in reverse order: links before parcels,
		// and serviço before plano.
		criados.add(0, bean);
		return bean;
	}

	/**
	 * Each parcel is open, active, worth 100 and due 40 days ahead, and is remembered in parcelas.
	 */
	private Transacao parcela(int pagador, String numero, String origem) throws Exception {
		Transacao t = new Transacao();
		t.setId_org(1);
		t.setIdPagador(pagador);
		t.setTipoPagador("PERFIL");
		t.setOperacao("+");
		t.setStatus("ATIVO");
		t.setSituacao("ABERTO");
		t.setValor(100.0);
		t.setValorOriginal(100.0);
		t.setNumeroParcela(numero);
		t.setOrigem(origem);
		t.setDataVencimento(Date.valueOf(LocalDate.now().plusDays(40)));
		t.setDataCompetencia(Date.valueOf(LocalDate.now().plusDays(40)));
		parcelas.add(insere(t));
		return t;
	}

	@BeforeEach
	void dados() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// The same name goes to the plano, serviço, reajuste and Perfil, so the reajuste's
		// description also matches the new pagador's name.
		String nome = "Reajuste " + System.nanoTime();
		PlanoConta plano = new PlanoConta();
		plano.setDescricao(nome);
		plano.setCodigo(System.nanoTime() % 100_000_000 + ".");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		insere(plano);
		Servico servico = new Servico();
		servico.setDescricao(nome);
		servico.setIdPlanoConta(plano.getIdPlanoConta());
		servico.setStatus("ATIVO");
		insere(servico);
		reajuste = new ReajusteMensalidade();
		reajuste.setDescricao(nome);
		reajuste.setIdServico(servico.getIdServico());
		reajuste.setPercentual(10.0);
		reajuste.setDataInicio(Date.valueOf("2000-01-01"));
		reajuste.setStatus("ATIVO");
		insere(reajuste);
		Perfil outro = new Perfil();
		outro.setNome(nome);
		outro.setTipoPessoa("FISICA");
		outro.setIdCliente(1);
		insere(outro);
		// The parcelas indexes are 0 = 1/12, 1 = 12/12, 2 = 2/12 OUTROS, all for pagador 1, and 3
		// = 1/12 for the new pagador.
		parcela(1, "1/12", "MENSALIDADE");
		parcela(1, "12/12", "MENSALIDADE");
		parcela(1, "2/12", "OUTROS");
		parcela(outro.getIdPerfil(), "1/12", "MENSALIDADE");
		// Every 100 ms this thread disposes any showing option pane and records its message,
		// except the progress window's closing message.
		fechar = new Thread(() -> {
			while (!Thread.interrupted()) {
				for (Window w : Window.getWindows()) {
					JOptionPane pane = w.isShowing() ? DialogCloser.optionPane(w) : null;
					if (pane != null) {
						Object m = pane.getMessage();
						// the end of each search is told by the progress window's closing message
						if (!"Processo concluído.".equals(m))
							mensagens.add(String.valueOf(m instanceof Object[] ? ((Object[]) m)[0] : m));
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, the thread does not keep the JVM alive if an interrupt is lost.
		fechar.setDaemon(true);
		fechar.start();
	}

	@AfterEach
	void apaga() throws Exception {
		// Interrupting ends the loop, whether it is sleeping or checking Thread.interrupted.
		fechar.interrupt();
		for (Entity bean : criados)
			om.delete(bean, Session.getUsuario());
	}

	private static TableBase tabela(Object tela, Class<?> classe, String nome) throws Exception {
		Field f = classe.getDeclaredField(nome);
		f.setAccessible(true);
		return (TableBase) f.get(tela);
	}

	/** The ids of our parcels among the rows. */
	private Set<Integer> nossas(List<?> linhas) {
		Set<Integer> ids = new TreeSet<Integer>();
		for (Object linha : linhas) {
			Integer id = linha instanceof PesquisaTransacaoReajuste ? ((PesquisaTransacaoReajuste) linha).getIdTransacao() : ((ReajusteMensalidadeTransacao) linha).getIdTransacao();
			for (Transacao t : parcelas)
				if (t.getIdTransacao().equals(id))
					ids.add(id);
		}
		return ids;
	}

	@Test
	void oSeletorListaAsParcelasAte11DasMensalidades() throws Exception {
		FrameConsultaTransacaoParaReajustar[] tela = new FrameConsultaTransacaoParaReajustar[1];
		SwingUtilities.invokeAndWait(() -> {
			// Building the picker and searching happen in one event-thread task, so the table is
			// filled when invokeAndWait returns.
			tela[0] = new FrameConsultaTransacaoParaReajustar(null, null, reajuste);
			tela[0].pesquisar();
		});
		TableBase analitico = tabela(tela[0], FrameConsultaTransacaoParaReajustar.class, "tbAnalitico");
		// Parcel 12/12 is beyond the limit and 2/12 has origem OUTROS, so only indexes 0 and 3
		// remain.
		assertEquals(Set.of(parcelas.get(0).getIdTransacao(), parcelas.get(3).getIdTransacao()), nossas(analitico.getDados()), "messages: " + mensagens);
		// the text typed in its search line, the new pagador's name, keeps only that pagador's parcel
		Field busca = FrameConsultaTransacaoParaReajustar.class.getDeclaredField("tfSearch");
		busca.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((TextField) busca.get(tela[0])).setValue(reajuste.getDescricao());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			tela[0].pesquisar();
		});
		assertEquals(Set.of(parcelas.get(3).getIdTransacao()), nossas(analitico.getDados()), "messages: " + mensagens);
		assertEquals(List.of(), mensagens);
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}

	@Test
	void oControleFiltraEAgrupaPorPagador() throws Exception {
		// All four parcels are linked to the reajuste, so the screen's own filters have to drop
		// 12/12 and OUTROS.
		for (Transacao t : parcelas) {
			ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
			rmt.setIdReajusteMensalidade(reajuste.getIdReajusteMensalidade());
			rmt.setIdTransacao(t.getIdTransacao());
			rmt.setIsReajustado(0);
			insere(rmt);
		}
		FrameControleReajusteMensalidade[] tela = new FrameControleReajusteMensalidade[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameControleReajusteMensalidade(null, false);
			// setObjeto loads the reajuste's parcels into the analytic table.
			tela[0].setObjeto(reajuste);
		});
		TableBase analitico = tabela(tela[0], FrameControleReajusteMensalidade.class, "tbParcelasAReajustarAnalitico");
		assertEquals(Set.of(parcelas.get(0).getIdTransacao(), parcelas.get(3).getIdTransacao()), nossas(analitico.getDados()), "messages: " + mensagens);

		SwingUtilities.invokeAndWait(() -> {
			// Switching to Sintético and searching again fills the synthetic table.
			tela[0].tfSintetico.setSelected(true);
			tela[0].pesquisar();
		});
		TableBase sintetico = tabela(tela[0], FrameControleReajusteMensalidade.class, "tbParcelasAReajustarSintetico");
		Set<Integer> pagadores = new TreeSet<Integer>();
		for (Object linha : sintetico.getDados())
			pagadores.add(((ReajusteMensalidadeTransacaoSintetico) linha).get_idPagador());
		// One row each is expected for pagador 1 and for the new pagador.
		assertEquals(Set.of(1, parcelas.get(3).getIdPagador()), pagadores, "messages: " + mensagens);
		// The size check excludes both extra rows and duplicate rows per pagador, since this
		// reajuste links only this test's parcels.
		assertEquals(2, sintetico.getDados().size());

		SwingUtilities.invokeAndWait(() -> {
			tela[0].getTfSearch().setValue("nenhuma parcela tem este texto");
			tela[0].pesquisar();
		});
		// A search that matches no parcel leaves the synthetic table empty.
		assertEquals(0, sintetico.getDados().size());
		assertEquals(List.of(), mensagens);
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}

	@Test
	void quemSelecionouFicaQuandoOutroAplica() throws Exception {
		Usuario outro = new Usuario();
		outro.setNome("Aplicador " + System.nanoTime());
		outro.setLogin(outro.getNome());
		insere(outro);
		ReajusteMensalidadeTransacao rmt = new ReajusteMensalidadeTransacao();
		rmt.setIdReajusteMensalidade(reajuste.getIdReajusteMensalidade());
		rmt.setIdTransacao(parcelas.get(0).getIdTransacao());
		rmt.setIsReajustado(0);
		// The link is inserted under the session user, who counts as the one who selected it.
		insere(rmt);
		// applied by the other user, saved as aplicarReajuste saves it
		rmt.setIsReajustado(1);
		// Marking it applied with the other user's data and updating as that user reproduces what
		// aplicarReajuste saves.
		rmt.setDadosBasicos(outro, false);
		om.update(rmt, outro);
		ReajusteMensalidadeTransacao filtro = new ReajusteMensalidadeTransacao();
		filtro.setIdReajusteMensalidadeTransacao(rmt.getIdReajusteMensalidadeTransacao());
		// The link is read back by its id, so both user names come from the stored row.
		ReajusteMensalidadeTransacao lido = (ReajusteMensalidadeTransacao) om.findByOthersFields(filtro, Session.getUsuario()).get(0);
		// The selector stays the session user, while the applier is the other user.
		assertEquals(Session.getUsuario().getNome() + " / " + outro.getNome(), lido.get_usuarioSelecao() + " / " + lido.get_usuarioAplicacao());
	}
}
