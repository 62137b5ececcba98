/*
 * A search dialog that lists stored bank files (BoletoArquivo) of one file type, filtered by a
 * creation-date range, a status combo and the free-text search box. initLayout rebuilds the search
 * panel with the date and status fields and adds a button that writes the selected row's stored
 * content to a temporary file and opens it. getWhere reads those fields, so it expects initLayout
 * to have created them. getTipoArquivoConsulta supplies the file type for the filter, and
 * subclasses override it to list another type.
 */
package financeiro.gui.consultas.boleto;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.gui.table.renderers.SituacaoBoletoArquivoRenderer;
import financeiro.persistencia.tables.BoletoArquivo;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;

@Permissao(type = "FORM",
    value = "cadastro.retorno.bancario")
public class FrameConsultaBoletoArquivo
    extends FramePesquisaDialog
{
    private SQLData tfDataInicio;
    
    private SQLData tfDataTermino;
    
    private Combo tfStatus;
    
    public FrameConsultaBoletoArquivo(Window owner, boolean modal, IResultConsulta resultConsulta)
    {
        super(owner, modal, resultConsulta);
        
        // Both constructors pre-fill the search text with "cob" after super() has built the search
        // frame.
        getFramePesquisa().getTfSearch().setValue("cob");
    }
    
    public FrameConsultaBoletoArquivo(Window owner, boolean modal)
    {
        super(owner, modal);
        
        getFramePesquisa().getTfSearch().setValue("cob");
    }
    
    protected Dimension getTablePreferedSize()
    {
        return new Dimension(700, 300);
    }
    
    @Override
    public void initLayout()
    {
        super.initLayout();
        
        tfDataInicio = new SQLData();
        tfDataTermino = new SQLData();
        
        // Both ends default to today, so the first search only covers files created on the current
        // date until the user widens the range.
        tfDataInicio.setValue(DateUtil.getSQLDate());
        tfDataTermino.setValue(DateUtil.getSQLDate());
        tfStatus = new Combo("PENDENTE,Pendentes;PROCESSADO,Processados;CANCELADO,Cancelados;TODOS,Todos os arquivos;");
        
        tfDataInicio.setPreferredSize(100);
        tfDataTermino.setPreferredSize(100);
        
        // The inherited search panel is emptied and rebuilt. Row 0 holds the search text spanning
        // columns 1 to 5, with Buscar in column 6. Row 1 holds the two dates and the status combo.
        getFramePesquisa().getPanelSearch().removeAll();
        getFramePesquisa().getPanelSearch().add(Label.with("Buscar:"), label().line(0).col(0));
        getFramePesquisa().getPanelSearch().add(getFramePesquisa().getTfSearch(), grid().line(0).col(1).width(5).fill());
        getFramePesquisa().getPanelSearch().add(getFramePesquisa().getBtBuscar(), grid().line(0).col(6).west());
        
        getFramePesquisa().getPanelSearch().add(Label.with("Data de:"), label().line(1).col(0));
        getFramePesquisa().getPanelSearch().add(tfDataInicio, grid().line(1).col(1).west());
        getFramePesquisa().getPanelSearch().add(Label.with("até:"), label().line(1).col(2));
        getFramePesquisa().getPanelSearch().add(tfDataTermino, grid().line(1).col(3).west());
        
        getFramePesquisa().getPanelSearch().add(Label.with("Arquivos:"), label().line(1).col(4));
        getFramePesquisa().getPanelSearch().add(tfStatus, grid().line(1).col(5).west().fill());
        
        Botao btSalvarTx2 = new Botao(this, "Ver conteúdo");
        btSalvarTx2.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                BoletoArquivo boletoArquivoSelecionado = (BoletoArquivo) getFramePesquisa().getTable().getOnlySelectedItem();
                
                // With no single selected row, the button does nothing.
                if (boletoArquivoSelecionado == null)
                {
                    return;
                }
                
                try
                {
                    // The text is converted with String.getBytes(), which uses the platform
                    // default charset. It is saved to a temporary file under the stored file name,
                    // so the name's extension travels with it to FileAction.openFile.
                    String conteudo = boletoArquivoSelecionado.getConteudo();
                    File tmp = FileAction.saveToTmpFile(boletoArquivoSelecionado.getNomeArquivo(), conteudo.getBytes());
                    
                    FileAction.openFile(tmp);
                }
                catch (Exception e)
                {
                    // Any failure while saving or opening is printed and shown in a dialog, and
                    // the search window stays usable.
                    e.printStackTrace();
                    MessagesDialog.showException(FrameConsultaBoletoArquivo.this, e);
                }
            }
        });
        
        panelSouth.add(btSalvarTx2);
        
    }
    
    /**
     * updateRenderers finds columns by header text, so renaming "Situação" or "Data Criação" here
     * must be matched there.
     */
    public ArrayList<CellConfig> getColumnsConfig()
    {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("Data Criação", "data_criacao", 110));
        columns.add(new CellConfig("Nome", "nomeArquivo", 260));
        columns.add(new CellConfig("Situação", "situacao", 120));
        columns.add(new CellConfig("Cedente", "_metodoRecebimento", 190));
        columns.add(new CellConfig("Cód.", "idBoletoArquivo", 50));
        return columns;
    }
    
    @Override
    public void updateRenderers()
    {
        // Returns without setting renderers while framePesquisa has not been created.
        if (framePesquisa == null)
        {
            return;
        }
        
        framePesquisa.getTable().getColumn("Situação").setCellRenderer(new SituacaoBoletoArquivoRenderer());
        framePesquisa.getTable().getColumn("Data Criação").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
    }
    
    protected String getQuery()
    {
        // getWhere and getFieldsSearch refer to columns through the alias ba.
        return new BoletoArquivo().toSelect();
    }
    
    protected String getTipoArquivoConsulta()
    {
        // The default type is RETORNO. FrameConsultaBoletoArquivoRemessa returns REMESSA here, and
        // getWhere puts the value into the ba.tipo clause.
        return BoletoArquivo.RETORNO;
    }
    
    protected String getWhere()
    {
        // Each clause starts with " and ". For example, with both dates set and status PENDENTE,
        // four clauses result: tipo, the lower date, the upper date and situacao = 'PENDENTE'.
        // date() drops the time of day, so the end date includes the whole day.
        String where = " and ba.tipo = '" + getTipoArquivoConsulta() + "' ";
        
        if (tfDataInicio.getValue() != null)
        {
            where += " and date(ba.data_criacao) >= '" + tfDataInicio.getValue() + "' ";
        }
        
        if (tfDataTermino.getValue() != null)
        {
            where += " and date(ba.data_criacao) <= '" + tfDataTermino.getValue() + "' ";
        }
        
        if (!"TODOS".equals(tfStatus.getValue()))
        {
            where += " and ba.situacao = '" + tfStatus.getValue() + "' ";
        }
        
        return where;
    }
    
    protected Integer getLimit()
    {
        return null;
    }
    
    protected Class getClasse()
    {
        return BoletoArquivo.class;
    }
    
    protected String[] getFieldsSearch()
    {
        return new String[] {"ba.nome_arquivo", "ba.id_boleto_arquivo"};
    }
    
    protected String getTitulo()
    {
        return "Consulta de arquivos de retorno";
    }

    /**
     * Stays null until initLayout has run.
     */
    public Combo getTfStatus()
    {
        return tfStatus;
    }
}
