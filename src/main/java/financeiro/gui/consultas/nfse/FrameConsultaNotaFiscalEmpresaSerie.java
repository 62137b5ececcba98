/*
 * Shows a company's RPS series in an upper table and, below it, the organizations linked to
 * whichever series is selected. It lets the user add one series, attach or detach organizations
 * and mark a series as the default. The outer frame holds the company and the two PanelEdit
 * instances, and the anonymous panels read that company and the series table's current selection
 * each time they build a filter, so clicking a series clears and relists the organization panel.
 * On construction the series are listed, and for companies on the MANAGER_SAAS gateway the RPS
 * numbering is synced before listing again.
 */
package financeiro.gui.consultas.nfse;

import base.gui.Botao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEdit;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalEmpresaSerie;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaOrg;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerieOrg;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

public class FrameConsultaNotaFiscalEmpresaSerie extends FrameCadastroModelo2 {

	/**
	 * Company whose series are shown; the series filter, the new-series form and the organization
	 * search dialog are all built from it.
	 */
	private NotaFiscalEmpresa empresa;

	/**
	 * The constructor calls listar on panelSeriesEmpresa, so that panel must already exist when
	 * the superclass constructor returns; empresa is stored before that call so the series filter
	 * can read it.
	 */
	public FrameConsultaNotaFiscalEmpresaSerie(Window owner, boolean modal, NotaFiscalEmpresa empresa) {
		super(owner, modal);
		this.empresa = empresa;
		// lista primeiros resultados da tabela
		this.panelSeriesEmpresa.listar();
		loadManagerSaaS();
	}

	private void loadManagerSaaS() {
		try {
			// Only companies whose gateway equals MANAGER_SAAS take part in this sync; for any
			// other gateway the constructor's first listing stands.
			if (GatewayNotaFiscal.MANAGER_SAAS.equals(this.empresa.get_gateway())) {
				// The sequence key is the literal prefix joined to the company's CNPJ after
				// StringUtil.retiraFormatacao, so each company reads its own RPS counter; a null
				// result skips the update.
				Integer rps = with(NotaFiscalManager.class).getNumeroRpsLote("nfse_sequencia_rps"
						+ StringUtil.retiraFormatacao(this.empresa.getCnpj()), Session.getUsuario());
				// The numbering is written back only when _envioSequencial equals 1 and a number
				// came back.
				if (Validate.eq(this.empresa.get_envioSequencial(), 1) && rps != null) {
					// atualizar numeração para enviar
					with(NotaFiscalManager.class).atualizarNumeracaoRps(
							this.empresa.getIdNotaFiscalEmpresa(),
		            		this.empresa.get_gateway(), rps, null,
		            		StringUtil.retiraFormatacao(this.empresa.getCnpj()), null, Session.getUsuario());
				}
				// Relisted even when no update ran, so for SaaS companies the series table is
				// listed twice.
				this.panelSeriesEmpresa.listar();
			}
		} catch (Exception e) {
			// Failures are only printed, and the dialog still opens with whatever the first
			// listing showed.
			e.printStackTrace();
		}
	}
	
	@Override
	public void initComponents() {

		initTelaInfo("Consulta de Séries RPS da Empresa", "NFSe - Série RPS", "nfse_40.png");

		// painel edição das séries das empresas
		this.panelSeriesEmpresa = new PanelEdit(this, "NFSe - Séries RPS da Empresa") {
			// Opens the series form modally with this frame as owner and the same company, so a
			// new series is tied to it.
			@Override
			public FrameCadastro newFrameCadastro() {
				return new FrameCadastroNotaFiscalEmpresaSerie(FrameConsultaNotaFiscalEmpresaSerie.this, true, FrameConsultaNotaFiscalEmpresaSerie.this.empresa);
			}

			@Override
			public Base getObjectToList() {
				return new NotaFiscalEmpresaSerie();
			}

			@Override
			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> col = new ArrayList<>();
				// The second CellConfig argument names the bean property shown in that column.
				col.add(new CellConfig("Cód.", "idNotaFiscalEmpresaSerie", 60));
				col.add(new CellConfig("Série", "serie", 80));
				col.add(new CellConfig("Número Inicial", "numero", 100));
				col.add(new CellConfig("Padrão", "padrao", 60));
				col.add(new CellConfig("Status", "status", 80));
				return col;
			}

			// Left empty, and the remove button is also hidden below, so series are never removed
			// from this screen.
			@Override
			public void remover() {
				// séries não são removidas por esta tela
			}
			
			// Counts the rows already loaded in the table, not the database, so it depends on the
			// table having been listed for this company; with one row present, size 1, the user is
			// told only one series is allowed.
			@Override
			public void adicionar() {
				// verifica se já existe alguma série para a empresa na tabela
				// se houver, abortar a operação.
				if (this.table.getDados() != null && this.table.getDados().size() > 0) {
					MessagesDialog.informMessage(this.owner, "É permitido no máximo uma série rps.");
					return;
				}
				
				// The rest is the usual add flow: validate, build the form, show it through
				// FrameConfig and relist so a saved series appears.
				if (!this.validateCadastro()) {
					return;
				}
				
				FrameCadastro fc = newFrameCadastro();
				
				if (fc == null) {
					return;
				}
				
				new FrameConfig(this.owner, fc);
				listar();
			}

			@Override
			public String getOrderToList() {
				// Rows are sorted by status first, then by series, then by starting number.
				return " nfes.status ASC, nfes.serie ASC, nfes.numero ASC";
			}

			@Override
			public String getWhereToList() {
				// Reads empresa from the outer frame each time it is called, restricting rows to
				// that company's id.
				return " nfes.id_nota_fiscal_empresa = '" + FrameConsultaNotaFiscalEmpresaSerie.this.empresa.getIdNotaFiscalEmpresa() + "' ";
			}
		};


		// painel edição das organizações na série da empresa
		this.panelSeriesOrg = new PanelEdit(this, "NFSe - Organizações da Série RPS") {

			@Override
			public FrameCadastro newFrameCadastro() {
				// Null means no form is opened from this panel; organizations are attached through
				// the search dialog in adicionar, and the edit button is hidden.
				return null;
			}

			@Override
			public Base getObjectToList() {
				return new NotaFiscalEmpresaSerieOrg();
			}

			@Override
			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> col = new ArrayList<>();
				col.add(new CellConfig("Código", "idOrg", 80));
				col.add(new CellConfig("Organização", "_org", 150));
				return col;
			}

			@Override
			public void remover() {

				// Works on every selected row, so several organizations can be detached at once;
				// an empty selection stops with a prompt.
				ArrayList<NotaFiscalEmpresaSerieOrg> dados = this.table.getSelectedItens();

				if (dados.isEmpty()) {
					MessagesDialog.informMessage(this.owner, "Selecione as organizações que deseja remover da série");
					return;
				}

				if (!MessagesDialog.confirmMessageSimNao(this.owner,
						"Remover", "Deseja realmente remover as organizações selecionadas da série ? ")) {
					return;
				}
				
				try {
					FrameConsultaNotaFiscalEmpresaSerie.with().deleteAll(dados, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(this.owner, e);
				} 
				// Runs after both success and failure so the table shows what is actually stored.
				listar();

			}

			@Override
			public void adicionar() {

				// An organization can only be attached to a selected series; with none selected
				// the user is asked to pick one.
				if (FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesEmpresa == null || FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesEmpresa.getTable() == null 
						|| FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesEmpresa.getTable().getOnlySelectedItem() == null) {
					MessagesDialog.informMessage(this.owner, "Selecione uma série RPS");
					return;
				}

				NotaFiscalEmpresaSerie serie = (NotaFiscalEmpresaSerie) FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesEmpresa.getTable().getOnlySelectedItem();

				// The company id is needed to restrict the organization dialog to that company.
				if (FrameConsultaNotaFiscalEmpresaSerie.this.empresa == null
						|| FrameConsultaNotaFiscalEmpresaSerie.this.empresa.getIdNotaFiscalEmpresa() == null) {
					MessagesDialog.informMessage(this, "Empresa não está encontrada.");
					return;
				}

				// consulta das organizações da empresa para seleção
				FrameConsultaNotaFiscalEmpresaSerieOrganizacao frame = new FrameConsultaNotaFiscalEmpresaSerieOrganizacao(null, true, FrameConsultaNotaFiscalEmpresaSerie.this.empresa);
				// The dialog is built modal and its chosen row is read right after; no pick, or a
				// pick without an org id, leaves the series unchanged.
				new FrameConfig(FrameConsultaNotaFiscalEmpresaSerie.this, frame);

				NotaFiscalEmpresaOrg org = (NotaFiscalEmpresaOrg) frame.getSelectedObject();

				if (org == null || org.getIdOrg() == null) {
					return;
				}

				// Key made from the series id and the org id, used to look up an existing link
				// before inserting.
				NotaFiscalEmpresaSerieOrg neso = new NotaFiscalEmpresaSerieOrg();
				neso.setIdNotaFiscalEmpresaSerie(serie.getIdNotaFiscalEmpresaSerie());
				neso.setIdOrg(org.getIdOrg());

				try {

					// verifica se a organizacao já está na lista
					neso = FrameConsultaNotaFiscalEmpresaSerie.with().findByPrimaryKey(neso, Session.getUsuario());

					// An existing link is found by the lookup and skipped silently; a fresh object
					// is built because the lookup may have replaced neso with null.
					if (neso == null || neso.getIdNotaFiscalEmpresaSerieOrg() == null) {

						neso = new NotaFiscalEmpresaSerieOrg();
						neso.setIdOrg(org.getIdOrg());
						neso.setIdNotaFiscalEmpresaSerie(serie.getIdNotaFiscalEmpresaSerie());
						neso.setDadosBasicos(Session.getUsuario(), true);

						FrameConsultaNotaFiscalEmpresaSerie.with().insert(neso, Session.getUsuario());
					}
				}catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(this.owner, e);
				}
				// Relisted in every outcome, including a duplicate or a failed insert.
				listar();
			}

			@Override
			public String getOrderToList() {
				return null;
			}

			@Override
			public String getWhereToList() {

				// With no series selected the filter asks for a null series id, which excludes
				// every row linked to a series, so the lower table shows none of them.
				if (FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesEmpresa == null || FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesEmpresa.getTable() == null 
						|| FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesEmpresa.getTable().getOnlySelectedItem() == null) {
					return " neso.id_nota_fiscal_empresa_serie is null ";
				}

				NotaFiscalEmpresaSerie serie = (NotaFiscalEmpresaSerie) FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesEmpresa.getTable().getOnlySelectedItem();

				Integer id = null;
				if (serie != null) {
					id = serie.getIdNotaFiscalEmpresaSerie();
				}

				// Restricts rows to the selected series' id.
				return " neso.id_nota_fiscal_empresa_serie = '" + id + "' "; 
			}
			
		};

		// adicionar um seletor ao panel das séries da empresa
		this.panelSeriesEmpresa.getTable().addMouse1Click(new IChangeSelection() {
			// Each click on the series table clears the organization table and relists it, so
			// getWhereToList picks up the new selection.
			@Override
			public void onChangeSelection() {
				FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesOrg.getTable().clear();
				FrameConsultaNotaFiscalEmpresaSerie.this.panelSeriesOrg.listar();
			}
		});

		// Extra button added to the series panel's button bar; it runs actionDefinirSeriePadrao.
		this.btSeriePadrao = new Botao(this, "Definir como série padrão", null, 'R', null);
		this.btSeriePadrao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDefinirSeriePadrao();
			}
		});
		panelSeriesEmpresa.getPanelButtons().add(this.btSeriePadrao);

		// definição do tamanhos personalizados dos panels
		this.panelSeriesOrg.setPreferredSize(270, 220);
		this.panelSeriesEmpresa.setPreferredSize(400, 220);

		// remover o botão editar do panel das organizações
		this.panelSeriesOrg.hideButtonEditar();

		// remover o botão remover das séries
		this.panelSeriesEmpresa.hideButtonRemover();

		// adiciona renderes personalizados às colunas de status da tabela
		this.panelSeriesEmpresa.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
		// Columns are found by header label, so these strings must match the labels given in
		// getColumns.
		this.panelSeriesEmpresa.getTable().getColumn("Padrão").setCellRenderer(new BooleanCellRenderer());

		panelCenter.add(this.panelSeriesEmpresa, grid().pos(0,0).expandAll().fill());
		panelCenter.add(this.panelSeriesOrg, grid().pos(0,1).expandAll().fill());
		// Save is removed from the bottom bar; every change here goes through the panels' own
		// actions, and insertOrUpdate returns false.
		panelSouth.remove(btSalvar);
	}

	/**
	 * Marks the selected series as the company's default after three checks: a row is selected,
	 * its padrao is not already 1 and its status equals Status.ATIVO; the user must then confirm.
	 */
	private void actionDefinirSeriePadrao() {
		if (this.panelSeriesEmpresa == null || this.panelSeriesEmpresa.getTable() == null 
				|| this.panelSeriesEmpresa.getTable().getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione uma série para definir como padrão da empresa");
			return;
		}
		
		NotaFiscalEmpresaSerie ses = (NotaFiscalEmpresaSerie) this.panelSeriesEmpresa.getTable().getOnlySelectedItem();
		
		if (Validate.eq(ses.getPadrao(), 1)) {
			MessagesDialog.informMessage(this, "A série selecionada já está como padrão.");
			return;
		}
		
		if (!Status.ATIVO.equals(ses.getStatus())) {
			MessagesDialog.informMessage(this, "A série deve estar ATIVA para definir como padrão.");
			return;
		}
		
		if (!MessagesDialog.confirmMessage(this, "Definir Série como padrão", "Caso houver outra série definida como padrão, "
				+ "a mesma será atualizada, e apenas a série selecionada ficará como padrão.\n Deseja Continuar ?")) {
			return;
		}
		
		try {
		
			// The manager receives the whole series bean; the table is relisted only on success so
			// the Padrão column shows the new state.
			with(NotaFiscalGatewayManager.class).definirSeriePadrao(ses, Session.getUsuario());

			this.panelSeriesEmpresa.listar();

		}catch(Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	@Override
	public boolean insertOrUpdate() {
		// Always reports false; the frame itself saves nothing.
		return false;
	}
	
	/**
	 * Both panels are created in initComponents; panelSeriesOrg depends on panelSeriesEmpresa's
	 * selection both for its filter and for adding.
	 */
	private PanelEdit panelSeriesEmpresa;
	private PanelEdit panelSeriesOrg;
	private Botao btSeriePadrao;

}
