package financeiro.gui.dre;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.components.combo.ComboBoxPlanoConta;
import financeiro.gui.lov.PlanoContaLov;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.gestao.ConsolidacaoTransacao;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

/**
 * Changes the plano de conta of a batch of transactions to a chosen destination, skipping
 * consolidated ones. Only the destination field is shown.
 */
@Permissao(type = "FORM", value = "controle.movimentacao.centro.custo")
@Deprecated
public class FrameCadastroAlterarPlanoContaLoteCentroCusto extends FrameCadastroModelo2 {

	ArrayList<PlanoConta> planosOrigem;
	String idsTransacoes = "";
	PlanoConta planoDestinoSelecionado;
	protected ComboBoxPlanoConta tfPlanoContaOrigem;
	protected PlanoContaLov tfPlanoContaDestino;

	public FrameCadastroAlterarPlanoContaLoteCentroCusto(Window window, boolean modal, ArrayList<PlanoConta> planosOrigem, String idsTransacoes) {
		super(window, modal);
		this.planosOrigem = planosOrigem;
		this.idsTransacoes = idsTransacoes;
		// Called again here because planosOrigem is only set after super(), and the combo's
		// refresh reads it. idsTransacoes is a comma-separated id list placed inside an SQL IN
		// clause.
		refreshCampos();
	}

	@Override
	public void initComponents() {
		initTelaInfo("Alteração de plano de conta em lote", "Informe os dados do plano de conta...", "plano_conta_40.png");

		tfPlanoContaOrigem = new ComboBoxPlanoConta(false, false) {
			@Override
			public void refresh() {
				clear();
				setDados(planosOrigem);
			}
			
			public void changeSelectionEvent() {
				super.changeSelectionEvent();
			}
		};

		tfPlanoContaDestino = new PlanoContaLov() {
			@Override
			public String getOperacaoDefault() {
				// The origin combo is not on screen, so this default comes from whatever entry the
				// combo holds, or is null.
				PlanoConta pc = tfPlanoContaOrigem.getObject();
				if (pc != null)
					return pc.getOperacao();
				return null;
			}
		};

		tfPlanoContaOrigem.setPreferredSize(400, 23);
		tfPlanoContaDestino.setPreferredSize(400, 23);
		
		panelCenter.setLayout(new GridBagLayout());

		Panel panel = new Panel();

		// Only the destination row is laid out, and the origin combo stays off the panel.
		panel.add(new Label("Plano de conta - destino:"), label().line(1).col(0));
		panel.add(tfPlanoContaDestino, grid().line(1).col(1).fill());

		panelCenter.add(panel, grid().expandAll().margin(5));

		btSalvar.setText("Confirmar");
		btSalvar.setMnemonic('C');
	}

	

	@Override
	public Object getObjeto() {
		return null;
	}

	@Override
	public void refreshCampos() {
		if (tfPlanoContaOrigem == null)
			return;
		tfPlanoContaOrigem.refresh();
	}

	@Override
	public boolean insertOrUpdate() {
		
		PlanoConta planoOrigem = tfPlanoContaOrigem.getObject();
		PlanoConta planoDestino = tfPlanoContaDestino.getObject();
		
		// Only the destination is checked, so the origin may reach the manager as null.
		if(planoDestino == null) {
			MessagesDialog.informMessage(this, "Informe um plano de contas de destino");
			return false;
		}
		
		boolean contemTransacoesConsolidadasAux = false;
		try {
			String where = " cf.situacao = 'CONSOLIDADO' "
						 + " and ct.id_transacao in (" + idsTransacoes + ") ";
		
			
			ArrayList<ConsolidacaoTransacao> cts = with().findByOthersFields(new ConsolidacaoTransacao(), Session.getUsuario(), where, null, null);
			
			if(!cts.isEmpty()) {
				// Removes the consolidated transactions from the id list
				String idsTransacoesConsolidadas = "-1,"+ idsTransacoes + ",-1";
				// The -1 padding gives each id a comma on both sides, so ",7," cannot match 17 or
				// 70. For example, "5,7,9" minus 7 becomes "5,9", and an all-consolidated list
				// ends as "-1".
				for(ConsolidacaoTransacao ct : cts) {
					idsTransacoesConsolidadas = idsTransacoesConsolidadas.replace("," + ct.getIdTransacao() + ",",",");
				}
				this.idsTransacoes = idsTransacoesConsolidadas.replace("-1,","").replace(",-1", "");
				
				contemTransacoesConsolidadasAux = true;
			
				System.out.println(idsTransacoesConsolidadas);
			}
		}catch(Exception e) {}
		
		// Final copy so that the anonymous Loader can capture the flag.
		final boolean contemTransacoesConsolidadas = contemTransacoesConsolidadasAux;
		
		
		Loader loader = new Loader(this) {

			@Override
			public void finish() {
				// The skipped transactions are reported before the dialog closes.
				if(contemTransacoesConsolidadas)
					MessagesDialog.informMessage(window, "Uma ou mais transações não tiveram o plano de conta alterado pois estão consolidadas");
				actionVoltar(null);
			}

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(MovimentacaoManager.class).alterarPlanoContaEmLote(idsTransacoes, planoOrigem, planoDestino, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Alterando plano de contas...";
			}
		};
		loader.execute();

		
		
		return true;
		
	}

}
