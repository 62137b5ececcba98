/*
 * Swing form for a Priori Rumo lote and its lançamentos. The user picks a lote in a list dialog,
 * and populaLancamentos reloads it with its lançamentos into the main table; clicking a row fills
 * a second table with that lançamento's centros de custo. Add, remove and revalidate actions
 * change rows through persistence or PrioriRumoManager, then reload through populaLancamentos. The
 * save button becomes "Fechar Lote": insertOrUpdate asks for a destination file, gets the file
 * text from fecharLoteEGerarArquivo and writes it. refreshCampos switches the action buttons on
 * the lote's situação, and the atualizarArquivoAposFechado flag lets atualizarArquivoFechado reuse
 * insertOrUpdate without its confirmation.
 */
package financeiro.gui.cadastros.priori.rumo;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.priori.rumo.FrameConsultaPrioriRumoLancamentosPeriodo;
import financeiro.manager.priori.rumo.PrioriRumoManager;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLancamento;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLote;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoTransacaoCentroCusto;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.lote")
public class FrameCadastroPrioriRumoLote extends FrameCadastroModelo2 {

	/**
	 * Currently loaded lote, or null after clearAll. The add button, populaLancamentos and
	 * downloadArquivo check it for null; carregaLancamentos reads its id for every inserted
	 * lançamento.
	 */
	protected PrioriRumoLote lote;

	/**
	 * Replaced by atualizaTableCentroCusto on each row click with the manager's result for the
	 * clicked lançamento.
	 */
	protected ArrayList<PrioriRumoTransacaoCentroCusto> centroCustos = new ArrayList<PrioriRumoTransacaoCentroCusto>(0);
	/**
	 * Set to true only for the span of atualizarArquivoFechado, so that insertOrUpdate skips its
	 * "Fechar lote" confirmation.
	 */
	protected boolean atualizarArquivoAposFechado = false;

	
	@Component(value="idPrioriRumoLote", alwaysDisable=true)
	protected IntTextField tfIdPrioriRumoLote;
	
	@Component("descricao")
	protected TextField tfDescricao;

	@Component("dataInicial")
	protected SQLData tfDataInicial;

	@Component("dataFinal")
	protected SQLData tfDataFinal;
	
	@Component("operacao")
	protected Combo tfOperacao;

	@Component("loteSituacao")
	protected TextField tfSituacao;

	/**
	 * Its title is reset by clearAll and gets the row count in refreshCampos.
	 */
	Panel lancamentosPanel;

	private TableBase tableLancamentosSelecionados;
	private TableBase tableCentrosCusto;

	protected Botao btConsultar;
	protected Botao btAdicionarLancamentos;
	protected ButtonPopUp btRemoverLancamentos;
	protected ButtonPopUp btRevalidarLancamentos;
	protected ButtonPopUp btArquivo;

	/**
	 * After the base construction, warns when the configured export regime is set and differs from
	 * CAIXA, but the form still opens.
	 */
	public FrameCadastroPrioriRumoLote(Window owner, boolean modal) {
		super(owner, modal);
		// The check is skipped when there is no Priori Rumo configuration or no regime in it, so
		// no message appears in those cases.
		if (FinanceiroPerfil.getConfigPrioriRumo() != null && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo() != null  && !FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA)) {
			MessagesDialog.informMessage(this, "O módulo está configurado para trabalhar com regime por COMPETÊNCIA"+"\n"+"Por favor, acesse as telas referentes ao Regime por Competência");	
		}
		tfDescricao.requestFocusComponent();
	}

	/**
	 * Builds the buttons and their actions, the header fields, both tables and the layout, and
	 * wires row clicks to the centro de custo table.
	 */
	public void initComponents() {

		initTelaInfo("Cadastro de Lançamento Contabil Priori Rumo", "Preencha os campos para cadastrar...", "");

		btConsultar = new Botao(this, "Consultar");
		btConsultar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				consultarLotes();
			}
		});


		final Botao btConfiguracao = new Botao(this, "Configurações", "config.gif", 'C', "");
		btConfiguracao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameCadastroPrioriRumoConfiguracao frame = new FrameCadastroPrioriRumoConfiguracao(FrameCadastroPrioriRumoLote.this, true);
				new FrameConfig(FrameCadastroPrioriRumoLote.this, frame);
			}
		});

		btAdicionarLancamentos = new Botao(this, "Adicionar Lançamento", null, 'A', "");
		btAdicionarLancamentos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adding needs a loaded lote, because each new lançamento is stored under
				// lote.getIdPrioriRumoLote().
				if(lote == null ) {
					MessagesDialog.informMessage(FrameCadastroPrioriRumoLote.this, "Selecione um lote!");
					return;
				}
				// Dates are checked first because the search dialog receives them as its period
				// along with the operação combo.
				if(validaCampos()) {					
					IResultConsulta ic = new IResultConsulta() {
						public void resultConsulta(Object obj) {
							// With multiple selection on, the dialog hands back a list of
							// PesquisaTransacao, which carregaLancamentos converts and inserts.
							ArrayList<PesquisaTransacao> dados = (ArrayList<PesquisaTransacao>) obj;
							carregaLancamentos(dados);
						}
					};
					FrameConsultaPrioriRumoLancamentosPeriodo fcp = new FrameConsultaPrioriRumoLancamentosPeriodo(FrameCadastroPrioriRumoLote.this, true,ic, tfDataInicial.getValue(), tfDataFinal.getValue(),tfOperacao);
					fcp.setMultipleSelection(true);
					new FrameConfig(FrameCadastroPrioriRumoLote.this, fcp);
				}
			}
		});

		btRemoverLancamentos = new ButtonPopUp(this, "Remover");
		btRemoverLancamentos.addMenuItem("Remover Lançamento Selecionado", "", null, new AbstractAction() {
			public void actionPerformed(ActionEvent arg0) {
				removerLancamentoSelecionado();
			}
		});
		
		btRemoverLancamentos.addMenuItem("Remover Lançamentos Inválidos", "", null, new AbstractAction() {
			public void actionPerformed(ActionEvent arg0) {
				removerLancamentosInvalidos();
			}
		});
		
		// Offers file actions for a closed lote; hidden here and made visible by refreshCampos
		// only when the situação is FECHADO.
		btArquivo = new ButtonPopUp(this, "Arquivo");
		btArquivo.addMenuItem("Download do Arquivo", "", null, new AbstractAction() {
			public void actionPerformed(ActionEvent arg0) {
				downloadArquivo();
			}
		});
		btArquivo.addMenuItem("Atualizar Arquivo", "", null, new AbstractAction() {
			public void actionPerformed(ActionEvent arg0) {
				atualizarArquivoFechado();
			}
		});
		btArquivo.setVisible(false);
		
		btRevalidarLancamentos = new ButtonPopUp(this, "Revalidar");
		btRevalidarLancamentos.addMenuItem("Revalidar Lançamento Selecionado", "", null, new AbstractAction() {
			public void actionPerformed(ActionEvent arg0) {
				revalidarLancamentoSelecionado();
			}
		});

		btRevalidarLancamentos.addMenuItem("Revalidar Todos os Lançamentos", "", null, new AbstractAction() {
			public void actionPerformed(ActionEvent arg0) {
				revalidarTodosLancamentos();
			}
		});
		
		Panel geralInfoLancamento = new Panel("Dados do Lote de Lançamento");
		int linha = 0;

		// Item keys are T, + and -; clearAll resets to "T" and refreshCampos sets the lote's
		// operacao.
		tfOperacao = new Combo();
		tfOperacao.setItens("T,Todos;+,RECEITA;-,DESPESA");

		tfIdPrioriRumoLote.setState(false);
		tfOperacao.setState(false);
		tfDataFinal.setState(false);
		tfDataInicial.setState(false);
		tfDescricao.setState(false);
		
		// Read-only; its background comes from lote.getCorSituacao() in refreshCampos.
		tfSituacao.setFontBold(14);
		tfSituacao.bloquearEdicao();
		tfSituacao.setPreferredSize(130, 24);
		

		geralInfoLancamento.add(Label.with("Código:"), label().line(linha));
		geralInfoLancamento.add(tfIdPrioriRumoLote, grid().line(linha).col(1).west().width(1).fill());
		geralInfoLancamento.add(btConsultar, grid().line(linha).col(2).west().width(2).fill());

		linha++;
		geralInfoLancamento.add(Label.with("Descrição:"), label().line(linha));
		geralInfoLancamento.add(tfDescricao, grid().line(linha).col(1).west().fill().width(4).expandAll());
		

		linha++;
		geralInfoLancamento.add(Label.with("Data Lançamento de:"), label().line(linha).col(0).width(1).west());
		geralInfoLancamento.add(tfDataInicial, grid().line(linha).col(1).width(1).west());
		geralInfoLancamento.add(Label.with("Até:"), label().line(linha).col(2).width(1).west());
		geralInfoLancamento.add(tfDataFinal, grid().line(linha).col(3).width(1).west());

		linha++;
		geralInfoLancamento.add(Label.with("Tipo Movimento: "), grid().line(linha).col(0).east().width(1));
		geralInfoLancamento.add(tfOperacao, grid().line(linha).col(1).west().width(3));
		
		linha++;
		geralInfoLancamento.add(Label.with("Situação: "), grid().line(linha).col(0).east().width(1));
		geralInfoLancamento.add(tfSituacao, grid().line(linha).col(1).west().width(3));
		
		// Headers pair by position with the property names on the next line, and the fourteen
		// widths follow the same order. updateRenderers finds columns by these header texts, so
		// renaming a header here also requires changing it there.
		tableLancamentosSelecionados = new TableBase(
				new TableModelBase(
						new String[]{"Nr.","Lançamento Válido","Inválido Motivo","Cód. Transação","Cód. Trans. Recebimento","Data","Conta Débito Rumo","Cód. Plano de Conta","Descrição Plano de Conta","Conta Crédito Rumo","Cód. Agência Conta","Descrição Agência Conta","Histórico","Valor"}, 
						new String[]{"$nr","isValido","motivoInvalido","idTransacao","idTransacaoRecebimento","data","contaDebitoRumo","idPlanoConta","_descricaoPlanoConta","contaCreditoRumo","idAgenciaConta","_descricaoAgenciaConta","historico","valor"}),
						new Integer[]{40,90,150,90,120,90,90,100,100,150,120,120,300,10}, 
						new Integer[]{}, true);


		// Auto-resize is off so the fixed widths hold and the wide table scrolls sideways inside
		// its scroll pane.
		tableLancamentosSelecionados.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scroll = new JScrollPane(tableLancamentosSelecionados);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setPreferredSize(new Dimension(650, 350));

		// The "Conta Rumo" header is what updateRenderers looks up to color centros de custo that
		// have no Rumo account.
		tableCentrosCusto = new TableBase(
				new TableModelBase(
						new String[]{"Cód. Trans. Centro Custo","Cód. Centro Custo","Código","Descrição","Conta Rumo","Valor","Percentual"}, 
						new String[]{"_idTransacaoCentroCusto","_idCentroCusto","_codigoCentroCusto","_centroCusto","_ContaRumoCentroCusto","_valor","_percentual"}),
						new Integer[]{100,180,100,100,100,100}, 
						new Integer[]{}, true);

		tableCentrosCusto.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scroll2 = new JScrollPane(tableCentrosCusto);
		scroll2.setPreferredSize(new Dimension(350, 350));
		scroll2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);


		Panel geralListaLancamentos = new Panel("");
		lancamentosPanel = new Panel("Lançamentos");
		Panel centroCustoPanel = new Panel("Centros de Custo (Lançamento Selecionado)");
		
		lancamentosPanel.add(scroll, grid().line(0).col(0).width(2));
		centroCustoPanel.add(scroll2, grid().line(0).width(2).expandVertical());

		geralListaLancamentos.add(lancamentosPanel, grid().line(0).col(0).width(3));
		geralListaLancamentos.add(centroCustoPanel, grid().line(0).col(3).width(1));
		geralListaLancamentos.add(btAdicionarLancamentos, grid().line(1).col(0).width(1));
		geralListaLancamentos.add(btRemoverLancamentos, grid().line(1).col(1).width(1).west());
		geralListaLancamentos.add(btRevalidarLancamentos, grid().line(1).col(2).width(1).west());

		// The inherited save button is reused to close the lote; it stays hidden until
		// refreshCampos sees a lote that is not FECHADO.
		btSalvar.setText("Fechar Lote");
		btSalvar.setVisible(false);
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(geralInfoLancamento, grid().line(0).expandAll().margin(5));
		panelCenter.add(geralListaLancamentos, grid().line(1).expandAll());
		
		// Voltar is removed and added again so it ends up after the Arquivo and Configurações
		// buttons.
		panelSouth.remove(btVoltar);
		panelSouth.add(btArquivo);
		panelSouth.add(btConfiguracao);
		panelSouth.add(btVoltar);
		
		// Single selection keeps getOnlySelectedItem meaningful for the click handler, removal and
		// revalidation.
		tableLancamentosSelecionados.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableLancamentosSelecionados.addMouse1Click(new IChangeSelection() {
			public void onChangeSelection() {
				// Mostra os centros de custo do lançamento clicado
				PrioriRumoLancamento lancamento = (PrioriRumoLancamento) tableLancamentosSelecionados.getOnlySelectedItem();
				atualizaTableCentroCusto(lancamento);
				// Renderers are reapplied after the centro de custo data changes; this also runs
				// refreshCampos again.
				updateRenderers();
			}
		});
	}

	@Override
	public void refreshCampos(){
		super.refreshCampos();
		
		if(lote != null) {
			tfOperacao.setValue(lote.getOperacao());
			if(!tableLancamentosSelecionados.getDados().isEmpty())
				lancamentosPanel.setText("Lançamentos ("+tableLancamentosSelecionados.getDados().size()+")");
			
			tfSituacao.setBackground(lote.getCorSituacao());
			if(tfSituacao.getValue().equals(PrioriRumoLote.FECHADO)) {
				btSalvar.setVisible(false);
				btAdicionarLancamentos.setVisible(false);
				btRemoverLancamentos.setVisible(false);
				btArquivo.setVisible(true);
				btRevalidarLancamentos.setVisible(false);
			}
			else {
				btSalvar.setVisible(true);
				btAdicionarLancamentos.setVisible(true);
				btRemoverLancamentos.setVisible(true);
				btArquivo.setVisible(false);
				btRevalidarLancamentos.setVisible(true);
			}
		}
	}
	
	@Override
	protected boolean validaCampos() {

		if (tfDataInicial.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a Data inicial!");
			return false;
		}

		if (tfDataFinal.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a Data final!");
			return false;
		}

		if (tfDataInicial.getDate().getTime() > tfDataFinal.getDate().getTime()) {
			MessagesDialog.informMessage(this, "A data inicial não deve ser maior que a data final!");
			return false;
		}
		return true;
	}


	/**
	 * Returns false without doing anything when the table is empty or the user declines to close.
	 * Otherwise it starts a Loader and returns true once execute returns without throwing, whether
	 * or not the file was actually written.
	 */
	public boolean insertOrUpdate() {

		if (tableLancamentosSelecionados.getDados().isEmpty()) {
			MessagesDialog.informMessage(this, "Nenhum lançamento adicionado.");
			return false;
		}
		if(!atualizarArquivoAposFechado)
			if(!MessagesDialog.confirmMessageSimNao(this, "Fechar lote", "Deseja realmente Fechar o lote selecionado?\nLançamentos não poderão ser adicionados ou removidos do lote fechado."))
				return false;

		try {
			// The table is emptied before the work starts; the populaLancamentos call in finish
			// refills it from persistence.
			tableLancamentosSelecionados.clear();
			Loader loader = new Loader(this) {
				// Kept on the Loader so finish can see the outcome set in executaAtividade: the
				// success message depends on gerado.
				String result = "";
				boolean gerado = false;
				public void executaAtividade(Object obj) throws GuiException {
					try {
						// The chooser suggests the lote description plus ".data" as the file name.
						File file = MessagesDialog.openFileChosser(FrameCadastroPrioriRumoLote.this, lote.getDescricao()+".data");
						// A cancelled chooser (null) or a path equal to the bare description is
						// reported as an error before the manager is called.
						if(file == null || file.getPath().equals(lote.getDescricao()))
							throw new GuiException("Selecione o nome do arquivo de destino para a remessa.");
						
						// The manager call comes before the write, so a manager exception means
						// nothing is written and gerado stays false.
						result = with(PrioriRumoManager.class).fecharLoteEGerarArquivo(file, lote, Session.getOrganizacao(), Session.getUsuario(),FinanceiroPerfil.getConfigPrioriRumo());

						// A failed write goes to the catch below, which hands it to the Loader to
						// show, and finish then skips the success message.
						try {
							// FileWriter uses the platform's default character encoding for the
							// generated text.
							FileWriter out = new FileWriter(file.getPath());
							try {
								out.write(result);
							} finally {
								out.close();
							}
							gerado = true;
						}
						catch (IOException e) {
							e.printStackTrace();
							throw e;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						throw new GuiException(e.getMessage(), e);
					}
				}
				public String getStringItem(Object obj, int index) {
					return "Gerando Arquivo..."; 
				}
				// Reloads the lote even when generation failed, so the situação and button
				// visibility reflect what is stored.
				public void finish() {
					if(gerado)
						MessagesDialog.successMessage(FrameCadastroPrioriRumoLote.this, "Arquivo Gerado com Sucesso!");
					populaLancamentos();
				}
			};
			loader.execute();
			return true;
		}catch(Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return false;
	}




	@Override
	public Object populaObjeto(Object obj) {
		// Keeps the lote field pointing at whatever object the base class populated, so the other
		// methods see the same instance.
		lote = (PrioriRumoLote) super.populaObjeto(obj);
		return lote;
	}

	public Object newInstanceObject() {
		return new PrioriRumoLote();
	}

	@Override
	public Object getObjeto() {
		return lote;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.lote = (PrioriRumoLote)objeto;
		refreshCampos();
	}


	/**
	 * Both the insert and normal states put focus on the description field.
	 */
	public java.awt.Component getComponentFocusInsertState() {
		return tfDescricao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfDescricao;
	}



	/**
	 * Clears the form before opening the list, so closing the list without a choice leaves an
	 * empty form with no lote.
	 */
	protected void consultarLotes(){
		clearAll();
		FrameCadastroPrioriRumoLoteLista fc = new FrameCadastroPrioriRumoLoteLista(this, true);
		new FrameConfig(this, fc);
		if(fc.getSelectedObject() != null) {
			lote = fc.getSelectedObject();
			populaLancamentos();
		}
	}

	/**
	 * Resets every field and both tables. With lote set to null, refreshCampos will not touch
	 * button visibility until another lote is loaded.
	 */
	public void clearAll() {
		lote = null;
		tableCentrosCusto.clear();
		tableLancamentosSelecionados.clear();
		(tfIdPrioriRumoLote).clear();
		tfDescricao.clear();
		tfDataInicial.clear();
		tfDataFinal.clear();
		tfOperacao.setValue("T");
		lancamentosPanel.setText("Lançamentos");
		tfSituacao.clear();
	}

	/**
	 * The table is cleared first, so a failing lookup leaves it empty and shows the error.
	 */
	protected void atualizaTableCentroCusto(PrioriRumoLancamento lancamento) {
		tableCentrosCusto.clear();
		try {
			centroCustos = with(PrioriRumoManager.class).getCentrosDeCusto(lancamento);
			tableCentrosCusto.setDados(centroCustos);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * The Loader visits the selected transactions one by one. Each is converted by the manager,
	 * given the lote id and a generated key, and inserted. An error is shown and the loop goes on
	 * with the next item. With three selected, progress reads "Gerando Lançamentos... 1 de 3" up
	 * to "3 de 3".
	 */
	protected void carregaLancamentos(final ArrayList<PesquisaTransacao> transacoesSelecionadas) {
		
		try {
			Loader loader = new Loader(this,transacoesSelecionadas) {
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					try {
						PesquisaTransacao prl = (PesquisaTransacao) obj;
						PrioriRumoLancamento lancamento = new PrioriRumoLancamento();
						lancamento = with(PrioriRumoManager.class)	.convertPesquisaTransacaoToPrioriRumoLacamento(prl, Session.getOrganizacao(), Session.getUsuario());
						// The row is added to the table before it is stored; if the insert fails,
						// the reload in finish drops it again.
						tableLancamentosSelecionados.getDados().add(lancamento);
						lancamento.setIdPrioriRumoLote(lote.getIdPrioriRumoLote());
						// The key comes from the generator before the insert, because insert
						// receives a lançamento that already carries its id.
						lancamento.setIdPrioriRumoLancamento(with().getGen(lancamento));
						lancamento.setDadosBasicos(Session.getUsuario(),true);
						with().insert(lancamento,Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPrioriRumoLote.this, e);
					}
				}
				public String getStringItem(Object obj, int index) {
					return "Gerando Lançamentos... "+(index+1)+" de "+getDados().size(); 
				}
				public String getMessagesTermino() { return null; }

				public void finish() {
					populaLancamentos();
				}
			};
			loader.permiteCancelar(true);
			loader.execute();
		}catch(Exception e) {
			// Errors from building or starting the Loader are only printed, with no dialog.
			e.printStackTrace();
		}
	}

	/**
	 * Always empties the table first, so with no lote the table ends up empty. Otherwise the lote
	 * is reread by primary key so its situação and arquivo are current. A probe lançamento that
	 * carries only the lote id is the filter for the lançamento query.
	 */
	protected void populaLancamentos() {
		ArrayList<PrioriRumoLancamento> lancamentos = new ArrayList<PrioriRumoLancamento>(0);
		tableLancamentosSelecionados.clear();
		if (lote == null)
			return;
		PrioriRumoLancamento lancamento = new PrioriRumoLancamento();
		lancamento.setIdPrioriRumoLote(lote.getIdPrioriRumoLote());

		try {
			lote = with().findByOnlyPrimaryKey(lote,Session.getUsuario());
			lancamentos = with().findByOthersFields(lancamento,Session.getUsuario());
			tableLancamentosSelecionados.setDados(lancamentos);
			refreshCampos();
			updateRenderers();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	/**
	 * Runs refreshCampos, then installs cell renderers on columns found by header text. cols
	 * gathers the centro de custo headers first and the lançamento headers after, so each contains
	 * check sees every header added so far.
	 */
	public void updateRenderers(){
		refreshCampos();
		ArrayList<String> cols = new ArrayList<String>(0);
		cols.addAll(Arrays.asList(tableCentrosCusto.getModelBase().getColumns()));
		if (cols.contains("Conta Rumo")) {
			// An empty Rumo account makes the cell pink; otherwise it uses the table's selection
			// background, even for rows that are not selected.
			tableCentrosCusto.getColumn("Conta Rumo").setCellRenderer(new ColumnRenderer() {
				public java.awt.Component getTableCellRendererComponent(JTable tableB, Object value,	boolean isSelected, boolean hasFocus, int row, int column) {
					setText((String) value);
					java.awt.Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
					
					if(Validate.isNullOrEmpty((String)value))
						comp.setBackground(new Color(226, 184, 184));
					else
						comp.setBackground(tableCentrosCusto.getSelectionBackground());
					return comp;
				}
			});	
		}
		
		
		cols.addAll(Arrays.asList(tableLancamentosSelecionados.getModelBase().getColumns()));
		if (cols.contains("Conta Débito Rumo")) {
			tableLancamentosSelecionados.getColumn("Conta Débito Rumo").setCellRenderer(new ColumnRenderer() {
				public java.awt.Component getTableCellRendererComponent(JTable tableB, Object value,	boolean isSelected, boolean hasFocus, int row, int column) {
					setText((String) value);
					java.awt.Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
	
					if(Validate.isNullOrEmpty((String)value))
						comp.setBackground(new Color(226, 184, 184));
					else
						comp.setBackground(tableLancamentosSelecionados.getSelectionBackground());
					return comp;
				}
			});	
		}
		
		
		if (cols.contains("Conta Crédito Rumo")) {
			tableLancamentosSelecionados.getColumn("Conta Crédito Rumo").setCellRenderer(new ColumnRenderer() {
				public java.awt.Component getTableCellRendererComponent(JTable tableB, Object value,	boolean isSelected, boolean hasFocus, int row, int column) {
					setText((String) value);
					java.awt.Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
					
					if(Validate.isNullOrEmpty((String)value))
						comp.setBackground(new Color(226, 184, 184));
					else
						comp.setBackground(tableLancamentosSelecionados.getSelectionBackground());
					return comp;
				}
			});
		}
		
		
		// An empty reason means the row is valid (green); any text marks it red.
		if (cols.contains("Inválido Motivo")) {
			tableLancamentosSelecionados.getColumn("Inválido Motivo").setCellRenderer(new ColumnRenderer() {
				public java.awt.Component getTableCellRendererComponent(JTable tableB, Object value,	boolean isSelected, boolean hasFocus, int row, int column) {
					setText((String) value);
					java.awt.Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
					if(Validate.isNullOrEmpty((String)value))
						comp.setBackground(Color.GREEN);
					else 
						comp.setBackground(Color.RED);
					return comp;
				}
			});
		}
		

		if (cols.contains("Lançamento Válido")) {
			// The value is the integer flag: 0 shows red "Inválido" and any other value shows
			// green "Válido", with the text set after the base renderer has run.
			tableLancamentosSelecionados.getColumn("Lançamento Válido").setCellRenderer(new ColumnRenderer() {
				public java.awt.Component getTableCellRendererComponent(JTable tableB, Object value,	boolean isSelected, boolean hasFocus, int row, int column) {
					java.awt.Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
					if(Validate.eq((Integer)value,0)) {
						comp.setBackground(Color.RED);
						setText("Inválido");
					}
					else {
						comp.setBackground(Color.GREEN);
						setText("Válido");
					}
					return comp;
				}
			});
		}
	}
	
	/**
	 * Deletes every listed lançamento whose isValido equals 0, then reloads the table in finish. A
	 * failed delete is shown and the others go on.
	 */
	protected void removerLancamentosInvalidos() {
		// A null or empty table only gets an information message, and no Loader starts.
		if(tableLancamentosSelecionados.getDados() != null && !tableLancamentosSelecionados.getDados().isEmpty()) {
			Loader loader = new Loader(this) {
				public void executaAtividade(Object obj) throws GuiException {
					ArrayList<PrioriRumoLancamento> lancamentos = tableLancamentosSelecionados.getDados();
					for (PrioriRumoLancamento l : lancamentos) {
						if(Validate.eq(l.getIsValido(),0)) {
							try {
								with().delete(l, Session.getUsuario());
							} catch (Exception e) {
								e.printStackTrace();
								MessagesDialog.showException(FrameCadastroPrioriRumoLote.this, e);
							}
						}
					}
				}
				public String getStringItem(Object obj, int index) {
					return "Excluindo Lançamentos... ";
				}
				public String getMessagesTermino() { return null; }
				public void finish() {
					populaLancamentos();
				}
			};
			loader.permiteCancelar(true);
			loader.execute();
		}else {
			MessagesDialog.informMessage(this, "Nenhum lançamento encontrado");
		}
	}
	
	
	/**
	 * Deletes the selected row right away. If the delete fails, the error is shown and the table
	 * is not reloaded; on success a message comes first, then the reload.
	 */
	protected void removerLancamentoSelecionado() {
		PrioriRumoLancamento selecionado = (PrioriRumoLancamento) tableLancamentosSelecionados.getOnlySelectedItem();
		if(selecionado != null) {
			try {
				with().delete(selecionado, Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				return;
			}
			MessagesDialog.successMessage(this, "Lançamento Excluido com Sucesso");
			populaLancamentos();
		} else {
			MessagesDialog.informMessage(this, "Nenhum lançamento selecionado");
		}
	}
	
	/**
	 * Revalidates the selected row through the manager; the table is reloaded even when validation
	 * throws, after the error has been shown.
	 */
	protected void revalidarLancamentoSelecionado() {
		PrioriRumoLancamento selecionado = (PrioriRumoLancamento) tableLancamentosSelecionados.getOnlySelectedItem();
		if(selecionado != null) {
			try {
				with(PrioriRumoManager.class).validateLancamento(selecionado, Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
			populaLancamentos();
		} else {
			MessagesDialog.informMessage(this, "Nenhum lançamento selecionado");
		}
	}
	
	
	/**
	 * Validates each listed row through the manager inside a Loader, showing any per-row error and
	 * continuing, then reloads in finish. Unlike the add and remove Loaders, this one does not
	 * enable cancelling.
	 */
	protected void revalidarTodosLancamentos() {
		ArrayList<PrioriRumoLancamento> lancamentos = tableLancamentosSelecionados.getDados();
		Loader loader = new Loader(this,lancamentos) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					PrioriRumoLancamento l = (PrioriRumoLancamento) obj;
					with(PrioriRumoManager.class).validateLancamento(l,Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPrioriRumoLote.this, e);
				}
			}
			public String getStringItem(Object obj, int index) {
				return "Revalidando Lançamentos... "+(index+1)+" de "+getDados().size();
			}
			public String getMessagesTermino() { return null; }
			public void finish() {
				populaLancamentos();
			}
		};
		loader.execute();
	}
	
	/**
	 * Acts only on a loaded FECHADO lote and writes the text already stored in lote.getArquivo();
	 * it does not regenerate the file. A cancelled chooser or an empty stored file ends the method
	 * with no message.
	 */
	protected void downloadArquivo() {
		if(lote != null && lote.getLoteSituacao().equals(PrioriRumoLote.FECHADO)) {
			File file = MessagesDialog.openFileChosser(this, lote.getDescricao()+".data");
			if(file == null || file.getPath().equals(lote.getDescricao()))
				return;
			if(Validate.isNullOrEmpty(lote.getArquivo())) {
				return;
			}
			
			try {
				try {
					FileWriter out = new FileWriter(file.getPath());
					try {
						out.write(lote.getArquivo());
					} finally {
						out.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
				// Reached only when the write and close both succeed; any IOException goes to the
				// error dialog instead.
				MessagesDialog.successMessage(this, "Arquivo Gerado com Sucesso!");
			}catch(Exception e) {
				e.printStackTrace();
				MessagesDialog.errorMessage(this, "Erro ao baixar o arquivo: "+e.getMessage());
			}
		}
	}
	
	/**
	 * After confirmation, revalidates every row and then runs insertOrUpdate with the flag set, so
	 * the close confirmation is skipped and a new file is produced from current data and
	 * configuration. The flag is cleared once insertOrUpdate returns.
	 */
	protected void atualizarArquivoFechado() {
		if(!MessagesDialog.confirmMessageSimNao(this, "Atualizar Arquivo", 
				"Deseja realmente Atualizar o lote selecionado?\n"
				+ "Os lançamentos serão revalidados e um novo Arquivo será gerado considerando os lançamentos e as configurações atuais.")) 
			return;
		atualizarArquivoAposFechado = true;
		revalidarTodosLancamentos();
		insertOrUpdate();
		atualizarArquivoAposFechado = false;
	}
}
