/*
 * Opens the rateio control screen through Application.abrirTela and selects a freshly inserted
 * rateio that has one plano de conta and two centros de custo at 50% each. Pressing Configuração
 * then reaches the configuration window. The test types into the centros table with real key
 * events from java.awt.Robot, so the window must be showing and focused. It checks the stored
 * percentage and the Total (%) field, then types into the planos table and checks that the value
 * is unchanged. Both windows are disposed at the end.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.RateioPlanoConta;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * Centro de Custo - Controle > Configurações do Rateio: a percentage typed into a centro de custo's
 * row is saved and Total (%) follows; the planos de conta listed take no typing. Needs the MariaDB
 * of .ci/run and a display (Xvfb).
 */
class FrameCadastroRateioConfiguracaoTest {

	/**
	 * Reads a field declared on the runtime class of tela itself; getDeclaredField does not see
	 * inherited fields and throws NoSuchFieldException for them.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		Field f = tela.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	/** Selects the cell and types into it as a user does: F2, select all, the keys, Enter. */
	static void digita(TableBase table, int row, String coluna, String texto) throws Exception {
		// Selection and the focus request run on the Swing thread, where the table's state may be
		// changed.
		SwingUtilities.invokeAndWait(() -> {
			table.changeSelection(row, table.getColumnModel().getColumnIndex(coluna), false, false);
			table.requestFocus();
		});
		Robot robot = new Robot();
		// Robot key events reach only the focus owner, so this waits up to 50 × 100 ms, about 5 s,
		// for the table to take focus.
		for (int i = 0; i < 50 && !table.isFocusOwner(); i++)
			Thread.sleep(100);
		// F2 starts editing the selected cell.
		robot.keyPress(KeyEvent.VK_F2);
		robot.keyRelease(KeyEvent.VK_F2);
		// Waits until an editor exists and owns the focus, so Ctrl+A selects the editor's text
		// instead of the table's rows.
		for (int i = 0; i < 50 && !(table.isEditing() && table.getEditorComponent().isFocusOwner()); i++)
			Thread.sleep(100);
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		// The appended newline becomes Enter, which commits the edit. No Shift is pressed, so only
		// characters typed without a modifier come out as given, such as the digits used here.
		for (char c : (texto + "\n").toCharArray()) {
			robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
			robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
		}
		// waitForIdle returns once the event queue has handled the synthetic keys, so the checks
		// that follow see their effect.
		robot.waitForIdle();
	}

	@Test
	void percentualDigitadoESalvoEOTotalAcompanha() throws Exception {
		// The remainder keeps numero to at most 8 digits; descriptions and codes built from it
		// stay unique per run.
		int numero = (int) (System.nanoTime() % 100_000_000);
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Rateio rateio = new Rateio();
		rateio.setDescricao("Rateio " + numero);
		rateio.setStatus("ATIVO");
		rateio.setIdCliente(1);
		om.insert(rateio, Session.getUsuario());
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Despesa " + numero);
		plano.setCodigo(numero + ".");
		plano.setOperacao("SUBTRAI");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		om.insert(plano, Session.getUsuario());
		RateioPlanoConta ligado = new RateioPlanoConta();
		ligado.setIdRateio(rateio.getIdRateio());
		ligado.setIdPlanoConta(plano.getIdPlanoConta());
		om.insert(ligado, Session.getUsuario());
		RateioCentroCusto[] linhas = new RateioCentroCusto[2];
		for (int i = 0; i < 2; i++) {
			CentroCusto centro = new CentroCusto();
			centro.setDescricao("Centro " + numero + i);
			// With numero 1234, the two centros get codes "1234.0" and "1234.1".
			centro.setCodigo(numero + "." + i);
			centro.setIndice(numero + "." + i);
			centro.setStatus("ATIVO");
			centro.setIdCliente(1);
			om.insert(centro, Session.getUsuario());
			linhas[i] = new RateioCentroCusto();
			linhas[i].setIdRateio(rateio.getIdRateio());
			linhas[i].setIdCentroCusto(centro.getIdCentroCusto());
			// 50 each, so the total starts at 100.
			linhas[i].setPercentual(50d);
			om.insert(linhas[i], Session.getUsuario());
		}

		FrameCadastroRateioControle[] aberta = new FrameCadastroRateioControle[1];
		SwingUtilities.invokeAndWait(() -> aberta[0] = (FrameCadastroRateioControle) Application.abrirTela(FrameCadastroRateioControle.class));
		FrameCadastroRateioControle controle = aberta[0];
		SwingUtilities.invokeAndWait(() -> {
			// Selects the row whose rateio id matches the one just inserted.
			for (int row = 0; row < controle.table.getRowCount(); row++)
				if (rateio.getIdRateio().equals(((Rateio) controle.table.getRowValue(row)).getIdRateio()))
					controle.table.setRowSelectionInterval(row, row);
		});
		// invokeLater, because the click opens the configuration window and the test thread must
		// stay free to look for it.
		SwingUtilities.invokeLater(controle.btConfiguracao::doClick);
		FrameCadastroRateioConfiguracao tela = null;
		// Polls the windows up to 100 times, 100 ms apart, for a showing configuration window.
		for (int i = 0; i < 100 && tela == null; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof FrameCadastroRateioConfiguracao && w.isShowing())
					tela = (FrameCadastroRateioConfiguracao) w;
		TableBase centros = (TableBase) campo(tela, "tableCentros");
		digita(centros, 0, "Percentual", "40");

		RateioCentroCusto gravado = new RateioCentroCusto();
		gravado.setIdRateioCentroCusto(linhas[0].getIdRateioCentroCusto());
		// Row 0 is expected to be linhas[0]. Its stored value becomes 40, and the total becomes 40
		// + 50 = 90, shown as "90.0".
		assertEquals(40d, om.findByPrimaryKey(gravado, Session.getUsuario()).getPercentual());
		assertEquals("90.0", ((JTextField) campo(tela, "tfPercentual")).getText());
		// the planos de conta, a list with no editable column, take no typing
		TableBase planos = (TableBase) campo(tela, "tablePlanos");
		digita(planos, 0, "Plano de Conta", "x");
		// Typing "x" into the plano column must leave the listed plano's description as inserted.
		assertEquals("Despesa " + numero, ((RateioPlanoConta) planos.getRowValue(0)).get_planoConta());
		SwingUtilities.invokeAndWait(tela::dispose);
		SwingUtilities.invokeAndWait(controle::dispose);
	}
}
