/*
 * Shows the pending transfers of one account for the session user and lets the user mark the
 * selected rows as confirmed, cancelled or refused. The save, delete and edit buttons of the base
 * form get new labels and handlers. Each handler sets the new status, and a reason for cancel or
 * refuse, on the in-memory rows. It then passes them to actionProcessaTransferencias, which sends
 * them one at a time to TransferenciaManager.update through a Loader. When the Loader finishes,
 * init runs again so the table is reloaded from the server.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.lov.ContaDestinoLov;
import financeiro.manager.TransferenciaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Transferencia;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JScrollPane;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.transferencia")
public class FrameCadastroValidaTransferenciaConta extends AbstractFrameCadastro {

	private static final long serialVersionUID = 892042306590127230L;
	/**
	 * Account whose pending transfers are listed; fixed at construction and also shown, read-only,
	 * in the LOV.
	 */
	private final AgenciaConta	conta;
	private TableBase								table;
	/**
	 * Display of the fixed account; setState(false) in initComponents keeps the user from changing
	 * it.
	 */
	@Component(value="idContaDestino",messageValidate="Informe a conta de destino",alwaysEnable=false)
	private ContaDestinoLov							lovContaDestino;
	
	
	/**
	 * The dialog is always built as modal, since true is passed to the superclass whatever the
	 * modal argument holds. init runs last, so the LOV and table it fills must already exist by
	 * then.
	 */
	public FrameCadastroValidaTransferenciaConta(Window window, boolean modal, AgenciaConta conta) {
		super(window, true);
		this.conta = conta;
		this.setResizable(false);
		init();
	}
	
	/**
	 * Loads the pending transfers for the account and the session user into the table, replacing
	 * its rows. On a remote or persistence error the stack trace is only printed and the table
	 * keeps whatever rows it had.
	 */
	private void init() {
		lovContaDestino.setValue(this.conta);
		try {
			TransferenciaManager manager = FacadeFactoryLocal.newInstance(TransferenciaManager.class);
			ArrayList<Transferencia> pendencias = manager.findTransferenciasComPendenciasPorConta(this.conta,Session.getUsuario());
			table.setDados(pendencias);
			// Repaints the table after its data list is replaced.
			table.updateUI();
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	

	public void initComponents() {
		this.initTelaInfo("Validação de Transfêrencias entre contas...", "Validação de transferências pendentes...", "transferencia_48.png");
		this.panelCenter.setLayout(new GridBagLayout());
		
		lovContaDestino.setClasse(AgenciaConta.class);
		lovContaDestino.setTelaConsulta("financeiro.gui.consultas.FrameConsultaConta");
		lovContaDestino.setFieldCodigo("idAgenciaConta");
		lovContaDestino.setFieldDescricao("nome");
		lovContaDestino.setPreferredSize(750,21);
		lovContaDestino.setText("int");
		// Disables the LOV so the account set in init cannot be edited.
		lovContaDestino.setState(false);
		
		this.panelCenter.add(new Label("Conta:"), this.grid().line(0).col(0).east());
		this.panelCenter.add(lovContaDestino, this.grid().line(0).col(1).west().width(3));
		
		// Each header is paired by position with the property in the second array, so both arrays
		// must stay the same length and order.
		TableModelBase model = new TableModelBase(new ArrayList<Transferencia>(0),
				new String[] { "ID", "Situção","Origem","Data/Hora","Valor","Usuário","Observação" }, 
				new String[] { "idTransferencia", "status","_contaOrigem","data", "valor", "_usuario","observacao" },
				new Boolean[] { false, true, false }){
			
			private static final long serialVersionUID = 1L;

			@Override
			public void setValueAt(Object value, int row, int col) {
				super.setValueAt(value, row, col);
			}
		};

		// Seven widths, one per column above, in the same order.
		this.table = new TableBase(model, new Integer[] { 50,100,200,150,70,120,200 }, new Integer[] { }, false);
		
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(800,300));
		this.panelCenter.add(scroll, this.grid().line(1).col(0).west().width(4).expandHorizontal());
		
		this.btSalvar.setText("Confirmar Selecionada(s)");
		// Drops the listeners already on the button so a click runs only the handler added below.
		this.unbindActionListenersFromButtom(btSalvar);
		this.btSalvar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// With nothing selected, only a message is shown and no status changes.
				if (FrameCadastroValidaTransferenciaConta.this.table.getSelectedItens().isEmpty()) {
					MessagesDialog.informMessage(FrameCadastroValidaTransferenciaConta.this, "Selecione as trasnferências para Confirmar.");
				} else if (MessagesDialog.confirmMessageSimNao(FrameCadastroValidaTransferenciaConta.this, "Confirmação",
						"Deseja realmente marcar a(s) transferência(s) selecionada(s) como CONFIRMADA(S) ?")) {
					// Statuses are changed on the table's own row objects before the server call.
					// If an update fails, those rows keep the new status until init reloads them.
					ArrayList<Transferencia> selecionadas = table.getSelectedItens();
					for (Transferencia t:selecionadas) {
						t.setStatus(Transferencia.CONFIRMADA);
					}
					actionProcessaTransferencias(selecionadas);
				}
				
			}
		});
		
		this.btApagar.setVisible(true);
		this.btApagar.setText("Cancelar Selecionada(s)");
		this.unbindActionListenersFromButtom(btApagar);
		this.btApagar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (FrameCadastroValidaTransferenciaConta.this.table.getSelectedItens().isEmpty()) {
					MessagesDialog.informMessage(FrameCadastroValidaTransferenciaConta.this, "Selecione as trasnferências para Cancelar.");
				} else if (MessagesDialog.confirmMessageSimNao(FrameCadastroValidaTransferenciaConta.this, "Confirmação",
						"Deseja realmente marcar a(s) transferência(s) selecionada(s) como CANCELADA(S) ?")) {
					// One reason is asked once and applied to every selected transfer.
					String motivo = MessagesDialog.inputMessage(FrameCadastroValidaTransferenciaConta.this, "Informe o motivo por cancelar estas Transferências: ", "Motivo");
					// A dismissed or empty reason aborts the whole action before any status is
					// touched.
					if (motivo == null || motivo.isEmpty()) {
						MessagesDialog.informMessage(FrameCadastroValidaTransferenciaConta.this, "Você precisa informar um Motivo para Cancelar as Transferências.");
					} else {
						ArrayList<Transferencia> selecionadas = table.getSelectedItens();
						for (Transferencia t:selecionadas) {
							t.setStatus(Transferencia.CANCELADA);
							t.setMotivoStatus(motivo);
						}
						actionProcessaTransferencias(selecionadas);
					}
				}
				
			}
		});
		
		
		this.btEditar.setVisible(true);
		this.btEditar.setText("Recusar Selecionada(s)");
		this.unbindActionListenersFromButtom(btEditar);
		this.btEditar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (FrameCadastroValidaTransferenciaConta.this.table.getSelectedItens().isEmpty()) {
					MessagesDialog.informMessage(FrameCadastroValidaTransferenciaConta.this, "Selecione as trasnferências para Recursar.");
				} else if (MessagesDialog.confirmMessageSimNao(FrameCadastroValidaTransferenciaConta.this, "Confirmação",
						"Deseja realmente marcar a(s) transferência(s) selecionada(s) como RECUSADA(S) ?")) {
					// Same flow as cancelling: one required reason applied to all selected rows,
					// then the batch is processed.
					String motivo = MessagesDialog.inputMessage(FrameCadastroValidaTransferenciaConta.this, "Informe o motivo por recusar estas Transferências: ", "Motivo");
					if (motivo == null || motivo.isEmpty()) {
						MessagesDialog.informMessage(FrameCadastroValidaTransferenciaConta.this, "Você precisa informar um Motivo para Recusar as Transferências.");
					} else {
						ArrayList<Transferencia> selecionadas = table.getSelectedItens();
						for (Transferencia t:selecionadas) {
							t.setStatus(Transferencia.RECUSADA);
							t.setMotivoStatus(motivo);
						}
						actionProcessaTransferencias(selecionadas);
					}
				}
				
			}
		});
		
		// Only the back button, relabelled, and the three repurposed action buttons stay in use;
		// cancel and insert are hidden.
		this.btVoltar.setText("Cancelar");
		this.btCancel.setVisible(false);
		this.btInsert.setVisible(false);
		
	}
	
	/**
	 * The Loader walks the list and calls executaAtividade once per transfer, showing
	 * getStringItem as progress. On an error it shows a message and calls actionCancelar. At the
	 * end it reloads the table through init.
	 */
	private void actionProcessaTransferencias(final ArrayList<Transferencia> transferencias) {
		Loader loader = new Loader(FrameCadastroValidaTransferenciaConta.this, transferencias) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				Transferencia transferencia = (Transferencia)obj;
				try {
					TransferenciaManager manager = FacadeFactoryLocal.newInstance(TransferenciaManager.class);
					// A new manager instance is obtained for each transfer, and the update is sent
					// with the session user.
					manager.update(transferencia,Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FrameCadastroValidaTransferenciaConta.this, "Erro de comunicação com o servidor.");
					actionCancelar();
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FrameCadastroValidaTransferenciaConta.this, e.getMessage());
					actionCancelar();
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				// Progress text uses a 1-based position. For example, index 0 of a 3-item list
				// gives "(1/3)".
				return "Processando Transferência (" + (index+1) + "/" + transferencias.size() + ")";
			}

			public String getMessagesTermino() {
				// Reloads the pending list before the success message, so the table reflects the
				// server after the updates.
				init();
				return "Transferências processadas com sucesso!";
			}
		};
		loader.execute();
		
	}
	
	@Override
	public void changeState(boolean state) {
		// Whatever state the base form applies, the confirm and back buttons stay enabled.
		super.changeState(state);
		this.btSalvar.setEnabled(true);
		this.btVoltar.setEnabled(true);
		
	}

	/**
	 * Returns false without saving anything; changes here are persisted only through the button
	 * handlers.
	 */
	public boolean salvarCadastro(ActionEvent e) {
		
		return false;
	}

	@Override
	public Object populaObjeto(Object obj) {
		
		// No form fields map onto an object, so nothing is populated.
		return null;
	}

	@Override
	public Transferencia getObjeto() {
		// Returns a fresh, empty transfer rather than anything from the table.
		Transferencia transferencia = new Transferencia();
		
		return transferencia;
	}

	public void setObjeto(Object objeto) {
		this.refreshCampos();
		
	}

	@Override
	public Object newInstanceObject() {
		
		return new Transferencia();
	}

}
