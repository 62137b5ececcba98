/*
 * Shows the selected monthly financial consolidation in one row: read-only description and status
 * fields, month-stepping arrows, a lookup button, and a Carregar button that stays hidden until
 * showCarregar is called. Every change of the held ConsolidacaoFinanceira goes through
 * setConsolidacao, which repaints the two text fields from it. The arrows derive a month from the
 * held consolidation, shift it by one and look that year and month up by primary key. The lookup
 * button opens a list frame and adopts its selection. carregar and prepareConsulta are empty hooks
 * for subclasses.
 */
package financeiro.gui.components.panel;

import base.gui.Botao;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraLista;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Date;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;

import swa.persistency.exceptions.GenericException;

public class PanelConsolidacaoFinanceira 
	extends Panel {

	private static final long serialVersionUID = 1L;

	protected Window owner;
	
	private ConsolidacaoFinanceira consolidacao;

	protected TextField tfConciliacaoFinanceira;
	
	protected TextField tfSituacao;
	
	protected Botao btConsultar;

	protected Botao btCarregar;
	
	protected Label lbConsolidacao;
	
	protected Botao btPrev;

	protected Botao btNext;
	
	public PanelConsolidacaoFinanceira(Window owner) {
		
		this(owner, null);
	}
	
	public PanelConsolidacaoFinanceira(Window owner, String title) { 
		
		super(title);
		
		this.owner = owner;
		
		initComponents();
	}
	
	private void initComponents() {
		
		this.tfConciliacaoFinanceira = new TextField();
		this.tfConciliacaoFinanceira.setFontBold(14);
		this.tfConciliacaoFinanceira.bloquearEdicao();
		this.tfConciliacaoFinanceira.setPreferredSize(100, 26);

		this.tfSituacao = new TextField();
		this.tfSituacao.setFontBold(14);
		this.tfSituacao.bloquearEdicao();
		this.tfSituacao.setPreferredSize(130, 26);

		this.btConsultar = new Botao(this.owner, "Consultar");
		
		this.btCarregar = new Botao(this.owner, "Carregar");
		
		this.btPrev = new Botao(this.owner, "<<");
		this.btNext = new Botao(this.owner, ">>");
		
		this.btPrev.setPreferredSize(new Dimension(35, 26));
		this.btNext.setPreferredSize(new Dimension(35, 26));
		this.btConsultar.setPreferredSize(new Dimension(90, 26));
		this.btCarregar.setPreferredSize(new Dimension(90, 26));

		this.btConsultar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				consultarConsolidacao();
			}
		});
		
		this.btCarregar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});
		
		this.btPrev.addActionListener(e -> previousMes());
		this.btNext.addActionListener(e -> nextMes());
		
		this.lbConsolidacao = new Label("Consolidação Financeira:");
		
		this.add(lbConsolidacao, label().line(1).col(0));
		this.add(tfConciliacaoFinanceira, label().line(1).col(1));
		this.add(new Label("Situação:"), label().line(1).col(2));
		this.add(tfSituacao, label().line(1).col(3));
		this.add(btPrev, label().line(1).col(4));
		this.add(btNext, label().line(1).col(5));
		this.add(btConsultar, label().line(1).col(6));
		this.add(btCarregar, label().line(1).col(7));
		
		this.btCarregar.setVisible(false);
	}
	
	public void initMesAtual() {
		
		initMes(DateUtil.yearOf(DateUtil.getCurrentDate()),
				DateUtil.getMesCalendario(DateUtil.getCurrentDate()));
	}
	
	/**
	 * Builds a key-only ConsolidacaoFinanceira from the year and month and replaces it with the
	 * stored record. When no record is found, the panel keeps its current consolidation. A lookup
	 * exception only prints its stack trace and has the same effect.
	 */
	public void initMes(int ano, int mes) {
		
		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		
		cf.setAno(ano);
		cf.setMes(mes);
		
		try {
		
			cf = FacadeFactoryLocal.with().findByPrimaryKey(cf, Session.getUsuario());
			
			if(cf != null) {
				
				this.setConsolidacao(cf);
			}
		
		} catch (RemoteException e) {
			
			e.printStackTrace();
		
		} catch (GenericException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * With nothing loaded, the first click jumps to the current month instead of stepping.
	 * Otherwise the first day of the held month is shifted one month forward. Its year and
	 * calendar month then go to initMes, so the year is taken from the shifted date.
	 */
	private void nextMes() {
		
		if(this.getConsolidacao() == null) {
			
			this.initMesAtual();
			return;
		}
			
		java.sql.Date data = this.getMes();
		
		data = DateUtil.getSQLDate(DateUtil.adicionaMeses(data, 1));
		
		initMes(DateUtil.yearOf(data), DateUtil.getMesCalendario(data));
	}

	/**
	 * Mirrors nextMes with a shift of minus one month.
	 */
	private void previousMes() {

		if(this.getConsolidacao() == null) {
			
			this.initMesAtual();
			return;
		}
		
		java.sql.Date data = this.getMes();
		
		data = DateUtil.getSQLDate(DateUtil.adicionaMeses(data, -1));
		
		initMes(DateUtil.yearOf(data), DateUtil.getMesCalendario(data));
	}
	
	/**
	 * Returns day 1 of the held consolidation's month and year as a SQL date, or null when none is
	 * held.
	 */
	public java.sql.Date getMes() {
		
		if(this.getConsolidacao() == null) return null;
		
		return DateUtil.getSqlDate(1, this.getConsolidacao().getMes(), 
										this.getConsolidacao().getAno());
	}
	
	public void showCarregar() {
		
		btCarregar.setVisible(true);
	}
	
	public void carregar() { }
	
	/**
	 * The list is filtered by the held consolidation's year, or receives null when none is held.
	 * The selection is read as soon as the FrameConfig constructor returns; a null selection keeps
	 * the current consolidation.
	 */
	protected void consultarConsolidacao() {
		
		Integer ano = null;
		
		if(this.consolidacao != null) ano = consolidacao.getAno();
		
		FrameCadastroConsolidacaoFinanceiraLista fc = 
				new FrameCadastroConsolidacaoFinanceiraLista(owner, true, ano);
		
		this.prepareConsulta(fc);
		
		new FrameConfig(owner, fc);
		
		if(fc.getSelectedObject() != null)
			this.setConsolidacao(fc.getSelectedObject());
	}
	
	protected void prepareConsulta(FrameCadastroConsolidacaoFinanceiraLista fc) {}
	
	public void refreshCampos() {
		
		// Returns early while the text fields have not been created yet.
		if(this.tfConciliacaoFinanceira == null) return;
		
		this.tfConciliacaoFinanceira.clear();
		this.tfSituacao.clear();
		
		if(this.consolidacao != null) {
			
			this.tfConciliacaoFinanceira.setValue(consolidacao.get_descricao());
			this.tfSituacao.setValue(consolidacao.getSituacao());
			// The status field is also tinted with the colour the consolidation gives for its
			// status; this method never resets that colour when no consolidation is held.
			this.tfSituacao.setBackground(consolidacao.getCorSituacao());
		}
	}

	public ConsolidacaoFinanceira getConsolidacao() {
		return consolidacao;
	}

	public void setConsolidacao(ConsolidacaoFinanceira consolidacao) {
		
		this.consolidacao = consolidacao;
		
		this.refreshCampos();
	}

	public Label getLbConsolidacao() {
		return lbConsolidacao;
	}

	public void setLbConsolidacao(Label lbConsolidacao) {
		this.lbConsolidacao = lbConsolidacao;
	}

	public Botao getBtPrev() {
		return btPrev;
	}

	/**
	 * Only replaces the reference; the button already added to the panel keeps its place and its
	 * listener. The same holds for setBtNext.
	 */
	public void setBtPrev(Botao btPrev) {
		this.btPrev = btPrev;
	}

	public Botao getBtNext() {
		return btNext;
	}

	public void setBtNext(Botao btNext) {
		this.btNext = btNext;
	}
}
