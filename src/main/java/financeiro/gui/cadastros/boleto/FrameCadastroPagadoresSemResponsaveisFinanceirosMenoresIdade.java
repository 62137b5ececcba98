/*
 * Shows a table of payer profiles handed in by the caller, described on screen as minors with no
 * active financial responsible, and asks how boleto generation should continue. The caller passes
 * the profiles, its own transaction list and a callback. The answer goes back through
 * resultConsulta: true to go on with every transaction, true after dropping from that shared list
 * the unassigned transactions of the listed payers, or false to cancel.
 */
package financeiro.gui.cadastros.boleto;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.perfil.Perfil;

import financeiro.persistencia.tables.Transacao;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "financeiro.transacao.gerar.boletos")
public class FrameCadastroPagadoresSemResponsaveisFinanceirosMenoresIdade extends FrameCadastroModelo2 {
	
	private final List<Perfil> perfis;
	private List<Transacao> transacaoes;
	private IResultConsulta result;

	protected TableBase tbPagadores;
	protected Botao btIgnorarEstes;
	
	public FrameCadastroPagadoresSemResponsaveisFinanceirosMenoresIdade(Window window, boolean modal, List<Perfil> perfis, List<Transacao> transacoes,
			IResultConsulta result) {
		super(window, modal);
		this.perfis = perfis;
		this.transacaoes = transacoes;
		// tbPagadores is created in initComponents, so that must already have run; the list is
		// cast, so the caller must pass an ArrayList.
		tbPagadores.setDados((ArrayList) perfis);
		this.result = result;
	}
	
	@Override
	public boolean insertOrUpdate() {
		// Closes and reports true, leaving every transaction in the list.
		this.dispose();
		this.result.resultConsulta(true);
		return false;
	}
	
	@Override
	public void initComponents() {
		initTelaInfo("Pagadores Menores de Idade sem Responsável Financeiro", "", null);
		panelNorth.setVisible(false);
		
		tbPagadores = new TableBase(this.getColumns(), true);
		Scroll scroll = new Scroll(this.tbPagadores);
		Panel panel = new Panel();

		scroll.setPreferredSize(500, 400);
		
		panel.add(new Label("<html><b>Abaixo são apresentados os pagadores que são menores de idade e não possuem um responsável financeiro ativo.<br/>Não é possível registrar boletos para os mesmos, como deseja prosseguir?</html>"), grid().pos(0, 0).expandAll());
		panel.add(scroll, grid().pos(1, 0).expandAll().fill());
		panelCenter.add(panel);
		
		btSalvar.setText("Continuar mesmo assim");
		btVoltar.setText("Cancelar operação");
		btIgnorarEstes = new Botao(this, "Continuar ignorando estes");
		panelSouth.add(btIgnorarEstes);
		
		btIgnorarEstes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionIgnorarEstesPagadores();
			}
		});
		
		btVoltar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Tells the caller to abandon the operation.
				result.resultConsulta(false);
			}
		});
	}
	
	private void actionIgnorarEstesPagadores() {
		// Edits the caller's own list in place through the iterator, so that list must support
		// remove. Example: with perfis holding id 7, a transaction for payer 7 with no responsible
		// is dropped, while one for payer 7 with a responsible, or one for payer 9, stays.
		Iterator<Transacao> iterator = this.transacaoes.iterator();
		
		while (iterator.hasNext()) {
			Transacao t = iterator.next();
			
			if (t.getIdResponsavel() == null) {
				if (this.perfis.stream().filter(p -> p.getIdPerfil().equals(t.getIdPagador())).findFirst().isPresent()) {
					iterator.remove();
				}
			}
		}
		
		this.dispose();
		this.result.resultConsulta(true);
	}
	
	private ArrayList<CellConfig> getColumns() {
		ArrayList<CellConfig> columns = new ArrayList<>();
		
		// Widths are 5, 300 and 5 for the three columns.
		columns.add(new CellConfig("Nr.", "$nr", 5));
		columns.add(new CellConfig("Nome", "nome", 300));
		columns.add(new CellConfig("Idade", "idade", 5));

		return columns;
	}
	
}
