/*
 * Screen that asks a payment gateway for payments in one month or in all twelve months of a chosen
 * year. The user picks a boleto-gateway receipt method, a year with arrow buttons, and a month,
 * where 0 means all months. insertOrUpdate checks the input, builds a list of zero-based months
 * and hands it to a Loader. For each month the Loader works out the first and last day, reloads
 * the gateway and adds the count from BoletoGatewayManager.verificaPagamentosByDatas to
 * novosRegistros. finish reports the total and resets the counter to zero.
 */
package financeiro.gui.cadastros.swa.pay;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.combo.ComboBoxMetodoRecebimento;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.SwingConstants;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.ComboMes;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "boleto.gateway.consulta.registros")
public class FramePesquisaBoletoGatewayVerificarPagamento extends FrameCadastroModelo2 {

	/**
	 * Running total across all months of one run; it is reset to zero in finish.
	 */
	private int novosRegistros = 0;
	private Botao btPrevAno;
	private Botao btNextAno;
	private IntTextField tfAno;
	private ComboMes tfMes;
	private ComboBoxMetodoRecebimento tfMetodo;

	public FramePesquisaBoletoGatewayVerificarPagamento(Window window, boolean modal) {
		super(window, modal);
	}

	public boolean insertOrUpdate() {
		// Without a method there is no gateway id to look up, so the run is refused.
		if (tfMetodo.getObject() == null) {
			MessagesDialog.informMessage(this, "Selecione um Método de Recebimento.");
			return false;
		}
		// Month value 0 means every month, which costs twelve gateway queries, so the user must
		// confirm.
		if (tfMes.getValue() == 0) {
			if (!MessagesDialog.confirmMessageSimNao(this, "Verificação",
					"Atenção!Todos os meses estão selecionados.\nO processo de todos os meses pode demorar. Deseja continuar?")) {
				return false;
			}
		}
		// Combo values are one-based, and Calendar months are zero-based: choosing 3 (MARÇO) adds
		// 2.
		ArrayList<Integer> meses = new ArrayList<>(0);
		if (tfMes.getValue() == 0) {
			for (int i = 0; i < 12; i++) {
				meses.add(i);
			}
		} else {
			meses.add(tfMes.getValue() - 1);
		}
		// The Loader is given the month list. executaAtividade handles one month, getStringItem
		// gives the progress text, and finish reports at the end.
		Loader loader = new Loader(this, meses) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				Integer mes = (Integer) obj;
				// A fresh Calendar keeps the current time of day, so inicio is day 1 of the month
				// at the present clock time.
				java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.set(Calendar.YEAR, tfAno.getValue());
				calendar.set(Calendar.MONTH, mes);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				Date inicio = new Date(calendar.getTimeInMillis());
				calendar = java.util.Calendar.getInstance();
				calendar.set(Calendar.YEAR, tfAno.getValue());
				calendar.set(Calendar.MONTH, mes);
				// day 1 first, so the current day cannot roll the month over before the maximum is read
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				// getActualMaximum gives the real month length: for mes 3 (April) fim is day 30,
				// and for mes 1 in a leap year it is day 29.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				Date fim = new Date(calendar.getTimeInMillis());
				try {
					// The gateway is reloaded by primary key from the id of the selected method.
					BoletoGateway gateway = new BoletoGateway();
					gateway.setIdBoletoGateway(tfMetodo.getObject().getIdBoletoGateway());
					gateway = with()
							.findByOnlyPrimaryKey(gateway, Session.getUsuario());
					if (gateway == null) {
						// This exception is caught just below, so it is shown for this month and
						// not thrown out of executaAtividade.
						throw new GenericException("Gateway não encontrado");
					}
					// Adds the count that the manager returns for this month to the shared total.
					novosRegistros = novosRegistros + with(BoletoGatewayManager.class)
							.verificaPagamentosByDatas(gateway, inicio, fim, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Obtendo pagamentos de " + getDescricaoMes((Integer) obj) + " de " + tfAno.getValue();
			}

			@Override
			public void finish() {
				String message = "Consulta concluída. Não foram encontrados novos registros de pagamento.";
				// Any positive total gets a success dialog that says the new payments were queued.
				// A zero total gets a plain notice.
				if (novosRegistros > 0) {
					message = "Foram encontrados " + novosRegistros + " novos pagamentos.\n" +
							"Eles foram adicionados a fila de processamento. Você poderá acompanhar o status na tela anterior.";
				}
				if (novosRegistros > 0) {
					MessagesDialog.successMessage(window, message);
				} else {
					MessagesDialog.informMessage(window, message);
				}
				// Reset so the next run starts counting at zero.
				novosRegistros = 0;
			}
		};
		loader.execute();
		// Returns false in every case, even after the loader has started.
		return false;
	}

	public void initComponents() {
		this.initTelaInfo("Verificar pagamentos", "Verificar pagamentos fora do mês", null);
		tfMetodo = new ComboBoxMetodoRecebimento();
		// Limits the combo to boleto-gateway methods before it loads its items.
		tfMetodo.setSomenteBoletoGateway(true);
		tfMetodo.refresh();
		tfAno = new IntTextField();
		btNextAno = new Botao(this, "", "proximo_16.png");
		btPrevAno = new Botao(this, "", "anterior_16.png");
		btNextAno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The arrow buttons move the year by one in either direction.
				tfAno.setValue(tfAno.getValue() + 1);
			}
		});
		btPrevAno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tfAno.setValue(tfAno.getValue() - 1);
			}
		});
		tfMes = new ComboMes(true);
		tfAno.setPreferredSize(70, 25);
		tfAno.setFont(new Font("SansSerif", Font.BOLD, 16));
		tfAno.setBackground(Color.WHITE);
		tfAno.setState(false);
		tfAno.setHorizontalAlignment(SwingConstants.CENTER);
		// The year starts at the current year.
		tfAno.setValue(DateUtil.yearOf(DateUtil.getSQLDate()));
		Panel pAno = Panel.withBorderedTitle("Intervalo");
		pAno.add(btPrevAno, grid());
		pAno.add(tfAno, grid());
		pAno.add(btNextAno, grid());
		pAno.add(tfMes, grid());
		// The inherited save button starts the check, so it is labelled "Verificar".
		this.btSalvar.setText("Verificar");
		Panel geral = new Panel();
		geral.add(Label.with("Método Receb.:", true), label().pos(0, 0));
		geral.add(tfMetodo, grid().pos(0, 1));
		geral.add(pAno, grid().pos(1, 0).width(2).expandHorizontal().fill());
		panelCenter.add(geral);
	}

	/**
	 * Maps a zero-based Calendar month to its upper-case Portuguese name, as used in the progress
	 * text. Any value outside 0 to 11 returns null.
	 */
	public String getDescricaoMes(Integer mes) {
		switch (mes) {
			case 0:
				return "JANEIRO";
			case 1:
				return "FEVEREIRO";
			case 2:
				return "MARÇO";
			case 3:
				return "ABRIL";
			case 4:
				return "MAIO";
			case 5:
				return "JUNHO";
			case 6:
				return "JULHO";
			case 7:
				return "AGOSTO";
			case 8:
				return "SETEMBRO";
			case 9:
				return "OUTUBRO";
			case 10:
				return "NOVEMBRO";
			case 11:
				return "DEZEMBRO";
		}
		return null;
	}
}
