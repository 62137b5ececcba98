/*
 * Shows the history of collection contacts for one payer profile in a table, with the payer's name
 * and CPF or CNPJ above it. The constructor stores the profile id and calls listarCobrancas, which
 * loads the profile and its contacts inside a Loader. adicionarCobranca opens the collection form
 * for that payer and then reloads the list. Right-clicking the table shows the selected contact's
 * observation, and a button exports the table to Excel. With a null profile id the table stays
 * empty and adding does nothing.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;

import financeiro.persistencia.tables.CobrancaContatoPagador;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JComponent;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.popup.PopupFactory;
import jdaap.gui.components.popup.PopupListener;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

public class FrameCadastroCobrancasInadimplente extends AbstractFrameCadastro{

	/**
	 * The profile whose contacts are listed; it is fixed for the life of the window and may be
	 * null.
	 */
	private final Integer idPerfil;
	
	protected TableBase table;
	private TextField tfPagador;
	private TextField tfCpf;
	private Botao btAdicionarCobranca;
	private Botao btToExcel;
	private Label lbCpf;
	
	public FrameCadastroCobrancasInadimplente(Window w, boolean modal, Integer idPerfil) {
		super(w, modal);
		this.idPerfil = idPerfil;
		// listarCobrancas clears the table, so the components must already be built when the
		// constructor reaches this call.
		listarCobrancas();
	}

	
	public void initComponents() {
		initTelaInfo("Controle de inadimplentes - Histórico de cobranças", "Histórico de cobranças..", null);
		lbCpf = Label.with("CPF:");
		tfPagador = new TextField();
		tfCpf = new TextField();
		tfCpf.setPreferredSize(150);
		
		tfPagador.setPreferredSize(340);
		
		table = new TableBase(getColumns(), true);
		table.setAutoresizeOff();
		// Renderers are found by column title, so these titles must match the ones in getColumns
		// exactly. Contact time shows date and time; return time shows only hours and minutes.
		table.getColumn("Dt. Contato").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("dd/MM/yyyy HH:mm")));
		table.getColumn("Dt. Retorno").setCellRenderer(new ColumnRenderer());
		table.getColumn("Horário").setCellRenderer(new ColumnRenderer(new SimpleDateFormat("HH:mm")));
		table.addCellRenderer("Status", new StatusCellRenderer());
		
		PopupFactory.setPopupRightButton(new PopupListener(){

			public String getPopupText() {
				// The popup text is the observation of the selected row, or null when the
				// selection yields no item.
				CobrancaContatoPagador ccp = (CobrancaContatoPagador) table.getOnlySelectedItem();
				if (ccp != null) {
					return ccp.getObservacao();
				}
				return null;
			}

			public JComponent getPopupComponent() {
				return table;
			}
			
		});
		
		btToExcel 	= new Botao(this,"Exportar p/ Excel");
		btToExcel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				toExcel(table);
			}
		});
		
		
		btAdicionarCobranca = new Botao(this, "Adicionar Cobrança", null, 'N', "adicionar.cobranca.financeiro.aluno");
		btAdicionarCobranca.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarCobranca();
			}
		});
		
		Scroll sc = new Scroll(table);
		sc.setPreferredSize(900, 500);
		
		panelCenter.setLayout(new GridBagLayout());
		Panel p = new Panel();
		p.add(Label.with("Pagador:"), label().pos(0, 0));
		p.add(tfPagador, grid().pos(0, 1));
		p.add(lbCpf, label().pos(0, 2));
		p.add(tfCpf, grid().pos(0, 3));
		panelCenter.add(p, grid().pos(0, 0).expandHorizontal());
		panelCenter.add(sc, grid().pos(1, 0).width(10).fill().expandAll());
		panelCenter.add(btAdicionarCobranca, grid().pos(2, 0).west());
		panelCenter.add(btToExcel, grid().pos(2, 1).west());
		
		panelSouth.removeAll();
		panelSouth.add(btAdicionarCobranca);
		panelSouth.add(btToExcel);
		
		panelSouth.add(btVoltar);
	}
	
	private ArrayList<CellConfig> getColumns(){
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
		// Each column gives the header title, the property read from each row and a width.
		// Renaming a title also requires changing the matching getColumn or addCellRenderer call
		// in initComponents.
		columns.add(new CellConfig("Nr.","$nr",30));
		columns.add(new CellConfig("Responsável","_pagador",180));
		columns.add(new CellConfig("Dt. Contato","dataContato",100));
		columns.add(new CellConfig("Observação","observacao", 250));
		columns.add(new CellConfig("Dt. Retorno","dataRetorno", 100));
		columns.add(new CellConfig("Horário","horario", 100));
		columns.add(new CellConfig("Tipo","_tipoCobrancaContato", 120));
		columns.add(new CellConfig("Usuário", "_nomeCobrador", 120));
		columns.add(new CellConfig("Status", "_status", 120));
		
		return columns;
	}
	
	@Override
	public void changeState(boolean state) {
		super.changeState(state);
		// The null check covers calls made before the fields exist. Pagador and CPF are kept
		// read-only in every state.
		if(tfPagador==null)
			return;
		tfPagador.setState(false);
		tfCpf.setState(false);
	}
	
	/**
	 * Reloads the profile by primary key before opening the collection form, then refreshes the
	 * list so a newly added contact appears. Errors from the lookup or the form are shown in a
	 * dialog.
	 */
	public void adicionarCobranca(){
		if (idPerfil == null)
			return;
		
		Perfil pagador = new Perfil(idPerfil);
		try {
			pagador= with().findByOnlyPrimaryKey(pagador, Session.getUsuario());
			FrameCadastroFinanceiroPagador.abrirTelaCobranca(this, pagador);
			listarCobrancas();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	public void listarCobrancas(){
		table.clear();
		
		// The table is cleared before this check, so a missing profile id leaves it empty.
		if (idPerfil == null)
			return;
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					Perfil pf = new Perfil(idPerfil);
					pf= FrameCadastroCobrancasInadimplente.with().findByOnlyPrimaryKey(pf, Session.getUsuario());
					// The CPF is shown first; for a legal entity the label changes to "CNPJ:" and
					// the masked CNPJ replaces it.
					tfCpf.setText(StringUtil.getFormattedCpf(pf.getCpf()));
					if ("JURIDICA".equals(pf.getTipoPessoa())) {
						lbCpf.setText("CNPJ:");
						tfCpf.setText(StringUtil.maskCnpj(pf.getCnpj()));
					}
					// The header reads the name followed by " - " and the profile id, e.g. "... -
					// 42" for id 42.
					tfPagador.setText(pf.getNome() + " - " + pf.getIdPerfil());
					table.requestFocus();
					
					CobrancaContatoPagador ccp = new CobrancaContatoPagador();
					ccp.setIdPagador(idPerfil);
					ccp.setTipoPagador("PERFIL");
					// Contacts are matched on this payer id with payer type "PERFIL" and sorted by
					// the data_contato column.
					ArrayList<CobrancaContatoPagador> cobrancas = FrameCadastroCobrancasInadimplente.with().findByOthersFields(ccp, Session.getUsuario(), "", " data_contato ", null);
					table.setDados(cobrancas);
				} catch (Exception e) {
					e.printStackTrace();
					// Because setDados runs last, any failure while loading leaves the table empty
					// and is shown in a dialog.
					MessagesDialog.showException(FrameCadastroCobrancasInadimplente.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				// Progress text shown while the load runs.
				return "Carregando...";
			}
		};
		loader.execute();
	}
	
}
