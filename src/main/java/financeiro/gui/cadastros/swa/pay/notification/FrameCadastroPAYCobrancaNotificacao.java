/*
 * Edits one charge-notification record (AsaasNotificacao) in a modal form. setObjeto stores the
 * record and refreshes the fields, and the event combo is kept disabled whatever state changeState
 * is given. validaCampos limits the day offset allowed for each event type. insertOrUpdate then
 * writes the field values into the record, stamps it with the session's client id and atualizado =
 * 1, and persists it through the TelaController manager. The window closes only if the save
 * succeeds.
 */
package financeiro.gui.cadastros.swa.pay.notification;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.ServerNameTextField;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.asaas.AsaasNotificacao;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="swa.pay.controle.notificacao.cobranca")
public class FrameCadastroPAYCobrancaNotificacao extends FrameCadastroModelo2 {
	private AsaasNotificacao notificacao;
	
	@Component("evento")
	private Combo tfEvento;
	
	@Component("scheduleOffset")
	private IntTextField tfScheduleOffset;

	@Component("notificarPagadorPorEmail")
	private Check tfNotificarPagadorPorEmail;

	@Component("notificarPagadorPorSms")
	private Check tfNotificarPagadorPorSms;

	@Component("notificarPagadorPorLigacaoTelefonica")
	private Check tfNotificarPagadorPorLigacaoTelefonica;

	@Component("notificarPagadorPorWhatsapp")
	private Check tfNotificarPagadorPorWhatsapp;

	@Component("notificarIesPorSms")
	private Check tfNotificarIesPorSms;

	@Component("notificarIesPorEmail")
	private Check tfNotificarIesPorEmail;

	@Component("status")
	private Combo tfStatus;
	
	@Component(value="serverName", messageValidate="Informe o nome do servidor")
	private ServerNameTextField tfServername;

	public FrameCadastroPAYCobrancaNotificacao(final Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		super.initTelaInfo("Configurações SWA.PAY - Cadastro de Notificação de cobrança", "SWA.PAY - Notificações de cobrança", null);

		tfNotificarPagadorPorEmail.setText("Notificar pagador por e-mail.");
		tfNotificarPagadorPorSms.setText("Notificar pagador por SMS.");
		tfNotificarPagadorPorLigacaoTelefonica.setText("Notificar pagador por ligação telefônica.");
		tfNotificarPagadorPorWhatsapp.setText("Notificar pagador por Whatsapp.");
		
		tfNotificarIesPorSms.setText("Notificar a IES por SMS.");
		tfNotificarIesPorEmail.setText("Notificar a IES por e-mail.");

		// Items appear to be "value,label" pairs ended by ";", so each status is stored and shown
		// as the same word.
		tfStatus.setItens("ATIVO,ATIVO;" +
				          "INATIVO,INATIVO;");
		
		tfServername.inicialize();
		
		// The leading entry has an empty value, which validaCampos rejects as "no event chosen".
		// Each event then adds one pair: an event "X" appends "X," plus its description and ";".
		String itens = ",Selecione uma opção;";
		for(String it : AsaasNotificacao.events) {
			itens += it + "," + AsaasNotificacao.getDescricaoEvento(it) + ";";
		}
		
		tfEvento.setItens(itens);

		tfScheduleOffset.setPreferredSize(100);
		
		Panel geral = new Panel();
		// Each field takes its own grid row, and the check boxes sit in column 1 with no label in
		// column 0.
		int line = 0;
		geral.add(Label.with("Evento:"), label().pos(line, 0));
		geral.add(tfEvento, grid().pos(line, 1).west());

		line++;
		
		geral.add(Label.with("Dias p/ notificar:"), label().pos(line, 0));
		geral.add(tfScheduleOffset, grid().pos(line, 1).west().fill());

		line++;
		
		geral.add(Label.with("Status:"), label().pos(line, 0));
		geral.add(tfStatus, grid().pos(line, 1).west().fill());
		
		line++;
		
		geral.add(tfNotificarPagadorPorEmail, grid().pos(line, 1).west());

		line++;

		geral.add(tfNotificarPagadorPorSms, grid().pos(line, 1).west());

		line++;

		geral.add(tfNotificarPagadorPorLigacaoTelefonica, grid().pos(line, 1).west());

		line++;

		geral.add(tfNotificarPagadorPorWhatsapp, grid().pos(line, 1).west());

		line++;

		geral.add(tfNotificarIesPorEmail, grid().pos(line, 1).west());

		line++;

		geral.add(tfNotificarIesPorSms, grid().pos(line, 1).west());
		
		line++;
		
		geral.add(Label.with("Server name:"), label().pos(line, 0));
		geral.add(tfServername, grid().pos(line, 1).west().fill());
		
		line++;
		
		panelCenter.add(geral);

	}
	
	@Override
	public void changeState(boolean state) {
		super.changeState(state);
		// Guards against changeState running before tfEvento has been assigned.
		if(tfEvento == null) {
			return;
		}
		
		// The event stays read-only even when the rest of the form is enabled.
		tfEvento.setState(false);
	}
	
	@Override
	public Object newInstanceObject() {
		return new AsaasNotificacao();
	}

	@Override
	public void setObjeto(Object objeto) {
		notificacao = (AsaasNotificacao) objeto;
		refreshCampos();
	}
	
	@Override
	protected boolean validaCampos() {
		if(!super.validaCampos()) return false;
		
		if("".equals(tfEvento.getValue())) {
			MessagesDialog.informMessage(this, "Selecione um tipo de evento");
			return false;
		}
		
		if(Validate.isNullOrEmpty(tfServername.getValue())) {
			MessagesDialog.informMessage(this, "Informe o nome do servidor");
			return false;
		}
		
		// The value is unboxed into an int below, so a null must be caught here or the unboxing
		// would throw NullPointerException.
		if(tfScheduleOffset.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o período de programação");
			return false;
		}
		
		int dia = tfScheduleOffset.getValue();
		
		// These four events accept only an offset of 0. For example, PAYMENT_CREATED with 3 days
		// is refused.
		if(StringUtil.in(tfEvento.getValue(), "PAYMENT_CREATED", "PAYMENT_UPDATED", "PAYMENT_RECEIVED", "SEND_LINHA_DIGITAVEL") && tfScheduleOffset.getValue() != 0) {
			MessagesDialog.informMessage(this, "Este evento requer o valor de dias seja 0 (zero)");
			return false;
		}
		
		// The offset is turned into text to compare it with the allowed list. For example, 7 gives
		// "7", which is not among 5, 10, 15 and 30, so a due-date warning of 7 days is refused.
		if(("PAYMENT_DUEDATE_WARNING").equals(tfEvento.getValue()) && !StringUtil.in(dia + "", "5", "10", "15", "30")) {
			MessagesDialog.informMessage(this, "Avisos de vencimento só podem ter os valores de dia como: 5, 10, 15 ou 30.");
			return false;
		}

		// Overdue notices allow only 1, 7, 15 or 30 days, so 5 is refused here even though it is
		// valid for PAYMENT_DUEDATE_WARNING.
		if(("PAYMENT_OVERDUE").equals(tfEvento.getValue()) && !StringUtil.in(dia + "", "1", "7", "15", "30")) {
			MessagesDialog.informMessage(this, "Avisos de vencimento só podem ter os valores de dia como: 1, 7, 15, 30 ");
			return false;
		}

		// Any offset other than 0 is refused for these two events, negative values
		// included.
		if(StringUtil.in(tfEvento.getValue(), "PAYMENT_DUEDATE_WARNING_NO_OFFSET", "PAYMENT_OVERDUE_NO_OFFSET") && tfScheduleOffset.getValue() != 0) {
			MessagesDialog.informMessage(this, "Este evento requer o valor de dias seja 0 (zero)");
			return false;
		}
		
		return true;
	}
	
	@Override
	public Object getObjeto() {
		return notificacao;
	}

	@Override
	public boolean insertOrUpdate() {
		try {
			// The form's values are copied into the current record, and the result replaces the
			// notificacao field.
			notificacao = (AsaasNotificacao) populaObjeto(getObjeto());
			
			if(notificacao.getIdAsaasNotificacao() == null) {
			}

			// The client id is overwritten from the logged-in organization on every save, not only
			// for new records.
			notificacao.setIdCliente(Session.getOrganizacao().getIdCliente());
			notificacao.setAtualizado(1);
			TelaController.getInstance().getManager().insertOrUpdate(notificacao);
			// The form is disposed only after a successful save. On an exception the error is
			// shown, false is returned and the form stays open.
			dispose();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return false;
	}
}
