/*
 * Provides a lookup field for service invoices. init, called from both constructors, wires the
 * code and description properties, the search screen, the entity class and an edit button.
 * populaObjeto builds the search filter and scopes it to the session's organization. When
 * setSomenteAtivos(true) has been called, it also limits the filter to status "ATIVO". getObject
 * narrows the selected value to NotaFiscalServico.
 */
package financeiro.gui.lov.nfse;

import base.security.Session;

import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalServico;
import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

public class NotaFiscalServicoLov extends ObjectLov {

    /**
     * Read only by populaObjeto; the default false adds no status filter.
     */
    private boolean isSomenteAtivos = false;

    public NotaFiscalServicoLov() {
        super();
        init();
    }

    public NotaFiscalServicoLov(Window parent) {
        super(parent);
        init();
    }

    @Override
    public String getDefaultOrderBy() {
        return "nf_ser.descricao asc";
    }

    @Override
    public Object populaObjeto() {
        // The cast relies on the class registered through setClasse in init.
        NotaFiscalServico s = (NotaFiscalServico) super.populaObjeto();
        s.setId_org(Session.getOrganizacao().getIdOrg());
        if (isSomenteAtivos) {
            s.setStatus("ATIVO");
        }
        return s;
    }

    private void init() {
        setFieldCodigo("idNotaFiscalServico");
        setFieldDescricao("descricao");
        setTelaConsulta(FrameConsultaNotaFiscalServico.class.getName());
        setClasse(NotaFiscalServico.class);
        setText("int");
        addEditButton(FrameCadastroNotaFiscalServico.class, "Alterar Dados");
    }

    @Override
    public NotaFiscalServico getObject() {
        return (NotaFiscalServico) super.getObject();
    }

    public void setSomenteAtivos(boolean somenteAtivos) {
        this.isSomenteAtivos = somenteAtivos;
    }
}
