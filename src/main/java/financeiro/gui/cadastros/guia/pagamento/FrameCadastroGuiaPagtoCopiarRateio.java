/*
 * A dialog that copies the cost-centre apportionment between competences: the competence passed to
 * the constructor receives the rateio, and the source is picked by the user. The user chooses a
 * guide type in a list dialog, which fills the read-only type field and reloads the competence
 * combo. On confirm the choice is checked against the target, then copiarCentroCusto runs in a
 * Loader that closes the dialog when done.
 */
package financeiro.gui.cadastros.guia.pagamento;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.combo.ComboBoxGuiaPagtoCompetencia;
import financeiro.manager.GuiaPagtoManager;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="cadastro.guia.pagamento")
public class FrameCadastroGuiaPagtoCopiarRateio extends FrameCadastroModelo2 {
	
	/**
	 * The target competence; with the two-argument constructor it stays null, and insertOrUpdate
	 * then does nothing.
	 */
	private GuiaPagtoCompetencia guiaCompetencia;
	
	protected GuiaPagtoTipo guia;
	
	protected TextField tfGuiaPagtoTipo;
	protected Botao btConsultarGuia;
	protected ComboBoxGuiaPagtoCompetencia tfGuiaPagtoCompetencia;
	
	public FrameCadastroGuiaPagtoCopiarRateio(Window window, boolean modal) {
		super(window, modal);
	}
	
	public FrameCadastroGuiaPagtoCopiarRateio(Window window, boolean modal, GuiaPagtoCompetencia guiaCompetencia) {
		super(window, modal);
		this.guiaCompetencia = guiaCompetencia;
	}

	@Override
	protected boolean validaCampos() {
		if (!super.validaCampos()) {
			return false;
		}
		
		return true;
	}

	public void initComponents() {
		initTelaInfo("Copiar Rateio", "Preencha os campos para cadastrar...", "guia_pagamento_40.png");
		
		Panel geral = new Panel();
		tfGuiaPagtoTipo = new TextField();
		// Not editable; its text changes only through setGuiaPagto.
		tfGuiaPagtoTipo.bloquearEdicao();
		tfGuiaPagtoTipo.setFontBold(12);
		btConsultarGuia = new Botao(this, "Guias", "guia_pagamento_20.png");
		btConsultarGuia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				consultarGuiaPagtoTipo();
			}
		});
		
		tfGuiaPagtoCompetencia = new ComboBoxGuiaPagtoCompetencia();
		tfGuiaPagtoCompetencia. setPreferredSize(150, 24);
		// Every action on the competence combo calls clearGuiaPagto, which is empty here and can
		// be overridden.
		tfGuiaPagtoCompetencia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearGuiaPagto();
			}
		});
		tfGuiaPagtoTipo.setPreferredSize(250, 24);
		
		geral.add(new Label("Tipo de Guia:"), grid().line(0).col(0));
		geral.add(tfGuiaPagtoTipo, grid().line(0).col(1));
		geral.add(btConsultarGuia, grid().line(0).col(2));
		
		geral.add(new Label("Competência:"), grid().line(1).col(0));
		geral.add(tfGuiaPagtoCompetencia, grid().line(1).col(1).fill());
		
		panelCenter.add(geral);
		setResizable(false);
		
		btSalvar.setText("Copiar Rateio");
	}
	
	protected void clearGuiaPagto() {
	}
	
	public void consultarGuiaPagtoTipo() {
		FrameCadastroGuiaPagtoLista fc = new FrameCadastroGuiaPagtoLista(this, true);
		fc.setTipo(getTipoGuiaPagto());
		fc.refreshCampos();
		
		// The selection is read right after FrameConfig is built; a null selection leaves the
		// current guide unchanged.
		new FrameConfig(this, fc);
		
		if (fc.getSelectedObject() != null) {
			setGuiaPagto(fc.getSelectedObject());
		}
	}
	
	/**
	 * Limits the list dialog to individual-value guides; subclasses can return another type.
	 */
	protected String getTipoGuiaPagto() {
		return GuiaPagtoTipo.VALOR_INDIVIDUAL;
	}
	
	public void setGuiaPagto(GuiaPagtoTipo guia) {
		this.guia = guia;
		tfGuiaPagtoTipo.setValue(this.guia.getDescricao());
		
		tfGuiaPagtoCompetencia.setGuiaPagtoTipo(this.guia);
		// Reloads the competence combo so it only offers competences of the newly chosen guide.
		tfGuiaPagtoCompetencia.refresh();
	}
	
	public boolean insertOrUpdate() {
		if (guiaCompetencia==null) {
			return false;
		}
		
		if (tfGuiaPagtoCompetencia.getObject() == null) {
			MessagesDialog.informMessage(this, "Selecione uma Competência!");
			return false;
		}
		
		// Copying a competence onto itself is refused by comparing the two competence ids.
		if (tfGuiaPagtoCompetencia.getObject().getIdGuiaPagtoCompetencia().equals(guiaCompetencia.getIdGuiaPagtoCompetencia())) {
			MessagesDialog.informMessage(this, "Selecione uma Competência diferente da Competência para o qual gostaria de copiar o rateio!");
			return false;
		}
		
		try {
			Loader loader = new Loader(this) {
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					try {
						with(GuiaPagtoManager.class).copiarCentroCusto(guiaCompetencia, tfGuiaPagtoCompetencia.getObject(), Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroGuiaPagtoCopiarRateio.this, e);
					}
				}
				
				@Override
				public String getStringItem(Object obj, int index) {
					return "Copiando...";
				}
				
				@Override
				public void finish() {
					// Closes the dialog when the loader ends, even if the copy failed and its
					// exception was only shown.
					FrameCadastroGuiaPagtoCopiarRateio.this.dispose();
				}
			};
			loader.execute();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		// Returns false on every path; the window is closed by the loader's finish rather than by
		// the caller.
		return false;
	}
	
}
