/*
 * Validation panel used by the director wizard, running audit processing and an inconsistency
 * check for one consolidation period. Each process method calls a manager with the period and the
 * session user, marks its status label as passed or failed, and clears the inherited success flag
 * on failure. The details action opens the inconsistency frame for the same period. initComponents
 * and getMaxProgressBar only delegate to the superclass.
 */
package financeiro.gui.cadastros.dre;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraValidacaoDados;
import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoIncAUDIT2;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.ItemConciliacao;

import java.awt.Window;
import java.rmi.RemoteException;

import jdaap.gui.FrameConfig;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoFinanceiraValidacaoDadosDirector extends FrameCadastroConsolidacaoFinanceiraValidacaoDados {

    public FrameCadastroConsolidacaoFinanceiraValidacaoDadosDirector(Window owner, boolean modal, ConsolidacaoFinanceira consolidacao) {
        super(owner, modal, consolidacao);
    }

    public void initComponents() {
        super.initComponents();
    }

    // --- PROCESSAMENTO DE INTEGRAÇÃO
    protected int processAuditoria() {
        try {
            // This manager call takes only the period id, whereas the inconsistency check below
            // takes the whole period object.
            with(MovimentacaoManager.class).processarDados2(consolidacao.getIdConsolidacaoFinanceira(), Session.getUsuario());

            lbProcessarAuditoria.setSuccess(true);
        } catch (RemoteException e) {
            e.printStackTrace();
            lbProcessarAuditoria.setSuccess(false);
            // In this file success is only ever set to false, so one failing check keeps it false
            // for the rest of the run.
            success = false;
        } catch (GenericException e) {
            e.printStackTrace();
            lbProcessarAuditoria.setSuccess(false);
            success = false;
        }
        // Returns 1 on success and failure alike; the outcome is carried by the label and the
        // success flag, not by this value.
        return 1;
    }

    protected int getMaxProgressBar() {
    	return super.getMaxProgressBar();
    }

    // --- VERIFICAR INCONSISTÊNCIAS da INTEGRAÇÃO
    protected int processAuditoriaInconsistencias() {
        try {
            
        	// A status other than OK marks the label failed and clears success. An exception is
        	// printed and also marks the label failed and clears success.
        	String status = with(ConsolidacaoFinanceiraManager.class).verificarInconsistenciasAuditoria(consolidacao, Session.getUsuario());
            
            // Calling equals on the constant makes a null status count as a failure rather than
            // throw.
            if (ItemConciliacao.OK.equals(status)) {
                lbAuditoriaValores.setSuccess(true);
            } else {
                lbAuditoriaValores.setSuccess(false);
                success = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            lbAuditoriaValores.setSuccess(false);
            success = false;
        } catch (GenericException e) {
            e.printStackTrace();
            lbAuditoriaValores.setSuccess(false);
            success = false;
        }
        // As in processAuditoria, the returned 1 does not reflect whether the check passed.
        return 1;
    }

    protected void detalhesAuditoriaInconsistencias() {
        // The frame is opened modal for the same period this panel validates.
        FrameCadastroConsolidacaoIncAUDIT2 fc = new FrameCadastroConsolidacaoIncAUDIT2(this, true, consolidacao);
        new FrameConfig(this, fc);
    }

}
