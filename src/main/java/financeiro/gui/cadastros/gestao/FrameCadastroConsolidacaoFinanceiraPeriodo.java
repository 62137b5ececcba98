/*
 * Collects a month range and asks ConsolidacaoFinanceiraManager to create consolidation periods
 * for it. insertOrUpdate runs validaCampos first, then reads both choosers again and sends the
 * range along with the session organization's client id and the session user. On success it calls
 * actionVoltar; a remote or persistence failure is shown and false is returned.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.sql.Date;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.lib.JDateChooser;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira" )
public class FrameCadastroConsolidacaoFinanceiraPeriodo extends FrameCadastroModelo2
{
	private JDateChooser tfDataInicio;
	private JDateChooser tfDataFim;
	
	public FrameCadastroConsolidacaoFinanceiraPeriodo(Window window, boolean modal)
	{
		super(window, modal);
	}
	
	public void initComponents()
	{
		initTelaInfo("Consolida\u00e7\u00e3o Financeira", "Informe o per\u00edodo de consolida\u00e7\u00e3o...", "");
		
		// Both choosers use a month/year pattern with a matching mask, so the user types two
		// digits of month and four of year.
		tfDataInicio = new JDateChooser("MM/yyyy", "##/####", '_');
		tfDataFim = new JDateChooser("MM/yyyy", "##/####", '_');
		
		panelCenter.setLayout(new GridBagLayout());

		Panel panel = new Panel();
		panel.add(new Label("Per\u00edodo de:"), label().line(0).col(0));
		panel.add(tfDataInicio, grid().line(0).col(1));
		panel.add(new Label("At\u00e9:"), label().line(0).col(2));
		panel.add(tfDataFim, grid().line(0).col(3));
		
		panelCenter.add(panel, grid().both().margin(10));
	}
	
	@Override
	protected boolean validaCampos()
	{
		Date dataInicio =  DateUtil.getSQLDate(tfDataInicio.getDate());
		Date dataFim =  DateUtil.getSQLDate(tfDataFim.getDate());

		// The start is checked before the end, so when both are empty only the start message
		// appears.
		if (dataInicio == null)
		{
			MessagesDialog.informMessage(this, "Informe o per\u00edodo inicio");
			return false;
		}
		
		if (dataFim == null)
		{
			MessagesDialog.informMessage(this, "Informe o per\u00edodo fim");
			return false;
		}
		
		// A positive result means the start falls after the end, and the range is refused; the
		// same month on both ends is accepted.
		if (DateUtil.compareOnlyDates(dataInicio, dataFim) > 0)
		{
			MessagesDialog.informMessage(this, "Per\u00edodo informado inv\u00e1lido");
			return false;
		}
		
		return true;
	}

	public boolean insertOrUpdate()
	{
		// Validation is repeated here, so a direct call cannot send an empty or reversed range to
		// the manager.
		if (!validaCampos())
			return false;
		
		try
		{
			with(ConsolidacaoFinanceiraManager.class).criarPeriodosConsolidacao(DateUtil.getSQLDate(tfDataInicio.getDate()), 
																						DateUtil.getSQLDate(tfDataFim.getDate()), 
																						Session.getOrganizacao().getIdCliente(), 
																						Session.getUsuario());
			// Reached only when the manager call returns without throwing.
			actionVoltar(null);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		} 
		catch (GenericException e)
		{
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		
		return true;
	}
}
