/*
 * Closing step for one consolidation passed in at construction, sized to match a wizard step. It
 * lays out four status labels, an Executar button and a progress panel. executar resets the
 * processed flag and, when a consolidation is set, clears the labels and sets progress to 0.
 * getPanelContainer moves panelCenter into a fresh Panel so the content can be placed in another
 * container.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelStatus;
import jdaap.gui.components.panel.Panel;

@Permissao(type="FORM",value="cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoFinanceiraFechamento 
	extends FrameCadastroModelo2  {

    /**
     * Given in the constructor or setConsolidacao; executar stops after resetting the flag when it
     * is null.
     */
    protected ConsolidacaoFinanceira consolidacao;
    /**
     * Reset to false at the start of executar and exposed through the isProcessado accessor.
     */
    protected boolean isProcessado = false;


    protected Panel panel;

    protected LabelStatus lbTransacoes;
    protected LabelStatus lbRecebimentos;
    protected LabelStatus lbAcordos;
    protected LabelStatus lbCaixas;

    protected PanelProgressConsolidacao panelProgress;


    protected Botao btExecutar;
    
    public FrameCadastroConsolidacaoFinanceiraFechamento(
		Window parent, boolean modal, 
		ConsolidacaoFinanceira consolidacao) {
	super(parent, modal);

	this.consolidacao = consolidacao;
    }

    public void initComponents() {
	initTelaInfo("Consolidação Financeira - Fechamento da Consolidação/Bloqueio dos Dados",
		     "Consolidação de Dados...",
		     "consolidacao_financeira_40.png");

	panel = new Panel();
	
	// Uses the wizard's step size so this content fits the same area as the other steps.
	panel.setPreferredSize(FrameCadastroConsolidacaoFinanceiraWizard.getPreferedSizeSteps());
	
	//Acao Processar
	lbTransacoes = new LabelStatus("Transações");
	lbRecebimentos = new LabelStatus("Recibimentos/Pagamentos");
	
	lbAcordos = new LabelStatus("Acordos Financeiros");
	lbCaixas = new LabelStatus("Fechamentos de Caixa");

	btExecutar = new Botao(this, "Executar");
	btExecutar.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		executar();
	    }
	});
	
	panelProgress = new PanelProgressConsolidacao();
	
	panelSouth.removeAll();

	panel.add(new Label("Executar a validação de dados vinculados a esta consolidação:"), 
		grid().expandHorizontal().fill());
	
	panel.add(btExecutar, grid());
	
	Panel panelActions = new Panel();
	panelActions.add(lbTransacoes, grid().line(0).fill().margin(5).col(1).expandHorizontal());
	panelActions.add(lbRecebimentos, grid().line(1).fill().margin(5).col(1).expandHorizontal());
	panelActions.add(lbAcordos,  grid().line(2).margin(5).fill().col(1));
	panelActions.add(lbCaixas,  grid().line(3).margin(5).fill().col(1));

	panel.add(panelActions, grid().line(1).fill().margin(10,5,5,5));
	// Progress panel at row 5, spanning two columns, anchored south.
	panel.add(panelProgress, grid().line(5).fill().expand().south().width(2));
	
	panelCenter.setLayout(new GridBagLayout());
	
	panelCenter.add(panel, grid().margin(30,15,15,15).expandAll());
    }

    public ConsolidacaoFinanceira getConsolidacao() {
        return consolidacao;
    }

    public void setConsolidacao(ConsolidacaoFinanceira consolidacao) {
        this.consolidacao = consolidacao;
    }
    
    /**
     * The flag is reset before the null check, so even without a consolidation isProcessado()
     * reads false afterwards.
     */
    protected void executar() {
	isProcessado = false;
	
	if (consolidacao == null)
	    return;
	
	lbTransacoes.clear();
	lbRecebimentos.clear();
	
	lbAcordos.clear();
	lbCaixas.clear();
	
	panelProgress.setProgress(0);
    }
    
    protected void carregar() {
	
    }

    protected void consolidarDados() {
	
    }
    protected void consultarConsolidacao() {
    }
    
    public boolean insertOrUpdate() {
	return false;
    }
    
    protected boolean isProcessado() {
	return isProcessado;
    }
    
    /**
     * Adding panelCenter to a new Swing container removes it from its current parent, so after
     * this call the frame's own center area no longer holds the content.
     */
    protected Panel getPanelContainer() {
	Panel panel = new Panel();
	panel.add(panelCenter, grid().expandAll());
	return panel;
    }
}
