package financeiro.webservice.asaas.conta;

import java.io.Serializable;

/**
 * Corpo da requisição que habilita ou desabilita o repasse automático da conta ASAAS:
 * {
 * 'enableAutomaticTransfer' : true
 *  }
 */
public class AsaasEnableAutomaticTransferRequest implements Serializable {

    /**
     * A primitive boolean defaults to false, so an instance sent without calling the setter
     * disables automatic transfer.
     */
    private boolean enableAutomaticTransfer;

    public boolean isEnableAutomaticTransfer() {
        return enableAutomaticTransfer;
    }

    public void setEnableAutomaticTransfer(boolean enableAutomaticTransfer) {
        this.enableAutomaticTransfer = enableAutomaticTransfer;
    }
}
