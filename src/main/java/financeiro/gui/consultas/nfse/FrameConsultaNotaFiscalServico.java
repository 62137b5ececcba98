/*
 * Defines a search dialog that lists service entries for service invoices (NFS-e), guarded by a
 * FORM permission key. The base query comes from NotaFiscalServico.toSelect(), is ordered by
 * description and is searched by id, description or status. getColumnsConfig declares the grid
 * columns by header text. updateRenderers then finds three of those headers by the same text and
 * attaches display renderers to them, so the two methods must agree on the strings.
 */
package financeiro.gui.consultas.nfse;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;

import financeiro.gui.table.renderers.NotaFiscalServicoNaturezaTributacaoCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalServicoTipoTributacaoCellRenderer;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value="modulo.nfse.servico.cadastro")
public class FrameConsultaNotaFiscalServico extends FramePesquisaDialog 
{

	public FrameConsultaNotaFiscalServico(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaNotaFiscalServico(Window owner, boolean modal, IResultConsulta<NotaFiscalServico> resultConsulta) {
		super(owner, modal, resultConsulta);
	}
	
	/**
	 * Each entry pairs a header text with a property path and a number. "$nr" feeds the "Nr."
	 * column and differs from the entity properties. The "Status", "Nat. Trib." and "Tipo Trib."
	 * headers are looked up by exact text in updateRenderers.
	 */
	@Override
	public ArrayList<CellConfig> getColumnsConfig() 
	{
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		
		columns.add( new CellConfig("Nr."             , "$nr"                         			, 50 ));
		columns.add( new CellConfig("Código"          , "idNotaFiscalServico"           , 50 ));
		
		columns.add( new CellConfig("Descrição"        , "descricao"                      , 250));
		columns.add( new CellConfig("Cód. Lista Serv."    , "codigoItemListaServico"      , 70));
		columns.add( new CellConfig("Cód. Sub. Lista Serv.", "codigoSubItemListaServico"  , 70));
		columns.add( new CellConfig("Nat. Trib." , "naturezaTributacao"  , 100));
		columns.add( new CellConfig("Tipo Trib." , "tipoTributacao"  , 100));
		columns.add( new CellConfig("Aliq. ISS" , "aliquotaIss"  , 70));
		columns.add( new CellConfig("CNAE" , "codigoCnae"  , 70));
		columns.add( new CellConfig("Cód. Trib. Munic.", "codigoTributacaoMunicipio"  , 70));
		
		columns.add( new CellConfig("Status"          , "status"                         		, 100 ));
		
		return columns;
	}

	/**
	 * Does nothing until framePesquisa exists. It copies the model's column names and attaches a
	 * renderer only when the header is present, so getColumn is never asked for a header the model
	 * lacks. Renaming a header in getColumnsConfig without changing it here makes that column
	 * quietly fall back to the default display.
	 */
	@Override
	public void updateRenderers() 
	{
		if ( this.framePesquisa == null )
			return;
		
		ArrayList<String> cols = new ArrayList<String>(0);
		cols.addAll( Arrays.asList( this.framePesquisa.getTable().getModelBase().getColumns() )); 
		
		if ( cols.contains("Status") )
			this.framePesquisa.getTable().getColumn("Status").setCellRenderer( new StatusCellRenderer() );
		
		if ( cols.contains("Nat. Trib.") )
			this.framePesquisa.getTable().getColumn("Nat. Trib.").setCellRenderer( new NotaFiscalServicoNaturezaTributacaoCellRenderer());
		
		if ( cols.contains("Tipo Trib.") )
			this.framePesquisa.getTable().getColumn("Tipo Trib.").setCellRenderer( new NotaFiscalServicoTipoTributacaoCellRenderer());
	}

	/**
	 * The SELECT text is generated by a fresh, empty entity instance rather than written by hand.
	 */
	protected String getQuery() {
		return new NotaFiscalServico().toSelect();	
	}
	
	protected String getWhere() {
		return null;
	}
	
	protected Integer getLimit() {
		return null;
	}
	
	protected Class<NotaFiscalServico> getClasse() {
		return NotaFiscalServico.class;
	}

	/**
	 * These qualified names use the same nf_ser alias as getOrderByDefault, so changing the alias
	 * means changing both.
	 */
	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "nf_ser.id_nota_fiscal_servico", "nf_ser.descricao", "nf_ser.status"};
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Serviços para NFS-e";
	}
	
	@Override
	protected String getOrderByDefault() {
		return " order by nf_ser.descricao asc ";
	}
}
