/*
 * Builds the menus for a transaction search window's menu bar: a data-selection menu that copies
 * and pastes the profile selection, and an adjustments menu of batch operations. Each item is an
 * IAction whose execute casts the window it receives to FramePesquisaTransacao and calls one
 * method on it. The menu therefore works only on that window type or its subclasses, and any other
 * window fails with a ClassCastException. Adjustment items pass a permission key, while the two
 * selection items pass an empty string.
 */
package financeiro.gui.pesquisa;

import base.gui.actions.IAction;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;

import java.awt.Window;

import javax.swing.JMenuBar;

public class MenuPesquisaTransacaoFinanceiro extends AbstractMenuPersonalizado{

	public MenuPesquisaTransacaoFinanceiro(Window window, JMenuBar menuBar) {
		super(window, menuBar);
	}

	@Override
	public void constructMenu() {
		inicializarMenuSelecaoDados();
		inicializarMenuAjustes();
	}

	protected void inicializarMenuSelecaoDados() {
		addMenu("Seleção de Dados", 'e');
		addMenuItem("Copiar Seleção de Perfis", "", new IAction(window, false) {
			@Override
			public void execute(Window window, Object objeto) {
				FramePesquisaTransacao ifp = (FramePesquisaTransacao) window;
				ifp.copiarSelecaoPerfis();
			}
		});
		
		addMenuItem("Colar Seleção de Perfis", "", new IAction(window, false) {
			@Override
			public void execute(Window window, Object objeto) {
				FramePesquisaTransacao ifp = (FramePesquisaTransacao) window;
				ifp.colarSelecaoPerfis();
		    }
		});
	}
	
	protected void inicializarMenuAjustes() {
		// Each of the five items below maps one label and permission key to one
		// FramePesquisaTransacao method, so a new item needs a matching method there.
		addMenu("Ajustes", 'J');
		
		addMenuItem("Adicionar encargos em lote", "transacao.encargo.adicionar.em.lote", new IAction(window,true) {
			@Override
			public void execute(Window window, Object objeto) {				
				FramePesquisaTransacao ifp = (FramePesquisaTransacao) window;				
				ifp.actionAdicionarEncargosEmLote();		
			}
		});
		
		addMenuItem("Adicionar descontos em lote", "transacao.desconto.adicionar.em.lote", new IAction(window,true) {
			@Override
			public void execute(Window window, Object objeto) {				
				FramePesquisaTransacao ifp = (FramePesquisaTransacao) window;				
				ifp.actionAdicionarDescontosEmLote();		
			}
		});

		addMenuItem("Informar Câmpus/Polo em lote", "transacao.informar.unidade.fisica.em.lote", new IAction(window,true) {
			@Override
			public void execute(Window window, Object objeto) {				
				FramePesquisaTransacao ifp = (FramePesquisaTransacao) window;				
				ifp.actionInformarUnidadeFisicaLote();		
			}
		});
		
		addMenuItem("Alterar composição faturamento", "transacao.alterar.campo.composicao.faturamento", new IAction(window,true) {
			@Override
			public void execute(Window window, Object objeto) {				
				FramePesquisaTransacao ifp = (FramePesquisaTransacao) window;				
				ifp.alterarFlagNaoCompoeFaturamento();		
			}
		});
		
		// This item's permission key sits under the nfse module prefix, while the other four use
		// transacao keys.
		addMenuItem("Calcular Retenção de Tributos", "modulo.nfse.calculo.retencao.tributos", new IAction(window,true) {
			@Override
			public void execute(Window window, Object objeto) {				
				FramePesquisaTransacao ifp = (FramePesquisaTransacao) window;				
				ifp.calcularRetencaoTributosGuiaRetencao();		
			}
		});
	}
}
