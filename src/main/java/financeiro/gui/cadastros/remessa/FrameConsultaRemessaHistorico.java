/*
 * Lists the remittance history records of one MetodoRecebimento within a creation-date range, and
 * lets the user open a selected record's boletos or download its remittance file. initComponents
 * builds the table, the two buttons and, through initFilters, the filter row; the constructor then
 * fills the read-only cedente field and sets the default range. consultar, also reached by
 * actionKeyEnter, clears the table and reloads it from a query filtered by the method id and the
 * dates. The save button is detached and hidden and insertOrUpdate returns false, so the screen
 * only reads.
 */
package financeiro.gui.cadastros.remessa;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;
import base.util.FileDownloadUtil;

import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.boleto.remessa.RemessaHistorico;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM",value="cadastro.remessa.boleto")
public class FrameConsultaRemessaHistorico extends FrameCadastroModelo2{

	/**
	 * Assigned only after super(...) returns, so it is still null while initComponents runs; that
	 * is why the cedente text is set in the constructor and not in initFilters.
	 */
	private final MetodoRecebimento mr;
	/**
	 * These fields have no initializers, so values assigned during the superclass constructor are
	 * kept; an initializer would reset them to null after super(...) returns.
	 */
	private TableBase table;
	private Panel pfiltro;
	private TextField tfCedente; 
	private DateChangeInterval tfDataRemessa;
	
	/**
	 * Dereferences tfCedente and tfDataRemessa right away, which only works if super(window,
	 * modal) has already run initComponents; mr must not be null.
	 */
	public FrameConsultaRemessaHistorico(Window window, boolean modal,MetodoRecebimento mr){	
		super(window, modal);
		this.mr = mr;		
		
		// adiciona as config
		tfCedente.setValue(mr.getIdMetodoRecebimento()+" - "+mr.getNome());
		// The default search range spans the current month, from its first day through its last
		// day.
		tfDataRemessa.setDataInicio(DateUtil.onFirstDayOfMonth());
		tfDataRemessa.setDataFim(DateUtil.onLastDayOfMonth());		
	}

	protected void actionKeyEnter() {		
		this.consultar();
	}
	
	public void initComponents() {		
		initTelaInfo("Histórico de remessas", "Selecione um período para consultar...", null);
		
    	// Column titles double as lookup keys for table.getColumn, so renaming "Data Remessa" also
    	// requires changing the renderer lookup below.
    	ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
    	columns.add(new CellConfig("Nr"					,"$nr"					, 50));
    	columns.add(new CellConfig("Data Remessa"		,"data_criacao"			, 130));
    	columns.add(new CellConfig("Cedente"			,"_cedente"				, 180));
    	columns.add(new CellConfig("Qtde Boletos"		,"qtdeBoletos"			, 90));
    	columns.add(new CellConfig("Arquivo"			,"nomeArquivoRemessa"	, 150));
    	columns.add(new CellConfig("Usuário"			,"_usuarioCadastro"		, 180));
    	    	
    	// tabela principal
    	table = new TableBase(columns,true);
    	table.setAutoresizeOff();
		// colunas formatadas
    	table.getColumn("Data Remessa").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(800, 300);
		
		Botao btDetalhe = new Botao(this, "Ver boletos");
		btDetalhe.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDetalharRemessa();				
			}
		});

		Botao btDownload = new Botao(this, "Download");
		btDownload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDownloadRemessa();	
			}
		});
		
		// Must run before pfiltro is added to geral, because initFilters is what creates that
		// panel; it also places btConsultar in the filter row.
		initFilters();
		
		Panel geral = new Panel();
		geral.add(pfiltro , grid().pos(0,0).fill().expandHorizontal().width(10));
		geral.add(scroll,grid().pos(1, 0).fill().expandAll().width(10));
		geral.add(btDetalhe,grid().pos(2, 0).west());
		geral.add(btDownload,grid().pos(2, 1).west());
		
		panelCenter.add(geral);
		
		// Save is unbound and hidden because nothing is edited here; insertOrUpdate returns false
		// to match.
		this.unbindActionListenersFromButtom(btSalvar);
		this.btSalvar.setVisible(false);		
	}


	@Override
	public void consultar() {
		// Guards calls that arrive before initComponents has created the table.
		if (table == null) return;
		table.clear();		
		
		try{	
			RemessaHistorico rh = new RemessaHistorico();
			// The example record carries the method id, so results stay limited to this cedente;
			// the where text only adds date bounds.
			rh.setIdMetodoRecebimento(mr.getIdMetodoRecebimento());
			
			// Starts with an always-true condition so each optional bound can be appended with a
			// leading "and"; with both dates null, only the method filter applies.
			String where = " 1=1 ";
			
			if(tfDataRemessa.getDataInicio() != null){
				where += " and date(rh.data_criacao) >= date('"+tfDataRemessa.getDataInicio()+"') ";
			}
			
			if(tfDataRemessa.getDataFim() != null){
				where += " and date(rh.data_criacao) <= date('"+tfDataRemessa.getDataFim()+"') ";
			}
			
			ArrayList<RemessaHistorico> remessas = 
					with().findByOthersFields(rh, Session.getUsuario(),
							where, "", null);

			table.setDados(remessas);
		}catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this.window, e);
		}
	}

	
	private void initFilters(){
		int line = 0;
		tfCedente = new TextField();		
		tfDataRemessa = new DateChangeInterval();
		
		tfCedente.setPreferredSize(220);
		tfCedente.bloquearEdicao();
		
		pfiltro = Panel.withBorderedTitle("Filtros");
		pfiltro.add(Label.with("Cedente:"),label().pos(line,0));
		pfiltro.add(tfCedente,grid().pos(line, 1).west().fill().expandHorizontal());
		
		pfiltro.add(Label.with("Data Remessa:"),label().pos(line,2));
		pfiltro.add(tfDataRemessa,grid().pos(line, 3).west().fill());
		
		pfiltro.add(btConsultar,grid().pos(line, 4).west());
		line++;
	}
	
	private void actionDetalharRemessa(){
		// A null result means no usable row is selected, so the user is asked to pick one.
		RemessaHistorico remessa = (RemessaHistorico) table.getOnlySelectedItem();
		if (remessa == null){
			MessagesDialog.informMessage(this, "Selecione uma remessa");
			return;
		}
		
		FrameConsultaRemessaHistoricoItem frame = new FrameConsultaRemessaHistoricoItem(this, remessa);
		new FrameConfig(this, frame);
	}
	
	private void actionDownloadRemessa(){
		final RemessaHistorico remessa = (RemessaHistorico) table.getOnlySelectedItem();
		if (remessa == null){
			MessagesDialog.informMessage(this, "Selecione uma remessa");
			return;
		}

		// The download runs as a Loader task that cannot be cancelled; exceptions are caught
		// inside executaAtividade and shown there instead of being thrown as GuiException.
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					FileDownloadUtil.download(FrameConsultaRemessaHistorico.this, false, remessa,true);					
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameConsultaRemessaHistorico.this.window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj,int index) { return "Fazendo download..."; }
			
			// Nothing needs refreshing after the download, so finish does nothing.
			@Override public void finish() {}
		};
		loader.permiteCancelar(false);
		loader.execute();
	
	}
	
	/**
	 * Reports that nothing was saved; this screen never persists data.
	 */
	public boolean insertOrUpdate(){		
		return false;
	}
}
