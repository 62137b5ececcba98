/*
 * Gateway picker for importing configuration. It uses the same BoletoGateway select, ordering and
 * search fields as the plain gateway search, but a fixed filter replaces the user's status choice.
 * Only active gateways are listed: ASAAS ones with account type CONTA_SWA and account status
 * APROVADA, plus any BOLETO_ITAU or PJBANK gateway.
 */
package financeiro.gui.consultas.swa.pay;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;

import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "swa.pay.configuracao.pix.importar.configuracao.gateway")
public class FrameConsultaImportacaoBoletoGateway extends FramePesquisaDialog{
	
	public FrameConsultaImportacaoBoletoGateway(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}
	
	@Override
	protected String getTitulo() {
		return "Consulta de gateways";
	}

	@Override
	public void updateRenderers() {
		if (framePesquisa == null)
			return;
		framePesquisa.getTable().addCellRenderer("Status", new StatusCellRenderer());
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<>();

		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Cód.", "idBoletoGateway", 60));
		columns.add(new CellConfig("Descrição", "descricao", 250));
		// Status is left out because the where clause admits only ATIVO rows.
		columns.add(new CellConfig("Gateway", "gateway", 120));

		return columns;
	}

	@Override
	protected String getQuery() {
		return new BoletoGateway().toSelect();
	}

	@Override
	protected String getWhere() {		
		// The parentheses keep the or inside the active check. An INATIVO PJBANK row fails the
		// first condition. An active ASAAS row whose account status is anything other than
		// APROVADA fails the first branch and is not in the second list. Both rows are dropped.
		String where = 
				"\tand bg.status='ATIVO' "
			+	"\tand ( "
			+	"\t\t\t( "
			+	"\t\t\t  bg.gateway = 'ASAAS'    "
			+	"\t  \t  and bg.asaas_tipo_conta = 'CONTA_SWA' "
			+	"\t  \t  \t  and bg.asaas_status_conta = 'APROVADA'      "
			+	"\t) "
			+	"\t  \t\tor "
			+	"\t\t\t( "
			+	"\t\t\t  bg.gateway in ('BOLETO_ITAU', 'PJBANK') "
			+	"\t\t\t)  "
			+	") ";
		return where;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<BoletoGateway> getClasse() {
		return BoletoGateway.class;
	}

	@Override
	protected String getOrderByDefault() {
		return " order by bg.descricao asc ";
	}

	@Override
	protected String[] getFieldsSearch() {
		// Text search matches the gateway id or the description, on top of the fixed filter.
		return new String[] { "bg.id_boleto_gateway", "bg.descricao" };
	}
}
