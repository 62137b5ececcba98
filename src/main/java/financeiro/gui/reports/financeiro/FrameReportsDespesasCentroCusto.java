/*
 * Reuses the revenue-by-cost-centre form for expenses. It keeps the parent's fields and parameters
 * and changes only the title, the list of report files to choose from and the detail label.
 */
package financeiro.gui.reports.financeiro;

import base.gui.annotation.Permissao;

import java.awt.Window;

@Permissao(type="FORM",value="relatorio.despesas.centro.custo.movimentacao")
public class FrameReportsDespesasCentroCusto extends FrameReportsReceitasCentroCusto {
				
	private static final long serialVersionUID = -3632203240244518431L;

	public FrameReportsDespesasCentroCusto(Window frame, boolean modal) {
		super(frame, true);
	}
	
	@Override
	protected void initComponents() {
		// Runs first so the inherited form is built before its title, report choices and label
		// text are replaced here.
		super.initComponents();
		
		initTelaInfo("F34 - Despesas por Centro de Custo", "Informe os parâmetros...", null);
		
		// Each entry is "file,label" and entries are separated by ";", which gives three report
		// variants.
		tfTipoRelatorio.setItens("relDespesasCentroCustoNovo.jasper,Despesas Por Centro de Custo - Padrão;" +
									"relDespesasCentroCustoPorOrganizacao.jasper,Despesas Por Centro de Custo - Organização;" +
									"relDespesasCentroCustoPorOrganizacaoTotal.jasper,Despesas Por Centro de Custo - Organização - Total");
		
		tfDetalharReceitas.setText("Detalhar Despesas");
		
	}
}
