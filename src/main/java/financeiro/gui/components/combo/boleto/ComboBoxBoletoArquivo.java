/*
 * Lists boleto files that are not cancelled, optionally limited to one receiving method, behind a
 * leading placeholder. Subclasses change the file type and the placeholder text by overriding
 * getTipoArquivo and getDescricaoSelecionar, which refresh reads on each load.
 * setIdMetodoRecebimento takes effect only on the next refresh.
 */
package financeiro.gui.components.combo.boleto;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.BoletoArquivo;

import java.util.ArrayList;

public class ComboBoxBoletoArquivo extends AbstractComboBoxFlex {

    private Integer idMetodoRecebimento;

    public ComboBoxBoletoArquivo(boolean isRefreshCampos) {
        super(new ArrayList(), "nomeArquivo# - #_metodoRecebimento# - #idBoletoArquivo", "idBoletoArquivo");
        if (isRefreshCampos) {
            refresh();
        }
    }

    protected String getTipoArquivo() {
        // ComboBoxBoletoArquivoRetornoBancario overrides this to filter by file type.
        return "";
    }

    protected String getDescricaoSelecionar() {
        return "-Selecione um arquivo-";
    }

    public void refresh() {
        this.clear();
        ArrayList<BoletoArquivo> arquivos = new ArrayList<>(0);
        addItemTodos(arquivos);
        try {
            BoletoArquivo ba = populaObjeto();
            ba.setTipo(getTipoArquivo());
            String where = " ba.situacao <> 'CANCELADO' "
                    + (idMetodoRecebimento == null ? "" : "and (ba.id_metodo_recebimento is null or ba.id_metodo_recebimento = '" + idMetodoRecebimento + "') ");
            ArrayList<BoletoArquivo> al = with().findByOthersFields(ba, Session.getUsuario(), where, " mr.nome, ba.data_criacao asc ", null);
            arquivos.addAll(al);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDados(arquivos);
    }

    public void addItemTodos(ArrayList arquivos) {
        BoletoArquivo p = new BoletoArquivo();
        // Always added, without checking itemTodos. It has no idBoletoArquivo, so getObject
        // returns null for it.
        p.setNomeArquivo(getDescricaoSelecionar());
        arquivos.add(p);

    }

    @Override
    public BoletoArquivo populaObjeto() {
        return new BoletoArquivo();
    }

    @Override
    public BoletoArquivo getObject() {
        BoletoArquivo mod = (BoletoArquivo) super.getObject();
        if (mod != null && mod.getIdBoletoArquivo() != null) {
            return mod;
        }
        return null;
    }

    public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
        this.idMetodoRecebimento = idMetodoRecebimento;
    }

}
