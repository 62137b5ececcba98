/*
 * Lets a user pick a consolidated financial consolidation and an organization, list the transfers
 * linked to that consolidation, and export them as a Prosoft accounting batch file. Pressing
 * Carregar runs carregar, which queries TransferenciaCordilheira rows with an extra SQL condition
 * and puts them in the table. Pressing Exportar Arquivo runs exportarArquivo inside a Loader: it
 * reads the organization's ProsoftConfiguracao, hands the rows now in the table to
 * ContabilManager, and writes the returned batch text to a file the user picks. The table is the
 * state shared by both actions, so the export covers whatever the last load put there.
 */
package financeiro.webservice.prosoft.gui;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.combo.ComboBoxOrg;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraLista;
import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.persistencia.tables.TransferenciaCordilheira;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.webservice.cordilheira.manager.ContabilManager;
import financeiro.webservice.cordilheira.tables.CordilheiraLoteContabil;
import financeiro.webservice.prosoft.tables.ProsoftConfiguracao;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value="prosoft.integracao.cadastro.transferencia")
public class FrameControleTransferenciaContabil extends JAbstractFrameCadastro {
	
	protected PanelConsolidacaoFinanceira tfConsolidacao;
	protected ComboBoxOrg tfOrganizacao;
	private Botao btCarregar;
	private Botao btExportarArquivo;
	protected TableBase table;
	protected Panel panelTable;
	protected Scroll scroll;
	private Check chkOcultarCodigosIguais;
	
	public FrameControleTransferenciaContabil(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		initTelaInfo("Pesquisa de Tranferências", "Pesquisa de Transferências...", "transferencia_40.png");
		
		Panel panelFiltro = new Panel("Dados do Período");
		
		chkOcultarCodigosIguais = new Check("Ocultar contas com mesmo código de integração.");
		
		// The consolidation lookup opened from this panel is limited to consolidated records and
		// opened read-only.
		tfConsolidacao = new PanelConsolidacaoFinanceira(this) {

			@Override
			protected void prepareConsulta(FrameCadastroConsolidacaoFinanceiraLista fc) {
				fc.setSomenteConsolidados(true);
				fc.setSomenteConsulta(true);
			}
		};
		// The panel's own label is hidden because a separate Consolidação label is placed before
		// it in the filter grid.
		this.tfConsolidacao.getLbConsolidacao().setVisible(false);
		
		
		btCarregar = new Botao(this, "Carregar");
		btCarregar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});
		
		btExportarArquivo = new Botao(this, "Exportar Arquivo");
		btExportarArquivo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportarArquivo();
			}
		});
		
		// Organization combo without an all-organizations entry, since both load and export need
		// one concrete id_org.
		this.tfOrganizacao = new ComboBoxOrg(false);
		this.tfOrganizacao.setItemTodos(false);
		this.tfOrganizacao.refresh();
		this.tfOrganizacao.setPreferredSize(130);
		
		panelFiltro.add(new Label("Consolidação:"), this.label().pos(0, 0));
		panelFiltro.add(tfConsolidacao, this.grid().pos(0, 1));
		panelFiltro.add(new Label("Org:"), this.label().pos(0, 2));
		panelFiltro.add(tfOrganizacao, this.grid().pos(0, 3).west());
		this.btCarregar.setPreferredSize(new Dimension(80, 23));
		panelFiltro.add(btCarregar, this.grid().pos(0, 4).fill().margin(1, 10, 1, 1));
		panelFiltro.add(chkOcultarCodigosIguais, this.grid().pos(1, 0).fill().margin(1, 10, 1, 1).width(4));
		// Equal-code filtering is on by default, so the first load already hides those rows.
		this.chkOcultarCodigosIguais.setSelected(true);
		
		this.panelCenter.setLayout(new GridBagLayout());
		
		panelCenter.add(panelFiltro, this.grid().line(0).west());
		
		panelTable = new Panel();
		
		// Columns come from getColumnsConfig, and autoresize is turned off so the widths given
		// there are kept.
		table = new TableBase(getColumnsConfig(), true);
		table.setAutoresizeOff();
		scroll = new Scroll(table);
		scroll.setPreferredSize(700, 300);
		panelTable.add(scroll, this.grid().expandAll());
		
		this.panelCenter.add(panelTable, this.grid().line(1).expandAll());
		
		// The south panel is emptied of whatever the base frame put there and holds only the
		// export button.
		this.panelSouth.setVisible(true);
		this.panelSouth.removeAll();
		this.panelSouth.add(btExportarArquivo);
	}

	/**
	 * Nothing is queried until both a consolidation and an organization are chosen; the call just
	 * returns otherwise.
	 */
	protected void carregar() {
		ConsolidacaoFinanceira consolidacao = this.tfConsolidacao.getConsolidacao();
		if (consolidacao == null || tfOrganizacao.getObject() == null) {
			return;
		}
		ArrayList<TransferenciaCordilheira> transferencias = new ArrayList<TransferenciaCordilheira>();
		TransferenciaCordilheira t = new TransferenciaCordilheira();
		
		// Keeps only transfers linked to the chosen consolidation through
		// tb_consolidacao_transferencia, and drops those whose origin and destination accounts are
		// both of type CAIXA.
		String where =
				" exists ( " +
					"		select " +
					"			ct.id_transferencia " +
					"		from " +
					"			tb_consolidacao_transferencia ct " +
					"		where " +
					"			ct.id_consolidacao_financeira = '" + consolidacao.getIdConsolidacaoFinanceira() + "' " +
					"			and " +
					"			ct.id_transferencia = trans.id_transferencia " +
					"	) and not (" +
					"		origem.tipo_conta = 'CAIXA' and destino.tipo_conta = 'CAIXA'" +
					"	)";
		
		// When checked, rows whose aco and acd accounts share the same codigo_conta are also left
		// out.
		if (this.chkOcultarCodigosIguais.isSelected()) {
			where += 
					" and aco.codigo_conta <> acd.codigo_conta ";
		}

		// The organization goes in as a field on the example object, while the consolidation and
		// account rules come from the where text.
		t.setId_org(tfOrganizacao.getObject().getId_org());
		try {
			// On a remote or persistence error the table is emptied and the error is shown.
			transferencias = with().findByOthersFields(t, Session.getUsuario(), where, null, null);
			table.setDados(transferencias);
		} catch (RemoteException e) {
			e.printStackTrace();
			table.setDados(new ArrayList<TransferenciaCordilheira>());
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			table.setDados(new ArrayList<TransferenciaCordilheira>());
			MessagesDialog.showException(this, e);
		}
	}
	
	/**
	 * Each entry gives the header, the property read from each row, and the column width; the
	 * order here is the display order.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("ID", "idTransferencia", 50));
		columns.add(new CellConfig("Situação", "status", 100));
		columns.add(new CellConfig("Cód. Conta Crédito", "_codigoContaOrigem", 100));
		columns.add(new CellConfig("Conta Crédito", "_contaOrigem", 200));
		columns.add(new CellConfig("Cód. Conta Débito", "_codigoContaDestino", 100));
		columns.add(new CellConfig("Conta Débito", "_contaDestino", 200));
		columns.add(new CellConfig("Data/Hora", "data", 150));
		columns.add(new CellConfig("Valor", "valor", 70));
		columns.add(new CellConfig("Usuário", "_usuario", 120));
		columns.add(new CellConfig("Observação", "observacao", 200));
		columns.add(new CellConfig("Motivo Cancelamento/Recusa", "motivoStatus", 200));

		return columns;
	}
	
	
	
	/**
	 * Same guard as carregar, but the rows exported are the table's current content, not a fresh
	 * query.
	 */
	protected void exportarArquivo() {
		if (this.tfConsolidacao.getConsolidacao() == null || this.tfOrganizacao.getObject() == null) {
			return;
		}

		
		
		Loader loader = new Loader(this) {

			// Holds the batch returned by the export so the file-writing steps below can read its
			// content and sequence.
			CordilheiraLoteContabil lote = null;
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ProsoftConfiguracao config = new ProsoftConfiguracao();
					config.setIdOrganizacao(tfOrganizacao.getObject().getId_org());
					// Configuration is keyed by organization id only; without a saved one the user
					// is told to configure it and no file is produced.
					config = FrameControleTransferenciaContabil.with().findByOnlyPrimaryKey(config, Session.getUsuario());
					
					if (config == null) {
						MessagesDialog.informMessage(FrameControleTransferenciaContabil.this, "Nenhuma configuração salva. Acesse o Menu de Configurações da organização " + FrameControleTransferenciaContabil.this.tfOrganizacao.getObject().getDescricao());
						return;
					}
					
					ArrayList<TransferenciaCordilheira> trans = table.getDados();
					// The table rows go to the manager together with the consolidation, the
					// organization id, the literal RECEITAS and the configuration, and the manager
					// builds the batch text.
					lote = FrameControleTransferenciaContabil.with(ContabilManager.class).exportarArquivoTransferencia(trans, tfConsolidacao.getConsolidacao(), tfOrganizacao.getObject().getId_org(), "RECEITAS", config, Session.getUsuario());

					// A missing batch or blank content ends the task silently, without asking for
					// a file.
					if (lote == null || lote.getConteudoLote() == null || lote.getConteudoLote().trim().isEmpty()) {
						return;
					}
					
					// Name is CTBLCTOS, the client code, then the batch sequence left-padded with
					// zeros to five digits: client 12 and sequence 7 give CTBLCTOS1200007.txt.
					String fileName = "CTBLCTOS" + config.getCodigoCliente() + StringUtil.lpad(lote.getSequenciaLote()+"", 5, '0');
					
					fileName += ".txt";
					
					File file = MessagesDialog.openFileChosser(FrameControleTransferenciaContabil.this, fileName);
			
					// With no file chosen nothing is written; the writer is closed in finally even
					// if the write fails, and write errors are shown to the user.
					if (file!=null) {
						try{
							FileWriter out = new FileWriter(file.getPath());
							try {
								out.write(lote.getConteudoLote());
							} finally {
								out.close();
							}
						} catch(IOException e){
							e.printStackTrace();
							MessagesDialog.showException(FrameControleTransferenciaContabil.this, e);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameControleTransferenciaContabil.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameControleTransferenciaContabil.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando Arquivo Exportação...";
			}
			
			@Override
			public void finish() {}
		};
		
		loader.execute();
	}
	
	/**
	 * Turns an amount into a zero-padded count of cents by multiplying by 100 and cutting to int:
	 * 12.34 with tam 8 gives 1234 and then 00001234.
	 */
	public String convertMonetario(Double valor, int tam) {
		int val = (int) FinanceiroUtil.multiplica(valor, 100.0, 2);
		return StringUtil.lpad(String.valueOf(val), tam, '0');
	}

	public void resultConsulta(Object obj) {
		
	}

	public void refreshCampos() {
		
	}

	public Object populaObjeto(Object obj) {
		return null;
	}

}
