/*
 * Shows the receipts of one bank account whose settlement date, or receipt date when there is no
 * settlement, falls in a closing window, each joined to its bordero boleto. From that table it
 * lets the user link or unlink a receipt and the bordero boleto, create a reversal, or cancel one.
 * The constructor stores the account and the two window dates. refreshCampos reloads the table
 * only once the table exists and all three values are set. Every action reloads the table with
 * refreshCampos afterwards, so the grid always reflects the stored data rather than local edits.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.gui.lov.ContaLov;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.BorderoBoleto;
import financeiro.persistencia.tables.BorderoRecebimento;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM", value="cadastro.bordero")
public class FrameCadastroBorderoRecebimento extends AbstractFrameCadastro
{
	private static final long serialVersionUID = 1L;
	/**
	 * Account whose receipts are listed; its id is the filter used by refreshCampos.
	 */
	private AgenciaConta conta;
	/**
	 * Exclusive lower bound of the window: a receipt settled on this very day is not shown.
	 */
	private Date dataUltimoFechamento;
	/**
	 * Inclusive upper bound of the window: a receipt settled on this day is shown.
	 */
	private Date dataFechamentoAtual;
	
	//**** CAMPOS ******
	private ContaLov tfConta;
	private SQLData tfDataUltimoFechamento;
	private SQLData tfDataFechamentoAtual;
	/**
	 * Holds BorderoRecebimento rows; every action reads the single selected row from it.
	 */
	private TableBase tableRecebimentos;
	private Botao btADBorderoRecebimento;
	private Botao btCriarExtorno;
	private Botao btCancelarExtorno;

	
	/**
	 * The fields are assigned before refreshCampos because refreshCampos returns without loading
	 * when the account or either date is still null.
	 */
	public FrameCadastroBorderoRecebimento(Window w, boolean modal, AgenciaConta ac, Date dataUltimoFechamento, Date dataFechamentoAtual)
	{
		super(w, modal);
		this.conta = ac;
		this.dataFechamentoAtual = dataFechamentoAtual;
		this.dataUltimoFechamento = dataUltimoFechamento;
		refreshCampos();
	}

	public void initComponents()
	{
		initTelaInfo("Recebimentos Associados à Borderô", "Recebimentos Associados à Borderô...", null);
		Panel geral = new Panel();
		tfConta = new ContaLov();
		tfConta.setOperacao(ContaLov.RECEBIMENTO);
		tfDataFechamentoAtual = new SQLData();
		tfDataUltimoFechamento = new SQLData();
		// The three header fields only display the constructor values, so setState(false) keeps
		// them from being edited.
		tfConta.setState(false);
		tfDataFechamentoAtual.setState(false); 
		tfDataUltimoFechamento.setState(false); 
		// White backgrounds and black text are set explicitly so the non-editable fields keep an
		// ordinary look.
		tfConta.getTfCodigo().setBackground(Color.WHITE);
		tfConta.getTfDescricao().setBackground(Color.WHITE);
		tfDataFechamentoAtual.getComponentEditor().setBackground(Color.WHITE);
		tfDataUltimoFechamento.getComponentEditor().setBackground(Color.WHITE);
		tfDataFechamentoAtual.getComponentEditor().setForeground(Color.BLACK);
		tfDataUltimoFechamento.getComponentEditor().setForeground(Color.BLACK);
		tfConta.setPreferredSize(445, 23);
		
		Panel panelCampos = new Panel("Conta/Datas de Recebimento e Liquidação");
		panelCampos.add(new Label("Conta:"), label().line(0)); 
		panelCampos.add(tfConta, grid().line(0).col(1).west().width(5));
		panelCampos.add(new Label("Data Ultimo Fechamento:"), label().line(4)); 
		panelCampos.add(tfDataUltimoFechamento, grid().line(4).col(1).west());
		panelCampos.add(new Label("Data Fechamento Atual:"), label().line(4).col(2)); 
		panelCampos.add(tfDataFechamentoAtual, grid().line(4).col(3).west());
		geral.add(panelCampos, grid().line(1).both());

		Panel panelBoletos = new Panel("Recebimentos associados à Borderô");
		// Each CellConfig pairs a header with a row property and a width in pixels; properties
		// starting with an underscore read values of the linked transaction.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", Integer.valueOf(40)));
		columns.add(new CellConfig("Rec.", "idTransacaoRecebimento", Integer.valueOf(60)));
		columns.add(new CellConfig("Liquidação", "dataLiquidacao", Integer.valueOf(100)));
		columns.add(new CellConfig("Valor", "valorRecebido", Integer.valueOf(100)));
		columns.add(new CellConfig("Bol. Recebimento", "idBoletoRecebimento", Integer.valueOf(100)));
		columns.add(new CellConfig("Assoc. Borderô", "associadoBordero", Integer.valueOf(100)));
		// The text of this column selects the cell colour in the renderer installed just below.
		columns.add(new CellConfig("Estorno", "_statusExtorno", Integer.valueOf(100)));
		columns.add(new CellConfig("Perfil", "idPerfil", Integer.valueOf(60)));
		columns.add(new CellConfig("Nome", "nome", Integer.valueOf(130)));
		columns.add(new CellConfig("Boleto Borderô", "idBoletoBordero", Integer.valueOf(100)));
		columns.add(new CellConfig("Nosso Numero", "nossoNumero", Integer.valueOf(100)));
		columns.add(new CellConfig("Borderô", "bordero", Integer.valueOf(100)));
		columns.add(new CellConfig("Contrato", "contrato", Integer.valueOf(100)));
		columns.add(new CellConfig("ID Borderô", "idBordero", Integer.valueOf(100)));
		columns.add(new CellConfig("Cod. Extorno", "_idTransacaoExtorno", Integer.valueOf(100)));
		
		
		tableRecebimentos = new TableBase(columns, true);
		// Colours the Estorno cell by its text: yellow for "Não Gerado", green for "Estorno
		// Gerado", orange for "Estorno Cancelado", white for any other string.
		tableRecebimentos.getColumn("Estorno").setCellRenderer(new ColumnRenderer()
		{
			@Override
			protected void setValue(Object value)
			{
				if(value instanceof String)
				{
					String str = (String)value;
					if("Não Gerado".equals(str))
					{
						setBackground(new Color(255, 255, 128));
					}
					else if("Estorno Gerado".equals(str))
					{
						setBackground(new Color(128, 255, 128));
					}
					else if("Estorno Cancelado".equals(str))
					{
						setBackground(new Color(255, 160, 64));
					}
					else
					{
						setBackground(Color.WHITE);
					}
				}
				// Called after the background is chosen so the cell text is still painted by the
				// base renderer.
				super.setValue(value);
			}
		});
		btADBorderoRecebimento = new Botao(this, "Associar/Desassociar Borderô com Recebimento");
		btADBorderoRecebimento.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				associarDesassociarBorderoRecebimento();
			}
		});

		btCriarExtorno = new Botao(this, "Criar Estorno");
		btCriarExtorno.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				criarExtorno();
			}
		});

		btCancelarExtorno = new Botao(this, "Cancelar Estorno");
		btCancelarExtorno.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancelarExtorno();
			}
		});
		
		Scroll scroll = new Scroll(tableRecebimentos);
		scroll.setPreferredSize(800, 320);
		// Keeps the fixed column widths, which add up to 1390 pixels against an 800-pixel scroll
		// area.
		tableRecebimentos.setAutoresizeOff();
		panelBoletos.add(scroll, grid().expandAll().width(4));
		panelBoletos.add(btADBorderoRecebimento, grid().line(1).col(0));
		panelBoletos.add(btCriarExtorno, grid().line(1).col(1));
		panelBoletos.add(btCancelarExtorno, grid().line(1).col(2));
		geral.add(panelBoletos, grid().line(2).fill().expandAll());
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(geral, grid().margin(10).expandAll());
		// The inherited south buttons are removed so the back button is the only one in that row.
		panelSouth.removeAll();
		panelSouth.add(btVoltar);
	}

	/**
	 * Cancels the reversal of the selected row, but only when the row has a reversal id whose
	 * transaction status is Transacao.ATIVO; any other row is ignored without a message.
	 */
	protected void cancelarExtorno()
	{
		BorderoRecebimento brec = (BorderoRecebimento)tableRecebimentos.getOnlySelectedItem();
		if(brec != null && brec.get_idTransacaoExtorno() != null && brec.get_statusTransacaoExtorno().equals(Transacao.ATIVO))
		{
	     	if(!MessagesDialog.confirmMessageSimNao(this,"Estorno Borderô","Deseja cancelar o estorno deste recebimento de borderô?"))
	     	{
	     		return;
	     	}
			// The reversal is reloaded by primary key, and the actual cancellation is delegated to
			// FrameCadastroFinanceiroPagador.cancelarTransacoes with a one-element list.
			Transacao t = new Transacao();
			t.setIdTransacao(brec.get_idTransacaoExtorno());
			try
			{
				t = with().findByPrimaryKey(t, Session.getUsuario());
				if(t != null)
				{
					ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
					transacoes.add(t);
					FrameCadastroFinanceiroPagador.cancelarTransacoes(this, transacoes, null);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
			catch (GenericException e)
			{
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
			// Runs after success, after an error and when the transaction was not found, so the
			// table is always reloaded.
			refreshCampos();
			
		}
	}

	
	/**
	 * Creates a reversal for the selected receipt. It builds a one-installment payable with the
	 * bank profile and then receives it on the same account on the settlement date. Finally it
	 * stores the new transaction id on the bordero boleto.
	 */
	protected void criarExtorno()
	{
     	// The confirmation is asked before the selection is read, so it also appears when no row
     	// is selected.
     	if(!MessagesDialog.confirmMessageSimNao(this,"Estorno Borderô","Deseja criar a transação de estorno para este recebimento de borderô?"))
     	{
     		return;
     	}
     	BorderoRecebimento brec = (BorderoRecebimento)tableRecebimentos.getOnlySelectedItem();
		if(brec != null)
		{
			// A reversal needs the receipt linked to a bordero boleto and flagged "SIM" as
			// associated.
			if(brec.getIdBoletoRecebimento() == null || !brec.getAssociadoBordero().equals("SIM"))
			{
				MessagesDialog.informMessage(this, "Este recebimento deve ser associado ao borderô para criar o estorno");
				return;
			}
			// Only an active existing reversal blocks a new one, so a row whose reversal was
			// cancelled can be reversed again.
			if(brec.get_idTransacaoExtorno() != null && brec.get_statusTransacaoExtorno().equals(Transacao.ATIVO))
			{
				MessagesDialog.informMessage(this, "Já existe um estorno criado para este recebimento de borderô");
				return;
			}
			// The work runs through a Loader; finish reloads the table, and errors are reported
			// from inside executaAtividade.
			Loader loader = new Loader(this)
			{
				@Override
				public void executaAtividade(Object obj) throws GuiException
				{
					try
					{
						TransacaoManager tm =
											FacadeFactoryLocal.newInstance(TransacaoManager.class);
						//**** CRIAR O ITEM COM O VALOR PARA DIMINUIR DO BORDERO E CRIAR NOVAMENTE A CONTA A PAGAR
						PlanoConta pc = new PlanoConta();
						// The chart-of-accounts entry for the reversal comes from the row; the
						// item copies its id and operation.
						pc.setIdPlanoConta(brec.get_idPlanoContaEstorno());
						pc = with().findByPrimaryKey(pc, Session.getUsuario());
						
						// The payable item carries the full received value, so the reversal
						// cancels the whole receipt.
						TransacaoItem item = new TransacaoItem();
						item.setDescricao("Estorno Borderô "+brec.getContrato()+" "+brec.getNome()+" Bol: "+brec.getNossoNumero());
						item.setValor(brec.getValorRecebido());
						item.setIdPlanoConta(pc.getIdPlanoConta());
						item.setTipo("CONTA_PAGAR");
						FormaPagamento fp = new FormaPagamento();
						Calendar calendar = Calendar.getInstance();
						// The due date is the settlement date. Calendar months count from zero, so
						// a settlement in March gives MONTH 2 and mesInicio 3, with diaVencimento
						// set to the day of the month.
						calendar.setTime(brec.getDataLiquidacao());
						fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
						fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
						fp.setMesInicio(calendar.get(Calendar.MONTH)+1);
						fp.setAnoInicio(calendar.get(Calendar.YEAR));
						fp.setNumeroParcelas(1);
						item.setFormaPagamento(fp);
						item.setIdPlanoConta(pc.getIdPlanoConta());
						item.setOperacao(pc.getOperacao());
						item.setIdProjeto(null);
						ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
						itens.add(item);
						// With a single item in the list, get(0) is the only item, and its
						// computed due transactions feed the apportionment call.
						itens = tm.getVencimentosItens4(itens, Session.getUsuario());
						ITransacaoItem transacaoItem = itens.get(0);
						ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, Session.getUsuario());
						//**** ASSOCIAR OS CENTROS DE CUSTO
						TransacaoItem it = new TransacaoItem();
						it.setIdTransacao(brec.get_idTransacao());
						ArrayList<TransacaoItem> itensTransacao = with().findByOthersFields(it, Session.getUsuario());
						for(TransacaoItem ti2 : itensTransacao)
						{
							TransacaoCentroCusto tcc = new TransacaoCentroCusto();
							tcc.setIdTransacaoItem(ti2.getIdTransacaoItem());
							ArrayList<TransacaoCentroCusto> tccs = with().findByOthersFields(tcc, Session.getUsuario());
							it.getCentrosCusto().addAll(tccs);
						}
						for (Transacao transacao : transacoes)
						{
							ArrayList<TransacaoItem> al = transacao.getItens();
							for (TransacaoItem ti : al)
							{
								ti.getCentrosCusto().addAll(it.getCentrosCusto());
							}
						}
						// The profile used for the payable is the bank profile stored on the row.
						Perfil perfil = new Perfil();
						perfil.setIdPerfil(brec.get_idPerfilBanco());
						perfil = with().findByPrimaryKey(perfil, Session.getUsuario());
						transacoes = tm.gerarTransacoes4(perfil, transacoes, null, null, null, null, null, false, true, "", Transacao.OUTROS, Session.getUsuario(), null);
						//********* CRIAR O ITEM COM O VALOR PARA DIMINUIR DA CONTA CORRENTE (RECEBER PELA CONTA A RECEBER)
						if(transacoes != null && transacoes.size() > 0)
						{
							AgenciaConta ac = new AgenciaConta();
							ac.setIdAgenciaConta(brec.getIdAgenciaConta());
							ac = with().findByPrimaryKey(ac, Session.getUsuario());
							// Receives the new payable from the same account on the settlement
							// date, both as due and as payment date, for the full received value.
							tm.receberTransacao(transacoes, ac, brec.getDataLiquidacao(), brec.getDataLiquidacao(), null, "Estorno automatico de Borderô", brec.getIdTipoRecebimento(), brec.getValorRecebido(), null, null, null, false, null, Session.getUsuario(), null, null);
							// Only the first generated transaction is recorded as the reversal on
							// the bordero boleto.
							Transacao transacao = transacoes.get(0);
							BorderoBoleto bb = new BorderoBoleto();
							bb.setIdBorderoBoleto(brec.getIdBorderoBoleto());
							bb = with().findByPrimaryKey(bb, Session.getUsuario());
							bb.setIdTransacaoExtorno(transacao.getIdTransacao());
							bb.setDadosBasicos(Session.getUsuario(), false);
							with().update(bb, Session.getUsuario());
						}
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroBorderoRecebimento.this, e);
					}
					catch (GenericException e)
					{
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroBorderoRecebimento.this, e);
					}
				}
				@Override
				public String getStringItem(Object obj, int index)
				{
					return "Gerando estorno de borderô...";
				}
				public String getMessagesTermino()
				{
					return null;
				}
				@Override
				public void finish()
				{
					refreshCampos();
				}
			};
			loader.execute();
		}
	}

	/**
	 * Toggles the link between the selected receipt and its bordero boleto. It first reloads the
	 * TransacaoRecebimento by key, then clears idBoletoRecebimento if it is set, or otherwise sets
	 * it to the row's bordero boleto id. Rows without a bordero boleto are ignored.
	 */
	public void associarDesassociarBorderoRecebimento()
	{
		BorderoRecebimento br = (BorderoRecebimento)tableRecebimentos.getOnlySelectedItem();
		if(br != null && br.getIdBoletoBordero() != null)
		{
			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdTransacaoRecebimento(br.getIdTransacaoRecebimento());
			try
			{
				tr = with().findByPrimaryKey(tr, Session.getUsuario());
				if(tr != null)
				{
					if(tr.getIdBoletoRecebimento() != null)
					{
						tr.setIdBoletoRecebimento(null);
					}
					else
					{
						tr.setIdBoletoRecebimento(br.getIdBoletoBordero());
					}
					with().update(tr, Session.getUsuario());
					// The table is reloaded only after a successful update; on an error the dialog
					// is shown and the old rows stay.
					refreshCampos();
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
			catch (GenericException e)
			{
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
			
			if(br.getIdBoletoRecebimento() != null)
			{
				
			}
		}
	}

	/**
	 * Loads the account's active rows whose settlement date, or receipt date when there is no
	 * settlement, lies in the window. For example, with the last closing on day 10 and the current
	 * one on day 20, day 10 is left out and days 11 to 20 are kept.
	 */
	@Override
	public void refreshCampos()
	{
		if(tableRecebimentos != null && conta != null && 
		   dataUltimoFechamento != null && dataFechamentoAtual != null)
		{
			tfConta.setValue(conta);
			tfDataUltimoFechamento.setValue(dataUltimoFechamento);
			tfDataFechamentoAtual.setValue(dataFechamentoAtual);
			BorderoRecebimento br = new BorderoRecebimento();
			br.setIdAgenciaConta(conta.getIdAgenciaConta());
			br.set_status("ATIVO");
			// Both dates go through Util.dateFormat, and the window limits compare against the
			// date part only.
			String where = " date(coalesce(tr.data_liquidacao, tr.data_recebimento)) > '"+Util.dateFormat.format(dataUltimoFechamento)+"'"+
					       " and date(coalesce(tr.data_liquidacao, tr.data_recebimento)) <= '"+Util.dateFormat.format(dataFechamentoAtual)+"' ";
			try
			{
				// Rows are sorted by settlement date, then by name.
				ArrayList<BorderoRecebimento> dados = with().findByOthersFields(br, Session.getUsuario(), where, " dataLiquidacao, nome ", null);
				tableRecebimentos.setDados(dados);
			}
			catch (RemoteException e)
			{
				// Failures are only printed; the table keeps whatever it showed before.
				e.printStackTrace();
			}
			catch (GenericException e)
			{
				e.printStackTrace();
			}
		}
	}

}
