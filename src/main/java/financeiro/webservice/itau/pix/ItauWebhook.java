/*
 * Wraps a webhook notification as a list of Pix entries; the list is null, not empty, until set.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;
import java.util.ArrayList;

public class ItauWebhook implements Serializable {
    private ArrayList<PixItauWebhook> pix;

    public ArrayList<PixItauWebhook> getPix() {
        return pix;
    }

    public void setPix(ArrayList<PixItauWebhook> pix) {
        this.pix = pix;
    }
}
