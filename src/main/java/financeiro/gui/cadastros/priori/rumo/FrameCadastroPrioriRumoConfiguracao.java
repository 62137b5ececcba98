/*
 * Loads, edits and saves the integration configuration record for the session's organization.
 * Construction runs the load at once: it looks the record up by organization id and, when none is
 * found, uses a blank one, then passes either to setObjeto, which stores it in configuracao and
 * refreshes the fields. initComponents lays out two titled panels, one for the organization's
 * name, CNPJ and state registration and one for the Rumo establishment codes and the two combos.
 * On save, validaCampos requires both establishment codes, and insertOrUpdate copies the form into
 * configuracao, inserts or updates it, and then reloads it.
 */
package financeiro.gui.cadastros.priori.rumo;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "priori.rumo.integracao.configuracoes")
public class FrameCadastroPrioriRumoConfiguracao extends FrameCadastroModelo2
{
	/**
	 * Record being edited; it is replaced by setObjeto, by the populated record during a save, and
	 * by each reload.
	 */
	private PrioriRumoConfiguracao configuracao;

	@Component("codigoEstabelecimentoPrioriRumo")
	private TextField tfCodigoEstabelecimentoPrioriRumo;

	@Component("codigoEstabelecimentoMatrizPrioriRumo")
	private TextField tfCodigoEstabelecimentoMatrizPrioriRumo;

	@Component("sistemaGeradorArquivo")
	private Combo tfSistemaGeradorArquivo;

	@Component("regimExportacaoArquivo")
	private Combo tfRegimExportacaoArquivo;

	@Component("_cnpj")
	private TextField tfCnpj;

	@Component("_inscricaoEstadual")
	private TextField tfInscricaoEstadual;

	@Component("_nomeFantasia")
	private TextField tfNomeFantasia;

	public FrameCadastroPrioriRumoConfiguracao(Window owner, boolean isModal)
	{
		super(owner, isModal);
		// Runs during construction, so the form opens showing either the stored configuration or a
		// blank one.
		actionCarrega();
	}

	private void actionCarrega()
	{
		try
		{
			PrioriRumoConfiguracao config = new PrioriRumoConfiguracao();
			// The organization id is the only key set before the primary-key lookup.
			config.setIdOrganizacao(Session.getOrganizacao().getId_org());
			config = with().findByPrimaryKey(config, Session.getUsuario());
			// When nothing is stored, the result is a blank object whose organization id stays
			// null; insertOrUpdate takes that null to mean the record has not been inserted yet.
			if (config == null) {
				config = new PrioriRumoConfiguracao();
			}
			configuracao = config;
			setObjeto(configuracao);
		} catch (Exception e)
		{
			// A failed load is shown, and configuracao keeps whatever it held before.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	@Override
	public void initComponents()
	{
		initTelaInfo("Configura\u00E7\u00F5es Integra\u00E7\u00E3o Priori - Rumo", "Preencha os campos para salvar...", "priori_40.png");

		tfCodigoEstabelecimentoPrioriRumo.setPreferredSize(300);
		// Items are written as code,text pairs separated by semicolons, so the generator combo
		// offers a single choice.
		tfSistemaGeradorArquivo.setItens("JACAD,JACAD");
		tfRegimExportacaoArquivo.setItens("CAIXA,Caixa;" + "COMPETENCIA,Compet\u00EAncia");

		// The three organization fields are switched with setState(false), unlike the
		// configuration fields in the second panel.
		tfInscricaoEstadual.setState(false);
		tfCnpj.setState(false);
		tfNomeFantasia.setState(false);

		Panel geral = new Panel();
		Panel pOrganizacao = Panel.withBorderedTitle("Informa\u00E7\u00F5es cadastradas na Organiza\u00E7\u00E3o");
		int linha = 0;

		pOrganizacao.add(Label.with("Organiza\u00E7\u00E3o: "), label().line(linha).col(0));
		pOrganizacao.add(tfNomeFantasia, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());
		linha++;
		pOrganizacao.add(Label.with("CNPJ: "), label().line(linha).col(0));
		pOrganizacao.add(tfCnpj, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());
		linha++;
		pOrganizacao.add(Label.with("Inscri\u00E7\u00E3o Estadual: "), label().line(linha).col(0));
		pOrganizacao.add(tfInscricaoEstadual, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());

		Panel pAcesso = Panel.withBorderedTitle("Configura\u00E7\u00F5es");
		linha = 0;
		pAcesso.add(Label.with("N\u00FAmero do estabelecimento no Rumo (Matriz): "), label().line(linha).col(0));
		pAcesso.add(tfCodigoEstabelecimentoMatrizPrioriRumo, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());
		linha++;
		pAcesso.add(Label.with("N\u00FAmero do estabelecimento no Rumo (Filial): "), label().line(linha).col(0));
		pAcesso.add(tfCodigoEstabelecimentoPrioriRumo, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());
		linha++;
		pAcesso.add(Label.with("Sistema Gerador Arquivo: "), label().line(linha).col(0));
		pAcesso.add(tfSistemaGeradorArquivo, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());
		linha++;
		pAcesso.add(Label.with("Regime de Exporta\u00E7\u00E3o: "), label().line(linha).col(0));
		pAcesso.add(tfRegimExportacaoArquivo, grid().line(linha).col(1).west().fill().width(3).expandHorizontal());
		linha++;

		geral.add(pOrganizacao, grid().line(0).col(0).width(2).west().fill().expandHorizontal());
		geral.add(pAcesso, grid().line(1).col(0).width(2).west().fill().expandHorizontal());
		// An empty panel far down at row 50 with expandAll takes the leftover space, so the two
		// titled panels stay packed at the top.
		geral.add(new Panel(), grid().line(50).col(0).width(2).expandAll());
		panelCenter.add(geral, grid().expandAll());
		setResizable(false);

	}

	@Override
	protected boolean validaCampos()
	{
		// The superclass checks run first; when they fail, none of this method's field messages
		// appear.
		if (!super.validaCampos())
		{
			return false;
		}
		// A blank code is rejected. Matrix is checked before filial, so just one message shows
		// at a time.
		if (tfCodigoEstabelecimentoMatrizPrioriRumo.getValue().trim().isEmpty())
		{
			MessagesDialog.informMessage(this, "Informe o c\u00F3digo do estabelecimento matriz no rumo.");
			return false;
		}
		else if (tfCodigoEstabelecimentoPrioriRumo.getValue().trim().isEmpty())
		{
			MessagesDialog.informMessage(this, "Informe o c\u00F3digo do estabelecimento filial no rumo.");
			return false;
		}
		return true;
	}

	@Override
	public void setObjeto(Object objeto)
	{
		// The object must be a PrioriRumoConfiguracao for the cast; refreshCampos then shows it in
		// the fields.
		configuracao = (PrioriRumoConfiguracao) objeto;
		refreshCampos();

	}

	@Override
	public Object newInstanceObject()
	{
		return new PrioriRumoConfiguracao();
	}

	@Override
	public Object getObjeto()
	{
		return this.configuracao;
	}

	@Override
	public boolean insertOrUpdate()
	{
		try
		{
			// Form values are copied into the current record before the method chooses between
			// insert and update.
			configuracao = (PrioriRumoConfiguracao) populaObjeto(getObjeto());
			// Example: on a first save no record was found, so the id is null; it is set from the
			// session and the record is inserted. Once loaded, a stored record carries its id and
			// takes the update branch.
			if (configuracao.getIdOrganizacao() == null)
			{
				configuracao.setIdOrganizacao(Session.getOrganizacao().getIdOrg());
				configuracao = with().insert(configuracao, Session.getUsuario());
			} else
			{
				configuracao = with().update(configuracao, Session.getUsuario());
			}
			setObjeto(configuracao);
			MessagesDialog.successMessage(this, "Configura\u00E7\u00F5es salvas com sucesso!");
			// Reloading after the success message replaces configuracao with the stored copy, so
			// the form shows what was saved.
			actionCarrega();
			return true;
		} catch (Exception e)
		{
			// A failure while populating, inserting or updating lands here and returns false;
			// configuracao may already hold the form values, and on the insert branch also the
			// organization id set just before.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
	}
}
