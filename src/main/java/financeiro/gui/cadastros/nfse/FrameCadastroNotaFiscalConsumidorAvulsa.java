/*
 * Swing form that creates, shows and edits a standalone consumer invoice together with its
 * products, correction letters and status log. setObjeto loads a note into the fields, changeState
 * switches them between read-only and editable depending on whether the note is saved, and
 * insertOrUpdate runs validaCampos and then hands the note to NotaFiscalConsumidorAvulsaManager
 * for saving. Products live in the note's in-memory list; for a saved note each add or remove is
 * also written to storage at once, and calculaTotais and atualizaValorPago then rebuild the value
 * fields. Correction letters and log entries are read from storage when needed, and a letter is
 * transmitted through the manager inside a Loader. Saving, and most editing, is allowed only while
 * the note status is NFE_AGUARDANDO_LIBERACAO_ENVIO.
 */
package financeiro.gui.cadastros.nfse;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilJuridicaLov;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.TableSearch;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.gui.pesquisa.nfse.FramePesquisaNotaFiscalConsumidorAvulsa;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.manager.nfse.NotaFiscalConsumidorAvulsaManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsaLog;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorCartaCorrecao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalProdutoAvulsa;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.TimestampField;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "modulo.nfe.nota.fiscal.editar.nfe")
public class FrameCadastroNotaFiscalConsumidorAvulsa extends FrameCadastroModelo2 {

	/**
	 * Note being edited. onInit replaces it with a fresh NFE_AGUARDANDO_LIBERACAO_ENVIO note when
	 * there is no saved id, setObjeto replaces it on load, and insertOrUpdate replaces it with
	 * what salvarNotaAvulsa returns. Its product list feeds the products table and the CFOP
	 * checks.
	 */
	protected NotaFiscalConsumidorAvulsa nota;
	/**
	 * changeState keeps the id disabled in both of its branches, and insertOrUpdate writes the
	 * saved id back into it.
	 */
	@Component(value = "idNotaFiscalConsumidorAvulsa", alwaysDisable = true)
	protected IntTextField tfIdNotaFiscalConsumidorAvulsa;
	/**
	 * Status display created in initComponents. setValue holds the raw status code, setText shows
	 * the description from NotaFiscal.getStatusNotaFiscal, and the background colour comes from
	 * getCorStatusNotaFiscal; changeState never enables it.
	 */
	protected TextField tfNfeStatusDescricao;
	@Component(value = "dataEmissao", alwaysDisable = true)
	protected TimestampField tfdataEmissao;
	@Component(value = "dataAutorizacao", alwaysDisable = true)
	protected TimestampField tfdataAutorizacao;
	@Component(value = "dataCancelamento", alwaysDisable = true)
	protected TimestampField tfdataCancelamento;
	@Component(value = "numeroDocFiscal", alwaysDisable = true)
	protected TextField tfnumero;
	@Component(value = "lote", alwaysDisable = true)
	protected TextField tfLote;
	@Component(value = "retorno", alwaysDisable = true)
	protected TextArea tfretorno;
	@Component(value = "codigoChaveAcesso", alwaysDisable = true)
	protected TextField tfChave;
	@Component(value = "motivoCancelamento", alwaysDisable = true)
	protected TextField tfmotivoCancelamento;
	/**
	 * Taker lookup. A selection fills city and state through preencheCidadeEstado, populaObjeto
	 * copies the selected profile id into the note, and validaCampos reloads that profile by
	 * primary key.
	 */
	protected PerfilLov tfidPerfilTomador;
	@Component("codigoPais")
	protected TextField tfCodigoPais;
	@Component(value = "valorTotalProdutos", alwaysDisable = true)
	protected MoneyTextField tfvalorTotalProdutos;
	@Component("valorTotalDesconto")
	protected MoneyTextField tfvalorTotalDesconto;
	@Component("valorPagamento")
	protected MoneyTextField tfvalorPagamento;
	@Component(value = "valorTotalICMS", alwaysDisable = true)
	protected MoneyTextField tfvalorTotalICMS;
	@Component(value = "valorTotalPIS", alwaysDisable = true)
	protected MoneyTextField tfvalorTotalPIS;
	@Component(value = "valorTotalIPI", alwaysDisable = true)
	protected MoneyTextField tfvalorTotalIPI;
	@Component(value = "valorTotalCOFINS", alwaysDisable = true)
	protected MoneyTextField tfvalorTotalCOFINS;
	@Component(value = "valorTotalFrete", alwaysDisable = true)
	protected MoneyTextField tfvalorTotalFrete;
	@Component("naturezaOperacao")
	protected TextField tfNaturezaOperacao;
	@Component("informacoesAdicionaisFisco")
	protected TextArea tfInfoAdicionaisFisco;
	@Component("informacoesAdicionaisContribuinte")
	protected TextArea tfInfoAdicionaisContribuinte;
	@Component("modalidadeFrete")
	protected Combo cbModalidadeFrete;
	@Component("tipoRecebimento")
	protected Combo cbTipoRecebimento;
	@Component("tipoOperacao")
	protected Combo cbTipoOperacao;
	@Component("idPerfilTransportadora")
	protected PerfilJuridicaLov tfPerfilTransportadora;
	/**
	 * Issuing-company lookup. A selection copies the company's additional taxpayer info into
	 * tfInfoAdicionaisContribuinte, and its object is passed to the product form, which
	 * adicionarProduto refuses to open without it.
	 */
	protected NotaFiscalEmpresaLov tfEmpresa;
	@Component("consumidorFinal")
	protected Combo cbConsumidorFinal;
	@Component("finalidadeNfe")
	protected Combo cbFinalidade;
	@Component("codigoChaveAcessoReferenciada")
	protected TextField tfChaveReferenciada;

	@Component("quantidadeFrete")
	protected IntTextField tfQuantidadeFrete;
	@Component("especieFrete")
	protected TextField tfEspecieFrete;
	@Component("marcaFrete")
	protected TextField tfMarcaFrete;
	@Component("numeroFrete")
	protected TextField tfNumeroFrete;
	@Component("pesoBrutoFrete")
	protected MoneyTextField tfPesoBrutoFrete;
	@Component("pesoLiquidoFrete")
	protected MoneyTextField tfPesoLiquidoFrete;

	/**
	 * Display-only city and state of the taker, set from the Perfil in setObjeto and
	 * preencheCidadeEstado; populaObjeto does not read them back into the note.
	 */
	protected TextField tfCidade;
	protected TextField tfEstado;

	private Botao	btRecalcular;
	private Botao	btVisualizarTx2;
	private Botao	btEdit;
	protected TableBase	tbTransacoes;
	/**
	 * Status-log table, refilled by actionCarregaLogNotaFiscal each time the Logs tab is selected
	 * and after a correction letter is sent.
	 */
	protected TableBase	tbNotaFiscalLog;
	/**
	 * Outer tabs hold the note data and the logs; tabs2 sits inside the data tab with the
	 * products, additional info, transport and correction-letter tabs.
	 */
	protected Tabbed		tabs;

	protected Tabbed         tabs2;
	/**
	 * Products table showing the note's product list; validaCampos requires at least one row, and
	 * a double click opens the selected product in FrameCadastroNotaFiscalProdutoAvulsa.
	 */
	protected TableBase		tableProdutos;
	protected JPanel 		panelProdutos;
	protected Scroll 		scrollProdutos;

	protected JButton 		btAdicionarProduto;
	protected JButton 		btRemoverProduto;
	/**
	 * Correction-letter table, filled by listarCartas with the letters stored for the saved note.
	 */
	protected TableBase tableCarta;
	protected JPanel panelCarta;
	protected Scroll scrollCarta;
	protected JButton btAdicionarCarta;
	protected JButton btRemoverCarta;
	/**
	 * Sends the selected letter. changeState enables it, together with the add and remove letter
	 * buttons, only for a saved note whose status is NFE_AUTORIZADA.
	 */
	protected Botao btEnviarCarta;

	/**
	 * Constructor for a new note; onInit creates the note object when the current one has no id.
	 */
	public FrameCadastroNotaFiscalConsumidorAvulsa(Window pai, boolean modal) {
		super(pai, modal);
	}

	/**
	 * Opens an existing note. setObjeto fills the fields and loads the letters, buscarProdutos
	 * reloads the products by the note id, and changeState(true) then shows the saved note
	 * read-only with Edit enabled. buscarProdutos reads this.nota, so it has to run after
	 * setObjeto.
	 */
	public FrameCadastroNotaFiscalConsumidorAvulsa(Window pai, boolean modal, NotaFiscalConsumidorAvulsa nota) {
		super(pai, modal);
		this.setObjeto(nota);
		this.buscarProdutos();
		changeState(true);
	}

	/**
	 * The meaning of state depends on whether the note is saved. For a note with an id, state true
	 * makes the form read-only and enables Edit, while false opens the editable fields. For an
	 * unsaved note the flag is used as given, so true opens them. The id, number, dates, return
	 * message, access key, batch and the product, ICMS, PIS, COFINS and IPI totals are disabled in
	 * both branches. Example: insertOrUpdate calls changeState(true) after a save, when the note
	 * now has an id, so the form goes read-only.
	 */
	@Override
	public void changeState(boolean state) {
		if (nota != null && nota.getIdNotaFiscalConsumidorAvulsa() != null) {
			if (tfidPerfilTomador != null)
				tfidPerfilTomador.setState(!state);
			if (tfEmpresa != null)
				tfEmpresa.setState(!state);
			tfNaturezaOperacao.setState(!state);
			tfChaveReferenciada.setState(!state);
			tfretorno.setState(false);
			tfIdNotaFiscalConsumidorAvulsa.setState(false);
			tfnumero.setState(false);
			tfdataEmissao.setState(false);
			tfdataCancelamento.setState(false);
			tfdataAutorizacao.setState(false);
			tfmotivoCancelamento.setState(false);
			tfChave.setState(false);
			tfLote.setState(false);
			tfvalorTotalProdutos.setState(false);
			tfvalorTotalDesconto.setState(!state);
			tfvalorTotalFrete.setState(!state);
			tfQuantidadeFrete.setState(!state);
			tfEspecieFrete.setState(!state);
			tfMarcaFrete.setState(!state);
			tfNumeroFrete.setState(!state);
			tfPesoBrutoFrete.setState(!state);
			tfPesoLiquidoFrete.setState(!state);
			tfvalorPagamento.setState(!state);
			cbTipoOperacao.setState(!state);
			cbConsumidorFinal.setState(!state);
			cbFinalidade.setState(!state);
			tfvalorTotalICMS.setState(false);
			tfvalorTotalPIS.setState(false);
			tfvalorTotalCOFINS.setState(false);
			tfvalorTotalIPI.setState(false);
			tfCodigoPais.setState(!state);
			tfInfoAdicionaisFisco.setState(!state);
			tfInfoAdicionaisContribuinte.setState(!state);
			cbModalidadeFrete.setState(!state);
			tfPerfilTransportadora.setState(!state);
			cbTipoRecebimento.setState(!state);
			btSalvar.setEnabled(!state);
			// Skipped while btEdit is still null, that is before initComponents has created the
			// buttons.
			if (btEdit != null) {
				btEdit.setEnabled(state);
				btAdicionarProduto.setEnabled(!state);
				btRemoverProduto.setEnabled(!state);
				tfNfeStatusDescricao.setState(false);

				// The three letter buttons follow NFE_AUTORIZADA whatever the state flag is.
				if (nota.getNfeStatus().equals(NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA)) {
					btAdicionarCarta.setEnabled(true);
					btRemoverCarta.setEnabled(true);
					btEnviarCarta.setEnabled(true);
				} else {
					btAdicionarCarta.setEnabled(false);
					btRemoverCarta.setEnabled(false);
					btEnviarCarta.setEnabled(false);
				}
			}
		} else {
			if (tfidPerfilTomador != null)
				tfidPerfilTomador.setState(state);
			if (tfEmpresa != null)
				tfEmpresa.setState(state);
			tfNaturezaOperacao.setState(state);
			tfChaveReferenciada.setState(state);
			tfretorno.setState(false);
			tfIdNotaFiscalConsumidorAvulsa.setState(false);
			tfnumero.setState(false);
			tfdataEmissao.setState(false);
			tfdataCancelamento.setState(false);
			tfdataAutorizacao.setState(false);
			tfmotivoCancelamento.setState(false);
			tfChave.setState(false);
			tfLote.setState(false);
			tfvalorTotalProdutos.setState(false);
			tfvalorTotalDesconto.setState(state);
			tfvalorTotalFrete.setState(state);
			tfQuantidadeFrete.setState(state);
			tfEspecieFrete.setState(state);
			tfMarcaFrete.setState(state);
			tfNumeroFrete.setState(state);
			tfPesoBrutoFrete.setState(state);
			tfPesoLiquidoFrete.setState(state);
			tfvalorPagamento.setState(state);
			cbTipoOperacao.setState(state);
			cbConsumidorFinal.setState(state);
			cbFinalidade.setState(state);
			tfvalorTotalICMS.setState(false);
			tfvalorTotalPIS.setState(false);
			tfvalorTotalCOFINS.setState(false);
			tfvalorTotalIPI.setState(false);
			tfCodigoPais.setState(state);
			tfInfoAdicionaisFisco.setState(state);
			tfInfoAdicionaisContribuinte.setState(state);
			cbModalidadeFrete.setState(state);
			tfPerfilTransportadora.setState(state);
			cbTipoRecebimento.setState(state);
			btSalvar.setEnabled(state);
			if (btEdit != null) {
				btEdit.setEnabled(!state);
				btAdicionarProduto.setEnabled(state);
				btRemoverProduto.setEnabled(state);
				// An unsaved note has no stored letters, so the letter buttons stay off here.
				btAdicionarCarta.setEnabled(false);
				btRemoverCarta.setEnabled(false);
				btEnviarCarta.setEnabled(false);
				tfNfeStatusDescricao.setState(false);
			}
		}
	}

	public Object newInstanceObject() {
		return new NotaFiscalConsumidorAvulsa();
	}

	@Override
	public Object getObjeto() {
		return this.nota;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.nota = (NotaFiscalConsumidorAvulsa) objeto;
		this.refreshCampos();

		if (nota != null) {
			tfNfeStatusDescricao.setBackground(NotaFiscalConsumidorAvulsa.getCorStatusNotaFiscal(nota.getNfeStatus()));
			tfNfeStatusDescricao.setFont(new Font(tfNfeStatusDescricao.getFont().getFontName(), Font.BOLD, tfNfeStatusDescricao.getFont().getSize()));
			tfNfeStatusDescricao.setText(NotaFiscal.getStatusNotaFiscal(nota.getNfeStatus()));
			tfNfeStatusDescricao.setValue(nota.getNfeStatus());

			// A note past NFE_AGUARDANDO_LIBERACAO_ENVIO gets its save button disabled and passed
			// to unbindActionListenersFromButtom; insertOrUpdate also repeats this status check on
			// its own.
			if (!NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus())) {
				btSalvar.setEnabled(false);
				unbindActionListenersFromButtom(btSalvar);
			}

			tfEmpresa.setObject(nota.getIdNotaFiscalEmpresa());
			tfidPerfilTomador.setObject(nota.getIdPerfilTomador());
			try {
				Perfil perfil = new Perfil();
				perfil.setIdPerfil(nota.getIdPerfilTomador());
				perfil = with().findByPrimaryKey(perfil, Session.getUsuario());
				if (perfil != null && perfil.getIdPerfil() != null) {
					tfCidade.setValue(perfil.get_cidade());
					tfEstado.setValue(perfil.get_estado());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The emission date is opened only for an ATIVA note whose status is awaiting release or
		// send error. Any later changeState call sets this field disabled again, including the one
		// the opening constructor makes right after setObjeto.
		if (nota != null && tfNfeStatusDescricao != null) {
			boolean editable = false;

			if ("ATIVA".equals(nota.getSituacao()) && (NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus()) || NotaFiscalConsumidorAvulsa.NFE_ERRO_ENVIO.equals(nota.getNfeStatus()))) {
				editable = true;
			}

			tfdataEmissao.setState(editable);
		}
	}

	private void actionCarregarTransacoes() {
		tbTransacoes.clear();

		if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
			return;
		}

	}

	public java.awt.Component getComponentFocusInsertState() {
		return tfNfeStatusDescricao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfNfeStatusDescricao;
	}

	public void initComponents() {
		this.initTelaInfo("Detalhes da Nota Fiscal", "Detalhes da Nota Fiscal...", "nfse_40.png");

		tfNfeStatusDescricao = new TextField();
		tfNfeStatusDescricao.setEnabled(false);

		tfIdNotaFiscalConsumidorAvulsa.setPreferredSize(120);
		tfNfeStatusDescricao.setPreferredSize(200);
		tfnumero.setPreferredSize(100);
		tfdataCancelamento.setPreferredSize(150);
		tfdataEmissao.setPreferredSize(150);
		tfdataAutorizacao.setPreferredSize(150);

		tfnumero.setToolTipText("Este é o Número da NF-e gerado pela Prefeitura.");
		tfnumero.setFont(new Font(tfnumero.getFont().getFontName(), Font.BOLD, tfnumero.getFont().getSize()));

		tfretorno.setPreferredSize(120, 35);
		tfretorno.setToolTipText("Dê dois cliques para detalhar a mensagem do retorno.");
		// A double click opens the full return message in a dialog with every literal \delimiter
		// text removed; an empty message opens nothing.
		tfretorno.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (!Validate.isNullOrEmpty(tfretorno.getValue()))
						MessagesDialog.textMessage(FrameCadastroNotaFiscalConsumidorAvulsa.this, "Mensagem de Retorno", tfretorno.getValue().replace("\\delimiter", ""));
				}

			}
		});

		// Tx2 preview is delegated to the static action of the search form, using the current
		// note.
		btVisualizarTx2 = new Botao(this, "Tx2");
		btVisualizarTx2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FramePesquisaNotaFiscalConsumidorAvulsa.actionVisualizarTx2(nota, FrameCadastroNotaFiscalConsumidorAvulsa.this);
			}
		});

		// Edit goes through editarCadastro, which refuses a saved note that is no longer awaiting
		// release.
		btEdit = new Botao(this, "Editar");
		btEdit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				editarCadastro(e);
			}
		});

		// Lookup selections call the fill methods below. Choosing a company replaces the taxpayer
		// info text even if the user had typed something there.
		tfEmpresa = new NotaFiscalEmpresaLov() {
			@Override
			public void eventSelection(Object object) {
				NotaFiscalEmpresa objeto = (NotaFiscalEmpresa) object;
				preencheInfoAdicional(objeto);
			}
		};

		tfCidade = new TextField();
		tfEstado = new TextField();


		tfidPerfilTomador = new PerfilLov() {
			@Override
			public void eventSelection(Object object) {
				Perfil objeto = (Perfil) object;
				preencheCidadeEstado(objeto);
			}
		};
		tfidPerfilTomador.setPreferredSize(400);
		tfCidade.setState(false);
		tfEstado.setState(false);

		Panel geral = new Panel();

		// linha counts the rows of the outer panel: the Identificação panel goes on row 0, the
		// inner tabs on row 1 and Valores on row 2.
		int linha = 0;
		// tfretorno spans rows 4 and 5 through height(2), so the next row used in this panel is 6,
		// and row 3 stays empty.
		Panel pnfse = Panel.withBorderedTitle("Identificação");

		pnfse.add(Label.with("Código:"), label().line(0).col(0));
		pnfse.add(tfIdNotaFiscalConsumidorAvulsa, grid().line(0).col(1).west().fill());

		pnfse.add(Label.bold("Status:"), label().line(0).col(2));
		pnfse.add(tfNfeStatusDescricao, grid().line(0).col(3).west().fill().width(2));
		pnfse.add(Label.bold("Número:"), label().line(0).col(5));
		pnfse.add(tfnumero, grid().line(0).col(6).west().width(3).fill());

		pnfse.add(Label.with("Chave de acesso:"), label().line(1).col(0));
		pnfse.add(tfChave, grid().line(1).col(1).west().fill().width(7));


		pnfse.add(Label.with("Lote:"), label().line(2).col(0));
		pnfse.add(tfLote, grid().line(2).col(1).west().fill());
		pnfse.add(Label.with("Emissão:"), label().line(2).col(2));
		pnfse.add(tfdataEmissao, grid().line(2).col(3).west().fill());
		pnfse.add(Label.with("Autorização:"), label().line(2).col(4));
		pnfse.add(tfdataAutorizacao, grid().line(2).col(5).west().fill());
		pnfse.add(Label.with("Cancelamento:"), label().line(2).col(6));
		pnfse.add(tfdataCancelamento, grid().line(2).col(7).west().fill());

		pnfse.add(Label.with("Msg. Retorno:"), label().line(4).col(0));
		pnfse.add(tfretorno, grid().line(4).col(1).west().width(7).height(2).fill().expandAll());

		pnfse.add(Label.with("Motivo Cancelamento:"), label().line(6).col(0));
		pnfse.add(tfmotivoCancelamento, grid().line(6).col(1).width(5).west().expandHorizontal().fill());

		pnfse.add(Label.with("Operação:*"), label().line(6).col(6));
		pnfse.add(cbTipoOperacao, grid().line(6).col(7).west().fill());



		pnfse.add(Label.with("Natureza Operação:*"), label().line(7).col(0));
		pnfse.add(tfNaturezaOperacao, grid().line(7).col(1).width(5).west().expandHorizontal().fill());

		pnfse.add(Label.with("Consu. Final:"), label().line(7).col(6));
		pnfse.add(cbConsumidorFinal, grid().line(7).col(7).west().fill());

		pnfse.add(Label.with("Tomador:*"), label().line(8).col(0));
		pnfse.add(tfidPerfilTomador, grid().line(8).col(1).width(5).west().expandHorizontal().fill());

		pnfse.add(Label.with("Cód. País:*"), label().line(8).col(6));
		pnfse.add(tfCodigoPais, grid().line(8).col(7).west().fill());

		pnfse.add(Label.with("Cidade:"), label().line(9).col(0));
		pnfse.add(tfCidade, grid().line(9).col(1).width(3).west().expandHorizontal().fill());

		pnfse.add(Label.with("Estado:"), label().line(9).col(4));
		pnfse.add(tfEstado, grid().line(9).col(5).west().fill());

		pnfse.add(Label.with("Finalidade:"), label().line(9).col(6));
		pnfse.add(cbFinalidade, grid().line(9).col(7).west().fill());

		pnfse.add(Label.with("Empresa:*"), label().line(10).col(0));
		pnfse.add(tfEmpresa, grid().line(10).col(1).width(7).west().expandHorizontal().fill());

		pnfse.add(Label.with("Chave referenciada:"), label().line(11).col(0));
		pnfse.add(tfChaveReferenciada, grid().line(11).col(1).west().fill().width(7));
		geral.add(pnfse, grid().line(linha++).col(0).expandAll().fill());


		// Aba Produtos ------------------------------------

		ArrayList<CellConfig> columnsProd = new ArrayList<>(0);
		// The second argument of each CellConfig names the product property shown in that column,
		// and these match the getters summed in calculaTotais and listarProdutos.
		columnsProd.add(new CellConfig("Nr.", "$nr", 40));
		columnsProd.add(new CellConfig("Descrição", "descricao", 280));
		columnsProd.add(new CellConfig("NCM", "codigoNCM", 100));
		columnsProd.add(new CellConfig("CEST", "codigoCEST", 100));
		columnsProd.add(new CellConfig("CFOP", "codigoCFOP", 100));
		columnsProd.add(new CellConfig("Un.", "unidadeComercial", 80));
		columnsProd.add(new CellConfig("Qtde.", "quantidadeComercial", 80));
		columnsProd.add(new CellConfig("Val. Un.", "valorUnitarioTributavel", 80));
		columnsProd.add(new CellConfig("Val. Tot.", "valorTotal", 100));
		columnsProd.add(new CellConfig("Val. ICMS", "valorICMS", 100));
		columnsProd.add(new CellConfig("Val. PIS", "valorPIS", 100));
		columnsProd.add(new CellConfig("Val. COFINS", "valorCOFINS", 100));
		columnsProd.add(new CellConfig("Val. IPI", "valorIPI", 100));

		tableProdutos = new TableSearch(columnsProd, true);
		tableProdutos.setAutoresizeOff();

		tableProdutos.addMouse2Click(new IChangeSelection() {

			@Override
			public void onChangeSelection() {
				actionEditProduto();
			}
		});

		Scroll scrollProd = new Scroll(tableProdutos);
		scrollProd.setPreferredSize(570, 120);

		// Add and remove call adicionarProduto and removerProduto. changeState enables them only
		// while the form is editable, and actionEditProduto passes the add button's enabled flag
		// on to the product form.
		btAdicionarProduto = new Botao(this, "",  "adicionar_20.png");
		btAdicionarProduto.addActionListener(e -> adicionarProduto());
		btRemoverProduto = new Botao(this, "", "remover_20.png");
		btRemoverProduto.addActionListener(e -> removerProduto());

		Panel pnProd = new Panel();
		pnProd.add(scrollProd, grid().line(0).col(0).west().width(2).fill().expandAll());
		pnProd.add(btAdicionarProduto, grid().line(1).col(0).west());
		pnProd.add(btRemoverProduto, grid().line(1).col(1).west());

		Panel pnfse2 = new Panel();
		pnfse2.add(pnProd, grid().line(0).col(0).west().fill().expandHorizontal().width(5));
		pnfse2.add(new Panel(), grid().line(1).col(3).west().fill().expandHorizontal());

		Panel info = new Panel();

		tfInfoAdicionaisFisco.setPreferredSize(200,60);
		tfInfoAdicionaisContribuinte.setPreferredSize(200,60);

		info.add(Label.with("Inf. Adicionais Fisco:"), label().line(0).col(0));
		info.add(tfInfoAdicionaisFisco ,grid().line(0).col(1).width(7).west().expandHorizontal().fill());

		info.add(Label.with("Inf. Adicionais Contribuinte:"), label().line(2).col(0));
		info.add(tfInfoAdicionaisContribuinte,grid().line(2).col(1).width(7).west().expandHorizontal().fill());

		Panel transporte = new Panel();
		// Combo items are written as key,label pairs separated by semicolons. The first item here
		// has an empty key, which stands for no choice.
		cbModalidadeFrete.setItens(",--Selecione uma Opção-;0,0 - Contratação do Frete por conta do Remetente (CIF);1,1 - Contratação do Frete por conta do Destinatário (FOB);2,2 - Contratação do Frete por conta de Terceiros;3,3 - Transporte Próprio por conta do Remetente;4,4 - Transporte Próprio por conta do Destinatário;9,9 - Sem Ocorrência de Transporte");

		tfvalorTotalFrete.setPreferredSize(120);
		tfNumeroFrete.setPreferredSize(120);
		tfMarcaFrete.setPreferredSize(120);
		tfPesoBrutoFrete.setPreferredSize(120);
		tfEspecieFrete.setPreferredSize(120);
		tfPesoLiquidoFrete.setPreferredSize(120);


		transporte.add(Label.with("Modalidade frete:"), label().line(0).col(0));
		transporte.add(cbModalidadeFrete, grid().line(0).col(1).width(6).west().fill());
		transporte.add(Label.with("Quantidade:"), label().line(0).col(7));
		transporte.add(tfQuantidadeFrete, grid().line(0).col(8).width(1).west().expandHorizontal().fill());

		transporte.add(Label.with("Perfil Transportadora:"), label().line(2).col(0));
		transporte.add(tfPerfilTransportadora,grid().line(2).col(1).width(6).west().expandHorizontal().fill());
		transporte.add(Label.with("Valor do Frete:"), label().line(2).col(7));
		transporte.add(tfvalorTotalFrete, grid().line(2).col(8).width(1).west().expandHorizontal().fill());

		transporte.add(Label.with("Peso Líquido(kg):"), label().line(3).col(0));
		transporte.add(tfPesoLiquidoFrete, grid().line(3).col(1).width(1).west());
		transporte.add(Label.with("Numero:"), label().line(3).col(2));
		transporte.add(tfNumeroFrete, grid().line(3).col(3).width(1).west());
		transporte.add(Label.with("Marca:"), label().line(3).col(4));
		transporte.add(tfMarcaFrete, grid().line(3).col(5).width(1).west());

		transporte.add(Label.with("Peso Bruto(kg):"), label().line(4).col(0));
		transporte.add(tfPesoBrutoFrete, grid().line(4).col(1).width(1).west());
		transporte.add(Label.with("Espécie:"), label().line(4).col(2));
		transporte.add(tfEspecieFrete, grid().line(4).col(3).width(1).west());

		//Aba carta correcao

		ArrayList<CellConfig> columnsCarta = new ArrayList<>(0);
		// numeroProtocolo and mensagemRetorno, shown here, decide whether a letter can still be
		// removed (no protocol) or sent (neither field set).
		columnsCarta.add(new CellConfig("Nr.", "$nr", 40));
		columnsCarta.add(new CellConfig("Data", "dataRegistro", 100));
		columnsCarta.add(new CellConfig("Texto", "texto", 300));
		columnsCarta.add(new CellConfig("Num. Protocolo", "numeroProtocolo", 150));
		columnsCarta.add(new CellConfig("Dt. Protocolo", "dataProtocolo", 100));
		columnsCarta.add(new CellConfig("Seq.", "sequencia", 60));
		columnsCarta.add(new CellConfig("Retorno", "mensagemRetorno", 300));

		tableCarta = new TableSearch(columnsCarta, true);
		tableCarta.setAutoresizeOff();
		tableCarta.isSingleSelection();

		Scroll scrollCarta = new Scroll(tableCarta);
		scrollCarta.setPreferredSize(570, 120);

		// Add asks for the letter text, remove drops a letter with no protocol, and send transmits
		// the selected letter.
		btAdicionarCarta = new Botao(this, "", "adicionar_20.png");
		btAdicionarCarta.addActionListener(e -> adicionarCarta());
		btRemoverCarta = new Botao(this, "", "remover_20.png");
		btRemoverCarta.addActionListener(e -> removerCarta());
		btEnviarCarta = new Botao(this, "Enviar Carta", "");
		btEnviarCarta.addActionListener(e -> actionEnviarCarta());


		Panel pnCarta = new Panel();
		pnCarta.add(scrollCarta, grid().line(0).col(0).west().width(4).fill().expandAll());
		pnCarta.add(btAdicionarCarta, grid().line(1).col(1).west());
		pnCarta.add(btRemoverCarta, grid().line(1).col(2).west());
		pnCarta.add(btEnviarCarta, grid().line(1).col(3).west());

		Panel pncarta = new Panel();
		pncarta.add(pnCarta, grid().line(0).col(0).west().fill().expandHorizontal().width(5));
		pncarta.add(new Panel(), grid().line(1).col(3).west().fill().expandHorizontal());


		tabs2 = new Tabbed();
		tabs2.addTab("Produtos", pnfse2);
		tabs2.addTab("Info. Adicionais", info);
		tabs2.addTab("Transporte", transporte);
		tabs2.addTab("Carta de Correção", pncarta);
		geral.add(tabs2,grid().line(linha).col(0).expandAll().fill());


		linha++;

		Panel pnfse3 = Panel.withBorderedTitle("Valores");

		tfvalorTotalProdutos.setPreferredSize(75);
		tfvalorTotalDesconto.setPreferredSize(75);
		tfvalorPagamento.setPreferredSize(75);
		tfvalorTotalIPI.setPreferredSize(75);

		// validaCampos compares cbTipoRecebimento with the empty first key to demand a choice, and
		// with key 90 for return and adjustment notes. cbTipoOperacao key 0 selects the entry CFOP
		// rules, cbConsumidorFinal key 0 requires a taker CNPJ, and cbFinalidade keys 2, 3 and 4
		// require a referenced key.
		cbTipoRecebimento.setItens(",--Selecione uma Opção-;01,01 - Dinheiro;02,02 - Cheque;03,03 - Cartão de Crédito;04,04 - Cartão de Débito;05,05 - Crédito Loja;10,10 - Vale Alimentação;11,11 - Vale Refeição;12,12 - Vale Presente;13,13 - Vale Combustível;14,14 - Duplicata Mercantil;15,15 - Boleto Bancário;90,90 - Sem pagamento;99,99 - Outros");
		cbTipoOperacao.setItens("1,Saída;0,Entrada");
		cbConsumidorFinal.setItens("1,Sim;0,Não");
		cbFinalidade.setItens("1,NF-e normal;2,NF-e complementar;3,NF-e de ajuste;4,Devolução");

		// Leaving the discount or freight field recomputes the paid value with atualizaValorPago.
		tfvalorTotalDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e){
				atualizaValorPago();
			}
		});

		tfvalorTotalFrete.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e){
				atualizaValorPago();
			}
		});

		tfvalorTotalCOFINS.setPreferredSize(75);

		pnfse3.add(Label.with("Valor Produtos:"), label().line(0).col(0));
		pnfse3.add(tfvalorTotalProdutos, grid().line(0).col(1).west().fill());
		pnfse3.add(Label.with("Valor Pago:"), label().line(0).col(2));
		pnfse3.add(tfvalorPagamento, grid().line(0).col(3).west().fill());

		pnfse3.add(Label.with("Forma Pagto:*"), label().line(0).col(4));
		pnfse3.add(cbTipoRecebimento, grid().line(0).col(5).west().fill().width(4));

		pnfse3.add(Label.with("Valor ICMS:"), label().line(1).col(0));
		pnfse3.add(tfvalorTotalICMS, grid().line(1).col(1).west().fill());
		pnfse3.add(Label.with("Valor PIS:"), label().line(1).col(2));
		pnfse3.add(tfvalorTotalPIS, grid().line(1).col(3).west().fill());
		pnfse3.add(Label.with("Valor COFINS:"), label().line(1).col(4));
		pnfse3.add(tfvalorTotalCOFINS, grid().line(1).col(5).west().fill());
		pnfse3.add(Label.with("Valor IPI:"), label().line(1).col(6));
		pnfse3.add(tfvalorTotalIPI, grid().line(1).col(7).west().fill());
		pnfse3.add(new Panel(), grid().line(1).col(90).west().fill().expandHorizontal());
		geral.add(pnfse3, grid().line(linha++).col(0).expandAll().fill());

		ArrayList<CellConfig> columns = new ArrayList<>(0);
		columns.clear();
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Data", "dataRegistro", 100));
		columns.add(new CellConfig("Descrição", "descricao", 200));
		columns.add(new CellConfig("Operação", "operacao", 100));
		columns.add(new CellConfig("Status Anterior", "nfeStatusAnterior", 100));
		columns.add(new CellConfig("Novo Status", "nfeStatusNovo", 100));
		columns.add(new CellConfig("Msg. Retorno", "mensagemRetorno", 500));


		// The status and operation columns use NotaFiscalStatusCellRenderer and the date column
		// uses a dd/MM/yyyy HH:mm renderer; a double click shows the selected entry's return
		// message in a dialog.
		tbNotaFiscalLog = new TableBase(columns, true);
		tbNotaFiscalLog.setAutoresizeOff();
		tbNotaFiscalLog.getColumn("Status Anterior").setCellRenderer(new NotaFiscalStatusCellRenderer());
		tbNotaFiscalLog.getColumn("Novo Status").setCellRenderer(new NotaFiscalStatusCellRenderer());
		tbNotaFiscalLog.getColumn("Operação").setCellRenderer(new NotaFiscalStatusCellRenderer());
		tbNotaFiscalLog.getColumn("Data").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));


		tbNotaFiscalLog.addMouse2Click(new IChangeSelection() {

			@Override
			public void onChangeSelection() {
				NotaFiscalConsumidorAvulsaLog log = (NotaFiscalConsumidorAvulsaLog) tbNotaFiscalLog.getOnlySelectedItem();
				MessagesDialog.textMessage(FrameCadastroNotaFiscalConsumidorAvulsa.this, "Msg retorno", log.getMensagemRetorno(), new Dimension(300, 200));
			}
		});

		Scroll scroll1 = new Scroll(tbNotaFiscalLog);
		scroll1.setPreferredSize(550, 100);

		//------- Aba de Logs

		Panel plogs = new Panel();
		plogs.add(scroll1, grid().line(0).col(0).west().fill().expandAll());


		tabs = new Tabbed();
		tabs.addTab("Dados da NF-e", geral);
		tabs.addTab("Logs", plogs);

		// Logs are loaded lazily: each time the Logs tab becomes selected, the table is cleared
		// and read again from storage.
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if ("Logs".equals(tabs.getTitleAt(tabs.getSelectedIndex()))) {
					actionCarregaLogNotaFiscal();
				}
			}
		});


		panelCenter.add(tabs);
		this.setResizable(false);
		// The south bar is emptied and refilled so that it shows save, Tx2, Edit, cancel and back,
		// in that order.
		panelSouth.removeAll();

		panelSouth.add(btSalvar);
		panelSouth.add(btVisualizarTx2);
		panelSouth.add(btEdit);
		btEditar.setVisible(true);
		panelSouth.add(btCancel);
		panelSouth.add(btVoltar);
	}

	/**
	 * Reads the saved note's log entries, newest first by nfcal.data_registro, and hands them to
	 * the table through SwingUtilities.invokeLater. For an unsaved note the table is left empty; a
	 * query failure is only printed and also leaves the table empty.
	 */
	protected void actionCarregaLogNotaFiscal() {
		tbNotaFiscalLog.clear();

		if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
			return;
		}

		try {
			NotaFiscalConsumidorAvulsaLog l = new NotaFiscalConsumidorAvulsaLog();
			l.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa());
			final ArrayList<NotaFiscalConsumidorAvulsaLog> logs = with().findByOthersFields(l, Session.getUsuario(), null, "nfcal.data_registro desc", null);

			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					tbNotaFiscalLog.setDados(logs);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paid value is the products total minus the discount, plus freight, plus IPI, each step going
	 * through FinanceiroUtil with 2 as the last argument and written to tfvalorPagamento. Example:
	 * products 100.00, discount 10.00, freight 5.00 and IPI 3.00 give 90.00, then 95.00, then
	 * 98.00. It starts from tfvalorTotalProdutos, so that field must already be filled by
	 * calculaTotais or listarProdutos.
	 */
	public void atualizaValorPago(){
		Double valor = 0.0;

		valor = tfvalorTotalProdutos.getValue();

		if (tfvalorPagamento != null && tfvalorTotalDesconto != null) {
			valor = FinanceiroUtil.subtrai(valor,tfvalorTotalDesconto.getValue(), 2);
			tfvalorPagamento.setValue(valor);
		}

		if (tfvalorPagamento != null && tfvalorTotalFrete != null) {
			valor = FinanceiroUtil.soma(valor,tfvalorTotalFrete.getValue(), 2);
			tfvalorPagamento.setValue(valor);
		}

		if (tfvalorPagamento != null && tfvalorTotalIPI != null){
			valor = FinanceiroUtil.soma(valor,tfvalorTotalIPI.getValue(), 2);
			tfvalorPagamento.setValue(valor);
		}

	}

	// Controle de estados da tela
	@Override
	public boolean editarCadastro(ActionEvent ae) {

		// A saved note may be edited only while in NFE_AGUARDANDO_LIBERACAO_ENVIO; an unsaved
		// note, or a saved one in that status, goes on to the superclass handling.
		if (nota.getIdNotaFiscalConsumidorAvulsa() != null && !NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus())) {
			MessagesDialog.informMessage(this, "Somente nota com situação 'Aguardando Liberação para Envio' ou 'Aguardando Envio' Podem ser alteradas");
			return false;
		}

		return super.editarCadastro(ae);
	}


	/**
	 * Asks for the letter text. An empty answer returns silently and anything under 15 characters
	 * gets an error, so 14 characters are refused and 15 are accepted. The new letter's sequence
	 * is the count of letters already stored for the note plus one: with two stored letters it
	 * gets 3. A storage failure is shown, and listarCartas runs in every case once the text checks
	 * pass.
	 */
	public void adicionarCarta(){
		String texto = MessagesDialog.inpuTextMessage(this, "Carta de Correção", "Informe o texto da carta de correção", new Dimension(700, 250));

		if(texto.isEmpty()){
			return;
		}

		if (texto.length() < 15) {
			MessagesDialog.errorMessage(this, "O texto de correção deve conter no mínimo 15 caracteres ");
			return;
		}

		NotaFiscalConsumidorCartaCorrecao carta = new NotaFiscalConsumidorCartaCorrecao();

		try{
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

			carta.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa());
			carta.setTexto(texto);
			carta.setDadosBasicos(Session.getUsuario(), true);
			carta.setDataRegistro(new Timestamp(Calendar.getInstance().getTimeInMillis()));

			NotaFiscalConsumidorCartaCorrecao c = new NotaFiscalConsumidorCartaCorrecao();

			c.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa());
			ArrayList<NotaFiscalConsumidorCartaCorrecao> cartas = (ArrayList<NotaFiscalConsumidorCartaCorrecao>) om.findByOthersFields(c, Session.getUsuario());

			carta.setSequencia(cartas.size() + 1);

			om.insert(carta, Session.getUsuario());

		}catch(Exception e){
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

		listarCartas();
	}

	/**
	 * Removes the selected letter only when it has no protocol number, and only after a
	 * confirmation. A delete failure is only printed, and the table is read again either way.
	 */
	public void removerCarta(){
		NotaFiscalConsumidorCartaCorrecao carta = (NotaFiscalConsumidorCartaCorrecao) tableCarta.getOnlySelectedItem();

		if (carta == null || carta.getIdNotaFiscalConsumidorCartaCorrecao() == null) {
			return;
		}
		if(carta.getNumeroProtocolo() != null){
			MessagesDialog.errorMessage("Somente cartas de correção sem numero de protocolo podem ser removidas" );
			return;
		}

		if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja remover esta carta de correção?")) {
			return;
		}

		try{
			with().delete(carta, Session.getUsuario());
		}catch(Exception e){
			e.printStackTrace();
		}
		listarCartas();

	}

	public void preencheInfoAdicional(NotaFiscalEmpresa empresa){
		// Preenche info. adicionais do contribuinte com as da empresa selecionada.
		if(empresa != null && !Validate.isNullOrEmpty(empresa.getInformacoesAdicionaisContribuinte())){
			tfInfoAdicionaisContribuinte.setValue(empresa.getInformacoesAdicionaisContribuinte());
		}else{
			// Also reached with a null company; the field is cleared, losing any text typed
			// before.
			tfInfoAdicionaisContribuinte.setValue("");
		}
	}

	/**
	 * Both values are shown only when the profile has both a city and a state; if either is empty,
	 * both fields are cleared.
	 */
	public void preencheCidadeEstado(Perfil perfil){
		if(perfil != null && !Validate.isNullOrEmpty(perfil.get_cidade()) && !Validate.isNullOrEmpty(perfil.get_estado())){
			tfCidade.setValue(perfil.get_cidade());
			tfEstado.setValue(perfil.get_estado());
		}else{
			tfCidade.setValue("");
			tfEstado.setValue("");
		}
	}

	/**
	 * Sends the selected correction letter of a saved note after a confirmation. The Loader's
	 * executaAtividade reads the selection again, refuses a letter that already has a return
	 * message or protocol number, transmits it with transmitirCarta and records a log entry.
	 * finish then reloads the letters and the logs, and cancelling is turned off.
	 */
	protected void actionEnviarCarta() {
		final NotaFiscalConsumidorCartaCorrecao carta = (NotaFiscalConsumidorCartaCorrecao) tableCarta.getOnlySelectedItem();
		if (carta == null || carta.getIdNotaFiscalConsumidorCartaCorrecao() == null) {
			MessagesDialog.errorMessage(this, "Nenhuma carta selecionada");
			return;
		}

		if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
			MessagesDialog.errorMessage(this, "Nota n\u00e3o encontrada");
			return;
		}

		if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja enviar a Carta de Correção selecionada? ")) {
			return;
		}

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					NotaFiscalConsumidorCartaCorrecao carta = (NotaFiscalConsumidorCartaCorrecao) tableCarta.getOnlySelectedItem();
					// The one-send rule is checked here, inside the task, after the user has
					// already confirmed.
					if (carta.getMensagemRetorno() != null || carta.getNumeroProtocolo() != null) {
						MessagesDialog.errorMessage(FrameCadastroNotaFiscalConsumidorAvulsa.this, "A Carta de Correção só poderá ser enviada uma única vez");
						return;
					}

					String retorno = with(NotaFiscalConsumidorAvulsaManager.class).transmitirCarta(nota, carta, Session.getUsuario());

					// The log entry stores the transmit result as its return message and the
					// note's current status as both the old and the new status.
					with(NotaFiscalConsumidorAvulsaManager.class).registrarLog(nota, "Envio de Carta de Correção", "Envio de Carta de Correção", retorno, nota.getNfeStatus(), nota.getNfeStatus(), Session.getUsuario(), null);

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroNotaFiscalConsumidorAvulsa.this, e);
				}
			}

			@Override
			public void finish() {
				listarCartas();
				actionCarregaLogNotaFiscal();
			}
		};

		loader.permiteCancelar(false);
		loader.execute();
	}



	/**
	 * Checks the form in a fixed order and stops at the first failure with a message. The order
	 * is: required fields, at least one product and a payment method, then the reloaded taker and
	 * company, the CFOP rules for each product, a CNPJ for non-final consumers, and the
	 * referenced-key and payment rules for finalidade 2, 3 and 4. The superclass checks run last.
	 */
	@Override
	protected boolean validaCampos() {

		if("".equals(tfNaturezaOperacao.getValue())){
			MessagesDialog.errorMessage(this, "Informe a Natureza da Operação");
			return false;
		}

		if(tfidPerfilTomador.getValue() == null){
			MessagesDialog.errorMessage(this, "Informe o Perfil do Tomador");
			return false;
		}
		if(tfEmpresa.getValue() == null){
			MessagesDialog.errorMessage(this, "Informe a empresa emissora da NF-e");
			return false;
		}

		if("".equals(tfCodigoPais.getValue())){
			MessagesDialog.errorMessage(this, "Informe o Código do País");
			return false;
		}

		if(tableProdutos.isEmpty()){
			MessagesDialog.errorMessage(this, "É necessário vincular ao menos um Produto para cadastrar a NF-e");
			return false;
		}

		if("".equals(cbTipoRecebimento.getValue())){
			MessagesDialog.errorMessage(this, "É necessário informar a forma de pagamento");
			return false;
		}



		//Regras para emissão da NF-e


		Perfil tomador = new Perfil();
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();

		try {
			tomador.setIdPerfil(tfidPerfilTomador.getObject().getIdPerfil());
			empresa.setIdNotaFiscalEmpresa(tfEmpresa.getObject().getIdNotaFiscalEmpresa());

			// The taker and the company are reloaded by primary key so the UF and CNPJ rules below
			// use stored data. A lookup exception shows the error and returns false.
			tomador = with().findByOnlyPrimaryKey(tomador, Session.getUsuario());
			empresa = with().findByOnlyPrimaryKey(empresa, Session.getUsuario());

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}

		// If either primary-key lookup finds no row, validation stops here.
		if (tomador== null || empresa == null) {
			MessagesDialog.errorMessage(this, "Perfil do tomador ou Empresa n\u00e3o encontrados");
			return false;
		}

		// Regras  que validam o cfop em relação a oper. de entrada e saida
		// Se for oper. saida precisa obedecer regras 5,6,7

		//Entrada, começa com 1 ou 2
		if(cbTipoOperacao.getValue().equals("0")){

			// Entry note: every product CFOP must be four digits starting with 1 or 2. A CFOP
			// starting with 1 requires the taker's get_uf to equal the company's get_UFEstado, and
			// one starting with 2 requires them to differ. Example: company and taker in the same
			// UF with CFOP 2102 is rejected.
			for (NotaFiscalProdutoAvulsa prod : nota.getProdutos()) {

				if(prod.getCodigoCFOP().matches("[0-9]{4}") == false){
					MessagesDialog.errorMessage(this,"Algum dos produtos foi cadastrado com CFOP incorreto. Validos apenas 4 dígitos numéricos");
					return false;
				}

				if(!prod.getCodigoCFOP().startsWith("1") && !prod.getCodigoCFOP().startsWith("2")){
					MessagesDialog.errorMessage(this,"Somente Produtos com CFOP com início '1' e '2' podem ser utilizados para nota com Operação de Entrada");
					return false;
				}

				if(prod.getCodigoCFOP().startsWith("1")){
					if(!(empresa.get_UFEstado().equals(tomador.get_uf()))){
						MessagesDialog.errorMessage(this,"Produtos com CFOP com início '1' devem ser de Tomador com mesmo estado do Emitente(" + empresa.get_UFEstado() + "-" + tomador.get_uf() + ")" );
						return false;
					}
				}

				if(prod.getCodigoCFOP().startsWith("2")){
					if(empresa.get_UFEstado().equals(tomador.get_uf())){
						MessagesDialog.errorMessage(this,"Produtos com CFOP com início '2' devem ser de Tomador com estado diferente do Emitente(" + empresa.get_UFEstado() + "-" + tomador.get_uf() + ")" );
						return false;
					}
				}

			}


		}

		//Saida, começa com 5 ou 6 ou 7
		else{
			// Exit note (any operation key other than 0): the CFOP must be four digits starting
			// with 5, 6 or 7. A 5 needs the same UF, a 6 needs a different UF, and a 7 needs a
			// country code other than 1058, the value onInit fills in. Example: CFOP 5102 with a
			// taker UF different from the company's is rejected, while 6102 passes.
			for (NotaFiscalProdutoAvulsa prod : nota.getProdutos()) {

				if(prod.getCodigoCFOP().matches("[0-9]{4}") == false){
					MessagesDialog.errorMessage(this,"Algum dos produtos foi cadastrado com CFOP incorreto. Validos apenas 4 dígitos numéricos");
					return false;
				}

				if(!prod.getCodigoCFOP().startsWith("5") && !prod.getCodigoCFOP().startsWith("6") && !prod.getCodigoCFOP().startsWith("7")){
					MessagesDialog.errorMessage(this,"Somente Produtos com CFOP com início "
							+ "'5', '6' e '7' podem ser utilizados para nota com Operação de Saída");
					return false;
				}

				if(prod.getCodigoCFOP().startsWith("5")){
					if(!(empresa.get_UFEstado().equals(tomador.get_uf()))){
						MessagesDialog.errorMessage(this,"Produtos com CFOP com início '5' devem ser de Tomador com mesmo estado do Emitente(" + empresa.get_UFEstado() + "-" + tomador.get_uf() + ")" );
						return false;
					}
				}

				if(prod.getCodigoCFOP().startsWith("6")){
					if(empresa.get_UFEstado().equals(tomador.get_uf())){
						MessagesDialog.errorMessage(this,"Produtos com CFOP com início '6' devem ser de Tomador com estado diferente do Emitente(" + empresa.get_UFEstado() + "-" + tomador.get_uf() + ")" );
						return false;
					}
				}

				if(prod.getCodigoCFOP().startsWith("7")){
					if(tfCodigoPais.getValue().equals("1058")){
						MessagesDialog.errorMessage(this,"Produtos com CFOP com início '7' devem ser de Tomador com país diferente do Emitente");
						return false;
					}
				}

			}

		}

		// A note not for a final consumer (key 0) needs a taker with a CNPJ on record.
		if(cbConsumidorFinal.getValue().equals("0") && Validate.isNullOrEmpty(tomador.getCnpj())){
			MessagesDialog.errorMessage(this, "Se a nota não for para consumidor final, o Perfil do Tomador precisa ter CNPJ cadastrado");
			return false;
		}


		// Return (4), adjustment (3) and complementary (2) notes all need a referenced key. Only
		// return and adjustment are also tied to payment method 90 and to a paid value that is not
		// above zero.
		if(cbFinalidade.getValue().equals("4") && Validate.isNullOrEmpty(tfChaveReferenciada.getValue())){
			MessagesDialog.errorMessage(this, "Se a Finalidade da nota for Devolução, é necessário preencher o campo Chave Referenciada (nota original da mercadoria)");
			return false;
		}

		if(cbFinalidade.getValue().equals("3") && Validate.isNullOrEmpty(tfChaveReferenciada.getValue())){
			MessagesDialog.errorMessage(this, "Se a Finalidade da nota for NFe de Ajuste, é necessário preencher o campo Chave Referenciada (nota original)");
			return false;
		}

		if(cbFinalidade.getValue().equals("2") && Validate.isNullOrEmpty(tfChaveReferenciada.getValue())){
			MessagesDialog.errorMessage(this, "Se a Finalidade da nota for NFe complementar, é necessário preencher o campo Chave Referenciada (nota original da mercadoria que se deseja devolver)");
			return false;
		}

		if(cbFinalidade.getValue().equals("4") && !cbTipoRecebimento.getValue().equals("90")){
			MessagesDialog.errorMessage(this, "Se a Finalidade da nota for Devolução, a Forma de Pagamento precisa ser: 90-Sem pagamento");
			return false;
		}

		if(cbFinalidade.getValue().equals("3") && !cbTipoRecebimento.getValue().equals("90")){
			MessagesDialog.errorMessage(this, "Se a Finalidade da nota for NFe de Ajuste, a Forma de Pagamento precisa ser: 90-Sem pagamento");
			return false;
		}

		if(cbFinalidade.getValue().equals("4") && 0.0 < tfvalorPagamento.getValue()){
			MessagesDialog.errorMessage(this, "Se a Finalidade da nota for Devolução, o Valor do Pagamento deve estar zerado");
			return false;
		}

		if(cbFinalidade.getValue().equals("3") && 0.0 < tfvalorPagamento.getValue()){
			MessagesDialog.errorMessage(this, "Se a Finalidade da nota for NFe de Ajuste, o Valor do Pagamento deve estar zerado");
			return false;
		}
		// Reached only when every rule above has passed.
		return super.validaCampos();
	}



	/**
	 * Copies the form into the note first, so the status check reads the note as filled from the
	 * form, and only a note in NFE_AGUARDANDO_LIBERACAO_ENVIO is saved. salvarNotaAvulsa returns
	 * the stored note: its id is shown, and because the note now has an id, changeState(true)
	 * switches the form to read-only. A save exception is shown and the method returns false,
	 * leaving the form as it was.
	 */
	public boolean insertOrUpdate() {

		nota = (NotaFiscalConsumidorAvulsa) populaObjeto(nota);

		if (!NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus())) {
			MessagesDialog.informMessage(this, "Somente NF-e com o status 'Aguardando Envio' podem ser editadas.");
			return false;
		}

		if (!validaCampos()) {
			return false;
		}

		try {
			NotaFiscalConsumidorAvulsaManager om = FacadeFactoryLocal.newInstance(NotaFiscalConsumidorAvulsaManager.class);
			nota = om.salvarNotaAvulsa(nota, Session.getUsuario());

			tfIdNotaFiscalConsumidorAvulsa.setValue(nota.getIdNotaFiscalConsumidorAvulsa());
			MessagesDialog.successMessage(this, "Dados da NF-e salvos com sucesso.");
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}

		changeState(true);
		return true;
	}

	/**
	 * Opens the selected product in its form. It passes the selected company and the add button's
	 * enabled flag, which changeState ties to whether this form is editable.
	 */
	protected void actionEditProduto() {
		if (tableProdutos.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione um Produto.");
			return;
		}

		FrameCadastroNotaFiscalProdutoAvulsa frame = new FrameCadastroNotaFiscalProdutoAvulsa(FrameCadastroNotaFiscalConsumidorAvulsa.this, (NotaFiscalProdutoAvulsa) tableProdutos.getOnlySelectedItem(), false, btAdicionarProduto.isEnabled(), tfEmpresa.getObject());

		GuiSecurity.show(FrameCadastroNotaFiscalConsumidorAvulsa.this, frame);

	}

	/**
	 * Lookup ids are copied only when the lookup has a selection; without one, the note keeps the
	 * id it had. The superclass then fills in the remaining fields.
	 */
	@Override
	public Object populaObjeto(Object obj) {

		NotaFiscalConsumidorAvulsa nota = (NotaFiscalConsumidorAvulsa) obj;

		if (tfEmpresa != null && tfEmpresa.getObject()!=null){
			nota.setIdNotaFiscalEmpresa(tfEmpresa.getObject().getIdNotaFiscalEmpresa());
		}
		if (tfidPerfilTomador!= null && tfidPerfilTomador.getObject()!=null){
			nota.setIdPerfilTomador(tfidPerfilTomador.getObject().getIdPerfil());
		}
		nota = (NotaFiscalConsumidorAvulsa) super.populaObjeto(nota);
		// valorTotalNFE is copied from valorTotalProdutos after super.populaObjeto has written
		// the form values into the object.
		nota.setValorTotalNFE(nota.getValorTotalProdutos());
		return nota;
	}


	/**
	 * For a saved note the status checks run first. A company must then be selected, because the
	 * product form receives it. After the product form is set up through FrameConfig,
	 * calculaTotais and atualizaValorPago refresh the value fields.
	 */
	public void adicionarProduto() {

		if(nota != null && nota.getIdNotaFiscalConsumidorAvulsa() != null){
			if (!NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus()) && !NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals(nota.getSituacao())) {
				MessagesDialog.informMessage(this, "Somente nota com situação 'AGUARDANDO LIBERAÇÃO ENVIO' ou 'AGUARDANDO ENVIO' Podem ser alteradas");
				return;
			}

		}


		if (tfEmpresa != null && tfEmpresa.getObject()!= null){
			FrameCadastroNotaFiscalProdutoAvulsa fc = new FrameCadastroNotaFiscalProdutoAvulsa(this, true, tfEmpresa.getObject());
			new FrameConfig(this, fc);
			calculaTotais();
			atualizaValorPago();
		}else {
			MessagesDialog.informMessage(this, "Para adicionar algum produto, antes selecione qual será a Empresa emitente da NFe");
		}

	}

	/**
	 * Adds a product to the note's list. For an unsaved note the product stays in memory until
	 * salvarNotaAvulsa. For a saved note it is linked to the note id, inserted at once and the
	 * totals recomputed; if the insert fails, the product is taken back out of the list and the
	 * error is shown. The table is refreshed from the list in every case, but atualizaValorPago is
	 * not called here.
	 */
	public void addProduto(NotaFiscalProdutoAvulsa prod) {

		nota.getProdutos().add(prod);

		if (nota.getIdNotaFiscalConsumidorAvulsa() != null) {
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				prod.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa());
				prod.setDadosBasicos(Session.getUsuario(), true);
				om.insert(prod, Session.getUsuario());
				calculaTotais();
			} catch (Exception e) {
				e.printStackTrace();
				nota.getProdutos().remove(prod);
				MessagesDialog.showException(this, e);
			}

		}
		tableProdutos.setDados(nota.getProdutos());
		tableProdutos.updateUI();

	}

	/**
	 * Recomputes the totals from the note's stored products, falling back to the in-memory list
	 * when storage returns none; an unsaved note is queried with -999 as its id. The paid field
	 * gets products plus IPI, without discount or freight, so adicionarProduto and removerProduto
	 * follow this with atualizaValorPago. Example: valorTotal 50.00 and 30.00 with IPI 5.00 and
	 * 0.00 give products 80.00, IPI 5.00 and paid 85.00. Errors are only printed.
	 */
	public void calculaTotais() {
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			Double valorTotal = 0.0;
			Double valorICMS = 0.0;
			Double valorPis = 0.0;
			Double valorIPI = 0.0;
			Double valorCOFINS = 0.0;
			Double valorProdutos = 0.0;

			NotaFiscalProdutoAvulsa produto = new NotaFiscalProdutoAvulsa();
			produto.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa() != null ? nota.getIdNotaFiscalConsumidorAvulsa() : -999);
			ArrayList<NotaFiscalProdutoAvulsa> prods = (ArrayList<NotaFiscalProdutoAvulsa>) om.findByOthersFields(produto, Session.getUsuario());

			// When both the stored rows and the in-memory list are empty, every total field is
			// set to zero.
			if (prods.isEmpty()) {
				prods = nota.getProdutos();
			}

			for (NotaFiscalProdutoAvulsa pr : prods){
				valorProdutos = valorProdutos + pr.getValorTotal();
				valorTotal = valorTotal + (pr.getValorTotal() + pr.getValorIPI());
				valorICMS = valorICMS + pr.getValorICMS();
				valorPis = valorPis + pr.getValorPIS();
				valorIPI = valorIPI + pr.getValorIPI();
				valorCOFINS = valorCOFINS + pr.getValorCOFINS();
			}

			tfvalorTotalProdutos.setValue(valorProdutos);
			tfvalorTotalICMS.setValue(valorICMS);
			tfvalorTotalPIS.setValue(valorPis);
			tfvalorTotalIPI.setValue(valorIPI);
			tfvalorTotalCOFINS.setValue(valorCOFINS);
			tfvalorPagamento.setValue(valorTotal);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds a reload of the correction letters to the superclass refresh, so setObjeto brings in
	 * the letters as well.
	 */
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		this.listarCartas();
	}
	
	
	/**
	 * Shows the note's in-memory products and sums their totals, ICMS, PIS, COFINS and IPI into
	 * the value fields, leaving the paid value alone. With no products the fields keep their old
	 * values; removerProduto follows this with calculaTotais, which rewrites them.
	 */
	public void listarProdutos() {
		tableProdutos.clear();

		ArrayList<NotaFiscalProdutoAvulsa> produtos = nota.getProdutos();

		tableProdutos.setDados(produtos);

		Double totalProd = 0.0;
		Double totalICMS = 0.0;
		Double totalPIS = 0.0;
		Double totalCOFINS = 0.0;
		Double totalIPI = 0.0;

		if (!produtos.isEmpty()) {

			for (NotaFiscalProdutoAvulsa prod : produtos) {
				totalProd = totalProd + prod.getValorTotal(); // valor total do produto
				totalICMS = totalICMS + prod.getValorICMS();
				totalPIS = totalPIS + prod.getValorPIS();
				totalCOFINS = totalCOFINS + prod.getValorCOFINS();
				totalIPI = totalIPI + prod.getValorIPI();
			}

			tfvalorTotalProdutos.setValue(totalProd);
			tfvalorTotalICMS.setValue(totalICMS);
			tfvalorTotalPIS.setValue(totalPIS);
			tfvalorTotalCOFINS.setValue(totalCOFINS);
			tfvalorTotalIPI.setValue(totalIPI);
		}

	}

	/**
	 * An unsaved note returns before the table is cleared. Otherwise the table is cleared and
	 * refilled with the note's stored letters, and a query failure is printed and leaves it empty.
	 */
	public void listarCartas(){
		if(nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null){
			return;
		}

		tableCarta.clear();
		try {
			NotaFiscalConsumidorCartaCorrecao carta = new NotaFiscalConsumidorCartaCorrecao();
			carta.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa());

			final ArrayList<NotaFiscalConsumidorCartaCorrecao> cartas = (ArrayList<NotaFiscalConsumidorCartaCorrecao>) with().findByOthersFields(carta, Session.getUsuario());

			if (!cartas.isEmpty()) {
				tableCarta.setDados(cartas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the selected products from the note's list and, for a saved note, deletes each one
	 * from storage. If a delete fails, the error is printed and the remaining products are not
	 * deleted, although all of them are already gone from the list. The table and every total are
	 * then rebuilt.
	 */
	public void removerProduto() {
		if (tableProdutos.getSelectedItens().isEmpty()) {
			return;
		}

		ArrayList<NotaFiscalProdutoAvulsa> prods = tableProdutos.getSelectedItens();
		nota.getProdutos().removeAll(prods);

		if(nota.getIdNotaFiscalConsumidorAvulsa() != null ) {
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

				for(NotaFiscalProdutoAvulsa prod : prods){
					om.delete(prod, Session.getUsuario());
				}
				calculaTotais();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}



		listarProdutos();
		calculaTotais();
		atualizaValorPago();
	}

	/**
	 * Puts 1058 into the country field before the id check, whether or not the note is saved. When
	 * the note has no id, all value fields are zeroed and the status display shows
	 * NFE_AGUARDANDO_LIBERACAO_ENVIO. A fresh note with that status then replaces nota, and
	 * editarCadastro, insertOrUpdate and adicionarProduto check that status later.
	 */
	@Override
	public void onInit() {
		super.onInit();

		tfCodigoPais.setValue("1058");

		if(nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null){
			tfvalorTotalProdutos.setValue(0.0);
			tfvalorTotalDesconto.setValue(0.0);
			tfvalorTotalFrete.setValue(0.0);
			tfvalorPagamento.setValue(0.0);
			tfvalorTotalICMS.setValue(0.0);
			tfvalorTotalPIS.setValue(0.0);
			tfvalorTotalCOFINS.setValue(0.0);
			tfvalorTotalIPI.setValue(0.0);


			tfNfeStatusDescricao.setBackground(NotaFiscalConsumidorAvulsa.getCorStatusNotaFiscal(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO));
			tfNfeStatusDescricao.setFont(new Font(tfNfeStatusDescricao.getFont().getFontName(), Font.BOLD, tfNfeStatusDescricao.getFont().getSize()));
			tfNfeStatusDescricao.setValue(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO);
			tfNfeStatusDescricao.setText(NotaFiscal.getStatusNotaFiscal(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO));
			nota = new NotaFiscalConsumidorAvulsa();
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO);
		}

	}

	/**
	 * Reloads the note's products from storage and replaces the in-memory list. The query uses a
	 * where clause built from the note id and passes 200 as its last argument. When no rows come
	 * back, the list is left empty and the table is not cleared; errors are only printed.
	 */
	public void buscarProdutos() {
		try {
			nota.getProdutos().clear();

			ArrayList<NotaFiscalProdutoAvulsa> produtos = (ArrayList<NotaFiscalProdutoAvulsa>)
					TelaController.getInstance().getManager().findByOtherFields(new NotaFiscalProdutoAvulsa(),
							null, "nf_pa.id_nota_fiscal_consumidor_avulsa = " + nota.getIdNotaFiscalConsumidorAvulsa(), 200);

			if (!produtos.isEmpty()) {
				nota.getProdutos().addAll(produtos);
				tableProdutos.clear();
				tableProdutos.setDados(produtos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
