/*
 * Shows the client's charge-notification settings in a table and opens
 * FrameCadastroPAYCobrancaNotificacao to edit a row. The panel's add and remove buttons are
 * disabled and hidden, and the save button is taken off. This leaves the template import as the
 * only way to create rows here: it inserts one default record for each entry in
 * AsaasNotificacao.events, but only while the table is empty. Both the import and the remover path
 * reload the list afterwards, even when they fail.
 */
package financeiro.gui.cadastros.swa.pay.notification;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEdit;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.config.ApplicationBaseManager;
import base.security.Session;

import financeiro.gui.table.renderers.AsaasNotificacaoEventoCellRenderer;
import financeiro.persistencia.tables.asaas.AsaasNotificacao;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;
import swa.persistency.manager.ObjectManager;

@Permissao(type="FORM", value="swa.pay.controle.notificacao.cobranca")
public class FrameControlePAYCobrancaNotificacao extends FrameCadastroModelo2 {
	private PanelEdit panelNotificacoes;

	public FrameControlePAYCobrancaNotificacao(final Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public boolean insertOrUpdate() {
		// Nothing is saved from this frame itself, since each row is saved by its edit form.
		return false;
	}

	@Override
	public void initComponents() {
		super.initTelaInfo("Configurações SWA.PAY - Notificações de cobrança", "SWA.PAY - Notificações de cobrança", null);
		
		// The anonymous PanelEdit supplies the edit form, the bean type to list, the columns, and
		// the filter and ordering of the list.
		panelNotificacoes = new PanelEdit(this) {
			@Override
			public FrameCadastro newFrameCadastro() {
				// The edit form opens as a modal child of this frame.
				return new FrameCadastroPAYCobrancaNotificacao(FrameControlePAYCobrancaNotificacao.this, true);
			}

			@Override
			public Base getObjectToList() {
				return new AsaasNotificacao();
			}

			@Override
			public ArrayList<CellConfig> getColumns() {
				// These header texts are the keys that the renderer lookups after this method call
				// with getColumn. Renaming a header means changing that lookup too.
				ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
				columns.add(new CellConfig("Status", "status", 80));
				// "Evento" and "Evento ID" both read the evento property. Only "Evento" gets the
				// description renderer, so "Evento ID" shows the raw code.
				columns.add(new CellConfig("Evento", "evento", 220));
				columns.add(new CellConfig("Dias Not.", "scheduleOffset", 80));

				columns.add(new CellConfig("Pagador e-mail", "notificarPagadorPorEmail", 110));
				columns.add(new CellConfig("Pagador SMS", "notificarPagadorPorSms", 110));
				columns.add(new CellConfig("Pagador ligação", "notificarPagadorPorLigacaoTelefonica", 110));
				columns.add(new CellConfig("Pagador Whatsapp", "notificarPagadorPorWhatsapp", 110));

				columns.add(new CellConfig("IES e-mail", "notificarIesPorEmail", 100));
				columns.add(new CellConfig("IES SMS", "notificarIesPorSms", 100));
				
				columns.add(new CellConfig("Evento ID", "evento", 200));
				columns.add(new CellConfig("Cód.", "idAsaasNotificacao", 60));
				
				return columns;
			}

			@Override
			public void remover() {
				@SuppressWarnings("unchecked")
				ArrayList<AsaasNotificacao> dados = table.getSelectedItens();
						
				// An empty selection or a "No" answer returns before anything is deleted.
				if(dados.isEmpty()) {
					MessagesDialog.informMessage(owner, "Selecione os registros que deseja remover");
					return;
				}
				
				if(!MessagesDialog.confirmMessageSimNao(owner, "Remover","Deseja realmente remover os registros selecionados?")) {
					return;
				}

				try {
					// All selected rows are deleted in one deleteAll call along with the session
					// user.
					FrameControlePAYCobrancaNotificacao.with(ObjectManager.class).deleteAll(dados, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(owner, e);
				}
				
				// The list reloads after a failure too, so the table shows what was actually
				// deleted.
				listar();
			}

			@Override
			public String getWhereToList() {
				return "";
			}

			@Override
			public String getOrderToList() {
				// MySQL FIELD ranks ATIVO rows before INATIVO ones, and any other status gets 0
				// and sorts first. Ties are ordered by event code.
				return " field(an.status, 'ATIVO', 'INATIVO'), an.evento asc ";
			}
			
		};
		
		panelNotificacoes.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
		panelNotificacoes.getTable().getColumn("Evento").setCellRenderer(new AsaasNotificacaoEventoCellRenderer());

		panelNotificacoes.getTable().getColumn("Pagador e-mail").setCellRenderer(new BooleanCellRenderer());
		panelNotificacoes.getTable().getColumn("Pagador SMS").setCellRenderer(new BooleanCellRenderer());
		panelNotificacoes.getTable().getColumn("Pagador ligação").setCellRenderer(new BooleanCellRenderer());
		panelNotificacoes.getTable().getColumn("Pagador Whatsapp").setCellRenderer(new BooleanCellRenderer());
		panelNotificacoes.getTable().getColumn("IES e-mail").setCellRenderer(new BooleanCellRenderer());
		panelNotificacoes.getTable().getColumn("IES SMS").setCellRenderer(new BooleanCellRenderer());

		panelNotificacoes.setPreferredSize(1024, 400);
		panelNotificacoes.listar();
		
		Botao btCriarEsquema = new Botao(this, "Importar template de notificações");
		btCriarEsquema.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCriarEsquemaNotificacoes();
			}
		});
		
		// Rows cannot be added or removed through these buttons, so the template import below is
		// the source of new rows.
		panelNotificacoes.getPanelButtons().getBtAdicionar().setEnabled(false);
		panelNotificacoes.getPanelButtons().getBtRemover().setEnabled(false);

		panelNotificacoes.getPanelButtons().getBtAdicionar().setVisible(false);
		panelNotificacoes.getPanelButtons().getBtRemover().setVisible(false);
		
		panelNotificacoes.getPanelButtons().add(btCriarEsquema, grid().pos(0,4));
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelNotificacoes, grid().pos(0, 0).expandAll().fill());

		// The save button is removed because insertOrUpdate here does nothing.
		panelSouth.remove(btSalvar);
	}
	
	private void actionCriarEsquemaNotificacoes() {
		// The import runs only into an empty table, so each event gets a single record.
		if(!panelNotificacoes.getTable().isEmpty()) {
			MessagesDialog.informMessage(this, "Já existem notificações cadastradas. Para recriar as notificações, remova as existentes primeiro");
			return;
		}
		
		try {
			ArrayList<AsaasNotificacao> toInsert = new ArrayList<>(0);
			
			// Each default has an offset of 0, except PAYMENT_DUEDATE_WARNING at 5 and
			// PAYMENT_OVERDUE at 1. These are the smallest values validaCampos accepts for those
			// events, so the rows can be saved unchanged when edited. The payer is notified by
			// e-mail and SMS only, and the IES is not notified.
			for(String it : AsaasNotificacao.events) {
				AsaasNotificacao an = new AsaasNotificacao();
				an.setEvento(it);
				an.setScheduleOffset(0);
				if("PAYMENT_DUEDATE_WARNING".equals(it)) {
					an.setScheduleOffset(5);
					
				}
				if("PAYMENT_OVERDUE".equals(it)) {
					an.setScheduleOffset(1);
				}
				an.setNotificarIesPorEmail(0);
				an.setNotificarIesPorSms(0);
				an.setNotificarPagadorPorEmail(1);
				an.setNotificarPagadorPorSms(1);
				an.setNotificarPagadorPorLigacaoTelefonica(0);
				an.setNotificarPagadorPorWhatsapp(0);
				
				an.setStatus("ATIVO");
				an.setServerName(with(ApplicationBaseManager.class).getServerName());
				an.setIdCliente(Session.getOrganizacao().getIdCliente());
				an.setDadosBasicos(Session.getUsuario(), true);
				an.setAtualizado(1);

				toInsert.add(an);
			}
			
			// The whole list goes in one insert call. If it throws, the error is shown and the
			// list is still reloaded.
			with().insert(toInsert, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		panelNotificacoes.listar();
	}
}
