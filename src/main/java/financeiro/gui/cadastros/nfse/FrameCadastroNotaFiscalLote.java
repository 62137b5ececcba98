/*
 * Shows the details of an NFS-e batch in a dialog with two tabs. The first tab holds the batch's
 * id, number, status, return text and a table of its notes; the second holds the batch's logs.
 * setObjeto stores the batch and calls refreshCampos, which reloads the notes from the database
 * and fills the fields, while logs are fetched only when their tab is chosen. An options button
 * and double-clicks act on the selection: removing notes from the batch, opening a note's detail
 * frame and releasing the whole batch for transmission. actionForcarProcessamentoNFSe forces
 * processing of selected notes. Per-note work runs through a Loader whose finish step refreshes
 * the dialog.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.security.GuiSecurity;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.gui.table.renderers.NotaFiscalLoteStatusCellRenderer;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.impl.NotaFiscalValidacaoException;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalLoteLog;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "modulo.nfse.nota.fiscal.editar.nfse")
public class FrameCadastroNotaFiscalLote extends FrameCadastroModelo2 {

	/**
	 * The batch shown by the dialog. It is set through setObjeto and read by the notes and log
	 * lookups and by the release action.
	 */
	protected NotaFiscalLote lote;
	protected Tabbed tabs;

	protected TableBase tbNotas;
	protected TableBase tbNotaFiscalLoteLog;

	protected TextField tfIdNotaFiscalLote;
	protected NotaFiscalEmpresaLov tfEmpresa;
	protected TextField tfNumeroLote;
	protected TextField tfStatusLote;
	protected TextArea taRetorno;
	protected ButtonPopUp btOpcoes;

	public FrameCadastroNotaFiscalLote(Window root, boolean modal) {
		super(root, modal);
	}

	@Override
	public Object newInstanceObject() {
		return new NotaFiscalLote();
	}

	@Override
	public boolean insertOrUpdate() {
		return false;
	}

	@Override
	public void initComponents() {
		initTelaInfo("Detalhe do Lote", "Lote de NFS-e...", "nfse_40.png");
		setResizable(false);

		// criarTabDados must run before criarPanelSouth, because it creates tbNotas, which
		// criarPanelSouth gives a double-click listener.
		Panel panelDados = criarTabDados();
		panelDados.setSize(1000, 1000);
		Panel panelLogs = criarTabLogs();

		tabs = new Tabbed();
		tabs.addTab("Dados do Lote", panelDados);
		tabs.addTab("Logs do Lote", panelLogs);
		// Logs load only when the logs tab is selected, and again on each later selection, so they
		// follow the current batch. The check compares the tab title, so it must stay equal to the
		// text passed to addTab.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				String aba = tabs.getTitleAt(tabs.getSelectedIndex());
				if ("Logs do Lote".equals(aba)) {
					actionCarregaLogNotaFiscalLote();
				}
			}
		});

		panelCenter.add(tabs);
		criarPanelSouth();
	}

	protected void actionCarregaLogNotaFiscalLote() {
		// Clearing first means that a batch without an id leaves the table empty instead of
		// showing the previous batch's logs.
		tbNotaFiscalLoteLog.clear();
		if (lote == null || lote.getIdNotaFiscalLote() == null) {
			return;
		}

		try {
			final NotaFiscalLoteLog l = new NotaFiscalLoteLog();
			l.setIdNotaFiscalLote(lote.getIdNotaFiscalLote());

			// Only this batch's logs are fetched, with the newest registration date first.
			final ArrayList<NotaFiscalLoteLog> logs = with().findByOthersFields(l, Session.getUsuario(), null, "nfll.data_registro desc", null);
			// The table update is posted to the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tbNotaFiscalLoteLog.setDados(logs);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	protected void actionForcarProcessamentoNFSe() {
		// At least one selected note and a confirmation are required before any work starts.
		if (Validate.isEmpty(tbNotas.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e");
			return;
		}
		final ArrayList<NotaFiscal> notas = tbNotas.getSelectedItens();
		String msg = "Deseja forçar o processamento da(s) " + notas.size() + " NFS-e selecionada(s)?\n" + "Antes de continuar verifique alguns itens: \n"
				+ "-O tomador da nota possui os dados básicos como CPF, E-mail, Endereço, Telefone preenchidos;\n"
				+ "-Algumas prefeituras validam o formato de campos como telefone, celular Nº preenchidos;\n\n" + "Esta operação poderá demorar um certo tempo.";
		if (!MessagesDialog.confirmMessage(this, "Confirmação", msg)) {
			return;
		}

		// executaAtividade receives a note from the list given to the Loader. finish reloads the
		// fields and the notes table through refreshCampos.
		Loader l = new Loader(FrameCadastroNotaFiscalLote.this, notas) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				// Both kinds of exception are caught here, so a failing note is reported in its
				// own dialog and nothing is thrown to the Loader. Validation errors show only
				// their message; other errors show the full exception.
				try {
					NotaFiscal nota = (NotaFiscal) obj;
					with(NotaFiscalManager.class).forcarProcessamentoNotaFiscal(nota, Session.getUsuario());
				} catch (NotaFiscalValidacaoException e) {
					MessagesDialog.errorMessage(FrameCadastroNotaFiscalLote.this, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroNotaFiscalLote.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				final NotaFiscal nota = (NotaFiscal) obj;
				// index is zero-based, so the third of five notes reads (3/5).
				return "Tomador: " + nota.get_nomeTomador() + " (" + (index + 1) + "/" + notas.size() + ")";
			}

			@Override
			public void finish() {
				FrameCadastroNotaFiscalLote.this.refreshCampos();
			}
		};
		// Cancelling is turned off for this run.
		l.permiteCancelar(false);
		l.execute();
	}

	protected void actionDetalharNfse() {
		// A single selected note is required. The detail frame opens non-modal with that note
		// loaded.
		if (tbNotas.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e.");
			return;
		}
		FrameCadastroNotaFiscal frame = new FrameCadastroNotaFiscal(this, false);
		frame.setObjeto(tbNotas.getOnlySelectedItem());
		GuiSecurity.show(this, frame);
	}

	private void criarPanelSouth() {
		// The south panel is emptied first, so the options button is the only thing left in it.
		panelSouth.removeAll();

		// Double-clicking a note opens the same detail frame as the Detalhar NFS-e menu item.
		tbNotas.addMouse2Click(new IChangeSelection() {
			public void onChangeSelection() {
				actionDetalharNfse();
			}
		});

		btOpcoes = new ButtonPopUp(this, "Opções");

		// Each menu item carries a permission key. Removing notes and releasing the batch share
		// the same key.
		btOpcoes.addMenuItem("Remover notas do lote", "modulo.nfse.nota.fiscal.liberar.para.transmissao", "", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				removerNotas();
			}
		});

		btOpcoes.addMenuItem("Liberar Lote para Transmissão", "modulo.nfse.nota.fiscal.liberar.para.transmissao", "", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				liberarParaTransmissao();
			}
		});

		btOpcoes.addMenuItem("Detalhar NFS-e", "modulo.nfse.nota.fiscal.editar.nfse", "", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				actionDetalharNfse();
			}
		});
		btOpcoes.hideNoItens();

		panelSouth.add(btOpcoes);
	}

	private void liberarParaTransmissao() {
		try {
			// The whole batch is sent with the current user, and any failure is shown as an
			// exception dialog.
			with(NotaFiscalManager.class).liberarLoteParaTransmissao(lote, Session.getUsuario());
			MessagesDialog.successMessage(this, "Lote liberado para transmissão");

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	private void removerNotas() {
		final ArrayList<NotaFiscal> notas = tbNotas.getSelectedItens();
		if (Validate.isEmpty(notas)) {
			MessagesDialog.informMessage(this, "Selecione uma NFS-e");
			return;
		}

		final StringBuilder erros = new StringBuilder("");

		// Notes are removed one at a time. An error on one note is caught and shown inside
		// executaAtividade. finish reloads the table so that removed notes disappear from it.
		Loader l = new Loader(this, notas) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				NotaFiscal nota = (NotaFiscal) obj;
				try {
					with(NotaFiscalManager.class).removerNotaFiscaldoLote(nota, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroNotaFiscalLote.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo notas...";
			}

			@Override
			public void finish() {
				FrameCadastroNotaFiscalLote.this.refreshCampos();
				if (!Validate.isNullOrEmpty(erros.toString())) {
					MessagesDialog.errorMessage(erros.toString());
				}
			}
		};

		l.execute();
	}

	@Override
	public void changeState(boolean novo_registro) {
		super.changeState(novo_registro);
		// The fields are created in criarTabDados, so this null check covers calls made before
		// initComponents has built them. Each field's state is set to the opposite of
		// novo_registro.
		if (tfIdNotaFiscalLote != null) {
			tfIdNotaFiscalLote.setState(!novo_registro);
			tfNumeroLote.setState(!novo_registro);
			tfStatusLote.setState(!novo_registro);
			taRetorno.setState(!novo_registro);
		}
	}

	@Override
	public void setObjeto(Object objeto) {
		this.lote = (NotaFiscalLote) objeto;
		this.refreshCampos();
	}

	@Override
	public void refreshCampos() {
		// The notes are reloaded on every refresh, including after a Loader finishes.
		// buscarNotasAssociadas does nothing when there is no batch id.
		super.refreshCampos();
		buscarNotasAssociadas();
		if (lote != null) {
			tfIdNotaFiscalLote.setValue(lote.getIdNotaFiscalLote().toString());
			tfNumeroLote.setValue(lote.getNumeroLote());
			// Both the background colour and the text of the status field are derived from the
			// batch's status code through NotaFiscalLote.
			tfStatusLote.setBackground(NotaFiscalLote.getCorStatusLote(lote.getStatus()));
			tfStatusLote.setValue(NotaFiscalLote.getDescricaoStatus(lote.getStatus()));
			taRetorno.setValue(lote.getRetorno());
		}
	}

	private Panel criarTabDados() {

		tfIdNotaFiscalLote = new TextField();
		tfEmpresa = new NotaFiscalEmpresaLov();
		tfNumeroLote = new TextField();
		tfStatusLote = new TextField();
		taRetorno = new TextArea();

		tfIdNotaFiscalLote.setPreferredSize(90);
		tfNumeroLote.setPreferredSize(90);
		tfStatusLote.setPreferredSize(150);

		taRetorno.setPreferredSize(200, 100);

		int line = 0;
		Panel panelDados = new Panel();

		// Row 0 holds three label and field pairs in columns 0 to 5, which is why the rows below
		// span a width of 6.
		panelDados.add(Label.with("Código: "), label().pos(line, 0));
		panelDados.add(tfIdNotaFiscalLote, label().pos(line, 1).west());

		panelDados.add(Label.with("Número Lote: "), label().pos(line, 2));
		panelDados.add(tfNumeroLote, label().pos(line, 3).west());

		panelDados.add(Label.with("Status Lote: "), label().pos(line, 4));
		panelDados.add(tfStatusLote, label().pos(line, 5).west());
		line++;

		Panel panelNotas = criarTableNotas();
		panelDados.add(panelNotas, grid().pos(line, 0).width(6).fill().expandHorizontal().margin(10, 0, 10, 0));
		line++;

		panelDados.add(Label.with("Retorno: "), label().pos(line, 0));
		panelDados.add(taRetorno, label().pos(line, 1).west().fill().width(6).expandHorizontal());
		line++;

		// Panel vazio que expande para manter os campos acima fixos no topo
		panelDados.add(new Panel(), grid().pos(line, 0).west().width(6).fill().expandAll());

		return panelDados;
	}

	private Panel criarTableNotas() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Nº NFS-e", "numero", 90));
		columns.add(new CellConfig("ID Integração", "idNotaFiscal", 80, "nf.id_nota_fiscal"));
		columns.add(new CellConfig("Lote", "lote", 65, "nf.lote"));
		columns.add(new CellConfig("RPS", "numeroRps", 65, "nf.numero_rps"));
		columns.add(new CellConfig("Situação", "nfseStatus", 110, "nf.nfse_status"));
		columns.add(new CellConfig("Discriminação Serviços", "discriminacaoServico", 180, "nf.discriminacao_servico"));
		columns.add(new CellConfig("Tomador Nome ", "_nomeTomador", 200));
		columns.add(new CellConfig("Tomador CPF", "_cpfTomador", 90));
		columns.add(new CellConfig("Valor Serviços", "valorServicos", 100, "nf.valor_servicos"));
		columns.add(new CellConfig("Base Cálculo", "valorBaseCalculo", 90, "nf.valor_base_calculo"));
		columns.add(new CellConfig("Valor Deduções", "valorDeducoes", 100, "nf.valor_deducoes"));
		tbNotas = new TableBase(columns, true);
		tbNotas.setAutoresizeOff();

		// The renderer is found by column title, so the title must match the header text given
		// above.
		tbNotas.getColumn("Situação").setCellRenderer(new NotaFiscalStatusCellRenderer());

		Scroll scroll2 = new Scroll(tbNotas);
		scroll2.setPreferredSize(800, 250);

		Panel notas = new Panel();
		notas.add(scroll2, grid().line(0).col(0).west().fill().expandAll());
		return notas;
	}

	private Panel criarTabLogs() {
		ArrayList<CellConfig> columns = new ArrayList<>(0);
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Data", "dataRegistro", 100));
		columns.add(new CellConfig("Descrição", "descricao", 200));
		columns.add(new CellConfig("Operação", "operacao", 100));
		columns.add(new CellConfig("Status Anterior", "loteStatusAnterior", 100));
		columns.add(new CellConfig("Novo Status", "loteStatusNovo", 100));
		columns.add(new CellConfig("Msg. Retorno", "mensagemRetorno", 300));
		tbNotaFiscalLoteLog = new TableBase(columns, true);
		tbNotaFiscalLoteLog.setAutoresizeOff();

		// Renderers are looked up by header title, so renaming a header above needs the same
		// change here.
		tbNotaFiscalLoteLog.getColumn("Status Anterior").setCellRenderer(new NotaFiscalLoteStatusCellRenderer());
		tbNotaFiscalLoteLog.getColumn("Novo Status").setCellRenderer(new NotaFiscalLoteStatusCellRenderer());
		tbNotaFiscalLoteLog.getColumn("Operação").setCellRenderer(new NotaFiscalLoteStatusCellRenderer());
		tbNotaFiscalLoteLog.getColumn("Data").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));

		// Double-clicking a log row shows its full return message in a 300 by 200 text dialog.
		tbNotaFiscalLoteLog.addMouse2Click(new IChangeSelection() {
			public void onChangeSelection() {
				NotaFiscalLoteLog log = tbNotaFiscalLoteLog.getOnlySelectedItem();
				MessagesDialog.textMessage(FrameCadastroNotaFiscalLote.this, "Msg retorno", log.getMensagemRetorno(), new Dimension(300, 200));
			}
		});

		Scroll scroll2 = new Scroll(tbNotaFiscalLoteLog);
		scroll2.setPreferredSize(550, 100);

		Panel plogsLote = new Panel();
		plogsLote.add(scroll2, grid().line(0).col(0).west().fill().expandAll());

		return plogsLote;
	}

	private void buscarNotasAssociadas() {
		// Without a batch id, the notes table keeps its current rows.
		if (lote == null || lote.getIdNotaFiscalLote() == null) {
			return;
		}
		try {
			NotaFiscal nota = new NotaFiscal();
			nota.setIdNotaFiscalLote(lote.getIdNotaFiscalLote());
			// The search entity has only the batch id filled, so the table lists this batch's
			// notes.
			List<NotaFiscal> notas = with().findByOthersFields(nota, null);
			tbNotas.setDados((ArrayList) notas);
		} catch (Exception e) {
			e.printStackTrace();
			// If the lookup fails, an error is shown and the table is left as it was.
			MessagesDialog.errorMessage("Falha ao buscar notas do lote");
		}
	}

}
