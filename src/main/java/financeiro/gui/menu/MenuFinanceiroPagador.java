/*
 * Builds the menus of the payer window. "Recibo" holds two receipt actions and "Relatório" is
 * added with no items. "Transações" holds the debt, credit, refund and installment actions.
 * "Unificar parcelas" appears only when the window is a FrameCadastroFinanceiroPagador whose
 * permiteUnificarParcelas returns true. The last item calls straight into that window type.
 */
package financeiro.gui.menu;

import base.gui.actions.IAction;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;

import financeiro.gui.actions.pagador.AbaterCreditoProximasParcelasAction;
import financeiro.gui.actions.pagador.CriarDividaValorResidualAction;
import financeiro.gui.actions.pagador.GerarTransacaoReembolsoAction;
import financeiro.gui.actions.pagador.PagadorReciboAction;
import financeiro.gui.actions.pagador.PagadorReciboAgrupadoAction;
import financeiro.gui.actions.pagador.TransferirDividaProximaParcelaAction;
import financeiro.gui.actions.pagador.UnificarParcelasAction;
import financeiro.gui.actions.pagador.UnificarParcelasMesmoMesAction;
import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;

import java.awt.Window;

import javax.swing.JMenuBar;

@SuppressWarnings("serial")
public class MenuFinanceiroPagador extends AbstractMenuPersonalizado {

	public MenuFinanceiroPagador(Window window, JMenuBar menuBar) {
		super(window, menuBar);
		
	}

	@Override
	public void constructMenu() {
		// fc stays null for any other window type, which hides the unify item below.
		FrameCadastroFinanceiroPagador fc = null;
		if(window instanceof FrameCadastroFinanceiroPagador) {
			fc = (FrameCadastroFinanceiroPagador) window;
		}
		
		this.addMenu("Recibo", 'e');
		this.addMenuItem("Emitir Recibo A4", "emitir.recibo.a4", new PagadorReciboAction(window, true));
		// This item uses the same key string as the A4 receipt item above it.
		this.addMenuItem("Emitir Recibo A4 - Agrupado", "emitir.recibo.a4", new PagadorReciboAgrupadoAction(window, true));

		this.addMenu("Relatório", 'R');
		this.addMenu("Transações", 'T');
		this.addMenuItem("Transferir dívida para próxima parcela", "transferir.divida.proxima.parcela", new TransferirDividaProximaParcelaAction(window, true));
		this.addMenuItem("Criar nova dívida do valor residual", "criar.divida.valor.residual", new CriarDividaValorResidualAction(window, true));
		this.addMenuItem("Abater Créditos nas próximas parcelas", "abater.credito.proximas.parcelas", new AbaterCreditoProximasParcelasAction(window, true));
		this.addMenuItem("Criar reembolso a partir de crédito", "gerar.transacao.reembolso", new GerarTransacaoReembolsoAction(window, true));
		if(fc != null && fc.permiteUnificarParcelas()) {
			this.addMenuItem("Unificar parcelas", "unificar.parcelas", new UnificarParcelasAction(window, true));
		}
		this.addMenuItem("Unificar parcelas com mesmo mês", "unificar.parcelas.mesmo.mes", new UnificarParcelasMesmoMesAction(window, true));

		// When run, the action casts the window to FrameCadastroFinanceiroPagador, so it needs
		// that window type.
		this.addMenuItem("Alterar composição faturamento", "transacao.alterar.campo.composicao.faturamento", new IAction(window, true) {
			@Override
			public void execute(Window window, Object objeto) {
				((FrameCadastroFinanceiroPagador)window).alterarFlagNaoCompoeFaturamento(); 
			}
		});
	}
}
