/*
 * Collects a description, a date range and a movement type, and asks PrioriRumoManager to create a
 * batch from them. insertOrUpdate first runs validaCampos again, which requires both dates, a
 * start no later than the end, and a span of at most 31 by DateUtil.diferencaDias. actionVoltar is
 * reached only after a successful novoLote call.
 */
package financeiro.gui.cadastros.priori.rumo;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.manager.priori.rumo.PrioriRumoManager;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.sql.Date;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.novo.lote")
public class FrameCadastroPrioriRumoNovoLote extends FrameCadastroModelo2
{
	private Combo tfTipoMovimentacao;
	private TextField tfDescricao;
	private SQLData tfDataInicio;
	private SQLData tfDataFim;

	public FrameCadastroPrioriRumoNovoLote(Window owner, boolean isModal)
	{
		super(owner, isModal);
	}

	@Override
	public void initComponents()
	{

		initTelaInfo("Novo Lote", "Informe o per\u00EDodo do Lote...", "");
		panelCenter.setLayout(new GridBagLayout());

		tfDescricao = new TextField();
		tfTipoMovimentacao = new Combo();
		tfDataInicio = new SQLData();
		tfDataFim = new SQLData();
		tfTipoMovimentacao.setItens("T,Todos;" + "+,RECEITA;" + "-,DESPESA");

		tfDescricao.setPreferredSize(400);
		int linha = 0;
		Panel panel = new Panel();

		panel.add(new Label("Decri\u00E7\u00E3o:"), label().line(linha).col(0));
		panel.add(tfDescricao, grid().line(linha).col(1).expandAll().expandHorizontal().width(4));

		linha++;
		panel.add(new Label("Per\u00EDodo de:"), label().line(linha).col(0));
		panel.add(tfDataInicio, grid().line(linha).col(1));
		panel.add(new Label("At\u00E9:"), label().line(linha).col(2));
		panel.add(tfDataFim, grid().line(linha).col(3));

		linha++;
		panel.add(new Label("Tipo Movimenta\u00E7\u00E3o:"), label().line(linha).col(0));
		panel.add(tfTipoMovimentacao, grid().line(linha).col(1).west());
		
		panelCenter.add(panel, grid().both().margin(10));
	}

	@Override
	protected boolean validaCampos()
	{
		Date dataInicio = DateUtil.getSQLDate(tfDataInicio.getDate());
		Date dataFim = DateUtil.getSQLDate(tfDataFim.getDate());

		if (dataInicio == null)
		{
			MessagesDialog.informMessage(this, "Informe o per\u00EDodo inicio");
			return false;
		}
		if (dataFim == null)
		{
			MessagesDialog.informMessage(this, "Informe o per\u00EDodo fim");
			return false;
		}
		// A result above zero means the start is later than the end; equal dates pass, giving a
		// one-day period.
		if (DateUtil.compareOnlyDates(dataInicio, dataFim) > 0)
		{
			MessagesDialog.informMessage(this, "Per\u00EDodo informado inv\u00E1lido");
			return false;
		}
		
		// Example: a diferencaDias value of 31 is accepted and 32 is rejected, because the test is
		// strictly greater than 31.
		if (DateUtil.diferencaDias(dataInicio, dataFim) > 31)
		{
			MessagesDialog.informMessage(this, "Informe um Periodo inferior a 31 dias.");
			return false;
		}

		return true;

	}

	@Override
	public boolean insertOrUpdate()
	{
		// Validation runs again here, so a failed check stops before the manager is called.
		if (!validaCampos()) {
			return false;
		}
		try
		{
			// Dates are passed as the fields' values and the type as the combo code, together with
			// the session user.
			with(PrioriRumoManager.class).novoLote(tfDataInicio.getValue(), tfDataFim.getValue(), tfDescricao.getValue(), tfTipoMovimentacao.getValue(), Session.getUsuario());
			actionVoltar(null);
		} catch (RemoteException e)
		{
			// On either exception the message is shown and actionVoltar is skipped, so the fields
			// keep what was entered.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e)
		{
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return true;
	}

}
