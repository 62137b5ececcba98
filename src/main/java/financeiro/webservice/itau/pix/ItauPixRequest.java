/*
 * Builds and carries the body for creating a Pix charge. The body holds a lifetime, the debtor,
 * the amount, the Pix key, a status and a message to the payer. createCobrancaPixRequest assembles
 * these pieces from a profile and a transaction. The setters let callers adjust any piece, or fill
 * in status, which the factory leaves null.
 */
package financeiro.webservice.itau.pix;

import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;

import financeiro.persistencia.tables.Transacao;

import java.io.Serializable;

public class ItauPixRequest implements Serializable {
    private CalendarioPixRequest calendario;

    private DevedorPixRequest devedor;

    private ValorPixRequest valor;

    private String chave;

    private String status;

    private String solicitacaoPagador;

    public static ItauPixRequest createCobrancaPixRequest(Perfil perfil, Transacao transacao, String descricaoCobranca, String chave) {
        CalendarioPixRequest calendario = new CalendarioPixRequest();
        // The lifetime is fixed at 3600 for every charge built here.
        calendario.setExpiracao(3600);
        DevedorPixRequest devedor = new DevedorPixRequest();
        // Any tipo other than exactly "FISICA", including null, takes the CNPJ branch, so only one
        // of CPF or CNPJ is set, never both.
        if ("FISICA".equals(perfil.getTipoPessoa())) {
            devedor.setCpf(perfil.getCpf());
        } else {
            devedor.setCnpj(perfil.getCnpj());
        }
        // StringUtil.cutStringAt caps the name at 200 characters, and the payer message below at
        // 140.
        devedor.setNome(StringUtil.cutStringAt(perfil.getNome(), 200));
        ValorPixRequest valor = new ValorPixRequest();
        // The amount is sent as the toString of getValorAPagar, so its text form depends on that
        // value's type.
        valor.setOriginal(transacao.getValorAPagar().toString());
        ItauPixRequest req = new ItauPixRequest();
        req.setCalendario(calendario);
        req.setDevedor(devedor);
        req.setValor(valor);
        req.setSolicitacaoPagador(StringUtil.cutStringAt(descricaoCobranca, 140));
        req.setChave(chave);

        return req;
    }


    public CalendarioPixRequest getCalendario() {
        return calendario;
    }

    public void setCalendario(CalendarioPixRequest calendario) {
        this.calendario = calendario;
    }

    public DevedorPixRequest getDevedor() {
        return devedor;
    }

    public void setDevedor(DevedorPixRequest devedor) {
        this.devedor = devedor;
    }

    public ValorPixRequest getValor() {
        return valor;
    }

    public void setValor(ValorPixRequest valor) {
        this.valor = valor;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getSolicitacaoPagador() {
        return solicitacaoPagador;
    }

    public void setSolicitacaoPagador(String solicitacaoPagador) {
        this.solicitacaoPagador = solicitacaoPagador;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
