/*
 * Read-only history screen listing the parcel unifications that involve one profile, either as
 * payer or as responsible party. The constructor stores the profile and calls refreshCampos, which
 * shows the profile in a locked lookup field and loads the matching active unifications of the
 * session's organization into the upper table. Each selection change in that table runs
 * selecionaUnificacao, which fills two detail tables: the cancelled parcels that went into the
 * chosen unification, and the single transaction it produced. Nothing is saved here: the save
 * button is hidden and insertOrUpdate returns false.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilLov;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.UnificacaoTransacao;
import financeiro.persistencia.tables.UnificacaoTransacaoParcela;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "unificar.parcelas")
public class FrameCadastroHistoricoUnificacaoParcela extends FrameCadastroModelo2 {
	
	/**
	 * Profile whose history is shown. While it is null, refreshCampos skips the query and the
	 * tables stay empty.
	 */
	private Perfil perfil;
	private PerfilLov tfPerfil;
	private TableBase tableUnificacoes;
	private TableBase tableParcCanceladas;
	private TableBase tableParcNovas;
	
	public FrameCadastroHistoricoUnificacaoParcela(Window win, boolean modal,Perfil perfil) {
		super(win, modal);
		this.perfil=perfil;
		// perfil is assigned only after super returns, so this explicit call is what loads the
		// history for it.
		refreshCampos();
	}

	public void initComponents() {
		
		initTelaInfo("Histórico de Unificação de Parcelas", "Histórico de unificação de parcelas do pagador/responsável...", "");
		
		//Perfil Pagador/Responsável
		tfPerfil=new PerfilLov();
		// The lookup is display-only. It is disabled and its search and registration buttons are
		// hidden, so the profile cannot be swapped from this screen.
		tfPerfil.setPreferredSize(300, 25);
		tfPerfil.setState(false);
		tfPerfil.getButton().setVisible(false);
		tfPerfil.getBtCadastro().setVisible(false);
		
		//Tabela Unificações
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 30));
		columns.add(new CellConfig("Código", "idUnificacaoTransacao", 40));
		columns.add(new CellConfig("Data", "dataUnificacao", 80));
		columns.add(new CellConfig("Usuário", "_usuarioUnificacao", 70));
		tableUnificacoes=new TableBase(columns,true);
		// This is the master-detail link: each selection change in the unifications table reloads
		// both parcel tables.
		tableUnificacoes.addItemChangeSelection(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				selecionaUnificacao();
			}
		});
		
		//Parcelas Canceladas
		columns = new ArrayList<CellConfig>();
		// Underscore-prefixed property names bind these columns to values read from
		// UnificacaoTransacaoParcela rows. The generated-parcel table below binds the plain names
		// of Transacao.
		columns.add(new CellConfig("Nr.", "$nr", 20));
		columns.add(new CellConfig("Transação", "idTransacaoCancelada", 60));
		columns.add(new CellConfig("+/-", "_operacao", 30));
		columns.add(new CellConfig("Vecto", "_dataVencimento", 60));
		columns.add(new CellConfig("Original", "_valorOriginal", 50));
		columns.add(new CellConfig("Valor", "_valor", 50));
		columns.add(new CellConfig("Origem", "_origem", 80));
		tableParcCanceladas=new TableBase(columns,true);
		
		//Parcelas Novas/Unificadas
		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 20));
		columns.add(new CellConfig("Transação", "idTransacao", 60));
		columns.add(new CellConfig("+/-", "operacao", 30));
		columns.add(new CellConfig("Vecto", "dataVencimento", 60));
		columns.add(new CellConfig("Original", "valorOriginal", 50));
		columns.add(new CellConfig("Valor", "valor", 50));
		columns.add(new CellConfig("Origem", "origem", 80));
		tableParcNovas=new TableBase(columns,true);
		
		Panel panel=new Panel();
		
		Panel panelCliente=new Panel("Cliente/Fornecedor");
		panelCliente.add(new Label("Perfil:"), label());
		panelCliente.add(tfPerfil, grid().col(1).west().expandHorizontal().fill());
		
		panel.add(panelCliente, grid().line(0).col(0).width(2).fill());
		
		Panel panelUnificacoes=new Panel("Unificações de Parcelas");
		Scroll scroll=new Scroll(tableUnificacoes);
		scroll.setPreferredSize(400, 200);
		panelUnificacoes.add(scroll, grid().col(1).west().expandAll());
		
		// The unifications panel spans two grid rows in column 0. The cancelled parcels sit at row
		// 1 and the generated parcel at row 2 of column 1, so the detail tables sit beside the
		// list.
		panel.add(panelUnificacoes, grid().line(1).col(0).both().height(2));
		
		Panel panelParcelas=new Panel("Parcelas Unificadas");
		scroll=new Scroll(tableParcCanceladas);
		scroll.setPreferredSize(400, 130);
		panelParcelas.add(scroll, grid().col(1).west().expandAll());
		
		panel.add(panelParcelas, grid().line(1).col(1).expandAll());
		
		Panel panelParcelasNovas=new Panel("Parcela Gerada");
		scroll=new Scroll(tableParcNovas);
		scroll.setPreferredSize(400, 100);
		panelParcelasNovas.add(scroll, grid().col(1).west().expandAll());
		
		panel.add(panelParcelasNovas, grid().line(2).col(1).expandAll());
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel,grid().margin(10).expandAll());
		
		// Hidden because the screen only displays history.
		btSalvar.setVisible(false);
	}
	
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		if(perfil!=null) {
			tfPerfil.setValue(perfil);
			
			UnificacaoTransacao unif=new UnificacaoTransacao();
			// The probe object filters by the session's organization and by ATIVO status. The
			// where clause then narrows the rows further.
			unif.setId_org(Session.getOrganizacao().getId_org());
			unif.setStatus(UnificacaoTransacao.ATIVO);
			
			// The subquery keeps only unifications that have at least one parcel row whose
			// cancelled transaction has status CANCELADO and names this profile as payer or
			// responsible. For profile id 15 the inner test reads "t.id_pagador = 15 or
			// t.id_responsavel = 15".
			String where=" ut.id_unificacao_transacao in (select " +
								" utp.id_unificacao_transacao " +
							"\tfrom " +
								"\t\ttb_transacao t, " +
								"\t\ttb_unificacao_transacao_parcela utp " +
							"\twhere" +
								"\t\tt.id_transacao = utp.id_transacao_cancelada " +
								"\t\tand (t.id_pagador = "+perfil.getIdPerfil()+" or t.id_responsavel = "+perfil.getIdPerfil()+" ) " +
								"\t\tand t.status = 'CANCELADO') ";
			
			try {
				// Results are ordered by unification date; on failure the error is reported
				// and the table keeps its previous rows.
				ArrayList dados=with().findByOthersFields(unif, Session.getUsuario(), where, " ut.data_unificacao ",null);
				tableUnificacoes.setDados(dados);
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}

	/**
	 * Always refuses to save, since this screen only shows history.
	 */
	public boolean insertOrUpdate() {
		
		return false;
	}
	
	public void selecionaUnificacao() {
		// When this returns null, both detail tables keep whatever they currently show.
		UnificacaoTransacao uf=(UnificacaoTransacao) tableUnificacoes.getOnlySelectedItem();
		if(uf!=null) {
			UnificacaoTransacaoParcela parc=new UnificacaoTransacaoParcela();
			parc.setIdUnificacaoTransacao(uf.getIdUnificacaoTransacao());
			// Both detail tables are emptied before querying. A failed lookup therefore never
			// leaves rows from the previously selected unification. If only the second query
			// fails, the cancelled list is filled and the generated table stays empty.
			tableParcCanceladas.setDados(new ArrayList());
			tableParcNovas.setDados(new ArrayList());
			try {
				// A blank where clause leaves only the probe's unification id as the filter. The
				// rows come back ordered by due date.
				ArrayList dados=with().findByOthersFields(parc,Session.getUsuario()," ", " t.data_vencimento ", null);
				tableParcCanceladas.setDados(dados);
				
				// The generated parcel is looked up through the unification's own reference to its
				// unified transaction.
				Transacao t=new Transacao();
				t.setIdTransacao(uf.getIdTransacaoUnificada());
				dados=with().findByOthersFields(t,Session.getUsuario());
				tableParcNovas.setDados(dados);
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}
}
