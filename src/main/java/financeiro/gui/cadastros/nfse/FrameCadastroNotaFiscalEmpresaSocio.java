/*
 * Edits one partner (sócio) of a given NFS-e company in a dialog with a name field and a
 * percentage field. The company passed to the constructor stays fixed for the dialog and supplies
 * the company id both when saving and when checking percentages. setObjeto loads an existing
 * partner into the fields. validaCampos rejects an entry that would push the sum of the company's
 * partners above 100 percent, and insertOrUpdate stores the record and closes the dialog.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSocio;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "modulo.nfe.empresa.socio.cadastro")
public class FrameCadastroNotaFiscalEmpresaSocio extends FrameCadastroModelo2 {

	private NotaFiscalEmpresaSocio socio;
	private NotaFiscalEmpresa empresa;

	@Component(value = "nome", messageValidate = "Informe o nome do sócio.")
	private TextField tfNomeSocio;

	@Component(value = "percentual", messageValidate = "Informe o percentual do sócio.")
	private DoubleTextField tfPercentualSocio;

	/**
	 * A null company, or one without an id, makes validaCampos reject every entry.
	 */
	public FrameCadastroNotaFiscalEmpresaSocio(Window window, boolean modal, NotaFiscalEmpresa empresa) {
		super(window, modal);
		this.empresa = empresa;
	}

	@Override
	public void initComponents() {
		initTelaInfo("Cadastro de Sócios", "Informe os campos para cadastrar...", "");

		tfNomeSocio.setPreferredSize(280);
		tfPercentualSocio.setPreferredSize(100);

		Panel pCampos = new Panel();
		pCampos.add(Label.with("Nome:"), label().pos(0, 0));
		pCampos.add(tfNomeSocio, grid().pos(0, 1).west().fill());

		pCampos.add(Label.with("Percentual:"), label().pos(1, 0));
		pCampos.add(tfPercentualSocio, grid().pos(1, 1).west());

		panelCenter.add(pCampos);
	}

	@Override
	public boolean insertOrUpdate() {
		try {
			// The company id is set from the dialog's company after the fields are copied, so the
			// partner is always tied to the company given at construction and never to a field
			// value.
			socio = (NotaFiscalEmpresaSocio) populaObjeto(getObjeto());
			socio.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
			// The stored result replaces socio. On GuiException the dialog stays open and false is
			// returned.
			socio = TelaController.getInstance().getManager().insertOrUpdate(socio);
			dispose();
			return true;
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
	}

	@Override
	public Object newInstanceObject() {
		return new NotaFiscalEmpresaSocio();
	}

	@Override
	public Object getObjeto() {
		return socio;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.socio = (NotaFiscalEmpresaSocio) objeto;
		this.refreshCampos();
	}

	@Override
	protected boolean validaCampos() {
		if (!super.validaCampos()) {
			return false;
		}
		// Without a company id there is nothing to sum against, so validation fails here without
		// showing a message.
		if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
			return false;
		}
		try {
			// The search entity has only the company id filled, so the lookup returns the
			// company's stored partners.
			NotaFiscalEmpresaSocio s = new NotaFiscalEmpresaSocio();
			s.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
			ArrayList<NotaFiscalEmpresaSocio> socios = with().findByOthersFields(s, Session.getUsuario());
			Double valorTotalEmpresa = 0.0;
			for (NotaFiscalEmpresaSocio nfes : socios) {
				valorTotalEmpresa += nfes.getPercentual();
			}
			// The database total already holds the stored percentage of the partner being edited,
			// so that value is subtracted to avoid counting it twice. A new partner (no id)
			// subtracts nothing. Example: stored total 90, editing a partner saved with 30 and
			// typing 35 gives (90 - 30) + 35 = 95, which is accepted. Adding a new partner with 15
			// gives 90 + 15 = 105, which is rejected. Exactly 100 passes.
			Double valorSocio = 0.0;
			if (socio != null && socio.getIdNotaFiscalEmpresaSocio() != null) {
				valorSocio = socio.getPercentual();
			}
			Double valor = (valorTotalEmpresa - valorSocio) + tfPercentualSocio.getValue();
			if (valor > 100) {
				MessagesDialog.informMessage(this, "O valor do percentual de todos os sócios da empresa não pode ser maior do que 100%");
				return false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível verificar o percentual dos sócios da empresa.");
			return false;
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível verificar o percentual dos sócios da empresa.");
			return false;
		}
		return true;
	}
}
