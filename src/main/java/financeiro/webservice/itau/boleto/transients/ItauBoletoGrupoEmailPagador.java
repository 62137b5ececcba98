/*
 * Holds a single payer e-mail string. It is Serializable, and has an empty constructor for filling
 * in later and a one-argument constructor that sets the field directly.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

public class ItauBoletoGrupoEmailPagador implements Serializable {
    private String email_pagador;

    public ItauBoletoGrupoEmailPagador() {
    }

    public ItauBoletoGrupoEmailPagador(String email_pagador) {
        this.email_pagador = email_pagador;
    }

    public String getEmail_pagador() {
        return email_pagador;
    }

    public void setEmail_pagador(String email_pagador) {
        this.email_pagador = email_pagador;
    }
}
