/*
 * Modal dialog that lists the boletos belonging to one remittance history record, optionally
 * narrowed by a free-text search. initComponents builds the table and, through initFilters, the
 * search row; consultar then loads the RemessaHistoricoItem rows whose remittance id matches,
 * sorted by nosso número. Saving is unbound and hidden, so the dialog only reads.
 */
package financeiro.gui.cadastros.remessa;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.persistencia.tables.boleto.remessa.RemessaHistorico;
import financeiro.persistencia.tables.boleto.remessa.RemessaHistoricoItem;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.query.QueryUtil;

@Permissao(type="FORM",value="cadastro.remessa.boleto")
public class FrameConsultaRemessaHistoricoItem extends FrameCadastroModelo2{

	/**
	 * Assigned after super(...), so it is null during initComponents; only consultar reads it.
	 */
	private final RemessaHistorico remessa;
	private TableBase table;
	private Panel pfiltro;
	private TextField tfSearch; 
	
	public FrameConsultaRemessaHistoricoItem(Window window,RemessaHistorico remessa){	
		// The dialog is always opened as modal.
		super(window, true);
		this.remessa = remessa;	
	}

	protected void actionKeyEnter() {		
		this.consultar();
	}
	
	public void initComponents() {		
		initTelaInfo("Histórico de remessas - Boletos", "Selecione um período para consultar...", null);
		
    	ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
    	columns.add(new CellConfig("Nr"						,"$nr"					, 50));
    	columns.add(new CellConfig("Nosso Número"			,"_nossoNumero"			, 100));
    	columns.add(new CellConfig("Data Vcto"				,"_dataVencimento"		, 120));
    	columns.add(new CellConfig("Valor"					,"_valor"				, 100));
    	columns.add(new CellConfig("Status"					,"_status"				, 100));
    	columns.add(new CellConfig("Pagador"				,"_pagador"				, 240));
    	    	
    	// tabela principal
    	table = new TableBase(columns,true);
    	table.setAutoresizeOff();
    				
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(800, 300);
		
		initFilters();
		
		Panel geral = new Panel();
		geral.add(pfiltro , grid().pos(0,0).fill().expandHorizontal().width(10));
		geral.add(scroll,grid().pos(1, 0).fill().expandAll().width(10));
				
		panelCenter.add(geral);
		
		this.unbindActionListenersFromButtom(btSalvar);
		this.btSalvar.setVisible(false);		
	}


	@Override
	public void consultar() {
		// Guards calls made before initComponents has created the table.
		if (table == null) return;
		table.clear();		
		
		try{	
			RemessaHistoricoItem rh = new RemessaHistoricoItem();
			// Restricts the rows to the chosen remittance.
			rh.setIdRemessaHistorico(remessa.getIdRemessaHistorico());			
			
			String where = " 1=1 ";
			
			// A blank search leaves only the remittance filter; otherwise QueryUtil builds a
			// clause over payer name, payer email, nosso número and boleto id, which is appended
			// to the always-true base.
			if(!Validate.isNullOrEmpty(tfSearch.getValue())){
				where += QueryUtil.getFieldsToWhereSearch(new String[] {"pag.nome","pag.email","b.nosso_numero","b.id_boleto"}, tfSearch.getValue());
			}
			
			ArrayList<RemessaHistoricoItem> remessas = 
					with().findByOthersFields(rh, Session.getUsuario(), where, "b.nosso_numero asc", null);

			table.setDados(remessas);
		}catch (Exception e) {
			// On failure the table stays cleared and the error is shown in a dialog.
			e.printStackTrace();
			MessagesDialog.showException(this.window, e);
		}
	}

	
	private void initFilters(){
		int line = 0;
		tfSearch = new TextField();		
		tfSearch.setPreferredSize(220);
		
		pfiltro = Panel.withBorderedTitle("Filtros");
		pfiltro.add(Label.with("Filtro:"),label().pos(line,0));
		pfiltro.add(tfSearch,grid().pos(line, 1).west().fill().expandHorizontal());
		
		pfiltro.add(btConsultar,grid().pos(line, 2).west());
		line++;
	}
	
	/**
	 * Reports that nothing was saved; this dialog never persists data.
	 */
	public boolean insertOrUpdate(){		
		return false;
	}
}
