package financeiro.gui.cadastros;

import base.beansutils.GenericListener;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;
import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.gui.consultas.FrameConsultaPlanoContaDespesa;
import financeiro.gui.consultas.FrameConsultaPlanoContaReceita;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.gestao.ConsolidacaoTransacao;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;
import swa.persistency.exceptions.GenericException;

/**
 * Form for the financial records of a payer: parcels, boletos, baixas, items, discounts and
 * charges, with actions to cancel and edit them.
 */
@Permissao(type="FORM", value="cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro implements GenericListener, IFrameParametros {
	
	protected TransacaoManager trxManager;
	
	
	
	protected TableBase tbBoletos,tbDescontos,tbEncargos, tbItensTransacao,tbParcelas,tbBaixas;
	
	/**
	 * Cancelar todos os boletos selecionados
	 * @param observacao
	 * @throws GenericException 
	 * @throws RemoteException 
	 */
	public void removerBoletos(String observacao) throws GenericException, RemoteException {
				            		
            //Valida se a lista está vazia
            if (  Validate.isEmpty( tbBoletos.getDados() ) ) {
            	MessagesDialog.informMessage(this, "Selecione algum boleto para ser CANCELADO.");
            	return;
            }
            
            // Every row in the boleto table's data is sent for cancelling. Failures are shown to
            // the user, not thrown.
            try {
				((BoletoManager)with(BoletoManager.class)).cancelarBoletos(tbBoletos.getDados(), Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
	}
	
	protected void cancelarParcelas(){
		// Only a null selection is caught here. An empty list is rejected by cancelarTransacoes.
		if ( tbParcelas.getSelectedItens() == null ) {
			MessagesDialog.errorMessage(this, "Selecione pelo menos uma parcela!");
			return;
		}
		
		cancelarTransacoes(this, tbParcelas.getSelectedItens(), new IChangeSelection() {
			public void onChangeSelection() {
				listarParcelas();
				listarItens();
			}
		});
	}
	
	/**
	 * Cancels the given transactions after permission checks, confirmation and a mandatory reason,
	 * one by one through a Loader. The callback, if not null, refreshes the caller at the end.
	 */
	public static void cancelarTransacoes(final Window window, ArrayList<Transacao> transacoes, final IChangeSelection ic){
		
		if ( Validate.isEmpty(transacoes) ) {
			MessagesDialog.informMessage(window, "Selecione as transa\u00e7\u00f5es que deseja cancelar.");
			return;
		}
		
		for (Transacao transacao : transacoes) {
			// A user who holds a "bloquear..." permission is blocked: having it stops the cancel.
			// One blocked transaction aborts the whole batch before any confirmation is asked.
			if( PermissoesController.getInstance().validaPermissao(window, "bloquear.cancelamento.parcela.acordo")
					&& transacao.getIdAcordoFinanceiro() != null ){
				MessagesDialog.errorMessage(window, "Voc\u00ea n\u00e3o tem permiss\u00e3o para cancelar parcelas de um Acordo Financeiro");
				return;
			}
			
			// Only the value 1 counts as protested, and the check is made only when the "bloquear"
			// permission is held.
			if( Validate.eq(transacao.getIsProtestado(),1) && PermissoesController.getInstance().validaPermissao(window, "bloquear.cancelamento.parcela.protestada") ){
				MessagesDialog.errorMessage(window, "Voc\u00ea n\u00e3o tem permiss\u00e3o para cancelar parcelas que est\u00e3o Protestadas");
				return;
			}
		}
		
		String msg="A parcela selecionada ser\u00e1 removida. Deseja realmente remover esta parcela ?";
		if(transacoes != null && transacoes.size() > 1){
			msg = "As parcelas selecionadas ser\u00e3o removidas. Deseja realmente remover as parcelas ?";
		}
		
		if ( !MessagesDialog.confirmMessageSimNao(window, "Aten\u00e7\u00e3o!", msg) ) {
			return;
		}
		
		// Same list, not a copy.
		ArrayList<Transacao> objetos = transacoes;
		
		boolean possuiRecebimento = false;
		boolean prosseguir = false;
		
		for(Transacao t:objetos) {
			// Any paid or partially paid transaction triggers the extra permission and a second
			// confirmation.
			if(t.getSituacao().equals(Transacao.PAGO) || t.getSituacao().equals(Transacao.PARCIAL)) {
				possuiRecebimento = true;
			}
		}
		
		if(possuiRecebimento) {
			if(!PermissoesController.getInstance().validaPermissao(window, "financeiro.aluno.permissao.cancelar.boleto_ou_transacao.paga")) {
				MessagesDialog.errorMessage(window, "Uma transa\u00e7\u00e3o que est\u00e1 tentando ser exclu\u00edda j\u00e1 foi paga.\nSeu perfil n\u00e3o possui permiss\u00e3o para excluir transa\u00e7\u00f5es que foram pagas.");
				return;
			}
			
			prosseguir = MessagesDialog.confirmMessageSimNao(window, "Aten\u00e7\u00e3o!", "Uma ou mais parcelas selecionadas j\u00e1 foram pagas.\nDeseja realmente remover a(s) parcela(s)?");
		}
		
		// Proceeds when nothing was paid, or when something was paid and the user confirmed a
		// second time.
		if((possuiRecebimento && prosseguir) || (!possuiRecebimento)) {
			FrameMotivoObservacao frame = new FrameMotivoObservacao(window,true,"Informe a observa\u00e7\u00e3o sobre o cancelamento da(s) Parcela(s)...");
			new FrameConfig(window, frame);
			
			String motivoObs = frame.getMotivo();
			MotivoCancelamentoTransacao motivoCancelamentoTransacao = frame.getMotivoCancelamentoTransacao();
			frame.dispose();
			
			// A null or empty reason aborts the batch, so nothing is cancelled without an
			// observation.
			if ( motivoObs == null || motivoObs.equals("") ){
				return;
			}
			
			Loader loader = new Loader(window,objetos) {
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					ConsolidacaoTransacao cst = new ConsolidacaoTransacao();
					
					try {
						
						TransacaoManager trxManager = (TransacaoManager)FacadeFactoryLocal.newInstance(TransacaoManager.class);
						Transacao trs = new Transacao();
						trs	= (Transacao)obj;
						cst.setIdTransacao(trs.getIdTransacao());
						// The consolidation record is loaded before cancelling so that, if the
						// cancel fails, the error can say since when the parcel is consolidated.
						cst = (ConsolidacaoTransacao)with().findByPrimaryKey(cst, Session.getUsuario());
						trxManager.cancelarTransacao((Transacao)obj, motivoObs, motivoCancelamentoTransacao, true, Session.getUsuario());
						
					} catch (Exception e) {
						e.printStackTrace();
						
						String error = e.getMessage();
						// A server error mentioning "hash_code" is replaced by a readable message
						// about a consolidated period.
						if(error.contains("hash_code")) {
							error = "A opera\u00e7\u00e3o foi cancelada pois a parcela est\u00e1 num per\u00edodo consolidado (hash code)";
						}
						
						if(cst != null) {
							error += "\n\nEsta parcela est\u00e1 consolidada desde: " + cst.get_descConsolidacao();
						}
						
						throw new GuiException(error);
					}
				}
				
				public String getStringItem(Object obj,int index){
					// Progress label. For example, the second of three parcels shows "2 de 3 -
					// Parcela(s)".
					return (index+1) +" de "+objetos.size()+" - Parcela(s)";
				}
				
				public String getMessagesTermino(){
					// The refresh callback runs here, when the loader reports that it has
					// finished, just before the success message.
					if ( ic != null ) {
						ic.onChangeSelection();
					}
					
					return "Parcela(s) canceladas(s) com sucesso!";
				}
			};
			loader.execute();
		}
	}
	
	protected void removerBaixa() {
		ArrayList<TransacaoBaixa> baixas = tbBaixas.getSelectedItens();
		
		// Assumes getSelectedItens never returns null here.
		if(baixas.isEmpty()) {
			MessagesDialog.errorMessage(this, "Selecione uma baixa");
			
			return;
		}
		
		removerBaixas(this, baixas, new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				refreshTransacoes();
				listarItens();
			}
		});
	}
	
	protected void alterarPlanoContaBaixa() {
		final ArrayList<TransacaoBaixa> baixas = tbBaixas.getSelectedItens();
		
		if(baixas.isEmpty()) {
			MessagesDialog.errorMessage(this, "Selecione uma baixa");
			
			return;
		}
		
		// The first baixa's operation decides whether the revenue or the expense chart of accounts
		// is offered, so every selected baixa must share it.
		String op = baixas.get(0).get_operacao();
		
		//valida se todas as baixas selecionadas são da mesma operação
		for(TransacaoBaixa bx:baixas) {
			if(!op.equals(bx.get_operacao())) {
				MessagesDialog.informMessage(this,"Selecione transa\u00e7\u00f5es que sejam de uma mesma opera\u00e7\u00e3o");
				
				return;
			}
		}
		
		IResultConsulta ir = new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				PlanoConta pc = (PlanoConta)obj;
				
				if(pc == null) {
					return;
				}
				
				// Only analytic plans ("A") are accepted, the same rule the lookup filter applies
				// below.
				if(!"A".equals(pc.getTipoConta())) {
					MessagesDialog.errorMessage(FrameCadastroFinanceiroPagador.this,"Selecione um plano de contas an\u00e1litico");
					
					return;
				}
				
				if(!MessagesDialog.confirmMessageSimNao(FrameCadastroFinanceiroPagador.this, "Confirma\u00e7\u00e3o", "Deseja alterar o plano de conta das baixas selecionadas?")) {
					return;
				}
				
				try {
					
					for(TransacaoBaixa bx:baixas) {
						bx.setIdPlanoConta(pc.getIdPlanoConta());
						bx.setDadosBasicos(Session.getUsuario(), false);
					}
					
					// All baixas are saved in one call. A failure is only printed, and the tables
					// are refreshed anyway.
					with().updateAll(baixas, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				refreshTransacoes();
				listarItens();
			}
		};
		
		FrameConsultaPlanoConta frame;
		
		if(Transacao.RECEITA.equals(op)) {
			frame = new FrameConsultaPlanoContaReceita(this,true,ir);
		} else {
			frame = new FrameConsultaPlanoContaDespesa(this,true,ir);
		}
		
		frame.setFiltrarSomenteUltimoNivel(true);
		frame.setFiltrarSomentePlanosAnaliticos(true);
		frame.setMultipleSelection(false);
		new FrameConfig(this, frame);
	}
	
	/**
	 * Deletes baixas after confirmation and a mandatory reason. An empty list returns silently.
	 */
	public static void removerBaixas(Window window, ArrayList<TransacaoBaixa> baixas,final IChangeSelection ic) {
		if(baixas.isEmpty()) {
			return;
		}
		
		if(!MessagesDialog.confirmMessageSimNao(window, "Excluir", "Deseja realmente excluir as baixas selecionadas?")) {
			return;
		}
		
		FrameMotivoObservacao frame = new FrameMotivoObservacao(window,true,"Informe o motivo da exclus\u00e3o da baixa...");
		new FrameConfig(window, frame);
		
		String motivo = frame.getMotivo();
		frame.dispose();
		
		if(motivo == null || motivo.equals("")) {
			return;
		}
		
		try {
			
			((TransacaoBaixaManager)with(TransacaoBaixaManager.class)).cancelarBaixaTransacao(baixas, null, motivo, Session.getUsuario());
			
			if ( ic != null ) {
				ic.onChangeSelection();
			}
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		} catch (Exception e) {
			// Only errors whose message contains "Não é possível" are shown to the user. Other
			// errors are just printed. The refresh callback runs only after a successful cancel.
			if(e.getMessage().contains("N\u00e3o \u00e9 poss\u00edvel")) {
				MessagesDialog.errorMessage(window,e.getMessage());	
			} else {
				e.printStackTrace();
			}
		}
	
	}
	
	protected void editarCheckBox(String columnName, int row, int column) {
		if (   "Protestado".equals(columnName)
			|| "NF".equals(columnName)
			|| "AC".equals(columnName)
			|| "SCPC/S".equals(columnName)) {
			// A column of -1 means the click was not on a cell.
			if (column != -1) {
				Integer oldValue = 0;
				String permissao = "";
				String coluna = "";
				
				if ("NF".equals(columnName)) {
					coluna = "Nota Fiscal";
					oldValue = ((Transacao)tbParcelas.getModelBase().getRow(row)).getIsNotaFiscal();
				} else if ("AC".equals(columnName)) {
					permissao = "marcar.desmarcar.parcelas.ac";
					coluna = "Assessoria de Cobran\u00e7a";
					if(	!PermissoesController.getInstance().validaPermissao(this, "financeiro.individual.alterar.assessoria.cobranca")){
						MessagesDialog.informMessage(this,"Usu\u00e1rio sem permiss\u00e3o para marcar/desmarcar parcelas como "+coluna+"!");
						return;
					}
					oldValue = ((Transacao)tbParcelas.getModelBase().getRow(row)).getIsAssessoriaCobranca();
				} else if ("SCPC/S".equals(columnName)) {
					permissao = "marcar.desmarcar.parcelas.scpc";
					coluna = "SCPC/Serasa";
					oldValue = ((Transacao)tbParcelas.getModelBase().getRow(row)).getIsSCPCSerasa();
				} else if ("Protestado".equals(columnName)) {
					// Here a granted "bloquear" permission stops the toggle. "AC" instead needs
					// its permission to be granted, and "NF" and "SCPC/S" need none.
					if( PermissoesController.getInstance().validaPermissao(this, "bloquear.desmarcar.parcela.protestada") ){
						MessagesDialog.informMessage(
							this,"Usu\u00e1rio sem permiss\u00e3o para marcar/desmarcar parcelas Protestadas!");
						return;
					}
					coluna = "Protestado";
					oldValue = ((Transacao)tbParcelas.getModelBase().getRow(row)).getIsProtestado();
				} else {
					return;
				}
				
				// A null flag is treated as unmarked.
				if (oldValue == null) {
					oldValue = 0;
				}
				
				// Any value other than 1 counts as unmarked, so the toggle below always writes 0
				// or 1.
				if (oldValue != 1) {
					int opt = JOptionPane.showOptionDialog(this,"Voc\u00ea tem certeza que deseja marcar esta parcela para "+coluna+"?","Marcar Transa\u00e7\u00e3o",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,new String[] { "Sim", "N\u00e3o" }, "Sim");
					// Index 0 is "Sim". Closing the dialog returns -1, which also aborts.
					if (opt != 0) {
						return;
					}
				} else {
					int opt = JOptionPane.showOptionDialog(this,"Voc\u00ea tem certeza que deseja desmarcar esta parcela para "+coluna+"?","Marcar Transa\u00e7\u00e3o",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,new String[] { "Sim", "N\u00e3o" }, "Sim");
					if (opt != 0) {
						return;
					}
				}
				
				if ("NF".equals(columnName)) {
					updateNotaFiscal(oldValue == 1 ? 0 : 1, row);
				} else if ("AC".equals(columnName)) {
					updateAcessoriaCobranca(oldValue == 1 ? 0 : 1, row);
				} else if ("SCPC/S".equals(columnName)) {
					updateSCPCSerasa(oldValue == 1 ? 0 : 1, row);
				} else if ("Protestado".equals(columnName)) {
					updateProtestado(oldValue == 1 ? 0 : 1, row);
				}
				
				// The repaint is queued on the event thread after the update has been made.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						tbParcelas.updateUI();
					}
				});
			}
		}
	}
	
	protected void exibierDescricaoDesconto(MouseEvent e){
		if (SwingUtilities.isRightMouseButton(e)){
			int i = tbDescontos.rowAtPoint(e.getPoint());
			if (i == -1){
				return;
			}
			
			// Selects the row under the pointer first, so getOnlySelectedItem returns the clicked
			// row.
			tbDescontos.getSelectionModel().setSelectionInterval(i, i);
			TransacaoDesconto selecionado = (TransacaoDesconto)tbDescontos.getOnlySelectedItem();
			if (selecionado != null){
				exibirDescricao(e, selecionado.getDescricao());
			}
		}
	}
	
	protected void exibirDescricaoEncargo(MouseEvent e){
		if (SwingUtilities.isRightMouseButton(e)){
			int i = tbEncargos.rowAtPoint(e.getPoint());
			if (i == -1){
				return;
			}
			
			tbEncargos.getSelectionModel().setSelectionInterval(i, i);
			TransacaoEncargo selecionado = (TransacaoEncargo)tbEncargos.getOnlySelectedItem();
			if (selecionado != null){
				exibirDescricao(e, selecionado.getDescricao());
			}
		}
	}
	
	protected void visualizarFinanceiroTransacaoItem(final MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)){
			int i = tbItensTransacao.rowAtPoint(e.getPoint());
			
			if (i == -1) {
				return;
			}
			
			tbItensTransacao.getSelectionModel().setSelectionInterval(i, i);
			final TransacaoItem selecionado = (TransacaoItem)tbItensTransacao.getOnlySelectedItem();
			
			if(selecionado == null) {
				return;
			}
			
			// Without both payer id and type there is nothing to open, so only the description is
			// shown.
			if(selecionado.getIdPagador() == null || selecionado.getTipoPagador() == null) {
				exibirDescricao(e, selecionado.getDescricao());
				
				return;
			}
			
			JPopupMenu popup = new JPopupMenu();
			
			JMenuItem jmiVisualizarFinanceiro = new JMenuItem();
			jmiVisualizarFinanceiro.setAction(new AbstractAction("Visualizar financeiro"){
				public void actionPerformed(ActionEvent e) {
					visualizaFinanceiroPagador(selecionado);
				}
			});
			
			JMenuItem jmiVisualizarDescricao = new JMenuItem();
			jmiVisualizarDescricao.setAction(new AbstractAction("Visualizar Descri\u00e7\u00e3o"){
				public void actionPerformed(ActionEvent ae) {
					exibirDescricao(e, selecionado.getDescricao());
				}
			});
			
			popup.add(jmiVisualizarFinanceiro);
			popup.add(jmiVisualizarDescricao);
			
			// The date-limit action appears only for users with that button permission.
			if(PermissoesController.getInstance().validaPermissaoBotao("financeiro.individual.alterar.data.limite.desconto")) {
				JMenuItem jmiAlterarDataLimite = new JMenuItem();
				jmiAlterarDataLimite.setAction(new AbstractAction("Alterar Data Limite - Conv\u00eanio"){
					public void actionPerformed(ActionEvent ae) {
						alterarDataLimiteConvenio(selecionado);
					}
				});
				
				popup.add(jmiAlterarDataLimite);
			}
			
			popup.show(tbItensTransacao, e.getX(), e.getY());
		}
	}
	
	protected void alterarDataLimiteConvenio(TransacaoItem item) {
		if(item == null) {
			return;
		}
		
		if(item.getIdConvenio() == null) {
			MessagesDialog.informMessage(this, "Este item n\u00e3o est\u00e1 vinculado a um conv\u00eanio");
			
			return;
		}
		
		// Uses the parcel selected in tbParcelas. Nothing happens unless exactly one is selected.
		Transacao t = (Transacao)tbParcelas.getOnlySelectedItem();
		
		if(t == null) {
			return;
		}
		
		// Only parcels still in ABERTO may have their discount limit changed.
		if(!Transacao.ABERTO.equals(t.getSituacao())) {
			MessagesDialog.informMessage(this, "Somente parcela com situa\u00e7\u00e3o em ABERTO pode ser alterada a data limite para desconto");
			
			return;
		}
		
		// Changing the limit cancels the transaction's boletos, so the user must agree first.
		if(!MessagesDialog.confirmMessageSimNao(this, "Boleto", "O boleto desta transa\u00e7\u00e3o ser\u00e1 cancelado, deseja continuar?")) {
			return;
		}
		
		DateDialog dd = new DateDialog(this, "Data Limite", "Informe a data limite para desconto:");
		
		if(dd.getDate() == null) {
			return;
		}
		
		// A limit later than the due date is rejected. The same day is allowed.
		if(DateUtil.compareOnlyDates(dd.getDate(), t.getDataVencimento()) > 0) {
			MessagesDialog.informMessage(this, "A data limite para o desconto n\u00e3o pode ser posterior ao vencimento da transa\u00e7\u00e3o");
			
			return;
		}
		
		item.setDataValidadeConvenio(DateUtil.getSQLDate(dd.getDate()));
		item.setDadosBasicos(Session.getUsuario(), true);
		
		try {
			
			// The item is saved before its boletos are cancelled. If the save throws, no boleto is
			// cancelled. Errors are only printed, and the items are relisted either way.
			with().update(item, Session.getUsuario());
			((BoletoManager)with(BoletoManager.class)).cancelarBoletosByTransacao(t, Session.getUsuario());
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
		listarItens();
	}
}
