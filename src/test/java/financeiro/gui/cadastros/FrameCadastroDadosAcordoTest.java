/*
 * Covers the acordo screen's honorário figures. The first test creates a one-installment
 * receivable of 100 through ContaReceberManager and opens the acordo screen on it on the event
 * thread. It then types the entrada, the honorário percentage and the parcel count as a user
 * would, and reads the first row of the honorário table. The second test calls
 * calcularAcordoFinanceiroHonorarios directly and checks only the due dates it returns. digita
 * reaches the private text fields by reflection and fires their focus-lost listeners, so handling
 * tied to leaving a field runs.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.ContaReceberManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * An acordo of a parcel of 100 with a down payment of 40 and honorários of 12.5 %: the down
 * payment's honorário shown is 5.00, as the acordo stores it. Needs the MariaDB of .ci/run and a
 * display (Xvfb).
 */
class FrameCadastroDadosAcordoTest {

	@Test
	void honorarioDaEntrada() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		// The configuration row for org 1 is inserted only when missing, so repeated runs don't
		// insert a duplicate key.
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());
		PlanoConta plano = new PlanoConta();
		// A code from nanoTime modulo 100 000, shared by the plan and the centre, keeps each run's
		// records distinct.
		plano.setCodigo("DA" + System.nanoTime() % 100_000);
		plano.setDescricao("Acordo entrada");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		om.insert(plano, Session.getUsuario());
		CentroCusto centro = new CentroCusto();
		centro.setCodigo(plano.getCodigo());
		centro.setDescricao("Centro acordo entrada");
		centro.setStatus("ATIVO");
		centro.setIdCliente(1);
		om.insert(centro, Session.getUsuario());
		TransacaoItem item = new TransacaoItem();
		item.setValor(100.0);
		item.setIdPlanoConta(plano.getIdPlanoConta());
		item.setOperacao("SOMA");
		RateioCentroCusto rateio = new RateioCentroCusto();
		rateio.setIdCentroCusto(centro.getIdCentroCusto());
		// The whole item goes to the one centre.
		rateio.setPercentual(100.0);
		FormaPagamento forma = new FormaPagamento();
		forma.setTipoVencimento("DIA_FIXO");
		forma.setDiaVencimento(10);
		forma.setMesInicio(3);
		forma.setAnoInicio(2090);
		forma.setNumeroParcelas(1);
		Perfil pagador = new Perfil();
		// Only the id is set: the payer is the existing profile 1.
		pagador.setIdPerfil(1);
		ArrayList<Transacao> parcelas = FacadeFactoryLocal.newInstance(ContaReceberManager.class).criarContaReceber("Mensalidade", new ArrayList<>(List.of(item)),
				new ArrayList<ICentroCusto>(List.of(rateio)), forma, "", pagador, "", null, null, null, Session.getUsuario());
		// Lets the event-thread lambda pass the honorário out to the test thread.
		StringBuilder honorario = new StringBuilder();
		// an error shown would hold the screen; closed, the check below tells
		DialogCloser erro = DialogCloser.start("erro");
		SwingUtilities.invokeAndWait(() -> {
			FrameCadastroDadosAcordo tela = new FrameCadastroDadosAcordo(null, false, parcelas);
			// typed as the user does: entrada 40, honorários 12.5 %, one parcel
			tela.tfValorEntrada.setValue(40.0);
			// Fires the field's action listeners, as pressing Enter would.
			tela.tfValorEntrada.postActionEvent();
			digita(tela, 12.5, "tfHonorarioPercentual");
			digita(tela, 1, "tfNrParcelas");
			// Worked number: 40 × 12.5 % = 5, read from the first honorário row.
			honorario.append(((AcordoFinanceiroItem) tela.tbHonorarios.getDados().get(0)).getValorHonorario());
			tela.dispose();
		});
		erro.interrupt();
		// Compared as text, so the value must be exactly 5.0.
		assertEquals("5.0", honorario.toString());
	}

	/** With an entrada, the honorário of parcela n falls on parcela n's date, the entrada's on its own. */
	@Test
	void honorariosVencemComSuasParcelas() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ArrayList<AcordoFinanceiroItem> itens = FrameCadastroDadosAcordo.calcularAcordoFinanceiroHonorarios(3, 300.0, 60.0, Date.valueOf("2091-01-10"), null,
				FacadeFactoryLocal.newInstance(TransacaoManager.class), Session.getUsuario(), 100.0, Date.valueOf("2090-12-20"), 10.0);
		List<String> datas = new ArrayList<String>();
		for (AcordoFinanceiroItem item : itens)
			datas.add(String.valueOf(item.getDataVencimento()));
		// Four rows: the entrada date first, then the given first parcel date and the two
		// following months on the same day.
		assertEquals(List.of("2090-12-20", "2091-01-10", "2091-02-10", "2091-03-10"), datas);
	}

	/**
	 * Sets the text directly and calls each focus listener's focusLost with a synthetic event,
	 * without real focus changes. Only fields declared on FrameCadastroDadosAcordo itself are
	 * found, and a missing name becomes an IllegalStateException.
	 */
	private static void digita(FrameCadastroDadosAcordo tela, Number valor, String campo) {
		try {
			Field f = FrameCadastroDadosAcordo.class.getDeclaredField(campo);
			f.setAccessible(true);
			JTextField texto = (JTextField) f.get(tela);
			texto.setText(String.valueOf(valor));
			for (FocusListener l : texto.getFocusListeners())
				l.focusLost(new FocusEvent(texto, FocusEvent.FOCUS_LOST));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
