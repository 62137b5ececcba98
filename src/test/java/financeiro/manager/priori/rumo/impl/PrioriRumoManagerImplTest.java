package financeiro.manager.priori.rumo.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLancamento;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The lote's file: two lançamentos of one day without centros de custo are two lines under the
 * day's header line.
 */
class PrioriRumoManagerImplTest {

	@Test
	void lancamentoSemCentroDeCustoTerminaALinha() throws Exception {
		ArrayList<PrioriRumoLancamento> lancamentos = new ArrayList<PrioriRumoLancamento>();
		for (int i = 1; i <= 2; i++) {
			PrioriRumoLancamento l = new PrioriRumoLancamento();
			l.setData(Date.valueOf("2090-03-10"));
			l.setValor(10.0 * i);
			l.setHistorico("Recebimento " + i);
			lancamentos.add(l);
		}
		String lote = new PrioriRumoManagerImpl().gerarLotesLancamentos(lancamentos, new PrioriRumoConfiguracao());
		String[] linhas = lote.split("\n");
		assertEquals(3, linhas.length, lote);
		assertEquals("3;20.00", linhas[2].substring(0, 7));
	}
}
