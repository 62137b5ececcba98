/*
 * Builds a per-organization summary for a chosen period: each active organization, how many of its
 * NFS-e were authorized, and how many active transactions have no authorized note. Unlike the
 * other searches, the screen writes its own SQL in getQueryFinal and leaves getQuery, getWhere and
 * getLimit empty. The date interval and the transaction mode combo are both read there.
 * initComponents replaces the inherited search panel with these two controls, and validaCampos
 * caps the interval before a search. The constructor and limparCampos both reset the interval to
 * the same default.
 */
package financeiro.gui.consultas.nfse;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisa;

import financeiro.persistencia.tables.nsfe.PesquisaNfseResumoOrg;

import java.awt.Window;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelInfo;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TotalColumnSomaInteger;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value="modulo.nfse.nota.fiscal.pesquisa")
public class FrameConsultaResumoTransacoesNotaFiscal extends FramePesquisa 
{
	/**
	 * Neither field has an initializer. Java therefore keeps the values set during the super
	 * constructor instead of resetting them to null afterwards.
	 */
	private DateChangeInterval tfData;
	private Combo cbTransacoes;

	public FrameConsultaResumoTransacoesNotaFiscal(Window window, boolean modal) {
		super(window, modal);
		// tfData is assigned only in initComponents, so this line depends on that method having
		// already run inside super(window, modal). The default interval runs from
		// DateUtil.withFirstDay to DateUtil.withLastDay of the current Calendar.
		this.tfData.setDataInicio( new Date( DateUtil.withFirstDay(Calendar.getInstance()).getTimeInMillis()) );
		this.tfData.setDataFim( new Date( DateUtil.withLastDay(Calendar.getInstance()).getTimeInMillis()) );
	}
	
	@Override
	public void initComponents() 
	{
		super.initComponents();

		initTelaInfo("Resumo de NFS-e Autorizada por Organização", "Resumo das NFS-e Autorizadas das organizações ativas...", "nfse_40.png");
		
		this.tfData = new DateChangeInterval();
		
		cbTransacoes = new Combo();
		cbTransacoes.setPreferredSize(280);
		// Items are separated by ';' and each has a code before its comma and a label after it.
		// getQueryFinal compares getValue() against RECEBIDAS and RECEBIDAS_COMPETENCIA. TODAS
		// matches neither, so it adds no receipt filter.
		cbTransacoes.setItens("TODAS,Todas por data de competência;"
							+ "RECEBIDAS, Recebidas por data de competência e com recebimento;"
							+ "RECEBIDAS_COMPETENCIA, Recebidas por data de competência e com data de recebimento na competência;");
		
		// The inherited panel contents are discarded so the grid can be rebuilt. Row 0 holds the
		// period and the search button, and row 1 holds the transaction mode and the clear button.
		panelSearch.removeAll();
		
		int line = 0;
		panelSearch.add(  Label.with("Período:"), label().pos(line, 0)  );
		panelSearch.add(  new LabelInfo(tfData, "Filtra por data de emissão das notas e data de competência das transações."), grid().pos(line, 1).west().fill() );
		panelSearch.add( btBuscar , grid().pos(line, 2).west().fill() );
		
		line++;
		panelSearch.add(  Label.with("Transações:"), label().pos(line, 0)  );
		panelSearch.add( new LabelInfo(cbTransacoes,"Transações com recebimento são as que possuem o status (Paga,Parcial) e possuem no mínimo um recebimento com status ATIVO. Os recebimentos na competência, filtra também a data do recebimento feito na período da competência informada.") , grid().pos(line, 1).west().fill()  );
		panelSearch.add( btLimpar , grid().pos(line, 2).west().fill() );
		
		line++;

		// The property names must match the SQL column aliases qtdeNfseAutorizadas and
		// qtdeTransacoesSemNfse, or the footer totals have nothing to sum.
		this.table.addTotalColumn("Qtd. Notas Autorizadas", new TotalColumnSomaInteger("qtdeNfseAutorizadas"));
		this.table.addTotalColumn("Qtd. Transações sem Nota Autorizada", new TotalColumnSomaInteger("qtdeTransacoesSemNfse"));
	}
	
	@Override
	protected boolean validaCampos() 
	{
		// Both ends are required because getQueryFinal writes them straight into the SQL text.
		if ( this.tfData.getDataInicio() == null || this.tfData.getDataFim() == null ) {
			MessagesDialog.informMessage(this, "Informe uma intervalo de datas para a pesquisa.");
			return false;
		}

		// Any interval that DateUtil.diferencaDias measures at over 60 days is refused before the
		// parent checks run.
		if ( DateUtil.diferencaDias( this.tfData.getDataInicio(), this.tfData.getDataFim() ) > 60 )
		{
			MessagesDialog.informMessage(this, "Informe uma intervalo de datas de no máximo 60 dias.");
			return false;
		}
		
		return super.validaCampos();
	}
	
	@Override
	public String getQueryFinal() 
	{
		// A java.sql.Date concatenates in yyyy-mm-dd form, which is what date('...') receives
		// here. whereTransacao starts with AND because it is appended directly after the NOT
		// EXISTS clause of the transaction subquery.
		String whereTransacao = "\tAND t.data_competencia >= date('"+ this.tfData.getDataInicio() +"')" 
							  + " \tAND t.data_competencia <= date('"+ this.tfData.getDataFim() +"') ";
		
		// In both receipt modes a transaction counts only if it is PAGA or PARCIAL and has at
		// least one ATIVO row in tb_transacao_recebimento. RECEBIDAS_COMPETENCIA also requires
		// that receipt's date to fall in the same interval. Example: a PAGA transaction with
		// competence inside the interval whose only ATIVO receipt falls after the end date is
		// counted under RECEBIDAS but not under RECEBIDAS_COMPETENCIA.
		if ( "RECEBIDAS".equals( this.cbTransacoes.getValue() ) || "RECEBIDAS_COMPETENCIA".equals( this.cbTransacoes.getValue() ) ) 
		{
			String whereRecebidasCompt = "";
			if ( "RECEBIDAS_COMPETENCIA".equals( this.cbTransacoes.getValue() ) ) 
				whereRecebidasCompt = "\tAND tr.data_recebimento_idx >= date('"+ this.tfData.getDataInicio() +"')" 
								    + " \tAND tr.data_recebimento_idx <= date('"+ this.tfData.getDataFim() +"') ";
			
			whereTransacao += " AND EXISTS ( SELECT " 
						  + " \t\ttr.id_transacao_recebimento "
						  + " FROM " 
						  + "\t\ttb_transacao_recebimento tr "  
						  + " WHERE "  
						  + " \t\ttr.id_transacao = t.id_transacao "  
						  + " \t\tAND tr.status = 'ATIVO' "+ whereRecebidasCompt
						  + " GROUP BY "  
						  + " \t\ttr.id_transacao "   
						  + " ) "  
						  + " AND t.situacao IN ('PAGA','PARCIAL') ";
		}
		
		// One row per active organization. The first subquery counts AUTHORIZED notes by emission
		// date in the interval. The second counts ATIVO transactions, excluding
		// REEMBOLSO_CONVENIO, that have no AUTHORIZED note linked through
		// tb_nota_fiscal_transacao, filtered further by whereTransacao. The aliases org, idOrg and
		// the two counts are the property names in getColumnsConfig. Rows are sorted by authorized
		// count, highest first.
		String query = " SELECT"
					+  " \t\torg.descricao org, " 
					+  " \t\torg.id_org idOrg, " 
					+  " \t\t( " 
					+  "\t\t\tSELECT " 
					+  " \t\t\t\tcount(*) " 
					+  " \t\t\tFROM " 
					+  " \t\t\t\ttb_nota_fiscal nf " 
					+  " \t\t\tWHERE " 
					+  " \t\t\t\tnf.id_org = org.id_org " 
					+  " \t\t\tAND nf.nfse_status = 'AUTORIZADA' " 
					+  " \t\t\tAND nf.data_emissao_index >= date('"+ this.tfData.getDataInicio() +"') " 
					+  " \t\t\tAND nf.data_emissao_index <= date('"+ this.tfData.getDataFim() +"') " 
					+  " \t\t) AS qtdeNfseAutorizadas," 
					
					+  " \t\t(" 
					+  "\t\tSELECT" 
					+  " \t\t\tcount(*)" 
					+  " \t\tFROM" 
					+  " \t\t\ttb_transacao t" 
					+  " \t\tWHERE" 
					+  " \t\t\tt.status = 'ATIVO'" 
					+  " \t\tAND t.origem <> 'REEMBOLSO_CONVENIO'" 
					+  " \t\tAND t.id_org = org.id_org" 
					+  " \t\tAND NOT EXISTS (" 
					+  " \t\t\tSELECT" 
					+  " \t\t\t\tnf.id_nota_fiscal" 
					+  " \t\t\tFROM" 
					+  " \t\t\t\ttb_nota_fiscal nf" 
					+  " \t\t\tWHERE" 
					+  "\t\t\t\tnf.nfse_status = 'AUTORIZADA'" 
					+  " \t\t\t\tAND nf.id_nota_fiscal IN ( " 
					+  "\t\t\t\t\tSELECT" 
					+  " \t\t\t\t\t\tnft.id_nota_fiscal" 
					+  " \t\t\t\t\tFROM" 
					+  " \t\t\t\t\t\ttb_nota_fiscal_transacao nft" 
					+  " \t\t\t\t\tWHERE" 
					+  " \t\t\t\t\t\tnft.id_transacao = t.id_transacao" 
					+  " \t\t\t\t\t)" 
					+  " \t\t\tLIMIT 1" 
					+  " \t\t) " + whereTransacao 
					+  " \t\t) AS qtdeTransacoesSemNfse " 

					+  " FROM " 
					+  " \t\ttb_org org " 
					+  " WHERE " 
					+  " \t\torg.status = 'ATIVO' "
					+  " ORDER BY " 
					+  "\t\tqtdeNfseAutorizadas DESC ";

		return query;
	}
	
	/**
	 * The complete statement is produced by getQueryFinal, so these building blocks return
	 * nothing.
	 */
	@Override
	protected String getQuery() {
		return null;
	}

	@Override
	protected String getWhere() {
		return null;
	}
	
	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class getClasse() {
		return PesquisaNfseResumoOrg.class;
	}
	
	public ArrayList<CellConfig> getColumnsConfig() 
	{
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		
		// Property names here must equal the SQL aliases produced in getQueryFinal.
		columns.add( new CellConfig("Cód. Org"         , "idOrg"      				   , 80));
		columns.add( new CellConfig("Organização"         , "org"         			   , 220));
		columns.add( new CellConfig("Qtd. Notas Autorizadas"         , "qtdeNfseAutorizadas"          , 180));
		columns.add( new CellConfig("Qtd. Transações sem Nota Autorizada"         , "qtdeTransacoesSemNfse"          , 220));
		
		return columns;
	}
	
	@Override
	public void limparCampos() 
	{
		super.limparCampos();
		this.table.clear();
		this.cbTransacoes.clear();
		this.tfData.clear();
		
		// The interval is restored to the same default as in the constructor. As a result, a
		// cleared screen still passes the date checks in validaCampos.
		this.tfData.setDataInicio( new Date( DateUtil.withFirstDay(Calendar.getInstance()).getTimeInMillis()) );
		this.tfData.setDataFim( new Date( DateUtil.withLastDay(Calendar.getInstance()).getTimeInMillis()) );
	}
}
