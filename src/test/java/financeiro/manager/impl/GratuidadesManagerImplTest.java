package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;
import base.reports.ReportGenericBean;

import financeiro.manager.GratuidadesManager;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The gratuidades report of November to February of the next year: a line for each of the four
 * months, in order, between the two title lines and the total. Needs the MariaDB of .ci/run.
 */
class GratuidadesManagerImplTest {

	@Test
	void periodoQueViraOAnoTemUmaLinhaPorMes() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ArrayList<ReportGenericBean> linhas = FacadeFactoryLocal.newInstance(GratuidadesManager.class).reportGratuidadesQuality(
				Date.valueOf("2198-11-01"), Date.valueOf("2199-02-28"), Date.valueOf("2194-01-01"), true, admin, admin.getId_org());
		StringBuilder meses = new StringBuilder();
		for (ReportGenericBean linha : linhas.subList(2, linhas.size() - 1))
			meses.append(linha.getColumnNum(1)).append(' ');
		assertEquals("Nov Dez Jan Fev ", meses.toString());
	}
}
