/*
 * Dialog that changes one date field (emission, competence or due date) on a batch of transactions
 * already found by a search. The user picks the field in one radio group and the kind of change in
 * another: a fixed date, a day of the month, a number of months or years to add, or another date
 * of the same transaction to copy. salvarCadastro maps that pair to one of five bulk methods and
 * then closes the dialog. Each bulk method splits the selection into pages of 100 and starts one
 * Loader per page. For each transaction, the Loader's executaAtividade reloads it by id through
 * TransacaoManager and writes the new date. If any selected transaction is not open, the
 * constructor limits the choice to the emission date.
 */
package financeiro.gui.pesquisa;

import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.ArrayUtils;
import base.util.validate.Validate;

import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.IPesquisaTransacao;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.MatteBorder;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class FramePesquisaTransacaoAlteracaoData extends FrameCadastroModelo2{
	protected Label lbData;
	protected Label lbDias;
	protected Combo tfTipo;
	/**
	 * Model for the day spinner: it starts at 1 and is bounded to 1..31, so the range check in
	 * alterarDia only matters if the spinner gets another model.
	 */
	protected SpinnerNumberModel model;
	protected SpinnerNumberModel model2;
	protected JRadioButton emissao;
	protected JRadioButton competencia;
	protected JRadioButton vencimento;
	protected JRadioButton dia;
	protected JRadioButton data;
	protected JRadioButton incMes;
	protected JRadioButton incAno;
	protected JRadioButton alterarPara;
	/**
	 * Target date for the "Alterar para a Data" mode, whichever of the three fields is selected,
	 * not only the due date.
	 */
	protected SQLData tfDataVencimentoFim;
	protected JSpinner tfDias;
	/**
	 * Built with the no-argument JSpinner, so it uses an unbounded integer model starting at 0;
	 * negative values are accepted and passed to adicionaMeses as they are.
	 */
	protected JSpinner tfIncreMes;
	protected JSpinner tfIncreAno;
	/**
	 * Replaced in the constructor by the caller's list; every bulk method pages over this list,
	 * and validarStatusAberto scans it.
	 */
	private ArrayList<IPesquisaTransacao> transacoes= new ArrayList<IPesquisaTransacao>();
	private static final long serialVersionUID = 1L;


	/**
	 * The list is kept by reference, not copied, so the dialog works on the caller's selection.
	 */
	public FramePesquisaTransacaoAlteracaoData(Window tela, boolean modal, ArrayList<IPesquisaTransacao> transacoes){
		super(tela, modal);
		this.transacoes = transacoes;
		// Runs after super(...) and touches competencia, vencimento and emissao, which are created
		// in initComponents, so those buttons must already exist when the constructor body runs.
		validarStatusAberto();
	}

	 
	/**
	 * Always reports false; the changes are written by the bulk methods started from
	 * salvarCadastro, not through a single record.
	 */
	public boolean insertOrUpdate(){return false;}


	public void initComponents(){
		initTelaInfo("Alteração de Data de parcelas em lote" ,"Selecione uma data",null);
		panelCenter.setLayout(new GridBagLayout());
		Panel geral1 = new Panel();
		Panel geral2 = new Panel();
		// Two separate ButtonGroups: tpAlteracao allows only one target field at a time, and
		// alteracao allows only one kind of change, so at most one of the five modes is selected.
		ButtonGroup tpAlteracao = new ButtonGroup();
		ButtonGroup alteracao = new ButtonGroup();
		this.emissao = new JRadioButton("Alterar a Emissão");	
		this.competencia = new JRadioButton("Alterar a Competência");
		this.vencimento = new JRadioButton("Alterar o Vencimento");
		this.alterarPara = new JRadioButton("Utilizar a");
		this.dia = new JRadioButton("Alterar para o Dia:");
		this.data = new JRadioButton("Alterar para a Data:");
		this.incMes = new JRadioButton("Incrementar:");
		this.incAno = new JRadioButton("Incrementar:");
		tpAlteracao.add(emissao);
		tpAlteracao.add(competencia);
		tpAlteracao.add(vencimento);
		alteracao.add(dia);
		alteracao.add(data);
		alteracao.add(incMes);
		alteracao.add(incAno);
		alteracao.add(alterarPara);
		this.tfDataVencimentoFim = new SQLData();
		this.model = new SpinnerNumberModel(1, 1, 31, 1);
		this.model2 = new SpinnerNumberModel(1, -1, 1, 1);
		this.tfDias = new JSpinner(model);
		this.tfIncreMes = new JSpinner();
		this.tfIncreAno = new JSpinner();
		this.tfTipo = new Combo();
		// The first token of each pair ("vencimento", "competencia", "emissao") is the value that
		// alterarPara compares in its switch statements; the second token is the text shown.
		tfTipo.setItens("vencimento,Data de Vencimento; competencia,Data de Competência; emissao,Data de Emissão"); 
		geral1.add(this.emissao,grid().pos(0, 0).west().width(1));
		geral1.add(this.competencia,grid().pos(1, 0).west().width(1));
		geral1.add(this.vencimento,grid().pos(2, 0).west().width(1));
		geral1.add(new Panel(), grid().pos(1, 1).west().width(1).height(4).expandAll());
		geral2.add(this.dia,grid().pos(0, 0).west().fill().width(1));
		geral2.add(this.tfDias,grid().pos(0, 1).west().fill().width(1));	
		geral2.add(this.data, grid().pos(1, 0).west().fill().width(1));
		geral2.add(this.tfDataVencimentoFim,grid().pos(1, 1).west().fill().width(1));
		geral2.add(this.incMes,grid().pos(2, 0).west().fill().width(1));
		geral2.add(this.tfIncreMes,grid().pos(2, 1).west().fill().width(1));
		geral2.add(Label.with("meses"),grid().pos(2, 2).west().fill().width(1));
		geral2.add(this.incAno,grid().pos(3, 0).west().fill().width(1));
		geral2.add(this.tfIncreAno,grid().pos(3, 1).west().fill().width(1));
		geral2.add(Label.with("anos"),grid().pos(3, 2).fill().width(1));
		geral2.add(this.alterarPara,grid().pos(4, 0).fill().width(1));	
		geral2.add(this.tfTipo,grid().pos(4, 1).west().fill().width(1));
		geral2.add(Label.with("de cada mês"),grid().pos(4, 2).fill().width(1));	
		// One constraints object is reused, and only gridy changes, so geral1 sits in row 0 above
		// geral2 in row 1, both stretched horizontally.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		// A top-only line separates the field choice above from the kind-of-change choice below.
		geral2.setBorder(new MatteBorder(1, 0, 0, 0, Color.black));
		panelCenter.add(geral1,gbc);
		gbc.gridy = 1;
		panelCenter.add(geral2,gbc);

		
		// A listener is registered only on the field button that is selected at this moment, and
		// only one of the three can be; if none is selected yet, no listener is added and the
		// change is applied only through salvarCadastro.
		if(this.vencimento.isSelected()) {
		 this.vencimento.addItemListener( new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// itemStateChanged fires on both selection and deselection, and the
					// vencimento.isSelected() test makes only selection act. Because the modes
					// share one ButtonGroup, at most one branch can match, so the order of these
					// checks does not matter.
					if (data.isSelected() && vencimento.isSelected() && tfDataVencimentoFim != null) {
						alterarData();						
					}  else if(dia.isSelected() && vencimento.isSelected() &&tfDias != null) {
						alterarDia();  
						
					}  else if (tfTipo != null && vencimento.isSelected() && alterarPara.isSelected()) {
						alterarPara();  
					
					}  else if (incAno.isSelected() && vencimento.isSelected() &&tfIncreAno != null) {
						alterarDataAno(); 
					}else if (incMes.isSelected() && vencimento.isSelected() &&tfIncreMes != null) {
						alterarDataMes();  
					} 
				}
				


			});			
		} else if(this.emissao.isSelected()) {
		  // Same dispatch as the due-date listener, keyed on the emission button.
		  this.emissao.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					if (data.isSelected() && emissao.isSelected() && tfDataVencimentoFim != null) {
						alterarData();						
					}  else if(dia.isSelected() && emissao.isSelected() &&tfDias != null) {
						alterarDia();  
						
					}  else if (tfTipo != null && emissao.isSelected() && alterarPara.isSelected()) {
						alterarPara();  
					
					}  else if (incAno.isSelected() && emissao.isSelected() &&tfIncreAno != null) {
						alterarDataAno(); 
					}else if (incMes.isSelected() && emissao.isSelected() &&tfIncreMes != null) {
						alterarDataMes();  
					} 
				}
				


			});	
		} else if(this.competencia.isSelected()) {
		  // Same dispatch again, keyed on the competence button.
		  this.competencia.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					if (data.isSelected() && competencia.isSelected() && tfDataVencimentoFim != null) {
						alterarData();						
					}  else if(dia.isSelected() && competencia.isSelected() &&tfDias != null) {
						alterarDia();  
						
					}  else if (tfTipo != null && competencia.isSelected() && alterarPara.isSelected()) {
						alterarPara();  
					
					}  else if (incAno.isSelected() && competencia.isSelected() &&tfIncreAno != null) {
						alterarDataAno(); 
					}else if (incMes.isSelected() && competencia.isSelected() &&tfIncreMes != null) {
						alterarDataMes();  
					} 
				}
				


			});				
		}
	}
	
	 /** Método responsável por validar se todos as transações pesquisadas estão com status aberto para poder realizar a troca de 
	  * data competência ou vencimento. */
		private void validarStatusAberto () {
			// On an empty list the loop does nothing and all three fields stay available.
			for (IPesquisaTransacao tr: transacoes) {
				if (Validate.eq(tr.getSituacao(), Transacao.ABERTO)) {
					continue;	
				} else {
					// The first transaction whose situation is not Transacao.ABERTO triggers the
					// message; open ones are skipped by the continue above.
					MessagesDialog.informMessage(this, "Como foi selecionado Transação não Aberta, só é possível modificar a Data de Emissão");
					this.competencia.setEnabled(false);
					this.vencimento.setEnabled(false);
					// Selecting emissao after disabling the other two leaves emission as the only
					// field the user can act on.
					this.emissao.setSelected(true);
					// Stops at the first non-open transaction, so the message is shown once no
					// matter how many such transactions there are.
					break;
				}
			}
		}




		/**
		 * Sets the selected field of every transaction to the one date chosen in
		 * tfDataVencimentoFim. That date is read once, before paging, so all pages get the same
		 * value even if the field is edited while the loaders run.
		 */
		public void alterarData() {										
			/**
			 * Data escolhida na janela, convertida para data SQL
			 */
			Date vencimentoFim = DateUtil.getSQLDate(this.tfDataVencimentoFim
					.getDate());
			/**
			 * Processa as transações em páginas de 100.
			 */		

			List<List<IPesquisaTransacao>> paginado = ArrayUtils.paginarArray(transacoes, 100); 
			
			// Each page gets its own Loader; with 250 transactions, three loaders are created for
			// 100, 100 and 50 items.
			for(List<IPesquisaTransacao> transacoesPagina : paginado) {
				
				Loader loader = new Loader (FramePesquisaTransacaoAlteracaoData.this, (ArrayList) transacoesPagina) {
					
					// Filled by populaCampos before execute, so every item in this page uses the
					// same date.
					Date venc = null;								
						
				
					public void executaAtividade(Object obj) throws GuiException {
						
						try {
							IPesquisaTransacao tr = (IPesquisaTransacao) obj;
							
							// Only the id is taken from the search row; the full Transacao is
							// reloaded so the manager receives the persisted record and the
							// current user.
							Transacao t = new Transacao();
							t.setIdTransacao(tr.getIdTransacao());
							TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							t = tm.findByPrimaryKey(t, Session.getUsuario());
							
							// A transaction that is no longer found is skipped without a message.
							if (t != null) {
								// The field is decided by reading the radio state when each item
								// runs, not when the loader was created.
								if (vencimento.isSelected()) {
									tm.alterarDataVencimento(t, venc, false, Session.getUsuario());
								}
								else if (competencia.isSelected()) {
									tm.alterarDataCompetencia(t, venc, Session.getUsuario());
								}
								else if (emissao.isSelected()) {
									tm.alterarDataEmissao(t, venc, Session.getUsuario());
								}
								
							}
								
						
							
							
						} catch (RemoteException e) {
							// A remote failure is wrapped and rethrown to the Loader, while a
							// GenericException below is only shown in a dialog and not rethrown.
							e.printStackTrace();
							throw new GuiException(e);
						} catch (GenericException e) {
							MessagesDialog.showException(FramePesquisaTransacaoAlteracaoData.this, e);
						}	
						
					}


					public String getStringItem(Object obj, int index) {
						int totalItens = getDados().size();
	                    // paginaAtual is 1-based, and totalItens is the size of this page, not of
	                    // the whole selection. With 250 transactions in pages of 100, the last
	                    // page shows "Alterando... 50 itens (Página 3)".
	                    int paginaAtual = paginado.indexOf(transacoesPagina) + 1; 
						return "Alterando... " + totalItens + " itens (Página "  + paginaAtual + ")";
					}


					// Nothing to do after the page ends; the result is only the per-item writes.
					public void finish() {
						
					}

					
					// The date passed in arrives as Object and is cast back to java.sql.Date.
					public void populaCampos(Object obj) {     
						this.venc = (Date)obj; 
						
					}
				};
										
			
				// Must come before execute, or venc would still be null when the items run.
				loader.populaCampos(vencimentoFim); 
				loader.execute();
			}

			
		}
		/**
		 * Método para alterar o dia
		 */
		public void  alterarDia() {										
		
			/**
			 * Dia escolhido no seletor da janela
			 */
			int dia = ((Integer)tfDias.getValue()).intValue();

			// Rejects a day outside 1..31 before any page is started, so nothing is changed on
			// invalid input.
			if (dia > 31 || dia < 1) {
				MessagesDialog.informMessage(this, "Valor Inválido");
				return;
			} 
			
			List<List<IPesquisaTransacao>> paginado = ArrayUtils.paginarArray(transacoes, 100); 
			
			for(List<IPesquisaTransacao> transacoesPagina : paginado) {
				/**
				 * Processa as transações em páginas de 100.
				 */
				Loader loader = new Loader (FramePesquisaTransacaoAlteracaoData.this, (ArrayList) transacoesPagina) {
					// Set once per page from populaCampos(dia) below; each item of the page uses
					// this same day.
					Integer diaVecto;

					
					public void executaAtividade(Object obj) throws GuiException {
					
						try {
							IPesquisaTransacao tr = (IPesquisaTransacao) obj;
							
							Transacao t = new Transacao();
							t.setIdTransacao(tr.getIdTransacao());
							TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							t = tm.findByPrimaryKey(t, Session.getUsuario());
							
							// A transaction that is not found is skipped, and the next item
							// continues.
							if (t == null) {
								return;
							}
							
						
							// The month length comes from the date of the field being changed. A
							// transaction is left untouched when diaVecto is past that month's
							// last day. For example, day 31 with that date in April gives
							// ultimoDiaMes 30, so that item is skipped without a message.
							Date dataBase = vencimento.isSelected() ? t.getDataVencimento()
									: competencia.isSelected() ? t.getDataCompetencia()
									: emissao.isSelected() ? t.getDataEmissao() : t.getDataVencimento();
							int ultimoDiaMes = DateUtil.getDiaMes(DateUtil.getUltimoDiaDoMes(dataBase));																
							if (diaVecto <= ultimoDiaMes) {
								Date venc = null;
								if (vencimento.isSelected()) {
									// The new date is built from the transaction's own due date
									// with diaVecto as its day, so each transaction keeps its own
									// month and year.
									venc = DateUtil.getSQLDate(DateUtil.setDiaMes(t.getDataVencimento(), diaVecto));
									tm.alterarDataVencimento(t, venc, false, Session.getUsuario());
								}
								else if (competencia.isSelected()) {
									venc = DateUtil.getSQLDate(DateUtil.setDiaMes(t.getDataCompetencia(), diaVecto));
									tm.alterarDataCompetencia(t, venc, Session.getUsuario());
								}
								else if (emissao.isSelected()) {
									venc = DateUtil.getSQLDate(DateUtil.setDiaMes(t.getDataEmissao(), diaVecto));
									tm.alterarDataEmissao(t, venc, Session.getUsuario());
								}
								
							}
							
						} catch (RemoteException e) {
							e.printStackTrace();
							throw new GuiException(e);
						} catch (GenericException e) {
							MessagesDialog.showException(FramePesquisaTransacaoAlteracaoData.this, e);
						}
						
					}
					public String getStringItem(Object obj, int index) {
						int totalItens = getDados().size();
	                    int paginaAtual = paginado.indexOf(transacoesPagina) + 1; 
						return "Alterando... " + totalItens + " itens (Página "  + paginaAtual + ")";
					}


					public void finish() {
						
					}

					
					public void populaCampos(Object obj) {     
						this.diaVecto = (Integer)obj;
						
					}
				};
				// The int is boxed to Integer here and cast back in populaCampos; this must
				// precede execute.
				loader.populaCampos(dia);
				loader.execute();
				
			}
		
		}
		/**
		* Método para alterar a data por mês
		*/
		public void alterarDataMes() {
			// Moves the selected date of each transaction by the number of months in tfIncreMes,
			// each transaction from its own current date.
			List<List<IPesquisaTransacao>> paginado = ArrayUtils.paginarArray(transacoes, 100); 			
			
			for(List<IPesquisaTransacao> transacoesPagina : paginado) {
			/**
			 * Processa as transações em páginas de 100.
			 */
			Loader loader = new Loader (FramePesquisaTransacaoAlteracaoData.this, (ArrayList) transacoesPagina) {



				public void executaAtividade(Object obj) throws GuiException {
					try {
						IPesquisaTransacao tr = (IPesquisaTransacao) obj;

						Transacao t = new Transacao();
						t.setIdTransacao(tr.getIdTransacao());
						TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
						t = tm.findByPrimaryKey(t, Session.getUsuario());
							
						if (t != null) {
							Date venc = null;
							// Starts from the due date; each branch below replaces it with the
							// selected field's date, so when no field is selected, the due date is
							// the base.
							Date data = t.getDataVencimento();
							
							if (vencimento.isSelected()) {
								data = t.getDataVencimento();								
							}
							else if (competencia.isSelected()) {
								data = t.getDataCompetencia();
							}
							else if (emissao.isSelected()) {
								data = t.getDataEmissao();
							}
							
							// The spinner is read for each item while the loader runs, not
							// captured beforehand, so every item reads the spinner's value at the
							// moment it is processed.
							venc = DateUtil.getSQLDate(DateUtil.adicionaMeses(data, ((Integer) tfIncreMes.getValue()).intValue()));
							// The result is written back to the same field it was computed from.
							if (vencimento.isSelected()) {
								tm.alterarDataVencimento(t, venc, false, Session.getUsuario());
							}
							else if (competencia.isSelected()) {
								tm.alterarDataCompetencia(t, venc, Session.getUsuario());
							}
							else if (emissao.isSelected()) {
								tm.alterarDataEmissao(t, venc, Session.getUsuario());
							}
						}								
						

					} catch (RemoteException e) {
						e.printStackTrace();
						throw new GuiException(e);
					} catch (GenericException e) {
						MessagesDialog.showException(FramePesquisaTransacaoAlteracaoData.this, e);
					}
				}
				public String getStringItem(Object obj, int index) {
					int totalItens = getDados().size();
                    int paginaAtual = paginado.indexOf(transacoesPagina) + 1; 
                    // Total number of pages, used only in the progress text.
                    int totalPaginas = paginado.size();
					// This version also appends the page count. For 250 transactions the last page
					// reads "50 itens (Página 3 de 3)".
					return "Alterando... " + totalItens + " itens (Página "  + paginaAtual + " de " + totalPaginas + ")";
				}


				public void finish() {
	
				}


				// Left empty because the increment is read straight from tfIncreMes instead of
				// being passed in.
				public void populaCampos(Object obj) {
	
				}
			};
			loader.execute();
		}	
	}
		
		
		/**
		* Método para alterar a data por ano
		*/	
	public void alterarDataAno() {								
			// Same flow as alterarDataMes, with the value from tfIncreAno passed to adicionaAnos
			// instead of a month count.
			List<List<IPesquisaTransacao>> paginado = ArrayUtils.paginarArray(transacoes, 100); 
			
		for(List<IPesquisaTransacao> transacoesPagina : paginado) {
			/**
			 * Processa as transações em páginas de 100.
			 */
						
			Loader loader = new Loader (FramePesquisaTransacaoAlteracaoData.this, (ArrayList) transacoesPagina) {


				public void executaAtividade(Object obj)  throws GuiException {

					try {
						IPesquisaTransacao tr = (IPesquisaTransacao) obj;

						Transacao t = new Transacao();
						t.setIdTransacao(tr.getIdTransacao());
						TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
						t = tm.findByPrimaryKey(t, Session.getUsuario());
							
						if (t != null) {
							Date venc = null;
							// Due date as base unless another field is selected, as in
							// alterarDataMes.
							Date data = t.getDataVencimento();
							
							if (vencimento.isSelected()) {
								data = t.getDataVencimento();								
							}
							else if (competencia.isSelected()) {
								data = t.getDataCompetencia();
							}
							else if (emissao.isSelected()) {
								data = t.getDataEmissao();
							}
							
							// The year spinner also uses an unbounded integer model, so zero or
							// negative counts are passed on unchanged.
							venc = DateUtil.getSQLDate(DateUtil.adicionaAnos(data, ((Integer) tfIncreAno.getValue()).intValue()));								

							if (vencimento.isSelected()) {
								tm.alterarDataVencimento(t, venc, false, Session.getUsuario());
							}
							else if (competencia.isSelected()) {
								tm.alterarDataCompetencia(t, venc, Session.getUsuario());
							}
							else if (emissao.isSelected()) {
								tm.alterarDataEmissao(t, venc, Session.getUsuario());
							}
						}							
						

					} catch (RemoteException e) {
						e.printStackTrace();
						throw new GuiException(e);
					} catch (GenericException e) {
						MessagesDialog.showException(FramePesquisaTransacaoAlteracaoData.this, e);
					}
				}
				public String getStringItem(Object obj, int index) {
					int totalItens = getDados().size();
                    int paginaAtual = paginado.indexOf(transacoesPagina) + 1; 
					return "Alterando... " + totalItens + " itens (Página "  + paginaAtual + ")";
				}


				public void finish() {
	
				}


				// Nothing is passed in; the increment comes from tfIncreAno.
				public void populaCampos(Object obj) {
	
				}
			};
			loader.execute();
		}

	}
	
	/**
	 * Método de alterar a data selecionada para outra data da própria transação.
	 */																									
	public void alterarPara() {
		// Copies into the selected field another date of the same transaction, chosen in tfTipo;
		// no value is typed by the user.
		List<List<IPesquisaTransacao>> paginado = ArrayUtils.paginarArray(transacoes, 100);		

		for (List<IPesquisaTransacao> transacoesPagina : paginado) {
			/**
			 * Processa as transações em páginas de 100.
			 */

			Loader loader = new Loader(FramePesquisaTransacaoAlteracaoData.this, (ArrayList) transacoesPagina) {

				
				public void executaAtividade(Object obj) throws GuiException {
					try {
						IPesquisaTransacao tr = (IPesquisaTransacao) obj;

						Transacao t = new Transacao();
						t.setIdTransacao(tr.getIdTransacao());
						TransacaoManager tm = FacadeFactoryLocal
								.newInstance(TransacaoManager.class);
						t = tm.findByPrimaryKey(t, Session.getUsuario());

						if (t != null) {
							// Read per item, so the combo value at run time decides the source
							// date.
							String selectedItem = tfTipo.getValue();
							
							if (emissao.isSelected()) {
								// For emission, only "vencimento" and "competencia" are sources;
								// choosing "emissao" itself reaches default, which prints to the
								// console and leaves the transaction unchanged.
								switch (selectedItem) {
							        case "vencimento":
										tm.alterarDataEmissao(t, t.getDataVencimento(), Session.getUsuario());
							            break;
							        case "competencia":
										tm.alterarDataEmissao(t, t.getDataCompetencia(), Session.getUsuario());
							            break;
							        default:
							            System.out.println("Seleção inválida, por favor selecione uma opção válida.");
							            break;
							    }
							} else	if (vencimento.isSelected()) {
								switch (selectedItem) {
							        case "competencia":
										tm.alterarDataVencimento(t, t.getDataCompetencia(), false, Session.getUsuario());
							            break;
							        case "emissao":
										tm.alterarDataVencimento(t, t.getDataEmissao(), false, Session.getUsuario());
							            break;
							        default:
							            System.out.println("Seleção inválida, por favor selecione uma opção válida.");
							            break;
							    }
								
							} else if (competencia.isSelected()) {
								switch (selectedItem) {
							        case "vencimento":
										tm.alterarDataCompetencia(t, t.getDataVencimento(), Session.getUsuario());
							            break;
							        case "emissao":
										tm.alterarDataCompetencia(t, t.getDataEmissao(), Session.getUsuario());
							            break;
							        default:
							            System.out.println("Seleção inválida, por favor selecione uma opção válida.");
							            break;
							    }
							}
						}

					} catch (RemoteException e) {
						e.printStackTrace();
						throw new GuiException(e);
					} catch (GenericException e) {
						MessagesDialog.showException(FramePesquisaTransacaoAlteracaoData.this, e);
					}
				}

				public String getStringItem(Object obj, int index) {
					int totalItens = getDados().size();
                    int paginaAtual = paginado.indexOf(transacoesPagina) + 1; 
					return "Alterando... " + totalItens + " itens (Página "  + paginaAtual + ")";
				}

				// This loader defines no populaCampos override, since all inputs are read during
				// execution.
				public void finish() {
				}
			};
			loader.execute();
		}
	}


	/**
	 * Checks each of the three fields in turn against the five modes and starts the first matching
	 * bulk method; because each radio group allows one selection, at most one combination is true.
	 * On a match, dispose() runs right after the method returns and true is reported.
	 */
	public boolean salvarCadastro(ActionEvent ae) {
		// The fixed-date mode also needs a date actually entered; with the field empty, this and
		// the other two fixed-date branches fail and the dialog stays open with the message below.
		if (data.isSelected() && vencimento.isSelected() && tfDataVencimentoFim != null
				&& tfDataVencimentoFim.getDate() != null) {
			alterarData();
			dispose();
			return true;
		}
		else if (dia.isSelected() && vencimento.isSelected() && tfDias != null) {
			alterarDia();
			dispose();
			return true;
		}
		else if (incMes.isSelected() && vencimento.isSelected() && tfIncreMes != null) {
			alterarDataMes();
			dispose();
			return true;
		}
		else if (incAno.isSelected() && vencimento.isSelected() && tfIncreAno != null) {
			alterarDataAno();
			dispose();
			return true;
		}
		else if (alterarPara.isSelected() && vencimento.isSelected() && tfTipo != null) {
			alterarPara();
			dispose();
			return true;
		}else if (data.isSelected() && competencia.isSelected() && tfDataVencimentoFim != null
				&& tfDataVencimentoFim.getDate() != null) {
			alterarData();
			dispose();
			return true;
		}
		else if (dia.isSelected() && competencia.isSelected() && tfDias != null) {
			alterarDia();
			dispose();
			return true;
		}
		else if (incMes.isSelected() && competencia.isSelected() && tfIncreMes != null) {
			alterarDataMes();
			dispose();
			return true;
		}
		else if (incAno.isSelected() && competencia.isSelected() && tfIncreAno != null) {
			alterarDataAno();
			dispose();
			return true;
		}
		else if (alterarPara.isSelected() && competencia.isSelected() && tfTipo != null) {
			alterarPara();
			dispose();
			return true;
		}else if (data.isSelected() && emissao.isSelected() && tfDataVencimentoFim != null
				&& tfDataVencimentoFim.getDate() != null) {
			alterarData();
			dispose();
			return true;
		}
		else if (dia.isSelected() && emissao.isSelected() && tfDias != null) {
			alterarDia();
			dispose();
			return true;
		}
		else if (incMes.isSelected() && emissao.isSelected() && tfIncreMes != null) {
			alterarDataMes();
			dispose();
			return true;
		}
		else if (incAno.isSelected() && emissao.isSelected() && tfIncreAno != null) {
			alterarDataAno();
			dispose();
			return true;
		}
		else if (alterarPara.isSelected() && emissao.isSelected() && tfTipo != null) {
			alterarPara();
			dispose();
			return true;
		}

		// Reached when no field or no mode is selected, or a fixed date is missing; nothing is
		// changed and false is returned.
		MessagesDialog.informMessage(this, "Por favor, selecione as opções corretas.");
		return false;
		 
	}	
}
