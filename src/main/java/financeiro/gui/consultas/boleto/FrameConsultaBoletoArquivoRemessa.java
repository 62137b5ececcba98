/*
 * Lists remittance files with the same dialog as the return-file search, reusing its layout,
 * filters and content viewer. Only the file type used in the ba.tipo filter and the window title
 * change.
 */
package financeiro.gui.consultas.boleto;

import base.gui.annotation.Permissao;

import financeiro.persistencia.tables.BoletoArquivo;

import java.awt.Window;

import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM",
    value = "cadastro.retorno.bancario")
public class FrameConsultaBoletoArquivoRemessa
    extends FrameConsultaBoletoArquivo
{
    public FrameConsultaBoletoArquivoRemessa(Window owner, boolean modal, IResultConsulta resultConsulta)
    {
        super(owner, modal, resultConsulta);
    }
    
    public FrameConsultaBoletoArquivoRemessa(Window owner, boolean modal)
    {
        super(owner, modal);
    }
    
    @Override
    protected String getTipoArquivoConsulta()
    {
        // getWhere calls this, so the tipo clause matches REMESSA instead of RETORNO.
        return BoletoArquivo.REMESSA;
    }
    
    @Override
    protected String getTitulo()
    {
        return "Consulta de arquivos de remessa bancária";
    }
}
