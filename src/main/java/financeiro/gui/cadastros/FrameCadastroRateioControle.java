/*
 * Lists the rateios of the session's client in a table filtered by status, and lets the user add,
 * edit, activate, deactivate, configure and copy them. initComponents builds the filter bar and
 * table and then loads the rows. Each action reads the selection from the table, calls a dialog or
 * the ObjectManager, and then calls refreshCampos to reload the table from the server. Copying
 * creates a new rateio and then duplicates its plano-conta links one by one under the new id.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.RateioPlanoConta;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Frame de cadastro de Rateio.
 */
@Permissao(type = "FORM", value = "centro.custo.controle")
public class FrameCadastroRateioControle extends JAbstractFrameCadastro {
	/** Tabela de exibicao de Rateio */
	protected TableBase table;

	/** Filtro de status */
	protected Combo cbStatus;

	/** Botao Adicionar */
	protected Botao btAdicionar;

	/** Botao Inativar */
	protected Botao btInativar;

	/** Botao Ativar */
	protected Botao btAtivar;

	/** Botao Editar */
	protected Botao btEditar;

	/** Botao de Configuracoes do Rateio */
	protected Botao btConfiguracao;

	/** Botao de copiar Rateio */
	protected Botao btCopiarRateio;

	/**
	 * Construtor padrao.
	 *
	 * @param w janela na qual este dialog esta contido
	 * @param modal true(dialog modal) false(dialog nao modal)
	 */
	public FrameCadastroRateioControle(Window w, boolean modal) {
		super(w, modal);
	}

	/**
	 * Nao utilizado neste frame.
	 *
	 * @param dados resultado da consulta.
	 */
	public void resultConsulta(Object dados) {
	}

	/**
	 * Initialize components
	 */
	public void initComponents() {
		this.setPreferredSize(new Dimension(800, 450));

		initTelaInfo("Cadastro de Rateio",
			"Informe os rateios...",
			"rateio_40.png");

		JPanel tablePanel = new JPanel(); 
		tablePanel.setLayout(new BorderLayout());

		// Cria tabela de rateios
		table = new TableBase(getColumnsConfig(), true);
		table.getColumn("Status").setCellRenderer(new StatusCellRenderer());
		// With auto-resize off, the columns keep the fixed widths from getColumnsConfig (150, 400
		// and 80) and the scroll pane scrolls sideways instead of squeezing them.
		table.setAutoResizeMode(table.AUTO_RESIZE_OFF);
		// duplo clique abre as configuracoes do rateio
		table.addMouse2Click(new IChangeSelection() {
			public void onChangeSelection() {
				configuracoesRateio();
			}
		});

		JPanel filtrosPanel = new JPanel();
		filtrosPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 4, 0, 4);

		filtrosPanel.add(new JLabel("Status: "), gbc);

		cbStatus = new Combo(); 
		cbStatus.setPreferredSize(new Dimension(100, 22));
		// Entries are value,label pairs separated by semicolons; the stored value, not the label,
		// is what refreshCampos copies into the status filter.
		cbStatus.setItens("ATIVO,Ativo;INATIVO,Inativo; ,Todos");
		filtrosPanel.add(cbStatus, gbc);

		// The last argument is a key with the same centro.custo prefix as the form's Permissao
		// annotation; the Configurações and Copiar buttons pass null instead.
		btAdicionar = new Botao(this, "Adicionar", "", 'A', "centro.custo.adicionar");
		filtrosPanel.add(btAdicionar, gbc);
		btAdicionar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				adicionar();
			}
		});

		btEditar = new Botao(this, "Editar", "", 'E', "centro.custo.editar");
		filtrosPanel.add(btEditar, gbc);
		btEditar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editar();
			}
		});

		btInativar = new Botao(this, "Inativar", "", 'I', "centro.custo.inativar");
		filtrosPanel.add(btInativar, gbc);
		btInativar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				inativar();
			}
		});

		// 'A' already belongs to Adicionar, so Ativar takes 't' as its mnemonic.
		btAtivar = new Botao(this, "Ativar", "", 't', "centro.custo.ativar");
		filtrosPanel.add(btAtivar, gbc);
		btAtivar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ativar();
			}
		});

		btConfiguracao = new Botao(this, "Configurações do Rateio", "config.gif", 'C', null);
		filtrosPanel.add(btConfiguracao, gbc);
		btConfiguracao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				configuracoesRateio();
			}
		});

		btCopiarRateio = new Botao(this, "Copiar Rateio", null, 'o', null);
		filtrosPanel.add(btCopiarRateio, gbc);
		btCopiarRateio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				copiarRateio();
			}
		});
		
		tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);

		panelCenter.setLayout(new GridBagLayout());

		gbc = new GridBagConstraints();
		// Row 0 holds the filter bar, anchored left at its natural size. The next constraints put
		// the table in row 1 with full weight, so it takes all the extra space.
		gbc.anchor = gbc.WEST;
		gbc.insets = new Insets(5, 4, 5, 4);
		panelCenter.add(filtrosPanel, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = gbc.EAST;
		gbc.insets = new Insets(5, 4, 5, 4);
		gbc.fill = gbc.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridy = 1;
		
		// Any change of status in the combo reloads the table at once.
		cbStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				refreshCampos();
			}
		});
		
		panelCenter.add(tablePanel, gbc);

		panelSouth.setVisible(false);

		// Fills the table once at startup with the combo's initial status.
		refreshCampos();
	}
	
	/**
	 * Builds a new header with the source's status and client and " Copy" added to its
	 * description, then inserts it. The source's id is set on a RateioPlanoConta probe and used to
	 * find its links. For example, source 7 with three links gives a new rateio plus three links
	 * pointing to its new id.
	 */
	protected void copiarRateio() {
		Rateio rateio = (Rateio) table.getOnlySelectedItem();
		if (rateio != null) {
			Rateio rateioCopy = new Rateio();
			rateioCopy.setDescricao(rateio.getDescricao() + " Copy");
			rateioCopy.setStatus(rateio.getStatus());
			rateioCopy.setIdCliente(rateio.getIdCliente());
			rateioCopy.setDadosBasicos(Session.getUsuario(), true);

			RateioPlanoConta rp = new RateioPlanoConta();
			rp.setIdRateio(rateio.getIdRateio());

			try {
				rateioCopy = with().insert(rateioCopy, Session.getUsuario());

				// Links are copied only when the insert returned a generated id.
				if (rateioCopy.getIdRateio() != null) {
					ArrayList<RateioPlanoConta> planos = (ArrayList<RateioPlanoConta>) with().findByOthersFields(rp, Session.getUsuario());
					for (RateioPlanoConta rpc : planos) {
						RateioPlanoConta rpcCopy = new RateioPlanoConta();
						rpcCopy.setIdRateio(rateioCopy.getIdRateio());
						rpcCopy.setIdPlanoConta(rpc.getIdPlanoConta());
						rpcCopy.setDadosBasicos(Session.getUsuario(), true);
						with().insert(rpcCopy, Session.getUsuario());
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

			// Reloads even after an error, so the table shows whatever was actually stored.
			refreshCampos();
		} else {
			MessagesDialog.informMessage(this, "Selecione o Rateio a ser copiado");
		}
	}

	/**
	 * Abre as configuracoes do rateio selecionado.
	 */
	protected void configuracoesRateio() {
		// Does nothing when no single row is selected; both the double-click and the button come
		// here.
		Rateio rateio = (Rateio) table.getOnlySelectedItem();
		if (rateio != null) {
			FrameCadastroRateioConfiguracao fc = new FrameCadastroRateioConfiguracao(this, true);
			fc.setObjeto(rateio);
			new FrameConfig(this, fc);
		}
	}

	/**
	 * Retorna um objeto com as populacoes das CellConfigs
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		// The second argument of each CellConfig names the Rateio property shown; "Status" must
		// match the column name that initComponents looks up for its renderer.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idRateio", new Integer(150)));
		columns.add(new CellConfig("Rateio", "descricao", new Integer(400)));
		columns.add(new CellConfig("Status", "status", new Integer(80)));

		return columns;
	}

	/**
	 * Cadastra um novo rateio.
	 */
	public void adicionar() {
		FrameCadastroRateio fc = new FrameCadastroRateio(this, true);
		// Both adicionar and editar reload the table after the dialog returns, so saved changes
		// appear.
		GuiSecurity.show(this, fc);
		refreshCampos();
	}

	/**
	 * Edita o rateio selecionado.
	 */
	public void editar() {
		Rateio rateio = (Rateio)table.getOnlySelectedItem();
		if (rateio == null)
			return;
			
		// Inactive rateios cannot be edited; the user must reactivate them first.
		if("INATIVO".equals(rateio.getStatus()))
		{
			MessagesDialog.informMessage(this, "Não é possível editar um rateio inativo");
			return;
		}

		FrameCadastroRateio fc = new FrameCadastroRateio(this, true);
		fc.setObjeto(rateio);
		GuiSecurity.show(this, fc);
		refreshCampos();
	}

	/**
	 * Inativa os rateios selecionados.
	 */
	public void inativar() {
		// Only selected rows that are ATIVO change; others are skipped. Each GenericException is
		// shown right away, but a RemoteException is kept and only the last one is shown after the
		// loop. The status is changed in memory before the update, and the final reload replaces
		// those objects.
		ArrayList<Rateio> al = table.getSelectedItens();
		RemoteException erro = null;

		for (Rateio rateio : al) {
			if("ATIVO".equals(rateio.getStatus())) // status ativo
			{
				rateio.setStatus("INATIVO"); // inativa o rateio
				try {
					ObjectManager om = FacadeFactoryLocal
							.newInstance(ObjectManager.class);
					om.update(rateio, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					erro = e;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
			}
		}

		if (erro != null) {
			MessagesDialog.showException(this, erro);
		}
		refreshCampos();
	}
	
	/**
	 * Mirror of inativar: only INATIVO rows are set to ATIVO, with the same error handling and
	 * final reload.
	 */
	public void ativar() {
		ArrayList<Rateio> al = table.getSelectedItens();
		RemoteException erro = null;

		for (Rateio rateio : al) {
			if("INATIVO".equals(rateio.getStatus())) // status inativo
			{
				rateio.setStatus("ATIVO"); // ativa o rateio
				try {
					ObjectManager om = FacadeFactoryLocal
							.newInstance(ObjectManager.class);
					om.update(rateio, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					erro = e;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
			}
		}

		if (erro != null) {
			MessagesDialog.showException(this, erro);
		}
		refreshCampos();
	}

	/**
	 * Refresh nos campos
	 */
	public void refreshCampos() {
		// A Rateio is used as the search example: the combo's status value plus the client of the
		// session's organization. The matching rows replace the table data.
		Rateio rateio = new Rateio();
		rateio.setStatus(cbStatus.getValue());
		rateio.setIdCliente(Session.getOrganizacao().getIdCliente());
		try {
			ObjectManager com = FacadeFactoryLocal.newInstance(ObjectManager.class);

			ArrayList<Rateio> al = com
				.findByOthersFields(rateio, Session.getUsuario(), "" 
						
				, "descricao", null);

			table.setDados(al);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	public Object populaObjeto(Object obj) {
		return null;
	}
	
	@Override
	protected void sobreEsteRegistro() {}
}
