/*
 * Narrows FrameConsultaTipoRecebimento to active receipt types by overriding only getWhere.
 * Columns, query, ordering and search fields are inherited, and the class uses the same permission
 * key as its parent.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.security.Session;

import java.awt.Window;

import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM" , value = "consulta.tipo.recebimento")
public class FrameConsultaTipoRecebimentoAtivo extends FrameConsultaTipoRecebimento{
    
    public FrameConsultaTipoRecebimentoAtivo(Window owner, boolean modal, IResultConsulta resultConsulta) {
	super(owner, modal, resultConsulta);
    }

    public FrameConsultaTipoRecebimentoAtivo(Window owner, boolean modal) {
        super(owner, modal);
    }   
    
    @Override
    protected String getWhere() {
        // Keeps the parent's client condition and adds tr.status = 'ATIVO', so inactive types are
        // never listed.
        return " and tr.id_cliente = " + Session.getOrganizacao().getIdCliente() + " AND tr.status = 'ATIVO' " ;
    }
    
}
