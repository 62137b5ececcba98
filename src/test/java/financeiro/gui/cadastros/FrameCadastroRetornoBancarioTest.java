package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.BoletoManager;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A boleto of a bank return is received through Receber Parcela: the receipt screen opens with
 * the return's payment day and the amount the bank paid, not the parcel's total. Needs the
 * MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroRetornoBancarioTest {

	@Test
	void receberParcelaTrazOValorPagoPeloBanco() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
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
		TipoRecebimento boletoTipo = new TipoRecebimento();
		boletoTipo.setDescricao("Boleto " + numero);
		boletoTipo.setStatus("ATIVO");
		boletoTipo.setIdCliente(1);
		boletoTipo.setIsCartao(0);
		om.insert(Arrays.asList(plano, centro, pagador, boletoTipo), Session.getUsuario());
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(1);
		if (om.findByPrimaryKey(config, Session.getUsuario()) == null)
			om.insert(config, Session.getUsuario());
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setNome("BB 17/019 " + numero);
		mr.setIdAgenciaConta(1);
		mr.setIdTipoRecebimento(boletoTipo.getIdTipoRecebimento());
		mr.setCedente("ESCOLA EXEMPLO");
		mr.setCodigoCedente("1234567");
		mr.setCarteira("17/019");
		mr.setSequencia1("000");
		mr.setSequencia2("1234567");
		mr.setSequencia5("019");
		mr.setClassNossoNumero("financeiro.boleto.emissao.BBNossoNumeroCarteira17Tipo1");
		mr.setClassDigitoVerificador("financeiro.boleto.emissao.BBDigitoVerificador");
		mr.setClassArquivoRemessa("financeiro.boleto.remessa.BBRemessa240");
		mr = FacadeFactoryLocal.newInstance(MetodoRecebimentoManager.class).insertNovoMetodoRecebimento(mr, new ArrayList<>(), Session.getUsuario());
		Transacao parcela = FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceber(plano, pagador, centro, null,
				"Mensalidade", 1, 187.35, Date.valueOf("2031-01-15"), Date.valueOf("2031-01-01"), Session.getUsuario()).get(0);
		Boleto boleto = FacadeFactoryLocal.newInstance(BoletoManager.class).criarBoleto(parcela, new ArrayList<>(), mr, false, Session.getUsuario());
		// as the return file read it
		boleto.setMotivoOcorrencia("06 - LIQUIDACAO - RECEBIMENTO");
		boleto.setDataRecebimento(new Date(System.currentTimeMillis()));
		boleto.setValorRecebido(190.0);

		int metodo = mr.getIdMetodoRecebimento();
		FrameCadastroRetornoBancario[] retorno = new FrameCadastroRetornoBancario[1];
		boolean[] recebeu = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			retorno[0] = new FrameCadastroRetornoBancario(null, false);
			retorno[0].tfMetodo.setValue(metodo);
			retorno[0].tbBoletos.setDados(new ArrayList<>(List.of(boleto)));
			retorno[0].tbBoletos.setRowSelectionInterval(0, 0);
			SwingUtilities.invokeLater(() -> {
				retorno[0].receberParcela();
				recebeu[0] = true;
			});
		});
		List<String> mensagens = new ArrayList<String>();
		Window[] recebimento = new Window[1];
		DialogCloser.aguarda(mensagens, () -> (recebimento[0] = Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof FrameCadastroTransacaoRecebimento && w.isShowing()).findFirst().orElse(null)) != null);
		assertEquals(List.of(), mensagens);
		assertEquals(190.0, ((FrameCadastroTransacaoRecebimento) recebimento[0]).getTfValorPagamento().getValue());
		SwingUtilities.invokeAndWait(recebimento[0]::dispose);
		// the return screen then reloads its boletos, and says that it has no file to read
		DialogCloser.aguarda(mensagens, () -> recebeu[0]);
		SwingUtilities.invokeAndWait(retorno[0]::dispose);
	}
}
