/*
 * Lets the user select open transactions of one payer profile and turn them into a card
 * recurrence. The constructor stores the profile and calls carregar, which points the card combo
 * at that profile and fills the table from CartaoCreditoManager.findTransacoesCriarRecorrencia.
 * Table rows are Transacao objects whose selected flag is set row by row or all at once;
 * criarRecorrenciaCartao gathers the selected rows and, once a gateway and card are chosen, passes
 * them to RecorrenciaCartaoCreditoManager.ativarRecorrenciaAluno and closes. The add-card button
 * opens FrameCadastroCartaoCredito for the chosen gateway, then refreshes the card combo.
 * insertOrUpdate returns false; the work is driven by the Criar Recorrência button.
 */
package financeiro.gui.cadastros.cartao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilLov;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.components.combo.ComboBoxCartaoCredito;
import financeiro.gui.components.combo.ComboBoxGateway;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.manager.cartao.RecorrenciaCartaoCreditoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cartao.credito.criar.recorrencia")
public class FrameCadastroCartaoCreditoCriarRecorrencia extends FrameCadastroModelo2 {

	/**
	 * Decides what both the table and the card combo show; when null, listarTransacoes leaves the
	 * table empty.
	 */
	protected Perfil perfil;
	
	protected Panel panelFilter;
	protected PerfilLov tfPerfil;
	
	protected Panel panelTrans;
	protected TableBase tableTrans;
	protected Scroll scrollTrans;
	protected Check tfTodos;
	
	protected Botao btCriarRecorrencia;
	protected Botao btAddCartao;
	protected ComboBoxGateway tfGateway;
	protected ComboBoxCartaoCredito tfCartao;
	
	public FrameCadastroCartaoCreditoCriarRecorrencia(Window parent, boolean modal, Perfil perfil) {
		super(parent, modal);
		this.perfil = perfil;
		// tfPerfil, tfCartao and tableTrans are used here, so initComponents must have built them
		// during super; carregar comes last because it needs all three.
		tfPerfil.setObject(perfil);
		carregar();
	}
	
	public void initComponents() {
		initTelaInfo("Cartão de Crédito - Criar Recorrência", "Informe as parcelas para criar a recorrência...", null);
		//  * Filtro:
		//  * 		- Seleção do perfil
		//  * Layout:
		//  * 		- Filtros
		//  * 		- Tabela de Parcelas
		//  * 		- Gateway e Cartão
		panelCenter.setLayout(new GridBagLayout());		
		
		panelFilter = new Panel("Filtro");
		
		tfPerfil = new PerfilLov();
		tfPerfil.hideEditButton();
		tfPerfil.setState(false);
		tfPerfil.setPreferredSize(400);
		
		panelFilter.add(new Label("Pagador:"), label().pos(0,0));
		panelFilter.add(tfPerfil, grid().pos(0,1));
		panelCenter.add(panelFilter, grid().pos(0,0).width(2).west());
		
		panelTrans = new Panel("Transações em ABERTO");
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// The selected column is the per-row flag that selecionarTodos sets and
		// criarRecorrenciaCartao reads to pick rows.
		columns.add(new CellConfig("...", "selected", 10, true));
		columns.add(new CellConfig("Parc", "numeroParcela", 10));
		columns.add(new CellConfig("Vecto", "dataVencimento", 10));
		columns.add(new CellConfig("Valor", "valor", 10));
		columns.add(new CellConfig("Situação", "situacao", 10));
		
		tableTrans = new TableBase(columns, true);
		scrollTrans = new Scroll(tableTrans);
		scrollTrans.setPreferredSize(500, 250);
		
		tfTodos = new Check("Selecionar Todos");
		tfTodos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selecionarTodos(tfTodos.isSelected());
			}
		});
		
		panelTrans.add(tfTodos, grid().pos(0,0).west().margin(5));
		panelTrans.add(scrollTrans, grid().expandAll().pos(1,0));
		panelCenter.add(panelTrans, grid().pos(1,1).expandAll());
		
		btAddCartao = new Botao(this, "Adicionar Cartão", "adicionar.png");
		btAddCartao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addCartao();
				// Runs right after addCartao returns, including when addCartao returned early
				// because the gateway was missing or unsupported.
				tfCartao.refresh();
			}
		});
		
		Panel panelg 	= new Panel("Gateway de Pagamento/Cartão de Crédito");
		
		tfGateway 		= new ComboBoxGateway();
		tfGateway.setPreferredSize(250);
		panelg.add(new Label("Gateway:"), label().pos(1,0));
		panelg.add(tfGateway, grid().pos(1,1).west());
		
		tfCartao 		= new ComboBoxCartaoCredito();
		tfCartao.setPreferredSize(250);
		panelg.add(new Label("Cartão de Crédito:"), label().pos(2,0));
		panelg.add(tfCartao, grid().pos(2,1).west());

		panelg.add(btAddCartao, grid().pos(2,2).west());
		
		panelCenter.add(panelg, grid().pos(2,1).fill());
		
		btCriarRecorrencia = new Botao(this, "Criar Recorrência");
		btCriarRecorrencia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				criarRecorrenciaCartao();
			}
		});
		
		// The base form's south buttons are removed, leaving only Criar Recorrência and the
		// renamed btVoltar.
		panelSouth.removeAll();
		btVoltar.setText("Cancelar");
		panelSouth.add(btCriarRecorrencia);
		panelSouth.add(btVoltar);
	}

	/**
	 * Needs a chosen gateway whose code is one of the five listed constants; otherwise a message
	 * is shown and no card form opens.
	 */
	protected void addCartao() {
				
		if(tfGateway.getObject()==null){
			MessagesDialog.informMessage(this, "Selecione um Gateway para adicionar um cartão de crédito.\n[Gateways suportados: PJBANK]");
			return;
		}
		
		if(!StringUtil.in(tfGateway.getObject().getGateway(), CartaoCreditoGateway.PJBANK,CartaoCreditoGateway.ASAAS,CartaoCreditoGateway.CIELO, CartaoCreditoGateway.MAXIPAGO, CartaoCreditoGateway.GETNET)){
			MessagesDialog.informMessage(this, "O Gateway selecionado não tem suporte a adição de cartões.\n[Gateways suportados: PJBANK, ASAAS, CIELO, MAXIPAGO, GETNET]");
			return;
		}
		// Passes this form's profile and selected gateway, so the new card belongs to the same
		// payer shown in the table.
		FrameCadastroCartaoCredito fccc = new FrameCadastroCartaoCredito(this, true, this.perfil, tfGateway.getObject());

		new FrameConfig(this, fccc);
	}

	protected void selecionarTodos(boolean selected) {
		ArrayList<Transacao> transacoes = tableTrans.getDados();
		for(Transacao trans:transacoes)
			trans.setSelected(selected);
			
		// Repaints the table so the check column shows the flags just changed on the row objects.
		tableTrans.updateUI();
	}
	
	public boolean insertOrUpdate() {
		return false;
	}

	/**
	 * Checks in order that at least one row is selected, a gateway is chosen and a card is chosen,
	 * returning at the first gap; the window closes only when ativarRecorrenciaAluno returns
	 * normally, and any exception is shown while the window stays open.
	 */
	protected void criarRecorrenciaCartao() {
		try {				
			// Ativa a recorrência de cartão para as transações selecionadas
			
			RecorrenciaCartaoCreditoManager rccm = with(RecorrenciaCartaoCreditoManager.class);
			
			ArrayList<Transacao> transacoes = tableTrans.getDados();
			
			ArrayList<Transacao> transSelecionadas = new ArrayList<Transacao>();
			
			for(Transacao trans:transacoes){
				if(trans.isSelected())
					transSelecionadas.add(trans);
			}
			
			if(transSelecionadas.isEmpty()){
				MessagesDialog.informMessage(this, "Nenhuma transação selecionada");
				return;
			}
			
			CartaoCreditoGateway gateway = tfGateway.getObject();
			if(gateway==null){
				MessagesDialog.informMessage(this, "Informe o gateway de pagamento");
				return;
			}
			
			CartaoCredito cartao = tfCartao.getObject();

			if(cartao==null){
				MessagesDialog.informMessage(this, "Informe o Cartão de Crédito");
				return;
			}
			
			// Only the selected rows, the card, the session user and the DESKTOP_RECORRENCIA type
			// are passed on; the gateway checked above is not an argument.
			rccm.ativarRecorrenciaAluno(transSelecionadas, PagamentoCartao.DESKTOP_RECORRENCIA, cartao, Session.getUsuario(), null);

			this.dispose();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
	}

	protected void carregar() {		
		// The combo is limited to this profile's cards before refresh loads them.
		tfCartao.setPerfil(perfil);
		tfCartao.refresh();
		listarTransacoes();
	}

	protected void listarTransacoes() {
		// Clearing first means a null profile or a failed fetch leaves an empty table rather than
		// earlier rows.
		tableTrans.clear();
		if(perfil==null)
			return;
		
		try {
			// Busca a lista de transações EM ABERTO do perfil
			
			CartaoCreditoManager manager = with(CartaoCreditoManager.class);
			ArrayList<Transacao> transacoes = manager.findTransacoesCriarRecorrencia(perfil, Session.getUsuario(), null);			

			tableTrans.setDados(transacoes);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
}
