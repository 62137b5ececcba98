/*
 * Director-specific registration screen for financial consolidation periods whose consolidation
 * step runs the director wizard. consolidarDados needs a selected period whose situation is ABERTO
 * and shows a message and stops otherwise. It then opens the wizard for that period and afterwards
 * reloads the period from storage and refreshes the screen, so changes the wizard made to the
 * period are shown.
 */
package financeiro.gui.cadastros.dre;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.rmi.RemoteException;

import jdaap.gui.FrameConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameCadastroConsolidacaoFinanceiraDirector 
	extends FrameCadastroConsolidacaoFinanceira {
	
	 public FrameCadastroConsolidacaoFinanceiraDirector(Window window, boolean modal) {
         super(window, modal);
	 }

	 
	 protected void consolidarDados() {
		 
		 // Verificando se existe período de Consolidação selecionado
		 if (getConsolidacao() == null) {
	         MessagesDialog.informMessage(this, "Selecione uma período de consolidação");
	         return;
	      }

		 // verificando situacao do periodo de consolidação
		 if (!ConsolidacaoFinanceira.ABERTO.equals(getConsolidacao().getSituacao())) {
	         MessagesDialog.informMessage(this, "Este período de consolidação não está em ABERTO");
	         return;
		 }

		 // wizard de consolidação dos dados
		 FrameCadastroConsolidacaoFinanceiraDirectorWizard fc = new FrameCadastroConsolidacaoFinanceiraDirectorWizard(this, true, getConsolidacao());
		 // The wizard gets this screen as owner and true for modal. The reload below runs once
		 // this call returns, whether the wizard was finished or closed early.
		 new FrameConfig(this, fc);

		 // atualizando parâmetros de estado e evento na GUI
		 try {
	         // The period is read again by primary key instead of reusing the object in memory, so
	         // the field shows the situation as stored after the wizard. On either exception the
	         // field keeps the old period and only a message is shown.
	         tfConsolidacao.setConsolidacao(with().findByOnlyPrimaryKey(getConsolidacao(), Session.getUsuario()));
	         refreshCampos();
	         carregar();
		 } catch (RemoteException e) {
	         e.printStackTrace();
	         MessagesDialog.informMessage(this, "Erro ao atualizar o período de consolidação");
		 } catch (GenericException e) {
	         e.printStackTrace();
	         MessagesDialog.informMessage(this, "Erro ao atualizar o período de consolidação");
		 }
     
	 }
	 
}
