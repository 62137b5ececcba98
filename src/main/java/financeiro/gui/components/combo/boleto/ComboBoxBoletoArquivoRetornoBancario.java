/*
 * Narrows the boleto file combo to bank return files by supplying BoletoArquivo.RETORNO as the
 * type and its own placeholder text. Loading still happens in ComboBoxBoletoArquivo.refresh.
 */
package financeiro.gui.components.combo.boleto;

import financeiro.persistencia.tables.BoletoArquivo;

public class ComboBoxBoletoArquivoRetornoBancario extends ComboBoxBoletoArquivo {

    public ComboBoxBoletoArquivoRetornoBancario(boolean isRefreshCampos) {
        super(isRefreshCampos);
    }

    @Override
    protected String getTipoArquivo() {
        return BoletoArquivo.RETORNO;
    }

    @Override
    protected String getDescricaoSelecionar() {
        return "-Selecione um retorno bancário-";
    }

}
