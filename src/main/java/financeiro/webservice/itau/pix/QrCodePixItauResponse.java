package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class QrCodePixItauResponse implements Serializable{

    /*
    Link para o QR code dinâmico ou para o QR code estático resumido que possa ser acessado externamente para exibição ou realização do pagamento via Pix.
     */
    private String pix_link;

    /* Imagem codificada em formato base64.*/
    private String imagem_base64;

    /* Código QR copia e cola. */
    private String emv;

    public String getPix_link() {
        return pix_link;
    }

    public void setPix_link(String pix_link) {
        this.pix_link = pix_link;
    }

    public String getImagem_base64() {
        return imagem_base64;
    }

    public void setImagem_base64(String imagem_base64) {
        this.imagem_base64 = imagem_base64;
    }

    public String getEmv() {
        return emv;
    }

    public void setEmv(String emv) {
        this.emv = emv;
    }

    @Override
    public String toString() {
        // Prints the full base64 image and the EMV code, so a logged instance can be very long and
        // contains the payable code.
        return "QrCodePixItauResponse [pix_link="+pix_link+", imagem_base64="+imagem_base64+", emv="+emv+"]";
    }
}
