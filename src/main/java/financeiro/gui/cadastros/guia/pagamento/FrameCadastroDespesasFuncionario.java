/*
 * Specializes the payment-guide registration screen for employee expense entries with individual
 * values. Employees are loaded through the guide manager for the current competence, filtered by
 * the department type typed in tfTipo. Removal and cancellation act on the rows selected in the
 * table: each deletes the employee's individual transaction link, then reloads the screen. Billing
 * runs in a Loader that first requires every employee of the competence to have a cost centre and
 * a 100% apportionment. It then calls the single-guide or individual billing operation, replaces
 * the shared guiaCompetencia field with the result and refreshes the screen on the Swing event
 * thread unless an error was caught.
 */
package financeiro.gui.cadastros.guia.pagamento;

import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.GuiaPagtoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCentroCusto;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoFuncionario;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTransacaoIndividual;

import java.awt.Dimension;
import java.awt.Window;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM", value="cadastro.despesas.funcionario")
public class FrameCadastroDespesasFuncionario extends FrameCadastroGuiaPagto {

	public FrameCadastroDespesasFuncionario(Window window, boolean modal) {
		super(window, modal);
	}
	
	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Despesas Funcionários", "Lançamentos de despesas para funcionários...", "rh_40.png");
		btConsultarGuia.setIcone("guia_pagamento_20.png");
		btFuncionarios.setPreferredSize(new Dimension(100, 27));
		btImportar.setIcone("excel_20.png");

		
		// The transaction data panel is hidden. The empty Panel in column 2 expands horizontally,
		// so it takes up panel6's spare width.
		panelDadosTransacao.setVisible(false);
		panel6.add(new Panel(), grid().line(0).col(2).expandHorizontal().east());
		panel.updateUI();
		
		panel4.setPreferredSize( 1000, 400);
	}
	
	@Override
	protected String getTipoGuiaPagto() {
		// Marks the guides handled by this screen as the individual-value type.
		return GuiaPagtoTipo.VALOR_INDIVIDUAL;
	}
	
	/**
	 * Left empty, so the table keeps only the parent's columns.
	 */
	@Override
	protected void complementColumns(ArrayList<CellConfig> columns) { 
	}
	
	@Override
	public ArrayList<GuiaPagtoFuncionario> findFuncionarios() throws RemoteException, GenericException {
		String tipoDepartamento = tfTipo.getValue();
		// The third filter argument is passed as null, so only the competence, the department type
		// and the user narrow the list.
		return with(GuiaPagtoManager.class).findFuncionarioItensPlanoIndividual(guiaCompetencia, tipoDepartamento, null, Session.getUsuario());
	}
	
	/**
	 * Stops at the first employee that has an ATIVO individual transaction, tells the user its
	 * name and returns false. Lookup errors are shown to the user and also return false.
	 */
	protected boolean validaTransacoesGeradasFuncionarios(ArrayList<GuiaPagtoFuncionario> funcionarios) {
		// An empty list never enters the loop and returns true.
		for (GuiaPagtoFuncionario fun : funcionarios) {
			GuiaPagtoTransacaoIndividual trans = new GuiaPagtoTransacaoIndividual();
			trans.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
			// Setting the employee id and ATIVO status on an example object makes
			// findByOthersFields match only that employee's active transactions.
			trans.set_status(Transacao.ATIVO);
			
			try {
				ArrayList<Transacao> transacoes = with().findByOthersFields(trans, Session.getUsuario());
				if (!transacoes.isEmpty()) {
					MessagesDialog.informMessage(this, "Erro", "O funcionários " + fun.get_nome() + " possui transação ATIVA.");
					return false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return false;
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void removerFuncionario() {
		if (!validaGuiaPagamento()) {
			return ;
		}
		
		ArrayList<GuiaPagtoFuncionario> funcionarios = table.getSelectedItens();
		
		// The active-transaction check runs before the confirmation, so the user is never asked to
		// confirm a removal that would be refused.
		if (!validaTransacoesGeradasFuncionarios(funcionarios)) {
			return ;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os funcionarios selecionados da lista?")) {
			return ;
		}
		
		GuiaPagtoTransacaoIndividual trans;
		try {
			for (GuiaPagtoFuncionario fun : funcionarios) {
				trans = new GuiaPagtoTransacaoIndividual();
				trans.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
				// The individual transaction is looked up by the employee id alone; null means the
				// employee has no link to delete.
				trans = with().findByPrimaryKey(trans, Session.getUsuario());
				if (trans!=null) {
					// The link is deleted before the employee record it points to.
					with().delete(trans, Session.getUsuario());
				}
				
				with().delete(fun, Session.getUsuario());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		carregar();
	}
	
	@Override
	protected void faturar() {
		// If the user agrees to save pending changes, the method saves and returns without
		// billing, so billing must be started again. Declining continues billing without saving.
		if (avisoSalvar) {
			if (MessagesDialog.confirmMessageSimNao(this, "Salvar", "Você fez alterações nos valores ainda não salvos, deseja salvá-los antes de faturar?")) {
				insertOrUpdate();
				return ;
			}
		}
		
		if (!validaGuiaPagamento()) {
			return ;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Faturamento", "Deseja faturar esta competência?") ) {
			return ;
		}
		
		final GuiaPagtoTipo tipo = (GuiaPagtoTipo) tbGrid1.getOnlySelectedItem();
		if (tipo != null && guiaCompetencia!=null) {
			// An inconsistency flag equal to 1 blocks billing for the whole competence.
			if (guiaCompetencia != null && guiaCompetencia.getInconsistencia() != null && guiaCompetencia.getInconsistencia().equals(1)) {
				MessagesDialog.errorMessage("Existem pendências de configurações de funcionários e/ou evento. Favor corrigir pendências antes de faturar as Guias desta Competência.");
				return;
			}
			DateDialog dd = new DateDialog(window, "Data de Faturamento", "Informe a data de Vencimento para esta Guia.", new String[] { "Faturar Guia" });
			// No chosen date ends billing before anything is sent to the server.
			if (dd.getDate() == null) {
				return;
			}
			
			// Declared final so the anonymous Loader can capture it.
			final Date dataVencimento = DateUtil.getSQLDate(dd.getDate());
			
			Loader loader;
			loader = new Loader(this) {
				// Set only when an exception is caught; finish reads it to skip the screen
				// refresh.
				boolean erro = false;
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					try {
						GuiaPagtoFuncionario fun = new GuiaPagtoFuncionario();
						fun.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
						fun.setId_org(guiaCompetencia.getId_org());
						// Fetches all employees of this competence and organization, not only the
						// rows selected in the table.
						ArrayList<GuiaPagtoFuncionario> funcionarios = with().findByOthersFields(fun, Session.getUsuario());
						
						GuiaPagtoCentroCusto centro = new GuiaPagtoCentroCusto();
						centro.setId_org(Session.getOrganizacao().getId_org());
						
						ArrayList<GuiaPagtoCentroCusto> centros = with().findByOthersFields(centro, Session.getUsuario());
						// Collects the employee ids that have at least one cost centre in the
						// session's organization.
						ArrayList<Integer> ids = new ArrayList<>();
						for (GuiaPagtoCentroCusto cc : centros) {
							ids.add(cc.getIdGuiaPagtoFuncionario());
						}
						String erros = "";
						for (GuiaPagtoFuncionario f : funcionarios) {
							// For example, an employee with a cost centre but a 90% apportionment
							// is listed, and so is an employee with no cost centre at all. Only an
							// exact 100 passes.
							if (!ids.contains(f.getIdGuiaPagtoFuncionario()) || f.get_percentualRateio().doubleValue() != 100) {
								erros += f.get_nome() +".\n";
							}
						}
						
						if (!"".equals(erros)) {
							erros = " É necessário cadastrar pelo menos um Centro de Custo por Funcionário e que a soma dos rateios seja 100%, para Faturar esta Guia.\n Os seguintes funcionários estão nestas condições:\n "+erros;
							MessagesDialog.errorMessage(FrameCadastroDespesasFuncionario.this, erros);
							// This return skips listarTransacoes and leaves erro false, so finish
							// still refreshes the screen.
							return ;
						}
						
						// A GUIA_UNICA guide type uses the single-guide billing call; every other
						// type uses the individual one. Both replace guiaCompetencia with the
						// returned competence.
						if (Validate.eq(tipo.getTipo(), GuiaPagtoTipo.GUIA_UNICA)) {
							guiaCompetencia = with(GuiaPagtoManager.class).faturarGuiaPagto(guiaCompetencia, tipo, Session.getUsuario(), null, dataVencimento);
						} else {
							guiaCompetencia = with(GuiaPagtoManager.class).faturarGuiaPagtoIndividual(guiaCompetencia, tipo, Session.getUsuario(), null, dataVencimento);
						}
					}catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroDespesasFuncionario.this, e);
						erro = true;
					}
					
					// Runs after billing and also after a caught exception.
					listarTransacoes();
				}
				
				@Override
				public String getStringItem(Object obj, int index) {
					return "Faturando Despesas Funcionários";
				}
				
				@Override
				public void finish() {
					// invokeLater posts the refresh to the Swing event dispatch thread.
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							if (erro) {
								return ;
							}
							
							refreshCompetencias();
							updateDadosTransacao();
							
							carregar();
						}
					});
				}
			};
			loader.execute();
		} else{
			MessagesDialog.errorMessage("Selecione uma Competência e uma Guia de Pagamento para faturar.");
		}
	}
	
	@Override
	public void cancelarTransacoes() {
		if (guiaCompetencia==null) {
			return ;
		}
		
		if (!validaGuiaPagamento()) {
			return ;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Cancelar", "Deseja realmente cancelar a transações dos funcionários selecionados desta competência?") ) {
			return ;
		}
		
		ArrayList<GuiaPagtoFuncionario> funcionarios = table.getSelectedItens();
		// With nothing selected the loop does nothing, and the screen is still reloaded.
		if (funcionarios.isEmpty()) {
			MessagesDialog.informMessage(this,"Nenhum funcionário selecionado.");
		}
		
		for (GuiaPagtoFuncionario fun : funcionarios) {
			GuiaPagtoTransacaoIndividual trans = new GuiaPagtoTransacaoIndividual();
			trans.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
			
			// Exceptions are caught per employee, so a failure for one employee does not stop the
			// others.
			try {
				trans = with().findByPrimaryKey(trans, Session.getUsuario());
				if (trans != null) {
					Transacao t = new Transacao();
					t.setIdTransacao(trans.getIdTransacao());
					t = with().findByPrimaryKey(t, Session.getUsuario());
					if (t!=null) {
						ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
						transacoes.add(t);
						
						// Only an ATIVO transaction is cancelled through TransacaoManager. The
						// individual link is deleted whatever the status, as long as the
						// transaction record exists.
						if (Transacao.ATIVO.equals(t.getStatus())) {
							TransacaoManager trxManager = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							trxManager.cancelarTransacao(t, "Cancelamento via despesas com funcionários", true, Session.getUsuario());
						}
						with().delete(trans, Session.getUsuario());
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}

		carregar();
	}
	
	
}
