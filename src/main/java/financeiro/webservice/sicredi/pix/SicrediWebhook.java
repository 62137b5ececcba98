/*
 * Top level of a Sicredi Pix webhook payload: a list of pix entries, set up empty so that getPix
 * returns null only after setPix(null).
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SicrediWebhook implements Serializable {

	private List<PixSicrediWebhook> pix = new ArrayList<PixSicrediWebhook>(0);

	public List<PixSicrediWebhook> getPix() {
		return pix;
	}

	public void setPix(List<PixSicrediWebhook> pix) {
		this.pix = pix;
	}

	@Override
	public String toString() {
		return "SicrediWebhook [pix=" + pix + "]";
	}

}
