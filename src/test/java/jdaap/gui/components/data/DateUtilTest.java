package jdaap.gui.components.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The date arithmetic of financeiro.jobs.JobCriarDividaValorResidual: the new due date is the old
 * one plus the configured days, never earlier than today plus those days.
 */
class DateUtilTest {

	/** The job's rule, written with the same DateUtil calls. */
	private static Date novoVencimento(Date vencimento, int dias) {
		Date novo = DateUtil.adicionaDias(vencimento, dias);
		if (DateUtil.compareOnlyDates(novo, DateUtil.getSQLDate()) < 0) {
			novo = DateUtil.adicionaDias(DateUtil.getSQLDate(), dias);
		}
		return novo;
	}

	@Test
	void adicionaDiasCrossesMonthsYearsAndLeapDays() {
		assertEquals(Date.valueOf("2024-03-01"), DateUtil.adicionaDias(Date.valueOf("2024-02-20"), 10));
		assertEquals(Date.valueOf("2023-03-02"), DateUtil.adicionaDias(Date.valueOf("2023-02-20"), 10));
		assertEquals(Date.valueOf("2025-01-04"), DateUtil.adicionaDias(Date.valueOf("2024-12-25"), 10));
		assertEquals(Date.valueOf("2024-12-25"), DateUtil.adicionaDias(Date.valueOf("2025-01-04"), -10));
	}

	@Test
	void compareOnlyDatesIgnoresTheTimeOfDay() {
		Timestamp manha = Timestamp.valueOf("2024-05-10 08:00:00");
		Timestamp noite = Timestamp.valueOf("2024-05-10 23:59:00");
		assertEquals(0, DateUtil.compareOnlyDates(manha, noite));
		assertEquals(-1, DateUtil.compareOnlyDates(noite, Date.valueOf("2024-05-11")));
		assertEquals(1, DateUtil.compareOnlyDates(Date.valueOf("2024-05-11"), manha));
	}

	@Test
	void novoVencimentoIsNeverBeforeTodayPlusTheDays() {
		Date hoje = DateUtil.getSQLDate();
		Date futuro = DateUtil.adicionaDias(hoje, 30);
		assertEquals(DateUtil.adicionaDias(futuro, 10), novoVencimento(futuro, 10));
		Date passado = DateUtil.adicionaDias(hoje, -30);
		assertEquals(DateUtil.adicionaDias(hoje, 10), novoVencimento(passado, 10));
		// due yesterday plus one day is today: not earlier than today, so it stays
		assertEquals(hoje, novoVencimento(DateUtil.adicionaDias(hoje, -1), 1));
	}
}
